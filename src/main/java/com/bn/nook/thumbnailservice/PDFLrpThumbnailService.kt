/*
 * Runs as a queued background job. For each intent carrying a book URI and EAN, it prepares a
 * media directory, checks the document through the shared reader engine with openPdf, and asks
 * BookDirectories to create thumbnails for a few pages around a stored position. onCreate
 * configures the engine first: it registers this service as listener every time, and when
 * testAndSetInitialized returns false it also sets inversion and tries stored hashes until one
 * returns 0. downloadBookInfo is read from the intent and handed once to post-download processing
 * by notifyJobFinished, which every path through manageMediaFiles reaches.
 */
package com.bn.nook.thumbnailservice

import android.content.Intent
import android.text.TextUtils
import androidx.core.app.JobIntentServiceWrapper
import com.bn.nook.app.NookApplication
import com.bn.nook.cloud.iface.Log
import com.bn.nook.downloads.admin.DownloadAdminService
import com.bn.nook.reader.lib.util.ReaderApplication
import com.bn.nook.util.BookDirectories
import com.bn.nook.util.CrashTracker
import com.bn.nook.util.ReaderUtils
import com.draverel.util.AdobeReaderEngine
import com.draverel.util.ThumbnailInterface
import nook.data.AppContext
import reader.theme.DebugFlags
import app.drm.DownloadBookInfo
import java.io.File
import java.util.concurrent.Executors

class PDFLrpThumbnailService : JobIntentServiceWrapper(), ThumbnailInterface {
    private var bookUri: String? = null
    private var downloadBookInfo: DownloadBookInfo? = null

    private fun manageMediaFiles(uri: String?, ean: String) {
        if (uri == null) {
            Log.i("PDFLrpThumbnailService", "manageMediaFiles: null uri, return")
            notifyJobFinished()
            return
        }
        val baseDirString = BookDirectories.getMediaRootDir(applicationContext)
        val filename = BookDirectories.getFileName(uri)
        // No separator is added between the root and the filename, only after the filename.
        val dirname = baseDirString+filename+"/"
        BookDirectories.prepareMediaFiles(applicationContext, filename)

        val dir = File(dirname)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        Log.d("PDFLrpThumbnailService", "manageMediaFiles: sFilename = $filename, sDirname = $dirname")
        val openSuccess = openPdf(uri)
        if (openSuccess) {
            val current = NookApplication.getReaderEngine().getCurrentPage()
            val record = NookApplication.getNookCoreContext(this).progressStore.getLastPosition(ean, uri)
            var deviceId = record.device
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = record.bookId
            }
            // The position key is the record's device, or its bookId when device is empty; the
            // setting read for it is truncated to Int and negatives become 0.
            var startingPage = AdobeReaderEngine.instance.getDoubleSetting(deviceId).toInt()
            if (startingPage < 0) {
                startingPage = 0
            }
            // The window runs from two pages before startingPage to three after, clamped at 0
            // below and at current above. With startingPage 1 and current 10 it is 0..4; with
            // startingPage 10 and current 11 it is 8..11.
            val lowPage = if (startingPage - 2 < 0) 0 else startingPage -2
            val highPage = startingPage + 3
            BookDirectories.createThumbnails(uri, filename, dirname, lowPage, if (highPage > current) current else highPage)
            NookApplication.getReaderEngine().getPageCount()
        } else {
            Log.d("PDFLrpThumbnailService", "manageMediaFiles: Open PDF failed!")
        }
        notifyJobFinished()
    }

    private fun notifyJobFinished() {
        Log.d("PDFLrpThumbnailService", "notifyJobFinished $downloadBookInfo")
        // Clearing the info after processPostDownload means a second call for the same intent does
        // nothing.
        downloadBookInfo?.let { DownloadAdminService.processPostDownload(it)
            downloadBookInfo=null
        }
    }

    override fun onProgress(pct: Int) {}

    fun openPdf(uri: String): Boolean {
        var r = NookApplication.getReaderEngine().getLength(uri)
        if (r == -666) {  // retry after applying each stored hash
            val paths = ReaderUtils.getRecentFiles(NookApplication.getContext())
            for (epubFilename in paths) {
                // A retry happens only after a path whose getHash returns 0. The loop stops at the
                // first retry that gives 0; otherwise r holds the last result and the method
                // returns false.
                if (!TextUtils.isEmpty(epubFilename) && NookApplication.getReaderEngine().getHash(epubFilename) == 0) {
                    r = NookApplication.getReaderEngine().getLength(uri)
                    if (r == 0) {
                        break
                    }
                }
            }
        }
        Log.d("PDFLrpThumbnailService", "openPDF: uri = $uri, status = $r")
        return r == 0
    }

    override fun onCreate() {
        super.onCreate()
        if (application !is AppContext.ContextHolder) {
            throw IllegalArgumentException("Application should implement NookCoreContext.Getter")
        }
        // When this returns false, setInverted and the hash loop below run; listener registration
        // happens on every create.
        val initialized = ReaderApplication.testAndSetInitialized()
        if (DebugFlags.enabled) Log.d("PDFLrpThumbnailService", "onCreate: initialized? $initialized")
        if (!initialized) {
            NookApplication.getReaderEngine().setInverted(ReaderUtils.isForceColorOff())
        }
        NookApplication.getReaderEngine().getWidth()
        NookApplication.getReaderEngine().setListener(this)

        val paths = ReaderUtils.getRecentFiles(this)
        if (!initialized) {
            for (epubFilename in paths) {
                if (TextUtils.isEmpty(epubFilename)) continue
                val hashResult: Int = NookApplication.getReaderEngine().getHash(epubFilename)
                if (hashResult == 0) {
                    break
                } else {
                    Log.w("PDFLrpThumbnailService", "onCreate: setHash() return error: $hashResult")
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d("PDFLrpThumbnailService", "onDestroy")
        // Closing runs later on the shared single-thread executor, after onDestroy returns and in
        // order with closes queued by earlier instances.
        executor.execute { NookApplication.getReaderEngine().close() }
    }

    override fun onHandleWork(intent: Intent) {
        CrashTracker.leaveBreadcrumb("PDFLrpThumbnailService onHandleWork")
        val ean = intent.getStringExtra("com.bn.intent.extra.book.ean")
        bookUri = intent.getStringExtra("book_uri")
        // Replaces any info left from an earlier intent; notifyJobFinished consumes it and clears
        // it.
        downloadBookInfo = intent.getParcelableExtra("download_book_info")

        Log.d("PDFLrpThumbnailService", "onHandleIntent: LAUNCHING THUMBNAIL SERVICE: $bookUri")
        Log.d("PDFLrpThumbnailService", "onHandleIntent: EAN = $ean")

        // An empty URI or EAN skips all work, notifyJobFinished included. TextUtils.isEmpty also
        // treats null as empty, so ean is non-null at the !! below.
        if (!TextUtils.isEmpty(bookUri) && !TextUtils.isEmpty(ean)) {
            // Thumbnail work yields to other threads.
            Thread.currentThread().priority = Thread.MIN_PRIORITY
            manageMediaFiles(bookUri, ean!!)
        }
    }

    companion object {
        private val executor = Executors.newSingleThreadExecutor()
    }
}
