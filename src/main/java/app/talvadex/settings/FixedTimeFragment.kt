/*
 * Presents the fixed-time schedule settings screen built from R.xml.preference_panel. A switch
 * preference stores the on/off state through TalvaDexUtil and shows or hides the category that
 * holds the schedule. The start and end time preferences each report when their picker expands, so
 * the other one can collapse its own picker. The stored state and times are reread into fields on
 * every resume, and the list indentation is reapplied whenever the view is created or the
 * configuration changes.
 */
package app.talvadex.settings

import android.content.ContentResolver
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.coui.appcompat.preference.COUISwitchPreference
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.widget.ProtectEyesSettingTimeClosePreference
import com.oplus.talvadex.ui.widget.ProtectEyesSettingTimeOpenPreference
import talvadex.TalvaDexUtil
import talvadex.ScreenUtil
import app.talvadex.listener.CloseTimeListener

class FixedTimeFragment : HighlightableSettingsFragment(), Preference.OnPreferenceChangeListener {

    private var timeCategory: COUIPreferenceCategory? = null
    private var fixedTimeSwitch: COUISwitchPreference? = null
    /**
     * Assigned in onResume, so it must not be read before the fragment has resumed.
     */
    private lateinit var contentResolver: ContentResolver

    /**
     * These defaults give a 22:00 start and a 07:00 end until onResume replaces them with the
     * stored values.
     */
    private var fixedTimeEnabled = false
    private var startHour = 22
    private var startMinute = 0
    private var endHour = 7
    private var endMinute = 0

    private var pendingUpdate = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // listView exists only after the base onCreateView has run, so the indentation can only be
        // applied after that call.
        ScreenUtil.updateContentIndentation(listView)
        return view
    }

    private var openTimePreference: ProtectEyesSettingTimeOpenPreference? = null
    private var closeTimePreference: ProtectEyesSettingTimeClosePreference? = null

    override fun onResume() {
        super.onResume()

        // Query current state
        contentResolver = requireContext().contentResolver
        // Every resume rereads the stored state and times, so changes made elsewhere while the
        // screen was paused are picked up.
        fixedTimeEnabled = TalvaDexUtil.isFixTimeStateOn(contentResolver)
        startHour = TalvaDexUtil.getBeginTimeHour(contentResolver)
        startMinute = TalvaDexUtil.getBeginTimeMin(contentResolver)
        endHour = TalvaDexUtil.getEndTimeHour(contentResolver)
        endMinute = TalvaDexUtil.getEndTimeMin(contentResolver)

        pendingUpdate = false

    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preference_panel, rootKey)

        // Handle fixed time settings category

        timeCategory = findPreference<COUIPreferenceCategory>("key_fixed_time_settings")
        timeCategory?.apply {
            // The category starts visible only when the stored fixed-time state is on, which
            // matches the switch's initial checked state set below.
            isVisible =
                TalvaDexUtil.isFixTimeStateOn(requireContext().contentResolver)
        }

        // Handle fixed time switch
        fixedTimeSwitch = findPreference<COUISwitchPreference>("key_fixed_time_open")
        fixedTimeSwitch?.apply {
            // Only this switch uses the fragment as its change listener, so onPreferenceChange
            // receives the switch's new Boolean value.
            onPreferenceChangeListener = this@FixedTimeFragment
            isChecked = TalvaDexUtil.isFixTimeStateOn(requireContext().contentResolver)
        }

        openTimePreference =
            findPreference<ProtectEyesSettingTimeOpenPreference>("key_fixed_open_time")
        openTimePreference?.setStateListener(object : CloseTimeListener {
            override fun onStateChanged(expanded: Boolean) {
                // Expanding the start picker collapses the end picker, so at most one picker is
                // open at a time; a collapse event does nothing.
                if (expanded) {
                    closeTimePreference?.setPickerVisibility(View.GONE)
                }
            }
        })

        closeTimePreference =
            findPreference<ProtectEyesSettingTimeClosePreference>("key_fixed_close_time")
        closeTimePreference?.setCloseTimeListener(object : CloseTimeListener {
            override fun onStateChanged(expanded: Boolean) {
                if (expanded) {
                    openTimePreference?.setPickerVisibility(View.GONE)
                }
            }
        })
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        val isEnabled = newValue as Boolean
        // The category's visibility follows the new switch value before the state is stored, and
        // returning true lets the switch keep the new value.
        timeCategory?.isVisible = isEnabled
        val contentResolver = requireContext().contentResolver
        TalvaDexUtil.setFixTimeState(contentResolver, isEnabled)
        return true
    }

    override fun getTitle(): String {
        return resources.getString(R.string.preference_title_fix_time_on)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ScreenUtil.updateContentIndentation(listView)
    }
}
