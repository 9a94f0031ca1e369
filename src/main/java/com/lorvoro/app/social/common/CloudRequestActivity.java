package com.lorvoro.app.social.common;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import app.error2.ErrorUtils;
import app.resources4.StringResources;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.LaunchUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.view.SafeToast;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.CloudApi.CloudResponse;

import packages.AppPackages;

/**
 * Activity that provides services to handle a cloud request. The processing of
 * the request and response is done by a {@link RequestHandler} that needs to be
 * set through {@link CloudRequestActivity#setRequestHandler(RequestHandler)}.
 * Call {@link CloudRequestActivity#executeRequest(RequestHandler)} to execute
 * the request.
 */
public class CloudRequestActivity extends BaseAppCompatActivity {

  private final static String TAG = "CloudRequestActivity";

  private static final int postingWaitTextId = StringResources.posting_wait;

  private volatile BnCloudRequestClient cloudService;
  private RequestHandler requestHandler;

  private LoadingDialog progressDialog;
  private CancelTimer cancelTimer;

  private int waitMessageId = postingWaitTextId;

  /**
   * Runs on the looper of the thread that built the activity. Message codes: 1 means the service
   * is connected, 2 binds (or re-binds), 3 sets the progress text from the string id in arg1, and
   * 4 dismisses the progress and then runs the Runnable in obj, if there is one. Throwables are
   * logged, not rethrown.
   */
  private Handler handler7 = new Handler(){

    @Override
    public void handleMessage(Message msg) {
      try {
        switch(msg.what) {
          case 1:
            onCloudServiceReady();
            break;
          case 2:
            bindCloudService();
            break;
          case 3:
            if (progressDialog != null) {
              int resourceId = msg.arg1;
              progressDialog.setMessage(getString(resourceId));
            }
            break;
          case 4:
            if (progressDialog != null) {
              progressDialog.dismiss();
            }
            Runnable call_back = (Runnable)msg.obj;
            if(call_back!=null) {
              call_back.run();
            }
            break;
          default:
            super.handleMessage(msg);
            break;
        }
      } catch (Throwable th) {
        Log.e(TAG, "Unexpected",th);
      }
    }
  };

  /**
   * Determines whether the restriction to access social features has changed
   * and finish the activity if we are not allowed to continue.
   */
  private void enforceSocialRestriction() {
    // Checked in onCreate and in onRestart, so a change made while the activity was stopped is
    // caught on return.
    if (CommonLaunchUtils.isSocialRestricted(this, null, null, true, false)) {
      Intent intent = new Intent("com.encore.intent.action.settings.social_restricted");
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
      startActivity(intent);
      finish();
    }
  }

  /**
   * BnCloudRequestService ServiceListener.
   */
  private BnCloudRequestClient.ServiceListener serviceListener = new BnCloudRequestClient.ServiceListener() {
    @Override
    public void onServiceConnectedBnCloudRequestSvc(final BnCloudRequestClient cloudService) {
      Log.i(TAG, "bnCloudRequestHandlerReady");
      CloudRequestActivity.this.cloudService = cloudService;
      // Hands off to the handler so that onCloudServiceReady runs on the handler's thread.
      handler7.sendEmptyMessage(1);
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
      // The activity cannot continue without the service: it releases the client, finishes and
      // shows a generic error.
      releaseCloudService();
      finish();
      ErrorUtils.showGenericError(CloudRequestActivity.this);
    }
  };

  /**
   * Releases the Cloud Service.
   */
  private void releaseCloudService() {
    if (cloudService!=null) {
      cloudService.release();
      cloudService = null;
    }
  }
  private void bindCloudService() {
    try {
      Log.i(TAG, "obtainBnCloudRequestHandler");
      BnCloudRequestClient.connect(this, serviceListener);
    } catch (BnCloudServiceException e) {
      Log.e(TAG, "Cannot get handle on BN Cloud Request Service", e);
      // Retries the connect every 3 seconds until it succeeds, with no limit on the number of
      // tries.
      handler7.sendEmptyMessageDelayed(2,3000);
    }
  }

  protected void removeCancelTimer() {
    handler7.removeCallbacks(cancelTimer);
  }

  protected void dismissProgress() {
    // Requires that showProgress has run; progressDialog is null before that.
    progressDialog.dismiss();
  }

  protected BnCloudRequestClient getCloudService() {
    return cloudService;
  }

  protected void onCloudServiceReady(){
    // Hook called once the cloud service is connected
  }

  /**
   * Executes a cloud request. The request is built by the passed defined
   * {@link RequestHandler}. If a response is received, information will be
   * sent to the passed {@link RequestHandler} to process the response.
   *
   * @param reqHandler
   *          {@link RequestHandler} that builds the request and process the
   *          response.
   */
  protected boolean executeRequest(RequestHandler reqHandler) {

    //Check if the device is connected to the internet. If not send the user to the network settings
    if (!ErrorUtils.isConnected(this)) {
      startActivity(new Intent(AppPackages.NETWORK_SETTINGS_ACTION));
      return false;
    }

    Log.i(TAG, "Execute operation!!");
    ErrorUtils.hideKeyboard(this);

    // Only one request runs at a time. A visible progress dialog means a request is still pending,
    // so this call is refused.
    if (progressDialog !=null && progressDialog.isShowing()) {
      Log.i(TAG, "Cancel operation only one request supported!!");
      return false;
    }

    // The handler must be set before buildRequest below. A null handler throws before the dialog
    // is shown.
    setRequestHandler(reqHandler);
    showProgress(getString(waitMessageId));

    final BnCloudRequest req = requestHandler.buildRequest();
    final ResponseListener listener = new ResponseListener();

    if (cloudService == null) {
      // The service is not bound yet, so a worker thread polls it, sleeping 1, 2, 3, 4 and then 5
      // seconds (15 s in all) before giving up. The method still returns true; a failure here only
      // dismisses the progress.
      new Thread(new Runnable() {
        @Override
        public void run() {
          
          int counter = 1;
          while (cloudService == null && counter <= 5) {
            try {                  
              Thread.sleep(counter*1000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }            
            counter++;
          }

          try {
            BnCloudRequestClient service = cloudService;
            if (service == null) {
              throw new BnCloudServiceException("Service not ready");
            }

            long requestId = service.execute3(req, listener);
            scheduleCancel(requestId);
          } catch (BnCloudServiceException e) {
            Log.e(TAG, "Cannot execute request even after waiting for the handler", e);

            // The dialog is only touched on the UI thread.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                dismissProgress();
              }
            });
          }
        }
      }).start();
    } else {
      try {              
        long requestId = cloudService.execute3(req, listener);
        // Starts the 10 s timeout that cancels this request id unless a response arrives first.
        scheduleCancel(requestId);
        Log.i(TAG, "Executing request, id=" + requestId);        
      } catch (BnCloudServiceException e) {
        Log.e(TAG, "Cannot execute request", e);
        dismissProgress();
        return false;
      }
    }
    return true;
  }

  /**
   * Handy class to process a request using different steps. First a call is
   * made to {@link #buildRequest()}. This generates the
   * {@link BnCloudRequest} with the information needed to kick-off the request
   * to the {@link BnCloudRequestClient} service. Once a response is received
   * from the server, {@link #processResponse(byte[])} will be executed, passing to this method
   * the GBP stream received from the back-end.
   */
  public abstract class RequestHandler {
    protected RequestHandler() {
    }

    /**
     * Action to take when a response is received from the back-end.
     *
     * @param reponseStream
     *          a GBP stream
     */
    public abstract void processResponse(byte[] reponseStream);

    /**
     * Generate a {@link BnCloudRequest} containing all the information
     * required to kick-off a request to the back-end.
     *
     * @return
     *          a {@link BnCloudRequest}
     */
    public abstract BnCloudRequest buildRequest();
  }

  /**
   * Receives the result of execute3. A transport failure shows an error dialog. A server error in
   * errorStream is parsed and shown. Only a response with neither reaches
   * requestHandler.processResponse.
   */
  public class ResponseListener implements CloudRequestListener {

    @Override
    public void onResponse(CloudResponse resp8, byte[] respStream, byte[] errorStream) {
      // Stops the timeout first, so the cancel dialog cannot appear after a response has arrived.
      removeCancelTimer();

      if (!resp8.isSuccess()) {
        Log.e(TAG, "Request execution failed, error code= " + resp8.getErrorCode());
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            progressDialog.dismiss();
          }
        });
        ErrorUtils.showErrorDialog(CloudRequestActivity.this, resp8);
      } else {
        if (errorStream != null) {
          try {
            final GpbCommons.Error err = GpbCommons.Error.parseFrom(errorStream);
            Log.e(TAG, "Request executed, but server returned an error{code= "
                + err.getErrorCode()
                + " text= " + err.getErrorText() + " desc= "
                + err.getErrorDesc() + "}");
            final int errMsgId = ErrorUtils.getErrorMessageId(err);

            runOnUiThread(new Runnable() {
              public void run() {
                showError(errMsgId, resp8, err);
              }
            });

            // The server error replaces normal processing, so processResponse is not called.
            return;
          } catch (InvalidProtocolBufferException e) {
            Log.e(TAG, "Cannot parse error", e);
            // An unparsable error stream finishes the activity without calling processResponse.
            finish();
            return;
          }
        }

        requestHandler.processResponse(respStream);
      }
    }

    private void showError(int errMsgId, CloudResponse resp8, GpbCommons.Error err) {
      dismissProgress();
      // Showing the error and define the context in which this error is going to be handled 
      LaunchUtils.showErrorDialog(CloudRequestActivity.this, 
                                   getString(StringResources.title_e_generic),
                                   getString(errMsgId),
                                   resp8.getErrorCode(), 
                                   err.getErrorCode(), 
                                   null);
    }

  }

  /**
   * Rejects null so that executeRequest always has a handler to build the request with.
   */
  public void setRequestHandler(RequestHandler theRequestHandler) {
    if (theRequestHandler == null) {
      throw new NullPointerException("You need to pass a handler to perform the cloud request!");
    }
    requestHandler = theRequestHandler;
  }

  protected void showProgress(String message) {
    progressDialog = LoadingDialog.show(this, null, message, true, false);
  }

  protected void showErrorToast(final int messageId) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        progressDialog.dismiss();
        SafeToast.makeText(CloudRequestActivity.this,messageId,Toast.LENGTH_SHORT).show();
      }
    });
  }

  /**
   * This is posted to handler7 rather than started, so run executes on the handler's thread, not
   * on a new one.
   */
  private final class CancelTimer extends Thread {
    private long requestId;

    public CancelTimer(long requestId) {
      this.requestId = requestId;
    }

    @Override
    public void run() {
      if (cloudService != null) {
        try {
          Log.w(TAG, "Cancelling request...");
          cloudService.cancel2(requestId);
          Log.w(TAG, "Request cancelled!");
        } catch (BnCloudServiceException e) {
          Log.e(TAG, "Cannot cancel request", e);
        }
      }
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          dismissProgress();
        }
      });

      LaunchUtils.showErrorDialog(CloudRequestActivity.this,
                                  getString(StringResources.title_e_generic),
                                  null,
                                  -1,
                                  null,
                                  null);
    }
  }

  protected void scheduleCancel(long requestId) {
    cancelTimer = new CancelTimer(requestId);
    handler7.postDelayed(cancelTimer, 10000);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enforceSocialRestriction();
    // Binding is queued, so it happens after onCreate returns; a failed connect re-posts this
    // message.
    handler7.sendEmptyMessage(2);
  }

  @Override
  public void onDestroy() {
    handler7.removeCallbacksAndMessages(null);
    releaseCloudService();

    if (progressDialog != null) {
      progressDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void onPause() {
    ErrorUtils.hideKeyboard(this);
    super.onPause();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
    enforceSocialRestriction();
  }
}
