/*
 * Runs when the eye protection schedule alarm fires. While protection is on, it loads the begin
 * and end hour and minute from settings into the shared time range and writes the combined start
 * and end times back. It then checks whether the current hour and minute fall inside that range.
 * It logs an open or close event to match, sets the enabled setting to the same result, and asks
 * the manager to set up its controller again.
 */
package com.oplus.talvadex.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.debuglog.DebugLog
import com.oplus.talvadex.manager.TalvaDexController
import talvadex.TalvaDexUtil
import calnono.TalvaDexManager
import java.util.Calendar
import colormode.ColorModeSync

class EyeAlarmReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Lives in the companion object, so every receiver instance shares this one range, and
         * each alarm overwrites it through setTimes.
         */
        var timeRange = TalvaDexController.TimeRange()
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        // Both are needed below, for the content resolver and the action.
        if (context == null || intent == null) {
            DebugLog.error("TalvaDexAlarmReceiver", "onReceiver context or intent is null")
            return
        }

        DebugLog.info("TalvaDexAlarmReceiver", "mAlarmReceiver action:" + intent.action)

        // With neither eye protection nor its timer on, the alarm changes nothing: no settings are
        // written and the controller is not set up again.
        if (!TalvaDexManager.instance.isTalvaDexOn()) {
            DebugLog.debug("TalvaDexAlarmReceiver", "mAlarmReceiver onReceive: not perform anything,return")
            return
        }

        timeRange.setTimes(
            TalvaDexUtil.getBeginTimeHour(context.contentResolver), TalvaDexUtil.getBeginTimeMin(context.contentResolver),
            TalvaDexUtil.getEndTimeHour(context.contentResolver), TalvaDexUtil.getEndTimeMin(context.contentResolver)
        )

        // Runs after setTimes, so the stored timer bounds come from the values just loaded.
        TalvaDexUtil.setTimerBeginTime(context.contentResolver, timeRange.getStartTime())
        TalvaDexUtil.setTimerEndTime(context.contentResolver, timeRange.getEndTime())

        // This one result picks the logged event and is the enabled value written below.
        val inRange = timeRange.isInRange(Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE))
        if (inRange) {
            DebugLog.info("TalvaDexAlarmReceiver", "intent_open_alarm")
            ColorModeSync.recordEvent(context, "mode", "fix_time_open", "open_protect_eyes_type")
        } else {
            DebugLog.info("TalvaDexAlarmReceiver", "intent_close_alarm")
            ColorModeSync.recordEvent(context, "mode", "fix_time_close", "close_protect_eyes_type")
        }

        // Read in every case but used only when children mode is supported. A value of 0 lets the
        // write happen, and any other value leaves the setting unchanged.
        val isChildMode = TalvaDexUtil.getChildrenModeOn(context.contentResolver)
        if (TalvaDexUtil.supportsChildrenMode()) {
            if (isChildMode == 0) {
                TalvaDexUtil.setTalvaDexEnabled(context.contentResolver, inRange)
            }
            DebugLog.info("TalvaDexAlarmReceiver", "ChildrenMode:$isChildMode")
        } else {
            TalvaDexUtil.setTalvaDexEnabled(context.contentResolver, inRange)
        }
        // Reached on every path past the early return, after the settings are written.
        TalvaDexManager.instance.setupController()
    }
}
