/*
 * Keeps a comma-separated non-index key list, stored as one Settings.System string, in step with
 * eye-protect switches. putNonIndexKeys overwrites the whole list. Each update method reads the
 * stored list, splits it into a set, then either removes its own fixed key group (isChecked true)
 * or adds it (isChecked false), and writes the result back. Each update method returns its group
 * after adding it, and an empty list after removing it or when the resolver is null. The update
 * methods share only the stored string, and each call changes only its own keys.
 */
package app.settingsearch

import android.content.ContentResolver
import android.content.Context
import android.provider.Settings
import app.debuglog.DebugLog
import talvadex.TalvaDexUtil

/**
 * Keeps the eye-protect entries of the settings search non-index key list in sync.
 */
object SettingSearchUtils {

    /**
     * Replaces the stored list with the given keys joined by commas, without reading the old
     * value. A null context only logs, and nothing is written.
     */
    @JvmStatic
    fun putNonIndexKeys(context: Context?, nonIndexKey: MutableList<String>) {
        if (context == null) {
            DebugLog.debug("DeliverSettingSearchUtils",
                "putNonIndexSearch context is null so return")
            return
        }
        Settings.System.putString(
            context.contentResolver, "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey",
            nonIndexKey.joinToString(",")
        )
    }

    /**
     * Edits the fixed-time and color-temperature keys as one group: isChecked true removes them
     * from the non-index list, and false adds them.
     */
    @JvmStatic
    fun updateCheckStateForCustomSearch(
        contentResolver: ContentResolver?,
        isChecked: Boolean
    ): List<String> {
        if (contentResolver == null) {
            DebugLog.debug(
                "DeliverSettingSearchUtils",
                "updateCheckStateForCustomSearch contentResolver is null so return"
            )
            return emptyList()
        }
        // The group is a set so that removeAll and addAll act on every key in it at once.
        val customSearchKeysList: MutableSet<String> =
            mutableSetOf("key_fixed_time_open", "color_temperature")

        // Without upgrade UI support, the fixed-time key is dropped from the group. It is then
        // neither added nor removed, and it keeps whatever state the stored value already had.
        if (!TalvaDexUtil.isUpgradeUiDevicesSupported()) {
            customSearchKeysList.remove("key_fixed_time_open")
        }

        // Turning the list into a set drops repeated keys and keeps first-seen order. If nothing
        // is stored, the set is null and both edits below are skipped.
        val nonIndexStringList = Settings.System.getString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey"
        )?.split(",")?.toMutableSet()

        if (isChecked){
            nonIndexStringList?.removeAll(customSearchKeysList)
        }else{
            nonIndexStringList?.addAll(customSearchKeysList)
        }

        // Writes back even when nothing changed. With a null set, null is passed as the value.
        Settings.System.putString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey",
            nonIndexStringList?.joinToString(",")
        )
        // Returns the whole group, not just the newly added keys. With stored
        // "a,color_temperature" and isChecked false on a supported device, the setting becomes
        // "a,color_temperature,key_fixed_time_open", and the return is [key_fixed_time_open,
        // color_temperature].
        return if(!isChecked) customSearchKeysList.toMutableList() else emptyList()
    }

    /**
     * Same read, edit and write steps as updateCheckStateForCustomSearch, applied to its two time
     * keys and with no device check.
     */
    @JvmStatic
    fun updateProtectEyeTimeSearch(
        contentResolver: ContentResolver?,
        isChecked: Boolean
    ): List<String> {
        if (contentResolver == null) {
            DebugLog.debug(
                "DeliverSettingSearchUtils",
                "updateProtectEyeTimeSearch contentResolver is null so return"
            )
            return emptyList()
        }
        val customSearchKeysList: MutableSet<String> =
            mutableSetOf("open_protect_eye_time_raw", "close_protect_eye_time_raw")

        val nonIndexStringList = Settings.System.getString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey"
        )?.split(",")?.toMutableSet()

        if (isChecked){
            nonIndexStringList?.removeAll(customSearchKeysList)
        }else{
            nonIndexStringList?.addAll(customSearchKeysList)
        }

        Settings.System.putString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey",
            nonIndexStringList?.joinToString(",")
        )

        return if(!isChecked) customSearchKeysList.toMutableList() else emptyList()
    }

    /**
     * Same steps for its three keys, which always form the whole group whatever the device.
     */
    @JvmStatic
    fun updateProtectEyesOpenSearch(
        contentResolver: ContentResolver?,
        isChecked: Boolean
    ): List<String> {
        if (contentResolver == null) {
            DebugLog.debug(
                "DeliverSettingSearchUtils",
                "updateProtectEyesOpenSearch contentResolver is null so return"
            )
            return emptyList()
        }
        val customSearchKeysList: MutableSet<String> =
            mutableSetOf("key_normal", "key_saturation", "key_group_saturation")

        val nonIndexStringList = Settings.System.getString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey"
        )?.split(",")?.toMutableSet()

        if (isChecked){
            nonIndexStringList?.removeAll(customSearchKeysList)
        }else{
            nonIndexStringList?.addAll(customSearchKeysList)
        }

        Settings.System.putString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey",
            nonIndexStringList?.joinToString(",")
        )

        return if(!isChecked) customSearchKeysList.toMutableList() else emptyList()
    }

    /**
     * Same steps for the two reminder keys. These overlap no other group, so a call leaves the
     * other groups' entries as stored.
     */
    @JvmStatic
    fun updateSmartReminderOpenSearch(
        contentResolver: ContentResolver?,
        isChecked: Boolean
    ): List<String> {
        if (contentResolver == null) {
            DebugLog.debug(
                "DeliverSettingSearchUtils",
                "updateSmartReminderOpenSearch contentResolver is null so return"
            )
            return emptyList()
        }
        val customSearchKeysList: MutableSet<String> =
            mutableSetOf("key_visual_distance_reminder", "key_wink_reminder")

        val nonIndexStringList = Settings.System.getString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey"
        )?.split(",")?.toMutableSet()

        if (isChecked){
            nonIndexStringList?.removeAll(customSearchKeysList)
        }else{
            nonIndexStringList?.addAll(customSearchKeysList)
        }

        Settings.System.putString(
            contentResolver,
            "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey",
            nonIndexStringList?.joinToString(",")
        )

        // An empty result comes both from a removal and from a null resolver, so callers cannot
        // tell the two apart from the result alone.
        return if(!isChecked) customSearchKeysList.toMutableList() else emptyList()
    }


}
