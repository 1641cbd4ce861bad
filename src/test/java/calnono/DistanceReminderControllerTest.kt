/*
 * Tests the distance reminder end to end. A first job or a direct startReminder call begins a
 * check, and the shared helpers wait out its start and feed eye frames at a chosen distance. The
 * main-looper clock is then advanced, and the test reads the seedling broadcasts, the capsule
 * count setting and the Osense client's cancelled request ids. The assertions expect every check,
 * whether it shows a capsule or is abandoned, to cancel one more request id in order.
 */
package calnono

import android.hardware.Sensor
import android.hardware.SensorManager
import android.provider.Settings
import com.oplus.osense.OsenseResEventClient
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.talvadex.R
import com.oplus.talvadex.services.DistanceFirstJobService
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
class DistanceReminderControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val osense = OsenseResEventClient.getInstance()

    @Before
    fun setUp() {
        // The manager is a process-wide singleton; its controller would keep an earlier test's app.
        TalvaDexManager.instance.distanceReminder = null
        // Empties the recorded requests so each test's id lists start empty and, as the assertions
        // expect, count from 1.
        osense.reset()
        // Both the eye-protect switch and the distance switch are set on, so only the conditions
        // under test decide the outcome.
        Settings.System.putInt(resolver, "oplus_smart_eye_protect_enable", 1)
        Settings.System.putInt(resolver, "oplus_customize_smart_distance_reminder_enable", 1)
    }

    @Test
    fun faceAt25cmShowsDistanceCapsuleFor30sAndFaceAt40cmShowsNothing() {
        runDistanceFirstJob()
        idleUntilSampling()
        // Five frames with eyes open (0.8), each giving a face distance of 25 cm.
        repeat(5) { frame(0.8f, 25.0) }
        // Two more seconds let the check decide from the frames it took.
        idle(2)
        // single() also asserts that exactly one START broadcast was sent.
        val start = starts(app).single()
        // The init-data extra is a JSON string whose "initData" object carries the card's texts.
        val card = JSONObject(start.getStringExtra(SeedlingTool.EXTRA_INIT_DATA)!!).getJSONObject("initData")
        assertEquals(app.getString(R.string.capsule_screen_distance_nearly), card.getString("SeedingTitle"))
        assertEquals(app.getString(R.string.capsule_screen_distance_nearly_summary), card.getString("SeedlingSummary"))
        assertEquals(app.getString(R.string.capsule_screen_distance_nearly_title), card.getString("SeedlingTopText"))
        assertEquals(1, Settings.System.getInt(resolver, "seedling_distance_capsule_count", 0))
        // The request stays held while the capsule is showing.
        assertTrue(osense.cancelledRequestIds.isEmpty())
        // After 30 s the capsule ends with an END broadcast and request 1 is cancelled.
        idle(30)
        assertEquals(SeedlingIntentFlagEnum.END.ordinal, seedlings(app).last().getIntExtra(SeedlingTool.EXTRA_FLAG, -1))
        assertEquals(listOf(1), osense.cancelledRequestIds)

        // Clears the first run's broadcasts so starts() sees only the second check.
        shadowOf(app).clearBroadcastIntents()
        runDistanceFirstJob()
        idleUntilSampling()
        repeat(5) { frame(0.8f, 40.0) }
        idle(2)
        assertTrue(starts(app).isEmpty())
        // No capsule at 40 cm, so the count stays at 1.
        assertEquals(1, Settings.System.getInt(resolver, "seedling_distance_capsule_count", 0))
        assertEquals(listOf(1, 2), osense.cancelledRequestIds)
        // Both requests are released, and none stay open.
        assertTrue(osense.activeRequests.isEmpty())
    }

    @Test
    fun gameModeDarknessOrNoFaceEndTheCheckAndReleaseTheFreezeDelay() {
        // Built directly, so startReminder runs without the first job.
        val controller = DistanceReminderController(app)

        // With the game-mode flag set, the check ends within the 5 s start and shows nothing.
        Settings.Global.putInt(resolver, "debug_gamemode_value", 1)
        controller.startReminder()
        idle(5)
        assertEquals(listOf(1), osense.cancelledRequestIds)
        Settings.Global.putInt(resolver, "debug_gamemode_value", 0)

        // Darker than 5 lux: the front camera cannot find a face.
        val sensorManager = app.getSystemService(SensorManager::class.java)!!
        val light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT)
        // The light sensor is registered so the controller's listener can receive the 4 lux
        // reading.
        shadowOf(sensorManager).addSensor(light)
        controller.startReminder()
        shadowOf(sensorManager).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(light).setValues(floatArrayOf(4f)).build()
        )
        idle(5)
        assertEquals(listOf(1, 2), osense.cancelledRequestIds)

        // Allowed, but no face in front of the camera: the average distance is 0.
        controller.startReminder()
        // No frames are fed, so the averaged distance stays 0.
        idleUntilSampling()
        idle(2)
        assertEquals(listOf(1, 2, 3), osense.cancelledRequestIds)
        assertTrue(starts(app).isEmpty())
    }

    /**
     * The job service is created and started, then await polls wall-clock time (up to 5 s) until
     * it reports the job finished.
     */
    private fun runDistanceFirstJob() {
        val service = Robolectric.buildService(DistanceFirstJobService::class.java).create().get()
        service.onStartJob(null)
        await { shadowOf(service).isJobFinished }
    }
}
