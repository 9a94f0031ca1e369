package com.bn.cloud;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import app.support.FileUtils2;

/**
 * The stored responses of the dummy-data mode: the successful answers that CloudLogger recorded
 * (network table of a cloud log database copied to dummy.db), keyed by command and version. A
 * later recording of the same command replaces an earlier one.
 */
public class GpbResponseStore {
    private static final String TAG = "GpbResponseStore";
    private static final HashMap<String, byte[]> responses = new HashMap<>();

    public static synchronized void loadBooksFromDatabase(Context context, String dbPath) {
        responses.clear();
        if (TextUtils.isEmpty(dbPath) || !new File(dbPath).exists()) {
            return;
        }
        SQLiteDatabase db = null;
        Cursor c = null;
        try {
            db = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
            c = db.rawQuery("SELECT q.request_command, q.request_version, r.response"
                    + " FROM network q JOIN network r ON r.request_id = q.request_id AND r._id > q._id"
                    + " WHERE q.request_command IS NOT NULL AND r.request_command IS NULL"
                    + " AND r.error_code = ? AND r.response IS NOT NULL ORDER BY r._id", new String[] {"0"});
            while (c.moveToNext()) {
                responses.put(key(c.getString(0), c.getString(1)), c.getBlob(2));
            }
            Log.d(TAG, "loaded " + responses.size() + " responses from " + dbPath);
        } catch (Exception e) {
            Log.e(TAG, "failed to load " + dbPath, e);
        } finally {
            if (c != null) {
                c.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /** The recorded response body for this command and version, or null when none was recorded. */
    static synchronized byte[] getResponse(String command, String version) {
        return responses.get(key(command, version));
    }

    /**
     * The dummy-data mode's download of a book: the file of the download's name that lies beside
     * dummy.db is copied to the stream, which stays open. False when there is no such file or the
     * copy fails.
     */
    public static boolean copyBooks(Context context, String fileName, OutputStream output) {
        String dbPath = BnCloudUtils.getDummyDbPath(context);
        if (TextUtils.isEmpty(dbPath) || TextUtils.isEmpty(fileName)) {
            return false;
        }
        File book = new File(new File(dbPath).getParentFile(), new File(fileName).getName());
        if (!book.isFile()) {
            Log.d(TAG, "copyBooks: no dummy-data book " + book);
            return false;
        }
        try (InputStream input = new FileInputStream(book)) {
            FileUtils2.copyStream(input, output);
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copyBooks: copy of " + book + " failed", e);
            return false;
        }
    }

    private static String key(String command, String version) {
        return command + "v" + version;
    }
}
