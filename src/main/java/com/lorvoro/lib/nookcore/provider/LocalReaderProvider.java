/*
 * Serves three tables of a local SQLite database, chapters, readerlocal and original_font, through
 * content URIs. Each CRUD method turns the URI's match code into a table name, runs the operation
 * and notifies observers of the change. onCreate must run first, because it registers the URI
 * patterns and builds the helper that every other method uses. A query on a missing table rebuilds
 * that table empty, and a separate code returns the distinct EANs for the current profile. The
 * helper migrates older files up to version 6, which includes copying chapters over from a
 * separate database file.
 */
package com.lorvoro.lib.nookcore.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import app.entitlements.ProfileManager;

import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;

import cloud.CloudInitializer;

public class LocalReaderProvider extends ContentProvider {
    /**
     * Filled only in onCreate; until then every match is NO_MATCH and falls to the default branch.
     * Codes: 1 chapters, 2 readerlocal, 3 original_font, 4 new_book_ean. Code 4 is query-only, so
     * delete, insert, update and getType throw for it.
     */
    private static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Set in onCreate. Each provider instance owns its own helper, unlike the shared annotations
     * helper.
     */
    private ReaderDbHelper dbHelper;

    /**
     * Returns the number of rows deleted. A null selection is passed straight to
     * SQLiteDatabase.delete, which then removes every row in the table.
     */
    @Override // android.content.ContentProvider
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count;
        // The database is opened before the URI is matched, so an unknown URI still opens it and
        // only then throws.
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.delete("chapters", selection, selectionArgs);
                break;
            case 2:
                count = db.delete("readerlocal", selection, selectionArgs);
                break;
            case 3:
                count = db.delete("original_font", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override // android.content.ContentProvider
    public String getType(Uri url) {
        // Code 4 has no type here, so it throws like an unknown URI.
        switch (uriMatcher.match(url)) {
            case 1:
                return "vnd.android.cursor.item/vnd.nook.books.chapers";
            case 2:
                return "vnd.android.cursor.item/vnd.nook.books.last_reading_point";
            case 3:
                return "vnd.android.cursor.item/vnd.nook.books.original_font";
            default:
                throw new IllegalArgumentException("Unknown URI " + url);
        }
    }

    @Override // android.content.ContentProvider
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        // The operation works on a copy, so the caller's values are never changed, and a null
        // argument becomes an empty set.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        long rowId;
        switch (uriMatcher.match(uri)) {
            case 1:
                rowId = db.insert("chapters", null, values);
                break;
            case 2:
                // Only readerlocal names a null-column hack. An empty value set therefore still
                // inserts a row there, with offsetrmsdk NULL, while for the other two tables an
                // empty set makes the insert fail.
                rowId = db.insert("readerlocal", "offsetrmsdk", values);
                break;
            case 3:
                rowId = db.insert("original_font", null, values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure; the caller then gets null and no
        // notification is sent.
        if (rowId < 0) {
            return null;
        }
        // For example, .../client with row 7 becomes .../client/7. The patterns only register the
        // bare "client" path, so passing that returned URI back to this provider throws Unknown
        // URI.
        Uri financeUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(financeUri, null);
        return financeUri;
    }

    @Override // android.content.ContentProvider
    public boolean onCreate() {
        // Cloud initialization runs before any URI pattern or database exists.
        CloudInitializer.initialize(getContext());
        // The three authorities all use the path "client" but get different codes. The local
        // authority also registers new_book_ean.
        uriMatcher.addURI("com.lorvoro.app.lib.providers.reader.chapters", "client", 1);
        uriMatcher.addURI("com.lorvoro.app.lib.providers.reader.font", "client", 3);
        uriMatcher.addURI("com.lorvoro.app.lib.providers.reader.local", "client", 2);
        uriMatcher.addURI("com.lorvoro.app.lib.providers.reader.local", "new_book_ean", 4);
        // The helper opens readerlocal.db from the context returned by
        // NookApplication.getMainContext, not directly from this provider's context.
        this.dbHelper = new ReaderDbHelper(NookApplication.getMainContext(getContext()));
        return true;
    }

    @Override // android.content.ContentProvider
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Like delete, the database is opened before the URI is matched.
        SQLiteDatabase dbReadable = this.dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                qb.setTables("chapters");
                break;
            case 2:
                qb.setTables("readerlocal");
                break;
            case 3:
                qb.setTables("original_font");
                break;
            case 4:
                qb.setTables("readerlocal");
                // Distinct EANs that have a reading point for the current profile
                ProfileManager.ProfileInfo currentProfileInfo = ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver());
                // Projection, selection, arguments and sort order are all ignored for this code.
                // The profile id is numeric and is concatenated into the SQL. No notification URI
                // is set, and errors are not caught by the recovery path below.
                String sql = "SELECT DISTINCT ean FROM readerlocal WHERE profileId = " + currentProfileInfo.getProfileId();
                return this.dbHelper.getReadableDatabase().rawQuery(sql, null);
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        try {
            // This runs without grouping or having clauses; the caller's selection and sort order
            // go through unchanged.
            c = qb.query(dbReadable, projection, selection, selectionArgs, null, null, sortOrder);
            // Because of this, delete, insert and update calls that notify on this URI reach
            // observers of the returned cursor.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (SQLiteException e) {
            // A missing table is recreated empty; any other failure just returns null
            Log.e("LocalReaderProvider", "query failed: " + e.toString());
            // This call still returns null after recovery. These
            // CREATE statements must stay identical to the ones in ReaderDbHelper.onCreate.
            SQLiteDatabase db = this.dbHelper.getWritableDatabase();
            // If the table exists, the failure had some other cause, so nothing is rebuilt.
            if (tableExists(db, qb.getTables())) {
                return null;
            }
            // Only codes 1 to 3 can reach here, because code 4 returns earlier and unknown URIs
            // throw before the query runs.
            switch (uriMatcher.match(uri)) {
                case 1:
                    db.execSQL("DROP TABLE IF EXISTS chapters");
                    db.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, filename TEXT, chapter_index INT, chapter_title TEXT, bookdna INT, last_updated LONG, page_number INT);");
                    break;
                case 2:
                    db.execSQL("DROP TABLE IF EXISTS readerlocal");
                    db.execSQL("CREATE TABLE readerlocal (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, offsetrmsdk TEXT, pagenumber INT DEFAULT 0, lastupdated LONG, bookdna INT, markAsRead BOOLEAN DEFAULT 0, fileVersion INT DEFAULT 0,deviceModel TEXT, profileId LONG DEFAULT 0)");
                    break;
                case 3:
                    db.execSQL("DROP TABLE IF EXISTS original_font");
                    db.execSQL("CREATE TABLE original_font (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, orflag INT)");
                    break;
            }
        }
        // This is null when the query failed, whether or not a table was rebuilt.
        return c;
    }

    /**
     * Looks the name up in sqlite_master with a bound argument. moveToFirst is true only if a
     * matching row exists, and the finally block closes the cursor on either path.
     */
    private static boolean tableExists(SQLiteDatabase db, String table) {
        Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{table});
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Works like delete: it returns the number of rows changed, a null selection updates every
     * row, and observers are notified even when the count is 0.
     */
    @Override // android.content.ContentProvider
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count;
        SQLiteDatabase db = this.dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update("chapters", values, selection, selectionArgs);
                break;
            case 2:
                count = db.update("readerlocal", values, selection, selectionArgs);
                break;
            case 3:
                count = db.update("original_font", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * An inner class, so the upgrade code can reach the provider's context through
     * LocalReaderProvider.this.
     */
    private class ReaderDbHelper extends SQLiteOpenHelper {
        public ReaderDbHelper(Context context) {
            // A new file runs onCreate at version 6. An existing file below 6 runs onUpgrade with
            // its stored version.
            super(context, "readerlocal.db", null, 6);
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase db) {
            // These three statements must stay identical to the recovery statements in query, so a
            // rebuilt table matches a freshly created one.
            db.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, filename TEXT, chapter_index INT, chapter_title TEXT, bookdna INT, last_updated LONG, page_number INT);");
            db.execSQL("CREATE TABLE readerlocal (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, offsetrmsdk TEXT, pagenumber INT DEFAULT 0, lastupdated LONG, bookdna INT, markAsRead BOOLEAN DEFAULT 0, fileVersion INT DEFAULT 0,deviceModel TEXT, profileId LONG DEFAULT 0)");
            db.execSQL("CREATE TABLE original_font (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, orflag INT)");
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            SQLiteDatabase oldDb;
            Log.d("LocalReaderProvider", "onUpgrade: oldVersion = " + oldVersion + ", newVersion: " + newVersion);
            if (oldVersion < 2) {
                // This step is not inside a try block, so an SQLException leaves onUpgrade and the
                // later steps do not run.
                db.execSQL("ALTER TABLE readerlocal ADD COLUMN profileId  LONG DEFAULT 0;");
            }
            if (oldVersion < 3) {
                // Move chapters from the separate chapters.db into this database
                String oldPath = LocalReaderProvider.this.getContext().getDatabasePath("chapters.db").getAbsolutePath();
                Cursor cursor = null;
                try {
                    // A missing or unopenable chapters.db gives null, and the row copy is skipped.
                    oldDb = SQLiteDatabase.openDatabase(oldPath, null, SQLiteDatabase.OPEN_READONLY);
                } catch (SQLiteCantOpenDatabaseException e) {
                    oldDb = null;
                }
                // The font_preference.db file and its journal are deleted without copying anything
                // from them, so original_font starts empty after this upgrade.
                FileUtils2.deletePath(LocalReaderProvider.this.getContext().getDatabasePath("font_preference.db").getAbsolutePath());
                FileUtils2.deletePath(LocalReaderProvider.this.getContext().getDatabasePath("font_preference.db").getAbsolutePath() + "-journal");
                // chapters is dropped and recreated before the copy, so after this step its rows
                // come only from the old file.
                db.execSQL("DROP TABLE IF EXISTS chapters");
                db.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, filename TEXT, chapter_index INT, chapter_title TEXT, bookdna INT, last_updated LONG, page_number INT);");
                db.execSQL("DROP TABLE IF EXISTS original_font");
                db.execSQL("CREATE TABLE original_font (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, orflag INT)");
                if (oldDb != null) {
                    try {
                        // Rows are read in ascending _id order. _id itself is not copied, so the
                        // new autoincrement ids keep the old order but not the old values.
                        cursor = oldDb.query("chapters", null, null, null, null, null, "_id ASC", null);
                        // The count check keeps the do-while loop from reading an empty cursor. An
                        // empty old table copies nothing.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            do {
                                ContentValues values = new ContentValues();
                                values.put("ean", cursor.getString(cursor.getColumnIndex("ean")));
                                values.put("filename", cursor.getString(cursor.getColumnIndex("filename")));
                                // A NULL in an integer column reads back as 0, so the copied row
                                // stores 0 rather than NULL.
                                values.put("bookdna", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("bookdna"))));
                                values.put("chapter_index", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("chapter_index"))));
                                values.put("chapter_title", cursor.getString(cursor.getColumnIndex("chapter_title")));
                                values.put("page_number", Integer.valueOf(cursor.getInt(cursor.getColumnIndex("page_number"))));
                                values.put("last_updated", Long.valueOf(cursor.getLong(cursor.getColumnIndex("last_updated"))));
                                // A failed insert returns -1. The copy ignores it and carries on
                                // with the next row.
                                db.insert("chapters", null, values);
                            } while (cursor.moveToNext());
                        }
                    } catch (SQLiteException e) {
                        // If the copy fails partway, the rows already inserted are kept and the
                        // upgrade continues.
                        Log.e("LocalReaderProvider", "onUpgrade: Perform database operations failed. " + e.toString());
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The old file and its journal are closed and deleted even if the copy failed,
                    // so any rows not yet copied are lost.
                    oldDb.close();
                    FileUtils2.deletePath(oldPath);
                    FileUtils2.deletePath(oldPath + "-journal");
                }
            }
            if (oldVersion < 4) {
                try {
                    // If pagenumber already exists, the ALTER fails and the catch below absorbs
                    // it, and the upgrade still moves on to version 5.
                    db.execSQL("ALTER TABLE readerlocal ADD COLUMN pagenumber INT DEFAULT 0;");
                } catch (SQLException e4) {
                    CrashTracker.leaveBreadcrumb("Upgrade LRP db to version 4 failed");
                    Log.e("LocalReaderProvider", "Upgrade LRP db to version 4 failed");
                }
            }
            if (oldVersion < 5) {
                try {
                    // Same pattern as the version 4 step: a failure is logged and recorded as a
                    // breadcrumb, and the steps that follow still run.
                    db.execSQL("ALTER TABLE readerlocal ADD COLUMN markAsRead BOOLEAN DEFAULT 0;");
                } catch (SQLException e5) {
                    CrashTracker.leaveBreadcrumb("Upgrade LRP db to version 5 failed");
                    Log.e("LocalReaderProvider", "Upgrade LRP db to version 5 failed");
                }
            }
            if (oldVersion < 6) {
                try {
                    // Both columns share one try block, so if adding fileVersion fails,
                    // deviceModel is never added.
                    db.execSQL("ALTER TABLE readerlocal ADD COLUMN fileVersion INT DEFAULT 0;");
                    db.execSQL("ALTER TABLE readerlocal ADD COLUMN deviceModel TEXT;");
                } catch (SQLException e6) {
                    CrashTracker.leaveBreadcrumb("Upgrade LRP db to version 6 failed");
                    Log.e("LocalReaderProvider", "Upgrade LRP db to version 6 failed");
                }
            }
        }
    }
}
