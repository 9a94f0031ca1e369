/*
 * Shows the "all titles" library screen on top of LibraryBaseFragment, driven by the
 * activity-scoped LibraryViewModel. The filter bar shows the current section and sort. Empty-state
 * content is chosen by section. An optional side-stack child fragment follows the view model's
 * side-panel-mode LiveData. Four tutorial tips are shown one at a time, in a fixed order, each
 * gated by its own PreferenceStore flag, and dismissing one schedules the next. A settings popup
 * ("more") is opened and reopened through delayed posts. All delayed work goes through one
 * main-looper Handler, so every callback runs on the UI thread.
 */
package com.lorvoro.lib.library.stack;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.entitlements.ProfileManager;
import app.library.LibraryAdapter;
import app.library.LibraryBaseFragment;
import app.library.LibraryViewModel2;
import app.library.ui.LibraryUtils;
import app.resources4.ColorRes;
import app.resources4.LayoutRes2;
import app.resources4.MenuIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.views.EmptyStateView;
import com.bn.nook.widget.PopOver;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.view.LibrarySettingsPopOver;
import com.lorvoro.productview.LibraryGridProductView;
import com.lorvoro.productview.LibraryListProductView;

import java.util.Arrays;
import java.util.List;

public class LibraryAllTitlesFragment extends LibraryBaseFragment {
  private static final String TAG = "LibraryAllTitlesFragment";

  /**
   * getSortTypes wraps this array with Arrays.asList, so the returned list keeps this order and is
   * fixed-size.
   */
  private static final SortOrder[] SORT_OPTIONS = {SortOrder.MOST_RECENT, SortOrder.TITLE, SortOrder.AUTHOR};
  /**
   * Looked up in onViewCreated and null before then; its width is set to the library margin
   * whenever it is visible.
   */
  private View mSideFragmentContainer;

  /**
   * One popup per TipType, created lazily in showNextTip and reused while the fragment lives;
   * references are dropped in onDestroy.
   */
  private PopOver mFilterTip;
  private PopOver mMoreTip;
  private PopOver mViewTypeTip;
  private PopOver mDownloadTip;

  /**
   * Returns null until the base class has set filterBar.
   */
  public String getTitleText() {
    if (filterBar != null) {
      return filterBar.getTitletext();
    }
    return null;
  }

  /**
   * Index of the last adapter item, or 0 with no adapter; an attached empty adapter gives 0 - 1 =
   * -1.
   */
  protected int getLastItemIndex2() {
    RecyclerView.Adapter adapter = recyclerView.getAdapter();
    return (adapter == null) ? 0 : adapter.getItemCount() - 1;
  }

  /**
   * Every delayed tip, popup and fallback action is posted here, so they run later on the main
   * thread rather than inside the calling method.
   */
  private final Handler mHandler = new Handler(Looper.getMainLooper());

  /**
   * Held as a field so each onResume passes the same observer instance to observe().
   */
  private final Observer<Boolean> mDownloadedOnlyObserver = this::updateCheckbox;

  /**
   * Each tip carries its PreferenceStore key (true means not yet shown) and its message. It also
   * carries a divisor used to trim the bottom of the anchor rect: for FILTER with a 120px anchor,
   * 120 / 3 = 40px is removed. The last value decides whether dismissing the tip chains to the
   * next one.
   */
  private enum TipType {
    FILTER("pref_lib_filter_hint", StringResources.library_filter_sort_tip_text, 3, true),
    MORE("pref_lib_more_hint", StringResources.library_more_tip_text, 3, true),
    VIEW_TYPE("pref_lib_view_toggle_hint", StringResources.library_view_toggle_tip_text, 12, true),
    DOWNLOAD("pref_lib_download_hint", StringResources.library_download_tip_text, 13, true);

    TipType(String key, int tipResId, int positionHackParam, boolean showNextTip) {
      mKey = key;
      mTipResId = tipResId;
      mPositionHackParam = positionHackParam;
      mShowNextTip = showNextTip;
    }

    public final String mKey;
    public final int mTipResId;
    public final int mPositionHackParam;
    public final boolean mShowNextTip;

  }

  @IdRes
  @Override
  protected int getBaseLayoutId() {
    return ViewIds.library_all_base_layout;
  }

  @Override
  protected View.OnClickListener createFooterClickListener() {
    return this::onEmptyActionClick;
  }

  @Override
  protected void showEmptyState() {
    // A null section shows nothing. DOCS picks one of three messages. UNSUPPORTED shows a plain
    // message and ALL sets the all-items category; all three then reveal the empty view. Any other
    // section posts a switch to ALL and returns before the view is revealed.
    LibrarySection mediaType = viewModel.getItem(getTitlesType()).getValue();
    if (mediaType == null) {
      return;
    }
    switch (mediaType) {
      case DOCS:
        Log.d(TAG, "setupEmptyView"
            + " --> Permission Enable: " + NookSystemUtils.hasStoragePermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
            + " StorageUriRequested: " + NookSystemUtils.hasContentUriNookFolder(getContext())
            + " isSideloadPermissionEnable: " + NookSystemUtils.isSideloadPermissionEnabled(getContext()));
        ProfileManager.ProfileInfo myProfile = ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver());
        ProfileManager.ProfilePermissions myProfilePermissions = ProfileManager.loadPermissionsAndPreferences(getContext(), myProfile.profileId);

        // A child profile without the "viewSideloaded" permission gets a message naming the
        // profile, with no action button; this check wins over the storage-permission branch.
        if (ProfileManager.isCurrentChildProfile(getContext())
            && myProfilePermissions.hasPermission("viewSideloaded") == false) {
          emptyStateView.showEmptyState(
              -1,
              null,
              getString(StringResources.empty_device_files_sideloading_disabled_kids, myProfile.getFirstName()),
              null,
              null);
        } else {
          // With storage permission the message offers an enable-sideloading button wired to
          // onEnableSideloadClicked; without it only the section's device-empty message is shown.
          if (NookSystemUtils.hasStoragePermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
            emptyStateView.showEmptyState(
                -1,
                null,
                getString(StringResources.empty_device_files_sideloading_disabled),
                getString(StringResources.action_enable_sideloading),
                v -> onEnableSideloadClicked(mediaType, v));
          } else {
            emptyStateView.showEmptyState(-1, null, getString(mediaType.getEmptyDeviceMsg()), null, null);
          }
        }
        // Calls the base check directly, skipping this class's single-item override; when the base
        // reports content, the list stays visible on a white background alongside the empty view.
        if (!super.shouldShowEmptyState()) {
          recyclerView.setBackgroundResource(ColorRes.solid_white);
          recyclerView.setVisibility(View.VISIBLE);
        }
        break;

      case UNSUPPORTED:
        emptyStateView.showEmptyState(-1, null, getString(mediaType.getEmptyDeviceMsg()), null, null);
        break;

      case ALL:
        emptyStateView.setCategory(EmptyStateView.EmptyStateType.ALL_ITEMS);
        break;

      // Posting defers the change to ALL until after this call; returning skips making the empty
      // view visible.
      default:
        // fall back to showing all items
        mHandler.post(this::showAllItems);
        return;
    }
    emptyStateView.setVisibility(View.VISIBLE);
  }


  @Override
  protected List<LibrarySection> getFilterMediaTypes() {
    // The current LiveData value, which may be null before the view model has set it.
    return viewModel.getSelectedItems().getValue();
  }

  @Override
  protected boolean shouldShowEmptyState() {
    // Besides the base rule, one lone item also counts as empty. With adapter view type 1, an
    // adapter of exactly one item qualifies. For DOCS, one adapter item that is also one data item
    // qualifies: count 1 with data count 1 gives true, count 1 with data count 0 gives false.
    // itemCount only ever holds 0 or 1 and acts as a flag.
    if (super.shouldShowEmptyState()) {
      return true;
    }
    int itemCount = 0;
    LibrarySection mediaType = viewModel.getItem(getTitlesType()).getValue();
    RecyclerView.Adapter adapter = recyclerView.getAdapter();
    // Stays null when the adapter is missing or of another type, which disables the view-type
    // branch.
    LibraryAdapter libraryAdapter = adapter instanceof LibraryAdapter ? (LibraryAdapter) adapter : null;
    if (libraryAdapter != null && libraryAdapter.getViewType() == 1) {
      if (adapter != null && adapter.getItemCount() == 1) {
        itemCount = 1;
      }
    } else if (mediaType == LibrarySection.DOCS) {
      if (adapter != null && adapter.getItemCount() == 1 && libraryAdapter != null && libraryAdapter.getDataItemCount() == 1) {
        itemCount = 1;
      }
    }

    return (itemCount == 1);
  }

  @Override
  protected View.OnTouchListener getTouchListener() {
    // Hosts other than LibraryActivity get no touch listener.
    if (getActivity() instanceof LibraryActivity) {
      return ((LibraryActivity) getActivity()).getTouchListener();
    }
    return null;
  }

  @Override
  protected List<SortOrder> getSortTypes() {
    return Arrays.asList(SORT_OPTIONS);
  }

  @Override
  protected LibraryViewModel2.ViewType getTitlesType() {
    return LibraryViewModel2.ViewType.ALL;
  }

  @Override
  protected LibraryViewModel2 createViewModel() {
    // Scoped to the host activity, so other fragments asking the same provider for
    // LibraryViewModel share this instance; the instanceof LibraryViewModel checks below depend on
    // this concrete type.
    return new ViewModelProvider(requireActivity()).get(LibraryViewModel.class);
  }

  @Override
  protected boolean hasDownloadSwitch() {
    return true;
  }


  /**
   * Only resizes a visible container, so a hidden side panel keeps its old width until
   * showSideStack sets it again.
   */
  private void updateSideWidth() {
    if (null != mSideFragmentContainer && View.VISIBLE == mSideFragmentContainer.getVisibility()) {
      mSideFragmentContainer.getLayoutParams().width = LibraryUtils.getLibraryMargin(getActivity());
    }
  }


  /**
   * Acts only for the DOCS section. Nook folder access is requested first; SD-card access is
   * requested only when folder access is not needed, so at most one request goes out per call.
   */
  private void launchSideloadIfNeeded() {
    Context context = getContext();
    if (context != null && viewModel.getItem(getTitlesType()).getValue() == LibrarySection.DOCS) {
      if (NookSystemUtils.needsNookFolderAccess(context)) {
        IntentUtils.requestNookFolderAccess(context, false, "launch_sideload");
      } else if (NookSystemUtils.needsSdCardFolderAccess(context, LaunchUtils.loadMountedVolumeName())) {
        IntentUtils.requestSdCardFolderAccess(context, false, "launch_sideload");
      }
    }
  }


  @Override
  protected boolean hasDividers() {
    if (viewModel instanceof LibraryViewModel) {
      // True when any filter differs from its default. Downloaded, annotated or unread must be
      // exactly TRUE, and samples, shelves or unsupported must be exactly FALSE. A null value
      // counts as neither, so all-null values give false.
      if (Boolean.TRUE == ((LibraryViewModel) viewModel).getShowDownloadedOnlyLive().getValue()
          || (Boolean.TRUE == ((LibraryViewModel) viewModel).getShowAnnotatedOnlyLive().getValue())
          || (Boolean.TRUE == ((LibraryViewModel) viewModel).getShowUnreadOnlyLive().getValue())
          || (Boolean.FALSE == ((LibraryViewModel) viewModel).getShowSamplesOnlyLive().getValue())
          || (Boolean.FALSE == ((LibraryViewModel) viewModel).getShowItemsInShelvesLive().getValue())
          || (Boolean.FALSE == ((LibraryViewModel) viewModel).getShowUnsupportedOnlyLive().getValue())) {
        return true;
      } else {
        return false;
      }
    } else {
      return super.hasDividers();
    }
  }


  @Override
  protected boolean showDividers() {
    if (viewModel instanceof LibraryViewModel) {
      // In side-panel mode the result comes from cursorHelper's key-data flag, which onCreate sets
      // to true; otherwise dividers are always shown.
      return Boolean.TRUE == ((LibraryViewModel)viewModel).getSidePanelModeLive().getValue() ? cursorHelper.getUseKeyData() : true;
    }
    return super.showDividers();
  }


  private void show(Context context, TipType type, PopOver tip) {
    // On any failed guard or missing anchor, the method returns before the preference is cleared,
    // so the tip stays pending for the next showNextTip.
    if (context == null
        || !isVisible()
        || !getUserVisibleHint()
        || filterBar == null
    ) {
      return;
    }

    View targetView = getTipAnchor(type);
    if (targetView == null) {
      return;
    }

    // The flag is cleared before display, so the tip counts as seen even if showing it later
    // throws.
    PreferenceStore.setTutorialBoolean(type.mKey, false);

    int[] viewPos = new int[2];
    targetView.getLocationInWindow(viewPos);
    Rect rect = new Rect(viewPos[0], viewPos[1], viewPos[0] + targetView.getWidth(), viewPos[1] + targetView.getHeight());

    // Example for FILTER with a screen width of 1000 and a 100px anchor at x=800: left = 800 -
    // (500 + 100) = 200. On EPD this gains 80, giving 280. The top is pinned to 10 and the bottom
    // loses a third of the anchor height.
    if (type == TipType.FILTER) {
      rect.left -= activity.getScreenWidth() / 2 + targetView.getWidth();

      if (EpdUtils.isEnabled()) {
        rect.left += (targetView.getWidth() * 4) / 5;
      }

      rect.top = 10;
      rect.bottom -= targetView.getHeight() / type.mPositionHackParam;

      tip.setUseFixedLeftMargin(false);

    } else if (type != TipType.DOWNLOAD) {
      rect.left = activity.getScreenWidth() - targetView.getWidth();

      if (EpdUtils.isEnabled()) {
        rect.left -= targetView.getWidth() / 4;
      }

      rect.top = 10;
      rect.bottom -= targetView.getHeight() / type.mPositionHackParam;

      // In split-window mode the MORE tip uses a fixed left margin of four anchor widths, e.g. 400
      // for a 100px anchor.
      if (type == TipType.MORE && DeviceUtils.isInSSplitWindow(activity)) {
        tip.setUseFixedLeftMargin(true);
        tip.setFixedLeftMargin(targetView.getWidth() * 4);

      } else {
        tip.setUseFixedLeftMargin(false);
      }
    }

    tip.setMessage(getString(type.mTipResId));

    // The DOWNLOAD tip swaps the popup's content for its own layout after the message is set.
    if (type == TipType.DOWNLOAD) {
      ViewGroup itemContent = (ViewGroup) tip.getContentView();
      itemContent.removeAllViews();
      View.inflate(getContext(), LayoutRes2.popover_content_tips_library_download, itemContent);
    }

    // Only a user or system dismissal reaches this listener, because dismissTip removes it before
    // dismissing programmatically.
    tip.setOnDismissListener(() -> scheduleNextTip(type));

    // Showing from a later main-thread message keeps the popup out of this call; the rect was
    // computed now, so later layout changes are not reflected.
    mHandler.post(() -> showTipAt(tip, targetView, rect));
  }

  /**
   * Errors from showing, such as a window that is no longer attached, are logged and swallowed so
   * tip display never crashes the screen.
   */
  private static void showTipAt(PopOver tip, View targetView, Rect rect) {
    try {
      tip.showAtRect(targetView, rect);

    } catch (Exception ex) {
      Log.d(TAG, "Show mToolTips error: " + ex);
    }
  }

  /**
   * Returns null when no anchor is available; any exception during lookup also yields null.
   */
  private View getTipAnchor(TipType type) {
    try {
      if (type == TipType.FILTER) {
        return filterBar.getMediaTypeAnchor();
      } else if (type == TipType.VIEW_TYPE) {
        return filterBar.getViewToggleAnchor();
      } else if (type == TipType.MORE) {
        // Scans toolbar children from the end for the first ActionMenuView and returns its last
        // child; an empty menu view yields null from getChildAt(-1).
        Toolbar toolbar = getActivity().findViewById(ViewIds.toolbar);
        for (int i = toolbar.getChildCount() - 1; i >= 0; i--) {
          View child = toolbar.getChildAt(i);
          if (!(child instanceof ActionMenuView)) {
            continue;
          }

          ActionMenuView menuView = (ActionMenuView) toolbar.getChildAt(i);
          return menuView.getChildAt(menuView.getChildCount() - 1);
        }
      } else if (type == TipType.DOWNLOAD) {
        // Takes the first visible status icon whose top sits within the upper 80% of the list.
        // With a 1000px list, an icon 300px down is chosen and one 850px down is skipped.
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
          View view = recyclerView.getChildAt(i);
          View iconView = null;
          if (view instanceof LibraryListProductView) {
            iconView = ((LibraryListProductView) view).getStatusIconView();
          } else if (view instanceof LibraryGridProductView) {
            iconView = ((LibraryGridProductView) view).getStatusIconView();
          }
          if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
            int[] loc1 = new int[2];
            int[] loc2 = new int[2];
            recyclerView.getLocationOnScreen(loc1);
            iconView.getLocationOnScreen(loc2);

            if (loc2[1] - loc1[1] >= 0 && loc2[1] - loc1[1] < recyclerView.getHeight() * .8) {
              return iconView;
            }
          }
        }
        return null;
      }
    } catch (Exception ex) {
      Log.d(TAG, "getTipsAnchor failed " + type + ", " + ex);
      return null;
    }

    // Reached only when MORE finds no ActionMenuView in the toolbar.
    Log.d(TAG, "getTipsAnchor with type: " + type + " failed.");
    return null;
  }

  /**
   * Non-null from creation until a dismissal listener, dismissMorePopup or a refresh clears it;
   * showMorePopup reuses it while set.
   */
  private LibrarySettingsPopOver mMorePopup;

  /**
   * The empty-state footer opens the settings popup after the same delay as the menu item.
   */
  private void onEmptyActionClick(View view) {
      scheduleMorePopup();
  }

  private void onSideStackVisibilityChanged(Boolean visible) {
    // The adapter is detached before switching layouts. A null visibility value is treated as
    // hidden.
    recyclerView.setAdapter(null);
    if (Boolean.TRUE == visible) {
      showSideStack();
    } else {
      hideSideStack();
    }
  }

  private void updateCheckbox(Boolean checked) {
    // Null counts as unchecked; the switch is written only when its state differs.
    boolean shouldToggleSwitch = (checked == null) ? false : checked;
    if (downloadedOnlySwitch != null && shouldToggleSwitch != downloadedOnlySwitch.isChecked()) {
      downloadedOnlySwitch.setChecked(shouldToggleSwitch);
    }
  }

  private void onEnableSideloadClicked(LibrarySection mediaType, View view) {
    // Runs at most one step per click. Missing content-URI access is requested first. Otherwise,
    // if sideloading is off, it triggers a scan broadcast, turns sideloading on, swaps in the
    // plain empty message and requests folder access. With both already in place the click does
    // nothing.
    if (IntentUtils.requiresContentUriAccess()
        && !NookSystemUtils.hasContentUriNookFolder(getContext())) {
      IntentUtils.requestContentUriAccess(getContext(), "launch_sideload");
    }
    else if (!NookSystemUtils.isSideloadPermissionEnabled(getContext())) {
      final Intent i = new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
      IntentUtils.sendIntent(getContext(), i);
      NookSystemUtils.setSideloadPermissionEnabled(getContext(), true);

      emptyStateView.showEmptyState(-1, null, getString(mediaType.getEmptyDeviceMsg()), null, null);
      launchSideloadIfNeeded();
    }
  }

  private void showAllItems() {
    if (viewModel != null) {
      // Passes the ALL section and this fragment's view type to the view model's canAdd; skipped
      // when no view model exists yet.
      viewModel.canAdd(LibrarySection.ALL, getTitlesType());
    }
  }

  private boolean isTipShowing(PopOver popOver) {
    return popOver != null && popOver.isShowing();
  }

  private void dismissTip(PopOver popOver) {
    // The listener is removed first so this dismissal does not schedule the next tip.
    popOver.setOnDismissListener(null);
    popOver.dismiss();
  }

  // Shows the first tip that is still pending or currently showing.
  private void showNextTip() {
    FragmentActivity activity = getActivity();
    if (activity != null && this.viewModel instanceof LibraryViewModel) {
      LibraryViewModel libraryViewModel = ((LibraryViewModel) this.viewModel);
      LibraryViewModel2.ViewType viewType = libraryViewModel.getTitlesType();
      boolean isViewTypeAll = viewType == LibraryViewModel2.ViewType.ALL;
      boolean mustHide = (Boolean.TRUE == libraryViewModel.getStackModeLive().getValue())
          || (Boolean.TRUE == libraryViewModel.getArchiveShownLive().getValue())
          || (null != libraryViewModel.getSelectionState() && Boolean.TRUE == libraryViewModel.getSelectionState().getValue());
      if (isViewTypeAll && !mustHide) {
        if (PreferenceStore.getTutorialBoolean(TipType.FILTER.mKey, true) || isTipShowing(mFilterTip)) {
          if (mFilterTip == null) {
            mFilterTip = PopOver.create(activity, PopOver.PopOverStyle.TIP_V5);
          }
          showTipDelayed(activity, TipType.FILTER, mFilterTip);
        } else if (PreferenceStore.getTutorialBoolean(TipType.MORE.mKey, true) || isTipShowing(mMoreTip)) {
          if (mMoreTip == null) {
            mMoreTip = PopOver.create(activity, PopOver.PopOverStyle.TIP_V5);
          }
          showTipDelayed(activity, TipType.MORE, mMoreTip);
        } else if (PreferenceStore.getTutorialBoolean(TipType.VIEW_TYPE.mKey, true) || isTipShowing(mViewTypeTip)) {
          if (mViewTypeTip == null) {
            mViewTypeTip = PopOver.create(activity, PopOver.PopOverStyle.TIP_V5);
          }
          showTipDelayed(activity, TipType.VIEW_TYPE, mViewTypeTip);
        } else if (PreferenceStore.getTutorialBoolean(TipType.DOWNLOAD.mKey, true) || isTipShowing(mDownloadTip)) {
          if (mDownloadTip == null) {
            mDownloadTip = PopOver.create(activity, PopOver.PopOverStyle.TIP_V5);
          }
          showTipDelayed(activity, TipType.DOWNLOAD, mDownloadTip);
        }
      }
    }
  }

  private void scheduleNextTip(TipType tipType) {
    // Waits one second after a dismissal before looking for the next tip.
    mHandler.postDelayed(() -> onTipDismissed(tipType), 1000);
  }

  private void onTipDismissed(TipType tipType) {
    if (tipType.mShowNextTip) {
      showNextTip();
    }
  }

  /**
   * Both listeners clear the field so the next showMorePopup builds a fresh popup.
   */
  private void onMorePopupDismissed() {
    mMorePopup = null;
  }

  private void onMorePopupDismissedWithAnchor() {
    mMorePopup = null;
  }

  /**
   * Without an anchor the popup is shown unanchored over the fragment's view. With one, it uses
   * the anchor's window rect; on EPD the left edge moves left by a quarter of the anchor width,
   * e.g. 25px for 100px.
   */
  private void showMorePopup() {
    FragmentActivity activity = getActivity();
    if (activity == null) {
      return;
    }
    if (mMorePopup == null) {
      mMorePopup = new LibrarySettingsPopOver(activity);
    }
    View anchor = getTipAnchor(TipType.MORE);
    if (anchor == null) {
      mMorePopup.setAnchored(false);
      mMorePopup.showAtViewAnimated(getView(), false);
      mMorePopup.applyDim();
      mMorePopup.setOnDismissListener(this::onMorePopupDismissed);
      return;
    }

    int[] viewPos = new int[2];
    anchor.getLocationInWindow(viewPos);
    Rect rect = new Rect(viewPos[0], viewPos[1], viewPos[0] + anchor.getWidth(), viewPos[1] + anchor.getHeight());
    if (EpdUtils.isEnabled()) {
      rect.left -= anchor.getWidth() / 4;
    }

    mMorePopup.showAtRectAnimated(anchor, rect, false);
    mMorePopup.applyDim();
    mMorePopup.setOnDismissListener(this::onMorePopupDismissedWithAnchor);
  }

  /**
   * Because show rechecks visibility when the one-second delay fires, a tip scheduled before the
   * fragment was hidden is skipped.
   */
  private void showTipDelayed(Context context, TipType tipType, PopOver popOver) {
    if (isTipShowing(popOver)) {
      dismissTip(popOver);
    }
    mHandler.postDelayed(() -> show(context, tipType, popOver),1000);
  }

  @Override
  protected void updateCursorView(@NonNull LibraryAdapter adapter, LibrarySection mediaType, SortOrder sort) {
    Log.d(TAG, "LibraryAllTitlesFragment onAdapterCreate");
    // Set before the base update so the base sees it; only AUTHOR sort uses two columns.
    this.twoColumnMode = sort == SortOrder.AUTHOR;
    super.updateCursorView(adapter, mediaType, sort);
    if (this.viewModel instanceof LibraryViewModel) {
      if (Boolean.TRUE == ((LibraryViewModel)this.viewModel).getSidePanelModeLive().getValue()) {
        ProductModel selectedProduct = ((LibraryViewModel)this.viewModel).getSelectedProduct();
        if (selectedProduct != null) {
          onProductChanged(selectedProduct);
        }
      }
      // The scroll target is clamped to the last item index. A total of 50 with last index 29
      // scrolls to 29; a total of 10 scrolls to 10.
      int lastPosition = getTotalCount();
      Log.d(TAG, "LibraryAllTitlesFragment onAdapterCreate: " +
          "mediaType = " + mediaType +
          ", sortType = " + sort +
          ", count = " + adapter.getColumnCount() +
          ", lastPosition = " + lastPosition +
          ", getLastItemIndex() = " + getLastItemIndex2());
      scrollToPageOffset(lastPosition > getLastItemIndex2() ? getLastItemIndex2() : lastPosition);
    }
    // Runs on every cursor update, not only in side-panel mode.
    updateSideWidth();
  }

  private void updateSortAndMedia(LibrarySection mediaType, SortOrder sort) {
    // Does nothing until both values are known; filterBar must already be set. Text reads "<media>
    // by <sort>" using each value's toString.
    if (mediaType == null || sort == null) {
      return;
    }
    filterBar.setViewToggleVisible(true);
    filterBar.setFilterTexts(mediaType.toString(), " by ", sort.toString());
  }

  @Override
  protected void applyMediaType(LibrarySection mediaType) {
    // Pairs the new section with the sort currently held in the view model; applySortType does the
    // reverse.
    updateSortAndMedia(mediaType, viewModel.getRecords(getTitlesType()).getValue());
    launchSideloadIfNeeded();
  }

  @Override
  protected void applySortType(SortOrder sortOrder) {
    updateSortAndMedia(viewModel.getItem(getTitlesType()).getValue(), sortOrder);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Observed with the view lifecycle owner, so the side-stack observer is removed when the view
    // is destroyed.
    if (this.viewModel instanceof LibraryViewModel) {
      ((LibraryViewModel)this.viewModel).getSidePanelModeLive().observe(getViewLifecycleOwner(), this::onSideStackVisibilityChanged);
    }
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateSideWidth();

    // A showing popup is dropped and rebuilt after 500ms so it is laid out for the new
    // configuration; pending tips are re-run for the same reason.
    if (mMorePopup != null && mMorePopup.isShowing()) {
      mMorePopup.dismiss();
      mMorePopup = null;
      scheduleMorePopup();
    }

    showNextTip();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // This flag feeds showDividers while in side-panel mode.
    cursorHelper.setUseKeyData(true);
  }

  @Override
  public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
    Log.d(TAG, "onCreateOptionsMenu");
    // Cleared first so items from an earlier inflation are not kept alongside the new ones.
    menu.clear();
    inflater.inflate(MenuIds.library_all_titles, menu);
    super.onCreateOptionsMenu(menu, inflater);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(TAG, "onDestroy");

    mFilterTip = null;
    mMoreTip = null;
    mViewTypeTip = null;
    mDownloadTip = null;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    ((LibraryActivity)getActivity()).getLibraryActions().dismissSnackbar();
    int itemId = item.getItemId();

    if (itemId == ViewIds.action_manage_storage) {
      LaunchUtils.openManageStorage(getActivity());
      return true;
    } else if (itemId == ViewIds.action_manage_progress) {
      final Intent i = new Intent("com.lorvoro.lib.library.MANAGE_PROGRESS");
      getActivity().startActivity(i);
      return true;
    } else if (itemId == ViewIds.action_settings) {
      scheduleMorePopup();
      return true;
    } else if (itemId == ViewIds.action_view_archive) {
      ((LibraryActivity)getActivity()).openArchive();
      return true;
    } else if (itemId == ViewIds.action_epd_account) {
      CommonLaunchUtils.openShopSettings(requireContext());
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();
    Log.d(TAG, "LibraryAllTitlesFragment onPause");
    // Saved on each pause so the base class can restore the list position later.
    saveScrollPosition();
  }

  @Override
  public void onPrepareOptionsMenu(@NonNull Menu menu) {
    super.onPrepareOptionsMenu(menu);
    if (this.viewModel instanceof LibraryViewModel) {
      // Child profiles lose the manage-storage item. The EPD account item stays only when
      // EpdUtils.isEnabled() and isBnrvDevice() is false.
      ProfileManager.ProfileInfo pi = ((LibraryViewModel)this.viewModel).getAccountInfoLive().getValue();
      if (pi != null && pi.isChild()) {
        menu.removeItem(ViewIds.action_manage_storage);
      }
    }
    if (!EpdUtils.isEnabled() || EpdUtils.isBnrvDevice()) {
      menu.removeItem(ViewIds.action_epd_account);
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d(TAG, "onResume");
    // Tips start only when the fragment is both visible and user-visible; the downloaded-only
    // observer is registered on every resume.
    if (isVisible() && this.getUserVisibleHint()) {
      showNextTip();
    }
    if (this.viewModel instanceof LibraryViewModel) {
      ((LibraryViewModel)this.viewModel).getShowDownloadedOnlyLive().observe(getViewLifecycleOwner(), mDownloadedOnlyObserver);
    }
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // May be null when the layout has no side container; hideSideStack and showSideStack then do
    // nothing.
    mSideFragmentContainer = view.findViewById(ViewIds.side_fragment_container);
  }

  /** The stack's edit button puts the library's list into custom sort editing. */
  public void startEditMode() {
    if (filterBar != null && !filterBar.isInCustomSortEditMode()) {
      filterBar.toggleCustomSortEditMode();
    }
  }

  /**
   * Waits 500ms before showing, giving the toolbar time to lay out before its anchor is looked up.
   */
  public void scheduleMorePopup() {
    mHandler.postDelayed(() -> {
      showMorePopup();
    }, 500);
  }

  /**
   * Clears the field even when the popup is not showing, so the next open builds a new one.
   */
  public void dismissMorePopup() {
    if (mMorePopup != null && mMorePopup.isShowing()) {
      mMorePopup.dismiss();
    }
    mMorePopup = null;
  }

  // Dismisses a showing settings popup and shows it again after a delay.
  public void refreshMorePopup() {
    if (mMorePopup != null && mMorePopup.isShowing()) {
      mMorePopup.dismiss();
      mMorePopup = null;
      scheduleMorePopup();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    if (isVisibleToUser && getActivity() instanceof LibraryActivity) {
      showNextTip();
    }
  }

  /**
   * Removes the child fragment found by tag. commitAllowingStateLoss lets this run after state is
   * saved, at the cost of the change not being restored.
   */
  protected void hideSideStack() {
    if (mSideFragmentContainer == null) {
      return;
    }
    mSideFragmentContainer.setVisibility(View.GONE);
    progressView.setVisibility(View.VISIBLE);
    Fragment sideStack = getChildFragmentManager().findFragmentByTag("LibrarySideStackTitlesFragment");
    if (sideStack instanceof LibrarySideStackFragment) {
      FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
      transaction.remove(sideStack);
      transaction.commitAllowingStateLoss();
    }
  }

  public void setSelectedProduct(ProductModel product) {
    // The product's path becomes the pending scroll key; null clears it.
    setSelectedProductId(product == null ? null : product.getPath());
  }

  public void setSelectedProductId(String id) {
    this.pendingScrollKey = id;
  }

  @Override
  protected boolean isMediaTypeHidden(LibrarySection type) {
    if (this.viewModel == null) {
      return false;
    }
    return this.viewModel.canAdd(type, getTitlesType());
  }

  /**
   * Reuses the child fragment found by tag or creates one, clearing its adapter either way. An
   * already-added fragment stops here, so the tag is never added twice.
   */
  protected void showSideStack() {
    if (mSideFragmentContainer == null) {
      return;
    }

    mSideFragmentContainer.getLayoutParams().width = LibraryUtils.getLibraryMargin(getActivity());
    mSideFragmentContainer.setVisibility(View.VISIBLE);
    progressView.setVisibility(View.VISIBLE);

    Fragment fragment = getChildFragmentManager().findFragmentByTag("LibrarySideStackTitlesFragment");
    LibrarySideStackFragment sideStack = (fragment instanceof LibrarySideStackFragment) ? (LibrarySideStackFragment)fragment : new LibrarySideStackFragment();
    sideStack.clearAdapter();
    if (sideStack.isAdded()) {
      return;
    }
    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    transaction.add(ViewIds.side_fragment_container, sideStack, "LibrarySideStackTitlesFragment");
    transaction.commitAllowingStateLoss();
  }

}
