/*
 * Mark preference with a custom layout that attaches a bitmap snapshot of its beta label to the
 * title as a compound drawable. onBindViewHolder sets the title color and alpha right away. It
 * then posts the snapshot step to the beta view so it runs after that view has a size.
 * applyTitleDrawable renders the label into a bitmap and puts it on the left of the title in RTL,
 * or on the right otherwise.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.preference.PreferenceViewHolder
import com.coui.appcompat.preference.COUIMarkPreference
import com.oplus.talvadex.R
import talvadex.ScreenUtil

class FullBrightnessPreference(context: Context?, attrs: AttributeSet?) :
    COUIMarkPreference(context, attrs) {

    init {
        setLayoutResource(R.layout.preference_full_brightness)
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {

        super.onBindViewHolder(holder)

        val titleTextView = holder.findViewById(android.R.id.title) as TextView
        // Null when the layout has no R.id.beta. In that case no drawable is attached.
        val betaTextView = holder.itemView.findViewById<TextView>(R.id.beta)

        // 设置颜色
        titleTextView.setTextColor(context.getColor(R.color.coui_preference_title_color))

        // 使用 post 确保在布局完成后执行
        betaTextView?.post {
            applyTitleDrawable(this, betaTextView, titleTextView)
        }

        // The disabled state dims only the title, to 40% opacity.
        if (!isEnabled) {
            titleTextView.alpha = 0.4f
        } else {
            titleTextView.alpha = 1f
        }
    }

    companion object {

        private fun applyTitleDrawable(
            preference: FullBrightnessPreference,
            betaTextView: TextView,
            titleTextView: TextView
        ) {
            val drawable = preference.captureTextDrawable(betaTextView)
            // setCompoundDrawables uses the drawable's bounds as given, so they are set here to
            // the bitmap's full size.
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

            if (preference.isRtlLayout(preference.context)) {
                titleTextView.setCompoundDrawables(drawable, null, null, null)
            } else {
                titleTextView.setCompoundDrawables(null, null, drawable, null)
            }
            // Leaves a 6 dp gap between the title text and the snapshot.
            titleTextView.compoundDrawablePadding = ScreenUtil.dpToPx(preference.context, 6f)
        }
    }

    /**
     * 渲染 TextView 为 Drawable
     */
    private fun captureTextDrawable(textView: TextView): Drawable {
        // createBitmap throws for a zero width or height. This relies on the posted call in
        // onBindViewHolder running after the label has been laid out.
        val bitmap = Bitmap.createBitmap(
            textView.width,
            textView.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        textView.draw(canvas)
        return BitmapDrawable(textView.resources, bitmap)
    }

    /**
     * 判断是否为 RTL（从右到左）布局
     */
    private fun isRtlLayout(context: Context?): Boolean {
        // Without a context, the layout is treated as left-to-right.
        if (context == null) return false
        val configuration: Configuration = context.resources.configuration
        return if (configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            true
        } else {
            false
        }
    }
}
