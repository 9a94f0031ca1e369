/*
 * Decodes LibraryObject item bytes as LibraryV2, the same message LibraryParser uses.
 */
package app.cloudlog

import com.bn.gpb.sync.v2.SyncGPB

internal object LibraryObjectParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.LibraryV2.parseFrom(byteArray)
}
