/*
 * Converts Content to and from a JSON object whose keys are snake_case names, for example
 * "actual_size" for size. Reading walks the object once and matches each key against the options
 * table by index. It stores each value in a local variable and clears one bit of mask0 for every
 * defaulted property it sees, skipping unknown keys. After the object ends, the mask decides
 * between calling the Content constructor directly and calling a cached synthetic constructor that
 * fills unseen properties from their defaults. Writing emits all 25 keys in the same order as the
 * options table, passing each value to a per-type adapter from the Moshi instance.
 */
package io.audioengine.mobile

import com.squareup.moshi.Moshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class ContentJsonAdapter(moshi: Moshi) : JsonAdapter<Content>() {
  /**
   * Each name's position here is the index that selectName returns, so the when branches in
   * fromJson rely on this exact order. Inserting a name shifts every later branch and its mask
   * bit.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "title", "sub_title",
      "chapters", "description", "abridgement", "authors", "narrators", "publisher", "actual_size",
      "cover_url", "sample_url", "runtime", "copyright", "series", "grade_level", "street_date",
      "language", "awards", "times_bestseller_date", "common_core", "chapterized",
      "title_acquisition_status", "bisac_codes", "metadata_sig")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(),
      "id")

  /**
   * One instance serves every nullable string property, and a JSON null yields null rather than an
   * error. By contrast, a null result from stringAdapter makes id throw.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "title")

  private val listOfChapterAdapter: JsonAdapter<List<Chapter>> = moshi.adapter<List<Chapter>>(Types.newParameterizedType(List::class.java, Chapter::class.java), emptySet(), "chapters")

  /**
   * Shared by authors, narrators, series and awards, and fromJson throws if any of them reads as
   * JSON null.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> = moshi.adapter<List<String>>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "authors")

  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(), "size")

  private val nullableDateAdapter: JsonAdapter<Date?> = moshi.adapter<Date?>(Date::class.java,
      emptySet(), "streetDate")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "commonCore")

  /**
   * Only bisacCodes uses this adapter, so it is the one list property that may be read as JSON
   * null.
   */
  private val nullableListOfStringAdapter: JsonAdapter<List<String>?> = moshi.adapter<List<String>?>(Types.newParameterizedType(List::class.java, String::class.java), emptySet(), "bisacCodes")

  @Volatile
  private var constructorRef: Constructor<Content>? = null

  /**
   * Expects the reader to be at the start of an object and leaves it just past the matching end.
   * Throws for a missing id or for a JSON null in any non-null property.
   */
  override fun fromJson(reader: JsonReader): Content {
    var id: String? = null
    var title: String? = null
    var subTitle: String? = null
    var chapters: List<Chapter>? = null
    var description: String? = null
    var abridgement: String? = null
    var authors: List<String>? = null
    var narrators: List<String>? = null
    var publisher: String? = null
    // size, commonCore and chapterized start non-null because the synthetic constructor takes
    // primitive long and boolean parameters, and reflection cannot pass null to a primitive. While
    // their mask bit stays set, the constructor ignores this value and uses the default.
    var size: Long? = 0L
    var coverUrl: String? = null
    var sampleUrl: String? = null
    var runtime: String? = null
    var copyright: String? = null
    var series: List<String>? = null
    var gradeLevel: String? = null
    var streetDate: Date? = null
    var language: String? = null
    var awards: List<String>? = null
    var timesBestsellerDate: Date? = null
    var commonCore: Boolean? = false
    var chapterized: Boolean? = false
    var titleAcquisitionStatus: String? = null
    var bisacCodes: List<String>? = null
    var metadataSig: String? = null
    // Starts with all 32 bits set. Each defaulted property clears its own bit when read, from
    // title at bit 1 up to metadataSig at bit 24, and a bit still set tells the synthetic
    // constructor to use that property's default.
    var mask0 = -1

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // id clears no mask bit. A JSON null throws here, and an absent key throws missingProperty
        // when the object is built.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> {
          title = nullableStringAdapter.fromJson(reader)
          // 0xfffffffd has only bit 1 clear, so if title is the first key seen, the mask becomes
          // 0xfffffffd.
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          subTitle = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          chapters = listOfChapterAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapters",
              "chapters", reader)
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          description = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          abridgement = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          authors = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("authors",
              "authors", reader)
          mask0 = mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          narrators = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("narrators",
              "narrators", reader)
          mask0 = mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          publisher = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          // The JSON key is actual_size but the property is size, and both names go into the error
          // message.
          size = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("size", "actual_size",
              reader)
          mask0 = mask0 and 0xfffffdff.toInt()
        }
        10 -> {
          coverUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffbff.toInt()
        }
        11 -> {
          sampleUrl = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffff7ff.toInt()
        }
        12 -> {
          runtime = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffefff.toInt()
        }
        13 -> {
          copyright = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffdfff.toInt()
        }
        14 -> {
          series = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("series",
              "series", reader)
          mask0 = mask0 and 0xffffbfff.toInt()
        }
        15 -> {
          gradeLevel = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffff7fff.toInt()
        }
        16 -> {
          streetDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffeffff.toInt()
        }
        17 -> {
          language = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffdffff.toInt()
        }
        18 -> {
          awards = listOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("awards",
              "awards", reader)
          mask0 = mask0 and 0xfffbffff.toInt()
        }
        19 -> {
          timesBestsellerDate = nullableDateAdapter.fromJson(reader)
          mask0 = mask0 and 0xfff7ffff.toInt()
        }
        20 -> {
          commonCore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("commonCore",
              "common_core", reader)
          mask0 = mask0 and 0xffefffff.toInt()
        }
        21 -> {
          chapterized = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("chapterized",
              "chapterized", reader)
          mask0 = mask0 and 0xffdfffff.toInt()
        }
        22 -> {
          titleAcquisitionStatus = nullableStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xffbfffff.toInt()
        }
        23 -> {
          bisacCodes = nullableListOfStringAdapter.fromJson(reader)
          mask0 = mask0 and 0xff7fffff.toInt()
        }
        24 -> {
          metadataSig = nullableStringAdapter.fromJson(reader)
          // metadataSig clears bit 24, the highest bit in use, so bit 0 and bits 25 to 31 are
          // never cleared.
          mask0 = mask0 and 0xfeffffff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()

    // 0xfe000001 is the mask with bits 1 to 24 all cleared, meaning all 24 defaulted properties
    // were present, so the primary constructor is called directly. With only id and title present
    // the mask is 0xfffffffd, and the reflective path below runs instead.
    if (mask0 == 0xfe000001.toInt()) {
      return Content(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          title = title,
          subTitle = subTitle,
          chapters = chapters as List<Chapter>,
          description = description,
          abridgement = abridgement,
          authors = authors as List<String>,
          narrators = narrators as List<String>,
          publisher = publisher,
          size = size as Long,
          coverUrl = coverUrl,
          sampleUrl = sampleUrl,
          runtime = runtime,
          copyright = copyright,
          series = series as List<String>,
          gradeLevel = gradeLevel,
          streetDate = streetDate,
          language = language,
          awards = awards as List<String>,
          timesBestsellerDate = timesBestsellerDate,
          commonCore = commonCore as Boolean,
          chapterized = chapterized as Boolean,
          titleAcquisitionStatus = titleAcquisitionStatus,
          bisacCodes = bisacCodes,
          metadataSig = metadataSig
      )
    } else {
      // These parameter types must match the Content constructor in order, followed by an int mask
      // and the default-constructor marker. Any change to Content's properties must be mirrored
      // here, or getDeclaredConstructor throws NoSuchMethodException.
      @Suppress("UNCHECKED_CAST")
      val localConstructorRef: Constructor<Content>? = this.constructorRef
          ?: Content::class.java.getDeclaredConstructor(String::class.java, String::class.java,
              String::class.java, List::class.java, String::class.java, String::class.java,
              List::class.java, List::class.java, String::class.java, Long::class.java,
              String::class.java, String::class.java, String::class.java, String::class.java,
              List::class.java, String::class.java, java.util.Date::class.java, String::class.java,
              List::class.java, java.util.Date::class.java, Boolean::class.java, Boolean::class.java,
              String::class.java, List::class.java, String::class.java, Integer.TYPE,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also {
            this.constructorRef = it
          }
      // Arguments follow the same order as the type list. mask0 tells the constructor which
      // properties to default, and the trailing null fills the marker parameter.
      return localConstructorRef!!.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          title,
          subTitle,
          chapters,
          description,
          abridgement,
          authors,
          narrators,
          publisher,
          size,
          coverUrl,
          sampleUrl,
          runtime,
          copyright,
          series,
          gradeLevel,
          streetDate,
          language,
          awards,
          timesBestsellerDate,
          commonCore,
          chapterized,
          titleAcquisitionStatus,
          bisacCodes,
          metadataSig,
          mask0,
          null
      )
    }
  }

  /**
   * Names every property in options order. For null values, whether the pair appears in the output
   * depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value: Content?) {
    if (value == null) {
      // Accepts only non-null Content; wrapping the adapter with nullSafe() writes null as JSON
      // null instead.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value.id)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value.title)
    writer.name("sub_title")
    nullableStringAdapter.toJson(writer, value.subTitle)
    writer.name("chapters")
    listOfChapterAdapter.toJson(writer, value.chapters)
    writer.name("description")
    nullableStringAdapter.toJson(writer, value.description)
    writer.name("abridgement")
    nullableStringAdapter.toJson(writer, value.abridgement)
    writer.name("authors")
    listOfStringAdapter.toJson(writer, value.authors)
    writer.name("narrators")
    listOfStringAdapter.toJson(writer, value.narrators)
    writer.name("publisher")
    nullableStringAdapter.toJson(writer, value.publisher)
    writer.name("actual_size")
    // Written under actual_size, the same key fromJson maps back to size, so the output reads back
    // through this adapter.
    longAdapter.toJson(writer, value.size)
    writer.name("cover_url")
    nullableStringAdapter.toJson(writer, value.coverUrl)
    writer.name("sample_url")
    nullableStringAdapter.toJson(writer, value.sampleUrl)
    writer.name("runtime")
    nullableStringAdapter.toJson(writer, value.runtime)
    writer.name("copyright")
    nullableStringAdapter.toJson(writer, value.copyright)
    writer.name("series")
    listOfStringAdapter.toJson(writer, value.series)
    writer.name("grade_level")
    nullableStringAdapter.toJson(writer, value.gradeLevel)
    writer.name("street_date")
    nullableDateAdapter.toJson(writer, value.streetDate)
    writer.name("language")
    nullableStringAdapter.toJson(writer, value.language)
    writer.name("awards")
    listOfStringAdapter.toJson(writer, value.awards)
    writer.name("times_bestseller_date")
    nullableDateAdapter.toJson(writer, value.timesBestsellerDate)
    writer.name("common_core")
    booleanAdapter.toJson(writer, value.commonCore)
    writer.name("chapterized")
    booleanAdapter.toJson(writer, value.chapterized)
    writer.name("title_acquisition_status")
    nullableStringAdapter.toJson(writer, value.titleAcquisitionStatus)
    writer.name("bisac_codes")
    nullableListOfStringAdapter.toJson(writer, value.bisacCodes)
    writer.name("metadata_sig")
    nullableStringAdapter.toJson(writer, value.metadataSig)
    writer.endObject()
  }

  /**
   * 29 is the exact length of GeneratedJsonAdapter(Content): 21 characters of prefix, 7 for the
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(29) {
      append("GeneratedJsonAdapter(").append("Content").append(')')
    }
}
