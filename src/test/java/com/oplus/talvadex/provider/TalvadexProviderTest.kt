package com.oplus.talvadex.provider

import android.app.job.JobScheduler
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import calnono.TalvaDexManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TalvadexProviderTest {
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
    fun screenOnSchedulesTheReminderJobsAndScreenOffCancelsThem() {
        Settings.System.putInt(resolver, "oplus_smart_eye_protect_enable", 1)
        Settings.System.putInt(resolver, "oplus_customize_smart_distance_reminder_enable", 1)
        Settings.System.putInt(resolver, "oplus_customize_smart_wink_reminder_enable", 1)
        // Without AI eye protect V1 the value is only stored.
        putScreenOff("0")
        assertEquals(emptyList<Int>(), pendingJobIds())

        shadowOf(app.packageManager).setSystemFeature("oplus.software.display.ai_talvadex_v1_support", true)
        putScreenOff("0")
        assertEquals(listOf(55, 57), pendingJobIds())

        Settings.System.putInt(resolver, "smart_eye_protect_wink_first_job", 1)
        putScreenOff("1")
        assertEquals(emptyList<Int>(), pendingJobIds())
        // The next screen-on distance run waits instead of checking at once; the wink run starts
        // its screen time anew.
        assertEquals(1, Settings.System.getInt(resolver, "smart_eye_protect_distance_first_job", 0))
        assertEquals(0, Settings.System.getInt(resolver, "smart_eye_protect_wink_first_job", 1))
    }

    private fun putScreenOff(value: String) {
        resolver.call(
            Uri.parse("content://com.oplus.talvadex"), "talvadex_PUT_system", "smart_talvadex_screen_off",
            Bundle().apply { putString("value", value) }
        )
    }

    private fun pendingJobIds() = jobs.allPendingJobs.map { it.id }.sorted()
}
