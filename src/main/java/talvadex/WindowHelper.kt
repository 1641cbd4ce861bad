package talvadex

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Window set-up shared by the settings activities.
 */
object WindowHelper {

    /**
     * Call after setContentView. Shows the up arrow on an AppCompat action bar, which every
     * settings activity answers through android.R.id.home. The page lists get their own
     * indentation from ScreenUtil.updateContentIndentation, which the fragments call.
     */
    fun applyContentIndentation(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Edge to edge: a transparent navigation bar with the content laid out behind it. The status
     * bar and the action bar stay, with the content below them. The flags are added to those the
     * theme already set, so light bar settings survive.
     */
    @Suppress("DEPRECATION")
    fun applyFullscreenFlags(activity: Activity) {
        val window = activity.window ?: return
        window.navigationBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or FULLSCREEN_FLAGS
    }

    /**
     * Height in pixels of the activity's current window, including the system bar areas it covers.
     */
    fun getWindowHeight(activity: Activity): Int =
        activity.windowManager.currentWindowMetrics.bounds.height()

    @Suppress("DEPRECATION")
    private const val FULLSCREEN_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
}
