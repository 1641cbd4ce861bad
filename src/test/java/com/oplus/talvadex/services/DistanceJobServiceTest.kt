package com.oplus.talvadex.services

import android.app.job.JobScheduler
import android.provider.Settings
import calnono.TalvaDexManager
import com.oplus.osense.OsenseResEventClient
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The worker's 60 s wait is a real Thread.sleep, which Robolectric's clock does not drive, so each
 * run is stopped (onStopJob interrupts the wait) and the scheduling after the wait is not reached.
 */
@RunWith(RobolectricTestRunner::class)
class DistanceJobServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val osense = OsenseResEventClient.getInstance()

    @Before
    fun setUp() {
        // The manager is a process-wide singleton; its controller would keep an earlier test's app.
        TalvaDexManager.instance.distanceReminder = null
        osense.reset()
    }

    @Test
    fun firstRunStartsTheReminderAndSetsTheFlagLaterRunsOnlyWait() {
        runAndStop()
        // The reminder's freeze-delay request shows it was started.
        assertEquals(listOf(1), osense.activeRequests.keys.toList())
        assertEquals(1, Settings.System.getInt(resolver, "smart_eye_protect_distance_first_job", 0))
        // The interrupted wait schedules no first-distance job.
        assertEquals(emptyList<Any>(), app.getSystemService(JobScheduler::class.java)!!.allPendingJobs)

        runAndStop()
        assertEquals(listOf(1), osense.activeRequests.keys.toList())
    }

    private fun runAndStop() {
        val service = Robolectric.buildService(DistanceJobService::class.java).create().get()
        service.onStartJob(null)
        service.onStopJob(null)
        val deadline = System.nanoTime() + 5_000_000_000L
        while (!shadowOf(service).isJobFinished) {
            check(System.nanoTime() < deadline) { "job not finished" }
            Thread.yield()
        }
    }
}
