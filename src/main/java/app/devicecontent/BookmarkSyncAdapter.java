/*
 * Moves bookmark rows between a local content provider and protobuf sync items for the BOOKMARK
 * category. On the way out, getPendingAdds and getPendingDeletes query the provider for rows whose
 * bookdna is 0 or 1 and wrap each row as a SyncItem builder. Adds carry a BookMarkV1 payload
 * serialized by buildBookmarkBytes; deletes carry only the luid. On the way in, buildContentValues
 * turns each item's payload back into provider columns, which are then bulk-inserted, updated by
 * luid with an insert fallback, or deleted by luid. Acks remove rows through the ack URI by luid,
 * and most methods that use the provider log and stop early when getResolver() returns null.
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
import app.provider.contract.BookmarksContract;
import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BookmarkSyncAdapter extends BaseSyncAdapter {
	
	private static final String TAG = "BookmarkSyncAdapter";
	
	/**
	 * Serializes one outgoing row into BookMarkV1 bytes. Null arguments leave their field unset,
	 * and buildContentValues later reads that as a missing field and fills in a default.
	 * deviceModel is always set, so callers must pass a non-null string, because generated
	 * protobuf setters reject null.
	 */
	private ByteString buildBookmarkBytes(String ean, String rms, Long created, String snippet,
			String pageNumber, int fileVersion, String deviceModel, int isSideLoaded) {
		SyncGPB.BookMarkV1.Builder newBuilder = SyncGPB.BookMarkV1.newBuilder();
		// The bookmark's identity travels as the SyncItem luid set in getPendingAdds; the message
		// id itself is always the fixed value -1.
		newBuilder.setId(-1);		
		
		if (null != ean) {
			newBuilder.setEan(ean);
		}
		
		if(null != rms) {
			newBuilder.setStartAbsRmsdk(rms);
		}
		
		if(null != created) {
			// The single lastupdated value fills both created and modified, so a freshly sent
			// bookmark always has created == modified.
			newBuilder.setCreated(created);
			newBuilder.setModified(created);
		}
		
		if(null != snippet) {
			newBuilder.setSnippet(snippet);
		}
		
		if(null != pageNumber) {
			newBuilder.setPageNumber(pageNumber);
		}		
		
		newBuilder.setFileVersion(fileVersion);
		newBuilder.setDeviceName(deviceModel);
		// Only 1 maps to true; because of the bookdna IN (0,1) filter, the only other value that
		// arrives here is 0, which maps to false.
		newBuilder.setIsSideLoaded((isSideLoaded == 1) ? true : false);
		
		SyncGPB.BookMarkV1 bookmarkObject = newBuilder.build();
		ByteString bookmarkByteArr = bookmarkObject.toByteString();
		
		return bookmarkByteArr;
	}
	
	public BookmarkSyncAdapter (SyncHost host) {
		// Ties this adapter to the BOOKMARK category in the base class.
		super (SyncGPB.SyncCategoryType.BOOKMARK, host);
	}
	
	@Override
	protected String getKeyColumn() {
		// Every provider call in this class that targets a single row matches on this luid column.
		return "luid";
	}
	
	@Override
	protected String getIdColumn() {
		return "_id";
	}

	@Override
	protected Uri getDuplicateRowsUri() {
		return BookmarksContract.duplicateRowsUri;
	}

	@Override
	protected Uri getAckUri() {
		return BookmarksContract.syncAckUri;
	}
	
	@Override
	public void onSoftwareUpdate(int newVersion, int oldVersion) {
		if (DebugConfig.enabled) {
		  Log.d(TAG, "onSoftwareUpdate called: new version = " + newVersion + " oldVersion = " + oldVersion);
		}
		if (oldVersion < 6) {
			if (DebugConfig.enabled) {
			  Log.d(TAG, "onSoftwareUpdate: removing duplicate rows as oldVersion < 6");
			}
			int deleted = super.removeDuplicateRows();
			if (DebugConfig.enabled) {
			  Log.d(TAG, "onSoftwareUpdate: deleted rows = " + deleted);
			}
		}
	}
	
	@Override
	public List<SyncGPB.SyncItem.Builder> getPendingAdds() {
		// gathers the outgoing bookmark adds
		Cursor cursor = null;
		ContentResolver resolver = getResolver();
		if(resolver == null) {
			Log.e(TAG, "gatherOutgoingAdds:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return null;
		}
		
		if (DebugConfig.enabled) {
		  Log.d(TAG, " BookmarkSyncAdapter.gatherOutgoingAdds() #####");
		}
		
		try {
			// Query exceptions are caught and logged, so the cursor stays null and the method
			// returns null just below.
			cursor = resolver.query(BookmarksContract.syncOutAddsUri,
	                 null,
	                 "bookdna IN (?,?)",
	                 new String[] {Integer.toString(0),
	                		 Integer.toString(1)},
	                 null);
		} catch (Exception e) {
			Log.e(TAG, "BOOKMARK_PROVIDER query Exception!!!!!!!!!!!!!!!!", e);
		}
		
		if (cursor == null) {
			return null;
		}
		
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		
		// Every returned row is added to the analytics count before any row is converted.
		AnalyticsManager.getSyncedData().ugcCount += cursor.getCount();
		
		List<SyncGPB.SyncItem.Builder> items = new ArrayList<SyncGPB.SyncItem.Builder>(cursor.getCount());
		// Column indexes are looked up once and reused for every row of the cursor.
		int rmsCol = cursor.getColumnIndex("offsetrmsdk");
	    int eanCol = cursor.getColumnIndex("ean");
	    int createdCol = cursor.getColumnIndex("lastupdated");
	    int snippetCol = cursor.getColumnIndex("snippet");
	    int pageNumberCol = cursor.getColumnIndex("pagenumber");
	    
	    int luidCol = cursor.getColumnIndex("luid");
	    int profileIdCol = cursor.getColumnIndex("profileId");
	    
	    int fversionCol = cursor.getColumnIndex("fileVersion");
	    int deviceNameCol = cursor.getColumnIndex("deviceModel");

	    int bookDnaCol = cursor.getColumnIndex("bookdna");
	    
	    if (cursor.moveToFirst()) {
	    	do {
	    		String rms = cursor.getString(rmsCol);
	    		String ean = cursor.getString(eanCol);
	    		// lastupdated is read as text and parsed; a null or non-numeric value makes
	    		// Long.valueOf throw NumberFormatException, and nothing in this method catches it.
	    		Long created = Long.valueOf(cursor.getString(createdCol));
	    		String snippet = cursor.getString(snippetCol);
	    		String pageNumber = cursor.getString(pageNumberCol);
	    		
	    		int fileVersion = cursor.getInt(fversionCol);
	    		String deviceName = cursor.getString(deviceNameCol);

	    		int isSideLoaded = cursor.getInt(bookDnaCol);
	    		// A null or empty device name becomes "" so that buildBookmarkBytes can always
	    		// call setDeviceName.
	    		deviceName = TextUtils.isEmpty(deviceName) ? "" : deviceName;
	    		
	    		ByteString bookmarkDataArr = this.buildBookmarkBytes(ean, rms, created, snippet, pageNumber, fileVersion, deviceName, isSideLoaded);
	    		
	    		// luid and profileId sit on the SyncItem itself, while the bookmark fields ride
	    		// inside the serialized data.
	    		SyncGPB.SyncItem.Builder item = 
	    				SyncGPB.SyncItem.newBuilder()
				                .setLuid(cursor.getString(luidCol))
				                .setProfileId(cursor.getLong(profileIdCol))
				                .setData(bookmarkDataArr);
	    				                
	            items.add(item);
	    	} while (cursor.moveToNext());
	    }
	    
	    cursor.close();
	    
	    if (DebugConfig.enabled) {
	      Log.d(TAG, "gatherOutgoingAdds: items size = " + items.size());
	    }
		return items;
	}
	
	@Override
	public List<SyncGPB.SyncItem.Builder> getPendingDeletes() {
		// gathers the outgoing bookmark deletes
		Cursor cursor = null;
		ContentResolver resolver = getResolver();
		if(resolver == null) {
			Log.e(TAG, "gatherOutgoingDeletes:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return null;
		}
		
		if (DebugConfig.enabled) {
		  Log.d(TAG, " BookmarkSyncAdapter.gatherOutgoingDeletes() #####");
		}
		
		try {
			cursor = resolver.query(BookmarksContract.syncOutDeletesUri,
	                 null,
	                 "bookdna IN (?,?)",
           		     new String[] {Integer.toString(0),
           			 Integer.toString(1)},
	                 null);
		} catch (Exception e) {
			Log.e(TAG, "BOOKMARK_PROVIDER query Exception!!!!!!!!!!!!!!!!", e);
		}
		
		if (cursor == null) {
			return null;
		}
		
		if (cursor.getCount() == 0) {
			cursor.close();
			return null;
		}
		
		AnalyticsManager.getSyncedData().ugcCount += cursor.getCount();
				
		List<SyncGPB.SyncItem.Builder> items = new ArrayList<SyncGPB.SyncItem.Builder>(cursor.getCount());
		int luidCol = cursor.getColumnIndex("luid");
		
	    if (cursor.moveToFirst()) {
	    	do {
	    		SyncGPB.SyncItem.Builder item = SyncGPB.SyncItem.newBuilder()
	                .setLuid(cursor.getString(luidCol));
	            items.add(item);
	    	} while (cursor.moveToNext());
	    }
	    
	    cursor.close();
	    
	    if (DebugConfig.enabled) {
	      Log.d(TAG, "gatherOutgoingDeletes: items size = " + items.size());
	    }
		return items;
	}

	@Override
	public List<SyncGPB.SyncItem.Builder> getPendingUpdates() {
		return null;
	}

	@Override
	protected boolean processIncomingUpdates(List<SyncGPB.SyncItem> items, boolean dryRun) {
		Log.e(TAG, "processIncomingUpdates: NOT expecting updates for Bookmarks - might be a REPLACE ????");
		ContentResolver r = getResolver();
		int updateCount = 0;
		
		if(r == null) {
			Log.e(TAG, "processIncomingUpdates:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return false;
		}

		if (DebugConfig.enabled) {
		  Log.d(TAG, "##### BookmarkSyncAdapter.processIncomingUpdates() ##### SIZE : " + items.size());
		}
		
        for (SyncGPB.SyncItem item : items) {
        	int count = 0;
        	
        	ContentValues values = buildContentValues(item);
        	String luid = item.getLuid();
        	
        	if(values == null) {
        		Log.e(TAG, "processIncomingUpdates: Could not get values from item: " + luid + " !!!!!!!!!!!!!!!");
        		reportLuidError(luid, SyncGPB.SyncAction.UPDATE);
        		continue;
        	}
        	
        	count = r.update(BookmarksContract.syncInUri, values, "luid=?", new String[] {luid});
        	
        	// A count of 0 means no row has this luid, so the item is treated as new.
        	if(count <= 0) {
        		if (DebugConfig.enabled) {
        		  Log.d(TAG, "processIncomingUpdates:  update failed for luid = " + luid + " !!!!!!!!!!!!!!!");
        		}
        		
        		if (DebugConfig.enabled) {
        		  Log.d(TAG, "processIncomingUpdates: going to try and add item since update failed");
        		}
        		
        		Uri newItemUri = null;
            	newItemUri = r.insert(BookmarksContract.syncInUri, values);
        		
        		if(newItemUri == null) {
            		Log.e(TAG, "processIncomingUpdates: reporting error for item as update and add both failed: " + luid + " !!!!!!!!!!!!!!!");
            		reportLuidError(luid, SyncGPB.SyncAction.ADD);
            		continue;
            	} else {
            		if (DebugConfig.enabled) {
            		  Log.d(TAG, "processIncomingUpdates: item inserted after update failed: luid = " + luid);
            		}
            	}
        	} else {
        		// Only real updates are counted; rows created by the insert fallback do not
        		// increase updateCount.
        		updateCount++;
        	}
        }
        
        // The host is called with the BOOKMARK category number only after at least one row was
        // updated.
        if (updateCount > 0) {
        	if (DebugConfig.enabled) {
        	  Log.d(TAG, "processIncomingUpdates: updated = " + updateCount + " setting category synced");
        	}
        	SyncHost host = this.getHost();
        	host.isCategoryEnabled(SyncGPB.SyncCategoryType.BOOKMARK.getNumber());
        }
        
		return true;
	}
	
	@Override
	protected boolean processIncomingDeletes2(List<SyncGPB.SyncItem> items, boolean dryRun) {
		ContentResolver r = getResolver();
		int deleteCount = 0;
		if(r == null) {
			Log.e(TAG, "processIncomingDeletes:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return false;
		}
		
		if (DebugConfig.enabled) {
		  Log.d(TAG, items.size() + " BookmarkSyncAdapter.processIncomingDeletes() #####");
		}
		
		for(SyncGPB.SyncItem item : items) {
			int ret = r.delete(BookmarksContract.syncInUri, "luid=?", new String[] {item.getLuid()});
        	if(ret <= 0) {
        		Log.e(TAG, "processDeleteAcks:  delete failed for luid = " + item.getLuid() + " !!!!!!!!!!!!!!!");
        	} else {
        		deleteCount++;
        		if (DebugConfig.enabled) {
        		  Log.d(TAG, "Item with LUID = " + item.getLuid() + " successfully deleted.");
        		}
        	}
		}
		
		if (deleteCount > 0) {
			if (DebugConfig.enabled) {
			  Log.d(TAG, "processIncomingDeletes: deleted = " + deleteCount + " setting category synced");
			}
			SyncHost host = this.getHost();
			host.isCategoryEnabled(SyncGPB.SyncCategoryType.BOOKMARK.getNumber());
		}
		return true;
	}
	
	@Override
	protected boolean processIncomingAdds(List<SyncGPB.SyncItem> items, boolean dryRun) {
		if(DebugConfig.enabled) {
		  Log.d(TAG, items.size() + " BookmarkSyncAdapter.processIncomingAdds() #####");
		}
		
		int bulkInsertCount = 0;
		ContentResolver r = getResolver();
		if(r == null) {
			Log.e(TAG, "processIncomingAdds:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return false;
		}
		
		// Sized for all items; slots from i onward stay null whenever some items fail to parse,
		// which is why only the first i slots are passed on.
		ContentValues[] values = new ContentValues[items.size()];
		int i = 0;
		
        for (SyncGPB.SyncItem item : items) {
        	String luid = item.getLuid();
        	ContentValues cv = buildContentValues(item);
        	
        	if(cv == null) {
        		Log.e(TAG, "processIncomingAdds:. Could not get values from item: " + luid + " !!!!!!!!!!!!!!!");
        		reportLuidError(luid, SyncGPB.SyncAction.ADD);
        		continue;
        	}
        	values[i] = cv;
        	i++;
        }
        
        if (i > 0) {
	        int b = r.bulkInsert(BookmarksContract.syncInUri, Arrays.copyOf(values, i));
	
	        // With 5 incoming items of which 1 fails to parse, i is 4 and only the 4 filled slots
	        // are passed; if bulkInsert then reports 3, b restarts at 0 and those 4 slots are
	        // inserted one at a time.
	        if(i != b) {
	        	Log.e(TAG, "processIncomingAdds:  bulk insert returned value different from count=" + i + " inserted = " + b + " !!!!!!!!!!!!!!!");
	        	// b is reset so that it counts only the inserts that return a URI in the loop
	        	// below.
	        	b = 0;
	        	// fall back to inserting the items one by one
	        	for (int j = 0; j < i; j++) {
	        		Uri newItemUri = r.insert(BookmarksContract.syncInUri, values[j]);
	        		
	            	if(newItemUri == null) {
	            		String luid = values[j].getAsString("luid");
	            		Log.e(TAG, "processIncomingAdds:  insert returned null uri for luid=" + luid + " !!!!!!!!!!!!!!!");
	            		reportLuidError(luid, SyncGPB.SyncAction.ADD);
	            	} else {
	            		b++;
	            	}
	            }
	        }
	        
	        // bulkInsertCount ends as either bulkInsert's count, when that equalled i, or the
	        // number of single inserts that returned a URI.
	        bulkInsertCount = b + bulkInsertCount;
        }
        
		if (bulkInsertCount > 0) {
			if(DebugConfig.enabled) {
		      Log.d(TAG, "processIncomingAdds: inserted = " + bulkInsertCount + " setting category synced");
			}
			
			SyncHost host = this.getHost();
			host.isCategoryEnabled(SyncGPB.SyncCategoryType.BOOKMARK.getNumber());
		}
		return true;
	}
	
	@Override
	public void performSync() {
		ContentResolver r = getResolver();
		
		if(r == null) {
			Log.e(TAG, "removeAllLocalData:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return;
		}
		if (DebugConfig.enabled) {
		  Log.d(TAG, " BookmarkSyncAdapter.removeAllLocalData() #####");
		}
		
		try {
			r.delete(BookmarksContract.syncInUri, null, null);
		} catch (Exception e) {
			Log.e(TAG, "## nn removeAllLocalData() failed", e);
		}
	}
	
	@Override
	public void processAckedLuids(List<String> ackedLuids) {
		ContentResolver r = getResolver();
		if(r == null) {
			Log.e(TAG, "processDeleteAcks:  CR is null - ABORTING !!!!!!!!!!!!!!!");
			return;
		}
		if (DebugConfig.enabled) {
		  Log.d(TAG, ackedLuids.size() + " BookmarkSyncAdapter.processDeleteAcks() #####");
		}
		
		for(String luid : ackedLuids) {
			int ret = r.delete(BookmarksContract.syncAckUri, "luid=?", new String[] {luid});
        	if(ret <= 0) {
        		Log.e(TAG, "processDeleteAcks:  delete failed for luid = " + luid + " !!!!!!!!!!!!!!!");
        	} 
		}
	}
	
	/**
	 * Returns null when the payload cannot be parsed, because cv is created only after parseFrom
	 * succeeds; callers check for that null and report the luid. A profile id of 0 is replaced by
	 * the host's profile id. Missing fields get defaults, for example ean "UNKNOWN", offsetrmsdk
	 * "0", lastupdated 0 and empty strings for snippet, pagenumber and deviceModel. For instance,
	 * an item with profileId 0 and no ean is stored under the host's profile with ean "UNKNOWN".
	 */
	private ContentValues buildContentValues(SyncGPB.SyncItem item) {
		SyncGPB.BookMarkV1 bookmarkObject = null;
		ContentValues cv = null;
		try {
			bookmarkObject = SyncGPB.BookMarkV1.parseFrom(item.getData());
			long profileId = item.getProfileId();
			
			if (profileId == 0) {
				Log.e(TAG, "getAnnotationItemValues profileId value is 0");
				profileId = getHost().getProfileId();
				if (DebugConfig.enabled) {
				  Log.d(TAG, "getAnnotationItemValues: assigning annotation for ean = " + bookmarkObject.getEan() + " to primary profile: " + profileId);
				}
			}
			
			cv = new ContentValues();
			// This reverses buildBookmarkBytes: true is stored as bookdna 1 and false as 0, which
			// keeps the row inside the bookdna IN (0,1) filter used for outgoing queries.
			int isSideLoad = bookmarkObject.getIsSideLoaded() ? 1 : 0;
			cv.put("bookdna", isSideLoad);
			cv.put("luid", item.getLuid());
			cv.put("profileId", Long.valueOf(profileId));
			cv.put("ean", bookmarkObject.hasEan() ? bookmarkObject.getEan() : "UNKNOWN");
			cv.put("offsetrmsdk", bookmarkObject.hasStartAbsRmsdk() ? bookmarkObject.getStartAbsRmsdk() : "0");
			cv.put("lastupdated", Long.valueOf(bookmarkObject.hasCreated() ? bookmarkObject.getCreated() : 0));
			cv.put("snippet", bookmarkObject.hasSnippet() ? bookmarkObject.getSnippet() : "");
			cv.put("pagenumber", bookmarkObject.hasPageNumber() ? bookmarkObject.getPageNumber() : "");
			
			cv.put("fileVersion", bookmarkObject.hasFileVersion() ? Integer.valueOf(bookmarkObject.getFileVersion()) : 0);
			cv.put("deviceModel", bookmarkObject.hasDeviceName() ? bookmarkObject.getDeviceName() : "");
		} catch (InvalidProtocolBufferException e) {
			Log.e(TAG, "ERROR PARSING BOOKMARK !!!!!!!!", e);
		}		
		
		return cv;
	}

	@Override
	protected boolean processConflicts(List<SyncGPB.SyncItem> items, boolean dryRun) {
		Log.e(TAG, "processIncomingConflicts called");
		return processIncomingUpdates(items, dryRun);
	}

	@Override
	public void deleteProfileData(long fromProfile, long toProfile) {
		ContentResolver r = getResolver();
		int count = r.delete(BookmarksContract.syncInUri, "profileId=?", new String[] {String.valueOf(fromProfile)});
		if (DebugConfig.enabled) {
		  Log.d(TAG, "deleteProfileData: deleted = " + count);
		}
	}

	@Override
	public void processConflictAcks2(List<String> ackLuids) {
		processSuccessAcks2(ackLuids);		
	}
}
