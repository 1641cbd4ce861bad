// Stand-in for a COUI shape-path util: getPath builds a rounded rectangle path in which only the
// flagged corners are rounded.
package shape

import android.graphics.Path
import android.graphics.RectF

object RoundRectUtil {

    /**
     * Resets [path] to [rect] with the flagged corners rounded by [radius], and returns it.
     */
    @JvmStatic
    fun getPath(
        path: Path,
        rect: RectF,
        radius: Int,
        topLeft: Boolean,
        topRight: Boolean,
        bottomLeft: Boolean,
        bottomRight: Boolean
    ): Path {
        path.reset()
        val r = radius.coerceAtLeast(0).toFloat()
        fun corner(rounded: Boolean) = if (rounded) r else 0f
        // addRoundRect takes x/y radius pairs clockwise from the top-left corner.
        val radii = floatArrayOf(
            corner(topLeft), corner(topLeft),
            corner(topRight), corner(topRight),
            corner(bottomRight), corner(bottomRight),
            corner(bottomLeft), corner(bottomLeft)
        )
        path.addRoundRect(rect, radii, Path.Direction.CW)
        return path
    }
}
