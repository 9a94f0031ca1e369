/*
 * Encrypts and decrypts data in fixed-size chunks with the configured cipher, each chunk laid out
 * as a fresh 16-byte IV followed by ciphertext. An instance is put into one mode by decryptFrom or
 * encryptTo, which also parse the key from a Base64 or hex string. After that, read pulls and
 * decrypts one chunk per call, and write encrypts one chunk per call. The chunk and output buffers
 * are reused across calls, so an instance handles one stream at a time. The size helpers convert
 * between plain and on-disk lengths by adding or removing 16 bytes per chunk.
 */
package io.audioengine.mobile

import android.content.Context
import timber.log.Timber
import java.io.InputStream
import java.io.OutputStream
import java.security.SecureRandom
import java.util.regex.Pattern
import javax.crypto.Cipher
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class MrCrypto(
        private val context: Context,
        private val encryptionConfig: EncryptionConfig
) {

    val chunkSize: Int = encryptionConfig.chunckSize()
    /**
     * The first 16 bytes stay unused because the IV goes into ivBytes, so the ciphertext sits at
     * offset 16 as it does on disk.
     */
    private val chunkBuffer = ByteArray(chunkSize + 16)
    private val outputBuffer = ByteArray(chunkSize)
    private val cipher: Cipher? = encryptionConfig.cipher()
    private var outputStream: OutputStream? = null
    private var inputStream: InputStream? = null
    private var secretKey: SecretKey? = null
    private var ivSpec: IvParameterSpec? = null
    var done: Boolean = false
    /**
     * Starts idle; only the first call to decryptFrom or encryptTo can pick a mode.
     */
    private var mode: Short = modeIdle
    val chunkOnDiskSize: Int
        get() = chunkSize + 16

    private fun isValidBase64Key(key: String): Boolean {
        val base64Pattern = Pattern.compile("^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$")
        val matcher = base64Pattern.matcher(key)
        return matcher.matches()
    }

    /**
     * Leaves the streams given to decryptFrom or encryptTo open.
     */
    fun close() {
        // Do nothing
    }

    @Throws(AudioEngineException::class)
    fun decryptFrom(`is`: InputStream, skey: String) {
        // The key is parsed before the mode check, so a second call that throws has still replaced
        // secretKey.
        secretKey = stringToKey(skey)

        if (mode != modeIdle)
            throw AudioEngineException("Encryption or decryption mode as already been selected for this instance.")

        inputStream = `is`
        mode = modeDecrypt
    }

    @Throws(AudioEngineException::class)
    fun encryptTo(os: OutputStream, skey: String) {
        secretKey = stringToKey(skey)

        if (mode != modeIdle)
            throw AudioEngineException("Encryption or decryption mode as already been selected for this instance.")

        outputStream = os
        mode = modeEncrypt
    }

    fun encryptedSize(fileSize: Long): Long {
        // Example with chunkSize 1000 and 2500 plain bytes: two full chunks take 2 × 1016 = 2032
        // bytes, and the 500-byte remainder plus its IV takes 516, giving 2548.
        return if (fileSize % chunkSize > 0)
            (fileSize / chunkSize * (chunkSize + 16) + fileSize % chunkSize + 16)
        else
            fileSize / chunkSize * (chunkSize + 16)
    }

    fun originalSize(encryptedSize: Long): Long {
        // Every chunk, including a short last one, carries 16 IV bytes, e.g. 2548 / 1016 rounds up
        // to 3 chunks, and 2548 − 48 = 2500.
        val chunkCount = Math.ceil(encryptedSize.toDouble() / this.chunkOnDiskSize).toLong()
        return encryptedSize - chunkCount * 16
    }

    fun randomIVBytes(): ByteArray {
        val IV = ByteArray(16)
        val rand = SecureRandom()
        for (i in 0..15) {
            IV[i] = rand.nextInt(255).toByte()
        }
        return IV
    }

    @Throws(AudioEngineException::class)
    fun read(bytes: ByteArray, off: Int): Int {
        if (mode != modeDecrypt)
            throw AudioEngineException("This MrCrypto instance is not in decrypt mode. Did you rememeber to call decryptFrom ()?")

        // Once the stream has ended, every later call returns -1.
        if (done) return -1

        try {
            var bytesRead: Int
            var bytesOut: Int
            var bufPos = 0

            val ivBytes = ByteArray(16)

            val targetChunkSize = chunkSize + 16

            // Each chunk on disk starts with its 16-byte IV
            while (bufPos < 16) {
                val byteIn = (inputStream as InputStream).read()

                // End of stream before any IV byte is a clean end; ending partway through the IV
                // throws.
                if (byteIn == -1) {
                    if (bufPos == 0) {
                        done = true
                        return -1
                    }
                    throw AudioEngineException("end of file during header")
                }

                ivBytes[bufPos] = byteIn.toByte()
                ++bufPos
            }

            // Loops because a stream read may return fewer bytes than asked for; it stops at a
            // full chunk or at end of stream, which also sets done.
            while (bufPos < targetChunkSize) {
                bytesRead = (inputStream as InputStream).read(chunkBuffer, bufPos, targetChunkSize - bufPos)

                if (bytesRead == -1) {
                    println("received -1 from underlying input stream")
                    done = true
                    break
                }

                bufPos += bytesRead
            }

            ivSpec = IvParameterSpec(ivBytes)

            if (cipher == null)
                throw AudioEngineException("Cipher not initialized.")

            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec)

            // A full chunk decrypts chunkSize bytes; a short last chunk decrypts only what
            // followed the IV, e.g. bufPos 516 gives 500 ciphertext bytes. The returned count is
            // the number of plain bytes written at off.
            bytesOut = if (bufPos == targetChunkSize) {
                cipher.doFinal(chunkBuffer, 16, chunkSize, bytes, off)
            } else {
                cipher.doFinal(chunkBuffer, 16, bufPos - 16, bytes, off)
            }

            return bytesOut
        } catch (e: Exception) {
            throw AudioEngineException(e.toString())
        }
    }

    @Throws(AudioEngineException::class)
    fun stringToKey(key: String): SecretKeySpec {
        try {
            // Any length other than 32 is decoded as Base64. A 32-character key could be either 32
            // hex digits or Base64 for 24 bytes, so it is read as Base64 only when it matches the
            // pattern and PLAYBACK_ERROR holds no "-playback-error" flag for it.
            return if (key.length != 32) {
                // Base64-encoded key
                SecretKeySpec(KeyMangler.keyToBytes(key), "AES")
            } else if (isValidBase64Key(key) && !context.getSharedPreferences("PLAYBACK_ERROR", Context.MODE_PRIVATE).getBoolean(key + "-playback-error", false)) {
                // 32-character Base64 key with no recorded playback error
                SecretKeySpec(KeyMangler.keyToBytes(key), "AES")
            } else {
                // Hex-encoded key
                SecretKeySpec(KeyMangler.keyStringToBytes(key), "AES")
            }
        } catch (e: Exception) {
            Timber.e(e, "Exception: %s", e.message)
            throw AudioEngineException(e.message)
        }
    }

    @Throws(AudioEngineException::class)
    fun write(buf: ByteArray, off: Int, length: Int) {
        try {
            // Each write draws a fresh IV and writes it ahead of the ciphertext so that read can
            // recover it.
            val ivBytes = randomIVBytes()

            ivSpec = IvParameterSpec(ivBytes)

            if (cipher == null)
                throw AudioEngineException("Cipher not initialized.")

            cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec)
            cipher.doFinal(buf, off, length, outputBuffer)

            outputStream!!.write(ivBytes, 0, ivBytes.size)
            outputStream!!.write(outputBuffer, 0, length)
        } catch (e: Exception) {
            println("EXCEPTION writing to output: " + e.message)
            throw AudioEngineException(e.toString())
        }
    }

    companion object {
        private val modeEncrypt = 1.toShort()
        private val modeDecrypt = 2.toShort()
        private val modeIdle = 3.toShort()

        @JvmStatic
        fun randomKey(): String {
            val _key = ByteArray(16)
            val rand = SecureRandom()
            for (i in 0..15) {
                _key[i] = rand.nextInt(255).toByte()
            }
            return KeyMangler.bytesToKeyString(_key)
        }
    }
}
