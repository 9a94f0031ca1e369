/*
 * Reads instant-collection search results from a provider cache keyed by the SearchParams cache
 * key, and refills that cache from the cloud. queryCursor first prunes the search cache: it wipes
 * everything when the Search preference flag is set, or otherwise drops expired rows unless the
 * list was just fetched. It then returns the matching rows or null. parseResponse records the list
 * hash and total on the shared params, stores the products and clears the flag. createRequest
 * builds the next request from offset, limit, filter and that hash.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import app.cursor.ProductQueryHelper;
import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import app.shop.product.InStoreSessionHelper;
import app.shop.product.ShopPreferences;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.search.v2.GpbSearch;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.google.protobuf.InvalidProtocolBufferException;
import contracts.InstantCollectionContract;
import contracts.SearchCacheContract;
import debug.DebugConfig;

public abstract class AbstractInstantCollectionResultsTask extends AbstractCursorQueryTask {

    protected AbstractInstantCollectionResultsTask(ContentResolver contentResolver, BnCloudRequestClient service, SearchParams params) {
        super(contentResolver, service, params);
    }

    private static Cursor queryCachedCollection(ContentResolver contentResolver, SearchParams searchParams, boolean listFetched) {
        // The flag is only cleared in parseResponse, so until a response is stored, every cache
        // read wipes the whole search cache.
        boolean clearCache = ShopPreferences.getPreferenceFlag(NookApplication.getMainContext(), ShopPreferences.ShopSection.Search);
        Cursor cursor;
        if (clearCache) {
            contentResolver.delete(SearchCacheContract.CONTENT_URI, null, null);
        } else if (!listFetched){
            // Drop expired cache entries unless the list was just fetched.
            contentResolver.delete(
                    SearchCacheContract.CONTENT_URI,
                    "expiration_date<?",
                    new String[]{String.valueOf(System.currentTimeMillis())}
            );
        }
        // Pruning acts on the search cache URI while rows are read from the instant collection
        // URI, matched by hash_id equal to the cache key.
        cursor = new ProductCursor(contentResolver.query(InstantCollectionContract.CONTENT_URI,
                ProductQueryHelper.SEARCH_PROJECTION,
                "hash_id=?",
                new String[]{searchParams.getCacheKey()},
                null), ProductQueryHelper.SEARCH_PROJECTION);
        Cursor cachedResults = null;
        // The hash and total come from the first row. The entry is then touched so its timestamp
        // shows the most recent use.
        if (cursor.moveToFirst()) {
            searchParams.setCloudListId(cursor.getString(cursor.getColumnIndex("cloud_list_hash_id")));
            searchParams.setAbsoluteTotal(cursor.getInt(cursor.getColumnIndex("result_count")));
            touchCacheEntry(contentResolver, searchParams.getCacheKey());
            cachedResults = cursor;
        } else {
            cursor.close();
        }
        return cachedResults;
    }

    /**
     * Sets the timestamp to now on every search cache row with this hash; a null hash becomes the
     * text "null" through String.valueOf.
     */
    public static void touchCacheEntry(ContentResolver resolver, String searchHash) {
        ContentValues cv = new ContentValues();
        cv.put("timestamp", System.currentTimeMillis());
        resolver.update(SearchCacheContract.CONTENT_URI, cv, "hash_id=?", new String[]{String.valueOf(searchHash)});
    }

    /**
     * Products are stored only when both the page count and the total are above 0. The hash and
     * total are copied to query first, so the re-read and later pages use them.
     */
    @Override
    protected final void parseResponse(byte[] rawResponse) throws InvalidProtocolBufferException {
        if(DebugConfig.DEBUG) {
            Log.i("Nook","+AbstractGetInstantCollectionResultsTask binder_parseResponse");
        }
        GpbSearch.InstantCollectionDetailsResponseV1 resultsResponse = GpbSearch.InstantCollectionDetailsResponseV1.parseFrom(rawResponse);
        if(DebugConfig.DEBUG) {
            Log.i("Nook","AbstractGetInstantCollectionResultsTask.results items count = " + resultsResponse.getProductsCount()+", result total = "+resultsResponse.getTotal());
        }
        query.setCloudListId(resultsResponse.getListIdHash());
        query.setAbsoluteTotal(resultsResponse.getTotal());
        if (resultsResponse.getProductsCount() > 0 && resultsResponse.getTotal() > 0) {
            ShopProviderHelper.storeSearchResultsSorted(resolver,
                    resultsResponse.getProductsList(),
                    query.getCacheKey(),
                    resultsResponse.getTotal(),
                    InStoreSessionHelper.toExpirationDate(resultsResponse.getExpiryTime()),
                    query.getKeyword(),
                    query.getSortOrder(),
                    query.getProductType(),
                    query.getType().ordinal(), query.getCloudListId());
        }
        // Cleared after every parsed response, even one with nothing to store, which stops the
        // full wipes in queryCachedCollection.
        ShopPreferences.setPreferenceFlag(NookApplication.getMainContext(), ShopPreferences.ShopSection.Search, false);
        if(DebugConfig.DEBUG) {
            Log.i("Nook","-AbstractGetInstantCollectionResultsTask binder_parseResponse");
        }
    }

    /**
     * The id is set only from a non-null cloud search filter, and the list hash only once a
     * response or cache row has supplied it.
     */
    @Override
    protected final BnCloudRequest createRequest() {
        GpbSearch.InstantCollectionDetailsRequestV1.Builder instantCollectionRequest = GpbSearch.InstantCollectionDetailsRequestV1.newBuilder();

        instantCollectionRequest.setOffset(query.getOffset()).setLimit(query.getLimit());
        String cloudSearchFilter = query.getCloudSearchFilter();
        if (cloudSearchFilter != null) {
            instantCollectionRequest.setId(cloudSearchFilter);
        }

        String cloudListId = query.getCloudListId();
        if (cloudListId != null) {
            instantCollectionRequest.setListIdHash(cloudListId);
        }

        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
                "InstantCollectionDetails",
                "1",
                instantCollectionRequest.build().toByteArray(),
                20L,
                BnCloudRequest.RequestPriority.DEFAULT);
    }

    /**
     * listFetched true skips expiry pruning, so rows just stored are read back even when their
     * expiry time has passed.
     */
    @Override
    protected final Cursor queryCursor(boolean listFetched) {
        return queryCachedCollection(resolver, query, listFetched);
    }
}
