/*
 * Checks that DebugLog writes all four levels through android.util.Log only while the
 * persist.sys.assert.panic property is "true". Robolectric shadows supply the property and capture
 * the log output.
 */
package app.debuglog

import android.provider.Settings
import android.util.Log
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class DebugLogTest {

    /**
     * The dispatchChange call is what makes DebugLog read the new property value; overriding the
     * property alone does not.
     */
    private fun setLogSwitch(on: Boolean) {
        ShadowSystemProperties.override("persist.sys.assert.panic", on.toString())
        // What the observed setting's change notification does.
        DebugLog.instance.dispatchChange(false, Settings.System.getUriFor("log_switch_type"))
    }

    private fun logged() = ShadowLog.getLogsForTag("TalvaDex").map { it.type to it.msg }

    @Test
    fun writesThroughLogOnlyWhileTheLogSwitchIsOn() {
        setLogSwitch(true)
        // Cleared after switching on, so only the four calls below are compared.
        ShadowLog.clear()
        DebugLog.debug("TalvaDex", "d")
        DebugLog.info("TalvaDex", "i")
        DebugLog.warn("TalvaDex", "w")
        DebugLog.error("TalvaDex", "e")
        val written = listOf(Log.DEBUG to "d", Log.INFO to "i", Log.WARN to "w", Log.ERROR to "e")
        assertEquals(written, logged())

        setLogSwitch(false)
        DebugLog.error("TalvaDex", "dropped")
        DebugLog.debug("TalvaDex", "dropped")
        // Nothing new is logged once the switch is off, not even at error level.
        assertEquals(written, logged())
    }
}
