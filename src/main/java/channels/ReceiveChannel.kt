/*
 * Declares the receiving side of a channel: cancelling it and iterating over its elements.
 */
package channels

import java.util.concurrent.CancellationException
import kotlinx.coroutines.channels.ChannelIterator

interface ReceiveChannel< E> {
    fun cancel(cause: CancellationException?)
    operator fun iterator(): ChannelIterator<E>
}
