package io.audioengine.mobile

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * A class for holding a list of [Chapter]s and metadata associated with the playlist.
 *
 *
 *
 * This class is immutable.
 */
@JsonClass(generateAdapter = true)
data class Playlist(
    /**
     * The [Chapter]s in the playlist.
     *
     * @return All chapters in the playlist.
     */
    @Json(name = "playlist")
    val chapters: List<Chapter> = emptyList<Chapter>(),
    /**
     * The expiration date for the playlist.
     *
     * @return The playlist expiration date.
     */
    @Json(name = "expires")
    val expirationDate: String? = null,
    /**
     * The token used to identify details for the playlist.
     *
     * @return The token used to identify details for the playlist.
     */
    @Json(name = "playlist_token")
    val token: String? = null
) : Parcelable {

    /**
     * Kept so code calling chapters() as a method still compiles; it returns the same list as the
     * property.
     */
    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("chapters"))
    fun chapters(): List<Chapter> = chapters

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("expirationDate"))
    fun expirationDate(): String? = expirationDate

    @Deprecated("With the move to Kotlin you should use the generated accessor method.", ReplaceWith("token"))
    fun token(): String? = token

    /**
     * Both numbers are required, and a null one throws before any search. The scan is linear, so
     * if two chapters share a part and chapter number, the first in list order is returned.
     */
    @Throws(AudioEngineException::class)
    fun getChapter(part: Int?, chapter: Int?): Chapter {
        if (part == null) {
            throw AudioEngineException("Part number cannot be null.")
        }
        if (chapter == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }
        for (chap in chapters) {
            if (chap.part == part && chap.chapter == chapter) {
                return chap
            }
        }
        throw AudioEngineException("No chapter found for Part $part, Chapter $chapter")
    }

    /**
     * "Next" means the following entry in the list order, found through indexOf. For the last
     * chapter the index equals the list size, and the lookup failure is rethrown as
     * AudioEngineException.
     */
    @Throws(AudioEngineException::class)
    fun getNextChapter(chapter: Chapter): Chapter {
        try {
            return chapters[chapters.indexOf(chapter) + 1]
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException("No next chapter found for Part ${chapter.part}, Chapter ${chapter.chapter}")
        }
    }

    /**
     * For the first chapter the index becomes negative, and the lookup failure is rethrown as
     * AudioEngineException.
     */
    @Throws(AudioEngineException::class)
    fun getPreviousChapter(chapter: Chapter): Chapter {
        try {
            return chapters[chapters.indexOf(chapter) - 1]
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException("No previous chapter found for Part ${chapter.part}, Chapter ${chapter.chapter}")
        }
    }

    @Throws(AudioEngineException::class)
    fun getNextChapter(part: Int?, chapter: Int?): Chapter {
        if (part == null) {
            throw AudioEngineException("Part number cannot be null.")
        }
        if (chapter == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }
        try {
            return getNextChapter(getChapter(part, chapter))
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException("No next chapter found for Part $part, Chapter $chapter")
        }
    }

    @Throws(AudioEngineException::class)
    fun getPreviousChapter(part: Int?, chapter: Int?): Chapter {
        if (part == null) {
            throw AudioEngineException("Part number cannot be null.")
        }
        if (chapter == null) {
            throw AudioEngineException("Chapter number cannot be null.")
        }
        try {
            return getPreviousChapter(getChapter(part, chapter))
        } catch (e: IndexOutOfBoundsException) {
            throw AudioEngineException("No previous chapter found for Part $part, Chapter $chapter")
        }
    }

    /**
     * Returns null instead of throwing when the playlist has no chapters.
     */
    val firstChapter: Chapter?
        get() = if (chapters.isNotEmpty()) chapters[0] else null

    fun isLastChapter(chapter: Chapter): Boolean {
        return chapters.indexOf(chapter) == chapters.size - 1
    }

    /**
     * No file descriptors or other special objects are written to the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match CREATOR.createFromParcel: the chapter count, then each chapter,
     * then expirationDate, then token.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        with(out) {
            // The count comes first so the reader knows how many chapters to read back.
            writeInt(chapters.size)
            chapters.forEach { writeParcelable(it, flags) }
            writeString(expirationDate)
            writeString(token)
        }
    }

    /**
     * A builder for a playlist.
     */
    @Suppress("unused")
    @Deprecated("With the move to Kotlin you should use constructor with named arguments.", ReplaceWith("Playlist()"))
    class Builder {

        /**
         * These defaults match the constructor defaults, so build() with no setters equals
         * Playlist().
         */
        private var chapters: List<Chapter> = emptyList()

        private var expirationDate: String? = null

        private var token: String? = null

        fun build() = Playlist(chapters, expirationDate, token)

        /**
         * Sets the list of chapters for the playlist.
         *
         * @param chapters The list of chapters for the playlist.
         * @return This builder instance.
         */
        fun chapters(chapters: List<Chapter>): Builder {
            this.chapters = chapters
            return this
        }

        /**
         * Sets the expiration date for the playlist.
         *
         * @param expirationDate The expiration date for the playlist.
         * @return This builder instance.
         */
        fun expirationDate(expirationDate: String?): Builder {
            this.expirationDate = expirationDate
            return this
        }

        /**
         * Sets the token used to identify details for the playlist.
         *
         * @param token The token used to identify details for the playlist.
         * @return This builder instance.
         */
        fun token(token: String?): Builder {
            this.token = token
            return this
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Playlist> = object : Parcelable.Creator<Playlist> {
            @Suppress("UNCHECKED_CAST")
            override fun createFromParcel(parcel: Parcel) = with(parcel) {
                // Every chapter is read with Playlist's class loader, in the same order
                // writeToParcel wrote them.
                val size = readInt()
                val list = ArrayList<Chapter?>(size)
                for (x in 0 until size) {
                    list.add(readParcelable(Playlist::class.java.classLoader))
                }
                // Kotlin evaluates arguments left to right, so the first readString() is
                // expirationDate and the second is token, as written.
                Playlist(list as List<Chapter>, readString(), readString())
            }

            override fun newArray(size: Int): Array<Playlist?> = arrayOfNulls(size)
        }
    }
}
