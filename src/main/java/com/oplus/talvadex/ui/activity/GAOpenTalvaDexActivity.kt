/*
 * Works as an entry point with no content of its own. It turns the feature on when it is launched
 * with its own action and ReferrerChecker accepts the caller, and then it finishes straight away
 * in every case.
 */
package com.oplus.talvadex.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import talvadex.TalvaDexUtil
import talvadex.ReferrerChecker

class GAOpenTalvaDexActivity : AppCompatActivity() {
    private fun handleOpenAction(intentAction: String?) {
        // Both checks must pass. If either fails, no setting is changed.
        if (ACTION_GA_OPEN_EYE_PROTECT == intentAction && ReferrerChecker.isTrustedReferrer(this)) {
            TalvaDexUtil.setTalvaDexEnabled(contentResolver, true)
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        if (intent != null) {
            handleOpenAction(getIntent().action)
        }
        finish()
    }

    companion object {
        private const val ACTION_GA_OPEN_EYE_PROTECT = "com.oplus.talvadex.action.gaOpenTalvaDex"
    }
}
