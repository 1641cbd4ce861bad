/*
 * Decides whether to show a blink reminder capsule after a short sensing round. startReminder
 * requests a freeze delay, registers sensors and 5 s later calls runWinkCheck. runWinkCheck either
 * cancels the delay, or resets the FenleNex model and checks face distance after 2 s or blink
 * counts after 60 s. Each evaluation either shows the capsule and, 30 s later, hides it and
 * cancels the delay, or cancels the delay at once. All waits are posted on a main-looper Handler,
 * and every cancel uses the request id delivered to freezeDelayCallback.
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
import java.math.BigDecimal
import java.math.RoundingMode

class WinkReminderController(context: Context) {

    private val mContext = context
    private var freezeDelayCallback: FreezeDelayCallback
    /**
     * Set by delayInfo; any cancel issued before that callback arrives uses the initial 0.
     */
    private var requestId = 0
    private var mHandler: Handler? = null
    private var mFenleNexViewModel: FenleNexViewModel? = null
    /**
     * Screen time in hours, taken in runWinkCheck and reused by evaluateDistance.
     */
    private var winkTime = 0.0

    companion object {

        /**
         * Hides the capsule and ends the freeze delay. scheduleReset posts it 30 s after a capsule
         * is shown.
         */
        fun cancelAndReset(controller: WinkReminderController) {
            TalvaDexUtil.hideTalvaDexCapsule(controller.mContext)
            OsenseResEventClient.getInstance().cancelFreezeDelay(controller.mContext, controller.requestId);
        }

        fun runWinkCheck(controller: WinkReminderController) {
            val shouldRemind = controller.shouldRemind()
            // Sensors are released before the branch, so they stop on both paths.
            TalvaDexManager.getSharedInstance().unregisterSensor();
            if (shouldRemind) {
                val tooDark = TalvaDexManager.getSharedInstance().isTooDarkToCountBlinks()
                controller.winkTime = controller.getScreenTime()
                DebugLog.debug("WinkReminderController", "mCurrentLux: $tooDark time: ${controller.winkTime}")
                // Takes the 2 s distance check when it is too dark to count blinks or the screen
                // time is at least 1.83 h. Otherwise it takes the 60 s blink count.
                if (tooDark || controller.winkTime >= 1.83) {
                    controller.mFenleNexViewModel?.initAndReset()
                    controller.mHandler?.postDelayed({ checkDistanceOnce(controller) }, 2000)
                } else {
                    controller.mFenleNexViewModel?.initAndReset()
                    controller.mHandler?.postDelayed({ checkWinkCount(controller) }, 60000)
                }
            } else {
                OsenseResEventClient.getInstance().cancelFreezeDelay(controller.mContext, controller.requestId)
            }
        }

        /**
         * Calls the same onCleared that pauseSensor uses, then reads the averaged face distance.
         */
        fun checkDistanceOnce(controller: WinkReminderController) {
            controller.mFenleNexViewModel?.onCleared()
            val distance = controller.mFenleNexViewModel?.getAverageFaceDistance()!!
            controller.evaluateDistance(distance)
        }

        fun checkWinkCount(controller: WinkReminderController) {
            controller.mFenleNexViewModel?.onCleared()
            val distance = controller.mFenleNexViewModel?.getAverageFaceDistance()
            val closeFrame = controller.mFenleNexViewModel!!.getBothClose()
            // Counts are used only when getBothClose returns 0..74; any other value cancels the
            // delay without a reminder.
            if (closeFrame >= 0 && closeFrame < 75) {
                val winkCount = controller.mFenleNexViewModel?.getBothCounts()!!
                controller.evaluateWinkCount(winkCount, distance!!)
            }else{
                OsenseResEventClient.getInstance().cancelFreezeDelay(controller.mContext, controller.requestId)
            }
        }
    }

    init {
        freezeDelayCallback = object : FreezeDelayCallback() {
            override fun cancelInfo(requestId: Int, resultCode: Int) {
                super.cancelInfo(requestId, resultCode)
                DebugLog.debug("WinkReminderController", "wink--->requestId=$requestId resultCode=$resultCode")
            }

            override fun delayInfo(requestId: Int, delayTime: Long, resultCode: Int) {
                super.delayInfo(requestId, delayTime, resultCode)
                // Keeps the granted id so that later cancels in this class refer to this request.
                this@WinkReminderController.requestId = requestId
                DebugLog.debug("WinkReminderController","wink--->requestId=$requestId delayTime=$delayTime resultCode=$resultCode")
            }
        }
        mFenleNexViewModel = FenleNexViewModel(mContext.applicationContext as OplusTalvaDexApp)
        mHandler = Handler(Looper.getMainLooper())
    }

    fun scheduleReset(): Unit {
        mHandler?.postDelayed({ cancelAndReset(this) }, 30000)
    }

    fun evaluateDistance(distance: Double): Unit {
        // A distance of 0 or below cancels the delay without computing the score.
        if (distance > 0) {
            val taskValue = getTaskValue()
            val distanceValue = distance / 100
            val timeValue = winkTime
            // Weighted score from screen time, task value and distance, truncated to two decimals
            val resultValue =
                BigDecimal(38.7581 * timeValue + -7.0524 + 0.7325 * taskValue + 19.2143 * distanceValue + timeValue * taskValue * 5.6467 - timeValue * distanceValue * 63.8762).setScale(2, RoundingMode.DOWN).toDouble()
            DebugLog.debug("WinkReminderController", "time=$winkTime  task=$taskValue  distance=$distanceValue  des=$resultValue")
            // Example at 1.00 h with task -0.5: distance 30 gives 0.3 and a score of 15.11, which
            // shows the capsule. Distance 50 gives 0.5 and a score of 6.18, which cancels.
            if (resultValue > 10) {
                TalvaDexUtil.showWinkCapsule(mContext)
                scheduleReset()
            }else{
                OsenseResEventClient.getInstance().cancelFreezeDelay(mContext, requestId)
            }
        } else {
            OsenseResEventClient.getInstance().cancelFreezeDelay(mContext, requestId)
        }
    }

    fun evaluateWinkCount(winkCount: Int, distance: Double): Unit {
        DebugLog.debug("WinkReminderController", "winkCount=$winkCount distance=$distance")
        // 3..10 blinks in the 60 s window show the capsule. 0..2 fall through to the distance
        // score, and a negative count or more than 10 cancels.
        if (winkCount in 3..10) {
            TalvaDexUtil.showWinkCapsule(mContext)
            scheduleReset()
        } else {
            if (winkCount >= 0 && winkCount < 3) {
                evaluateDistance(distance)
            }else{
                OsenseResEventClient.getInstance().cancelFreezeDelay(mContext, requestId)
            }
        }
    }

    /**
     * Hours since the stored start, truncated to two decimals. 6,588,000 ms gives exactly 1.83,
     * the distance-check threshold, while 6,587,999 ms gives 1.82.
     */
    fun getScreenTime(): Double {

        val startTime = TalvaDexUtil.getSmartWinkScreenTime(mContext.contentResolver)
        val currentTime = System.currentTimeMillis()
        val resultTime =
            BigDecimal((currentTime - startTime) / (60 * 60 * 1000.0))
                .setScale(2, RoundingMode.DOWN).toDouble()
        DebugLog.debug("WinkReminderController" , "getScreenTime: startTime=$startTime  endTime=$currentTime" +
                    " time=$resultTime")

        return resultTime;
    }

    fun getTaskValue(): Double {
        // Sets the score's task term to +0.5 when the game-mode debug flag is on and to -0.5
        // otherwise.
        return if (TalvaDexUtil.isGameModeDebugEnabled(mContext.contentResolver)) {
            0.5
        } else {
            -0.5
        }
    }

    fun shouldRemind(): Boolean {
        val smartEyeReminder = TalvaDexUtil.isSmartTalvaDexEnabled(mContext.contentResolver)
        val winkReminder = TalvaDexUtil.isSmartWinkReminderEnabled(mContext.contentResolver)
        val winkLux = TalvaDexManager.getSharedInstance().isTooDarkForEyes()
        val mSensor = TalvaDexManager.getSharedInstance().isNearby()
        DebugLog.debug("WinkReminderController" , "smartEyeReminder: $smartEyeReminder winkReminder: $winkReminder winkLux: $winkLux mSensor: $mSensor")
        // Reminds only when both settings are on, it is not too dark to see the eyes and nothing is
        // near the screen.
        return smartEyeReminder && winkReminder && !winkLux && !mSensor
    }

    fun resumeSensor() {
        mFenleNexViewModel?.initAndReset()
    }

    fun startReminder() {
        DebugLog.debug("WinkReminderController", "freezeTime = ${OsenseResEventClient.getInstance().getRemainingFreezeTime(mContext)}")
        // The callback stores the request id that later cancels use.
        OsenseResEventClient.getInstance().requestFreezeDelay(mContext, "AON", freezeDelayCallback)
        // The light and proximity sensors sample during the wait; runWinkCheck unregisters them
        // and judges by their last readings.
        TalvaDexManager.getSharedInstance().registerSensor()
        // Posted on the main looper, so runWinkCheck and every later step run on the main thread.
        mHandler?.postDelayed({ runWinkCheck(this) }, 5000)
    }

    fun pauseSensor() {
        mFenleNexViewModel?.onCleared();
    }


    /**
     * Cancels the scheduled job and removes every pending post, including checks and the 30 s
     * reset.
     */
    fun release() {
        JobSchedulerHelper.cancelWinkJob(mContext)
        mHandler?.removeCallbacksAndMessages(null)
    }
}
