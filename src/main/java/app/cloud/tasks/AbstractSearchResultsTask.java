/*
 * Loads one page of product search or browse results. createRequest turns the shared SearchParams
 * into a ProductSearchV2 message, parseResponse writes the returned items into the local search
 * cache, and queryCursor reads the cached rows back. Cache rows are keyed by hashId, taken from
 * the query's cache key at construction. The cloud list id and total flow both ways: queryCursor
 * copies them from cached rows into the query, parseResponse replaces them from the response, and
 * createRequest sends the list id back so further pages continue the same result list. A
 * force-reload preference, cleared after each parsed response, makes queryCursor drop the whole
 * cache.
 */
package app.cloud.tasks;

import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import app.product.cursor.ProductMapCursor;
import contracts.InstantCollectionContract;
import contracts.SearchCacheContract;
import app.shop.product.InStoreSessionHelper;
import app.shop.product.ProductCursors;
import app.shop.product.ShopPreferences;
import app.cursor.ProductQueryHelper;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.ProductInfo;
import com.bn.gpb.search.v2.GpbSearch;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Downloads a page of product search results from the cloud and caches it locally.
 */
public abstract class AbstractSearchResultsTask extends AbstractCursorQueryTask {

    /**
     * Fixed at construction; the local query and the stored results all use this key, even if the
     * query's cache key changes later.
     */
    protected String hashId;
    /**
     * Used only as the ORDER BY clause of the local cursor; the cloud sort comes from the query.
     */
    private String sortOrder;

    protected AbstractSearchResultsTask(ContentResolver resolver, BnCloudRequestClient app, SearchParams request, String sort) {
        super(resolver, app, request);
        hashId = query.getCacheKey();
        sortOrder = sort;
    }

    private Cursor queryCursor(ContentResolver resolver, SearchParams request, boolean useHistory) {
        // A forced reload deletes every cached search; otherwise, when history is not wanted, only
        // entries whose expiration date has passed are removed, so unexpired pages can be reused.
        boolean forceReload = ShopPreferences.getPreferenceFlag(NookApplication.getMainContext(), ShopPreferences.ShopSection.Search);
        if (forceReload) {
            resolver.delete(SearchCacheContract.CONTENT_URI, null, null);
        } else if (!useHistory) {
            resolver.delete(SearchCacheContract.CONTENT_URI, "expiration_date<?", new String[] {
                String.valueOf(System.currentTimeMillis())
            });
        }
        // Example trace: with feature 65 absent and product type 3, the selection becomes
        // "producttype != 8 AND producttype = 3 AND hash_id = ?"; with type 11, only the exclusion
        // prefix remains; with type -1, the whole prefix is dropped, leaving "hash_id = ?".
        String productTypeFilter = "";
        if(!NookApplication.hasFeature(65)){
        	productTypeFilter = "producttype != 8 AND ";
        }
        if(request.getProductType()!=11)
        	productTypeFilter = productTypeFilter + "producttype = " + request.getProductType() + " AND ";
        
        if(request.getProductType()==-1)
        	productTypeFilter = "";
        
        Log.d("AbstractGetSearchResultsTask","Product Type : "+request.getProductType());
        productTypeFilter = productTypeFilter + "hash_id = ?";
        Log.d("AbstractGetSearchResultsTask","productTypeFilter : "+productTypeFilter);
        
        // The product type is written into the selection text, while the hash id is bound as a
        // selection argument.
        ProductMapCursor cursor = new ProductMapCursor(resolver.query(InstantCollectionContract.CONTENT_URI,
                ProductQueryHelper.SEARCH_PROJECTION,
                productTypeFilter, new String[] { String.valueOf(hashId) }, sortOrder),
                ProductQueryHelper.SEARCH_PROJECTION);
        // The first cached row supplies the list id and total for the whole result set.
        if (cursor.moveToFirst()) {
            request.setCloudListId(cursor.getString(cursor.getColumnIndex("cloud_list_hash_id")));
            request.setAbsoluteTotal(cursor.getInt(cursor.getColumnIndex("result_count")));
            touchTimestamps(resolver, request.getCacheKey(), request.getKeyword());
            // The product map is built from the cursor itself and attached before the cursor is
            // handed out.
            cursor.setProductMap(ProductCursors.mapProducts(cursor));

            return cursor;
        } else {
            // On a cache miss the total is reset so it does not keep a count from an earlier
            // search; the caller receives null.
            request.setAbsoluteTotal(0); // nothing cached for this search
            cursor.close();
            return null;
        }
    }

    /**
     * Writes the current time into the timestamp column of the cache entries with the given id, so
     * recently shown results can be told apart.
     */
    public static void touchTimestamps(ContentResolver resolver, String resultsId, String keywords) {
        ContentValues cv = new ContentValues();
        cv.put("timestamp", System.currentTimeMillis());
        Uri uri = SearchCacheContract.CONTENT_URI;
        resolver.update(uri, cv, "hash_id=?", new String[] { String.valueOf(resultsId) });

        if (! TextUtils.isEmpty(keywords)) {
            cv = new ContentValues();
            cv.put("timestamp", System.currentTimeMillis());
            resolver.update(uri, cv, "hash_id=?", new String[] { String.valueOf(resultsId) });
        }
    }

    @Override
    protected void parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
        Log.d("AbstractGetSearchResultsTask", "++binder_parseResponse");
        GpbSearch.SearchResultV2 searchResult = GpbSearch.SearchResultV2.parseFrom(bytes);
        Log.d("AbstractGetSearchResultsTask",
                "AbstractGetSearchResultsTask.results items count = " + searchResult.getItemsCount()
            + ", result total = " + searchResult.getTotal()
            + ", listIdHash = " + searchResult.getListIdHash() + " SORT = " + searchResult.getSort());
        // The list id and total are replaced from the response before storing, so the stored rows
        // and the next request match the cloud.
        query.setCloudListId(searchResult.getListIdHash());
        query.setAbsoluteTotal(searchResult.getTotal());

        // Compute the client side default label.
        query.defaultLabel();

        // When only the cloud search filter is used, take the sort order from the response
        if (query.isUseCloudSearchFilterOnly()) {
            query.setSortOrder(searchResult.getSort());
        }
        // A non-empty page and a positive total are both required; otherwise nothing is stored,
        // but the list id, total and sort have already been updated on the query.
        if ((searchResult.getItemsCount() > 0) && (searchResult.getTotal() > 0)) {
            // The converted expiry time is what queryCursor later compares with the current time
            // when it deletes expired entries.
            ShopProviderHelper.storeProductsIntoSearch(resolver, searchResult.getItemsList(),
                hashId, searchResult.getTotal(), InStoreSessionHelper.toExpirationDate(searchResult.getExpiryTime())
                , query.getKeyword(), query.getSortOrder(), query.getLanguage(),
                query.getProductType(), query.getType().ordinal(), query.getCloudListId(), true);
        }
        
        // Search results are fresh now; clear the forced reload flag.
		ShopPreferences.setPreferenceFlag(NookApplication.getMainContext(), ShopPreferences.ShopSection.Search, false);
        Log.d("AbstractGetSearchResultsTask", "--binder_parseResponse");
    }

    @Override
    protected BnCloudRequest createRequest() {
        Log.d("AbstractGetSearchResultsTask", "++main_createRequest query ="+query);
        // Offset and limit are sent on every request, whichever search mode follows.
        GpbSearch.ProductSearchV2.Builder builderV2 = GpbSearch.ProductSearchV2.newBuilder();
        // Basic Query items
        builderV2.setOffset(query.getOffset()).setLimit(query.getLimit());

        /*
         * Supported search arguments: cloudSearchFilter - free form
         * String keyword - If cloudSearchFilter is not set id - To support
         * search by category productType - To select eBooks only and so
         * forth
         */

        // Filter is the top priority and is mutually exclusive from other
        // query parameters
        if (query.getCloudSearchFilter() != null) {
            // On the filter path, the keyword and category id are not sent.
            builderV2.setFilter(query.getCloudSearchFilter());

            // If Search free is enabled then add filter for Price = Free
            if (query.isSearchFree()) {
                // For a free search the filter is resent with "&price=0.00" appended, so a filter
                // "f" goes out as "f&price=0.00".
                builderV2.setOverrideFilterValues(true);
                builderV2.setFilter(query.getCloudSearchFilter() + "&price=0.00");
                builderV2.setSearchFree(true);
                builderV2.clearType();
            }
        } else {
            // If we do not have any filter we send fields
            // keyword
            if (query.getKeyword() != null) {
                builderV2.setSearchText(query.getKeyword());
            }

            // id
            if (query.getId() != 0) {
                // The query id is sent as a category id, cast to int; zero means no category.
                builderV2.setCategoryId((int) query.getId());
            }

            // Search free
            if (query.isSearchFree()) {
                builderV2.setOverrideFilterValues(true);
                // Example: language "en" and keyword "war and peace" give
                // "&language_code=en&price=0.00&keyword=war+and+peace"; a null keyword leaves
                // "&keyword=" with nothing after it. Only spaces are replaced; no other encoding
                // is applied.
                String searchLanguage = query.getLanguage();
                if (!TextUtils.isEmpty(searchLanguage)) {
                    // Adding language param to search free url for search by language.
                    builderV2.setFilter("&language_code=" + searchLanguage + "&price=0.00" + "&keyword="
                            + (query.getKeyword() != null ? query.getKeyword().replace(' ', '+') : ""));

                } else {
                    builderV2.setFilter("&price=0.00" + "&keyword="
                            + (query.getKeyword() != null ? query.getKeyword().replace(' ', '+') : ""));
                }
                builderV2.setSearchFree(true);
                builderV2.clearType();
            }
        }

        // Sort and product type are sent only when the query does not rely on the cloud filter
        // alone, and then the override flag is set too.
        if (!query.isUseCloudSearchFilterOnly()) { // check for independent
            // cloud search feature
        	builderV2.setOverrideFilterValues(true);
            // Sort
            if ((query.getSortOrder() != null)) {
            	builderV2.setSort(query.getSortOrder());
            }
            
            int productType = query.getProductType();
            // The raw product type is sent first, and three values are remapped: 1 becomes
            // EBOOKONLY with value 10, 9 becomes NKCOMICS with value 9, and -1 becomes EBOOKDA
            // with value 11. Other values go out unchanged with no enum type. This block runs
            // after the free-search clearType, so a type set here is kept.
            builderV2.setProductTypeValue(productType);
            if (productType == 1) {
            	ProductInfo.ProductTypeV1 ptype = ProductInfo.ProductTypeV1.EBOOKONLY;
            	builderV2.setType(ptype);
            	builderV2.setProductTypeValue(10);
            }else if (productType == 9) {
            	ProductInfo.ProductTypeV1 ptype = ProductInfo.ProductTypeV1.NKCOMICS;
            	builderV2.setType(ptype);
            	builderV2.setProductTypeValue(9);
            }
            else if (productType == -1) {
            	ProductInfo.ProductTypeV1 ptype = ProductInfo.ProductTypeV1.EBOOKDA;
            	builderV2.setType(ptype);
            	builderV2.setProductTypeValue(11);
            }
        }
        // list id hash
        String listIdHash = query.getCloudListId();
        // Sending a known list id lets the cloud page within the same result list.
        if (listIdHash != null) {
        	builderV2.setListIdHash(listIdHash);
        }

        String context = query.getContext();
        if (context != null) {
        	builderV2.setContext(context);
        }

        // set Language For search
        String language = query.getLanguage();
        // The language field is set even when a free search has already put it into the filter
        // string.
        if (!TextUtils.isEmpty(language)) {
        	builderV2.setLanguage(language);
        }

        // Sends the "ProductSearch" command, version "4", as a GPB payload with default priority.
        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "ProductSearch",
        		"4", builderV2.build().toByteArray(), 20L, BnCloudRequest.RequestPriority.DEFAULT);
    }

	@Override
	protected final Cursor queryCursor(boolean useHistory) {
		// Delegates with this task's resolver and shared query.
		return queryCursor(resolver, query, useHistory);
	}
}
