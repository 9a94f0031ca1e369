/*
 * Requests credit subscription details and reports them through a RequestCallback. The payload is
 * an empty GetCreditSubscriptionRequestV1 sent as "GetCreditSubscriptionCommand", so every
 * instance sends identical bytes and the only per-instance state is the callback. Reply bytes are
 * parsed into a CreditSubscriptionResponseV1 that is forwarded whole, and failures go to the error
 * method.
 */
package app.credit;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.google.protobuf.AbstractMessageLite;

public class CreditSubscriptionCommand extends CloudRequestExecutor<GpbAccount.CreditSubscriptionResponseV1> {

    /**
     * Must be non-null; handleError and handleResponse both call it without a check.
     */
    private RequestCallback listener;

    public CreditSubscriptionCommand(BnCloudRequestClient client, RequestCallback callback) {
        super(client);
        this.listener = callback;
    }

    @Override
    protected BnCloudRequest createRequest() {
        AbstractMessageLite payload = GpbAccount.GetCreditSubscriptionRequestV1.newBuilder().build();
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "GetCreditSubscriptionCommand",
                1,
                payload.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failureResult) {
        listener.handleCreditSubscriptionDetailsError(failureResult);
    }

    @Override
    protected GpbAccount.CreditSubscriptionResponseV1 parseResponse(byte[] payload) throws com.google.protobuf.InvalidProtocolBufferException {
        // Throws InvalidProtocolBufferException on bytes that do not parse, so the callback never
        // receives a half-built response from this path.
        return GpbAccount.CreditSubscriptionResponseV1.parseFrom(payload);
    }

    @Override
    protected void handleResponse(GpbAccount.CreditSubscriptionResponseV1 response) {
        listener.handleCreditSubscriptionDetailsResponse(response);
    }

    public interface RequestCallback {
        void handleCreditSubscriptionDetailsError(FailureResult result);

        void handleCreditSubscriptionDetailsResponse(GpbAccount.CreditSubscriptionResponseV1 result);
    }
}
