/*
 * Exposes one SQLite table through a content provider that recognises a single URI path, "client".
 * Insert, query, update and delete each match the URI first and throw IllegalArgumentException for
 * anything else. The inner helper builds the full schema on a fresh install and adds columns step
 * by step when an older database is opened. Insert, update and delete notify the content resolver,
 * and query registers its cursor on the request URI, so open cursors see those writes.
 */
package com.bn.nook.drpreader.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;

import reader.theme.DebugFlags;
import cloud.CloudInitializer;

/*
 * ReaderLocalProvider serves as a local database
 * for storing local reader information.
 * Stored info includes book offset and last updated info.
 */
public class ReaderLocalProvider extends ContentProvider 
{
	public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.drp.local/client");
	private static final String AUTHORITY = "com.lorvoro.app.lib.providers.drp.local";
	/**
	 * Match code for the "client" path, the only path registered with the matcher;
	 * UriMatcher.match returns NO_MATCH for every other URI.
	 */
	private static final int APPS_INFO = 6;
	private static final String CLIENTINFO_TABLE = "readerlocal";
	private UriMatcher uriMatcher;
	private ReaderLocalDatabaseHelper dbHelper;


	/**
	 * Non-static so its constructor can call the provider's getContext(), which means it can only
	 * be built once the provider has a context, as in onCreate.
	 */
	private class ReaderLocalDatabaseHelper extends SQLiteOpenHelper 
	{
		private static final int VERSION = 6;
		private static final String DATABASE_NAME = "drpreaderlocal.db";

		public ReaderLocalDatabaseHelper() {
			super(getContext(), DATABASE_NAME, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) 
		{		
			// On a fresh install only this runs, never onUpgrade, so this statement must already
			// hold every column that the upgrade steps add.
			String create_offset_table = 
					"create table " + CLIENTINFO_TABLE + " (" +
					"_id" + " integer primary key autoincrement, " +
					"ean" + " text , " +
					"offsetrmsdk" + " text default '-1', " +
					"pagenumber" + " text , " +
					"totalpages" + " text , " +
					"lastupdated" + " long , " +
					"bookdna" + " int , " +
					"markAsRead" + " boolean default 0, " +
					"fileVersion INT DEFAULT 0," +
					"deviceModel TEXT, " +
					"profileId" + " long default 0" + 
					") "						
					;
			db.execSQL(create_offset_table);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		{
			if (DebugFlags.DEBUG)
				Log.d("ReaderLocalProvider", " [DRP]      [DatabaseHelper: onUpgrade called: oldVersion] = " + oldVersion + " newVersion: " + newVersion);

			// Each step tests "less than" rather than an exact version, so a database several
			// versions behind runs every later step in order; for example oldVersion 3 adds
			// profileId, then markAsRead, then the two version-6 columns.
			if(oldVersion < 4){
				db.execSQL("ALTER TABLE " + CLIENTINFO_TABLE +  " ADD COLUMN profileId "+ " LONG DEFAULT 0;");
			}
			if(oldVersion < 5){
				db.execSQL("ALTER TABLE " + CLIENTINFO_TABLE +  " ADD COLUMN markAsRead "+ "BOOLEAN DEFAULT 0;");
			}
			if(oldVersion < 6){
				// An SQLException here is logged and swallowed, so onUpgrade returns normally and
				// SQLiteOpenHelper still records version 6; the step is then not retried, and if
				// the first ALTER fails the second does not run.
				try {
					db.execSQL("ALTER TABLE " + CLIENTINFO_TABLE +  " ADD COLUMN fileVersion INT DEFAULT 0;");
					db.execSQL("ALTER TABLE " + CLIENTINFO_TABLE +  " ADD COLUMN deviceModel TEXT;");
				} catch(SQLException se) {
					CrashTracker.leaveBreadcrumb("Upgrade DRP LRP db to version 6 failed");
					Log.e("ReaderLocalProvider","Upgrade DRP LRP db to version 6 failed");
				}
			}
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) 
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		int count;
		// Only the "client" path is accepted. The return value is the number of rows deleted.
		switch (uriMatcher.match(uri))
		{
		case APPS_INFO:
			// With a null selection SQLiteDatabase.delete removes every row; the returned count is
			// what the caller gets back.
			count = db.delete(CLIENTINFO_TABLE, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		return count;
	}

	@Override
	public String getType(Uri uri) 
	{
		return "vnd.android.cursor.item/vnd.nook.books";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) 
	{
		long rowId = -1;

		switch (uriMatcher.match(uri))
		{
		case APPS_INFO:
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			// Copying into a fresh ContentValues turns a null argument into an empty set, and the
			// nullColumnHack "offsetrmsdk" lets that empty insert still create a row filled with
			// column defaults.
			ContentValues cv = values != null ? new ContentValues(values) : new ContentValues();
			rowId = db.insert (CLIENTINFO_TABLE, "offsetrmsdk", cv) ;
			// SQLiteDatabase.insert returns -1 on failure; in that case no change is notified and
			// the method falls through to return null.
			if (rowId > 0) 
			{
				Uri rowUri = ContentUris.withAppendedId(CONTENT_URI, rowId);
				getContext().getContentResolver().notifyChange(rowUri, null);
				return rowUri;
			}
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return null;
	}

	@Override
	public boolean onCreate() 
	{
		CloudInitializer.initialize(getContext());
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(AUTHORITY, "client", APPS_INFO);
		// The helper opens nothing yet; the database is opened, created or upgraded on the first
		// getReadableDatabase or getWritableDatabase call in a CRUD method.
		dbHelper = new ReaderLocalDatabaseHelper();
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,	String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor;
		switch (uriMatcher.match(uri))
		{
		case APPS_INFO:
			qb.setTables(CLIENTINFO_TABLE);
			cursor = qb.query(db, projection, selection, selectionArgs, null, null,	sortOrder);
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count;
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		switch (uriMatcher.match(uri))
		{
		case APPS_INFO:
			// Observers are notified even when zero rows matched.
			count = db.update(CLIENTINFO_TABLE, values, selection, selectionArgs);
			getContext().getContentResolver().notifyChange(uri, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return count;	
	}
}
