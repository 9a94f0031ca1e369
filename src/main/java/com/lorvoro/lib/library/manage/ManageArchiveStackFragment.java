/*
 * Shows the titles of one stack on the manage-archive screen. The view model is the hosting
 * ManageArchiveActivity's manage controller, and the touch listener is that activity's presenter,
 * so the fragment only works inside that activity. onCreateView finds the button bar, the
 * select-all row and the TriBox. onActivityCreated runs after it in the fragment lifecycle; for a
 * shelf content source it reveals those views and keeps the TriBox and the list rows in step with
 * the view model's stack check state. Sort choices depend on what kind of stack product is shown,
 * and toolbar search text goes to the view model's searchByMode.
 */
package com.lorvoro.lib.library.manage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.library.LibraryAdapter;
import app.library.LibraryBaseFragment;
import app.library.LibraryViewModel2;
import app.library.LibraryViewModel2.ViewType;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.TriBox;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.stack.StackSortOptions;
import com.lorvoro.lib.library.view.ToolbarSearchView;
import com.lorvoro.view.ButtonBar;

import java.util.ArrayList;
import java.util.List;

public class ManageArchiveStackFragment extends LibraryBaseFragment {
    /**
     * Set in onCreateView and first read in onActivityCreated, which the lifecycle calls
     * afterwards.
     */
    private View selectAllView;
    private TriBox triBox;
    private ButtonBar buttonBar;

    @Override
    protected @IdRes
    int getBaseLayoutId() {
        return ViewIds.manage_archive_stack_base_layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        cursorHelper.setUseKeyData(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // viewModel comes from createViewModel; the type check guards the cast before any
        // manage-only call.
        if (viewModel instanceof ManageContentViewModel) {
            final ManageContentViewModel manageViewModel = (ManageContentViewModel) viewModel;
            // the stack actions are shown only for a shelf content source
            if (manageViewModel.getDataSource() instanceof ShelfContentInterface) {
                // The bar gets a height of 0 in its layout params before it is shown, so its final
                // size depends on how the parent lays out a zero-height child.
                ViewGroup.LayoutParams params = buttonBar.getLayoutParams();
                params.height = 0;
                buttonBar.setLayoutParams(params);
                buttonBar.setVisibility(View.VISIBLE);
                selectAllView.setVisibility(View.VISIBLE);
                // A tap selects or clears every stack title, using the box's checked state after
                // the click.
                triBox.setOnClickListener(v -> {
                    manageViewModel.selectAll(getActivity(), getTitlesType(), triBox.isChecked());
                });
                // The observer is tied to the view lifecycle, so it stops when the view is
                // destroyed. Each new state redraws every row so the check marks match, then
                // copies the state into the tri-state box.
                manageViewModel.getStackCheckState().observe(getViewLifecycleOwner(), state -> {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if(triBox != null) {
                        triBox.setState(state);
                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // If the base class builds no view, no lookups are done and the fields stay unset.
        if (rootView == null) {
            return null;
        }
        buttonBar = (ButtonBar) rootView.findViewById(ViewIds.button_bar);
        selectAllView = rootView.findViewById(ViewIds.select_all);
        triBox = rootView.findViewById(ViewIds.tribox);
        return rootView;
    }

    @Override
    protected void showEmptyState() {
        // An empty stack is shown with the general-error category, not a separate empty message.
        emptyStateView.setCategory(EmptyStateView.EmptyStateType.GENERAL_ERROR);
        emptyStateView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View.OnTouchListener getTouchListener() {
        // The cast fails with a ClassCastException if the host is not a ManageArchiveActivity.
        ManageArchiveActivity archiveActivity = (ManageArchiveActivity) getActivity();
        return archiveActivity.getPresenter();
    }

    @Override
    protected List<SortOrder> getSortTypes() {
        // Three title and recency orders are always offered, and at most one group of extras is
        // added. Periodical stack: 5 entries. Multi-author stack: 7 entries (author and series
        // orders). Single-series stack: 5 entries. Anything else, or a view model that is not a
        // ManageContentViewModel: just these 3.
        final List<SortOrder> sortTypes = new ArrayList<>();
        sortTypes.add(SortOrder.MOST_RECENT);
        sortTypes.add(SortOrder.TITLE_A_Z);
        sortTypes.add(SortOrder.TITLE_Z_A);
        final ManageContentViewModel contentVm = viewModel instanceof ManageContentViewModel
            ? (ManageContentViewModel) viewModel
            : null;
        if (contentVm != null) {
            final StackSortOptions.Companion rules = StackSortOptions.Companion;
            final boolean isPeriodical = rules.isPeriodicalStack(contentVm.getStackProduct());
            // Each flag is checked only when the ones before it are false. The flags are therefore
            // mutually exclusive, and later rules are not evaluated for a periodical stack.
            final boolean isMultiAuthor = !isPeriodical && rules.hasMultipleAuthors(contentVm.getStackProduct());
            final boolean isSingleSeries = !isPeriodical && !isMultiAuthor
                && rules.isSingleSeriesStack(contentVm.getStackProduct());
            if (isPeriodical) {
                sortTypes.add(SortOrder.NEWEST_OLDEST);
                sortTypes.add(SortOrder.OLDEST_NEWEST);
            } else if (isMultiAuthor) {
                sortTypes.add(SortOrder.AUTHOR_A_Z);
                sortTypes.add(SortOrder.AUTHOR_Z_A);
                sortTypes.add(SortOrder.SERIES_FIRST_LAST);
                sortTypes.add(SortOrder.SERIES_LAST_FIRST);
            } else if (isSingleSeries) {
                sortTypes.add(SortOrder.SERIES_FIRST_LAST);
                sortTypes.add(SortOrder.SERIES_LAST_FIRST);
            }
        }
        return sortTypes;
    }

    @Override
    protected ViewType getTitlesType() {
        return ViewType.STACK;
    }

    @Override
    protected LibraryAdapter wrapAdapter(LibraryAdapter adapter) {
        if (viewModel instanceof ManageContentViewModel && ! ((ManageContentViewModel) viewModel).isUnsupportedLibrary()) {
            // We do not want to do any manage operations in the Unsupported Library.
            adapter.setLoading(true);
        }
        // hasHeaderTitle always returns true here, so the header item layout is always applied.
        if (hasHeaderTitle()) {
            adapter.setLayoutRes(LayoutRes2.shelf_manage_content_header_item);
        }
        return adapter;
    }

    @Override
    protected LibraryViewModel2 createViewModel() {
        ManageArchiveActivity archiveActivity = (ManageArchiveActivity) getActivity();
        // The fragment and the activity share the same controller instance as the view model.
        return archiveActivity.getManageController();
    }

    @Override
    protected void applyMediaType(@Nullable LibrarySection section) {
        // do nothing
    }

    @Override
    protected void applySortType(SortOrder sortType) {
        // A sort change only updates the header text in this fragment.
        showSortHeader(sortType);
    }

    protected void showSortHeader(SortOrder sortType) {
        // A null sort leaves the existing header unchanged.
        if (sortType == null) {
            return;
        }

        // The first filter text is left empty. The second is the localized sort label and the
        // third is the sort order's toString.
        filterBar.setFilterTexts("", getResources().getString(StringResources.sort_header),
            sortType.toString());
    }

    @Override
    protected boolean hasHeaderTitle() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (viewModel instanceof ManageContentViewModel) {
            final ManageContentViewModel manageDelegate = (ManageContentViewModel) viewModel;
            MenuItem searchItem = menu.findItem(ViewIds.action_search);
            final ToolbarSearchView searchView = (ToolbarSearchView) searchItem.getActionView();
            if (searchView != null) {
                // Every text change re-runs the search for the STACK view type. Null text is
                // passed on as a null query.
                searchView.setOnTextChangedListener(text -> {
                    final String query = text == null ? null : text.toString();
                    manageDelegate.searchByMode(getContext(), getTitlesType(), query);
                });
                // Returning true from both callbacks lets the menu item expand and collapse, while
                // the search view is told about each change.
                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        searchView.onActionViewExpanded();
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searchView.onActionViewCollapsed();
                        return true;
                    }
                });
            } else {
                Log.e("ManageArchiveStackFragment", "Can't find ToolbarSearchView");
            }
        }
        // The base menu setup runs after the listeners are attached.
        super.onCreateOptionsMenu(menu, inflater);
    }
}
