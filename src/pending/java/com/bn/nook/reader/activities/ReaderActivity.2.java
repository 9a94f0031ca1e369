package com.bn.nook.reader.activities;

import android.animation.ValueAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.reader.receivers.ReceiverForBookmarksAndAnnotations;
import com.bn.nook.reader.ui.HotSpotFrame;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.util.BookHandler;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.FooterInfoState;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.reader.util.ReaderLooperThread;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.ErrorDialogCallback;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderErrorRecord;
import com.bn.nook.util.ThumbnailServiceUtils;
import com.bn.nook.widget.PopOver;
import com.draverel.util.AdobeNativeInterface;
import com.draverel.util.AdobeReaderEngine;
import com.draverel.util.ErrorInterface;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import reader.theme.DebugFlags;
import reader.theme.SystemUiController;
import reader.content.UserPreferences;
import app.reader.tips.BrightnessDialog;
import dialogs.ErrorDialogBody;
import dialogs.RedownloadErrorBody;
import nook.data.DocumentEngine;
import host.ReaderHost;
import layout.PositionUtils;
import presenter.ReaderPresenter;
import app.entitlements.ProfileManager;
import app.reader.DisplayUtil;
import app.reader.ReadingProgress;
import app.resources3.ResourceIds;
import resources.StringResources;

import java.util.NoSuchElementException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The main "book reader" activity.
 */
public class ReaderActivity extends BaseAppCompatActivity implements ReaderHost, ErrorDialogCallback, SensorEventListener, ErrorInterface {
    private static final String TAG = "ReaderActivity";

    private static DrpReaderEngine audioBookManager;
    /**
     * This single-thread executor is static, so every activity instance shares one ordered queue.
     */
    private static final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    private int viewWidth;
    private boolean startupDone;
    private boolean initialDrawDone;
    private boolean contentReady;
    private boolean layoutReady;
    private TextView pageFooterLabel;
    private TextView bookSpeedInfoText;
    private ReaderMainView readerMainView;
    private TextView chapterSpeedInfoText;
    private TextView footerLabel;
    private PopOver bottomTipWindow;
    private ProductModel currentProduct;
    private boolean bookOpened;
    private ProfileManager.ProfileInfo currentProfile;
    private boolean thumbnailServiceRunning;
    private Runnable pendingRunnable;
    private UiHandler uiHandler;
    boolean active;
    private ReaderErrorRecord errorRecord;
    private String bookTitle;
    private BrightnessDialog brightnessDialog;
    private ReaderLooperThread looperThread;
    private DebugFlags.ContentObserverHolder contentObserverHolder;
    private Timer autoPageTimer;
    private Uri bookUri;
    private long timerStartTime;
    private long readingStartTime;
    private BookHandler messageHandler;
    private Intent launchIntent;
    private Intent currentIntent;
    private int viewHeight;
    private boolean newspaperMode = false;
    private boolean suspended = false;
    private Handler touchRejectHandler = new Handler(Looper.getMainLooper());
    private boolean contentRejectTouch = false;
    private boolean useLaunchIntent = true;
    private boolean readerStopped = true;
    private boolean pendingUpdate = false;
    private long lastClickTime = 0L;
    private boolean restoring = false;
    /**
     * Any value <= 0 means no profile has been recorded yet.
     */
    private long lastProfileId = -1000L;
    private final Drawable placeholderDrawable = null;
    private ReaderPresenter attachedPresenter = null;
    private boolean miniPdpStarted = false;
    private boolean miniPdpPreloaded = false;
    private boolean sideloadPdpEnabled = true;
    private boolean needReformatPage = false;
    private boolean bottomTipShown = false;
    private boolean firstPageDrawn = false;
    private boolean pendingReload = false;
    private boolean timerRunning = false;
    private int dpi = 0;
    private boolean orientationLocked = false;
    private final SystemUiController systemUiController;
    private boolean softkeysForced;
    private final Handler mainHandler;

    /**
     * Content Change Observer to refresh the lookup words when the content DB changes.
     */
    private class LookupWordsObserver extends ContentObserver {

        public LookupWordsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DebugFlags.debugEnabled) {
                Log.v(TAG, "CONTENT CHANGED - refreshing lookup words list");
            }
            // Runs on the thread of the handler given to the constructor.
            ReaderActivity.this.getLookupWordsManager().reloadLookupWords();
        }
    }

    private void showBrightnessDialog() {
        BrightnessDialog dlg = new BrightnessDialog(this);
        brightnessDialog = dlg;
        getMenuHelper().setState(15);
        dlg.setOnCancelListener(dialog -> onDialogCancel(dialog));
        dlg.setOnReadyListener(result -> onBrightnessDialogReady(result));
        // The theme picker is not offered for PDFs.
        if (!ReadingProgress.getInstance().isPdf()) {
            dlg.showThemes(id -> onThemeChanged(id), getDisplaySettings().getThemeId());
        }
        dlg.show();
    }

    /** Called when the rotate screen button is clicked. */
    private void onRotateClicked(View v) {
        // Rotation runs on the shared single-thread executor. Repeated clicks are handled one at a
        // time, in order.
        backgroundExecutor.execute(() -> rotateScreenOrientation());
    }

    private void updateDisplayForPdf() {
        String fileName = getBookUri().getLastPathSegment();
        // Only ".pdf" and ".PDF" are matched. A mixed-case extension or a null last segment counts
        // as not PDF.
        boolean isPdf = fileName != null && (fileName.contains(".PDF") || fileName.contains(".pdf"));

        // The accessibility setting is on only for tablets showing non-PDF content.
        getNavigationHelper().setAccessibilitySettingOn(DisplayUtil.isTablet(this) && !isPdf);
    }

    private boolean isSameOrBothEmpty(String title, String newTitle) {
        // null and "" count as the same title.
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(newTitle) || TextUtils.equals(title, newTitle);
    }

    // wait 1 second, then do the refresh
    private void waitThenRefresh() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        sendHandlerMessage(23, 1, 2, null);
    }

    private void saveLastReadingPosition(boolean sync) {
        Log.d(TAG, "saveLrp");
        String key = getLrpKey();
        // The audiobook-index path is used only for DRP content while the overlay is hidden.
        // Otherwise the page-number path below runs. A null page index stores nothing.
        if (ReadingProgress.getInstance().isDrp() && getAudioBookManager() != null && !getAudioBookManager().isOverlayVisible()) {
            Integer position = getCurrentPageIndex();
            if (position != null) {
                if (sync) {
                    getLrpManager().storeLrp(key, position, false, sync);
                } else {
                    getLrpManager().storeLrpForPage(key, position, false, sync);
                }
            }
        } else {
            // The stored page number is zero-based and the +1.0 makes it one-based before the
            // cast. For example, with 300 pages, a key page of 148.0 gives 149 and a last location
            // of 299.0 gives 300. Saving is then delayed because 149 < 300 and the last location
            // is on the final page.
            int page = (int) (getSettings().getPageNumber(key) + 1.0);
            int lastPage = (int) (getSettings().getPageNumber(getSettings().getLastLocation()) + 1.0);
            boolean delayed = page < getPageCount() && lastPage == getPageCount();
            if (sync) {
                getLrpManager().storeLrp(key, page, false, sync);
            } else {
                getLrpManager().storeLrpForPage(key, page, delayed, sync);
            }
        }
    }

    /**
     * Clear the image view, useful for garbage collection.
     */
    private static void clearImageView(ImageView v) {
        if (v != null) {
            v.setImageDrawable(null);
        }
    }

    private void updateFooterMode() {
        if (isBookOpened() && canShowFooter()) {
            // Stored mode 0 shows the page footer, 1 the chapter footer and 2 the book footer. Any
            // other value hides all footers. The analytics label is set even when the feature-73
            // gate keeps the chapter or book footer from showing.
            int mode = FooterInfoState.loadState();
            if (mode != 0) {
                if (mode != 1) {
                    if (mode != 2) {
                        hideAllFooters();
                        AnalyticsManager.getInstance().contentConsumedData.mFooterMode = "NONE";
                    } else {
                        showBookFooter();
                        AnalyticsManager.getInstance().contentConsumedData.mFooterMode = "BOOK";
                    }
                } else {
                    showChapterFooter();
                    AnalyticsManager.getInstance().contentConsumedData.mFooterMode = "CHAPTER";
                }
            } else {
                showPageFooter();
                AnalyticsManager.getInstance().contentConsumedData.mFooterMode = "PAGE";
            }
        }
    }

    private boolean canShowFooter() {
        // Footers are never shown for PDF or DRP content, or in newspaper mode.
        if (!ReadingProgress.getInstance().isPdf() && !ReadingProgress.getInstance().isDrp()) {
            return !newspaperMode;
        }
        return false;
    }

    private void applyDpi() {
        getSettings().setDpi(dpi);
    }

    private void applyNewspaperMode(boolean enabled) {
        newspaperMode = enabled;
        if (enabled) {
            String css = getResources().getString(StringResources.newspaper_css);
            getSettings().setCustomCssEnabled(true);
            getSettings().setCustomCss(css);
        } else {
            getSettings().setCustomCssEnabled(false);
            getSettings().setCustomCss("");
        }
    }

    private void setStartupDone(boolean isDone) {
        startupDone = isDone;
    }

    private void showMiniPdp() {
        startMiniPdp(false);
    }

    private void applyTalkBackLines(AdobeNativeInterface.TextBox[] lines) {
        getPagerView().setTalkBackLines(lines);
    }

    private void startMiniPdp(boolean preload) {
        ProductModel product = currentProduct;
        if (product == null) {
            return;
        }
        // Returns unless the product supports the mini PDP or the sideload PDP is enabled.
        if (!product.canShowMiniPdp() && !isSideloadPdpEnabled()) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(getPackageName(), "com.lorvoro.lib.shop.common.MiniPDPService"));
            intent.putExtra("pos_y", PositionUtils.getPopupY(this));
            if (isSideloadPdpEnabled()) {
                String keyword = ReadingProgress.getInstance().getSideloadKeyword();
                // A sideloaded book with no keyword starts no service.
                if (TextUtils.isEmpty(keyword)) {
                    return;
                }
                intent.putExtra("sideload_keyword", keyword);
            } else if (!NookSystemUtils.isRestrictedMode(this)) {
                intent.putExtra("deferred_ean", ReadingProgress.getInstance().getDeferredEan());
            }
            intent.putExtra("product", (ParcelableProduct) currentProduct);
            intent.putExtra("com.bn.intent.extra.book.ean", currentProduct.getEan());
            // show_pdp and preload are always opposite. showMiniPdp() passes false, so the PDP is
            // shown.
            intent.putExtra("show_pdp", !preload);
            intent.putExtra("preload", preload);
            miniPdpStarted = true;
            startService(intent);
        } catch (NoSuchElementException e) {
            e.printStackTrace();
        }
    }

    private void updateFitMode() {
        // The loading state shows only for a landscape PDF whose engine is not yet ready.
        setLoadingInProgress(isLandscape() && ReadingProgress.getInstance().isPdf() && !getSettings().isReady());
    }

    private void setInitialDrawDone(boolean done) {
        initialDrawDone = done;
    }

    private void hideAllFooters() {
        View bookSpeed = bookSpeedInfoText;
        if (bookSpeed != null) {
            bookSpeed.setVisibility(View.GONE);
        }
        View chapterSpeed = chapterSpeedInfoText;
        if (chapterSpeed != null) {
            chapterSpeed.setVisibility(View.GONE);
        }
        View pageFooter = pageFooterLabel;
        if (pageFooter != null) {
            pageFooter.setVisibility(View.GONE);
        }
        View footer = footerLabel;
        if (footer != null) {
            footer.setVisibility(View.GONE);
        }
    }

    private void configureWindowStyle() {
        BrightnessDialog.applyStoredBrightness(getWindow(), this);
    }

    private void applyRenderSettings(double value) {
        // Antialiasing is off when the value is above the threshold.
        getSettings().setAntialias(!isAboveThreshold(value));
        ReaderHelper.setFontFamily(getDisplaySettings().getFontFamily());
        getSettings().setSize(viewWidth, viewHeight);
    }

    private void showPageFooter() {
        View bookSpeed = bookSpeedInfoText;
        if (bookSpeed != null) {
            bookSpeed.setVisibility(View.GONE);
        }
        View chapterSpeed = chapterSpeedInfoText;
        if (chapterSpeed != null) {
            chapterSpeed.setVisibility(View.GONE);
        }
        View pageFooter = pageFooterLabel;
        if (pageFooter != null) {
            pageFooter.setVisibility(View.VISIBLE);
        }
        View footer = footerLabel;
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    private void notifyPresenter(boolean enabled) {
        ReaderPresenter presenter = attachedPresenter;
        if (presenter != null) {
            presenter.setEnabled(enabled);
        }
    }

    private void updateLayout(int orientation) {
        // 2 is Configuration.ORIENTATION_LANDSCAPE.
        getSettings().updateLayout(isOrientationLocked(), 2 == orientation, UserPreferences.getColumnSetting(),
                UserPreferences.getMarginSetting());
    }

    private void setContentReady(boolean ready) {
        contentReady = ready;
    }

    private void showBookFooter() {
        // Without feature 73 the footers are left exactly as they were.
        if (!NookApplication.hasFeature(73)) {
            return;
        }
        View chapterSpeed = chapterSpeedInfoText;
        if (chapterSpeed != null) {
            chapterSpeed.setVisibility(View.GONE);
        }
        View bookSpeed = bookSpeedInfoText;
        if (bookSpeed != null) {
            bookSpeed.setVisibility(View.VISIBLE);
            updateReadingSpeedInBook();
        }
        View pageFooter = pageFooterLabel;
        if (pageFooter != null) {
            pageFooter.setVisibility(View.GONE);
        }
        View footer = footerLabel;
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    private String buildFeedbackSubject(String error) {
        StringBuilder builder = new StringBuilder(NookSystemUtils.getFeedbackHeader(this));
        // For "com.bn.reader.ErrorDomain #12", parts[2] is "reader" and the substring from '#' is
        // "#12", giving "reader #12". The ".ErrorDomain #" check ensures at least three segments.
        if (error != null && error.startsWith("com.bn.") && error.contains(".ErrorDomain #")) {
            String[] parts = error.split("\\.");
            builder.append(getString(StringResources.title_e_generic) + ": ");
            builder.append(parts[2] + " " + error.substring(error.indexOf("#")));
            // Sideloaded books report the word "sideloaded" instead of a product id.
            if (currentProduct != null) {
                builder.append(new StringBuilder().append(" [")
                        .append(currentProduct.isSideloaded() ? "sideloaded" : currentProduct.getProductId()).append("]")
                        .toString());
            }
        } else {
            builder.append(getString(StringResources.nook_app_feedback_bugs));
        }
        return builder.toString();
    }

    private void onMarginAnimationUpdate(ValueAnimator animator) {
        // The animator must produce Integer values, for example from ValueAnimator.ofInt.
        setBookmarkTopMargin((Integer) animator.getAnimatedValue());
    }

    private void showChapterFooter() {
        if (!NookApplication.hasFeature(73)) {
            return;
        }
        View chapterSpeed = chapterSpeedInfoText;
        if (chapterSpeed != null) {
            chapterSpeed.setVisibility(View.VISIBLE);
            chapterSpeedInfoText.setText(getString(StringResources.learning_reading_speed));
            updateReadingSpeedInChapter();
        }
        View bookSpeed = bookSpeedInfoText;
        if (bookSpeed != null) {
            bookSpeed.setVisibility(View.GONE);
        }
        View pageFooter = pageFooterLabel;
        if (pageFooter != null) {
            pageFooter.setVisibility(View.GONE);
        }
        View footer = footerLabel;
        if (footer != null) {
            footer.setVisibility(View.VISIBLE);
        }
    }

    private void cancelThumbnailService() {
        if (!NookApplication.hasFeature(68)) {
            return;
        }
        // The flag is cleared first so that kickOffThumbnailService() can start the service again.
        thumbnailServiceRunning = false;
        if (DebugFlags.debugEnabled) {
            Log.d(TAG, "cancelThumbnailService");
        }
        ThumbnailServiceUtils.cancel(this);
    }

    private boolean shouldReloadContent(Uri newBook) {
        // The EAN match ignores case. A null EAN always means reload.
        if (getBookEan() != null && getBookEan().equalsIgnoreCase(ReadingProgress.getInstance().getEan())) {
            Uri current = bookUri;
            // A reload is skipped only when both URIs are null or they are equal. If exactly one
            // is null, this check fails and the method returns true.
            if ((current == null || current.equals(newBook)) && (newBook == null || newBook.equals(bookUri))) {
                ProfileManager.ProfileInfo profile = currentProfile;
                // A null profile counts as unchanged. A pending bookmark or annotation sync always
                // forces a reload, even for the same book.
                if ((profile == null || lastProfileId == profile.getProfileId()) && isBookOpened()
                        && !ReceiverForBookmarksAndAnnotations.isSyncPending()) {
                    return false;
                }
            }
        }
        return true;
    }

    private void onDialogCancel(DialogInterface dialogInterface) {
        getMenuHelper().setState(16);
        brightnessDialog = null;
    }

    private void setLayoutReady(boolean ready) {
        layoutReady = ready;
    }

    public static DocumentEngine getSettings() {
        return AdobeReaderEngine.getInstance();
    }

    private void onBrightnessDialogReady(BrightnessDialog dlg) {
        configureWindowStyle();
        brightnessDialog = dlg;
    }

    private boolean isSideloadPdpEnabled() {
        return NookApplication.hasFeature(39) && sideloadPdpEnabled
                && ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.SIDELOADED_BOOK;
    }

    private boolean onThemeChanged(int theme) {
        Log.d(TAG, "onThemeChange: from " + getDisplaySettings().getThemeId() + " to " + theme);
        sendHandlerMessage(26, theme, 0, null);
        return true;
    }

    private void updatePageTurnEffect() {
        if (getReaderPresenter() != null) {
            if (getReaderPresenter().getNavigationMode() == DebugFlags.NavigationMode.NAVIGATION_SLIDE_MODE) {
                getReaderPresenter().setSlideEnabled(true);
                AnalyticsManager.getInstance().contentConsumedData.mPageTurnEffect = "Slide";
            } else if (getReaderPresenter().getNavigationMode() == DebugFlags.NavigationMode.NAVIGATION_TAP_MODE) {
                getReaderPresenter().setSlideEnabled(false);
                AnalyticsManager.getInstance().contentConsumedData.mPageTurnEffect = "None";
            } else if (getReaderPresenter().getNavigationMode() == DebugFlags.NavigationMode.NAVIGATION_CURL_MODE) {
                AnalyticsManager.getInstance().contentConsumedData.mPageTurnEffect = "Curl";
            }
            if (isSlideDisabled()) {
                getReaderPresenter().setSlideEnabled(false);
            }
        }
    }

    private void showSystemUI() {
        Log.d(TAG, "showSystemUI");
        systemUiController.showSystemUI();
    }

    private void checkReadyAndStart() {
        if (startupDone) {
            return;
        }
        // Startup completes once, only after the first draw, the content and the layout are all
        // ready, whichever comes last. startupDone blocks any repeat.
        if (initialDrawDone && contentReady && layoutReady) {
            Log.d(TAG, " [READER]        [CNP READY] ");
            kickOffThumbnailService();
            startupDone = true;
        }
    }

    private long getReadingElapsed() {
        // Returns 0 when the timer was never started or has been cleared.
        if (readingStartTime > 0L) {
            return System.currentTimeMillis() - readingStartTime;
        }
        return 0L;
    }

    private void showErrorDialog(ErrorDialogBody dialogBody) {
        try {
            // No dialog is shown once the activity is finishing. Any failure while showing it is
            // only logged.
            if (!isFinishing()) {
                dialogBody.create(this, this).show();
            }
        } catch (Exception ex) {
            Log.d(TAG, "showDialogForError: " + ex);
        }
    }

    private void setDpi(int newDpi) {
        // The engine DPI is set on a new thread, and only when the value changes.
        if (dpi != newDpi) {
            Log.d(TAG, "setDpi: dpi changed. mDpi = " + dpi + ", new dpi = " + newDpi);
            dpi = newDpi;
            new Thread(() -> applyDpi()).start();
        }
    }

    private void dismissBrightnessDialog() {
        BrightnessDialog dlg = brightnessDialog;
        if (dlg != null) {
            // The cancel listener is removed before dismissing, so onDialogCancel() is not reached
            // through this dialog.
            dlg.setOnCancelListener(null);
            brightnessDialog.dismiss();
            brightnessDialog = null;
        }
    }

    private void showRedownloadDialog(RedownloadErrorBody redownloadDialog) {
        try {
            redownloadDialog.create(this, this).show();
        } catch (Exception ex) {
            Log.d(TAG, "showRedownloadDialogForError: " + ex);
        }
    }

    private void setupHotSpots() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The hot-spots preference defaults to on. The static audioBookManager must be set when
        // feature 41 is on.
        if (NookApplication.hasFeature(41) && prefs.getBoolean("hot_spots_mode_pref_key", true)) {
            audioBookManager.attachHotSpots(mainHandler, (HotSpotFrame) findViewById(ResourceIds.hotspot_frame),
                    readerMainView);
        }
    }

    private void startReadingSpeedTimer() {
        if (!NookApplication.hasFeature(73)) {
            return;
        }
        readingStartTime = System.currentTimeMillis();
    }

    // Returns true when called again within one second of the previous call
    private boolean isClickTooFast() {
        // The first call only records the time. A rejected click does not move lastClickTime, so
        // the one-second window counts from the last accepted click. For example, clicks at T,
        // T+600 and T+1100 are accepted, rejected and accepted.
        if (lastClickTime == 0L) {
            lastClickTime = System.currentTimeMillis();
            return false;
        }
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000L) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    private void setBookmarkTopMargin(int topMargin) {
        View view = getBookmarkImage();
        if (view != null) {
            // The cast requires a FrameLayout parent. Setting the params again applies the new
            // margin.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
            layoutParams.topMargin = topMargin;
            view.setLayoutParams(layoutParams);
        }
    }

    private void setSuspended(boolean value) {
        suspended = value;
    }

    private void startTimer() {
        timerRunning = true;
        timerStartTime = System.currentTimeMillis();
        // The timer is created only once. Later calls reset timerStartTime but do not schedule
        // again, so the first delay from getAutoPageDelay() stays in force.
        if (autoPageTimer == null) {
            CrashTracker.leaveBreadcrumb("Reader schedule timer");
            autoPageTimer = new Timer();
            autoPageTimer.schedule(new TimerTask() {
                private void fire() {
                    ReaderActivity.this.onAutoPageTimerFired();
                }

                @Override
                public void run() {
                    // TimerTask runs on the Timer's own thread. The callback is moved to the UI
                    // thread before it touches views.
                    ReaderActivity.this.runOnUiThread(() -> fire());
                }
            }, getAutoPageDelay());
        }
        Log.d(TAG, "startTimer: " + autoPageTimer);
    }

    private void doContentRejectTouchAction() {
        // Touch rejection is never turned on for EPD devices.
        if (EpdUtils.isEpdDevice()) {
            return;
        }
        Log.d(TAG, "doContentRejectTouchAction");
        contentRejectTouch = true;
        Handler handler = touchRejectHandler;
        if (handler != null) {
            // Pending resets are dropped so that each call restarts the full 5-second rejection
            // window. This clears every callback posted on this handler.
            handler.removeCallbacksAndMessages(null);
        } else {
            touchRejectHandler = new Handler(Looper.getMainLooper());
        }
        touchRejectHandler.postDelayed(() -> resetContentRejectTouch(), 5000L);
    }

    private void stopRenderThread() {
        ReaderLooperThread thread = looperThread;
        if (thread != null) {
            // Queued messages are dropped before the thread quits. messageHandler is cleared only
            // when the looper had a handler.
            if (thread.getHandler() != null) {
                looperThread.getHandler().removeCallbacksAndMessages(null);
                messageHandler = null;
            }
            looperThread.interrupt();
            looperThread.quit();
            looperThread = null;
        }
    }

    private void doOnStart() {
        CrashTracker.leaveBreadcrumb("Reader doOnStart " + this);
        boolean debug = DebugFlags.debugEnabled;
        if (debug) {
            Log.d(TAG, "doOnStart: mIsReaderStopped = " + readerStopped + ", mNeedReformatPage = " + needReformatPage);
        }
        // Full setup runs only after a stop or when a reformat was requested. Otherwise only the
        // orientation and PDF-state checks below run.
        if (readerStopped || needReformatPage) {
            ProfileManager.ProfileInfo profile = currentProfile = ProfileManager.getCurrentProfile(getContentResolver());
            systemUiController.setProfileId(profile.getProfileId());
            // A profile id of 0 means no profile is signed in. lastProfileId is taken only while
            // it still holds its unset value (<= 0), so it keeps the first real profile seen.
            if (currentProfile.getProfileId() != 0L) {
                if (lastProfileId <= 0L) {
                    lastProfileId = currentProfile.getProfileId();
                }
            } else if (debug) {
                Log.d(TAG, "doOnStart: Profile not set. Deferred Sign In...");
            }
            if (debug) {
                Log.d(TAG, "doOnStart: Current profile: " + currentProfile);
            }
            // currentIntent must be chosen before initializeReader() and openBook() read it.
            if (useLaunchIntent) {
                currentIntent = launchIntent;
            } else {
                currentIntent = getIntent();
            }
            initializeReader();
            // DRP content is not opened here.
            if (!ReadingProgress.getInstance().isDrp()) {
                openBook();
            }
            readerStopped = false;
        }
        isOrientationLocked();
        if (PdfStateTracker.isDirty()) {
            PdfStateTracker.clean();
        } else if (debug) {
            Log.d(TAG, "doOnStart: PDF state is not dirty...");
        }
    }

    public static int getPageForwardMapping(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("page_forward_mapping", 0);
    }

    private void stopReadingSpeedCalc() {
        Log.d(TAG, "stopReadingSpeedCal");
        // The start time is cleared before the stats are saved. currentProfile must be non-null
        // here.
        clearReadingStartTime();
        saveReadingStats(this, currentProfile.profileId, ReadingProgress.getInstance().getReadingElapsedTime(),
                ReadingProgress.getInstance().getTotalWordCount(), ReadingProgress.getInstance().getPageTurnCount());
        AnalyticsManager.getReadingSpeedData().mEventType = "Book";
        AnalyticsManager.getReadingSpeedData().clear();
    }

    private void clearReadingStartTime() {
        if (!NookApplication.hasFeature(73)) {
            return;
        }
        readingStartTime = 0L;
    }

    private boolean isMiniPdpPreloaded() {
        ProductModel product = currentProduct;
        // The flag is reset when the product can no longer preload, so a stale true is not
        // reported.
        if (product != null && (product.canPreloadMiniPdp() || isSideloadPdpEnabled())) {
            return miniPdpPreloaded;
        }
        miniPdpPreloaded = false;
        return false;
    }

    private void kickOffThumbnailService() {
        if (!NookApplication.hasFeature(68)) {
            return;
        }
        // This flag prevents a second start. It is set only when a PDF service is actually
        // started.
        if (thumbnailServiceRunning) {
            if (DebugFlags.debugEnabled) {
                Log.d(TAG, "kickOffThumbnailService: Thumbnail service is already running");
            }
            return;
        }
        if (ReadingProgress.getInstance().isPdf()) {
            if (DebugFlags.debugEnabled) {
                Log.d(TAG, "kickOffThumbnailService: LAUNCH THUMBNAIL SERVICE: "
                        + ReadingProgress.getInstance().getFullPath());
            }
            ThumbnailServiceUtils.start(this, ReadingProgress.getInstance().getFullPath(),
                    ReadingProgress.getInstance().getEan(), getDisplaySettings().getPreferredSetting());
            thumbnailServiceRunning = true;
        }
    }

    public static ReaderActivity fromView(View view) {
        Context context = view.getContext();
        // Returns null when the view's context is a wrapper rather than this activity itself.
        if (context instanceof ReaderActivity) {
            return (ReaderActivity) context;
        }
        return null;
    }

    private void refreshViewPosition() {
        handleConfigChange(systemUiController.getScreenSize().x, systemUiController.getScreenSize().y);
    }

    // Counts a finished chapter when the current page is the chapter's last page
    private void updateChapterStats() {
        Integer chapterIndex = ReadingProgress.getInstance().getChapterIndexForCurrentPage();
        if (chapterIndex != null && chapterIndex.intValue() >= 0) {
            int lastPage = ReadingProgress.getInstance().getLastPageOfChapter(chapterIndex);
            Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
            // A chapter is counted only when the current page is exactly its last page. Levels
            // other than 0 to 2 add only to the total count.
            if (currentPage != null && lastPage == currentPage.intValue()) {
                AnalyticsManager.getInstance().contentConsumedData.mChapterCount++;
                int level = ReadingProgress.getInstance().getChapterLevel(chapterIndex);
                if (level == 2) {
                    AnalyticsManager.getInstance().contentConsumedData.mChapterL2Count++;
                } else if (level == 1) {
                    AnalyticsManager.getInstance().contentConsumedData.mChapterL1Count++;
                } else if (level == 0) {
                    AnalyticsManager.getInstance().contentConsumedData.mChapterL0Count++;
                }
            }
        }
    }
}
