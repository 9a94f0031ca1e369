package com.lorvoro.lib.library.stack;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.annotations2.AnnotationsCountCache;
import appres.AppStringResources;
import app.library.model.AudiobooksManager;
import tb.AudiobookPlayerOverlay;
import app.shelf2.BannerSnackbar;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.InStoreNetworkManager;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.util.RefreshUtils;
import com.bn.nook.widget.NookTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.bnaudiobooksdk.AudioEngineManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.AudiobookMoveProgressFragment;
import com.lorvoro.lib.library.LibraryApplication;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.lib.library.TutorialActivity;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsReportService;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.LocalyticsUtils;
import com.lorvoro.view.BottomBarLayout;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import debug.DebugConfig;
import app.display.PageKeyListener;
import app.cursor.MoveFilesManager;
import app.cursor.PurchaseDownloadInstallManager;
import app.library.LibraryBaseFragment;
import app.library.LibraryViewModel2;
import app.resources4.ColorRes;
import libraryres.DrawableRes;
import app.resources5.LayoutRes;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.library.recent.LibraryPagerAdapter;
import app.library.recent.LibraryViewModelFactory;
import app.library.recent.ProductTouchListener;
import app.library.recent.ShelvesFragment;
import app.library.ui.LibraryUtils;
import app.home2.DefaultTarget;
import app.entitlements.Entitlements;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import app.settings.ConfigSettings;
import app.settings.SettingsAccessor;
import style.NookStyle;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import com.google.android.gms.tasks.Task;

/**
 * Hosts the library tabs in a ViewPager2, with slide-in stack and archive containers on top, and
 * binds the cloud service for product handling.
 */
public abstract class LibraryActivity extends BaseAppCompatActivity
    implements BnCloudRequestClient.ServiceListener {
  private static final Long SLIDE_DURATION_MS = 300L;
  private static final Long ARCHIVE_MENU_DELAY_MS = 200L;
  private static final Integer RATING_MIN_APP_SESSIONS = 20;
  private static final Integer RATING_MIN_DAYS_INSTALLED = 7;
  private static final Integer RATING_MIN_BOOKS_READ = 15;
  private NookAlertDialog appLaunchDialog;
  private LibraryViewModel viewModel;
  private ProductTouchListener touchListener;
  private LibraryProductHandler productHandler;
  private ViewPager2 viewPager;
  private LibraryPagerAdapter pagerAdapter;
  private NookTabLayout tabLayout;
  private ImageView toolbarRefresh;
  private View stackContainer;
  private View archiveContainer;
  private MenuItem syncMenuItem;
  private View mainContent;
  private BottomBarLayout bottomBar;
  private LinearLayout libraryContainer;
  private BroadcastReceiver updateCheckReceiver;
  private IntentFilter updateCheckFilter;
  private LoadingDialog activeDialog;
  private BroadcastReceiver refreshStatusReceiver;
  private BroadcastReceiver feedbackReceiver;
  private IntentFilter feedbackFilter;
  private Dialog tutorialDialog;
  private SharedPreferences preferences;
  private boolean syncBusy = false;
  private int sessionCount;
  private BannerSnackbar banner;
  private InStoreNetworkManager inStoreNetworkManager;
  private BnCloudRequestClient cloudRequestClient;

  int F = 0;

  private void onTutorialShown(DialogInterface dialog) {
    IntentUtils.setTutorialState(LibraryActivity.this, 1);
  }

  /**
   * The state written on dismiss depends on whether the device is portrait-only. The sideload
   * folder check starts on its own thread because it queries the content resolver.
   */
  private void onTutorialDismissed(DialogInterface dialog) {
    if (DeviceUtils.isPortraitOnly(LibraryActivity.this)) {
      IntentUtils.setTutorialState(LibraryActivity.this, 7);
    } else {
      IntentUtils.setTutorialState(LibraryActivity.this, 4);
    }
    new Thread(this::showNookFolderRequestDialogIfNeeded).start();
  }

  /**
   * This returns the page at the default row index, or null once onDestroy has cleared the
   * adapter.
   */
  public LibraryAllTitlesFragment getLibraryFragment() {
    LibraryPagerAdapter adapter = pagerAdapter;
    return adapter == null ? null : (LibraryAllTitlesFragment) adapter.getFragmentAt(LibraryUtils.defaultRows());
  }

  private void openProductDetails(String ean) {
    LibraryAllTitlesFragment fragment = getLibraryFragment();
    if (fragment != null) {
      fragment.setSelectedProductId(ean);
    }
  }

  private static void hideView(View redirectView) {
    redirectView.setVisibility(View.GONE);
  }

  /**
   * The feedback setting is written only for a non-empty customer id. An empty id leaves it
   * untouched.
   */
  private void onReviewSuccess(String customerId, Task<Void> task) {
    Log.d("LibraryActivity", "launchRateAndReviewCard : Review Flow Success : " + customerId);
    if (!TextUtils.isEmpty(customerId)) {
      ConfigSettings.setShowFeedbackDialog(getApplicationContext(), customerId, 0);
    }
  }

  private static void onReviewFailure(Exception error) {
    Log.d("LibraryActivity", "launchRateAndReviewCard : Review Flow Failure");
  }

  /**
   * This is called when the review request completes. On the failing branch, the result is only
   * logged and no review flow is shown.
   */
  private void requestReviewFlow(ReviewManager manager, String customerId, Task<ReviewInfo> task) {
    if (task.isSuccessful()) {
      ReviewInfo reviewInfo = task.getResult();
      manager.launchReviewFlow(this, reviewInfo)
        .addOnCompleteListener((flowTask) -> onReviewSuccess(customerId, flowTask))
        .addOnFailureListener((error) -> onReviewFailure(error));
    } else {
      Log.d("LibraryActivity", "launchRateAndReviewCard : Review Request Failed : " + task.getException());
    }
  }

  private void dismissLaunchDialog() {
    AppCompatDialog launchDialog = appLaunchDialog;
    if (launchDialog != null) {
      launchDialog.dismiss();
      appLaunchDialog = null;
    }
  }

  private void onMenuVisibilityChanged(boolean visible) {
    if (visible) {
      Boolean archiveShown = (Boolean) viewModel.getArchiveShownLive().getValue();
    }
  }

  /**
   * An old width of 0 means the first layout, which is skipped. On a width change, the pager jumps
   * to a neighbouring page and back with no animation, for example 0→1→0 or 2→1→2. At least two
   * pages are needed.
   */
  private void onPagerLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft,
      int oldTop, int oldRight, int oldBottom) {
    int oldWidth = oldRight - oldLeft;
    if (right - left != oldWidth && oldWidth != 0) {
      // Switching away and back forces the pager to lay out its pages for the new width.
      int tab = viewPager.getCurrentItem();
      int nextTab = tab == 0 ? tab + 1 : tab - 1;
      viewPager.setCurrentItem(nextTab, false);
      viewPager.setCurrentItem(tab, false);
    }
  }

  private void onRefreshClicked(View v) {
    LibraryUtils.syncOnUserRequest(this, syncBusy);
  }

  private void onStackModeChanged(Boolean visible) {
    applyStackModeState(Boolean.TRUE == visible);
  }

  private void onArchiveStateChanged(Boolean visible) {
    applyArchiveState(Boolean.TRUE == visible);
  }

  /**
   * syncBusy keeps the latest busy value so the refresh button can pass it to the sync request.
   */
  private void onSyncStateChanged(Boolean busy) {
    syncBusy = Boolean.TRUE == busy;
    if (Boolean.TRUE == busy) {
      startSyncAnimation();
    } else {
      stopSyncAnimation();
    }
  }

  static LoadingDialog getActiveDialog(LibraryActivity activity) {
    return activity.activeDialog;
  }

  /**
   * The loop runs from the end, hides every item except the two archive entries, and hides "view
   * archive" as well.
   */
  private static void showArchiveMenuItems(Menu menu) {
    if (menu.findItem(ViewIds.action_manage_archive) != null) {
      menu.findItem(ViewIds.action_manage_archive)
          .setVisible(true);
    }
    if (menu.findItem(ViewIds.action_archive_settings) != null) {
      menu.findItem(ViewIds.action_archive_settings)
          .setVisible(true);
    }
    for (int i = menu.size() - 1; i >= 0; i--) {
      int id = menu.getItem(i).getItemId();
      if (id != ViewIds.action_manage_archive
          && id != ViewIds.action_archive_settings) {
        if (menu.findItem(id) != null) {
          menu.findItem(id).setVisible(false);
        }
        if (menu.findItem(ViewIds.action_view_archive) != null) {
          menu.findItem(ViewIds.action_view_archive).setVisible(false);
        }
      }
    }
  }

  static BnCloudRequestClient getCloudService(LibraryActivity activity) {
    return activity.cloudRequestClient;
  }

  /**
   * This runs on a background task from onResume. The registration is re-requested only on non-EPD
   * devices with no push id.
   */
  private void checkPushRegistration() {
    LocalyticsUtils localytics = LocalyticsUtils.getInstance();
    Log.debugFile(this, "LibraryActivity", " Push Registration ID: " + localytics.getPushRegistrationId());
    if (!EpdUtils.isEnabled()
        && TextUtils.isEmpty(localytics.getPushRegistrationId())) {
      AnalyticsManager.reportFCMTokenErrorOccurredEvents();
      LocalyticsUtils.getInstance().checkPushRegistrationId(this);
    }
  }

  static NookAlertDialog getLaunchDialog(LibraryActivity activity) {
    return activity.appLaunchDialog;
  }

  private static void scrollToBottom(ScrollView scroll) {
    scroll.fullScroll(View.FOCUS_DOWN);
  }

  static SharedPreferences getPreferences(LibraryActivity activity) {
    return activity.preferences;
  }

  static ProductTouchListener getTouchHandler(LibraryActivity activity) {
    return activity.touchListener;
  }

  /**
   * In multi-window, the bottom bar is replaced with a fresh instance with the same id. It is
   * appended at the end of the container and set back to LIBRARY. Nothing happens if either view
   * is missing.
   */
  private void updateBottomBarForMultiWindow() {
    if (DeviceUtils.isInMultiWindow(this)) {
      if (libraryContainer != null && bottomBar != null) {
        libraryContainer.removeView(bottomBar);
        bottomBar = new BottomBarLayout(this);
        bottomBar.setId(ViewIds.bottom_bar);
        bottomBar.setLayoutParams(new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        libraryContainer.addView(bottomBar);
        bottomBar.setSelected(DefaultTarget.NavTarget.LIBRARY);
      }
    }
  }

  static Dialog getTutorialDialog(LibraryActivity activity) {
    return activity.tutorialDialog;
  }

  // Quadruples the pager's touch slop so that a page swipe needs a longer drag.
  private static void reduceDragSensitivity(ViewPager2 pager) {
    try {
      RecyclerView childView = (RecyclerView) pager.getChildAt(0);
      Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
      touchSlopField.setAccessible(true);
      touchSlopField.set(childView, ((Integer) touchSlopField.get(childView)).intValue() * 4);
    } catch (Exception e) {
      Log.d("LibraryActivity", "reduceDragSensitivity: " + e);
    }
  }

  static View getMainContent(LibraryActivity activity) {
    return activity.mainContent;
  }

  /**
   * The receiver is created once and reused. It is registered on every onStart and paired with the
   * unregister in onStop. Each broadcast only raises the view model's reload count.
   */
  private void registerRefreshStatusReceiver() {
    IntentFilter refreshStatusFilter = new IntentFilter("action_refresh_status");
    if (refreshStatusReceiver == null) {
      refreshStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          intent.getAction();
          getViewModel(LibraryActivity.this).bumpReloadCount();
        }
      };
    }
    IntentUtils.registerReceiverSafe(this, refreshStatusReceiver, refreshStatusFilter);
  }

  static LibraryViewModel getViewModel(LibraryActivity activity) {
    return activity.viewModel;
  }

  /**
   * cloudRequestClient is cleared in finally, so the disconnect callback and onDestroy can both call this and
   * release runs at most once. Release errors are only printed.
   */
  private void releaseCloudService() {
    if (cloudRequestClient != null) {
      try {
        cloudRequestClient.release();
      } catch (Exception e) {
        e.printStackTrace();
      } finally {
        cloudRequestClient = null;
      }
    }
  }

  static void setActiveDialog(LibraryActivity activity, LoadingDialog dialog) {
    activity.activeDialog = dialog;
  }

  private void refreshTabFragments() {
    if (getCurrentFragment() != null && getCurrentFragment() instanceof LibraryBaseFragment) {
      ((LibraryBaseFragment) getCurrentFragment()).closeFilterIfOpen();
    }

    if (getTouchListener() instanceof ProductTouchListener) {
      ((ProductTouchListener) getTouchListener()).setBlocked(false);
    }
  }

  static void setLaunchDialog(LibraryActivity activity, NookAlertDialog dialog) {
    activity.appLaunchDialog = dialog;
  }

  static void dismissAppDialog(LibraryActivity activity) {
    activity.dismissLaunchDialog();
  }

  static void refreshPager(LibraryActivity activity) {
    activity.refreshCurrentFragment();
  }

  static NookAlertDialog createDisabledLaunchDialog(LibraryActivity activity,
      ProductModel product) {
    return activity.buildDisabledLaunchDialog(product);
  }

  static NookAlertDialog createLaunchDialog(LibraryActivity activity,
      ProductModel product) {
    return activity.buildLaunchDialog(product);
  }

  static void updateBottomBar(LibraryActivity activity) {
    activity.updateBottomBarForMultiWindow();
  }

  /**
   * The receiver is built here but registered in onStart with updateCheckFilter. A done broadcast
   * always closes the active loading dialog. The failure toast appears only while a network is connected.
   */
  @SuppressLint("MissingPermission")
  private void registerUpdateCheckReceiver() {
    updateCheckReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d("LibraryActivity", "Received " + intent);
        if (getActiveDialog(LibraryActivity.this) != null
            && getActiveDialog(LibraryActivity.this).isShowing()) {
          getActiveDialog(LibraryActivity.this).dismiss();
          setActiveDialog(LibraryActivity.this, null);
        }
        if (intent.getBooleanExtra("com.bn.nook.intent.extra.do.check.forupdates.failed", false)) {
          Log.d("LibraryActivity", "Check for updates failed");
          ConnectivityManager cm = (ConnectivityManager) getSystemService(
              Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = cm.getActiveNetworkInfo();
          if (networkInfo != null && networkInfo.isConnected()) {
            SafeToast
                .makeText(LibraryActivity.this, StringResources.apps_check_for_updates_failed, Toast.LENGTH_SHORT)
                .show();
          }
        }
      }
    };
    updateCheckFilter = new IntentFilter("com.bn.nook.intent.action.do.check.forupdates.done");
  }

  static void refreshStackFragments(LibraryActivity activity) {
    activity.refreshTabFragments();
  }

  private void registerFeedbackReceiver() {
    feedbackReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.e("LibraryActivity", "Received " + intent);
        if ("com.lorvoro.app.send_feedback".equals(intent.getAction())) {
          String subject = NookSystemUtils.getFeedbackEmailSubject(LibraryActivity.this)
              + getString(AppStringResources.nook_app_feedback_bugs);
          CommonLaunchUtils.showBugFeedbackDialog(LibraryActivity.this,
              getString(StringResources.feedback_dialog_message_bugs),
              subject,
              getString(StringResources.feedback_email_text_bugs),
              intent.getStringExtra("error_details"),
              intent.getStringExtra("error_code"));
        }
      }
    };
    feedbackFilter = new IntentFilter("com.lorvoro.app.send_feedback");
  }

  static void showStackTitles(LibraryActivity activity) {
    activity.showStackTitlesFragment();
  }

  private void showStackTitlesFragment() {
    Fragment stackTitlesFragment = getSupportFragmentManager().findFragmentByTag(
        "LibraryStackTitlesFragment");
    // This returns early if the stack titles fragment is already attached, so repeated stack-mode
    // updates never push duplicate back-stack entries.
    if (stackTitlesFragment instanceof LibraryStackTitlesFragment) {
      return;
    }
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(ViewIds.stack_fragment_container, new LibraryStackTitlesFragment(),
        "LibraryStackTitlesFragment");
    // The back-stack name matches the tag so getCurrentFragment can resolve this entry.
    // commitAllowingStateLoss lets this run after the state has been saved without throwing.
    ft.addToBackStack("LibraryStackTitlesFragment");
    ft.commitAllowingStateLoss();
  }

  static void showTutorialHints(LibraryActivity activity) {
    activity.showTutorialIfNeeded();
  }

  /**
   * The slides are animated only off EPD. The full refresh always runs and matters on EPD screens.
   * The bottom bar and refresh button are hidden while the archive is shown.
   */
  private void applyArchiveState(boolean isArchive) {
    NookStyle.applyActionBarStyle(this, isArchive);
    boolean animate = !EpdUtils.isEnabled();
    if (isArchive) {
      setTitle(getString(StringResources.library_archive_title));
      animateViewIn(archiveContainer, animate);
      setRefreshButtonVisible(false);
    } else {
      setTitle(getString(StringResources.app_label_library));
      hideViewAnimated(archiveContainer, animate, getCurrentFragment() instanceof LibraryArchiveFragment);
      setRefreshButtonVisible(true);
    }
    EpdUtils.fullRefresh(getWindow().getDecorView());
    invalidateOptionsMenu();
    setBottomBarVisible(!isArchive);
  }

  static void showPullToRefreshBannerIfNeeded(LibraryActivity activity, int pos) {
    activity.updatePullToRefreshBanner(pos);
  }

  private void setBottomBarVisible(boolean visible) {
    if (bottomBar != null) {
      bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }

  static void reportScreenAnalytics(LibraryActivity activity, String screenName) {
    activity.reportScreenTab(screenName);
  }

  /**
   * The existing fragment is reused by tag. onCreate attaches it with no back-stack entry, so it
   * is never the "current" fragment there. openArchive passes true so the back press can find and
   * pop it.
   */
  private void showArchiveFragment(boolean addToBackstack) {
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("LibraryArchiveFragment");
    LibraryArchiveFragment archiveFragment = fragment instanceof LibraryArchiveFragment
        ? (LibraryArchiveFragment) fragment : new LibraryArchiveFragment();
    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
    ft.replace(ViewIds.archive_fragment_container, archiveFragment,
        "LibraryArchiveFragment");
    if (addToBackstack) {
      ft.addToBackStack("LibraryArchiveFragment");
    }
    ft.commitAllowingStateLoss();
    AudiobookPlayerOverlay.Companion.onActivityLayout(this);
  }

  /**
   * If the audio engine is moving a title, its progress dialog is shown. Otherwise the file-move
   * manager decides whether to show its own.
   */
  private void checkAudiobookMove() {
    AudioEngineManager audioEngineManager = AudioEngineManager.getInstance();
    if (audioEngineManager.isMoving()) {
      Log.d("LibraryActivity", "Move in Progress. Show Audio book Move Progress dialog");
      AudiobookMoveProgressFragment dialog = AudiobookMoveProgressFragment.newInstance(
          audioEngineManager.getPendingEan(), audioEngineManager.isPending());
      dialog.show(getSupportFragmentManager(), "LibraryActivity");
    } else {
      MoveFilesManager.getInstance().showMovingProgressDialog();
    }
  }

  /**
   * The cached media criteria lists are cleared when the permission check and the rationale flag
   * for read storage disagree. This happens only while the library fragment exists.
   */
  private void checkStoragePermissionChange() {
    boolean prevShouldShowStatus = IntentUtils.hasPermission(this,
        "android.permission.READ_EXTERNAL_STORAGE");
    boolean currShouldShowStatus = shouldShowRequestPermissionRationale(
        "android.permission.READ_EXTERNAL_STORAGE");
    Log.d("LibraryActivity",
        "prevShouldShowStatus : " + prevShouldShowStatus + " currShouldShowStatus: "
            + currShouldShowStatus);
    if (prevShouldShowStatus != currShouldShowStatus) {
      if (getLibraryFragment() == null) {
        return;
      }
      LibraryDao.MediaType.cleanCriteriaLists();
    }
  }

  /**
   * Nothing is done if the folder URI is already set, the dialog was already marked shown, or no
   * sideloaded titles are entitled (count 0 or less). Otherwise both "shown" markers are set, so
   * this passes at most once.
   */
  private void showNookFolderRequestDialogIfNeeded() {
    int sideloadCount = Entitlements.countEntitledSideLoaded(getContentResolver());
    Log.d("LibraryActivity",
        "showNookFolderRequestDialogIfNeeded :   Storage Uri: "
            + NookSystemUtils.hasContentUriNookFolder(this)
            + "  isDialogShown : " + IntentUtils.isNookFolderDialogShown(this)
            + " Sideload Count  : " + sideloadCount);
    if (NookSystemUtils.hasContentUriNookFolder(this)
        || IntentUtils.isNookFolderDialogShown(this)
        || sideloadCount <= 0) {
      return;
    }
    IntentUtils.markDialogShown(this, "launch_sideload");
    IntentUtils.setNookFolderDialogShown(this, true);
  }

  private void dismissBanner() {
    if (banner != null) {
      banner.dismiss();
    }
  }

  /**
   * The first tutorial dialog is shown while its hint is still set. Once the first hint is
   * cleared, the second dialog is shown instead. Neither is shown on EPD devices or in
   * multi-window. The scroll to the bottom is posted so it runs after the dialog's layout.
   */
  private void showTutorialIfNeeded() {
    boolean needFirstTutorial = PreferenceStore.getTutorialBoolean(
        "pref_lib_tutorial_hint", true);
    boolean needSecondTutorial = PreferenceStore.getTutorialBoolean(
        "pref_lib_tutorial_hint_second", true);
    if ((needFirstTutorial || needSecondTutorial)
        && !EpdUtils.isEnabled() && !DeviceUtils.isInMultiWindow(LibraryActivity.this)) {
      IntentUtils.setTutorialState(LibraryActivity.this, 1);
      tutorialDialog = createTutorialDialog(!needFirstTutorial);
      tutorialDialog.show();
      ScrollView scroll = (ScrollView) tutorialDialog.findViewById(ViewIds.tutorial_scroll);
      if (scroll != null) {
        scroll.post(() -> scrollToBottom(scroll));
      }
    }
  }

  private void refreshCurrentFragment() {
    if (pagerAdapter == null) {
      return;
    }
    if (getCurrentFragment() != null && getCurrentFragment() instanceof LibraryBaseFragment) {
      ((LibraryBaseFragment) getCurrentFragment()).dismissDropDown();
    }
  }

  /**
   * Any existing banner is dismissed first, so at most one is on screen. Once the pull-to-refresh
   * flag is set, this does nothing.
   */
  private void updatePullToRefreshBanner(int pos) {
    dismissBanner();
    if (!PreferenceStore.getTutorialBoolean(
        "pref_library_pull_to_refresh_banner_showed", false)) {
      int allTitlesCount = PreferenceStore.getTutorialInt("pref_library_all_titles_count", 0);
      // Tab 0 shows the banner on its first visit. Tab 1 shows it only when its visit count is
      // exactly 1, that is on the second visit: the first visit finds 0 and stores 1, the second
      // finds 1. The count grows on every tab-1 visit until the flag is set.
      if (pos == 0) {
        if (showBanner(BannerSnackbar.BannerType.PULL_TO_REFRESH_BANNER)) {
          PreferenceStore.setTutorialBoolean(
              "pref_library_pull_to_refresh_banner_showed", true);
        }
      } else if (pos == 1) {
        if (allTitlesCount == 1 && showBanner(BannerSnackbar.BannerType.PULL_TO_REFRESH_BANNER)) {
          PreferenceStore.setTutorialBoolean(
              "pref_library_pull_to_refresh_banner_showed", true);
        }
        PreferenceStore.setTutorialInt("pref_library_all_titles_count",
            allTitlesCount + 1);
      }
    }
  }

  private boolean shouldShowEpdTutorial() {
    return EpdUtils.isEnabled() && PreferenceStore.getTutorialBoolean(
        "pref_epd_lib_tutorial_need_to_show", true);
  }

  /**
   * The toolbar gets the alternate style while either stack or archive is shown. The stack title
   * text is used only on EPD with stacking allowed. Otherwise the title is a single space.
   */
  private void applyStackModeState(boolean isStack) {
    boolean isArchive = Boolean.TRUE == viewModel.getArchiveShownLive().getValue();
    NookStyle.applyActionBarStyle(LibraryActivity.this, isStack || isArchive);

    LibraryBaseFragment fragment = getLibraryFragment();
    if (fragment != null) {
      fragment.dismissDropDown();
    }

    if (isStack) {
      if (viewModel != null && Boolean.TRUE == viewModel.getSidePanelModeLive().getValue()) {
        showStackTitlesFragment();
      }

      CharSequence title = " ";
      if (EpdUtils.isEnabled()) {
        if (viewModel.isStackingAllowed()) {
          title = getString(StringResources.library_shelf_stack_title);
        } else {
          title = " ";
        }
      }
      setTitle(title);
      animateViewIn(stackContainer, !EpdUtils.isEnabled());
      hideViewAnimated(mainContent, !EpdUtils.isEnabled(), false);
      setRefreshButtonVisible(false);
    } else {
      setTitle(getString(isArchive ? StringResources.library_archive_title : StringResources.app_label_library));
      hideViewAnimated(stackContainer, !EpdUtils.isEnabled(), getCurrentFragment() instanceof LibraryStackTitlesFragment);
      animateViewIn(mainContent, !EpdUtils.isEnabled());
      setRefreshButtonVisible(!isArchive);
    }
    setBottomBarVisible(!isArchive);
  }

  private NookAlertDialog buildDisabledLaunchDialog(ProductModel product) {
    return new NookAlertDialog.Builder(this)
        .setTitle5(StringResources.error_title_app_launch)
        .setMessage2(getString(StringResources.error_msg_app_launch_disabled,
            product.getTitle()))
        .setCancelable(true)
        .setNeutralButton(android.R.string.ok, null)
        .create();
  }

  /**
   * Cancelling first means a slide-out still in flight never runs its end action and hides the
   * view again. The translation reset lets a view that is already visible return with no
   * animation. When animating, the view starts one width to the right and slides to 0 over
   * SLIDE_DURATION_MS.
   */
  private void animateViewIn(View view, boolean animate) {
    view.animate().cancel();
    view.setTranslationX(0f);
    if (view.getVisibility() == View.VISIBLE) {
      return;
    }
    view.setVisibility(View.VISIBLE);
    if (!animate) {
      return;
    }
    view.setTranslationX(view.getWidth());
    view.animate()
        .translationX(0f)
        .setDuration(SLIDE_DURATION_MS.longValue())
        .start();
  }

  private NookAlertDialog buildLaunchDialog(ProductModel product) {
    return new NookAlertDialog.Builder(this)
        .setTitle5(StringResources.error_title_app_launch)
        .setMessage2(getString(StringResources.error_msg_app_launch,
            product.getTitle()))
        .setCancelable(true)
        .setNeutralButton(android.R.string.ok, null)
        .create();
  }

  /**
   * On EPD the animation runs on the menu's sync icon. Otherwise it runs on the toolbar refresh
   * image. Either target may be null before the menu or views exist, and nothing is done then.
   */
  private void startSyncAnimation() {
    if (EpdUtils.isEnabled()) {
      if (syncMenuItem != null) {
        syncMenuItem.setIcon(DrawableRes.bn_ic_ab_sync_anim);
        if (syncMenuItem.getIcon() instanceof AnimationDrawable) {
          ((AnimationDrawable) syncMenuItem.getIcon()).start();
        }
      }
    } else if (toolbarRefresh != null) {
      toolbarRefresh.setImageResource(DrawableRes.bn_ic_ab_sync_anim_white);
      if (toolbarRefresh.getDrawable() instanceof AnimationDrawable) {
        ((AnimationDrawable) toolbarRefresh.getDrawable()).start();
      }
    }
  }

  /**
   * With an empty back stack, the current fragment is the pager page at the view model's titles
   * position. Otherwise the name of the top back-stack entry is looked up as a fragment tag. This
   * only works because every addToBackStack call here uses the same string as the fragment tag.
   */
  private Fragment getCurrentFragment() {
    int count = getSupportFragmentManager().getBackStackEntryCount();
    if (count == 0) {
      LibraryPagerAdapter adapter = pagerAdapter;
      return adapter == null ? null : adapter.getFragmentAt(viewModel.getTitlesPosition());
    }
    FragmentManager fm = getSupportFragmentManager();
    String tag = fm.getBackStackEntryAt(count - 1).getName();
    return getSupportFragmentManager().findFragmentByTag(tag);
  }

  private void stopSyncAnimation() {
    if (EpdUtils.isEnabled()) {
      if (syncMenuItem != null && EpdUtils.isEnabled()) {
        syncMenuItem.setIcon(DrawableRes.bn_ic_ab_sync);
      }
    } else if (toolbarRefresh != null) {
      toolbarRefresh.setImageResource(DrawableRes.bn_ic_ab_sync_anim_white);
    }
  }

  /**
   * Tabs are matched by whether the screen type's spaced name contains the tab text. A tab that
   * matches none reports nothing.
   */
  private void reportScreenTab(String currentTabName) {
    if (AnalyticsTypes.ScreenType.LIBRARY_ALL_TITLES.getNameWithSpace().contains(currentTabName)) {
      AnalyticsManager.getInstance()
          .resume(this, AnalyticsTypes.ScreenType.LIBRARY_ALL_TITLES);
      AnalyticsManager.getLibraryViewedData().mTabSelected =
          AnalyticsTypes.ScreenType.LIBRARY_ALL_TITLES.getName();
    } else if (AnalyticsTypes.ScreenType.LIBRARY_RECENT.getNameWithSpace().contains(currentTabName)) {
      AnalyticsManager.getInstance()
          .resume(this, AnalyticsTypes.ScreenType.LIBRARY_RECENT);
      AnalyticsManager.getLibraryViewedData().mTabSelected =
          AnalyticsTypes.ScreenType.LIBRARY_RECENT.getName();
    } else if (AnalyticsTypes.ScreenType.LIBRARY_SHELVES.getNameWithSpace().contains(currentTabName)) {
      AnalyticsManager.getInstance()
          .resume(this, AnalyticsTypes.ScreenType.LIBRARY_SHELVES);
      AnalyticsManager.getLibraryViewedData().mTabSelected =
          AnalyticsTypes.ScreenType.LIBRARY_SHELVES.getName();
    }
  }

  /**
   * This is sent from onStop. The sort and view type are read from the archive, stack or plain
   * scope, whichever is active. A missing section or sort is reported as "NA", and a missing view
   * type counts as grid.
   */
  private void reportLibraryViewed() {
    if (viewModel == null) {
      return;
    }

    LibrarySection tab = null;
    LibraryViewType viewType = null;
    SortOrder sortType = null;
    if (viewModel.getTitlesType() == LibraryViewModel2.ViewType.ALL) {
      tab = (LibrarySection) viewModel.getItem(LibraryViewModel2.ViewType.ALL).getValue();
      if (Boolean.TRUE == viewModel.getArchiveShownLive().getValue()) {
        viewType = (LibraryViewType) viewModel.getCollections(LibraryViewModel2.ViewType.ARCHIVED).getValue();
        sortType = (SortOrder) viewModel.getRecords(LibraryViewModel2.ViewType.ARCHIVED).getValue();
      } else if (Boolean.TRUE == viewModel.getStackModeLive().getValue()) {
        viewType = (LibraryViewType) viewModel.getCollections(LibraryViewModel2.ViewType.STACK).getValue();
        sortType = (SortOrder) viewModel.getRecords(LibraryViewModel2.ViewType.STACK).getValue();
      } else {
        viewType = (LibraryViewType) viewModel.getCollections(LibraryViewModel2.ViewType.ALL).getValue();
        sortType = (SortOrder) viewModel.getRecords(LibraryViewModel2.ViewType.ALL).getValue();
      }
    } else if (viewModel.getTitlesType() == LibraryViewModel2.ViewType.SHELVES) {
      tab = LibrarySection.MY_SHELVES;
      if (Boolean.TRUE == viewModel.getStackModeLive().getValue()) {
        viewType = (LibraryViewType) viewModel.getCollections(LibraryViewModel2.ViewType.SHELVES_STACK)
            .getValue();
        sortType = (SortOrder) viewModel.getRecords(LibraryViewModel2.ViewType.SHELVES_STACK).getValue();
      } else {
        viewType = (LibraryViewType) viewModel.getCollections(LibraryViewModel2.ViewType.SHELVES).getValue();
        sortType = (SortOrder) viewModel.getRecords(LibraryViewModel2.ViewType.SHELVES).getValue();
      }
    }

    String filterType = tab != null ? tab.toString() : "NA";
    String sorting = sortType != null ? sortType.toString() : "NA";
    boolean viewStyleIsGrid = viewType == null || viewType == LibraryViewType.GRID;

    Intent intent = new Intent(this, AnalyticsReportService.class);
    intent.setData(Uri.parse("report://bn.ereader/library"));
    intent.putExtra("KEY_FILTER_TYPE", filterType);
    intent.putExtra("KEY_SORT_TYPE", sorting);
    intent.putExtra("KEY_CATEGORIES_ENABLE", NookSystemUtils.isCategoriesEnabled(this));
    intent.putExtra("KEY_LIBRARY_STACKS_ENABLE", (Serializable) viewModel.getEnableStacksLive().getValue());
    intent.putExtra("KEY_SHELF_STACKS_ENABLE", (Serializable) viewModel.getEnableShelfStacksLive().getValue());
    intent.putExtra("KEY_AUTHOR_STACKS_ENABLE", (Serializable) viewModel.getEnableAuthorStacksLive().getValue());
    intent.putExtra("KEY_DOWNLOADED_ONLY", (Serializable) viewModel.getShowDownloadedOnlyLive().getValue());
    intent.putExtra("KEY_UNREAD_ONLY", (Serializable) viewModel.getShowUnreadOnlyLive().getValue());
    intent.putExtra("KEY_ANNOTATED_ONLY", (Serializable) viewModel.getShowAnnotatedOnlyLive().getValue());
    intent.putExtra("KEY_SHOW_SAMPLES", (Serializable) viewModel.getShowSamplesOnlyLive().getValue());
    intent.putExtra("KEY_SHOW_SHELVED", (Serializable) viewModel.getShowItemsInShelvesLive().getValue());
    intent.putExtra("KEY_VIEW_STYLE_IS_GRID", viewStyleIsGrid);

    AnalyticsReportService.enqueueWork(this, intent);
  }

  private Dialog createTutorialDialog(boolean tutorialSecondDialog) {
    Dialog tutorialDialog = new Dialog(this);
    tutorialDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflater = (LayoutInflater) getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Without an inflater, the dialog is returned bare, with no content and no show or dismiss
    // listeners. The tutorial state then is not updated by those listeners.
    if (inflater == null) {
      return tutorialDialog;
    }
    View dialogView = inflater.inflate(tutorialSecondDialog
            ? LayoutRes.library_tutorial_second_dialog : LayoutRes.library_tutorial_dialog,
        null);
    tutorialDialog.setContentView(dialogView);
    ImageView cropImage = (ImageView) dialogView.findViewById(ViewIds.tutorial_image);
    // The smaller shelf image is loaded through Glide only on short hdpi screens. Other devices
    // keep the layout's image.
    if (cropImage != null && DeviceUtils.isHeightBelow980HdpiDevice()) {
      cropImage.setAdjustViewBounds(true);
      ((RequestBuilder) Glide.with(cropImage.getContext()).load(DrawableRes.tutorial_shelf).centerCrop())
          .into(cropImage);
    }

    View letsGoController = dialogView.findViewById(ViewIds.let_go);
    letsGoController.setOnClickListener(
        (View v) -> onTutorialLetGo(tutorialSecondDialog, tutorialDialog, v));

    TextView cancelController = (TextView) dialogView.findViewById(ViewIds.cancel);
    cancelController.setOnClickListener(
        (View v) -> onTutorialCancel(tutorialSecondDialog, tutorialDialog, v));

    tutorialDialog.setOnShowListener((DialogInterface dialog) -> onTutorialShown(dialog));

    tutorialDialog.setOnDismissListener(
        (DialogInterface dialog) -> onTutorialDismissed(dialog));

    if (tutorialSecondDialog) {
      cancelController.setText(StringResources.skip);
    }
    return tutorialDialog;
  }

  private String getFilterText() {
    String filterText = getLibraryFragment().getTitleText();
    return TextUtils.isEmpty(filterText) ? getString(StringResources.all_items_by_most_recent)
        : filterText;
  }

  /**
   * The media.type extra is matched to a LibrarySection name regardless of case. An unknown value
   * is logged and ignored. The product EAN is applied in a post, so it runs after pending layout,
   * even when it is null.
   */
  private void handleLaunchIntentExtras(Intent launchIntent) {
    Log.d("LibraryActivity", "handleLaunchIntentExtras");
    String mediaType = launchIntent.getStringExtra("media.type");
    if (mediaType != null) {
      Log.d("LibraryActivity", "Launched with media type string extra: '" + mediaType + "'");
      LibrarySection activeTab = null;
      try {
        activeTab = LibrarySection.valueOf(mediaType.toUpperCase());
      } catch (IllegalArgumentException e) {
        Log.d("LibraryActivity", "Unrecognized launch intent extra value: " + mediaType);
      }
      if (activeTab != null) {
        selectLibraryTab(activeTab);
        tabLayout.getTabAt(LibraryUtils.defaultRows()).select();
      }
    }

    String isbn = launchIntent.getStringExtra("product_details_ean");
    libraryContainer.post(() -> openProductDetails(isbn));
  }

  /**
   * The back stack is popped even when the view is already hidden, so the caller's pop decision
   * never depends on visibility. When animating, the view slides right by its own width over 300
   * ms and becomes GONE only when the slide ends.
   */
  private void hideViewAnimated(View view, boolean animate, boolean popBackStack) {
    if (popBackStack) {
      getSupportFragmentManager().popBackStack();
    }
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (!animate) {
      view.setVisibility(View.GONE);
      return;
    }
    view.setTranslationX(0f);
    view.animate()
        .translationX(view.getWidth())
        .setDuration(SLIDE_DURATION_MS.longValue())
        .withEndAction(() -> hideView(view))
        .start();
  }

  /**
   * Every check must pass for the review card. The rules are: not an EPD device, not a child
   * profile, a non-empty customer id, the feedback dialog still allowed for that customer, enough
   * days since install, enough books read and enough sessions. Any exception, including a null
   * profile, counts as "not met".
   */
  private boolean isAppRatingConditionMet() {
    if (EpdUtils.isEnabled()) {
      return false;
    }

    ProfileManager.ProfileInfo currentProfile = ProfileManager
        .getCurrentProfileInfo2(getContentResolver());
    try {
      Log.d("LibraryActivity", "isAppRatingConditionHaveMet called ");
      if (currentProfile.isChild()) {
        Log.d("LibraryActivity", "Child Profile");
        return false;
      }
      String customerId = ConfigSettings.getUserId(this);
      if (TextUtils.isEmpty(customerId)) {
        Log.e("LibraryActivity", "Empty CustomerID. Something wrong !!!!!");
        return false;
      }
      boolean presentAppRatingDialog = ConfigSettings.shouldShowFeedbackDialog(this, customerId);
      if (!presentAppRatingDialog) {
        Log.d("LibraryActivity", "Review dialog already shown return from here.");
        return false;
      }
      Calendar todayCalender = Calendar.getInstance();
      Date todayDate = todayCalender.getTime();
      Long installDate = SettingsAccessor.getLongSetting(this, "appinstalldate", 0L);
      Long appUpgradeDate = SettingsAccessor
          .getLongSetting(this, "appupgradedate", 0L);
      Log.d("LibraryActivity", " install time is " + installDate + " Upgrade time :" + appUpgradeDate);
      // The counting start is the upgrade time when one is stored and it is later than the install
      // time. Otherwise it is the install time. A missing install time (0) is replaced by now and
      // saved, so the first call after that always fails the day check.
      if (appUpgradeDate > 1
          && appUpgradeDate > installDate) {
        installDate = appUpgradeDate;
      } else if (installDate < 1) {
        installDate = todayCalender.getTimeInMillis();
        SettingsAccessor.setLongSetting(this, "appinstalldate", installDate);
        Log.d("LibraryActivity", " assigning current time to install time since install time is " + installDate);
      }
      int numberOfBooksRead = ConfigSettings.getNumberOfBooksRead(this, customerId);
      int numberOfAppSession = ConfigSettings.getNumberOfSessions(this, customerId);
      Calendar installCalendar = Calendar.getInstance();
      installCalendar.setTimeInMillis(installDate);
      Date installCalenDate = installCalendar.getTime();
      // The thresholds are 7 days, 15 books and 20 sessions, or 1, 2 and 5 with debug
      // enabled. For example, a start at noon on day 0 is eligible from noon on day 7, with at
      // least 15 books and 20 sessions.
      installCalendar
          .add(Calendar.DATE, DebugConfig.debugEnabled ? 1 : RATING_MIN_DAYS_INSTALLED.intValue());
      Date installCalendarDate = installCalendar.getTime();

      Log.d("LibraryActivity", " InstallDate :" + DateFormat.getDateTimeInstance().format(installDate));
      Log.d("LibraryActivity", " Current Date : " + DateFormat.getDateTimeInstance().format(todayCalender.getTime()));
      Log.d("LibraryActivity",
          " Current Date must be greater than ((installCalendar) : " + DateFormat
              .getDateTimeInstance().format(installCalendar.getTime()));
      Log.d("LibraryActivity", " numberOfBooksRead " + Integer.toString(numberOfBooksRead));
      Log.d("LibraryActivity",
          " Number Of Books Must be Greater Than or Equal to :" + Integer
              .toString(DebugConfig.debugEnabled ? 2 : RATING_MIN_BOOKS_READ.intValue()));
      Log.d("LibraryActivity", " Number of App Session : " + numberOfAppSession);
      Log.d("LibraryActivity",
          " Number Of App Session Must be Greater Than or Equal :" + Integer
              .toString(DebugConfig.debugEnabled ? 5 : RATING_MIN_APP_SESSIONS.intValue()));
      // The eligible date is later than now, so too few days have passed.
      if (installCalendar.after(todayCalender)) {
        Log.d("LibraryActivity",
            " Not installed before " + Integer.toString(!DebugConfig.debugEnabled
                ? RATING_MIN_DAYS_INSTALLED
                .intValue() : 1) + " days.");
        return false;
      } else if (numberOfBooksRead < (!DebugConfig.debugEnabled ? RATING_MIN_BOOKS_READ.intValue() : 2)) {
        Log.d("LibraryActivity", " numberOfBooksRead < quota. ");
        return false;
      } else if (numberOfAppSession < (!DebugConfig.debugEnabled ? RATING_MIN_APP_SESSIONS.intValue() : 5)) {
        Log.d("LibraryActivity", " numberOfAppSession < quota. ");
        return false;
      } else {
        return true;
      }
    } catch (Exception error) {
      Log.e("LibraryActivity", " Error in isAppRatingConditionsHaveMet ", error);
      return false;
    }
  }

  /**
   * Continuing clears both hints, so neither dialog returns. The extra is 1 for the second dialog
   * and 2 for the first.
   */
  private void onTutorialLetGo(boolean isRepPage, Dialog tutorialDialog,
      View letsGoController) {
    Intent tutorialActivity = new Intent(this, TutorialActivity.class);
    tutorialActivity.putExtra("tutorial_extra_view_opportunity", isRepPage ? 1 : 2);
    tutorialActivity.putExtra("tutorial_extra_active_component",
        tabLayout.getTabAt(tabLayout.getSelectedTabPosition())
            .getText());
    tutorialActivity.putExtra("tutorial_extra_filter_text", getFilterText());
    startActivity(tutorialActivity);
    PreferenceStore.setTutorialBoolean("pref_lib_tutorial_hint", false);
    PreferenceStore.setTutorialBoolean("pref_lib_tutorial_hint_second", false);
    tutorialDialog.dismiss();
  }

  /**
   * Only the hint for the dialog on screen is cleared. For example, cancelling the first dialog
   * leaves the second hint set, so the next call to showTutorialIfNeeded shows the second dialog.
   */
  private void onTutorialCancel(boolean isRepPage, Dialog tutorialDialog,
      View cancelController) {
    if (isRepPage) {
      PreferenceStore
          .setTutorialBoolean("pref_lib_tutorial_hint_second", false);
    } else {
      PreferenceStore.setTutorialBoolean("pref_lib_tutorial_hint", false);
    }
    tutorialDialog.dismiss();
    IntentUtils.setAppLaunchPending(this, true);
    IntentUtils.showNookMessage(this, getString(StringResources.app_label_nook));
  }

  /**
   * The review request is asynchronous. The customer id is captured here so the success path can
   * update the feedback setting for the same customer.
   */
  public void launchRateAndReviewCard() {
    Log.d("LibraryActivity", "launchRateAndReviewCard");
    final String customerID = ConfigSettings.getUserId(this);
    final ReviewManager manager = ReviewManagerFactory.create(this);
    manager.requestReviewFlow().addOnCompleteListener((task) -> requestReviewFlow(manager, customerID, task));
  }

  /**
   * Stack levels are popped until the view model reports that stack mode is off.
   */
  public void clearStackFragments() {
    while (Boolean.TRUE == viewModel.getStackModeLive().getValue()) {
      viewModel.popStack();
    }
  }

  public void selectLibraryScope(LibraryViewModel2.ViewType scope) {
    viewModel.canAdd(LibrarySection.ALL, scope);
  }

  public void setArchiveShown(boolean enabled) {
    viewModel.setArchiveShown(enabled);
  }

  public void selectLibraryTab(LibrarySection tab) {
    viewModel.canAdd(tab, LibraryViewModel2.ViewType.ALL);
  }

  public void setPagerSwipeEnabled(boolean enabled) {
    if (viewPager != null) {
      viewPager.setUserInputEnabled(enabled);
    }
  }

  /**
   * Page keys go to the current fragment only on EPD devices. The event always continues to super
   * as well.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    if (EpdUtils.isEnabled()) {
      Fragment fragment = getCurrentFragment();
      if (DebugConfig.debugEnabled) {
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
          Log.d("LibraryActivity", "dispatchKeyEvent: action=" + event.getAction() + ", keyCode="
              + KeyEvent.keyCodeToString(event.getKeyCode()) + ", fragment class="
              + (fragment != null ? fragment.getClass() : null) + ", tabPosition=" + viewModel
              .getTitlesPosition());
        } else {
          FragmentManager fm = getSupportFragmentManager();
          String tag = fm.getBackStackEntryAt(count - 1).getName();
          Log.d("LibraryActivity", "dispatchKeyEvent: action=" + event.getAction() + ", keyCode="
              + KeyEvent.keyCodeToString(event.getKeyCode()) + ", fragment class="
              + (fragment != null ? fragment.getClass() : null) + ", count=" + count + ", tag="
              + tag);
        }
      }
      if (fragment instanceof PageKeyListener) {
        EpdUtils.dispatchPageKeyEvent(event, (PageKeyListener) fragment);
      }
    }
    return super.dispatchKeyEvent(event);
  }

  public boolean isAnyFilterActive() {
    return viewModel != null && (Boolean.TRUE == viewModel.getShowFavoritesOnlyLive().getValue()
        || Boolean.TRUE == viewModel.getShowPeriodicalsOnlyLive().getValue()
        || Boolean.FALSE == viewModel.getShowSeriesOnlyLive().getValue()
        || Boolean.FALSE == viewModel.getShowAudiobooksOnlyLive().getValue()
        || Boolean.FALSE == viewModel.getShowCollectionsOnlyLive().getValue());
  }

  /**
   * This returns false only when the main content has not been looked up yet. The banner is
   * indefinite, so it stays until dismissed. The audiobook overlay is hidden while it shows.
   */
  public boolean showBanner(BannerSnackbar.BannerType bannerType) {
    if (mainContent == null) {
      return false;
    }
    banner = BannerSnackbar.make((ViewGroup) mainContent.getParent(),
        BaseTransientBottomBar.LENGTH_INDEFINITE, bannerType);
    if (bannerType.equals(BannerSnackbar.BannerType.PULL_TO_REFRESH_BANNER)) {
      banner.setTitleText(getString(StringResources.pull_to_refresh_banner_title));
      banner.setBodyText(getString(StringResources.pull_to_refresh_banner_body));
      banner.setDismissButton();
    } else if (bannerType.equals(BannerSnackbar.BannerType.LONG_PRESS_BANNER)) {
      banner.setTitleText(getString(StringResources.long_press_banner_title));
      banner.setBodyText(getString(StringResources.long_press_banner_body));
      banner.setDismissButton();
    } else if (bannerType.equals(BannerSnackbar.BannerType.SHELF_CUSTOM_SORT_BANNER)) {
      banner.setTitleText(getString(StringResources.custom_sort_shelf_banner_title));
      if (EpdUtils.isEnabled()) {
        banner.setBodyText(getString(
            StringResources.custom_sort_shelf_banner_body_epd));
      } else {
        banner.setBodyText(getString(
            StringResources.custom_sort_shelf_banner_body_lcd));
      }

      banner.setDismissButton();
    }
    AudiobookPlayerOverlay.Companion.setEnabledFor(this, false);
    banner.show();
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 0) {
      AnalyticsManager.getInstance().tagScreen(this,
          AnalyticsTypes.ScreenType.LIBRARY_FROM_SEARCH);
    }
  }

  @Override
  public void onBackPressed() {
    // The product handler always sees the back press first. The two early returns below do not pop
    // the fragment back stack directly. They change view-model state, and the stack-mode or
    // archive observer then hides the container and pops the entry through hideViewAnimated.
    productHandler.dismissSnackbar();
    Fragment fragment = getCurrentFragment();
    if (fragment instanceof LibraryStackTitlesFragment) {
      // popStack leaves stack mode only through the view model. onStackModeChanged then calls
      // applyStackModeState(false), which pops the LibraryStackTitlesFragment entry because it is
      // the current fragment.
      viewModel.popStack();
      EpdUtils.fullRefresh(getWindow().getDecorView());
      if (((LibraryStackTitlesFragment) fragment).isCustomSortEnabled()) {
        viewModel.bumpReloadCount();
      }
      if (getTouchListener() instanceof ProductTouchListener) {
        ((ProductTouchListener) getTouchListener()).setBlocked(false);
      }
      return;
    }
    if (fragment instanceof LibraryArchiveFragment) {
      // Clearing the flag triggers applyArchiveState(false). That slides the archive container out
      // and pops its back-stack entry only if the archive fragment is on top.
      viewModel.setArchiveShown(false);
      AudiobookPlayerOverlay.Companion.onActivityLayout(this);
      return;
    }
    super.onBackPressed();
  }

  @Override
  public void onConfigurationChanged(@NonNull Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The tutorial dialog is closed when the device turns to landscape.
    if (tutorialDialog != null && tutorialDialog.isShowing()
        && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      tutorialDialog.dismiss();
    }
    updateBottomBarForMultiWindow();
    AudiobookPlayerOverlay.Companion.onActivityLayout(this);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The style is applied before super.onCreate so it is in place before any view is inflated.
    NookStyle.apply(this);
    super.onCreate(savedInstanceState);
    addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
      @Override
      public void onModeChanged(boolean isMultiWindow) {
        Log.d("LibraryActivity", "StateChangeListener: onModeChanged: " + isMultiWindow);
        if (!isMultiWindow) {
          showTutorialHints(LibraryActivity.this);
        } else {
          if (getTutorialDialog(LibraryActivity.this) != null
              && getTutorialDialog(LibraryActivity.this).isShowing()) {
            getTutorialDialog(LibraryActivity.this).dismiss();
          }
        }

        if (!isMultiWindow) {
          if (getViewModel(LibraryActivity.this) != null) {
            getViewModel(LibraryActivity.this).bumpReloadCount();
          }
        }

        updateBottomBar(LibraryActivity.this);
        refreshPager(LibraryActivity.this);
        if (getLibraryFragment() != null) {
          getLibraryFragment().dismissMorePopup();
        }

        CommonLaunchUtils.reportOrientationScreenSize(LibraryActivity.this,
            getResources().getConfiguration().orientation,
            getViewRect().width(), getViewRect().height());
      }

      @Override
      public void onSizeChanged(Rect rect) {
        Log.d("LibraryActivity", "StateChangeListener: onSizeChanged: " + rect);
        if (getViewModel(LibraryActivity.this) != null) {
          getViewModel(LibraryActivity.this).bumpReloadCount();
        }
        updateBottomBar(LibraryActivity.this);
        refreshPager(LibraryActivity.this);

        if (getLibraryFragment() != null) {
          getLibraryFragment().dismissMorePopup();
        }
        CommonLaunchUtils.reportOrientationScreenSize(LibraryActivity.this,
            getResources().getConfiguration().orientation,
            getViewRect().width(), getViewRect().height());
      }

      @Override
      public void onZoneChanged(int newZone) {
        Log.d("LibraryActivity", "StateChangeListener: onZoneChanged: " + newZone);
        updateBottomBar(LibraryActivity.this);
        refreshPager(LibraryActivity.this);
        if (getLibraryFragment() != null) {
          getLibraryFragment().dismissMorePopup();
        }
      }
    });

    // Binding is asynchronous. cloudRequestClient stays null until onServiceConnectedBnCloudRequestSvc runs, so
    // getCloudSession may return null until then.
    try {
      BnCloudRequestClient.connect(this, this);
    } catch (BnCloudServiceException e) {
      e.printStackTrace();
    }

    // REDIRECT_READ skips the tutorial launch check here and opens the last read book further
    // down.
    boolean isRedirectRead = getIntent().getBooleanExtra("REDIRECT_READ", false);
    Log.d("LibraryActivity", "onCreate: isRedirectRead = " + isRedirectRead);
    if (!isRedirectRead) {
      NookSystemUtils.checkTutorialAndLaunch(this, "LIBRARY");
    }

    CrashTracker.leaveBreadcrumb(
        "Resource ID for tool bar logo " + DrawableRes.bn_ab_nook_logo);
    // If the layout cannot be inflated, the activity finishes. None of the view setup below runs.
    try {
      setContentView(LayoutRes.library_landing_page);
    } catch (Exception e) {
      Log.e("LibraryActivity", "onCreate error: " + e.getMessage());
      finish();
      return;
    }

    // The status bar colour is set only on API 34 and lower.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
      getWindow().setStatusBarColor(getResources().getColor(ColorRes.status_bar_color));
    }

    NookStyle.setupToolbar(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.addOnMenuVisibilityListener(
          (boolean visible) -> onMenuVisibilityChanged(visible));
    }

    LibraryViewModelFactory viewModelFactory = new LibraryViewModelFactory(
        LibraryApplication.getPreferences(), LibraryApplication.getDao());
    // The view model is scoped to this activity and built from the shared library preferences and
    // DAO. It is also added as a lifecycle observer, and onDestroy removes it again. Most UI state
    // below (stack mode, archive, busy, titles position) is read from it rather than kept in
    // fields.
    viewModel = new ViewModelProvider(this, viewModelFactory)
        .get(LibraryViewModel.class);
    getLifecycle().addObserver(viewModel);

    preferences = PreferenceManager.getDefaultSharedPreferences(this);

    productHandler = new LibraryProductHandler(LibraryActivity.this, LibraryApplication.getDao(),
        PurchaseDownloadInstallManager.getInstance(),
        new LibraryProductHandler.LibraryHost() {
          @Override
          public BnCloudRequestClient getCloudSession() {
            return getCloudService(LibraryActivity.this);
          }

          @Override
          public FragmentActivity getActivity() {
            return LibraryActivity.this;
          }

          @Override
          public boolean isBannerAllowed() {
            return Boolean.TRUE == getViewModel(LibraryActivity.this).getArchiveShownLive()
                .getValue();
          }

          @Override
          public boolean isShelfEnabled() {
            return Boolean.TRUE == getViewModel(LibraryActivity.this).getInitialLoadedLive()
                .getValue();
          }

          @Override
          public void showProductDetails(ProductModel product) {
            // A touch counts as valid when no ProductTouchListener is installed or it is not
            // suppressed. The stack titles fragment is pushed only outside side-panel mode, before
            // the selection goes to the view model.
            boolean isTouchValid = getTouchListener() instanceof ProductTouchListener
                ? !((ProductTouchListener) getTouchListener()).isSuppressed() : true;
            if (isTouchValid
                && getViewModel(LibraryActivity.this).isProductListable(product)) {
              if (getViewModel(LibraryActivity.this) != null
                  && Boolean.TRUE != getViewModel(LibraryActivity.this).getSidePanelModeLive()
                  .getValue()) {
                showStackTitles(LibraryActivity.this);
              }
              getViewModel(LibraryActivity.this).onProductSelected(product);
            }
          }

          @Override
          public boolean isInWishlist() {
            return false;
          }

          @Override
          public ProfileManager.ProfileInfo getReadingStatus() {
            return (ProfileManager.ProfileInfo) getViewModel(LibraryActivity.this)
                .getAccountInfoLive().getValue();
          }

          @Override
          public View getContentView() {
            return getMainContent(LibraryActivity.this);
          }

          @Override
          public SharedPreferences getPreferences() {
            return LibraryActivity.getPreferences(LibraryActivity.this);
          }

          @Override
          public void refreshList() {
            getViewModel(LibraryActivity.this).bumpReloadCount();
          }

          @Override
          public boolean isMetadataEnabled() {
            return Boolean.TRUE == getViewModel(LibraryActivity.this).getMetadataEnabledLive()
                .getValue();
          }

          @Override
          public void reportLaunchResult(int code, ProductModel product) {
            // Any earlier launch dialog is dismissed first. Codes 0, 1 and 2 each build a
            // different dialog, and the tap state is reset after it shows.
            dismissAppDialog(LibraryActivity.this);
            if (code == 0) {
              setLaunchDialog(LibraryActivity.this, createLaunchDialog(LibraryActivity.this, product));
            } else if (code == 1) {
              setLaunchDialog(LibraryActivity.this, createDisabledLaunchDialog(LibraryActivity.this, product));
            } else if (code == 2) {
              Log.e("LibraryActivity", " No Audio Output available to Open");
              setLaunchDialog(LibraryActivity.this, NookSystemUtils.createNoAudioOutputDialog(getActivity()));
            }
            getLaunchDialog(LibraryActivity.this).show();
            if (getTouchHandler(LibraryActivity.this) != null) {
              getTouchHandler(LibraryActivity.this).resetTouchState();
            }
          }

          @Override
          public void prepareLaunch() {
            refreshStackFragments(LibraryActivity.this);
          }
        });
    libraryContainer = (LinearLayout) findViewById(ViewIds.library_container);
    touchListener = new ProductTouchListener(LibraryActivity.this, productHandler);

    pagerAdapter = new LibraryPagerAdapter(getSupportFragmentManager(), getLifecycle());

    // The old pager view in the layout is hidden, and only the ViewPager2 is used.
    View pagerView = findViewById(ViewIds.pager);
    if (pagerView != null) {
      pagerView.setVisibility(View.GONE);
    }

    viewPager = (ViewPager2) findViewById(ViewIds.pager2);
    viewPager.setVisibility(View.VISIBLE);
    // Two pages are kept on each side of the current one. EPD devices cannot swipe between pages.
    // Elsewhere swipes need a longer drag.
    viewPager.setOffscreenPageLimit(2);
    viewPager.setAdapter(pagerAdapter);
    if (EpdUtils.isEnabled()) {
      viewPager.setUserInputEnabled(false);
    } else {
      reduceDragSensitivity(viewPager);
    }
    viewPager.addOnLayoutChangeListener(
        (View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) -> onPagerLayoutChanged(v, left, top,
            right, bottom, oldLeft, oldTop, oldRight, oldBottom));

    if (!EpdUtils.isEnabled()) {
      toolbarRefresh = (ImageView) findViewById(ViewIds.toolbarRefresh);
      toolbarRefresh.setOnClickListener((View v) -> onRefreshClicked(v));
    }

    tabLayout = (NookTabLayout) findViewById(ViewIds.tab_layout);
    tabLayout.setupWithViewPager2(viewPager);
    // Selecting or reselecting a tab records the titles position and reports the screen. Selection
    // also resets filters and touch blocking, shows the audiobook overlay, and may show the
    // pull-to-refresh banner.
    tabLayout.addOnTabSelectedListener(new NookTabLayout.TabListener() {
      @Override
      public void onTabReselected(NookTabLayout.Tab tab) {
        getViewModel(LibraryActivity.this).setTitlesPosition(tab.getPosition());
        reportScreenAnalytics(LibraryActivity.this, tab.getText().toString());
      }

      @Override
      public void onTabSelected(NookTabLayout.Tab tab) {
        refreshStackFragments(LibraryActivity.this);
        getViewModel(LibraryActivity.this).setTitlesPosition(tab.getPosition());
        reportScreenAnalytics(LibraryActivity.this, tab.getText().toString());
        AudiobookPlayerOverlay.Companion.setEnabledFor(LibraryActivity.this, true);
        AudiobooksManager.isPlaying();
        showPullToRefreshBannerIfNeeded(LibraryActivity.this, tab.getPosition());
      }

      @Override
      public void onTabUnselected(NookTabLayout.Tab tab) {
      }
    });

    // The tab index saved in onStop is restored. An index with no tab is ignored.
    int selectedTabIndex = LibraryApplication.getPreferences()
        .getLibraryTabPosition();
    NookTabLayout.Tab selectedTab = tabLayout.getTabAt(selectedTabIndex);
    if (selectedTab != null) {
      selectedTab.select();
    }

    // The containers must be looked up before the observers are registered, because the stack and
    // archive callbacks slide these views.
    mainContent = findViewById(ViewIds.main_content);
    bottomBar = (BottomBarLayout) findViewById(ViewIds.bottom_bar);

    stackContainer = findViewById(ViewIds.stack_fragment_container);
    viewModel.getStackModeLive().observe(this, (Boolean visible) -> onStackModeChanged(visible));
    archiveContainer = findViewById(ViewIds.archive_fragment_container);
    viewModel.getArchiveShownLive().observe(this, (Boolean visible) -> onArchiveStateChanged(visible));
    showArchiveFragment(false);
    viewModel.getBusy().observe(this, (Boolean busy) -> onSyncStateChanged(busy));

    showTutorialIfNeeded();
    registerUpdateCheckReceiver();
    registerFeedbackReceiver();

    // sessionCount counts onCreate calls across launches. It is persisted right away and read by onResume for
    // the long-press banner.
    sessionCount = PreferenceStore.getTutorialInt("pref_library_session_count", 0) + 1;
    PreferenceStore.setTutorialInt("pref_library_session_count", sessionCount);

    if (getIntent().getBooleanExtra("REDIRECT_READ", false)) {
      CommonLaunchUtils.openLastReadBook(this, false);
    }

    if (shouldShowEpdTutorial()) {
      CommonLaunchUtils.showEpdTutorial(this);
      PreferenceStore.setTutorialBoolean("pref_epd_lib_tutorial_need_to_show",
          false);
    }

    if (!NookSystemUtils.isInitialSyncCompleted(this) && IntentUtils
        .isReadInStoreSetupNeeded(this)) {
      NookSystemUtils.setReadInStore(this, true);
    }

    handleLaunchIntentExtras(getIntent());
  }

  @Override
  protected void onDestroy() {
    releaseCloudService();
    getViewModelStore().clear();
    if (tabLayout != null) {
      tabLayout.setupWithViewPager2(null);
      tabLayout = null;
    }
    if (viewPager != null) {
      viewPager.setAdapter(null);
      viewPager = null;
    }
    pagerAdapter = null;
    preferences = null;
    super.onDestroy();
    if (touchListener != null) {
      touchListener.cancelPendingTaps();
    }
    getLifecycle().removeObserver(viewModel);
    ProductUtils.clearCachedProducts();
    bottomBar = null;
  }

  /**
   * Volume keys set a held flag in the view model, which is cleared in onKeyUp. Page keys scroll
   * the current fragment. No key is consumed here.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        viewModel.setVolumeKeyDown(true);
        break;
      case KeyEvent.KEYCODE_PAGE_UP:
      case KeyEvent.KEYCODE_PAGE_DOWN:
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof LibraryBaseFragment) {
          ((LibraryBaseFragment) fragment).onPageKeyScroll(keyCode);
        }
        break;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_VOLUME_UP:
      case KeyEvent.KEYCODE_VOLUME_DOWN:
        viewModel.setVolumeKeyDown(false);
        break;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    super.onMultiWindowModeChanged(isInMultiWindowMode);
    Log.d("LibraryActivity", "isInMultiWindowMode = " + isInMultiWindowMode);

    // The tutorial is closed when entering multi-window and offered again when leaving it.
    if (!isInMultiWindowMode) {
      showTutorialIfNeeded();
    } else if (tutorialDialog != null && tutorialDialog.isShowing()) {
      tutorialDialog.dismiss();
    }
    if (getLibraryFragment() != null) {
      getLibraryFragment().dismissMorePopup();
    }
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleLaunchIntentExtras(intent);
  }

  @Override
  public boolean onOptionsItemSelected(@NonNull MenuItem item) {
    getSecondaryTabFragment().closeFilterIfOpen();
    int id = item.getItemId();
    if (id == android.R.id.home) {
      onBackPressed();
      AudiobookPlayerOverlay.Companion.onActivityLayout(this);
      return true;
    }
    if (id == ViewIds.action_sync) {
      Log.d("LibraryActivity", "onOptionsItemSelected: action_sync");
      LibraryUtils.syncOnUserRequest(LibraryActivity.this, false);
      return true;
    } else if (id == ViewIds.action_search) {
      LaunchUtils.openSearchWithType(LibraryActivity.this, 3);
      return true;
    } else if (ViewIds.action_archive_settings == id) {
      LibraryAllTitlesFragment fragment = getLibraryFragment();
      // The options menu is closed one second later, after the popup has been scheduled.
      fragment.scheduleMorePopup();
      new Handler().postDelayed(LibraryActivity.this::closeOptionsMenu, 1000L);
      return true;
    } else if (ViewIds.action_manage_archive == id) {
      startActivity(new Intent("com.lorvoro.profiles.MANAGE_ARCHIVE"));
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    dismissBanner();
    dismissLaunchDialog();
  }

  @Override
  public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
    // In archive mode, the menu is changed ARCHIVE_MENU_DELAY_MS later and super is skipped. Showing the
    // archive items and hiding the rest then happens after the menu is built.
    if (Boolean.TRUE == viewModel.getArchiveShownLive().getValue()) {
      new Handler(Looper.getMainLooper()).postDelayed(() -> showArchiveMenuItems(menu),
          ARCHIVE_MENU_DELAY_MS.longValue());
      return true;
    }

    if (menu.findItem(ViewIds.action_manage_archive) != null) {
      menu
          .findItem(ViewIds.action_manage_archive)
          .setVisible(false);
    }
    if (menu.findItem(ViewIds.action_archive_settings) != null) {
      menu
          .findItem(ViewIds.action_archive_settings)
          .setVisible(false);
    }
    // The sync item is cached here because it is the only handle startSyncAnimation has on EPD
    // devices, where the toolbar refresh view is never looked up.
    syncMenuItem = menu.findItem(ViewIds.action_sync);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onResume() {
    try {
      super.onResume();
    } catch (Exception e) {
      CrashTracker.leaveBreadcrumb("Library Activity onResume fail");
      Log.e("LibraryActivity", "onResume fail:" + e);
    }

    if (touchListener != null) {
      touchListener.resetTouchState();
    }

    final DefaultTarget.NavTarget home = DefaultTarget.NavTarget.LIBRARY;
    DefaultTarget.saveDefaultTarget(home);
    reportScreenTab(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText().toString());
    AnalyticsManager.getInstance().tagActiveComponent("LIBRARY");
    dismissBanner();

    boolean showed = PreferenceStore.getTutorialBoolean("pref_library_long_press_banner_showed", false);
    int longPressCount = PreferenceStore.getTutorialInt("pref_long_press_count", 0);
    // The long-press banner appears once, either in the eighth library session or after
    // more than one recorded long press (for example a count of 2). It is shown only if it has not
    // appeared before.
    if (!showed && (sessionCount == 8 || longPressCount > 1) && showBanner(BannerSnackbar.BannerType.LONG_PRESS_BANNER)) {
      PreferenceStore.setTutorialBoolean(
          "pref_library_long_press_banner_showed", true);
    }
    if (inStoreNetworkManager == null) {
      inStoreNetworkManager = new InStoreNetworkManager(this);
    }
    inStoreNetworkManager.addSuggestionInBackground();
    // A pending app launch is flagged only before the first sync completes, with no upgrade
    // tutorial pages, and while no tutorial dialog is showing.
    if (!NookSystemUtils.isInitialSyncCompleted(this)
        && NookSystemUtils.getUpgradeTutorialPageCount(this) == 0
        && (tutorialDialog == null || tutorialDialog != null && !tutorialDialog.isShowing())) {
      IntentUtils.setAppLaunchPending(this, true);
    }

    if (bottomBar != null) {
      bottomBar.setSelected(home);
    }

    AnnotationsCountCache.INSTANCE.clearCache();

    if (isAppRatingConditionMet()) {
      launchRateAndReviewCard();
    }
    LocalyticsUtils.getInstance().registerPush();
    checkAudiobookMove();
    checkStoragePermissionChange();

    if (NookSystemUtils.getUpgradeTutorialPageCount(this) == 0
        && (tutorialDialog == null || tutorialDialog != null && !tutorialDialog.isShowing())) {
      showNookFolderRequestDialogIfNeeded();
      IntentUtils.showNookMessage(LibraryActivity.this, getString(StringResources.app_label_nook));
    }

    android.util.Log.d("LibraryActivity", "Is debug log enabled: " + DebugConfig.debugEnabled);
    AsyncTask.execute(() -> checkPushRegistration());
    RefreshUtils.sendRefreshBroadcast(this);
    AnalyticsManager
        .setPropertyStoreVersion(((NookApplication) getApplication()).getCurrentVersion());
  }

  @Override
  public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient service) {
    cloudRequestClient = service;
  }

  @Override
  public void onServiceDisconnectedBnCloudRequestSvc() {
    releaseCloudService();
  }

  @Override
  protected void onStart() {
    super.onStart();
    IntentUtils.registerReceiverSafe(this, updateCheckReceiver, updateCheckFilter);
    IntentUtils.registerReceiverSafe(this, feedbackReceiver, feedbackFilter);
    registerRefreshStatusReceiver();
  }

  @Override
  protected void onStop() {
    // The selected tab is saved for the next onCreate. The three receivers registered in onStart
    // are unregistered here.
    LibraryApplication.getPreferences()
        .setLibraryTabPosition(tabLayout.getSelectedTabPosition());
    reportLibraryViewed();
    unregisterReceiver(updateCheckReceiver);
    unregisterReceiver(feedbackReceiver);
    unregisterReceiver(refreshStatusReceiver);
    super.onStop();
  }

  public LibraryProductHandler getLibraryActions() {
    return productHandler;
  }

  public View.OnTouchListener getTouchListener() {
    return touchListener;
  }

  /**
   * This returns the page after the library page, or null once the adapter is cleared.
   */
  public ShelvesFragment getSecondaryTabFragment() {
    LibraryPagerAdapter adapter = pagerAdapter;
    return adapter == null ? null : (ShelvesFragment) adapter.getFragmentAt(LibraryUtils.defaultRows() + 1);
  }

  /**
   * The fragment is attached before the flag is set, so the archive observer can slide a container
   * that already has content in.
   */
  public void openArchive() {
    showArchiveFragment(true);
    viewModel.setArchiveShown(true);
  }

  @Override
  public void setTitle(CharSequence title) {
    super.setTitle(title);
    NookStyle.setTitleText(this, title);
  }

  /**
   * This does nothing on EPD devices, where the refresh image is never looked up.
   */
  public void setRefreshButtonVisible(boolean visible) {
    if (!EpdUtils.isEnabled() && toolbarRefresh != null) {
      toolbarRefresh.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
