/*
 * Starts AiTalvaDexService through Robolectric's service controller and checks what each start
 * leaves behind: a foreground notification with id 1 and the mode title, the pending job ids and
 * the distance first-job flag. The seedling-card test setting is read by the running service.
 * Value 1 sends one seedling START broadcast, a start with value 5 schedules only job 59, and
 * value 6 keeps the eye-blink detector sampling inside SeedlingTestService until onStopJob.
 * Destroying the service leaves no job pending.
 */
package com.oplus.talvadex.services

import android.app.Notification
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import calnono.TalvaDexManager
import calnono.await
import com.aiunit.aon.detector.EyeBlinkDetector
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import com.oplus.talvadex.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiTalvaDexServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val jobs = app.getSystemService(JobScheduler::class.java)!!

    @Before
    fun setUp() {
        // The manager is a process-wide singleton; its controllers would keep an earlier test's app.
        TalvaDexManager.instance.distanceReminder = null
        TalvaDexManager.instance.eyeReminder = null
    }

    @Test
    fun startRunsInForegroundSchedulesBothJobsAndWatchesTheCardTestValue() {
        // startCommand(0, 1) passes no flags and start id 1. The intent has no isReboot extra, so
        // this is a plain start.
        val controller = Robolectric.buildService(AiTalvaDexService::class.java, Intent()).create().startCommand(0, 1)
        val notification = shadowOf(controller.get()).lastForegroundNotification
        assertEquals(1, shadowOf(controller.get()).lastForegroundNotificationId)
        assertEquals(app.getString(R.string.protect_eyes_mode), notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals(listOf(55, 57), pendingJobIds())
        // A plain start writes 0 to the distance first-job flag; the reboot start in the next test
        // writes 1.
        assertEquals(0, Settings.System.getInt(resolver, "smart_eye_protect_distance_first_job", -1))

        Settings.System.putInt(resolver, "smart_eye_protect_seedling_card_test", 1)
        // The setting change reaches the service only after the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        // single fails the test unless exactly one START seedling broadcast was sent.
        val start = shadowOf(app).broadcastIntents.single {
            it.action == SeedlingTool.ACTION_SEEDLING &&
                it.getIntExtra(SeedlingTool.EXTRA_FLAG, -1) == SeedlingIntentFlagEnum.START.ordinal
        }
        assertTrue(start.getStringExtra(SeedlingTool.EXTRA_INIT_DATA)!!.contains(app.getString(R.string.capsule_screen_distance_nearly)))
        assertTrue(start.getBooleanExtra(SeedlingTool.EXTRA_REQUEST_SHOW_PANEL, false))

        Settings.System.putInt(resolver, "smart_eye_protect_seedling_card_test", 0)
        controller.destroy()
        // Destroy leaves neither job pending.
        assertEquals(emptyList<Int>(), pendingJobIds())
    }

    @Test
    fun rebootStartDelaysTheFirstDistanceCheckAndScreenOffOrTestValuesScheduleNoReminderJob() {
        Robolectric.buildService(AiTalvaDexService::class.java, Intent().putExtra("isReboot", true)).create().startCommand(0, 1)
        assertEquals(listOf(55, 57), pendingJobIds())
        assertEquals(1, Settings.System.getInt(resolver, "smart_eye_protect_distance_first_job", -1))
        // Jobs are cleared between starts, so each later assertion sees only what that start
        // scheduled.
        jobs.cancelAll()

        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(false)
        Robolectric.buildService(AiTalvaDexService::class.java, Intent()).create().startCommand(0, 1)
        // With the screen not interactive, a start schedules no job at all.
        assertEquals(emptyList<Int>(), pendingJobIds())

        shadowOf(app.getSystemService(PowerManager::class.java)).setIsInteractive(true)
        Settings.System.putInt(resolver, "smart_eye_protect_seedling_card_test", 5)
        Robolectric.buildService(AiTalvaDexService::class.java, Intent()).create().startCommand(0, 1)
        // Test value 5 swaps the usual two jobs for job 59 alone.
        assertEquals(listOf(59), pendingJobIds())
    }

    @Test
    fun testValue6KeepsTheEyeDetectorSamplingUntilTheJobStops() {
        Settings.System.putInt(resolver, "smart_eye_protect_seedling_card_test", 6)
        // The count that feed returns before the job starts is the baseline that the later check
        // must exceed.
        val running = EyeBlinkDetector.feed(null)
        val service = Robolectric.buildService(SeedlingTestService::class.java).create().get()
        service.onStartJob(null)
        await { EyeBlinkDetector.feed(null) > running }
        service.onStopJob(null)
        // The stop counts as done only once the service shadow reports the job finished.
        await { shadowOf(service).isJobFinished }
    }

    /**
     * Ids are sorted so the list comparisons do not depend on the scheduler's order.
     */
    private fun pendingJobIds() = jobs.allPendingJobs.map { it.id }.sorted()
}
