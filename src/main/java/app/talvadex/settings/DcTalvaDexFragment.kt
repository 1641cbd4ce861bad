/*
 * Dimming-mode picker with two mutually exclusive marks: one selects the DC mode and the other the
 * classic mode, and both are backed by a single stored switch. onResume reads that switch and
 * checks exactly one of the two marks. Choosing either mark updates both marks at once, schedules
 * the stored switch write 200 ms later on a Handler, and leaves the screen immediately through the
 * activity's back action.
 */
package app.talvadex.settings

import android.content.ContentResolver
import android.os.Bundle
import android.os.Handler
import androidx.preference.Preference
import app.debuglog.DebugLog
import com.coui.appcompat.preference.COUIMarkPreference
import com.oplus.talvadex.R
import talvadex.TalvaDexUtil

class DcTalvaDexFragment : HighlightableSettingsFragment(), Preference.OnPreferenceChangeListener {
    private var dcPreference: COUIMarkPreference? = null
    private var dcClassicPreference: COUIMarkPreference? = null
    lateinit var mContentResolver: ContentResolver

    override fun onResume() {
        super.onResume()
        // mContentResolver is first set here, and the delayed writes posted from
        // onPreferenceChange read it, so they rely on onResume having run.
        mContentResolver = requireActivity().contentResolver
        dcPreference?.setChecked(TalvaDexUtil.isSinglePulseSettingsSwitchOn(mContentResolver))
        dcClassicPreference?.setChecked(!TalvaDexUtil.isSinglePulseSettingsSwitchOn(mContentResolver))
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.eye_protection_rm_dc, rootKey)
        dcPreference = findPreference(KEY_DC_PREFERENCE)
        dcClassicPreference = findPreference(KEY_DC_CLASSIC_PREFERENCE)
        dcPreference?.setOnPreferenceChangeListener(this)
        dcClassicPreference?.setOnPreferenceChangeListener(this)
    }

    override fun getTitle(): String = resources.getString(R.string.eye_protect_dimming_mode_title)

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // A value that is not a Boolean is treated as unchecked.
        val isChecked = newValue as? Boolean ?: false
        val key = preference.key
        DebugLog.debug(TAG, "onPreferenceChange: $key value is  $isChecked")
        when (key) {
            KEY_DC_PREFERENCE -> {
                dcPreference?.setChecked(isChecked)
                dcClassicPreference?.setChecked(!isChecked)
                // The write runs 200 ms later, after onBackPressed has already started leaving the
                // screen. The lambda holds this fragment so the companion helper can read its
                // resolver.
                Handler().postDelayed({ enableDcMode(this) }, 200)
                requireActivity().onBackPressed()
            }
            KEY_DC_CLASSIC_PREFERENCE -> {
                dcPreference?.setChecked(!isChecked)
                dcClassicPreference?.setChecked(isChecked)
                Handler().postDelayed({ disableDcMode(this) }, 200)
                requireActivity().onBackPressed()
            }
        }
        // Returning true lets the preference accept the new value.
        return true
    }

    companion object {
        private const val TAG = "DCTalvaDexFragment"
        private val KEY_DC_PREFERENCE = "key_dc_preference"
        private val KEY_DC_CLASSIC_PREFERENCE = "key_dc_classic_preference"

        private fun enableDcMode(dcTalvadexFragment: DcTalvaDexFragment) {
            TalvaDexUtil.setSinglePulseSettingsSwitch(dcTalvadexFragment.mContentResolver, true)
        }

        private fun disableDcMode(dcTalvadexFragment: DcTalvaDexFragment) {
            TalvaDexUtil.setSinglePulseSettingsSwitch(dcTalvadexFragment.mContentResolver, false)
        }
    }
}
