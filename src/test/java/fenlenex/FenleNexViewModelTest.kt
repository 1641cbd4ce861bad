package fenlenex

import com.aiunit.aon.detector.EyeBlinkDetector
import com.oplus.talvadex.OplusTalvaDexApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FenleNexViewModelTest {
    private val viewModel = FenleNexViewModel(RuntimeEnvironment.getApplication() as OplusTalvaDexApp)

    @Test
    fun aBlinkIsOpenEyesEndedByAnEyeBelowPointOne() {
        // Openings above 0.2 average 0.5875 (left eye), so a frame above 0.4325 opens at once and
        // frames above 0.31625 need three in a row.
        sample {
            eyes(0.9f); eyes(0.05f)                         // blink 1
            eyes(0.4f); eyes(0.4f); eyes(0.05f)             // two middle frames: none
            eyes(0.4f); eyes(0.4f); eyes(0.4f); eyes(0.05f) // three middle frames: blink 2
            eyes(0.9f); eyes(0.05f, 0.9f)                   // one eye closing ends it: blink 3
            eyes(0.9f); eyes(0.1f)                          // 0.1 is not closed, and the list ends: none
        }
        assertEquals(3, viewModel.getBothCounts())
        // Frames not in an open phase: 13 frames less the 5 open ones.
        assertEquals(8, viewModel.getBothClose())
    }

    @Test
    fun anEyeUnknownInHalfTheFramesIsIgnored() {
        // Left eye closed throughout, right eye blinking twice.
        val right = floatArrayOf(0.9f, 0.05f, 0.9f, 0.05f)
        sample { right.forEachIndexed { i, r -> eyes(0.05f, r, leftProbability = if (i == 0) 0.5f else 0.9f) } }
        assertEquals(0, viewModel.getBothCounts())
        sample { right.forEachIndexed { i, r -> eyes(0.05f, r, leftProbability = if (i < 2) 0.5f else 0.9f) } }
        assertEquals(2, viewModel.getBothCounts())
        sample { right.forEach { r -> eyes(0.05f, r, leftProbability = 0.5f, rightProbability = 0.5f) } }
        assertEquals(-1, viewModel.getBothCounts())
        assertEquals(-1, viewModel.getBothClose())
    }

    @Test
    fun faceDistanceAveragesFramesWithAPositiveInputTruncatedToTwoDecimals() {
        sample { }
        assertEquals(0.0, viewModel.getAverageFaceDistance(), 0.0)
        sample {
            face(25.0)
            face(27.516)
            face(5.0, input = 0f)
            EyeBlinkDetector.deliver(face(5.0, send = false), FloatArray(0))
        }
        // (25 + 27.516) / 2 = 26.258
        assertEquals(26.25, viewModel.getAverageFaceDistance(), 0.0)
    }

    private fun sample(frames: () -> Unit) {
        viewModel.initAndReset()
        val deadline = System.nanoTime() + 5_000_000_000L
        while (!viewModel.getDetector().isStarted) {
            check(System.nanoTime() < deadline) { "detector not started" }
            Thread.yield()
        }
        frames()
        viewModel.onCleared()
    }

    private fun eyes(left: Float, right: Float = left, leftProbability: Float = 0.9f, rightProbability: Float = 0.9f) {
        EyeBlinkDetector.deliver(
            floatArrayOf(leftProbability, 0f, 0f, left, 0f, 0f, 0f, 0f),
            floatArrayOf(rightProbability, 0f, 0f, right, 0f, 0f, 0f, 0f)
        )
    }

    /**
     * A frame with the face at [cm] under the default AON calibration (focal 208, bias 2.5, scale
     * 0.9); [input] is the left eye's entry 4, which must be positive for the distance to count.
     */
    private fun face(cm: Double, input: Float = 0.5f, send: Boolean = true): FloatArray {
        val eye = floatArrayOf(0.9f, 0f, 0f, 0.8f, input, 0.3f, 1f, (208 * 6.3 / (cm + 2.5) / 0.45).toFloat())
        if (send) EyeBlinkDetector.deliver(eye, eye.copyOf().also { it[4] = 0.5f })
        return eye
    }
}
