/*
 * Tests the wink reminder. After a 5 s start, frames are counted for 60 s, and the check decides
 * first by blink count and then by frames without open eyes. Otherwise it falls back to a distance
 * score that screen time and ambient light change. sample() bundles the wait, the frames and the
 * 60 s window. Orientation picks the result: remind type 12 with the panel flag in portrait, type
 * 0 (the capsule) in landscape.
 */
package calnono

import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.Settings
import com.oplus.osense.OsenseResEventClient
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.talvadex.R
import com.oplus.talvadex.services.WinkFirstJobService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class WinkReminderControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val osense = OsenseResEventClient.getInstance()

    @Before
    fun setUp() {
        // The manager is a process-wide singleton; its controller would keep an earlier test's app.
        TalvaDexManager.instance.eyeReminder = null
        osense.reset()
        Settings.System.putInt(resolver, "oplus_smart_eye_protect_enable", 1)
        Settings.System.putInt(resolver, "oplus_customize_smart_wink_reminder_enable", 1)
    }

    @Test
    fun tenBlinksInAMinuteShowWinkPanelElevenShowNothing() {
        runWinkFirstJob()
        // The first job records that it ran in this setting.
        assertEquals(1, Settings.System.getInt(resolver, "smart_eye_protect_wink_first_job", 0))
        // Ten open/closed pairs count as ten blinks within the minute, which is enough for a
        // reminder.
        sample(blinks = 10)
        val start = starts(app).single()
        val card = JSONObject(start.getStringExtra(SeedlingTool.EXTRA_INIT_DATA)!!).getJSONObject("initData")
        assertEquals(app.getString(R.string.capsule_screen_wink_eye_title), card.getString("SeedingTitle"))
        assertEquals(app.getString(R.string.capsule_screen_wink_eye_summary), card.getString("SeedlingSummary"))
        // Portrait: the panel.
        assertEquals(12, start.getIntExtra(SeedlingTool.EXTRA_REMIND_TYPE, -1))
        assertTrue(start.getBooleanExtra(SeedlingTool.EXTRA_REQUEST_SHOW_PANEL, false))
        // A panel raises the panel count, not the capsule count.
        assertEquals(1, Settings.System.getInt(resolver, "seedling_wink_panel_count", 0))
        assertTrue(osense.cancelledRequestIds.isEmpty())
        // The panel ends after 30 s and releases request 1.
        idle(30)
        assertEquals(SeedlingIntentFlagEnum.END.ordinal, seedlings(app).last().getIntExtra(SeedlingTool.EXTRA_FLAG, -1))
        assertEquals(listOf(1), osense.cancelledRequestIds)

        shadowOf(app).clearBroadcastIntents()
        runWinkFirstJob()
        // Eleven blinks are not counted as too few, so no reminder; request 2 is only cancelled.
        sample(blinks = 11)
        assertTrue(starts(app).isEmpty())
        assertEquals(listOf(1, 2), osense.cancelledRequestIds)
    }

    @Test
    fun threeBlinksNeedFewerThan75ClosedFramesAndTwoBlinksFallBackToTheDistanceScore() {
        val controller = WinkReminderController(app)
        // 3 blinks and 71 more closed frames: 74 frames without open eyes.
        controller.startReminder()
        sample(blinks = 3, closedAfter = 71)
        assertEquals(1, starts(app).size)
        // Lets the first reminder end and release request 1 before the next check starts.
        idle(30)
        // One more closed frame (75) ends the check.
        controller.startReminder()
        sample(blinks = 3, closedAfter = 72)
        assertEquals(1, starts(app).size)
        // Request 1 went with the first reminder and request 2 with this check, which showed
        // nothing.
        assertEquals(listOf(1, 2), osense.cancelledRequestIds)
        // Screen time ~0 h, task -0.5: the score passes 10 from about 90.7 cm on.
        controller.startReminder()
        // At 90 cm the two-blink fallback score stays under 10.
        sample(blinks = 2, cm = 90.0)
        assertEquals(1, starts(app).size)
        assertEquals(listOf(1, 2, 3), osense.cancelledRequestIds)
        controller.startReminder()
        sample(blinks = 2, cm = 91.0)
        // At 91 cm, past the crossing point, a second reminder starts.
        assertEquals(2, starts(app).size)
    }

    @Test
    fun longScreenTimeOrDimLightScoreTheDistanceAfterTwoSeconds() {
        // Landscape makes the reminder a capsule only.
        RuntimeEnvironment.setQualifiers("+land")
        val controller = WinkReminderController(app)
        // 2 h of screen time, face at 30 cm: score 31.88.
        Settings.System.putLong(resolver, "smart_wink_screen_time", System.currentTimeMillis() - 2 * 3_600_000L)
        controller.startReminder()
        idleUntilSampling()
        // No blink pairs are fed; the screen-time path decides from distance after 2 s instead of
        // the 60 s count.
        repeat(5) { frame(0.8f, 30.0) }
        idle(2)
        val start = starts(app).single()
        // Landscape: the capsule only.
        assertEquals(0, start.getIntExtra(SeedlingTool.EXTRA_REMIND_TYPE, -1))
        assertEquals(1, Settings.System.getInt(resolver, "seedling_wink_capsule_count", 0))

        // No screen time, but dimmer than 50 lux: same 2 s path, score below 10 at 30 cm.
        Settings.System.putLong(resolver, "smart_wink_screen_time", System.currentTimeMillis())
        val sensorManager = app.getSystemService(SensorManager::class.java)!!
        val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        shadowOf(sensorManager).addSensor(light)
        controller.startReminder()
        // 30 lux is under 50, so the 2 s distance path is still taken.
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(light).setValues(floatArrayOf(30f)).build()
        )
        idleUntilSampling()
        repeat(5) { frame(0.8f, 30.0) }
        idle(2)
        // Only id 2 is cancelled: the first capsule's 30 s have not run out, so request 1 is still
        // held.
        assertEquals(listOf(2), osense.cancelledRequestIds)
        assertEquals(1, starts(app).size)
    }

    private fun runWinkFirstJob() {
        val service = Robolectric.buildService(WinkFirstJobService::class.java).create().get()
        service.onStartJob(null)
        await { shadowOf(service).isJobFinished }
    }

    /** Waits out the 5 s start, then feeds [blinks] open/closed pairs and [closedAfter] closed frames over the 60 s count. */
    private fun sample(blinks: Int, closedAfter: Int = 0, cm: Double = 40.0) {
        // Waits out the start until the detector takes frames.
        idleUntilSampling()
        repeat(blinks) {
            // Each blink is one open frame (0.8) followed by one closed frame (0.05).
            frame(0.8f, cm)
            frame(0.05f, cm)
        }
        repeat(closedAfter) { frame(0.05f, cm) }
        // Lets the 60 s counting window close and the check decide.
        idle(60)
    }
}
