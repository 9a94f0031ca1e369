/*
 * Decodes ReadPosition item bytes as a ReadPositionV1 protobuf message.
 */
package app.cloudlog

import com.bn.gpb.sync.SyncGPB

internal object ReadPositionParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.ReadPositionV1.parseFrom(byteArray)
}
