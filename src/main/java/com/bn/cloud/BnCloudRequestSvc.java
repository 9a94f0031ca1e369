/*
 * Runs as a bound Android service that takes cloud requests over Binder from callers signed like
 * this app. It wraps each request in a CloudRequest and either submits it to an executor at once
 * or, while its command is not authorized, parks it in a deferred table. Submitted requests sit in
 * pendingRequests as a Future and request pair keyed by id, and a private HandlerThread carries
 * their timeouts and cancellations. The request listener clears the timeout on finish and may
 * dispatch a failed request again, and authentication changes start or abort the deferred
 * requests. New requests are refused while too many CloudRequest instances are alive.
 */
package com.bn.cloud;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.util.Pair;

import com.bn.gpb.GpbCommons;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class BnCloudRequestSvc extends Service {
   private static final String TAG = BnCloudRequestSvc.class.getSimpleName();

   /**
    * These are hysteresis bounds on live CloudRequest instances: recovery mode starts above 750
    * and ends only below 600, so while recovery is on a count of 700 is still refused.
    */
   private static final int RESOURCE_MAX_THRESHOLD = 750;
   private static final int RESOURCE_MIN_THRESHOLD = 600;

   /**
    * Maps request id to CloudRequest for requests waiting on authorization; it is filled from
    * binder threads and drained by authentication changes or abortRequest.
    */
   private Hashtable deferredRequests;
   private final ExecutorService highPriorityExecutor;
   private Handler handler = null;
   private Looper looper = null;
   private PackageManager packageManager = null;
   /**
    * Maps request id to Pair(Future, CloudRequest) for submitted requests; entries are removed
    * when the listener's shouldComplete runs, not on abort.
    */
   private Hashtable pendingRequests;
   private final ExecutorService requestExecutor = NookApplication.getRequestExecutor();

   private boolean recoveryMode = false;
   /**
    * Deregistration is handled as a failed registration, which aborts every deferred request with
    * -401; any error thrown while doing so ends the process.
    */
   private AuthManager.AuthListener authListener = new AuthManager.AuthListener() {
      @Override
      public void onRegistration(boolean success) {
         try {
            onAuthenticationChanged(success);
         } catch (Throwable e) {
            Log.d(TAG, "Internal error", e);
            NookSystemUtils.exitProcess(null);
         }
      }

      @Override
      public void onDeregistration() {
         onRegistration(false);
      }
   };

   private class TimeoutTask implements Runnable {
      private CloudRequest request;

      public TimeoutTask(CloudRequest request) {
         this.request = request;
         // Registering this task as the request's completion lets cancelTimeout find the very
         // Runnable that was posted and remove it from the handler.
         request.setCompletion(this);
      }

      @Override
      public void run() {
         try {
            Log.d(TAG, request.getId() + ".run()");

            // A timeout aborts with -205 when there is no internet connection and with -1
            // otherwise.
            if (!BnCloudUtils.isInternetAvailable()) {
               abortRequest(request.getId(), -205);
            } else {
               abortRequest(request.getId(), -1);
            }
         } catch (Throwable e) {
            Log.d(TAG, "Internal error in abortRequst", e);
            NookSystemUtils.exitProcess(null);
         }
      }
   }

   private final class AuthInitTask implements Runnable {
      @Override
      public void run() {
         try {
            Log.d(TAG, "Initializing Authentication...");
            // Runs first on the handler thread, because the AuthManager singleton must exist
            // before peekInstance can return it to register the listener.
            AuthManager.getInstance(BnCloudRequestSvc.this);
            AuthManager.peekInstance().addListener(authListener);
            CloudMarshaller.init();
         } catch (Throwable e) {
            Log.d(TAG, "Fatal", e);
            NookSystemUtils.exitProcess(null);
         }
      }
   }

   private final class NotificationInitTask implements Runnable {
      @Override
      public void run() {
         try {
            Log.d(TAG, "Initializing NotificationManager...");
            NotificationStore.init(BnCloudRequestSvc.this);
         } catch (Throwable e) {
            Log.d(TAG, "Fatal", e);
            NookSystemUtils.exitProcess(null);
         }
      }
   }

   private final IRequestHandler.Stub binder = new IRequestHandler.Stub() {
      @Override
      public long request(RequestParcel requestData, IBlobCallback blobCallback,
                          IStreamCallback streamCallback, IProgressCallback progressCallback) {
         long retId;
         try {

            // Any Throwable from request setup, including the IllegalArgumentException for two
            // callbacks, makes this return flagNone and then ends the process.
            retId = executeImpl(requestData.request, blobCallback,
                    streamCallback, progressCallback);

         } catch (Throwable e) {
            retId = BnCloudRequestClient.flagNone;
            Log.d(BnCloudRequestSvc.TAG, "executeImpl()", e);
            NookSystemUtils.exitProcess(null);
         }
         return retId;
      }


      @Override
      public boolean canHandle(ParcelableResponse request) {
         boolean retVal;
         // getCallingUid is only meaningful on the binder thread handling the call, so the check
         // must happen here; the result depends only on that uid.
         int cuid = Binder.getCallingUid();
         Log.d(BnCloudRequestSvc.TAG, "---->post(). cuid=" + cuid);

         if (!isCallerAuthorized(cuid)) {
            Log.d(BnCloudRequestSvc.TAG, "Rejected request due to insufficient rights");
            retVal = false;
         } else {
            retVal = true;
         }

         return retVal;
      }


      @Override
      public void cancel(long requestId) {
         try {
            cancelRequest(requestId);
         } catch (Throwable e) {
            Log.d(BnCloudRequestSvc.TAG, "Exception in cancelImpl(" + requestId + ")", e);
            NookSystemUtils.exitProcess(null);
         }
      }
   };

   private CloudRequest.RequestListener requestListener = new CloudRequest.RequestListener() {
      @Override
      public void onStart(CloudRequest request) {
         Log.d(TAG, "Request[" + request.getId() + "] execution started.");
         // The timeout clock starts when execution begins, not when the request is queued or
         // deferred.
         scheduleTimeout(request);
      }

      @Override
      public boolean shouldComplete(CloudRequest request, int serverErrorCode, GpbCommons.Error serverError) {
         boolean complete;
         // Removing the timeout first keeps a late TimeoutTask from aborting a request that has
         // already returned.
         cancelTimeout(request);

         Long requestId = request.getId();
         Pair entry = (Pair) pendingRequests.remove(requestId);
         if (entry == null) {
            Log.d(TAG, "Request[" + request.getId() + "] not found.");
         }

         boolean errorFlag = hasErrorCode(serverErrorCode, serverError);
         if (errorFlag) {
            Log.e(TAG, "isErrorCondition(" + serverErrorCode + "," + serverError + ")-->" + errorFlag);
            // A retry needs an error the request may retry, a run count of at most 3 (so a count
            // of 3 retries again and 4 does not), and a command that is not an auth or
            // registration command. dispatchRequest then queues the request again, and false tells
            // the request not to complete.
            if (isRetryableResult(serverErrorCode, serverError, request) && request.getRunCount() <= 3
                    && !AuthManager.isAuthOrRegCommand2(request.getRequestSpec().getCommand())) {
               Log.d(TAG, "Scheduling retry for Request[" + request.getId() + "]");
               dispatchRequest(request);
               complete = false;
            } else {
               Log.d(TAG, "Request[" + request.getId() + "] is ineligible for retry.");
               complete = true;
            }
         } else {
            Log.d(TAG, "Request[" + request.getId() + "] processing completed normally.");
            complete = true;
         }

         return complete;
      }
   };

   public BnCloudRequestSvc() {
      this.deferredRequests = new Hashtable();
      this.pendingRequests = new Hashtable();
      this.highPriorityExecutor = NookApplication.getHighPriorityExecutor();
   }

   /**
    * Picks the executor by request priority and keeps both the Future and the request, so
    * abortRequest can cancel the running task and notify the request.
    */
   private void executeNow(CloudRequest req) {
      Log.d(TAG, "Scheduling request(" + req.getId() + ") for immediate execution");
      ExecutorService crs = selectExecutor(req.getRequestSpec().getPriority());
      Future f = crs.submit(req);
      Long id = req.getId();
      pendingRequests.put(id, new Pair(f, req));
   }

   private void scheduleTimeout(CloudRequest request) {
      long timeout;
      Log.d(TAG, request + ": scheduling timeout(" + request.getRequestSpec().getTimeout() + ")");
      TimeoutTask task = new TimeoutTask(request);
      // The spec timeout is in seconds; e.g. 30 becomes 30000 ms before it is posted to the
      // handler thread.
      timeout = request.getRequestSpec().getTimeout() * 1000L;
      handler.postDelayed(task, timeout);
   }


   private void abortRequest(long requestId, int errorCode) {
      Log.d(TAG, "abortRequest(" + requestId + ", " + errorCode + ")");
      Long id = Long.valueOf(requestId);

      // A deferred request is removed and cancelled outright. A pending one is cancelled with the
      // code and its Future interrupted, but it stays in pendingRequests until shouldComplete
      // removes it.
      CloudRequest req = (CloudRequest) deferredRequests.remove(id);
      if (req != null) {
         req.cancel(errorCode);
      }

      Pair entry = (Pair) pendingRequests.get(id);
      if (entry != null) {
         ((CloudRequest) entry.second).cancel(errorCode);
         ((Future) entry.first).cancel(true);
      }
   }

   private boolean canAcceptRequest() {
      int requestCount = CloudRequest.getInstanceCount();

      if (requestCount > RESOURCE_MAX_THRESHOLD) {
         Log.d(TAG, "Resource Recovery --> ON");
         recoveryMode = true;
         System.gc();
      } else if (recoveryMode && requestCount < RESOURCE_MIN_THRESHOLD) {
         Log.d(TAG, "Resource Recovery --> OFF");
         recoveryMode = false;
      }

      if (recoveryMode) {
         Log.d(TAG, "Resource recovery ON: Excessive number of requests (" + requestCount + ") in system, pending=" + pendingRequests.size() + " deferred=" + deferredRequests.size());
         return false;
      } else {
         return true;
      }
   }

   private void cancelRequest(final long requestId) {
      int cuid = Binder.getCallingUid();
      Log.d(TAG, "---->cancel(" + requestId + "). cuid=" + cuid);

      if (!isCallerAuthorized(cuid)) {
         Log.d(TAG, "Rejected request due to insufficient rights");
         return;
      }

      // The abort itself is posted so it runs on the handler thread in order with timeouts, using
      // code -2 for a caller cancellation.
      handler.post(new Runnable() {
         @Override
         public void run() {
            abortRequest(requestId, -2);
         }
      });
   }

   private void cancelTimeout(CloudRequest request) {
      Log.d(TAG, "Canceling timeout for " + request.getId());
      handler.removeCallbacks(request.getCompletion());
   }



   private BlobCallbackBase createHandler(BnCloudRequest requestData,
                                          IBlobCallback blobCallback, IStreamCallback streamCallback) {
      // At most one callback is allowed. With none, the request is enqueued in FireAndForgetQueue
      // and the result callback carries that queue id, or 0 when getInstance returns null.
      if (blobCallback != null && streamCallback != null) {
         throw new IllegalArgumentException("Both Blob(" + blobCallback + ") and Stream(" + streamCallback + ") Callbacks provided");
      } else if (blobCallback != null) {
         return new BlobCallbackBinder(blobCallback);
      } else if (streamCallback != null) {
         return new StreamCallbackAdapter(streamCallback);
      } else {
         long queuedId = 0;
         FireAndForgetQueue ffqueue = FireAndForgetQueue.getInstance();
         if (ffqueue != null) {
            queuedId = ffqueue.enqueue(requestData);
         }
         return new ServiceResultCallback(queuedId);
      }
   }

   private void scheduleDeferred(CloudRequest req) {
      Log.d(TAG, "Scheduling request(" + req.getId() + ") for deferred execution");
      deferredRequests.put(req.getId(), req);
   }

   private void dispatchRequest(CloudRequest req) {
      String command = req.getRequestSpec().getCommand();

      boolean authFlag = AuthManager.isAuthOrRegCommand2(command);
      // Auth and registration commands always run at once so authorization itself can proceed;
      // other commands wait in the deferred table until authorized.
      if (authFlag || AuthManager.peekInstance().isAuthorized(command)) {

         executeNow(req);
      } else {
         req.postStatus(BnCloudRequestProgress.ProgressStage.WAITING_FOR_AUTHENTICATION);
         scheduleDeferred(req);
      }
   }

   private long executeImpl(BnCloudRequest requestData, IBlobCallback blobCallback,
                            IStreamCallback streamCallback, IProgressCallback progressCallback) {
      // Checks run in order: caller signature first, then load. Only after both pass are the
      // callbacks built and a request created, and dummy-data mode swaps in CloudRequestTask.
      if (!isCallerAuthorized(Binder.getCallingUid())) {
         Log.d(TAG, "Rejected request due to insufficient rights");
         return BnCloudRequestClient.errorUnavailable;
      } else if (!canAcceptRequest()) {
         Log.d(TAG, "Rejected request due to insufficient resources");
         return BnCloudRequestClient.errorRemote;
      } else {
         CloudRequest cr;
         BlobCallbackBase blobCallbackBase = createHandler(requestData, blobCallback, streamCallback);
         ProgressHandler progressHandler = new ProgressHandler(progressCallback);

         if (BnCloudUtils.DummyDataMode.ENABLE_DUMMY_DATA == BnCloudUtils.getMode(this)) {
            Log.i(TAG, "APPLY DUMMY GPB DATA!");
            cr = new CloudRequestTask(this, requestData,
                    requestListener, blobCallbackBase, progressHandler);
         } else {
            cr = new CloudRequest(this, requestData,
                    requestListener, blobCallbackBase, progressHandler);
         }
         dispatchRequest(cr);
         return cr.getId();
      }
   }

   private ExecutorService selectExecutor(BnCloudRequest.RequestPriority priority) {
      if (BnCloudRequest.RequestPriority.HIGH == priority) {
         return this.highPriorityExecutor;
      }
      return this.requestExecutor;
   }

   private void startAuthCallback() {
      new NetworkMonitor(this, connected -> {
         updateAuthentication(connected);
      });
   }

   private static boolean hasErrorCode(int errorCode, GpbCommons.Error error) {
      if (errorCode != 0) {
         return true;
      }
      return error == null ? false : error.hasErrorCode();
   }

   private static boolean isRetryableResult(int errorCode, GpbCommons.Error error, CloudRequest request) {
      // -132 is retryable only for the listed commands, and any other nonzero code is not. A zero
      // code must come with an error object, which AuthRequestBuilder evaluates.
      if (errorCode == -132) {
         String command = request.getRequestSpec().getCommand();
         if (command.equals("GetRelatedProducts") || command.equals("EditorialReviews") || command.equals("EditorialReviews")) {
            return true;
         }
      }

      if (errorCode != 0) {
         return false;
      }

      if (error == null) {
         throw new IllegalArgumentException("Logic Error: Not an error condtion: " + errorCode + "/" + error);
      } else {
         return AuthRequestBuilder.peekInstance().evaluateRequestError2(error);
      }
   }

   private boolean isCallerAuthorized(int cuid) {
      // checkSignatures returns 0, PackageManager.SIGNATURE_MATCH, when the caller's packages and
      // this app share signing certificates.
      return this.packageManager.checkSignatures(cuid, android.os.Process.myUid()) == 0;
   }

   private static void updateAuthentication(boolean on) {
      // The fire-and-forget queue is enabled while the network is down and disabled when it is
      // connected.
      FireAndForgetQueue.getInstance().setEnabled(!on);
   }

   public void onAuthenticationChanged(boolean authenticated) {
      // Iterates over a sorted copy of the keys, so deferred requests start in ascending id order
      // and removal during the loop does not disturb the iterator; unauthenticated aborts use
      // -401.
      Vector order = new Vector(deferredRequests.keySet());
      Collections.sort(order);
      Iterator i = order.iterator();

      while (i.hasNext()) {
         Long id = (Long) i.next();
         CloudRequest req = (CloudRequest) deferredRequests.get(id);
         if (authenticated) {
            deferredRequests.remove(id);
            executeNow(req);
         } else {
            abortRequest(id.longValue(), -401);
         }
      }
   }

   @Override
   public IBinder onBind(Intent intent) {
      return this.binder;
   }

   @Override
   public void onCreate() {
      // The HandlerThread must be started and the handler created before anything posts timeouts
      // or cancellations to it.
      HandlerThread ht = new HandlerThread(TAG + "Handler");
      ht.start();
      this.looper = ht.getLooper();
      this.handler = new Handler(this.looper);
      this.packageManager = getPackageManager();

      // Both init tasks run in posting order on the handler thread, so authentication is set up
      // before notifications.
      this.handler.post(new AuthInitTask());

      // new Handler() here uses the main thread's looper, so initServices runs there about 2000 ms
      // later.
      new Handler().postDelayed(() -> { initServices(); }, 2000);

      this.handler.post(new NotificationInitTask());
      if (BnCloudUtils.DummyDataMode.ENABLE_DUMMY_DATA == BnCloudUtils.getMode(this)) {
         GpbResponseStore.loadBooksFromDatabase(this, BnCloudUtils.getDummyDbPath(this));
         Log.d(TAG, "init Dummy GPB server!!!");
      }
   }

   @Override
   public void onDestroy() {
      Log.d(TAG, "onDestroy()");
      // Quitting the looper drops any timeouts and aborts still queued on the handler.
      this.looper.quit();
   }

   @Override
   public void onLowMemory() {
      Log.d(TAG, "onLowMemory()");
   }

   private void initServices() {
      FireAndForgetQueue.init(this);
      startAuthCallback();
   }
}
