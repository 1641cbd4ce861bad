/*
 * Tile service base that catches exceptions thrown by the platform's bind and destroy calls.
 */
package com.oplus.common.service

import android.content.Intent
import android.os.IBinder
import android.service.quicksettings.TileService

open class BaseTileService : TileService() {
    override fun onBind(intent: Intent): IBinder? {
        return try {
            super.onBind(intent)
        } catch (e: Exception) {
            null
        }
    }

    override fun onDestroy() {
        try {
            super.onDestroy()
        } catch (e: Exception) {

        }
    }
}
