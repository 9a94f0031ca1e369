package com.bn.nook.cloud.sync;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Constraints;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.Operation;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import app.cloud.CloudUtils;
import com.bn.gpb.GpbCommons;
import com.bn.gpb.account.GpbAccount;
import com.bn.gpb.extras.Extras;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.v2.SyncUpgradeGPB;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.service.CloudService;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NewBookEanCache;
import com.bn.nook.util.NookSystemUtils;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;

import cloudclient.CloudRequestTask;
import com.bn.cloud.CloudApi.CloudResponse;
import app.collection.BookGroup;
import packages.AppPackages;
import nook.data.DictionaryLookupHistoryContract;
import debug.DebugConfig;
import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.provider.contract.LastReadingContract;
import app.settings.SettingsAccessor;
import cloudsync.StoreSyncManager;
import app.devicecontent.EntitlementSyncAdapter;
import app.devicecontent.ProductSyncAdapter;
import app.devicecontent.ProfileSyncAdapter;
import app.devicecontent.ReadPositionSyncAdapter;
import app.cloud.BaseSyncAdapter;
import app.cloud.CloudServiceHandler;
import app.cloud.SyncHost;
import syncdb.SyncDBAdapter;
import vellalia.UserGuideDownloadManager;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class SyncManager implements SyncHost {
    /**
     * Written as the chunk size of every category sync request built by createSyncRequest;
     * createUpgradeRequest uses MAX_UPGRADE_CHUNK_SIZE instead.
     */
    private static final int MAX_CLOUD_REQUESTS_PER_CHUNK = 250;
    private static final int MAX_UPGRADE_CHUNK_SIZE = 1000;

    /**
     * Wall-clock start of an all-category INITIAL sync, set by doSync; zero means none is
     * underway. While it is nonzero and the initial-sync pref is set, doSync drops calls of any
     * other sync type. doSyncError for an initial sync and the unprovisioned branch of
     * notReadyToSync reset it to zero, so the next INITIAL all-category call can start again.
     * Being static, it is shared by every instance.
     */
    protected static long initStartTime;
    /**
     * Shared by every instance's requestQueue; compareRequests defines the order, so the
     * comparator only wraps it.
     */
    private static final Comparator requestComparator = (Comparator<Runnable>) (lhs, rhs) -> compareRequests(lhs, rhs);
    /**
     * When true, createSyncRequest leaves LIST out of all-category requests; a request for the
     * LIST category alone does not look at it.
     */
    protected static boolean listSyncSuppressed = false;

    /**
     * State variable for whether syncing is currently active for this application.
     */
    private boolean syncInProgress;
    /**
     * Category being synced as read by isProductSyncRequested, isVideoSyncRequested,
     * isProfileSyncRequested and isDeviceContentSync; -1 stands for all categories.
     */
    protected int syncCategory;
    /**
     * GUIDs of the DELETE items in the last sync request that carried outgoing items, filled by
     * recordDeletedGuids. processAcks removes a GUID when its success ack arrives, which is how a
     * delete ack is told apart from an add or update ack.
     */
    private final ArrayList pendingDeleteGuids = new ArrayList<>();
    /**
     * Sync type number sent with the next sync request; -1 leaves the field out of the request,
     * and getSyncTypeName then reports INITIAL.
     */
    private int syncType = -1;
    /**
     * Caches only a positive result of hasPrimaryProfile, so the profile table is queried again on
     * every call until a primary profile exists.
     */
    private boolean primaryProfileKnown = false;
    protected int pendingSyncCount = 0;
    /**
     * When true, scheduleNextAutoSync(null) schedules a retry after getRetryIntervalMillis instead
     * of using the stored sync times; doSyncError calls it in that state. A normal schedule and a
     * successful sync completion clear it.
     */
    protected boolean retryAfter15Minutes = false;
    protected long lastAnchorTime = 0L;
    /**
     * SystemClock.elapsedRealtime of the last successful sync that included device content; zero
     * means none yet. includeDeviceContentInSync compares against it for user-initiated syncs, and
     * elapsed time is not affected by wall-clock changes.
     */
    private long lastDcSyncResponseMillis = 0L;
    /**
     * When set, doSyncComplete reloads NewBookEanCache and clears it again; an initial sync
     * triggers the same reload regardless.
     */
    protected boolean needsResultBroadcast = false;
    /**
     * Maps the request id string given to each BnCloudRequest to the RequestInfo describing it;
     * every create method registers its entry before the request is sent, and
     * sendGetReadPositionComplete removes its entry when done.
     */
    protected final ConcurrentHashMap requestInfoMap = new ConcurrentHashMap<>();
    /**
     * Set when makeSyncRequest starts and cleared only when a sync completes with success and no
     * continuation.
     */
    private boolean syncRequestActive = false;
    /**
     * One slot per SyncCategoryType, so the per-category arrays and categoryAdapters are indexed
     * directly by category number. As a field initializer it is set before the constructor body
     * sizes the arrays from it.
     */
    protected int categoryCount = SyncGPB.SyncCategoryType.values().length;
    /**
     * Returned by isLoggedIn; doSyncComplete triggers synced downloads only while it is true.
     */
    private boolean syncEnabled = true;
    /**
     * Profile id used by getProfileId in place of a database lookup; zero means unknown.
     * applyUpdates fills it from getProfileId the first time it finds zero.
     */
    private long defaultProfileId = 0L;
    /**
     * Sync adapters indexed by category number, with null in slots of categories that have none;
     * registerAdapter creates the list. Most loops over it skip null slots.
     */
    protected ArrayList categoryAdapters = null;
    /**
     * Profile ids recorded by clearProfile during a sync and tested by hasProfile; the set is
     * emptied when a sync completes without a continuation.
     */
    private final HashSet incomingProfileIds = new HashSet<>();
    /**
     * Pending downloads keyed by DownloadInfo id, which the lookup methods below treat as an EAN.
     * addToDownloadList fills it, setEntitlementState updates entries, and
     * triggerRequestedDownloads removes each entry it handles.
     */
    private final ConcurrentHashMap downloadRequestMap = new ConcurrentHashMap<>();
    /**
     * Per-sync record of categories whose content changed; processIncomingSyncItems creates it
     * when an adapter has pending items, and doSyncComplete broadcasts and drops it.
     */
    protected SyncResult syncResult = null;
    /**
     * Work queue of the executor below; because it orders by requestComparator, waiting tasks run
     * by priority, then enqueue time, not strictly in arrival order.
     */
    protected PriorityBlockingQueue requestQueue = new PriorityBlockingQueue<>(10, SyncManager.requestComparator);
    /**
     * A single worker thread, so queued tasks run strictly one at a time against the shared state
     * of this class. The first task creates the thread and runs directly; later ones wait in
     * requestQueue.
     */
    protected Executor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, requestQueue);
    /**
     * Monitor shared by the cloud callbacks and executeCloudRequestBlocking: callbacks add ids to
     * handledRequestIds and notifyAll under it, and the sender waits on it.
     */
    private final Object waitLock = new Object();
    /**
     * Ids whose response or error has been handled but not yet claimed by a waiting sender.
     * Keeping them in a list rather than a flag means a reply that arrives before the sender
     * starts waiting is not lost.
     */
    private final List<Long> handledRequestIds = new ArrayList<>();
    /**
     * Separate thread for read-position gets from doGetReadPosition, so they do not wait behind
     * tasks on the main executor.
     */
    private final ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    protected final CloudRequestTask cloudClient;
    protected SyncDBAdapter dbAdapter;
    protected final int[] categorySyncMode; //0 if category should not be sync'ed, 1 for normal syncing, and 2 for replace category
    protected final boolean[] forceReplaceCategory; //true if incoming items of the category are to be handled as REPLACE
    /**
     * Per category: the last reply asked for a continuation. Any true entry makes
     * hasContinuationPending true, which limits the next request to such categories.
     */
    private final boolean[] continuationSync;
    /**
     * Per category: the last reply reported an initial sync. Outgoing items are not gathered for
     * such a category, and incoming items of most categories then skip the GUID lookup.
     */
    private final boolean[] categoryInitialSync;
    private final AlarmManager alarmManager;
    /**
     * Categories in the order processIncomingSyncItems visits them, read once from the sync
     * settings.
     */
    private final SyncGPB.SyncCategoryType[] syncCategoryTypes;

    /**
     * cloudClient must be built first, since getContext, getResolver and getSyncSettings all read
     * through it. The database is opened before doRegisterAdapters because registration reads its
     * version numbers and may reset anchors.
     */
    protected SyncManager(Context context, BnCloudRequestClient client) {
        cloudClient = new CloudRequestTask(context, client, "SyncManager") {
            @Override
            protected boolean onRequestError(long requestId, CloudResponse response, GpbCommons.Error error) {
                // handleRequestResponse has returned before the waiter is released, and its result
                // is what CloudRequestTask receives; errors and responses end in the same
                // bookkeeping, so the blocked sender returns on success and failure alike.
                boolean handled = SyncManager.this.handleRequestResponse(requestId, response, error);
                synchronized (waitLock) {
                    handledRequestIds.add(requestId);
                    waitLock.notifyAll();
                    return handled;
                }
            }

            @Override
            protected void onResponse(long requestId, String method, byte[] serializedData) {
                // The subclass handles the payload before the id is recorded, so when
                // executeCloudRequestBlocking returns, onCloudResponse for that request has
                // already returned.
                SyncManager.this.onCloudResponse(requestId, method, serializedData);
                synchronized (waitLock) {
                    handledRequestIds.add(requestId);
                    waitLock.notifyAll();
                }
            }
        };
        dbAdapter = new SyncDBAdapter(context);
        // All four per-category arrays share the length categoryCount, one slot per category
        // number.
        final int count = categoryCount;
        categorySyncMode = new int[count];
        forceReplaceCategory = new boolean[count];
        continuationSync = new boolean[count];
        categoryInitialSync = new boolean[count];
        alarmManager = (AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE);
        syncCategoryTypes = getSyncSettings().getSyncCategories();
        Log.d("SyncManager", "invoke db adapter open");
        dbAdapter.open();
        doRegisterAdapters();
    }

    /**
     * Sends a request and blocks the calling thread until the response or error callback has
     * handled that request. Returns false when the request is null, the device is offline, the
     * request id is not positive, or sending throws. Only a request that was actually sent returns
     * true.
     */
    private boolean executeCloudRequestBlocking(BnCloudRequest request) {
        Log.d("SyncManager", "executeCloudRequestBlocking : " + request);
        if (request == null) {
            return false;
        }
        Log.d("SyncManager", "isConnected : " + NookSystemUtils.isNetworkConnected());
        // Offline, the request is handed to RetryWorker, which resends it through this same method
        // once WorkManager sees a connected network; the caller still gets false now, so its own
        // failure path runs.
        if (!NookSystemUtils.isNetworkConnected()) {
            executeCloudRequestBlockingIfConnected(request, false);
            return false;
        }

        // beginRequest and endRequest bracket only the send; the wait below happens after
        // endRequest has run.
        cloudClient.beginRequest();
        final long requestId;
        try {
            requestId = cloudClient.sendRequest(request);
            // A non-positive id means nothing went out, so there is no callback to wait for.
            if (requestId <= 0L) {
                return false;
            }
            if (DebugConfig.enabled) Log.d("SyncManager", "executeCloudRequestSync(): " + request + " executed, requestId=" + requestId);
        } catch (final Exception e) {
            Log.d("SyncManager", "executeCloudRequestSync(): " + request + " failed", e);
            return false;
        } finally {
            cloudClient.endRequest();
        }

        // wait until the response or the error of the request has been handled
        synchronized (waitLock) {
            try {
                // A failure without a request id, as a disconnection sends, ends the wait too.
                while (!handledRequestIds.remove(Long.valueOf(requestId))
                        && !handledRequestIds.remove(Long.valueOf(BnCloudRequestClient.unsetId))) {
                    waitLock.wait();
                }
            } catch (InterruptedException e) { }
        }
        // True only means the request was sent and a callback for it, or one without an id, was
        // handled; it says nothing about whether the server reported success.
        return true;
    }

    /**
     * Splits millis into hours, minutes, seconds and leftover millis by subtracting each larger
     * unit first. For 3723456 this gives "1 h, 2 m, 3 s, 456 ms (3723456 ms)". Hours are not
     * wrapped at 24, and a negative input yields negative parts.
     */
    protected static String formatDuration(long millis) {
        final TimeUnit unit = TimeUnit.MILLISECONDS;
        final long hours = unit.toHours(millis);
        final long hoursMillis = TimeUnit.HOURS.toMillis(hours);
        final long minutes = unit.toMinutes(millis - hoursMillis);
        final long hoursAndMinutesMillis = hoursMillis + TimeUnit.MINUTES.toMillis(minutes);
        final long seconds = unit.toSeconds(millis - hoursAndMinutesMillis);
        final long remainingMillis = millis - (hoursAndMinutesMillis + TimeUnit.SECONDS.toMillis(seconds));
        return String.format(Locale.US, "%d h, %d m, %d s, %d ms (%d ms)", hours, minutes, seconds, remainingMillis, millis);
    }

    /**
     * No connectivity check is made here: the request always goes to RetryWorker. With
     * sendCompleted true, a download-complete intent carrying -203 both as a number and as text is
     * sent first.
     */
    private void executeCloudRequestBlockingIfConnected(final BnCloudRequest request, boolean sendCompleted) {
        Log.i("SyncManager", "executeCloudRequestBlockingIfConnected: " + request.getCommand() + " / " + sendCompleted);
        if (sendCompleted) {
            getSyncSettings().sendDownloadCompleteIntent(getContext(), null, -203, String.valueOf(-203), null, null);
        }
        RetryWorker.enqueueRetry(this, request);
    }

    /**
     * The static methods from here on give other classes of this package access to private members
     * of a given manager; each only reads a field, writes it or forwards the call.
     */
    static Object getWaitLock(SyncManager manager) {
        return manager.waitLock;
    }

    /**
     * Stamps each builder with the action and category and, for anything but ADD, fills in GUID
     * and mod time from the sync database by LUID. When that lookup fails, an UPDATE becomes an
     * ADD because no GUID is known for it, while a DELETE or any other action is dropped. A null
     * list returns null, which gatherSyncItems treats as nothing to add.
     */
    private List<SyncGPB.SyncItem> finishBuildingSyncItems(final SyncGPB.SyncAction syncAction, final SyncGPB.SyncCategoryType syncCat,
            final List<SyncGPB.SyncItem.Builder> items) {
        if (items == null) {
            return null;
        }

        ArrayList<SyncGPB.SyncItem> syncItems = new ArrayList<>(items.size());
        for (SyncGPB.SyncItem.Builder item : items) {
            item.setAction(syncAction);
            item.setCategoryType(syncCat);
            if (syncAction != SyncGPB.SyncAction.ADD && !dbAdapter.populateGuidAndModtime(item)) {
                if (syncAction != SyncGPB.SyncAction.UPDATE) {
                    Log.d("SyncManager", "finishBuildingSyncItems: missing GUID for upate or delete: luid = " + item.getLuid()
                            + "!!!!!!!!!!!!!");
                    continue;
                }
                if (DebugConfig.enabled) Log.d("SyncManager", "changing SyncAction from UPDATE to ADD since GUID & MODTIME not found for this LUID = " + item.getLuid());
                item.setAction(SyncGPB.SyncAction.ADD);
            }
            syncItems.add(item.build());
        }
        return syncItems;
    }

    /**
     * Starts downloads registered earlier by addToDownloadList for each id in infoList that is
     * still in downloadRequestMap; ids not found are only logged. Each found entry is removed
     * afterwards whether it was started or rejected, so a later call cannot trigger it twice.
     */
    private void triggerRequestedDownloads(final List<SyncHost.DownloadInfo> infoList) {
        if (DebugConfig.enabled) Log.d("SyncManager", "triggerRequestedDownloads: called for " + infoList.size() + " items");
        for (final SyncHost.DownloadInfo info : infoList) {
            final SyncHost.DownloadInfo mapInfo = (SyncHost.DownloadInfo) downloadRequestMap.get(info.id);
            if (mapInfo != null) {
                if (DebugConfig.enabled) Log.d("SyncManager", "triggerRequestedDownloads: triggering download of ean = " + mapInfo.id);
                // With auto-download off for this product type the item is reported invalid
                // instead of queued.
                if (SyncPrefs.isAutoDownloadEnabled(getContext(), mapInfo.productType)) {
                    // Product type 8 is started through ProductUtils with the product loaded by
                    // EAN; every other type is queued with the URLs, size and data carried in the
                    // DownloadInfo.
                    if (mapInfo.productType == 8) {
                        ParcelableProduct product = ProductUtils.getParcelableProductByEan(getContext(), mapInfo.id);
                        ProductUtils.startDownload(getContext(), product, null);
                    } else {
                        final ByteString downloadData = mapInfo.data;
                        // The version falls back to "purchase" when the info has none; the last
                        // argument is true only while CloudServiceHandler is not syncing.
                        getSyncSettings().queueDownloadWithUrls(getContext(), mapInfo.id, mapInfo.downloadUrls, mapInfo.size, downloadData,
                                (mapInfo.version != null) ? mapInfo.version : "purchase", mapInfo.productType, mapInfo.contentType,
                                getContext().getPackageName(), CloudService.class.getCanonicalName(), !CloudServiceHandler.isSyncing);
                    }
                } else {
                    getSyncSettings().notifyDownloadInvalid(getContext(), mapInfo.id);
                }
                downloadRequestMap.remove(info.id);
                continue;
            }
            Log.d("SyncManager", "triggerRequestedDownloads: download info not found in download request map for ean = "
                    + info.id + " !!!!!!!!!!!!!!!!!!!");
        }
    }

    static long getDefaultProfileId(SyncManager manager) {
        return manager.defaultProfileId;
    }

    /**
     * Joins with ", " between names and " and " before the last one. Examples: ["A"] gives "A",
     * ["A", "B"] gives "A and B", ["A", "B", "C"] gives "A, B and C"; an empty list gives "".
     */
    private static String joinWithAnd(List<String> names) {
        final StringBuilder retval = new StringBuilder();
        final int namesLen = names.size();
        for (int i = 0; i < namesLen; i++) {
            retval.append(names.get(i));
            if (namesLen > 1) {
                if (i < namesLen - 2) {
                    retval.append(", ");
                } else if (i < namesLen - 1) {
                    retval.append(" and ");
                }
            }
        }
        return retval.toString();
    }

    /**
     * Rewrites the authors column of each row whose reorderAuthors result differs from the stored
     * text, one update per changed row by _id. The single ContentValues is reused across rows, and
     * since only the authors key is ever put, each update overwrites the previous value. A failure
     * is logged with the id of the row last read and rethrown to the caller.
     */
    private static void updateAuthors(final ContentResolver cr, final Cursor cursor) {
        if (cursor != null) {
            int primaryId = -1;
            try {
                if (cursor.moveToFirst()) {
                    final ContentValues values = new ContentValues();
                    do {
                        final String authors = cursor.getString(cursor.getColumnIndexOrThrow("authors"));
                        final String mainAuthorFirstName = cursor.getString(cursor.getColumnIndexOrThrow("mainAuthorFirstName"));
                        final String mainAuthorLastName = cursor.getString(cursor.getColumnIndexOrThrow("mainAuthorLastName"));
                        primaryId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                        if (authors != null && mainAuthorFirstName != null && mainAuthorLastName != null) {
                            final String orderedAuthors = reorderAuthors(authors, mainAuthorFirstName, mainAuthorLastName);
                            if (!authors.equals(orderedAuthors)) {
                                values.put("authors", orderedAuthors);
                                cr.update(ProductUris.PRODUCTS_URI, values, "_id=?", new String[]{Integer.toString(primaryId)});
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable e) {
                Log.d("SyncManager", "updateSeriesTitle: series title update failed for ID = " + primaryId, e);
                throw e;
            }
        }
    }

    static void setDefaultProfileId(SyncManager manager, long profileId) {
        manager.defaultProfileId = profileId;
    }

    /**
     * Pulls one kind of pending change, chosen by action, from the adapter, finishes the builders
     * and appends them to the request. An exception is logged and swallowed, so the request still
     * goes out, just without that category's items of this action.
     */
    private void gatherSyncItems(final SyncGPB.SyncRequestV1.Builder reqBuilder, final SyncGPB.SyncAction action,
            final SyncGPB.SyncCategoryType syncCat, final BaseSyncAdapter adapter) {
        try {
            final List<SyncGPB.SyncItem> finalSyncItems = finishBuildingSyncItems(action, syncCat,
                    action == SyncGPB.SyncAction.ADD ? adapter.getPendingAdds()
                            : action == SyncGPB.SyncAction.DELETE ? adapter.getPendingDeletes() : adapter.getPendingUpdates());
            if (finalSyncItems != null) {
                if (DebugConfig.enabled) Log.d("SyncManager", "Adapter for category:" + syncCat + " returned " + action + " = " + finalSyncItems.size());
                reqBuilder.addAllItems(finalSyncItems);
            }
        } catch (Exception e) {
            Log.d("SyncManager", "Gathering " + action + " items for category " + syncCat + "failed due to exception", e);
        }
    }

    static void setSyncType(SyncManager manager, int syncType) {
        manager.syncType = syncType;
    }

    /**
     * Splits on a comma followed by a space or on a space, "and" and whitespace (the spaces around
     * the alternatives in the pattern are literal), drops duplicates in first-seen order, and
     * rejoins with joinWithAnd. Fewer than two names are only deduplicated. When the main author's
     * full name appears it moves first and the rest are sorted case-insensitively; otherwise the
     * order is kept. Example: "Y Z, A B and M N" with main author M N gives "M N, A B and Y Z".
     */
    private static String reorderAuthors(final String authors, final String mainAuthorFirstName, final String mainAuthorLastName) {
        // remove duplicates
        final Set<String> uniqueAuthors = new LinkedHashSet<>(Arrays.asList(authors.split("(,) | (and\\s+)")));
        final ArrayList<String> authorsList = new ArrayList<>(uniqueAuthors);
        if (authorsList.size() < 2) {
            return joinWithAnd(authorsList);
        }

        final String fullName = mainAuthorFirstName + " " + mainAuthorLastName;
        String authorInList = null;
        final Iterator<String> iterator = uniqueAuthors.iterator();
        while (iterator.hasNext()) {
            final String author = iterator.next();
            if (author.equals(fullName)) {
                authorInList = author;
                break;
            }
        }
        // the main author goes first, the others follow in alphabetical order
        if (authorInList != null) {
            authorsList.remove(authorInList);
            if (authorsList.size() > 1) {
                Collections.sort(authorsList, String::compareToIgnoreCase);
            }
            authorsList.add(0, authorInList);
        }
        return joinWithAnd(authorsList);
    }

    static void setSyncEnabled(SyncManager manager, boolean enabled) {
        manager.syncEnabled = enabled;
    }

    /**
     * Builds one category entry: the stored anchor always, a start anchor for LIBRARYOBJECT and
     * VIDEOLIBRARY only when it is nonzero, and the initial-sync flag.
     */
    private SyncGPB.SyncCategory.Builder buildSyncCategory(final SyncGPB.SyncCategoryType syncCat) {
        final SyncGPB.SyncCategory.Builder catBuilder = SyncGPB.SyncCategory.newBuilder();
        final long anchor = dbAdapter.getAnchor(syncCat.getNumber());
        if (DebugConfig.enabled) Log.d("SyncManager", "anchor value for syncCat:" + syncCat + " = " + anchor);
        catBuilder.setCategoryType(syncCat);
        catBuilder.setLastAnchor(anchor);

        if (syncCat == SyncGPB.SyncCategoryType.LIBRARYOBJECT || syncCat == SyncGPB.SyncCategoryType.VIDEOLIBRARY) {
            final long startAnchor = dbAdapter.getStartAnchor(syncCat.getNumber());
            if (startAnchor != 0L) {
                if (DebugConfig.enabled) Log.d("SyncManager", "setting start anchor " + startAnchor + " for LO cat in sync request");
                catBuilder.setStartAnchor(startAnchor);
            }
        }

        // For LIBRARYOBJECT the flag comes from two prefs that must both be true; other categories
        // use categoryInitialSync as set from the previous reply and send the flag only when it is
        // true.
        if (syncCat == SyncGPB.SyncCategoryType.LIBRARYOBJECT) {
            final boolean isInitialSync = SyncPrefs.isInitialLOCloudSync(getContext()) && SyncPrefs.isInitialCloudSync(getContext());
            Log.d("SyncManager", "isInitialSync : " + SyncPrefs.isInitialCloudSync(getContext()));
            Log.d("SyncManager", "initial sync for syncCat: LO  = " + isInitialSync);
            Log.d("SyncManager", "SyncType: " + getSyncTypeName(false));
            catBuilder.setInitialSync(isInitialSync);
        } else if (categoryInitialSync[syncCat.getNumber()]) {
            if (DebugConfig.enabled) Log.d("SyncManager", "initial sync for syncCat:" + syncCat + " = true");
            catBuilder.setInitialSync(true);
        }
        return catBuilder;
    }

    static void callAddToDownloadList(SyncManager manager, List infoList) {
        manager.addToDownloadList(infoList);
    }

    static BnCloudRequest callCreateHeartBeatRequest(SyncManager manager) {
        return manager.createHeartBeatRequest();
    }

    static boolean callExecuteCloudRequestBlocking(SyncManager manager, BnCloudRequest request) {
        return manager.executeCloudRequestBlocking(request);
    }

    static void callInitiateSync(SyncManager manager) {
        manager.initiateSync();
    }

    static void callMakeAddReadPositionForSideloadRequest(SyncManager manager) {
        manager.makeAddReadPositionForSideloadRequest();
    }

    static void callMakeAddSamplesToLockerRequest(SyncManager manager, List eanSampleList, long profileId, boolean isOOBESampleRequest) {
        manager.makeAddSamplesToLockerRequest(eanSampleList, profileId, isOOBESampleRequest);
    }

    private static void logTimeAddedUpdate(Context context) {
        Log.d("SyncManager", "Updating time added for Google Play and Google Search");
    }

    static void callMakeCheckForUpdatesRequest(SyncManager manager) {
        manager.makeCheckForUpdatesRequest();
    }

    static void callMakeSetReadPositionRequest(SyncManager manager, String ean) {
        manager.makeSetReadPositionRequest(ean);
    }

    static void callMakeUpgradeRequest(SyncManager manager, long anchor, boolean isContinuation) {
        manager.makeUpgradeRequest(anchor, isContinuation);
    }

    /**
     * Marks a sync as running and clears every category's continuation and initial-sync flags, so
     * the next request is built as a fresh, non-continuation request until a reply sets the flags
     * again. doSync calls it right before queuing the sync task.
     */
    private void initiateSync() {
        Log.d("SyncManager", "initiateSync");
        syncInProgress = true;
        for (int i = 0; i < categoryCount; i++) {
            continuationSync[i] = false;
            Log.i("SyncManager", "initiateSync: set m_categoryInitialSync[" + i + "] = false");
            categoryInitialSync[i] = false;
        }
    }

    static boolean callNotReadyToSync(SyncManager manager, int category, int syncTypeValue, RetryTask task) {
        return manager.notReadyToSync(category, syncTypeValue, task);
    }

    static void callSendProfileAddComplete(SyncManager manager, boolean success, String idStr) {
        manager.sendProfileAddComplete(success, idStr);
    }

    static void callTriggerRequestedDownloads(SyncManager manager, List infoList) {
        manager.triggerRequestedDownloads(infoList);
    }

    private void doGetReadPositionImpl(String ean, int numPages, int pageMapVersion) {
        if (DebugConfig.enabled) {
            Log.d("SyncManager", "doGetReadPosition called for ean = " + ean
                    + " with page count = " + numPages + " and version = " + pageMapVersion);
        }
        makeGetReadPositionRequest(ean, numPages, pageMapVersion);
    }

    /**
     * Tries annotation, bookmark and read-position categories in that order, flags each one
     * included in the analytics record and returns how many were added, from 0 to 3.
     */
    private int addAnnotationBookmarkReadPositionCategories(final SyncGPB.SyncRequestV1.Builder syncRequest) {
        int catCount = 0;
        if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.ANNOTATION, syncRequest)) {
            AnalyticsManager.getSyncedData().annotationCategory = true;
            catCount = 1;
        }
        if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.BOOKMARK, syncRequest)) {
            AnalyticsManager.getSyncedData().bookmarkCategory = true;
            ++catCount;
        }
        if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.READPOSITION, syncRequest)) {
            AnalyticsManager.getSyncedData().readpositionCategory = true;
            ++catCount;
        }
        return catCount;
    }

    /**
     * Orders the queued requests: higher priority first, older first if priorities are equal.
     */
    private static int compareRequests(final Runnable runnable1, final Runnable runnable2) {
        // Anything that is not a RetryTask counts as priority 0 enqueued at time 0, so it sorts
        // ahead of every RetryTask of equal priority.
        final boolean isRetry1 = runnable1 instanceof RetryTask;
        final int priority1 = isRetry1 ? RetryTask.getPriority((RetryTask) runnable1) : 0;
        final boolean isRetry2 = runnable2 instanceof RetryTask;
        final int priority2 = isRetry2 ? RetryTask.getPriority((RetryTask) runnable2) : 0;
        final long enqueueTime1 = isRetry1 ? RetryTask.getEnqueueTime((RetryTask) runnable1) : 0L;
        final long enqueueTime2 = isRetry2 ? RetryTask.getEnqueueTime((RetryTask) runnable2) : 0L;
        // Arguments are swapped so a higher priority sorts first. Example: a priority-2 task
        // against a priority-0 task gives compare(0, 2) = -1, so the priority-2 task runs first;
        // two priority-0 tasks are ordered by enqueueTime, older first.
        final int result = Integer.compare(priority2, priority1);
        return result == 0 ? Long.compare(enqueueTime1, enqueueTime2) : result;
    }

    /**
     * Adds one category, with the error acks stored for it, to the request and reports whether it
     * did; a category with no registered adapter is never added.
     */
    private boolean addCategoryToSyncRequest(final SyncGPB.SyncCategoryType syncCat, final SyncGPB.SyncRequestV1.Builder reqBuilder) {
        final Object adapter = categoryAdapters.get(syncCat.getNumber());
        boolean added = false;
        if (adapter == null) {
            Log.d("SyncManager", "AddCategoryToSyncRequest: Ommitting category = " + syncCat + " beacuse adapter is null");
            return false;
        }
        // While any category awaits a continuation, only categories that asked for one and are in
        // normal mode 1 are sent; a category whose incoming processing failed has mode 0 and drops
        // out. Without a pending continuation every category with an adapter is added.
        if (hasContinuationPending() && (!continuationSync[syncCat.getNumber()] || categorySyncMode[syncCat.getNumber()] != 1)) {
            Log.d("SyncManager", "AddCategoryToSyncRequest: Ommitting category = " + syncCat + " in the continuation sync request");
        } else {
            if (DebugConfig.enabled) Log.d("SyncManager", "Adding category = " + syncCat + " in the sync request");
            reqBuilder.addCategory(buildSyncCategory(syncCat));
            dbAdapter.addErrorAcks(syncCat, reqBuilder);
            added = true;
        }
        return added;
    }

    /**
     * The send result is ignored; when there is nothing to send the request is null and
     * executeCloudRequestBlocking returns at once.
     */
    private void makeAddReadPositionForSideloadRequest() {
        if (DebugConfig.enabled) Log.d("SyncManager", "makeAddReadPositionForSideloadRequest called");
        cloudClient.beginRequest();
        executeCloudRequestBlocking(createAddReadPositionForSideloadRequest());
        cloudClient.endRequest();
    }

    /**
     * Same as the read-position variant but without read positions, so it returns 0 to 2.
     */
    private int addAnnotationBookmarkCategories(final SyncGPB.SyncRequestV1.Builder syncRequest) {
        int catCount = 0;
        if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.ANNOTATION, syncRequest)) {
            AnalyticsManager.getSyncedData().annotationCategory = true;
            catCount = 1;
        }
        if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.BOOKMARK, syncRequest)) {
            AnalyticsManager.getSyncedData().bookmarkCategory = true;
            ++catCount;
        }
        return catCount;
    }

    /**
     * Only a failure is broadcast from here; when the request goes out, no completion broadcast is
     * sent by this method.
     */
    private void makeAddSamplesToLockerRequest(final List<String> eanSampleList, final long profileId, final boolean isOOBESampleRequest) {
        if (DebugConfig.enabled) Log.d("SyncManager", "makeAddSamplesToLockerRequest called: profileId = " + profileId);
        cloudClient.beginRequest();
        if (!executeCloudRequestBlocking(createAddSamplesToLockerRequest(eanSampleList, profileId, isOOBESampleRequest))) {
            sendAddSamplesToLockerComplete(false, isOOBESampleRequest);
        }
        cloudClient.endRequest();
    }

    /**
     * A later info with the same id replaces the earlier entry.
     */
    private void addToDownloadList(final List<SyncHost.DownloadInfo> infoList) {
        if (DebugConfig.enabled) Log.d("SyncManager", "addToDownloadList: adding " + infoList.size() + " items to download request map");
        for (SyncHost.DownloadInfo info : infoList) {
            if (DebugConfig.enabled) Log.d("SyncManager", "addToDownloadList: adding ean = " + info.id + " to download request map");
            downloadRequestMap.put(info.id, info);
        }
    }

    /**
     * A request that was not sent is reported at once as a failed check-for-updates broadcast; a
     * sent one triggers nothing here.
     */
    private void makeCheckForUpdatesRequest() {
        Log.d("SyncManager", "makeCheckForUpdatesRequest");
        cloudClient.beginRequest();
        if (!executeCloudRequestBlocking(createCfuRequest())) {
            sendCfuComplete(false);
        }
        cloudClient.endRequest();
    }

    /**
     * Picks the subclass from CloudUtils.isStoreEnvironment; either way the base constructor opens
     * the sync database and registers the adapters.
     */
    public static SyncManager createSyncManager(final Context context, final BnCloudRequestClient client) {
        if (CloudUtils.isStoreEnvironment(context)) {
            return new StoreSyncManager(context, client);
        }
        return new CloudSyncManager(context, client);
    }

    /**
     * When the request could not be built, the failure broadcast is keyed by an empty id, which
     * finds no RequestInfo, so it carries no EAN.
     */
    private void makeGetReadPositionRequest(final String ean, final int pageCount, final int version) {
        Log.d("SyncManager", "makeGetReadPositionRequest");
        cloudClient.beginRequest();
        final BnCloudRequest request = createCurrentReadPositionRequest(ean, pageCount, version);
        if (!executeCloudRequestBlocking(request)) {
            sendGetReadPositionComplete(false, request != null ? request.getTag() : "");
        }
        cloudClient.endRequest();
    }

    /**
     * Collects outgoing read-position adds of the current profile whose bookdna column is 1 and
     * wraps each in a SideLoadedItem with its EAN. Returns null when there is no resolver, the
     * query throws or yields null, or nothing is found; every cursor it opens is closed before
     * returning.
     */
    private BnCloudRequest createAddReadPositionForSideloadRequest() {
        if (DebugConfig.enabled) Log.d("SyncManager", "createAddReadPositionForSideloadRequest called");
        final ContentResolver cr = getResolver();
        if (cr == null) {
            Log.d("SyncManager", "createAddReadPositionForSideloadRequest:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return null;
        }

        final String[] whereArgs = {String.valueOf(getProfileId())};
        Cursor cursor;
        try {
            cursor = cr.query(LastReadingContract.syncOutAddsUri, null, "bookdna == 1 AND profileId=?", whereArgs, null);
        } catch (Exception e) {
            Log.d("SyncManager", "createAddReadPositionForSideloadRequest failed", e);
            cursor = null;
        }
        if (cursor == null) {
            Log.d("SyncManager", "createAddReadPositionForSideloadRequest cursor null ");
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            Log.d("SyncManager", "createAddReadPositionForSideloadRequest cursor count zero. No new items to add ");
            return null;
        }
        final ArrayList syncItems = ((ReadPositionSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.READPOSITION.getNumber()))
                .getReadPositionSyncItems(cursor, true);
        cursor.close();
        if (syncItems != null && syncItems.size() > 0) {
            if (DebugConfig.enabled) Log.d("SyncManager", "createAddReadPositionForSideloadRequest: got syncItems from adapter. Total = " + syncItems.size());
            final SyncGPB.SideLoadedItemRequestV1.Builder reqBuilder = SyncGPB.SideLoadedItemRequestV1.newBuilder();
            for (SyncGPB.SyncItem.Builder item : (ArrayList<SyncGPB.SyncItem.Builder>) syncItems) {
                item.setCategoryType(SyncGPB.SyncCategoryType.READPOSITION);
                item.setAction(SyncGPB.SyncAction.ADD);
                SyncGPB.SideLoadedItem.Builder sideLoadedItem = SyncGPB.SideLoadedItem.newBuilder();
                try {
                    // The EAN is parsed back out of the item's own serialized ReadPositionV1; if
                    // that parse fails, the wrapper is still added, without EAN or item.
                    sideLoadedItem.setEan(SyncGPB.ReadPositionV1.parseFrom(item.getData()).getEan());
                    sideLoadedItem.setItems(item);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                reqBuilder.addReadPosition(sideLoadedItem);
            }
            // Registering the type under the new id lets isValidCloudResponse accept the reply.
            final String idStr = cloudClient.newRequestId();
            final RequestInfo info = new RequestInfo("addSideloadRPRequestType");
            requestInfoMap.put(idStr, info);
            return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "SideLoadedItemRPCommand", "1",
                    reqBuilder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, idStr);
        }
        return null;
    }

    /**
     * The send result is ignored and no completion broadcast is sent for a set.
     */
    private void makeSetReadPositionRequest(final String ean) {
        if (DebugConfig.enabled) Log.d("SyncManager", "makeSetReadPositionRequest called for ean=" + ean);
        cloudClient.beginRequest();
        executeCloudRequestBlocking(createSetReadPositionRequest(ean));
        cloudClient.endRequest();
    }

    /**
     * The isOOBESampleRequest value is kept in the RequestInfo tag under the request id, next to
     * the request type.
     */
    private BnCloudRequest createAddSamplesToLockerRequest(final List<String> sampleEanList, final long profileId, final boolean isOOBESampleRequest) {
        if (DebugConfig.enabled) Log.d("SyncManager", "createAddSamplesToLockerRequest called for  profileId = " + profileId
                + " sampleEanList length = " + sampleEanList.size());
        final com.bn.gpb.sync.v2.SyncGPB.AddItemsToLockerRequestV1.Builder req =
                com.bn.gpb.sync.v2.SyncGPB.AddItemsToLockerRequestV1.newBuilder();
        req.addAllEan(sampleEanList);
        req.setProfileid(profileId);
        final String id = cloudClient.newRequestId();
        if (DebugConfig.enabled) Log.d("SyncManager", "createAddSamplesToLockerRequest: putting k_addSamplesRequestType for requestIdStr = " + id);
        final RequestInfo info = new RequestInfo("addSamplesRequest");
        info.tag = isOOBESampleRequest;
        requestInfoMap.put(id, info);
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "AddItemsToLocker", 1,
                req.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, id);
    }

    /**
     * Registers every adapter from the sync settings under its category number, then, when the
     * database reports a new version, lets each adapter react and runs one-time steps chosen by
     * the old version. Each step tests its own threshold, so an old version runs every step above
     * it: from version 10 the steps for below 11, below 12 and below 16 run, but not those for
     * below 6 or for 4 and under.
     */
    private void doRegisterAdapters() {
        Log.d("SyncManager", "doRegisterAdapters");
        final BaseSyncAdapter[] adapters = getSyncSettings().getProductFiles(this);
        for (BaseSyncAdapter adapter : adapters) {
            registerAdapter(adapter.getCategoryType().getNumber(), adapter);
        }

        final int newVersion = dbAdapter.getNewVersion();
        if (newVersion > 0) {
            final int oldVersion = dbAdapter.getOldVersion();
            Log.d("SyncManager", "DB Adapter returned true that DB was updated. Notifying all registered adapters");
            for (BaseSyncAdapter adapter : adapters) {
                adapter.onSoftwareUpdate(newVersion, oldVersion);
            }

            // Flags an upgrade request for after the next sync; doSyncComplete reads the flag and
            // onUpgradeRequestComplete clears it on success.
            if (oldVersion < 6) {
                Log.d("SyncManager", "setting upgrade request needed after sync to true");
                SyncPrefs.setUpgradeRequestNeededAfterSync(getContext(), true);
                doDbUpgradeCallback();
            }

            // Flags a check for updates after the next sync; sendCfuComplete clears it on success.
            if (oldVersion <= 4 && ProductSyncAdapter.hasMisrepresentedApps(getContext())) {
                Log.d("SyncManager", "setting boolean to trigger CFU after sync completes because software was updated and non-apps with apps product code found in DB");
                SyncPrefs.setCfuAfterSync(getContext(), true);
            }

            // Zero anchors make the next requests for these two categories start from the
            // beginning.
            if (oldVersion < 11) {
                Log.d("SyncManager", "Sync DB upgraded to Lithium Update...resetting anchor for Video Library & Video Entitlements");
                doResetCategoryAnchor(SyncGPB.SyncCategoryType.VIDEOENTITLEMENT);
                doResetCategoryAnchor(SyncGPB.SyncCategoryType.VIDEOLIBRARY);
            }

            if (oldVersion < 12) {
                Log.d("SyncManager", "Sync DB upgraded to Magnesium or created...calling createEntitlementsForSettings, Library and Shop");
                EntitlementSyncAdapter.createEntitlementsForSettings(this, getResolver());
                EntitlementSyncAdapter.createEntitlementsForLibrary(this, getResolver());
                EntitlementSyncAdapter.createEntitlementsForShop(this, getResolver());
            }

            if (oldVersion < 16) {
                // The initial video sync pref is cleared only when the device is past its initial
                // sync.
                if (!isInitialSync()) {
                    SyncPrefs.setInitialVideoCloudSync(getContext(), false);
                }
                Log.d("SyncManager", "Sync DB upgraded to Nickel or created...calling createEntitlementsForNewNickelApps");
                EntitlementSyncAdapter.createEntitlementsForNewApps(this, getResolver());
            }
        }
    }

    /**
     * Sends one upgrade chunk from the given anchor. Analytics and the crash-tracker flow start
     * only with the first chunk; continuations only raise the chunk count. A send that fails ends
     * the chain through onUpgradeRequestComplete with no continuation and no success.
     */
    private void makeUpgradeRequest(final long anchor, final boolean isContinuation) {
        if (DebugConfig.enabled) Log.d("SyncManager", "makeUpgradeRequest called: anchor = " + anchor);
        cloudClient.beginRequest();
        final BnCloudRequest request = createUpgradeRequest(anchor);
        ++AnalyticsManager.getSyncedData().chunkCount;
        if (!isContinuation) {
            CrashTracker.beginUserflow("Sync");
            AnalyticsManager.getSyncedData().mStatus = "STARTED";
            AnalyticsManager.getSyncedData().libraryObjectCategory = true;
            AnalyticsManager.getSyncedData().mSyncType = getSyncTypeName(true);
            AnalyticsManager.reportSyncEvent(null);
        }
        if (!executeCloudRequestBlocking(request)) {
            onUpgradeRequestComplete(false, false, 0L);
        }
        cloudClient.endRequest();
    }

    private BnCloudRequest createCfuRequest() {
        Log.d("SyncManager", "createCFURequest");
        // The request body is an empty CheckForUpdateRequestV1; only the command and the
        // registered id travel with it.
        final Extras.CheckForUpdateRequestV1.Builder reqBuilder = Extras.CheckForUpdateRequestV1.newBuilder();
        final String id = cloudClient.newRequestId();
        if (DebugConfig.enabled) Log.d("SyncManager", "createCFURequest: putting k_cfuRequestType for requestIdStr = " + id);
        requestInfoMap.put(id, new RequestInfo("cfuRequest"));
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "CheckForExtrasUpdate", "1",
                reqBuilder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, id);
    }

    /**
     * Runs updateAuthors over products that have authors and both main-author names. Errors are
     * only logged, and the required setting is cleared in finally, so the rewrite is attempted
     * once each time the setting is raised, even if it stops partway.
     */
    private void modifyAuthorsOnUpgrade() {
        final ContentResolver cr = getResolver();
        Cursor cursor = null;
        try {
            cursor = cr.query(ProductUris.PRODUCTS_URI,
                    new String[]{"authors", "mainAuthorFirstName", "mainAuthorLastName", "_id"},
                    "authors IS NOT NULL AND mainAuthorFirstName IS NOT NULL AND mainAuthorLastName IS NOT NULL ",
                    null, null);
            updateAuthors(cr, cursor);
        } catch (Throwable e) {
            Log.d("SyncManager", "Exception in modifyAuthors", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            SettingsAccessor.setBooleanSetting(getContext(), "modifyAuthorsOnUpgradeRequired", false);
        }
    }

    /**
     * Uses the product path as LUID and swaps in the stored GUID when the sync database knows one;
     * without a path the request is not built and null is returned.
     */
    private BnCloudRequest createCurrentReadPositionRequest(final String ean, final int pageCount, final int version) {
        if (DebugConfig.enabled) Log.d("SyncManager", "createCurrentReadPositionRequest called for ean =" + ean);
        String luid = getSyncSettings().getProductPath(getContext(), ean);
        if (luid != null) {
            final String guid = dbAdapter.getGuid(SyncGPB.SyncCategoryType.READPOSITION, luid);
            final long modTime = dbAdapter.getModTime(SyncGPB.SyncCategoryType.READPOSITION, luid);
            if (guid == null) {
                if (DebugConfig.enabled) Log.d("SyncManager", "createCurrentReadPositionRequest: guid is null. Assigning to be same as LUID = " + luid);
            } else {
                luid = guid;
            }
            final SyncGPB.CurrentReadPositionV1.Builder reqBuilder = SyncGPB.CurrentReadPositionV1.newBuilder();
            reqBuilder.setGuid(luid);
            // EAN, page count and version go out only when both numbers are positive; otherwise
            // the request carries the id alone.
            if (pageCount > 0 && version > 0) {
                reqBuilder.setEan(ean);
                reqBuilder.setPageCount(pageCount);
                reqBuilder.setVersion(version);
            }
            final String id = cloudClient.newRequestId();
            final RequestInfo info = new RequestInfo("getRPRequest");
            // The EAN and the locally stored mod time are kept with the request id for the reply.
            info.setInfo(ean, modTime);
            if (DebugConfig.enabled) {
                Log.d("SyncManager", "createCurrentReadPositionRequest: putting k_setRPRequestType for requestIdStr = " + id);
                Log.d("SyncManager", "Synchronizing LRP: createCurrentReadPositionRequest: putting k_setRPRequestType for requestIdStr = " + id
                        + ", info.m_ean = " + info.ean + ", info.m_type = " + info.requestType + ", info.m_modTime = " + info.modTime
                        + ", info.m_tag = " + info.tag);
            }
            requestInfoMap.put(id, info);
            return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "CurrentReadPosition", String.valueOf(1),
                    reqBuilder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, id);
        }
        Log.d("SyncManager", "createCurrentReadPositionRequest: luid is null !!!!!!!!");
        return null;
    }

    /**
     * Returns true when the caller must not sync now. Without provisioning, only the profiles
     * category may go on. Without a primary profile, any other category's task is put back on the
     * executor to run again after a short sleep, since only the profiles sync brings that profile.
     * A blocked sync stops with no retry.
     */
    private boolean notReadyToSync(final int category, final int syncTypeValue, final RetryTask task) {
        Log.d("SyncManager", "notReadyToSync: category = " + category + " syncTypeValue = " + syncTypeValue);
        if (!NookSystemUtils.isDeviceProvisioned(getContext())) {
            Log.d("SyncManager", "Not Provisioned due to sign in");
            if (category != SyncHost.userProfilesType) {
                stopAutoSyncForeground(syncTypeValue);
                // Resetting initStartTime lets a later INITIAL all-category doSync start over once
                // the device is provisioned.
                initStartTime = 0L;
                return true;
            }
        }
        if (category != SyncHost.userProfilesType && !hasPrimaryProfile()) {
            stopAutoSyncForeground(syncTypeValue);
            Log.d("SyncManager", "NotReadyToSync: call retry to set need sleep flag to true");
            // The same task goes back on the executor marked to sleep a second before running,
            // with a fresh enqueue time so it sorts behind waiting tasks of its priority.
            executor.execute(task.markForRetry());
            return true;
        }
        if (NookSystemUtils.isSyncBlocked(getContext())) {
            stopAutoSyncForeground(syncTypeValue);
            return true;
        }
        Log.d("SyncManager", "ReadyToSync!! no need to retry!");
        return false;
    }

    /**
     * The heartbeat body is empty; registering the id lets the reply pass isValidCloudResponse.
     */
    private BnCloudRequest createHeartBeatRequest() {
        Log.d("SyncManager", "createHeartBeatRequest called");
        final GpbAccount.HeartBeatRequestV1.Builder reqBuilder = GpbAccount.HeartBeatRequestV1.newBuilder();
        final String id = cloudClient.newRequestId();
        if (DebugConfig.enabled) Log.d("SyncManager", "createHeartBeatRequest: putting k_heartBeatRequestType for requestIdStr = " + id);
        requestInfoMap.put(id, new RequestInfo("heartBeatRequest"));
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "HeartBeat", "1",
                reqBuilder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, id);
    }

    /**
     * Builds the set request from the first read-position item the adapter derives from the
     * product row. If the database has no GUID for its LUID, the LUID itself goes out as GUID with
     * mod time 0. Returns null when the product query yields nothing or the adapter returns no
     * items.
     */
    private BnCloudRequest createSetReadPositionRequest(final String ean) {
        if (DebugConfig.enabled) Log.d("SyncManager", "createSetReadPositionRequest called for ean = " + ean);
        final Cursor cursor = getSyncSettings().queryProduct(getContext(), ean);
        if (cursor == null) {
            Log.d("SyncManager", "createSetReadPositionRequest: cursor is null");
        } else if (cursor.getCount() == 0) {
            Log.d("SyncManager", "createSetReadPositionRequest: cursor.getCount() == 0");
            cursor.close();
        } else {
            final ArrayList syncItems = ((ReadPositionSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.READPOSITION.getNumber()))
                    .getReadPositionSyncItems(cursor, false);
            cursor.close();
            if (syncItems != null && syncItems.size() > 0) {
                if (DebugConfig.enabled) Log.d("SyncManager", "createSetReadPositionRequest: got syncItem from adapter. Total = " + syncItems.size());
                final SyncGPB.SyncItem.Builder item = (SyncGPB.SyncItem.Builder) syncItems.get(0);
                item.setCategoryType(SyncGPB.SyncCategoryType.READPOSITION);
                item.setAction(SyncGPB.SyncAction.UPDATE);
                if (!dbAdapter.populateGuidAndModtime(item)) {
                    if (DebugConfig.enabled) Log.d("SyncManager", "createSetReadPositionRequest: GUID & MODTIME not found for Catgeory = RP, setting LUID = GUID & ModTime = 0");
                    item.setGuid(item.getLuid());
                    item.setModTime(0L);
                }
                Log.d("SyncManager", "createSetReadPositionRequest: creating SetCurrentReadPositionV1 & executing command");
                final com.bn.gpb.sync.v2.SyncGPB.SetCurrentReadPositionV1.Builder reqBuilder =
                        com.bn.gpb.sync.v2.SyncGPB.SetCurrentReadPositionV1.newBuilder();
                reqBuilder.setReadPosition(item.build());
                final String id = cloudClient.newRequestId();
                final RequestInfo info = new RequestInfo("setRPRequest");
                info.setInfo(ean, 0L);
                if (DebugConfig.enabled) {
                    Log.d("SyncManager", "createSetReadPositionRequest: putting k_getRPRequestType for requestIdStr = " + id);
                    Log.d("SyncManager", "Synchronizing LRP: createSetReadPositionRequest: putting k_getRPRequestType for requestIdStr = " + id
                            + ", info.m_ean = " + info.ean + ", info.m_type = " + info.requestType + ", info.m_modTime = " + info.modTime
                            + ", info.m_tag = " + info.tag);
                }
                requestInfoMap.put(id, info);
                return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "SetCurrentReadPosition", String.valueOf(1),
                        reqBuilder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, id);
            }
        }
        return null;
    }

    /**
     * Builds the request for one category number, for -1 (all categories) or for -2 (annotations
     * with bookmarks). Video library and entitlement requests each also carry video entitlements.
     * Returns null when no category could be added, which makeSyncRequest reports through
     * doSyncError.
     */
    private BnCloudRequest createSyncRequest(int catNumToSync) {
        if (DebugConfig.enabled) Log.file("SyncManager", "createSyncRequest called: category = " + catNumToSync + "; sync type = "
                + syncType + " continuation sync = " + hasContinuationPending());

        final SyncGPB.SyncRequestV1.Builder reqBuilder = SyncGPB.SyncRequestV1.newBuilder();
        int syncCatCount; //number of categories being sync'ed
        if (catNumToSync == -1) { //all categories request
            syncCatCount = 0;
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.LIBRARYOBJECT, reqBuilder)) {
                AnalyticsManager.getSyncedData().libraryObjectCategory = true;
                syncCatCount = 1;
            }
            syncCatCount += addAnnotationBookmarkReadPositionCategories(reqBuilder);
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.USERPROFILES, reqBuilder)) {
                AnalyticsManager.getSyncedData().userprofileCategory = true;
                ++syncCatCount;
            }
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.ENTITLEMENT, reqBuilder)) {
                AnalyticsManager.getSyncedData().entitlementCategory = true;
                ++syncCatCount;
            }
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.VIDEOENTITLEMENT, reqBuilder)) {
                AnalyticsManager.getSyncedData().videoEntitlementCategory = true;
                ++syncCatCount;
            }
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.VIDEOLIBRARY, reqBuilder)) {
                AnalyticsManager.getSyncedData().videoLibraryCategory = true;
                ++syncCatCount;
            }
            if (!listSyncSuppressed && addCategoryToSyncRequest(SyncGPB.SyncCategoryType.LIST, reqBuilder)) {
                AnalyticsManager.getSyncedData().listCategory = true;
                ++syncCatCount;
            }
            if (includeDeviceContentInSync() && addCategoryToSyncRequest(SyncGPB.SyncCategoryType.DEVICECONTENT, reqBuilder)) {
                AnalyticsManager.getSyncedData().deviceContentCategory = true;
                ++syncCatCount;
            }
        } else if (catNumToSync == -2) { //annotations & bookmarks request
            syncCatCount = addAnnotationBookmarkCategories(reqBuilder);
        } else if (catNumToSync == SyncGPB.SyncCategoryType.VIDEOLIBRARY.getNumber()) {
            syncCatCount = 0;
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.VIDEOLIBRARY, reqBuilder)) {
                AnalyticsManager.getSyncedData().videoLibraryCategory = true;
                syncCatCount = 1;
            }
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.VIDEOENTITLEMENT, reqBuilder)) {
                AnalyticsManager.getSyncedData().videoEntitlementCategory = true;
                ++syncCatCount;
            }
        } else if (catNumToSync == SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber()) {
            syncCatCount = 0;
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.ENTITLEMENT, reqBuilder)) {
                AnalyticsManager.getSyncedData().entitlementCategory = true;
                syncCatCount = 1;
            }
            if (addCategoryToSyncRequest(SyncGPB.SyncCategoryType.VIDEOENTITLEMENT, reqBuilder)) {
                AnalyticsManager.getSyncedData().videoEntitlementCategory = true;
                ++syncCatCount;
            }
        } else {
            // Any other number is taken as a single category through SyncCategoryType.valueOf.
            syncCatCount = addCategoryToSyncRequest(SyncGPB.SyncCategoryType.valueOf(catNumToSync), reqBuilder) ? 1 : 0;
        }

        if (syncCatCount == 0) {
            if (DebugConfig.enabled) Log.d("SyncManager", "createSyncRequest: failed. No categories can be synced.");
            return null;
        }

        reqBuilder.setChunkSize(MAX_CLOUD_REQUESTS_PER_CHUNK);
        final int type = syncType;
        // The type is set only when one was given; -1 leaves the field out.
        if (type != -1) {
            reqBuilder.setType(SyncGPB.SyncType.valueOf(type));
        }

        final int numCatsBeingSynced = reqBuilder.getCategoryCount();
        if (DebugConfig.enabled) Log.d("SyncManager", "createSyncRequest: numCatsBeingSynced = " + numCatsBeingSynced);

        // build outgoing payload
        boolean hasModified = false;
        // Outgoing items are gathered only for categories in neither a continuation nor an initial
        // sync, and always for LIST; && binds tighter than ||, so the LIST test stands apart from
        // the adapter and flag checks.
        for (int i = 0; i < numCatsBeingSynced; i++) {
            final SyncGPB.SyncCategoryType syncCat = reqBuilder.getCategory(i).getCategoryType();
            final int catIndex = syncCat.getNumber();
            final BaseSyncAdapter adapter = (BaseSyncAdapter) categoryAdapters.get(catIndex);
            if (DebugConfig.enabled) Log.d("SyncManager", "createSyncRequest: checking category = " + syncCat
                    + " m_continuationSync[catIndex] = " + continuationSync[catIndex] + " m_categoryInitialSync = " + categoryInitialSync[catIndex]);

            if (adapter != null && !continuationSync[catIndex] && !categoryInitialSync[catIndex]
                    || catIndex == SyncGPB.SyncCategoryType.LIST.getNumber()) {
                if (DebugConfig.enabled) Log.d("SyncManager", "gathering adds, updates & deletes for category: " + syncCat);
                gatherSyncItems(reqBuilder, SyncGPB.SyncAction.ADD, syncCat, adapter);
                gatherSyncItems(reqBuilder, SyncGPB.SyncAction.UPDATE, syncCat, adapter);
                gatherSyncItems(reqBuilder, SyncGPB.SyncAction.DELETE, syncCat, adapter);
                hasModified = true;
            } else if (DebugConfig.enabled) {
                Log.d("SyncManager", "skipping outgoing sync category: " + syncCat);
            }
        }

        // pendingDeleteGuids is replaced only when outgoing items were gathered; a request without
        // any leaves the previous set in place.
        if (hasModified) {
            recordDeletedGuids(reqBuilder.getItemsList());
        }

        final String id = cloudClient.newRequestId();
        requestInfoMap.put(id, new RequestInfo("syncRequest"));
        final String syncVersion = String.valueOf(5);
        if (DebugConfig.enabled) Log.d("SyncManager", "createSyncRequest: putting k_syncRequestType for requestIdStr = " + id
                + "  syncVersion " + syncVersion);
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "sync", syncVersion,
                reqBuilder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, id);
    }

    /**
     * Asks, from the given anchor, for the listed product columns in chunks of
     * MAX_UPGRADE_CHUNK_SIZE; when told there is a continuation, onUpgradeRequestComplete sends
     * the next chunk from the anchor it receives.
     */
    private BnCloudRequest createUpgradeRequest(long anchor) {
        Log.d("SyncManager", "createUpgradeRequest");
        final SyncUpgradeGPB.SyncUpgradeRequestV1.Builder reqBuilder = SyncUpgradeGPB.SyncUpgradeRequestV1.newBuilder();
        reqBuilder.setAnchor(anchor);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.CATEGORY);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.DOWNLOADRESTRICTIONCAUSE);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.ISDOWNLOADABLE);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.LENDPARTYTYPE);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.SUBSCRIPTIONTITLE);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.SERIESID);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.SERIESNUMBER);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.SERIESTITLE);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.PRIMARYCONTRIBUTORFIRSTNAME);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.PRIMARYCONTRIBUTORLASTNAME);
        reqBuilder.addColumns(SyncUpgradeGPB.Columns.PAGECOUNT);
        reqBuilder.setChunkSize(MAX_UPGRADE_CHUNK_SIZE);
        final String idStr = cloudClient.newRequestId();
        if (DebugConfig.enabled) Log.file("SyncManager", "createUpgradeRequest: putting k_upgradeRequestType for requestIdStr = " + idStr + "; anchor = " + anchor);
        requestInfoMap.put(idStr, new RequestInfo("upgradeRequest"));
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "syncUpgrade", "1",
                reqBuilder.build().toByteArray(), 60L, BnCloudRequest.RequestPriority.HIGH, idStr);
    }

    /**
     * Looks for client profiles of type 0 and caches only a positive answer; a failed query is
     * logged and counts as no primary profile.
     */
    private boolean hasPrimaryProfile() {
        // once a primary profile has been found, it is not looked up again
        if (primaryProfileKnown) {
            return true;
        }
        Log.d("SyncManager", "primaryProfileCreated : called");

        boolean retval = false;
        final ContentResolver cr = getResolver();
        final String[] projection = {"luid"};
        Cursor cursor = null;
        try {
            final Uri uri = ProfileUris.CLIENT_URI;
            cursor = cr.query(uri, projection, "type IN (0)", null, null);
            if (cursor != null && cursor.getCount() > 0) {
                retval = true;
            }
            if (DebugConfig.enabled)
                Log.d("SyncManager", "primaryProfileCreated : cursor count for primary profiles = "
                        + cursor.getCount() + "  Profiles.CONTENT_URI_CLIENT :" + uri);
        } catch (Throwable e) {
            Log.d("SyncManager", "primaryProfileCreated: query for profiles failed" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (DebugConfig.enabled) Log.d("SyncManager", "primaryProfileCreated : retval = " + retval);
        primaryProfileKnown = retval;
        return retval;
    }

    /**
     * Removes the profile's local last-reading rows and dictionary lookup history; resetProfile
     * calls it after every adapter has removed its own data.
     */
    private void deleteProfileData(long profileId) {
        final ContentResolver cr = getResolver();
        final int localDeleted = cr.delete(nook.data.LastReadingContract.LOCAL_CLIENT_URI, "profileId=?", new String[]{String.valueOf(profileId)});
        if (DebugConfig.enabled) Log.d("SyncManager", "deleteProfileData: Local LRP deleted = " + localDeleted);
        final int historyDeleted = cr.delete(DictionaryLookupHistoryContract.CONTENT_URI, "profileId=?", new String[]{String.valueOf(profileId)});
        if (DebugConfig.enabled) Log.d("SyncManager", "deleteProfileData: Lookup History deleted = " + historyDeleted);
    }

    /**
     * Creates the list on first use with a null in every category slot, so set by category number
     * stays in range for any valid category; slots without an adapter stay null.
     */
    private void registerAdapter(int categoryId, BaseSyncAdapter adapter) {
        if (categoryAdapters == null) {
            if (DebugConfig.enabled) Log.d("SyncManager", "registerAdapter: initializing sync adapter list for count = " + categoryCount);
            categoryAdapters = new ArrayList<>(categoryCount);
            for (int i = 0; i < categoryCount; i++) {
                categoryAdapters.add(null);
            }
        }
        if (DebugConfig.enabled) Log.d("SyncManager", "registerAdapter called: categoryId = " + categoryId);
        categoryAdapters.set(categoryId, adapter);
    }

    private void recordDeletedGuids(final List<SyncGPB.SyncItem> itemList) {
        // Cleared first, so only the deletes of the latest request are matched by processAcks.
        pendingDeleteGuids.clear();
        for (SyncGPB.SyncItem item : itemList) {
            if (item.getAction() == SyncGPB.SyncAction.DELETE) {
                pendingDeleteGuids.add(item.getGuid());
            }
        }
    }

    /**
     * A success carries the id parsed as a Long; a failure carries only the failed flag.
     */
    private void sendProfileAddComplete(boolean success, String idStr) {
        if (DebugConfig.enabled) Log.d("SyncManager", "sendProfileAddComplete: success = " + success + " idStr = " + idStr);
        final Intent intent = new Intent("com.bn.intent.extra.create.profile.completed");
        if (!success) {
            intent.putExtra("com.bn.intent.extra.create.profile.failed", true);
        } else {
            intent.putExtra("com.bn.intent.extra.create.profile.id", Long.valueOf(idStr));
        }
        IntentUtils.sendBroadcast(getContext(), intent);
    }

    /**
     * Takes the attached cloud service out of the foreground and removes its notification; without
     * a service nothing happens.
     */
    private void stopAutoSyncForeground(int syncTypeValue) {
        Log.d("SyncManager", "stopAutoSyncForeground");
        final Service service = cloudClient.getCloudService();
        if (service != null) {
            service.stopForeground(true);
        }
    }

    @Override
    public void applyEntitlements(final ArrayList<SyncHost.EntitlementInfo> infoList, final boolean processData, final boolean processItems) {
        // Queued with no device secret and account id 0.
        queueSyncRequest(infoList, null, 0L, processData, processItems);
    }

    public void doUpgradeRequest() {
        executor.execute(new UpgradeRequestTask(this, 0));
    }

    protected boolean isUserInitiatedSync() {
        return syncType == SyncGPB.SyncType.USER_INITIATED.getNumber();
    }

    /**
     * Called by doRegisterAdapters when the old database version is below 6.
     */
    protected void doDbUpgradeCallback() {
        cloudClient.getCloudService().requestPostInitCleanup();
    }

    /**
     * Ends the upgrade chain or asks for the next chunk. Without a continuation it reports the
     * outcome, closes the crash-tracker flow and broadcasts done; on success it also clears the
     * upgrade flags, records the date and runs pending one-time cleanups. With a continuation the
     * success flag is not read and the next chunk is requested from anchor.
     */
    protected void onUpgradeRequestComplete(final boolean hasContinuation, final boolean success, final long anchor) {
        if (DebugConfig.enabled) Log.d("SyncManager", "upgradeRequestComplete called: continue = " + hasContinuation
                + " success = " + success + " anchor = " + anchor);

        if (!hasContinuation) {
            AnalyticsManager.getSyncedData().mStatus = success ? "SUCCESS" : "ERROR";
            AnalyticsManager.getSyncedData().mSyncType = getSyncTypeName(true);
            AnalyticsManager.getSyncedData().libraryObjectCategory = true;
            AnalyticsManager.reportSyncEvent(null);
            CrashTracker.endUserflow("Sync");
            Log.d("SyncManager", "upgradeRequestComplete: done. Clearing syncInProgress flag");

            if (success) {
                SyncPrefs.setUpgradeRequestNeededAfterSync(getContext(), false);
                SettingsAccessor.setIntSetting(getContext(), "upgradeSyncRequired", 0);
                SettingsAccessor.setLongSetting(getContext(), "lastSyncUpgradeDate", new Date().getTime());
                // Author reordering runs only while its setting is true; modifyAuthorsOnUpgrade
                // clears it.
                if (SettingsAccessor.getBooleanSetting(getContext(), "modifyAuthorsOnUpgradeRequired", false)) {
                    modifyAuthorsOnUpgrade();
                }
                // Shelf cleanup runs while the removeDeletedProductsFromShelves setting reads
                // false, which is also its default here.
                if (!SettingsAccessor.getBooleanSetting(getContext(), "removeDeletedProductsFromShelves", false)) {
                    LibraryDao dao = new LibraryDao(getContext(), false);
                    dao.removeDeletedProductsFromShelves();
                    dao.close();
                }
            }

            final Intent intent = new Intent("com.bn.nook.intent.action.do.sync.upgrade.request.done");
            IntentUtils.sendBroadcast(getContext(), intent);
            return;
        }
        makeUpgradeRequest(anchor, true);
    }

    /**
     * Accepts exactly the request types registered by this class's create methods; null or
     * anything else is logged and rejected.
     */
    protected boolean isValidCloudResponse(final String type) {
        if (type != null && (type.equals("getRPRequest")
                || type.equals("setRPRequest")
                || type.equals("syncRequest")
                || type.equals("heartBeatRequest")
                || type.equals("cfuRequest")
                || type.equals("upgradeRequest")
                || type.equals("addSamplesRequest")
                || type.equals("addSideloadRPRequestType"))) {
            return true;
        }
        Log.d("SyncManager", "validCloudResponse: requestType = " + type + " invalid");
        return false;
    }

    protected boolean isVideoSyncRequested() {
        final int category = syncCategory;
        // -1 means all categories, which includes video.
        return category == -1 || category == SyncHost.videoLibraryType;
    }

    protected abstract long getRetryIntervalMillis();

    /**
     * Turns a comma-separated list of "HH:mm:ss" times into the millis until the earliest one
     * still ahead. Example: at 10:00:00 with "08:00:00,14:30:00", 08:00 has passed and moves to
     * tomorrow, 14:30 today wins, giving 16200000 ms (4.5 hours).
     */
    protected long computeDelayUntilNextSync(final String syncTimeStr) {
        final Calendar cal_now = new GregorianCalendar();
        final String[] syncTimes = syncTimeStr.split(",");
        Calendar cal_next = null;
        for (String timeStr : syncTimes) {
            final DateFormat df = new SimpleDateFormat("HH:mm:ss", Locale.US);
            Date date;
            try {
                date = df.parse(timeStr);
            } catch (ParseException e) {
                // An unparseable entry falls back to the current time of day.
                date = new Date();
            }
            final int hour = date.getHours();
            final int min = date.getMinutes();
            final int sec = date.getSeconds();
            final GregorianCalendar cal_tmp = new GregorianCalendar();
            cal_tmp.set(Calendar.HOUR_OF_DAY, hour);
            cal_tmp.set(Calendar.MINUTE, min);
            cal_tmp.set(Calendar.SECOND, sec);

            // add one day to next date if selected time has elapsed
            if (cal_now.compareTo(cal_tmp) > 0) {
                cal_tmp.add(Calendar.DATE, 1);
            }
            if (cal_next == null || cal_tmp.compareTo(cal_next) < 0) {
                cal_next = cal_tmp;
            }
        }
        return cal_next.getTimeInMillis() - cal_now.getTimeInMillis();
    }

    /**
     * The upgrade flow always reports "UPGRADE_SYNC"; otherwise an unset type (-1) is named
     * INITIAL.
     */
    protected String getSyncTypeName(boolean upgrade) {
        if (!upgrade) {
            final int type = syncType;
            return SyncGPB.SyncType.valueOf(type == -1 ? SyncGPB.SyncType.INITIAL.getNumber() : type).toString();
        }
        return "UPGRADE_SYNC";
    }

    /**
     * Hands the returned items to the read-position adapter; a reply with none is logged as an
     * error, and a parse failure is only logged.
     */
    protected void handleAddReadPositionForSideloadResponse(byte[] data) {
        try {
            final SyncGPB.SideLoadedItemResponseV1 response = SyncGPB.SideLoadedItemResponseV1.parseFrom(data);
            if (response.getReadPositionCount() > 0) {
                final List<SyncGPB.SideLoadedItem> responseItems = response.getReadPositionList();
                ((ReadPositionSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.READPOSITION.getNumber()))
                        .processSideloadAddResponses(responseItems);
            } else {
                Log.e("SyncManager", "handleAddReadPositionForSideloadResponse ReadPosition item count is 0");
            }
        } catch (InvalidProtocolBufferException e) {
            Log.d("SyncManager", "Cannot parse SideLoadedItemResponseV1 response", e);
        }
    }

    public void handleGetReadPositionResponse(byte[] data) {
        // Processing goes on the executor, so it runs after earlier queued tasks and never
        // alongside another task.
        executor.execute(new DcSyncTimeResponseHandler(this, 0, data));
    }

    public void handleSyncResponse(byte[] data) {
        // Queued like the read-position reply, so it is serialized with every other task.
        executor.execute(new SyncTimeResponseHandler(this, 0, data));
    }

    /**
     * Auto syncs always include device content. A user-initiated sync includes it only when an
     * earlier device-content sync finished and the auto-sync frequency has passed since. Example:
     * frequency 3600000, last response at elapsed 1000000 and now 5000000, so 5000000 > 4600000
     * and it is included; with no earlier response it is left out.
     */
    protected boolean includeDeviceContentInSync() {
        boolean retval = true;
        if (!isUserInitiatedSync()) {
            Log.d("SyncManager", "includeDCCategoryInSync: include because this is auto sync (not user triggered)");
        } else {
            final long elapseTime = SyncPrefs.getAutoSyncFrequency(getContext());
            if (lastDcSyncResponseMillis != 0L && SystemClock.elapsedRealtime() > lastDcSyncResponseMillis + elapseTime) {
                if (DebugConfig.enabled) {
                    Log.d("SyncManager", "includeDCCategoryInSync: include because " + elapseTime + " have elapsed since last dc sync response");
                }
            } else {
                if (DebugConfig.enabled) {
                    Log.d("SyncManager", "includeDCCategoryInSync: dont include because " + elapseTime
                            + " have not elapsed since last dc sync response: " + lastDcSyncResponseMillis);
                }
                retval = false;
            }
        }
        return retval;
    }

    protected boolean hasContinuationPending() {
        // A single category with a continuation pending makes the whole sync a continuation.
        for (int i = 0; i < categoryCount; i++) {
            if (continuationSync[i]) {
                return true;
            }
        }
        return false;
    }

    protected boolean isEntitlementOrReadPosition(final SyncGPB.SyncCategoryType categoryType) {
        return categoryType.getNumber() == SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber()
                || categoryType.getNumber() == SyncGPB.SyncCategoryType.READPOSITION.getNumber();
    }

    @Override
    public ContentResolver getResolver() {
        return cloudClient.getResolver();
    }

    /**
     * Runs one sync round trip for a category, -1 or -2: announces start with sticky status 2,
     * builds and sends the request and blocks until its reply is handled. A request that is null
     * or not sent goes to doSyncError. The sync-end broadcast for the current profile is sent on
     * every path.
     */
    protected void makeSyncRequest(int category, boolean initialSync) {
        Log.debugFile(getContext(), "SyncManager", "makeSyncRequest called: category = " + category + " initialSync = "
                + initialSync + " continuationSync = " + hasContinuationPending());
        cloudClient.beginRequest();
        syncRequestActive = true;
        sendStickySyncEvent(2, category, initialSync);
        final BnCloudRequest request = createSyncRequest(category);
        ++AnalyticsManager.getSyncedData().chunkCount;
        // Analytics and the crash-tracker flow begin only with the first request of a sync, not
        // with continuation requests.
        if (!hasContinuationPending()) {
            CrashTracker.beginUserflow("Sync");
            AnalyticsManager.getSyncedData().mStatus = "STARTED";
            AnalyticsManager.getSyncedData().mSyncType = getSyncTypeName(false);
            AnalyticsManager.reportSyncEvent(null);
        }
        if (!executeCloudRequestBlocking(request)) {
            Log.d("SyncManager", "sync request command NOT executed. request is null or syncRequestId is <= 0");
            doSyncError(category, initialSync);
        }
        ProfileHelper.broadcastSyncEnd(getContext(), ProfileManager.getCurrentProfileIdOrDefault(getContext()));
        cloudClient.endRequest();
    }

    /**
     * Joins id and profile with an underscore: "12345" and 7 give "12345_7"; getGuidOf takes the
     * part before the first underscore back out.
     */
    @Override
    public String lookupLuid(String id, long profileId) {
        return id + "_" + profileId;
    }

    @Override
    public boolean isSyncing() {
        return syncInProgress;
    }

    @Override
    public boolean isInitialVideoSync() {
        return SyncPrefs.isInitialVideoCloudSync(getContext());
    }

    @Override
    public boolean isNetworkAvailable() {
        return NookSystemUtils.isNetworkConnected();
    }

    @Override
    public boolean isOnline() {
        // Reports the auto-sync pref, not network state; isNetworkAvailable checks the network.
        return SyncPrefs.isAutoSyncEnabled(getContext());
    }

    /**
     * Marks the category changed in the current SyncResult and returns true; with no SyncResult
     * yet it changes nothing and returns false.
     */
    @Override
    public boolean isCategoryEnabled(int catIndex) {
        boolean retval;
        if (syncResult != null) {
            if (DebugConfig.enabled) Log.d("SyncManager", "setCategorySynced : catIndex = " + catIndex);
            syncResult.markCategoryChanged(catIndex);
            retval = true;
        } else {
            retval = false;
        }
        return retval;
    }

    protected abstract boolean handleRequestResponse(long requestId, CloudResponse response, GpbCommons.Error error);

    /**
     * Records the id for hasProfile; nothing is removed here.
     */
    @Override
    public void clearProfile(long profileId) {
        if (DebugConfig.enabled) Log.d("SyncManager", "addIncomingProfile called... profileId = " + profileId);
        incomingProfileIds.add(profileId);
    }

    /**
     * Called when an initial sync completes. The first pass asks the read-position adapter to
     * create positions for entitlements of the first product-type set held by profiles other than
     * getProfileId(). The second builds video-position values through the entitlement adapter for
     * the second set held by profiles other than defaultProfileId, then inserts them in one call.
     */
    protected void createMissingPositionValuesForNonPrimaryProfiles() {
        final String[] projection = {"ean", "profileId", "locker_delivery_id", "isSideLoaded"};
        final String where = "profileId NOT IN (" + getProfileId() + ") AND product_type IN (1, 2,3)";
        final ContentResolver cr = getResolver();
        final Uri uri = ClientEntitlementUris.CLIENT_URI;
        final Cursor cursor = cr.query(uri, projection, where, null, null);
        if (cursor != null) {
            if (DebugConfig.enabled) Log.d("SyncManager", "createMissingPositionValuesForNonPrimaryProfiles: query for books, mags, news assigned to non primary profiles returned cursor with count = " + cursor.getCount());
            if (cursor.getCount() > 0) {
                final boolean retval = ((ReadPositionSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.READPOSITION.getNumber()))
                        .createMissingReadPositions(cursor);
                if (DebugConfig.enabled) Log.d("SyncManager", "createMissingPositionValuesForNonPrimaryProfiles: returned created = " + retval);
            }
            cursor.close();
        } else {
            Log.d("SyncManager", "createMissingPositionValuesForNonPrimaryProfiles: cursor for book, mag, np entitlements is NULL !!!!!!!!!!!!!!!!!!!");
        }

        final String where2 = "profileId NOT IN (" + defaultProfileId + ") AND product_type IN (6, 5)";
        final Cursor cursor2 = getResolver().query(uri, projection, where2, null, null);
        if (cursor2 != null) {
            if (DebugConfig.enabled) Log.d("SyncManager", "createMissingPositionValuesForNonPrimaryProfiles: query for tv, movie to non primary profiles returned cursor with count = " + cursor2.getCount());
            final ArrayList<ContentValues> list = new ArrayList<>();
            while (cursor2.moveToNext()) {
                final String ean = cursor2.getString(0);
                final long profileId = cursor2.getLong(1);
                final ContentValues value = ((EntitlementSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber()))
                        .createVpValuesForEan(profileId, ean);
                if (value != null) {
                    list.add(value);
                }
            }
            cursor2.close();
            if (list.size() > 0) {
                // The array is filled in list order; i ends equal to its length and is passed as
                // the count.
                final ContentValues[] listArr = new ContentValues[list.size()];
                int i = 0;
                for (ContentValues val : list) {
                    listArr[i++] = val;
                }
                BaseSyncAdapter.insertVideoPositions(getResolver(), listArr, i);
            }
            return;
        }
        Log.d("SyncManager", "createMissingPositionValuesForNonPrimaryProfiles: cursor for tv, movie entitlements is NULL !!!!!!!!!!!!!!!!!!!");
    }

    protected abstract void onCloudResponse(long requestId, String method, byte[] serializedData);

    @Override
    public boolean hasProfile(long profileId) {
        return incomingProfileIds.size() > 0 && incomingProfileIds.contains(profileId);
    }

    /**
     * shutdownNow interrupts the running task on both executors and discards the queued ones, so
     * waiting tasks are lost; the database is closed last.
     */
    public void onDestroy() {
        Log.d("SyncManager", "onDestroy, ignore queue size = " + requestQueue.size());
        if (executor instanceof ExecutorService) {
            ((ExecutorService) executor).shutdownNow();
        }
        singleThreadExecutor.shutdownNow();
        if (dbAdapter != null) {
            Log.d("SyncManager", "calling close on db adapter");
            dbAdapter.close();
        }
    }

    @Override
    public Context getContext() {
        return cloudClient.getContext();
    }

    /**
     * Updates the pending DownloadInfo for ean, storing deliveryId through setSize along with
     * productType, and returns whether an entry existed. The entry is removed and put back under
     * the same key.
     */
    @Override
    public boolean setEntitlementState(String ean, long deliveryId, int productType) {
        if (DebugConfig.enabled) Log.d("SyncManager", "updateDownloadInfo called: ean = " + ean + " deliveryId = " + deliveryId + " productType = " + productType);
        final ConcurrentHashMap map = downloadRequestMap;
        boolean retval = false;
        if (map != null) {
            if (DebugConfig.enabled) Log.d("SyncManager", "updateDownloadInfo: m_downloadRequestMap size = " + downloadRequestMap.size());
            final SyncHost.DownloadInfo info = (SyncHost.DownloadInfo) downloadRequestMap.get(ean);
            if (info != null) {
                downloadRequestMap.remove(ean);
                info.setSize(deliveryId);
                info.setProductType(productType);
                downloadRequestMap.put(ean, info);
                retval = true;
            } else {
                Log.d("SyncManager", "updateDownloadInfo: failed - DownloadInfo not found for ean = " + ean);
            }
        } else {
            Log.d("SyncManager", "updateDownloadInfo: failed - m_downloadRequestMap is null");
        }
        if (DebugConfig.enabled) Log.d("SyncManager", "updateDownloadInfo: return value = " + retval);
        return retval;
    }

    /**
     * Applies the cloud's acks for the last request to the adapters and the sync database inside
     * one transaction; it is marked successful only if every ack is handled without an exception,
     * and it is always ended.
     */
    protected void processAcks(final List<SyncGPB.SyncAck> acks) {
        boolean hasPendingItems = false;
        try {
            dbAdapter.beginTransaction();
            for (SyncGPB.SyncAck sAck : acks) {
                String errorCode = "none";
                final String luid = sAck.hasLuid() ? sAck.getLuid() : "none";
                final String guid = sAck.hasGuid() ? sAck.getGuid() : "none";
                final long modTime = sAck.hasModTime() ? sAck.getModTime() : 0L;
                String errorDesc = "none";
                if (sAck.hasError()) {
                    final SyncGPB.SyncError error = sAck.getError();
                    errorCode = error.getErrorCode();
                    errorDesc = error.getErrorDesc();
                }
                final SyncGPB.SyncCategoryType syncCat = sAck.getCategoryType();
                final BaseSyncAdapter adapter = (BaseSyncAdapter) categoryAdapters.get(syncCat.getNumber());
                final SyncGPB.SyncStatus ackStatus = sAck.getStatus();

                if (DebugConfig.enabled)
                    Log.d("SyncManager", "Synchronizing LRP: " + ackStatus.name() + " SyncAck received  ---CAT: " + syncCat + " ---GUID: " + guid
                            + " ---LUID: " + luid + " ---MOD: " + modTime + " ---ERRCODE: " + errorCode + " ---ERRDESC: " + errorDesc);

                if (isEntitlementOrReadPosition(syncCat)) {
                    hasPendingItems = true;
                }
                switch (ackStatus) {
                    case SUCCESS_STATUS: {
                        // remove both tests and consumes the GUID, so a second success ack with
                        // the same GUID is handled as an add or update.
                        if (pendingDeleteGuids.remove(guid)) {
                            // the adapter's acked LUIDs are the deletes it now removes for good
                            adapter.receiveSuccessAck(luid);
                            dbAdapter.deleteItem(syncCat, luid);
                        } else {
                            // the adapter's success LUIDs are the adds and updates it marks synced
                            adapter.receiveSuccessLuid(luid);
                            dbAdapter.upsertItem(syncCat, luid, guid, modTime);
                        }
                        break;
                    }
                    case CONFLICT_STATUS: {
                        // A conflict still records the cloud's GUID and mod time for the LUID.
                        adapter.receiveConflictAck(luid);
                        dbAdapter.upsertItem(syncCat, luid, guid, modTime);
                        break;
                    }
                    case DELETE_STATUS:
                        Log.d("SyncManager", "Unable to handle DELETE_STATUS, it shouldn't have been sent by the cloud");
                        break;
                    case ERROR_STATUS:
                        // The local sync record is deleted only when the ack has an error and the
                        // adapter's handler returns true.
                        if (sAck.hasError() && adapter.receiveErrorAck(luid, sAck.getError())) {
                            dbAdapter.deleteItem(syncCat, luid);
                        }
                        break;
                    default:
                        break;
                }
            }
            dbAdapter.markTransactionSuccessful();
        } finally {
            dbAdapter.endTransaction();
        }
    }

    /**
     * Returns the checksum of the pending DownloadInfo for ean, or null when none is pending.
     */
    @Override
    public String getAnalytics(String ean) {
        final SyncHost.DownloadInfo info = (SyncHost.DownloadInfo) downloadRequestMap.get(ean);
        return info != null ? info.checksum : null;
    }

    /**
     * Matches each incoming item to local state and passes it to its category's adapter while
     * updating the sync database, all inside one transaction. Items of categories without an
     * adapter are skipped.
     */
    protected void prepareIncomingSyncItems(final List<SyncGPB.SyncItem> items) {
        boolean hasPendingItems = false;
        try {
            dbAdapter.beginTransaction();
            for (SyncGPB.SyncItem item : items) {
                if (DebugConfig.enabled) {
                    if (item != null) {
                        Log.d("SyncManager", "Synchronizing LRP: prepareIncomingSyncItems: CategoryType: " + item.getCategoryType()
                                + " LUID: " + item.getLuid() + " GUID: " + item.getGuid() + " ModTime: "
                                + item.getModTime() + " SyncAction " + item.getAction() + " data = " + item.getData());
                    } else {
                        Log.d("SyncManager", "Synchronizing LRP: prepareIncomingSyncItems: item = null");
                    }
                }
                final SyncGPB.SyncCategoryType categoryType = item.getCategoryType();
                final int catNumber = categoryType.getNumber();
                final BaseSyncAdapter adapter = (BaseSyncAdapter) categoryAdapters.get(catNumber);
                if (isEntitlementOrReadPosition(categoryType)) {
                    hasPendingItems = true;
                }
                if (adapter == null) {
                    Log.d("SyncManager", "prepareIncomingSyncItems: adapter for category: " + categoryType
                            + " is null. Cannot process Sync Item.");
                    continue;
                }
                if (DebugConfig.enabled) Log.d("SyncManager", "prepareIncomingSyncItems: adapter: " + adapter.getCategoryType());

                SyncGPB.SyncItem resolvedItem;
                boolean isNewItem;
                // During an initial sync, items of categories other than these five are taken as
                // new without a GUID lookup.
                if (categoryInitialSync[catNumber] && catNumber != SyncGPB.SyncCategoryType.LIST.getNumber()
                        && catNumber != SyncGPB.SyncCategoryType.DEVICECONTENT.getNumber()
                        && catNumber != SyncGPB.SyncCategoryType.USERPROFILES.getNumber()
                        && catNumber != SyncGPB.SyncCategoryType.VIDEOENTITLEMENT.getNumber()
                        && catNumber != SyncGPB.SyncCategoryType.VIDEOLIBRARY.getNumber()) {
                    if (DebugConfig.enabled) Log.d("SyncManager", "prepareIncomingSyncItems: skipping action check because m_categoryInitialSync[catNumber] = "
                            + categoryInitialSync[catNumber] + " catNumber = " + catNumber);
                    resolvedItem = item;
                    isNewItem = true;
                } else {
                    // Otherwise the GUID decides: a known GUID makes the item an existing one, and
                    // when the stored LUID differs the item is rebuilt around the stored LUID,
                    // keeping data and mod time only when present.
                    final String luid = dbAdapter.getLuid(categoryType, item.getGuid());
                    if (luid != null) {
                        if (!luid.equals(item.getLuid())) {
                            if (DebugConfig.enabled) Log.d("SyncManager", "prepareIncomingSyncItems: got from db: luid = " + luid + " item luid = "
                                    + item.getLuid() + "= NOT MATCHING!");
                            // the locally known luid replaces the one sent by the cloud
                            final SyncGPB.SyncItem.Builder builder = SyncGPB.SyncItem.newBuilder();
                            builder.setAction(item.getAction());
                            builder.setCategoryType(item.getCategoryType());
                            builder.setGuid(item.getGuid());
                            builder.setLuid(luid);
                            if (item.hasData()) {
                                builder.setData(item.getData());
                            }
                            if (item.hasModTime()) {
                                builder.setModTime(item.getModTime());
                            }
                            resolvedItem = builder.build();
                        } else {
                            resolvedItem = item;
                        }
                        isNewItem = false;
                    } else {
                        resolvedItem = item;
                        isNewItem = true;
                    }
                }

                SyncGPB.SyncAction action = resolvedItem.getAction();
                // A forced replace overrides whatever action the cloud sent.
                if (forceReplaceCategory[catNumber]) {
                    if (DebugConfig.enabled) Log.d("SyncManager", "forcing action to replace for category = " + categoryType);
                    action = SyncGPB.SyncAction.REPLACE;
                }
                switch (action) {
                    case CONFLICT: {
                        if (DebugConfig.enabled) Log.d("SyncManager", "prepareIncomingSyncItems: adapter for category: " + categoryType
                                + " CONFLICT item received");
                        adapter.receiveIncomingConflict(resolvedItem);
                        dbAdapter.upsertItem(categoryType, resolvedItem.getLuid(), resolvedItem.getGuid(), resolvedItem.getModTime());
                        break;
                    }
                    case ADD:
                    case UPDATE: {
                        // For a new item resolvedItem is the same object as item, so using item
                        // here is equivalent.
                        if (isNewItem) {
                            adapter.receiveIncomingAdd(item);
                            dbAdapter.replaceItem(categoryType, item.getLuid(), item.getGuid(), item.getModTime());
                            break;
                        }
                        adapter.receiveIncomingUpdate(resolvedItem);
                        dbAdapter.upsertItem(categoryType, resolvedItem.getLuid(), resolvedItem.getGuid(), resolvedItem.getModTime());
                        break;
                    }
                    // REPLACE writes the database record before informing the adapter, and uses
                    // the update callback for new and existing items alike.
                    case REPLACE:
                        if (isNewItem) {
                            dbAdapter.replaceItem(categoryType, item.getLuid(), item.getGuid(), item.getModTime());
                        } else {
                            dbAdapter.upsertItem(categoryType, resolvedItem.getLuid(), resolvedItem.getGuid(), resolvedItem.getModTime());
                        }
                        adapter.receiveIncomingUpdate(resolvedItem);
                        break;
                    case DELETE: {
                        adapter.receiveIncomingDelete(resolvedItem);
                        dbAdapter.deleteItem(categoryType, resolvedItem.getLuid());
                        break;
                    }
                    default:
                        break;
                }
            }
            dbAdapter.markTransactionSuccessful();
        } finally {
            dbAdapter.endTransaction();
        }
    }

    /**
     * Creates entitlement sync records from the map; outside an initial sync and only when some
     * were inserted, it also creates read positions and, if asked, video positions. Returns true
     * when the insert count is nonzero.
     */
    @Override
    public boolean applyUpdates(HashMap<Long, ArrayList<SyncHost.EntitlementInfo>> map, boolean createVideoPositions) {
        if (DebugConfig.enabled) Log.d("SyncManager", "createEntitlementRelatedSyncRecords called: map size = " + map.size());
        if (defaultProfileId == 0L) {
            defaultProfileId = getProfileId();
        }
        final int inserted = ((EntitlementSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber())).createSyncedEntitlements(map);
        if (DebugConfig.enabled) Log.d("SyncManager", "createEntitlementRelatedSyncRecords createEntitlements returned inserted = " + inserted);
        if (inserted > 0 && !isInitialSync()) {
            final boolean rpsCreated = ((ReadPositionSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.READPOSITION.getNumber()))
                    .createReadPositionsForMap(map);
            if (DebugConfig.enabled) Log.d("SyncManager", "createEntitlementRelatedSyncRecords rpsCreated returned = " + rpsCreated);
            if (createVideoPositions) {
                final boolean vpsCreated = ((EntitlementSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber()))
                        .createVpsFromInfoMap(map);
                if (DebugConfig.enabled) Log.d("SyncManager", "createVPFromEntitlementInfoListMap rpsCreated returned = " + vpsCreated);
            }
        }
        return inserted != 0;
    }

    protected boolean isDeviceContentSync() {
        // && binds tighter than ||, so -1 counts only when device content would be included, while
        // a DEVICECONTENT request always counts.
        return syncCategory == -1 && includeDeviceContentInSync()
                || syncCategory == SyncGPB.SyncCategoryType.DEVICECONTENT.getNumber();
    }

    @Override
    public CloudServiceHandler getSyncSettings() {
        return cloudClient.getCloudServiceHandler();
    }

    /**
     * Lets every registered adapter process its own acks, in category-number order.
     */
    protected void processAllAcks() {
        Log.d("SyncManager", "processAcks");
        for (int i = 0; i < categoryCount; i++) {
            final BaseSyncAdapter adapter = (BaseSyncAdapter) categoryAdapters.get(i);
            if (adapter != null) {
                if (DebugConfig.enabled) Log.d("SyncManager", "Processing acks for category: " + SyncGPB.SyncCategoryType.valueOf(i));
                adapter.processAcks();
            } else if (DebugConfig.enabled) {
                Log.d("SyncManager", "processAcks: sync adapter for category: " + SyncGPB.SyncCategoryType.valueOf(i) + " is null!!");
            }
        }
    }

    /**
     * Prefers defaultProfileId; while it is zero each call looks up the primary profile and does
     * not cache it.
     */
    @Override
    public long getProfileId() {
        final long profileId = defaultProfileId;
        if (profileId != 0L) {
            return profileId;
        }
        return ProfileSyncAdapter.getPrimaryProfileId(getResolver());
    }

    public void queueSyncRequest(final List<SyncHost.EntitlementInfo> entitlements, final String deviceSecret, final long accountId,
            final boolean processEntitlements, final boolean hasPendingItems) {
        // Priority 2 puts it ahead of every waiting lower-priority task.
        executor.execute(new AddEntitlementsTask(this, 2, entitlements, processEntitlements, accountId, deviceSecret, hasPendingItems));
    }

    /**
     * Copies each returned category's continuation and initial-sync flags into the arrays read
     * when the next request is built; a flag missing from the message counts as false. Categories
     * absent from the list keep their previous values, and a null list changes nothing.
     */
    protected void processCategoryStates(final List<SyncGPB.SyncCategory> categories) {
        if (categories == null) {
            return;
        }
        for (SyncGPB.SyncCategory syncCat : categories) {
            final int catNum = syncCat.getCategoryType().getNumber();
            continuationSync[catNum] = syncCat.hasContinuationRequired() && syncCat.getContinuationRequired();
            final boolean initialSync = syncCat.hasInitialSync() && syncCat.getInitialSync();
            if (DebugConfig.enabled) Log.d("SyncManager", "processCatContAndInitialSyncState: set m_categoryInitialSync[" + catNum + "] to " + initialSync);
            categoryInitialSync[catNum] = initialSync;
            if (catNum == SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber()) {
                // The LIBRARYOBJECT initial flag is also persisted, since buildSyncCategory reads
                // it from prefs rather than the array.
                SyncPrefs.setInitialLOCloudSync(getContext(), initialSync);
            }
            if (DebugConfig.enabled) {
                Log.d("SyncManager", "processCatContAndInitialSyncState for category: " + SyncGPB.SyncCategoryType.valueOf(catNum)
                        + " m_continuationSync : " + continuationSync[catNum] + " syncCat.hasInitialSync() "
                        + syncCat.hasInitialSync() + " syncCat.getInitialSync() " + syncCat.getInitialSync());
            }
        }
    }

    @Override
    public Map<Long, Boolean> getProfileSyncStates(long profileId) {
        return ((EntitlementSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber())).getEntitledMap(profileId);
    }

    public void queueAddReadPositionForSideloads() {
        executor.execute(new AddReadPositionForSideloadTask(this, 0));
    }

    /**
     * Lets each adapter with pending items process them, visiting categories in settings order.
     * The first such adapter creates the SyncResult that isCategoryEnabled marks. A failure or
     * exception sets the category's mode to 0, which keeps it out of continuation requests, and
     * makes the result false; the remaining categories are still processed.
     */
    protected boolean processIncomingSyncItems(boolean fullSync) {
        if (DebugConfig.enabled) Log.d("SyncManager", "processIncomingSyncItems: called: fullSync = " + fullSync);
        boolean allProcessed = true;
        for (SyncGPB.SyncCategoryType syncCat : syncCategoryTypes) {
            final int catNum = syncCat.getNumber();
            final BaseSyncAdapter adapter = (BaseSyncAdapter) categoryAdapters.get(catNum);
            if (adapter != null && adapter.hasPendingItems()) {
                if (syncResult == null) {
                    syncResult = new SyncResult(getContext(), categoryCount, fullSync);
                }
                if (DebugConfig.enabled) Log.d("SyncManager", "Clearing Error Column for category:" + syncCat + " since we received response for this category");
                dbAdapter.resetErrorValues(syncCat);
                if (DebugConfig.enabled) Log.d("SyncManager", "Calling category:" + syncCat + " adapter to do sync item processing");
                boolean success;
                try {
                    success = adapter.processIncoming(continuationSync[catNum]);
                } catch (Exception e) {
                    Log.d("SyncManager", "processIncomingSyncItems for category " + syncCat + " failed due to exception", e);
                    success = false;
                }
                if (!success) {
                    if (DebugConfig.enabled) Log.d("SyncManager", "processIncomingSyncItems for category " + syncCat + " returned false. So, flagging category as not synced.");
                    categorySyncMode[catNum] = 0;
                    allProcessed = false;
                }
            }
        }
        return allProcessed;
    }

    @Override
    public BaseSyncAdapter getAdapter(final SyncGPB.SyncCategoryType type) {
        return (BaseSyncAdapter) categoryAdapters.get(type.getNumber());
    }

    public void queueAddSamplesToLocker(final List<String> sampleEanList, final long profileId, final boolean isOOBESampleRequest) {
        executor.execute(new AddSamplesToLockerTask(this, 0, sampleEanList, profileId, isOOBESampleRequest));
    }

    protected boolean isProductSyncRequested() {
        final int category = syncCategory;
        return category == -1 || category == SyncHost.libraryObjectType;
    }

    /**
     * Each adapter removes the profile's data, given defaultProfileId as well, before the local
     * tables are cleared and the system is notified.
     */
    @Override
    public void resetProfile(final long profileIdToDelete) {
        for (int i = 0; i < categoryCount; i++) {
            final BaseSyncAdapter adapter = (BaseSyncAdapter) categoryAdapters.get(i);
            if (adapter != null) {
                if (DebugConfig.enabled) Log.d("SyncManager", "Calling category:" + SyncGPB.SyncCategoryType.valueOf(i) + " adapter to delete profile data");
                adapter.deleteProfileData(profileIdToDelete, defaultProfileId);
            }
        }
        deleteProfileData(profileIdToDelete);
        NookSystemUtils.onProfileDeleted();
    }

    public void doCheckForUpdates() {
        executor.execute(new CheckForUpdatesTask(this, 0));
    }

    protected boolean isProfileSyncRequested() {
        final int category = syncCategory;
        return category == -1 || category == SyncHost.userProfilesType;
    }

    @Override
    public void queueAction(String ean, long deliveryId, int productType, boolean first, boolean second) {
        cloudClient.getCloudService().startDownload(ean, deliveryId, productType, first, second);
    }

    public void doContinuationSync(final int catNum, final int syncTypeValue, final List<SyncGPB.SyncCategory> cats) {
        Log.d("SyncManager", "doContinuationSync");
        // Priority 1 places it after waiting priority-2 tasks and before priority-0 ones.
        executor.execute(new ContinuationSyncTask(this, 1, catNum, syncTypeValue, cats));
    }

    @Override
    public int bulkInsert(ContentValues[] values) {
        if (DebugConfig.enabled) Log.d("SyncManager", "createRPFromEntitlementValues called: entitlement valuesList length = " + values.length);
        return ((ReadPositionSyncAdapter) categoryAdapters.get(SyncGPB.SyncCategoryType.READPOSITION.getNumber()))
                .createReadPositionsForEntitlements(values);
    }

    public void doGetReadPosition(final String ean, final int numPages, final int pageMapVersion) {
        // An empty or null EAN is ignored; otherwise the get runs on singleThreadExecutor, outside
        // the main task queue.
        if (TextUtils.isEmpty(ean)) {
            Log.d("SyncManager", "doGetReadPosition: ignoring because no ean");
            return;
        }
        singleThreadExecutor.execute(() -> doGetReadPositionImpl(ean, numPages, pageMapVersion));
    }

    /**
     * Returns the part before the first underscore: "12345_7" gives "12345"; a string without one
     * gives null.
     */
    @Override
    public String getGuidOf(String luid) {
        if (luid.contains("_")) {
            return luid.substring(0, luid.indexOf('_'));
        }
        Log.d("SyncManager", "getDeliveryIdFromLuid : input string does not contain '_'.");
        return null;
    }

    public void queueAcksTask(List<SyncGPB.SyncAck> acks) {
        executor.execute(new ProcessSyncAcksTask(this, 0, acks));
    }

    /**
     * Anchor 0 makes the category's next request ask from the beginning.
     */
    public void doResetCategoryAnchor(SyncGPB.SyncCategoryType type) {
        if (DebugConfig.enabled) Log.d("SyncManager", "doResetCategoryAnchor: called for category = " + type);
        dbAdapter.updateCategoryAnchor(type, 0L);
    }

    @Override
    public boolean reportLuidError(final String luid, final SyncGPB.SyncCategoryType syncCat, final SyncGPB.SyncAction syncAction) {
        return dbAdapter.recordProcessingError(luid, syncCat, syncAction);
    }

    public void queueIncomingItems(List<SyncGPB.SyncItem> items, int status, String syncDate) {
        executor.execute(new ProcessSyncItemsTask(this, 0, items, status, syncDate));
    }

    /**
     * Schedules the next auto sync with AutoSyncWorker; synchronized so concurrent callers do not
     * interleave. A null argument means: retry after the retry interval when retryAfter15Minutes
     * is set, otherwise use the stored sync times unless a scheduling operation is still in
     * progress.
     */
    public synchronized void scheduleNextAutoSync(String syncTimeStr) {
        if (DebugConfig.enabled) Log.d("SyncManager", "scheduleNextAutoSync called: syncTimeStr = " + syncTimeStr);

        if (syncTimeStr == null) {
            if (retryAfter15Minutes) {
                Log.d("SyncManager", "Forcing Sync retry to occur in 15 minutes from now");
                final long lastNextRetryTime = SettingsAccessor.getLongSetting(getContext(), "nextSyncRetry", 0L);
                final Calendar cal_now = new GregorianCalendar();
                // Only one retry is pending at a time: a new one is set only when the stored
                // next-retry time has passed. This path returns without clearing
                // retryAfter15Minutes.
                if (lastNextRetryTime < cal_now.getTimeInMillis()) {
                    SettingsAccessor.setLongSetting(getContext(), "nextSyncRetry", cal_now.getTimeInMillis() + getRetryIntervalMillis());
                    AutoSyncWorker.scheduleSync(getContext().getApplicationContext(), getRetryIntervalMillis());
                } else {
                    Log.file("SyncManager", "Next retry sync is already scheduled. Another one should not be scheduled. next >= now");
                    IntentUtils.assertTrue(lastNextRetryTime >= cal_now.getTimeInMillis(),
                            "Next retry sync is already scheduled. Another one should not be scheduled");
                }
                return;
            }
            if (AutoSyncWorker.getScheduledOperation() != null
                    && AutoSyncWorker.getScheduledOperation().getState().getValue() instanceof Operation.State.IN_PROGRESS) {
                if (DebugConfig.enabled) Log.d("SyncManager", "scheduleNextAutoSync: auto sync is already scheduled...so no need to reset it");
                return;
            }
            final CloudService service = cloudClient.getCloudService();
            // Stored times come from the running service when there is one, otherwise from
            // CloudService's static lookup; an empty result schedules nothing.
            if (service != null) {
                syncTimeStr = service.getStoredSyncTimes();
            } else {
                syncTimeStr = CloudService.getSyncTimes(getContext());
            }
            if (syncTimeStr == null || syncTimeStr.length() < 1) {
                Log.d("SyncManager", "no auto sync time available. cannot schedule next auto sync");
                return;
            }
            if (DebugConfig.enabled) Log.d("SyncManager", "stored sync time str = " + syncTimeStr);
        }
        Log.d("SyncManager", "clearing m_syncRetryAfter15Minutes");
        // Cleared before scheduling, so later null calls use the stored times again.
        retryAfter15Minutes = false;

        final long delay = computeDelayUntilNextSync(syncTimeStr);
        if (DebugConfig.enabled) {
            Log.file("SyncManager",
                    String.format(Locale.US, "applying sync time %d millis (%s) from now", delay, IntentUtils.formatDuration(delay)));
        }
        AutoSyncWorker.scheduleSync(getContext().getApplicationContext(), delay);
        // With feature 31 each schedule also starts a service through an explicit component
        // intent.
        if (NookApplication.hasFeature(31)) {
            Intent intent = new Intent("com.lorvoro.partner.otamanager.action.CHECK_OTA");
            intent.setComponent(new ComponentName("com.lorvoro.partner", "com.lorvoro.partner.otamanager.OtaIntentService"));
            IntentUtils.startService(getContext(), intent);
        }
    }

    @Override
    public boolean isLoggedIn() {
        return syncEnabled;
    }

    public void queueIncomingItemsWithDownloads(final List<SyncGPB.SyncItem> items, final List<SyncHost.DownloadInfo> infos,
            final SyncCallback completionListener) {
        // Priority 2, so it runs ahead of waiting priority-1 and priority-0 tasks.
        executor.execute(new ProcessSyncItemsAndDownloadTask(this, 2, items, infos, completionListener));
    }

    protected void sendAddSamplesToLockerComplete(boolean isSuccess, boolean isOOBEsample) {
        if (DebugConfig.enabled) Log.d("SyncManager", "sendAddSamplesToLockerComplete: success = " + isSuccess + ", fromOobe=" + isOOBEsample);
        // The time-added log runs only for a successful request with isOOBEsample true; the failed
        // extra is added only on failure.
        if (isSuccess && isOOBEsample) {
            logTimeAddedUpdate(getContext());
        }
        final Intent intent = new Intent("com.bn.nook.intent.action.add.samples.to.locker.done");
        intent.putExtra("com.bn.intent.extra.from.oobe", isOOBEsample);
        if (!isSuccess) {
            intent.putExtra("com.bn.nook.intent.extra.add.samples.to.locker.failed", true);
        }
        IntentUtils.sendBroadcast(getContext(), intent);
    }

    @Override
    public boolean isInitialSync() {
        return SyncPrefs.isInitialCloudSync(getContext());
    }

    /**
     * Resets the anchor and sets mode 2 before the sync starts, so the request asks from scratch.
     * Being server-initiated, doSync drops it during an initial sync and marks a manual sync as
     * needed instead.
     */
    public void doReplaceCategory(SyncGPB.SyncCategoryType type) {
        if (DebugConfig.enabled) Log.d("SyncManager", "doReplaceCategory: called for category = " + type);
        doResetCategoryAnchor(type);
        categorySyncMode[type.getNumber()] = 2;
        doSync(type.getNumber(), SyncGPB.SyncType.SERVER_INITIATED.getNumber());
    }

    protected void sendCfuComplete(boolean success) {
        if (DebugConfig.enabled) Log.d("SyncManager", "sendCFUComplete: success = " + success);
        final Intent intent = new Intent("com.bn.nook.intent.action.do.check.forupdates.done");
        if (!success) {
            intent.putExtra("com.bn.nook.intent.extra.do.check.forupdates.failed", true);
        }
        IntentUtils.sendBroadcast(getContext(), intent);
        if (success) {
            if (DebugConfig.enabled) Log.d("SyncManager", "setting pref for cfu needed to false");
            // Clearing the pref stops doSyncComplete from requesting another check after later
            // syncs.
            SyncPrefs.setCfuAfterSync(getContext(), false);
        }
    }

    @Override
    public int getMediaDrmId(String ean) {
        final SyncHost.DownloadInfo info = (SyncHost.DownloadInfo) downloadRequestMap.get(ean);
        return info != null ? info.status : 0;
    }

    public void doSetReadPosition(final String ean, final int numPages, final String guid, final int pageMapVersion,
            final long modTime, final long profileId, final boolean isBookDNA, final int fileLength) {
        if (TextUtils.isEmpty(ean)) {
            Log.d("SyncManager", "doSetReadPosition: ignoring because no ean");
            return;
        }
        executor.execute(new SetReadPositionTask(this, 0, ean, numPages, guid, pageMapVersion, modTime, profileId, isBookDNA, fileLength));
    }

    /**
     * Looks up the EAN by request id; when found, the broadcast also carries whether the product
     * is owned and, on success, the product extras. The map entry is removed either way.
     */
    protected void sendGetReadPositionComplete(final boolean success, final String requestIdStr) {
        if (DebugConfig.enabled) Log.d("SyncManager", "Synchronizing LRP: sendGetRPComplete: success = " + success);
        final Intent intent = new Intent("com.bn.nook.intent.action.do.get.readposition.done");
        if (!success) {
            intent.putExtra("com.bn.nook.intent.extra.do.get.readposition.failed", true);
        }
        final RequestInfo info = (RequestInfo) requestInfoMap.get(requestIdStr);
        String ean;
        if (info != null) {
            ean = info.ean;
        } else {
            Log.d("SyncManager", "sendGetRPComplete: requestIdStr not found in m_requestIdInfoMap");
            ean = null;
        }
        if (ean != null) {
            intent.putExtra("com.bn.intent.extra.getreadposition.ean", ean);
            intent.putExtra("com.bn.intent.extra.syn.lrp.more.recent", getSyncSettings().isProductOwned(ean));
            if (success) {
                final Bundle extras = getSyncSettings().getProductExtras(getContext(), ean);
                if (extras != null) {
                    intent.putExtras(extras);
                }
            }
        }
        IntentUtils.sendBroadcast(getContext(), intent);
        requestInfoMap.remove(requestIdStr);
    }

    @Override
    public String getLuidForProfile(long id, long profileId) {
        return lookupLuid(String.valueOf(id), profileId);
    }

    public void doSync(final int category, final int syncTypeValue) {
        Log.d("SyncManager", "doSync : category :" + category + " SyncTypeValue: " + syncTypeValue);
        // Only an all-category INITIAL call while initStartTime is zero starts an initial sync;
        // beginRequest and endRequest then bracket the queuing below.
        final boolean startsInitialSync = category == -1 && SyncGPB.SyncType.INITIAL.getNumber() == syncTypeValue && initStartTime == 0L;
        Log.d("SyncManager", "doSync:  = isInitialSync " + isInitialSync() + " mInitStartTime : " + initStartTime);
        if (startsInitialSync) {
            initStartTime = System.currentTimeMillis();
            cloudClient.beginRequest();
        }

        // While an initial sync is underway, any call of another sync type is dropped.
        if (isInitialSync() && initStartTime != 0L && SyncGPB.SyncType.INITIAL.getNumber() != syncTypeValue) {
            Log.i("SyncManager", "doSync call with non-init-sync type = " + syncTypeValue + " during init sync! drop non-init-sync request!");
            return;
        }

        // A server-initiated single-category sync during the initial sync is dropped but
        // remembered; doSyncComplete triggers a user sync once the initial sync finishes.
        if (category != -1 && syncTypeValue == SyncGPB.SyncType.SERVER_INITIATED.getNumber() && isInitialSync()) {
            Log.i("SyncManager", "doSync call with server initiated sync type = " + syncTypeValue
                    + " during init sync! drop the request!   category: " + SyncGPB.SyncCategoryType.valueOf(category));
            SyncPrefs.setManualSyncNeededAfterInitialSync(getContext(), true);
            return;
        }

        // Flags are reset on this thread before the task is queued, so hasContinuationPending is
        // false when the task builds its request.
        initiateSync();
        executor.execute(new SyncTask(this, 0, category, syncTypeValue));

        if (startsInitialSync) {
            cloudClient.endRequest();
        }
    }

    public void sendHeartBeat() {
        executor.execute(new HeartBeatTask(this, 0));
    }

    @Override
    public String getLauncherType(String ean) {
        final SyncHost.DownloadInfo info = (SyncHost.DownloadInfo) downloadRequestMap.get(ean);
        return info != null ? info.contentType : null;
    }

    protected void doSyncCompleteWithoutCategories(final boolean success, final boolean initialSync) {
        doSyncComplete(success, initialSync, null);
    }

    @Override
    public void recordSync(final SyncGPB.SyncCategoryType catType, final String localKey, final String guid, long modTime) {
        // Writes the GUID and mod time for the local key straight to the sync database, outside
        // any transaction opened here.
        dbAdapter.updateItem(catType, localKey, guid, modTime);
    }

    /**
     * Ends one sync round: clears adapter buffers, runs follow-up work on success, handles
     * profiles, then either queues the continuation or does final cleanup, and finally broadcasts
     * changed categories. A failed round still clears buffers, stops the foreground service and
     * resets syncInProgress.
     */
    protected void doSyncComplete(boolean success, boolean initialSync, List<SyncGPB.SyncCategory> categories) {
        final boolean continueSync = hasContinuationPending();
        Log.file("SyncManager", "ACTION_BN_DO_SYNC doSyncComplete called...continueSync = " + continueSync + " initialSync = " + initialSync);
        try {
            if (NookApplication.hasFeature(9)) {
                Log.d("SyncManager", "check of user guides");
                new UserGuideDownloadManager(getContext()).run();
            }
            // A Throwable from the user-guide run or any adapter is logged and skips the rest of
            // this block.
            for (int i = 0; i < categoryCount; i++) {
                final BaseSyncAdapter adapter = (BaseSyncAdapter) categoryAdapters.get(i);
                if (adapter != null) {
                    Log.file("SyncManager", "Calling category:" + SyncGPB.SyncCategoryType.valueOf(i) + " adapter to complete processing");
                    adapter.clearIncoming();
                    adapter.clearAcks();
                }
            }
        } catch (Throwable e) {
            Log.d("SyncManager", "Throwable caught during doSyncComplete - 1a", e);
        }
        if (!continueSync) {
            incomingProfileIds.clear();
        }
        // Follow-up work runs only once the whole sync, including continuations, has succeeded.
        if (success && !continueSync) {
            final boolean isProductSyncRequested = isProductSyncRequested();
            Log.d("SyncManager", "productSynced: " + isProductSyncRequested + " m_syncCategory: " + syncCategory);
            try {
                if (isLoggedIn() && isProductSyncRequested) {
                    Log.debugFile(getContext(), "SyncManager", "done with syncing...asking product sync adapter to trigger downloads");
                    ProductSyncAdapter.triggerSyncedDownloads(getContext(), initialSync);
                    // After an initial sync the single most recent auto-download item is
                    // downloaded, if it has no local file and is neither an audiobook nor
                    // archived.
                    if (initialSync) {
                        CursorWrapper cursor = null;
                        try {
                            final LibraryDao libDao = new LibraryDao(getContext(), true);
                            cursor = libDao.queryProducts(LibraryDao.MediaType.ALL,
                                    LibraryDao.SortOrder.MOST_RECENT,
                                    LibraryDao.StackFilter.WITHOUT_STACKS,
                                    LibraryDao.EntitlementFilter.AUTO_DOWNLOAD_ITEM,
                                    LibraryDao.EntitlementFilter.NO_AUDIOBOOKS);
                            libDao.close();
                            if (cursor != null && cursor.getCount() > 0) {
                                final ParcelableProduct product = ProductUtils.parcelableProductAt(cursor, 0);
                                if (product != null && product.getLocalFilePath() == null && !product.isAudiobook() && !product.isArchived()) {
                                    Log.debugFile(getContext(), "SyncManager", "Auto download chosen item Title: " + product.getTitle());
                                    // on a metered network only files smaller than 20 MB are downloaded
                                    if (cloudClient.isOnUnmeteredNetwork() || product.getFileSize() < 20971520L) {
                                        ProductUtils.downloadProduct(getContext(), product.getEan(), product.getFileSize());
                                    }
                                } else {
                                    Log.debugFile(getContext(), "SyncManager", "Item Already Downloaded " + (product == null ? null : product.getTitle()));
                                }
                            }
                        } catch (Exception ex) {
                            Log.debugFile(getContext(), "SyncManager", "Exception thrown while attempting to download chosen item: " + ex);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // Incomplete items gathered during sync are broadcast once, then the
                        // returned list is cleared.
                        final ArrayList<BookGroup> badProducts = ProductSyncAdapter.getIncompleteItems();
                        if (!badProducts.isEmpty()) {
                            final Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.bad.product.data.error");
                            intent.putParcelableArrayListExtra("com.lorvoro.bnaudiobooksdk.extra.bad.products", badProducts);
                            IntentUtils.sendBroadcast(getContext(), intent);
                            badProducts.clear();
                        }
                    }
                }
            } catch (Throwable e) {
                Log.debugFile(getContext(), "SyncManager", "Throwable caught during doSyncComplete - 2", e);
            }

            syncRequestActive = false;
            // Status 0 marks the sync finished; for category -1 sendStickySyncEvent also records
            // lastSyncDate.
            sendStickySyncEvent(0, syncCategory, initialSync);
            if (isDeviceContentSync()) {
                lastDcSyncResponseMillis = SystemClock.elapsedRealtime();
                if (DebugConfig.enabled) Log.d("SyncManager", "set m_lastDCSyncTriggeredTimeMillis to " + lastDcSyncResponseMillis);
            }

            // Clearing the retry flag makes scheduleNextAutoSync(null) use the stored sync times.
            retryAfter15Minutes = false;
            try {
                scheduleNextAutoSync(null);
            } catch (Throwable e) {
                Log.d("SyncManager", "Throwable caught during doSyncComplete - 3", e);
            }
            Log.d("SyncManager", "initialSync : " + initialSync + " continuationSync : " + continueSync);
            // do another user initiated sync after the initial sync completes
            if (initialSync && !continueSync && SyncPrefs.isManualSyncNeededAfterInitialSync(getContext())) {
                Log.d("SyncManager", "Trigger another user initiated sync after initial sync to sync new books");
                SyncPrefs.setManualSyncNeededAfterInitialSync(getContext(), false);
                CloudHandler.triggerUserSync(getContext());
            }

            if (SyncPrefs.isCfuNeededAfterSync(getContext())) {
                Log.d("SyncManager", "Pref for CFU needed after sync is true...triggering CFU");
                CloudHandler.checkForUpdates(getContext());
            }

            // && binds tighter than ||: the stored flag alone suffices, while the
            // upgradeSyncRequired setting counts only when products were synced.
            if (SyncPrefs.isUpgradeRequestNeededAfterSync(getContext())
                    || isProductSyncRequested && SettingsAccessor.getIntegerSetting(getContext(), "upgradeSyncRequired", 0) == 1) {
                Log.d("SyncManager", "Pref for Upgrade Request needed after sync is true...triggering Upgrade Request");
                CloudHandler.requestSyncUpgrade(getContext());
            }
        }

        // Profile follow-ups run once the whole sync is over, whether or not it succeeded.
        if (!continueSync && isProfileSyncRequested()) {
            if (ProfileManager.syncPending) {
                ProfileManager.mergeDBAfterWishlistConflict(getContext());
                ProfileManager.requestProfileSync(getContext());
            }
            final ProfileSyncAdapter profileAdapter = (ProfileSyncAdapter) categoryAdapters.get(SyncHost.userProfilesType);
            if (profileAdapter.isEnabled()) {
                profileAdapter.setPendingSync(false);
                ProfileManager.requestWishListSync(getContext());
            } else {
                ProfileManager.removeDeletedWishlistFromDB(getContext());
            }
        }

        // A pending continuation queues the next request for the categories returned, and
        // syncInProgress stays true below.
        if (continueSync) {
            if (DebugConfig.enabled) Log.d("SyncManager", "executing another sync...continueSync is true. initialSync = " + initialSync);
            doContinuationSync(syncCategory, syncType, categories);
        } else if (initialSync) {
            createMissingPositionValuesForNonPrimaryProfiles();
        } else {
            if (isVideoSyncRequested()) {
                Log.d("SyncManager", "Calling removeExpiredVideos since video category was synced");
                ProductSyncAdapter.removeExpiredVideos(getContext());
            }
            ProfileManager.updateStatusBarProfile(getContext());
        }
        stopAutoSyncForeground(syncType);
        Log.debugFile(getContext(), "SyncManager", "doSyncComplete - Setting sync no longer in progress");
        // Stays true when a continuation was queued, so isSyncing covers the whole chain.
        syncInProgress = continueSync;

        // send ACTION_BN_SYNCED_DATA if there is a need
        final SyncResult result = syncResult;
        if (result != null) {
            result.broadcastResult();
            Log.d("SyncManager", "nullifying syncResult");
            syncResult = null;
        }

        // The new-book cache is reloaded after every initial sync and after any sync that raised
        // needsResultBroadcast.
        if (needsResultBroadcast || initialSync) {
            NewBookEanCache.getInstance().reloadAsync();
            needsResultBroadcast = false;
        }
    }

    /**
     * Sends the sync state as a sticky broadcast restricted to the partner package.
     */
    @SuppressLint("MissingPermission")
    protected void sendStickySyncEvent(final int status, final int category, final boolean initialSync) {
        if (DebugConfig.enabled) {
            Log.d("SyncManager", "Sending sticky sync event: status=" + status + ", category=" + category + ", initialSync=" + initialSync);
        }
        getContext().sendStickyBroadcast(new Intent("com.bn.nook.intent.action.sync.event")
                .putExtra("com.bn.intent.extra.sync.event.status", status)
                .putExtra("com.bn.intent.extra.sync.event.initial", initialSync)
                .putExtra("com.bn.intent.extra.do.sync.category", category)
                .setPackage(AppPackages.PARTNER_PACKAGE));

        // A finished all-category sync (status 0, category -1) records lastSyncDate; a failure to
        // store it is only logged and left as a breadcrumb.
        if (category == -1 && status == 0) {
            try {
                SettingsAccessor.setLongSetting(getContext(), "lastSyncDate", new Date().getTime());
            } catch (Exception e) {
                final String message = "SyncManager: Sync All Success. " + e.toString();
                CrashTracker.leaveBreadcrumb(message);
                Log.e("SyncManager", message);
            }
        }
    }

    @Override
    public boolean isDeleted(String ean) {
        if (DebugConfig.enabled) Log.d("SyncManager", "knownDownloadUrl: m_downloadRequestMap size = " + downloadRequestMap.size());
        final SyncHost.DownloadInfo info = (SyncHost.DownloadInfo) downloadRequestMap.get(ean);
        if (DebugConfig.enabled) {
            Log.d("SyncManager", "knownDownloadUrl called ean = " + ean + " info != null = " + (info != null));
        }
        return info != null;
    }

    /**
     * Reports status 1, reschedules as a retry when retryAfter15Minutes is set, and for an initial
     * sync resets initStartTime so a new initial sync can start.
     */
    protected void doSyncError(int category, boolean initialSync) {
        Log.d("SyncManager", "doSyncError called");
        sendStickySyncEvent(1, category, initialSync);
        if (retryAfter15Minutes) {
            Log.d("SyncManager", "m_syncRetryAfter15Minutes is true - scheduling next sync to happen in 15 minutes");
            scheduleNextAutoSync(null);
        }
        Log.d("SyncManager", "doSyncError : initialSync " + initialSync);
        if (initialSync) {
            initStartTime = 0L;
        }
    }

    /**
     * Per-sync set of changed categories, indexed by category number; an index must be below the
     * numCats given at creation.
     */
    protected static final class SyncResult {
        boolean[] categoriesChanged;
        Context context;
        boolean fullSync;

        SyncResult(final Context context, final int numCats, final boolean fullSync) {
            if (DebugConfig.enabled) Log.d("SyncManager", "SyncResultType: created for numCats = " + numCats + " fullSync = " + fullSync);
            categoriesChanged = new boolean[numCats];
            this.context = context;
            this.fullSync = fullSync;
        }

        /**
         * Using the set fields, send the sync result intent
         */
        void broadcastResult() {
            final Intent intent = new Intent("com.bn.nook.intent.action.synced.data");
            if (categoriesChanged[SyncGPB.SyncCategoryType.ANNOTATION.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.annotations", true);
            }
            if (categoriesChanged[SyncGPB.SyncCategoryType.BOOKMARK.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.bookmarks", true);
            }
            if (categoriesChanged[SyncGPB.SyncCategoryType.ABC.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.contacts", true);
            }
            // Some categories share one extra: both entitlement kinds report entitlements, and
            // library objects, device content and video library all report products. The intent is
            // sent even when no flag is set.
            if (categoriesChanged[SyncGPB.SyncCategoryType.ENTITLEMENT.getNumber()]
                    || categoriesChanged[SyncGPB.SyncCategoryType.VIDEOENTITLEMENT.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.entitlements", true);
            }
            if (categoriesChanged[SyncGPB.SyncCategoryType.LENDREQUEST.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.lend_requests", true);
            }
            if (categoriesChanged[SyncGPB.SyncCategoryType.LIBRARYOBJECT.getNumber()]
                    || categoriesChanged[SyncGPB.SyncCategoryType.DEVICECONTENT.getNumber()]
                    || categoriesChanged[SyncGPB.SyncCategoryType.VIDEOLIBRARY.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.products", true);
            }
            if (categoriesChanged[SyncGPB.SyncCategoryType.USERPROFILES.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.profiles", true);
            }
            if (categoriesChanged[SyncGPB.SyncCategoryType.READPOSITION.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.read_positions", true);
            }
            if (categoriesChanged[SyncGPB.SyncCategoryType.RECOMMENDFROMFRIEND.getNumber()]) {
                intent.putExtra("com.bn.nook.intent.extra.synced.recommendations", true);
            }
            Log.d("SyncManager", "broadcastResult: sending ACTION_BN_SYNCED_DATA");
            IntentUtils.sendBroadcast(context, intent);
        }

        /**
         * Set the boolean in the data relevant to the sync category.
         *
         * @param catIndex : category cat Number
         */
        void markCategoryChanged(final int catIndex) {
            if (DebugConfig.enabled) Log.d("SyncManager", "setCategoryContentChanged: catIndex = " + catIndex + " Category = " + SyncGPB.SyncCategoryType.valueOf(catIndex));
            categoriesChanged[catIndex] = true;
        }
    }

    /**
     * Describes a sent request under its id in requestInfoMap: requestType is checked by
     * isValidCloudResponse, ean and modTime are filled for read-position requests, and tag holds
     * the samples request's flag.
     */
    static final class RequestInfo {
        String ean;
        long modTime;
        Object tag;
        String requestType;

        RequestInfo(final String reqType) {
            requestType = reqType;
        }

        void setInfo(final String ean, final long modTime) {
            if (DebugConfig.enabled) Log.d("SyncManager", "SetInfo called: ean = " + ean + " modTime = " + modTime);
            this.ean = ean;
            this.modTime = modTime;
        }
    }

    /**
     * Base of executor tasks, carrying the priority and enqueue time read by compareRequests. Once
     * marked for retry, run sleeps a second before execute; the flag is never cleared, so every
     * later run of the same task sleeps too.
     */
    abstract class RetryTask implements Runnable {
        private boolean needsSleep;
        private final int priority;
        private long enqueueTime;

        RetryTask(int priority) {
            this.priority = priority;
            enqueueTime = System.currentTimeMillis();
        }

        static int getPriority(final RetryTask task) {
            return task.priority;
        }

        static long getEnqueueTime(final RetryTask task) {
            return task.enqueueTime;
        }

        private void sleepBeforeRetry() {
            try {
                SyncManager.this.isInitialSync();
                Log.d("SyncManager", "*** sleep for = " + 1000L + " ms");
                Thread.sleep(1000L);
            } catch (Exception e) { }
        }

        /**
         * Resets enqueueTime so the requeued task sorts behind tasks of its priority already
         * waiting, and returns itself for executor.execute.
         */
        public RetryTask markForRetry() {
            Log.d("SyncManager", "retry: set need sleep to true!");
            needsSleep = true;
            enqueueTime = System.currentTimeMillis();
            return this;
        }

        abstract void execute();

        @Override
        public void run() {
            if (needsSleep) {
                sleepBeforeRetry();
            }
            execute();
        }
    }

    /**
     * WorkManager worker that resends requests queued while offline. The queue and the manager are
     * static, so all managers share one queue and the worker uses the manager from the latest
     * enqueueRetry.
     */
    public static class RetryWorker extends Worker {
        public static Queue<BnCloudRequest> requestQueue = new ConcurrentLinkedQueue<>();
        public static SyncManager syncManager = null;

        public RetryWorker(final @NonNull Context context, final @NonNull WorkerParameters workerParams) {
            super(context, workerParams);
        }

        public static void enqueueRetry(final SyncManager manager, final BnCloudRequest request) {
            Log.d("SyncManager", "retyr@RetryWorker : " + request);
            final boolean isInitSync = SyncPrefs.isInitialCloudSync(manager.getContext());
            Log.d("SyncManager", "sRequests.size() = " + requestQueue.size() + " isInitialSync = " + isInitSync);
            // During an initial sync at most one request waits; later ones are dropped.
            if (!requestQueue.isEmpty() && isInitSync) {
                Log.d("SyncManager", "Ignore request because there is already a request in queue and the initial sync is not completed yet.");
                return;
            }
            requestQueue.offer(request);
            syncManager = manager;

            // Each request gets its own one-time work request that runs only on a connected
            // network.
            final Constraints constraints = new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build();
            final WorkRequest workRequest = new OneTimeWorkRequest.Builder(RetryWorker.class)
                    .setConstraints(constraints)
                    .build();

            Log.d("SyncManager", "retryWork workspec id = " + workRequest.getWorkSpec().id + "/" + workRequest.getWorkSpec().workerClassName);
            WorkManager.getInstance(syncManager.getContext()).enqueue(workRequest);
            Log.d("SyncManager", "RetryWorker queue size = " + requestQueue.size());
        }

        /**
         * Each run sends one request from the queue after announcing status 2 for all categories;
         * an empty queue yields a null request, which fails. Success only means the request was
         * sent.
         */
        @Override
        @NonNull
        public ListenableWorker.Result doWork() {
            Log.d("SyncManager", "doWork@RetryWorker");
            if (syncManager == null) {
                return ListenableWorker.Result.failure();
            }
            syncManager.cloudClient.beginRequest();
            final BnCloudRequest request = requestQueue.poll();
            final SyncManager manager = syncManager;
            manager.sendStickySyncEvent(2, -1, SyncPrefs.isInitialCloudSync(manager.getContext()));
            final boolean ret = syncManager.executeCloudRequestBlocking(request);
            Log.d("SyncManager", "doWork@RetryWorker: ret = " + ret);
            syncManager.cloudClient.endRequest();
            Log.d("SyncManager", "doWork@RetryWork: ret = " + ret);
            return ret ? ListenableWorker.Result.success() : ListenableWorker.Result.failure();
        }
    }

    /**
     * Completion listener passed with queueIncomingItemsWithDownloads; the argument reports
     * whether the work succeeded.
     */
    public interface SyncCallback {
        void onComplete(boolean success);
    }
}
