/*
 * Keeps a display colour-temperature feature in step with values stored through TalvaDexUtil and
 * Settings. loadData reads the on/off flag, colour mode, timer window, children mode and default
 * CCT into fields. updateTalvaDex then applies a level, which setTalvaDexLevel turns into a CCT,
 * recomputes the timer calendars and re-arms one alarm. The nested TimeRange holds the daily
 * window: updateTimerCalendars turns it into the next open and close Calendars, and
 * updateTalvaDexAlarm schedules the close broadcast while enabled or the open broadcast while
 * disabled. The slider position survives default-CCT changes because it is saved as a fraction
 * above the start level before that start level is recomputed, then mapped back afterwards.
 */
package com.oplus.talvadex.manager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import app.debuglog.DebugLog
import com.oplus.talvadex.R
import com.oplus.talvadex.services.AiTalvaDexService
import talvadex.BrandUtils
import talvadex.TalvaDexDateUtil
import talvadex.TalvaDexUtil
import colormode.ColorModeSync
import java.util.Calendar

/**
 * mContext is kept for content-resolver, resource and system-service access throughout.
 */
class TalvaDexController(mContext: Context) {
    
    companion object {
    }
    
    
    private val context: Context
    /**
     * Holds the persisted active time that updateTalvaDexTime and updateTalvaDexReceiverState
     * compare with now; applyActiveTimer writes it, and it also reports colour-mode support.
     */
    private var scheduler: TalvaDexDateUtil
    /**
     * Loaded from the stored enabled setting by loadData; setTalvaDexEnable overwrites it
     * directly, while the timer paths only write the setting.
     */
    private var enabled: Boolean = false
    /**
     * Fix-time state; when true the TimeRange window, not just the user, decides the enabled
     * setting and which alarm is armed.
     */
    private var enableTimerSetting: Boolean = false
    /**
     * Set by updateTimerCalendars when the state was chosen against the window, and consumed once
     * by updateTalvaDexReceiverState so one alarm leaves the enabled setting untouched.
     */
    private var manualSetOverride: Boolean = false
    /**
     * 2 for multicolor, 1 for grayscale, 0 otherwise; multicolor is checked first, so it wins when
     * both report on.
     */
    private var mode: Int = 0
    /**
     * Minutes since the epoch at the last enable, also persisted; 0 means no start was recorded
     * and the duration event is skipped.
     */
    private var enableTimeMinutes: Long = 0L
    private var wasEnabled: Boolean = false
    /**
     * Non-null only while a one-shot observer waits for talvadex_default_cct to change; it clears
     * itself on the first change.
     */
    private var colorModeObserver: ContentObserver? = null
    
    
    /**
     * Next boundary at which the timer flips state: openCalendar while disabled, closeCalendar
     * while enabled, null with the timer off; loadData also seeds it from the scheduler.
     */
    private var activeCalendar: Calendar? = null
    private val timeRange = TimeRange()
    /**
     * openCalendar and closeCalendar are rebuilt by updateTimerCalendars and, when the timer is
     * on, always lie after the moment they were computed.
     */
    private var openCalendar: Calendar = Calendar.getInstance()
    private var closeCalendar: Calendar = Calendar.getInstance()
    /**
     * Children mode value from settings; only 0 and 1 change behaviour: 1 can suppress alarm
     * rescheduling and keeps closeTimerActive false, and the window re-sync in setTalvaDexEnable
     * and setChildrenMode runs only at 0.
     */
    private var childrenMode = 0
    
    
    /**
     * Both intents get an explicit component in init, and both PendingIntents use request code 0,
     * so the action alone tells the open and close alarms apart.
     */
    private val openAlarmIntent = Intent("com.oplus.talvadex.intent_open_alarm")
    private val closeAlarmIntent = Intent("com.oplus.talvadex.intent_close_alarm")
    
    
    /**
     * -1 lies outside 0..1, so mapLastSeekBarPercentageToLevel does nothing on the non-LCD path
     * until saveLastSeekBarPercentage records a fraction.
     */
    private var lastSeekBarPercentage = -1.0f

    
    private val alarmManager: AlarmManager
    /**
     * Guards only the receiver registration.
     */
    private val lock = Any()
    
    
    /**
     * Starts from a brand-specific resource, then is replaced by the stored default in loadData
     * and loadColorModeOther; it is both the fallback for that lookup and an input to every
     * levelToCct call.
     */
    private var defaultCct: Int
    /**
     * Recomputed by setTalvaDexEnable and updateTalvaDexTime; when false, setChildrenMode re-syncs
     * the enabled setting to the window on leaving children mode.
     */
    private var closeTimerActive = true
    
    /**
     * After a user switch every field is stale, so all settings are reloaded before the state is
     * applied again.
     */
    private val userSwitchReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            DebugLog.debug("TalvaDex", "receiver user change message")
            loadData()
            updateTalvaDex()
        }
    }
    
    /**
     * Order matters: the alarm intents get their component before updateTalvaDex can schedule
     * them, and loadData fills enabled before updateTalvaDexOptionCheckState seeds options from
     * it.
     */
    init {
        this.context = mContext
        this.scheduler = TalvaDexDateUtil(mContext)
        this.alarmManager = mContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // BrandUtils chooses which resource supplies the fallback CCT used until a stored default
        // is read.
        this.defaultCct = if (BrandUtils.isRealme()) {
            mContext.resources.getInteger(R.integer.default_cct_when_setting_is_null_realme)
        } else {
            mContext.resources.getInteger(R.integer.default_cct_when_setting_is_null)
        }
        // Placeholder only; loadData replaces it with the scheduler's stored active time.
        this.activeCalendar = Calendar.getInstance()
        
        val talvaDexIntentReceiver = ComponentName(
            mContext.packageName,
            "com.oplus.talvadex.receiver.EyeAlarmReceiver"
        )
        // Package plus component make each alarm broadcast explicit, so it is delivered only to
        // EyeAlarmReceiver in this package.
        openAlarmIntent.setPackage(mContext.packageName)
        openAlarmIntent.component = talvaDexIntentReceiver
        closeAlarmIntent.setPackage(mContext.packageName)
        closeAlarmIntent.component = talvaDexIntentReceiver
        
        loadData()
        updateTalvaDexOptionCheckState()
        updateTalvaDex()
        registerUserSwitchReceiver()
        
        TalvaDexUtil.updateComfortColorTemperatureMode(mContext)
        
        // The one-time rain-ball adjustment runs only where the default colour temperature can
        // change and no LCD module is reported.
        if (TalvaDexUtil.supportsChangeDefaultColorTemperature() && 
            !TalvaDexUtil.hasLcdTalvaDexModule()) {
            initRainBallUser()
        }
    }

    /**
     * Stores the new state, decides closeTimerActive when the timer runs outside children mode,
     * applies a level, then rebuilds calendars and alarms. With a 22:00–07:00 window: disabling at
     * 23:00 gives true, enabling at 23:00 gives false, and enabling at 12:00 leaves it true.
     */
    fun setTalvaDexEnable(enable: Boolean) {
        DebugLog.info("TalvaDex", "setTalvaDexEnable, enable = $enable, mEnable = $enabled,mChildrenMode=$childrenMode")
        enabled = enable
        if (enable) {
            wasEnabled = true
        }
        
        if (enableTimerSetting && childrenMode == 0) {
            closeTimerActive = true
            val now = Calendar.getInstance()
            val hour = now.get(Calendar.HOUR_OF_DAY)
            val minute = now.get(Calendar.MINUTE)
            if (!enable) {
                closeTimerActive = timeRange.isInRange(hour, minute)
            } else if (timeRange.isInRange(hour, minute)) {
                closeTimerActive = false
            }
            DebugLog.info("TalvaDex", "mCloseTheEyeProtectionTimer=$closeTimerActive")
        }
        
        if (enable) {
            // Persisted so the enable duration can still be measured after the field is reloaded
            // from settings.
            enableTimeMinutes = System.currentTimeMillis() / 60000
            TalvaDexUtil.setEnableTime(context.contentResolver, enableTimeMinutes)
            // On devices with either colour-temperature feature, the smart custom mode skips
            // applying the saved level here; all other cases apply it.
            if (TalvaDexUtil.supportsChangeDefaultColorTemperature() || 
                TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                if (!TalvaDexUtil.isCustomSmartTalvaDexEnabled(context.contentResolver)) {
                    setTalvaDexLevel(TalvaDexUtil.getSavedLevel(context.contentResolver).toDouble())
                }
            } else {
                setTalvaDexLevel(TalvaDexUtil.getSavedLevel(context.contentResolver).toDouble())
            }
        } else {
            val currentTime = System.currentTimeMillis() / 60000
            // The event is sent only for a recorded, strictly earlier start: enabled at minute
            // 1000 and disabled at 1045 records "45".
            with(enableTimeMinutes) {
                if (this != 0L && currentTime > this) {
                    val duration = currentTime - this
                    ColorModeSync.recordEvent(context, "time", duration.toString(), "protect_eyes_single_enable_time")
                }
            }
            // enabled is already false here, so setTalvaDexLevel skips its start-level check for
            // this display level.
            val display = TalvaDexUtil.getDisplayLevel(context)
            setTalvaDexLevel(display.toDouble())
        }
        
        setupBackLight()
        updateTimerCalendars()
        updateTalvaDexAlarm(0)
    }
    
    /**
     * Drops levels outside 0..1. While enabled, in advanced custom mode or on devices without
     * either colour-temperature feature, it also drops levels below the start level. Otherwise it
     * converts the level to a CCT and passes the current display and saved CCTs along for
     * comparison.
     */
    fun setTalvaDexLevel(level: Double, userByDrag: Boolean = false, isColorModeChange: Boolean = false) {
        if (!isValidLevel(level)) return
        
        // The 0.01 slack lets a level just under the start level through: start 0.30 gives a
        // threshold of 0.29, so 0.295 passes and 0.25 is dropped.
        val startLevel = TalvaDexUtil.getStartLevel(context.contentResolver) - 0.01f
        val isAdvancedMode = TalvaDexUtil.isCustomTalvaDexEnabled(context.contentResolver) && 
                           TalvaDexUtil.supportsChangeDefaultColorTemperature()
        
        if (enabled && 
            (isAdvancedMode || 
             !TalvaDexUtil.supportsChangeDefaultColorTemperature() && 
             !TalvaDexUtil.supportsCustomizeComfortableRhythm()) && 
            level < startLevel) {
            DebugLog.debug("TalvaDex", "Eye protection enabled but current level $level is below threshold $startLevel")
            return
        }
        
        val cct = TalvaDexUtil.levelToCct(level, defaultCct)
        TalvaDexUtil.setTalvaDexCct(context.contentResolver, cct, userByDrag, 
            TalvaDexUtil.levelToCct(TalvaDexUtil.getDisplayLevel(context).toDouble(), defaultCct),
            TalvaDexUtil.levelToCct(TalvaDexUtil.getSavedLevel(context.contentResolver).toDouble(), defaultCct),
            isColorModeChange)
        
        DebugLog.debug("TalvaDex", "setTalvaDexLevel cct is : $cct, userByDrag is $userByDrag, is color mode change ? $isColorModeChange")
    }
    
    /**
     * Slider changes have no effect while disabled.
     */
    fun onLevelChange(level: Double) {
        if (enabled) setTalvaDexLevel(level)
    }
    





    /**
     * A zero level is ignored while enabled. The userByDrag flag is true when the stored enabled
     * or fix-time setting is on, which are read from settings rather than from the fields.
     */
    fun applyDragLevel(level: Double) {
        if (level == 0.0 && enabled) return
        
        val isTalvaDexEnabled = TalvaDexUtil.isTalvaDexEnabled(context.contentResolver)
        val isFixTimeOn = TalvaDexUtil.isFixTimeStateOn(context.contentResolver)
        DebugLog.debug("TalvaDex", "eyeEnable = $isTalvaDexEnabled, fixTime = $isFixTimeOn")
        
        if (isTalvaDexEnabled || isFixTimeOn) {
            setTalvaDexLevel(level, true, false)
        } else {
            setTalvaDexLevel(level, false, false)
        }
    }
    
    /**
     * Refreshes mode from settings and picks the level to apply. While enabled with either
     * feature, custom mode uses the saved level and the smart and default cases both use the
     * display level. While enabled without either feature it uses the saved level, and while
     * disabled the display level.
     */
    fun applyMode(isColorModeChange: Boolean = false) {
        mode = when {
            TalvaDexUtil.isMulticolorOn(context.contentResolver) -> 2
            TalvaDexUtil.isGrayScaleOn(context.contentResolver) -> 1
            else -> 0
        }
        
        DebugLog.debug("TalvaDex", "changeMode: $mode, isColorModeChange: $isColorModeChange")
        
        // The mode event is recorded only while enabled.
        if (enabled) {
            ColorModeSync.recordEvent(context, "mode", mode.toString(), "protect_eyes_mode")
        }
        
        val targetLevel = if (enabled) {
            if (TalvaDexUtil.supportsChangeDefaultColorTemperature() || 
                TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                if (TalvaDexUtil.isCustomTalvaDexEnabled(context.contentResolver)) {
                    TalvaDexUtil.getSavedLevel(context.contentResolver)
                } else if (TalvaDexUtil.isCustomSmartTalvaDexEnabled(context.contentResolver)) {
                    TalvaDexUtil.getDisplayLevel(context)
                } else {
                    TalvaDexUtil.getDisplayLevel(context)
                }
            } else {
                TalvaDexUtil.getSavedLevel(context.contentResolver)
            }
        } else {
            TalvaDexUtil.getDisplayLevel(context)
        }.toDouble()
        
        setTalvaDexLevel(targetLevel, false, isColorModeChange)
    }
    

    

    
    /**
     * The enabled setting and alarms are rederived from the window immediately.
     */
    fun setEnableTimerSetting(enable: Boolean) {
        enableTimerSetting = enable
        updateTalvaDexTimerState()
    }
    
    /**
     * Only logs mode and enabled state.
     */
    fun setupBackLight() {
        DebugLog.info("TalvaDex", "setupBackLight: $mode,$enabled")
    }
    
    /**
     * One-shot migration guarded by a stored flag, which is set whether or not the value changed,
     * so it runs at most once. Only a progress value still at its default is moved to the
     * rain-ball CCT.
     */
    fun initRainBallUser() {
        if (!TalvaDexUtil.isRainBallSpecialDealEnabled(context.contentResolver)) {
            val userValue = TalvaDexUtil.getProgressValue(
                context.contentResolver,
                context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value)
            )
            if (userValue == context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value)) {
                DebugLog.debug("TalvaDex", "specialForRainBall: user is 4300")
                
                val level = TalvaDexUtil.cctToLevel(
                    context.resources.getInteger(R.integer.default_eye_comfort_cct_rain_ball),
                    context
                )
                // The level is applied first, then the changing, saved and stop levels and the
                // progress value are all stored so later reads agree.
                applyDragLevel(level)
                TalvaDexUtil.setChangingLevel(context.contentResolver, level.toFloat())
                TalvaDexUtil.setSavedLevel(context.contentResolver, level.toFloat())
                TalvaDexUtil.setStopChangeLevel(context.contentResolver, level.toFloat())
                Settings.System.putInt(
                    context.contentResolver,
                    "talvadex_progress_value",
                    context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball)
                )
            }
            TalvaDexUtil.setRainBallSpecialDealEnabled(context.contentResolver, true)
        }
    }
    
    /**
     * Makes setChildrenMode re-sync the enabled setting to the window on its next call with mode 0
     * while the timer is on.
     */
    fun disableCloseTimer() {
        closeTimerActive = false
        DebugLog.info("TalvaDex", "mCloseTheEyeProtectionTimers")
    }
    
    /**
     * With the timer on, updateTalvaDexTime may skip applying the mode; calendars and alarms are
     * rebuilt in every case.
     */
    private fun updateTalvaDex(isColorModeChange: Boolean = false) {
        DebugLog.debug("TalvaDex", "updateTalvaDex: mEnableTimerSetting=$enableTimerSetting,mEnable=$enabled,mChildrenMode=$childrenMode")
        
        // Both non-timer branches apply the mode directly. Only the timer branch goes through
        // updateTalvaDexTime, which may skip it.
        if (!enableTimerSetting && enabled) {
            applyMode(isColorModeChange)
        } else if (enableTimerSetting) {
            updateTalvaDexTime(isColorModeChange)
        } else {
            applyMode(isColorModeChange)
        }
        
        updateTimerCalendars()
        updateTalvaDexAlarm(0)
    }
    
    /**
     * A nonzero flag bypasses the children-mode window check. Both pending alarms are cancelled
     * before one is re-armed, so at most one is left pending. With the timer off both are
     * cancelled and none is set.
     */
    fun updateTalvaDexAlarm(flag: Int) {
        // In children mode 1 with flag 0, existing alarms are left alone while now is before
        // openCalendar and openCalendar is before closeCalendar.
        if (enableTimerSetting && isInActiveWindow(flag)) {
            DebugLog.info("TalvaDex", "updateTalvaDexAlarm: NOWTime=${Calendar.getInstance().timeInMillis} OpenCalendar=${openCalendar.timeInMillis}")
            return
        }
        
        // Cancel any alarms still pending before scheduling the next one
        val cancelCloseIntent = PendingIntent.getBroadcast(
            context, 0, closeAlarmIntent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (cancelCloseIntent != null) {
            alarmManager.cancel(cancelCloseIntent)
        }
        
        val cancelOpenIntent = PendingIntent.getBroadcast(
            context, 0, openAlarmIntent,
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
        )
        if (cancelOpenIntent != null) {
            alarmManager.cancel(cancelOpenIntent)
        }
        
        DebugLog.info("TalvaDex", "updateTalvaDexAlarm: mEnableTimerSetting=$enableTimerSetting ,mEnable=$enabled")
        
        if (enableTimerSetting) {
            if (enabled) {
                // FLAG_UPDATE_CURRENT reuses the existing PendingIntent for this intent, and
                // setExactAndAllowWhileIdle lets the RTC_WAKEUP alarm fire even in idle mode.
                val closeIntent = PendingIntent.getBroadcast(
                    context, 0, closeAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    closeCalendar.timeInMillis,
                    closeIntent
                )
                DebugLog.info("TalvaDex", "AlarmManager: mCloseIntent:${closeCalendar.timeInMillis}")
            } else {
                val openIntent = PendingIntent.getBroadcast(
                    context, 0, openAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    openCalendar.timeInMillis,
                    openIntent
                )
                DebugLog.info("TalvaDex", "AlarmManager: mOpenIntent:${openCalendar.timeInMillis}")
            }
        }
    }
    
    /**
     * Builds the next open and close times from the window, picks the active one and flags a
     * manual override. At 23:30 with 22:00–07:00 both land tomorrow, and close, 07:00, comes
     * before open, so there is no override. Enabled at 12:00 gives close at 07:00 tomorrow, after
     * open at 22:00 today, so the override is set.
     */
    fun updateTimerCalendars() {
        manualSetOverride = false
        val now = Calendar.getInstance()
        
        openCalendar = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, timeRange.getStartHour())
            set(Calendar.MINUTE, timeRange.getStartMinute())
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            // Using <= pushes a boundary that equals now to the next day, so an alarm is never set
            // for a moment already reached.
            if (timeInMillis <= now.timeInMillis) {
                add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        
        // With the timer off the time fields are not set, so closeCalendar stays at about the
        // current moment.
        closeCalendar = Calendar.getInstance().apply {
            if (enableTimerSetting) {
                set(Calendar.HOUR_OF_DAY, timeRange.getEndHour())
                set(Calendar.MINUTE, timeRange.getEndMinute())
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            if (timeInMillis <= now.timeInMillis) {
                add(Calendar.DAY_OF_MONTH, 1)
            }
        }
        
        activeCalendar = if (enableTimerSetting) {
            if (!enabled) openCalendar else closeCalendar
        } else {
            null
        }
        
        // The active boundary lying beyond the opposite boundary means the state runs against the
        // window: disabled inside it, or enabled outside it.
        with(activeCalendar) {
            if (enableTimerSetting && this != null) {
                if (!enabled && this.after(closeCalendar)) {
                    DebugLog.info("TalvaDex", "mannual set disable")
                    manualSetOverride = true
                }
                if (enabled && this.after(openCalendar)) {
                    DebugLog.info("TalvaDex", "mannual set enable")
                    manualSetOverride = true
                }
            }
        }
        
        // Persists the active calendar to the scheduler; with the timer off it is null and the old
        // stored value stays.
        applyActiveTimer()
        DebugLog.info("TalvaDex", "mTalvaDexOpenCalendar: $openCalendar\nmTalvaDexCloseCalendar $closeCalendar\nmCalTimerActive $activeCalendar")
    }
    
    /**
     * Seeds the smart and custom options only on first use, when neither setting exists and both
     * read false: enabled turns custom on and smart off, disabled does the reverse.
     */
    fun updateTalvaDexOptionCheckState() {
        if (!TalvaDexUtil.supportsChangeDefaultColorTemperature()) return
        
        val smartEnabled = TalvaDexUtil.isCustomSmartTalvaDexEnabled(context.contentResolver)
        val customEnabled = TalvaDexUtil.isCustomTalvaDexEnabled(context.contentResolver)
        DebugLog.debug("TalvaDex", "updateTalvaDexOptionCheckState: smartState = $smartEnabled, customState = $customEnabled")
        
        val smartSettingExists = TalvaDexUtil.isSettingExists(
            0,
            context.contentResolver,
            "oplus_customize_smart_eye_protect_enable"
        )
        val customSettingExists = TalvaDexUtil.isSettingExists(
            0,
            context.contentResolver,
            "oplus_customize_custom_eye_protect_enable"
        )
        DebugLog.debug("TalvaDex", "updateTalvaDexOptionCheckState: isSmartStateSettingsExist = $smartSettingExists, isCustomStateSettingsExist = $customSettingExists")
        
        if (!smartSettingExists && !customSettingExists && !smartEnabled && !customEnabled) {
            val talvaDexOn = enabled
            TalvaDexUtil.setCustomSmartTalvaDexEnabled(context.contentResolver, !talvaDexOn)
            TalvaDexUtil.setCustomTalvaDexEnabled(context.contentResolver, talvaDexOn)
        }
    }
    
    /**
     * On a timer alarm, if now is still before the stored active time and an override is pending,
     * the override is consumed and the enabled setting kept. Otherwise the setting follows the
     * window: at 07:00 with 22:00–07:00 it is written false.
     */
    fun updateTalvaDexReceiverState() {
        val now = Calendar.getInstance()
        DebugLog.info("TalvaDex", "updateTalvaDexReceiverState" + manualSetOverride + "," + scheduler.activeTime + "\n" + now)
        
        if (now.before(scheduler.activeTime) && manualSetOverride) {
            DebugLog.info("TalvaDex", "receive and userSetEnable")
            manualSetOverride = false
        } else {
            val hour = now.get(Calendar.HOUR_OF_DAY)
            val minute = now.get(Calendar.MINUTE)
            val shouldBeEnabled = timeRange.isInRange(hour, minute)
            TalvaDexUtil.setTalvaDexEnabled(context.contentResolver, shouldBeEnabled)
        }
    }
    
    /**
     * Before the stored active time the mode is applied and closeTimerActive is set true, or false
     * in children mode 1 with the timer on. After it, closeTimerActive becomes false, and when
     * enabled disagrees with the window the setting is corrected (only in children mode 0) and the
     * method returns without applying the mode.
     */
    fun updateTalvaDexTime(isColorModeChange: Boolean) {
        val now = Calendar.getInstance()
        
        if (now.before(scheduler.activeTime)) {
            closeTimerActive = true
            if (childrenMode == 1) {
                if (enableTimerSetting) {
                    closeTimerActive = false
                }
            }
            DebugLog.info("TalvaDex", "updateTalvaDexRestart:mEnable" + enabled)
        } else {
            DebugLog.info("TalvaDex", "afterTalvadex:")
            closeTimerActive = false
            val hour = now.get(Calendar.HOUR_OF_DAY)
            val minute = now.get(Calendar.MINUTE)
            val shouldBeEnabled = timeRange.isInRange(hour, minute)
            
            if (enabled xor shouldBeEnabled) {
                if (childrenMode == 0) {
                    TalvaDexUtil.setTalvaDexEnabled(context.contentResolver, shouldBeEnabled)
                }
                return
            }
        }
        applyMode(isColorModeChange)
    }
    
    /**
     * With the timer on, the alarm outcome is applied and the calendars rebuilt. With the timer
     * off and disabled, the disabled setting is written; with it off and enabled, nothing changes.
     * The alarms are rebuilt in all cases, which with the timer off just cancels both.
     */
    fun updateTalvaDexTimeReceiver() {
        val now = Calendar.getInstance()
        DebugLog.debug("TalvaDex", "updateTalvaDexTimeReceiver  mEnableTimerSetting = $enableTimerSetting, mEnable = $enabled" + "calendar " + now + "\nmCalTimerActive " + activeCalendar)
        
        if (enableTimerSetting || !enabled) {
            if (enableTimerSetting) {
                updateTalvaDexReceiverState()
                updateTimerCalendars()
            } else {
                TalvaDexUtil.setTalvaDexEnabled(context.contentResolver, false)
            }
        }
        
        updateTalvaDexAlarm(0)
    }
    
    /**
     * Raises the saved level to at least the start level and always writes it back; an unset level
     * reads as 0.0 and becomes the start level.
     */
    private fun adjustSavedEyeValue() {
        var savedLevel = TalvaDexUtil.getSavedLevel(context.contentResolver, 0.0f)
        val minSavedLevel = TalvaDexUtil.getStartLevel(context.contentResolver)
        val oldLevel = savedLevel
        if (savedLevel < minSavedLevel) {
            savedLevel = minSavedLevel
        }
        TalvaDexUtil.setSavedLevel(context.contentResolver, savedLevel)
        DebugLog.info("TalvaDex", "adjust eye saved value,old $oldLevel,new $savedLevel")
    }
    
    /**
     * Derives the slider start level from the start-CCT resource and defaultCct, floored at 0.17.
     * With a start CCT of 5000 and a default of 6000: 4150, minus 6000, plus 459, gives -1391;
     * divided by 2700 - 6000 = -3300, that is about 0.42.
     */
    private fun calcSeekBarStartValue() {
        val startCct = context.resources.getInteger(R.integer.default_eye_comfort_start_cct)
        val adjustedStart = startCct * 0.83f
        val range = 2700 - defaultCct
        val calculatedValue = (adjustedStart - defaultCct + 459.0f) * 1.0f / range
        val defaultStartValue = 0.17f
        
        val finalValue = if (calculatedValue < defaultStartValue) defaultStartValue else calculatedValue
        DebugLog.debug("TalvaDex", "calcSeekBarStartValue,$finalValue,$defaultCct")
        TalvaDexUtil.setStartLevel(context.contentResolver, finalValue)
    }
    

    /**
     * True only when both the timer and the enabled state are off.
     */
    fun isTalvaDexDisabled(): Boolean {
        return !enableTimerSetting && !enabled
    }
    
    /**
     * Settings are read again before applying, so external changes are picked up.
     */
    fun reloadAndUpdate(isColorModeChange: Boolean) {
        loadData()
        updateTalvaDex(isColorModeChange)
    }
    
    /**
     * Used by updateTalvaDexAlarm; the flag must be 0 for this window to count.
     */
    fun isInActiveWindow(flag: Int): Boolean {
        return childrenMode == 1 && flag == 0 && 
               Calendar.getInstance().timeInMillis < openCalendar.timeInMillis &&
               openCalendar.timeInMillis < closeCalendar.timeInMillis
    }
    
    /**
     * Inclusive at both ends; NaN fails the range check.
     */
    fun isValidLevel(level: Double): Boolean {
        return level in 0.0..1.0
    }
    
    fun logColorMode() {
        // Reports 0 where the scheduler says colour modes are unsupported.
        val colorMode = if (!scheduler.isColorModeSupported()) 0 else scheduler.colorMode
        DebugLog.debug("TalvaDex", "color mode $colorMode")
    }
    
    /**
     * Synchronized on the instance. If the stored default has not yet changed, a one-shot observer
     * is registered to wait for it; if it has, it is adopted. Either way the start level, saved
     * level and applied level are recomputed now with isColorModeChange true.
     */
    @Synchronized
    fun loadColorModeOther() {
        val newDefault = TalvaDexUtil.getTalvaDexDefaultCct(context.contentResolver, defaultCct)
        DebugLog.debug("TalvaDex", "loadColorModeOther:newDefault:$newDefault  old:$defaultCct")
        
        if (newDefault == defaultCct && colorModeObserver == null) {
            // The observer runs on the main looper, removes itself and clears the field first, so
            // at most one is registered at a time.
            colorModeObserver = object : ContentObserver(Handler(Looper.getMainLooper())) {
                override fun onChange(selfChange: Boolean, uri: Uri?) {
                    context.contentResolver.unregisterContentObserver(this)
                    colorModeObserver = null
                    defaultCct = TalvaDexUtil.getTalvaDexDefaultCct(
                        context.contentResolver,
                        defaultCct
                    )
                    DebugLog.debug("TalvaDex", "loadColorModeOther onchange" + defaultCct)
                    // The start level must be recomputed before the saved fraction is mapped back,
                    // and the clamp must follow the mapping.
                    calcSeekBarStartValue()
                    mapLastSeekBarPercentageToLevel()
                    adjustSavedEyeValue()
                    updateTalvaDex(true)
                }
            }
            context.contentResolver.registerContentObserver(
                Settings.System.getUriFor("talvadex_default_cct"),
                false,
                colorModeObserver!!
            )
        } else if (newDefault != defaultCct) {
            defaultCct = newDefault
        }
        
        calcSeekBarStartValue()
        mapLastSeekBarPercentageToLevel()
        adjustSavedEyeValue()
        updateTalvaDex(true)
    }
    
    /**
     * Reads all state from settings. The slider fraction is captured first, while the start level
     * still matches the old default, then mapped back once defaultCct and the start level are
     * recomputed.
     */
    private fun loadData() {
        saveLastSeekBarPercentage()
        
        mode = when {
            TalvaDexUtil.isMulticolorOn(context.contentResolver) -> 2
            TalvaDexUtil.isGrayScaleOn(context.contentResolver) -> 1
            else -> 0
        }
        
        enabled = TalvaDexUtil.isTalvaDexEnabled(context.contentResolver)
        val rhythmHealthOn = TalvaDexUtil.isRhythmHealthEnabled(context.contentResolver) ||
                            TalvaDexUtil.isComfortableRhythmEnabled(context.contentResolver)
        
        val resolver = context.contentResolver
        enableTimerSetting = TalvaDexUtil.isFixTimeStateOn(resolver)
        
        // The times are written back as zero-padded text, so hour 7 and minute 5 store "07:05".
        timeRange.setTimes(
            TalvaDexUtil.getBeginTimeHour(resolver),
            TalvaDexUtil.getBeginTimeMin(resolver),
            TalvaDexUtil.getEndTimeHour(resolver),
            TalvaDexUtil.getEndTimeMin(resolver)
        )
        TalvaDexUtil.setTimerBeginTime(context.contentResolver, timeRange.getStartTime())
        TalvaDexUtil.setTimerEndTime(context.contentResolver, timeRange.getEndTime())
        activeCalendar = scheduler.activeTime
        enableTimeMinutes = TalvaDexUtil.getEnableTime(context.contentResolver)
        defaultCct = TalvaDexUtil.getTalvaDexDefaultCct(context.contentResolver, defaultCct)
        
        // Colour-temperature regulation is switched off when it is on, either feature is
        // supported, and the controller or a rhythm mode is enabled.
        if (TalvaDexUtil.isColorTemperatureRegulationEnabled(context.contentResolver) && 
            (enabled || rhythmHealthOn) && 
            (TalvaDexUtil.supportsChangeDefaultColorTemperature() || 
             TalvaDexUtil.supportsCustomizeComfortableRhythm())) {
            TalvaDexUtil.setColorTemperatureRegulation(context.contentResolver, false)
        }
        
        logColorMode()
        calcSeekBarStartValue()
        mapLastSeekBarPercentageToLevel()
        adjustSavedEyeValue()
        TalvaDexUtil.setSavedDefault(context.contentResolver, defaultCct)
        
        // Children mode is read last, after the steps above that do not use it.
        childrenMode = TalvaDexUtil.getChildrenModeOn(context.contentResolver)
        DebugLog.debug("TalvaDex", "loadData:mEnable=$enabled,mEnableTimerSetting=$enableTimerSetting,mduration=$timeRange,mCalTimerActive=$activeCalendar" + "mChildrenMode=$childrenMode")
    }
    
    /**
     * With an LCD module the level comes from the stored progress value, default 50, and the
     * fraction is ignored. Otherwise the fraction is mapped linearly: start 0.3 and fraction 0.5
     * give 0.3 + 0.7 × 0.5 = 0.65.
     */
    private fun mapLastSeekBarPercentageToLevel() {
        if (TalvaDexUtil.hasLcdTalvaDexModule()) {
            val progressValue = TalvaDexUtil.getProgressValue(context.contentResolver, 50)
            val level = TalvaDexUtil.getLevelFromProgress(context, progressValue)
            TalvaDexUtil.setSavedLevel(context.contentResolver, level)
            DebugLog.debug("TalvaDex", "mapLastSeekBarPercentageToLevel is new: ")
        } else if (lastSeekBarPercentage in 0.0f..1.0f) {
            val minLevel = TalvaDexUtil.getStartLevel(context.contentResolver)
            val mappedLevel = minLevel + (1.0f - minLevel) * lastSeekBarPercentage
            TalvaDexUtil.setSavedLevel(context.contentResolver, mappedLevel)
            DebugLog.debug("TalvaDex", "mapLastSeekBarPercentageToLevel: $lastSeekBarPercentage,$mappedLevel")
        }
    }
    
    /**
     * Only broadcasters holding the named permission reach this receiver.
     */
    fun registerUserSwitchReceiver() {
        synchronized(lock) {
            val intentFilter = IntentFilter()
            intentFilter.addAction(Intent.ACTION_USER_SWITCHED)
            context.registerReceiver(
                userSwitchReceiver,
                intentFilter,
                "oplus.permission.OPLUS_COMPONENT_SAFE",
                null
            )
        }
    }
    
    /**
     * Runs only where AI v1 is supported and the smart setting is on; it resets the wink first-job
     * value to 0 and starts the service flagged as a reboot start. An IllegalStateException from
     * starting the foreground service is only logged.
     */
    fun startAiTalvaDexService() {
        if (!TalvaDexUtil.supportsAiTalvaDexV1()) return
        
        if (TalvaDexUtil.isSmartTalvaDexEnabled(context.contentResolver)) {
            TalvaDexUtil.setWinkFirstJob(context.contentResolver, 0)
            
            try {
                val serviceIntent = Intent(context, AiTalvaDexService::class.java).apply {
                    putExtra("isReboot", true)
                }
                context.startForegroundService(serviceIntent)
            } catch (e: IllegalStateException) {
                DebugLog.debug("TalvaDex", "Error: ${e.message}")
            }
        }
    }
    
    /**
     * Does nothing when activeCalendar is null.
     */
    fun applyActiveTimer() {
        activeCalendar?.let { scheduler.saveActiveTime(it) }
    }
    
    /**
     * Finds the current level from one of three sources and stores it as a fraction above the
     * start level, the inverse of mapLastSeekBarPercentageToLevel: level 0.65 with start 0.3 gives
     * 0.35 / 0.7 = 0.5.
     */
    fun saveLastSeekBarPercentage() {
        var level: Float
        val isLargeScreen = TalvaDexUtil.isLargeScreenDevice(context)
        
        DebugLog.debug("TalvaDex", "isOHFlavor $isLargeScreen")
        
        // When the progress setting is missing, the defaults below are used and also stored, and
        // the comfort mode is refreshed.
        if (TalvaDexUtil.isSettingExists(1, context.contentResolver, "talvadex_progress_value")) {
            val isOHFlavor = TalvaDexUtil.isLargeScreenDevice(context)
            DebugLog.debug("TalvaDex", "current resource is ${context.resources.getInteger(R.integer.default_eye_comfort_start_cct)} current flavor  $isOHFlavor")
            
            // When the start-CCT resource equals 6500, the saved level is used, except on
            // large-screen devices whose saved level converts to 4500, which take the level for
            // 4300 instead.
            if (context.resources.getInteger(R.integer.default_eye_comfort_start_cct) == 6500) {
                val savedLevel = TalvaDexUtil.getSavedLevel(context.contentResolver)
                val cctFromLevel = TalvaDexUtil.levelToCct(savedLevel.toDouble(), defaultCct)
                
                level = if (!isOHFlavor || cctFromLevel != 4500) {
                    TalvaDexUtil.getSavedLevel(context.contentResolver)
                } else {
                    TalvaDexUtil.cctToLevel(4300, context).toFloat()
                }
            } else if (TalvaDexUtil.hasLcdTalvaDexModule()) {
                val progressValue = TalvaDexUtil.getProgressValue(context.contentResolver, 50)
                level = TalvaDexUtil.progressToLevel(context.contentResolver, progressValue)
            } else {
                val progressValue = if (!TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
                    TalvaDexUtil.getProgressValue(context.contentResolver, context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value))
                } else {
                    TalvaDexUtil.getProgressValue(context.contentResolver, context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball))
                }
                level = TalvaDexUtil.progressToLevel(context.contentResolver, progressValue)
            }
        } else {
            val defaultProgressValue = if (TalvaDexUtil.hasLcdTalvaDexModule()) {
                50
            } else if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
                context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball)
            } else {
                context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value)
            }
            
            level = TalvaDexUtil.progressToLevel(context.contentResolver, defaultProgressValue)
            TalvaDexUtil.setProgressBarSavedValue(context.contentResolver, defaultProgressValue, defaultProgressValue)
            TalvaDexUtil.updateComfortColorTemperatureMode(context)
        }
        
        val minLevel = TalvaDexUtil.getStartLevel(context.contentResolver)
        // A level below the start level gives a negative fraction, which
        // mapLastSeekBarPercentageToLevel then ignores.
        lastSeekBarPercentage = (level - minLevel) / (1.0f - minLevel)
        DebugLog.debug("TalvaDex", "saveLastSeekBarPercentage: $lastSeekBarPercentage,$level,$minLevel")
    }

    /**
     * The new value is stored even where children mode is unsupported. Leaving to 0 with the timer
     * on and closeTimerActive false writes the enabled setting from the window.
     */
    public fun setChildrenMode(childrenMode: Int) {
        this.childrenMode = childrenMode
        if (TalvaDexUtil.supportsChildrenMode()) {
            val currentTime = Calendar.getInstance()
            
            DebugLog.info("TalvaDex", "setChildrenMode:childrenMode：$childrenMode,mEnableTimerSetting=$enableTimerSetting")
            DebugLog.info("TalvaDex", "setChildrenMode:mCloseTheEyeProtectionTimer=$closeTimerActive")
            
            val activeTime = scheduler.activeTime
            DebugLog.info("TalvaDex", "setChildrenMode:NowTime:$currentTime \n,activeTime=$activeTime")
            
            if (enableTimerSetting && this.childrenMode == 0 && !closeTimerActive) {
                val hour = currentTime.get(Calendar.HOUR_OF_DAY)
                val minute = currentTime.get(Calendar.MINUTE)
                TalvaDexUtil.setTalvaDexEnabled(
                    context.contentResolver, 
                    timeRange.isInRange(hour, minute)
                )
            }
        }
    }
    
    /**
     * The fraction is saved before loadColorModeOther changes defaultCct and the start level, so
     * the slider keeps its relative position.
     */
    fun setColorMode() {
        if (!scheduler.isColorModeSupported()) {
            DebugLog.warn("TalvaDex", "setColorMode in device not support")
            return
        }
        
        saveLastSeekBarPercentage()
        logColorMode()
        loadColorModeOther()
    }
    
    /**
     * Stores the window as zero-padded text, then rederives the enabled setting, calendars and
     * alarms.
     */
    fun setTimeRange(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) {
        timeRange.setTimes(startHour, startMinute, endHour, endMinute)
        TalvaDexUtil.setTimerBeginTime(context.contentResolver, timeRange.getStartTime())
        TalvaDexUtil.setTimerEndTime(context.contentResolver, timeRange.getEndTime())
        updateTalvaDexTimerState()
    }
    
    /**
     * All four fields start at -1, so isValid and isInRange stay false until setTimes supplies
     * non-negative values.
     */
    class TimeRange {
        private var startHour = -1
        private var startMinute = -1
        private var endHour = -1
        private var endMinute = -1
        
        /**
         * Hours and minutes below 10 get a leading zero, so 9:05 becomes "09:05".
         */
        fun getStartTime(): String {
            val sb = StringBuilder()
            if (startHour < 10) sb.append("0$startHour") else sb.append(startHour)
            sb.append(":")
            if (startMinute < 10) sb.append("0$startMinute") else sb.append(startMinute)
            return sb.toString()
        }
        
        fun getEndTime(): String {
            val sb = StringBuilder()
            if (endHour < 10) sb.append("0$endHour") else sb.append(endHour)
            sb.append(":")
            if (endMinute < 10) sb.append("0$endMinute") else sb.append(endMinute)
            return sb.toString()
        }
        
        fun getStartHour(): Int = startHour
        fun getEndHour(): Int = endHour
        fun getStartMinute(): Int = startMinute
        fun getEndMinute(): Int = endMinute
        
        // A range whose end lies before its start wraps past midnight
        fun isInRange(currentHour: Int, currentMinute: Int): Boolean {
            // Start is inclusive and end exclusive. With 22:00–07:00, 23:30 is 1410 ≥ 1320, so
            // true; 06:59 is 419 < 420, so true; 07:00 is false. Equal start and end are never in
            // range.
            if (!isValid()) return false
            val start = startHour * 60 + startMinute
            val end = endHour * 60 + endMinute
            val current = currentHour * 60 + currentMinute
            
            return when {
                end > start -> start <= current && current < end
                end < start -> current < end || current >= start
                else -> false
            }
        }
        
        /**
         * A zero-length window counts as invalid, like any unset field.
         */
        fun isValid(): Boolean {
            return startHour >= 0 && startMinute >= 0 && endHour >= 0 && endMinute >= 0 &&
                   !(startHour == endHour && startMinute == endMinute)
        }
        
        /**
         * No range checks are made here; isValid only rejects negatives and equal ends.
         */
        fun setTimes(startHour: Int, startMinute: Int, endHour: Int, endMinute: Int) {
            this.startHour = startHour
            this.startMinute = startMinute
            this.endHour = endHour
            this.endMinute = endMinute
        }
        
        /**
         * Unpadded, for logs only; getStartTime and getEndTime give the stored form.
         */
        override fun toString(): String {
            return "$startHour:$startMinute to $endHour:$endMinute"
        }
    }
    /**
     * With the timer on this writes the enabled setting from the window, but the enabled field
     * keeps its value until loaded again, so the calendars and alarm below use the current field.
     */
    fun updateTalvaDexTimerState() {
        val now = Calendar.getInstance()
        val hour = now.get(Calendar.HOUR_OF_DAY)
        val minute = now.get(Calendar.MINUTE)
        if (enableTimerSetting) {
            TalvaDexUtil.setTalvaDexEnabled(context.contentResolver, timeRange.isInRange(hour, minute))
        }
        updateTimerCalendars()
        updateTalvaDexAlarm(0)
    }
    
    
}
