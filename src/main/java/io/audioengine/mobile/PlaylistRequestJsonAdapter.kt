/*
 * Reads and writes [PlaylistRequest] as a JSON object with "license_id" and
 * "encryption_chunk_size". Neither field has a default, so a missing or null key leaves that field
 * null and no presence mask is needed.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class PlaylistRequestJsonAdapter(moshi: Moshi) : JsonAdapter<PlaylistRequest>() {
    private val options: JsonReader.Options = JsonReader.Options.of("license_id",
            "encryption_chunk_size")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "license")

    /**
     * Uses the boxed Integer type, so a JSON null becomes a null chunk size instead of failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
            emptySet(), "chunkSize")

    override fun fromJson(reader: JsonReader): PlaylistRequest {
        var license: String? = null
        var chunkSize: Int? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key not in options gives -1 and is skipped along with its value, so extra fields
            // in the JSON are ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> license = nullableStringAdapter.fromJson(reader)
                1 -> chunkSize = nullableIntAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return PlaylistRequest(
                license = license,
                chunkSize = chunkSize)
    }

    override fun toJson(writer: JsonWriter, value_: PlaylistRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("license_id")
        nullableStringAdapter.toJson(writer, value_.license)
        writer.name("encryption_chunk_size")
        nullableIntAdapter.toJson(writer, value_.chunkSize)
        writer.endObject()
    }

    /**
     * Capacity 37 is the exact result length: 21 characters for "GeneratedJsonAdapter(", 15 for
     * "PlaylistRequest" and 1 for ")".
     */
    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("PlaylistRequest").append(')')
    }
}
