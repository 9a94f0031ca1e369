/*
 * Stores queued fire-and-forget cloud requests in a SQLite table. Each row holds a row id, an
 * attempt counter, the request's hash and the request serialized by FnfRequest. Every public
 * operation first calls getDatabase, which reopens a writable database when there is none or the
 * current one is read-only. If that fails, each operation returns a fallback value instead of
 * touching the database. insert removes duplicates by hash, get and getAll rebuild requests and
 * restore the hash as their id, and incrementAttempts counts retries per row.
 */
package com.bn.cloud;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;

import java.util.ArrayList;
import java.util.List;

public class FnfRequestStore {
    private static final String TAG = "BnCloudRequest-FnF";
    private SQLiteDatabase db;
    private FnfDatabaseHelper helper;
    /**
     * insert reads column 0 as the row id, so _id must stay first in this array.
     */
    private static final String[] columns = { "_id", "attempts", "hash", "request" };

    /**
     * id is the row id, or -1 when no row exists or none could be written. isNew is false only
     * when a row with the same hash was already stored.
     */
    class InsertResult {
        public long id;
        public boolean isNew;

        InsertResult(long rowid, boolean freshInsert) {
            id = rowid;
            isNew = freshInsert;
        }
    }

    public static class FnfEntry {
        private int attempts;
        private long id;
        private BnCloudRequest request;

        /**
         * The stored hash is written back as the request's id, so a reloaded request keeps the
         * identity it was inserted under.
         */
        public FnfEntry(long rowid, int attempts, long hash, BnCloudRequest request) {
            this.id = rowid;
            this.attempts = attempts;
            this.request = request;
            this.request.setId(hash);
        }

        public long getId() {
            return this.id;
        }

        public BnCloudRequest getRequest() {
            return this.request;
        }

        @Override
        public String toString() {
            return "FnFEntry:\n\tId: " + this.id + "\n\tAttempts: " + this.attempts + "\n\tRequest: " + this.request.toString();
        }
    }

    /**
     * Schema version 1. Any version change runs onUpgrade, which drops the table and with it every
     * queued request.
     */
    private static class FnfDatabaseHelper extends SQLiteOpenHelper {
        public FnfDatabaseHelper(Context context) {
            super(context, "firenforget.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            try {
                // A failure here is only logged; later queries on the missing table would then
                // raise SQLException.
                db.execSQL("CREATE TABLE fnftable (_id INTEGER PRIMARY KEY, attempts INTEGER, hash INTEGER, request BLOB);");
            } catch (SQLException e) {
                Log.d(FnfRequestStore.TAG, "Exception creating database", e);
            }
        }

        @Override
        public void onOpen(SQLiteDatabase db) {
            super.onOpen(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS fnftable");
            onCreate(db);
        }
    }

    public FnfRequestStore(Context context) {
        this.helper = new FnfDatabaseHelper(context);
        openDatabase(context);
    }

    private SQLiteDatabase getDatabase() {
        // Reopens with the application context rather than the context given to the constructor.
        return openDatabase(NookApplication.getContext());
    }

    /**
     * Keeps an open writable handle as it is. A null or read-only handle is closed and replaced by
     * a fresh helper's writable database. If opening throws, a breadcrumb is left and db stays
     * null, which callers treat as unavailable.
     */
    private SQLiteDatabase openDatabase(Context context) {
        if (this.db != null) {
            CrashTracker.leaveBreadcrumb("Database: firenforget.db" + "isReadOnly: " + this.db.isReadOnly() + " isOpen: " + this.db.isOpen());
        }
        if (this.db == null || this.db.isReadOnly()) {
            if (this.db != null) {
                close();
            }
            this.helper = new FnfDatabaseHelper(context);
            try {
                this.db = this.helper.getWritableDatabase();
            } catch (Exception e) {
                CrashTracker.leaveBreadcrumb("Fail to openDatabase, path:" + context.getDatabasePath(this.helper.getDatabaseName()).getPath());
            }
        }
        return this.db;
    }

    public void close() {
        if (this.db != null) {
            this.db.close();
            this.db = null;
        }
    }

    public void delete(long id) {
        if (getDatabase() == null) {
            return;
        }
        // The id is the table row id, not the request hash; deleting a row that does not exist is
        // only logged.
        if (this.db.delete("fnftable", "_id = " + id, null) == 0) {
            Log.d(TAG, "Failed to delete entry " + id);
        }
    }

    /**
     * Returns null when the database is unavailable, no row matches, or the query raises
     * SQLException. The cursor is closed on every path, and any other Throwable is rethrown after
     * closing it.
     */
    public FnfEntry get(long id) {
        if (getDatabase() == null) {
            return null;
        }
        FnfEntry entry = null;
        Cursor cursor = null;
        try {
            cursor = this.db.query(true, "fnftable", columns, "_id = " + id, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int attempts = cursor.getInt(cursor.getColumnIndex("attempts"));
                long hash = cursor.getLong(cursor.getColumnIndex("hash"));
                FnfRequest serial = FnfRequest.deserialize(cursor.getBlob(cursor.getColumnIndex("request")));
                entry = new FnfEntry(id, attempts, hash, serial.toRequest());
            }
            if (cursor == null || cursor.isClosed()) {
                return entry;
            }
            cursor.close();
            return entry;
        } catch (SQLException e) {
            Log.d(TAG, "SQL exception reading item " + id, e);
            if (cursor == null || cursor.isClosed()) {
                return entry;
            }
            cursor.close();
            return entry;
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }

    public List<FnfEntry> getAll() {
        if (getDatabase() == null) {
            return new ArrayList<>();
        }
        List<FnfEntry> entries = new ArrayList<>();
        Cursor cursor = null;
        long id;
        int attempts;
        long hash;
        FnfRequest serial;
        try {
            // Rows are walked by count rather than by moveToNext's result; an empty table gives
            // count 0 and an empty list.
            cursor = this.db.query("fnftable", columns, null, null, null, null, null);
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (; count > 0; count--) {
                id = cursor.getLong(cursor.getColumnIndex("_id"));
                attempts = cursor.getInt(cursor.getColumnIndex("attempts"));
                hash = cursor.getLong(cursor.getColumnIndex("hash"));
                serial = FnfRequest.deserialize(cursor.getBlob(cursor.getColumnIndex("request")));
                entries.add(new FnfEntry(id, attempts, hash, serial.toRequest()));
                cursor.moveToNext();
            }
            if (cursor == null || cursor.isClosed()) {
                return entries;
            }
            cursor.close();
            return entries;
        } catch (SQLException e) {
            Log.d(TAG, "SQL exception reading all entries", e);
            if (cursor == null || cursor.isClosed()) {
                return entries;
            }
            cursor.close();
            return entries;
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Reads the row, then writes it back with attempts plus one, e.g. 1 becomes 2, and returns the
     * new count. It returns -1 if the database is unavailable, the row is missing, or the read
     * fails.
     */
    public int incrementAttempts(long id) {
        if (getDatabase() == null) {
            return -1;
        }
        Cursor cursor = null;
        int newAttempts = -1;
        try {
            cursor = this.db.query(true, "fnftable", columns, "_id = " + id, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues vals = new ContentValues();
                int attempts = cursor.getInt(cursor.getColumnIndex("attempts"));
                long hash = cursor.getLong(cursor.getColumnIndex("hash"));
                byte[] requestBytes = cursor.getBlob(cursor.getColumnIndex("request"));
                newAttempts = attempts + 1;
                vals.put("attempts", Integer.valueOf(newAttempts));
                vals.put("hash", Long.valueOf(hash));
                vals.put("request", requestBytes);
                this.db.update("fnftable", vals, "_id = " + id, null);
            } else {
                Log.d(TAG, "Increase: Cannot find entry " + id);
            }
            if (cursor == null || cursor.isClosed()) {
                return newAttempts;
            }
            cursor.close();
            return newAttempts;
        } catch (SQLException e) {
            Log.d(TAG, "SQL exception updating item " + id, e);
            if (cursor == null || cursor.isClosed()) {
                return newAttempts;
            }
            cursor.close();
            return newAttempts;
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }

    /**
     * Looks up an existing row by the request's hash first. A match returns that row id with isNew
     * false. Otherwise the request is serialized and stored with attempts starting at 1.
     */
    public InsertResult insert(BnCloudRequest request) {
        Log.d(TAG, "insert");
        if (getDatabase() == null) {
            return new InsertResult(-1, true);
        }
        long bnCloudRequestHashcode = request.getId();
        boolean isNew = false;
        long newRowId = -1;
        Cursor cursor = null;
        try {
            cursor = this.db.query(true, "fnftable", columns, "hash = " + bnCloudRequestHashcode, null, null, null, null, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                newRowId = cursor.getLong(0);
            } else {
                byte[] data = FnfRequest.serialize(new FnfRequest(request));
                // If serialization fails, no row is written, yet the result still reports isNew
                // true with id -1.
                if (data != null) {
                    ContentValues values = new ContentValues();
                    values.put("attempts", Integer.valueOf(1));
                    values.put("hash", Long.valueOf(bnCloudRequestHashcode));
                    values.put("request", data);
                    // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that
                    // value is passed straight into the result.
                    newRowId = this.db.insert("fnftable", null, values);
                }
                isNew = true;
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            return new InsertResult(newRowId, isNew);
        } catch (Throwable th) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            throw th;
        }
    }
}
