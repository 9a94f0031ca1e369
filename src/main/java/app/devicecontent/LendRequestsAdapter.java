/*
 * Keeps local lend-request records in step with the cloud sync stream for the LENDREQUEST
 * category. The adapter sends nothing outward: each pending-change getter returns null. Incoming
 * adds, updates, conflicts and deletes are written through the ContentResolver to syncInUri, and
 * getItemValues turns each item's protobuf payload into a ContentValues row keyed by luid. Acks
 * delete rows by luid from syncAckUri. Each incoming handler that changes at least one row marks
 * the category synced on the host.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.bn.gpb.productinfo.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud.BaseSyncAdapter;
import app.cloud.CloudUtils;
import app.cloud.SyncHost;
import app.provider.contract.LendRequestContract;
import debug.DebugConfig;

import java.util.Arrays;
import java.util.List;

public class LendRequestsAdapter extends BaseSyncAdapter {
    private static final String TAG = "LendRequestsAdapter";

    /**
     * Binds this adapter to the LENDREQUEST category and the shared SyncHost, which the handlers
     * below use for setCategorySynced.
     */
    public LendRequestsAdapter(SyncHost host) {
        super(SyncGPB.SyncCategoryType.LENDREQUEST, host);
    }

    /**
     * Returns null rather than an empty list, so this adapter offers no outgoing adds. The same
     * holds for pending deletes and updates.
     */
    @Override
    public List<SyncGPB.SyncItem.Builder> getPendingAdds() {
        if (DebugConfig.enabled){
            Log.d(TAG, "gatherOutgoingAdds called");
        }
        return null;
    }

    @Override
    public void performSync() {
        // A missing resolver only logs and returns, so no local data is touched.
        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "removeAllLocalData:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }
        // Deletes at syncInUri with no selection and no arguments, leaving the row scope to the
        // provider.
        cr.delete(LendRequestContract.syncInUri, null, null);
    }

    @Override
    public List<SyncGPB.SyncItem.Builder> getPendingDeletes() {
        if (DebugConfig.enabled){
            Log.d(TAG, " gatherOutgoingDeletes called");
        }
        return null;
    }

    @Override
    public List<SyncGPB.SyncItem.Builder> getPendingUpdates() {
        if (DebugConfig.enabled){
            Log.d(TAG, " gatherOutgoingUpdates called");
        }
        return null;
    }

    /**
     * Names the URI that processAckedLuids also deletes from, so ack rows live at syncAckUri
     * rather than syncInUri.
     */
    @Override
    protected Uri getAckUri() {
        return LendRequestContract.syncAckUri;
    }

    /**
     * Conflict acks are passed unchanged to processSuccessAcks2, so a conflict ack is handled the
     * same as a success ack.
     */
    @Override
    public void processConflictAcks2(List<String> luids) {
        if (DebugConfig.enabled){
            Log.d(TAG, " processConflictAcks called");
        }
        processSuccessAcks2(luids);

    }

    /**
     * Deletes one ack row per luid. A luid that matches no row is only logged and the loop goes
     * on, so one missing row never stops the rest. An empty list deletes nothing.
     */
    @Override
    protected void processAckedLuids(List<String> successAckLuids) {
        if (DebugConfig.enabled){
            Log.d(TAG, " processDeleteAcks called: acks size = " + successAckLuids.size());
        }
        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "processDeleteAcks:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }
        for (String ackedLuid : successAckLuids) {
            int deleted = cr.delete(LendRequestContract.syncAckUri, "luid=?", new String[]{ackedLuid});
            if (deleted <= 0) {
                Log.e(TAG, "processDeleteAcks:  delete failed for luid = " + ackedLuid + " !!!!!!!!!!!!!!!");
            }
        }
    }

    /**
     * Converts every item first and then writes the good ones in one bulkInsert. Items whose
     * payload will not parse are reported as ADD errors and skipped. The result is false only when
     * there is no resolver, and true even if every item failed.
     */
    @Override
    protected boolean processIncomingAdds(List<SyncGPB.SyncItem> addSyncItems, boolean isRemoveAll) {
        if (DebugConfig.enabled){
            Log.d(TAG, " processIncomingAdds called: addSyncItems size = " + addSyncItems.size());
        }
        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "processIncomingAdds:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }
        // Sized for every item, but slots past nValues stay null when some items are skipped.
        ContentValues[] cvArray = new ContentValues[addSyncItems.size()];
        int nValues = 0;
        for (SyncGPB.SyncItem syncItem : addSyncItems) {
            String luid = syncItem.getLuid();
            ContentValues itemValues = getItemValues(syncItem, true);
            if (itemValues == null) {
                Log.e(TAG, "processIncomingAdds:. Could not get values from item: " + luid + " !!!!!!!!!!!!!!!");
                this.reportLuidError(luid, SyncGPB.SyncAction.ADD);
                continue;
            }
            cvArray[nValues++] = itemValues;
        }
        if (nValues > 0) {
            // copyOf trims the trailing null slots. For example, 5 items with 1 parse failure give
            // nValues 4, so only 4 values reach bulkInsert.
            int count = cr.bulkInsert(LendRequestContract.syncInUri, Arrays.copyOf(cvArray, nValues));
            // A short or excess bulk count triggers a row-by-row retry. The count is reset here
            // and rebuilt from single inserts, so the synced check below uses the per-row result.
            if (nValues != count) {
                Log.e(TAG, "processIncomingAdds:  bulk insert returned value different from count=" + nValues + " inserted = " + count + " !!!!!!!!!!!!!!!");
                // Fall back to inserting the items one by one
                count = 0;
                for (int i = 0; i < nValues; ++i) {
                    if (cr.insert(LendRequestContract.syncInUri, cvArray[i]) == null) {
                        // The luid is read back from the stored values because the original
                        // SyncItem is not kept alongside cvArray.
                        String luid = cvArray[i].getAsString("luid");
                        Log.e(TAG, "processIncomingAdds:  insert returned null uri for luid=" + luid + " !!!!!!!!!!!!!!!");
                        this.reportLuidError(luid, SyncGPB.SyncAction.ADD);
                    }
                    else {
                        ++count;
                    }
                }
            }
            // The category is marked synced only if at least one row landed.
            if (count > 0) {
                if (DebugConfig.enabled){
                    Log.d(TAG, "processIncomingAdds: inserted = " + count + " so setting category synced");
                }
                this.getHost().setCategorySynced(SyncGPB.SyncCategoryType.LENDREQUEST.getNumber());
            }
        }
        return true;
    }

    /**
     * Works as an upsert per item. It updates the row matching the luid and, if no row matched,
     * inserts the same values instead. A parse failure is reported as an UPDATE error.
     */
    @Override
    protected boolean processIncomingUpdates(List<SyncGPB.SyncItem> updateSyncItems, boolean isFullSync) {
        ContentResolver cr = this.getResolver();
        if (cr == null) {
            Log.e(TAG, "processIncomingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }
        if (DebugConfig.enabled){
            Log.d(TAG, updateSyncItems.size() + " updated items to process");
        }
        int nUpdated = 0;
        for (final SyncGPB.SyncItem syncItem : updateSyncItems) {
            final String luid = syncItem.getLuid();
            if (DebugConfig.enabled){
                Log.d(TAG, "updating item with luid: " + luid);
            }
            // Passing false leaves record_view_state out of the values, so an update does not
            // reset that column on an existing row.
            final ContentValues values = getItemValues(syncItem, false);
            if (values == null) {
                Log.e(TAG, "processIncomingUpdates:. Could not get values from item: " + luid + " !!!!!!!!!!!!!!!");
                this.reportLuidError(luid, SyncGPB.SyncAction.UPDATE);
                continue;
            }
            int updateCount = cr.update(LendRequestContract.syncInUri, values, "luid=?", new String[]{luid});
            if (DebugConfig.enabled){
                Log.d(TAG, "## UPDATE " + values + " Rows " + updateCount);
            }
            if (updateCount > 0) {
                ++nUpdated;
            }
            else {
                Log.e(TAG, "processIncomingUpdates:  update failed for luid = " + luid + " !!!!!!!!!!!!!!!");
                if (DebugConfig.enabled){
                    Log.d(TAG, "processIncomingUpdates: going to try and add item since update failed");
                }
                // The fallback insert uses the update values, so a row created here gets no
                // record_view_state from this code.
                final Uri uri = cr.insert(LendRequestContract.syncInUri, values);
                if (uri != null) {
                    ++nUpdated;
                    if (DebugConfig.enabled){
                        Log.d(TAG, "processIncomingUpdates: item inserted after update failed: luid = " + luid);
                    }
                }
                else {
                    Log.e(TAG, "processIncomingUpdates: reporting error for item as update and add both failed: " + luid + " !!!!!!!!!!!!!!!");
                    // Reported as ADD rather than UPDATE because the last failed attempt was the
                    // insert.
                    this.reportLuidError(luid, SyncGPB.SyncAction.ADD);
                }
            }
        }
        if (nUpdated > 0) {
            if (DebugConfig.enabled){
                Log.d(TAG, "processIncomingUpdates: updated = " + nUpdated + " so setting category synced");
            }
            this.getHost().setCategorySynced(SyncGPB.SyncCategoryType.LENDREQUEST.getNumber());
        }
        return true;
    }

    /**
     * Deletes each item's row by luid. A luid with no matching row is only logged and never
     * reported as a luid error. The method aborts with false if either the resolver or the context
     * is null.
     */
    @Override
    protected boolean processIncomingDeletes2(List<SyncGPB.SyncItem> deleteSyncItems, boolean isFullSync) {
        if (DebugConfig.enabled){
            Log.d(TAG, deleteSyncItems.size() + " deleted items to process");
        }
        ContentResolver cr = this.getResolver();
        Context context = this.getContext();
        if (cr == null || context == null) {
            Log.e(TAG, "processIncomingDeletes:  CR = " + cr + " context = " + context + " - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }
        int nDeleted = 0;
        for (SyncGPB.SyncItem syncItem : deleteSyncItems) {
            if (DebugConfig.enabled){
                Log.d(TAG, "deleting item with luid: " + syncItem.getLuid());
            }
            if (cr.delete(LendRequestContract.syncInUri, "luid=?", new String[]{syncItem.getLuid()}) <= 0) {
                Log.e(TAG, "CP could not find item to delete !!!!!!!!!!!!!!!!!");
            }
            else {
                ++nDeleted;
            }
        }
        if (nDeleted > 0) {
            if (DebugConfig.enabled){
                Log.d(TAG, "processIncomingDeletes: deleted = " + nDeleted + " so setting category synced");
            }
            this.getHost().setCategorySynced(SyncGPB.SyncCategoryType.LENDREQUEST.getNumber());
        }
        return true;
    }

    /**
     * Conflicts are settled by applying the incoming items as updates, with isRemoveAll passed
     * through as isFullSync. A conflict item therefore overwrites or creates the local row.
     */
    @Override
    protected boolean processConflicts(List<SyncGPB.SyncItem> conflictItems, boolean isRemoveAll) {
        if (DebugConfig.enabled){
            Log.d(TAG, " gatherOutgoingUpdates called");
        }
        return this.processIncomingUpdates(conflictItems, isRemoveAll);
    }

    /**
     * Parses the item's data as a v2 LendRequestV1 and maps its fields to provider column names.
     * It returns null only when parsing throws, and each caller then reports a luid error. isAdd
     * controls whether the initial view state is set.
     */
    private ContentValues getItemValues(final SyncGPB.SyncItem syncItem, final boolean isAdd) {
        ProductInfo.ImageV1 thumbImage = null;
        ContentValues values = null;
        try {
            final com.bn.gpb.sync.v2.SyncGPB.LendRequestV1 lendRequestV1 =
                    com.bn.gpb.sync.v2.SyncGPB.LendRequestV1.parseFrom(syncItem.getData());
            values = new ContentValues();
            values.put("luid", syncItem.getLuid());
            // Enum fields are stored as their protobuf numbers, not names.
            values.put("lend_party_type", lendRequestV1.getType().getNumber());

            values.put("lend_request_id", lendRequestV1.getLendRequestId());
            values.put("lend_request_status", lendRequestV1.getStatus().getNumber());

            values.put("contact_account_id", lendRequestV1.getContactId());
            values.put("contact_email", lendRequestV1.getContactEmail());

            values.put("contact_first_name", lendRequestV1.getFirstName());
            values.put("contact_last_name", lendRequestV1.getLastName());

            values.put("contact_picture", lendRequestV1.getProfileUrl());
            values.put("contact_message", lendRequestV1.getMessage());

            values.put("record_delivery_id", lendRequestV1.getDeliveryId());
            values.put("record_created_timestamp", lendRequestV1.getCreatedDate());

            // Product columns are filled only when the request carries an item. Without one they
            // are absent, so an update leaves any existing product columns as they are.
            if (lendRequestV1.hasItem()) {
                final com.bn.gpb.productinfo.v2.ProductInfo.LibraryProductV2 item = lendRequestV1.getItem();
                final ProductInfo.ImagePairV1 image = item.getImage();
                if (image != null) {
                    thumbImage = image.getSmallImage();
                }
                values.put("product_ean", item.getEan());
                // Contributor names are joined by CloudUtils into one author string.
                values.put("product_author", CloudUtils.joinContributorNames(item.getContributorsList()));
                values.put("product_sample_ean", item.getSampleEan());

                // The thumbnail URL column is written only when a small image was taken from the
                // pair.
                if (thumbImage != null) {
                    values.put("product_thumb_image_url", thumbImage.getUrl());
                }

                // Only the first title is stored.
                values.put("product_title", item.getTitles(0));
                values.put("product_type", item.getProductTypeValue());
            }

            // A new row starts with view state 1. Updates never send this column.
            if (isAdd) {
                values.put("record_view_state", 1);
            }
        }
        catch (InvalidProtocolBufferException ipbe) {
            Log.e("LendRequestsAdapter", "getItemValues: UNABLE TO PARSE LendRequestV1 !!!!!!!!!!!!!!!!!!!!!!!!!!!!", ipbe);
            return null;
        }
        return values;
    }
}
