/*
 * Keeps the device's shelves and their items in step with a cloud sync service that exchanges them
 * as protobuf list records. Incoming adds, updates and conflicts all go through
 * processIncomingLists, which writes shelf rows and replaces their items through content-provider
 * URIs. Incoming deletes remove a shelf and its items by luid. Outgoing adds and updates read
 * shelves in ADDED or UPDATED state, attach their items in position order and pack each shelf into
 * one SyncItem; outgoing deletes send only luids. The contentUri field is shared state:
 * processSuccessAcks2 switches it between the shelf and shelf-item URIs, and getAckUri returns
 * whatever it holds at that moment.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bn.gpb.community.CommunityList;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import app.cloud.BaseSyncAdapter;
import app.cloud.SyncHost;
import debug.DebugConfig;
import entitlement.ShelfContract;
import entitlement.ShelfItemContract;

public class ListSyncAdapter extends BaseSyncAdapter {

    private static final String TAG = "ListSyncAdapter";

    /**
     * If the timestamp is > this value it is in msec. If it is < this value it is in seconds.
     * 60 * 60 * 24 * 365 = 31536000 seconds
     * 31536000 * 1000    = 31536000000 msec
     */
    private static final long SECONDS_CUTOFF = Long.valueOf("31536000000");

    /**
     * Maps list categories to handlers. initHandlers registers only WISHLIST, with a null value,
     * and the map is read only to log when WISHLIST data arrives without a handler.
     */
    private HashMap handlers = new HashMap(1);

    /**
     * Returned by getAckUri. It starts as the shelf content URI, and each processSuccessAcks2 call
     * leaves it pointing at the shelf-item content URI.
     */
    private Uri contentUri;

    /**
     * Registers under the LIST sync category and sets contentUri and the handler map before any
     * sync call can read them.
     */
    public ListSyncAdapter(SyncHost host) {
        super(SyncGPB.SyncCategoryType.LIST, host);
        contentUri = ShelfContract.CONTENT_URI; // default
        initHandlers();
    }

    @Override
    public void performSync() {
    }

    @Override
    protected Uri getAckUri(){
        return contentUri;
    }

    @Override
    protected boolean processIncomingDeletes2(List<SyncItem> items, boolean fullSync) {
        // An item whose data does not parse as a list record is skipped, so nothing is deleted for
        // it.
        for (SyncItem item : items) {
            CommunityList.ListSyncV1 listUpdates = null;

            try {
                listUpdates = CommunityList.ListSyncV1.parseFrom(item.getData());

                // If no shelf row has this luid, deleteId is 0, and the shelf delete below can
                // still match rows on luid.
                long deleteId = findShelfId(item.getLuid());

                if (DebugConfig.enabled)
                    Log.d(TAG, " processIncomingDeletes() ListID : " + Long.toString(deleteId));

                // Items go first, keyed by shelf_id, and then the shelf row is removed when either
                // its id or its luid matches.
                Uri uri = ShelfItemContract.ITEM_DELETE_URI;
                getContext().getContentResolver().delete(uri,
                        "shelf_id=?",
                        new String[]{Long.toString(deleteId)});

                uri = ShelfContract.SHELVES_URI;
                getContext().getContentResolver().delete(uri,
                        "_id=? OR luid=?",
                        new String[]{Long.toString(deleteId), item.getLuid()});

            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        // incoming deletes are always reported as successful
        return true;
    }

    /**
     * Updates reuse the list path with added false, so an existing shelf is changed in place by
     * luid rather than inserted.
     */
    @Override
    protected boolean processIncomingUpdates(List<SyncItem> items, boolean fullSync) {
        return processIncomingLists(items, fullSync, false);
    }

    /**
     * Returns the _id of the first row the luid lookup URI gives for this luid. It returns 0 when
     * the cursor is null or empty, and callers treat 0 as "no local shelf".
     */
    private long findShelfId(String luid){
        long shelfId = 0;

        Uri uri = ShelfContract.LUID_LOOKUP_URI;
        ContentResolver cr = getResolver();
        Cursor cursor = cr.query(uri, null, "luid=?", new String[]{luid}, null);

        if (cursor != null) {
            if (cursor.moveToFirst())
                shelfId = cursor.getLong(cursor.getColumnIndex("_id"));

            cursor.close();
        }

        return shelfId;
    }

    /**
     * Applies each incoming list record to the local database. It returns false if any record
     * failed to parse and true otherwise. Only SHELF records are written; WISHLIST and other
     * categories are skipped without changing success. With added true a new shelf row is
     * inserted, taking over the items of any same-named shelf still in ADDED state. With added
     * false the existing row is updated by luid. In both cases the shelf's short-id items are then
     * replaced by the record's item list.
     */
    protected boolean processIncomingLists(List<SyncItem> items, boolean fullSync, boolean added) {
        boolean success = true;

        for (SyncItem item : items) {
            try {
                CommunityList.ListSyncV1 listUpdate = CommunityList.ListSyncV1.parseFrom(item.getData());

                CommunityList.ListCategoryV1 listCategory = listUpdate.getCategory();

                if (listCategory == CommunityList.ListCategoryV1.WISHLIST) {

                    if (handlers.get(CommunityList.ListCategoryV1.WISHLIST) == null) {
                        Log.d(TAG, "processIncomingList: WISHLIST data received: but handler is NULL!");
                    }
                    // WISHLIST records are never stored here, whether or not a handler is
                    // registered.
                    continue;

                } else if (listCategory == CommunityList.ListCategoryV1.SHELF) {
                    if (DebugConfig.enabled)
                        Log.d(TAG, "processIncomingList: found " + listCategory);

                    Uri uri = ShelfContract.SHELVES_URI;

                    ContentValues values = new ContentValues();

                    if (listUpdate.hasName())
                        values.put("shelf_name", listUpdate.getName());

                    if (listUpdate.hasPosition())
                        values.put("shelf_position", listUpdate.getPosition());

                    if (item.hasLuid())
                        values.put("luid", item.getLuid());

                    if (item.hasProfileId()) {
                        values.put("profileId", item.getProfileId());

                        if (DebugConfig.enabled && listUpdate.hasName()) {
                            Log.d(TAG, "gatherOutgoingAdds - added item with profile ID " + item.getProfileId() + " and name " + listUpdate.getName());
                        }
                    }

                    long metadataLastModified = 0;
                    // A positive dateLastUsed from the metadata JSON wins and is stored as given,
                    // without toMillis. The item's modTime applies only when that value is 0,
                    // which happens when the metadata is absent, empty or unparsable. If neither
                    // value is present, shelf_date_modified is left unset.
                    if (listUpdate.hasMetaData()) {
                        metadataLastModified = parseLastUsed(listUpdate.getMetaData());

                        if (metadataLastModified > 0)
                            values.put("shelf_date_modified", metadataLastModified);
                    }

                    // modTime goes through toMillis, so a value in seconds is scaled and 0 becomes
                    // the current time.
                    if (item.hasModTime() && metadataLastModified == 0) {
                        long itemModified = toMillis(item.getModTime());
                        values.put("shelf_date_modified", itemModified);
                    }

                    boolean isDuplicate = false;
                    // shelf items of a duplicate shelf are parked under this shelf id
                    long replacedShelfId = 1000000000L;

                    // In the update path shelfId stays the luid lookup result, which is 0 when no
                    // row has this luid. In the add path it is replaced by the id of the newly
                    // inserted row.
                    ContentResolver cr = getResolver();
                    // we need to grab the shelfId for use on items for this list
                    long shelfId = findShelfId(item.getLuid());

                    // The duplicate search looks only at shelves in ADDED state with the same
                    // name. Items are moved from the first match's id, but the delete below
                    // removes every ADDED shelf with that name.
                    if (added) {
                        // If we are in add flow look for a duplicate by name and move shelf items
                        Cursor cursor = cr.query(ShelfContract.ADDED_URI, null, "shelf_name=?",
                                new String[]{listUpdate.getName()}, null);
                        // If this query returns null, no row is inserted and shelfId keeps the
                        // lookup value, while the item replacement below still runs.
                        if (cursor != null) {
                            isDuplicate = cursor.getCount() > 0;

                            if (DebugConfig.enabled)
                                Log.d(TAG, "Looking for duplicates, rows found = " + cursor.getCount());

                            if (isDuplicate) {
                                Log.d(TAG, "duplicate row found");
                                cursor.moveToFirst();
                                long oldShelfId = cursor.getInt(cursor.getColumnIndex("_id"));

                                if (DebugConfig.enabled)
                                    Log.d(TAG, "found duplicate shelf with oldId = " + oldShelfId);

                                // ## set the shelf items aside ...
                                ContentValues shelfItemUpdateValues = new ContentValues();

                                // Moving the old shelf's items under replacedShelfId detaches them
                                // from oldShelfId before that shelf row is deleted. They can then
                                // be reattached to the new shelf once its id is known.
                                shelfItemUpdateValues.put("shelf_id", replacedShelfId);

                                int updated = cr.update(ShelfItemContract.ADDED_ITEMS_URI,
                                        shelfItemUpdateValues, "shelf_id=?",
                                        new String[]{String.valueOf(oldShelfId)});

                                if (DebugConfig.enabled)
                                    Log.d(TAG, "set aside shelf items, updated = " + updated);

                                // ## remove the duplicate shelf

                                int deleted = cr.delete(ShelfContract.ADDED_URI, "shelf_name=?",
                                        new String[]{listUpdate.getName()});

                                if (DebugConfig.enabled)
                                    Log.d(TAG, "deleted old shelf, deleted = " + deleted);
                            }
                            cursor.close();

                            // set date-added only when adding a new row
                            values.put("shelf_date_added",
                                    values.getAsLong("shelf_date_modified"));

                            // The new row's id is parsed from the returned URI and becomes the
                            // shelf_id for every item written below. shelf_date_added copies
                            // shelf_date_modified and is stored as null when no date was set
                            // above.
                            Uri newShelfUri = getContext().getContentResolver().insert(uri, values);
                            shelfId = ContentUris.parseId(newShelfUri);

                            if (DebugConfig.enabled)
                                Log.d(TAG, "Inserted shelf Uri " + newShelfUri);

                        }
                    } else { // not "added", update by luid
                        // Matches by luid. If no row has this luid, nothing is updated and no row
                        // is created.
                        int updated = getContext().getContentResolver().update(uri, values, "luid=?",
                                new String[]{item.getLuid()});

                        if (DebugConfig.enabled)
                            Log.d(TAG, "Updated rows " + updated);
                    }

                    // uri now holds the item-delete URI, which is also the target of the bulk
                    // insert below. Only items whose library_item_id is at most 13 characters are
                    // removed first, so items with longer ids survive the replacement.
                    uri = ShelfItemContract.ITEM_DELETE_URI;

                    // Remove the previous shelf items
                    getContext().getContentResolver().delete(uri,
                            "shelf_id=? AND LENGTH(library_item_id) <= 13",
                            new String[]{Long.toString(shelfId)});

                    double startTime = System.currentTimeMillis();

                    // The array is sized by the item count and filled in order with one
                    // ContentValues per item, so bulkInsert gets no null slots.
                    ContentValues[] shelfItemsValuesArray = new ContentValues[listUpdate.getItemsCount()];

                    int count = 0;
                    for (CommunityList.ListItemSyncV1 listItemSync : listUpdate.getItemsList()) {
                        // shelf_id is set only when the record carries an id, and it uses the
                        // local shelfId rather than the record's own id value.
                        ContentValues shelfItemValues = new ContentValues();
                        /*
                         * Gather the items for each list.
                         */

                        if (listUpdate.hasId())
                            shelfItemValues.put("shelf_id", shelfId);

                        if (listItemSync.hasEan())
                            shelfItemValues.put("library_item_id", listItemSync.getEan());

                        // The added and modified dates both take the converted modified time, so
                        // each re-sync resets an item's added date.
                        if (listItemSync.hasModifiedTime()) {
                            long entryDate = toMillis(listItemSync.getModifiedTime());
                            shelfItemValues.put("shelf_item_date_added", entryDate);
                            shelfItemValues.put("shelf_item_date_modified", entryDate);
                        }

                        if (listItemSync.hasListpos()) {
                            shelfItemValues.put("shelf_item_position", listItemSync.getListpos());
                        }

                        // Each item is stamped with its parent SyncItem's luid.
                        if (item.hasLuid()) {
                            shelfItemValues.put("luid", item.getLuid());
                        }

                        shelfItemsValuesArray[count] = shelfItemValues;
                        count++;

                    }
                    getResolver().bulkInsert(uri, shelfItemsValuesArray);

                    double endTime =  System.currentTimeMillis();

                    Log.d(TAG, " sync spend = " + (endTime-startTime) + " count = " + listUpdate.getItemsCount());

                    // Parked items whose library_item_id is already on the new shelf are deleted
                    // first, so the reassignment cannot put the same id on the shelf twice.
                    // Example: the old shelf held A and B, and the incoming list has B and C.
                    // Parked B is deleted, parked A moves over, and the shelf ends with A, B and
                    // C. The shelf row is then flagged through MODIFIED_URI.
                    if (added && isDuplicate) {

                        // now delete any set-aside shelf items (shelf_id 1000000000)
                        // that conflict with the shelf_id we will reassign to
                        int deleted = cr.delete(ShelfItemContract.ITEM_DELETE_URI,
                                "shelf_id=? AND library_item_id IN " +
                                        "(select library_item_id from shelf_item where shelf_id=?)",
                                new String[]{
                                        Long.toString(replacedShelfId),
                                        Long.toString(shelfId)
                                });

                        if (DebugConfig.enabled)
                            Log.d(TAG, "deleted redundant shelf items, deleted = " + deleted);

                        ContentValues shelfItemUpdateValues = new ContentValues();

                        shelfItemUpdateValues.put("shelf_id", shelfId);

                        int updated = cr.update(ShelfItemContract.ITEMS_URI,
                                shelfItemUpdateValues, "shelf_id=?", new String[]{String.valueOf(replacedShelfId)});

                        if (DebugConfig.enabled)
                            Log.d(TAG, "reassigned shelf items, updated = " + updated);

                        // mark as modified
                        cr = getResolver();
                        ContentValues markAsModified = new ContentValues();

                        uri = ShelfContract.MODIFIED_URI;

                        int result = cr.update(uri, markAsModified, "_id=?",
                                new String[]{String.valueOf(shelfId)});
                        if (DebugConfig.enabled)
                            Log.d(TAG, "marked shelf as modified, result = " + result);
                    }

                } else {
                    if (DebugConfig.enabled)
                        Log.d(TAG, "processIncomingList: unexpected list category data received: " + listCategory);
                    // Unknown categories are logged and skipped without marking the batch as
                    // failed.
                    success = true;
                }

            } catch (InvalidProtocolBufferException e) {
                Log.d(TAG, "processIncomingUpdates failed for luid: " + item.getLuid(), e);
                e.printStackTrace();
                // A parse failure marks the whole batch as failed, but the loop goes on with the
                // remaining items.
                success = false;
            }
        }

        return success;
    }

    /**
     * Reads dateLastUsed from the shelf metadata JSON. It returns 0 for null or empty text,
     * malformed JSON, or a missing or non-numeric key, because getLong throws JSONException in
     * those cases.
     */
    private long parseLastUsed(String data) {

        long lastUsed = 0;

        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject blob = new JSONObject(data);
                lastUsed = blob.getLong("dateLastUsed");

            } catch (JSONException e) {
                Log.e(TAG, "parse Shelf meta data: " + e);
            }
        }

        return lastUsed;
    }

    /*
     * Registers the WISHLIST category, without a handler.
     */
    private void initHandlers() {
        handlers.put(CommunityList.ListCategoryV1.WISHLIST, null);
    }

    /*
     * Convert the timestamp (seconds since epoch) into milliseconds since epoch if necessary.
     * A zero timestamp becomes the current time.
     */
    private long toMillis(long time) {

        // Example: 1500000000 is below SECONDS_CUTOFF and becomes 1500000000000. The value
        // 1500000000000 is above the cutoff and is returned unchanged.
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        else if (time < SECONDS_CUTOFF) {
            time *= 1000;
        }
        return time;
    }

    @Override
    protected boolean processConflicts(List<SyncItem> items, boolean fullSync) {
        if (DebugConfig.enabled)
            Log.d(TAG, " processIncomingConflicts() List : " + items.size());

        // Conflicts are resolved by applying the incoming list as an update, so the incoming
        // version overwrites the local shelf matched by luid.
        boolean results = processIncomingUpdates(items, fullSync);

        return results;
    }

    @Override
    public void processConflictAcks2(List<String> luids) {
        if (DebugConfig.enabled)
            Log.d(TAG, " processConflictAcks() List : " + luids.size());

        // Conflict acks are handled the same way as success acks, through this class's override,
        // which covers both shelves and items.
        processSuccessAcks2(luids);
    }

    @Override
    protected void processAckedLuids(List<String> luids) {
        // Each acked luid removes the matching shelf row through the shelf content URI. Shelf
        // items are not touched here.
        if (DebugConfig.enabled)
            Log.d(TAG, " processDeleteAcks() List : " + luids.size());

        for (String shelfLuid : luids) {
            String[] selectionArgs = {shelfLuid};

            Uri uri = ShelfContract.CONTENT_URI;
            getContext().getContentResolver().delete(uri, "luid=?", selectionArgs);
        }
    }

    @Override
    protected int processSuccessAcks2(List<String> luids) {
        if (DebugConfig.enabled)
            Log.d(TAG, " processSuccessAcks() List : " + luids.size());

        // contentUri is set to the shelf URI before the first base call and to the shelf-item URI
        // before the second. The result is the sum of both counts, and contentUri keeps the item
        // URI afterwards.
        contentUri = ShelfContract.CONTENT_URI;
        int list =  super.processSuccessAcks2(luids);
        if (DebugConfig.enabled)
            Log.d(TAG, " shelf updated success acks " + list);

        contentUri = ShelfItemContract.CONTENT_URI;
        int items =  super.processSuccessAcks2(luids);
        if (DebugConfig.enabled)
            Log.d(TAG, " shelf items updated success acks " + items);

        return list + items;
    }

    @Override
    protected boolean processIncomingAdds(List<SyncItem> items, boolean fullSync) {
        // Adds take the insert path, which merges in shelves with the same name.
        return processIncomingLists(items, fullSync, true);
    }

    @Override
    public List<SyncItem.Builder> getPendingAdds () {
        // Returns null, not an empty list, when the query fails or finds no ADDED shelves.
        Log.d(TAG, "gatherOutgoingAdds");

        List<SyncItem.Builder> pendingAdds = null;

        ContentResolver cr = getResolver();
        Uri uri = ShelfContract.ADDED_URI;

        Cursor cursor = null;
        try {
            // Any Throwable from the query is logged and treated as no result.
            cursor = cr.query(uri, null, null, null, null);
        } catch (Throwable e) {
            Log.d(TAG, "gatherOutgoingAdds: query Exception", e);
        }

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();

            Log.d(TAG, "gatherOutgoingAdds - no items found in ADDED state");
            return null;
        }

        if (DebugConfig.enabled)
            Log.d(TAG, "gatherOutgoingAdds - found " + cursor.getCount() + " items in ADDED state");

        pendingAdds = new ArrayList(cursor.getCount());
        if (cursor.moveToFirst()) {

            // get contentValues for each row and add it to set
            int idIdx = cursor.getColumnIndex("_id");
            int shelfNameIdx = cursor.getColumnIndex("shelf_name");
            int shelfPositionIdx = cursor.getColumnIndex("shelf_position");
            int profileIdx = cursor.getColumnIndex("profileId");
            int dateModifiedIdx = cursor.getColumnIndex("shelf_date_modified");
            int luidIdx = cursor.getColumnIndex("luid");

            do {
                CommunityList.ListSyncV1.Builder listBuilder =
                        CommunityList.ListSyncV1.newBuilder();

                long id = cursor.getLong(idIdx);
                String name = cursor.getString(shelfNameIdx);
                int position = cursor.getInt(shelfPositionIdx);
                // dateModified is sent both as the list's modified time and as dateLastUsed in the
                // metadata, which is the key parseLastUsed reads on incoming lists.
                long dateModified = toMillis(cursor.getLong(dateModifiedIdx));
                long profileId = cursor.getLong(profileIdx);
                String metaData = buildMetaData(profileId,  dateModified);

                listBuilder.setId(id)
                            .setName(name)
                            .setModifiedTime(dateModified)
                            .setDescription("")
                            .setMetaData(metaData)
                            .setCategory(CommunityList.ListCategoryV1.SHELF)
                            .setPosition(position);

                // Each '_' in LIKE matches exactly one character, so only items whose
                // library_item_id has exactly that many characters are sent. id is a long, so
                // joining it into the SQL adds only digits.
                String selection = "shelf_id=" + id +
                                    " AND library_item_id like '_____________'";

                Cursor shelfItems = cr.query(ShelfItemContract.ADDED_ITEMS_URI,
                        null, selection, null, "shelf_item_position ASC");

                if (shelfItems != null) {
                    if (shelfItems.moveToFirst()) { // get all the items for this shelf
                        int isbnIdx = shelfItems.getColumnIndex("library_item_id");
                        int dateModIdx = shelfItems.getColumnIndex("shelf_item_date_modified");
                        // Positions are renumbered from 1 in ascending stored order rather than
                        // sent as stored. For example, stored positions 3, 7 and 9 go out as 1, 2
                        // and 3.
                        int pos = 1;
                        do {
                            CommunityList.ListItemSyncV1.Builder listItemSyncBuilder =
                                    CommunityList.ListItemSyncV1.newBuilder();

                            String sisbn = shelfItems.getString(isbnIdx);
                            long shelfItemDateMod = toMillis(shelfItems.getLong(dateModIdx));

                            listItemSyncBuilder.setEan(sisbn)
                                                .setModifiedTime(shelfItemDateMod)
                                                .setDescription("")
                                                .setListpos(pos);

                            listBuilder.addItems(listItemSyncBuilder);

                            pos++;

                        } while (shelfItems.moveToNext());
                    }

                    shelfItems.close();
                }

                // Each shelf becomes one SyncItem keyed by its luid and profile id, with the
                // serialized list as its data.
                ByteString listBytes = listBuilder.build().toByteString();
                SyncItem.Builder item = SyncItem.newBuilder()
                                .setLuid(cursor.getString(luidIdx))
                                .setProfileId(profileId)
                                .setData(listBytes);
                pendingAdds.add(item);

                if (DebugConfig.enabled)
                    Log.d(TAG, "gatherOutgoingAdds - added item with profile ID " + profileId + " and name " + name);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return pendingAdds;
    }

    @Override
    public List<SyncItem.Builder> getPendingDeletes() {
        // Returns null when there is no resolver, the query fails, or no shelf is in DELETED
        // state.
        List<SyncItem.Builder> pendingUpdates = null;

        Log.d(TAG, "gatherOutgoingDeletes()");

        ContentResolver cr = getResolver();

        if (cr == null) {
            Log.d(TAG, "gatherOutgoingDeletes:  CR is null - ABORTING !");
            return null;
        }

        Cursor cursor = null;
        Uri uri = ShelfContract.DELETED_URI;

        try {
            cursor = cr.query(uri, null, null, new String[]{}, null);
        } catch (Exception e) {
            Log.d(TAG, "query Exception!", e);
        }

        if (cursor == null)
            return null;

        if (cursor.getCount() == 0) {
            cursor.close();

            Log.d(TAG,"gatherOutgoingDeletes - no items found in DELETE state");
            return null;
        }

        pendingUpdates = new ArrayList<SyncItem.Builder>(cursor.getCount());

        int luidIdx = cursor.getColumnIndex("luid");

        if (cursor.moveToFirst()) {
            do {
                // Deletes carry only the luid; no list data is sent.
                SyncItem.Builder item = SyncItem.newBuilder()
                        .setLuid(cursor.getString(luidIdx));
                pendingUpdates.add(item);

            } while (cursor.moveToNext());
        }

        cursor.close();

        if (DebugConfig.enabled)
            Log.d(TAG, "gatherOutgoingDeletes: items size = " + pendingUpdates.size());

        return pendingUpdates;
    }

    @Override
    public List<SyncItem.Builder> getPendingUpdates() {
        Log.d(TAG, "gatherOutgoingUpdates");

        // Runs before the UPDATED_STATE query, so shelves whose items changed are already marked
        // and are picked up in this same pass.
        prepareOutgoingUpdates();

        List<SyncItem.Builder> pendingUpdates = null;

        ContentResolver cr = getResolver();

        Uri uri = ShelfContract.UPDATED_STATE_URI;

        Cursor cursor = null;
        try {
            cursor = cr.query(uri, null, null, null, null);
        } catch (Throwable e) {
            Log.d(TAG, "gatherOutgoingUpdates: query Exception", e);
        }

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();

            Log.d(TAG, "gatherOutgoingUpdates - no items found in UPDATE state");

            return null;
        }

        if (DebugConfig.enabled)
            Log.d(TAG, "gatherOutgoingUpdates - found " + cursor.getCount() + " items in UPDATE state");

        pendingUpdates = new ArrayList<SyncItem.Builder>(cursor.getCount());

        if (cursor.moveToFirst()) {

            // get contentValues for each row and add it to set
            int idIdx = cursor.getColumnIndex("_id");
            int shelfNameIdx = cursor.getColumnIndex("shelf_name");
            int shelfPositionIdx = cursor.getColumnIndex("shelf_position");
            int profileIdx = cursor.getColumnIndex("profileId");
            int dateModifiedIdx = cursor.getColumnIndex("shelf_date_modified");
            int luidIdx = cursor.getColumnIndex("luid");

            do {
                CommunityList.ListSyncV1.Builder listBuilder =
                        CommunityList.ListSyncV1.newBuilder();

                long id = cursor.getLong(idIdx);
                String name = cursor.getString(shelfNameIdx);
                int position = cursor.getInt(shelfPositionIdx);
                long dateModified = toMillis(cursor.getLong(dateModifiedIdx));
                long profileId = cursor.getLong(profileIdx);
                String metaData = buildMetaData(profileId, dateModified);

                listBuilder.setId(id)
                        .setName(name)
                        .setModifiedTime(dateModified)
                        .setDescription("")
                        .setMetaData(metaData)
                        .setCategory(CommunityList.ListCategoryV1.SHELF)
                        .setPosition(position);

                // Uses the same item-id length filter and renumbering as getPendingAdds, but reads
                // items from ITEMS_URI instead of ADDED_ITEMS_URI.
                String selection = "shelf_id=" + id +
                        " AND library_item_id like '_____________'";
                Cursor shelfItems = cr.query(ShelfItemContract.ITEMS_URI,
                        null, selection, null, "shelf_item_position ASC");

                if (shelfItems != null) {
                    // The cursor starts before its first row, so moveToNext in the while loop
                    // visits every row, starting with the first.
                    if (shelfItems.getCount() > 0) { // get all the items for this shelf

                        int isbnIdx = shelfItems.getColumnIndex("library_item_id");
                        int dateModIdx = shelfItems.getColumnIndex("shelf_item_date_modified");
                        int pos = 1;
                        while (shelfItems.moveToNext()) {
                            CommunityList.ListItemSyncV1.Builder listItemSyncBuilder =
                                    CommunityList.ListItemSyncV1.newBuilder();

                            String sisbn = shelfItems.getString(isbnIdx);
                            long shelfItemDateMod = toMillis(shelfItems.getLong(dateModIdx));

                            listItemSyncBuilder.setEan(sisbn)
                                    .setModifiedTime(shelfItemDateMod)
                                    .setDescription("")
                                    .setListpos(pos);

                            listBuilder.addItems(listItemSyncBuilder);

                            pos++;
                        }
                    }
                }
                if (shelfItems != null) {
                    shelfItems.close();
                }

                ByteString listBytes = listBuilder.build().toByteString();
                SyncItem.Builder item = SyncItem.newBuilder()
                        .setLuid(cursor.getString(luidIdx))
                        .setProfileId(profileId)
                        .setData(listBytes);
                pendingUpdates.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return pendingUpdates;
    }

    /**
     * A shelf is sent with its whole item list, so each shelf whose items were added or changed
     * on this device (items at sync status 1 or 2) is marked updated through the client URI, and
     * those items are then taken as synced.
     */
    private void prepareOutgoingUpdates() {
        // Returns early with nothing changed when there is no resolver, or when no item has sync
        // status 1 or 2.
        ContentResolver cr = getResolver();
        if (cr == null) {
            return;
        }
        String changed = "sync_status IN (?,?)";
        String[] changedArgs = new String[]{"1", "2"};
        ArrayList<String> shelfIds = new ArrayList<String>();
        Cursor cursor = null;
        try {
            // DISTINCT in the projection yields each shelf id once, even when several of its items
            // changed. A query failure is only logged and leaves shelfIds with whatever was read
            // before it.
            cursor = cr.query(ShelfItemContract.contentUri, new String[]{"DISTINCT shelf_id"}, changed, changedArgs, null);
            while (cursor != null && cursor.moveToNext()) {
                shelfIds.add(cursor.getString(0));
            }
        } catch (Exception e) {
            Log.d(TAG, "prepareOutgoingUpdates: query Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (shelfIds.isEmpty()) {
            return;
        }
        for (String shelfId : shelfIds) {
            // Each shelf is flagged once through MODIFIED_URI with empty values. The item update
            // that follows uses the same status filter as the query above.
            cr.update(ShelfContract.MODIFIED_URI, new ContentValues(), "_id=?", new String[]{shelfId});
        }
        cr.update(ShelfItemContract.ITEMS_URI, new ContentValues(), changed, changedArgs);
        Log.d(TAG, "prepareOutgoingUpdates: shelves marked updated = " + shelfIds.size());
    }

    /**
     * Builds the metadata JSON with dateLastUsed and profileID keys. It returns an empty string if
     * building the JSON throws.
     */
    private String buildMetaData(long profileId, long dateLastUsed) {
        String metaData = "";

        JSONObject json = new JSONObject();
        try {
            json.put("dateLastUsed", dateLastUsed);
            json.put("profileID", profileId);

            metaData = json.toString();
        } catch (JSONException e) {
            Log.e(TAG, "generate Shelf meta data: " + e);
        }

        return metaData;
    }
}
