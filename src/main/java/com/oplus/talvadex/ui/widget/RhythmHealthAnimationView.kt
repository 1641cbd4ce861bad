/*
 * Animation view whose measured height is always half the width it is given, replacing whatever
 * height the parent measured.
 */
package com.oplus.talvadex.ui.widget

import android.content.Context
import android.util.AttributeSet
import com.oplus.anim.EffectiveAnimationView

class RhythmHealthAnimationView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0
) :
    EffectiveAnimationView(context, attrs, defStyleAttr) {
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val widthSize: Int = MeasureSpec.getSize(widthMeasureSpec)
        // Integer division: a 1080 px width gives 540 px, and 1081 px also gives 540.
        val heightSize = widthSize / 2
        setMeasuredDimension(widthSize, heightSize)
    }
}
