package app.devicecontent;

import android.net.Uri;

import app.cloud.BaseSyncAdapter;
import app.cloud.SyncHost;
import debug.DebugConfig;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.gpb.sync.SyncGPB.SyncItem.Builder;
import com.bn.nook.cloud.iface.Log;

import java.util.List;

/**
 * Routes every sync step for VIDEOENTITLEMENT to the adapter registered for ENTITLEMENT. Anything
 * that adapter throws, including Errors, is caught here and becomes false or null.
 */
public class VideoEntitlementSyncAdapter extends BaseSyncAdapter {

    private static String logTag = "VideoEntitlementSyncAdapter";

    /**
     * entitlement adapter retrieved in dispatching methods below
     */
    private EntitlementSyncAdapter entitlementAdapter = null;

    /**
     * Get the entitlements sync adapter
     * @return EntitlementSyncAdapter retrieved from syncHost
     */
    private EntitlementSyncAdapter getEntitlementAdapter() {
        // The adapter is looked up on first use and cached. A null result is looked up again on
        // the next call. The cast throws if the host returns another adapter type, and the callers
        // catch that along with everything else.
        if (entitlementAdapter == null) {
            entitlementAdapter =
                (EntitlementSyncAdapter)getHost().getAdapter(SyncCategoryType.ENTITLEMENT);
        }
        return(entitlementAdapter);
    }

    /**
     * Constructor
     *
     * @param host the sync host to use
     */
    public VideoEntitlementSyncAdapter(SyncHost host) {

        super(SyncCategoryType.VIDEOENTITLEMENT, host);
    }

    @Override
    //
    // Just call the entitlement adapter and let it process the incoming conflicts.
    //
    protected boolean processConflicts(List<SyncItem> itemsMap, boolean moreBatches) {

        if (DebugConfig.enabled) {
            Log.d(logTag,
                    itemsMap.size() + " conflicted items to process..." +
                            "continuationRequired = " + moreBatches);
        }

        boolean bRet = false;
        try {
            // Conflicts go straight to the delegate's processConflicts instead of through
            // dispatchItems.
            bRet = getEntitlementAdapter().processConflicts(itemsMap, moreBatches);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during processIncomingConflicts by " +
                    "EntitlementSyncAdapter: ", t);
            bRet = false;
        }
        return(bRet);
    }

    @Override
    //
    // Just call the entitlement adapter and let it process the incoming deletes.
    //
    protected boolean processIncomingDeletes2(List<SyncItem> items,
            boolean moreBatches )
    {
        if (DebugConfig.enabled) {
            // log function entry
            Log.d(logTag,
                    items.size() + " deleted items to process..." +
                            "continuationRequired = " + moreBatches);
        }

        boolean bRet = false;
        try {

            // action 3: deletes
            bRet = getEntitlementAdapter().dispatchItems(
                    3,
                    items,
                    moreBatches);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during processIncomingDeletes by " +
                    "EntitlementSyncAdapter: ", t);
            bRet = false;
        }
        return(bRet);
    }

    @Override
    //
    // Just call the entitlement adapter and let it process the incoming updates.
    //
    protected boolean processIncomingUpdates(List<SyncItem> items, boolean moreBatches) {

        if (DebugConfig.enabled) {
            // log function entry
            Log.d(logTag,
                    items.size() + " updated items to process..." +
                            "continuationRequired = " + moreBatches);
        }

        boolean bRet = false;
        try {
            // have entitlements sync adapter dispatch the items (action 2: updates)
            bRet = getEntitlementAdapter().dispatchItems(2, items, moreBatches);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during processIncomingUpdates by " +
                    "EntitlementSyncAdapter: ", t);
            bRet = false;
        }
        return(bRet);
    }

    /**
     * Remove all locally stored data
     */
    @Override
    public void performSync() {

        // just log...entitlement adapter will handle removal
        if (DebugConfig.enabled) {
            // Nothing is removed here; removal is left to the entitlement adapter.
            Log.d(logTag, "removeAllLocalData called. Ignoring -" +
                    " will be handled by EntitlementSyncAdapter.");
        }
    }

    @Override
    //
    // Just redirect to the entitlement adapter
    //
    public List<Builder> getPendingAdds() {

        if (DebugConfig.enabled)
            Log.d(logTag, "gatherOutgoingAdds called");

        List<Builder> ret = null;

        try {

            // These action codes match dispatchItems: 1 for adds, 2 for updates, 3 for deletes.
            ret = getEntitlementAdapter().gatherOutgoingItems(1);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during gatherOutgoingAdds by " +
                    "EntitlementSyncAdapter: ", t);
        }

        return(ret);
    }

    @Override
    //
    // Just redirect to the entitlement adapter
    //
    public List<Builder> getPendingDeletes() {

        if (DebugConfig.enabled) {
            Log.d(logTag, "gatherOutgoingDeletes called");
        }

        List<Builder> ret = null;

        try {
            // Unlike VideoSyncAdapter, outgoing deletes are gathered with the same generic call as
            // adds and updates.
            ret = getEntitlementAdapter().gatherOutgoingItems(3);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during gatherOutgoingDeletes by" +
                    " EntitlementSyncAdapter: ", t);
        }

        return(ret);
    }

    @Override
    //
    // Just redirect to the entitlement adapter
    //
    public List<Builder> getPendingUpdates() {

        if (DebugConfig.enabled) {
            Log.d(logTag, "gatherOutgoingUpdates called");
        }

        List<Builder> ret = null;

        try {
            ret = getEntitlementAdapter().gatherOutgoingItems(2);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during gatherOutgoingUpdates by" +
                    " EntitlementSyncAdapter: ", t);
        }

        return(ret);
    }

    @Override
    //
    // No ack uri for video entitlements
    //
    protected Uri getAckUri() {

        // There is no ack URI of its own; acks reach the entitlement adapter through the two ack
        // methods below.
        return(null);
    }

    @Override
    //
    // Just redirect to the entitlements sync adapter
    //
    protected void processConflictAcks2(List<String> conflictUuids) {

        if (DebugConfig.enabled) {
            Log.d(logTag,
                "processConflictAcks called: " + conflictUuids.size() + " acks to process");
        }

        try {
            // Exceptions are logged and swallowed, since this method has no return value to report
            // a failure.
            getEntitlementAdapter().processConflictAcks2(conflictUuids);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during processConflictAcks by " +
                    "EntitlementSyncAdapter: ", t);
        }
    }

    @Override
    //
    // Just redirect to the entitlements sync adapter
    //
    protected void processAckedLuids(List<String> ackUuids) {

        if (DebugConfig.enabled) {
            Log.d(logTag,
                "processDeleteAcks called: " + ackUuids.size() + " acks to process");
        }

        try {
            // As with conflict acks, a failure in the delegate is only logged.
            getEntitlementAdapter().processAckedLuids(ackUuids);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during processDeleteAcks by " +
                    "EntitlementSyncAdapter: ", t);
        }
    }

    @Override
    //
    // Just call the entitlement adapter and let it process the incoming adds
    //
    protected boolean processIncomingAdds(List<SyncItem> items, boolean moreBatches) {

        if (DebugConfig.enabled) {
            Log.d(logTag, items.size() + " added items to process..." +
                    "continuationRequired = " + moreBatches);
        }

        boolean bRet = false;

        try {
            // have entitlements sync adapter dispatch the items (action 1: adds)
            bRet = getEntitlementAdapter().dispatchItems(1, items,
                    moreBatches);
        } catch (Throwable t) {
            Log.e(logTag, "throwable thrown during processIncomingAdds by " +
                    "EntitlementSyncAdapter: ", t);
            bRet = false;
        }

        return(bRet);
    }
}
