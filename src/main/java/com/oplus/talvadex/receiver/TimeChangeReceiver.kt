/*
 * Resets the eye protection controller after a clock, date or time zone change. After a locked
 * boot, it turns protection off and refreshes it.
 */
package com.oplus.talvadex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.debuglog.DebugLog
import calnono.TalvaDexManager

class TimeChangeReceiver : BroadcastReceiver() {

    companion object {
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Any other action skips this branch.
        if (Intent.ACTION_TIME_CHANGED == action || Intent.ACTION_DATE_CHANGED == action || Intent.ACTION_TIMEZONE_CHANGED == action) {
            DebugLog.info("ColorTimeChangeReceiver", "SET_TIME action=" + action)
            TalvaDexManager.instance.resetController()
        }
        if (Intent.ACTION_LOCKED_BOOT_COMPLETED == action) {
            DebugLog.info("ColorTimeChangeReceiver", "boot complete")
            // Turning protection off comes before the refresh, so the refresh starts from the off
            // state.
            TalvaDexManager.instance.setTalvaDexOn(false)
            TalvaDexManager.instance.refreshTalvaDex()
        }
    }
}
