/*
 * Gives access to the secure namespace: every read and write goes through one CallSettingsStore
 * that issues ContentResolver.call with the secure get and put method names.
 */
package talvadex.settings

import android.content.ContentResolver

object SecureSettings : SettingsAccessor() {
    private val STORE = CallSettingsStore("talvadex_PUT_secure", "talvadex_GET_secure")

    override fun readValue(contentResolver: ContentResolver, key: String, userId: Int): String? {
        return STORE.queryValue(contentResolver, key, userId)
    }

    override fun writeValue(contentResolver: ContentResolver, key: String, value: String?, userId: Int) {
        STORE.storeValue(contentResolver, key, value, userId)
    }
}
