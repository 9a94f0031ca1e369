package io.audioengine.mobile

import timber.log.Timber
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream

class CryptoFileInputStream @Throws(AudioEngineException::class, FileNotFoundException::class) constructor(
      f: File,
      private var crypto: MrCrypto,
      skey: String)
  : InputStream(), SeekableInputStream {
  private val fileInputStream: FileInputStream
  private val dataStart: Long
  private val buffer: ByteArray
  private var bufferPos: Int = 0
  private var bufferLimit: Int = 0
  // When decrypting in the middle of a chunk we need to keep track of the position of the cipher so that when the next
  // call to read occurs we can decrypt and throw away the decrypted bytes before our position in the stream.
  private var pendingOffset: Int = 0

  init {
    fileInputStream = FileInputStream(f)
    try {
      crypto.decryptFrom(fileInputStream, skey)
    } catch (e: Throwable) {
      fileInputStream.close()
      throw e
    }
    dataStart = fileInputStream.channel.position()
    buffer = ByteArray(crypto.chunkSize)
    // Placing bufferPos at the end marks the buffer as spent, so the first read decrypts a chunk.
    bufferPos = buffer.size
    bufferLimit = buffer.size
    pendingOffset = 0
  }

  @Throws(IOException::class) override fun read(): Int {
    if (bufferPos >= buffer.size) {
      bufferPos = 0
      // After a seek, reading starts at pendingOffset so the decrypted bytes before the target are
      // thrown away.
      if (pendingOffset != 0) {
        bufferPos = pendingOffset
        pendingOffset = 0
      }
      try {
        val readSize = crypto.read(buffer, 0)
        if (readSize == -1) {
          Timber.d("got -1 from crypto. returning -1")
          return -1
        } else {
          bufferLimit = readSize
        }
      } catch (ae: AudioEngineException) {
        // Wrapped so callers only ever see the IOException that InputStream declares.
        throw IOException(ae)
      }

    } else if (bufferPos >= bufferLimit) {
      Timber.d("endOflastChunk returning -1")
      return -1
    }
    // Masked to 0–255 so that a 0xFF byte is not mistaken for the -1 end marker.
    return buffer[bufferPos++].toInt() and 255
  }

  /**
   * Maps a plaintext offset to the start of its on-disk chunk. For example, with chunkSize 1000
   * and chunkOnDiskSize 1016, position 2500 gives chunk 2, pendingOffset 500, and a file position of 2 ×
   * 1016 = 2032 bytes past the start of the chunk data.
   */
  @Throws(IOException::class) override fun seekTo(newPosition: Long) {
    val chunkPayloadSize = crypto.chunkSize
    val chunkHeaderSize = crypto.chunkOnDiskSize - chunkPayloadSize
    val desiredChunk = newPosition / chunkPayloadSize.toLong()
    // When decrypting in the middle of a chunk we need to keep track of the position of the cipher so that when the
    // next call to read occurs we can decrypt and throw away the decrypted bytes before our position in the stream.
    pendingOffset = (newPosition - desiredChunk * chunkPayloadSize).toInt()
    val actualPosition = desiredChunk * (chunkHeaderSize + chunkPayloadSize)
    Timber.d("Seeking to position: %s actual position: %s remaining: %s", newPosition, actualPosition, pendingOffset)
    fileInputStream.channel.position(dataStart + actualPosition)
    crypto.done = false
    bufferPos = buffer.size
  }

  @Throws(IOException::class) override fun close() {
    fileInputStream.close()
  }
}
