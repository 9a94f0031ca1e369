/*
 * Sends commands to a cloud service as Intents through one process-wide CloudHandler. Each public
 * static helper builds an Intent with an action and extras, gets or creates the singleton, and
 * passes the Intent to a single-thread executor, either at once or after a delay. On that thread,
 * sendCommand hands the Intent to the attached ICloudIntentSender, or parks it in pendingIntents
 * when none is attached. setSender, which sendSender runs on the executor, then flushes the parked
 * Intents in arrival order. Several helpers also broadcast a matching notice right away on the
 * caller's thread. A receiver registered when the singleton is built turns three broadcasts into
 * further commands, holding a partial wake lock for about ten seconds each time.
 */
package com.bn.nook.cloud;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.drm.DrmResult;

import app.resources5.StringResources;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import packages.AppPackages;
import debug.DebugConfig;
import app.cloud.SyncHost;

/**
 * Most helpers only fill an Intent and enqueue it, so they return before anything is delivered.
 * Delivery order matches submission order only among Intents that go through the executor.
 */
public class CloudHandler {
    private static final String TAG;
    /**
     * Static and single-threaded, so every instance's dispatches share one queue and run one at a
     * time, in submission order for immediate tasks.
     */
    private static final ScheduledExecutorService executor;
    /**
     * Created lazily by getInstance and cleared by unregister. After unregister, the next helper
     * call builds a fresh handler with its own receiver, no sender and an empty queue.
     */
    private static CloudHandler instance;
    private CloudReceiver receiver;
    private Context context = null;
    /**
     * While null, sendCommand parks every Intent in pendingIntents. Once set, Intents go straight
     * to it.
     */
    private ICloudIntentSender intentSender = null;
    // Intents sent before a sender is attached wait here until setSender is called
    private final Queue pendingIntents = new LinkedBlockingDeque();

    /**
     * Requests entitlements for one profile. It shares its action with manageEntitlements and
     * addEntitlementList; the three differ only in which extra carries the request.
     */
    public static void addEntitlements(Context context, long profileId, boolean setNoneFeatured, boolean recoverSldbCollection) {
        Intent intent = new Intent("com.bn.nook.intent.action.add_entitlements");
        intent.putExtra("com.bn.intent.extra.entitlement.all.profile.id", profileId);
        sendEntitlementRequest(context, intent, setNoneFeatured, recoverSldbCollection);
    }

    /**
     * Same action as addEntitlements, but it names a profile and the uid string under separate
     * "manage" extras.
     */
    public static void manageEntitlements(Context context, String uid, long profileId, boolean setNoneFeatured, boolean recoverSldbCollection) {
        Intent intent = new Intent("com.bn.nook.intent.action.add_entitlements");
        intent.putExtra("com.bn.intent.extra.entitlement.manage.profile.id", profileId);
        intent.putExtra("com.bn.intent.extra.entitlement.manage.eans", uid);
        sendEntitlementRequest(context, intent, setNoneFeatured, recoverSldbCollection);
    }

    /**
     * The whole list is put as one extra, which the Intent can hold because EntitlementInfo is
     * accepted by putExtra.
     */
    public static void addEntitlementList(Context context, ArrayList<SyncHost.EntitlementInfo> entitlementList, boolean setNoneFeatured, boolean recoverSldbCollection) {
        Intent intent = new Intent("com.bn.nook.intent.action.add_entitlements");
        intent.putExtra("com.bn.intent.extra.entitlement.list", entitlementList);
        sendEntitlementRequest(context, intent, setNoneFeatured, recoverSldbCollection);
    }

    /**
     * Targets CloudService by explicit package and class name, as most helpers here do. Like them,
     * it only enqueues the request.
     */
    public static void checkForUpdates(Context context) {
        Intent intent = new Intent("com.bn.nook.intent.action.do_check_forupdates");
        Log.d(TAG, "checkForUpdate : kicking off cloud service to check for updates");
        intent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        getInstance(context).dispatchAsync(intent);
    }

    /**
     * No class name is set, so the sender receives an Intent carrying only the action and the EAN
     * extra.
     */
    public static void continueDownload(Context context, String ean) {
        Intent doDownloadIntent = new Intent("com.bn.nook.intent.action.do_continue_download");
        doDownloadIntent.putExtra("com.bn.nook.intent.extra.do_download_ean", ean);
        getInstance(context).dispatchAsync(doDownloadIntent);
    }

    public static void createProfile(Context context, int profileType, String fname, String lname) {
        Intent createProfileIntent = new Intent("com.bn.nook.intent.action.create_profile");
        // Null first or last names are replaced with placeholder strings, so both name extras are
        // always present.
        if (fname == null) {
            fname = "TestFName";
        }
        if (lname == null) {
            lname = "TestLName";
        }
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "createProfile : kicking off sync service to do create profile type = " + profileType + " name = " + fname + " " + lname);
        }
        createProfileIntent.putExtra("com.bn.nook.intent.action.create.profile.type", profileType);
        createProfileIntent.putExtra("com.bn.intent.extra.create.profile.fname", fname);
        createProfileIntent.putExtra("com.bn.intent.extra.create.profile.lname", lname);
        createProfileIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        getInstance(context).dispatchAsync(createProfileIntent);
    }

    /**
     * The service request is only queued, while the broadcast below goes out immediately.
     * Listeners of the broadcast can therefore hear of the cancellation before the service
     * receives it.
     */
    public static void cancelSubscription(Context context, String ean) {
        Log.d(TAG, "doCancelSubscription: " + ean);
        Intent cancelIntent = new Intent("com.bn.nook.intent.action.do_cancel_newsstand_subscription");
        cancelIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        cancelIntent.putExtra("com.bn.nook.app.extra.cancel.subscription.ean", ean);
        getInstance(context).dispatchAsync(cancelIntent);
        // The broadcast action uses dots where the service action uses underscores, but it carries
        // the same EAN extra key.
        Intent broadcastIntent = new Intent("com.bn.nook.intent.action.do.cancel.newsstand.subscription");
        broadcastIntent.putExtra("com.bn.nook.app.extra.cancel.subscription.ean", ean);
        IntentUtils.sendBroadcast(context, broadcastIntent);
    }

    /**
     * As with cancelSubscription, the delete broadcast is sent on the caller's thread, possibly
     * before the queued service Intent is delivered.
     */
    public static void deleteBook(Context context, String ean) {
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "doDelete : kicking off cloud service to delete for ean = " + ean);
        }
        Intent deleteIntent = new Intent("com.bn.nook.intent.action.do_delete");
        deleteIntent.putExtra("com.bn.intent.extra.delete.ean", ean);
        deleteIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        getInstance(context).dispatchAsync(deleteIntent);
        Intent broadcastIntent = new Intent("com.bn.nook.intent.action.do.delete");
        broadcastIntent.putExtra("com.bn.intent.extra.delete.ean", ean);
        IntentUtils.sendBroadcast(context, broadcastIntent);
    }

    /**
     * Logs through android.util.Log directly, so this line appears whatever the debug flag.
     */
    public static void downloadBook(Context context, String ean, int productType, boolean isAppUpdate, String path) {
        android.util.Log.d(TAG, "doDownload: kicking off sync service to do download for ean = " + ean + " app update = " + isAppUpdate);
        Intent doDownloadIntent = new Intent("com.bn.nook.intent.action.do_download");
        doDownloadIntent.putExtra("com.bn.nook.intent.extra.do_download_ean", ean);
        doDownloadIntent.putExtra("com.bn.nook.intent.extra.do_download_product_type", productType);
        doDownloadIntent.putExtra("com.bn.nook.intent.extra.do_download_app_update", isAppUpdate);
        doDownloadIntent.putExtra("com.bn.nook.intent.extra.do_download_path", path);
        doDownloadIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        getInstance(context).dispatchAsync(doDownloadIntent);
        // The broadcast repeats all four values but under different extra keys from the service
        // Intent. For example, the EAN is under "com.bn.intent.extra.do.download.ean" rather than
        // "...do_download_ean"; anyone reading either Intent must use the matching key.
        Intent broadcastIntent = new Intent("com.bn.nook.intent.action.do.download");
        broadcastIntent.putExtra("com.bn.intent.extra.do.download.ean", ean);
        broadcastIntent.putExtra("com.bn.intent.extra.do.download.product.type", productType);
        broadcastIntent.putExtra("com.bn.intent.extra.do.download.app.update", isAppUpdate);
        broadcastIntent.putExtra("com.bn.intent.extra.do.download.app.path", path);
        IntentUtils.sendBroadcast(context, broadcastIntent);
    }

    public static void fetchTeltaViaDefault(Context context) {
        fetchTeltaVia(context, null);
    }

    /**
     * A null info is replaced with a fresh DrmResult, so the retry-info extra is always present;
     * fetchTeltaViaDefault relies on this by passing null.
     */
    public static void fetchTeltaVia(Context context, DrmResult info) {
        Intent fetchTeltaViaIntent = new Intent("com.bn.nook.intent.action.fetch_teltavia");
        if (info == null) {
            info = new DrmResult();
        }
        Log.d(TAG, "doFetchTeltaVia: Kicking off cloud service to fetch cc hash, info = " + info);
        fetchTeltaViaIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        fetchTeltaViaIntent.putExtra("com.bn.nook.download.err.retry_info", info);
        CloudHandler.getInstance(context).dispatchAsync(fetchTeltaViaIntent);
    }

    public static void fetchMembershipRewardsInfo(Context context, boolean forceFetch) {
        Intent fetchMemberRewardInfoIntent = new Intent("com.bn.nook.intent.action.do_fetch_membership_rewards_info");
        fetchMemberRewardInfoIntent.putExtra("force_fetch_membership_rewards_info", forceFetch);
        // Unlike the other requests, this calls sendCommand directly, so it runs on the caller's
        // thread rather than the executor and isn't ordered with intents still waiting there.
        CloudHandler.getInstance(context).sendCommand(fetchMemberRewardInfoIntent);
    }

    /**
     * Carries only the action: no extras and no class name.
     */
    public static void fetchPurchaseAllowType(Context context) {
        Intent fetchPurchaseAllowTypeIntent = new Intent("com.bn.nook.intent.action.do_fetch_purchase_allow_type");
        CloudHandler.getInstance(context).dispatchAsync(fetchPurchaseAllowTypeIntent);
    }

    public static void getCurrentLocation(Context context) {
        Log.d(TAG, "doGetCurrentLocation: do getCurrent location in CloudApplication");
        Intent intent = new Intent("com.bn.nook.action.do_get_current_location");
        intent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(intent);
    }

    public static void getStoreLocations(Context context, double lat, double lng) {
        Intent getStoreLocationIntent = new Intent("com.bn.nook.action.do_get_store_locations");
        Log.d(TAG, "do get store  locations in CloudApplication : " + lat + " " + lng);
        getStoreLocationIntent.putExtra("com.bn.nook.app.extra.latitude", lat);
        getStoreLocationIntent.putExtra("com.bn.nook.app.extra.longitude", lng);
        getStoreLocationIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(getStoreLocationIntent);
    }

    /**
     * Queues the init-sync command for the service and then immediately broadcasts a dotted
     * init-sync action with no extras.
     */
    public static void initSync(Context context) {
        Log.d(TAG, "Sync Action : ACTION_BN_INIT_SYNC");
        Intent initSyncIntent = new Intent("com.bn.nook.intent.action.init_sync");
        initSyncIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(initSyncIntent);
        IntentUtils.sendBroadcast(context, new Intent("com.bn.nook.intent.action.init.sync"));
    }

    /**
     * Any negative result also queues an install_failed command carrying the EAN and code. The
     * completion broadcast goes out for every result: for example, -3 produces both Intents, while
     * 1 produces only the broadcast.
     */
    public static void reportInstallResult(Context context, String downloadedEan, String packageName, int result) {
        if (result < 0) {
            Intent failedIntent = new Intent("com.bn.nook.intent.action.install_failed");
            failedIntent.putExtra("com.bn.nook.download.downloaded_ean", downloadedEan);
            failedIntent.putExtra("com.bn.stallation_RESULT_CODE", result);
            failedIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
            CloudHandler.getInstance(context).dispatchAsync(failedIntent);
        }
        // The completion broadcast carries the package name, which the failure command does not.
        Intent completedIntent = new Intent("com.bn.nook.app_install_COMPLETED");
        completedIntent.putExtra("com.bn.nook.download.downloaded_ean", downloadedEan);
        completedIntent.putExtra("pkg.uninstallation.name", packageName);
        completedIntent.putExtra("com.bn.stallation_RESULT_CODE", result);
        IntentUtils.sendBroadcast(context, completedIntent);
    }

    public static void readInStore(Context context, String ean, long totalReadSeconds, long sessionId) {
        // All three checks must pass before anything is sent. For example, sessionId 0, a null
        // EAN, or 0 seconds each log and return, with no command and no broadcast.
        if (sessionId <= 0 || ean == null || totalReadSeconds <= 0) {
            Log.d(TAG, "onReceive : IGNORING IN STORE READ BECAUSE SESSION ID (" + sessionId + ") IS INVALID OR EAN (" + ean + ") IS NULL OR READ SECS IS 0 (" + totalReadSeconds + ") !!!!!!!!!!");
            return;
        }
        Intent intent = new Intent("com.bn.nook.intent.action.do_instore_read");
        intent.putExtra("com.bn.nook.intent.extra.do_in_store_read_ean", ean);
        intent.putExtra("com.bn.intent.extra.instore_read_seconds", totalReadSeconds);
        intent.putExtra("com.bn.intent.extra.instore_session_id", sessionId);
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "readInStore : kicking off cloud service to do in store read for ean = " + ean + " for " + totalReadSeconds + " seconds");
        }
        intent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(intent);
    }

    /**
     * Passes -1 for page count and version, which also keeps the extra debug lines below from
     * being logged.
     */
    public static void requestReadPosition(Context context, String ean) {
        requestReadPositionWithDetails(context, ean, -1, -1);
    }

    /**
     * Page count and version are always put as extras, including the -1 defaults, so the receiver
     * cannot tell them apart from missing values by presence alone.
     */
    public static void requestReadPositionWithDetails(Context context, String ean, int pageCount, int version) {
        Intent getReadPositionIntent = new Intent("com.bn.nook.intent.action.do_get_read_position");
        getReadPositionIntent.putExtra("com.bn.intent.extra.getreadposition.ean", ean);
        getReadPositionIntent.putExtra("com.bn.nook.app.extra.page_count", pageCount);
        getReadPositionIntent.putExtra("com.bn.nook.app.extra.version", version);
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onReceive : kicking off cloud service to get read position for ean = " + ean);
            // -1 marks the no-details case coming from requestReadPosition.
            if (pageCount != -1) {
                Log.d(TAG, "onReceive  kicking off cloud service to get read position page count = " + pageCount);
                Log.d(TAG, "onReceive  kicking off cloud service to get read position version = " + version);
            }
        }
        getReadPositionIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        getInstance(context).dispatchAsync(getReadPositionIntent);
    }

    public static void sampleDownload(Context context, String ean) {
        // isEmpty treats both null and "" as missing, so neither one queues a download command.
        if (TextUtils.isEmpty(ean)) {
            Log.d(TAG, "onReceive : ignoring sample download intent because ean is null");
        } else {
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "doSampleDownload : kicking off cloud service to do sample ean = " + ean);
            }
            Intent doSampleDownloadIntent = new Intent("com.bn.nook.intent.action.do_sample_download");
            doSampleDownloadIntent.putExtra("com.bn.nook.intent.extra.do_sample_download_ean", ean);
            doSampleDownloadIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
            getInstance(context).dispatchAsync(doSampleDownloadIntent);
        }
        // The broadcast is sent whether or not the EAN was usable, so listeners can receive it
        // with a null or empty EAN.
        Intent broadcastIntent = new Intent("com.bn.nook.intent.action.do.sample.download");
        broadcastIntent.putExtra("com.bn.intent.extra.do.sample.download.ean", ean);
        IntentUtils.sendBroadcast(context, broadcastIntent);
    }

    /**
     * The error code is put as a String extra, while the event code and delivery id are numeric.
     */
    public static void sendReportingEvent(Context context, int eventCode, long deliveryId, String errorCode) {
        Log.d(TAG, "doSendReportingEvent: eventCode = " + eventCode + ", deliverId = " + deliveryId + ", errorCode = " + errorCode);
        Intent intent = new Intent("com.bn.nook.intent.action.do_send_reporting_event");
        intent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        intent.putExtra("com.bn.nook.app.extra.delivery.id", deliveryId);
        intent.putExtra("com.bn.nook.app.extra.event.code", eventCode);
        intent.putExtra("com.bn.nook.download.ERROR_CODE", errorCode);
        getInstance(context).dispatchAsync(intent);
    }

    public static void sendHeartBeat(Context context) {
        Intent sendHeartBeatIntent = new Intent("com.bn.nook.intent.action.do_heart_beat");
        sendHeartBeatIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(sendHeartBeatIntent);
    }

    public static void requestSyncUpgrade(Context context) {
        Intent syncUpgradeIntent = new Intent("com.bn.nook.intent.action.do_sync_upgrade_request");
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "doSyncUpgradeReques : kicking off cloud service to do sync upgrade request");
        }
        syncUpgradeIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(syncUpgradeIntent);
    }

    /**
     * A null category becomes -1 before anything else runs, so the category extra is always an
     * int. Every trigger* helper below funnels into this method.
     */
    public static void sendSyncRequest(Context context, @Nullable Integer syncCategory, boolean isUserInitiated, boolean isReaderInitiated, boolean readPositionResyncRequired, boolean redoFullSync) {
        if (syncCategory == null) {
            syncCategory = -1;
        }
        // Reader-initiated requests stop here and send nothing, so the type chosen below is only
        // ever USER_INITIATED, INITIAL, APP_INITIATED or -1.
        if (isReaderInitiated) {
            Log.d(TAG, "Sync Action : ACTION_BN_DO_SYNC: Ignoring sync request because of book closed because sync with other clients is not needed");
            return;
        }
        // Precedence is user, then full resync, then an explicit category, else -1 (unset, which
        // the sync manager names INITIAL).
        // triggerResyncSync(ctx, null) gives INITIAL with category -1; triggerAppSync(ctx, 5)
        // gives APP_INITIATED; triggerUserInitiatedSync(ctx, true) gives type -1 with category -1.
        int syncType = -1;
        if (isUserInitiated) {
            syncType = SyncGPB.SyncType.USER_INITIATED.getNumber();
        } else if (isReaderInitiated) {
            syncType = SyncGPB.SyncType.READER_INITIATED.getNumber();
        } else if (redoFullSync) {
            syncType = SyncGPB.SyncType.INITIAL.getNumber();
        } else if (syncCategory != -1) {
            syncType = SyncGPB.SyncType.APP_INITIATED.getNumber();
        }

        // Both flags are passed through unchanged alongside the chosen type, so the service
        // receives redoFullSync both as a type and as its own extra.
        Intent intent = new Intent("com.bn.nook.intent.action.do_sync");
        intent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        intent.putExtra("com.bn.nook.intent.extra.do_sync_category", syncCategory);
        intent.putExtra("com.bn.nook.intent.extra.do_sync_type", syncType);
        intent.putExtra("com.bn.nook.app.extra.read.position.resync.required", readPositionResyncRequired);
        intent.putExtra("com.bn.intent.extra.do.sync.reason.redo.full.sync", redoFullSync);
        getInstance(context).dispatchAsync(intent);
    }

    /**
     * Non-user, no resync; a category other than -1 yields APP_INITIATED in sendSyncRequest.
     */
    public static void triggerAppSync(Context context, int syncCategory) {
        sendSyncRequest(context, syncCategory, false, false, false, false);
    }

    /**
     * Sets the reader-initiated flag, so sendSyncRequest logs and returns without queuing
     * anything.
     */
    public static void triggerBookClosedSync(Context context, int syncCategory) {
        sendSyncRequest(context, syncCategory, false, true, false, false);
    }

    /**
     * Same arguments as triggerBookClosedSync; bookId is not passed on.
     */
    public static void triggerBookClosedSyncWithId(Context context, int syncCategory, String bookId) {
        sendSyncRequest(context, syncCategory, false, true, false, false);
    }

    /**
     * redoFullSync is true, which gives type INITIAL whatever the category, unless the request
     * were user-initiated.
     */
    public static void triggerResyncSync(Context context, @Nullable Integer syncCategory) {
        Log.d(TAG, "triggerResyncRequiredSync");
        sendSyncRequest(context, syncCategory, false, false, false, true);
    }

    /**
     * User-initiated with a null category, which gives type USER_INITIATED and category -1.
     */
    public static void triggerUserSync(Context context) {
        sendSyncRequest(context, null, true, false, false, false);
    }

    public static void triggerUserInitiatedSync(Context context, boolean isInitSync) {
        Log.d(TAG, "triggerUserInitiatedSync : isInitSync : " + isInitSync);
        // An init sync is sent as not user-initiated, so with no category and no full resync its
        // sync type stays -1.
        sendSyncRequest(context, null, !isInitSync, false, false, false);
    }

    /**
     * A delay of 0 means the command is scheduled to run as soon as the executor thread is free.
     */
    public static void setReadPosition(Context context, String ean, long profileId, String offset, int pageNum, int nybPageNum, boolean markAsRead, long timestamp, int fileVersion) {
        setReadPositionWithDelay(context, ean, profileId, offset, pageNum, nybPageNum, markAsRead, timestamp, fileVersion, 0L);
    }

    /**
     * The only helper that uses dispatchDelayed. delay is in milliseconds and counts from this
     * call, not from when earlier queued work finishes.
     */
    public static void setReadPositionWithDelay(Context context, String ean, long profileId, String offset, int pageNum, int nybPageNum, boolean markAsRead, long timestamp, int fileVersion, long delay) {
        Intent setReadPositionIntent = new Intent("com.bn.nook.intent.action.do_set_read_position");
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.ean", ean);
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.rmsdkoffset", offset);
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.pagenumber", pageNum);
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.bookdna", nybPageNum);
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.timestamp", timestamp);
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.profileid", profileId);
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.markasread", markAsRead);
        setReadPositionIntent.putExtra("com.bn.intent.extra.setreadposition.fileversion", fileVersion);
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onReceive : kicking off cloud service to set read position for ean = " + ean);
        }
        setReadPositionIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        // A delayed command can overtake commands queued after it if they are due sooner. For
        // example, with a delay of 2000, a sync queued a moment later through dispatchAsync is
        // sent first.
        CloudHandler.getInstance(context).dispatchDelayed(setReadPositionIntent, delay);
    }

    public static void purchaseBook(Context context, String ean) {
        purchaseBookWithProfiles(context, ean, null);
    }

    /**
     * Defaults mean no rental days, no credit flag, price -1.0f, no subscription EAN and type 0.
     * Most of these are left out of the broadcast below.
     */
    public static void purchaseBookWithProfiles(Context context, String ean, long[] profileIdList) {
        sendPurchaseRequest(context, ean, profileIdList, 0, false, -1.0f, null, 0, false);
    }

    /**
     * Builds two Intents from the same arguments with different rules. The service Intent always
     * carries price, subscription EAN and type. The broadcast carries each value only when set,
     * and it alone carries the full flag.
     */
    public static void sendPurchaseRequest(Context context, String ean, long[] profileIdList, int days, boolean full, float price, String subscriptionEan, int type, boolean isCreditPurchase) {
        Intent doPurchaseIntent = new Intent("com.bn.nook.intent.action.do_purchase");
        doPurchaseIntent.putExtra("com.bn.nook.intent.extra.do_purchase_ean", ean);
        if (profileIdList != null) {
            doPurchaseIntent.putExtra("com.bn.intent.extra.do.purchase.profileId.list", profileIdList);
        }
        // Zero days means not a rental, so the extra is omitted rather than sent as 0.
        if (days != 0) {
            doPurchaseIntent.putExtra("com.bn.intent.extra.do.purchase.rental.days", days);
        }
        if (isCreditPurchase) {
            doPurchaseIntent.putExtra("extra_is_credit_purchase", true);
        }
        // Put unconditionally, so the service sees the -1.0f default that purchaseBookWithProfiles
        // uses.
        doPurchaseIntent.putExtra("com.bn.intent.extra.do.purchase.price", price);
        doPurchaseIntent.putExtra("com.bn.intent.extra.do.purchase.subscription.ean", subscriptionEan);
        doPurchaseIntent.putExtra("com.bn.intent.extra.do.purchase.subscription.type", type);
        doPurchaseIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(doPurchaseIntent);
        // The broadcast is sent on the caller's thread right after queuing the service command, so
        // it can reach listeners first.
        Intent intent = new Intent("com.bn.nook.intent.action.do.purchase");
        intent.putExtra("com.bn.intent.extra.do.purchase.ean", ean);
        if (profileIdList != null) {
            intent.putExtra("com.bn.intent.extra.do.purchase.profileId.list", profileIdList);
        }
        if (isCreditPurchase) {
            intent.putExtra("extra_is_credit_purchase", true);
        }
        if (days != 0) {
            intent.putExtra("com.bn.intent.extra.do.purchase.rental.days", days);
        }
        // full appears only in the broadcast; the service Intent never carries it.
        if (full) {
            intent.putExtra("com.bn.intent.extra.do.purchase.toFull", full);
        }
        // A negative price, such as the -1.0f default, means not given and is left out of the
        // broadcast.
        if (price >= 0.0f) {
            intent.putExtra("com.bn.intent.extra.do.purchase.price", price);
        }
        if (subscriptionEan != null) {
            intent.putExtra("com.bn.intent.extra.do.purchase.subscription.ean", subscriptionEan);
        }
        if (type != 0) {
            intent.putExtra("com.bn.intent.extra.do.purchase.subscription.type", type);
        }
        IntentUtils.sendBroadcast(context, intent);
    }

    /**
     * The two flags go under the remove.existing and not.new extras. The Intent keeps whichever
     * profile, uid or list extras the caller added.
     */
    private static void sendEntitlementRequest(Context context, Intent intent, boolean setNoneFeatured, boolean recoverSubscription) {
        intent.putExtra("com.bn.intent.extra.entitlement.remove.existing", setNoneFeatured);
        intent.putExtra("com.bn.intent.extra.entitlement.not.new", recoverSubscription);
        intent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(intent);
    }

    static {
        TAG = "CloudHandler";
        instance = null;
        // Created once per process and never shut down here, so its thread stays alive for every
        // later instance.
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Keeps the application context rather than the caller's, so the singleton does not hold on to
     * an Activity. The receiver is registered as soon as the handler exists.
     */
    private CloudHandler(Context context) {
        this.context = context.getApplicationContext();
        registerReceiver(this.context);
    }

    /**
     * Defers sendCommand to the shared executor thread, so callers never block on the sender and
     * queued commands go out one after another in submission order.
     */
    private void dispatchAsync(final Intent intent) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CloudHandler.this.dispatchQueued(intent);
            }
        });
    }

    /**
     * Runs the same delivery path as dispatchAsync, but only after delay milliseconds on the same
     * executor.
     */
    private void dispatchDelayed(final Intent intent, final long delay) {
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                CloudHandler.this.dispatchScheduled(intent);
            }
        }, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Both dispatch paths end in sendCommand, so a command that arrives before a sender is
     * attached is parked the same way whether it was immediate or delayed.
     */
    private void dispatchQueued(Intent intent) {
        sendCommand(intent);
    }

    private void dispatchScheduled(Intent intent) {
        sendCommand(intent);
    }

    /**
     * Runs on the executor thread because sendSender submits it there.
     */
    private void setSenderOnExecutor(final ICloudIntentSender sender) {
        setSender(sender);
    }

    /**
     * Not synchronized; it relies on callers reaching it without racing. The context passed on
     * later calls is ignored once an instance exists.
     */
    protected static CloudHandler getInstance(Context context) {
        if (instance == null) {
            instance = new CloudHandler(context);
        }
        return instance;
    }

    /**
     * Listens for exactly three actions; CloudReceiver.onReceive matches them case-insensitively.
     */
    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorvoro.action.PROVISIONED");
        filter.addAction("com.bn.nook.download.FAILED_DOWNLOAD");
        filter.addAction("com.bn.nook.intent.action.do_add_read_position_for_sideloads");
        receiver = new CloudReceiver();
        IntentUtils.registerReceiver(context, receiver, filter);
    }

    /**
     * Clears the static instance so the next helper call creates a new handler. The old handler's
     * queue and sender stay with the old object.
     */
    protected void unregister() {
        context.unregisterReceiver(receiver);
        instance = null;
        context = null;
    }

    /**
     * Posting to the executor means every command submitted before this call has already run, and
     * been parked if there was no sender, before setSender flushes the queue. This keeps the
     * original order.
     */
    protected void sendSender(final ICloudIntentSender sender) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                CloudHandler.this.setSenderOnExecutor(sender);
            }
        });
    }

    /**
     * Synchronized on the same lock as sendCommand, so no command can be parked or sent while the
     * queue is being flushed.
     */
    protected synchronized void setSender(ICloudIntentSender sender) {
        intentSender = sender;
        // A null sender only detaches. Parked commands stay queued until a non-null sender
        // arrives.
        if (sender != null && !pendingIntents.isEmpty()) {
            Iterator iterator = pendingIntents.iterator();
            while (iterator.hasNext()) {
                Intent intent = (Intent) iterator.next();
                // With a sender now set, sendCommand delivers directly and never adds to the
                // queue, so iterating while sending does not change the collection. Reentering the
                // lock is allowed because Java monitors are reentrant.
                sendCommand(intent);
            }
            // Each parked command has already been tried once above, including any that failed
            // with RemoteException, so none is retried.
            pendingIntents.clear();
        }
    }

    private synchronized void sendCommand(Intent intent) {
        long start = System.currentTimeMillis();
        // Read once into a local so the null check and the call use the same sender.
        ICloudIntentSender sender = intentSender;
        if (sender != null) {
            try {
                sender.sendIntent(intent);
            } catch (RemoteException e) {
                // A failed delivery is logged and the Intent is dropped; it is not put back into
                // pendingIntents.
                Log.e(TAG, "sendCommand" + e);
            }
        } else {
            // Parked until setSender receives a non-null sender; the deque keeps arrival order for
            // the later flush.
            pendingIntents.add(intent);
        }
        // Logs elapsed milliseconds for every command, whether it was delivered or parked, through
        // android.util.Log regardless of the debug flag.
        android.util.Log.d(TAG, "sendCommand(" + intent + "): time  = " + (System.currentTimeMillis() - start));
    }

    /**
     * Called from the receiver when the sideload broadcast arrives. It resends the same action to
     * CloudService by explicit class through the executor.
     */
    private void addSideloadReadPositions() {
        Intent readPositionsIntent = new Intent("com.bn.nook.intent.action.do_add_read_position_for_sideloads");
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "onReceive : kicking off Add read position for sideloads");
        }
        readPositionsIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
        CloudHandler.getInstance(context).dispatchAsync(readPositionsIntent);
    }


    /**
     * Inner class, so each receiver dispatches through the handler that registered it.
     */
    private class CloudReceiver extends BroadcastReceiver {
        private PowerManager powerManager;

        private CloudReceiver() {
            this.powerManager = null;
        }

        @SuppressLint({"WakelockTimeout"})
        private PowerManager.WakeLock acquireWakeLock(Context context) {
            // The PowerManager is looked up on first use and reused for later broadcasts.
            if (this.powerManager == null) {
                this.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            }
            Log.d(TAG, "grabPartialWakeLock: accquiring partial wakelock");
            // The partial wake lock is acquired without a timeout, so releaseWakeLockLater is what
            // ends it.
            PowerManager.WakeLock wakeLock = this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, context.getString(StringResources.app_label_nook) + ":CloudHandler");
            // If acquire throws, the lock is still returned, so releaseWakeLockLater also runs for
            // a lock that was never held and logs its own release error.
            try {
                wakeLock.acquire();
            } catch (Exception ex) {
                Log.e(TAG, "grabPartialWakeLock(): ", ex);
            }
            return wakeLock;
        }

        private void handleFailedDownload(Context context, Intent intent, int iStatus) {
            // Only statuses 404 and 499 are forwarded to the service. Any other status, including
            // the 0 default used when the extra is missing, is dropped silently.
            if (iStatus == 404 || iStatus == 499) {
                Intent normalIntent = new Intent("com.bn.nook.intent.action.download_failed");
                normalIntent.putExtra("com.bn.nook.download.downloaded_ean", intent.getStringExtra("com.bn.nook.download.FAILED_EAN"));
                normalIntent.putExtra("com.bn.nook.download.req_base_url", intent.getStringExtra("com.bn.nook.download.req_base_url"));
                normalIntent.putExtra("com.bn.nook.download.FAILED_STATUS", iStatus);
                normalIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
                CloudHandler.this.dispatchAsync(normalIntent);
            }
        }

        // Keeps the wake lock for a while so the cloud service has time to start
        private void releaseWakeLockLater(final PowerManager.WakeLock wakeLock) {
            // A new thread per broadcast, so overlapping broadcasts each hold their own lock for
            // their own ten seconds.
            new Thread("Wakelock Release Delay") {
                @Override
                public void run() {
                    Log.d(TAG, "Holding on to wakelock to give CS a chance to start");
                    // A value of 13 is a lower scheduling priority than the default, since higher
                    // numbers mean lower priority on Android.
                    android.os.Process.setThreadPriority(13);
                    // Two 5000 ms sleeps keep the lock for about ten seconds in total before
                    // release. SystemClock.sleep ignores interrupts, so the thread cannot be woken
                    // early.
                    SystemClock.sleep(5000L);
                    SystemClock.sleep(5000L);
                    try {
                        wakeLock.release();
                    } catch (Exception ex) {
                        Log.e(TAG, "releasePartialWakeLock(): ", ex);
                    }
                }
            }.start();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DebugConfig.DEBUG) {
                Log.d(TAG, "onReceive : " + action);
            }
            // Acquired for every broadcast the receiver gets, before the action is checked, and
            // handed to releaseWakeLockLater at the end whatever branch ran.
            PowerManager.WakeLock wakeLock = acquireWakeLock(context);
            // A provisioning broadcast queues a sync with type INITIAL, but sets no category or
            // other sync extras, unlike sendSyncRequest.
            if (action.equalsIgnoreCase("com.lorvoro.action.PROVISIONED")) {
                Log.d(TAG, "onReceive : kicking off sync because of ACTION_PROVISIONED");
                Intent syncIntent = new Intent("com.bn.nook.intent.action.do_sync");
                syncIntent.setClassName(AppPackages.CLOUD_PACKAGE, "com.bn.nook.cloud.service.CloudService");
                syncIntent.putExtra("com.bn.nook.intent.extra.do_sync_type", SyncGPB.SyncType.INITIAL.getNumber());
                CloudHandler.this.dispatchAsync(syncIntent);
            } else if (action.equalsIgnoreCase("com.bn.nook.download.FAILED_DOWNLOAD")) {
                handleFailedDownload(context, intent, intent.getIntExtra("com.bn.nook.download.FAILED_STATUS", 0));
            } else if (action.equalsIgnoreCase("com.bn.nook.intent.action.do_add_read_position_for_sideloads")) {
                CloudHandler.this.addSideloadReadPositions();
            }
            // onReceive returns at once while the release thread holds the lock on.
            releaseWakeLockLater(wakeLock);
        }
    }
}
