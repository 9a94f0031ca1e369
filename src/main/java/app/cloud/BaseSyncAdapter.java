package app.cloud;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;
import java.util.List;

import debug.DebugConfig;
import entitlement.SyncUris;

public abstract class BaseSyncAdapter
{
    protected static boolean verbose = false;
    private static final String SHORT_TAG = "SyncAdapter";

    /**
     * Convenience method for inserting video position rows one at a time.
	 * @param cr - the ContentResolver to perform the inserts with
	 * @param vpValues - an array of ContentValues objects that have ean, profile_id, and position values from the remote sync engine
	 * @param size - the number of objects in the vpValues array to insert
     * @return total number of records inserted
     */
    public static int insertVideoPositions(ContentResolver cr, ContentValues[] vpValues, int size)
    {
        int total = 0;
        // Only the first size entries are used, so the array may be longer than the data in it. A
        // size larger than the array length throws ArrayIndexOutOfBoundsException. A null result
        // from insert is not counted.
        for (int i = 0; i < size; i++)
            if (cr.insert(SyncUris.videoPositionsUri, vpValues[i]) != null)
                total++;
        if (DebugConfig.enabled)
            Log.d("SyncAdapter", "insertVPValues: inserted = " + total + " into video positions table");
        return total;
    }

    /**
     * Convenience method for building ContentValues objects for the video positions table based on a valid incoming
     * EAN string and a profile ID value.
     * @param ean            - a valid non-null EAN to associated with the position record
     * @param profileId      - non-negative long value. Not checked for validity
     * @param fullfillmentId - the fulfillment EAN
     * @return the new ContentValues object
     */
    public static ContentValues buildPositionValues(String ean, long profileId, String fullfillmentId)
    {
        ContentValues cv = new ContentValues();
        cv.put("ean", ean);
        cv.put("profileId", profileId);
        // New position rows always start at 0.
        cv.put("position", 0);
        cv.put("fullfillment_ean", fullfillmentId);
        return cv;
    }

    /**
	 * Constructor
	 * @param categoryId - the category ID of the type of table this adapter handles.
	 * @param host - SyncEngine host callback interface for writing back data
	 */
	public BaseSyncAdapter(SyncGPB.SyncCategoryType categoryId, SyncHost host)
	{
		Log.d(SHORT_TAG, "SyncAdapter constructed: categoryId = " + categoryId);
		// The host is stored without a check. Every getter that goes through it, such as
		// getResolver and getContext, fails if it is null.
		m_categoryType = categoryId;
		m_host = host;
	}
	
	/**
	 * Drops all queued incoming items.
	 */
	public final void clearIncoming()
	{
		// Dropping the lists rather than emptying them is enough, because the receive methods
		// create a new list on the next item.
		m_added = null;
        m_updated = null;
        m_deleted = null;
        m_conflicts = null;
	}
	
	/**
	 * Drops all queued acks.
	 */
	public final void clearAcks()
	{
		m_success = null;
        m_conflictAcked = null;
        m_luidsAcked = null;
	}

	/**
	 * SyncAdapter subclasses MUST implement this
	 */
    public abstract void performSync();

	/**
     * Base implementation does nothing.
     */
    public void onSoftwareUpdate(int newVersion, int oldVersion)
    {
        Log.d(SHORT_TAG, "onSoftwareUpdate called....doing nothing: oldVersion = " + oldVersion + " newVersion = "  + newVersion);
    }
	
	/**
	 * SyncAdapter subclasses MUST implement this.
	 * Contains the logic for dealing with Conflict items coming in from the Sync endpoint. 
	 * @return true if the incoming items were precessed successfully.
	 */
	protected abstract boolean processConflicts(List<SyncGPB.SyncItem> items, boolean wasConflictSync);
	
	/**
	 * SyncAdapter subclasses MUST implement this.
	 * Contains the logic for dealing with deleted/tombstoned rows.
	 * Returns true if the incoming items were precessed successfully.
	 */
    protected abstract boolean processIncomingDeletes2(List<SyncGPB.SyncItem> items, boolean wasConflictSync);
	
	/**
	 * SyncAdapter subclasses MUST implement this.
	 * Contains the logic for dealing with Updated incoming rows (Modified - as opposed to "added" rows).
	 * Returns true if the incoming items were precessed successfully.
	 */
    protected abstract boolean processIncomingUpdates(List<SyncGPB.SyncItem> items, boolean wasConflictSync);
	
	/**
	 * Updates the row of each acked LUID through the ack URI.
	 * Returns the number of rows that could not be updated.
	 * Returns 0 if there is no ack URI.
	 */
	protected int processSuccessAcks2(List<String> acks)
	{
        // acks must be non-null because its size is read before anything else; processAcks only
        // calls this with a non-empty list.
        Log.d(SHORT_TAG, acks.size() + " processSuccessAcks() #####");
		ContentResolver cr = getResolver();
		
        int notUpdatedCount = 0;

        // With no ack URI, every LUID is skipped and 0 is returned, so a caller cannot tell this
        // apart from a run where every update succeeded.
        Uri uri = getAckUri();
        if (uri != null)
        {
        	for (String ack : acks)
            {
        		String selection = "luid=?";
        		String[] selectionArgs = new String[]{ ack };
        		
        		// The row is selected by its LUID and written with that same LUID. The update
        		// matters only for the effect the provider gives it on the ack URI.
        		ContentValues cv = new ContentValues();
        		cv.put("luid", ack);
        		int count = cr.update(uri, cv, selection, selectionArgs);
        		// A LUID that matches no row adds one to the failure count. A LUID that appears
        		// twice in the list is updated, and counted, twice.
        		if (count <= 0)
        		{
        			Log.e(SHORT_TAG, "processSuccessAcks:  update of record failed for luid = " + ack + " !!!!!!!!!!!!!!!");
        			notUpdatedCount++;
        		}
        	}
        }
		else
			Log.d(SHORT_TAG, "processSuccessAcks: getSyncAckUri returned null. Aborting.");
		return notUpdatedCount;
	}
	
	
	/**
	 * SyncAdapter subclasses MUST implement this.
	 * This method contains the logic for dealing with successfully PROCESSED ADDS from the outgoing data set.
	 */
	protected abstract void processAckedLuids(List<String> acks);

    /**
     * SyncAdapter subclasses MUST implement this.
     * This method contains the logic for dealing with CONFLICTED ITEMS from the outgoing data set.
     */
    protected abstract void processConflictAcks2(List<String> acks);

	/**
	 * SyncAdapter subclasses MUST implement this.
	 * This method contains the logic for dealing with new, incoming rows.
	 * Returns true if the incoming items were precessed successfully.
	 */
	protected abstract boolean processIncomingAdds(List<SyncGPB.SyncItem> items, boolean wasConflictSync);
	
	/**
     * Base implementation does NOTHING.
	 * This method contains the logic for deleting a profile. Client should override this
	 * if and only if he has profile related data in his table.
	 */
	public void deleteProfileData(long keepProfile, long whichProfile)
	{
        Log.d(SHORT_TAG, "deleteProfileData called....doing nothing");
	}
	
	/**
	 * Subclasses may override this to handle an item rejected by the server.
	 * Base implementation only logs and returns false.
	 * @param luid - value of the DB LUID that has trouble 
	 * @param syncError - the error code of the sync failure
	 * @return true if the error was accounted for by the sync table adapter, otherwise false if nothing was done
	 */
	public boolean receiveErrorAck(String luid, SyncGPB.SyncError syncError)
	{
		Log.d(SHORT_TAG, "receieveErrorAck called for item: luid = " + luid);
		return false;
	}
	
	/**
	 * Base class implementation just stashes away the LUID value passed in. Does NOT do anything with it
	 * @param luid - value of the LUID of the item that was conflict ack'd 
	 */
	public final void receiveConflictAck(String luid)
	{
	    Log.d(SHORT_TAG, "receiveConflictAck called for item: luid = " + luid);
		// Each queue is created on first use, so null and empty both mean nothing is queued.
		// Duplicate values are kept as they arrive.
		if (m_conflictAcked == null)
			m_conflictAcked = new ArrayList<String>(5) ;
		m_conflictAcked.add(luid);
	}
	
	/**
	 * Base class implementation just stashes away the LUID value passed in. Does NOT do anything with it
	 * @param luid - value of the LUID of the item that was successfully ack'd 
	 */
	public final void receiveSuccessAck(String luid)
	{
	    Log.d(SHORT_TAG, "receiveSuccessAck called for item: luid = " + luid);
		if (m_luidsAcked == null)
			m_luidsAcked = new ArrayList<String>(5) ;
		m_luidsAcked.add(luid);
	}
	
	/**
	 * Base class implementation just stashes away the SyncItem value passed in. Does NOT do anything with it
	 * @param item - the incoming item
	 */
	public final void receiveIncomingAdd(SyncGPB.SyncItem item)
	{
	    Log.d(SHORT_TAG, "receiveIncomingAdd called for item: guid = " + item.getGuid());
		if (m_added == null)
			m_added = new ArrayList<SyncGPB.SyncItem>(5) ;
		m_added.add(item);
	    Log.d(SHORT_TAG, "insertAdded: m_added.size = " + m_added.size());
	}
	
	/**
	 * Base class implementation just stashes away the SyncItem value passed in. Does NOT do anything with it
	 * @param item - the incoming item
	 */
	public final void receiveIncomingConflict(SyncGPB.SyncItem item)
	{
	    Log.d(SHORT_TAG, "receiveIncomingConflict called for item: guid = " + item.getGuid());
		if (m_conflicts == null)
			m_conflicts = new ArrayList<SyncGPB.SyncItem>(5) ;
		m_conflicts.add(item);
	}
	
	/**
	 * Base class implementation just stashes away the SyncItem value passed in. Does NOT do anything with it
	 * @param item - the incoming item
	 */
	public final void receiveIncomingDelete(SyncGPB.SyncItem item)
	{
	    Log.d(SHORT_TAG, "receiveIncomingDelete called for item: guid = " + item.getGuid());
		if (m_deleted == null)
			m_deleted = new ArrayList<SyncGPB.SyncItem>(5) ;
		m_deleted.add(item);
	}
	
	/**
	 * Base class implementation just stashes away the SyncItem value passed in. Does NOT do anything with it
	 * @param item - the incoming item
	 */
	public final void receiveIncomingUpdate(SyncGPB.SyncItem item)
	{
	    Log.d(SHORT_TAG, "receiveIncomingUpdate called for item: guid = " + item.getGuid());
		if (m_updated == null)
			m_updated = new ArrayList<SyncGPB.SyncItem>(5) ;
		m_updated.add(item);
	}
	
	/**
	 * Base class implementation just stashes away the LUID value passed in. Does NOT do anything with it
	 * @param luid - value of the LUID of the item that was successfully ack'd 
	 */
	public final void receiveSuccessLuid(String luid)
	{
        // Items queued here go to m_success and are handled by processSuccessAcks2. Items from
        // receiveSuccessAck go to m_luidsAcked and are handled by processAckedLuids instead.
        Log.d(SHORT_TAG, "receiveSuccessAck called for item: luid = " + luid);
		if (m_success == null)
			m_success = new ArrayList<String>(5) ;
		m_success.add(luid);
	}

	/** True while incoming conflicts are queued for this adapter. */
	public boolean hasConflict() {
		return m_conflicts != null && m_conflicts.size() > 0;
	}

	/**
	 * Tells if incoming items were handed to the Table Adapter.
	 * @return true if there is queued work/data for this adapter
	 */
	public boolean hasPendingItems()
	{
		// Only the four incoming queues are checked; queued acks do not count as pending.
		boolean rc = ((m_deleted != null) && (m_deleted.size() > 0));
		if (!rc)
			rc = ((m_added != null) && (m_added.size() > 0));
		if (!rc)
			rc = ((m_updated != null) && (m_updated.size() > 0));
		if (!rc)
			rc = ((m_conflicts != null) && (m_conflicts.size() > 0));
		return rc;
	}
	
	/**
	 * Client table sync adapters must implement this.
	 * @return the list of "added" items that should be sent to the server
	 */
    public abstract List<SyncGPB.SyncItem.Builder> getPendingAdds();
	
	/**
	 * Client table sync adapters must implement this.
	 * @return the list of "updated" items that should be sent to the server
	 */
	public abstract List<SyncGPB.SyncItem.Builder> getPendingUpdates();
	
	/**
	 * Client table sync adapters must implement this.
	 * @return the list of "deleted" items that should be sent to the server
	 */
	public abstract List<SyncGPB.SyncItem.Builder> getPendingDeletes();

	/**
	 * Returns the CategoryId enum value passed into the constructor.
	 * @return the enum value that represents the type of table data the subclass handles
	 */
	public final SyncGPB.SyncCategoryType getCategoryType() {
		return m_categoryType;
	}

	public final CloudServiceHandler getSyncSettings() {
		return m_host.getSyncSettings();
	}

	/**
	 * Override in subclass. If does not override, then the remove duplicates method is disabled.
	 * @return the Key (selection/unique) column tested for duplicates. Subclasses override this 
	 * to return the single column as a String so the remove dupes method can find dupe rows directly.
	 */
	protected String getKeyColumn() {
		return null;
	}
	
	/**
	 * Override in subclass. If does not override, then the remove duplicates method is disabled.
	 * @return the ID column used to reference a row that may need to be deleted (in dup situations)
	 */
	protected String getIdColumn() {
		return null;
	}

	public final ContentResolver getResolver() {return m_host.getResolver();}
	
	/**
	 * Override in subclass. Returns URI to use for removal of duplicate rows.
	 * 
	 * @return the URI to use if remove duplicates is enabled in the subclass. Base implementation
	 * returns null.
	 */
	protected Uri getDuplicateRowsUri() {
		return null;
	}

	public final Context getContext() {
		return m_host.getContext();
	}
	
    protected abstract Uri getAckUri();

	public final SyncHost getHost() {
		return m_host;
	}

	/**
	 * Insert convenience method that sub classes may call to insert rows into the video positions table.
	 * @param values - incoming array of content values (ie. from the sync parser)
	 * @param size - the number of actual elements in the values array
	 * @return # of rows inserted.
	 */
	protected int insertValues(ContentValues[] values, int size) {
		// The resolver comes from the host, so this inserts through the same resolver as the rest
		// of the adapter.
		return insertVideoPositions(getResolver(), values, size);
	}
	
	/**
	 * Hands the queued success acks, acked LUIDs and conflict acks to their processing methods.
	 */
	public final void processAcks()
	{
		// handle the success acks first
		if ((m_success != null) && (m_success.size() > 0))
		{
            Log.d(SHORT_TAG, "processIncoming acks size = " + m_success.size());
            processSuccessAcks2(m_success);
		}

		// handle the LUID acked values
		if ((m_luidsAcked != null) && (m_luidsAcked.size() > 0))
		{
            Log.d(SHORT_TAG, "processIncoming acks size = " + m_luidsAcked.size());
            processAckedLuids(m_luidsAcked);
        }

        // handle the conflict acked values
        if ((m_conflictAcked != null) && (m_conflictAcked.size() > 0)) {
            Log.d(SHORT_TAG, "processIncoming acks size = " + m_conflictAcked.size());
            processConflictAcks2(m_conflictAcked);
        }

        // This runs on every call, even when all three queues were empty.
        onIncomingDone();
	}

    public void onIncomingDone() {

    }


	/**
	 * Hands the queued incoming deletes, adds, updates and conflicts to their processing methods.
	 * @param forceParse - passed through to each processing method
	 * @return true if every processing method succeeded
	 */
	public final boolean processIncoming(boolean forceParse)
	{
		// Each queue is processed even when an earlier one failed. The result is true only if
		// every call that ran returned true, and it is true when all queues are empty.
		boolean complete = true;
		boolean success = true;

        //=============================
        // The Deletes come first
        //=============================
		if ((m_deleted != null) && (m_deleted.size() > 0))
		{
            Log.d(SHORT_TAG, "processIncoming deletes size = " + m_deleted.size());
            // This assigns success directly rather than combining it, which is correct only
            // because it is the first step.
            success = processIncomingDeletes2(m_deleted, forceParse);
		}
		
        //=============================
        // Process the incoming Adds
        //=============================
        if ((m_added != null) && (m_added.size() > 0))
        {
            Log.d(SHORT_TAG, "processIncoming adds size = " + m_added.size());
            complete = processIncomingAdds(m_added, forceParse);
            success = success && complete;
        }
        
		//=============================
        // The Updates come Next
        //=============================
        if ((m_updated != null) && (m_updated.size() > 0))
        {
            Log.d(SHORT_TAG, "processIncoming updates size = " + m_updated.size());
            complete = processIncomingUpdates(m_updated, forceParse);
            success = success && complete;
        }

		//=============================
        // The Conflicts Come Last
        //=============================
        if ((m_conflicts != null) && (m_conflicts.size() > 0))
        {
            Log.d(SHORT_TAG, "processIncoming conflicts size = " + m_conflicts.size());
            complete = processConflicts(m_conflicts, forceParse);
            success = success && complete;
        }

		// The queues are left in place. Calling this again without clearIncoming hands the same
		// items over a second time.
		return success;
	}

    /**
     * Remove duplicate rows from tables that require them. Uses getKeyColumn, getIdColumn and
     * getDuplicateRowsUri to figure out what columns to access and what URI to use for the query and delete.
     * Rows are expected sorted by key; each row whose key equals the previous row's key is deleted by its ID.
     *
     * @return the number of rows deleted. Returns 0 if there is no resolver or the query fails.
     */
    protected int removeDuplicateRows()
    {
        Log.d(SHORT_TAG, " removeDupeRows called");
        final ContentResolver cr = getResolver();
        int totalRowsDeleted = 0;
        if (cr == null) {
            Log.d(SHORT_TAG, "removeDupeRows:  CR is null - ABORTING !!!!!!!!!!!!!!!");
            return 0;
        }
        Cursor c = null;
        try {
            // Only a row whose key equals the row just before it is deleted, so the query must
            // return rows grouped by key. Unsorted rows leave duplicates in place. The first row
            // of each run of equal keys is kept.
            c = cr.query(getDuplicateRowsUri(), null, null, null, null);
            if (c != null)
            {
                final int dupeQuerySize = c.getCount();
                Log.d(SHORT_TAG, "removeDupeRows: CONTENT_URI_DUPLICATE_ROWS returned rows = " + dupeQuerySize);
                if (c.moveToFirst() && dupeQuerySize > 0)
                {
                    final int idColIndex = c.getColumnIndex(getIdColumn());
                    final int keyColIndex = c.getColumnIndex(getKeyColumn());
                    // Holds the key of the first row in the current run. It changes only when a
                    // different key appears, so every later row with the same key is compared
                    // against that kept row.
                    String previousSelectionKey = "";
                    final String whereClause = getIdColumn() + "=?";

                    do {
                        String selectionKey = c.getString(keyColIndex);
                        final int id = c.getInt(idColIndex);              // the ID column <--- what we need to delete on
                        Log.d(SHORT_TAG, "removeDupeRows: row found for sel = " + selectionKey + " id = " + id);
                        if (previousSelectionKey.equals(selectionKey)) {
                            // The ID is read as an int and passed back as text to match the "=?"
                            // placeholder.
                            String[] whereArgs = new String[]{String.valueOf(id)};
                            int rowsChanged = cr.delete(getDuplicateRowsUri(), whereClause, whereArgs);
                            totalRowsDeleted += rowsChanged;
                            Log.d(SHORT_TAG, "removeDupeRows: selValue is same as previous...so deleted it. Cumulative # of rows deleted now = " + totalRowsDeleted);
                        }
                        else
                            previousSelectionKey = selectionKey;
                    }
                    while (c.moveToNext());
                }
            }
        } catch (Throwable e) {
            Log.e(SHORT_TAG, "removeDupeRows: query failed", e);
        } finally {
            // Closing in finally releases the cursor whether or not the loop finished.
            if (c != null) {
                c.close();
            }
        }
        Log.d(SHORT_TAG, " removeDupeRows: total number of deleted rows = " + totalRowsDeleted);
        return totalRowsDeleted;
    }

	/**
	 *  Convenience method for dealing with situations where a NON-NULL luid
	 * -gets rejected from the sync server for an add, modify or delete.
	 *  Reports the error to the host for this category; if the host did not handle it, reports it
	 *  for the matching video category.
	 * @param luid - the LUID of the item that had trouble with the Server
	 * @param action - the SyncAction type that the item has trouble with
	 */
	protected void reportLuidError(String luid, SyncGPB.SyncAction action)
	{
		Log.d(SHORT_TAG, "reportLuidProcessingError for category = " + m_categoryType.name() + "(" + m_categoryType.getNumber() + ") luid = " +
				luid + " in SyncAction = " + action );
		
		// The fallback applies only when the host reports the error as not handled. It covers just
		// two categories: LIBRARYOBJECT goes to VIDEOLIBRARY and ENTITLEMENT goes to
		// VIDEOENTITLEMENT. The result of the fallback call is ignored.
		boolean handled = m_host.reportLuidError(luid, m_categoryType, action);
        if (!handled) {
            if (m_categoryType == SyncGPB.SyncCategoryType.LIBRARYOBJECT) {
                m_host.reportLuidError(luid, SyncGPB.SyncCategoryType.VIDEOLIBRARY, action);
            } else if (m_categoryType == SyncGPB.SyncCategoryType.ENTITLEMENT) {
                m_host.reportLuidError(luid, SyncGPB.SyncCategoryType.VIDEOENTITLEMENT, action);
            }
        }
	}

	/**
	 * Subclasses override this to say whether they are enabled or not
	 * @return false in this base class.
	 */
	public boolean isEnabled() {
		return false;
	}

	private ArrayList<SyncGPB.SyncItem> m_added = null;
    private ArrayList<SyncGPB.SyncItem> m_updated = null;
    private ArrayList<SyncGPB.SyncItem> m_deleted = null;
    private ArrayList<SyncGPB.SyncItem> m_conflicts = null;

    private ArrayList<String> m_success = null;
    private ArrayList<String> m_luidsAcked = null;
    private ArrayList<String> m_conflictAcked = null;

    private SyncGPB.SyncCategoryType m_categoryType;
	private SyncHost m_host = null;

}
