/*
 * Checks undispatched starts, which run the block on the calling thread at once and then report a
 * value, COROUTINE_SUSPENDED or an exception. The helpers tested are startCoroutineUndispatched,
 * undispatchedResult and undispatchedResultCancellable. Suspension is faked with
 * suspendCoroutineUninterceptedOrReturn, which can keep the continuation for a manual resume.
 * Timeouts are faked by cancelling the scope with a TimeoutCancellationException whose coroutine
 * either is or is not that scope.
 */
package app.coroutine

import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.asContextElement
import kotlinx.coroutines.internal.ScopeCoroutine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CancellationException
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.resume

class UndispatchedCoroutineTest {

    private class Recorder<T>(override val context: CoroutineContext = EmptyCoroutineContext) : Continuation<T> {
        val results = mutableListOf<Result<T>>()
        override fun resumeWith(result: Result<T>) {
            results += result
        }
    }

    /**
     * A fresh scope for every call, because each cancel below changes that scope's state; its
     * Recorder is never inspected.
     */
    private fun scope() = ScopeCoroutine(EmptyCoroutineContext, Recorder<Int>())

    @Test
    fun startCoroutineUndispatchedRunsOnTheCallerUntilItSuspends() {
        val local = ThreadLocal<String>()
        var thread: Thread? = null
        var seen: String? = null
        var later: Continuation<Int>? = null
        val block: suspend String.() -> Int = {
            thread = Thread.currentThread()
            seen = local.get()
            length + suspendCoroutineUninterceptedOrReturn<Int> { later = it; COROUTINE_SUSPENDED }
        }
        // The thread-local element sits in the completion's context, so the block sees
        // "completion's" while it runs and the caller's value (null) is back afterwards.
        val done = Recorder<Int>(local.asContextElement("completion's"))
        block.startCoroutineUndispatched("abc", done)
        assertSame(Thread.currentThread(), thread)
        assertEquals("completion's", seen)
        assertNull(local.get())
        assertTrue(done.results.isEmpty())
        // Resuming with 10 finishes the block: length 3 plus 10 gives 13, delivered once to done.
        later!!.resume(10)
        assertEquals(listOf(Result.success(13)), done.results)

        val error = IllegalStateException("at start")
        val failing: suspend String.() -> Int = { throw error }
        val failed = Recorder<Int>()
        failing.startCoroutineUndispatched("abc", failed)
        // An exception thrown before the first suspension goes to the completion as a failure
        // instead of being thrown to the caller.
        assertEquals(listOf(Result.failure<Int>(error)), failed.results)
    }

    @Test
    fun undispatchedResultReturnsTheValueSuspendsOrThrows() {
        // The block returns without suspending, so its value 3 comes back directly.
        assertEquals(3, scope().undispatchedResult("abc") { length })
        assertSame(COROUTINE_SUSPENDED, scope().undispatchedResult("abc") {
            suspendCoroutineUninterceptedOrReturn<Int> { COROUTINE_SUSPENDED }
        })
        val error = IllegalStateException("failed")
        assertSame(error, assertThrows(IllegalStateException::class.java) {
            scope().undispatchedResult<Int, String>("abc") { throw error }
        })

        // With a child still running the value comes later, through the scope's continuation.
        val uCont = Recorder<Int>()
        val waiting = ScopeCoroutine(EmptyCoroutineContext, uCont)
        // Job(waiting) creates a child of the scope, and the scope cannot complete while that
        // child is active.
        val child = Job(waiting)
        assertSame(COROUTINE_SUSPENDED, waiting.undispatchedResult("abc") { length })
        assertTrue(uCont.results.isEmpty())
        // Completing the child lets the scope finish and resume uCont with the 3 it held back.
        child.complete()
        assertEquals(listOf(Result.success(3)), uCont.results)
    }

    @Test
    fun undispatchedResultCancellableKeepsTheBlockOutcomeOnlyOnItsOwnTimeout() {
        // The timeout names this same scope as its coroutine, so the block's own value 3 still
        // wins.
        val timedOut = scope().apply { cancel(TimeoutCancellationException("timed out", this)) }
        assertEquals(3, timedOut.undispatchedResultCancellable("abc") { length })

        val error = IllegalStateException("failed")
        val timedOutFailing = scope().apply { cancel(TimeoutCancellationException("timed out", this)) }
        assertSame(error, assertThrows(IllegalStateException::class.java) {
            timedOutFailing.undispatchedResultCancellable<Int, String>("abc") { throw error }
        })

        // A timeout that belongs to another Job, or a plain cancellation, is rethrown instead of
        // returning the block's value.
        val otherTimeout = scope().apply { cancel(TimeoutCancellationException("timed out", Job())) }
        assertThrows(TimeoutCancellationException::class.java) {
            otherTimeout.undispatchedResultCancellable("abc") { length }
        }
        val cancelled = scope().apply { cancel(CancellationException("cancelled")) }
        assertThrows(CancellationException::class.java) {
            cancelled.undispatchedResultCancellable("abc") { length }
        }
    }
}
