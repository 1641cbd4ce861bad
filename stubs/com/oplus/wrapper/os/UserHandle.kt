// Stand-in for com.oplus.wrapper.os.UserHandle, the vendor SDK's public wrapper over the hidden
// members of android.os.UserHandle. Callers: SettingsAccessor, TalvaDexUtil, TalvaDexManager.
// Both members are handed on to the platform (myUserId() is the calling uid / 100000).
package com.oplus.wrapper.os

object UserHandle {

    /** The platform's system-user id (0), taken from android.os.UserHandle. */
    const val USER_SYSTEM: Int = android.os.UserHandle.USER_SYSTEM

    @JvmStatic
    fun myUserId(): Int = android.os.UserHandle.myUserId()
}
