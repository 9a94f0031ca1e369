/*
 * Backs the last reading point content provider: a SyncedContentProvider over one
 * "lastreadingpoint" table, plus a special new_book_ean query that lists books with no reading
 * offset for the current profile. The database helper is a process-wide singleton that creates the
 * full version 5 schema on a fresh install and adds missing columns step by step on upgrade. Every
 * other query goes to the base class.
 */
package com.lorvoro.lib.nookcore.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.iface.SyncedContentProvider;
import com.bn.nook.util.CrashTracker;

public class LastReadingPointProvider extends SyncedContentProvider {
    private static final String TAG = "LastReadingPointProvider";

    /**
     * Registered with the same authority string that getAuthority returns, so the special path is
     * recognized on this provider's URIs.
     */
    private static final UriMatcher newBookUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        newBookUriMatcher.addURI(
                "com.lorvoro.app.lib.providers.reader.lastreading",
                "new_book_ean", 1);
    }

    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    @Override
    protected String getAuthority() {
        return "com.lorvoro.app.lib.providers.reader.lastreading";
    }

    private static class LastReadingPointDatabaseHelper extends SQLiteOpenHelper {
        private static LastReadingPointDatabaseHelper instance;

        public LastReadingPointDatabaseHelper(Context context) {
            super(context, "lastreadingpoint.db", null, 5);
        }

        public static synchronized LastReadingPointDatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new LastReadingPointDatabaseHelper(
                        NookApplication.getMainContext(context));
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // IF NOT EXISTS lets creation run against a file that already has the table without
            // failing.
            String sql = "CREATE TABLE IF NOT EXISTS lastreadingpoint"
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, luid TEXT, offsetrmsdk TEXT,"
                    + " pagenumber INT DEFAULT 0, markasread BOOLEAN DEFAULT 0,"
                    + "lastupdated LONG, bookdna INT, sync_status INT,"
                    + " fileVersion INT DEFAULT 0,"
                    + "deviceModel TEXT,"
                    + " profileId LONG DEFAULT 0);";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.d(TAG, "onUpgrade: oldVersion = "
                    + oldVersion + ", newVersion = " + newVersion);

            // Steps run cumulatively; from version 3, for example, only markasread and then
            // fileVersion with deviceModel are added. The steps for versions 2 to 4 are not
            // wrapped, so an SQLException there propagates, while a failure in the version 5 step
            // is logged and skipped.
            if (oldVersion < 2) {
                String sql = "ALTER TABLE lastreadingpoint ADD COLUMN profileId LONG DEFAULT 0;";
                db.execSQL(sql);
            }

            if (oldVersion < 3) {
                String sql = "ALTER TABLE lastreadingpoint ADD COLUMN pagenumber INT DEFAULT 0;";
                db.execSQL(sql);
            }

            if (oldVersion < 4) {
                String sql = "ALTER TABLE lastreadingpoint ADD COLUMN markasread BOOLEAN DEFAULT 0;";
                db.execSQL(sql);
            }

            if (oldVersion < 5) {
                try {
                    String sql =
                            "ALTER TABLE lastreadingpoint ADD COLUMN fileVersion INT DEFAULT 0;";
                    db.execSQL(sql);

                    sql = "ALTER TABLE lastreadingpoint ADD COLUMN deviceModel TEXT;";
                    db.execSQL(sql);
                } catch (SQLException sqle) {
                    CrashTracker.leaveBreadcrumb("Upgrade LRP db to version 5 failed");
                    Log.e(TAG, "Upgrade LRP db to version 5 failed");
                }
            }
        }
    }

    @Override
    protected SQLiteOpenHelper createDatabaseHelper() {
        return LastReadingPointDatabaseHelper.getInstance(getContext());
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] value) {
        return super.bulkInsert(uri, value);
    }

    @Override
    protected SyncTable[] createTables() {
        return new SyncTable[]{new SyncTable("lastreadingpoint", true)};
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.item/vnd.nook.books";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // Only the new_book_ean path bypasses the base class, and its projection, selection and
        // sort arguments are ignored.
        if (newBookUriMatcher.match(uri) == 1) {
            ProfileManager.ProfileInfo currentProfile = ProfileManager.getCurrentProfileInfo2(
                    getContext().getContentResolver());
            // Lists each ean once among rows of the current profile whose offsetrmsdk is compared
            // against an empty value or 0. The profile id, a long, is written straight into the
            // SQL text.
            String sql = "SELECT DISTINCT "
                    + "ean"
                    + " FROM "
                    + "lastreadingpoint" + " WHERE ("
                    + "offsetrmsdk"
                    + " = \"\" OR " + "offsetrmsdk"
                    + " = 0) AND "
                    + "profileId" + " = "
                    + currentProfile.getProfileId();

            // createDatabaseHelper returns the shared singleton, so this reuses the existing
            // helper rather than opening a second one.
            SQLiteDatabase db = createDatabaseHelper().getReadableDatabase();
            Cursor cursor = db.rawQuery(sql, null);
            return cursor;
        }
        return super.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
