/*
 * Runs suspend blocks at once on the caller's thread, bypassing any dispatcher, up to their first
 * suspension. Both startUndispatched variants set the completion context's thread state around
 * that first step, restore it even on exceptions, and pass an immediate result or exception to the
 * completion themselves. invokeAndAwait does the same for a ContinuationScope, but routes the
 * outcome through tryResumeWith and returns or throws the final state.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine

import coroutinejob.FailedResult
import coroutinejob.PENDING
import coroutinejob.resultValue
import coroutineinternal.ContinuationScope
import coroutineinternal.restoreThreadContext
import coroutineinternal.updateThreadContext
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

public fun <T> (suspend () -> T).startUndispatched(completion: Continuation<T>): Unit {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        var threadStateToRecover = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(actualCompletion)
        } finally {
            restoreThreadContext(context, threadStateToRecover)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        // Returning here keeps a block that threw from also getting a normal resume.
        return
    }
    // A block that finished without suspending has its value delivered here; a suspended block
    // resumes the completion itself later.
    if (result !== COROUTINE_SUSPENDED)
        actualCompletion.resume(result as T)
}

public fun <R, T> (suspend R.() -> T).startUndispatched(receiver: R, completion: Continuation<T>): Unit {
    val actualCompletion = probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        var threadStateToRecover = updateThreadContext(context, null)
        try {
            startCoroutineUninterceptedOrReturn(receiver, actualCompletion)
        } finally {
            restoreThreadContext(context, threadStateToRecover)
        }
    } catch (e: Throwable) {
        actualCompletion.resumeWithException(e)
        return
    }
    if (result !== COROUTINE_SUSPENDED)
        actualCompletion.resume(result as T)
}

// Runs the block in this scope; returns COROUTINE_SUSPENDED while the scope is not done, else its unboxed final state
public fun <T, R> ContinuationScope<T>.invokeAndAwait(
    receiver: R,
    block: suspend R.() -> T
): Any? {
    val ret = try {
        block.startCoroutineUninterceptedOrReturn(receiver, this)
    } catch (e: Throwable) {
        // A thrown exception is wrapped as FailedResult so it reaches tryResumeWith like any other
        // result.
        FailedResult(e)
    }
    if (ret === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
    val state = tryResumeWith(ret)
    if (state === PENDING) return COROUTINE_SUSPENDED
    // A failed final state is rethrown with its cause instead of being returned.
    if (state is FailedResult) throw state.cause
    return resultValue(state)
}
