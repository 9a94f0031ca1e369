/*
 * Fetches the membership rewards banner from the cloud and stores it in MembershipRewardsPrefs. It
 * sends an empty request under the rewards command; on success it saves the title, banner and long
 * description, and on failure it only logs. It uses no lock and keeps the default null-buffer
 * rule, so a successful response with an empty body ends as a FAIL_RESPONSE_BUFFER_NULL failure.
 */
package app.cloud2;

import android.content.Context;
import android.text.TextUtils;

import app.support.MembershipRewardsPrefs;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.targeting.GpbAssemble;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

public class MembershipRewardsExecutor extends CloudRequestExecutor<GpbAssemble.BNRewardsResponseV1> {

    private static final String TAG = "BNMembershipRewardsExecutor";

    private final Context context;

    public MembershipRewardsExecutor(Context context, BnCloudRequestClient requestHandler) {
        super(requestHandler);
        this.context = context;
    }

    @Override
    protected BnCloudRequest createRequest() {
        GpbAssemble.BNRewardsRequestV1 requestProtoBuf = GpbAssemble.BNRewardsRequestV1
                .newBuilder()
                .build();
        final int apiVersion = 1;
        final long maxCacheAge = 60L;
        return new BnCloudRequest(
                BnCloudRequest.PayloadFormat.GPB,
                "BNRewards",
                apiVersion,
                requestProtoBuf.toByteArray(),
                maxCacheAge,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failure) {
        // The failure prints through toString, which gives its error code, or an empty string for
        // null.
        Log.e(TAG, " Error fetching BN membership Rewards info from cloud: " + failure);
    }

    @Override
    protected GpbAssemble.BNRewardsResponseV1 parseResponse(byte[] buffer) throws InvalidProtocolBufferException {
        return GpbAssemble.BNRewardsResponseV1.parseFrom(buffer);
    }

    @Override
    protected void handleResponse(GpbAssemble.BNRewardsResponseV1 gpbResponse) {
        String bannerBody = "";
        String title = "";
        String info = "";
        boolean isRewardAvailable = false;
        String banner = gpbResponse.getShortDescription();
        // When the short description is empty, the saved values are no reward with an empty title,
        // banner and details, even if the response has a title or long description.
        if (!TextUtils.isEmpty(banner)) {
            title = gpbResponse.getTitle();
            info = gpbResponse.getLongDescription();
            bannerBody = banner;
            isRewardAvailable = true;
        }
        Log.d(TAG, "title " + title);
        Log.d(TAG, "banner " + bannerBody);
        Log.d(TAG, "details " + info);
        MembershipRewardsPrefs.setRewards(context, isRewardAvailable, title, bannerBody, info);
    }
}
