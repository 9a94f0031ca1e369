package com.bn.nook.downloads.provider;

import android.content.Context;
import android.text.TextUtils;

import com.bn.nook.app.NookApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import downloads.DownloadsContract;

/**
 * Where downloads are written, and the space that the downloads under way have claimed.
 */
public class DownloadStore {
    /** Status of a download that waits in the queue. */
    static final int STATUS_PENDING = 190;

    private static DownloadStore instance;

    private final Context context;
    private final Map<String, Long> reserved = new HashMap<>();

    private DownloadStore(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized DownloadStore getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadStore(context);
        }
        return instance;
    }

    /** The folder a download goes to: the given path under the app's storage root, else the app's download folder. */
    public File getDirectory(int destination, String path) {
        File dir = TextUtils.isEmpty(path) ? DownloadFileHelper.getDownloadDirectory(context)
                : new File(NookApplication.getMainFilePath(), path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** Notes the length a download will take until it is finished or the queue is cleared. */
    public synchronized void recordDownload(int destination, String filename, long len, String name, String drmHash) {
        if (filename != null && len > 0) {
            reserved.put(filename, len);
        }
    }

    /** Forgets a finished download's claim. */
    public synchronized void releaseDownload(String path) {
        if (path != null) {
            reserved.remove(path);
            reserved.remove(new File(path).getName());
        }
    }

    private synchronized long reservedBytes() {
        long total = 0L;
        for (long len : reserved.values()) {
            total += len;
        }
        return total;
    }

    /** Bytes the downloads under way still need. */
    public static long getReservedSpace(Context context) {
        return getInstance(context).reservedBytes();
    }

    /** Drops the downloads that wait in the queue, and their claims on space. */
    public static void clearDownloadQueue(Context context) {
        DownloadStore store = getInstance(context);
        synchronized (store) {
            store.reserved.clear();
        }
        context.getContentResolver().delete(DownloadsContract.allDownloadsUri, "status=?",
                new String[]{String.valueOf(STATUS_PENDING)});
    }
}
