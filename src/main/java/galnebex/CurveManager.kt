package galnebex

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import app.debuglog.DebugLog

/**
 * Samples the ambient light and proximity sensors around one reminder check. The reminder
 * controllers call registerSensor, wait 5 s, read the predicates below, then unregisterSensor.
 * The last readings are kept after unregistering (the wink check reads isTooDarkToCountBlinks
 * after it) and cleared on the next registration, so every check judges only its own samples.
 * Without a reading, because the sensor is missing or has not reported, every predicate is false
 * and the check is not held back.
 *
 * The three light predicates are "too dark" tests with rising thresholds, each gating a camera
 * task that needs more light than the one before: finding a face for the distance reminder, then
 * resolving the eyes for the wink reminder, then counting blinks reliably for 60 s.
 */
class CurveManager(context: Context, private val userId: Int) {
    private val sensorManager: SensorManager? =
        (context.applicationContext ?: context).getSystemService(SensorManager::class.java)

    @Volatile
    private var lastLux: Float? = null

    @Volatile
    private var lastDistance: Float? = null

    @Volatile
    private var proximityRange = PROXIMITY_NEAR_CM

    private var registered = false

    private val listener = object : SensorEventListener {
        override fun onSensorChanged(event: SensorEvent) {
            val value = event.values.firstOrNull() ?: return
            when (event.sensor?.type) {
                Sensor.TYPE_LIGHT -> lastLux = value
                Sensor.TYPE_PROXIMITY -> lastDistance = value
            }
        }

        override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        }
    }

    /**
     * Repeat calls while registered change nothing and keep the current readings. Light and
     * proximity are on-change sensors, so each reports its current value right after
     * registration.
     */
    @Synchronized
    fun registerSensor() {
        val manager = sensorManager ?: return
        if (registered) {
            return
        }
        lastLux = null
        lastDistance = null
        val light = manager.getDefaultSensor(Sensor.TYPE_LIGHT)
        val proximity = manager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        light?.let { manager.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL) }
        proximity?.let {
            // A binary proximity sensor reports its maximum range for "far"; anything closer than
            // that, and closer than 5 cm, is "near".
            proximityRange = if (it.maximumRange > 0f) minOf(it.maximumRange, PROXIMITY_NEAR_CM) else PROXIMITY_NEAR_CM
            manager.registerListener(listener, it, SensorManager.SENSOR_DELAY_NORMAL)
        }
        registered = true
        DebugLog.debug(TAG, "registerSensor user=$userId light=${light != null} proximity=${proximity != null}")
    }

    /**
     * Safe to call when nothing is registered; the last readings stay readable.
     */
    @Synchronized
    fun unregisterSensor() {
        val manager = sensorManager ?: return
        if (!registered) {
            return
        }
        manager.unregisterListener(listener)
        registered = false
        DebugLog.debug(TAG, "unregisterSensor user=$userId lux=$lastLux distance=$lastDistance")
    }

    /**
     * Too dark for the front camera to find a face: the distance reminder is skipped.
     */
    fun isTooDarkForFace(): Boolean = isDarkerThan(FACE_MIN_LUX)

    /**
     * Too dark to resolve the eyes: the wink reminder is skipped.
     */
    fun isTooDarkForEyes(): Boolean = isDarkerThan(EYES_MIN_LUX)

    /**
     * Dimmer than ordinary indoor light: blinks cannot be counted reliably for 60 s, and dim
     * surroundings strain the eyes on their own, so the wink check goes straight to the 2 s
     * distance score. Its threshold lies above EYES_MIN_LUX because it is only read once the wink
     * check has passed that one.
     */
    fun isTooDarkToCountBlinks(): Boolean = isDarkerThan(BLINK_COUNT_MIN_LUX)

    /**
     * Something covers the screen (pocket, face down, held to the ear), so no eyes face it.
     */
    val nearby: Boolean
        get() {
            val distance = lastDistance ?: return false
            return distance >= 0f && distance < proximityRange
        }

    private fun isDarkerThan(threshold: Float): Boolean {
        val lux = lastLux ?: return false
        return lux < threshold
    }

    companion object {
        private const val TAG = "CurveManager"
        private const val FACE_MIN_LUX = 5f
        private const val EYES_MIN_LUX = 10f
        private const val BLINK_COUNT_MIN_LUX = 50f
        private const val PROXIMITY_NEAR_CM = 5f
    }
}
