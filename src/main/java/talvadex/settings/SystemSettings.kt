/*
 * Gives access to the system namespace: every read and write goes through one CallSettingsStore
 * that issues ContentResolver.call with the system get and put method names.
 */
package talvadex.settings

import android.content.ContentResolver

object SystemSettings : SettingsAccessor() {
    private val STORE = CallSettingsStore("talvadex_PUT_system", "talvadex_GET_system")

    override fun readValue(contentResolver: ContentResolver, key: String, userId: Int): String? {
        return STORE.queryValue(contentResolver, key, userId)
    }

    override fun writeValue(contentResolver: ContentResolver, key: String, value: String?, userId: Int) {
        STORE.storeValue(contentResolver, key, value, userId)
    }
}
