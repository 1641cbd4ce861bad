// Stand-in for a COUI shape-path util (shrunk name f2.c_2): b builds a rounded rectangle path in
// which only the flagged corners are rounded.
package f2

import android.graphics.Path
import android.graphics.RectF

object c_2 {

    /**
     * Resets [path] to [rect] with the corners flagged true (top-left, top-right, bottom-left,
     * bottom-right) rounded by [radius], and returns it.
     */
    @JvmStatic
    fun b(
        path: Path,
        rect: RectF,
        radius: Int,
        tl: Boolean,
        tr: Boolean,
        bl: Boolean,
        br: Boolean
    ): Path {
        path.reset()
        val r = radius.coerceAtLeast(0).toFloat()
        fun corner(rounded: Boolean) = if (rounded) r else 0f
        // addRoundRect takes x/y radius pairs clockwise from the top-left corner.
        val radii = floatArrayOf(
            corner(tl), corner(tl),
            corner(tr), corner(tr),
            corner(br), corner(br),
            corner(bl), corner(bl)
        )
        path.addRoundRect(rect, radii, Path.Direction.CW)
        return path
    }
}
