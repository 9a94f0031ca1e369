/*
 * Turns requests to download products into cloud "GetUrlsAndLicense" calls and, when the replies
 * arrive, stores the license data, checks storage and bandwidth, and queues the actual download.
 * download and downloadAll acquire the request handler, then hand the work to a five-thread pool.
 * doDownload and doDownloadAll record a DownloadRequest2 under a fresh request id in
 * downloadRequests before sending. The CloudRequestTask callbacks route replies to
 * handleBnCloudResponse or handleBnCloudErrorResponse, which find and remove that pending entry by
 * its id string. Ids of download-failure notifications are kept in errorRequestIds, so that their
 * replies are recognized and only release the handler. Cellular downloads awaiting the user's
 * consent are saved in LicensePrefs and resumed by continueDownload.
 */
package app.download;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;

import app.entitlements.Entitlements;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequest.PayloadFormat;
import com.bn.cloud.BnCloudRequest.RequestPriority;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbPurchase.NotifyDownloadFailureRequestV1;
import com.bn.gpb.account.GpbPurchase.UrlsAndLicenseRequestV1;
import com.bn.gpb.account.GpbPurchase.UrlsAndLicenseResponseV1;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.cloud.sync.SyncPrefs;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.lib.library.DownloadFailureAttendant;

import app.cloud.CloudServiceHandler;
import app.cloud.CloudUtils;
import app.resources4.StringResources;
import cloud.dalvarel.LicensePrefs;
import cloudclient.CloudRequestTask;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudResponse;
import debug.DebugConfig;
import downloads.DownloadsContract;
import entitlement.ProductUris;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DownloadHandler.create returns this implementation whenever dummy data is not enabled for the
 * service.
 */
public class DownloadManager extends DownloadHandler {
  /*
   * A download sends a GetUrlsAndLicense request to the cloud and keeps
   * the pending request. When the response arrives, the pending request is
   * found by its request id and the download is queued with the urls and
   * license from the response.
   */

  private class DownloadRequest2 {
    /**
     * The string tag given to the cloud request; the reply callbacks match pending entries against
     * it with equals.
     */
    String requestId;
    long deliveryId;
    String ean;
    int productType;
    boolean appUpdate;
    boolean checkStorage;
    String storagePath;
    
    /**
     * Holds everything needed after the reply: checkStorage and storagePath drive
     * checkStorageAndBandwidth, and deliveryId and productType go on to the download queue.
     */
    DownloadRequest2(String reqId, long deliveryId, String ean, int productType, boolean appUpdate, boolean checkStorage, String sPath) {
      this.requestId = reqId;
      this.deliveryId = deliveryId;
      this.ean = ean;
      this.productType = productType;
      this.appUpdate = appUpdate;
      this.checkStorage = checkStorage;
      this.storagePath = sPath;
    }
  }
  
  /**
   * Sends every cloud request and owns the acquire/release pair used throughout this class; its
   * callbacks come back through the anonymous subclass built in the constructor.
   */
  private CloudRequestTask requestHandler;

  /**
   * Pending URL requests. Entries are added just before sending and removed either by
   * getDownloadRequest when a reply or error arrives, or by the send-failure catch blocks.
   * Iteration is guarded by synchronizing on the Vector itself.
   */
  private Vector downloadRequests = new Vector(5);
  /**
   * Request id strings of NotifyDownloadFailure calls that are still in flight, kept so their
   * replies can be told apart from download replies.
   */
  private Vector errorRequestIds = new Vector(5);
  
  /**
   * Runs the blocking work of download, downloadAll and the failure notification off the caller's
   * thread.
   */
  private ExecutorService executor = null;
  
  DownloadManager(CloudService ctx, BnCloudRequestClient requestClient)
  {
    // Each callback only forwards to the matching private method of this instance, so all reply
    // handling lives in this class.
    this.requestHandler = new CloudRequestTask(ctx, requestClient, "DownloadManager") {

      @Override
      protected String getErrorTitle() {
        return DownloadManager.this.getDownloadErrorTitle();
      }

      @Override
      protected boolean onRequestError(long requestId, CloudResponse cloudResponse, GpbCommons.Error errorResponseBody) {
        // The boolean from handleBnCloudErrorResponse is passed back unchanged as the task's
        // decision for this error.
        return DownloadManager.this.handleBnCloudErrorResponse(requestId, cloudResponse, errorResponseBody);
      }

      @Override
      protected void onResponse(long requestId, String requestIdStr, byte[] responsePayload) {
        // Runs for both download replies and failure-notification replies; handleBnCloudResponse
        // tells the two apart by checking the request id.
        DownloadManager.this.handleBnCloudResponse(requestId, requestIdStr, responsePayload);
      }
      
    };
    
    // At most five downloads, bulk runs or failure notifications run at once; further tasks wait
    // in the pool's queue.
    this.executor = Executors.newFixedThreadPool(5);
  }
  

  /**
   * Releases the request handler on a separate thread after a delay, so the caller returns at once
   * while the hold outlives the queued download's start.
   */
  private void scheduleWakelockRelease()
  {
    Thread t = new Thread("Wakelock Release Delay") {

      @Override
      public void run() {
        Log.d("DownloadManager",(String)("Holding on to" + " wakelocks to give DownloadProvider a chance to start"));
        // Lowers this thread's priority, since all it does is sleep and then release.
        Process.setThreadPriority(13);
        // Together with the next sleep, this waits ten seconds in total before the hold is
        // released.
        SystemClock.sleep(5 * 1000);
        SystemClock.sleep(5 * 1000);
        requestHandler.release();
      }
      
    };
    
    t.start();

  }
  
  /**
   * Removes and reports the first entry equal to requestIdStr. A true result means the reply
   * belongs to a failure notification rather than to a download.
   */
  private boolean removeFromErrorList(String requestIdStr) 
  {
    Vector list = errorRequestIds;
    synchronized (list) {
    for (Iterator it =  list.iterator(); it.hasNext(); ) {
      Object objReqId = it.next();
      if (requestIdStr.equals(objReqId)) {
        // The iterator is not used after this removal because the method returns immediately.
        list.remove(objReqId);
        if (DebugConfig.enabled)
          Log.d("DownloadManager","removeRequestFromErrorList: removed requestId = " + requestIdStr);
        return true; // matching request found
      }
    }  
    }
    return false; // no matching request found
  }
  
  /**
   * Saves the download urls so that the download can be started
   * once the user has consented to it.
   */
  private void saveDownloadInfo(DownloadRequest2 reqData, UrlsAndLicenseResponseV1 resp)
  {
    Context ctx = requestHandler.getContext();
    DownloadInfo reqInfo;
    
    // Keeps only the single URL that CloudUtils.getDownloadUrl picks from the response's list. The
    // launcher type is null when the response carries no media type.
    reqInfo = new DownloadInfo(reqData.productType, reqData.deliveryId, reqData.storagePath, resp.getEan(), CloudUtils.getDownloadUrl(resp.getDownloadUrlsList()), 
        resp.hasMediaType() ? resp.getMediaType() : null);
    
    // continueDownload later reads this back with LicensePrefs.getDownloadUrls for the same EAN.
    LicensePrefs.storeDownloadUrls(ctx, reqInfo);
  }
  
  /**
   * Checks the storage space (internal, sdcard) and notifies the user if 
   * there is insufficient storage space. Without wifi, large downloads
   * on cellular devices are not started but wait for the user's consent.
   * 
   * @return false = download must not proceed now
   *         true = checks passed, download may proceed
   */
  
  private boolean checkStorageAndBandwidth(UrlsAndLicenseResponseV1 downloadURLResp, DownloadRequest2 reqData) 
  {
    // Every branch that returns false has already dealt with the user, either through a dialog,
    // the wifi settings or a consent prompt, and has either cancelled the download or saved it.
    Context ctx = requestHandler.getContext();
    
    ParcelableProduct prodData;
    long fileSize;
    boolean hasWifi;
    
    String storagePath;
    
    boolean hasSdCard;
    boolean isUsingSdCard;
    
    // 1 = no sdcard permission, 2 = not enough space, 4 = sdcard folder missing
    int failureReason = 0; // No failures

    // The shortfall in bytes; it is only set when bit 2 is raised and is shown in the out-of-space
    // dialog.
    long diffSize = 0;
    
    // This is a local copy: a default chosen below does not change reqData.storagePath, which the
    // queue call still receives as it was.
    storagePath = reqData.storagePath;
    
    // Do not use cloud service's product data in this function. 
    // The product data obtained via the download url response should be 
    // used.
    prodData = ProductUtils.getParcelableProductByEan(ctx, reqData.ean);
    
    // But log it at least to contrast
    fileSize = downloadURLResp.getFileSize();
    // The checks below use only the size from the cloud response; the local product's length
    // appears only in this log line.
    Log.e("DownloadManager", " Size of file from product = " + prodData.getFileLength() + " From cloud response = " + fileSize);
    
    // With no write access to the sd card under adaptive storage, bit 1 is set and both the path
    // resolution and the space check are skipped.
    if (NookSystemUtils.isSdCardNotWritable(ctx) && 
        LaunchUtils.isAdaptiveStorageSupport(ctx)) {
      failureReason |= 1; 
      hasSdCard = false;
      isUsingSdCard = false; 
    } else {
      hasSdCard = LaunchUtils.isSdCardEnabled(ctx) && LaunchUtils.hasExternalStoragePath(ctx); 

      // This is important to find out through the actual detected path
      String sdPath = LaunchUtils.getExternalStoragePath(ctx);

      // With no path in the request, the sd card path is used when an sd card is enabled and
      // present, otherwise the device data directory.
      if (TextUtils.isEmpty(storagePath)) {
        // get default storage location
        if (hasSdCard) {
          storagePath = sdPath;
        } else {
          storagePath = Environment.getDataDirectory().getPath();
        }
      }
      
      // An exact string comparison, so a path that differs from the detected sd path only in form
      // counts as internal storage.
      isUsingSdCard = storagePath.equals(sdPath);
      
      if (isUsingSdCard && hasSdCard) {
        // Bit 4 is set when the sd card folder itself does not exist; the space check then does
        // not run.
        if(!(new File(sdPath)).exists()) {
          failureReason |= 4;
        } 
      }
      
      // Even though the download failed because of sdcard 
      // not being present / mounted - we have different error
      // to display in this case so we will skip
      // the purely storage space related check
      if (failureReason == 0) {
        // A 10485760-byte (10 MiB) margin is required beyond the file size. For example, a
        // 50,000,000-byte file with 55,000,000 bytes free needs 60,485,760 bytes, so bit 2 is set
        // and diffSize is 5,485,760.
        long storageOffset = 10485760L;
          
        // Check if we have enough space
        long availableStorage = DeviceUtils.getAvailableSpace(storagePath);
        
        // A negative reading is clamped to zero, so any non-empty file then fails the space check.
        if (availableStorage < 0) {
          Log.d("DownloadManager",(String)("It shouldn't return negative value: " + availableStorage));
          availableStorage = 0;
        }

        if (fileSize + storageOffset > availableStorage && availableStorage >= 0) {
          failureReason |= 2;
          diffSize = ((fileSize + storageOffset) - availableStorage);
        }      
      }
    }
      
    // The bits are checked in order 1, 4, 2, so only one dialog is shown even if several bits were
    // set. Each case cancels the download by the product's path.
    if ((failureReason & 1) != 0) {
      LaunchUtils.showSdCardPermissionDenied(ctx);
      ProductUtils.cancelDownload(ctx, prodData.getPath());
      return false;
    } else if ((failureReason & 4) != 0) {
      // A size of -1 is passed because a missing folder has no space shortfall to report.
      DownloadFailureAttendant.showOutOfSpaceDialog(prodData, new ArrayList<>(), -1, false, hasSdCard, isUsingSdCard, ctx);
      ProductUtils.cancelDownload(ctx, prodData.getPath());
      return false;
    } else if ((failureReason & 2) != 0) {
      DownloadFailureAttendant.showOutOfSpaceDialog(prodData, new ArrayList<>(), diffSize, false, hasSdCard, isUsingSdCard, ctx);
      ProductUtils.cancelDownload(ctx, prodData.getPath());
      return false;
    } else {
      // Reached only when the storage checks passed; wifi counts as present only if its
      // NetworkInfo exists and is connected.
      ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      if (networkInfo != null && networkInfo.isConnected()) {
        hasWifi = true;
      } else {
        hasWifi = false;
      }

      // Now that we know that we have enough space and know the file size
      // we may check if wifi is present and if it is not we may warn 
      // user about bandwidth use (when device is capable of cellular 
      // connection)
      if (!hasWifi && DeviceUtils.isCellularSupportedDevice(ctx) && fileSize >= 20971520L) {
        // Files of at least 20971520 bytes (20 MiB) without wifi on a cellular device: when
        // cellular downloads are restricted, the wifi settings are opened and the download is
        // cancelled.
        if (NookSystemUtils.isCellularDownloadRestricted(ctx)) {
          CommonLaunchUtils.startWifiSettings(ctx, false);
          ProductUtils.cancelDownload(ctx, prodData.getPath());
          return false;
        } else {
            // Otherwise the URL is saved and the user is asked to confirm. The result is still
            // false so the caller does not queue now; continueDownload resumes it later.
            saveDownloadInfo(reqData, downloadURLResp);
            CommonLaunchUtils.openCellularDownloadConfirm(ctx, reqData.ean); 
            return false;
        }
      }

      Log.d("DownloadManager",(String)("User trigger downloads, download it, hasWifi:" + hasWifi + ", fileSize:" + fileSize));
      
      // Small downloads are allowed over the cellular network
      if (fileSize < 20971520L) {
        // Under 20 MiB the download is allowed over cellular, with or without wifi. For example, a
        // 5,000,000-byte file gets the allow row, while a 30,000,000-byte file with wifi connected
        // does not.
        this.allowCellNetworkDownload(ctx, reqData.ean);
      }
    }
    
    return true; // Storage check reports no problems
  }

  /**
   * A reply carries one of three things: the answer to a failure notification, which only releases
   * the handler; an unknown id, which only releases; or a UrlsAndLicense response, which is
   * stored, checked and queued.
   */
  private void handleBnCloudResponse(long requestId, String requestIdStr, byte[] buffer) {
    if (DebugConfig.enabled)
      Log.d("DownloadManager","handleBnCloudResponse called for requestId = " + requestId + " requestIdStr = " + requestIdStr);
    
    Context ctx = requestHandler.getContext();
    ContentResolver cr = ctx.getContentResolver();
    
    // cleared once the delayed wakelock release has been scheduled
    boolean releaseWakelock = true;
    
    try {

      // Failure-notification replies need nothing but the release of the hold taken for them.
      if (this.removeFromErrorList(requestIdStr)) {
        requestHandler.release();
        releaseWakelock = false;
        return; // response to a download failure notification
      }
      
      DownloadRequest2 reqData;
      // The lookup also removes the entry, so a second reply with the same id finds nothing and is
      // dropped.
      reqData = this.getDownloadRequest(requestIdStr);
      
      if (reqData == null) {
        Log.d("DownloadManager","did not find matching download request. aborted");
        requestHandler.release();
        releaseWakelock = false;
        return;
      }

      try {
        // A parse failure, or any other throwable below, jumps to the catch, which marks the
        // product invalid.
        UrlsAndLicenseResponseV1 resp = UrlsAndLicenseResponseV1.parseFrom(buffer);
        
        int urlCount = resp.getDownloadUrlsCount();
        String mediaType = null;
        if (resp.hasMediaType())
          mediaType = resp.getMediaType();
        
        String analytics = null;
        if (resp.hasAnalytics())
          analytics = resp.getAnalytics();

        int mediaDrmId = 0;
        if (resp.hasMediaDrmId()) {
          mediaDrmId = resp.getMediaDrmId();
        }
        
        
        String downloadURL = "";
        
        // The first URL is read only for the debug log; queueing uses the full list.
        if (resp.getDownloadUrls(0).hasUrl()) {
          downloadURL = resp.getDownloadUrls(0).getUrl();
        }
        
        if (DebugConfig.enabled) {
          StringBuilder sbMessage = new StringBuilder();
          sbMessage.append("processDownloadURLResponse: resp download urlCount = " +  urlCount);
          sbMessage.append(" mediaType = "
              + mediaType);
          
          if (analytics != null) {
            sbMessage.append(" analytics = "
                + analytics);
          } else {
            sbMessage.append(" mediaDrmId "
                + mediaDrmId);
            sbMessage.append(" Download URL: "
                + downloadURL);       
          }
          
          Log.d("DownloadManager",(String)(sbMessage.toString()));
        }
        
        // The media type, DRM id and analytics are written to the products row with this EAN only
        // when a media type came back.
        if (mediaType != null) {
          ContentValues values = new ContentValues();
          values.put("launcher_type", mediaType);
          values.put("mediaDrmId", mediaDrmId);
          if(analytics != null)
            values.put("analytics", analytics);
          
          int count = cr.update(ProductUris.PRODUCTS_URI
              , values
              , "ean=?"
              , new String[] { resp.getEan() });
          // Zero updated rows means no product row has this EAN; this is only logged and
          // processing goes on.
          if (count <= 0) {          
            Log.d("DownloadManager",(String)("Could not update media type value for EAN = " + resp.getEan() + " !!!!!!!!!!!!!!!"));
          }
        }
        
        //////////// PROCESS LICENSE INFORMATION
        
        // Persist license md5, file MD5, DRM key md5 and file version
        LicensePrefs.setFileMd5(ctx, resp.getEan(), resp.getMd5AkamaiFile());
        // These values are stored per EAN, together with the file MD5 above, before any storage
        // check, so they persist even if the download is deferred or cancelled.
        LicensePrefs.setLicenseMd5(ctx, resp.getEan(), resp.getMd5LicenseFile());
        LicensePrefs.setKeyMd5(ctx, resp.getEan(), resp.getMd5DRMKey());
        LicensePrefs.setFileVersion(ctx, resp.getEan(), resp.getFileVersion());
        
        ByteString licFileByteString = resp.getLicenseFile();
        
        
          if (licFileByteString != null) {
            Log.d("DownloadManager",(String)"sendDownloadIntent: licensefile is not null - checking if string is empty");
            // The bytes are decoded with the platform default charset. Empty text is not stored,
            // so any license already saved for the EAN stays.
            String licenseStr = new String(licFileByteString.toByteArray());
            if (! (TextUtils.isEmpty(licenseStr))){
                LicensePrefs.setLicense(ctx, resp.getEan(), licenseStr);  
            }
          }
         
        
        // Only download() can set checkStorage; downloadAll always passes false, so bulk downloads
        // skip the storage and bandwidth checks.
        if (reqData.checkStorage) {
          if(checkStorageAndBandwidth(resp, reqData) == false) {
            Log.d("DownloadManager",(String)"handleBnCloudResponse: Storage and bandwidth checks failed");
            // The check has already informed the user and cancelled or saved the download, so all
            // that is left here is to release.
            requestHandler.release();
            releaseWakelock = false;
            return;
          }
        }
        
        CloudServiceHandler h = requestHandler.getCloudServiceHandler();

        String path = ctx.getPackageName();
        // Passes the whole URL list and the raw license bytes; the last two arguments are the
        // current sync flag inverted and the storage path the request originally had.
        h.queueDownloadChecked(ctx, resp.getEan(), resp.getDownloadUrlsList(), reqData.deliveryId, resp.getLicenseFile(), "purchase", 
            reqData.productType, mediaType, path, CloudService.class.getCanonicalName(), !CloudServiceHandler.isSyncing, reqData.storagePath);
        
      } catch (Throwable e) {
        if (e instanceof InvalidProtocolBufferException) {
          Log.d("DownloadManager","Cannot parse LicenseURLV1 response",(InvalidProtocolBufferException)e);
        } else {
          Log.d("DownloadManager",(String)("handleBnCloudResponse: Throwable thrown during processing of UrlsAndLicenseResponseV1 !!!!!!!!!!!: " +e));
        }
        
        // On failure the pending entry is already removed, so the download can only be retried
        // through a new request.
        CrashTracker.leaveBreadcrumb((String)("Failed to send download request for EAN:" + reqData.ean));
        
        CloudServiceHandler h = requestHandler.getCloudServiceHandler();
        
        // the download was not queued, let the UI know
        // that this product is now invalid
        h.notifyDownloadInvalid(ctx, reqData.ean);
        // releaseWakelock is still true here, so the finally block releases immediately instead of
        // after the delay.
        return;
      }
      
      // releasing the wakelocks before the downloader even has a chance to 
      // start is not ok - so we postpone it for 10 seconds
      releaseWakelock = false;
      scheduleWakelockRelease();
    }
    finally {
      if (releaseWakelock) {
        requestHandler.release();
      }
    }
    
  }

  /**
   * Clears a failure notification quickly. Otherwise it marks the requested product invalid and
   * decides whether the task shows the error, and it releases the handler exactly once.
   */
  private boolean handleBnCloudErrorResponse(long requestId, 
      CloudResponse response, GpbCommons.Error errorResponseBody)
  {
    
    String requestIdStr = response.getIdentifier();
    Log.d("DownloadManager","handleBnCloudErrorResponse called for requestId = " + requestId + " requestIdStr = " + requestIdStr);
    
    // An error on a failure notification is reported as true and needs no further handling.
    if (this.removeFromErrorList(requestIdStr)) {
      requestHandler.release();
      return true; // error of a download failure notification
    }
    
    boolean showErrorToUser = true;

    DownloadRequest2 reqData;

    // Removes the pending entry, so no later reply for this id is processed.
    reqData = this.getDownloadRequest(requestIdStr);
    
    if (reqData != null) {
      CloudServiceHandler h = requestHandler.getCloudServiceHandler();

      // the download was not queued, let the UI know
      // that this product is now invalid
      h.notifyDownloadInvalid(requestHandler.getContext(),
          reqData.ean);

      // Only for requests from download() with storage checks, and only when isHandledError
      // rejects the error code, does the result turn false.
      if (reqData.checkStorage) {
        if(!requestHandler.isHandledError(response.getErrorCode())) {
          Log.d("DownloadManager",(String)"handleBnCloudErrorResponse: show error to user");
          showErrorToUser = false;
          
          if (errorResponseBody != null) {
            String errorDesc = errorResponseBody.getErrorDesc();
            if (!TextUtils.isEmpty(errorDesc)) {
            }
          }
        }
      }
    } else {
      Log.d("DownloadManager","did not find matching download request. aborted");
    }
    
    // Reached on every path past the error-list check.
    requestHandler.release();
    return showErrorToUser;
  }
  
  private String getDownloadErrorTitle()
  {
    return requestHandler.getContext().getResources().getString(StringResources.title_download_error);
  }
  
  /**
   * Finds the first pending entry whose id equals requestIdStr and removes it in the same
   * synchronized pass. It returns null when the id is null or unknown.
   */
  private DownloadRequest2 getDownloadRequest(String requestIdStr)
  {
    DownloadRequest2 foundRequest = null;

    if (requestIdStr == null || downloadRequests == null) {
      Log.d("DownloadManager","getDownloadRequest: Aborting. requestIdStr is null OR m_downloadURLRequestList is null");
      return foundRequest;
    }
    
    if (DebugConfig.enabled)
      Log.d("DownloadManager","getDownloadRequest: looking for request with id = " + requestIdStr);

    Vector vector = downloadRequests;
    synchronized (vector) {
    for (Iterator it = vector.iterator(); it.hasNext(); ) {
      Object objItem = it.next();
      DownloadRequest2 item = (DownloadRequest2) objItem;
      if (requestIdStr.equals(item.requestId)) {
        if (DebugConfig.enabled)
          Log.d("DownloadManager","getDownloadRequest: found matching request : ean = " + item.ean);
        foundRequest = item;
        // Removing inside the loop is followed by break, so the iterator is not advanced after the
        // change.
        downloadRequests.remove(foundRequest);
        break;
      }
    }
    }

    if (foundRequest == null) {
      if (DebugConfig.enabled)
        Log.d("DownloadManager","getDownloadRequest: request id not found!!!!!");
    }

    return foundRequest;
  }
  
  // Allows the download of this product over the cellular network
  private void allowCellNetworkDownload(Context ctx, String ean) 
  {

    // Inserts a row into the downloads provider's user-trigger table that allows cellular use for
    // this EAN.
    ContentResolver cr = ctx.getContentResolver();
        
    ContentValues values = new ContentValues();
    values.put("ean", ean);
    values.put("allow_using_cell_net", Boolean.TRUE);
    
    cr.insert(DownloadsContract.userTriggerInfoUri 
        , values);
  }

  /**
   * The request names the product by delivery id; ean is used only for logging. The callers pass
   * the locker status as versionCode, which is -1 unless the product type is 4.
   */
  private BnCloudRequest createGetDownloadUrlRequest(String ean, long deliveryId, int versionCode, String requestIdStr, int productType)
  {
    if (DebugConfig.enabled)
      Log.d("DownloadManager","createGetDownloadURL" + " called: ean = " + ean);
    
    UrlsAndLicenseRequestV1.Builder request = UrlsAndLicenseRequestV1.newBuilder();
    request.setDeliveryId(deliveryId);

    // -1 means the version code is left out of the request.
    if(versionCode != -1) {
      request.setVersionCode(versionCode);
    }
    // conditionaly add productType since it may not exist in older 
    // units.
    if (productType > 0) {
      try {

          if (DebugConfig.enabled) 
            Log.d("DownloadManager","createGetDownloadURL: setting productType = " + productType);

          // Only positive types are set, and any throwable here is swallowed, so the request is
          // then sent without a product type.
          request.setProductTypeValue(productType);

      } catch (Throwable t) {
        // the request is sent without the product type
      }
    }

    // The request is tagged with requestIdStr, which the reply callbacks use to look up the
    // pending entry.
    BnCloudRequest bnReq = new BnCloudRequest(PayloadFormat.GPB, "GetUrlsAndLicense", "1", 
        request.build().toByteArray(), 60L, RequestPriority.HIGH, requestIdStr);
    
    return bnReq;
  }

  private BnCloudRequest createNotifyDownloadFailureRequest(String ean, String url, String requestIdStr) 
  {
    // Reports the failing EAN and URL; the reply is matched through errorRequestIds.
    NotifyDownloadFailureRequestV1.Builder request = NotifyDownloadFailureRequestV1.newBuilder();
    request.setEan(ean);
    request.setDownloadUrl(url);

    BnCloudRequest bnReq = new BnCloudRequest(PayloadFormat.GPB, "NotifyDownloadFailure", "1", 
      request.build().toByteArray(), 60L, RequestPriority.HIGH, requestIdStr);

    return bnReq;    
  }

  private String getInstallFailedTitle()
  {
    return requestHandler.getContext().getResources().getString(StringResources.title_install_failed);
  }
  
  /**
   * Runs on the executor after download() acquired the handler; every path ends with exactly one
   * release inside this method.
   */
  private void doDownload(String ean, long deliveryId, int productType, boolean isAppUpdate, boolean checkStorage, String sPath)
  {
    DownloadRequest2 reqData = null;

    Context context = requestHandler.getContext();
    ContentResolver cr = context.getContentResolver();
    ProfileManager.ProfileInfo pi = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
    // A blocking entitlement query, acceptable here because this runs on a pool thread.
    boolean isChildEntitled = Entitlements.isEntitledBlocking(cr, pi.getProfileId(), ean);

    // A child profile only downloads products it is entitled to
    boolean isUserEntitled = ProfileHelper.isCurrentProfileEntitled(context);
    // A child profile needs both access for the profile and an entitlement to this EAN; anything
    // else stops with a message explaining which one was missing.
    if (pi.isChild() && (!isUserEntitled || !isChildEntitled)) {
      Log.d("DownloadManager","doDownload: Skipping, ean " + ean + " is not assigned to " + pi.getFirstName() + "!!!!!!!!!!!!!");
      
      String msg = null;
      if (!isUserEntitled) {
        msg = context.getString(StringResources.msg_child_download_error_access_reads_disabled);
      } else {
        msg = context.getString(StringResources.msg_child_download_error);
      }
      
      requestHandler.getCloudServiceHandler().notifyDownloadInvalid(context, ean);
      // Reports the refusal as a completed download with the "not allowed" title, code 0 and the
      // chosen message.
      requestHandler.getCloudServiceHandler().sendDownloadCompleteIntent(requestHandler.getCloudService().getApplicationContext(), 
          requestHandler.getContext().getResources().getString(StringResources.action_not_allowed),
          0, null, null, msg);
      
      requestHandler.release();
      return;
    }
    
    // the local product data is needed when the delivery id is missing or for product type 4
    boolean needsProductData = (deliveryId == 0 || productType == 4);
    
    // product types 5 and 6 are not downloaded through a cloud request
    boolean invalidForDownload = productType == 5
                              || productType == 6;
    
    // Stays -1 unless product type 4 supplies a locker status, in which case the request carries
    // it as version code.
    int lockerstatus = -1; // for tracking
    CloudServiceHandler.ProductSummary prodData = null;
    
    if (needsProductData) {
      // Looked up only when the delivery id is missing or the type is 4.
      prodData = requestHandler.getCloudServiceHandler().findProductSummary(context, ean, productType, isAppUpdate);
      
      if (prodData != null) {
        if (deliveryId == 0) {
          deliveryId = prodData.deliveryId;
          
          if (DebugConfig.enabled)
            Log.d("DownloadManager","doDownload: delivery Id was 0, got it from Product = " + deliveryId);
        }
        
        if(productType == 4) {
          lockerstatus = prodData.lockerStatus;
        }
      } else {
        // With no product summary the delivery id is forced to 0, even for type 4, so the code
        // below marks the product invalid. For example, a call with deliveryId 0 and no summary
        // sends no request.
        deliveryId = 0;
        Log.d("DownloadManager","doDownload: getDownloadValuesFromLocalProductData returned null");
      }
    }
    
    // Types 5 and 6 are marked invalid without sending any request, even when a delivery id is
    // known.
    if (invalidForDownload) {
      requestHandler.getCloudServiceHandler().notifyDownloadInvalid(context, ean);
    }
    else if (deliveryId != 0) {

      try {
        String tag = requestHandler.newRequestId();

        BnCloudRequest bnReq;

        reqData = new DownloadRequest2(tag, deliveryId, ean, productType, isAppUpdate, checkStorage, sPath);

        // The entry is stored before sending, so a reply that arrives quickly still finds it.
        downloadRequests.add(reqData);

        bnReq = createGetDownloadUrlRequest(ean, deliveryId, lockerstatus, tag, productType);
        long requestId = requestHandler.sendRequest(bnReq);

        Log.file("DownloadManager",("doDownloadURLRequest completed. requestId = " + requestId));  
      }
      catch (Exception bndreamEx) {
        Log.file("DownloadManager",(String)("doDownload failed due to exception: " + bndreamEx));
        // A failed send removes its entry so it cannot linger in downloadRequests.
        if (reqData != null) downloadRequests.remove(reqData);
      }
    } else {
      Log.file("DownloadManager","doDownload: Skipping, could not get download id");
      requestHandler.getCloudServiceHandler().notifyDownloadInvalid(context, ean);
    }

    // The release here balances the acquire in download(); the child-profile branch above releases
    // on its own.
    requestHandler.release();
  }

  /**
   * Sends one URL request per summary, with no app-update flag, no storage checks and no storage
   * path, and then releases once for the whole batch.
   */
  private void doDownloadAll(List productSummaries)
  {
    DownloadRequest2 downloadReqData = null;

    DownloadRequest2 reqData;

    String ean;
    long deliveryId;
    int productType;
    String tag;
    int lockerstatus = -1;
    
    int downloadCount = productSummaries.size();
    if (DebugConfig.enabled)
      Log.d("DownloadManager","download count = " + downloadCount);
    Iterator iter = productSummaries.iterator();

    while (iter.hasNext()) {
      CloudServiceHandler.ProductSummary product = (CloudServiceHandler.ProductSummary) iter.next();
      ean = product.ean;
      deliveryId = product.deliveryId;
      productType = product.productType;
      // Reset for each item so a type 4 locker status does not carry over to the next product.
      lockerstatus = -1;
      if(productType == 4) {
        lockerstatus = product.lockerStatus;
      }
      tag = requestHandler.newRequestId();
      if (DebugConfig.enabled)
        Log.d("DownloadManager","creating doDownloadURLRequest: ean = " + ean +
          " deliverId = " + deliveryId + " type = " + productType + " versionCode = " + lockerstatus);

      try {
        reqData = new DownloadRequest2(tag, deliveryId, ean, productType, false, false, null);
        // Assigned before the add, so the catch below always removes the current item's entry,
        // never an earlier one.
        downloadReqData = reqData;
        
        downloadRequests.add(downloadReqData);

        long requestId = requestHandler.sendRequest(createGetDownloadUrlRequest(ean, deliveryId, lockerstatus, tag, productType));

        if (DebugConfig.enabled)
          Log.d("DownloadManager","doDownloadURLRequest completed. requestId = " + requestId);
      }
      catch (Exception bndreamEx) {
        Log.d("DownloadManager","doDownload failed due to exception: ",bndreamEx);

        if (downloadReqData != null) downloadRequests.remove(downloadReqData);
      }
    }

    Log.d("DownloadManager","doDownloadAll: Done.");

    requestHandler.release();
  }

  /**
   * The id goes into errorRequestIds before sending; when the send succeeds, the release happens
   * later, when the reply or error arrives.
   */
  private void notifyDownloadFailure(String ean, String url)
  {
    String requestIdStr = requestHandler.newRequestId();

    try {
      long requestId;
      errorRequestIds.add(requestIdStr);

      requestId = requestHandler.sendRequest(createNotifyDownloadFailureRequest(ean, url, requestIdStr));
      
      if (DebugConfig.enabled)
        Log.d("DownloadManager","NotifyDownloadFailureRequest completed. requestId = " + requestId + " requestIdStr = " + requestIdStr);
    }
    catch (BnCloudServiceException bndreamEx) {
      Log.d("DownloadManager","notify404Error failed due to exception: ",bndreamEx);
      // Only BnCloudServiceException is caught here; in that case the id is removed and the
      // handler released at once.
      errorRequestIds.remove(requestIdStr);

      requestHandler.release();
    }
  }
  
  /**
   * The saved form of a deferred download, written by saveDownloadInfo and read back by
   * continueDownload.
   */
  public static class DownloadInfo
  {
    public int productType;
    public long deliveryId;
    String storagePath;
    public String ean;
    public String downloadUrl;
    public String launcherType;
  
    DownloadInfo(int productType, long deliveryId, String storagePath,String ean, String downloadUrl, String launcherType) {
      this.productType = productType;
      this.deliveryId = deliveryId;
      this.storagePath = storagePath;
      
      this.ean = ean;     
      this.downloadUrl = downloadUrl;
      this.launcherType = launcherType;
    }
  }

  /**
   * Acquires the handler on the caller's thread and runs doDownload on the pool. The Thread object
   * is only used as a Runnable and is never started itself.
   */
  @Override
  public void download(final String ean, final long deliveryId, final int productType, final boolean isAppUpdate, final boolean checkStorage, final String sPath) {
    Log.file("DownloadManager","doDownload: calling execute on cloud request handler: ean = " + ean + " deliveryId = " + deliveryId + " product type = " + productType + " app update = " + isAppUpdate);

    requestHandler.acquire();
    
    final DownloadManager h = this;
    Thread tempThread = new Thread(new Runnable() {
      public void run() {
        h.doDownload(ean, deliveryId, productType, isAppUpdate, checkStorage, sPath);
      }
    });

    
    this.executor.execute(tempThread);
  }

  /**
   * Returns early only when wifi information exists and shows no connection; with no
   * ConnectivityManager or no wifi info the bulk download proceeds.
   */
  @Override
  public void downloadAll() {
    Log.d("DownloadManager","doDownloadAll: going to invoke download of all products in locker");
    
    final DownloadManager h = this;
    Context ctx = requestHandler.getContext();
    ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = (connManager == null) ? null : connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    if (networkInfo != null && !networkInfo.isConnected()) {
      // do nothing when wifi is not connected
      return;
    }
    // Acquired after the wifi check, so the early return has nothing to release. The summaries are
    // fetched on the caller's thread and the list is handed to the pool.
    requestHandler.acquire();
    
    final List productSummaries = h.requestHandler.getCloudServiceHandler().getProductSummaries(ctx);

    Thread tempThread = new Thread(new Runnable() {
      public void run() {
        h.doDownloadAll(productSummaries);
      }
    });
    
    
    this.executor.execute(tempThread);
  }

  /**
   * Status 404 with both EAN and URL present sends a failure notification from the pool; 499 only
   * releases the handler; any other status is ignored.
   */
  @Override
  public void handleDownloadError(int downloadStatus, String ean, String url) 
  {
    
    if (DebugConfig.enabled)
      Log.d("DownloadManager","handleDownloadError called with status = " + downloadStatus + " for ean = " + ean + " url = " + url);

    switch (downloadStatus) {
    case 404:
      // if ean or url are null
      // we cannot do anything
      if (ean != null && url != null) {
        final String e = ean;
        final String u = url;
        final DownloadManager h = this;
        Thread tempThread = new Thread(new Runnable() {
          public void run() {
            h.notifyDownloadFailure(e, u);
          }
        });

        this.executor.execute(tempThread);
      }
      break;
    case 499:
      // operation aborted: only release the wakelock
      this.requestHandler.release();
      break;
    }
  }
  
  /**
   * An error of -1 sends nothing; any other code is passed along in an install-failed intent.
   */
  @Override
  public void handleInstallError(int error, String ean) 
  {
    if (DebugConfig.enabled)
      Log.d("DownloadManager","handleInstallError called with status = " + error + " for ean = " + ean);
    
    if (error != -1) {
      requestHandler.getCloudServiceHandler().sendDownloadCompleteIntent(requestHandler.getCloudService().getApplicationContext(), 
          getInstallFailedTitle(), error, null, null, requestHandler.getContext().getResources().getString(StringResources.msg_install_failed));
    }
  }

  /**
   * Replies to any cleared id then match neither list, so handleBnCloudResponse treats them as
   * unknown and only releases.
   */
  @Override
  public void clearRequests() {
    this.downloadRequests.clear();
    this.errorRequestIds.clear();
  }

  /**
   * Resumes a download the user confirmed for cellular. It rejects saved info with a delivery id
   * of 0 or less, or a URL shorter than five characters, by marking the product invalid and
   * cancelling it by EAN.
   */
  @Override
  public void continueDownload(String ean) 
  {
    // Storage space and bandwidth are not checked here, they were
    // checked before the download info was saved
    
    DownloadInfo downloadInfo = null;

    Context ctx = requestHandler.getContext();

    downloadInfo = LicensePrefs.getDownloadUrls(ctx, ean);

    // For example, saved info with deliveryId 0 stops here even when a valid URL was stored.
    if (downloadInfo.deliveryId <= 0) {
      Log.e("DownloadManager",(String)("doContinueDownload: deliveryId is invalid. WILL NOT TRIGGER DOWNLOAD: for ean = " + ean + 
                                              " deliveryId = " + downloadInfo.deliveryId + " productType = " + downloadInfo.productType));
      
      
      CloudServiceHandler h = requestHandler.getCloudServiceHandler();
      
      // the download was not queued, let the UI know
      // that this product is now invalid
      h.notifyDownloadInvalid(ctx, ean);
      
      ProductUtils.cancelDownload(ctx, ean);
    } else if (downloadInfo.downloadUrl.length() < 5) {
      Log.e("DownloadManager",(String)("doContinueDownload: download URL is invalid. WILL NOT TRIGGER DOWNLOAD for ean = " + ean + 
                                              " url = " + downloadInfo.downloadUrl));
      CloudServiceHandler h = requestHandler.getCloudServiceHandler();
      
      // the download was not queued, let the UI know
      // that this product is now invalid
      h.notifyDownloadInvalid(ctx, ean);
      
      ProductUtils.cancelDownload(ctx, ean);
    } else {
      // Queues the single saved URL without a license and without the saved storage path.
      String path = ctx.getPackageName();
      
      CloudServiceHandler h = requestHandler.getCloudServiceHandler();
      h.queueDownload(ctx, downloadInfo.ean, downloadInfo.downloadUrl, downloadInfo.deliveryId, "purchase",
          downloadInfo.productType, downloadInfo.launcherType, path, CloudService.class.getCanonicalName(),!CloudServiceHandler.isSyncing);
    }

  }
  
  /**
   * Asks the cloud service handler to delete; the flag passed is true except during the initial
   * cloud sync.
   */
  @Override
  public void deleteProduct(Context ctx, String ean)
  {  
    
    Log.d("DownloadManager",(String)("doDeleteProduct : ean = " + ean + " isInitialSync : " + SyncPrefs.isInitialCloudSync(ctx)));
       
    CloudServiceHandler h = requestHandler.getCloudServiceHandler();
    
    h.deleteProduct(ctx, ean, !SyncPrefs.isInitialCloudSync(ctx));
  }
}
