// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingCard, the vendor "seedling" (fluid card /
// capsule) SDK's card handle. The app only receives it as a parameter of the
// SeedlingCardWidgetProvider callbacks (TalvaDexSeedlingCardProvider); a card is identified by its id.
package com.oplus.pantanal.seedling.bean

data class SeedlingCard(val cardId: String)
