// Stand-in for com.oplus.content.OplusFeatureConfigManager, the vendor framework's device-feature
// registry. Callers: TalvaDexUtil.isFeatureSupported, ScreenUtil (compact window mode, tablet).
// The device features are answered from the platform's own system-feature list
// (PackageManager.hasSystemFeature of the running application), so a test declares a feature the
// way any Android feature is declared under Robolectric:
//   shadowOf(context.packageManager).setSystemFeature("oplus.hardware.aon_enable", true)
package com.oplus.content

import android.app.ActivityThread

class OplusFeatureConfigManager private constructor() {

    /**
     * True when the device declares [name] as a system feature. The application is looked up on
     * each call (not cached), so a fresh application per test is always the one asked. Without a
     * running application (plain JVM) no feature is declared.
     */
    fun hasFeature(name: String): Boolean {
        val app = ActivityThread.currentApplication() ?: return false
        return app.packageManager.hasSystemFeature(name)
    }

    companion object {
        private val INSTANCE = OplusFeatureConfigManager()

        @JvmStatic
        fun getInstance(): OplusFeatureConfigManager = INSTANCE
    }
}
