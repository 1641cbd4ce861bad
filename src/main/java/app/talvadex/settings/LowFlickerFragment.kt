/*
 * Lets the user pick one of three low-flicker modes, stored as a single integer through
 * TalvaDexUtil: 1 for bright eyes, 0 for classic and 2 for full brightness. onCreatePreferences
 * hides the modes the device does not support and attaches listeners to the rest. updateModeState
 * runs on every resume and marks the stored mode; when the app extreme high refresh setting is on,
 * it also disables full brightness and turns the footer into a link to developer settings. Picking
 * a new mode stores it and goes back. contentResolver is set in updateModeState, so
 * onPreferenceChange depends on onResume having run first.
 */
package app.talvadex.settings

import android.content.ContentResolver
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import com.coui.appcompat.preference.COUIMarkPreference
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.widget.TalvaDexPagerFooterPreference
import com.oplus.talvadex.ui.widget.FullBrightnessPreference
import com.oplus.talvadex.ui.widget.HeaderPreference
import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import talvadex.ScreenUtil

class LowFlickerFragment : HighlightableSettingsFragment(), Preference.OnPreferenceChangeListener {

    private var brightEyesPreference: COUIMarkPreference? = null
    private var classicPreference: COUIMarkPreference? = null
    private var fullBrightnessPreference: FullBrightnessPreference? = null
    private var headerPreference: HeaderPreference? = null
    private lateinit var contentResolver: ContentResolver

    private var pagerFooterPreference: TalvaDexPagerFooterPreference? = null

    /**
     * Maps the stored value onto the three marks. For example, 2 checks only full brightness,
     * while any value other than 0, 1 or 2 leaves all three unchecked.
     */
    private fun updateModeState() {
        contentResolver = requireActivity().contentResolver
        val singlePulseMode = TalvaDexUtil.getSinglePulseEyeProtectionSwitch(contentResolver)
        DebugLog.debug(TAG, "initView: $singlePulseMode")
        brightEyesPreference?.setChecked(singlePulseMode == 1)
        classicPreference?.setChecked(singlePulseMode == 0)
        fullBrightnessPreference?.setChecked(singlePulseMode == 2)
        // Unlike the same check in onCreatePreferences, this one runs whether or not full
        // brightness DC is supported. It repeats on each resume, so the disabled state and the
        // footer follow changes to the refresh setting.
        if(TalvaDexUtil.isAppExtremeHighRefreshEnabled(contentResolver)){
            fullBrightnessPreference?.setEnabled(false)
            val devSettingsTitle = getString(R.string.development_settings_title)
            val footerText = getString(
                R.string.eye_protect_info_bottom_copyright_information_v3,
                devSettingsTitle
            )
            // The developer settings title is both inserted into the footer text and passed as the
            // clickable part of that text.
            pagerFooterPreference?.setClickableText(footerText, devSettingsTitle, TalvaDexPagerFooterPreference.createDevSettingsAction(requireActivity()))
        }else{
            fullBrightnessPreference?.setEnabled(true)
            pagerFooterPreference?.setSummary(getString(R.string.eye_protect_info_bottom_copyright_information))
        }
        this.context?.apply {
            // The classic summary is set only while the fragment has a context. Devices supporting
            // a DC minimum of 2 nit get the v4 wording, and all others get v3.
            if (TalvaDexUtil.supportsDcMin2nit()){
                classicPreference?.setSummary(getString(R.string.preference_eye_protect_classic_single_pulse_summry_v4))
            }else{
                classicPreference?.setSummary(getString(R.string.preference_eye_protect_classic_single_pulse_summry_v3))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        ScreenUtil.updateContentIndentation(listView)
        return view
    }

    override fun onResume() {
        super.onResume()
        updateModeState()

    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.eye_protection_low_flicker, rootKey)
        pagerFooterPreference = findPreference<Preference>("preference_eye_protect_footer") as? TalvaDexPagerFooterPreference
        brightEyesPreference = findPreference<COUIMarkPreference>("key_bright_eyes_low_flicker")
        fullBrightnessPreference = findPreference<Preference>("key_full_brightness_low_flicker") as? FullBrightnessPreference
        // Full brightness and the footer are made visible, and full brightness is given a
        // listener, only on devices that support full brightness DC.
        if(TalvaDexUtil.supportsFullBrightnessDc()){
            pagerFooterPreference?.setVisible(true)
            fullBrightnessPreference?.setVisible(true)
            fullBrightnessPreference?.onPreferenceChangeListener = this
            // Unlike the other TalvaDexUtil checks, supportsDcFps is read as a property. When it
            // is true, the v2 summary replaces the summary from the XML.
            if(TalvaDexUtil.supportsDcFps){
                fullBrightnessPreference?.setSummary(getString(R.string.preference_eye_protect_full_brightness_single_pulse_summry_v2))
            }
            val contentResolver = requireActivity().contentResolver
            if(TalvaDexUtil.isAppExtremeHighRefreshEnabled(contentResolver)){
                fullBrightnessPreference?.setEnabled(false)
                val devSettingsTitle = getString(R.string.development_settings_title)
                val footerText = getString(
                    R.string.eye_protect_info_bottom_copyright_information_v3,
                    devSettingsTitle
                )
                pagerFooterPreference?.setClickableText(footerText, devSettingsTitle, TalvaDexPagerFooterPreference.createDevSettingsAction(requireActivity()))
            }else{
                fullBrightnessPreference?.setEnabled(true)
                pagerFooterPreference?.setSummary(getString(R.string.eye_protect_info_bottom_copyright_information))
            }
        }
        classicPreference = findPreference<COUIMarkPreference>("key_classic_low_flicker")
        // An unsupported mode is hidden and gets no listener, so clicks on it never reach
        // onPreferenceChange.
        if(TalvaDexUtil.supportsNoClassicLowFreqStrobe()){
            classicPreference?.setVisible(false)
        }else{
            classicPreference?.onPreferenceChangeListener = this
        }
        headerPreference = findPreference<HeaderPreference>("key_header")

        if (TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
            brightEyesPreference?.setVisible(false)
        }else {
            brightEyesPreference?.onPreferenceChangeListener = this
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // A non-Boolean value counts as false. The value is only logged, because the branches
        // below decide from each mark's current checked state instead.
        val isChecked = newValue as? Boolean ?: false
        val key = preference.key

        DebugLog.debug(TAG, "onPreferenceChange: $key value is  $isChecked");

        // Check if full brightness low flicker is disabled
        if ("key_full_brightness_low_flicker" == key && !preference.isEnabled) {
            DebugLog.debug(TAG, "Full brightness low flicker is disabled, ignoring click")
            return false // Don't allow the change
        }

        // Only a click on an unchecked mark switches modes. All three marks are set so exactly one
        // is checked, the value is stored, and the screen is closed through the back action. A
        // click on the already checked mark falls through to return false.
        if ("key_bright_eyes_low_flicker" == key && brightEyesPreference?.isChecked == false) {
            brightEyesPreference?.setChecked(true)
            classicPreference?.setChecked(false)
            fullBrightnessPreference?.setChecked(false)
            TalvaDexUtil.setSinglePulseEyeProtectionSwitch(contentResolver, 1)
            requireActivity().onBackPressed()
            return true
        }
        if ("key_classic_low_flicker" == key && classicPreference?.isChecked == false) {
            brightEyesPreference?.setChecked(false)
            classicPreference?.setChecked(true)
            fullBrightnessPreference?.setChecked(false)
            TalvaDexUtil.setSinglePulseEyeProtectionSwitch(contentResolver, 0)
            requireActivity().onBackPressed()
            return true
        }
        if ("key_full_brightness_low_flicker" == key && fullBrightnessPreference?.isChecked == false) {
            brightEyesPreference?.setChecked(false)
            classicPreference?.setChecked(false)
            fullBrightnessPreference?.setChecked(true)
            TalvaDexUtil.setSinglePulseEyeProtectionSwitch(contentResolver, 2)
            requireActivity().onBackPressed()
            return true
        }

        return false
    }

    override fun getTitle(): String {
        // The title depends on whether the bright eyes mode is unsupported, the same condition
        // that hides that preference in onCreatePreferences.
        return if (TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe()) {
            resources.getString(R.string.category_eye_protect_single_pulse_title)
        } else {
            resources.getString(R.string.preference_eye_protect_single_pulse_title)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Both the header and the list indentation are refreshed so they follow the new
        // configuration.
        headerPreference?.refreshHeaderState(this.context)
        ScreenUtil.updateContentIndentation(listView)
    }

    companion object {
        private const val TAG = "LowFlickerFragment"
    }
}
