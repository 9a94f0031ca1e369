/*
 * Sends search and wish-list analytics through the static AnalyticsManager and keeps a
 * per-instance copy of cloud context data. onScreenStart records the search start time, tags the
 * browse-history screen when the intent asks for it, and moves any global cloud context into this
 * object. clearCloudContext empties that copy. reportSearchCategory maps a category name to an
 * action id, and only "All Types" and "Magazines" produce any effect. reportSearch passes the
 * fields of a SearchInfo through to AnalyticsManager.
 */
package app.shop2;

import android.app.Activity;
import android.content.Intent;

import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.AnalyticsUtils;

import java.util.concurrent.ConcurrentHashMap;

public class SearchAnalytics {
	/**
	 * Filled only by onScreenStart and emptied only by clearCloudContext.
	 */
	private volatile ConcurrentHashMap cloudContext = new ConcurrentHashMap<>();
	
	/**
	 * The shop section is set from the current screen name; any other screen leaves the existing
	 * pdpData.mShopSection unchanged.
	 */
	private void reportWishListView(SearchInfo info) {
	    AnalyticsManager.getSearchData().mAction = "Magazines";
        AnalyticsManager.getSearchData().mResultSectionSelected = "STORE";
        AnalyticsManager.reportWishListEvent("VIEW_ITEM", info.ean, info.title, 
                AnalyticsUtils.productTypeToString(info.productType), info.price);
	    if (AnalyticsTypes.ScreenType.BROWSE_HISTORY.getName().equals(AnalyticsManager.sCurrentScreen)) {
	        AnalyticsManager.getInstance().pdpData.mShopSection = "BH";
	    } else if (AnalyticsTypes.ScreenType.SEARCH_RELATED.getName().equals(AnalyticsManager.sCurrentScreen)) {
	        AnalyticsManager.getInstance().pdpData.mShopSection = "FS";
	    } else if (AnalyticsTypes.ScreenType.WISHLIST.getName().equals(AnalyticsManager.sCurrentScreen)) {
	        AnalyticsManager.getInstance().pdpData.mShopSection = "WL";
	    }
	}
	
	/**
	 * For example, "Magazines" maps to 3 and triggers reportWishListView; "Books", "Audiobooks",
	 * "Newspapers", "NA" and unknown names map to other ids that do nothing.
	 */
	public void reportSearchCategory(String category, SearchInfo args) {
	    int actionId;
        // A null category throws NullPointerException here, because switching on a null String is
        // not allowed.
        switch (category) {
            case "Magazines":
                actionId = 3;
                break;
            case "Newspapers":
                actionId = 4;
                break;
            case "Audiobooks":
                actionId = 2;
                break;
            case "Books":
                actionId = 1;
                break;
            case "All Types":
                actionId = 0;
                break;
            case "NA":
                actionId = 5;
                break;
            default:
                actionId = -1;
                break;
        }
        switch (actionId) {
            case 0:
                // Only this case writes the search action directly; case 3 sets it to "Magazines"
                // inside reportWishListView.
                AnalyticsManager.getSearchData().mAction = "All Types";
                break;
            case 1:
            case 2:
            case 4:
            case 5:
                break;
            case 3:
                reportWishListView(args);
                break;
            default:
                break;
        }
		
	}
	
	public void clearCloudContext() {
	    cloudContext.clear();
	}
	
	public void reportSearch(SearchInfo searchInfo, String sortOrder, String source,
			String category, int mResultSize) {
		// Arguments are forwarded in the order reportSearchUsed expects, with the sort order,
		// source, category and result size after the SearchInfo fields.
		AnalyticsManager.reportSearchUsed(
                searchInfo.query, 
                searchInfo.productType,
		        searchInfo.ean,
		        searchInfo.author,
		        searchInfo.title,
		        searchInfo.format,
		        searchInfo.position,
		        sortOrder, 
		        source,
		        category,
		        mResultSize);
	}

	public void onScreenStart(Activity activity, Intent intent) {
	    // The start time is recorded before any tagging, so it is set even when no screen is
	    // tagged.
	    AnalyticsManager.getSearchData().setStartTime();
	    AnalyticsTypes.ScreenType screenType = AnalyticsTypes.ScreenType.BROWSE_HISTORY;
	    // The intent extra's key is the enum's toString value, and the extra defaults to false.
	    if (intent.getBooleanExtra(screenType.toString(), false)) {
	        AnalyticsManager.getInstance().tagScreen(activity, screenType);
	    }
	    if (!AnalyticsManager.getCloudContextData().isEmpty()) {
	        // Copying and then clearing moves the entries from the global store into this
	        // instance, so a second call adds only newer entries.
	        cloudContext.putAll(AnalyticsManager.getCloudContextData());
	        AnalyticsManager.getCloudContextData().clear();
	    }
	}
}
