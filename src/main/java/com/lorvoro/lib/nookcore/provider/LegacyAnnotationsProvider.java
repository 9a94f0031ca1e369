/*
 * Gives a synced content provider its SQLite helper, its authority and one synced table named
 * annotations, and answers every URI with the same MIME type. The nested helper is a lazily built,
 * process-wide singleton. It creates the annotations table with every column at schema version 4.
 * For an older file, onUpgrade adds the missing columns in steps chosen by the stored version.
 * Most steps catch an SQLException, log it and record a crash breadcrumb, and then the upgrade
 * carries on.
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

public class LegacyAnnotationsProvider extends SyncedContentProvider {
    @Override // com.bn.nook.cloud.iface.SyncedContentProvider
    protected SQLiteOpenHelper createDatabaseHelper() {
        // Every provider instance in the process gets the same helper, because getInstance caches
        // the first one it builds.
        return AnnotationsDbHelper.getInstance(getContext());
    }

    @Override // com.bn.nook.cloud.iface.SyncedContentProvider
    protected String getAuthority() {
        return "com.lorvoro.app.lib.providers.reader.annotations";
    }

    @Override // com.bn.nook.cloud.iface.SyncedContentProvider
    protected SyncedContentProvider.SyncTable[] createTables() {
        return new SyncedContentProvider.SyncTable[]{new SyncedContentProvider.SyncTable("annotations", true)};
    }

    @Override // android.content.ContentProvider
    public String getType(Uri uri) {
        // The same type string is returned for any URI, even one this provider does not serve.
        return "vnd.android.cursor.item/vnd.nook.books";
    }

    private static class AnnotationsDbHelper extends SQLiteOpenHelper {
        /**
         * Holds the only helper once getInstance has run; static, so all callers in the process
         * share it.
         */
        private static AnnotationsDbHelper instance;

        public AnnotationsDbHelper(Context context) {
            super(context, "annotations.db", null, 4);
        }

        /**
         * Synchronized so that two threads making the first call at once still build only one
         * helper; once it exists, the context argument is ignored.
         */
        public static synchronized AnnotationsDbHelper getInstance(Context context) {
            if (instance == null) {
                instance = new AnnotationsDbHelper(NookApplication.getMainContext(context));
            }
            return instance;
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onCreate(SQLiteDatabase db) {
            // A fresh install runs only this statement, which already has every column the upgrade
            // steps add, so onUpgrade runs only for existing files.
            db.execSQL("CREATE TABLE annotations (_id INTEGER PRIMARY KEY AUTOINCREMENT, ean TEXT, luid TEXT, lastupdated LONG, created LONG, bookdna INT, startlocation TEXT, enlocation TEXT, note TEXT, highlighttext TEXT, pagenumber TEXT, timestamp TEXT, hasNote INT, ishighlighted INT, color INT, sync_status INT, fileVersion INT DEFAULT 0, deviceModel TEXT, lastValidatedVersion INT DEFAULT 0,profileId LONG DEFAULT 0);");
        }

        @Override // android.database.sqlite.SQLiteOpenHelper
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("AnnotationsProvider", "onUpgrade: oldVersion = " + oldVersion + ", newVersion = " + newVersion);
            // This checks for exactly version 1. It has no try block, so an SQLException here
            // leaves onUpgrade and skips the later steps.
            if (oldVersion == 1) {
                db.execSQL("ALTER TABLE annotations ADD COLUMN profileId  LONG DEFAULT 0;");
            }
            if (oldVersion < 3) {
                try {
                    // Both statements share one try block: if adding fileVersion fails,
                    // deviceModel is never attempted, and the error is only logged.
                    db.execSQL("ALTER TABLE annotations ADD COLUMN fileVersion INT DEFAULT 0;");
                    db.execSQL("ALTER TABLE annotations ADD COLUMN deviceModel TEXT;");
                } catch (SQLException e) {
                    CrashTracker.leaveBreadcrumb("Upgrade Annotations to version 3 failed");
                    Log.e("AnnotationsProvider", "Upgrade Annotations to version 3 failed");
                }
            }
            if (oldVersion < 4) {
                try {
                    db.execSQL("ALTER TABLE annotations ADD COLUMN lastValidatedVersion INT DEFAULT 0;");
                } catch (SQLException e2) {
                    CrashTracker.leaveBreadcrumb("Upgrade Annotations to version 4 failed");
                    Log.e("AnnotationsProvider", "Upgrade Annotations to version 4 failed");
                }
            }
            // The helper is at version 4, so onUpgrade only ever sees an oldVersion below 4, and
            // this branch runs on every upgrade. If created already exists, the ALTER fails and
            // the catch below absorbs it.
            if (oldVersion < 5) {
                try {
                    db.execSQL("ALTER TABLE annotations ADD COLUMN created INT DEFAULT 0;");
                    Log.e("AnnotationsProvider", "Altered Table : created");
                } catch (SQLException e3) {
                    CrashTracker.leaveBreadcrumb("Upgrade Annotations to version 4 failed");
                    Log.e("AnnotationsProvider", "Upgrade Annotations to version 4 failed");
                }
            }
        }
    }
}
