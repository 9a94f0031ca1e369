/*
 * Connects annotation rows in a content provider to protobuf sync items for the annotation sync
 * category. Incoming adds, updates and conflicts are parsed from AnnotationV1 bytes into
 * ContentValues by getAnnotationItemValues and written to the sync-in URI. Errors are reported per
 * luid, and the category is marked synced when at least one row changes. Outgoing adds and updates
 * read rows from the sync-out URIs, keep only bookdna 0 or 1, and rebuild AnnotationV1 payloads
 * through createAnnotationItem; outgoing deletes carry only the luid. Each entry point first gets
 * the ContentResolver and returns early when it is null, and the outgoing getters add their row
 * counts to a shared analytics counter.
 */
package app.devicecontent;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.cloud.BaseSyncAdapter;
import app.cloud.SyncHost;
import debug.DebugConfig;
import app.provider.contract.AnnotationsContract;

import com.bn.gpb.sync.SyncGPB.AnnotationPostitionV1;
import com.bn.gpb.sync.SyncGPB.AnnotationV1;
import com.bn.gpb.sync.SyncGPB.SyncAction;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.gpb.sync.SyncGPB.SyncItem.Builder;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fills in BaseSyncAdapter's hooks for the annotation category by naming the key and id columns
 * and the provider URIs, and by converting between provider rows and AnnotationV1 sync items.
 */
public class AnnotationSyncAdapter extends BaseSyncAdapter {
	
	private static final String TAG = "AnnotationSyncAdapter";

	public AnnotationSyncAdapter(SyncHost host) {
		// Binds the adapter to the ANNOTATION category, whose number is the one later passed to
		// setCategorySynced.
		super(SyncCategoryType.ANNOTATION, host);
	}

	@Override
	protected String getKeyColumn() {
		// luid is the column that every incoming delete, update and ack query here matches with
		// "luid=?".
		return "luid";
	}

	@Override
	protected String getIdColumn() {
		return "_id";
	}

	@Override
	protected Uri getDuplicateRowsUri() {
		return AnnotationsContract.duplicateRowsUri;
	}

	@Override
	protected Uri getAckUri() {
		// The same ack URI is where processAckedLuids deletes acknowledged rows.
		return AnnotationsContract.syncAckUri;
	}

	@Override
	protected boolean processConflicts(List<SyncItem> items, boolean firstEver) {
		// Conflicts are handled by treating each server item as an update, so the server copy
		// overwrites the local row or is inserted when none exists.
		return processIncomingUpdates(items, firstEver);
	}

	@Override
	protected boolean processIncomingAdds(List<SyncItem> items, boolean firstEver) {
		ContentResolver cr = getResolver();
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "processIncomingAdds cr is null");
			return false;
		}

		int inserted = 0;
		int offset = 0;
		// Sized for every item, but only the first offset slots are filled because items that fail
		// to parse are skipped.
		ContentValues[] cvArray = new ContentValues[items.size()];
		if( DebugConfig.debug )
			Log.d(TAG, "processIncomingAdds size: " + items.size());
		for (SyncItem item : items) {
			String key = item.getLuid();
			ContentValues cv = getAnnotationItemValues(item);
			if( DebugConfig.debug )
				Log.d(TAG, "processIncomingAdds " + cv);
			if (cv == null) {
				if( DebugConfig.debug )
					Log.e(TAG, "processIncomingAdds could not get values from item " + key);
				// A failed parse is reported as an ADD error for that luid and does not stop the
				// rest of the batch.
				reportLuidError(key, SyncAction.ADD);
				continue;
			}
			cvArray[offset] = cv;
			offset++;
		}
		if (offset > 0) {
			// Only the filled prefix is passed; for example 5 items with one bad parse give offset
			// 4 and a copy of length 4.
			int numInserted = cr.bulkInsert(AnnotationsContract.syncInUri, Arrays.copyOf(cvArray, offset));

			if (offset != numInserted) {
				if( DebugConfig.debug )
					Log.e(TAG, "processIncomingAdds: bulk insert returned value different from count=" + offset + " inserted="
						+ inserted);
				if( DebugConfig.debug )
					Log.d(TAG, "processIncomingAdds: going to try and add one at a time since bulk insert failed");
				
				// Bulk insert only returns the number of rows affected, so not all were inserted, 
				// so just try to insert them individually
				for (int j = 0; j < offset; j++) {
					// Each value set is retried on its own, so a null Uri singles out the luid
					// that failed; for example a bulkInsert returning 3 of 4 leads to four single
					// inserts, and inserted counts the non-null results.
					Uri insertUri = cr.insert(AnnotationsContract.syncInUri, cvArray[j]);
					if (insertUri == null) {
						String luid = cvArray[j].getAsString("luid");
						if( DebugConfig.debug )
							Log.e(TAG, "processIncomingAdds:  insert returned null uri for luid=" + luid);
						reportLuidError(luid, SyncAction.ADD);
					} else {
						++inserted;
					}
				}
			} else {
				inserted = numInserted;
			}
			
			// The category is flagged synced only when at least one row was inserted; a batch
			// where every insert failed still returns true.
			if (inserted > 0) {
				if( DebugConfig.debug )
					Log.d(TAG, "processIncomingAdds inserted=" + inserted + " setting category synced");
				getHost().setCategorySynced(SyncCategoryType.ANNOTATION.getNumber());
			}
		}

		// True is returned even when some items failed, since those were reported one by one;
		// false is returned only when there is no resolver.
		return true;
	}

	@Override
	public void processAckedLuids(List<String> keys) {
		ContentResolver cr = getResolver();
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "processDeleteAcks cr is null");
			return;
		}

		if( DebugConfig.debug )
			Log.d(TAG, "processDeleteAcks size: " + keys.size());

		for (String key : keys) {
			// Acknowledged luids are removed from the ack URI one at a time; a zero delete count
			// is only logged.
			int numDeleted = cr.delete(AnnotationsContract.syncAckUri, "luid=?", new String[] { key });
			if (numDeleted <= 0) {
				if( DebugConfig.debug )
					Log.e(TAG, "processDeleteAcks delete failed for luid = " + key);
			}
		}
	}

	/**
	 * Returns null when the item data is not a valid AnnotationV1, and callers treat that as a
	 * per-item error. Otherwise every column gets a value, and missing optional fields become
	 * empty strings, "0" or 0.
	 */
	private ContentValues getAnnotationItemValues(SyncItem item) {
		ContentValues annotationItemValues = null;
		try {
			AnnotationV1 annotation = AnnotationV1.parseFrom(item.getData());
			AnnotationPostitionV1 annPosition = annotation.getRmsdkPostion();
			long profileId = item.getProfileId();
			// A profile id of 0 is taken as unset, so the annotation is assigned to the host's
			// current profile.
			if (profileId == 0) {
				if(DebugConfig.debug )
					Log.e(TAG, "getAnnotationItemValues profileId value is 0");
				profileId = getHost().getProfileId();
				if( DebugConfig.debug )
					Log.d(TAG, "getAnnotationItemValues: assigning annotation for ean = " + annotation.getEan()
						+ " to primary profile: " + profileId);
			}
			annotationItemValues = new ContentValues();
			// The sideload flag is stored in the bookdna column as 1 or 0. The outgoing queries
			// filter on these two values, and createAnnotationItem maps them back with dna==1.
			int value = annotation.getIsSideLoaded() ? 1:0;
			annotationItemValues.put(
					"bookdna", value);
			annotationItemValues.put("luid", item.getLuid());
			annotationItemValues.put("profileId", profileId);
			// Make sure something is set in the database for required field.
			annotationItemValues.put("ean", annotation.hasEan() ? annotation.getEan() : "UNKNOWN");
			// A missing color is stored as "0" so that the column is never left empty.
			annotationItemValues.put("color", annotation.hasColor() ? annotation.getColor() : "0");
			
			// Missing modified or created times default to 0 instead of being left out of the row.
			long lastUpdated = annotation.hasModified() ? annotation.getModified() : 0;
			long created = 0;
			if (annotation.hasCreated())
				created = annotation.getCreated();
			else {
				if( DebugConfig.debug )
					Log.d(TAG, "No created / modified time stamp found for annotation item " + annotation.getEan());
			}

			annotationItemValues.put("lastupdated", lastUpdated);
			annotationItemValues.put("created", created);

			// Offsets come from the nested position message, and absent ones become empty strings.
			annotationItemValues.put("startlocation", annPosition.hasStartAbsOffset() ? annPosition.getStartAbsOffset() : "");
			annotationItemValues.put("enlocation", annPosition.hasEndAbsOffset() ? annPosition.getEndAbsOffset() : "");

			annotationItemValues.put("note", annotation.hasNote() ? annotation.getNote() : "");
			// hasNote is stored as the string "1" only when the field is present and true, and
			// createAnnotationItem reads it back by comparing with "1".
			annotationItemValues.put("hasNote", annotation.hasNoteAvailable() ? (annotation.getNoteAvailable() ? "1" : "0") : "0");
			annotationItemValues.put("highlighttext",
					annotation.hasHighlightedText() ? annotation.getHighlightedText() : "");
			annotationItemValues.put("pagenumber", annotation.hasPageNumber() ? annotation.getPageNumber() : "");
			annotationItemValues.put("fileVersion",
					annotation.hasFileVersion() ? annotation.getFileVersion() : 0);
			annotationItemValues.put("deviceModel", annotation.hasDeviceName() ? annotation.getDeviceName() : "");
		} catch (InvalidProtocolBufferException e) {
			if( DebugConfig.debug )
				Log.e(TAG, "problem parsing annotation", e);
		}
		return annotationItemValues;
	}

	@Override
	protected boolean processIncomingDeletes2(List<SyncItem> items, boolean firstEver) {
		ContentResolver cr = getResolver();
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "processIncomingDeletes cr is null");
			return false;
		}
		int numDeleted = 0;
		if( DebugConfig.debug )
			Log.d(TAG, "processIncomingDeletes size: " + items.size());
		for (SyncItem item : items) {
			// Deletes match by luid only; a luid with no local row is logged and skipped without
			// an error report.
			int affectedRows = cr.delete(AnnotationsContract.syncInUri, "luid=?",
					new String[] { item.getLuid() });
			if (affectedRows > 0) {
				++numDeleted;
			} else {
				if( DebugConfig.debug )
					Log.e(TAG, "processIncomingDeletes delete failed for luid = " + item.getLuid());
			}
		}
		if (numDeleted > 0) {
			if( DebugConfig.debug )
				Log.d(TAG, "processIncomingDeletes deleted=" + numDeleted + " setting category synced");
			getHost().setCategorySynced(SyncCategoryType.ANNOTATION.getNumber());
		}

		return true;
	}

	@Override
	public void performSync() {
		ContentResolver cr = getResolver();
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "removeAllLocalData cr is null");
			return;
		}

		if( DebugConfig.debug )
			Log.d(TAG, "removeAllLocalData");
		// A null selection removes every row under the sync-in URI, across all profiles.
		cr.delete(AnnotationsContract.syncInUri, null, null);
	}

	@Override
	public void onSoftwareUpdate(int newVersion, int oldVersion) {
		if( DebugConfig.debug )
			Log.d(TAG, "onSoftwareUpdate new version=" + newVersion + " oldVersion=" + oldVersion);
       
		// Installs upgrading from a version below 6 have duplicates removed once through the base
		// class; later upgrades skip this step.
		if (oldVersion < 6) {
			int rowsDeleted = super.removeDuplicateRows();
			if( DebugConfig.debug )
				Log.d(TAG, "onSoftwareUpdate deleted rows=" + rowsDeleted);
		}
	}

	@Override
	protected boolean processIncomingUpdates(List<SyncItem> items, boolean first) {
		ContentResolver cr = getResolver();
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "processIncomingUpdates cr is null");
			return false;
		}
		int numUpdated = 0;
		if( DebugConfig.debug )
			Log.d(TAG, "processIncomingUpdates size: " + items.size());
		for (SyncItem item : items) {
			ContentValues cv = getAnnotationItemValues(item);
			String key = item.getLuid();

			if (cv == null) {
				if( DebugConfig.debug )
					Log.e(TAG, "processIncomingUpdates Could not get values from item: " + key + " !!!!!!!!!!!!!!!");
				reportLuidError(key, SyncAction.UPDATE);
				continue;
			}
			
			// Each item is updated by luid first. For example, a luid with no local row gives 0
			// and falls through to an insert, so both paths count toward numUpdated.
			int numUpdatedForCurrentKey = cr.update(AnnotationsContract.syncInUri, cv, "luid=?",
					new String[] { key });
			
			// Handle the case where if one of the item failed to update, just
			// insert as new entry.
			if (numUpdatedForCurrentKey <= 0) {
				if( DebugConfig.debug )
					Log.e(TAG, "processIncomingUpdates update failed for luid = " + key);
			
				if( DebugConfig.debug )
					Log.d(TAG, "processIncomingUpdates going to try and add item since update failed");
			
				if (cr.insert(AnnotationsContract.syncInUri, cv) == null) {
					if( DebugConfig.debug )
						Log.e(TAG, "processIncomingUpdates: reporting error for item as update and add both failed: " + key);
					// When both the update and the insert fail, the error is reported as an ADD,
					// because the insert was the last attempt.
					reportLuidError(key, SyncAction.ADD);
					continue;
				} else {
					if( DebugConfig.debug )
						Log.d(TAG, "processIncomingUpdates item inserted after update failed: luid = "
							+ key);
				}
			}

			++numUpdated;
		}
		if (numUpdated > 0) {
			if( DebugConfig.debug )
				Log.d(TAG, "processIncomingUpdates updated = " + numUpdated + " setting category synced");

			getHost().setCategorySynced(SyncCategoryType.ANNOTATION.getNumber());
		}
		return true;
	}

	@Override
	public void processConflictAcks2(List<String> conflictAcks) {
		// Conflict acks go through exactly the same path as success acks.
		processSuccessAcks2(conflictAcks);
	}

	@Override
	public void deleteProfileData(long luid, long profileId) {
		ContentResolver cr = getResolver();
		int deleted = cr.delete(AnnotationsContract.syncInUri, "profileId=?", new String[] { String.valueOf(luid) });
		if( DebugConfig.debug )
			Log.d(TAG, "deleteProfileData deleted=" + deleted);
	}

	@Override
	public List<Builder> getPendingAdds() {
		
		ContentResolver cr = getResolver();
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "gatherOutgoingAdds cr is null");
			return null;
		}
		
		if( DebugConfig.debug )
			Log.d(TAG, "gatherOutgoingAdds");
		// Only rows with bookdna 0 or 1 are gathered, which are the two values
		// getAnnotationItemValues writes.
		Cursor cursor = cr
				.query(AnnotationsContract.syncOutAddsUri, null, "bookdna IN (?,?)",
						new String[] { Integer.toString(0),
								Integer.toString(1) }, null);
		
		if (cursor == null)
			return null;
		
		// An empty result returns null rather than an empty list, so callers get null both when
		// there is no resolver and when nothing is pending.
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}

		// The pending row count is added to the shared analytics ugcCount before any item is
		// built.
		AnalyticsManager.getSyncedData().ugcCount = AnalyticsManager.getSyncedData().ugcCount + cursor.getCount();
		
		List<Builder> itemsToSend = new ArrayList<Builder>(cursor.getCount());
		// Column indexes are looked up once and reused for every row in the loop.
		int startLoacationIndex = cursor.getColumnIndex("startlocation");
		int enLocationIndex = cursor.getColumnIndex("enlocation");
		int eanIndex = cursor.getColumnIndex("ean");
		int lastUpdatedIndex = cursor.getColumnIndex("lastupdated");
		int createdIndex = cursor.getColumnIndex("created");
		int colorIndex = cursor.getColumnIndex("color");
		int hasNoteIndex = cursor.getColumnIndex("hasNote");
		int highlightedTextIndex = cursor.getColumnIndex("highlighttext");
		int noteIndex = cursor.getColumnIndex("note");

		int pageNumberIndex = cursor.getColumnIndex("pagenumber");
		int tstampIndex = cursor.getColumnIndex("timestamp");
		int luidIndex = cursor.getColumnIndex("luid");
		int profileIdIndex = cursor.getColumnIndex("profileId");
		int fileVersionIndex = cursor.getColumnIndex("fileVersion");
		int deviceNameIndex = cursor.getColumnIndex("deviceModel");
		int dnaIndex = cursor.getColumnIndex("bookdna");

		if (cursor.moveToFirst()) {
			do {
				String deviceName = cursor.getString(deviceNameIndex);
				String ean = cursor.getString(eanIndex);
				String startPosition = cursor.getString(startLoacationIndex);
				String endPosition = cursor.getString(enLocationIndex);
				String note = cursor.getString(noteIndex);
				String highlightedText = cursor.getString(highlightedTextIndex);
				String pageNumber = cursor.getString(pageNumberIndex);
				String timeStamp = cursor.getString(tstampIndex);
				String hasNote = cursor.getString(hasNoteIndex);
				String strColor = cursor.getString(colorIndex);
				// Time columns are read as strings and parsed into Long values before being placed
				// in the payload.
				Long lastUpdated = Long.valueOf(cursor.getString(lastUpdatedIndex));

				Long created = Long.valueOf(cursor.getString(createdIndex));
				int fileVersion = cursor.getInt(fileVersionIndex);
				if (TextUtils.isEmpty(deviceName))
					deviceName = "";
				
				// The raw bookdna value is passed on, and createAnnotationItem turns it back into
				// the sideload flag.
				int dna =  cursor.getInt(dnaIndex);
				ByteString itemData = createAnnotationItem(ean, startPosition, endPosition, note, highlightedText,
						pageNumber, timeStamp, hasNote, strColor, lastUpdated, created, fileVersion, deviceName, 
						dna);
				// The luid and profile id travel on the SyncItem itself, while the annotation
				// fields go in the serialized data.
				SyncItem.Builder builder = SyncItem.newBuilder().setLuid(cursor.getString(luidIndex))
						.setProfileId(cursor.getLong(profileIdIndex)).setData(itemData);
				itemsToSend.add(builder);
			} while (cursor.moveToNext());
		}
		cursor.close();
		if( DebugConfig.debug )
			Log.d(TAG, "gatherOutgoingAdds() size:" + itemsToSend.size());
		return itemsToSend;
	}

	@Override
	public List<Builder> getPendingDeletes() {
		ContentResolver cr = getResolver();
		
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "gatherOutgoingDeletes: cr is null");
			// As in getPendingAdds, null signals both a missing resolver and an empty result.
			return null;
		}
		
		if( DebugConfig.debug )
			Log.d(TAG, "gatherOutgoingDeletes");
		Cursor cursor = null;
		try {
			// Query exceptions are caught and logged, which leaves cursor null and ends in the
			// same null return.
			cursor = cr.query(AnnotationsContract.syncOutDeletesUri, null,
					"bookdna IN (?,?)", new String[] { Integer.toString(0),
							Integer.toString(1) }, null);
		} catch (Exception e) {
			if( DebugConfig.debug )
				Log.e(TAG, "gatherOutgoingDeletes query exception", e);
		}
		
		if (cursor == null)
			return null;
		
		// Here the count is added before the empty check, and with zero rows it adds nothing.
		AnalyticsManager.getSyncedData().ugcCount = AnalyticsManager.getSyncedData().ugcCount + cursor.getCount();
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		List<Builder> itemsToSend = new ArrayList<Builder>(cursor.getCount());
		int luidIndex = cursor.getColumnIndex("luid");
		if (cursor.moveToFirst()) {
			do {
				
				// A delete item carries only the luid, with no profile id or payload.
				SyncItem.Builder builder = SyncItem.newBuilder().setLuid(cursor.getString(luidIndex));

				itemsToSend.add(builder);
			} while (cursor.moveToNext());
		}
		cursor.close();
		if( DebugConfig.debug )
			Log.d(TAG, "gatherOutgoingDeletes items size = " + itemsToSend.size());

		return itemsToSend;
	}

	@Override
	public List<Builder> getPendingUpdates() {
		if( DebugConfig.debug )
			Log.d(TAG, "gatherOutgoingUpdates()");
		ContentResolver cr = getResolver();
		if (cr == null) {
			if( DebugConfig.debug )
				Log.e(TAG, "gatherOutgoingUpdates cr is null");
			return null;
		}

		Cursor cursor = null;
		try {
			cursor = cr
					.query(AnnotationsContract.syncOutUpdatesUri, null,
							"bookdna IN (?,?)",
							new String[] { Integer.toString(0),
									Integer.toString(1) }, null);
		} catch (Exception ex) {
			if( DebugConfig.debug )
				Log.e(TAG, "gatherOutgoingUpdates failed", ex);
		}
		
		if( cursor == null ) {
			return null;
		}
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		 
		AnalyticsManager.getSyncedData().ugcCount = AnalyticsManager.getSyncedData().ugcCount + cursor.getCount();
		
		// Builds payloads the same way as getPendingAdds, but reads from the updates URI.
		List<Builder> itemsToSend = new ArrayList<Builder>(cursor.getCount());
		int startLoacationIndex = cursor.getColumnIndex("startlocation");
		int enLocationIndex = cursor.getColumnIndex("enlocation");
		int eanIndex = cursor.getColumnIndex("ean");
		int lastUpdatedIndex = cursor.getColumnIndex("lastupdated");
		int createdIndex = cursor.getColumnIndex("created");
		int colorIndex = cursor.getColumnIndex("color");
		int hasNoteIndex = cursor.getColumnIndex("hasNote");
		int highlightedTextIndex = cursor.getColumnIndex("highlighttext");
		int noteIndex = cursor.getColumnIndex("note");

		int pageNumberIndex = cursor.getColumnIndex("pagenumber");
		int tstampIndex = cursor.getColumnIndex("timestamp");
		int luidIndex = cursor.getColumnIndex("luid");
		int profileIdIndex = cursor.getColumnIndex("profileId");
		int fileVersionIndex = cursor.getColumnIndex("fileVersion");
		int deviceNameIndex = cursor.getColumnIndex("deviceModel");
		int dnaIndex = cursor.getColumnIndex("bookdna");

		if (cursor.moveToFirst()) {
			do {
				String deviceName = cursor.getString(deviceNameIndex);
				String ean = cursor.getString(eanIndex);
				String startPosition = cursor.getString(startLoacationIndex);
				String endPosition = cursor.getString(enLocationIndex);
				String note = cursor.getString(noteIndex);
				String highlightedText = cursor.getString(highlightedTextIndex);
				String pageNumber = cursor.getString(pageNumberIndex);
				String timeStamp = cursor.getString(tstampIndex);
				String hasNote = cursor.getString(hasNoteIndex);
				String strColor = cursor.getString(colorIndex);
				Long lastUpdated = Long.valueOf(cursor.getString(lastUpdatedIndex));

				Long created = Long.valueOf(cursor.getString(createdIndex));
				int fileVersion = cursor.getInt(fileVersionIndex);
				if (TextUtils.isEmpty(deviceName))
					deviceName = "";
				
				int dna =  cursor.getInt(dnaIndex);
				ByteString itemData = createAnnotationItem(ean, startPosition, endPosition, note, highlightedText,
						pageNumber, timeStamp, hasNote, strColor, lastUpdated, created, fileVersion, deviceName, 
						dna);
				SyncItem.Builder builder = SyncItem.newBuilder().setLuid(cursor.getString(luidIndex))
						.setProfileId(cursor.getLong(profileIdIndex)).setData(itemData);
				itemsToSend.add(builder);
			} while (cursor.moveToNext());
		}
		cursor.close();
		if( DebugConfig.debug )
			Log.d(TAG, "gatherOutgoingUpdates() size:" + itemsToSend.size());
		return itemsToSend;
	}
	
	private ByteString createAnnotationItem(String ean, String startPosition, String endPosition, String note,
			String highlightedText, String pageNumber, String timeStamp, String hasNote, String strColor, Long lastUpdated,
			Long created, int fileVersion, String deviceName, int dna) {
		
		if( DebugConfig.debug )
			Log.d(TAG, " AnnotationSyncAdapter.createAnnotationItem() with ean " + ean + " startLocation " + startPosition
				+ " end Location " + endPosition + " note " + note + " highlightText " + highlightedText + " pageNumber "
				+ pageNumber + " timeStamp " + timeStamp + " hasNote " + hasNote + " color " + strColor + " modified " + lastUpdated +
				" bookDNa " + dna);
		AnnotationV1.Builder annotationBuilder = AnnotationV1.newBuilder();
		// The id is always set to -1 in outgoing payloads, so no local row id is sent.
		annotationBuilder.setId(-1);
		if (ean != null)
			annotationBuilder.setEan(ean);
		if (note != null)
			annotationBuilder.setNote(note);
		if (highlightedText != null)
			annotationBuilder.setHighlightedText(highlightedText);
		if (pageNumber != null)
			annotationBuilder.setPageNumber(pageNumber);
		// Only the exact string "1" marks a note as available; null, "0" or any other value sends
		// false.
		boolean isNoteAvailable = (hasNote != null && hasNote.equals("1")) ? true : false;
		if(DebugConfig.debug )
			Log.d(TAG, "createAnnotationItem setting note available to " + isNoteAvailable);
		if (isNoteAvailable)
			annotationBuilder.setNoteAvailable(true);
		else
			annotationBuilder.setNoteAvailable(false);
		if (strColor != null)
			annotationBuilder.setColor(strColor);
		if (lastUpdated != null)
			annotationBuilder.setModified(lastUpdated);
		else
			if( DebugConfig.debug )
				Log.d(TAG, "modified timestamp is null");
		if (created != null)
			annotationBuilder.setCreated(created);
		else {
			// With no created time, the modified time is used instead; for example, created null
			// and lastUpdated 1200 give created 1200.
			if (lastUpdated != null)
				annotationBuilder.setCreated(lastUpdated);

			if( DebugConfig.debug )
				Log.d(TAG, "created timestamp is null");
		}

		annotationBuilder.setFileVersion(fileVersion);
		annotationBuilder.setDeviceName(deviceName);

		// dna 1 means sideloaded and any other value means false, which reverses the bookdna value
		// written on the way in.
		annotationBuilder.setIsSideLoaded((dna==1)?true:false);

		AnnotationPostitionV1.Builder postion = AnnotationPostitionV1.newBuilder();
		// The position is always attached as a nested message, using the start and end offsets
		// exactly as read from the row.
		postion.setStartAbsOffset(startPosition);
		postion.setEndAbsOffset(endPosition);
		
		annotationBuilder.setRmsdkPostion(postion.build());

		// Returns the serialized bytes that the callers place in SyncItem data.
		return annotationBuilder.build().toByteString();
	}
}
