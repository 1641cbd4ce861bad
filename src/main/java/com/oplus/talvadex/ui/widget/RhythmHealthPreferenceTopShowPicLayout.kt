/*
 * Clips its children to a rounded rectangle by building a path whose corners use a radius from a
 * dimension resource, then handing that path to the view outline. The path is rebuilt on every
 * size change, and the outline provider and clipToOutline are set there too, so no clipping
 * applies before the first layout.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.RelativeLayout
import com.oplus.talvadex.R
import shape.RoundRectUtil

/**
 * Implement rounded corner display of preview animated images.
 */
class RhythmHealthPreferenceTopShowPicLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) :
    RelativeLayout(context, attrs, defStyle) {
    private var clipPath: Path
    private var sideInset: Int = 0
    private var cornerRadius: Int = resources.getDimensionPixelSize(
        R.dimen.rhythm_health_preference_top_show_pic_radius
    )

    init {
        // Built during init, while measuredWidth and height are still 0, so this first path covers
        // an empty rectangle.
        clipPath = Path()
        updateClipPath()
    }

    fun updateClipPath() {
        val outLeft = sideInset.toFloat()
        val outTop = 0F
        // With sideInset 0 and a 600 by 300 view, the rect is 0,0,600,300; a positive inset would
        // shrink it on both the left and right.
        val outRight = (measuredWidth - sideInset).toFloat()
        val outBottom = height.toFloat()

        clipPath = RoundRectUtil.getPath(
            clipPath, RectF(outLeft, outTop, outRight, outBottom), cornerRadius,
            true,
            true,
            true,
            true
        )
    }

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setPath(clipPath)
            }
        }
        clipToOutline = true
    }

    companion object
}
