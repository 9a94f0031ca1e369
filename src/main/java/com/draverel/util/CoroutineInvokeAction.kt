/*
 * Lets suspend code run a wrapped block and get its result back.
 */
package com.draverel.util

import kotlinx.coroutines.CoroutineScope

class CoroutineInvokeAction(private val block: () -> Any? ) {
    suspend operator fun invoke(coroutineScope: CoroutineScope): Any? = block.invoke()
}
