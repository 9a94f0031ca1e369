/*
 * Activity that asks the cloud service for a payment URL and returns the reply to its caller as a
 * result. createCallHandler supplies a PaymentUrlRequest. That request builds a GPB "PaymentUrl"
 * call asking for a token and parses the reply bytes. On success it releases the service and
 * finishes with RESULT_OK, putting the serialized response under "payment_url_response", the key
 * PaymentManage reads. Failures go to onCloudError and are handled by an ExitErrorHandler.
 */
package com.lorvoro.app.oobe;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.google.protobuf.InvalidProtocolBufferException;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.lorvoro.cloudcall.HandleErrorsCloudCallActivity;

abstract public class PaymentManageUrlRetriever extends HandleErrorsCloudCallActivity {

    @Override
    protected HandleErrorsCloudCallActivity.ErrorHandler getErrorHandler() {
        return new ExitErrorHandler();
    }

    @Override
    protected CloudRequestExecutor createCallHandler(BnCloudRequestClient service) {
        return new PaymentUrlRequest(service);
    }

    private class PaymentUrlRequest extends CloudRequestExecutor<GpbAccount.PaymentUrlResponseV1> {

        private PaymentUrlRequest(BnCloudRequestClient service) {
            super(service);
        }

        @Override
        protected BnCloudRequest createRequest() {

            GpbAccount.PaymentUrlRequestV1.Builder request =
                    GpbAccount.PaymentUrlRequestV1.newBuilder();
            request.setGetToken(true);

            // The arguments are, in order: payload format, command name, version string "1", the
            // serialized request body, 20L, and the default priority.
            return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "PaymentUrl", String.valueOf(1),
                    request.build().toByteArray(), 20L, BnCloudRequest.RequestPriority.DEFAULT);
        }

        @Override
        protected GpbAccount.PaymentUrlResponseV1 parseResponse(byte[] data) throws InvalidProtocolBufferException {
            return GpbAccount.PaymentUrlResponseV1.parseFrom(data);
        }

        @Override
        protected void handleResponse(GpbAccount.PaymentUrlResponseV1 response) {

            releaseService();

            // The response is dropped if the activity is already finishing; the service was
            // released either way.
            if (!isFinishing()) {

                OobeUtils.finishWithResultExtra(PaymentManageUrlRetriever.this, RESULT_OK,
                        "payment_url_response", response.toByteArray());
            }
        }

        @Override
        protected void handleError(FailureResult failure) {
            onCloudError(failure);
        }
    }
}
