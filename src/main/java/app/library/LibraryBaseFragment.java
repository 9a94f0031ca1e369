/*
 * Base for library screens that show products in a RecyclerView as a grid, mosaic or list, with a
 * filter bar, swipe-to-refresh, a paged footer on EPD, and drop-down menus for media type and sort
 * type. Subclasses supply the view model, the titles type, the sort types and the empty state.
 * onCreate wires the LibraryAdapterManager callbacks, onCreateView finds the views, and
 * onActivityCreated creates the view model, starts loading and observes its LiveData. When the
 * manager creates an adapter, updateCursorView runs on the list's message queue: it computes the
 * row and column grid, padding, decorations and layout manager, sets the header and footer,
 * attaches the adapter and restores the scroll position. rebindAdapter repeats the layout part for
 * the attached adapter, and the scrollPosition field is shared by scrolling, restoring, resuming
 * and media-type changes.
 */
package app.library;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.RecyclerViewAccessibilityDelegate;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import debug.DebugConfig;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.display.PageKeyListener;
import app.library.ui.LibraryUtils;
import app.input.ViewUtils;
import tb.AudiobookPlayerOverlay;
import app.resources4.BooleanRes;
import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shelf2.BannerSnackbar;
import app.library.recent.ProductTouchListener;
import checks.NullCheck;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.AccessibilityUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.views.CharFastScrollBar;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.CustomGridLayoutManager;
import com.bn.nook.widget.CustomStaggeredGridLayoutManager;
import com.bn.nook.widget.EpdGridLayoutManager;
import com.bn.nook.widget.EpdRecyclerView;
import com.bn.nook.widget.PopOver;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.epdcommon.view.EpdListFooterView;
import com.lorvoro.lib.epdcommon.view.EpdListView;
import com.lorvoro.lib.epdcommon.view.EpdPageInterface;
import com.lorvoro.lib.library.LibraryProductRepository;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.manage.ManageContentViewModel;
import com.lorvoro.lib.library.manage.ManageInterfaceFactory;
import com.lorvoro.lib.library.manage.ManageItemClickListener;
import com.lorvoro.lib.library.stack.LibraryActivity;
import com.lorvoro.lib.library.stack.LibraryViewModel;
import com.lorvoro.lib.library.stack.LibraryStackTitlesFragment;
import com.lorvoro.lib.widget.FilterBarView;
import com.lorvoro.lib.widget.CategoryAdapter;
import com.lorvoro.lib.widget.GridItemDecoration;
import com.lorvoro.lib.widget.GridSpacingDecoration;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.view.BottomBarLayout;

import library.adapter.LibraryProductAdapter;

import java.util.List;

import kotlin.Unit;

/**
 * The lifecycle callbacks must run in framework order. onActivityCreated relies on the manager
 * callbacks set in onCreate and on the views found in onCreateView, and most helpers dereference
 * viewModel and recyclerView directly.
 */
public abstract class LibraryBaseFragment extends Fragment implements PageKeyListener {

    /**
     * Set in onAttach when the context is a BaseAppCompatActivity, and set again in onCreateView
     * by casting getActivity(). Many methods return early or do nothing while it is null.
     */
    public BaseAppCompatActivity activity;
    protected RecyclerView recyclerView;
    protected EpdListFooterView footerView;
    protected CharFastScrollBar fastScrollBar;
    protected TextView subHeaderTitle;
    protected FilterBarView filterBar;
    protected CompoundButton downloadedOnlySwitch;
    protected View progressView;
    protected EmptyStateView emptyStateView;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in onActivityCreated and set to null in onDestroy. Methods such as
     * saveScrollPosition and onViewTypeChanged dereference it without a check, so they are meant
     * to run only between those two points.
     */
    protected LibraryViewModel2 viewModel;
    /**
     * Replaced on every updateCursorView and rebindAdapter call. scrollToPageOffset and
     * highlightItemView read the current one.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Loads titles and creates adapters. It reports back through adapterCallbacks and
     * pageCallbacks, which are registered in onCreate before loadTitles runs in onActivityCreated.
     */
    protected final LibraryAdapterManager cursorHelper = new LibraryAdapterManager();
    /**
     * Created only for the SHELVES and SHELVES_STACK titles types in onActivityCreated and stays
     * null otherwise. releaseAdapterCallbacks null-checks both fields.
     */
    private ReorderCallback touchHelperCallback;
    private ItemTouchHelper touchHelper;
    /**
     * Read by configureAdapterLayout, which picks a grid count of 2 instead of 1, and by
     * adjustGridWidth on EPD.
     */
    protected boolean twoColumnMode = false;
    private View filterBarDivider;
    /**
     * Pixel bounds for list row heights, loaded once in onCreate. computeListHeight and
     * computeListNoCoverHeight clamp to them, except on EPD.
     */
    private int listNoCoverHeightMin;
    private int listNoCoverHeightMax;
    private int listCoverHeightMin;
    private int listCoverHeightMax;
    /**
     * Mirrors the last busy value from the view model, with null treated as false. onSwipeRefresh
     * passes it to the sync request.
     */
    protected boolean refreshing = false;
    /**
     * Non-null while a media-type or sort drop-down is open. Both show methods return at once
     * while it is set, so only one menu exists at a time. The dismiss listener set in
     * styleDropDown clears it.
     */
    private PopOver dropDownWindow;
    /**
     * First visible adapter position as last tracked by the scroll listener. It is reset to 0 on a
     * media-type change, clamped and page-aligned in restoreScrollPosition, and replayed in
     * onResume on EPD.
     */
    private int scrollPosition;
    /**
     * Path-style key of an item to reveal. updateCursorView consumes it once the new adapter is
     * attached and then sets it back to null.
     */
    protected String pendingScrollKey;

    /**
     * Uses the product's path as the key that the adapter manager matches against.
     */
    public void onProductChanged(ProductModel update) {
        scrollToPendingItem(update.getPath());
    }

    /**
     * Looks the key up in the adapter manager and scrolls so that its position is shown. An
     * unknown key is ignored. Stack items are also highlighted after the scroll.
     */
    public void scrollToPendingItem(String matchKey) {
        LibraryAdapterManager.ItemLocation found = cursorHelper.findItem(matchKey);
        if (found == null) {
            return;
        }
        final int pos = found.getPosition();
        scrollToPageOffset(pos);
        if (found.isStack()) {
            // The delay gives the scroll time to lay out the target row. findViewByPosition
            // returns null for positions that are not laid out, and highlightItemView then does
            // nothing.
            recyclerView.postDelayed(() -> {
                highlightItemView(pos);
            }, 500);
        }
    }

    /**
     * Hands the on-screen view at pos to the adapter's setHeaderView. It is skipped when the view
     * is gone, the row is not laid out, or the adapter is not a LibraryAdapter.
     */
    private void highlightItemView(int pos) {
        if (recyclerView != null) {
            View view = layoutManager.findViewByPosition(pos);
            if (view != null && recyclerView.getAdapter() instanceof LibraryAdapter) {
                ((LibraryAdapter) recyclerView.getAdapter()).setHeaderView(view);
            }
        }
    }

    /**
     * Returns 0 when there is no view model, no LiveData for the titles type, or no value yet.
     */
    protected int getTotalCount() {
        int totalCount = 0;
        LiveData<Integer> data = viewModel == null ? null : viewModel.getItemCount(getTitlesType());
        if (data != null && data.getValue() != null) {
            totalCount = data.getValue();
        }
        return totalCount;
    }

    /**
     * Returns true for a missing or empty adapter, for the DOCS section when the folder check
     * fails, or for a restricted child profile. The checks short-circuit in that order, so the
     * profile lookup only runs when the list has items.
     */
    protected boolean shouldShowEmptyState() {
        if (recyclerView == null || recyclerView.getAdapter() == null || recyclerView.getAdapter().getItemCount() == 0
                || isDocsWithoutNetwork() || checkKidsProfileAccess()) {
            return true;
        }
        return false;
    }

    protected abstract void showEmptyState();

    /**
     * The default null makes showMediaTypeDropDown return without opening a menu. Subclasses
     * override it to offer a media filter.
     */
    protected List<LibrarySection> getFilterMediaTypes() {
        return null;
    }

    protected abstract List<SortOrder> getSortTypes();

    protected abstract View.OnTouchListener getTouchListener();

    /**
     * Key passed to every per-type LiveData lookup on the view model. It also selects whether the
     * reorder helper is created in onActivityCreated.
     */
    protected abstract LibraryViewModel2.ViewType getTitlesType();

    protected abstract LibraryViewModel2 createViewModel();

    /**
     * Current grid, list or mosaic mode, read from the view model's collections LiveData. It is
     * null before the view model exists or before a value has been posted.
     */
    @Nullable
    protected LibraryViewType getCurrentViewType() {
        LiveData<LibraryViewType> data = viewModel == null ? null : viewModel.getCollections(getTitlesType());
        return data == null ? null : data.getValue();
    }

    /**
     * Current sort, read from the view model's records LiveData for this titles type. It is null
     * when either is missing.
     */
    @Nullable
    protected SortOrder getCurrentSortType() {
        LiveData<SortOrder> data = viewModel==null ? null : viewModel.getRecords(getTitlesType());
        return data == null ? null : data.getValue();
    }

    /**
     * When true, updateCursorView puts a LibraryProductAdapter into custom sort mode, wires the
     * reorder callback and disables swipe refresh.
     */
    protected boolean isCustomSortEnabled() {
        return false;
    }

    /**
     * Controls the download switch row. On EPD it is a separate view and the filter bar is taller;
     * elsewhere it is a header item inside the adapter.
     */
    protected boolean hasDownloadSwitch() {
        return false;
    }

    protected boolean hasHeaderTitle() {
        return false;
    }

    /**
     * Dividers are used only when both this and showDividers() return true. The combined value
     * feeds the decorations and the adapter footer.
     */
    protected boolean hasDividers() {
        return false;
    }

    protected boolean showDividers() {
        return true;
    }

    /**
     * The id given to the inflated library_base_layout view in onCreateView, so each subclass's
     * root carries its own id.
     */
    @IdRes
    protected abstract int getBaseLayoutId();

    /**
     * Observer for the collections LiveData. It only passes the new view type on to the filter
     * bar; the adapter layout changes on a later rebind.
     */
    protected void onViewTypeUpdated(LibraryViewType pair) {
        if (filterBar != null) {
            filterBar.setViewType(pair);
        }
    }

    /**
     * Bridge the adapter manager uses to read the current view and sort types, to report new
     * adapters, and to request scrolls and clears on this fragment.
     */
    private final LibraryAdapterManager.ManagerCallbacks adapterCallbacks = new LibraryAdapterManager.ManagerCallbacks() {
        @Override
        @Nullable
        public LibraryViewType getViewType() {
            return getCurrentViewType();
        }

        @Override
        @Nullable
        public SortOrder getSortType() {
            return getCurrentSortType();
        }

        @Override
        @Nullable
        public View.OnTouchListener getTouchListener() {
            return LibraryBaseFragment.this.getTouchListener();
        }

        // Posting defers updateCursorView to the list's message queue. When the view is already
        // destroyed and recyclerView is null, the adapter is dropped without being attached.
        @Override
        public void onAdapterCreated(@NonNull LibraryAdapter adapter, @Nullable LibrarySection mediaType, @Nullable SortOrder sortType) {
            if (recyclerView != null) {
                recyclerView.post(() -> updateCursor(adapter, mediaType, sortType));
            }
        }

        // Delegates to the view model without a null check, so it must not be called after
        // onDestroy.
        @Override
        public boolean canLoadMore() {
            return viewModel.canLoadMore();
        }

        @Override
        public void scrollToPosition(int pos) {
            scrollToPageOffset(pos);
        }

        private void updateCursor(LibraryAdapter adapter, LibrarySection mediaType, SortOrder sortType) {
            LibraryBaseFragment.this.updateCursorView(adapter, mediaType, sortType);
        }

        // Returns pageCallbacks, so item moves and load results reach this fragment and the view
        // model.
        @Override
        public LibraryAdapterManager.ShelfChangeListener getShelfChangeListener() {
            return pageCallbacks;
        }

        @Override
        public void clearAdapter() {
            LibraryBaseFragment.this.clearAdapter();
        }
    };

    /**
     * Detaches the adapter from the list and the fast scroll bar, calls setAdapter(null) on the
     * old adapter, and shows the progress view. The progress view stays visible until
     * updateCursorView hides it.
     */
    protected void clearAdapter() {
        if (recyclerView != null) {
            final LibraryAdapter existingAdapter = (LibraryAdapter) recyclerView.getAdapter();
            recyclerView.setAdapter(null);
            if (fastScrollBar != null) {
                fastScrollBar.setListener(null, false);
            }
            if (existingAdapter != null) {
                existingAdapter.setAdapter(null);
            }
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the layout for the media type the adapter manager currently holds, keeping the
     * attached adapter.
     */
    public void reloadCurrentType() {
        LibrarySection mediaType = cursorHelper.getCurrentMediaType();
        rebindAdapter(mediaType);
    }

    protected void showMediaTypeMenu() {
        showMediaTypeDropDown();
    }

    protected void showSortMenu() {
        showSortTypeDropDown();
    }

    protected boolean isMediaTypeHidden(LibrarySection section) {
        return false;
    }

    /**
     * Turns custom sort edit mode off only if the filter bar is in it. Otherwise it does nothing.
     */
    public void closeFilterIfOpen() {
        if (filterBar != null && filterBar.isInCustomSortEditMode()) {
            filterBar.toggleCustomSortEditMode();
        }
    }

    /**
     * Delegates to viewModel.canRemove. The catch makes the answer false when the view model is
     * null or the call throws a NullPointerException.
     */
    protected boolean isSortTypeHidden(SortOrder sortType) {
        try {
            return viewModel.canRemove(sortType, getTitlesType());

        } catch (NullPointerException exception) {
            return false;
        }
    }

    protected int adjustGridWidth(int columnCount, boolean twoColumnMode) {
        // This receives and returns a pixel width. On EPD in two-column mode, the width is
        // reduced by library_grid_item_adjust_width. It reads the field, not the parameter.
        return EpdUtils.isEnabled() && this.twoColumnMode
                ? columnCount - getResources().getDimensionPixelSize(DimensionIds.library_grid_item_adjust_width)
                : columnCount;
    }

    /**
     * Stores the first visible position through viewModel.canMoveTo for this titles type. It
     * assumes both recyclerView and viewModel are set.
     */
    public void saveScrollPosition() {
        int pos = EpdRecyclerView.findFirstVisiblePosition(recyclerView.getLayoutManager());
        viewModel.canMoveTo(pos, getTitlesType());
    }

    /**
     * On an EpdRecyclerView with EPD enabled, scrolls to the first item of the page that holds the
     * position and updates the footer's page number. Without EPD, the EpdRecyclerView scrolls
     * straight to the position. A CustomGridLayoutManager aligns the item at offset 0, and any
     * other layout manager just scrolls.
     */
    protected void scrollToPageOffset(int vipPosition) {
        if (recyclerView instanceof EpdRecyclerView) {
            if (EpdUtils.isEnabled()) {
                LibrarySection librarySection = null;
                LiveData<LibrarySection> mediaType = viewModel.getItem(getTitlesType());
                if (mediaType != null) {
                    librarySection = mediaType.getValue();
                }
                // Without a known media section the grid size cannot be computed, so no scroll
                // happens.
                if (librarySection == null) return;
                LibraryViewType libraryViewType = getCurrentViewType();
                Point itemCount = computeItemGrid(libraryViewType, librarySection);
                Log.d(TAG, "itemCount.x = " + itemCount.x + ", itemCount.y = " + itemCount.y);
                // computeItemGrid returns rows in x and columns in y. For example, 3 rows by 4
                // columns gives 12 items per page, and position 30 maps to page 30 / 12 + 1 = 3,
                // which starts at position 24.
                int itemsPerPage = itemCount.x * itemCount.y;
                int epdPageNumber = (vipPosition / itemsPerPage) + 1;
                int epdPagePosition = (epdPageNumber - 1) * itemsPerPage;
                Log.d(TAG, "itemsPerPage = " + itemsPerPage + ", epdPageNumber = " + epdPageNumber + ", epdPagePosition = " + epdPagePosition);
                recyclerView.scrollToPosition(epdPagePosition);
                footerView.setPageNumber(epdPageNumber);
            } else {
                recyclerView.scrollToPosition(vipPosition);
            }
        } else if (layoutManager instanceof CustomGridLayoutManager) {
            ((CustomGridLayoutManager) layoutManager).scrollToPositionWithOffset(vipPosition, 0);
        } else if (layoutManager != null) {
            layoutManager.scrollToPosition(vipPosition);
        }
    }

    /**
     * Receives shelf reordering and load results from the adapter manager. Load results go to the
     * view model, and moves drive EPD page changes.
     */
    private final LibraryAdapterManager.ShelfChangeListener pageCallbacks = new LibraryAdapterManager.ShelfChangeListener() {
        @Override
        public void onItemMoved(int fromPosition, int toPosition) {
            // Only on EPD with a LibraryProductAdapter: it finds the page that holds toPosition,
            // shows that page number in the footer, and scrolls to the position the adapter
            // reports for the zero-based page index.
            if (EpdUtils.isEnabled()) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof LibraryProductAdapter) {
                    final LibraryProductAdapter productAdapter = (LibraryProductAdapter) adapter;
                    int pageNumber = productAdapter.getPaginationPosition(toPosition);
                    footerView.setPageNumber(pageNumber);
                    int targetScrollPosition = productAdapter.getNextPositionByPage(pageNumber - 1);
                    EpdGridLayoutManager layoutManager = (EpdGridLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        layoutManager.scrollToPosition(targetScrollPosition);
                    }
                }
            }
        }

        @Override
        public void onItemsLoaded(List<LibraryProductRepository.ShelfItemPosition> pairs) {
            viewModel.onItemsLoaded(pairs);
        }

        @Override
        public void onCollectionsLoaded(List<LibraryProductRepository.ShelfPosition> pairs) {
            viewModel.onCollectionsLoaded(pairs);
        }
    };

    /**
     * Without EPD, scrolling is always tracked. On EPD, it is tracked only while the activity
     * window has focus, so scroll events that arrive without focus leave scrollPosition unchanged.
     */
    private boolean shouldTrackScroll() {
        return !EpdUtils.isEnabled() || isWindowFocused();
    }

    private boolean isWindowFocused() {
        Activity activity = this.activity;
        return activity != null && activity.hasWindowFocus();
    }

    protected void setTwoColumnMode(boolean twoColumnMode) {
        this.twoColumnMode = twoColumnMode;
    }

    /**
     * Captures the hosting activity early so that code running before onCreateView can use it.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof BaseAppCompatActivity) {
            activity = (BaseAppCompatActivity) context;
        }
    }

    /**
     * Runs after onCreateView, so the view lifecycle owner and the views exist. The view model is
     * created first because every call below reads it.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, this + " onActivityCreated");

        viewModel = createViewModel();
        // Starts loading titles through the adapter manager. The continuation refreshes the fast
        // scroll bar each time the manager reports a visibility change.
        cursorHelper.loadTitles(activity, viewModel, getTitlesType(), getViewLifecycleOwner())
                .thenFunction(visible -> {
                    onFastScrollVisibilityChanged(visible);
                    return Unit.INSTANCE;
                });

        // While more pages can be loaded, pull-to-refresh is disabled, and onRefreshStateChanged
        // shows busy state on progressView instead.
        if (viewModel.canLoadMore() && swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(false);
        }

        // Media-type LiveData is optional per titles type, so its observer is attached only when
        // it exists. The records and collections LiveData are assumed present.
        if (viewModel.getItem(getTitlesType()) != null) {
            viewModel.getItem(getTitlesType()).observe(getViewLifecycleOwner()
                    , this::onMediaTypeChanged);
        }

        viewModel.getRecords(getTitlesType()).observe(getViewLifecycleOwner()
                , this::onSortTypeChanged);

        viewModel.getCollections(getTitlesType()).observe(getViewLifecycleOwner()
                , this::onViewTypeUpdated);

        // The busy observer is attached only when the layout has a SwipeRefreshLayout, because
        // onRefreshStateChanged dereferences it.
        if (swipeRefreshLayout != null) {
            viewModel.getBusy().observe(getViewLifecycleOwner()
                    , this::onRefreshStateChanged);
        }

        // Drag reordering is set up only for shelf views. updateCursorView attaches it when custom
        // sort is enabled.
        LibraryViewModel2.ViewType viewType = getTitlesType();
        if (viewType == LibraryViewModel2.ViewType.SHELVES || viewType == LibraryViewModel2.ViewType.SHELVES_STACK) {
            touchHelperCallback = new ReorderCallback();
            touchHelper = new ItemTouchHelper(touchHelperCallback);
        }
    }

    /**
     * The argument is ignored. The bar is refreshed with a flag that is true only in GRID view.
     */
    private void onFastScrollVisibilityChanged(Unit visible) {
        if (fastScrollBar != null) {
            fastScrollBar.refresh(getCurrentViewType() == LibraryViewType.GRID);
        }
    }

    /**
     * Busy state goes to the swipe spinner when swipe refresh is enabled, otherwise to
     * progressView.
     */
    private void onRefreshStateChanged(Boolean busy) {
        refreshing = busy != null && busy;
        if (swipeRefreshLayout.isEnabled()) {
            swipeRefreshLayout.setRefreshing(busy != null && busy);
        } else {
            progressView.setVisibility(busy != null && busy ? View.VISIBLE : View.GONE);
        }

        // Inside LibraryActivity, the bottom bar's syncing indicator follows the busy value.
        if (getActivity() instanceof LibraryActivity) {
            ((BottomBarLayout)getActivity().findViewById(ViewIds.bottom_bar)).setSyncingVisible(busy);
            // The audiobook overlay is switched off once a sync finishes.
            if (!busy) {
                AudiobookPlayerOverlay.Companion.setEnabledFor(getActivity(), false);
            }
        }
    }

    /**
     * The swipe spinner is stopped at once. The sync request gets the current refreshing flag, and
     * later busy updates drive the visible progress.
     */
    private void onSwipeRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        LibraryUtils.syncOnUserRequest(getActivity(), refreshing);
    }

    /**
     * Dismisses any open drop-down and lets the filter bar update its layout. The adapter rebind
     * waits for the first global layout after the change.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebind the adapter once the new layout has been measured.
        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    // Reads the media type from the view model's header snapshot and rebinds with
                    // it. Nothing happens without a view model or a snapshot value, and any
                    // exception from the rebind is swallowed.
                    private void refreshLayout() {
                        if (viewModel == null) {
                            return;
                        }

                        LiveData<SortOrder> data = viewModel.getFooter(getTitlesType());

                        if (data != null) {
                            NullCheck.check(data.getValue());
                        }

                        LiveData<ShelfSnapshot> sdata = viewModel.getHeader(getTitlesType());

                        LibrarySection librarySection = null;

                        ShelfSnapshot view = sdata == null
                                ? null : sdata.getValue();

                        if (view != null) {
                            librarySection = view.getMediaType();
                        }


                        if (librarySection != null) {
                            try {
                                rebindAdapter(librarySection);

                            } catch (Exception exception) {
                            }
                        }
                    }

                    // The listener removes itself, so it runs for one layout pass only. The
                    // refresh is posted so it runs after that pass has finished.
                    @Override
                    public void onGlobalLayout() {
                        if (recyclerView == null) return;
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        recyclerView.post(() -> refreshLayout());
                    }
                });
        dismissDropDown();
        if (filterBar != null) {
            filterBar.updateOnLayout();
        }
    }

    /**
     * Runs before any view exists. It caches the list height bounds and registers the adapter
     * manager's callbacks, which loadTitles in onActivityCreated relies on.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        listCoverHeightMax = getResources().getDimensionPixelSize(DimensionIds.library_list_cover_height_max);
        listCoverHeightMin = getResources().getDimensionPixelSize(DimensionIds.library_list_cover_height_min);
        listNoCoverHeightMax = getResources().getDimensionPixelSize(DimensionIds.library_list_no_cover_height_max);
        listNoCoverHeightMin = getResources().getDimensionPixelSize(DimensionIds.library_list_no_cover_height_min);

        cursorHelper.setCallbacks(adapterCallbacks);
        // Check-state bridge for the adapter manager. setChecked casts viewModel to
        // LibraryViewModel and sets its selection mode. isChecked returns the download-only
        // LiveData value, or false for other view model types.
        cursorHelper.setAdapter(new LibraryAdapterManager.CheckState() {
            @Override
            public void setChecked(boolean checked) {
                ((LibraryViewModel) viewModel).setSelectionMode(checked);
            }

            @Override
            public boolean isChecked() {
                boolean isCheckMode = false;
                if (viewModel instanceof LibraryViewModel) {
                    isCheckMode = ((LibraryViewModel) viewModel).getShowDownloadedOnlyLive().getValue();
                }
                return isCheckMode;
            }
        });
    }

    /**
     * Inflates the shared layout and finds every view the fragment uses. The EPD footer, sub
     * header and download switch are looked up only when EPD is enabled and stay null otherwise.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes2.library_titles_layout, container, false);
        activity = (BaseAppCompatActivity) getActivity();
        recyclerView = (RecyclerView) v.findViewById(ViewIds.recycler_view);

        // Gives the shared base layout the subclass's id so the fragments do not share one id.
        v.findViewById(ViewIds.library_base_layout).setId(getBaseLayoutId());
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(ViewIds.swipe_refresh);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
            // setDistanceToTriggerSync takes a distance in pixels that the user must pull before a
            // refresh starts.
            swipeRefreshLayout.setDistanceToTriggerSync(500);
            // Put the progress wheel under the filter bar.
            int progressViewEndOffset = swipeRefreshLayout.getProgressViewEndOffset()
                    - swipeRefreshLayout.getProgressViewStartOffset();
            // Keeps the wheel's travel distance but starts it at the filter header height. For
            // example, start -40 and end 64 give a travel of 104, so with a 56 px header the wheel
            // moves from 56 to 160.
            int progressViewStartOffset = getResources().getDimensionPixelSize(DimensionIds.filter_header_height);
            swipeRefreshLayout.setProgressViewOffset(false, progressViewStartOffset, progressViewStartOffset + progressViewEndOffset);
        }
        fastScrollBar = (CharFastScrollBar) v.findViewById(ViewIds.char_fast_scroll_bar);
        // The fast scroll bar starts with no listener. Layout passes and footer page counts enable
        // it later.
        if (fastScrollBar != null) fastScrollBar.setListener(null, false);
        filterBarDivider=v.findViewById(ViewIds.filter_bar_area_divider);
        // On first creation downloadedOnlySwitch has not been looked up yet, so this call only
        // sets the divider. updateCursorView calls it again after binding.
        updateDownloadSwitch();
        filterBar = v.findViewById(ViewIds.filter_view);

        // Needs filterBar and recyclerView, both assigned above.
        setupFilterBarAndScroll();

        progressView = v.findViewById(ViewIds.progress_view);
        emptyStateView = (EmptyStateView) v.findViewById(ViewIds.empty_state_view);

        // The footer connects to the EPD list for paging and page-count callbacks.
        if (EpdUtils.isEnabled()) {
            footerView = (EpdListFooterView) v.findViewById(ViewIds.footer);
            footerView.setVisibility(View.VISIBLE);
            footerView.setListener(footerListener);

            if (recyclerView instanceof EpdRecyclerView) {
                ((EpdRecyclerView) recyclerView).setFooterView(footerView);
            }

            if (recyclerView instanceof EpdPageInterface) {
                footerView.setPageInterface(((EpdPageInterface) recyclerView));
            }

            subHeaderTitle = (TextView) v.findViewById(ViewIds.sub_header_title);
            subHeaderTitle.setVisibility(hasHeaderTitle() ? View.VISIBLE : View.GONE);

            downloadedOnlySwitch = (CompoundButton) v.findViewById(ViewIds.filter_switch_download);
            downloadedOnlySwitch.setVisibility(!hasDownloadSwitch() ? View.GONE : View.VISIBLE);
        }

        return v;
    }

    /**
     * Drops the view model. Posted work and callbacks that check viewModel for null then return
     * early.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewModel = null;
    }

    /**
     * Detaches the adapter before the list reference is cleared, so the old adapter is released
     * from the destroyed view.
     */
    @Override
    public void onDestroyView() {
        Log.d(TAG, this + " onDestroyView ");
        clearAdapter();
        recyclerView = null;
        super.onDestroyView();
    }

    /**
     * Forwards page keys to the EPD footer. Without EPD there is no footer and the key is ignored.
     */
    @Override
    public void onNextPageKeyEvent(KeyEvent event) {
        if (DebugConfig.enabled) {
            Log.d(TAG, getClass() + ".onNextPageKeyEvent, mFooter=" + footerView);
        }

        if (footerView != null) {
            footerView.onNextPageKeyEvent(event);
        }
    }

    @Override
    public void onPreviousPageKeyEvent(KeyEvent event) {
        if (DebugConfig.enabled) {
            Log.d(TAG, getClass() + ".onPreviousPageKeyEvent, mFooter=" + footerView);
        }

        if (footerView != null) {
            footerView.onPreviousPageKeyEvent(event);
        }
    }

    /**
     * On EPD, returns to the page that holds the last tracked position when the fragment comes
     * back.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (EpdUtils.isEnabled()) {
            scrollToPageOffset(scrollPosition);
        }
    }

    /**
     * Scrolls one full view height up or down. Other key codes and a destroyed view are ignored.
     */
    public void onPageKeyScroll(int keyCode) {
        if (recyclerView == null) return;
        if (KeyEvent.KEYCODE_PAGE_UP == keyCode) {
            recyclerView.smoothScrollBy(0, -recyclerView.getHeight());
        } else if (KeyEvent.KEYCODE_PAGE_DOWN == keyCode) {
            recyclerView.smoothScrollBy(0, recyclerView.getHeight());
        }
    }

    /**
     * Configure decorations for a recyclerview.
     */
    private void updateDecorations(@Nullable LibraryViewType viewType, final boolean hasTitle, final boolean hasDividers, final int cols) {
        // On EPD no decorations are added and existing ones are kept.
        if (EpdUtils.isEnabled()) return;
        // All existing decorations are removed first, so repeated rebinds do not stack spacing.
        while (recyclerView.getItemDecorationCount() > 0) {
            recyclerView.removeItemDecorationAt(0);
        }

        // List views get spacing decorations on a white background; grid and mosaic get item
        // decorations on the primary color. The header and divider flags are passed as 1 or 0.
        if (LibraryUtils.isListView(viewType)) {
            recyclerView.setBackgroundResource(ColorRes.solid_white);
            recyclerView.addItemDecoration(new GridSpacingDecoration(cols, hasTitle ? 1 : 0, hasDividers ? 1 : 0));
        } else {
            recyclerView.setBackgroundResource(ColorRes.nook_v5_primary_color_5);
            recyclerView.addItemDecoration(new GridItemDecoration(cols, hasTitle ? 1 : 0, hasDividers ? 1 : 0, true));
        }
    }

    /**
     * Configure a recycler view for a particular grid, list, or mosaic layout
     */
    private void configureAdapterLayout(@NonNull Context context, LibraryAdapter adapter, LibraryViewType viewType,
                                        LibrarySection type, int rowCount, int columnCount) {
        // GRID sizes covers from the column width, shrunk by adjustGridWidth, and paginates on
        // EPD. MOSAIC uses fit-cover sizing. LIST_WITHOUT_COVER and the remaining types use row
        // heights from the list height computation. The fixed second argument passed to
        // setProductLayout differs per branch, and the MY_SHELVES list on EPD outside a stack
        // fragment uses a different value.
        if (viewType == LibraryViewType.GRID) {
            ProductView2.ProductMix productMix= LibraryUtils.toProductViewFilter(type);
            int gridCount = twoColumnMode ? 2 : 1;
            ProductView2.SizeMode sizeMode = ProductView2.SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT;
            int cwidth = computeCoverWidth(context, recyclerView, columnCount);
            int w = adjustGridWidth(cwidth, twoColumnMode);
            int covermarg = getResources().getDimensionPixelSize(DimensionIds.library_grid_cover_margin);
            adapter.setProductLayout(productMix, gridCount, sizeMode, w, covermarg);

            if (EpdUtils.isEnabled()) {
                // Pagination gets rows × columns items per page, the column count, the list row
                // height and the unadjusted cover width.
                adapter.setPagination(true, rowCount * columnCount, columnCount, computeListHeight(recyclerView, rowCount), cwidth);
            }

        } else if (viewType == LibraryViewType.MOSAIC) {
            ProductView2.ProductMix productMix= LibraryUtils.toProductViewFilter(type);
            int gridWidth = computeCoverWidth(context, recyclerView, columnCount);
            ProductView2.SizeMode sizeMode = ProductView2.SizeMode.FIX_WIDTH_FIT_COVER;
            int gridCount = 13;
            int marginWidth = getResources().getDimensionPixelSize(DimensionIds.library_mosaic_cover_margin);
            adapter.setProductLayout(productMix, gridCount, sizeMode, gridWidth, marginWidth);
        } else if (viewType == LibraryViewType.LIST_WITHOUT_COVER) {
            // Row height is the list height divided by the row count, clamped between the no-cover
            // bounds when not on EPD.
            int i = computeListNoCoverHeight(recyclerView, rowCount);
            ProductView2.ProductMix mix = ProductView2.ProductMix.MIXED;
            int count = 18;
            int covermarg = getResources().getDimensionPixelSize(DimensionIds.library_list_cover_margin);
            adapter.setProductLayout(mix, count, ProductView2.SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH, i, covermarg);

            if (EpdUtils.isEnabled()) {
                adapter.setPagination(true, rowCount * columnCount, columnCount, i, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        } else {
            int i = computeListHeight(recyclerView, rowCount);
            ProductView2.ProductMix mix = ProductView2.ProductMix.MIXED;
            int count = 0;
            if (EpdUtils.isEnabled() && type == LibrarySection.MY_SHELVES && !(this instanceof LibraryStackTitlesFragment)) {
                count = 18;
            } else {
                count = 16;
            }
            int covermarg = getResources().getDimensionPixelSize(DimensionIds.library_list_cover_margin);
            adapter.setProductLayout(mix, count, ProductView2.SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH, i, covermarg);

            if (EpdUtils.isEnabled()) {
                adapter.setPagination(true, rowCount * columnCount, columnCount, i, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * Fixed pixel row height for the EPD grid layout manager: a shelf height for MY_SHELVES grids,
     * an author height for AUTHOR-sorted grids, a grid height otherwise, and a list height for
     * LIST. It returns 0 for any other view type or when there is no context.
     */
    private int getRowHeight(LibrarySection mediaType, LibraryViewType viewType, SortOrder sortType) {
        Context context = getContext();
        Resources resources = context == null ? null : context.getResources();

        if (resources == null) {
            return 0;
        }

        if (viewType == LibraryViewType.GRID) {
            if (mediaType == LibrarySection.MY_SHELVES) {
                return resources.getDimensionPixelSize(DimensionIds.library_grid_shelf_row_height);
            } else {
                if (sortType == SortOrder.AUTHOR) {
                    return resources.getDimensionPixelSize(DimensionIds.library_grid_author_row_height);
                } else {
                    return resources.getDimensionPixelSize(DimensionIds.library_grid_row_height);
                }
            }
        } else if (viewType == LibraryViewType.LIST) {
            return resources.getDimensionPixelSize(DimensionIds.library_list_row_height);
        }

        return 0;
    }

    /**
     * EPD always uses a paged grid with fixed rows, columns and row height, whatever the view
     * type. Otherwise MOSAIC gets a staggered grid and every other type a CustomGridLayoutManager
     * with the given column count.
     */
    private RecyclerView.LayoutManager createLayoutManager(Context context, LibrarySection mediaType, LibraryViewType viewType,
                                                           SortOrder sortType, int rowCount, int columnCount) {
        if (EpdUtils.isEnabled()) {
            return new EpdGridLayoutManager(rowCount, columnCount, getRowHeight(mediaType, viewType, sortType), false);
        }
        if (viewType == LibraryViewType.MOSAIC) {
            return new CustomStaggeredGridLayoutManager(columnCount, 1);
        }
        return new CustomGridLayoutManager(context, columnCount) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                // After each layout pass, the fast scroll bar is enabled only while the list is
                // visible and its scroll range reaches its bottom edge.
                if (fastScrollBar != null) {
                    RecyclerView list = LibraryBaseFragment.this.recyclerView;
                    // Only offer the fast scroll bar when the content is taller than the view.
                    if (list.getVisibility() == View.VISIBLE && list.getBottom() <= list.computeVerticalScrollRange()) {
                        fastScrollBar.setListener(cursorHelper.getScrollListener(), getCurrentViewType() == LibraryViewType.GRID);
                    } else {
                        fastScrollBar.setListener(null, false);
                    }
                }
            }
        };
    }

    /**
     * Wires the filter bar to this fragment and installs the scroll listener that hides or shows
     * the filter bar and records scrollPosition.
     */
    private void setupFilterBarAndScroll() {
        // On EPD the download switch sits inside the filter bar area, so the bar is made taller.
        if (hasDownloadSwitch() && EpdUtils.isEnabled()) {
            ViewGroup.LayoutParams layoutParams = filterBar.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(DimensionIds.filter_header_height_with_download_switch_view);
            filterBar.setLayoutParams(layoutParams);
        }

        this.filterBar.setOnViewTypeChangeListener(this::onViewTypeChanged);
        this.filterBar.setAnchorClickListeners(
                v -> this.onMediaTypeClicked(v),
                null,
                v -> this.onSortTypeClicked(v));
        // When the library_static_filter_bar resource is true, the bar never hides on scroll.
        final boolean staticFilterBar = getResources().getBoolean(BooleanRes.library_static_filter_bar);

        // The listener stays for the lifetime of the view. Inside it, the recyclerView parameter
        // shadows the field.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if ( recyclerView != null && recyclerView.getAdapter() instanceof LibraryAdapter) {
                    ((LibraryAdapter) recyclerView.getAdapter()).setState(newState);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Compares the new first visible position with the last tracked one before the
                // field is updated. Moving up shows the bar, moving down hides it, and no change
                // leaves it alone.
                final int offset = EpdRecyclerView.findFirstVisiblePosition(LibraryBaseFragment.this.recyclerView.getLayoutManager());
                if (!staticFilterBar && filterBar != null) {
                    if (offset < scrollPosition) {
                        filterBar.showFilterBar();
                    } else if (offset > scrollPosition) {
                        filterBar.hideFilterBar();
                    }
                }

                // Every tracked scroll writes the position to the field and to the view model.
                if (shouldTrackScroll()) {
                    scrollPosition = offset;
                    saveScrollPosition();
                }
            }
        });

        filterBar.setCustomSortEditModeListener(this::onCustomSortModeChanged);
    }

    private void onMediaTypeClicked(View view) {
        this.showMediaTypeMenu();
    }

    private void onSortTypeClicked(View view) {
        this.showSortMenu();
    }


    /**
     * Forwards the filter bar's chosen view type to viewModel.canRemoveCollection for this titles
     * type. The observer on the collections LiveData then reacts.
     */
    private void onViewTypeChanged(LibraryViewType viewType) {
        viewModel.canRemoveCollection(viewType, getTitlesType());
    }

    /**
     * Called when the filter bar toggles custom sort edit mode. It updates the adapter's mode,
     * refreshes the list, shows the banner once, locks or unlocks pager swiping, and restores
     * refresh when the mode ends.
     */
    private void onCustomSortModeChanged() {
        LibraryAdapter adapter = (LibraryAdapter) recyclerView.getAdapter();

        if (adapter != null) {
            if (adapter instanceof LibraryProductAdapter) {
                ((LibraryProductAdapter) adapter).setCustomSortMode(isCustomSortEnabled());
            }

            LiveData<LibrarySection> data = viewModel.getItem(getTitlesType());
            LiveData<SortOrder> sorteddata = viewModel.getRecords(getTitlesType());

            // On EPD the list is rebuilt at once from the current media and sort values. Otherwise
            // a LibraryViewModel has its reload count bumped.
            if (EpdUtils.isEnabled() && data != null && sorteddata != null) {
                updateCursorView(adapter, data.getValue(), sorteddata.getValue());
            } else if (viewModel instanceof LibraryViewModel) {
                ((LibraryViewModel) viewModel).bumpReloadCount();
            }
        }

        showCustomSortBannerIfNeeded();
        updateActivityDisplay();

        // Leaving custom sort detaches the drag helper and re-enables refresh and touch handling.
        if (!isCustomSortEnabled()) {
            releaseAdapterCallbacks();
            setRefreshEnabled(true);
        }
    }

    /**
     * The position is reset before the subclass applies the type, so a restore during the change
     * does not return to the old section's position.
     */
    private void onMediaTypeChanged(LibrarySection librarySection) {
        scrollPosition = 0;
        applyMediaType(librarySection);
        scrollToPageOffset(0);
    }

    /**
     * Unlike a media change, scrollPosition is kept, but the view jumps to the top.
     */
    private void onSortTypeChanged(SortOrder librarySortType) {
        applySortType(librarySortType);
        scrollToPageOffset(0);
    }

    protected abstract void applyMediaType(LibrarySection type);

    protected abstract void applySortType(SortOrder librarySortType);

    /**
     * Only a showing window is dismissed and cleared. A window that is not showing stays
     * referenced.
     */
    public void dismissDropDown() {
        if (dropDownWindow != null && dropDownWindow.isShowing()) {
            dropDownWindow.dismiss();
            dropDownWindow = null;
        }
    }

    /**
     * Outside EPD, pager swiping in LibraryActivity is disabled while custom sort is enabled.
     */
    private void updateActivityDisplay() {
        if (activity != null
                && activity instanceof LibraryActivity
                && !EpdUtils.isEnabled()) {
            ((LibraryActivity) activity).setPagerSwipeEnabled(!isCustomSortEnabled());
        }
    }

    /**
     * The preference defaults to true, so the banner shows the first time in a LibraryActivity and
     * the preference is then set to false, which keeps it from showing again.
     */
    private void showCustomSortBannerIfNeeded() {
        boolean customSortBannerAvailable = PreferenceStore.getTutorialBoolean("pref_lib_custom_sort_shelf_banner_showed", true);
        if (activity != null
                && activity instanceof LibraryActivity
                && customSortBannerAvailable) {
            ((LibraryActivity) activity).showBanner(BannerSnackbar.BannerType.SHELF_CUSTOM_SORT_BANNER);
            PreferenceStore.setTutorialBoolean("pref_lib_custom_sort_shelf_banner_showed", false);
        }
    }

    /**
     * Disabling also stops a running spinner. The same flag blocks or unblocks a
     * ProductTouchListener.
     */
    private void setRefreshEnabled(boolean enable) {
        if (swipeRefreshLayout != null) {
            if (!enable && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }

            swipeRefreshLayout.setEnabled(enable);
        }

        if (getTouchListener() instanceof ProductTouchListener) {
            ((ProductTouchListener) getTouchListener()).setBlocked(!enable);
        }
    }

    /**
     * Disconnects the reorder callback from the adapter and detaches the ItemTouchHelper from any
     * list. Both steps are skipped for views without reordering.
     */
    private void releaseAdapterCallbacks() {
        if (touchHelperCallback != null) {
            touchHelperCallback.setListener(null);
        }

        if (touchHelper != null) {
            touchHelper.attachToRecyclerView(null);
        }
    }

    /**
     * Safe to call repeatedly. The switch's listener is replaced each time, and the divider shows
     * only with a download switch on EPD.
     */
    private void updateDownloadSwitch() {
        if (downloadedOnlySwitch != null) {
            downloadedOnlySwitch.setText(StringResources.library_title_downloaded_items_only_switch);
            downloadedOnlySwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> onDownloadSwitchChanged(compoundButton, isChecked));
            downloadedOnlySwitch.setVisibility(hasDownloadSwitch() ? View.VISIBLE : View.GONE);
        }

        if (filterBarDivider != null) {
            filterBarDivider.setVisibility(hasDownloadSwitch() && EpdUtils.isEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the switch state to viewModel.setSelectionMode.
     */
    private void onDownloadSwitchChanged(CompoundButton compoundButton, boolean isChecked) {
        viewModel.setSelectionMode(isChecked);
    }

    /**
     * Ties the fast scroll bar to the EPD page count: a single page removes it, and more pages
     * enable it with the GRID flag.
     */
    private final EpdListFooterView.Listener footerListener = new EpdListFooterView.Listener() {

        @Override
        public void onPageCountChanged(int newPageCount) {
            if (fastScrollBar == null) {
                return;
            }

            if (newPageCount == 1) {
                fastScrollBar.setListener(null, false);
            } else {
                fastScrollBar.setListener(cursorHelper.getScrollListener(), getCurrentViewType() == LibraryViewType.GRID);
            }
        }
    };

    /**
     * Called from posted manager callbacks with a new adapter. It lays out the list for the
     * current view type, sets headers, footer and reorder state, attaches the adapter, switches
     * between list and empty state, and finishes with scroll restore, accessibility setup and any
     * pending scroll.
     */
    protected void updateCursorView(@NonNull LibraryAdapter adapter, LibrarySection mediaType, SortOrder sortType) {
        // Progress is hidden before the guard, so an early return does not leave it showing.
        progressView.setVisibility(View.GONE);
        if (activity == null || recyclerView == null || viewModel == null) {
            Log.d(TAG, "onAdapterCreate(): context is null or mRecyclerView is null");
            return;
        }
        LibraryViewType viewType = getCurrentViewType();
        Log.d(TAG, getClass().getSimpleName() + " updateCursorView: mediaType=" + mediaType + ", sortType=" + sortType + ", count=" + adapter.getColumnCount());
        // Rows go to x and columns to y. Padding receives the row count; decorations receive the
        // column count.
        Point itemCount = computeItemGrid(viewType, mediaType);
        Rect padding = computePadding(activity, viewType, itemCount.x);
        recyclerView.setPadding(padding.left, padding.top, padding.right, padding.bottom);

        // The download switch counts as a header, so the decorations reserve header space for it
        // too.
        boolean hasHeader = hasHeaderTitle() || hasDownloadSwitch();
        boolean hasDividers = hasDividers() && showDividers();

        updateDecorations(viewType, hasHeader, hasDividers, itemCount.y);

        // Excluded keys are applied as adapter filters only while more can be loaded or this
        // titles type is empty.
        if (viewModel.canLoadMore() || viewModel.isEmptyFor(getTitlesType())) {
            adapter.setFilters(viewModel.getExcludedKeys());
        }

        // The adapter's getColumnCount value is passed to viewModel.setSortMode as it stands.
        viewModel.setSortMode(adapter.getColumnCount());

        // On EPD the subtitle goes into the separate sub header view, which is made taller for
        // manage-content screens. Without EPD it becomes an adapter header row, or a switch header
        // row when there is a download switch.
        if (EpdUtils.isEnabled()) {
            updateDownloadSwitch();
            if (!hasDownloadSwitch()) {
                String subtitle = viewModel.getSubtitle();
                if (DebugConfig.enabled) {
                    Log.d(TAG, getClass() + ".onAdapterCreate: headerTitle=" + subtitle);

                    if (viewModel instanceof LibraryViewModel) {
                        Log.d(TAG, getClass() + ".onAdapterCreate: stackProduct=" + ((LibraryViewModel) viewModel).getCurrentStack());
                    }
                }

                subHeaderTitle.setText(subtitle == null ? "" : subtitle);
                if (viewModel instanceof ManageContentViewModel) {
                    ViewGroup.LayoutParams layoutParams = subHeaderTitle.getLayoutParams();
                    layoutParams.height = activity.getResources().getDimensionPixelSize(DimensionIds.manage_content_sub_header_title_height);
                    subHeaderTitle.setLayoutParams(layoutParams);
                }
            }
            recyclerView.setBackgroundResource(ColorRes.solid_white);

        } else if (hasDownloadSwitch()) {
            adapter.setHeaderLayout(LayoutRes2.library_titles_switch_header_item);
            adapter.setSwitchHeaderEnabled(true);
            adapter.setHeader(hasHeader, getString(StringResources.library_title_downloaded_items_only_switch));
        } else {
            adapter.setSwitchHeaderEnabled(false);
            String subtitle = viewModel.getSubtitle();
            adapter.setHeader(hasHeader, subtitle == null ? "" : subtitle);
        }

        // Selection state and footer come from the view model. The footer uses the combined
        // divider flag and the subclass's click listener, which may be null.
        adapter.setSelectionState(viewModel.getSelectionState());
        adapter.setFooter(hasDividers, viewModel.getTitle(), createFooterClickListener());

        // Subclasses may wrap the adapter. From here on the wrapped one is configured and
        // attached.
        LibraryAdapter wrapped = wrapAdapter(adapter);
        layoutManager = createLayoutManager(activity, mediaType, viewType, sortType, itemCount.x, itemCount.y);
        wrapped.setViewType(viewType);
        configureAdapterLayout(activity, wrapped, viewType, mediaType, itemCount.x, itemCount.y);
        // The old adapter is read before the new one is set, so it can be handed the new adapter
        // below.
        LibraryAdapter previousAdapter = (LibraryAdapter) recyclerView.getAdapter();
        recyclerView.setLayoutManager(layoutManager);
        wrapped.setLayoutManager(layoutManager);

        // Custom sort needs a LibraryProductAdapter. The ItemTouchHelper is attached only without
        // EPD, and touchHelperCallback is expected to exist here.
        if (isCustomSortEnabled() && wrapped instanceof LibraryProductAdapter) {
            LibraryProductAdapter productAdapter = (LibraryProductAdapter) wrapped;
            productAdapter.setCustomSortMode(true);
            touchHelperCallback.setListener(productAdapter);
            if (!EpdUtils.isEnabled()) {
                touchHelper.attachToRecyclerView(recyclerView);
            }
            setRefreshEnabled(false);
        } else {
            releaseAdapterCallbacks();
            setRefreshEnabled(true);
        }

        // The raw cast is needed because LibraryAdapter is used here as an interface over a
        // RecyclerView.Adapter.
        recyclerView.setAdapter((RecyclerView.Adapter) wrapped);
        // The old adapter is given the new one through setAdapter; clearAdapter passes null to the
        // same method.
        if (previousAdapter != null && previousAdapter != wrapped) {
            previousAdapter.setAdapter(wrapped);
        }

        // The list is made INVISIBLE rather than GONE and the subclass shows its empty state.
        // Otherwise the empty state view is hidden and the list and footer are shown.
        if (shouldShowEmptyState()) {
            recyclerView.setVisibility(View.INVISIBLE);
            showEmptyState();
            if (footerView != null) {
                footerView.setVisibility(View.INVISIBLE);
            }
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyStateView.setVisibility(View.GONE);
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
        }

        // The filter bar shows the adapter's column count.
        filterBar.setCount(wrapped.getColumnCount());
        // The filter bar is shown when there are items and the current profile may see library
        // content. The ALL titles type always shows it.
        boolean showFilterBar = (wrapped.getColumnCount() > 0 && ProfileHelper.isCurrentProfileAllowed(activity))
                || LibraryViewModel2.ViewType.ALL == getTitlesType();
        filterBar.setVisibility(showFilterBar ? View.VISIBLE : View.GONE);
        updateDownloadSwitch();

        // On EPD the inner library_progress view is hidden as well as the outer progress view.
        if (EpdUtils.isEnabled()) {
            progressView.findViewById(ViewIds.library_progress).setVisibility(View.GONE);
        }
        progressView.setVisibility(View.GONE);
        // Runs after the adapter is set, so the clamp uses the new item count.
        restoreScrollPosition(itemCount);

        // Header and footer counts are captured at bind time. A later rebind with different counts
        // needs a new delegate.
        final int headerCount = wrapped.getHeaderCount();
        final int footerCount = wrapped.getFooterCount();
        recyclerView.setAccessibilityDelegateCompat(new RecyclerViewAccessibilityDelegate(recyclerView) {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Header and footer rows are not counted as collection rows.
                AccessibilityNodeInfoCompat.CollectionInfoCompat collectionInfo = info.getCollectionInfo();
                if (collectionInfo != null) {
                    // For example, 20 reported rows with 1 header and 1 footer are announced as
                    // 18. Column count, hierarchy and selection mode are copied unchanged.
                    info.setCollectionInfo(AccessibilityNodeInfoCompat.CollectionInfoCompat.obtain(
                            collectionInfo.getRowCount() - headerCount - footerCount, collectionInfo.getColumnCount(),
                            collectionInfo.isHierarchical(), collectionInfo.getSelectionMode()));
                }
            }

            @Override
            public boolean onRequestSendAccessibilityEvent(ViewGroup host, View child, AccessibilityEvent event) {
                // With accessibility off, events pass straight through without touching the touch
                // listeners.
                if (!AccessibilityUtils.isAccessibilityEnabled(activity)) {
                    Log.d(TAG, "onRequestSendAccessibilityEvent : Talkback is off. Return from here");
                    return super.onRequestSendAccessibilityEvent(host, child, event);
                }
                Log.d(TAG, "onRequestSendAccessibilityEvent : " + event);
                Log.bugReport(activity, TAG, "onRequestSendAccessibilityEvent : " + event);
                // Accessibility clicks are turned into a tap on the child through the active touch
                // listener. Long clicks become a long press only for a ProductTouchListener. The
                // event is always passed on afterwards.
                if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                    if (getTouchListener() instanceof ProductTouchListener) {
                        ((ProductTouchListener) getTouchListener()).setProductView(child);
                        ((ProductTouchListener) getTouchListener()).handleSingleTap();
                    } else if (getTouchListener() instanceof ManageItemClickListener) {
                        ((ManageItemClickListener) getTouchListener()).setSelectedView(child);
                        ((ManageItemClickListener) getTouchListener()).onTap();
                    }
                } else if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_LONG_CLICKED
                        && getTouchListener() instanceof ProductTouchListener) {
                    ((ProductTouchListener) getTouchListener()).setProductView(child);
                    ((ProductTouchListener) getTouchListener()).handleLongPress();
                }
                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        // The key is read into a local before the scroll, then the field is cleared, so it fires
        // only once per bind.
        String pendingKey = pendingScrollKey;
        if (pendingKey != null) {
            scrollToPendingItem(pendingKey);
            pendingScrollKey = null;
        }
    }

    /**
     * The default null gives the adapter footer no click action.
     */
    protected View.OnClickListener createFooterClickListener() {
        return null;
    }

    /**
     * Returns rows in x and columns in y, both computed by LibraryUtils for the activity, view
     * type and media type. Stack fragments get their own values.
     */
    protected Point computeItemGrid(@Nullable LibraryViewType collection, LibrarySection mediaType) {
        int r = LibraryUtils.gridRows(activity, collection, mediaType, this instanceof LibraryStackTitlesFragment);
        int c = LibraryUtils.gridColumns(activity, collection, mediaType, this instanceof LibraryStackTitlesFragment);
        return new Point(r, c);
    }

    /**
     * Default hook that returns the same adapter. Subclasses may return a wrapper.
     */
    protected LibraryAdapter wrapAdapter(LibraryAdapter adapter) {
        return adapter;
    }

    /**
     * Rebuilds padding, decorations, layout manager and product layout for the attached adapter
     * without changing its data or headers. It does nothing without a view, an activity or an
     * attached adapter.
     */
    public void rebindAdapter(LibrarySection mediaType) {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            LibraryAdapter libraryAdapter = (LibraryAdapter) adapter;
            if (activity != null && adapter != null) {
                LibraryViewType viewType = getCurrentViewType();
                SortOrder sortType = getCurrentSortType();
                Point itemCount = computeItemGrid(viewType, mediaType);
                Rect padding = computePadding(activity, viewType, itemCount.x);
                recyclerView.setPadding(padding.left, padding.top, padding.right, padding.bottom);
                updateDecorations(viewType, hasHeaderTitle() || hasDownloadSwitch(), hasDividers() && showDividers(), itemCount.y);
                layoutManager = createLayoutManager(activity, mediaType, viewType, sortType, itemCount.x, itemCount.y);
                // The adapter is detached while its view type and layout change and then
                // reattached with the new layout manager.
                recyclerView.setAdapter(null);
                libraryAdapter.setViewType(viewType);
                configureAdapterLayout(activity, libraryAdapter, viewType, mediaType, itemCount.x, itemCount.y);
                recyclerView.setLayoutManager(layoutManager);
                libraryAdapter.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
                restoreScrollPosition(itemCount);
            }
        }
    }

    /**
     * Clamps scrollPosition to the last item, aligns it to a page start on EPD, and scrolls unless
     * the result is 0. An EpdRecyclerView then refreshes its footer page.
     */
    private void restoreScrollPosition(Point itemCount) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int count = adapter == null ? 0 : adapter.getItemCount();
        // With 50 items, a stored 60 becomes 49. On EPD with 12 items per page this gives 49 - 49
        // % 12 = 48. With no items, it becomes 0 and no scroll happens.
        if (scrollPosition >= count) {
            scrollPosition = count != 0 ? count - 1 : 0;
        }
        int position;
        if (EpdUtils.isEnabled()) {
            // Align to the first item of the page.
            position = scrollPosition - scrollPosition % (itemCount.x * itemCount.y);
        } else {
            position = scrollPosition;
        }
        if (position != 0) {
            scrollToPageOffset(position);
        }
        if (recyclerView instanceof EpdRecyclerView) {
            ((EpdRecyclerView) recyclerView).updateFooterPage();
        }
    }

    /**
     * Non-EPD lists get only top padding equal to the filter header height. On EPD, left and right
     * come from dimensions and bottom is the list height modulo the given count.
     */
    private Rect computePadding(@NonNull Context context, @Nullable LibraryViewType collection, final int columnCount) {
        Rect r = new Rect();
        r.bottom = 0;
        r.right = 0;
        r.left = 0;

        try {
            if (EpdUtils.isEnabled()) {
                r.top = 0;
                r.left = context.getResources().getDimensionPixelSize(DimensionIds.library_recycler_padding_left);
                r.right = context.getResources().getDimensionPixelSize(DimensionIds.library_recycler_padding_right);
                // Callers pass the row count. For example, a height of 1000 with 3 rows gives a
                // bottom padding of 1000 % 3 = 1.
                r.bottom = (recyclerView.getHeight() % columnCount);
            } else {
                r.top = context.getResources().getDimensionPixelSize(DimensionIds.filter_header_height);
            }
        } catch (IllegalStateException exception) {
            // Ignored; the default padding is used.
        }

        return r;
    }

    /**
     * Divides the container evenly, then clamps when bounds are given, with x as the maximum and y
     * as the minimum.
     */
    private int computeItemSize(int containerSize, int itemCount, Point point) {
        int itemSize = containerSize / itemCount;
        if (point != null) {
            // For example, 1200 px over 8 rows is 150. With a maximum of 200 and a minimum of 120
            // it stays 150, while 4 rows give 300, which is clamped to 200.
            itemSize = Math.max(Math.min(itemSize, point.x), point.y);
        }
        return itemSize;
    }

    /**
     * Column width comes from LibraryUtils using the current orientation and a last argument of 0.
     */
    private int computeCoverWidth(Context context, RecyclerView container, final int columnCount) {
        return LibraryUtils.columnWidth(context, container, columnCount, context.getResources().getConfiguration().orientation, 0);
    }

    /**
     * Row height for lists with covers. The cover bounds apply only when not on EPD.
     */
    private int computeListHeight(ViewGroup container, int itemCount) {
        return computeItemSize(container.getHeight()
                , itemCount
                , EpdUtils.isEnabled() ? null : new Point(listCoverHeightMax, listCoverHeightMin));
    }

    private int computeListNoCoverHeight(ViewGroup container, int itemCount) {
        return computeItemSize(container.getHeight()
                , itemCount
                , EpdUtils.isEnabled() ? null : new Point(listNoCoverHeightMax, listNoCoverHeightMin));
    }

    /**
     * Saves the scroll position, shows progress when isMediaTypeHidden is true for the chosen
     * section, and closes the menu. The dismiss listener then clears dropDownWindow.
     */
    private void onMediaTypeSelected(AdapterView adapter, View view, int position, long id) {
        saveScrollPosition();

        // The list item id is used as an ordinal into LibrarySection.values(). CategoryAdapter ids
        // must therefore match enum ordinals, and the same holds for SortOrder below.
        LibrarySection type = LibrarySection.values()[(int) id];
        if (isMediaTypeHidden(type)) {
            progressView.setVisibility(View.VISIBLE);
        }

        dropDownWindow.dismiss();
    }

    /**
     * Same flow as the media menu, but for SortOrder, using isSortTypeHidden.
     */
    private void onSortTypeSelected(AdapterView adapter, View view, int position, long id) {
        saveScrollPosition();

        SortOrder type = SortOrder.values()[(int) id];
        if (isSortTypeHidden(type)) {
            progressView.setVisibility(View.VISIBLE);
        }

        dropDownWindow.dismiss();
    }

    /**
     * Opens the media-type menu anchored to the filter bar. It does nothing while a menu is open,
     * when there are no filter types, or when there is no activity.
     */
    private void showMediaTypeDropDown() {
        if (dropDownWindow != null) {
            return;
        }

        final List<LibrarySection> types = getFilterMediaTypes();
        if (types == null || types.size() == 0 || activity == null) {
            return;
        }
        dropDownWindow = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        dropDownWindow.setPopupTouchModal(true);

        ListView filterOptionsList = dropDownWindow.createListView((adapter, view, pos, id) -> {
            onMediaTypeSelected(adapter, view, pos, id);
        });

        // The highlighted row is the index of the current media section in the list. List.indexOf
        // returns -1 when the section is not in it.
        filterOptionsList.setAdapter(new CategoryAdapter(activity, LayoutRes2.item_type_filter_layout,
                LayoutRes2.item_type_filter_layout, types, 1,
                types.indexOf(viewModel.getItem(getTitlesType()).getValue())));
        // Styling also installs the dismiss listener that lets the next menu open.
        styleDropDown(filterOptionsList);
        dropDownWindow.showAtViewCentered(filterBar.getMediaTypeAnchor(), 0.0F, 10);
        dropDownWindow.applyDim();
    }

    /**
     * Sort menu counterpart to showMediaTypeDropDown, with the same guards. On EPD it also turns
     * off paged scrolling inside the list.
     */
    private void showSortTypeDropDown() {
        if (dropDownWindow != null) {
            return;
        }

        final List<SortOrder> types = getSortTypes();
        if (types == null || types.size() == 0 || activity == null) {
            return;
        }
        dropDownWindow = PopOver.create(activity, PopOver.PopOverStyle.MAIN_V5);
        dropDownWindow.setPopupTouchModal(true);

        ListView filterOptionsList = dropDownWindow.createListView((adapter, view, pos, id) -> {
            onSortTypeSelected(adapter, view, pos, id);
        });
        if (EpdUtils.isEnabled() && filterOptionsList instanceof EpdListView) {
            ((EpdListView) filterOptionsList).disableEpdScroll();
        }

        // The highlighted row is the index of the current sort in the list, or -1 when it is not
        // offered.
        filterOptionsList.setAdapter(new CategoryAdapter(activity, LayoutRes2.item_type_filter_layout,
                LayoutRes2.item_type_filter_layout, types, 2,
                types.indexOf(viewModel.getRecords(getTitlesType()).getValue())));
        styleDropDown(filterOptionsList);
        dropDownWindow.showAtViewCentered(filterBar.getSortTypeAnchor(), 0.0F, 10);
        dropDownWindow.applyDim();
    }

    /**
     * Reads the current profile and its permissions through the content resolver. It returns true
     * only for a child profile that has neither "entitleBooks" nor "viewSideloaded" permission and
     * that is on ALL, SHELVES or ARCHIVED, or on a manage screen launched to mark items completed
     * or not started.
     */
    private boolean checkKidsProfileAccess() {
        Log.d(TAG, "checkKidsProfileAndAccessReadPerm");

        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver());
        ProfileManager.ProfilePermissions permissions = ProfileManager.loadPermissionsAndPreferences(getContext(), profileInfo.profileId);

        if(profileInfo.isChild() && (!permissions.hasPermission("entitleBooks")
                && !permissions.hasPermission("viewSideloaded"))) {
            LiveData<LibrarySection> mediaTypeLiveData = viewModel.getItem(getTitlesType());
            LibrarySection mediaType = mediaTypeLiveData == null ? null : mediaTypeLiveData.getValue();
            Log.d(TAG, "checkKidsProfileAndAccessReadPerm : " + mediaType + " getTitlesType : " + getTitlesType());
            if(getTitlesType() != null && (LibraryViewModel2.ViewType.ALL == getTitlesType()
                    || LibraryViewModel2.ViewType.SHELVES == getTitlesType()
                    || LibraryViewModel2.ViewType.ARCHIVED == getTitlesType())) {
                return true;
            } else if(viewModel instanceof ManageContentViewModel
                    && (((ManageContentViewModel) viewModel).getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectMarkAsCompleted
                    || ((ManageContentViewModel) viewModel).getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectMarkAsNotStarted)) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Returns true only when this titles type has media-type LiveData, its value is DOCS, and the
     * system utility's folder check returns false.
     */
    private boolean isDocsWithoutNetwork() {
        LiveData<LibrarySection> data = viewModel.getItem(getTitlesType());
        LibrarySection librarySection = data == null ? null : (LibrarySection) data.getValue();
        if(data != null && LibrarySection.DOCS == librarySection) {
            if (NookSystemUtils.hasContentUriNookFolder(getContext())) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the soft keyboard, sizes the list, sets vertical padding and registers the dismiss
     * listener. It must run before the window is shown, because it uses dropDownWindow.
     */
    private void styleDropDown(ListView list) {
        try {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            // Ignored; there may be no focused view.
        }

        // On EPD the width fits the measured adapter content; otherwise it is a fixed dimension.
        ViewGroup.LayoutParams dropDownLayoutParams = list.getLayoutParams();
        if (EpdUtils.isEnabled()) {
            dropDownLayoutParams.width = ViewUtils.measureAdapterWidthWithMargin(getContext(),list.getAdapter());
        } else {
            dropDownLayoutParams.width = (int) getResources().getDimension(DimensionIds.filter_dropdown_width);
        }
        int maxDropDownHeight = activity.getResources().getDimensionPixelSize(DimensionIds.filter_dropdown_max_height);
        Integer multiWindowHeightDp = LibraryUtils.getScreenHeight(activity, true);
        Log.d(TAG, "maxDropDownHeight = " + maxDropDownHeight);
        Log.d(TAG, "multiWindowHeightDp = " + multiWindowHeightDp);
        // Height is capped by the screen height value only when that value is known and smaller
        // than the maximum drop-down height; otherwise the list wraps its content.
        if (multiWindowHeightDp != null && multiWindowHeightDp < maxDropDownHeight) {
            dropDownLayoutParams.height = multiWindowHeightDp;
        } else {
            dropDownLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        list.setLayoutParams(dropDownLayoutParams);

        // The padding_top dimension is used for both the top and the bottom padding.
        list.setPadding(0, getResources().getDimensionPixelSize(DimensionIds.filter_dropdown_padding_top), 0, getResources().getDimensionPixelSize(DimensionIds.filter_dropdown_padding_top));
        list.setFocusableInTouchMode(true);
        list.setDivider(null);
        list.setDividerHeight(0);
        dropDownWindow.setOnDismissListener(() -> clearDropDown());
    }

    /**
     * Cleared on dismiss so the show methods' guard lets the next menu open.
     */
    private void clearDropDown() {
        dropDownWindow = null;
    }

    private static final String TAG = "LibraryBaseFragment";
}
