package com.peldavex.entity

import android.database.Cursor
import kotlin.reflect.KParameter

/**
 * Being a data class, equals and hashCode compare chapters and contributors by array reference,
 * not by content. So two instances holding equal bytes are not equal. Every argument must be
 * passed, since no parameter has a default.
 */
data class ProductDTO(
    val _id: String?,
    val ean: String?,
    val productEan: String?,
    val subscriptionEan: String?,
    val fulfilmentEan: String?,
    val _data: String?,
    val _size: Long?,
    val productType: Int?,
    val formatCode: String?,
    val purchaseStatus: Int?,
    val title: String?,
    val authors: String?,
    val mainAuthorFirstName: String?,
    val mainAuthorMiddleName: String?,
    val mainAuthorLastName: String?,
    val publisher: String?,
    val datePublished: Long?,
    val dateAdded: Long?,
    val thumbImage: String?,
    val coverImage: String?,
    val rating: Float?,
    val isSubscription: Boolean?,
    val isSample: Boolean?,
    val lockerDeliveryId: Long?,
    val lockerStatus: Int?,
    val shortSynopsis: String?,
    val lendable: Boolean?,
    val lendingState: Int?,
    val category: String?,
    val pageCount: Int?,
    val ratingCount: Int?,
    val localThumbImage: String?,
    val localCoverImage: String?,
    val launcherType: String?,
    val isDownloadable: Boolean?,
    val isComingSoon: Boolean?,
    val deliveryFrequency: String?,
    val seriesTitle: String?,
    val soldBy: String?,
    val productSubTypeCode: String?,
    val subscriptionTitle: String?,
    val dateCurrentIssue: String?,
    val lenderPartyType: Int?,
    val downloadRestrictionCause: Int?,
    val analytics: String?,
    val isMature: Boolean?,
    val ageRangeMin: Int?,
    val ageRangeMax: Int?,
    val seriesId: Int?,
    val seriesNumber: Int?,
    val version: String?,
    val supportedDeviceVersion: String?,
    val requiresConnectivity: Boolean?,
    val supportPhone: String?,
    val supportEmail: String?,
    val supportUrl: String?,
    val packageName: String?,
    val className: String?,
    val installedVersionCode: Int?,
    val installedVersionString: String?,
    val appVersionCode: Int?,
    val lendee: String?,
    val lender: String?,
    val lendMessage: String?,
    val lendOfferExpires: Long?,
    val lendStarts: Long?,
    val lendEnds: Long?,
    val contentUrl: String?,
    val language: String?,
    val chapters: ByteArray?,
    val audioBookID: String?,
    val audioRuntime: String?,
    val audioSampleUrl: String?,
    val licenseKey: String?,
    val narrators: String?,
    val mainNarratorFirstName: String?,
    val mainNarratorMiddleName: String?,
    val mainNarratorLastName: String?,
    val downloadProgress: Int?,
    val editionType: String?,
    val contributors: ByteArray?,
    val isPartDownloaded: Boolean?,
    val fileVersion: Int?,
    val mediaDrmId: Int?,
) {

    // These caches belong to the class, not to any instance, so every row converted shares them.
    companion object {
        // Constructor parameters by name, used to build instances from cursor rows
        private val sParameters: Map<String, KParameter> by lazy { DTO.generateParameters(ProductDTO::class) }
        /**
         * Computed once on first access and then reused. Kotlin's default lazy is synchronized, so
         * concurrent first reads build it only once.
         */
        val projection: String by lazy { DTO.generateProjection(ProductDTO::class) }
        /**
         * The cast throws if DTO.from returns null or a different type, so callers never receive a
         * null ProductDTO.
         */
        fun from(cursor: Cursor) =
            DTO.from(ProductDTO::class, sParameters, cursor) as ProductDTO
    }
}
