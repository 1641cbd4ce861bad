package talvadex.settings

import android.content.ContentResolver
import android.os.Bundle

/**
 * Reads and writes through ContentResolver.call on the "com.oplus.talvadex" authority, using one
 * method name for set and one for get.
 */
class CallSettingsStore(private val mCallSetCommand: String, private val mCallGetCommand: String) {
    fun queryValue(contentResolver: ContentResolver, key: String, userId: Int): String? {
        val bundle = Bundle().apply {
            putInt("user_id", userId)
        }
        // The key is the call argument and the user id goes as "user_id"; a null reply or absent
        // "value" returns null.
        return contentResolver.call(
            "com.oplus.talvadex",
            mCallGetCommand,
            key,
            bundle
        )?.getString("value")
    }

    fun storeValue(contentResolver: ContentResolver, key: String, value: String?, userId: Int) {
        val bundle = Bundle().apply {
            // A null value is still sent under the "value" key.
            putString("value", value)
            putInt("user_id", userId)
        }
        contentResolver.call("com.oplus.talvadex", mCallSetCommand, key, bundle)
    }
}
