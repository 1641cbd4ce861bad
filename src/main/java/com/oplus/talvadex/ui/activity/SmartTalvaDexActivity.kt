/*
 * Hosts a settings screen in one fragment container. It locks portrait on ordinary phones and
 * leaves orientation free on tablets and on foldables in folding mode. onCreate chooses the
 * orientation before super.onCreate, then inflates the layout, may turn on wide color gamut,
 * applies the window helpers, adds the fragment and registers with ActivityRegistry.
 * onConfigurationChanged repeats the orientation choice, so a fold or unfold updates it. The
 * fragment reports back through onFragmentAttached, and the stored reference decides how back
 * presses are handled.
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
import host.EyeProtectFragmentHost
import registry.ActivityRegistry
import app.talvadex.settings.HighlightableSettingsFragment
import app.talvadex.settings.SmartTalvaDexFragment

/**
 * Hosts SmartTalvaDexFragment in R.id.container and registers itself with ActivityRegistry once
 * the window and fragment are set up.
 */
class SmartTalvaDexActivity : AppCompatActivity(), EyeProtectFragmentHost {

    /**
     * Set only through onFragmentAttached. While it stays null, onBackPressed handles back itself.
     */
    private var fragment: SmartTalvaDexFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the requested orientation is in place while the activity is
        // created. Example: a phone that is neither a tablet nor a foldable in folding mode gets
        // PORTRAIT, and a tablet gets UNSPECIFIED.
        requestedOrientation =
            if ((ScreenUtil.isFoldableDisplay(this) && ScreenUtil.isFoldingModeOn(this))
                || ScreenUtil.isTablet()
            ) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_eye_protect_time_temperature)

        // Wide color gamut is requested only when TalvaDexUtil reports support through the package
        // manager.
        if (TalvaDexUtil.supportsWcg20(packageManager)) {
            window.setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT)
        }
        WindowHelper.applyContentIndentation(this)
        WindowHelper.applyFullscreenFlags(this)

        // Runs on every onCreate, including recreation. Because it uses replace, any fragment
        // already in the container is swapped out.
        addTalvaDexFragment()

        ActivityRegistry.instance.register(this)
    }

    /**
     * The transaction is committed without addToBackStack, so this replacement is not popped by
     * back navigation.
     */
    private fun addTalvaDexFragment() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.container, SmartTalvaDexFragment())
            .commit()
    }

    /**
     * Only the first non-null fragment is examined. If it is a visible SmartTalvaDexFragment,
     * the activity finishes; otherwise a new SmartTalvaDexFragment replaces it. With no
     * fragments, the activity finishes.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        if (menuItem.itemId == android.R.id.home) {
            for (item in supportFragmentManager.fragments) {
                if (item != null) {
                    if (item.isVisible && item is SmartTalvaDexFragment) {
                        finish()
                    } else {
                        supportFragmentManager.beginTransaction()
                            .replace(R.id.container, SmartTalvaDexFragment())
                            .commit()
                    }
                    return true
                }
            }
            finish()
            return true
        }
        return super.onOptionsItemSelected(menuItem)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Same rule as in onCreate, checked again on each configuration change. For example,
        // switching a foldable out of folding mode on a non-tablet moves it from UNSPECIFIED to
        // PORTRAIT.
        requestedOrientation =
            if ((ScreenUtil.isFoldableDisplay(this) && ScreenUtil.isFoldingModeOn(this))
                || ScreenUtil.isTablet()
            ) {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            } else {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        super.onConfigurationChanged(newConfig)
    }

    override fun onFragmentAttached(settingsFragment: HighlightableSettingsFragment?) {
        // The cast throws for null or for any other HighlightableSettingsFragment subtype, so
        // callers must pass a SmartTalvaDexFragment.
        fragment = settingsFragment as SmartTalvaDexFragment
    }

    override fun onBackPressed() {
        // When a fragment has attached, this override does nothing and super is not called. Only
        // with no stored fragment does it pop the back stack, or take the default back action when
        // the stack is empty.
        if (fragment == null) {
            if (supportFragmentManager.backStackEntryCount == 0) {
                super.onBackPressed()
            } else {
                supportFragmentManager.popBackStack()
            }
        }
    }
}
