/*
 * Builds a protobuf FavoriteCategory request for one profile and shop home, sends it through the
 * inherited cloud request executor and parses the reply bytes into a FavoriteCategoryResponseV1.
 */
package app.cloud.tasks;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.profile.GpbProfile;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud2.CloudRequestExecutor;

public abstract class FavoriteCategoryTask extends CloudRequestExecutor<GpbProfile.FavoriteCategoryResponseV1>{

    private long profileId;
    private String shopHome;

    protected FavoriteCategoryTask(BnCloudRequestClient client,long profileId, String shopHome ) {
        super(client);
        this.profileId = profileId;
        this.shopHome = shopHome;
    }

    @Override
    protected BnCloudRequest createRequest() {
        // Both values come from the constructor unchanged, and the built message is serialized
        // below as the GPB payload.
        GpbProfile.FavoriteCategoryRequestV1 request = GpbProfile.FavoriteCategoryRequestV1.newBuilder().setProfileId(profileId)
                .setShophome(shopHome).build();

        // The request goes out under the name "FavoriteCategory", version 1, at HIGH priority.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "FavoriteCategory", 1,
                request.toByteArray(), 60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected GpbProfile.FavoriteCategoryResponseV1 parseResponse(byte[] response) throws InvalidProtocolBufferException {
        return GpbProfile.FavoriteCategoryResponseV1.parseFrom(response);
    }
}
