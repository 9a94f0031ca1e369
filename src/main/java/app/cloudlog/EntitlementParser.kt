/*
 * Decodes Entitlement item bytes as an EntitlementV1 protobuf message.
 */
package app.cloudlog

import com.bn.gpb.sync.SyncGPB

internal object EntitlementParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = SyncGPB.EntitlementV1.parseFrom(byteArray)
}
