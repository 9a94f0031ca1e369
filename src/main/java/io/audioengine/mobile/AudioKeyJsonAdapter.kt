/*
 * Converts AudioKey to and from a JSON object whose keys are audio_key and audio_date, both read
 * and written as nullable strings. Reading walks the object once, stores each recognised value and
 * clears that key's bit in a mask, skipping unknown keys. When both keys were seen, the plain
 * constructor is used. Otherwise a constructor looked up by reflection receives the mask, so the
 * missing values take the defaults AudioKey declares.
 */
package io.audioengine.mobile

import java.lang.reflect.Constructor
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class AudioKeyJsonAdapter(moshi: Moshi) : JsonAdapter<AudioKey>() {
  /**
   * selectName returns a position in this list, and the when branches in fromJson depend on that
   * order: 0 is audio_key, 1 is audio_date.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("audio_key", "audio_date")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "audioKey")

  /**
   * Caches the defaults constructor after its first reflective lookup; two threads racing may each
   * look it up and store an equivalent result.
   */
  @Volatile
  private var constructorRef: Constructor<AudioKey>? = null

  override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("AudioKey").append(')') }

  override fun fromJson(reader: JsonReader): AudioKey {
    var audioKey: String? = null
    var audioDate: String? = null
    // Every bit starts set; bit 0 stands for audio_key and bit 1 for audio_date, and a bit still
    // set after the loop means that key was absent.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
            audioKey = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and 1.inv()
        }
        1 -> {
            audioDate = nullableStringAdapter.fromJson(reader)
            mask0 = mask0 and -3
        }
        -1 -> {
            // Unknown name, skip it.
            reader.skipName()
            reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -4 means both low bits were cleared. Example: only audio_key present gives -1 and ~1 = -2,
    // so bit 1 stays set and audioDate takes its default.
    if (mask0 == -4) {
      return AudioKey(
          audioKey = audioKey,
          audioDate = audioDate
      )
    } else {
      val localConstructor: Constructor<AudioKey> = this.constructorRef ?:
          AudioKey::class.java.getDeclaredConstructor(String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      return localConstructor.newInstance(
          audioKey,
          audioDate,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: AudioKey?) {
    if(value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("audio_key")
    nullableStringAdapter.toJson(writer, value_.audioKey)
    writer.name("audio_date")
    nullableStringAdapter.toJson(writer, value_.audioDate)
    writer.endObject()
  }
}
