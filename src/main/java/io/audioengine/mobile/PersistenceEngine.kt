package io.audioengine.mobile

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.squareup.sqlbrite.BriteDatabase
import timber.log.Timber
import org.koin.core.component.inject
import java.io.File
import rx.Observable
import rx.functions.Func2

/**
 * Decouples the data persistence logic from the Content and Chapter objects,
 * centralizing database queries into a single class.
 */
class PersistenceEngine : AEKoinComponent() {

    /**
     * Koin resolves this lazily on first access, which the init block below forces while the
     * engine is being built, so a missing binding fails at construction time.
     */
    private val database: BriteDatabase by inject()

    init {
        // Turns off SQLBrite's logging of every query and notification for this database.
        database.setLoggingEnabled(false)
    }

    /**
     * Chapters are deleted before content rows. The "_id NOT NULL" condition matches every row
     * whose _id has a value, so in practice both tables are emptied. The audio table is left
     * untouched.
     */
    fun clear() {
        database.delete("chapters", "_id NOT NULL")
        database.delete("content", "_id NOT NULL")
    }

    //region Delete
    fun delete(content: Content): Int {
        // Removes the content's audio root row first, then its chapter rows, then the content row.
        // Only the number of content rows removed is returned, so a result of 0 can still mean
        // that chapters or an audio root were deleted.
        val selectionArgs = arrayOf(content.id)
        deleteAudioRoot(content.id)
        database.delete("chapters", "contentId = ?", *selectionArgs)
        return database.delete("content", "contentId = ?", *selectionArgs)
    }

    /**
     * Returns the number of chapter rows removed, which is 0 when no row matches. The part and
     * chapter numbers are bound as text.
     */
    fun delete(contentId: String, part: Int, chapter: Int): Int {
        val selectionArgs = arrayOf(contentId, part.toString(), chapter.toString())
        return database.delete("chapters",
                "contentId = ? AND "
                        + "partNumber = ? AND "
                        + "chapterNumber = ?", *selectionArgs)
    }
    //endregion

    //region Get
    fun getChapters(contentId: String): Observable<List<Chapter>> {
        // The ordering sorts by part and then by chapter, so part 1 chapter 3 comes before part 2
        // chapter 1. As a SQLBrite query, it runs again and emits a new list whenever this
        // database writes to the chapters table.
        val args = arrayOf(contentId)
        return database.createQuery("chapters",
                "SELECT * FROM chapters WHERE contentId = ? "
                    + "ORDER BY partNumber ASC, chapterNumber ASC", *args)
                .mapToList(DatabaseHelper.CHAPTER_MAPPER)
    }

    fun getChapter(contentId: String, part: Int?, chapter: Int?): Observable<Chapter> {
        // The `!!` throws a NullPointerException if part or chapter is null. When no row matches,
        // the mapper falls back to its null default.
        val selectionArgs = arrayOf(contentId, part!!.toString(), chapter!!.toString())
        return database.createQuery("chapters", "SELECT * FROM chapters "
                + "WHERE contentId = ? AND partNumber = ? "
                + "AND chapterNumber = ?", *selectionArgs)
                .mapToOneOrDefault(DatabaseHelper.CHAPTER_MAPPER, null)
    }

    /**
     * The status is matched against its toString() text, so this finds only rows whose stored text
     * equals that form.
     */
    fun getChapters(status: DownloadStatus): Observable<List<Chapter>> {
        val args = arrayOf(status.toString())
        return database.createQuery("chapters",
                "SELECT * FROM chapters WHERE downloadStatus = ?",
                *args).mapToList(DatabaseHelper.CHAPTER_MAPPER)
    }

    fun getContent(contentId: String): Observable<Content?> {
        // Emits null when no content row exists for the id, and emits again whenever the content
        // table changes.
        return database.createQuery("content", "SELECT * FROM content "
                + "WHERE contentId = ?", contentId)
                .mapToOneOrDefault(DatabaseHelper.CONTENT_MAPPER, null)
    }

    fun getContent(downloadStatus: DownloadStatus): Observable<List<String>> {
        Timber.d("Getting content list for status %s", downloadStatus)
        // Content ids come from the chapters table, so content with no stored chapters is never
        // listed. Each change to chapters rebuilds the whole filtered list.
        return database.createQuery("chapters", "SELECT contentId FROM "
                + "chapters GROUP BY contentId")
                .mapToList(DatabaseHelper.CONTENT_ID_MAPPER)
                .flatMap { contents -> filterContentIdsByStatus(downloadStatus, contents) }
    }

    private fun filterContentIdsByStatus(
            downloadStatus: DownloadStatus,
            contentIdList: List<String>): Observable<List<String>> {
        // Each id is checked with its own status query, and the thread blocks until that query
        // returns. The cost therefore grows with the number of ids, and the kept ids stay in input
        // order.
        val contentIds = ArrayList<String>()
        for (contentId in contentIdList) {
            val status = status(contentId).toBlocking().first()
            if (status == downloadStatus) {
                contentIds.add(contentId)
            }
        }
        return Observable.just(contentIds)
    }

    /**
     * Emits [DownloadStatus.NOT_DOWNLOADED] when no chapters are stored for the given content.
     */
    fun status(contentId: String): Observable<DownloadStatus> {
        // The query collects the distinct chapter statuses of this content, and
        // ContentDownloadStatusMapper turns the result into one DownloadStatus.
        val selectionArgs = arrayOf(contentId)
        return database.createQuery("chapters", "SELECT DISTINCT "
                + "downloadStatus FROM chapters WHERE "
                + "contentId = ?", *selectionArgs)
                .mapToOneOrDefault(ContentDownloadStatusMapper(), DownloadStatus.NOT_DOWNLOADED)
    }

    fun status(contentId: String, chapter: Chapter): Observable<DownloadStatus> {
        // Looks up a single chapter's status. It emits NOT_DOWNLOADED when that chapter has no
        // row.
        val arguments = arrayOf(contentId, chapter.part.toString(), chapter.chapter.toString())
        return database.createQuery("chapters",
                "SELECT downloadStatus FROM chapters WHERE "
                        + "contentId = ? AND partNumber = ? AND chapterNumber = ?",
                *arguments).mapToOneOrDefault(ChapterDownloadStatusMapper(),
                        DownloadStatus.NOT_DOWNLOADED)
    }

    fun size(contentId: String): Observable<Long> {
        val args = arrayOf(contentId)
        // When no content row exists, Content(contentId) is used as the default value, so an
        // estimate is still emitted rather than nothing.
        return database.createQuery("content", "SELECT * "
                + "FROM content WHERE contentId = ?", *args)
                .mapToOneOrDefault(DatabaseHelper.CONTENT_MAPPER, Content(contentId))
                .map { estimateStorageSize(it) }
    }

    fun size(contentId: String, part: Int?, chapter: Int?): Observable<Long> {
        // The `!!` throws on a null part or chapter. The result is 0 when the chapter row is
        // missing.
        val args = arrayOf(contentId, part!!.toString(), chapter!!.toString())
        return database.createQuery("chapters", "SELECT size "
                + "FROM chapters WHERE contentId = ? AND partNumber = ? "
                + "AND chapterNumber = ?", *args)
                .mapToOneOrDefault(LongCountMapper(), 0L)
    }

    /**
     * Emits every stored audio root that has a new location set.
     */
    fun getCorruptAudio(): Observable<AudioRoot> {
        Timber.d("Getting corrupt audio...")
        // take(1) stops after the first snapshot of the audio table, so the stream completes
        // instead of following later changes. flatMapIterable then emits each root on its own
        // before the filter runs.
        return database.createQuery("audio",
                "SELECT * FROM audio")
                .mapToList(DatabaseHelper.AUDIO_ROOT_MAPPER)
                .take(1)
                .flatMapIterable { logLocationList(it) }
                .filter { hasNewLocation(it) }
    }

    /**
     * Returns the list unchanged and only logs how many roots were read.
     */
    private fun logLocationList(list: List<AudioRoot>): Iterable<AudioRoot> {
        Timber.d("Got list of %d locations", list.size)
        return list
    }

    private fun hasNewLocation(it: AudioRoot): Boolean {
        Timber.d("Checking location %s", it)
        return it.newLocation != null
    }

    /**
     * The location is used as a LIKE pattern. Any % or _ it contains act as wildcards, and
     * SQLite's LIKE ignores ASCII case, so "/A/b.mp3" also matches "/a/B.mp3". It emits null when
     * nothing matches.
     */
    fun chapterByLocation(location: String): Observable<Chapter?> {
        val args = arrayOf(location)
        return database.createQuery("chapters",
                "SELECT * FROM chapters WHERE path LIKE ?", *args)
                .mapToOneOrDefault(DatabaseHelper.CHAPTER_MAPPER, null)
    }

    fun duration(contentId: String): Observable<Long> {
        // Falls back to 0 when the content has no chapter rows.
        val args = arrayOf(contentId)
        return database.createQuery("chapters",
                "SELECT duration " + "FROM chapters WHERE "
                    + "contentId = ?", *args)
                .mapToOneOrDefault(LongCountMapper(), 0L)
    }

    fun duration(contentId: String, part: Int?, chapter: Int?): Observable<Long> {
        // Unlike the other part/chapter lookups, this one does not use `!!`. A null part or
        // chapter becomes the text "null" instead of throwing.
        val selectionArgs = arrayOf(contentId, part.toString(),
                chapter.toString())
        return database.createQuery("chapters", "SELECT duration "
                + "FROM chapters WHERE contentId = ? AND partNumber = ? AND "
                + "chapterNumber = ?", *selectionArgs)
                .mapToOneOrDefault(LongCountMapper(), 0L)
    }

    fun getAudioRoot(contentId: String): Observable<String?> {
        // The stored root ends with a file separator, because setCurrentAudioRoot appends one. It
        // emits null when the content has no audio row.
        return database.createQuery("audio",
                "SELECT " + "downloadRoot" + " FROM " + "audio"
                        + " WHERE " + "contentId" + " = ?", contentId)
                .mapToOneOrDefault(DatabaseHelper.STRING_MAPPER, null)
    }

    /**
     * Get the percentage of the entire content duration that has been downloaded.
     */
    fun getDownloadedPercentage(contentId: String): Observable<Float> {
        // zipWith pairs the n-th downloaded duration with the n-th total. For example, 1800
        // downloaded out of 3600 gives 50.0, and a total of 0 gives 0.
        return downloadedDuration(contentId).zipWith(duration(contentId), Func2<Long, Long, Float> { downloaded, total -> percentage(downloaded, total) })
    }

    /**
     * Calculates the ratio between the given chapter and the total runtime.
     */
    fun getPercentageOfTotalSize(contentId: String,
                                 part: Int?,
                                 chapter: Int?): Observable<Float> {
        // The result is a fraction, not a percentage. For example, a 600 chapter in a 3000 total
        // gives 0.2.
        return duration(contentId).zipWith(duration(contentId, part, chapter), Func2<Long, Long, Float> { total, value -> ratio(total, value) })
    }

    /**
     * Get the duration of all downloaded chapters. Performs a lookup for the completed
     * download status.
     */
    fun downloadedDuration(contentId: String): Observable<Long> {
        // Only chapter rows whose status text equals DOWNLOADED.toString() count toward the total.
        // The result is 0 when none are downloaded.
        val args = arrayOf(contentId, DownloadStatus.DOWNLOADED.toString())
        return database.createQuery("chapters",
                "SELECT duration " + "FROM chapters WHERE "
                + "contentId = ? AND downloadStatus = ?", *args)
                .mapToOneOrDefault(LongCountMapper(), 0L)
    }

    fun hasAudioRoot(contentId: String): Boolean {
        // This blocks the calling thread until the first result arrives. take(1) makes the live
        // query finish after that result. It returns true whenever an audio row exists for the
        // content, whatever its contents.
        val result = database.createQuery("audio", "SELECT * FROM "
                + "audio WHERE contentId = ?", contentId)
                .mapToOneOrDefault(DatabaseHelper.CONTENT_ID_MAPPER, null)
                .take(1)
                .toBlocking()
                .first()
        return result != null
    }

    //endregion

    // region Put
    fun put(contentId: String, chapter: Chapter): Long {
        // With CONFLICT_IGNORE, a conflicting insert returns -1 and changes nothing. The code then
        // updates the existing row using only the chapter's non-empty fields, so the stored
        // download status is kept. Callers still receive -1 in that case, even though the row was
        // updated.
        val updated = database.insert("chapters", buildInsert(contentId, chapter), SQLiteDatabase.CONFLICT_IGNORE)
        if (updated == -1L) {
            update(contentId, chapter)
        }
        return updated
    }

    fun put(content: Content): Long {
        // CONFLICT_REPLACE overwrites any existing content row with every field from buildUpdate.
        // Chapters are written only if that insert succeeded and the list is non-empty.
        val updated = database.insert("content", buildUpdate(content), SQLiteDatabase.CONFLICT_REPLACE)
        if (updated != -1L && !content.chapters.isNullOrEmpty()) {
            put(content.id, content.chapters!!)
        }
        return updated
    }

    fun put(contentId: String, chapters: List<Chapter>) {
        // All chapter writes share one transaction. If any put throws, markSuccessful is skipped
        // and end() rolls everything back. SQLBrite sends the table-change notification once, when
        // the transaction ends.
        val transaction = database.newTransaction()
        try {
            for (chapter in chapters) {
                put(contentId, chapter)
            }
            transaction.markSuccessful()
        } finally {
            transaction.end()
        }
    }

    fun updateAllChapters(values: ContentValues) {
        // A null where clause applies these values to every chapter row of every content.
        database.update("chapters", values, null)
    }

    fun update(contentId: String, chapter: Chapter) {
        // The number of rows changed is discarded here.
        update(contentId, chapter, buildUpdate(contentId, chapter))
    }

    /**
     * Returns the number of rows changed. It is 0 when the chapter row does not exist, because
     * nothing is inserted.
     */
    fun update(contentId: String, chapter: Chapter, values: ContentValues): Int {
        val selectionArgs = arrayOf(contentId, chapter.part.toString(),
                chapter.chapter.toString())
        return database.update("chapters", values, "contentId = ? AND "
                + "partNumber = ? AND "
                + "chapterNumber = ?",
                *selectionArgs)
    }

    fun update(contentId: String, chapters: List<Chapter>, values: ContentValues) {
        // The same values are applied to each listed chapter inside one transaction. close() ends
        // the transaction just as end() does in put, committing only if markSuccessful was
        // reached.
        val transaction = database.newTransaction()
        try {
            for (chapter in chapters) {
                val selectionArgs = arrayOf(contentId, chapter.part.toString(),
                        chapter.chapter.toString())
                database.update("chapters", values, "contentId = ? AND "
                        + "partNumber = ? AND "
                        + "chapterNumber = ?",
                        *selectionArgs)
            }
            transaction.markSuccessful()
        } finally {
            transaction.close()
        }
    }

    fun updateChapters(content: Content, values: ContentValues): Int {
        val args = arrayOf(content.id)
        // Passes the CONFLICT_FAIL algorithm to the update and returns the number of chapter rows
        // changed for this content.
        return database.update("chapters", values,
                SQLiteDatabase.CONFLICT_FAIL, "contentId = ?", *args)
    }


    fun setCurrentAudioRoot(contentId: String, root: String) {
        Timber.d("Setting current audio root to %s.", root)
        // Ensure we always have a trailing separator
        val path = if (root.endsWith(File.separator)) root else root + File.separator
        val data = ContentValues()
        data.put("contentId", contentId)
        data.put("downloadRoot", path)
        // If this insert conflicts with an existing audio row, REPLACE deletes that row and writes
        // a new one. Columns not set here, such as newDownloadRoot, then take their defaults.
        database.insert("audio", data, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Set the new audio root for the given content id.
     */
    fun setNewAudioRoot(contentId: String, root: String) {
        Timber.d("Setting new audio root to %s.", root)
        // This extra blocking query exists only to log the current root before it is changed.
        Timber.d("With current %s", getAudioRoot(contentId).toBlocking().first())

        // Ensure we always have a trailing separator
        val path = if (root.endsWith(File.separator)) root else root + File.separator
        val data = ContentValues()
        data.put("newDownloadRoot", path)
        // This is an update, not an insert, so nothing is written when the content has no audio
        // row yet. setCurrentAudioRoot has to run first.
        database.update("audio", data, "contentId = ?", contentId)
    }

    fun deleteAudioRoot(contentId: String) {
        Timber.d("Deleting audio root for %s", contentId)
        // Removes the audio row whether or not a new root was pending.
        database.delete("audio",
                "contentId = ?", contentId)
    }

    /**
     * Resets all downloads with a status not equal to {@link DownloadStatus#DOWNLOADED} back to
     * {@link DownloadStatus#NOT_DOWNLOADED}.
     */
    fun resetAllDownloadStatus() {
        // Statuses are written and compared using the enum name(). Chapters already marked
        // DOWNLOADED keep their status.
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)
        val args = arrayOf(DownloadStatus.DOWNLOADED.name)
        database.update("chapters", values, "downloadStatus != ?", *args)
    }

    /** Resets the download status of this chapter to not downloaded. */
    fun resetDownloadStatus(contentId: String, part: Int, chapter: Int) {
        // This resets the chapter whatever its current status, including DOWNLOADED.
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)
        val args = arrayOf(contentId, part.toString(), chapter.toString())
        database.update("chapters", values,
                "contentId = ? AND partNumber = ? AND chapterNumber = ?", *args)
    }

    /** Resets every chapter of the given content that is not downloaded back to not downloaded. */
    fun resetDownloadStatus(contentId: String) {
        // Chapters already marked DOWNLOADED keep their status. Every other chapter of the content
        // is set back to NOT_DOWNLOADED.
        val values = ContentValues()
        values.put("downloadStatus", DownloadStatus.NOT_DOWNLOADED.name)
        val args = arrayOf(contentId, DownloadStatus.DOWNLOADED.name)
        database.update("chapters", values,
                "contentId = ? AND downloadStatus != ?", *args)
    }

    fun v3Chapters(): Observable<List<Chapter>> {
        // Selects downloaded chapters whose stored path begins with "http", case-insensitively,
        // using a literal status text rather than a bound argument.
        return database.createQuery("chapters",
                "SELECT * FROM chapters WHERE downloadStatus = 'DOWNLOADED' AND path LIKE 'http%'")
                .mapToList(DatabaseHelper.CHAPTER_MAPPER)
    }

    //endregion

    //region Build

    fun buildUpdate(content: Content): ContentValues {
        // Every content field is written, including empty ones. This matches the full-row replace
        // that put(content) performs.
        return DatabaseHelper.ContentBuilder()
                .contentId(content.id)
                .title(content.title)
                .subTitle(content.subTitle)
                .description(content.description)
                .coverUrl(content.coverUrl)
                .abridgement(content.abridgement)
                .publisher(content.publisher)
                .language(content.language)
                .size(content.size)
                .runtime(content.runtime)
                .copyright(content.copyright)
                .commonCore(content.commonCore)
                .chapterized(content.chapterized)
                .gradeLevel(content.gradeLevel)
                .sampleUrl(content.sampleUrl)
                .series(content.series)
                .aquisitionStatus(content.titleAcquisitionStatus)
                .streetDate(content.streetDate)
                .timesBestSellerDate(content.timesBestsellerDate)
                .metadataSignature(content.metadataSig)
                .build()
    }

    /** Only non-empty fields of the chapter are written, so stored values are not overwritten. */
    fun buildUpdate(contentId: String?, chapter: Chapter): ContentValues {
        // Empty strings and zero durations or sizes count as absent. For example, a chapter with
        // size 0 leaves the stored size unchanged. The download status is never included, so
        // updates made through this builder cannot change it.
        val chapterBuilder = DatabaseHelper.ChapterBuilder()
        if (contentId != null) {
            chapterBuilder.contentId(contentId)
        }
        chapterBuilder.partNumber(chapter.part)
        chapterBuilder.chapterNumber(chapter.chapter)
        if (chapter.url != null && chapter.url != "") {
            chapterBuilder.url(chapter.url)
        }
        if (chapter.duration != 0L) {
            chapterBuilder.duration(chapter.duration)
        }
        if (chapter.size != 0L) {
            chapterBuilder.size(chapter.size)
        }
        if (chapter.key != null && chapter.key != "") {
            chapterBuilder.key(chapter.key)
        }
        if (chapter.playlistToken != null && chapter.playlistToken != "") {
            chapterBuilder.playlistToken(chapter.playlistToken)
        }
        return chapterBuilder.build()
    }

    /**
     * Unlike buildUpdate, this always writes the duration, size and download status, even when
     * they are 0. Only null strings are skipped, so empty strings are stored.
     */
    fun buildInsert(contentId: String?, chapter: Chapter): ContentValues {
        val chapterBuilder = DatabaseHelper.ChapterBuilder()
        if (contentId != null) {
            chapterBuilder.contentId(contentId)
        }
        chapterBuilder.partNumber(chapter.part)
        chapterBuilder.chapterNumber(chapter.chapter)
        if (chapter.url != null) {
            chapterBuilder.url(chapter.url)
        }
        chapterBuilder.duration(chapter.duration)
        chapterBuilder.size(chapter.size)
        if (chapter.key != null) {
            chapterBuilder.key(chapter.key)
        }
        if (chapter.playlistToken != null) {
            chapterBuilder.playlistToken(chapter.playlistToken)
        }
        chapterBuilder.downloadStatus(chapter.downloadStatus)
        return chapterBuilder.build()
    }

    //endregion

    //region Private

    private fun percentage(downloaded: Long, total: Long?): Float {
        // For example, downloaded 900 with total 3600 gives 900 / 3600 * 100 = 25.0. A total of 0
        // returns 0 instead of dividing.
        return if (total != 0L) downloaded.toFloat() / total!! * 100 else 0f
    }

    /**
     * Float division by a zero total does not throw. It yields Infinity, or NaN when the value is
     * also 0.
     */
    private fun ratio(total: Long, value: Long): Float {
        return value.toFloat() / total
    }

    /**
     * Estimate how big this content will take up on disk: the listed size plus 16 for
     * every 20480 of it, or 0 when the size is unknown.
     */
    private fun estimateStorageSize(content: Content): Long {
        // The division is integer division. For example, a size of 1,000,000 gives 1,000,000 /
        // 20480 = 48, times 16 = 768, for 1,000,768 in total. Any size below 20480 gets no extra.
        return if (content.size > 0) content.size + content.size / 20480 * 16 else 0
    }
    //endregion

}
