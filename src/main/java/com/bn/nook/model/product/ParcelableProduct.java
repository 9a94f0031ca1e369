/*
 * Holds a snapshot of a product as one flat array of values that can travel through an Android
 * Parcel or a byte array. Each slot belongs to one ProductField constant and is indexed by that
 * constant's ordinal. fromProduct fills the slots by asking any ProductModel for each field.
 * ProductBuilder, which fromProductV2 drives, fills them from a store protobuf. A slot the source
 * could not supply holds a shared unset marker, and getValue throws NoSuchElementException for it
 * unless the getter catches that and returns a fallback. toBytes and writeToParcel write only the
 * array, and fromBytes and CREATOR read it back into a new instance.
 */
package com.bn.nook.model.product;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.cloud.CloudUtils;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.EntryKeyComparator;
import com.google.protobuf.GeneratedMessageLite;

import nook.data.Book;

import debug.DebugConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * A ProductModel whose getters read stored slots instead of going back to a source. A typed getter
 * casts its slot to the boxed type that the matching ProductField or builder setter stored, such
 * as Integer for an int getter or Float for a float getter. A slot holding any other type fails at
 * that cast with ClassCastException.
 */
public final class ParcelableProduct extends ProductModel implements Parcelable, Book {

    private static final EntryKeyComparator sharedHelper;
    // Marks a field the source product could not provide
    private static final UnsetMarker unsetMarker;
    /**
     * Assigned in the static block at the end of the class. It rebuilds a product through the
     * parcel constructor from what writeToParcel wrote.
     */
    public static final Creator<ParcelableProduct> CREATOR;
    /**
     * One slot per ProductField, at the index of the constant's ordinal. A slot holds a boxed
     * primitive, a String, a list of encoded protobuf messages, null where the source answered
     * null, or the unset marker. ProductBuilder writes into this same array directly through
     * getValues, so builder and product share it.
     */
    private final Object[] values;

    /**
     * A stateless sentinel that must survive parcelling, because unset slots are written along
     * with the rest of the array.
     */
    private static class UnsetMarker implements Parcelable {

        // Reading a marker back from a parcel yields the shared instance
        public static final Creator<UnsetMarker> CREATOR = new Creator<UnsetMarker>() {
            @Override
            public UnsetMarker createFromParcel(Parcel source) {
                // getValue and getNote test for the marker by identity, so unparcelling has to
                // hand back this one object. A fresh UnsetMarker here would pass those checks and
                // then be cast as if it were a real value.
                return ParcelableProduct.getUnsetMarker();
            }

            @Override
            public UnsetMarker[] newArray(int size) {
                return new UnsetMarker[size];
            }
        };

        /**
         * Only the static block creates an instance, so the process holds one marker that identity
         * checks can rely on.
         */
        private UnsetMarker() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
        }
    }

    /**
     * Sized to the number of ProductField constants, with every slot null at first. ProductBuilder
     * then overwrites every slot with the unset marker, while fromProduct stores each field in
     * turn.
     */
    private ParcelableProduct() {
        values = new Object[ProductField.ALL.size()];
    }

    /**
     * The array length comes from the parcel, not from ProductField, which is why getNote checks
     * each ordinal against it. The class loader lets readArray rebuild Parcelable entries of this
     * class, such as stack items and the unset marker.
     */
    private ParcelableProduct(Parcel source) {
        values = source.readArray(ParcelableProduct.class.getClassLoader());
    }

    /**
     * Package-level entry to toByteArrayList for ProductBuilder and the list-valued ProductField
     * constants. Protobuf lists go into slots as encoded byte arrays, and the getters decode them
     * again.
     */
    static List serializeList(List input) {
        return toByteArrayList(input);
    }

    /**
     * Builds a product from a store protobuf and merges in locker data from any copy of the same
     * EAN already held locally. downloadableEans must not be null. Fields that neither the
     * protobuf nor the product type covers keep the unset marker, so their getters throw
     * NoSuchElementException or return their fallback.
     */
    public static ParcelableProduct fromProductV2(ProductInfo.ProductV2 source, boolean isSample, List<String> downloadableEans) {
        // Looked up by EAN through the application context. A null result means no local copy
        // exists, and the locker fields further down then take defaults.
        ParcelableProduct existProduct = ProductUtils.getParcelableProductByEan(NookApplication.getContext(), source.getEan());
        ProductBuilder builder = new ProductBuilder();
        builder.setEan(source.getEan());
        // The type is stored as its enum number, and getProductType reads it back as an Integer.
        builder.setProductType(source.getProductType().getNumber());
        // Only the first of the protobuf's titles is kept. With no titles the slot is set to an
        // empty string rather than left unset, so getTitle does not throw for a product built
        // here.
        if (source.getTitlesCount() > 0) {
            builder.setTitle(source.getTitles(0));
        } else {
            builder.setTitle("");
        }
        builder.setIsContentSupported(source.getIsCompatible());
        // The flags set here that do not come from the protobuf are fixed. A product built here is
        // not downloadable, sideloaded or subscribed, whatever the store reports.
        builder.setIsDownloadable(false);
        // The list is copied into a String array. A null list fails here with a
        // NullPointerException.
        builder.setDownloadableEans((String[]) downloadableEans.toArray(new String[0]));
        builder.setIsLendable(source.getIsLendable());
        builder.setIsPreorderRaw(source.getIsComingSoon());
        builder.setIsSample(isSample);
        builder.setIsSideloaded(false);
        builder.setIsSubscribed(false);
        builder.setIsSubscription(source.getIsSubscription());
        // The author string joins only the contributors that are not narrators. For product type 8
        // the narrators are joined separately into the narrator field further down.
        builder.setAuthor(CloudUtils.joinContributorNames(CloudUtils.getNonNarratorContributors(source.getContributorsList())));
        builder.setBrowsableMinutes(source.getBrowseMinutes());
        // Dates of use are set to zero, so getDateAdded and getDateLastAccessed return 0 instead
        // of throwing.
        builder.setDateAdded(0);
        builder.setDateLastAccessed(0);
        builder.setDateOfCurrentIssue(source.getDateOfCurrentIssue());
        builder.setDeliveryFrequency(source.getDeliveryFrequency());
        builder.setDiscountAmount(source.getDiscountAmt());
        builder.setDiscountPercentage(source.getDiscountPercent());
        builder.setFileSize(source.getFileSize());
        builder.setFormatCode(source.getFormatCode());
        builder.setIssueEan(source.getIssueEan());
        builder.setIssuePrice(source.getIssuePrice());
        builder.setPottermoreUrl(source.getPotterMoreUrl());
        builder.setPrice(source.getOnlinePrice());
        builder.setProductSubTypeCode(source.getProductSubTypeCode());
        builder.setPublicationDate(source.getPublishedDate());
        builder.setPublisher(source.getPublisher());
        builder.setRating(source.getAvgRating());
        builder.setRatingCount(source.getRatingCount());
        builder.setSalesRank(source.getSalesRank());
        builder.setSampleEan( source.getSampleEan());
        builder.setShortSynopsis(source.getShortSynopsis());
        builder.setSoldBy(source.getSoldBy());
        builder.setSubscriptionEan(source.getSubscriptionEan());
        builder.setSubscriptionPrice(source.getSubscriptionPrice());
        builder.setCurrencyCode(source.getCurrency());
        builder.setIsMature(source.getIsMatureFlag());
        builder.setContributors(source.getContributorsList());
        builder.setSubscriptionTitle(source.getSubscriptionTitle());
        // The int series id becomes a decimal string inside the builder, because getSeriesId reads
        // the slot as a String.
        builder.setSeriesId(source.getSeriesId());
        builder.setLanguage(source.getLanguage());
        builder.setPurchaseOptions(source.getPurchaseOptionList());
        builder.setListPrice(source.getListPrice());
        // Branches on the raw numeric type. Value 4 copies nothing extra, values 5 and 6 copy the
        // video block, and 8 copies the audio fields. For any other value, and for every field of
        // a branch not taken, the slots stay unset. For example, a type 8 product leaves IsUV
        // unset, so isUV logs and returns false.
        switch (source.getProductTypeValue()) {
            case 4:
                if (source.getExtrasInfo() != null) {
                }
                break;
            case 5:
            case 6:
                ProductInfo.VideoInfoV1 videoInfo = source.getVideo();
                // A Java protobuf getter for a message field returns a default instance rather
                // than null, so this branch runs for every type 5 or 6 product, even one with no
                // video data.
                if (videoInfo != null) {
                    builder.setIsSeason(videoInfo.getIsSeason());
                    builder.setNumberOfEpisodes(videoInfo.getNumberOfEpisodes());
                    builder.setSeasonTitle(videoInfo.getSeasonTitle());
                    builder.setIsUV(videoInfo.getIsUV());
                    builder.setRuntime(videoInfo.getRuntime());
                    builder.setAudioCapability(videoInfo.getAudioCapability());
                    builder.setClosedCaptions(videoInfo.getClosedCaptionList());
                    builder.setStudioLegalCopyright(videoInfo.getStudioLegalCopyright());
                    // Ratings are stored only when present. With none the slot stays unset, and
                    // getVideoRatings swallows the NoSuchElementException and returns null.
                    if (videoInfo.getRatingInfoCount() > 0) {
                        builder.setVideoRatings(videoInfo.getRatingInfoList());
                    }
                    // Only the first trailer's id is kept, in a one-element list. This break
                    // leaves the switch just as the break after the video block would.
                    if (videoInfo.getTrailerInfoCount() > 0) {
                        List<String> trailers = new ArrayList<>(1);
                        trailers.add(videoInfo.getTrailerInfo(0).getTrailerId());
                        builder.setTrailers(trailers);
                        break;
                    }
                }
                break;
            case 8:
                builder.setAudioCredits(source.getAudioCredits());
                builder.setChapters(source.getChapterList());
                // The numeric audio book id is kept as a decimal string, so getAudioBookId can
                // cast the slot to String.
                builder.setAudioBookId(String.valueOf(source.getAudioBookID()));
                builder.setAudioRuntime( source.getAudioRuntime());
                builder.setAudioSampleUrl(source.getAudioSampleURL());
                builder.setNarrator(CloudUtils.joinContributorNames(CloudUtils.getNarratorContributors(source.getContributorsList())));
                builder.setAudioRetailEan(source.getAudioRetailEan());
                builder.setAudioSubscriptionEan(source.getAudioSubscriptionEan());
                builder.setIsAudioSubscriptionEanComingSoon(source.getIsAudioSubscriptionEanComingSoon());
                builder.setAudioSubscriptionPubDate(source.getAudioSubscriptionPublishedDate());
                break;
        }
        // Stored as null, so getAppPackageNameRaw returns null here rather than the empty string
        // it returns for an unset slot.
        builder.setAppPackageName(null);
        // A local copy passes on its locker status, purchase status and license key, so the new
        // product reports the same values as the stored one. Each of these getters throws
        // NoSuchElementException if that copy held the field unset, and that exception escapes
        // this method.
        if (existProduct != null) {
            builder.setLockerStatus(existProduct.getLockerStatus());
            builder.setPurchaseStatus(existProduct.getPurchaseStatus());
            builder.setLicenseKey(existProduct.getLicenseKey());
        } else {
            // With no local copy the locker status is 0, while purchase status and license key
            // stay unset. getPurchaseStatus and getLicenseKey then throw NoSuchElementException.
            builder.setLockerStatus(0);
        }
        // Null is a real stored value, not the marker, so getLocalFilePathRaw returns null rather
        // than throwing. setLocalFilePathRaw can fill the slot later.
        builder.setLocalFilePathRaw(null);
        // Cover and thumbnail URIs are set only when the protobuf gives non-empty URLs. Otherwise
        // getCoverImageUri and getThumbImageUri throw NoSuchElementException.
        applyImages(builder, source.getImages());
        // Stack type, file version and media DRM id are stored as 0, so their getters return 0
        // directly. The StackItems slot stays unset, so getStackItem throws for these products.
        builder.setStackType(0);
        builder.setFileVersion(0);
        builder.setMediaDrmId(0);
        // build hands back the very product the builder has been writing into; no copy is made.
        return builder.build();
    }

    /**
     * Rebuilds a product from bytes made by toBytes. The bytes hold only the value array by
     * position, so they read back into the right fields only while ProductField keeps the same
     * constants in the same order.
     */
    public static ParcelableProduct fromBytes(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // unmarshall leaves the read position at the end of the data. Without rewinding to 0,
        // readArray would start past the last byte.
        parcel.setDataPosition(0);
        ParcelableProduct result = new ParcelableProduct(parcel);
        // The constructor has finished reading the array, so the parcel can return to the pool
        // before the result is handed out.
        parcel.recycle();
        return result;
    }

    /**
     * Snapshots any non-null ProductModel by asking it for each ProductField. When the argument
     * already is a ParcelableProduct it is returned itself, so the caller shares that instance.
     * Returns null when a field getter throws an exception other than
     * UnsupportedOperationException or NoSuchElementException.
     */
    public static ParcelableProduct fromProduct(ProductModel model) {
        if (model.getClass() == ParcelableProduct.class) {
            return (ParcelableProduct) model;
        }
        ParcelableProduct product = null;
        // An active model is deactivated while its fields are read, and it is reactivated
        // afterwards only if it was active before.
        boolean wasActive = model.isActivated();
        if (wasActive) {
            model.deactivate();
        }
        // The override cause is set for the length of the copy and cleared again further down.
        // storeValue records an UnsupportedOperationException from a field getter as an unset
        // slot.
        model.setOverrideCause(new UnsupportedOperationException());
        ParcelableProduct result = new ParcelableProduct();
        try {
            // Fields are read in ordinal order. The StackItems field calls fromProduct on each
            // item, so a stack copies its items recursively inside this loop.
            for (ProductField field : ProductField.ALL) {
                result.storeValue(field, model);
            }
            product = result;
        } catch (Exception e) {
            Log.w("ParcelableProduct", "Fail to create ParcelableProduct, is product valid?" + model.isRentable());
            e.printStackTrace();
        }
        // These restore steps run whether or not the copy succeeded, because the catch above does
        // not return.
        if (wasActive) {
            model.activate();
        }
        model.setOverrideCause(null);
        return product;
    }

    /**
     * Returns null for a null or empty list, so a list stored through here is never empty. Each
     * element must be a GeneratedMessageLite. An element that is not causes a ClassCastException,
     * which is caught and printed, and the list comes back holding only the elements converted
     * before it.
     */
    private static List<byte[]> toByteArrayList(List<?> msgs) {
        List<byte[]> result = null;
        if (msgs != null) {
            try {
                if (!msgs.isEmpty()) {
                    result = new ArrayList<>(msgs.size());
                    for (Object msg : msgs) {
                        result.add(((GeneratedMessageLite) msg).toByteArray());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reads the slot for a field and throws NoSuchElementException naming the field when the slot
     * holds the unset marker. The cast to T is unchecked, so a slot of the wrong type fails only
     * where the caller casts or uses the result.
     */
    @SuppressWarnings("unchecked")
    private <T> T getValue(ProductField field) {
        Object value = values[field.ordinal()];
        if (value != unsetMarker) {
            return (T) value;
        }
        throw new NoSuchElementException("Source product did not contain value: " + field);
    }

    /**
     * The image pair comes from the older productinfo package. Each URL is copied only when
     * TextUtils finds it non-empty, so an empty URL leaves the slot unset rather than storing an
     * empty string.
     */
    private static void applyImages(ProductBuilder builder, com.bn.gpb.productinfo.ProductInfo.ImagePairV1 images) {
        if (images != null) {
            if (!TextUtils.isEmpty(images.getLargeImage().getUrl())) {
                builder.setCoverImageUri(images.getLargeImage().getUrl());
            }
            if (!TextUtils.isEmpty(images.getSmallImage().getUrl())) {
                builder.setThumbImageUri(images.getSmallImage().getUrl());
            }
        }
    }

    /**
     * Copies one field from the source into its slot. UnsupportedOperationException and
     * NoSuchElementException both mean the source cannot supply the field, and either one stores
     * the marker. Any other exception leaves the slot untouched and propagates to fromProduct.
     */
    private void storeValue(ProductField field, ProductModel model) {
        Object value;
        try {
            value = field.getValueFromProduct(model);
        } catch (UnsupportedOperationException e) {
            value = unsetMarker;
        } catch (NoSuchElementException e2) {
            value = unsetMarker;
        }
        values[field.ordinal()] = value;
    }

    /**
     * Gives ProductBuilder the live array of the product it is filling, so its setters write
     * straight into the instance that build later returns.
     */
    static Object[] getValues(ParcelableProduct target) {
        return target.values;
    }

    /**
     * Shared with ProductBuilder, which fills new arrays with it, and with UnsetMarker.CREATOR,
     * which returns it when unparcelling.
     */
    static UnsetMarker getUnsetMarker() {
        return unsetMarker;
    }

    @Override
    public String getAppSupportUrl() {
        return (String) getValue(ProductField.AppSupportUrl);
    }

    @Override
    public String getAppSupportedDeviceVersion() {
        return (String) getValue(ProductField.AppSupportedDeviceVersion);
    }

    @Override
    public String getProductEan() {
        return (String) getValue(ProductField.ProductEan);
    }

    @Override
    public int getAppVersionCode() {
        return ((Integer) getValue(ProductField.AppVersionCode)).intValue();
    }

    @Override
    public String getAssetId() {
        return (String) getValue(ProductField.AssetId);
    }

    @Override
    public boolean isLendable() {
        return ((Boolean) getValue(ProductField.IsLendable)).booleanValue();
    }

    @Override
    public String getAppVersionDate() {
        return (String) getValue(ProductField.AppVersionDate);
    }

    @Override
    public boolean isSeason() {
        return ((Boolean) getValue(ProductField.IsSeason)).booleanValue();
    }

    /**
     * A product without a sub type code logs the error and returns null instead of throwing.
     * getSubType inherits this fallback.
     */
    @Override
    public String getProductSubTypeCode() {
        try {
            return (String) getValue(ProductField.ProductSubTypeCode);
        } catch (NoSuchElementException ex) {
            Log.e("ParcelableProduct", "getProductSubTypeCode error: " + ex.getMessage());
        }
        return null;
    }

    @Override
    public long getVideoFirstPlayTime() {
        return ((Long) getValue(ProductField.VideoFirstPlayTime)).longValue();
    }

    @Override
    public String getAppVersionString() {
        return (String) getValue(ProductField.AppVersionString);
    }

    /**
     * Returns false when the slot is unset, as it is for a product built by fromProductV2 from a
     * type other than 5 or 6.
     */
    @Override
    public boolean isUV() {
        try {
            return ((Boolean) getValue(ProductField.IsUV)).booleanValue();
        } catch(NoSuchElementException ex) {
            Log.e("ParcelableProduct", "getIsUV error: " + ex.getMessage());
        }
        return false;
    }

    @Override
    public String getVideoFullfillmentEan() {
        return (String) getValue(ProductField.VideoFullfillmentEan);
    }

    @Override
    public String getAudioBookId() {
        return (String) getValue(ProductField.AudioBookID);
    }

    @Override
    public int getOwnershipType() {
        return ((Integer) getValue(ProductField.OwnershipType)).intValue();
    }

    @Override
    public boolean isOwned() {
        return ((Boolean) getValue(ProductField.IsOwned)).booleanValue();
    }

    @Override
    public boolean isEntitled() {
        return ((Boolean) getValue(ProductField.IsEntitled)).booleanValue();
    }

    /**
     * Goes through getImageUrl to the stored cover image URI, so it throws NoSuchElementException
     * when no cover was stored.
     */
    @Override
    public String getCoverUrl() {
        return getImageUrl();
    }

    @Override
    public String getArchiveEan() {
        return (String) getValue(ProductField.ArchiveEan);
    }

    @Override
    public String getIssueEan() {
        return (String) getValue(ProductField.IssueEan);
    }

    @Override
    public long getProfileId() {
        return ((Long) getValue(ProductField.ProfileId)).longValue();
    }

    @Override
    public String getVideoPurchaseOptionEan() {
        return (String) getValue(ProductField.VideoPurchaseOptionEan);
    }

    /**
     * Gives the same bytes as toBytes.
     */
    public byte[] marshall() {
        return toBytes();
    }

    /**
     * Writes only the value array into a pooled parcel and returns its raw bytes, which fromBytes
     * reverses. Each slot must be a type Parcel.writeValue accepts, which is why protobuf lists
     * are kept as byte arrays.
     */
    public byte[] toBytes() {
        Parcel parcel = Parcel.obtain();
        parcel.writeArray(values);
        byte[] result = parcel.marshall();
        parcel.recycle();
        return result;
    }

    @Override
    public String getAudioCapability() {
        return (String) getValue(ProductField.AudioCapability);
    }

    @Override
    public float getIssuePrice() {
        return ((Float) getValue(ProductField.IssuePrice)).floatValue();
    }

    @Override
    public long getPublicationDate() {
        return ((Long) getValue(ProductField.PublicationDate)).longValue();
    }

    /**
     * Decodes each stored byte array back into a RatingInfo. Any failure, including an unset slot,
     * is caught and printed. The result is then null, or the ratings decoded before the entry that
     * failed. A stored empty list does not occur through serializeList, which turns an empty list
     * into null.
     */
    @Override
    public List<ProductInfo.RatingInfo> getVideoRatings() {
        List<ProductInfo.RatingInfo> result = null;
        try {
            List<byte[]> source = (List) getValue(ProductField.VideoRating);
            if (source != null && !source.isEmpty()) {
                result = new ArrayList<>(source.size());
                for (byte[] entry : source) {
                    result.add(ProductInfo.RatingInfo.parseFrom(entry));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getAudioCredits() {
        return ((Integer) getValue(ProductField.AudioCredits)).intValue();
    }

    @Override
    public String getPublisher() {
        return (String) getValue(ProductField.Publisher);
    }

    @Override
    public String getFullTitle() {
        return (String) getValue(ProductField.FullTitle);
    }

    @Override
    public String getDownloadEan() {
        return (String) getValue(ProductField.DownloadEan);
    }

    @Override
    public boolean isMature() {
        return ((Boolean) getValue(ProductField.IsMature)).booleanValue();
    }

    @Override
    public String getAudioRetailEan() {
        return (String) getValue(ProductField.AudioRetailEan);
    }

    @Override
    public int getKidsFriendlyEndAge() {
        return ((Integer) getValue(ProductField.KidsFriendlyEndAge)).intValue();
    }

    /**
     * Decoded like getVideoRatings: null when the slot is unset, null or empty, and a partial list
     * if an entry fails to parse.
     */
    @Override
    public List<ProductInfo.PurchaseOption> getPurchaseOptions() {
        List<ProductInfo.PurchaseOption> result = null;
        try {
            List<byte[]> source = (List) getValue(ProductField.PurchaseOptionsList);
            if (source != null && !source.isEmpty()) {
                result = new ArrayList<>(source.size());
                for (byte[] entry : source) {
                    result.add(ProductInfo.PurchaseOption.parseFrom(entry));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes the slot directly on a built product, replacing the marker or the null that
     * fromProductV2 stored. Byte arrays already made by toBytes are separate and keep the old
     * value.
     */
    public void setLocalFilePathRaw(String localFilePathRaw) {
        this.values[ProductField.LocalFilePathRaw.ordinal()] = localFilePathRaw;
    }

    @Override
    public int getKidsFriendlyStartAge() {
        return ((Integer) getValue(ProductField.KidsFriendlyStartAge)).intValue();
    }

    @Override
    public int getPurchaseStatus() {
        return ((Integer) getValue(ProductField.PurchaseStatus)).intValue();
    }

    @Override
    public int getResolution() {
        return ((Integer) getValue(ProductField.Resolution)).intValue();
    }

    @Override
    public String getAudioRuntime() {
        return (String) getValue(ProductField.AudioRuntime);
    }

    @Override
    public String getLanguage() {
        return (String) getValue(ProductField.Language);
    }

    @Override
    public String getVideoTitleId() {
        return (String) getValue(ProductField.VideoTitleId);
    }

    @Override
    public String getAudioSampleUrl() {
        return (String) getValue(ProductField.AudioSampleURL);
    }

    @Override
    public long getLastAccessedDate() {
        return ((Long) getValue(ProductField.LastAccessedDate)).longValue();
    }

    @Override
    public float getRating() {
        return ((Float) getValue(ProductField.Rating)).floatValue();
    }

    /**
     * Returns false when the source gave no mark-as-read value. fromProductV2 does not set this
     * slot, so its products take this path.
     */
    @Override
    public boolean isMarkedAsRead() {
        try {
            return ((Boolean) getValue(ProductField.MarkAsRead)).booleanValue();
        } catch (NoSuchElementException e) {
            Log.e("ParcelableProduct", " Exception: " + e);
            return false;
        }
    }

    @Override
    public String getAudioSubscriptionEan() {
        return (String) getValue(ProductField.AudioSubscriptionEan);
    }

    @Override
    public String getLauncherType() {
        return (String) getValue(ProductField.LauncherType);
    }

    @Override
    public int getRatingCount() {
        return ((Integer) getValue(ProductField.RatingCount)).intValue();
    }

    @Override
    public long getAudioSubscriptionPubDate() {
        return ((Long) getValue(ProductField.AudioSubscriptionPubDate)).longValue();
    }

    @Override
    public long getLendEnds() {
        return ((Long) getValue(ProductField.LendEnds)).longValue();
    }

    @Override
    public String getAuthor() {
        return (String) getValue(ProductField.Author);
    }

    @Override
    public String getLendMessage() {
        return (String) getValue(ProductField.LendMessage);
    }

    @Override
    public int getBrowsableMinutes() {
        return ((Integer) getValue(ProductField.BrowsableMinutes)).intValue();
    }

    @Override
    public long getLendOfferExpires() {
        return ((Long) getValue(ProductField.LendOfferExpires)).longValue();
    }

    @Override
    public long getRentalExpirationDate() {
        return ((Long) getValue(ProductField.RentalExpirationDate)).longValue();
    }

    @Override
    public boolean isPartDownloaded() {
        return ((Boolean) getValue(ProductField.IsPartDownloaded)).booleanValue();
    }

    @Override
    public String getCategory() {
        return (String) getValue(ProductField.Category);
    }

    @Override
    public String getCategoryName() {
        return getCategory();
    }

    @Override
    public long getRentalOfferExpirationDate() {
        return ((Long) getValue(ProductField.RentalOfferExpirationDate)).longValue();
    }

    /**
     * Unlike the other list getters this returns an empty list rather than null. When the slot is
     * unset, null or empty, the list is empty. When a chapter fails to parse, the list holds the
     * chapters decoded before it.
     */
    @Override
    public List<ProductInfo.Chapterv1> getChapters() {
        List<ProductInfo.Chapterv1> result = new ArrayList<>();
        try {
            List<byte[]> source = (List) getValue(ProductField.Chapters);
            if (source != null && !source.isEmpty()) {
                for (byte[] entry : source) {
                    result.add(ProductInfo.Chapterv1.parseFrom(entry));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getLendPartyTypeRaw() {
        return ((Integer) getValue(ProductField.LendPartyTypeRaw)).intValue();
    }

    @Override
    public long getRentalStartDate() {
        return ((Long) getValue(ProductField.RentalStartDate)).longValue();
    }

    @Override
    public boolean isAudioSubscriptionEanComingSoon() {
        return ((Boolean) getValue(ProductField.IsAudioSubscriptionEanComingSoon)).booleanValue();
    }

    /**
     * Same decoding and fallbacks as getVideoRatings, applied to closed caption entries.
     */
    @Override
    public List<ProductInfo.ClosedCaption> getClosedCaptions() {
        List<ProductInfo.ClosedCaption> result = null;
        try {
            List<byte[]> source = (List) getValue(ProductField.ClosedCaption);
            if (!(source == null || source.isEmpty())) {
                result = new ArrayList<>(source.size());
                for (byte[] entry : source) {
                    result.add(ProductInfo.ClosedCaption.parseFrom(entry));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getLendStarts() {
        return ((Long) getValue(ProductField.LendStarts)).longValue();
    }

    /**
     * Logs and returns null when the slot is unset. ProductBuilder has no setter for this field,
     * so each product built by fromProductV2 takes this path.
     */
    @Override
    public String getRightType() {
        try {
            return (String) getValue(ProductField.RightType);
        } catch(NoSuchElementException ex) {
            Log.e("ParcelableProduct", "getRightType error: " + ex.getMessage());
        }
        return null;
    }

    @Override
    public long getComputedFileSize() {
        return ((Long) getValue(ProductField.ComputedFileSize)).longValue();
    }

    @Override
    public String getLendee() {
        return (String) getValue(ProductField.Lendee);
    }

    @Override
    public String getRuntime() {
        return (String) getValue(ProductField.Runtime);
    }

    /**
     * ContributorV1 comes from the older productinfo package, and the stored entries must have
     * been encoded from that type. The fallbacks match getVideoRatings.
     */
    @Override
    public List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> getContributors() {
        List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> result = null;
        try {
            List<byte[]> source = (List) getValue(ProductField.Contributors);
            if (!(source == null || source.isEmpty())) {
                result = new ArrayList<>(source.size());
                for (byte[] entry : source) {
                    result.add(com.bn.gpb.productinfo.ProductInfo.ContributorV1.parseFrom(entry));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String getLender() {
        return (String) getValue(ProductField.Lender);
    }

    @Override
    public long getSalesRank() {
        return ((Long) getValue(ProductField.SalesRank)).longValue();
    }

    @Override
    public String getCoverImageUri() {
        return (String) getValue(ProductField.CoverImageUri);
    }

    @Override
    public int getLendingState() {
        return ((Integer) getValue(ProductField.LendingState)).intValue();
    }

    /** The lend status, which this product holds as its lending state. */
    @Override
    public int getLendStatus() {
        return getLendingState();
    }

    @Override
    public String getSampleEan() {
        return (String) getValue(ProductField.SampleEan);
    }

    @Override
    public String getLibraryItemId() {
        return (String) getValue(ProductField.LibraryItemId);
    }

    @Override
    public String getSeasonEan() {
        return (String) getValue(ProductField.SeasonEan);
    }

    /**
     * Catches every Exception, not just NoSuchElementException, so a slot of the wrong type also
     * gives false.
     */
    @Override
    public boolean isPreorderRaw() {
        try {
            return ((Boolean) getValue(ProductField.IsPreorderRaw)).booleanValue();
        } catch (Exception e) {
            Log.e("ParcelableProduct", "isPreorderRaw error: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected boolean requiresLocalFile() {
        return isPreorderRaw();
    }

    @Override
    public String getCurrencyCode() {
        return (String) getValue(ProductField.CurrencyCode);
    }

    @Override
    public String getLicenseKey() {
        return (String) getValue(ProductField.LicenseKey);
    }

    @Override
    public int getSeasonSeqNo() {
        return ((Integer) getValue(ProductField.SeasonSeqNo)).intValue();
    }

    @Override
    public String getSeasonTitle() {
        return (String) getValue(ProductField.SeasonTitle);
    }

    @Override
    public long getDateAdded() {
        return ((Long) getValue(ProductField.DateAdded)).longValue();
    }

    /** When the product was added, as the library's and the shop's products answer it. */
    @Override
    public long getTimeAdded() {
        return getDateAdded();
    }

    /**
     * Throws NoSuchElementException when unset, and ProductBuilder has no setter for this field.
     * getLinkedEan catches that case.
     */
    @Override
    public ProductInfo.ProductV2 getLinkedProduct() {
        return (ProductInfo.ProductV2) getValue(ProductField.LinkedProduct);
    }

    /** The EAN of the linked product, or null where there is none. */
    @Override
    public String getLinkedEan() {
        try {
            ProductInfo.ProductV2 linked = getLinkedProduct();
            return linked == null ? null : linked.getEan();
        } catch (NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public String getSeriesId() {
        return (String) getValue(ProductField.SeriesId);
    }

    @Override
    protected int getLendStatusOverride() {
        return getLendPartyTypeRaw();
    }

    @Override
    public long getDateLastAccessed() {
        return ((Long) getValue(ProductField.DateLastAccessed)).longValue();
    }

    @Override
    public float getListPrice() {
        return ((Float) getValue(ProductField.ListPrice)).floatValue();
    }

    @Override
    public String getSeriesNumber() {
        return (String) getValue(ProductField.SeriesNumber);
    }

    @Override
    public String getFormatCode() {
        return (String) getValue(ProductField.FormatCode);
    }

    @Override
    public String getDateOfCurrentIssue() {
        return (String) getValue(ProductField.DateOfCurrentIssue);
    }

    @Override
    public String getLocalCoverImageUri() {
        return (String) getValue(ProductField.LocalCoverImageUri);
    }

    @Override
    public String getSeriesTitle() {
        return (String) getValue(ProductField.SeriesTitle);
    }

    @Override
    public boolean isCCAvailable() {
        return ((Boolean) getValue(ProductField.IsCCAvailable)).booleanValue();
    }

    /**
     * isSpecialPath is asked first. When it is true the stored flag is not read, so an unset
     * IsSample slot throws only for products where isSpecialPath is false.
     */
    @Override
    public boolean isSample() {
        return isSpecialPath() || ((Boolean) getValue(ProductField.IsSample)).booleanValue();
    }

    @Override
    public boolean isDownloadable() {
        return ((Boolean) getValue(ProductField.IsDownloadable)).booleanValue();
    }

    @Override
    public String getDeliveryFrequency() {
        return (String) getValue(ProductField.DeliveryFrequency);
    }

    @Override
    public String getContentUrl() {
        return (String) getValue(ProductField.ContentUrl);
    }

    @Override
    public float getDiscountAmount() {
        return ((Float) getValue(ProductField.DiscountAmount)).floatValue();
    }

    @Override
    public String getLocalFilePathRaw() {
        return (String) getValue(ProductField.LocalFilePathRaw);
    }

    @Override
    public String getShelfId() {
        return (String) getValue(ProductField.ShelfId);
    }

    /** On the e-paper screen the page leaves room below it for the product's mini details page. */
    public boolean isSplitSupported() {
        return canShowMiniPdp();
    }

    /** A sideloaded PDF has no library folder: its base path is the file the engine opened. */
    public boolean needsBasePath() {
        return isSideloaded();
    }

    // The library's products answer these from the same columns as the slots below hold.

    @Override
    public boolean isStandalone() {
        return isSideloaded();
    }

    @Override
    public boolean isPart() {
        return isSample();
    }

    @Override
    public boolean isLocallyOwned() {
        return isSubscription();
    }

    /**
     * Returns getPath only for a sample, by way of isPart, and otherwise null. It throws as
     * isSample does when the sample flag is unset.
     */
    @Override
    public String getPartEan() {
        return isPart() ? getPath() : null;
    }

    @Override
    public String getImageUrl() {
        return getCoverImageUri();
    }

    @Override
    public String getRawFilePath() {
        return getLocalFilePathRaw();
    }

    /**
     * Returns null when the field is unset, as a library row without a format code gives.
     */
    @Override
    public String getEan2() {
        try {
            return getFormatCode();
        } catch (NoSuchElementException ex) {
            return null;
        }
    }

    @Override
    public String getParentEan() {
        return getProductEan();
    }

    /**
     * Reads the locker status slot, which fromProductV2 always fills, either from the local copy
     * or with 0.
     */
    @Override
    public int getDisplayStatus() {
        return getLockerStatus();
    }

    /**
     * Returns false when the field is unset, as for a file the reader opens with no library row.
     */
    @Override
    public boolean isAvailableForPurchase() {
        try {
            return isCCAvailable();
        } catch (NoSuchElementException ex) {
            return false;
        }
    }

    /**
     * Goes through getProductSubTypeCode, so an unset sub type code gives null here too.
     */
    @Override
    public String getSubType() {
        return getProductSubTypeCode();
    }

    @Override
    public String getBrand() {
        return getAuthor();
    }

    @Override
    public String getPartId() {
        return getAudioBookId();
    }

    @Override
    public String getFileId() {
        return getLicenseKey();
    }

    /**
     * Goes through getFileSize, so it returns the estimated size, not the stored raw one.
     */
    @Override
    public long getFileLength() {
        return getFileSize();
    }

    @Override
    public String getVideoUrl() {
        return getMainAuthor();
    }

    @Override
    public String getTrailerUrl() {
        return getMainNarrator();
    }

    @Override
    public long getFileSizeTotal() {
        return getLockerDeliveryId();
    }

    @Override
    public long getRentalExpiry() {
        return getLendEnds();
    }

    @Override
    protected String getPackageFilePath() {
        return getAppPackageNameRaw();
    }

    @Override
    public int getEndPosition() {
        return getFileVersion();
    }

    @Override
    public String getSeriesNumberText() {
        return getThumbImageUri();
    }

    @Override
    public String getCoverPath() {
        return getShortSynopsis();
    }

    /**
     * isStandalone and needsBasePath both read this slot, so they also throw
     * NoSuchElementException when it is unset.
     */
    @Override
    public boolean isSideloaded() {
        return ((Boolean) getValue(ProductField.IsSideloaded)).booleanValue();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * fromProductV2 always sets this slot from the protobuf. Only a copy whose source could not
     * give an EAN throws here.
     */
    @Override
    public String getEan() {
        return (String) getValue(ProductField.Ean);
    }

    @Override
    public float getDiscountPercentage() {
        return ((Float) getValue(ProductField.DiscountPercentage)).floatValue();
    }

    /** The discount percentage, as the store's product answers getRawPrice. */
    @Override
    public float getRawPrice() {
        return getDiscountPercentage();
    }

    @Override
    public String getLocalThumbImageUri() {
        return (String) getValue(ProductField.LocalThumbImageUri);
    }

    @Override
    public String getShelfName() {
        return (String) getValue(ProductField.ShelfName);
    }

    @Override
    public int getProductType() {
        return ((Integer) getValue(ProductField.ProductType)).intValue();
    }

    @Override
    public int getDownloadProgress() {
        return ((Integer) getValue(ProductField.DownloadProgress)).intValue();
    }

    /** Its download progress, as the library's products answer getDownloadPercent. */
    @Override
    public int getDownloadPercent() {
        return getDownloadProgress();
    }

    @Override
    public long getLockerDeliveryId() {
        return ((Long) getValue(ProductField.LockerDeliveryId)).longValue();
    }

    @Override
    public String getSoldBy() {
        return (String) getValue(ProductField.SoldBy);
    }

    @Override
    public boolean isConnectivityRequiredForApp() {
        return ((Boolean) getValue(ProductField.IsConnectivityRequiredForApp)).booleanValue();
    }

    @Override
    public boolean isSubscribed() {
        return ((Boolean) getValue(ProductField.IsSubscribed)).booleanValue();
    }

    /**
     * A subscribed copy is restricted, as the locker's product answers from its subscribed flag. A
     * copy that holds no such flag (of a cursor-built LockerProduct) is not, as ProductDtoWrapper
     * answers for the library's rows.
     */
    @Override
    public boolean isDownloadRestricted() {
        try {
            return isSubscribed();
        } catch (NoSuchElementException e) {
            return false;
        }
    }

    @Override
    public String getShortSynopsis() {
        return (String) getValue(ProductField.ShortSynopsis);
    }

    @Override
    public int getDownloadRestrictionCause() {
        return ((Integer) getValue(ProductField.DownloadRestrictionCause)).intValue();
    }

    @Override
    public int getStackCount() {
        return ((Integer) getValue(ProductField.StackCount)).intValue();
    }

    @Override
    public boolean isContentSupported() {
        return ((Boolean) getValue(ProductField.IsContentSupported)).booleanValue();
    }

    @Override
    public boolean isSubscription() {
        return ((Boolean) getValue(ProductField.IsSubscription)).booleanValue();
    }

    @Override
    public String getTitle() {
        return (String) getValue(ProductField.Title);
    }

    /**
     * Logs and returns null when unset. The array is returned as stored, so changes a caller makes
     * to it show in this product.
     */
    @Override
    public String[] getDownloadableEans() {
        try {
            return (String[]) getValue(ProductField.DownloadableEans);
        } catch (NoSuchElementException ex) {
            Log.e("ParcelableProduct", "getDownloadableEans error: " + ex.getMessage());
            return null;
        }
    }

    @Override
    public int getLockerStatus() {
        return ((Integer) getValue(ProductField.LockerStatus)).intValue();
    }

    /**
     * The slot holds the ArrayList built by StackItems, or null for a source that was not a stack.
     * ProductBuilder never sets it, so this throws NoSuchElementException for products from
     * fromProductV2. An index past the list's end throws IndexOutOfBoundsException.
     */
    @Override
    public ProductModel getStackItem(int index) {
        return (ProductModel) ((ArrayList) getValue(ProductField.StackItems)).get(index);
    }

    @Override
    public String getLongSynopsis() {
        return (String) getValue(ProductField.LongSynopsis);
    }

    @Override
    public String getMainAuthor() {
        return (String) getValue(ProductField.MainAuthor);
    }

    @Override
    public String getEditionType() {
        return (String) getValue(ProductField.EditionType);
    }

    @Override
    public String getMainAuthorFirstName() {
        return (String) getValue(ProductField.MainAuthorFirstName);
    }

    @Override
    public String getCoverThumbnail() {
        return getMainAuthorFirstName();
    }

    @Override
    public long getEntitlementTimeAdded() {
        return ((Long) getValue(ProductField.EntitlementTimeAdded)).longValue();
    }

    @Override
    public String getMainAuthorLastName() {
        return (String) getValue(ProductField.MainAuthorLastName);
    }

    @Override
    public String getCreatorName() {
        return getMainAuthorLastName();
    }

    @Override
    public String getStackSelector() {
        return (String) getValue(ProductField.StackSelector);
    }

    /**
     * Returned as stored through a raw List cast, so the element type is not checked here.
     */
    @Override
    public List<String> getEpisodeEans() {
        return (List) getValue(ProductField.EpisodeEansList);
    }

    @Override
    public String getMainNarrator() {
        return (String) getValue(ProductField.MainNarrator);
    }

    /**
     * An unset slot logs and returns 0. fromProductV2 always stores 0, and getGroupKind reads
     * through this method.
     */
    @Override
    public int getStackType() {
        try {
            return ((Integer) getValue(ProductField.StackType)).intValue();
        } catch(NoSuchElementException ex) {
            Log.e("ParcelableProduct", "getStackType error: " + ex.getMessage());
        }
        return 0;
    }

    // The stack type slot holds the group kind (isStack is getGroupKind() != 0).
    @Override
    public int getGroupKind() {
        return getStackType();
    }

    @Override
    public int getEpisodeSeqNo() {
        return ((Integer) getValue(ProductField.EpisodeSeqNo)).intValue();
    }

    @Override
    public String getMainNarratorFirstName() {
        return (String) getValue(ProductField.MainNarratorFirstName);
    }

    @Override
    public String getStudioLegalCopyright() {
        return (String) getValue(ProductField.StudioLegalCopyright);
    }

    @Override
    public String getMainNarratorLastName() {
        return (String) getValue(ProductField.MainNarratorLastName);
    }

    @Override
    public String getSubAuthDiscType() {
        return (String) getValue(ProductField.SubAuthDiscType);
    }

    @Override
    public String getAgeRange() {
        return (String) getValue(ProductField.AgeRange);
    }

    @Override
    public float getSubAuthDiscount() {
        return ((Float) getValue(ProductField.SubAuthDiscount)).floatValue();
    }

    @Override
    public String getAnalytics() {
        return (String) getValue(ProductField.Analytics);
    }

    /**
     * The raw stored size goes through estimateFileSize from the base class on each call. The slot
     * itself keeps the value as it was set.
     */
    @Override
    public long getFileSize() {
        return estimateFileSize(((Long) getValue(ProductField.FileSize)).longValue());
    }

    /**
     * Any exception, not only an unset slot, logs the field name and gives 0. getStatusCode reads
     * through this method.
     */
    @Override
    public int getMediaDrmId() {
        try {
            return ((Integer) getValue(ProductField.MediaDrmId)).intValue();
        } catch (Exception e) {
            Log.e("ParcelableProduct", "Source product did not contain value: " + ProductField.MediaDrmId);
            return 0;
        }
    }

    /** The media DRM id, as the library's products answer getStatusCode. */
    @Override
    public int getStatusCode() {
        return getMediaDrmId();
    }

    @Override
    public String getSubscriptionEan() {
        return (String) getValue(ProductField.SubscriptionEan);
    }

    @Override
    public boolean isRentable() {
        return this.values != null;
    }

    @Override
    public String getAppClassName() {
        return (String) getValue(ProductField.AppClassName);
    }

    /**
     * Lists every set field as name, colon and value lines, sorted by field name, and skips unset
     * slots. For example, slots Title holding Dune and Ean holding 123 give the line Ean: 123
     * followed by Title: Dune, each ending in a newline.
     */
    @Override
    public String getNote() {
        TreeMap<String, String> keys = new TreeMap<>();
        for (ProductField productField : ProductField.ALL) {
            // A parcel or byte array can bring an array of another length than ProductField has
            // constants. Ordinals past the array's end are skipped rather than read out of bounds.
            if (productField.ordinal() < this.values.length) {
                Object value = this.values[productField.ordinal()];
                if (value != unsetMarker) {
                    // String.valueOf prints a null value as null, so fields the source answered
                    // with null still appear. Lists and arrays print through their own toString.
                    keys.put(productField.toString(), String.valueOf(value));
                }
            }
        }
        StringBuilder builder = new StringBuilder();
        for (String keyName : keys.keySet()) {
            builder.append(keyName).append(": ").append(keys.get(keyName)).append("\n");
        }
        return builder.toString();
    }

    @Override
    public float getSubscriptionPrice() {
        return ((Float) getValue(ProductField.SubscriptionPrice)).floatValue();
    }

    @Override
    public int getAppInstalledVersionCode() {
        return ((Integer) getValue(ProductField.AppInstalledVersionCode)).intValue();
    }

    // The readers read the file version under this name, as getEndPosition hands it on.
    @Override
    public int getProductId() {
        return getFileVersion();
    }

    /**
     * Falls back to 0 on any exception, as getMediaDrmId does. getEndPosition and getProductId
     * both read through this method.
     */
    @Override
    public int getFileVersion() {
        try {
            return ((Integer) getValue(ProductField.FileVersion)).intValue();
        } catch (Exception e) {
            Log.e("ParcelableProduct", "Source product did not contain value: " + ProductField.FileVersion);
            return 0;
        }
    }

    @Override
    public String getMimeType() {
        return (String) getValue(ProductField.MimeType);
    }

    @Override
    protected void onActivated() {
    }

    @Override
    public String getAppInstalledVersionString() {
        return (String) getValue(ProductField.AppInstalledVersionString);
    }

    @Override
    public String getNarrator() {
        return (String) getValue(ProductField.Narrator);
    }

    /** The narrators, under the name the library's and the store's products give them. */
    @Override
    public String getPublisherId() {
        return getNarrator();
    }

    /**
     * No query stands behind the stored slots, so deactivating only logs a warning when
     * DebugConfig is enabled and leaves every value in place.
     */
    @Override
    public void deactivate() {
        if (DebugConfig.enabled) {
            Log.w("ParcelableProduct", "Requerying a ParcelableProduct is not supported");
        }
    }

    /**
     * Dumps all set fields through getNote, except on low-RAM devices, where the base class string
     * is used instead.
     */
    @Override
    public String toString() {
        if (DeviceUtils.getAndroidSp_ro_config_low_ram()) {
            return super.toString();
        }
        try {
            return getNote();
        } catch (OutOfMemoryError e) {
            CrashTracker.logException("ParcelableProduct", "error: " + e, e);
            return super.toString();
        }
    }

    @Override
    public int getNumberOfEpisodes() {
        return ((Integer) getValue(ProductField.NumberOfEpisodes)).intValue();
    }

    @Override
    public String getSubscriptionTitleRaw() {
        return (String) getValue(ProductField.SubscriptionTitleRaw);
    }

    /** The subscription title, as the product classes answer getRawTitle. */
    @Override
    public String getRawTitle() {
        return getSubscriptionTitleRaw();
    }

    @Override
    public String getOffsetRmsdk() {
        return (String) getValue(ProductField.OffsetRmsdk);
    }

    /** Its offsetRMSDK, as the library's products answer getContentJson. */
    @Override
    public String getContentJson() {
        return getOffsetRmsdk();
    }

    @Override
    public boolean isInShelf() {
        return ((Boolean) getValue(ProductField.IsInShelf)).booleanValue();
    }

    /**
     * An unset slot logs and returns an empty string rather than null. getPackageFilePath reads
     * through this method.
     */
    @Override
    public String getAppPackageNameRaw() {
        try {
            return (String) getValue(ProductField.AppPackageNameRaw);
        } catch (NoSuchElementException e) {
            Log.e("ParcelableProduct", " Exception: " + e);
            return "";
        }
    }

    @Override
    public int getPageCount() {
        return ((Integer) getValue(ProductField.PageCount)).intValue();
    }

    @Override
    public String getThumbImageUri() {
        return (String) getValue(ProductField.ThumbImageUri);
    }

    /**
     * Writes the same array that toBytes marshals. CREATOR reads it back through the parcel
     * constructor, so both paths share one layout.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeArray(values);
    }

    @Override
    public List<String> getAppScreenshotUrls() {
        return (List) getValue(ProductField.AppScreenshotUrls);
    }

    @Override
    public String getFulfillmentEan() {
        return (String) getValue(ProductField.FulfillmentEan);
    }

    @Override
    public int getPageNumber() {
        return ((Integer) getValue(ProductField.PageNumber)).intValue();
    }

    @Override
    public String getAppSupportEmail() {
        return (String) getValue(ProductField.AppSupportEmail);
    }

    @Override
    public String getId() {
        return (String) getValue(ProductField.Id);
    }

    /** The row's id, as the library's products answer getEditionName. */
    @Override
    public String getEditionName() {
        return getId();
    }

    @Override
    public String getPottermoreUrl() {
        return (String) getValue(ProductField.PottermoreUrl);
    }

    @Override
    public String getAppSupportPhone() {
        return (String) getValue(ProductField.AppSupportPhone);
    }

    @Override
    public float getPrice() {
        return ((Float) getValue(ProductField.Price)).floatValue();
    }

    @Override
    public List<String> getTrailers() {
        return (List) getValue(ProductField.Trailers);
    }

    static {
        // Runs once at class initialization, so the marker and CREATOR exist before any builder
        // fills an array or any parcel is read. UnsetMarker.CREATOR depends on this marker being
        // in place.
        sharedHelper = new EntryKeyComparator();
        unsetMarker = new UnsetMarker();
        // Reads a product back from a parcel written by writeToParcel. newArray serves Parcel's
        // typed array reads.
        CREATOR = new Creator<ParcelableProduct>() {
            @Override
            public ParcelableProduct createFromParcel(Parcel source) {
                return new ParcelableProduct(source);
            }

            @Override
            public ParcelableProduct[] newArray(int size) {
                return new ParcelableProduct[size];
            }
        };
    }

    /**
     * Builds a ParcelableProduct slot by slot. Each setter writes a boxed or encoded value into
     * the product's array and returns the builder for chaining. A field with no setter call keeps
     * the unset marker.
     */
    public static class ProductBuilder {
        final ParcelableProduct product;
        final Object[] values;

        public ProductBuilder() {
            this.product = new ParcelableProduct();
            this.values = ParcelableProduct.getValues(this.product);
            // Every slot starts as the unset marker, so a field the caller never sets reads as
            // missing rather than as null.
            Arrays.fill(this.values, ParcelableProduct.getUnsetMarker());
        }

        /**
         * A protobuf list is stored as encoded byte arrays. A null or empty list stores null,
         * which getClosedCaptions reads back as null.
         */
        public ProductBuilder setClosedCaptions(List<ProductInfo.ClosedCaption> closedCaptions) {
            this.values[ProductField.ClosedCaption.ordinal()] = ParcelableProduct.serializeList(closedCaptions);
            return this;
        }

        public ProductBuilder setSoldBy(String soldBy) {
            this.values[ProductField.SoldBy.ordinal()] = soldBy;
            return this;
        }

        public ProductBuilder setContributors(List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> contributors) {
            this.values[ProductField.Contributors.ordinal()] = ParcelableProduct.serializeList(contributors);
            return this;
        }

        /**
         * Autoboxed to Integer, which matches the cast in getStackType.
         */
        public ProductBuilder setStackType(int stackType) {
            this.values[ProductField.StackType.ordinal()] = stackType;
            return this;
        }

        public ProductBuilder setCoverImageUri(String coverImageUri) {
            this.values[ProductField.CoverImageUri.ordinal()] = coverImageUri;
            return this;
        }

        public ProductBuilder setStudioLegalCopyright(String studioLegalCopyright) {
            this.values[ProductField.StudioLegalCopyright.ordinal()] = studioLegalCopyright;
            return this;
        }

        public ProductBuilder setCurrencyCode(String currencyCode) {
            this.values[ProductField.CurrencyCode.ordinal()] = currencyCode;
            return this;
        }

        public ProductBuilder setSubscriptionEan(String subscriptionEan) {
            this.values[ProductField.SubscriptionEan.ordinal()] = subscriptionEan;
            return this;
        }

        public ProductBuilder setDateAdded(long dateAdded) {
            this.values[ProductField.DateAdded.ordinal()] = Long.valueOf(dateAdded);
            return this;
        }

        public ProductBuilder setSubscriptionPrice(float subscriptionPrice) {
            this.values[ProductField.SubscriptionPrice.ordinal()] = Float.valueOf(subscriptionPrice);
            return this;
        }

        public ProductBuilder setDateLastAccessed(long dateLastAccessed) {
            this.values[ProductField.DateLastAccessed.ordinal()] = Long.valueOf(dateLastAccessed);
            return this;
        }

        public ProductBuilder setSubscriptionTitle(String subscriptionTitle) {
            this.values[ProductField.SubscriptionTitleRaw.ordinal()] = subscriptionTitle;
            return this;
        }

        public ProductBuilder setDateOfCurrentIssue(String dateOfCurrentIssue) {
            this.values[ProductField.DateOfCurrentIssue.ordinal()] = dateOfCurrentIssue;
            return this;
        }

        public ProductBuilder setThumbImageUri(String thumbImageUri) {
            this.values[ProductField.ThumbImageUri.ordinal()] = thumbImageUri;
            return this;
        }

        public ProductBuilder setDeliveryFrequency(String deliveryFrequency) {
            this.values[ProductField.DeliveryFrequency.ordinal()] = deliveryFrequency;
            return this;
        }

        public ProductBuilder setTitle(String title) {
            this.values[ProductField.Title.ordinal()] = title;
            return this;
        }

        public ProductBuilder setDiscountAmount(float discountAmount) {
            this.values[ProductField.DiscountAmount.ordinal()] = Float.valueOf(discountAmount);
            return this;
        }

        /**
         * Stored as given rather than encoded, so the list object is shared with the caller and
         * later changes to it show in the product.
         */
        public ProductBuilder setTrailers(List<String> trailers) {
            this.values[ProductField.Trailers.ordinal()] = trailers;
            return this;
        }

        public ProductBuilder setDiscountPercentage(float discountPercentage) {
            this.values[ProductField.DiscountPercentage.ordinal()] = Float.valueOf(discountPercentage);
            return this;
        }

        public ProductBuilder setVideoRatings(List<ProductInfo.RatingInfo> videoRatings) {
            this.values[ProductField.VideoRating.ordinal()] = ParcelableProduct.serializeList(videoRatings);
            return this;
        }

        public ProductBuilder setDownloadRestrictionCause(int downloadRestrictionCause) {
            this.values[ProductField.DownloadRestrictionCause.ordinal()] = Integer.valueOf(downloadRestrictionCause);
            return this;
        }

        /**
         * The array is stored without copying and is later returned as it is by
         * getDownloadableEans.
         */
        public ProductBuilder setDownloadableEans(String[] downloadableEans) {
            this.values[ProductField.DownloadableEans.ordinal()] = downloadableEans;
            return this;
        }

        public ProductBuilder setEan(String ean) {
            this.values[ProductField.Ean.ordinal()] = ean;
            return this;
        }

        public ProductBuilder setFileSize(long fileSize) {
            this.values[ProductField.FileSize.ordinal()] = Long.valueOf(fileSize);
            return this;
        }

        public ProductBuilder setFileVersion(int fileVersion) {
            this.values[ProductField.FileVersion.ordinal()] = Integer.valueOf(fileVersion);
            return this;
        }

        public ProductBuilder setFormatCode(String formatCode) {
            this.values[ProductField.FormatCode.ordinal()] = formatCode;
            return this;
        }

        public ProductBuilder setId(String id) {
            this.values[ProductField.Id.ordinal()] = id;
            return this;
        }

        public ProductBuilder setIsSeason(boolean isSeason) {
            this.values[ProductField.IsSeason.ordinal()] = Boolean.valueOf(isSeason);
            return this;
        }

        public ProductBuilder setIsUV(boolean isUV) {
            this.values[ProductField.IsUV.ordinal()] = Boolean.valueOf(isUV);
            return this;
        }

        public ProductBuilder setIssueEan(String issueEan) {
            this.values[ProductField.IssueEan.ordinal()] = issueEan;
            return this;
        }

        public ProductBuilder setIssuePrice(float issuePrice) {
            this.values[ProductField.IssuePrice.ordinal()] = Float.valueOf(issuePrice);
            return this;
        }

        public ProductBuilder setLanguage(String language) {
            this.values[ProductField.Language.ordinal()] = language;
            return this;
        }

        public ProductBuilder setLauncherType(String launcherType) {
            this.values[ProductField.LauncherType.ordinal()] = launcherType;
            return this;
        }

        public ProductBuilder setLendEnds(long lendEnds) {
            this.values[ProductField.LendEnds.ordinal()] = Long.valueOf(lendEnds);
            return this;
        }

        public ProductBuilder setLendOfferExpires(long lendOfferExpires) {
            this.values[ProductField.LendOfferExpires.ordinal()] = Long.valueOf(lendOfferExpires);
            return this;
        }

        public ProductBuilder setLendPartyType(int lendPartyType) {
            this.values[ProductField.LendPartyTypeRaw.ordinal()] = Integer.valueOf(lendPartyType);
            return this;
        }

        /**
         * Returns the product itself, not a copy. Setters called after build keep changing that
         * same product.
         */
        public ParcelableProduct build() {
            return this.product;
        }

        public ProductBuilder setLendingState(int lendingState) {
            this.values[ProductField.LendingState.ordinal()] = Integer.valueOf(lendingState);
            return this;
        }

        public ProductBuilder setIsContentSupported(boolean isContentSupported) {
            this.values[ProductField.IsContentSupported.ordinal()] = Boolean.valueOf(isContentSupported);
            return this;
        }

        public ProductBuilder setLicenseKey(String licenseKey) {
            this.values[ProductField.LicenseKey.ordinal()] = licenseKey;
            return this;
        }

        public ProductBuilder setIsDownloadable(boolean isDownloadable) {
            this.values[ProductField.IsDownloadable.ordinal()] = Boolean.valueOf(isDownloadable);
            return this;
        }

        public ProductBuilder setListPrice(float listPrice) {
            this.values[ProductField.ListPrice.ordinal()] = Float.valueOf(listPrice);
            return this;
        }

        public ProductBuilder setIsLendable(boolean isLendable) {
            this.values[ProductField.IsLendable.ordinal()] = Boolean.valueOf(isLendable);
            return this;
        }

        public ProductBuilder setLocalFilePathRaw(String localFilePathRaw) {
            this.values[ProductField.LocalFilePathRaw.ordinal()] = localFilePathRaw;
            return this;
        }

        public ProductBuilder setIsMature(boolean isMature) {
            this.values[ProductField.IsMature.ordinal()] = Boolean.valueOf(isMature);
            return this;
        }

        public ProductBuilder setLockerStatus(int lockerStatus) {
            this.values[ProductField.LockerStatus.ordinal()] = Integer.valueOf(lockerStatus);
            return this;
        }

        public ProductBuilder setIsPreorderRaw(boolean isPreorderRaw) {
            this.values[ProductField.IsPreorderRaw.ordinal()] = Boolean.valueOf(isPreorderRaw);
            return this;
        }

        public ProductBuilder setMarkAsRead(boolean markAsRead) {
            this.values[ProductField.MarkAsRead.ordinal()] = Boolean.valueOf(markAsRead);
            return this;
        }

        public ProductBuilder setIsSample(boolean isSample) {
            this.values[ProductField.IsSample.ordinal()] = Boolean.valueOf(isSample);
            return this;
        }

        public ProductBuilder setMediaDrmId(int mediaDrmId) {
            this.values[ProductField.MediaDrmId.ordinal()] = Integer.valueOf(mediaDrmId);
            return this;
        }

        public ProductBuilder setIsSideloaded(boolean isSideloaded) {
            this.values[ProductField.IsSideloaded.ordinal()] = Boolean.valueOf(isSideloaded);
            return this;
        }

        public ProductBuilder setNarrator(String narrator) {
            this.values[ProductField.Narrator.ordinal()] = narrator;
            return this;
        }

        public ProductBuilder setIsSubscribed(boolean isSubscribed) {
            this.values[ProductField.IsSubscribed.ordinal()] = Boolean.valueOf(isSubscribed);
            return this;
        }

        public ProductBuilder setNumberOfEpisodes(int numberOfEpisodes) {
            this.values[ProductField.NumberOfEpisodes.ordinal()] = Integer.valueOf(numberOfEpisodes);
            return this;
        }

        public ProductBuilder setIsSubscription(boolean isSubscription) {
            this.values[ProductField.IsSubscription.ordinal()] = Boolean.valueOf(isSubscription);
            return this;
        }

        public ProductBuilder setPottermoreUrl(String pottermoreUrl) {
            this.values[ProductField.PottermoreUrl.ordinal()] = pottermoreUrl;
            return this;
        }

        public ProductBuilder setAnalytics(String analytics) {
            this.values[ProductField.Analytics.ordinal()] = analytics;
            return this;
        }

        public ProductBuilder setPrice(float price) {
            this.values[ProductField.Price.ordinal()] = Float.valueOf(price);
            return this;
        }

        public ProductBuilder setAppInstalledVersionCode(int appInstalledVersionCode) {
            this.values[ProductField.AppInstalledVersionCode.ordinal()] = appInstalledVersionCode;
            return this;
        }

        public ProductBuilder setProductEan(String productEan) {
            this.values[ProductField.ProductEan.ordinal()] = productEan;
            return this;
        }

        public ProductBuilder setAppPackageName(String appPackageName) {
            this.values[ProductField.AppPackageNameRaw.ordinal()] = appPackageName;
            return this;
        }

        public ProductBuilder setProductSubTypeCode(String productSubTypeCode) {
            this.values[ProductField.ProductSubTypeCode.ordinal()] = productSubTypeCode;
            return this;
        }

        public ProductBuilder setAppVersionCode(int appVersionCode) {
            this.values[ProductField.AppVersionCode.ordinal()] = Integer.valueOf(appVersionCode);
            return this;
        }

        public ProductBuilder setProductType(int productType) {
            this.values[ProductField.ProductType.ordinal()] = Integer.valueOf(productType);
            return this;
        }

        public ProductBuilder setAudioBookId(String audioBookId) {
            this.values[ProductField.AudioBookID.ordinal()] = audioBookId;
            return this;
        }

        public ProductBuilder setPublicationDate(long publicationDate) {
            this.values[ProductField.PublicationDate.ordinal()] = Long.valueOf(publicationDate);
            return this;
        }

        public ProductBuilder setAudioCapability(String audioCapability) {
            this.values[ProductField.AudioCapability.ordinal()] = audioCapability;
            return this;
        }

        public ProductBuilder setPublisher(String publisher) {
            this.values[ProductField.Publisher.ordinal()] = publisher;
            return this;
        }

        public ProductBuilder setAudioCredits(int audioCredits) {
            this.values[ProductField.AudioCredits.ordinal()] = Integer.valueOf(audioCredits);
            return this;
        }

        public ProductBuilder setPurchaseOptions(List<ProductInfo.PurchaseOption> purchaseOptions) {
            this.values[ProductField.PurchaseOptionsList.ordinal()] = ParcelableProduct.serializeList(purchaseOptions);
            return this;
        }

        public ProductBuilder setAudioRetailEan(String audioRetailEan) {
            this.values[ProductField.AudioRetailEan.ordinal()] = audioRetailEan;
            return this;
        }

        public ProductBuilder setPurchaseStatus(int purchaseStatus) {
            this.values[ProductField.PurchaseStatus.ordinal()] = Integer.valueOf(purchaseStatus);
            return this;
        }

        public ProductBuilder setAudioRuntime(String audioRuntime) {
            this.values[ProductField.AudioRuntime.ordinal()] = audioRuntime;
            return this;
        }

        public ProductBuilder setRating(float rating) {
            this.values[ProductField.Rating.ordinal()] = Float.valueOf(rating);
            return this;
        }

        public ProductBuilder setAudioSampleUrl(String audioSampleUrl) {
            this.values[ProductField.AudioSampleURL.ordinal()] = audioSampleUrl;
            return this;
        }

        public ProductBuilder setRatingCount(int ratingCount) {
            this.values[ProductField.RatingCount.ordinal()] = Integer.valueOf(ratingCount);
            return this;
        }

        public ProductBuilder setAudioSubscriptionEan(String audioSubscriptionEan) {
            this.values[ProductField.AudioSubscriptionEan.ordinal()] = audioSubscriptionEan;
            return this;
        }

        public ProductBuilder setRuntime(String runtime) {
            this.values[ProductField.Runtime.ordinal()] = runtime;
            return this;
        }

        public ProductBuilder setAudioSubscriptionPubDate(long audioSubscriptionPubDate) {
            this.values[ProductField.AudioSubscriptionPubDate.ordinal()] = Long.valueOf(audioSubscriptionPubDate);
            return this;
        }

        public ProductBuilder setSalesRank(long salesRank) {
            this.values[ProductField.SalesRank.ordinal()] = Long.valueOf(salesRank);
            return this;
        }

        public ProductBuilder setIsAudioSubscriptionEanComingSoon(boolean isAudioSubscriptionEanComingSoon) {
            this.values[ProductField.IsAudioSubscriptionEanComingSoon.ordinal()] = Boolean.valueOf(isAudioSubscriptionEanComingSoon);
            return this;
        }

        public ProductBuilder setSampleEan(String sampleEan) {
            this.values[ProductField.SampleEan.ordinal()] = sampleEan;
            return this;
        }

        public ProductBuilder setAuthor(String author) {
            this.values[ProductField.Author.ordinal()] = author;
            return this;
        }

        public ProductBuilder setSeasonTitle(String seasonTitle) {
            this.values[ProductField.SeasonTitle.ordinal()] = seasonTitle;
            return this;
        }

        public ProductBuilder setBrowsableMinutes(int browsableMinutes) {
            this.values[ProductField.BrowsableMinutes.ordinal()] = Integer.valueOf(browsableMinutes);
            return this;
        }

        /**
         * Takes an int but stores its decimal string, because getSeriesId reads the slot as a
         * String; 42 becomes the string 42.
         */
        public ProductBuilder setSeriesId(int seriesId) {
            this.values[ProductField.SeriesId.ordinal()] = String.valueOf(seriesId);
            return this;
        }

        public ProductBuilder setChapters(List<ProductInfo.Chapterv1> chapters) {
            this.values[ProductField.Chapters.ordinal()] = ParcelableProduct.serializeList(chapters);
            return this;
        }

        public ProductBuilder setShortSynopsis(String shortSynopsis) {
            this.values[ProductField.ShortSynopsis.ordinal()] = shortSynopsis;
            return this;
        }
    }

    /**
     * One constant per stored field. The ordinal is the slot index in each values array and in the
     * bytes toBytes writes, so adding, removing or reordering constants changes which field each
     * slot of an existing array belongs to. Each constant reads its value from a ProductModel for
     * fromProduct.
     */
    private enum ProductField {
        AgeRange {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAgeRange();
            }
        },
        Analytics {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAnalytics();
            }
        },
        AppClassName {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppClassName();
            }
        },
        /**
         * A primitive getter's result is autoboxed, here to Integer. The boxed type has to match
         * the cast in the ParcelableProduct getter that reads this slot.
         */
        AppInstalledVersionCode {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppInstalledVersionCode();
            }
        },
        AppInstalledVersionString {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppInstalledVersionString();
            }
        },
        AppPackageNameRaw {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppPackageNameRaw();
            }
        },
        AppSupportedDeviceVersion {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppSupportedDeviceVersion();
            }
        },
        AppSupportEmail {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppSupportEmail();
            }
        },
        AppSupportPhone {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppSupportPhone();
            }
        },
        AppSupportUrl {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppSupportUrl();
            }
        },
        AppVersionCode {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppVersionCode();
            }
        },
        AppVersionDate {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppVersionDate();
            }
        },
        AppVersionString {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppVersionString();
            }
        },
        AppScreenshotUrls {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAppScreenshotUrls();
            }
        },
        Author {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAuthor();
            }
        },
        BrowsableMinutes {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getBrowsableMinutes();
            }
        },
        Category {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getCategory();
            }
        },
        ContentUrl {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getContentUrl();
            }
        },
        CoverImageUri {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getCoverImageUri();
            }
        },
        LocalCoverImageUri {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLocalCoverImageUri();
            }
        },
        CurrencyCode {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getCurrencyCode();
            }
        },
        DateAdded {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDateAdded();
            }
        },
        DateLastAccessed {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDateLastAccessed();
            }
        },
        DateOfCurrentIssue {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDateOfCurrentIssue();
            }
        },
        DeliveryFrequency {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDeliveryFrequency();
            }
        },
        DownloadRestrictionCause {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDownloadRestrictionCause();
            }
        },
        DiscountAmount {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDiscountAmount();
            }
        },
        DiscountPercentage {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDiscountPercentage();
            }
        },
        Ean {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getEan();
            }
        },
        EntitlementTimeAdded {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getEntitlementTimeAdded();
            }
        },
        /**
         * Stores whatever the source's getFileSize returns. A ParcelableProduct source never
         * reaches this point, because fromProduct returns such sources as they are, so
         * estimateFileSize here is only the source's own.
         */
        FileSize {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getFileSize();
            }
        },
        FormatCode {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getFormatCode();
            }
        },
        Id {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getId();
            }
        },
        IsConnectivityRequiredForApp {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isConnectivityRequiredForApp();
            }
        },
        IsContentSupported {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isContentSupported();
            }
        },
        IsDownloadable {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isDownloadable();
            }
        },
        IsLendable {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isLendable();
            }
        },
        IsMature {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isMature();
            }
        },
        IsNew {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isNew();
            }
        },
        IsPreorderRaw {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isPreorderRaw();
            }
        },
        IsSample {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isSample();
            }
        },
        IsSideloaded {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isSideloaded();
            }
        },
        IsSubscription {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isSubscription();
            }
        },
        IsSubscribed {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isSubscribed();
            }
        },
        IssueEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getIssueEan();
            }
        },
        IssuePrice {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getIssuePrice();
            }
        },
        LauncherType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLauncherType();
            }
        },
        Lendee {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLendee();
            }
        },
        LendEnds {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLendEnds();
            }
        },
        Lender {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLender();
            }
        },
        LendPartyTypeRaw {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLendPartyTypeRaw();
            }
        },
        /**
         * Filled from the source's getLendStatus, while the getter that reads this slot is
         * getLendingState.
         */
        LendingState {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLendStatus();
            }
        },
        LendMessage {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLendMessage();
            }
        },
        LendOfferExpires {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLendOfferExpires();
            }
        },
        LendStarts {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLendStarts();
            }
        },
        LibraryItemId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLibraryItemId();
            }
        },
        LocalFilePathRaw {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLocalFilePathRaw();
            }
        },
        LockerDeliveryId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLockerDeliveryId();
            }
        },
        LockerStatus {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLockerStatus();
            }
        },
        LongSynopsis {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLongSynopsis();
            }
        },
        MainAuthor {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMainAuthor();
            }
        },
        MainAuthorFirstName {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMainAuthorFirstName();
            }
        },
        MainAuthorLastName {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMainAuthorLastName();
            }
        },
        MimeType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMimeType();
            }
        },
        PottermoreUrl {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getPottermoreUrl();
            }
        },
        Price {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getPrice();
            }
        },
        ProductEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getProductEan();
            }
        },
        ProductSubTypeCode {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getProductSubTypeCode();
            }
        },
        ProductType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getProductType();
            }
        },
        ProfileId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getProfileId();
            }
        },
        PublicationDate {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getPublicationDate();
            }
        },
        Publisher {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getPublisher();
            }
        },
        FullTitle {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getFullTitle();
            }
        },
        PurchaseStatus {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getPurchaseStatus();
            }
        },
        Rating {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getRating();
            }
        },
        RatingCount {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getRatingCount();
            }
        },
        SalesRank {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSalesRank();
            }
        },
        SampleEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSampleEan();
            }
        },
        ShelfId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getShelfId();
            }
        },
        ShelfName {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getShelfName();
            }
        },
        ShortSynopsis {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getShortSynopsis();
            }
        },
        SoldBy {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSoldBy();
            }
        },
        StackCount {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getStackCount();
            }
        },
        StackType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getStackType();
            }
        },
        StackSelector {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getStackSelector();
            }
        },
        /**
         * Filled from getSubscriptionDiscountType and read back by getSubAuthDiscType.
         */
        SubAuthDiscType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSubscriptionDiscountType();
            }
        },
        /**
         * Filled from getDiscountPrice and read back as a Float by getSubAuthDiscount.
         */
        SubAuthDiscount {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDiscountPrice();
            }
        },
        SubscriptionEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSubscriptionEan();
            }
        },
        SubscriptionPrice {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSubscriptionPrice();
            }
        },
        SubscriptionTitleRaw {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSubscriptionTitleRaw();
            }
        },
        ThumbImageUri {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getThumbImageUri();
            }
        },
        LocalThumbImageUri {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLocalThumbImageUri();
            }
        },
        Title {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getTitle();
            }
        },
        IsUV {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isUV();
            }
        },
        /**
         * Stored as a list of encoded messages, or null when the source has none, and decoded
         * again by getVideoRatings.
         */
        VideoRating {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return ParcelableProduct.serializeList(source.getVideoRatings());
            }
        },
        SeasonTitle {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSeasonTitle();
            }
        },
        SeasonSeqNo {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSeasonSeqNo();
            }
        },
        EpisodeSeqNo {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getEpisodeSeqNo();
            }
        },
        IsSeason {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isSeason();
            }
        },
        AudioCapability {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioCapability();
            }
        },
        Language {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLanguage();
            }
        },
        Runtime {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getRuntime();
            }
        },
        ClosedCaption {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return ParcelableProduct.serializeList(source.getClosedCaptions());
            }
        },
        Contributors {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return ParcelableProduct.serializeList(source.getContributors());
            }
        },
        NumberOfEpisodes {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getNumberOfEpisodes();
            }
        },
        StudioLegalCopyright {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getStudioLegalCopyright();
            }
        },
        PurchaseOptionsList {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return ParcelableProduct.serializeList(source.getPurchaseOptions());
            }
        },
        /**
         * Kept as the source's own list object, not encoded and not copied.
         */
        Trailers {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getTrailers();
            }
        },
        SeriesTitle {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSeriesTitle();
            }
        },
        SeriesId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSeriesId();
            }
        },
        SeriesNumber {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSeriesNumber();
            }
        },
        VideoPurchaseOptionEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getVideoPurchaseOptionEan();
            }
        },
        /**
         * Kept as the source's list and returned as it is by getEpisodeEans.
         */
        EpisodeEansList {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getEpisodeEans();
            }
        },
        VideoTitleId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getVideoTitleId();
            }
        },
        RightType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getRightType();
            }
        },
        RentalStartDate {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getRentalStartDate();
            }
        },
        RentalExpirationDate {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getRentalExpirationDate();
            }
        },
        RentalOfferExpirationDate {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getRentalOfferExpirationDate();
            }
        },
        VideoFirstPlayTime {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getVideoFirstPlayTime();
            }
        },
        KidsFriendlyStartAge {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getKidsFriendlyStartAge();
            }
        },
        KidsFriendlyEndAge {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getKidsFriendlyEndAge();
            }
        },
        ComputedFileSize {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getComputedFileSize();
            }
        },
        IsCCAvailable {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isCCAvailable();
            }
        },
        Resolution {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getResolution();
            }
        },
        VideoFullfillmentEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getVideoFullfillmentEan();
            }
        },
        AssetId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAssetId();
            }
        },
        /**
         * Copies a stack's items by calling fromProduct on each, so nested stacks are copied to
         * any depth. An item whose copy fails is stored as a null entry in the list.
         */
        StackItems {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                if (source.isStack()) {
                    boolean stackLoaded = source.isStackLoaded();
                    int index = 0;
                    ArrayList<ParcelableProduct> items;
                    if (!stackLoaded) {
                        items = new ArrayList<>(source.getStackCount());
                        for (; index < source.getStackCount(); index++) {
                            items.add(ParcelableProduct.fromProduct(source.getStackItem(index)));
                        }
                    } else {
                        items = new ArrayList<>(source.getStackCount());
                        for (; index < source.getStackCount(); index++) {
                            items.add(ParcelableProduct.fromProduct(source.getStackItem(index)));
                        }
                    }
                    return items;
                }
                // A source that is not a stack stores null rather than the marker, so getStackItem
                // on its copy does not throw NoSuchElementException.
                return null;
            }
        },
        SeasonEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getSeasonEan();
            }
        },
        DownloadableEans {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDownloadableEans();
            }
        },
        DownloadEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDownloadEan();
            }
        },
        FulfillmentEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getFulfillmentEan();
            }
        },
        LastAccessedDate {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLastAccessedDate();
            }
        },
        ListPrice {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getListPrice();
            }
        },
        PageCount {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getPageCount();
            }
        },
        PageNumber {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getPageNumber();
            }
        },
        OffsetRmsdk {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getOffsetRmsdk();
            }
        },
        /**
         * The only way this slot gets a value from a source. ProductBuilder's setMarkAsRead fills
         * it for built products, and fromProductV2 does not call it.
         */
        MarkAsRead {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isMarkedAsRead();
            }
        },
        IsInShelf {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isInShelf();
            }
        },
        /**
         * The protobuf object is stored as it is, unlike the protobuf lists, which are encoded to
         * bytes.
         */
        LinkedProduct {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLinkedProduct();
            }
        },
        /**
         * Encoded like the other protobuf lists. getChapters decodes it and returns an empty list
         * where this stores null.
         */
        Chapters {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return ParcelableProduct.serializeList(source.getChapters());
            }
        },
        AudioCredits {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioCredits();
            }
        },
        AudioBookID {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioBookId();
            }
        },
        AudioRuntime {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioRuntime();
            }
        },
        AudioSampleURL {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioSampleUrl();
            }
        },
        LicenseKey {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getLicenseKey();
            }
        },
        Narrator {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getNarrator();
            }
        },
        MainNarrator {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMainNarrator();
            }
        },
        MainNarratorFirstName {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMainNarratorFirstName();
            }
        },
        MainNarratorLastName {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMainNarratorLastName();
            }
        },
        DownloadProgress {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getDownloadProgress();
            }
        },
        EditionType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getEditionType();
            }
        },
        AudioRetailEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioRetailEan();
            }
        },
        AudioSubscriptionEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioSubscriptionEan();
            }
        },
        IsPartDownloaded {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isPartDownloaded();
            }
        },
        FileVersion {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getFileVersion();
            }
        },
        IsAudioSubscriptionEanComingSoon {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isAudioSubscriptionEanComingSoon();
            }
        },
        AudioSubscriptionPubDate {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getAudioSubscriptionPubDate();
            }
        },
        MediaDrmId {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getMediaDrmId();
            }
        },
        ArchiveEan {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getArchiveEan();
            }
        },
        OwnershipType {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.getOwnershipType();
            }
        },
        IsOwned {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isOwned();
            }
        },
        IsEntitled {
            @Override
            public Object getValueFromProduct(ProductModel source) {
                return source.isEntitled();
            }
        };

        /**
         * EnumSet iterates in ordinal order, so fromProduct and getNote visit fields from the
         * first constant to the last. Its size sets the array length for new products.
         */
        public static final EnumSet<ProductField> ALL = EnumSet.allOf(ProductField.class);

        /**
         * An implementation may throw UnsupportedOperationException or NoSuchElementException to
         * mark its field as unavailable, and storeValue stores the marker for either.
         */
        public abstract Object getValueFromProduct(ProductModel productModel);
    }
}
