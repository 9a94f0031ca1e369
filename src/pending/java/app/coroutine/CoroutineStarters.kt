/*
 * Starts coroutines, or resumes a continuation, through its interceptor via
 * dispatchResumeCancellable, with Unit as the first resume value. If creating or dispatching
 * throws, the exception is first delivered to the completion as a failure and then rethrown to the
 * caller.
 */
package app.coroutine

import coroutineinternal.dispatchResumeCancellable
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

private fun resumeWithFailure(completion: Continuation<*>, e: Throwable) {
    completion.resumeWith(Result.failure(e))
    throw e
}

/**
 * fatalCompletion, not this continuation, receives the failure when dispatch throws.
 */
public fun Continuation<Unit>.resumeWithUnit(fatalCompletion: Continuation<*>): Unit {
    try {
        intercepted().dispatchResumeCancellable(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithFailure(fatalCompletion, e)
    }
}

public fun <T> (suspend () -> T).startCoroutine(completion: Continuation<T>): Unit {
    try {
        // createCoroutineUnintercepted only builds the coroutine; its body runs once the
        // intercepted continuation is dispatched.
        createCoroutineUnintercepted(completion).intercepted().dispatchResumeCancellable(Result.success(Unit))
    } catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }
}

public fun <R, T> (suspend R.() -> T).startCoroutineCancellable(
    receiver: R,
    completion: Continuation<T>,
    onCancellation: ((cause: Throwable) -> Unit)? = null
): Unit {
    try {
        createCoroutineUnintercepted(receiver, completion).intercepted().dispatchResumeCancellable(Result.success(Unit), onCancellation)
    } catch (e: Throwable) {
        resumeWithFailure(completion, e)
    }
}
