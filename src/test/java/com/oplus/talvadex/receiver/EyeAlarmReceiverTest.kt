package com.oplus.talvadex.receiver

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import org.junit.After
import calnono.TalvaDexManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The fixed-time schedule run from settings and delivered broadcasts. java.util.Calendar reads the
 * real clock, so the wall clock is moved by switching the default time zone: the range is set
 * around "now" and a zone shift of +1 h puts the wall clock on the range end, -1 h on its start.
 */
@RunWith(RobolectricTestRunner::class)
class EyeAlarmReceiverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cr = app.contentResolver
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val savedZone = TimeZone.getDefault()
    private var t0 = 0L

    @After
    fun restoreZone() = TimeZone.setDefault(savedZone)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun zone(hours: Int) = TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", hours)))
    private fun enabled() = Settings.System.getInt(cr, "oplus_customize_eye_protect_enable", -1)

    /** Fixed time on, with the range one hour either side of the current minute. */
    private fun fixedTimeAroundNow() {
        val now = Calendar.getInstance()
        t0 = now.timeInMillis / MIN * MIN
        val h = now.get(Calendar.HOUR_OF_DAY)
        val m = now.get(Calendar.MINUTE)
        Settings.System.putInt(cr, "talvadex_begin_time_hour", (h + 23) % 24)
        Settings.System.putInt(cr, "talvadex_begin_time_min", m)
        Settings.System.putInt(cr, "talvadex_end_time_hour", (h + 1) % 24)
        Settings.System.putInt(cr, "talvadex_end_time_min", m)
        Settings.System.putInt(cr, "fix_time_state", 1)
        idle()
    }

    private fun onlyAlarm(action: String, at: Long): ScheduledAlarm {
        assertEquals(1, alarms.scheduledAlarms.size)
        val alarm = alarms.scheduledAlarms[0]
        assertEquals(action, shadowOf(alarm.operation).savedIntent.action)
        assertEquals(Date(at), Date(alarm.triggerAtMs))
        return alarm
    }

    private fun fire(alarm: ScheduledAlarm) {
        alarms.fireAlarm(alarm)
        idle()
    }

    @Test
    fun alarmsSwitchProtectionAtTheRangeEdgesAndReArm() {
        zone(0)
        fixedTimeAroundNow()
        assertEquals(1, enabled())
        assertTrue(TalvaDexManager.instance.isTalvaDexOn())
        val close = onlyAlarm(CLOSE, t0 + HOUR)
        // The range goes to the timer begin-time setting as "HH:mm"; the active time is the
        // pending alarm's date-time.
        val start = Calendar.getInstance().apply { timeInMillis = t0 - HOUR }
        assertEquals(String.format("%02d:%02d", start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)),
            Settings.System.getString(cr, "oplus_customize_eye_protect_timer_begin_time"))
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(t0 + HOUR)),
            Settings.System.getString(cr, "oplus_customize_eye_protect_timer_active_time"))

        zone(1) // the wall clock reads the range end, which is exclusive
        fire(close)
        assertEquals(0, enabled())
        val open = onlyAlarm(OPEN, t0 + 22 * HOUR)

        zone(-1) // the wall clock reads the range start
        fire(open)
        assertEquals(1, enabled())
        onlyAlarm(CLOSE, t0 + 2 * HOUR)

        // A range edited on the page (end moved, change flag flipped) moves the pending alarm.
        val end = Calendar.getInstance().apply { timeInMillis = t0 + 4 * HOUR }
        Settings.System.putInt(cr, "talvadex_end_time_hour", end.get(Calendar.HOUR_OF_DAY))
        Settings.System.putInt(cr, "talvadex_fix_time_change", 1)
        idle()
        onlyAlarm(CLOSE, t0 + 4 * HOUR)
    }

    @Test
    fun manualOffHoldsUntilTheActiveTime() {
        zone(-12)
        fixedTimeAroundNow()
        Settings.System.putInt(cr, "oplus_customize_eye_protect_enable", 0)
        idle()
        onlyAlarm(OPEN, t0 + 23 * HOUR)

        // Inside the range, before the next open: time changes and a locked boot keep it off.
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        idle()
        assertEquals(0, enabled())
        app.sendBroadcast(Intent(Intent.ACTION_LOCKED_BOOT_COMPLETED))
        idle()
        assertEquals(0, enabled())
        onlyAlarm(OPEN, t0 + 23 * HOUR)

        // A day later, past the active time, the range wins again.
        zone(12)
        app.sendBroadcast(Intent(Intent.ACTION_TIMEZONE_CHANGED))
        idle()
        assertEquals(1, enabled())
        onlyAlarm(CLOSE, t0 + HOUR)
    }

    @Test
    fun childrenModeDefersTheAlarmAndFixedTimeOffStopsTheSchedule() {
        shadowOf(app.packageManager).setSystemFeature("oplus.software.display.children_mode_support", true)
        zone(0)
        fixedTimeAroundNow()
        Settings.Global.putInt(cr, "children_mode_on", 1)
        idle()
        zone(1)
        fire(onlyAlarm(CLOSE, t0 + HOUR))
        assertEquals(1, enabled())
        // Leaving children mode applies what the range says.
        Settings.Global.putInt(cr, "children_mode_on", 0)
        idle()
        assertEquals(0, enabled())
        onlyAlarm(OPEN, t0 + 22 * HOUR)

        // Fixed time off cancels the alarm, and a stray open alarm then changes nothing.
        Settings.System.putInt(cr, "fix_time_state", 0)
        idle()
        assertTrue(alarms.scheduledAlarms.isEmpty())
        zone(0)
        assertFalse(TalvaDexManager.instance.isTalvaDexOn())
        app.sendBroadcast(Intent(OPEN).setPackage(app.packageName))
        idle()
        assertEquals(0, enabled())
    }

    private companion object {
        const val OPEN = "com.oplus.talvadex.intent_open_alarm"
        const val CLOSE = "com.oplus.talvadex.intent_close_alarm"
        const val MIN = 60_000L
        const val HOUR = 60 * MIN
    }
}
