package com.bn.nook.cloud.iface;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.LruCache;

import com.bn.nook.util.IntentUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.cloud.LogFileManager;

import debug.DebugConfig;

import storage.AppFolder;

/**
 * <p>
 * Replacement for the Android <code>android.util.Log</code> class. Output goes to logcat under the <code>NOOK</code>
 * tag when debugging is enabled, and recent lines are kept in an in-memory cache.
 * </p>
 */
public class Log {

    /**
     * Kept for callers; neither path name is referenced below.
     */
    private static final String FILENAME__nook_log = "/nook_log";
    private static final String FILENAME__nook_debug_log = "/nook_debug";
    private static final String TAG = "NOOK";
    /**
     * Key for sAdbLogCache. It is incremented only inside tasks on sExecutor, so keys follow
     * submission order.
     */
    private static long mLogCount;
    private static boolean sLowRamDevice;
    public static final String IDENTIFIER__adb_log = "ADB logs";

    /**
     * Sends a <code>DEBUG</code> log message.
     * 
     * @param tag
     *            is the tag
     * @param msg
     *            is the message
     */
    public static void d(String tag, String msg) {
        // Only d() hands logcat output to sExecutor. The other levels write on the calling thread,
        // so a d line can reach logcat after a later e or w line.
        if (DebugConfig.enabled) {
            sExecutor.execute(new Runnable() {
                public void run() {
                android.util.Log.d(Log.TAG, tag + ": " + msg);
            }
            });
        }
        // Cached even when debugging is off, unless setLowRamDevice(true) was called.
        logToCache(android.util.Log.DEBUG, tag, msg);
    }

    /**
     * Sends a <code>DEBUG</code> log message.
     */
    public static void debugFile(Context context, String tag, String msg) {
        // The file is written whatever DebugConfig.enabled is. Only the logcat part of d() depends
        // on it.
        LogFileManager.writeLog(getDebugReportPath(context), tag, msg);
        d(tag, msg);
    }

    /**
     * Sends a <code>ERROR</code> log message.
     */
    public static void e(String tag, String msg) {
        if (DebugConfig.enabled) {
            android.util.Log.e(TAG, tag + ": " + msg);
        }
        logToCache(android.util.Log.ERROR, tag, msg);
    }

    /**
     * Sends a <code>INFO</code> log message.
     */
    public static void i(String tag, String msg) {
        if (DebugConfig.enabled) {
            android.util.Log.i(TAG, tag + ": " + msg);
        }
        logToCache(android.util.Log.INFO, tag, msg);
    }

    public static LruCache<Long, String> sLogCache;
    public static BroadcastReceiver sLogReceiver;
    private static LruCache<Long, String> sAdbLogCache;
    /**
     * A single worker thread runs the cache puts one at a time, so mLogCount++ never runs on two
     * threads.
     */
    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    /**
     * Once 1500 lines are held, each new put evicts the least recently used entry.
     */
    private static final int ADB_LOG_CACHE_MAX_LINES = 1500;

    public static void ram(Context context, String tag, String msg) {
        ram(context, android.util.Log.DEBUG, tag, msg);
    }

    /**
     * Sends a <code>VERBOSE</code> log message.
     */
    public static void v(String tag, String msg) {
        if (DebugConfig.enabled) {
            android.util.Log.v(TAG, tag + ": " + msg);
        }
        logToCache(android.util.Log.VERBOSE, tag, msg);
    }

    /**
     * Sends a <code>WARNING</code> log message.
     */
    public static void w(String tag, String msg) {
        if (DebugConfig.enabled) {
            android.util.Log.w(TAG, tag + ": " + msg);
        }
        logToCache(android.util.Log.WARN, tag, msg);
    }

    /**
     * Sends a <code>DEBUG</code> log message without caching it.
     */
    public static void x(String tag, String msg) {
        if (DebugConfig.enabled) {
            android.util.Log.d(TAG, tag + ": " + msg);
        }
    }

    /**
     * Store the log into a ring buffer of 500 items. Good for troubleshooting or dump out all in the ring buffer.
     * 
     */
    public static void ram(Context context, int level, String tag, String msg) {
        // Nothing is stored when debugging is off. Entries are keyed by millisecond, so two calls
        // in the same millisecond share a key and the later line replaces the earlier.
        if (DebugConfig.enabled) {
            if (null == sLogCache) {
                sLogCache = new LruCache<Long, String>(500);
            }
            // Registered once, with the context of the first call. The "com.lorvoro.app.log.cache"
            // broadcast dumps the 500-line cache to logcat in LRU order, least recently used
            // first.
            if (null == sLogReceiver) {
                IntentFilter intentFilter = new IntentFilter("com.lorvoro.app.log.cache");
                sLogReceiver = new BroadcastReceiver() {

                    @Override
                    public void onReceive(Context context, Intent intent) {
                        for (String log : sLogCache.snapshot().values()) {
                            android.util.Log.d(TAG, log);
                        }
                    }
                };
                IntentUtils.registerReceiver(context, sLogReceiver, intentFilter);
            }
            sLogCache.put(System.currentTimeMillis(), LogFileManager.formatLogLine(level, tag, msg));
        }
    }

    /**
     * Sends a <code>DEBUG</code> log message and the exception without caching them.
     */
    public static void x(String tag, String msg, Throwable t) {
        if (DebugConfig.enabled) {
            android.util.Log.d(TAG, tag + ": " + msg, t);
        }
    }

    /**
     * Sends a <code>DEBUG</code> log message and log the exception.
     * 
     * @param tag
     *            is the tag
     * @param msg
     *            is the message
     * @param t
     *            is the throwable to log
     */
    public static void d(String tag, String msg, Throwable t) {
        if (DebugConfig.enabled) {
            android.util.Log.d(TAG, tag + ": " + msg, t);
        }
        logToCache(android.util.Log.DEBUG, tag, msg);
        // The trace is cached as a separate entry after the message entry.
        logToCache(android.util.Log.DEBUG, tag, getStackTraceString(t));
    }

    /**
     * Sends a <code>DEBUG</code> log message and log the exception.
     */
    public static void debugFile(Context context, String tag, String msg, Throwable t) {
        String path = getDebugReportPath(context);
        LogFileManager.writeLog(path, tag, msg);
        LogFileManager.writeLog(path, tag, getStackTraceString(t));
        d(tag, msg, t);
    }

    /**
     * Sends a <code>ERROR</code> log message and log the exception.
     */
    public static void e(String tag, String msg, Throwable t) {
        if (DebugConfig.enabled) {
            android.util.Log.e(TAG, tag + ": " + msg);
            // Unlike the other overloads, the trace is not attached to the NOOK logcat line. It is
            // printed separately by printStackTrace.
            t.printStackTrace();
        }
        logToCache(android.util.Log.ERROR, tag, msg);
        logToCache(android.util.Log.ERROR, tag, getStackTraceString(t));
    }

    /**
     * Sends a <code>INFO</code> log message and log the exception.
     */
    public static void i(String tag, String msg, Throwable t) {
        if (DebugConfig.enabled) {
            android.util.Log.i(TAG, tag + ": " + msg, t);
        }
        logToCache(android.util.Log.INFO, tag, msg);
        logToCache(android.util.Log.INFO, tag, getStackTraceString(t));
    }

    /**
     * Sends a <code>VERBOSE</code> log message and log the exception.
     */
    public static void v(String tag, String msg, Throwable t) {
        if (DebugConfig.enabled) {
            android.util.Log.v(TAG, tag + ": " + msg, t);
        }
        logToCache(android.util.Log.VERBOSE, tag, msg);
        logToCache(android.util.Log.VERBOSE, tag, getStackTraceString(t));
    }

    /**
     * Sends a <code>WARNING</code> log message and log the exception.
     */
    public static void w(String tag, String msg, Throwable t) {
        if (DebugConfig.enabled) {
            android.util.Log.w(TAG, tag + ": " + msg, t);
        }
        logToCache(android.util.Log.WARN, tag, msg);
        logToCache(android.util.Log.WARN, tag, getStackTraceString(t));
    }

    /**
     * Sends a <code>WARNING</code> log message and log the exception.
     */
    public static void w(String tag, Throwable t) {
        if (DebugConfig.enabled) {
            // Logs "tag:" with no message text. Only the trace carries content.
            android.util.Log.w(TAG, tag + ":", t);
        }
        logToCache(android.util.Log.WARN, tag, getStackTraceString(t));
    }

    /**
     * Sends a <code>ERROR</code> log message and log the exception.
     */
    public static void e(String tag, Throwable t) {
        if (DebugConfig.enabled) {
            android.util.Log.e(TAG, tag + ":", t);
        }
        logToCache(android.util.Log.ERROR, tag, getStackTraceString(t));
    }

    /**
     * Sends a <code>ERROR</code> log message and also save it to a file.
     */

    public static void bugReport(Context context, String tag, String msg) {
        // Goes through e() first. The file at getBugReportPath is appended whether or not
        // debugging is enabled.
        Log.e(tag, msg);
        String logPath = getBugReportPath(context);
        LogFileManager.writeLog(logPath, tag, msg);

    }

    /**
     * Appends a <code>DEBUG</code> line to nook2.txt in the external .Temp folder and logs it.
     */
    public static void file(String tag, String msg) {
        if (DebugConfig.enabled) {
            File logFile;

            try {

                // Result is <external storage>/<app folder>/.Temp/nook2.txt. mkdirs() creates any
                // missing parent folders.
                String dirname = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                        + AppFolder.getName() + "/" + ".Temp/";
                String filename = dirname + "nook2.txt";

                File dir = new File(dirname);
                dir.mkdirs();

                logFile = new File(filename);
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }

                writeToFile(filename, tag, msg);
            } catch (Exception e) {

                // Uses the caller's tag rather than NOOK.
                android.util.Log.d(tag, "Failed to write log to file, exception:" + e);
            } finally {
                // Runs even when the file write failed, so the line still reaches logcat and the
                // cache.
                d(tag, msg);
            }
        }
    }

    public static String getBugReportPath(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        // Example: a files dir of "/x/files" gives "/x/files/nook_log".
        stringBuffer.append(context.getFilesDir()).append(FILENAME__nook_log);
        return stringBuffer.toString();
    }

    public static String getDebugReportPath(Context context) {
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(context.getFilesDir()).append(FILENAME__nook_debug_log);
        return stringBuffer.toString();
    }

    /**
     * @param t
     *            a non null throwable
     */
    public static String getStackTraceString(Throwable t) {
        return android.util.Log.getStackTraceString(t);
    }

    /**
     * @param level
     *            is the log level
     * @param tag
     *            is the the tag
     * @param msg
     *            is the message
     */
    private static void logToCache(final int level, final String tag, final String msg) {
        // On low-RAM devices nothing is cached and no cache is created. Logcat output is
        // unaffected.
        if (sLowRamDevice)
            return;
        try {
            if (null == sAdbLogCache) {
                sAdbLogCache = new LruCache<Long, String>(ADB_LOG_CACHE_MAX_LINES);
            }
            // The put happens later on sExecutor, so writeCachedLogToFile can run before recently
            // queued lines are stored.
            sExecutor.execute(new Runnable() {
                public void run() {
                    sAdbLogCache.put(mLogCount++, LogFileManager.formatLogLine(level, tag, msg));
                }
            });
        } catch (OutOfMemoryError E) {
            android.util.Log.w(TAG, "logToCache: " + E.toString());
        } catch (Exception E) {
            android.util.Log.w(TAG, "logToCache: " + E.toString());
        }
    }

    /**
     * Sends a message with the given priority.
     * @param priority The desired priority.
     * @param tag the tag
     * @param msg the message to log.
     */
    public static void println(int priority, String tag, String msg) {
        if (DebugConfig.enabled) {
            android.util.Log.println(priority, TAG, tag + ": " + msg);
        }
        logToCache(priority, tag, msg);
    }

    public static void setLowRamDevice(boolean lowRam) {
        sLowRamDevice = lowRam;
    }
    
    /**
     * Appends the cached lines in LRU order. If nothing was ever cached, or the device is low-RAM,
     * the file is not touched.
     */
    public static void writeCachedLogToFile(String targetFile) {
        if (sAdbLogCache != null) {
            try (java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(targetFile,
                        true))) {
                Collection<String> content = sAdbLogCache.snapshot().values();
                for (Iterator<String> iterator = content.iterator(); iterator.hasNext();) {
                    String ele = (String) iterator.next();
                    bufferedWriter.write(ele);
                }
            } catch (IOException e) {
                android.util.Log.w(TAG, "writeCachedLogToFile: " + e.toString());
            }
        }
    }

    /**
     * Opens in append mode, one formatted DEBUG line per call.
     */
    private static void writeToFile(String filePath, String tag, String msg) {
        try (java.io.BufferedWriter bufferedWriter = new java.io.BufferedWriter(new java.io.FileWriter(filePath, true))) {
            bufferedWriter.write(LogFileManager.formatLogLine(android.util.Log.DEBUG, tag, msg));
        } catch (IOException e) {
            android.util.Log.w(TAG, "writeToFile: " + e.toString());
        }
    }
}
