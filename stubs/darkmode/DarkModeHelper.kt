// Stand-in for the COUI UI library's dark-mode util (isDarkMode), found in the app as
// darkmode.DarkModeHelper: whether the context's configuration is in night mode.
package darkmode

import android.content.Context
import android.content.res.Configuration

object DarkModeHelper {

    @JvmStatic
    fun isDarkMode(context: Context?): Boolean {
        val uiMode = context?.resources?.configuration?.uiMode ?: return false
        return uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
    }
}
