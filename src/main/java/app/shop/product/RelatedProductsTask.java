package app.shop.product;

import com.google.protobuf.InvalidProtocolBufferException;
import app.cloud2.CloudRequestExecutor;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.personalization.PnR;

/**
 * Requests products related to one ean, optionally capped by limit. Subclasses handle the parsed
 * GetRelatedProductsResponseV1.
 */
public abstract class RelatedProductsTask extends CloudRequestExecutor<PnR.GetRelatedProductsResponseV1> {

    private String ean;
    private int limit;

    public RelatedProductsTask(BnCloudRequestClient cloudSession, String ean, int limit) {
        super(cloudSession);
        this.ean = ean;
        this.limit = limit;
    }

    @Override
    protected final BnCloudRequest createRequest() {
        PnR.GetRelatedProductsV1.Builder builder = PnR.GetRelatedProductsV1.newBuilder()
                .setEan(ean);
        // A limit of -1 leaves the field unset in the request. Any other value, including 0, is
        // sent as is.
        if (limit != -1) {
            builder.setLimit(limit);
        }
        // The version here is the int 2, not a string as in the other product tasks.
        return new BnCloudRequest(
                BnCloudRequest.PayloadFormat.GPB,
                "GetRelatedProducts",
                2,
                builder.build()
                        .toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected final PnR.GetRelatedProductsResponseV1 parseResponse(byte[] buffer) throws InvalidProtocolBufferException {
        return PnR.GetRelatedProductsResponseV1.parseFrom(buffer);
    }

}
