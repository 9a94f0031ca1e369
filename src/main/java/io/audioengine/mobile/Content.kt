/*
 * Holds an audiobook as the service describes it. Only the id is required; every other field has a
 * default: null for texts and dates, empty lists for chapters, authors, narrators, series and
 * awards, 0 for size and false for flags. Moshi's generated adapter maps it to and from JSON, and
 * DatabaseHelper's CONTENT_MAPPER rebuilds one from a stored row.
 */
package io.audioengine.mobile

import com.squareup.moshi.JsonClass
import java.util.Date

/**
 * An audiobook as the service describes it: its chapters and catalogue data. ContentJsonAdapter
 * reads and writes it under the service's JSON names.
 */
@JsonClass(generateAdapter = true)
data class Content(
    val id: String,
    val title: String? = null,
    val subTitle: String? = null,
    val chapters: List<Chapter> = emptyList(),
    val description: String? = null,
    val abridgement: String? = null,
    val authors: List<String> = emptyList(),
    val narrators: List<String> = emptyList(),
    val publisher: String? = null,
    val size: Long = 0,
    val coverUrl: String? = null,
    val sampleUrl: String? = null,
    val runtime: String? = null,
    val copyright: String? = null,
    val series: List<String> = emptyList(),
    val gradeLevel: String? = null,
    val streetDate: Date? = null,
    val language: String? = null,
    val awards: List<String> = emptyList(),
    val timesBestsellerDate: Date? = null,
    val commonCore: Boolean = false,
    val chapterized: Boolean = false,
    val titleAcquisitionStatus: String? = null,
    val bisacCodes: List<String>? = null,
    val metadataSig: String? = null) {

    class Builder {
        private var id: String = ""

        fun id(id: String) = apply { this.id = id }

        /**
         * The Content built carries only the id last given to id(); every other field keeps its
         * constructor default, for example an empty chapter list and a null title.
         */
        fun build(): Content = Content(id = id)
    }

    companion object {
        @JvmStatic
        fun builder(): Builder = Builder()
    }
}
