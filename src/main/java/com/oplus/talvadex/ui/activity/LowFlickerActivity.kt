/*
 * Shows the low-flicker settings screen, one LowFlickerFragment in the container view. onCreate
 * sets the orientation before super.onCreate, then inflates the layout, sets the color mode,
 * applies content indentation and fullscreen flags, adds the fragment and registers with
 * ActivityRegistry. The fragment reports itself through onFragmentAttached. From then on the back
 * key is ignored, and on tablets configuration changes are forwarded to it. The up button works
 * from the fragment manager's list rather than the stored field.
 */
package com.oplus.talvadex.ui.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import com.oplus.talvadex.R
import talvadex.TalvaDexUtil
import talvadex.ScreenUtil
import talvadex.WindowHelper
import app.talvadex.settings.HighlightableSettingsFragment
import app.talvadex.settings.LowFlickerFragment
import host.EyeProtectFragmentHost
import registry.ActivityRegistry

class LowFlickerActivity : AppCompatActivity(), EyeProtectFragmentHost {

    /**
     * Set only by onFragmentAttached and never cleared in this class.
     */
    var lowFlickerFragment: LowFlickerFragment? = null

    /**
     * replace leaves only the new fragment in R.id.container and adds no back-stack entry.
     */
    private fun showLowFlickerFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            LowFlickerFragment()
        ).commit()
    }

    /**
     * A null argument or a fragment of another type makes this cast throw.
     */
    override fun onFragmentAttached(fragment: HighlightableSettingsFragment?) {
        lowFlickerFragment = fragment as LowFlickerFragment
    }


    /**
     * After attachment, the press is consumed with no action. Before it, the framework handles the
     * press when the back stack is empty; otherwise one entry is popped.
     */
    public override fun onBackPressed() {
        if (lowFlickerFragment != null){
            return
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        // Unspecified on a foldable display in folding mode or on a tablet, and portrait
        // otherwise.
        requestedOrientation = if (
            ScreenUtil.isFoldableDisplay(this) && ScreenUtil.isFoldingModeOn(this)) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else if (ScreenUtil.isTablet()) {
            ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        super.onConfigurationChanged(newConfig)
        // Forwarded only on tablets and only after the fragment has attached, and always after
        // super has handled the change.
        if (ScreenUtil.isTablet()) {
            lowFlickerFragment?.onConfigurationChanged(newConfig)
        }
    }

    public override fun onCreate(bundle: Bundle?) {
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
        // Unlike the screens that host DcTalvaDexFragment, AiTalvaDexFragment and
        // FixedTimeFragment, this one also applies the fullscreen flags.
        WindowHelper.applyFullscreenFlags(this)
        showLowFlickerFragment()
        ActivityRegistry.instance.register(this)
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Only the first non-null fragment decides, and the item counts as handled either way.
            // With no fragments, the activity finishes.
            for (fragment in supportFragmentManager.fragments) {
                if (fragment != null){
                    if (fragment.isVisible && fragment is LowFlickerFragment) {
                        finish()
                    } else {
                        // If that fragment is of another type or isVisible is false, a fresh fragment
                        // is loaded instead of finishing.
                        supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            LowFlickerFragment()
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
}
