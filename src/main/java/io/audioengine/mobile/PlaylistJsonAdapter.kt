/*
 * Maps a JSON object to and from [Playlist]. fromJson reads "playlist", "expires" and
 * "playlist_token" into locals and records in a bit mask which keys appeared. It then calls the
 * plain constructor, or, when a key was missing, a constructor found by reflection that applies
 * the declared defaults. toJson writes all three fields back in that same order, using field
 * adapters taken from the given Moshi instance.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class PlaylistJsonAdapter(moshi: Moshi) : JsonAdapter<Playlist>() {
    /**
     * The position of each name here is the value selectName returns in fromJson, so this order
     * must match branches 0, 1 and 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("playlist", "expires",
            "playlist_token")

    private val listOfChapterAdapter: JsonAdapter<List<Chapter>> = moshi.adapter(Types.newParameterizedType(List::class.java,
            Chapter::class.java), emptySet(), "chapters")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "expirationDate")

    /**
     * Cached after the first lookup and volatile so other threads see it; if two threads race, the
     * lookup only runs twice.
     */
    @Volatile
    private var constructorRef: Constructor<Playlist>? = null

    override fun fromJson(reader: JsonReader): Playlist {
        var chapters: List<Chapter>? = null
        var expirationDate: String? = null
        var token: String? = null
        // Bits 0, 1 and 2 stand for "playlist", "expires" and "playlist_token" and stay set until
        // that key is read, so -1 means every field still takes its default.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    chapters = listOfChapterAdapter.fromJson(reader)
                    if (chapters == null) {
                        // An explicit JSON null for "playlist" is rejected, while a missing key
                        // falls back to the empty list.
                        throw Util.unexpectedNull("chapters", "playlist", reader)
                    }
                    mask0 = mask0 and 0x1.inv()
                }
                1 -> {
                    expirationDate = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x2.inv()
                }
                2 -> {
                    token = nullableStringAdapter.fromJson(reader)
                    mask0 = mask0 and 0x4.inv()
                }
            }
        }
        reader.endObject()
        // -8 is -1 with bits 0 to 2 cleared, meaning all three keys were present. If only
        // "playlist" came, mask0 is -2, and the defaults constructor leaves expiration date and
        // token null.
        return if (mask0 == -8) {
            if (chapters == null) {
                throw NullPointerException("null cannot be cast to non-null type kotlin.collections.List<io.audioengine.mobile.Chapter>")
            }
            Playlist(chapters, expirationDate, token)
        } else {
            val localConstructor: Constructor<Playlist> = this.constructorRef ?:
                    Playlist::class.java.getDeclaredConstructor(List::class.java, String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            localConstructor.newInstance(chapters, expirationDate, token, mask0, null)
        }
    }

    override fun toJson(writer: JsonWriter, value_: Playlist?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("playlist")
        listOfChapterAdapter.toJson(writer, value_.chapters)
        writer.name("expires")
        nullableStringAdapter.toJson(writer, value_.expirationDate)
        writer.name("playlist_token")
        nullableStringAdapter.toJson(writer, value_.token)
        writer.endObject()
    }

    /**
     * Capacity 30 is the exact length of the result: 21 characters for "GeneratedJsonAdapter(", 8
     * for "Playlist" and 1 for ")".
     */
    override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("Playlist").append(')')
    }
}
