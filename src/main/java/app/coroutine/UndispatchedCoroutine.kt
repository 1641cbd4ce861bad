/*
 * Runs suspend blocks on the calling thread without dispatching, and turns what they produce right
 * away into a completion or a suspension marker. startCoroutineUndispatched reports results to the
 * completion. The ScopeCoroutine helpers use the scope itself as the completion, finish it through
 * makeCompletingOnce and map its state to a return value, an exception or COROUTINE_SUSPENDED.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState

fun <R, T> (suspend R.() -> T).startCoroutineUndispatched(receiver: R, completion: Continuation<T>) {
    // The probed completion, not the original one, receives every result below.
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // The thread context is swapped only for the synchronous part of the block, and the
        // finally block restores it whether the block returns, suspends or throws.
        val oldValue = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
    } catch (e: Throwable) {
        // A throw during the synchronous start becomes a failure result instead of reaching the
        // caller.
        actualCompletion.resumeWith(Result.failure(e))
        return
    }
    // Resuming with the result happens outside the try, so its failures are not reported twice
    if (result !== COROUTINE_SUSPENDED) actualCompletion.resumeWith(Result.success(result as T)) // unchecked cast is ok
}

internal fun <T, R> ScopeCoroutine<T>.undispatchedResult(receiver: R, block: suspend R.() -> T): Any? {
    val result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }

    return when {
        result === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED

        else -> {
            // COMPLETING_WAITING_CHILDREN means child coroutines are still active, so the caller
            // suspends and gets the outcome later.
            val state = makeCompletingOnce(result)
            when {
                state === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                state is CompletedExceptionally -> throw state.cause
                else -> state.unboxState()
            }
        }
    }
}

internal fun <T, R> ScopeCoroutine<T>.undispatchedResultCancellable(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    var result = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        CompletedExceptionally(e)
    }

    when {
        result === COROUTINE_SUSPENDED -> result = COROUTINE_SUSPENDED

        else -> {
            val resume = makeCompletingOnce(result)

            when {
                (resume === COMPLETING_WAITING_CHILDREN) -> result = COROUTINE_SUSPENDED

                (resume is CompletedExceptionally) -> {
                    // Example of a timeout of this coroutine: if the block returned 5, the raw 5
                    // is returned without unboxing, and if the block threw, its own exception is
                    // rethrown instead of the timeout.
                    val cause = resume.cause
                    // A timeout of this coroutine itself keeps the block's own result
                    if (cause is TimeoutCancellationException && cause.coroutine === this)
                        when (result) {
                            is CompletedExceptionally -> throw result.cause
                        }
                    else
                        throw cause
                }

                else -> result = resume.unboxState()
            }
        }
    }

    return result
}
