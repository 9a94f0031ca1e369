package io.audioengine.mobile

import java.io.IOException

/**
 * A stream that can move to a position of its plain content (CryptoFileInputStream).
 */
interface SeekableInputStream {
    @Throws(IOException::class)
    fun seekTo(newPosition: Long)
}
