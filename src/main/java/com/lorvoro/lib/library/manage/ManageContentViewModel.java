/*
 * Backs a screen where the user picks library products for a bulk action such as assigning or
 * archiving, and holds the selection and view settings as LiveData for the UI. A
 * ManageContentInterface built from the launch bundle supplies the rules: allowed sections,
 * limits, labels, sorts and messages. PasswordLockedErrorBody.INSTANCE runs page loads, stack
 * loads, searches, change counts and the final action, each returning a Promise whose callback
 * feeds back into this class. Selection lives in three maps keyed by manage key: keys selected
 * when content first loaded, the current selection and deselected keys. Each select, deselect or
 * load recomputes the tri-state check boxes and change count, and confirmAssign starts the action
 * and later sets done.
 */
package com.lorvoro.lib.library.manage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.async.Promise;
import app.entitlements.ProfileManager;
import app.library.LibraryViewModel2;
import app.library.LibraryViewModel2.ViewType;
import app.library.ShelfSnapshot;
import app.library.model.AudiobooksBridge;
import app.library.ui.LibraryUtils;
import app.resources4.StringResources;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductDtoWrapper;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.widget.TriBox;
import com.lorvoro.bnaudiobooksdk.AudioEngineManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryApplication;
import com.lorvoro.lib.library.LibraryPreferences;
import com.lorvoro.lib.library.PasswordLockedErrorBody;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.manage.ManageInterfaceFactory.ManageAction;
import com.lorvoro.library.common.dao.LibraryDao;
import com.peldavex.entity.ProductDTOKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Several LibraryViewModel2 hooks carry meanings set here. canAdd switches the library filter,
 * canRemove switches the sort, canRemoveCollection switches the view mode, and setSortMode stores
 * resultCount.
 */
public class ManageContentViewModel extends LibraryViewModel2 {

    /**
     * onAssignResult posts this with a delay as a timeout after an action. ReloadReceiver and
     * onCleared remove it once the broadcast has set done or the model is cleared.
     */
    private final Runnable refreshRunnable = () -> onDataChanged();
    /**
     * Posted by loadCurrent after 150 ms. Removing it before each repost collapses a burst of
     * filter or sort changes into one loadContent call.
     */
    private final Runnable loadRunnable = () -> reloadContent();
    private final ManageContentInterface dataSource;
    private final ManageAction launchMode;
    /**
     * Sections for which a load has already asked for selection; see tryMarkRequested.
     */
    private final HashSet requestedLibraries = new HashSet();
    private final MutableLiveData deviceProfile = new MutableLiveData();
    private final MutableLiveData libraryFilter = new MutableLiveData();
    private final MutableLiveData sortSelection = new MutableLiveData();
    private final MutableLiveData stackSortSelection = new MutableLiveData();
    private final MutableLiveData viewMode = new MutableLiveData();
    private final MutableLiveData productList = new MutableLiveData();
    private final MutableLiveData stackProductList = new MutableLiveData();
    /**
     * Filled only while selectedProducts is still null, that is from the first page result
     * carrying selected keys. loadSelectionState counts changes against its key set.
     */
    private final MutableLiveData initialSelection = new MutableLiveData();
    /**
     * Current selection keyed by getManageKey(). It stays null until a page result carries
     * selected or suggested keys, and selectAll, selectProduct and deselectProduct leave it alone
     * while null.
     */
    private final MutableLiveData selectedProducts = new MutableLiveData();
    private final MutableLiveData deselectedProducts = new MutableLiveData();
    /**
     * Keys accepted by isRestricted and waiting to download. Deselection removes them, and
     * cancelDownloadsAsync walks them on a worker thread, hence the concurrent map.
     */
    private final Map pendingDownloads = new ConcurrentHashMap();
    /**
     * Main list box; selectAll sets it to DISABLED while its worker thread runs, and
     * applyCheckState sets ENABLED afterwards. stackCheckState does the same for the open stack.
     */
    private final MutableLiveData checkState = new MutableLiveData();
    private final MutableLiveData stackCheckState = new MutableLiveData();
    private final MutableLiveData editing = new MutableLiveData();
    private final MutableLiveData loading = new MutableLiveData();
    private final MutableLiveData hasResults = new MutableLiveData();
    private final MutableLiveData done = new MutableLiveData();
    private final MutableLiveData headerText = new MutableLiveData();
    private final MutableLiveData subtitleText = new MutableLiveData();
    /**
     * Bumped by incrementChangeCount whenever a check state or the selection changes, so observers
     * get a new value each time.
     */
    private final MutableLiveData changeCount = new MutableLiveData();
    private final MutableLiveData libraryTypes = new MutableLiveData();
    private final Promise.ResultCallback<PasswordLockedErrorBody.LibraryPageResult> contentCallback = result -> onContentLoaded(result);
    private final Promise.ResultCallback<PasswordLockedErrorBody.StackPageResult> stackCallback = result -> onStackContentLoaded(result);
    private final LibraryPreferences preferences;
    private final LibraryDao dao;
    /**
     * Last main page, replayed by loadContent instead of a new query while the sort and search
     * text still match.
     */
    private PasswordLockedErrorBody.LibraryPageResult contentResult;
    /**
     * Last stack page, replayed the same way by loadStackContent.
     */
    private PasswordLockedErrorBody.StackPageResult stackResult;
    private BroadcastReceiver receiver = null;
    private Handler handler;
    private Promise contentTask;
    private Promise addTask;
    private Promise stackTask;
    private ProductModel pendingProduct;
    /**
     * Set by setSortMode; getSubtitle shows the no-result text when it is zero.
     */
    private int resultCount;
    private ProductModel stackProduct;
    private String searchQuery;
    private String stackSearchQuery;
    /**
     * Last change-count result, returned by getPageResult.
     */
    PasswordLockedErrorBody.CountResult lastPageResult;

    public ManageContentViewModel(Bundle bundle) {
        super();
        preferences = LibraryApplication.getPreferences();
        dao = LibraryApplication.getDao();
        handler = new Handler();
        // The profile id read here is used by getEditedCount when counting shelf items.
        deviceProfile.setValue(ProfileManager.getCurrentProfileInfo2(NookApplication.getContext().getContentResolver()));
        launchMode = ManageInterfaceFactory.parseBundleAction(bundle);
        dataSource = ManageInterfaceFactory.createInterface(bundle);
        // launchMode and dataSource must be set before this check and the getInitial helpers run.
        // sortSelection is set before viewMode because the view type is resolved from the sort. In
        // archive modes each setting comes from preferences stored under the launch mode name;
        // otherwise it comes from the data source and the screen type's preferences.
        if (isArchiveMode()) {
            libraryFilter.setValue(getInitialLibrary(launchMode));
            sortSelection.setValue(getInitialSort(launchMode));
            stackSortSelection.setValue(getInitialSort(launchMode));
            viewMode.setValue(getInitialViewMode(launchMode));
        } else {
            libraryFilter.setValue(dataSource.getAllowedMediaTypes()[0]);
            sortSelection.setValue(getDefaultSort());
            stackSortSelection.setValue(getDefaultSort());
            viewMode.setValue(LibraryUtils.resolveViewType(preferences.getViewType(dataSource.getScreenType().name()), (SortOrder)sortSelection.getValue(), dataSource.getScreenType()));
        }
        // A stored LIST_WITHOUT_COVER mode is shown as LIST on this screen.
        if (viewMode.getValue() == LibraryViewType.LIST_WITHOUT_COVER) {
            viewMode.setValue(LibraryViewType.LIST);
        }
        loading.setValue(Boolean.FALSE);
        hasResults.setValue(Boolean.FALSE);
        done.setValue(Boolean.FALSE);
        changeCount.setValue(0);
        headerText.setValue(dataSource.getActionLabel(0));
        // searchQuery is still null here, so the first load is posted through loadRunnable and
        // arrives about 150 ms later.
        loadCurrent(NookApplication.getContext());
    }

    /**
     * Handles the button pressed in the dialog that confirmAssign asks the data source to show.
     */
    private void onConfirmDialog(Context context, DialogInterface dialogInterface, int which) {
        // Any other button drops the pending product and only bumps the change count.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            executeAssign(context);
            // executeAssign only starts a Promise, so the download cancellation begins while the
            // action is still running.
            cancelDownloadsAsync(context);
        } else {
            pendingProduct = null;
            incrementChangeCount();
        }
    }

    // A negative delay reloads right away; a positive one waits for the broadcast or the timeout.
    private void onAssignResult(Context context, PasswordLockedErrorBody.ActionResult actionResult) {
        int delay = actionResult.getDelay();
        if (delay < 0) {
            loadCurrent(context);
        } else if (delay > 0) {
            // Without a filter there is no broadcast to wait for, so done is set at once.
            IntentFilter intentFilter = dataSource.getIntentFilter();
            if (intentFilter != null) {
                receiver = new ReloadReceiver();
                IntentUtils.registerReceiver(NookApplication.getContext(), receiver, intentFilter);
                // With the entitlement "done" action in the filter, no timeout is posted and the
                // reload waits for the broadcast. Otherwise refreshRunnable fires after delay ms.
                // ReloadReceiver removes it if the broadcast arrives first.
                if (!intentFilter.hasAction("com.bn.nook.intent.action.add.entitlements.done")) {
                    handler.postDelayed(refreshRunnable, delay);
                }
            } else {
                onDataChanged();
            }
        } else {
            // A zero delay sets done right away.
            onDataChanged();
        }
    }

    /**
     * Run by loadRunnable. Passing false lets loadContent reuse the cached page.
     */
    private void reloadContent() {
        loadContent(NookApplication.getContext(), false);
    }

    private void onContentLoaded(PasswordLockedErrorBody.LibraryPageResult libraryResult) {
        contentResult = libraryResult;
        libraryTypes.setValue(libraryResult.getMediaTypes());
        // The three maps are seeded only once, while selectedProducts is null. Each mergeSelection
        // call makes its own copy, so they share no entries. Suggested keys go only into
        // selectedProducts, so they count as changes against initialSelection. For example, 3
        // selected keys plus 2 new suggested keys give a selection of 5 against an initial 3.
        if (selectedProducts.getValue() == null) {
            Map map = libraryResult.getSelectedKeys();
            if (map != null) {
                mergeSelection(initialSelection, map);
                mergeSelection(selectedProducts, map);
                mergeSelection(deselectedProducts, map);
            }
            Map suggestionKeys = libraryResult.getSuggestionKeys();
            if (suggestionKeys != null) {
                mergeSelection(selectedProducts, suggestionKeys);
            }
        }
        // The snapshot is cut to the current library filter. The check box, change count and
        // header are then refreshed from it before loading is cleared.
        ShelfSnapshot shelfSnapshot = libraryResult.toSnapshot((LibrarySection)libraryFilter.getValue());
        productList.setValue(shelfSnapshot);
        updateProductCheckState();
        loadSelectionState();
        loading.setValue(Boolean.FALSE);
    }

    private void onStackContentLoaded(PasswordLockedErrorBody.StackPageResult stackResult) {
        this.stackResult = stackResult;
        stackProductList.setValue(stackResult.toSnapshot((LibrarySection)libraryFilter.getValue()));
        Map map = (Map)selectedProducts.getValue();
        // The stack box reflects how many of the stack's ALL-section keys are selected; with 2 of
        // 5 selected it gets TriBox.stateOf(2, 5). If there are no keys or no selection yet, it is
        // UNCHECKED.
        List<ProductDTOKey> list = stackResult.getKeysForMediaType(LibrarySection.ALL);
        if (list != null && map != null) {
            int selectedCount = 0;
            for (ProductDTOKey productDTOKey : list) {
                if (!map.containsKey(productDTOKey.getManageKey())) continue;
                ++selectedCount;
            }
            stackCheckState.setValue(TriBox.stateOf(selectedCount, list.size()));
        } else {
            stackCheckState.setValue(TriBox.State.UNCHECKED);
        }
        loadSelectionState();
    }

    /**
     * The manage key from pendingDownloads is passed here as the EAN for the lookup. An audiobook
     * first releases the audio engine if the book is available to it. Only samples have their
     * download cancelled: audiobooks through cancelProductDownload, others by file path. A product
     * that is neither an audiobook nor a sample is left alone.
     */
    private static void cancelDownload(Context context, String string, ProductDTOKey productDTOKey) {
        ProductModel productModel = ProductUtils.getProductByEan(context, string);
        if (productModel.isAudiobook()) {
            if (AudiobooksBridge.isBookAvailable(productModel.getPartId())) {
                AudioEngineManager.getInstance().release();
            }
            if (productModel.isSample()) {
                try {
                    ProductUtils.cancelProductDownload(context, productModel);
                }
                catch (IllegalStateException illegalStateException) {
                    Log.e("ManageContentViewModel", " Exception ( " + illegalStateException + " ) attempting cancel download.");
                }
            }
        } else if (productModel.isSample()) {
            ProductUtils.cancelDownload(context, productModel.getPath());
        }
    }

    /**
     * Runs on the thread started by cancelDownloadsAsync. The concurrent map lets selection
     * changes on other threads go on during the walk.
     */
    private void cancelAllDownloads(Context context) {
        pendingDownloads.forEach((string, productDTOKey) -> ManageContentViewModel.cancelDownload(context, (String)string, (ProductDTOKey)productDTOKey));
    }

    /**
     * Runs on the worker thread from selectAll and changes selectedProducts directly, posting all
     * UI work with runOnUiThread. Stacks are expanded into their non-null items. On select, each
     * key first goes through isRestricted, which can queue it in pendingDownloads, then through
     * isShelfFull(0); either refusal shows a message and stops. On deselect, the key leaves both
     * the selection and pendingDownloads.
     */
    private void updateSelection(List list, boolean select, Activity activity, ViewType viewType) {
        if (list != null) {
            for (ProductDTOKey productDTOKey : (List<ProductDTOKey>)list) {
                if (productDTOKey.isStack()) {
                    for (int i = 0; i < productDTOKey.getStackItemCount(); ++i) {
                        ProductDTOKey stackItem;
                        if ((stackItem = productDTOKey.stackItemAt(i)) == null) continue;
                        if (select) {
                            if (!isRestricted(stackItem)) {
                                if (isShelfFull(0)) {
                                    activity.runOnUiThread(() -> this.notifyStackSelected(list));
                                    // This break leaves only the stack's item loop; the outer loop
                                    // goes on with the next key.
                                    break;
                                }
                                ((Map)selectedProducts.getValue()).put(stackItem.getManageKey(), stackItem);
                                continue;
                            }
                            activity.runOnUiThread(() -> dataSource.showMaxItemsMessage(activity));
                            break;
                        }
                        ((Map)selectedProducts.getValue()).remove(stackItem.getManageKey());
                        pendingDownloads.remove(stackItem.getManageKey());
                    }
                    continue;
                }
                if (select) {
                    if (!isRestricted(productDTOKey)) {
                        if (isShelfFull(0)) {
                            activity.runOnUiThread(() -> this.notifySelected(list));
                            // For a plain product the break ends the whole walk, so keys after the
                            // refused one are not touched.
                            break;
                        }
                        ((Map)selectedProducts.getValue()).put(productDTOKey.getManageKey(), productDTOKey);
                        continue;
                    }
                    activity.runOnUiThread(() -> dataSource.showMaxItemsMessage(activity));
                    break;
                }
                ((Map)selectedProducts.getValue()).remove(productDTOKey.getManageKey());
                pendingDownloads.remove(productDTOKey.getManageKey());
            }
        }
        // Posted even when the list is null, so the box that selectAll disabled is re-enabled.
        activity.runOnUiThread(() -> this.onSelectionUpdated(list, viewType));
    }

    /**
     * Passes the number of listed keys now in the selection to the data source's limit message.
     */
    private void notifyStackSelected(List list) {
        int selectedCount = countSelected((Map)selectedProducts.getValue(), list);
        dataSource.showLimitMessage(true, selectedCount);
    }

    /**
     * Same count as notifyStackSelected, used when a plain product hits the limit.
     */
    private void notifySelected(List list) {
        int selectedCount = countSelected((Map)selectedProducts.getValue(), list);
        dataSource.showLimitMessage(true, selectedCount);
    }

    /**
     * Runs on the UI thread after updateSelection: it sets the check box from the new selection,
     * re-enables it, bumps the change count and recounts the changes.
     */
    private void onSelectionUpdated(List list, ViewType viewType) {
        applyCheckState((Map)selectedProducts.getValue(), list, viewType);
        incrementChangeCount();
        loadSelectionState();
    }

    private void onPageLoaded(PasswordLockedErrorBody.CountResult countResult) {
        lastPageResult = countResult;
        // The header label is built from the update count, and hasResults is true only while that
        // count is above zero; 0 changes leaves it false.
        headerText.setValue(dataSource.getActionLabel(countResult.getUpdateCount()));
        hasResults.setValue(countResult.getUpdateCount() > 0);
        subtitleText.setValue(countResult.getExtraInfo());
    }

    /**
     * A non-empty search query is rerun instead of a plain load, so filter and sort changes keep
     * the search. The handler is null after onCleared, so a new one is made here.
     */
    private void loadCurrent(Context context) {
        if (!TextUtils.isEmpty(searchQuery)) {
            searchByMode(context, dataSource.getScreenType(), searchQuery);
        } else {
            if (handler == null) {
                handler = new Handler();
            }
            handler.removeCallbacks(loadRunnable);
            handler.postDelayed(loadRunnable, 150L);
        }
    }

    private void loadStackContent(Context context, ProductModel productModel) {
        boolean reuseCachedResult = false;
        if (productModel == null) {
            // A null product closes the stack, so stack state is cleared instead of loaded.
            clearStackProduct();
            return;
        }
        // Any running stack task is cancelled before a new one is started.
        if (stackTask != null) {
            stackTask.cancel();
        }
        // The cached stack result is reused only when the stack sort, the stack selector (the
        // product's sub-product EAN) and the stack search text all match.
        if (!(stackResult == null || stackSortSelection.getValue() != stackResult.getSortType() || !TextUtils.equals(productModel.getSubProductEan(), stackResult.getStackSelector()) || !TextUtils.equals(stackSearchQuery, stackResult.getSearchText()))) {
            reuseCachedResult = true;
        }
        if (reuseCachedResult) {
            stackTask = new Promise();
            stackTask.thenCallback(stackCallback);
            stackTask.postChained(stackResult);
        } else {
            // A fresh query carries both sort selections, the stack product, isOfflineSource as
            // the deleted flag and isPersistentSearch as the archived flag.
            PasswordLockedErrorBody.QueryParams queryParams = new PasswordLockedErrorBody.QueryParams(dao, dataSource);
            queryParams.setSortType((SortOrder)sortSelection.getValue());
            queryParams.setTargetSortType((SortOrder)stackSortSelection.getValue());
            queryParams.setProduct(productModel);
            queryParams.setDeleted(isOfflineSource());
            queryParams.setArchived(isPersistentSearch());
            stackTask = PasswordLockedErrorBody.INSTANCE.loadStack(context, queryParams);
            stackTask.thenCallback(stackCallback);
        }
    }

    /**
     * The first merge copies the map into a new ConcurrentHashMap. Later merges add to it, and a
     * duplicate key replaces the older entry.
     */
    private void mergeSelection(MutableLiveData mutableLiveData, Map map) {
        if (mutableLiveData.getValue() == null) {
            mutableLiveData.setValue(new ConcurrentHashMap(map));
        } else {
            ((Map)mutableLiveData.getValue()).putAll(map);
        }
    }

    /**
     * Marks the screen busy and hides results while the action runs. initialSelection goes in as
     * the selected keys and the current selection as the suggestion keys; onAssignResult handles
     * the outcome.
     */
    private void executeAssign(Context context) {
        loading.setValue(Boolean.TRUE);
        hasResults.setValue(Boolean.FALSE);
        PasswordLockedErrorBody.ActionParams actionParams = new PasswordLockedErrorBody.ActionParams(dao, dataSource);
        actionParams.setSelectedKeys((Map)initialSelection.getValue());
        actionParams.setSuggestionKeys((Map)selectedProducts.getValue());
        addTask = PasswordLockedErrorBody.INSTANCE.execute(context, actionParams);
        addTask.thenCallback(actionResult -> this.onAssignResult(context, (PasswordLockedErrorBody.ActionResult)actionResult));
    }

    /**
     * Counts map entries whose key has no stack type. A map of 7 with 2 stack-typed entries gives
     * 5, and a null map gives 0. A result below 1 is logged.
     */
    private int countNonStackProducts(MutableLiveData mutableLiveData) {
        int nonStackCount = 0;
        if (mutableLiveData.getValue() != null) {
            int stackCount = 0;
            for (Map.Entry entry : ((Map<?, ?>)mutableLiveData.getValue()).entrySet()) {
                if (((ProductDTOKey)entry.getValue()).getStackType() == null) continue;
                ++stackCount;
            }
            if ((nonStackCount = ((Map)mutableLiveData.getValue()).size() - stackCount) < 1) {
                Log.d("ManageContentViewModel", "calculateNonStackProductCount: products size=" + ((Map)mutableLiveData.getValue()).size() + ", stack=" + stackCount);
            }
        }
        return nonStackCount;
    }

    /**
     * A negative maximum means no limit. With a maximum of 10 and getEditedCount returning 10, the
     * shelf is full and the next selection is refused.
     */
    private boolean isShelfFull(int shelfId) {
        int maxItems = dataSource.getMaxItems();
        return maxItems >= 0 && this.getEditedCount(shelfId) >= maxItems;
    }

    public boolean isArchiveMode() {
        return ManageAction.SelectArchiveProduct == launchMode || ManageAction.SelectUnarchiveProduct == launchMode;
    }

    /**
     * The query is stored first so loadCurrent and loadContent see it. An empty query falls back
     * to a normal load. Only ShelfContentInterface sources search, over all sections with the
     * current sort, after cancelling any running content task; other sources do nothing here.
     */
    private void searchContent(Context context, String string) {
        searchQuery = string;
        if (TextUtils.isEmpty(string)) {
            loadCurrent(context);
        } else if (dataSource instanceof ShelfContentInterface) {
            PasswordLockedErrorBody.LoadParams loadParams = new PasswordLockedErrorBody.LoadParams(dao, dataSource);
            loadParams.setMediaType(LibrarySection.ALL);
            loadParams.setSortType((SortOrder)sortSelection.getValue());
            loading.setValue(Boolean.TRUE);
            if (contentTask != null) {
                contentTask.cancel();
            }
            contentTask = PasswordLockedErrorBody.INSTANCE.search(context, loadParams, string);
            contentTask.thenCallback(contentCallback);
        }
    }

    // Products not selected initially count against the limit; accepted ones are queued as pending downloads.
    private boolean isRestricted(ProductDTOKey productDTOKey) {
        boolean initiallySelected = false;
        boolean limitExceeded = false;
        if (initialSelection.getValue() != null) {
            initiallySelected = ((Map)initialSelection.getValue()).containsKey(productDTOKey.getManageKey());
        }
        if (!initiallySelected && !(limitExceeded = dataSource.exceedsLimit(pendingDownloads))) {
            pendingDownloads.put(productDTOKey.getManageKey(), productDTOKey);
        }
        // Only a key that was not initially selected and fails the data source's limit check is
        // refused; initially selected keys always pass.
        return !initiallySelected && limitExceeded;
    }

    /**
     * Mirrors searchContent for the open stack, querying within stackProduct with both sort
     * selections and the search text.
     */
    private void searchStack(Context context, String string) {
        stackSearchQuery = string;
        if (TextUtils.isEmpty(string)) {
            loadStackContent(context, stackProduct);
        } else if (dataSource instanceof ShelfContentInterface) {
            PasswordLockedErrorBody.QueryParams queryParams = new PasswordLockedErrorBody.QueryParams(dao, dataSource);
            queryParams.setSortType((SortOrder)sortSelection.getValue());
            queryParams.setTargetSortType((SortOrder)stackSortSelection.getValue());
            queryParams.setSearchText(string);
            queryParams.setProduct(stackProduct);
            stackTask = PasswordLockedErrorBody.INSTANCE.loadStack(context, queryParams);
            stackTask.thenCallback(stackCallback);
        }
    }

    /**
     * Tells the data source the selection was applied and sets done, which getFinished observers
     * see.
     */
    private void onDataChanged() {
        dataSource.onSelectionChanged();
        done.setValue(Boolean.TRUE);
    }

    /**
     * This is the selected non-stack count plus either the shelf's stored item count for shelfId
     * and the current profile (shelves screen) or the data source's remaining count. For
     * example, 4 selected plus 6 on the shelf gives 10.
     */
    private int getEditedCount(int shelfId) {
        int editedCount = countNonStackProducts(selectedProducts);
        int initialCount = countNonStackProducts(initialSelection);
        boolean assigningToShelf = dataSource.getScreenType().equals(ViewType.SHELVES);
        Log.d("ManageContentViewModel", "editProductCount = " + editedCount + ", initSelectedProductCount = " + initialCount + " isInAssignToShelf = " + assigningToShelf + " shelfId = " + shelfId);
        int baseCount = 0;
        if (assigningToShelf) {
            // The profile id comes from the profile read in the constructor.
            baseCount = dao.countShelfItems(shelfId, ((ProfileManager.ProfileInfo)deviceProfile.getValue()).profileId);
            Log.d("ManageContentViewModel", "shelfItemCount = " + baseCount);
        }
        if (!assigningToShelf) {
            baseCount = dataSource.getRemainingCount(initialCount);
        }
        return editedCount + baseCount;
    }

    /**
     * The computed state is posted first, then replaced by ENABLED. Observers see the result
     * before the box comes back from the DISABLED state that selectAll set.
     */
    private void applyCheckState(Map map, List list, ViewType viewType) {
        TriBox.State state = TriBox.stateOf(this.countSelected(map, list), this.countProducts(list));
        if (viewType == ViewType.STACK) {
            stackCheckState.setValue(state);
            stackCheckState.setValue(TriBox.State.ENABLED);
        } else {
            checkState.setValue(state);
            checkState.setValue(TriBox.State.ENABLED);
        }
    }

    /**
     * Counts listed keys found in the map, expanding stacks into their non-null items. One
     * selected plain key plus a stack of 3 items with 2 selected gives 3. A null or empty map or
     * list gives 0.
     */
    private int countSelected(Map map, List list) {
        int count = 0;
        if (map != null && map.size() > 0 && list != null && list.size() > 0) {
            Iterator iterator = list.iterator();
            while (iterator.hasNext()) {
                ProductDTOKey productDTOKey = (ProductDTOKey)iterator.next();
                if (productDTOKey.isStack()) {
                    for (int i = 0; i < productDTOKey.getStackItemCount(); ++i) {
                        ProductDTOKey stackItem = productDTOKey.stackItemAt(i);
                        if (stackItem == null || !map.containsKey(stackItem.getManageKey())) continue;
                        ++count;
                    }
                    continue;
                }
                if (!map.containsKey(productDTOKey.getManageKey())) continue;
                ++count;
            }
        }
        return count;
    }

    /**
     * Asks for the change count between the initial key set (null before seeding) and the current
     * selection; onPageLoaded applies the result.
     */
    private void loadSelectionState() {
        Set set = initialSelection.getValue() == null ? null : ((Map)initialSelection.getValue()).keySet();
        PasswordLockedErrorBody.INSTANCE.countChanges(dataSource, (Set)set, (Map)selectedProducts.getValue()).thenCallback(countResult -> this.onPageLoaded((PasswordLockedErrorBody.CountResult)countResult));
    }

    private void updateStackCheckState() {
        updateCheckState((ShelfSnapshot)stackProductList.getValue(), stackCheckState);
    }

    /**
     * A section stored for this launch mode wins over the data source's first allowed section.
     */
    private LibrarySection getInitialLibrary(ManageAction manageAction) {
        LibrarySection librarySection = dataSource.getAllowedMediaTypes()[0];
        LibrarySection storedSection = preferences.getMediaType(manageAction.name());
        if (storedSection != null) {
            return storedSection;
        }
        return librarySection;
    }

    private void updateProductCheckState() {
        updateCheckState((ShelfSnapshot)productList.getValue(), checkState);
    }

    /**
     * The data source's own default sort wins; without one, the stored sort for the screen type is
     * used.
     */
    private SortOrder getDefaultSort() {
        SortOrder librarySortType = dataSource.getDefaultSort();
        return librarySortType == null ? preferences.getSortType(dataSource.getScreenType().name()) : librarySortType;
    }

    /**
     * Only a real change of state is posted and bumps the change count, so reloading the same page
     * does not tick changeCount. A missing snapshot or selection gives UNCHECKED.
     */
    private void updateCheckState(ShelfSnapshot shelfSnapshot, MutableLiveData mutableLiveData) {
        Map map = (Map)selectedProducts.getValue();
        TriBox.State state = TriBox.State.UNCHECKED;
        if (shelfSnapshot != null && map != null) {
            state = TriBox.stateOf(this.countSelected(map, shelfSnapshot.getKeys()), this.countProducts(shelfSnapshot.getKeys()));
        }
        if (state != mutableLiveData.getValue()) {
            mutableLiveData.setValue(state);
            incrementChangeCount();
        }
    }

    /**
     * A sort stored for this launch mode wins over getDefaultSort.
     */
    private SortOrder getInitialSort(ManageAction manageAction) {
        SortOrder librarySortType = this.getDefaultSort();
        SortOrder storedSort = preferences.getSortType(manageAction.name());
        if (storedSort != null) {
            return storedSort;
        }
        return librarySortType;
    }

    /**
     * The fallback is resolved from the screen type's stored view type and the current main sort,
     * so sortSelection must already be set. A view type stored for the launch mode wins.
     */
    private LibraryViewType getInitialViewMode(ManageAction manageAction) {
        LibraryViewType libraryViewType = LibraryUtils.resolveViewType(preferences.getViewType(dataSource.getScreenType().name()), (SortOrder)sortSelection.getValue(), dataSource.getScreenType());
        LibraryViewType storedViewType = preferences.getViewType(manageAction.name());
        if (storedViewType != null) {
            return storedViewType;
        }
        return libraryViewType;
    }

    /**
     * A plain key counts 1 and a stack counts its non-null items, so a stack of 4 with one null
     * item adds 3.
     */
    private int countProducts(List list) {
        if (list == null) {
            return 0;
        }
        int count = 0;
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ProductDTOKey productDTOKey = (ProductDTOKey)iterator.next();
            if (productDTOKey.isStack()) {
                for (int i = 0; i < productDTOKey.getStackItemCount(); ++i) {
                    if (productDTOKey.stackItemAt(i) == null) continue;
                    ++count;
                }
                continue;
            }
            ++count;
        }
        return count;
    }

    /**
     * A null count is treated as 0, so the first bump gives 1.
     */
    private void incrementChangeCount() {
        Integer count = (Integer)changeCount.getValue();
        changeCount.setValue(count != null ? count + 1 : 1);
    }

    /**
     * Passed by loadStackContent as the deleted flag.
     */
    private boolean isOfflineSource() {
        return dataSource instanceof SelectArchiveInterface;
    }

    /**
     * Returns true only the first time a section is recorded. Once ALL is recorded, any section
     * other than ARCHIVED and UNSUPPORTED is refused without being recorded. Calling with ALL
     * twice gives true, then false.
     */
    private boolean tryMarkRequested(LibrarySection librarySection) {
        if (librarySection != LibrarySection.ALL && librarySection != LibrarySection.ARCHIVED && librarySection != LibrarySection.UNSUPPORTED && requestedLibraries.contains(LibrarySection.ALL)) {
            return false;
        }
        return requestedLibraries.add(librarySection);
    }

    public boolean isUnsupportedLibrary() {
        // getItem returns libraryFilter whatever view type is passed.
        return getItem(dataSource.getScreenType()).getValue().equals(LibrarySection.UNSUPPORTED);
    }

    /**
     * Cancels any running content task first. The cached page is replayed through a new Promise
     * when the source is not a shelf selector, the sort and search text match, and forceRefresh is
     * false. Otherwise it queries MY_SHELVES for a shelf selector or ALL for the rest, passes the
     * selection as extra keys, and turns selection on only for the first ALL request. The
     * archived-only flag is taken from LibraryUtils.supportsTextSort for the view mode and sort.
     */
    public void loadContent(Context context, boolean forceRefresh) {
        if (contentTask != null) {
            contentTask.cancel();
        }
        boolean isShelfSelector = dataSource.getAllowedMediaTypes()[0] == LibrarySection.MY_SHELVES;
        if (!isShelfSelector && contentResult != null && (SortOrder)sortSelection.getValue() == contentResult.getSortType() && TextUtils.equals(searchQuery, contentResult.getSearchText()) && !forceRefresh) {
            contentTask = new Promise();
            contentTask.thenCallback(contentCallback);
            contentTask.postChained(contentResult);
        } else {
            PasswordLockedErrorBody.LoadParams loadParams = new PasswordLockedErrorBody.LoadParams(dao, dataSource);
            loadParams.setMediaType(isShelfSelector ? LibrarySection.MY_SHELVES : LibrarySection.ALL);
            loadParams.setSortType((SortOrder)sortSelection.getValue());
            loadParams.setExtraKeys((Map)selectedProducts.getValue());
            loadParams.setSelectionEnabled(tryMarkRequested(LibrarySection.ALL));
            loadParams.setArchivedOnly(LibraryUtils.supportsTextSort((LibraryViewType)viewMode.getValue(), (SortOrder)sortSelection.getValue()));
            loading.setValue(Boolean.TRUE);
            contentTask = PasswordLockedErrorBody.INSTANCE.loadPage(context, loadParams);
            contentTask.thenCallback(contentCallback);
        }
    }

    /**
     * When the source is creating a shelf, the data source shows its add dialog for pendingProduct
     * and onConfirmDialog handles the answer; otherwise the action starts at once.
     */
    public void confirmAssign(Context context) {
        if (dataSource.isCreatingShelf()) {
            dataSource.onAddClicked(context, pendingProduct, (dialogInterface, which) -> onConfirmDialog(context, dialogInterface, which));
        } else {
            executeAssign(context);
        }
    }

    /**
     * Each call starts its own thread to walk pendingDownloads.
     */
    public void cancelDownloadsAsync(Context context) {
        if (pendingDownloads != null) {
            new Thread(() -> this.cancelAllDownloads(context)).start();
        }
    }

    /**
     * Checks run in order. The model must wrap a key, the key must pass isRestricted, and the
     * screen must not be loading while done is still false; each refusal may show a message and
     * returns false. A single-select source stores the product and runs confirmAssign. A
     * multi-select source checks the limit for the key's shelf id (0 when absent), adds the key,
     * then refreshes both boxes and the change count.
     */
    public boolean selectProduct(Context context, ProductModel productModel) {
        ProductDTOKey productDTOKey = null;
        if (productModel instanceof ProductDtoWrapper) {
            productDTOKey = ((ProductDtoWrapper)productModel).getProductKey();
        }
        if (productDTOKey == null) {
            return false;
        }
        if (isRestricted(productDTOKey)) {
            if (context instanceof Activity) {
                dataSource.showMaxItemsMessage((Activity)context);
            }
            return false;
        }
        if (Boolean.TRUE.equals(getBusy().getValue()) && Boolean.FALSE.equals(getFinished().getValue())) {
            if (context instanceof Activity) {
                dataSource.showBusyMessage((Activity)context, (String)getHeaderText().getValue());
            }
            return false;
        }
        ((Map)deselectedProducts.getValue()).remove(productDTOKey.getManageKey());
        if (!dataSource.allowsMultiSelect()) {
            pendingProduct = productModel;
            confirmAssign(context);
            return true;
        }
        if (selectedProducts.getValue() != null) {
            if (isShelfFull(productDTOKey.getShelfId() != null ? Integer.parseInt(productDTOKey.getShelfId()) : 0)) {
                dataSource.showLimitMessage(true, 0);
                return false;
            }
            ((Map)selectedProducts.getValue()).put(productDTOKey.getManageKey(), productDTOKey);
            updateProductCheckState();
            updateStackCheckState();
            loadSelectionState();
            return true;
        }
        return false;
    }

    /**
     * Uses the same key and busy checks as selectProduct but no limit check. The key is recorded
     * in deselectedProducts, removed from the selection and pendingDownloads, and the boxes and
     * change count are refreshed.
     */
    public boolean deselectProduct(Context context, ProductModel productModel) {
        ProductDTOKey productDTOKey = null;
        if (productModel instanceof ProductDtoWrapper) {
            productDTOKey = ((ProductDtoWrapper)productModel).getProductKey();
        }
        if (productDTOKey == null) {
            return false;
        }
        if (Boolean.TRUE.equals(getBusy().getValue()) && Boolean.FALSE.equals(getFinished().getValue())) {
            if (context instanceof Activity) {
                dataSource.showBusyMessage((Activity)context, (String)getHeaderText().getValue());
            }
            return false;
        }
        ((Map)deselectedProducts.getValue()).put(productDTOKey.getManageKey(), productDTOKey);
        if (selectedProducts.getValue() != null) {
            ((Map)selectedProducts.getValue()).remove(productDTOKey.getManageKey());
            pendingDownloads.remove(productDTOKey.getManageKey());
            updateProductCheckState();
            updateStackCheckState();
            loadSelectionState();
            return true;
        }
        return false;
    }

    /**
     * Resets the stack search, drops the stack product and its snapshot, and cancels any running
     * stack load.
     */
    public void clearStackProduct() {
        Log.d("ManageContentViewModel", "removeStackProduct");
        stackSearchQuery = "";
        stackProduct = null;
        stackProductList.setValue(null);
        if (stackTask != null) {
            stackTask.cancel();
        }
    }

    public void searchByMode(Context context, ViewType viewType, String string) {
        if (viewType == ViewType.STACK) {
            searchStack(context, string);
        } else {
            searchContent(context, string);
        }
    }

    public boolean canManage() {
        return dataSource.isBulkAction();
    }

    public void setStackProduct(Context context, ProductModel productModel) {
        Log.d("ManageContentViewModel", "setStackProduct");
        // The stack search is reset before loading, so a newly opened stack is unfiltered.
        stackSearchQuery = "";
        stackProduct = productModel;
        loadStackContent(context, productModel);
    }

    public LiveData<Boolean> getHasResults() {
        return hasResults;
    }

    /**
     * Does nothing until the selection map exists. The chosen box is set to CHECKED or UNCHECKED,
     * then DISABLED while updateSelection walks the keys on a new thread; applyCheckState
     * re-enables it. finalList exists because the lambda needs an effectively final variable.
     */
    public void selectAll(Activity activity, ViewType viewType, boolean select) {
        List list;
        if (selectedProducts.getValue() == null) {
            return;
        }
        if (viewType == ViewType.STACK) {
            list = stackProductList.getValue() != null ? ((ShelfSnapshot)stackProductList.getValue()).getKeys() : null;
            stackCheckState.setValue(select ? TriBox.State.CHECKED : TriBox.State.UNCHECKED);
            stackCheckState.setValue(TriBox.State.DISABLED);
        } else {
            list= productList.getValue() != null ? ((ShelfSnapshot)productList.getValue()).getKeys() : null;
            checkState.setValue(select ? TriBox.State.CHECKED : TriBox.State.UNCHECKED);
            checkState.setValue(TriBox.State.DISABLED);
        }
        List finalList = list;
        new Thread(() -> this.updateSelection(finalList, select, activity, viewType)).start();
    }

    @Override
    public LiveData<List<LibrarySection>> getItems() {
        return libraryTypes;
    }

    public LiveData<String> getHeaderText() {
        return headerText;
    }

    public boolean isPendingSync() {
        return dataSource.hasSortMenu();
    }

    @Override
    public String getTitle() {
        return "";
    }

    public ManageContentInterface getDataSource() {
        return dataSource;
    }

    @Override
    public String getSubtitle() {
        // resultCount comes from setSortMode; zero gives the no-result text with the current
        // query.
        if (dataSource instanceof ShelfContentInterface) {
            if (resultCount == 0) {
                return NookApplication.getContext().getResources().getString(StringResources.no_result_found, searchQuery);
            }
            return NookApplication.getContext().getResources().getString(StringResources.manager_content_header);
        }
        return null;
    }

    public LiveData<String> getSubtitleText() {
        return subtitleText;
    }

    @Override
    public LiveData<Boolean> getBusy() {
        return loading;
    }

    @Override
    public LiveData<Integer> getItemCount(ViewType viewType) {
        return null;
    }

    @Override
    public LiveData<LibrarySection> getItem(ViewType viewType) {
        return libraryFilter;
    }

    @Override
    public LiveData<List<LibrarySection>> getSelectedItems() {
        return libraryTypes;
    }

    @Override
    public LiveData<ShelfSnapshot> getHeader(ViewType viewType) {
        // STACK returns the open stack's snapshot; any other view type returns the main list.
        if (viewType == ViewType.STACK) {
            return stackProductList;
        }
        return productList;
    }

    public LiveData<Boolean> getFinished() {
        return done;
    }

    public LiveData<Boolean> getEditing() {
        return editing;
    }

    @Override
    public void setSortMode(int sortMode) {
        resultCount = sortMode;
    }

    public ManageAction getLaunchMode() {
        return launchMode;
    }

    @Override
    protected Set<String> getExcludedKeys() {
        // Returns the key-set view of the selection map, so later selection changes show through.
        // It is null before the map exists.
        return selectedProducts.getValue() != null ? ((Map)selectedProducts.getValue()).keySet() : null;
    }

    public LiveData<Integer> getChangeCount() {
        return changeCount;
    }

    @Override
    public boolean canSelect(ViewType viewType) {
        return true;
    }

    public Intent getSourceIntent() {
        return dataSource.getLaunchIntent();
    }

    @Override
    public LiveData<SortOrder> getRecords(ViewType viewType) {
        if (viewType == ViewType.STACK) {
            return stackSortSelection;
        }
        return sortSelection;
    }

    /**
     * Shelf sources show the no-result text with the current query; others show the bulk empty
     * message.
     */
    public String getEmptyMessage() {
        if (dataSource instanceof ShelfContentInterface) {
            return NookApplication.getContext().getResources().getString(StringResources.no_result_found, searchQuery);
        }
        return NookApplication.getContext().getResources().getString(StringResources.bulk_empty_view_message);
    }

    @Override
    public LiveData<LibraryViewType> getCollections(ViewType viewType) {
        return viewMode;
    }

    public List<SortOrder> getSortOptions() {
        // Copies the data source's array into a new mutable list on each call.
        return new ArrayList<SortOrder>(Arrays.asList(dataSource.getSortTypes()));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        if (contentTask != null) {
            contentTask.cancel();
            contentTask = null;
        }
        if (addTask != null) {
            addTask.cancel();
            addTask = null;
        }
        if (stackTask != null) {
            stackTask.cancel();
            stackTask = null;
        }
        if (handler != null) {
            handler.removeCallbacks(loadRunnable);
            handler.removeCallbacks(refreshRunnable);
            handler = null;
        }
        if (receiver != null) {
            NookApplication.getContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public ProductModel getStackProduct() {
        return stackProduct;
    }

    @Override
    protected boolean canLoadMore() {
        return true;
    }

    public LiveData<TriBox.State> getStackCheckState() {
        return stackCheckState;
    }

    @Override
    public boolean canRefresh() {
        // Refreshing is turned off only for ProfileAssignAction sources.
        return !(dataSource instanceof ProfileAssignAction);
    }

    @Override
    public boolean canMoveTo(int toPosition, ViewType viewType) {
        return false;
    }

    public LiveData<TriBox.State> getCheckState() {
        return checkState;
    }

    @Override
    public boolean canAdd(LibrarySection librarySection, ViewType viewType) {
        // Switches the library filter and returns false when that section is already shown.
        // Otherwise the section is stored per launch mode in archive modes, and the list reloads
        // through loadCurrent.
        if (libraryFilter.getValue() == librarySection) {
            return false;
        }
        libraryFilter.setValue(librarySection);
        if (isArchiveMode()) {
            preferences.setMediaType(launchMode.name(), librarySection);
        }
        loadCurrent(NookApplication.getContext());
        return true;
    }

    public PasswordLockedErrorBody.CountResult getPageResult() {
        return lastPageResult;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        editing.setValue(refreshing);
    }

    public boolean isPersistentSearch() {
        // True only for a SelectArchiveInterface source in library mode; loadStackContent passes
        // it as the archived flag.
        return dataSource instanceof SelectArchiveInterface && ((SelectArchiveInterface)dataSource).isLibraryMode();
    }

    @Override
    public boolean canRemove(SortOrder librarySortType, ViewType viewType) {
        // Switches the sort of the stack or the main list, returning false when it is unchanged.
        // In archive modes both lists store their sort under the same launch-mode key. The stack
        // reloads at once, while the main list goes through loadCurrent's delay.
        if (viewType == ViewType.STACK) {
            if (stackSortSelection.getValue() == librarySortType) {
                return false;
            }
            stackSortSelection.setValue(librarySortType);
            if (isArchiveMode()) {
                preferences.setSortType(launchMode.name(), librarySortType);
            }
            loadStackContent(NookApplication.getContext(), stackProduct);
        } else {
            if (sortSelection.getValue() == librarySortType) {
                return false;
            }
            sortSelection.setValue(librarySortType);
            if (isArchiveMode()) {
                preferences.setSortType(launchMode.name(), librarySortType);
            }
            loadCurrent(NookApplication.getContext());
        }
        return true;
    }

    @Override
    public boolean canRemoveCollection(LibraryViewType libraryViewType, ViewType viewType) {
        // Sets the view mode for both lists, then posts a new ShelfSnapshot copied from the
        // current one, so observers of that list get a fresh object under the new mode. Always
        // returns true.
        viewMode.setValue(libraryViewType);
        if (viewType == ViewType.STACK) {
            ShelfSnapshot shelfSnapshot = (ShelfSnapshot)stackProductList.getValue();
            stackProductList.setValue(shelfSnapshot != null ? new ShelfSnapshot(shelfSnapshot) : null);
        } else {
            ShelfSnapshot shelfSnapshot = (ShelfSnapshot)productList.getValue();
            productList.setValue(shelfSnapshot != null ? new ShelfSnapshot(shelfSnapshot) : null);
        }
        if (isArchiveMode()) {
            preferences.setViewType(launchMode.name(), libraryViewType);
        }
        return true;
    }

    public boolean isSearchAvailable() {
        // Search is off whenever EpdUtils reports enabled, and is offered only for
        // ShelfContentInterface sources.
        return !EpdUtils.isEnabled() && dataSource instanceof ShelfContentInterface;
    }

    public boolean hasMultipleLibraries() {
        // Any exception from the data source counts as a single library.
        try {
            return dataSource.getAllowedMediaTypes().length > 1;
        }
        catch (Exception exception) {
            return false;
        }
    }

    /**
     * onAssignResult registers this for the data source's filter. On the broadcast it sets done
     * and removes the pending timeout, so done is not set a second time.
     */
    private class ReloadReceiver extends android.content.BroadcastReceiver {
        private ReloadReceiver() {
            super();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            ManageContentViewModel.this.onDataChanged();
            if (handler != null) {
                handler.removeCallbacks(refreshRunnable);
            }
        }
    }

}
