/*
 * Runs one CCMasterData cloud call through CloudRequestExecutor. createRequest builds an empty
 * version 1 GPB request, and parseResponse turns the reply bytes into a CCMasterDataResponseV1.
 * handleResponse or handleError then pass the outcome to the listener given at construction.
 */
package account.payment;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

public class CcMasterDataRequest extends CloudRequestExecutor<GpbPurchase.CCMasterDataResponseV1> {
    /**
     * May be null; each callback checks it first and drops the outcome when it is null.
     */
    private CcMasterDataListener listener;

    public CcMasterDataRequest(BnCloudRequestClient client, CcMasterDataListener listener) {
        super(client);
        this.listener = listener;
    }

    @Override
    protected BnCloudRequest createRequest() {
        // The payload is an empty CCMasterDataRequestV1, so the call is identified only by the
        // name "CCMasterData" and version "1"; 20L is passed to BnCloudRequest as given.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "CCMasterData", "1", GpbPurchase.CCMasterDataRequestV1.newBuilder().build().toByteArray(), 20L, BnCloudRequest.RequestPriority.DEFAULT);
    }

    @Override
    protected void handleError(FailureResult result) {
        CcMasterDataListener ccMasterDataListener = this.listener;
        if (ccMasterDataListener != null) {
            ccMasterDataListener.onFailure(result);
        }
    }

    @Override
    protected GpbPurchase.CCMasterDataResponseV1 parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
        // Non-null bytes are expected here, since the null buffer option that
        // PaymentMethodsRequest enables is never set for this request.
        return GpbPurchase.CCMasterDataResponseV1.parseFrom(bytes);
    }

    @Override
    protected void handleResponse(GpbPurchase.CCMasterDataResponseV1 cCMasterDataResponseV1) {
        CcMasterDataListener ccMasterDataListener = this.listener;
        if (ccMasterDataListener != null) {
            ccMasterDataListener.onSuccess(cCMasterDataResponseV1);
        }
    }
}
