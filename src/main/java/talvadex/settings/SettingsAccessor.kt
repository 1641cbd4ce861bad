/*
 * Typed front end over a string-valued key store. Subclasses supply readValue and writeValue, and
 * the helpers here turn ints and floats into strings and parse ints back. The variants without a
 * user id pass UserHandle.myUserId(), the calling process's user, to the matching ForUser variant.
 */
package talvadex.settings

import android.content.ContentResolver
import com.oplus.wrapper.os.UserHandle

abstract class SettingsAccessor {
    fun readInt(contentResolver: ContentResolver, key: String, defaultValue: Int): Int {
        return readIntForUser(contentResolver, key, defaultValue, UserHandle.myUserId())
    }

    fun readIntForUser(contentResolver: ContentResolver, key: String, defaultValue: Int, userId: Int): Int {
        val value = readValue(contentResolver, key, userId)
        // A missing value yields defaultValue. A stored string that is not a decimal int makes
        // toInt throw NumberFormatException instead of falling back.
        return if (value != null)
            value.toInt()
        else {
            defaultValue
        }
    }

    abstract fun readValue(contentResolver: ContentResolver, key: String, userId: Int): String?

    fun writeFloat(contentResolver: ContentResolver, key: String, float: Float) {
        writeFloatForUser(contentResolver, key, float, UserHandle.myUserId())
    }

    fun writeFloatForUser(contentResolver: ContentResolver, key: String, float: Float, userId: Int) {
        writeValue(contentResolver, key, float.toString(), userId)
    }

    fun writeInt(contentResolver: ContentResolver, key: String, value: Int) {
        writeIntForUser(contentResolver, key, value, UserHandle.myUserId())
    }

    fun writeIntForUser(contentResolver: ContentResolver, key: String, value: Int, userId: Int) {
        writeValue(contentResolver, key, value.toString(), userId)
    }

    abstract fun writeValue(contentResolver: ContentResolver, key: String, value: String?, userId: Int)
}
