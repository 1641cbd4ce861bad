/*
 * Tests the main eye protection page, opened the way the launcher does, against the system
 * settings it reads and writes. The protection switch and the colour-temperature slider end up in
 * talvadex_cct, a comma-separated string whose second field is 1 while the user drags. Other tests
 * cover the effect dialog's index mapping, the jump rows' summaries, updates from settings changed
 * elsewhere, and the activities those rows open. Tests declare features and seed settings before
 * start().
 */
package app.talvadex.settings

import adapter.SingleChoiceAdapter
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceGroupAdapter
import androidx.preference.TwoStatePreference
import com.coui.appcompat.preference.COUIJumpPreference
import com.coui.appcompat.seekbar.COUISeekBar
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.DCTalvaDexActivity
import com.oplus.talvadex.ui.activity.ProtectEyesActivity
import com.oplus.talvadex.ui.activity.SmartTalvaDexActivity
import com.oplus.talvadex.ui.activity.TalvaDexAiIntelligentActivity
import com.oplus.talvadex.ui.activity.TalvaDexTimeTemperatureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemProperties
import talvadex.TalvaDexUtil
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TalvaDexFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cr = app.contentResolver
    private lateinit var page: ProtectEyesActivity
    private lateinit var fragment: TalvaDexFragment

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun sys(key: String): String? = Settings.System.getString(cr, key)
    private fun cct() = sys("talvadex_cct")
    /**
     * Prefixes the display feature namespace, so callers pass only the feature's last part.
     */
    private fun feature(name: String) = shadowOf(app.packageManager).setSystemFeature("oplus.software.display.$name", true)

    /** Starts the page the way the launcher does: by the manifest action. */
    private fun start(highlight: String? = null) {
        // resolveActivity asks the package manager which component handles this action in this
        // package, as a launch by action would; the optional extra names a preference to
        // highlight.
        val intent = Intent("com.oplus.talvadex.action.enter").setPackage(app.packageName)
        highlight?.let { intent.putExtra(":settings:fragment_args_key", it) }
        intent.component = intent.resolveActivity(app.packageManager)
        page = Robolectric.buildActivity(ProtectEyesActivity::class.java, intent).setup().get()
        idle()
        fragment = page.supportFragmentManager.findFragmentById(R.id.main_content) as TalvaDexFragment
    }

    /**
     * Scrolls and idles so the row is bound before its view holder is looked up.
     */
    private fun row(key: String): View {
        val list = fragment.listView
        val position = (list.adapter as PreferenceGroupAdapter).getPreferenceAdapterPosition(key)
        list.scrollToPosition(position)
        idle()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun click(key: String) {
        row(key).performClick()
        idle()
    }

    /**
     * The jump row's assignment text, or null when it has none.
     */
    private fun assignment(key: String) = fragment.findPreference<COUIJumpPreference>(key)!!.assignment?.toString()

    /**
     * Sends a touch at the given fraction of the slider's width, halfway down, and idles so the
     * page's reaction runs.
     */
    private fun touch(seekBar: COUISeekBar, action: Int, fraction: Float) {
        val now = SystemClock.uptimeMillis()
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, action, seekBar.width * fraction, seekBar.height / 2f, 0))
        idle()
    }

    @Test
    fun switchAndSliderTurnIntoTheDisplayColourTemperature() {
        start()
        // With protection off the first field is 6500; turning it on makes it 4126, the value
        // already in the fourth field.
        assertEquals("6500,0,6500,4126,0", cct())

        click("key_immediately_open")
        assertEquals("1", sys("oplus_customize_eye_protect_enable"))
        assertTrue(fragment.findPreference<Preference>("color_temperature")!!.isEnabled)
        assertEquals("4126,0,6500,4126,0", cct())

        val seekBar = row("color_temperature").findViewById<COUISeekBar>(R.id.seekbar)!!
        // The slider starts at progress 38; pressing at the middle and moving to 90% of its width
        // changes the level.
        assertEquals(38, seekBar.progress)
        touch(seekBar, MotionEvent.ACTION_DOWN, 0.5f)
        touch(seekBar, MotionEvent.ACTION_MOVE, 0.9f)
        // While dragged: the changing level, marked as dragged by the user.
        val dragged = cct()!!.split(',')
        assertEquals("1", dragged[1])
        // Dragging toward the right end lowers the applied temperature below 4126.
        assertTrue(dragged[0].toInt() < 4126)
        assertEquals(sys("oplus_customize_talvadex_saved_level"), sys("oplus_customize_eye_protect_changing_level"))
        assertNull(sys("oplus_customize_eye_protect_stop_change_level"))
        // On release: progress and committed level saved, the committed level applied.
        touch(seekBar, MotionEvent.ACTION_UP, 0.9f)
        assertEquals(seekBar.progress.toString(), sys("talvadex_progress_value"))
        assertEquals(sys("oplus_customize_talvadex_saved_level"), sys("oplus_customize_eye_protect_stop_change_level"))
        // After release, the dragged temperature fills the first and fourth fields and the drag
        // flag returns to 0.
        assertEquals("${dragged[0]},0,6500,${dragged[0]},0", cct())

        // The revert link restores progress 38 and the 4126 level.
        row("color_temperature").findViewById<View>(R.id.revert_text_view)!!.performClick()
        idle()
        assertEquals(38, seekBar.progress)
        assertEquals("4126,0,6500,4126,0", cct())

        // Turning protection off disables the slider and puts 6500 back in the first field.
        click("key_immediately_open")
        assertEquals("0", sys("oplus_customize_eye_protect_enable"))
        assertFalse(fragment.findPreference<Preference>("color_temperature")!!.isEnabled)
        assertEquals("6500,0,6500,4126,0", cct())
    }

    @Test
    fun lcdSliderReleaseStoresTheLevelItApplied() {
        // This property selects the LCD path; pressing and releasing at the same point, with no
        // move, must still store the committed level.
        ShadowSystemProperties.override("ro.oplus.display.lcd_talvadex_module", "1")
        start()
        click("key_immediately_open")
        val seekBar = row("color_temperature").findViewById<COUISeekBar>(R.id.seekbar)!!
        touch(seekBar, MotionEvent.ACTION_DOWN, 0.9f)
        touch(seekBar, MotionEvent.ACTION_UP, 0.9f)
        assertEquals(sys("oplus_customize_talvadex_saved_level"), sys("oplus_customize_eye_protect_stop_change_level"))
    }

    @Test
    fun effectDialogMapsItsIndexesForTwoAndThreeEntries() {
        feature("smart_color_temperature_rhythm_health_support")
        Settings.System.putInt(cr, "oplus_customize_eye_protect_enable", 1)
        start()

        /** Opens the effect dialog, checks its size and preselected entry, and picks [index]. */
        fun pick(entries: Int, preselected: Int, index: Int): String {
            click("key_group_saturation")
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            val adapter = dialog.listView.adapter as SingleChoiceAdapter
            assertEquals(entries, adapter.count)
            assertTrue(adapter.isChecked(preselected))
            dialog.listView.performItemClick(dialog.listView, index, index.toLong())
            idle()
            // Concatenates the three flags in multicolor, normal, gray order: 001 means only
            // grayscale is on, 010 only normal and 100 only multicolor.
            return listOf("multicolor_on", "normal_on", "gray_scale_on").joinToString("") { sys(it)!! }
        }

        // Remembers the mode-change flag and blanks talvadex_cct, so the first choice visibly
        // toggles the flag and rewrites the colour temperature.
        val modeChange = sys("display_mode_change")
        Settings.System.putString(cr, "talvadex_cct", "")
        // With two entries, index 0 is normal and index 1 grayscale ("Reduced saturation").
        assertEquals("001", pick(entries = 2, preselected = 0, index = 1))
        assertEquals("Reduced saturation", assignment("key_group_saturation"))
        assertTrue(modeChange != sys("display_mode_change"))
        assertEquals("4126,0,6500,4126,0", cct())
        assertEquals("010", pick(entries = 2, preselected = 1, index = 0))

        // The true-colour feature puts multicolor first: with three entries, index 0 is
        // multicolor, 1 normal and 2 grayscale, so normal is now preselected at 1.
        feature("truecolor_eyes_protection_enable")
        assertEquals("100", pick(entries = 3, preselected = 1, index = 0))
        assertEquals("True colour", assignment("key_group_saturation"))
        assertEquals("001", pick(entries = 3, preselected = 0, index = 2))
        assertEquals("010", pick(entries = 3, preselected = 2, index = 1))
    }

    @Test
    fun rhythmPageFollowsSettingsAndOpensItsJumps() {
        feature("smart_color_temperature_rhythm_health_support")
        feature("ai_talvadex_v1_support")
        feature("talvadex_single_pulse_rm_support")
        shadowOf(app.packageManager).setSystemFeature("oplus.hardware.aon_enable", true)
        Settings.Global.putInt(cr, "com.oplus.talvadex.ai_intelligent_eye_protect_support", 1)
        Settings.System.putString(cr, Settings.System.TIME_12_24, "24")
        // The 24-hour setting fixes the summary's time format; the highlight extra names the AI
        // row.
        start(highlight = "key_preference_ai_intelligent_eye_protect")

        assertEquals("Off", assignment("key_fixed_time_open"))
        assertEquals("Off", assignment("key_preference_ai_intelligent_eye_protect"))
        assertEquals("Off", assignment("key_smart_eye_jump"))
        // With the secure switch unset, the DC row names classic dimming.
        assertEquals("Classic screen dimming", assignment("key_preference_eye_protect_dc_rm_jump"))
        // After 600 ms the highlighted row carries the highlighted tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
        assertEquals(true, row("key_preference_ai_intelligent_eye_protect").getTag(R.id.preference_highlighted))

        // Changed elsewhere while the page is in front.
        Settings.System.putInt(cr, "oplus_customize_eye_protect_enable", 1)
        // Idling lets the page pick up the changed setting before the switch is read.
        idle()
        assertTrue(fragment.findPreference<TwoStatePreference>("key_immediately_open")!!.isChecked)
        TalvaDexUtil.setAiIntelligentTalvaDexEnabled(cr, true)
        Settings.System.putInt(cr, "oplus_smart_eye_protect_enable", 1)
        Settings.Secure.putInt(cr, "display_single_pulse_settings_switch", 1)
        // A schedule starting two hours from now: the schedule switches protection off until then.
        val begin = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24
        TalvaDexUtil.setBeginTimeHour(cr, begin)
        TalvaDexUtil.setEndTimeHour(cr, (begin + 1) % 24)
        TalvaDexUtil.setFixTimeState(cr, true)
        idle()
        assertEquals("On", assignment("key_preference_ai_intelligent_eye_protect"))
        assertEquals("On", assignment("key_smart_eye_jump"))
        assertEquals("Low-flicker dimming at all brightness levels", assignment("key_preference_eye_protect_dc_rm_jump"))
        assertFalse(fragment.findPreference<TwoStatePreference>("key_immediately_open")!!.isChecked)
        // E.g. begin 1 gives "Turns on at 01:00"; trim drops whitespace around the assignment.
        assertEquals("Turns on at %02d:00".format(begin), assignment("key_fixed_time_open")!!.trim())

        // Each jump row opens its own activity; nextStartedActivity takes them off the queue in
        // click order.
        mapOf(
            "key_fixed_time_open" to TalvaDexTimeTemperatureActivity::class.java,
            "key_preference_ai_intelligent_eye_protect" to TalvaDexAiIntelligentActivity::class.java,
            "key_smart_eye_jump" to SmartTalvaDexActivity::class.java,
            "key_preference_eye_protect_dc_rm_jump" to DCTalvaDexActivity::class.java,
        ).forEach { (key, target) ->
            click(key)
            assertEquals(target.name, shadowOf(page).nextStartedActivity.component!!.className)
        }
    }
}
