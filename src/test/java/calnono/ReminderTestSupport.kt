package calnono

import android.app.Application
import android.os.Looper
import com.aiunit.aon.detector.EyeBlinkDetector
import com.oplus.pantanal.seedling.bean.SeedlingIntentFlagEnum
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Shared by the distance and wink reminder tests: the clock, the AON frames and the capsules sent.

fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

fun await(condition: () -> Boolean) {
    val deadline = System.nanoTime() + 5_000_000_000L
    while (!condition()) {
        check(System.nanoTime() < deadline) { "timed out" }
        Thread.yield()
    }
}

/**
 * Waits out the 5 s start; the detector is then started from FenleNexViewModel's IO coroutine,
 * so wait until it takes frames (feed(null) only counts the started detectors).
 */
fun idleUntilSampling() {
    val running = EyeBlinkDetector.feed(null)
    idle(5)
    await { EyeBlinkDetector.feed(null) > running }
}

/** Both eyes with eyeball opening [open], face at [cm] under the default AON calibration (focal 208, bias 2.5, scale 0.9). */
fun frame(open: Float, cm: Double) {
    val eye = floatArrayOf(0.9f, 0f, 0f, open, 0.5f, 0.3f, 1f, (208 * 6.3 / (cm + 2.5) / 0.45).toFloat())
    EyeBlinkDetector.deliver(eye, eye)
}

fun seedlings(app: Application) = shadowOf(app).broadcastIntents.filter { it.action == SeedlingTool.ACTION_SEEDLING }

fun starts(app: Application) = seedlings(app).filter {
    it.getIntExtra(SeedlingTool.EXTRA_FLAG, -1) == SeedlingIntentFlagEnum.START.ordinal
}
