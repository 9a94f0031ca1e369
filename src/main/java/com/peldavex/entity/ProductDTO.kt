/*
 * Holds one product record read from a database cursor, with one nullable property for each column
 * and the column name attached to each constructor parameter through DTO.Column. The companion
 * object passes ProductDTO::class to the DTO helpers. From that class it builds a map of
 * constructor parameters and a projection string, each once and only when first used. from(cursor)
 * hands the class, the cached parameter map and the cursor to DTO.from, then casts the result to
 * ProductDTO. The record's shape depends on the constructor parameters and their DTO.Column names,
 * so adding, renaming or retyping a column here changes what the helpers compute from the class.
 */
package com.peldavex.entity

import android.database.Cursor
import kotlin.reflect.KParameter

/**
 * Every parameter is nullable with no default, so a column that holds null can still produce an
 * instance, and a caller must handle null for any field. Because chapters and contributors are
 * ByteArray, the equals and hashCode generated for this data class compare those two fields by
 * array identity, not content. So two instances built from identical rows are not equal unless
 * those fields are null or share the same array.
 */
data class ProductDTO(
    @DTO.Column("_id")
    val _id: String?,
    @DTO.Column("ean")
    val ean: String?,
    @DTO.Column("productEAN")
    val productEan: String?,
    @DTO.Column("subscription_ean")
    val subscriptionEan: String?,
    @DTO.Column("fulfilment_ean")
    val fulfilmentEan: String?,
    @DTO.Column("_data")
    val _data: String?,
    @DTO.Column("_size")
    val _size: Long?,
    @DTO.Column("product_type")
    val productType: Int?,
    @DTO.Column("format_code")
    val formatCode: String?,
    @DTO.Column("purchase_status")
    val purchaseStatus: Int?,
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
    @DTO.Column("date_published")
    val datePublished: Long?,
    @DTO.Column("date_added")
    val dateAdded: Long?,
    @DTO.Column("thumb_image")
    val thumbImage: String?,
    @DTO.Column("cover_image")
    val coverImage: String?,
    @DTO.Column("rating")
    val rating: Float?,
    @DTO.Column("isSubscription")
    val isSubscription: Boolean?,
    @DTO.Column("isSample")
    val isSample: Boolean?,
    @DTO.Column("locker_delivery_id")
    val lockerDeliveryId: Long?,
    @DTO.Column("locker_status")
    val lockerStatus: Int?,
    @DTO.Column("short_synopsis")
    val shortSynopsis: String?,
    @DTO.Column("lendable")
    val lendable: Boolean?,
    @DTO.Column("lending_state")
    val lendingState: Int?,
    @DTO.Column("category")
    val category: String?,
    @DTO.Column("page_count")
    val pageCount: Int?,
    @DTO.Column("rating_count")
    val ratingCount: Int?,
    @DTO.Column("local_thumb_image")
    val localThumbImage: String?,
    @DTO.Column("local_cover_image")
    val localCoverImage: String?,
    @DTO.Column("launcher_type")
    val launcherType: String?,
    @DTO.Column("isDownloadable")
    val isDownloadable: Boolean?,
    @DTO.Column("isComingSoon")
    val isComingSoon: Boolean?,
    @DTO.Column("DeliveryFrequency")
    val deliveryFrequency: String?,
    @DTO.Column("seriesTitle")
    val seriesTitle: String?,
    @DTO.Column("soldBy")
    val soldBy: String?,
    @DTO.Column("productSubTypeCode")
    val productSubTypeCode: String?,
    @DTO.Column("subscriptionTitle")
    val subscriptionTitle: String?,
    @DTO.Column("date_current_issue")
    val dateCurrentIssue: String?,
    @DTO.Column("lenderPartyType")
    val lenderPartyType: Int?,
    @DTO.Column("downloadRestrictionCause")
    val downloadRestrictionCause: Int?,
    @DTO.Column("analytics")
    val analytics: String?,
    @DTO.Column("isMature")
    val isMature: Boolean?,
    @DTO.Column("ageRangeMin")
    val ageRangeMin: Int?,
    @DTO.Column("ageRangeMax")
    val ageRangeMax: Int?,
    @DTO.Column("seriesId")
    val seriesId: Int?,
    @DTO.Column("seriesNumber")
    val seriesNumber: Int?,
    @DTO.Column("version")
    val version: String?,
    @DTO.Column("supportedDeviceVersion")
    val supportedDeviceVersion: String?,
    @DTO.Column("requiresConnectivity")
    val requiresConnectivity: Boolean?,
    @DTO.Column("supportPhone")
    val supportPhone: String?,
    @DTO.Column("supportEmail")
    val supportEmail: String?,
    @DTO.Column("supportUrl")
    val supportUrl: String?,
    @DTO.Column("packageName")
    val packageName: String?,
    @DTO.Column("className")
    val className: String?,
    @DTO.Column("installedVersionCode")
    val installedVersionCode: Int?,
    @DTO.Column("installedVersionString")
    val installedVersionString: String?,
    @DTO.Column("appVersionCode")
    val appVersionCode: Int?,
    @DTO.Column("lendee")
    val lendee: String?,
    @DTO.Column("lender")
    val lender: String?,
    @DTO.Column("lend_message")
    val lendMessage: String?,
    @DTO.Column("lend_offer_expires")
    val lendOfferExpires: Long?,
    @DTO.Column("lend_starts")
    val lendStarts: Long?,
    @DTO.Column("lend_ends")
    val lendEnds: Long?,
    @DTO.Column("content_url")
    val contentUrl: String?,
    @DTO.Column("language")
    val language: String?,
    @DTO.Column("chapters")
    val chapters: ByteArray?,
    @DTO.Column("audioBookID")
    val audioBookID: String?,
    @DTO.Column("audio_runtime")
    val audioRuntime: String?,
    @DTO.Column("audio_sample_url")
    val audioSampleUrl: String?,
    @DTO.Column("licenseKey")
    val licenseKey: String?,
    @DTO.Column("narrators")
    val narrators: String?,
    @DTO.Column("mainNarratorFirstName")
    val mainNarratorFirstName: String?,
    @DTO.Column("mainNarratorMiddleName")
    val mainNarratorMiddleName: String?,
    @DTO.Column("mainNarratorLastName")
    val mainNarratorLastName: String?,
    @DTO.Column("downloadProgress")
    val downloadProgress: Int?,
    @DTO.Column("editionType")
    val editionType: String?,
    @DTO.Column("contributors")
    val contributors: ByteArray?,
    @DTO.Column("isPartDownloaded")
    val isPartDownloaded: Boolean?,
    @DTO.Column("fileVersion")
    val fileVersion: Int?,
    @DTO.Column("mediaDrmId")
    val mediaDrmId: Int?,
) {

    // Both lazy delegates use Kotlin's default synchronized mode. The parameter map and the
    // projection are therefore each computed at most once per class load, even when several
    // threads reach them first at the same time. After that, every call reuses the cached value.
    companion object {
        // Constructor parameters by name, used to build instances from cursor rows
        private val sParameters: Map<String, KParameter> by lazy { DTO.generateParameters(ProductDTO::class) }
        /**
         * This is derived from the same class the parameter map comes from. It is built on first
         * access and then shared by all callers, so changes to the constructor's columns show up
         * here without further edits.
         */
        val projection: String by lazy { DTO.generateProjection(ProductDTO::class) }
        /**
         * This depends on the lazily built parameter map, so the first call here also triggers
         * that map's construction. The unchecked cast `as ProductDTO` throws if DTO.from returns
         * null or an object of another type. The cursor is passed through unchanged, and nothing
         * here moves or closes it.
         */
        fun from(cursor: Cursor) =
            DTO.from(ProductDTO::class, sParameters, cursor) as ProductDTO
    }
}
