/*
 * Holds the current shop query (search, browse, curated or custom list) and drives loading of a
 * product cursor for it, publishing load states through one LiveData and wish-list removals
 * through another, both supplied by the caller. applyIntent or setQueryParams sets the query.
 * startLoading then picks a sort clause and runs WishListLoadTask, and only when that task
 * finishes is a ProductCursorLoader created and started. The loader callbacks swap in the new
 * cursor, close or keep the old one depending on the bundle's "fromWishlist" extra, and post a
 * ResultState. Several setters and getters dereference the query directly, so a query must be set
 * before they are called.
 */
package com.lorvoro.lib.shop.filterbar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.search.GpbSearch;
import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.usage.AnalyticsManager;

import app.cloud.tasks.ListTaskController;
import app.cloud2.CloudRequestExecutor;
import app.cloud2.FailureResult;
import app.cursor.JoinedCursor;
import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;
import app.entitlements.ProfileManager;
import lists.CustomListType;
import app.resources4.StringResources;

import java.util.Collections;
import java.util.List;

public class ProductListController {
    private final int initialIndex;
    private Cursor cursor;
    /**
     * Cursor from an earlier load, kept only when the query bundle has "fromWishlist" set to
     * false; it is closed on the next such load or in close().
     */
    private Cursor previousCursor;
    /**
     * Created only in WishListLoadTask.onPostExecute, so it stays null until the first wish-list
     * read has finished, and loadMore does nothing before then.
     */
    private ProductCursorLoader cursorLoader;
    private WishListLoadTask loadTask;
    /**
     * Filled on a background thread by WishListLoadTask; null until the first load task has run.
     */
    private List wishListIds;
    private SearchParams query;
    private boolean loading; // true if the loader has been successfully started but not yet completed
    private boolean pending; // true if pending
    /**
     * Chosen by startLoading but handed to the loader only when WishListLoadTask posts its result.
     */
    private String sortOrder;
    private WishListRemoveTask removeTask;
    private BnCloudRequestClient cloudService;
    /**
     * Reset to SUCCESS when each load starts and replaced by the executor status of a failed load.
     */
    private CloudRequestExecutor.ExecutorResultCode loadStatus = CloudRequestExecutor.ExecutorResultCode.SUCCESS;
    private MutableLiveData resultLiveData;
    private MutableLiveData removeResult;
    /**
     * When true, onLoadStarted skips posting the "not loaded" ResultState for loads whose bundle
     * has "fromWishlist" set to true.
     */
    private boolean keepCurrent = false;

    public ProductListController(MutableLiveData<ShopViewModel.ResultState> resultState, MutableLiveData<ShopViewModel.Flag> removeResult) {
        this.initialIndex = -1;
        this.loading = false;
        this.pending = false;
        this.resultLiveData = resultState;
        this.removeResult = removeResult;
    }

    /**
     * Maps the wish-list sort ids 0–8 to an SQL ORDER BY clause, and any other id to null; for
     * example 3 gives "onlineprice ASC" and 9 gives null. getDefaultSortClause uses a different
     * numbering, so the same id can mean different orders in the two methods.
     */
    public String getSortClause(int sortId) {
        String sortOrder = null;
        switch (sortId) {
            case 0:
                sortOrder = "timestamp DESC";
                break;
            case 1:
                sortOrder = "publishdate DESC";
                break;
            case 2:
                sortOrder = "publishdate ASC";
                break;
            case 3:
                sortOrder = "onlineprice ASC";
                break;
            case 4:
                sortOrder = "onlineprice DESC";
                break;
            case 5:
                sortOrder = "mainAuthorLastName COLLATE LOCALIZED ASC,mainAuthorFirstName COLLATE LOCALIZED ASC,mainAuthorFirstName COLLATE LOCALIZED ASC";
                break;
            case 6:
                sortOrder = "mainAuthorLastName COLLATE LOCALIZED DESC,mainAuthorFirstName COLLATE LOCALIZED DESC,mainAuthorFirstName COLLATE LOCALIZED DESC";
                break;
            case 7:
                sortOrder = "title ASC";
                break;
            case 8:
                sortOrder = "title DESC";
                break;
            default:
                break;
        }
        return sortOrder;
    }

    /**
     * Get the current list of products in the wish list.
     */
    public List<String> getWishListIds() {
        return this.wishListIds;
    }

    /**
     * True only while the cursor is open and either there is no query, the query's total is
     * negative (unknown), or the cursor holds fewer rows than that total; for example 20 rows
     * against a total of 45 gives true, and a total of -1 gives true at any row count.
     */
    public boolean hasMoreResults() {
        return hasOpenCursor() && (query == null || (cursor.getCount()< query.getAbsoluteTotal() || query.getAbsoluteTotal() < 0));
    }

    public boolean isLoading() {
        return this.loading;
    }

    public boolean isCustomList() {
        return query != null && query.getType() == SearchParams.SearchType.CustomList;
    }

    public boolean hasOpenCursor() {
        return cursor != null && !cursor.isClosed();
    }

    /**
     * Rewrites the intent's extras into a SearchParams bundle and then rebuilds the query from the
     * intent. The extras are checked in order: "user_query" gives a Search query (or a CustomList
     * query when "fromWishlist" is true); otherwise "user_product_type" gives a Browse query;
     * otherwise "curated_list_id" gives a CuratedList query. If none of these is present, the
     * query comes from the extras the intent already carries.
     */
    public void applyIntent(Context context, Intent intent) {
        BaseBundle newExtras = intent.getExtras();
        if(newExtras != null) {
            String searchText = newExtras.getString("user_query");
            if(searchText != null) {
                SearchParams params = new SearchParams();
                if(intent.getBooleanExtra("fromWishlist", false)) {
                    params.setType(SearchParams.SearchType.CustomList);
                } else {
                    params.setId(SearchParams.SearchType.Search.ordinal());
                    params.setType(SearchParams.SearchType.Search);
                }

                // For the new search, use the product type from the old one
                SearchParams oldParams = query;
                if(oldParams != null) {
                    params.setProductType(oldParams.getProductType());
                }

                params.setKeyword(searchText.trim());
                int newProductType = newExtras.getInt("user_product_type", -1);
                if (newProductType != -1) {
                    params.setProductType(newProductType);
                }
                intent.putExtras(params.getBundle());
            } else {
                int newProductType = newExtras.getInt("user_product_type", -1);
                if (newProductType != -1) {
                    SearchParams newParams = new SearchParams();
                    newParams.setType(SearchParams.SearchType.Browse);
                    newParams.setProductType(newProductType);
                    // Product types 1–4 get a localized category title; any other type leaves the
                    // category name unset.
                    switch (newProductType) {
                        case 1:
                            newParams.setCategoryName(context.getString(StringResources.ebook_browse_pane_title));
                            break;
                        case 2:
                            newParams.setCategoryName(context.getString(StringResources.emagazine_browse_pane_title));
                            break;
                        case 3:
                            newParams.setCategoryName(context.getString(StringResources.enewspaper_browse_pane_title));
                            break;
                        case 4:
                            newParams.setCategoryName(context.getString(StringResources.app_browse_pane_title));
                            break;
                    }
                    intent.putExtras(newParams.getBundle());
                } else {
                    int curatedId = newExtras.getInt("curated_list_id", -1);
                    if (curatedId != -1) {
                        intent.putExtras(new SearchParams(SearchParams.SearchType.CuratedList).setId(curatedId).getBundle());
                    }
                }
            }
        }
        // Runs even when the intent has no extras, so every call clears the pending flag and
        // replaces the query.
        setPending(false);
        this.query = new SearchParams(intent.getExtras());
    }

    /**
     * The fields are not nulled, but the closed cursor makes hasOpenCursor return false.
     */
    public void close() {
        if(cursorLoader != null) {
            cursorLoader.cancelAll();
        }
        if (cursor != null) {
            cursor.close();
        }
        if (previousCursor != null) {
            previousCursor.close();
        }
        loading = false;
    }

    /**
     * Requires a query; the value goes into the query's absolute total, which getCount and
     * hasMoreResults read.
     */
    public void setOffset(int offset) {
        query.setAbsoluteTotal(offset);
    }

    public void setCloudService(BnCloudRequestClient cloudService) {
        this.cloudService = cloudService;
    }

    /**
     * Requires a query, as do setListId, startLoading, the apply methods, setLanguageFilter,
     * setSortFlag, getCount and getQueryText.
     */
    public void setLimit(int limit) {
        query.setLimit(limit);
    }

    public void setAvailableOnly(boolean availableOnly) {
        if (query == null) return;
        query.setProductTypeFilterEnabled(availableOnly);
    }

    public void setListId(long listId) {
        query.setProfileId(listId);
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public void setSearchText(String searchText) {
        if (query == null) return;
        if (searchText == null) query.defaultLabel();
        else query.setLabel(searchText);
    }

    public void setKeepCurrent(boolean state) {
        keepCurrent = state;
    }

    /**
     * Replaces the query without cancelling a loader or load task that is already running.
     */
    public void setQueryParams(SearchParams queryParams) {
        this.query = queryParams;
        this.loading = false;
    }

    public void setEnableSort(boolean enableSort) {
        if (query == null) return;
        query.setEnableSort(enableSort);
    }

    /**
     * With a "fromWishlist" key in the bundle (true or false), no sort clause is used. Otherwise
     * wish-list queries take the getSortClause numbering and all others take getDefaultSortClause;
     * for example a non-wish-list id of 4 gives "onlineprice ASC" and an id of 0 gives null. The
     * previous loader and load task are then cancelled, and the new cursor load starts only after
     * WishListLoadTask finishes.
     */
    public void startLoading(int sortOrderId) {
        sortOrder =  "timestamp DESC";
        if (query.getBundle().containsKey("fromWishlist")) {
            sortOrder = null;
        } else {
            if (query.isWishList()) {
                sortOrder = getSortClause(sortOrderId);
            } else {
                sortOrder = getDefaultSortClause(sortOrderId);
            }
        }
        // Marks the search start time before the asynchronous work, so the timing includes the
        // wish-list read.
        AnalyticsManager.getSearchData().setStartTime();
        if(cursorLoader != null) cursorLoader.cancelAll();
        if(loadTask != null) loadTask.cancel(true);
        loadTask = new WishListLoadTask();
        loadTask.execute();
    }

    public void applySearchText(String keyword) {
        query.setUseCloudSearchFilterOnly(false);
        query.setLanguage(keyword);
    }

    public void setLanguageFilter(String language) {
        query.setLanguage(language);
    }

    public void applySortIndex(int index) {
        query.setProductType(index);
        query.setUseCloudSearchFilterOnly(false);
    }

    public void applySortOrder(GpbSearch.SortOrder sortOrder) {
        query.setUseCloudSearchFilterOnly(false);
        query.setSortOrder(sortOrder);
    }

    public void setSortFlag(boolean flag) {
        query.setSearchFree(flag);
    }

    public boolean hasQuery() {
        return query != null;
    }

    /**
     * Cancels any removal still running. The list id is read when the call is made and is -1 if
     * there is no query, which sends the task down the default wish-list path.
     */
    public void removeFromWishList(String ean) {
        if (removeTask != null) {
            removeTask.cancel(true);
        }

        removeTask = new WishListRemoveTask(NookApplication.getContext(), cloudService, ean, getListId());
        removeTask.execute();
    }

    /**
     * Does nothing while a load is in progress or before the first loader exists.
     */
    public void loadMore() {
        if ((!loading) && (cursorLoader != null)) {
            cursorLoader.refreshTask();
        }
    }

    /**
     * Returns the query's absolute total, not the cursor's row count.
     */
    public int getCount() {
        return query.getAbsoluteTotal();
    }

    /**
     * Maps the query to a list type code: with no query, 2 if pending and -1 otherwise; CustomList
     * gives 2 for the wish-list id and 3 for any other id; Search gives 1; Browse gives 4; any
     * other type (for example CuratedList) gives -1.
     */
    public int getListType() {
        if (query == null) return isPending() ? 2 : -1;
        if (query.getType() == SearchParams.SearchType.CustomList) {
            return (query.getId() != CustomListType.WishList.ordinal()) ? 3 : 2;
        } else if (query.getType() == SearchParams.SearchType.Search) {
            return 1;
        } else if (query.getType() == SearchParams.SearchType.Browse) {
            return 4;
        }
        return -1;
    }

    public long getListId() {
        return query != null ? query.getProfileId() : -1;
    }

    public boolean isPending() {
        return pending;
    }

    public String getQueryText() {
        return query.getLabel();
    }

    public SearchParams getQueryParams() {
        return this.query;
    }

    /**
     * For wish-list queries the cursor must be a JoinedCursor; its first joined cursor is taken
     * and null is returned when wasCursorMatched reports it. For other queries the cursor itself
     * is returned. The row is wherever the cursor is currently positioned.
     */
    public ProductCursor getCurrentProduct() {
        ProductCursor product = null;
        if (cursor != null) {
            if (query.isWishList()) {
                JoinedCursor joinedCursor = (JoinedCursor) cursor;
                product = (ProductCursor) joinedCursor.getJoinedCursor(0);
                if (joinedCursor.wasCursorMatched(product)) product = null;
            } else {
                product = (ProductCursor) cursor;
            }
        }
        return product;
    }

    /**
     * Only ids 2–7 have a clause here; 0, 1 and all other ids return null, so the loader starts
     * without an explicit order.
     */
    public String getDefaultSortClause(int sortId){
        String sortOrder = null;
        switch (sortId) {
            case 2:
                sortOrder = "publishdate DESC";
                break;
            case 3:
                sortOrder = "publishdate ASC";
                break;
            case 4:
                sortOrder = "onlineprice ASC";
                break;
            case 5:
                sortOrder = "onlineprice DESC";
                break;
            case 6:
                sortOrder = "title ASC";
                break;
            case 7:
                sortOrder = "title DESC";
                break;
            default:
                break;
        }
        return sortOrder;
    }

    /**
     * On a background thread, deletes the local wish-list row for the EAN when the EAN is not
     * empty, removes it through ProfileManager, and reports an analytics event. Then, on the main
     * thread, it posts Flag(true) to removeResult, whatever the outcome.
     */
    class WishListRemoveTask extends AsyncTask<Void, Void, Void> {
        private String ean;
        private Context context;
        private long profileId;

        public WishListRemoveTask(Context context, BnCloudRequestClient cl, String ean, long profileId) {
            this.ean = ean;
            this.context = context;
            this.profileId = profileId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!TextUtils.isEmpty(ean)) {
                ShopProviderHelper.deleteWishListItems(context.getContentResolver(), Collections.singleton(ean));
            }

            // A profile id of -1 comes from getListId when there is no query, and selects the
            // removal that takes no profile.
            if(this.profileId == -1){
                ProfileManager.removeFromWishList(context, ean);
            } else {
                ProfileManager.removeFromWishListForProfile(context, ean, this.profileId);
            }

            AnalyticsManager.reportWishListEvent("REMOVE", null, ean);

            return null;
        }

        protected void onPreExecute() {
        }

        protected void onPostExecute(Void dummy) {
            removeResult.setValue(new ShopViewModel.Flag(true));
            return;
        }
    }

    /**
     * Connects ListTaskController's load callbacks to this controller's cursor, loading flag and
     * LiveData.
     */
    private class ProductCursorLoader extends ListTaskController {
        public ProductCursorLoader(BnCloudRequestClient cloudRequestClient, SearchParams queryParams, ContentResolver resolver) {
            super(cloudRequestClient, queryParams, resolver);
        }

        /**
         * The old cursor is closed unless the bundle has "fromWishlist" set to false. In that case
         * it is kept as previousCursor until the next such load or close.
         */
        @Override
        protected void onCursorLoaded(Cursor cursor) {
            // The old cursor is closed when it is open and the bundle lacks "fromWishlist" or has
            // it set to true. Otherwise it becomes previousCursor.
            if (ProductListController.this.cursor != null && !ProductListController.this.cursor.isClosed() &&
                    (!ProductListController.this.query.getBundle().containsKey("fromWishlist") || ProductListController.this.query.getBundle().getBoolean("fromWishlist"))) {
                ProductListController.this.cursor.close();
            } else {
                // The identity check keeps a cursor that is already stored as previousCursor from
                // being closed just before it is stored there again.
                if (previousCursor != null && previousCursor != ProductListController.this.cursor) {
                    previousCursor.close();
                }
                previousCursor = ProductListController.this.cursor;
            }
            ProductListController.this.cursor = cursor;
            // Product data is cached per cursor, so the cache is cleared after the swap.
            loading = false;

            // Since the cursor was just reloaded, any existing product data is invalid.
            ProductUtils.clearProductDataCache();

            // If the query was cleared while loading, the new cursor is closed instead of being
            // published.
            if (query != null) {
                resultLiveData.setValue(new ShopViewModel.ResultState(getRequestInfo(), true, cursor, null));
            } else if (ProductListController.this.cursor != null) {
                ProductListController.this.cursor.close();
            }
        }

        @Override
        protected void onDataLoaded(FailureResult failureResult) {
            // A failure posts a ResultState with a null cursor and the failure result; the cursor
            // already held stays in place.
            loading = false;
            loadStatus = failureResult.getExecutorStatus();
            resultLiveData.setValue(new ShopViewModel.ResultState(getRequestInfo(), true, null, failureResult));
        }

        @Override
        protected void onLoadFinished() {
            loading = true;
        }

        @Override
        protected void onLoadStarted() {
            // Closes the current cursor unless the bundle has a "fromWishlist" key. It then resets
            // the offset and label, posts a "not loaded" ResultState (skipped for "fromWishlist"
            // true when keepCurrent is set), and resets loadStatus.
            if (cursor != null && (query == null || !query.getBundle().containsKey("fromWishlist"))) {
                cursor.close();
            }
            if (query != null) {
                query.setOffset(0);
                query.defaultLabel();
                if (query.getBundle().containsKey("fromWishlist") && query.getBundle().getBoolean("fromWishlist")) {
                    if (!keepCurrent) {
                        keepCurrent = false;
                        resultLiveData.setValue(new ShopViewModel.ResultState(getRequestInfo(), false, null, null));
                    }
                } else {
                    resultLiveData.setValue(new ShopViewModel.ResultState(getRequestInfo(), false, null, null));
                }
                loadStatus = CloudRequestExecutor.ExecutorResultCode.SUCCESS;
            }
        }
    }

    /**
     * Reads the wish-list product ids off the main thread, then on the main thread builds a loader
     * from the current query and cloud service and starts it with the stored sort clause; if the
     * query is null by then, no load starts.
     */
    private class WishListLoadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            wishListIds = ProfileManager.getWishListProducts(NookApplication.getContext().getContentResolver());
            return null;
        }

        @Override
        protected void onPostExecute(Void dummy) {
            if (query == null) return;
            cursorLoader = new ProductCursorLoader(cloudService, query, NookApplication.getContext().getContentResolver());
            cursorLoader.startLoad(sortOrder);
        }
    }
}
