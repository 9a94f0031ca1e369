/*
 * Decodes Bookmark item bytes as a BookMarkV1 protobuf message.
 */
package app.cloudlog

import com.bn.gpb.sync.SyncGPB

internal object BookmarkParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.BookMarkV1.parseFrom(byteArray)
}
