/*
 * Reads and writes system and secure settings through ContentProvider.call, while query, insert,
 * update, delete and getType return null or 0. The method string picks the table and the
 * direction; name is the setting key, and extras carry VALUE plus an optional USER_ID that routes
 * the call to the per-user wrapper API. GET methods return a Bundle holding VALUE at once. PUT and
 * unknown methods fall through to a check that starts or stops the distance and wink reminders
 * when name is smart_talvadex_screen_off and the smart feature is supported and enabled.
 */
package com.oplus.talvadex.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.Settings as SystemSettings
import app.debuglog.DebugLog
import com.oplus.wrapper.provider.Settings
import talvadex.TalvaDexUtil
import talvadex.JobSchedulerHelper
import calnono.TalvaDexManager

/**
 * Reads and writes system / secure settings for eye protection through call().
 *
 */
class TalvadexProvider : ContentProvider() {
    companion object {
        private const val TAG = "TalvaDexProvider"

        private const val METHOD_PUT_SYSTEM = "talvadex_PUT_system"
        private const val METHOD_GET_SYSTEM = "talvadex_GET_system"
        private const val METHOD_PUT_SECURE = "talvadex_PUT_secure"
        private const val METHOD_GET_SECURE = "talvadex_GET_secure"
        /**
         * Extras keys: the presence of USER_ID, not its value, selects the ForUser variant.
         */
        private const val USER_ID = "user_id"
        private const val VALUE = "value"
    }

    override fun onCreate(): Boolean {
        return true
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    /**
     * Returns a Bundle only for the two GET methods and null otherwise; with null extras, a PUT
     * writes a null value and a GET reads without a user id.
     */
    override fun call(method: String, name: String?, extras: Bundle?): Bundle? {
        var value: String?
        DebugLog.debug(
            TAG,
            "call:" + method + "  " + name + ":" + extras?.getString(VALUE) + "  callingFrom + " + callingPackage
        )

        when (method) {
            METHOD_PUT_SYSTEM -> {
                // containsKey == true also proves extras is non-null, so this branch can call
                // getString and getInt on it without a safe call.
                if (extras?.containsKey(USER_ID) == true) {
                    Settings.System.putStringForUser(
                        context?.contentResolver,
                        name,
                        extras.getString(VALUE),
                        extras.getInt(USER_ID)
                    )
                } else {
                    SystemSettings.System.putString(
                        context?.contentResolver,
                        name,
                        extras?.getString(VALUE)
                    )
                }
            }

            METHOD_PUT_SECURE -> {
                if (extras?.containsKey(USER_ID) == true) {
                    Settings.Secure.putStringForUser(
                        context?.contentResolver,
                        name,
                        extras.getString(VALUE),
                        extras.getInt(USER_ID)
                    )
                } else {
                    SystemSettings.Secure.putString(
                        context?.contentResolver,
                        name,
                        extras?.getString(VALUE)
                    )
                }
            }

            METHOD_GET_SYSTEM -> {
                if (extras?.containsKey(USER_ID) == true) {
                    value = Settings.System.getStringForUser(
                        context?.contentResolver,
                        name,
                        extras.getInt(USER_ID)
                    )
                } else {
                    value = SystemSettings.System.getString(
                        context?.contentResolver,
                        name
                    )
                }
                DebugLog.debug(TAG, "system_get:$value")
                val bundle = Bundle()
                // value is null when the setting is absent, and the Bundle then carries a null
                // VALUE.
                bundle.putString(VALUE, value)
                return bundle
            }


            METHOD_GET_SECURE -> {
                if (extras?.containsKey(USER_ID) == true) {
                    value = Settings.Secure.getStringForUser(
                        context?.contentResolver, name,
                        extras.getInt(USER_ID)
                    )
                } else {
                    value = SystemSettings.Secure.getString(
                        context?.contentResolver,
                        name
                    )
                }
                DebugLog.debug(TAG, "secure_get:$value")
                val bundle = Bundle()
                bundle.putString(VALUE, value)
                return bundle
            }

            else -> {
                // There is no return here, so an unknown method still reaches the screen-off check
                // below.
                DebugLog.warn(TAG, "call() with invalid method: $method")
            }
        }

        // Reached after every PUT, so writing smart_talvadex_screen_off through this provider acts
        // on the new value right away; context!! throws if the provider has no context.
        if (name == "smart_talvadex_screen_off" && TalvaDexUtil.supportsAiTalvaDexV1()
            && TalvaDexUtil.isSmartTalvaDexEnabled(context!!.contentResolver)
        ) {
            // The default of 1 applies when the setting is unset, so a missing setting gives false
            // and only a stored 0 gives true; for example, PUT value "0" starts the enabled jobs
            // and "1" stops the enabled reminders.
            val isScreenOn: Boolean = SystemSettings.System.getInt(
                context?.contentResolver,
                "smart_talvadex_screen_off",
                1
            ) == 0
            if (isScreenOn) {
                // Each job starts only if its own reminder setting is enabled, so either, both or
                // neither may start.
                if (TalvaDexUtil.isSmartDistanceReminderEnabled(context!!.contentResolver)) {
                    JobSchedulerHelper.startDistanceJob(context!!)
                }
                if (TalvaDexUtil.isSmartWinkReminderEnabled(context!!.contentResolver)) {
                    JobSchedulerHelper.startWinkJob(context!!)
                }
            } else {
                if (TalvaDexUtil.isSmartDistanceReminderEnabled(context!!.contentResolver)) {
                    // Sets the distance first-job flag to 1 before stopping the distance reminder.
                    TalvaDexUtil.setDistanceFirstJob(context!!.contentResolver, 1)
                    TalvaDexManager.instance.stopDistanceReminder(context!!)
                }
                if (TalvaDexUtil.isSmartWinkReminderEnabled(context!!.contentResolver)) {
                    TalvaDexManager.instance.stopEyeReminder(context!!)
                }
            }
            DebugLog.debug(TAG, "ScreenState=$isScreenOn")
        }
        return null
    }
}
