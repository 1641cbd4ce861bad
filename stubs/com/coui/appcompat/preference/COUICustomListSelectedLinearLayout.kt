// Stand-in for the COUI UI library's COUICustomListSelectedLinearLayout
// (com.coui.appcompat.preference): a preference-row card built on COUICardListSelectedItemLayout.
// endHighlight() restores the row's normal background.
package com.coui.appcompat.preference

import android.content.Context
import android.util.AttributeSet
import com.coui.appcompat.cardlist.COUICardListSelectedItemLayout

open class COUICustomListSelectedLinearLayout : COUICardListSelectedItemLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /** Ends the highlight: the normal background comes back. */
    fun endHighlight() {
        restoreNormalBackground()
    }
}
