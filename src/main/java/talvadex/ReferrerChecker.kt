/*
 * Decides whether the activity was launched from an accepted caller package. getReferrer reads the
 * activity's referrer by reflection. isTrustedReferrer matches that referrer against fixed package
 * names, and for three of them it also requires the installed package's signing-certificate hash
 * from SignatureUtils to equal a stored SHA-256 hex value.
 */
package talvadex

import android.app.Activity

object ReferrerChecker {
    fun isTrustedReferrer(activity: Activity): Boolean {
        // getSignatureHash returns an empty string for a package that is not installed, and that
        // never equals a stored hash.
        if ("com.heytap.speechassist" == getReferrer(activity) && "69429359edc72305018fde87c0bc89c4315f80e6820e5debcee972d52cc2b454" == SignatureUtils.getSignatureHash(
                activity.applicationContext, "com.heytap.speechassist")) {
            return true
        }
        if ("com.google.android.googlequicksearchbox" == getReferrer(activity) && "7e0f77a911ca01371fc013ef2668f7933490a492026d12bae946ece03f3321dd" == SignatureUtils.getSignatureHash(
                activity.applicationContext, "com.google.android.googlequicksearchbox")) {
            return true
        }
        if ("com.heytap.quicksearchbox" == getReferrer(activity) && "e511ccd7e91d6f43cf74ac83abd5039e440e6d03b64ba60d151e8ec5f879baf6" == SignatureUtils.getSignatureHash(
                activity.applicationContext, "com.heytap.quicksearchbox")) {
            return true
        }
        return "com.oppo.quicksearchbox" == getReferrer(activity)
    }

    fun getReferrer(activity: Activity): String {
        val str = "No referrer"
        return try {
            // Reads Activity's private mReferrer field by reflection. Any failure, including a
            // null value whose cast to String throws, falls back to the "No referrer" text.
            val declaredField = Class.forName("android.app.Activity").getDeclaredField("mReferrer")
            declaredField.isAccessible = true
            declaredField[activity] as String
        } catch (e: Exception) {
            str
        }
    }
}
