/*
 * Runs a download without using the network, for records that need no network download. It fills
 * the target file by copying stored book data through GpbResponseStore.copyBooks, and for any
 * other record it hands the work back to DownloadThread.run. The run order is: prepare the path,
 * append the copied data, report progress, write the file columns to the provider row, and call
 * finishFile. After that comes the same status, result and notification reporting used by the
 * parent class. A partial wake lock is held from just before the copy until the end of this
 * reporting, on both the success path and the failure path.
 */
package com.bn.nook.downloads.provider

import android.content.ContentValues
import android.content.Context
import android.os.PowerManager
import android.os.Process
import com.bn.cloud.GpbResponseStore
import com.bn.nook.cloud.iface.Log
import java.io.FileOutputStream
import java.io.IOException
import notification.DownloadNotifier

class DummyDownloadThread(private val mContext: Context,
                          private val mDLInfo: DownloadInfo) :
    DownloadThread(mContext, mDLInfo) {

    private val logTag = "DummyDLThread"
    private val wakeLockTag = "NOOK: DUMMY_DL_THREAD"

    /**
     * True only when the record needs no network download; only then does run do the local copy.
     */
    private fun isRunnable(): Boolean {
        return !requiresNetworkDownload()
    }

    @Throws(DownloadException::class, IOException::class)
    private fun downloadFile(state: DownloadThread.DownloadState): Boolean {
        // The same no-network flag is passed to path preparation, and the total-bytes argument is
        // 0 because nothing is fetched.
        state.mFilename = DownloadFileHelper.prepareDownloadPath(
            mDLInfo.mUrl, mDLInfo.mHint,
            null, null, state.mMimeType,
            mDLInfo.mDestination, 0L, storageHelper,
            mDLInfo.mStoragePath, mDLInfo.mFileName,
            null, !requiresNetworkDownload(), true
        )
        // The file is opened in append mode, so any bytes already in the file are kept ahead of
        // the copied data.
        state.mStream = FileOutputStream(state.mFilename, true)
        return GpbResponseStore.copyBooks(mContext, state.mFilename, state.mStream)
    }

    /**
     * _data and total_bytes are always written. The etag, mimetype and content_md5 columns are
     * written only when they are non-null, so null values never overwrite what the row already
     * holds.
     */
    private fun writeDownloadValues(
        state: DownloadThread.DownloadState) {
        val values = ContentValues()
        values.put("_data", state.mFilename)
        if (state.mETag != null) {
            values.put("etag", state.mETag)
        }
        if (state.mMimeType != null) {
            values.put("mimetype", state.mMimeType)
        }
        values.put("total_bytes", state.mTotalBytes)
        if (state.mMd5 != null) {
            values.put("content_md5", state.mMd5)
        }
        mContext.contentResolver.update(
            mDLInfo.downloadsUri(), values, null, null
        )
    }

    override fun run() {
        if (!isRunnable()) {
            super.run()
            return
        }

        // The lowest thread priority is used, so the copy yields to other work in the process.
        Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST)

        // The status stays 491 unless the copy reports success, in which case it becomes 200.
        var finalStatus = 491

        val state = DownloadThread.DownloadState(
            mDLInfo
        )

        // Hold a partial WakeLock while the file is copied
        val pm = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
        var wakeLock: PowerManager.WakeLock? = null

        try {
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, wakeLockTag)
            wakeLock.acquire()
            val downloaded = downloadFile(
                state
            )
            reportProgress(state)
            // Waits one second after progress is reported and before the row and final status are
            // written.
            Thread.sleep(1000)
            if (downloaded) {
                finalStatus = 200
                state.mCompleted = true
                // On success, the bytes-so-far count is set to the expected total, not to a
                // counted figure.
                state.mBytesSoFar = mDLInfo.mTotalBytes
            } else {
                state.mCompleted = false
            }
            writeDownloadValues(
                state
            )
            finishFile(state)
        } catch (error: Throwable) {
            // Any failure is still reported before it is rethrown. For example, if
            // writeDownloadValues throws after a successful copy, this path reports status 200
            // with mCompleted true.
            try {
                state.mStream?.close()
            } catch (closeError: IOException) {
            }
            Log.i(logTag, "finalStatus = $finalStatus")
            updateStatus(state, finalStatus)
            val result = DownloadThread.DownloadResult()
            result.mFinalStatus = finalStatus
            result.mErrorMsg = null
            result.mRetryCount = state.mRetryCount
            result.mRetryAfter = state.mRetryAfter
            result.mCompleted = state.mCompleted
            result.mFilename = state.mFilename
            result.mNewUri = state.mNewUri
            result.mMimeType = state.mMimeType
            result.mThrowable = null
            result.mMd5 = state.mMd5
            handleResult(result)
            DownloadNotifier.getInstance(mContext)
                .cancel(mDLInfo.mId)
            if (wakeLock != null && wakeLock.isHeld) {
                wakeLock.release()
            }
            // The original error is rethrown after the wake lock is released, so the caller still
            // sees the failure.
            throw error
        }
        Log.i(logTag, "finalStatus = $finalStatus")
        updateStatus(state, finalStatus)
        val result = DownloadThread.DownloadResult()
        result.mFinalStatus = finalStatus
        result.mErrorMsg = null
        result.mRetryCount = state.mRetryCount
        result.mRetryAfter = state.mRetryAfter
        result.mCompleted = state.mCompleted
        result.mFilename = state.mFilename
        result.mNewUri = state.mNewUri
        result.mMimeType = state.mMimeType
        result.mThrowable = null
        result.mMd5 = state.mMd5
        handleResult(result)
        DownloadNotifier.getInstance(mContext)
            .cancel(mDLInfo.mId)
        // Reaching this point means newWakeLock already succeeded inside the try block, so
        // wakeLock is set.
        if (wakeLock!!.isHeld) {
            wakeLock.release()
        }
    }
}
