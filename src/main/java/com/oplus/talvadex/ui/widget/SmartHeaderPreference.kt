/*
 * Header preference that binds a summary and a theme-dependent lottie animation. It changes its
 * layout when both BrandUtils checks pass. The animation resource is set only once per instance.
 */
package com.oplus.talvadex.ui.widget

import androidx.preference.PreferenceViewHolder
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coui.appcompat.preference.COUIPreference
import com.oplus.anim.EffectiveAnimationView
import com.oplus.talvadex.R
import darkmode.DarkModeHelper
import talvadex.BrandUtils

/**
 * 智能护眼页头部 SmartHeaderPreference
 */
class SmartHeaderPreference(context: Context, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {
    private var animationLoaded = false

    init {
        setLayoutResource(R.layout.smart_eye_protect_header)
    }

    /** 根据主题深色和浅色获取 lottie 动画 */
    fun getAnimationResId(): Int = if (DarkModeHelper.isDarkMode(context)) {
        R.raw.reminder_eye_protect_dark
    } else {
        R.raw.reminder_eye_protect_light
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)

        val summary = holder.itemView.findViewById<TextView>(R.id.smart_header_summary)
        val animationView =
            holder.itemView.findViewById<EffectiveAnimationView>(R.id.smart_header_animation)

        // When both BrandUtils checks pass, the summary is hidden and the animation view's bottom
        // margin is taken from a dimension resource instead.
        if (BrandUtils.isRealme() && BrandUtils.isDomestic()) {
            summary?.visibility = View.GONE
            val layoutParams = animationView?.layoutParams as ViewGroup.MarginLayoutParams
            layoutParams.bottomMargin =
                context.resources.getDimensionPixelSize(R.dimen.reminder_eye_smart_header_text_margin)
            animationView?.layoutParams = layoutParams
        }

        // If the view is already animating, the bind returns early, animationLoaded stays false,
        // and the next bind tries again. The resource is chosen by dark mode at the first
        // successful load, so a later theme change does not replace it on rebind.
        if (!animationLoaded) {
            if (animationView != null && animationView.isAnimating) {
                return
            }
            animationView?.setAnimation(getAnimationResId())
            animationLoaded = true
        }
    }

}
