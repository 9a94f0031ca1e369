package io.audioengine.mobile

import android.content.Context
import android.os.Environment
import io.audioengine.mobile.DownloadRequest.Action
import timber.log.Timber
import org.koin.core.parameter.parametersOf
import rx.Observable
import java.io.File
import java.util.UUID

/**
 * Handles submission of download requests and monitoring of progress.
 */

class DownloadEngine internal constructor(private val audioEngineConfig: AudioEngineConfig) : AEKoinComponent() {

    /**
     * Dependencies resolve from Koin on first use rather than at construction; NONE mode skips
     * synchronisation, so concurrent first access can resolve more than once.
     */
    private val context by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<Context>() }

    private val persistenceEngine by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<PersistenceEngine>() }

    /**
     * The manager is resolved with this engine's config as its parameter.
     */
    private val downloadRequestManager by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<DownloadRequestManager> { parametersOf(audioEngineConfig) } }

    private val storageManager by lazy(LazyThreadSafetyMode.NONE) { getKoin().get<StorageManager>() }

    /**
     * No path is stored here; reads and writes go straight to storageManager.getAudioDir().
     */
    var downloadRoot: String
        get() = storageManager.getAudioDir()
        set(root) {
            storageManager.setAudioDir(root)
        }

    /**
     * Submits a delete request
     */
    @Deprecated("Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", ReplaceWith("submit(request: DownloadRequest)"))
    fun delete(request: DownloadRequest) {
        Timber.i("Delete submitted")
        // Unlike submit, these deprecated paths push straight to the request stream without
        // checking isMoving, and they overwrite the request's action.
        request.action = Action.DELETE
        downloadRequestManager.requests.trySend(request)
    }

    /**
     * Deletes all content and clears queues
     */
    fun deleteAll() {
        // Cancelling first stops active downloads before their records and files are removed
        // beneath them.
        cancelAll()
        Timber.d("Received delete all request.")
        context.getSharedPreferences("PLAYBACK_ERRORS", Context.MODE_PRIVATE).edit().clear().apply()
        downloadRequestManager.deleteAll()
        storageManager.deleteAllContent()
        // The completion event belongs to no single request, so it carries a fresh random id.
        downloadRequestManager.send(DownloadEvent(UUID.randomUUID().toString(), code = 40006))
    }

    /**
     * Get the status of the indicated part/chapter combination.  Will update on new events.
     *
     * @param contentId The book's content id
     * @param part The part index to get the status for
     * @param chapter The chapter index to get the status for
     */
    fun getStatus(contentId: String,
                  part: Int,
                  chapter: Int
    ): Observable<DownloadStatus> = downloadRequestManager.status(contentId, Chapter(part = part, chapter = chapter))

    /**
     * Get the status of the indicated book.  Will update on new events.
     *
     * @param contentId The book's content id
     */
    fun getStatus(contentId: String): Observable<DownloadStatus> = downloadRequestManager.status(contentId)

    /**
     * Cancel all downloads
     */
    @Deprecated("Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", ReplaceWith("submit(request: DownloadRequest)"))
    fun cancelAll() {
        Timber.d("Received cancel all request.")
        // CANCEL_ALL and PAUSE_ALL target no single book, so id and content id are left empty.
        submit(DownloadRequest("", "", Action.CANCEL_ALL))
    }

    /**
     * Pause all downloads
     */
    fun pauseAll() {
        Timber.d("Received pause all request.")
        submit(DownloadRequest("", "", Action.PAUSE_ALL))
    }

    /**
     * Submits a cancel request
     */
    @Deprecated("Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", ReplaceWith("submit(request: DownloadRequest)"))
    fun cancel(request: DownloadRequest) {
        Timber.i("Cancel submitted")
        request.action = Action.CANCEL
        downloadRequestManager.requests.trySend(request)
    }

    /**
     * Submits a pause request
     */
    @Deprecated("Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)", ReplaceWith("submit(request: DownloadRequest)"))
    fun pause(request: DownloadRequest) {
        Timber.i("Pause submitted")
        request.action = Action.PAUSE
        downloadRequestManager.requests.trySend(request)
    }

    /**
     * Unless the book is currently downloading, will move downloads for the indicated book to the indicated location
     *
     * @param contentId The book's content id
     * @param directory The absolute directory to move the content to
     */
    fun move(contentId: String, directory: String) {
        // Blocks the calling thread until status emits; only DOWNLOADING stops the move, so paused
        // or queued content still moves.
        if (getStatus(contentId).toBlocking().first() != DownloadStatus.DOWNLOADING) {
            Timber.i("Request to move %s to %s", contentId, directory)
            storageManager.moveContent(contentId, directory)
        }
    }

    internal fun resetAllDownloadStatus() {
        persistenceEngine.resetAllDownloadStatus()
    }

    /**
     * Retrieves a list of DownloadRequests
     *
     * @return List of DownloadRequests for the content
     */

    fun downloadRequests() = downloadRequestManager.downloadRequests()

    /**
     * Retrieves a DownloadRequests based on ID
     *
     * @return The DownloadRequest for the content
     */

    fun downloadRequest(downloadId: String) = downloadRequestManager.downloadRequest(downloadId)

    /**
     * Check if the requested content exists
     *
     * @param downloadRequest The Download request
     * @return The existence
     */

    fun exists(downloadRequest: DownloadRequest) = downloadRequestManager.exists(downloadRequest)

    /**
     * Retrieves a list of content Ids based on status
     *
     * @param status Status to filter on
     * @return List of content ids for the given status
     */

    fun get(status: DownloadStatus): Observable<List<String>> = persistenceEngine.getContent(status)

    /**
     * Get the downloaded chapters for a book
     *
     * @param id The book's content id
     */

    fun getChapters(id: String): Observable<List<Chapter>> = persistenceEngine.getChapters(id)

    /**
     * Subscribe to receive DownloadEvents for the all DownloadRequests for the provided content id
     */

    fun events(id: String): Observable<DownloadEvent> = downloadRequestManager.events(id)

    /**
     * Subscribe to receive DownloadEvents for all content events
     */

    fun allEvents(): Observable<DownloadEvent> = downloadRequestManager.events()

    fun getDownloadRoot(contentId: String): String {
        Timber.i("Getting root for %s", contentId)
        return storageManager.getCurrentRootPath(contentId)
    }

    /*
     * Chapter level progress
     */

    fun getProgress(contentId: String, partNumber: Int, chapterNumber: Int): Observable<Int> =
            events(contentId).filter { matchesChapter(contentId, partNumber, chapterNumber, it) }
                    .map { chapterPercentageOf(it) }

    fun verifyDownloads() {
        Timber.i("Verify downloads called...")
        storageManager.verifyDownloads()
    }

    /*
     * Book level progress
     */

    fun getProgress(contentId: String): Observable<Int> = downloadRequestManager.downloaded(contentId)
            .map { floatToPercent(it) }
            .take(1)
            .concatWith(downloadRequestManager.events(contentId).filter { isCompleted(it) }
                    .map { contentPercentageOf(it) })

    /**
     * Moves downloaded content from the old storage location to the current audio directory
     *
     * @return true if migrated, false if failure
     */

    @Deprecated("Should no longer be needed")
    fun migrateExternalStorage(): Boolean {
        val packageName = context.packageName
        // Only one old root is checked: external app files when the SD card is mounted, internal
        // files otherwise.
        val oldRoot: File = if (storageManager.sdCardMounted(context.getExternalFilesDir(Environment.DIRECTORY_MUSIC))) {
            val separator = File.separator
            File(Environment.getExternalStorageDirectory().absolutePath
                    + separator + "Android" + separator + "data" + separator + packageName
                    + separator + "files" + separator + "audio")
        } else {
            File(context.filesDir.absolutePath + "/" + "audio")
        }
        val newRoot = File(storageManager.getAudioDir())
        val oldFiles = oldRoot.list()
        // list() returns null when oldRoot is missing or not a directory; that case counts as
        // success.
        if (oldFiles != null) {
            for (contentId in oldFiles) {
                val oldPath = File(oldRoot, contentId)
                val newPath = File(newRoot, contentId)
                // renameTo can fail, for example across storage volumes; the first failure returns
                // false, leaving entries already renamed at the new root.
                val migrated = oldPath.renameTo(newPath)
                if (!migrated) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * What occurs when a download is requested
     */
    @Deprecated("Will be removed in future release. Set Action on request and use submit(request: DownloadRequest)",
            ReplaceWith("submit(request: DownloadRequest)"))
    fun download(request: DownloadRequest): Observable<DownloadEvent> {
        Timber.d("Received ${request.type} download request for ${request.contentId}, ${request.part}, ${request.chapter}")
        if (!storageManager.isMoving(request.contentId)) {
            // Any action already on the request is replaced with START.
            request.action = Action.START
            downloadRequestManager.requests.trySend(request)
            return events(request.contentId)
        } else {
            // While a move is in progress the request is never queued; subscribers first get a
            // code 41000 error event, then the normal event stream.
            return events(request.contentId).startWith(
                    DownloadEvent(request.id, true,
                            41000,
                            "Cannot download while move is in progress",
                            Content(request.contentId),
                            Chapter(request.contentId, request.part, request.chapter))
            )
        }
    }

    /**
     * Submits a request with the action set on it
     */
    fun submit(request: DownloadRequest): Observable<DownloadEvent> {
        Timber.d("Received ${request.type} ${request.action} request for ${request.contentId}, ${request.part}, ${request.chapter}")
        if (!storageManager.isMoving(request.contentId)) {
            // The request's own action is sent unchanged.
            downloadRequestManager.requests.trySend(request)
            return events(request.contentId)
        } else {
            return events(request.contentId).startWith(
                    DownloadEvent(request.id, true,
                            41000,
                            "Cannot download while move is in progress",
                            Content(request.contentId),
                            Chapter(request.contentId, request.part, request.chapter))
            )
        }
    }

    companion object {
        /**
         * Truncates toward zero, so 99.9 reports 99.
         */
        private fun floatToPercent(percent: Float) = percent.toInt()
        /**
         * Book progress after the first stored value only updates on code 42000 events.
         */
        private fun isCompleted(event: DownloadEvent) = event.code == 42000
        private fun contentPercentageOf(event: DownloadEvent): Int = event.contentPercentage
        private fun matchesChapter(contentId: String, part: Int, chapter: Int, event: DownloadEvent): Boolean {
            val eventCode = event.code
            val content = event.content
            val eventChapter = event.chapter
            // Matches only code 42000 events for the same content, part and chapter; a null
            // content or chapter never matches.
            return content?.id == contentId && eventCode == 42000 && eventChapter?.part == part && eventChapter?.chapter == chapter
        }

        private fun chapterPercentageOf(event: DownloadEvent): Int = event.chapterPercentage
    }
}
