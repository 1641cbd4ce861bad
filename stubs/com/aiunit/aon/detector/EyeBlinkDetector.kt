// Stand-in for com.aiunit.aon.detector.EyeBlinkDetector, the AON (always-on camera) SDK's eye
// detector client. Caller: FenleNexViewModel (initNew -> onServiceConnect -> prepareService ->
// registerEyeBlink -> start; later stop, unRegisterEyeBlink, destroy).
// There is no camera service here: initNew "binds" at once and reports onServiceConnect with a
// local Binder and the component name (caller's package, this class). Eye frames come from the
// feed point in the companion -- EyeBlinkDetector.deliver(left, right) or feed(bundle) -- which
// hands each frame to every detector that is connected, started and has a callback registered,
// as Callback.onEvent(EVENT_EYE_INFO, bundle) with FloatArrays under KEY_LEFT_EYE_INFO /
// KEY_RIGHT_EYE_INFO (the caller reads [0] probability, [3] eyeball distance, [4..7] face-distance
// inputs). stop(), unRegisterEyeBlink() and destroy() end delivery. Delivery is synchronous, on the
// feeding thread. EVENT_EYE_INFO (1) is chosen here; the caller does not look at the event type.
// Return codes: 0 = success, ERROR_NOT_CONNECTED / ERROR_NO_CALLBACK otherwise.
package com.aiunit.aon.detector

import android.content.ComponentName
import android.content.Context
import android.os.Binder
import android.os.Bundle
import com.aiunit.aon.common.ConnectionCallbackNew
import java.util.concurrent.CopyOnWriteArraySet

class EyeBlinkDetector(context: Context) {

    interface Callback {
        fun onEvent(eventType: Int, bundle: Bundle?)
    }

    private val appContext: Context = context.applicationContext ?: context

    @Volatile
    var isConnected: Boolean = false
        private set

    @Volatile
    var isStarted: Boolean = false
        private set

    @Volatile
    private var callback: Callback? = null

    /** Binds to the (local) detector service and reports the connection to [connectionCallback]. */
    fun initNew(context: Context, connectionCallback: ConnectionCallbackNew): Int {
        isConnected = true
        connectionCallback.onServiceConnect(
            ComponentName(context.packageName, EyeBlinkDetector::class.java.name),
            Binder()
        )
        return RESULT_OK
    }

    /** 0 once connected. */
    fun prepareService(): Int = if (isConnected) RESULT_OK else ERROR_NOT_CONNECTED

    fun registerEyeBlink(callback: Callback): Int {
        if (!isConnected) return ERROR_NOT_CONNECTED
        this.callback = callback
        return RESULT_OK
    }

    fun unRegisterEyeBlink(): Int {
        callback = null
        return RESULT_OK
    }

    /** Starts delivering frames to the registered callback. */
    fun start(): Int {
        if (!isConnected) return ERROR_NOT_CONNECTED
        if (callback == null) return ERROR_NO_CALLBACK
        isStarted = true
        running.add(this)
        return RESULT_OK
    }

    fun stop(): Int {
        isStarted = false
        running.remove(this)
        return RESULT_OK
    }

    /** Stops, unregisters and unbinds; initNew has to be called again before further use. */
    fun destroy() {
        stop()
        unRegisterEyeBlink()
        isConnected = false
    }

    private fun deliverTo(eventType: Int, bundle: Bundle?): Boolean {
        val cb = callback
        if (!isConnected || !isStarted || cb == null) return false
        cb.onEvent(eventType, bundle)
        return true
    }

    override fun toString(): String =
        "EyeBlinkDetector(package=${appContext.packageName}, connected=$isConnected, started=$isStarted)"

    companion object {
        const val RESULT_OK = 0
        const val ERROR_NOT_CONNECTED = -1
        const val ERROR_NO_CALLBACK = -2

        /** The event type of an eye-info frame. */
        const val EVENT_EYE_INFO = 1
        const val KEY_LEFT_EYE_INFO = "lefteye_info"
        const val KEY_RIGHT_EYE_INFO = "righteye_info"

        /** Detectors that are started (they still need a callback to receive frames). */
        private val running = CopyOnWriteArraySet<EyeBlinkDetector>()

        /**
         * Hands one frame to every started detector with a registered callback; returns how many
         * received it.
         */
        @JvmStatic
        @JvmOverloads
        fun feed(bundle: Bundle?, eventType: Int = EVENT_EYE_INFO): Int =
            running.count { it.deliverTo(eventType, bundle) }

        /** Builds an eye-info frame from the two eyes' arrays and [feed]s it. */
        @JvmStatic
        fun deliver(left: FloatArray, right: FloatArray): Int {
            val bundle = Bundle()
            bundle.putFloatArray(KEY_LEFT_EYE_INFO, left)
            bundle.putFloatArray(KEY_RIGHT_EYE_INFO, right)
            return feed(bundle)
        }
    }
}
