/*
 * Settings screen with one switch that turns an AI-driven mode on or off, plus an instruction card
 * whose title and summary come from string resources. Turning the switch on does not take effect
 * at once: the click reverts the switch and opens a confirmation dialog, and only the dialog's
 * positive button writes the enabled state. Turning it off writes the disabled state straight
 * away. Each write goes through setAiEnabled, which updates the switch, stores the value through
 * the content resolver and notifies ColorModeSync. onResume re-reads the stored value so the
 * switch matches it.
 */
package app.talvadex.settings

import android.content.ContentResolver
import android.content.DialogInterface
import android.os.Bundle
import androidx.preference.Preference
import colormode.ColorModeSync
import com.coui.appcompat.preference.COUISwitchPreference
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.widget.AiTalvaDexPreference
import dialog.ColorAlertDialogBuilder
import talvadex.TalvaDexUtil

class AiTalvaDexFragment : HighlightableSettingsFragment(), Preference.OnPreferenceClickListener {
    private var aiSwitchPreference: COUISwitchPreference? = null
    private var aiCardPreference: AiTalvaDexPreference? = null
    lateinit var mContentResolver: ContentResolver
    /**
     * Set while the confirmation dialog is open and cleared by its dismiss listener, so repeated
     * clicks do not stack dialogs.
     */
    private var dialogShowing: Boolean = false

    override fun onResume() {
        super.onResume()
        // The resolver is assigned here, so setAiEnabled and syncSwitchState depend on onResume
        // having run first.
        mContentResolver = requireContext().contentResolver
        syncSwitchState()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        setPreferencesFromResource(R.xml.preference_ai_eye_protect, rootKey)
        aiSwitchPreference = findPreference(ID_KEY_AI_PREFERENCE_SWITCH)
        aiSwitchPreference?.setOnPreferenceClickListener(this)
        aiCardPreference = findPreference(ID_KEY_AI_INSTRUCTION)
        aiCardPreference?.setInstructionTitle(resources.getString(R.string.eye_protect_ai_intelligent_title))
        aiCardPreference?.setInstructionSummary(resources.getString(R.string.eye_protect_ai_intelligent_card_summary))
    }

    override fun getTitle(): String = resources.getString(R.string.eye_protect_ai_intelligent_title)

    /**
     * A two-state preference toggles itself before its click listener is called, so isChecked here
     * is the state the user just asked for.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        if (ID_KEY_AI_PREFERENCE_SWITCH == preference.key) {
            aiSwitchPreference?.let {
                if (it.isChecked) {
                    if (!dialogShowing) {
                        showInstructionsDialog()
                    }
                    // The switch is forced back off until the dialog is confirmed, and this also
                    // happens when a dialog is already open.
                    aiSwitchPreference?.setChecked(false)
                } else {
                    setAiEnabled(false)
                }
            }
        }
        return false
    }

    private fun showInstructionsDialog() {
        val context = this.context ?: return
        dialogShowing = true
        ColorAlertDialogBuilder(context).apply {
            setTitle(R.string.eye_protect_ai_user_instructions_title)
            setMessage(R.string.eye_protect_ai_user_instructions_message)
            // Only the positive button enables the mode; the negative button and any other
            // dismissal leave it off.
            setPositiveButton(R.string.alert_dialog_pos_button) { dialog, which -> onInstructionsConfirmed(dialog, which) }
            setNegativeButton(R.string.alert_dialog_neg_button, null)
            setOnDismissListener { dialog -> onInstructionsDismissed(dialog) }
            show()
        }
    }

    private fun onInstructionsConfirmed(dialog: DialogInterface?, which: Int) {
        setAiEnabled(true)
    }

    private fun onInstructionsDismissed(dialog: DialogInterface?) {
        dialogShowing = false
    }

    private fun setAiEnabled(enabled: Boolean) {
        aiSwitchPreference?.setChecked(enabled)
        TalvaDexUtil.setAiIntelligentTalvaDexEnabled(mContentResolver, enabled)
        ColorModeSync.onAiTalvaDexChanged(context, enabled)
    }

    private fun syncSwitchState() {
        aiSwitchPreference?.setChecked(TalvaDexUtil.isAiIntelligentTalvaDexEnabled(mContentResolver))
    }

    companion object {
        private val ID_KEY_AI_INSTRUCTION: String = "preference_ai_card_instruction"
        private val ID_KEY_AI_PREFERENCE_SWITCH: String = "preference_ai_intelligent_switch"
    }

}
