/*
 * Keeps the shop's local content-provider cache of products, searches, curated lists, browse
 * history and wish lists in step with product messages from the cloud. Write paths turn each
 * product message into one ContentValues row through bundleProductData, add list or mapping keys,
 * and hand the rows to a provider in one bulk insert. Browse history and wish list rows are
 * mapping rows told apart by a fixed parent id and relation value, and are scoped to the current
 * profile through the extra column. Deletes use the same parent id, relation and extra keys as the
 * inserts. runPeriodicCleanup throttles a background sweep of month-old history and unreferenced
 * products to once per seven days.
 */
package app.cursor;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;

import app.entitlements.ProfileManager;

import com.bn.gpb.extras.Extras;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.search.GpbSearch;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.NookSystemUtils;

import app.cloud.CloudUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.List;

import contracts.CuratedListContract;
import contracts.InstantCollectionContract;
import contracts.ListProductUri;
import contracts.ListProductsContract;
import contracts.MappingContract;
import contracts.SearchCacheContract;

/**
 * Holds only static members and helper tasks, so callers use it through the class name and never
 * need an instance.
 */
public abstract class ShopProviderHelper {
    /**
     * Seven days in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000, the minimum gap between
     * two cleanup sweeps.
     */
    private static final long CLEANUP_FREQUENCY = 604800000L;
    private static final long DAY_MS = 86400000;
    /**
     * Thirty days, 30 × 86,400,000 = 2,592,000,000 ms; DAY_MS is a long, so the product does not
     * overflow int arithmetic.
     */
    private static final long MONTH_MS = DAY_MS * 30;
    private static final String TAG = "ShopProviderHelper";
    /**
     * Parent id shared by every browse history mapping row; the delete and count queries below
     * repeat the same literal in their SQL.
     */
    private static final String HISTORY_LIST = "History";
    /**
     * Product type values matched against getProductTypeValue(); comic is only written by the
     * format code check, never read from the message.
     */
    private static final int PRODUCT_TYPE_AUDIO = 5;
    private static final int PRODUCT_TYPE_MUSIC = 6;
    private static final int PRODUCT_TYPE_COMIC = 9;

    /**
     * Runs addBrowseHistoryItems off the calling thread with the resolver and collection captured
     * at construction.
     */
    private static class AddBrowseHistoryTask extends AsyncTask<Void, Void, Void> {
        /**
         * Held as a raw Collection and passed straight to addBrowseHistoryItems, which iterates it
         * as strings.
         */
        private Collection collection;
        private ContentResolver resolver;

        public AddBrowseHistoryTask(ContentResolver resolver, Collection<String> collection) {
            this.resolver = resolver;
            this.collection = collection;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ShopProviderHelper.addBrowseHistoryItems(this.resolver, this.collection);
            return null;
        }
    }

    /**
     * Runs both cleanup deletes in one background pass, history first and unreferenced products
     * second.
     */
    private static class CleanupTask extends AsyncTask<Void, Void, Void> {
        Context context;

        public CleanupTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ContentResolver resolver = this.context.getContentResolver();
            // Drops the worker thread to the lowest priority so the sweep competes as little as
            // possible with other work.
            Thread.currentThread().setPriority(Thread.MIN_PRIORITY);
            ShopProviderHelper.deleteBrowseHistoryOutdatedItems(resolver);
            ShopProviderHelper.deleteUnreferencedProducts(resolver);
            return null;
        }

    }

    /**
     * Creates ContentValues and executes a bulk insert for the supplied ean collection
     * @param resolver ContentResolver
     * @param eans Collection of eans
     */
    public static void addBrowseHistoryItems(ContentResolver resolver, Collection<String> eans) {
        // One row per ean; an empty collection leads to a bulk insert of a zero-length array.
        List<ContentValues> valueList = new ArrayList<>();

        // Items are kept per profile in the extra column
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();

        // Duplicate eans in the collection each yield their own row; how repeats are merged is
        // left to the mapping provider.
        for (String ean : eans) {
            ContentValues cv = new ContentValues();
            cv.put("parent_id", HISTORY_LIST);
            cv.put("extra", profileId);
            cv.put("child_id", ean);
            // Relation 2 together with parent id History marks a browse history row;
            // deleteBrowseHistoryOutdatedItems, deleteBrowseHistoryForCurrentProfile and
            // hasBrowseHistory filter on the same pair.
            cv.put("relation", 2);
            valueList.add(cv);
        }

        int inserted = resolver.bulkInsert(MappingContract.CONTENT_URI, valueList.toArray(new ContentValues[valueList.size()]));
        Log.d(TAG, "addBrowseHistoryItems count = " + inserted);
    }

    /**
     * Skips the task entirely for an empty collection, so no thread is started and no profile
     * lookup happens.
     */
    public static void addBrowseHistoryItemsInBackground(ContentResolver resolver, Collection<String> eans) {
        if (!eans.isEmpty()) {
            new AddBrowseHistoryTask(resolver, eans).execute();
        }
    }

    /**
     * Creates ContentValues and executes a bulk insert for the supplied ean collection
     * @param resolver ContentResolver
     * @param eans Collection of eans
     */
    public static void addWishListItems(ContentResolver resolver, Collection<String> eans) {
        // Builds the same mapping row shape as browse history but with parent id My Wishlist and
        // relation 3, which deleteWishListItems matches.
        List<ContentValues> valueList = new ArrayList<>();

        // Items are kept per profile in the extra column
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();

        for (String ean : eans) {
            ContentValues cv = new ContentValues();
            cv.put("parent_id", "My Wishlist");
            cv.put("extra", profileId);
            cv.put("child_id", ean);
            cv.put("relation", 3);
            valueList.add(cv);
        }

        int inserted = resolver.bulkInsert(MappingContract.CONTENT_URI, valueList.toArray(new ContentValues[valueList.size()]));
        Log.d(TAG, "addWishListItems count = " + inserted);
    }

    /**
     * Summary rows skip the comic format check, so a book with a comic format code keeps its
     * original product type here.
     */
    private static void bundleProductSummary(ProductInfo.ProductV2 productMessage, ContentValues cv) {
        bundleProductData(productMessage, cv, false);
    }

    /**
     * Fills cv with every cached product column; callers may have put list keys into cv first, and
     * this method adds to them and overwrites _id with the ean.
     */
    private static void bundleProductData(ProductInfo.ProductV2 productMessage, ContentValues cv, boolean checkFormatCodes) {
        cv.put("_id", productMessage.getEan());
        cv.put("producttype", productMessage.getProductTypeValue());

        // Only the search path can enable this check; a product of type value 1 whose non-empty
        // format code is listed in ProductModel.comicFormatCodes is stored with type 9 instead.
        if (checkFormatCodes) {
            String formatCode = productMessage.getFormatCode();
            if (productMessage.getProductTypeValue() == 1 && !TextUtils.isEmpty(formatCode) && Arrays.asList(ProductModel.comicFormatCodes).contains(productMessage.getFormatCode())) {
                cv.put("producttype", PRODUCT_TYPE_COMIC);
            }
        }

        // Stays null and the title column stays unset when the message has no titles; the log line
        // at the end then prints title=null.
        String title = null;
        if(productMessage.getTitlesCount() > 0) {
            title = productMessage.getTitles(0);
            cv.put("title", title);
        }

        /* Make a "basic" product holding only the summary fields.
         * It is wrapped below to store contributors, purchase options and chapters.
         */
        ProductInfo.ProductV2.Builder builder = ProductInfo.ProductV2.newBuilder();

        // Copies only the scalar summary fields; each blob written below starts from this product
        // and adds a single repeated list, so blobs carry one list each rather than the full
        // message.
        builder.setEan(productMessage.getEan());
        builder.setAvailableForSale(productMessage.getAvailableForSale());
        builder.setProductType(productMessage.getProductType());
        builder.setIsRecentlyReleased(productMessage.getIsRecentlyReleased());
        builder.setIsComingSoon(productMessage.getIsComingSoon());
        builder.setIsBrowsable(productMessage.getIsBrowsable());
        builder.setIsLendable(productMessage.getIsLendable());
        builder.setIsFreeProduct(productMessage.getIsFreeProduct());

        builder.setOnlinePrice(productMessage.getOnlinePrice());

        final ProductInfo.ProductV2 basicProduct = builder.build();

        //Contributors
        if(productMessage.getContributorsCount() > 0) {
            List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> contributorList = productMessage.getContributorsList();

            // Joined names of all authors and of all narrators; the lowest display order one is stored as the main one.
            cv.put("author", CloudUtils.joinContributorNames(CloudUtils.getNonNarratorContributors(contributorList)));
            cv.put("narrators", CloudUtils.joinContributorNames(CloudUtils.getNarratorContributors(contributorList)));
            List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> contributors = CloudUtils.getNonNarratorContributors(contributorList);
            // Sorts ascending by display order; with authors A at order 2 and B at order 1, B ends
            // up first and B's names become the main author columns.
            Collections.sort(contributors, new Comparator<com.bn.gpb.productinfo.ProductInfo.ContributorV1>(){
                @Override
                public int compare(com.bn.gpb.productinfo.ProductInfo.ContributorV1 lhs, com.bn.gpb.productinfo.ProductInfo.ContributorV1 rhs) {
                    return lhs.getDisplayOrder() - rhs.getDisplayOrder();
                }});

            List<com.bn.gpb.productinfo.ProductInfo.ContributorV1> narrators = CloudUtils.getNarratorContributors(contributorList);
            Collections.sort(narrators, new Comparator<com.bn.gpb.productinfo.ProductInfo.ContributorV1>(){
                @Override
                public int compare(com.bn.gpb.productinfo.ProductInfo.ContributorV1 lhs, com.bn.gpb.productinfo.ProductInfo.ContributorV1 rhs) {
                    return lhs.getDisplayOrder() - rhs.getDisplayOrder();
                }});

            // With contributors present but none of them non-narrators, the main author last name
            // is set to an empty string and first and middle names stay unset.
            if(contributors.size() > 0) {
                com.bn.gpb.productinfo.ProductInfo.ContributorV1 mainAuthor = contributors.get(0);

                String firstName = mainAuthor.getFirstName();
                String middleName = mainAuthor.getMiddleName();
                String lastName = mainAuthor.getLastName();

                if(firstName != null) {
                    firstName = firstName.trim();
                }
                if(middleName != null) {
                    middleName = middleName.trim();
                }
                // A missing main author last name becomes an empty string, while the first and
                // middle names are stored as null when absent.
                if(lastName != null) {
                    lastName = lastName.trim();
                } else {
                    lastName = "";
                }

                cv.put("mainAuthorFirstName", firstName);

                cv.put("mainAuthorMiddleName", middleName);

                cv.put("mainAuthorLastName", lastName);
            }
            else {
                cv.put("mainAuthorLastName", "");
            }

            if(narrators.size() > 0) {
                com.bn.gpb.productinfo.ProductInfo.ContributorV1 mainNarrator = narrators.get(0);

                String firstName = mainNarrator.getFirstName();
                String middleName = mainNarrator.getMiddleName();
                String lastName = mainNarrator.getLastName();

                if(firstName != null) {
                    firstName = firstName.trim();
                }
                if(middleName != null) {
                    middleName = middleName.trim();
                }
                // Unlike the author branch, a null narrator last name is stored as null rather
                // than replaced with an empty string.
                if(lastName != null) {
                    lastName = lastName.trim();
                }

                cv.put("mainNarratorFirstName", firstName);

                cv.put("mainNarratorMiddleName", middleName);

                cv.put("mainNarratorLastName", lastName);
            }
            else {
                Log.d(TAG, "bundleProductData: (constrained column) NARRATOR is missing !!!!!!!!!!!!!!!");
                // Overwrites the joined narrator names put earlier, so a product with authors but
                // no narrators is cached with narrators set to Unknown.
                cv.put("narrators", "Unknown");
                Log.d(TAG, "bundleProductData: (constrained column) MAIN_NARRATOR_LAST_NAME is missing !!!!!!!!!!!!!!!");
                cv.put("mainNarratorLastName", "Unknown");
            }

            // wrap the base product to include the contributors list
            final ProductInfo.ProductV2.Builder contributorsBuilder = ProductInfo.ProductV2.newBuilder(basicProduct);
            contributorsBuilder.addAllContributors(productMessage.getContributorsList());
            cv.put("contributors", contributorsBuilder.build().toByteArray());
        }
        else {
            // Constrained columns get a default text
            Log.d(TAG, "bundleProductData: (constrained column) AUTHOR is missing !!!!!!!!!!!!!!!");
            cv.put("author", "Unknown");
            Log.d(TAG, "bundleProductData: (constrained column) MAIN_AUTHOR_LAST_NAME is missing !!!!!!!!!!!!!!!");
            cv.put("mainAuthorLastName", "Unknown");
            Log.d(TAG, "bundleProductData: (constrained column) NARRATOR is missing !!!!!!!!!!!!!!!");
            cv.put("narrators", "Unknown");
            Log.d(TAG, "bundleProductData: (constrained column) MAIN_NARRATOR_LAST_NAME is missing !!!!!!!!!!!!!!!");
            cv.put("mainNarratorLastName", "Unknown");
        }


        //End of Contributors
        cv.put("series_id", productMessage.getSeriesId());
        cv.put("ratings", productMessage.getRatingCount());
        cv.put("avgrating", productMessage.getAvgRating());
        cv.put("soldby", productMessage.getSoldBy());
        cv.put("publisher", productMessage.getPublisher());
        cv.put("publishdate", productMessage.getPublishedDate());
        cv.put("listprice", productMessage.getListPrice());
        cv.put("onlineprice", productMessage.getOnlinePrice());
        cv.put("file_size", productMessage.getFileSize());
        // Converts the synopsis from HTML to plain text, so tags are stripped and entities turned
        // into characters before storing.
        cv.put("shortsynopsis", Html.fromHtml(productMessage.getShortSynopsis()).toString());
        cv.put("available", productMessage.getAvailableForSale() ? 1 : 0);
        cv.put("productcode", productMessage.getProductCode());
        cv.put("formatcode", productMessage.getFormatCode());
        cv.put("salesrank", productMessage.getSalesRank());
        cv.put("currency_code", productMessage.getCurrency());

        cv.put("discount_amount", productMessage.getDiscountAmt());
        cv.put("discount_percentage", productMessage.getDiscountPercent());
        cv.put("isfree", productMessage.getIsFreeProduct());
        cv.put("isrecent", productMessage.getIsRecentlyReleased());
        cv.put("iscoming", productMessage.getIsComingSoon());
        cv.put("isbrowsable", productMessage.getIsBrowsable());
        cv.put("browseable_minutes", productMessage.getBrowseMinutes());
        cv.put("islendable", productMessage.getIsLendable());
        cv.put("isMature", productMessage.getIsMatureFlag());

        ProductInfo.KidsFriendlyV1 kidsFriendly = productMessage.getKidsFriendly();
        if (kidsFriendly != null) {
            // An age bound the message does not carry is stored as -1.
            cv.put("ageRangeMin", kidsFriendly.hasAppropriateStartAge() ? kidsFriendly.getAppropriateStartAge() : -1);
            cv.put("ageRangeMax", kidsFriendly.hasAppropriateEndAge() ? kidsFriendly.getAppropriateEndAge() : -1);
        }

        cv.put("sampleean", productMessage.getSampleEan());
        cv.put("isSubscription", productMessage.getIsSubscription());
        cv.put("deliveryfrequencystring", productMessage.getDeliveryFrequency());
        cv.put("currentissuedate", productMessage.getDateOfCurrentIssue());
        cv.put("seriestitle", productMessage.getSeriesTitle());
        cv.put("subscription_ean", productMessage.getSubscriptionEan());
        cv.put("subscription_price", productMessage.getSubscriptionPrice());

        cv.put("issueean", productMessage.getIssueEan());
        cv.put("issueprice", productMessage.getIssuePrice());

        cv.put("subauthdisc_type", productMessage.getSubAuthDiscType());
        // Parses the discount text to a float only when present and non-empty; "12.5" is stored as
        // 12.5, while text that fails to parse leaves the column unset.
        if(productMessage.hasSubAuthDiscount()) {
            try {
                String discValueStr = productMessage.getSubAuthDiscount();
                if(!TextUtils.isEmpty(discValueStr)) {
                    cv.put("subauthdisc_value", Float.valueOf(discValueStr));
                }
            }
            catch(NumberFormatException e) {
                // Do nothing. Just means we don't have valid value for this, so we'll leave it NULL.
            }
        }

        // Page count is only written when the message carries one, so the column is otherwise left
        // unset.
        if (productMessage.hasPageCount()) {
            cv.put("pagecount", productMessage.getPageCount());
        }
        cv.put("imgthumburl", productMessage.getImages().getSmallImage().getUrl());
        cv.put("imgcoverurl", productMessage.getImages().getLargeImage().getUrl());


        // Only products of type value 4 get the extra_ columns.
        if (productMessage.getProductTypeValue() == 4 && productMessage.getExtrasInfo() != null) {
            Extras.ExtrasInfoV1 extraInfo = productMessage.getExtrasInfo();
            cv.put("extra_version_code", extraInfo.getVersionCode());
            cv.put("extra_version_name", extraInfo.getVersionName());
            cv.put("extra_requires_connectivity", extraInfo.getRequiresConnectivity() ? 1 : 0);
            cv.put("extra_footprint", extraInfo.getFootprint());
            if (extraInfo.getSupportInfo() != null) {
                cv.put("extra_support_email", extraInfo.getSupportInfo().getEmail());
                cv.put("extra_support_phone", extraInfo.getSupportInfo().getPhone());
                cv.put("extra_support_url", extraInfo.getSupportInfo().getUrl());
            }
            // Each screenshot pair adds its large then small url, each followed by a space; two
            // pairs give "L1 S1 L2 S2 " with a trailing space.
            StringBuilder screenshots = new StringBuilder();
            for(com.bn.gpb.productinfo.ProductInfo.ImagePairV1 image : extraInfo.getScreenshotsList()) {
                screenshots.append(image.getLargeImage().getUrl());
                screenshots.append(' ');
                screenshots.append(image.getSmallImage().getUrl());
                screenshots.append(' ');
            }
            cv.put("extra_screenshot_urls", screenshots.toString());
            StringBuilder supportedDeviceVersions = new StringBuilder();
            // Separator goes only between entries, so versions a, b and c give "a, b, c" with
            // nothing after the last.
            for (int devVersionNum = 0; devVersionNum < extraInfo.getSupportedDeviceVersionsCount(); devVersionNum++) {
                supportedDeviceVersions.append(extraInfo.getSupportedDeviceVersions(devVersionNum));
                if(devVersionNum < extraInfo.getSupportedDeviceVersionsCount() - 1) {
                    supportedDeviceVersions.append(", ");
                }
            }
            cv.put("extra_supported_versions", supportedDeviceVersions.toString());
            cv.put("extra_version_date", extraInfo.getVersionDate());
        }

        if(productMessage.getProductTypeValue() == PRODUCT_TYPE_AUDIO || productMessage.getProductTypeValue() == PRODUCT_TYPE_MUSIC) {
            // Format the pub date as millis since 1/1/1970
            GregorianCalendar cal = new GregorianCalendar((int)productMessage.getPublishedDate(), 1, 0);
            // Overwrites the publishdate put earlier, so audio and music rows store milliseconds
            // while other types keep the raw value.
            cv.put("publishdate", cal.getTimeInMillis());

            cv.put("language", productMessage.getLanguage());

            if (productMessage.getVideo() != null) {
                cv.put("video_info", productMessage.getVideo().toByteArray());
            }
        }

        // wrap the base product to include the purchase option list
        final ProductInfo.ProductV2.Builder purchaseOptionBuilder = ProductInfo.ProductV2.newBuilder(basicProduct);
        purchaseOptionBuilder.addAllPurchaseOption(productMessage.getPurchaseOptionList());

        // Put the purchase option into the content values to be inserted into the database.
        cv.put("purchase_option", purchaseOptionBuilder.build().toByteArray());

        // Marks when this row was built from a cloud message.
        cv.put("timestamp", System.currentTimeMillis());

        cv.put("is_compatible", productMessage.getIsCompatible() ? 1 : 0);
        cv.put("pottermore_url", productMessage.getPotterMoreUrl());
        // put the first linked product into cv
        if (productMessage.getLinkedProductCount() > 0 && productMessage.getLinkedProduct(0) != null) {
            cv.put("linked_product", productMessage.getLinkedProduct(0).toByteArray());
        }

        if (productMessage.getChapterList() != null) {
            // Third wrapper of the basic product, carrying the chapter list.
            final ProductInfo.ProductV2.Builder chapterBuilder = ProductInfo.ProductV2.newBuilder(basicProduct);
            chapterBuilder.addAllChapter(productMessage.getChapterList());
            // save chapters
            cv.put("chapters", chapterBuilder.build().toByteArray());
        }

        // store Audio
        cv.put("audio_credits", productMessage.getAudioCredits());

        cv.put("audioBookID", productMessage.getAudioBookID());
        cv.put("audio_runtime", productMessage.getAudioRuntime());
        cv.put("audio_retail_format_code", productMessage.getAudioRetailFormatCode());
        cv.put("audio_subscription_format_code", productMessage.getAudioSubscriptionFormatCode());
        cv.put("audio_retail_sub_type_code", productMessage.getAudioRetailSubTypeCode());
        cv.put("audio_subscription_sub_type_code", productMessage.getAudioSubscriptionSubTypeCode());
        cv.put("audio_retail_ean", productMessage.getAudioRetailEan());
        cv.put("audio_subscription_ean", productMessage.getAudioSubscriptionEan());
        cv.put("audio_retail_pub_date", productMessage.getAudioRetailPublishedDate());
        cv.put("audio_subscription_pub_date", productMessage.getAudioSubscriptionPublishedDate());
        cv.put("audio_sample_url", productMessage.getAudioSampleURL());
        cv.put("editionType", productMessage.getEditionDescription());

        cv.put("is_audio_subscription_ean_coming_soon", productMessage.getIsAudioSubscriptionEanComingSoon());

        // Debug summary of the key pricing and type fields for the product just bundled.
        StringBuilder sb = new StringBuilder();
        sb.append("ean=").append(productMessage.getEan());
        sb.append(", ");
        sb.append("title=").append(title);
        sb.append(", ");
        sb.append("price=").append(productMessage.getOnlinePrice());
        sb.append(", ");
        sb.append("listPrice=").append(productMessage.getListPrice());
        sb.append(", ");
        sb.append("issuePrice=").append(productMessage.getIssuePrice());
        sb.append(", ");
        sb.append("subscriptionPrice=").append(productMessage.getSubscriptionPrice());
        sb.append(", ");
        sb.append("currency=").append(productMessage.getCurrency());
        sb.append(", ");
        sb.append("isCompatible=").append(productMessage.getIsCompatible());
        sb.append(", ");
        sb.append("productType=").append(productMessage.getProductTypeValue());
        Log.d(TAG, sb.toString());
    }

    /**
     * Removes history rows last updated more than thirty days before now for every profile, since
     * no extra filter is applied.
     */
    public static void deleteBrowseHistoryOutdatedItems(ContentResolver resolver) {
        long now = System.currentTimeMillis();
        long timeCutoff = now - MONTH_MS;
        String whereClause = "relation=2 AND parent_id='History' AND time_updated< ?";

        // The cutoff is bound as a string argument and compared with time_updated in the
        // provider's query.
        int rows = resolver.delete(MappingContract.CONTENT_URI, whereClause, new String[] {String.valueOf(timeCutoff)});
        Log.d(TAG, "deleteBrowseHistoryOutdatedItems deleted = " + rows);
    }

    /**
     * Removes one ean from a list's mapping and drops the list's search cache row once no mapping
     * rows remain for hashId.
     */
    public static void removeEanFromListMapping(ContentResolver resolver, String hashId, String ean, int queryType) {
        // Starts true so that an empty ean skips the mapping delete and goes straight to deleting
        // the search cache row.
        boolean deleteWholeList = true;

        // With an empty ean nothing is removed from the mapping and the whole list is deleted.
        if(!TextUtils.isEmpty(ean)) {
            int deleted = resolver.delete(MappingContract.CONTENT_URI,
                "parent_id=? AND child_id=?", new String[]{hashId, ean});

            Log.d(TAG, "Delete ean from mapping -- hash id: " + hashId + ", ean: " + ean + ", deleted: " + deleted);

            // Counts the rows still mapped to hashId after the delete; zero rows means the list is
            // now empty.
            Cursor cursor = resolver.query(MappingContract.CONTENT_URI,
                new String[]{"_id"},
                "parent_id=? ", new String[]{hashId}, null);

            if (cursor != null) {
                deleteWholeList = (cursor.getCount() == 0);
                Log.d(TAG, "Also delete the whole list with hash id: " + hashId + "? " + deleteWholeList);
                cursor.close();
            }
            else {
                // An unreadable count keeps the list, so a failed query never removes a cached
                // search.
                Log.d(TAG, "deleteProductListWithHash() - cursor is null! -- don't delete the list!");
                deleteWholeList = false;
            }
        }
        if(deleteWholeList) {
            int rowsDeleted = 0;
            // A queryType of -1 deletes every cache row for hashId; any other value also has to
            // match query_type.
            if(queryType == -1) {    // delete all regardless of query type
                rowsDeleted = resolver.delete(SearchCacheContract.CONTENT_URI,
                        "hash_id=?", new String[]{hashId});
            }
            else {
                rowsDeleted = resolver.delete(SearchCacheContract.CONTENT_URI,
                        "hash_id=? AND query_type=?",
                        new String[]{hashId, String.valueOf(queryType)});
            }
            Log.i(TAG, "deleteProductListWithHash deleted=" + rowsDeleted);
        }
    }

    /**
     * Deletes relation 0 mapping rows whose parent id is the list id written as a decimal string.
     */
    public static void deleteListItems(ContentResolver resolver, long listId) {
        int rowsDeleted = resolver.delete(MappingContract.CONTENT_URI,
            "relation=0 AND parent_id=?", new String[]{String.valueOf(listId)});
        Log.i(TAG, "deleteProductListWithHash deleted=" + rowsDeleted);
    }

    public static void deleteCachedSearchResults(Context context) {
        ContentResolver resolver = context.getContentResolver();
        // A null selection deletes every row in the search cache.
        int rowsDeleted = resolver.delete(SearchCacheContract.CONTENT_URI, null, null);
        Log.d(TAG, "delete cached search results deleted = " + rowsDeleted);
    }

    public static void deleteUnreferencedProducts(ContentResolver resolver) {
        // Deletes cached products whose reference count is zero or below.
        int count = resolver.delete(ListProductUri.CONTENT_URI, "reference_count<1", null);
        Log.d(TAG, "deleteUnreferencedProducts deleted = " + count);
    }

    public static void deleteWishListItems(ContentResolver resolver, Collection<String> eans) {

        // The eans are escaped and inlined into the IN list, while the profile id is bound as an
        // argument; only wish list rows of the current profile are matched.
        String whereClause = "relation=3 AND parent_id='My Wishlist' AND child_id IN ("
                + FormatUtils.joinSqlEscaped(eans) + ") AND extra=?";

        // Items are kept per profile in the extra column
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();

        int rows = resolver.delete(MappingContract.CONTENT_URI, whereClause, new String[] {String.valueOf(profileId)});
        Log.d(TAG, "deleteWishListItems deleted = " + rows);
    }

    public static void deleteBrowseHistoryForCurrentProfile(Context context) {
        // Same relation and parent id as the stored history rows, narrowed to the current profile
        // through the extra column.
        String whereClause = "relation=2 AND parent_id='History' AND extra=? ";

        // Items are kept per profile in the extra column
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();

        int rows = context.getContentResolver().delete(MappingContract.CONTENT_URI, whereClause, new String[] {String.valueOf(profileId)});
        Log.d(TAG, "deleteBrowseHistoryForCurrentProfile deleted = " + rows);
    }

    public static boolean hasBrowseHistory(Context context) {
        String whereClause = "relation=2 AND parent_id='History' AND extra=? ";

        // Items are kept per profile in the extra column
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();

        // Asks the provider for a count(*) column instead of fetching rows.
        Cursor cursor = context.getContentResolver().query(MappingContract.CONTENT_URI, new String[] { "count(*) AS count" }, whereClause, new String[] {String.valueOf(profileId)}, null);
        boolean hasHistory = false;
        if (cursor != null) {
            // True only when the first row exists and its count is above zero; a null cursor or
            // empty result gives false.
            if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                hasHistory = true;
            }
            cursor.close();
        }
        return hasHistory;
    }

    /**
     * Writes the curated list header row, then its products as list product rows keyed by the list
     * id.
     */
    public static void storeCuratedList(ContentResolver resolver, List<ProductInfo.ProductV2> products, int curatedListId, String name, int resultCount, long expirationDate, String listIdHash) {
        Log.i(TAG, "storeCuratedListProducts listId=" + curatedListId + ", listName=" + name + ", resultTotal=" + resultCount + ", expiryTime=" + expirationDate + ", listIdHash=" + listIdHash);

        ContentValues contentValues = new ContentValues();
        contentValues.put("_id", curatedListId);
        contentValues.put("name", name);
        contentValues.put("result_count", resultCount);
        contentValues.put("expiration_date", expirationDate);
        contentValues.put("cloud_list_hash_id", listIdHash);

        // The header is inserted even when resultCount is zero or below.
        resolver.insert(CuratedListContract.CONTENT_URI, contentValues);

        // Product rows are only written when resultCount is positive; otherwise products are
        // ignored even if the list is not empty.
        if (resultCount > 0) {
            List<ContentValues> valueList = new ArrayList<ContentValues>(products.size());

            for (ProductInfo.ProductV2 productMessage : products) {
                Log.i(TAG, "storeCuratedListProducts ean=" + productMessage.getEan());

                ContentValues cv = new ContentValues();
                cv.put("parent_id", curatedListId);
                cv.put("child_id", productMessage.getEan());
                // Extra is 0 here rather than a profile id, so curated list rows are not scoped to
                // a profile.
                cv.put("extra", 0);

                // Adds _id and the product columns to the same row as the list keys.
                bundleProductSummary(productMessage, cv);
                valueList.add(cv);
            }
            resolver.bulkInsert(ListProductsContract.CONTENT_URI, valueList.toArray(new ContentValues[valueList.size()]));
        }
        Log.i(TAG, "-storeCuratedListProducts");
    }

    public static void insertProduct(ContentResolver resolver, ProductInfo.ProductV2 productMessage) {
        ContentValues cv = new ContentValues();
        cv.put("_id", productMessage.getEan());
        bundleProductSummary(productMessage, cv);

        // The ean must parse as a decimal long; otherwise Long.parseLong throws
        // NumberFormatException before anything is inserted.
        long parsedEan = Long.parseLong(productMessage.getEan());

        // Appends the numeric ean to the product uri, so the provider receives the product id in
        // the path as well as in _id.
        Uri uri = ContentUris.withAppendedId(ListProductUri.CONTENT_URI, parsedEan);
        resolver.insert(uri, cv);
    }

    /**
     * Bulk variant that puts every summary row into the list product provider in a single call,
     * with no list keys.
     */
    public static void insertProducts(ContentResolver resolver, List<ProductInfo.ProductV2> products) {
        List<ContentValues> valueList = new ArrayList<>();

        for (ProductInfo.ProductV2 productMessage : products) {
            ContentValues cv = new ContentValues();
            cv.put("_id", productMessage.getEan());
            bundleProductSummary(productMessage, cv);
            valueList.add(cv);
        }

        int inserted = resolver.bulkInsert(ListProductUri.CONTENT_URI, valueList.toArray(new ContentValues[valueList.size()]));
        Log.d(TAG, "deleteUnreferencedProducts count = " + inserted);
    }

    public static void storeSearchResults(ContentResolver resolver, List<ProductInfo.ProductV2> products, String queryText) {
        // The query text serves as both the cache hash id and the keyword, with the result count
        // set to the list size, expiry 0, relevance order, and -1 for product and query type.
        storeSearchResultsSorted(resolver, products, queryText, products.size(), 0L, queryText, GpbSearch.SortOrder.RELEVANCE, -1, -1, null);
    }

    // All arguments are passed on; no query language is stored.
    public static void storeSearchResultsSorted(ContentResolver resolver, List<ProductInfo.ProductV2> products, String queryText, int resultTotal, long expiryTime, String keyword, GpbSearch.SortOrder sortOrder, int productType, int queryType, String nativeLanguage) {
        // A null query language is skipped by the empty check in storeProductsIntoSearch, so that
        // column is left unset.
        storeSearchResultsFull(resolver, products, queryText, resultTotal, expiryTime, keyword, sortOrder, null, productType, queryType, nativeLanguage);
    }

    public static void storeSearchResultsFull(ContentResolver resolver, List<ProductInfo.ProductV2> products, String queryText, int resultTotal, long expiryTime, String keyword, GpbSearch.SortOrder sortOrder, String queryLanguage, int productType, int queryType, String nativeLanguage) {
        // Passes false for the comic check, so products keep their message product type.
        storeProductsIntoSearch(resolver, products, queryText, resultTotal, expiryTime, keyword, sortOrder, queryLanguage, productType, queryType, nativeLanguage, false);
    }

    // Store products into a search container, with its search's metadata and search results.
    //
    // With doComicTypeCheck set, books with a comic format code are stored with the comic product type.
    public static void storeProductsIntoSearch(ContentResolver resolver, List<ProductInfo.ProductV2> products, String searchHashId, int numberTotalResults, long expiryTime, String searchTerm, GpbSearch.SortOrder sortOrder, String queryLanguage, int productType, int queryType, String nativeLanguage, boolean doComicTypeCheck) {
        Log.i(TAG, "storeProductsIntoSearch searchHashId=" + searchHashId + ", resultTotal=" + numberTotalResults + ", expiryTime=" + expiryTime + ", cloudListId=" + nativeLanguage + ", productType=" + productType);

        // Insert into cached search
        ContentValues contentValues = new ContentValues();
        // The cache row is inserted before the product mappings, all keyed by searchHashId.
        contentValues.put("hash_id", searchHashId);
        contentValues.put("keyword", searchTerm); // Search term
        contentValues.put("query_type", queryType);
        contentValues.put("product_type", productType);
        // Sort type and query language columns are only set when given; a null sort order or empty
        // language leaves them unset.
        if (sortOrder != null) {
            contentValues.put("sort_type", sortOrder.getNumber()); // Search sort order
        }
        if (!TextUtils.isEmpty(queryLanguage)) {
            contentValues.put("query_language", queryLanguage); // Search query language
        }
        contentValues.put("expiration_date", expiryTime); // Search expiration
        contentValues.put("result_count", numberTotalResults); // Search number of results
        contentValues.put("timestamp", System.currentTimeMillis()); // Search timestamp
        // The nativeLanguage argument is what lands in cloud_list_hash_id, and the log line above
        // prints it as cloudListId.
        contentValues.put("cloud_list_hash_id", nativeLanguage);

        resolver.insert(SearchCacheContract.CONTENT_URI, contentValues);

        // Insert into mappings
        List<ContentValues> valueList = new ArrayList<>(products.size());

        for (ProductInfo.ProductV2 productMessage : products) {
            ContentValues cv = new ContentValues();
            cv.put("parent_id", searchHashId);
            cv.put("child_id", productMessage.getEan());
            cv.put("extra", 0);
            // Each product row carries the search hash as parent and the ean as child, and gets
            // the comic type check when doComicTypeCheck is true.
            bundleProductData(productMessage, cv, doComicTypeCheck);
            valueList.add(cv);
        }
        // All product rows go to the instant collection provider in one bulk insert.
        resolver.bulkInsert(InstantCollectionContract.CONTENT_URI, valueList.toArray(new ContentValues[valueList.size()]));
    }

    /**
     * Run cleanup code periodically.
     */
    public static void runPeriodicCleanup(Context ctx) {
        long now = System.currentTimeMillis();
        // The returned value is treated as the time of the last cleanup, with the current time
        // passed alongside it.
        long cleanProductId = NookSystemUtils.getCleanProductId(ctx, now);
        long nextCleanup = cleanProductId + CLEANUP_FREQUENCY;

        // With a stored value T, a call at T plus six days returns early, while one at exactly T
        // plus seven days proceeds since nextCleanup equals now and is not greater.
        if (nextCleanup > now) {
            return;
        } else {
            // The new time is saved before the task starts, so another call within seven days
            // returns early even if this sweep is still running.
            NookSystemUtils.setCleanProductId(ctx, now);
        }

        new CleanupTask(ctx).execute();
    }
}
