// Stand-in for the COUI UI library's alert-dialog builder (COUIAlertDialogBuilder-like), found in
// the app as dialog.ColorAlertDialogBuilder. It is an androidx AlertDialog.Builder plus the COUI-only
// members the app calls: a 3-argument setPositiveButton, isDraggable, and setWindowGravity /
// setWindowAnimStyle, which store a window gravity and a window animation style that create()
// applies to the dialog's window, with getBottomWindowGravity / getBottomWindowAnimStyle giving the
// bottom-sheet values for them.
//
// The dialog is built on a context whose LayoutInflater carries no factory of the host activity.
// A ContextThemeWrapper clones its inflater from its base context, factories included, so a dialog
// opened from an AppCompatActivity would otherwise have its views created by the activity's
// AppCompatDelegate, which picks its view inflater from the activity theme. With a clean inflater
// the dialog's own AppCompatDelegate installs itself and reads viewInflaterClass from the dialog
// theme: the COUIAlertDialog_* styles name com.coui.appcompat.dialog.COUIViewInflater, which makes
// the dialog's buttons COUIButtons.
//
// A COUI dialog shows a message above its item list (FirstTileActivity sets both). An androidx
// AlertDialog with a message leaves the list out of its layout, so when both are given, create()
// shows the message as a text header (the custom title) and lets the list take the content area.
package dialog

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

open class ColorAlertDialogBuilder : AlertDialog.Builder {

    constructor(context: Context) : super(DialogHostContext.wrap(context))

    constructor(context: Context, themeResId: Int) : super(DialogHostContext.wrap(context), themeResId)

    /** Whether the bottom sheet may be dragged down to dismiss it (kept for the caller). */
    var isDraggable: Boolean = true

    private var windowGravity: Int? = null
    private var windowAnimations: Int? = null
    private var message: CharSequence? = null

    override fun setMessage(message: CharSequence?): AlertDialog.Builder {
        this.message = message
        return super.setMessage(message)
    }

    override fun setMessage(messageId: Int): AlertDialog.Builder =
        setMessage(context.getText(messageId))

    /** Positive button; the COUI-only flag has no effect here. */
    open fun setPositiveButton(
        text: CharSequence?,
        listener: DialogInterface.OnClickListener?,
        flag: Boolean
    ): ColorAlertDialogBuilder {
        setPositiveButton(text, listener)
        return this
    }

    /** Sets the gravity of the dialog window. */
    open fun setWindowGravity(gravity: Int): ColorAlertDialogBuilder {
        windowGravity = gravity
        return this
    }

    /** Sets the window animation style of the dialog window. */
    open fun setWindowAnimStyle(animationStyle: Int): ColorAlertDialogBuilder {
        windowAnimations = animationStyle
        return this
    }

    /** The window gravity of a bottom dialog. */
    open fun getBottomWindowGravity(context: Context): Int = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL

    /** The window animation style of a bottom dialog: it slides in from the bottom edge. */
    open fun getBottomWindowAnimStyle(context: Context): Int = android.R.style.Animation_InputMethod

    override fun create(): AlertDialog {
        val dialog = super.create()
        if (message != null && dialog.listView != null) {
            val padding = (24 * context.resources.displayMetrics.density).toInt()
            dialog.setMessage(null)
            dialog.setCustomTitle(TextView(dialog.context).apply {
                text = message
                setPadding(padding, padding, padding, padding / 2)
            })
        }
        dialog.window?.let { window ->
            windowGravity?.let { window.setGravity(it) }
            windowAnimations?.let { window.setWindowAnimations(it) }
        }
        return dialog
    }

    /** A context that gives the dialog a LayoutInflater without the host's factories. */
    private class DialogHostContext(base: Context) : ContextWrapper(base) {
        private var inflater: LayoutInflater? = null

        override fun getSystemService(name: String): Any? {
            if (Context.LAYOUT_INFLATER_SERVICE == name) {
                return inflater ?: PlainLayoutInflater(this).also { inflater = it }
            }
            return super.getSystemService(name)
        }

        companion object {
            fun wrap(context: Context): Context =
                if (context is DialogHostContext) context else DialogHostContext(context)
        }
    }

    /**
     * A LayoutInflater with no factory, resolving bare tags as the platform's own inflater does:
     * android.widget, android.webkit and android.app, then android.view.
     */
    private class PlainLayoutInflater : LayoutInflater {
        constructor(context: Context) : super(context)
        constructor(original: LayoutInflater, newContext: Context) : super(original, newContext)

        override fun cloneInContext(newContext: Context): LayoutInflater =
            PlainLayoutInflater(this, newContext)

        override fun onCreateView(name: String, attrs: AttributeSet?): View? {
            for (prefix in PREFIXES) {
                try {
                    val view = createView(name, prefix, attrs)
                    if (view != null) return view
                } catch (_: ClassNotFoundException) {
                    // try the next package
                }
            }
            return super.onCreateView(name, attrs)
        }

        companion object {
            private val PREFIXES = arrayOf("android.widget.", "android.webkit.", "android.app.")
        }
    }
}
