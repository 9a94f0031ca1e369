/*
 * Decodes UserProfiles item bytes as a GpbProfile AccountProfileV1 message.
 */
package app.cloudlog

import com.bn.gpb.profile.GpbProfile

internal object UserProfilesParser : ItemParser {
    override fun invoke(byteArray: ByteArray) = GpbProfile.AccountProfileV1.parseFrom(byteArray)
}
