/*
 * Runs the backup and restore agents end to end under Robolectric. Settings written through
 * TalvaDexUtil are backed up as CRLF-separated key:value text, overwritten, restored from that
 * text and backed up again for comparison. Work the restore posts to the main looper is flushed by
 * idling before the colour temperature and schedule are read. A second test feeds broken lines and
 * checks which values fall back to defaults and which stay untouched.
 */
package app.talvadex

import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import talvadex.TalvaDexUtil

@RunWith(RobolectricTestRunner::class)
class TalvaDexRestoreAgentTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    @Before
    fun device() {
        // Declares four display features on the shadow package manager before each test, so the
        // feature-gated parts of backup and restore run.
        listOf(
            "oplus.software.display.smart_color_temperature_rhythm_health_support",
            "oplus.software.display.talvadex_paper_texture_support",
            "oplus.software.display.ai_talvadex_v1_support",
            "oplus.software.display.truecolor_eyes_protection_enable",
        ).forEach { shadowOf(app.packageManager).setSystemFeature(it, true) }
    }

    /** Writes one of two sets of settings that differ in every value a restore brings back. */
    private fun setSettings(first: Boolean) {
        // Returns its first argument for the first set and its second otherwise, keeping the two
        // sets apart.
        fun pick(a: Int, b: Int) = if (first) a else b
        // The start level is the same in both sets; it is device data and is left out of the
        // comparison.
        TalvaDexUtil.setStartLevel(resolver, 0.17f)
        TalvaDexUtil.setSavedLevel(resolver, if (first) 0.6f else 0.3f)
        TalvaDexUtil.setDisplayLevel(resolver, if (first) 0.25f else 0.4f)
        TalvaDexUtil.setTalvaDexEnabled(resolver, first)
        TalvaDexUtil.setNormalOn(resolver, first)
        TalvaDexUtil.setGrayScaleOn(resolver, !first)
        TalvaDexUtil.setMulticolorOn(resolver, first)
        TalvaDexUtil.setFixTimeState(resolver, !first)
        TalvaDexUtil.setBeginTimeHour(resolver, pick(21, 23))
        TalvaDexUtil.setBeginTimeMin(resolver, pick(30, 5))
        TalvaDexUtil.setEndTimeHour(resolver, pick(6, 8))
        TalvaDexUtil.setEndTimeMin(resolver, pick(45, 10))
        TalvaDexUtil.setFixTimeChange(resolver, first)
        TalvaDexUtil.setTimerActiveTime(resolver, if (first) "2030-01-02 21:30" else "2031-05-06 23:05")
        TalvaDexUtil.setShortcutsGuideDialog(resolver, pick(0, 1))
        TalvaDexUtil.setEnableTime(resolver, pick(1234, 5678).toLong())
        TalvaDexUtil.setRhythmHealthEnabled(resolver, first)
        TalvaDexUtil.setSinglePulseEyeProtectionSwitch(resolver, pick(1, 0))
        TalvaDexUtil.setPaperTextureLevel(resolver, pick(3, 1))
        TalvaDexUtil.setSmartTalvaDexEnabled(resolver, first)
        TalvaDexUtil.setSmartDistanceReminderEnabled(resolver, first)
        TalvaDexUtil.setSmartWinkReminderEnabled(resolver, !first)
        TalvaDexUtil.setShowGuideUserDialog(resolver, pick(0, 1))
        TalvaDexUtil.setShowIntroduceDialog(resolver, pick(1, 0))
    }

    /**
     * Blank lines are dropped; the key is everything before the first colon and the value
     * everything after it. A line with no colon maps to itself, and on duplicate keys the last
     * line wins.
     */
    private fun lines(text: String): Map<String, String> =
        text.split("\r\n").filter { it.isNotEmpty() }.associate { it.substringBefore(':') to it.substringAfter(':') }

    private fun backup() = TalvaDexBackupAgent().onBackup(app)

    @Test
    fun restoringABackupBringsTheBackedUpSettingsBack() {
        setSettings(first = true)
        val text = backup()
        // Idling after the second set runs work posted by those writes before the changed
        // reference is backed up.
        setSettings(first = false)
        shadowOf(Looper.getMainLooper()).idle()
        val changed = lines(backup())

        // Restore the first set's text; the backup taken afterwards shows what came back.
        TalvaDexRestoreAgent().onRestoreTempData(app, text)

        val backedUp = lines(text)
        val restored = lines(backup())
        // Left out: what restore does not bring back on this device (the display-mode flag is
        // toggled; smart/custom modes only on upgrade-UI or comfortable-rhythm devices), device data
        // (start level, app version) and the saved level, which goes through a colour temperature.
        val compared = backedUp.keys - setOf(
            "display_mode_change", "oplus_customize_smart_eye_protect_enable",
            "oplus_customize_custom_eye_protect_enable", "oplus_customize_talvadex_start_level",
            "apk_version", "oplus_customize_talvadex_saved_level",
        )
        // At least 21 keys must be compared, so a backup that silently dropped lines cannot pass
        // by comparing too little.
        assertFalse(compared.size < 21)
        compared.forEach { key ->
            assertNotEquals(key, backedUp[key], changed[key])
            assertEquals(key, backedUp[key], restored[key])
        }
        // The saved level, left out of the text comparison, must still come back as 0.6 within
        // 0.001.
        assertEquals(0.6f, TalvaDexUtil.getSavedLevel(resolver), 0.001f)

        // The controller is told: it applies the restored level (0.6 is 4531 K) and schedule.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("4531", Settings.System.getString(resolver, "talvadex_cct").substringBefore(','))
        assertEquals("21:30", Settings.System.getString(resolver, "oplus_customize_eye_protect_timer_begin_time"))
        assertEquals("06:45", Settings.System.getString(resolver, "oplus_customize_eye_protect_timer_end_time"))
    }

    @Test
    fun malformedOrMissingLinesLeaveTheRestoreDefaults() {
        // These values differ from what restore falls back to, so a reset is visible.
        TalvaDexUtil.setBeginTimeHour(resolver, 5)
        TalvaDexUtil.setBeginTimeMin(resolver, 0)
        TalvaDexUtil.setEndTimeHour(resolver, 9)
        TalvaDexUtil.setTalvaDexEnabled(resolver, true)
        TalvaDexUtil.setFixTimeState(resolver, true)

        // The input holds a non-number hour, a non-boolean enable flag, an empty fix_time_state
        // value, a line without a colon, a line with an empty key and one well-formed minute.
        TalvaDexRestoreAgent().onRestoreTempData(
            app,
            "talvadex_begin_time_hour:ten\r\noplus_customize_eye_protect_enable:maybe\r\n" +
                "fix_time_state:\r\nno separator\r\n:1\r\ntalvadex_begin_time_min:15\r\n"
        )

        // The unparsable hour gives 22 rather than keeping 5, and the end hour, absent from the
        // text, still becomes 7. Bad and missing lines take the restore default, and "maybe" turns
        // the enable flag off.
        assertEquals(22, TalvaDexUtil.getBeginTimeHour(resolver))
        assertEquals(7, TalvaDexUtil.getEndTimeHour(resolver))
        assertFalse(TalvaDexUtil.isTalvaDexEnabled(resolver))
        // A value whose default is null leaves the setting as it was.
        assertEquals(1, TalvaDexUtil.getFixTimeState(resolver))
        // The well-formed line is applied despite the broken lines before it.
        assertEquals(15, TalvaDexUtil.getBeginTimeMin(resolver))
    }
}
