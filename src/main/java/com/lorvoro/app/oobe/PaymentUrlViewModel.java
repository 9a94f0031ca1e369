/*
 * Fetches a payment URL response from the cloud service and publishes it through LiveData.
 * createRequest hands the CloudRequestViewModel machinery an inner PaymentUrlTask that builds the
 * request, parses the reply bytes and reports results back to this view model's state and data.
 */
package com.lorvoro.app.oobe;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbAccount;
import com.google.protobuf.InvalidProtocolBufferException;

public class PaymentUrlViewModel extends CloudRequestViewModel {
    private MutableLiveData<GpbAccount.PaymentUrlResponseV1> paymentUrlData = new MutableLiveData<>();



    public MutableLiveData<GpbAccount.PaymentUrlResponseV1> getPaymentUrlLiveData() {
        return paymentUrlData;
    }


    public PaymentUrlViewModel(Application app) {
        super(app);
    }

    /**
     * Set requestExecutor for this super class to execute.
     */
    @Override
    protected CloudRequestExecutor createRequest(BnCloudRequestClient client) {
        return new PaymentUrlTask(client);
    }

    /**
     * An inner class so it can reach the outer LiveData fields and the outer failure handler.
     */
    private class PaymentUrlTask extends CloudRequestExecutor<GpbAccount.PaymentUrlResponseV1> {
        private PaymentUrlTask(BnCloudRequestClient client) {
            super(client);
        }

        @Override
        protected BnCloudRequest createRequest() {
            GpbAccount.PaymentUrlRequestV1.Builder bldr = GpbAccount.PaymentUrlRequestV1.newBuilder();
            // Sets the request's get-token flag to true.
            bldr.setGetToken(true);

            GpbAccount.PaymentUrlRequestV1 payload = bldr.build();
            byte[] payloadBytes = payload.toByteArray();

            // A GPB payload sent to the PaymentUrl command with version string 1 and default
            // priority.
            return new BnCloudRequest(
                    BnCloudRequest.PayloadFormat.GPB,
                    "PaymentUrl",
                    String.valueOf(1),
                    payloadBytes,
                    20L, BnCloudRequest.RequestPriority.DEFAULT);
        }

        @Override
        protected void handleError(FailureResult fr) {
            // Qualified with the outer instance because this class's own handleResponse takes a
            // parsed response, not a FailureResult.
            PaymentUrlViewModel.this.handleResponse(fr);
        }

        @Override
        protected GpbAccount.PaymentUrlResponseV1 parseResponse(byte[] data) throws InvalidProtocolBufferException {
            // Malformed bytes throw InvalidProtocolBufferException to the executor instead of
            // posting data.
            return GpbAccount.PaymentUrlResponseV1.parseFrom(data);
        }

        @Override
        protected void handleResponse(GpbAccount.PaymentUrlResponseV1 response) {
            // DONE is posted before the response, on both LiveData objects through postValue.
            stateLiveData.postValue(LoadState.DONE);
            paymentUrlData.postValue(response);
        }
    }
}
