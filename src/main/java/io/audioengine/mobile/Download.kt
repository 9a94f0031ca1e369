/*
 * Downloads the audio chapters of one content item as a single job, driven by a DownloadRequest.
 * start() launches a coroutine that fetches content details and the playlist, orders the chapters
 * and marks the selected ones QUEUED in the persistence engine. It then downloads them one at a
 * time through a per-chapter OkHttp client. The progress interceptor wraps each response so that
 * reads call back into update(), which reports progress and, when a chapter finishes, stores its
 * file path. pause() and cancel() run on other threads and stop the loop through volatile flags
 * and by cancelling the in-flight call; failures go through reportFailure and resetQueuedChapters.
 */
package io.audioengine.mobile

import retrofit2.HttpException
import android.content.ContentValues
import android.content.Context
import android.net.ConnectivityManager
import okio.BufferedSink
import okio.buffer
import okio.sink
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber
import java.io.File
import java.io.IOException
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import rx.Observable
import rx.Observer

/**
 * Record of the downloads process internally.
 */
internal class Download(
    private val context: Context,
    private val audioEngineService: AudioEngineService,
    private val persistenceEngine: PersistenceEngine,
    private val downloadRequestManager: DownloadRequestManager,
    private val storageManager: StorageManager,
    internal val request: DownloadRequest
) : ProgressListener, CoroutineScope {

    /**
     * Every coroutine launched from this scope runs on the Default dispatcher under job, so
     * cancelling job stops all of them together.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job

    /**
     * Assigned only in start(), so pause() and cancel() must not be called before start() or
     * reading it throws.
     */
    lateinit var downloadJob: Job

    /**
     * The state flags are volatile because pause() and cancel() write them from caller threads
     * while the download loop reads them on a Default dispatcher thread.
     */
    @Volatile
    var isRunning: Boolean = false
        private set
    @Volatile
    var isPaused: Boolean = false
        private set
    @Volatile
    var isCancelled: Boolean = false
        private set
    private val closed: Boolean = false
    /**
     * Set on any reported failure, whether from the exception handler, a bad response, a storage
     * or wifi problem, or an IOException that was not caused by pause or cancel.
     */
    internal var failed: Boolean = false
    /**
     * Last per-chapter and overall percentages computed by update(); they are passed to
     * downloadStarted when the next chapter begins.
     */
    private var chapterProgress: Int = 0
    private var totalProgress: Int = 0

    /**
     * Rebuilt for every chapter, because its interceptor is bound to that chapter.
     */
    private var okHttpClient: OkHttpClient? = null

    private var currentChapter: Chapter? = null
    /**
     * Volatile so that pause() and cancel() see the call that the loop thread has just created and
     * can abort its blocking execute.
     */
    @Volatile
    private var currentCall: Call? = null
    private var currentResponse: Response? = null
    private var sink: BufferedSink? = null

    private var audioFile: File? = null

    /**
     * Holds a placeholder built from the content id until start() replaces it with the API result,
     * which may be null.
     */
    private var content: Content? = Content(request.contentId)

    var job: Job = Job()

    /**
     * Chapters kept in playlist order; shouldDownload and isRequestedChapter use this order to
     * find the requested chapter.
     */
    private var chapters = ArrayList<Chapter>()
    /**
     * Same chapters in the order they are downloaded; for TO_END_WRAP this starts at the requested
     * chapter.
     */
    private var queuedChapters = ArrayList<Chapter>()

    /**
     * One builder is shared across chapters, so its interceptor list must be cleared before each
     * build.
     */
    private val okClientBuilder = OkHttpClient.Builder()

    /**
     * Supports `chapter in download`, which checks the download order list rather than the
     * playlist-ordered one.
     */
    operator fun contains(chapter: Chapter): Boolean {
        return queuedChapters.contains(chapter)
    }

    /**
     * Supports `contentId in download` by matching the request's content id.
     */
    operator fun contains(contentId: String): Boolean {
        return request.contentId == contentId
    }

    /**
     * Blocks on the first emission of the stored status. The log line and the return value each
     * query the status separately.
     */
    private fun isChapterDownloaded(chapter: Chapter): Boolean {
        Timber.d("Checking if ${chapter.friendlyName()} is already downloaded.")
        Timber.d("Download status is ${persistenceEngine.status(request.contentId, chapter).toBlocking().first()}")
        return persistenceEngine.status(request.contentId, chapter).toBlocking().first() == DownloadStatus.DOWNLOADED
    }

    private suspend fun getContent(request: DownloadRequest): Content? {
        Timber.d("Getting content from api...")
        return audioEngineService.content(request.contentId).content
    }

    /**
     * Reads the stored chapters once, keeps only those still QUEUED or DOWNLOADING, and writes
     * NOT_DOWNLOADED to all of them in one update. This clears chapters that were left queued
     * after a failure or at the end of the loop.
     */
    private fun resetQueuedChapters() {
        persistenceEngine.getChapters(request.contentId)
            .take(1)
            .flatMap { p -> toChapterObservable(p) }
            .filter { p -> isChapterActive(p) }
            .toList()
            .subscribe(object : Observer<List<Chapter>> {
                // toList gathers the filtered chapters into one emission, so this runs once,
                // possibly with an empty list.
                override fun onNext(chapters: List<Chapter>) {
                    val deactivated = ContentValues()
                    deactivated.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)
                    persistenceEngine.update(request.contentId, chapters, deactivated)
                }

                override fun onCompleted() {}

                override fun onError(e: Throwable) {
                    Timber.e(e, "Error dequeuing chapters.")
                }
            })
    }

    private fun toChapterObservable(list: List<Chapter>): Observable<Chapter> {
        return Observable.from(list)
    }

    /**
     * A chapter counts as active while it is waiting in the queue or being transferred.
     */
    private fun isChapterActive(chapter: Chapter): Boolean {
        return chapter.downloadStatus == DownloadStatus.DOWNLOADING ||
            chapter.downloadStatus == DownloadStatus.QUEUED
    }

    /**
     * Passes whenever the request is not restricted to wifi; otherwise the current wifi state
     * decides.
     */
    private fun checkWifi(): Boolean {
        return if (request.restrictToWifi) {
            Timber.d("Checking if wifi is connected? %s", isWifiConnected())
            isWifiConnected()
        } else {
            true
        }
    }

    /**
     * Sends an error event to the manager, then resets stored download status. A SINGLE request
     * resets only its own part and chapter; every other type resets the whole content.
     */
    internal fun reportFailure(code: Int, message: String, chapter: Chapter?) {
        downloadRequestManager.downloadFailed(
            DownloadEvent(
                id = request.id,
                isError = true,
                code = code,
                message = message,
                content = content,
                chapter = chapter
            )
        )
        if (request.type === DownloadRequest.Type.SINGLE) {
            persistenceEngine.resetDownloadStatus(request.contentId, request.part, request.chapter)
        } else {
            persistenceEngine.resetDownloadStatus(request.contentId)
        }
    }

    /**
     * Produces a client whose only interceptor reports progress for this chapter.
     */
    private fun buildHttpClient(chapter: Chapter): OkHttpClient {
        // Without this clear, interceptors from earlier chapters would stay on the shared builder
        // and also run for this request.
        okClientBuilder.interceptors().clear()
        okClientBuilder.addInterceptor { chain -> progressInterceptor(this, chapter, chain) }
        return okClientBuilder.build()
    }

    /**
     * Lets the request proceed, then swaps the response body for a ProgressResponseBody that is
     * given this Download twice along with the chapter. Reading the body therefore drives update()
     * as bytes arrive. The body is assumed to be present.
     */
    private fun progressInterceptor(download: Download, chapter: Chapter, chain: Interceptor.Chain): Response {
        val r = chain.proceed(chain.request())
        val b = r.newBuilder()
        return b
            .body(ProgressResponseBody(r.body!!, download, download, chapter))
            .build()
    }

    /**
     * Decides from the request type whether a chapter is in range, scanning chapters in playlist
     * order. Example with playlist A,B,C,D and C requested: TO_END accepts C and D, TO_END_WRAP
     * accepts all four, and SINGLE accepts only C.
     */
    private fun shouldDownload(chapter: Chapter): Boolean {

        // For SINGLE this is the only way to return true, because the loop below accepts other
        // chapters only for TO_END or TO_END_WRAP.
        if (request.type === DownloadRequest.Type.SINGLE && isRequestedChapter(chapter)) {
            return true
        }

        var pastRequested = false

        // The scan sets pastRequested once the requested chapter has gone by, so TO_END accepts
        // only chapters that come after it.
        for (check in chapters) {
            if (isRequestedChapter(check)) {
                if (check == chapter) {
                    Timber.d("Starting chapter is the chapter being checked! Returning true!")
                    return true
                }
                pastRequested = true
            } else if (check == chapter && (request.type === DownloadRequest.Type.TO_END && pastRequested ||
                request.type === DownloadRequest.Type.TO_END_WRAP)
            ) {
                return true
            }
        }

        return false
    }

    /**
     * A part and chapter of -1 both mean that no chapter was named, so the first playlist chapter
     * counts as the requested one.
     */
    private fun isRequestedChapter(chapter: Chapter): Boolean {
        return if (request.part == -1 && request.chapter == -1) {
            chapter == chapters[0]
        } else {
            chapter.part == request.part && chapter.chapter == request.chapter
        }
    }

    /**
     * The request also carries the license id and the fixed value 20480 in its PlaylistRequest.
     */
    private suspend fun fetchPlaylist(request: DownloadRequest): Playlist {
        Timber.d("Getting playlist...")
        return audioEngineService.playlist(
            request.contentId,
            PlaylistRequest(request.licenseId, 20480)
        )
    }

    private fun markQueued(chapter: Chapter) {
        val queued = ContentValues()
        queued.put("downloadStatus", DownloadStatus.QUEUED.name)
        persistenceEngine.update(request.contentId, chapter, queued)
    }

    /**
     * Marks as QUEUED only the chapters that are in range and not already stored as DOWNLOADED, so
     * completed chapters keep their status.
     */
    private fun queueChapters(chapters: ArrayList<Chapter>) {
        for (chapter in chapters) {
            if (shouldDownload(chapter) && !isChapterDownloaded(chapter)) {
                Timber.d("Queueing chapter $chapter")
                markQueued(chapter)
            }
        }
    }

    /**
     * Uses the wifi-type network info from the connectivity service; a missing entry counts as not
     * connected.
     */
    private fun isWifiConnected(): Boolean {
        val cm = context
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        return wifi?.isConnected ?: false
    }

    /**
     * Streams the whole body into the file through a buffered sink. The sink and response are
     * closed in every case, and an IOException is logged and rethrown to the download loop's
     * handler.
     */
    @Throws(IOException::class)
    private fun writeResponseToFile(response: Response, downloadedFile: File) {
        try {
            sink = downloadedFile.sink().buffer()
            response.body?.source()?.let { sink!!.writeAll(it) }
        } catch (e: IOException) {
            Timber.e("Exception writing file to disk. ${e.message}")
            throw e
        } finally {
            sink?.close()
            response.close()
        }
    }

    /**
     * Stops the job for good. Cancelling the call makes a blocking execute or body read fail with
     * an IOException, which the loop treats as a stop and does not report as an error.
     */
    fun cancel() {
        isCancelled = true
        isRunning = false
        downloadRequestManager.downloadCancelled(request, content)
        if (currentCall != null) {
            currentCall!!.cancel()
        }
        downloadJob.cancel()
    }

    /**
     * Behaves like cancel() but reports the chapter that was in progress to the manager instead of
     * the content.
     */
    fun pause() {
        Timber.d("Pause called on download.")
        isPaused = true
        isRunning = false
        downloadRequestManager.downloadPaused(request, currentChapter)
        if (currentCall != null) {
            currentCall!!.cancel()
        }
        downloadJob.cancel()
    }

    /**
     * Checks storage for this content first, then launches the whole pipeline as downloadJob on
     * this scope.
     */
    fun start() {

        Timber.i("Download is starting!")
        isRunning = true

        storageManager.verifyDownload(request.contentId)

        // Handles exceptions that escape the coroutine, such as failed API calls, and maps them to
        // failure codes.
        this.downloadJob = launch(
            object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
                CoroutineExceptionHandler.Key
            ) {
                override fun handleException(context: CoroutineContext, exception: Throwable) {
                    Timber.e(
                        exception,
                        "CoroutineExceptionHandler - " + exception.javaClass.name + ": " + exception.message
                    )

                    // HTTP errors map by status: 403 to 31053, 404 to 31012, 401 to 31052, and any
                    // other status to 31051. Other IOExceptions map to 41006, and everything else
                    // to 41000.
                    val code: Int
                    if (exception is HttpException) {
                        code = if (exception.code() == 403) {
                            31053
                        } else if (exception.code() == 404) {
                            31012
                        } else if (exception.code() == 401) {
                            31052
                        } else {
                            31051
                        }
                    } else if (exception is IOException) {
                        code = 41006
                    } else {
                        code = 41000
                    }

                    failed = true

                    reportFailure(
                        code,
                        exception.message
                                ?: "Exception downloading audio. ",
                        null
                    )
                }
            }) {

            // Both API calls suspend; if either throws, the handler above reports the failure and
            // no chapters are queued.
            content = getContent(request)

            content?.let { persistenceEngine.put(it) }

            val fetch = fetchPlaylist(request)

            // Every playlist chapter is copied with the playlist's token, so the token is later
            // stored with the chapter once it finishes downloading.
            for (chapter in fetch.chapters) {
                chapters.add(
                    Chapter(
                        request.contentId,
                        chapter.part,
                        chapter.chapter,
                        chapter.duration,
                        chapter.downloadStatus,
                        chapter.size,
                        chapter.key,
                        chapter.url,
                        fetch.token
                    )
                )
            }

            Timber.d("Got playlist. Has ${chapters.size} chapters. Creating chapter array...")

            // For a wrap-around request the download order is rotated to start at the requested
            // chapter.
            if (request.type === DownloadRequest.Type.TO_END_WRAP) {
                // Chapters are inserted at a running offset that resets to 0 at the requested
                // chapter. Example with A,B,C,D and C requested: A at 0 and B at 1 give [A,B], C
                // at 0 gives [C,A,B], and D at 1 gives [C,D,A,B].
                var offset = 0
                for (chapter in fetch.chapters) {
                    if (chapter.part == request.part && chapter.chapter == request.chapter) {
                        offset = 0
                    }
                    queuedChapters.add(
                        offset++,
                        Chapter(
                            request.contentId,
                            chapter.part,
                            chapter.chapter,
                            chapter.duration,
                            chapter.downloadStatus,
                            chapter.size,
                            chapter.key,
                            chapter.url,
                            fetch.token
                        )
                    )
                }
            } else {
                for (chapter in fetch.chapters) {
                    queuedChapters.add(
                        Chapter(
                            request.contentId,
                            chapter.part,
                            chapter.chapter,
                            chapter.duration,
                            chapter.downloadStatus,
                            chapter.size,
                            chapter.key,
                            chapter.url,
                            fetch.token
                        )
                    )
                }
            }

            Timber.d("Created array of ${queuedChapters.size} chapters. Filtering next...")

            Timber.d("Queueing chapters..")
            // Queueing must come before the loop so that the stored statuses show every pending
            // chapter before the first transfer starts.
            queueChapters(queuedChapters)

            // Chapters are downloaded one after another on this coroutine, since each execute call
            // blocks.
            for (chapter in queuedChapters) {

                // Checked once per chapter; a chapter already transferring is stopped through the
                // cancelled call instead.
                if (isPaused || isCancelled) {
                    break
                }

                // Chapters outside the requested range are skipped with no event.
                if (shouldDownload(chapter)) {
                    if (isChapterDownloaded(chapter)) {
                        // Both values come from the same stored size, so update() reports 100
                        // percent for the chapter unless that size is zero. No file is written and
                        // done is false, so only a progress event is sent before the complete
                        // event.
                        val bytesIn =
                            persistenceEngine.size(request.contentId, chapter.part, chapter.chapter)
                                .toBlocking().first().toLong()
                        val contentLength =
                            persistenceEngine.size(request.contentId, chapter.part, chapter.chapter)
                                .toBlocking().first().toLong()
                        update(this@Download, chapter, bytesIn, contentLength, false)
                        downloadRequestManager.downloadComplete(
                            this@Download,
                            content,
                            chapter,
                            100,
                            persistenceEngine.getDownloadedPercentage(request.contentId)
                                .toBlocking()
                                .first()
                                .toFloat()
                                .toInt()
                        )
                    } else if (checkWifi()) {
                        Timber.d("Chapter " + chapter.friendlyName() + " is in request and not already downloaded. Proceeding with download.")
                        currentChapter = chapter
                        // A chapter with no URL is skipped without an event, though it has already
                        // become the current chapter.
                        val download = Request.Builder().url(chapter.url ?: continue)
                            .build()
                        // The client is built before downloadStarted is sent, so progress from
                        // this chapter's body is reported against this chapter.
                        okHttpClient = buildHttpClient(chapter)
                        downloadRequestManager.downloadStarted(
                            request, chapter, chapterProgress, totalProgress
                        )
                        try {
                            audioFile = storageManager.getAudioFile(request.contentId, chapter)
                            audioFile?.parentFile?.mkdirs()
                            Timber.d("Download location will be ${audioFile?.absolutePath}")
                            // mkdirs may fail quietly, so the directory's existence is checked
                            // before any network call is made.
                            if (audioFile?.parentFile?.exists() == true) {
                                Timber.d("Download location exists!")
                                currentCall = okHttpClient!!.newCall(download)
                                // This covers a pause or cancel that arrived before the call
                                // existed; the cancelled call then throws from execute, and the
                                // catch block below handles it.
                                if (isPaused || isCancelled) {
                                    currentCall!!.cancel()
                                }
                                Timber.d("Executing audio download response...")
                                // The body is read inside writeResponseToFile, and that read is
                                // what triggers the interceptor's progress callbacks.
                                currentResponse = currentCall!!.execute()
                                if (currentResponse!!.isSuccessful) {
                                    Timber.d("Writing audio to file...")
                                    writeResponseToFile(currentResponse!!, audioFile!!)
                                } else {
                                    Timber.e("Download unsuccessful: %s", currentResponse!!.body?.string())
                                    failed = true
                                    reportFailure(41021, currentResponse!!.message, chapter)
                                }
                            } else {
                                Timber.e("Download location does not exist!")
                                failed = true
                                reportFailure(
                                    41021,
                                    "Download location does not exist! Check storage and try again.",
                                    chapter
                                )
                            }
                        } catch (e: IOException) {
                            Timber.w("Got an exception writing audio to disk...")
                            Timber.d("Paused? $isPaused, Cancelled? $isCancelled")
                            // An IOException after pause or cancel is the expected result of the
                            // aborted call, so it is logged and not reported.
                            if (isPaused || isCancelled) {
                                Timber.w("Download stopped: %s", e.message)
                            } else {
                                failed = true
                                // The failure code is chosen by matching substrings of the
                                // exception message. For example, "Unable to resolve host ..."
                                // gives 31050, and a message with none of the listed texts gives
                                // 41021.
                                val code: Int =
                                    if (e.message?.contains("No space left on device") == true) {
                                        41005
                                    } else if (e.message?.contains("Connection timed out") == true) {
                                        31050
                                    } else if (e.message?.contains("Unable to resolve host") == true) {
                                        31050
                                    } else if (e.message?.contains("I/O error during system call, Software caused connection abort") == true) {
                                        31050
                                    } else {
                                        41021
                                    }
                                reportFailure(code, e.message ?: "Exception downloading audio. ", chapter)
                            }
                            // Runs on every IOException, including pause and cancel, so chapters
                            // left QUEUED or DOWNLOADING revert to NOT_DOWNLOADED.
                            resetQueuedChapters()
                        }
                    } else {
                        // The wifi check failing fails only this chapter; the loop still goes on
                        // to the next chapter.
                        failed = true
                        reportFailure(
                            31055,
                            "Wifi downloads only. Check wifi connection.",
                            chapter
                        )
                        resetQueuedChapters()
                    }
                }
            }

            // Runs after the loop ends normally or breaks, clearing any chapters that were never
            // reached.
            resetQueuedChapters()
        }
    }

    /**
     * Called from the progress body during reads and once directly for chapters that were already
     * downloaded. It computes the percentages, sends a progress event, and on done stores the
     * result.
     */
    override fun update(
        download: Download, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean
    ) {

        // Integer percentage of the chapter; for example, 5000 of 20000 bytes gives 25. A zero
        // length gives 0 instead of dividing by zero.
        chapterProgress = if (contentLength == 0L) 0 else (100L * bytesRead / contentLength).toInt()

        val alreadyDownloadedPercentage =
            persistenceEngine.getDownloadedPercentage(request.contentId).toBlocking().first()
                .toFloat().toInt()

        // The overall figure is the stored downloaded percentage plus the chapter percentage
        // scaled by the value getPercentageOfTotalSize returns for this chapter, truncated to an
        // integer.
        totalProgress =
            alreadyDownloadedPercentage + (chapterProgress.toFloat() * persistenceEngine.getPercentageOfTotalSize(request.contentId, chapter.part, chapter.chapter)
                .toBlocking().first()).toInt()

        downloadRequestManager.send(
            DownloadEvent(
                id = request.id,
                code = 42000,
                content = content,
                chapter = chapter,
                chapterPercentage = chapterProgress,
                contentPercentage = totalProgress
            )
        )

        // audioFile must already be set, which holds only for chapters that went through the
        // network branch of start().
        if (done) {
            val completed = ContentValues()
            completed.put("path", audioFile!!.toURI().toString())
            completed.put("key", chapter.key)
            completed.put("playlistToken", chapter.playlistToken)
            completed.put("downloadStatus", DownloadStatus.DOWNLOADED.toString())
            persistenceEngine.update(request.contentId, chapter, completed)
            val chapterDownloaded = chapter.toBuilder().downloadStatus(DownloadStatus.DOWNLOADED)
                .url(audioFile!!.toURI().toString().replace("file:/", "file:///"))
                .build()
            downloadRequestManager.downloadComplete(
                download, content, chapterDownloaded, chapterProgress, totalProgress
            )
        }
    }
}
