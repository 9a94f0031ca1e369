package com.bn.nook.reader.swipe;

import reader.theme.DebugFlags;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Adapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import androidx.annotation.WorkerThread;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.enhanced.ReaderVideoView;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.reader.ui.ReaderMainView;
import com.bn.nook.reader.util.BitWrapper;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.reader.util.PageBitmapLoader;
import com.bn.nook.reader.util.ReaderHelper;
import com.bn.nook.reader.util.TouchHelper;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LaunchUtils;
import com.draverel.util.AdobeNativeInterface;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gesture.AccessibilityGestureDetector;
import reader.content.AnnotationView;
import app.support.BitmapRef;
import app.reader.ReadingProgress;
import reader.theme.ReaderCommonUIUtils;
import app.gesture2.NookGestureDetector;
import app.reader.content.NavigationManager;
import reader.media.MediaPageList;
import reader.media.PageOverlay;
import app.resources3.Dimensions;
import app.resources3.IntegerResources;
import gesture.ReaderScaleDetector;
import app.settings.SettingsAccessor;
import app.adept.epub.TextDirection;
import pool.PriorityThreadPool;
import pool.TileRunnable;
import pool.TileScaledRunnable;

public class SwipeGallery extends FrameLayout {
    private static final String TAG = "SwipeGallery";

    /**
     * Page-turn animation length in milliseconds, read from resources when the class loads and
     * shared by every instance; setDelay switches it between that resource value and 0.
     */
    private static int animDuration = NookApplication.getContext().getResources().getInteger(IntegerResources.nookShortAnimTime);
    /**
     * When false, GestureListener.onScroll rejects every drag, so live dragging is off whenever
     * setDelay has set animDuration to 0.
     */
    private static boolean delayEnabled = true;
    /**
     * Fraction of the width a released drag may fall short of a full page and still turn it;
     * computeScrollDirection turns when the scroll passes width × (1 − swipeRatio). With EpdUtils
     * enabled this is 0, so the drag must reach the full width, which onScroll allows as its
     * limit.
     */
    private static final float swipeRatio = EpdUtils.isEnabled() ? 0f : 0.5f;

    /**
     * Slot in pageViews that is on screen. The slot before it in the ring holds currentPosition −
     * 1 and the slot after it holds currentPosition + 1.
     */
    private int currentIndex;
    /**
     * Adapter position of the shown page. It moves by exactly one per turn and starts at 0 on
     * reset, so paging back from the start position can take it below zero.
     */
    private int currentPosition = 0;
    /**
     * View width in pixels from the last layout. It spaces the slots in getOffsetFor and limits
     * drag scrolling; while it is 0 startFling skips the animation altogether.
     */
    private int width;
    /**
     * +1 turns to the previous page, −1 to the next, 0 keeps the page and snaps it back; read by
     * processGestureInExecutor and by FlingRunner to orient the animation.
     */
    private int direction;
    /**
     * Adapter position that slot targetOffset is reloaded with in onAnimationEnded after a turn
     * finishes.
     */
    private int targetIndex;
    /**
     * Slot index (not a pixel offset) that ends up on the far side of the ring after a turn and
     * still holds a stale page until onAnimationEnded reloads it.
     */
    private int targetOffset;
    /**
     * Known ends of the book in adapter positions; MIN_VALUE and MAX_VALUE mean no end found yet.
     * recycleView narrows them when the navigation manager has no open book for a requested
     * position.
     */
    private int firstPosition = Integer.MIN_VALUE;
    private int lastPosition = Integer.MAX_VALUE;

    /**
     * Scroll of the current slot when the drag started; onScroll adds the capped finger travel to
     * it.
     */
    private float startScrollX = 0;

    /**
     * Set together with touched when a drag starts in onScroll and cleared when a gesture is
     * processed or a tap arrives. While either flag is set, taps and long presses are not passed
     * on to the pager view.
     */
    private boolean dragging;
    /**
     * True while a queued tap turn is running. goToNextPage and goToPrevPage set it; the idle
     * monitor and onAnimationDone clear it once the queue is empty. Drags and release-to-turn are
     * ignored while it is set.
     */
    private boolean singleTapAnimation;
    private boolean touched;
    /**
     * Marks that the toolbar was already toggled for the current run of gestures, so later scrolls
     * and flings do not toggle it back; finishScroll clears it when a slide ends.
     */
    private boolean overlayShown;
    /**
     * Set by refreshPage so the next processGestureInExecutor call takes its refresh branch;
     * recycleView clears it after reloading.
     */
    private boolean refreshRequested;
    /**
     * Whether a swipe may turn backward or forward. A zoomed page clears them in updateSwipeFlags
     * until its edge is on screen, and onScroll rejects drags toward a blocked side.
     */
    private boolean prevFlingOk;
    private boolean nextFlingOk;
    /**
     * Chooses the instant path in the refresh branch of processGestureInExecutor; that branch
     * resets it to false after it runs.
     */
    private boolean pageRefresh = false;
    private boolean zoomEnabled;
    /**
     * True from the moment a turn rotates the ring until onAnimationEnded queues the reload of the
     * far slot. A new turn waits on fetchLock, at most 5 s, while it is still set.
     */
    private boolean pendingFetch;

    /**
     * Receives page-turn messages on its own thread; built once in the constructor.
     */
    private TapHandler tapHandler;
    /**
     * Renders the sharper zoomed image off the UI thread; only created by onInit when zoom is
     * enabled.
     */
    private ScaledImageHandler scaledHandler;

    /**
     * Bound to the looper of the thread that builds the view, or null when that thread has none;
     * each use checks for null and runs the work directly instead.
     */
    private Handler handler = createHandler();

    private Adapter adapter;
    private NavigationManager navigationManager;

    /**
     * The three ring slots; created once in the constructor and never replaced.
     */
    private PageView[] pageViews;
    private ScrollAnimation scrollAnimation;
    private FlingRunner flingRunner;
    private GestureListener gestureListener;
    private NookGestureDetector nookDetector;
    private AccessibilityGestureDetector gestureDetector;

    private ReaderScaleDetector scaleDetector;

    /**
     * Offset of the page inside the screen, guarded by pdfOffsetLock. null means getPDFOffset
     * recomputes it; loadScaledImage overwrites it for the zoomed window.
     */
    private PointF pdfOffset;
    private final Object pdfOffsetLock = new Object();

    /**
     * Scaled size of the zoomed page, written by syncPdfSize and handed out as the same object by
     * getPdfCurrentWidth.
     */
    private PointF currentPdfSize = new PointF();

    /**
     * Looked up from the activity on first use and kept for later hit tests.
     */
    private View bookmarkRegion;

    /**
     * One worker thread, so confirmed single taps and bitmap recycling run strictly one at a time
     * and in submission order.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Counts touches rejected while a turn animation is unfinished; after enough of them the touch
     * path forces the animation-done message.
     */
    private int animationWaitCount = 0;

    /**
     * Start time of the current drag; onScroll limits how far the page may follow the finger by
     * how long the drag has run.
     */
    private long lastScrollTime = 0;
    /**
     * Time of the last accepted fling; flings less than 1000 ms after it are swallowed.
     */
    private long lastFlingTime = 0;
    /**
     * Wait and notify object between a new turn and onAnimationDone, used with pendingFetch.
     */
    private Object fetchLock = new Object();
    /**
     * Serialises changes of direction together with the processGesture call that reads them,
     * across the UI thread, the monitor thread and refresh callers.
     */
    private Object gestureLock = new Object();
    /**
     * Last two-finger move seen on hardware with DeviceUtils.isHardwareEpd, kept so it can be
     * replayed to the gesture detector when the fingers lift.
     */
    private MotionEvent zoomEvent;
    /**
     * Copy of the previous touch on such hardware, used to drop repeated moves at the same point.
     */
    private MotionEvent lastEpdEvent;

    /**
     * Per-slot interaction state; getMode reports the current slot's value.
     */
    public enum GalleryMode {
        MODE_DRAG,
        MODE_DRAG_ANIMATION,
        MODE_NONE,
        MODE_SCROLL,
        MODE_ZOOM,
        MODE_ZOOM_ANIMATION
    }

    /**
     * Set by onDoubleTap; the next ACTION_DOWN on a page first sends a cancel to that page's
     * gesture detector and clears it.
     */
    private boolean doubleTapped = false;
    private boolean zoomLocked = false;
    /**
     * Four full-width strips stacked top to bottom, created only when EpdUtils is enabled.
     */
    private final View[] overlayViews = new View[4];

    // Hides the overlay views one at a time, 350 ms apart
    private final Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Each run hides only the first strip that is still visible and reposts itself; once
            // none is visible it posts nothing more.
            for (View overlayView : overlayViews) {
                if (overlayView.getVisibility() == VISIBLE) {
                    overlayView.setVisibility(INVISIBLE);
                    postDelayed(this, 350);
                    break;
                }
            }
        }
    };

    /**
     * Starts the tap thread, builds the three slots and defers the gesture and scale detectors to
     * the main looper; those detectors stay null until that posted task runs.
     */
    public SwipeGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Priority −1 is one step more favourable than the default 0 in the platform's thread
        // priority scale.
        HandlerThread thread = new HandlerThread("TapHandler", -1);
        thread.start();
        // Bridges the static TapHandler back into this gallery; its methods run on the tap thread
        // and on the monitor thread.
        tapHandler = new TapHandler(thread.getLooper(), new TapHandler.TapCallback() {
            private void loadScaledImageOfCurrent() {
                pageViews[currentIndex].loadScaledImage();
            }

            @Override
            public ReaderActivity getReaderActivity() {
                return ReaderActivity.fromView(SwipeGallery.this);
            }

            @Override
            public boolean isAtEnd() {
                return isAtEndOfBook();
            }

            @Override
            public void setSpinnerVisible(boolean visible) {
                ReaderActivity.fromView(SwipeGallery.this).getPagerView().showSpinner2(visible);
            }

            @Override
            public boolean isAtLast() {
                // Compared with lastPosition, which stays MAX_VALUE until an end has been found,
                // so before that this is false.
                return currentPosition == lastPosition;
            }

            @Override
            public void notifyAsyncFetch() {
                Log.d(TAG, "notifyAsyncFetch: before synchronized mFetchAsyncLock");
                synchronized (fetchLock) {
                    fetchLock.notify();
                }
                Log.d(TAG, "notifyAsyncFetch: after synchronized mFetchAsyncLock");
            }

            @Override
            public void stopAnimation() {
                SwipeGallery.this.onStopTap();
            }

            @Override
            public boolean isAtFirst() {
                return currentPosition == firstPosition;
            }

            // Runs once per turn from onAnimationDone. It reloads the slot left behind with its
            // new neighbour position, asks the activity for message 33, and reloads the sharp
            // image of a zoomed new page 300 ms later on handler, or at once when handler is null.
            @Override
            public void onAnimationEnded() {
                if (pendingFetch) {
                    pageViews[targetOffset].recycleViewDelayed(targetIndex);
                    ReaderActivity.fromView(SwipeGallery.this).sendHandlerMessage(33, 1, 0, null);
                    if (zoomEnabled && pageViews[currentIndex].isZoomed()) {
                        if (handler != null) {
                            handler.postDelayed(() -> loadScaledImageOfCurrent(), 300);
                        } else {
                            pageViews[currentIndex].loadScaledImage();
                        }
                    }
                    // Cleared before onAnimationDone notifies fetchLock, so a turn waiting in
                    // processGestureInExecutor wakes to a cleared flag.
                    pendingFetch = false;
                }
            }

            @Override
            public void setSingleTapAnimation(boolean flag) {
                singleTapAnimation = flag;
            }

            @Override
            public void setAnimationFlag(boolean flag) {
                if (flag) {
                    onScrollEnd();
                } else {
                    onScrollStart();
                }
            }

            @Override
            public boolean isAtStart() {
                return isAtStartOfBook();
            }

            @Override
            public void showEndOfBook() {
                SwipeGallery.this.openEndOfBook();
            }

            @Override
            public void moveNext() {
                SwipeGallery.this.moveNext();
            }

            @Override
            public void refreshPage(boolean flag) {
                SwipeGallery.this.refreshPage(flag);
            }

            @Override
            public void movePrevious() {
                SwipeGallery.this.movePrevious();
            }

            // True when one step back from currentPosition lands on firstPosition; used by
            // canTapBackward.
            @Override
            public boolean isPrevAtFirst() {
                return currentPosition - 1 == firstPosition;
            }

        });
        // Slot 0 starts as the current one, matching currentIndex 0.
        pageViews = new PageView[3];
        pageViews[0] = new PageView(0, this);
        pageViews[1] = new PageView(1, this);
        pageViews[2] = new PageView(2, this);
        gestureListener = new GestureListener();

        // Posted so the detectors are built on the main thread after construction; onInit and the
        // touch path use them and need this task to have run.
        new Handler(Looper.getMainLooper()).post(this::initComponents);
    }

    /**
     * Puts the gallery back to the values of a book not yet opened and stops the tap monitor. The
     * slots keep their views; the adapter, scrollAnimation and flingRunner are dropped and only
     * onInit creates the helpers again and restarts the monitor.
     */
    private void reset() {
        if (DebugFlags.enabled) {
            Log.d(TAG, "reset");
        }
        if (pageViews != null) {
            for (PageView pageView : pageViews) {
                if (pageView != null) {
                    pageView.mode = GalleryMode.MODE_NONE;
                }
            }
        }
        startScrollX = 0;
        pageRefresh = false;
        currentPosition = 0;
        firstPosition = Integer.MIN_VALUE;
        lastPosition = Integer.MAX_VALUE;
        lastScrollTime = 0;
        width = 0;
        direction = 0;
        currentIndex = 0;
        targetIndex = 0;
        targetOffset = 0;
        dragging = false;
        zoomEnabled = false;
        touched = false;
        overlayShown = false;
        refreshRequested = false;
        singleTapAnimation = false;
        pendingFetch = false;
        nextFlingOk = false;
        prevFlingOk = false;
        adapter = null;
        scrollAnimation = null;
        flingRunner = null;
        Log.d(TAG, "reset: before synchronized mPDFOffsetLock");
        synchronized (pdfOffsetLock) {
            pdfOffset = null;
        }
        Log.d(TAG, "reset: after synchronized mPDFOffsetLock");
        stopTapHandler();
    }

    /**
     * Does nothing when the activity is gone, so delayed callers may pass a lookup that has since
     * failed.
     */
    private void sendPageRefresh(ReaderActivity activity) {
        if (activity == null) {
            return;
        }
        activity.sendHandlerMessage(33, 1, 0, null);
    }

    /**
     * Hit-tests a tap against the bookmark region twice: as laid out, and with its left edge moved
     * out by offsetX and its bottom by offsetY, half the gap between the gallery and the page's
     * natural size. Example: a 1200×1600 gallery and a 1000×1400 page give offsets 100, so a
     * region x 900–1100, y 0–150 also accepts x 800 and y up to 250. A page larger than the
     * gallery gives negative offsets and shrinks the second box. Either box counts only in
     * MODE_NONE.
     */
    private boolean isClickInBookmarkRegion(MotionEvent event) {
        // isDrp() content with the overlay showing, or with no shared reader, never reports a
        // bookmark tap.
        if (ReadingProgress.getInstance().isDrp()
                && (ReaderActivity.getSharedReader() == null || ReaderActivity.getSharedReader().isOverlayVisible())) {
            return false;
        }
        if (bookmarkRegion == null) {
            bookmarkRegion = ReaderActivity.fromView(this).getBookmarkRegion();
        }
        if (bookmarkRegion == null) {
            Log.i(TAG, "clickInBookmarkRegion: Cannot get bookmark region, maybe ReaderActivity is destroyed?");
            return false;
        }
        // The natural page size comes from the current slot's content view; without one only the
        // laid-out region is tested.
        final BitWrapper bitWrapper = pageViews[currentIndex].contentView != null
                ? ((SwipeViewItem) pageViews[currentIndex].contentView).getBitWrapper()
                : null;
        final PointF naturalSize = bitWrapper != null ? bitWrapper.getNaturalSize() : null;
        final int bottom = bookmarkRegion.getBottom();
        final int left = bookmarkRegion.getLeft();
        final int right = bookmarkRegion.getRight();
        final int top = bookmarkRegion.getTop();
        final int touchedX = (int) event.getX();
        final int touchedY = (int) event.getY();
        Log.d(TAG, "clickInBookmarkRegion: touched (" + touchedX + ", " + touchedY + ")");
        Log.d(TAG, "clickInBookmarkRegion: bookmark region (" + top + ", " + bottom + ", " + left + ", " + right + ")");
        Log.d(TAG, "clickInBookmarkRegion: naturalSize = " + naturalSize);
        if (getMode() == GalleryMode.MODE_NONE) {
            if (touchedX >= left && touchedX <= right && touchedY >= top && touchedY <= bottom) {
                return true;
            }
        }
        if (naturalSize != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) getLayoutParams();
            int offsetX = (int) ((params.width - naturalSize.x) / 2);
            int offsetY = (int) ((params.height - naturalSize.y) / 2);
            int bottomPdf = bottom + offsetY;
            int leftPdf = left - offsetX;
            Log.d(TAG, "clickInBookmarkRegion: offsetX = " + offsetX + ", offsetY = " + offsetY);
            Log.d(TAG, "clickInBookmarkRegion: bookmark region for PDF (" + top + ", " + bottomPdf + ", " + leftPdf + ", " + right + ")");
            if (getMode() == GalleryMode.MODE_NONE) {
                if (touchedX >= leftPdf && touchedX <= right && touchedY >= top && touchedY <= bottomPdf) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Called during field initialisation, so it takes the looper of whichever thread constructs
     * the view.
     */
    private Handler createHandler() {
        if (Looper.myLooper() == null) {
            return null;
        }
        return new Handler(Looper.myLooper());
    }

    /**
     * Shows all four strips and hides them top to bottom, one every 350 ms, so the last goes 1.4 s
     * after the call; a hide sequence still running from an earlier call is cancelled first.
     */
    private void showOverlayViews() {
        removeCallbacks(hideOverlayRunnable);
        for (View overlayView : overlayViews) {
            overlayView.setVisibility(VISIBLE);
        }
        postDelayed(hideOverlayRunnable, 350);
    }

    /**
     * True on an up on such hardware while zoomEvent holds a saved two-finger move; the saved move
     * is then replayed to the gesture detector before the up is passed on.
     */
    private boolean isEpdPointerUp(MotionEvent event) {
        return DeviceUtils.isHardwareEpd() && isMoveInProgress() && isActionUp(event);
    }

    private void startTapHandler() {
        if (DebugFlags.enabled) {
            Log.d(TAG, "startTapHandler");
        }
        tapHandler.startMonitor();
    }

    /**
     * A fresh down or a single-finger move on such hardware starts a new gesture, which discards
     * any saved two-finger move.
     */
    private boolean isEpdGestureStart(MotionEvent event) {
        return DeviceUtils.isHardwareEpd() && (isActionDown(event) || isSingleFingerMove(event));
    }

    /**
     * Stops the monitor thread and drops every message still queued on the tap handler.
     */
    private void stopTapHandler() {
        if (DebugFlags.enabled) {
            Log.d(TAG, "stopTapHandler");
        }
        tapHandler.stopMonitor();
        tapHandler.removeCallbacksAndMessages(null);
    }

    private boolean isEpdTwoFingerGesture(MotionEvent event) {
        return DeviceUtils.isHardwareEpd() && isTwoFingerEvent(event);
    }

    /**
     * In isAudioBookMode, asks the tile pool to requeue ready tiles when the shown screen is at
     * either end. In two-page display mode page = start + screen × 2 and the test is ≤ 0 or ≥
     * pageCount − 2; otherwise page = start + screen + 1 and the test is 1 or pageCount. Example:
     * start 0 and screen 0 in single mode give page 1, which requeues.
     */
    private void checkTileQueue() {
        ReaderActivity activity = ReaderActivity.fromView(this);
        if (activity.isAudioBookMode()) {
            BitWrapper bitWrapper = pageViews[currentIndex].contentView != null
                    ? ((SwipeViewItem) pageViews[currentIndex].contentView).getBitWrapper()
                    : null;
            if (bitWrapper != null) {
                if (navigationManager.getReaderActivity().toggleDisplayMode()) {
                    int currentFlinkPage = navigationManager.getPageState().getStartPage() + bitWrapper.getScreenNumber() * 2;
                    if (currentFlinkPage <= 0 || currentFlinkPage >= navigationManager.getPageState().getPageCount() - 2) {
                        PriorityThreadPool.getInstance().requeueReady();
                    }
                } else {
                    int currentFlinkPage = navigationManager.getPageState().getStartPage() + bitWrapper.getScreenNumber() + 1;
                    if (currentFlinkPage == 1 || currentFlinkPage == navigationManager.getPageState().getPageCount()) {
                        PriorityThreadPool.getInstance().requeueReady();
                    }
                }
            }
        }
    }

    private boolean isActionDown(MotionEvent event) {
        return MotionEvent.ACTION_DOWN == event.getAction();
    }

    private boolean isActionUp(MotionEvent event) {
        return MotionEvent.ACTION_UP == event.getAction();
    }

    /**
     * Steps forward round the three-slot ring: 0 → 1 → 2 → 0.
     */
    private int nextIndexOf(int index) {
        return index == 2 ? 0 : index + 1;
    }

    /**
     * Steps backward round the ring: 0 → 2 → 1 → 0.
     */
    private int prevIndexOf(int index) {
        return index == 0 ? 2 : index - 1;
    }

    /**
     * Scroll position that places a slot relative to the current one. Example: width 1000 and
     * current slot 1 give slot 0 (previous) 1000, which moves its content a full width left, slot
     * 2 (next) −1000, one width to the right, and slot 1 itself 0.
     */
    private int getOffsetFor(int index, int currentIndex) {
        int offset = width;
        if (index == prevIndexOf(currentIndex)) {
            return offset;
        } else if (index == nextIndexOf(currentIndex)) {
            return offset * -1;
        } else {
            return 0;
        }
    }

    private boolean isSingleFingerMove(MotionEvent event) {
        return MotionEvent.ACTION_MOVE == event.getAction() && event.getPointerCount() == 1;
    }

    /**
     * Adds a full-size vertical layout of four strips with equal weight, each a quarter of the
     * height, filled with −1, opaque white as an ARGB int, and hidden until showOverlayViews
     * flashes them.
     */
    private void createTalkBackViews() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        addView(linearLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < overlayViews.length; i++) {
            overlayViews[i] = new View(getContext());
            overlayViews[i].setBackgroundColor(-1);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, 0, 1);
            linearLayout.addView(overlayViews[i], params);
            overlayViews[i].setVisibility(INVISIBLE);
        }
    }

    /**
     * Overlay flashes run only for isDrp() or PDF content, with EpdUtils enabled and its range
     * check on 1 to 35 passing.
     */
    private boolean shouldUseEpdScroll() {
        return EpdUtils.isEnabled()
                && (ReadingProgress.getInstance().isDrp() || ReadingProgress.getInstance().isPdf())
                && EpdUtils.isValueInRange(1.0F, 35.0F);
    }


    /**
     * isDrp() content reports a start only when text runs right to left; left-to-right isDrp()
     * content never does here. Other content is at its start when currentPosition equals
     * firstPosition.
     */
    @WorkerThread
    private boolean isAtStartOfBook() {
        boolean isFirst = false;
        if (ReadingProgress.getInstance().isDrp()) {
            boolean isArabic = DrpReaderEngine.getInstance().getDirection() == TextDirection.rightToLeft;
            if (isArabic && currentPosition == firstPosition) {
                isFirst = true;
            }
        } else {
            if (currentPosition == firstPosition) {
                isFirst = true;
            }
        }
        return isFirst;
    }

    /**
     * True while zoomEvent holds a saved two-finger move.
     */
    private boolean isMoveInProgress() {
        return zoomEvent != null && MotionEvent.ACTION_MOVE == zoomEvent.getAction();
    }

    /**
     * A single-finger move at exactly the previous event's coordinates counts as a repeat;
     * onSwipeGalleryTouchEvent drops it before any detector sees it.
     */
    private boolean isDuplicateMove(MotionEvent event) {
        return lastEpdEvent != null
                && lastEpdEvent.getX() == event.getX()
                && lastEpdEvent.getY() == event.getY()
                && MotionEvent.ACTION_MOVE == event.getAction()
                && event.getPointerCount() == 1;
    }

    /**
     * Confirms the reader really is at the end before the end-of-book screen opens. isDrp()
     * content checks the engine for a page in the reading direction, PDF needs no next page, and
     * other content fails when settings report a position before the end. That last case also
     * calls resetPosition, so the check changes state.
     */
    private boolean canAdvance() {
        if (ReadingProgress.getInstance().isDrp()) {
            DrpReaderEngine drpEngine = ReaderActivity.getSharedReader();
            boolean isArabic = DrpReaderEngine.getInstance().getDirection() == TextDirection.rightToLeft;
            if (isArabic) {
                if (drpEngine != null && drpEngine.hasPreviousPage()) {
                    Log.e(TAG, "showEOBDetails: NOT reach left EOB!!!!");
                    return false;
                }
            } else {
                if (drpEngine != null && drpEngine.hasNextPage()) {
                    Log.e(TAG, "showEOBDetails: NOT reach right EOB!!!!");
                    return false;
                }
            }

        } else if (ReadingProgress.getInstance().isPdf()) {
            return !ReadingProgress.getInstance().hasNextPage(getContext());
        } else if (ReaderActivity.getSettings().isBeforeEnd()) {
            ReaderActivity.getSettings().resetPosition();
            Log.e(TAG, "showEOBDetails: NOT reach EOB!!!!");
            return false;
        }
        return true;
    }

    /**
     * Mirror of isAtStartOfBook: isDrp() content only reports an end when text runs left to right,
     * other content when currentPosition equals lastPosition.
     */
    @WorkerThread
    private boolean isAtEndOfBook() {
        boolean isEob = false;
        if (ReadingProgress.getInstance().isDrp()) {
            boolean isLeftToRight = DrpReaderEngine.getInstance().getDirection() == TextDirection.leftToRight;
            if (isLeftToRight && currentPosition == lastPosition) {
                isEob = true;
            }
        } else {
            if (currentPosition == lastPosition) {
                isEob = true;
            }
        }
        return isEob;
    }

    private boolean isTwoFingerEvent(MotionEvent event) {
        return MotionEvent.ACTION_MOVE == event.getAction() && event.getPointerCount() == 2;
    }

    private void applyLayoutParams(FrameLayout.LayoutParams params) {
        setLayoutParams(params);
    }

    private static void hideScaledImageStatic(PageView view) {
        view.hideScaledImage();
    }

    /**
     * Runs on the main looper after construction; the scale listener and the gesture listener both
     * report back into this gallery.
     */
    private void initComponents() {
        scaleDetector = new ReaderScaleDetector(getContext(), new ScaleListener(this));
        nookDetector = new NookGestureDetector(getContext(), gestureListener);
        pdfOffset = null;
        if (EpdUtils.isEnabled()) {
            createTalkBackViews();
        }
    }

    private static void resetFitAndHide(PageView view) {
        view.resetToFit();
        view.hideScaledImage();
    }

    private void sendRefreshFromActivity(ReaderActivity activity) {
        sendPageRefresh(activity);
    }

    private static void loadAndFocus(PageView view) {
        view.loadScaledImage();
        view.requestFocusOnUi();
    }

    private void toggleToolbarTop() {
        navigationManager.toggleToolbar();
    }

    private void toggleToolbarBottom() {
        navigationManager.toggleToolbar();
    }

    private void loadFirstPage() {
        pageViews[0].loadScaledImage();
    }

    /**
     * Runs on its own thread from openEndOfBook. When canAdvance shows the reader is not at the
     * end, the gallery positions are taken as stale and the activity is sent message 14 with the
     * engine's page, or message 9 with the current location, instead. Otherwise the end-of-book
     * details open only when the chapter list is visible.
     */
    private void showEobDetails(final ReaderActivity activity, final String ean) {
        if (!canAdvance()) {
            Log.w(TAG, "the value of mPositionCurrent : " + currentPosition
                    + ", mPositionFirst : " + firstPosition
                    + ", mPositionLast : " + lastPosition
                    + " may be incorrect, reset it");
            if (ReadingProgress.getInstance().isDrp()) {
                ReaderActivity.fromView(this).sendHandlerMessage(14, DrpReaderEngine.getInstance().getCurrentPage(), 0, null);
            } else {
                ReaderActivity.fromView(this).sendHandlerMessage(9, 1, 0, ReaderActivity.getSettings().getCurrentLocation());
            }
            return;
        }
        if (activity.isChapterListVisible()) {
            if (DebugFlags.enabled) {
                Log.d(TAG, "showEOBDetails: " + ean);
            }
            activity.sendReadingSpeedAnalytics("Book", 0);
            LaunchUtils.openEobDetails(activity, ean, activity.getParcelableProduct());
        } else {
            if (DebugFlags.enabled) {
                Log.d(TAG, "showEOBDetails: OOBE is not completed...");
            }
        }
    }

    /**
     * Called from the monitor thread; direction −1 makes processGestureInExecutor advance the ring
     * by one slot.
     */
    private void moveNext() {
        Log.d(TAG, "moveNext: before synchronized mGestureLock");
        synchronized (gestureLock) {
            direction = -1;
            processGesture();
        }
        Log.d(TAG, "moveNext: after synchronized mGestureLock");
    }

    /**
     * Called from the monitor thread; direction +1 moves the ring back by one slot.
     */
    private void movePrevious() {
        Log.d(TAG, "movePrevious: before synchronized mGestureLock");
        synchronized (gestureLock) {
            direction = 1;
            processGesture();
        }
        Log.d(TAG, "movePrevious: after synchronized mGestureLock");
    }

    /**
     * Static, so it changes every gallery at once. Disabling sets the turn duration to 0 and,
     * through delayEnabled, makes onScroll reject drags.
     */
    public static void setDelay(boolean enable) {
        if (DebugFlags.enabled) {
            Log.v(TAG, " [READER]       [SET DELAY] " + enable);
        }
        delayEnabled = enable;
        if (enable) {
            animDuration = NookApplication.getContext().getResources().getInteger(IntegerResources.nookShortAnimTime);
        } else {
            animDuration = 0;
        }
    }

    private void onScrollEnd() {
    }

    private void onScrollStart() {
    }

    private void onStopTap() {
    }

    /**
     * Every caller in this class holds gestureLock around the direction change and this call.
     */
    private void processGesture() {
        processGestureInExecutor();
    }

    /**
     * Applies direction to the ring. A turn makes the neighbouring slot current, shifts
     * currentPosition by one and records the slot now on the far side (targetOffset) with the
     * position it must show (targetIndex) for onAnimationEnded. Example: currentIndex 0, position
     * 5 and direction −1 give currentIndex 1, position 6, and slot 2 to be reloaded with 7.
     * Direction 0 with refreshRequested reloads the current slot; direction 0 otherwise slides the
     * current slot back to rest.
     */
    private void processGestureInExecutor() {
        final ReaderActivity activity = ReaderActivity.fromView(this);
        int oldIndex = currentIndex;
        touched = false;
        dragging = false;
        int newIndex;
        int otherOffset;
        int newPosition;
        // otherOffset is taken from the old currentIndex; in a three-slot ring its next slot is
        // the new current slot's previous one, the slot that will be reloaded.
        if (direction > 0) {
            newIndex = prevIndexOf(oldIndex);
            currentPosition -= 1;
            otherOffset = nextIndexOf(currentIndex);
            newPosition = currentPosition - 1;
        } else {
            newIndex = oldIndex;
            otherOffset = 0;
            newPosition = 0;
        }
        // Runs after the block above so a forward turn replaces the defaults that block set for
        // direction 0.
        if (direction < 0) {
            newIndex = nextIndexOf(currentIndex);
            currentPosition += 1;
            otherOffset = prevIndexOf(currentIndex);
            newPosition = currentPosition + 1;
        }
        if (newIndex != currentIndex) {
            // The previous turn's reload is not queued yet; wait for notifyAsyncFetch, at most 5
            // s, before overwriting targetIndex and targetOffset.
            if (pendingFetch) {
                Log.d(TAG, "processGestureInExecutor: before synchronized mFetchAsyncLock");
                synchronized (fetchLock) {
                    try {
                        Log.i(TAG, "mFetchAsyncLock wait");
                        fetchLock.wait(5000);
                    } catch (InterruptedException ignored) {
                    }
                }
                Log.d(TAG, "processGestureInExecutor: after synchronized mFetchAsyncLock");
                Log.i(TAG, "mFetchAsyncLock wait complete");
            }
            currentIndex = newIndex;
            pendingFetch = true;
            targetIndex = newPosition;
            targetOffset = otherOffset;
            // The slot that left the screen is reset to fit and loses its sharp image 200 ms later
            // when it was zoomed or search is active.
            PageView hideView = pageViews[oldIndex];
            if (hideView.isZoomed() || activity.isSearchEnabled()) {
                postDelayed(() -> resetFitAndHide(hideView), 200);
            }
        } else if (refreshRequested) {
            Thread.yield();
            MediaPageList pageItem = navigationManager != null
                    ? navigationManager.getNextPageItem()
                    : null;
            // Without an instant refresh, the videos on the navigation manager's next page item
            // are reset.
            if (pageItem != null && !pageRefresh) {
                pageItem.resetVideos(true);
            }
            // Instant refresh: a pending play action taken from the activity toggles play or pause
            // on the reader view on the UI thread, and the popup controller is cleared.
            if (pageRefresh) {
                ReaderVideoView videoView = (ReaderVideoView) activity.getReaderView();
                boolean playPopup = activity.consumePendingAction();
                if (videoView != null) {
                    if (playPopup) {
                        activity.runOnUiThread(() -> videoView.processPlayPauseClick());
                    }
                    activity.setPopupController(null);
                }
            }
            // The current slot is reloaded at its own position and the activity gets message 33,
            // half a second later when EpdUtils is enabled.
            if (!pageRefresh) {
                pageViews[currentIndex].recycleViewDelayed(currentPosition);

                if (EpdUtils.isEnabled()) {
                    postDelayed(() -> sendRefreshFromActivity(activity), 500);
                } else {
                    sendPageRefresh(activity);
                }
            }
            pageRefresh = false;
            // A zoomed page gets its sharp image rebuilt 100 ms later, before focus moves to it.
            if (pageViews[currentIndex].isZoomed()) {
                PageView page = pageViews[currentIndex];
                postDelayed(() -> loadAndFocus(page), 100);
            } else {
                pageViews[currentIndex].requestFocusOnUi();
            }
            return;
        }
        pageViews[currentIndex].requestFocusOnUi();

        // Starts the slide for a turn or a snap-back; scrollAnimation is null between reset and
        // onInit, and then nothing animates.
        if (scrollAnimation != null) {
            scrollAnimation.startScroll(currentIndex);
        }
    }

    /**
     * Turns a released drag into a page turn when no fling offset is pending. threshold = width −
     * width × swipeRatio; width 1000 and ratio 0.5 give 500, so scrollX ≤ −500 (content dragged
     * right) turns back unless at firstPosition, and ≥ 500 turns forward unless at lastPosition. A
     * chosen direction marks the animation incomplete at once so other gestures wait.
     */
    private void computeScrollDirection() {
        int threshold = width;
        int swipeOffset = (int) (width * swipeRatio);
        threshold -= swipeOffset;
        int scroll = pageViews[currentIndex].currentScrollX();
        if (Math.abs(flingRunner.offset) < 1) {
            if (scroll <= threshold * -1) {
                if (currentPosition != firstPosition) {
                    direction = 1;
                }
            }
            if (scroll >= threshold) {
                if (currentPosition != lastPosition) {
                    direction = -1;
                }
            }
        }
        if (direction != 0) {
            tapHandler.setAnimationCompleted(false);
        }
    }

    /**
     * Reset all pages back to default size
     */
    /** The book closed: the gallery goes back to the state of one not yet opened, its tap monitor stopped. */
    public void closeBook() {
        reset();
    }

    /** A fling still running stops where it is. */
    public void stopScrolling() {
        if (flingRunner != null) {
            flingRunner.stopFling(false);
        }
    }

    /**
     * Returns every slot to its fit scale and then rebuilds its sharp image.
     */
    public void resetAllPages() {
        for (PageView pageView : pageViews) {
            pageView.resetToFit();
            pageView.loadScaledImage();
        }
    }

    /**
     * Clears every slot's views and the ring position, stops the tap monitor and drops work queued
     * on handler. resetView blocks a non-UI caller until the UI thread has cleared each slot. When
     * the activity is finishing the tap thread's looper is also quit, which ends that thread, and
     * later tap messages are not delivered.
     */
    protected void resetViews() {
        if (DebugFlags.enabled) {
            Log.d(TAG, "resetViews");
        }
        pendingFetch = false;
        targetIndex = 0;
        targetOffset = 0;
        pageViews[0].resetView();
        pageViews[1].resetView();
        pageViews[2].resetView();
        currentPosition = 0;
        currentIndex = 0;
        lastPosition = Integer.MAX_VALUE;
        firstPosition = Integer.MIN_VALUE;
        stopTapHandler();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        final ReaderActivity activity = ReaderActivity.fromView(this);
        if (activity.isFinishing()) {
            Looper looper = tapHandler.getLooper();
            if (looper != null && looper.getThread().isAlive()) {
                looper.quit();
            }
        }
    }

    /**
     * Replaces any queued message with the same code, so rapid repeats collapse into one. Returns
     * false when the tap looper is quitting and the message was not queued.
     */
    protected boolean sendTapMessage(int message) {
        tapHandler.removeMessages(message);
        return tapHandler.sendEmptyMessage(message);
    }

    /**
     * Tap-zone handling used when the tap is not passed to the pager view. Example:
     * getChapterCount() 1000 and a swipe_offset of 20 give 800 and 200, so x > 780 sends message 8
     * and x < 220 sends message 18, both only in pure reading view. The toolbar toggles once per
     * gesture run through overlayShown. Returns false for taps in the middle zone.
     */
    protected boolean processOnSingleTapUp(MotionEvent e) {
        ReaderActivity activity = ReaderActivity.fromView(this);
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        touched = false;
        dragging = false;
        if (!EpdUtils.isEnabled()) {
            direction = 0;
        }
        float offset = getResources().getDimension(Dimensions.swipe_offset);
        final int leftAction = activity.getChapterCount() * 4 / 5;
        final int rightAction = activity.getChapterCount() / 5;
        if (e.getX() > leftAction - offset) {
            if (!overlayShown) {
                activity.runOnUiThread(this::toggleToolbarTop);
                overlayShown = true;
            }
            if (activity.isPureReadingView()) {
                if (!sendTapMessage(8)) {
                    Log.w(TAG, "processOnSingleTapUp: Failed to sendMessage: 8");
                }
            }
            return true;
        } else if (e.getX() < rightAction + offset) {
            if (!overlayShown) {
                activity.runOnUiThread(this::toggleToolbarBottom);
                overlayShown = true;
            }
            if (activity.isPureReadingView()) {
                if (!sendTapMessage(18)) {
                    Log.w(TAG, "processOnSingleTapUp: Failed to sendMessage: 18");
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Asks processGestureInExecutor for its refresh branch with direction 0. instantRefresh picks
     * the path that handles a pending video play; otherwise the current slot is reloaded and the
     * activity gets message 33.
     */
    protected void refreshPage(boolean instantRefresh) {
        if (DebugFlags.enabled) {
            Log.d(TAG, "refreshPage: " + instantRefresh);
        }
        if (shouldUseEpdScroll()) {
            post(this::showOverlayViews);
        }
        Log.d(TAG, "refreshPage: before synchronized mGestureLock");
        synchronized (gestureLock) {
            refreshRequested = true;
            pageRefresh = instantRefresh;
            direction = 0;
            processGesture();
        }
        Log.d(TAG, "refreshPage: after synchronized mGestureLock");
    }

    /**
     * Sizes the gallery to the real screen width and the reader content height, pinned to the
     * bottom above the status bar. It only acts when forced or when the height changed, and
     * applies the parameters through post so setLayoutParams runs on the UI thread.
     */
    public void updateLayout(boolean force) {
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        if (force || params.height != ReaderCommonUIUtils.getReaderContentHeight()) {
            params.width = ReaderCommonUIUtils.getRealScreenWidth();
            params.height = ReaderCommonUIUtils.getReaderContentHeight();
            params.gravity = Gravity.BOTTOM;
            ReaderActivity activity = ReaderActivity.fromView(this);
            if (activity != null) {
                params.bottomMargin = activity.getStatusBarHeight();
            }
            post(() -> applyLayoutParams(params));
        }
    }

    /**
     * In isAudioBookMode, writes the shown screen back to settings as start + screen, with the
     * screen doubled in two-page display mode. Example: start 10 and screen 3 in two-page mode
     * give page 16.
     */
    public void updateSettingsPosition() {
        ReaderActivity activity = ReaderActivity.fromView(this);
        if (activity.isAudioBookMode()) {
            BitWrapper bitWrapper = pageViews[currentIndex].contentView != null
                    ? ((SwipeViewItem) pageViews[currentIndex].contentView).getBitWrapper() : null;
            if (bitWrapper != null) {
                int currentFlinkPage = bitWrapper.getScreenNumber();
                if (ReaderActivity.fromView(this).toggleDisplayMode()) {
                    currentFlinkPage = currentFlinkPage * 2;
                }
                ReaderActivity.getSettings().setCurrentPage(navigationManager.getPageState().getStartPage() + currentFlinkPage);
            }
        }
    }

    /**
     * Installs an adapter and reloads the ring around currentPosition: slot 0 with the position
     * itself (forced, so it is reset to fit), slot 2 with the one before and slot 1 with the one
     * after. This layout matches the ring only while currentIndex is 0, which reset and resetViews
     * leave. The final message carries 1 or 0 for refresh.
     */
    protected void setAdapter(Adapter adapter, boolean refresh) {
        boolean debug = DebugFlags.enabled;
        if (debug) {
            Log.d(TAG, "setAdapter: " + adapter + ", mPositionCurrent = " + currentPosition);
        }
        if (shouldUseEpdScroll()) {
            post(this::showOverlayViews);
        }
        this.adapter = adapter;
        pageViews[0].recycleView(currentPosition, true);
        pageViews[2].recycleViewDelayed(currentPosition - 1);
        pageViews[1].recycleViewDelayed(currentPosition + 1);
        pageViews[0].scrollToOffset(0, 0, currentIndex);
        pageViews[1].scrollToOffset(0, 0, currentIndex);
        pageViews[2].scrollToOffset(0, 0, currentIndex);
        // In search mode slot 0's sharp image is rebuilt after 300 ms, giving the delayed reloads
        // above time to run.
        if (ReaderActivity.fromView(this).isSearchEnabled()) {
            if (handler != null) {
                handler.postDelayed(this::loadFirstPage, 300);
            } else {
                pageViews[0].loadScaledImage();
            }
        }
        ReaderActivity.fromView(this).sendHandlerMessage(33, refresh ? 1 : 0, 0, null);
        if (debug) {
            Log.d(TAG, "setAdapter: DONE");
        }
    }

    /**
     * With the infinite-scroll setting the activity selects page 1; otherwise the end-of-book
     * check runs on a new thread, keyed by the media type for DEFERRED_BOOK books and by the EAN
     * otherwise.
     */
    public void openEndOfBook() {
        final ReaderActivity activity = ReaderActivity.fromView(this);
        if (activity == null) {
            return;
        }
        boolean useInfiniteScroll = SettingsAccessor.getBooleanSetting(activity, "readerInfiniteScroll", false);
        if (useInfiniteScroll) {
            activity.onPageSelected(1, null);
        } else {
            final String ean = ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.DEFERRED_BOOK
                    ? ReadingProgress.getInstance().getMediaType()
                    : ReadingProgress.getInstance().getEan();
            new Thread(() -> showEobDetails(activity, ean)).start();
        }
    }

    /**
     * Only slots at fit scale drop their sharp image, 200 ms later; zoomed slots keep theirs.
     */
    public void scheduleHideScaledImages() {
        for (PageView pageView : pageViews) {
            if (!pageView.isZoomed()) {
                postDelayed(() -> hideScaledImageStatic(pageView), 200);
            }
        }
    }

    /**
     * Each slot keeps its own mode; the gallery reports the current slot's.
     */
    public GalleryMode getMode() {
        return pageViews[currentIndex].mode;
    }

    /**
     * Offset that centres the page on the screen, built from the page state's PDF size on first
     * use and cached under pdfOffsetLock. Example: screen width 1200 and page width 1000 give x =
     * 100. The cached object itself is returned, so callers see later writes from loadScaledImage.
     * Without a navigation manager the result is null.
     */
    public PointF getPDFOffset() {
        if (DebugFlags.enabled) {
            Log.d(TAG, "getPDFOffset: " + pdfOffset);
        }
        if (navigationManager != null) {
            Log.d(TAG, "getPDFOffset: before synchronized mPDFOffsetLock");
            synchronized (pdfOffsetLock) {
                if (pdfOffset == null) {
                    pdfOffset = new PointF();
                    navigationManager.getPageState().getPdfSize(pdfOffset);
                    pdfOffset.x = (ReaderCommonUIUtils.getRealScreenWidth() - (int) pdfOffset.x) / 2;
                    pdfOffset.y = (ReaderCommonUIUtils.getReaderContentHeight() - (int) pdfOffset.y) / 2;
                }

                Log.d(TAG, "getPDFOffset: after synchronized mPDFOffsetLock");
                return pdfOffset;
            }
        }
        return null;
    }

    /**
     * Returns the live size object, not a copy; it holds both the width and the height.
     */
    public PointF getPdfCurrentWidth() {
        if (currentPdfSize == null) {
            return new PointF(0, 0);
        } else {
            Log.d(TAG, "getPdfCurrentWidth mCurrentPdfWidth = " + currentPdfSize);
            return currentPdfSize;
        }
    }

    /**
     * Page number for the shown screen: in isAudioBookMode start + screen, doubled in two-page
     * mode, as in updateSettingsPosition; otherwise the reading progress page, or 0 when it has
     * none.
     */
    public int getTileBasedCurrentPage() {
        ReaderActivity activity = ReaderActivity.fromView(this);
        if (activity.isAudioBookMode()) {
            BitWrapper bitWrapper = pageViews[currentIndex].contentView != null
                    ? ((SwipeViewItem) pageViews[currentIndex].contentView).getBitWrapper()
                    : null;
            if (bitWrapper != null) {
                int currentFlinkPage = bitWrapper.getScreenNumber();
                if (ReaderActivity.fromView(this).toggleDisplayMode()) {
                    currentFlinkPage = currentFlinkPage * 2;
                }
                return navigationManager.getPageState().getStartPage() + currentFlinkPage;
            }
        }
        Integer page = ReadingProgress.getInstance().getCurrentPage();
        return page == null ? 0 : page;
    }

    /**
     * Synchronized on the gallery, as are onPause and onResume. Recreates the sharp-image thread
     * when zoom is on, then reset clears all state before the new zoom flag is stored, since reset
     * sets it to false. Ends by restarting the tap monitor that reset stopped.
     */
    protected synchronized void onInit(NavigationManager navManager, boolean zoomEnabled) {
        Log.d(TAG, "onInit: synchronized started");
        if (DebugFlags.enabled) {
            Log.d(TAG, "onInit");
        }
        // The previous sharp-image thread is quit first, so repeated onInit calls leave only one
        // such thread.
        if (zoomEnabled) {
            if (scaledHandler != null) {
                scaledHandler.removeCallbacksAndMessages(null);
                scaledHandler.getLooper().quit();
                scaledHandler = null;
            }
            HandlerThread thread = new HandlerThread("ScaledImageHandler", -1);
            thread.start();
            scaledHandler = new ScaledImageHandler(thread.getLooper());
        }
        navigationManager = navManager;
        reset();

        this.zoomEnabled = zoomEnabled;

        if (zoomEnabled) {
            // Per-page detectors drive double-tap zoom and fling panning; onPdfTouchEvent only
            // uses them when zoom is enabled.
            pageViews[0].createGestureDetector();
            pageViews[1].createGestureDetector();
            pageViews[2].createGestureDetector();
        }
        nookDetector.setDoubleTapEnabled(this.zoomEnabled);

        nookDetector.setEpdDrp(EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp());

        // Both directions start allowed until a zoomed page restricts them.
        nextFlingOk = true;
        prevFlingOk = true;
        scrollAnimation = new ScrollAnimation();
        flingRunner = new FlingRunner();
        startTapHandler();

        // The accessibility detector exists only when isUgcReady held here, and the touch path
        // checks the same condition before using it.
        if (ReaderActivity.fromView(this).isUgcReady()) {
            gestureDetector = new AccessibilityGestureDetector(getContext());
        }
        Log.d(TAG, "onInit: synchronized finished");
    }


    /**
     * Double tap stays on when the navigation manager has a page layout even without zoom; the
     * tile queue is checked for the new screen.
     */
    public void onPageChanged(int position) {
        if (navigationManager != null) {
            nookDetector.setDoubleTapEnabled(zoomEnabled || navigationManager.getPageLayout() != null);
            nookDetector.setEpdDrp(EpdUtils.isEnabled() && ReadingProgress.getInstance().isDrp());
            checkTileQueue();
        }
    }

    /**
     * Stopping the monitor also marks the animation complete and hides the spinner, so nothing
     * waits across a pause.
     */
    protected synchronized void onPause() {
        Log.d(TAG, "onPause: synchronized started");
        stopTapHandler();
        Log.d(TAG, "onPause: synchronized finished");
    }

    /**
     * The cached page offset depends on the screen width and content height, so it is dropped and
     * rebuilt on next use.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DebugFlags.enabled) {
            Log.d(TAG, "onConfigurationChanged");
        }
        Log.d(TAG, "onConfigurationChanged: before synchronized mPDFOffsetLock");
        synchronized (pdfOffsetLock) {
            pdfOffset = null;
        }
        Log.d(TAG, "onConfigurationChanged: after synchronized mPDFOffsetLock");
    }

    /**
     * width comes from the new bounds and every slot is put back at its ring offset.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = right - left;
        pageViews[0].moveViews(0, 0, currentIndex);
        pageViews[1].moveViews(0, 0, currentIndex);
        pageViews[2].moveViews(0, 0, currentIndex);
    }

    /**
     * Clears per-gesture state but keeps positions and the adapter, re-allows swipes in both
     * directions and restarts the monitor thread that onPause stopped.
     */
    protected synchronized void onResume() {
        Log.d(TAG, "onResume: synchronized started");
        if (pageViews != null) {
            for (int i = 0; i < pageViews.length; i++) {
                PageView pageView = pageViews[i];
                if (pageView != null) {
                    pageView.mode = GalleryMode.MODE_NONE;
                }
            }
        }
        startScrollX = 0;
        pageRefresh = false;
        lastScrollTime = 0;
        direction = 0;
        dragging = false;
        touched = false;
        overlayShown = false;
        refreshRequested = false;
        singleTapAnimation = false;
        nextFlingOk = true;
        prevFlingOk = true;
        startTapHandler();
        Log.d(TAG, "onResume: synchronized finished");
    }

    /**
     * Entry point for gallery touches. Events pass, in order, to the accessibility detector, the
     * scale detector or else the gallery gesture detector, and the current slot's zoom handling.
     * Then, in MODE_NONE, an up after a drag turns or snaps back the page, an idle event goes to
     * the pager view, and an event during an unfinished turn is refused. Returns whether any stage
     * handled the event.
     */
    protected boolean onSwipeGalleryTouchEvent(MotionEvent event) {
        // On that hardware every down clears the last event so its first move is never treated as
        // a repeat; each accepted event is copied for the next comparison.
        if (DeviceUtils.isHardwareEpd()) {
            if (isActionDown(event)) {
                lastEpdEvent = null;
            }
            if (isDuplicateMove(event)) {
                return false;
            }
            lastEpdEvent = MotionEvent.obtain(event);
        }

        // An event the accessibility detector takes goes no further.
        if (ReaderActivity.fromView(this).isUgcReady() && gestureDetector.handleTouch(event)) {
            return true;
        }

        // Events the scale detector handles skip the gesture detector, so pinches do not also
        // scroll or fling.
        boolean handled = scaleDetector.onTouchEvent(event);
        if (!handled) {
            if (isEpdGestureStart(event)) {
                zoomEvent = null;
            }
            if (isEpdPointerUp(event)) {
                nookDetector.onTouchEvent(zoomEvent);
                zoomEvent = null;
            }
            handled = nookDetector.onTouchEvent(event);
        } else if (isEpdTwoFingerGesture(event)) {
            zoomEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX(), event.getY(), event.getMetaState());
        }

        // In highlight or word mode the page's pan and zoom handling is skipped.
        if (!ReaderActivity.fromView(this).getPagerView().isHighlightOrWord()) {
            handled |= pageViews[currentIndex].onPdfTouchEvent(event);
        }

        if (getMode() == GalleryMode.MODE_NONE) {
            // Release after a drag: direction is chosen and the turn or snap-back runs, but only
            // when no turn is still animating; the up is consumed either way.
            if (event.getAction() == MotionEvent.ACTION_UP && !singleTapAnimation && (touched || dragging)) {
                Thread.yield();
                if (tapHandler.isAnimationCompleted()) {
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "onSwipeGalleryTouchEvent: processGesture...");
                    }
                    Log.d(TAG, "onSwipeGalleryTouchEvent: before synchronized mGestureDetector");
                    synchronized (gestureLock) {
                        computeScrollDirection();
                        processGesture();
                    }
                    Log.d(TAG, "onSwipeGalleryTouchEvent: after synchronized mGestureDetector");
                }
                return true;
            } else if ((tapHandler != null && tapHandler.isAnimationCompleted()) && !singleTapAnimation && !touched && !dragging) {
                final float[] matrixValues = pageViews[currentIndex].matrixValues;
                animationWaitCount = 0;
                return ReaderActivity.fromView(this).getPagerView().processTouchEvent(null, event,
                        new PointF(matrixValues[Matrix.MTRANS_X], matrixValues[Matrix.MTRANS_Y]));
            } else {
                Log.i(TAG, "onSwipeGalleryTouchEvent: cancel serious touches because animation is incompleted...");
                if (DebugFlags.enabled) {
                    Log.d(TAG, "onSwipeGalleryTouchEvent: mTapHandler = " + tapHandler);
                    Log.d(TAG, "onSwipeGalleryTouchEvent: mAnimationComplete = "
                            + (tapHandler != null && tapHandler.isAnimationCompleted()) + ", mWaitAnimationEndCount : " + animationWaitCount);
                    Log.d(TAG, "onSwipeGalleryTouchEvent: mIsSingleTapAnimation = " + singleTapAnimation
                            + ", mIsTouched = " + touched + ", mIsDrag = " + dragging);
                }
                nookDetector.cancelLongPress();
                // The counter counts rejected events; the seventeenth rejected one in a row forces
                // message 219, which marks the animation done so touches work again.
                if ((tapHandler != null && !tapHandler.isAnimationCompleted()) && animationWaitCount++ > 15) {
                    Log.d(TAG, "onSwipeGalleryTouchEvent force ON_ANIMATION_END_CMD");
                    animationWaitCount = 0;
                    tapHandler.sendEmptyMessage(219);
                }
                return false;
            }
        } else {
            Log.i(TAG, "onSwipeGalleryTouchEvent: cancel serious touches because of mode: " + getMode());
            nookDetector.cancelLongPress();
        }
        return handled;
    }

    /** A long press handed on by the reader: the gallery's own long-press handling takes it. */
    protected boolean handleLongPress(MotionEvent event) {
        gestureListener.onLongPress(event);
        return true;
    }

    /**
     * Re-places the slots so noteLeft and noteRight follow the new flag. Locking refreshes the
     * page; unlocking removes every text-box view.
     */
    public void setZoomLocked(boolean mZoomLocked) {
        this.zoomLocked = mZoomLocked;
        pageViews[0].moveViews(0, 0, currentIndex);
        pageViews[1].moveViews(0, 0, currentIndex);
        pageViews[2].moveViews(0, 0, currentIndex);
        if (mZoomLocked) {
            refreshPage(false);
        } else {
            for (PageView pageView : pageViews) {
                if (pageView != null) {
                    pageView.onTextBoxes(null);
                }
            }
        }
    }

    /**
     * One slot of the ring: a content frame scrolled into its place, two frames of text-box views,
     * and with zoom an image view holding a sharper render of the visible region. matrix is the
     * page transform, tileMatrix the transform of the sharp image, and scale the zoom, kept
     * between 1 and 8 by setZoomScale and pinching.
     */
    private class PageView {
        private int index;
        private View contentView;

        private Scroller scroller;
        private FrameLayout parent;

        private FrameLayout content;
        private ScrollRunnable scrollRunnable;
        /**
         * Overlay views from the navigation manager for this slot's position; replaced on each
         * recycleView, with the old ones removed on the UI thread.
         */
        private ArrayList noteIcons;
        private FrameLayout noteLeft;
        private FrameLayout noteRight;
        private GestureDetector gestureDetector;
        /**
         * Most negative translations that still keep the page's far edges in bounds, set by
         * centerImage and used by translateView.
         */
        private float centerX;
        private float centerY;
        /**
         * Scaled page size in pixels at the current zoom, also the size the sharp image is
         * rendered against.
         */
        private int viewHeight;
        private int viewWidth;
        private ScrollImageView scaledImageView;
        private FrameLayout container;
        private float scale = 1f;
        /**
         * Scale when a pinch began; pinch factors multiply it.
         */
        private float baseScale;

        /**
         * Axis lock chosen when a pan starts: only horizontal zeroes vertical motion, both
         * together zero horizontal motion, and only vertical leaves both free.
         */
        private boolean horizontalSwipe = false;
        private boolean verticalSwipe = false;
        private final int touchSlop;
        private PointF lastPoint = new PointF();
        private Matrix matrix = new Matrix();
        private Matrix savedMatrix = new Matrix();
        private Matrix savedTileMatrix = new Matrix();
        private Matrix tileMatrix = new Matrix();
        /**
         * Cache of matrix's values, refreshed after most matrix changes and read by other threads
         * for the page translation.
         */
        private float[] matrixValues = new float[9];
        private GalleryMode mode = GalleryMode.MODE_NONE;
        /**
         * Finger spacing when the second finger went down; a pinch only starts when it is over 10
         * px.
         */
        private float startSpacing = 1f;
        private PointF zoomCenter = new PointF();
        private PointF downPoint = new PointF();
        private MotionEvent lastEvent = null;
        private final int loadDelay = 10;
        private Handler uiHandler = new Handler(Looper.getMainLooper());

        /**
         * Builds the slot's frames; they are added to the gallery on the UI thread, in the order
         * content, noteLeft, noteRight.
         */
        private PageView(int index, FrameLayout parent) {
            final Context context = ReaderActivity.fromView(SwipeGallery.this);
            final ViewConfiguration config = ViewConfiguration.get(context);
            // touchSlop is final, so it is set before the early return that leaves the rest unset
            // when no activity is found.
            touchSlop = config.getScaledTouchSlop();
            if (context == null) {
                return;
            }
            scroller = new Scroller(context.getApplicationContext(), new LinearInterpolator());
            scrollRunnable = new ScrollRunnable();
            this.index = index;
            this.parent = parent;
            // Marks only the gallery frame itself unimportant for accessibility; its child
            // text-box views keep their content descriptions.
            this.parent.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);

            container = new FrameLayout(context);
            container.setLayoutParams(
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT));

            content = new FrameLayout(context);
            content.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            noteLeft = new FrameLayout(context);
            noteLeft.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            noteRight = new FrameLayout(context);
            noteRight.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));

            ((Activity) getContext()).runOnUiThread(this::addViewsToParent
            );
        }

        /**
         * Recomputes the scaled size, syncs the PDF size, and translates both matrices just enough
         * to keep the page in bounds: a page smaller than the bound is centred, a larger one may
         * not leave a gap at either side. The UI thread gets copies of both matrices, so later
         * changes on the calling thread do not reach the views mid-frame.
         */
        private void centerImage() {
            if (contentView == null) {
                return;
            }
            BitWrapper bitWrapper = ((SwipeViewItem) contentView).getBitWrapper();
            if (bitWrapper == null) {
                return;
            }
            if (bitWrapper.getNaturalSize() == null) {
                return;
            }
            matrix.getValues(matrixValues);
            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];

            final Point scaledSize = getScaledSize(bitWrapper, scale);

            viewWidth = scaledSize.x;
            viewHeight = scaledSize.y;

            syncPdfSize();

            final PointF offset = centerOffset(scaledSize);
            centerX = offset.x;
            centerY = offset.y;

            // getChapterCount() and getTotalChapters() serve as the horizontal and vertical bounds
            // throughout this class; result 0 asks clampPosition for a correction only.
            float xDelta = clampPosition(scaledSize.x, ReaderActivity.fromView(SwipeGallery.this).getChapterCount(), 0, translateX, centerX, 0);
            float yDelta = clampPosition(scaledSize.y, ReaderActivity.fromView(SwipeGallery.this).getTotalChapters(), 0, translateY, centerY, 0);

            matrix.postTranslate(xDelta, yDelta);
            matrix.getValues(matrixValues);
            tileMatrix.postTranslate(xDelta, yDelta);
            final Matrix baseMatrix = new Matrix();
            baseMatrix.setValues(matrixValues);
            float[] values = new float[9];
            tileMatrix.getValues(values);
            final Matrix tiledMatrix = new Matrix();
            tiledMatrix.setValues(values);
            applyMatrices(baseMatrix, tiledMatrix);
        }

        /**
         * Resets to the minimum zoom, which is the fit scale in search mode and 1 otherwise, then
         * re-centres.
         */
        private void resetToFit() {
            setZoomScale(getMinZoom());
            centerImage();
        }

        /**
         * Drops the zoom state and the slot's views. While the activity is finishing, the content
         * view is released on the UI thread without being removed and note icons are released at
         * once. Otherwise resetAllViews runs on the UI thread, and a caller on another thread
         * blocks on the latch until it has finished.
         */
        private void resetView() {
            final Activity activity = ReaderActivity.fromView(SwipeGallery.this);
            mode = GalleryMode.MODE_NONE;
            matrix = new Matrix();
            savedMatrix = new Matrix();
            tileMatrix = new Matrix();
            savedTileMatrix = new Matrix();
            matrixValues = new float[9];
            scale = 1f;
            if (activity.isFinishing()) {
                Log.i(TAG, "resetView: ReaderActivity is finishing, do not remove Views!");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (contentView != null) {
                            ((SwipeViewItem) contentView).releaseRendering();
                            ((SwipeViewItem) contentView).cleanUp();
                            contentView = null;
                        }
                    }
                });
                if (noteIcons != null) {
                    for (Object obj : noteIcons) {
                        ((PageOverlay) obj).release();
                    }
                    noteIcons.clear();
                    noteIcons = null;
                }
            } else {
                boolean onMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
                if (onMainThread) {
                    resetAllViews();
                } else {
                    CountDownLatch latch = new CountDownLatch(1);
                    activity.runOnUiThread(() -> resetAllViewsAndCount(latch)
                    );
                    try {
                        latch.await();
                    } catch (Exception e) {
                        if (DebugFlags.enabled) {
                            Log.d(TAG, "resetView: " + e);
                        }
                    }
                }
            }
        }

        /**
         * Only with zoom enabled does the shared currentPdfSize follow this slot's scaled size.
         */
        private void syncPdfSize() {
            if (!zoomEnabled) {
                return;
            }
            if (currentPdfSize == null) {
                currentPdfSize = new PointF();
            }
            currentPdfSize.x = viewWidth;
            currentPdfSize.y = viewHeight;
        }

        /**
         * The detector's handler uses the main looper, so its tap timeouts are delivered on the
         * main thread.
         */
        private void createGestureDetector() {
            gestureDetector = new GestureDetector(getContext(), new PageGestureListener(), new Handler(Looper.getMainLooper()));
        }

        private void applyMatrices(final Matrix baseMatrix, final Matrix tiledMatrix) {
            ((Activity) getContext()).runOnUiThread(() -> applyMatricesOnUi(baseMatrix, tiledMatrix)
            );
        }

        private void scrollToOffset(int offset, int negOffset, int scrollOffset) {
            ((Activity) getContext()).runOnUiThread(() -> scrollTo(scrollOffset, offset, negOffset)
            );
        }

        /**
         * Clamps to 1..8, for example 0.5 becomes 1 and 10 becomes 8, and resets both matrices to
         * a plain scale with no translation, so callers re-centre afterwards.
         */
        private void setZoomScale(float newScale) {
            if (newScale < 1f) {
                newScale = 1f;
            }
            scale = newScale > 8 ? 8 : newScale;
            matrix.reset();
            tileMatrix.reset();
            matrix.postScale(scale, scale);
            savedMatrix.reset();
            mode = GalleryMode.MODE_NONE;
        }

        /**
         * Places the slot at its ring offset plus a drag offset. Example: width 1000, this slot
         * next after the current one and offset 300 give scrollX −700, 300 px nearer the screen.
         * The text-box frames show only while zoomLocked and the slot sits at scrollX 0.
         */
        private void moveViews(int offset, int negOffset, int scrollOffset) {
            int scrollX = SwipeGallery.this.getOffsetFor(index, scrollOffset) + offset;
            content.scrollTo(scrollX, negOffset);
            content.invalidate();
            noteLeft.setVisibility(zoomLocked && scrollX == 0 ? View.VISIBLE : View.GONE);
            noteRight.setVisibility(zoomLocked && scrollX == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Double-tap zoom toggle. Normally it goes to 1 from a scale of exactly 4 and to 4 from
         * any other scale. In search mode it goes to the fit scale, or to 4 when already there.
         * The zoom-page counter only counts zooms that start from scale 1.
         */
        private void startZoomAnimation(float x, float y) {
            final ReaderActivity activity = ReaderActivity.fromView(SwipeGallery.this);
            if (activity == null || activity.isFinishing()) {
                return;
            }
            mode = GalleryMode.MODE_ZOOM_ANIMATION;
            float targetZoom;
            if (activity.isSearchEnabled()) {
                targetZoom = getMinZoom();
                if (targetZoom == scale) {
                    targetZoom = 4f;
                }
            } else {
                targetZoom = scale == 4f ? 1f : 4f;
            }
            if (targetZoom > 1f && scale == 1f) {
                AnalyticsManager.getInstance().contentConsumedData.incrementZoomPageCount();
            }
            new ZoomTask(scale, targetZoom, x, y, this).executeOnExecutor(ReaderApplication.getExecutor(), null);
        }

        /**
         * An empty view sized and placed at rect whose content description is the box text, so
         * accessibility services can read it at that spot.
         */
        private void addTextBoxView(ViewGroup dest, String text, Rect rect) {
            View view = new View(getContext());
            view.setContentDescription(text);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rect.width(), rect.height());
            params.leftMargin = rect.left;
            params.topMargin = rect.top;
            dest.addView(view, params);
        }

        private boolean isDoubleTapDown(MotionEvent ev) {
            return doubleTapped && ev.getAction() == MotionEvent.ACTION_DOWN;
        }

        private void resetScroll() {
            updateSwipeFlags(0, 0);
        }

        /**
         * Allows gallery swipes from a zoomed page only when its edge is reached. A mostly
         * vertical move blocks both directions. A page no wider than getChapterCount() allows
         * both; translation −10..0 shows the left edge and allows backward; translation within 10
         * px of bound − viewWidth shows the right edge and allows forward. Example: bound 1000 and
         * viewWidth 2000 put the right edge at −1000.
         */
        private void updateSwipeFlags(float dx, float dy) {
            if (Math.abs(dx) < Math.abs(dy)) {
                nextFlingOk = false;
                prevFlingOk = false;
            } else {
                float pageX = matrixValues[Matrix.MTRANS_X];
                if (ReaderActivity.fromView(SwipeGallery.this).getChapterCount() - viewWidth >= 0) {
                    prevFlingOk = true;
                    nextFlingOk = true;
                } else if (pageX >= -10 && pageX <= 0) {
                    prevFlingOk = true;
                    nextFlingOk = false;
                } else if (pageX >= ReaderActivity.fromView(SwipeGallery.this).getChapterCount() - viewWidth
                        && pageX <= ReaderActivity.fromView(SwipeGallery.this).getChapterCount() - viewWidth + 10) {
                    nextFlingOk = true;
                    prevFlingOk = false;
                } else {
                    nextFlingOk = false;
                    prevFlingOk = false;
                }
            }
        }

        private int currentScrollX() {
            return content.getScrollX();
        }

        /**
         * In search mode, scale that fills the width, 5 px short, when the page is height-limited.
         * Example: natural 600×800 with bounds 1205×1200 gives width ratio 2 and height ratio 1.5,
         * so 1.33; a width-limited page gives 1.
         */
        private float computeFitScale() {
            float scale = 1f;
            if (contentView != null) {
                BitWrapper bitWrapper = ((SwipeViewItem) contentView).getBitWrapper();
                if (bitWrapper != null) {
                    if (bitWrapper.getNaturalSize() != null) {
                        float widthRatio = (ReaderActivity.fromView(SwipeGallery.this).getChapterCount() - 5f) / bitWrapper.getNaturalSize().x;
                        float heightRatio = ReaderActivity.fromView(SwipeGallery.this).getTotalChapters() / bitWrapper.getNaturalSize().y;
                        if (heightRatio < widthRatio) {
                            scale = widthRatio / heightRatio;
                        }
                    }
                }
            }
            return scale;
        }

        private float getMinZoom() {
            boolean searchEnabled = ReaderActivity.fromView(SwipeGallery.this).isSearchEnabled();
            return searchEnabled ? computeFitScale() : 1f;
        }

        /**
         * bound − size: the most negative translation that still keeps the page's far edge in
         * view. Example: size 2000 and bound 1000 give −1000.
         */
        private PointF centerOffset(Point point) {
            PointF centerPoint = new PointF();
            centerPoint.x = -(point.x - ReaderActivity.fromView(SwipeGallery.this).getChapterCount());
            centerPoint.y = -(point.y - ReaderActivity.fromView(SwipeGallery.this).getTotalChapters());
            return centerPoint;
        }

        /**
         * Turns a proposed move into one that keeps the page in bounds. A page smaller than the
         * view is centred: size 600 in view 1000 with translate 50 gives 150. Otherwise translate
         * + result must stay between center and offset: size 2000, view 1000, center −1000,
         * translate −900 and result −200 would reach −1100, so −100 is returned.
         */
        private float clampPosition(float size, float view, float result, float translate, float center, float offset) {
            if (size < view) {
                result = (view - size) / 2 - translate;
            } else {
                float test = translate + result;
                if (test > offset) {
                    result = offset - translate;
                } else if (test < center) {
                    result = center - translate;
                }
            }
            return result;
        }

        /**
         * Fit ratio from natural size to bounds, the smaller of the two axes; 0 when the natural
         * size is unknown.
         */
        private float fitScale(BitWrapper bitWrapper) {
            if (bitWrapper.getNaturalSize() == null) {
                return 0;
            }

            float widthRatio = ReaderActivity.fromView(SwipeGallery.this).getChapterCount()
                    / bitWrapper.getNaturalSize().x;
            float heightRatio = ReaderActivity.fromView(SwipeGallery.this).getTotalChapters()
                    / bitWrapper.getNaturalSize().y;
            if (heightRatio < widthRatio) {
                return heightRatio;
            }
            return widthRatio;
        }

        /**
         * Natural size × fit ratio × zoom, rounded. Example: natural 600×800 in bounds 1200×1200
         * gives ratio 1.5, so 900×1200 at scale 1 and 1800×2400 at scale 2. An unknown natural
         * size gives 0×0.
         */
        private Point getScaledSize(BitWrapper bitWrapper, float newScale) {
            float ratio;
            Point point = new Point();
            PointF natural = bitWrapper.getNaturalSize();
            if (natural == null) {
                return point;
            }
            ratio = fitScale(bitWrapper);

            point.x = Math.round(natural.x * ratio * newScale);
            point.y = Math.round(natural.y * ratio * newScale);
            return point;
        }


        /**
         * Leaves zoomed rendering: settings scale returns to 1 on the sharp-image thread, pending
         * tiles are cleared in isAudioBookMode, and the cached page offset is dropped. On the UI
         * thread the sharp bitmap is recycled and removed.
         */
        private void hideScaledImage() {
            final ReaderActivity activity = ReaderActivity.fromView(SwipeGallery.this);
            if (activity == null || scaledHandler == null) {
                return;
            }
            scaledHandler.post(() -> resetReaderZoom(activity));

            if (activity.isAudioBookMode()) {
                TileRunnable.clearPending();
            }

            Log.d(TAG, "hideScaledImage: before synchronized mPDFOffsetLock");
            synchronized (pdfOffsetLock) {
                pdfOffset = null;
            }
            Log.d(TAG, "hideScaledImage: after synchronized mPDFOffsetLock");
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scaledImageView == null) {
                        return;
                    }
                    Drawable drawable = scaledImageView.getDrawable();
                    if (drawable != null && drawable instanceof BitmapDrawable) {
                        Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
                        if (oldBitmap != null) {
                            Log.d(TAG, "hideScaledImage: before synchronized oldBitmap");
                            synchronized (oldBitmap) {
                                oldBitmap.recycle();
                            }
                            Log.d(TAG, "hideScaledImage: after synchronized oldBitmap");
                        }
                    }
                    scaledImageView.setImageBitmap(null);
                    BitWrapper bitWrapper;

                    // In landscape two-page display mode, a page wrapper without a bitmap gets a
                    // bitmap reference at its natural size from the page state, and this method's
                    // own hold on it is released. A wrapper that has a bitmap then has it released
                    // and recycled on the executor.
                    if (activity.isLandscape() && activity.toggleDisplayMode()) {
                        bitWrapper = contentView != null ? ((SwipeViewItem) contentView).getBitWrapper() : null;
                        if (DebugFlags.enabled) {
                            Log.d(TAG, "hideScaledImage: bitWrapper = " + bitWrapper
                                    + ", bitWrapper.getNaturalSize() = "
                                    + (bitWrapper != null ? (Object) bitWrapper.getNaturalSize() : "null")
                            );
                        }

                        if (bitWrapper != null) {
                            if (!bitWrapper.hasBitmap() && bitWrapper.getNaturalSize() != null) {
                                PointF naturalSize = bitWrapper.getNaturalSize();
                                if (navigationManager != null) {
                                    final BitmapRef br = navigationManager.getPageState().retainBitmapRef(
                                            (int) naturalSize.x, (int) naturalSize.y);
                                    bitWrapper.setBitmapRef(br);
                                    Log.d(TAG, "hideScaledImage: before synchronized br.getLock()");
                                    synchronized (br.getLock()) {
                                        br.release("SwipeGallery.hideScaledImage");
                                    }
                                    Log.d(TAG, "hideScaledImage: after synchronized br.getLock()");
                                }
                            }
                            if (bitWrapper.hasBitmap()) {
                                final BitWrapper bw = bitWrapper;
                                executor.execute(() -> recycleBitWrapper(bw));
                            }
                        }
                    }
                }

                // Runs on the single executor; nothing happens when the wrapper holds no bitmap
                // reference.
                private void recycleBitWrapper(BitWrapper bitWrapper) {
                    if (bitWrapper.getBitmapRef() != null) {
                        Log.d(TAG, "hideScaledImage: before synchronized bitWrapper.getBitmapRef().getLock()");
                        synchronized (bitWrapper.getBitmapRef().getLock()) {
                            ReaderActivity.getSettings().releaseBitmapRef(bitWrapper.getBitmapRef());
                        }
                        Log.d(TAG, "hideScaledImage: after synchronized bitWrapper.getBitmapRef().getLock()");
                        bitWrapper.recycle();
                    }
                }

            });
        }

        private boolean isZoomed() {
            return scale > 1f;
        }

        /**
         * Posted to the sharp-image thread so the settings scale changes after any render already
         * queued there.
         */
        private void resetReaderZoom(ReaderActivity activity) {
            ReaderActivity.getSettings().setScale(1.0, activity.getChapterCount(), activity.getTotalChapters());
        }

        /**
         * Pan and pinch handling for this slot; while a double-tap zoom animation runs every event
         * is refused. Returns true for down, up, move and second-finger down, and false for other
         * actions, including a later finger lifting.
         */
        private boolean onPdfTouchEvent(MotionEvent event) {
            if (mode == GalleryMode.MODE_ZOOM_ANIMATION) {
                return false;
            }
            if (zoomEnabled) {
                // After a double tap, the page detector first gets a cancel so it does not read
                // the next down as part of another double tap.
                if (isDoubleTapDown(event)) {
                    doubleTapped = false;
                    MotionEvent cancelEvent = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                            MotionEvent.ACTION_CANCEL, event.getX(), event.getY(), event.getMetaState());
                    gestureDetector.onTouchEvent(cancelEvent);
                }
                gestureDetector.onTouchEvent(event);
            }
            // Masking drops the pointer index bits, so a later finger going down still matches
            // ACTION_POINTER_DOWN.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                downPoint.set(event.getX(), event.getY());
            } else if (action == MotionEvent.ACTION_UP) {
                // Release: a pinch that changed the scale is re-centred, a zoomed drag or pinch
                // queues a new sharp image unless a tap turn runs, and a pinch back to fit drops
                // the sharp image.
                if (mode == GalleryMode.MODE_ZOOM && baseScale != scale) {
                    centerImage();
                }
                if (isZoomed()) {
                    if ((mode == GalleryMode.MODE_DRAG || mode == GalleryMode.MODE_ZOOM) && !singleTapAnimation) {
                        scaledHandler.sendMessage(scaledHandler.createMessage(this));
                    }
                }
                if (!isZoomed() && mode == GalleryMode.MODE_ZOOM) {
                    hideScaledImage();
                }
                if (zoomEnabled) {
                    resetScroll();
                    if ((mode == GalleryMode.MODE_ZOOM || mode == GalleryMode.MODE_DRAG
                            || mode == GalleryMode.MODE_DRAG_ANIMATION)
                            && ReaderActivity.fromView(SwipeGallery.this) != null) {
                        ReaderActivity.fromView(SwipeGallery.this).refreshUi();
                    }
                }
                // MODE_DRAG_ANIMATION survives the release so the fling in ScrollRunnable keeps
                // running.
                if (mode != GalleryMode.MODE_DRAG_ANIMATION) {
                    mode = GalleryMode.MODE_NONE;
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (zoomEnabled) {
                    float dx = event.getX() - downPoint.x;
                    float dy = event.getY() - downPoint.y;
                    if (mode == GalleryMode.MODE_NONE) {
                        // A pinch starts only while zoom is unlocked, when the fingers started
                        // more than 10 px apart and their x motions since the last event have
                        // opposite signs or one is zero; otherwise the baseline event moves on.
                        if (event.getPointerCount() == 2) {
                            if (!zoomLocked && startSpacing > 10f) {
                                if ((event.getX(0) - lastEvent.getX(0)) * (event.getX(1) - lastEvent.getX(1)) <= 0f) {
                                    savedMatrix.set(matrix);
                                    savedTileMatrix.set(tileMatrix);
                                    baseScale = scale;
                                    zoomCenter = TouchHelper.midPoint(event);
                                    mode = GalleryMode.MODE_ZOOM;
                                } else {
                                    lastEvent = MotionEvent.obtain(event);
                                }
                            }
                        } else if (isZoomed() && TouchHelper.distance(dx, dy) > touchSlop) {
                            if (scaledHandler.isLoading()) {
                                ReaderActivity.fromView(SwipeGallery.this).getPagerView().showSpinner2(true);
                                Log.d(TAG, "pdfOnTouchEvent: Ignore ACTION_MOVE because scaled image is still loading...");
                                return true;
                            }
                            savedMatrix.set(matrix);
                            savedTileMatrix.set(tileMatrix);
                            downPoint.set(event.getX(), event.getY());
                            lastPoint.set(event.getX(), event.getY());
                            updateSwipeFlags(dx, dy);
                            // At an edge that allows a gallery swipe in the finger's direction the
                            // slot stays in MODE_NONE, so the gallery turns the page instead of
                            // panning.
                            if (dx < 0f && nextFlingOk) {
                                mode = GalleryMode.MODE_NONE;
                            } else if (dx > 0f && prevFlingOk) {
                                mode = GalleryMode.MODE_NONE;
                            } else {
                                // ratio is the sine of the move's angle from horizontal: under 0.5
                                // (30°) locks horizontal, over sin(π/3) (60°) sets both flags,
                                // which locks vertical, and between the two leaves the pan free.
                                double ratio = Math.abs(dy) / TouchHelper.distance(dx, dy);
                                horizontalSwipe = ratio < 0.5 || ratio > Math.sin(1.0471975511965976);
                                verticalSwipe = ratio > 0.5;
                                mode = GalleryMode.MODE_DRAG;
                            }
                        }
                    }
                    // Scale follows the finger spacing. Example: baseScale 2, spacing 200 then 600
                    // give factor 3 and scale 6. Spacing 1000 would give 10, so factor becomes 8 /
                    // savedMatrix's x scale, 4 when it is 2, and scale stays at 8. The minimum
                    // zoom is capped the same way.
                    if (mode == GalleryMode.MODE_ZOOM && event.getPointerCount() > 1) {
                        float newSpacing = TouchHelper.spacing(event);
                        if (newSpacing > 10f) {
                            float factor = newSpacing / startSpacing;
                            float[] values = new float[9];
                            matrix.getValues(values);
                            float targetScale = baseScale * factor;
                            if (targetScale > 8f) {
                                savedMatrix.getValues(values);
                                factor = 8f / values[Matrix.MSCALE_X];
                            } else if (targetScale < getMinZoom()) {
                                savedMatrix.getValues(values);
                                factor = getMinZoom() / values[Matrix.MSCALE_X];
                            }
                            if (scale == 1f && factor > 1f) {
                                AnalyticsManager.getInstance().contentConsumedData.incrementZoomPageCount();
                            }
                            scale = baseScale * factor;
                            matrix.set(savedMatrix);
                            matrix.postScale(factor, factor, zoomCenter.x, zoomCenter.y);
                            tileMatrix.set(savedTileMatrix);
                            tileMatrix.postScale(factor, factor, zoomCenter.x, zoomCenter.y);
                        }
                        matrix.getValues(matrixValues);
                    }
                    // Both pans and pinches are clamped back into bounds after every move.
                    if (mode == GalleryMode.MODE_DRAG || mode == GalleryMode.MODE_ZOOM) {
                        centerImage();
                    }
                }
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                if (mode == GalleryMode.MODE_NONE) {
                    // Only a pinch that has not started yet takes its spacing baseline from this
                    // finger.
                    startSpacing = TouchHelper.spacing(event);
                }
                lastEvent = MotionEvent.obtain(event);
            } else {
                return false;
            }
            return true;
        }


        /**
         * Page detector callbacks; each acts only in MODE_DRAG, so gallery swipes and pinches pass
         * through.
         */
        private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Fling of a panned page: the scroller runs from the current translation within
                // bounds from centerOffset (negative) to 0, and ScrollRunnable applies it on the
                // sharp-image thread.
                if (mode == GalleryMode.MODE_DRAG) {
                    final BitWrapper bitWrapper = ((SwipeViewItem) contentView).getBitWrapper();
                    matrix.getValues(matrixValues);
                    final int startX = (int) matrixValues[Matrix.MTRANS_X];
                    final int startY = (int) matrixValues[Matrix.MTRANS_Y];
                    Point size = getScaledSize(bitWrapper, scale);
                    final PointF offset = centerOffset(size);
                    final int endX = (int) offset.x;
                    final int endY = (int) offset.y;

                    mode = GalleryMode.MODE_DRAG_ANIMATION;
                    // Do fling
                    if (horizontalSwipe && verticalSwipe)
                        velocityX = 0;
                    if (horizontalSwipe && !verticalSwipe)
                        velocityY = 0;
                    // Clearing the last position makes the runnable's first run record the start
                    // instead of moving.
                    scrollRunnable.reset();
                    scroller.fling(startX, startY, (int) velocityX, (int) velocityY, endX, 0, endY, 0);
                    scaledHandler.post(scrollRunnable);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Moves the page by the finger's travel since the last point, along the locked
                // axis only.
                if (mode == GalleryMode.MODE_DRAG) {
                    float currentX = e2.getX();
                    float currentY = e2.getY();
                    // A lock breaks after the finger strays 100 px off its axis. Example: a
                    // vertical lock ends once the finger is 100 px left or right of the down
                    // point, and the move is then free.
                    if (horizontalSwipe) {
                        if (verticalSwipe)
                            horizontalSwipe = Math.abs(downPoint.x - e2.getX()) < 100;
                        else
                            horizontalSwipe = Math.abs(downPoint.y - e2.getY()) < 100;
                    }
                    float dx = horizontalSwipe && verticalSwipe ? 0 : currentX - lastPoint.x;
                    float dy = horizontalSwipe && !verticalSwipe ? 0 : currentY - lastPoint.y;
                    if (dx == 0 && dy == 0) {
                        return false;
                    }
                    // The locked axis keeps its last point, so breaking the lock does not jump by
                    // the travel skipped while locked.
                    lastPoint.x = (horizontalSwipe && verticalSwipe) ? lastPoint.x : currentX;
                    lastPoint.y = (horizontalSwipe && !verticalSwipe) ? lastPoint.y : currentY;
                    translateView(dx, dy);
                    matrix.getValues(matrixValues);
                    centerImage();
                    return true;
                }

                return false;
            }


        }

        /**
         * Order matters: the two text-box frames are added after content, so they sit above the
         * page.
         */
        private void addViewsToParent() {
            parent.addView(content);
            parent.addView(noteLeft);
            parent.addView(noteRight);
        }

        /**
         * Runs on the UI thread from a post in recycleView; removes and hides the old overlays,
         * then sends the navigation manager to currentPosition before the list is cleared.
         */
        private void recycleNotes(ArrayList views) {
            for (int i = 0; i < views.size(); i++) {
                PageOverlay view = (PageOverlay) views.get(i);
                content.removeView((View) view);
                ((View) view).setVisibility(GONE);
            }
            navigationManager.goToPosition(currentPosition);
            views.clear();
        }

        /**
         * Runs on the UI thread. Adds the content view if it has no parent, then the overlays
         * stretched over it, then the sharp image view, so later children draw on top. Failures
         * are logged rather than thrown.
         */
        private void attachViewsToPage() {
            try {
                if (contentView != null) {
                    if (contentView.getParent() == null) {
                        content.addView(contentView, content.getChildCount(), new RelativeLayout.LayoutParams(
                                ReaderActivity.fromView(SwipeGallery.this).getChapterCount(), ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                    if (noteIcons != null) {
                        for (int i = 0; i < noteIcons.size(); i++) {
                            PageOverlay view = (PageOverlay) noteIcons.get(i);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                    FrameLayout.LayoutParams.MATCH_PARENT,
                                    FrameLayout.LayoutParams.MATCH_PARENT);
                            ((View) view).setVisibility(VISIBLE);
                            ((View) view).setLayoutParams(params);
                            content.addView((View) view, content.getChildCount());
                        }
                    }
                    if (zoomEnabled && scaledImageView != null && scaledImageView.getParent() == null) {
                        content.addView(scaledImageView, content.getChildCount(), new RelativeLayout.LayoutParams(
                                ReaderActivity.fromView(SwipeGallery.this).getChapterCount(), ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            } catch (Exception ex) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "recycleView", ex);
                } else {
                    Log.e(TAG, "recycleView: " + ex.toString());
                }
            }
        }

        private void detachExternalView() {
            content.removeView(contentView);
        }

        private void requestFocusOnHolder() {
            content.requestFocus();
        }

        /**
         * Runs on the UI thread; the sharp image view gets both its own tile matrix and the page
         * matrix that sets its scroll bars.
         */
        private void applyMatricesOnUi(Matrix baseMatrix, Matrix tiledMatrix) {
            if (contentView != null) {
                ((SwipeViewItem) contentView).setImageMatrix(baseMatrix);
                if (scaledImageView != null) {
                    scaledImageView.setImageMatrix(tiledMatrix);
                    scaledImageView.setMatrix(baseMatrix);
                }
            }
        }

        /**
         * position is the ring index that counts as current, and x is added to that slot's offset
         * from it.
         */
        private void scrollTo(int position, int x, int y) {
            content.scrollTo(SwipeGallery.this.getOffsetFor(index, position) + x, y);
            content.invalidate();
        }

        /**
         * Renders the visible window of the zoomed page into a bitmap the size of the screen area,
         * at most the bounds. Example: bounds 1000×1200, view 2000×2400 and translation (−300,
         * −50) give a 1000×1200 bitmap cut from (300, 50) and drawn at (0, 0); a positive
         * translation is kept as the draw position with no cut. It does nothing while the activity
         * is finishing or when the size is 0.
         */
        private void loadScaledImage() {
            if (ReaderActivity.fromView(SwipeGallery.this).isFinishing()) {
                Log.d(TAG, "loadScaledImage: ReaderActivity is finishing, do nothing.");
                return;
            }
            int width = Math.min(ReaderActivity.fromView(SwipeGallery.this).getChapterCount(), viewWidth);
            int height = Math.min(ReaderActivity.fromView(SwipeGallery.this).getTotalChapters(), viewHeight);
            if (width <= 0 || height <= 0) {
                Log.d(TAG, "loadScaledImage: width=" + width + ", height=" + height + ", do nothing.");
                return;
            }

            int scaledImageStartX = Math.round(matrixValues[Matrix.MTRANS_X]);
            int scaledImageStartY = Math.round(matrixValues[Matrix.MTRANS_Y]);

            final int translateX = Math.max(scaledImageStartX, 0);
            final int translateY = Math.max(scaledImageStartY, 0);

            final int scaledImageStartX_cut = (scaledImageStartX <= 0) ? -scaledImageStartX : 0;
            final int scaledImageStartY_cut = (scaledImageStartY <= 0) ? -scaledImageStartY : 0;

            Bitmap bitmap = PageBitmapLoader.createEmptyBitmap(width, height);
            final BitmapRef scaledBitmapRef = BitmapRef.create(bitmap, "SwipeGallery.loadScaledImage_create");

            // isAudioBookMode renders in tiles on the tile pool instead of one render call.
            if (ReaderActivity.fromView(SwipeGallery.this).isAudioBookMode()) {
                PriorityThreadPool.getInstance().clearNonReloadable(false);
                if (contentView == null) {
                    return;
                }
                BitWrapper bitWrapper = ((SwipeViewItem) contentView).getBitWrapper();
                if (bitWrapper == null) {
                    return;
                }

                // Each tile retains the shared bitmap reference, and its completion callback
                // releases it, so the bitmap outlives every tile still drawing.
                int counterValue = PriorityThreadPool.getCounterValue();
                for (int i = 0; i < counterValue; i++) {
                    scaledBitmapRef.retain("SwipeGallery.loadScaledImage_tile");
                    TileScaledRunnable tileRunnable = new TileScaledRunnable(scaledBitmapRef, counterValue, i, (SwipeViewItem) contentView, bitWrapper, scale,
                            viewWidth, viewHeight, scaledImageStartX_cut, scaledImageStartY_cut, () -> releaseScaledBitmap(scaledBitmapRef));
                    PriorityThreadPool.getInstance().submitUnique(tileRunnable);
                }
                PriorityThreadPool.getInstance().requeueReady();
            } else {
                // Other content: settings get the zoom and scaled size, and the window is rendered
                // under the bitmap reference's lock.
                ReaderActivity.getSettings().setScale(scale, viewWidth, viewHeight);
                Log.d(TAG, "loadScaledImage: before synchronized scaledBitmapRef.getLock() 2");
                synchronized (scaledBitmapRef.getLock()) {
                    ReaderActivity.getSettings().renderScaledRegion(
                            scaledImageStartX_cut, scaledImageStartY_cut,
                            width, height,
                            scaledBitmapRef);
                }
                Log.d(TAG, "loadScaledImage: after synchronized scaledBitmapRef.getLock() 2");

                if (navigationManager != null) {
                    final ArrayList<AnnotationView> noteViews = navigationManager.getPageList();
                    final Canvas scaledCanvas = new Canvas(bitmap);
                    if (DebugFlags.enabled) {
                        Log.d(TAG, "loadScaledImage: bitmap size = " + width + "x" + height);
                        Log.d(TAG, "loadScaledImage: scaledImageStartX = " + scaledImageStartX_cut + ", scaledImageStartY = " + scaledImageStartY_cut);
                        Log.d(TAG, "loadScaledImage: mWidth = " + viewWidth + ", mHeight = " + viewHeight + ", mCurrentScale = " + scale);
                        Log.d(TAG, "loadScaledImage: noteIcons = " + noteViews);
                    }


                    // Note icons sit at the right edge, or at the left for annotations in the left
                    // half of a large layout, and are drawn only when that side of the page is
                    // inside the window. Example: view width 2000 and a 1000-wide window cut at
                    // 1000 show the right edge, so right-side icons are drawn.
                    if (!noteViews.isEmpty()) {
                        final Bitmap composite = navigationManager.getReaderActivity()
                                .getUserPreferences()
                                .getNoteIcon(navigationManager.getReaderActivity());
                        for (AnnotationView view : noteViews) {
                            int left = navigationManager.getReaderActivity().getChapterCount() - composite.getWidth();
                            int top = view.getYOffset() - scaledImageStartY_cut;
                            if (ReaderActivity.fromView(SwipeGallery.this).isLargeLayout() && view.getXOffset() < viewWidth / 2) {
                                left = 0;
                            }
                            if (scaledImageStartX_cut + width == viewWidth || (left == 0 && scaledImageStartX_cut == 0)) {
                                bitmap = ReaderHelper.composeBitmap(bitmap, composite, scaledCanvas, left, top);
                            }
                        }
                        if (composite != null)
                            composite.recycle();
                    }
                }
            }


            // The cached page offset follows the window: minus the cut, or centring on an axis
            // where the page is smaller than the screen.
            if (navigationManager != null) {
                Log.d(TAG, "loadScaledImage: before synchronized mPDFOffsetLock");
                synchronized (pdfOffsetLock) {
                    if (pdfOffset == null)
                        pdfOffset = new PointF();
                    pdfOffset.x = -scaledImageStartX_cut;
                    pdfOffset.y = -scaledImageStartY_cut;
                    if (viewWidth < ReaderCommonUIUtils.getRealScreenWidth()) {
                        pdfOffset.x = (ReaderCommonUIUtils.getRealScreenWidth() - viewWidth) / 2f;
                    }
                    if (viewHeight < ReaderCommonUIUtils.getReaderContentHeight()) {
                        pdfOffset.y = (ReaderCommonUIUtils.getReaderContentHeight() - viewHeight) / 2f;
                    }
                }
                Log.d(TAG, "loadScaledImage: after synchronized mPDFOffsetLock");
            }

            // The sharp image is drawn unscaled at the page's on-screen position.
            tileMatrix.reset();
            tileMatrix.postTranslate(translateX, translateY);
            Bitmap a = bitmap;
            ReaderActivity.fromView(SwipeGallery.this).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scaledImageView != null) {
                        // A slot that is no longer the current one does not replace its image; the
                        // bitmap just rendered is not shown.
                        if (scaledImageView != pageViews[currentIndex].scaledImageView) {
                            Log.i(TAG, "mScaledImageView changed, do nothing");
                            return;
                        }
                        Drawable drawable = scaledImageView.getDrawable();
                        if (drawable != null && drawable instanceof BitmapDrawable) {
                            Bitmap oldBitmap = ((BitmapDrawable) drawable).getBitmap();
                            if (oldBitmap != null) {
                                Log.d(TAG, "loadScaledImage: before synchronized oldBitmap");
                                synchronized (oldBitmap) {
                                    oldBitmap.recycle();
                                }
                                Log.d(TAG, "loadScaledImage: after synchronized oldBitmap");
                            }
                        }
                        scaledImageView.setImageBitmap(a);
                        scaledImageView.setImageMatrix(tileMatrix);
                    }
                }
            });
        }

        /**
         * Completion callback of each tile; it drops the hold taken for that tile.
         */
        private void releaseScaledBitmap(final BitmapRef br) {
            Log.d(TAG, "loadScaledImage: before synchronized scaledBitmapRef.getLock() 1");
            synchronized (br.getLock()) {
                br.release("SwipeGallery.loadScaledImage_tile");
            }
            Log.d(TAG, "loadScaledImage: after synchronized scaledBitmapRef.getLock() 1");
        }


        /**
         * Clamps the move so the page keeps in bounds and applies it to both matrices; it does not
         * push them to the views, which centerImage does.
         */
        private void translateView(float dx, float dy) {
            if (contentView == null) {
                return;
            }
            BitWrapper bitWrapper = ((SwipeViewItem) contentView).getBitWrapper();
            if (bitWrapper.getNaturalSize() == null) {
                return;
            }
            final Point scaledSize = getScaledSize(bitWrapper, scale);
            matrix.getValues(matrixValues);

            float translateX = matrixValues[Matrix.MTRANS_X];
            float translateY = matrixValues[Matrix.MTRANS_Y];

            dx = clampPosition(scaledSize.x, ReaderActivity.fromView(SwipeGallery.this).getChapterCount(), dx, translateX, centerX, 0);
            dy = clampPosition(scaledSize.y, ReaderActivity.fromView(SwipeGallery.this).getTotalChapters(), dy, translateY, centerY, 0);
            matrix.postTranslate(dx, dy);
            tileMatrix.postTranslate(dx, dy);
        }

        /**
         * With zoom, the reload runs 100 ms later on the main thread, and any earlier delayed
         * reload of this slot is cancelled so only the latest position loads. Without zoom it
         * reloads at once on the calling thread.
         */
        private void recycleViewDelayed(final int position) {
            if (zoomEnabled) {
                if (uiHandler == null) {
                    uiHandler = new Handler(Looper.getMainLooper());
                } else {
                    uiHandler.removeCallbacksAndMessages(null);
                }
                uiHandler.postDelayed(() -> recycleViewAt(position), 100);
            } else {
                recycleView(position, false);
            }
        }

        private void recycleViewAt(int position) {
            recycleView(position, false);
        }

        /**
         * Loads position into this slot. The adapter gets the old content view for reuse, then the
         * text-box listener is attached. With zoom, a slot loaded for a position other than
         * currentPosition, or when forced, is reset to fit, and the scroll-bar extent is set to
         * the fit size. Reloading the current position of a zoomed slot keeps its zoom.
         */
        private synchronized void recycleView(int position, boolean force) {
            Log.d(TAG, "recycleView: synchronized started");
            if (navigationManager == null) {
                Log.d(TAG, "recycleView: synchronized finished");
                return;
            }
            navigationManager.setPageIndex(currentPosition);

            if (noteIcons != null) {
                // The list is captured now because noteIcons is replaced further down, before the
                // posted cleanup runs.
                final ArrayList views = noteIcons;
                post(() -> recycleNotes(views));
            }

            Log.d(TAG, "recycleView(" + Integer.toHexString(hashCode()) + "): For position: " + position
                    + ", mAdapter = " + adapter + ", mExternalView = " + contentView);
            if (adapter != null) {
                contentView = adapter.getView(position, contentView, content);
                ((SwipeViewItem) contentView).setListener(this::onTextBoxes);
            }
            if (zoomEnabled) {
                if (scaledImageView == null) {
                    scaledImageView = new ScrollImageView(ReaderActivity.fromView(SwipeGallery.this));
                    scaledImageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                if (contentView == null) {
                    Log.d(TAG, "recycleView: synchronized finished");
                    return;
                }
                Log.d(TAG, "recycleView: before synchronized mScaledImageView");

                // Locked on the image view, as resetAllViews is before removing it.
                synchronized (scaledImageView) {
                    final BitWrapper bitWrapper = contentView != null ? ((SwipeViewItem) contentView).getBitWrapper() : null;
                    if ((currentPosition != position || force) && bitWrapper != null) {
                        resetToFit();
                    }
                    if (bitWrapper != null && bitWrapper.getNaturalSize() != null) {
                        float ratio = fitScale(bitWrapper);
                        int w = Math.round(bitWrapper.getNaturalSize().x * ratio);
                        int h = Math.round(bitWrapper.getNaturalSize().y * ratio);
                        scaledImageView.setExtent(w, h);
                        scaledImageView.setMatrix(matrix);
                    }
                }
                Log.d(TAG, "recycleView: after synchronized mScaledImageView");
            }
            if (zoomEnabled && isZoomed()) {
                ReaderActivity.getSettings().setScale(scale, viewWidth, viewHeight);
            }
            // An open book attaches the content and this position's overlays on the UI thread.
            // Otherwise the position counts as past an end: −1 makes 0 the first position, and 12
            // makes 11 the last.
            if (navigationManager.isBookOpen()) {
                noteIcons = navigationManager.getVideoViews(position, false);
                post(this::attachViewsToPage);
            } else {
                Log.w(TAG, "recycleView(" + Integer.toHexString(hashCode())
                        + "): Image is not attached for position: " + position
                        + ". Maybe the page is not loaded?");
                if (contentView != null && contentView.getParent() != null) {
                    post(this::detachExternalView);
                }
                if (position < 0) {
                    firstPosition = position + 1;
                } else {
                    lastPosition = position - 1;
                }
            }
            if (refreshRequested) {
                refreshRequested = false;
            }
            Log.d(TAG, "recycleView: synchronized finished");
        }

        public void requestFocusOnUi() {
            ((Activity) getContext()).runOnUiThread(this::requestFocusOnHolder);
        }

        /**
         * Runs on the UI thread: removes and releases the sharp image view, the content view and
         * the overlays, and stops the delayed reloads; recycleViewDelayed builds a new handler
         * later.
         */
        private void resetAllViews() {
            if (DebugFlags.enabled) {
                Log.d(TAG, "resetAllViews, " + this + " : mExternalView = " + contentView);
            }
            if (zoomEnabled && scaledImageView != null) {
                Log.d(TAG, "resetAllViews: before synchronized mScaledImageView");
                synchronized (scaledImageView) {
                    content.removeView(scaledImageView);
                    scaledImageView = null;
                }
                Log.d(TAG, "resetAllViews: after synchronized mScaledImageView");
            }

            if (contentView != null) {
                content.removeView(contentView);
                ((SwipeViewItem) contentView).releaseRendering();
                ((SwipeViewItem) contentView).cleanUp();
                contentView = null;
            }
            if (noteIcons != null) {
                for (Object noteIcon : noteIcons) {
                    content.removeView((View) noteIcon);
                    ((PageOverlay) noteIcon).release();
                }
                noteIcons.clear();
                noteIcons = null;
            }
            if (uiHandler != null) {
                uiHandler.removeCallbacksAndMessages(null);
                uiHandler = null;
            }
        }

        private void resetAllViewsAndCount(CountDownLatch latch) {
            resetAllViews();
            latch.countDown();
        }

        /**
         * Rebuilds the accessibility text boxes: each box is mapped through the current page
         * matrix to screen coordinates and rounded outward. In two-page display mode a box whose
         * left edge lies past half the gallery width, for example 700 in a 1200-wide gallery, goes
         * to noteRight; the rest go to noteLeft. null only clears them.
         */
        void onTextBoxes(AdobeNativeInterface.TextBox[] boxes) {
            noteLeft.removeAllViews();
            noteRight.removeAllViews();
            if (boxes == null) {
                return;
            }
            ReaderActivity activity = ReaderActivity.fromView(SwipeGallery.this);
            boolean useColumns = activity != null && activity.toggleDisplayMode();
            int sw = SwipeGallery.this.getWidth() / 2;
            for (AdobeNativeInterface.TextBox box : boxes) {
                if (box == null) {
                    continue;
                }
                Rect rect = new Rect(box.rect);
                RectF mapped = new RectF(rect);
                matrix.mapRect(mapped);
                mapped.roundOut(rect);
                if (useColumns && box.rect.left > sw) {
                    addTextBoxView(noteRight, box.text, rect);
                } else {
                    addTextBoxView(noteLeft, box.text, rect);
                }
            }
        }


        /**
         * Applies a panned page's fling step by step on the sharp-image thread. MAX_VALUE in lastX
         * or lastY means not started; when the fling ends or the mode changes, a started run
         * rebuilds the sharp image and returns to MODE_NONE.
         */
        private class ScrollRunnable implements Runnable {
            private int lastX = Integer.MAX_VALUE;
            private int lastY = Integer.MAX_VALUE;

            private void reset() {
                lastX = Integer.MAX_VALUE;
                lastY = Integer.MAX_VALUE;
            }

            @Override
            public void run() {
                if (scroller.computeScrollOffset() && mode == GalleryMode.MODE_DRAG_ANIMATION) {
                    if (lastX == Integer.MAX_VALUE || lastY == Integer.MAX_VALUE) {
                        lastX = scroller.getStartX();
                        lastY = scroller.getStartY();
                        scaledHandler.post(this);
                        return;
                    }
                    // Only the change since the last step is applied, so clamping in translateView
                    // does not build up error.
                    int xc = -lastX + scroller.getCurrX();
                    int yc = -lastY + scroller.getCurrY();

                    translateView(xc, yc);
                    matrix.getValues(matrixValues);

                    lastX = scroller.getCurrX();
                    lastY = scroller.getCurrY();
                    centerImage();

                    scaledHandler.post(this);
                } else {
                    scroller.forceFinished(true);
                    if (lastX != Integer.MAX_VALUE || lastY != Integer.MAX_VALUE) {
                        loadScaledImage();
                        mode = GalleryMode.MODE_NONE;
                    }
                    lastX = Integer.MAX_VALUE;
                    lastY = Integer.MAX_VALUE;
                }
            }
        }

        /**
         * Double-tap zoom animation. Its frames run on the reader executor and end on the UI
         * thread in onPostExecute.
         */
        private class ZoomTask extends AsyncTask<Void, Float, Void> {
            private final int duration =
                    SwipeGallery.this.getResources()
                            .getInteger(IntegerResources.zoom_task_duration_ms);
            private Interpolator interpolator = new DecelerateInterpolator();
            private float startScale;
            private float targetScale;
            private PageView page;
            private float pivotX;
            private float pivotY;

            private ZoomTask(float start, float end, float x, float y, PageView view) {
                startScale = start;
                targetScale = end;
                page = view;
                pivotX = x;
                pivotY = y;
            }

            @Override
            protected Void doInBackground(Void... unused) {
                final ReaderActivity activity = ReaderActivity.fromView(SwipeGallery.this);
                if (activity != null && !activity.isFinishing()) {
                    final float[] tileMatrixValues = new float[9];
                    page.matrix.getValues(page.matrixValues);
                    page.tileMatrix.getValues(tileMatrixValues);
                    // 50 steps per second, each 1000 / 50 = 20 ms apart whatever the duration.
                    // Example: a 300 ms duration gives 15 steps, and the loop runs 16 frames from
                    // 0 to 1.
                    final float steps = duration * 50.0f / 1000.0f;
                    final float dScale = targetScale - startScale;
                    final float focalX = pivotX - page.matrixValues[Matrix.MTRANS_X];
                    final float focalY = pivotY - page.matrixValues[Matrix.MTRANS_Y];
                    // Focal values are the tapped point in page coordinates. The frames move the
                    // view so the point under the bounds' centre travels from the old centre to
                    // the tapped point, scaled to the new zoom, so the tapped point ends up
                    // centred unless centerImage clamps it.
                    final float dFX = focalX * targetScale / startScale - focalX;
                    final float oFX = activity.getChapterCount() / 2f - page.matrixValues[Matrix.MTRANS_X];
                    final float oFY = activity.getTotalChapters() / 2f - page.matrixValues[Matrix.MTRANS_Y];
                    final float dX = oFX - focalX;
                    final float dY = oFY - focalY;
                    final float delay = duration / steps;
                    final float dFY = targetScale * focalY / startScale - focalY;
                    final long sleepMs = (long) delay;
                    for (float i = 0; i <= steps; i += 1.0f) {
                        page.tileMatrix.getValues(tileMatrixValues);
                        page.matrix.getValues(page.matrixValues);
                        final float fRate = interpolator.getInterpolation(i / steps);
                        final float newScale = startScale + dScale * fRate;
                        // Scale is applied as the ratio to the matrix's present scale, so each
                        // frame lands on newScale rather than multiplying up.
                        final float scaleDelta = newScale / page.matrixValues[Matrix.MSCALE_X];
                        final float tileScaleDelta = newScale / (startScale * tileMatrixValues[Matrix.MSCALE_X]);
                        page.scale = newScale;
                        page.matrix.postScale(scaleDelta, scaleDelta);
                        page.tileMatrix.postScale(tileScaleDelta, tileScaleDelta);
                        page.tileMatrix.getValues(tileMatrixValues);
                        page.matrix.getValues(page.matrixValues);
                        final float newX = activity.getChapterCount() / 2f - page.matrixValues[Matrix.MTRANS_X];
                        final float newY = activity.getTotalChapters() / 2f - page.matrixValues[Matrix.MTRANS_Y];
                        final float moveX = -(oFX - (dX * fRate) + (dFX * fRate)) + newX;
                        final float moveY = -(oFY - (dY * fRate) + (fRate * dFY)) + newY;
                        page.matrix.postTranslate(moveX, moveY);
                        page.tileMatrix.postTranslate(moveX, moveY);
                        page.centerImage();
                        try {
                            Thread.sleep(sleepMs);
                        } catch (Exception ex) {
                            if (DebugFlags.enabled) {
                                Log.v(TAG, " [READER] exception in ZoomTask", ex);
                            }
                        }
                    }
                }
                return null;
            }

            /**
             * A page that ended zoomed gets a sharp image and one back at 1 drops it; swipe flags
             * and mode are reset, so new gestures are accepted.
             */
            @Override
            public void onPostExecute(Void v) {
                if (page.isZoomed()) {
                    page.loadScaledImage();
                } else {
                    page.hideScaledImage();
                }
                page.resetScroll();
                page.mode = GalleryMode.MODE_NONE;
                if (zoomEnabled && ReaderActivity.fromView(SwipeGallery.this) != null) {
                    ReaderActivity.fromView(SwipeGallery.this).refreshUi();
                }
            }
        }
    }

    /**
     * Handler on the tap thread that turns page-turn messages into requests in tapQueue for a
     * monitor thread, and holds animationCompleted, the flag every turn path checks. goToNextPage
     * queues 2 and goToPrevPage queues 0; the monitor takes requests in time order.
     */
    private static final class TapHandler extends Handler {
        private final Object animationLock = new Object();
        /**
         * Keyed by System.currentTimeMillis, so two requests in the same millisecond keep only the
         * later one. Also the monitor for wait and notify between taps and the monitor thread.
         */
        private final TreeMap tapQueue = new TreeMap<>();
        private final TapCallback callback;
        private boolean running = true;
        private boolean animationCompleted = true;
        /**
         * Each monitor loop keeps running only while it is the thread stored here, so starting a
         * new one retires the old.
         */
        private volatile Thread monitorThread;

        private TapHandler(Looper looper, TapCallback callback) {
            super(looper);
            this.callback = callback;
        }

        /**
         * Set when a step back would reach the first position, but only on EpdUtils devices for
         * content that is neither PDF nor isDrp().
         */
        private boolean canTapBackward() {
            return callback.isPrevAtFirst() && isEpdNavigable();
        }

        /**
         * Queues a forward request and wakes the monitor unless at the end; isDrp() content starts
         * its overlay first. At the end, left-to-right books release the animation gate and show
         * the end-of-book screen; right-to-left books do nothing. showTool picks addon event 5 or
         * 20.
         */
        private void goToNextPage(boolean showTool) {
            final ReaderActivity activity = callback.getReaderActivity();
            if (activity == null) {
                return;
            }
            activity.updateBookmarkIcon();
            AnalyticsManager.getInstance().contentConsumedData.mPageTurns++;
            Log.d(TAG, "goToNextPage: before synchronized SwipeGalleryTapHandler.this.mTapQueue");
            synchronized (tapQueue) {
                Log.d(TAG, "ChangePage: !isRightEndPage() = " + !callback.isAtEnd());
                if (!callback.isAtEnd()) {
                    if (ReadingProgress.getInstance().isDrp() && !DrpReaderEngine.getInstance().isOverlayVisible() && ReaderActivity.getSharedReader() != null) {
                        ReaderActivity.getSharedReader().startOverlay();
                    }
                    callback.stopAnimation();
                    tapQueue.put(System.currentTimeMillis(), 2);
                    callback.setSingleTapAnimation(true);
                    tapQueue.notify();
                    if (showTool) {
                        activity.getAddOnManager().sendAddonEvent(5);
                    } else {
                        activity.getAddOnManager().sendAddonEvent(20);
                    }
                } else {
                    Log.d(TAG, "goToNextPage !Book.getInstance().isRtl() = " + !ReadingProgress.getInstance().isRightToLeft());
                    if (!ReadingProgress.getInstance().isRightToLeft()) {
                        releaseAnimationLock();
                        callback.showEndOfBook();
                    }
                }
            }
            Log.d(TAG, "goToNextPage: after synchronized SwipeGalleryTapHandler.this.mTapQueue");
        }

        /**
         * Mirror of goToNextPage. At the start, right-to-left books show the end-of-book screen;
         * others on EpdUtils devices, for content that is neither PDF nor isDrp(), have the
         * activity select page 1. showTool picks addon event 6 or 21.
         */
        private void goToPrevPage(boolean showTool) {
            final ReaderActivity activity = callback.getReaderActivity();
            if (activity == null) {
                return;
            }
            if (!callback.isAtStart()) {
                activity.updateBookmarkIcon();
            }
            AnalyticsManager.getInstance().contentConsumedData.mPageTurns++;
            Log.d(TAG, "goToPrevPage: before synchronized SwipeGalleryTapHandler.this.mTapQueue");
            synchronized (tapQueue) {
                Log.d(TAG, "ChangePage: !isLeftEndPage() = " + !callback.isAtStart());
                if (!callback.isAtStart()) {
                    if (ReadingProgress.getInstance().isDrp() && !DrpReaderEngine.getInstance().isOverlayVisible() && ReaderActivity.getSharedReader() != null) {
                        ReaderActivity.getSharedReader().hideAllOverlays();
                    }
                    callback.stopAnimation();
                    tapQueue.put(System.currentTimeMillis(), 0);
                    callback.setSingleTapAnimation(true);
                    tapQueue.notify();
                    if (showTool) {
                        activity.getAddOnManager().sendAddonEvent(6);
                    } else {
                        activity.getAddOnManager().sendAddonEvent(21);
                    }
                } else {
                    Log.d(TAG, "goToPrevPage Book.getInstance().isRtl() = " + ReadingProgress.getInstance().isRightToLeft());
                    if (ReadingProgress.getInstance().isRightToLeft()) {
                        releaseAnimationLock();
                        callback.showEndOfBook();
                    } else if (isEpdNavigable()) {
                        activity.onPageSelected(1, activity.getPagerView());
                    }
                }
            }
            Log.d(TAG, "goToPrevPage: after synchronized SwipeGalleryTapHandler.this.mTapQueue");
        }

        private boolean isEpdNavigable() {
            return EpdUtils.isEnabled() && !ReadingProgress.getInstance().isPdf() && !ReadingProgress.getInstance().isDrp();
        }

        private void hideSpinnerLater() {
            callback.setSpinnerVisible(false);
        }

        private static void hideSpinnerNow(ReaderActivity activity) {
            activity.getPagerView().showSpinner2(false);
        }

        /**
         * Loop of the monitor thread. A request that arrives while a turn is still animating is
         * discarded with the rest of the queue. Otherwise the earliest request runs: it turns when
         * not at that end, or refreshes the page and releases the gate when it is.
         */
        private void startMonitorThread() {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (running && monitorThread == Thread.currentThread()) {
                        Log.d(TAG, "monitorSingleTapRequest: before synchronized mTapQueue 1");
                        boolean pending;
                        synchronized (tapQueue) {
                            pending = tapQueue.size() > 0;
                        }
                        Log.d(TAG, "monitorSingleTapRequest: after synchronized mTapQueue 1");
                        if (pending) {
                            if (!isAnimationCompleted()) {
                                synchronized (tapQueue) {
                                    tapQueue.clear();
                                }
                                continue;
                            }
                            Log.d(TAG, "monitorSingleTapRequest: before synchronized mTapQueue 2");
                            Integer request;
                            synchronized (tapQueue) {
                                if (tapQueue.size() > 0) {
                                    Long key = (Long) tapQueue.firstKey();
                                    request = (Integer) tapQueue.remove(key);
                                } else {
                                    request = null;
                                    pending = false;
                                }
                            }
                            Log.d(TAG, "monitorSingleTapRequest: after synchronized mTapQueue 2");
                            if (request != null && request.intValue() == 2) {
                                callback.setAnimationFlag(true);
                                if (!callback.isAtLast()) {
                                    // The gate closes before moveNext, so touches and new requests
                                    // wait for message 219.
                                    setAnimationCompleted(false);
                                    callback.moveNext();
                                } else {
                                    callback.refreshPage(false);
                                    releaseAnimationLock();
                                }
                            } else if (request != null && request.intValue() == 0) {
                                callback.setAnimationFlag(true);
                                if (!callback.isAtFirst()) {
                                    setAnimationCompleted(false);
                                    // In that case the activity selects page 1 rather than
                                    // stepping the ring back.
                                    if (canTapBackward()) {
                                        callback.getReaderActivity().onPageSelected(1, callback.getReaderActivity().getPagerView());
                                    } else {
                                        callback.movePrevious();
                                    }
                                } else {
                                    callback.refreshPage(false);
                                    releaseAnimationLock();
                                }
                            }
                        }
                        // When idle, clears singleTapAnimation and waits until a request or
                        // stopMonitor notifies, or 30 s pass, then checks running again. A request
                        // queued since the queue was last seen empty is taken at once.
                        if (!pending) {
                            Log.d(TAG, "monitorSingleTapRequest: before synchronized mTapQueue 3");
                            synchronized (tapQueue) {
                                Log.d(TAG, "monitorSingleTapRequest: BEFORE mTapQueue.wait() synchronized");
                                try {
                                    if (tapQueue.size() == 0 && monitorThread == Thread.currentThread()) {
                                        callback.setSingleTapAnimation(false);
                                        tapQueue.wait(30000);
                                    }
                                } catch (InterruptedException iex) {
                                    if (DebugFlags.enabled) {
                                        Log.d(TAG, "SwipeGalleryTapHandler.run: " + iex.getMessage());
                                    }
                                }
                                Log.d(TAG, "monitorSingleTapRequest: AFTER mTapQueue.wait() synchronized");
                            }
                            Log.d(TAG, "monitorSingleTapRequest: after synchronized mTapQueue 3");
                        }
                    }
                }
            }, "MonitoSingleTapThread-[SwipeGallery@" + hashCode() + "]");
            monitorThread.start();
        }

        /**
         * onAnimationEnded runs before the gate opens, so the far slot's reload is queued before a
         * new turn can start, and the notify comes last to wake a turn waiting on fetchLock.
         */
        private void onAnimationDone() {
            Log.d(TAG, "onAnimationEnd: before synchronized SwipeGalleryTapHandler.this.mTapQueue");
            synchronized (tapQueue) {
                if (tapQueue.size() <= 0) {
                    callback.setSingleTapAnimation(false);
                }
            }
            Log.d(TAG, "onAnimationEnd: after synchronized SwipeGalleryTapHandler.this.mTapQueue");
            callback.onAnimationEnded();
            setAnimationCompleted(true);
            callback.setSpinnerVisible(false);
            // Notify the fetch pending thread
            callback.notifyAsyncFetch();
        }

        /**
         * Opens the gate and hides the spinner only when no request is queued; with requests
         * waiting, the monitor still holds the gate.
         */
        private void releaseAnimationLock() {
            boolean isMapEmpty;
            Log.d(TAG, "releaseAnimationLock: before synchronized mTapQueue");
            synchronized (tapQueue) {
                isMapEmpty = tapQueue.size() == 0;
            }
            Log.d(TAG, "releaseAnimationLock: after synchronized mTapQueue");
            if (isMapEmpty) {
                setAnimationCompleted(true);
                callback.getReaderActivity().runOnUiThread(this::hideSpinnerLater);
            }
        }

        /**
         * Each call starts a new monitor thread and wakes an earlier one, which exits once it is
         * no longer the current one, so a tap's notify never goes to it.
         */
        private void startMonitor() {
            running = true;
            // Reopens a gate that was left closed, unless requests are already queued.
            releaseAnimationLock();
            startMonitorThread();
            synchronized (tapQueue) {
                tapQueue.notifyAll();
            }
        }

        /**
         * Clears queued requests, wakes the waiting monitor so it sees running false and exits,
         * opens the gate and hides the spinner on the UI thread.
         */
        private void stopMonitor() {
            running = false;
            Log.d(TAG, "stopMonitorRequest: before synchronized mTapQueue");
            synchronized (tapQueue) {
                tapQueue.clear();
                tapQueue.notify();
            }
            Log.d(TAG, "stopMonitorRequest: after synchronized mTapQueue");
            setAnimationCompleted(true);
            final ReaderActivity activity = callback.getReaderActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(() -> hideSpinnerNow(activity));
            }
        }

        /**
         * Turn codes run here on the tap thread: 7 and 8 forward, 17 and 18 backward, the first of
         * each pair with its tools event, and 219 for the end of a turn animation. Throwables from
         * the switch are printed rather than ending the thread.
         */
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage : " + msg.what + ", hasMessages : " + hasMessages(msg.what));

            // When another message with the same code is still queued, this one is skipped and the
            // later one runs, so bursts collapse.
            if (hasMessages(msg.what)) {
                return;
            }

            final ReaderActivity activity = callback.getReaderActivity();
            activity.updateDrmState();
            activity.updatePageTurnEffect();

            try {
                switch (msg.what) {
                    case 7:
                        goToNextPage(true);
                        break;

                    case 8:
                        goToNextPage(false);
                        break;

                    case 17:
                        goToPrevPage(true);
                        break;

                    case 18:
                        goToPrevPage(false);
                        break;

                    case 219:
                        onAnimationDone();
                        callback.setAnimationFlag(false);
                        break;
                }
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        /**
         * Read and written under animationLock by the UI, tap, monitor and executor threads.
         */
        public boolean isAnimationCompleted() {
            Log.d(TAG, "isAnimationCompleted: before synchronized mAnimationCompleteLock");
            synchronized (animationLock) {
                Log.d(TAG, "isAnimationCompleted: after synchronized mAnimationCompleteLock");
                return animationCompleted;
            }
        }

        public void setAnimationCompleted(boolean completed) {
            Log.d(TAG, "setAnimationCompleted: before synchronized mAnimationCompleteLock");
            synchronized (animationLock) {
                animationCompleted = completed;
            }
            Log.d(TAG, "setAnimationCompleted: after synchronized mAnimationCompleteLock");
        }

        public interface TapCallback {
            ReaderActivity getReaderActivity();

            boolean isAtEnd();

            void setSpinnerVisible(boolean visible);

            boolean isAtLast();

            void notifyAsyncFetch();

            void stopAnimation();

            boolean isAtFirst();

            void onAnimationEnded();

            void setSingleTapAnimation(boolean flag);

            void setAnimationFlag(boolean flag);

            boolean isAtStart();

            void showEndOfBook();

            void moveNext();

            void refreshPage(boolean instantRefresh);

            void movePrevious();

            boolean isPrevAtFirst();
        }

    }

    /**
     * Runs sharp-image renders and pan flings on its own thread. The loading flag lets the touch
     * path hold off panning while a render is in progress.
     */
    private class ScaledImageHandler extends Handler {
        private boolean loading = false;

        public ScaledImageHandler(Looper looper) {
            super(looper);
        }

        /**
         * isAudioBookMode renders as background tiles, so it never reports loading here.
         */
        public boolean isLoading() {
            if (ReaderActivity.fromView(SwipeGallery.this).isAudioBookMode()) {
                return false;
            } else {
                return loading;
            }
        }

        public Message createMessage(Object obj) {
            return obtainMessage(0, obj);
        }

        /**
         * Synchronized with isLoading's callers not locking, so the flag is only a hint; the
         * spinner is hidden after each render.
         */
        @Override
        public synchronized void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage: synchronized started");
            if (msg.what == 0) {
                loading = true;
                final PageView page = (PageView) msg.obj;
                page.loadScaledImage();
                loading = false;
                ReaderActivity.fromView(SwipeGallery.this).getPagerView().showSpinner2(false);
            }
            Log.d(TAG, "handleMessage: synchronized finished");
        }
    }

    /**
     * Gallery-level gestures: taps, double taps, flings, long presses and drags of the whole page.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        private void runFlingRight(final float velocityX) {
            onFlingRight(velocityX);
        }

        private void runFlingLeft(final float velocityX) {
            onFlingLeft(velocityX);
        }

        private void handleBookmarkTap(MotionEvent e) {
            handleSingleTapConfirmed(e);
        }

        /**
         * Runs on the tap thread: an idle gallery passes the tap to the pager view with the page
         * translation; otherwise tap zones decide.
         */
        private void handleSingleTapUp(final ReaderMainView mainView, final MotionEvent event) {
            if (tapHandler.isAnimationCompleted() && !singleTapAnimation && !touched && !dragging) {
                final float[] matrixValues = pageViews[currentIndex].matrixValues;
                Log.d(TAG, "onSingleTapConfirmedInExecutor -> mainView.onSingleTapUp");
                mainView.onSingleTapUpEvent(event, 1f, 1f, new PointF(
                        matrixValues[Matrix.MTRANS_X],
                        Math.round(matrixValues[Matrix.MTRANS_Y])
                ));
            } else {
                Log.d(TAG, "onSingleTapConfirmedInExecutor -> SwipeGallery.this.processOnSingleTapUp");
                processOnSingleTapUp(event);
            }
        }

        /**
         * Runs on the reader executor. A forward fling is ignored while the page sits scrolled
         * toward the next page and the velocity points back. The negated velocity becomes the
         * fling offset, which blocks computeScrollDirection and shortens the slide in startFling,
         * before message 7 is sent.
         */
        @WorkerThread
        private void onFlingLeft(float velocityX) {
            if (pageViews[currentIndex].currentScrollX() > 0 && velocityX > 0) {
                return;
            }
            if (nextFlingOk) {
                flingRunner.offset = (int) -velocityX;
                if (!sendTapMessage(7)) {
                    Log.w(TAG, "onFlingLeft: Failed to sendMessage: 7");
                }
                nextFlingOk = true;
                prevFlingOk = true;
            }
        }

        /**
         * Mirror for backward flings: the velocity is stored as the fling offset and message 17 is
         * sent.
         */
        @WorkerThread
        private void onFlingRight(float velocityX) {
            if (pageViews[currentIndex].currentScrollX() < 0 && velocityX < 0) {
                return;
            }
            if (prevFlingOk) {
                flingRunner.offset = (int) velocityX;
                if (!sendTapMessage(17)) {
                    Log.w(TAG, "onFlingRight: Failed to sendMessage: 17");
                }
                nextFlingOk = true;
                prevFlingOk = true;
            }
        }

        /**
         * Runs on the single executor. Checks, in order: bookmark availability, the bookmark
         * touch, minimal-tools mode, gesture handling and mode, and links at the tap; anything
         * left goes to the tap thread. A drag ending in MODE_DRAG_ANIMATION is stopped by the tap
         * instead.
         */
        private boolean handleSingleTapConfirmed(MotionEvent event) {
            Log.v(TAG, "onSingleTapConfirmedInExecutor: " + getMode());
            if (ReaderActivity.fromView(SwipeGallery.this).isBookmarkAvailable()) {
                return true;
            }
            final ReaderMainView mainView = ReaderActivity.fromView(SwipeGallery.this).getPagerView();
            if (mainView == null) {
                Log.w(TAG, "onSingleTapConfirmed: null ReaderMainView");
                return true;
            }
            boolean toggled = mainView.handleBookmarkTouch(event,
                    (MotionEvent e) -> isClickInBookmarkRegion(e)
            );
            if (ReaderActivity.fromView(SwipeGallery.this).isMinToolsMode()) {
                if (!toggled) {
                    Log.d(TAG, "onSingleTapConfirmedInExecutor -> Constants.ADDON_EVENT.ON_SCROLL");
                    ReaderActivity.fromView(SwipeGallery.this).getAddOnManager().sendAddonEvent(14);
                }
                return true;
            }
            if (!ReaderActivity.fromView(SwipeGallery.this).isHandleUserGestures()
                    || getMode() == GalleryMode.MODE_DRAG) {
                return false;
            }

            if (getMode() == GalleryMode.MODE_DRAG_ANIMATION) {
                pageViews[currentIndex].mode = GalleryMode.MODE_NONE;
                return true;
            }

            if (tapHandler.isAnimationCompleted()
                    && !singleTapAnimation
                    && !touched
                    && !dragging) {
                final int x = Math.round(event.getX());
                final int y = Math.round(event.getY());
                if (y >= 0 && !ReaderActivity.fromView(SwipeGallery.this).isMinToolsMode()) {
                    if (mainView.isLinkAt(x, y, true)) {
                        return true;
                    }
                }
            }
            if (toggled) {
                return true;
            }
            tapHandler.post(() -> handleSingleTapUp(mainView, event)
            );
            return true;
        }

        /**
         * Zooms the current page when zoom is on and no animation or turn runs; otherwise the
         * result says whether the tap hit the bookmark area. doubleTapped is set even when the tap
         * is then rejected.
         */
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (DebugFlags.enabled) {
                Log.d(TAG, "onDoubleTap");
            }

            doubleTapped = true;
            if (!ReaderActivity.fromView(SwipeGallery.this).isHandleUserGestures()) {
                return false;
            }
            if (zoomLocked) {
                return false;
            }

            final GalleryMode mode = getMode();
            if (zoomEnabled
                    && mode != GalleryMode.MODE_ZOOM_ANIMATION
                    && mode != GalleryMode.MODE_DRAG_ANIMATION
                    && tapHandler.isAnimationCompleted()) {
                // Clear highlights
                ReaderActivity.fromView(SwipeGallery.this).getPagerView().clearAllHighlightSelection();
                pageViews[currentIndex].startZoomAnimation(e.getX(), e.getY());
                return true;
            }
            return ReaderActivity.fromView(SwipeGallery.this)
                    .getPagerView()
                    .isInBookmarkArea(e);
        }

        /**
         * Flings within 1 s of the last one are swallowed. Vertical flings send addon event 18. A
         * horizontal fling moving at most 300 px vertically and over 10 px sideways turns the page
         * on the reader executor, and an idle gallery also passes the fling to the pager view.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final boolean debug = DebugFlags.enabled;
            if (debug) {
                Log.d(TAG, "onFling: Mode = " + getMode()
                        + ", e2 action = " + (e2 != null ? (Object) Integer.valueOf(e2.getAction()) : "null"));
            }
            if (System.currentTimeMillis() - lastFlingTime < 1000) {
                Log.i(TAG, "onFling rejected");
                return true;
            } else {
                lastFlingTime = System.currentTimeMillis();
            }
            if (ReaderCommonUIUtils.isVerticalFling(e1, e2, velocityX, velocityY)
                    && !ReaderActivity.fromView(SwipeGallery.this).isMinToolsMode()) {
                ReaderActivity.fromView(SwipeGallery.this).getAddOnManager().sendAddonEvent(18);
                if (debug) {
                    Log.d(TAG, "onFling: Downward swipe, send event ADDON_EVENT.ON_SHOW");
                }
                return true;
            }

            if (!ReaderActivity.fromView(SwipeGallery.this).isHandleUserGestures()
                    || e1 == null
                    || e2 == null
                    || e2.getPointerCount() > 1
                    || getMode() == GalleryMode.MODE_ZOOM
                    || getMode() == GalleryMode.MODE_ZOOM_ANIMATION) {
                if (debug) {
                    Log.d(TAG, "onFling: Reject, mode = " + getMode());
                }
                return false;
            }

            if (!overlayShown) {
                navigationManager.toggleToolbar();
                overlayShown = true;
            }

            if (ReaderActivity.fromView(SwipeGallery.this).isSearchBarMode()) {
                if (debug) {
                    Log.d(TAG, "onFling: isModeSearch");
                }
                ReaderActivity.fromView(SwipeGallery.this).getAddOnManager().sendAddonEvent(14);
                return true;
            }
            if (!ReaderActivity.fromView(SwipeGallery.this).getPagerView().isHighlightOrWord()) {
                ReaderActivity.fromView(SwipeGallery.this).getAddOnManager().sendAddonEvent(14);
                if (Math.abs(e1.getY() - e2.getY()) <= 300) {
                    final float us = velocityX;
                    if (e2.getX() - e1.getX() > 10 && Math.abs(velocityX) > 1.0f) { //fling right
                        ReaderApplication.getExecutor().execute(() -> this.runFlingRight(us));
                    }
                    if (e1.getX() - e2.getX() > 10 && Math.abs(velocityX) > 1.0f) { // fling left
                        ReaderApplication.getExecutor().execute(() -> this.runFlingLeft(us));
                    }
                }
            }
            if (tapHandler.isAnimationCompleted()
                    && !singleTapAnimation) {
                return ReaderActivity.fromView(SwipeGallery.this).getPagerView().onFling(e1, e2, velocityX, velocityY);
            }
            return true;
        }

        /**
         * Snaps any dragged page back first unless in highlight mode. In isAudioBookMode it is
         * ignored while tiles are queued; otherwise an idle gallery passes the press to the pager
         * view on the UI thread.
         */
        @Override
        public void onLongPress(final MotionEvent event) {
            if (!ReaderActivity.fromView(SwipeGallery.this).isHandleUserGestures()
                    || (getMode() != GalleryMode.MODE_NONE && getMode() != GalleryMode.MODE_SCROLL)) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "onLongPress: REJECT, mode = " + getMode());
                }
            } else {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "onLongPress");
                }
                if (!tapHandler.isAnimationCompleted() && singleTapAnimation) {
                    return;
                }

                if (!ReaderActivity.fromView(SwipeGallery.this).getPagerView().isHighlightOrWord()) {
                    Log.d(TAG, "onLongPress: before synchronized mGestureLock");
                    synchronized (gestureLock) {
                        direction = 0;
                        processGesture();
                    }
                    Log.d(TAG, "onLongPress: after synchronized mGestureLock");
                }
                if (ReaderActivity.fromView(SwipeGallery.this).isAudioBookMode()) {
                    if (PriorityThreadPool.getInstance().getQueue().size() > 0) {
                        Log.i(TAG, "ignore long press due to tile loading queue size " + PriorityThreadPool.getInstance().getQueue().size());
                        return;
                    }
                }

                if (tapHandler.isAnimationCompleted()
                        && !singleTapAnimation
                        && !touched
                        && !dragging) {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final float[] matrixValues = pageViews[currentIndex].matrixValues;
                            ReaderActivity.fromView(SwipeGallery.this).getPagerView()
                                    .onLongPress(event, 1f, 1f, new PointF(
                                            matrixValues[Matrix.MTRANS_X],
                                            Math.round(matrixValues[Matrix.MTRANS_Y])));
                        }
                    });
                }
            }
        }

        /**
         * Drags the whole ring with the finger. The drag must be mostly horizontal, single-finger,
         * allowed in its direction and in MODE_NONE or MODE_SCROLL, with no turn animating. Travel
         * is capped at width / animDuration × elapsed: width 1000 and 200 ms allow 5000 px per
         * second, so 500 px 100 ms into the drag.
         */
        @Override
        public boolean onScroll(final MotionEvent e1, MotionEvent e2, float distanceX, final float distanceY) {
            ReaderActivity.fromView(SwipeGallery.this).getPagerView().onScrollHighlight(e1, e2, distanceX, distanceY);

            if (!ReaderActivity.fromView(SwipeGallery.this).isHandleUserGestures()
                    || !delayEnabled
                    || e1 == null
                    || e2 == null
                    || e2.getPointerCount() > 1
                    || Math.abs(e1.getX() - e2.getX()) < Math.abs(e1.getY() - e2.getY())
                    || (!nextFlingOk && !prevFlingOk)
                    || (getMode() != GalleryMode.MODE_NONE && getMode() != GalleryMode.MODE_SCROLL)) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "onScroll: Reject, mode = " + getMode());
                }
                return false;
            }

            if (!tapHandler.isAnimationCompleted()) {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "Reject due to animation is incomplete, mode = " + getMode());
                }
                return false;
            }

            if (!overlayShown) {
                navigationManager.toggleToolbar();
                overlayShown = true;
            }
            if (!ReaderActivity.fromView(SwipeGallery.this).getPagerView().isHighlightOrWord()) {
                ReaderActivity.fromView(SwipeGallery.this).hideActionBar();
            }
            ReaderActivity.fromView(SwipeGallery.this).getAddOnManager().sendAddonEvent(14);
            if (e2.getAction() == MotionEvent.ACTION_MOVE && !ReaderActivity.fromView(SwipeGallery.this).getPagerView().isHighlightOrWord()) {
                onScrollEnd();
                if (!singleTapAnimation && !dragging) {
                    lastScrollTime = System.currentTimeMillis();
                }
                long scrollDelta = System.currentTimeMillis() - lastScrollTime;
                float maxDelta = width / (animDuration / 1000f) * (scrollDelta / 1000f);
                float currentScrollDelta = e1.getX() - e2.getX();
                currentScrollDelta = (currentScrollDelta < maxDelta * -1) ? maxDelta * -1 : currentScrollDelta;
                currentScrollDelta = (currentScrollDelta > maxDelta) ? maxDelta : currentScrollDelta;
                boolean debug = DebugFlags.enabled;
                if (debug) {
                    Log.d(TAG, "onScroll: currentScrollDelta = " + currentScrollDelta);
                }
                if (currentScrollDelta <= 0 && !prevFlingOk) {
                    if (debug) {
                        Log.d(TAG, "onScroll: Reject, currentScrollDelta = " + currentScrollDelta + ", mIsPrevFlingOk = " + prevFlingOk);
                    }
                    return false;
                }
                if (currentScrollDelta >= 0 && !nextFlingOk) {
                    if (debug) {
                        Log.d(TAG, "onScroll: Reject, currentScrollDelta = " + currentScrollDelta + ", mIsNextFlingOk = " + nextFlingOk);
                    }
                    return false;
                }
                if (!singleTapAnimation && !dragging) {
                    if (debug) {
                        Log.d(TAG, "onScroll: Set mIsTouched/mIsDrag true");
                    }
                    // Only the first accepted move of a drag records the start scroll and resets
                    // direction; later moves add to it.
                    touched = true;
                    dragging = true;
                    direction = 0;
                    startScrollX = pageViews[currentIndex].currentScrollX();
                }
                pageViews[currentIndex].mode = GalleryMode.MODE_SCROLL;
                // The offset is clamped to ±width, so the neighbour can at most fill the screen.
                int newOffset = Math.round(startScrollX + currentScrollDelta);
                newOffset = newOffset >= width ? width : newOffset;
                newOffset = newOffset <= width * -1 ? width * -1 : newOffset;
                pageViews[0].moveViews(newOffset, 0, currentIndex);
                pageViews[1].moveViews(newOffset, 0, currentIndex);
                pageViews[2].moveViews(newOffset, 0, currentIndex);
                if (debug) {
                    Log.d(TAG, "onScroll: success");
                }
                return true;
            } else {
                if (DebugFlags.enabled) {
                    Log.d(TAG, "Reject, e2 action = " + e2.getAction() + ", is highlight mode? " + ReaderActivity.fromView(SwipeGallery.this).getPagerView().isHighlightOrWord());
                }
                return false;
            }
        }

        @Override
        public void onShowPress(MotionEvent e) {
            ReaderActivity.fromView(SwipeGallery.this).getPagerView().onShowPress(e);
        }

        /**
         * The tap is handled on the single executor, in order with other taps.
         */
        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e) {
            Log.d(TAG, "onSingleTapConfirmed");
            executor.execute(() -> handleBookmarkTap(e));
            return true;
        }

        /**
         * In minimal-tools mode a tap outside the bookmark region hides the tools; returning false
         * lets the detector continue to confirm the tap.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (DebugFlags.enabled) {
                Log.d(TAG, "onSingleTapUp");
            }
            if (ReaderActivity.fromView(SwipeGallery.this).isMinToolsMode()) {
                if (!isClickInBookmarkRegion(event)) {
                    ReaderActivity.fromView(SwipeGallery.this).setMinToolsVisible(false);
                }
            }
            return false;
        }

    }

    /**
     * State of one slide: the ring index it moves to, start and target scroll and their distance.
     * FlingRunner steps it and finishScroll settles it.
     */
    private class ScrollAnimation extends Animation {
        private Interpolator interpolator = new AccelerateInterpolator(1.0f);
        private boolean running = false;
        private int index = 0;
        private int startX = 0;
        private int targetX = 0;
        private int distance = 0;

        /**
         * Moves every slot except the one on the far side, which would otherwise jump across the
         * screen during the slide.
         */
        private void updateScroll(double percent, int newScroll, int pageIndex) {
            if (distance > 0 && pageIndex != nextIndexOf(index)
                    || distance < 0 && pageIndex != prevIndexOf(index)) {
                pageViews[pageIndex].moveViews(newScroll, 0, index);
            }
        }

        /**
         * Puts all slots exactly at their targets, flashes the strips on EpdUtils devices, and
         * clears the fling offset and the toolbar mark.
         */
        private void finishScroll() {
            pageViews[0].scrollToOffset(targetX, 0, index);
            pageViews[1].scrollToOffset(targetX, 0, index);
            pageViews[2].scrollToOffset(targetX, 0, index);
            if (shouldUseEpdScroll()) {
                showOverlayViews();
            }
            if (flingRunner != null) {
                flingRunner.offset = 0;
            }
            overlayShown = false;
            running = false;
        }

        /**
         * Slide to newIndex. If a slide toward a different index is still marked running in the
         * same direction while the gate is open, all slots first jump to that slide's target.
         * Example: width 1000 with the new slot at −1000 gives distance 1000.
         */
        private void startScroll(int newIndex) {
            if (index != newIndex) {
                if (running && tapHandler.isAnimationCompleted()) {
                    int animDirection = newIndex == prevIndexOf(index) ? 1 : -1;
                    int scrollDirection = distance < 0 ? 1 : -1;
                    if (scrollDirection == animDirection) {
                        pageViews[0].scrollToOffset(targetX, 0, index);
                        pageViews[1].scrollToOffset(targetX, 0, index);
                        pageViews[2].scrollToOffset(targetX, 0, index);
                    }
                }
                index = newIndex;
            }
            startX = pageViews[index].currentScrollX();
            targetX = getOffsetFor(index, index);
            distance = targetX - startX;
            setDuration(animDuration);
            setInterpolator(interpolator);
            running = true;
            flingRunner.startFling(distance);
        }
    }

    /**
     * Steps a slide on the UI thread by posting itself until the travelled distance reaches the
     * slide's start offset, then finishes and sends message 219.
     */
    private class FlingRunner implements Runnable {
        private int offset;
        private boolean finished;
        private SwipeScroller scroller = new SwipeScroller(SwipeGallery.this.getContext());

        private void stopFling(boolean triggerEnd) {
            scroller.setFinished(true);
            if (triggerEnd) {
                flingEnd();
            }
        }

        /**
         * While the slide still has a distance it starts again with that distance; otherwise it
         * settles and sends message 219.
         */
        private void flingEnd() {
            if (scrollAnimation.distance != 0) {
                startFling(scrollAnimation.distance);
            } else {
                finished = true;
                scrollAnimation.finishScroll();
                sendTapMessage(219);
            }
        }

        private void cancelFling() {
            removeCallbacks(this);
        }

        /**
         * Duration scales with distance: animDuration × (|distance| × 1000 / width), passed as
         * that value / 1000 ms. Example: 200 ms and a full 1000 px give 200 ms, and 500 px give
         * 100 ms. A fling divides it by 1.25, and a snap-back (direction 0) triples it.
         */
        private void startFling(int velocityX) {
            if (velocityX == 0) {
                return;
            }
            int multiplier = direction != 0 ? velocityX * -1 * direction : velocityX;
            cancelFling();
            if (width == 0) {
                if (!tapHandler.isAnimationCompleted()) {
                    sendTapMessage(219);
                }
                return;
            }
            int animationDuration = animDuration * (Math.abs(multiplier) * 1000 / width);

            if (flingRunner.offset != 0) {
                animationDuration = (int) (animationDuration / 1.25f);
            } else if (direction == 0) {
                animationDuration *= 3;
            }
            scroller.startScroll(0, 0, multiplier, 0, animationDuration / 1000);
            post(this);
        }

        /**
         * Stops once the travel reaches the start offset's size; before that it moves the slots to
         * start + travel, with travel's sign set by direction.
         */
        private void setOffsetInternal(int travelled) {
            if (scrollAnimation != null && Math.abs(travelled) < Math.abs(scrollAnimation.startX)) {
                int start;
                if (direction != 0) {
                    start = scrollAnimation.startX;
                    travelled = travelled * -1 * direction;
                } else {
                    start = scrollAnimation.startX;
                }
                int newScroll = start + travelled;
                for (int k = 0; k < 3; k++) {
                    scrollAnimation.updateScroll(0.0d, newScroll, k);
                }
            } else {
                finished = true;
            }
        }

        /**
         * finished is reset before each step so only this step's offset decides whether the slide
         * ends.
         */
        @Override
        public void run() {
            boolean more = scroller.computeOffset();
            int currX = scroller.getCurrentPos();
            finished = false;
            setOffsetInternal(currX);
            if (more && !finished) {
                post(this);
            } else if (!finished) {
                stopFling(true);
            } else if (scrollAnimation != null) {
                scrollAnimation.finishScroll();
                sendTapMessage(219);
            }
        }
    }

    /**
     * Image view for the sharp zoomed image whose scroll bars show which part of the scaled page
     * is on screen.
     */
    private class ScrollImageView extends ImageView {
        private int contentHeight = 1;
        private int contentWidth = 1;
        private float offsetX = 1.0F;
        private float offsetY = 1.0F;
        private float scaledHeight = 1.0F;
        private float scaledWidth = 1.0F;

        private ScrollImageView(Context context) {
            super(context);
            setHorizontalScrollBarEnabled(true);
            setVerticalScrollBarEnabled(true);
        }

        /**
         * Page extent at fit scale; setMatrix scales it by the current zoom.
         */
        private void setExtent(int width, int height) {
            contentWidth = width;
            contentHeight = height;
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScrollImageView.this.awakenScrollBars(Integer.MAX_VALUE);
                }
            });
        }

        /**
         * Takes the page's translation and scale; the scroll bars are woken on the UI thread with
         * a start delay of Integer.MAX_VALUE, so they do not begin to fade.
         */
        private void setMatrix(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            offsetX = Math.abs(values[Matrix.MTRANS_X]);
            offsetY = Math.abs(values[Matrix.MTRANS_Y]);
            scaledWidth = contentWidth * Math.abs(values[Matrix.MSCALE_X]);
            scaledHeight = contentHeight * Math.abs(values[Matrix.MSCALE_Y]);
            ((Activity) getContext()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ScrollImageView.this.awakenScrollBars(Integer.MAX_VALUE);
                }
            });
        }

        /**
         * Visible fraction of the scaled width. Example: scaled width 3000 and view width 1000
         * give a third of the range, and offset 1500 puts it at half.
         */
        @Override
        protected int computeHorizontalScrollExtent() {
            return Math.round(computeHorizontalScrollRange() * getWidth() / scaledWidth);
        }

        @Override
        protected int computeHorizontalScrollOffset() {
            return Math.round(computeHorizontalScrollRange() * offsetX / scaledWidth);
        }

        @Override
        protected int computeVerticalScrollExtent() {
            return Math.round(computeVerticalScrollRange() * getHeight() / scaledHeight);
        }

        @Override
        protected int computeVerticalScrollOffset() {
            return Math.round(computeVerticalScrollRange() * offsetY / scaledHeight);
        }
    }
}
