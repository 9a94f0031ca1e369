/*
 * Receives the outcome of the GetAccountCCs call: a failure result or the parsed payment methods
 * response.
 */
package account.payment;

import com.bn.gpb.account.GpbPurchase;

import app.cloud2.FailureResult;

public interface PaymentMethodsListener {
    void onFailure(FailureResult failureResult);

    void onSuccess(GpbPurchase.PaymentMethodsResponseV1 paymentMethodsResponseV1);
}
