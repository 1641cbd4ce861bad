// Stand-in for com.oplus.wrapper.app.IActivityManager, the vendor SDK's public wrapper over the
// hidden binder interface android.app.IActivityManager. Caller: TalvaDexUtil.createDummyConfig:
//   IActivityManager.Stub.asInterface(ServiceManager.getService("activity")).configuration!!
// (any exception or a null answer is mapped to Configuration() by the caller).
// Stub.asInterface wraps the platform's IActivityManager.Stub.asInterface(binder) and
// `configuration` hands on to its getConfiguration(), i.e. the activity manager's global
// configuration, returned as a copy (as a binder call would). When that path has no answer
// (null binder, or a platform proxy that yields no configuration), the configuration the running
// application's resources hold -- the process's view of the global configuration -- is returned,
// again as a copy. Under Robolectric 4.18 ServiceManager.getService("activity") is null, so this
// second path is the one taken there (it follows RuntimeEnvironment.setQualifiers).
package com.oplus.wrapper.app

import android.app.ActivityThread
import android.content.res.Configuration
import android.os.IBinder

interface IActivityManager {

    /** The current global configuration (a copy), or null when none can be obtained. */
    val configuration: Configuration?

    object Stub {
        @JvmStatic
        fun asInterface(binder: IBinder?): IActivityManager = IActivityManagerProxy(binder)
    }
}

/** Wraps the platform interface behind [binder]. */
private class IActivityManagerProxy(private val binder: IBinder?) : IActivityManager {
    override val configuration: Configuration?
        get() {
            val fromService: Configuration? = binder?.let {
                android.app.IActivityManager.Stub.asInterface(it)?.configuration
            }
            val config = fromService
                ?: ActivityThread.currentApplication()?.resources?.configuration
                ?: return null
            return Configuration(config)
        }
}
