/*
 * Turns incoming playback requests into calls on the injected audio player, and exposes the
 * player's speed, position, content, state and event streams. A play request first announces that
 * playback is preparing, then loads the chapter list. If the content's download status is
 * DOWNLOADED, the list comes from local storage alone. Otherwise the stored chapters are zipped
 * with a playlist fetched from the audio engine service, and downloaded stored copies are
 * preferred. The list is delivered on the player's playback looper, where the requested chapter is
 * either handed to the player or reported missing. Construction also subscribes to
 * download-complete events, so the playing content's playlist picks up newly downloaded chapters.
 */
package io.audioengine.mobile

import retrofit2.Response
import timber.log.Timber
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf
import rx.Observable
import rx.Observer
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.net.HttpURLConnection

/**
 * Acts as the observer of requests: each onNext value is dispatched by its runtime type, and the
 * Koin-injected collaborators below are resolved lazily on first use.
 */
internal class PlaybackRequestManager(private val audioEngineConfig: AudioEngineConfig) :
    AEKoinComponent(),
    Observer<Any?> {

    /**
     * The manager's config is handed to Koin as a parameter when this service is first resolved;
     * the player below gets it the same way.
     */
    private val audioEngineService: AudioEngineService by inject { parametersOf(audioEngineConfig) }

    private val persistenceEngine: PersistenceEngine by inject()

    private val downloadEngine: DownloadEngine by inject()

    private val findawayMediaPlayer: AudioPlayer by inject { parametersOf(audioEngineConfig) }

    fun getSpeed(): Float = findawayMediaPlayer.getSpeed().toFloat()

    fun getEventBus(): PlaybackEventBus = findawayMediaPlayer.getEventSubject()

    fun getState(): Observable<PlayerState> = findawayMediaPlayer.getStateStream()

    fun getPosition(): Long = findawayMediaPlayer.getLastPosition()

    fun getContent(): Content? = findawayMediaPlayer.getContent()

    fun getChapter(): Chapter? = findawayMediaPlayer.getCurrentChapter()

    fun events(): Observable<PlaybackEvent> = findawayMediaPlayer.observePlaybackEvents()

    /**
     * Emits on the same event subject that getEventBus returns, so subscribers of either see the
     * event.
     */
    fun sendEvent(event: PlaybackEvent?) {
        findawayMediaPlayer.getEventSubject().emit(event)
    }

    fun setSpeed(speed: Float) {
        findawayMediaPlayer.setPlaybackSpeed(speed)
    }

    override fun onCompleted() {
    }

    /**
     * Errors are only logged; under the Rx observer contract no further requests reach this
     * observer after an error.
     */
    override fun onError(e: Throwable) {
        Timber.e(e, "Error handling request: %s", e.message)
    }

    override fun onNext(request: Any?) {
        // Requests of any other type, and null, match no branch and are ignored.
        when (request) {
            is PlayRequest -> loadAndPlay(request)
            is PauseRequest -> {
                Timber.d("Got pause request. Calling pause...")
                findawayMediaPlayer.pauseNow()
            }
            is StopRequest -> {
                Timber.d("Got stop request. Calling stop...")
                findawayMediaPlayer.stopAudio()
            }
            is ResumeRequest -> {
                findawayMediaPlayer.resume()
            }
            is PositionHolder -> {
                // A PositionHolder carries a position that the player seeks to directly.
                findawayMediaPlayer.seekToPosition(request.position)
            }
            is NextRequest -> {
                Timber.d("Calling next on FindawayMediaPlayer")
                // A next request is forwarded to the player as prepareForPlayback.
                findawayMediaPlayer.prepareForPlayback()
            }
            is PreviousRequest -> {
                // A previous request is forwarded to the player as resumeOrWarn.
                findawayMediaPlayer.resumeOrWarn()
            }
        }
    }

    /**
     * Builds the requested content and chapter from the request's ids, announces preparation, then
     * chooses the chapter source by download status before handing the list to the loader
     * observer.
     */
    private fun loadAndPlay(playRequest: PlayRequest) {
        Timber.d("Got play request %s", playRequest)
        val content = Content(playRequest.contentId)
        val chapter = Chapter(playRequest.contentId, playRequest.part, playRequest.chapter)

        // announce that playback is being prepared
        val event = PlaybackEvent(
            null,
            false,
            PlaybackEvent.PLAYBACK_PREPARING,
            "playback preparing",
            null,
            content,
            chapter,
            playRequest.position,
            0,
            0,
            0,
            playRequest.speed,
            chapter.downloadStatus != DownloadStatus.DOWNLOADED
        )

        // The preparing event is sent before the state changes to PREPARING, and both happen
        // before any chapter loading starts, so listeners see preparation even if loading later
        // fails.
        findawayMediaPlayer.getEventSubject().emit(event)
        findawayMediaPlayer.getStateSubject().setState(PlayerState.PREPARING)

        // Shared by both loading paths; it runs on the playback looper and either starts playback
        // or sends error event 31011.
        val loader: Observer<List<Chapter>> = object : Observer<List<Chapter>> {
            override fun onCompleted() {
                // not used
            }

            override fun onError(e: Throwable) {
                Timber.e(e, "Error loading audio: %s", e.message)
                val event = PlaybackEvent(
                    null,
                    true,
                    31011,
                    "Requested chapter not found.",
                    null,
                    content,
                    chapter,
                    playRequest.position,
                    0,
                    0,
                    0,
                    playRequest.speed,
                    chapter.downloadStatus != DownloadStatus.DOWNLOADED
                )
                sendEvent(event)
            }

            override fun onNext(chapters: List<Chapter>) {
                // Lookup uses Chapter equality, and the list's own element is passed on, so the
                // player gets the stored or playlist copy with whatever fields it carries rather
                // than the bare chapter built from the request.
                val position = chapters.indexOf(chapter)
                if (position >= 0) {
                    // attempt to grab the selected chapter
                    Timber.d("Loading and playing %s", chapters[position])
                    findawayMediaPlayer.loadAndPlay(content, chapters, chapters[position], playRequest)
                } else {
                    // A list without the requested chapter is reported with the same code and
                    // message as a load failure.
                    val event = PlaybackEvent(
                        null,
                        true,
                        31011,
                        "Requested chapter not found.",
                        null,
                        content,
                        chapter,
                        playRequest.position,
                        0,
                        0,
                        0,
                        playRequest.speed,
                        chapter.downloadStatus != DownloadStatus.DOWNLOADED
                    )
                    sendEvent(event)
                }
            }
        }
        // Blocks the calling thread until the download engine emits its first status for this
        // content.
        if (downloadEngine.getStatus(playRequest.contentId).toBlocking().first() == DownloadStatus.DOWNLOADED) {
            // Fully downloaded content plays from stored chapters alone; take(1) keeps only the
            // first list, so the loader runs once.
            downloadEngine.getChapters(playRequest.contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.from(findawayMediaPlayer.getPlaybackLooper()))
                .take(1)
                .subscribe(loader)
        } else {
            // Otherwise the first stored list is zipped with the fetched playlist. Because
            // fetchPlaylistChapters turns errors into an empty list, a failed fetch still lets the
            // merge fall back to the stored chapters.
            downloadEngine.getChapters(playRequest.contentId)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .take(1)
                .zipWith(
                    fetchPlaylistChapters(playRequest),
                    { persistentChapters: List<Chapter>, playlistChapters: MutableList<Chapter> ->
                        mergeChapters(
                            persistentChapters,
                            playlistChapters
                        )
                    }
                )
                .observeOn(AndroidSchedulers.from(findawayMediaPlayer.getPlaybackLooper()))
                .subscribe(loader)
        }
    }

    /**
     * Fetches the playlist for the request's content using its license, converts it to chapters
     * stamped with the content id and playlist token, and resumes any error with an empty list.
     */
    private fun fetchPlaylistChapters(playRequest: PlayRequest): Observable<MutableList<Chapter>> {
        val playlistRequest = PlaylistRequest(playRequest.license, null)
        // The companion's toPlaylist needs this manager to send its error event.
        val manager = this
        return audioEngineService.getPlaylist(playRequest.contentId, playlistRequest)
            .map { response -> toPlaylist(playRequest, manager, response) }
            .map { playlist -> applyPlaylistToChapters(playRequest, playlist) }
            .onErrorResumeNext(Observable.just(ArrayList()))
    }

    /**
     * Keeps the loaded content's playlist in step with downloads; only events for the content the
     * player currently holds are forwarded.
     */
    private inner class DownloadCompleteListener : Observer<DownloadEvent> {
        override fun onCompleted() {
        }

        override fun onError(e: Throwable) {
        }

        override fun onNext(downloadEvent: DownloadEvent) {
            if (findawayMediaPlayer.getContent()?.id == downloadEvent.content!!.id) {
                findawayMediaPlayer.updatePlaylist(downloadEvent.chapter)
            }
        }
    }

    companion object {

        /**
         * Destructures the event's third component as its code; only code 40002 counts as a
         * completed download, and a null code never does.
         */
        private fun isDownloadComplete(event: DownloadEvent): Boolean {
            val (_, _, code) = event
            return code != null && code == 40002
        }

        /**
         * Merge chapters with the ones stored locally.
         *
         * @param persistentChapters the chapters stored locally
         * @param playlistChapters the chapters retrieved from a playlist
         * @return a collection of chapters retrieved from through api playlist, and any chapter
         * metadata stored in the persistence layer.
         */
        private fun mergeChapters(
            persistentChapters: List<Chapter>,
            playlistChapters: MutableList<Chapter>
        ): List<Chapter> {
            // Retrieve chapters from api playlist.
            // Use any information stored locally.
            return if (playlistChapters.isEmpty()) {
                // An empty playlist, from a failed or empty fetch, leaves only the stored
                // chapters.
                persistentChapters
            } else {
                // Walks the playlist in order and replaces entries in place, so the result keeps
                // the playlist's order and length. For example, playlist [A, B, C] with stored [B
                // downloaded, C not downloaded] yields [A, stored B, playlist C].
                var i = 0
                val length = playlistChapters.size - 1
                while (i <= length) {
                    // indexOf gives -1 for chapters absent from storage; the contains check runs
                    // first and short-circuits, so persistentChapters[index] is never read with
                    // -1.
                    val index = persistentChapters.indexOf(playlistChapters[i])
                    // if this chapter is in storage...
                    if (persistentChapters.contains(playlistChapters[i]) &&
                        // ... and is downloaded...
                        persistentChapters[index].downloadStatus == DownloadStatus.DOWNLOADED
                    ) {
                        // ... prefer chapter from storage
                        playlistChapters[i] = persistentChapters[index]
                    }
                    i++
                }
                // The mutated playlist list itself is returned, not a copy.
                playlistChapters
            }
        }

        /**
         * If the playlist request succeeded, return its contents.
         * Otherwise log the error, send an error event and return an empty playlist.
         */
        private fun toPlaylist(
            playRequest: PlayRequest,
            manager: PlaybackRequestManager,
            response: Response<Playlist>
        ): Playlist? {
            // Only 200 counts as success; any other code, including other 2xx codes, takes the
            // error branch.
            return if (response.code() == HttpURLConnection.HTTP_OK) {
                // A 200 with no body yields null, which applyPlaylistToChapters turns into an
                // empty list.
                response.body() as Playlist?
            } else {
                Timber.e("Error getting playlist. %s", response.message())
                val event = PlaybackEvent(
                    null,
                    true,
                    when {
                        // 403, 404 and 401 each map to their own error code, and every other
                        // status maps to 31051; for example, a 404 sends code 31012.
                        response.code() == 403 -> 31053
                        response.code() == 404 -> 31012
                        response.code() == 401 -> 31052
                        else -> 31051
                    },
                    response.message(),
                    null,
                    Content(playRequest.contentId),
                    Chapter(playRequest.contentId, playRequest.part, playRequest.chapter),
                    0,
                    0,
                    0,
                    0,
                    1.0f
                )
                manager.sendEvent(event)
                // Returning an empty playlist instead of failing lets the zip still emit, so
                // playback can fall back to stored chapters.
                Playlist(ArrayList(), null, null)
            }
        }

        /**
         * Copies the chapters of the playlist, setting the content id of the
         * request and the token of the playlist on each of them.
         *
         * @param playRequest the request whose content id is applied to the chapters
         * @param playlist the playlist whose chapters and token are used
         * @return the updated chapters of the playlist, or an empty list when there are none
         */
        private fun applyPlaylistToChapters(
            playRequest: PlayRequest,
            playlist: Playlist?
        ): MutableList<Chapter> {
            val playlistChapters: MutableList<Chapter> = ArrayList()
            // A null playlist gives no iterations, so the result is an empty list.
            for (chapter in playlist?.chapters ?: emptyList()) {
                // Each chapter is rebuilt rather than changed, carrying the request's content id
                // and the playlist's token.
                val playlistChapter = chapter.toBuilder()
                    .contentId(playRequest.contentId)
                    .playlistToken(playlist?.token)
                    .build()
                playlistChapters.add(playlistChapter)
            }
            return playlistChapters
        }
    }

    /**
     * Runs at construction, so download-complete events are followed from the moment the manager
     * exists.
     */
    init {
        // download complete listener
        downloadEngine.allEvents()
            .filter { isDownloadComplete(it) }
            .subscribe(DownloadCompleteListener())
    }
}
