/*
 * Loads the account's payment methods in two steps through the CloudRequestViewModel cycle,
 * fetching card master data first and keeping it in a field. createRequest picks the step by
 * whether master data is held yet, and after master data succeeds it calls startLoading again so
 * the payment methods request follows. On success it posts DONE and then the payment methods
 * response; failures in either step go to handleResponse.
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
import account.payment.PaymentMethodsListener;
import account.payment.PaymentMethodsRequest;

import com.bn.cloud.CloudApi.BnCloudServiceException;

public class CreditCardViewModel extends CloudRequestViewModel {

    /**
     * Stays null until the first master data request succeeds; after that every request built is
     * for payment methods.
     */
    private GpbPurchase.CCMasterDataResponseV1 masterData;
    private MutableLiveData<GpbPurchase.PaymentMethodsResponseV1> paymentMethodsData = new MutableLiveData<>();

    public MutableLiveData<GpbPurchase.PaymentMethodsResponseV1> getPaymentMethodsLiveData() {
        return paymentMethodsData;
    }

    public GpbPurchase.CCMasterDataResponseV1 getMasterData() {
        return this.masterData;
    }

    public CreditCardViewModel(Application app) {
        super(app);
    }

    /**
     * Set requestExecutor for this super class to execute.
     */
    @Override
    protected CloudRequestExecutor createRequest(BnCloudRequestClient client) {
        if (this.masterData == null) {
            // Load MasterData first
            return new CcMasterDataRequest(client, new CcMasterDataListener() {
                @Override
                public void onFailure(FailureResult fr) {
                    handleResponse(fr);
                }

                @Override
                public void onSuccess(GpbPurchase.CCMasterDataResponseV1 response) {
                    masterData = response;
                    // With masterData now set, the next createRequest builds the payment methods
                    // request.
                    startLoading();
                }
            });
        } else {
            return new PaymentMethodsRequest(client, new PaymentMethodsListener() {
                @Override
                public void onFailure(FailureResult fr) {
                    handleResponse(fr);
                }

                @Override
                public void onSuccess(GpbPurchase.PaymentMethodsResponseV1 response) {
                    releaseService();
                    stateLiveData.postValue(LoadState.DONE);
                    paymentMethodsData.postValue(response);
                }
            });
        }
    }

    public void refresh() {
        try {
            // Passes this view model as the client callback; a BnCloudServiceException is printed
            // and reported through showNetworkError instead of being thrown.
            BnCloudRequestClient.connect(getApplication(), this);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
            showNetworkError();
        }
    }
}
