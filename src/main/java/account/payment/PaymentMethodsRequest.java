/*
 * Runs the GetAccountCCs cloud call through CloudRequestExecutor and reports to a
 * PaymentMethodsListener. Unlike the CC master data request, it accepts a reply with no body: the
 * constructor enables null buffers, and parseResponse maps null to an empty response, so a missing
 * body still yields a response object instead of a parse failure.
 */
package account.payment;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

public class PaymentMethodsRequest extends CloudRequestExecutor<GpbPurchase.PaymentMethodsResponseV1> {
    /**
     * Package-private and possibly null; both callbacks check it before calling.
     */
    PaymentMethodsListener listener;

    @Override
    protected void handleError(FailureResult result) {
        PaymentMethodsListener paymentMethodsListener = this.listener;
        if (paymentMethodsListener != null) {
            paymentMethodsListener.onFailure(result);
        }
    }

    public PaymentMethodsRequest(BnCloudRequestClient client, PaymentMethodsListener paymentMethodsListener) {
        super(client);
        // Pairs with the null check in parseResponse, which is what turns a missing body into an
        // empty response.
        setAllowNullBuffer(true);
        this.listener = paymentMethodsListener;
    }

    @Override
    protected BnCloudRequest createRequest() {
        // The request message has no fields set, so the call is named only by "GetAccountCCs" and
        // version "1".
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "GetAccountCCs", "1", GpbPurchase.PaymentMethodsRequestV1.newBuilder().build().toByteArray(), 20L, BnCloudRequest.RequestPriority.DEFAULT);
    }

    @Override
    protected GpbPurchase.PaymentMethodsResponseV1 parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
        // A missing body is treated as an empty response
        if (bytes == null) {
            return GpbPurchase.PaymentMethodsResponseV1.newBuilder().build();
        }
        return GpbPurchase.PaymentMethodsResponseV1.parseFrom(bytes);
    }

    @Override
    protected void handleResponse(GpbPurchase.PaymentMethodsResponseV1 paymentMethodsResponseV1) {
        PaymentMethodsListener paymentMethodsListener = this.listener;
        if (paymentMethodsListener != null) {
            paymentMethodsListener.onSuccess(paymentMethodsResponseV1);
        }
    }
}
