/*
 * Decodes DeviceContent item bytes as a DeviceContentV1 message from the v2 package.
 */
package app.cloudlog

import com.bn.gpb.sync.v2.SyncGPB

internal object DeviceContentParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.DeviceContentV1.parseFrom(byteArray)
}
