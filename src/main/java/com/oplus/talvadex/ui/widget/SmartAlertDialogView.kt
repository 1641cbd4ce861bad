/*
 * Alert content view that inflates its layout into itself and sets a lottie animation chosen by
 * the dark or light theme; the animation is set here but not started.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.oplus.anim.EffectiveAnimationView
import com.oplus.talvadex.R
import darkmode.DarkModeHelper

/**
 * 护眼模式提醒弹窗 SmartAlertDialogView
 */
class SmartAlertDialogView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    private var animationSet = false

    init {
        LayoutInflater.from(context).inflate(R.layout.smart_eye_protect_alert, this, true)

        val animationView = findViewById<EffectiveAnimationView>(R.id.smart_alert_animation)

        // animationSet is still false while init runs, so construction always attempts the load.
        if (!animationSet) {
            loadAnimation(animationView)
        }
    }

    /** 根据主题深色和浅色获取动画资源 */
    private fun getCurrentThemeModeResId(): Int = if (DarkModeHelper.isDarkMode(context)) {
        R.raw.reminder_eye_protect_alert_dark
    } else {
        R.raw.reminder_eye_protect_alert_light
    }

    /**
     * 加载动画
     */
    fun loadAnimation(pic: EffectiveAnimationView?) {
        // A missing view, or one that is already animating, is left unchanged, and animationSet
        // stays false.
        pic ?: return
        if (pic.isAnimating) {
            return
        }
        pic.setAnimation(getCurrentThemeModeResId())
        animationSet = true
    }
}
