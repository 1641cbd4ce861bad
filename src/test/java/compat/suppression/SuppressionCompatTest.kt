package compat.suppression

import org.junit.Assert.assertArrayEquals
import org.junit.Test

class SuppressionCompatTest {

    @Test
    fun addsTheExceptionAsSuppressedWhenTheSdkLevelCannotBeRead() {
        // On a plain JVM android.os.Build.VERSION does not initialise: an unreadable SDK level.
        val cause = IllegalStateException("cause")
        val exception = RuntimeException("later")
        SuppressionCompat().addSuppressed(cause, exception)
        assertArrayEquals(arrayOf<Throwable>(exception), cause.suppressed)
    }
}
