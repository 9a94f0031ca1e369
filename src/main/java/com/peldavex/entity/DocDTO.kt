/*
 * Models one document row as a data class whose properties are all nullable and each tagged with a
 * column name. The companion object passes the class to DTO helpers, which build a projection
 * string and a parameter map once. It then turns cursor rows into DocDTO instances using that
 * shared map.
 */
package com.peldavex.entity

import android.database.Cursor
import kotlin.reflect.KParameter

/**
 * Each constructor parameter names the column it maps to, and property names can differ from
 * column names; for example, productType maps to product_type.
 */
data class DocDTO(
    @DTO.Column("_id")
    val _id: String?,
    @DTO.Column("ean")
    val ean: String?,
    @DTO.Column("_data")
    val _data: String?,
    @DTO.Column("_size")
    val _size: Long?,
    @DTO.Column("product_type")
    val productType: Int?,
    @DTO.Column("mime_type")
    val mimeType: String?,
    @DTO.Column("locker_status")
    val lockerStatus: Int?,
    @DTO.Column("title")
    val title: String?,
    @DTO.Column("authors")
    val authors: String?,
    @DTO.Column("mainAuthorFirstName")
    val mainAuthorFirstName: String?,
    @DTO.Column("mainAuthorMiddleName")
    val mainAuthorMiddleName: String?,
    @DTO.Column("mainAuthorLastName")
    val mainAuthorLastName: String?,
    @DTO.Column("publisher")
    val publisher: String?,
    @DTO.Column("date_added")
    val dateAdded: Long?,
    @DTO.Column("date_modified")
    val dateModified: Long?,
    @DTO.Column("date_published")
    val datePublished: Long?,
    @DTO.Column("thumb_image")
    val thumbImage: String?,
    @DTO.Column("cover_image")
    val coverImage: String?,
    @DTO.Column("launcher_type")
    val launcherType: String?,
    @DTO.Column("short_synopsis")
    val shortSynopsis: String?,
    @DTO.Column("page_count")
    val pageCount: Int?
) {
    companion object {

        /**
         * Computed on first access and then reused; Kotlin's default lazy mode is synchronized, so
         * concurrent first reads compute it only once.
         */
        val projection: String by lazy { DTO.generateProjection(DocDTO::class) }

        /**
         * Private and built once on first use, so calls to from reuse the same map instead of
         * rebuilding it for each row.
         */
        private val sParameters: Map<String, KParameter> by lazy { DTO.generateParameters(DocDTO::class) }

        fun from(cursor: Cursor): DocDTO {
            // The cast throws ClassCastException if DTO.from returns anything other than a DocDTO.
            return DTO.from(DocDTO::class, sParameters, cursor) as DocDTO
        }
    }
}
