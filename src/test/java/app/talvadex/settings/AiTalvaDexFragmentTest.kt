/*
 * Drives the AI intelligent protection page in Robolectric: it opens the activity, finds its
 * single fragment, taps the switch row through the RecyclerView and answers the dialog. Turning
 * the feature on goes through a dialog whose positive button writes 1 to the system setting and
 * checks the switch; the negative button changes neither. Turning it off writes 0 at once, and a
 * resume rereads the stored value.
 */
package app.talvadex.settings

import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceGroup
import androidx.preference.TwoStatePreference
import com.oplus.anim.EffectiveAnimationView
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.TalvaDexAiIntelligentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AiTalvaDexFragmentTest {
    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver
    private val key = "oplus_customize_ai_intelligent_eye_protect_enable"

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup() runs create, start and resume, and idling then lets posted work finish. single()
     * fails unless exactly one AiTalvaDexFragment is attached.
     */
    private fun start(): Pair<ActivityController<TalvaDexAiIntelligentActivity>, AiTalvaDexFragment> {
        val controller = Robolectric.buildActivity(TalvaDexAiIntelligentActivity::class.java).setup()
        idle()
        return controller to controller.get().supportFragmentManager.fragments
            .filterIsInstance<AiTalvaDexFragment>().single()
    }

    /**
     * Looks up the adapter position of a preference key and returns its bound row; the !! fails if
     * that row is not laid out.
     */
    private fun row(fragment: AiTalvaDexFragment, key: String) = fragment.listView.findViewHolderForAdapterPosition(
        (fragment.listView.adapter as PreferenceGroup.PreferencePositionCallback).getPreferenceAdapterPosition(key)
    )!!.itemView

    private fun switch(fragment: AiTalvaDexFragment) =
        fragment.findPreference<TwoStatePreference>("preference_ai_intelligent_switch")!!

    private fun clickSwitch(fragment: AiTalvaDexFragment): AlertDialog? {
        row(fragment, "preference_ai_intelligent_switch").performClick()
        idle()
        // Returns null when no dialog is showing, so a dismissed dialog from an earlier click does
        // not count.
        return ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog?
    }

    /**
     * null means the setting was never written.
     */
    private fun stored() = Settings.System.getString(resolver, key)

    @Test
    fun switchingAiOnAsksFirstAndThePositiveButtonTurnsItOn() {
        val (_, fragment) = start()
        val card = row(fragment, "preference_ai_card_instruction")
        assertNotEquals(0, card.findViewById<EffectiveAnimationView>(R.id.anim_view)!!.animationResId)
        assertEquals(app.getString(R.string.eye_protect_ai_intelligent_title),
            card.findViewById<TextView>(R.id.instruction_title)!!.text.toString())
        assertEquals(app.getString(R.string.eye_protect_ai_intelligent_card_summary),
            card.findViewById<TextView>(R.id.instruction_summary)!!.text.toString())

        val dialog = clickSwitch(fragment)!!
        assertEquals(app.getString(R.string.eye_protect_ai_user_instructions_title),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertEquals(app.getString(R.string.eye_protect_ai_user_instructions_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Before the positive answer the switch stays off.
        assertFalse(switch(fragment).isChecked)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()

        assertEquals("1", stored())
        assertTrue(switch(fragment).isChecked)
    }

    @Test
    fun negativeLeavesAiOffSwitchingOffAppliesAtOnceAndResumeFollowsTheStoredValue() {
        val (controller, fragment) = start()
        // The negative button leaves the switch off and writes nothing, so the setting stays null.
        clickSwitch(fragment)!!.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse(switch(fragment).isChecked)
        assertEquals(null, stored())

        // Written outside the page; pausing and resuming makes it reread the stored value.
        Settings.System.putString(resolver, key, "1")
        controller.pause().resume()
        idle()
        assertTrue(switch(fragment).isChecked)

        // With the feature on, a tap shows no dialog and stores 0 right away.
        val dialog = clickSwitch(fragment)
        assertTrue(dialog == null || !dialog.isShowing)
        assertEquals("0", stored())
        assertFalse(switch(fragment).isChecked)
    }
}
