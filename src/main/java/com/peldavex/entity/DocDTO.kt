package com.peldavex.entity

import android.database.Cursor
import kotlin.reflect.KParameter

data class DocDTO(
    val _id: String?,
    val ean: String?,
    val _data: String?,
    val _size: Long?,
    val productType: Int?,
    val mimeType: String?,
    val lockerStatus: Int?,
    val title: String?,
    val authors: String?,
    val mainAuthorFirstName: String?,
    val mainAuthorMiddleName: String?,
    val mainAuthorLastName: String?,
    val publisher: String?,
    val dateAdded: Long?,
    val dateModified: Long?,
    val datePublished: Long?,
    val thumbImage: String?,
    val coverImage: String?,
    val launcherType: String?,
    val shortSynopsis: String?,
    val pageCount: Int?
) {
    companion object {

        /**
         * Built once on first access; lazy's default lock stops concurrent first reads from
         * building it twice.
         */
        val projection: String by lazy { DTO.generateProjection(DocDTO::class) }

        /**
         * Cached once and reused for every row read.
         */
        private val sParameters: Map<String, KParameter> by lazy { DTO.generateParameters(DocDTO::class) }

        fun from(cursor: Cursor): DocDTO {
            // The cast throws on a null or other result, so this never returns null.
            return DTO.from(DocDTO::class, sParameters, cursor) as DocDTO
        }
    }
}
