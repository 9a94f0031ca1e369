/*
 * Runs the download queue for audio content: it turns DownloadRequest messages into start, pause,
 * cancel and delete work and publishes the results as DownloadEvent objects on a shared event bus.
 * Requests sent to the requests channel are handled one at a time, in send order, by a single
 * coroutine launched at construction on the IO dispatcher. The shared state is the downloads list
 * of active Download objects, and every read or write of it is guarded by synchronized(downloads).
 * Each Download is given this manager at construction. The downloadStarted, downloadComplete,
 * downloadPaused, downloadCancelled and downloadFailed callbacks update persisted chapter status,
 * remove finished requests from the list and emit events with numeric status codes.
 */
package io.audioengine.mobile

import android.content.Context
import kotlinx.coroutines.Dispatchers
import timber.log.Timber
import io.audioengine.mobile.DownloadRequest.Action.CANCEL
import io.audioengine.mobile.DownloadRequest.Action.CANCEL_ALL
import io.audioengine.mobile.DownloadRequest.Action.DELETE
import io.audioengine.mobile.DownloadRequest.Action.PAUSE
import io.audioengine.mobile.DownloadRequest.Action.PAUSE_ALL
import io.audioengine.mobile.DownloadRequest.Action.START
import io.audioengine.mobile.DownloadRequest.Type.SINGLE
import io.audioengine.mobile.DownloadRequest.Type.TO_END
import io.audioengine.mobile.DownloadRequest.Type.TO_END_WRAP
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import org.koin.core.parameter.parametersOf
import java.io.IOException
import kotlin.coroutines.CoroutineContext
import rx.Observable

class DownloadRequestManager(private val context: Context, private val audioEngineConfig: AudioEngineConfig, private val persistenceEngine: PersistenceEngine, private val storageManager: StorageManager, private val downloadEventBus: DownloadEventBus) : AEKoinComponent(), CoroutineScope {

    /**
     * Active Download objects. addToQueue does not check for duplicates, so callers rely on
     * isQueued first.
     */
    private val downloads: ArrayList<Download> = ArrayList()

    /**
     * The getter reads job on every access, so launches use whichever Job the var holds at that
     * moment, and cancelling that Job stops the request collector.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job

    var job: Job = Job()
    /**
     * The channel is unbounded, so senders never suspend. Requests are consumed strictly in the
     * order they were sent.
     */
    internal val requests = Channel<DownloadRequest>(Channel.UNLIMITED)
    /**
     * Resolved from Koin on first access, with audioEngineConfig passed as a parameter.
     * LazyThreadSafetyMode.NONE means no lock guards that first access.
     */
    private val audioEngineService: AudioEngineService by lazy(LazyThreadSafetyMode.NONE) {
        this@DownloadRequestManager.getKoin().get<AudioEngineService>(null) { parametersOf(audioEngineConfig) }
    }

    /**
     * Properties and init blocks run in declaration order, so this block must stay below job and
     * requests; if it moved above them, launch would see them uninitialised.
     */
    init {
        launch {
            requests.receiveAsFlow().collect {
                Timber.d("Received request $it")
                // handleRequest runs inside the collector, so a slow request, such as a delete
                // that blocks on getChapters, holds up every request queued behind it.
                handleRequest(it)
            }
        }
    }

    internal fun events(): Observable<DownloadEvent> {
        return downloadEventBus.toObserverable()
    }

    /**
     * A null id passes every event. Otherwise an event matches on its own id or its content's id,
     * so id "abc" receives events for request "abc" and for content "abc".
     */
    internal fun events(id: String?): Observable<DownloadEvent> {
        return downloadEventBus.toObserverable().filter { (eventId, _, _, _, content) ->
            id == null || (eventId != null && eventId == id) || (content != null && content.id != null && content.id == id)
        }
    }

    fun status(contentId: String): Observable<DownloadStatus> {
        return persistenceEngine.status(contentId)
    }

    fun status(contentId: String, chapter: Chapter): Observable<DownloadStatus> {
        return persistenceEngine.status(contentId, chapter)
    }

    private fun addToQueue(downloadRequest: DownloadRequest, download: Download) {
        synchronized(downloads) {
            Timber.d("Adding request: $downloadRequest to queue")
            downloads.add(download)
        }
    }

    /**
     * Matches on request id or content id, so another request for the same content counts as an
     * existing download.
     */
    private fun hasDownloadFor(downloadRequest: DownloadRequest): Boolean {
        Timber.d("Checking for download for request id ${downloadRequest.id} and content id ${downloadRequest.contentId}...")
        synchronized(downloads) {
            Timber.d("Current request ids: ${downloads.map { it.request.id }}")
            Timber.d("Current request content ids: ${downloads.map { it.request.contentId }}")
            return downloads.any { it.request.id == downloadRequest.id } || downloads.any { it.request.contentId == downloadRequest.contentId }
        }
    }

    /**
     * Any matching downloads are cancelled first. In both branches the content's files and
     * persisted records are then deleted.
     */
    private fun cancel(request: DownloadRequest) {
        val content = Content(id = request.contentId)
        if (hasDownloadFor(request)) {
            findDownloadsFor(request).forEach { it.cancel() }
        } else {
            persistenceEngine.delete(content)
        }
        storageManager.delete(content)
        persistenceEngine.delete(content)
    }

    private fun delete(request: DownloadRequest) {
        // These defaults stay in place only if no branch below sets its own status and message.
        var status = 41000
        var deleteError = false
        var deleteErrorMessage = "A download error has occurred"
        val content = Content(id = request.contentId)
        val chapter = Chapter(request.contentId, request.part, request.chapter)

        // cancel any running download before deleting
        if (hasDownloadFor(request)) {
            // findDownloadsFor matches on request id or content id; a single chapter's delete
            // cancels only its own request.
            if (request.type == SINGLE) findDownload(request)?.cancel() else findDownloadsFor(request).forEach { it.cancel() }
        }

        // Each branch sets status and message, and the event at the end is sent in every case.
        when (request.type) {
            TO_END_WRAP -> {
                storageManager.delete(content)
                persistenceEngine.delete(content)
                deleteErrorMessage = "Delete complete."
                status = 40005
            }
            TO_END -> {
                var succeed = false
                var failed = false

                // Walks the persisted chapters in the order they are returned. It skips chapters
                // until it reaches the requested one, then deletes that chapter and every chapter
                // after it. For chapters (1,1), (1,2), (1,3) and a request for (1,2), it deletes
                // (1,2) and (1,3).
                for (chapterToDelete in persistenceEngine
                        .getChapters(request.contentId)
                        .toBlocking()
                        .first()) {
                    // Once succeed is true, this check is bypassed, so every later chapter is
                    // deleted whatever its part or chapter.
                    if (!succeed && (request.part != chapterToDelete.part || request.chapter != chapterToDelete.chapter)) continue

                    try {
                        storageManager.delete(chapterToDelete)
                        persistenceEngine.resetDownloadStatus(request.contentId, chapterToDelete.part, chapterToDelete.chapter)
                        succeed = true
                    } catch (e: IOException) {
                        Timber.e(e, "Error deleting chapter: %s", e.message)
                        failed = true
                        deleteErrorMessage = e.message ?: deleteErrorMessage
                        deleteError = true
                        // The first IOException stops the loop, so chapters after the failing one
                        // keep their files.
                        break
                    }
                }

                // succeed is checked first, so a run that deleted some chapters and then failed
                // still reports completion. Failure without any success gives 41000. Finding no
                // matching chapter gives 31011 with "Supplied chapter not found."
                if (succeed) {
                    status = 40005
                    deleteErrorMessage = "Delete complete."
                } else if (failed) {
                    status = 41000
                } else {
                    status = 31011
                    deleteError = true
                    deleteErrorMessage = "Supplied chapter not found."
                }


            }
            SINGLE -> {
                try {
                    storageManager.delete(chapter)
                    persistenceEngine.resetDownloadStatus(request.contentId, request.part, request.chapter)
                    status = 40005
                    deleteErrorMessage = "Delete complete."
                } catch (e: IOException) {
                    Timber.e(e, "Error deleting chapter: %s", e.message)
                    deleteError = true
                    status = 41000
                    deleteErrorMessage = e.message ?: deleteErrorMessage
                }

            }
        }

        // The event carries the request's content and chapter even for TO_END_WRAP, where the
        // whole content was deleted.
        send(DownloadEvent(request.id, deleteError, status, deleteErrorMessage, content, chapter))
    }

    /**
     * Builds the chapter list for a request with the requested chapter at index 0. SINGLE yields
     * only that chapter. TO_END adds the chapters after it. TO_END_WRAP also wraps around: for
     * chapters A, B, C, D with C requested, the list grows [A], then [A,B], then [C,A,B], then
     * [C,D,A,B]. If the chapter is not found, SINGLE and TO_END return an empty list, while
     * TO_END_WRAP returns all chapters in stored order.
     */
    private fun findChaptersFor(request: DownloadRequest): List<Chapter> {
        val chapters = ArrayList<Chapter>()
        var mainChapterFound = false
        var chaptersFound = 0
        for (chapter in persistenceEngine.getChapters(request.contentId).toBlocking().first()) {
            if (chapter.part == request.part && chapter.chapter == request.chapter) {
                mainChapterFound = true
                chapters.add(0, chapter)
                // chapters after the main one go right behind it
                chaptersFound = 1

                // if single we can just break.
                if (request.type == SINGLE) {
                    break
                }
            } else if (request.type == TO_END && mainChapterFound || request.type == TO_END_WRAP) {
                // This ensures we keep the same order as our downloads count
                // we add each new item at an incrementing position.
                chapters.add(chaptersFound, chapter)
                chaptersFound++

            }
        }
        return chapters
    }

    /**
     * Unlike findDownloadsFor, this matches on request id only. Returning from inside synchronized
     * releases the lock.
     */
    private fun findDownload(downloadRequest: DownloadRequest): Download? {
        synchronized(downloads) {
            downloads.forEach {
                if (it.request.id == downloadRequest.id) {
                    return it
                }
            }
            return null
        }
    }

    private fun findDownloadsFor(downloadRequest: DownloadRequest): List<Download> {
        synchronized(downloads) {
            return downloads.filter {
                it.request.id == downloadRequest.id || it.request.contentId == downloadRequest.contentId
            }
        }
    }

    /**
     * Uses DownloadRequest equality on the current snapshot, not the id-or-content matching of
     * hasDownloadFor.
     */
    private fun isQueued(requestToCheck: DownloadRequest): Boolean {
        return downloadRequests().contains(requestToCheck)
    }

    private fun handleRequest(request: DownloadRequest) {
        Timber.d("Got ${request.action} request.")
        // PAUSE_ALL and CANCEL_ALL iterate over the copied list from downloadRequests, so removals
        // made while they run do not disturb the loop. Other actions are ignored.
        when (request.action) {
            START -> download(request)
            PAUSE -> pause(request)
            PAUSE_ALL -> downloadRequests().forEach { pause(it) }
            CANCEL -> cancel(request)
            CANCEL_ALL -> downloadRequests().forEach { cancel(it) }
            DELETE -> delete(request)
            else -> {}
        }
    }

    private fun removeFromQueue(downloadRequest: DownloadRequest) {
        synchronized(downloads) {
            Timber.d("Removing request: $downloadRequest from queue")
            try {
                // first throws NoSuchElementException when no download has this request id, so
                // removing an absent request only logs a warning.
                downloads.remove(downloads.first { it.request.id == downloadRequest.id })
            } catch (e: NoSuchElementException) {
                Timber.w("Tried to remove non-existing download for request $downloadRequest")
            }
        }
    }

    /**
     * Returns the persistence engine's update result, or -1 without touching storage when
     * contentId or chapter is null.
     */
    private fun updateChapterStatus(contentId: String?, chapter: Chapter?, downloadStatus: DownloadStatus): Int {
        return if (contentId != null && chapter != null) {
            val contentValues = DatabaseHelper.ChapterBuilder()
                    .downloadStatus(downloadStatus)
                    .build()
            persistenceEngine.update(contentId, chapter, contentValues)
        } else -1
    }

    /**
     * If a download is active, it is paused directly. Otherwise only the persisted status of
     * in-scope chapters that are DOWNLOADING or QUEUED is set to PAUSED; files are left untouched.
     */
    private fun pause(request: DownloadRequest) {
        Timber.d("Pause called.")
        if (hasDownloadFor(request)) {
            Timber.d("Found download request ${request.id} with action ${request.action} in downloads... Getting and pausing.")
            findDownloadsFor(request).forEach { it.pause() }
        } else {
            Timber.d("Found NO content downloading for request!")

            val chapters = findChaptersFor(request)
            Timber.d("Updating chapters to paused...")
            chapters.forEach {
                Timber.d("${it.friendlyName()} is ${it.downloadStatus}")
                if (it.downloadStatus == DownloadStatus.DOWNLOADING || it.downloadStatus == DownloadStatus.QUEUED) {
                    Timber.d("Updating to PAUSED!!")
                    updateChapterStatus(request.contentId, it, DownloadStatus.PAUSED)
                }
            }
        }
    }

    /**
     * Only the persistence engine is cleared here; neither the downloads list nor the files are
     * touched.
     */
    fun deleteAll() {
        persistenceEngine.clear()
    }

    /**
     * When the request is new, it returns the unfiltered event bus. When an equal request is
     * already queued, an error event is broadcast and also prepended to a stream filtered to this
     * request's id.
     */
    internal fun download(downloadRequest: DownloadRequest): Observable<DownloadEvent> {

        // do we already have a download for this chapter?
        if (!isQueued(downloadRequest)) {
            Timber.d("Preparing download...")
            val download = Download(context, audioEngineService, persistenceEngine, this, storageManager, downloadRequest)
            Timber.d("Adding $downloadRequest to download queue")
            // addToQueue returns Unit, so apply only orders the calls: the download is already in
            // the list when start runs.
            addToQueue(downloadRequest, download).apply { download.start() }
            return downloadEventBus.toObserverable()

        } else {
            Timber.w("Already have similar download request. Sending download error event.")
            val errorData = DownloadEvent(downloadRequest.id, true, 41004, "Download request already exists for this content.", Content(id = downloadRequest.contentId), Chapter(downloadRequest.contentId, downloadRequest.part, downloadRequest.chapter))
            send(errorData)
            return events(downloadRequest.id).startWith(errorData)
        }
    }

    fun downloadCancelled(downloadRequest: DownloadRequest, content: Content?) {
        removeFromQueue(downloadRequest)
        send(DownloadEvent(downloadRequest.id, false, 40004, "Download cancelled.", content, Chapter(downloadRequest.contentId, downloadRequest.part, downloadRequest.chapter)))
    }

    /**
     * The chapter event goes out first. The content-complete event follows only if the persisted
     * status of the whole content reads DOWNLOADED.
     */
    internal fun downloadComplete(download: Download, content: Content?, chapter: Chapter, chapterPercentage: Int, contentPercentage: Int) {
        // remove request from queue
        Timber.d("Download complete called for ${download.request}")
        val chapterComplete = DownloadEvent(download.request.id, false, 40002, "Chapter download complete.", content, chapter, chapterPercentage, contentPercentage)

        // set the audio root for use to playing!
        persistenceEngine.run {
            var s = storageManager.getAudioDir(download.request.contentId).absolutePath
            setCurrentAudioRoot(download.request.contentId, s)
        }
        send(chapterComplete)

        // make sure this request is actually complete.
        if (persistenceEngine.status(download.request.contentId).toBlocking().first() == DownloadStatus.DOWNLOADED) {
            val completeEvent = DownloadEvent(download.request.id, false, 40001, "Content download complete.", content, chapter, chapterPercentage, contentPercentage)
            send(completeEvent)
            removeFromQueue(download.request)
        }

        // download is a single item so it's safe to remove
        if (download.request.type == SINGLE && download.request.part == chapter.part && download.request.chapter == chapter.chapter) {
            removeFromQueue(download.request)
            return
        }

    }

    /**
     * The event's content must be non-null; a null content throws NullPointerException after the
     * request is removed and before the event is sent.
     */
    internal fun downloadFailed(downloadEvent: DownloadEvent) {

        // remove download from queue!
        downloadRequest(downloadEvent.id)?.run { removeFromQueue(this) }
        downloadEvent.content!!.run {
            updateChapterStatus(this.id, downloadEvent.chapter, DownloadStatus.NOT_DOWNLOADED)
        }

        // send the event
        send(downloadEvent)
    }

    /**
     * Removes the request, marks the current chapter and any in-scope DOWNLOADING or QUEUED
     * chapters as PAUSED, and deletes their audio files. An IOException on one file is printed and
     * the loop continues.
     */
    fun downloadPaused(downloadRequest: DownloadRequest, chapter: Chapter?) {
        Timber.d("Download paused. Removing request.")
        removeFromQueue(downloadRequest)

        // mark current chapter as paused
        chapter?.let {
            updateChapterStatus(downloadRequest.contentId, chapter, DownloadStatus.PAUSED)

            // remove paused chapters audio data
            try {
                storageManager.delete(Chapter(downloadRequest.contentId, chapter.part, chapter.chapter))
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        // mark all other chapters as paused.
        findChaptersFor(downloadRequest).forEach {
            if (it.downloadStatus == DownloadStatus.DOWNLOADING || it.downloadStatus == DownloadStatus.QUEUED) {
                updateChapterStatus(downloadRequest.contentId, it, DownloadStatus.PAUSED)

                // remove paused chapters audio data
                try {
                    storageManager.delete(Chapter(downloadRequest.contentId, it.part, it.chapter))
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
        }

        val downloadPausedEvent = DownloadEvent(downloadRequest.id, false, 40003, "Download paused.", Content(id = downloadRequest.contentId), chapter)
        Timber.d("Sending download paused event!")
        send(downloadPausedEvent)
        Timber.d("Sent!")
    }

    /**
     * Returns the first queued request with this id. A null downloadId matches requests whose id
     * is null.
     */
    fun downloadRequest(downloadId: String?): DownloadRequest? = downloadRequests().firstOrNull { it.id == downloadId }

    internal fun downloadRequests(): List<DownloadRequest> {
        synchronized(downloads) {
            return downloads.map { it.request }
        }
    }

    /**
     * Marks the chapter DOWNLOADING and stores the content's audio directory as the current audio
     * root before the started event is sent.
     */
    fun downloadStarted(downloadRequest: DownloadRequest, chapter: Chapter, chapterPercentage: Int, contentPercentage: Int) {
        updateChapterStatus(downloadRequest.contentId, chapter, DownloadStatus.DOWNLOADING)
        // update the playback audio root.

        persistenceEngine.run {
            var s = storageManager.getAudioDir(downloadRequest.contentId).absolutePath
            setCurrentAudioRoot(downloadRequest.contentId, s)
        }
        send(DownloadEvent(downloadRequest.id, false, 40000, "Download started.", Content(id = downloadRequest.contentId), chapter, chapterPercentage, contentPercentage))
    }

    fun downloaded(contentId: String): Observable<Float> {
        return persistenceEngine.getDownloadedPercentage(contentId)
    }

    /**
     * Same equality check as isQueued, exposed publicly.
     */
    fun exists(downloadRequest: DownloadRequest): Boolean {
        return downloadRequests().contains(downloadRequest)
    }

    internal fun send(downloadEvent: DownloadEvent) {
        downloadEventBus.send(downloadEvent)
    }

    fun size(contentId: String): Observable<Long> {
        return persistenceEngine.size(contentId)
    }

    /**
     * Applies one status to every chapter of the content and returns the persistence engine's
     * update result.
     */
    internal fun updateStatus(content: Content, status: DownloadStatus): Int {
        val contentValues = DatabaseHelper.ChapterBuilder()
                .downloadStatus(status)
                .build()
        return persistenceEngine.updateChapters(content, contentValues)
    }

}
