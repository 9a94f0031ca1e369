/*
 * Sends a request to cancel one credit subscription and relays the outcome to a caller-supplied
 * listener. The constructor only stores the ean and the reason code and text; createRequest packs
 * them into a CancelCreditPurchaseSubscriptionRequestV1 and wraps its bytes in a GPB cloud request
 * named "CancelPurchaseCreditSubscription". parseResponse turns reply bytes into the typed
 * response that handleResponse forwards to onCancelResponse, while handleError forwards failures
 * to onCancelError.
 */
package app.credit;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.google.protobuf.AbstractMessageLite;

public class CancelCreditSubscriptionCommand extends CloudRequestExecutor<GpbPurchase.CancelCreditPurchaseSubscriptionResponseV1> {

    /**
     * Called without a null check by both handleError and handleResponse, so it must be non-null
     * by the time either runs.
     */
    private CancelSubscriptionListener listener;
    private String ean;
    private String reasonCode;
    private String reasonText;

    public CancelCreditSubscriptionCommand(BnCloudRequestClient client,
                                           CancelSubscriptionListener responseListener,
                                           String ean,
                                           String reasonCode,
                                           String reasonText) {
        super(client);
        this.listener = responseListener;
        this.ean = ean;
        this.reasonCode = reasonCode;
        this.reasonText = reasonText;
    }

    @Override
    protected BnCloudRequest createRequest() {

        // Protobuf string setters throw NullPointerException on null, so a null ean, reasonCode or
        // reasonText fails here, when the request is built, not in the constructor.
        AbstractMessageLite payload =
                GpbPurchase.CancelCreditPurchaseSubscriptionRequestV1.newBuilder()
                        .setEan(ean)
                        .setReasonCode(reasonCode)
                        .setReasonText(reasonText)
                        .build();

        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "CancelPurchaseCreditSubscription",
                1,
                payload.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failureResult) {
        listener.onCancelError(failureResult);
    }

    @Override
    protected GpbPurchase.CancelCreditPurchaseSubscriptionResponseV1 parseResponse(byte[] payload) throws com.google.protobuf.InvalidProtocolBufferException {
        // Malformed bytes raise InvalidProtocolBufferException rather than yielding a partly
        // filled response.
        return GpbPurchase.CancelCreditPurchaseSubscriptionResponseV1.parseFrom(payload);
    }

    @Override
    protected void handleResponse(GpbPurchase.CancelCreditPurchaseSubscriptionResponseV1 response) {
        listener.onCancelResponse(response);
    }

    public interface CancelSubscriptionListener {
        void onCancelError(FailureResult failureResult);

        void onCancelResponse(GpbPurchase.CancelCreditPurchaseSubscriptionResponseV1 response);
    }
}
