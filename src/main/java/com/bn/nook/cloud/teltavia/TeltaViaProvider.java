/*
 * Serves a single SQLite table of hash values at CONTENT_URI. Insert stores the "hash" value with
 * type 100 and hashtext "BLANK", silently skipping duplicates. Delete empties the whole table and
 * vacuums the file, and query runs a strict query on the table; update and getType do nothing.
 * onCreate opens the database through a helper shared across the process. The helper builds the
 * table on first creation, and rebuilds it on an upgrade, seeding it with hashes read from
 * ConfigProvider.
 */
package com.bn.nook.cloud.teltavia;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.preferences.ConfigProvider;

import cloud.CloudInitializer;

import java.util.ArrayList;
import java.util.Iterator;

public class TeltaViaProvider extends ContentProvider
{
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.teltavia/cc_hash_data");
    private static final String TAG = "TeltaViaProvider";
    private static final String PROVIDER = "com.lorvoro.app.lib.providers.teltavia";
    private static final String DATABASE_NAME = "cchashdata.db";
    private static final String HASH_TABLE_NAME = "cc_hash_data";
    /**
     * The match code for the one supported URI; any other URI gets empty results: 0, null, or the
     * input URI.
     */
    private static final int TELTAVIA = 10;
    private static final UriMatcher uriMatcher;
    /**
     * Opened once in onCreate and shared by every operation.
     */
    private SQLiteDatabase database;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER, HASH_TABLE_NAME, TELTAVIA);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs)
    {
        int deleteCount = 0;
        int matchCode = uriMatcher.match(uri);
        if (matchCode == TELTAVIA)
        {
            // The where clause and its arguments are ignored, so a matching delete always removes
            // every row.
            deleteCount = database.delete(HASH_TABLE_NAME, null, null);
            // VACUUM rebuilds the database file to reclaim the space freed by the delete.
            database.execSQL("VACUUM");
            Log.d(TAG, "TeltaViaProvider.delete() all hashes uri: deleted = " + deleteCount);
        }

        return deleteCount;
    }

    @Override
    public String getType(Uri uri)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues)
    {
        int code = uriMatcher.match(uri);
        Log.d(TAG, "TeltaViaProvider.insert() MATCH: " + code + " uri " + uri);
        switch (code)
        {
            case TELTAVIA:
                Log.d(TAG, "TeltaViaProvider.insert() all hashes uri");
                try
                {
                    // Only the "hash" value is read from the ContentValues. Together with the
                    // unique index on hash, "insert or ignore" keeps one row when the same hash is
                    // inserted twice. SQL errors are logged and swallowed.
                    database.execSQL("insert or ignore into cc_hash_data (type, hash, hashtext) values ("
                            + "100"
                            + ", ?, ?)", new Object[] {
                            contentvalues.getAsString("hash"), "BLANK"
                                    });
                }
                catch (SQLException e)
                {
                    Log.e(TAG, e.toString(), e.fillInStackTrace());
                }
                break;
        }
        // Returns the URI it was given, not a row URI, whether or not anything was inserted.
        return uri;
    }

    @Override
    public boolean onCreate()
    {
        CloudInitializer.initialize(getContext());
        // The first getWritableDatabase call runs the helper's onCreate or onUpgrade, which builds
        // the table.
        database = TeltaViaDatabaseHelper.getInstance(getContext()).getWritableDatabase();
        return database != null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        Cursor cursor = null;
        if (uriMatcher.match(uri) != TELTAVIA)
        {
            return null;
        }

        queryBuilder.setTables(HASH_TABLE_NAME);
        // Strict mode makes the builder reject a selection that tries to escape its own clause.
        queryBuilder.setStrict(true);

        cursor = queryBuilder.query(database, projection, selection, selectionArgs, null, null, sortOrder);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
    {
        // Updates are not supported; the call always reports 0 rows changed.
        return 0;
    }

    private static class TeltaViaDatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Created once per process; later getInstance calls return it whatever context they pass.
         */
        private static TeltaViaDatabaseHelper instance = null;
        private Context context = null;
        public TeltaViaDatabaseHelper(Context context)
        {
            // Version 3 must stay equal to TELTAVIA_VERSION, which onCreate passes as the target
            // version.
            super(context, DATABASE_NAME, null, 3);
            this.context = context;
        }

        /**
         * Returns null when ConfigProvider cannot be queried or has no rows; otherwise it returns
         * the hashes read. If reading a row throws, the list holds the hashes read before the
         * failure.
         */
        private ArrayList<String> getCCHashesFromConfigsProvider()
        {
            ArrayList<String> cchashes = new ArrayList<String>();
            Cursor cursor = null;

            try
            {
                cursor = context.getContentResolver().query(ConfigProvider.TELTAVIA_URI, null, null, null, null);
            }
            catch (Exception exp)
            {
                Log.w(TAG, "getCCHashesFromConfigsProvider: "+exp.toString());
            }

            if (cursor == null)
            {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
                return null;
            }

            try
            {
                int teltaViaCount = cursor.getCount();
                if (teltaViaCount == 0)
                {
                    return null;
                }

                while (cursor.moveToNext())
                {
                    // A failure while reading here ends the loop early, and the hashes already
                    // collected are still returned.
                    cchashes.add(cursor.getString(cursor.getColumnIndex("cchashvalue")));

                }
            }
            catch (Exception ex)
            {
                Log.w(TAG, "getCCHashesFromConfigsProvider: "+ex.toString());

            }

            finally
            {
                if (cursor != null && !cursor.isClosed())
                {
                    cursor.close();
                }
            }
            return cchashes;

        }
        public static synchronized TeltaViaDatabaseHelper getInstance(Context context)
        {
            if (instance == null)
            {
                instance = new TeltaViaDatabaseHelper(NookApplication.getMainContext(context));
            }
            return instance;
        }

        /**
         * Runs only when the version rises, such as 0 to 3 on creation. It reads the
         * ConfigProvider hashes before dropping the table, because the drop discards every stored
         * row; only the reseeded hashes survive. An equal or lower version changes nothing.
         */
        private void updateDb(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            Log.d(TAG, "updateDB: from " + oldVersion + " to " + newVersion);
            if (oldVersion < newVersion)
            {
                ArrayList<String> cchashes = getCCHashesFromConfigsProvider();
                db.execSQL("DROP TABLE IF EXISTS " + HASH_TABLE_NAME);
                db.execSQL("CREATE TABLE " + HASH_TABLE_NAME + " (_ID INTEGER PRIMARY KEY, type INTEGER, hash TEXT, HASHTEXT TEXT)");
                // This unique index on hash is what lets insert-or-ignore skip duplicates.
                db.execSQL("CREATE UNIQUE INDEX TYPE_HASH_INDEX ON " + HASH_TABLE_NAME + " (hash)");

                if (cchashes != null)
                {
                    Log.d(TAG, "updateDB: Copy TeltaVia from ConfigProvider, hashes = "+cchashes);
                    //copy all the values to new database
                    Iterator<String> hashesIter = cchashes.iterator();

                    while(hashesIter.hasNext())
                    {
                        // Seeded rows get type 100 like inserted ones but leave hashtext null
                        // rather than "BLANK".
                        db.execSQL("INSERT INTO " + HASH_TABLE_NAME + " (type, hash) VALUES (" + "100" + ", ?);", new Object[] { hashesIter.next() });
                    }
                }
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // Passing 0 as the old version forces the full build path in updateDb.
            updateDb(db, 0, TeltaViaProvider.TELTAVIA_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            updateDb(db, oldVersion, newVersion);
        }
    }

    /**
     * Used only as the target version when the helper creates the database.
     */
    private static final int TELTAVIA_VERSION = 3;
}
