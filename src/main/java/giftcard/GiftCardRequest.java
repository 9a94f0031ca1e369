package giftcard;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud2.CloudRequestExecutor;

/**
 * GetGiftCard request that parses the returned byte array into a
 * GetGiftCardResponseV1 response. Subclasses receive the response in
 * handleResponse(GetGiftCardResponseV1) and failures in handleError(FailureResult).
 */
public abstract class GiftCardRequest extends CloudRequestExecutor<GpbPurchase.GetGiftCardResponseV1> {

    protected GiftCardRequest(BnCloudRequestClient cloudService) {
        super(cloudService);
    }

    /**
     * Sends a GetGiftCard call, version "1", in GPB format. The payload is an empty
     * PaymentMethodsRequestV1, so the request carries no fields.
     */
    @Override
    protected BnCloudRequest createRequest() {
        // empty request
        GpbPurchase.PaymentMethodsRequestV1.Builder builder = GpbPurchase.PaymentMethodsRequestV1.newBuilder();
        long cacheAge = 20L;
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "GetGiftCard", "1",
                builder.build().toByteArray(), cacheAge, BnCloudRequest.RequestPriority.DEFAULT);
    }

    @Override
    protected GpbPurchase.GetGiftCardResponseV1 parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
        // The bytes must be a serialized GetGiftCardResponseV1.
        return GpbPurchase.GetGiftCardResponseV1.parseFrom(bytes);
    }

}
