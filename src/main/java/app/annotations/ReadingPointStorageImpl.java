/*
 * Keeps per-profile reading progress in two content-provider tables, a local one and a synced one,
 * and mirrors each change into Entitlements, the product cache and the cloud handler. The save
 * paths resolve a profile id, read the synced row's timestamp, update Entitlements and upsert the
 * local row. Unless told to skip, they then upsert the synced row and schedule a cloud update. The
 * mark-as-read paths start from the synced row and rewrite it, optionally triggering an app sync.
 * The read paths return either the most recent ean or a snapshot that combines the local and
 * synced rows for one book.
 */
package app.annotations;

import nook.data.LastReadingContract;
import nook.data.ReadingProgressStore;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.library.model.AudiobooksBridge;
import app.product.cursor.ProductCache;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

/**
 * Updates reading position (reading points) in the Local DB, Sync DB and raises Cloud Service
 * events if needed to update the server.
 */
public class ReadingPointStorageImpl implements ReadingProgressStore {

	/**
	 * Context whose content resolver backs every query. It is stored once and also passed
	 * explicitly to the helpers.
	 */
	private final Context context;

	public ReadingPointStorageImpl(Context context) {
		this.context = context;
	}

	/**
	 * Removes the local row for this ean and profile. A null context or resolver makes it a no-op,
	 * and a failed delete is only logged.
	 */
	private void deleteLocalReadingPosition(Context context, String ean, long profileId, int bookDna) {
		// no local position is kept for book DNA 2
		if (context == null || bookDna == 2) {
			return;
		}

		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return;
		}
		try {
			resolver.delete(LastReadingContract.DRP_LOCAL_CLIENT_URI, "ean =? AND profileId =?",
				new String[]{ean, Long.toString(profileId)});

		} catch (Exception e) {
			Log.d("LastReadingPointStorageImpl", "deleteLocalReadingPositionDRP: failed", e);
		}
	}

	/**
	 * Fills the columns shared by the insert and update of a synced row. profileId is not set
	 * here: the update matches it in the where clause, and the insert adds it afterwards.
	 */
	private static void fillReadingPointValues(ContentValues contentValues, String ean, int bookDna, String offset, int page, long updateTs, boolean markAsRead, int fileVersion, String deviceModel) {
		contentValues.put("ean", ean);
		contentValues.put("offsetrmsdk", offset);
		contentValues.put("pagenumber", page);
		contentValues.put("lastupdated", updateTs);
		contentValues.put("bookdna", bookDna);
		contentValues.put("markAsRead", markAsRead);
		contentValues.put("fileVersion", fileVersion);
		contentValues.put("deviceModel", deviceModel);
	}

	/**
	 * Reads the page number from the current profile's synced row. It returns 0 when there is no
	 * row or the query fails, so callers cannot tell a missing row from page 0.
	 */
	public static int getCurrentReadingPageNumber(Context context, String ean) {
		long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
		Log.d("LastReadingPointStorageImpl","getCurrentReadingPageNumber ean = " + ean + "  for profile = " + profileId);
		int pageNumber = 0;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(LastReadingContract.CLIENT_URI,
					null,
					"ean=? AND profileId=?",
					new String[]{ean, Long.toString(profileId)},
					null);


			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				
				pageNumber = cursor.getInt(cursor.getColumnIndex("pagenumber"));				
			}
		} catch (Exception ex) {
			Log.e("LastReadingPointStorageImpl", "Exception " + ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return pageNumber;
	}


	/**
	 * Returns all local rows for the current profile, newest first, so getLastReading can take the
	 * first row.
	 */
	private Cursor queryLocalReadingPositions(Context context) {
		long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = Long.toString(profileId);					
		return context.getContentResolver().query(LastReadingContract.LOCAL_CLIENT_URI, null, "profileId=?", selectionArgs, "lastupdated DESC");
	}

	private Cursor queryLocalReadingPosition(Context context, String ean, String fullPath) {
		long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
		Log.d("LastReadingPointStorageImpl","getLocalReadingPosition ean = " + ean + "  for profile = " + profileId);
		String uri = fullPath.startsWith("file://") ? fullPath : "file://" + fullPath;
		return context.getContentResolver().query(LastReadingContract.LOCAL_CLIENT_URI,
				null,
				"(ean=? OR ean=?) AND profileId=?",
				new String[] {uri, ean, Long.toString(profileId)},
				null);
	}

	/**
	 * Synced counterpart of queryLocalReadingPositions, also ordered newest first.
	 */
	private Cursor querySyncedReadingPositions(Context context) {
		long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
		String[] selectionArgs = new String[1];
		selectionArgs[0] = Long.toString(profileId);
		return context.getContentResolver().query(LastReadingContract.CLIENT_URI, null, "profileId=?", selectionArgs, "lastupdated DESC");
	}

	/**
	 * Resolves the current profile before delegating, so the caller does not supply one.
	 */
	private Cursor querySyncedReadingPosition(Context context, String ean) {
		long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
		return querySyncedReadingPositionForProfile(context, ean, profileId);
	}

	private Cursor querySyncedReadingPositionForProfile(Context context, String ean, long profileId) {
		Log.d("LastReadingPointStorageImpl","getSyncedReadingPosition ean = " + ean + " for profile = " + profileId);
		return context.getContentResolver().query(LastReadingContract.CLIENT_URI,
				null,
				"ean=? AND profileId=?",
				new String[]{ean, Long.toString(profileId)},
				null);
	}



	/**
	 * Returns the synced row's lastupdated for this profile, or 0 when there is no row or the
	 * query fails. Callers treat 0 as not yet synced.
	 */
	private long getSyncedReadingTimeStamp(Context context, String ean, long profileId) {
		long timeStamp = 0;
		Cursor cursor = null;
		try {
			cursor = querySyncedReadingPositionForProfile(context, ean, profileId);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				timeStamp = cursor.getLong(cursor.getColumnIndex("lastupdated"));
			}
		} catch (Exception ex) {
			Log.e("LastReadingPointStorageImpl", "getSyncedReadingTimeStamp", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return timeStamp;
	}

	/**
	 * A negative profileId means the current profile is looked up. The synced timestamp is read
	 * before anything is written, because it decides the local row's timestamp.
	 */
	private void savePositionInternal( Context context,
									   String ean,
									   String nookPosition,
									   int pageNumbers,
									   int bookDna,
									   boolean markAsRead, int fileVersion, long profileId, boolean doSync) {

		ContentResolver resolver = context.getContentResolver();
		if (profileId < 0) {
			profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
		}
		long syncedTimeStamp = getSyncedReadingTimeStamp(this.context, ean, profileId);
		long localTimeStamp = System.currentTimeMillis();

		Entitlements.updateReadingProgress(resolver, ean, profileId, localTimeStamp, pageNumbers, markAsRead, nookPosition);

		// The local lastupdated is the current time only when a synced row exists; otherwise it is
		// 1. For example, a synced timestamp of 0 stores 1 locally, while the synced table still
		// receives the current time.
		saveToLocalReadingPosition(context, ean, profileId, nookPosition, pageNumbers,
				bookDna,
				syncedTimeStamp > 0 ? localTimeStamp : 1,
				markAsRead, fileVersion);
		// doSync true suppresses the synced write and the cloud scheduling. markProgress passes
		// its local flag in this slot.
		if (!doSync) {
			sendReadPositionSyncBroadcast(context, ean, profileId, nookPosition, pageNumbers, bookDna, localTimeStamp,
				markAsRead, fileVersion);
		}
	}

	/**
	 * Unlike savePositionInternal, this always writes the synced row and schedules the cloud
	 * update, and the timestamp it uses depends on markAsRead.
	 */
	private void saveMarkAsReadAndSync(Context context, String ean, String offset, int pageNumber, int bookDna, boolean markAsRead, int fileVersion, long profileId) {
		ContentResolver resolver = context.getContentResolver();
		if (profileId < 0) {
			profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
		}
		long synctTimeStamp = getSyncedReadingTimeStamp(this.context, ean, profileId);
		long localTimeStamp = System.currentTimeMillis();
		// when unmarking, stamp just after the synced position
		long updateTs = markAsRead ? localTimeStamp : synctTimeStamp + 1;
		Entitlements.updateReadingProgress(resolver, ean, profileId, updateTs, pageNumber, markAsRead, offset);
		// With a synced timestamp of 1000 and markAsRead false, updateTs is 1001 in Entitlements
		// and in both tables. With no synced row, unmarking gives updateTs 1, and the local row
		// gets 1 whenever no synced row exists.
		saveToLocalReadingPosition(context, ean, profileId, offset, pageNumber, bookDna,
			synctTimeStamp > 0 ? updateTs : 1,
			markAsRead, fileVersion);
		sendReadPositionSyncBroadcast(context, ean, profileId, offset, pageNumber,
				bookDna, updateTs, markAsRead, fileVersion);
	}

 	/** Use ContentProvider to update local DB */
	
	private void saveToLocalReadingPosition(Context context, String ean, long profileId, String nookPosition, int pageNumbers, int bookDna, long lastUpdated, boolean markAsRead, int fileVersion) {
		// A bookDna of 2 skips the local table here too, as in deleteLocalReadingPosition.
		if(context == null || bookDna == 2){
			return;
		}
		ContentResolver resolver = context.getContentResolver();
		if (resolver == null) {
			return;
		}
		Cursor cursor = null;
		try  {
			String[] selectionArgs = new String[] {ean, Long.toString(profileId)};
			ContentValues contentValues = new ContentValues();
			
			// Check if we have already have a record for this document

			cursor = resolver.query(LastReadingContract.LOCAL_CLIENT_URI, null, "ean=? AND profileId=?", selectionArgs,null);

			// Put in everything
			contentValues.put("offsetrmsdk", nookPosition);
			contentValues.put("pagenumber", pageNumbers);
			contentValues.put("lastupdated", lastUpdated);			
			contentValues.put("bookdna", bookDna);
			contentValues.put("markAsRead", markAsRead);
			contentValues.put("fileVersion", fileVersion);
			// deviceModel is always this device's model here. The synced write instead takes the
			// model from its caller.
			contentValues.put("deviceModel", DeviceUtils.getModelName());

			// ean and profileId are set only on insert, since the update keys on them through the
			// where clause. profileId is stored as a string on this path.
			if(cursor == null || cursor.getCount() == 0) {
				
				contentValues.put("ean", ean);
				contentValues.put("profileId", Long.toString(profileId));

				// Insert the new record into the database
				resolver.insert(LastReadingContract.LOCAL_CLIENT_URI, contentValues);
				Log.d("LastReadingPointStorageImpl", "LastReadingPoint: saveToLocalReadingPosition: Insert: " + contentValues);
			}
			else {
				// Update the record into the database
				int numRows = resolver.update(LastReadingContract.LOCAL_CLIENT_URI, contentValues, "ean=? AND profileId=?", selectionArgs);
				Log.d("LastReadingPointStorageImpl", "LastReadingPoint: saveToLocalReadingPosition: Update: "  + contentValues + ", effected rows = " + numRows);
			}
			// Runs after either the insert or the update. It is skipped if either throws, because
			// it sits inside the try.
			ProductCache.INSTANCE.evictWithProfile(ean, profileId);
		}
		catch (Exception e) {
			Log.e("LastReadingPointStorageImpl", "saveToLocalReadingPosition", e);
		}
		finally {
			if( cursor != null ) {
				cursor.close();
			}
		}
	}

	/** Use ContentProvider to update sync DB */
	public static int saveToSyncReadingPosition(Context context, String ean, int bookDna, String nookPosition, int pageNumbers, long lastUpdated, long profileId, boolean markAsRead, int fileVersion, String deviceModel)
	{
		Log.d("LastReadingPointStorageImpl", "saveToSyncReadingPosition");
		int numRows = 0;
		// Tries an update first and inserts only if no row matched. An empty ean or offset skips
		// both and returns 0. A single space counts as non-empty, which matters because
		// normalizeOffset can produce one. The result is the number of rows updated, or 1 after a
		// successful insert.
		if (!TextUtils.isEmpty(ean) && !TextUtils.isEmpty(nookPosition)) {
			try {
				ContentResolver resolver = context.getContentResolver();
				ContentValues contentValues = new ContentValues();

				fillReadingPointValues(contentValues, ean, bookDna, nookPosition, pageNumbers, lastUpdated, markAsRead, fileVersion, deviceModel);
				numRows = resolver.update(LastReadingContract.CLIENT_URI, contentValues, "profileId= ? AND ean= ?",
						new String[]{String.valueOf(profileId), ean});

				if (numRows > 0) {
					Log.d("LastReadingPointStorageImpl", "saveToSyncReadingPosition: " + "Update last reading point for ean: " + ean);
				} else {
					// insert new record
					fillReadingPointValues(contentValues, ean, bookDna, nookPosition, pageNumbers, lastUpdated, markAsRead, fileVersion, deviceModel);
					contentValues.put("profileId", profileId);
					if (resolver.insert(LastReadingContract.CLIENT_URI, contentValues) != null) {
						numRows = 1;
						Log.d("LastReadingPointStorageImpl", "saveToSyncReadingPosition: " + "Insert last reading point for ean: " + ean);
					}

				}
			} catch (Exception e) {
				Log.e("LastReadingPointStorageImpl", "Unable to save last reading point for ean: " + ean, e);
			}
		}
		return numRows;
	}

	/**
	 * Writes the synced row, then schedules the cloud read-position update. The delay is 5000 ms
	 * when EpdUtils reports enabled, otherwise 0. Scheduling still runs when the synced write
	 * affected no rows, since saveToSyncReadingPosition reports that only through its return
	 * count.
	 */
	private void sendReadPositionSyncBroadcast(Context context, String ean, long profileId, String nookPosition, int pageNumbers, int bookDna, long lastUpdated, boolean markAsRead, int fileVersion) {
		try {

			Log.d("LastReadingPointStorageImpl", "LastReadingPoint: sendReadPositionSyncBroadcast: ean = " + ean + " page = " + nookPosition);
			long defaultScheduleDelay = (EpdUtils.isEnabled()) ? 5000 : 0;

			saveToSyncReadingPosition(context, ean, bookDna, nookPosition, pageNumbers, lastUpdated, profileId, markAsRead, fileVersion,
					DeviceUtils.getModelName());

			CloudHandler.setReadPositionWithDelay(context, ean, profileId, nookPosition, pageNumbers, bookDna, markAsRead, lastUpdated, fileVersion, defaultScheduleDelay);
		} catch (Exception ex) {
			Log.e("LastReadingPointStorageImpl", "sendReadPositionSyncBroadcast", ex);
		}
	}

	/**
	 * Mark-as-read variant: writes the synced row with the caller's device model. Only when doSync
	 * is set does it trigger an app sync, with -1, instead of scheduling a read-position update.
	 */
	private void sendSyncBroadcast(Context context, String ean, long profileId, String offset, int pageNumber, int bookDna, long updateTs, boolean markAsRead, int fileVersion, String deviceModel, boolean doSync) {
		Log.d("LastReadingPointStorageImpl", "sendSyncBroadcast: ean = " + ean + " offset = " + offset + " pageNumber = " + pageNumber + " markAsRead = " + markAsRead + " doSync: " + doSync);

		saveToSyncReadingPosition(context, ean, bookDna, offset, pageNumber, updateTs, profileId, markAsRead, fileVersion,
				deviceModel);

		if (doSync) {
			CloudHandler.triggerAppSync(context, -1);
		}
	}

	/**
	 * Resets an offset for unmarking. When AudiobooksBridge reports a non-negative duration, the
	 * offset becomes audiobook JSON at position 0 with that duration. Any other offset becomes a
	 * single space, which still passes the non-empty check in saveToSyncReadingPosition.
	 */
	private String normalizeOffset(String nookPosition) {
		long duration = AudiobooksBridge.getBookDuration(nookPosition);
		if (duration >= 0) {
			nookPosition = AudiobooksBridge.getAudiobookJson(0, duration);
		} else {
			nookPosition = " ";
		}
		return nookPosition;
	}

	/**
	 * Renames the ean of every local row keyed by sampleEan, across all profiles because no
	 * profile is in the where clause, and returns the count. Empty input, a missing resolver or a
	 * failure returns 0.
	 */
	public static int updateFullEanForLocalReadingPosition(Context context, String sampleEan, String fullEan) {
		int updated = 0;
		if (!TextUtils.isEmpty(sampleEan) && !TextUtils.isEmpty(fullEan)) {
			ContentResolver resolver = context.getContentResolver();
			if (resolver != null) {
				try {
					String[] selectionArgs = new String[]{sampleEan};
					ContentValues contentValues = new ContentValues();
					contentValues.put("ean", fullEan);

					updated = resolver.update(LastReadingContract.LOCAL_CLIENT_URI, contentValues, "ean=?", selectionArgs);
				} catch (Exception e) {
					Log.e("LastReadingPointStorageImpl", "updateFullEanForLocalReadingPosition", e);
				}
			}
		}
		Log.d("LastReadingPointStorageImpl", "updateFullEanForLocalReadingPosition sampleEan = " + sampleEan + " fullEan = " + fullEan + " updated = " + updated);
		return updated;
	}

	/**
	 * Starts from the synced row for the given profile. If none exists, nothing is written to
	 * either table, but Entitlements still receives updateTs -1 and a null offset.
	 */
	private void markAsReadInternal(Context context, String ean, long profileId, boolean markAsRead, boolean doSync) {
		int pageNumber;
		ContentResolver resolver = context.getContentResolver();
		Cursor cursor = querySyncedReadingPositionForProfile(context, ean, profileId);
		long updateTs = -1;
		String offset = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					offset = cursor.getString(cursor.getColumnIndex("offsetrmsdk"));
					updateTs = cursor.getLong(cursor.getColumnIndex("lastupdated"));
					// Marking keeps the stored page and offset. Unmarking resets the page to 0 and
					// normalizes the offset.
					pageNumber = markAsRead ? cursor.getInt(cursor.getColumnIndex("pagenumber")) : 0;
					int bookDna = cursor.getInt(cursor.getColumnIndex("bookdna"));
					int fileVersion = cursor.getInt(cursor.getColumnIndex("fileVersion"));
					String deviceModel = cursor.getString(cursor.getColumnIndex("deviceModel"));
					offset = markAsRead ? offset : normalizeOffset(offset);

					// The stored updateTs is reused, so the synced row keeps its timestamp.
					sendSyncBroadcast(context, ean, profileId, offset, pageNumber, bookDna, updateTs, markAsRead, fileVersion,
							deviceModel, doSync);

					// When unmarking, the local row is first rewritten with the reset values and
					// then deleted. Both steps are skipped for bookDna 2.
					if (!markAsRead) {
						saveToLocalReadingPosition(context, ean, profileId, offset, pageNumber, bookDna, updateTs, markAsRead, fileVersion);
						deleteLocalReadingPosition(context, ean, profileId, bookDna);

					}
				}
				cursor.close();
			}

			Entitlements.updateReadingStatus(resolver, ean, profileId, updateTs, offset, markAsRead);
	}

	/**
	 * profileId goes straight to the synced query; a negative value is not replaced by the current
	 * profile here.
	 */
	@Override
	public void updateFlags(String ean, long profileId, boolean markAsRead, boolean doSync) {
		Log.d("LastReadingPointStorageImpl", "markAsRead: document = " + ean + ", markAsRead = " + markAsRead + ", doSync: " + doSync);
		markAsReadInternal(context, ean, profileId, markAsRead, doSync);
	}

	/**
	 * Immutable holder for one book's local and synced values. Version, timestamp and page come
	 * from the synced fields. getBookId returns the synced offset and getLocation the synced
	 * device model, while getDevice returns the local offset and getUpdated the local timestamp.
	 * No getter returns localPageNumber, localFileVersion or localDeviceModel.
	 */
	private class ReadingPointSnapshotImpl implements ProgressRecord {
		private final String localOffset;
		private final String syncedOffset;
		private final long localTimestamp;
		private final long syncedTimestamp;
		private final int localPageNumber;
		private final int syncedPageNumber;
		private final int localFileVersion;
		private final int syncedFileVersion;
		private final String localDeviceModel;
		private final String syncedDeviceModel;

		public ReadingPointSnapshotImpl(String localOffset, String syncedOffset, long localTimestamp, long syncedTimestamp, int localPageNumber, int syncedPageNumber, int localFileVersion, int syncedFileVersion, String localDeviceModel, String syncedDeviceModel) {
			this.localOffset = localOffset;
			this.syncedOffset = syncedOffset;
			this.localTimestamp = localTimestamp;
			this.syncedTimestamp = syncedTimestamp;
			this.localPageNumber = localPageNumber;
			this.syncedPageNumber = syncedPageNumber;
			this.localFileVersion = localFileVersion;
			this.syncedFileVersion = syncedFileVersion;
			this.localDeviceModel = localDeviceModel;
			this.syncedDeviceModel = syncedDeviceModel;
		}

		@Override
		public int getVersion() {
			return syncedFileVersion;
		}

		@Override
		public long getTimestamp() {
			return syncedTimestamp;
		}

		@Override
		public String getBookId() {
			return syncedOffset;
		}

		@Override
		public int getPage() {
			return syncedPageNumber;
		}

		@Override
		public String getLocation() {
			return syncedDeviceModel;
		}

		@Override
		public String getDevice() {
			return localOffset;
		}

		@Override
		public long getUpdated() {
			return localTimestamp;
		}
	}

	/**
	 * bookUri serves as the ean and uniqueId as the path for the local lookup; only bookUri keys
	 * the synced lookup. Any value that is not found stays null or 0.
	 */
	@Override
	public ProgressRecord getLastPosition(String bookUri, String uniqueId) {
		String localOffset = null;
		String syncedOffset = null;
		long localTimestamp = 0;
		long syncedTimestamp = 0;
		int localPageNumber = 0;
		int syncedPageNumber = 0;
		int localFileVersion = 0;
		int syncedFileVersion = 0;
		String localDeviceModel = null;
		String syncedDeviceModel = null;

		Cursor cursor = null;
		try {
			cursor = queryLocalReadingPosition(context, bookUri, uniqueId);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// When more than one row matches, a first row keyed by the file URI is skipped so
				// the plain-ean row is read. The query has no sort order, so the provider decides
				// which row comes first.
				if (cursor.getCount() > 1) {
					// both old and new exists
					if (cursor.getString(cursor.getColumnIndex("ean")).startsWith("file://")) {
						cursor.moveToNext();
					}
				}
				localOffset = cursor.getString(cursor.getColumnIndex("offsetrmsdk"));
				localTimestamp = cursor.getLong(cursor.getColumnIndex("lastupdated"));
				localPageNumber = cursor.getInt(cursor.getColumnIndex("pagenumber"));
				localFileVersion = cursor.getInt(cursor.getColumnIndex("fileVersion"));
				localDeviceModel = cursor.getString(cursor.getColumnIndex("deviceModel"));
			}
		} catch (Exception ex) {
			Log.e("LastReadingPointStorageImpl", "load", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		try {
			cursor = querySyncedReadingPosition(context, bookUri);
			if (cursor != null && cursor.getCount() > 0) {
				// The last row of the synced cursor is used, and this query has no sort order
				// either.
				cursor.moveToLast();
				syncedOffset = cursor.getString(cursor.getColumnIndex("offsetrmsdk"));
				syncedTimestamp = cursor.getLong(cursor.getColumnIndex("lastupdated"));
				syncedPageNumber = cursor.getInt(cursor.getColumnIndex("pagenumber"));
				syncedFileVersion = cursor.getInt(cursor.getColumnIndex("fileVersion"));
				syncedDeviceModel = cursor.getString(cursor.getColumnIndex("deviceModel"));
			}
		} catch (Exception ex) {
			Log.e("LastReadingPointStorageImpl", "load", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		Log.d("LastReadingPointStorageImpl", "load: LastReadingPoint: " +
				"local = (" + localOffset + ", " + localTimestamp + ")" + ", " +
				"synced = (" + syncedOffset + ", " + syncedTimestamp + ")");

		return new ReadingPointSnapshotImpl(localOffset, syncedOffset, localTimestamp, syncedTimestamp, localPageNumber, syncedPageNumber,
				localFileVersion, syncedFileVersion, localDeviceModel, syncedDeviceModel);
	}

	/**
	 * Returns the ean of the newest row for the current profile from the local or synced table. It
	 * returns null when the table is empty or the query fails.
	 */
	@Override
	public String getLastReading(boolean local) {
		String lastReading = null;
		Cursor cursor = null;
		try {
			if (local) {
				cursor = queryLocalReadingPositions(context);
			} else {
				cursor = querySyncedReadingPositions(context);
			}

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst(); // returns the most recent one!
				lastReading = cursor.getString(cursor.getColumnIndex("ean"));
			}
		} catch (Exception ex) {
			Log.e("LastReadingPointStorageImpl", "getLastReadingEan ", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return lastReading;
	}

	@Override
	public void saveProgress(String uri, String offset, int pageNumber, int bookDna,
		boolean doSync, int fileVersion, long profileId) {

		Log.d("LastReadingPointStorageImpl", "LastReadingPoint: saveMarkAsReadPosition: " +
				"document = " + uri +
				", position = " + offset +
				", pageNumber = " + pageNumber +
				", BookDNA = " + bookDna +
				", markAsRead = " + doSync +
				", fileVersion = " + fileVersion +
				" Profile Id " + profileId);


		// doSync is passed into the markAsRead slot of saveMarkAsReadAndSync, where it chooses the
		// timestamp rule. The synced write happens in every case.
		saveMarkAsReadAndSync(context, uri, offset, pageNumber, bookDna, doSync, fileVersion, profileId);

	}

	/**
	 * doSync goes into the markAsRead slot and false into the doSync slot. As a result, the synced
	 * row is always written and the cloud update is always scheduled.
	 */
	@Override
	public void updateProgress(String uri, String offset, int pageNumber, int bookDna,
							   boolean doSync, int fileVersion, long profileId) {

		Log.d("LastReadingPointStorageImpl", "LastReadingPoint: save: " +
				"document = " + uri +
				", position = " + offset +
				", pageNumber = " + pageNumber +
				", BookDNA = " + bookDna +
				", markAsRead = " + doSync +
				", fileVersion = " + fileVersion +
				" Profile Id " + profileId);

		savePositionInternal( context, uri, offset, pageNumber, bookDna,
				doSync, fileVersion, profileId, false);
	}

	/**
	 * Passes profile -1, so the current profile is looked up. local true skips the synced write
	 * and the cloud scheduling, leaving only Entitlements and the local table updated.
	 */
	@Override
	public void markProgress(String uri, String offset, int pageNumber,
							 int bookDna, boolean doSync, int fileVersion, boolean local) {

		Log.d("LastReadingPointStorageImpl", "LastReadingPoint: save: " +
				"document = " + uri +
				", position = " + offset +
				", pageNumber = " + pageNumber +
				", BookDNA = " + bookDna +
				", markAsRead = " + doSync +
				", fileVersion = " + fileVersion);

		savePositionInternal( context, uri, offset, pageNumber, bookDna,
				doSync, fileVersion, -1L, local);
	}
}
