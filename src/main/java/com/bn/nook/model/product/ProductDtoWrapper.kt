/*
 * Adapts a product key plus up to three nullable database records (product, document, entitlement)
 * to the ProductModel getters. Most getters read the product record first, then fall back to the
 * document record, then to a fixed default such as null, 0 or -1; a few read only the key or the
 * entitlement record. Many getters are defined through other getters of this class, so changing
 * one field read changes every getter chained to it. Stored dates pass through the two companion
 * parsers, which keep their own sentinel values instead of converting them.
 */
package com.bn.nook.model.product

import app.product.cursor.ProductCache
import com.bn.gpb.productinfo.v2.ProductInfo
import com.bn.nook.util.DateUtils2
import com.peldavex.entity.DocDTO
import com.peldavex.entity.EntitlementDTO
import com.peldavex.entity.ProductDTO
import com.peldavex.entity.ProductDTOKey
import entitlement.DocUris
import entitlement.ProductUris

/**
 * Only the key is required and any of the three records may be null. With all three absent, most
 * getters return their defaults, isRentable is false and isStandalone is true.
 */
open class ProductDtoWrapper(private val key: ProductDTOKey, private val productDto: ProductDTO?,
        private val docDto: DocDTO?, private val entitlementDto: EntitlementDTO?) : ProductModel() {

    override fun getSubProductEan(): String? = key.stackSelector

    override fun getParentEan(): String? = productDto?.productEan

    /**
     * Returns getPath only when the product record is flagged as a sample. With no product record,
     * isPart is false, so this is null.
     */
    override fun getPartEan(): String? = if (isPart) path else null

    override fun isPart(): Boolean = productDto?.isSample ?: false

    /**
     * getDisplayStatus takes the product record's lockerStatus, else the document's, else 0, so a
     * wrapper with neither record counts as standalone and therefore also as sideloaded.
     */
    override fun isStandalone(): Boolean = displayStatus == 0
    // The product card asks under these names, as LockerProduct answers them.
    override fun isSideloaded(): Boolean = isStandalone
    override fun isSample(): Boolean = isPart
    override fun getCoverUrl(): String? = coverImage
    override fun getImageUrl(): String? = coverImage
    override fun getCoverImageUri(): String? = coverImage

    override fun getRawTitle(): String? = productDto?.subscriptionTitle
    /** A periodical's main title (getDisplayTitle, the cover's subscription title) is its subscription's title. */
    protected override fun getMainTitle(): String? = rawTitle

    override fun getSortTitle(): String? = null

    /**
     * Prefers the product record's title. The document's title is used only when there is no
     * product record or its title is null.
     */
    override fun getTitle(): String? = productDto?.title ?: docDto?.title

    /**
     * The key's ean wins over either record's ean, so a key built with an ean keeps that value
     * even when the records carry another.
     */
    override fun getPath(): String? {
            return key.ean ?: productDto?.ean ?: docDto?.ean
        }

    override fun getRawFilePath(): String? = productDto?._data ?: docDto?._data
    override fun getLocalFilePathRaw(): String? = rawFilePath
    /** Under the names a copy of it (ParcelableProduct.fromProduct) asks for, as LockerProduct answers them. */
    override fun getLockerStatus(): Int = getDisplayStatus()
    override fun getProductEan(): String? = getParentEan()
    override fun getFormatCode(): String? = getEan2()
    override fun getShortSynopsis(): String? = getCoverPath()
    override fun getLockerDeliveryId(): Long = getFileSizeTotal()
    override fun isSubscribed(): Boolean = isDownloadRestricted()
    override fun getMainAuthor(): String? = getVideoUrl()
    override fun isCCAvailable(): Boolean = isAvailableForPurchase()
    override fun getAudioBookId(): String? = getPartId()
    override fun getLicenseKey(): String? = getFileId()
    override fun getNarrator(): String? = getPublisherId()
    override fun getMainNarrator(): String? = getTrailerUrl()
    override fun getFileVersion(): Int = getEndPosition()
    protected override fun getPackageFilePath(): String? = productDto?.packageName
    override fun getLocalFileName(): String? = productDto?.soldBy
    /**
     * Both version getters return -1 when there is no product record or the column is null, which
     * keeps that case apart from a stored version of 0.
     */
    override fun getLocalVersion(): Int = productDto?.appVersionCode ?: -1
    override fun getLatestVersion(): Int = productDto?.installedVersionCode ?: -1
    override fun getVersionName(): String? = productDto?.audioSampleUrl
    override fun getRawPrice(): Float = 0f
    override fun getProductInfo(): ProductInfo.ProductV2? = null
    /**
     * getProductInfo in this class always returns null, so this is null here unless a subclass
     * overrides getProductInfo.
     */
    override fun getLinkedEan(): String? = productInfo?.ean
    override fun getNewspaperTitle(): String? = key.shelfName
    /** A shelf's group title (group kind 3) is its name. */
    override fun getSupplementTitle(): String? = key.shelfName
    override fun getEndPosition(): Int = productDto?.fileVersion ?: 0
    override fun getCoverImage(): String? = productDto?.coverImage ?: docDto?.coverImage
    override fun getThumbnailUrl(): String? = productDto?.dateCurrentIssue
    override fun getIssueDate(): String? = productDto?.lendMessage
    override fun getFileSizeTotal(): Long = productDto?.lockerDeliveryId ?: -1L
    override fun getDownloadPercent(): Int = productDto?.downloadProgress ?: 0
    override fun getProductId(): Int = 0
    /**
     * Lend-related dates go through parseDbDateOrNone, so a missing record or column and a stored
     * -1 all come back as -1 rather than being converted.
     */
    override fun getUpdateTime(): Long = parseDbDateOrNone(productDto?.lendOfferExpires)
    override fun getPreviewTime(): Long = 0
    override fun getStatusCode(): Int = productDto?.mediaDrmId ?: 0
    protected override fun getLendStatusOverride(): Int = productDto?.lenderPartyType ?: -1
    override fun getDownloadEan(): String? = productDto?.subscriptionEan
    /**
     * Hands the stored size (product record first, then document, else 0) to estimateFileSize;
     * getFileSize below returns the same stored value without that step.
     */
    override fun getFileLength(): Long = estimateFileSize(productDto?._size ?: docDto?._size ?: 0L)
    /** The stored size, as LockerProduct answers it (a copy's getFileLength estimates from it). */
    override fun getFileSize(): Long = productDto?._size ?: docDto?._size ?: 0L
    override fun getDrmLicense(): String? = productDto?.mainNarratorLastName
    override fun getCreatorName(): String? = productDto?.mainAuthorLastName ?: docDto?.mainAuthorLastName
    override fun getSeriesTitle(): String? = productDto?.seriesTitle
    override fun getSizeInBytes(): Long = 0
    override fun getRentalPeriod(): String? = docDto?.mimeType
    override fun getParentTitle(): String? = key.shelfId
    // The library opens a shelf's tile by its shelf id, which the key holds.
    override fun getShelfId(): String? = key.shelfId
    override fun getCoverPath(): String? = productDto?.shortSynopsis ?: docDto?.shortSynopsis
    /**
     * Joins two nullable strings with a space and trims the result, so a missing part leaves no
     * stray space: fileFormat "A" with no drmLicense gives "A", and both missing give an empty
     * string, never null. getVideoUrl below follows the same rule.
     */
    override fun getTrailerUrl(): String = "${fileFormat ?: ""} ${drmLicense ?: ""}".trim()
    override fun getVideoUrl(): String = "${coverThumbnail ?: ""} ${creatorName ?: ""}".trim()
    /**
     * Builds a content URI for whichever record is present, preferring the product record: a
     * product record with _id 12 gives PRODUCTS_URI followed by /12, a lone document record gives
     * the DocUris form, and neither gives null.
     */
    override fun getEditionName(): String? {
            productDto?.let {
                return "${ProductUris.PRODUCTS_URI}/${it._id}"
            }
            docDto?.let {
                return "${DocUris.CONTENT_URI}/${it._id}"
            }
            return null
        }
    override fun getEpisodeCount(): Int = productDto?.ratingCount ?: 0
    /**
     * Entitlement dates use parseDbDate, whose sentinel is the large negative value rather than
     * -1; with no entitlement record the date is null and that sentinel is returned.
     */
    override fun getDuration(): Long = parseDbDate(entitlementDto?.lastAccessedDate)
    override fun getPageNumber2(): Int = entitlementDto?.pageNumber ?: 0
    override fun getPageCount2(): Int = productDto?.pageCount ?: docDto?.pageCount ?: 0
    override fun getFullTitle(): String? = productDto?.publisher ?: docDto?.publisher
    /**
     * getOwnershipType falls back to 0 without a product record, so such a wrapper counts as
     * entitled; only the exact stored value 7 makes this false.
     */
    override fun isEntitled(): Boolean = ownershipType != 7
    override fun getDisplayStatus(): Int = productDto?.lockerStatus ?: docDto?.lockerStatus ?: 0
    /**
     * Uses the product record's datePublished when that record is present and the value is
     * non-null, else the document's; either one is widened with toLong before parseDbDate.
     */
    override fun getExpirationTime(): Long {
            return parseDbDate(productDto?.datePublished?.toLong() ?: docDto?.datePublished?.toLong())
        }
    override fun getBrand(): String? = productDto?.authors ?: docDto?.authors
    /**
     * Falls back to 0 when the key carries no stack type.
     */
    override fun getProductKind(): Int = key.stackType ?: 0
    // The key's stack type is the group kind (isStack is groupKind != 0), as in LockerProduct.
    override fun getGroupKind(): Int = stackType
    override fun getChildCount(): Int = key.stackItemCount
    override fun getSeriesId(): String? = null
    val productKey: ProductDTOKey get() = key
    override fun getSubtitle(): String? = productDto?.localCoverImage
    override fun isMarkedAsRead(): Boolean = entitlementDto?.markAsRead ?: false
    protected override fun onActivated() {}

    /**
     * Resolves a child from the key's stack item at index through ProductCache, passing this
     * wrapper's lastAccessed value (the entitlement record's profileId, or 0) and whether an
     * entitlement record is present.
     */
    override fun getChildProduct(index: Int): ProductModel? {
        return ProductCache.getCached(key.stackItemAt(index),
                lastAccessed, entitlementDto != null)
    }

    /**
     * lendStatusNone comes from ProductModel and is returned both when there is no product record
     * and when its lendingState is null.
     */
    override fun getLendStatus(): Int = productDto?.lendingState ?: lendStatusNone
    override fun getOwnershipType(): Int = productDto?.downloadRestrictionCause ?: 0
    override fun getRentalExpiry(): Long = parseDbDateOrNone(productDto?.lendEnds)
    override fun getContentType(): String? = productDto?.fulfilmentEan
    override fun getSubscriptionPrice(): Float = 0f
    override fun getContentHash(): String? = null
    override fun getChapterCount(): Int = 0
    override fun isAvailableForPurchase(): Boolean = false
    override fun getAlternateEan(): String? = null
    override fun getSupplementalEan(): String? = null
    override fun isEncrypted(): Boolean = productDto?.lendable ?: false
    override fun getRating(): Float = productDto?.rating ?: 0.0f
    override fun getBitrate(): Int = 0
    override fun getBasePrice(): Float = 0f
    override fun getFormat(): Int = productDto?.productType ?: docDto?.productType ?: 0
    override fun getPageCount(): Int = 0
    override fun getWatchedCount(): Int = 0
    override fun getFileId(): String? = productDto?.licenseKey
    override fun getLastReadTime(): Long = 0
    /**
     * Like getPartEan and getAlternateTitle, this exposes getPath only while its condition holds
     * and returns null otherwise.
     */
    override fun getAlternatePath(): String? = if (isInCollection) path else null
    override fun getContentUrl(): String? = null
    override fun getEdition(): String? = productDto?.deliveryFrequency
    /**
     * Resolves through getDuration, so the added date is the entitlement record's lastAccessedDate
     * after parseDbDate.
     */
    override fun getDateAdded(): Long = duration
    override fun hasPreview(): Boolean = false
    override fun getAlternateTitle(): String? = if (hasLocalEan()) path else null
    /**
     * The chapters column holds a serialized LibraryAudioInfoV1 message. A missing column yields
     * null, and any exception while parsing is printed and also becomes null, so callers cannot
     * tell bad bytes from absent ones.
     */
    override fun getChapters(): List<ProductInfo.Chapterv1>? {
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
    override fun getAudioFormat(): String? = productDto?.supportEmail
    override fun getDiscountPrice(): Float = 0f
    override fun getTags(): String? = productDto?.installedVersionString
    override fun getListPrice(): Float = 0f
    override fun isLendable(): Boolean = false
    override fun getRentalEndTime(): Long = 0
    // As PurchasableProduct: only a running rental's countdown badge is redrawn on refresh.
    override fun needsRefresh(): Boolean = rentalEndTime >= System.currentTimeMillis()
    override fun getSecondaryEan(): String? = null
    override fun getArchiveEan(): String? = null
    /**
     * Follows the same pattern as getChapters, but parses the bytes as a LibraryProductV2 and
     * returns its contributor list, with null both for a missing column and for a parse failure.
     */
    override fun getContributors(): List<com.bn.gpb.productinfo.ProductInfo.ContributorV1>? {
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
    override fun getTrailerEan(): String? = null
    override fun getPurchaseStatus(): Int = productDto?.purchaseStatus ?: -1
    override fun getRelatedEans(): List<String>? = null
    /**
     * Takes the product record's dateAdded, else the document's, and converts it with parseDbDate,
     * so the unset-date sentinel passes through unchanged.
     */
    override fun getTimeAdded(): Long {
            return parseDbDate(productDto?.dateAdded?.toLong() ?: docDto?.dateAdded?.toLong())
        }
    override fun getFirstPlayTime(): Long = 0
    override fun getSearchTerms(): List<String>? = null
    override fun getLanguage(): String? = productDto?.lendee
    override fun getKidsEndAge(): Int = productDto?.ageRangeMax ?: 0
    override fun getStartPosition(): Int = 0
    override fun getLastModified(): Long = parseDbDate(entitlementDto?.timeAdded)
    override fun getEan2(): String? = productDto?.formatCode
    override fun getPurchaseOptions(): List<ProductInfo.PurchaseOption>? = null
    override fun getSeriesNumber(): String? = productDto?.analytics
    override fun isPreorder(): Boolean = false
    override fun getClosedCaptions(): List<ProductInfo.ClosedCaption>? = null
    override fun isSubscriptionItem(): Boolean = productDto?.requiresConnectivity ?: false
    override fun getCurrencyCode(): String? = null
    override fun getSupplementalUrl(): String? = null
    override fun getSubType(): String? = productDto?.productSubTypeCode
    override fun getContentId(): String? = productDto?.supportUrl
    override fun getKidsStartAge(): Int = productDto?.ageRangeMin ?: 0
    override fun getRentalType(): String? = null
    override fun getPartId(): String? = productDto?.audioBookID
    override fun getRentalPrice(): Float = 0f
    override fun getAuthorityName(): String? = productDto?.className
    override fun getSupportedDeviceVersion(): String? = productDto?.supportedDeviceVersion
    override fun getLauncherType(): String? = productDto?.launcherType ?: docDto?.launcherType
    override fun getSampleDuration(): Long = 0
    override fun getDownloadStartTime(): Long = parseDbDateOrNone(productDto?.lendStarts)
    override fun getAuthor(): String? = productDto?.contentUrl
    override fun getTrackNumber(): Int = productDto?.seriesId ?: -1
    override fun getPhone(): String? = productDto?.supportPhone
    override fun getCategoryName(): String? = productDto?.category
    override fun getRatings(): List<ProductInfo.RatingInfo>? = null
    override fun getMovieRating(): String? = null
    override fun getRentalOfferExpiry(): Long = 0
    /**
     * Returns the entitlement record's profileId, or 0 without an entitlement record;
     * getChildProduct forwards this value to ProductCache.
     */
    override fun getLastAccessed(): Long = entitlementDto?.profileId ?: 0
    override fun getStartPositionFormatted(): String? = null
    override fun getEndPositionFormatted(): String? = null
    override fun getFormatLabel(): String? = productDto?._id
    override fun isDownloadMode(): Boolean = false
    override fun getOrientation(): Int = productDto?.seriesNumber ?: -1
    override fun getSeriesNumberText(): String? = productDto?.thumbImage ?: docDto?.thumbImage
    override fun getSeriesEans(): List<String>? = null
    override fun getDownloadMessage(): String? = null
    override fun getPublisher(): String? = productDto?.version
    override fun getPublisherName(): String? = productDto?.lender
    override fun getPublisherId(): String? = productDto?.narrators
    override fun hasLocalCopy(): Boolean = productDto?.isComingSoon ?: false
    /** A title still to come (isComingSoon, as hasLocalCopy reads it) has no file to download yet. */
    override fun requiresLocalFile(): Boolean = hasLocalCopy()
    override fun isDownloadRestricted(): Boolean = false
    /**
     * True whenever at least one of the product and document records is present, whatever their
     * contents.
     */
    override fun isRentable(): Boolean = productDto != null || docDto != null
    override fun isOwned(): Boolean = productDto?.isDownloadable ?: false
    override fun isLocallyOwned(): Boolean = productDto?.isSubscription ?: false
    override fun isDownloadable(): Boolean = productDto?.isMature ?: false
    /**
     * getThumbnailUrl reads the product record's dateCurrentIssue, so the SKU is that column.
     */
    override fun getSku(): String? = thumbnailUrl
    override fun getPriceValue(): Float = 0f
    override fun getCreator(): String? = productDto?.language
    override fun getCoverThumbnail(): String? = productDto?.mainAuthorFirstName ?: docDto?.mainAuthorFirstName
    override fun getFileFormat(): String? = productDto?.mainNarratorFirstName
    override fun getRuntime2(): String? = productDto?.audioRuntime
    override fun getEditionType(): String? =
        productDto?.editionType

    override fun getLocalThumbImage(): String? = productDto?.localThumbImage
    /**
     * Read from the entitlement record, so it is null whenever the wrapper has no entitlement;
     * getContentJson below returns the same value.
     */
    override fun getOffsetRmsdk(): String? = entitlementDto?.offsetRMSDK
    // As LockerProduct: an audiobook's place (its progress) is the offsetRMSDK.
    override fun getContentJson(): String? = offsetRmsdk
    override fun getFulfilmentEan(): String? = productDto?.fulfilmentEan
    override fun isPartDownloaded(): Boolean = productDto?.isPartDownloaded ?: false

    /**
     * Both parsers convert a stored value with DateUtils2.toMillis only when it is present and not
     * their own sentinel. Null and the sentinel both map to that sentinel.
     */
    companion object {
        // -9223372036854775807L marks an unset date and is passed through unchanged.
        fun parseDbDate(date: Long?): Long {
            return if (date != null && date != -9223372036854775807L) DateUtils2.toMillis(date)
                else -9223372036854775807L
        }

        /**
         * Uses -1 as the sentinel, so parseDbDateOrNone(null) and parseDbDateOrNone(-1) both give
         * -1, and any other value goes to DateUtils2.toMillis.
         */
        fun parseDbDateOrNone(date: Long?): Long {
            return if (date != null && date != -1L) DateUtils2.toMillis(date) else -1L
        }
    }
}
