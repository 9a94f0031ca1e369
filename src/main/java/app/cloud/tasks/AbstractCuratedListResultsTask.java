/*
 * Loads one curated product list, preferring rows already cached in the list-products content
 * provider and falling back to a cloud request when no usable rows exist. The base task calls
 * queryCursor with false for the first read and with true right after a response is stored; both
 * calls end in queryCachedList. parseResponse decodes a CuratedDataListDetailsResponseV2, copies
 * the list name, total and list hash into the shared SearchParams and stores the items.
 * createRequest reads the same SearchParams (id, offset, limit, list hash), so later page requests
 * reuse the hash that parseResponse recorded.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import app.shop.product.InStoreSessionHelper;
import app.shop.product.ShopPreferences;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.google.protobuf.InvalidProtocolBufferException;
import contracts.CuratedListContract;
import contracts.ListProductsContract;
import debug.DebugConfig;

import java.util.Date;

public abstract class AbstractCuratedListResultsTask extends AbstractCursorQueryTask {

    /**
     * Passed both as the query projection and to ProductCursor, so the by-name lookups below
     * (expiration_date, result_count, cloud_list_hash_id, name) must find their column in this
     * array.
     */
    private static final String[] CURATED_COLUMNS = {
            "mappings._id",
            "child_id",
            "time_updated",
            "producttype",
            "title",
            "author",
            "avgrating",
            "ratings",
            "shortsynopsis",
            "onlineprice",
            "formatcode",
            "browseable_minutes",
            "iscoming",
            "imgthumburl",
            "imgcoverurl",
            "issueean",
            "issueprice",
            "subscription_ean",
            "subscription_price",
            "deliveryfrequency",
            "deliveryfrequencystring",
            "publisher",
            "available",
            "islendable",
            "publishdate",
            "pottermore_url",
            "currency_code",
            "name",
            "result_count",
            "expiration_date",
            "cloud_list_hash_id",
            "isSubscription",
            "contributors",
            "series_id",
            "isMature",
            "purchase_option",
            "ageRangeMin",
            "ageRangeMax",
            "language",
            "video_info",
            "audioBookID",
            "audio_credits",
            "narrators"
    };

    protected AbstractCuratedListResultsTask(ContentResolver contentResolver, BnCloudRequestClient service, SearchParams params) {
        super(contentResolver, service, params);
    }

    /**
     * Returns an open cursor on the first row, or null after closing it. For example, an expiry
     * one hour ahead and result_count 25 gives the cursor and an absolute total of 25. The same
     * rows past expiry with listFetched false are deleted, null is returned and the total becomes
     * -1, which makes the base task's onPostExecute ask the cloud.
     */
    private static Cursor queryCachedList(ContentResolver contentResolver, SearchParams searchParams, boolean listFetched) {
        // When the CuratedLists preference flag is set, every cached curated list row is deleted
        // and the flag is cleared, so the wipe happens once per time the flag is set.
        boolean clearCache = ShopPreferences.getPreferenceFlag(NookApplication.getMainContext(), ShopPreferences.ShopSection.CuratedLists);
        if (clearCache) {
            int rows = contentResolver.delete(CuratedListContract.CONTENT_URI, null, null);
            if(DebugConfig.DEBUG) {
                Log.d("AbstractGetCuratedListResultsTask", "getCuratedListResults clearCache set, deleted = " + rows);
            }
            ShopPreferences.setPreferenceFlag(NookApplication.getMainContext(), ShopPreferences.ShopSection.CuratedLists, false);
        }
        // The id is narrowed to int here, in createRequest and in storeCuratedList, so the stored
        // parent_id matches what this selection asks for.
        int listId = (int) searchParams.getId();

        String curatedCriteria = "parent_id=? AND extra<>1";
        Cursor results = new ProductCursor(contentResolver.query(ListProductsContract.CONTENT_URI,
                CURATED_COLUMNS,
                curatedCriteria,
                new String[]{String.valueOf(listId)},
                null), CURATED_COLUMNS);
        Cursor cursor = null;
        // The list-level values (expiry, count, hash, name) are read from the first row only.
        if (results.moveToFirst()) {
            long timeMillis = System.currentTimeMillis();

            long expiryTime = results.getLong(results.getColumnIndex("expiration_date"));
            if(DebugConfig.DEBUG) {
                Log.d("AbstractGetCuratedListResultsTask", "Current time: " + new Date(timeMillis)+ ", expiry: " + new Date(expiryTime));
            }
            int total = results.getInt(results.getColumnIndex("result_count"));

            // Use the cached list while it has not expired, or right after it was fetched.
            if ((((timeMillis < expiryTime) || listFetched) && (total > 0))) {
                // Recording the total and list hash on the shared params lets fetchMoreResults
                // page and lets createRequest send the hash with later pages.
                searchParams.setAbsoluteTotal(total);
                searchParams.setCloudListId(results.getString(results.getColumnIndex("cloud_list_hash_id")));
                // A label the caller already set is kept; the cached list name only fills a null
                // or whitespace-only label.
                if (searchParams.getLabel()==null
                        || TextUtils.isEmpty(searchParams.getLabel().trim())) {
                    searchParams.setLabel(results.getString(results.getColumnIndex("name")));
                }
                cursor = results;
                if(DebugConfig.DEBUG) {
                    Log.d("AbstractGetCuratedListResultsTask", "query = "+ searchParams);
                }
            } else {
                // Rows that have expired, or that report a total of 0, are removed, and the cursor
                // stays null so a fresh copy is requested.
                ShopProviderHelper.deleteListItems(contentResolver, listId);
            }
        }
        // The cursor is closed when it is not returned, so a caller only ever receives a cursor it
        // must close itself.
        if (cursor == null) {
            // -1 marks the total as unknown, and fetchMoreResults only pages while the total is
            // above 0.
            searchParams.setAbsoluteTotal(-1);
            results.close();
        }
        return cursor;
    }

    /**
     * Runs inside the background task that RemoteCallback starts. A malformed payload throws
     * before any field of the query is changed.
     */
    @Override
    protected final void parseResponse(byte[] rawResponse) throws InvalidProtocolBufferException {
        if(DebugConfig.DEBUG) {
            Log.i("AbstractGetCuratedListResultsTask","+binder_parseResponse");
        }
        ProductInfo.CuratedDataListDetailsResponseV2 curatedDataListDetailsResponse = ProductInfo.CuratedDataListDetailsResponseV2.parseFrom(rawResponse);
        if(DebugConfig.DEBUG) {
            Log.i("AbstractGetCuratedListResultsTask","name = " + curatedDataListDetailsResponse.getName() + ", count = " + curatedDataListDetailsResponse.getItemsCount() + ", result total = "+curatedDataListDetailsResponse.getTotal());
        }

        if (query.getLabel()==null
                || TextUtils.isEmpty(query.getLabel().trim())) {
            query.setLabel(curatedDataListDetailsResponse.getName());
        }
        // The total and list hash are set before storing, so the queryCursor(true) call that
        // follows and any later page request see the new values.
        query.setAbsoluteTotal(curatedDataListDetailsResponse.getTotal());
        query.setCloudListId(curatedDataListDetailsResponse.getListIdHash());
        query.setCategoryName(curatedDataListDetailsResponse.getName());
        query.defaultLabel();
        // With a total of 0 nothing is stored, so the following re-query finds no rows and
        // delivers a null cursor.
        if (curatedDataListDetailsResponse.getTotal() > 0) {
            ShopProviderHelper.storeCuratedList(resolver,
                    curatedDataListDetailsResponse.getItemsList(),
                    (int)query.getId(),
                    curatedDataListDetailsResponse.getName(),
                    curatedDataListDetailsResponse.getTotal(),
                    InStoreSessionHelper.toExpirationDate(curatedDataListDetailsResponse.getExpiryTime()),
                    query.getCloudListId());
        }
        if (DebugConfig.DEBUG) {
            Log.i("AbstractGetCuratedListResultsTask","-binder_parseResponse");
        }
    }

    /**
     * The list hash is added only when known. onPostExecute clears it before the first remote
     * request, so only paging requests after a response carry it.
     */
    @Override
    protected final BnCloudRequest createRequest() {
        ProductInfo.CuratedDataListDetailsV2.Builder builder = ProductInfo.CuratedDataListDetailsV2.newBuilder()
                .setId((int)query.getId())
                .setOffset(query.getOffset())
                .setLimit(query.getLimit());

        String cloudListId = query.getCloudListId();
        if (cloudListId != null) {
            builder.setListIdHash(cloudListId);
        }

        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "CuratedListDetails",
                "2",
                builder.build().toByteArray(),
                20L,
                BnCloudRequest.RequestPriority.DEFAULT);
    }

    /**
     * listFetched is true only for the read that follows a stored response, which lets rows be
     * used even when their expiry time has already passed.
     */
    @Override
    protected final Cursor queryCursor(boolean listFetched) {
        return queryCuratedCursor(listFetched);
    }

    private Cursor queryCuratedCursor(boolean listFetched) {
        return queryCachedList(resolver, query, listFetched);
    }
}
