// Stand-in for com.oplus.pantanal.seedling.bean.SeedlingIntent, the vendor seedling SDK's request
// to the capsule/card host: which business action, START or END, and the card payload.
// Callers: TalvaDexUtil (show/hide of the distance and wink capsules), handed to
// SeedlingTool.sendSeedling. The 4th argument is always passed as null by the app, so its type is
// assumed (JSONObject, like initData). All fields are readable.
package com.oplus.pantanal.seedling.bean

import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import org.json.JSONObject

class SeedlingIntent(
    val serviceId: Long,
    val action: String,
    val flag: SeedlingIntentFlagEnum,
    val data: JSONObject?,
    val initData: JSONObject?,
    val options: SeedlingCardOptions?
) {
    override fun toString(): String =
        "SeedlingIntent(serviceId=$serviceId, action=$action, flag=$flag, data=$data, " +
            "initData=$initData, options=$options)"
}
