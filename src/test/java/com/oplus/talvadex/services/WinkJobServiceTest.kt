/*
 * Runs WinkJobService's onStartJob directly and checks the wink screen-time setting. On a first
 * run, with the first-job flag unset, it stores the current time. Once the flag is 1, a later run
 * leaves the stored value alone, and onStopJob writes the flag back to 0.
 */
package com.oplus.talvadex.services

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The worker's 60 s wait is a real Thread.sleep, which Robolectric's clock does not drive; the run
 * is stopped before it ends, which onStopJob allows.
 */
@RunWith(RobolectricTestRunner::class)
class WinkJobServiceTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver

    @Test
    fun firstRunStartsTheScreenTimeLaterRunsKeepItAndStoppingClearsTheFlag() {
        val before = System.currentTimeMillis()
        val first = Robolectric.buildService(WinkJobService::class.java).create().get()
        first.onStartJob(null)
        val screenTime = Settings.System.getLong(resolver, "smart_wink_screen_time", 0)
        // The stored time is only bounded from below, by the clock read before the service was
        // built.
        assertTrue(screenTime >= before)
        first.onStopJob(null)

        // WinkFirstJobService has run.
        Settings.System.putInt(resolver, "smart_eye_protect_wink_first_job", 1)
        // 1 is a marker: if the run rewrote the screen time, this value would change.
        Settings.System.putLong(resolver, "smart_wink_screen_time", 1L)
        val later = Robolectric.buildService(WinkJobService::class.java).create().get()
        later.onStartJob(null)
        assertEquals(1L, Settings.System.getLong(resolver, "smart_wink_screen_time", 0))
        later.onStopJob(null)
        // The default is 1, so the check fails if onStopJob left the flag alone.
        assertEquals(0, Settings.System.getInt(resolver, "smart_eye_protect_wink_first_job", 1))
    }
}
