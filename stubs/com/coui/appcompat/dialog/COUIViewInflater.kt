// Stand-in for the COUI UI library's view inflater for its dialog themes: named as
// viewInflaterClass in the COUIAlertDialog_* styles (res/values/coui.xml), it makes AppCompat
// inflate a dialog's <Button>s (among them the neutral button android.R.id.button3) as COUIButton.
// Every other tag is left to AppCompatViewInflater.
package com.coui.appcompat.dialog

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.coui.appcompat.button.COUIButton

open class COUIViewInflater : androidx.appcompat.app.AppCompatViewInflater() {
    override fun createButton(context: Context, attrs: AttributeSet?): AppCompatButton =
        COUIButton(context, attrs)
}
