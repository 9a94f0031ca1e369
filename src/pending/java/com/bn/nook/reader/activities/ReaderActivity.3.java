package com.bn.nook.reader.activities;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;

import addons.AddOnManager;
import addons.ReaderAddOn;
import articles.ArticleList;
import reader.theme.OrientationDetector;
import reader.theme.ReaderCommonUIUtils;
import common.ReaderConstants;
import content.ActivationHandler;
import content.MediaPageList;
import debug.DebugConfig;
import app.reader.tips.BrightnessDialog;
import obsator.ObsaTorManager;
import app.reader.footer.ReaderFooterAddOn;
import host.ReaderHost;
import app.addon.jump.JumpAddOn;
import navigation.DialogManager;
import app.reader.content.NavigationManager;
import pool.PriorityThreadPool;
import app.reader.DisplayUtil;
import app.reader.ReadingProgress;
import app.resources3.PowerSavingDialogHelper;
import resources.StringResources;
import ris.RisManager;
import reader.speech.SpeechAddOn;
import sync.SyncManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.reader.addons.contentviewer.AddOnContentViewer;
import com.bn.nook.reader.addons.scrub.AddOnScrubber;
import com.bn.nook.reader.addons.scrub.ScrubController;
import com.bn.nook.reader.addons.search.SearchAddOn;
import com.bn.nook.reader.addons.texter.AddOnTexter;
import com.bn.nook.reader.adeactivation.AdeActivationManager;
import com.bn.nook.reader.curlOGL.CurlManager;
import com.bn.nook.reader.receivers.ReaderReceiver;
import com.bn.nook.reader.swipe.SwipeManager;
import com.bn.nook.reader.ui.FooterView;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.ui.ReaderTipsHelper;
import com.bn.nook.reader.util.BookHandler;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.widget.PopOver;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

public class ReaderActivity extends BaseAppCompatActivity
        implements ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {
    private static DrpReaderEngine audioBookManager;
    private boolean legacyMode;
    private OrientationDetector orientationDetector;
    private boolean bookmarksLoaded;
    private boolean isInitialDrawDone;
    private boolean mPageReady;
    private boolean isBottomTipShown;
    private RelativeLayout contentLayout;
    private boolean isRefreshing;
    private View bottomBar;
    private TextView bookSpeedInfoText;
    private ReaderMainView mPageView;
    private TextView chapterSpeedInfoText;
    private ReaderTipsHelper readerController;
    private PopOver popOver;
    private boolean isRenderComplete;
    private ProductModel nookProduct;
    private boolean isPaused;
    private SyncManager.Callback syncCallback;
    private Runnable mRunnable;
    private boolean pendingLayout;
    private BrightnessDialog bookModel;
    private ObsaTorManager mPageRenderer;
    private ReaderConstants.ReaderType contentObserverHolder;
    private long sessionStartTime;
    protected boolean bookClosed;
    private BookHandler messageHandler;
    private Intent launchIntent;
    private int pendingPage;
    private boolean isSearchActive = false;
    long lastConfigChangeTime = 0L;
    private final ReaderReceiver readerReceiver = new ReaderReceiver(this);
    private boolean isRestored = false;
    private boolean isMenuOpen = false;
    private boolean isLoadingFinished = false;
    private boolean loadingInProgress = false;
    private boolean firstLoadPending = false;
    private AddOnManager addOnManager = null;
    private NavigationManager navigationManager = null;
    private boolean mPdpLaunched = false;
    private boolean isFirstLoad = false;
    private final PowerSavingDialogHelper powerSaverHelper = new PowerSavingDialogHelper();
    private int restartCount = 0;
    private final BroadcastReceiver screenReceiver;
    private final BroadcastReceiver wifiReceiver;

    /**
     * Acts only for a DRP book with a live shared engine. On EPD devices with a toolbar only the
     * toolbar hides; otherwise all chrome is hidden.
     */
    private static void hideDrpChrome() {
        if (ReadingProgress.getInstance().isDrp() && getSharedReader() != null) {
            if (EpdUtils.isEnabled() && getSharedReader().hasToolbar()) {
                getSharedReader().getToolbarController().hide();
            } else {
                getSharedReader().hideChrome();
            }
        }
    }

    /**
     * Per-book state is reset and the previous PDF/DRP setup is torn down before message 21
     * carries the three locations to the handler. Any of the locations may be null; the bundle
     * stores them as given.
     */
    private void openBookAt(String gotoLocation, String highlightLocStart, String highlightLocEnd) {
        Log.d("ReaderActivity", "onNewBookRequest: gotoLocation = " + gotoLocation + ", highlightLocStart = " + highlightLocStart + ", highlightLocEnd = " + highlightLocEnd);
        CrashTracker.leaveBreadcrumb("Reader onNewBookRequest");
        startTimer();
        dismissOverlay();
        getDialogManager().setBookOpen(false);
        setHasContent(false);
        getLookupWordsManager().onNewBook();
        bookmarksLoaded = false;
        isInitialDrawDone = false;
        mPageReady = false;
        isBottomTipShown = false;
        isRefreshing = false;
        loadingInProgress = false;
        powerSaverHelper.dismiss();
        cancelThumbnailService();
        updateDisplayForPdf();
        
        BaseBundle b = new Bundle();

        // The PDF flag is read before onNewBook replaces the book, so the old and new types can be
        // compared. Going from PDF to non-PDF forces a reload; the reverse does not, because the
        // PDF branch below rebuilds two-page state itself.
        boolean oldIsPdf = ReadingProgress.getInstance().isPdf();
        ReadingProgress.getInstance().onNewBook(getCurrentUri());
        // Without a product model the book is never a sample. With one, it is a sample when it is
        // a part or has a special path.
        if (nookProduct == null) {
            ReadingProgress.getInstance().setIsSample(false);
        } else {
            boolean isSample = nookProduct.isPart() || nookProduct.isSpecialPath();
            ReadingProgress.getInstance().setIsSample(isSample);
        }
        if (oldIsPdf && !ReadingProgress.getInstance().isPdf()) {
            setNeedsReload(true);
        }
        // Only PDFs recompute two-page mode: the old state is cleared, the mode is toggled into
        // ReadingProgress, then the new state is applied.
        if (ReadingProgress.getInstance().isPdf()) {
            clearTwoPageState();
            ReadingProgress.getInstance().setTwoPageMode(toggleDisplayMode());
            applyTwoPageState();
        }
        getMenuHelper().sendEvent(9, 26);
        b.putString("goto_location", gotoLocation);
        b.putString("highlight_loc_start", highlightLocStart);
        b.putString("highlight_loc_end", highlightLocEnd);
        getPageHelper().resetSubmitted();
        sendHandlerMessage(21, 0, 0, b);
    }

    private void openBookWithSource(String bookPath, ReaderConstants.BookSource source) {
        ReadingProgress.getInstance().setBookIdAndType(bookPath, source);
    }

    /**
     * Does nothing when the view is absent. A null speed means it is not yet measured, so the
     * learning text is shown. Debug builds add the word and page-turn counts at 12sp.
     */
    private void updateReadingSpeedInBook() {
        if (this.bookSpeedInfoText != null) {
            String speed = ReadingProgress.getInstance().getBookReadingSpeed();
            if (speed != null) {
                if (DebugConfig.DEBUG) {
                    Object[] speedWords = new Object[]{speed, Long.toString(ReadingProgress.getInstance().getTotalWordCount()), Integer.toString(ReadingProgress.getInstance().getPageTurnCount())};
                    this.bookSpeedInfoText.setText(this.getString(StringResources.reading_speed_left_in_book_debug, speedWords));
                    this.bookSpeedInfoText.setTextSize(12.0f);
                } else {
                    this.bookSpeedInfoText.setText(this.getString(StringResources.reading_speed_left_in_book, speed));
                }
            } else {
                this.bookSpeedInfoText.setText(StringResources.learning_reading_speed);
            }
        }

    }

    /**
     * The chrome is hidden only on non-EPD devices; the flag is cleared on both.
     */
    private void clearPendingHide() {
        isLoadingFinished = false;
        if (!EpdUtils.isEnabled()) {
            setChromeVisible(false);
        }
    }

    /**
     * Same rules as the book variant, using the chapter speed.
     */
    private void updateReadingSpeedInChapter() {
        if (this.chapterSpeedInfoText != null) {
            String speed = ReadingProgress.getInstance().getChapterReadingSpeed();
            if (speed != null) {
                if (DebugConfig.DEBUG) {
                    Object[] speedWords = new Object[]{speed, Long.toString(ReadingProgress.getInstance().getTotalWordCount()), Integer.toString(ReadingProgress.getInstance().getPageTurnCount())};
                    this.chapterSpeedInfoText.setText(this.getString(StringResources.reading_speed_left_in_chapter_debug, speedWords));
                    this.chapterSpeedInfoText.setTextSize(12.0f);
                } else {
                    this.chapterSpeedInfoText.setText(this.getString(StringResources.reading_speed_left_in_chapter, speed));
                }
            } else {
                this.chapterSpeedInfoText.setText(StringResources.learning_reading_speed);
            }
        }

    }

    private void clearDelayedShowFlag() {
        isSearchActive = false;
    }

    /**
     * Runs on the UI thread through scheduleToolbarShow, so this Handler binds to the main looper.
     * isSearchActive stays true until 1000 ms after the toolbar message is posted.
     */
    private void showDelayedToolbar() {
        sendHandlerMessage(9, 1, 0, getSettings().getPayload());
        EpdUtils.invalidateView(mPageView, 1);
        mPageView.getParent().bringChildToFront(mPageView);
        mPageView.bringToFront();
        Handler handler = new Handler();
        ReaderActivity ra = this;
        handler.postDelayed(new Runnable() {
            public void run() {
                ra.clearDelayedShowFlag();
            }
        }, 1000L);
    }

    /**
     * nookProduct must be non-null. Its chapter count is passed to RisManager as the delay value,
     * as the log line shows.
     */
    private void requestRisBook() {
        openBookWithSource(this.nookProduct.getPath(), ReaderConstants.BookSource.INSTORE_BOOK);
        Log.d("ReaderActivity", "onRISRequest: ean = " + ReadingProgress.getInstance().getEan() + ", delay = " + this.nookProduct.getChapterCount());
        RisManager.getInstance().scheduleRequest(this, this.nookProduct.getChapterCount());
    }

    public static ActivationHandler getAdeManager() {
        return AdeActivationManager.getInstance();
    }

    /**
     * Landscape and reversed landscape use cutout mode 2, portrait uses mode 1, and any other
     * orientation leaves the current mode unchanged. The window flags are cleared in every case.
     */
    private void updateDisplayCutout() {
        if (orientationDetector.getScreenOrientation() != OrientationDetector.ScreenOrientation.LANDSCAPE && orientationDetector.getScreenOrientation() != OrientationDetector.ScreenOrientation.REVERSED_LANDSCAPE) {
            if (orientationDetector.getScreenOrientation() == OrientationDetector.ScreenOrientation.PORTRAIT) {
                getWindow().getAttributes().layoutInDisplayCutoutMode = 1;
            }
        } else {
            getWindow().getAttributes().layoutInDisplayCutoutMode = 2;
        }

        getWindow().clearFlags(1028);
    }

    private void scheduleToolbarShow() {
        // The flag is set before posting, so it is already true while the toolbar show is still
        // queued.
        isSearchActive = true;
        ReaderActivity ra = this;
        runOnUiThread(new Runnable() {
            public void run() {
                ra.showDelayedToolbar();
            }
        });
    }

    private void handleConfigChange(int dx, int dy) {
        // With the book closed, only the dialog, footer message, cutout, analytics and tip steps
        // below still run.
        if (!bookClosed) {
            if (!EpdUtils.isEnabled()) {
                setChromeVisible(true);
            }

            applyPageOffset(dx, dy);
            if (ReaderConstants.DEBUG) {
                Log.d("ReaderActivity", "onConfigurationChanged: Is book open? " + isBookOpen() + ", " + ReaderCommonUIUtils.getRealScreenWidth() + "x" + ReaderCommonUIUtils.getReaderContentHeight());
            }

            if (isAudioBookMode()) {
                PriorityThreadPool.getInstance().clearAll();
            }

            readerController.refreshLayout();
            getMenuHelper().notifyEvent(25);
            // The presenter can be null even while a book is open. For PDFs, two-page state is
            // applied before it is cleared and the view is refreshed.
            if (isBookOpen()) {
                if (this.getReaderPresenter() != null) {
                    if (ReadingProgress.getInstance().isPdf()) {
                        applyTwoPageState();
                    }

                    clearTwoPageState();
                    getReaderPresenter().refreshBookView(false, false, ReadingProgress.getInstance().isPdf(), false);
                }
            }

            // The first-load flag is re-armed from firstLoadPending on every configuration change.
            isFirstLoad = firstLoadPending;
            lastConfigChangeTime = System.currentTimeMillis();
            startTouchRejection();
            notifyListener(true);
            sendHandlerMessage(24, 0, 0, null);
            if (isStateRestored()) {
                getMenuHelper().notifyEvent(17);
            }

            bottomBar = this.getFooterView();
        }

        if (this.bookModel != null && this.bookModel.isShowing()) {
            this.bookModel.show();
        }

        if (!EpdUtils.isEnabled()) {
            sendHandlerMessage(23, 0, 4, null);
        }

        updateDisplayCutout();
        AnalyticsManager.getInstance().contentConsumedData.setOrientation(getWindowManager().getDefaultDisplay().getRotation());
        // The bottom tip is scheduled 3000 ms after the new layout.
        showBottomTipDelayed(3000L);
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    /**
     * Type 1 is ConnectivityManager.TYPE_WIFI. A missing network info counts as not connected.
     */
    private boolean isWifiConnected() {
        NetworkInfo networkInfo = ((ConnectivityManager) this.getSystemService("connectivity")).getNetworkInfo(1);
        return networkInfo != null && networkInfo.isConnected();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getSystemService("input_method");
        View rootView = this.findViewById(android.R.id.content);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    /**
     * The action bar is shown only when the system UI is visible and no add-on is active.
     * Otherwise the bar is hidden, a launched PDP service is stopped and the system bars are
     * hidden again.
     */
    private void onSystemUiVisibilityChange(boolean isVisible) {
        Log.d("ReaderActivity", "SystemUI onVisibilityChange : " + isVisible);
        AddOnManager addOnHost = this.addOnManager;
        ReaderAddOn activeAddOn = addOnHost == null ? null : addOnHost.getActiveAddOn();
        boolean isAddonActive = activeAddOn != null && activeAddOn.isActive();
        ActionBar actionBar = this.getSupportActionBar();
        if (isVisible && !isAddonActive) {
            if (actionBar != null) {
                Log.d("ReaderActivity", "SystemUI onVisibilityChange -> actionBar.show()");
                actionBar.show();
            }

            this.invalidateOptionsMenu();
            this.openProductPage();
            isRenderComplete = true;
        } else {
            if (actionBar != null) {
                Log.d("ReaderActivity", "SystemUI onVisibilityChange -> actionBar.hide()");
                actionBar.hide();
            }

            if (mPdpLaunched) {
                stopPdpService();
            }

            this.hideSystemBars();
        }

        Log.d("ReaderActivity", "SystemUI onVisibilityChange done");
    }

    /**
     * Posts message 23 with arg2 1 only when the presenter exists and its current page item is
     * valid.
     */
    private void showAdPromptIfNeeded() {
        if (this.getReaderPresenter() != null) {
            MediaPageList pageItem = this.getReaderPresenter().getCurrentPageItem();
            if (pageItem != null && pageItem.isValid()) {
                sendHandlerMessage(23, 0, 1, null);
            }

        }
    }

    static boolean isPendingLayout(ReaderActivity readerActivity) {
        return readerActivity.pendingLayout;
    }

    private void refreshAfterReset() {
        this.dismissProgressDialog();
        this.getMenuHelper().notifyEvent(7);
    }

    // Dispatches DRP reader commands by message id.
    private void handleDrpMessage(Message msg) {
        // Every command is dropped unless the current book is DRP, the activity is not finishing
        // and the shared engine exists. Unknown ids are ignored.
        final DrpReaderEngine readerRef = getSharedReader();
        if (ReadingProgress.getInstance().isDrp() && !this.isFinishing() && readerRef != null) {
            switch (msg.what) {
                case 211:
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    if (NookApplication.hasFeature(41) && pref.getBoolean("hot_spots_mode_pref_key", true)) {
                        readerRef.showHotSpots();
                    }
                    break;
                case 212:
                    if (NookApplication.hasFeature(41)) {
                        readerRef.startOverlay();
                    }
                    break;
                case 907:
                    if (ReaderConstants.DEBUG) {
                        Log.d("ReaderActivity", "DRP Commands.HIDE_HOTSPOTS_CMD");
                    }

                    if (NookApplication.hasFeature(41)) {
                        readerRef.hideHotSpots();
                    }
                    break;
                case 908:
                    if (ReaderConstants.DEBUG) {
                        Log.d("ReaderActivity", " [DRP]        [Commands.HIDE_TEXT_PREVIEW_CMD] ");
                    }

                    readerRef.resumeReading(false);
                    this.updateActionBar();
                    break;
                case 912:
                    if (ReaderConstants.DEBUG) {
                        Log.d("ReaderActivity", " [DRP]        [Commands.MODE_CHANGED_CMD] ");
                    }

                    // When arg1 is 1 and the article picker is visible, only the toolbar is
                    // hidden; otherwise the switch is treated as a tap on the current page. Any
                    // other arg1 resumes reading.
                    if (msg.arg1 == 1) {
                        if (readerRef.getSelectArticleView().getVisibility() == View.VISIBLE) {
                            readerRef.getToolbarController().setVisible(false);
                        } else {
                            readerRef.handleTapOnPage(readerRef.getCurrentIndex());
                        }
                    } else {
                        readerRef.resumeReading(false);
                    }

                    this.updateActionBar();
                    break;
                case 931:
                    if (ReaderConstants.DEBUG) {
                        Log.d("ReaderActivity", " [DRP]        [Commands.SELECT_ARTICLE_CMD] ");
                    }

                    // msg.obj must be an ArticleList.Article; any other type throws
                    // ClassCastException here.
                    readerRef.openArticleAt(((ArticleList.Article) msg.obj).getIndex());
                    break;
                case 948:
                    // msg.obj must be a non-null String; a null payload throws
                    // NullPointerException before the comparison.
                    if (((String) msg.obj).equals("com.bn.nook.drpcommon.vtoc_button.clicked")) {
                        if (readerRef.isTocShowing()) {
                            readerRef.dismissToc(false);
                        } else {
                            readerRef.openToc();
                        }
                    }
                    break;
                case 950:
                    if (ReaderConstants.DEBUG) {
                        Log.d("ReaderActivity", " [DRP]        [Commands.VISUAL_TOC_GOTO_PAGE_CMD] ");
                    }

                    // msg.obj must be a non-null Integer; unboxing null throws
                    // NullPointerException.
                    int currentPageIndex = (Integer) msg.obj;
                    readerRef.resumeReading(true);
                    // Reading resumes first, then the page index is forwarded to the message
                    // handler as message 14 with the index in arg1.
                    this.messageHandler.obtainMessage(14, currentPageIndex, 0).sendToTarget();
                    readerRef.refreshView();
                    break;
                case 954:
                    readerRef.resetOverlays();
                    break;
                case 943:
                    if (ReaderConstants.DEBUG) {
                        Log.d("ReaderActivity", "DRP Commands.SHOW_HOTSPOT_CMD");
                    }

                    if (NookApplication.hasFeature(41)) {
                        boolean showOverlays = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("hot_spots_mode_pref_key", true);
                        // A full refresh happens only when there is no payload and the hot-spot
                        // preference is on, which defaults to true. Otherwise the overlays are
                        // updated in place.
                        if (msg.obj == null && showOverlays) {
                            readerRef.refreshOverlays();
                        } else {
                            readerRef.updateOverlays(false);
                        }
                    }
                    break;
                case 944:
                    this.updateActionBar();
                    break;
                default:
            }

        }
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        IntentUtils.registerReceiver(this, this.wifiReceiver, filter);
    }

    static BroadcastReceiver getScreenReceiver(ReaderActivity activity) {
        return activity.screenReceiver;
    }

    /**
     * Only supported EPD models get the immersive flags on the popup content.
     */
    private void applySystemUiFlags(PopOver popup) {
        if (!EpdUtils.isSupportedModel()) {
            return;
        }
        // Immersive sticky full screen with hidden navigation.
        popup.getContentView().setSystemUiVisibility(5895);
    }

    /**
     * PDFs route through the navigation manager, which must be non-null. Other books post message
     * 41 to enable, or clear the talk-back lines to disable.
     */
    private void setTalkBackEnabled(boolean enabled) {
        if (ReadingProgress.getInstance().isPdf()) {
            navigationManager.setTalkBackEnabled(enabled);
        } else if (enabled) {
            this.sendHandlerMessage(41, 1, 0, null);
        } else {
            this.getTalkBackContainer().setTalkBackLines(null);
        }
    }

    static Runnable getPendingRunnable(ReaderActivity readerActivity) {
        return readerActivity.mRunnable;
    }

    private void retryPendingWork() {
        this.setupReader();
    }

    static BookHandler getMessageHandler(ReaderActivity activity) {
        return activity.messageHandler;
    }

    private void hideSoftKeyboardDelayed() {
        Log.d("ReaderActivity", "hideSoftKeyboard");
        Handler handler = new Handler();
        ReaderActivity ra = this;
        handler.postDelayed(new Runnable() {
            public void run() {
                ra.hideKeyboard();
            }
        }, 500L);
    }

    private boolean handleTouch(final View v, MotionEvent event) {
        return onTouchEvent(event);
    }

    static Intent getLaunchIntent(ReaderActivity activity) {
        return activity.launchIntent;
    }

    private void reapplyDisplayCutout() {
        this.updateDisplayCutout();
        if (this.getMenuHelper() != null) {
            this.getMenuHelper().notifyEvent(25);
        }

    }

    static ObsaTorManager getRmsdkBridge(ReaderActivity activity) {
        return activity.mPageRenderer;
    }

    /**
     * Callers always get a non-null Uri. When the intent or its data string is missing, finish()
     * only schedules the close, so the caller keeps running with a Uri parsed from an empty
     * string.
     */
    private Uri getBookUri() {
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getDataString())) {
            return Uri.parse(getIntent().getDataString());
        }
        finish();
        return Uri.parse("");
    }

    /**
     * The array holds 7 slots with the speech add-on when UGC is ready and 6 otherwise. Slots 0 to
     * 5 always keep the same order, and the speech add-on only ever sits in slot 6.
     */
    private void initAddOnManager() {
        legacyMode = DisplayUtil.isLegacyDevice(this);
        int interfaceCount = isUgcReady() ? 7 : 6;
        ReaderAddOn[] addOnArray = new ReaderAddOn[interfaceCount];
        AddOnManager addOnHost = this.getMenuHelper();
        ReaderFooterAddOn footerInterface = new ReaderFooterAddOn(addOnHost);
        ScrubController scrubber = new ScrubController(addOnHost);
        AddOnContentViewer contentViewer = new AddOnContentViewer(addOnHost, scrubber);
        AddOnTexter texter = new AddOnTexter(addOnHost);
        SearchAddOn searchInterface = new SearchAddOn(addOnHost);
        JumpAddOn jumpInterface = new JumpAddOn(addOnHost, scrubber);
        if (ReaderConstants.DEBUG) {
            Log.d("ReaderActivity", "initAddOnManager: number of interfaces = " + interfaceCount);
        }

        SpeechAddOn speechInterface;
        if (this.isUgcReady()) {
            speechInterface = new SpeechAddOn(addOnHost);
        } else {
            speechInterface = null;
        }

        addOnArray[0] = footerInterface;
        addOnArray[1] = scrubber;
        addOnArray[2] = texter;
        addOnArray[3] = contentViewer;
        addOnArray[4] = searchInterface;
        addOnArray[5] = jumpInterface;
        if (this.isUgcReady()) {
            addOnArray[6] = speechInterface;
            addOnHost.setSpeechAddOn(speechInterface);
        }

        addOnHost.setScrubController(scrubber);
        addOnHost.setSearchAddOn(searchInterface);
        addOnHost.setJumpAddOn(jumpInterface);
        // All the individual setters run before setAddOns, and event 2 is sent only after the full
        // array is registered.
        addOnHost.setAddOns(addOnArray);
        addOnHost.notifyEvent(2);
    }

    private void attachToReader() {
        getSettings().attach(this);
    }

    /**
     * Only the exact spellings ".pdf" and ".PDF" count, matched anywhere in the last path segment.
     * A null segment means not PDF.
     */
    private void updatePdfFlag() {
        String path = getBookUri().getLastPathSegment();
        ReadingProgress.getInstance().setPdf(path != null && (path.contains(".PDF") || path.contains(".pdf")));
    }

    static RelativeLayout getContentLayout(ReaderActivity activity) {
        return activity.contentLayout;
    }

    /**
     * Low-RAM devices use a 60000 ms interval; all others use 30000 ms.
     */
    private long getTimerInterval() {
        ActivityManager am = (ActivityManager) this.getSystemService("activity");
        return am.isLowRamDevice() ? 60000L : 30000L;
    }

    /**
     * Screen width feeds both saved index B and the page offset, and height feeds saved index A
     * and the page index. The static engine is then bound to this activity.
     */
    private void initReaderDisplay() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        this.setSavedIndexB(metrics.widthPixels);
        this.setSavedIndexA(metrics.heightPixels);
        this.setPendingPageOffset(metrics.widthPixels);
        this.setPendingPageIndex(metrics.heightPixels);
        this.setupHotSpots();
        audioBookManager = DrpReaderEngine.getInstance();
        audioBookManager.attachActivity(this);
    }

    private static void resetReaderSession() {
        getSettings().reset();
    }

    /**
     * Stopping before starting keeps only one timer running. restartCount grows by one per call
     * and is never reset here.
     */
    private void restartIdleTimer() {
        Log.d("ReaderActivity", "restartTimer");
        this.restartCount++;
        this.stopTimer();
        this.startTimer();
    }

    static ReaderTipsHelper getPageController(ReaderActivity activity) {
        return activity.readerController;
    }

    public static DrpReaderEngine getSharedReader() {
        return audioBookManager;
    }

    /**
     * Only runs with feature 21. A DRP book sets up the display; otherwise an existing engine only
     * has its chrome cleared.
     */
    private void initDrpIfNeeded() {
        if (NookApplication.hasFeature(21)) {
            CrashTracker.leaveBreadcrumb("Reader initDrpIfNecessary " + this + ", data=" + this.getIntent().getDataString());
            if (ReadingProgress.getInstance().isDrpBook(this.getIntent().getDataString())) {
                this.initReaderDisplay();
            } else if (audioBookManager != null) {
                audioBookManager.clearChrome();
            }
        }

    }

    /**
     * navigationManager must be non-null, and the field is nulled afterwards, so this may run only
     * once per manager. The breadcrumbs bracket the cache teardown.
     */
    private void releaseCache() {
        CrashTracker.leaveBreadcrumb("Reader onDestroy before unInitCache " + this);
        navigationManager.unInitCache();
        navigationManager.clearCache();
        navigationManager = null;
        CrashTracker.leaveBreadcrumb("Reader onDestroy after unInitCache " + this);
    }

    /**
     * PDFs restore history into the footer, other books into the scrubber. Missing keys yield null
     * lists, which are passed on unchanged.
     */
    private void restoreFooterHistory(@NonNull Bundle outState) {
        if (ReadingProgress.getInstance().isPdf()) {
            FooterView footer = getFooterView();
            if (footer != null) {
                footer.setHistory(outState.getStringArrayList("history"));
                footer.setPageNumberHistory(outState.getStringArrayList("page_number_history"));
            }
        } else {
            AddOnScrubber scrubber = (AddOnScrubber) this.getScrubber();
            if (scrubber != null) {
                scrubber.setHistory(outState.getStringArrayList("history"));
                scrubber.setPageNumberHistory(outState.getStringArrayList("page_number_history"));
            }
        }
    }

    static boolean isRestoredFlag(ReaderActivity activity) {
        return activity.isRestored;
    }

    /**
     * Only the newspaper reader type uses its own navigation mode; every other type is resolved as
     * a book. Curl mode selects CurlManager, anything else SwipeManager.
     */
    private void initNavigationManager() {
        ReaderConstants.NavigationMode navMode;
        if (this.contentObserverHolder == ReaderConstants.ReaderType.READER_TYPE_RMSDK_NEWSPAPER) {
            navMode = DisplayUtil.getNavigationMode(this, ReaderConstants.ReaderType.READER_TYPE_RMSDK_NEWSPAPER);
        } else {
            navMode = DisplayUtil.getNavigationMode(this, ReaderConstants.ReaderType.READER_TYPE_RMSDK_BOOK);
        }

        Log.d("ReaderActivity", "initNavigationManager: " + navMode);
        if (navMode == ReaderConstants.NavigationMode.NAVIGATION_CURL_MODE) {
            navigationManager = new CurlManager(this);
        } else {
            navigationManager = new SwipeManager(this);
        }

    }

    /**
     * The book is closed through the dialog manager only when open. Settings are released and the
     * shared engine's content reader is closed regardless. The breadcrumbs show which step a crash
     * happened in.
     */
    private void closeBookOnDestroy() {
        if (this.isBookOpen()) {
            CrashTracker.leaveBreadcrumb("Reader onDestroy before closeBook " + this);
            this.getDialogManager().closeBook();
            CrashTracker.leaveBreadcrumb("Reader onDestroy after closeBook " + this);
        }

        CrashTracker.leaveBreadcrumb("Reader onDestroy before cleanupRmsdk " + this);
        getSettings().release();
        CrashTracker.leaveBreadcrumb("Reader onDestroy after cleanupRmsdk " + this);
        if (getSharedReader() != null) {
            getSharedReader().closeContentReader();
        }

    }
}
