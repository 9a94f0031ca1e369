/*
 * Converts keys between forms: raw bytes to and from lowercase two-digit hex strings, and Base64
 * text to raw bytes.
 */
package io.audioengine.mobile

import android.util.Base64
import java.util.Formatter

/**
 * Conversions between key strings and raw key bytes.
 */
object KeyMangler {
    @JvmStatic
    fun bytesToKeyString(ba: ByteArray): String {
        val sb = StringBuilder()
        val formatter = Formatter(sb)

        for (b in ba) {
            // Negative bytes format as their unsigned value, so -1 becomes "ff" and every byte
            // yields exactly two characters.
            formatter.format("%02x", b)
        }

        formatter.flush()
        formatter.close()
        return sb.toString()
    }

    @JvmStatic
    fun keyStringToBytes(keyString: String): ByteArray {
        // Each two-character pair becomes one byte, e.g. "0aff" gives 0x0A and 0xFF; the input is
        // expected to have even length.
        val result = ByteArray(keyString.length / 2)
        var count = 0
        for (i in 0 until keyString.length step 2) {
            result[count] = Integer.parseInt(keyString.substring(i, i + 2), 16).toByte()
            ++count
        }
        return result
    }

    @JvmStatic
    fun keyToBytes(key: String): ByteArray = Base64.decode(key.toByteArray(Charsets.UTF_8), Base64.DEFAULT)
}
