/*
 * Decodes List item bytes as a CommunityList ListSyncV1 protobuf message.
 */
package app.cloudlog

import com.bn.gpb.community.CommunityList

internal object ListParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = CommunityList.ListSyncV1.parseFrom(byteArray)
}
