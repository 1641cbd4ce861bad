/*
 * Shows the main eye-protection screen, one TalvaDexFragment in the main_content view of its own
 * layout. The class is open, and GAProtectEyeActivity reuses this setup through super.onCreate.
 * onCreate sets the orientation first, then inflates, sets the color mode, indentation and
 * fullscreen flags, adds the fragment and registers with ActivityRegistry. The back key is blocked
 * only while the attached fragment reports legacy mode. The up button checks the fragment
 * manager's list.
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
import app.talvadex.settings.TalvaDexFragment
import host.EyeProtectFragmentHost
import registry.ActivityRegistry

open class ProtectEyesActivity : AppCompatActivity(), EyeProtectFragmentHost {

    /**
     * Set by onFragmentAttached, and read by onBackPressed to ask about legacy mode.
     */
    var protectEyesFragment: TalvaDexFragment? = null

    /**
     * The target is R.id.main_content, not R.id.container. replace adds no back-stack entry.
     */
    private fun showProtectEyesFragment() {
        supportFragmentManager.beginTransaction().replace(
            R.id.main_content,
            TalvaDexFragment()
        ).commit()
    }


    override fun onFragmentAttached(fragment: HighlightableSettingsFragment?) {
        // Unchecked cast: null or any other fragment type throws, so only TalvaDexFragment may
        // report to this host.
        protectEyesFragment = fragment as TalvaDexFragment
    }

    /**
     * The press is swallowed only when the fragment exists and isLegacyModeEnabled returns true.
     * Null or false both fall through to normal handling: the framework handles the press on an
     * empty back stack, and otherwise one entry is popped.
     */
    public override fun onBackPressed() {
        if (protectEyesFragment != null) {
            if (protectEyesFragment?.isLegacyModeEnabled() == true){
                return
            }
        }
        if (supportFragmentManager.backStackEntryCount == 0) {
            super.onBackPressed()
        } else {
            supportFragmentManager.popBackStack()
        }
    }

    public override fun onConfigurationChanged(newConfig: Configuration) {
        // Same rule as onCreate: unspecified for a foldable display in folding mode or a tablet,
        // portrait for everything else.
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
        // This layout must contain R.id.main_content, because showProtectEyesFragment replaces
        // into that view.
        setContentView(R.layout.activity_protecteyes)
        if (TalvaDexUtil.supportsWcg20(packageManager)) {
            window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
        }
        WindowHelper.applyContentIndentation(this)
        WindowHelper.applyFullscreenFlags(this)
        showProtectEyesFragment()
        ActivityRegistry.instance.register(this)
    }

    public override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            // The first non-null fragment decides the outcome. If it is a visible
            // TalvaDexFragment, the activity finishes. If there are no fragments, the activity
            // also finishes.
            for (fragment in supportFragmentManager.fragments) {
                if (fragment != null){
                    if (fragment.isVisible && fragment is TalvaDexFragment) {
                        finish()
                    } else {
                        // In every other case a new TalvaDexFragment replaces the content and
                        // the activity stays open.
                        supportFragmentManager.beginTransaction().replace(
                            R.id.main_content,
                            TalvaDexFragment()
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
