/*
 * Exercises the content provider that answers eye-protection method calls with a Bundle of result
 * fields: a code, a message or text, a card type, list items and jump data. call sends a method to
 * the provider's authority through ContentResolver.call, with at most one string extra. The
 * helpers decode the JSON item list into name-to-selected pairs and pull the settings fragment key
 * out of the jump data. Device features are switched on through the package-manager shadow. The
 * cached upgrade-UI answer is cleared before and after each test, so each test starts as a fresh
 * device.
 */
package com.oplus.talvadex.ums

import android.os.Bundle
import android.provider.Settings
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import talvadex.TalvaDexUtil

@RunWith(RobolectricTestRunner::class)
class UmsServiceProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /**
     * The !! turns a null Bundle from the provider into a test failure; a call without a key sends
     * null extras rather than an empty Bundle.
     */
    private fun call(method: String, key: String? = null, value: String? = null): Bundle =
        resolver.call("com.oplus.talvadex.ums", method, null, key?.let { Bundle().apply { putString(it, value) } })!!

    /** TalvaDexUtil keeps the upgrade-UI answer for the process: each test starts as a new device. */
    @Before
    @After
    fun forgetUpgradeUiAnswer() = ReflectionHelpers.setStaticField(TalvaDexUtil::class.java, "upgradeUiCache", null)

    private fun feature(name: String) = shadowOf(app.packageManager).setSystemFeature(name, true)

    /** An upgrade-UI device with the rhythm-health feature, where the two adjustment modes exist. */
    private fun modeDevice() {
        feature("oplus.software.display.upgrade_ui_devices")
        feature("oplus.software.display.smart_color_temperature_rhythm_health_support")
    }

    /** itemName -> selected of the card's list. */
    private fun selection(result: Bundle): Map<String, Boolean> {
        // The list field is a JSON array of objects, each with an itemName string and a selected
        // boolean.
        val items = JSONArray(result.getString("apiproxy_biz_list_item_json"))
        return (0 until items.length()).map { items.getJSONObject(it) }
            .associate { it.getString("itemName") to it.getBoolean("selected") }
    }

    private fun jumpFragment(result: Bundle): String =
        JSONObject(result.getString("apiproxy_biz_jump_data")!!).getJSONObject("data")
            .getJSONObject("extra").getString(":settings:fragment_args_key")

    @Test
    fun setTheModeToCustomThenQueryIt() {
        modeDevice()

        val set = call("set_eye_protect_mode", "eye_protect_mode_value", "自定义调节")
        // In these tests, code 0 means success, code 1 an unknown value or method, and code 2 an
        // unsupported feature or protection being off.
        assertEquals(0, set.getInt("apiproxy_biz_code"))
        assertEquals("好的，已为你打开护眼模式自定义调节。", set.getString("apiproxy_biz_tts"))
        assertEquals("3", set.getString("apiproxy_biz_ui_card_type"))
        assertEquals("key_custom", jumpFragment(set))
        assertEquals(mapOf("智能调节" to false, "自定义调节" to true), selection(set))
        // Choosing the custom mode switches eye protection itself on, as well as the custom flag.
        assertEquals(1, Settings.System.getInt(resolver, "oplus_customize_eye_protect_enable", 0))
        assertEquals(1, Settings.System.getInt(resolver, "oplus_customize_custom_eye_protect_enable", 0))

        val query = call("query_eye_protect_mode")
        assertEquals(0, query.getInt("apiproxy_biz_code"))
        assertEquals("为您找到护眼模式调节方式设置项。", query.getString("apiproxy_biz_text"))
        assertEquals(mapOf("智能调节" to false, "自定义调节" to true), selection(query))

        // A mode name outside the two listed items fails with code 1 and leaves the earlier custom
        // flag as it was.
        val unknownMode = call("set_eye_protect_mode", "eye_protect_mode_value", "夜间")
        assertEquals(1, unknownMode.getInt("apiproxy_biz_code"))
        assertEquals("failed", unknownMode.getString("apiproxy_biz_message"))
        assertFalse(unknownMode.containsKey("apiproxy_biz_tts"))
        assertEquals(1, Settings.System.getInt(resolver, "oplus_customize_custom_eye_protect_enable", 0))
    }

    @Test
    fun setTheStrengthAndReadBackTheLevel() {
        Settings.System.putInt(resolver, "oplus_customize_eye_protect_enable", 1)

        // Although it is named as a query, this method writes when given a strength type: the
        // strong item saves level 1.0 and progress 100.
        val strong = call("query_eye_protection_strength", "eye_protection_strength_type", "强")
        assertEquals(0, strong.getInt("apiproxy_biz_code"))
        assertEquals("set_eye_protection_strength", strong.getString("apiproxy_biz_param_list_api"))
        assertEquals(1.0f, Settings.System.getFloat(resolver, "oplus_customize_talvadex_saved_level", 0f))
        assertEquals(100, Settings.System.getInt(resolver, "talvadex_progress_value", 0))

        val weak = call("query_eye_protection_strength", "eye_protection_strength_type", "弱")
        // Reading with -1 as the default shows that progress 0 was actually written, not merely
        // absent.
        assertEquals(0, Settings.System.getInt(resolver, "talvadex_progress_value", -1))
        assertEquals(mapOf("强" to false, "弱" to true, "默认" to false), selection(weak))

        // The _new query takes no argument and reads the stored strength back, so the weak item
        // set above is reported as selected; its items come in a different order, which the Map
        // comparison ignores.
        val read = call("query_eye_protection_strength_new")
        assertEquals("为您找到护眼程度设置项。", read.getString("apiproxy_biz_tts"))
        assertEquals("color_temperature", jumpFragment(read))
        assertEquals(mapOf("强" to false, "默认" to false, "弱" to true), selection(read))
    }

    @Test
    fun switchCardsForTimedSwitchingAndSleepMode() {
        // Only the rhythm-health feature is on here, without the upgrade-UI feature that the mode
        // calls need.
        feature("oplus.software.display.smart_color_temperature_rhythm_health_support")

        val open = call("open_eye_protection_mode_timed_switching")
        assertEquals(1, open.getInt("apiproxy_biz_switch_status"))
        assertEquals("1", open.getString("apiproxy_biz_ui_card_type"))
        // The switch card names the method that turns it off, and its jump data targets the
        // scheduled-time screen's action.
        assertEquals("close_eye_protection_mode_timed_switch", open.getString("apiproxy_biz_switch_close_api"))
        assertEquals("com.oplus.talvadex.action.talvadex_time",
            JSONObject(open.getString("apiproxy_biz_jump_data")!!).getJSONObject("data").getString("actionName"))
        assertEquals(1, call("query_timed_switching").getInt("apiproxy_biz_switch_status"))
        call("close_eye_protection_mode_timed_switching")
        assertEquals(0, Settings.System.getInt(resolver, "fix_time_state", -1))

        assertEquals("好的，已为你打开舒眠模式。", call("open_sleep_mode").getString("apiproxy_biz_tts"))
        assertEquals(1, call("query_sleep_mode").getInt("apiproxy_biz_switch_status"))
        call("close_sleep_mode")
        // On this device, closing sleep mode writes the rhythm-health flag; the next test shows
        // that the comfortable-rhythm feature moves both the write and the query to another flag.
        assertEquals(0, Settings.System.getInt(resolver, "oplus_customize_rhythm_health_enable", -1))
    }

    @Test
    fun sleepModeQueryReportsTheComfortableRhythmSwitchWhereOpenWritesIt() {
        feature("oplus.software.display.customize_comfortable_rhythm_support")

        call("open_sleep_mode")
        assertEquals(1, Settings.System.getInt(resolver, "oplus_customize_comfortable_rhythm_enable", 0))
        assertEquals(1, call("query_sleep_mode").getInt("apiproxy_biz_switch_status"))
        call("close_sleep_mode")
        // The query follows close as well as open, so it reads the same comfortable-rhythm flag
        // that they write.
        assertEquals(0, call("query_sleep_mode").getInt("apiproxy_biz_switch_status"))
    }

    @Test
    fun unsupportedFeaturesProtectionOffAndUnknownMethodsAreRefused() {
        // No mode feature on this device.
        val unsupported = call("query_eye_protect_mode")
        assertEquals(2, unsupported.getInt("apiproxy_biz_code"))
        assertEquals("抱歉，暂不支持该功能。", unsupported.getString("apiproxy_biz_tts"))

        // Eye protection is off.
        val off = call("set_display_effect", "display_effect_type", "黑白")
        assertEquals(2, off.getInt("apiproxy_biz_code"))
        assertEquals("抱歉，请先打开护眼模式后再试。", off.getString("apiproxy_biz_text"))
        // The refused effect was not applied: grayscale stays off.
        assertFalse(TalvaDexUtil.isGrayScaleOn(resolver))

        val unknownMethod = call("set_eye_protect_brightness")
        // An unknown method gets the same code 1 and failed message as an unknown mode value.
        assertEquals(1, unknownMethod.getInt("apiproxy_biz_code"))
        assertEquals("failed", unknownMethod.getString("apiproxy_biz_message"))
    }
}
