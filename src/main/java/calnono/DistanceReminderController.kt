/*
 * Runs a one-shot check that shows a capsule when the measured face distance is too short.
 * startReminder asks OsenseResEventClient for an "AON" freeze delay and calls scheduleCheck, which
 * registers the sensor through TalvaDexManager and runs checkReminderState 5 s later. That step
 * unregisters the sensor; if the settings allow it, it resets the detector and runs
 * checkFaceDistance 2 s later, which shows the capsule for a reading between 0 and 28 and hides it
 * through dismissReminder after 30 s. Each ending cancels the freeze delay with the requestId
 * saved by delayInfo, and every timed step is posted on one main-looper Handler.
 */
package calnono

import android.content.Context
import android.os.Handler
import android.os.Looper
import app.debuglog.DebugLog
import com.oplus.talvadex.OplusTalvaDexApp
import com.oplus.osense.OsenseResEventClient
import com.oplus.osense.task.FreezeDelayCallback
import fenlenex.FenleNexViewModel
import talvadex.TalvaDexUtil
import talvadex.JobSchedulerHelper

class DistanceReminderController(private val context: Context) {
    /**
     * Id of the current freeze delay, passed to every cancelFreezeDelay call; it stays 0 until
     * delayInfo has run at least once.
     */
    private var requestId = 0
    private var faceDistanceDetector: FenleNexViewModel?
    private var freezeDelayCallback: FreezeDelayCallback =
        object : FreezeDelayCallback() {
            // Only logs; a cancelled delay leaves requestId unchanged.
            override fun cancelInfo(requestId: Int, resultCode: Int) {
                super.cancelInfo(requestId, resultCode)
                DebugLog.debug(
                    "DistanceReminderController",
                    "distance--->requestId=" + requestId + " resultCode=" + resultCode
                )
            }

            override fun delayInfo(requestId: Int, delayTime: Long, resultCode: Int) {
                super.delayInfo(requestId, delayTime, resultCode)
                // The qualified this is needed because the parameter has the same name as the
                // field.
                this@DistanceReminderController.requestId = requestId
                DebugLog.debug(
                    "DistanceReminderController",
                    "distance--->requestId=" + requestId + " delayTime=" + delayTime + " resultCode=" + resultCode
                )
            }
        }
    private var handler: Handler? = null

    init {
        faceDistanceDetector = FenleNexViewModel(context.applicationContext as OplusTalvaDexApp)
        // Bound to the main looper, so the check, distance and dismiss steps all run on the main
        // thread in the order they were posted.
        handler = Handler(Looper.getMainLooper())
    }

    private fun checkReminderState() {
        val isReminderAllowed: Boolean = isReminderAllowed()
        // The sensor is unregistered whether or not the reminder is allowed, so it stays on only
        // for the 5 s window opened by scheduleCheck.
        TalvaDexManager.getSharedInstance().unregisterSensor()
        if (isReminderAllowed) {
            if (faceDistanceDetector != null) {
                faceDistanceDetector!!.initAndReset()
            }
            // The freshly reset detector gets 2 s before its average is read.
            handler?.postDelayed({ this.checkFaceDistance() }, 2000L)
            return
        }
        OsenseResEventClient.getInstance().cancelFreezeDelay(context, requestId)
    }

    private fun checkFaceDistance() {
        var faceDistance: Double? = null
        if (faceDistanceDetector != null) {
            faceDistanceDetector!!.onCleared()
            faceDistance = faceDistanceDetector!!.getAverageFaceDistance()
        }
        DebugLog.debug("DistanceReminderController", "faceDistance = $faceDistance")
        // For example, a reading of 25.0 passes and shows the capsule, while 0.0, a negative
        // value, 28.0 or 35.0 cancels the freeze delay and ends the check.
        if (!(faceDistance!! > 0.0 && faceDistance < 28.0)) {
            OsenseResEventClient.getInstance().cancelFreezeDelay(context, requestId)
            return
        }
        TalvaDexUtil.showDistanceCapsule(context)
        // The capsule stays up for 30 s before it is hidden and the freeze delay is released.
        handler?.postDelayed({ this.dismissReminder() }, 30000L)
    }

    private fun dismissReminder() {
        TalvaDexUtil.hideTalvaDexCapsule(context)
        OsenseResEventClient.getInstance().cancelFreezeDelay(context, requestId)
    }

    /**
     * Allowed only when smart eye protect and the distance reminder are both on, it is not too
     * dark to find a face, and game-mode debug is off.
     */
    fun isReminderAllowed(): Boolean {
        val contentResolver = context.contentResolver
        val isGameModeDebugEnabled: Boolean =
            TalvaDexUtil.isGameModeDebugEnabled(contentResolver)
        val isSmartTalvaDexEnabled: Boolean =
            TalvaDexUtil.isSmartTalvaDexEnabled(contentResolver)
        val isSmartDistanceReminderEnabled: Boolean =
            TalvaDexUtil.isSmartDistanceReminderEnabled(contentResolver)
        val isTooDarkForFace: Boolean =
            TalvaDexManager.getSharedInstance().isTooDarkForFace()
        DebugLog.debug(
            "DistanceReminderController",
            "smartEyeReminder: " + isSmartTalvaDexEnabled + " distanceReminder: " + isSmartDistanceReminderEnabled + " mLux: " + isTooDarkForFace + " isGameMode " + isGameModeDebugEnabled
        )
        return isSmartTalvaDexEnabled && isSmartDistanceReminderEnabled && !isTooDarkForFace && !isGameModeDebugEnabled
    }

    fun scheduleCheck() {
        // Drops queued steps posted with no token, which includes every lambda posted here, so a
        // repeat call restarts the 5 s countdown instead of running a second chain.
        handler?.removeCallbacksAndEqualMessages(null)

        TalvaDexManager.getSharedInstance().registerSensor()
        handler?.postDelayed({ this.checkReminderState() }, 5000L)
    }

    fun startReminder() {
        DebugLog.debug(
            "DistanceReminderController",
            "freezeTime = " + OsenseResEventClient.getInstance()
                .getRemainingFreezeTime(context)
        )
        // The freeze delay is requested before the check is scheduled; the callback reports its id
        // later, through delayInfo.
        OsenseResEventClient.getInstance()
            .requestFreezeDelay(context, "AON", freezeDelayCallback)
        scheduleCheck()
    }

    fun stopReminder() {
        JobSchedulerHelper.cancelDistanceJob(context)
        // A null token removes every pending step, including a scheduled dismissReminder.
        handler?.removeCallbacksAndMessages(null)
    }
}
