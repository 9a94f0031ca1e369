package com.draverel.util

import de.h0_2

/**
 * Runs the block directly and returns its result; nothing in the body suspends.
 */
class CoroutineInvokeAction(private val block: () -> Any? ) {
    suspend operator fun invoke(coroutineScope: h0_2): Any? = block.invoke()
}
