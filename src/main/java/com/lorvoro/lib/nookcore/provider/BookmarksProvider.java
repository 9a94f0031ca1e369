/*
 * Backs the bookmarks content provider with a single "bookmarks" SQLite table. It supplies the
 * base SyncedContentProvider with its database helper, authority, table list and a fixed MIME
 * type. The helper creates the full version 4 schema on a fresh install, and for older files it
 * adds the missing columns in steps keyed on the old version.
 */
package com.lorvoro.lib.nookcore.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.iface.SyncedContentProvider;
import com.bn.nook.util.CrashTracker;

public class BookmarksProvider extends SyncedContentProvider {

    private static final String TAG = "BookmarksProvider";

    private static class BookmarksDatabaseHelper extends SQLiteOpenHelper {
        /**
         * One helper per process, built on the main context from NookApplication, so every
         * provider instance shares the same helper.
         */
        private static BookmarksDatabaseHelper instance;

        public BookmarksDatabaseHelper(Context context) {
            super(context, "bookmarks.db", null, 4);
        }

        public static synchronized BookmarksDatabaseHelper getInstance(Context context) {
            if (instance == null) {
                instance = new BookmarksDatabaseHelper(NookApplication.getMainContext(context));
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Fresh databases get every column that later upgrades add, so onUpgrade only runs for
            // files created under an earlier version.
            String sql = "CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "ean TEXT, luid TEXT, lastupdated LONG, bookdna INT, offsetrmsdk TEXT,"
                    + " snippet TEXT, pagenumber TEXT, sync_status INT, "
                    + "fileVersion INT DEFAULT 0,"
                    + "deviceModel TEXT, "
                    + "lastValidatedVersion INT DEFAULT 0,"
                    + "profileId LONG DEFAULT 0);";

            db.execSQL(sql);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

            Log.d(TAG, "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);

            // Steps run cumulatively by old version. From version 2 the profileId step is skipped
            // and both the version 3 and version 4 steps run; from version 1 all three run.
            if (oldVersion == 1) {
                String sql = "ALTER TABLE bookmarks ADD COLUMN profileId  LONG DEFAULT 0;";
                db.execSQL(sql);
            }

            // Failures in this step and the next are logged and swallowed so the upgrade still
            // finishes, while an SQLException in the version 1 step propagates.
            if (oldVersion < 3) {
                try {
                    String sql = "ALTER TABLE bookmarks ADD COLUMN fileVersion INT DEFAULT 0;";
                    db.execSQL(sql);

                    sql = "ALTER TABLE bookmarks ADD COLUMN deviceModel TEXT;";
                    db.execSQL(sql);
                } catch (SQLException sqle) {
                    CrashTracker.leaveBreadcrumb("Upgrade Bookmarks to version 3 failed");
                    Log.e(TAG, "Upgrade Bookmarks to version 3 failed");
                }
            }

            if (oldVersion < 4) {
                try {
                    String sql
                            = "ALTER TABLE bookmarks ADD COLUMN lastValidatedVersion INT DEFAULT 0;";
                    db.execSQL(sql);
                } catch (SQLException sqle) {
                    CrashTracker.leaveBreadcrumb("Upgrade Bookmarks to version 4 failed");
                    Log.e(TAG, "Upgrade Bookmarks to version 4 failed");
                }
            }
        }

    }

    @Override
    protected SQLiteOpenHelper createDatabaseHelper() {
        return BookmarksDatabaseHelper.getInstance(getContext());
    }

    @Override
    protected String getAuthority() {
        return "com.lorvoro.app.lib.providers.reader.bookmarks";
    }

    @Override
    protected SyncTable[] createTables() {
        return new SyncTable[]{new SyncTable("bookmarks", true)};
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same item type for every URI.
        return "vnd.android.cursor.item/vnd.nook.books";
    }

}
