/*
 * Decodes VideoLibrary item bytes as a VideoLibraryV1 message from the v2 package.
 */
package app.cloudlog

import com.bn.gpb.sync.v2.SyncGPB

internal object VideoLibraryParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.VideoLibraryV1.parseFrom(byteArray)
}
