package com.bn.nook.reader.activities;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.entitlements.ProfileManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.reader.receivers.ReceiverForBookmarksAndAnnotations;
import com.bn.nook.reader.ui.ReaderTipsHelper;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.RandomTestController;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.SyncUtils;
import com.bn.nook.widget.PopOver;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.AnalyticsUtils;
import com.lorvoro.view.SafeToast;

import app.resources3.KeyMapHandler;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;

import app.reader.ReadingProgress;
import app.reader.DisplayUtil;
import app.reader.content.ReaderController;
import listener.ReaderHost;

import app.display.SuspendFeatureController;

import app.home2.DefaultTarget;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.SystemUiController;

import obsator.ObsaTorManager;

import nook.data.DocumentEngine;

public class ReaderActivity extends BaseAppCompatActivity implements ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {

    private static final String TAG = "ReaderActivity";

    /**
     * Static, so it is shared by every instance of this activity. It is null-checked before it is
     * paused or resumed.
     */
    private static DrpReaderEngine audioBookManager;
    private boolean isRefreshing;
    private boolean isLayoutPending;
    private boolean isRotationPending;
    private ReaderTipsHelper readerController;
    private String errorCode;
    private boolean isRenderComplete;
    private ProductModel mProduct;
    private boolean isDocumentReady;
    private ProfileManager.ProfileInfo bookRecord;
    private boolean isContentLoaded;
    private KeyMapHandler actionHandler;
    private long openStartTime;
    SensorManager sensorManager;
    Sensor accelerometer;
    boolean isSensorRegistered;
    private String bookTitle;
    private LookupWordsObserver contentObserver;
    private DocumentEngine documentEngine;
    private ObsaTorManager mPageRenderer;
    private int mPageForwardSetting;
    protected View contentView;
    private Intent launchIntent;
    private Intent currentIntent;
    private int currentPage;
    private boolean isSearchActive = false;
    long lastKeyTime = 0L;
    private boolean isAnimating = false;
    private boolean mBlockSaveLrpOnFocusChange = false;
    private final ReceiverForBookmarksAndAnnotations bookmarksReceiver = new ReceiverForBookmarksAndAnnotations(getLookupWordsManager());
    private boolean isOverlayShown = false;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean mIsFreshLaunch = true;
    private boolean mHasNewIntent = true;
    private boolean mIsPaused = false;
    private boolean isStopped = false;
    private boolean mOobeDone = false;
    private boolean mIsTablet = false;
    private boolean isFinishingReader = false;
    private ReaderActivityMode mode = ReaderActivityMode.PURE_READING;
    private ReaderController annotationHelper = null;
    private final ValueAnimator fadeAnimator = ValueAnimator.ofInt();
    private PopOver barPopup = null;
    private boolean mIsWaitingBookOpen = false;
    private boolean mIsActionBarReady = false;
    private boolean firstResume = true;
    private boolean mLaunchFromLibrary = false;
    private boolean mIsKeepWaitingTimerCounting = false;
    private int retryCount = 0;
    private boolean mFromSectionList = false;
    private boolean mCancelTimerOnBack = false;
    private boolean isPendingRefresh = false;
    private Handler mDelayHandler = new Handler();
    private final SystemUiController systemUiController;
    private final Handler handler3;
    private final BroadcastReceiver shopDetailsReceiver;
    private final BroadcastReceiver randomTestReceiver;
    private final BroadcastReceiver autoPageTurnReceiver;
    private final BroadcastReceiver mediaEjectReceiver;
    private boolean mIsEpdReady;
    private final BroadcastReceiver screenReceiver;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In EPD mode an active search swallows every key before the action handler sees it;
        // onKeyUp does the same.
        if (EpdUtils.isEpdMode()) {
            if (isSearchActive) {
                return true;
            }
        }

        // The action handler gets first refusal on every key, including back, home and page keys;
        // anything it handles skips the rest of this method.
        if (actionHandler.handleKeyCode(keyCode)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_BACK:
                if (getSharedReader() != null) {
                    // With no table of contents showing, back or home resumes reading. It is
                    // consumed only if it closes a visible article selection view; otherwise it
                    // falls through to the default handling. A showing table of contents consumes
                    // the key after a refresh.
                    if ((getSharedReader().getTocView() == null) || (!getSharedReader().isTocShowing())) {
                        getSharedReader().resumeReading(true);
                        if (getSharedReader().getSelectArticleView().getVisibility() == View.VISIBLE) {
                            getSharedReader().getSelectArticleView().setVisibility(View.GONE);
                            return true;
                        }
                    } else {
                        getSharedReader().refreshView();
                        return true;
                    }
                }
                break;

            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                // Volume keys turn pages only on tablets with no highlight visible. Up pages back
                // (message 18) and down pages forward (message 8); rapid repeats are consumed
                // without turning.
                if (mIsTablet && !annotationHelper.isHighlightVisible()) {
                    boolean isLeft = (keyCode == KeyEvent.KEYCODE_VOLUME_UP);
                    if (isRapidTouch()) {
                        Log.i(TAG, isLeft ? "rapid volume key up!" : "rapid volume key down!");
                        return true;
                    }
                    getPagerView().clearSelection();
                    sendHandlerMessage(isLeft ? 18 : 8, 0, 0, null);
                    AnalyticsManager.getInstance().contentConsumedData.mVolumePagingUsed = "Yes";
                    return true;
                }
                break;
        }
        Log.d(TAG, "onPaginationKeyDown: keyCode = " + keyCode);
        // Page keys are consumed and ignored while the lock screen is locked.
        if (EpdUtils.isLockScreenLocked() && (EpdUtils.isNextPageKey(keyCode) || EpdUtils.isPreviousPageKey(keyCode))) {
            Log.w(TAG, "Should not handle page key when lock screen locked");
            return true;
        }
        // With feature 50 on, page keys are always consumed, even when gestures are off or a page
        // turn is not allowed; in that case no page turns. A forward setting of 0 sends 1 for the
        // next key and 0 for the previous key; any other setting swaps them.
        if (EpdUtils.isNextPageKey(keyCode)) {
            // fast flip
            if (NookApplication.hasFeature(50)) {
                if (this.isHandleUserGestures() && getPagerView().isPageTurnAllowed()) {
                    readerController.hide();
                    mPageRenderer.onPaginationKeyDown(mPageForwardSetting == 0 ? 1 : 0);
                }
                return true;
            }
        } else if (EpdUtils.isPreviousPageKey(keyCode)) {
            if (NookApplication.hasFeature(50)) {
                if (this.isHandleUserGestures() && getPagerView().isPageTurnAllowed()) {
                    readerController.hide();
                    mPageRenderer.onPaginationKeyDown(mPageForwardSetting != 0 ? 1 : 0);
                }
                return true;
            }
        }
        if (DebugFlags.isDebugLog) {
            // The random test hook sees only keys not consumed above, and only in debug builds.
            RandomTestController.onKeyPressed(keyCode, this);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (EpdUtils.isEpdMode()) {
            if (isSearchActive) {
                return true;
            }
        }
        Log.d(TAG, "ChangePage:" +
                " keyCode = " + keyCode +
                ", NookApplication.hasFeature(FeatureFlags.FLAG_FAST_FLIP) = " + NookApplication.hasFeature(50) +
                ", mPageForwardSetting = " + mPageForwardSetting);
        if (EpdUtils.isNextPageKey(keyCode)) {
            if (NookApplication.hasFeature(50)) {
                // Uses the same mapping as onKeyDown: with setting 0, the next key passes 1 and
                // the previous key passes 0. Unlike key down, no gesture or page-turn-allowed
                // check is made before changing page.
                final boolean isNext = (mPageForwardSetting == 0);
                mPageRenderer.onChangePage(isNext == true ? 1 : 0);
                return true;
            }
        } else if (EpdUtils.isPreviousPageKey(keyCode)) {
            if (NookApplication.hasFeature(50)) {
                final boolean isNext = (mPageForwardSetting == 0);
                mPageRenderer.onChangePage(isNext == false ? 1 : 0);
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only leaving multi-window mode dismisses the menu and rebuilds the action bar; entering
        // it does nothing extra.
        if (!isInMultiWindowMode) {
            getMenuHelper().dismissMenu(7);
            refreshActionBar();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        CrashTracker.leaveBreadcrumb("Reader onNewIntent " + this);
        super.onNewIntent(intent);
        if (DebugFlags.isDebugLog) {
            Log.d(TAG, "onNewIntent: " + this + ", data=" + intent.getDataString());
        }
        mHasNewIntent = true;
        this.mIsFreshLaunch = false;
        // Captured before the new intent is applied, so it can be compared once updatePdfFlag has
        // run.
        final boolean isPDF = ReadingProgress.getInstance().isPdf();

        setIntent(intent);
        updatePdfFlag();
        readCurrentLink(intent);
        setIntent(intent);
        // A switch between PDF and non-PDF content is not handled in place. The activity finishes
        // and relaunches itself with the new intent, and the rest of this method is skipped.
        if (isPDF != ReadingProgress.getInstance().isPdf()) {
            Log.d(TAG, "pdf type changed, restart reader newIsPDF: " + ReadingProgress.getInstance().isPdf());
            finish();
            startActivity(intent);
            return;
        }

        // The DRP engine is released and rebuilt only when a helper already exists and the data
        // URI differs from the current one. Reopening the same URI keeps it.
        if (ReadingProgress.getInstance().isDrpBook(getIntent().getDataString())) {
            if (annotationHelper != null) {
                boolean isChanged = !Uri.parse(currentIntent.getDataString()).equals(Uri.parse(intent.getDataString()));
                if (isChanged) {
                    Log.i(TAG, "onNewIntent: new DRP");
                    annotationHelper.release();
                    initDrpIfNeeded();
                }
            }
        }

        // Defaults to false when the extra is absent.
        mLaunchFromLibrary = intent.getBooleanExtra("launch_from_library", false);
        closeHighlightsAndNotes();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Debounces menu taps. While the flag is set, selections pass straight to the superclass,
        // and the flag is cleared 500 ms after it was set.
        if (isPendingRefresh) {
            return super.onOptionsItemSelected(item);
        }
        isPendingRefresh = true;
        if (mDelayHandler != null) {
            mDelayHandler.postDelayed(() -> clearPendingRefresh(), 500);
        }

        final int id = item.getItemId();
        if (DebugFlags.isDebugLog)
            Log.d(TAG, "onOptionsItemSelected: " + isRenderComplete);
        // Reset on every accepted selection; only the table of contents branch sets it again, to
        // its own menu view.
        contentView = null;
        if (id == ResourceIds.action_view_details) {
            actionHandler.performAction(8);
            return true;
        } else if (id == ResourceIds.action_bookmark) {
            actionHandler.performAction(5);
            return true;
        } else if (id == ResourceIds.action_jump_to_page) {
            actionHandler.performAction(6);
            return true;
        } else if (id == ResourceIds.action_adjust_brightness) {
            showProgressDialog();
            updateBarVisibility();
            setLoadingFlag(true);
            return true;
        }  else if (id == ResourceIds.action_search) {
            actionHandler.performAction(3);
            return true;
        } else if (id == ResourceIds.action_facebook_share) {
            // Sharing needs a non-empty, all-digit EAN; otherwise the tap is consumed with no
            // effect. It also needs a network connection or feature 75, else a no-connection toast
            // is shown.
            if (!(TextUtils.isEmpty(ReadingProgress.getInstance().getEan())) && TextUtils.isDigitsOnly(ReadingProgress.getInstance().getEan())) {
                if (NookSystemUtils.isNetworkConnected() || NookApplication.hasFeature(75)) {
                    getPagerView().prepareShare();
                    CommonLaunchUtils.shareQuoteToFacebook(ReaderActivity.this,
                            ReadingProgress.getInstance().getDisplayNameOrEan(),
                            ReadingProgress.getInstance().getTitle(),
                            ReadingProgress.getInstance().getPackageName(),
                            ReadingProgress.getInstance().getCoverPath(),
                            "Currently reading on ",
                            AnalyticsUtils.ShareScreenType.READER);
                } else {
                    SafeToast.makeText(this, getResources().getString(StringResources2.message_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
            return true;
        } else if (id == ResourceIds.action_share) {
            actionHandler.performAction(4);
        } else if (id == ResourceIds.action_text_settings) {
            actionHandler.performAction(11);
            updateBarVisibility();
            setLoadingFlag(true);
            return true;
        } else if (id == ResourceIds.action_toc) {
            actionHandler.performAction(10);
            contentView = findViewById(ResourceIds.action_toc);
            return true;
        } else if (id == ResourceIds.action_settings) {
            actionHandler.performAction(9);
            return true;
        } else if (id == ResourceIds.action_lookup) {
            actionHandler.performAction(7);
            return true;
        } else if (id == android.R.id.home) { // action bar navigate_up
            // In EPD mode with feature 75, up navigation exits through exitReader after 700 ms.
            // Otherwise it behaves as back and then finishes.
            if ((EpdUtils.isEpdMode()) && NookApplication.hasFeature(75)) {
                handler3.postDelayed(() -> exitReader(), 700);
            } else {
                onBackPressed();
                finish();
            }
            return true;
        } else if (ReadingProgress.getInstance().isDrp() && getSharedReader() != null) {
            getSharedReader().getArticleHelper().handleMenuItem(id);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        mIsPaused = true;
        CrashTracker.leaveBreadcrumb("Reader onPause " + this);
        super.onPause();
        Log.d(TAG, "onPause: " + this + ", mProduct.getEan() = " + (mProduct == null ? null : mProduct.getEan()));
        if (NookApplication.hasFeature(75) && !InStoreUtils.isInStoreActive()) {
            SuspendFeatureController.onReaderPaused();
        }

        Log.d(TAG, "mIsKeepWaitingTimerCounting = " + this.mIsKeepWaitingTimerCounting + ", EpdUtils.isEpdMode() = " + EpdUtils.isEpdMode());
        // In EPD mode a running keep-waiting timer is dismissed on pause.
        if (this.mIsKeepWaitingTimerCounting && EpdUtils.isEpdMode()) {
            onDismiss();
        }

        stopTimer();

        if (barPopup != null) {
            barPopup.dismiss();
            barPopup = null;
        }

        stopReadingSpeedCalc();
        getMenuHelper().dismissMenu(7);
        if (EpdUtils.isEpdMode()) {
            if (NookApplication.hasFeature(50)) {
                if (DebugFlags.isDebugLog)
                    Log.d(TAG, "onPause: " + this + ", isFullRefreshed? " + getNotesManager().isFullRefreshed());
                // With fast flip in EPD mode, the next draw is asked for a full refresh unless the
                // notes manager already did one.
                EpdUtils.setNeedToFullRefresh(!getNotesManager().isFullRefreshed());
            }
            ReaderCommonUIUtils.clearScreenTimeoutListener();
        }
        ReaderCommonUIUtils.releaseKeepScreenOn(isFinishing());

        getPageHelper().updateMode();

        if (!mCancelTimerOnBack) {
            // Blocks saving the last reading position on focus change until onResume clears the
            // flag. A back press that cancels the timer skips both this block and the annotation
            // update.
            mBlockSaveLrpOnFocusChange = true;
            Log.d(TAG, "onPause set mBlockSaveLrpOnFocusChange = true");

            updateAnnotationsAsync(false);
        }
        SyncUtils.triggerCloudSync();
        if (getReaderPresenter() != null) {
            getReaderPresenter().showSettings();
        }
        if (isHighlightMode()) {
            if (DebugFlags.isDebugLog)
                Log.d(TAG, " [READER]        [SYNC] ");
            ReaderHelper.requestUserDataSync(ReadingProgress.getInstance().getBookType());
        } else {
            if (DebugFlags.isDebugLog)
                Log.d(TAG, " [READER]        [DO NOT SYNC] ");
        }
        setPendingFilePath(ReadingProgress.getInstance().getEan());
        clearDrawableFilter();

        // Only fills the error code when analytics still holds "NA", so a code already recorded
        // this session is not overwritten.
        if (errorCode != null) {
            if (AnalyticsManager.getInstance().contentConsumedData.mErrorCode.equals("NA")) {
                AnalyticsManager.getInstance().contentConsumedData.mErrorCode = errorCode;
            }
        }

        // Uses the same condition as onResume, which clears and restarts this data. A report is
        // skipped only when opened from the section list without entering another page.
        if (!mFromSectionList || AnalyticsManager.getInstance().contentConsumedData.mDoesEnterAnotherPage) {
            AnalyticsManager.saveContentConsumed(buildContentConsumedReport());
        }

        // unregisterReceiver throws if the receiver is not registered. Each receiver here is
        // registered in onResume under the same condition, such as a debug build or a non-null
        // receiver.
        if (DebugFlags.isDebugLog) {
            try {
                unregisterReceiver(randomTestReceiver);
            } catch (Exception e) {   // just to catch the exception throw by unregisterReceiver when receiver is not registered
            }
        }

        if (shopDetailsReceiver != null) {
            try {
                unregisterReceiver(shopDetailsReceiver);
            } catch (Exception e) {   // just to catch the exception throw by unregisterReceiver when receiver is not registered
            }
        }

        try {
            unregisterReceiver(autoPageTurnReceiver);
        } catch (Exception e) {   // just to catch the exception throw by unregisterReceiver when receiver is not registered
        }
        stopPdpService();

        // For DRP content the shared reader starts its overlay on pause.
        if (ReadingProgress.getInstance().isDrp()) {
            if (getSharedReader() != null) {
                getSharedReader().startOverlay();
            }
        }
        getPagerView().onReaderPause();
        if (audioBookManager != null) {
            audioBookManager.pauseArticle();
        }

        try {
            unregisterReceiver(mediaEjectReceiver);
        } catch (IllegalArgumentException e) {
        }

        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        configureActionBar();

        final MenuItem item = menu.findItem(ResourceIds.action_bookmark);
        if (item != null) {
            // A null current page is treated as having no bookmark, so the item offers to add one.
            Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
            if (currentPage != null && getLookupWordsManager().hasBookmarkOnPage(currentPage)) {
                item.setTitle(StringResources2.cnp_remove_bookmark);
            } else {
                item.setTitle(StringResources2.cnp_add_bookmark);
            }
        }
        MenuItem shareItem = menu.findItem(ResourceIds.action_share);
        if (shareItem != null) {
            // Share is hidden for a non-numeric EAN, sideloaded or deferred books, or social
            // restriction; the Facebook item below uses the same rule.
            if (!ReaderHelper.isNumericString(ReadingProgress.getInstance().getEan()) || ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.SIDELOADED_BOOK
                    || ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.DEFERRED_BOOK
                    || CommonLaunchUtils.isSocialRestricted(this, bookRecord, null)) {
                shareItem.setVisible(false);
            } else {
                shareItem.setVisible(true);
            }
        }

        MenuItem item_facebook = menu.findItem(ResourceIds.action_facebook_share);
        if (item_facebook != null) {
            if (!ReaderHelper.isNumericString(ReadingProgress.getInstance().getEan()) || ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.SIDELOADED_BOOK
                    || ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.DEFERRED_BOOK
                    || CommonLaunchUtils.isSocialRestricted(this, bookRecord, null)) {
                item_facebook.setVisible(false);
            } else {
                item_facebook.setVisible(true);
            }
        }

        if (DebugFlags.isDebugLog)
            Log.d(TAG, "onPrepareOptionsMenu: mOobeDone = " + mOobeDone);
        // The tip bubble appears once after OOBE, 150 ms later; clearing the flag stops later menu
        // preparations from repeating it.
        if (mOobeDone) {
            handler3.postDelayed(() -> showTipBubble(), 150);
            mOobeDone = false;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CrashTracker.leaveBreadcrumb("Reader onRestoreInstanceState " + this);
        Log.d(TAG, "onRestoreInstanceState: " + savedInstanceState);
        // Saved extras are copied into the current intent before the footer history is restored.
        copyBundleExtras(currentIntent, savedInstanceState);
        restoreFooterHistory(savedInstanceState);
    }

    @Override
    protected void onResume() {
        CrashTracker.leaveBreadcrumb("Reader onResume " + this);
        // An exception from the superclass resume is caught, so the rest of this method still
        // runs; it is logged only in debug builds.
        try {
            super.onResume();
        } catch (Exception e) {
            if (DebugFlags.isDebugLog)
                Log.d(TAG, "onResume: " + this + ": " + e);
        }
        if (DebugFlags.isDebugLog) {
            Log.d(TAG, "onResume: " + this + ", mode = " + mode);
        }

        ReaderUtils.verifyIngestionMd5(this, mProduct);

        AnalyticsManager.getInstance().tagActiveComponent("READER");
        // Pairs with onPause, which sets this flag unless the timer was cancelled on back.
        mBlockSaveLrpOnFocusChange = false;
        Log.d(TAG, "onResume set mBlockSaveLrpOnFocusChange = false");
        updateDisplayCutout();
        if (audioBookManager != null) {
            audioBookManager.resumeArticle(this);
        }
        refreshUi();

        hideSoftKeyboardDelayed();

        doOnStartWork();

        ReaderCommonUIUtils.keepScreenOn(getWindow());

        if (EpdUtils.isEpdMode()) {
            // The system screen-off timeout is read with 0 as the default; when the timeout fires,
            // the bookmark position is saved.
            ReaderCommonUIUtils.setScreenTimeout(Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0), this::saveBookmarkPosition);
        }

        if (!mIsActionBarReady) {
            getMenuHelper().dismissMenu(7);
            refreshActionBar();
        }

        // The library notification and PDF page count run on their own threads, off the main
        // thread.
        new Thread(() -> notifyLibraryChanged()).start();

        if (ReadingProgress.getInstance().isPdf()) {
            final Thread getPdfPageCount = new Thread(() -> loadPdfPageCount());
            getPdfPageCount.start();
        }
        // Cleared only here, after the work above, not at the start of resume.
        mIsPaused = false;
        getLookupWordsManager().onDateFormatChanged();
        getMenuHelper().dismissMenu(13);
        clearPendingReload();

        // Keeps the error code before clear() below wipes it, so onPause can write it back while
        // the analytics field still reads "NA".
        if (!AnalyticsManager.getInstance().contentConsumedData.mErrorCode.equals("NA")) {
            errorCode = AnalyticsManager.getInstance().contentConsumedData.mErrorCode;
        }

        AnalyticsManager.getInstance().resume(this, AnalyticsTypes.ScreenType.EPUB_READER);

        if (!mFromSectionList || AnalyticsManager.getInstance().contentConsumedData.mDoesEnterAnotherPage) {
            AnalyticsManager.getInstance().contentConsumedData.clearExpandImageCount();
            AnalyticsManager.getInstance().contentConsumedData.clear();
            AnalyticsManager.getInstance().contentConsumedData.setStartTime();

            AnalyticsManager.getInstance().contentConsumedData.stopProductOpenTimer();
        }

        getMenuHelper().dismissMenu(28);
        updatePageTurnEffect();
        invalidateOptionsMenu();

        if (DebugFlags.isDebugLog)
            IntentUtils.registerReceiver(this, randomTestReceiver, new IntentFilter("Intent.Action.start_random_test_for_rmsdk_reader"));

        if (shopDetailsReceiver != null)
            IntentUtils.registerReceiver(this, shopDetailsReceiver, new IntentFilter("com.lorvoro.lib.shop.action.show.details"));
        IntentUtils.registerReceiver(this, autoPageTurnReceiver, new IntentFilter("com.bn.nook.reader.activities.action.AUTO_PAGE_TRUN"));

        if (getReaderPresenter() != null) {
            getReaderPresenter().dismissSettings();
        }

        AnalyticsManager.getInstance().contentConsumedData.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
        // Tablets start at "No", which a volume page turn in onKeyDown changes to "Yes"; other
        // devices report "Disabled".
        AnalyticsManager.getInstance().contentConsumedData.mVolumePagingUsed = mIsTablet ? "No" : "Disabled";

        if (isUgcReady() && isBookmarkAvailable()) {
            new Handler().postDelayed(() -> resetToolbarState(), 2000);
        }
        DefaultTarget.saveDefaultTarget(DefaultTarget.NavTarget.CURRENTLY_READING);
        AnalyticsManager.getInstance().contentConsumedData.stopOpenTimer();

        if (!mFromSectionList) {
            AnalyticsManager.getInstance().contentConsumedData.stopProductOpenTimer();
        }

        if (!DisplayUtil.isStatusBarAlwaysShown(this, getElapsedTime())) {
            EpdUtils.hideStatusBar();
        } else {
            AnalyticsManager.getInstance().contentConsumedData.mAlwaysStatusBar = true;
        }

        configureWindowStyle();
        if (shouldResetSideload()) {
            if (getSupportActionBar().isShowing()) {
                openProductPage();
            }
            mIsWaitingBookOpen = false;
        }

        firstResume = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_sideload_suggestion", true);
        // The forward mapping is refreshed only with feature 50, the only path that reads it.
        if (NookApplication.hasFeature(50)) {
            mPageForwardSetting = getPageForwardMapping(this);
        }
        if (DebugFlags.isDebugLog)
            Log.d(TAG, "onResume: " + this
                    + ", isBookOpen() = " + isBookOpen()
                    + ", isChapterListLoaded() = " + ReadingProgress.getInstance().isChapterListLoaded()
                    + ", isHighlightingDoneOnBookOpen() = " + ReadingProgress.getInstance().isHighlightingDoneOnBookOpen());

        // The UI timer starts whenever a book is open, but is stopped again at once if the chapter
        // list and highlighting are already done.
        if (isBookOpen()) {
            startUiTimer();
        }
        if (isBookOpen()) {
            if (ReadingProgress.getInstance().isChapterListLoaded() &&
                    ReadingProgress.getInstance().isHighlightingDoneOnBookOpen()) {
                getPagerView().setPendingReposition(false);
                stopTimer();
            }
        }

        if (isChapterListVisible()) {
            getLrpManager().refresh();
        }

        if (ReadingProgress.getInstance().isDrp()) {
            getHandler().sendEmptyMessage(211);
        }

        getPagerView().onReaderResume();
        // ACTION_MEDIA_EJECT broadcasts carry a data URI, and a filter with no data scheme only
        // matches intents without data, so "file" must be added or the receiver never fires.
        IntentFilter mediaEjectFilter = new IntentFilter();
        mediaEjectFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        mediaEjectFilter.addDataScheme("file");
        IntentUtils.registerReceiver(this, mediaEjectReceiver, mediaEjectFilter);
        showBottomTipDelayed(5000L);
        if (isSensorRegistered) {
            sensorManager.registerListener(this, accelerometer,
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
        updateFooterMode();

        if (NookApplication.hasFeature(75) && !InStoreUtils.isInStoreActive()) {
            SuspendFeatureController.onReaderResumed();
        }

        // Handles a Wi-Fi connection that is already up before the receiver is registered below.
        if (EpdUtils.isEpdMode() && mIsEpdReady) {
            if (isWifiConnected()) {
                onWifiConnected();
            }
        }
        registerWifiReceiver();
        closeOptionsMenu();

    }
}
