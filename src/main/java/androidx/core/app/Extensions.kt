/*
 * Starts coroutines with an exception handler attached, by default a shared one that prints the
 * stack trace of each uncaught exception.
 */
package androidx.core.app

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

val coroutineExceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
    AbstractCoroutineContextElement(CoroutineExceptionHandler) {
    override fun handleException(context: CoroutineContext, exception: Throwable) {
        exception.printStackTrace()
    }
}

// 带异常处理的协程启动
fun CoroutineScope.safeLaunch(
    exceptionHandler: CoroutineExceptionHandler = coroutineExceptionHandler,
    launchBody: suspend () -> Unit
) = launch(exceptionHandler) {
    // Uncaught failures here reach the handler only when launched as a root coroutine; child
    // coroutines pass them to their parent instead.
    launchBody()
}
