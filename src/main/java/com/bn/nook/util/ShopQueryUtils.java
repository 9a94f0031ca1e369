/*
 * Opens shop search result screens. Each open method fills a SearchParams of the type it needs
 * (search, browse or a custom list) and hands it to CommonLaunchUtils, while getEndpointOrOthers
 * maps an ordinal to an endpoint. The product and category openers catch any exception from
 * building or launching and only log or print it, so a bad argument yields no screen instead of a
 * crash.
 */
package com.bn.nook.util;

import android.content.Context;
import android.text.TextUtils;

import com.bn.gpb.search.GpbSearch;
import com.bn.gpb.util.GPBAppConstants;
import com.bn.nook.cloud.iface.Log;

import app.cursor.SearchParams;

import lists.CustomListType;

import debug.DebugConfig;

public abstract class ShopQueryUtils {
    /**
     * Out-of-range ordinals fall back to OTHERS instead of throwing, so both -1 and
     * values().length give OTHERS.
     */
    public static GPBAppConstants.Endpoint getEndpointOrOthers(int urlTypeOrdinal) {
        if (urlTypeOrdinal < 0) {
            return GPBAppConstants.Endpoint.OTHERS;
        }
        if (urlTypeOrdinal >= GPBAppConstants.Endpoint.values().length) {
            return GPBAppConstants.Endpoint.OTHERS;
        }
        return GPBAppConstants.Endpoint.values()[urlTypeOrdinal];
    }

    public static void openProductSearch(Context context, String cloudQueryString, String searchScope, int sortOrder, int productType, boolean showTotalCount, boolean enableProductTypeFilter, boolean enableSort, String title, boolean useSearch, String excludedProductTypes) {
        // Same as openProductSearchForResult with request code -1.
        openProductSearchForResult(context, cloudQueryString, searchScope, sortOrder, productType, showTotalCount, enableProductTypeFilter, enableSort, title, useSearch, excludedProductTypes, -1);
    }

    public static void openProductSearchForResult(Context context, String cloudQueryString, String searchScope, int sortOrder, int productType, boolean showTotalCount, boolean enableProductTypeFilter, boolean enableSort, String title, boolean useSearch, String excludedProductTypes, int requestCode) {
        SearchParams params;
        Log.d("ShopQueryUtils", "openProductSearch - productType: " + productType + ", sortOrder: " + sortOrder + ", showTotalCount: " + showTotalCount + ", enableProductTypeFilter: " + enableProductTypeFilter + ", enableSort: " + enableSort + ", title: " + title);
        // useSearch selects the Search type; otherwise the query runs as a Browse.
        if (useSearch) {
            params = new SearchParams(SearchParams.SearchType.Search);
        } else {
            params = new SearchParams(SearchParams.SearchType.Browse);
        }
        try {
            // A non-empty cloud query string is used alone, so keyword, product type and sort
            // order are not set, and the query is marked as filter-only.
            if (!TextUtils.isEmpty(cloudQueryString)) {
                params.setCloudSearchFilter(cloudQueryString);
                params.setUseCloudSearchFilterOnly(true);
            } else {
                params.setKeyword(searchScope);
                params.setProductType(productType);
                params.setSortOrder(GpbSearch.SortOrder.valueOf(sortOrder));
            }
            // The count, label, type-filter and sort switches apply in both branches.
            params.setShowTotalCount(showTotalCount);
            params.setLabel(title);
            params.setProductTypeFilterEnabled(enableProductTypeFilter);
            params.setEnableSort(enableSort);
            Log.d("ShopQueryUtils", "openProductSearch query: " + params);
            // Unlike the category and list openers, this launch passes the request code along.
            CommonLaunchUtils.startSearchResultsFrom(context, params, requestCode);
        } catch (Exception e) {
            Log.d("ShopQueryUtils", "Exception while open product search ", e);
        }
    }

    public static void openCategoryProducts(Context context, long categoryId, int sortOrder, boolean showTotalCount, boolean enableProductTypeFilter, boolean enableSort, String title) {
        // Logging here happens only when DebugConfig.DEBUG is set.
        if (DebugConfig.DEBUG) {
            Log.d("ShopQueryUtils", "openProductsForCategory - id: " + categoryId + ", sortOrder: " + sortOrder + ", showTotalCount: " + showTotalCount + ", enableProductTypeFilter: " + enableProductTypeFilter + ", enableSort: " + enableSort + ", title: " + title);
        }
        SearchParams params = new SearchParams(SearchParams.SearchType.Browse);
        try {
            // The category id goes into the id field of a Browse query; no keyword or product type
            // is set.
            params.setId(categoryId);
            params.setSortOrder(GpbSearch.SortOrder.valueOf(sortOrder));
            params.setShowTotalCount(showTotalCount);
            params.setLabel(title);
            params.setProductTypeFilterEnabled(enableProductTypeFilter);
            params.setEnableSort(enableSort);
            if (DebugConfig.DEBUG) {
                Log.d("ShopQueryUtils", "openProductsForCategory query: " + params);
            }
            CommonLaunchUtils.startSearchResults(context, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openRecentlyViewed(Context context) {
        SearchParams params = new SearchParams(SearchParams.SearchType.CustomList);
        // The list is identified by the ordinal of its CustomListType value, so reordering that
        // enum changes which list opens.
        params.setId(CustomListType.RecentlyViewed.ordinal());
        CommonLaunchUtils.startSearchResults(context, params);
    }

    public static void openWishList(Context context) {
        SearchParams params = new SearchParams(SearchParams.SearchType.CustomList);
        params.setId(CustomListType.WishList.ordinal());
        CommonLaunchUtils.startSearchResults(context, params);
    }
}
