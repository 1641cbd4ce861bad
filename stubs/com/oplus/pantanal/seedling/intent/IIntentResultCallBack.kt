// Stand-in for com.oplus.pantanal.seedling.intent.IIntentResultCallBack, the vendor seedling SDK's
// result callback of SeedlingTool.sendSeedling. Implemented by anonymous objects in TalvaDexUtil.
package com.oplus.pantanal.seedling.intent

interface IIntentResultCallBack {
    /** [action] is the request's action, [flags] the ordinal of its SeedlingIntentFlagEnum. */
    fun onIntentResult(action: String, flags: Int, isSuccess: Boolean)
}
