/*
 * Maps each content URI to one of two SQLite tables through MATCHER and table(). For a URI ending
 * in an id, where() and whereArgs() narrow the caller's selection to that row; they must be used
 * together so the added ? gets its value. Every operation opens the database through one
 * SQLiteOpenHelper. Inserts always notify observers of the URI, while updates and deletes notify
 * only when rows changed; cursors from query watch the URI they were read from.
 */
package com.bn.nook.downloads.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * Serves the rows of downloads.DownloadsContract: the download queue (my_downloads and
 * all_downloads, one table) that the download admin service fills and the download service works
 * through, and the per-EAN consent to download over the cell network (user_trigger_info).
 */
public class DownloadProvider extends ContentProvider {
    private static final String AUTHORITY = "com.lorvoro.app.lib.providers.downloads";
    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;
    private static final int TRIGGERS = 3;
    private static final int TRIGGER_ID = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // my_downloads and all_downloads resolve to the same codes, so both reach the same table;
        // # matches only a numeric last segment.
        MATCHER.addURI(AUTHORITY, "my_downloads", DOWNLOADS);
        MATCHER.addURI(AUTHORITY, "my_downloads/#", DOWNLOAD_ID);
        MATCHER.addURI(AUTHORITY, "all_downloads", DOWNLOADS);
        MATCHER.addURI(AUTHORITY, "all_downloads/#", DOWNLOAD_ID);
        MATCHER.addURI(AUTHORITY, "user_trigger_info", TRIGGERS);
        MATCHER.addURI(AUTHORITY, "user_trigger_info/#", TRIGGER_ID);
    }

    private SQLiteOpenHelper helper;

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Database file downloads.db at schema version 1; onCreate below runs only when the
            // file does not exist yet.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new row waits in the queue (status 190, DownloadStore.STATUS_PENDING) until the
            // download service takes it.
            db.execSQL("CREATE TABLE downloads (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT,"
                    + " _data TEXT, mimetype TEXT, destination INTEGER, relative_path TEXT, title TEXT,"
                    + " status INTEGER DEFAULT 190, control INTEGER DEFAULT 0, deleted INTEGER DEFAULT 0,"
                    + " notificationextras TEXT, bn_category TEXT, install_status INTEGER,"
                    + " http_header_0 TEXT, http_header_1 TEXT, http_header_2 TEXT, http_header_3 TEXT,"
                    + " http_header_4 TEXT, total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0,"
                    + " numfailed INTEGER DEFAULT 0, etag TEXT, content_md5 TEXT)");
            db.execSQL("CREATE TABLE user_trigger_info (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT,"
                    + " allow_using_cell_net INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; SQLiteOpenHelper opens or creates the file on the first
        // get*Database call.
        helper = new Helper(getContext());
        return true;
    }

    private static String table(int match, Uri uri) {
        switch (match) {
            case DOWNLOADS:
            case DOWNLOAD_ID:
                return "downloads";
            case TRIGGERS:
            case TRIGGER_ID:
                return "user_trigger_info";
            default:
                // Unknown URIs, including NO_MATCH (-1), fail here before any database work.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The caller's selection, narrowed to the row a URI with an id names. */
    private static String where(int match, String selection) {
        if (match != DOWNLOAD_ID && match != TRIGGER_ID) {
            return selection;
        }
        // Example: selection "status=?" on all_downloads/7 becomes "(status=?) AND _id=?". The
        // parentheses keep an OR in the caller's selection from bypassing the id check.
        return TextUtils.isEmpty(selection) ? "_id=?" : "(" + selection + ") AND _id=?";
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        if (match != DOWNLOAD_ID && match != TRIGGER_ID) {
            return selectionArgs;
        }
        // The id goes last to match the _id=? that where() appends last. With args {"200"} and URI
        // .../5 the result is {"200","5"}; with null args a one-slot array holds only the id.
        String[] args = selectionArgs == null ? new String[1] : Arrays.copyOf(selectionArgs, selectionArgs.length + 1);
        args[args.length - 1] = uri.getLastPathSegment();
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        Cursor cursor = helper.getReadableDatabase().query(table(match, uri), projection, where(match, selection),
                whereArgs(match, uri, selectionArgs), null, null, sortOrder);
        // Changes notified on this URI, or on a parent URI, reach the cursor's observers so they
        // can re-query.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        // Only collection URIs accept inserts. The new id comes from AUTOINCREMENT and is appended
        // to the given URI, so my_downloads gives, for example, my_downloads/12.
        if (match != DOWNLOADS && match != TRIGGERS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // insertOrThrow raises SQLException on failure instead of returning -1, so no URI ending
        // in -1 is ever returned.
        long id = helper.getWritableDatabase().insertOrThrow(table(match, uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = helper.getWritableDatabase().delete(table(match, uri), where(match, selection),
                whereArgs(match, uri, selectionArgs));
        // Observers are told only when at least one row was actually removed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        int count = helper.getWritableDatabase().update(table(match, uri), values, where(match, selection),
                whereArgs(match, uri, selectionArgs));
        // As in delete, an update that matches no rows sends no notification.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }
}
