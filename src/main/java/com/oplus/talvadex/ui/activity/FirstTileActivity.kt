/*
 * Shows a bottom dialog with two eye-protection choices, and closes the activity once the dialog
 * goes away or the screen turns off. onCreate prepares the window before super.onCreate, then
 * builds and shows the dialog and registers a screen-off receiver, which onDestroy unregisters.
 * Choosing a list item, tapping cancel or touching outside all dismiss the dialog, and onDismiss
 * then finishes the activity. finish dismisses a dialog that is still showing and closes without a
 * transition animation.
 */
package com.oplus.talvadex.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.oplus.talvadex.R
import app.debuglog.DebugLog
import dialog.ColorAlertDialogBuilder
import talvadex.TalvaDexUtil
import talvadex.ScreenUtil
import registry.ActivityRegistry

class FirstTileActivity : AppCompatActivity(), DialogInterface.OnDismissListener {

    /**
     * Assigned in onCreate. finish and onCancelClicked read it to dismiss the dialog if it is
     * still showing.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Acts only on ACTION_SCREEN_OFF and skips finish when the activity is already finishing.
     */
    private val systemActionReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_SCREEN_OFF == intent.action) {
                DebugLog.debug(TAG, "mSystemActionReceiver finish activity")
                if (!isFinishing) {
                    finish()
                }
            }
        }
    }

    /**
     * Passes this activity to the companion's onItemClicked, which needs it for the content
     * resolver and for starting activities.
     */
    private val itemClickListener = DialogInterface.OnClickListener {
        di: DialogInterface, i: Int -> onItemClicked(this, di, i)
    }

    /**
     * Outside touches cancel the dialog, and the dismiss listener is this activity, so every way
     * the dialog closes ends in onDismiss.
     */
    fun createDialog(): AlertDialog {
        val builder = ColorAlertDialogBuilder(this, R.style.COUIAlertDialog_Bottom)
        builder.setMessage(getString(R.string.protect_eye_mode_introducation))
        builder.setItems(R.array.protect_eyes_dialog_array, itemClickListener)
        builder.setNegativeButton(
            R.string.coui_search_view_cancel
        ) { di: DialogInterface, i: Int ->
            onCancelClicked(this@FirstTileActivity, di, i)
        }
        val result = builder.create()
        val window = result.window
        // The window may draw system bar backgrounds and is not dimmed behind the dialog; both
        // calls are skipped if the dialog has no window.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        }
        result.setOnDismissListener(this)
        result.setCanceledOnTouchOutside(true)
        return result
    }

    /**
     * Runs before super.onCreate. It makes the navigation bar transparent and writes the system UI
     * visibility value given here to the decor view. On a foldable display that is not a tablet,
     * the orientation is left unspecified.
     */
    fun setupWindow() {
        val window = window
        if (window != null) {
            val decorView = window.decorView
            window.setNavigationBarColor(Color.TRANSPARENT)
            decorView.systemUiVisibility = 5892
        }
        if (ScreenUtil.isFoldableDisplay(this) && !ScreenUtil.isTablet()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    fun registerScreenOffReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF)
        // The permission string restricts delivery to senders that hold it. With a null scheduler,
        // onReceive runs on the main thread.
        registerReceiver(systemActionReceiver,
            intentFilter, "oplus.permission.OPLUS_COMPONENT_SAFE", null)
    }

    /**
     * Pairs with the single registration made in onCreate; onDestroy calls it once.
     */
    fun unregisterScreenOffReceiver() {
        unregisterReceiver(systemActionReceiver)
    }

    override fun finish() {
        alertDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // overridePendingTransition(0, 0) comes after super.finish so that the activity closes
        // with no animation.
        super.finish()
        overridePendingTransition(0, 0)
    }

    public override fun onCreate(bundle: Bundle?) {
        setupWindow()
        super.onCreate(bundle)
        if (TalvaDexUtil.supportsWcg20(packageManager)) {
            window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
        }
        window.setNavigationBarContrastEnforced(false)
        ActivityRegistry.instance.register(this)
        // The dialog is built only after the window setup and super.onCreate. The receiver is
        // registered after the dialog is shown.
        alertDialog = createDialog()
        alertDialog?.show()
        registerScreenOffReceiver()
    }

    public override fun onDestroy() {
        super.onDestroy()
        unregisterScreenOffReceiver()
    }

    /**
     * Called for every close of the dialog. The isFinishing check skips finish when the activity
     * is already closing, for example after the screen-off receiver or finish itself has run.
     */
    override fun onDismiss(di: DialogInterface?) {
        if (!isFinishing) {
            finish()
        }
    }

    companion object {
        private const val TAG = "FirstTileActivity"

        /**
         * i is the position in R.array.protect_eyes_dialog_array, and any index other than 0 or 1
         * does nothing. Both handled items set the shortcut guide dialog value to 0 and then
         * dismiss the dialog, which finishes the activity through onDismiss.
         */
        private fun onItemClicked(activity: FirstTileActivity, di: DialogInterface, i: Int) {
            if (i == 0) {
                //护眼
                TalvaDexUtil.setShortcutsGuideDialog(activity.contentResolver, 0)
                activity.startActivity(Intent(activity, ProtectEyesActivity::class.java))
                di.dismiss()
            } else if (i == 1) {
                TalvaDexUtil.setShortcutsGuideDialog(activity.contentResolver, 0)
                if (TalvaDexUtil.isColorTemperatureRegulationEnabled(activity.contentResolver)) {
                    if (TalvaDexUtil.isUpgradeUiDevicesSupported() || TalvaDexUtil.supportsCustomizeComfortableRhythm()) {
                        Toast.makeText(activity,
                            activity.resources.getString(R.string.open_eye_protect_and_rhythm_switch_toast),
                            Toast.LENGTH_SHORT)
                        .show()
                    }
                }
                TalvaDexUtil.setTalvaDexEnabled(activity.contentResolver, true)
                di.dismiss()
            }
        }

        /**
         * Dismissing here also goes through onDismiss, so cancel closes the activity.
         */
        private fun onCancelClicked(activity: FirstTileActivity, di: DialogInterface, i: Int) {
            activity.alertDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }
        }
    }
}
