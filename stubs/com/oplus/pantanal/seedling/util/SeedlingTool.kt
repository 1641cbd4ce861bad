// Stand-in for com.oplus.pantanal.seedling.util.SeedlingTool, the vendor seedling SDK's entry point
// that hands a capsule/card request (SeedlingIntent) to the system's card host.
// Callers: TalvaDexUtil (distance/wink capsule show, and hide).
// The request is handed over through the platform as a broadcast (action name chosen here):
//   action ACTION_SEEDLING = "com.oplus.pantanal.seedling.action.SEEDLING"
//   extras EXTRA_SERVICE_ID (Long), EXTRA_ACTION (String), EXTRA_FLAG (Int, the flag's ordinal),
//          EXTRA_DATA / EXTRA_INIT_DATA (JSON text, only when present),
//          EXTRA_REMIND_TYPE (Int, only when set), EXTRA_REQUEST_SHOW_PANEL and EXTRA_MILESTONE
//          (Boolean, only when options are present)
// so a test sees each request among Robolectric's sent broadcasts
// (shadowOf(application).broadcastIntents). The outcome is then reported to the callback:
// onIntentResult(action, flag ordinal, true), or false when the platform refused the broadcast.
package com.oplus.pantanal.seedling.util

import android.content.Context
import android.content.Intent
import android.util.Log
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack

object SeedlingTool {
    const val ACTION_SEEDLING = "com.oplus.pantanal.seedling.action.SEEDLING"
    const val EXTRA_SERVICE_ID = "seedling_service_id"
    const val EXTRA_ACTION = "seedling_action"
    const val EXTRA_FLAG = "seedling_flag"
    const val EXTRA_DATA = "seedling_data"
    const val EXTRA_INIT_DATA = "seedling_init_data"
    const val EXTRA_REMIND_TYPE = "seedling_remind_type"
    const val EXTRA_REQUEST_SHOW_PANEL = "seedling_request_show_panel"
    const val EXTRA_MILESTONE = "seedling_milestone"

    private const val TAG = "SeedlingTool"

    @JvmStatic
    fun sendSeedling(context: Context, intent: SeedlingIntent, callback: IIntentResultCallBack?) {
        val broadcast = Intent(ACTION_SEEDLING).apply {
            putExtra(EXTRA_SERVICE_ID, intent.serviceId)
            putExtra(EXTRA_ACTION, intent.action)
            putExtra(EXTRA_FLAG, intent.flag.ordinal)
            intent.data?.let { putExtra(EXTRA_DATA, it.toString()) }
            intent.initData?.let { putExtra(EXTRA_INIT_DATA, it.toString()) }
            intent.options?.let { options ->
                options.remindType?.let { putExtra(EXTRA_REMIND_TYPE, it) }
                putExtra(EXTRA_REQUEST_SHOW_PANEL, options.isRequestShowPanel)
                putExtra(EXTRA_MILESTONE, options.isMilestone)
            }
        }
        val sent = try {
            context.sendBroadcast(broadcast)
            true
        } catch (e: RuntimeException) {
            Log.w(TAG, "sendSeedling failed: $intent", e)
            false
        }
        callback?.onIntentResult(intent.action, intent.flag.ordinal, sent)
    }
}
