/*
 * Describes one chapter of a piece of content, with its part and chapter numbers, duration, size,
 * download state and access strings, and lets it travel as JSON and as an Android Parcel. The JSON
 * keys for part and chapter come from the companion constants, so renaming them changes the wire
 * format. A deprecated Builder and accessor functions mirror the constructor parameters and
 * properties. Identity rests only on contentId, part and chapter, so copies that differ in status,
 * size or access strings compare equal and hash alike.
 */
package io.audioengine.mobile

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * These constructor defaults are what the JSON adapter falls back to when a key is absent.
 */
@JsonClass(generateAdapter = true)
open class Chapter(val contentId: String? = null,
                   @Json(name = PART_NUMBER) val part: Int = 0,
                   @Json(name = CHAPTER_NUMBER) val chapter: Int = 0,
                   val duration: Long = 0,
                   val downloadStatus: io.audioengine.mobile.DownloadStatus = io.audioengine.mobile.DownloadStatus.NOT_DOWNLOADED,
                   val size: Long = 0,
                   val key: String? = null,
                   val url: String? = null,
                   val playlistToken: String? = null) : Parcelable {

    /**
     * You should use normal Kotlin constructors in Kotlin code.
     */
    @Deprecated("With the move to Kotlin you should use constructor with named arguments.", ReplaceWith("Chapter()"))
    class Builder {
        /**
         * Builder fields start at the same values as the Chapter constructor defaults, so build()
         * with nothing set matches Chapter().
         */
        private var contentId: String? = null
        private var part: Int = 0
        private var chapter: Int = 0
        private var duration: Long = 0
        private var size: Long = 0
        private var key: String? = null
        private var url: String? = null
        private var playlistToken: String? = null
        private var downloadStatus: io.audioengine.mobile.DownloadStatus = io.audioengine.mobile.DownloadStatus.NOT_DOWNLOADED

        fun contentId(contentId: String?) = apply { this.contentId = contentId }
        fun part(part: Int) = apply { this.part = part }
        fun chapter(chapter: Int) = apply { this.chapter = chapter }
        fun duration(duration: Long) = apply { this.duration = duration }
        fun downloadStatus(downloadStatus: io.audioengine.mobile.DownloadStatus) = apply { this.downloadStatus = downloadStatus }
        fun size(size: Long) = apply { this.size = size }
        fun key(key: String?) = apply { this.key = key }
        fun url(url: String?) = apply { this.url = url }
        fun playlistToken(playlistToken: String?) = apply { this.playlistToken = playlistToken }

        fun build(): Chapter = Chapter(
                contentId = contentId,
                downloadStatus = downloadStatus,
                key = key,
                url = url,
                duration = duration,
                chapter = chapter,
                size = size,
                part = part,
                playlistToken = playlistToken
        )
    }

    /**
     * Copies every property into a new Builder, so build() on it returns a Chapter equal in every
     * field, not only the ones equals compares.
     */
    @Deprecated("With the move to Kotlin you should use constructor with named arguments.", ReplaceWith("Chapter()"))
    fun toBuilder(): Builder = Builder()
            .contentId(contentId)
            .part(part)
            .chapter(chapter)
            .duration(duration)
            .downloadStatus(downloadStatus)
            .size(size)
            .key(key)
            .url(url)
            .playlistToken(playlistToken)

    /**
     * Examples: part 0, chapter 0 gives Introduction; part 0, chapter 3 gives Chapter 3; part 2,
     * chapter 0 gives Part 2, Chapter 0.
     */
    fun friendlyName(): String = if (part == 0 && chapter == 0) {
        "Introduction"
    } else if (part == 0) {
        "Chapter $chapter"
    } else {
        "Part $part, Chapter $chapter"
    }

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("contentId"))
    fun contentId(): String? = contentId

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("part"))
    fun part(): Int = part

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("chapter"))
    fun chapter(): Int = chapter

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("duration"))
    fun duration(): Long = duration

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("downloadStatus"))
    fun downloadStatus(): io.audioengine.mobile.DownloadStatus = downloadStatus

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("size"))
    fun size(): Long = size

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("key"))
    fun key(): String? = key

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("url"))
    fun url(): String? = url

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("playlistToken"))
    fun playlistToken(): String? = playlistToken

    // Equality only considers the content id, part and chapter number.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means a subclass instance never equals a plain Chapter, even when
        // the three compared fields match.
        if (javaClass != other?.javaClass) return false
        other as Chapter
        if (contentId != other.contentId) return false
        if (part != other.part) return false
        return chapter == other.chapter
    }

    override fun hashCode(): Int {
        // Mixes the same three fields equals uses, keeping equal chapters at equal hashes.
        // Example: null contentId, part 1, chapter 2 gives 31 * (31 * 0 + 1) + 2 = 33.
        return 31 * (31 * (contentId?.hashCode() ?: 0) + part) + chapter
    }

    override fun toString(): String {
        return "Chapter(contentId=$contentId, part=$part, chapter=$chapter, duration=$duration, downloadStatus=$downloadStatus, size=$size, key=$key, url=$url, playlistToken=$playlistToken)"
    }

    companion object {
        /**
         * Used as the JSON key names for part and chapter in the constructor annotations.
         */
        const val PART_NUMBER = "part_number"
        const val CHAPTER_NUMBER = "chapter_number"

        @JvmStatic
        @Deprecated("With the move to Kotlin you should use constructor with named arguments.", ReplaceWith("Chapter()"))
        fun builder() : Builder {
            return Builder()
        }

        @JvmField val CREATOR: Parcelable.Creator<Chapter> = Creator()
    }

    class Creator : Parcelable.Creator<Chapter> {
        /**
         * Reads fields in exactly the order writeToParcel writes them; the status comes back
         * through valueOf, so a null or unknown name throws.
         */
        override fun createFromParcel(parcel: Parcel): Chapter {
            return Chapter(
                    contentId = parcel.readString(),
                    part = parcel.readInt(),
                    chapter = parcel.readInt(),
                    duration = parcel.readLong(),
                    downloadStatus = DownloadStatus.valueOf(parcel.readString()!!),
                    size = parcel.readLong(),
                    key = parcel.readString(),
                    url = parcel.readString(),
                    playlistToken = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Chapter?> = arrayOfNulls(size)
    }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    /**
     * Field order here must match createFromParcel; the status is stored by enum name rather than
     * ordinal.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentId)
        parcel.writeInt(part)
        parcel.writeInt(chapter)
        parcel.writeLong(duration)
        parcel.writeString(downloadStatus.name)
        parcel.writeLong(size)
        parcel.writeString(key)
        parcel.writeString(url)
        parcel.writeString(playlistToken)
    }
}
