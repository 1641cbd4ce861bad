/*
 * Reads and writes the eye-protection switches, levels, schedule and reminder counters in the
 * settings providers, and answers device capability questions from declared features, system
 * properties and reflective display-manager calls. It also converts between level, colour
 * temperature and slider progress, and posts or removes the reminder card. Most methods wrap one
 * settings key, so callers pair a setter with the getter for the same key and pass a
 * ContentResolver. Reflective capability answers and the last click time are kept in private
 * fields of this object and shared by all callers. Some writers touch other keys as well: enabling
 * protection may turn colour temperature regulation off, and resetTalvaDexSettings rewrites many
 * keys in a set order that its later steps depend on.
 */
package talvadex

import android.app.ActivityManager
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.SystemClock
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateFormat
import com.oplus.content.OplusFeatureConfigManager
import com.oplus.talvadex.R
import com.oplus.talvadex.services.AiTalvaDexService
import com.oplus.pantanal.seedling.bean.SeedlingIntent
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.intent.IIntentResultCallBack
import com.oplus.pantanal.seedling.update.SeedlingCardOptions
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.wrapper.app.IActivityManager
import com.oplus.wrapper.os.ServiceManager
import com.oplus.wrapper.os.SystemProperties
import com.oplus.wrapper.os.UserHandle
import com.oplus.wrapper.provider.Settings as WSettings
import app.debuglog.DebugLog
import app.settingsearch.SettingSearchUtils
import talvadex.settings.ExtraSettings
import talvadex.settings.SecureSettings
import talvadex.settings.SystemSettings
import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

object TalvaDexUtil {

    /**
     * Log tag used by every DebugLog call in this object.
     */
    val TAG: String = "ProtectEyesUtil"
    /**
     * Memo for isTalvaDexSinglePulseSupported. It is null until the first call, then holds the
     * result of that single query; a failed query leaves it false for good.
     */
    private var singlePulseCache: Boolean? = null
    /**
     * Memo for the reflective query in isUpgradeUiDevicesSupported; null means not yet asked. Only
     * a true value is reused, because a cached false is cleared and asked again.
     */
    private var upgradeUiCache: Boolean? = null
    /**
     * Elapsed-realtime millis of the previous isDoubleClick call, 0 before the first call. Every
     * caller in the process shares it.
     */
    private var lastClickTime: Long = 0

    /**
     * Every feature check below goes through this. The config manager is asked on each call and
     * nothing is cached here, so a result always reflects the manager's current answer.
     */
    fun isFeatureSupported(featureName: String): Boolean =
        OplusFeatureConfigManager.getInstance().hasFeature(featureName)

    /**
     * The DC and strobe checks below each test one declared feature and are evaluated again on
     * every call.
     */
    @JvmStatic
    fun supportsFullBrightnessDc(): Boolean =
        isFeatureSupported("oplus.hardware.display.full_brightness_DC")

    @JvmStatic
    fun supportsDcMin2nit(): Boolean =
        isFeatureSupported("oplus.hardware.display.dc_min_2nit")

    @JvmStatic
    fun supportsNoBrightEyesLowFreqStrobe(): Boolean =
        isFeatureSupported("oplus.hardware.display.no_bright_eyes_low_freq_strobe")

    @JvmStatic
    fun supportsNoClassicLowFreqStrobe(): Boolean =
        isFeatureSupported("oplus.hardware.display.no_classic_low_freq_strobe")

    /**
     * True only when the always-on hardware feature is declared and the auto-none-screen-off
     * disable feature is not.
     */
    @JvmStatic
    val isAonEnabled: Boolean
        get() {
            val supported = isFeatureSupported("oplus.hardware.aon_enable")
            val disabled = isFeatureSupported("oplus.software.aon_auto_none_screen_off_disable")
            return supported && !disabled
        }

    /**
     * Reads the property on each access. Only the value 1 counts; a missing property (-1) or any
     * throw from the wrapper gives false.
     */
    @JvmStatic
    val isSmartEyeCareV5: Boolean
        get() {
            return try {
                SystemProperties.getInt("ro.oplus.display.smarteyecare.v5", -1) == 1
            } catch (e: Throwable) {
                false
            }
        }

    /**
     * An unset property reads as false, and any throw from the property wrapper is treated as
     * unsupported.
     */
    @JvmStatic
    val supportsDcFps: Boolean
        get() {
            return try {
                SystemProperties.getBoolean("sys.oplus.display.dc.fps.support", false)
            } catch (e: Throwable) {
                false
            }
        }

    /**
     * Any set value other than -1 counts as having the module, so 0 counts too. If reading the
     * property throws, the module is assumed present.
     */
    @JvmStatic
    fun hasLcdTalvaDexModule(): Boolean {
            return try {
                SystemProperties.getInt("ro.oplus.display.lcd_talvadex_module", -1) != -1
            } catch (e: Throwable) {
                true
            }
    }

    /**
     * Evaluated on every access. getProgressFromLevel and getLevelFromProgress pass it to
     * cctToLevel to find the level that sits at slider progress 50.
     */
    @JvmStatic
    val defaultCct: Int
        get() {
            // This is stricter than hasLcdTalvaDexModule: the property must equal 1, not merely
            // be set. The getter returns 6000 when this or the change-default-CCT feature holds,
            // and 5000 otherwise.
            val supportsRhythmCct = try {
                SystemProperties.getInt("ro.oplus.display.lcd_talvadex_module", -1) == 1
            } catch (e: Throwable) {
                false
            }
            val isRhythmEnable = supportsRhythmCct || supportsChangeDefaultColorTemperature()
            return if (isRhythmEnable) 6000 else 5000
        }

    /**
     * Unconditionally true; no property or feature is consulted.
     */
    @JvmStatic
    fun isTalvaDexSupported(): Boolean = true

    /**
     * Reads a float from ExtraSettings and uses the literal fallback when the key is absent. The
     * focal length and blink scale getters below follow the same pattern with their own fallbacks.
     */
    @JvmStatic
    fun getAonBias(resolver: ContentResolver): Float =
        ExtraSettings.getFloat(resolver, "com.aiunit.aon.bias", 2.5f)

    @JvmStatic
    fun getAonFocalLength(resolver: ContentResolver): Float =
        ExtraSettings.getFloat(resolver, "com.aiunit.aon.focal_length", 208.0f)

    @JvmStatic
    fun getAonBlinkScale(resolver: ContentResolver): Float =
        ExtraSettings.getFloat(resolver, "com.aiunit.aon.blink_scale", 0.9f)

    /**
     * Returns the provider's success flag. getDisplayLevel reads the same key and falls back to
     * 0.17.
     */
    fun setDisplayLevel(resolver: ContentResolver, level: Float): Boolean =
        Settings.System.putFloat(resolver, "oplus_customize_display_level", level)

    fun getDisplayLevel(context: Context): Float =
        Settings.System.getFloat(context.contentResolver, "oplus_customize_display_level", 0.17f)

    /**
     * Only the stored value 1 counts as enabled; a missing key reads as 0.
     */
    fun isTalvaDexEnabled(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "oplus_customize_eye_protect_enable", 0) == 1

    /**
     * The order matters. Regulation is switched off first, but only when turning protection on,
     * regulation is already on, and the device has the upgraded UI or customizable rhythm. The
     * custom flag is then mirrored on LCD-module devices, and only then is the main flag written
     * and the search entry updated. Turning protection off leaves regulation untouched.
     */
    fun setTalvaDexEnabled(resolver: ContentResolver, enable: Boolean) {
        if (enable && isColorTemperatureRegulationEnabled(resolver)) {
            if (isUpgradeUiDevicesSupported() || supportsCustomizeComfortableRhythm()) {
                setColorTemperatureRegulation(resolver, false)
            }
        }
        if (hasLcdTalvaDexModule()) {
            setCustomTalvaDexEnabled(resolver, enable)
        }
        SystemSettings.writeInt(resolver, "oplus_customize_eye_protect_enable", if (enable) 1 else 0)
        SettingSearchUtils.updateProtectEyesOpenSearch(resolver, enable)
    }

    /**
     * Same key and same test as isNormalModeOn, so the two give identical answers.
     */
    @JvmStatic
    fun isNormalOn(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "normal_on", 0) == 1

    fun isNormalModeOn(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "normal_on", 0) == 1

    /**
     * Stores 1 or 0, which isNormalOn and isNormalModeOn read back.
     */
    fun setNormalOn(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "normal_on", if (enable) 1 else 0)
    }

    @JvmStatic
    fun isRhythmHealthEnabled(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "oplus_customize_rhythm_health_enable", 0) == 1

    @JvmStatic
    fun setRhythmHealthEnabled(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "oplus_customize_rhythm_health_enable", if (enable) 1 else 0)
    }

    fun isGrayScaleOn(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "gray_scale_on", 0) == 1

    fun setGrayScaleOn(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "gray_scale_on", if (enable) 1 else 0)
    }

    /**
     * Stores the caller's millis value as a long. getEnableTime returns 0 when the key was never
     * written.
     */
    fun setEnableTime(resolver: ContentResolver, timeMs: Long) {
        Settings.System.putLong(resolver, "talvadex_enable_time", timeMs)
    }

    fun getEnableTime(resolver: ContentResolver): Long =
        Settings.System.getLong(resolver, "talvadex_enable_time", 0L)

    /**
     * isFixTimeChange and getFixTimeChange read this key. The first folds a missing key into
     * false; the second returns -1, so callers can tell unset from 0.
     */
    fun setFixTimeChange(resolver: ContentResolver, fixed: Boolean): Boolean =
        Settings.System.putInt(resolver, "talvadex_fix_time_change", if (fixed) 1 else 0)

    fun isFixTimeChange(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "talvadex_fix_time_change", 0) == 1

    fun getFixTimeChange(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, "talvadex_fix_time_change", -1)

    /**
     * When unset, the schedule reads as begin 22:00 and end 07:00, the same values
     * resetTalvaDexSettings writes back. Hours and minutes are stored without range checks, so the
     * caller must keep them valid.
     */
    fun setBeginTimeHour(resolver: ContentResolver, hour: Int): Boolean =
        Settings.System.putInt(resolver, "talvadex_begin_time_hour", hour)

    fun getBeginTimeHour(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, "talvadex_begin_time_hour", 22)

    fun setBeginTimeMin(resolver: ContentResolver, min: Int): Boolean =
        Settings.System.putInt(resolver, "talvadex_begin_time_min", min)

    fun getBeginTimeMin(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, "talvadex_begin_time_min", 0)

    fun setEndTimeHour(resolver: ContentResolver, hour: Int): Boolean =
        Settings.System.putInt(resolver, "talvadex_end_time_hour", hour)

    fun getEndTimeHour(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, "talvadex_end_time_hour", 7)

    fun setEndTimeMin(resolver: ContentResolver, min: Int): Boolean =
        Settings.System.putInt(resolver, "talvadex_end_time_min", min)

    fun getEndTimeMin(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, "talvadex_end_time_min", 0)

    /**
     * Besides the flag, the schedule search entry is updated with the same state.
     */
    fun setFixTimeState(resolver: ContentResolver, state: Boolean) {
        Settings.System.putInt(resolver, "fix_time_state", if (state) 1 else 0)
        SettingSearchUtils.updateProtectEyeTimeSearch(resolver, state)
    }

    fun isFixTimeStateOn(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "fix_time_state", 0) == 1

    /**
     * Returns -1 for a missing key, whereas isFixTimeStateOn folds a missing key into false.
     */
    fun getFixTimeState(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, "fix_time_state", -1)

    fun setDisplayModeChanged(resolver: ContentResolver, state: Boolean) {
        Settings.System.putInt(resolver, "display_mode_change", if (state) 1 else 0)
    }

    fun isDisplayModeChanged(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "display_mode_change", 0) == 1

    /**
     * The caller supplies the fallback; cctToLevel passes a brand-dependent integer resource.
     */
    fun getTalvaDexDefaultCct(resolver: ContentResolver, defaultCct: Int): Int =
        Settings.System.getInt(resolver, "talvadex_default_cct", defaultCct)

    fun setStartLevel(resolver: ContentResolver, startLevel: Float) {
        Settings.System.putFloat(resolver, "oplus_customize_talvadex_start_level", startLevel)
    }

    /**
     * Falls back to ProtectConfig.scale. This value is the bottom of the slider range in
     * levelToProgress, progressToLevel, getProgressFromLevel and getLevelFromProgress, so changing
     * it shifts every progress derived from a level.
     */
    fun getStartLevel(resolver: ContentResolver): Float =
        Settings.System.getFloat(resolver, "oplus_customize_talvadex_start_level", ProtectConfig.scale)

    fun setChangingLevel(resolver: ContentResolver, changingLevel: Float) {
        SystemSettings.writeFloat(resolver, "oplus_customize_eye_protect_changing_level", changingLevel)
    }

    /**
     * Reads a float and widens it to Double; the caller supplies the fallback scale.
     */
    fun getChangingLevel(resolver: ContentResolver, defaultScale: Float): Double =
        Settings.System.getFloat(resolver, "oplus_customize_eye_protect_changing_level", defaultScale).toDouble()

    fun setStopChangeLevel(resolver: ContentResolver, stopChangeLevel: Float): Boolean =
        Settings.System.putFloat(resolver, "oplus_customize_eye_protect_stop_change_level", stopChangeLevel)

    fun setSavedLevel(resolver: ContentResolver, level: Float) {
        Settings.System.putFloat(resolver, "oplus_customize_talvadex_saved_level", level)
    }

    /**
     * The default argument lets Kotlin callers leave out the fallback; resetTalvaDexSettings reads
     * the level this way right after writing it.
     */
    fun getSavedLevel(resolver: ContentResolver, defaultScale: Float = ProtectConfig.scale): Float =
        Settings.System.getFloat(resolver, "oplus_customize_talvadex_saved_level", defaultScale)

    fun setSavedDefault(resolver: ContentResolver, savedDefault: Int) {
        Settings.System.putInt(resolver, "talvadex_saved_default", savedDefault)
    }

    /**
     * Maps a level to a colour temperature in two linear pieces that meet at about 0.17. The lower
     * piece is 9500 + (defaultCct-9500)*level/0.17, and the upper piece is
     * ((2700-defaultCct)*level + defaultCct-459)/0.83. With defaultCct 6000, level 0 gives 9500,
     * level 0.17 gives 6000, and level 1 gives (2700-6000+6000-459)/0.83 = 2700. The result is
     * truncated to Int.
     */
    @JvmStatic
    fun levelToCct(level: Double, defaultCct: Int): Int {
        val levelToCCT = if (level <= 0.17000000178813934) {
            ((defaultCct - 9500) * level * 1.0 / 0.17f).toFloat() + 9500
        } else {
            (((2700 - defaultCct) * level + (defaultCct - 459.0f)) * 1.0 / 0.83f).toFloat()
        }
        DebugLog.debug(TAG, "levelToCCT: $levelToCCT  level is: $level defaultCCT: $defaultCct")
        return levelToCCT.toInt()
    }

    /**
     * Solves the upper piece of levelToCct for its default: it returns the defaultCct for which
     * levelToCct(level, result) equals the given value. Example: level 0.5 and value 4000 give
     * (3320+459-1350)/0.5 = 4858, and levelToCct(0.5, 4858) gives 4000. The result is truncated to
     * Int.
     */
    @JvmStatic
    fun cctFromLevel(level: Float, defaultCct: Int): Int {
        val f = (0.83f * defaultCct) + 459.0f
        val i = 2700.0f * level
        return (((f - i) / (1.0f - level))).toInt()
    }

    /**
     * Inverse of levelToCct. The default is the stored talvadex_default_cct, or else a
     * brand-chosen integer resource. With default 6000, a value at or above the default uses the
     * lower piece, so 9500 gives 0 and 6000 gives 0.17. A lower value uses the upper piece, so
     * 2700 gives 1.0. A null or negative value yields the level of a fixed temperature,
     * (3569-6000+459)/(2700-6000) = 0.598 here.
     */
    @JvmStatic
    fun cctToLevel(value: Int?, context: Context): Double {
        DebugLog.debug(TAG, "current cct is : $value")
        val defaultCCT: Int = getTalvaDexDefaultCct(
            context.contentResolver,
            context.resources.getInteger(
                if (BrandUtils.isRealme()) {
                    R.integer.default_cct_when_setting_is_null_realme
                } else {
                    R.integer.default_cct_when_setting_is_null
                }
            )
        )
        // This is negative whenever the default is above 2700. Both dividing branches rely on that
        // sign, since their numerators are negative too, to produce positive levels.
        val cctMax = 2700 - defaultCCT
        return (if (value == null || value < 0) {
            (3569.0f - defaultCCT + 459.0f) * 1.0f / cctMax
        } else if (value >= defaultCCT) {
            ((value - 9500) * 0.17f) / (defaultCCT - 9500)
        } else {
            (0.83f * value.toFloat() - defaultCCT + 459.0f) / cctMax
        }).toDouble()
    }

    /**
     * Maps a level to 0..100 relative to the stored start level and rounds half up through +0.5.
     * Example: start 0.2 and level 0.6 give 0.4*100/0.8 + 0.5 = 50.5, so 50. Levels below the
     * start are not clamped.
     */
    fun levelToProgress(resolver: ContentResolver, level: Float): Int {
        return (((level - getStartLevel(resolver)) * 100) / (1.0f - getStartLevel(resolver)) + 0.5).toInt()
    }

    /**
     * Inverse of levelToProgress without the rounding. The level is capped at 1.0 but not floored,
     * so a negative progress yields a level below the start. Example: start 0.2 and progress 50
     * give 0.8*50/100 + 0.2 = 0.6.
     */
    fun progressToLevel(resolver: ContentResolver, progress: Int): Float {
        val level = (1.0f - getStartLevel(resolver)) * progress / 100 + getStartLevel(resolver)
        return if (level > 1.0f) 1.0f else level
    }

    /**
     * Two-segment mapping that pins the default level at progress 50: start..default spans 0..50
     * and default..1 spans 50..100, each truncated. If the start level cannot be read it is taken
     * as 0. If cctToLevel throws, the default is the midpoint of start and 1. Example: start 0,
     * default 0.5 and level 0.75 give 50 + 0.25*50/0.5 = 75.
     */
    @JvmStatic
    fun getProgressFromLevel(context: Context, level: Float): Int {
        val startLevel = try {
            getStartLevel(context.contentResolver)
        } catch (e: Throwable) {
            0.0f
        }
        val defaultLevel = try {
            cctToLevel(defaultCct, context).toFloat()
        } catch (e: Throwable) {
            (startLevel + 1.0f) / 2
        }
        // A level outside start..1 throws IllegalArgumentException rather than being clamped, so
        // callers must pass a level that is already in range.
        require(level in startLevel..1.0f) { "Level must be between $startLevel and 1.0" }
        val progress = if (level <= defaultLevel) {
            ((level - startLevel) * 50 / (defaultLevel - startLevel)).toInt()
        } else {
            (50f + (level - defaultLevel) * 50f / (1.0f - defaultLevel)).toInt()
        }
        // The default level comes from cctToLevel and is not checked against start..1, so the
        // segment arithmetic can leave 0..100; the clamp keeps the slider value in range.
        return progress.coerceIn(0, 100)
    }

    /**
     * Inverse of getProgressFromLevel with the same start and default fallbacks: progress 0..50
     * walks from the start to the default level, and 50..100 from the default to 1. Example: start
     * 0.1, default 0.6 and progress 25 give 0.1 + 0.5*25/50 = 0.35. Progress outside 0..100 throws
     * IllegalArgumentException, and the result is not clamped.
     */
    @JvmStatic
    fun getLevelFromProgress(context: Context, progress: Int): Float {
        if (progress < 0 || progress >= 101) {
            throw IllegalArgumentException("Progress must be between 0 and 100")
        }
        val startLevel = try {
            getStartLevel(context.contentResolver)
        } catch (e: Throwable) {
            0.0f
        }
        val defaultLevel = try {
            cctToLevel(defaultCct, context).toFloat()
        } catch (e: Throwable) {
            (startLevel + 1.0f) / 2
        }
        return if (progress <= 50) {
            startLevel + (defaultLevel - startLevel) * progress / 50
        } else {
            defaultLevel + (1.0f - defaultLevel) * (progress - 50) / 50
        }
    }

    /**
     * This dialog flag and the two below fall back to 1, so on a device where they were never
     * written the readers return true. Storing any value other than 1 makes them return false.
     */
    fun setShortcutsGuideDialog(resolver: ContentResolver, state: Int): Boolean {
        return Settings.System.putInt(resolver, "shortcuts_panel_show_guide_dialog", state)
    }

    fun isShortcutsGuideDialogShown(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "shortcuts_panel_show_guide_dialog", 1) == 1

    @JvmStatic
    fun setShowIntroduceDialog(resolver: ContentResolver, state: Int): Boolean {
        return Settings.System.putInt(resolver, "smart_show_introduce_dialog", state)
    }

    @JvmStatic
    fun isShowIntroduceDialog(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "smart_show_introduce_dialog", 1) == 1

    @JvmStatic
    fun setShowGuideUserDialog(resolver: ContentResolver, state: Int): Boolean {
        return Settings.System.putInt(resolver, "smart_show_guide_user_dialog", state)
    }

    @JvmStatic
    fun isShowGuideUserDialog(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "smart_show_guide_user_dialog", 1) == 1

    /**
     * Returns the raw int with fallback 0; callers compare the value themselves.
     */
    @JvmStatic
    fun getSeedlingCardTestMode(resolver: ContentResolver): Int =
        Settings.System.getInt(resolver, "smart_eye_protect_seedling_card_test", 0)

    /**
     * Derives the comfort colour temperature flag from other stored switches, and does nothing on
     * upgraded-UI devices. With regulation off, the flag is cleared. With regulation on and either
     * rhythm switch on, the flag follows the default-temperature flag while protection is on, and
     * follows daytime otherwise. With neither rhythm switch on, the flag is set only when
     * protection is on and the temperature is the default. Example: regulation on, rhythm on,
     * protection off at 10:00 gives true.
     */
    @JvmStatic
    fun updateComfortColorTemperatureMode(context: Context) {
        if (isUpgradeUiDevicesSupported()) {
            DebugLog.debug(TAG, "isShouldInComfortColorTemperatureMode but isUpgradeUIDevicesSupported")
            return
        }
        val resolver = context.contentResolver
        if (isColorTemperatureRegulationEnabled(resolver)) {
            // setProgressBarSavedValue maintains is_default_color_temperature on rhythm-capable
            // devices.
            val isDefaultCct = isDefaultColorTemperature(context.contentResolver)
            val isEyeProtected = isTalvaDexEnabled(context.contentResolver)
            val isRhythmEnabled = isRhythmHealthEnabled(context.contentResolver) ||
                    isComfortableRhythmEnabled(context.contentResolver)
            val isDay = isDaytime(context)
            DebugLog.debug(
                TAG,
                "isDayOrNight(): $isDay isDefaultColorTemperature $isDefaultCct isTalvaDexEnable $isEyeProtected isRhythmEnable $isRhythmEnabled"
            )
            if (isRhythmEnabled) {
                if (isEyeProtected) {
                    setComfortColorTemperatureEnabled(context.contentResolver, isDefaultCct)
                } else {
                    setComfortColorTemperatureEnabled(context.contentResolver, isDay)
                }
            } else {
                setComfortColorTemperatureEnabled(context.contentResolver, isDefaultCct && isEyeProtected)
            }
        } else {
            setComfortColorTemperatureEnabled(context.contentResolver, false)
        }
    }

    @JvmStatic
    fun isDaytime(context: Context): Boolean {
        val is24Hour = DateFormat.is24HourFormat(context)
        if (is24Hour) {
            val calendar = Calendar.getInstance()
            // Daytime here means 07:00 to 16:59.
            val hour = calendar[Calendar.HOUR_OF_DAY]
            if (hour in 7..16) {
                return true
            }
        } else {
            val calendar = Calendar.getInstance()
            // HOUR runs 0 to 11, with noon as 0. AM hours 7 to 11 plus PM hours 0 to 4 cover the
            // same 07:00 to 16:59 window as the 24-hour branch.
            val hour = calendar[Calendar.HOUR]
            val ampm = calendar[Calendar.AM_PM]
            if (ampm == Calendar.AM) {
                if (hour in 7..11) {
                    return true
                }
            } else if (hour < 5) {
                return true
            }
        }
        // Any hour outside the window, that is 17:00 through 06:59, falls through to false.
        return false
    }

    /**
     * The capsule and panel counters are plain ints with fallback 0. The show methods read and
     * then write them to increment them, so each increment is two separate provider calls.
     */
    @JvmStatic
    fun setSeedlingDistanceCapsuleCount(resolver: ContentResolver, count: Int): Boolean {
        return Settings.System.putInt(resolver, "seedling_distance_capsule_count", count)
    }

    @JvmStatic
    fun getSeedlingDistanceCapsuleCount(resolver: ContentResolver): Int {
        return Settings.System.getInt(resolver, "seedling_distance_capsule_count", 0)
    }

    @JvmStatic
    fun setWinkCapsuleCount(resolver: ContentResolver, count: Int): Boolean {
        return Settings.System.putInt(resolver, "seedling_wink_capsule_count", count)
    }

    @JvmStatic
    fun getWinkCapsuleCount(resolver: ContentResolver): Int {
        return Settings.System.getInt(resolver, "seedling_wink_capsule_count", 0)
    }

    @JvmStatic
    fun setWinkPanelCount(resolver: ContentResolver, count: Int): Boolean {
        return Settings.System.putInt(resolver, "seedling_wink_panel_count", count)
    }

    @JvmStatic
    fun getWinkPanelCount(resolver: ContentResolver): Int {
        return Settings.System.getInt(resolver, "seedling_wink_panel_count", 0)
    }

    /**
     * Stores the caller's int. isWinkFirstJob is true only for 1, while isDistanceFirstJobDisabled
     * is true for 0 or a missing key.
     */
    @JvmStatic
    fun setWinkFirstJob(resolver: ContentResolver, firstJob: Int): Boolean {
        return Settings.System.putInt(resolver, "smart_eye_protect_wink_first_job", firstJob)
    }

    @JvmStatic
    fun isWinkFirstJob(resolver: ContentResolver): Boolean {
        return Settings.System.getInt(resolver, "smart_eye_protect_wink_first_job", 0) == 1
    }

    @JvmStatic
    fun setDistanceFirstJob(resolver: ContentResolver, firstJob: Int): Boolean {
        return Settings.System.putInt(resolver, "smart_eye_protect_distance_first_job", firstJob)
    }

    /**
     * The sense is inverted compared with isWinkFirstJob: a missing key counts as disabled.
     * setSmartDistanceReminderEnabled uses this check to avoid rewriting a value that is already
     * zero.
     */
    @JvmStatic
    fun isDistanceFirstJobDisabled(resolver: ContentResolver): Boolean {
        return Settings.System.getInt(resolver, "smart_eye_protect_distance_first_job", 0) == 0
    }

    @JvmStatic
    fun setSmartWinkScreenTime(resolver: ContentResolver, screenTime: Long): Boolean {
        return Settings.System.putLong(resolver, "smart_wink_screen_time", screenTime)
    }

    /**
     * A missing key returns the current wall-clock time, so an unset value reads as the present
     * moment rather than 0.
     */
    @JvmStatic
    fun getSmartWinkScreenTime(resolver: ContentResolver): Long {
        return Settings.System.getLong(resolver, "smart_wink_screen_time", System.currentTimeMillis())
    }

    @JvmStatic
    fun setPaperTextureLevel(resolver: ContentResolver, paperTextureLevel: Int) {
        Settings.System.putInt(resolver, "oplus_customize_eye_protect_paper_texture_level", paperTextureLevel)
    }

    @JvmStatic
    fun getPaperTextureLevel(resolver: ContentResolver, defaultValue: Int): Int {
        return Settings.System.getInt(resolver, "oplus_customize_eye_protect_paper_texture_level", defaultValue)
    }

    /**
     * Always stores the progress. On rhythm-health devices it also sets
     * is_default_color_temperature to 1 when the progress equals the caller's default and to 0
     * otherwise; for example, progress 50 with default 50 sets the flag and 49 clears it. Other
     * devices leave that flag as it was.
     */
    @JvmStatic
    fun setProgressBarSavedValue(resolver: ContentResolver, progressValue: Int, defProgressValue: Int) {
        Settings.System.putInt(resolver, "talvadex_progress_value", progressValue)
        DebugLog.debug(
            TAG,
            "setProgressBarSavedValue: progressValue $progressValue defaultProgress $defProgressValue"
        )
        if (supportsRhythmHealth()) {
            if (defProgressValue == progressValue) {
                Settings.System.putInt(resolver, "is_default_color_temperature", 1)
            } else {
                Settings.System.putInt(resolver, "is_default_color_temperature", 0)
            }
        }
    }

    fun getProgressValue(resolver: ContentResolver, defProgressValue: Int): Int {
        return Settings.System.getInt(resolver, "talvadex_progress_value", defProgressValue)
    }

    /**
     * Packs five fields into one comma-separated string in the order cct, enabled, startValue,
     * endValue, flag, with booleans as 1 or 0. Example: 5000, true, 10, 90, false stores
     * "5000,1,10,90,0".
     */
    fun setTalvaDexCct(
        resolver: ContentResolver,
        cct: Int,
        enabled: Boolean,
        startValue: Int,
        endValue: Int,
        flag: Boolean
    ) {
        Settings.System.putString(
            resolver,
            "talvadex_cct",
            "$cct,${if (enabled) 1 else 0},$startValue,$endValue,${if (flag) 1 else 0}"
        )
    }

    /**
     * Also updates the custom-mode search entry. setTalvaDexEnabled calls this on LCD-module
     * devices so that both flags change together there.
     */
    @JvmStatic
    fun setCustomTalvaDexEnabled(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "oplus_customize_custom_eye_protect_enable", if (enable) 1 else 0)
        SettingSearchUtils.updateCheckStateForCustomSearch(resolver, enable)
    }

    @JvmStatic
    fun isCustomTalvaDexEnabled(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "oplus_customize_custom_eye_protect_enable", 0) == 1

    /**
     * The single-pulse switches go through SecureSettings, not Settings.System. Both raw getters
     * return -1 for a missing key, so callers can detect an unset value.
     */
    @JvmStatic
    fun setSinglePulseEyeProtectionSwitch(resolver: ContentResolver, state: Int) {
        SecureSettings.writeInt(resolver, "display_single_pulse_eyeprotection_switch", state)
    }

    @JvmStatic
    fun getSinglePulseEyeProtectionSwitch(resolver: ContentResolver): Int {
        return SecureSettings.readInt(resolver, "display_single_pulse_eyeprotection_switch", -1)
    }

    @JvmStatic
    fun setSinglePulseSettingsSwitch(resolver: ContentResolver, isOn: Boolean) {
        SecureSettings.writeInt(resolver, "display_single_pulse_settings_switch", if (isOn) 1 else 0)
    }

    /**
     * Only the stored value 1 is on; a missing key (-1) and 0 both read as off.
     */
    @JvmStatic
    fun isSinglePulseSettingsSwitchOn(resolver: ContentResolver): Boolean {
        return SecureSettings.readInt(resolver, "display_single_pulse_settings_switch", -1) == 1
    }

    @JvmStatic
    fun getSinglePulseSettingsSwitch(resolver: ContentResolver): Int {
        return SecureSettings.readInt(resolver, "display_single_pulse_settings_switch", -1)
    }

    @JvmStatic
    fun setCustomSmartTalvaDexEnabled(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "oplus_customize_smart_eye_protect_enable", if (enable) 1 else 0)
    }

    @JvmStatic
    fun isCustomSmartTalvaDexEnabled(resolver: ContentResolver): Boolean {
        return Settings.System.getInt(resolver, "oplus_customize_smart_eye_protect_enable", 0) == 1
    }

    /**
     * The comfortable rhythm and AI intelligent flags are written and read through SystemSettings
     * with an explicit fallback of 0.
     */
    @JvmStatic
    fun setComfortableRhythmEnabled(resolver: ContentResolver, enable: Boolean) {
        SystemSettings.writeInt(resolver, "oplus_customize_comfortable_rhythm_enable", if (enable) 1 else 0)
    }

    @JvmStatic
    fun isComfortableRhythmEnabled(resolver: ContentResolver): Boolean =
        SystemSettings.readInt(resolver, "oplus_customize_comfortable_rhythm_enable", 0) == 1

    @JvmStatic
    fun setAiIntelligentTalvaDexEnabled(resolver: ContentResolver, enable: Boolean) {
        SystemSettings.writeInt(resolver, "oplus_customize_ai_intelligent_eye_protect_enable", if (enable) 1 else 0)
    }

    @JvmStatic
    fun isAiIntelligentTalvaDexEnabled(resolver: ContentResolver): Boolean =
        SystemSettings.readInt(resolver, "oplus_customize_ai_intelligent_eye_protect_enable", 0) == 1

    /**
     * Uses SecureSettings with the same key name that the AI intelligent pair above writes through
     * SystemSettings. isAiTalvaDexEnabledSetting reads back through SecureSettings as well.
     */
    @JvmStatic
    fun resetAiTalvaDexEnabled(resolver: ContentResolver) {
        SecureSettings.writeInt(resolver, "oplus_customize_ai_intelligent_eye_protect_enable", 0)
    }

    @JvmStatic
    fun isAiTalvaDexEnabledSetting(resolver: ContentResolver): Boolean {
        return SecureSettings.readInt(resolver, "oplus_customize_ai_intelligent_eye_protect_enable", 0) == 1
    }

    @JvmStatic
    fun setRainBallSpecialDealEnabled(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "oplus_customize_custom_eye_protect_special_deal_with_rain_ball", if (enable) 1 else 0)
    }

    @JvmStatic
    fun isRainBallSpecialDealEnabled(resolver: ContentResolver): Boolean {
        return Settings.System.getInt(resolver, "oplus_customize_custom_eye_protect_special_deal_with_rain_ball", 0) == 1
    }

    /**
     * Also updates the smart-reminder search entry. resetTalvaDexSettings reads this flag before
     * clearing it, to decide whether to stop the AI service.
     */
    @JvmStatic
    fun setSmartTalvaDexEnabled(resolver: ContentResolver, state: Boolean) {
        Settings.System.putInt(resolver, "oplus_smart_eye_protect_enable", if (state) 1 else 0)
        SettingSearchUtils.updateSmartReminderOpenSearch(resolver, state)
    }

    @JvmStatic
    fun isSmartTalvaDexEnabled(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "oplus_smart_eye_protect_enable", 0) == 1

    /**
     * Turning the reminder off first zeroes the distance first-job flag when it is non-zero, then
     * writes the switch. Turning it on leaves the first-job flag alone.
     */
    @JvmStatic
    fun setSmartDistanceReminderEnabled(resolver: ContentResolver, enable: Boolean) {
        if (!enable) {
            if (!isDistanceFirstJobDisabled(resolver)) {
                setDistanceFirstJob(resolver, 0)
            }
        }
        Settings.System.putInt(resolver, "oplus_customize_smart_distance_reminder_enable", if (enable) 1 else 0)
    }

    @JvmStatic
    fun isSmartDistanceReminderEnabled(resolver: ContentResolver): Boolean {
        return Settings.System.getInt(resolver, "oplus_customize_smart_distance_reminder_enable", 0) == 1
    }

    @JvmStatic
    fun setSmartWinkReminderEnabled(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "oplus_customize_smart_wink_reminder_enable", if (enable) 1 else 0)
    }

    @JvmStatic
    fun isSmartWinkReminderEnabled(resolver: ContentResolver): Boolean {
        return Settings.System.getInt(resolver, "oplus_customize_smart_wink_reminder_enable", 0) == 1
    }

    @JvmStatic
    fun setComfortColorTemperatureEnabled(resolver: ContentResolver, enable: Boolean) {
        Settings.System.putInt(resolver, "oplus_customize_comfort_color_temperature_enable", if (enable) 1 else 0)
    }

    /**
     * Only 1 counts as on. setTalvaDexEnabled checks this before it may turn regulation off.
     */
    @JvmStatic
    fun isColorTemperatureRegulationEnabled(resolver: ContentResolver): Boolean {
        return Settings.System.getInt(resolver, "setting_enable_color_temperature_regulation", 0) == 1
    }

    fun setColorTemperatureRegulation(resolver: ContentResolver, enable: Boolean) {
        SystemSettings.writeInt(resolver, "setting_enable_color_temperature_regulation", if (enable) 1 else 0)
    }

    /**
     * Stores the string unchanged; getTimerActiveTime returns null when the key was never written.
     */
    fun setTimerActiveTime(resolver: ContentResolver, timeRange: String) {
        Settings.System.putString(resolver, "oplus_customize_eye_protect_timer_active_time", timeRange)
    }

    fun getTimerActiveTime(resolver: ContentResolver): String? {
        return Settings.System.getString(resolver, "oplus_customize_eye_protect_timer_active_time")
    }

    /**
     * Writes through the wrapper's per-user API with the calling process's user id;
     * setTimerEndTime does the same for the end time.
     */
    @JvmStatic
    fun setTimerBeginTime(resolver: ContentResolver, beginTime: String) {
        WSettings.System.putStringForUser(resolver, "oplus_customize_eye_protect_timer_begin_time", beginTime, UserHandle.myUserId())
    }

    @JvmStatic
    fun setTimerEndTime(resolver: ContentResolver, endTime: String) {
        WSettings.System.putStringForUser(resolver, "oplus_customize_eye_protect_timer_end_time", endTime, UserHandle.myUserId())
    }

    /**
     * Asks the display manager through reflection on every call. The answer is stored in
     * singlePulseDimmingCache only when the instance is found and the call succeeds; otherwise the
     * previously stored value is returned, which stays false until some query succeeds. A null or
     * non-Boolean result fails the cast inside the try and is logged.
     */
    @JvmStatic
    fun isSinglePulseDimmingSupported(): Boolean {
        var ret = false
        try {
            val instance = ReflectUtil.invokeStaticMethodSafely(
                "android.hardware.display.OplusDisplayManager",
                "getInstance",
                arrayOf<Class<*>?>(),
                arrayOf<Any?>()
            )
            if (instance != null) {
                ret = ReflectUtil.invokeMethodSafely(
                    instance,
                    "isSupportSinglePulseDimming",
                    null,
                    null
                ) as Boolean
                singlePulseDimmingCache = ret
                DebugLog.debug(TAG, "isSinglePulseEMSupported: $ret")
            }
        } catch (e: Exception) {
            DebugLog.error(TAG, "isSinglePulseEMSupported: e = " + e.message)
        }
        return singlePulseDimmingCache
    }

    /**
     * Last successful answer of isSinglePulseDimmingSupported; it starts as false.
     */
    private var singlePulseDimmingCache: Boolean = false

    /**
     * Queries once per process. The memo is set to false before the reflective call, so a failed
     * query is remembered as false and never tried again. Every later call returns the memo.
     */
    @JvmStatic
    fun isTalvaDexSinglePulseSupported(): Boolean {
        if (singlePulseCache == null) {
            var ret = false
            singlePulseCache = ret
            try {
                val instance = ReflectUtil.invokeStaticMethodSafely(
                    "android.hardware.display.OplusDisplayManager",
                    "getInstance",
                    arrayOf<Class<*>?>(),
                    arrayOf<Any?>()
                )
                ret = ReflectUtil.invokeMethodSafely(
                    instance,
                    "isSupportSinglePulseDimmingInTalvaDex",
                    null,
                    null
                ) as Boolean
                DebugLog.debug(TAG, "isTalvaDexSinglePulseSupported: $singlePulseCache")
            } catch (e: IllegalArgumentException) {
                DebugLog.error(TAG, "isTalvaDexSinglePulseSupported: e = " + e.message)
            } catch (e: Exception) {
                DebugLog.error(TAG, "isTalvaDexSinglePulseSupported: e = " + e.message)
            }
            singlePulseCache = ret
            return ret
        }
        singlePulseCache?.let {
            DebugLog.debug(TAG, "isTalvaDexSinglePulseSupported: $it")
            return it
        }
        return false
    }

    @JvmStatic
    fun supportsChangeDefaultColorTemperature(): Boolean =
        isFeatureSupported("oplus.software.display.change_default_color_temperature")

    @JvmStatic
    fun supportsCustomizeComfortableRhythm(): Boolean =
        isFeatureSupported("oplus.software.display.customize_comfortable_rhythm_support")

    /**
     * True when either the rhythm-health feature or the customizable-rhythm feature is declared,
     * so any device with customizable rhythm also reports rhythm health.
     */
    @JvmStatic
    fun supportsRhythmHealth(): Boolean =
        isFeatureSupported("oplus.software.display.smart_color_temperature_rhythm_health_support") ||
                supportsCustomizeComfortableRhythm()

    @JvmStatic
    fun supportsSinglePulseRemove(): Boolean =
        isFeatureSupported("oplus.software.display.talvadex_single_pulse_rm_support")

    @JvmStatic
    fun isRefreshRate144NotSupported(): Boolean =
        isFeatureSupported("oplus.software.display.single_pulse_refreshrate_144_not_support")

    /**
     * Needs both the refresh-rate-144 feature and a positive dimming query. Because &&
     * short-circuits, the reflective query runs only when the feature is declared.
     */
    @JvmStatic
    fun isSinglePulseRefreshRateSupported(): Boolean =
        isRefreshRate144NotSupported() && isSinglePulseDimmingSupported()

    /**
     * Reads the property without a try; only the value 1 means selected.
     */
    @JvmStatic
    fun isSinglePulseDefaultSelected(): Boolean {
        return SystemProperties.getInt("ro.oplus.display.talvadex_single_pulse_select_default", -1) == 1
    }

    fun supportsIntelligentColorTemperature(): Boolean =
        isFeatureSupported("oplus.software.display.intelligent_color_temperature_support")

    @JvmStatic
    fun supportsMotionSickness(): Boolean =
        isFeatureSupported("oplus.hardware.display.motion_sickness")

    /**
     * Inverted: the sensor is assumed present unless the disable feature is declared.
     */
    @JvmStatic
    fun hasColorTemperatureSensor(): Boolean =
        !isFeatureSupported("oplus.software.display.color_temperature_sensor_disable")

    @JvmStatic
    fun supportsPaperTexture(): Boolean =
        isFeatureSupported("oplus.software.display.talvadex_paper_texture_support")

    @JvmStatic
    fun supportsTrueColorTalvaDex(): Boolean {
        return isFeatureSupported("oplus.software.display.truecolor_eyes_protection_enable") ||
                isFeatureSupported("oplus.software.display.truecolor_eyes_protection_2.0_enable")
    }

    /**
     * Checks a PackageManager system feature instead of going through the config manager that the
     * other checks use.
     */
    @JvmStatic
    fun supportsWcg20(packageManager: PackageManager): Boolean =
        packageManager.hasSystemFeature("oplus.software.display.wcg_2.0_support")

    @JvmStatic
    fun supportsRgbBall(): Boolean =
        isFeatureSupported("oplus.software.display.rgb_ball_support")

    @JvmStatic
    fun supportsAiTalvaDexV1(): Boolean =
        isFeatureSupported("oplus.software.display.ai_talvadex_v1_support")

    /**
     * The capability comes from an ExtraSettings boolean, not from a declared feature.
     */
    @JvmStatic
    fun supportsAiIntelligentTalvaDex(resolver: ContentResolver): Boolean {
        return ExtraSettings.getBoolean(resolver, "com.oplus.talvadex.ai_intelligent_eye_protect_support")
    }

    @JvmStatic
    fun supportsProximitySensorForCct(): Boolean {
        return isFeatureSupported("oplus.software.display.proximity_sensor_support_for_intelligent_color_temperature")
    }

    @JvmStatic
    fun setMulticolorOn(resolver: ContentResolver, state: Boolean) {
        Settings.System.putInt(resolver, "multicolor_on", if (state) 1 else 0)
    }

    @JvmStatic
    fun isMulticolorOn(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "multicolor_on", 0) == 1

    /**
     * Maps a percent of 0..100 to an index of 0..35 with two slopes. For 0..15 it divides by 1.5,
     * so 15 gives 10. For 16..100 it computes (p-15)/3.4 + 10, so 16 gives 10 and 100 gives 35.
     * Values below 0 or above 100 return 0, and results are truncated.
     */
    @JvmStatic
    fun getIndexFromProgress(percent: Int): Int {
        return if (percent < 0 || percent >= 16) {
            if (16 <= percent && percent < 101) {
                ((percent - 15) / 3.4 + 10).toInt()
            } else {
                0
            }
        } else {
            (percent / 1.5).toInt()
        }
    }

    /**
     * Inverse of getIndexFromProgress. For 0..10 it multiplies by 1.5, so 10 gives 15. For 11..35
     * it computes (v-10)*3.4 + 15, so 11 gives 18 and 35 gives 100. Anything outside 0..35 returns
     * 0. Because of truncation a round trip can drift: percent 16 maps to index 10, which maps
     * back to 15.
     */
    @JvmStatic
    fun getProgressFromIndex(value: Int): Int {
        return if (value < 0 || value >= 11) {
            if (11 <= value && value < 36) {
                ((value - 10) * 3.4 + 15).toInt()
            } else {
                return 0
            }
        } else {
            (value * 1.5).toInt()
        }
    }

    /**
     * The context is not used; the answer depends only on the BrandUtils check.
     */
    @JvmStatic
    fun isLargeScreenDevice(context: Context): Boolean =
        BrandUtils.isOneplus()

    /**
     * The reflective answer is memoized in upgradeUiCache. The final result also needs a colour
     * temperature sensor and no customizable rhythm, and both of those are read fresh on each
     * call. Example: query true, sensor present and customizable rhythm declared give false.
     */
    @JvmStatic
    fun isUpgradeUiDevicesSupported(): Boolean {
        val cached = upgradeUiCache
        val supported: Boolean
        if (cached == null) {
            upgradeUiCache = false
            var ret = false
            try {
                val instance = ReflectUtil.invokeStaticMethodSafely(
                    "android.hardware.display.OplusDisplayManager",
                    "getInstance",
                    arrayOf<Class<*>?>(),
                    arrayOf<Any?>()
                )
                ret = ReflectUtil.invokeMethodSafely(instance, "isSupportUpgradeUIDevices", null, null) as Boolean
                DebugLog.debug(TAG, "isUpgradeUIDevicesSupported: $upgradeUiCache")
            } catch (e: IllegalArgumentException) {
                DebugLog.error(TAG, "isUpgradeUIDevicesSupported: e = " + e.message)
            } catch (e: Exception) {
                DebugLog.error(TAG, "isUpgradeUIDevicesSupported: e = " + e.message)
            }
            upgradeUiCache = ret
            supported = ret
        } else {
            if (cached) {
                DebugLog.debug(TAG, "isUpgradeUIDevicesSupported: $upgradeUiCache")
                return hasColorTemperatureSensor() && !supportsCustomizeComfortableRhythm()
            }
            // A cached false result is dropped and queried again; this call still reports false.
            upgradeUiCache = null
            isUpgradeUiDevicesSupported()
            supported = false
        }
        return supported && hasColorTemperatureSensor() && !supportsCustomizeComfortableRhythm()
    }

    /**
     * setProgressBarSavedValue maintains this flag; a missing key reads as false.
     */
    @JvmStatic
    fun isDefaultColorTemperature(resolver: ContentResolver): Boolean =
        Settings.System.getInt(resolver, "is_default_color_temperature", 0) == 1

    /**
     * Reads the Global namespace and returns the raw value with fallback 0.
     */
    @JvmStatic
    fun getChildrenModeOn(resolver: ContentResolver): Int =
        Settings.Global.getInt(resolver, "children_mode_on", 0)

    /**
     * Gates whether the Global children_mode_on value is honoured by the eye-protect timer.
     */
    @JvmStatic
    fun supportsChildrenMode(): Boolean =
        isFeatureSupported("oplus.software.display.children_mode_support")

    /**
     * Builds a time label by hand. In 24-hour mode it gives a two-digit hour, the separator and a
     * two-digit minute. In 12-hour mode it takes the AM/PM text from the resource array: a single
     * entry serves both halves, and an empty array or a null context falls back to
     * DateFormatSymbols. It then shows hours 13..23 as 1..11. Example: hour 0, minute 5, English
     * gives 12, separator, 05, a space, then the AM text.
     */
    @Suppress("SpellCheckingInspection")
    @JvmStatic
    fun formatTimeText(hour: Int, minute: Int, is24Hour: Boolean, context: Context?): String {
        val stringBuilder = StringBuilder()
        // Only the default locale's language code is checked, not the context's configuration. For
        // zh the AM/PM text goes before the time, and for other languages it goes after.
        val isChinese = "zh" == Locale.getDefault().language
        val amPmStr: String
        if (is24Hour) {
            stringBuilder.append(String.format(Locale.getDefault(), "%02d", hour))
            amPmStr = ""
        } else {
            amPmStr = if (context == null) {
                val format = DateFormatSymbols()
                val arrays = format.amPmStrings
                arrays[if (hour >= 12) Calendar.PM else Calendar.AM]
            } else {
                val index = if (hour >= 12) Calendar.PM else Calendar.AM
                val ampmStr = context.resources.getStringArray(R.array.coui_time_picker_ampm)
                if (ampmStr.isEmpty()) {
                    val format = DateFormatSymbols()
                    val arrays = format.amPmStrings
                    arrays[if (hour >= 12) Calendar.PM else Calendar.AM]
                } else if (ampmStr.size == 1) {
                    ampmStr[0]
                } else {
                    ampmStr[index]
                }
            }
            if (isChinese) {
                stringBuilder.append(amPmStr)
                stringBuilder.append(" ")
            }
            // Hour 12 stays 12 and pairs with the PM text; hour 0 becomes 12 and pairs with the AM
            // text.
            val displayHour = if (hour == 0) {
                12
            } else {
                hour
            }
            stringBuilder.append(
                String.format(
                    Locale.getDefault(),
                    "%d",
                    (if (displayHour > 12) displayHour - 12 else displayHour)
                )
            )
        }
        // The separator comes from the locale's pattern through timeSeparator.
        stringBuilder.append(timeSeparator)
        stringBuilder.append(String.format(Locale.getDefault(), "%02d", minute))
        if (!isChinese) {
            stringBuilder.append(" ")
            stringBuilder.append(amPmStr)
        }
        return stringBuilder.toString()
    }

    val timeSeparator: Char
        get() {
            val pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "Hm")
            // Takes the character right after the last 'H' of the locale's best "Hm" pattern. ':'
            // is used only when that 'H' is the last character. With no 'H', index 0 is read.
            val separatorIndex = pattern.lastIndexOf('H') + 1
            return if (separatorIndex < pattern.length) pattern[separatorIndex] else ':'
        }

    /**
     * Always sends the end intent first, then returns without posting anything in game-mode debug
     * or while the keyguard is locked, so an earlier card is ended even when no new one follows.
     * For "Distance", value 1 requests the panel. For any other name, value 3 requests the panel
     * and other values post only the capsule. Each path increments its counter before sending,
     * whatever the send outcome.
     */
    @JvmStatic
    fun showTalvaDexCapsule(context: Context, optionsName: String, optionsValue: Int) {
        hideTalvaDexCapsule(context)
        val resolver = context.contentResolver
        if (isGameModeDebugEnabled(resolver) || ScreenUtil.isKeyguardLocked(context)) {
            return
        }
        val options = SeedlingCardOptions()
        val json: JSONObject
        if ("Distance" == optionsName) {
            if (optionsValue == 1) {
                options.setRemindType(12)
                options.setRequestShowPanel(true)
            }
            val seedingTitle = context.getString(R.string.capsule_screen_distance_nearly)
            val seedlingSummary = context.getString(R.string.capsule_screen_distance_nearly_summary)
            val seedlingTopText = context.getString(R.string.capsule_screen_distance_nearly_title)
            json = JSONObject()
            json.put("SeedingTitle", seedingTitle)
            json.put("SeedlingSummary", seedlingSummary)
            json.put("SeedlingTopText", seedlingTopText)
            json.put("CapsuleLottie", "assets/raw/capsule_distance_nearly.json")
            json.put("PanelLottie", "assets/raw/panel_distance_nearly.json")
            setSeedlingDistanceCapsuleCount(context.contentResolver, getSeedlingDistanceCapsuleCount(context.contentResolver) + 1)
        } else {
            if (optionsValue == 3) {
                options.setRemindType(12)
                options.setRequestShowPanel(true)
                setWinkPanelCount(context.contentResolver, getWinkPanelCount(context.contentResolver) + 1)
            } else {
                options.setRemindType(0)
                setWinkCapsuleCount(context.contentResolver, getWinkCapsuleCount(context.contentResolver) + 1)
            }
            val seedingTitle = context.getString(R.string.capsule_screen_wink_eye_title)
            val seedlingSummary = context.getString(R.string.capsule_screen_wink_eye_summary)
            val seedlingTopText = context.getString(R.string.capsule_screen_wink_eye_title)
            json = JSONObject()
            json.put("SeedingTitle", seedingTitle)
            json.put("SeedlingSummary", seedlingSummary)
            json.put("SeedlingTopText", seedlingTopText)
            json.put("CapsuleLottie", "assets/raw/capsule_wink.json")
            json.put("PanelLottie", "assets/raw/panel_wink.json")
        }
        // Set on every path, after the branch-specific options.
        options.setMilestone(true)
        val initObject = JSONObject()
        // The payload nests the texts and animation paths under initData.
        initObject.put("initData", json)
        val intent = SeedlingIntent(
            0L,
            "pantanal.intent.business.app.system.TALVADEX",
            SeedlingIntentFlagEnum.START,
            null,
            initObject,
            options
        )
        // The callback only logs the outcome; a failure is neither retried nor reported to the
        // caller.
        SeedlingTool.sendSeedling(
            context,
            intent,
            object : IIntentResultCallBack {
                override fun onIntentResult(action: String, flags: Int, isSuccess: Boolean) {
                    DebugLog.debug(
                        TAG, "action=$action  flag=$flags  isSuccess=$isSuccess"
                    )
                }
            }
        )
    }

    /**
     * Same flow and payload as the Distance branch of showTalvaDexCapsule, but no remind type or
     * panel request is set, so the options keep their defaults. The counter is incremented before
     * sending.
     */
    @JvmStatic
    fun showDistanceCapsule(context: Context) {
        hideTalvaDexCapsule(context)
        val resolver = context.contentResolver
        if (isGameModeDebugEnabled(resolver) || ScreenUtil.isKeyguardLocked(context)) {
            return
        }
        val options = SeedlingCardOptions()
        options.setMilestone(true)
        val seedingTitle = context.getString(R.string.capsule_screen_distance_nearly)
        val seedlingSummary = context.getString(R.string.capsule_screen_distance_nearly_summary)
        val seedlingTopText = context.getString(R.string.capsule_screen_distance_nearly_title)
        val json = JSONObject()
        json.put("SeedingTitle", seedingTitle)
        json.put("SeedlingSummary", seedlingSummary)
        json.put("SeedlingTopText", seedlingTopText)
        json.put("CapsuleLottie", "assets/raw/capsule_distance_nearly.json")
        json.put("PanelLottie", "assets/raw/panel_distance_nearly.json")
        val initObject = JSONObject()
        initObject.put("initData", json)
        val intent = SeedlingIntent(
            0L,
            "pantanal.intent.business.app.system.TALVADEX",
            SeedlingIntentFlagEnum.START,
            null,
            initObject,
            options
        )
        setSeedlingDistanceCapsuleCount(context.contentResolver, getSeedlingDistanceCapsuleCount(context.contentResolver) + 1)
        SeedlingTool.sendSeedling(
            context,
            intent,
            object : IIntentResultCallBack {
                override fun onIntentResult(action: String, flags: Int, isSuccess: Boolean) {
                    DebugLog.debug(
                        TAG, "action=$action  flag=$flags  isSuccess=$isSuccess"
                    )
                }
            }
        )
    }

    /**
     * Title and top text share one string. Which counter grows depends on the current orientation,
     * so rotating the device changes which count is incremented.
     */
    @JvmStatic
    fun showWinkCapsule(context: Context) {
        hideTalvaDexCapsule(context)
        val resolver = context.contentResolver
        if (isGameModeDebugEnabled(resolver) || ScreenUtil.isKeyguardLocked(context)) {
            return
        }
        val options = SeedlingCardOptions()
        val orientation = context.resources.configuration.orientation
        DebugLog.debug(TAG, "WinkCard: orientation=$orientation")
        // Portrait shows the panel, and any other orientation shows only the capsule.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            options.setRemindType(12)
            options.setRequestShowPanel(true)
            setWinkPanelCount(context.contentResolver, getWinkPanelCount(context.contentResolver) + 1)
        } else {
            options.setRemindType(0)
            setWinkCapsuleCount(context.contentResolver, getWinkCapsuleCount(context.contentResolver) + 1)
        }
        options.setMilestone(true)
        val seedingTitle = context.getString(R.string.capsule_screen_wink_eye_title)
        val seedlingSummary = context.getString(R.string.capsule_screen_wink_eye_summary)
        val seedlingTopText = context.getString(R.string.capsule_screen_wink_eye_title)
        val json = JSONObject()
        json.put("SeedingTitle", seedingTitle)
        json.put("SeedlingSummary", seedlingSummary)
        json.put("SeedlingTopText", seedlingTopText)
        json.put("CapsuleLottie", "assets/raw/capsule_wink.json")
        json.put("PanelLottie", "assets/raw/panel_wink.json")
        val initObject = JSONObject()
        initObject.put("initData", json)
        val intent = SeedlingIntent(
            0L,
            "pantanal.intent.business.app.system.TALVADEX",
            SeedlingIntentFlagEnum.START,
            null,
            initObject,
            options
        )
        SeedlingTool.sendSeedling(
            context,
            intent,
            object : IIntentResultCallBack {
                override fun onIntentResult(action: String, flags: Int, isSuccess: Boolean) {
                    DebugLog.debug(
                        TAG, "action=$action  flag=$flags  isSuccess=$isSuccess"
                    )
                }
            }
        )
    }

    /**
     * Sends the END flag for the same business action with no payload or options. Every show
     * method calls it first, before its own early-return checks.
     */
    @JvmStatic
    fun hideTalvaDexCapsule(context: Context) {
        val intent = SeedlingIntent(
            0L,
            "pantanal.intent.business.app.system.TALVADEX",
            SeedlingIntentFlagEnum.END,
            null,
            null,
            null
        )
        SeedlingTool.sendSeedling(
            context,
            intent,
            object : IIntentResultCallBack {
                override fun onIntentResult(action: String, flags: Int, isSuccess: Boolean) {
                    DebugLog.debug(
                        TAG, "action=$action  flag=$flags  isSuccess=$isSuccess"
                    )
                }
            }
        )
    }

    /**
     * All three conditions must hold: the feature is declared, the Global switch is 1, and the
     * calling process runs as the system user. Any other user always gets false.
     */
    @JvmStatic
    fun isAppExtremeHighRefreshEnabled(resolver: ContentResolver): Boolean {
        val isHighRefreshSupported = isFeatureSupported("oplus.software.performance.app_extreme_high_refresh")
        val isSwitchOn = Settings.Global.getInt(resolver, "app_extreme_high_refresh_switch", 0) == 1
        val isMainUser = UserHandle.myUserId() == UserHandle.USER_SYSTEM
        return isHighRefreshSupported && isSwitchOn && isMainUser
    }

    /**
     * Every show method checks this and suppresses the card when the Global value is 1.
     */
    @JvmStatic
    fun isGameModeDebugEnabled(resolver: ContentResolver): Boolean =
        Settings.Global.getInt(resolver, "debug_gamemode_value", 0) == 1

    /**
     * True when less than 500 ms of elapsed realtime has passed since the previous call by any
     * caller. The timestamp is updated on every call, fast ones included, so a burst of taps keeps
     * reporting true. Example: calls at 1000, 1300 and 1900 ms give false, true, false.
     */
    @JvmStatic
    fun isDoubleClick(): Boolean {
        val currentClickTime = SystemClock.elapsedRealtime()
        val clickInterval = currentClickTime - lastClickTime
        val isFastClick = clickInterval < 500
        lastClickTime = currentClickTime
        return isFastClick
    }

    /**
     * Fetches the current configuration from the activity service binder. Any exception, including
     * a null result that fails the non-null assertion, yields a new empty Configuration instead.
     */
    @JvmStatic
    fun createDummyConfig(): Configuration {
        return try {
            IActivityManager.Stub.asInterface(ServiceManager.getService("activity")).configuration!!
        } catch (e: Exception) {
            DebugLog.error(TAG, "getConfiguration exception: " + e.message)
            Configuration()
        }
    }

    /**
     * The runtime type of defaultValue only chooses which getter to try; its value is ignored. The
     * Int and Float getters without a default throw SettingNotFoundException for a missing key or
     * one whose text is not a number, and both cases give false. Any other type, such as Long or
     * Boolean, returns false without a lookup. Example: isSettingExists(0, resolver, "normal_on")
     * is true once setNormalOn has run.
     */
    fun <T> isSettingExists(defaultValue: T, resolver: ContentResolver, settingKey: String): Boolean {
        return when (defaultValue) {
            is Int -> {
                try {
                    Settings.System.getInt(resolver, settingKey)
                    true
                } catch (e: Settings.SettingNotFoundException) {
                    false
                }
            }
            is Float -> {
                try {
                    Settings.System.getFloat(resolver, settingKey)
                    true
                } catch (e: Settings.SettingNotFoundException) {
                    false
                }
            }
            is String -> {
                try {
                    // The string getter returns null for a missing key instead of throwing.
                    Settings.System.getString(resolver, settingKey) != null
                } catch (e: Settings.SettingNotFoundException) {
                    false
                }
            }
            else -> false
        }
    }

    /**
     * Restores protection defaults in a set order. A null resolver makes this a no-op. A null
     * context skips the saved level, saved progress, comfort flag and service stop, but everything
     * else is still reset. The saved level must be written before the progress, because the
     * progress is computed from getSavedLevel.
     */
    fun resetTalvaDexSettings(context: Context?, resolver: ContentResolver?) {
        if (resolver != null) {
            if (supportsTrueColorTalvaDex()) {
                setNormalOn(resolver, false)
                setGrayScaleOn(resolver, false)
            } else {
                setGrayScaleOn(resolver, false)
            }
            setBeginTimeHour(resolver, 22)
            setBeginTimeMin(resolver, 0)
            setEndTimeHour(resolver, 7)
            setEndTimeMin(resolver, 0)
            setFixTimeState(resolver, false)
            // Runs the full setTalvaDexEnabled path, so on LCD-module devices the custom flag is
            // also cleared and the search entry updated.
            setTalvaDexEnabled(resolver, false)
            if (context != null) {
                if (hasLcdTalvaDexModule()) {
                    // LCD-module devices save the level that getLevelFromProgress gives for 50,
                    // the same midpoint getProgressFromLevel maps back to 50. 50 is also passed as
                    // the default below, so is_default_color_temperature can be set.
                    setSavedLevel(resolver, getLevelFromProgress(context, 50))
                } else if (supportsChangeDefaultColorTemperature()) {
                    // Other devices convert a default temperature resource to a level through
                    // cctToLevel. The rain-ball resource applies when the
                    // change-default-temperature feature is declared.
                    setSavedLevel(
                        resolver,
                        cctToLevel(context.resources.getInteger(R.integer.default_eye_comfort_cct_rain_ball), context).toFloat()
                    )
                } else {
                    setSavedLevel(
                        resolver,
                        cctToLevel(context.resources.getInteger(R.integer.default_eye_comfort_cct), context).toFloat()
                    )
                }
            }
            if (context != null) {
                if (hasLcdTalvaDexModule()) {
                    setProgressBarSavedValue(resolver, getProgressFromLevel(context, getSavedLevel(resolver)), 50)
                } else if (supportsChangeDefaultColorTemperature()) {
                    setProgressBarSavedValue(
                        resolver,
                        levelToProgress(resolver, getSavedLevel(resolver)),
                        context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value_rain_ball)
                    )
                } else {
                    setProgressBarSavedValue(
                        resolver,
                        levelToProgress(resolver, getSavedLevel(resolver)),
                        context.resources.getInteger(R.integer.default_eye_comfort_start_progress_value)
                    )
                }
                // Non-upgraded rhythm devices clear the comfort flag. Upgraded ones keep it, and
                // updateComfortColorTemperatureMode also returns early on those devices.
                if (supportsRhythmHealth() && !isUpgradeUiDevicesSupported()) {
                    setComfortColorTemperatureEnabled(resolver, false)
                }
            }
            if (supportsRhythmHealth()) {
                setRhythmHealthEnabled(resolver, false)
            }
            if (supportsCustomizeComfortableRhythm()) {
                setComfortableRhythmEnabled(resolver, false)
            }
            // Upgraded rhythm devices come back in smart mode: the smart custom flag is set and
            // the custom flag cleared, overriding any earlier write of the custom flag in this
            // method.
            if (isUpgradeUiDevicesSupported() && supportsRhythmHealth()) {
                setCustomSmartTalvaDexEnabled(resolver, true)
                setCustomTalvaDexEnabled(resolver, false)
            }
            // The default single-pulse switch is 0 when the no-bright-eyes strobe feature is
            // declared, and 1 otherwise.
            if (isTalvaDexSinglePulseSupported()) {
                if (supportsNoBrightEyesLowFreqStrobe()) {
                    setSinglePulseEyeProtectionSwitch(resolver, 0)
                } else {
                    setSinglePulseEyeProtectionSwitch(resolver, 1)
                }
            }
            if (isSinglePulseRefreshRateSupported()) {
                setSinglePulseSettingsSwitch(resolver, false)
            }
            // Runs after the refresh-rate step, so when both features hold this write wins: the
            // switch ends up on unless the property selects single pulse by default.
            if (supportsSinglePulseRemove()) {
                setSinglePulseSettingsSwitch(resolver, !isSinglePulseDefaultSelected())
            }
            if (supportsPaperTexture()) {
                setPaperTextureLevel(resolver, 0)
            }
            if (supportsAiIntelligentTalvaDex(resolver)) {
                setAiIntelligentTalvaDexEnabled(resolver, false)
            }
            // The service is stopped only when the smart flag was on. That check must come before
            // setSmartTalvaDexEnabled(false) below, or it would always see false.
            if (supportsAiTalvaDexV1()) {
                if (isSmartTalvaDexEnabled(resolver) && context != null) {
                    context.stopService(Intent(context, AiTalvaDexService::class.java))
                }
                setSmartTalvaDexEnabled(resolver, false)
                setSmartDistanceReminderEnabled(resolver, false)
                setSmartWinkReminderEnabled(resolver, false)
            }
        }
    }

    /**
     * True only when both the action and the package are non-empty and some activity matching the
     * intent belongs to exactly that package. The first match in that package returns true; a null
     * or empty query result returns false.
     */
    @JvmStatic
    fun canResolveIntentInPackage(context: Context, intent: Intent): Boolean {
        val packageManager: PackageManager = context.packageManager
        val action = intent.action
        val packageName = intent.`package`
        DebugLog.debug(TAG, "action=$action package=$packageName")
        if (TextUtils.isEmpty(action) || TextUtils.isEmpty(packageName)) {
            return false
        }
        val resolvedActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_ALL) ?: return false
        for (resolvedActivity in resolvedActivities) {
            val resolvedPackageName = resolvedActivity.activityInfo.packageName
            if (resolvedPackageName == packageName) {
                return true
            }
        }
        return false
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun getForegroundProcessName(context: Context): String {
        val actManager: ActivityManager = (context.getSystemService(Context.ACTIVITY_SERVICE)) as ActivityManager
        val pidInfo = actManager.runningAppProcesses
        if (pidInfo.isNullOrEmpty()) {
            return ""
        }
        // Returns the first foreground process. It returns "" when the list is null, empty or has
        // no such entry.
        return pidInfo.firstOrNull { it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }?.processName ?: ""
    }

}
