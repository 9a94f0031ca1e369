/*
 * Answers ProductModel queries for a library item by reading columns of its ProductCursor,
 * converting stored times with DateUtils2 and mapping some missing values to fixed defaults. There
 * are two kinds of instance. One is built around a caller's cursor. The other is built from a
 * context and EAN, and its constructor at once runs deactivate, which queries the library database
 * for that EAN, swaps in the fresh cursor, works out the subscribed flag and registers the
 * observer. Only the second kind may be asked isDownloadRestricted or isSubscribed. Most getters
 * read the cursor without a null check and so need a live cursor; getPath, isLocallyOwned, isPart,
 * getDownloadEan, getParentEan and getCoverPath answer null, false or an empty string instead.
 */
package com.bn.nook.model.product;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.text.TextUtils;

import app.cursor.StackCursor;
import app.support.FileUtils2;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor.ProductColumn;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DateUtils2;
import com.google.protobuf.InvalidProtocolBufferException;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * enhanced product model for locker items.
 */
 class LockerProduct extends CursorBackedProduct {

    /**
     * True only for instances built from a context and EAN; isDownloadRestricted refuses to answer
     * when it is false.
     */
    private final boolean fromDatabase;
    /**
     * Context, EAN and observer are set only by the EAN constructor and are null otherwise;
     * deactivate uses all three to re-query and re-observe.
     */
    private final Context context;
    private final String ean;
    private final ContentObserver observer;
    /**
     * Recomputed on each deactivate run; it stays false until then and whenever the item fails the
     * checks made there.
     */
    private boolean subscribed;

    LockerProduct(ProductCursor cursor)
    {
        // Passes -1 as the row position to the base constructor.
        this(cursor, -1);
    }

    LockerProduct(ProductCursor cursor, int position)
    {
        // Cursor-built instances leave context, EAN and observer null and cannot report the
        // subscribed flag.
        super(cursor, position);
        this.fromDatabase = false;
        this.context = null;
        this.ean = null;
        this.observer = null;
    }

    LockerProduct(Context context, String ean, ContentObserver observer)
    {
        // Starts with no cursor; the deactivate call below fills it by querying for this EAN, so
        // the cursor stays null if that query finds no row.
        super(null, -1);
        this.fromDatabase = true;
        this.context = context;
        this.ean = ean;
        this.observer = observer;
        deactivate();
    }

    @Override
    public String getContentId()
    {
        return cursor.readString(ProductColumn.supportUrl);
    }

    @Override
    public String getPath()
    {
        // Null when no cursor is held, for example after onActivated or an EAN query that found
        // nothing.
        if (cursor == null)
            return null;
        return cursor.readString(ProductColumn.ean);
    }

    @Override
    public int getFormat()
    {
        // The column is read only while the cursor is open and on a row; a closed cursor, a
        // negative position or any exception while reading gives 0, and the exception is logged.
        try {
            if (isRentable())
                return cursor.readIntOrDefault(ProductColumn.product_type, 0);
            else
                return 0;
        } catch (Exception  ex) {
            Log.e("LockerProduct", "Exception fetching product type from cursor" + ex);
            return 0;
        }
    }

    @Override
    public boolean isStandalone()
    {
        // Standalone means getDisplayStatus is 0, which is also what it answers when the column
        // cannot be read.
        return getDisplayStatus() == 0;
    }

    @Override
    public boolean isLocallyOwned()
    {
        // True only when the isSubscription column holds 1; a null cursor or a null value counts
        // as not owned.
        return cursor != null && cursor.readIntOrDefault(ProductColumn.isSubscription, 0) == 1;
    }

    @Override
    public int getStatusCode()
    {
        int id = cursor.readInt(ProductColumn.mediaDrmId);
        // Negative stored values are clamped to 0, so -1 becomes 0 while 3 stays 3.
        return id < 0 ? 0 : id;
    }

    @Override
    public float getRawPrice()
    {
        return 0;
    }

    @Override
    public boolean isPart()
    {
        return cursor != null && cursor.readIntOrDefault(ProductColumn.isSample, 0) == 1;
    }

    @Override
    public int getDisplayStatus()
    {
        // Any exception while reading, including one from a null cursor, is logged at debug level
        // and answered as 0.
        try {
            return cursor.readInt(ProductColumn.locker_status);
        } catch (Exception e) {
            Log.d("LockerProduct", "Exception in getLockerStatus");
            return 0;
        }
    }

    @Override
    public String getDownloadEan()
    {
        // A locally owned item downloads under its own EAN (getPath); otherwise the
        // subscription_ean column names the product to fetch, or the answer is null when no cursor
        // is held.
        if (isLocallyOwned()) {
            return getPath();
        }
        return cursor == null ? null : cursor.readString(ProductColumn.subscription_ean);
    }

    @Override
    public boolean isSubscriptionItem()
    {
        return cursor.readInt(ProductColumn.requiresConnectivity) == 1;
    }

    @Override
    public boolean isMarkedAsRead()
    {
        return cursor.readInt(ProductColumn.markasread) == 1;
    }

    @Override
    public List<String> getSeriesEans()
    {
        // Builds a list of at most one EAN from the trailerID column; a null or empty value gives
        // an empty list, never null.
        String ean = cursor.readString(ProductColumn.trailerID);
        List<String> eans = new ArrayList<String>(1);
        if (!TextUtils.isEmpty(ean))
            eans.add(ean);
        return eans;
    }

    @Override
    public int getOwnershipType()
    {
        return cursor.readIntOrDefault(ProductColumn.downloadRestrictionCause, 0);
    }

    @Override
    public boolean isEntitled()
    {
        // Needs an open, positioned cursor and an ownership type other than 7; a null ownership
        // column reads as 0 and so passes.
        return isRentable() && getOwnershipType() != 7;
    }

    @Override
    public boolean isLendable()
    {
        return cursor.readInt(ProductColumn.isUV) == 1;
    }

    @Override
    public long getLastReadTime()
    {
        // A missing value comes back as the sentinel -9223372036854775807 unconverted, so callers
        // can tell it from a real time; any other value goes through DateUtils2.toMillis. Most of
        // the time getters below follow this pattern, some with -1 as the sentinel.
        long time = cursor.readLongOrDefault(ProductColumn.effectiveDate, -9223372036854775807L);
        if (time == -9223372036854775807L) {
            return time;
        }
        return DateUtils2.toMillis(time);
    }

    @Override
    public int getLendStatus()
    {
        // Defaults to lendStatusNone when lending_state is null.
        return cursor.readIntOrDefault(ProductColumn.lending_state, ProductModel.lendStatusNone);
    }

    @Override
    public int getLendStatusOverride()
    {
        // Answers -1 when lenderPartyType is null.
        return cursor.readIntOrDefault(ProductColumn.lenderPartyType, -1);
    }

    @Override
    public long getUpdateTime()
    {
        // Here -1 marks a missing value and is returned unconverted.
        long l = cursor.readLongOrDefault(ProductColumn.lend_offer_expires, -1);
        if (l == -1) {
            return l;
        }
        return DateUtils2.toMillis(l);
    }

    @Override
    public long getExpirationTime()
    {
        // No default is applied here: the raw date_published value is converted with
        // DateUtils2.toMillis.
        long time = cursor.readLong(ProductColumn.date_published);
        return DateUtils2.toMillis(time);
    }

    @Override
    public List<ProductInfo.RatingInfo> getRatings()
    {
        // Returns null, not an empty list, unless both rating and rating type are non-empty; in
        // that case a single RatingInfo carries both.
        List<ProductInfo.RatingInfo> ratings = null;
        String rating = cursor.readString(ProductColumn.videorating);
        String src = cursor.readString(ProductColumn.ratingType);
        if (rating != null && src != null && rating.length() > 0 && src.length() > 0) {
            ratings = new ArrayList<ProductInfo.RatingInfo>(1);
            ratings.add(ProductInfo.RatingInfo.newBuilder().setRating(rating).setRatingType(src).build());
        }
        return ratings;
    }

    @Override
    public boolean isSampleAvailable()
    {
        return cursor.readInt(ProductColumn.isSeason) == 1;
    }

    @Override
    public boolean isAvailableForPurchase()
    {
        return cursor.readInt(ProductColumn.isCCAvailable) == 1;
    }

    @Override
    public String getEan2()
    {
        // Null unless the cursor is open and positioned.
        return isRentable() ? cursor.readString(ProductColumn.format_code) : null;
    }

    @Override
    public String getEditionName()
    {
        return cursor.readString(ProductColumn._id);
    }

    @Override
    public String getContentJson()
    {
        return cursor.readString(ProductColumn.offsetrmsdk);
    }

    @Override
    public String getLanguageCode()
    {
        return cursor.readString(ProductColumn.supportPhone);
    }

    @Override
    public String getTags()
    {
        return cursor.readString(ProductColumn.installedVersionString);
    }

    @Override
    public String getCurrencyCode()
    {
        return null;
    }

    @Override
    public String getAuthorityName()
    {
        return cursor.readString(ProductColumn.className);
    }

    @Override
    public String getSku()
    {
        return getThumbnailUrl();
    }

    @Override
    public String getFileId()
    {
        return cursor.readString(ProductColumn.licenseKey);
    }

    @Override
    public int getPartCount()
    {
        try {
            // The episodeSeqNO text is parsed as an int, so "12" gives 12; empty or null text
            // gives 0, and so does unparsable text such as "12a" or a number above
            // Integer.MAX_VALUE, after the parse failure is printed.
            String partCountStr = cursor.readString(ProductColumn.episodeSeqNO);
            if (!TextUtils.isEmpty(partCountStr))
                return Integer.valueOf(partCountStr);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public String getRawTitle()
    {
        return cursor.readString(ProductColumn.subscriptionTitle);
    }

    @Override
    public List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> getContributors()
    {
        // The contributors blob is parsed as a LibraryProductV2 message; a null or empty blob, or
        // a parse failure, yields a new empty list.
        byte[] bytes = cursor.readBlob(ProductColumn.contributors);

        if (bytes != null && bytes.length > 0) {
            try {
                return ProductInfo.LibraryProductV2.parseFrom(bytes).getContributorsList();
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
            }
        }

        return new ArrayList<>();
    }

    @Override
    public int getEpisodeCount()
    {
        int count = cursor.readInt(ProductColumn.rating_count);
        // Negative counts are clamped to 0.
        return count < 0 ? 0 : count;
    }

    @Override
    public int getDisplayOrder()
    {
        return cursor.readInt(ProductColumn.numberOfEpisodes);
    }

    @Override
    public long getTimeAdded()
    {
        long time = cursor.readLongOrDefault(ProductColumn.date_added, -9223372036854775807L);
        if (time == -9223372036854775807L) {
            return time;
        }
        return DateUtils2.toMillis(time);
    }

    @Override
    public String getRentalPeriod()
    {
        return cursor.readString(ProductColumn.mime_type);
    }

    @Override
    public long getRentalOfferExpiry()
    {
        long time = cursor.readLongOrDefault(ProductColumn.calculatedExpDate, -9223372036854775807L);
        if (time == -9223372036854775807L) {
            return time;
        }
        return DateUtils2.toMillis(time);
    }

    @Override
    public long getRentalEndTime()
    {
        long l = cursor.readLongOrDefault(ProductColumn.purchaseExpDate, -9223372036854775807L);
        if (l == -9223372036854775807L) {
            return l;
        }
        return DateUtils2.toMillis(l);
    }

    @Override
    public long getRentalExpiry()
    {
        long l = cursor.readLongOrDefault(ProductColumn.lend_ends, -1);
        if (l == -1) {
            return l;
        }
        return DateUtils2.toMillis(l);
    }

    @Override
    public String getRentalType()
    {
        try {
            // If readString throws NoSuchElementException for rightType, the answer is null
            // instead.
            return cursor.readString(ProductColumn.rightType);
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public int getWatchedCount()
    {
        return cursor.readInt(ProductColumn.resolution);
    }

    @Override
    public String getPartUrl()
    {
        return cursor.readString(ProductColumn.seasonEAN);
    }

    @Override
    public String getAudioFormat()
    {
        return cursor.readString(ProductColumn.supportEmail);
    }

    @Override
    public int getPurchaseStatus()
    {
        // Defaults to PURCHASE_STATUS_ACTIVE when purchase_status is null; deactivate relies on
        // this for locally owned items.
        return cursor.readIntOrDefault(ProductColumn.purchase_status, ProductModel.PURCHASE_STATUS_ACTIVE);
    }

    @Override
    public String getSeriesId()
    {
        return cursor.readString(ProductColumn.duration);
    }

    @Override
    public String getAuthor()
    {
        return cursor.readString(ProductColumn.content_url);
    }

    @Override
    public String getPartEan()
    {
        if (isPart()) {
            return getPath();
        }
        return null;
    }

    @Override
    public String getSeriesName()
    {
        return cursor.readString(ProductColumn.supportedDeviceVersion);
    }

    @Override
    public String getParentTitle()
    {
        String title;
        title = cursor.readString(ProductColumn.shelf_id);
        // Falls back to getEditionName (the _id column) only when shelf_id is null; an empty
        // string is kept as it is.
        if (title == null) {
            title = getEditionName();
        }
        return title;
    }

    @Override
    public int getPageNumber2()
    {
        return cursor.readInt(ProductColumn.pagenumber);
    }

    @Override
    public String getCreator()
    {
        return cursor.readString(ProductColumn.language);
    }

    @Override
    public String getPublisherId()
    {
        return cursor.readString(ProductColumn.narrators);
    }

    @Override
    public String getPublisherName()
    {
        return cursor.readString(ProductColumn.lender);
    }

    @Override
    public String getContentHash()
    {
        return cursor.readString(ProductColumn.seasonTitle);
    }

    @Override
    public String getContentType()
    {
        return cursor.readString(ProductColumn.fulfilment_ean);
    }

    @Override
    public String getContentUrl()
    {
        return cursor.readString(ProductColumn.assetID);
    }

    @Override
    protected boolean requiresLocalFile()
    {
        // True only when the isComingSoon column is 1; a null value counts as 0.
        return cursor.readIntOrDefault(ProductColumn.isComingSoon, 0) == 1;
    }

    @Override
    public String getLocalFileName()
    {
        return "";
    }

    @Override
    public long getFileSizeBytes()
    {
        // Converts last_accessed_date with the same sentinel rule as getLastReadTime; getDateAdded
        // reads the same column in the same way.
        long time = cursor.readLongOrDefault(ProductColumn.last_accessed_date, -9223372036854775807L);
        if (time == -9223372036854775807L) {
            return time;
        }

        return DateUtils2.toMillis(time);
    }

    @Override
    public ProductInfo.ProductV2 getProductInfo()
    {
        return null;
    }

    @Override
    public long getFirstPlayTime()
    {
        long l = cursor.readLongOrDefault(ProductColumn.firstPlayTime, -9223372036854775807L);
        if (l == -9223372036854775807L) {
            return l;
        }
        return DateUtils2.toMillis(l);
    }

    @Override
    public String getRuntime2()
    {
        return cursor.readString(ProductColumn.audio_runtime);
    }

    @Override
    public long getBookmarkTime()
    {
        return cursor.readLong(ProductColumn.computedFileSize);
    }

    @Override
    public int getBitrate()
    {
        int bitrate = 0;
        try {
            // Parsed like getPartCount: empty or unparsable seasonSeqNo text leaves the bitrate at
            // 0.
            String bitrateStr = cursor.readString(ProductColumn.seasonSeqNo);
            if (!TextUtils.isEmpty(bitrateStr))
                bitrate = Integer.valueOf(bitrateStr);
        } catch (NumberFormatException ex) {
            ex.printStackTrace();
        }
        return bitrate;
    }

    @Override
    public int getTrackNumber()
    {
        return cursor.readInt(ProductColumn.seriesId);
    }

    @Override
    public int getKidsEndAge()
    {
        return cursor.readInt(ProductColumn.ageRangeMax);
    }

    @Override
    public String getPublisher()
    {
        return cursor.readString(ProductColumn.version);
    }

    @Override
    public String getPublishedBy()
    {
        return cursor.readString(ProductColumn.publisher);
    }

    @Override
    public String getPartId()
    {
        return cursor.readString(ProductColumn.audioBookID);
    }

    @Override
    public int getPageCount2()
    {
        return cursor.readInt(ProductColumn.page_count);
    }

    @Override
    public String getSubType()
    {
        return cursor.readString(ProductColumn.productSubTypeCode);
    }

    @Override
    public String getAlternateTitle()
    {
        // Answers the EAN only when hasLocalEan holds, otherwise null.
        if (hasLocalEan()) {
            return getPath();
        }
        return null;
    }

    @Override
    public String getParentEan()
    {
        return cursor == null ? null : cursor.readString(ProductColumn.productEAN);
    }

    @Override
    public String getEdition()
    {
        return cursor.readString(ProductColumn.DeliveryFrequency);
    }

    @Override
    public long getLastModified()
    {
        long time = cursor.readLongOrDefault(ProductColumn.time_added, -9223372036854775807L);
        if (time == -9223372036854775807L) {
            return time;
        }
        return DateUtils2.toMillis(time);
    }

    @Override
    public String getCategoryName()
    {
        return cursor.readString(ProductColumn.category);
    }

    @Override
    public String getVersionName()
    {
        return cursor.readString(ProductColumn.audio_sample_url);
    }

    @Override
    public String getLauncherType()
    {
        return cursor.readString(ProductColumn.launcher_type);
    }

    @Override
    public String getCoverPath()
    {
        // Answers an empty string, not null, when no cursor is held.
        return cursor == null ? "" : cursor.readString(ProductColumn.short_synopsis);
    }

    @Override
    public String getPackageFilePath()
    {
        // If readString throws NoSuchElementException for packageName, the answer is null instead.
        try {
            return cursor.readString(ProductColumn.packageName);
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public String getBrand()
    {
        return cursor.readString(ProductColumn.authors);
    }

    @Override
    public long getDateAdded()
    {
        long time = cursor.readLongOrDefault(ProductColumn.last_accessed_date, -9223372036854775807L);
        if (time == -9223372036854775807L) {
            return time;
        }
        return DateUtils2.toMillis(time);
    }

    @Override
    public long getLastAccessed()
    {
        // Defaults to 0 when the profileId column is null.
        return cursor.readLongOrDefault(ProductColumn.profileId, 0);
    }

    /** The subscribed flag (isDownloadRestricted), which ParcelableProduct.fromProduct copies under this name. */
    @Override
    public boolean isSubscribed()
    {
        return isDownloadRestricted();
    }

    @Override
    public boolean isDownloadRestricted()
    {
        // Cursor-built instances never compute the flag, so asking them throws
        // UnsupportedOperationException rather than answering false.
        if (!fromDatabase) {
            throw new UnsupportedOperationException("cannot call isSubscribed on a cursor instantiated LockerProduct");
        }
        return subscribed;
    }

    @Override
    public long getDownloadStartTime()
    {
        long l = cursor.readLongOrDefault(ProductColumn.lend_starts, -1);
        if (l == -1) {
            return l;
        }
        return DateUtils2.toMillis(l);
    }

    @Override
    public int getEndPosition()
    {
        // A stored fileVersion above 0 wins. Otherwise the version is taken from the local file's
        // name with FileUtils2.getVersionString and parsed. Any failure there, including a
        // non-numeric version string, is logged and gives 0.
        int version = cursor.readInt(ProductColumn.fileVersion);
        if (version > 0)
            return version;
        try {
            String fileName = getLocalFilePath();
            if (!TextUtils.isEmpty(fileName)) {
                String val = FileUtils2.getVersionString(new File(fileName).getName());
                if (val != null) {
                    return Integer.parseInt(val);
                }
            }
        } catch (Exception e) {
            Log.w("LockerProduct", "getFileVersion: " + e);
        }
        return 0;
    }

    @Override
    public String getSampleFile()
    {
        return cursor.readString(ProductColumn.local_thumb_image);
    }

    @Override
    public String getNewspaperTitle()
    {
        return cursor.readString(ProductColumn.shelf_name);
    }

    @Override
    public String getRawFilePath()
    {
        return cursor.readString(ProductColumn._data);
    }

    @Override
    public List<ProductInfo.PurchaseOption> getPurchaseOptions()
    {
        return null;
    }

    @Override
    public long getFileLength()
    {
        // Estimates from the stored _size, which is 0 when null; getFileSize returns the stored
        // value without the estimate.
        return estimateFileSize(cursor.readLongOrDefault(ProductColumn._size, 0));
    }

    /**
     * The stored size, which a copy (ParcelableProduct) estimates as getFileLength does.
     */
    @Override
    public long getFileSize()
    {
        return cursor.readLongOrDefault(ProductColumn._size, 0);
    }

    @Override
    public String getAudioBookId()
    {
        // The getters down to getLockerDeliveryId only delegate, so each value keeps one column
        // mapping. getMainAuthor and getMainNarrator yield joined names, and getLockerDeliveryId
        // yields the locker_delivery_id column read as a long.
        return getPartId();
    }

    @Override
    public String getLicenseKey()
    {
        return getFileId();
    }

    @Override
    public String getNarrator()
    {
        return getPublisherId();
    }

    @Override
    public String getMainAuthor()
    {
        return getVideoUrl();
    }

    @Override
    public String getMainNarrator()
    {
        return getTrailerUrl();
    }

    @Override
    public long getLockerDeliveryId()
    {
        return getFileSizeTotal();
    }

    /**
     * The publisher column, as PurchasableProduct answers it.
     */
    @Override
    public String getFullTitle()
    {
        return cursor.readString(ProductColumn.publisher);
    }

    /**
     * The locker delivery the product came with; a sideloaded document has none (null), and a
     * query that leaves the column out throws NoSuchElementException.
     */
    @Override
    public String getLockerItem()
    {
        return cursor.readString(ProductColumn.locker_delivery_id);
    }

    @Override
    public boolean isPreorder()
    {
        try {
            // Any failure while reading isInShelf, including one from a null cursor, answers
            // false.
            return cursor.readInt(ProductColumn.isInShelf) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public int getOrientation2()
    {
        return cursor.readInt(ProductColumn.seriesNumber);
    }

    @Override
    public int getKidsStartAge()
    {
        return cursor.readInt(ProductColumn.ageRangeMin);
    }

    @Override
    public List<ProductInfo.Chapterv1> getChapters()
    {
        // Parses the chapters blob as a LibraryAudioInfoV1. Any exception is logged with the
        // item's path and, like a null or empty blob, yields a new empty list.
        byte[] chaptersBytes = cursor.readBlob(ProductColumn.chapters);
        if (chaptersBytes != null && chaptersBytes.length > 0) {
            try {
                ProductInfo.LibraryAudioInfoV1 libraryAudioInfo = ProductInfo.LibraryAudioInfoV1.parseFrom(chaptersBytes);
                return libraryAudioInfo.getChapterList();
            } catch (Exception e) {
                Log.e("LockerProduct", getPath() + " Exception while parsing chapters", e);
            }
        }
        return new ArrayList<ProductInfo.Chapterv1>();
    }

    @Override
    public int getLatestVersion()
    {
        // Answers -1 when installedVersionCode is null; getLocalVersion uses -1 in the same way
        // for appVersionCode.
        return cursor.readIntOrDefault(ProductColumn.installedVersionCode, -1);
    }

    @Override
    public int getDownloadPercent()
    {
        return cursor.readInt(ProductColumn.downloadProgress);
    }

    @Override
    public long getFileSizeTotal()
    {
        // Reads the same locker_delivery_id column as getLockerItem, but as a long.
        return cursor.readLong(ProductColumn.locker_delivery_id);
    }

    @Override
    public String getSeriesTitle()
    {
        return cursor.readString(ProductColumn.seriesTitle);
    }

    @Override
    public String getThumbnailUrl()
    {
        return cursor.readString(ProductColumn.date_current_issue);
    }

    @Override
    public String getSeriesNumberText()
    {
        return cursor.readString(ProductColumn.thumb_image);
    }

    @Override
    public boolean isEncrypted()
    {
        return cursor.readIntOrDefault(ProductColumn.lendable, 0) == 1;
    }

    @Override
    public int getLocalVersion()
    {
        return cursor.readIntOrDefault(ProductColumn.appVersionCode, -1);
    }

    @Override
    public String getSubtitle()
    {
        return cursor.readString(ProductColumn.local_cover_image);
    }

    @Override
    public String getArchiveEan()
    {
        return cursor.readString(ProductColumn.titleID);
    }

    @Override
    public String getImageUrl()
    {
        return cursor.readString(ProductColumn.cover_image);
    }

    @Override
    public String getAlternatePath()
    {
        return getPath();
    }

    @Override
    public int getProductId()
    {
        return 0;
    }

    @Override
    public String getVendorName()
    {
        return cursor.readString(ProductColumn.fulfillmentEAN);
    }

    @Override
    public float getRating()
    {
        return cursor.readFloat(ProductColumn.rating);
    }

    @Override
    public String getLendMessage()
    {
        return cursor.readString(ProductColumn.lend_message);
    }

    @Override
    public boolean isPartDownloaded()
    {
        return cursor.readInt(ProductColumn.isPartDownloaded) == 1;
    }

    @Override
    public String getLendee()
    {
        return cursor.readString(ProductColumn.lendee);
    }

    @Override
    public String getLibraryItemId()
    {
        // When the query has no library_item_id column the index is negative, and the _id column
        // is read instead.
        int index = cursor.getColumnIndexOrMinusOne(ProductColumn.library_item_id);
        int column = index < 0 ? cursor.getColumnIndex(ProductColumn._id) : index;
        return cursor.getString(column);
    }

    @Override
    public boolean isDownloadable()
    {
        // A null isDownloadable value reads as 0, so the item counts as not downloadable; isOwned
        // answers the same.
        return cursor.readIntOrDefault(ProductColumn.isDownloadable, 0) == 1;
    }

    @Override
    public String getTitle()
    {
        return cursor.readString(ProductColumn.title);
    }

    @Override
    public void deactivate()
    {
        // The base deactivation runs first; then this product's cursor and subscribed flag are
        // rebuilt from the database.
        super.deactivate();

        // re-query this product by EAN and swap the new cursor in.
        LibraryDao bds = new LibraryDao(context, true);
        ProductCursor c = null;
        // Queries the products table for rows whose ean equals this product's EAN, with the
        // OUTER_PROFILE and FULL_COLUMN entitlement filters.
        LimitedCursor lc = bds.query(LibraryDao.MediaType.PRODUCTS, null,
                LibraryDao.whereEquals(ProductColumn.ean.name(), ean), LibraryDao.EntitlementFilter.OUTER_PROFILE,
                LibraryDao.EntitlementFilter.FULL_COLUMN);
        // The result is kept only if it has a row and can move to the first one; it is then
        // wrapped at row 0. An empty result is closed at once, and a null result leaves a crash
        // breadcrumb. In both of those cases the new cursor is null.
        if (lc != null) {
            if (lc.getCount() > 0 && lc.moveToFirst())
                c = new ProductCursor(lc, 0);
            else
                lc.close();
        } else {
            CrashTracker.leaveBreadcrumb("Fail to query product(case 2) with EAN:" + ean);
        }
        // The new cursor is installed before the old one is closed, and the old one is closed even
        // when the query found nothing.
        ProductCursor old = cursor;
        cursor = c;
        if (old != null) old.close();
        // Reset on every run, so a product that no longer passes the checks below reports false.
        subscribed = false;
        // The flag can become true only for an item with an open, positioned cursor that is in the
        // collection and locally playable.
        if (this.isRentable() && isInCollection() && isLocallyPlayable()) {
            if (!isLocallyOwned()) {
                // an item that is not itself a subscription counts as subscribed
                // when its subscription product is.
                String ean2 = getDownloadEan();
                // Skips empty subscription EANs and the item's own EAN; a helper built for its own
                // EAN would run this same deactivate again and recurse without end.
                if (!TextUtils.isEmpty(ean2) && !this.ean.equals(ean2)) {
                    // The helper runs its own query and subscription check in its constructor; its
                    // flag carries over only if its cursor is open and positioned.
                    LockerProduct subscription = new LockerProduct(context, ean2, null);
                    if (subscription.isRentable()) {
                        if (subscription.isDownloadRestricted()) {
                            subscribed = true;
                        }
                    }
                    // activate is called on the helper once its flag has been read, whatever the
                    // outcome.
                    subscription.activate();
                }
            } else if (this.getPurchaseStatus() == PURCHASE_STATUS_ACTIVE) {
                // A locally owned item is subscribed while its purchase status is active, which is
                // also the default when purchase_status is null.
                subscribed = true;
            }
        }
        // The observer is attached to the new cursor only when one was supplied and the cursor is
        // open and positioned.
        if (observer != null && isRentable()) {
            cursor.registerContentObserver(observer);
        }
        // Releases the LibraryDao after the swap and the subscription check; the cursor kept in
        // the field stays open past this point.
        bds.release();
    }

    @Override
    public ProductModel getChildProduct(int position)
    {
        // Unwraps the cursor currently under the StackCursor, wraps it with all of its column
        // names in a new ProductCursor, and lets ProductUtils.parcelableProductAt build the child
        // at the given position.
        Cursor source = StackCursor.unwrapCurrentCursor(cursor);
        ProductCursor ic = new ProductCursor(source, source.getColumnNames());
        return ProductUtils.parcelableProductAt(ic, position);
    }

    @Override
    public int getChildCount()
    {
        return cursor.readInt(ProductColumn.stackItemCount);
    }

    @Override
    public String getCoverThumbnail()
    {
        return cursor.readString(ProductColumn.mainAuthorFirstName);
    }

    @Override
    public String getStoreUrl()
    {
        return cursor.readString(ProductColumn.editionType);
    }

    @Override
    public String getVideoUrl()
    {
        // Joins the first and last name with a space and trims the result, so a missing part
        // leaves no stray space: "Ann" and null give "Ann", and both missing give an empty string.
        String firstName = cursor.readString(ProductColumn.mainAuthorFirstName);
        String lastName = cursor.readString(ProductColumn.mainAuthorLastName);
        firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
        lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
        return (firstName + " " + lastName).trim();
    }

    @Override
    public String getTrailerUrl()
    {
        // Joins the narrator name columns the same way getVideoUrl joins the author's.
        String firstName = cursor.readString(ProductColumn.mainNarratorFirstName);
        String lastName = cursor.readString(ProductColumn.mainNarratorLastName);
        firstName = TextUtils.isEmpty(firstName) ? "" : firstName;
        lastName = TextUtils.isEmpty(lastName) ? "" : lastName;
        return (firstName + " " + lastName).trim();
    }

    @Override
    public String getSubProductEan()
    {
        return cursor.readString(ProductCursor.ProductColumn.stackSelector);
    }

    @Override
    public String getCreatorName()
    {
        return cursor.readString(ProductColumn.mainAuthorLastName);
    }

    @Override
    public int getProductKind()
    {
        // Answers 0 when the query has no stackType column, so products without stack data read as
        // kind 0.
        return !cursor.hasColumn(ProductColumn.stackType) ? 0 : cursor.readInt(ProductColumn.stackType);
    }

    @Override
    public String getDrmLicense()
    {
        return cursor.readString(ProductColumn.mainNarratorLastName);
    }

    @Override
    public String getFileFormat()
    {
        return cursor.readString(ProductColumn.mainNarratorFirstName);
    }

    @Override
    public String getSeriesNumber()
    {
        return cursor.readString(ProductColumn.analytics);
    }

    // ParcelableProduct.fromProduct copies these slots; they hand on to this class's own names.
    @Override
    public boolean isSideloaded()
    {
        return isStandalone();
    }

    @Override
    public boolean isSample()
    {
        return isPart();
    }

    @Override
    public String getCoverImageUri()
    {
        return getImageUrl();
    }

    @Override
    public String getLocalFilePathRaw()
    {
        return getRawFilePath();
    }

    @Override
    public String getFormatCode()
    {
        return getEan2();
    }

    @Override
    public String getProductEan()
    {
        return getParentEan();
    }

    @Override
    public int getLockerStatus()
    {
        return getDisplayStatus();
    }

    // The stackType column holds the group kind (isStack is getGroupKind() != 0).
    @Override
    public int getGroupKind()
    {
        return getStackType();
    }

    // The product card reads the cover under this name: the cover_image column, as getCoverImageUri.
    @Override
    public String getCoverUrl()
    {
        return getImageUrl();
    }

    // The file version stands under getEndPosition (fileVersion column, else the file name's).
    @Override
    public int getFileVersion()
    {
        return getEndPosition();
    }

    // The isCCAvailable column stands under isAvailableForPurchase.
    @Override
    public boolean isCCAvailable()
    {
        return isAvailableForPurchase();
    }

    // An item of the locker is owned when its file may be had (as ProductDtoWrapper answers).
    @Override
    public boolean isOwned()
    {
        return isDownloadable();
    }

    // The short_synopsis column stands under getCoverPath.
    @Override
    public String getShortSynopsis()
    {
        return getCoverPath();
    }
}
