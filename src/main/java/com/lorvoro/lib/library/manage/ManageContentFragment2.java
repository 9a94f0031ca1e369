/*
 * Drives one page of a content-management screen, in which the user picks library items, selects
 * all of them and confirms or cancels. The page is built on LibraryBaseFragment and is backed by a
 * ManageContentViewModel that it builds from its arguments. onCreateView looks up the button bar,
 * select-all row, tri-box and extra-info views. onActivityCreated then observes the view model's
 * LiveData and calls bindControls to wire the buttons, so those views must exist before it runs.
 * Profile checks can swap the content for a restriction message and hide the controls. On EPD
 * screens, full adapter refreshes are skipped and visible item views are updated directly.
 */
package com.lorvoro.lib.library.manage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.library.LibraryAdapter;
import app.library.LibraryBaseFragment;
import app.library.LibraryViewModel2;
import app.library.ShelfSnapshot;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.MenuIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shelf2.ScreenUtils;
import app.shelf2.ShelfAdapter;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.TriBox;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.view.ToolbarSearchView;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.productview.ProductItemView;
import com.lorvoro.view.ButtonBar;
import com.lorvoro.view.NookInfoButtonBar;

import java.util.List;

public class ManageContentFragment2 extends LibraryBaseFragment {

    private ButtonBar buttonBar;
    private View selectAllView;
    private TriBox triBox;
    private TextView extraInfoView;

    /**
     * True only when the view model is a ManageContentViewModel that is not in archive mode and
     * the current profile reports isChild. Without an activity the profile check is false.
     */
    private boolean isArchiveRestricted() {
        boolean isChild = getActivity() != null && ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver()).isChild();
        return viewModel instanceof ManageContentViewModel
                && !((ManageContentViewModel) viewModel).isArchiveMode()
                && isChild;
    }

    /**
     * Starts from the current profile's isChild result, which is false without an activity. For a
     * ManageContentViewModel it is ANDed with archive mode; any other view model keeps the profile
     * result alone.
     */
    private boolean isArchiveAllowed() {
        boolean isAdult = getActivity() != null && ProfileManager.getCurrentProfileInfo2(getActivity().getContentResolver()).isChild();
        if (viewModel instanceof ManageContentViewModel) {
            isAdult &= ((ManageContentViewModel) viewModel).isArchiveMode();
        }
        return isAdult;
    }

    /**
     * Any view model other than ManageContentViewModel reports false, so showEmptyState then picks
     * the ARCHIVE category.
     */
    private boolean isAllItemsMode() {
        if (viewModel instanceof ManageContentViewModel) {
            return !((ManageContentViewModel) viewModel).isArchiveMode();
        }
        return false;
    }

    private boolean isShelfContentMode() {
        if (viewModel instanceof ManageContentViewModel) {
            // The section LiveData is read with a null view type; only MY_SHELVES counts as shelf
            // content mode.
            return viewModel.getItem(null).getValue() == LibrarySection.MY_SHELVES;
        }
        return false;
    }

    private void onSelectAllClicked(View v) {
        // A footer click only marks the view model as refreshing; nothing else happens here.
        viewModel.setRefreshing(true);
    }

    @Override
    protected View.OnClickListener createFooterClickListener() {
        return v -> onSelectAllClicked(v);
    }

    @Override
    protected boolean isMediaTypeHidden(LibrarySection section) {
        // A section is hidden whenever the view model reports it can be added for the ALL view
        // type.
        return viewModel.canAdd(section, LibraryViewModel2.ViewType.ALL);
    }

    @Override
    protected Point computeItemGrid(LibraryViewType shelfStyle, LibrarySection mediaType) {
        // The grid span from ScreenUtils is used only for shelf content on non-EPD screens; every
        // other case uses the base grid.
        if(isShelfContentMode() && !EpdUtils.isEnabled()) {
            return ScreenUtils.computeGridSpan(getContext());
        } else {
            return super.computeItemGrid(shelfStyle, mediaType);
        }
    }

    /**
     * Observer for the change count. The tri-box and the filter bar count are driven by the
     * adapter's column count, not by the observed value.
     */
    private void onContentChanged(Integer count) {
        if (recyclerView.getAdapter() instanceof ShelfAdapter) {
            ShelfAdapter adapter = (ShelfAdapter) recyclerView.getAdapter();
            adapter.setFooter(hasDividers(), viewModel.getTitle(), createFooterClickListener());

            // Rebinds the adapter to whatever section the item LiveData currently holds, after the
            // footer has been reset.
            rebindAdapter((LibrarySection) viewModel.getItem(null).getValue());

            // With zero columns the select-all tri-box is disabled.
            triBox.setEnabled(adapter.getColumnCount() > 0);
            filterBar.setCount(adapter.getColumnCount());
        }
        // EPD screens skip the full refresh here.
        if (recyclerView.getAdapter() != null && !EpdUtils.isEnabled()) {
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    protected void showEmptyState() {
        // A child profile outside archive mode gets the restriction title and message, and the
        // selection controls are hidden. Otherwise the category is ALL_ITEMS or ARCHIVE. The view
        // is made visible on both paths.
        if (isArchiveRestricted()) {
            emptyStateView.showEmptyState(-1,
                    getString(StringResources.child_profile_not_allowed_to_archive_title),
                    getString(StringResources.child_profile_not_allowed_to_archive_message),
                    null,
                    null);
            hideControls();
        } else {
            emptyStateView.setCategory(isAllItemsMode()
                    ? EmptyStateView.EmptyStateType.ALL_ITEMS
                    : EmptyStateView.EmptyStateType.ARCHIVE);
        }
        emptyStateView.setVisibility(View.VISIBLE);
    }

    @Override
    protected List<LibrarySection> getFilterMediaTypes() {
        return (List<LibrarySection>) viewModel.getSelectedItems().getValue();
    }

    /**
     * A null or false value is ignored. When the view model holds a source intent, it is returned
     * as RESULT_OK; the activity finishes either way.
     */
    private void onSelectionDone(ManageContentViewModel vm, Boolean done) {
        if ((done != null) && done && (getActivity() != null)) {
            Intent intent = vm.getSourceIntent();
            if (intent != null) {
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    @Override
    protected boolean shouldShowEmptyState() {
        if(recyclerView.getAdapter() instanceof ShelfAdapter) {
            // Any non-zero column count means there is content, so the checks below are never
            // reached.
            if (((ShelfAdapter) (recyclerView.getAdapter())).getColumnCount() != 0) {
                return false;
            }
            if (((ShelfAdapter) (recyclerView.getAdapter())).getCursor() instanceof LimitedCursor) {
                ((LimitedCursor) (((ShelfAdapter) (recyclerView.getAdapter())).getCursor())).getWrappedCursor();
            }
        }
        // Otherwise the empty state shows when the adapter has zero items or when either profile
        // check holds. For example, in archive mode with isChild true, isArchiveAllowed is true
        // and the empty state shows even if items exist.
        return (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() == 0)
                || isArchiveRestricted()
                || isArchiveAllowed();
    }

    @Override
    protected View.OnTouchListener getTouchListener() {
        // The cast requires the host to be a ManageArchiveActivity; any other host throws
        // ClassCastException.
        return ((ManageArchiveActivity) getActivity()).getPresenter();
    }

    @Override
    protected List<SortOrder> getSortTypes() {
        if (viewModel instanceof ManageContentViewModel) {
            return ((ManageContentViewModel)viewModel).getSortOptions();
        }
        return null;
    }

    @Override
    protected LibraryViewModel2.ViewType getTitlesType() {
        // Outside shelf content mode this returns null, and that null is passed on as the view
        // type to view-model lookups and searches.
        if (isShelfContentMode()) {
            return LibraryViewModel2.ViewType.SHELVES;
        }
        return null;
    }

    @Override
    protected LibraryViewModel2 createViewModel() {
        // The factory receives this fragment's arguments, such as the bundle
        // ManageContentPagerAdapter builds per page.
        ManageViewModelFactory factory = new ManageViewModelFactory(getArguments());
        // The provider is scoped to this fragment, so each pager page gets its own view model.
        return new ViewModelProvider(this, factory).get(ManageContentViewModel.class);
    }

    @Override
    protected LibraryViewType getCurrentViewType() {
        if (isShelfContentMode()) {
            LibraryViewType type = viewModel.getCollections(getTitlesType()).getValue();
            // Shelf content never shows covers in list form: LIST becomes LIST_WITHOUT_COVER, and
            // other types pass through unchanged.
            if (type == LibraryViewType.LIST) {
                return LibraryViewType.LIST_WITHOUT_COVER;
            }
            return type;
        }
        return super.getCurrentViewType();
    }

    @Override
    protected boolean hasHeaderTitle() {
        return (viewModel instanceof ManageContentViewModel) && ((ManageContentViewModel)viewModel).isSearchAvailable();
    }

    @Override
    protected LibraryAdapter wrapAdapter(LibraryAdapter adapter) {
        // The adapter starts in loading state unless the view model reports an unsupported
        // library.
        if (viewModel instanceof ManageContentViewModel
                && !((ManageContentViewModel)viewModel).isUnsupportedLibrary()) {
            adapter.setLoading(true);
        }
        if (hasHeaderTitle()) {
            adapter.setLayoutRes(LayoutRes2.shelf_manage_content_header_item);
        }
        return adapter;
    }

    @Override
    protected void updateCursorView(@NonNull LibraryAdapter adapter, LibrarySection section, SortOrder sortOrder) {
        // The footer is hidden before the base class rebinds the cursor.
        adapter.setFooterVisible(false);
        super.updateCursorView(adapter, section, sortOrder);
        // The tri-box is usable only when the cursor helper has rows.
        triBox.setEnabled(!cursorHelper.isEmpty());
        if (isArchiveRestricted() || isArchiveAllowed()) {
            hideControls();
        }
    }

    @Override
    protected void applySortType(SortOrder sort) {
        // With a single library the section is passed as null, so the header shows the generic
        // sort text instead of a section name.
        updateHeader(
                (viewModel instanceof ManageContentViewModel && !((ManageContentViewModel) viewModel).hasMultipleLibraries()) ? null : viewModel.getItem(getTitlesType()).getValue(),
                sort);
    }

    private void updateHeader(LibrarySection section, SortOrder sort) {
        // Without a sort order the header is left as it is.
        if (sort == null) {
            return;
        }

        CharSequence headerText;
        // With a null section the filter texts are empty, the sort_header string and the sort
        // name. Otherwise they are the section name, "by" and the sort name.
        if (section == null) {
            headerText = getResources().getString(StringResources.sort_header);
            filterBar.setFilterTexts("", headerText.toString(), sort.toString());
        } else {
            filterBar.setFilterTexts(section.toString(), "by", sort.toString());
        }
    }

    @Override
    protected void applyMediaType(LibrarySection section) {
        // The sort order is read from the getRecords LiveData and cast to SortOrder;
        // single-library setups again get a null section.
        updateHeader( ((viewModel instanceof ManageContentViewModel && !((ManageContentViewModel)viewModel).hasMultipleLibraries())
                ? null
                        : section),
                (SortOrder)viewModel.getRecords(getTitlesType()).getValue());
    }

    @Override
    @IdRes
    protected int getBaseLayoutId() {
        return ViewIds.manage_archive_base_layout;
    }

    /**
     * Registers this page's view model as the host's state handler, but only when the host is a
     * ManageArchiveActivity.
     */
    private void notifyArchiveActivity() {
        if (getActivity() instanceof ManageArchiveActivity) {
            if (viewModel instanceof ManageContentViewModel) {
                ((ManageArchiveActivity) getActivity()).setStateHandler((ManageContentViewModel) viewModel);
            }
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Requests the options menu before the base layout is inflated.
        setHasOptionsMenu(true);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // If the base returns no view, the control fields stay null.
        if (rootView == null) {
            return null;
        }
        buttonBar = rootView.findViewById(ViewIds.button_bar);
        selectAllView = rootView.findViewById(ViewIds.select_all);
        triBox = rootView.findViewById(ViewIds.tribox);
        extraInfoView = rootView.findViewById(ViewIds.extra_info);

        return rootView;
    }

    @Override
    protected int adjustGridWidth(int sizePx, boolean hasLabel) {
        // Non-EPD sizes pass through. On EPD a dimension is subtracted that depends on whether the
        // item has a label; for example, 200 px minus an adjustment of 12 px gives 188 px.
        return !EpdUtils.isEnabled() ? sizePx
                : sizePx - getResources().getDimensionPixelSize(
                        (hasLabel
                                ? DimensionIds.manage_content_grid_item_adjust_width
                                : DimensionIds.manage_content_grid_item_adjust_width_no_label));
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (viewModel instanceof ManageContentViewModel) {
            ManageContentViewModel vm = (ManageContentViewModel)viewModel;
            // Observers are bound to the view lifecycle, so they stop when the view is destroyed.
            vm.getChangeCount().observe(getViewLifecycleOwner(), this::onContentChanged);
            vm.getFinished().observe(getViewLifecycleOwner(), done -> onSelectionDone(vm, done));
            // Two-column mode is turned on only when the view model reports it can manage.
            if (vm.canManage()) {
                setTwoColumnMode(true);
            }
            ShelfSnapshot snapshot = vm.getHeader(null).getValue();
            // canRemoveCollection runs only when the header snapshot exists and has keys.
            if (((snapshot == null) ? null : snapshot.getKeys()) != null) {
                vm.canRemoveCollection(vm.getCollections(null).getValue(), null);
            }
        }
        // Controls are wired after the observers above are registered.
        bindControls();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables key data on the cursor helper right after base creation.
        cursorHelper.setUseKeyData(true);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (viewModel instanceof ManageContentViewModel) {
            ManageContentViewModel vm = (ManageContentViewModel) viewModel;
            // Only the SelectShelfContent launch mode gets the search menu.
            if (vm.getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectShelfContent) {
                inflater.inflate(MenuIds.manage_shelf_content, menu);
                MenuItem item = menu.findItem(ViewIds.action_search);
                ToolbarSearchView searchView = (ToolbarSearchView)item.getActionView();
                if (searchView != null) {
                    // Every text change is forwarded to searchByMode.
                    searchView.setOnTextChangedListener(
                            text -> onSearchTextChanged(vm, text));
                    // Expand and collapse are passed to the search view; returning true lets the
                    // menu item expand or collapse.
                    item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                        @Override
                        public boolean onMenuItemActionCollapse(MenuItem item) {
                            searchView.onActionViewCollapsed();
                            return true;
                        }

                        @Override
                        public boolean onMenuItemActionExpand(MenuItem item) {
                            searchView.onActionViewExpanded();
                            return true;
                        }
                    });
                } else {
                    // Without a search view the menu stays inflated but search has no listener.
                    Log.e("LibraryBaseFragment", "Can't find ToolbarSearchView");
                }
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void onSearchTextChanged(ManageContentViewModel vm, CharSequence text) {
        // A null text is passed on as null rather than as an empty string.
        vm.searchByMode(getContext(), getTitlesType(), (text == null) ? null : text.toString());
    }

    /**
     * Reads the tri-box after its click and applies that state to every item through the view
     * model.
     */
    private void onSelectAllChecked(ManageContentViewModel vm, View v) {
        boolean isChecked = triBox.isChecked();
        vm.selectAll(getActivity(), getTitlesType(), isChecked);

        // On EPD, sync the visible item views with the triBox directly
        if (EpdUtils.isEnabled()) {
            // EPD screens skip notifyDataSetChanged in onTriBoxStateChanged, so the visible rows
            // are checked or unchecked here instead.
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View view = recyclerView.getChildAt(i);
                if (view instanceof ProductItemView) {
                    ((ProductItemView) view).setChecked(isChecked);
                }
            }
        }

    }

    private void updateExtraInfo(String text) {
        // On EPD the text goes to the button bar, but only when it is a NookInfoButtonBar; other
        // bar types ignore it. Other screens use the extra-info view.
        if (EpdUtils.isEnabled()) {
            if (buttonBar instanceof NookInfoButtonBar) {
                ((NookInfoButtonBar) buttonBar).setExtraInfoButtonPositive(text);
            }
        } else {
            extraInfoView.setText(text);
        }
    }

    private void onCancelClicked(View v) {
        Activity parent = requireActivity();
        // Cancel behaves exactly like the back button.
        parent.onBackPressed();
    }

    private void onPositiveClicked(ManageContentViewModel vm, View v) {
        if (getActivity() != null && isAdded()) {
            // Long.MIN_VALUE is the default when no profile id was passed. The sync-start
            // broadcast is sent before the assignment is confirmed.
            long spid = getArguments().getLong("selected_profile_id", Long.MIN_VALUE);
            ProfileHelper.broadcastSyncStart(getActivity(), spid);
            vm.confirmAssign(getActivity());
        }
    }

    private void updatePositiveEnabled(Boolean enabled) {
        // A null value counts as disabled.
        buttonBar.setButtonPositiveEnabled((enabled != null) && enabled);
    }

    private void onTriBoxStateChanged(TriBox.State state) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        // Non-EPD screens redraw every row; the tri-box always mirrors the state from the view
        // model.
        if ((adapter != null) && !EpdUtils.isEnabled()) {
            adapter.notifyDataSetChanged();
        }
        if (triBox != null) {
            triBox.setState(state);
        }
    }

    private void bindControls() {
        if (viewModel instanceof ManageContentViewModel) {
            ManageContentViewModel vm = (ManageContentViewModel) viewModel;
            // The select-all row, tri-box click handler and subtitle appear only while a sync is
            // pending.
            if (vm.isPendingSync()) {
                selectAllView.setVisibility(View.VISIBLE);
                triBox.setOnClickListener(v -> onSelectAllChecked(vm, v));
                vm.getSubtitleText().observe(getViewLifecycleOwner(),
                        text -> updateExtraInfo(text));
            }
            // The cancel and confirm buttons are always wired for a ManageContentViewModel.
            buttonBar.setVisibility(View.VISIBLE);
            buttonBar.setButtonNegative(StringResources.cancel_label);
            buttonBar.setButtonNegativeOnClickListener(this::onCancelClicked);
            buttonBar.setButtonPositiveOnClickListener(v -> onPositiveClicked(vm, v));
            // The positive button's label follows the header text LiveData, and its enabled state
            // follows getHasResults.
            vm.getHeaderText().observe(getViewLifecycleOwner(), buttonBar::setButtonPositive);
            vm.getHasResults().observe(getViewLifecycleOwner(), enabled -> updatePositiveEnabled(enabled));
            vm.getCheckState().observe(getViewLifecycleOwner(), state -> onTriBoxStateChanged(state));
        }
    }

    private void hideControls() {
        // Hides select-all, the filter bar and the button bar together.
        selectAllView.setVisibility(View.GONE);
        filterBar.setVisibility(View.GONE);
        buttonBar.setVisibility(View.GONE);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When a pager page becomes visible, it hands its view model to the host activity.
        if (isVisibleToUser) {
            notifyArchiveActivity();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a page that is both visible and hinted visible re-registers on resume, so
        // off-screen pages do not replace the handler.
        if (isVisible() && getUserVisibleHint()) {
            notifyArchiveActivity();
        }
    }
}
