/*
 * Settings screen for a smart eye-protection feature with a main switch and two reminder switches,
 * visual distance and wink, each backed by a system setting read and written through TalvaDexUtil.
 * Turning the main switch on may pass through an instructions dialog and then an introduction
 * dialog, both built once the view exists. Only setTalvaDexEnabled applies the main switch, and it
 * also turns both reminders on if neither is. While resumed, a SettingsObserver watches the three
 * settings and starts or stops the service, scheduled jobs and reminders to match. Observers are
 * registered in onResume and removed in onPause, and onResume re-reads every switch to catch
 * changes made while paused.
 */
package app.talvadex.settings

import android.content.ContentResolver
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference
import com.coui.appcompat.preference.COUIPreferenceCategory
import com.coui.appcompat.preference.COUISwitchPreference
import com.oplus.talvadex.R
import com.oplus.talvadex.services.AiTalvaDexService
import com.oplus.talvadex.ui.widget.SmartHeaderPreference
import app.debuglog.DebugLog
import talvadex.BrandUtils
import talvadex.TalvaDexUtil
import talvadex.JobSchedulerHelper
import calnono.TalvaDexManager
import dialog.ColorAlertDialogBuilder

/**
 * Also acts as the change listener for all three switches, so onPreferenceChange dispatches on the
 * preference key.
 */
class SmartTalvaDexFragment : HighlightableSettingsFragment(), Preference.OnPreferenceChangeListener {
    /**
     * Assigned in onResume before the observer registers; the observer and the main switch handler
     * read it, so they rely on onResume having run first.
     */
    private lateinit var contentResolver: ContentResolver
    private var settingsObserver: SettingsObserver? = null
    private var smartSettingsCategory: COUIPreferenceCategory? = null
    private var talvaDexSwitch: COUISwitchPreference? = null
    private var distanceReminderSwitch: COUISwitchPreference? = null
    private var winkReminderSwitch: COUISwitchPreference? = null
    private var headerPreference: SmartHeaderPreference? = null
    /**
     * Holds whichever builder was created last, since each build method replaces it.
     */
    private var alertDialogBuilder: ColorAlertDialogBuilder? = null
    private var talvaDexDialog: AlertDialog? = null
    private var instructionsDialog: AlertDialog? = null

    override fun getTitle(): String =
        resources.getString(R.string.preference_talvadex_reminder_title)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both dialogs are built once per view and dismissed in onDestroyView, so a showing dialog
        // does not outlive the view.
        talvaDexDialog = buildTalvaDexDialog()
        instructionsDialog = buildInstructionsDialog()
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.smart_eye_protect, rootKey)
        smartSettingsCategory = findPreference<Preference>("key_smart_settings") as COUIPreferenceCategory?
        smartSettingsCategory?.setVisible(TalvaDexUtil.isSmartTalvaDexEnabled(requireContext().contentResolver))
        talvaDexSwitch = findPreference<Preference>("key_smart_eye_protect") as COUISwitchPreference?
        talvaDexSwitch?.setOnPreferenceChangeListener(this)
        talvaDexSwitch?.isChecked = TalvaDexUtil.isSmartTalvaDexEnabled(requireContext().contentResolver)
        distanceReminderSwitch =
            findPreference<Preference>("key_visual_distance_reminder") as COUISwitchPreference?
        distanceReminderSwitch?.isChecked = TalvaDexUtil.isSmartDistanceReminderEnabled(
            requireContext().contentResolver
        )
        distanceReminderSwitch?.setOnPreferenceChangeListener(this)
        winkReminderSwitch =
            findPreference<Preference>("key_wink_reminder") as COUISwitchPreference?
        winkReminderSwitch?.isChecked = TalvaDexUtil.isSmartWinkReminderEnabled(
            requireContext().contentResolver
        )
        winkReminderSwitch?.setOnPreferenceChangeListener(this)
        headerPreference = findPreference<Preference>("key_smart_header") as SmartHeaderPreference?
        settingsObserver = SettingsObserver(Handler())
    }

    override fun onResume() {
        super.onResume()
        // Must be set before registerObservers, which uses this lateinit field.
        contentResolver = requireActivity().contentResolver
        settingsObserver?.registerObservers()
        // Observers are off while paused, so all settings are re-read here to pick up changes made
        // meanwhile.
        refreshPreferenceStates()
    }

    override fun onPause() {
        super.onPause()
        settingsObserver?.unregisterObservers()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        talvaDexDialog?.apply {
            if (isShowing) dismiss()
        }
        instructionsDialog?.apply {
            if (isShowing) dismiss()
        }
    }

    /**
     * Syncs category visibility and all three switches from the stored settings without writing
     * anything back.
     */
    fun refreshPreferenceStates() {
        smartSettingsCategory?.setVisible(
            TalvaDexUtil.isSmartTalvaDexEnabled(
                requireContext().contentResolver
            )
        )
        talvaDexSwitch?.isChecked = TalvaDexUtil.isSmartTalvaDexEnabled(
            requireContext().contentResolver
        )
        distanceReminderSwitch?.isChecked = TalvaDexUtil.isSmartDistanceReminderEnabled(
            requireContext().contentResolver
        )
        winkReminderSwitch?.isChecked = TalvaDexUtil.isSmartWinkReminderEnabled(
            requireContext().contentResolver
        )
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        // Any non-Boolean value counts as unchecked.
        val isChecked = newValue is Boolean && newValue
        val key = preference.key
        DebugLog.debug(
            TAG, "onPreferenceChange: $key value is  $isChecked"
        )
        when {
            "key_smart_eye_protect" == key -> {
                // Enabling goes through at most two dialogs. The instructions dialog opens when
                // its flag says so, and its positive button then opens the introduction dialog.
                // Otherwise the introduction dialog opens, and otherwise the feature is enabled
                // directly. Turning off, or enabling while isDoubleClick returns true, takes the
                // else branch and disables.
                if (isChecked && !TalvaDexUtil.isDoubleClick()) {
                    if (TalvaDexUtil.isShowGuideUserDialog(contentResolver)) {
                        instructionsDialog?.show()
                    } else {
                        if (TalvaDexUtil.isShowIntroduceDialog(contentResolver)) {
                            talvaDexDialog?.show()
                        } else {
                            setTalvaDexEnabled(true)
                        }
                    }
                } else {
                    setTalvaDexEnabled(false)
                }
                // The switch state is applied by setTalvaDexEnabled, possibly after a dialog.
                return false
            }

            "key_visual_distance_reminder" == key -> {
                // These switches are set by hand and their setting is written at once; returning
                // true below also lets the framework accept the new value.
                distanceReminderSwitch?.isChecked = isChecked
                TalvaDexUtil.setSmartDistanceReminderEnabled(
                    requireContext().contentResolver, isChecked
                )
            }

            "key_wink_reminder" == key -> {
                winkReminderSwitch?.isChecked = isChecked
                TalvaDexUtil.setSmartWinkReminderEnabled(
                    requireContext().contentResolver, isChecked
                )
            }

            else -> {}
        }
        return true
    }

    /**
     * Enabling with both reminders off turns both on first, so enabling here never leaves both
     * reminders off. For example, distance false and wink false both become true, while distance
     * true and wink false stay as they are. The switch and category are updated before the setting
     * is written, and the SettingsObserver sees that write if it is registered.
     */
    fun setTalvaDexEnabled(enabled: Boolean) {
        if (enabled) {
            val distanceOpen =
                TalvaDexUtil.isSmartDistanceReminderEnabled(requireContext().contentResolver)
            val winkOpen = TalvaDexUtil.isSmartWinkReminderEnabled(requireContext().contentResolver)
            DebugLog.debug(TAG, "distanceOpen: $distanceOpen winkOpen: $winkOpen")
            if (!distanceOpen && !winkOpen) {
                distanceReminderSwitch?.isChecked = true
                winkReminderSwitch?.isChecked = true
                TalvaDexUtil.setSmartDistanceReminderEnabled(requireContext().contentResolver, true)
                TalvaDexUtil.setSmartWinkReminderEnabled(requireContext().contentResolver, true)
            }
        }
        talvaDexSwitch?.isChecked = enabled
        smartSettingsCategory?.setVisible(enabled)
        TalvaDexUtil.setSmartTalvaDexEnabled(requireContext().contentResolver, enabled)
    }

    /**
     * Introduction dialog shown before the feature is enabled; it cannot be cancelled, so the user
     * must choose a button.
     */
    fun buildTalvaDexDialog(): AlertDialog? {
        var alertDialog: AlertDialog? = null
        val dialogView = layoutInflater.inflate(
            R.layout.smart_eye_protect_alert_layout, null
        )
        alertDialogBuilder = ColorAlertDialogBuilder(requireActivity())
        alertDialogBuilder?.apply {
            setView(dialogView)
            setPositiveButton(
                getString(R.string.preference_sub_title_auto_open_time),
                { dialog, which ->
                    val cr = requireContext().contentResolver
                    // Stores 0 for the introduce-dialog flag, then enables. The negative button
                    // disables instead, which also leaves the main switch unchecked.
                    TalvaDexUtil.setShowIntroduceDialog(cr, 0)
                    setTalvaDexEnabled(true)
                }, false
            )
            setNegativeButton(
                getString(R.string.smart_eye_protect_alert_negative_button_text),
                { dialog, which -> setTalvaDexEnabled(false) })
            setCancelable(false)
            isDraggable = false
            alertDialog = create()
        }
        // Let touches outside the dialog reach the windows behind it.
        alertDialog?.window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
            WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        )
        return alertDialog
    }

    /**
     * The message text depends on the brand check. The positive button stores 0 for the guide flag
     * and chains to the introduction dialog. The negative button only closes it, leaving the main
     * switch off because onPreferenceChange returned false.
     */
    fun buildInstructionsDialog(): AlertDialog? {
        val message = if (BrandUtils.isOneplus()) getString(R.string.reminder_user_instructions_message_one)
        else getString(R.string.reminder_user_instructions_message_oppo)
        alertDialogBuilder = ColorAlertDialogBuilder(requireActivity())
        alertDialogBuilder?.apply {
            setTitle(getString(R.string.reminder_user_instructions_title))
            setMessage(message)
            setPositiveButton(
                getString(R.string.reminder_user_instructions_positive_button_text),
                { dialog, which ->
                    TalvaDexUtil.setShowGuideUserDialog(contentResolver, 0)
                    talvaDexDialog?.show()
                })
            setNegativeButton(
                getString(R.string.reminder_user_instructions_negative_button_text_new),
                null
            )
            isDraggable = false
        }
        return alertDialogBuilder?.create()
    }

    /**
     * One observer instance is registered for all three settings, without descendants, so a single
     * unregister call removes them all.
     */
    internal inner class SettingsObserver(handler: Handler?) : ContentObserver(handler) {
        fun registerObservers() {
            contentResolver.registerContentObserver(
                SMART_EYE_PROTECT_URI, false, this
            )
            contentResolver.registerContentObserver(
                DISTANCE_REMINDER_URI, false, this
            )
            contentResolver.registerContentObserver(
                WINK_REMINDER_URI, false, this
            )
        }

        fun unregisterObservers() {
            contentResolver.unregisterContentObserver(this)
        }

        override fun onChange(selfChange: Boolean) {
            // Callback without a URI; passing null matches none of the URIs below, so only the log
            // line runs.
            onChange(selfChange, null)
        }

        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // Changes reported as this observer's own are ignored.
            if (selfChange) return
            DebugLog.debug(
                TAG, String.format("settings provider has been changed, the uri is : %s", uri)
            )
            // When the main setting is on, the foreground service starts. When it is off, the
            // service stops, the sensor is unregistered and the eye reminder is stopped.
            if (SMART_EYE_PROTECT_URI.equals(uri)) {
                val intent = Intent(requireActivity(), AiTalvaDexService::class.java)
                if (TalvaDexUtil.isSmartTalvaDexEnabled(requireContext().contentResolver)) {
                    requireActivity().startForegroundService(intent)
                } else {
                    requireActivity().stopService(intent)
                    TalvaDexManager.instance.unregisterSensor()
                    TalvaDexManager.instance.stopEyeReminder(requireContext())
                }
            } else {
                // Each reminder setting starts its scheduled job when on or stops its reminder
                // when off, and the main feature may then be disabled.
                if (DISTANCE_REMINDER_URI.equals(uri)) {
                    if (TalvaDexUtil.isSmartDistanceReminderEnabled(requireContext().contentResolver)) {
                        JobSchedulerHelper.startDistanceJob(requireContext())
                    } else {
                        TalvaDexManager.instance.stopDistanceReminder(requireContext())
                    }
                    disableIfRemindersOff()
                } else {
                    if (WINK_REMINDER_URI.equals(uri)) {
                        if (TalvaDexUtil.isSmartWinkReminderEnabled(requireContext().contentResolver)) {
                            JobSchedulerHelper.startWinkJob(requireContext())
                        } else {
                            TalvaDexManager.instance.stopEyeReminder(requireContext())
                        }
                        disableIfRemindersOff()
                    }
                }
            }
        }
    }

    /**
     * Disables the main feature only when both reminder switches exist and are unchecked. It reads
     * the switch states, not the stored settings, and a null switch compares unequal to false, so
     * nothing happens then.
     */
    fun disableIfRemindersOff() {
        if (distanceReminderSwitch?.isChecked() == false
            && winkReminderSwitch?.isChecked() == false
        ) {
            setTalvaDexEnabled(false)
        }
    }

    companion object {
        private const val TAG = "SmartTalvaDexFragment"
        /**
         * Settings.System URIs for the three settings that the observer registers and compares
         * against.
         */
        private val SMART_EYE_PROTECT_URI =
            Settings.System.getUriFor("oplus_smart_eye_protect_enable")
        private val DISTANCE_REMINDER_URI =
            Settings.System.getUriFor("oplus_customize_smart_distance_reminder_enable")
        private val WINK_REMINDER_URI =
            Settings.System.getUriFor("oplus_customize_smart_wink_reminder_enable")
    }
}
