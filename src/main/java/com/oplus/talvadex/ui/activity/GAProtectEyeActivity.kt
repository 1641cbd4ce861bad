/*
 * Extends ProtectEyesActivity, so super.onCreate builds the full eye-protection screen first.
 * After that, the launch action and the referrer are checked, and the activity finishes unless
 * both match.
 */
package com.oplus.talvadex.ui.activity

import android.content.pm.ActivityInfo
import android.os.Bundle
import talvadex.TalvaDexUtil
import talvadex.ReferrerChecker

class GAProtectEyeActivity : ProtectEyesActivity() {
    fun handleProtectAction(intentAction: String?) {
        if (ACTION_GA_PROTECT == intentAction && ReferrerChecker.isTrustedReferrer(this)) {
            
        }else{
            finish()
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (intent != null) {
            handleProtectAction(getIntent().action)
        }
        // The color mode is requested here after the parent's onCreate has already requested it.
        if (TalvaDexUtil.supportsWcg20(packageManager)) {
            window.colorMode = ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT
        }
    }

    companion object {
        private const val ACTION_GA_PROTECT = "com.oplus.talvadex.action.gaTalvaDex"
    }
}
