/*
 * Shows the titles of a library stack or shelf by filling in the hooks that LibraryBaseFragment
 * asks for: layout, sort choices, view type, divider rule, header and adapter setup. It shares the
 * activity-scoped LibraryViewModel. That model's stacking, stack-type and filter flags decide
 * which sort orders, menu items and dividers appear. A sort change goes from applySortType to
 * onSortChanged, which rewrites the filter bar header. For custom sort it also schedules a tip
 * popup anchored to the filter bar's edit button, shown while a tutorial flag is set. Shelf menu
 * actions go to the hosting LibraryActivity's product handler, together with the view model's
 * current stack.
 */
package com.lorvoro.lib.library.stack;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.library.LibraryAdapter;
import app.library.LibraryBaseFragment;
import app.library.LibraryViewModel2;
import app.resources4.MenuIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.PopOver;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;

import java.util.ArrayList;
import java.util.List;

public class LibraryStackTitlesFragment extends LibraryBaseFragment {
    /**
     * Used as the context for the tip popup and for its message string.
     */
    private LibraryActivity libraryActivity;
    /**
     * Created lazily by showCustomSortHint and reused for later hints; it is dismissed and cleared
     * in onDestroy.
     */
    private PopOver tipPopup;

    @Override
    protected @IdRes
    int getBaseLayoutId() {
        return ViewIds.library_stack_base_layout;
    }

    @Override
    protected View.OnClickListener createFooterClickListener() {
        // The footer button starts edit mode on the activity's library fragment.
        return this::onEditButtonClicked;
    }

    @Override
    protected void showEmptyState() {
        // The empty state uses the general-error category whichever filters are active.
        emptyStateView.setCategory(EmptyStateView.EmptyStateType.GENERAL_ERROR);
        emptyStateView.setVisibility(View.VISIBLE);
    }

    @Override
    protected View.OnTouchListener getTouchListener() {
        // Returns null under any other activity, and also when the fragment is not attached,
        // because getActivity() is then null.
        if (getActivity() instanceof LibraryActivity) {
            return ((LibraryActivity) getActivity()).getTouchListener();
        } else {
            return null;
        }
    }
    /**
     * Get the list of sort orders for this activity/fragment.
     */
    @Override
    protected List<SortOrder> getSortTypes() {
        // MOST_RECENT is always first. The title plus stack-specific list is used when the model
        // is not a LibraryViewModel, when stacking is not allowed, or when library stacks and
        // shelf stacks are both on. Otherwise only TITLE, AUTHOR and CUSTOM follow. Example:
        // stacking allowed with stacks off gives MOST_RECENT, TITLE, AUTHOR, CUSTOM.
        ArrayList<SortOrder> list = new ArrayList<>();
        list.add(SortOrder.MOST_RECENT);
        if (!(viewModel instanceof LibraryViewModel) || !((LibraryViewModel)viewModel).isStackingAllowed() ||
             (((LibraryViewModel)viewModel).isStacksEnabled() && NookSystemUtils.isShelfStacksEnabled(getActivity()))) {
            list.add(SortOrder.TITLE_A_Z);
            list.add(SortOrder.TITLE_Z_A);
            // Only one extra group is added. Periodical stacks win over author stacks, and author
            // stacks over series stacks. The author group also brings both series orders.
            if (((LibraryViewModel) viewModel).hasPeriodicalStacks()) {
                list.add(SortOrder.NEWEST_OLDEST);
                list.add(SortOrder.OLDEST_NEWEST);
            } else if (((LibraryViewModel) viewModel).isAuthorStacksEnabled()) {
                list.add(SortOrder.AUTHOR_A_Z);
                list.add(SortOrder.AUTHOR_Z_A);
                list.add(SortOrder.SERIES_FIRST_LAST);
                list.add(SortOrder.SERIES_LAST_FIRST);
            } else if (((LibraryViewModel) viewModel).hasSeriesStacks()) {
                list.add(SortOrder.SERIES_FIRST_LAST);
                list.add(SortOrder.SERIES_LAST_FIRST);
            }
        } else {
            list.add(SortOrder.TITLE);
            list.add(SortOrder.AUTHOR);
            list.add(SortOrder.CUSTOM);
        }
        return list;
    }
    /***
     * returns the stacks view type of the view model, STACK by default
     */
    @Override
    protected LibraryViewModel2.ViewType getTitlesType() {
        if(viewModel instanceof LibraryViewModel){
            return ((LibraryViewModel)viewModel).getStacksViewType();
        }
        return LibraryViewModel2.ViewType.STACK;
    }
    /***
     * creates a view model
     */
    @Override
    protected LibraryViewModel2 createViewModel() {
        ViewModelProvider provider = new ViewModelProvider(requireActivity());
        LibraryViewModel viewModel = provider.get(LibraryViewModel.class);
        return viewModel;
    }
    @Override
    protected boolean isCustomSortEnabled() {
        // Custom sort counts as enabled only while the SHELVES_STACK records value is CUSTOM and
        // the filter bar is in its custom-sort edit mode.
        return viewModel.getRecords(LibraryViewModel2.ViewType.SHELVES_STACK).getValue() == SortOrder.CUSTOM && filterBar.isInCustomSortEditMode();
    }

    protected void onSortChanged(SortOrder sortType) {
        // A null sort leaves the header unchanged and schedules no tip.
        if(null == sortType){
            return;
        }
            // The first filter text is cleared; the other two show the sort header label and the
            // sort's toString().
            filterBar.setFilterTexts("", getResources().getString(
                    StringResources.sort_header), sortType.toString());
            // Only CUSTOM schedules the edit-button tip.
            if(SortOrder.CUSTOM == sortType) {
                showCustomSortHintDelayed();
            }
    }
    @Override
    protected boolean hasDividers() {
        // This rule applies only when stacking is not allowed and the archive is not shown. A null
        // LiveData value counts both as not TRUE and as not FALSE. Dividers are dropped only if
        // the downloaded, annotated and unread values are all not TRUE and the samples,
        // items-in-shelves and unsupported values are all not FALSE. Example: with all six unset
        // this returns false; with downloaded-only TRUE it returns true.
        if (viewModel instanceof LibraryViewModel && !((LibraryViewModel) viewModel).isStackingAllowed()) {
            if (Boolean.TRUE != ((LibraryViewModel) viewModel).getArchiveShownLive().getValue()) {
                if (Boolean.TRUE != ((LibraryViewModel) viewModel).getShowDownloadedOnlyLive().getValue()
                        && Boolean.TRUE != ((LibraryViewModel) viewModel).getShowAnnotatedOnlyLive().getValue()
                        && Boolean.TRUE != ((LibraryViewModel) viewModel).getShowUnreadOnlyLive().getValue()) {
                    if (Boolean.FALSE != ((LibraryViewModel) viewModel).getShowSamplesOnlyLive().getValue()
                            && Boolean.FALSE != ((LibraryViewModel) viewModel).getShowItemsInShelvesLive().getValue()
                            && Boolean.FALSE != ((LibraryViewModel) viewModel).getShowUnsupportedOnlyLive().getValue()) {
                        return false;
                    }
                }
                return true;
            }
        }
        // When stacking is allowed, the archive is shown, or the model is of another type, the
        // base class decides.
        return super.hasDividers();
    }

    @Override
    protected boolean hasHeaderTitle() {
        return true;
    }

    @Override
    protected void updateCursorView(@NonNull LibraryAdapter adapter, LibrarySection shelfSection, SortOrder sort) {
        // Without a model the base update is skipped as well, so the adapter is left untouched.
        if (viewModel == null) {
            return;
        }
        // Set before the base update so that the update sees the current periodical-stack state.
        twoColumnMode = ((LibraryViewModel) viewModel).hasPeriodicalStacks();

        super.updateCursorView(adapter, shelfSection, sort);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // libraryActivity stays null unless the context is a LibraryActivity. showCustomSortHint then returns early.
        if (context instanceof LibraryActivity) {
            libraryActivity = (LibraryActivity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Key data is switched on during creation, which runs before the fragment's view exists.
        cursorHelper.setUseKeyData(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NonNull MenuInflater inflater) {
        // The menu is cleared first so no earlier items remain. The shelf menu is inflated only
        // when stacking is allowed, and the base class may add items after it.
        menu.clear();
        if ((viewModel instanceof LibraryViewModel) && (((LibraryViewModel) viewModel).isStackingAllowed())) {
            inflater.inflate(MenuIds.library_shelf_stack, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A showing tip is dismissed before the reference is dropped. A delayed showCustomSortHint
        // that runs later returns early because the fragment is no longer visible.
        if (null != tipPopup && tipPopup.isShowing()) {
            tipPopup.dismiss();
        }
        tipPopup = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // Shelf actions are handled only inside a LibraryActivity with a LibraryViewModel;
        // anything else goes to the base class.
        if ((getActivity() instanceof LibraryActivity) && (viewModel instanceof LibraryViewModel)) {
            LibraryProductHandler handler = ((LibraryActivity) getActivity()).getLibraryActions();
            // This local variable shadows the field, with the cast type.
            LibraryViewModel viewModel = (LibraryViewModel) this.viewModel;
            if(null != viewModel) {
                Log.d("LibraryStackTitlesFragment", "viewModel.getShelfProduct() = " + viewModel.getCurrentStack());
            }
            // Each shelf action passes the model's current stack to the activity's handler and
            // returns true to consume the item.
            if (itemId == ViewIds.action_shelf_content) {
                Log.d("LibraryStackTitlesFragment", "onManageShelf");
                handler.manageShelf(viewModel.getCurrentStack());
                return true;
            } else if (itemId == ViewIds.action_rename_shelf) {
                Log.d("LibraryStackTitlesFragment", "onRenameShelf");
                handler.renameShelf(viewModel.getCurrentStack());
                return true;
            } else if (itemId == ViewIds.action_remove_shelf) {
                Log.d("LibraryStackTitlesFragment", "onRemoveShelf");
                handler.removeShelf(viewModel.getCurrentStack());
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void applySortType(SortOrder sortOrder) {
        // The filter panel is closed before the header text changes.
        closeFilterIfOpen();
        onSortChanged(sortOrder);
    }

    @Override
    protected void applyMediaType(LibrarySection section) {
        // The media type is not applied here.
    }

    @Override
    protected void onViewTypeUpdated(LibraryViewType viewType) {
        // Base handling runs first, then the filter panel is closed.
        super.onViewTypeUpdated(viewType);
        closeFilterIfOpen();
    }

    private void showCustomSortHintDelayed(){
        // The tip is scheduled while the tutorial flag is set (true when never written) or while a
        // tip is on screen. So choosing CUSTOM again re-shows a visible tip even after the flag
        // has been cleared.
        if(PreferenceStore.getTutorialBoolean("pref_lib_new_custom_sort_shelf_hint", true) ||
            (null != tipPopup && tipPopup.isShowing())) {
            // A showing tip is dismissed now and shown again after the delay.
            if (null != tipPopup && tipPopup.isShowing()) {
                tipPopup.dismiss();
            }
            // The Handler posts to the calling thread's looper. After 500 ms the host and
            // visibility are checked again.
            new Handler().postDelayed(this::showCustomSortHint, 500);
        }
    }
    private void showCustomSortHint(){
        if(libraryActivity == null || !isVisible()){
            return; // not visible to user
        }
        View editButton = filterBar.getEditButtonAnchor();
        if(null == editButton){
            return;
        }
        // The flag is cleared only once an anchor exists, so an early return keeps the hint
        // pending for the next CUSTOM selection.
        PreferenceStore.setTutorialBoolean("pref_lib_new_custom_sort_shelf_hint", false);
        int[] win_xy = new int[2];
        editButton.getLocationInWindow(win_xy);
        // The anchor is in window coordinates. Example: a button at (100, 40) sized 60x30 gives
        // (100, 40, 160, 70). After the two adjustments below, top is 0 and bottom is 70 - 10 =
        // 60.
        final Rect rect = new Rect(win_xy[0], win_xy[1], win_xy[0]+editButton.getWidth(), win_xy[1] + editButton.getHeight());
        // stretch the anchor to the top of the window and trim a third of the button height from the bottom
        rect.top = 0;
        rect.bottom -= (editButton.getHeight() / 3);
        if(null == tipPopup) {
            // Built once with the host activity and then reused; the null check after it covers
            // create returning null.
            tipPopup = PopOver.create(libraryActivity, PopOver.PopOverStyle.TIP_V5);
        }
        if(null != tipPopup) {
            tipPopup.setMessage(libraryActivity.getString(StringResources.library_new_custom_sort_shelf_list_tip_text));
            // Showing is posted to the button's own queue, so it runs after work already queued on
            // that view.
            editButton.post(() -> showTipAt(editButton, rect));
        }
    }

    private void showTipAt(View editButton, Rect rect){
        tipPopup.showAtRect(editButton, rect);
    }

    private void onEditButtonClicked(View view){
        // Only a LibraryActivity host can start edit mode; under any other host the click does
        // nothing.
        if(getActivity() instanceof LibraryActivity){
            ((LibraryActivity) getActivity()).getLibraryFragment().startEditMode();
        }
    }

    @Override
    protected LibraryAdapter wrapAdapter(LibraryAdapter adapter) {
        if (((LibraryViewModel)viewModel).isStackingAllowed()) {
            // With stacking allowed, the adapter shows titles and starts in the loading state.
            adapter.setTitlesVisible(true);
            adapter.setLoading(true);
        }
        return adapter;
    }
}
