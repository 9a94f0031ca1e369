/*
 * Runs a bound service that downloads URLs into a file cache for remote callbacks, with one
 * download per URL however many callers ask for it. A binder call goes through requestDownload to
 * enqueueDownload, which files the callback in callbacksByUrl; the first callback for a URL also
 * submits a pooled DownloadWorker to the shared executor. The worker either serves an existing
 * cache file at once or streams the response into a per-thread temp file and renames it into the
 * cache. It then calls notifySuccess or notifyError, which remove the URL's queue and call each
 * live callback. While working, the worker calls pruneCallbacks to drop callbacks that no longer
 * want the file and stops when none is left interested; some network failures resubmit the same
 * worker. onCreate must run before any request, since it sets the executor, cache directory and
 * system managers.
 */
package com.bn.nook.downloads.instant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.filedownloadservice.IInstantDownloadService;
import com.bn.nook.filedownloadservice.IInstantDownloadServiceCallback;

import app.resources4.IntegerRes;

import cache.CacheWatcher;

import app.support.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashSet;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;

import debug.DebugConfig;

public class InstantDownloadService extends Service
{
    /**
     * Fixed when the class loads; it gates every log call in the service and in its worker.
     */
    private static final boolean debugLogging = DebugConfig.enabled;
    /**
     * Holds lower-case extensions with the dot included, filled by the static block; a URL ending
     * in one of them must get a response whose content type starts with "image".
     */
    private static final HashSet imageExtensions = new HashSet();
    /**
     * Set in onCreate from getCacheDir; it holds both the finished .cache files and the per-thread
     * .tmp files.
     */
    private File cacheDir;
    WifiManager wifiManager;
    private PowerManager powerManager;
    /**
     * Maps each URL to the queue of callbacks waiting for it. An entry stays while a download
     * runs, and also after a cancelled run leaves its queue empty; only notifySuccess and
     * notifyError remove entries.
     */
    private ConcurrentHashMap callbacksByUrl =
            new ConcurrentHashMap(100);
    
    /**
     * Idle DownloadWorker objects kept for reuse; recycle caps how many are kept.
     */
    private ConcurrentLinkedQueue workerPool =
            new ConcurrentLinkedQueue();
    
    /**
     * Shared executor from NookApplication, also handed to the CacheWatcher, so downloads and
     * cache watching share its threads.
     */
    private ExecutorService executor;
    private InstantDownloadBinder binder = new InstantDownloadBinder();
    private CacheWatcher cacheWatcher;

    /**
     * Each run handles one URL. The object is reused through the pool or resubmitted as itself for
     * a retry, so its fields carry over from one run to the next.
     */
    private class DownloadWorker implements Runnable
    {
        private String url;
        /**
         * Counts network failures for the current URL; only reset() sets it back to zero.
         */
        private int retryCount = 0;
        private String logTag;
        /**
         * A 100 KB read buffer, allocated on the first run and kept across reuse and retries.
         */
        private byte[] buffer = null;
        /**
         * Set by the catch block in run and read by its finally block to choose between
         * resubmitting and recycling.
         */
        private boolean shouldRetry = false;
        
        private void deleteFile(File file)
        {
            if (InstantDownloadService.isDebugLogging())
            {
                Log.w("AF/FDS", "deleting file: " + file);
            }
            file.delete();
        }

        /**
         * Copies the response body into tmpFile and, at end of stream, renames it to cacheFile and
         * reports success. A cancellation returns quietly, and any failure deletes both files and
         * surfaces as an IOException.
         */
        private void copyStream(HttpURLConnection connection,
                                    InputStream stream,
                                    String urlFile,
                                    File cacheFile,
                                    FileOutputStream fileStream,
                                    File tmpFile) throws IOException
        {
            long progDownloaded = 0;
            long lastProgDownloaded = 0;
            long downloaded = 0;
            // getContentLength gives -1 when the server sends no length, which makes the
            // short-read check below pass for any byte count.
            long responseLength = connection.getContentLength();

            try
            {
                while (true)
                {
                    downloaded = stream.read(this.buffer);
                    // read returns -1 at end of stream; a zero count is treated the same way and
                    // ends the copy.
                    if (downloaded <= 0)
                    {
                        fileStream.flush();

                        // Example: a Content-Length of 500000 with only 300000 bytes read throws
                        // here, and the catch block turns this into an IOException with the
                        // message "Error in http download".
                        if (progDownloaded < responseLength)
                        {
                            throw new RuntimeException("read less bytes " +
                                                       progDownloaded + " response length: " + responseLength);
                        }
                        else
                        {
                            tmpFile.renameTo(cacheFile);

                            if (isDebugLogging())
                            {
                                Log.d("AF/FDS", "renamed intermediate file: " +
                                          tmpFile.getAbsolutePath() + " to : " +
                                          cacheFile.getAbsolutePath() + "response length: " +
                                          responseLength + " fileSize: " + cacheFile.length());
                            }
                            InstantDownloadService.this.notifySuccess(this.url, cacheFile.getAbsolutePath());
                            return;
                        }
                    }
                    fileStream.write(this.buffer, 0, (int) downloaded);
                    progDownloaded += downloaded;
                    // Check for cancellation roughly every 100 KB
                    if (progDownloaded - lastProgDownloaded > 100 * 1024)
                    {
                        // With full 100 KB reads, the first check comes after the second read, at
                        // 204800 bytes, because 102400 is not more than the threshold.
                        // pruneCallbacks also removes the callbacks that no longer want the file.
                        boolean cancelled = InstantDownloadService.this.pruneCallbacks(url);
                        if (cancelled)
                        {
                            if (isDebugLogging())
                            {
                                Log.v("AF/FDS", "cancelled in the middle of download: " + this.url + " " +
                                            progDownloaded);
                            }
                            // A cancellation notifies nobody. The temp file is removed here, and
                            // the finally block in run closes the stream again quietly.
                            fileStream.flush();
                            fileStream.close();
                            if (tmpFile.exists())
                            {
                                tmpFile.delete();
                                if (isDebugLogging())
                                {
                                    Log.v("AF/FDS", "deleteing file as it got cancelled " +
                                                tmpFile.getAbsolutePath());
                                }
                            }
                            return;
                        }
                        lastProgDownloaded = progDownloaded;
                    }
                }
            }
            catch (Throwable e)
            {
                if (isDebugLogging())
                {
                    Log.w("AF/FDS", "error during http download", e);
                }
                if (tmpFile.exists())
                {
                    deleteFile(tmpFile);
                }
                if (cacheFile.exists())
                {
                    deleteFile(cacheFile);
                }
                // A SocketException from the read is rethrown unchanged so run can retry it. Any
                // other Throwable, including the short-read RuntimeException, becomes a plain
                // IOException, which run reports as an error.
                if (e instanceof IOException)
                {
                    throw (IOException) e;
                }
                throw new IOException("Error in http download");
            }
        }

        /**
         * Release failures are logged and swallowed, so the finally block in run still goes on to
         * release the wake lock after the Wi-Fi lock.
         */
        private void releaseWifiLock(WifiManager.WifiLock wakeLock)
        {
            if (wakeLock != null)
            {
                try
                {
                    wakeLock.release();
                }
                catch (Throwable throwable)
                {

                    if (InstantDownloadService.isDebugLogging())
                    {
                        Log.w("AF/FDS",
                                    "error release wifi wakelock " + wakeLock, throwable);
                    }
                }
            }
        }

        private void releaseWakeLock(PowerManager.WakeLock wakeLock)
        {
            if (wakeLock != null)
            {
                try
                {
                    wakeLock.release();
                }
                catch (Throwable throwable)
                {

                    if (InstantDownloadService.isDebugLogging())
                    {
                        Log.w("AF/FDS", "error release wakelock " + wakeLock, throwable);
                    }
                }
            }
        }

        /**
         * Must be called before a pooled worker is submitted for a new URL. It leaves buffer and
         * shouldRetry alone, because run clears shouldRetry itself.
         */
        void reset(String url)
        {
            this.url = url;
            this.retryCount = 0;
            this.logTag = "AF/FDS/Worker/" + this.url;
        }

        @Override
        public void run()
        {
            if (this.buffer == null) this.buffer = new byte[100 * 1024];
            // Cleared so that a retry decision from an earlier run is not carried into this one.
            this.shouldRetry = false;
            long start = SystemClock.uptimeMillis();
            HttpURLConnection connection = null;
            String urlFile = null;
            File tempFile = null;
            File cacheFile = null;
            InputStream stream = null;
            FileOutputStream fileStream = null;
            WifiManager.WifiLock wifiLock = null;
            PowerManager.WakeLock wakeLock = null;
            try
            {
                // A partial wake lock keeps the CPU running during the download. Both locks are
                // released in finally on every path.
                wakeLock = InstantDownloadService.this.powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.logTag);
                wakeLock.acquire();
                if (isDebugLogging())
                {
                    Log.v("AF/Worker", Thread.currentThread().getName() + " running download: " + this.url);
                }
                // This is the same name that getCachedPath computes, so a file finished here is
                // what queryCachePath later returns.
                urlFile = InstantDownloadService.this.toCacheFileName(this.url);

                File cacheDir = InstantDownloadService.getCacheDirectory(InstantDownloadService.this);
                cacheFile = new File(cacheDir, urlFile);
                // A cache hit skips the network entirely and never takes the Wi-Fi lock.
                if (!cacheFile.exists())
                {
                    // This is checked before connecting and again after connect, so a URL nobody
                    // wants any more costs no transfer. Returning here notifies no one and leaves
                    // the URL's emptied queue in the map.
                    boolean cancelled = InstantDownloadService.this.pruneCallbacks(this.url);
                    if (cancelled)
                    {
                        return;
                    }

                    wifiLock = InstantDownloadService.this.wifiManager.createWifiLock(this.logTag);
                    wifiLock.acquire();
                    connection = InstantDownloadService.this.openConnection2(this.url);
                    connection.connect();
                    cancelled = InstantDownloadService.this.pruneCallbacks(this.url);
                    if (cancelled)
                    {
                        return;
                    }
                    if (connection.getResponseCode() == 200)
                    {
                        if (this.url.lastIndexOf('.') > 0)
                        {
                            String extension = this.url.substring(this.url.lastIndexOf('.'),
                                                                                        this.url.length());
                            if ((extension != null) &&
                                (InstantDownloadService.imageExtensions
                                     .contains(extension.toLowerCase())))
                            {
                                String contentType = connection.getContentType();
                                if ((contentType == null) || (!contentType.startsWith("image")))
                                {
                                    
                                    if (InstantDownloadService.isDebugLogging())
                                    {
                                        Log.v("AF/FDS",
                                                    "couldn't find image content/type in the response headers for url: " +
                                        this.url);
                                    }
                                    InstantDownloadService
                                            .this.notifyError(this.url,
                                                              "http response content type does not have image");
                                    return;
                                }
                            }
                        }
                        stream = connection.getInputStream();

                        File cacheDir1 = InstantDownloadService.getCacheDirectory(InstantDownloadService.this);
                        // Example: thread id 12 gives the suffix ".12.tmp". Each thread writes its
                        // own temp file, and only a complete copy gets the cache name.
                        String tempName = urlFile + InstantDownloadService.getThreadTempSuffix();
                        tempFile = new File(cacheDir1, tempName);
                        fileStream = new FileOutputStream(tempFile);
                        copyStream(connection, stream, urlFile, cacheFile, fileStream, tempFile);
                    }
                    else
                    {
                        // A status other than 200 is reported with the server's reason phrase and
                        // is never retried.
                        InstantDownloadService
                                .this.notifyError(this.url,
                                                  connection.getResponseMessage());
                    }
                }
                else
                {
                    if (isDebugLogging())
                    {
                        Log.v("AF/FDS", "returning file from temp cache " + this.url);
                    }
                    // Refreshes the modification time on a cache hit, as lookupCachedFile also
                    // does.
                    cacheFile.setLastModified(System.currentTimeMillis());
                    InstantDownloadService.this.notifySuccess(this.url, cacheFile.getAbsolutePath());
                }
            }
            catch (Throwable t)
            {
                if (isDebugLogging())
                {
                    Log.w("AF/FDS", "error in download: " + this.url, t);
                }
                // Only these two types count toward retries. ConnectException is a SocketException
                // and counts, while a SocketTimeoutException from the 15-second timeouts is not
                // one and goes straight to notifyError. Example: the 25th such failure makes
                // retryCount 25 and shouldRetry false, so the error is reported after at most 25
                // attempts.
                if ((t instanceof SocketException) || (t instanceof UnknownHostException))
                {
                    this.retryCount += 1;
                    this.shouldRetry = (this.retryCount < 25);
                }
                if (!this.shouldRetry)
                {
                    InstantDownloadService
                            .this.notifyError(this.url, t.getMessage());
                    // urlFile is null only if the failure came before the name was computed;
                    // otherwise any cache file of that name is removed, and errors while deleting
                    // are ignored.
                    if (urlFile != null)
                    {
                        try
                        {
                            File cacheDir2 = InstantDownloadService.this.getCacheDir();
                            File file = new File(cacheDir2, urlFile);
                            if (file.exists())
                            {
                                if (isDebugLogging())
                                {
                                    Log.w("AF/FDS",
                                                "deleting file, as we had error downloading it: " +
                                                urlFile + "  " + this.url);
                                }
                                file.delete();
                            }
                        }
                        catch (Throwable throwable)
                        {

                        }
                    }
                }
                else if (!InstantDownloadService.this.pruneCallbacks(this.url))
                {

                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch (InterruptedException e) {}
                }
            }
            finally
            {
                FileUtils.closeQuietly(stream);
                FileUtils.closeQuietly(fileStream);
                if (connection != null) connection.disconnect();
                // A retry resubmits this same object, which keeps retryCount and url; otherwise
                // the worker goes back to the pool for the next enqueueDownload.
                if (this.shouldRetry)
                {

                    InstantDownloadService.getExecutor(InstantDownloadService.this)
                            .submit(this);
                }
                else
                {
                    InstantDownloadService.recycleWorker(InstantDownloadService.this, this);
                }
                // Locks are released last, after streams and the connection are closed and the
                // worker is handed on; a null lock from an early return or failure is skipped.
                releaseWifiLock(wifiLock);
                releaseWakeLock(wakeLock);
                if (isDebugLogging())
                {
                    Log.v("AF/FDS",
                                Thread.currentThread().getName() + " finishedRun: " + this.url + " " +
                                (SystemClock.uptimeMillis() - start) + " retry? " +
                                this.shouldRetry + " retries " + this.retryCount);
                }
            }
        }
    }

    /**
     * Example: "a".hashCode() is 97, which gives "61.cache", and a hash of -1 gives
     * "ffffffff.cache". The name depends only on the exact URL string.
     */
    private String toCacheFileName(String url)
    {
        int id = url.hashCode();
        String result = Integer.toHexString(id) + ".cache";
        return result;
    }

    /**
     * Connect and read each time out after 15 seconds, and redirects are followed by
     * HttpURLConnection itself, so the worker sees only the final response code.
     */
    private HttpURLConnection openConnection2(String url)
            throws IOException
    {
        URL urlObj = new URL(url);
        HttpURLConnection result =
                (HttpURLConnection) urlObj.openConnection();
        result.setConnectTimeout(15000);
        result.setReadTimeout(15000);
        result.setInstanceFollowRedirects(true);
        return result;
    }

    static String getThreadTempSuffix()
    {
        return "." + Thread.currentThread().getId() + ".tmp";
    }

    /**
     * A null URL or callback is ignored. The map lock makes get-or-create atomic, so two first
     * requests for a URL share one queue; the queue lock then makes the duplicate check and the
     * offer atomic.
     */
    private void enqueueDownload(String url, IInstantDownloadServiceCallback callback)
    {
        if ((url == null) || (callback == null)) return;
        ConcurrentHashMap urlQueueMap = this.callbacksByUrl;
        ConcurrentLinkedQueue cbQueue = null;
        synchronized (urlQueueMap)
        {
            cbQueue = (ConcurrentLinkedQueue) urlQueueMap.get(url);
            if (cbQueue == null)
            {
                cbQueue = new ConcurrentLinkedQueue();
                urlQueueMap.put(url, cbQueue);
            }
        }
        boolean runUrl = false;

        synchronized (cbQueue)
        {
            // contains compares by equals, so the same callback object asking twice for a URL is
            // queued once.
            if (cbQueue.contains(callback))
            {
                if (debugLogging)
                {
                    Log.v("AF/FDS", "ignoring this request, as you are already in the queue " +
                                url);
                }
                return;
            }
            cbQueue.offer(callback);
            // Only the request that makes the queue non-empty starts a worker. Example: three
            // callbacks for one URL give sizes 1, 2 and 3, and only the first submits a worker. A
            // queue left empty by a cancelled run also yields size 1 again.
            runUrl = cbQueue.size() == 1;
        }

        if (runUrl)
        {
            DownloadWorker downloadWorker = obtainWorker();
            downloadWorker.reset(url);

            try
            {
                if (debugLogging)
                {
                    Log.v("AF/FDS", "submitting download worker: " + url);
                }
                // Puts the queue back in the map unless another request has already put a new one
                // there, which this callback then joins. A notifySuccess or notifyError may have removed
                // it between the map lookup and the queue lock, and the new worker must find these
                // callbacks again.
                Object existing = urlQueueMap.putIfAbsent(url, cbQueue);
                if ((existing != null) && (existing != cbQueue))
                {
                    // This worker was never submitted, so it goes back to the pool, and the
                    // recursive call adds the callback to the newer queue.
                    recycle(downloadWorker);
                    enqueueDownload(url, callback);
                    return;
                }
                this.executor.submit(downloadWorker);
            }
            catch (Throwable e)
            {
                // A failed submit is only logged, and the callback stays in the queue.
                if (debugLogging)
                {
                    Log.w("AF/FDS", "couldn't add job to the thread pool", e);
                }
            }
        }
        else if (debugLogging)
        {
            Log.w("AF/FDS", "######!#!#!#!# -- request is already in progress, adding this callback to the list: " +
                        url + "  -- callbacks size: " + cbQueue.size());
        }
    }

    /**
     * Returns a pooled worker when one is idle, else a new one; the caller must call reset before
     * submitting it.
     */
    private DownloadWorker obtainWorker()
    {
        DownloadWorker ret = (DownloadWorker) this.workerPool.poll();
        return ret == null ? new DownloadWorker() : ret;
    }

    private void recycle(DownloadWorker worker)
    {
        // A worker offered while 15 or more sit idle is simply dropped.
        if (this.workerPool.size() < 15)
        {
            this.workerPool.offer(worker);
        }
    }

    // Returns true when the callback is gone or no longer wants the download.
    protected boolean isCallbackAlive(IInstantDownloadServiceCallback callback, String url)
    {
        // Defaults to true, so a dead binder or any exception from the remote call counts as not
        // wanting the download. Only a live callback whose isCached returns false keeps the
        // download wanted.
        boolean result = true;
        try
        {
            if (!callback.asBinder().isBinderAlive())
            {
                if (debugLogging)
                {
                    Log.v("AF/FDS", callback + " callback is not ALIVE " + url);
                }
            }
            else
            {
                result = callback.isCached(url);
            }
        }
        catch (Throwable e)
        {
            if (debugLogging)
            {
                Log.v("AF/FDS", "unable to communicate with remote callback", e);
            }
        }
        return result;
    }

    // Drops callbacks that no longer want the download; returns true if none is left interested.
    protected boolean pruneCallbacks(String url)
    {
        ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) this.callbacksByUrl.get(url);
        boolean result = true;
        if (queue != null)
        {
            synchronized (queue)
            {
                // Callbacks for which isCallbackAlive returned true are collected and removed
                // after the loop rather than during it. Example: with callback A dead and B
                // returning false from isCached, A is removed, B stays and the result is false, so
                // the download goes on. An empty queue or a missing map entry gives true.
                Stack survivors = new Stack();
                for (IInstantDownloadServiceCallback c : (ConcurrentLinkedQueue<IInstantDownloadServiceCallback>) queue)
                {
                    if (isCallbackAlive(c, url))
                    {
                        survivors.push(c);
                    }
                    else
                    {
                        result = false;
                    }
                }
                for (IInstantDownloadServiceCallback c : (Stack<IInstantDownloadServiceCallback>) survivors)
                {
                    if (debugLogging)
                    {
                        Log.v("AF/FDS", "removing dead callback: " + c);
                    }
                    queue.remove(c);
                }
            }
        }
        if (result && debugLogging)
        {
            Log.v("AF/FDS", "cancelling " + url);
        }
        return result;
    }

    public IBinder onBind(Intent intent)
    {
        return this.binder;
    }

    public void onCreate()
    {
        super.onCreate();
        // Fields set here are read by every worker, so requests can only be served after onCreate
        // has run.
        this.executor = NookApplication.getDataExecutor();
        this.cacheDir = getCacheDir();
        this.wifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
        this.powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
        if (!this.cacheDir.exists())
        {
            this.cacheDir.mkdirs();
        }
        // Resource values in megabytes are scaled to bytes; for example 50 becomes 52428800.
        long limit = getResources().getInteger(IntegerRes.max_cache_in_mb) * 1024 * 1024;

        long desired = getResources().getInteger(IntegerRes.clean_to_cache_in_mb) * 1024 * 1024;

        // The watcher gets the cache directory, both byte sizes and the shared executor; it is
        // started here and stopped in onDestroy.
        this.cacheWatcher = new CacheWatcher(this.cacheDir, limit,
                                                                 desired, this.executor);

        this.cacheWatcher.startWatching();
    }

    public void onDestroy()
    {
        this.cacheWatcher.stopWatching();
        super.onDestroy();
    }

    public void onLowMemory()
    {
        super.onLowMemory();
    }

    protected void notifySuccess(String url, String outfile)
    {
        // Removing the entry first means a later request creates a fresh queue and a new worker,
        // which then finds the cache file. The putIfAbsent step in enqueueDownload covers a
        // request that took this queue just before the removal.
        ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) this.callbacksByUrl.remove(url);
        if ((queue == null) || (queue.isEmpty()))
        {
            if (debugLogging)
            {
                Log.v("AF/FDS", "no callbacks for url: " + url);
            }
            return;
        }
        if (debugLogging)
        {
            Log.v("AF/FDS", "performing callbacks: " + url + " -- " + outfile);
        }
        synchronized (queue)
        {
            for (IInstantDownloadServiceCallback c : (ConcurrentLinkedQueue<IInstantDownloadServiceCallback>) queue)
            {
                try
                {
                    // Only callbacks whose binder is alive and answers a ping are called; a
                    // failure in one callback is logged, and the rest are still called.
                    if ((c.asBinder().isBinderAlive()) && (c.asBinder().pingBinder()))
                    {
                        c.onDownloadComplete(url, outfile);
                    }
                }
                catch (Throwable e)
                {
                    if (debugLogging)
                    {
                        Log.w("AF/FDS", "error calling back to " + c, e);
                    }
                }
            }
            // Clearing means a request still holding this queue sees size 1 and starts a new
            // worker.
            queue.clear();
        }
    }

    public void requestDownload(String url, IInstantDownloadServiceCallback callback)
    {
        enqueueDownload(url, callback);
    }

    protected void notifyError(String url, String msg)
    {
        // Same removal and delivery order as notifySuccess, with onDownloadError and the given
        // message.
        ConcurrentLinkedQueue queue = (ConcurrentLinkedQueue) this.callbacksByUrl.remove(url);
        if ((queue == null) || (queue.isEmpty()))
        {
            if (debugLogging)
            {
                Log.v("AF/FDS", "no callbacks for url: " + url);
            }
            return;
        }
        if (debugLogging)
        {
            Log.v("AF/FDS", "performing err callbacks: " + url + " -- " + msg);
        }
        synchronized (queue)
        {
            for (IInstantDownloadServiceCallback c : (ConcurrentLinkedQueue<IInstantDownloadServiceCallback>) queue)
            {
                try
                {
                    if ((c.asBinder().isBinderAlive()) && (c.asBinder().pingBinder()))
                    {
                        c.onDownloadError(url, msg);
                    }
                }
                catch (Throwable e)
                {
                    if (debugLogging)
                    {
                        Log.w("AF/FDS", "error calling back to " + c, e);
                    }
                }
            }
            queue.clear();
        }
    }

    /**
     * Returns the absolute path of the cached file for this URL, or null when it is not cached.
     */
    public String getCachedPath(String urlStr)
    {
        String fileName = toCacheFileName(urlStr);
        return lookupCachedFile(fileName);
    }

    protected String lookupCachedFile(String fileName)
    {
        File cachedFile = new File(this.cacheDir, fileName);

        if (cachedFile.exists())
        {
            // Touching the file here and on worker cache hits keeps the modification time of
            // recently used files current.
            cachedFile.setLastModified(System.currentTimeMillis());
            return cachedFile.getAbsolutePath();
        }
        return null;
    }

    /**
     * Deletes the cached file for each URL. A URL that still has a map entry, even one with an
     * empty queue, is skipped. The service lock serialises concurrent delete calls, and an error
     * on one URL is logged before moving on to the next.
     */
    public void deleteCachedFiles(String[] urls)
    {
        if (urls == null) return;
        synchronized (this)
        {
            for (String url : urls)
            {
                ConcurrentLinkedQueue q =
                        (ConcurrentLinkedQueue) this.callbacksByUrl.get(url);
                if (q != null)
                {
                    if (debugLogging)
                    {
                        Log.d("AF/FDS",
                                  "Ignoring delete for a url that is in progress: " + url);
                    }
                }
                else
                try
                {
                    // The file is looked up by the same hashed name that downloads write to,
                    // through FileUtils.findFile; nothing is deleted when the lookup gives null.
                    File cachedFile =
                            FileUtils.findFile(this.cacheDir,
                                                                       toCacheFileName(url));
                    if (cachedFile != null) cachedFile.delete();
                }
                catch (Throwable t)
                {
                    if (debugLogging)
                    {
                        Log.d("AF/FDS", "Error while deleting file ", t);
                    }
                }
            }
        }
    }

    /**
     * Static accessors that give code holding a service instance its executor, managers, cache
     * directory and helpers.
     */
    static ExecutorService getExecutor(InstantDownloadService service) { return service.executor; }

    static PowerManager getPowerManager(InstantDownloadService service) { return service.powerManager; }

    static File getCacheDirectory(InstantDownloadService service) { return service.cacheDir; }

    static String getCacheFileName(InstantDownloadService service, String url)
    {
        return service.toCacheFileName(url);
    }

    static HttpURLConnection openConnectionFor(InstantDownloadService service, String url)
            throws IOException
    {
        return service.openConnection2(url);
    }

    /**
     * Hands the worker to recycle, which pools it only while fewer than 15 are idle.
     */
    static void recycleWorker(InstantDownloadService service, InstantDownloadService.DownloadWorker worker) { service.recycle(worker); }

    static boolean isDebugLogging() { return debugLogging; }

    static HashSet getImageExtensions() { return imageExtensions; }

    static {
        // Entries are lower case with the leading dot, matching the lowercased substring that run
        // takes from the URL.
        imageExtensions.add(".jpg");
        imageExtensions.add(".jpeg");
        imageExtensions.add(".png");
    }

    /**
     * AIDL entry points for client processes; each call delegates straight to the service method
     * of the same purpose.
     */
    private class InstantDownloadBinder extends IInstantDownloadService.Stub {
        @Override
        public void startDownload(String url, IInstantDownloadServiceCallback callback)
        {
            InstantDownloadService.this.requestDownload(url, callback);
        }

        @Override
        public String queryCachePath(String url) {
            return InstantDownloadService.this.getCachedPath(url);
        }

        /**
         * Delegates to cancelDownloads with a one-element array.
         */
        @Override
        public void remove(String url) {
            cancelDownloads(new String[]{url});
        }

        @Override
        public void cancelDownloads(String[] urls) {
            // Only deletes cached files through deleteCachedFiles; queued callbacks and running
            // workers are left untouched.
            InstantDownloadService.this.deleteCachedFiles(urls);
        }
    }
}
