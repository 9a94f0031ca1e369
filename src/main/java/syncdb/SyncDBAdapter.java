/*
 * Keeps an SQLite mapping between local ids (luid) and server ids (guid), with a modification time
 * and an error marker per item, in one table per sync category. A categoryinfo table holds each
 * category's anchor and start anchor. The nested helper builds the schema on a fresh install and
 * migrates older files step by step up to version 18. Callers construct the adapter and call
 * open() before anything else. Writes can be wrapped in beginTransaction,
 * markTransactionSuccessful and endTransaction, and close() ends the session. Every item method
 * routes its category through tableName, which sends several library categories to the same
 * product table.
 */
package syncdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bn.gpb.sync.SyncGPB.SyncAck;
import com.bn.gpb.sync.SyncGPB.SyncAction;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncError;
import com.bn.gpb.sync.SyncGPB.SyncItem;
import com.bn.gpb.sync.SyncGPB.SyncRequestV1;
import com.bn.gpb.sync.SyncGPB.SyncStatus;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import debug.DebugConfig;

/**
 * This is a DB adapter class for accessing the sync DB.
 *  
 */

public final class SyncDBAdapter {    
    private static final String LOG_TAG = "SyncDBAdapter";
    private static final String kSOSyncDBName = "syncDB.db";
	/**
	 * Set by open(), so every query method and getOldVersion/getNewVersion need open() to have
	 * been called first.
	 */
	private DatabaseHelper dbHelper;
    /**
     * Writable handle obtained in open(); it stays assigned after close(), so it must not be used
     * until open() runs again.
     */
    private SQLiteDatabase database;
    private Context context;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the file's stored version as
	 * oldVersion; every migration step there compares oldVersion against this numbering.
	 */
	private static final int kDBVersion = 18;

    private static final String kCategoryInfoTableName = "categoryinfo";
    private static final String kLUIDField = "luid";
    private static final String kGUIDField = "guid";
    private static final String kModTimeField = "modtime"; 
    
    // 0 if no error, value of SyncAction + 1 if there is an error (to differentiate SyncAction.ADD from no error)
    private static final String kErrorField = "error"; 
    
    /**
     * Holds SyncCategoryType.getNumber(); unique, so each category has at most one anchor row.
     */
    private static final String kCategoryIdField = "catid";
    private static final String kAnchorField = "anchor";
    private static final String kStartAnchorField = "startanchor";

    private static final String kBookmarkTableName = "bookmark";
    private static final String kProductTableName = "product";
    private static final String kReadPositionTableName = "readposition";
    private static final String kAnnotationTableName = "annotation";
    private static final String kDeviceContentTableName = "devicecontent";
    private static final String kVideoLibTableName = "video";
    private static final String kVideoEntTableName = "videoent";
    private static final String kListTableName = "list";

    private static final String kProfileTableName = "profile";
    private static final String kRecommendTableName = "recommend"; 
    private static final String kLendRequestTableName = "lendrequest";
    private static final String kSocialFeedTableName = "socialfeed";
    private static final String kContactTableName = "contact";
    
    private static final String kEntitlementTableName = "entitlement";
        
    /**
     * Columns read by addErrorAcks; it looks them up by name, so their order here does not matter.
     */
    private static final String[] ackColumns = { kGUIDField, kLUIDField, kErrorField };
    
    /**
     * The two stored markers that addErrorAcks reports: failed ADD and failed UPDATE, each encoded
     * as action number + 1 so neither can equal the 0 that means no error. They are bound, in
     * order, to the two placeholders of its IN clause.
     */
    private static final String[] errorActionValues = { 
    				String.valueOf(SyncAction.ADD.getNumber() + 1),
    				String.valueOf(SyncAction.UPDATE.getNumber() + 1)
    				};    
        
    /**
     * Creates and migrates the schema. SQLiteOpenHelper calls onCreate for a new file and
     * onUpgrade when the stored version is below kDBVersion, both from getWritableDatabase in
     * open().
     */
    private static class DatabaseHelper extends SQLiteOpenHelper 
    {
    	/**
    	 * Filled only by onUpgrade, so this and oldVersion stay 0 after onCreate or an open with
    	 * no version change, and getOldVersion/getNewVersion then report 0.
    	 */
    	int newVersion = 0;
    	int oldVersion = 0;
    	boolean created = false;
    	
        DatabaseHelper(Context context) 
        {
            // Opening is lazy: no schema work happens until open() asks for a writable database.
            super(context, kSOSyncDBName, null, kDBVersion);
        }

        /**
         * Creates the anchor table and seeds one row per SyncCategoryType value, every row with
         * anchor and start anchor 0.
         */
        private void createCategoryInfoTable(SQLiteDatabase db){
			Log.d(LOG_TAG, "DatabaseHelper: createCategoryInfoTable");
            
            db.execSQL("create table " + kCategoryInfoTableName + 
            		" (_id integer primary key autoincrement, " +
                    kCategoryIdField + " integer unique, " +
                    kAnchorField + " long, " +
                    kStartAnchorField + " long " +
            		");");
            // initialize the rows as needed; one for each category id 
            // and initial anchor value
            ContentValues values = new ContentValues();
            // The same ContentValues is reused across the loop; only catid is overwritten per
            // category, so both anchors stay 0 on every seeded row.
            values.put(kAnchorField, 0L);
            values.put(kStartAnchorField, 0L);
            for(SyncCategoryType category : SyncCategoryType.values()) {
				if (DebugConfig.enabled) {
					Log.d(LOG_TAG, "createCategoryInfoTable: creating row for category = " 
        				+ category.name() + " value = " + category.getNumber());
				}
                // Because catid is unique, the replace below deletes any row already holding this
                // number before inserting, so each number ends up with exactly one row.
                values.put(kCategoryIdField, category.getNumber());
                // do not do any error detection here. 
                db.replace(kCategoryInfoTableName, null, values);
            }
        }
    	
        /**
         * Builds an item table in which luid and guid are required text and modtime and error may
         * be null. No column except _id is unique, so database.replace on these tables never
         * displaces an older row. Lookups by luid or guid read only the first match. Rows inserted
         * later without an error value hold null here, not 0.
         */
        private void createTable(SQLiteDatabase db, String tableName) {
        	
			if (DebugConfig.enabled) {
				Log.d(LOG_TAG,
						"DatabaseHelper: createTable " + tableName);
			}
            db.execSQL("create table " + tableName + 
            		" (_id integer primary key autoincrement, " +
                    kLUIDField + " text not null, " +
                    kGUIDField + " text not null, " +
            		kModTimeField + " long, " +
            		kErrorField + " integer " +
            		");");
            
            created = true;
        }

        /**
         * Looks the name up in sqlite_master and creates the table only when absent, so repeated
         * upgrades leave existing tables and rows alone.
         */
        private void createTableIfMissing(SQLiteDatabase db, String tableName) {
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                    new String[] { tableName });
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (!exists) {
                createTable(db, tableName);
            }
        }
        
        /**
         * Fresh-install path: builds the anchor table and all fourteen item tables at the current
         * layout; onUpgrade does not run for a file created here.
         */
        @Override
        public void onCreate(SQLiteDatabase db) { 
            Log.d(LOG_TAG, "DatabaseHelper");
            createCategoryInfoTable(db);
            
            createTable(db, kProductTableName);
            createTable(db, kBookmarkTableName);
            createTable(db, kReadPositionTableName);
            createTable(db, kAnnotationTableName);
            createTable(db, kContactTableName);
            createTable(db, kRecommendTableName);
            createTable(db, kLendRequestTableName);
            createTable(db, kSocialFeedTableName);
            createTable(db, kDeviceContentTableName);
            createTable(db, kProfileTableName);
            createTable(db, kEntitlementTableName);
            createTable(db, kVideoLibTableName);
            createTable(db, kVideoEntTableName);
            createTable(db, kListTableName);
        }
              
        /**
         * Runs the version steps in order, each gated on oldVersion, so one upgrade from an old
         * file passes through every later step. For example, from version 9 it skips the version 1
         * and up-to-5 blocks and creates videoent (<10). It then resets the VIDEOLIBRARY anchor
         * (<11), adds startanchor (<17) and creates list (<18). Finally it ensures the profile,
         * entitlement and video tables exist.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if (DebugConfig.enabled) {
				Log.d(LOG_TAG,
						"Upgrading database from version " + oldVersion + " to "
								+ newVersion);
			}
            
            // Recorded so the adapter's getOldVersion/getNewVersion can show callers that this
            // open() migrated the file.
            this.newVersion = newVersion;
            this.oldVersion = oldVersion;
            
            // True only when coming from version 1; the up-to-5 step uses it to skip ALTERs on
            // tables this branch has just recreated with the error column.
            boolean modifyForEncryption = false;
            // Version 1 step: the LIBRARY anchor row is moved to LIBRARYOBJECT's catid. Any
            // existing LIBRARYOBJECT row is deleted first because catid is unique, and the UPDATE
            // would otherwise collide with it.
            if (oldVersion == 1) {
                	modifyForEncryption = true;
                	if (DebugConfig.enabled) {
						Log.d(LOG_TAG, "Will change category info id from: "
								+ SyncCategoryType.LIBRARY.getNumber() + " to "
								+ SyncCategoryType.LIBRARYOBJECT.getNumber());
					}
                	
                	{
                		// Move the LIBRARY anchor record to LIBRARYOBJECT
                		SyncCategoryType fromCatType = SyncCategoryType.LIBRARYOBJECT;

                		// Remove the existing LIBRARYOBJECT anchor record
                		db.execSQL("DELETE FROM " + kCategoryInfoTableName +
                				" WHERE " + kCategoryIdField +
                				"=" + fromCatType.getNumber());

                		// Give the LIBRARY record the LIBRARYOBJECT category id
                		db.execSQL("UPDATE " + kCategoryInfoTableName + 
                				   " SET " + kCategoryIdField + 
                				   "=" + fromCatType.getNumber() +
                				   " WHERE " + kCategoryIdField + 
                				   "=" + SyncCategoryType.LIBRARY.getNumber());
                	}

                	// Create new tables
                	createTable(db, kLendRequestTableName);
                	// Lend request and social feed tables are created fresh here with the current
                	// layout, error column included.
                	createTable(db, kSocialFeedTableName);
                	// Recreate the contact table
                	db.execSQL("DROP TABLE IF EXISTS " + kContactTableName);
                	// Dropping contact discards its rows. The ABC anchor, for the category
                	// tableName maps to contact, is then set back to 0 so it matches the empty
                	// table.
                	createTable(db, kContactTableName);
                	// Reset the sync anchor to 0.
                    db.execSQL("UPDATE " + kCategoryInfoTableName + 
                    		" SET " + kAnchorField + "=0" +
                    		" WHERE " + kCategoryIdField + 
                    		"=" + SyncCategoryType.ABC.getNumber());
            } else if (oldVersion == 2 || oldVersion == 3) {
                	// Versions 2 and 3 are only logged; they still fall through to every step
                	// below.
                	Log.d(LOG_TAG, "Unexpected Sync DB found. not supporting upgrade of oldVersion = " + oldVersion );
            }

            // Make sure the LENDREQUEST and SOCIALFEED anchor rows exist
			if (DebugConfig.enabled) {
				Log.d(LOG_TAG,
						"onUpgrade: checking LENDREQUEST ("
								+ SyncCategoryType.LENDREQUEST.getNumber()
								+ ") anchor value");
			}
			{
				// Inserts a LENDREQUEST anchor row with anchor 0 only when the query finds none;
				// an existing anchor keeps its value.
				String[] columns = { kAnchorField };
				String selection = kCategoryIdField + "=?";
				SyncCategoryType catType = SyncCategoryType.LENDREQUEST;
				String[] selectionArgs = { String.valueOf(catType.getNumber()) };

				boolean distinct = true;
				// With catid unique, this returns at most one row.
				Cursor cursor = db.query(distinct, kCategoryInfoTableName, columns, selection, selectionArgs, null, null, null, null);

				// A null cursor is treated like a missing row, so the insert also runs in that
				// case.
				if (null != cursor && cursor.moveToFirst()) {
					long anchor = cursor.getLong(cursor.getColumnIndex(kAnchorField));
					if (DebugConfig.enabled) {
						Log.d(LOG_TAG, "onUpgrade: anchor value for LENDREQUEST: = " + anchor);
					}
				} else {
					if (DebugConfig.enabled) {
						Log.d(LOG_TAG, "onUpgrade: anchor value for LENDREQUEST not found in db");
					}

					// Only anchor and catid are written. Before version 17 the startanchor column
					// does not exist yet at this point, because it is added further down, so
					// naming it here would fail.
					ContentValues values = new ContentValues();
					values.put(kAnchorField, 0L);
					values.put(kCategoryIdField, catType.getNumber());
					db.insert(kCategoryInfoTableName, null, values);
				}

				if (null != cursor) {
					cursor.close();
				}
			}

			if (DebugConfig.enabled) {
				Log.d(LOG_TAG,
						"onUpgrade: checking SOCIALFEED ("
								+ SyncCategoryType.SOCIALFEED.getNumber()
								+ ") anchor value");
			}
			{
				// Same existence check as above for the SOCIALFEED anchor row, except that the
				// missing case is not logged.
				String[] columns = { kAnchorField };
				String selection = kCategoryIdField + "=?";
				SyncCategoryType catType = SyncCategoryType.SOCIALFEED;
				String[] selectionArgs = { String.valueOf(catType.getNumber()) };

				boolean distinct = true;
				Cursor cursor = db.query(distinct, kCategoryInfoTableName, columns, selection, selectionArgs, null, null, null, null);

				if (null != cursor && cursor.moveToFirst()) {
					long anchor = cursor.getLong(cursor.getColumnIndex(kAnchorField));
					if (DebugConfig.enabled) {
						Log.d(LOG_TAG, "onUpgrade: anchor value for SOCIALFEED: = " + anchor);
					}
				} else {
					ContentValues values = new ContentValues();
					values.put(kAnchorField, 0L);
					values.put(kCategoryIdField, catType.getNumber());
					db.insert(kCategoryInfoTableName, null, values);
				}

				if (null != cursor) {
					cursor.close();
				}
			}

            // Files at version 5 or lower get the error column on their item tables. DEFAULT 0
            // gives every existing row the no-error value.
            if (oldVersion <= 5) {
                	// add error columns here. 
                	String sql = "ALTER TABLE " + kProductTableName + 
                			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                	db.execSQL(sql);
                	
                	sql = "ALTER TABLE " + kBookmarkTableName + 
        			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                	db.execSQL(sql);
                	
                	sql = "ALTER TABLE " + kReadPositionTableName + 
        			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                	db.execSQL(sql);
                	
                	sql = "ALTER TABLE " + kAnnotationTableName + 
        			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                	db.execSQL(sql);
                	
                	sql = "ALTER TABLE " + kRecommendTableName + 
        			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                	db.execSQL(sql);
                	
                	if (!modifyForEncryption) {
                		// when upgrading from version 1 these tables were recreated
                		// with the error column above, so only alter them otherwise.
                    	sql = "ALTER TABLE " + kSocialFeedTableName + 
            			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                    	db.execSQL(sql);
                    	
                    	sql = "ALTER TABLE " + kLendRequestTableName + 
            			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                    	db.execSQL(sql);
                    	
                    	sql = "ALTER TABLE " + kContactTableName + 
            			" ADD COLUMN " + kErrorField + "  INTEGER DEFAULT 0;";  
                    	db.execSQL(sql);                		
                	}
                	
                	// create the new table now. 
                	createTable(db, kDeviceContentTableName);
            }
                
			// Each remaining step is its own if. An upgrade from 5 therefore runs the <10, <11,
			// <17 and <18 steps in turn after the block above.
			if (oldVersion < 10) {
				createTable(db, kVideoEntTableName);
			}

			// Sets the VIDEOLIBRARY anchor to 0; if that category has no anchor row, the UPDATE
			// changes nothing and no row is added.
			if (oldVersion < 11) {
				db.execSQL("UPDATE " + kCategoryInfoTableName + " SET "
						+ kAnchorField + "=0" + " WHERE " + kCategoryIdField
						+ "=" + SyncCategoryType.VIDEOLIBRARY.getNumber());
			}
				
			// DEFAULT 0 means every existing category row reads a start anchor of 0 after this
			// step.
			if (oldVersion < 17) {
				db.execSQL("ALTER TABLE " + kCategoryInfoTableName
					+ " ADD COLUMN " + kStartAnchorField + "  LONG DEFAULT 0");
			}

			if (oldVersion < 18) {
				createTable(db, kListTableName);
			}

			// These tables were created only in onCreate, so add them if an upgrade path lacks them.
			createTableIfMissing(db, kProfileTableName);
			// These checks run on every upgrade whatever oldVersion is, and create only the tables
			// that are absent.
			createTableIfMissing(db, kEntitlementTableName);
			createTableIfMissing(db, kVideoLibTableName);
        }
    }    
    
    /**
     * SyncDBAdapter constructor.
     * Clients of this class have to open() this DBAdapter and do the required work and finally
     * close() it.
     * @param ctx The context invoking an instance of this class.
     */
    public SyncDBAdapter(Context ctx)
    {
		if (DebugConfig.enabled) { Log.d(LOG_TAG, "SyncDBAdapter constructed"); }
        // open() does not use this context; it hands NookApplication.getMainContext() to the
        // helper.
        this.context = ctx;
    }

    /**
     * Builds a new helper on each call and gets a writable database, which runs onCreate or
     * onUpgrade when the file is new or older than version 18. Returns this so a call can be
     * chained onto the constructor.
     */
    public SyncDBAdapter open()
    {
        Log.d(LOG_TAG, "open()");
        dbHelper = new DatabaseHelper(NookApplication.getMainContext());
        database = dbHelper.getWritableDatabase(); 
		// Turns off the locks SQLiteDatabase takes around its critical sections, so this handle
		// should be used from one thread at a time.
		database.setLockingEnabled(false);
        
        return this;
    }

    public void close()
    {
        Log.d(LOG_TAG, "close()");
        // Closes the database obtained in open(); queries through this adapter fail until open()
        // is called again.
        dbHelper.close();
    }
    
    public void beginTransaction()
    {
		// Starts a non-exclusive transaction, so other connections can still read while it is
		// open. It must be paired with endTransaction, and changes commit only if
		// markTransactionSuccessful ran before that call; otherwise they roll back.
		database.beginTransactionNonExclusive();
    }
    
    public void endTransaction()
    {
        database.endTransaction();
    }
   
    public void markTransactionSuccessful()
    {
        database.setTransactionSuccessful();
    }

    /**
     * Maps a sync category to its item table. LIBRARY, LIBRARYSTATE and LIBRARYOBJECT all map to
     * product, so their luids share one table. A category not listed yields null, so a new
     * category needs an entry both here and in onCreate/onUpgrade.
     */
    private String tableName(SyncCategoryType category)
    {
        String tableName = null;
        
        if (SyncCategoryType.BOOKMARK == category) {
            tableName = kBookmarkTableName;
        } else if (SyncCategoryType.LIBRARY == category 
        		|| SyncCategoryType.LIBRARYSTATE == category
                || SyncCategoryType.LIBRARYOBJECT == category) {
            tableName = kProductTableName;
        } else if (SyncCategoryType.READPOSITION == category) {
            tableName = kReadPositionTableName;
        } else if (SyncCategoryType.ANNOTATION == category) {
            tableName = kAnnotationTableName;
        } else if (SyncCategoryType.ABC == category) {
            tableName = kContactTableName;
        } else if (SyncCategoryType.RECOMMENDFROMFRIEND == category) {
            tableName = kRecommendTableName;
        } else if (SyncCategoryType.LENDREQUEST == category) {
            tableName = kLendRequestTableName;
        } else if (SyncCategoryType.SOCIALFEED == category) {
            tableName = kSocialFeedTableName;
        } else if (SyncCategoryType.DEVICECONTENT == category) {
            tableName = kDeviceContentTableName;
        } else if (SyncCategoryType.USERPROFILES == category) {
            tableName = kProfileTableName;
        } else if (category == SyncCategoryType.ENTITLEMENT) {
        	tableName = kEntitlementTableName;
        } else if (category == SyncCategoryType.VIDEOLIBRARY) {
        	tableName = kVideoLibTableName;
        } else if (category == SyncCategoryType.VIDEOENTITLEMENT) {
        	tableName = kVideoEntTableName;
        } else if (category == SyncCategoryType.LIST) {
        	tableName = kListTableName;
		}
        
        // Only debug builds throw. Otherwise null is returned, and resetErrorValues is the one
        // caller that checks for it before querying.
        if (tableName == null && DebugConfig.enabled) {
			throw new RuntimeException("No table exists for category: "
					+ category);
		}
        return tableName;
    }

    /**
     * Finds the local id for a server guid, or null when no row has it. Since guid is not unique,
     * only the first returned row is used, in no defined order.
     */
    public String getLuid(SyncCategoryType category, String guid)
    {
        String luid = null;

        String table = tableName(category);
        String[] columns = { kLUIDField };
        String selection = kGUIDField + "=?";
        String[] selectionArgs = { guid };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        boolean distinct = true;
        
		Cursor cursor = database.query(distinct, table, columns, selection,
				selectionArgs, groupBy, having, orderBy, null);
        if (cursor.moveToFirst()) {
            luid = cursor.getString(0);
        }
        cursor.close();
        
        return luid;
    }
    
    /**
     * Reverse of getLuid: returns the guid stored for a luid, or null when the luid is unknown;
     * only the first matching row counts.
     */
    public String getGuid(SyncCategoryType category, String luid)
    {
        String guid = null;
                      
        String table = tableName(category);
        String[] columns = { kGUIDField };
        String selection = kLUIDField + "=?";
        String[] selectionArgs = { luid };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        
        boolean distinct = true;
        Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
                
        if (cursor.moveToFirst()) {
            guid = cursor.getString(0);
        }
        cursor.close();
        
        return guid;
    }

    /**
     * Returns 0 when the luid is absent, the same value a stored modtime of 0 gives, so a 0 result
     * does not prove the item exists.
     */
    public long getModTime(SyncCategoryType category, String luid)
    {
        long modTime = 0;
                      
        String table = tableName(category);
        String[] columns = { kModTimeField };
        String selection = kLUIDField + "=?";
        String[] selectionArgs = { luid };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        
        boolean distinct = true;
        Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
                
        if (cursor.moveToFirst()) {
            modTime = cursor.getLong(0);
        } else {
			if (DebugConfig.enabled) {
				Log.d(LOG_TAG,
						"getItemModTime got cursor null or empty while called for category = "
								+ category + "(" + category.getNumber()
								+ ") luid = " + luid);
			}
        }
		if (DebugConfig.enabled) {
			Log.d(LOG_TAG, "getItemModTime modTime= "
					+ String.valueOf(modTime) + "; luid = " + luid);
		}
        cursor.close();
        
        return modTime;
    }

    /**
     * Sets guid and modtime on every row with this luid and leaves the error column as it was.
     * Returns false when no row matched, which upsertItem uses to fall back to an insert.
     */
    public boolean updateItem(SyncCategoryType category, String luid, String guid, long modTime)
    {
        boolean status = true;
                
        String table = tableName(category);
                
		ContentValues values = new ContentValues();
        values.put(kGUIDField, guid);
        values.put(kModTimeField, modTime);
        
        String whereClause = kLUIDField + "=?";
        String[] whereArgs = { luid };
        
        // NOTE: We don't do error detection, if the entry does not exist in the table
        int nRowsUpdated = database.update(table, values, whereClause, whereArgs);
        
        if (nRowsUpdated <= 0) {
            status = false;
        }
        
        return status;
    }

    /**
     * Adds a new row with luid, guid and modtime; error is not set, so it is null on this row.
     * Returns false only when SQLite reports failure with row id -1.
     */
    public boolean replaceItem(SyncCategoryType category, String luid, String guid, long modTime)
    {
        boolean status = true;
    
        String table = tableName(category);
        
		ContentValues values = new ContentValues();
        
        values.put(kLUIDField, luid);
        values.put(kGUIDField, guid);
		values.put(kModTimeField, modTime);

        long rowId = database.replace(table, null, values); // same as insert
        
        if (rowId == -1) {
            status = false;
        }
        
        return status;
    }
    
    /**
     * Updates the row for item with specified luid if present in the database
     * Else, inserts the item into the database
     * This is recommended over any other method if you can not be sure if item exists or not.
     */
 
    public boolean upsertItem(SyncCategoryType category, String luid, String guid, long modTime) {
    	// Update is tried first so an existing row keeps its _id and error marker; only a luid
    	// with no row leads to the insert.
    	boolean status = updateItem(category, luid, guid, modTime);
    	if (status) {
    		return true;
    	}
    	// updateItem failed!; guid-luid does not exist in db.
    	// attempt to replace item
    	return replaceItem(category, luid, guid, modTime);        
    }
    
    public boolean deleteItem(SyncCategoryType category, String luid)
    {
        boolean deleted = false;
        
        String table = tableName(category);
        
        String selection = null;
        String[] selectionArgs = null;
        
        // A null luid becomes the always-true selection 1, which deletes every row in the
        // category's table. For any library category that empties product for all three of them.
        // The result is true when at least one row was removed.
        if (luid == null) {
            selection = "1"; // fake selection
        } else {
            selection = kLUIDField + "=?";
            selectionArgs = new String[] { luid };
        }
        
        int count = database.delete(table, selection, selectionArgs);
        
        if (count > 0) {
            deleted = true;
        }
        
        return deleted;
    }
    
    /**
     * Reads the anchor for a raw category number. It returns 0 both when the category has no row
     * and when the stored anchor is 0, so callers cannot tell those apart.
     */
    public long getAnchor(int categoryId)
    {
    	if (DebugConfig.enabled) { 
    		Log.d(LOG_TAG, "getCategoryInfo() categoryId = " + categoryId);
    	}
        
    	long anchor = 0L;
    	
        String table = kCategoryInfoTableName;
        boolean distinct = true;
        String[] columns = { kAnchorField };
        String selection = kCategoryIdField + "=?";
        String[] selectionArgs = { String.valueOf(categoryId) };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor.moveToFirst()) {
            anchor = cursor.getLong(cursor.getColumnIndex(kAnchorField));
            if (DebugConfig.enabled) { 
            	Log.d(LOG_TAG, "anchor value for category: " + categoryId + " = "+anchor); 
            }
        }
        cursor.close();

        return anchor;
    }
    
    /**
     * Same lookup as getAnchor but for the startanchor column, with the same 0 result when the row
     * is missing.
     */
    public long getStartAnchor(int categoryId)
    {
    	if (DebugConfig.enabled) {
    		Log.d(LOG_TAG, "getCategoryStartAnchor() categoryId = " + categoryId);
    	}
        
    	long anchor = 0L;
        
        String table = kCategoryInfoTableName;
        boolean distinct = true;
        String[] columns = { kStartAnchorField };
        String selection = kCategoryIdField + "=?";
        String[] selectionArgs = { String.valueOf(categoryId) };
        String groupBy = null;
        String having = null;
        String orderBy = null;
        String limit = null;

        Cursor cursor = database.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
        if (cursor.moveToFirst()) {
            anchor = cursor.getLong(cursor.getColumnIndex(kStartAnchorField));
            if (DebugConfig.enabled) { 
            	Log.d(LOG_TAG, "start anchor value for category: " + categoryId + " = " + anchor); 
            }
        }
        cursor.close();
        
        return anchor;
    }
    
    /**
     * Changes only an existing row: if the category has no anchor row, nothing is inserted and
     * false is returned. Writing catid back is a no-op because it equals the WHERE value.
     */
    public boolean updateCategoryAnchor(SyncCategoryType category, long anchor)
    {
    	int categoryId = category.getNumber();
        if (DebugConfig.enabled) { 
        	Log.d(LOG_TAG, "updateCategoryAnchor() categoryId = " 
        			+ categoryId + " anchor = " + anchor); 
        }
        String whereClause = kCategoryIdField + "=?";
        String[] whereArgs = { String.valueOf(categoryId) };
        
		ContentValues values = new ContentValues();

        values.put(kCategoryIdField, categoryId);
        values.put(kAnchorField, anchor);
        
        int nRowsUpdated = database.update(kCategoryInfoTableName, values, whereClause, whereArgs);
        return (nRowsUpdated > 0);
    }
    
    /**
     * Same as updateCategoryAnchor but writes startanchor, leaving the anchor value untouched.
     */
    public boolean updateCategoryStartAnchor(SyncCategoryType category, long anchor)
    {
    	int categoryId = category.getNumber();
        if (DebugConfig.enabled) { 
        	Log.d(LOG_TAG, "updateCategoryStartAnchor() categoryId = " 
        			+ categoryId + " anchor = " + anchor); 
        }
        String whereClause = kCategoryIdField + "=?";
        String[] whereArgs = { String.valueOf(categoryId) };
        
		ContentValues values = new ContentValues();

        values.put(kCategoryIdField, categoryId);
        values.put(kStartAnchorField, anchor);
        
        int nRowsUpdated = database.update(kCategoryInfoTableName, values, whereClause, whereArgs);
        return (nRowsUpdated > 0);
    }
    
 
  /**
     * Finds the guid and modtime for the luid of the given SyncItem builder and sets them on it.
     * @param itemBuilder the SyncItem builder whose luid is looked up.
     * @return true if guid and modtime were retrieved successfully. false else. 
     */
    public boolean populateGuidAndModtime(SyncItem.Builder itemBuilder){
    	
    	SyncCategoryType category = itemBuilder.getCategoryType();
        String luid = itemBuilder.getLuid();
        String guid = null;
        long modTime = 0;
		if (DebugConfig.enabled) {
			Log.d(LOG_TAG,
					"populateGuidAndModtime called for category = " + category
							+ "(" + category.getNumber() + ") luid = " + luid);
		}
        String[] columns = { kGUIDField, kModTimeField };
        // Rows are not collapsed here, unlike getGuid, but only the first row is read either way.
        boolean distinct = false;
        String selection = kLUIDField + "=?";
        String[] selectionArgs = { luid };
                        
        Cursor cursor = database.query(distinct, tableName(category), columns, selection, selectionArgs, null, null, null, null);
        if (DebugConfig.enabled) { 
        	Log.d(LOG_TAG, "populateGuidAndModtime: cursor count = " + cursor.getCount()); 
        }

        boolean retval = false; 
        // A fresh cursor sits before the first row, so moveToNext lands on row 0, the same as
        // moveToFirst.
        if (cursor.moveToNext()) {
                guid = cursor.getString(cursor.getColumnIndex(kGUIDField));	
                modTime = cursor.getLong(cursor.getColumnIndex(kModTimeField));
                // The builder is changed only when a row is found; on false it keeps whatever guid
                // and modtime it already had.
                itemBuilder.setGuid(guid);
                itemBuilder.setModTime(modTime);
                retval = true;
        } else {
        	Log.d(LOG_TAG, "populateGuidAndModtime: Unable to find luid " + luid + " in the DB!");
        }
        cursor.close();
        return retval; 
    }
    
    
    /**
     * Records the given action as a processing error for the item with the given luid.
     * @return true if successful. false else. 
     */
    public boolean recordProcessingError(String luid, SyncCategoryType cat, SyncAction action){

    	if (DebugConfig.enabled) { 
    		Log.d(LOG_TAG, "recordProcessingError called for category = " + cat
					+ "(" + cat.getNumber() + ")");
		}
        ContentValues values = new ContentValues();
        // Stores action + 1 so the marker is never 0. For example, an action numbered 1 is stored
        // as 2, and addErrorAcks subtracts 1 to recover it.
        values.put(kErrorField, action.getNumber() + 1);
        
        String whereClause = kLUIDField + "=?";
        String[] whereArgs = { luid };
        
        // Marks every row with this luid in the category's table; returns false when the luid has
        // no row, so nothing will be reported for it.
        int nRowsUpdated = database.update(tableName(cat), values, whereClause, whereArgs);
        
        if (nRowsUpdated <= 0) {
        	Log.d(LOG_TAG, "recordProcessingError: could not record processing error for luid = " + luid + " in SyncCategory = " + cat); 
        	return false; 
        } 
        
        if (DebugConfig.enabled) { 
        	Log.d(LOG_TAG, "recordProcessingError: recorded error for luid = " + luid); 
        }
        return true; 

    }

    /**
     * This method adds error acknowledgements for the specified category to the 
     * provided SyncRequest.
     */
    public void addErrorAcks(SyncCategoryType cat, SyncRequestV1.Builder syncReqBuilder){
    	if (DebugConfig.enabled) { 
    		Log.d(LOG_TAG, "addSyncAcksForErrors called for category = " + cat
					+ "(" + cat.getNumber() + ")");
		}
        
        String table = tableName(cat);
        
        // Only rows whose marker equals one of the two errorActionValues match. Rows with 0, null
        // or any other recorded action are not reported.
        String whereClause = "(" + kErrorField + " in (?, ?))";
        String[] whereArgs = errorActionValues;
        
        Cursor cursor = database.query(table, ackColumns, whereClause, whereArgs, null, null, null);
        
        int count = 0; 
        // Returns without touching the request builder when the cursor is null or empty; the empty
        // cursor is closed first.
        if (cursor != null) {
            count = cursor.getCount();
            if (count <= 0) {
                cursor.close();
                return;
            } else {
	        	if (DebugConfig.enabled) { 
	        		Log.d(LOG_TAG, "addSyncAcksForErrors: query returned non empty curor with count = " + count);
	        	}
            }    
        } else {
        	return;
        }
        
        int guidIndex = cursor.getColumnIndex(kGUIDField);
        int luidIndex = cursor.getColumnIndex(kLUIDField); 
        int actionIndex = cursor.getColumnIndex(kErrorField);
        
        // there are count records to get. 
        // process them and add SyncAck
        while (cursor.moveToNext()) {
        	if (DebugConfig.enabled) { 
        		Log.d(LOG_TAG, "addSyncAcksForErrors: adding SyncAck for luid = " + cursor.getString(luidIndex));
        	}
        	// add them in to the new ErrorAcks list. 
            SyncAck.Builder syncAckBuilder = SyncAck.newBuilder();
            syncAckBuilder.setGuid(cursor.getString(guidIndex));
            String lluid = cursor.getString(luidIndex);
            syncAckBuilder.setLuid(lluid);
            // The query admits only ADD + 1 and UPDATE + 1, so subtracting 1 here always yields
            // ADD or UPDATE.
            SyncAction action = SyncAction.valueOf(cursor.getInt(actionIndex) - 1);
            syncAckBuilder.setAction(action);
            syncAckBuilder.setCategoryType(cat);
            // Every ack carries the same fixed code and description, because the table stores only
            // which action failed, not why.
            SyncError syncError = SyncError.newBuilder().setErrorCode("1000").setErrorDesc("Error processing").build(); 
            syncAckBuilder.setError(syncError);
            syncAckBuilder.setStatus(SyncStatus.ERROR_STATUS); // we are reporting an error.
            SyncAck ack = syncAckBuilder.build(); 
            // Acks are appended. Calling this twice for a category without resetErrorValues in
            // between adds each failed item twice.
            syncReqBuilder.addErrorAcks(ack); 
        }

        cursor.close();
        
    }
    
    /**
     * Clears the recorded processing errors for the given category.
     */
    public void resetErrorValues(SyncCategoryType cat){
    	if (DebugConfig.enabled) { 
    		Log.d(LOG_TAG, "resetErrorValues called for Category = " + cat);
    	}
    	// The null branch is reached only in non-debug builds, because with DebugConfig.enabled
    	// tableName throws first.
    	String tablename = tableName(cat);
    	if(tablename != null)  {
	        // Clears every positive marker back to 0. Rows with a null error do not match > 0 and
	        // stay null.
	        String sql = "UPDATE " + tablename + " SET " + kErrorField + " = 0 WHERE " + kErrorField + ">0";
	        database.execSQL(sql); 
    	} else {
    	    if (DebugConfig.enabled) { 
	    		Log.d(LOG_TAG, "recordProcessingError: ignoring: no table for cat = " + cat );
    	    }
    	}
    }

	/**
	 * Version onUpgrade started from during open(); 0 when no upgrade ran. Needs open() first,
	 * since dbHelper is set there.
	 */
	public int getOldVersion() {
		return dbHelper.oldVersion;
	}

	/**
	 * Target version passed to onUpgrade, which equals kDBVersion; 0 when open() found the file
	 * already current or created it fresh.
	 */
	public int getNewVersion() {
		return dbHelper.newVersion;
	}
}
