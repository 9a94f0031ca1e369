/*
 * Writes tagged debug lines to one text file per day in a directory the caller supplies, and
 * prunes old files in the background. writeLog picks the file named by today's yy-MM-dd stamp and
 * creates it when missing. Only after creating a file does it start LogCleanupTask. appendLogLine
 * then appends one line formatted by formatLogLine.
 */
package app.cloud;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public abstract class LogFileManager {

    /**
     * Deletes directory entries in ascending path order until two remain. The yy-MM-dd file names
     * make path order follow date order, so five files lose the three oldest. Every entry counts,
     * not just the daily .txt files, and the count drops even when a delete fails.
     */
    static class LogCleanupTask extends AsyncTask<Void, Void, Void> {
        String directoryPath;

        LogCleanupTask(String directoryPath) {
            this.directoryPath = directoryPath;
        }

        protected Void doInBackground(Void... params) {
            File logFileDirectory = new File(this.directoryPath);
            if (logFileDirectory.exists()) {
                File[] files = logFileDirectory.listFiles();
                Arrays.sort(files);
                int len = files.length;
                for (File file : files) {
                    if (len > 2) {
                        file.delete();
                        len--;
                    } else {
                        return null;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Levels VERBOSE to ASSERT of android.util.Log print as their letter; anything else prints as
     * X. The PID is right-aligned in 5 characters, and a null msg is appended as "null"
     * with no newline.
     */
    public static String formatLogLine(int loglevel, String tag, String msg) {
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat sdfTimeStamp = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        Date now = new Date(System.currentTimeMillis());
        int level;
        switch (loglevel) {
            case Log.VERBOSE:
                level = 'V';
                break;
            case Log.DEBUG:
                level = 'D';
                break;
            case Log.INFO:
                level = 'I';
                break;
            case Log.WARN:
                level = 'W';
                break;
            case Log.ERROR:
                level = 'E';
                break;
            case Log.ASSERT:
                level = 'A';
                break;
            default:
                level = 'X';
                break;
        }
        StringBuffer sb = new StringBuffer();
        sb.append(sdfTimeStamp.format(now));
        sb.append(" " + (char) level + "/");
        sb.append(tag);
        // The PID is padded to width 5, so PID 123 gives '(  123): '.
        sb.append(String.format("(%1$5s): ", new Object[]{Integer.valueOf(android.os.Process.myPid())}));
        sb.append(msg);
        // A message that already ends in a newline does not get a second one.
        if (msg != null && !msg.endsWith("\n")) {
            sb.append("\n");
        }
        return sb.toString();
    }

    private static void cleanupOldLogs(String directoryPath) {
        // Runs through AsyncTask in the background, so writeLog returns before any old file is
        // removed.
        new LogCleanupTask(directoryPath).execute(new Void[0]);
    }

    private static void appendLogLine(String path, String tag, String text) {
        try {
            // Opened in append mode, so each call adds one line. Every line is written at DEBUG
            // level.
            BufferedWriter buf = new BufferedWriter(new FileWriter(path, true));
            try {
                buf.write(formatLogLine(Log.DEBUG, tag, text));
            } finally {
                // Closing in finally releases the file handle even when the write fails; the
                // IOException is then logged as a warning rather than thrown.
                buf.close();
            }
        } catch (IOException e) {
            Log.w("LogFileManager", tag + " writeFile: " + e.toString());
        }
    }

    /**
     * Any exception is caught and logged at debug level, so callers get no signal that a write
     * failed.
     */
    public static void writeLog(String directoryPath, String tag, String text) {
        try {
            File directory = new File(directoryPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }
            // The daily name is formatted in the default time zone, so lines go to a new file
            // after local midnight.
            File file = new File(directoryPath + "/" + new SimpleDateFormat("yy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis())) + ".txt");
            if (!file.exists()) {
                file.createNewFile();
                // Cleanup runs only when a new daily file has just been created, and after that
                // file exists, so it counts toward the two entries kept.
                cleanupOldLogs(directoryPath);
            }
            appendLogLine(file.getAbsolutePath(), tag, text);
        } catch (Exception e) {
            Log.d("LogFileManager", "Failed to write log to file, exception:" + e);
        }
    }
}
