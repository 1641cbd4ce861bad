/*
 * Shows a lottie guide animation in a preference row. Each bind before the first play posts
 * loadGuideAnimation 300 ms later on the binding thread's looper. That call finds the animation
 * view, skips it while an animation is running, then loads and plays the raw resource and sets
 * guideShown, so later binds post nothing.
 */
package com.oplus.talvadex.ui.widget

import androidx.preference.PreferenceViewHolder
import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import androidx.window.core.ExperimentalWindowApi
import com.coui.appcompat.preference.COUIPreference
import com.oplus.talvadex.R
import app.debuglog.DebugLog

class RMRhythmHealthPreference(context: Context?, attrs: AttributeSet?) : COUIPreference(context, attrs) {

    init {
        setLayoutResource(R.layout.rhythm_health_preference_video_layout_rm)
    }

    private var guideShown = false

    @ExperimentalWindowApi
    fun loadGuideAnimation(itemView: View?) {
        if (itemView == null) {
            DebugLog.debug(TAG, "loadGuideAnimation, itemView is null")
            return
        }
        DebugLog.debug(TAG, "loadGuideAnimation")
        val rhythmView: RhythmHealthAnimationView? =
            itemView.findViewById(R.id.ea_rhythm_mode_showing_pic)
        if (rhythmView?.isAnimating == true) {
            DebugLog.debug(TAG, "animation is running,don't replay it")
            return
        }
        rhythmView?.setAnimation(R.raw.lottie_rhythm_content)
        rhythmView?.playAnimation()
        guideShown = true
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // guideShown is set only when the posted call runs, so several binds within 300 ms each
        // post a load; the isAnimating check keeps the later ones from restarting it.
        if (!guideShown) {
            Handler().postDelayed({ loadGuideAnimation(holder.itemView) }, 300)
        }
    }

    companion object {
        private const val TAG = "RhythmHealthPreference"
    }
}
