/*
 * Creates the engine's SQLite database at version 1 with three tables: content rows keyed by the
 * service's contentId, chapter rows keyed by content, part and chapter number, and one audio row
 * per content naming its download root. ContentBuilder and ChapterBuilder collect ContentValues
 * under the column names the tables use. The Func1 mappers turn a cursor row back into a Chapter,
 * Content, AudioRoot or single string. Builders, mappers and table definitions all name columns by
 * plain strings, so a column renamed in one place must be renamed in all three. getInstance hands
 * every caller the same helper for the process.
 */
package io.audioengine.mobile

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import rx.functions.Func1
import java.util.Date

/**
 * The engine's own database: content, its chapters and the audio root each content is stored
 * under. PersistenceEngine queries it through BriteDatabase with the mappers and builders here.
 */
class DatabaseHelper private constructor(context: Context) :
        SQLiteOpenHelper(context, "audioengine.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // contentId is UNIQUE, so inserting a second row for the same content conflicts instead of
        // adding a row. Dates are INTEGER columns holding epoch milliseconds, and flags are
        // INTEGER columns holding Db.BOOLEAN_TRUE or Db.BOOLEAN_FALSE.
        db.execSQL("CREATE TABLE content (_id INTEGER PRIMARY KEY, contentId TEXT NOT NULL UNIQUE, "
                + "title TEXT, subTitle TEXT, description TEXT, coverUrl TEXT, abridgement TEXT, "
                + "publisher TEXT, language TEXT, size INTEGER, runtime TEXT, copyright TEXT, "
                + "commonCore INTEGER, chapterized INTEGER, gradeLevel TEXT, sampleUrl TEXT, "
                + "series TEXT, aquisitionStatus TEXT, streetDate INTEGER, "
                + "timesBestSellerDate INTEGER, metadataSignature TEXT)")
        // A chapter is identified by the triple (contentId, partNumber, chapterNumber). The path
        // column holds what ChapterBuilder.url puts in, and CHAPTER_MAPPER reads it back as the
        // url. Chapters are tied to their content only by equal contentId text.
        db.execSQL("CREATE TABLE chapters (_id INTEGER PRIMARY KEY, contentId TEXT NOT NULL, "
                + "partNumber INTEGER, chapterNumber INTEGER, path TEXT, duration INTEGER, "
                + "size INTEGER, key TEXT, playlistToken TEXT, downloadStatus TEXT, "
                + "UNIQUE (contentId, partNumber, chapterNumber))")
        // One row per content. AUDIO_ROOT_MAPPER requires contentId and downloadRoot to be
        // non-null and throws on a null in either; newDownloadRoot may be null.
        db.execSQL("CREATE TABLE audio (contentId TEXT PRIMARY KEY, downloadRoot TEXT, "
                + "newDownloadRoot TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    /**
     * Each call puts one column into the same ContentValues and returns the builder. build hands
     * back that object itself, so calls made on the builder after build still change the values
     * already returned.
     */
    class ContentBuilder {
        private val values = ContentValues()

        fun contentId(contentId: String) = apply { values.put("contentId", contentId) }
        fun title(title: String?) = apply { values.put("title", title) }
        fun subTitle(subTitle: String?) = apply { values.put("subTitle", subTitle) }
        fun description(description: String?) = apply { values.put("description", description) }
        fun coverUrl(coverUrl: String?) = apply { values.put("coverUrl", coverUrl) }
        fun abridgement(abridgement: String?) = apply { values.put("abridgement", abridgement) }
        fun publisher(publisher: String?) = apply { values.put("publisher", publisher) }
        fun language(language: String?) = apply { values.put("language", language) }
        fun size(size: Long) = apply { values.put("size", size) }
        fun runtime(runtime: String?) = apply { values.put("runtime", runtime) }
        fun copyright(copyright: String?) = apply { values.put("copyright", copyright) }
        /**
         * Stored as Db.BOOLEAN_TRUE or Db.BOOLEAN_FALSE, and read back by Db.getBoolean in
         * CONTENT_MAPPER.
         */
        fun commonCore(commonCore: Boolean) = apply { values.put("commonCore", if (commonCore) Db.BOOLEAN_TRUE else Db.BOOLEAN_FALSE) }
        fun chapterized(chapterized: Boolean) = apply { values.put("chapterized", if (chapterized) Db.BOOLEAN_TRUE else Db.BOOLEAN_FALSE) }
        fun gradeLevel(gradeLevel: String?) = apply { values.put("gradeLevel", gradeLevel) }
        fun sampleUrl(sampleUrl: String?) = apply { values.put("sampleUrl", sampleUrl) }
        /** Stored as one text, the names joined by a line break. */
        fun series(series: List<String>) = apply { values.put("series", series.joinToString("\n")) }
        fun aquisitionStatus(status: String?) = apply { values.put("aquisitionStatus", status) }
        /**
         * Stores epoch milliseconds, so a Date at 1500 ms stores 1500. A null date stores SQL
         * NULL, which optionalDate turns back into null.
         */
        fun streetDate(date: Date?) = apply { values.put("streetDate", date?.time) }
        fun timesBestSellerDate(date: Date?) = apply { values.put("timesBestSellerDate", date?.time) }
        fun metadataSignature(signature: String?) = apply { values.put("metadataSignature", signature) }

        fun build(): ContentValues = values
    }

    /**
     * Fills a chapters row. The url goes into the path column, and the status goes in by enum
     * name, so DownloadStatus.QUEUED is stored as the text QUEUED for the mappers' valueOf to
     * read.
     */
    class ChapterBuilder {
        private val values = ContentValues()

        fun contentId(contentId: String) = apply { values.put("contentId", contentId) }
        fun partNumber(part: Int) = apply { values.put("partNumber", part) }
        fun chapterNumber(chapter: Int) = apply { values.put("chapterNumber", chapter) }
        fun url(url: String?) = apply { values.put("path", url) }
        fun duration(duration: Long) = apply { values.put("duration", duration) }
        fun size(size: Long) = apply { values.put("size", size) }
        fun key(key: String?) = apply { values.put("key", key) }
        fun playlistToken(token: String?) = apply { values.put("playlistToken", token) }
        fun downloadStatus(status: DownloadStatus) = apply { values.put("downloadStatus", status.name) }

        fun build(): ContentValues = values
    }

    companion object {
        /**
         * Volatile so that a helper created under the lock on one thread is seen whole by threads
         * that read the field without taking the lock.
         */
        @Volatile
        private var instance: DatabaseHelper? = null

        /** One helper for the process, opened on the application context. */
        @JvmStatic
        fun getInstance(context: Context): DatabaseHelper =
                instance ?: synchronized(this) {
                    // Checked a second time inside the lock, so two threads that both passed the
                    // first null check create only one helper. The helper holds the application
                    // context, not the caller's context.
                    instance ?: DatabaseHelper(context.applicationContext).also { instance = it }
                }

        /**
         * Reads one chapters row. A null downloadStatus becomes NOT_DOWNLOADED, and a stored name
         * that is not an enum constant makes valueOf throw IllegalArgumentException.
         */
        @JvmField
        val CHAPTER_MAPPER = Func1<Cursor, Chapter> { cursor ->
            Chapter(contentId = Db.getString(cursor, "contentId"),
                    part = Db.getInt(cursor, "partNumber"),
                    chapter = Db.getInt(cursor, "chapterNumber"),
                    duration = Db.getLong(cursor, "duration"),
                    downloadStatus = Db.getString(cursor, "downloadStatus")
                            ?.let { DownloadStatus.valueOf(it) } ?: DownloadStatus.NOT_DOWNLOADED,
                    size = Db.getLong(cursor, "size"),
                    key = Db.getString(cursor, "key"),
                    url = Db.getString(cursor, "path"),
                    playlistToken = Db.getString(cursor, "playlistToken"))
        }

        /**
         * The !! on contentId throws if the column is null. Series text is split at line breaks
         * and empty pieces are dropped, so "A\n\nB" gives [A, B] and a null or empty column gives
         * an empty list. Chapters, authors, narrators and awards have no columns, so they keep
         * Content's defaults.
         */
        @JvmField
        val CONTENT_MAPPER = Func1<Cursor, Content> { cursor ->
            Content(id = Db.getString(cursor, "contentId")!!,
                    title = Db.getString(cursor, "title"),
                    subTitle = Db.getString(cursor, "subTitle"),
                    description = Db.getString(cursor, "description"),
                    abridgement = Db.getString(cursor, "abridgement"),
                    publisher = Db.getString(cursor, "publisher"),
                    size = Db.getLong(cursor, "size"),
                    coverUrl = Db.getString(cursor, "coverUrl"),
                    sampleUrl = Db.getString(cursor, "sampleUrl"),
                    runtime = Db.getString(cursor, "runtime"),
                    copyright = Db.getString(cursor, "copyright"),
                    series = Db.getString(cursor, "series")
                            ?.split("\n")?.filter { it.isNotEmpty() } ?: emptyList(),
                    gradeLevel = Db.getString(cursor, "gradeLevel"),
                    streetDate = optionalDate(cursor, "streetDate"),
                    language = Db.getString(cursor, "language"),
                    timesBestsellerDate = optionalDate(cursor, "timesBestSellerDate"),
                    commonCore = Db.getBoolean(cursor, "commonCore"),
                    chapterized = Db.getBoolean(cursor, "chapterized"),
                    titleAcquisitionStatus = Db.getString(cursor, "aquisitionStatus"),
                    metadataSig = Db.getString(cursor, "metadataSignature"))
        }

        @JvmField
        val CONTENT_ID_MAPPER = Func1<Cursor, String> { cursor -> Db.getString(cursor, "contentId") }

        /**
         * Reads the first column of the row whatever its name, for queries that select a single
         * column.
         */
        @JvmField
        val STRING_MAPPER = Func1<Cursor, String> { cursor -> Db.getString(cursor, 0) }

        @JvmField
        val AUDIO_ROOT_MAPPER = Func1<Cursor, AudioRoot> { cursor ->
            AudioRoot(Db.getString(cursor, "contentId")!!,
                    Db.getString(cursor, "downloadRoot")!!,
                    Db.getString(cursor, "newDownloadRoot"))
        }

        /**
         * Tests for SQL NULL before Db.getDate is reached, so a date column left NULL by the
         * builders yields null.
         */
        private fun optionalDate(cursor: Cursor, column: String): Date? =
                if (cursor.isNull(cursor.getColumnIndexOrThrow(column))) null else Db.getDate(cursor, column)
    }
}
