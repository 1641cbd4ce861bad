// Stand-in for com.oplus.wrapper.os.ServiceManager, the vendor SDK's public wrapper over the hidden
// android.os.ServiceManager. Caller: TalvaDexUtil.createDummyConfig (service "activity").
// Handed on to the platform; under Robolectric ShadowServiceManager supplies the binders.
package com.oplus.wrapper.os

import android.os.IBinder

object ServiceManager {

    /** The binder registered under [name], or null when no such service is published. */
    @JvmStatic
    fun getService(name: String): IBinder? = android.os.ServiceManager.getService(name)
}
