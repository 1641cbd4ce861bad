// Stand-in for com.oplus.wrapper.provider.Settings, the vendor SDK's public wrapper over the hidden
// per-user members of android.provider.Settings.System / .Secure. Callers: TalvaDexUtil
// (System.putStringForUser for the timer begin/end times) and TalvadexProvider (System/Secure
// put/getStringForUser). The parameters are nullable because TalvadexProvider passes
// `context?.contentResolver` and the nullable `name` of ContentProvider.call. Every call is handed
// on unchanged to the platform's hidden putStringForUser/getStringForUser (shadowed by Robolectric's
// ShadowSettings); what the platform does with a null argument is what the caller gets.
package com.oplus.wrapper.provider

import android.content.ContentResolver

object Settings {

    object System {
        @JvmStatic
        fun putStringForUser(cr: ContentResolver?, name: String?, value: String?, userId: Int): Boolean =
            android.provider.Settings.System.putStringForUser(cr, name, value, userId)

        @JvmStatic
        fun getStringForUser(cr: ContentResolver?, name: String?, userId: Int): String? =
            android.provider.Settings.System.getStringForUser(cr, name, userId)
    }

    object Secure {
        @JvmStatic
        fun putStringForUser(cr: ContentResolver?, name: String?, value: String?, userId: Int): Boolean =
            android.provider.Settings.Secure.putStringForUser(cr, name, value, userId)

        @JvmStatic
        fun getStringForUser(cr: ContentResolver?, name: String?, userId: Int): String? =
            android.provider.Settings.Secure.getStringForUser(cr, name, userId)
    }
}
