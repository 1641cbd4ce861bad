package colormode

import android.content.Context
import app.debuglog.DebugLog

/**
 * Usage statistics of the eye-protect features. Every user or system action that changes a
 * feature reports one event: an event id with key/value pairs. No statistics SDK is present, so
 * events are written to the debug log under the tag "TalvaDexStatistics".
 */
object ColorModeSync {
    private const val TAG = "TalvaDexStatistics"

    /**
     * Eye protection switched on or off. The source is ProtectConfig.state at the time: "0" the
     * quick-settings tile, "1" the switch on the settings page, anything else another path
     * (schedule, assistant, restore). Its own event id, so a schedule switch is not counted twice
     * with the alarm's open/close_protect_eyes_type event.
     */
    fun notifyTalvaDexChanged(ctx: Context, enabled: Boolean, source: String) {
        val from = when (source) {
            "0" -> "tile"
            "1" -> "settings"
            else -> "other"
        }
        report(ctx, "protect_eyes_switch", mapOf("state" to enabled.toStateValue(), "source" to from))
    }

    /**
     * The tile was used to turn eye protection on or off.
     */
    fun syncColorMode(ctx: Context, enabled: Boolean) {
        report(ctx, "protect_eyes_tile_click", mapOf("state" to enabled.toStateValue()))
    }

    /**
     * The AI intelligent eye-protect switch changed. Nothing is reported without a context (the
     * page was already detached).
     */
    fun onAiTalvaDexChanged(ctx: Context?, enabled: Boolean) {
        ctx ?: return
        report(ctx, "ai_intelligent_eye_protect", mapOf("state" to enabled.toStateValue()))
    }

    /**
     * A new paper texture level (index 0..35) was stored.
     */
    fun syncPaperLevel(ctx: Context, level: Int) {
        report(ctx, "protect_eyes_paper_texture_level", mapOf("level" to level.toString()))
    }

    /**
     * One key/value pair under the given event id.
     */
    fun recordEvent(ctx: Context, key: String, value: String, eventId: String) {
        report(ctx, eventId, mapOf(key to value))
    }

    private fun Boolean.toStateValue(): String = if (this) "1" else "0"

    private fun report(ctx: Context, eventId: String, values: Map<String, String>) {
        DebugLog.info(TAG, "event ${ctx.packageName}/$eventId $values")
    }
}
