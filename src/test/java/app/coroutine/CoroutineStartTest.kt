/*
 * Checks two cancellable start helpers for suspend lambdas, using a Continuation that only records
 * what it is resumed with. A success shows up as the recorded Result. A failure is forced with an
 * interceptor that throws, and that exception must reach both the caller and a completion
 * continuation.
 */
package app.coroutine

import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

class CoroutineStartTest {

    /**
     * Collects every resumeWith call in order, so a test can check both the value and that it was
     * resumed exactly once.
     */
    private class Recorder<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        val results = mutableListOf<Result<T>>()
        override fun resumeWith(result: Result<T>) {
            results += result
        }
    }

    /** Fails while the coroutine is being intercepted, as a dispatcher that cannot take it would. */
    private val failingInterceptor = object : AbstractCoroutineContextElement(ContinuationInterceptor),
        ContinuationInterceptor {
        // Throwing here makes starting fail before the block body runs.
        override fun <T> interceptContinuation(continuation: Continuation<T>): Continuation<T> =
            throw IllegalStateException("no dispatcher")
    }

    @Test
    fun startCoroutineCancellableRunsTheBlockAndHandsStartFailuresToTheCompletion() {
        val block: suspend (String) -> Int = { it.length }
        val done = Recorder<Int>()
        block.startCoroutineCancellable("four", done)
        // Without an interceptor the block runs at once: "four" has length 4, so exactly one
        // success(4) is recorded.
        assertEquals(listOf(Result.success(4)), done.results)

        val failed = Recorder<Int>(failingInterceptor)
        val thrown = assertThrows(IllegalStateException::class.java) {
            block.startCoroutineCancellable("four", failed)
        }
        // The same exception object is both thrown to the caller and delivered to the completion
        // as a failure.
        assertEquals(listOf(Result.failure<Int>(thrown)), failed.results)
    }

    @Test
    fun resumeUnitCancellableStartsTheContinuationOrFailsTheOtherCompletion() {
        var runs = 0
        val block: suspend () -> Unit = { runs++ }
        val done = Recorder<Unit>()
        block.createCoroutineUnintercepted(done).resumeUnitCancellable(Recorder<Any>())
        assertEquals(1, runs)
        assertEquals(listOf(Result.success(Unit)), done.results)

        val own = Recorder<Unit>(failingInterceptor)
        val failure = Recorder<Any>()
        val thrown = assertThrows(IllegalStateException::class.java) {
            block.createCoroutineUnintercepted(own).resumeUnitCancellable(failure)
        }
        assertEquals(listOf(Result.failure<Any>(thrown)), failure.results)
        // The coroutine's own completion receives nothing, and runs is still 1, so the block did
        // not run a second time.
        assertTrue(own.results.isEmpty())
        assertEquals(1, runs)
    }
}
