/*
 * Requests editorial reviews for one EAN from the cloud service: createRequest wraps an
 * EditorialReviewRequestV1 holding the ean as a GPB payload for the EditorialReviews call, version
 * "1", at high priority. parseResponse decodes the reply bytes into an EditorialReviewResponseV1
 * for the CloudRequestExecutor base class to deliver. Both methods are final, so subclasses cannot
 * change how the request is built or parsed.
 */
package app.shop.product;

import com.google.protobuf.InvalidProtocolBufferException;
import app.cloud2.CloudRequestExecutor;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.ProductInfo;

public abstract class EditorialReviewTask extends CloudRequestExecutor<ProductInfo.EditorialReviewResponseV1> {

    private final String ean;

    public EditorialReviewTask(BnCloudRequestClient cloudSession, String ean) {
        super(cloudSession);
        this.ean = ean;
    }

    @Override
    protected final BnCloudRequest createRequest() {
        ProductInfo.EditorialReviewRequestV1 request = ProductInfo.EditorialReviewRequestV1
                .newBuilder()
                .setEan(ean)
                .build();
        return new BnCloudRequest(
                BnCloudRequest.PayloadFormat.GPB,
                "EditorialReviews",
                "1",
                request.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected final ProductInfo.EditorialReviewResponseV1 parseResponse(byte[] buffer) throws InvalidProtocolBufferException {
        // parseFrom throws InvalidProtocolBufferException on malformed bytes, and the exception
        // passes on to the caller.
        return ProductInfo.EditorialReviewResponseV1.parseFrom(buffer);
    }

}
