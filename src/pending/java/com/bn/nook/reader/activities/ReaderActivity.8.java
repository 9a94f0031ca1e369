package com.bn.nook.reader.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.lib.receiver.ReceiverForLRP;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.receivers.ReaderReceiver;
import com.bn.nook.reader.receivers.ReceiverForBookmarksAndAnnotations;
import com.bn.nook.reader.receivers.ReceiverForHighlightUpdated;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.ui.ReaderViewHelper;
import com.bn.nook.reader.ui.ToolbarManager;
import com.bn.nook.reader.util.BookHandler;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.util.ActivityUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.ErrorInfo;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.util.ReaderErrorRecord;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.ScreenUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.ReaderType;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import annotations.AnnotationController;
import fileutil.FileUtils;
import library.BookLibrary;
import menus.ReaderMenuHelper;
import nookcore.NookCoreContext;
import platform.SystemHelper;
import presenters.ReaderPresenter;
import app.entitlements.ProfileManager;
import readerapp.ActionHandler;
import app.resources3.IntegerResources;
import app.resources3.MenuResources;
import app.resources3.ResourceIds;
import readerbase.BrightnessController;
import readerbase.CutoutOrientationListener;
import reader.theme.DebugFlags;
import reader.theme.SystemUiController;
import readerhost.ReaderHost;
import app.reader.DisplayUtil;
import app.reader.ReadingProgress;
import obsator.ObsaTorManager;
import sessions.ReadingSession;
import app.settings.ConfigSettings;
import style.NookStyle;
import pool.PriorityThreadPool;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Host activity for the reader. Several instances can exist at once, so process-wide cleanup is
 * counted through ReaderApplication.sActivityCount, which onCreate increments and onDestroy
 * decrements.
 */
public class ReaderActivity extends BaseAppCompatActivity implements ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {
    private static int lastOrientation;
    private static DrpReaderEngine audioBookManager;
    /**
     * One static single-thread executor is shared by every instance. Tasks run one at a time in
     * the order they were queued, so the releaseCache queued in onDestroy always runs after the
     * attachToReader queued in onCreate, even across instances.
     */
    private static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    private CutoutOrientationListener orientationListener;
    private boolean bookmarksLoaded;
    private RelativeLayout contentLayout;
    private boolean bookmarkHandled;
    private View footerView;
    private TextView mPageFooterLabel;
    private boolean audioBookMode;
    private View scrubberView;
    private TextView bookSpeedInfoText;
    private ReaderMainView mPageView;
    private TextView chapterSpeedInfoText;
    private ReaderViewHelper readerController;
    private TextView mFooterLabel;
    private DrawerLayout.DrawerListener drawerListener;
    private boolean bookLoadedFlag;
    private ProfileManager.ProfileInfo bookRecord;
    private boolean isRefreshing;
    private ActionHandler actionHandler;
    private MultiWindowHandler multiWindowHandler;
    private long lastTimestamp;
    SensorManager sensorManager;
    Sensor accelerometer;
    boolean isSensorRegistered;
    private ReaderErrorRecord errorRecord;
    private String bookTitle;
    private ReaderContentObserver contentObserver;
    private ReadingSession readingSession;
    private ObsaTorManager mPageRenderer;
    private DebugFlags.DisplayMode displayMode;
    private int pendingRotation;
    private Timer autoPageTimer;
    private Bitmap coverBitmap;
    private BookHandler bookHandler;
    private Intent launchIntent;
    private int currentPage;
    private AnnotationController annotationController;
    private boolean isSearchActive = false;
    long lastTouchTime = 0L;
    private boolean isAnimating = false;
    private final ReaderReceiver readerReceiver = new ReaderReceiver(this);
    private ReceiverForHighlightUpdated highlightReceiver = new ReceiverForHighlightUpdated(this);
    /**
     * Field initializers run before onCreate, so getLrpHandler and getLookupWordsManager are
     * called while the activity is still being constructed.
     */
    private final ReceiverForLRP lrpReceiver = new ReceiverForLRP(this, getLrpHandler());
    private final ReceiverForBookmarksAndAnnotations bookmarksReceiver = new ReceiverForBookmarksAndAnnotations(getLookupWordsManager());
    private HeadsetStateBroadcastReceiver headsetReceiver = new HeadsetStateBroadcastReceiver();
    private AudioBookEventReceiver audioBookReceiver = new AudioBookEventReceiver();
    private boolean hiddenFooter = false;
    private Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean isLoadingFinished = false;
    private boolean mIsFreshLaunch = true;
    private boolean mOrientationSwitchEnabled = false;
    private boolean mBackPressed = false;
    private boolean mIsTablet = false;
    private ReaderMenuHelper menuHelper = null;
    private ReaderPresenter readerPresenter = null;
    private boolean mLaunchFromLibrary = false;
    private boolean mLaunchFromWidget = false;
    private boolean mCurrentReadKeyPressed = false;
    private String mPrevScreen = null;
    private int mFirstTimeOpenBook = -1;
    private boolean mFromSectionList = false;
    private boolean mCancelTimerOnBack = false;
    private Handler mDelayHandler = new Handler();
    private Handler mUiHandler = new Handler();
    private final BrightnessController brightnessController;

    // Re-lays out the reader page when the Samsung multi-window state changes
    private class MultiWindowHandler extends Handler {
        /**
         * Read when the handler is constructed. The handler is created in onCreate after
         * super.onCreate, so resources are available by then.
         */
        final int changeSizeDelay = ReaderActivity.this.getResources().getInteger(IntegerResources.s_multi_window_change_size_delay);

        /**
         * The no-argument Handler binds to the looper of the creating thread. Because onCreate
         * creates it, messages arrive on the main thread.
         */
        public MultiWindowHandler() {}

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            Log.x("SMultiWindowHandler", "handleMessage: " + message.what);
            // Only message 1 is acted on; it resets the page index to 0. Every other code is just
            // logged.
            if (message.what == 1) {
                ReaderActivity.this.setPageIndex(0);
            }
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        CrashTracker.leaveBreadcrumb("Reader onAttachToWindow");
        Log.d("ReaderActivity", "onAttachedToWindow");
        Window window = getWindow();
        window.setFormat(PixelFormat.RGBA_8888);

        SystemUiController.updateCutoutHeight(window);
        // Margins and viewport are recomputed only when a display cutout has a nonzero height.
        if (SystemUiController.getCutoutHeight() != 0) {
            ReaderHelper.refreshNativeMargins(ReaderActivity.this);
            setViewportSize();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d("ReaderActivity", "onBackPressed");

        // A widget launch with the footer shown closes the activity directly. This skips the pause
        // check and does not stop the timer.
        if((!hiddenFooter) && (mLaunchFromWidget)) {
            ReaderUtils.closeActivity(this);
            return;
        }

        Log.d("ReaderActivity", "!isReaderPaused() = " + !isReaderPaused());
        // Back is passed to the superclass only while the reader is not paused. The timer is
        // stopped in either case.
        if (!isReaderPaused()) {
            mBackPressed = true;
            super.onBackPressed();
        }
        // Records that a timer existed before stopTimer runs. When this is the last instance,
        // onDestroy then skips closeBookOnDestroy.
        if(autoPageTimer != null){
            mCancelTimerOnBack = true;
        }
        stopTimer();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle savedInstanceState) {
        CrashTracker.leaveBreadcrumb("Reader onCreate " + this);

        // Style and insets are set up before super.onCreate, so they are in place before any view
        // is created.
        NookStyle.apply(this);

        ActivityUtils.setupInsets(this);

        super.onCreate(savedInstanceState);
        String appVersion = DeviceUtils.getVersionNameFromManifest(this, getPackageName());
        Log.d("ReaderActivity", "Version Name: " + appVersion);

        Log.d("ReaderActivity", "onCreate: "+this);

        // On a zone or size change, touch is re-enabled and the orientation change is posted after
        // the configured delay instead of being applied at once.
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onZoneChanged(int newZone) {
                Log.d("ReaderActivity", "StateChangeListener: onZoneChanged: " + newZone);
                setTouchEnabled(ReaderActivity.this, true);
                postOrientationChange(getResources().getConfiguration().orientation,
                        getResources().getInteger(IntegerResources.s_multi_window_change_size_delay));
            }

            @Override
            public void onSizeChanged(Rect newWindowSize) {
                Log.d("ReaderActivity", "StateChangeListener: onSizeChanged: " + newWindowSize);
                setTouchEnabled(ReaderActivity.this, true);
                postOrientationChange(getResources().getConfiguration().orientation,
                        getResources().getInteger(IntegerResources.s_multi_window_change_size_delay));
                ScreenUtils.reportOrientationScreenSize(ReaderActivity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
            }

            @Override
            public void onModeChanged(boolean newMode) {
                Log.d("ReaderActivity", "StateChangeListener: onModeChanged: " + newMode);
                refreshLayout();

                if (newMode) {
                    setTouchEnabled(ReaderActivity.this, true);
                    postOrientationChange(getResources().getConfiguration().orientation,
                            getResources().getInteger(IntegerResources.s_multi_window_change_size_delay));
                } else {
                    // Leaving multi-window mode applies the current orientation right away, with
                    // no delay.
                    setPageIndex(getResources().getConfiguration().orientation);
                }
                ScreenUtils.reportOrientationScreenSize(ReaderActivity.this, getResources().getConfiguration().orientation, getViewRect().width(), getViewRect().height());
            }
        });

        sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        List<Sensor> sensorList =
                sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
        // The first accelerometer found is used. The flag only records that one exists; no
        // listener is registered here.
        if (sensorList.size() > 0) {
            isSensorRegistered = true;
            accelerometer =  sensorList.get(0);
        }
        else isSensorRegistered = false;
        // A process-wide system property. It sets the default driver that SAX XMLReaderFactory
        // loads for every later parser in the process.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");

        startBackgroundLoader();

        actionHandler = new ActionHandler(this);
        ReaderApplication.setReaderActivity(this);
        bookLoadedFlag = false;
        ReaderApplication.sActivityCount++;
        if (DebugFlags.logEnabled) {
            Log.d("ReaderActivity", "onCreate: sActivityCount = "+ReaderApplication.sActivityCount + ": " + this);
        }
        initNavigationManager();
        multiWindowHandler = new MultiWindowHandler();
        bookRecord = ProfileManager.getCurrentProfileInfo2(getContentResolver());
        brightnessController.setLastEventTime(bookRecord.getProfileId());

        // Only results 1 and 2 change the book type. Any other value leaves it as it is.
        int forcedMode = DisplayUtil.resolveOpenType(this, bookRecord.getProfileId());
        if (forcedMode == 1) {
            IntentUtils.applyBookType(this, 7);
        }
        else if (forcedMode == 2) {
            IntentUtils.applyBookType(this, 6);
        }

        setDisplayMode(DebugFlags.DisplayMode.READER_TYPE_RMSDK_BOOK);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        applyPageOffset(displayMetrics.widthPixels, displayMetrics.heightPixels);

        ReaderActivity activity2 = this;
        // retryPendingWork runs on a separate thread rather than on backgroundExecutor, so it does
        // not queue behind attachToReader.
        Thread thread = new Thread(() -> {
            activity2.retryPendingWork();
        });
        thread.start();
        Intent intent = getIntent();
        Log.d("ReaderActivity", "onCreate: intent = " + intent);
        // Extras are copied before the launch flags below are read from the intent.
        copyBundleExtras(intent, savedInstanceState);
        if (intent != null) {
            mFromSectionList = intent.getBooleanExtra("from_section_list_activity", false);
            mLaunchFromWidget = intent.getBooleanExtra("launch_from_widget", false);
            mFirstTimeOpenBook = intent.getIntExtra("first_time_open_book", -1);
            Log.d("ReaderActivity","mLaunchFromWidget = "+mLaunchFromWidget);
        }
        mLaunchFromLibrary = intent.getBooleanExtra("launch_from_library",false);

        if (intent.getExtras() != null) {
            if(intent.getExtras().containsKey("currentRead_keyPressed")) {
                mCurrentReadKeyPressed = intent.getExtras().getBoolean("currentRead_keyPressed",false);
            }
            if (intent.getExtras().containsKey("prevScreen")) {
                mPrevScreen = intent.getExtras().getString("prevScreen");
            } else {
                if (AnalyticsManager.sCurrentScreen != null) {
                    mPrevScreen = AnalyticsManager.sCurrentScreen;
                }
            }
        }
        updatePdfFlag();
        // If the pager view cannot be built, the activity is dismissed and onCreate stops here.
        // sActivityCount has already been incremented, and the decrement in onDestroy keeps the
        // count balanced.
        try {
            getPagerView();
        } catch (Exception e) {
            Log.e("ReaderActivity", "onCreate error: "+ e.getMessage());
            onDismiss();
            return;
        }
        ViewGroup parent;
        // setContentView throws if the view already has a parent, so a page view still attached to
        // an earlier parent is detached first.
        if ((parent = (ViewGroup)mPageView.getParent())!=null) {
            parent.removeView(mPageView);
        }
        setContentView(mPageView);

        setSupportActionBar(findViewById(ResourceIds.toolbar));

        refreshLayout();

        lastTouchTime = System.currentTimeMillis();

        startTouchRejection();
        notifyListener(true);

        ReaderActivity activity = this;
        mPageView.setOnTouchListener((view, motionEvent) -> {
            return activity.handleTouch(view, motionEvent);
        });

        initDrpIfNeeded();
        initAddOnManager();

        mIsTablet = DisplayUtil.isTabletDevice(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayUseLogoEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            setNavigateUpButtonId();
        }
        else {
            if (DebugFlags.logEnabled) {
                Log.w("ReaderActivity", "onCreate: No ActionBar");
            }
        }
        ConfigSettings.incrementBooksRead(this);

        // get the views from the xml
        footerView = getFooterView();
        scrubberView = getScrubber();

        // Later setup depends on the application supplying NookCoreContext, so startup fails here
        // if it does not.
        if (!(getApplication() instanceof NookCoreContext.Getter)) {
            throw new IllegalArgumentException("Application should implement NookCoreContext.Getter");
        }

        readerController = new ReaderViewHelper(this);

        launchIntent = getIntent();
        readCurrentLink(launchIntent);

        registerReceivers();

        SystemHelper.init(this);
        getPagerView().showSpinner2(true);

        // The listener is enabled only when the device can report orientation. onDestroy disables
        // it.
        orientationListener = new CutoutOrientationListener(this, 3, () -> reapplyDisplayCutout());
        if(orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        contentLayout = findViewById(ResourceIds.footer_info_layout);
        mPageFooterLabel = findViewById(ResourceIds.reader_page_info);
        bookSpeedInfoText = findViewById(ResourceIds.reading_speed_in_book_info);
        chapterSpeedInfoText = findViewById(ResourceIds.reading_speed_in_chapter_info);
        mFooterLabel = findViewById(ResourceIds.reader_page_progress_info);

        getReaderPresenter().start();
        lastTimestamp = System.currentTimeMillis();
        closeHighlightsAndNotes();
        UsageStatisticsUtil.startReadingTimer();
        UsageStatisticsUtil.updateStreak(this, true);

        // Queued on the shared executor so it runs off the main thread and ahead of any later
        // releaseCache.
        backgroundExecutor.execute(()->attachToReader());
        if(EpdUtils.isEnabled()) {
            ProductUtils.resumeAllDownloads(getApplicationContext());
        }
        NookSystemUtils.checkTutorialAndLaunch(this, "CURRENT_READ");
        setReaderType(ReaderType.EPUB_READER);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Log.d("ReaderActivity","onConfigurationChanged");
        CrashTracker.leaveBreadcrumb("Reader onConfigurationChanged");

        super.onConfigurationChanged(newConfig);
        // Configuration changes are handled in place without recreating the activity, so the page
        // index is reset from the new orientation.
        setPageIndex(newConfig.orientation);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // On EPD devices, DRP content gets its own menu. Otherwise the menu depends on whether the
        // book is a PDF.
        if (EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp()) {
            inflater.inflate(MenuResources.reader_activity_drp_actions, menu);
        }
        else {
            inflater.inflate(ReadingProgress.getInstance().isPdf() ? MenuResources.reader_activity_pdf_actions : MenuResources.reader_activity_actions, menu);
        }
        if (DebugFlags.logEnabled) {
            Log.d("ReaderActivity", "onCreateOptionsMenu: bookDNA = " + ReadingProgress.getInstance().getBookType() + ", productID = " + ReadingProgress.getInstance().getEan());
        }
        MenuItem shareMenuItem = menu.findItem(ResourceIds.action_share);
        // Share is hidden for sideloaded books without a valid EAN and for deferred books. It is
        // removed entirely when feature 11 is unavailable.
        if (ReadingProgress.getInstance().getBookType() == DebugFlags.BookDna.SIDELOADED_BOOK) {
            if (!ProductUtils.isValidEan(ReadingProgress.getInstance().getEan()) && shareMenuItem != null) {
                shareMenuItem.setVisible(false);
            }
        }
        else if (ReadingProgress.getInstance().getBookType() == DebugFlags.BookDna.DEFERRED_BOOK){
            if (shareMenuItem != null) {
                shareMenuItem.setVisible(false);
            }
        }
        if (!NookApplication.hasFeature(11) ) {
            menu.removeItem(ResourceIds.action_share);
        }
        if (ReadingProgress.getInstance().isDrp() && getSharedReader() != null) {
            ToolbarManager helper = getSharedReader().getArticleHelper();
            if (helper != null) {
                helper.attachMenu(menu);
            }
        }
        if (DeviceUtils.onChromebook(getApplicationContext())
                && ReadingProgress.getInstance().isPdf()) {
            MenuItem item = menu.findItem(ResourceIds.action_adjust_brightness);
            item.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        CrashTracker.leaveBreadcrumb("Reader onDestroy start " + this +" sActivityCount = " + ReaderApplication.sActivityCount);
        Log.d("ReaderActivity", "onDestroy: "+this);
        // The superclass is destroyed first. All of the reader's own teardown runs after it.
        super.onDestroy();

        AnalyticsManager.reportContentConsumed(buildContentConsumedReport());
        AnalyticsManager.clearContentConsumed();
        stopRenderThread();

        --ReaderApplication.sActivityCount;
        if (DebugFlags.logEnabled) {
            Log.d("ReaderActivity", "onDestroy: sActivityCount = " + ReaderApplication.sActivityCount + ": " + this);
        }

        // Shared services are shut down only when no other ReaderActivity remains.
        // cancelProcessing runs on its own thread so onDestroy does not wait for it.
        if (ReaderApplication.sActivityCount == 0) {
            CrashTracker.leaveBreadcrumb("Reader onDestroy before shutDownExecutor " + this);
            ReaderApplication.shutdownExecutor();
            CrashTracker.leaveBreadcrumb("Reader onDestroy after shutDownExecutor " + this);
            getLookupWordsManager().shutdown();
            CrashTracker.leaveBreadcrumb("Reader onDestroy before cancelProcessing " + this);
            new Thread(()-> ReaderActivity.cancelProcessing()).start();
            CrashTracker.leaveBreadcrumb("Reader onDestroy after cancelProcessing " + this);
        }

        BookLibrary.getInstance().clear();

        dismissOverlay();

        // The shared thread pool is cleared only in audiobook mode.
        if (audioBookMode) {
            PriorityThreadPool.getInstance().clearAll();
        }

        if (readerPresenter != null)  {
            // Cache release is queued on the same executor as attachToReader, so it waits for that
            // work to finish.
            backgroundExecutor.execute(()-> releaseCache());
        }

        // The book is closed only by the last live instance, and only when back was not pressed
        // while the auto-page timer existed.
        if (ReaderApplication.sActivityCount == 0) {
            if(!mCancelTimerOnBack) {
                new Thread(()-> ReaderActivity.this.closeBookOnDestroy()).start();
            }
        } else {
            Log.i("ReaderActivity", "onDestroy: The other ReaderActivity is created. Number of ReaderActivity instance: " + ReaderApplication.sActivityCount);
        }

        if (mPageView != null) {
            mPageView.release();
        }
        // The field is cleared even when release was not called, so no reference to the view
        // remains.
        mPageView = null;

        if (this.mPageRenderer != null) {
            this.mPageRenderer.onDestroy();
        }

        if (this.coverBitmap != null) {
            this.coverBitmap.recycle();
            this.coverBitmap = null;
        }

        if (readerController != null) {
            readerController.reportTutorialViewed();
        }

        if (isAnimating) {
            unregisterReceiver(screenReceiver);
            unregisterReceiver(readerReceiver);
            unregisterReceiver(lrpReceiver);
            unregisterReceiver(highlightReceiver);
            unregisterReceiver(bookmarksReceiver);
            if (EpdUtils.isEnabled()){
                unregisterReceiver(headsetReceiver);
            }
            unregisterReceiver(audioBookReceiver);
        }

        if(contentObserver != null) {
            getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
        getMenuHelper().dismiss(24);

        if (ReadingProgress.getInstance().isDrp() && getSharedReader() != null) {
            getSharedReader().getStatusHelper().reset();
            audioBookManager = null;
        }
        if (ReadingProgress.getInstance().isSample()) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.lorvoro.lib.shop.common.MiniPDPService"));
            stopService(intent);
        }
        if (menuHelper != null) {
            menuHelper.release();
            menuHelper = null;
        }
        if (annotationController != null) {
            annotationController.release();
            annotationController = null;
        }
        if (highlightReceiver != null) {
            highlightReceiver = null;
        }
        if (drawerListener != null) {
            drawerListener = null;
        }
        // Pending callbacks are removed before the handlers are cleared, so no queued work runs
        // against a destroyed activity.
        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
            mDelayHandler = null;
        }
        if (mUiHandler != null) {
            mUiHandler.removeCallbacksAndMessages(null);
            mUiHandler = null;
        }
        if (mMainHandler != null) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        // Set on destroy so the flag no longer reads as not loaded after teardown.
        bookLoadedFlag = true;
        ReaderApplication.clearReaderActivity(this);
        AnalyticsManager.getInstance().contentConsumedData.mErrorCode = "NA";
        CrashTracker.leaveBreadcrumb("Reader onDestroy finish " + this);
        if(orientationListener != null){
            orientationListener.disable();
        }

       Log.d("ReaderActivity", "Deleting Content if it is sideloaded" + ReadingProgress.getInstance().getBookType());
        // A sideloaded book's file is deleted when the reader is destroyed, but only where
        // sideloading is supported.
        if(IntentUtils.isSideloadSupported()){
            if(ReadingProgress.getInstance().getBookType() == DebugFlags.BookDna.SIDELOADED_BOOK){
                Log.d("ReaderActivity", "Deleting SIDELOADED_BOOK : " + getFilePath());
                FileUtils.deleteFile(new File(getFilePath()));
            }
        }

        // When the chapter list is not visible, destroy ends here. The tutorial counter, time
        // statistics and the download pause below are then skipped.
        if(!isChapterListVisible()) {
            return;
        }
        if (!ReadingProgress.getInstance().isSampleMode() && !ReadingProgress.getInstance().isDrp()) {
            if (!ReadingProgress.getInstance().isPdf() && !hiddenFooter) {
                // The bottom tip counter grows by one per qualifying destroy, for example from 2
                // to 3. It applies only to non-sample, non-DRP, non-PDF books with the footer
                // shown.
                PreferenceStore.setTutorialInt("pref_epub_reader_bottom_tip",
                        PreferenceStore.getTutorialInt("pref_epub_reader_bottom_tip", 0) + 1);
            }
        }
        UsageStatisticsUtil.calculateTimeInfo(this, true);
       if(EpdUtils.isEnabled()) {
            ProductUtils.pauseAllDownloads(getApplicationContext());
       }
    }

    @Override
    public void onError( String s ) {
        Log.w("ReaderActivity","RMSDK onError : " + s);
        // Only this error code opens the open-book error dialog. Other RMSDK errors are just
        // logged.
        if(s.contains("E_PDF_T3_INTERNAL_EXCEPTION")) {
            ErrorInfo info = new ErrorInfo();
            info.setErrorCode("UNKNOWN");
            info.setErrorDescription(s);
            showOpenBookError(s, info);
        }
    }
}
