/*
 * Keeps track of where downloaded chapter audio lives on disk and keeps the persistence engine's
 * records in step with it. Paths come from a stored per-content audio root when one exists, else
 * from a preference-backed audio directory under external or internal app storage. moveContent
 * copies a content's chapter files to a new directory on the IO dispatcher and reports progress
 * and errors as DownloadEvents on downloadEventBus; on failure, restoreFiles copies the moved
 * files back. The movingContents list, guarded by this instance's monitor, marks contents in
 * transit so deletes and reverts are refused meanwhile. The verify and sync methods reset database
 * entries whose files are gone and undo interrupted moves.
 */
package io.audioengine.mobile

import android.content.ContentValues
import android.content.Context
import android.os.Environment
import androidx.preference.PreferenceManager
import timber.log.Timber
import java.io.File
import java.io.IOException
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.buffer
import okio.sink
import okio.source
import rx.Observable
import rx.Observer
import rx.schedulers.Schedulers
import kotlin.coroutines.CoroutineContext
import kotlin.math.ceil

class StorageManager(private val context: Context,
                     internal val downloadEventBus: DownloadEventBus,
                     internal val persistenceEngine: PersistenceEngine) : CoroutineScope {

    companion object {
        /**
         * Preference key for the user-chosen audio directory, read by getAudioDir and written by
         * setAudioDir.
         */
        val AUDIO_ROOT_DIR = "root-dir"
        val DB_DIR = "db"
        val THUMBS_DIR = "thumbnails"
        val AUDIO_DIR = "audio"
        val LOW_STORAGE_THRESHOLD = 10485760L // 10 MB
    }

    /**
     * Parent of every coroutine launched by this scope; cancelling it cancels any move launched by
     * moveContent.
     */
    val job = Job()
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    internal val movingContents = ArrayList<String>()
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    /**
     * Deletes one chapter's file unless the content is moving, in which case it only sends a 40204
     * error event.
     */
    fun delete(contentId: String, chapter: Chapter) {
        if (!isMoving(contentId)) {
            deleteRecursive(getAudioFile(contentId, chapter))
        } else {
            downloadEventBus.send(DownloadEvent(
                    isError = true,
                    code = 40204,
                    message = "Cannot delete while move is in progress.",
                    content = Content(contentId)
            ))
        }
    }

    fun getAudioDir(): String {
        // Falls back to "<storage base>/audio" both when the preference is unset and when it holds
        // null.
        return preferences.getString(AUDIO_ROOT_DIR, "${getStorageBasePath()}${File.separator}$AUDIO_DIR") ?: "${getStorageBasePath()}${File.separator}$AUDIO_DIR"
    }

    fun getAudioDir(contentId: String): File {
        // Uses the stored root for the content if one exists, else the default "<audio
        // dir>/<contentId>/" path.
        return File(getCurrentRootPath(contentId))
    }

    /**
     * Unlike the other overloads this skips the moving check; it removes the chapter's directory
     * too, but only once deleting the file has left that directory empty.
     */
    fun delete(chapter: Chapter) {
        chapter.contentId?.let {
            val file = getAudioFile(it, chapter)
            val parent = file.parentFile
            if (file.exists()) {
                Timber.d("Deleting chapter file ${file.absolutePath}...")
                if (file.delete()
                        && parent.isDirectory
                        && parent.list().isEmpty()) {
                    parent.delete()
                }
            }
        }
    }

    /**
     * Removes the whole content root directory, refused with a 40204 event while a move is in
     * progress.
     */
    fun delete(content: Content) {
        if (!isMoving(content.id)) {
            deleteRecursive(getAudioDir(content.id))
        } else {
            downloadEventBus.send(DownloadEvent(
                    isError = true,
                    code = 40204,
                    message = "Cannot delete while move is in progress.",
                    content = content
            ))
        }
    }

    private fun toObservable(list: List<Chapter>): Observable<Chapter> {
        return Observable.from(list)
    }

    /**
     * Depth-first removal: children go first because java.io.File.delete only removes an empty
     * directory.
     */
    private fun deleteRecursive(fileOrDirectory: File) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isDirectory) {
                for (child in fileOrDirectory.listFiles()) {
                    if (child != null) {
                        deleteRecursive(child)
                    }
                }

                fileOrDirectory.delete()
            }
            // After the directory branch this check is false for a directory, so a plain file is
            // deleted here.
            if (fileOrDirectory.isFile) {
                fileOrDirectory.delete()
            }
        }
    }

    /**
     * Get the name of the audio file for a chapter.

     * @param contentId Content ID
     * @param chapter   Chapter
     * @return File name of audio file.
     */
    internal fun audioFileName(contentId: String, chapter: Chapter): String {
        // For example content "abc", part 1, chapter 3 gives "abc-1-3.mp3"; moveChapters and
        // restoreFiles depend on this name being the same under both roots.
        return "$contentId-${chapter.part}-${chapter.chapter}.mp3"
    }

    private fun getStorageBasePath(): String {
        /*
        Get the base directory for storage: the app's external files dir when it is mounted, else the internal
        files dir.

        */
        return if (sdCardMounted(context.getExternalFilesDir(null))) {
            // Called again rather than reusing the first result; the value is the app-specific
            // external files directory.
            context.getExternalFilesDir(null).toString()
        } else {
            context.filesDir.absolutePath
        }
    }

    private fun isCurrentRoot(contentId: String, path: String): Boolean {
        // Plain string equality, so the same directory written with or without a trailing
        // separator counts as different.
        return getCurrentRootPath(contentId) == path
    }

    /**
     * Undoes a partial move: every file found in dest is copied back into src, its chapter URL is
     * pointed at the copy, and the content's current root is reset to src; dest is then removed
     * completely.
     */
    private fun restoreFiles(src: File, dest: File) {
        // Move all files from dest back to src.
        if (dest.exists() && dest.listFiles() != null && dest.listFiles().size != 0) {
            // Loop through destination files and move back.
            for (file in dest.listFiles()) {
                // determine which content and audio this is for
                (persistenceEngine.chapterByLocation("%${file.absolutePath}").toBlocking().first() as Chapter?)?.let { chapter ->
                    chapter.contentId?.let { contentId ->
                        // first copy the file back...
                        val newFile = File("${src.absolutePath}${File.separator}${file.name}")
                        // The file is streamed through okio into the new file, whose parent is src
                        // itself.
                        file.source().use { fileSource ->
                            newFile.sink().buffer().use { sink ->
                                if(newFile.exists()) {
                                    sink.writeAll(fileSource)
                                }
                            }
                        }
                        // ...then update the db
                        persistenceEngine.update(contentId, chapter.toBuilder()
                                .url(newFile.toURI().toString())
                                .build())
                        // Blocks on the persistence engine; the root is only rewritten when it
                        // differs from src.
                        if (persistenceEngine.getAudioRoot(contentId).toBlocking().first() != src.absolutePath) {
                            persistenceEngine.setCurrentAudioRoot(contentId, src.absolutePath)
                        }
                    }
                }
                // Runs whether or not a chapter matched the file, so files without a matching
                // chapter are lost, not restored.
                file.delete()
            }
            // nuke the dest content directory
            dest.deleteRecursively()
        }
    }

    /**
     * Skipped while the content is marked as moving here, so a revert never competes with a live
     * move for the same files.
     */
    private fun revertMove(root: AudioRoot) {
        Timber.d("Reverting move of %s", root)
        if (!isMoving(root.contentId)) {
            // Move the files from the new location back to the current one.
            restoreFiles(File(root.currentLocation), File(root.newLocation))
        }
    }

    /**
     * Called when there's an error getting corrupt audio.

     * @param throwable The exception we got.
     */
    private fun logCorruptAudioError(throwable: Throwable) {
        Timber.e(throwable, "Exception getting corrupt audio: %s", throwable.message)
    }

    /**
     * Called when the sync of audio is complete.
     */
    private fun logSyncDone() {
        Timber.d("Done syncing audio!")
    }

    /**
     * Checks that the audio of every downloaded chapter actually exists as a file and resets the chapters
     * whose file is missing.

     * @param chapters The downloaded chapters to check.
     */
    private fun resetMissingDownloads(chapters: List<Chapter>) {
        Timber.tag("SDCARD").d("Got ${chapters.size} downloaded chapters.")
        // Built once and reused for every missing chapter: status NOT_DOWNLOADED with an empty
        // path.
        val contentValues = ContentValues()
        contentValues.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.toString())
        contentValues.put("path", "")
        for (chapter in chapters) {
            // Chapters with no URL cannot be checked and are passed over.
            val url = chapter.url ?: continue

            Timber.tag("SDCARD").d("Checking $url")
            // The URL is parsed as a file URI; a malformed or non-file URI throws here and ends
            // the loop.
            if (!File(URI(url)).exists()) {
                Timber.tag("SDCARD").d("Downloaded file $url doesn't exist! Would reset download status here!!")
                chapter.contentId?.let {
                    persistenceEngine.update(it, chapter, contentValues)
                    // Dropping the root record makes getCurrentRootPath fall back to the default
                    // directory for this content.
                    deleteCurrentRoot(it)
                }
            }
        }
    }

    /**
     * Checks if a chapter file exists.

     * @param content The Content object
     * *
     * @param chapter The chapter object
     * *
     * @return true if exists, false otherwise.
     */
    fun chapterExists(content: Content, chapter: Chapter): Boolean {
        // getAudioFile turns any failure, including being unable to create the parent directory,
        // into IOException, which counts here as "does not exist".
        return try {
            getAudioFile(content.id, chapter).exists()
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Converts the full path of a the file based off the StorageManager's current audio root path.
     *
     */
    fun convertOldChapterUrls() {
        // Takes only the first list emitted, flattens it to single chapters on the IO scheduler
        // and rewrites each URL as the file URI under the content's current root; getAudioFile may
        // create directories as a side effect.
        persistenceEngine.v3Chapters().take(1).flatMap { chapters -> toObservable(chapters) }.subscribeOn(Schedulers.io()).subscribe(object : Observer<Chapter> {
            override fun onCompleted() {

            }

            override fun onError(throwable: Throwable) {
                Timber.e(throwable, "Error converting old chapters: %s", throwable.message)
            }

            override fun onNext(chapter: Chapter) {
                chapter.contentId?.let {
                    persistenceEngine.update(it, chapter.toBuilder()
                            .url(getAudioFile(it, chapter).toURI().toString())
                            .build())
                }
            }
        })
    }

    fun deleteAllContent() {
        // Clears the default audio directory only; content whose stored root points elsewhere is
        // left alone.
        deleteRecursive(File(getAudioDir()))
    }

    fun deleteCurrentRoot(contentId: String) {
        persistenceEngine.deleteAudioRoot(contentId)
    }

    /**
     * Sums file sizes recursively, e.g. a directory with a 3 MB file and a subfolder holding 2 MB
     * returns 5 MB; a missing or empty directory returns 0.
     */
    fun folderSize(directory: File): Long {
        var length: Long = 0
        if (directory.exists() && directory.listFiles() != null && directory.listFiles().size != 0) {
            for (file in directory.listFiles()) {
                length += if (file.isFile) file.length()
                else folderSize(file)
            }
        }
        return length
    }

    fun getAudioFile(contentId: String, chapter: Chapter): File {
        /*
        Get the audio file for a chapter under the content's current root path, creating its parent directory if
        it doesn't exist yet.
        */

        try {
            val path = getCurrentRootPath(contentId)
            val f = File(path + File.separator + audioFileName(contentId, chapter))
            val parent = f.parentFile
            // mkdirs failing here is reported only if the directory still does not exist
            // afterwards.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw IOException("Unable to create directory: ${f.absolutePath}")
            }
            Timber.tag("SDCARD").d("Returning $f")
            return f
        } catch (e: Exception) {
            // Replaces every exception, including the one above, so callers see only the chapter's
            // friendly name and not the cause.
            throw IOException("Unable to create audio file for ${chapter.friendlyName()}")
        }
    }

    fun getCurrentRootPath(contentId: String): String {
        // Blocks the calling thread on the persistence engine; the default root ends with a
        // separator, e.g. "<audio dir>/abc/".
        return persistenceEngine.getAudioRoot(contentId).toBlocking().first() ?: "${getAudioDir()}${File.separator}$contentId${File.separator}"
    }

    fun getDbDir(): String {
        return "${getStorageBasePath()}${File.separator}$DB_DIR"
    }

    /**
     * Builds the same file name as audioFileName but from raw part and chapter numbers.
     */
    fun getPath(contentId: String, part: Int, chapter: Int): String {
        return "${getCurrentRootPath(contentId)}${File.separator}$contentId-$part-$chapter.mp3"
    }

    @Synchronized
    fun isMoving(contentId: String): Boolean {
        return movingContents.contains(contentId)
    }

    /**
     * Synchronized so the isMoving check and the add to movingContents happen as one step for
     * concurrent callers.
     */
    @Synchronized
    fun moveContent(contentId: String, directory: String): Observable<DownloadEvent> {
        Timber.d("Moving $contentId to $directory!")
        // current root path for this content
        val currentRootPath: String = getCurrentRootPath(contentId)
        // current directory
        val currentRoot = File(currentRootPath)
        // new root path for this content
        val newRootPath = "$directory${File.separator}$contentId${File.separator}"
        // new directory
        val newRoot = File(newRootPath)

        if (!isMoving(contentId) && !isCurrentRoot(contentId, newRootPath)) {
            Timber.d("Not currently moving and not current location. Setting new root.")
            // The new root is recorded before any file is copied, and the current root is only
            // switched at the end of moveChapters, so an interrupted move leaves both locations on
            // record.
            persistenceEngine.setNewAudioRoot(contentId, newRootPath)
            val content = Content(contentId)
            movingContents.add(contentId)
            // Launched on Main, then switched to IO for the subscription; take(1) means only the
            // first chapter list is moved.
            launch {
                withContext(Dispatchers.IO) {
                    persistenceEngine.getChapters(contentId).take(1).subscribe(
                            { chapters ->
                                moveChapters(content, contentId, currentRootPath, newRootPath, currentRoot, newRoot, chapters)
                            },
                            { throwable -> handleMoveError(content, contentId, currentRoot, newRoot, throwable) },
                            { handleMoveComplete(contentId) })
                }
            }
        } else {
            // Also reached when the same content is already moving, not only when the destination
            // equals the current root.
            Timber.w("The current location is the same as the requested destination!")
            downloadEventBus.send(DownloadEvent(
                    isError = true,
                    code = 40204,
                    message = "Already moved or in progress of moving.",
                    content = Content(contentId)
            ))
        }
        // Every call returns the shared bus observable, on success or refusal alike; callers
        // filter events by content.
        return downloadEventBus.toObserverable()
    }

    /**
     * Sends 40200 at the start, 40202 after each chapter, 40201 for progress and 40203 when done;
     * the first failure sends 40204, clears the moving mark, restores the files and returns
     * without switching the root.
     */
    private fun moveChapters(content: Content, contentId: String, currentRootPath: String, newRootPath: String, currentRoot: File, newRoot: File, chapters: List<Chapter>) {
        Timber.d("Got ${chapters.size} chapters to move. Sending MOVE_STARTED event.")
        downloadEventBus.send(DownloadEvent(
                isError = false,
                code = 40200,
                message = "Content move started.",
                content = content
        ))
        for (chapter in chapters) {
            Timber.d("Moving ${chapter.friendlyName()}")
            // Chapters whose source file is absent are skipped with a warning and do not fail the
            // move.
            val source = File("$currentRootPath${audioFileName(contentId, chapter)}")
            if (source.exists()) {
                val destination = File("$newRootPath${audioFileName(contentId, chapter)}")
                if (!destination.parentFile.exists() && !destination.parentFile.mkdirs()) {
                    Timber.w("Exception moving audio: Cannot create destination file.")
                    downloadEventBus.send(DownloadEvent(
                            isError = true,
                            code = 40204,
                            message = "Cannot create destination file.",
                            content = content,
                            chapter = chapter
                    ))
                    synchronized(this) {
                        movingContents.remove(contentId)
                    }
                    // move the already moved files back, then return
                    restoreFiles(currentRoot, newRoot)
                    return
                }

                try {
                    source.source().use { fileSource ->
                        destination.sink().buffer().use { sink ->
                            sink.writeAll(MoveProgressSource(
                                    content,
                                    chapter,
                                    source,
                                    object : MoveProgressListener {
                                        // Example: 30 MB already in the new root and 70 MB in the
                                        // old gives contentPercentage ceil(30/100*100) = 30; 512
                                        // of 2048 bytes read gives chapterPercentage 25.
                                        override fun update(content: Content, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean) {
                                            // Both trees are walked again on every progress
                                            // callback.
                                            val newFolderSize = folderSize(newRoot)
                                            val oldFolderSize = folderSize(currentRoot)
                                            val totalSize = newFolderSize + oldFolderSize
                                            val contentPercentage = ceil(newFolderSize.toFloat() / totalSize * 100F).toInt()

                                            Timber.d("Sending MOVE_PROGRESS event!")
                                            downloadEventBus.send(DownloadEvent(
                                                    isError = false,
                                                    code = 40201,
                                                    content = content,
                                                    chapter = chapter,
                                                    chapterPercentage = (bytesRead.toFloat() / contentLength * 100F).toInt(),
                                                    contentPercentage = contentPercentage
                                            ))
                                        }
                                    },
                                    fileSource
                            ))
                        }
                    }
                    // The source is deleted only after the whole file has been written, so a
                    // failed copy leaves the original in place.
                    source.delete()
                } catch (e: Exception) {
                    Timber.e(e, "Exception moving audio: %s", e.message)
                    downloadEventBus.send(DownloadEvent(isError = true, code = 40204, message = e.message, content = content, chapter = chapter))
                    synchronized(this) {
                        movingContents.remove(contentId)
                    }
                    // move the already moved files back, then return
                    restoreFiles(currentRoot, newRoot)
                    return
                }

                // update the db to set the new path for the file
                persistenceEngine.update(contentId, chapter.toBuilder().url(destination.toURI().toString()).build())

                // let the message be known chapter move is complete
                downloadEventBus.send(DownloadEvent(
                        isError = false,
                        code = 40202,
                        message = "Chapter move complete.",
                        content = content,
                        chapter = chapter
                ))
            } else {
                Timber.w("Source file ${source.absolutePath} does not exist for ${chapter.friendlyName()}!")
            }
        }
        // update the content to reflect the new location
        persistenceEngine.setCurrentAudioRoot(contentId, newRootPath)

        // nuke the source content directory
        currentRoot.deleteRecursively()

        downloadEventBus.send(DownloadEvent(
                isError = false,
                code = 40203,
                message = "Content move complete.",
                content = content
        ))
    }

    /**
     * Handles an error from the chapter query itself, not from copying; it does the same cleanup
     * as a copy failure.
     */
    private fun handleMoveError(content: Content, contentId: String, currentRoot: File, newRoot: File, throwable: Throwable) {
        throwable.printStackTrace()
        Timber.e(throwable, "Error moving content: %s", throwable.message)
        downloadEventBus.send(DownloadEvent(
                isError = true,
                code = 40204,
                message = throwable.message,
                content = content
        ))
        synchronized(this) {
            movingContents.remove(contentId)
        }
        // move the already moved files back
        restoreFiles(currentRoot, newRoot)
    }

    /**
     * Runs when the chapter stream completes, after moveChapters returned, and clears the moving
     * mark on success too.
     */
    private fun handleMoveComplete(contentId: String) {
        Timber.d("Move complete.")
        synchronized(this) {
            movingContents.remove(contentId)
        }
    }

    fun sdCardMounted(externalFilesDir: File?): Boolean {
        return externalFilesDir?.let {
            // With a directory it checks the state of the volume holding it; with null it checks
            // the primary external storage.
            Environment.getExternalStorageState(externalFilesDir) == Environment.MEDIA_MOUNTED
        } ?: run {
            Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED
        }
    }

    fun setAudioDir(value: String) {
        // Only changes where content without a stored root will be looked for; files already on
        // disk are not moved.
        preferences.edit().putString(StorageManager.AUDIO_ROOT_DIR, value).apply()
    }

    fun syncAudioLocations() {
        // For the first corrupt audio root reported, revertMove copies files from its new location
        // back to its current one.
        persistenceEngine.getCorruptAudio()
                .subscribeOn(Schedulers.io())
                .take(1)
                .subscribe({ root -> revertMove(root) }, { throwable -> logCorruptAudioError(throwable) }, { logSyncDone() })
    }

    /**
     * Verifies the given content actually exists as a file.
     *
     * @param contentId Content ID to verify chapters for.
     */
    fun verifyDownload(contentId: String) {
        // Runs synchronously and blocks the caller on the persistence query.
        val chapters = persistenceEngine.getChapters(contentId).toBlocking().first()
        val downloaded: MutableList<Chapter> = chapters.filterTo(mutableListOf<Chapter>(), {it.downloadStatus == DownloadStatus.DOWNLOADED})
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.toString())
        values.put("path", "")

        for (chapter in downloaded) {
            if (chapter.url != null) {
                // Same check as resetMissingDownloads, but for a single content and on the calling
                // thread.
                if(!File(URI(chapter.url)).exists()) {
                    Timber.d("Downloaded file ${chapter.url} doesn't exist! Would reset download status here!!")
                    chapter.contentId?.let {
                        persistenceEngine.update(it, chapter, values)
                        deleteCurrentRoot(it)
                    }
                }
            }
        }
    }

    fun verifyDownloads() {
        Timber.tag("SDCARD").d("Verifying downloads....")
        // Runs the check on the IO scheduler over the first list of DOWNLOADED chapters only, and
        // returns before it finishes.
        persistenceEngine.getChapters(DownloadStatus.DOWNLOADED).subscribeOn(Schedulers.io()).take(1).subscribe { chapters -> resetMissingDownloads(chapters) }
    }
}
