/*
 * Stores dictionary lookup history in its own SQLite table and exposes it through a content
 * provider whose only recognized path is "client". onCreate initializes the cloud layer, registers
 * that path and builds the helper. delete, insert, query and update each reject any other URI with
 * IllegalArgumentException and run against the one table. Writes notify content observers so
 * cursors registered on the request URI can refresh.
 */
package com.lorvoro.lib.nookcore.provider;

import nook.data.DictionaryLookupHistoryContract;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import cloud.CloudInitializer;

public class DictionaryHistoryProvider extends ContentProvider {

    /**
     * Non-static so it can call the provider's getContext(). It may therefore only be built once
     * the provider has a context, as onCreate does.
     */
    private class HistoryDatabaseHelper extends SQLiteOpenHelper {
        public HistoryDatabaseHelper() {
            super(getContext(), "lookuphistory.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // profileId defaults to 0 when a row is inserted without one.
            String sql = "CREATE TABLE " + TABLE_NAME + " ("
                    + "_id"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ean" + " TEXT, "
                    + "book_title" + " TEXT, "
                    + "bookdna" + " INT, "
                    + "lastupdated" + " LONG, "
                    + "rmsdk_start_loc" + " TEXT, "
                    + "rmsdk_end_loc" + " TEXT, "
                    + "pagenumber" + " INT, "
                    + "lookupword" + " TEXT, "
                    + "lookup_context" + " TEXT, "
                    + "dict_ean" + " TEXT, "
                    + "profileId" + " LONG DEFAULT 0"
                    + " )";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // At version 1 there is no migration, so an upgrade only logs.
            Log.d(TAG, "onUpgrade: oldVersion = " + oldVersion + " newVersion: " + newVersion);
        }
    }

    private static final String TAG = "DictionaryHistoryProvider";

    protected String getAuthority() {
        return "com.lorvoro.app.lib.providers.dictionary.lookuphistory";
    }

    private static final String TABLE_NAME = "lookuphistory";

    private HistoryDatabaseHelper historyHelper;

    private UriMatcher uriMatcher;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = historyHelper.getWritableDatabase();
        int count = 0;
        // Match code 1 is the "client" path registered in onCreate.
        switch (uriMatcher.match(uri)) {
            case 1: {
                // The ean parameter only shapes the notification URI; the rows removed are chosen
                // by selection and selectionArgs alone.
                String eanStr = uri
                        .getQueryParameter("ean");
                Log.d(TAG, "delete: ean = " + eanStr);
                count = db.delete(TABLE_NAME, selection, selectionArgs);
                Uri notifyUri;
                // With an ean, observers are notified on the request URI with the ean appended as
                // an extra path segment. For example, .../client?ean=123 becomes .../client/123,
                // with the query kept.
                if (TextUtils.isEmpty(eanStr)) {
                    notifyUri = uri;
                } else {
                    notifyUri = uri.buildUpon().appendEncodedPath(eanStr).build();
                }
                getContext().getContentResolver().notifyChange(notifyUri, null);
                break;
            }
            default: {
                throw new IllegalArgumentException("Unknown URI: " + uri);
            }
        }

        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues v;
        // Copying leaves the caller's ContentValues unchanged, and a null argument becomes an
        // empty set.
        if (values != null) {
            v = new ContentValues(values);
        } else {
            v = new ContentValues();
        }

        SQLiteDatabase db = historyHelper.getWritableDatabase();
        // Passing lookupword as the null column hack lets an empty value set still insert a row,
        // with that column NULL.
        long rowId = db.insert(TABLE_NAME, "lookupword",
                v);
        // SQLiteDatabase.insert returns -1 on failure, so only a real row id produces a URI and a
        // change notification; otherwise null is returned.
        if (rowId > 0) {
            Uri newUri = ContentUris.withAppendedId(
                    DictionaryLookupHistoryContract.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(newUri, null);
            return newUri;
        }

        return null;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");

        CloudInitializer.initialize(getContext());

        // Unmatched URIs give NO_MATCH (-1), which every operation treats as unknown.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(getAuthority(), "client", 1);

        historyHelper = new HistoryDatabaseHelper();

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = historyHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        queryBuilder.setTables(TABLE_NAME);
        // No grouping or having clause is used; selection, projection and sort order come straight
        // from the caller.
        Cursor cursor = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                sortOrder);
        // Ties the cursor to the request URI, so notifyChange from update or delete on the same
        // URI refreshes it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = historyHelper.getWritableDatabase();
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case 1:
                count = db.update(TABLE_NAME, values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
