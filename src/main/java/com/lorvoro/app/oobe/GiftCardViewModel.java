/*
 * Fetches gift card data through a cloud request and publishes it as LiveData for observers.
 * fetchGiftCard connects the cloud client and passes this view model as the callback, and
 * createRequest supplies a GiftCardRequestTask for the connected client. On success the task
 * releases the service, posts DONE to stateLiveData and then posts the response. Errors go to the
 * inherited handleResponse overload for FailureResult. A connection exception prints its stack
 * trace and shows a network error instead.
 */
package com.lorvoro.app.oobe;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import giftcard.GiftCardRequest;
import com.bn.cloud.CloudApi.BnCloudServiceException;

public class GiftCardViewModel extends CloudRequestViewModel {

    /**
     * Holds the latest response; it has no value until a request succeeds.
     */
    private MutableLiveData<GpbPurchase.GetGiftCardResponseV1> giftCardResponse
            = new MutableLiveData<>();

    private class GiftCardRequestTask extends GiftCardRequest {
        private GiftCardRequestTask(BnCloudRequestClient client) {
            super(client);
        }

        @Override
        protected void handleError(FailureResult result) {
            // Routes failures to the base view model's FailureResult handler, so this class
            // defines no error handling of its own.
            GiftCardViewModel.this.handleResponse(result);
        }

        @Override
        protected void handleResponse(GpbPurchase.GetGiftCardResponseV1 response) {
            GiftCardViewModel.this.releaseService();
            // postValue can be called from any thread and delivers on the main thread; the state
            // is posted before the response.
            stateLiveData.postValue(LoadState.DONE);
            giftCardResponse.postValue(response);
        }
    }

    public GiftCardViewModel(Application application) {
        super(application);

    }

    @Override
    protected CloudRequestExecutor createRequest(BnCloudRequestClient bnCloudRequestClient) {
        return new GiftCardRequestTask(bnCloudRequestClient);
    }

    public MutableLiveData<GpbPurchase.GetGiftCardResponseV1> getGiftCardResponse() {
        return giftCardResponse;
    }

    public void fetchGiftCard() {
        try {
            BnCloudRequestClient.connect(getApplication(), this);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
            showNetworkError();
        }
    }

}
