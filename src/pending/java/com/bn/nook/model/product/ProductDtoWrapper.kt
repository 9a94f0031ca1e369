package com.bn.nook.model.product

import com.bn.gpb.productinfo.v2.ProductInfo
import com.bn.nook.util.DateUtils2
import com.peldavex.entity.DocDTO
import com.peldavex.entity.EntitlementDTO
import com.peldavex.entity.ProductDTO
import com.peldavex.entity.ProductDTOKey
import entitlement.DocUris
import entitlement.ProductUris

/**
 * Wraps a stack key plus up to three optional rows. Any row may be null, and where both rows carry
 * a field, the product row wins over the doc row.
 */
open class ProductDtoWrapper(private val key: ProductDTOKey, private val productDto: ProductDTO?,
        private val docDto: DocDTO?, private val entitlementDto: EntitlementDTO?) : ProductModel() {

    override val subProductEan: String
        get() = key.stackSelector

    override val parentEan: String? get() = productDto?.productEan

    /**
     * Yields path only for parts. Otherwise this is null even when path is set.
     */
    override val partEan: String? get() = if (isPart) path else null

    override val isPart: Boolean get() = productDto?.isSample ?: false

    /**
     * The display status defaults to 0 when both rows are absent, so a bare key counts as
     * standalone.
     */
    override val isStandalone: Boolean get() = displayStatus == 0

    protected override val rawTitle: String? get() = productDto?.subscriptionTitle

    override val sortTitle: String? get() = null

    override val title: String? get() = productDto?.title ?: docDto?.title

    override val path: String?
        get() {
            // The key's ean comes first, so a key with an ean never falls back to either row.
            return key.ean ?: productDto?.ean ?: docDto?.ean
        }

    override val rawFilePath: String? get() = productDto?._data ?: docDto?._data
    protected override val packageFilePath: String? get() = productDto?.packageName
    override val localFileName: String? get() = productDto?.soldBy
    /**
     * Reads -1 when there is no product row, the same default latestVersion uses.
     */
    override val localVersion: Int get() = productDto?.appVersionCode ?: -1
    override val latestVersion: Int get() = productDto?.installedVersionCode ?: -1
    override val versionName: String? get() = productDto?.audioSampleUrl
    override val rawPrice: Float get() = 0f
    override val productInfo: ProductInfo.ProductV2? get() = null
    override val newspaperTitle: String get() = key.shelfName
    override val endPosition: Int get() = productDto?.fileVersion ?: 0
    override val coverImage: String? get() = productDto?.coverImage ?: docDto?.coverImage
    override val thumbnailUrl: String? get() = productDto?.dateCurrentIssue
    override val issueDate: String? get() = productDto?.lendMessage
    override val fileSizeTotal: Long get() = productDto?.lockerDeliveryId ?: -1L
    override val downloadPercent: Int get() = productDto?.downloadProgress ?: 0
    override val productId: Int get() = 0
    /**
     * A stored -1 or a missing value stays -1 instead of being converted.
     */
    override val updateTime: Long get() = parseDbDateOrNone(productDto?.lendOfferExpires)
    override val previewTime: Long get() = 0
    override val statusCode: Int get() = productDto?.mediaDrmId ?: 0
    protected override val lendStatusOverride: Int get() = productDto?.lenderPartyType ?: -1
    override val downloadEan: String? get() = productDto?.subscriptionEan
    /**
     * Size comes from the product row, then the doc row, then 0. Whichever value is picked still
     * goes through estimateFileSize, so a 0 here is not necessarily 0.
     */
    override val fileLength: Long get() = estimateFileSize(productDto?._size ?: docDto?._size ?: 0L)
    override val drmLicense: String? get() = productDto?.mainNarratorLastName
    override val creatorName: String? get() = productDto?.mainAuthorLastName ?: docDto?.mainAuthorLastName
    override val seriesTitle: String? get() = productDto?.seriesTitle
    override val sizeInBytes: Long get() = 0
    override val rentalPeriod: String? get() = docDto?.mimeType
    override val parentTitle: String get() = key.shelfId
    override val coverPath: String? get() = productDto?.shortSynopsis ?: docDto?.shortSynopsis
    /**
     * Joined with one space and trimmed. If one side is null, no stray edge space is left, and if
     * both are null the result is "".
     */
    override val trailerUrl: String get() = "${fileFormat ?: ""} ${drmLicense ?: ""}".trim()
    override val videoUrl: String get() = "${coverThumbnail ?: ""} ${creatorName ?: ""}".trim()
    override val editionName: String?
        get() {
            // A row's content URI plus its _id, for example "<CONTENT_URI>/42". A product row
            // takes precedence over a doc row, and with neither row the result is null.
            productDto?.let {
                return "${ProductUris.CONTENT_URI}/${it._id}"
            }
            docDto?.let {
                return "${DocUris.CONTENT_URI}/${it._id}"
            }
            return null
        }
    override val episodeCount: Int get() = productDto?.ratingCount ?: 0
    /**
     * Missing entitlement maps to the unset-date sentinel, not 0.
     */
    override val duration: Long get() = parseDbDate(entitlementDto?.lastAccessedDate)
    override val pageNumber2: Int get() = entitlementDto?.pageNumber ?: 0
    override val pageCount2: Int get() = productDto?.pageCount ?: docDto?.pageCount ?: 0
    override val fullTitle: String? get() = productDto?.publisher ?: docDto?.publisher
    /**
     * False only for ownership type 7. With no product row the type is 0, so this stays true.
     */
    override val isEntitled: Boolean get() = ownershipType != 7
    override val displayStatus: Int get() = productDto?.lockerStatus ?: docDto?.lockerStatus ?: 0
    override val expirationTime: Long
        get() {
            // Product row date first, then doc row. With neither, the sentinel is returned
            // unconverted.
            return parseDbDate(productDto?.datePublished?.toLong() ?: docDto?.datePublished?.toLong())
        }
    override val brand: String? get() = productDto?.authors ?: docDto?.authors
    override val productKind: Int get() = key.stackType ?: 0
    override val childCount: Int get() = key.stackItemCount
    override val seriesId: String? get() = null
    val productKey: ProductDTOKey get() = key
    override val subtitle: String? get() = productDto?.localCoverImage
    override val isMarkedAsRead: Boolean get() = entitlementDto?.markAsRead ?: false
    protected override fun onActivated() {}

    override fun getChildProduct(index: Int): ProductModel {
        // Resolves the child through the shared cache. Passes this item's lastAccessed and whether
        // an entitlement row exists.
        return ProductStackFactory.ProductCache.getCached(key.stackItemAt(index),
                lastAccessed, entitlementDto != null)
    }

    /**
     * Falls back to lendStatusNone when there is no product row.
     */
    override val lendStatus: Int get() = productDto?.lendingState ?: lendStatusNone
    override val ownershipType: Int get() = productDto?.downloadRestrictionCause ?: 0
    override val rentalExpiry: Long get() = parseDbDateOrNone(productDto?.lendEnds)
    override val contentType: String? get() = productDto?.fulfilmentEan
    override val subscriptionPrice: Float get() = 0f
    override val contentHash: String? get() = null
    override val chapterCount: Int get() = 0
    override val isAvailableForPurchase: Boolean get() = false
    override val alternateEan: String? get() = null
    override val supplementalEan: String? get() = null
    override val isEncrypted: Boolean get() = productDto?.lendable ?: false
    override val rating: Float get() = productDto?.rating ?: 0.0f
    override val bitrate: Int get() = 0
    override val basePrice: Float get() = 0f
    override val format: Int get() = productDto?.productType ?: docDto?.productType ?: 0
    override val pageCount: Int get() = 0
    override val watchedCount: Int get() = 0
    override val fileId: String? get() = productDto?.licenseKey
    override val lastReadTime: Long get() = 0
    override val alternatePath: String? get() = if (isInCollection) path else null
    override val contentUrl: String? get() = null
    override val edition: String? get() = productDto?.deliveryFrequency
    /**
     * Always equals duration, so both read the entitlement's last-accessed date.
     */
    override val dateAdded: Long get() = duration
    override val hasPreview: Boolean get() = false
    override val alternateTitle: String? get() = if (hasLocalEan()) path else null
    /**
     * Null when there are no stored bytes and also when parsing them fails. A failure only prints
     * the stack trace and never throws to the caller.
     */
    override val chapters: List<ProductInfo.Chapterv1>? get() {
        val chapterBytes = productDto?.chapters
        if (chapterBytes != null) {
            return try {
                ProductInfo.LibraryAudioInfoV1.parseFrom(chapterBytes).chapterList
            } catch (ipe: Exception) {
                ipe.printStackTrace()
                null
            }
        }
        return null
    }
    override val audioFormat: String? get() = productDto?.supportEmail
    override val discountPrice: Float get() = 0f
    override val tags: String? get() = productDto?.installedVersionString
    override val listPrice: Float get() = 0f
    override val isLendable: Boolean get() = false
    override val rentalEndTime: Long get() = 0
    override val secondaryEan: String? get() = null
    override val archiveEan: String? get() = null
    override val contributors: List<com.bn.gpb.productinfo.ProductInfo.ContributorV1>?
        get() {
            // Same contract as chapters: absent or unparseable bytes give null, and the exception
            // is printed rather than rethrown.
            val contributorBytes = productDto?.contributors
            if (contributorBytes != null) {
                return try {
                    ProductInfo.LibraryProductV2.parseFrom(contributorBytes).contributorsList
                } catch (ipe: Exception) {
                    ipe.printStackTrace()
                    null
                }
            }
            return null
        }
    override val trailerEan: String? get() = null
    override val purchaseStatus: Int get() = productDto?.purchaseStatus ?: -1
    override val relatedEans: List<String>? get() = null
    override val timeAdded: Long
        get() {
            return parseDbDate(productDto?.dateAdded?.toLong() ?: docDto?.dateAdded?.toLong())
        }
    override val firstPlayTime: Long get() = 0
    override val searchTerms: List<String>? get() = null
    override val language: String? get() = productDto?.lendee
    override val kidsEndAge: Int get() = productDto?.ageRangeMax ?: 0
    override val startPosition: Int get() = 0
    override val lastModified: Long get() = parseDbDate(entitlementDto?.timeAdded)
    override val ean2: String? get() = productDto?.formatCode
    override val purchaseOptions: List<ProductInfo.PurchaseOption>? get() = null
    override val seriesNumber: String? get() = productDto?.analytics
    override val isPreorder: Boolean get() = false
    override val closedCaptions: List<ProductInfo.ClosedCaption>? get() = null
    override val isSubscriptionItem: Boolean get() = productDto?.requiresConnectivity ?: false
    override val currencyCode: String? get() = null
    override val supplementalUrl: String? get() = null
    override val subType: String? get() = productDto?.productSubTypeCode
    override val contentId: String? get() = productDto?.supportUrl
    override val kidsStartAge: Int get() = productDto?.ageRangeMin ?: 0
    override val rentalType: String? get() = null
    override val partId: String? get() = productDto?.audioBookID
    override val rentalPrice: Float get() = 0f
    override val authorityName: String? get() = productDto?.className
    override val supportedDeviceVersion: String? get() = productDto?.supportedDeviceVersion
    override val launcherType: String? get() = productDto?.launcherType ?: docDto?.launcherType
    override val sampleDuration: Long get() = 0
    override val downloadStartTime: Long get() = parseDbDateOrNone(productDto?.lendStarts)
    override val author: String? get() = productDto?.contentUrl
    override val trackNumber: Int get() = productDto?.seriesId ?: -1
    override val phone: String? get() = productDto?.supportPhone
    override val categoryName: String? get() = productDto?.category
    override val ratings: List<ProductInfo.RatingInfo>? get() = null
    override val movieRating: String? get() = null
    override val rentalOfferExpiry: Long get() = 0
    override val lastAccessed: Long get() = entitlementDto?.profileId ?: 0
    override val startPositionFormatted: String? get() = null
    override val endPositionFormatted: String? get() = null
    override val formatLabel: String? get() = productDto?._id
    override val isDownloadMode: Boolean get() = false
    override val orientation: Int get() = productDto?.seriesNumber ?: -1
    override val seriesNumberText: String? get() = productDto?.thumbImage ?: docDto?.thumbImage
    override val seriesEans: List<String>? get() = null
    override val downloadMessage: String? get() = null
    override val publisher: String? get() = productDto?.version
    override val publisherName: String? get() = productDto?.lender
    override val publisherId: String? get() = productDto?.narrators
    protected override val hasLocalCopy: Boolean get() = productDto?.isComingSoon ?: false
    override val isDownloadRestricted: Boolean get() = false
    /**
     * True whenever either row exists, whatever the row's content.
     */
    override val isRentable: Boolean get() = productDto != null || docDto != null
    override val isOwned: Boolean get() = productDto?.isDownloadable ?: false
    override val isLocallyOwned: Boolean get() = productDto?.isSubscription ?: false
    override val isDownloadable: Boolean get() = productDto?.isMature ?: false
    /**
     * Always the same value as thumbnailUrl.
     */
    override val sku: String? get() = thumbnailUrl
    override val priceValue: Float get() = 0f
    override val creator: String? get() = productDto?.language
    override val coverThumbnail: String? get() = productDto?.mainAuthorFirstName ?: docDto?.mainAuthorFirstName
    override val fileFormat: String? get() = productDto?.mainNarratorFirstName
    override val runtime2: String? get() = productDto?.audioRuntime
    override val editionType: String? get() =
        productDto?.editionType

    override val localThumbImage: String? get() = productDto?.localThumbImage
    override val offsetRmsdk: String? get() = entitlementDto?.offsetRMSDK
    override val fulfilmentEan: String? get() = productDto?.fulfilmentEan
    override val isPartDownloaded: Boolean get() = productDto?.isPartDownloaded ?: false

    companion object {
        // -9223372036854775807L marks an unset date and is passed through unchanged.
        fun parseDbDate(date: Long?): Long {
            // Null also maps to the sentinel. For example, parseDbDate(null) and
            // parseDbDate(-9223372036854775807L) both return -9223372036854775807L without calling
            // toMillis.
            return if (date != null && date != -9223372036854775807L) DateUtils2.toMillis(date)
                else -9223372036854775807L
        }

        /**
         * Same pattern with -1 as the "none" marker: null or -1 returns -1, and anything else is
         * converted.
         */
        fun parseDbDateOrNone(date: Long?): Long {
            return if (date != null && date != -1L) DateUtils2.toMillis(date) else -1L
        }
    }
}
