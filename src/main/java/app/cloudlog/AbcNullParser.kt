/*
 * Returns null for any bytes, so Abc items yield no message.
 */
package app.cloudlog

internal object AbcNullParser : ItemParser {
    override fun invoke(it: ByteArray) = null
}
