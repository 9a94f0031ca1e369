/*
 * Handles the outcome of each cloud request, on both the success and the failure path. The request
 * type is found by looking up the request's identifier in the inherited requestInfoMap, and each
 * type then gets its own protobuf parser and completion notice. Sync responses drive the category
 * state: reset at the start of a sequence, then acks, incoming items and anchors are applied, and
 * initial-sync flags are cleared once done. Failed sync requests are retried through
 * SyncRetryThread, counting down the shared pendingSyncCount and the retryAfter15Minutes flag.
 * Each handler produces a doTriggerNext flag that decides when cloudClient.endSync is called.
 */
package com.bn.nook.cloud.sync;

import android.content.Context;
import android.os.SystemClock;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.extras.Extras;
import com.bn.gpb.sync.v2.SyncGPB;
import com.bn.gpb.sync.v2.SyncUpgradeGPB;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.NookSystemUtils;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.List;

import app.cloud.BaseSyncAdapter;
import app.cloud.SyncHost;
import com.bn.cloud.CloudApi.CloudResponse;
import debug.DebugConfig;
import app.devicecontent.ProductSyncAdapter;

/**
 * Retry state, category arrays, adapters and the request map are inherited fields of SyncManager
 * that this class reads and updates while handling responses.
 */
public class CloudSyncManager extends SyncManager {

    private static final String TAG = "CloudSyncManager";

    //------------------------------------------------------------------------

    class SyncRetryThread extends SyncManager.RetryTask {

        /**
         * The reason is passed straight to RetryTask; doRetrySync always builds this task with
         * reason 0.
         */
        SyncRetryThread(int aReason) {
            super(aReason);
        }


        /**
         * Runs on the executor. It waits, then issues a fresh sync request for the same
         * syncCategory.
         */
        @Override
        public void execute() {

            try {
                if (DebugConfig.enabled) {
                    Log.d(TAG, "SyncRetryThread: started");
                }


                final long k_sleepSlice = 1500;
                // The wait is in milliseconds and grows as retries are used up: (5 -
                // pendingSyncCount) * 1500. For example, pendingSyncCount 4 gives 1500 ms, 2 gives
                // 4500 ms and 0 gives 7500 ms.
                long numOfSleepSlices = (5 - pendingSyncCount) * k_sleepSlice;
                if (DebugConfig.enabled) {
                    Log.d(TAG, "SyncRetryThread: calling sleep for " + numOfSleepSlices + " milliseconds");
                }

                // The sleep is wrapped in a beginSync/endSync pair on the cloud client, so each
                // begin has a matching end even though no request is made during the wait.
                cloudClient.beginSync();
                SystemClock.sleep(numOfSleepSlices);
                cloudClient.endSync();

                Log.w(TAG, "SyncRetryThread: done with sleep, calling makeSyncRequest:");

                // The initial-sync flag is read again from SyncPrefs, so the retry sends the same
                // kind of request as the one that failed.
                makeSyncRequest(syncCategory, SyncPrefs.isInitialCloudSync(getContext()));
            } catch (Throwable tex) {
                // A failure inside the retry is not retried again. It is reported through
                // doSyncError with the same category and initial flag.
                Log.e(TAG, "exception in retry thread",tex);
                doSyncError(syncCategory, SyncPrefs.isInitialCloudSync(getContext()));
            }
        }
    }

    //------------------------------------------------------------------------

    CloudSyncManager(Context context, BnCloudRequestClient cloudClient) {
        super(context, cloudClient);

    }

    //------------------------------------------------------------------------

    @Override
    protected long getRetryIntervalMillis() {
        // 900000 ms is 15 minutes, the interval that matches the retryAfter15Minutes flag set on
        // the failure path.
        return 900000L;
    }


    //------------------------------------------------------------------------

    @Override
    protected boolean handleRequestResponse(long requestId, CloudResponse cloudResp, com.bn.gpb.GpbCommons.Error error) {

        // Failure path. The return value tells the caller whether to move to the next request.
        // Unless a sync retry was scheduled, doSyncError is always reported, and the finally block
        // always ends the sync on the cloud client, even when the type is unknown or a handler
        // throws.
        if (DebugConfig.enabled) {
            Log.file(TAG, "handleBnCloudErrorResponse called with requestId = " + requestId + "; status = " + cloudResp
                        + "; Error  = " +  ((error != null) ? error.getErrorCode() + " : " + error.getErrorDesc() : "null"));

        }
        // The request is matched by the string identifier on the response, not by the numeric
        // requestId. That identifier is the key used in requestInfoMap.
        String requestIdStr = cloudResp.getIdentifier();
        // Null when the identifier is not in the map. Such a request skips all per-type handling
        // below but still reaches the finally block.
        String requestType =  getRequestType(requestIdStr);

        // With no error object, both the analytics code and the breadcrumb text fall back to "NA".
        String errorCode = ((error != null) ? error.getErrorCode(): "NA");
        String errorDesc = ((error != null) ? error.getErrorText(): "NA");
        boolean doTriggerNext = false;

        // Failure analytics are sent only for sync requests, and before any retry decision, so
        // each failed attempt is reported even if it will be retried.
        if (requestType != null && requestType.equals("syncRequest")) {
            AnalyticsManager.getSyncedData().mStatus = "ERROR";
            AnalyticsManager.getSyncedData().mErrorCode = errorCode;
            AnalyticsManager.getSyncedData().mSyncType = getSyncTypeName(false);
            AnalyticsManager.reportSyncEvent(null);
            CrashTracker.leaveBreadcrumb("Error code: " + errorCode  +" Error Description: " +errorDesc) ;
            CrashTracker.failUserflow("Sync");
        }

        // stays true unless a sync retry has been scheduled
        boolean notifyFailure = true;
        try {
            if (requestType != null && isValidCloudResponse(requestType)) {
                if (requestType.equals("syncRequest")) {
                    // Set before doRetrySync, which may flip it on the last retry. Trace with
                    // pendingSyncCount 1: a timeout (-132) sets true, and doRetrySync drops the
                    // count to 0 and flips it to false; any other error sets false, which is then
                    // flipped to true.
                    retryAfter15Minutes = isTimeoutError(error);

                    // Stays true only when no retry was scheduled, so the finally block reports
                    // the sync error only once retries run out.
                    notifyFailure = !doRetrySync(error);

                    Log.e(TAG, "onBnCloudErrorResponse: syncUserInitiated = " + isUserInitiatedSync() + " / retryAfter15Minutes = " + retryAfter15Minutes);
                    // For a user-initiated sync, the caller is told to go on only when the
                    // 15-minute retry flag is set.
                    if (!isUserInitiatedSync() || retryAfter15Minutes) {
                        doTriggerNext = true;
                    }
                } else if (requestType.equals("cfuRequest")) {
                    // A failed check-for-update only reports failure. doTriggerNext stays false
                    // here.
                    sendCfuComplete(false);
                } else if (requestType.equals("getRPRequest")) {
                    sendGetReadPositionComplete(false, requestIdStr);
                    doTriggerNext = true;
                } else if (requestType.equals("setRPRequest")) {
                    CloudService.onSyncFailedRetryOnConnect();
                    doTriggerNext = true;
                } else if (requestType.equals("upgradeRequest")) {
                    onUpgradeRequestComplete(false, false, 0);
                    doTriggerNext = true;
                } else if (requestType.equals("heartBeatRequest")) {
                    doTriggerNext = true;
                } else if (requestType.equals("addSamplesRequest")) {
                    RequestInfo reqInfo = (RequestInfo) requestInfoMap.get(requestIdStr);
                    // For addSamples requests the RequestInfo tag holds a Boolean flag. A missing
                    // entry defaults it to false.
                    boolean readPosition = (reqInfo != null) ? (Boolean)reqInfo.tag : false;
                    sendAddSamplesToLockerComplete(false, readPosition);
                } else if (requestType.equals("addSideloadRPRequestType")) {
                    doTriggerNext = true;
                }

                if (DebugConfig.enabled) {
                    Log.d(TAG, "handleBnCloudErrorResponse: removing from map: requestIdStr = " + requestIdStr);

                }
                // Removed only for recognised request types; an unknown identifier was never in
                // the map anyway.
                requestInfoMap.remove(requestIdStr);
            } else {
                Log.d(TAG, "handleBnCloudErrorResponse: should not occur");
            }
        } catch (Throwable t) {
            Log.d(TAG, "Error in handleBnCloudErrorResponse", t);
        } finally {
            if (notifyFailure) {
                doSyncError(syncCategory, SyncPrefs.isInitialCloudSync(getContext()));
            }
            cloudClient.endSync();
        }

        return doTriggerNext;
    }


    /**
     * A null error is never treated as a timeout. Otherwise the error code string is compared with
     * "-132".
     */
    private boolean isTimeoutError(com.bn.gpb.GpbCommons.Error error) {
        boolean result = false;
        if (error != null) {
            result = error.getErrorCode().equals(String.valueOf(-132)) ;
        }
        return result;
    }
    //------------------------------------------------------------------------

    private void onAddSamplesComplete(boolean isPreConfigSync, boolean error) {
        if (DebugConfig.enabled) Log.d(TAG, "handleAddSamplesToLockerResponse onComplete called error = " + error);

        // The callback passes an error flag, so it is inverted to the success flag expected by
        // sendAddSamplesToLockerComplete. The sync is then ended, because the response handler
        // returned false and left that to this callback.
        sendAddSamplesToLockerComplete((error == false), isPreConfigSync);
        cloudClient.endSync();
    }

    //------------------------------------------------------------------------

    private boolean doRetrySync(com.bn.gpb.GpbCommons.Error error) {
        // Returns true when a retry task was queued. Trace from pendingSyncCount 2: the first
        // failure queues a task and leaves 1; the second queues one and leaves 0, toggling
        // retryAfter15Minutes; the third finds 0, ends the sync and returns false.
        boolean doRetrySync = false;
        Log.d(TAG, "doRetrySync called with error" + error);
        if (DebugConfig.enabled) {
            Log.d(TAG, "doRetrySync called: m_syncRetryCount = " + pendingSyncCount);
        }

        if (pendingSyncCount > 0) {
            doRetrySync = true;
            executor.execute(new SyncRetryThread(0));
            --pendingSyncCount;

            // The toggle happens only when the last retry is handed out, so whether the next
            // failure triggers a move to the next request depends on the flag set here.
            if (pendingSyncCount == 0) {
                if (retryAfter15Minutes == false) {
                    Log.d(TAG, "final retry. if it fails, setting variable to retry after 15 minutes");
                    retryAfter15Minutes = true;
                }
                else {
                    Log.d(TAG, "m_syncRetryAfter15Minutes was already true...setting it to false now");
                    retryAfter15Minutes = false;
                }
            }
        } else { // no more retries left
            Log.d(TAG, "no more retries left...giving up on Sync");
            doRetrySync = false;
            cloudClient.endSync();
        }
       return(doRetrySync);
    }

    //------------------------------------------------------------------------

    private String getRequestType(String requestIdStr) {
        // A null identifier never reaches the map and yields null, just like an unknown one.
        RequestInfo reqInfo = (requestIdStr != null) ? (RequestInfo) requestInfoMap.get(requestIdStr) : null;
        String requestType = null;
        if (reqInfo != null) {
            if (DebugConfig.enabled) {
                Log.d(TAG, "getRequestType: found RequestInfo object in map for requestIdStr = " + requestIdStr + " with type = " + reqInfo.requestType);
            }
            requestType = reqInfo.requestType;
        } else {
            Log.d(TAG, "getRequestType:  info for requestIdStr = " + requestIdStr + " not found in requestIdMap");
        }

        return requestType;
    }

    //------------------------------------------------------------------------

    private boolean handleAddSamplesToLockerResponse(byte[] responseBuf, boolean isPreConfigSync) {
        // Starts true so that a parse failure or an empty response reports failure at the end of
        // the method. It becomes false once the work is handed to the callback.
        boolean doTriggerNext = true;
        // The labelled block lets the empty-response case exit early and still reach the failure
        // report below.
        to: {
            try {
                SyncGPB.AddItemsToLockerResponseV1 resp = SyncGPB.AddItemsToLockerResponseV1.parseFrom(responseBuf);

                // A response with zero items is treated as a failed add: the method returns true
                // and sends a false completion.
                if (resp.getItemCount() <= 0) {
                    Log.d(TAG, "handleAddSamplesToLockerResponse response item count = " + resp.getItemCount());
                    doTriggerNext = true;
                    break to;
                }

                int itemCount = resp.getItemCount();

                if (DebugConfig.enabled) Log.d(TAG, "handleAddSamplesToLockerResponse: resp has itemCount = " + itemCount);

                // from here on the completion is reported by the callback
                doTriggerNext = false;

                // Collects the sync items of every added item into one flat list for processing.
                ArrayList itemList = new ArrayList<>();
                List<SyncGPB.AddedItemV1> addedItems = resp.getItemList();
                ArrayList<SyncHost.DownloadInfo> downloadInfoList = new ArrayList<SyncHost.DownloadInfo>();

                // Captures the Boolean tag, so the completion reports the same flag that was
                // stored with the request.
                SyncManager.SyncCallback callback = error -> onAddSamplesComplete(isPreConfigSync, error);

                for (SyncGPB.AddedItemV1 addedItem : addedItems) {
                    if (DebugConfig.enabled) Log.d(TAG, "handleAddSamplesToLockerResponse: got item with ean = " + addedItem.getEan() + " has syncitem count = " + addedItem.getItemsCount());
                    // Added items with no sync items are logged and skipped, and they get no
                    // DownloadInfo entry.
                    if (addedItem.getItemsCount() > 0) {
                        itemList.addAll(addedItem.getItemsList());
                        SyncHost.DownloadInfo downloadInfo = new SyncHost.DownloadInfo (addedItem.getEan(), addedItem.getDownloadUrlsList());
                        downloadInfo.setContent(addedItem.getLicenseFile(), addedItem.getMediaType(), null, 0);
                        downloadInfoList.add(downloadInfo);
                    } else {
                        Log.d(TAG, "handleAddSamplesToLockerResponse: got item with ean = " + addedItem.getEan() + " with invalid syncItemCount !!!!!!!!!!!!!!!!");
                    }
                }

                if (DebugConfig.enabled) Log.d(TAG, "handleAddSamplesToLockerResponse: calling doProcessSyncItems with item count = " + itemList.size());

                // The items, download info and callback are handed off together. Completion and
                // endSync now come through onAddSamplesComplete, not through the return value.
                cloudClient.getCloudService().processSyncItemsWithListener(itemList, downloadInfoList, callback);

                doTriggerNext = false;
            }
            catch (InvalidProtocolBufferException invalidExc) {
                Log.d(TAG, "Cannot parse AddItemsToLockerResponseV1 response", invalidExc);
            }
            catch (Throwable t) {
                Log.d(TAG, "handleAddSamplesToLockerResponse: Throwable thrown during processing of response", t);
            }
        }


        // Reached with true only when nothing was handed off. The failure is reported here, and
        // the caller ends the sync.
        if (doTriggerNext) {
            sendAddSamplesToLockerComplete(false, isPreConfigSync);
        }

        return doTriggerNext;
    }

    //------------------------------------------------------------------------

    private void handleBnCloudCFUResponse(byte[] responseBuf) {

            try {
                // When items are present, they go to processSyncItems and no completion is sent
                // here. sendCfuComplete(true) is sent only for an empty response.
                Extras.CheckForUpdateResponseV1 resp = Extras.CheckForUpdateResponseV1.parseFrom(responseBuf);
                int itemCount = resp.getItemsCount();
                if (DebugConfig.enabled) Log.d(TAG, "handleBnCloudCFUResponse:  itemCount = " + itemCount);

                if (itemCount > 0) {
                    cloudClient.getCloudService().processSyncItems(resp.getItemsList(), 2, null);
                } else {
                    sendCfuComplete(true);
                }
            }
            catch (InvalidProtocolBufferException invalidExc) {
                Log.d(TAG, "Cannot parse CheckForUpdateResponseV1 response", invalidExc);
                sendCfuComplete(false);
            }
            catch (Throwable t) {
                Log.d(TAG, "handleBnCloudCFUResponse: Throwable thrown during processing of response", t);
                sendCfuComplete(false);
            }
    }

    //------------------------------------------------------------------------

    private boolean handleUpgradeResponse(byte[] responseBuf) {
        // Defaults passed to onUpgradeRequestComplete if parsing or processing fails: no
        // continuation, no success, anchor 0.
        long anchor = 0;
        boolean continueUpgrade = false;
        boolean success = false;
        boolean doTriggerNext = true;

            // The labelled block lets an empty response skip the completion call at the end of the
            // block.
            to:
            {
                try {
                    SyncUpgradeGPB.SyncUpgradeResponseV1 resp = SyncUpgradeGPB.SyncUpgradeResponseV1.parseFrom(responseBuf);
                    int itemCount = resp.getDataCount();

                    if (itemCount > 0) {
                        if (DebugConfig.enabled) Log.d(TAG, "handleUpgradeResponse:  itemCount = " + itemCount);
                        // Upgrade data is always applied through the adapter registered for the
                        // LIBRARYOBJECT category, cast to ProductSyncAdapter.
                        ProductSyncAdapter leAdapter  = (ProductSyncAdapter)categoryAdapters.get(com.bn.gpb.sync.SyncGPB.SyncCategoryType.LIBRARYOBJECT_VALUE);

                        leAdapter.processUpgradeData(resp.getDataList());
                        continueUpgrade = resp.getContinuationNeeded();
                        // While the server needs continuation, the caller is told not to move on,
                        // so the sync stays open for the next upgrade round.
                        doTriggerNext = !continueUpgrade;
                        anchor = resp.getAnchor();
                    } else {
                        doTriggerNext = true;
                        break to;   // onUpgradeRequestComplete is not called in this case
                    }
                    success = true;
                }
                catch (InvalidProtocolBufferException invalidExc)
                {
                    Log.d(TAG, "Cannot parse SyncUpgradeResponseV1 response", invalidExc);
                }
                catch (Throwable t)
                {
                    Log.d(TAG, "handleUpgradeResponse: Throwable thrown during processing of response !!!!!!!!!!!: ", t);
                }
                // Reached on success and after either exception. For example, 10 data items with
                // continuation needed and anchor 500 give onUpgradeRequestComplete(true, true,
                // 500) and a return value of false.
                onUpgradeRequestComplete(continueUpgrade, success, anchor);
            }

        return doTriggerNext;
    }

    //------------------------------------------------------------------------

    private void handleSetRPResponse(byte[] responseBuf, String requestId) {

            try {
                // Only a server ack is acted on. It is wrapped in a one-element list because
                // processSyncAcks takes a list.
                SyncGPB.SetCurrentReadPositionResponseV1 resp = SyncGPB.SetCurrentReadPositionResponseV1.parseFrom(responseBuf);
                Log.d(TAG, "Synchronizing LRP: resp.hasAck() = " + resp.hasAck());
                if (resp.hasAck()) {
                    Log.d(TAG, "handleSetRPResponse: rp ack found - calling processAcks");
                    List<com.bn.gpb.sync.SyncGPB.SyncAck> ackList = new ArrayList<com.bn.gpb.sync.SyncGPB.SyncAck>(1);
                    ackList.add(resp.getAck());
                    cloudClient.getCloudService().processSyncAcks(ackList);
                }
            }
            catch (InvalidProtocolBufferException invalidExc) {
                Log.d(TAG, "Cannot parse SetCurrentReadPositionResponseV1 response", invalidExc);
            }
            catch (Throwable t) {
                Log.d(TAG, "handleSetRPResponse: Throwable thrown during processing of response", t);
            }

        // This handler removes its own map entry, even after a parse failure, because
        // onCloudResponse leaves setRPRequest entries in place.
        requestInfoMap.remove(requestId);

    }

    //------------------------------------------------------------------------

    private void handleGetRPResponse(byte[] responseBuf, String requestId) {

            try {
                // If the response has no read position, no completion is sent from here.
                com.bn.gpb.sync.SyncGPB.CurrentReadPositionResponseV1 resp = com.bn.gpb.sync.SyncGPB.CurrentReadPositionResponseV1.parseFrom(responseBuf);
                Log.d(TAG, "Synchronizing LRP: resp.hasReadPosition() = " + resp.hasReadPosition());
                if (resp.hasReadPosition()) {
                    com.bn.gpb.sync.SyncGPB.SyncItem rpItem = resp.getReadPosition();

                    // compare the modTime stored in the requestInfo with the item's and only process the item if it changed
                    RequestInfo reqInfo = (RequestInfo) requestInfoMap.get(requestId);
                    if (DebugConfig.enabled) {
                        Log.d(TAG, "RequestInfo modTime value = " + reqInfo.modTime + " item modTime = " + rpItem.getModTime());
                        Log.d(TAG, "Synchronizing LRP: RequestInfo modTime value = " + reqInfo.modTime + ", item modTime = " + rpItem.getModTime() + ", requestIdStr = " + requestId);
                    }

                    // An unchanged modTime means there is nothing to apply, so the completion is
                    // sent at once.
                    if (reqInfo.modTime == rpItem.getModTime()) {
                        if (DebugConfig.enabled) Log.d(TAG, "handleGetRPResponse: rp sync item found with same modTime - sending getRPComplete");
                        sendGetReadPositionComplete(false, requestId);
                    } else {
                        if (DebugConfig.enabled) Log.d(TAG, "handleGetRPResponse: rp sync item found with different modTime - calling doProcessSyncItems");
                        List<com.bn.gpb.sync.SyncGPB.SyncItem> rpList = new ArrayList<com.bn.gpb.sync.SyncGPB.SyncItem>(1);
                        rpList.add(rpItem);
                        // The requestId is passed along with the item, and onCloudResponse keeps
                        // the map entry for getRPRequest, so the entry is still present while the
                        // item is processed.
                        cloudClient.getCloudService().processSyncItems(rpList, 3, requestId);
                    }
                }
            } catch (InvalidProtocolBufferException invalidExc) {
                Log.d(TAG, "Cannot parse CheckForUpdateResponseV1 response", invalidExc);
                sendGetReadPositionComplete(false, requestId);
            }
            catch (Throwable t) {
                Log.d(TAG, "handleBnCloudCFUResponse: Throwable thrown during processing of response !!!!!!!!!!!: ", t);
                sendGetReadPositionComplete(false, requestId);
            }
    }

    //------------------------------------------------------------------------

    private boolean handleHeartBeatResponse(byte[] responseBuf) {

        // The status is only parsed and logged. Parse errors are swallowed, and the method always
        // returns true.
        try {
            GpbAccount.HeartBeatResponseV1 resp = GpbAccount.HeartBeatResponseV1.parseFrom(responseBuf);
            if (DebugConfig.enabled) Log.d(TAG, "handleHeartBeatRequestResponse:  status = " + resp.getStatus());
        }
        catch (InvalidProtocolBufferException invalidExc) {
            Log.d(TAG, "handleHeartBeatRequestResponse: Cannot parse  response", invalidExc);
        }
        catch (Throwable t) {
            Log.d(TAG, "handleHeartBeatRequestResponse: Throwable thrown during processing of response", t);
        }

        return true;
    }

    //------------------------------------------------------------------------

    private void processCategories(List<com.bn.gpb.sync.SyncGPB.SyncCategory> categoryList) {
        // Runs after acks and items are applied, so anchors advance only once the data they cover
        // has been processed.
        for (com.bn.gpb.sync.SyncGPB.SyncCategory category : categoryList) {
            com.bn.gpb.sync.SyncGPB.SyncCategoryType categoryType = category.getCategoryType();
            if (isEntitlementOrReadPosition(categoryType)) {
                // Any entitlement or read-position category in the response marks that a result
                // broadcast is needed.
                needsResultBroadcast = true;
            }

            com.bn.gpb.sync.SyncGPB.SyncError syncError = null;
            if (category.hasError()) {
                syncError = category.getError();
                if (DebugConfig.enabled) Log.d(TAG, "CategoryType: " + categoryType + " has syncError = " + syncError + " syncErrorCode = " + syncError.getErrorCode());
            }

            // the server asks for a full replace of this category
            if (syncError != null && syncError.hasErrorCode() && syncError.getErrorCode().equals("SI0029")) {
                if (DebugConfig.enabled) Log.d(TAG, "CategoryType: " + categoryType + " got k_syncError_ReplaceNeeded....resetting anchor to 0");
                // The anchor is reset and the rest of the loop is skipped, so no anchor from this
                // response is stored for that category.
                doResetCategoryAnchor(categoryType);
                continue;
            }

            if (DebugConfig.enabled) Log.d(TAG, "CategoryType: " + categoryType + " Last Anchor: " + category.getLastAnchor());

            // Anchors are stored only for categories in mode 1. If the category's adapter reports
            // a conflict, the old anchor is kept, so the same changes are fetched again.
            if (categorySyncMode[categoryType.getNumber()] == 1) {
                if (!((BaseSyncAdapter) categoryAdapters.get(categoryType.getNumber())).hasConflict()) {
                    Log.d(TAG, "updating the anchor");
                    dbAdapter.updateCategoryAnchor(categoryType, category.getLastAnchor());
                } else {
                    Log.d(TAG, "Not updating the anchor because of conflict. We use the last anchor");
                }
                // The start anchor is optional in the response and is written only when present.
                if (category.hasStartAnchor()) {
                    long startAnchor = category.getStartAnchor();
                    if (DebugConfig.enabled) Log.d(TAG, "CategoryType: " + categoryType + " Start Anchor: " + category.getStartAnchor());
                    dbAdapter.updateCategoryStartAnchor(categoryType, startAnchor);
                }
            } else {
                if (DebugConfig.enabled) Log.d(TAG, "processCategories: not updating catgeforyInfo for category = " + categoryType + " because synced state is false!!!!");
            }
        }
    }

    //------------------------------------------------------------------------

    private void resetCategorySyncedState() {
        Log.d(TAG, "resetCategorySyncedState");
        // Indexes 0 to categoryCount-1 are also used as category type numbers for valueOf and the
        // adapter lookup.
        for (int i = 0; i < categoryCount; i++) {
            // Categories in mode 2 are replaced. ABC drops its local data at once (through its
            // adapter, where one is registered) and needs no later replace. Every other category
            // is flagged in categoryReplaceNeeded instead.
            if (categorySyncMode[i] == 2) {
                // A null second argument is passed for every category in mode 2.
                boolean replaced = dbAdapter.deleteItem(com.bn.gpb.sync.SyncGPB.SyncCategoryType.valueOf(i), null);
                if (DebugConfig.enabled) Log.d(TAG, "resetCategorySyncedState:  replace of sync adapter db for category: " + i + " = " + replaced);
                if (i == com.bn.gpb.sync.SyncGPB.SyncCategoryType.ABC.getNumber()) {
                    if (DebugConfig.enabled) Log.d(TAG, "resetCategorySyncedState: calling ABC adapter to removeAllLocalData");
                    if (categoryAdapters.get(i) != null) {
                        ((BaseSyncAdapter) categoryAdapters.get(i)).performSync();
                    }
                    forceReplaceCategory[i] = false;
                } else {
                    if (DebugConfig.enabled) Log.d(TAG, "resetCategorySyncedState: setting m_categoryReplaceNeeded to true for cat = " + com.bn.gpb.sync.SyncGPB.SyncCategoryType.valueOf(i));
                    forceReplaceCategory[i] = true;
                }
            } else {
                forceReplaceCategory[i] = false;
            }
            // Every category leaves this reset in mode 1, before processCategoryStates reads the
            // new response.
            categorySyncMode[i] = 1;
        }
    }

    //------------------------------------------------------------------------

    private void handleBnCloudSyncResponse(byte[] responseBuf) {

        // Captured first because the initial-sync flag can be cleared below, while doSyncComplete
        // still needs the value from before this response.
        boolean wasInitialSync = SyncPrefs.isInitialCloudSync(getContext());
        if (DebugConfig.enabled) Log.d(TAG, "handleBnCloudSyncResponse initialSync value: " + wasInitialSync);
        // The priority of the calling thread is lowered and not restored, so work that follows on
        // this thread also runs at the lowest priority.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
        List<com.bn.gpb.sync.SyncGPB.SyncCategory> categoryList = null;
        if (responseBuf != null) {
            try {
                // The result and the category reset happen only at the start of a sequence.
                // Continuation responses add to the same SyncResult.
                if (!hasContinuationPending()) {
                    syncResult = new SyncResult(this.getContext(), categoryCount, true);
                    resetCategorySyncedState();
                }
                com.bn.gpb.sync.SyncGPB.SyncResponseV1 resp = com.bn.gpb.sync.SyncGPB.SyncResponseV1.parseFrom(responseBuf);
                categoryList = resp.getCategoryList();
                // Category states are applied before acks and items, on top of the mode 1 defaults
                // set by the reset.
                processCategoryStates(categoryList);
                int ackCount = resp.getAcksCount();
                if (DebugConfig.enabled) Log.d(TAG, "ackCount: " + ackCount);
                if (ackCount > 0) {
                    processAcks(resp.getAcksList());
                    processAllAcks();
                }
                int syncItemCount = resp.getItemsCount();
                if (DebugConfig.enabled) Log.d(TAG, "syncItemCount: " + syncItemCount);
                if (syncItemCount > 0) {
                    // Items are prepared first and then processed in one pass. If either call
                    // throws, the catch below also skips processCategories, so no anchors move.
                    prepareIncomingSyncItems(resp.getItemsList());
                    processIncomingSyncItems(true);
                }
                int catCount = resp.getCategoryCount();
                if (DebugConfig.enabled) Log.d(TAG, "catCount: " + catCount);
                if (catCount > 0) {
                    processCategories(resp.getCategoryList());
                }

                // The completion bookkeeping runs only on the last response of a sequence.
                if (!hasContinuationPending()) {
                    // A full sync (syncCategory -1) that started as initial ends the initial state
                    // only if LIBRARYOBJECT is still in mode 1. Both initial flags are then
                    // cleared and the library indexes are built.
                    if ((syncCategory == -1) && wasInitialSync && (categorySyncMode[com.bn.gpb.sync.SyncGPB.SyncCategoryType.LIBRARYOBJECT_VALUE] == 1)) {
                        Log.d(TAG, "Initial sync is complete: time spent = " + formatDuration(System.currentTimeMillis() - initStartTime));
                        SyncPrefs.setInitialCloudSync(getContext(), false);
                        SyncPrefs.setInitialLOCloudSync(getContext(), false);
                        Log.d(TAG, "Create DB index");
                        LibraryDao dao = new LibraryDao(getContext(), false);
                        dao.createIndexes();
                        dao.finishIndexing();

                        Log.d(TAG, "Initial sync is complete: incl. dao handling time.... spent = " + formatDuration(System.currentTimeMillis() - initStartTime));
                        cloudClient.endSync();
                        // Zeroed once the initial sync is timed, so the next initial sync starts a
                        // fresh measurement.
                        initStartTime = 0;
                    }
                    boolean isInitialSyncCompleted = NookSystemUtils.isInitialSyncCompleted(getContext());
                    // The same full-sync and LIBRARYOBJECT mode 1 conditions also mark the
                    // system-level initial sync as completed, if it is not yet.
                    if ((syncCategory == -1) && !isInitialSyncCompleted && (categorySyncMode[com.bn.gpb.sync.SyncGPB.SyncCategoryType.LIBRARYOBJECT_VALUE] == 1)) {
                        NookSystemUtils.setInitialSyncCompleted2(getContext(), true);
                    }
                    // Initial video sync ends only for a video-only sync that was requested as
                    // one, with its category in mode 1.
                    if ((syncCategory == com.bn.gpb.sync.SyncGPB.SyncCategoryType.VIDEOENTITLEMENT_VALUE)
                            && isVideoSyncRequested()
                            && (categorySyncMode[com.bn.gpb.sync.SyncGPB.SyncCategoryType.VIDEOENTITLEMENT_VALUE] == 1
                    )) {
                        Log.d(TAG, "Initial video sync is complete");
                        SyncPrefs.setInitialVideoCloudSync(getContext(), false);
                    }
                    if ((syncCategory == com.bn.gpb.sync.SyncGPB.SyncCategoryType.LIBRARYOBJECT_VALUE) && SyncPrefs.isInitialLOCloudSync(getContext()) && (categorySyncMode[com.bn.gpb.sync.SyncGPB.SyncCategoryType.LIBRARYOBJECT_VALUE] == 1)) {
                        Log.d(TAG, "Initial LIBRARYOBJECT sync is complete");
                        SyncPrefs.setInitialLOCloudSync(getContext(), false);
                    }
                }
            } catch (InvalidProtocolBufferException invalidExc) {
                Log.d(TAG, "Cannot parse syncResponseV1 response", invalidExc);
            } catch (Throwable t) {
                Log.d(TAG, "handleBnCloudSyncResponse: Throwable thrown during processing of SyncResponse", t);
            }
        }
        else {
            Log.d(TAG, "handleBnCloudSyncResponse: responseBuf is null, cannot process");
        }
        // Always called, even for a null buffer or a parse failure. The first argument is true
        // only when no continuation is pending, and categoryList stays null when the response was
        // not parsed.
        doSyncComplete(!hasContinuationPending(), wasInitialSync, categoryList);
    }

    //------------------------------------------------------------------------

    @Override
    protected void onCloudResponse(long requestId, String requestIdStr, byte[] responseBuf) {

        // Success path. The response is routed by request type, and then the map entry is removed
        // and the sync ended as the handler decided.
        if (DebugConfig.enabled) {
            Log.d(TAG, "handleBnCloudResponse called for request with ID = " + requestId + " responseBuf length = " + (responseBuf != null ? responseBuf.length : 0));
        }

        String requestType = getRequestType(requestIdStr);
        boolean doRemoveRequest = true;
        boolean doTriggerNext = true;
        // An unrecognised type ends the sync and returns early, without removing any map entry.
        if (!isValidCloudResponse(requestType)) {
            Log.d(TAG, "handleBnCloudErrorResponse: should not occur");
            cloudClient.endSync();
            return;
        }

        if (requestType.equals("syncRequest")) {
            if (DebugConfig.enabled) Log.d(TAG, "processing syncRequest response: " + requestIdStr);
            // A successful sync response clears the 15-minute retry flag set on the failure path.
            retryAfter15Minutes = false;
            handleBnCloudSyncResponse(responseBuf);
            doRemoveRequest = true;
            // While a continuation is pending, the sync is left open so the next part of the
            // response can follow.
            doTriggerNext = !hasContinuationPending();
        } else if (requestType.equals("cfuRequest")) {
            handleBnCloudCFUResponse(responseBuf);
            doRemoveRequest = true;
            doTriggerNext = true;
        } else if (requestType.equals("upgradeRequest")) {
            doTriggerNext = handleUpgradeResponse(responseBuf);
            doRemoveRequest = true;
        } else if (requestType.equals("addSamplesRequest")) {
            RequestInfo reqInfo = (RequestInfo) requestInfoMap.get(requestIdStr);
            boolean readPosition = (reqInfo != null) ? (Boolean)reqInfo.tag : false;
            doTriggerNext = handleAddSamplesToLockerResponse(responseBuf, readPosition);
            doRemoveRequest = true;
        } else if (requestType.equals("setRPRequest")) {
            handleSetRPResponse(responseBuf, requestIdStr);
            // The setRP handler removes its own entry, so removing it again here is skipped.
            doRemoveRequest = false;
            doTriggerNext = true;
        } else if (requestType.equals("getRPRequest")) {
            handleGetRPResponse(responseBuf, requestIdStr);
            // getRP entries are kept, since the requestId is handed to read-position processing.
            doRemoveRequest = false;
            doTriggerNext = true;
        } else if (requestType.equals("addSideloadRPRequestType")) {
            handleAddReadPositionForSideloadResponse(responseBuf);
            doRemoveRequest = true;
            doTriggerNext = true;
        } else if (requestType.equals("heartBeatRequest")) {
            doTriggerNext = handleHeartBeatResponse(responseBuf);
            doRemoveRequest = true;
        }

        // Success analytics are reported once, on the last response of a sync sequence, to close
        // the Sync user flow started on the failure or request path.
        if (requestType.equals("syncRequest") && !hasContinuationPending()) {
            AnalyticsManager.getSyncedData().mStatus="SUCCESS";
            AnalyticsManager.getSyncedData().mSyncType = getSyncTypeName(false);
            AnalyticsManager.reportSyncEvent(null);
            CrashTracker.endUserflow("Sync");
        }

        if (doRemoveRequest) {
            requestInfoMap.remove(requestIdStr);
        }
        // For addSamples and continued upgrades this is false, and the sync is ended later by the
        // callback or the next round.
        if (doTriggerNext) {
            cloudClient.endSync();
        }
    }

    //------------------------------------------------------------------------

}
