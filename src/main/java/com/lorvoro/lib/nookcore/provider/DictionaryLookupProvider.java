/*
 * A read-only content provider whose queries are answered by BookFiles; delete, update and insert
 * do nothing and return 0 or null. Low memory triggers shutdown, which releases BookFiles.
 */
package com.lorvoro.lib.nookcore.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import cloud.CloudInitializer;

import app.annotations2.BookFiles;

public class DictionaryLookupProvider extends ContentProvider {

    private static final String TAG = "DictionaryLookupProvider";

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        Log.d(TAG, "onCreate");

        CloudInitializer.initialize(getContext());

        return true;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "onLowMemory");
        // Under memory pressure this frees what BookFiles holds, through the same path as a normal
        // shutdown.
        shutdown();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Log.d(TAG, "query: " + uri.toString());
        // Without a selection there is nothing to pass on to BookFiles, so the query returns null
        // instead of a cursor.
        if (TextUtils.isEmpty(selection)) {
            Log.d(TAG, "query: selection is NULL!");
            return null;
        }
        return BookFiles.query(uri, selection, selectionArgs);
    }

    @Override
    public void shutdown() {
        super.shutdown();
        Log.i(TAG, "shutdown");
        BookFiles.release();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
