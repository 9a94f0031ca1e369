/*
 * Requests a recommendation list from the cloud and caches each returned page as sorted search
 * results under the query's cache key. queryCursor is the local side: it reads cached rows for
 * that key, copies the cloud list id and result count back into the SearchParams, and refreshes
 * the cache entry's timestamp. createRequest sends the query's offset, limit and any known list
 * id, so pages after the first continue the same cloud list. parseResponse stores the new list id,
 * recomputes the label and writes the products. The shared SearchParams object carries state
 * between these three steps.
 */
package app.cloud.tasks;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import debug.DebugConfig;
import app.cursor.ProductQueryHelper;
import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import contracts.InstantCollectionContract;
import contracts.SearchCacheContract;
import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.personalization.PnR;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.google.protobuf.InvalidProtocolBufferException;

/**
 * Download a list of product recommendations from the cloud.
 */
public abstract class AbstractProductRecommendationsTask extends AbstractCursorQueryTask {
    protected AbstractProductRecommendationsTask(ContentResolver resolver, BnCloudRequestClient app,
                                                 SearchParams request) {
        super(resolver, app, request);
    }

    /**
     * Returns the wrapped cursor on its first row, or null after closing it when nothing is cached
     * for the key; on success the caller owns the cursor and must close it.
     */
    private static Cursor queryCursor(ContentResolver resolver, SearchParams request, boolean useHistory) {
        ProductCursor cursor = new ProductCursor(resolver.query(InstantCollectionContract.CONTENT_URI,
                ProductQueryHelper.SEARCH_PROJECTION,
                "hash_id=?", new String[] { request.getCacheKey() }, null),
                ProductQueryHelper.SEARCH_PROJECTION);

        // The first row's list id and result count stand for the whole cached list, so they are
        // read once from it.
        if (cursor.moveToFirst()) {
            request.setCloudListId(cursor.getString(cursor.getColumnIndex("cloud_list_hash_id")));
            request.setAbsoluteTotal(cursor.getInt(cursor.getColumnIndex("result_count")));
            // Touching the timestamp marks this cache entry as recently used whenever cached rows
            // are served.
            touchTimestamp(resolver, request.getCacheKey());
            return cursor;
        } else {
            cursor.close();
            return null;
        }
    }

	/**
	 * Public and static so other code can mark a cached entry as used without a task;
	 * String.valueOf turns a null key into the text "null" rather than passing a null argument.
	 */
	public static void touchTimestamp(ContentResolver resolver, String cacheKey) {
		ContentValues cv = new ContentValues();
		cv.put("timestamp", System.currentTimeMillis());
		Uri uri = SearchCacheContract.CONTENT_URI;
		resolver.update(uri, cv, "hash_id=?", new String[] { String.valueOf(cacheKey) });
	}

    @Override
    protected final void parseResponse(byte[] bytes) throws InvalidProtocolBufferException {
        if (DebugConfig.enabled) Log.i("AbstractGetProductRecommendationResultsTask",
                "+AbstractGetProductRecommendationResultsTask binder_parseResponse");
        if (bytes != null) {
            PnR.MultiEanCustomerProductRecommendationsResponseV1 response =
                PnR.MultiEanCustomerProductRecommendationsResponseV1.parseFrom(bytes);
            if (DebugConfig.enabled) Log.i("AbstractGetProductRecommendationResultsTask",
                    "AbstractGetProductRecommendationResultsTask.results items count = "
                + response.getProductsCount() + ", listIdHash = " + response.getListIdHash());

            // The list id is saved even when the page is empty, so the next createRequest still
            // sends it.
            query.setCloudListId(response.getListIdHash());
            query.defaultLabel();
            
            if (response.getProductsCount() > 0) {
            	// The total passed is whatever the query already held, since this response does
            	// not update it; the list id is the one just set from the response.
            	ShopProviderHelper.storeSearchResultsSorted(resolver, response.getProductsList(),
                		query.getCacheKey(), query.getAbsoluteTotal(), -1L,
                		query.getKeyword(), query.getSortOrder(),
                		query.getProductType(), query.getType().ordinal(), query.getCloudListId());
            }
        }

        if (DebugConfig.enabled) Log.i("AbstractGetProductRecommendationResultsTask",
                "-AbstractGetProductRecommendationResultsTask binder_parseResponse");
    }

    @Override
    protected final BnCloudRequest createRequest() {
        PnR.MultiEanCustomerProductRecommendationsRequestV1.Builder builder =
                PnR.MultiEanCustomerProductRecommendationsRequestV1.newBuilder();

        builder.setOffset(query.getOffset())
        	.setLimit(query.getLimit());

        // list id
        String listIdHash = query.getCloudListId();
        // Without a list id, the request carries only offset and limit.
        if (listIdHash != null) {
            builder.setListIdHash(listIdHash);
        }

        return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB,
            "GetCustomerProductRecommendationsForMultipleEans",
            "1", builder.build().toByteArray(),
            20L, BnCloudRequest.RequestPriority.DEFAULT);
    }

    /**
     * Delegates to the static helper with this task's resolver and shared query.
     */
    @Override
    protected final Cursor queryCursor(boolean updateTimestamp) {
        return queryCursor(resolver, query, updateTimestamp);
    }
}
