package app.annotations2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.bn.nook.app.NookApplication;

import app.drm.BookFileNames;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where downloaded books and dictionary databases are kept, and the open dictionary databases that
 * the dictionary lookup provider answers from. A dictionary of product EAN e is the SQLite file
 * e.db in the dictionaries folder of the app's main file path.
 */
public final class BookFiles {

    /** The dictionary tables, named by the last path segment of the lookup provider's URIs. */
    private static final List<String> TABLES = Arrays.asList("efigs_words", "efigs_inflections", "nook_metadata");
    private static final Map<String, SQLiteDatabase> openDatabases = new HashMap<>();

    private BookFiles() {
    }

    static File dictionaryDir() {
        return new File(NookApplication.getMainFilePath(), "dictionaries");
    }

    public static String getDbName(String ean) {
        return ean + ".db";
    }

    public static File getDatabaseFile(String ean) {
        return new File(dictionaryDir(), getDbName(ean));
    }

    /** The dictionary's database path, or null when it isn't there. */
    public static String getDatabasePath(String ean) {
        File file = getDatabaseFile(ean);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** The dictionary's file, for a product row's _data; null when it isn't downloaded. */
    public static String getFilePath(String ean) {
        return getDatabasePath(ean);
    }

    /** Where a downloaded book of this EAN is unpacked. */
    public static String getBookPath(String ean) {
        return NookApplication.getMainFilePath() + BookFileNames.defaultDir + ean;
    }

    /** Whether the file opens as a SQLite database that holds tables. */
    public static boolean isDatabaseValid(String path) {
        if (path == null || !new File(path).isFile()) {
            return false;
        }
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type='table'", null)) {
            return c.moveToFirst() && c.getInt(0) > 0;
        } catch (SQLiteException e) {
            return false;
        }
    }

    /**
     * Runs the lookup on the database named by the URI's dbName parameter (a path, or a file name in
     * the dictionaries folder), in the table that the URI's last segment names.
     */
    public static Cursor query(Uri uri, String selection, String[] selectionArgs) {
        String dbName = uri.getQueryParameter("dbName");
        String table = uri.getLastPathSegment();
        if (dbName == null || !TABLES.contains(table)) {
            return null;
        }
        String path = dbName.startsWith("/") ? dbName : new File(dictionaryDir(), dbName).getAbsolutePath();
        SQLiteDatabase db;
        synchronized (openDatabases) {
            db = openDatabases.get(path);
            if (db == null || !db.isOpen()) {
                db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
                openDatabases.put(path, db);
            }
        }
        return db.query(table, null, selection, selectionArgs, null, null, null);
    }

    /** Closes the open dictionary databases. */
    public static void release() {
        synchronized (openDatabases) {
            for (SQLiteDatabase db : openDatabases.values()) {
                db.close();
            }
            openDatabases.clear();
        }
    }

    public static void reset() {
        release();
    }

    /** Closes the databases before a dictionary's files are deleted. */
    public static void beforeDelete() {
        release();
    }

    /** Closes and deletes every dictionary database. */
    public static void deleteDatabases() {
        release();
        File[] files = dictionaryDir().listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".db")) {
                    f.delete();
                }
            }
        }
    }
}
