/*
 * Drives a swipe-based page gallery for the reader. It forwards touch, tap, long-press, navigation
 * and pause/resume calls to a SwipeGallery view that it looks up lazily, and it rebuilds the page
 * cache when a book opens. A reset goes from onBookOpened (after a one-second debounced
 * main-looper post on EPD displays) to scheduleResetCache, then to the single-thread executor,
 * then to resetCache, which tears down the old cache under cacheLock before initCache installs an
 * adapter that creates or reuses SwipeViewItem views. imageAttachLock guards the counters shared
 * by getView and teardown, and a separate monitor thread drains bitmapLoading by fetching one page
 * at a time.
 */
package com.bn.nook.reader.swipe;

import reader.media.MediaPageList;
import reader.theme.DebugFlags;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.util.BitWrapper;

import app.resources3.ResourceIds;

import com.lorvoro.lib.epdcommon.EpdUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import app.reader.ReadingProgress;
import app.reader.DisplayUtil;

import app.reader.content.NavigationManager;


import pool.PriorityThreadPool;

/**
 * The inherited fields cacheEnabled, currentPage, cachedPage, bitmapLoading, loadingActive and
 * loadingThread carry the state this class reads and writes.
 */
public class SwipeManager extends NavigationManager {
    private static final String LOG_TAG = "SwipeManager";
    /**
     * Delay before an EPD-mode reset runs after onBookOpened; the 1001 marker message uses the
     * same delay, so both expire together.
     */
    private static final long DELAY_MSG_DURATION = 1000L;
    /**
     * Delay before a reset runs when shouldInitCache declines an immediate EPD reset.
     */
    private static final long DELAY_POST_DURATION = 3000L;
    private SwipeGallery gallery;
    /**
     * Main-looper handler, created on the EPD path of onBookOpened and dropped in hideStatusBar.
     */
    private Handler epdRefreshHandler;
    /**
     * Created lazily in scheduleResetCache and dropped in hideStatusBar.
     */
    private Handler cacheResetHandler;
    /**
     * Guards cacheEnabled, currentPage and cachedPage across getView, initCache, isBookOpen and
     * unInitCachePartially.
     */
    private final Object imageAttachLock = new Object();
    /**
     * Held for the whole body of resetCache, so isSyncing is true exactly while a reset runs.
     */
    private final ReentrantLock cacheLock = new ReentrantLock();
    private final DebugFlags.ZoomState navigationTapMode;
    /**
     * One worker thread, so resets, saveState teardown and display-flag refreshes run one at a
     * time in submission order.
     */
    private final Executor executor =
            Executors.newSingleThreadExecutor();

    public SwipeManager(final ReaderActivity readerActivity) {
        super(readerActivity);
        // The render mode is fixed for the manager's lifetime: tap mode when feature 19 is absent
        // or tap mode is forced, otherwise the stored zoom state.
        if (
                !NookApplication.hasFeature(19) ||
                        DisplayUtil.isNavigationTapModeForced(getReaderActivity())
        ) {
            navigationTapMode = DebugFlags.ZoomState.NAVIGATION_TAP_MODE;
        } else {
            navigationTapMode = DisplayUtil.getZoomState(readerActivity);
        }
        setCacheSize( 3);
    }

    @Override
    public boolean handleTouch(MotionEvent event) {

        // Returns false when no gallery view exists, leaving the event unhandled for the caller.
        if (getSwipeGallery() != null) {
            return getSwipeGallery().onSwipeGalleryTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onSingleTap(MotionEvent event) {
        SwipeGallery gallery = getSwipeGallery();
        return gallery != null && gallery.processOnSingleTapUp(event);
    }

    @Override
    public boolean isSyncing() {
        return cacheLock.isLocked();
    }

    @Override
    public boolean handleLongPress(MotionEvent event) {
        if (getSwipeGallery() != null) {
            return getSwipeGallery().handleLongPress(event);
        }
        return false;
    }

    @Override
    public void setDisplayFlags(int flags) {
        // Queued behind any pending reset, so the refresh reaches the gallery as rebuilt by that
        // reset.
        executor.execute(() -> setGalleryFlagTask(flags));
    }


    @Override
    public void hideStatusBar() {
        // Pending delayed resets are cancelled before the handlers are dropped; nulling them lets
        // onBookOpened and scheduleResetCache create new ones later.
        if (cacheResetHandler != null) {
            cacheResetHandler.removeCallbacksAndMessages(null);
            cacheResetHandler = null;
        }
        if (epdRefreshHandler != null) {
            epdRefreshHandler.removeCallbacksAndMessages(null);
            epdRefreshHandler = null;
        }
        super.hideStatusBar();
        // Forces the next getSwipeGallery call to look the view up again.
        gallery = null;
    }

    @Override
    public void reloadBook() {
        SwipeGallery gallery = getSwipeGallery();
        if (gallery != null) {
            gallery.resetAllPages();
        }
    }


    @Override
    public void onBookOpened(boolean openForFirstTime, boolean reopened, boolean isPDF, boolean hilightRefresh) {
        if (EpdUtils.isEnabled()) {
            // Debounce: a call that is not a first open is ignored while a reset from an earlier
            // call is still pending. For example, calls at 0 ms and 500 ms (the second with
            // openForFirstTime false) give one reset at 1000 ms; if the second were a first open,
            // the reset would move to 1500 ms.
            if (
                    epdRefreshHandler != null &&
                            epdRefreshHandler.hasMessages(1001) &&
                            !openForFirstTime
            ) {
                return;
            }
            Log.d(
                    LOG_TAG,
                    "!EpdUtils.isEnabled() = " + !EpdUtils.isEnabled() +
                            ", openForFirstTime = " + openForFirstTime +
                            ", reopened = " + reopened + ", isPDF = " + isPDF +
                            ", highlightRefresh = " + hilightRefresh
            );
            if (epdRefreshHandler == null) {
                epdRefreshHandler = new Handler(Looper.getMainLooper());
            } else {
                // Clears both the pending runResetCache runnable and the 1001 marker left by an
                // earlier call.
                epdRefreshHandler.removeCallbacksAndMessages(null);
            }
            epdRefreshHandler.postDelayed(
                    () -> runResetCache(
                            openForFirstTime, reopened, isPDF, hilightRefresh
                    ),
                    DELAY_MSG_DURATION
            );
            // The handler has no callback, so message 1001 does nothing when delivered; it only
            // makes hasMessages(1001) true while the reset is pending.
            epdRefreshHandler.sendEmptyMessageDelayed(
                    1001,
                    DELAY_MSG_DURATION
            );
        } else {
            // Without EPD there is no debounce, and the reset is scheduled at once.
            scheduleResetCache(
                    openForFirstTime, reopened, isPDF, hilightRefresh
            );
        }
    }

    @Nullable
    public SwipeGallery getSwipeGallery() {
        // The lookup is retried on every call until it finds the view; the result stays null if
        // the activity is gone or has no such view.
        if (gallery == null) {
            final AppCompatActivity activity = getReaderActivity();
            if (activity != null) {
                gallery = activity.findViewById(
                        ResourceIds.sliding_view
                );
            }
        }
        return gallery;
    }

    @Override
    public void refreshBookView(boolean openForFirstTime, boolean reopened, boolean isPDF, boolean hilightRefresh) {
        // Ignores its arguments and asks for a refresh that is not forced.
        refresh(false);
    }

    @Override
    public void closeBook() {
        SwipeGallery gallery = getSwipeGallery();
        if (gallery != null) {
            gallery.closeBook();
        }
    }

    @Override
    public void setNightMode(boolean nightMode) {
        // A static call, so the setting is applied on the SwipeGallery class rather than on this
        // manager's view.
        SwipeGallery.setDelay(nightMode);
    }

    @Override
    public void hideSearch() {
        SwipeGallery gallery = getSwipeGallery();
        if (gallery != null) {
            gallery.scheduleHideScaledImages();
        }
    }

    @Override
    public void turnPage(boolean direction) {
        SwipeGallery gallery = getSwipeGallery();
        if (gallery == null) {
            return;
        }
        Log.d(LOG_TAG, "ChangePage: direction = " + direction);
        // true sends tap message 18, false sends 8.
        gallery.sendTapMessage(
                direction ? 18 :
                        8
        );
    }

    @Override
    public void saveState() {
        // Teardown runs on the executor, so it cannot interleave with a reset running there.
        executor.execute(this::unInitCachePartially);
    }

    @Override
    public void refresh(boolean forceRefresh) {
        if (getSwipeGallery() != null) {
            // Uses the field directly; the getSwipeGallery call just above has already stored a
            // non-null view in it.
            gallery.refreshPage(forceRefresh);
        }
    }

    @Override
    public void clearSelection() {
        SwipeGallery gallery = getSwipeGallery();
        if (gallery != null) {
            gallery.updateSettingsPosition();
        }
    }

    @Override
    public void skipChapter(boolean direction) {
        SwipeGallery gallery = getSwipeGallery();
        if (gallery == null) {
            return;
        }
        // true sends tap message 7, false sends 17.
        gallery.sendTapMessage(
                direction ? 7 :
                        17
        );
    }

    @Override
    public DebugFlags.ZoomState getRenderState() {
        return navigationTapMode;
    }

    @Override
    public boolean isBookOpen() {
        Log.d(LOG_TAG, "isImageAttached: before synchronized mImageAttachLock");
        synchronized (imageAttachLock) {
            Log.d(LOG_TAG, "isImageAttached: after synchronized mImageAttachLock");
            // Reports the result of the most recent attachView call in getView, read under the
            // same lock that writes it.
            return cacheEnabled;
        }
    }

    @Override
    public int getPageCount() {
        SwipeGallery gallery = getSwipeGallery();
        // Returns the gallery's tile-based current page, or 0 when there is no gallery.
        return gallery != null ? gallery.getTileBasedCurrentPage() : 0;
    }

    @Override
    public void releaseResources() {
        SwipeGallery gallery = getSwipeGallery();
        if (gallery != null) {
            gallery.resetViews();
        }
    }

    @Override
    public void invalidateView() {

    }

    @Override
    public void jumpToPage(int pageIndex) {
        if (getSwipeGallery() != null) {
            getSwipeGallery().onPageChanged(pageIndex);
        }
    }

    @Override
    public void showSettings() {
        if (DebugFlags.enabled) {
            Log.d(LOG_TAG, "onPause");
        }
        if (getSwipeGallery() != null) {
            // Pauses the gallery; dismissSettings resumes it.
            getSwipeGallery().onPause();
        }
    }



    @Override
    public void dismissSettings() {
        if (DebugFlags.enabled) {
            Log.d(LOG_TAG, "onResume");
        }
        if (getSwipeGallery() != null) {
            getSwipeGallery().onResume();
        }
    }

    @Override
    public void setTouchEnabled(boolean enabled) {
        if (getSwipeGallery() != null) {
            // Passes the flag straight to the gallery's updateLayout.
            getSwipeGallery().updateLayout(enabled);
        }
    }

    /**
     * Runs on the executor inside resetCache, after unInitCachePartially and with cacheLock held.
     */
    @WorkerThread
    private void initCache(
            boolean openForFirstTime, boolean wasBookReopened,
            boolean isPDF, boolean hilightRefresh
    ) {
        if (DebugFlags.enabled) {
            Log.d(
                    LOG_TAG, "initCache: openForFirstTime = " + openForFirstTime +
                            ", isPDF = " + isPDF + ", wasBookReopened = " +
                            wasBookReopened + ", hilightRefresh = " + hilightRefresh
            );
        }
        if (getReaderActivity() == null){
            Log.w(LOG_TAG, "initCache: Get null ReaderActivity!");
            return;
        }
        // A first open sends message 20 to the activity, a reopen reloads annotations, and when
        // both flags are false neither happens.
        if (openForFirstTime) {
            getReaderActivity().sendHandlerMessage(20, 0, 0, null);
        } else if (wasBookReopened) {
            getReaderActivity().getLookupWordsManager().reloadAnnotations(false);
        }
        final SwipeGallery gallery = getSwipeGallery();
        if (gallery == null) {
            Log.w(LOG_TAG, "initCache: Get null SwipeGalleryLib!");
            return;
        }
        // setDisplayFlags queues on this same executor, so its non-forced refresh runs only after
        // this init task has returned.
        if (EpdUtils.isEnabled() && !openForFirstTime) {
            setDisplayFlags(0);
        }
        synchronized (imageAttachLock) {
            // Restarts the count of views created by the new adapter.
            cachedPage = 0;
        }
        getPageState().onInit(this, isPDF);
        // Does nothing if a monitor thread already exists, so that thread outlives resets.
        startMonitorThread();
        final SwipeManager readerActivitySwipeHandler = this;

        gallery.onInit(
                this, isPDF
        );
        // Checked again because the adapter below takes the activity as its context.
        if (getReaderActivity() == null){
            Log.w(LOG_TAG, "initCache: Get null ReaderActivity!");
            return;
        }
        // The adapter holds no items of its own; every view comes from getView, and
        // openForFirstTime is handed to the gallery alongside it.
        gallery.setAdapter(
                new ArrayAdapter<String>(getReaderActivity(),
                        android.R.layout.simple_list_item_1) {

                    @NonNull
                    @Override
                    public View getView(int position, View convertView,
                                        @NonNull ViewGroup parent) {
                        Log.d(LOG_TAG, "getView: before synchronized mImageAttachLock");
                        SwipeViewItem imageView;
                        synchronized (imageAttachLock) {

                            // A recycled SwipeViewItem keeps currentPage within one step of the
                            // requested position. Only an exact match attaches with true.
                            if (convertView instanceof SwipeViewItem) {
                                imageView = (SwipeViewItem) convertView;
                                if (DebugFlags.enabled) {
                                    Log.d(LOG_TAG, "getView: mCurrentPosition = " + currentPage + ", position = " + position);
                                }
                                // For example, with currentPage 4, position 7 sets currentPage to
                                // 6, position 5 leaves it at 4, and position 2 sets it to 3;
                                // position 4 attaches with true.
                                if (position > currentPage) {
                                    currentPage = position - 1;
                                    cacheEnabled =
                                            imageView.attachView(position, false);
                                } else if (position < currentPage) {
                                    currentPage = position + 1;
                                    cacheEnabled =
                                            imageView.attachView(position, false);
                                } else {
                                    cacheEnabled =
                                            imageView.attachView(position, true);
                                }
                            } else {
                                // A new view is attached only when the activity reports the book
                                // open; otherwise cacheEnabled becomes false and the view is
                                // returned unattached.
                                imageView = new SwipeViewItem(
                                        parent.getContext(),
                                        readerActivitySwipeHandler,
                                        ReadingProgress.getInstance()
                                );
                                final ReaderActivity activity = getReaderActivity();
                                if (activity != null && activity.isBookOpen()) {
                                    cacheEnabled = imageView.attachView(position, false);
                                } else {
                                    Log.w(LOG_TAG, "getView: Book is not open yet!");
                                    cacheEnabled = false;
                                }
                                // Counts views created since the last initCache, which resets this
                                // counter to 0.
                                cachedPage++;
                            }
                        }

                        Log.d(LOG_TAG, "getView: after synchronized mImageAttachLock");
                        return imageView;
                    }
                },
                openForFirstTime
        );
    }

    /**
     * Returns false when the activity or its usage helper is missing, or when the activity is on
     * its first open but the caller did not pass openForFirstTime; otherwise it returns true.
     */
    private boolean shouldInitCache(boolean openForFirstTime) {
        if (
                getReaderActivity() == null ||
                        getReaderActivity().getUsageHelper() == null
        ) {
            return false;
        }
        boolean firstTimeOpen = getReaderActivity().isFirstTimeOpen();
        Log.d(LOG_TAG, "firstTimeOpen = " + firstTimeOpen +
                ", openForFirstTime = " + openForFirstTime);
        if (firstTimeOpen && !openForFirstTime) {
            return false;
        }
        // Side effect: a first open that passes the checks clears the side-loaded flag on the
        // activity.
        if (firstTimeOpen) {
            getReaderActivity().setSideLoaded(false);
        }
        return true;
    }

    /**
     * Body of the monitor thread: it takes one queued load at a time until loadingActive becomes
     * false.
     */
    private void monitorLoads(){
        if (DebugFlags.enabled) {
            Log.d(
                    LOG_TAG,
                    "MonitorLoadsThread: mKeepMonitorLoadsThreadRunning = " +
                            loadingActive
            );
        }
        while (loadingActive) {
            Log.d(LOG_TAG, "monitorLoads: before synchronized mBitmapLoading");
            // The lock stays held through fetchPage, so any other code synchronizing on
            // bitmapLoading, including unInitCachePartially, waits until the fetch returns.
            synchronized (bitmapLoading) {
                if (DebugFlags.enabled) {
                    Log.d(LOG_TAG, "MonitorLoadsThread: mBitmapLoading.size() = " + bitmapLoading.size());
                }
                if (bitmapLoading.size() > 0){
                    // Takes the entry at index 0, looks it up by its key, and removes it before
                    // fetching.
                    int firstKeyIndex = bitmapLoading.keyAt(0);
                    BitWrapper holder = (BitWrapper) bitmapLoading.get(firstKeyIndex);
                    bitmapLoading.remove(firstKeyIndex);
                    fetchPage(holder);
                } else {
                    if (DebugFlags.enabled) {
                        Log.d(LOG_TAG, "MonitorLoadsThread: BEFORE mBitmapLoading.wait() synchronized");
                    }
                    try {
                        // Sleeps until bitmapLoading is notified. An interrupt is only logged, and
                        // the loop then re-checks loadingActive, so the thread ends only once that
                        // flag is false and the thread is woken.
                        bitmapLoading.wait();
                    } catch (InterruptedException e) {
                        if (DebugFlags.enabled) {
                            Log.d(LOG_TAG, "monitorLoads", e);
                        }
                    }
                    if (DebugFlags.enabled) {
                        Log.d(LOG_TAG, "MonitorLoadsThread: AFTER mBitmapLoading.wait() synchronized");
                    }
                }
            }
            Log.d(LOG_TAG, "monitorLoads: after synchronized mBitmapLoading");
        }
        if (DebugFlags.enabled) {
            Log.d(
                    LOG_TAG,
                    "MonitorLoadsThread: BEFORE died..."
            );
        }
    }

    private void resetCacheTask(
            boolean openForFirstTime,
            boolean reopened,
            boolean isPDF,
            boolean hilightRefresh) {
        resetCache(openForFirstTime, reopened, isPDF, hilightRefresh);
    }

    private void setGalleryFlagTask(int flags) {
        applyGalleryState(flags);
    }

    /**
     * Runs on the main looper after the debounce delay, so on the EPD path scheduleResetCache and
     * its new Handler() run on the main thread.
     */
    private void runResetCache(boolean openForFirstTime, boolean reopened,
                               boolean isPDF, boolean hilightRefresh) {
        Log.d(LOG_TAG, "runResetCache fire");
        scheduleResetCache(
                openForFirstTime, reopened, isPDF, hilightRefresh
        );
    }

    /**
     * Runs on the UI thread; resetCache posts it without waiting, so it may run before or after
     * the teardown on the executor.
     */
    private void prepareReaderUi(final ReaderActivity activity) {
        final SwipeGallery gallery = getSwipeGallery();
        if (gallery != null) {
            gallery.resetViews();
        }
        final ReaderMainView readerView = activity.getPagerView();
        if (readerView != null) {
            readerView.setNeedsRefresh(true);
        }
    }

    /**
     * Fired by cacheResetHandler after the deferred delay; it submits the reset to the executor.
     */
    private void resetCacheDelayed(
            boolean openForFirstTime, boolean reopened,
            boolean isPDF, boolean hilightRefresh
    ) {
        submitResetCache(
                openForFirstTime, reopened, isPDF, hilightRefresh
        );
    }

    private void startMonitorThread() {
        // Only one monitor thread is started per manager, however many resets run.
        if (loadingThread != null) {
            return;
        }
        loadingActive = true;
        // The hashCode suffix tells apart the threads of different manager instances.
        loadingThread = new Thread(this::monitorLoads, "MonitorLoadsThread-[SwipeManager@"
                + hashCode() + "]");
        loadingThread.start();
    }

    private void submitResetCache(boolean openForFirstTime, boolean reopened,
                                  boolean isPDF, boolean hilightRefresh) {
        executor.execute(() -> resetCacheTask(
                openForFirstTime, reopened, isPDF, hilightRefresh)
        );
    }

    private void applyGalleryState(int flags) {
        if (getSwipeGallery() != null) {
            // A flag of 1 forces the refresh; any other value, including the 0 sent by initCache,
            // does not.
            getSwipeGallery().refreshPage(
                    flags == 1
            );
        }
    }

    @WorkerThread
    private void resetCache(boolean openForFirstTime, boolean reopened,
                            boolean isPDF, boolean hilightRefresh) {
        // If the lock is already held, this request is dropped rather than queued, and only a
        // debug log records it.
        if (cacheLock.tryLock()) {
            try {
                if (DebugFlags.enabled) {
                    Log.d(LOG_TAG, "resetCache: openForFirstTime = "
                            + openForFirstTime + ", reopened = " +
                            reopened + ", isPDF = " + isPDF +
                            ", highlightRefresh = " + hilightRefresh
                    );
                }
                final ReaderActivity activity = getReaderActivity();
                // Returning here still reaches the finally block and releases the lock.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.runOnUiThread(
                        () -> prepareReaderUi(activity)
                );
                // The old cache is torn down before the new one is built.
                unInitCachePartially();
                initCache(
                        openForFirstTime, reopened, isPDF, hilightRefresh
                );
            } finally {
                cacheLock.unlock();
            }
        } else {
            if (DebugFlags.enabled) {
                Log.d(LOG_TAG, "resetCache: Cannot get mLock");
            }
        }

    }

    /**
     * Without EPD the reset is always submitted at once. With EPD it is submitted at once only
     * when shouldInitCache agrees; otherwise it is deferred by DELAY_POST_DURATION.
     */
    private void scheduleResetCache(
            boolean openForFirstTime, boolean reopened,
            boolean isPDF, boolean hilightRefresh
    ) {
        // Evaluated before the EPD check, so its side effect on the side-loaded flag happens in
        // both modes.
        boolean shouldInit = shouldInitCache(openForFirstTime);
        if (!EpdUtils.isEnabled()) {
            submitResetCache(
                    openForFirstTime, reopened, isPDF, hilightRefresh
            );
            return;
        }
        if (shouldInit) {
            submitResetCache(
                    openForFirstTime, reopened, isPDF, hilightRefresh
            );
        } else {

            if (cacheResetHandler == null) {
                // The no-argument Handler binds to the calling thread's looper, so this branch
                // must run on a looper thread.
                cacheResetHandler = new Handler();
            } else {
                cacheResetHandler.removeCallbacksAndMessages(null);
            }

            // Each deferred call replaces the earlier one, so of several calls within three
            // seconds only the last one runs.
            cacheResetHandler.postDelayed(
                    () -> resetCacheDelayed(
                            openForFirstTime, reopened, isPDF, hilightRefresh
                    ),
                    DELAY_POST_DURATION
            );
        }
    }

    /**
     * Shared by saveState() and resetCache(), and always run on the executor. Pending pool work is
     * cleared before the cache storage and book are closed. currentPage is reset under
     * imageAttachLock and the bitmapLoading lock the monitor thread uses.
     */
    @WorkerThread
    private void unInitCachePartially() {
        if (DebugFlags.enabled) {
            Log.d(LOG_TAG, "unInitCachePartially");
        }
        PriorityThreadPool.getInstance().clearAll();
        final SwipeGallery gallery = getSwipeGallery();
        if (gallery != null) {
            gallery.resetViews();
        }
        clearCacheStorage();
        closeBook();
        Log.d(LOG_TAG, "unInitCachePartiallyInExecutor: before synchronized mBitmapLoading");
        synchronized (imageAttachLock) {
            synchronized (bitmapLoading) {
                currentPage = 0;
            }
        }
        Log.d(LOG_TAG, "unInitCachePartiallyInExecutor: after synchronized mBitmapLoading");
    }

  /** The page on screen holds videos. */
  @Override
  public boolean hasVideos() {
    MediaPageList page = getCurrentPageItem();
    // No current page item means no videos.
    return page != null && page.hasVideos();
  }
}
