/*
 * Queues, caches and opens article and podcast downloads that are keyed by EAN, and keeps a
 * shared-preferences map from each EAN to the name of its file on disk. download() first looks in
 * that map for a complete cached file. If none is found, it checks the cache limits and frees
 * space, then wraps the request in a QRDownloadTask and adds it to pendingQueue. startNextDownload
 * launches queued tasks on the thread pool while activeDownloads is below maxConcurrentDownloads.
 * Each task reports back through taskCallback, which records the file name, frees the slot and
 * starts the next queued task. The lazily created shared instance and the static settings are read
 * on every call.
 */
package web;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.app.NookPropertiesStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.resources5.StringResources;

public class QRDownloadManager {

    private static QRDownloadManager instance;

    /**
     * Orders files oldest-modified first. The sign of the long difference is mapped to -1, 0 or 1
     * instead of being cast to int, because a cast could overflow and flip the sign when the
     * timestamps are far apart.
     */
    public static Comparator byModifiedTime = new Comparator<java.io.File>() {
        @Override
        public int compare(java.io.File lhs, java.io.File rhs) {
            long diff = lhs.lastModified() - rhs.lastModified();
            return (diff == 0) ? 0 : ((diff < 0) ? -1 : 1);
        }
    };

    /**
     * Read by getDownloadDir on every call, so changing it also changes where later cache lookups,
     * deletions and evictions look.
     */
    public static boolean useInternalStorage = true;
    /**
     * The cache cap that hasSpaceFor applies to non-podcast downloads: 150 * 1024 * 1024 =
     * 157,286,400 bytes.
     */
    public static long maxCacheBytes = 150 * 1024 * 1024;
    /**
     * Further requests wait in pendingQueue until a running task reports back through
     * taskCallback.
     */
    public static int maxConcurrentDownloads = 2;

    public static class DownloadException extends Exception {
        public DownloadException(String message) {
            super(message);
        }
    }

    public static class NotEnoughSpaceException extends Exception {
        public NotEnoughSpaceException(String message) {
            super(message);
        }
    }

    /**
     * The same list object is handed to every task, so listeners that are added or removed later
     * also affect downloads already in flight.
     */
    private List listeners = new ArrayList(5);

    private Context context;

    protected QRDownloadManager(Context context) {
        this.context = context;
    }

    public static class DownloadRequest2 {
        public Uri uri;
        public String url;
        public java.io.File destination;
        public String ean;
        public boolean isPodcast;
    }

    private List pendingQueue = new ArrayList(10);
    /**
     * Counts tasks started by startNextDownload that have not yet reported success, cancellation
     * or error.
     */
    private int activeDownloads = 0;

    /**
     * Each path decrements activeDownloads before calling startNextDownload, so a finished task
     * frees its slot for the next queued one. Only onSuccess records the EAN-to-file-name entry.
     */
    private TaskCallback taskCallback = new TaskCallback() {

        public void onSuccess(String key, String ean, java.io.File result) {
            saveFileName(ean, result.getName());
            activeDownloads--;
            startNextDownload();
        }

        public void onCancel(String key) {
            activeDownloads--;
            startNextDownload();
        }

        public void onError(String key, String ean, Exception e) {
            activeDownloads--;
            startNextDownload();
        }
    };

    /**
     * FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-activity context. The reader
     * receives the file URI, a quick-read flag and the EAN as extras.
     */
    private void openInReader(File filePath, String ean) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(ReaderUtils.readerPackage, "com.bn.nook.drpreader.DRPReaderActivity");

        Uri uri = Uri.fromFile(filePath);
        intent.setDataAndType(uri, "application/drp");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("drp_quick_read_mode", true);
        intent.putExtra("drp_qr_article_ean", ean);
        intent.putExtra("drp_qr_article_paths", new String[] {});

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Writes only when the EAN has no entry yet, so a later download for the same EAN keeps the
     * first stored name. commit() writes synchronously.
     */
    private void saveFileName(String ean, String obfuscatedFileName) {
        SharedPreferences sharedPref = context.getSharedPreferences("obfuscatedFileNameSharedPreference", Context.MODE_PRIVATE);

        if (!sharedPref.contains(ean)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(ean, obfuscatedFileName);
            editor.commit();
        }
    }

    /**
     * Starts at most one task per call, and each finished task calls it again. Example: with a
     * limit of 2 and three requests, the first two start at once and the third waits for a
     * callback.
     */
    private void startNextDownload() {
        if (activeDownloads < maxConcurrentDownloads && pendingQueue.size() > 0) {
            activeDownloads++;
            QueuedDownload next = (QueuedDownload) pendingQueue.remove(0);
            next.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, next.request);
        }
    }

    /**
     * Deletes files oldest first, and each file's map entry, until the sizes subtracted reach
     * bytesNeeded. Example: needing 5 MB with files of 3 MB and 4 MB, deleteSize goes 5 → 2 → -2
     * and it returns true. It returns false when every file has been deleted and the total is
     * still short.
     */
    private boolean evictOldFiles(java.io.File directory, long bytesNeeded) {
        java.io.File[] files = directory.listFiles();
        Arrays.sort(files, byModifiedTime);
        long deleteSize = bytesNeeded;
        long fileSize = 0;
        String fileName = null;
        for (java.io.File file2 : files) {
            // Checked before each delete, so no file is removed once enough has been counted, and
            // a bytesNeeded of 0 deletes nothing.
            if (deleteSize <= 0) return true;
            fileSize = file2.length();
            deleteSize -= fileSize;
            fileName = file2.getName();
            file2.delete();
            removeFileNameEntry(fileName, context);
        }
        return deleteSize <= 0;
    }

    /**
     * Counts only regular files one level deep; subdirectories add zero.
     */
    private static long directorySize(java.io.File directory) {
        long size = 0;
        java.io.File[] files = directory.listFiles();
        for (java.io.File file : files) {
            size += file.isFile() ? file.length() : 0;
        }
        return size;
    }

    /**
     * Lazily creates the shared instance using the application context.
     */
    public static QRDownloadManager getInstance() {
        if (instance == null) {
            instance = new QRDownloadManager(NookApplication.getContext());
        }
        return instance;
    }

    /**
     * Returns null when the external directory is used and external storage is not mounted
     * read-write. Callers then fail inside their own try blocks.
     */
    private static java.io.File getDownloadDir(final Context context) {
        if (!useInternalStorage && (!isExternalStorageMounted() || !isExternalStorageAvailable())) return null;
        java.io.File dir = null;
        if (useInternalStorage) {
            dir = context.getDir("qr-articles", Context.MODE_PRIVATE);
        } else {
            dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS + "/" + "qr-articles");
        }
        // mkdirs() also returns false when the directory already exists, so this log alone does
        // not mean the directory is unusable.
        if (!dir.mkdirs()) {
            Log.e("QRDownloadManager", "Directory not created");
        }
        return dir;
    }

    public static String getReadoutsUrl(Context context) {
        String property = NookPropertiesStore.getProperty(context, "com.bn.device.qr.readouts");
        // A device property, when set, overrides the built-in readouts URL.
        return property != null ? property : "https://www.bookstore.example/readouts/article/";
    }

    public static String getSmaServerUrl(Context context) {
        String property = NookPropertiesStore.getProperty(context, "com.bn.device.qr.sma_server");
        // A device property, when set, overrides the built-in link-translate URL; download()
        // appends the EAN to the result.
        return property != null ? property : "https://sma.ereader.example/quickreads/link_translate?ref=";
    }

    /**
     * Also true for read-only media; getDownloadDir pairs it with isExternalStorageMounted, which
     * accepts only read-write.
     */
    private static boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * A URL ending in ".mp3" marks a podcast, which skips the space check and the exact-length
     * cache match.
     */
    private boolean isPodcast(String path) {
        if (path.endsWith(".mp3")) {
            return true;
        }
        return false;
    }

    /**
     * The file fits when used plus needed stays within both maxCacheBytes and half the free space;
     * otherwise the oldest files are evicted. In both cases the final test is against raw free
     * space. Example: used 100 MB, need 60 MB: 160 MB exceeds the cap, so about 60 MB of old files
     * go, then 60 MB of free space is required.
     */
    private boolean hasSpaceFor(java.io.File dir, long bytesNeeded) {
        long sizeUsed = directorySize(dir);
        long availableSpace = dir.getFreeSpace();
        boolean hasSpaceToFitFile = (sizeUsed + bytesNeeded) <= maxCacheBytes && (sizeUsed + bytesNeeded) <= (availableSpace / 2);
        if (hasSpaceToFitFile || evictOldFiles(dir, bytesNeeded)) {
            long availableSpace2 = dir.getFreeSpace();
            return bytesNeeded <= availableSpace2;
        }
        return false;
    }

    /**
     * Reverse lookup that scans every entry and removes each EAN whose stored name equals the
     * given one, committing each removal separately.
     */
    private static void removeFileNameEntry(String obfuscatedFileName, Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("obfuscatedFileNameSharedPreference", Context.MODE_PRIVATE);
        Map sharedPrefContent = sharedPref.getAll();

        Set<String> keys = sharedPrefContent.keySet();

        for (String key : keys) {
            if (sharedPrefContent.get(key).equals(obfuscatedFileName)) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.remove(key);
                editor.commit();
            }
        }
    }

    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    /**
     * Tries every file even after a failed delete; stored names are removed only for deleted
     * files, and false is returned if any delete fails.
     */
    public boolean deleteAllDownloads() {
        boolean didDelete = true;
        try {
            // A null directory or listing throws into the catch below, so the method then returns
            // false.
            java.io.File downloadDir = getDownloadDir(context);
            java.io.File[] files = downloadDir.listFiles();
            for (java.io.File file : files) {
                String obfuscatedFileName = file.getName();
                boolean deleted = file.delete();
                didDelete = didDelete && deleted;
                if (deleted) {
                    removeFileNameEntry(obfuscatedFileName, context);
                }
            }
        } catch (Exception e) {
            Log.e("QRDownloadManager", "Errror", e);
            didDelete = false;
        }
        return didDelete;
    }

    /**
     * Targets the file named from the EAN with an ".mp3" suffix, plus any map entry pointing at
     * that name. Errors are only logged, never reported to the caller.
     */
    public void deletePodcast(String ean) {
        try {
            java.io.File downloadDir = getDownloadDir(context);
            String fileName = ean + ".mp3";
            java.io.File file = new java.io.File(downloadDir, fileName);
            file.delete();
            removeFileNameEntry(fileName, context);
        } catch (Exception e) {
            Log.e("QRDownloadManager", "Error deleting podcast", e);
        }
    }

    public void download(String key, String url, String ean, long contentLength) {
        try {
            // A null EAN is reported to listeners as an IllegalArgumentException rather than
            // thrown.
            if (ean == null) {
                QRDownloadTask.notifyFailure(listeners, key, new IllegalArgumentException(context.getString(StringResources.error_qr_null_download_params)));
                return;
            }
            String fileName = getFileNameFor(ean);
            // A cache hit reports success at once without queuing, so activeDownloads and
            // taskCallback are not involved.
            if (fileName != null) {
                java.io.File completeFile = findCompleteFile(fileName, contentLength, isPodcast(url));
                if (completeFile != null) {
                    QRDownloadTask.notifySuccess(listeners, key, ean, completeFile);
                    return;
                }
            }
            java.io.File destination = getDownloadDir(context);
            // Podcast sizes are learned from the response inside the task, so only articles are
            // checked against the cache limits here.
            if (!isPodcast(url) && !hasSpaceFor(destination, contentLength)) {
                QRDownloadTask.notifyFailure(listeners, key, new NotEnoughSpaceException(context.getString(StringResources.error_qr_not_enoughspace, ean)));
                return;
            }

            DownloadRequest2 request = new DownloadRequest2();
            // The task resolves this EAN-suffixed URI to a CDN path and joins that path onto
            // request.url.
            request.uri = Uri.parse(getSmaServerUrl(context) + ean);
            request.url = url;
            request.destination = destination;
            request.ean = ean;
            if (isPodcast(url)) {
                request.isPodcast = true;
            }

            QRDownloadTask task = new QRDownloadTask(key, listeners, taskCallback, contentLength);
            QueuedDownload job = new QueuedDownload();
            job.request = request;
            job.task = task;
            pendingQueue.add(job);
            // The job runs now only if a slot is free; otherwise it waits for a running task to
            // finish.
            startNextDownload();
        } catch (Exception e) {
            // Any exception, including one from a null download directory, reaches listeners as a
            // failure instead of escaping.
            QRDownloadTask.notifyFailure(listeners, key, e);
        }
    }

    public String getFileNameFor(String eanOfCachedFile) {
        SharedPreferences sharedPref = context.getSharedPreferences("obfuscatedFileNameSharedPreference", Context.MODE_PRIVATE);
        // Returns null when the EAN was never recorded.
        String fileName = sharedPref.contains(eanOfCachedFile) ? sharedPref.getString(eanOfCachedFile, null) : null;
        return fileName;
    }

    /**
     * Returns null for a null name, a missing file or an error; unlike findCompleteFile, it does
     * not check the length.
     */
    public java.io.File getDownloadedFile(String obfuscatedFileName) {
        java.io.File file = null;

        if (obfuscatedFileName == null) {
            return file;
        }

        try {
            java.io.File downloadDir = getDownloadDir(context);
            file = new java.io.File(downloadDir, obfuscatedFileName);
            file = file.exists() ? file : null;
        } catch (Exception e) {
            Log.e("QRDownloadManager", "Errror", e);
        }

        return file;
    }

    /**
     * An article counts as complete only if it exists and its length equals contentLength exactly.
     * Example: expecting 2048 bytes with 1024 on disk returns null. Podcasts only need to exist.
     */
    public java.io.File findCompleteFile(String obfuscatedFileName, long contentLength, boolean isPodcast) {
        java.io.File file = null;

        if (obfuscatedFileName == null) {
            return null;
        }

        try {
            java.io.File downloadDir = getDownloadDir(context);
            file = new java.io.File(downloadDir, obfuscatedFileName);
            if (!isPodcast) {
                file = (file.exists() && contentLength == file.length()) ? file : null;
            } else {
                file = (file.exists()) ? file : null;
            }
        } catch (Exception e) {
            Log.e("QRDownloadManager", "Errror", e);
        }

        return file;
    }

    public boolean isDownloaded(String ean, long contentLength) {
        String fileName = getFileNameFor(ean);

        // A contentLength of 0 is treated as a podcast, so existence alone counts as downloaded.
        java.io.File file = findCompleteFile(fileName, contentLength, contentLength == 0);
        return file != null;
    }

    public void openArticle(String obfuscatedFileName, String ean) {
        java.io.File file = getDownloadedFile(obfuscatedFileName);

        if (file == null) {
            return;
        }

        openInReader(file, ean);
    }

    /**
     * The file is found by eanOfFileToOpen, while eanForSamReader is what the reader receives.
     * Lookup always uses the article rule (exact length), and dryRun performs the lookup without
     * opening anything.
     */
    public void openCachedArticle(String key, String eanOfFileToOpen, String eanForSamReader, long contentLength, boolean dryRun) {
        String fileName = getFileNameFor(eanOfFileToOpen);
        java.io.File file = findCompleteFile(fileName, contentLength, false);
        if (file != null && !dryRun) {
            openInReader(file, eanForSamReader);
        }
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Task results arrive on the main thread through onProgressUpdate, onPostExecute and
     * onCancelled. The immediate results from download() arrive on whichever thread called it.
     */
    public static interface DownloadListener {
        public void onProgress(String key, Integer progress);
        public void onSuccess(String key, String ean, File zipFile);
        public void onError(String key, Exception e);
    }

    /**
     * The task calls this before notifying listeners, so the manager's bookkeeping is done before
     * listeners react.
     */
    public static interface TaskCallback {
        public void onSuccess(String key, String ean, File zipFile);
        public void onError(String key, String ean, Exception e);
        public void onCancel(String key);
    }

    /**
     * Keeps the request with its task, because executeOnExecutor takes the request only when the
     * job is actually started.
     */
    private static class QueuedDownload {
        public QRDownloadTask task;
        public DownloadRequest2 request;
    }
}
