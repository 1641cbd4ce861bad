package com.oplus.talvadex.manager

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import talvadex.TalvaDexUtil

@RunWith(RobolectricTestRunner::class)
class TalvaDexControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cr = app.contentResolver

    /** Applies [level] and returns the CCT written to talvadex_cct ("-" when nothing was written). */
    private fun TalvaDexController.written(level: Double): String {
        Settings.System.putString(cr, "talvadex_cct", "-")
        setTalvaDexLevel(level)
        return Settings.System.getString(cr, "talvadex_cct").substringBefore(',')
    }

    @Test
    fun levelsBelowTheStartLevelAreRejectedOnlyWhileEnabledInThoseModes() {
        Settings.System.putInt(cr, "oplus_customize_eye_protect_enable", 1)
        val controller = TalvaDexController(app)
        // Start level from the 5000 start CCT with the 6500 default: 0.4976; 0.01 of margin.
        assertEquals(0.4976f, TalvaDexUtil.getStartLevel(cr), 1e-4f)
        assertEquals("-", controller.written(0.48))
        assertEquals("5034", controller.written(0.49))
        assertEquals("-", controller.written(1.01))

        // With a changeable default CCT the check holds only in custom (advanced) mode.
        shadowOf(app.packageManager).setSystemFeature("oplus.software.display.change_default_color_temperature", true)
        TalvaDexUtil.setCustomTalvaDexEnabled(cr, false)
        assertEquals("5446", controller.written(0.4))
        TalvaDexUtil.setCustomTalvaDexEnabled(cr, true)
        assertEquals("-", controller.written(0.4))

        // Disabled, any level in 0..1 is applied.
        controller.setTalvaDexEnable(false)
        assertEquals("5446", controller.written(0.4))
    }
}
