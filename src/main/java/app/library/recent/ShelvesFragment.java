/*
 * Shows the library's shelves section on top of the shared library fragment base, fixing the view
 * model key, sort choices, grid size, empty state and menu for shelves. The hosting
 * LibraryActivity, kept from onAttach to onDetach, supplies the touch listener, the menu actions
 * and the hint popup's context. One-time tutorial tips anchor to the new-shelf menu item or, under
 * custom sort, to the filter bar's edit button. Each tip clears its preference when shown, and
 * dismissing the first tip can chain the custom-sort tip.
 */
package app.library.recent;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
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

import com.bn.nook.util.PreferenceStore;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.PopOver;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.stack.LibraryActivity;
import com.lorvoro.lib.library.stack.LibraryViewModel;
import com.lorvoro.lib.library.SortOrder;

import app.resources4.ViewIds;
import app.resources4.MenuIds;
import app.resources4.StringResources;

import app.entitlements.ProfileManager;

import java.util.Arrays;
import java.util.List;

import library.adapter.LibraryProductAdapter;

import app.library.LibraryBaseFragment;
import app.library.LibraryViewModel2;

import app.library.ui.LibraryUtils;

public class ShelvesFragment extends LibraryBaseFragment {
    /**
     * Sort choices offered for shelves, in this order. CUSTOM also drives the custom-sort tip and
     * the edit-mode check.
     */
    private static final SortOrder[] shelfSortOptions = new SortOrder[]{
            SortOrder.MOST_RECENT,
            SortOrder.SHELF_NAME,
            SortOrder.SHELF_NAME_Z_A,
            SortOrder.CUSTOM,
    };

    private LibraryActivity libraryActivity;
    /**
     * Tip currently created or showing, or null. It is cleared on dismissal and in onDestroy.
     */
    private PopOver hintPopup;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Any Activity is cast to LibraryActivity, so hosting this fragment in another Activity
        // type throws ClassCastException.
        if (context instanceof Activity) {
            libraryActivity = (LibraryActivity) context;
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-runs the new-shelf tip check after a configuration change, so an open tip is
        // dismissed and placed again against the new layout.
        showShelfHint(false);
    }

    @Override
    protected void onViewTypeUpdated(LibraryViewType libraryViewType) {
        super.onViewTypeUpdated(libraryViewType);
        closeFilterIfOpen();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        setTwoColumnMode(true);

        cursorHelper.setUseKeyData(true);
    }

    @Override
    @IdRes
    protected int getBaseLayoutId() {
        return ViewIds.library_shelves_base_layout;
    }

    /**
     * Shelves apply no media type, so this override does nothing.
     */
    @Override
    protected void applyMediaType(LibrarySection librarySection) {
    }

    @Override
    protected Point computeItemGrid(LibraryViewType viewType, LibrarySection section) {
        // Without EPD, the grid comes from the adapter's metrics for this activity; with EPD, the
        // base class grid is kept.
        if (!EpdUtils.isEnabled()) {
            return LibraryProductAdapter.metricsHelper.getGridSize(this.libraryActivity);
        }
        return super.computeItemGrid(viewType, section);
    }

    @Override
    protected void showEmptyState() {
        emptyStateView.setCategory(EmptyStateView.EmptyStateType.SHELVES);
        emptyStateView.setVisibility(View.VISIBLE);
        // Tapping the empty state calls openNewShelfDialog, which starts a user-requested library
        // sync with the refreshing indicator.
        emptyStateView.setOnEmptyStateClickListener(() -> openNewShelfDialog());
    }

    @Override
    protected View.OnTouchListener getTouchListener() {
        // Null before attach and after detach, when libraryActivity is unset.
        return libraryActivity != null ? libraryActivity.getTouchListener() : null;
    }

    private void openNewShelfDialog() {
        LibraryUtils.syncOnUserRequest(getActivity(), refreshing);
    }

    @Override
    protected LibraryViewType getCurrentViewType() {
        // Falls back to GRID when there is no view model or no collections data. LIST becomes
        // LIST_WITHOUT_COVER, and any other value passes through unchanged; for example, GRID
        // stays GRID.
        return viewModel == null || viewModel.getCollections(getTitlesType()) == null ? LibraryViewType.GRID
            : viewModel.getCollections(getTitlesType()).getValue() == LibraryViewType.LIST ? LibraryViewType.LIST_WITHOUT_COVER
            : viewModel.getCollections(getTitlesType()).getValue();
    }

    @Override
    protected List<SortOrder> getSortTypes() {
        // Fixed-size list view backed by the shared static array.
        return Arrays.asList(shelfSortOptions);
    }

    @Override
    protected LibraryViewModel2.ViewType getTitlesType() {
        return LibraryViewModel2.ViewType.SHELVES;
    }

    @Override
    protected LibraryViewModel2 createViewModel() {
        // Scoped to the activity, so the same instance is shared with other fragments of that
        // activity.
        return new ViewModelProvider(requireActivity())
                .get(LibraryViewModel.class);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        // Starts from an empty, closed menu, so only the shelves items and whatever the base class
        // adds appear.
        menu.clear();
        if (getActivity() != null) {
            getActivity().closeOptionsMenu();
        }

        inflater.inflate(MenuIds.library_shelves, menu);
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(this.getContext().getContentResolver());
        ProfileManager.ProfilePermissions permissions = ProfileManager.loadPermissionsAndPreferences(this.getContext(), profileInfo.profileId);
        // Only child profiles change the new-shelf item. With viewSideloaded it is shown; without
        // it, missing entitleBooks hides it, and having entitleBooks leaves the inflated
        // visibility. Other profiles keep the inflated state.
        if (ProfileManager.isCurrentChildProfile(getActivity())) {
            if (!permissions.hasPermission("viewSideloaded")) {
                if (!permissions.hasPermission("entitleBooks")) {
                    menu.findItem(ViewIds.action_new_shelf).setVisible(false);
                }
            } else {
                menu.findItem(ViewIds.action_new_shelf).setVisible(true);
            }
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The new-shelf item is handled here only while attached to the activity; otherwise it
        // falls through to the base class.
        if (libraryActivity != null && itemId == ViewIds.action_new_shelf) {
            libraryActivity.getLibraryActions().openShelves();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        libraryActivity = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the reference without dismissing the popup.
        hintPopup = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On resume, the new-shelf tip is considered only if the fragment is visible to the user
        // and no tip exists yet.
        if (isVisible() && getUserVisibleHint() && hintPopup == null) {
            showShelfHint(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible to the user while attached re-checks the new-shelf tip.
        if (isVisibleToUser && libraryActivity != null) {
            showShelfHint(false);
        }
    }

    private void showShelfHint(boolean forCustomSort) {
        // Nothing happens unless the fragment is resumed, so calls from onConfigurationChanged or
        // setUserVisibleHint before resume are dropped.
        if (!isResumed()) {
            return;
        }

        // The preference defaults to true, so a tip that was never shown is due.
        boolean shouldShow = PreferenceStore.getTutorialBoolean(
                forCustomSort ? "pref_lib_new_custom_sort_shelf_hint" : "pref_lib_new_shelf_hint",
                true
        );

        // When the tip was already used and none is on screen, there is nothing to do. A showing
        // tip still goes on to be replaced.
        if (!shouldShow && (hintPopup == null || !hintPopup.isShowing())) {
            return;
        }

        if (hintPopup != null && hintPopup.isShowing()) {
            hintPopup.dismiss();
            hintPopup = null;
        }

        // The tip appears 500 ms later on this thread's looper. showHintAt rechecks attachment and
        // visibility because either may change in that time.
        new Handler().postDelayed(() -> showHintAt(forCustomSort), 500);
    }

    private void showHintAt(boolean forCustomSort) {
        if (libraryActivity == null || !isVisible()) {
            return;
        }

        // The anchor is null when the view is not found, and then no tip is shown and the
        // preference stays set.
        View anchor = forCustomSort
                ? filterBar.getEditButtonAnchor()
                : requireActivity().findViewById(ViewIds.action_new_shelf);

        if (anchor == null) {
            return;
        }

        String prefKey = forCustomSort
                ? "pref_lib_new_custom_sort_shelf_hint"
                : "pref_lib_new_shelf_hint";
        // Cleared before showing, so each tip appears once per preference key.
        PreferenceStore.setTutorialBoolean(prefKey, false);

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        Rect anchorRect = new Rect(
                location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight()
        );
        // The rectangle spans from the window top down to two thirds of the anchor. For example,
        // an anchor at (800, 40) sized 96 by 96 gives (800, 0, 896, 104), since 136 minus 32 is
        // 104.
        anchorRect.top = 0;
        anchorRect.bottom -= anchor.getHeight() / 3;

        // An existing popup is reused. The null check below covers a create call that yields
        // nothing, in which case no tip is shown.
        if (hintPopup == null) {
            hintPopup = PopOver.create(libraryActivity, PopOver.PopOverStyle.TIP_V5);
        }

        if (hintPopup != null) {
            String message = forCustomSort
                    ? libraryActivity.getString(StringResources.library_new_custom_sort_shelf_tip_text)
                    : libraryActivity.getString(StringResources.library_new_shelf_tip_text);
            hintPopup.setMessage(message);

            hintPopup.setOnDismissListener(this::onHintDismissed);
            // Shown from the anchor's message queue, after the current UI work.
            anchor.post(() -> positionHint(anchor, anchorRect));
        }
    }

    private void positionHint(View anchor, Rect anchorRect) {
        // The popup may have been cleared by a dismissal or by onDestroy before this runs.
        if (hintPopup != null) {
            hintPopup.showAtRect(anchor, anchorRect);
        }
    }

    /**
     * Dismissing a tip under CUSTOM sort requests the custom-sort tip. The chain stops after one
     * round, because once that tip is shown its preference is false and showShelfHint(true)
     * returns while no tip is showing.
     */
    private void onHintDismissed() {
        hintPopup = null;
        if (SortOrder.CUSTOM == viewModel.getRecords(LibraryViewModel2.ViewType.SHELVES).getValue()) {
            showShelfHint(true);
        }
    }

    @Override
    protected boolean isCustomSortEnabled() {
        // True only with CUSTOM sort selected and the filter bar in custom-sort edit mode.
        return viewModel.getRecords(LibraryViewModel2.ViewType.SHELVES).getValue() == SortOrder.CUSTOM && filterBar.isInCustomSortEditMode();
    }

    @Override
    protected void applySortType(SortOrder sortOrder) {
        closeFilterIfOpen();
        onShelfSelected(sortOrder);
    }

    private void onShelfSelected(SortOrder sortOrder) {
        // A null sort leaves the filter texts unchanged.
        if (sortOrder == null) {
            return;
        }

        // The header shows the sort label and the sort's toString. Choosing CUSTOM also requests
        // the custom-sort tip.
        filterBar.setFilterTexts("", libraryActivity.getString(StringResources.sort_header), sortOrder.toString());
        if (SortOrder.CUSTOM == sortOrder) {
            showShelfHint(true);
        }
    }
}
