/*
 * Shows the fixed-time settings screen, one FixedTimeFragment in the container view. At the start
 * of onCreate, a launch whose start_from extra equals the string checked there updates stored
 * settings before anything is shown. On devices that report both upgraded UI and rhythm health
 * support, it moves to custom mode if custom mode is off. It also turns the fixed-time state on if
 * it is off. After that, the usual order follows: orientation, super.onCreate, layout, color mode,
 * indentation, fragment and registry. The fragment attaches through onFragmentAttached, and the
 * stored reference then blocks the back key.
 */
package com.oplus.talvadex.ui.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.oplus.talvadex.R
import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import talvadex.ScreenUtil
import talvadex.WindowHelper
import app.talvadex.settings.FixedTimeFragment
import app.talvadex.settings.HighlightableSettingsFragment
import host.EyeProtectFragmentHost
import registry.ActivityRegistry

/**
 * Hosts FixedTimeFragment in R.id.container. A "breeno" launch also changes
 * eye-protect settings before the screen is built.
 */
class TalvaDexTimeTemperatureActivity : AppCompatActivity(), EyeProtectFragmentHost {

    /**
     * Set by onFragmentAttached and not cleared here; while it is non-null, onBackPressed does
     * nothing.
     */
    var timeTemperatureFragment: FixedTimeFragment? = null

    /**
     * replace leaves only the new FixedTimeFragment in R.id.container, and no back-stack entry is
     * added.
     */
    private fun showTimeTemperatureFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            FixedTimeFragment()
        ).commit()
    }

    override fun onFragmentAttached(fragment: HighlightableSettingsFragment?) {
        // Unchecked cast: null or any other fragment type throws, so only
        // FixedTimeFragment may report here.
        timeTemperatureFragment = fragment as FixedTimeFragment
    }

    public override fun onBackPressed() {
        if (timeTemperatureFragment != null){
            return
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        requestedOrientation = if (
            ScreenUtil.isFoldableDisplay(this) && ScreenUtil.isFoldingModeOn(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else if (ScreenUtil.isTablet()) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onConfigurationChanged(newConfig)
    }

    public override fun onCreate(bundle: Bundle?) {
        // The whole extras bundle is logged before any check. A null intent or null extras give a
        // null start_from, which fails the equality test, so the settings are left as they are.
        DebugLog.debug(TAG, "extras : " + intent?.extras)
        val startFrom = intent?.extras?.getString("start_from")
        if ("breeno" == startFrom) {
            DebugLog.debug(TAG, "start from breeno")
            // Both conditions must hold, and the custom-mode switch happens only when custom mode
            // is currently off. The smart flag is cleared before custom mode is enabled. All of
            // these writes happen before super.onCreate, so they are stored before the fragment is
            // created below.
            if (TalvaDexUtil.isUpgradeUiDevicesSupported() && TalvaDexUtil.supportsRhythmHealth()) {
                if (!TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)) {
                    //将【智能模式】更改为【手动模式】
                    TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, false)
                    TalvaDexUtil.setCustomTalvaDexEnabled(contentResolver, true)
                }
            }
            // This step does not depend on the device checks above. An already-on fixed-time state
            // is not written again.
            if (!TalvaDexUtil.isFixTimeStateOn(contentResolver)) {
                TalvaDexUtil.setFixTimeState(contentResolver, true)
            }
        }
        // The same orientation rule as onConfigurationChanged. It runs after the settings writes
        // and before super.onCreate.
        requestedOrientation = if (
            ScreenUtil.isFoldableDisplay(this) && ScreenUtil.isFoldingModeOn(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else if (ScreenUtil.isTablet()) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onCreate(bundle)
        setContentView(R.layout.activity_eye_protect_time_temperature)
        if (TalvaDexUtil.supportsWcg20(packageManager)) {
            window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
        }
        WindowHelper.applyContentIndentation(this)
        showTimeTemperatureFragment()
        ActivityRegistry.instance.register(this)
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Only the first non-null fragment is inspected. A visible FixedTimeFragment finishes
            // the activity, and with no fragments the loop exits to finish.
            for (fragment in supportFragmentManager.fragments) {
                if (fragment != null){
                    if (fragment.isVisible && fragment is FixedTimeFragment) {
                        finish()
                    } else {
                        // If the fragment is of another type or isVisible is false, a new fragment
                        // replaces it and the activity stays.
                        supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            FixedTimeFragment()
                        ).commit()
                    }
                    return true
                }
            }
            finish()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    companion object {
        /**
         * Log tag used by the two debug messages in onCreate.
         */
        private const val TAG = "TalvaDexTimeTemperatureActivity"
    }
}
