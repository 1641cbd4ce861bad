/*
 * Shows a summary line and an animation chosen from a stored mode value, the device form and dark
 * mode. Binding looks up the image and summary views and calls refreshHeaderState. That method
 * first sizes the animation view, then lets one of three apply methods set the summary text and
 * animationRes, and finally loads and plays that resource on the view. The apply methods only
 * write shared fields, so the play step must come after them. refreshHeaderState can also be
 * called from outside; a null context makes it do nothing.
 */
package com.oplus.talvadex.ui.widget

import android.content.ContentResolver
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.widget.LinearLayout
import com.coui.appcompat.preference.COUIPreference
import com.coui.appcompat.textview.COUITextView
import com.oplus.anim.EffectiveAnimationView
import com.oplus.talvadex.R
import talvadex.TalvaDexUtil
import talvadex.ScreenUtil
import androidx.preference.PreferenceViewHolder
import darkmode.DarkModeHelper

/**
 * 闪烁页面头图偏好设置
 */
class HeaderPreference(context: Context, attrs: AttributeSet?) :
    COUIPreference(context, attrs) {
    private var animationView: EffectiveAnimationView? = null
    /**
     * Raw resource id of the animation to play; it stays 0 until a mode of 0, 1 or 2 has been
     * read.
     */
    private var animationRes = 0
    private var summaryView: COUITextView? = null

    init {
        setLayoutResource(R.layout.eye_protect_low_flicker_header)
    }

    //设置护眼文字
    private fun applyBrightEyeResource(context: Context, isDarkMode: Boolean) {
        // summaryView is null before the first bind, so the text is skipped then while
        // animationRes is still set.
        summaryView?.text = context.getString(R.string.preference_eye_protect_single_pulse_title)
        // All three apply methods check the device form in the same order: tablet first, then a
        // foldable display with folding mode on, otherwise the phone resource; dark mode picks the
        // dark variant of each.
        if (ScreenUtil.isTablet()) {
            animationRes = if (isDarkMode) R.raw.bright_eye_pad_dark else R.raw.bright_eye_pad_light
        } else {
            if (ScreenUtil.isFoldableDisplay(context) && ScreenUtil.isFoldingModeOn(context)) {
                animationRes = if (isDarkMode) R.raw.bright_eye_fold_dark else R.raw.bright_eye_fold_light
            } else {
                animationRes = if (isDarkMode) R.raw.bright_eye_phone_dark else R.raw.bright_eye_phone_light
            }
        }
    }
    //设置读屏护眼文字
    private fun applyClassicEyeResource(context: Context, isDarkMode: Boolean) {
        summaryView?.text = context.getString(R.string.preference_eye_protect_classic_single_pulse_title)
        if (ScreenUtil.isTablet()) {
            animationRes = if (isDarkMode) R.raw.classic_eye_pad_dark else R.raw.classic_eye_pad_light
        } else {
            if (ScreenUtil.isFoldableDisplay(context) && ScreenUtil.isFoldingModeOn(context)) {
                animationRes = if (isDarkMode) R.raw.classic_eye_fold_dark else R.raw.classic_eye_fold_light
            } else {
                animationRes = if (isDarkMode) R.raw.classic_eye_phone_dark else R.raw.classic_eye_phone_light
            }
        }
    }
    //设置满亮度护眼文字
    private fun applyFullBrightEyeResource(context: Context, isDarkMode: Boolean) {
        summaryView?.text = context.getString(R.string.preference_eye_protect_full_brightness_single_pulse_title)
        if (ScreenUtil.isTablet()) {
            animationRes = if (isDarkMode) R.raw.full_bright_eye_pad_dark else R.raw.full_bright_eye_pad_light
        } else {
            if (ScreenUtil.isFoldableDisplay(context) && ScreenUtil.isFoldingModeOn(context)) {
                animationRes = if (isDarkMode) R.raw.full_bright_eye_fold_dark else R.raw.full_bright_eye_fold_light
            } else {
                animationRes = if (isDarkMode) R.raw.full_bright_eye_phone_dark else R.raw.full_bright_eye_phone_light
            }
        }
    }

    private fun updateAnimationHeight(context: Context) {
        // The cast requires the header image to carry LinearLayout params; the changed height is
        // written back through setLayoutParams at the end.
        val layoutParams =
            animationView?.getLayoutParams() as LinearLayout.LayoutParams
        // Only tablets read the orientation from the current configuration, so a refresh after
        // rotation picks the other height; foldables and phones ignore orientation.
        if (ScreenUtil.isTablet()) {
            //平板
            if (context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                //竖屏
                layoutParams.height =
                    context.resources.getDimensionPixelSize(R.dimen.low_clicker_drawable_height_pad_new)
            } else {
                layoutParams.height =
                    context.resources.getDimensionPixelSize(R.dimen.low_clicker_drawable_height_pad_landscape_new)
            }
        } else if (ScreenUtil.isFoldableDisplay(context) && ScreenUtil.isFoldingModeOn(context)) {
            layoutParams.height =
                context.resources.getDimensionPixelSize(R.dimen.low_clicker_drawable_height_fold)
        } else {
            layoutParams.height =
                context.resources.getDimensionPixelSize(R.dimen.low_clicker_drawable_height_new)
        }
        animationView?.setLayoutParams(layoutParams)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        animationView =
            holder.itemView.findViewById(R.id.header_image)
        summaryView = holder.itemView.findViewById(R.id.header_summary)
        // The Preference's own context is passed, so every bind refreshes text, height and
        // animation.
        refreshHeaderState(context)
    }

    fun refreshHeaderState(context: Context?) {
        // With a null context the previous text and animation stay in place.
        if (context == null) {
            return
        }
        updateAnimationHeight(context)
        val isDarkMode: Boolean = DarkModeHelper.isDarkMode(context)
        val cr: ContentResolver = context.contentResolver
        val mode: Int = TalvaDexUtil.getSinglePulseEyeProtectionSwitch(cr)
        // Stored values other than 0, 1 or 2 pick no branch, so the summary and animationRes keep
        // their earlier values (0 on a fresh instance).
        if (mode == 0) {
            applyClassicEyeResource(context, isDarkMode)
        } else if (mode == 1) {
            applyBrightEyeResource(context, isDarkMode)
        } else if (mode == 2) {
            applyFullBrightEyeResource(context, isDarkMode)
        }
        // A running animation is cancelled and cleared before the new resource is set; both
        // branches then load animationRes and call playAnimation.
        if (animationView?.isAnimating == true) {
            animationView?.cancelAnimation()
            animationView?.clearAnimation()
            animationView?.setAnimation(animationRes)
            animationView?.playAnimation()
        } else {
            animationView?.setAnimation(animationRes)
            animationView?.playAnimation()
        }
    }

}
