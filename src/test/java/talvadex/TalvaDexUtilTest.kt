/*
 * Pins the conversions between eye-protection level, colour temperature, slider progress and
 * paper-texture index at the points where their piecewise segments meet, and checks how a
 * setting's presence is detected. Stored values go through the app's content resolver, and the LCD
 * module mode is switched on through a system-property override.
 */
package talvadex

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class TalvaDexUtilTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cr = app.contentResolver

    @Test
    fun levelAndCctMeetAtTheSegmentEdges() {
        assertEquals(9500, TalvaDexUtil.levelToCct(0.0, 6500))
        // Level 0.17 is the joint: it maps exactly to the given default CCT, and any level past it
        // already falls below that value, down to 2700 at level 1.0.
        assertEquals(6500, TalvaDexUtil.levelToCct(0.17, 6500))
        assertEquals(6499, TalvaDexUtil.levelToCct(0.1700001, 6500))
        assertEquals(4085, TalvaDexUtil.levelToCct(0.5, 5000))
        assertEquals(2700, TalvaDexUtil.levelToCct(1.0, 6500))
        // The inverse uses the default CCT resource (6500) while none is stored.
        assertEquals(0.0, TalvaDexUtil.cctToLevel(9500, app), 1e-6)
        assertEquals(0.17, TalvaDexUtil.cctToLevel(6500, app), 1e-6)
        assertEquals(0.1702, TalvaDexUtil.cctToLevel(6499, app), 1e-4)
        assertEquals(1.0, TalvaDexUtil.cctToLevel(2700, app), 1e-6)
        // No CCT falls back to the level of 4300 K (0.83 · 4300 = 3569).
        assertEquals(TalvaDexUtil.cctToLevel(4300, app), TalvaDexUtil.cctToLevel(null, app), 1e-6)
        // A negative CCT takes the same 4300 K fallback as a null one.
        assertEquals(TalvaDexUtil.cctToLevel(4300, app), TalvaDexUtil.cctToLevel(-1, app), 1e-6)
    }

    @Test
    fun progressMapsOntoTheLevelsFromTheStartLevel() {
        TalvaDexUtil.setStartLevel(cr, 0.17f)
        assertEquals(0.17f, TalvaDexUtil.progressToLevel(cr, 0), 1e-6f)
        // Progress spreads linearly from the start level to 1.0, so progress 50 gives 0.17 + 50 ·
        // 0.0083 = 0.585; progress 150 is clamped to 1.0.
        assertEquals(0.585f, TalvaDexUtil.progressToLevel(cr, 50), 1e-6f)
        assertEquals(1.0f, TalvaDexUtil.progressToLevel(cr, 150), 1e-6f)
        assertEquals(0, TalvaDexUtil.levelToProgress(cr, 0.17f))
        assertEquals(50, TalvaDexUtil.levelToProgress(cr, 0.585f))
        // 0.5895 lies 50.54 steps of 0.0083 above the start and gives 51, so the conversion does
        // not truncate.
        assertEquals(51, TalvaDexUtil.levelToProgress(cr, 0.5895f))
        assertEquals(100, TalvaDexUtil.levelToProgress(cr, 1.0f))

        // LCD eye-protect module: the default CCT (6000) is pinned to progress 50.
        ShadowSystemProperties.override("ro.oplus.display.lcd_talvadex_module", "1")
        val defaultLevel = TalvaDexUtil.cctToLevel(6000, app).toFloat()
        assertEquals(defaultLevel, TalvaDexUtil.getLevelFromProgress(app, 50), 1e-6f)
        assertEquals(0.17f, TalvaDexUtil.getLevelFromProgress(app, 0), 1e-6f)
        assertEquals(1.0f, TalvaDexUtil.getLevelFromProgress(app, 100), 1e-6f)
        assertEquals(50, TalvaDexUtil.getProgressFromLevel(app, defaultLevel))
        assertEquals(0, TalvaDexUtil.getProgressFromLevel(app, 0.17f))
        assertEquals(100, TalvaDexUtil.getProgressFromLevel(app, 1.0f))
        // In this mode, values outside 0.17..1.0 or 0..100 throw instead of being clamped.
        assertThrows(IllegalArgumentException::class.java) { TalvaDexUtil.getProgressFromLevel(app, 0.1f) }
        assertThrows(IllegalArgumentException::class.java) { TalvaDexUtil.getLevelFromProgress(app, 101) }
    }

    @Test
    fun paperTextureProgressAndIndexMeetAtTheirSegmentEdges() {
        // Progress 15 and 16 both give index 10, where the two segments meet; progress outside
        // 0..100 gives 0.
        assertEquals(listOf(0, 10, 10, 20, 35, 0, 0),
            listOf(0, 15, 16, 50, 100, 101, -1).map { TalvaDexUtil.getIndexFromProgress(it) })
        assertEquals(listOf(0, 15, 18, 100, 0, 0),
            listOf(0, 10, 11, 35, 36, -1).map { TalvaDexUtil.getProgressFromIndex(it) })
    }

    @Test
    fun aSettingExistsOnlyOnceWrittenForEachGetterType() {
        // The default's type (Int, Float or String) picks the getter; under all three, a key
        // counts as present only after it has been written.
        listOf(0, 0f, "").forEach { assertFalse(TalvaDexUtil.isSettingExists(it, cr, "talvadex_never_written")) }
        Settings.System.putString(cr, "talvadex_written", "1")
        listOf(0, 0f, "").forEach { assertTrue(TalvaDexUtil.isSettingExists(it, cr, "talvadex_written")) }
    }
}
