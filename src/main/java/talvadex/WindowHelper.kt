package talvadex

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import java.util.Collections
import java.util.WeakHashMap

/**
 * Window set-up shared by the settings activities.
 */
object WindowHelper {

    /**
     * Lists already handed to ScreenUtil.updateContentIndentation. Weak, so lists of replaced pages
     * drop out.
     */
    private val indentedLists: MutableSet<View> = Collections.newSetFromMap(WeakHashMap())

    /**
     * Call after setContentView. Shows the up arrow on an AppCompat action bar, which every
     * settings activity answers through android.R.id.home. In compact window mode the page lists
     * are also freed of the parent/child indentation (ScreenUtil.updateContentIndentation): those
     * already in the content and those a fragment adds later, found on the content's layout
     * passes until the activity is destroyed.
     */
    fun applyContentIndentation(activity: Activity) {
        (activity as? AppCompatActivity)?.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        if (!ScreenUtil.isCompactWindowMode()) {
            return
        }
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        indentLists(content)
        content.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (activity.isDestroyed) {
                    content.viewTreeObserver.takeIf { it.isAlive }?.removeOnGlobalLayoutListener(this)
                    return
                }
                indentLists(content)
            }
        })
    }

    private fun indentLists(view: View) {
        if (view is COUIPercentWidthRecyclerView) {
            if (indentedLists.add(view)) {
                ScreenUtil.updateContentIndentation(view)
            }
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                indentLists(view.getChildAt(i))
            }
        }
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
