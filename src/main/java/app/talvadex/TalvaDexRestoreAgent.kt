/*
 * Turns a restore payload into stored eye-protect settings. onRestoreTempData runs parse, which
 * splits the text into lines and hands each key/value pair to applyLine to fill one
 * TalvaDexRestoreData, and the filled object then goes to TalvaDexXmlComposer.restore. Each key
 * converts its value to a float, int, long, flag or raw string, and a value that fails to convert
 * is dropped rather than stored. Only PackageManager.NameNotFoundException from the restore is
 * caught and logged; any other exception reaches the caller.
 */
package app.talvadex

import android.content.Context
import android.content.pm.PackageManager
import app.debuglog.DebugLog
import com.oplus.common.recovery.ICommonRestoreInterface

/**
 * Restore side of TalvaDexBackupAgent. onRestoreTempData parses the "key:value" CRLF text that
 * TalvaDexXmlComposer.compose wrote into a TalvaDexRestoreData and applies it through
 * TalvaDexXmlComposer.restore. A missing, unknown or malformed line leaves that field's default.
 */
class TalvaDexRestoreAgent : ICommonRestoreInterface {

    /**
     * The path without a payload: there is no backup text to apply, so nothing is written.
     */
    override fun onRestore(context: Context) {
        DebugLog.debug(TAG, "onRestore: no backup data")
    }

    /**
     * Parsing never throws for malformed text; a NameNotFoundException raised while applying is
     * logged and not passed on.
     */
    override fun onRestoreTempData(context: Context, tempData: String) {
        try {
            TalvaDexXmlComposer.restore(context, parse(tempData))
        } catch (e: PackageManager.NameNotFoundException) {
            DebugLog.error(TAG, "onRestoreTempData: " + e.message)
        }
    }

    /**
     * text.lines() splits on CRLF, LF or CR, so the lines written by compose arrive without a
     * trailing carriage return. A key that appears twice ends with the last value that converted,
     * because each line sets the field again.
     */
    private fun parse(text: String): TalvaDexRestoreData {
        val data = TalvaDexRestoreData()
        for (line in text.lines()) {
            // Split at the first colon only: the active time value itself holds "HH:mm".
            val separator = line.indexOf(':')
            // Skips a line with no colon (index -1) or with an empty key (index 0), such as
            // "normal_on" alone or ":true".
            if (separator <= 0) {
                continue
            }
            // For "oplus_customize_eye_protect_timer_active_time:21:30", the key is the text
            // before the first colon and the value is "21:30". Spaces around either side are
            // trimmed, so "normal_on : 1" gives "normal_on" and "1".
            val key = line.substring(0, separator).trim()
            val value = line.substring(separator + 1).trim()
            applyLine(data, key, value)
        }
        DebugLog.debug(TAG, "parsed backup data: $data")
        return data
    }

    /**
     * Keys must match exactly, including case. Each branch sets its field only when the value
     * converts, so "normal_on:yes" leaves normalEnable at its default.
     */
    private fun applyLine(data: TalvaDexRestoreData, key: String, value: String) {
        when (key) {
            "oplus_customize_talvadex_saved_level" -> value.toFloatOrNull()?.let { data.talvaDexSaveLevel = it }
            "oplus_customize_display_level" -> value.toFloatOrNull()?.let { data.colorDisplayLevel = it }
            "oplus_customize_eye_protect_enable" -> value.toFlag()?.let { data.talvaDexEnable = it }
            "display_mode_change" -> value.toFlag()?.let { data.displayModeChange = it }
            "oplus_customize_talvadex_start_level" -> value.toFloatOrNull()?.let { data.startLevel = it }
            "normal_on" -> value.toFlag()?.let { data.normalEnable = it }
            "gray_scale_on" -> value.toFlag()?.let { data.grayEnable = it }
            "multicolor_on" -> value.toFlag()?.let { data.multicolorEnable = it }
            "fix_time_state" -> value.toFlag()?.let { data.fixTimeState = it }
            "talvadex_begin_time_hour" -> value.toIntOrNull()?.let { data.beginTimeHour = it }
            "talvadex_begin_time_min" -> value.toIntOrNull()?.let { data.beginTimeMin = it }
            "talvadex_end_time_hour" -> value.toIntOrNull()?.let { data.endTimeHour = it }
            "talvadex_end_time_min" -> value.toIntOrNull()?.let { data.endTimeMin = it }
            "talvadex_fix_time_change" -> value.toFlag()?.let { data.fixTimeChange = it }
            // compose writes "null" when no active time is stored.
            "oplus_customize_eye_protect_timer_active_time" -> if (value.isNotEmpty() && value != "null") {
                // The time is kept as the raw string, with no check of its format.
                data.activeTime = value
            }
            "shortcuts_panel_show_guide_dialog" -> value.toIntOrNull()?.let { data.showGuideDialog = it }
            "talvadex_enable_time" -> value.toLongOrNull()?.let { data.talvaDexEnableTime = it }
            "apk_version" -> value.toLongOrNull()?.let { data.apkVersion = it }
            "oplus_customize_rhythm_health_enable" -> value.toFlag()?.let { data.rhythmHealthEnable = it }
            "oplus_customize_smart_eye_protect_enable" -> value.toFlag()?.let { data.smartTalvaDexEnable = it }
            "oplus_customize_custom_eye_protect_enable" -> value.toFlag()?.let { data.customTalvaDexEnable = it }
            // -1 is the "never set" value of both pulse switches, so it restores nothing.
            "display_single_pulse_eyeprotection_switch" -> value.toIntOrNull()?.takeIf { it != -1 }?.let {
                // The int itself is kept, so any value other than -1 (0, 1, 2, ...) is stored as
                // it is.
                data.singlePulseEnable = it
            }
            "display_single_pulse_settings_switch" -> value.toIntOrNull()?.takeIf { it != -1 }?.let {
                // This switch becomes a Boolean: 1 gives true, and any other int except -1 (for
                // example 0 or 2) gives false.
                data.rmSinglePulseEnable = it == 1
            }
            "oplus_customize_eye_protect_paper_texture_level" -> value.toIntOrNull()?.let { data.paperTextureLevel = it }
            "oplus_smart_eye_protect_enable" -> value.toFlag()?.let { data.smartReminder = it }
            "oplus_customize_smart_distance_reminder_enable" -> value.toFlag()?.let { data.distanceReminder = it }
            "oplus_customize_smart_wink_reminder_enable" -> value.toFlag()?.let { data.winkReminder = it }
            "smart_show_guide_user_dialog" -> value.toIntOrNull()?.let { data.showUserDialog = it }
            "smart_show_introduce_dialog" -> value.toIntOrNull()?.let { data.showIntroduceDialog = it }
            "oplus_customize_comfortable_rhythm_enable" -> value.toFlag()?.let { data.comfortRhythmHealthBothEnable = it }
            else -> DebugLog.debug(TAG, "unknown backup key: $key")
        }
    }

    /**
     * compose writes flags as true/false; 1/0 is accepted too. Anything else is malformed.
     */
    private fun String.toFlag(): Boolean? = when {
        // equals ignores case, so "TRUE" and "True" count as true. The value has already been
        // trimmed in parse, so padded input such as " 1" also matches.
        equals("true", ignoreCase = true) || this == "1" -> true
        equals("false", ignoreCase = true) || this == "0" -> false
        else -> null
    }

    /**
     * Tag for every log line of this agent, including the unknown-key and parse results.
     */
    companion object {
        private const val TAG = "TalvaDexRestoreAgent"
    }
}
