/*
 * Holds one process-wide manager that routes system-setting changes to TalvaDexController and owns
 * the two reminder controllers. initialize must run before most other calls: it fills the lateinit
 * context, resolver, controller and CurveManager, registers the settings observer, and stores a
 * default level in ProtectConfig.scale. SettingsObserver watches ten setting URIs and, when a
 * change arrives for the current user, maps each URI to one controller call. The darkness, nearby
 * and sensor methods pass straight to CurveManager. The reminder start, stop, pause and resume
 * methods create their controller on first use through synchronized init methods, then delegate to
 * it.
 */
package calnono

import android.content.ContentResolver
import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import galnebex.CurveManager
import app.debuglog.DebugLog
import colormode.ColorModeSync
import com.oplus.talvadex.R
import com.oplus.talvadex.manager.TalvaDexController
import com.oplus.wrapper.app.ActivityManager
import com.oplus.wrapper.os.UserHandle
import talvadex.TalvaDexUtil
import talvadex.ProtectConfig

/**
 * The private constructor leaves the lazy companion instance as the only way to get a manager.
 */
class TalvaDexManager private constructor() {
    /**
     * These lateinit fields are set only in initialize; any method that reads them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mContext: Context
    private lateinit var mController: TalvaDexController
    private lateinit var mContentResolver: ContentResolver
    /**
     * Built in initialize for the user that is in the foreground at that moment; every darkness,
     * nearby and sensor method here reads it.
     */
    lateinit var aiEyeManager: CurveManager
    /**
     * Both reminders stay null until an init method creates them, and each is then reused for the
     * life of the manager.
     */
    var eyeReminder: WinkReminderController? = null
    var distanceReminder: DistanceReminderController? = null
    /**
     * Created with the manager, but it starts listening only when initialize calls
     * registerObservers; its callbacks arrive on the main looper.
     */
    private val settingsObserver =
        SettingsObserver(Handler(Looper.getMainLooper()))

    /**
     * Inner, so that onChange can reach the manager's resolver, controller and context.
     */
    inner class SettingsObserver(handler: Handler?) : ContentObserver(handler) {
        val changingLevelUri =
            Settings.System.getUriFor("oplus_customize_eye_protect_changing_level")
        val childrenModeUri = Settings.Global.getUriFor("children_mode_on")
        val colorModeUri = Settings.Secure.getUriFor("oplus_customize_color_mode")
        var colorTempRegulationUri: Uri
        val defaultCctUri: Uri = Settings.System.getUriFor("talvadex_default_cct")
        val displayModeUri: Uri = Settings.System.getUriFor("display_mode_change")
        val talvaDexEnableUri: Uri =
            Settings.System.getUriFor("oplus_customize_eye_protect_enable")
        val fixTimeChangeUri: Uri = Settings.System.getUriFor("talvadex_fix_time_change")
        val fixTimeStateUri: Uri = Settings.System.getUriFor("fix_time_state")
        val stopChangeLevelUri: Uri =
            Settings.System.getUriFor("oplus_customize_eye_protect_stop_change_level")

        init {
            this.colorTempRegulationUri =
                Settings.System.getUriFor("setting_enable_color_temperature_regulation")
        }

        // Passing false for descendants means only these exact URIs notify, so each change can be
        // matched by equality in onChange.
        fun registerObservers() {
            mContentResolver.registerContentObserver(talvaDexEnableUri, false, this)
            mContentResolver.registerContentObserver(displayModeUri, false, this)
            mContentResolver.registerContentObserver(fixTimeStateUri, false, this)
            mContentResolver.registerContentObserver(fixTimeChangeUri, false, this)
            mContentResolver.registerContentObserver(changingLevelUri, false, this)
            mContentResolver.registerContentObserver(stopChangeLevelUri, false, this)
            mContentResolver.registerContentObserver(colorModeUri, false, this)
            mContentResolver.registerContentObserver(defaultCctUri, false, this)
            mContentResolver.registerContentObserver(childrenModeUri, false, this)
            mContentResolver.registerContentObserver(this.colorTempRegulationUri, false, this)
        }

        // Forwards with a null uri, which matches none of the branches below, so such a call only
        // logs and checks the user.
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        // Changes are ignored when this process's user is not the foreground user; if that lookup
        // throws, the error is logged and handling goes on.
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            DebugLog.info("TalvaDex", "on change" + uri)
            try {
                val currentUser = ActivityManager.getCurrentUser()
                val userId = UserHandle.myUserId()
                if (userId != currentUser) {
                    DebugLog.info(
                        "TalvaDex",
                        "on change:user difference:" + userId + "   currentUser:" + currentUser
                    )
                    return
                }
            } catch (e: Exception) {
                DebugLog.error("TalvaDex", "onchange: " + e.message)
            }
            // The enable flag is pushed to the controller and to ColorModeSync together with
            // ProtectConfig.state, which is then set to "-1" once it has been passed on.
            if (uri == talvaDexEnableUri) {
                mController.setTalvaDexEnable(TalvaDexUtil.isTalvaDexEnabled(mContentResolver))
                TalvaDexUtil.updateComfortColorTemperatureMode(mContext)
                ColorModeSync.notifyTalvaDexChanged(
                    mContext,
                    TalvaDexUtil.isTalvaDexEnabled(
                        mContentResolver
                    ), ProtectConfig.state
                )
                ProtectConfig.state = "-1"
            } else if (uri == displayModeUri) {
                mController.applyMode()
            } else if (uri == fixTimeStateUri) {
                // With the schedule on, the timer is enabled and the stored range is pushed; with
                // it off, only the timer is disabled.
                val isFixTimeStateOn = TalvaDexUtil.isFixTimeStateOn(mContentResolver)
                mController.setEnableTimerSetting(isFixTimeStateOn)
                if (isFixTimeStateOn) {
                    val beginTimeHour = TalvaDexUtil.getBeginTimeHour(mContentResolver)
                    val beginTimeMin = TalvaDexUtil.getBeginTimeMin(mContentResolver)
                    val endTimeHour = TalvaDexUtil.getEndTimeHour(mContentResolver)
                    mController.setTimeRange(
                        beginTimeHour,
                        beginTimeMin,
                        endTimeHour,
                        TalvaDexUtil.getEndTimeMin(mContentResolver)
                    )
                    return
                }
            } else if (uri == fixTimeChangeUri) {
                // A change to the time range is pushed whether or not the schedule is on.
                val beginTimeHour = TalvaDexUtil.getBeginTimeHour(mContentResolver)
                val beginTimeMin = TalvaDexUtil.getBeginTimeMin(mContentResolver)
                val endTimeHour = TalvaDexUtil.getEndTimeHour(mContentResolver)
                mController.setTimeRange(
                    beginTimeHour,
                    beginTimeMin,
                    endTimeHour,
                    TalvaDexUtil.getEndTimeMin(mContentResolver)
                )
            } else if (uri == changingLevelUri) {
                // The level is read with ProtectConfig.scale, the value set in initialize, passed
                // alongside the resolver.
                mController.applyDragLevel(
                    TalvaDexUtil.getChangingLevel(
                        mContentResolver,
                        ProtectConfig.scale
                    )
                )
            } else if (uri == stopChangeLevelUri) {
                // The saved level is widened to Double for the controller.
                mController.onLevelChange(TalvaDexUtil.getSavedLevel(mContentResolver).toDouble())
            } else if (uri == colorModeUri) {
                mController.setColorMode()
            } else if (uri == defaultCctUri) {
                DebugLog.debug("TalvaDex", "doubleCheckTalvaDexData " + ProtectConfig.scale)
                // A new default colour temperature triggers a full reload with protection on.
                setTalvaDexOn(true)
            } else if (uri == childrenModeUri) {
                mController.setChildrenMode(TalvaDexUtil.getChildrenModeOn(mContentResolver))
            } else if (uri == this.colorTempRegulationUri) {
                TalvaDexUtil.updateComfortColorTemperatureMode(mContext)
                // Turning on colour-temperature regulation on devices with the upgraded UI
                // switches off both eye protection and rhythm health.
                if (TalvaDexUtil.isColorTemperatureRegulationEnabled(mContentResolver) && TalvaDexUtil.isUpgradeUiDevicesSupported()) {
                    TalvaDexUtil.setTalvaDexEnabled(mContentResolver, false)
                    TalvaDexUtil.setRhythmHealthEnabled(mContentResolver, false)
                }
            }
        }
    }

    companion object {
        /**
         * lazy uses synchronized initialization by default, so concurrent first calls still share
         * one instance.
         */
        private val instanceLazy: Lazy<TalvaDexManager> =
            lazy { TalvaDexManager() }

        val instance: TalvaDexManager
            get() = instanceLazy.value

        fun getSharedInstance(): TalvaDexManager {
            return instance
        }
    }

    fun isTalvaDexOn(): Boolean {
        // Protection counts as on whenever the controller does not report it as disabled.
        return !mController.isTalvaDexDisabled()
    }

    fun setTalvaDexOn(isOn: Boolean) {
        mController.reloadAndUpdate(isOn)
    }

    fun initialize(context: Context) {
        DebugLog.info("TalvaDex","init")
        this.mContext = context
        this.mContentResolver = context.contentResolver
        settingsObserver.registerObservers()
        // The controller is assigned after the observers are registered.
        this.mController = TalvaDexController(context)
        this.aiEyeManager = CurveManager(context, ActivityManager.getCurrentUser())
        // The default comes from TalvaDexUtil.defaultCct on devices with the LCD module, otherwise
        // from the rain_ball resource when the default can be changed, and otherwise from the
        // plain default resource. In each case cctToLevel turns it into a level, which is stored
        // as a Float.
        val default = if (TalvaDexUtil.hasLcdTalvaDexModule()) {
            TalvaDexUtil.cctToLevel(TalvaDexUtil.defaultCct, context)
        } else if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
            TalvaDexUtil.cctToLevel(context.resources.getInteger(R.integer.default_eye_comfort_cct_rain_ball), context)
        } else {
            TalvaDexUtil.cctToLevel(context.resources.getInteger(R.integer.default_eye_comfort_cct), context)
        }
        ProtectConfig.scale = default.toFloat()
    }

    /**
     * Synchronized on the manager, so two threads racing here still create only one controller.
     */
    @Synchronized
    fun initDistanceReminder(context: Context) {
        if (distanceReminder == null) {
            distanceReminder = DistanceReminderController(context)
        }
    }

    @Synchronized
    fun initEyeReminder(context: Context) {
        if (eyeReminder == null) {
            eyeReminder = WinkReminderController(context)
        }
    }

    fun isTooDarkForFace(): Boolean {
        return this.aiEyeManager.isTooDarkForFace()
    }

    fun isTooDarkForEyes(): Boolean {
        return this.aiEyeManager.isTooDarkForEyes()
    }

    fun isTooDarkToCountBlinks(): Boolean {
        return this.aiEyeManager.isTooDarkToCountBlinks()
    }

    fun isNearby(): Boolean {
        return this.aiEyeManager.nearby
    }

    fun registerSensor() {
        this.aiEyeManager.registerSensor()
    }

    fun refreshTalvaDex() {
        this.mController.startAiTalvaDexService()
    }

    fun setColorTemperature(level: Float) {
        this.mController.setTalvaDexLevel(level.toDouble())
    }

    /**
     * Each start, stop, pause or resume call first creates the controller if it is missing, so a
     * stop before any start still builds one.
     */
    fun startDistanceReminder(context: Context) {
        initDistanceReminder(context)
        distanceReminder?.startReminder()
    }

    fun startEyeReminder(context: Context) {
        initEyeReminder(context)
        eyeReminder?.startReminder()
    }

    fun stopEyeReminder(context: Context) {
        initEyeReminder(context)
        eyeReminder?.release()
    }

    fun stopDistanceReminder(context: Context) {
        initDistanceReminder(context)
        distanceReminder?.stopReminder()
    }

    fun pauseEyeReminder(context: Context) {
        initEyeReminder(context)
        eyeReminder?.pauseSensor()
    }

    fun resumeEyeReminder(context: Context) {
        initEyeReminder(context)
        eyeReminder?.resumeSensor()
    }

    fun unregisterSensor() {
        aiEyeManager.unregisterSensor()
    }

    fun setupController() {
        this.mController.updateTimerCalendars()
        // updateTimerCalendars runs before updateTalvaDexAlarm, and disableCloseTimer runs last.
        this.mController.updateTalvaDexAlarm(1)
        this.mController.disableCloseTimer()
    }

    fun resetController() {
        this.mController.updateTalvaDexTimeReceiver()
    }
}
