/*
 * Quick-settings tile for eye-protection mode. Between onStartListening and onStopListening,
 * TileSettingsObserver watches the "oplus_customize_eye_protect_enable" setting and mirrors
 * isTalvaDexEnabled into the tile's active or inactive state. onClick reads the on/off state from
 * the tile, not from the setting. Depending on that state and the shortcuts-guide flag, it either
 * opens the settings screen or writes the toggled setting. When it writes, it may also select the
 * smart option as a default.
 */
package com.oplus.talvadex.services

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Intent
import android.database.ContentObserver
import android.os.Build
import android.os.Handler
import android.provider.Settings
import android.service.quicksettings.Tile
import android.widget.Toast

import com.oplus.common.service.BaseTileService
import com.oplus.talvadex.R

import colormode.ColorModeSync
import app.debuglog.DebugLog
import talvadex.TalvaDexUtil
import talvadex.ProtectConfig

/**
 * 护眼模式Tile服务
 */
class TalvaDexTileService : BaseTileService() {

    /**
     * Created with the service instance. Handler() binds to the looper of the thread constructing
     * it.
     */
    private val tileObserver = TileSettingsObserver(Handler())

    private inner class TileSettingsObserver(handler: Handler) : ContentObserver(handler) {

        override fun onChange(selfChange: Boolean) {
            // Ignores selfChange and the uri, and always re-reads the setting.
            updateTile(TalvaDexUtil.isTalvaDexEnabled(this@TalvaDexTileService.contentResolver))
        }

        // qsTile is null outside the listening period, so the call then only logs. Otherwise the
        // label is set again and setTileState pushes the state.
        fun updateTile(enabled: Boolean) {
            this@TalvaDexTileService.run {
                if (qsTile != null) {
                    qsTile.label = getString(R.string.protect_eyes_mode)
                    if (enabled) {
                        setTileState(true)
                    } else {
                        setTileState(false)
                    }
                } else {
                    DebugLog.debug(TAG, "qsTile:== null")
                }
            }
        }

        // Calls are paired by onStartListening and onStopListening. notifyForDescendants is false,
        // so only this exact key is watched.
        fun setObserving(observing: Boolean) {
            this@TalvaDexTileService.run {
                if (observing) {
                    contentResolver.registerContentObserver(
                        Settings.System.getUriFor("oplus_customize_eye_protect_enable"),
                        false,
                            this@TileSettingsObserver
                    )
                } else {
                    contentResolver.unregisterContentObserver(this@TileSettingsObserver)
                }
            }
        }
    }

    /**
     * 获取当前Tile状态
     */
    fun isTileOn() = qsTile?.state.run {
        when(this) {
            Tile.STATE_INACTIVE -> false
            Tile.STATE_ACTIVE -> true
            else -> false
        }
    }

    /**
     * 设置Tile状态
     */
    fun setTileState(enabled: Boolean) {
        // Does nothing when qsTile is null. Without the final updateTile, the new state would not
        // be shown.
        if (enabled) {
            qsTile?.run {
                state = Tile.STATE_ACTIVE
            }
        } else {
            qsTile?.run {
                state = Tile.STATE_INACTIVE
            }
        }
        qsTile?.updateTile()
    }

    /**
     * 处理Tile点击事件
     *
     * 实现逻辑：
     * 1. 判断护眼Tile是否为激活状态
     * 2. Tile未开启且满足条件时，弹出开启护眼与节律开关的提示
     * 3. Tile未开启且isShortcutsGuideDialogShown为真时，直接进入护眼模式设置界面
     * 4. 否则切换护眼模式开关
     */
    @SuppressLint("StartActivityAndCollapseDeprecated")
    override fun onClick() {
        super.onClick()

        // isOpen comes from the tile state, which can lag the setting if no observer callback has
        // arrived yet.
        val isOpen = isTileOn()
        val enable = !isOpen

        // The toast only adds to what follows. Because the guide flag must be false here, the
        // toggle branch below also runs. Example: tile off, colour-temperature regulation on,
        // upgraded UI supported, guide not shown → toast, then eye protection is switched on.
        if (!isOpen
            && TalvaDexUtil.isColorTemperatureRegulationEnabled(contentResolver)
            && (TalvaDexUtil.isUpgradeUiDevicesSupported() || TalvaDexUtil.supportsCustomizeComfortableRhythm())
            && !TalvaDexUtil.isShortcutsGuideDialogShown(contentResolver)
        ) {
            Toast.makeText(
                this,
                resources.getString(R.string.open_eye_protect_and_rhythm_switch_toast),
                Toast.LENGTH_SHORT
            ).show()
        }

        // Turning on after the guide was shown opens the settings screen instead. In that case the
        // setting is left unchanged.
        if (!isOpen && TalvaDexUtil.isShortcutsGuideDialogShown(contentResolver)) {
            val intent = Intent("com.oplus.talvadex.settings").apply {
                setPackage(this@TalvaDexTileService.packageName)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // From Android 14 (UPSIDE_DOWN_CAKE), startActivityAndCollapse takes a PendingIntent,
            // so the intent is wrapped as an immutable one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val pendingIntent = PendingIntent.getActivity(
                      this,
                      0,
                      intent,
                      PendingIntent.FLAG_IMMUTABLE
                )
                startActivityAndCollapse(pendingIntent)
            } else {
                @Suppress("DEPRECATION")
                startActivityAndCollapse(intent)
            }
        } else {
            ColorModeSync.syncColorMode(applicationContext, enable)
            TalvaDexUtil.setTalvaDexEnabled(contentResolver, enable)
            // This runs on both enable and disable clicks. If neither the smart nor the custom
            // option is on, the smart option is turned on as the default.
            if (TalvaDexUtil.isUpgradeUiDevicesSupported()) {
                val isSmartOption = TalvaDexUtil.isCustomSmartTalvaDexEnabled(contentResolver)
                val isCustomOption = TalvaDexUtil.isCustomTalvaDexEnabled(contentResolver)
                DebugLog.debug(TAG, "onClick: isSmartOption = $isSmartOption, isCustomOption = $isCustomOption")
                if (!isSmartOption && !isCustomOption) {
                    TalvaDexUtil.setCustomSmartTalvaDexEnabled(contentResolver, true)
                }
            }
        }
        // Written on every click, whichever branch ran.
        ProtectConfig.state = "0"
        DebugLog.debug(TAG, "onClick:$enable")
    }

    override fun onStartListening() {
        super.onStartListening()
        DebugLog.debug(TAG, "TalvaDexTileService onStartListening")
        // Registers before reading the setting, so a change made between the two steps is still
        // delivered.
        tileObserver.setObserving(true)
        tileObserver.updateTile(TalvaDexUtil.isTalvaDexEnabled(contentResolver))
    }

    override fun onStopListening() {
        super.onStopListening()
        DebugLog.debug(TAG, "TalvaDexTileService onStopListening")
        // Unregisters so no callbacks arrive while qsTile is unavailable.
        tileObserver.setObserving(false)
    }

    companion object {
        private const val TAG = "TalvaDexTileService"
    }
}
