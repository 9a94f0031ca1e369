/*
 * Reads and writes ContentWrapperAbomination as a JSON object with one key, "audiobook", whose
 * value goes to the Content adapter from the same Moshi instance. Other keys are skipped, and a
 * missing or null audiobook throws.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ContentWrapperAbominationJsonAdapter(moshi: Moshi) : JsonAdapter<ContentWrapperAbomination>() {

    private val options: JsonReader.Options = JsonReader.Options.of( "audiobook")

    private val contentAdapter: JsonAdapter<Content> = moshi.adapter<Content>(Content::class.java, emptySet(), "content")


    override fun fromJson(reader: JsonReader): ContentWrapperAbomination {
        var content: Content? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null here throws unexpectedNull, and a later duplicate audiobook key
                // replaces the earlier value.
                0 -> content = contentAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content", "audiobook", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()


        // Runs only after the object closes, so an absent audiobook key throws missingProperty
        // instead of producing a wrapper.
        val _result = ContentWrapperAbomination(content = content ?: throw Util.missingProperty("content", "audiobook", reader))

        return _result
    }

    override fun toJson(writer: JsonWriter, value: ContentWrapperAbomination?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
    
        writer.beginObject()
        writer.name("audiobook")
        contentAdapter.toJson(writer, value.content)
        writer.endObject()
    }


    override fun toString(): String {
        // 47 is the length of GeneratedJsonAdapter(ContentWrapperAbomination): 21 for the prefix,
        // 25 for the name and 1 for the closing parenthesis.
        return buildString(47) {
            append("GeneratedJsonAdapter(").append("ContentWrapperAbomination")
            append(')')
        }
    }
}
