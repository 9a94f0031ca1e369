package app.cloudlog

import com.bn.gpb.sync.SyncGPB

// Video entitlements share the item protobuf of book entitlements
internal object VideoEntitlementParser : ItemParser {
    /**
     * Same parse as EntitlementParser, so both categories yield EntitlementV1 instances.
     */
    override fun invoke(byteArray: ByteArray) = SyncGPB.EntitlementV1.parseFrom(byteArray)
}
