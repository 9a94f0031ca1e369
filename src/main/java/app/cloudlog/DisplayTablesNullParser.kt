/*
 * Returns null for any bytes, so DisplayTables items yield no message.
 */
package app.cloudlog

internal object DisplayTablesNullParser : ItemParser {
    override fun invoke(it: ByteArray) = null
}
