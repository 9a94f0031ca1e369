/*
 * Exposes a SQLite database of configuration and settings tables through content URIs, mapping
 * each URI to a table by its path segments. A private helper creates and upgrades the schema, and
 * on create or upgrade records the installed app version code so that an app upgrade can be
 * flagged. Queries, inserts, updates and deletes each run inside a transaction on the writable
 * database, and writes that change rows notify observers of the URI. One query URI resolves a
 * config key to its most specific row by profile and ean, and another drops and rebuilds the
 * tables. Static helpers read and write key/value rows, storing every value as text.
 */
package com.bn.nook.model.preferences;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import debug.DebugConfig;
import app.entitlements.ProfileManager;
import app.settings.ConfigSettings;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;

public class ConfigProvider extends ContentProvider {

	/**
	 * Set once in onCreate and shared by all CRUD methods and recreateDatabase; the database
	 * itself is opened on the first getWritableDatabase call.
	 */
	protected SQLiteOpenHelper databaseHelper;

	/**
	 * Factory for the open helper, kept separate from onCreate so a subclass can supply a
	 * different helper.
	 */
	protected SQLiteOpenHelper createOpenHelper() {
		return new DatabaseHelper();
	}

	public static final Uri TELTAVIA_URI = Uri
	        .parse("content://com.bn.nook.model.preferences.configprovider/teltavia");
	public static final Uri CONFIGS_URI = Uri
	        .parse("content://com.bn.nook.model.preferences.configprovider/configs");
	public static final Uri QUERY_CONFIGS_PROFILE_EAN_URI = Uri
	        .parse("content://com.bn.nook.model.preferences.configprovider/query_configs_profile_ean");
	public static final Uri USERCONFIGS_URI = Uri
	        .parse("content://com.bn.nook.model.preferences.configprovider/userconfigs");
	public static final Uri BNSTORELOCATIONS_URI = Uri
	        .parse("content://com.bn.nook.model.preferences.configprovider/bnstorelocations");
	public static final Uri RECREATE_URI = Uri
	        .parse("content://com.bn.nook.model.preferences.configprovider/RECREATE");
	public static final Uri SYSTEM_SETTINGS_URI = Uri
	        .parse("content://com.bn.nook.model.preferences.configprovider/system_settings");

	static final String TABLE_TELTAVIA = "teltavia";
	static final String TABLE_CONFIGS = "configs";
	static final String TABLE_USERCONFIGS = "userconfigs";
	static final String QUERY_CONFIGS_PROFILE_EAN = "query_configs_profile_ean";
	static final String TABLE_BNSTORELOCATIONS = "bnstorelocations";
	static final String TABLE_SYSTEM_SETTINGS = "system_settings";

	/**
	 * Splits the path on "/" and returns the first segment that matches a known table name,
	 * ignoring case. For example, "/configs" gives ["", "configs"] and so "configs". A path with
	 * no known segment, such as "/RECREATE", gives null.
	 */
	protected String getTable2(final Uri uri) {
		if (DebugConfig.enabled) {
			Log.d("ConfigProvider","getTable() : uri.toString = " + uri.toString());
		}

		String segments[] = uri.getPath().split("/");
		for (String s : segments) {
			if (s.equalsIgnoreCase(TABLE_TELTAVIA))
				return TABLE_TELTAVIA;

			if (s.equalsIgnoreCase(TABLE_CONFIGS))
				return TABLE_CONFIGS;

			if (s.equalsIgnoreCase(TABLE_USERCONFIGS))
				return TABLE_USERCONFIGS;

			if (s.equalsIgnoreCase(QUERY_CONFIGS_PROFILE_EAN))
				return QUERY_CONFIGS_PROFILE_EAN;

			if (s.equalsIgnoreCase(TABLE_BNSTORELOCATIONS))
				return TABLE_BNSTORELOCATIONS;

			if (s.equalsIgnoreCase(TABLE_SYSTEM_SETTINGS))
				return TABLE_SYSTEM_SETTINGS;

		}

		return null;
	}

	@Override
	public String getType(Uri uri) {
		// The same directory MIME type is returned for every URI, including single-row ones.
		return "vnd.android.cursor.dir/vnd.nook.configs";
	}

	@Override
	public boolean onCreate() {
		databaseHelper = createOpenHelper();
		// Returning true reports a successful start even though no database has been opened yet.
		return true;
	}

	private class DatabaseHelper extends SQLiteOpenHelper {
		public DatabaseHelper() {
			// Version 11 drives onUpgrade; raising it requires a matching "oldVersion <" branch
			// there.
			super(getContext(), "config.db", null, 11);
			Log.d("ConfigProvider.DatabaseHelper", "new DatabaseHelper() called");
		}

        private void putDownloadPreferences(SQLiteDatabase db) {
            Context context = NookApplication.getContext();
            ProfileManager.ProfileInfo pi = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
            // Without a current profile no download preferences are written, so those keys stay
            // absent.
            if (pi == null) return;

            long profileId = pi.getProfileId();
            // Keys carry the profile prefix, so each profile keeps its own ePub and PDF download
            // flags.
            ConfigProvider.putBooleanPreference(db, TABLE_SYSTEM_SETTINGS,
                    NookSystemUtils.getProfilePrefix(profileId) + "pref_lib_enable_show_epub_downloads",
                    NookSystemUtils.isEpubDownloadsEnabled(context,profileId));
            ConfigProvider.putBooleanPreference(db, TABLE_SYSTEM_SETTINGS,
                    NookSystemUtils.getProfilePrefix(profileId) + "pref_lib_enable_show_pdf_downloads",
                    NookSystemUtils.isPdfDownloadsEnabled(context,profileId));
        }

		@Override
		public void onCreate(SQLiteDatabase db) {

			// Every statement uses "if not exists", so onCreate can also be called on an existing
			// database by onUpgrade and recreateDatabase without losing tables it does not drop.
			String tableCreation = "create table if not exists teltavia (_id integer primary key autoincrement, "
					+ "cchashvalue text  NOT NULL, modified_time long   ) ;";

			db.execSQL(tableCreation);
			tableCreation = "create table if not exists configs (_id integer primary key autoincrement, "
					+ "key text  NOT NULL, value text ,modified_time long , profileid text ,ean text  ) ;";

			db.execSQL(tableCreation);

			tableCreation = "create table if not exists userconfigs (_id integer primary key autoincrement, "
					+ "key text  NOT NULL, value text ,modified_time long,  userid text ,profileid text ,ean text  ) ;";

			db.execSQL(tableCreation);

			tableCreation = "create table if not exists " + TABLE_BNSTORELOCATIONS
					+ " (_id integer primary key autoincrement, "
					+ "store_id integer ,latitude real , longitude real , cafe boolean ,  "
					+ "libro boolean ,music boolean ,used_books boolean ,wifi boolean ,"
					+ "kiosk boolean ,store_img_url text ,distance real , nick_name text ,"
					+ "corporate_name text ,address text ,phone text ,directions text ,hours text ,status text  ) ;";

			db.execSQL(tableCreation);

			tableCreation = "create table if not exists "
			        + TABLE_SYSTEM_SETTINGS
			        + " (_id integer primary key autoincrement, "
			        + "key text  NOT NULL, value text ) ;";

			db.execSQL(tableCreation);

			// The unique index makes a duplicate cchashvalue insert into teltavia fail with a
			// constraint exception, which insert catches.
			String sql = String.format("CREATE UNIQUE INDEX IF NOT EXISTS %s ON %s (%s)",
					"idx_unique_teltavia", TABLE_TELTAVIA, "cchashvalue");
			db.execSQL(sql);

			// This index serves the key-and-profileid lookups made by the profile/ean query.
			sql = String.format("CREATE INDEX IF NOT EXISTS %s ON %s (%s,%s)",
					"IDX_CONFIG_KEY", TABLE_CONFIGS, "key", "profileid");
			db.execSQL(sql);
            // A failed package lookup only skips recording the version code; table creation has
            // already finished.
            try {
                putIntPreference(db, TABLE_CONFIGS,
                        "currentVersionCode", getContext().getPackageManager()
                                .getPackageInfo(getContext().getPackageName(), 0).versionCode);
            } catch (Exception e) {

            }

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			String tableCreation = null;
			try {
				// Below version 4, teltavia and configs are dropped with their indexes and rebuilt
				// empty. The other tables are created only if absent.
				if (oldVersion < 4) {
					String sql = String.format("DROP INDEX IF EXISTS %s", "IDX_CONFIG_KEY");
					db.execSQL(sql);
					sql = String.format("DROP INDEX IF EXISTS %s", "idx_unique_teltavia");
					db.execSQL(sql);
					sql = String.format("DROP TABLE IF EXISTS %s", TABLE_TELTAVIA);
					db.execSQL(sql);
					sql = String.format("DROP TABLE IF EXISTS %s", TABLE_CONFIGS);
					db.execSQL(sql);
					onCreate(db);
				}

				// If the stored code differs from the installed one, the old code is kept and an
				// upgrade is flagged. For example, stored 5 and installed 7 write
				// previousVersionCode=5, appUpgrade=true and currentVersionCode=7. After the
				// below-4 rebuild, onCreate has already stored the installed code, so no upgrade
				// flag is set.
				int currentVersion = getIntPreference(db, TABLE_CONFIGS, "currentVersionCode", 0);
				PackageInfo info = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
				if(currentVersion != info.versionCode)
				{
					putIntPreference(db, TABLE_CONFIGS, "previousVersionCode", currentVersion);
					putBooleanPreference(db, TABLE_CONFIGS, "appUpgrade", true);
				}
				putIntPreference(db, TABLE_CONFIGS, "currentVersionCode", info.versionCode);

				// Any exception in this block skips the remaining steps in it, but the version-11
				// step below still runs because it has its own try.
				if (oldVersion < 10) {
					tableCreation = "create table if not exists "
							+ TABLE_BNSTORELOCATIONS + " (_id integer primary key autoincrement, "
							+ "store_id integer ,latitude real , longitude real , cafe boolean ,  "
							+ "libro boolean ,music boolean ,used_books boolean ,wifi boolean ,"
							+ "kiosk boolean ,store_img_url text ,distance real , nick_name text ,"
							+ "corporate_name text ,address text ,phone text ,directions text ,hours text ,status text  ) ;";

					db.execSQL(tableCreation);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (oldVersion < 11) {
				try {
					tableCreation = "create table if not exists "
							+ TABLE_SYSTEM_SETTINGS + " (_id integer primary key autoincrement, "
							+ "key text  NOT NULL, value text ) ;";

					db.execSQL(tableCreation);

					// The download preferences are seeded only when upgrading from below version
					// 11.
					putDownloadPreferences(db);
				} catch (Exception e) {
					Log.e("ConfigProvider.DatabaseHelper", "onUpgrade error: " + e.getMessage());
				}
			}
		}
	}

	@Override
	public int delete(final Uri uri, final String selection, final String[] selectionArgs) {

		// Any row deletion is done inside a transaction that is committed only after db.delete
		// returns.
		final String table = getTable2(uri);

		if(DebugConfig.enabled)
		{
			String args = " ";
			if(selectionArgs != null && selectionArgs.length > 0)
				args = TextUtils.join(" , ", selectionArgs);
			String sql = "Delete Query : Delete From " + table + " Where  : "
					+ selection + "  " + args;
			Log.d("ConfigProvider", sql);
		}
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		int rowsDeleted = 0;
		try {
			rowsDeleted = db.delete(table, selection, selectionArgs);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		// Observers are notified only when at least one row was removed.
		if (rowsDeleted > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}

		return rowsDeleted;

	}

	@Override
	public Uri insert(final Uri uri, final ContentValues values) {
		final String table = getTable2(uri);

		if (values == null) {
			return null;
		}

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// A constraint violation during the insert leaves the row id at 0
		long rowId = 0;
		db.beginTransaction();
		try {
			// The null-column hack lets an empty ContentValues insert a row. Configs and
			// userconfigs use their nullable "value" column, and every other table uses
			// "cchashvalue".
			final String nullColumnHack = table.equalsIgnoreCase(TABLE_CONFIGS) || table.equalsIgnoreCase(TABLE_USERCONFIGS) ? "value" : "cchashvalue";
			rowId = db.insert(table, nullColumnHack, values);
			db.setTransactionSuccessful();
		} catch (SQLiteConstraintException ce) {
			;
		} finally {
			db.endTransaction();
		}
		// SQLiteDatabase.insert returns -1 on failure, which is reported to the caller as null.
		if (rowId < 0) {
			return null;
		}

		// The notification and the result carry the new row id appended to the request URI.
		Uri item = ContentUris.withAppendedId(uri, rowId);
		getContext().getContentResolver().notifyChange(item, null);
		return item;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public Cursor query(final Uri uri, final String[] projection, final String selection,
	        final String[] selectionArgs, final String sortOrder) {

		final String table = getTable2(uri);

		// An unknown table is only acted on when the last segment is RECREATE; every other case
		// returns null with no query.
		if(null == table) {
			if (uri.getLastPathSegment().equalsIgnoreCase("RECREATE")) {
				recreateDatabase();
			}
			return null;
		}

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor queryCursor = null;

		// This path builds its own SQL and ignores projection, selection and sortOrder;
		// selectionArgs hold the key, profile id and ean in that order.
		if (table.equalsIgnoreCase(QUERY_CONFIGS_PROFILE_EAN)) {
			// Picks the most specific config row: key+profile+ean, then key+profile, then key only
			String sqlQuery = null;
			String tableName = TABLE_CONFIGS;
			if (selectionArgs != null && selectionArgs.length > 0) {
				String key = escapeSqlLiteral(selectionArgs[0]);
				// Each UNION branch tags its rows with a rank, where a lower rank is more
				// specific, and "order by imp Limit 1" keeps the best. For example, with key "k",
				// profile "p" and ean "e", a row matching all three ranks 1, a row for "p" with no
				// ean ranks 2, and a row with neither ranks 3.
				String q1 = " Select 3 as imp , * from " + tableName + " where key = '" + key
				        + "' and profileid is null and ean is null ";
				sqlQuery = " Select * from ( " + q1 + " )  order by imp Limit 1 ";

				String q2 = null;
				String prof_id = null;
				if (selectionArgs.length > 1) {
					// Profile and ean values are escaped before being spliced between quotes, as
					// the key is.
					prof_id = escapeSqlLiteral(selectionArgs[1]);
					if (prof_id != null) {
						q2 = " Union Select 2 as imp , * from " + tableName + " where key = '" + key
						        + "' and profileid = '" + prof_id + "' and ean is null ";
						sqlQuery = " Select * from ( " + q1 + q2 + " )  order by imp Limit 1 ";
					}
				}

				if (selectionArgs.length > 2) {
					String ean = escapeSqlLiteral(selectionArgs[2]);
					if (ean != null) {
						String q3 = " Union Select 1 as imp , * from " + tableName + " where key = '"
						        + key + "' and profileid = '" + prof_id + "' and ean ='" + ean
						        + "' ";
						sqlQuery = " Select * from ( " + q1 + q2 + q3 + " )  order by imp Limit 1 ";
					}
				}
			}

			db.beginTransaction();
			try {
				if (DebugConfig.enabled) {
					Log.d("ConfigProvider","Configs SQL :" + sqlQuery);
				}
				// Arguments are already spliced into the text, so no bind arguments are passed.
				queryCursor = db.rawQuery(sqlQuery, null);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} else

		{
			db.beginTransaction();
			try {
				// Other tables pass the caller's arguments through to SQLiteDatabase.query
				// unchanged.
				queryCursor = db.query(table, projection, selection, selectionArgs, null, null,
				        sortOrder);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
		return queryCursor;
	}

	static int getIntPreference(SQLiteDatabase db, String table,
			String key, int defaultValue) {
		return queryIntPreference(db, table, key, defaultValue);
	}
	static void putIntPreference(SQLiteDatabase db, String table,
			String key, int value) {
		storeIntPreference(db, table, key, value);
	}

	static void putStringPreference(final SQLiteDatabase db,final String table,final String key,String text) {
        storePreference(db, table, key, text);
    }

	static void putBooleanPreference(final SQLiteDatabase db,final String table,final String key,boolean value) {
		storeBooleanPreference(db, table, key, value);
    }

	/**
	 * A non-numeric value is read as absent. For example, a stored "abc" returns defaultValue.
	 */
	private static int queryIntPreference(SQLiteDatabase db, String table,
			String key, int defaultValue) {
		// A non-numeric stored value is treated as absent and yields the default.
		String value = ConfigSettings.getRowValue(db,table,key);
		if(value != null){
			try {
				return Integer.parseInt(value);
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		return defaultValue;
	}

	private static void storeIntPreference(SQLiteDatabase db, String table,
			String key, int value) {
		storePreference(db, table, key, Integer.toString(value));
	}

	/**
	 * Works as an upsert: it checks for an existing row with the key, then inserts or updates, so
	 * each key keeps a single row per table.
	 */
	private static void storePreference(SQLiteDatabase db, String table,
			final String key, final String text) {

		if(DebugConfig.enabled)
			Log.d("ConfigProvider", "Preference put : key : " + key+ "; value : "+text);

		if(!ConfigSettings.hasRow(db,table,key)){
			ConfigSettings.insertRow(db,table,key, text);
		}
		else{
			ConfigSettings.updateRow(db,table,key, text);
		}
    }

	private static void storeBooleanPreference(SQLiteDatabase db, String table,
			String key, boolean value) {
		// Booleans are stored as the text "true" or "false".
		storePreference(db, table, key, Boolean.toString(value));
	}

	/**
	 * Drops four tables and lets the helper's onCreate rebuild them empty; userconfigs is not
	 * dropped, so the "if not exists" create keeps its rows.
	 */
	private void recreateDatabase() {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TELTAVIA);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONFIGS);
		db.execSQL("DROP TABLE IF EXIsTS " + TABLE_BNSTORELOCATIONS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYSTEM_SETTINGS);
		databaseHelper.onCreate(db);
	}

	@Override
	public int update(final Uri uri, final ContentValues values, final String selection,
			final String[] selectionArgs) {

		int rowsUpdated = 0;
        // A null ContentValues returns 0 before the database is opened.
        if (values == null) {
            return 0;
        }
		final String table = getTable2(uri);

		if(DebugConfig.enabled)
		{
			String args = " ";
			if(selectionArgs != null && selectionArgs.length > 0)
				args = TextUtils.join(" , ", selectionArgs);
			String sql = "Update Query : Update From " + table + " Where  : "
					+ selection + "  " + args;
			Log.d("ConfigProvider", sql);
		}

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {

			rowsUpdated = db.update(table, values, selection, selectionArgs);
			db.setTransactionSuccessful();

		} catch (RuntimeException e) {
			Log.e("ConfigProvider", "update(): " + e);
			throw e;
		} finally {
			db.endTransaction();
		}

		// As with delete, only updates that change at least one row notify observers.
		if (rowsUpdated > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rowsUpdated;
	}
}
