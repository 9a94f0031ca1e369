/*
 * Places a purchase of one credit subscription and reports the result to a listener. The
 * constructor stores the ean, price, action code and immediate flag; createRequest copies all four
 * into a PurchaseCreditSubscriptionRequestV1 and sends its bytes as a GPB request named
 * "PurchaseCreditSubscription". Reply bytes become a PurchaseCreditSubscriptionResponseV1 passed
 * whole to handlePurchaseCreditSubscriptionResponse, and failures go to
 * handlePurchaseCreditSubscriptionError.
 */
package app.credit;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.google.protobuf.AbstractMessageLite;

public class PurchaseCreditSubscriptionCommand extends CloudRequestExecutor<GpbPurchase.PurchaseCreditSubscriptionResponseV1> {

    private String ean;
    /**
     * A float holds a decimal price only approximately, so a value such as 9.99 is already an
     * approximation when stored here.
     */
    private float onlinePrice;
    /**
     * Copied into the payload unchecked; this class does not restrict its range.
     */
    private int actionCode;
    private boolean isImmediate;

    /**
     * Must be non-null; both result hooks call it unguarded.
     */
    private PurchaseCreditSubscriptionListener listener;

    public PurchaseCreditSubscriptionCommand(BnCloudRequestClient client,
                                             PurchaseCreditSubscriptionListener resultHandler,
                                             String ean,
                                             float onlinePrice,
                                             int actionCode,
                                             boolean isImmediate) {
        super(client);
        this.ean = ean;
        this.onlinePrice = onlinePrice;
        this.actionCode = actionCode;
        this.isImmediate = isImmediate;
        this.listener = resultHandler;
    }

    @Override
    protected BnCloudRequest createRequest() {

        // The primitive fields cannot be null, but a null ean makes the protobuf setter throw
        // NullPointerException when the request is built.
        AbstractMessageLite payload =
                GpbPurchase.PurchaseCreditSubscriptionRequestV1.newBuilder()
                        .setEan(ean)
                        .setOnlinePrice(onlinePrice)
                        .setActionCode(actionCode)
                        .setIsImmediate(isImmediate)
                        .build();

        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "PurchaseCreditSubscription",
                1,
                payload.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failureResult) {
        listener.handlePurchaseCreditSubscriptionError(failureResult);
    }

    @Override
    protected GpbPurchase.PurchaseCreditSubscriptionResponseV1 parseResponse(byte[] payload) throws com.google.protobuf.InvalidProtocolBufferException {
        return GpbPurchase.PurchaseCreditSubscriptionResponseV1.parseFrom(payload);
    }

    @Override
    protected void handleResponse(GpbPurchase.PurchaseCreditSubscriptionResponseV1 response) {
        listener.handlePurchaseCreditSubscriptionResponse(response);
    }


    public interface PurchaseCreditSubscriptionListener {

        void handlePurchaseCreditSubscriptionError(FailureResult failureResult);

        void handlePurchaseCreditSubscriptionResponse(GpbPurchase.PurchaseCreditSubscriptionResponseV1 response);
    }
}
