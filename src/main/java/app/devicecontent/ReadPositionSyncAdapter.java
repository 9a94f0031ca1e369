/*
 * Keeps per-profile last-reading positions in a local content provider in step with a cloud sync
 * service. Incoming SyncItems carry ReadPositionV1 protobufs, which are parsed into ContentValues
 * and written through the sync-in URI by update, insert or bulk insert; rows with a readable EAN
 * also update entitlement reading progress. Outgoing rows from the sync-out URI are turned back
 * into SyncItem builders, and the first row per luid is kept. Placeholder rows with an empty
 * offset and timestamp 0 are made for non-primary profiles, either from entitlements or by copying
 * the primary profile's rows. The profileIdsByEan cache is shared state: loadExistingPairs
 * rebuilds it from the client URI and hasReadPosition reads it, and each path that checks it
 * reloads it first.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.bn.gpb.sync.SyncGPB.ReadPositionV1;
import com.bn.gpb.sync.SyncGPB.SideLoadedItem;
import com.bn.gpb.sync.SyncGPB.SyncAction;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

import app.cloud.BaseSyncAdapter;
import app.cloud.SyncHost;
import debug.DebugConfig;
import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.provider.contract.LastReadingContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Serves the READPOSITION category for the host given at construction; every per-item write,
 * delete and ack below matches rows by the luid column.
 */
public class ReadPositionSyncAdapter extends BaseSyncAdapter
{
    private static final String TAG = "ReadPositionSyncAdapter";

    /**
     * Profile ids that already have a local row, grouped by EAN. It is cleared and refilled by
     * loadExistingPairs and is never updated as rows are inserted, so it reflects the table only
     * as of the last reload.
     */
    private ArrayMap<String, ArrayList<Long>> profileIdsByEan = new ArrayMap<String, ArrayList<Long>>();

    public ReadPositionSyncAdapter(SyncHost host)
    {
        super(SyncCategoryType.READPOSITION, host);
    }

    /**
     * Returns a placeholder row for one entitlement, or null when it is not entitled, its product
     * type is not accepted, or a row for its ean and profile already exists. The cache is reloaded
     * on every call, so a batch of n entitlements runs n full-table queries. product_type,
     * profileId and isEntitled are unboxed, so an entitlement without them throws. Example: ean X,
     * profile 5, type 2, entitled, no existing pair gives a row with bookdna 0, luid copied from
     * the entitlement, empty offset and lastupdated 0.
     */
    private ContentValues buildRpValues(ContentValues entitlement)
    {
        ContentValues values = null;
        loadExistingPairs();
        int productType = entitlement.getAsInteger("product_type");
        Long profileId = entitlement.getAsLong("profileId");
        String ean = entitlement.getAsString("ean");
        String luid = entitlement.getAsString("luid");
        boolean isEntitled = entitlement.getAsBoolean("isEntitled");
        if (isEntitled && isEntitledProductType(productType) && !hasReadPosition(ean, profileId))
        {
            values = new ContentValues();
            values.put("bookdna", 0);
            values.put("profileId", profileId);
            values.put("luid", luid);
            values.put("ean", ean);
            // An empty offset with timestamp 0 marks a row that holds no position yet;
            // getPendingUpdates skips such rows, and any incoming position with a positive
            // lastupdated counts as newer in processIncomingAdds.
            values.put("offsetrmsdk", "");
            values.put("lastupdated", 0L);

            Log.d(TAG, "createRPValues: sending RP values for ean = " + ean + " profileId = " + profileId
                    + " luid = " + luid);
        }
        else
        {
            Log.d(TAG, "createRPValues: skipping because isEntitled = " + isEntitled + " or of prod type = "
                    + productType + " or RP already exists");
        }

        return values;
    }

    /**
     * Builds a placeholder row with no checks. The host derives the luid from the delivery id and
     * the target profile. isSideLoaded is stored as bookdna, so callers pass 0 or 1, the only
     * values getPendingUpdates selects for upload.
     */
    private ContentValues createValuesForProfile(SyncHost host, long profileId, long deliveryId, String ean, int isSideLoaded)
    {
        ContentValues values = new ContentValues();
        values.put("bookdna", isSideLoaded);
        values.put("profileId", profileId);
        values.put("luid", host.getLuidForProfile(deliveryId, profileId));
        values.put("ean", ean);
        values.put("offsetrmsdk", "");
        values.put("lastupdated", 0L);
        Log.d(TAG, "createReadPositionsForNonPrimaryProfiles: sending RP values for ean = " + ean
                + " profileId = " + profileId);
        return values;
    }

    /**
     * Applies the same product-type and existing-row tests as buildRpValues but without an
     * isEntitled test, and always stores bookdna 0. It relies on the caller having reloaded the
     * cache, which createReadPositionsForList does.
     */
    private ContentValues makeValuesForRecord(SyncHost host, SyncHost.EntitlementInfo entitlement)
    {
        ContentValues values = null;
        if (isEntitledProductType(entitlement.m_productType) && !hasReadPosition(entitlement.m_ean, entitlement.m_profileId))
        {
            values = createValuesForProfile(host, entitlement.m_profileId, entitlement.m_deliveryId, entitlement.m_ean, 0);
        }
        return values;
    }

    /**
     * Returns the lastupdated of the first row matching ean and profile, or 0 when the query gives
     * no cursor or no row. A result of 0 makes any positive incoming timestamp count as newer.
     */
    private long getLastUpdated(String ean, long profileId)
    {
        long lastupdated = 0;
        Cursor c = getResolver().query(LastReadingContract.clientUri,
                new String[] { "lastupdated" },
                "ean=? AND profileId=?",
                new String[] { ean, String.valueOf(profileId) }, null);
        if (c != null)
        {
            if (c.moveToFirst())
            {
                // The column is read as a string and parsed, so the stored value must be decimal
                // digits.
                lastupdated = Long.valueOf(c.getString(c.getColumnIndex("lastupdated")));
            }
            c.close();
        }

        return lastupdated;
    }

    /**
     * Turns one incoming item into a row for the read-position table, or returns null when the
     * payload does not parse; callers then report the luid as an error. Fields that are absent
     * from the protobuf fall back to fixed values: ean "UNKNOWN", empty offset, lastupdated 0,
     * markasread false, fileVersion 0 and an empty device model.
     */
    private ContentValues getReadPositionItemValues(SyncItem item)
    {
        ContentValues values = null;
        try
        {
            ReadPositionV1 rp = ReadPositionV1.parseFrom(item.getData());
            long profileId = item.getProfileId();
            // A profile id of 0 on the item is remapped to the host's primary profile; for
            // example, an item with profile 0 on a host whose profile is 42 is stored under
            // profile 42.
            if (profileId == 0)
            {
                Log.d(TAG, "getReadPositionItemValues profileId value is 0 => Cloud needs to fix !!!!!!!!!!!!!!!!!");
                profileId = getHost().getProfileId();
                if (DebugConfig.enabled)
                {
                    Log.d(TAG, "getReadPositionItemValues: assigning rp value for ean = " + rp.getEan()
                            + " to primary profile: " + profileId);
                }
            }

            values = new ContentValues();
            values.put("bookdna", rp.getIsSideLoaded() ? 1 : 0);
            values.put("profileId", profileId);
            values.put("luid", item.getLuid());
            // "UNKNOWN" is a sentinel: the callers skip Entitlements.updateReadingProgress for it,
            // but the row is still written.
            values.put("ean", rp.hasEan() ? rp.getEan() : "UNKNOWN");
            values.put("offsetrmsdk", rp.hasOffsetRmsdk() ? rp.getOffsetRmsdk() : "");
            values.put("pagenumber", getPageNumber(rp));
            values.put("lastupdated", rp.hasLastUpdated() ? rp.getLastUpdated()
                    : 0L);
            values.put("markasread", rp.hasRead() ? rp.getRead() : false);
            values.put("fileVersion", rp.hasFileVersion() ? rp.getFileVersion() : 0);
            values.put("deviceModel", rp.hasDeviceName() ? rp.getDeviceName() : "");

            // logIncomingValues unboxes pagenumber and markasread; both are always put just above,
            // so the unboxing cannot meet null here.
            logIncomingValues(values);
        }
        catch (InvalidProtocolBufferException e)
        {
            Log.d(TAG, "ERROR PARSING READ POSITION !!!!!!!!", e);
        }

        return values;
    }

    /**
     * Returns 0 when the page field is absent, empty or not a base-10 int. For example, "12" gives
     * 12, while "12a" throws inside the try and gives 0 after a log line.
     */
    private int getPageNumber(ReadPositionV1 rp)
    {
        int pageNumber = 0;
        try
        {
            if (rp.hasPageNum() && !TextUtils.isEmpty(rp.getPageNum()))
            {
                pageNumber = Integer.parseInt(rp.getPageNum());
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "getReadPositionItemValues get wrong pageNumber:" + rp.getPageNum());
        }
        return pageNumber;
    }

    /**
     * The callers fill contentValues densely in slots 0 to count-1 of an array with size slots, so
     * when count is smaller the first count entries are copied into a trimmed array and no null
     * entries reach bulkInsert. Example: size 5 and count 3 pass a 3-element array. When count is
     * 0 the provider is not called and 0 is returned; otherwise the provider's inserted count is
     * returned.
     */
    private int bulkInsertValues(int count, int size, ContentValues[] contentValues)
    {
        ContentResolver resolver = getResolver();
        int insertedCount = 0;
        if (count > 0)
        {
            if (count != size)
            {
                // only allocate the memory if items are missing
                ContentValues[] tempCV = new ContentValues[count];
                for (int i = 0; i < count; i++)
                {
                    tempCV[i] = contentValues[i];
                }
                contentValues = tempCV;
            }
            insertedCount = resolver.bulkInsert(LastReadingContract.syncInUri, contentValues);
        }
        Log.d(TAG, "createReadPositionsForNonPrimaryProfiles: inserted = " + insertedCount);

        return insertedCount;
    }

    /**
     * Only these four literal product-type codes get placeholder rows; every other code is skipped
     * by buildRpValues and makeValuesForRecord.
     */
    private boolean isEntitledProductType(int productType)
    {
        return productType == 1 || productType == 2 || productType == 3
                || productType == 8;
    }

    /**
     * Clears the cache first, so if the query gives no cursor the cache stays empty and
     * hasReadPosition reports every pair as missing.
     */
    private void loadExistingPairs()
    {
        profileIdsByEan.clear();
        Cursor cursor = getResolver().query(LastReadingContract.clientUri,
                new String[] { "ean", "profileId" },
                null, null, null);
        if (null == cursor)
        {
            return;
        }
        if (cursor.getCount() > 0)
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    // Indexes 0 and 1 follow the projection order above, ean then profileId.
                    String ean = cursor.getString(0);
                    long profileId = cursor.getLong(1);
                    if (!profileIdsByEan.containsKey(ean))
                    {
                        profileIdsByEan.put(ean, new ArrayList<Long>());
                    }
                    profileIdsByEan.get(ean).add(profileId);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
    }

    private void logIncomingValues(ContentValues item)
    {
        Log.d(TAG,
                "Synchronizing LRP: processIncomingUpdates: luid = " + item.getAsString("luid")
                        + ", bookEan = " + item.getAsString("ean") + ", pageNumber = "
                        + item.getAsInteger("pagenumber").intValue() + ", markAsRead = "
                        + item.getAsBoolean("markasread").booleanValue() + ", offset = "
                        + item.getAsString("offsetrmsdk"));
    }

    /**
     * The long profileId is boxed to a Long, and ArrayList.contains compares with equals, so
     * stored and queried ids match by value.
     */
    private boolean hasReadPosition(String ean, long profileId)
    {
        return profileIdsByEan.get(ean) != null && profileIdsByEan.get(ean).contains(profileId);
    }

    /**
     * Sets the luid of the row for this ean and profile to the syncable id joined to the profile
     * id with an underscore; for example, "abc" and profile 7 give "abc_7". When no row matches,
     * the failure is only logged.
     */
    private void updateLuidForProfile(String ean, Long profileId, String syncableId)
    {
        ContentResolver resolver = getResolver();
        ContentValues values = new ContentValues();
        values.put("luid", syncableId + "_" + profileId);

        int updated = resolver.update(LastReadingContract.syncInUri, values,
                "ean=? AND profileId=?", new String[] { ean, profileId.toString() });
        if (updated <= 0)
        {
            Log.e(TAG, " updateLuidForSecondaryProfiles failed to update luid for ean " + ean + " profileId "
                    + profileId);
        }
        else
        {
            Log.e(TAG, " updateLuidForSecondaryProfiles updated Luid for for ean " + ean + " profileId "
                    + profileId);
        }
    }

    /**
     * Handles conflicts exactly as incoming updates, so the server copy overwrites the local row
     * by luid with no timestamp comparison.
     */
    @Override
    protected boolean processConflicts(List<SyncItem> items, boolean doBroadcast)
    {
        if (DebugConfig.enabled)
        {
            Log.d(TAG, items.size() + " ReadPositionSyncAdapter.processIncomingConflicts() #####");
        }

        return processIncomingUpdates(items, doBroadcast);
    }

    /**
     * Deletes rows one luid at a time. A luid with no local row is only logged and not reported.
     * The method returns false only when there is no resolver; otherwise it returns true even when
     * nothing was deleted.
     */
    @Override
    protected boolean processIncomingDeletes2(List<SyncItem> items, boolean doBroadcast)
    {
        if (DebugConfig.enabled)
        {
            Log.d(TAG, items.size() + " ReadPositionSyncAdapter.processIncomingDeletes() #####");
        }
        ContentResolver resolver = getResolver();
        if (resolver == null)
        {
            Log.d(TAG, "processIncomingDeletes:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }
        int count = 0;
        for (SyncItem item : items)
        {
            int rows = resolver.delete(LastReadingContract.syncInUri, "luid=?",
                    new String[] { item.getLuid() });
            if (rows <= 0)
            {
                Log.d(TAG, "processIncomingDeletes:  delete failed for luid = " + item.getLuid()
                        + " !!!!!!!!!!!!!!!");
            }
            else
            {
                count++;
            }
        }

        // The host call is made only when at least one row was deleted.
        if (count > 0)
        {
            Log.d(TAG, "processIncomingDeletes: deleted = " + count + " setting category synced");
            SyncHost host = getHost();
            host.isCategoryEnabled(SyncCategoryType.READPOSITION.getNumber());
        }

        return true;
    }

    /**
     * For each item, the row with the item's luid is updated. If no row matches, the values are
     * inserted instead. A parse failure is reported as an UPDATE error, and a failed update
     * followed by a failed insert is reported as an ADD error. Every write that succeeds for a
     * known EAN is also pushed to entitlement reading progress. The method returns true whenever a
     * resolver exists.
     */
    @Override
    protected boolean processIncomingUpdates(List<SyncItem> items, boolean doBroadcast)
    {
        if (DebugConfig.enabled)
        {
            Log.d(TAG, items.size() + " ReadPositionSyncAdapter.processIncomingUpdates() #####");
        }

        loadExistingPairs();

        ContentResolver resolver = getResolver();
        if (resolver == null)
        {
            Log.d(TAG, "processIncomingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }
        int count = 0;
        for (SyncItem item : items)
        {
            String luid = item.getLuid();
            ContentValues values = getReadPositionItemValues(item);

            if (values == null)
            {
                Log.d(TAG, "processIncomingUpdates:. Could not get values from item: " + luid + " !!!!!!!!!!!!!!!");
                reportLuidError(luid, SyncAction.UPDATE);
            }
            else
            {
                // These fields are read before the write so the same numbers feed
                // updateReadingProgress on either success branch; all four are always set by
                // getReadPositionItemValues, so the unboxing is not on null.
                long lastUpdated = values.getAsLong("lastupdated");
                int pageNumber = values.getAsInteger("pagenumber");
                boolean markAsRead = values.getAsBoolean("markasread");
                String rmsdkOffset = values.getAsString("offsetrmsdk");
                int rows = resolver.update(LastReadingContract.syncInUri, values,
                        "luid=?", new String[] { luid });
                if (rows <= 0)
                {
                    Log.d(TAG, "processIncomingUpdates:  update failed for luid = " + luid + " !!!!!!!!!!!!!!!");
                    Log.d(TAG, "processIncomingUpdates: going to try and add item since update failed");
                    // When no local row has this luid, the incoming position is added as a new
                    // row.
                    Uri uri = resolver.insert(LastReadingContract.syncInUri, values);
                    if (uri == null)
                    {
                        Log.d(TAG, "processIncomingUpdates: reporting error for item as update and add both failed: "
                                + luid + " !!!!!!!!!!!!!!!");
                        reportLuidError(luid, SyncAction.ADD);
                    }
                    else
                    {
                        count++;
                        Log.d(TAG, "processIncomingUpdates: item inserted after update failed: luid = " + luid);
                        String ean = values.getAsString("ean");
                        long profileId = values.getAsLong("profileId");
                        if (!ean.equals("UNKNOWN"))
                        {
                            Entitlements.updateReadingProgress(resolver, ean, profileId, lastUpdated, pageNumber, markAsRead,
                                    rmsdkOffset);
                        }
                    }
                }
                else
                {
                    count++;
                    String ean = values.getAsString("ean");
                    long profileId = values.getAsLong("profileId");
                    if (!ean.equals("UNKNOWN"))
                    {
                        Entitlements.updateReadingProgress(resolver, ean, profileId, lastUpdated, pageNumber, markAsRead,
                                rmsdkOffset);
                    }
                }
            }
        }
        // The host call is made only when at least one update or fallback insert succeeded.
        if (count > 0)
        {
            Log.d(TAG, "processIncomingUpdates: updated = " + count + " setting category synced");
            SyncHost host = getHost();
            host.isCategoryEnabled(SyncCategoryType.READPOSITION.getNumber());
        }
        return true;
    }

    /**
     * Deletes every row through the sync-in URI. With no resolver it returns without change; an
     * exception from the delete is logged and swallowed. The log text calls this removing all
     * local data.
     */
    @Override
    public void performSync()
    {
        ContentResolver resolver = getResolver();
        if (resolver == null)
        {
            Log.d(TAG, "removeAllLocalData:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }
        Log.d(TAG, " ReadPositionSyncAdapter.removeAllLocalData() #####");

        try
        {
            resolver.delete(LastReadingContract.syncInUri, null, null);
        }
        catch (Exception e)
        {
            Log.d(TAG, "nn removeAllLocalData() failed", e);
        }
    }

    /**
     * Builds placeholder rows for the non-null, non-primary entitlements and bulk inserts them,
     * returning the inserted count. profileId is unboxed in the comparison, so a non-null
     * entitlement without it throws. Example: four entries, one null, one for the primary profile
     * and two new pairs give a bulk insert of 2 rows.
     */
    public int createReadPositionsForEntitlements(ContentValues[] toInsert)
    {
        Log.d(TAG, "createReadPositionsForEntitlements called");

        long primaryId = getHost().getProfileId();
        int count = 0;
        ContentValues[] entitlementValues = new ContentValues[toInsert.length];
        for (ContentValues entitlement : toInsert)
        {
            if (entitlement != null && entitlement.getAsLong("profileId") != primaryId)
            {
                ContentValues values = buildRpValues(entitlement);
                if (values != null)
                {
                    entitlementValues[count] = values;
                    count++;
                }
            }
        }
        return bulkInsertValues(count, toInsert.length, entitlementValues);
    }

    /**
     * Copies each row of the primary profile into a placeholder row for profileId. The primary
     * row's luid is parsed as a number and used as the delivery id, so a row with a non-numeric
     * luid is skipped.
     */
    public void createReadPositionsForNonPrimaryProfile(long profileId)
    {
        // Runs the query inside try so a provider exception leaves cursor null and the method
        // returns without inserting.
        SyncHost host = getHost();
        long primaryId = host.getProfileId();
        ContentResolver resolver = getResolver();
        Cursor cursor = null;
        try
        {
            cursor = resolver.query(LastReadingContract.clientUri, new String[] {
                    "ean", "luid",
                    "bookdna" },
                    "profileId=?", new String[] { String.valueOf(primaryId) }, null);
        }
        catch (Exception e)
        {
            Log.d(TAG,
                    "createReadPositionsForNonPrimaryProfile: query for rows for primary profile id returned null !!!!!!!!!!",
                    e);
        }
        if (null == cursor)
        {
            return;
        }
        // toInsert is sized to every primary row, and bulkInsertValues trims it to the rows that
        // were built.
        int size = cursor.getCount();
        Log.d(TAG,
                "createReadPositionsForNonPrimaryProfile: query for rows for primary profile returned size = " + size);
        int count = 0;
        if (size > 0)
        {
            ContentValues[] toInsert = new ContentValues[size];
            if (cursor.moveToFirst())
            {
                do
                {
                    ContentValues values = null;
                    try
                    {
                        // Column 1, the primary row's luid, is parsed as the delivery id the host
                        // uses to build the new profile's luid; column 2 copies the bookdna flag.
                        // A row whose luid is not numeric throws here and leaves values null.
                        values = createValuesForProfile(host, profileId, Long.valueOf(cursor.getString(1)),
                                cursor.getString(0), cursor.getInt(2));
                    }
                    catch (NumberFormatException e)
                    {
                        Log.d(TAG, "createReadPositionsForNonPrimaryProfile: skipping row with non-numeric luid for ean = "
                                + cursor.getString(0));
                    }
                    if (values != null)
                    {
                        toInsert[count] = values;
                        count++;
                    }
                } while (cursor.moveToNext());
            }
            Log.d(TAG, "createReadPositionsForNonPrimaryProfile: created rp values for count  = " + count);
            if (count > 0)
            {
                bulkInsertValues(count, size, toInsert);
            }
        }
        cursor.close();
    }

    /**
     * Creates a row for every cursor entry whose ean and profile has no local row yet. Unlike the
     * other create paths, it neither skips the primary profile nor checks the product type. The
     * cursor must have the ean, profileId, locker_delivery_id and isSideLoaded columns. It stays
     * open and owned by the caller, positioned past the last entry. The cache is not updated
     * inside the loop, so a pair repeated in the cursor yields one row per repeat. Returns true
     * when at least one row was inserted.
     */
    public boolean createMissingReadPositions(Cursor entitlement)
    {
        loadExistingPairs();

        int size = entitlement.getCount();
        int count = 0;
        int eanColumn = entitlement.getColumnIndex("ean");
        int profileIdColumn = entitlement.getColumnIndex("profileId");
        int locker_delivery_id = entitlement.getColumnIndex("locker_delivery_id");
        int sideloadedColumn = entitlement.getColumnIndex("isSideLoaded");
        ContentValues[] toInsert = new ContentValues[size];
        SyncHost host = getHost();
        if (entitlement.moveToFirst())
        {
            do
            {
                String ean = entitlement.getString(eanColumn);
                long profileId = entitlement.getLong(profileIdColumn);
                // Normalises the flag so that only 1 is stored as 1 and every other value is
                // stored as 0.
                int isSideLoaded = entitlement.getInt(sideloadedColumn) == 1 ? 1 : 0;
                if (!hasReadPosition(ean, profileId))
                {
                    toInsert[count] = createValuesForProfile(host, profileId, entitlement.getLong(locker_delivery_id), ean,
                            isSideLoaded);
                    count++;
                }
            } while (entitlement.moveToNext());
        }

        int rows = bulkInsertValues(count, size, toInsert);
        return rows > 0;
    }

    /**
     * @return true if at least one row has been inserted in the local data base
     */
    public boolean createReadPositionsForMap(HashMap<Long, ArrayList<SyncHost.EntitlementInfo>> entitlements)
    {
        // Each profile's list is handled by createReadPositionsForList, which reloads the cache
        // each time. There is no early exit, so every list is processed even after one has
        // inserted rows. The map key is used only for the lookup; the filtering uses each
        // entitlement's own m_profileId.
        boolean ret = false;

        for (Long profileId : entitlements.keySet())
        {
            ArrayList<SyncHost.EntitlementInfo> toProcess = entitlements.get(profileId);
            if (createReadPositionsForList(toProcess))
            {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * @return true if at least one row has been inserted in the local data base
     */
    public boolean createReadPositionsForList(List<SyncHost.EntitlementInfo> toProcess)
    {
        // The cache is reloaded once for the whole list and is not updated as rows are queued, so
        // a pair listed twice yields two rows.
        loadExistingPairs();

        SyncHost host = getHost();
        int count = 0;
        long primaryProfileId = host.getProfileId();
        // Sized to the full list; bulkInsertValues trims it to the count of rows that were built.
        ContentValues[] toInsert = new ContentValues[toProcess.size()];
        for (SyncHost.EntitlementInfo entitlement : toProcess)
        {
            // Make sure we are working with a profile that is not the primary
            if (entitlement.m_profileId != primaryProfileId)
            {
                ContentValues values = makeValuesForRecord(host, entitlement);
                if (values != null)
                {
                    toInsert[count] = values;
                    count++;
                }
            }
        }
        int rows = bulkInsertValues(count, toProcess.size(), toInsert);
        return rows > 0;
    }

    /**
     * For each item: a parse failure reports an ADD error. A pair with no local row is queued for
     * one bulk insert. A pair that already has a row is updated by luid only when the incoming
     * lastupdated is strictly greater than the local one; for example, local 1000 and incoming
     * 1200 update the row, while incoming 1000 leaves it unchanged. The method returns true
     * whenever a resolver exists.
     */
    @Override
    protected boolean processIncomingAdds(List<SyncItem> items, boolean doBroadcast)
    {
        if (DebugConfig.enabled)
        {
            Log.d(TAG, items.size() + " ReadPositionSyncAdapter.processIncomingAdds() #####");
        }

        // Must run before the loop because every item's branch is chosen by hasReadPosition.
        loadExistingPairs();

        long startProcessIncomingTime = System.currentTimeMillis(); // for last reading position performance
        ContentResolver resolver = getResolver();
        if (resolver == null)
        {
            Log.d(TAG, "processIncomingAdds:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return false;
        }

        boolean allSuccessful = true;
        int count = 0;
        ContentValues[] toInsert = new ContentValues[items.size()];

        for (SyncItem item : items)
        {
            String luid = item.getLuid();
            ContentValues values = getReadPositionItemValues(item);

            if (values == null)
            {
                Log.d(TAG, "processIncomingAdds:. Could not get values from item: " + luid + " !!!!!!!!!!!!!!!");
                reportLuidError(luid, SyncAction.ADD);
            }
            else if (!hasReadPosition(values.getAsString("ean"),
                    values.getAsLong("profileId")))
            {
                toInsert[count] = values;
                count++;
            }
            else
            {
                // an existing row is only overwritten by a newer incoming position
                long localLastReadTS = getLastUpdated(values.getAsString("ean"),
                        values.getAsLong("profileId"));
                if (values.getAsLong("lastupdated") > localLastReadTS)
                {
                    int rows = resolver.update(LastReadingContract.syncInUri, values,
                            "luid=?", new String[] { luid });
                    if (rows <= 0)
                    {
                        Log.d(TAG, "processIncomingUpdates:  update failed for luid = " + luid + " !!!!!!!!!!!!!!!");
                        // An update failure does not stop the loop; it only blocks the host call
                        // at the end.
                        allSuccessful = false;
                    }
                    else
                    {
                        Log.d(TAG, "processIncomingAdds: updated incoming adds instead of inserting: luid = " + luid);
                    }
                }
            }
            // Runs for every parsed item with a known EAN, whether it was queued, updated or left
            // unchanged above.
            if (values != null)
            {
                String ean = values.getAsString("ean");
                if (!ean.equals("UNKNOWN"))
                {
                    long profileId = values.getAsLong("profileId");
                    long lastUpdated = values.getAsLong("lastupdated");
                    int pageNumber = values.getAsInteger("pagenumber");
                    boolean markAsRead = values.getAsBoolean("markasread");
                    String rmsdkOffset = values.getAsString("offsetrmsdk");
                    Entitlements.updateReadingProgress(resolver, ean, profileId, lastUpdated, pageNumber, markAsRead, rmsdkOffset);
                }
            }

        }

        int totalRows = 0;
        if (count > 0)
        {
            // Trims toInsert to the queued rows, so no null slots reach bulkInsert.
            ContentValues[] contentValues = new ContentValues[count];
            System.arraycopy(toInsert, 0, contentValues, 0, count);

            int rows = resolver.bulkInsert(LastReadingContract.syncInUri, contentValues);

            // If the bulk call reports a different count, each queued row is inserted singly, and
            // every row whose insert gives a null Uri is reported as an ADD error. totalRows then
            // counts only these single inserts.
            if (count != rows)
            {
                Log.d(TAG, "processIncomingAdds:  bulk insert returned value different from count = " + count
                        + " inserted = " + rows + " !!!!!!!!!!!!!!!");
                Log.d(TAG, "processIncomingAdds: going to try and add one at a time since bulk insert failed");
                totalRows = 0;
                for (int i = 0; i < count; i++)
                {
                    Uri uri = resolver.insert(LastReadingContract.syncInUri, contentValues[i]);
                    if (uri == null)
                    {
                        String luid = contentValues[i].getAsString("luid");
                        Log.d(TAG, "processIncomingAdds:  insert returned null uri for luid = " + luid + " !!!!!!!!!!!!!!!");
                        reportLuidError(luid, SyncAction.ADD);
                    }
                    else
                    {
                        totalRows++;
                    }
                }
            }
            else
            {
                totalRows = rows;
            }

        }

        // Requires no failed update and at least one inserted row, so a batch that only updated
        // existing rows does not reach the host call.
        if (allSuccessful && count > 0 && totalRows > 0)
        {
            Log.d(TAG, "processIncomingAdds: inserted = " + totalRows + " setting category synced");
            SyncHost host = getHost();
            host.isCategoryEnabled(SyncCategoryType.READPOSITION.getNumber());
        }
        long totalSpendTime = (System.currentTimeMillis() - startProcessIncomingTime);
        Log.d(TAG, "last reading spend = " + totalSpendTime);
        return true;
    }

    /**
     * Turns the cursor rows into outgoing SyncItem builders in cursor order. The cursor must have
     * every column looked up below, and it is left open for the caller. When uploadSoftwareUpdates
     * is false, rows with an empty offset are dropped. When it is true, they are sent without an
     * offset field. The page number is sent as a decimal string and the id is fixed at -1.
     */
    public ArrayList<SyncItem.Builder> getReadPositionSyncItems(Cursor cursor, boolean uploadSoftwareUpdates)
    {
        if (DebugConfig.enabled)
        {
            Log.d(TAG, "getReadPositionSyncItems called : cursor count = " + cursor.getCount());
        }

        ArrayList<SyncItem.Builder> syncItems = new ArrayList<SyncItem.Builder>(cursor.getCount());

        // Luids already reported; a duplicate row is reported only once.
        HashSet<String> uniqueCache = new HashSet<String>();

        int rowOffsetColumnIndex = cursor.getColumnIndex("offsetrmsdk");
        int rowPageNumberColumnIndex = cursor.getColumnIndex("pagenumber");
        int rowEanColumnIndex = cursor.getColumnIndex("ean");
        int rowLastUpdatedColumnIndex = cursor.getColumnIndex("lastupdated");
        int rowLuidColumnIndex = cursor.getColumnIndex("luid");
        int rowProfileIdColumnIndex = cursor.getColumnIndex("profileId");
        int rowMarkAsReadColumnIndex = cursor.getColumnIndex("markasread");
        int rowFileVersionColumnIndex = cursor.getColumnIndex("fileVersion");
        int rowDeviceModelIndex = cursor.getColumnIndex("deviceModel");
        int rowIsUserDownloadedColumnIndex = cursor.getColumnIndex("bookdna");

        if (cursor.moveToFirst())
        {
            do
            {
                if (DebugConfig.enabled)
                {
                    Log.d(TAG,
                            "getReadPositionSyncItems: got row for ean = " + cursor.getString(rowEanColumnIndex));
                }
                String luid = cursor.getString(rowLuidColumnIndex);
                // The first row for a luid wins; any later row with the same luid is skipped
                // before its offset is examined.
                if (uniqueCache.contains(luid))
                {
                    Log.e(TAG, " The read position sync item for luid " + luid + " is already added");
                    continue;
                }
                uniqueCache.add(luid);

                String rmsdkOffset = cursor.getString(rowOffsetColumnIndex);
                if (TextUtils.isEmpty(rmsdkOffset) && !uploadSoftwareUpdates)
                {
                    Log.d(TAG,
                            "getReadPositionSyncItems: Empty reading position...");
                }
                else
                {
                    String lastDeviceName = cursor.getString(rowDeviceModelIndex);
                    ReadPositionV1.Builder rpBuilder = ReadPositionV1.newBuilder();
                    rpBuilder.setEan(cursor.getString(rowEanColumnIndex));
                    if (!TextUtils.isEmpty(rmsdkOffset))
                    {
                        rpBuilder.setOffsetRmsdk(rmsdkOffset);
                    }
                    rpBuilder.setPageNum(Integer.toString(cursor.getInt(rowPageNumberColumnIndex)));
                    // lastupdated is read as a string and parsed, so the column must hold decimal
                    // digits.
                    rpBuilder.setLastUpdated(Long.valueOf(cursor.getString(rowLastUpdatedColumnIndex)));
                    rpBuilder.setRead(cursor.getInt(rowMarkAsReadColumnIndex) == 1);
                    rpBuilder.setId(-1);
                    rpBuilder.setFileVersion(cursor.getInt(rowFileVersionColumnIndex));
                    rpBuilder.setDeviceName((TextUtils.isEmpty(lastDeviceName) ? "" : lastDeviceName));
                    rpBuilder.setIsSideLoaded(cursor.getInt(rowIsUserDownloadedColumnIndex) == 1);
                    ReadPositionV1 rp = rpBuilder.build();
                    if (rp != null)
                    {
                        SyncItem.Builder si = SyncItem.newBuilder();
                        si.setLuid(luid);
                        // The profile id goes on the SyncItem envelope rather than into the
                        // protobuf, which is where getReadPositionItemValues reads it back from.
                        si.setProfileId(cursor.getLong(rowProfileIdColumnIndex));
                        si.setData(rp.toByteString());
                        syncItems.add(si);
                        Log.d(TAG, "getReadPositionSyncItems: added syncItem for luid = " + luid);
                        Log.d(TAG, "Synchronizing LRP: item.getEan() = " + rp.getEan() + ", item.getPageNum() = "
                                + rp.getPageNum() + ", item.getOffsetRmsdk() = " + rp.getOffsetRmsdk());
                    }
                }
            } while (cursor.moveToNext());
        }

        uniqueCache.clear();

        return syncItems;
    }

    /**
     * Removes every row of the profile through the sync-in URI; the deleted count is only logged.
     */
    @Override
    public void deleteProfileData(long profileId, long deviceId)
    {
        int rows = getResolver().delete(LastReadingContract.syncInUri, "profileId=?",
                new String[] { String.valueOf(profileId) });
        Log.d(TAG, "deleteProfileData: deleted = " + rows);
    }

    /**
     * Returns null for outgoing adds; the outgoing rows of this category are gathered in
     * getPendingUpdates.
     */
    @Override
    public List<SyncItem.Builder> getPendingAdds()
    {
        return null;
    }

    @Override
    public List<SyncItem.Builder> getPendingDeletes()
    {
        return null;
    }

    /**
     * Collects outgoing rows from the sync-out URI with bookdna 0 or 1. It returns null when there
     * is no resolver, when the query throws or gives no cursor, or when there are no rows; in that
     * last case the cursor is closed first. Rows with an empty offset are dropped, because
     * uploadSoftwareUpdates is passed as false.
     */
    @Override
    public List<SyncItem.Builder> getPendingUpdates()
    {
        Log.d(TAG, " ReadPositionSyncAdapter.gatherOutgoingUpdates() #####");
        ContentResolver resolver = getResolver();
        if (resolver == null)
        {
            Log.d(TAG, "gatherOutgoingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return null;
        }

        Cursor rows = null;
        try
        {
            rows = resolver.query(LastReadingContract.syncOutUpdatesUri, null,
                    "bookdna IN(0,1)", null, null);
        }
        catch (Exception e)
        {
            Log.d(TAG, "## gatherOutgoingUpdates() failed", e);
        }
        if (rows == null)
        {
            return null;
        }

        if (rows.getCount() == 0)
        {
            rows.close();
            return null;
        }

        // The cursor is closed only after the builders are made, because getReadPositionSyncItems
        // reads it but does not close it.
        List<SyncItem.Builder> items = getReadPositionSyncItems(rows, false);

        if (DebugConfig.enabled)
        {
            Log.d(TAG, " ReadPositionSyncAdapter.gatherOutgoingUpdates() #####" + items.size());
        }
        rows.close();

        return items;
    }

    /**
     * For each response, the row holding the temporary luid is switched to the server guid. Then
     * the row for every non-primary profile with that ean gets the guid joined to the profile id
     * with an underscore, and the guid is recorded as synced with the response's mod time.
     * Example: guid g1 with profiles 1 (primary), 4 and 9 gives the luids g1, g1_4 and g1_9.
     */
    public void processSideloadAddResponses(List<SideLoadedItem> responses)
    {
        for (SideLoadedItem item : responses)
        {
            String ean = item.getEan();
            SyncItem response = item.getItems();
            String syncableId = response.getGuid();
            long timestamp = response.getModTime();
            String luid = response.getLuid();
            ContentResolver resolver = getResolver();
            ContentValues values = new ContentValues();
            values.put("luid", syncableId);

            // Matches only on the old luid and not on the profile, so whichever row holds that
            // luid is renamed.
            int updated = resolver.update(LastReadingContract.syncInUri, values,
                    "luid=?", new String[] { luid });
            if (updated <= 0)
            {
                Log.e(TAG, " processSideloadAddResponse failed to update ean " + ean);
            }
            else
            {
                Log.d(TAG, " processSideloadAddResponse updated Luid for ean " + ean);
            }
            // Update the secondary profileIds as well, suffixing their luids with their profile ids
            Set<Long> profileIds = ProfileManager.getProfileIds(NookApplication.getContext());
            long primaryId = getHost().getProfileId();
            for (Long profileId : profileIds)
            {
                // The boxed Long is unboxed for the comparison, so ids are compared by value.
                if (profileId != primaryId)
                {
                    updateLuidForProfile(ean, profileId, syncableId);
                }
            }
            // The guid is passed as both identifiers of the recorded sync.
            getHost().recordSync(SyncCategoryType.READPOSITION, syncableId, syncableId, timestamp);
        }
    }

    /**
     * luid is the key column that every per-item update, delete and ack in this class matches on.
     */
    @Override
    protected String getKeyColumn()
    {
        return "luid";
    }

    @Override
    protected String getIdColumn()
    {
        return BaseColumns._ID;
    }

    @Override
    protected Uri getDuplicateRowsUri()
    {
        return LastReadingContract.duplicateRowsUri;
    }

    @Override
    protected Uri getAckUri()
    {
        return LastReadingContract.syncAckUri;
    }

    /**
     * Removes duplicate rows only when upgrading from a version below 6; for example, an upgrade
     * from 5 to 7 runs the removal, while one from 6 to 7 does not.
     */
    @Override
    public void onSoftwareUpdate(int newVersion, int currentVersion)
    {
        Log.d(TAG, "onSoftwareUpdate called: new version = " + newVersion + " oldVersion = " + currentVersion);
        if (currentVersion < 6)
        {
            Log.d(TAG, "onSoftwareUpdate: removing duplicate rows as oldVersion < 6");
            int rows = super.removeDuplicateRows();
            Log.d(TAG, "onSoftwareUpdate: deleted rows = " + rows);
        }
    }

    @Override
    public void processConflictAcks2(List<String> luids)
    {
        // Conflict acks are handled like success acks
        processSuccessAcks2(luids);
    }

    /**
     * Deletes one row through the ack URI for each acknowledged luid. A luid that matches no row
     * is only logged, and processing continues with the rest; with no resolver, nothing is done.
     */
    @Override
    public void processAckedLuids(List<String> luids)
    {
        if (DebugConfig.enabled)
        {
            Log.d(TAG, luids.size() + " ReadPositionSyncAdapter.processDeleteAcks() #####");
        }
        ContentResolver resolver = getResolver();
        if (resolver == null)
        {
            Log.d(TAG, "processDeleteAcks:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return;
        }
        for (String luid : luids)
        {
            int rows = resolver.delete(LastReadingContract.syncAckUri, "luid=?",
                    new String[] { luid });
            if (rows <= 0)
            {
                Log.d(TAG, "processDeleteAcks:  delete failed for luid = " + luid + " !!!!!!!!!!!!!!!");
            }
        }
    }
}
