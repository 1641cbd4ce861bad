// Stand-in for the COUI UI library's theme-colour util (getAttrColor), found in the app under
// several renamed packages; this is the one they all use. It resolves a colour attribute from the
// context's theme.
package theme

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue

object ThemeColorUtil {

    /**
     * The colour the theme of [context] gives [attr]: the colour itself, or the colour (the default
     * colour of a colour state list) of the resource it points at. [defValue] when the context is
     * null or the attribute does not resolve to a colour.
     */
    @JvmStatic
    @JvmOverloads
    fun getAttrColor(context: Context?, attr: Int, defValue: Int = 0): Int {
        if (context == null) return defValue
        val value = TypedValue()
        if (!context.theme.resolveAttribute(attr, value, true)) return defValue
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            return value.data
        }
        if (value.resourceId != 0) {
            return try {
                context.getColor(value.resourceId)
            } catch (e: Resources.NotFoundException) {
                defValue
            }
        }
        return defValue
    }
}
