/*
 * Shows the titles of one stack on the manage-content screen, where titles can be chosen and
 * confirmed with a Done action. The view model is the hosting ManageContentActivity's manage
 * delegate, while the touch listener is that activity's manage controller. The views found in
 * onCreateView are revealed in onActivityCreated for a shelf content source; on an EPD display the
 * button bar's size and visibility are left as they are. The tri-state box and the list rows
 * follow the view model's stack check state. The menu hides search, keeps Done visible except
 * while search is expanded, and restyles the Done title each time the menu is prepared.
 */
package com.lorvoro.lib.library.manage;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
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
import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.TriBox;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.stack.StackSortOptions;
import com.lorvoro.lib.library.view.ToolbarSearchView;
import com.lorvoro.view.ButtonBar;
import style.NookStyle;

import java.util.ArrayList;
import java.util.List;

public class ManageContentStackFragment extends LibraryBaseFragment {
    /**
     * Found in onCreateView and used in onActivityCreated, which the fragment lifecycle calls
     * afterwards.
     */
    private View mSelectAllView;
    private TriBox triBox;
    private ButtonBar mButtonBar;

    @Override
    protected @IdRes
    int getBaseLayoutId() {
        return ViewIds.manage_stack_base_layout;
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
        // The type check guards the cast, so a different view model skips all stack-selection
        // wiring.
        if (viewModel instanceof ManageContentViewModel) {
            final ManageContentViewModel manageViewModel = (ManageContentViewModel) viewModel;
            // the stack actions are shown only for a shelf content source
            if (manageViewModel.getDataSource() instanceof ShelfContentInterface) {
                ViewGroup.LayoutParams params = mButtonBar.getLayoutParams();
                // On an EPD display the bar keeps its layout params and visibility. Otherwise it
                // is given a height of 0 and made visible.
                if (!EpdUtils.isEnabled()) {
                    params.height = 0;
                    mButtonBar.setVisibility(View.VISIBLE);
                    mButtonBar.setLayoutParams(params);
                }
                mSelectAllView.setVisibility(View.VISIBLE);
                // A tap selects or clears every stack title, according to the box's checked state
                // after the click.
                triBox.setOnClickListener(v -> {
                    manageViewModel.selectAll(getActivity(), getTitlesType(), triBox.isChecked());
                });
                // The observer is bound to the view lifecycle. Each state change redraws every row
                // so check marks match, then mirrors the state in the tri-state box.
                manageViewModel.getStackCheckState().observe(getViewLifecycleOwner(), state -> {
                    final RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    if (triBox != null) {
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
        // With no root view from the base class, no lookups happen and the fields stay unset.
        if (rootView == null) {
            return null;
        }
        mButtonBar = (ButtonBar) rootView.findViewById(ViewIds.button_bar);
        mSelectAllView = rootView.findViewById(ViewIds.select_all);
        triBox = rootView.findViewById(ViewIds.tribox);
        return rootView;
    }

    @Override
    protected void showEmptyState() {
        // An empty stack is shown with the general-error category.
        emptyStateView.setCategory(EmptyStateView.EmptyStateType.GENERAL_ERROR);
        emptyStateView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View.OnTouchListener getTouchListener() {
        // The touch listener is the activity's manage controller, while createViewModel uses the
        // same activity's manage delegate. The cast fails if the host is another activity type.
        ManageContentActivity controller = (ManageContentActivity) getActivity();
        return controller.getManageController();
    }

    @Override
    protected List<SortOrder> getSortTypes() {
        // The list always starts with 3 orders and adds at most one group. Periodical stack: 5
        // entries. Multi-author stack: 7 entries. Single-series stack: 5 entries. Anything else,
        // or no ManageContentViewModel: 3 entries.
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
            // Later flags are evaluated only when the earlier ones are false, which keeps the
            // branches exclusive.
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
        // Titles are shown and the footer is hidden for every adapter this fragment wraps.
        adapter.setTitlesVisible(true);
        adapter.setFooterVisible(false);
        if (viewModel instanceof ManageContentViewModel && ! ((ManageContentViewModel) viewModel).isUnsupportedLibrary()) {
            // We do not want to do any manage operations in the Unsupported Library.
            adapter.setLoading(true);
        }
        // hasHeaderTitle always returns true, so the header item layout is always set.
        if (hasHeaderTitle()) {
            adapter.setLayoutRes(LayoutRes2.shelf_manage_content_header_item);
        }
        return adapter;
    }

    @Override
    protected LibraryViewModel2 createViewModel() {
        ManageContentActivity controller = (ManageContentActivity) getActivity();
        // The view model is the activity's delegate object, so selection state is shared with the
        // activity.
        return controller.getManageDelegate();
    }

    @Override
    protected void applyMediaType(@Nullable LibrarySection section) {
        // do nothing
    }

    @Override
    protected void applySortType(SortOrder sortType) {
        // Changing the sort here only refreshes the header text.
        showSortHeader(sortType);
    }

    protected void showSortHeader(SortOrder sortType) {
        // A null sort leaves the current header as it is.
        if (sortType == null) {
            return;
        }

        filterBar.setFilterTexts("", getResources().getString(StringResources.sort_header),
            sortType.toString());
    }

    @Override
    protected boolean hasHeaderTitle() {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Done confirms the assignment through the view model. The item is still passed to the
        // base class, and its result is returned.
        if (viewModel instanceof ManageContentViewModel) {
            if (id == ViewIds.action_done) {
                ((ManageContentViewModel) viewModel).confirmAssign(getActivity());
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        if (viewModel instanceof ManageContentViewModel) {
            final ManageContentViewModel manageDelegate = (ManageContentViewModel) viewModel;
            MenuItem searchItem = menu.findItem(ViewIds.action_search);
            // A null lookup result is handled here, so a menu without a search item falls through
            // to the error log.
            final ToolbarSearchView searchView = searchItem != null ? ((ToolbarSearchView) searchItem.getActionView()) : null;
            MenuItem doneItem = menu.findItem(ViewIds.action_done);
            // Done starts visible whenever the menu is created with a ManageContentViewModel.
            if (doneItem != null) {
                doneItem.setVisible(true);
            }

            if (searchView != null) {
                // Every text change searches within the STACK view type. Null text becomes a null
                // query.
                searchView.setOnTextChangedListener(text -> {
                    final String query = text == null ? null : text.toString();
                    manageDelegate.searchByMode(getContext(), getTitlesType(), query);
                });
                // Done is hidden while the search field is expanded and shown again on collapse.
                // Returning true lets the item change state.
                searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                    @Override
                    public boolean onMenuItemActionExpand(MenuItem item) {
                        searchView.onActionViewExpanded();
                        if (doneItem != null) doneItem.setVisible(false);
                        return true;
                    }

                    @Override
                    public boolean onMenuItemActionCollapse(MenuItem item) {
                        searchView.onActionViewCollapsed();
                        if (doneItem != null) doneItem.setVisible(true);
                        return true;
                    }
                });
            } else {
                Log.e("ManageContentStackFragment", "Can't find ToolbarSearchView");
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        // The base class prepares the menu first, so the changes below override it.
        super.onPrepareOptionsMenu(menu);
        if (viewModel instanceof ManageContentViewModel) {
            MenuItem searchItem = menu.findItem(ViewIds.action_search);
            if (searchItem != null) {
                // Search is hidden every time the menu is prepared, whatever onCreateOptionsMenu
                // set up.
                searchItem.setVisible(false);
            }
            final MenuItem doneItem = menu.findItem(ViewIds.action_done);
            if (doneItem != null) {
                // toString drops any spans from an earlier pass. The styles are rebuilt from plain
                // text on each prepare instead of being stacked.
                String doneString = doneItem.getTitle().toString();
                final Spannable styledText;
                // EPD: uppercase text, medium typeface, black, drawn at 80% of normal size.
                // Otherwise: original case, semibold typeface, the background colour, normal size.
                // Every span covers the whole title, from 0 to its length.
                if (EpdUtils.isEnabled()) {
                    styledText = new SpannableString(doneString.toUpperCase());
                    final Object typefaceSpan = NookStyle.createTypefaceSpan("lato_medium", 0);
                    // INCLUSIVE_EXCLUSIVE makes text inserted at the start take on the span, while
                    // text appended at the end does not.
                    styledText.setSpan(typefaceSpan, 0, styledText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Span to set text color
                    final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorRes.black));
                    styledText.setSpan(foregroundColorSpan, 0, styledText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    styledText.setSpan(
                        new RelativeSizeSpan(0.8F), 0, styledText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    doneItem.setTitle(styledText);
                } else {
                    styledText = new SpannableString(doneString);
                    final Object typefaceSpan = NookStyle.createTypefaceSpan("lato_semibold", 0);
                    styledText.setSpan(typefaceSpan, 0, styledText.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    // Span to set text color
                    final ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(ColorRes.background_color));
                    // INCLUSIVE_INCLUSIVE also extends the colour to text appended at the end.
                    styledText.setSpan(foregroundColorSpan, 0, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    doneItem.setTitle(styledText);
                }
            }
        }
    }
}
