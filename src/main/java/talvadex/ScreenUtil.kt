/*
 * Answers display and device-form questions for the UI: pixel conversion, foldable, tablet and
 * compact-window feature flags, keyguard state, the folding-mode setting, and whether the screen
 * tops out at 144 Hz. Most checks are stateless queries of resources, settings or system services.
 * isHighRefreshRateSupported is the only one that keeps state, caching the highest refresh rate it
 * found in maxRefreshRate.
 */
package talvadex

import android.app.KeyguardManager
import android.content.Context
import android.hardware.display.DisplayManager
import android.provider.Settings
import android.view.View
import app.debuglog.DebugLog
import com.coui.appcompat.grid.COUIPercentWidthRecyclerView
import com.oplus.content.OplusFeatureConfigManager
import java.util.ArrayList

object ScreenUtil {
    /**
     * Highest refresh rate from the last scan that found any mode. It stays 0 until such a scan.
     */
    private var maxRefreshRate = 0

    fun dpToPx(context: Context, dp: Float): Int {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (0.5f + dp * context.resources.displayMetrics.density).toInt()
    }

    fun isFoldableDisplay(context: Context): Boolean {
        // getIdentifier returns 0 when the framework has no such bool resource, so the resource is
        // read only if it exists. Otherwise the compact window-mode feature flag decides.
        val identifier = context.resources.getIdentifier("config_lidControlsDisplayFold", "bool", "android")
        if(identifier > 0 && context.resources.getBoolean(identifier)){
            return true
        }
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.software.windowmode.compact")
    }

    @JvmStatic
    fun isTablet(): Boolean {
        return OplusFeatureConfigManager.getInstance().hasFeature("oplus.hardware.type.tablet")
    }

    fun isFoldingModeOn(context: Context): Boolean {
        // A missing setting counts as 0, which reads as off.
        return Settings.Global.getInt(context.contentResolver, "oplus_system_folding_mode", 0) == 1
    }

    @JvmStatic
    fun isKeyguardLocked(context: Context): Boolean {
        return (context.getSystemService("keyguard") as KeyguardManager).isKeyguardLocked
    }

    @JvmStatic
    fun isCompactWindowMode(): Boolean {
        return TalvaDexUtil.isFeatureSupported("oplus.software.windowmode.compact")
    }

    @JvmStatic
    fun isHighRefreshRateSupported(context: Context): Boolean {
        val refreshRates = ArrayList<Int>()
        val displays = (context.getSystemService("display") as DisplayManager).displays
        if (displays != null) {
            for (display in displays) {
                val supportedModes = display.getSupportedModes()
                if (supportedModes == null) {
                    continue
                }
                for (mode in supportedModes) {
                    val refreshRate = mode?.refreshRate
                    DebugLog.debug("ScreenUtil", "refreshRate: $refreshRate")
                    if (refreshRate == null) {
                        continue
                    }
                    // toInt truncates, so 60.0 Hz becomes 60, and a rate reported slightly under
                    // 144 would become 143.
                    refreshRates.add(refreshRate.toInt())
                }
            }
        }
        // When no modes are found, the previously cached maximum is kept and used for the result.
        if (refreshRates.isNotEmpty()) {
            refreshRates.sort()
            maxRefreshRate = refreshRates[refreshRates.size - 1]
        }
        DebugLog.debug("ScreenUtil", "getMaxRefreshMode: $maxRefreshRate")
        // Only an exact maximum of 144 counts, so a maximum of 120 or 165 both give false.
        return 144 == maxRefreshRate
    }

    @JvmStatic
    fun updateContentIndentation(parent: View?) {
        if (isCompactWindowMode() && parent != null && parent is COUIPercentWidthRecyclerView) {
            DebugLog.debug("ScreenUtil", "updateContentIndentation")
            parent.setIsParentChildHierarchy(false)
        }
    }
}
