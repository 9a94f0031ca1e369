/*
 * Builds and decodes a SetFavoriteCategory cloud call. The constructor captures the shop home,
 * profile id and chosen categories. createRequest serializes them into a high-priority GPB
 * request, and parseResponse decodes the reply bytes into a SetFavoriteCategoryResponseV1.
 */
package app.cloud.tasks

import app.cloud2.CloudRequestExecutor
import com.bn.cloud.BnCloudRequest
import com.bn.cloud.BnCloudRequestClient
import com.bn.gpb.profile.GpbProfile.FavoriteCategoryInfoV1
import com.bn.gpb.profile.GpbProfile.SetFavoriteCategoryRequestV1
import com.bn.gpb.profile.GpbProfile.SetFavoriteCategoryResponseV1
import com.google.protobuf.InvalidProtocolBufferException

abstract class SetFavoriteCategoryTask(
    bncrSvcManager: BnCloudRequestClient?,
    profileId: Long,
    mShopHome: String,
    selectedFavCat: ArrayList<FavoriteCategoryInfoV1>?)
    : CloudRequestExecutor<SetFavoriteCategoryResponseV1>(bncrSvcManager) {

    private val shopHome: String
    private val profileIdInt: Int
    private val selectedCategories: ArrayList<FavoriteCategoryInfoV1>

    init {
        this.shopHome = mShopHome
        // toInt keeps only the low 32 bits of the Long, so an id above Int.MAX_VALUE wraps to a
        // different value.
        this.profileIdInt = profileId.toInt()
        // Copies the caller's list, so later changes to that list do not alter the request built
        // from it.
        this.selectedCategories = ArrayList(selectedFavCat)
    }

    override fun createRequest(): BnCloudRequest {
        val request: SetFavoriteCategoryRequestV1 =
            SetFavoriteCategoryRequestV1.newBuilder().setProfileId(profileIdInt).setShophome(shopHome)
                .addAllFavoriteCategory(selectedCategories).build()

        return BnCloudRequest(
            BnCloudRequest.PayloadFormat.GPB,
            "SetFavoriteCategory",
            1,
            request.toByteArray(),
            60L,
            BnCloudRequest.RequestPriority.HIGH)
    }

    @Throws(InvalidProtocolBufferException::class)
    override fun parseResponse(response: ByteArray): SetFavoriteCategoryResponseV1 {
        // Throws InvalidProtocolBufferException when the bytes do not parse as a response message.
        return SetFavoriteCategoryResponseV1.parseFrom(response)
    }

    companion object
}
