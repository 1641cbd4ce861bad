/*
 * Checks the DC dimming page, which offers classic and full-brightness dimming as two exclusive
 * choices backed by the secure setting display_single_pulse_settings_switch. A tap moves the check
 * marks and finishes the activity at once. The value, 0 for classic or 1 for full brightness, is
 * written only after a 200 ms delay on the main looper, so the tests advance the looper clock to
 * see it.
 */
package app.talvadex.settings

import android.os.Looper
import android.provider.Settings
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import com.oplus.talvadex.ui.activity.DCTalvaDexActivity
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
class DcTalvaDexFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    private fun start(): Pair<DCTalvaDexActivity, DcTalvaDexFragment> {
        val activity = Robolectric.buildActivity(DCTalvaDexActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<DcTalvaDexFragment>().single()
    }

    /**
     * Finds the row's adapter position and clicks its bound view; the row must already be on
     * screen.
     */
    private fun clickRow(fragment: DcTalvaDexFragment, key: String) {
        val position = (fragment.listView.adapter as PreferenceGroup.PreferencePositionCallback)
            .getPreferenceAdapterPosition(key)
        fragment.listView.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun stored() = Settings.Secure.getString(resolver, "display_single_pulse_settings_switch")

    private fun checked(fragment: DcTalvaDexFragment, key: String) =
        fragment.findPreference<TwoStatePreference>(key)!!.isChecked

    @Test
    fun choosingClassicDimmingClosesThePageAndStoresZero200MsLater() {
        // A stored 1 makes the page start on full-brightness dimming.
        Settings.Secure.putString(resolver, "display_single_pulse_settings_switch", "1")
        val (activity, fragment) = start()
        assertTrue(checked(fragment, "key_dc_preference"))
        assertFalse(checked(fragment, "key_dc_classic_preference"))

        clickRow(fragment, "key_dc_classic_preference")

        assertTrue(activity.isFinishing)
        assertTrue(checked(fragment, "key_dc_classic_preference"))
        assertFalse(checked(fragment, "key_dc_preference"))
        // At 199 ms the old value is still stored; one more millisecond reaches the delay and
        // writes 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(199))
        assertEquals("1", stored())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertEquals("0", stored())
    }

    @Test
    fun choosingFullBrightnessDimmingStoresOne() {
        val (_, fragment) = start()
        // With nothing stored, the page starts on classic dimming.
        assertTrue(checked(fragment, "key_dc_classic_preference"))
        clickRow(fragment, "key_dc_preference")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("1", stored())
        assertTrue(checked(fragment, "key_dc_preference"))
        assertFalse(checked(fragment, "key_dc_classic_preference"))
    }

    @Test
    fun tappingTheModeAlreadyChosenKeepsIt() {
        val (activity, fragment) = start()
        // Classic, already shown as chosen, is tapped again: the page still finishes, and 0 is
        // written after the delay in place of the unset value.
        clickRow(fragment, "key_dc_classic_preference")
        assertTrue(activity.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals("0", stored())
    }
}
