/*
 * Converts Chapter to and from a JSON object with nine keys, using part_number and chapter_number
 * for the part and chapter numbers. Reading collects each recognised value into a local, clears
 * that key's bit in a mask and skips unknown keys. Afterwards the mask decides between the plain
 * constructor and a reflective one that fills absent values from Chapter's defaults. Writing names
 * all nine properties in the order of the options list. The element adapters are obtained from the
 * Moshi instance once, when this adapter is built.
 */
package io.audioengine.mobile

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ChapterJsonAdapter(moshi: Moshi) : JsonAdapter<Chapter>() {
  /**
   * selectName returns a position in this list, and the when branches in fromJson rely on that
   * order: 0 is contentId through 8 for playlistToken.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentId", "part_number",
      "chapter_number", "duration", "downloadStatus", "size", "key", "url", "playlistToken")

  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "contentId")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
      emptySet(), "part")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
      emptySet(), "duration")

  private val downloadStatusAdapter: JsonAdapter<DownloadStatus> =
      moshi.adapter(DownloadStatus::class.java, emptySet(), "downloadStatus")

  @Volatile
  private var constructorRef: Constructor<Chapter>? = null

  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Chapter").append(')') }

  override fun fromJson(reader: JsonReader): Chapter {
    var contentId: String? = null
    // Primitive locals start at 0 only as placeholders; when their key is absent, the mask tells
    // the constructor to use Chapter's defaults instead.
    var part: Int? = 0
    var chapter: Int? = 0
    var duration: Long? = 0
    var downloadStatus: DownloadStatus? = null
    var size: Long? = 0
    var key: String? = null
    var url: String? = null
    var playlistToken: String? = null
    // Bits 0 through 8 follow the options order; a set bit after the loop marks a missing key.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            contentId = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x1.inv()
        }
        1 -> {
            // The numbers, duration, size and status reject an explicit JSON null with an error
            // naming both property and key, while the string fields accept null.
            part = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("part", "part_number",
                reader)
            mask0 = mask0 and 0x2.inv()
        }
        2 -> {
            chapter = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapter",
                "chapter_number", reader)
            mask0 = mask0 and 0x4.inv()
        }
        3 -> {
            duration = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("duration",
                "duration", reader)
            mask0 = mask0 and 0x8.inv()
        }
        4 -> {
            downloadStatus = downloadStatusAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("downloadStatus", "downloadStatus", reader)
            mask0 = mask0 and 0x10.inv()
        }
        5 -> {
            size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "size", reader)
            mask0 = mask0 and 0x20.inv()
        }
        6 -> {
            key = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x40.inv()
        }
        7 -> {
            url = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x80.inv()
        }
        8 -> {
            playlistToken = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 0x100.inv()
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -512 has the low nine bits clear, meaning every key was present. Example: only contentId and
    // part_number give -1 and ~1 and ~2 = -4, so bits 2 to 8 stay set and those seven values take
    // their defaults, including NOT_DOWNLOADED for the status.
    if (mask0 == -512) {
      return Chapter(
          contentId = contentId,
          part = part!!,
          chapter = chapter!!,
          duration = duration!!,
          downloadStatus = downloadStatus!!,
          size = size!!,
          key = key,
          url = url,
          playlistToken = playlistToken
      )
    } else {
      val localConstructor: Constructor<Chapter> = this.constructorRef ?:
          Chapter::class.java.getDeclaredConstructor(String::class.java, Int::class.javaPrimitiveType,
          Int::class.javaPrimitiveType, Long::class.javaPrimitiveType,
          DownloadStatus::class.java, Long::class.javaPrimitiveType,
          String::class.java, String::class.java, String::class.java,
          Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
              this.constructorRef = it }
      // Arguments follow the constructor parameters, then the mask, then null for the marker
      // parameter.
      return localConstructor.newInstance(
          contentId,
          part,
          chapter,
          duration,
          downloadStatus,
          size,
          key,
          url,
          playlistToken,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: Chapter?) {
    // Null input throws; callers wanting null output must wrap the adapter with nullSafe().
    if(value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("contentId")
    nullableStringAdapter.toJson(writer, value_.contentId)
    writer.name("part_number")
    intAdapter.toJson(writer, value_.part)
    writer.name("chapter_number")
    intAdapter.toJson(writer, value_.chapter)
    writer.name("duration")
    longAdapter.toJson(writer, value_.duration)
    writer.name("downloadStatus")
    downloadStatusAdapter.toJson(writer, value_.downloadStatus)
    writer.name("size")
    longAdapter.toJson(writer, value_.size)
    writer.name("key")
    nullableStringAdapter.toJson(writer, value_.key)
    writer.name("url")
    nullableStringAdapter.toJson(writer, value_.url)
    writer.name("playlistToken")
    nullableStringAdapter.toJson(writer, value_.playlistToken)
    writer.endObject()
  }
}
