/*
 * Binds TalvaDexTileService as the quick-settings host does and checks how the tile's state and
 * clicks follow the eye-protection setting. QsHost stands in for the host binder and records any
 * PendingIntent a click asks it to start. The guide flag decides whether a click toggles
 * protection or opens FirstTileActivity. Device features decide whether turning on also picks
 * smart mode, or switches colour-temperature regulation off with a toast. Tile state follows a
 * setting change only after the main looper is idled.
 */
package com.oplus.talvadex.services

import android.app.PendingIntent
import android.content.Intent
import android.graphics.drawable.Icon
import android.os.Binder
import android.os.IBinder
import android.os.Looper
import android.provider.Settings
import android.service.quicksettings.IQSService
import android.service.quicksettings.Tile
import android.service.quicksettings.TileService
import com.oplus.talvadex.R
import com.oplus.talvadex.ui.activity.FirstTileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowToast
import talvadex.ProtectConfig
import talvadex.TalvaDexUtil

@RunWith(RobolectricTestRunner::class)
class TalvaDexTileServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val resolver = app.contentResolver

    /** The quick-settings host's end of the binding; it records the activity a click starts. */
    private class QsHost : IQSService.Stub() {
        /**
         * Stays null unless startActivity is called; the guide test reads it with !!.
         */
        var started: PendingIntent? = null
        override fun getTile(token: IBinder?): Tile? = null
        override fun updateQsTile(tile: Tile?, token: IBinder?) {}
        override fun updateStatusIcon(token: IBinder?, icon: Icon?, contentDescription: String?) {}
        override fun onShowDialog(token: IBinder?) {}
        override fun onStartActivity(token: IBinder?) {}
        /**
         * This is the only method that records anything; every other override does nothing or
         * returns a constant.
         */
        override fun startActivity(token: IBinder?, pendingIntent: PendingIntent?) {
            started = pendingIntent
        }
        override fun isLocked(): Boolean = false
        override fun isSecure(): Boolean = false
        override fun startUnlockAndRun(token: IBinder?) {}
        override fun onDialogHidden(token: IBinder?) {}
        override fun onStartSuccessful(token: IBinder?) {}
    }

    /** TalvaDexUtil keeps the upgrade-UI answer for the process: each test starts as a new device. */
    @Before
    @After
    fun forgetUpgradeUiAnswer() = ReflectionHelpers.setStaticField(TalvaDexUtil::class.java, "upgradeUiCache", null)

    /**
     * JUnit builds a new test instance per test, so each test gets a fresh host and started never
     * carries over.
     */
    private val host = QsHost()

    /** Binds the tile as System UI does (host binder and token in the intent) and starts listening. */
    private fun listeningTile(): TalvaDexTileService {
        val bind = Intent(TileService.ACTION_QS_TILE).setClass(app, TalvaDexTileService::class.java)
            .putExtra(TileService.EXTRA_SERVICE, host.asBinder())
            .putExtra(TileService.EXTRA_TOKEN, Binder())
        // The tile is read only after onStartListening, which follows create and bind.
        val service = Robolectric.buildService(TalvaDexTileService::class.java, bind).create().bind().get()
        service.onStartListening()
        return service
    }

    /**
     * -1 means the setting was never written.
     */
    private fun enabled() = Settings.System.getInt(resolver, "oplus_customize_eye_protect_enable", -1)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun tileFollowsTheSettingAndEachClickTogglesProtection() {
        // 0 marks the guide as already shown, so a click toggles protection directly.
        Settings.System.putInt(resolver, "shortcuts_panel_show_guide_dialog", 0)
        val tile = listeningTile()
        assertEquals(app.getString(R.string.protect_eyes_mode), tile.qsTile.label)
        // With the enable setting unset, the tile starts inactive.
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        Settings.System.putInt(resolver, "oplus_customize_eye_protect_enable", 1)
        idle()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)

        tile.onClick()
        assertEquals(0, enabled())
        // The click writes the setting and ProtectConfig.state before any idle; the tile state
        // catches up only after idle.
        assertEquals("0", ProtectConfig.state)
        idle()
        assertEquals(Tile.STATE_INACTIVE, tile.qsTile.state)

        tile.onClick()
        assertEquals(1, enabled())
        idle()
        assertEquals(Tile.STATE_ACTIVE, tile.qsTile.state)
        // No click in this test asked the host to start an activity.
        assertNull(host.started)
    }

    @Test
    fun turningOnWhileTheGuideFlagIsSetOpensTheGuideInstead() {
        // The flag is unset, which counts as "guide still to be shown".
        val tile = listeningTile()
        tile.onClick()

        val intent = shadowOf(host.started!!).savedIntent
        assertEquals("com.oplus.talvadex.settings", intent.action)
        assertEquals(FirstTileActivity::class.java.name, intent.resolveActivity(app.packageManager).className)
        // The guide path leaves the enable setting unwritten.
        assertEquals(-1, enabled())
    }

    @Test
    fun turningOnOnAnUpgradeUiDeviceChoosesSmartModeOnlyWhenNoOptionIsSet() {
        shadowOf(app.packageManager).setSystemFeature("oplus.software.display.upgrade_ui_devices", true)
        Settings.System.putInt(resolver, "shortcuts_panel_show_guide_dialog", 0)
        // The custom option is already set to 1, so the first turn-on click leaves smart mode at
        // 0.
        Settings.System.putInt(resolver, "oplus_customize_custom_eye_protect_enable", 1)
        val tile = listeningTile()

        tile.onClick()
        assertEquals(0, Settings.System.getInt(resolver, "oplus_customize_smart_eye_protect_enable", 0))

        idle()
        // This click turns protection off again. With the custom option then cleared, the third
        // click turns it on and sets smart mode to 1.
        tile.onClick()
        idle()
        Settings.System.putInt(resolver, "oplus_customize_custom_eye_protect_enable", 0)
        tile.onClick()
        assertEquals(1, enabled())
        assertEquals(1, Settings.System.getInt(resolver, "oplus_customize_smart_eye_protect_enable", 0))
    }

    @Test
    fun turningOnWhileColourTemperatureRegulationIsOnToastsAndSwitchesRegulationOff() {
        shadowOf(app.packageManager).apply {
            setSystemFeature("oplus.software.display.intelligent_color_temperature_support", true)
            setSystemFeature("oplus.software.display.customize_comfortable_rhythm_support", true)
        }
        Settings.System.putInt(resolver, "shortcuts_panel_show_guide_dialog", 0)
        // Regulation is on and both features are present, so the click shows the toast, writes 0
        // to regulation and still turns protection on.
        Settings.System.putInt(resolver, "setting_enable_color_temperature_regulation", 1)

        listeningTile().onClick()

        assertEquals(app.getString(R.string.open_eye_protect_and_rhythm_switch_toast), ShadowToast.getTextOfLatestToast())
        assertEquals(0, Settings.System.getInt(resolver, "setting_enable_color_temperature_regulation", -1))
        assertEquals(1, enabled())
    }
}
