/*
 * Runs eye-protection detection as a foreground service: it starts detection when started and
 * stops it when destroyed. onStartCommand saves the isReboot extra in the shared rebootFlag, runs
 * startTalvaDex, then posts the foreground notification. The seedling-card test setting picks the
 * path. Values 5 and 6 only schedule or cancel a test job. Any other value makes checkScreenState
 * schedule the distance and wink jobs and registers a SettingsObserver, which shows a capsule when
 * that setting later changes to 1–4.
 */
package com.oplus.talvadex.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.IBinder
import android.os.PowerManager
import android.provider.Settings

import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.SmartTalvaDexActivity

import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import talvadex.JobSchedulerHelper
import calnono.TalvaDexManager

class AiTalvaDexService : Service() {

    /**
     * Null until the first non-test start. Each such start replaces it, and stopTalvaDex
     * unregisters it.
     */
    private var settingsObserver: SettingsObserver? = null

    /**
     * Creates the "smart_eye_protect" channel on every call. Creating a channel that already
     * exists is accepted by NotificationManager and only refreshes its name. Tapping the
     * notification opens SmartTalvaDexActivity through an immutable PendingIntent with request
     * code 0.
     */
    private fun buildForegroundNotification(): Notification {
        val intent = Intent(this, SmartTalvaDexActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        val channelId = "smart_eye_protect"
        val channel = NotificationChannel(
            channelId,
            getString(R.string.preference_talvadex_reminder_title),
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        return Notification.Builder(this, channelId)
            .setContentTitle(getString(R.string.protect_eyes_mode))
            .setContentText(getString(R.string.preference_talvadex_reminder_title))
            .setSmallIcon(R.drawable.ic_launcher_talvadex)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)
            .build()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = buildForegroundNotification()
        // Set before startTalvaDex so that checkScreenState sees this start's value. A null
        // intent, as a START_STICKY restart delivers, leaves the flag null, which checkScreenState
        // treats like false.
        rebootFlag = intent?.getBooleanExtra("isReboot", false)
        DebugLog.debug(TAG, "start ---> AiTalvaDexService isReboot=$rebootFlag")
        startTalvaDex()
        // The notification is built before detection starts but posted under id 1 only after
        // startTalvaDex returns.
        startForeground(1, notification)
        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY
    }

    /**
     * Binding is not offered: the null binder gives clients nothing to talk to.
     */
    override fun onBind(intent: Intent?): IBinder? {
        DebugLog.debug(TAG, "start ---> AiTalvaDexService on Bind")
        return null
    }

    /**
     * stopTalvaDex reads the test mode again, so if the setting changed after the start, the stop
     * path can differ from the one the start took. stopForeground(true) also removes the
     * notification.
     */
    override fun onDestroy() {
        super.onDestroy()
        DebugLog.debug(TAG, "stop ---> AiTalvaDexService")
        stopTalvaDex()
        stopForeground(true)
    }

    /**
     * Callbacks run on the looper of the handler passed in, which startTalvaDex creates on the
     * calling thread.
     */
    private inner class SettingsObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            // The single-argument callback forwards with a null uri, which never equals
            // seedlingCardUri, so it only logs.
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (selfChange) {
                return
            }
            DebugLog.debug(TAG, "AiService settings provider has been changed, the uri is : $uri")
            if (uri == seedlingCardUri) {
                // Mode 1 or 2 shows a "Distance" capsule and 3 or 4 a "Wink" capsule, each passing
                // the mode as the last argument. Other values, including 5 and 6, show nothing.
                when (TalvaDexUtil.getSeedlingCardTestMode(contentResolver)) {
                    1 -> TalvaDexUtil.showTalvaDexCapsule(
                        applicationContext, "Distance", 1
                    )

                    2 -> TalvaDexUtil.showTalvaDexCapsule(
                        applicationContext, "Distance", 2
                    )

                    3 -> TalvaDexUtil.showTalvaDexCapsule(
                        applicationContext, "Wink", 3
                    )

                    4 -> TalvaDexUtil.showTalvaDexCapsule(
                        applicationContext, "Wink", 4
                    )
                }
            }
        }

        fun registerObserver() {
            // notifyForDescendants is false, so only changes to this exact URI are reported.
            contentResolver.registerContentObserver(seedlingCardUri, false, this)
        }

        fun unregisterObserver() {
            contentResolver.unregisterContentObserver(this)
        }

    }

    /**
     * Schedules nothing while the screen is off. With the screen on and the distance first-job
     * check true, a start with isReboot=true writes 1 and any other start writes 0 before
     * startDistanceJob. The `== true` test makes a null rebootFlag count as false.
     */
    fun checkScreenState(context: Context) {
        val isScreenOn = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).run {
            isInteractive
        }

        DebugLog.debug(TAG, "checkScreenState: isScreenOn $isScreenOn")
        if (isScreenOn) {
            if (TalvaDexUtil.isDistanceFirstJobDisabled(context.contentResolver)) {
                if (rebootFlag == true) {
                    TalvaDexUtil.setDistanceFirstJob(context.contentResolver, 1)
                } else {
                    TalvaDexUtil.setDistanceFirstJob(context.contentResolver, 0)
                }
                JobSchedulerHelper.startDistanceJob(context)
            }
            // The wink first-job flag is 0 until WinkFirstJobService has run and again after every
            // wink-job cancel or boot start, i.e. whenever the wink job is not scheduled.
            if (!TalvaDexUtil.isWinkFirstJob(context.contentResolver)) {
                JobSchedulerHelper.startWinkJob(context)
            }
        }

    }

    /**
     * 开启护眼检测（取值5、6时进入测试任务）
     */
    private fun startTalvaDex() {
        // Test modes 5 and 6 skip the screen check and do not create an observer.
        when (val adbValue = TalvaDexUtil.getSeedlingCardTestMode(contentResolver)) {
            5, 6 -> {
                DebugLog.debug(TAG, "onStart--->adbValue:$adbValue")
                JobSchedulerHelper.startTestJob(this)
            }

            else -> {
                // A repeated start replaces the observer, so the earlier one is unregistered first.
                settingsObserver?.unregisterObserver()
                // Handler() binds to the looper of the thread calling startTalvaDex, here the one
                // running onStartCommand.
                settingsObserver = SettingsObserver(Handler())
                checkScreenState(this)
                settingsObserver?.registerObserver()
            }
        }
    }

    /**
     * 关闭护眼检测（取值5、6时取消测试任务）
     */
    private fun stopTalvaDex() {
        when (val adbValue = TalvaDexUtil.getSeedlingCardTestMode(contentResolver)) {
            5, 6 -> {
                DebugLog.debug(TAG, "onCancel--->adbValue:$adbValue")
                JobSchedulerHelper.cancelTestJob(this)
                // An observer registered before the value became 5 or 6 is released too.
                settingsObserver?.unregisterObserver()
            }

            else -> {
                settingsObserver?.unregisterObserver()
                // In the non-test path the sensor and both reminders are stopped through the
                // TalvaDexManager singleton.
                TalvaDexManager.instance.unregisterSensor()
                TalvaDexManager.instance.stopDistanceReminder(this)
                TalvaDexManager.instance.stopEyeReminder(this)
            }
        }
    }

    /**
     * Companion values live once per process, so rebootFlag is shared by every instance and
     * outlives a recreated service. seedlingCardUri is computed once.
     */
    companion object {
        private const val TAG = "AiTalvaDexService"
        private var rebootFlag: Boolean? = false
        private val seedlingCardUri = Settings.System.getUriFor("smart_eye_protect_seedling_card_test")
    }

}
