/*
 * Base view model that connects to a cloud request service as soon as it is built and, once the
 * connection callback delivers the client, asks the subclass for a request and executes it.
 * Progress is published through a LiveData of LoadState that starts at LOADING. A recoverable
 * failure moves the state to NETWORK_RECONNECT and keeps the client. A failure that cannot be
 * recovered, or a failed connect, moves it to NETWORK_ERROR and releases the client. After a
 * release the client reference is null, so request attempts do nothing until another connection
 * callback arrives.
 */
package com.lorvoro.app.oobe;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.cloud.CloudApi.BnCloudServiceException;

public abstract class CloudRequestViewModel extends AndroidViewModel implements BnCloudRequestClient.ServiceListener {
   private BnCloudRequestClient cloudService;
   private FailureResult lastResponse;
   protected MutableLiveData<LoadState> stateLiveData = new MutableLiveData<>();

   public CloudRequestViewModel(Application application) {
      super(application);
      // setValue updates the state at once, before any connection callback can arrive; LiveData
      // only allows setValue on the main thread.
      this.stateLiveData.setValue(LoadState.LOADING);

      try {
         BnCloudRequestClient.connect(this.getApplication(), this);
      } catch (BnCloudServiceException ex) {
         ex.printStackTrace();
         this.showNetworkError();
      }

   }

   /**
    * Does nothing when no client is connected or when the subclass returns a null executor; the
    * state is left as it was, for example LOADING.
    */
   private void requestData() {
      if (this.getCloudService() != null) {
         CloudRequestExecutor cloudExecutor = this.createRequest(this.getCloudService());
         if (cloudExecutor != null) {
            cloudExecutor.execute5();
         }

      }
   }

   /**
    * Subclasses build their request against the connected client; returning null skips execution.
    */
   protected abstract CloudRequestExecutor createRequest(BnCloudRequestClient client);

   protected void showNetworkError() {
      this.stateLiveData.postValue(LoadState.NETWORK_ERROR);
      this.releaseService();
   }

   /**
    * Stores the failure for getLastResponse before picking the state; NETWORK_RECONNECT keeps the
    * client, so startLoading can retry with it.
    */
   protected void handleResponse(FailureResult lastResponse) {
      this.lastResponse = lastResponse;
      if (lastResponse.isRecoverable()) {
         this.stateLiveData.setValue(CloudRequestViewModel.LoadState.NETWORK_RECONNECT);
      } else {
         this.stateLiveData.setValue(LoadState.NETWORK_ERROR);
         this.releaseService();
      }

   }

   public FailureResult getLastResponse() {
      return this.lastResponse;
   }

   public final BnCloudRequestClient getCloudService() {
      return this.cloudService;
   }

   public MutableLiveData<LoadState> getState() {
      return this.stateLiveData;
   }

   protected void onServiceReady() {
      this.requestData();
   }

   /**
    * The finally block clears the reference even when release throws, so requestData treats the
    * view model as disconnected afterwards.
    */
   public void releaseService() {
      if (this.cloudService != null) {
         try {
            this.cloudService.release();
         } catch (Exception ex) {
            ex.printStackTrace();
         } finally {
            this.cloudService = null;
         }
      }

   }

   /**
    * postValue delivers LOADING asynchronously, while requestData runs right away on the calling
    * thread.
    */
   protected void startLoading() {
      this.stateLiveData.postValue(LoadState.LOADING);
      this.requestData();
   }

   @Override
   public void onCleared() {
      this.releaseService();
   }

   @Override
   public final void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient cloudService) {
      this.cloudService = cloudService;
      this.onServiceReady();
   }

   @Override
   public final void onServiceDisconnectedBnCloudRequestSvc() {
   }

   public enum LoadState {
      LOADING,
      DONE,
      NETWORK_RECONNECT,
      NETWORK_ERROR;
   }
}
