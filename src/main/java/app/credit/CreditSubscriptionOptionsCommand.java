/*
 * Fetches credit subscription options and hands them to a SubscriptionOptionsListener. The request
 * is an empty CreditSubscriptionOptionsRequestV1 sent under the name
 * "CreditSubscriptionOptionsCommand", so it depends on no constructor argument. The reply is
 * parsed into a CreditSubscriptionOptionsResponseV1 and forwarded unchanged to
 * handleSubscriptionOptionsResponse, while failures go to handleSubscriptionOptionsError.
 */
package app.credit;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.google.protobuf.AbstractMessageLite;

public class CreditSubscriptionOptionsCommand extends CloudRequestExecutor<GpbAccount.CreditSubscriptionOptionsResponseV1> {

    /**
     * Must be non-null; both result hooks dereference it without a check.
     */
    private SubscriptionOptionsListener listener;

    public CreditSubscriptionOptionsCommand(BnCloudRequestClient client, SubscriptionOptionsListener optionsListener) {
        super(client);
        this.listener = optionsListener;
    }

    @Override
    protected BnCloudRequest createRequest() {

        AbstractMessageLite payload = GpbAccount.CreditSubscriptionOptionsRequestV1.newBuilder().build();
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "CreditSubscriptionOptionsCommand",
                1,
                payload.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failureResult) {
        this.listener.handleSubscriptionOptionsError(failureResult);
    }

    @Override
    protected GpbAccount.CreditSubscriptionOptionsResponseV1 parseResponse(byte[] payload) throws com.google.protobuf.InvalidProtocolBufferException {
        // Bytes that are not a valid CreditSubscriptionOptionsResponseV1 raise
        // InvalidProtocolBufferException, so the listener only receives a fully parsed message
        // from here.
        return GpbAccount.CreditSubscriptionOptionsResponseV1.parseFrom(payload);
    }

    @Override
    protected void handleResponse(GpbAccount.CreditSubscriptionOptionsResponseV1 response) {
        this.listener.handleSubscriptionOptionsResponse(response);
    }

    public interface SubscriptionOptionsListener {
        void handleSubscriptionOptionsResponse(GpbAccount.CreditSubscriptionOptionsResponseV1 response);

        void handleSubscriptionOptionsError(FailureResult failureResult);
    }
}
