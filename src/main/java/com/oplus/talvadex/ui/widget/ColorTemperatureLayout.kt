/*
 * Card-list item that inflates a temperature layout and places a default-value label above its
 * text panel. The constructor reads device capabilities once. When rhythm-health is supported, it
 * shows the label. Without an LCD module, it also turns a default CCT resource into a level and
 * then into a progress percentage kept in colorTemp. Each onDraw uses the panel's measured width
 * to position the label horizontally.
 */
package com.oplus.talvadex.ui.widget

import android.content.ContentResolver
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout
import com.oplus.talvadex.R
import talvadex.TalvaDexUtil

class ColorTemperatureLayout(context: Context, attrs: AttributeSet) :
    COUICardListSelectedItemLayout(context, attrs) {

    private var textPanel: RelativeLayout? = null

    private var defaultText: TextView? = null

    /**
     * Treated as a percent of the panel width. It stays 0 when the level falls outside 0..1 or
     * when an LCD module is present.
     */
    private var colorTemp: Int = 0

    /**
     * Fixed at construction. When false, onDraw does no positioning and the label keeps the
     * visibility from its layout.
     */
    private val colorTempSupported: Boolean

    private val offset: Int

    private val leftTextMarginTop: Int

    private val contentResolver: ContentResolver = context.contentResolver

    init {
        val layout =
            LayoutInflater.from(context).inflate(R.layout.eye_protect_temperature_layout_no_default, this)
        defaultText = layout.findViewById<View>(R.id.relative_default) as? TextView
        textPanel = layout.findViewById<View>(R.id.textPanel) as? RelativeLayout
        colorTempSupported = TalvaDexUtil.supportsRhythmHealth()
        if (colorTempSupported) {
            defaultText?.visibility = View.VISIBLE
            if (!TalvaDexUtil.hasLcdTalvaDexModule()) {
                // The integer resource for the default CCT depends on whether the default color
                // temperature can change. Both paths go through cctToLevel.
                val level = if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
                    val defaultCct =
                        context.resources.getInteger(R.integer.default_eye_comfort_cct_rain_ball)
                    TalvaDexUtil.cctToLevel(defaultCct, context).toFloat()
                } else {
                    val defaultCct = context.resources.getInteger(R.integer.default_eye_comfort_cct)
                    TalvaDexUtil.cctToLevel(defaultCct, context).toFloat()
                }
                // Levels outside 0..1 leave colorTemp at 0.
                if (level in 0.0f..1.0f) {
                    colorTemp = TalvaDexUtil.levelToProgress(contentResolver, level)
                }
            }
        }
        // Used only on the non-changeable path in onDraw, where it shifts the label further toward
        // the start.
        offset = context.resources.getDimensionPixelSize(R.dimen.color_temperature_layout_offset)
        leftTextMarginTop =
            context.resources.getDimensionPixelSize(R.dimen.color_temperature_left_text_margin_top)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (colorTempSupported) {
            val textView = defaultText ?: return
            val layout = textPanel ?: return
            val layoutParams = textView.layoutParams as RelativeLayout.LayoutParams
            // Example: a 1000 px panel with colorTemp 30 gives a defaultLocation of 300. With an
            // LCD module it is always the midpoint, 500.
            val defaultLocation = if (TalvaDexUtil.hasLcdTalvaDexModule()) {
                layout.measuredWidth * 50 / 100
            } else {
                layout.measuredWidth * colorTemp / 100
            }
            // Example with a defaultLocation of 300 and an 80 px label: a changeable default gives
            // 40 + 300 = 340. Otherwise the result is 300 - 40 - offset, which is 250 with an
            // offset of 10.
            val leftMargin: Int = if (TalvaDexUtil.supportsChangeDefaultColorTemperature()) {
                textView.measuredWidth / 2 + defaultLocation
            } else {
                defaultLocation - textView.measuredWidth / 2 - offset
            }
            val topMargin = leftTextMarginTop
            if (TalvaDexUtil.hasLcdTalvaDexModule()) {
                // With an LCD module the label is centred on the midpoint (500 - 40 = 460 for an
                // 80 px label), and leftMargin is not used.
                com.oplus.wrapper.view.ViewGroup.MarginLayoutParams(layoutParams).setMarginsRelative(
                    defaultLocation - textView.measuredWidth / 2, topMargin, 0, 0
                )
            } else {
                com.oplus.wrapper.view.ViewGroup.MarginLayoutParams(layoutParams).setMarginsRelative(
                    leftMargin, topMargin, 0, 0
                )
            }
            // Reassigning the params applies the new relative margins and requests a layout.
            // Because this runs in onDraw, every draw sets them again.
            textView.layoutParams = layoutParams
        }
    }

}
