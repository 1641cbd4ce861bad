/*
 * Shows the AI mode settings screen, which holds one AiTalvaDexFragment in the container view.
 * onCreate sets the orientation before super.onCreate, then loads the layout, requests wide color
 * gamut if supported, applies content indentation, adds the fragment and registers with
 * ActivityRegistry. The attached fragment becomes the stored reference, and once that reference
 * exists the back key stops doing anything. The up button ignores the reference and inspects the
 * fragment manager's current fragments. onConfigurationChanged reapplies the orientation rule.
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
import app.talvadex.settings.AiTalvaDexFragment
import app.talvadex.settings.HighlightableSettingsFragment
import host.EyeProtectFragmentHost
import registry.ActivityRegistry

/**
 * Hosts one AiTalvaDexFragment in R.id.container and remembers the instance that
 * attaches.
 */
class TalvaDexAiIntelligentActivity : AppCompatActivity(), EyeProtectFragmentHost {

    /**
     * Null until the fragment attaches, and never reset afterwards by this class.
     */
    var aiIntelligentFragment: AiTalvaDexFragment? = null

    /**
     * Because replace clears R.id.container first, repeated calls still leave a single fragment,
     * and there is no back-stack entry to pop.
     */
    private fun showAiIntelligentFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.container,
            AiTalvaDexFragment()
        ).commit()
    }

    override fun onFragmentAttached(fragment: HighlightableSettingsFragment?) {
        // Unchecked cast: null or a different fragment type throws here, so only
        // AiTalvaDexFragment may call this host.
        aiIntelligentFragment = fragment as AiTalvaDexFragment
    }

    /**
     * With a fragment attached, this returns at once. Otherwise an empty back stack goes to the
     * framework's default handling, and a non-empty one loses its top entry.
     */
    public override fun onBackPressed() {
        if (aiIntelligentFragment != null){
            return
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        // Portrait is forced only when the device is neither a tablet nor a foldable display in
        // folding mode. The request is made before super handles the new configuration.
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
        // The orientation is requested before super.onCreate, using the same rule as
        // onConfigurationChanged.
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
        showAiIntelligentFragment()
        ActivityRegistry.instance.register(this)
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // Only the first non-null entry is checked before the method returns true. A visible
            // AiTalvaDexFragment there finishes the activity. An empty list reaches the finish
            // after the loop.
            for (fragment in supportFragmentManager.fragments) {
                if (fragment != null){
                    if (fragment.isVisible && fragment is AiTalvaDexFragment) {
                        finish()
                    } else {
                        // If that fragment is not the one this host expects, or isVisible is false, it
                        // is swapped for a new instance instead of leaving.
                        supportFragmentManager.beginTransaction().replace(
                            R.id.container,
                            AiTalvaDexFragment()
                        ).commit()
                    }
                    return true
                }
            }
            finish()
            return true
        }
        // Items other than home are left to the default handler.
        return super.onOptionsItemSelected(menuItem)
    }
}
