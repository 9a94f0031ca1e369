package channels

/**
 * Element type E appears only as an input, in send and offer.
 */
interface SendChannel< E> {
    /**
     * Closes this channel.
     */
    fun close(cause: Throwable? = null): Boolean

    /**
     * Registers [handler] which is invoked on channel closure.
     */
    fun invokeOnClose(handler: (Throwable?) -> Unit)

    /**
     * Adds [element] into this channel, suspending the caller if needed.
     */
    suspend fun send(element: E)

    /**
     * Returns `true` if this channel is closed for sending.
     */
    val isClosedForSend: Boolean

    /**
     * Tries to add [element] into this channel without suspension.
     */
    fun offer(element: E): Any?
}
