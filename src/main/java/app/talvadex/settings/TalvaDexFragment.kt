/*
 * Builds the eye-protection settings screen from one of two preference XML resources, picked by
 * whether rhythm health is supported. It then looks up preferences by key and shows, hides, titles
 * or wires each one according to feature checks in TalvaDexUtil and BrandUtils. All state lives in
 * system settings that TalvaDexUtil reads and writes through the fragment's ContentResolver, so
 * the widgets display stored values rather than hold their own. User edits arrive in
 * onPreferenceChange, onPreferenceClick or the display-effect dialog; each writes settings and
 * then adjusts sibling preferences by hand. While the fragment is resumed, an inner
 * ContentObserver watches a fixed set of setting URIs and re-syncs the affected widgets when
 * another writer changes them; onCreateView must run first because it assigns the ContentResolver
 * every other method uses.
 */
package app.talvadex.settings

import android.content.ContentResolver
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import androidx.preference.PreferenceGroup
import androidx.recyclerview.widget.RecyclerView

import com.coui.appcompat.button.COUIButton
import com.coui.appcompat.preference.COUIJumpPreference
import com.coui.appcompat.preference.COUIMarkPreference
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.coui.appcompat.preference.COUISwitchPreference
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.DCTalvaDexActivity
import com.oplus.talvadex.ui.activity.TalvaDexAiIntelligentActivity
import com.oplus.talvadex.ui.activity.TalvaDexTimeTemperatureActivity
import com.oplus.talvadex.ui.activity.LowFlickerActivity
import com.oplus.talvadex.ui.activity.SmartTalvaDexActivity
import com.oplus.talvadex.ui.widget.TalvaDexPagerFooterPreference
import com.oplus.talvadex.ui.widget.TalvaDexSupportBusinessPreference
import com.oplus.talvadex.ui.widget.PaperTexturePreference
import com.oplus.talvadex.ui.widget.RMRhythmHealthPreference
import com.oplus.talvadex.ui.widget.RecommendedPreference
import com.oplus.talvadex.ui.widget.RhythmHealthPreference
import com.oplus.talvadex.util.ColorTemperaturePreference

import adapter.SingleChoiceAdapter
import app.debuglog.DebugLog
import dialog.ColorAlertDialogBuilder
import talvadex.BrandUtils
import talvadex.TalvaDexUtil
import talvadex.ProtectConfig
import talvadex.ScreenUtil
import calnono.TalvaDexManager
import host.EyeProtectFragmentHost
import partner.PartnerItem
import partner.PartnerType
import theme.ThemeColorUtil

/**
 * Serves as the change and click listener for its own preferences, and each key is routed by
 * string in the two callbacks. A preference field stays null when the feature that would look it
 * up is not supported or its key is skipped, which is why every access goes through ?. calls.
 */
class TalvaDexFragment : HighlightableSettingsFragment(), Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {
    /**
     * Holds the dialog shown by the most recent showDisplayEffectDialog call; each call builds a
     * new dialog and replaces this reference.
     */
    private var alertDialog: AlertDialog? = null
    private var aiIntelligentCategory: COUIPreferenceCategory? = null
    private var aiIntelligentJump: COUIJumpPreference? = null
    private lateinit var configuration: Configuration
    private var colorTemperatureCategory: COUIPreferenceCategory? = null
    private var colorTemperaturePreference: ColorTemperaturePreference? = null
    /**
     * Assigned in onCreateView before initPreferences runs and before SettingsObserver is created;
     * reading it earlier throws UninitializedPropertyAccessException. SettingsObserver registers
     * and unregisters against this same resolver.
     */
    private lateinit var contentResolver: ContentResolver
    private var customPreference: COUIMarkPreference? = null
    private var dcRmJump: COUIJumpPreference? = null
    private var fixedTimeJump: COUIJumpPreference? = null
    private var pagerFooterPreference: TalvaDexPagerFooterPreference? = null
    private var immediatelyOpenSwitch: COUISwitchPreference? = null
    private var hostListener: EyeProtectFragmentHost? = null
    /**
     * This is the value handed to TalvaDexUtil.setDisplayModeChanged at the end of every
     * applyTalvaDexMode call, so the stored flag flips on each call that inverts it.
     */
    private var modeToggled: Boolean = false
    private var normalPreference: COUIMarkPreference? = null
    private var paperTexturePreference: PaperTexturePreference? = null
    private var recommendedPreference: RecommendedPreference? = null
    private var rhythmHealthCategory: COUIPreferenceCategory? = null
    private var rhythmHealthPreference: RhythmHealthPreference? = null
    private var rmRhythmHealthPreference: RMRhythmHealthPreference? = null
    private var rhythmHealthSwitch: COUISwitchPreference? = null
    private var rmSinglePulseCategory: COUIPreferenceCategory? = null
    private var rmSinglePulseSwitch: COUISwitchPreference? = null
    /**
     * Only one of saturationGroup and saturationJumpPreference is ever looked up. Both come from
     * the key key_group_saturation, which is read as a PreferenceGroup without rhythm health and
     * as a jump preference with it.
     */
    private var saturationGroup: PreferenceGroup? = null
    private var saturationJumpPreference: COUIJumpPreference? = null
    private var saturationPreference: COUIMarkPreference? = null
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause.
     */
    private var settingsObserver: SettingsObserver? = null
    private var singlePulseCategory: COUIPreferenceCategory? = null
    private var singlePulseJump: COUIJumpPreference? = null
    private var smartEyeCategory: COUIPreferenceCategory? = null
    private var smartEyeJump: COUIJumpPreference? = null
    private var smartPreference: COUIMarkPreference? = null
    private var dialogBuilder: ColorAlertDialogBuilder? = null
    /**
     * Row index in the display-effect dialog. With true-color support, rows 0, 1 and 2 mean
     * multicolor, normal and grayscale; without it, rows 0 and 1 mean normal and grayscale.
     */
    private var selectedChoice = 0

    /**
     * Each URI is resolved once from a setting name and later compared by equality against the uri
     * passed to SettingsObserver.onChange. The single-pulse switch is a Secure setting; the others
     * are System settings.
     */
    companion object {
        private val talvaDexEnableUri = Settings.System.getUriFor("oplus_customize_eye_protect_enable")
        private val fixTimeStateUri = Settings.System.getUriFor("fix_time_state")
        private val fixTimeChangeUri = Settings.System.getUriFor("talvadex_fix_time_change")
        private val rhythmHealthEnableUri = Settings.System.getUriFor("oplus_customize_rhythm_health_enable")
        private val aiIntelligentTalvaDexEnableUri = Settings.System.getUriFor("oplus_customize_ai_intelligent_eye_protect_enable")
        private val singlePulseSettingsSwitchUri = Settings.Secure.getUriFor("display_single_pulse_settings_switch")
        private val smartTalvaDexEnableUri = Settings.System.getUriFor("oplus_smart_eye_protect_enable")
    }

    /**
     * Yields one of three titles. Without rhythm health it is always protect_eyes_mode. With
     * rhythm health it is the combined eye-protect-and-rhythm title when the BrandUtils brand
     * check is true, and title_eye_protect_new otherwise.
     */
    override fun getTitle(): String = if (TalvaDexUtil.supportsRhythmHealth()) {
        if (BrandUtils.isRealme()) {
            resources.getString(R.string.title_eye_protect_and_rhythm_health)
        } else {
            resources.getString(R.string.title_eye_protect_new)
        }
    } else {
        resources.getString(R.string.protect_eyes_mode)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The XML picked here decides which keys exist. initPreferences casts many keys with plain
        // as, so each of those keys must exist in the loaded resource with the expected type, or
        // the cast throws.
        if (TalvaDexUtil.supportsRhythmHealth()) {
            addPreferencesFromResource(R.xml.eye_protection_preferences_rhythm)
        } else {
            addPreferencesFromResource(R.xml.eye_protection_preferences)
        }
        // Must come before everything below, since initPreferences and every update method read
        // settings through this resolver.
        contentResolver = requireActivity().contentResolver
        // Handler() with no argument binds to the looper of the calling thread, which is the
        // thread running onCreateView.
        settingsObserver = SettingsObserver(Handler())
        // Preferences are wired and seeded from settings before super.onCreateView builds the
        // list, so the first drawn state already matches storage.
        initPreferences()
        updatePreferenceGroupState()
        updateFixedTimeSummary()
        updateAiIntelligentSummary()
        updateSmartEyeSummary()
        // Seeds the flag from storage so applyTalvaDexMode inverts the persisted value rather
        // than a fresh false.
        modeToggled = TalvaDexUtil.isDisplayModeChanged(contentResolver)
        configuration = requireContext().resources.configuration
        // super.onCreateView creates listView, and the indentation call below needs it, so that
        // call must come after this line.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        ScreenUtil.updateContentIndentation(listView)
        return view
    }

    /**
     * Undoes what onResume sets up: the observer registration, the color temperature
     * attachController and the paper texture.
     */
    override fun onPause() {
        super.onPause()
        settingsObserver?.unregisterObservers()
        colorTemperaturePreference?.detachController()
        paperTexturePreference?.recycleTexture()
    }

    /**
     * Called when the fixed-time schedule is on or is being turned on. Without rhythm health, it
     * adds saturationGroup back to the screen before enabling it; with rhythm health, it only
     * enables the jump entry. Color temperature is enabled in both cases.
     */
    private fun showSaturationPreferences() {
        if (TalvaDexUtil.supportsRhythmHealth()) {
            saturationJumpPreference?.setEnabled(true)
        } else {
            saturationGroup?.let { preferenceScreen.addPreference(it) }
            saturationGroup?.setEnabled(true)
        }
        colorTemperaturePreference?.setEnabled(true)
    }

    private fun reportProtectModeAnalytics() {
        HashMap<String, String>().apply {
            put("mode", "2")
        }
    }

    /**
     * Builds and shows a bottom single-choice dialog for the display effect. The preselected row
     * is derived from the stored flags, and a tap writes the new mode at once through
     * applyTalvaDexMode before the dialog closes.
     */
    private fun showDisplayEffectDialog() {
        // True-color support adds a multicolor row, so the dialog has three rows instead of two.
        // Every array below is sized or chosen by this same flag, so the indexes line up.
        val talvaDexEffectOption = TalvaDexUtil.supportsTrueColorTalvaDex()
        val selectedStates =
            if (talvaDexEffectOption) booleanArrayOf(false, false, false) else booleanArrayOf(
                false,
                false
            )
        // All entries stay false, so no row in the dialog is disabled.
        val disabledStates =
            if (talvaDexEffectOption) booleanArrayOf(false, false, false) else booleanArrayOf(
                false,
                false
            )
        // Normal is tested before grayscale, so if both are stored true, the normal row wins.
        // Example with true color: normal off and grayscale on gives 2, and both off gives 0, the
        // multicolor row. Without true color, grayscale on gives 1 and anything else gives 0.
        selectedChoice = when {
            talvaDexEffectOption -> {
                when {
                    TalvaDexUtil.isNormalOn(contentResolver) -> 1
                    TalvaDexUtil.isGrayScaleOn(contentResolver) -> 2
                    else -> 0
                }
            }

            else -> {
                if (TalvaDexUtil.isGrayScaleOn(contentResolver)) 1 else 0
            }
        }
        // Exactly one row is marked. selectedChoice is at most 2 for the three-element array and
        // at most 1 for the two-element array, so the index is always in range.
        selectedStates[selectedChoice] = true
        // Titles and descriptions come from paired string arrays chosen by the same flag. Their
        // lengths must match selectedStates, or the adapter's rows and flags would disagree.
        val displayEffectEntries =
            if (talvaDexEffectOption) resources.getStringArray(R.array.protect_eyes_display_effect_multicolor_dialog_array) else resources.getStringArray(
                R.array.protect_eyes_display_effect_dialog_array
            )
        val displayEffectDescriptions =
            if (talvaDexEffectOption) resources.getStringArray(R.array.protect_eyes_display_effect_multicolor_dialog_summary_array) else resources.getStringArray(
                R.array.protect_eyes_display_effect_dialog_summary_array
            )
        val adapter = SingleChoiceAdapter(
            requireContext(),
            R.layout.coui_select_dialog_singlechoice,
            displayEffectEntries,
            displayEffectDescriptions,
            selectedStates,
            disabledStates,
            false
        )
        // Maps the tapped row to exactly one true mode flag and writes it through
        // applyTalvaDexMode. Example: without true color, tapping row 1 applies grayscale; with
        // true color, the same row applies normal.
        val singleChoiceListener = DialogInterface.OnClickListener { dialog, which ->
            DebugLog.debug("ProtectEyeFragment", "createSingleChoiceBottomDialog: chick which = $which")
            selectedChoice = which
            when (selectedChoice) {
                0 -> {
                    if (talvaDexEffectOption) {
                        applyTalvaDexMode(
                            multicolor = true,
                            normal = false,
                            grayScale = false
                        )
                    } else {
                        applyTalvaDexMode(
                            multicolor = false,
                            normal = true,
                            grayScale = false
                        )
                    }
                }

                1 -> {
                    if (talvaDexEffectOption) {
                        applyTalvaDexMode(
                            multicolor = false,
                            normal = true,
                            grayScale = false
                        )
                    } else {
                        applyTalvaDexMode(
                            multicolor = false,
                            normal = false,
                            grayScale = true
                        )
                    }
                }

                // Row 2 exists only in the three-row dialog, so the inner check holds whenever
                // this branch is reached. Without true color, no tap produces 2.
                2 -> {
                    if (talvaDexEffectOption) {
                        applyTalvaDexMode(
                            multicolor = false,
                            normal = false,
                            grayScale = true
                        )
                    }
                }
            }
            // The dialog closes only after the mode flags are written and the jump entry's
            // assignment text is updated.
            dialog.dismiss()
        }
        // Closes the dialog without calling applyTalvaDexMode, so no mode setting is written.
        val neutralButtonListener = DialogInterface.OnClickListener { dialog, _ ->
            DebugLog.debug("ProtectEyeFragment", "createSingleChoiceBottomDialog: neutralButton click")
            dialog.dismiss()
        }
        // Built with the bottom-assignment style, and with window gravity and animation taken from
        // the builder's bottom helpers, so the list opens anchored to the bottom of the window.
        ColorAlertDialogBuilder(
            requireContext(),
            R.style.COUIAlertDialog_BottomAssignment
        ).apply {
            setTitle(R.string.protect_eye_category)
            setAdapter(adapter, singleChoiceListener)
            setWindowGravity(getBottomWindowGravity(requireContext()))
            setWindowAnimStyle(getBottomWindowAnimStyle(requireContext()))
            setNeutralButton(R.string.use_dialog_negative_button_text, neutralButtonListener)
            // Keeps the builder in dialogBuilder; the let block below then shows it and stores the
            // resulting dialog in alertDialog.
            dialogBuilder = this
        }.let { builder ->
            alertDialog = builder.show()
            // android.R.id.button3 is the platform's neutral-button id. It is looked up on the
            // dialog built by show() and tinted with the theme's couiColorPrimary.
            val button = alertDialog?.findViewById<COUIButton>(android.R.id.button3)
            button?.setTextColor(ThemeColorUtil.getAttrColor(context, R.attr.couiColorPrimary))
        }
    }

    /**
     * The observer is registered only between onResume and onPause, so every setting is re-read
     * here in case it changed while no observer was listening.
     */
    override fun onResume() {
        super.onResume()
        settingsObserver?.registerObservers()
        colorTemperaturePreference?.attachController()
        paperTexturePreference?.applyTexture()
        // Enabled states are recomputed first. The feature-gated refreshes follow, and each runs
        // only when the check that created its widget passes.
        updatePreferenceGroupState()
        updateImmediatelyOpenSwitch()
        if (TalvaDexUtil.supportsRhythmHealth()) {
            updateRhythmHealthSwitch()
        }
        // Uses the same gate as the smart and custom marks in initPreferences, so the marks have
        // been looked up whenever this runs.
        if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            updateTalvaDexOptionCheckState()
        }
        // Normalizes the smart and custom mode settings on each resume when comfortable-rhythm
        // customization is supported. Example: if neither setting exists and both read false, both
        // are written false, which creates them. If instead the custom smart flag reads true, it
        // is written false. After this block, the custom smart flag reads false in every branch.
        if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            val isSmartStateSettingsExist = TalvaDexUtil.isSettingExists(
                0,
                contentResolver,
                "oplus_customize_smart_eye_protect_enable"
            )
            val isCustomStateSettingsExist = TalvaDexUtil.isSettingExists(
                0,
                contentResolver,
                "oplus_customize_custom_eye_protect_enable"
            )
            val isCustomSmartTalvaDexEnabled = TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)
            val isCustomTalvaDexEnabled = TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)
            DebugLog.debug(
                "ProtectEyeFragment",
                "isSupportComfortableRhythmBoth: isSmartStateSettingsExist = $isSmartStateSettingsExist, isCustomStateSettingsExist = $isCustomStateSettingsExist"
            )
            if (!isSmartStateSettingsExist && !isCustomStateSettingsExist && !isCustomSmartTalvaDexEnabled && !isCustomTalvaDexEnabled) {
                TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, false)
                TalvaDexUtil.setCustomTalvaDexEnabled(contentResolver, false)
            } else if (TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)) {
                TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, false)
            }
        }
        // These refreshes copy single-pulse settings into widgets that exist only under the
        // feature checks used in initPreferences. When a widget was not looked up, its ?.let turns
        // the call into a no-op.
        if (TalvaDexUtil.isTalvaDexSinglePulseSupported()) {
            updateSinglePulseSummary()
        }
        if (TalvaDexUtil.isSinglePulseRefreshRateSupported()) {
            updateSinglePulseRmSwitch()
        }
        if (TalvaDexUtil.supportsSinglePulseRemove() && TalvaDexUtil.supportsRhythmHealth()) {
            updateDcRmJumpSummary()
        }
        updateFixedTimeSummary()
        updateSaturationStates()
        updateAiIntelligentSummary()
        updateSmartEyeSummary()
        // Without rhythm health, the saturation group's enabled state also follows the main
        // protection switch. While the fixed-time schedule is on, updateSaturationGroupEnabled
        // leaves it alone.
        if (!TalvaDexUtil.supportsRhythmHealth()) {
            updateSaturationGroupEnabled(TalvaDexUtil.isTalvaDexEnabled(contentResolver))
        }
        if (TalvaDexUtil.supportsPaperTexture()) {
            updatePaperTextureState()
        }
    }

    /**
     * Hands this fragment to the host on every start, so the host receives it again after each
     * stop and restart.
     */
    override fun onStart() {
        super.onStart()
        hostListener?.onFragmentAttached(this)
    }

    /**
     * Hides the entries that apply only to custom mode, rather than disabling them;
     * enableTalvaDexPreferences makes the same four entries visible again.
     */
    private fun disableTalvaDexPreferences() {
        fixedTimeJump?.setVisible(false)
        colorTemperaturePreference?.setVisible(false)
        saturationJumpPreference?.setVisible(false)
        paperTexturePreference?.setVisible(false)
    }

    /**
     * Builds a new list on each call, holding three partner items in fixed order, each a localized
     * title paired with its PartnerType.
     */
    private fun createPartnerItems(): MutableList<PartnerItem> = mutableListOf<PartnerItem>().apply {
            add(
                PartnerItem(
                    title = resources.getString(R.string.title_eye_protect_partner_eye_health_lab),
                    type = PartnerType.PARTNER_TYPE_EYE_HEALTH_LAB
                )
            )
            add(
                PartnerItem(
                    title = resources.getString(R.string.title_eye_protect_partner_innovation_center),
                    type = PartnerType.PARTNER_TYPE_INNOVATION_CENTER
                )
            )
            add(
                PartnerItem(
                    title = resources.getString(R.string.title_eye_protect_partner_rheinland),
                    type = PartnerType.PARTNER_TYPE_RHEINLAND
                )
            )
        }

    /**
     * Runs once, from onCreateView. Every lookup below is gated by the same feature checks that
     * the update methods and SettingsObserver rely on, so a field left null here turns its
     * dependent refreshes into no-ops.
     */
    private fun initPreferences() {
        // Looked up with no feature check, so both preference resources must contain these two
        // keys.
        fixedTimeJump = findPreference<Preference>("key_fixed_time_open") as COUIJumpPreference
        immediatelyOpenSwitch = findPreference<Preference>("key_immediately_open") as COUISwitchPreference
        immediatelyOpenSwitch?.setOnPreferenceChangeListener(this)

        if (TalvaDexUtil.isTalvaDexSinglePulseSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            singlePulseJump = findPreference<Preference>("preference_eye_protect_single_pulse_jump") as COUIJumpPreference
            singlePulseJump?.setTitle(
                when {
                    BrandUtils.isRealme() -> getString(R.string.preference_eye_protect_single_pulse_title_realme)
                    TalvaDexUtil.supportsNoBrightEyesLowFreqStrobe() -> getString(R.string.category_eye_protect_single_pulse_title)
                    else -> getString(R.string.preference_eye_protect_single_pulse_title)
                }
            )
            if (BrandUtils.isRealme()) {
                singlePulseJump?.setSummary(getString(R.string.preference_eye_protect_single_pulse_summary_realme))
            }
            singlePulseJump?.setOnPreferenceClickListener(this)
            singlePulseCategory = findPreference<Preference>("key_category_single_pulse") as COUIPreferenceCategory
            singlePulseJump?.setVisible(true)
            singlePulseCategory?.setVisible(true)
        }

        // This block and the next are mutually exclusive through supportsSinglePulseRemove.
        // Without removal support, a switch writes the single-pulse setting directly; with it, a
        // jump entry opens DCTalvaDexActivity. Both show the same category.
        if (TalvaDexUtil.isSinglePulseRefreshRateSupported() && !TalvaDexUtil.supportsSinglePulseRemove()
            && TalvaDexUtil.supportsRhythmHealth()
        ) {
            rmSinglePulseSwitch = findPreference<Preference>("preference_eye_protect_single_pulse_rm_switch") as COUISwitchPreference
            rmSinglePulseSwitch?.setSummary(
                if (ScreenUtil.isHighRefreshRateSupported(requireContext())) {
                    getString(R.string.preference_eye_protect_single_pulse_summary_realme)
                } else {
                    getString(R.string.preference_eye_protect_rm_single_pulse_summary)
                }
            )
            rmSinglePulseSwitch?.setOnPreferenceChangeListener(this)
            rmSinglePulseCategory = findPreference<Preference>("key_category_rm_single_pulse") as COUIPreferenceCategory
            rmSinglePulseSwitch?.setVisible(true)
            rmSinglePulseCategory?.setVisible(true)
        }

        if (TalvaDexUtil.supportsSinglePulseRemove() && TalvaDexUtil.supportsRhythmHealth()) {
            dcRmJump = findPreference<Preference>("key_preference_eye_protect_dc_rm_jump") as COUIJumpPreference
            dcRmJump?.setOnPreferenceClickListener(this)
            rmSinglePulseCategory = findPreference<Preference>("key_category_rm_single_pulse") as COUIPreferenceCategory
            dcRmJump?.setVisible(true)
            rmSinglePulseCategory?.setVisible(true)
        }

        if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth()) {
            // Here as? yields null instead of throwing when the key is absent or has another type,
            // and the ?. calls then skip the mark.
            smartPreference = findPreference<Preference>("key_smart") as? COUIMarkPreference
            smartPreference?.setOnPreferenceChangeListener(this)
            smartPreference?.setVisible(true)
            customPreference = findPreference<Preference>("key_custom") as? COUIMarkPreference
            customPreference?.setOnPreferenceChangeListener(this)
            customPreference?.setVisible(true)
        }

        // Looked up unconditionally, so the color temperature entry must exist in both resources.
        colorTemperaturePreference = findPreference<Preference>("color_temperature") as ColorTemperaturePreference

        // The block below runs when either rhythm health or customizable rhythm is supported.
        val customRhythmUnsupported = !TalvaDexUtil.supportsCustomizeComfortableRhythm()
        if (TalvaDexUtil.supportsRhythmHealth() || !customRhythmUnsupported) {
            // With rhythm health or customizable rhythm, the saturation key is a jump preference
            // that opens the display-effect dialog. Otherwise it is a group of two exclusive
            // marks, normal and saturation, handled in onPreferenceChange.
            rhythmHealthCategory = findPreference<Preference>("key_category_rhythm_health") as COUIPreferenceCategory
            rhythmHealthPreference = findPreference<Preference>("key_widget_rhythm_health") as RhythmHealthPreference
            rmRhythmHealthPreference = findPreference<Preference>("key_widget_rhythm_health_rm") as RMRhythmHealthPreference
            // Exactly one of the two rhythm-health widgets is shown, chosen by the BrandUtils
            // brand check.
            if (BrandUtils.isRealme()) {
                rhythmHealthCategory?.setTitle(getString(R.string.preference_category_title_rhythm_health))
                rmRhythmHealthPreference?.setVisible(true)
                rhythmHealthPreference?.setVisible(false)
            } else {
                rhythmHealthPreference?.setVisible(true)
                rmRhythmHealthPreference?.setVisible(false)
            }
            rhythmHealthSwitch = findPreference<Preference>("key_rhythm_health_preference") as COUISwitchPreference
            rhythmHealthSwitch?.setOnPreferenceChangeListener(this)
            saturationJumpPreference = findPreference<Preference>("key_group_saturation") as COUIJumpPreference
        } else {
            saturationGroup = findPreference<Preference>("key_group_saturation") as PreferenceGroup
            normalPreference = findPreference<Preference>("key_normal") as COUIMarkPreference
            normalPreference?.setOnPreferenceChangeListener(this)
            saturationPreference = findPreference<Preference>("key_saturation") as COUIMarkPreference
            saturationPreference?.setOnPreferenceChangeListener(this)
        }

        // Clicking the fixed-time entry opens TalvaDexTimeTemperatureActivity through
        // onPreferenceClick.
        fixedTimeJump?.setOnPreferenceClickListener(this)
        if (TalvaDexUtil.supportsRhythmHealth()) {
            // Only the jump form of the saturation entry gets a click listener; the group form has
            // no click handling.
            saturationJumpPreference?.setOnPreferenceClickListener(this)
        }

        // Titles and summaries for the two switches depend only on customizable-rhythm support.
        // Without it, the immediate switch keeps the summary from its resource.
        if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
            rhythmHealthSwitch?.setTitle(getString(R.string.title_eye_protect_and_rhythm_health))
            rhythmHealthSwitch?.setSummary(getString(R.string.preference_eye_protect_smart_summary_new_2))
            immediatelyOpenSwitch?.setTitle(getString(R.string.protect_eyes_mode_new))
            immediatelyOpenSwitch?.setSummary(getString(R.string.preference_eye_protect_custom_summary_new))
        } else {
            rhythmHealthSwitch?.setTitle(getString(R.string.preference_title_rhythm_health))
            rhythmHealthSwitch?.setSummary(getString(R.string.preference_summery_rhythm_health_new))
            immediatelyOpenSwitch?.setTitle(getString(R.string.protect_eyes_mode))
        }

        if (TalvaDexUtil.supportsPaperTexture() && TalvaDexUtil.supportsRhythmHealth()) {
            paperTexturePreference = findPreference<Preference>("paper_texture") as PaperTexturePreference
            paperTexturePreference?.setVisible(true)
        }

        if (TalvaDexUtil.supportsAiIntelligentTalvaDex(contentResolver) && TalvaDexUtil.supportsRhythmHealth()) {
            colorTemperatureCategory = findPreference<Preference>("key_category_color_temperature") as COUIPreferenceCategory
            aiIntelligentCategory = findPreference<Preference>("key_category_ai_intelligent_eye_protect") as COUIPreferenceCategory
            aiIntelligentJump = findPreference<Preference>("key_preference_ai_intelligent_eye_protect") as COUIJumpPreference
            aiIntelligentCategory?.setVisible(true)
            // Showing the AI category clears the color temperature category's title.
            colorTemperatureCategory?.setTitle(null)
            aiIntelligentJump?.setOnPreferenceClickListener(this)
        }

        if (TalvaDexUtil.supportsRhythmHealth()) {
            pagerFooterPreference = findPreference<Preference>("preference_eye_protect_footer") as TalvaDexPagerFooterPreference
            pagerFooterPreference?.setSummary(
                if (BrandUtils.isRealme()) {
                    if (TalvaDexUtil.supportsAiIntelligentTalvaDex(contentResolver)) {
                        getString(R.string.eye_protect_bottom_copyright_information_realme)
                    } else {
                        null
                    }
                } else {
                    getString(R.string.eye_protect_bottom_copyright_information)
                }
            )
        }

        if (TalvaDexUtil.supportsAiTalvaDexV1() && !BrandUtils.isRealme()
            && TalvaDexUtil.isAonEnabled && TalvaDexUtil.supportsRhythmHealth()
        ) {
            smartEyeCategory = findPreference<Preference>("Key_smart_eye_protect_category") as COUIPreferenceCategory
            smartEyeCategory?.setVisible(true)
            smartEyeJump = findPreference<Preference>("key_smart_eye_jump") as COUIJumpPreference
            smartEyeJump?.setOnPreferenceClickListener(this)
        }

        if (TalvaDexUtil.supportsMotionSickness() && !BrandUtils.isRealme()
            && TalvaDexUtil.supportsRhythmHealth()
        ) {
            recommendedPreference = findPreference<Preference>("preference_bottom_recommend_card_preference") as RecommendedPreference
            recommendedPreference?.let {
                // Builds an explicit action aimed at the system settings package; the entry is
                // offered only if that package can resolve it.
                val motionSicknessIntent = Intent().apply {
                    action = "oplus.intent.action.settings.MOTION_SICKNESS_RELIEF"
                    setPackage("com.android.settings")
                }
                val entities = ArrayList<RecommendedPreference.Entity>()
                if (TalvaDexUtil.canResolveIntentInPackage(
                        requireActivity(),
                        motionSicknessIntent
                    )
                ) {
                    entities.add(
                        RecommendedPreference.Entity(
                            getString(R.string.eye_bottom_motion_sickness_relief),
                            motionSicknessIntent
                        )
                    )
                }
                // With no resolvable entity, the card is removed from the screen instead of being
                // shown empty. recommendedPreference is non-null inside this let, so the !! holds.
                if (entities.size > 0) {
                    recommendedPreference?.setEntities(entities)
                } else {
                    preferenceScreen.removePreference(recommendedPreference!!)
                }
            }
        }
        if (TalvaDexUtil.supportsRhythmHealth()) {
            val partnerDisplayPreference =
                findPreference<Preference>("key_preference_partner_display") as TalvaDexSupportBusinessPreference?
            val partnerDisplayCategory = findPreference<Preference>("key_category_partner_display") as COUIPreferenceCategory?
            if (TalvaDexUtil.isSmartEyeCareV5) {
                partnerDisplayPreference?.setPartners(createPartnerItems())
                partnerDisplayCategory?.setVisible(true)
                partnerDisplayPreference?.setVisible(true)
                pagerFooterPreference?.setVisible(false)
            }
        }
    }

    fun isLegacyModeEnabled(): Boolean = false

    /**
     * Passes true to the saturation and color temperature entries whenever eye protection is on.
     * It passes false only while protection is off.
     */
    private fun updateSaturationPreferencesEnabled() {
        if (!TalvaDexUtil.isTalvaDexEnabled(contentResolver)) {
            if (TalvaDexUtil.supportsRhythmHealth()) {
                saturationJumpPreference?.setEnabled(false)
            } else {
                saturationGroup?.setEnabled(false)
            }
            colorTemperaturePreference?.setEnabled(false)
        } else if (TalvaDexUtil.supportsRhythmHealth()) {
            saturationJumpPreference?.setEnabled(true)
            colorTemperaturePreference?.setEnabled(true)
        } else {
            colorTemperaturePreference?.setEnabled(true)
        }
    }

    /**
     * Writes all three mode flags, then the jump entry text or the marks' selectability, then the
     * toggled flag. The dialog and mark callers pass exactly one true flag; updateSaturationStates
     * passes derived values.
     */
    private fun applyTalvaDexMode(
        multicolor: Boolean,
        normal: Boolean,
        grayScale: Boolean,
        skipManagerInSmartMode: Boolean = false
    ) {
        // modeToggled is inverted on every call. The one exception is a call with
        // skipManagerInSmartMode = true while custom smart mode is on and the upgraded UI is
        // supported. Only updateSaturationStates passes true, and it runs from onResume, so outside
        // that exception each onResume also inverts the flag.
        if (TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)
            && TalvaDexUtil.isUpgradeUiDevicesSupported() && skipManagerInSmartMode
        ) {
            DebugLog.debug("ProtectEyeFragment", "setTalvaDexModeState")
        } else {
            modeToggled = !modeToggled
        }
        // All three flags are written on every call, so a flag passed as false is cleared even if
        // it was on.
        TalvaDexUtil.setMulticolorOn(contentResolver, multicolor)
        TalvaDexUtil.setNormalOn(contentResolver, normal)
        TalvaDexUtil.setGrayScaleOn(contentResolver, grayScale)
        if (TalvaDexUtil.supportsRhythmHealth()) {
            // The first true flag, in multicolor, normal, grayscale order, picks the assignment
            // text. With all three false, the text is left as it was.
            when {
                multicolor -> saturationJumpPreference?.setAssignment(
                    context?.getString(R.string.preference_talvadex_multicolor)
                )

                normal -> saturationJumpPreference?.setAssignment(
                    context?.getString(R.string.preference_talvadex_normal)
                )

                grayScale -> saturationJumpPreference?.setAssignment(
                    context?.getString(R.string.preference_talvadex_reduce_saturation)
                )
            }
        } else {
            // Without rhythm health, each mark receives setSelectable with the negation of its own
            // flag.
            normalPreference?.setSelectable(!normal)
            saturationPreference?.setSelectable(!grayScale)
        }
        // Written after the mode flags, so the toggled flag is stored once the new mode is already
        // in place.
        TalvaDexUtil.setDisplayModeChanged(contentResolver, modeToggled)
    }

    override fun onCreateRecyclerView(
        inflater: LayoutInflater,
        parent: ViewGroup,
        savedInstanceState: Bundle?
    ): RecyclerView = super.onCreateRecyclerView(inflater, parent, savedInstanceState).apply {
        itemAnimator?.run {
            setChangeDuration(0L)
            setMoveDuration(0L)
            setRemoveDuration(0L)
            setAddDuration(0L)
        }
    }

    /**
     * Writes both mode flags, then shows or hides the custom-only entries. With both arguments
     * false, the flags are cleared and visibility is left unchanged.
     */
    private fun setSmartAndCustomModes(smartEnabled: Boolean, customEnabled: Boolean) {
        TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, smartEnabled)
        TalvaDexUtil.setCustomTalvaDexEnabled(contentResolver, customEnabled)
        if (smartEnabled) {
            disableTalvaDexPreferences()
        }
        if (customEnabled) {
            enableTalvaDexPreferences()
        }
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // A non-Boolean newValue is treated as false, so every branch below sees a plain on or
        // off.
        val booleanValue = if (newValue is Boolean) newValue else false
        val preferenceKey = preference.key

        DebugLog.debug(
            "ProtectEyeFragment",
            "onPreferenceChange: $preferenceKey value is  $booleanValue"
        )

        when (preferenceKey) {
            "key_fixed_time_open" -> {
                if (TalvaDexUtil.isShortcutsGuideDialogShown(contentResolver)) {
                    TalvaDexUtil.setShortcutsGuideDialog(contentResolver, 0)
                }
                if (booleanValue) {
                    showSaturationPreferences()
                } else {
                    updateSaturationPreferencesEnabled()
                }
                // `!= false` also treats a null immediatelyOpenSwitch as true. Example: fixed time
                // turned off with the switch absent still passes true here. It passes false only
                // when the switch exists and isChecked is false.
                colorTemperaturePreference?.setEnabled(booleanValue || immediatelyOpenSwitch?.isChecked != false)
                TalvaDexUtil.setFixTimeState(contentResolver, booleanValue)
            }

            "key_immediately_open" -> {
                // Handler for the main switch. The toast warns when color temperature regulation
                // is on and either the upgraded UI or customizable rhythm is supported; unlike the
                // rhythm-health branch, this branch leaves regulation on.
                if (TalvaDexUtil.isShortcutsGuideDialogShown(contentResolver)) {
                    TalvaDexUtil.setShortcutsGuideDialog(contentResolver, 0)
                }
                ProtectConfig.state = "1"
                if (booleanValue) {
                    if (TalvaDexUtil.isColorTemperatureRegulationEnabled(contentResolver) &&
                        (TalvaDexUtil.isUpgradeUiDevicesSupported() || TalvaDexUtil.supportsCustomizeComfortableRhythm())
                    ) {
                        val toastText = requireActivity().resources?.getString(R.string.open_eye_protect_and_rhythm_switch_toast)
                        Toast.makeText(
                            requireActivity(),
                            toastText,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                TalvaDexUtil.setTalvaDexEnabled(contentResolver, booleanValue)
                // With customizable rhythm, the custom flag mirrors the switch and the custom
                // smart flag is cleared. Otherwise, the smart and custom marks are enabled or
                // disabled to match the switch, and turning it on may seed smart mode.
                if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                    TalvaDexUtil.setCustomTalvaDexEnabled(contentResolver, booleanValue)
                    TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, false)
                } else {
                    updateSmartCustomPreferences(booleanValue)
                }

                reportProtectModeAnalytics()
                // The paper texture entry is enabled exactly when the main switch is turned on.
                paperTexturePreference?.setEnabled(booleanValue)
            }

            "key_saturation" -> {
                // Only a change to checked acts; unchecking is ignored. The peer mark receives
                // setChecked(false), which keeps key_saturation and key_normal exclusive.
                if (booleanValue) {
                    applyTalvaDexMode(multicolor = false, normal = false, grayScale = true)
                    normalPreference?.setChecked(false)
                }
            }

            "key_normal" -> {
                if (booleanValue) {
                    applyTalvaDexMode(multicolor = false, normal = true, grayScale = false)
                    saturationPreference?.setChecked(false)
                }
            }

            "key_smart" -> {
                // Smart applies the level from getDisplayLevel(requireContext()), while custom below
                // reapplies the level saved in settings.
                if (booleanValue) {
                    // Selecting smart writes smart on and custom off, and hides the custom-only
                    // entries. The peer mark is unchecked and made selectable, while this mark
                    // becomes unselectable so it cannot be chosen again while it is current.
                    setSmartAndCustomModes(smartEnabled = true, customEnabled = false)
                    TalvaDexManager.instance.setColorTemperature(
                        TalvaDexUtil.getDisplayLevel(
                            requireContext()
                        )
                    )
                    customPreference?.setChecked(false)
                    customPreference?.setSelectable(true)
                    smartPreference?.setSelectable(false)
                }
            }

            "key_custom" -> {
                if (booleanValue) {
                    // Mirrors key_smart: custom on, smart off, custom-only entries shown, and the
                    // marks' selectability swapped.
                    setSmartAndCustomModes(smartEnabled = false, customEnabled = true)
                    TalvaDexManager.instance
                        .setColorTemperature(TalvaDexUtil.getSavedLevel(contentResolver))
                    smartPreference?.setChecked(false)
                    customPreference?.setSelectable(false)
                    smartPreference?.setSelectable(true)
                }
            }

            "key_rhythm_health_preference" -> {
                if (booleanValue) {
                    // Rhythm health and color temperature regulation are kept exclusive: turning
                    // rhythm health on while regulation is on writes regulation off before the
                    // toast.
                    if (TalvaDexUtil.isColorTemperatureRegulationEnabled(contentResolver) &&
                        (TalvaDexUtil.isUpgradeUiDevicesSupported() || TalvaDexUtil.supportsCustomizeComfortableRhythm())
                    ) {
                        TalvaDexUtil.setColorTemperatureRegulation(contentResolver, false)
                        val toastText = context?.resources?.getString(R.string.open_eye_protect_and_rhythm_switch_toast)
                        Toast.makeText(
                            context,
                            toastText,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                // The same switch writes a different setting depending on customizable-rhythm
                // support, and updateComfortColorTemperatureMode runs after either write.
                if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                    TalvaDexUtil.setComfortableRhythmEnabled(contentResolver, booleanValue)
                } else {
                    TalvaDexUtil.setRhythmHealthEnabled(contentResolver, booleanValue)
                }
                TalvaDexUtil.updateComfortColorTemperatureMode(requireContext())
            }

            "preference_eye_protect_single_pulse_rm_switch" -> {
                TalvaDexUtil.setSinglePulseSettingsSwitch(contentResolver, booleanValue)
            }
        }
        // Returns true for every key, including unknown ones, so each preference keeps its new
        // value.
        return true
    }

    /**
     * Enables or disables both marks along with the main switch. When turning on with no custom
     * mode stored, smart becomes the default: it is checked and made unselectable, its peer is
     * made selectable, and the smart flag is written true.
     */
    private fun updateSmartCustomPreferences(isEyeProtectionEnabled: Boolean) {
        if (!isEyeProtectionEnabled) {
            smartPreference?.let { preference ->
                preference.setEnabled(false)
            }

            customPreference?.let { preference ->
                preference.setEnabled(false)
            }
        } else {
            smartPreference?.let { preference ->
                preference.setEnabled(true)
            }
            customPreference?.let { preference ->
                preference.setEnabled(true)
            }

            if (!TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)) {
                smartPreference?.run {
                    setChecked(true)
                }

                customPreference?.run {
                    setSelectable(true)
                }

                smartPreference?.run {
                    setSelectable(false)
                }

                TalvaDexUtil.setCustomSmartTalvaDexEnabled(
                    contentResolver,
                    true
                )
            }
        }
    }


    private fun enableTalvaDexPreferences() {
        fixedTimeJump?.run { setVisible(true) }
        colorTemperaturePreference?.run { setVisible(true) }
        saturationJumpPreference?.run { setVisible(true) }
        paperTexturePreference?.run { setVisible(true) }
    }

    /**
     * Derives the mode from the stored flags instead of trusting all three. Example with true
     * color: grayscale off and normal off makes multicolor true, whatever is stored. Without true
     * color, grayscale off forces normal true and grayscale on forces it false.
     */
    private fun updateSaturationStates() {
        val isGrayScaleOn = TalvaDexUtil.isGrayScaleOn(contentResolver)
        var isNormalChecked = TalvaDexUtil.isNormalOn(contentResolver)
        var isMulticolorChecked = TalvaDexUtil.isMulticolorOn(contentResolver)

        if (TalvaDexUtil.supportsTrueColorTalvaDex()) {
            isMulticolorChecked = !isGrayScaleOn && !isNormalChecked
        } else {
            isNormalChecked = !isGrayScaleOn
        }

        // Only the two-mark layout mirrors the flags here. A checked mark is made unselectable so
        // it cannot be tapped again.
        if (!TalvaDexUtil.supportsRhythmHealth()) {
            saturationPreference?.setChecked(isGrayScaleOn)
            saturationPreference?.setSelectable(!isGrayScaleOn)
            normalPreference?.setChecked(isNormalChecked)
            normalPreference?.setSelectable(!isNormalChecked)
        }
        // Writes the derived flags back through applyTalvaDexMode, so the stored multicolor,
        // normal and grayscale values are rewritten to match this derivation.
        applyTalvaDexMode(
            isMulticolorChecked,
            isNormalChecked,
            isGrayScaleOn,
            skipManagerInSmartMode = true
        )
    }

    /**
     * Each key is tested separately, and at most one matches. Jump entries start their detail
     * activity, and the saturation jump opens the dialog. Every click returns true, which marks it
     * as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val preferenceKey = preference.key
        DebugLog.debug("ProtectEyeFragment", "onPreferenceClick: key is $preferenceKey")
        if ("key_fixed_time_open" == preferenceKey) {
            startActivity(
                Intent(
                    requireActivity(),
                    TalvaDexTimeTemperatureActivity::class.java
                )
            )
        }
        if ("key_preference_ai_intelligent_eye_protect" == preferenceKey) {
            startActivity(
                Intent(
                    requireActivity(),
                    TalvaDexAiIntelligentActivity::class.java
                )
            )
        }
        if (TalvaDexUtil.supportsRhythmHealth()) {
            if ("key_group_saturation" == preferenceKey) {
                // Reached only on rhythm-health layouts, where key_group_saturation is a jump
                // entry rather than a group.
                showDisplayEffectDialog()
            } else if ("key_rhythm_health_preference" == preferenceKey) {
                if (TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                    TalvaDexUtil.setComfortableRhythmEnabled(
                        contentResolver,
                        rhythmHealthSwitch!!.isChecked
                    )
                } else {
                    TalvaDexUtil.setRhythmHealthEnabled(
                        contentResolver,
                        rhythmHealthSwitch!!.isChecked
                    )
                }
            }
        }
        if ("preference_eye_protect_single_pulse_jump" == preferenceKey) {
            startActivity(
                Intent(
                    requireActivity(),
                    LowFlickerActivity::class.java
                )
            )
        }
        if ("key_preference_eye_protect_dc_rm_jump" == preferenceKey) {
            startActivity(
                Intent(
                    requireActivity(),
                    DCTalvaDexActivity::class.java
                )
            )
        }
        if ("key_smart_eye_jump" == preferenceKey) {
            startActivity(
                Intent(
                    requireActivity(),
                    SmartTalvaDexActivity::class.java
                )
            )
        }
        return true
    }

    /**
     * Syncs the smart and custom marks with settings, seeding them on first use. Called from
     * onResume, and on main-switch changes, when the upgraded UI and rhythm health are both
     * supported.
     */
    private fun updateTalvaDexOptionCheckState() {
        val isEyeProtectionEnabled = TalvaDexUtil.isTalvaDexEnabled(contentResolver)
        var isSmartTalvaDexEnabled = TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)
        var isCustomTalvaDexEnabled = TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)

        DebugLog.debug(
            "ProtectEyeFragment",
            "updateTalvaDexOptionCheckState: smartState = $isSmartTalvaDexEnabled, customState = $isCustomTalvaDexEnabled"
        )

        val isSmartStateSettingsExist = TalvaDexUtil.isSettingExists(
            0,
            contentResolver,
            "oplus_customize_smart_eye_protect_enable"
        )
        val isCustomStateSettingsExist = TalvaDexUtil.isSettingExists(
            0,
            contentResolver,
            "oplus_customize_custom_eye_protect_enable"
        )

        DebugLog.debug(
            "ProtectEyeFragment",
            "updateTalvaDexOptionCheckState: isSmartStateSettingsExist = $isSmartStateSettingsExist, isCustomStateSettingsExist = $isCustomStateSettingsExist"
        )

        // First use means neither setting exists and both read false. Since true xor x equals !x,
        // protection on seeds custom true and smart false, and protection off seeds smart true and
        // custom false.
        if (!isSmartStateSettingsExist && !isCustomStateSettingsExist && !isSmartTalvaDexEnabled && !isCustomTalvaDexEnabled) {
            isSmartTalvaDexEnabled = true xor isEyeProtectionEnabled
            isCustomTalvaDexEnabled = isEyeProtectionEnabled
            TalvaDexUtil.setCustomSmartTalvaDexEnabled(
                contentResolver,
                isSmartTalvaDexEnabled
            )
            TalvaDexUtil.setCustomTalvaDexEnabled(contentResolver, isCustomTalvaDexEnabled)
        }

        // The checks follow the possibly seeded values, so the marks show the seeded choice
        // without reading storage again.
        smartPreference?.run { setChecked(isSmartTalvaDexEnabled) }
        customPreference?.run { setChecked(isCustomTalvaDexEnabled) }

        // The stored custom flag alone decides whether the dependent entries are enabled or
        // disabled and how the two marks receive setSelectable. The main switch then decides
        // setEnabled for both marks.
        if (isCustomTalvaDexEnabled) {
            enableTalvaDexPreferences()
            customPreference?.run { setSelectable(false) }
            smartPreference?.run { setSelectable(true) }
        } else {
            disableTalvaDexPreferences()
            customPreference?.run { setSelectable(true) }
            smartPreference?.run { setSelectable(false) }
        }

        if (isEyeProtectionEnabled) {
            smartPreference?.run { setEnabled(true) }
            customPreference?.run { setEnabled(true) }
        } else {
            smartPreference?.run { setEnabled(false) }
            customPreference?.run { setEnabled(false) }
        }
    }

    /**
     * Sets the assignment text to the open or close string according to the stored AI eye-protect
     * flag. Nothing happens when the entry was not looked up.
     */
    private fun updateAiIntelligentSummary() {
        aiIntelligentJump?.let { jumpPreference ->
            jumpPreference.setAssignment(
                if (TalvaDexUtil.isAiIntelligentTalvaDexEnabled(requireActivity().contentResolver)) {
                    getString(R.string.preference_summery_ai_open)
                } else {
                    getString(R.string.preference_summery_ai_close)
                }
            )
        }
    }

    /**
     * The summary depends on two flags. Schedule on and protection on shows the close-time string
     * with the end time; schedule on and protection off shows the open-time string with the begin
     * time; schedule off shows the closed string. Times follow the device's 24-hour setting.
     */
    private fun updateFixedTimeSummary() {
        fixedTimeJump?.let { jumpPreference ->
            val summary = if (TalvaDexUtil.isFixTimeStateOn(requireActivity().contentResolver)) {
                if (TalvaDexUtil.isTalvaDexEnabled(requireActivity().contentResolver)) {
                    getString(
                        R.string.preference_summery_close_time,
                        TalvaDexUtil.formatTimeText(
                            TalvaDexUtil.getEndTimeHour(requireActivity().contentResolver),
                            TalvaDexUtil.getEndTimeMin(requireActivity().contentResolver),
                            DateFormat.is24HourFormat(context),
                            context
                        )
                    )
                } else {
                    getString(
                        R.string.preference_summery_open_time,
                        TalvaDexUtil.formatTimeText(
                            TalvaDexUtil.getBeginTimeHour(requireActivity().contentResolver),
                            TalvaDexUtil.getBeginTimeMin(requireActivity().contentResolver),
                            DateFormat.is24HourFormat(context),
                            context
                        )
                    )
                }
            } else {
                getString(R.string.preference_summery_fix_time_close)
            }
            jumpPreference.setAssignment(summary)
        }
    }


    /**
     * Uses the same open and close strings as the AI entry, chosen by the stored smart eye-protect
     * flag.
     */
    private fun updateSmartEyeSummary() {
        smartEyeJump?.let { jumpPreference ->
            jumpPreference.setAssignment(
                if (TalvaDexUtil.isSmartTalvaDexEnabled(requireActivity().contentResolver)) {
                    getString(R.string.preference_summery_ai_open)
                } else {
                    getString(R.string.preference_summery_ai_close)
                }
            )
        }
    }

    /**
     * While the fixed-time schedule is on, the saturation and color temperature entries are shown
     * enabled regardless of the main switch. Otherwise their enabled state follows the main
     * switch.
     */
    private fun updatePreferenceGroupState() {
        if (TalvaDexUtil.isFixTimeStateOn(contentResolver)) {
            showSaturationPreferences()
        } else {
            updateSaturationPreferencesEnabled()
        }
    }

    /**
     * Does nothing while the fixed-time schedule is on. Otherwise preferenceScreen.addPreference
     * is applied to the saturation entry before its setEnabled(true).
     */
    private fun updateSaturationGroupEnabled(isTalvaDexEnabled: Boolean) {
        if (!TalvaDexUtil.isFixTimeStateOn(contentResolver)) {
            if (TalvaDexUtil.supportsRhythmHealth()) {
                if (isTalvaDexEnabled) {
                    saturationJumpPreference?.let { preferenceScreen.addPreference(it) }
                    saturationJumpPreference?.run { setEnabled(true) }
                } else {
                    saturationJumpPreference?.run { setEnabled(false) }
                }
            } else {
                if (isTalvaDexEnabled) {
                    saturationGroup?.let { preferenceScreen.addPreference(it) }
                    saturationGroup?.run { setEnabled(true) }
                } else {
                    saturationGroup?.run { setEnabled(false) }
                }
            }
        }
    }

    /**
     * The checked state mirrors the stored protection flag. Called from onResume and when the
     * fixed-time state setting changes.
     */
    private fun updateImmediatelyOpenSwitch() {
        immediatelyOpenSwitch?.run {
            setChecked(TalvaDexUtil.isTalvaDexEnabled(contentResolver))
        }
    }

    /**
     * The paper texture entry is usable only while protection is on.
     */
    private fun updatePaperTextureState() {
        paperTexturePreference?.let { preference ->
            preference.setEnabled(TalvaDexUtil.isTalvaDexEnabled(contentResolver))
        }
    }

    /**
     * Shows the full-brightness single-pulse string when the single-pulse switch setting is on,
     * and the classic dimming string otherwise.
     */
    private fun updateDcRmJumpSummary() {
        dcRmJump?.let { jumpPreference ->
            jumpPreference.setAssignment(
                if (TalvaDexUtil.isSinglePulseSettingsSwitchOn(contentResolver)) {
                    getString(R.string.eye_protect_full_brightness_single_pulse_dimming)
                } else {
                    getString(R.string.eye_protect_classic_screen_dimming)
                }
            )
        }
    }

    private fun updateSinglePulseRmSwitch() {
        rmSinglePulseSwitch?.let { preference ->
            preference.setChecked(TalvaDexUtil.isSinglePulseSettingsSwitchOn(contentResolver))
        }
    }

    /**
     * Checked if either the rhythm-health flag or the comfortable-rhythm flag is on, matching the
     * two settings the switch may write in onPreferenceChange.
     */
    private fun updateRhythmHealthSwitch() {
        rhythmHealthSwitch?.let { preference ->
            preference.setChecked(
                TalvaDexUtil.isRhythmHealthEnabled(contentResolver) || TalvaDexUtil.isComfortableRhythmEnabled(
                    contentResolver
                )
            )
        }
    }

    private fun updateSinglePulseSummary() {
        // Stored states 0, 1 and 2 map to the classic, standard and full-brightness single-pulse
        // titles; any other value leaves an empty assignment.
        val singlePulseState = TalvaDexUtil.getSinglePulseEyeProtectionSwitch(contentResolver)
        singlePulseJump?.let { jumpPreference ->
            jumpPreference.setAssignment(
                when (singlePulseState) {
                    0 -> {
                        getString(R.string.preference_eye_protect_classic_single_pulse_title)
                    }

                    1 -> {
                        getString(R.string.preference_eye_protect_single_pulse_title)
                    }

                    2 -> {
                        getString(R.string.preference_eye_protect_full_brightness_single_pulse_title)
                    }

                    else -> ""
                }
            )
        }
    }

    /**
     * listView's indentation depends on the screen configuration, so it is recomputed on each
     * change.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        ScreenUtil.updateContentIndentation(listView)
    }

    /**
     * The host is captured only if activity implements EyeProtectFragmentHost; onStart then hands
     * it this fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (activity is EyeProtectFragmentHost) {
            hostListener = activity as EyeProtectFragmentHost
        }
    }

    /**
     * One observer instance is registered for every watched URI, with notifyForDescendants false,
     * so only exact URI matches fire.
     */
    inner class SettingsObserver(handler: Handler) :
        ContentObserver(handler) {
        fun registerObservers() {
            contentResolver.registerContentObserver(
                talvaDexEnableUri,
                false,
                this
            )
            contentResolver.registerContentObserver(
                fixTimeStateUri,
                false,
                this
            )
            contentResolver.registerContentObserver(
                fixTimeChangeUri,
                false,
                this
            )
            // The rhythm-health URI is watched only when rhythm health is supported, which is when
            // the switch exists.
            if (TalvaDexUtil.supportsRhythmHealth()) {
                contentResolver.registerContentObserver(
                    rhythmHealthEnableUri,
                    false,
                    this
                )
            }
            contentResolver.registerContentObserver(
                aiIntelligentTalvaDexEnableUri,
                false,
                this
            )
            contentResolver.registerContentObserver(
                singlePulseSettingsSwitchUri,
                false,
                this
            )
            contentResolver.registerContentObserver(
                smartTalvaDexEnableUri,
                false,
                this
            )
        }

        /**
         * A single call removes every registration made with this observer.
         */
        fun unregisterObservers() {
            contentResolver.unregisterContentObserver(this)
        }

        /**
         * The one-argument callback forwards a null uri, which matches no branch below, so only
         * the two common refreshes run.
         */
        override fun onChange(selfChange: Boolean) {
            onChange(selfChange, null)
        }

        /**
         * Runs on the looper of the Handler created in onCreateView, so preferences are touched on
         * that thread. Changes flagged as selfChange are ignored, and nothing runs unless isAdded is
         * true.
         */
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            if (!selfChange && isAdded) {
                DebugLog.debug(
                    "ProtectEyeFragment",
                    "settings provider has been changed, the uri is : $uri"
                )
                // Refreshes per URI. fixTimeChangeUri has no branch and relies on the common
                // refreshes after the when.
                when (uri) {
                    // A protection change updates the main switch and the paper texture, then
                    // whichever saturation or smart-and-custom state the device layout uses.
                    talvaDexEnableUri -> {
                        immediatelyOpenSwitch?.setChecked(
                            TalvaDexUtil.isTalvaDexEnabled(
                                contentResolver
                            )
                        )
                        paperTexturePreference?.setEnabled(
                            TalvaDexUtil.isTalvaDexEnabled(
                                contentResolver
                            )
                        )
                        if (!TalvaDexUtil.supportsRhythmHealth()) {
                            updateSaturationGroupEnabled(
                                TalvaDexUtil.isTalvaDexEnabled(
                                    contentResolver
                                )
                            )
                        }
                        if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth()
                        ) {
                            updateTalvaDexOptionCheckState()
                        }
                    }

                    // A change to the fixed-time state re-reads only the main switch here; the
                    // group state and summary follow below.
                    fixTimeStateUri -> {
                        updateImmediatelyOpenSwitch()
                    }

                    rhythmHealthEnableUri -> {
                        updateRhythmHealthSwitch()
                    }

                    aiIntelligentTalvaDexEnableUri -> {
                        updateAiIntelligentSummary()
                    }

                    // A single-pulse switch change refreshes the DC jump's text; the rm switch is
                    // refreshed only in onResume.
                    singlePulseSettingsSwitchUri -> {
                        updateDcRmJumpSummary()
                    }

                    smartTalvaDexEnableUri -> {
                        updateSmartEyeSummary()
                    }
                }
                // Runs after every change that passes the check above, whatever the uri, so
                // enabled states and the fixed-time summary match current settings.
                updatePreferenceGroupState()
                updateFixedTimeSummary()
            }
        }
    }
}
