/*
 * Decodes Library item bytes as a LibraryV2 message from the v2 package.
 */
package app.cloudlog

import com.bn.gpb.sync.v2.SyncGPB

internal object LibraryParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.LibraryV2.parseFrom(byteArray)
}
