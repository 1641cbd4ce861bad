/*
 * Shows a screen made of one DcTalvaDexFragment in the container view. onCreate picks the
 * orientation before super.onCreate, inflates the layout, asks for wide color gamut where it is
 * supported, adds the fragment and registers the activity with ActivityRegistry. The fragment then
 * reports back through onFragmentAttached, and the stored reference decides whether the back key
 * does anything. The up button does not use that reference and looks at the fragment manager
 * instead. onConfigurationChanged applies the same orientation rule on every change.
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
import app.talvadex.settings.DcTalvaDexFragment
import app.talvadex.settings.HighlightableSettingsFragment
import host.EyeProtectFragmentHost
import registry.ActivityRegistry

/**
 * Hosts one DcTalvaDexFragment in R.id.container and keeps the instance that reported itself
 * through onFragmentAttached.
 */
class DCTalvaDexActivity : AppCompatActivity(), EyeProtectFragmentHost {

    /**
     * Null until onFragmentAttached runs. Nothing in this class sets it back to null, so from then
     * on onBackPressed returns without acting.
     */
    var dcTalvaDexFragment: DcTalvaDexFragment? = null

    /**
     * replace drops whatever R.id.container holds, so the container ends up with only the new
     * fragment, and no back-stack entry is recorded.
     */
    fun showDcTalvaDexFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            DcTalvaDexFragment()
        ).commit()
    }

    override fun onFragmentAttached(fragment: HighlightableSettingsFragment?) {
        // Unchecked cast: a null argument or any other fragment type throws, so only
        // DcTalvaDexFragment may report to this host.
        dcTalvaDexFragment = fragment as DcTalvaDexFragment
    }


    /**
     * Once a fragment has attached, the press is swallowed. Before that, an empty back stack hands
     * the press to the framework and a non-empty one is popped by one entry.
     */
    public override fun onBackPressed() {
        if (dcTalvaDexFragment != null){
            return
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        // Orientation stays unspecified on a foldable display in folding mode or on a tablet, and
        // is locked to portrait otherwise. The request is set before super is called.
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
        showDcTalvaDexFragment()
        ActivityRegistry.instance.register(this)
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Only the first non-null fragment is examined. A visible DcTalvaDexFragment finishes
            // the activity; any other fragment is replaced by a fresh one. Both paths report the
            // item as handled, and with no fragments the loop falls through to finish.
            for (fragment in supportFragmentManager.fragments) {
                if (fragment != null){
                    if (fragment.isVisible && fragment is DcTalvaDexFragment) {
                        finish()
                    } else {
                        supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            DcTalvaDexFragment()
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
