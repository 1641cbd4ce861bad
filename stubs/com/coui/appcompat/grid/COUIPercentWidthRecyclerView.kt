// Stand-in for the COUI UI library's COUIPercentWidthRecyclerView (com.coui.appcompat.grid): the
// list of a COUI preference screen. It keeps the "parent/child hierarchy" flag that decides whether
// the list indents its content; the app turns it off in compact window mode.
package com.coui.appcompat.grid

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.COUIRecyclerView

open class COUIPercentWidthRecyclerView : COUIRecyclerView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var parentChildHierarchy = true

    fun setIsParentChildHierarchy(isParentChildHierarchy: Boolean) {
        if (parentChildHierarchy == isParentChildHierarchy) return
        parentChildHierarchy = isParentChildHierarchy
        requestLayout()
    }

    fun isParentChildHierarchy(): Boolean = parentChildHierarchy
}
