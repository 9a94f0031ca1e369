/*
 * Routes a shop selection to a results list, a product details screen or an error dialog,
 * depending on the endpoint it is given. routeEndpoint first fills a SearchParams with the filter,
 * title and total-count flag shared by every branch. Each endpoint then sets a search type and any
 * extra fields before calling goToResultsListActivity. For PDS, the filter string itself is the
 * product identifier opened directly. A null or unlisted endpoint shows the general error dialog,
 * with a different detail string for each case.
 */
package app.shop2;

import android.content.Context;
import android.text.TextUtils;

import com.bn.gpb.search.GpbSearch;
import com.bn.gpb.util.GPBAppConstants;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.LaunchUtils;

import app.shop.product.InStoreSessionHelper;

import app.resources4.StringResources;

import app.cursor.SearchParams;

import debug.DebugConfig;

/**
 * This utility class is used to route
 * user to various activities
 * based on shop filter criteria
 * and search criteria
 *
 */
public abstract class EndpointRouter extends InStoreSessionHelper {

    /**
     * This is a helper method which is responsible to route to various activities
     * based on filters that were used to view the product listing or user selected it
     * to view details.
     * @param activity
     * @param endPoint
     * @param filter
     * @param title
     */
    public static void routeEndpoint(Context activity, GPBAppConstants.Endpoint endPoint, String filter,
                                     String title, int productType, GpbSearch.SortOrder sortOrder,
                                     boolean showTotalCount) {
        // Logs every call unconditionally, while the line below only logs when the debug flag is
        // set.
        Log.d("LcdShopUtil", "handleEndPoint --> endPoint : "+ endPoint +
                " filter: "+ filter + " title: "+ title + " producttTypee: " + productType
                + " SoortOrdeeer: "+ sortOrder + " showtotalCount: " + showTotalCount);

        // These fields are set before the switch so that all results-list branches carry the same
        // filter, label and count flag.
        SearchParams searchParams = new SearchParams();
        searchParams.setCloudSearchFilter(filter);
        searchParams.setLabel(title);
        searchParams.setShowTotalCount(showTotalCount);

        if (DebugConfig.enabled) {
            Log.d("LcdShopUtil", "goToResultsListActivity endpoint=" + (endPoint != null ? endPoint.getId() : null) + ", filter =" + filter + ", title=" + title);
        }


        // The null check must come first, because switching on a null enum throws
        // NullPointerException.
        if (endPoint != null) {
            switch (endPoint) {
                case CDS_PRODUCTS:
                    try{
                        searchParams.setType(SearchParams.SearchType.CuratedList);
                        // The filter carries a numeric list id here: "12345" gives id 12345, while
                        // "abc" is caught below, so the method neither navigates nor shows a
                        // dialog.
                        Long cdsId = Long.valueOf(filter);
                        searchParams.setId(cdsId);
                        goToResultsListActivity(activity, searchParams);
                    } catch (NumberFormatException nfe){
                        nfe.printStackTrace();
                    }
                    break;
                case SEARCH:
                    searchParams.setType(SearchParams.SearchType.Search);
                    // The product type is stored even when the type is changed to Browse below.
                    searchParams.setProductType(productType);
                    // -1 means no product type: browse instead of search
                    if(productType==-1) {
                        searchParams.setType(SearchParams.SearchType.Browse);
                    }
                    searchParams.setSortOrder(sortOrder);
                    // With this flag set, the search relies on the filter string alone.
                    searchParams.setUseCloudSearchFilterOnly(true);
                    goToResultsListActivity(activity, searchParams);
                    break;
                case PNR:
                    // Only the type is added, so the shared filter and title decide what is shown.
                    searchParams.setType(SearchParams.SearchType.ProductRecommendations);
                    goToResultsListActivity(activity, searchParams);
                    break;
                case INSTANT_COLLECTION_DETAILS:
                    searchParams.setType(SearchParams.SearchType.InstantCollectionsProducts);
                    goToResultsListActivity(activity, searchParams);
                    break;
                case PDS:
                    // A null or empty filter makes this branch do nothing, not even show the error
                    // dialog.
                    if(!TextUtils.isEmpty(filter)) {
                        LaunchUtils.openProductDetailsSimple(activity, filter);
                    }
                    break;

                default:
                    // Any endpoint not listed above lands here, with "Invalid EndPoint" as the
                    // detail string.
                    LaunchUtils.showErrorDialog(activity, activity.getString(StringResources.dialog_error_general_title), activity.getString(StringResources.dialog_error_general_msg),
                            0, "Invalid EndPoint", null);
            }
        } else{
            // The "Null EndPoint" detail string tells this case apart from an unlisted endpoint.
            LaunchUtils.showErrorDialog(activity,
                    activity.getString(StringResources.dialog_error_general_title),
                    activity.getString(StringResources.dialog_error_general_msg),
                    0, "Null EndPoint", null);
        }

    }
}
