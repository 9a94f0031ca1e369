/*
 * Decodes RecommendFromFriend item bytes as a CommunityRecommend FriendRecommendationInfoV2
 * message.
 */
package app.cloudlog

import com.bn.gpb.community.CommunityRecommend

internal object RecommendFromFriendParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = CommunityRecommend.FriendRecommendationInfoV2.parseFrom(byteArray)
}
