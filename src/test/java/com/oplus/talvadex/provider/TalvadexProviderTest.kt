/*
 * Drives the app's provider through ContentResolver.call, where the method string picks a table
 * (system or secure) and a direction (GET or PUT), and checks that each value lands in the
 * matching Settings table for user 0. The second test writes the screen-off key through the same
 * call, with a device feature and three enable switches set, and checks which reminder jobs are
 * then pending. setUp clears the manager's two reminder controllers before each test.
 */
package com.oplus.talvadex.provider

import android.app.job.JobScheduler
import android.os.Bundle
import android.provider.Settings
import calnono.TalvaDexManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import talvadex.settings.SecureSettings
import talvadex.settings.SystemSettings

@RunWith(RobolectricTestRunner::class)
class TalvadexProviderTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    @Before
    fun setUp() {
        // The manager is a process-wide singleton; its controllers would keep an earlier test's app.
        TalvaDexManager.instance.distanceReminder = null
        TalvaDexManager.instance.eyeReminder = null
    }

    /**
     * Every call goes to the same authority and passes user 0. The value extra is added only when
     * a value is given, so GET calls send just the name.
     */
    private fun call(method: String, name: String, value: String? = null): Bundle? =
        resolver.call("com.oplus.talvadex", method, name, Bundle().apply {
            if (value != null) putString("value", value)
            putInt("user_id", 0)
        })

    @Test
    fun putThenGetSystemAndSecureValuesForTheUser() {
        call("talvadex_PUT_system", "talvadex_test_system", "on")
        assertEquals("on", call("talvadex_GET_system", "talvadex_test_system")!!.getString("value"))
        assertEquals("on", Settings.System.getStringForUser(resolver, "talvadex_test_system", 0))

        call("talvadex_PUT_secure", "talvadex_test_secure", "7")
        assertEquals("7", call("talvadex_GET_secure", "talvadex_test_secure")!!.getString("value"))
        assertEquals("7", Settings.Secure.getStringForUser(resolver, "talvadex_test_secure", 0))

        // The app's own accessors go through the same calls.
        SystemSettings.writeInt(resolver, "oplus_customize_eye_protect_enable", 1)
        assertEquals(1, Settings.System.getInt(resolver, "oplus_customize_eye_protect_enable", 0))
        SecureSettings.writeInt(resolver, "display_single_pulse_settings_switch", 1)
        assertEquals(1, SecureSettings.readInt(resolver, "display_single_pulse_settings_switch", -1))

        // A method naming the global table is not served: the call returns null and the system
        // value written above still reads "on".
        assertNull(call("talvadex_PUT_global", "talvadex_test_system", "off"))
        assertEquals("on", Settings.System.getString(resolver, "talvadex_test_system"))
    }

    @Test
    fun screenOnStartsAndScreenOffStopsTheSmartReminderJobs() {
        shadowOf(app.packageManager).setSystemFeature("oplus.software.display.ai_talvadex_v1_support", true)
        Settings.System.putInt(resolver, "oplus_smart_eye_protect_enable", 1)
        Settings.System.putInt(resolver, "oplus_customize_smart_distance_reminder_enable", 1)
        Settings.System.putInt(resolver, "oplus_customize_smart_wink_reminder_enable", 1)
        val jobs = app.getSystemService(JobScheduler::class.java)!!

        call("talvadex_PUT_system", "smart_talvadex_screen_off", "0")
        // With the feature and all three switches on, screen on (value "0") leaves exactly two
        // pending jobs, ids 55 and 57, in any order.
        assertEquals(setOf(55, 57), jobs.allPendingJobs.map { it.id }.toSet())

        call("talvadex_PUT_system", "smart_talvadex_screen_off", "1")
        assertEquals(emptyList<Int>(), jobs.allPendingJobs.map { it.id })
        // After screen off no job is pending, and the distance first-job flag reads 1 rather than
        // the default 0.
        assertEquals(1, Settings.System.getInt(resolver, "smart_eye_protect_distance_first_job", 0))
    }
}
