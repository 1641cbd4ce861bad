package com.oplus.talvadex

import android.os.Looper
import android.provider.Settings
import com.oplus.talvadex.services.AiTalvaDexService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import talvadex.ProtectConfig
import talvadex.TalvaDexUtil

/**
 * Application start-up (OplusTalvaDexApp.onCreate) on two devices. Robolectric has already created
 * the app without any device feature, so each device's features are declared first and the real
 * onCreate is then run again on the running app.
 */
@RunWith(RobolectricTestRunner::class)
class OplusTalvaDexAppTest {
    private val app = RuntimeEnvironment.getApplication() as OplusTalvaDexApp
    private val cr = app.contentResolver
    private val pm = shadowOf(app.packageManager)

    private fun features(on: Boolean, vararg names: String) =
        names.forEach { pm.setSystemFeature("oplus.${it}", on) }

    private fun secure(key: String) = Settings.Secure.getString(cr, key)
    private fun system(key: String) = Settings.System.getString(cr, key)

    @Test
    fun onCreateFillsDefaultsAndStartsTheManagerPerDevice() {
        // Device 1: rhythm health with bright-eyes low flicker, AI intelligent eye protect with
        // the old AI setting on, single-pulse remove (not default-selected), a rain-ball default
        // CCT and no intelligent colour temperature.
        val device1 = arrayOf(
            "software.display.smart_color_temperature_rhythm_health_support",
            "software.display.talvadex_single_pulse_rm_support",
            "software.display.change_default_color_temperature",
        )
        features(true, *device1)
        Settings.Global.putInt(cr, "com.oplus.talvadex.ai_intelligent_eye_protect_support", 1)
        Settings.Secure.putInt(cr, "oplus_customize_ai_intelligent_eye_protect_enable", 1)
        Settings.System.putInt(cr, "setting_enable_color_temperature_regulation", 1)

        app.onCreate()
        assertEquals("1", secure("display_single_pulse_eyeprotection_switch"))
        assertEquals("1", system("oplus_customize_ai_intelligent_eye_protect_enable"))
        assertEquals("0", secure("oplus_customize_ai_intelligent_eye_protect_enable"))
        assertEquals("0", secure("display_single_pulse_settings_switch"))
        assertEquals(TalvaDexUtil.cctToLevel(4300, app).toFloat(), ProtectConfig.scale, 1e-6f)
        // Regulation is turned off only by the pass posted after onCreate.
        assertEquals("1", system("setting_enable_color_temperature_regulation"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", system("setting_enable_color_temperature_regulation"))
        // The manager's observers are registered: a dragged level reaches the display.
        Settings.System.putFloat(cr, "oplus_customize_eye_protect_changing_level", 0.9f)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("3157,0", system("talvadex_cct").substring(0, 6))

        // Device 2: bright-eyes low flicker absent, single-pulse remove default-selected, an LCD
        // eye-protect module, intelligent colour temperature and the smart reminder on.
        features(false, *device1)
        Settings.Global.putInt(cr, "com.oplus.talvadex.ai_intelligent_eye_protect_support", 0)
        features(
            true,
            "software.display.smart_color_temperature_rhythm_health_support",
            "hardware.display.no_bright_eyes_low_freq_strobe",
            "software.display.talvadex_single_pulse_rm_support",
            "software.display.intelligent_color_temperature_support",
            "software.display.ai_talvadex_v1_support",
        )
        ShadowSystemProperties.override("ro.oplus.display.talvadex_single_pulse_select_default", "1")
        ShadowSystemProperties.override("ro.oplus.display.lcd_talvadex_module", "1")
        Settings.Secure.putString(cr, "display_single_pulse_eyeprotection_switch", null)
        Settings.Secure.putString(cr, "display_single_pulse_settings_switch", null)
        Settings.System.putInt(cr, "setting_enable_color_temperature_regulation", 1)
        Settings.System.putInt(cr, "oplus_smart_eye_protect_enable", 1)

        app.onCreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("0", secure("display_single_pulse_eyeprotection_switch"))
        assertNull(secure("display_single_pulse_settings_switch"))
        assertEquals("1", system("setting_enable_color_temperature_regulation"))
        assertEquals(TalvaDexUtil.cctToLevel(6000, app).toFloat(), ProtectConfig.scale, 1e-6f)
        assertEquals(AiTalvaDexService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
