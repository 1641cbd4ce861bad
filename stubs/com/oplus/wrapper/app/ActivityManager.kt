// Stand-in for com.oplus.wrapper.app.ActivityManager, the vendor SDK's public wrapper over the
// hidden static android.app.ActivityManager.getCurrentUser(). Caller: TalvaDexManager.
// Handed on to the platform; under Robolectric ShadowActivityManager answers (and lets a test
// change the foreground user).
package com.oplus.wrapper.app

object ActivityManager {

    /** The id of the user currently in the foreground. */
    @JvmStatic
    fun getCurrentUser(): Int = android.app.ActivityManager.getCurrentUser()
}
