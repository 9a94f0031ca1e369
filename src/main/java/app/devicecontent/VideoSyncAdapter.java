/*
 * Serves the VIDEOLIBRARY category by handing almost every sync step to the ProductSyncAdapter
 * that the host holds for LIBRARYOBJECT. Incoming adds, updates, deletes, conflicts and acks are
 * forwarded unchanged, and outgoing deletes come from that adapter's gatherOutgoingVideoDeletes.
 * Outgoing adds and updates return null, performSync only logs, and there is no ack URI. Every
 * forwarded call sits in a try block that catches Throwable, including a failed lookup or cast of
 * the library adapter. Such a failure is logged and becomes false for the boolean methods or null
 * for the list method.
 */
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

public class VideoSyncAdapter extends BaseSyncAdapter {

    /**
     * Cached library adapter: it stays null until first use, and a null lookup result is looked up
     * again on the next call.
     */
    private ProductSyncAdapter libraryAdapter = null;

    /**
     * Get the library sync adapter
     * @return ProductSyncAdapter retrieved from syncHost
     */
    private ProductSyncAdapter getLibraryAdapter() {
        // The cast expects the host to return a ProductSyncAdapter for LIBRARYOBJECT; anything
        // else throws ClassCastException, which every caller's try block catches.
        if (libraryAdapter == null) {
            libraryAdapter =
                (ProductSyncAdapter)getHost().getAdapter(SyncCategoryType.LIBRARYOBJECT);
        }
        return(libraryAdapter);
    }

    public VideoSyncAdapter(SyncHost host) {
        // Registers under VIDEOLIBRARY even though the work is done by the LIBRARYOBJECT adapter.
        super(SyncCategoryType.VIDEOLIBRARY, host);
    }

    @Override
    //
    // Just call the library adapter and let it process the incoming conflicts.
    //
    protected boolean processConflicts(List<SyncItem> itemsMap, boolean moreBatches) {

        if (DebugConfig.enabled) {
            // log function entry
            Log.d("VideoSyncAdapter", itemsMap.size() + " conflicted items to process..." +
                    "continuationRequired = " + moreBatches);
        }

        boolean bRet = false;
        try {
            // The library adapter's result is returned as is; otherwise false comes only from a
            // caught Throwable.
            bRet = getLibraryAdapter().processConflicts(itemsMap, moreBatches);
        } catch (Throwable t) {
            Log.e("VideoSyncAdapter", "throwable thrown during processIncomingConflicts by " +
                    "ProductSynAdapter: ", t);
            bRet = false;
        }

        return(bRet);
    }

    @Override
    //
    // Just call the library adapter and let it process the incoming deletes.
    //
    protected boolean processIncomingDeletes2(List<SyncItem> itemsList,
                                             boolean recordsInDb )
    {
        if (DebugConfig.enabled) {
            // log function entry
            Log.d("VideoSyncAdapter", itemsList.size() + " deleted items to process..." +
                    "continuationRequired = " + recordsInDb);
        }

        boolean bRet = false;
        try {
            // Both arguments are passed through unchanged, so the library adapter sees exactly
            // this batch.
            bRet = getLibraryAdapter().processIncomingDeletes2( itemsList, recordsInDb );
        } catch (Throwable t) {
            Log.e("VideoSyncAdapter", "throwable thrown during processIncomingDeletes by " +
                    "ProductSynAdapter: ", t);
            bRet = false;
        }

        return(bRet);
    }

    @Override
    //
    // Just call the library adapter and let it process the incoming updates.
    //
    protected boolean processIncomingUpdates(List<SyncItem> itemsMap,
                                             boolean moreBatches) {

        if (DebugConfig.enabled) {
            // log function entry
            Log.d("VideoSyncAdapter", itemsMap.size() + " updated items to process..." +
                    "continuationRequired = " + moreBatches);
        }

        boolean bRet = false;

        try {
            bRet = getLibraryAdapter().processIncomingUpdates(itemsMap, moreBatches);
        } catch (Throwable t) {
            Log.e("VideoSyncAdapter", "throwable thrown during processIncomingUpdates by " +
                    "ProductSynAdapter: ", t);
            bRet = false;
        }

        return(bRet);
    }

    /**
     * Remove all locally stored data
     */
    @Override
    public void performSync() {

        // just log...library adapter will handle removal 
        if (DebugConfig.enabled) {
            Log.d("VideoSyncAdapter", "removeAllLocalData called. Ignoring -" +
                    " will be handled by ProductSyncAdapter.");
        }
    }

    @Override
    //
    // Needing to add videos to web not supported.
    //
    public List<Builder> getPendingAdds() {

        if (DebugConfig.enabled) {
            Log.d("VideoSyncAdapter", "gatherOutgoingAdds called. Nothing to add.");
        }

        return(null);
    }

    @Override
    //
    // Just redirect to the library adapter
    //
    public List<Builder> getPendingDeletes() {

        if (DebugConfig.enabled) {
            Log.d("VideoSyncAdapter", "gatherOutgoingDeletes called");
        }

        List<Builder> ret = null;

        try {
            // The library adapter gathers the outgoing video deletes; if it throws, ret stays
            // null.
            ret = getLibraryAdapter().gatherOutgoingVideoDeletes();
        } catch (Throwable t) {
            Log.e("VideoSyncAdapter", "throwable thrown during gatherOutgoingDeletes by" +
                    " ProductSynAdapter: ", t);
        }

        return(ret);
    }

    @Override
    //
    // Updates to web not supported.
    //
    public List<Builder> getPendingUpdates() {

        if (DebugConfig.enabled) {
            Log.d("VideoSyncAdapter", "gatherOutgoingUpdates called. Nothing to update.");
        }

        return(null);
    }

    @Override
    //
    // No ack uri for videos
    //
    protected Uri getAckUri() {

        return(null);
    }

    @Override
    //
    // Just redirect to the library adapter
    //
    protected void processConflictAcks2(List<String> conflictUuids) {

        if (DebugConfig.enabled) {
            Log.d("VideoSyncAdapter", "processConflictAcks called: " + conflictUuids.size() + " acks to process");
        }

        try {
            // This is a void method, so a Throwable is logged and swallowed and the caller gets no
            // sign of failure.
            getLibraryAdapter().processConflictAcks2(conflictUuids);
        } catch (Throwable t) {
            Log.e("VideoSyncAdapter", "throwable thrown during processConflictAcks by " +
                    "ProductSynAdapter: ", t);
        }
    }

    @Override
    //
    // Just redirect to the library adapter
    //
    protected void processAckedLuids(List<String> ackUuids) {

        if (DebugConfig.enabled) {
            Log.d("VideoSyncAdapter", "processDeleteAcks called: " + ackUuids.size() + " acks to process");
        }

        try {
            // Acked luids go to the library adapter as given; any failure is only logged.
            getLibraryAdapter().processAckedLuids(ackUuids);
        } catch (Throwable t) {
            Log.e("VideoSyncAdapter", "throwable thrown during processDeleteAcks by " +
                    "ProductSynAdapter: ", t);
        }
    }

    @Override
    //
    // Just call the library adapter and let it process the incoming adds
    //
    protected boolean processIncomingAdds(List<SyncItem> itemsMap,
                                          boolean moreBatches) {

        if (DebugConfig.enabled) {
            // log function entry
            Log.d("VideoSyncAdapter", itemsMap.size() + " added items to process..." +
                    "continuationRequired = " + moreBatches);
        }

        boolean bRet = false;

        try {
            // Returns the library adapter's result for the adds.
            bRet = getLibraryAdapter().processIncomingAdds(itemsMap, moreBatches);
        } catch (Throwable t) {
            Log.e("VideoSyncAdapter", "throwable thrown during processIncomingAdds by " +
                    "ProductSynAdapter: ", t);
            bRet = false;
        }

        return(bRet);
    }

}
