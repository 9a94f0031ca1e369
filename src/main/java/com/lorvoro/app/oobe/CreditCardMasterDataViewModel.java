/*
 * Loads credit card master data through the CloudRequestViewModel request cycle and publishes it
 * as LiveData. Each load builds a CcMasterDataRequest; success posts the response and then the
 * DONE state, and failure is passed to the superclass handleResponse.
 */
package com.lorvoro.app.oobe;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.account.GpbPurchase;

import account.payment.CcMasterDataListener;
import account.payment.CcMasterDataRequest;

public class CreditCardMasterDataViewModel extends CloudRequestViewModel {

    private MutableLiveData<GpbPurchase.CCMasterDataResponseV1> masterData = new MutableLiveData<>();

    public MutableLiveData<GpbPurchase.CCMasterDataResponseV1> getMasterDataLiveData() {
        return masterData;
    }

    public CreditCardMasterDataViewModel(Application app) {
        super(app);
    }

    /**
     * Set requestExecutor for this super class to execute.
     */
    @Override
    protected CloudRequestExecutor createRequest(BnCloudRequestClient client) {
        return  new CcMasterDataRequest(client, new CcMasterDataListener() {

            @Override
            public void onFailure(FailureResult failureResult) {
                handleResponse(failureResult);
            }

            @Override
            public void onSuccess(GpbPurchase.CCMasterDataResponseV1 master) {
                // postValue is used because it may be called off the main thread, unlike setValue.
                CreditCardMasterDataViewModel.this.masterData.postValue(master);
                stateLiveData.postValue(LoadState.DONE);
            }
        });
    }
}
