/*
 * Drives the scheduled-time screen through its intent action and checks both the text it shows and
 * the system settings it writes. start resolves the action in the app package, optionally adds a
 * start_from extra, sets up the activity and idles the looper. tap clicks the row two levels above
 * a time text, which opens that row's picker. pick sets the hour and minute, then advances the
 * clock a full second, so the delayed apply and any follow-up apply after a nudge both run. int
 * reads settings back with -1 standing for never written.
 */
package com.oplus.talvadex.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.TwoStatePreference
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.widget.LocalTalvaDexTimePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TalvaDexTimeTemperatureActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cr = app.contentResolver

    private fun start(extra: String? = null): TalvaDexTimeTemperatureActivity {
        val intent = Intent("com.oplus.talvadex.action.talvadex_time").setPackage(app.packageName)
        extra?.let { intent.putExtra("start_from", it) }
        intent.component = intent.resolveActivity(app.packageManager)
        val activity = Robolectric.buildActivity(TalvaDexTimeTemperatureActivity::class.java, intent).setup().get()
        idle()
        return activity
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun text(a: Activity, id: Int) = a.requireViewById<TextView>(id).text.toString().trim()
    /** The preference row holding the time text (the row is the click target). */
    private fun tap(a: Activity, timeTextId: Int) {
        (a.requireViewById<View>(timeTextId).parent.parent as View).performClick()
        idle()
    }
    private fun pick(picker: LocalTalvaDexTimePicker, hour: Int, minute: Int) {
        picker.setCurrentHour(hour)
        picker.setCurrentMinute(minute)
        // Applied 500 ms after the last change; a nudged time is applied once more after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    }
    private fun int(key: String) = Settings.System.getInt(cr, key, -1)

    @Test
    fun switchOnThenPickACloseTime() {
        // Seeds the comma-separated exclusion list with both raw time keys, so the check after the
        // switch click can see them removed.
        Settings.System.putString(cr, SEARCH_KEY, "open_protect_eye_time_raw,close_protect_eye_time_raw")
        val a = start()
        val fragment = a.supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>().single()
        val category = fragment.findPreference<Preference>("key_fixed_time_settings")!!
        // With the schedule off, the time category starts hidden and appears only after the switch
        // is clicked.
        assertEquals(false, category.isVisible)

        fragment.findPreference<TwoStatePreference>("key_fixed_time_open")!!.performClick()
        idle()
        assertEquals(1, int("fix_time_state"))
        assertFalse(Settings.System.getString(cr, SEARCH_KEY).contains("protect_eye_time_raw"))
        assertTrue(category.isVisible)
        // With no times stored, the rows show the default begin and end, and the end carries the
        // next-day label.
        assertEquals("10:00 PM", text(a, R.id.open_time))
        assertEquals("Next day 7:00 AM", text(a, R.id.close_time))
        // The time rows' titles are drawn like the "Scheduled" title, not greyed as if disabled.
        val scheduled = ArrayList<View>().also { a.window.decorView.findViewsWithText(it, "Scheduled", View.FIND_VIEWS_WITH_TEXT) }
        for (id in listOf(R.id.open_time, R.id.close_time)) {
            assertEquals((scheduled.single { it.id == android.R.id.title } as TextView).currentTextColor,
                (a.requireViewById<View>(id).parent as View).requireViewById<TextView>(android.R.id.title).currentTextColor)
        }

        tap(a, R.id.close_time)
        pick(a.requireViewById(R.id.close_time_picker), 6, 30)
        // Picking 6:30 stores the end hour and minute and sets the change flag to 1.
        assertEquals(listOf(6, 30, 1), listOf(int("talvadex_end_time_hour"), int("talvadex_end_time_min"), int("talvadex_fix_time_change")))
        assertEquals("Next day 6:30 AM", text(a, R.id.close_time))
    }

    @Test
    fun breenoStartShows24HourTimesPickersExcludeEachOtherAndEqualTimesAreNudged() {
        // Forcing the 24-hour setting switches both rows to zero-padded text such as 08:00.
        Settings.System.putString(cr, Settings.System.TIME_12_24, "24")
        Settings.System.putInt(cr, "talvadex_begin_time_hour", 8)
        Settings.System.putInt(cr, "talvadex_end_time_hour", 20)
        // This start_from value turns the schedule on by itself, without any click on the switch.
        val a = start("breeno")
        assertEquals(1, int("fix_time_state"))
        assertEquals("08:00", text(a, R.id.open_time))
        assertEquals("20:00", text(a, R.id.close_time))

        tap(a, R.id.open_time)
        val openPicker = a.requireViewById<LocalTalvaDexTimePicker>(R.id.open_time_picker)
        // Tapping a row expands its picker; tapping the other row later collapses this one, as
        // checked further down.
        assertEquals(View.VISIBLE, openPicker.visibility)
        // A begin equal to the end moves one minute earlier.
        pick(openPicker, 20, 0)
        // 20:00 equals the stored end of 20:00, so the stored begin becomes 19:59 instead.
        assertEquals(listOf(19, 59), listOf(int("talvadex_begin_time_hour"), int("talvadex_begin_time_min")))
        assertEquals("19:59", text(a, R.id.open_time))

        tap(a, R.id.close_time)
        assertEquals(View.GONE, openPicker.visibility)
        // An end equal to the begin moves one minute later.
        pick(a.requireViewById(R.id.close_time_picker), 19, 59)
        // 19:59 equals the begin that was just nudged to 19:59, so the stored end becomes 20:00
        // instead.
        assertEquals(listOf(20, 0), listOf(int("talvadex_end_time_hour"), int("talvadex_end_time_min")))
        assertEquals("20:00", text(a, R.id.close_time))
    }

    private companion object {
        const val SEARCH_KEY = "com.oplus.talvadex.OplusTalvaDexSearchProvider2_nonIndexKey"
    }
}
