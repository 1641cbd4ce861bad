/*
 * Sends logcat messages at four levels only while the persist.sys.assert.panic system property
 * reads true. The flag is read once when the companion loads. The shared instance is registered as
 * an observer of the log_switch_type system setting, and it re-reads the flag on each change
 * notification.
 */
package app.debuglog

import android.database.ContentObserver
import android.net.Uri
import android.provider.Settings
import android.util.Log
import com.oplus.talvadex.OplusTalvaDexApp
import com.oplus.wrapper.os.SystemProperties

/**
 * [DebugLog] prints debug logs to help resolve any problem.
 *
 */
class DebugLog : ContentObserver(null) {

    // The log switch setting changed: re-read whether logging is enabled
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        panicEnabled = SystemProperties.getBoolean("persist.sys.assert.panic", false)
    }

    companion object {
        private val logSwitchUri = Settings.System.getUriFor("log_switch_type")

        private var panicEnabled =
            SystemProperties.getBoolean("persist.sys.assert.panic", false)

        @JvmField
        val instance = DebugLog()

        /**
         * Companion initializers run in textual order, so instance already exists here. If the app
         * context can't be obtained, no observer is registered and the flag keeps its load-time
         * value.
         */
        init {
            runCatching { OplusTalvaDexApp.getContext() }.getOrNull()?.contentResolver?.registerContentObserver(logSwitchUri, false, instance)
        }

        @JvmStatic
        fun warn(tag: String, content: String) {
            if (panicEnabled) {
                Log.w(tag, content)
            }
        }

        @JvmStatic
        fun error(tag: String, content: String) {
            if (panicEnabled) {
                Log.e(tag, content)
            }
        }

        @JvmStatic
        fun debug(tag: String, content: String) {
            if (panicEnabled) {
                Log.d(tag, content)
            }
        }

        @JvmStatic
        fun info(tag: String, content: String) {
            if (panicEnabled) {
                Log.i(tag, content)
            }
        }
    }
}
