/*
 * Tests the smart eye protection page. Switching it on the first time leads through a guide dialog
 * and an introduction dialog before the settings are written, AiTalvaDexService starts and two
 * reminder jobs are scheduled. Turning off the distance and wink reminders one at a time cancels
 * each job. When none is left, the whole feature turns off, its settings group hides and the
 * service stops. TalvaDexManager and OsenseResEventClient are reached through shared instances, so
 * both are reset before each test.
 */
package app.talvadex.settings

import android.app.job.JobScheduler
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import calnono.TalvaDexManager
import com.oplus.anim.EffectiveAnimationView
import com.oplus.osense.OsenseResEventClient
import com.oplus.talvadex.R
import com.oplus.talvadex.services.AiTalvaDexService
import com.oplus.talvadex.ui.activity.SmartTalvaDexActivity
import com.oplus.talvadex.ui.widget.SmartAlertDialogView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import talvadex.JobSchedulerHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SmartTalvaDexFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    /**
     * Robolectric's JobScheduler for this app; pending jobs are read from it after the page acts.
     */
    private val jobs = app.getSystemService(JobScheduler::class.java)!!

    @Before
    fun dropRemindersOfEarlierTests() {
        // The manager is a process-wide singleton; reminders made in an earlier test keep that
        // test's context (and its JobScheduler).
        TalvaDexManager.instance.distanceReminder = null
        TalvaDexManager.instance.eyeReminder = null
        // Reset so that the activeRequests check at the end of the reminder test sees only that
        // test's requests.
        OsenseResEventClient.getInstance().reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun start(): SmartTalvaDexFragment {
        val activity = Robolectric.buildActivity(SmartTalvaDexActivity::class.java).setup().get()
        idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<SmartTalvaDexFragment>().single()
    }

    /**
     * Scrolls and idles so the row is bound, clicks it, then idles again so dialogs and setting
     * writes finish.
     */
    private fun clickRow(fragment: SmartTalvaDexFragment, key: String) {
        val position = (fragment.listView.adapter as PreferenceGroup.PreferencePositionCallback)
            .getPreferenceAdapterPosition(key)
        fragment.listView.scrollToPosition(position)
        idle()
        fragment.listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /**
     * The cast fails if no dialog was shown or if it is not an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun system(name: String) = Settings.System.getString(resolver, name)

    private fun switch(fragment: SmartTalvaDexFragment, key: String) =
        fragment.findPreference<TwoStatePreference>(key)!!

    @Test
    fun firstSwitchOnPassesGuideAndIntroductionThenStartsServiceAndReminderJobs() {
        val fragment = start()
        // The first tap of the session, not a double click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        clickRow(fragment, "key_smart_eye_protect")

        val guide = latestDialog()
        assertEquals(app.getString(R.string.reminder_user_instructions_title),
            guide.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // Until the guide is accepted, the switch stays off.
        assertFalse(switch(fragment, "key_smart_eye_protect").isChecked)
        guide.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        // Accepting the guide opens the introduction, still without writing the enable setting.
        val introduction = latestDialog()
        assertTrue(introduction.isShowing)
        val animation = introduction.findViewById<EffectiveAnimationView>(R.id.smart_alert_animation)!!
        assertTrue(animation.parent is SmartAlertDialogView)
        assertNotEquals(0, animation.animationResId)
        assertNull(system("oplus_smart_eye_protect_enable"))
        // Accepting it turns the feature and both reminders on and stores 0 for both dialog flags.
        introduction.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals("1", system("oplus_smart_eye_protect_enable"))
        assertEquals("1", system("oplus_customize_smart_distance_reminder_enable"))
        assertEquals("1", system("oplus_customize_smart_wink_reminder_enable"))
        assertEquals("0", system("smart_show_guide_user_dialog"))
        assertEquals("0", system("smart_show_introduce_dialog"))
        assertTrue(switch(fragment, "key_smart_eye_protect").isChecked)
        assertTrue(fragment.findPreference<PreferenceGroup>("key_smart_settings")!!.isVisible)
        // nextStartedService shows the service start, and exactly two jobs, with ids 55 and 57,
        // must be pending.
        assertEquals(AiTalvaDexService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        assertEquals(listOf(55, 57), jobs.allPendingJobs.map { it.id }.sorted())
    }

    @Test
    fun turningOffTheLastReminderTurnsTheFeatureOff() {
        // Starts with the feature, both reminders and both jobs on.
        listOf("oplus_smart_eye_protect_enable", "oplus_customize_smart_distance_reminder_enable",
            "oplus_customize_smart_wink_reminder_enable").forEach { Settings.System.putInt(resolver, it, 1) }
        JobSchedulerHelper.startDistanceJob(app)
        JobSchedulerHelper.startWinkJob(app)
        val fragment = start()
        assertTrue(switch(fragment, "key_wink_reminder").isChecked)

        // Turning off only the wink reminder cancels one job and keeps the feature on.
        clickRow(fragment, "key_wink_reminder")
        assertEquals("0", system("oplus_customize_smart_wink_reminder_enable"))
        assertEquals(listOf(55), jobs.allPendingJobs.map { it.id })
        assertEquals("1", system("oplus_smart_eye_protect_enable"))

        // The distance reminder is the last one left, so turning it off also turns the feature
        // off, cancels every job, hides the settings group and stops the service.
        clickRow(fragment, "key_visual_distance_reminder")
        assertEquals("0", system("oplus_customize_smart_distance_reminder_enable"))
        assertTrue(jobs.allPendingJobs.isEmpty())
        assertEquals("0", system("oplus_smart_eye_protect_enable"))
        assertFalse(switch(fragment, "key_smart_eye_protect").isChecked)
        assertFalse(fragment.findPreference<PreferenceGroup>("key_smart_settings")!!.isVisible)
        assertEquals(AiTalvaDexService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        // Turning the feature off starts no reminder check.
        assertTrue(OsenseResEventClient.getInstance().activeRequests.isEmpty())
    }
}
