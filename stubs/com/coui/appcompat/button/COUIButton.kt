// Stand-in for the COUI UI library's COUIButton (com.coui.appcompat.button): the button class the
// COUI dialogs use (their neutral button, android.R.id.button3, is looked up as a COUIButton). An
// AppCompatButton does the work; com.coui.appcompat.dialog.COUIViewInflater makes the COUI dialog
// themes inflate their <Button>s as this class.
package com.coui.appcompat.button

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

open class COUIButton : AppCompatButton {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
}
