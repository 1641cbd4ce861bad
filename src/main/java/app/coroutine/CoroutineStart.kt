/*
 * Starts suspend functions and resumes continuations through the context's interceptor with
 * cancellable resumption. A throw during the start goes to the given completion as a failure and
 * is then rethrown.
 */
package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlinx.coroutines.internal.resumeCancellableWith

// Hands the failure to the completion and rethrows it.
internal fun resumeWithException(completion: Continuation<*>, e: Throwable): Nothing {
    completion.resumeWith(Result.failure(e))
    throw e
}

internal fun <R, T> (suspend (R) -> T).startCoroutineCancellable(
    receiver: R, completion: Continuation<T>, onCancellation: ((Throwable) -> Unit)? = null
) = try {
    // Creates the coroutine without interception, wraps it with the interceptor, and starts it by
    // resuming with Unit.
    createCoroutineUnintercepted(receiver, completion).intercepted().resumeCancellableWith(Result.success(Unit), onCancellation)
} catch (e: Throwable) {
    resumeWithException(completion, e)
}

/**
 * The failure goes to failureCompletion, not to this continuation.
 */
internal fun Continuation<Unit>.resumeUnitCancellable(failureCompletion: Continuation<*>) = try {
    intercepted().resumeCancellableWith(Result.success(Unit), null)
} catch (e: Throwable) {
    resumeWithException(failureCompletion, e)
}
