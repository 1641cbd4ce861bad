/*
 * Wraps settings reads and writes for a stored activation time and the color-mode setting. The
 * constructor picks a ContentResolver, taking it from device-protected storage when the given
 * context already uses it, and checks color-mode support once. activeTime and saveActiveTime then
 * convert between a Calendar and the "yyyy-MM-dd HH:mm" text kept through TalvaDexUtil.
 */
package talvadex

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import app.debuglog.DebugLog
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class TalvaDexDateUtil(context: Context) {
    private val resolver: ContentResolver
    /**
     * Read once in init, so this instance never sees later changes to the feature flag.
     */
    private var colorModeSupported = false

    init {
        var ctx = context
        val isDeviceProtectedStorage = context.isDeviceProtectedStorage
        DebugLog.info(
            TAG,
            "TalvaDexDateUtil: isDeviceProtectedStorage $isDeviceProtectedStorage"
        )
        if(isDeviceProtectedStorage){
            ctx = context.createDeviceProtectedStorageContext()
        }
        resolver = ctx.contentResolver
        if (ctx.packageManager != null) {
            colorModeSupported =
                TalvaDexUtil.isFeatureSupported("oplus.software.display.colormode_support")
            DebugLog.debug(TAG, "color mode support?$colorModeSupported")
        }
    }

    val activeTime: Calendar
        get() {
            val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
            val instance = Calendar.getInstance()
            var timerActiveTime = TalvaDexUtil.getTimerActiveTime(resolver)
            if (timerActiveTime == null) {
                // With nothing stored, this string is parsed in the default time zone, so the
                // result is local midnight and not the UTC epoch.
                timerActiveTime = "1970-01-01 00:00"
            }
            var parse: Date? = null
            try {
                parse = format.parse(timerActiveTime)
            } catch (e: ParseException) {
                DebugLog.error(TAG, "getActiveTime ParseException error:" + e.message)
            }
            // If parsing failed, the Calendar keeps the current time from getInstance.
            if (parse != null) {
                instance.time = parse
            }
            return instance
        }

    val colorMode: Int
        get() = Settings.Secure.getInt(resolver, "oplus_customize_color_mode", 0)

    fun isColorModeSupported(): Boolean {
        return colorModeSupported
    }

    fun saveActiveTime(activeTime: Calendar) {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        // The pattern drops seconds and milliseconds, so 14:05:37 is stored and read back as
        // 14:05.
        TalvaDexUtil.setTimerActiveTime(resolver, format.format(activeTime.time))
    }

    companion object {
        private const val TAG = "TalvaDexDateUtil"
    }
}
