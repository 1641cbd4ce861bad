package starter

import android.content.Context
import android.content.Intent
import app.debuglog.DebugLog
import com.oplus.talvadex.services.AiTalvaDexService
import talvadex.TalvaDexUtil

/**
 * Starts, at process start, the background work the stored settings ask for. Today that is the
 * smart eye-protect reminder service: it runs while AI eye protection is supported and the smart
 * reminder switch is on. Unlike the boot path (TalvaDexController.startAiTalvaDexService) this
 * writes no first-job flag and sends no "isReboot" extra, so the service treats the start as an
 * ordinary one.
 */
object ServiceStarter {
    private const val TAG = "ServiceStarter"

    fun start(context: Context) {
        if (!TalvaDexUtil.supportsAiTalvaDexV1()) {
            return
        }
        if (!TalvaDexUtil.isSmartTalvaDexEnabled(context.contentResolver)) {
            DebugLog.debug(TAG, "smart eye protect is off, AiTalvaDexService not started")
            return
        }
        // A start from the background can be refused (IllegalStateException); the service is then
        // started later by the settings page or the boot receiver.
        try {
            context.startForegroundService(Intent(context, AiTalvaDexService::class.java))
            DebugLog.debug(TAG, "AiTalvaDexService started")
        } catch (e: IllegalStateException) {
            DebugLog.debug(TAG, "Error: ${e.message}")
        }
    }
}
