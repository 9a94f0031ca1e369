/*
 * Holds the state of a shop or wishlist results screen as LiveData that a lifecycle owner
 * observes, and passes most query changes on to a ProductListController that owns the current
 * SearchParams, list type and loading. Construction builds the controller, reads the saved
 * wishlist sort and language indices, and starts a profile load (which fills the wishlist choices
 * and header) and a DeleteTask that drives the progress indicator. The select methods return false
 * while the controller reports no query, which restoreState or selectQuery provide. A successful
 * selection stores its index, reconfigures the controller and raises resultsChanged;
 * refreshResults then loads with the sort index of the current mode. onCreate registers broadcast
 * receivers, a profile content observer and a network monitor, and onDestroy unregisters them.
 */
package com.lorvoro.lib.shop.filterbar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModel;

import app.shop2.SearchAnalytics;
import analytics.SearchEvent;
import app.cloud2.FailureResult;
import app.entitlements.GetProfilesDataTask;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.gesture2.NookGestureDetector;
import app.cursor.SearchParams;
import resources.ArrayResources;
import app.resources4.StringResources;
import app.shop.product.InStoreSessionHelper;
import app.shop.product.ShopPreferences;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.search.GpbSearch;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.NetworkMonitor;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.stack.DeleteTask;

import java.util.ArrayList;
import java.util.List;

public class ShopViewModel extends ViewModel implements LifecycleObserver {
    private final String logTag = "ShopViewModel";
    private final MutableLiveData<Boolean> inStoreConnected = new MutableLiveData<>();
    private final MutableLiveData<Boolean> contentChanged = new MutableLiveData<>();
    private final MutableLiveData<Boolean> profileSwitched = new MutableLiveData<>();
    private final MutableLiveData<Boolean> resultsChanged = new MutableLiveData<>();
    private final MutableLiveData<Boolean> priceChangeError = new MutableLiveData<>();
    private final MutableLiveData<Boolean> noWishlist = new MutableLiveData<>();
    /**
     * refreshResults sets this to a state that holds only the query, before the controller starts
     * loading; the same LiveData is handed to the controller in initControllers.
     */
    private final MutableLiveData<ResultState> resultState = new MutableLiveData<>();
    private final MutableLiveData<Flag> filterState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> loadComplete = new MutableLiveData<>();
    private final MutableLiveData<SearchParams.SearchType> selectedCategory = new MutableLiveData<>();
    private final MutableLiveData<LibraryViewType> viewType = new MutableLiveData<>();
    private final MutableLiveData<KeyEvent> keyDown = new MutableLiveData<>();
    private final MutableLiveData<KeyEvent> keyUp = new MutableLiveData<>();
    private final MutableLiveData<MotionEvent> motionEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> pageRequested = new MutableLiveData<>();
    private final MutableLiveData<Boolean> sortChanged = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> filterChanged = new MutableLiveData<>();
    private final MutableLiveData<Boolean> searchActive = new MutableLiveData<>();
    private final MutableLiveData<List<String>> suggestions = new MutableLiveData<>();
    private final MutableLiveData<String> titleText = new MutableLiveData<>();
    private final MutableLiveData<String> subtitleText = new MutableLiveData<>();
    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();
    private final MutableLiveData<Long> itemCount = new MutableLiveData<>();
    private final MutableLiveData<Boolean> progressVisible = new MutableLiveData<>();
    private final MutableLiveData<Boolean> signedInState = new MutableLiveData<>();
    private final MutableLiveData<Boolean> refreshEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> themeChanged = new MutableLiveData<>();
    /**
     * Null until the first profile load finishes, then replaced by a new list on each load with a
     * profile.
     */
    private List<ProfileManager.ProfileInfo> wishlists;
    /**
     * Set by the price-change error broadcast and cleared only by setRefreshPendingFlag or
     * onDestroy; observers read it through isPendingRefresh.
     */
    private boolean pendingRefresh = false;
    /**
     * Set true by notifyResultsChanged and set false by the content observer and onSyncComplete.
     */
    private boolean resultsStale = false;
    private ProductListController wishlistController;
    private int filterIndex = 0;
    private int languageIndex = 0;
    private int sortIndex = 0;
    private int wishlistSortIndex = 0;
    /**
     * -1 means the source type is not yet chosen; getSourceType then derives it from the filter
     * and language indices.
     */
    private int sourceType;
    private NetworkMonitor networkMonitor;
    private GetProfilesDataTask libraryLoadTask;
    private ProfileManager.ProfileInfo selectedWishlist;
    private DeleteTask refreshTask;
    private SearchAnalytics analytics;
    private NookGestureDetector selectedCatalog;
    private ShopPreferences shopPreferences;
    private String emptyStateText;
    private Point screenSize = null;
    /**
     * In-store connect and disconnect broadcasts re-read the current state, cache refreshes raise
     * contentChanged, and profile switches raise profileSwitched.
     */
    private BroadcastReceiver shopStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i(logTag, "ShopViewModel onReceive.action=" + action);
            if (("com.lorvoro.lib.shop.action.instore.connected".equals(action)) ||
                    ("com.lorvoro.lib.shop.action.instore.disconnected".equals(action))) {
                // Both actions take this path, and the value comes from InStoreUtils rather than
                // from which action arrived.
                setInStoreConnected(InStoreUtils.isInStoreActive());
            } else if ("com.bn.nook.locker.ean.cache.refreshed".equals(action)) {
                notifyRefreshed();
            } else if ("com.bn.nook.intent.ACTION_PROFILE_SWITCHED".equals(action) &&
                    !isInitialStickyBroadcast()) {
                setProfileSwitched(true);
            }
        }
    };
    /**
     * A price-change error only sets a flag; a data sync refreshes results only when the products
     * or entitlements extra is true, and a missing extra counts as false.
     */
    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.bn.nook.intent.action.refresh.on.price.change.error".equals(action)) {
                pendingRefresh = true;
            } else if ("com.bn.nook.intent.action.synced.data".equals(action)) {
                boolean prodSync = intent.getBooleanExtra("com.bn.nook.intent.extra.synced.products", false);
                boolean entSync = intent.getBooleanExtra("com.bn.nook.intent.extra.synced.entitlements", false);
                if (prodSync || entSync) {
                    onSyncComplete();
                }
            }
        }
    };
    /**
     * new Handler() binds to the looper of the thread that constructs the view model, so onChange
     * is delivered there.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean self) {
            super.onChange(self);
            // Changes are ignored while there is no query or a load is running; postValue rather
            // than setValue works from any thread.
            if ((wishlistController.getQueryParams() != null) &&
                    !wishlistController.isLoading()) {
                resultsChanged.postValue(true);
                // Unlike notifyResultsChanged, this path marks results as not stale.
                resultsStale = false;
            }
        }
    };

    public ShopViewModel() {
        initControllers();
    }

    /**
     * Picks the filter type table with the same feature test as selectFilter, then sets
     * filterIndex to the last position whose value equals searchType. Entries of -1 never match,
     * and with no match filterIndex keeps its value; for example, if searchType equals the values
     * at positions 1 and 3, filterIndex ends as 3.
     */
    private void updateFilterIndex(int searchType) {
        int[] filterValues;
        if (NookApplication.hasFeature(65) &&
                NookApplication.hasFeature(77)) {
            filterValues = InStoreSessionHelper.fullFilterTypes;
        } else {
            filterValues = InStoreSessionHelper.basicFilterTypes;
        }
        for (int i = 0; i < filterValues.length; i++) {
            if ((filterValues[i] != -1) && (filterValues[i] == searchType)) {
                filterIndex = i;
            }
        }
    }

    /**
     * The controller is built first because getWishlistId reads it; the network monitor made here
     * is replaced by the one with a callback in onCreate.
     */
    private void initControllers() {
        networkMonitor = new NetworkMonitor(NookApplication.getContext());
        wishlistController = new ProductListController(resultState, filterState);
        wishlistSortIndex = InStoreSessionHelper.getWishlistSortIndex(NookApplication.getContext(), getWishlistId());
        languageIndex = InStoreSessionHelper.getLanguageIndex(NookApplication.getContext());
        sourceType = -1;
        // The profile load is started before analytics and shopPreferences are assigned.
        startLibraryLoad();
        startRefreshTask();
        analytics = new SearchAnalytics();
        shopPreferences = new ShopPreferences(NookApplication.getContext());
    }

    /**
     * A null result (sent from onPreExecute) returns at once. With a profile id of 0 the header
     * becomes my_wishlist and noWishlist is raised; otherwise the profiles fill wishlists and pick
     * selectedWishlist. Both non-null paths end by clearing the result lists and marking the load
     * complete.
     */
    private void applyWishlistResult(GetProfilesDataTask.ProfilesData result) {
        if (result == null) {
            return;
        }
        Context context = NookApplication.getContext();
        if (result.currentProfile.getProfileId() != 0L) {
            // The count is taken before a child profile's list is cut down to itself.
            itemCount.setValue((long) result.getProfileCount());
            // A restricted profile only lists itself.
            if (result.currentProfile.isChild()) {
                result.profiles.clear();
                result.profiles.add(result.currentProfile);
            }
            // The current profile is read again from the content resolver instead of using
            // result.currentProfile.
            long currentProfileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();
            ArrayList<String> names = new ArrayList<>();
            wishlists = new ArrayList<>();
            ProfileManager.ProfileInfo listOwner = null;
            for (ProfileManager.ProfileInfo profile : (List<ProfileManager.ProfileInfo>) result.profiles) {
                wishlists.add(profile);
                names.add(profile.getFirstName());
                // A profile can match both the controller's list id and the current profile; the
                // list owner is applied after the loop, so it wins.
                if (getWishlistId() == profile.getProfileId()) {
                    listOwner = profile;
                }
                if (currentProfileId == profile.getProfileId()) {
                    selectedWishlist = profile;
                }
            }
            // Example: current profile id 5 and controller list id 7 give selectedWishlist as
            // profile 7 when it is in the list, and profile 5 otherwise.
            if (listOwner != null) {
                selectedWishlist = listOwner;
            }
            // If no profile matched, selectedWishlist keeps any value from an earlier load and the
            // header is left unchanged.
            if (selectedWishlist != null) {
                if (result.profiles.size() > 0) {
                    setHeaderText(context.getString(StringResources.users_wishlist, selectedWishlist.getFirstName()));
                } else {
                    setHeaderText(context.getString(StringResources.my_wishlist));
                }
            }
        } else {
            setHeaderText(context.getString(StringResources.my_wishlist));
            setNoWishlist(true);
        }
        // wishlists holds its own ArrayList of the entries, so clearing the result lists here does
        // not empty it.
        result.clearLists();
        markLoadComplete();
    }

    private void setProgressVisible(boolean progressVisible) {
        this.progressVisible.setValue(progressVisible);
    }

    /**
     * Any earlier task is cancelled so that only one task drives the progress indicator; the
     * callback's Boolean becomes progressVisible.
     */
    private void startRefreshTask() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
        }
        refreshTask = new DeleteTask(aBoolean -> setProgressVisible(aBoolean));
        refreshTask.execute();
    }

    public LiveData<Boolean> getInStoreConnected() {
        return inStoreConnected;
    }

    public void setTitleText(String title) {
        titleText.setValue(title);
    }

    public int getLanguageIndex() {
        return languageIndex;
    }
    public void setInStoreConnected(boolean connected) {
        inStoreConnected.setValue(connected);
    }

    public String[] getLanguageNames() {
        int arrayId = ArrayResources.language_array;
        return NookApplication.getContext().getResources().getStringArray(arrayId);
    }

    public void setPriceChangeError(boolean error) {
        priceChangeError.setValue(error);
    }

    /**
     * Cached once set; otherwise a filter wins over a language, and 0 is the default. Example:
     * filterIndex 0 and languageIndex 2 give 1; both 0 give 0.
     */
    public int getSourceType() {
        if (sourceType != -1) {
            return sourceType;
        }
        if (filterIndex > 0) {
            sourceType = 0;
        } else if (languageIndex > 0) {
            sourceType = 1;
        }
        if (sourceType == -1) {
            sourceType = 0;
        }
        return sourceType;
    }

    /**
     * i must be a valid index into InStoreSessionHelper.languageFilters. Choosing 0 resets
     * sourceType to -1 so getSourceType recomputes it from the filter index, and the index is
     * saved so initControllers reads it back on the next construction.
     */
    public boolean selectLanguage(int i) {
        if (!wishlistController.hasQuery()) {
            return false;
        }
        if (i > 0) {
            sourceType = 1;
        } else {
            sourceType = -1;
        }
        languageIndex = i;
        InStoreSessionHelper.setCurrentLanguageIndex(i);
        InStoreSessionHelper.saveLanguageIndex(NookApplication.getContext(), i);
        wishlistController.setLanguageFilter(InStoreSessionHelper.languageFilters[i]);
        notifyResultsChanged();
        return true;
    }

    public int getFilterIndex() {
        return filterIndex;
    }

    public void markLoadComplete() {
        loadComplete.setValue(true);
    }

    /**
     * Chosen by the same feature test as the filter type tables in updateFilterIndex and
     * selectFilter, and indexed by filterIndex in getFilterName and getEmptyStateText.
     */
    public String[] getFilterNames() {
        int arrayId = (NookApplication.hasFeature(65) &&
                NookApplication.hasFeature(77)) ?
                ArrayResources.filter_without_catalogs_with_free_array :
                ArrayResources.filter_without_catalogs_audiobook_with_free_array;
        return NookApplication.getContext().getResources().getStringArray(arrayId);
    }

    public LiveData<Boolean> getProfileSwitched() {
        return profileSwitched;
    }

    public void setProfileSwitched(boolean switched) {
        profileSwitched.setValue(switched);
    }

    public LiveData<Boolean> getResultsChanged() {
        return resultsChanged;
    }

    /**
     * Every successful select method and restoreState end here, so observers learn of the change
     * and resultsStale stays true until a sync or a content change clears it.
     */
    public void notifyResultsChanged() {
        resultsChanged.setValue(true);
        resultsStale = true;
    }

    public LiveData<KeyEvent> getKeyDown() {
        return keyDown;
    }

    public void setKeyDown(KeyEvent keyEvent) {
        keyDown.setValue(keyEvent);
    }

    public LiveData<KeyEvent> getKeyUp() {
        return keyUp;
    }

    public void setKeyUp(KeyEvent keyEvent) {
        keyUp.setValue(keyEvent);
    }

    public List<ProfileManager.ProfileInfo> getWishlists() {
        return wishlists;
    }

    /**
     * Unlike the language index, the filter index is kept for the session through
     * InStoreSessionHelper and is not saved to the context. The type at position i becomes the
     * controller's sort index with its sort flag off.
     */
    public boolean selectFilter(int i) {
        if (!wishlistController.hasQuery()) {
            return false;
        }
        if (i > 0) {
            sourceType = 0;
        } else {
            sourceType = -1;
        }
        filterIndex = i;
        boolean hasAudiobooks = NookApplication.hasFeature(65) &&
                NookApplication.hasFeature(77);
        int[] filterValues = hasAudiobooks ? InStoreSessionHelper.fullFilterTypes : InStoreSessionHelper.basicFilterTypes;
        InStoreSessionHelper.setCurrentFilterIndex(i);
        wishlistController.applySortIndex(filterValues[i]);
        wishlistController.setSortFlag(false);
        // The entry at index 4 (index 3 when the two features are not both present) reapplies the
        // type at index 0 and turns the sort flag on instead of using its own type.
        if ((hasAudiobooks && (i == 4)) || (!hasAudiobooks && (i == 3))) {
            wishlistController.applySortIndex(filterValues[0]);
            wishlistController.setSortFlag(true);
        }
        notifyResultsChanged();
        return true;
    }

    public long getWishlistId() {
        return wishlistController.getListId();
    }

    public void applyWishlistOption(boolean toggle) {
        wishlistController.setAvailableOnly(toggle);
    }

    public LiveData<ResultState> getResultState() {
        return resultState;
    }

    public void applyIndex(int position) {
        wishlistController.setOffset(position);
    }

    public LiveData<SearchParams.SearchType> getSelectedCategory() {
        return selectedCategory;
    }

    public void setSearchEnabled(boolean searchEnabled) {
        wishlistController.setPending(searchEnabled);
    }

    public LiveData<Boolean> getNoWishlist() {
        return noWishlist;
    }

    /**
     * Ignored outside wishlist mode, so profile loads only set the header for a wishlist.
     */
    public void setHeaderText(String text) {
        if (isWishlistMode()) {
            wishlistController.setSearchText(text);
        }
    }

    public SearchParams getCurrentQuery() {
        return wishlistController.getQueryParams();
    }

    public void applyPageIndex(int count) {
        wishlistController.setLimit(count);
    }

    public LiveData<List<String>> getSuggestions() {
        return suggestions;
    }

    /**
     * Sort indices are saved per list id, so switching lists reloads the new list's saved index.
     */
    public void selectWishlist(long profileId) {
        wishlistController.setListId(profileId);
        wishlistSortIndex = InStoreSessionHelper.getWishlistSortIndex(NookApplication.getContext(), profileId);
    }

    public LiveData<Boolean> getSortChanged() {
        return sortChanged;
    }

    public void setSelectedCategory(SearchParams.SearchType category) {
        selectedCategory.setValue(category);
    }

    public LiveData<Boolean> getFilterChanged() {
        return filterChanged;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        wishlistController.setKeepCurrent(pagingEnabled);
    }

    public LiveData<Boolean> getPageRequested() {
        return pageRequested;
    }

    public void setNoWishlist(boolean noWishlist) {
        this.noWishlist.setValue(noWishlist);
    }

    /**
     * Wishlist mode and the shop keep separate sort indices; getSortName and getSortNames follow
     * the same split.
     */
    public int getSortIndex() {
        if (isWishlistMode()) {
            return wishlistSortIndex;
        } else {
            return sortIndex;
        }
    }

    public void setSuggestions(List<String> suggestions) {
        this.suggestions.setValue(suggestions);
    }

    public String[] getSortNames() {
        int arrayId = isWishlistMode() ? ArrayResources.wishlist_sort_array : ArrayResources.sort_array;
        return NookApplication.getContext().getResources().getStringArray(arrayId);
    }

    public void notifySortChanged() {
        sortChanged.setValue(true);
    }

    public LiveData<String> getSearchQuery() {
        return searchQuery;
    }

    public void notifyFilterChanged(boolean enable) {
        filterChanged.setValue(true);
    }

    public LiveData<LibraryViewType> getViewType() {
        return viewType;
    }

    public void notifyPageRequested() {
        pageRequested.setValue(true);
    }

    /**
     * Keyed by the selected category, as saved by setViewType.
     */
    public LibraryViewType getLayoutForCategory() {
        return shopPreferences.getViewType(selectedCategory.getValue());
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled.setValue(enabled);
    }

    public LiveData<Flag> getFilterState() {
        return filterState;
    }

    public void setSubtitleText(String subtitle) {
        subtitleText.setValue(subtitle);
    }

    public List<String> getSuggestionNames() {
        return wishlistController.getWishListIds();
    }

    public void setListMode(boolean listMode) {
        wishlistController.setPending(listMode);
    }

    /**
     * A value never set counts as not searching.
     */
    public boolean isSearching() {
        if ((searchActive == null) || (searchActive.getValue() == null)) {
            return false;
        }
        return searchActive.getValue();
    }

    /**
     * In the shop the index maps through sortOrderNames to a GpbSearch.SortOrder constant, and
     * valueOf throws if the name is not a constant. In wishlist mode the index is only saved per
     * list id and takes effect when refreshResults loads with it.
     */
    public boolean selectSort(int i) {
        if (!wishlistController.hasQuery()) {
            return false;
        }
        if (!isWishlistMode()) {
            String orderName = InStoreSessionHelper.sortOrderNames[i];
            GpbSearch.SortOrder order = GpbSearch.SortOrder.valueOf(orderName);
            wishlistController.applySortOrder(order);
            sortIndex = i;
        } else {
            InStoreSessionHelper.saveWishlistSortIndex(NookApplication.getContext(), i, getWishlistId());
            wishlistSortIndex = i;
        }
        notifyResultsChanged();
        return true;
    }

    public boolean hasResults() {
        return wishlistController.hasMoreResults();
    }

    public void setSearchQuery(String query) {
        searchQuery.setValue(query);
    }

    public LiveData<Boolean> getProgressVisible() {
        return progressVisible;
    }

    /**
     * The choice is saved for the current category before observers are told.
     */
    public void setViewType(LibraryViewType type) {
        shopPreferences.setViewType(selectedCategory.getValue(), type);
        viewType.setValue(type);
    }

    /**
     * Does nothing without a query. Observers first receive a state with the query, not from cache
     * and with no cursor or failure; then the chosen language filter is applied again and loading
     * starts with the mode's sort index.
     */
    public synchronized void refreshResults() {
        if (isReady()) {
            resultState.setValue(new ResultState(wishlistController.getQueryParams(), false, null, null));
            wishlistController.setLanguageFilter(InStoreSessionHelper.languageFilters[languageIndex]);
            if (isWishlistMode()) {
                wishlistController.startLoading(wishlistSortIndex);
            } else {
                wishlistController.startLoading(sortIndex);
            }
        }
    }

    public boolean isPendingRefresh() {
        return pendingRefresh;
    }

    /**
     * Loads with the first language filter but leaves languageIndex unchanged, so a later
     * refreshResults restores the chosen language; no ResultState is emitted first.
     */
    public synchronized void resetResults() {
        if (isReady()) {
            wishlistController.setLanguageFilter(InStoreSessionHelper.languageFilters[0]);
            if (isWishlistMode()) {
                wishlistController.startLoading(wishlistSortIndex);
            } else {
                wishlistController.startLoading(sortIndex);
            }
        }
    }

    /**
     * Every category is reported, and only "Magazines" also reports the current query's keyword,
     * list id, sort order and product type.
     */
    public void trackSearch(String category, SearchEvent event) {
        analytics.reportSearchCategory(category, event);
        if ("Magazines".equals(category)) {
            SearchParams wishListParams = getCurrentQuery();
            if (wishListParams != null) {
                analytics.reportSearch(event, wishListParams.getKeyword(), wishListParams.getCloudListId(), wishListParams.getSortOrder().toString(), wishListParams.getProductType());
            }
        }
    }

    /**
     * Reports false when no network monitor exists.
     */
    public boolean isInternetReachable() {
        Log.d(logTag, "isInternetReachable");
        boolean isInternetReachable = false;
        if (networkMonitor != null) {
            isInternetReachable = !networkMonitor.isOffline();
            Log.d(logTag, "isInternetReachable: connected = " + isInternetReachable);
            return isInternetReachable;
        }
        return isInternetReachable;
    }

    public void cancelLoadTask() {
        if (libraryLoadTask != null) {
            libraryLoadTask.cancel(true);
            libraryLoadTask = null;
        }
    }

    /**
     * pos is a position in the controller's current product cursor; nothing is launched if there
     * is no cursor or no cached product at pos.
     */
    public void openItem(Context context, int pos) {
        ProductCursor productCursor = wishlistController.getCurrentProduct();
        if (productCursor != null) {
            final ProductModel productModel = ProductUtils.getCachedProduct(productCursor, pos);
            if (productModel != null) {
                LaunchUtils.launchProductDefault(context, productModel);
            }
        }
    }

    public boolean hasFilters() {
        return (filterIndex > 0) || (languageIndex > 0);
    }

    /**
     * Reads the wishlist flag from the current query before clearing it, so a query must be set.
     */
    public void clearSelection() {
        setSearchEnabled(wishlistController.getQueryParams().isWishList());
        wishlistController.setQueryParams(null);
    }

    public boolean isReady() {
        return wishlistController.hasQuery();
    }

    /**
     * List type 4 passes hasValidQuery but is excluded here.
     */
    public boolean canSearch() {
        return hasValidQuery() && (wishlistController.getListType() != 4);
    }

    public void trackItemClick(String location, int position, String keywords, int pageNum,
                               String cloudId, String entityId, String pageUrl) {
        SearchParams wishListParams = getCurrentQuery();
        if (wishListParams != null) {
            SearchEvent event = new SearchEvent(position, pageNum, location,
                    cloudId, entityId, keywords, pageUrl, "NA");
            analytics.reportSearch(event, wishListParams.getKeyword(),
                    wishListParams.getCloudListId(),
                    wishListParams.getSortOrder().toString(),
                    wishListParams.getProductType());
        }
    }

    public void applyQuery(String searchText) {
        wishlistController.applySearchText(searchText);
    }

    public boolean isWishlistActive() {
        return isWishlistMode();
    }

    public void selectQuery(SearchParams query) {
        setSearchEnabled(false);
        wishlistController.setQueryParams(query);
    }

    public boolean isEmpty() {
        return wishlistController.isCustomList();
    }

    public void resetController() {
        wishlistController.close();
    }

    /**
     * refreshResults builds one with only the query set, to mark the start of a load.
     */
    public static class ResultState {
        public final SearchParams query;
        public final boolean fromCache;
        public final Cursor cursor;
        public final FailureResult source;

        public ResultState(SearchParams query, boolean fromCache, Cursor cursor, FailureResult source) {
            this.query = query;
            this.fromCache = fromCache;
            this.cursor = cursor;
            this.source = source;
        }
    }

    public static class Flag {
        public boolean enabled;

        public Flag(boolean enabled) {
            this.enabled = enabled;
        }
    }

    public boolean isResultsStale() {
        return resultsStale;
    }

    public int getResultCount() {
        return wishlistController.getCount();
    }

    /**
     * Type 2 is wishlist mode; type 3 gets the list view in restoreState and special handling when
     * search closes in setSearchActive.
     */
    public boolean isWishlistMode() {
        return wishlistController.getListType() == 2;
    }

    public LiveData<Boolean> getContentChanged() {
        return contentChanged;
    }

    // List types 1 and 4 are always valid; a wishlist (2) also needs a bundle and a keyword.
    public boolean hasValidQuery() {
        // Short-circuiting means getCurrentQuery is only read for a wishlist.
        return (wishlistController.getListType() == 1) ||
                (wishlistController.getListType() == 4) ||
                ((wishlistController.getListType() == 2) &&
                        (getCurrentQuery().getBundle() != null) &&
                        (getCurrentQuery().getKeyword() != null));
    }

    public ProfileManager.ProfileInfo getSelectedWishlist() {
        return selectedWishlist;
    }

    /**
     * The profile content observer watches descendant URIs too, so any change below
     * ProfileUris.PROFILE_INFO_ROOT_URI reaches it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    void onCreate() {
        // Both filters go to receivers that must be unregistered in onDestroy, and the observer
        // watches descendants of the profile root URI.
        IntentFilter shopStateFilter = new IntentFilter();
        shopStateFilter.addAction("com.lorvoro.lib.shop.action.instore.connected");
        shopStateFilter.addAction("com.lorvoro.lib.shop.action.instore.disconnected");
        shopStateFilter.addAction("com.bn.nook.locker.ean.cache.refreshed");
        shopStateFilter.addAction("com.bn.nook.intent.ACTION_PROFILE_SWITCHED");
        IntentUtils.registerReceiver(NookApplication.getContext(), shopStateReceiver, shopStateFilter);
        IntentFilter syncFilter = new IntentFilter();
        syncFilter.addAction("com.bn.nook.intent.action.refresh.on.price.change.error");
        syncFilter.addAction("com.bn.nook.intent.action.synced.data");
        IntentUtils.registerReceiver(NookApplication.getContext(), syncReceiver, syncFilter);
        NookApplication.getContext().getContentResolver().registerContentObserver(ProfileUris.PROFILE_INFO_ROOT_URI, true, contentObserver);
        // The provisioned state is read once, at creation.
        signedInState.setValue(NookSystemUtils.isDeviceProvisioned(NookApplication.getContext()));
        // A change of connectivity asks the screen to refresh; the value is whether it is online.
        networkMonitor = new NetworkMonitor(NookApplication.getContext(), offline -> refreshEvent.setValue(!offline));
    }

    public LiveData<Boolean> getSignedInState() {
        return signedInState;
    }

    public LiveData<Boolean> getRefreshEvent() {
        return refreshEvent;
    }

    public LiveData<Boolean> getThemeChanged() {
        return themeChanged;
    }

    public void setThemeChanged(boolean changed) {
        themeChanged.setValue(changed);
    }

    public ProfileManager.ProfileInfo getProfile() {
        return ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().getContentResolver());
    }

    /** Search results get the search toolbar. */
    public boolean isSearchStyle() {
        return selectedCategory.getValue() == SearchParams.SearchType.Search;
    }

    /** A browse pane is a secondary screen of the shop. */
    public boolean isSecondaryStyle() {
        return selectedCategory.getValue() == SearchParams.SearchType.Browse;
    }

    /** The wishlist sets its own header in the toolbar (setHeaderText). */
    public boolean hasCustomToolbar() {
        return isWishlistMode();
    }

    public boolean isSearchEnabled() {
        return wishlistController.isPending();
    }

    public void setSortEnabled(boolean enabled) {
        wishlistController.setEnableSort(enabled);
    }

    /** A view type was chosen for this screen (setViewType) or set by the list it shows. */
    public boolean hasSavedViewType() {
        return viewType.getValue() != null;
    }

    /**
     * One try block covers every step, so the first exception skips the steps after it.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void onDestroy() {
        try {
            if (shopStateReceiver != null) {
                NookApplication.getContext().unregisterReceiver(shopStateReceiver);
            }
            if (syncReceiver != null) {
                NookApplication.getContext().unregisterReceiver(syncReceiver);
            }
            if (contentObserver != null) {
                NookApplication.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            }
            wishlistController.close();
            networkMonitor.unregister();
            pendingRefresh = false;
            analytics.clearCloudContext();
        } catch (Exception ignored) {
            // Teardown failures are ignored.
        }
    }

    /**
     * Reports only when the current query has a keyword; TextUtils.isEmpty treats null as empty.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    void onPause() {
        SearchParams wishListParams = getCurrentQuery();
        if (wishListParams != null && !TextUtils.isEmpty(wishListParams.getKeyword())) {
            analytics.reportSearch(new SearchEvent(), wishListParams.getKeyword(),
                    wishListParams.getCloudListId(),
                    wishListParams.getSortOrder().toString(),
                    wishListParams.getProductType());
        }
    }

    public int getSourceMode() {
        return wishlistController.getListType();
    }

    public LiveData<String> getSubtitleText() {
        return subtitleText;
    }

    /**
     * Any earlier load is cancelled first. onPreExecute passes null, which applyWishlistResult
     * ignores, and onPostExecute applies the loaded profiles.
     */
    public void startLibraryLoad() {
        if (libraryLoadTask != null) {
            libraryLoadTask.cancel(true);
            libraryLoadTask = null;
        }
        libraryLoadTask = new GetProfilesDataTask(NookApplication.getContext(), null) {
            @Override
            protected void onPostExecute(GetProfilesDataTask.ProfilesData result) {
                applyWishlistResult(result);
            }

            @Override
            protected void onPreExecute() {
                applyWishlistResult(null);
            }
        };
        libraryLoadTask.execute();
    }

    public LiveData<MotionEvent> getMotionEvent() {
        return motionEvent;
    }

    /**
     * Runs only while the controller has no query, so later calls with the same intent change
     * nothing. The intent sets the query; the indices reset to 0, including the saved language
     * read at construction, and the category and filter index come from the query.
     */
    public void restoreState(Context context, Intent startingIntent) {
        if (wishlistController.getQueryParams() != null) {
            return;
        }
        wishlistController.applyIntent(context, startingIntent);
        filterIndex = 0;
        languageIndex = 0;
        sortIndex = 0;
        // applyIntent is expected to leave query params set, as they are read here without a null
        // check.
        setSelectedCategory(wishlistController.getQueryParams().getType());
        updateFilterIndex(wishlistController.getQueryParams().getProductType());
        // List type 3 always opens in the list view.
        if (wishlistController.getListType() == 3) {
            viewType.setValue(LibraryViewType.LIST);
        }
        wishlistController.setLanguageFilter(InStoreSessionHelper.languageFilters[languageIndex]);
        notifyResultsChanged();
    }

    /**
     * Returns null without a filter or language. Example: filterIndex 2 and languageIndex 1 give
     * the filtered empty text, then " for " and filter name 2, then " in " and language name 1.
     */
    public String getEmptyStateText() {
        Context context = NookApplication.getContext();
        if ((languageIndex == 0) && (filterIndex == 0)) {
            return null;
        }
        emptyStateText = context.getString(StringResources.empty_state_search_with_filter);
        if (filterIndex > 0) {
            String[] filters = getFilterNames();
            emptyStateText += " for " + filters[filterIndex];
        }
        if (languageIndex > 0) {
            int arrayId = ArrayResources.language_array;
            String[] languages = context.getResources().getStringArray(arrayId);
            emptyStateText += " in " + languages[languageIndex];
        }
        return emptyStateText;
    }

    /**
     * Clears the stale mark before reloading; with no query the refresh does nothing.
     */
    public void onSyncComplete() {
        resultsStale = false;
        refreshResults();
    }

    /**
     * Wishlist mode has no language name, so the footer gets an empty string.
     */
    public String getLanguageName() {
        if (isWishlistMode()) {
            return "";
        } else {
            int arrayId = ArrayResources.language_array;
            return NookApplication.getContext().getResources().getStringArray(arrayId)[languageIndex];
        }
    }

    public void handleIntent(Activity activity, Intent intent) {
        analytics.onScreenStart(activity, intent);
    }

    /**
     * A wishlist shows the controller's query text instead of a filter name.
     */
    public String getFilterName() {
        if (isWishlistMode()) {
            return wishlistController.getQueryText();
        } else {
            String[] names = getFilterNames();
            return names[filterIndex];
        }
    }

    public void applyCloudState(BnCloudRequestClient client) {
        wishlistController.setCloudService(client);
    }

    /**
     * Picks the index and name array by mode, like getSortIndex and getSortNames.
     */
    public String getSortName() {
        int sIdx;
        int arrayId;
        if (isWishlistMode()) {
            sIdx = wishlistSortIndex;
            arrayId = ArrayResources.wishlist_sort_array;
        } else {
            sIdx = sortIndex;
            arrayId = ArrayResources.sort_array;
        }
        return NookApplication.getContext().getResources().getStringArray(arrayId)[sIdx];
    }

    public void notifyRefreshed() {
        contentChanged.setValue(true);
    }

    /**
     * Needs a current query; formats its absolute total with the filter and language names.
     */
    public String getFooterText() {
        return NookApplication.getContext().getString(StringResources.results_footer_text,
                Integer.valueOf(getCurrentQuery().getAbsoluteTotal()), getFilterName(), getLanguageName());
    }

    public void setMotionEvent(MotionEvent event) {
        motionEvent.setValue(event);
    }


    public NookGestureDetector getSelectedCatalog() {
        return selectedCatalog;
    }


    public void setRefreshPendingFlag(boolean pending) {
        pendingRefresh = pending;
    }

    public LiveData<Boolean> getSearchActive() {
        return searchActive;
    }

    public void setSelectedCatalog(NookGestureDetector selectedCatalog) {
        this.selectedCatalog = selectedCatalog;
    }

    public LiveData<String> getTitleText() {
        return titleText;
    }

    /**
     * For list type 3, closing a search that was open raises resultsChanged; opening one or
     * setting the same value only stores it. Example: isSearching true, type 3, active false leads
     * to notifyResultsChanged.
     */
    public void setSearchActive(boolean active) {
        if ((isSearching() != active) &&
                (wishlistController.getListType() == 3) && !active) {
            notifyResultsChanged();
        }
        searchActive.setValue(active);
    }
}
