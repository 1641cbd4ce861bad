// Stand-in for com.oplus.osense.OsenseResEventClient, the vendor resource-scheduling ("osense")
// client with which an app asks the system not to freeze it for a while (here: while the AON
// distance/wink reminders sample the camera). Callers: DistanceReminderController,
// WinkReminderController. They learn a request's id only from FreezeDelayCallback.delayInfo and
// later cancel by that id.
// What it does:
//   requestFreezeDelay: allocates the next id (from 1, so the callers' initial 0 never names a
//     request), records the request with an expiry of now + grantedDelayMs
//     (SystemClock.elapsedRealtime, which Robolectric's clock drives), then calls
//     callback.delayInfo(id, grantedDelayMs, 0) -- synchronously, on the caller's thread.
//   cancelFreezeDelay: records the id in cancelledRequestIds; if it names an active request, removes
//     it and calls that request's callback.cancelInfo(id, 0). An unknown or already-ended id is only
//     recorded (there is no callback to tell).
//   getRemainingFreezeTime: the longest time (ms) an active request still holds off freezing, 0 when
//     none. Requests whose delay has run out are dropped.
// Visible to tests: activeRequests, cancelledRequestIds, grantedDelayMs, reset().
package com.oplus.osense

import android.content.Context
import android.os.SystemClock
import com.oplus.osense.task.FreezeDelayCallback

class OsenseResEventClient private constructor() {

    /** One granted freeze-delay request. */
    class Request(
        val id: Int,
        val packageName: String,
        val reason: String,
        val delayMs: Long,
        val expiresAtElapsedMs: Long,
        val callback: FreezeDelayCallback
    )

    private val lock = Any()
    private var nextId = 1
    private val active = LinkedHashMap<Int, Request>()
    private val cancelled = ArrayList<Int>()

    /** The delay granted to each new request, in ms. */
    @Volatile
    var grantedDelayMs: Long = DEFAULT_DELAY_MS

    /** The requests still in force, by id (a snapshot). */
    val activeRequests: Map<Int, Request>
        get() = synchronized(lock) {
            pruneExpired()
            LinkedHashMap(active)
        }

    /** Every id passed to cancelFreezeDelay, in call order (a snapshot). */
    val cancelledRequestIds: List<Int>
        get() = synchronized(lock) { ArrayList(cancelled) }

    fun requestFreezeDelay(context: Context, reason: String, callback: FreezeDelayCallback) {
        val request = synchronized(lock) {
            val delay = grantedDelayMs
            Request(
                id = nextId++,
                packageName = context.packageName,
                reason = reason,
                delayMs = delay,
                expiresAtElapsedMs = SystemClock.elapsedRealtime() + delay,
                callback = callback
            ).also { active[it.id] = it }
        }
        callback.delayInfo(request.id, request.delayMs, RESULT_OK)
    }

    fun cancelFreezeDelay(context: Context, requestId: Int) {
        val request = synchronized(lock) {
            cancelled.add(requestId)
            pruneExpired()
            active.remove(requestId)
        }
        request?.callback?.cancelInfo(requestId, RESULT_OK)
    }

    fun getRemainingFreezeTime(context: Context): Long = synchronized(lock) {
        pruneExpired()
        val now = SystemClock.elapsedRealtime()
        active.values.maxOfOrNull { it.expiresAtElapsedMs - now } ?: 0L
    }

    /** Forgets all requests and cancellations and restores the defaults (the instance is process-wide). */
    fun reset() = synchronized(lock) {
        nextId = 1
        active.clear()
        cancelled.clear()
        grantedDelayMs = DEFAULT_DELAY_MS
    }

    private fun pruneExpired() {
        val now = SystemClock.elapsedRealtime()
        active.values.removeAll { it.expiresAtElapsedMs <= now }
    }

    companion object {
        /** Default delay granted per request: one minute (chosen here). */
        const val DEFAULT_DELAY_MS: Long = 60_000L

        const val RESULT_OK = 0

        private val INSTANCE = OsenseResEventClient()

        @JvmStatic
        fun getInstance(): OsenseResEventClient = INSTANCE
    }
}
