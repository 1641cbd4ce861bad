// Stand-in for the COUI UI library's tool-tip popup (COUIToolTips-like), found in the app as
// tooltip.TipPopup. A PopupWindow that shows its content view next to an anchor, centred on it
// horizontally: direction 256 (ALIGN_BELOW) shows it below the anchor, 128 (ALIGN_ABOVE) above.
// With setDismissOnTouchOutside(true) a touch outside the popup dismisses it.
package tooltip

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

open class TipPopup(context: Context, private val style: Int) : PopupWindow(context) {

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
    }

    fun getStyle(): Int = style

    fun setDismissOnTouchOutside(dismiss: Boolean) {
        isOutsideTouchable = dismiss
        isTouchable = true
    }

    fun isDismissOnTouchOutside(): Boolean = isOutsideTouchable

    /** Shows the tip next to [anchor]: [ALIGN_ABOVE] puts it above, anything else below. */
    fun show(anchor: View, direction: Int) {
        val content = contentView ?: return
        val screenWidth = anchor.resources.displayMetrics.widthPixels
        content.measure(
            View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
        val xOff = (anchor.width - content.measuredWidth) / 2
        val yOff = if (direction and ALIGN_ABOVE != 0) {
            -(anchor.height + content.measuredHeight)
        } else {
            0
        }
        showAsDropDown(anchor, xOff, yOff)
    }

    companion object {
        const val ALIGN_ABOVE = 128
        const val ALIGN_BELOW = 256
    }
}
