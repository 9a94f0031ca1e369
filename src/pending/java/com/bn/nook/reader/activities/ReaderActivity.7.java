package com.bn.nook.reader.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.adept.epub.AdeptLicense;

import reader.annotation.Annotation2;
import annotation.LookupWordsManager;
import annotation.LrpManager;

import book.Book;

import prefs.BytesStringCodec;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.receivers.ReaderReceiver;
import com.bn.nook.reader.receivers.ReceiverForBookmarksAndAnnotations;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.util.BookHandler;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.reader.util.ReaderLooperThread;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.usage.ContentConsumedReport;
import com.lorvoro.usage.MediaDrmIdDescription;

import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

import app.reader.content.ReaderController;

import app.display.DisplayDimens;

import app.entitlements.ProfileManager;

import app.gesture.AccessibilityManager2;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Comparator;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import listener.ReaderHost;

import menu.MenuHelper;

import overlay.PageOverlay;

import reader.content.UserPreferences;

import app.resources3.PowerSavingDialogHelper;
import app.resources3.ResourceIds;

/**
 * Hosts the reader screen. The book itself comes from the Book singleton, and most content queries
 * are forwarded to getSettings().
 */
public class ReaderActivity extends BaseAppCompatActivity implements ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {
    private static final String TAG = "ReaderActivity";
    /**
     * Number of page moves between two full e-paper refreshes in onPageChanged.
     */
    private static final int TOTAL_REFRESH = 20;
    private static final int REQUEST_CODE_GET_CONNECTIVITY = 99;
    private static final int REQUEST_CODE_PURCHASE_ACTIVITY = 7562;
    private static final int UC_REQUEST_CODE = 1001;
    private static final int VIDEO_FS_REQUEST_CODE = 1002;
    private static int lastOrientation;
    private static int lastPageCount;
    private static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    private int chapterCount;
    private LrpManager lrpManager;
    private boolean bookLoadedFlag;
    private ImageView bookmarkImage;
    private ReaderMainView mPageView;
    private ProductModel currentProduct;
    private boolean isTwoPageMode;
    private ProfileManager.ProfileInfo bookRecord;
    private PageOverlay pageState;
    private Runnable pendingRunnable2;
    SensorManager sensorManager;
    Sensor accelerometer;
    boolean isSensorRegistered;
    boolean isLandscape;
    private String bookTitle;
    private LookupWordsObserver contentObserver;
    public HashSet activeSet;
    private ReaderLooperThread handlerProvider;
    private DebugFlags.ObserverHolder contentObserverHolder;
    private Uri bookUri;
    private long sessionTime;
    private boolean pendingFlag;
    private BookHandler messageHandler;
    private Intent launchIntent;
    private int totalChapters;
    private AccessibilityManager2 annotationHelper2;
    private boolean finishing = false;
    long lastTouchTime = 0L;
    private boolean backPressed = false;
    private boolean isAnimating = false;
    private boolean accessibilityMode = false;
    private final ReaderReceiver readerReceiver = new ReaderReceiver(this);
    private final ReceiverForBookmarksAndAnnotations bookmarksReceiver = new ReceiverForBookmarksAndAnnotations(getLookupWordsManager());
    private HeadsetStateBroadcastReceiver headsetReceiver = new HeadsetStateBroadcastReceiver();
    private boolean bookClosing = false;
    private boolean mFlagS = false;
    private boolean restorePending = false;
    private long lastProfileId = -1000L;
    private ReaderToolsMode readerMode = ReaderToolsMode.PURE_READING;
    private String currentLink = null;
    private MenuHelper addOnHost = null;
    private ReaderController annotationHelper = null;
    private boolean miniPdpSticky = false;
    private boolean mWasVideoPlaying = false;
    private boolean awaitingFlag = false;
    private boolean bookReady = false;
    private boolean isBookmarkPending = false;
    private String mPrevScreen = null;
    private boolean mLaunchFromLibrary = false;
    private final PowerSavingDialogHelper powerSavingHelper = new PowerSavingDialogHelper();
    private boolean mCancelTimerOnBack = false;
    /**
     * Starts at 0, so the first page move always triggers refreshUi().
     */
    private int refreshCountdown;
    private final Handler handler3;
    protected UserPreferences bookView;
    private boolean mIsEpdReady;


    @Override
    public final boolean isLocked() {
        return false;
    }

    public void finishIfSideloaded() {
        boolean isSideloadedBook = currentProduct != null && currentProduct.isStandalone();

        if (DebugFlags.debugEnabled) {
            Log.d(TAG, "Finished Reader If Sideloaded (" + isSideloadedBook + ")");
        }

        if (isSideloadedBook) {
            this.finish();
        }
    }

    public Handler getHandler() {
        return this.handler3;
    }

    public final void dismissOverlay() {
        if (isReflowed()) {
            getMenuHelper().setMenuState(3);
            setRejectingTouch(false);
        }
    }

    public final void setRestorePending(boolean restorePending) {
        this.restorePending = restorePending;
    }

    public boolean decryptKeyBytes(AdeptLicense license) {
        byte[] keyBytes;
        boolean success = false;
        // Tries each recent file ID as the pass hash until one decrypts the license. An empty list
        // returns false.
        String[] fileList = ReaderUtils.getRecentFiles(this);
        for (String fileID : fileList) {
            keyBytes = BytesStringCodec.stringToBytes(fileID);

            success = license.decryptWithPassHash(keyBytes);
            if (!success) {
                Log.e(TAG, "Unable to decrypt key bytes");
                continue;
            }

            // Runs only for the first ID that works. A non-zero result is only logged, and true is
            // still returned.
            int teltaVia = NookApplication.getReaderEngine().setHash(fileID);
            if (DebugFlags.debugEnabled) {
                Log.d(TAG, "Setting teltavia");
            }
            if (teltaVia != 0) {
                Log.e(TAG, "NookApplication.getReaderEngine().setHash failed!");
            }
            break;
        }
        return success;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.d(TAG, "dispatchTouchEvent: ev.getAction() = " + ev.getAction() + ", ev.getX() = " + ev.getX() + ", ev.getY() = " + ev.getY());

        // Any down, up or cancel keeps the screen awake.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                ReaderCommonUIUtils.keepScreenOn(getWindow());
                break;
            default:
                break;
        }

        // Exceptions from view dispatch are logged and swallowed so a touch cannot crash the
        // reader.
        try {
            super.dispatchTouchEvent(ev);
        } catch (Exception ex) {
            Log.e(TAG, "Exception: " + ex);
        }

        // Always reports the event as not consumed, whatever the views did.
        return false;
    }

    @Override
    public void onDialogDismissed() {
    }

    public final Uri getCurrentUri() {
        return this.bookUri;
    }

    public final void startUiTimer() {
        // Only for non-reflowed content. Reflowed content takes the dismissOverlay path instead.
        if (!this.isReflowed()) {
            this.getMenuHelper().setMenuState(4);
            this.setRejectingTouch(true);
            // Built once and reused, so that removeCallbacks below can find the copy already
            // posted.
            if (this.pendingRunnable2 == null) {
                this.pendingRunnable2 = new Runnable() {
                    private void refreshOnUiThread() {
                        ReaderActivity.getPageController(ReaderActivity.this).showPageInView(ReaderActivity.this.getPagerView(), Book.getInstance().isRightToLeft(), false);
                    }

                    @Override
                    public void run() {
                        // While gestures are handled, the page is redrawn on the UI thread.
                        // Otherwise it retries every 1000 ms, but only while a message handler
                        // exists.
                        if (ReaderActivity.this.isHandleUserGestures()) {
                            ReaderActivity.this.runOnUiThread(() -> refreshOnUiThread());
                        } else if (ReaderActivity.getMessageHandler(ReaderActivity.this) != null) {
                            ReaderActivity.getMessageHandler(ReaderActivity.this).removeCallbacks(ReaderActivity.getDelayedRunnable(ReaderActivity.this));
                            // retry once the view can take user gestures
                            ReaderActivity.getMessageHandler(ReaderActivity.this).postDelayed(this, 1000L);
                        }
                    }
                };
            }

            // Removing before posting keeps at most one copy queued.
            Handler mh = this.messageHandler;
            if (mh != null) {
                mh.removeCallbacks(this.pendingRunnable2);
                this.messageHandler.post(this.pendingRunnable2);
            }
        }
    }

    private enum ReaderToolsMode {
        MIN_TOOLS,
        PURE_READING,
        SEARCH_BAR
    }

    public void setAwaitingFlag(boolean awaiting) {
        this.awaitingFlag = awaiting;
    }

    @Override
    public double getProgress() {
        return getSettings().getProgress();
    }

    public ContentConsumedReport buildContentConsumedReport() {
        Book _currentBook = Book.getInstance();

        int themeId = getPaymentHelper().getThemeId();
        Integer contentConsumedPercentage = 0;
        Integer currentPageNumber = getCurrentPageNumber();
        // Uses integer division, so page 37 of 150 gives 3700 / 150 = 24. With no total pages, or
        // a null page, the result is 0.
        if (getTotalPages() > 0)
            contentConsumedPercentage = ((currentPageNumber == null ? 0 : currentPageNumber) * 100 / getTotalPages());
        String themeName = ReaderThemeUtils.getThemeName(themeId);

        ContentConsumedReport report = new ContentConsumedReport();
        {
            report.setEan(_currentBook.getEan());
            report.setProductType(_currentBook.getProductType());
            report.setIsSample(_currentBook.isSample());
            report.setTheme(themeName);
            report.setAuthor(_currentBook.getAuthor());
            report.setPublisher(_currentBook.getPublisher());
            report.setTitle(_currentBook.getTitle());
            report.setCurrentRead(isBookmarkPending);
            report.setPreviousScreen(mPrevScreen);
            report.setInStore((_currentBook.getBookType() == DebugFlags.BookType.INSTORE_BOOK));
            // Having no product at all also counts as sideloaded.
            report.setIsSideloaded(getParcelableProduct() == null || getParcelableProduct().isStandalone());
            report.setConsumedPercentage(contentConsumedPercentage);
            report.setMediaDrmIdDescription(MediaDrmIdDescription.from(currentProduct));
            // Order matters here. PDF wins over comic, and comic wins over the file extension. The
            // extension check ignores case, and anything unmatched is "NA".
            if (_currentBook.isPdf()) {
                report.setFileFormatType("PDF");
            } else if (isComic()) {
                report.setIsComic(true);
                report.setIsManga(false);
                if (_currentBook.isDrp()) {
                    report.setFileFormatType("DRP");
                } else {
                    report.setFileFormatType("EPUB");
                }
            } else if (getParcelableProduct() != null && getParcelableProduct().getLocalFilePath() != null && getParcelableProduct().getLocalFilePath().toLowerCase().endsWith("epub")) {
                report.setFileFormatType("EPUB");
            } else {
                report.setFileFormatType("NA");
            }
        }
        return report;
    }

    public UserPreferences getPaymentHelper() {
        // Created lazily on first use and then shared. getMenuHelper and getNavigationHelper
        // follow the same rule.
        if (this.bookView == null) {
            this.bookView = new UserPreferences(this);
        }

        return this.bookView;
    }

    private static class PDFAnnotationComparator implements Comparator<Annotation2> {

        private int compareNumericField(String key1, String key2) {
            return Integer.valueOf(key1).compareTo(Integer.valueOf(key2));
        }

        @Override
        public int compare(Annotation2 on1, Annotation2 on2) {
            int result = 0;
            try {
                String key1 = on1.getKey();
                String key2 = on2.getKey();
                String[] key1ID = key1.split(",");
                String[] key2ID = key2.split(",");
                // keys are comma separated; the second field is compared first
                result = compareNumericField(key1ID[1], key2ID[1]);
                // on a tie, the first differing of the following numeric fields decides
                if (result == 0) {
                    // Reads indices 2 to 7, so a key needs at least 8 comma-separated fields.
                    // Since result is 0 here, the first non-zero field result is returned.
                    for (int i = 2; i < 8; i++) {
                        int tmpResult = compareNumericField(key1ID[i], key2ID[i]);
                        if (tmpResult != result) {
                            return tmpResult;
                        }
                    }
                }
            } catch (Exception ex) {
                Log.d(TAG, "PDFAnnotationComparator", ex);
            }
            return result;
        }
    }

    @Override
    public boolean findNextMatch(String[] pathToFiles, String[] words, int[] startOffsets, int[] endOffsets) {
        return getSettings().findNextMatch(pathToFiles, words, startOffsets, endOffsets);
    }

    public AccessibilityManager2 getNavigationHelper() {
        if (this.annotationHelper2 == null) {
            this.annotationHelper2 = new AccessibilityManager2(this.getMenuHelper());
        }
        return this.annotationHelper2;
    }

    public int getTotalChapters() {
        // A count of 0 triggers refreshTools on every call, including for a book that really has
        // no chapters.
        if (this.totalChapters == 0)
            refreshTools();

        return totalChapters;
    }

    public void onOldBookRequest(String newLocation, String selectionStart, String selectionEnd) {
        Log.d(TAG,
                "onOldBookRequest: gotoLocation = " + newLocation
                        + ", highlightLocStart = " + selectionStart
                        + ", highlightLocEnd = " + selectionEnd
                        + ", isBookOpen() = " + isBookOpen()
        );
        if (isBookOpen()) {
            boolean isChapterListLoaded = Book.getInstance().isChapterListLoaded();
            String path = getSettings().getLastError();
            String macroPath = newLocation == null ? path : newLocation;
            String _tmpPath = Book.getInstance().getBasePath();
            // With no explicit location, a stored base path is used once and then cleared.
            if (!TextUtils.isEmpty(_tmpPath) && TextUtils.isEmpty(newLocation)) {
                Book.getInstance().setBasePath("");
                macroPath = _tmpPath;
            }
            Log.d(TAG, "onOldBookRequest: isChapterListLoaded = " + isChapterListLoaded + ", location = " + macroPath);
            // Navigation is sent only for a non-empty target that differs from the current
            // location.
            if (!TextUtils.isEmpty(macroPath) && (TextUtils.isEmpty(path) || !macroPath.equals(path))) {
                sendHandlerMessage(9, 1, 0, macroPath);
            }
            setBookInfo(!isChapterListLoaded);
            updateReaderViews();
            // The pending highlight is set only for an explicit location. UGC loads now only if
            // the chapter list is ready; otherwise it is left for later.
            if (!TextUtils.isEmpty(newLocation)) {
                getLookupWordsManager().setPendingLocation(selectionStart, selectionEnd);
                if (isChapterListLoaded) {
                    getLookupWordsManager().loadUgc();
                }
            }
        }
    }

    public void setSavedIndexA(int mSavedFirstVisiblePosition) {
        ReaderActivity.lastOrientation = mSavedFirstVisiblePosition;
    }

    @Override
    public final String getFilePath() {
        return Book.getInstance().getFullPath();
    }

    public String getActivationLocation() {
        return NookApplication.getActivationLocation();
    }

    public int getChapterCount() {
        // Same rule as getTotalChapters: 0 means refresh on each call.
        if (this.chapterCount == 0)
            refreshTools();

        return chapterCount;
    }

    public void onPageChanged(int newPageNumber, boolean bookOpen) {
        // Must be read before setCurrentPage below, because every branch compares against the page
        // being left. A null page counts as 0.
        Integer curPage = Book.getInstance().getCurrentPage(); // current page before move
        curPage = curPage == null ? 0 : curPage;
        Log.d(TAG, "Previous Page: " + curPage + " CurrentPage: " + newPageNumber);
        // Only if we move to new page
        if (curPage != newPageNumber) {
            // refreshUi resets the count to 20 and it is then decremented to 19. This gives one
            // full refresh every 20 real page moves. Staying on the same page never counts.
            if (refreshCountdown <= 0) {
                refreshUi();
            }
            refreshCountdown--;
        }

        startUiTimer();
        Book.getInstance().setCurrentPage(newPageNumber);
        String filePath = getSettings().joinStrings(getSettings().getPath(), getSettings().getOutputPath());

        //reading speed calculations
        //Swiping to the next page
        if (newPageNumber > curPage) {
            Log.d(TAG, "Swiping to next page");
            // Moving forward ends the backward state set in the last branch.
            this.pendingFlag = false;
            recordChapterStats();
            runOnUiThread(() -> ReaderActivity.this.refreshNonPdfViews());

            // update current page counts (number of pages, number of words) and report userStats
            if (curPage > 0 && !Book.getInstance().isPdf()) {
                // Pages and words are only recorded when the reader was already on a page, and
                // never for PDF.
                Book.getInstance().recordPageReading(getWordCount(filePath), getReadingElapsed(), true);
                Book.getInstance().reportUserStats(this);
            }

            clearReadingStartTime();
            startReadingSpeedTimer();
        }

        //new page is same as old page, but did not flip back or forward
        else if (newPageNumber == curPage && !pendingFlag) {

            // Only counted while no backward swipe is pending.
            Log.d(TAG, "Same logical page");
            Book.getInstance().recordPageReading(getWordCount(filePath), getReadingElapsed(), false);
            Book.getInstance().reportUserStats(this);
        }
        //Swiping to a previous page
        else {
            // Also reached when the page is unchanged but a backward swipe is pending, so the same
            // page is not recorded twice.
            Log.d(TAG, "Swiping to previous page");
            pendingFlag = true;
            AnalyticsManager.getReadingSpeedData().mStartingPageNumberForChapter = 0;
            runOnUiThread(() -> ReaderActivity.this.handlePreviousPageSwipe());
        }
        int newPageInChapter = Book.getInstance().getPageListIndexForPage(newPageNumber);
        int prevPageInChapter = Book.getInstance().getPageListIndexForPage(curPage); // figure out in what chapter in we are
        Log.d(TAG, "Current Chapter Number : " + newPageInChapter + " Previous Chapter number: " + prevPageInChapter);
        // A previous page of 0 means reading just started, so the chapter and book start times and
        // pages are set here.
        if (curPage == 0) {
            AnalyticsManager.getReadingSpeedData().setStartTime();
            AnalyticsManager.getReadingSpeedData().mStartingPageNumberForChapter = newPageNumber;
            AnalyticsManager.getReadingSpeedData().mStartingPageNumberForBook = newPageNumber;
            AnalyticsManager.getReadingSpeedData().setBookStartTime();
        }
        // Chapter analytics are sent only when moving into a later chapter. Moving back a chapter
        // sends nothing.
        if ((curPage > 0) && (newPageInChapter > prevPageInChapter)) {
            sendReadingSpeedAnalytics("Chapter", prevPageInChapter);
            AnalyticsManager.getReadingSpeedData().setStartTime();
        }

        getMenuHelper().sendEvent(10, newPageNumber);
        //  Lrp implementation
        if (getReaderPresenter() != null) {
            getReaderPresenter().jumpToPage(newPageNumber);
        }
        getLookupWordsManager().updateNearbyAnnotations();
        if (isChapterListVisible())
            getLrpManager().kickOffLrp();

        sendHandlerMessage(41, 0, 0, null);
        runOnUiThread(() -> ReaderActivity.this.updateCurrentPage(newPageNumber, bookOpen));
    }

    public void setSavedIndexB(int mSavedChildTop) {
        lastPageCount = mSavedChildTop;
    }

    public boolean isLargeLayout() {
        return isAboveThreshold(getPaymentHelper().getFontSize());
    }

    @Override
    public boolean isValid(String filePath) {
        return getSettings().isValid(filePath);
    }

    @Override
    public Integer getCurrentPageNumber() {
        Integer pageNumber = Book.getInstance().getCurrentPage();
        if (pageNumber != null && Book.getInstance().isDrp()) {
            // For DRP books the stored page is zero-based. With 10 pages and stored page 0,
            // right-to-left shows 10 and left-to-right shows 1.
            if (Book.getInstance().isRightToLeft()) {
                Log.d(TAG, "Book.getInstance().getTotalPageCount() = " + Book.getInstance().getTotalPageCount() + ", Book.getInstance().getCurrentPage() = " + pageNumber);
                pageNumber = Book.getInstance().getTotalPageCount() - pageNumber;
            } else {
                pageNumber = pageNumber + 1;
            }
        }

        return pageNumber;
    }

    public MenuHelper getMenuHelper() {
        if (this.addOnHost == null) {
            this.addOnHost = new MenuHelper(this);
        }
        return this.addOnHost;
    }

    public int getWordCount(String s) {
        Log.d(TAG, "getWordCount");

        int wordCount = 0;

        // Null, empty or whitespace-only input counts as 0 words.
        if (TextUtils.isEmpty(s)) {
            return wordCount;
        }
        s = s.trim();

        if (s.isEmpty()) {
            return wordCount;
        }

        // Runs of whitespace act as one separator, so "a  b\tc" counts 3.
        wordCount = s.split("\\s+").length;
        Log.d(TAG, "WordCount: " + wordCount);
        return wordCount;
    }

    public void setIsNewspaper(boolean mIsNewspaper) {
        Log.d(TAG, "setIsNewspaper: " + mIsNewspaper);
        // Each call starts its own thread. Calls are not serialized.
        new Thread(() -> ReaderActivity.this.applyNewspaperMode(mIsNewspaper)).start();
    }

    public boolean isAboveThreshold(double mFontSize) {
        return ReaderHelper.shouldUseTwoColumns(this, mFontSize, bookRecord.getProfileId());
    }

    @Override
    public void setFontSize(int value) {
        getSettings().setFontSize(value);
    }

    @Override
    public final boolean isFlagSet() {
        return this.mFlagS;
    }

    public final void setPendingFilePath(String filename) {
        this.bookTitle = filename;
    }

    @Override
    public int indexOf(String s, String s1, int i) {
        return getSettings().indexOf(s, s1, i);
    }

    @Override
    public void reloadCurrentLocation() {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... voids) {
                // The location lookup runs off the UI thread. The dialog and messages are handled
                // in onPostExecute on the UI thread.
                String validatePage = ReaderActivity.getSettings().getLastError();
                return validatePage;
            }

            @Override
            protected void onPostExecute(String result) {
                ReaderActivity.this.getDialogManager().dismiss();
                ReaderActivity.this.sendHandlerMessage(25, 0, 1, result);
                ReaderActivity.this.getMenuHelper().sendEvent(11, 1);
            }
        }.executeOnExecutor(ReaderApplication.getExecutor());
    }

    public FrameLayout getAnimationBody() {
        return (FrameLayout) findViewById(ResourceIds.animation_body);
    }

    public boolean isRestorePendingSet() {
        return this.restorePending;
    }

    // Returns the first line of the optional config file on external storage, or null.
    public final String readNereConfig() {
        String nereConfig = null;
        try (BufferedReader nereFile = new BufferedReader(new FileReader(Environment.getExternalStorageDirectory() + "/ReaderNereConfig.txt"))) {
            nereConfig = nereFile.readLine();
        } catch (Exception e) {
            // missing or unreadable file: no config
        }
        return nereConfig;
    }

    public void setMiniPdpSticky(boolean sticky) {
        Log.i(TAG, "setMiniPdpSticky = " + sticky);
        this.miniPdpSticky = sticky;
    }

    @Override
    public void handleClose() {
        // Closes right away when EPD is off or Wi-Fi is connected. Otherwise it opens Wi-Fi
        // settings and marks EPD ready.
        if (!com.lorvoro.lib.epdcommon.EpdUtils.isEnabled() || this.isWifiConnected()) {
            this.mCancelTimerOnBack = true;
            this.onClose(true);
        } else {
            this.mIsEpdReady = true;
            CommonLaunchUtils.startWifiSettings(this, false);
        }
    }

    public BookHandler getUsageHelper() {
        ReaderLooperThread looperThread = this.handlerProvider;
        return looperThread != null ? looperThread.getHandler() : null;
    }

    public void refreshUi() {
        // The countdown is reset even when the feature check below returns without refreshing.
        this.refreshCountdown = TOTAL_REFRESH;
        if (!NookApplication.hasFeature(69)) {
            return;
        }
        Log.d(TAG, "Refresh UI");
        com.lorvoro.lib.epdcommon.EpdUtils.fullRefresh(this.mPageView.getRootView(), true);
    }

    public final void setMinToolsMode() {
        this.readerMode = ReaderToolsMode.MIN_TOOLS;
    }

    @Override
    public int countMatches(String pathToFiles, String words, int maxMatches) {
        return getSettings().countMatches(pathToFiles, words, maxMatches);
    }

    @Override
    public Comparator<Annotation2> getAnnotationComparator() {
        // Chosen from the current book on each call. PDF keys need the numeric field order.
        Comparator comparator;
        if (Book.getInstance().isPdf()) {
            comparator = new PDFAnnotationComparator();
        } else {
            comparator = new AnnotationComparator();
        }

        return comparator;
    }

    public ImageView getBookmarkImage() {
        // Cached only after a non-null lookup, so a missing view is searched for again next time.
        if (this.bookmarkImage == null) {
            this.bookmarkImage = (ImageView) this.findViewById(ResourceIds.cnp_bookmark_img);
        }
        return this.bookmarkImage;
    }

    public void hideActionBar() {
        Log.d(TAG, "hideActionBar");
        this.hideToolbars();
    }

    public final void restorePureReading() {
        // The full refresh is only needed when leaving another tools mode while the book is
        // closing.
        if (this.readerMode != ReaderToolsMode.PURE_READING && this.isBookClosing()) {
            com.lorvoro.lib.epdcommon.EpdUtils.fullRefreshAfter(this.getWindow().getDecorView(), true, DisplayDimens.getPageHeight());
        }
        this.readerMode = ReaderToolsMode.PURE_READING;
        this.setMiniPdpSticky(false);
    }

    @Override
    public void dispose() {
        getSettings().dispose();
    }

    @Override
    public void onNavigate(String s) {
        sendHandlerMessage(40, 22, 0, s);
    }

    @Override
    public int getScreenWidth() {
        return ReaderCommonUIUtils.getScreenWidth();
    }

    //get bookmark Region

    public View getBookmarkRegion() {
        return findViewById(ResourceIds.bookmark_region);
    }

    public final void openSearchBar() {
        AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.EPUB_READER_SEARCH);
        this.readerMode = ReaderToolsMode.SEARCH_BAR;
    }

    @Override
    public void setEditMode(boolean editMode) {
        getPagerView().setFlag(editMode);
    }

    public String getStoragePath() {
        return ReaderUtils.getStoragePathValue();
    }

    public final void cancelMessages(int messageType) {
        ReaderLooperThread looperThread = this.handlerProvider;
        if (looperThread != null) {
            // Re-reads the handler from the looper thread on each call, so messageHandler follows
            // it.
            this.messageHandler = looperThread.getHandler();
            BookHandler bookHandler = this.messageHandler;
            if (bookHandler != null) {
                bookHandler.removeMessages(messageType);
            }
        }
    }

    public final void setSuppressFlag(boolean suppressFlag) {
        this.bookClosing = suppressFlag;
    }

    @Override
    public void onAccuracyChanged(Sensor arg0, int arg1) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: " + requestCode + ", " + resultCode);

        switch (requestCode) {
            case REQUEST_CODE_PURCHASE_ACTIVITY: {
                boolean connFlag = NookSystemUtils.isNetworkConnectedSafe();

                android.util.Log.e(TAG, "onActivityResult : REQUEST_CODE_PURCHASE_ACTIVITY, connected : "
                        + connFlag + ", resultCode : " + resultCode);

                // A purchase is confirmed only for that result code while the network is
                // connected.
                if (resultCode == 7563 && connFlag) {
                    CommonLaunchUtils.startPurchaseConfirm(this, this.currentProduct.getPath(), ProductUtils.getStoreProduct(this, this.currentProduct.getPath()), null);
                }
            }
            break;

            case REQUEST_CODE_GET_CONNECTIVITY: {
                Log.d(TAG, "onActivityResult: REQUEST_CODE_GET_CONNECTIVITY: resultCode = " + resultCode);
                if (resultCode == 100) {
                    this.finish();
                }
            }
            break;

            case UC_REQUEST_CODE: {
                Log.d(TAG, "onActivityResult: UC_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) {
                    String username = data.getStringExtra("user_name");
                    String password = data.getStringExtra("credit_card");
                    if (Book.getInstance().isPdf()) {
                        this.getPageHelper().createView();
                        // PDF credentials come from the page helper's password with no user name.
                        // Other books use both extras.
                        this.getPaymentHelper().setCredentials(null, this.getPageHelper().getPassword());
                    } else {
                        this.getPaymentHelper().setCredentials(username, password);
                    }
                    this.sendHandlerMessage(21, 0, 0, null);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the credential screen leaves for the library.
                    ReaderHelper.openLibrary();
                }
            }
            break;

            case VIDEO_FS_REQUEST_CODE: {
                Log.d(TAG, "onActivityResult: VIDEO_FS_REQUEST_CODE");
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        if (pageState != null) {
                            int currentPosition = data.getIntExtra("current_video_position", -1);
                            mWasVideoPlaying = data.getBooleanExtra("was_playing_video", false);
                            Log.d(TAG, "onActivityResult: VIDEO_FS_REQUEST_CODE: currentPosition = " + currentPosition + ", mWasVideoPlaying = " + mWasVideoPlaying);
                            // Only a positive position is restored. Curl mode sets the position
                            // instead of seeking. Errors are only logged.
                            if (currentPosition > 0) {
                                getReaderPresenter().scrollToPosition(currentPosition);
                                if (!isCurlMode())
                                    pageState.seekTo(currentPosition);
                                else
                                    pageState.setCurrentPosition(currentPosition);
                            }
                        }
                    } catch (Exception ex) {
                        Log.d(TAG, "onActivityResult: " + ex.getMessage());
                    }
                }
            }
            break;

            default:
                break;
        }
    }

}
