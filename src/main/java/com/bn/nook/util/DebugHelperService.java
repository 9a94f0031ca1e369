/*
 * Debug-only service that, for each work item, starts AsyncTasks chosen by the intent action. The
 * tasks copy the app's database directory or its downloads folder to a .Temp folder on external
 * storage, dump an SQL query's rows, or only log. Both onHandleWork and every task body do nothing
 * unless DebugConfig.enabled is set. The static copy helpers are shared by the tasks:
 * copyRecursively walks directories and hands each file to copyFile.
 */
package com.bn.nook.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import androidx.core.app.JobIntentServiceWrapper;

import com.bn.nook.cloud.iface.Log;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.support.FileUtils2;

import debug.DebugConfig;

public class DebugHelperService extends JobIntentServiceWrapper {
    /**
     * This task only writes a log line; it copies nothing.
     */
    private class PullDbsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            if (DebugConfig.enabled)
                Log.d("DebugHelperService", "PullDbsAsync.doInBackground");
            return null;
        }
    }
    private class CopyDbsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            if (DebugConfig.enabled) {
                Log.d("DebugHelperService", "CopyDbsAsync.doInBackground");
                // Runs off the main thread because it copies every file in the database directory.
                copyDatabasesToTemp(getApplicationContext());
            }
            return null;
        }
    }
    private class CopyDownloadsTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... args) {
            if (DebugConfig.enabled) {
                Log.d("DebugHelperService", "CopyDbsAsync.doInBackground");
                copyDownloads(getApplicationContext());
            }
            return null;
        }
    }
    private class QueryDbsTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... args) {
            if (DebugConfig.enabled) {
                Cursor cursor = null;
                SQLiteDatabase db = null;
                try {
                    Log.d("DebugHelperService", "QueryDbsAsync.doInBackground " + args[0] + " " + args[1]);
                    // args[0] is the database path and args[1] the SQL. Flag 0 opens the database
                    // read-write. Any exception is printed, and the finally block still closes the
                    // cursor and the database.
                    db = SQLiteDatabase.openDatabase(args[0], null, 0);
                    cursor = db.rawQuery(args[1], new String[0]);
                    // DatabaseUtils writes every row of the cursor to standard output.
                    DatabaseUtils.dumpCursor(cursor);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                    if (db != null)
                        db.close();
                }
            }
            return null;
        }
    }

    public static void copyDatabasesToTemp(Context context) {
        try {
            File tempDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.Temp");
            tempDir.mkdirs();
            // The database directory is found as the parent of one named database path. The filter
            // accepts every entry, so directory entries reach copyFile, which fails on them and
            // returns -1; that result is ignored.
            File dbDirectory = context.getDatabasePath("peldavex.db").getParentFile();
            File[] files = dbDirectory.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return true;
                }
            });
            if (files != null) {
                for (File file : files) {
                    if (file.exists()) {
                        copyFile(file, new File(tempDir.getPath() + "/" + file.getName()));
                    }
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Mirrors a directory tree. mkdir creates only one level, so dest's parent must already exist;
     * if dest cannot be made, that subtree is skipped. Results from copyFile are not checked.
     */
    public static void copyRecursively(File src, File dest) {
        if (src.isDirectory()) {
            if (dest.exists() || dest.mkdir()) {
                for (String file : src.list()) {
                    copyRecursively(new File(src, file), new File(dest, file));
                }
            }
        }
        else {
            copyFile(src, dest);
        }
    }

    public static void copyDownloads(Context context) {
        try {
            File downloadsDir = new File(Environment.getExternalStorageDirectory().getPath() + "/.Temp/Downloads");
            downloadsDir.mkdirs();
            File f = context.getFilesDir();
            // The source is the "B&N Downloads" folder under the app's internal files directory.
            // Any exception stops the copy without notice.
            copyRecursively(new File(f.getPath() + "/B&N Downloads"), downloadsDir);
        }  catch (Exception ignored) {}
    }
    /**
     * Returns 0 on success and -1 if either stream fails to open or the copy throws. Each stream
     * is closed on its own, so a failure closing output still lets input close.
     */
    public static int copyFile(File src, File dest) {
        int ret = -1;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(src);
            output = new FileOutputStream(dest);
            FileUtils2.copyStream(input, output);
            ret = 0;
        } catch(FileNotFoundException e) {
            e.printStackTrace();
            ret = -1;
        } catch (IOException ex) {
            ex.printStackTrace();
            ret = -1;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    @Override
    protected void onHandleWork(Intent intent) {
        CrashTracker.leaveBreadcrumb("DebugHelperService onHandleWork");
        if (DebugConfig.enabled) {
            Log.d("DebugHelperService", "onHandleWork");
            // copy_downloads runs alone. For any other action, each matching action
            // (case-insensitive) starts its own task, and a missing intent or action starts the
            // copy and pull tasks together.
            if ((intent != null) && (intent.getAction() != null) && intent.getAction().equalsIgnoreCase("ereader.copy_downloads")) {
                new CopyDownloadsTask().execute();
            } else {
                if ((intent == null) || (intent.getAction() == null) || intent.getAction().equalsIgnoreCase("ereader.copydbs")) {
                    new CopyDbsTask().execute();
                }
                if ((intent == null) || (intent.getAction() == null) || intent.getAction().equalsIgnoreCase("ereader.pulldbs")) {
                    new PullDbsTask().execute();
                }
                // A query runs only when both the "db" and "sql" extras are present.
                if (((intent == null) || (intent.getAction() == null) || intent.getAction().equalsIgnoreCase("ereader.querydbs")) && intent.hasExtra("db") && intent.hasExtra("sql")) {
                    new QueryDbsTask().execute(intent.getStringExtra("db"), intent.getStringExtra("sql"));
                }
            }
        }
    }
}
