/*
 * Keeps a per-profile history of search strings in a local SQLite table and returns it as a result
 * cursor. Reads and writes are queued on the given executor, and each write is followed by a
 * queued call to the registered callback, so listeners hear of a change after its write task.
 * Every query and write is scoped to profileId, which is read at construction and again only when
 * loadProfileId is called, so a profile switch needs that call before further use. Clicking a
 * result both stores its query and tags an analytics screen chosen by the source's label.
 */
package com.lorvoro.lib.search;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import app.entitlements.ProfileManager;
import app.resources4.StringResources;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import util.Callbacks;
import callbacks.Consumer;
import util.DbTask;

import java.util.concurrent.Executor;

public class ShortcutRepository {
    private final ShortcutDbHelper dbHelper;
    private final Executor executor;
    private final Context context;
    /**
     * Writes and deletes capture this id on the calling thread when they are prepared; reads use
     * the value current when they run on the executor.
     */
    private long profileId;
    /**
     * Volatile so that a callback set from one thread is seen by tasks running on the executor.
     */
    private volatile Consumer<ShortcutRepository> callback;

    public static ShortcutRepository create(Context context, Executor executor) {
        return new ShortcutRepository(context, executor);
    }

    ShortcutRepository(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
        this.dbHelper = new ShortcutDbHelper(context);
        loadProfileId();
    }

    private ShortcutResult queryShortcuts() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(SELECT_SQL, new String[]{String.valueOf(profileId)});

        // An empty history yields null rather than an empty result, and the cursor is closed here;
        // a non-empty cursor stays open and belongs to the returned ShortcutResult.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        return new ShortcutResult("", cursor);
    }

    private boolean hasRecord(final SQLiteDatabase db) {
        Cursor cursor = db.rawQuery(COUNT_SQL, new String[]{String.valueOf(profileId)});
        boolean hasRecord = false;
        if (null != cursor) {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                hasRecord = count > 0;
            }
            cursor.close();
        }
        return hasRecord;
    }

    private ContentValues buildValues(final String shortcut, final long timestamp) {
        ContentValues values = new ContentValues();
        values.put(ShortcutColumn.shortcut_id.name(), shortcut);
        values.put(ShortcutColumn.hit_time.name(), timestamp);
        values.put(ShortcutColumn.profile_id.name(), profileId);
        return values;
    }

    private void saveShortcut(final String query) {
        // Null, empty or whitespace-only queries are never stored.
        if (query == null || query.isBlank()) {
            return;
        }
        final long now = System.currentTimeMillis();
        // The values and profile argument are fixed now, so the row goes to the profile that was
        // current at the call even if the task runs later.
        final ContentValues values = buildValues(query, now);
        final String profileArg = String.valueOf(profileId);

        // The writable database is opened on the calling thread, while the update-or-insert itself
        // runs on the executor.
        runTask(new DbTask(dbHelper.getWritableDatabase()) {
            @Override
            protected boolean runInDatabase(SQLiteDatabase db) {
                Log.d("QSB.ShortcutRepository", "Adding shortcut: " + query + ", at time: " + now);
                // Update the hit time of an existing shortcut for this profile, or insert a new one
                Cursor cursor = db.query("shortcuts", null, ShortcutColumn.shortcut_id.name() + "=? AND " + ShortcutColumn.profile_id.name() + "=?", new String[]{query, profileArg}, null, null, null, null);
                 // This path keeps one row per query and profile: a repeated query only moves its
                 // hit_time forward, which lifts it to the top of SELECT_SQL. For example,
                 // searching the same word twice leaves one row that holds the second call's time.
                 if (cursor.getCount() > 0) {
                    db.update("shortcuts", values, ShortcutColumn.shortcut_id.name() + "=? AND " + ShortcutColumn.profile_id.name() + "=?", new String[]{query, profileArg});
                } else {
                    db.insert("shortcuts", null, values);
                }
                cursor.close();
                return true;
            }
        });
    }

    private void runTask(DbTask task) {
        executor.execute(task);
        // Queued after the task, so on a single-threaded executor the callback runs once the write
        // has finished; the field is read only when this runs, so a callback cleared in the
        // meantime is skipped.
        executor.execute(() -> {
            Consumer<ShortcutRepository> changed = callback;
            if (changed != null) {
                changed.consume(this);
            }
        });
    }

    /** The callback told after each change of the history; null for none. */
    public void setCallback(Consumer<ShortcutRepository> callback) {
        this.callback = callback;
    }

    public void clearHistory() {
        final String[] selectionArgs = {String.valueOf(profileId)};
        Log.d("QSB.ShortcutRepository", "clearHistory " + profileId);
        runTask(new DbTask(dbHelper.getWritableDatabase()) {
            @Override
            public boolean runInDatabase(SQLiteDatabase db) {
                // Deletes only this profile's rows and keeps the history of other profiles.
                db.delete("shortcuts", ShortcutColumn.profile_id.name() + "=?", selectionArgs);
                return true;
            }
        });
    }

    public void close() {
        // Closing goes through the executor so that it is queued behind tasks already submitted.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                getHelper().close();
            }
        });
    }

    protected ShortcutDbHelper getHelper() {
        return dbHelper;
    }

    public void getShortcuts(final Consumer<ShortcutResult> consumer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ShortcutResult shortcuts = queryShortcuts();
                // Delivers null when the profile has no shortcuts.
                Callbacks.deliver(consumer, shortcuts);
            }
        });
    }

    public void checkHasShortcuts(final Consumer<Boolean> consumer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean hasRecord = hasRecord(dbHelper.getReadableDatabase());
                // The consumer is called on the executor's thread.
                consumer.consume(hasRecord);
            }
        });
    }

    public boolean hasShortcuts() {
        // Runs the count query synchronously on the calling thread.
        return hasRecord(dbHelper.getReadableDatabase());
    }

    public void recordResultClick(Activity activity, SearchResult result) {
        String shortcut = result.getQuery();
        // Falls back to the display name when the result's query is null or empty.
        saveShortcut(TextUtils.isEmpty(shortcut) ? result.getDisplayName() : shortcut);
        tagScreenForSource(activity, result.getSource().getLabel().toString());
    }

    public void recordQuery(String query) {
        saveShortcut(query);
    }

    public void tagScreenForSource(Activity activity, String sourceLabel) {
        // The shop and library labels match ignoring case, while the audiobooks label must match
        // exactly; a label that matches none of them tags no screen.
        if (sourceLabel.equalsIgnoreCase(context.getString(StringResources.app_label_shop))) {
            AnalyticsManager.getInstance().tagScreen(activity, AnalyticsTypes.ScreenType.SEARCH_SHOP);
        } else if (sourceLabel.equalsIgnoreCase(context.getString(StringResources.app_label_library))) {
            AnalyticsManager.getInstance().tagScreen(activity, AnalyticsTypes.ScreenType.SEARCH_LIBRARY);
        } else if (sourceLabel.equals(context.getString(StringResources.app_label_audiobooks))) {
            AnalyticsManager.getInstance().tagScreen(activity, AnalyticsTypes.ScreenType.SEARCH_AUDIOBOOKS_SHOP);
        }
    }

    public void loadProfileId() {
        profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
    }

    public enum ShortcutColumn {
        shortcut_id,
        hit_time,
        profile_id;

        public final String fullName;

        static final String TABLE_NAME = "shortcuts";

        ShortcutColumn() {
            // For example, hit_time gets the fullName "shortcuts.hit_time"; TABLE_NAME is a
            // compile-time constant, which is why the enum constructor may read it.
            this.fullName = TABLE_NAME + "." + name();
        }
    }

    // Shortcuts of the current profile, most recently used first
    private static final String SELECT_SQL = "SELECT "
            + ShortcutColumn.shortcut_id.fullName
            + " FROM " + ShortcutColumn.TABLE_NAME
            + " WHERE " + ShortcutColumn.profile_id.name() + "=? "
            + " ORDER BY " + ShortcutColumn.hit_time.name() + " DESC";

    /**
     * Returns a single count column for the profile, which hasRecord reads as column 0.
     */
    private static final String COUNT_SQL = "SELECT count(*) AS count FROM "
            + ShortcutColumn.TABLE_NAME
            + " WHERE " + ShortcutColumn.profile_id.name() + "=? ";

    private static class ShortcutDbHelper extends SQLiteOpenHelper {

        public ShortcutDbHelper(Context context) {
            // Raising the version number triggers onUpgrade, which wipes all history.
            super(context, "qsb-log.db", null, 34);
        }

        private void dropTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS clicklog");
            db.execSQL("DROP TABLE IF EXISTS sourcetotals");
            db.execSQL("DROP TABLE IF EXISTS shortcuts");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + ShortcutColumn.TABLE_NAME + " ("
                    + ShortcutColumn.shortcut_id.name() + " TEXT NOT NULL, "
                    + ShortcutColumn.hit_time.name() + " INTEGER, "
                    + ShortcutColumn.profile_id.name() + " INTEGER "
                    + ");");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("QSB.ShortcutRepository", "Upgrading shortcuts DB from version "
                    + oldVersion + " to " + newVersion + ". This deletes all shortcuts.");
            // All three tables are dropped, but only the shortcuts table is recreated.
            dropTables(db);
            onCreate(db);
        }
    }
}
