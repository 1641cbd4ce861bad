package talvadex.settings

import android.content.ContentResolver
import android.provider.Settings

/**
 * Per-device configuration values (camera calibration, feature switches) kept in Settings.Global
 * under "<package>.<name>" keys. A missing or unreadable value gives the caller's default.
 */
object ExtraSettings {

    fun getFloat(resolver: ContentResolver, key: String, default: Float): Float =
        Settings.Global.getFloat(resolver, key, default)

    /**
     * Only the stored value 1 counts as true; a missing key is false.
     */
    fun getBoolean(resolver: ContentResolver, key: String): Boolean =
        Settings.Global.getInt(resolver, key, 0) == 1
}
