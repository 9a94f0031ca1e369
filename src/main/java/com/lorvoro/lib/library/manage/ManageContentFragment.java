/*
 * Builds the selection screen for bulk library management on top of the shared library fragment,
 * driving it from a ManageContentViewModel created from the fragment's arguments.
 * onActivityCreated registers observers on the view model's change count and finish signal, then
 * bindViewModel wires the button bar, the select-all tri-state box and the subtitle to further
 * LiveData so the UI follows the model. Confirming either opens a confirmation dialog
 * (mark-as-completed and mark-as-not-started modes) or at once broadcasts a sync start for the
 * selected profile and calls confirmAssign. The later finished signal returns the source intent as
 * the activity result and closes the activity. Becoming visible hands the view model to the
 * hosting activity and replays a reload deferred through setPendingUpdate, while the overrides
 * tune grid, sort header, empty state and adapter for shelf content versus other sections.
 */
package com.lorvoro.lib.library.manage;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources.LayoutIds;
import app.resources4.MenuIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import shared.SharedStrings;
import app.shelf2.ScreenUtils;
import app.shelf2.ShelfAdapter;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.TriBox;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.view.ToolbarSearchView;
import com.lorvoro.library.common.dao.LimitedCursor;
import com.lorvoro.view.ButtonBar;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.NookInfoButtonBar;

import java.util.List;

public class ManageContentFragment extends LibraryBaseFragment {

 /**
  * Holds the selection subtitle when the e-paper layout is off; with it on, the subtitle goes into
  * the info button bar instead.
  */
 private TextView extraInfoView;
 private View selectAllView;
 private TriBox triBox;
 private ButtonBar buttonBar;
 /**
  * Set from outside through setPendingUpdate and consumed by applyPendingUpdate the next time the
  * fragment becomes user-visible, so a reload asked for while hidden runs once on show.
  */
 private boolean pendingUpdate = false;

 /**
  * True only when the view model is the manage variant and its current item for the null view type
  * is MY_SHELVES; the grid span, titles type and view type choices below depend on it.
  */
 private boolean isShelfContent() {
  return viewModel instanceof ManageContentViewModel &&
   viewModel.getItem(null).getValue() == LibrarySection.MY_SHELVES;
 }

 /**
  * Footer click handler handed out by createFooterClickListener; it only flags the view model as
  * refreshing.
  */
 private void onSelectAllClick(View view) {
  viewModel.setRefreshing(true);
 }

 /**
  * The count value itself is not read. Only when the list uses a ShelfAdapter does this rebuild
  * the footer, rebind for the current section and sync the select-all box and filter count with
  * the column count, so zero columns disables the box.
  */
 private void onItemCountChanged(Integer count) {
  if (recyclerView.getAdapter() instanceof ShelfAdapter) {
   ShelfAdapter shelfAdapter = (ShelfAdapter) recyclerView.getAdapter();
   shelfAdapter.setFooter(hasDividers(), viewModel.getTitle(), createFooterClickListener());
   rebindAdapter((LibrarySection) viewModel.getItem(null).getValue());
   triBox.setEnabled(shelfAdapter.getColumnCount() > 0);
   filterBar.setCount(shelfAdapter.getColumnCount());
  }
 }

 /**
  * Null or false values are ignored, as is a detached fragment. When the view model has a source
  * intent it becomes the RESULT_OK data; otherwise the activity finishes with whatever result it
  * already had.
  */
 private void onFinishRequested(ManageContentViewModel contentViewModel, Boolean finished) {
  if (finished != null && finished.booleanValue() && getActivity() != null) {
   Intent result = contentViewModel.getSourceIntent();
   if (result != null) {
    getActivity().setResult(Activity.RESULT_OK, result);
   }
   getActivity().finish();
  }
 }

 private void onSearchTextChanged(ManageContentViewModel contentViewModel, CharSequence newText) {
  // Null text is passed on as null rather than as an empty string.
  contentViewModel.searchByMode(getContext(), getTitlesType(), newText == null ? null : newText.toString());
 }

 private void onConfirmClick(ManageContentViewModel contentViewModel, View view) {
  // The isAdded check makes a click that arrives after detach do nothing.
  if (getActivity() != null && isAdded()) {
   // Both mark modes go through a confirmation dialog; every other mode commits straight away in
   // the else branch.
   if (contentViewModel.getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectMarkAsCompleted || contentViewModel.getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectMarkAsNotStarted) {
    NookAlertDialog.Builder builder = new NookAlertDialog.Builder(getContext());
    if (contentViewModel.getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectMarkAsCompleted) {
     // More than one item picks the message formatted with the count, e.g. 3 gives the plural text
     // with 3; a count of 1 or 0 picks the single-item message.
     if (contentViewModel.getPageResult().getUpdateCount() > 1) {
      builder.setTitle5(StringResources.mark_as_read)
       .setMessage2(getString(StringResources.mark_as_completed_confirm, contentViewModel.getPageResult().getUpdateCount()));
     } else {
      builder.setTitle5(StringResources.mark_as_read)
       .setMessage2(getString(StringResources.mark_as_completed_confirm_1));
     }
    } else if (contentViewModel.getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectMarkAsNotStarted) {
     if (contentViewModel.getPageResult().getUpdateCount() > 1) {
      builder.setTitle5(StringResources.mark_as_unread)
       .setMessage2(getString(StringResources.mark_as_unread_confirm, contentViewModel.getPageResult().getUpdateCount()));
     } else {
      builder.setTitle5(StringResources.mark_as_unread)
       .setMessage2(getString(StringResources.mark_as_unread_confirm_1));
     }
    }

    // Confirm runs the same sync-and-assign path as the direct branch below; Cancel only cancels
    // the dialog.
    builder.setPositiveButton(StringResources.btn_confirm, (dialog, which) -> markSelectedProfile(contentViewModel, dialog, which))
     .setNegativeButton(StringResources.cancel_label,
      (dialog, i) -> onDialogCancel(dialog, i));
    builder.create().show();
   } else {
    // Long.MIN_VALUE is used when the arguments carry no selected profile id; the sync-start
    // broadcast goes out before confirmAssign.
    long selectedProfileId = getArguments().getLong("selected_profile_id", Long.MIN_VALUE);
    ProfileHelper.broadcastSyncStart(getActivity(), selectedProfileId);
    contentViewModel.confirmAssign(getActivity());
   }
  }
 }

 /**
  * Null is treated as no results, so the positive button stays disabled until the model reports
  * true.
  */
 private void updatePositiveButton(Boolean hasResults) {
  buttonBar.setButtonPositiveEnabled(hasResults != null && hasResults);
 }

 /**
  * Redraws every row so per-item check marks follow the new select-all state, then sets the box
  * itself; either target may be absent.
  */
 private void updateTriBoxState(TriBox.State checkState) {
  RecyclerView.Adapter adapter = recyclerView.getAdapter();
  if (adapter != null) {
   adapter.notifyDataSetChanged();
  }

  if (triBox != null) {
   triBox.setState(checkState);
  }
 }

 /**
  * The box's checked state after the click decides whether everything is selected or cleared.
  */
 private void onSelectAllToggled(ManageContentViewModel contentViewModel, View view) {
  contentViewModel.selectAll(getActivity(), getTitlesType(), triBox.isChecked());
 }

 /**
  * On e-paper the subtitle goes into the button bar, and only if it is the info subtype; otherwise
  * it goes into the separate text view.
  */
 private void updateExtraInfo(String subtitle) {
  if (EpdUtils.isEnabled()) {
   if (buttonBar instanceof NookInfoButtonBar) {
    NookInfoButtonBar infoBar = (NookInfoButtonBar) buttonBar;
    infoBar.setExtraInfoButtonPositive(subtitle);
   }
  } else {
   extraInfoView.setText(subtitle);
  }
 }

 /**
  * Cancel behaves like the back key, leaving through the activity's normal back handling.
  */
 private void onCancelClick(View view) {
  requireActivity().onBackPressed();
 }

 /**
  * Positive-button callback of the confirmation dialog; it runs the same profile broadcast and
  * confirmAssign as the direct confirm path.
  */
 private void markSelectedProfile(ManageContentViewModel contentViewModel, DialogInterface dialog, int which) {
  long selectedProfileId = getArguments().getLong("selected_profile_id", Long.MIN_VALUE);
  ProfileHelper.broadcastSyncStart(getActivity(), selectedProfileId);
  contentViewModel.confirmAssign(getActivity());
 }

 private static void onDialogCancel(DialogInterface dialog, int which) {
  dialog.cancel();
 }

 /**
  * If content-URI access is required but no folder grant exists, access is requested and nothing
  * else happens. Else, if sideloading is off, a forced sideload scan is broadcast, the flag is
  * stored, the empty view switches to the section's device message and folder prompts follow. If
  * both hold already, the click does nothing.
  */
 private void onEnableSideloadClick(LibrarySection section, View view) {
  if (IntentUtils.isContentUriAccessRequired() && !NookSystemUtils.hasContentUriNookFolder(getContext())) {
   IntentUtils.requestContentUriAccess(getContext(), "launch_sideload");
  } else if (!NookSystemUtils.isSideloadPermissionEnabled(getContext())) {
   // enable sideload access
   Intent intent = new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
   IntentUtils.sendBroadcast(getContext(), intent);
   NookSystemUtils.setSideloadPermissionEnabled(getContext(), true);
   emptyStateView.showEmptyState(RecyclerView.NO_POSITION, null, getString(section.getEmptyDeviceMsg()), null, null);
   launchSideloadIfNeeded();
  }
 }

 /**
  * Only the DOCS section triggers a request: Nook folder access when that is needed, otherwise SD
  * card folder access for the mounted volume when that is needed, so at most one request is made.
  */
 private void launchSideloadIfNeeded() {
  Context context = getContext();
  if (context == null) {
   return;
  }

  LibrarySection category = viewModel.getItem(getTitlesType()).getValue();
  if (category == LibrarySection.DOCS) {
   boolean needsNookFolderAccess = NookSystemUtils.needsNookFolderAccess(context);
   if (needsNookFolderAccess) {
    IntentUtils.requestNookFolderAccess(context, false,
     "launch_sideload");
   } else {
    String mountedVolumeName = LaunchUtils.loadMountedVolumeName();
    boolean needsSdCardFolderAccess = NookSystemUtils.needsSdCardFolderAccess(context, mountedVolumeName);
    if (needsSdCardFolderAccess) {
     IntentUtils.requestSdCardFolderAccess(context, false,
      "launch_sideload");
    }
   }
  }
 }


 /**
  * Shelf content on a non-e-paper screen uses the span computed from the screen; everything else
  * falls back to the base grid.
  */
 @Override
 protected Point computeItemGrid(LibraryViewType viewType, LibrarySection category) {
  if (isShelfContent() && !EpdUtils.isEnabled()) {
   return ScreenUtils.computeGridSpan(getContext());
  }
  return super.computeItemGrid(viewType, category);
 }

 /**
  * On e-paper the width shrinks by a dimension chosen by whether labels show; elsewhere the parent
  * width passes through unchanged.
  */
 @Override
 protected int adjustGridWidth(int parentWidth, boolean showLabel) {
  if (EpdUtils.isEnabled()) {
   return parentWidth - getResources().getDimensionPixelSize(showLabel ?
    DimensionIds.manage_content_grid_item_adjust_width : DimensionIds.manage_content_grid_item_adjust_width_no_label);
  }
  return parentWidth;
 }

 @Override
 protected View.OnClickListener createFooterClickListener() {
  return this::onSelectAllClick;
 }

 /**
  * Does nothing unless a reload was flagged. For the manage view model it forces a content load
  * and, when the header snapshot has keys, rechecks collection removal. The flag clears even when
  * the view model is another type.
  */
 private void applyPendingUpdate() {
  if (!pendingUpdate) {
   return;
  }
  if (viewModel instanceof ManageContentViewModel) {
   ManageContentViewModel model = (ManageContentViewModel) viewModel;
   model.loadContent(getActivity(), true);
   ShelfSnapshot snapshot = viewModel.getHeader(null).getValue();
   if ((snapshot == null ? null : snapshot.getKeys()) != null) {
    viewModel.canRemoveCollection(viewModel.getCollections(null).getValue(), null);
   }
  }
  pendingUpdate = false;
 }

 /**
  * Registers the view model as the host's manage delegate; skipped unless both host and view model
  * are the manage types.
  */
 private void notifyActivityVisible() {
  if (getActivity() instanceof ManageContentActivity && viewModel instanceof ManageContentViewModel) {
   ((ManageContentActivity)getActivity()).setManageDelegate((ManageContentViewModel) viewModel );
  }
 }

 /**
  * Runs from onActivityCreated, after onCreateView has cached the views it touches. Select-all UI
  * is shown and wired only when the model is pending sync; the button bar is always shown, its
  * positive label, enabled state and the box state following LiveData tied to the view lifecycle.
  */
 private void bindViewModel() {
  if (viewModel instanceof ManageContentViewModel) {
   ManageContentViewModel contentViewModel = (ManageContentViewModel) viewModel;
   if (contentViewModel.isPendingSync()) {
    selectAllView.setVisibility(View.VISIBLE);
    triBox.setOnClickListener(view -> onSelectAllToggled(contentViewModel, view));
    contentViewModel.getSubtitleText().observe(getViewLifecycleOwner(), subtitle -> updateExtraInfo(subtitle));
   }
   buttonBar.setVisibility(View.VISIBLE);
   buttonBar.setButtonNegative(StringResources.cancel_label);
   buttonBar.setButtonNegativeOnClickListener(this::onCancelClick);
   buttonBar.setButtonPositiveOnClickListener(view -> onConfirmClick(contentViewModel, view));
   contentViewModel.getHeaderText().observe(getViewLifecycleOwner(), buttonBar::setButtonPositive);
   contentViewModel.getHasResults().observe(getViewLifecycleOwner(), hasResults -> updatePositiveButton(hasResults));
   contentViewModel.getCheckState().observe(getViewLifecycleOwner(), checkState -> updateTriBoxState(checkState));
  }
 }

 /**
  * Starts with the generic bulk empty message, then refines it by section; a null section or any
  * section other than ALL and DOCS keeps the generic message.
  */
 @Override
 protected void showEmptyState() {
  emptyStateView.showEmptyState(RecyclerView.NO_POSITION, null, getString(StringResources.bulk_empty_view_message), null, null);
  emptyStateView.setVisibility(View.VISIBLE);
  Context context = getContext();
  // The current profile and its permissions decide the child-specific messages below.
  ProfileManager.ProfileInfo profile = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
  ProfileManager.ProfilePermissions permissions = ProfileManager.loadPermissionsAndPreferences(context, profile.profileId);
  LibrarySection category = viewModel.getItem(getTitlesType()).getValue();
  if (category == null) {
   return;
  }
  switch (category) {
   case ALL:
    // A child profile without the entitleBooks permission sees a message with their first name;
    // other profiles get the view model's own empty message.
    if (profile.isChild() && !permissions.hasPermission("entitleBooks")) {
     emptyStateView.showEmptyState(RecyclerView.NO_POSITION, null, getString(SharedStrings.empty_state_desc_all_items_for_kids, profile.getFirstName()), null, null);
     emptyStateView.setVisibility(View.VISIBLE);
    } else if (viewModel instanceof ManageContentViewModel) {
     emptyStateView.showEmptyState(RecyclerView.NO_POSITION, null, ((ManageContentViewModel) viewModel).getEmptyMessage(), null, null);
     emptyStateView.setVisibility(View.VISIBLE);
    }
    break;
   case DOCS:
    Log.d("LibraryBaseFragment", "setupEmptyView --> Permission Enable: " + NookSystemUtils.hasStoragePermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) + " StorageUriRequested: " + NookSystemUtils.hasContentUriNookFolder(getContext()) + " isSideloadPermissionEnable: " + NookSystemUtils.isSideloadPermissionEnabled(getContext()));

    // A child without viewSideloaded permission gets a message only; otherwise, with read-storage
    // permission the message offers an enable-sideloading action, and without it the section's
    // device message shows.
    if (profile.isChild() && !permissions.hasPermission("viewSideloaded")) {
     emptyStateView.showEmptyState(RecyclerView.NO_POSITION, null, getString(StringResources.empty_device_files_sideloading_disabled_kids, profile.getFirstName()), null, null);
    } else {
     if (NookSystemUtils.hasStoragePermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)) {
      emptyStateView.showEmptyState(RecyclerView.NO_POSITION, null, getString(StringResources.empty_device_files_sideloading_disabled), getString(StringResources.action_enable_sideloading), view -> onEnableSideloadClick(category, view));
     } else {
      emptyStateView.showEmptyState(RecyclerView.NO_POSITION, null, getString(category.getEmptyDeviceMsg()), null, null);
     }
    }

    // When the base class would not show the empty state, the list stays visible on a white
    // background.
    if (!super.shouldShowEmptyState()) {
     recyclerView.setBackgroundResource(ColorRes.solid_white);
     recyclerView.setVisibility(View.VISIBLE);
    }
    break;
  }
 }

 @Override
 protected boolean isMediaTypeHidden(LibrarySection section) {
  return viewModel.canAdd(section, LibraryViewModel2.ViewType.ALL);
 }

 /**
  * For a ShelfAdapter, any column means not empty, otherwise empty only at zero items. For other
  * adapters it is empty when the base says so, when a library adapter of view type 1 has exactly
  * one row, or for DOCS when the single row is also the single data item.
  */
 @Override
 protected boolean shouldShowEmptyState() {
  RecyclerView.Adapter adapter = recyclerView.getAdapter();
  if (adapter instanceof ShelfAdapter) {
    if (((ShelfAdapter) recyclerView.getAdapter()).getColumnCount() != 0) {
     return false;
    }
    if (((ShelfAdapter) recyclerView.getAdapter()).getCursor() instanceof LimitedCursor) {
     ((LimitedCursor) ((ShelfAdapter) recyclerView.getAdapter()).getCursor()).getWrappedCursor();
    }
   return adapter != null && adapter.getItemCount() == 0;
  } else if (super.shouldShowEmptyState()) {
   return true;
  }

  LibrarySection category = viewModel.getItem(getTitlesType()).getValue();
  LibraryAdapter libraryAdapter = adapter instanceof LibraryAdapter ? (LibraryAdapter) adapter : null;
  return libraryAdapter != null && libraryAdapter.getViewType() == 1 && (adapter != null && adapter.getItemCount() == 1) ||
         (category == LibrarySection.DOCS && adapter != null && adapter.getItemCount() == 1 && (libraryAdapter != null && libraryAdapter.getDataItemCount() == 1));
 }

 @Override
 protected View.OnTouchListener getTouchListener() {
  // The touch listener comes from the host's manage controller, so the host must be a
  // ManageContentActivity.
  return ((com.lorvoro.lib.library.manage.ManageContentActivity) getActivity()).getManageController();
 }

 @Override
 protected List<SortOrder> getSortTypes() {
  // Null is returned when the view model is not the manage type.
  if (viewModel instanceof ManageContentViewModel) {
   return ((ManageContentViewModel) viewModel).getSortOptions();
  }
  return null;
 }

 @Override
 protected LibraryViewModel2.ViewType getTitlesType() {
  // SHELVES for shelf content, otherwise null, which is the view type passed to the view model
  // getters in that case.
  return isShelfContent() ? LibraryViewModel2.ViewType.SHELVES : null;
 }

 @Override
 protected LibraryViewModel2 createViewModel() {
  ManageViewModelFactory factory = new ManageViewModelFactory(getArguments());
  // Scoped to this fragment, ViewModelProvider hands back the same instance across configuration
  // changes; the factory supplies the arguments only on first creation.
  ManageContentViewModel model = new ViewModelProvider(this, factory).get(ManageContentViewModel.class);
  return model;
 }

 @Override
 protected LibraryViewType getCurrentViewType() {
  // For shelf content a plain LIST becomes LIST_WITHOUT_COVER; other view types pass through
  // unchanged.
  if (isShelfContent()) {
   LibraryViewType result = viewModel.getCollections(getTitlesType()).getValue();
   return result == LibraryViewType.LIST ? LibraryViewType.LIST_WITHOUT_COVER : result;
  }
  return super.getCurrentViewType();
 }

 @Override
 protected List<LibrarySection> getFilterMediaTypes() {
  return viewModel.getSelectedItems().getValue();
 }

 @Override
 protected boolean hasHeaderTitle() {
  return viewModel instanceof ManageContentViewModel && ((ManageContentViewModel) viewModel).isSearchAvailable();
 }

 @Override
 protected void applySortType(SortOrder sortType) {
  // With a single library the header omits the section (null selection); with several it shows the
  // current section.
  LibrarySection selection = viewModel instanceof ManageContentViewModel && !((ManageContentViewModel) viewModel).hasMultipleLibraries() ? null : viewModel.getItem(getTitlesType()).getValue();
  updateSortHeader(selection, sortType);
 }

 @Override
 protected void applyMediaType(LibrarySection section) {
  // Same single-library rule as applySortType, paired with the view model's current sort order.
  LibrarySection selection = viewModel instanceof ManageContentViewModel && !((ManageContentViewModel) viewModel).hasMultipleLibraries() ? null : section;
  updateSortHeader(selection, viewModel.getRecords(getTitlesType()).getValue());
 }

 private void updateSortHeader(LibrarySection section, SortOrder sortOrder) {
  // A null sort leaves the header as it is. Without a section the header reads the localized sort
  // label then the order; with one it reads the section, "by", then the order.
  if (sortOrder == null) {
   return;
  }
  if (section == null) {
   filterBar.applyFilterTexts("", getResources().getString(StringResources.sort_header), sortOrder.toString(), true);
  } else {
   filterBar.applyFilterTexts(section.toString(), "by", sortOrder.toString(), true);
  }
 }

 @Override
 protected void updateCursorView(@NonNull LibraryAdapter adapter, LibrarySection category, SortOrder sortType) {
  // The footer is hidden before the base update, and select-all is enabled afterwards only when
  // the cursor helper has rows.
  adapter.setFooterVisible(false);
  super.updateCursorView(adapter, category, sortType);
  triBox.setEnabled(!cursorHelper.isEmpty());
 }

 @Override
 protected LibraryAdapter wrapAdapter(LibraryAdapter adapter) {
  // Titles always show; loading is set unless the library is unsupported, and the search header
  // row layout is used when search is available.
  adapter.setTitlesVisible(true);
  if (viewModel instanceof ManageContentViewModel && !((ManageContentViewModel) viewModel).isUnsupportedLibrary()) {
   adapter.setLoading(true);
  }
  if (hasHeaderTitle()) {
   adapter.setLayoutRes(LayoutIds.shelf_manage_content_header_item);
  }
  return adapter;
 }

 @Override
 @Nullable
 public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
  // Enables the options menu, then caches the views that bindViewModel and the observers use
  // later; a null base view returns null with nothing cached.
  setHasOptionsMenu(true);
  View rootView = super.onCreateView(inflater, container, savedInstanceState);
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
 public void onActivityCreated(@Nullable Bundle savedInstanceState) {
  // Observers register here on the view lifecycle, after the base has created the view model;
  // manageable models switch to two-column mode, and the collection-removal check matches the one
  // in applyPendingUpdate.
  super.onActivityCreated(savedInstanceState);
  if (viewModel instanceof ManageContentViewModel) {
   ManageContentViewModel contentViewModel = (ManageContentViewModel) viewModel;
   contentViewModel.getChangeCount().observe(getViewLifecycleOwner(), changeCount -> onItemCountChanged(changeCount));
   contentViewModel.getFinished().observe(getViewLifecycleOwner(), finished -> onFinishRequested(contentViewModel, finished));
   if (contentViewModel.canManage()) {
    setTwoColumnMode(true);
   }
   ShelfSnapshot snapshot = viewModel.getHeader(null).getValue();
   if ((snapshot == null ? null : snapshot.getKeys()) != null) {
    contentViewModel.canRemoveCollection(viewModel.getCollections(null).getValue(), null);
   }
  }
  bindViewModel();
 }

 @Override
 @IdRes
 protected int getBaseLayoutId() {
  return ViewIds.manage_base_layout;
 }

 @Override
 public void onCreate(@Nullable Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  // Key data use is set on the cursor helper right after base creation, before any view exists.
  cursorHelper.setUseKeyData(true);
 }

 @Override
 public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
  if (viewModel instanceof ManageContentViewModel) {
   ManageContentViewModel contentViewModel = (ManageContentViewModel) viewModel;
   // Only SelectShelfContent mode gets the search menu; each text change runs a search in the view
   // model.
   if (contentViewModel.getLaunchMode() == ManageInterfaceFactory.ManageAction.SelectShelfContent) {
    // inflate menu and initialize search
    inflater.inflate(MenuIds.manage_shelf_content, menu);
    MenuItem searchItem = menu.findItem(ViewIds.action_search);
    ToolbarSearchView searchView = (ToolbarSearchView) searchItem.getActionView();
    if (searchView != null) {
     searchView.setOnTextChangedListener(newText -> onSearchTextChanged(contentViewModel, newText));
     // Returning true from both handlers lets the item actually expand and collapse, and each
     // state is forwarded to the search view.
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
     Log.e("LibraryBaseFragment", "Can't find ToolbarSearchView");
    }
   }
  }
  super.onCreateOptionsMenu(menu, inflater);
 }

 @Override
 public void onResume() {
  super.onResume();
  // Re-registers the delegate on resume only when the fragment is both visible and hinted as
  // user-visible.
  if (isVisible() && getUserVisibleHint()) {
   notifyActivityVisible();
  }
 }

 /**
  * Lets the host defer a reload until the fragment is next shown.
  */
 public void setPendingUpdate(boolean pending) {
  pendingUpdate = pending;
 }

 @Override
 public void setUserVisibleHint(boolean isVisible) {
  super.setUserVisibleHint(isVisible);
  // Becoming visible registers the delegate and runs any deferred reload; becoming hidden adds
  // nothing.
  if (isVisible) {
   notifyActivityVisible();
   applyPendingUpdate();
  }
 }
}
