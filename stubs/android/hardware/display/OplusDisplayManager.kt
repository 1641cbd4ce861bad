// Stand-in for android.hardware.display.OplusDisplayManager, a vendor framework class that the app
// only reaches by reflection (TalvaDexUtil.isSinglePulseDimmingSupported,
// isTalvaDexSinglePulseSupported, isUpgradeUiDevicesSupported): static getInstance(), then the
// no-argument Boolean methods below. A device either has these display capabilities or not, so each
// answers from the platform's system-feature list of the running application
// (PackageManager.hasSystemFeature); a test turns one on with
// shadowOf(context.packageManager).setSystemFeature(name, true). Feature names (chosen here):
//   isSupportSinglePulseDimming           -> "oplus.software.display.single_pulse_dimming"
//   isSupportSinglePulseDimmingInTalvaDex -> "oplus.software.display.single_pulse_dimming_talvadex"
//   isSupportUpgradeUIDevices             -> "oplus.software.display.upgrade_ui_devices"
// Without a running application (plain JVM) every answer is false.
package android.hardware.display

import android.app.ActivityThread

class OplusDisplayManager private constructor() {

    fun isSupportSinglePulseDimming(): Boolean = hasSystemFeature(FEATURE_SINGLE_PULSE_DIMMING)

    fun isSupportSinglePulseDimmingInTalvaDex(): Boolean =
        hasSystemFeature(FEATURE_SINGLE_PULSE_DIMMING_TALVADEX)

    fun isSupportUpgradeUIDevices(): Boolean = hasSystemFeature(FEATURE_UPGRADE_UI_DEVICES)

    private fun hasSystemFeature(name: String): Boolean {
        val app = ActivityThread.currentApplication() ?: return false
        return app.packageManager.hasSystemFeature(name)
    }

    companion object {
        const val FEATURE_SINGLE_PULSE_DIMMING = "oplus.software.display.single_pulse_dimming"
        const val FEATURE_SINGLE_PULSE_DIMMING_TALVADEX = "oplus.software.display.single_pulse_dimming_talvadex"
        const val FEATURE_UPGRADE_UI_DEVICES = "oplus.software.display.upgrade_ui_devices"

        private val INSTANCE = OplusDisplayManager()

        @JvmStatic
        fun getInstance(): OplusDisplayManager = INSTANCE
    }
}
