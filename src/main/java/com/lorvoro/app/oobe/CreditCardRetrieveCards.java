/*
 * Base activity that fetches the account's payment methods through the cloud-call handling it
 * inherits, then passes them to the subclass. createCallHandler returns a PaymentMethodsRequest.
 * Its listener sends failures to onCloudError. On success it releases the service and then calls
 * onPaymentMethodsLoaded, unless the activity is already finishing.
 */
package com.lorvoro.app.oobe;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;
import account.payment.PaymentMethodsListener;
import account.payment.PaymentMethodsRequest;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.lorvoro.cloudcall.HandleErrorsCloudCallActivity;

public abstract class CreditCardRetrieveCards extends HandleErrorsCloudCallActivity implements BnCloudRequestClient.ServiceListener {

    protected abstract void onPaymentMethodsLoaded(GpbPurchase.PaymentMethodsResponseV1 paymentMethods);

    @Override
    protected CloudRequestExecutor createCallHandler(BnCloudRequestClient service) {

        return new PaymentMethodsRequest(service, new PaymentMethodsListener() {

            @Override
            public void onFailure(FailureResult failureResult) {
                onCloudError(failureResult);
            }

            @Override
            public void onSuccess(GpbPurchase.PaymentMethodsResponseV1 response) {

                // The service is released before the finishing check, so it is let go even when
                // the response is dropped.
                releaseService();

                if (!isFinishing()) {
                    onPaymentMethodsLoaded(response);
                }
            }
        });
    }
}
