/*
 * Fetches one download row's URL over HTTP into a local file and records the outcome in that row.
 * run first prepares the target path, then opens the connection. On a 200 response it streams the
 * body to the file, hashing it with MD5 and writing progress to the row after each read. Any other
 * response code becomes the status, and any exception becomes the data-error status. The result is
 * then copied out of DownloadState, and handleResult stores the file, type and checksum, releases
 * the reserved space and queues a completion intent for the download admin.
 */
package com.bn.nook.downloads.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.downloads.admin.DownloadAdminService;

import app.drm.BookFileNames;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Downloads the file of one row of the downloads table over HTTP, and keeps the row's progress,
 * file and final status up to date.
 */
public class DownloadThread extends Thread {
    private static final String TAG = "DownloadThread";
    static final int STATUS_SUCCESS = 200;
    static final int STATUS_UNKNOWN_ERROR = 491;
    /**
     * Set for any exception in run, including failures to prepare the path or open the connection,
     * not only for bad response data.
     */
    static final int STATUS_HTTP_DATA_ERROR = 495;

    private final Context context;
    private final DownloadInfo info;
    protected final DownloadStore storageHelper;

    public DownloadThread(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
        this.storageHelper = DownloadStore.getInstance(context);
    }

    /** The state of a download while it runs. */
    public static class DownloadState {
        public String mFilename;
        /**
         * Open only during the copy loop; finishFile closes it and sets it to null.
         */
        public FileOutputStream mStream;
        public String mMimeType;
        public String mETag;
        /**
         * Starts at the row's value and, on a 200 response, is replaced by Content-Length, which
         * is -1 when the server sends none.
         */
        public long mTotalBytes;
        public String mMd5;
        public boolean mCompleted;
        public long mBytesSoFar;
        public int mRetryCount;
        public int mRetryAfter;
        public String mNewUri;

        /**
         * The row's mime type stays if the response has no Content-Type.
         */
        public DownloadState(DownloadInfo info) {
            mMimeType = info.mMimeType;
            mTotalBytes = info.mTotalBytes;
        }
    }

    /** What a finished download reports. */
    public static class DownloadResult {
        public int mFinalStatus;
        public String mErrorMsg;
        public int mRetryCount;
        public int mRetryAfter;
        public boolean mCompleted;
        public String mFilename;
        public String mNewUri;
        public String mMimeType;
        public Throwable mThrowable;
        public String mMd5;
    }

    /** True when the row's file is fetched from an http or https URL. */
    protected boolean requiresNetworkDownload() {
        String url = info.mUrl;
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    @Override
    public void run() {
        // Background priority keeps the copy from competing with the UI thread.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        DownloadState state = new DownloadState(info);
        DownloadResult result = new DownloadResult();
        int finalStatus = STATUS_UNKNOWN_ERROR;
        HttpURLConnection connection = null;
        try {
            // The path is resolved before connecting; if this throws, the catch records the
            // data-error status and no connection is opened.
            state.mFilename = DownloadFileHelper.prepareDownloadPath(info.mUrl, info.mHint, null, null,
                    state.mMimeType, info.mDestination, info.mTotalBytes, storageHelper,
                    info.mStoragePath, info.mFileName, null, true, true);
            connection = (HttpURLConnection) new URL(info.mUrl).openConnection();
            // getResponseCode sends the request; an IOException here lands in the catch.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                // The raw HTTP code is stored as the status (a 404 is stored as 404), and no body
                // is copied.
                finalStatus = code;
            } else {
                state.mETag = connection.getHeaderField("ETag");
                if (connection.getContentType() != null) {
                    state.mMimeType = connection.getContentType();
                }
                // getContentLengthLong returns -1 when the length is unknown.
                state.mTotalBytes = connection.getContentLengthLong();
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[8192];
                // try-with-resources closes only the response stream; the file stream is closed by
                // finishFile.
                try (InputStream in = connection.getInputStream()) {
                    state.mStream = new FileOutputStream(state.mFilename);
                    int read;
                    // read blocks until at least one byte arrives and returns -1 at end of stream,
                    // so the loop ends only at the end of the body.
                    while ((read = in.read(buffer)) > 0) {
                        state.mStream.write(buffer, 0, read);
                        digest.update(buffer, 0, read);
                        state.mBytesSoFar += read;
                        // One provider update per read: a 1 MB body read in full 8192-byte chunks
                        // gives 128 updates.
                        reportProgress(state);
                    }
                }
                StringBuilder md5 = new StringBuilder();
                for (byte b : digest.digest()) {
                    // Each byte becomes two lowercase hex digits, so the 16-byte MD5 digest gives
                    // a 32-character string.
                    md5.append(String.format("%02x", b));
                }
                state.mMd5 = md5.toString();
                state.mCompleted = true;
                // The file is closed before the success status is set and written.
                finishFile(state);
                finalStatus = STATUS_SUCCESS;
            }
        } catch (Exception e) {
            Log.e(TAG, "download of " + info.mUrl + " failed", e);
            finalStatus = STATUS_HTTP_DATA_ERROR;
            result.mErrorMsg = e.getMessage();
            result.mThrowable = e;
            // Closes a partly written file; the stream is still null if the failure came before it
            // was opened.
            finishFile(state);
        } finally {
            if (connection != null) {
                // Runs on success and on failure, releasing the connection.
                connection.disconnect();
            }
        }
        // This writes only the status; handleResult writes it again along with the file columns.
        updateStatus(state, finalStatus);
        result.mFinalStatus = finalStatus;
        result.mRetryCount = state.mRetryCount;
        result.mRetryAfter = state.mRetryAfter;
        result.mCompleted = state.mCompleted;
        result.mFilename = state.mFilename;
        result.mNewUri = state.mNewUri;
        result.mMimeType = state.mMimeType;
        result.mMd5 = state.mMd5;
        // Reached for failed downloads as well as successful ones, so the admin hears of both.
        handleResult(result);
    }

    /** Writes the bytes received so far into the row. */
    protected void reportProgress(DownloadState state) {
        ContentValues values = new ContentValues();
        values.put("current_bytes", state.mBytesSoFar);
        values.put("total_bytes", state.mTotalBytes);
        // No selection is given; the row is picked by the download's own URI.
        context.getContentResolver().update(info.downloadsUri(), values, null, null);
    }

    /** Closes the file of the download. */
    protected void finishFile(DownloadState state) {
        if (state.mStream != null) {
            try {
                state.mStream.close();
            } catch (IOException e) {
                Log.e(TAG, "closing " + state.mFilename + " failed", e);
            }
            // Nulling the stream makes a repeated call do nothing.
            state.mStream = null;
        }
    }

    /** Writes the download's status into the row. */
    protected void updateStatus(DownloadState state, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        context.getContentResolver().update(info.downloadsUri(), values, null, null);
    }

    /** Writes the finished download's file, type and checksum into the row and frees its space. */
    protected void handleResult(DownloadResult result) {
        ContentValues values = new ContentValues();
        values.put("status", result.mFinalStatus);
        values.put("_data", result.mFilename);
        values.put("mimetype", result.mMimeType);
        values.put("content_md5", result.mMd5);
        values.put("numfailed", result.mRetryCount);
        context.getContentResolver().update(info.downloadsUri(), values, null, null);
        // DownloadStore removes the claim under both the full path and the bare file name; a null
        // filename is ignored there.
        storageHelper.releaseDownload(result.mFilename);
        // The download admin finishes the book (license, library row) or reports the failure.
        Intent completed = new Intent("com.bn.nook.download.DOWNLOAD_COMPLETED")
                .putExtra("DOWNLOAD VS MEDIASCANNED", 5)
                .putExtra("com.bn.nook.download.downloaded_file_path", result.mFilename)
                .putExtra("com.bn.nook.download.req_base_url", info.mUrl)
                .putExtra("com.bn.nook.download.downloading_status", result.mFinalStatus)
                .putExtra("notificationextras", info.mNotificationExtras)
                .putExtra("com.bn.nook.download.downloaded_ean", BookFileNames.stripExtension(info.mFileName))
                .putExtra("com.bn.nook.download.destination", info.mDestination);
        // The extras carry the file path, source URL, final status, the row's notification extras,
        // the file name without its extension, and the destination.
        DownloadAdminService.enqueueWork(context, completed);
    }
}
