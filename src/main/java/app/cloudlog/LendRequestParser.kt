/*
 * Decodes LendRequest item bytes as a LendRequestV1 message from the v2 package.
 */
package app.cloudlog

import com.bn.gpb.sync.v2.SyncGPB

internal object LendRequestParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.LendRequestV1.parseFrom(byteArray)
}
