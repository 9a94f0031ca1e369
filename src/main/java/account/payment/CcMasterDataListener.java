/*
 * Receives the outcome of the CC master data call: a failure result or the parsed response.
 */
package account.payment;

import com.bn.gpb.account.GpbPurchase;

import app.cloud2.FailureResult;

public interface CcMasterDataListener {
    void onFailure(FailureResult failureResult);

    void onSuccess(GpbPurchase.CCMasterDataResponseV1 cCMasterDataResponseV1);
}
