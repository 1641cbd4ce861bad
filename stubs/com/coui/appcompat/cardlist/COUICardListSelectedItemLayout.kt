// Stand-in for the COUI UI library's COUICardListSelectedItemLayout (com.coui.appcompat.cardlist):
// a LinearLayout card whose background colour can be driven (for the search-highlight animation)
// through setCardColor. It draws itself (setWillNotDraw(false)) so that subclasses' onDraw runs. The
// background it had before the first setCardColor() is kept so that
// COUICustomListSelectedLinearLayout.endHighlight() can put it back.
package com.coui.appcompat.cardlist

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.LinearLayout

open class COUICardListSelectedItemLayout : LinearLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        setWillNotDraw(false)
    }

    private var colorApplied = false
    private var normalBackground: Drawable? = null

    /** The colour last given to setCardColor(), or null while the normal background is shown. */
    var cardColor: Int? = null
        private set

    /** Sets the card's background colour. */
    fun setCardColor(color: Int) {
        if (!colorApplied) {
            normalBackground = background
            colorApplied = true
        }
        cardColor = color
        setBackgroundColor(color)
        invalidate()
    }

    /** Puts back the background the card had before setCardColor() was first called. */
    protected fun restoreNormalBackground() {
        if (!colorApplied) return
        background = normalBackground
        normalBackground = null
        colorApplied = false
        cardColor = null
        invalidate()
    }
}
