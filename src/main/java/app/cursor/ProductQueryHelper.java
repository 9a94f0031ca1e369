/*
 * Defines the column lists used to query the local product and shop content providers, and static
 * helpers that look up one product by file path or EAN or fetch its details from the cloud. Each
 * query helper returns a ProductCursor already moved to its first row, or null after closing an
 * empty cursor, so the caller owns and must close any cursor it gets back. The cloud path runs
 * fetchProductFromCloud, then ensureDeviceRegistered, then execute3 with a ProductDetailsCallback.
 * That callback parses the reply, writes the product through ShopProviderHelper and releases the
 * latch that the calling thread waits on for up to 20 seconds.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.util.CollectionUtils;
import com.bn.nook.util.NookSystemUtils;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import auth.AuthCallback;
import auth.AuthResponse;
import auth.AuthenticationManager;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.CloudApi.CloudRequestListener;
import com.bn.cloud.CloudApi.CloudResponse;
import debug.DebugConfig;
import entitlement.EntitlementUris;
import contracts.ListProductUri;

/**
 * ProductQueryHelper - Base class for helping query for product details.
 */
public abstract class ProductQueryHelper {

    /**
     * Fifty-eight columns of the entitlement products provider. DEFAULT, FULL, LENDING and RECENT
     * projections are all built from this array.
     */
    private static final String[] BASE_PROJECTION = { "_id",
        "_data", "category", "product_type",
            "productSubTypeCode", "title",
            "contributors", "authors", "publisher",
            "date_published", "cover_image",
            "local_cover_image", "thumb_image",
            "local_thumb_image", "short_synopsis", "ean",
            "lendable", "lending_state", "lend_ends",
            "isNew", "isSample", "isSubscription",
            "format_code", "locker_status", "productEAN",
            "launcher_type", "purchase_status", "isDownloadable",
            "rating", "rating_count", "user_rating",
            "isComingSoon", "date_current_issue", "subscription_ean",
            "subscriptionTitle", "seriesTitle",
            "seriesNumber", "seriesId", "downloadRestrictionCause",
            "lenderPartyType", "locker_delivery_id",
            "DeliveryFrequency", "_size", "date_added",
            "ageRangeMin", "ageRangeMax", "fulfilment_ean",
            "chapters", "audioBookID",
            "audio_runtime", "audio_sample_url",
            "licenseKey",
            "narrators",
            "downloadProgress",
            "editionType",
            "isPartDownloaded",
            "fileVersion",
            "mediaDrmId" };

    /**
     * Appended to the base columns only by getProjection when bit 4 is set in its flags.
     */
    public static final String[] LEND_PROJECTION = { "lend_offer_expires",
            "lendee", "lender", "lend_message",
            "lend_starts" };

    public static final String[] EXTRA_PROJECTION = { "content_url", "country",
            "language", "dc_item_type" };

    /**
     * Holds the same array instance as BASE_PROJECTION, not a copy, so writing an element through
     * either name changes both.
     */
    public static final String[] DEFAULT_PROJECTION = BASE_PROJECTION;

    /**
     * The base columns plus the four EXTRA_PROJECTION columns, joined once when the class loads.
     */
    public static final String[] FULL_PROJECTION = CollectionUtils.concat(DEFAULT_PROJECTION, EXTRA_PROJECTION);

    /**
     * Static fields initialise in the order they are written, so BASE_PROJECTION and
     * LEND_PROJECTION must stay above this line. If they moved below it, getProjection would run
     * while they are still null.
     */
    public static final String[] LENDING_PROJECTION = getProjection(4);
    
    /**
     * queryProduct uses this projection, so path lookups also return last_accessed_date, and the
     * extra columns a product's copy reads (its author, content_url).
     */
    public static final String[] RECENT_PROJECTION = CollectionUtils.concat(FULL_PROJECTION,
            new String[]{"last_accessed_date"});

    /**
     * Columns of the shop list provider read by queryShopProviderForEan. Its names differ from the
     * products provider, for example producttype rather than product_type, so the two projections
     * cannot be swapped.
     */
    private static final String[] SHOP_PROJECTION = { "_id",
            "producttype", "title",
            "author", "mainAuthorFirstName",
            "mainAuthorMiddleName", "mainAuthorLastName",
            "contributors", "publishdate",
            "avgrating", "ratings",
            "imgthumburl", "imgcoverurl",
            "shortsynopsis", "formatcode",
            "subscription_ean", "onlineprice",
            "iscoming", "sampleean",
            "browseable_minutes", "file_size",
            "long_synopsis", "soldby",
            "publishdate", "publisher",
            "deliveryfrequency", "deliveryfrequencystring",
            "issueean", "issueprice",
            "available", "subscription_price",
            "currentissuedate", "islendable",
            "is_compatible", "pottermore_url",
            "subauthdisc_value", "subauthdisc_type",
            "isSubscription", "timestamp",
            "currency_code", "discount_amount",
            "discount_percentage", "series_id", "isMature",
            "purchase_option", "ageRangeMin",
            "ageRangeMax", "extra_screenshot_urls",
            "age_range", "extra_version_name",
            "extra_version_date", "extra_requires_connectivity",
            "extra_supported_versions", "extra_support_email",
            "extra_support_url", "extra_support_phone",
            "language", "video_info",
            "listprice", "pagecount",
            "linked_product", "chapters",
            "audio_credits", "audioBookID",
            "audio_runtime", "audio_sample_url",
            "audio_retail_format_code", "audio_subscription_format_code",
            "audio_retail_sub_type_code", "audio_subscription_sub_type_code",
            "audio_retail_ean",
            "audio_subscription_ean",
            "audio_retail_pub_date",
            "audio_subscription_pub_date",
            "narrators",
            "mainNarratorFirstName",
            "mainNarratorMiddleName",
            "mainNarratorLastName",
            "editionType",
            "is_audio_subscription_ean_coming_soon"
    };
    
    /**
     * When an EnumCursor is built over this projection, it replaces '.' with '_' before matching,
     * so "mappings._id" maps to an enum constant named mappings__id.
     */
    public static final String[] SEARCH_PROJECTION = { "mappings._id", "child_id", 
        "time_updated", "producttype",
        "title", "author", 
        "contributors", "avgrating",
        "ratings", "shortsynopsis",
        "onlineprice", "formatcode",
        "browseable_minutes", "iscoming",
        "imgthumburl", "imgcoverurl",
        "sampleean", "issueean",
        "issueprice", "subscription_ean",
        "subscription_price", "deliveryfrequency",
        "discount_amount", "discount_percentage",
        "deliveryfrequencystring", "publisher",
        "available", "islendable",
        "publishdate", "result_count",
        "pottermore_url", "currency_code",
        "cloud_list_hash_id", "isSubscription",
        "contributors", "series_id",
        "isMature", "purchase_option",
        "ageRangeMin", "ageRangeMax",
        "file_size", "is_compatible",
        "language", "video_info",
        "audioBookID", "audio_credits",
        "narrators",
        "linked_product",
        "audio_retail_ean",
        "audio_subscription_ean" };

    /**
     * Synchronized on the class, so concurrent callers wait their turn and only one registration
     * runs at a time. An already registered session returns at once. Otherwise it registers
     * against the device country's endpoint and returns when the callback fires or after 20
     * seconds, whichever comes first, without looking at the AuthResponse. An interrupt during the
     * wait is passed to the caller.
     */
    public static synchronized void ensureDeviceRegistered(Context context) throws InterruptedException {
        Log.d("QueryHelper", "checkDeviceRegistration >>>>>");
        if (!AuthenticationManager.create(context).getSession().isRegistered()) {
            // The callback releases this single count once the device registration completes.
            CountDownLatch latch = new CountDownLatch(1);
            AuthCallback authCallback = new AuthCallback() {
                @Override
                public void onComplete(AuthResponse response) {
                    latch.countDown();
                }
            };
            AuthenticationManager authenticationManager = AuthenticationManager.create(context);
            authenticationManager.setEndpoint(NookSystemUtils.getCountry(context));
            authenticationManager.register(authCallback);
            latch.await(20L, TimeUnit.SECONDS);
        }
        Log.d("QueryHelper", "checkDeviceRegistration <<<<<");
    }


    /**
     * Returns true only when the first row's _id equals the given EAN exactly. An empty or null
     * EAN returns false without any query, and the finally block closes the cursor even on the
     * early return.
     */
    public static boolean existsInShopProvider(Context context, String ean) {
        Log.d("QueryHelper", "+checkShopProviderForEan " + ean);

        if (!TextUtils.isEmpty(ean)) {
            String[] shopProducts = new String[]{
                    "_id"
            };

            Cursor c = null;
            try {
                c = context.getContentResolver().query(ListProductUri.CONTENT_URI, shopProducts, "_id=?",
                        new String[]{ean}, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        String tEan = c.getString(c.getColumnIndex("_id"));
                        if (tEan.equals(ean))
                            return true;
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }
        }
        return false;
    }

    /**
     * Returns nothing: the product reaches local storage only through ProductDetailsCallback. A
     * null client or empty EAN returns silently, although the log lines above have already been
     * written. Registration runs first, so this call can block for up to 20 seconds twice.
     */
    public static void fetchProductFromCloud(Context context, String ean, BnCloudRequestClient client) {
        Log.v("QueryHelper", "Did NOT find record in ShopProvider, requesting cloud fetch + " + ean);
        Log.debugFile(context, "PDP", " Get ProductDetails from Cloud Begin");
        if (null == client || TextUtils.isEmpty(ean))
            return;
        try {
            ensureDeviceRegistered(context);

            // A protobuf request carrying just the EAN, serialised to bytes for the GPB payload.
            ProductInfo.ProductDetailsRequestV2 request = ProductInfo.ProductDetailsRequestV2.newBuilder().setEan(ean).build();
            CountDownLatch latch = new CountDownLatch(1);
            // Execute call to fetch product details from cloud
            client.execute3(
                    new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                            "ProductDetails", "2", request.toByteArray(), 20L,
                            BnCloudRequest.RequestPriority.HIGH),
                    new ProductDetailsCallback(context, latch));
            // Blocks until the callback counts down or 20 seconds pass. The method returns either
            // way, so a late reply can still insert the product after the caller has moved on.
            latch.await(20L, TimeUnit.SECONDS);
        } catch (BnCloudServiceException e) {
            // A service exception skips the wait and ends the method after printing the stack
            // trace.
            e.printStackTrace();
        } catch (InterruptedException e) {
            // An interrupt ends the wait early; it is logged and the interrupt status restored.
            Log.d("QueryHelper", "checkDeviceRegistration by InterruptedException <<<<< " + e.getMessage());
            Thread.currentThread().interrupt();
        }
    }

    public static String[] getRecentProjection() {
        return RECENT_PROJECTION;
    }

    public static String[] getShopProjection() {
        return SHOP_PROJECTION;
    }

    /**
     * Only bit 4 is tested. For example, flags 4 or 5 give the base columns plus the lend columns,
     * while 0 or 1 give BASE_PROJECTION itself rather than a copy.
     */
    public static final String[] getProjection(int flags) {
        String[] current = BASE_PROJECTION;

        // flag 4 adds the lending columns
        if ((flags & 4) == 4) {
            current = CollectionUtils.concat(current, LEND_PROJECTION);
        }

        return current;
    }


    /**
     * Generalized query methods
     *
     */
    private static ProductCursor queryProduct(Context context, String query, String... args) {
        // Uses RECENT_PROJECTION so the returned ProductCursor can read last_accessed_date and the
        // extra columns. The same array is handed to the cursor so its column names match the
        // query.
        String[] projection = getRecentProjection();
        Cursor c = context.getContentResolver().query(EntitlementUris.PRODUCTS_URI, projection, query, args, null);
        if (c != null) {
            if (c.moveToFirst()) {
                return new ProductCursor(c, projection);
            } else {
                c.close();
            }
        }
        return null;
    }

    /**
     * An empty or null path returns null without touching the provider.
     */
    public static ProductCursor queryProductByPath(Context context, String path) {
        if (TextUtils.isEmpty(path))
            return null;
        String query = "_data=?";
        return queryProduct(context, query, path);
    }


    /**
     * Returns null for an empty EAN, no cursor or no matching row. A found cursor is left open on
     * its first row for the caller to close.
     */
    public static ProductCursor queryShopProviderForEan(Context context, String ean) {
        Log.d("QueryHelper", "+queryShopProviderForEan " + ean);

        ProductCursor smartCursor = null;
        if (!TextUtils.isEmpty(ean)) {
            String[] shopProducts = getShopProjection();
            Cursor c = context.getContentResolver().query(ListProductUri.CONTENT_URI, shopProducts, "_id=?",
                    new String[] { ean }, null);
            if (c != null) {
                if (c.moveToFirst()) {
                    Log.d("QueryHelper", "queryShopProviderForEan found");
                    smartCursor = new ProductCursor(c, shopProducts);
                } else {
                    c.close();
                }
            }
        }
        Log.d("QueryHelper", "-queryShopProviderForEan " + ean);
        return smartCursor;
    }

	/**
	 * Its constructor is private, so only this class creates it. lastErrorCode is static and
	 * shared by every request: it is set on each failure and not cleared by a later success.
	 */
	public static class ProductDetailsCallback implements CloudRequestListener {
        Context context;
        CountDownLatch latch;
        public static String lastErrorCode = null;

        private ProductDetailsCallback(Context context, CountDownLatch latch) {
            this.context = context;
            this.latch = latch;
        }

        @Override
        public void onResponse(CloudResponse response, byte[] data, byte[] errordata) {
            Log.i("QueryHelper", "Received callback for request with ID= " + response.getId());
            Log.debugFile(context, "PDP", " Get ProductDetails from Cloud End");
            try {
                // Counts as success only when the response reports success and carries no error
                // data. Anything else records the error code.
                if (response.isSuccess() && null == errordata) {
                    Log.w("QueryHelper", "ProductDetailsCallbackHandler, request ID :" + response.getId());
                    final ProductInfo.ProductDetailsResponseV2 productDetailResponse = ProductInfo.ProductDetailsResponseV2.parseFrom(data);
                    ShopProviderHelper.insertProduct(context.getContentResolver(),
                            productDetailResponse.getProduct());
                } else {
                    Log.e("QueryHelper", "Request execution failed, error code= " + response.getErrorCode());
                    lastErrorCode = String.valueOf(response.getErrorCode());
                }
            } catch (IOException ioe) {
                if (DebugConfig.ENABLED) {
                    Log.e("QueryHelper", " In Parsing :" + ioe);
                    ioe.printStackTrace();
                }
            } finally {
                // Runs on every path, including an exception thrown by insertProduct, so the
                // thread waiting in fetchProductFromCloud is never held for the full timeout by a
                // reply that did arrive.
                latch.countDown();
            }
        }
    }
}
