/*
 * Queries the app's search-index provider by path and checks that the rows it publishes follow the
 * device's features and the protection switches. The XML path gives one row pointing at
 * ProtectEyesActivity. The raw path gives keyed rows whose titles and intents change once
 * richDevice turns extra features on. The non-indexable path lists keys to hide, and the same list
 * is mirrored into a comma-joined System setting. Switches flipped through TalvaDexUtil rewrite
 * that stored list, and a later query agrees with it. The overrides made by richDevice last for
 * the rest of the test, so it is called between the plain and the rich checks.
 */
package com.oplus.talvadex.search

import android.database.Cursor
import android.net.Uri
import android.provider.SearchIndexablesContract
import android.provider.SearchIndexablesContract.RawData
import android.provider.Settings
import app.settingsearch.SettingSearchUtils
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.ProtectEyesActivity
import com.oplus.talvadex.ui.activity.TalvaDexTimeTemperatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import talvadex.TalvaDexUtil

@RunWith(RobolectricTestRunner::class)
class TalvaDexSearchProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /**
     * The URI is the fixed search authority plus a contract path; !! fails the test if the
     * provider returns no cursor.
     */
    private fun query(path: String): Cursor =
        resolver.query(Uri.parse("content://com.oplus.talvadex.search/$path"), null, null, null, null)!!

    /** Raw rows by key, each as column name -> value. */
    private fun rawRows(): Map<String, Map<String, String?>> = query(SearchIndexablesContract.INDEXABLES_RAW_PATH).use { c ->
        generateSequence { if (c.moveToNext()) c.columnNames.associateWith { c.getString(c.getColumnIndex(it)) } else null }
            .associateBy { it[RawData.COLUMN_KEY]!! }
    }

    /**
     * Reads column 0 of each row until the cursor runs out, keeping row order, which the
     * comparison with the stored setting depends on.
     */
    private fun nonIndexableKeys(): List<String> = query(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
    }

    /**
     * The stored list is one string split on commas. If the setting is unset, !! throws, so the
     * provider must have written it before this runs.
     */
    private fun storedNonIndexKeys(): List<String> =
        Settings.System.getString(resolver, "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey")!!.split(",")

    /** Rhythm health, smart reminders and AI eye protection, on a realme phone. */
    private fun richDevice() {
        // Two display features, a Global flag and a brand system property are set together,
        // because the rich rows depend on all of them.
        shadowOf(app.packageManager).apply {
            setSystemFeature("oplus.software.display.smart_color_temperature_rhythm_health_support", true)
            setSystemFeature("oplus.software.display.ai_talvadex_v1_support", true)
        }
        Settings.Global.putInt(resolver, "com.oplus.talvadex.ai_intelligent_eye_protect_support", 1)
        // The property override stays in place for the rest of the test.
        ShadowSystemProperties.override("ro.oplus.image.system_ext.brand", "realme")
    }

    @Test
    fun xmlAndRawRowsFollowTheDevice() {
        query(SearchIndexablesContract.INDEXABLES_XML_RES_PATH).use { xml ->
            assertEquals(1, xml.count)
            xml.moveToFirst()
            assertEquals("com.oplus.talvadex.action.enter", xml.getString(xml.getColumnIndex("intentAction")))
            assertEquals(ProtectEyesActivity::class.java.name, xml.getString(xml.getColumnIndex("intentTargetClass")))
        }

        val plain = rawRows()
        // With no extra feature the basic rows are present and the three feature-bound rows are
        // absent.
        assertTrue(plain.keys.containsAll(listOf("key_title", "open_protect_eye_time_raw",
            "close_protect_eye_time_raw", "key_immediately_open", "key_fixed_time_open", "color_temperature")))
        assertFalse(plain.keys.any { it in setOf("key_rhythm_health_preference", "key_smart_eye_protect",
            "key_preference_ai_intelligent_eye_protect") })
        assertEquals(app.getString(R.string.title_eye_protect_new), plain["key_title"]!![RawData.COLUMN_TITLE])
        assertEquals(app.getString(R.string.protect_eyes_mode), plain["key_title"]!![RawData.COLUMN_SCREEN_TITLE])
        val fixedTime = plain["key_fixed_time_open"]!!
        assertEquals("com.oplus.talvadex.action.enter.alarm", fixedTime[RawData.COLUMN_INTENT_ACTION])
        assertEquals("com.oplus.talvadex", fixedTime[RawData.COLUMN_INTENT_TARGET_PACKAGE])
        assertEquals(TalvaDexTimeTemperatureActivity::class.java.name, fixedTime[RawData.COLUMN_INTENT_TARGET_CLASS])

        richDevice()
        val rich = rawRows()
        val rhythmTitle = app.getString(R.string.title_eye_protect_and_rhythm_health)
        // With rhythm health supported, the title row switches to the combined title, and the
        // rhythm row uses it as its screen title.
        assertEquals(rhythmTitle, rich["key_title"]!![RawData.COLUMN_TITLE])
        assertEquals(rhythmTitle, rich["key_rhythm_health_preference"]!![RawData.COLUMN_SCREEN_TITLE])
        assertEquals(app.getString(R.string.preference_summery_rhythm_health_new),
            rich["key_rhythm_health_preference"]!![RawData.COLUMN_SUMMARY_ON])
        // The wink reminder row only appears on the rich device, with its own intent action.
        assertEquals("com.oplus.talvadex.action.SMART_EYE_REMINDER", rich["key_wink_reminder"]!![RawData.COLUMN_INTENT_ACTION])
        assertEquals(ProtectEyesActivity::class.java.name,
            rich["key_preference_ai_intelligent_eye_protect"]!![RawData.COLUMN_INTENT_TARGET_CLASS])
    }

    @Test
    fun nonIndexableKeysFollowTheDeviceAndTheSwitches() {
        val plain = nonIndexableKeys()
        assertTrue(plain.containsAll(listOf("key_normal", "key_group_saturation", "color_temperature",
            "open_protect_eye_time_raw", "key_preference_ai_intelligent_eye_protect", "key_wink_reminder",
            "key_smart_eye_jump")))
        // The query result and the stored setting match element by element, order included.
        assertEquals(plain, storedNonIndexKeys())

        richDevice()
        // Once the features are on, the AI eye-protection key is no longer hidden.
        assertFalse(nonIndexableKeys().contains("key_preference_ai_intelligent_eye_protect"))

        // With all four switches on, each listed key leaves both the stored list and the query
        // result.
        TalvaDexUtil.setTalvaDexEnabled(resolver, true)
        TalvaDexUtil.setSmartTalvaDexEnabled(resolver, true)
        TalvaDexUtil.setFixTimeState(resolver, true)
        TalvaDexUtil.setCustomTalvaDexEnabled(resolver, true)
        val moved = listOf("key_normal", "key_group_saturation", "key_wink_reminder", "open_protect_eye_time_raw",
            "color_temperature")
        assertTrue(storedNonIndexKeys().none { it in moved })
        assertTrue(nonIndexableKeys().none { it in moved })

        TalvaDexUtil.setTalvaDexEnabled(resolver, false)
        // Turning only the main switch off puts key_normal back into the stored list.
        assertTrue(storedNonIndexKeys().contains("key_normal"))

        // Without a context or resolver nothing is read or written, and no key is reported.
        SettingSearchUtils.putNonIndexKeys(null, mutableListOf("key_title"))
        assertEquals(emptyList<String>(), SettingSearchUtils.updateCheckStateForCustomSearch(null, false))
        assertEquals(emptyList<String>(), SettingSearchUtils.updateProtectEyeTimeSearch(null, false))
        assertEquals(emptyList<String>(), SettingSearchUtils.updateProtectEyesOpenSearch(null, false))
        assertEquals(emptyList<String>(), SettingSearchUtils.updateSmartReminderOpenSearch(null, false))
    }
}
