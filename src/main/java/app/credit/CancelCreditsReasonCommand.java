/*
 * Fetches the list of credit cancellation reasons and passes it to a listener. The request is an
 * empty CancelCreditsReasonRequestV1 sent under the name "CancelCreditsReasonsCommand", so nothing
 * supplied by the caller reaches the server. Unlike the sibling credit commands, handleResponse
 * unwraps the reply and gives the listener only its reason list.
 */
package app.credit;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.google.protobuf.AbstractMessageLite;

import java.util.List;

public class CancelCreditsReasonCommand extends CloudRequestExecutor<GpbPurchase.CancelCreditsReasonResponseV1> {

    /**
     * Must be non-null; both result hooks call it unguarded.
     */
    private CancelReasonsListener listener;

    public CancelCreditsReasonCommand(BnCloudRequestClient client,
                                      CancelReasonsListener responseListener) {
        super(client);
        this.listener = responseListener;
    }

    @Override
    protected BnCloudRequest createRequest() {

        AbstractMessageLite payload =
                GpbPurchase.CancelCreditsReasonRequestV1.newBuilder().build();

        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "CancelCreditsReasonsCommand",
                1,
                payload.toByteArray(),
                60L,
                BnCloudRequest.RequestPriority.HIGH);
    }

    @Override
    protected void handleError(FailureResult failureResult) {
        listener.onReasonsError(failureResult);
    }

    @Override
    protected GpbPurchase.CancelCreditsReasonResponseV1 parseResponse(byte[] payload) throws com.google.protobuf.InvalidProtocolBufferException {
        return GpbPurchase.CancelCreditsReasonResponseV1.parseFrom(payload);
    }

    @Override
    protected void handleResponse(GpbPurchase.CancelCreditsReasonResponseV1 response) {
        // Protobuf repeated-field getters return an empty list, never null, so a reply with no
        // reasons arrives as an empty list; every other field of the response is dropped.
        listener.onReasonsResponse(response.getCancelCodeReasonList());
    }

    public interface CancelReasonsListener {
        void onReasonsResponse(List<GpbPurchase.CancelCodeReason> reasonsList);

        void onReasonsError(FailureResult failureResult);
    }
}
