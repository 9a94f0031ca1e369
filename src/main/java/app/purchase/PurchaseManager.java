/*
 * Runs four kinds of cloud requests: purchases, account-less sample downloads, app purchase checks
 * and subscription cancellations, each started on a new thread by one of the public overrides. A
 * start method takes a fresh request id, records it in a concurrent map for that kind, and sends a
 * protobuf request through the shared CloudRequestTask. Replies and errors come back through that
 * task to handleCloudResponse or handleCloudErrorResponse. These find the request's kind by
 * looking the id up in the maps in a fixed order, then broadcast a completion intent, queue
 * downloads with the sync manager, or store a corrected price. The public entry points create the
 * maps lazily, and flush empties them.
 */
package app.purchase;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.cloud.SyncHost;
import app.cursor.ProductQueryHelper;
import app.entitlements.ProfileManager;
import app.resources4.StringResources;
import app.support.SubscriptionDetails;
import app.support.SubscriptionUtil;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbPurchase.AccountLessUrlsAndLicenseRequestV1;
import com.bn.gpb.account.GpbPurchase.AccountLessUrlsAndLicenseResponseV1;
import com.bn.gpb.account.GpbPurchase.CancelSubscriptionRequestV1;
import com.bn.gpb.account.GpbPurchase.CancelSubscriptionResponseV1;
import com.bn.gpb.account.GpbPurchase.PurchaseCheckRequestV1;
import com.bn.gpb.account.GpbPurchase.PurchaseCheckResponseV1;
import com.bn.gpb.account.GpbPurchase.PurchaseRequestV1;
import com.bn.gpb.account.GpbPurchase.PurchaseResponseV1;
import com.bn.gpb.productinfo.v2.ProductInfo.ProductV2;
import com.bn.gpb.productinfo.v2.ProductInfo.PurchaseOption;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.usage.AnalyticsManager;

import com.bn.cloud.CloudApi.CloudResponse;
import cloudclient.CloudRequestTask;
import web.ShopUrls;
import contracts.ListProductUri;
import debug.DebugConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements the CloudTransport overrides on top of one CloudRequestTask. All per-request state
 * lives in six maps, keyed by request id or by ean, which tie an asynchronous reply back to what
 * was asked.
 */
public class PurchaseManager extends CloudTransport {

  /*
   * purchaseRequests - this member contains a list of outstanding
   * purchase requests.  The key for this map is a unique request ID
   * and the value is the EAN of the purchased item.
   */
  private ConcurrentHashMap  purchaseRequests = null;
  /**
   * Maps request id to the sample ean. The entry is removed as soon as its reply or error arrives,
   * and finding it is how a reply is recognised as a sample download.
   */
  private ConcurrentHashMap  sampleDownloadRequests = null;
  /**
   * Maps request id to the AppAuthorizationRequest, which holds the response key needed to address
   * the result broadcast.
   */
  private ConcurrentHashMap  appAuthorizationRequests = null;
  /**
   * Keyed by the purchased ean, not by request id. Holds the subscription ean and type used when
   * an error carries a new price, so a second pending purchase of the same ean replaces the entry.
   */
  private ConcurrentHashMap  subscriptionInfos = null;
  /**
   * Keyed by ean. An entry marks a purchase paid with credits, so the reply refreshes the stored
   * credit balance and the broadcast carries the credit flag.
   */
  private ConcurrentHashMap  creditPurchases = null;
  /**
   * Maps request id to the ean whose subscription is being cancelled.
   */
  private ConcurrentHashMap cancelSubscriptionRequests = null;

  /**
   * Shared sender and callback router for all request kinds; context, resolver, sync manager and
   * cloud client are all reached through it.
   */
  private CloudRequestTask requestHandler;

  /**
   *
   * @param cloudService - cloud service instance
   * @param client - cloud request client instance
   */
  PurchaseManager(CloudService cloudService, BnCloudRequestClient client) {

    // The anonymous subclass only forwards the task's callbacks to this class's methods, so all
    // reply handling stays here with access to the maps.
    requestHandler = new CloudRequestTask(cloudService, client, "PurchaseManager") {
      @Override
      protected String getErrorTitle() {
        return getPurchaseErrorTitle();
      }
      @Override
      protected boolean onRequestError(long requestId, CloudResponse response, GpbCommons.Error error) {
        return handleCloudErrorResponse(requestId, response, error);
      }
      @Override
      protected void onResponse(long requestId, final String requestIdStr, final byte[] payload) {
        handleCloudResponse(requestId, requestIdStr, payload);
      }
      @Override
      protected void logErrorResponse(CloudResponse response, GpbCommons.Error error) {
        logCloudError(response, error);
      }
    };
  }

  /**
   * Runs on the thread started by deleteItem. The id is put in sampleDownloadRequests before
   * sending so that the reply handler, which finds the kind by this lookup, can recognise the
   * reply whenever it arrives.
   */
  private void doSampleDownload(final String ean) {
    Context context = requestHandler.getContext();
    try {
      String requestIdStr = null;
      try {
        requestHandler.beginRequest();
        requestIdStr = requestHandler.newRequestId();
        sampleDownloadRequests.put(requestIdStr, ean);

        long requestId = requestHandler.sendRequest(createAccountLessSampleDownloadRequest(ean, requestIdStr));

        if (DebugConfig.DEBUG)
        {
          Log.d("PurchaseManager", (new StringBuilder()).append("doSampleDownload completed. requestId = ").append(requestId).toString());
        }
      } catch (Exception e) {
        Log.e("PurchaseManager", "doSampleDownload failed due to exception", e);
        // The failure goes out on the purchase-complete broadcast with the error extra, the same
        // channel that purchase listeners use.
        sendPurchaseCompleteIntent(true, ean, false);
        String errorMessage = getPurchaseErrorTitle();
        LaunchUtils.showErrorDialogWithFeedback(context,ean, errorMessage,"", -311, "","", false);
        // requestIdStr is still null if beginRequest or newRequestId threw, in which case nothing
        // was registered.
        if(requestIdStr != null)
          sampleDownloadRequests.remove(requestIdStr);
      }
    } finally {
      // The finally block ends the request on both the success and the exception path.
      requestHandler.endRequest();
    }
  }

  /**
   * Runs on the thread started by fetchItem. It looks up a delivery id for the ean, sends it with
   * the ean in a cancel request, and registers the id first so the reply can be matched.
   */
  private void doSubscriptionCancel(final String ean) {
    Context context = requestHandler.getContext();
     try {
      String requestIdStr = null;
      try {
        requestHandler.beginRequest();
        requestIdStr = requestHandler.newRequestId();
        cancelSubscriptionRequests.put(requestIdStr, ean);
        long deliveryId = requestHandler.getCloudServiceHandler().getProductId(context, ean, 0L);
        long requestId = requestHandler.sendRequest( createCancelSubscriptionRequest(ean, deliveryId,requestIdStr) );

        if (DebugConfig.DEBUG)
        Log.d("PurchaseManager", (new StringBuilder()).append("doSubscriptionCancel completed. requestId = ").append(requestId).toString());
      } catch (Exception e) {
        Log.e("PurchaseManager", "doSubscriptionCancel failed due to exception", e);
        // Unlike the other start methods, a failure here is reported on the cancel-complete
        // broadcast rather than the purchase one.
        sendCancelSubscriptionComplete(ean, true);
        String errorMessage = getPurchaseErrorTitle();
        LaunchUtils.showErrorDialogWithFeedback(context, ean, errorMessage, "", -311, "", "", false);
        if(requestIdStr != null)
          cancelSubscriptionRequests.remove(requestIdStr);
      }
    } finally {
      requestHandler.endRequest();
    }
  }

  /**
   * Serves as the sample-download sync callback. It ends the request whatever the outcome, and the
   * flag plays no part.
   */
  private void finishRequest(boolean isError) {
    requestHandler.endRequest();
  }

  /**
   * Serves as the sync callback for purchase replies and is the only place a successful purchase's
   * request id is removed. The credit flag is true only when a PurchaseStatus exists and says so,
   * and the credit entry is dropped only in that case.
   */
  private void handlePurchaseResult(PurchaseStatus purchaseStatus, String ean, String requestIdStr, boolean isError) {
    boolean credit = purchaseStatus != null && purchaseStatus.isCredit();
    sendPurchaseCompleteIntent(isError, ean, credit);
    purchaseRequests.remove(requestIdStr);
    if (credit)
      creditPurchases.remove(ean);
    requestHandler.endRequest();
  }

  private void logCloudError(CloudResponse response, GpbCommons.Error error)
  {
    // Writes the response status code and the error's code, text and description to the debug file
    // in one line.
    Log.debugFile(requestHandler.getContext(), "PurchaseManager", "BnCloudRequestCallbackHandler: cloud returned error [ status err:" + response.getErrorCode() + " code:" + error.getErrorCode() + " text:" + error.getErrorText() + " desc:" + error.getErrorDesc() + " ]" );
  }

  /**
   * Removes the id from purchaseRequests first, so ean is non-null only for purchase requests, and
   * takes that ean's subscription info. It then tries the app check, sample and cancel maps in
   * turn, and falls through to a failed purchase. It returns true only for the two price-carrying
   * codes after the price is stored and the dialog shown; every other branch returns false. Every
   * branch ends the request.
   */
  private boolean handleCloudErrorResponse(long requestId, CloudResponse response, GpbCommons.Error error) {
    Context context = requestHandler.getContext();
    ContentResolver contentResolver = context.getContentResolver();
    String requestIdStr = response.getIdentifier();
    // The id is removed here, not later as on the success path, because an error starts no sync
    // whose callback would remove it.
    String ean = purchaseRequests != null ? (String)purchaseRequests.remove(requestIdStr) : null;
    SubscriptionInfo subscriptionInfo = null;

    if (ean != null && subscriptionInfos != null)
    {
      if (subscriptionInfos.containsKey(ean))
      {
        subscriptionInfo = (SubscriptionInfo)subscriptionInfos.remove(ean);
      }
    }
     Log.debugFile(context, "PurchaseManager", "handleBnCloudErrorResponse called for requestId = " + requestId + " requestIdStr = " + requestIdStr);
    // Purchase analytics is reported for every error except the two price codes, before the
    // request kind is known. Those two codes instead record priceDifference further down.
    if (error != null && !"AD8005".equals(error.getErrorCode()) && !"AD8004".equals(error.getErrorCode())) {
      if (error.getErrorCode() != null)
        AnalyticsManager.getInstance().purchaseData.errorCode = error.getErrorCode();
      boolean isInWishList = ProfileManager.isInWishList(contentResolver, ean, ProfileManager.getCurrentProfileInfo2(contentResolver).getProfileId());
      AnalyticsManager.reportPurchase(ean, isInWishList);
    }
     if(appAuthorizationRequests != null) {
      AppAuthorizationRequest appAuthorizationRequest = (AppAuthorizationRequest) appAuthorizationRequests.get(requestIdStr);
      if(appAuthorizationRequest != null) {
        appAuthorizationRequests.remove(requestIdStr);
        // rc 0 together with failure reason 100 lets the listener tell a failed check apart from a
        // plain not-authorized answer.
        sendAppAuthorizationCheckResponse(0, 100, appAuthorizationRequest);
        requestHandler.endRequest();
        return false;
      }
    }
    String sampleDownloadRequestEan = sampleDownloadRequests != null ? (String)sampleDownloadRequests.remove(requestIdStr) : null;
    // A null or empty result means the id was not a sample request. A sample error only ends the
    // request, with no broadcast or dialog here.
    if (!TextUtils.isEmpty(sampleDownloadRequestEan)) {
      requestHandler.endRequest();
      return false;
    }
    String cancelSubscriptionEan = cancelSubscriptionRequests != null ? (String)cancelSubscriptionRequests.remove(requestIdStr) : null;
    if (!TextUtils.isEmpty(cancelSubscriptionEan))
    {
      requestHandler.endRequest();
      // A cancel error is reported as a failed cancellation with the error extra set.
      sendCancelSubscriptionComplete(cancelSubscriptionEan, true);
      return false;
    }
     // IF WE GOT HERE THEN WE NEED TO TELL THE CALLING APP THAT
    // WE HIT A PROBLEM PROCESSING THE REQUEST.
    sendPurchaseCompleteIntent(true, ean, false);

    // Errors that carry a new price: store the price and show the purchase error
    if( error !=null && ("AD8005".equals(error.getErrorCode()) || "AD8004".equals(error.getErrorCode()))) {
      // parseErrorPrice yields -1 when the text is not a JSON object. For example, Price "4.99"
      // against a recorded priceNum of 3.99 gives a priceDifference of 1.0.
      float price = parseErrorPrice(error.getErrorText());
      AnalyticsManager.getInstance().purchaseData.priceDifference = price - AnalyticsManager.getInstance().purchaseData.priceNum;
      String title = parseErrorTitle(error.getErrorText());
      ContentValues cv = new ContentValues();
      // With no subscription info this is a plain product: the new price goes into onlineprice on
      // the ean's own row, and the dialog gets no subscription ean.
      if(subscriptionInfo == null) {
        cv.put("onlineprice", price);
        contentResolver.update(ListProductUri.CONTENT_URI, cv, "_id=?", new String[] { ean });
        CommonLaunchUtils.showPurchaseErrorDialog (context, ean, null, title, error.getErrorDesc(), error.getErrorCode());
      } else {
        String subsEan = subscriptionInfo.getSubscriptionEan();
        // Type 1 first makes sure the issue row exists, fetching it from the cloud if not. It then
        // writes onlineprice on the issue row and issueprice on the subscription row; cv.clear
        // stops the second update from also writing onlineprice.
        if(subscriptionInfo.getSubscriptionType() == 1) {
          if(!ProductQueryHelper.existsInShopProvider(context, ean))
            ProductQueryHelper.fetchProductFromCloud(context, ean, requestHandler.getCloudClient());
          cv.put("onlineprice", price);
          contentResolver.update(ListProductUri.CONTENT_URI, cv, "_id=?", new String[] { ean });
          cv.clear();
          cv.put("issueprice", price);
          contentResolver.update(ListProductUri.CONTENT_URI, cv, "_id=?", new String[] { subsEan });
          CommonLaunchUtils.showPurchaseErrorDialog (context, ean, null, title, error.getErrorDesc(), error.getErrorCode());
        }
        else {
          // For other types the price lives in the purchase-option blob of the subscription row. A
          // null builder, from a null cursor or a missing row, ends the request and returns false
          // with no dialog.
          ProductV2.Builder prod = buildPurchaseOptionsWithPrice(ean, subsEan, price);
          if(prod == null) {
            requestHandler.endRequest();
            return false;
          }
          // onlineprice is written as well only when the purchased ean is the subscription itself,
          // because this update targets the subscription's row.
          if (ean.equals(subsEan))
            cv.put("onlineprice", price);
          cv.put("purchase_option", prod.build().toByteArray());
          contentResolver.update(ListProductUri.CONTENT_URI, cv, "_id=?", new String[] { subsEan });
          CommonLaunchUtils.showPurchaseErrorDialog(context, ean, subsEan, title, error.getErrorDesc(), error.getErrorCode());
        }
      }
      // The request is ended before returning true, so the caller gets the result only after
      // cleanup.
      requestHandler.endRequest();
      return true;
    } else {
      requestHandler.endRequest();
      return false;
    }
  }

  /**
   * Tries the maps in the order app check, sample, cancel, purchase, and the first map holding the
   * id decides the handling. The sample and purchase branches leave ending the request to their
   * sync callbacks; the other branches end it directly.
   */
  private void handleCloudResponse(long requestId, String requestIdStr, byte[] payload) {
    Context context = requestHandler.getContext();
    ContentResolver contentResolver = context.getContentResolver();

    Log.debugFile(context, "PurchaseManager", "handleBnCloudResponse called for requestId = " + requestId + " requestIdStr = " + requestIdStr);
    if(appAuthorizationRequests != null) {
      AppAuthorizationRequest appAuthorizationRequest = (AppAuthorizationRequest) appAuthorizationRequests.get(requestIdStr);
      if (appAuthorizationRequest != null) {
        // The reply is processed while the entry is still in the map, and removed only afterwards.
        processPurchaseCheckResponse(payload, appAuthorizationRequest);
        appAuthorizationRequests.remove(requestIdStr);
        requestHandler.endRequest();
        return;
      }
    }
    String sampleDownloadRequestEan = sampleDownloadRequests != null ? (String)sampleDownloadRequests.remove(requestIdStr) : null;
    if (!TextUtils.isEmpty(sampleDownloadRequestEan)) {
      // The callback gets a success flag; finishRequest ends the request either way.
      SyncManager.SyncCallback callback = success -> finishRequest(!success);

      AccountLessUrlsAndLicenseResponseV1 accountLessUrlsAndLicenseResponse = null;
      try {
        accountLessUrlsAndLicenseResponse = AccountLessUrlsAndLicenseResponseV1.parseFrom(payload);
      } catch (Throwable e) {
        Log.e("PurchaseManager", "Cannot parse AccountLessUrlsAndLicenseResponseV1 response ", e);
        accountLessUrlsAndLicenseResponse = null;
      }
      // An unparsable reply completes the callback as failed straight away, without queueing
      // anything.
      if (accountLessUrlsAndLicenseResponse == null) {
        callback.onComplete(false);
       } else {
        List<SyncHost.DownloadInfo> downloadInfos = null;
        // A DownloadInfo is built only when the reply lists URLs; otherwise a null list is queued,
        // and the callback still runs through the sync manager.
        if(accountLessUrlsAndLicenseResponse.getDownloadUrlsCount() > 0) {
          SyncHost.DownloadInfo downloadInfo = new SyncHost.DownloadInfo(accountLessUrlsAndLicenseResponse.getEan(), accountLessUrlsAndLicenseResponse.getDownloadUrlsList());

          downloadInfo.setVersion("deferredSignIn");
          downloadInfos = new ArrayList(1);
          downloadInfos.add(downloadInfo);
        }

        // The item list is null because an account-less sample delivers only downloads, not
        // library items.
        requestHandler.getSyncManager().queueIncomingItemsWithDownloads(null, downloadInfos, callback);
      }

      return;
    }
    String cancelSubscriptionEan = cancelSubscriptionRequests != null ? (String)cancelSubscriptionRequests.remove(requestIdStr) : null;
    if (!TextUtils.isEmpty(cancelSubscriptionEan)) {
      processCancelSubscriptionResponse(payload, cancelSubscriptionEan);
      requestHandler.endRequest();
      return;
    }
     // get, not remove: the entry stays until handlePurchaseResult runs from the sync callback.
     String ean = (String)purchaseRequests.get(requestIdStr);
    if(ean != null) {
      // Look up the credit status and drop the pending subscription info for this ean.
      PurchaseStatus purchaseStatus = (PurchaseStatus)creditPurchases.get(ean);
      if(subscriptionInfos != null) {
        subscriptionInfos.remove(ean);
      }
      PurchaseResponseV1 purchaseResponse = null;
      try {
        purchaseResponse = PurchaseResponseV1.parseFrom(payload);
      } catch (Throwable e) {
        Log.debugFile(context, "PurchaseManager", "Cannot parse PurchaseResponseV1 response. ean = " + ean, e);
        purchaseResponse = null;
      }
      // The callback captures the purchaseStatus read before the sync starts, so a later change to
      // creditPurchases does not alter this purchase's credit flag.
      SyncManager.SyncCallback callback = success -> handlePurchaseResult(purchaseStatus, ean, requestIdStr, !success);
      if (purchaseResponse == null) {
        // A parse failure is broadcast at once as a failed purchase, and purchase analytics is
        // still reported with the wish-list flag.
        callback.onComplete(false);
        boolean isInWishList = ProfileManager.isInWishList(contentResolver, ean, ProfileManager.getCurrentProfileInfo2(contentResolver).getProfileId());
        AnalyticsManager.reportPurchase(ean, isInWishList);
      } else {
        // For a credit purchase the stored balance is replaced by the count the server returns.
        if(purchaseStatus != null && purchaseStatus.isCredit())
          updateAvailableCredits(purchaseResponse.getAvailableCredits());

        int productType = AnalyticsManager.getInstance().purchaseData.productType;
        float priceNum = AnalyticsManager.getInstance().purchaseData.priceNum;
        String currencyCode = AnalyticsManager.getInstance().purchaseData.currencyCode;
        AnalyticsManager.getInstance().purchaseData.getProductType();
        boolean isInWishList = ProfileManager.isInWishList(contentResolver, ean, ProfileManager.getCurrentProfileInfo2(contentResolver).getProfileId());
        // A purchased item is removed from the current profile's wish list. The wish-list event
        // fires only if a row was actually removed, while the purchase report uses the flag read
        // before removal.
        if(isInWishList) {
          int count = ProfileManager.removeFromWishList(context, ean);
          if(count > 0) {
            AnalyticsManager.reportWishListEvent("PURCHASE_LOCAL", null, ean);
          }
        }
        AnalyticsManager.reportPurchase(ean, isInWishList);

        List<SyncHost.DownloadInfo> downloadInfos = null;
        if(purchaseResponse.getDownloadUrlsCount() > 0) {
          // getReturnIssueEan makes a subscription purchase download the delivered issue's ean,
          // not the subscription's.
          SyncHost.DownloadInfo downloadInfo = new SyncHost.DownloadInfo(getReturnIssueEan(purchaseResponse), purchaseResponse.getDownloadUrlsList());
          downloadInfo.setContent(purchaseResponse.getLicenseFile(), purchaseResponse.getMediaType(), purchaseResponse.getAnalytics(), purchaseResponse.getMediaDrmId());
          downloadInfos = new ArrayList(1);
          downloadInfos.add(downloadInfo);
        }

        // Library items and downloads are queued together. The callback's success value becomes
        // the inverted error flag of the final broadcast.
        requestHandler
            .getSyncManager()
            .queueIncomingItemsWithDownloads(
            purchaseResponse.getItemsList(),
            downloadInfos,
            callback
        );
      }

    } else {
      // No purchase entry matched, for example after flush, so the reply is only logged and the
      // request ended.
      Log.debugFile(context, "PurchaseManager", "doPurchase response received for unexpected requestId: " + requestId + " !!!!!");
      requestHandler.endRequest();
    }
  }

  /**
   * A helper method for opening URI
   */
  private static void openUri(Context context, Uri uri) {
    // A null URI is logged and no activity is started.
    if (uri == null) {
      Log.e("PurchaseManager", " URI is null");
      return;
    }
    ContextCompat.startActivity(context, new Intent(Intent.ACTION_VIEW, uri), null);
  }

  /**
   * Records the purchase data for analytics and opens the web page for
   * the product purchase.
   *
   * @param context
   * @param ean
   */
  public static void launchWebForPurchase(Context context, String ean, ProductModel model) {
    // Static and makes no cloud request. It appends a new PurchaseData filled from the model to
    // purchaseDataList and sets isLibrarySyncNeeded on the manager's current purchaseData field,
    // then opens the shop URL with ACTION_VIEW.
    Log.d("PurchaseManager", "launchBNWebForPurchase");
    AnalyticsManager.PurchaseData purchaseData = AnalyticsManager.getInstance().new PurchaseData();
    purchaseData.setData(ean,model.getBrand(),model.getFullTitle(),model.getTitle(),model.getSuggestedPriceText(context),model.getListPrice(),model.getProductId(),model.getFormat(),model.getCurrencyCode(),model.getPublisherId());
    AnalyticsManager.getInstance().purchaseDataList.add(purchaseData);
    AnalyticsManager.getInstance().purchaseData.isLibrarySyncNeeded = true;
    // Create a URI for the purchase page and open it
    Uri uri =
      Uri.parse(ShopUrls.webPurchaseUrl(ean, context));
    PurchaseManager.openUri(context, uri);
  }

  private void processCancelSubscriptionResponse(byte[] payload, String ean)
  {
    // The error flag is the inverse of getCanceled: a reply saying canceled gives a broadcast
    // without the error extra. A parse failure or any other throwable is reported as an error.
    try
    {
      CancelSubscriptionResponseV1 response = CancelSubscriptionResponseV1.parseFrom(payload);
      Log.d( "PurchaseManager", " Cancel subscription result for " + ean + " is " + response.getCanceled());
      sendCancelSubscriptionComplete(ean, !response.getCanceled());
    }
    catch (Throwable throwable)
    {
      Log.e("PurchaseManager", "Cannot parse Cancel Subscription response ", throwable);
      sendCancelSubscriptionComplete(ean, true);
    }
  }
  /**
   * rc is 1 only when hasPurchased is present and true. A missing or false field gives 0 with
   * reason 0, and a parse failure gives 0 with reason 100.
   */
  private void processPurchaseCheckResponse(byte[] payload, AppAuthorizationRequest appAuthorizationRequest) {
    boolean isAuthorized = false;
    try {
      PurchaseCheckResponseV1 purchaseResponse = PurchaseCheckResponseV1.parseFrom(payload);
      if(purchaseResponse.hasHasPurchased() && purchaseResponse.getHasPurchased())
      {
        Log.d("PurchaseManager", "processPurchaseCheckResponse: app is authorized");
        isAuthorized = true;
      }
      sendAppAuthorizationCheckResponse(isAuthorized? 1 : 0, 0, appAuthorizationRequest);
    } catch (InvalidProtocolBufferException e) {
      Log.debugFile(requestHandler.getContext(), "PurchaseManager", "Cannot parse PurchaseResponseV1 response !!!!!!!!!!!!!", e);
      sendAppAuthorizationCheckResponse(isAuthorized? 1 : 0, 100, appAuthorizationRequest);
    }
  }


  /**
   * This method will return the ean of the subscribed issue if there is one in the response
   * @param purchaseResponse - PurchaseResponseV1 object
   * @return issue ean
   */
  private String getReturnIssueEan(PurchaseResponseV1 purchaseResponse)
  {
    // Each sync item's data is parsed as LibraryV2, and the first item whose library entry has
    // both a subscription ean and a product ean wins. Items that fail to parse are skipped
    // silently. If none match, the response's own ean is returned.
    for(com.bn.gpb.sync.SyncGPB.SyncItem item : purchaseResponse.getItemsList())
    {
      try
      {
        com.bn.gpb.sync.v2.SyncGPB.LibraryV2 libraryV2 = com.bn.gpb.sync.v2.SyncGPB.LibraryV2.parseFrom(item.getData());
        if(libraryV2.hasLibrary())
        {
          com.bn.gpb.sync.v2.SyncGPB.LibraryItemV2 libraryItemV2 = libraryV2.getLibrary();
          if(libraryItemV2.hasSubscriptionEAN() && libraryItemV2.hasProductEan())
          {
            Log.d("PurchaseManager", "return issue ean = " + libraryItemV2.getProductEan());
            return libraryItemV2.getProductEan();
          }
        }
      }
      catch (InvalidProtocolBufferException e)
      {}
    }

    return purchaseResponse.getEan();
  }

  private void sendAppAuthorizationCheckResponse(int rc, int errorCode, AppAuthorizationRequest appAuthorizationRequest) {
    // The action string ends with the request's response key, so only the component listening on
    // that exact action receives this answer.
    Log.d("PurchaseManager", "sendAppAuthorizationCheckResponse called: ean = " + appAuthorizationRequest.getEan() + " error = " + errorCode + " auth value =" + rc);
    Intent intent = new Intent("com.bn.nook.intent.action.APP_AUTHORIZATION_CHECK_RESPONSE." +appAuthorizationRequest.getResponseKey());
    intent.putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION", rc);
    // The failure reason is added only when non-zero, so a missing extra means the check itself
    // completed.
    if(errorCode != 0)
      intent.putExtra("com.bn.nook.intent.extra.APP_AUTHORIZATION_FAILURE_REASON", errorCode);
    IntentUtils.sendBroadcast(requestHandler.getContext(), intent);
  }
  private void sendCancelSubscriptionComplete(String ean, boolean isError)
  {
    // The error extra is added only on failure; listeners see no extra on success.
    Log.d("PurchaseManager", "sendCancelSubscriptionComplete called: ean = " + ean + " error = " + isError);
    Intent intent = new Intent("com.bn.nook.intent.action.cancel.newsstand.subscription.complete");
    intent.putExtra("com.bn.nook.app.extra.cancel.subscription.ean", ean);
    if (isError)
    {
      intent.putExtra("com.bn.nook.app.extra.cancel.subscription.error", true);
    }
    IntentUtils.sendBroadcast(requestHandler.getContext(), intent);
  }

  private void sendPurchaseCompleteIntent(boolean isError, String ean, boolean isCredit)
  {
    // The error and credit extras are each added only when true, so a missing extra means false.
    Log.d("PurchaseManager", "sendPurchaseCompleteIntent called: ean = " + ean + " error = " + isError);
    Intent intent = new Intent("com.bn.nook.intent.action.purchase.complete");
    intent.putExtra("com.bn.intent.extra.purchase.ean", ean);
    if (isError)
    {
      intent.putExtra("com.bn.intent.extra.purchase.error", true);
    }
    if (isCredit)
      intent.putExtra("extra_is_credit_purchase", true);
    IntentUtils.sendBroadcast(requestHandler.getContext(), intent);
  }

  private void updateAvailableCredits(int availableCredits)
  {
    // Reads the stored subscription details, replaces only the available credit and writes them
    // back.
    SubscriptionDetails details = SubscriptionUtil.getSubscriptionDetails(requestHandler.getContext());
    details.setAvailableCredit(availableCredits);
    SubscriptionUtil.setSubscriptionDetails(requestHandler.getContext(), details);
  }

  /**
   * Queries the row whose _id equals the second parameter and rewrites its purchase_option blob,
   * setting the price on each option whose ean equals the first parameter. The caller passes the
   * issue ean first and the subscription ean second, so the subscription row is read and the
   * issue's option is repriced. It returns null for a null cursor or no row.
   */
  private ProductV2.Builder buildPurchaseOptionsWithPrice(String subsEan, String ean, float onlinePrice)
  {
    String[] PROJ = { "_id",
        "purchase_option"};
    String SQL_QUERY_NEWSSTAND_ISSUES_FROM_PRODUCT_EAN = "_id=?";
     Cursor c = requestHandler.getResolver().query(ListProductUri.CONTENT_URI,PROJ,   SQL_QUERY_NEWSSTAND_ISSUES_FROM_PRODUCT_EAN, new String[] { ean }, null);

    if(c == null) {
      return null;
    }

    if(c.moveToFirst()) {
      ProductV2 product= null;
      try
      {
        // A blob that fails to parse is logged, and product stays null, so no options are
        // rewritten.
        product = ProductV2.parseFrom(c.getBlob(c.getColumnIndex("purchase_option")));
      } catch (InvalidProtocolBufferException e)
      {
        e.printStackTrace();
      }
      // The cursor is closed once the blob is read and before the builder is made, since this path
      // returns without reaching the later close.
      c.close();
      ProductV2.Builder productBuilder = ProductV2.newBuilder(product);
      List<PurchaseOption> options = (null != product) ? product.getPurchaseOptionList() : null;
      List<PurchaseOption> newOptionsList = new ArrayList<>();
      if(null!=options)
      {
        for(PurchaseOption option : options) {
          PurchaseOption.Builder optionBuilder = option.toBuilder();
          if (optionBuilder.hasEan()) {
            String optionEan = optionBuilder.getEan();
            if (optionEan.equals(subsEan))
              optionBuilder.setPrice(onlinePrice);
          }
          newOptionsList.add(optionBuilder.build());
        }
        // Options are replaced as a whole, keeping their original order; only the matching ones
        // carry the new price.
        productBuilder.clearPurchaseOption();
        productBuilder.addAllPurchaseOption(newOptionsList);
      } else {
        Log.e("PurchaseManager", "purchaseOptionList is null product meta data is not correct");
      }
      return productBuilder;
    }
    // The empty-cursor path closes the cursor and returns null.
    c.close();

    return null;
  }
  /**
   * Creates a new Cloud request for Sample download
   */
  private BnCloudRequest createAccountLessSampleDownloadRequest(String ean, String requestIdStr)
  {
    if (DebugConfig.DEBUG)
    {
      Log.d("PurchaseManager",
              (new StringBuilder()).append("createAccountLessSampleDownloadRequest called: ean = ").append(ean).append(" requestIdStr = ").append(requestIdStr).toString());
    }

    // The request carries only the ean. requestIdStr is passed as the request identifier, which is
    // how the reply is matched to its map entry.
    AccountLessUrlsAndLicenseRequestV1 requestPayloadProto = AccountLessUrlsAndLicenseRequestV1.newBuilder().setEan(ean).build();
    byte payload[] = requestPayloadProto.toByteArray();
    return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "GetAccountLessUrlsAndLicense", "1",
            payload, 60L, BnCloudRequest.RequestPriority.HIGH, requestIdStr);
  }

  private BnCloudRequest createAppAuthorizedCheckRequest(AppAuthorizationRequest appAuthorizationRequest, String requestIdStr) {
    Log.d("PurchaseManager", "createAppAuthorizedCheckRequest called: ean = " + appAuthorizationRequest.getEan() + " requestIdStr = " + requestIdStr);
    // The purchase check carries only the delivery id, which doAppAuthorizationCheck sets before
    // calling here.
    PurchaseCheckRequestV1.Builder requestPayloadProtoBuilder = PurchaseCheckRequestV1.newBuilder();
    requestPayloadProtoBuilder.setDeliveryId(appAuthorizationRequest.getDeliveryId());

    byte payload[] = requestPayloadProtoBuilder.build().toByteArray();
    return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,"PurchaseCheck", String.valueOf(1), payload, 180L,
            BnCloudRequest.RequestPriority.HIGH, requestIdStr);
  }

  private BnCloudRequest createCancelSubscriptionRequest(String ean, long deliveryId, String requestIdStr)
  {
    if (DebugConfig.DEBUG)
    {
      Log.d("PurchaseManager", (new StringBuilder()).append("createCancelSubscriptionRequest called: ean = ").append(ean).append(" deliveryId ").append(deliveryId).append(" requestIdStr = ").append(requestIdStr).toString());
    }
    // The cancel payload carries both the ean and the looked-up delivery id.
    com.bn.gpb.account.GpbPurchase.CancelSubscriptionRequestV1 cancelSubscriptionPayload = CancelSubscriptionRequestV1.newBuilder().setEan(ean).setDeliveryId(deliveryId).build();

    byte payloadBytes[] = cancelSubscriptionPayload.toByteArray();
    return new BnCloudRequest( BnCloudRequest.PayloadFormat.GPB, "CancelSubscription", 1, payloadBytes, 60L, BnCloudRequest.RequestPriority.HIGH, requestIdStr);

  }

  /**
   * Creates a new Cloud request for Purchase
   */
  private BnCloudRequest createPurchaseRequest(String ean, String requestIdStr, long profileIdList[], int rentalDays, float onlinePrice) {

    Log.d("PurchaseManager", "createPurchaseRequest called: ean = " + ean +
        " requestIdStr = " + requestIdStr + " rentalDays = " + rentalDays + " price = " + onlinePrice);
    // Optional fields are left unset for sentinel inputs: onlinePrice -1, rentalDays 0 and a null
    // profile list.
    PurchaseRequestV1.Builder requestPayloadProtoBuilder = PurchaseRequestV1.newBuilder();
    requestPayloadProtoBuilder.setEan(ean);
    if(onlinePrice != -1)
      requestPayloadProtoBuilder.setOnlinePrice(onlinePrice);

    // A null list entitles only the current profile, while an empty array adds no entitled profile
    // at all.
    if(null == profileIdList) {
      Log.d("PurchaseManager", "profileIdList is null");
      long profileId = ProfileManager.getCurrentProfileInfo2(requestHandler.getResolver()).getProfileId();
      Log.d("PurchaseManager", "getCurrentProfileId returned value = " + profileId);
      requestPayloadProtoBuilder.addEntitledProfile(profileId);
    } else {
      Log.d("PurchaseManager", "profileIdList length = " + profileIdList.length);
      for (long profileId : profileIdList) {
        Log.d("PurchaseManager", "adding profile id = " + profileId);
        requestPayloadProtoBuilder.addEntitledProfile(profileId);
      }
    }
    if(rentalDays != 0){
      requestPayloadProtoBuilder.setRentalDays(rentalDays);
    }

    byte payload[] = requestPayloadProtoBuilder.build().toByteArray();

    // Uses version "2" and a timeout argument of 180, where the sample and cancel requests use 60.
    return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,"Purchase", String.valueOf(2), payload, 180L,
        BnCloudRequest.RequestPriority.HIGH, requestIdStr);
  }

  /**
   * A common method used for getting the String for an error title.
   *
   * @return error message string.
   */
  private String getPurchaseErrorTitle() {
    // Every failure dialog shown by the start methods uses this title.
    return requestHandler.getContext().getResources().getString(StringResources.title_purchase_error);
  }

  /**
   * The error text is expected to be a JSON object. For {"Title":"Price changed","Price":"4.99"}
   * this returns "Price changed"; a JSON failure is logged and returns null.
   */
  private String parseErrorTitle(String errorText) {

    String titleValue = null;
    try {

      JSONObject jsonObject   = (JSONObject) new JSONTokener(errorText).nextValue();

      titleValue = (String)jsonObject.get("Title");

    } catch (JSONException e) {
      Log.e("PurchaseManager", " Exception "+e );
    }
    return titleValue;
  }

  /**
   * -1 marks a JSON failure; the error handler still stores and uses that value.
   */
  private float parseErrorPrice(String errorText) {
    float value = -1;
    try {

      JSONObject jsonObject   = (JSONObject) new JSONTokener(errorText).nextValue();
      String priceValue = (String)jsonObject.get("Price");
      value = Float.parseFloat(priceValue);
    } catch (JSONException e) {
      Log.e("PurchaseManager", " Exception "+e );
    }
    return value;
  }

  /**
   * Runs on the thread started by storeItem. A delivery id of 0 from the lookup answers not
   * authorized with no failure reason and sends nothing. Otherwise the request is registered
   * before sending so the reply can find it.
   */
  private void doAppAuthorizationCheck(String ean, String subscriptionEan, String responseKey) {
    Context context = requestHandler.getContext();
    try {
      String requestIdStr = null;
      try {
        AppAuthorizationRequest appAuthorizationRequest = new AppAuthorizationRequest(ean, subscriptionEan, responseKey);
        long deliveryId = requestHandler.getCloudServiceHandler().getProductId(context, appAuthorizationRequest.getEan(), 0L);
        Log.d("PurchaseManager", "doAppAuthorizationCheck: for ean = " + ean + " deliveryId = " + deliveryId);
        if(deliveryId != 0) {
          requestHandler.beginRequest();
          appAuthorizationRequest.setDeliveryId2(deliveryId);
          requestIdStr = requestHandler.newRequestId();
          appAuthorizationRequests.put(requestIdStr, appAuthorizationRequest);
          requestHandler.sendRequest(createAppAuthorizedCheckRequest(appAuthorizationRequest, requestIdStr));
        }
        else{
          sendAppAuthorizationCheckResponse(0,0, appAuthorizationRequest);
        }
      } catch (Exception e) {
        Log.e("PurchaseManager", "Purchase check request failed due to exception", e);
        // A failed check also sends a failed purchase-complete broadcast and shows the purchase
        // error dialog.
        sendPurchaseCompleteIntent(true, ean, false);
        String errorMessage = getPurchaseErrorTitle();
        LaunchUtils.showErrorDialogWithFeedback(context,ean, errorMessage,"", -311, "","", false);
        if(requestIdStr != null)
          appAuthorizationRequests.remove(requestIdStr);
      }
    } finally {
      requestHandler.endRequest();
    }
  }

  /**
   * Runs on the thread started by queueUpload. The id is registered in purchaseRequests, and the
   * ean in subscriptionInfos and creditPurchases where relevant, all before sending, so any reply
   * finds complete state.
   */
  private void doPurchase(String ean, String subscriptionEan, int subscriptionType, boolean isCredit, long profileIdList[], int rentalDays, float onlinePrice) {
    try
    {
      Context context = requestHandler.getContext();
      String requestIdStr = null;
      try
      {
        requestHandler.beginRequest();
        requestIdStr = requestHandler.newRequestId();
        purchaseRequests.put(requestIdStr, ean);
        // A subscription entry is made only when a subscription ean is given; the error handler
        // uses its absence to treat the item as a plain product.
        if (null != subscriptionEan) {
          subscriptionInfos.put(ean, new SubscriptionInfo(subscriptionEan, subscriptionType));
        }
        if(isCredit)
          creditPurchases.put(ean, new PurchaseStatus(ean, true));
         long requestId = requestHandler.sendRequest(createPurchaseRequest(ean, requestIdStr, profileIdList, rentalDays, onlinePrice));

        Log.debugFile(context, "PurchaseManager", "doPurchase completed. requestId = " + requestId);
      } catch (Exception e) {
        Log.debugFile(context, "PurchaseManager", "doPurchase failed due to exception", e);
        sendPurchaseCompleteIntent(true, ean, false);
        String errorMessage = getPurchaseErrorTitle();
        LaunchUtils.showErrorDialogWithFeedback(context,ean, errorMessage,"", -311, "","", false);
        // On failure every entry made above is undone. The ean-keyed entries are removed only when
        // an id was obtained, since they are put after it.
        if(requestIdStr != null) {
          purchaseRequests.remove(requestIdStr);
          if(null != subscriptionEan) {
            subscriptionInfos.remove(ean);
          }
          if(isCredit)
            creditPurchases.remove(ean);
        }
      }
    } finally {
      requestHandler.endRequest();
    }
  }

  /**
   * Creates the app-check map if needed, then runs the check off the caller's thread.
   */
  @Override
  public void storeItem(final String ean, final String subscriptionEan, final String responseKey) {
    if(appAuthorizationRequests == null)
      appAuthorizationRequests = new ConcurrentHashMap(2);

    new Thread(() -> doAppAuthorizationCheck(ean, subscriptionEan, responseKey)).start();
  }

  /**
   * Creates the purchase, subscription and credit maps if needed, then runs the purchase off the
   * caller's thread.
   */
  @Override
  public void queueUpload(final String ean, final long[] profileIdList, final int rentalDays, final float price, final String subscriptionEan, final int subscriptionType, final  boolean isCredit)
  {
    if(purchaseRequests == null)
      purchaseRequests = new ConcurrentHashMap(3);

    if(subscriptionInfos == null){
      subscriptionInfos = new ConcurrentHashMap(3);
    }

    if(creditPurchases == null){
      creditPurchases = new ConcurrentHashMap(3);
    }
    Log.debugFile(requestHandler.getContext(), "PurchaseManager", "doPurchase: calling execute on cloud request handler for ean = " + ean + " Subscription Ean = " + subscriptionEan + " Subscription Type = " + subscriptionType);
    new Thread(() -> doPurchase(ean, subscriptionEan, subscriptionType, isCredit, profileIdList,rentalDays,price)).start();
  }

  /**
   * Starts an account-less sample download for the given ean on a new thread.
   */
  @Override
  public void deleteItem(final String sampleEan) {
    if(sampleDownloadRequests == null)
      sampleDownloadRequests = new ConcurrentHashMap(3);

    Log.d("PurchaseManager", "doSampleDownload: calling execute on cloud request handler for ean = " + sampleEan);
    new Thread(() -> doSampleDownload(sampleEan)).start();
  }

  /**
   * Starts a subscription cancellation for the ean on a new thread.
   */
  @Override
  public void fetchItem(String ean)
  {
    if(cancelSubscriptionRequests == null) {
      cancelSubscriptionRequests = new ConcurrentHashMap(2);
    }
    Log.d( "PurchaseManager", "doSubscriptionCancel: calling execute on cloud request handler for ean = " + ean);

    new Thread( () -> doSubscriptionCancel(ean)).start();
  }

  /**
   * Marks a pending purchase as paid with credits; only the credit flag is read.
   */
  private class PurchaseStatus {
    private boolean credit = false;
    private String ean;

    PurchaseStatus(String ean, boolean credit) {
      this.ean = ean;
      this.credit = credit;
    }

    boolean isCredit() {
      return credit;
    }
  }

  /**
   * Holds the subscription ean and type for a pending purchase. Type 1 selects the issue-price
   * update path in the error handler; any other type selects the purchase-option update.
   */
  private class SubscriptionInfo {
    private int subscriptionType;
    private String subscriptionEan;

    SubscriptionInfo(String subscriptionEan, int subscriptionType)
    {
      this.subscriptionEan = subscriptionEan;
      this.subscriptionType = subscriptionType;
    }
    int getSubscriptionType()
    {
      return subscriptionType;
    }

    String getSubscriptionEan()
    {
      return subscriptionEan;
    }

  }

  /**
   * Holds the response key used to address the answer broadcast. deliveryId is set only after a
   * non-zero lookup in doAppAuthorizationCheck.
   */
  private class AppAuthorizationRequest {
    private long deliveryId;
    private String ean;
    private String subscriptionEan;
    private String responseKey;
    AppAuthorizationRequest(String ean, String subEan, String responseKey) {
      this.ean = ean;
      subscriptionEan = subEan;
      this.responseKey = responseKey;
    }

    String getResponseKey() {
      return responseKey;
    }

    long getDeliveryId() {
      return deliveryId;
    }

    String getEan() {
      return ean;
    }

    void setDeliveryId2(long deliveryId) {
      this.deliveryId = deliveryId;
    }
  }

  /**
   * Empties every map without ending the requests in flight. A reply for a cleared id matches no
   * entry and ends in the unexpected-id branch of handleCloudResponse.
   */
  @Override
  public void flush() {
    if(sampleDownloadRequests != null)
      sampleDownloadRequests.clear();
    if(purchaseRequests != null)
      purchaseRequests.clear();
    if(appAuthorizationRequests != null)
      appAuthorizationRequests.clear();
    if(subscriptionInfos != null)
      subscriptionInfos.clear();
    if(creditPurchases != null)
      creditPurchases.clear();
    if(cancelSubscriptionRequests != null)
      cancelSubscriptionRequests.clear();
   }
}
