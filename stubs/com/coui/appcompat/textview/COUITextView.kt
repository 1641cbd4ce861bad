// Stand-in for the COUI UI library's COUITextView (com.coui.appcompat.textview): a TextView used in
// the app's layouts; an AppCompatTextView does all the work its callers need.
package com.coui.appcompat.textview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

open class COUITextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
