/*
 * Decodes LibraryState item bytes as a LibraryItemStateV2 message from the v2 package.
 */
package app.cloudlog

import com.bn.gpb.sync.v2.SyncGPB

internal object LibraryStateParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.LibraryItemStateV2.parseFrom(byteArray)
}
