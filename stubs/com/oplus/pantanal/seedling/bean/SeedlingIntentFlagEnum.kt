// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum, the vendor seedling SDK's
// request kind: START shows (or updates) a capsule/card, END closes it. Callers: TalvaDexUtil.
package com.oplus.pantanal.seedling.bean

enum class SeedlingIntentFlagEnum {
    START,
    END
}
