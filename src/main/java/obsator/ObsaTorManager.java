/*
 * Drives a fast page-flip mode for an e-ink reader: a key held down long enough switches from
 * normal page turns to drawing pre-rendered page bitmaps onto an overlay surface. Key-down and
 * key-up counts decide, on each press or release, whether to turn one page after a short delay,
 * send a different handler message for a quick double press, start fast mode, or add another flip.
 * Each flip runs on a timer thread, is posted to a handler, and draws one of three rotating
 * bitmaps with a page-number line. Leaving fast mode fills in the footer texts, then hides the
 * overlay and asks for a full e-ink refresh after a delay.
 */
package obsator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.ui.ObsaTorView;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;

import app.display.DisplayDimens;
import app.reader.ReadingProgress;
import app.resources3.Dimensions;
import app.resources3.ResourceIds;
import app.resources3.StringResources;
import resources.Strings;
import app.support.BitmapRef;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the flip state for one reader activity; the activity is only weakly referenced, so most
 * entry points return early once it has been collected.
 */
public class ObsaTorManager {

    private static final String TAG = "ObsaTorManager";

    /**
     * Three bitmap slots reused in rotation, so at most three page bitmaps exist at a time.
     */
    private static final int PAGE_COUNT = 3;
    /**
     * Guarded by its own monitor, because getPage and cacheThread both fill empty slots.
     */
    private final BitmapRef[] pages = new BitmapRef[PAGE_COUNT];
    private ObsaTorView flipView;
    private final FlipListener listener;
    /**
     * Weak so the manager does not keep the activity alive; every use goes through get() and a
     * null check.
     */
    private final WeakReference activityRef;

    private boolean isFastMode = false;
    /**
     * startObsaTor clears this, and only an unpaused refreshAfterFlipMode sets it again.
     */
    private boolean fullRefreshPending = true;

    private int pageIndex;
    private int width;
    private int height;
    private ViewGroup parentView;
    private String pageInfoText;
    private int infoOffset;
    private int dragOffset;

    /**
     * Milliseconds onChangePage waits after a single press and release before turning the page,
     * leaving room for a second press.
     */
    private long flipDelay = 300;
    private Timer timer;
    private Handler handler;

    /**
     * Static, so it is shared by every instance; onChangePage replaces it on each first release
     * and cancels it on a quick second release.
     */
    private static Timer flipTimer;
    /**
     * keyDownCount increased when user presses next/prev button.
     */
    private int keyDownCount = 0;

    /**
     * keyUpCount increased when user releases next/prev button.
     */
    private int keyUpCount = 0;

    /**
     * Time of the last flip actually drawn, used by performFlip to drop frames that come too soon.
     */
    private long lastFlipTime = 0;

    /**
     * Matches the RGB_565 format set on the overlay surface, so the bitmaps need no conversion
     * when drawn.
     */
    private Bitmap.Config pixelFormat = Bitmap.Config.RGB_565;

    /**
     * context must be a ReaderActivity, or the cast throws. The default handler is bound to the
     * Looper of the constructing thread until setHandler replaces it.
     */
    public ObsaTorManager(Context context, ViewGroup parent, int width, int height, FlipListener listener) {

        activityRef = new WeakReference((ReaderActivity) context);
        this.width = width;
        this.height = height;
        this.listener = listener;
        parentView = parent;
        handler = new Handler();
        setupFlipView(context);
        timer = new Timer("ObsaTor");
    }

    /** The flips are drawn on this handler's thread: the reader's page handler registers itself. */
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void hideFlipView() {
        if (flipView != null) {
            flipView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns early after onDestroy, since the view is then null. If the reader is paused, the
     * view is hidden but no refresh is made.
     */
    private void refreshAfterFlipMode(ReaderActivity activity) {
        final ObsaTorView view = flipView;
        if (view == null) {
            return;
        }
        // Hiding changes a view, so it must run on the UI thread; this method itself runs on
        // whichever handler leaveObsaTorMode was given.
        activity.runOnUiThread(ObsaTorManager.this::hideFlipView);

        Log.d(TAG, "leaveObsaTorMode: Do full refresh. IsReaderPaused? " + activity.isReaderPaused());
        if (!activity.isReaderPaused()) {

            fullRefreshPending = true;
            EpdUtils.fullRefreshAfter(view.getRootView(), true, 0);

            // The full refresh has just been requested here, so the pending global flag is cleared
            // to avoid a second one.
            EpdUtils.setNeedToFullRefresh(false);
        }
    }

    private void resetKeyCounts() {
        keyDownCount = 0;
        keyUpCount = 0;
    }

    private void changePage(boolean isNext) {
        Log.d(TAG, "ChangePage: goToNext = " + isNext);

        ReaderActivity activity = (ReaderActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // The next and previous cases send message codes 8 and 18.
        activity.sendHandlerMessage(isNext ? 8 : 18, 0, 0, null);
    }

    private BitmapRef getNextPage() {

        return getPage(0);
    }

    /**
     * pageIndex is advanced before the slot is chosen, so after startObsaTor sets it to 0 the
     * frames use slots 1, 2, 0, 1 and so on. A missing slot is created lazily at the current width
     * × height, and setDragOffset may have shrunk the height since.
     */
    private BitmapRef getPage(int dir /*diretion: 0 - next, 1 - prev*/) {

        if (dir == 0) {
            ReaderActivity.getSettings().isDirty();
        }
        else {
            ReaderActivity.getSettings().isAnnotating();
        }

        pageIndex++;
        Log.d(TAG, " direction = " + dir);
        BitmapRef pageRef;
        // Locks the slot array so a slot is never created twice when the cache thread fills it at
        // the same moment.
        synchronized (pages) {
            pageRef = pages[pageIndex % PAGE_COUNT];
            if (pageRef == null) {
                pageRef = BitmapRef.create(
                    Bitmap.createBitmap(width, height, pixelFormat), "(field) ObsaTorManager.getPage");
                pages[pageIndex % PAGE_COUNT] = pageRef;
            }
        }

        // Hands the chosen bitmap to the settings object under the bitmap's own lock, the same
        // lock performFlip takes while drawing.
        synchronized (pageRef.getLock()) {
            ReaderActivity.getSettings().setRenderHandler(pageRef);
        }

        return pageRef;
    }

    /**
     * Builds the number, a separator string resource and the total, e.g. page 10 of 250 gives "10
     * <separator> 250". It uses the same page-number lookup as getPagesLeftText.
     */
    private String buildPageInfo() {

        AppCompatActivity activity = (ReaderActivity) activityRef.get();
        if (activity == null) {
            return "";
        }

        String currentPagePosition = ReaderActivity.getSettings().getLastError();
        int currentPageNumber = (int) ReaderActivity.getSettings().getDoubleSetting(currentPagePosition) + 1;
        int totalPageCount = ReadingProgress.getInstance().getTotalPageCount();

        StringBuilder sb = new StringBuilder();
        sb.append(currentPageNumber);
        sb.append(" ");
        sb.append(activity.getResources().getString(Strings.accessibility_nav_text_of_between_page_numbers));
        sb.append(" ");
        sb.append(totalPageCount);

        return sb.toString();
    }

    private BitmapRef getPrevPage() {

        return getPage(1);
    }

    /**
     * Lets a Timer thread start a flip; the task only posts work through scheduleFlip and draws
     * nothing itself.
     */
    private TimerTask createFlipTask(final int dir /*diretion: 0 - next, 1 - prev*/) {

        return new TimerTask() {
            public void run() {
                scheduleFlip(dir);
            }
        };
    }

    private void setupFlipView(Context context) {

        // The overlay sits above the reader's window and stays invisible until drawn into; the
        // holder callbacks only log, apart from surfaceCreated.
        flipView = new ObsaTorView(context);
        flipView.setZOrderOnTop(true);
        flipView.setZOrderMediaOverlay(true);
        flipView.getHolder().setFormat(PixelFormat.RGB_565);
        flipView.setVisibility(View.INVISIBLE);
        flipView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "surfaceCreated visible = " + flipView.getVisibility() + " mIsFastMode = " + isFastMode);
                // Asks the parent to leave the surface's area transparent so the surface below it
                // shows through.
                parentView.requestTransparentRegion(flipView);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
                Log.d(TAG, "surfaceChanged visible = " + flipView.getVisibility() + " mIsFastMode = " + isFastMode);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                Log.d(TAG, "surfaceDestroyed visible = " + flipView.getVisibility() + " mIsFastMode = " + isFastMode);
            }
        });

        // Added at the size the manager was built with; later setDragOffset calls shrink only new
        // bitmaps, not this view.
        parentView.addView(flipView, width, height);
    }

    private boolean canObsaTor() {

        // No fast flipping for DRP content while its overlay is hidden, nor for PDF
        if (ReadingProgress.getInstance().isDrp()
                && !DrpReaderEngine.getInstance().isOverlayVisible()) {
            return false;
        }
        return !ReadingProgress.getInstance().isPdf();
    }

    /**
     * Draws nothing when fast mode is off, so posts still queued after leaveObsaTorMode do no
     * harm. It also skips frames that come within DisplayDimens.getPageOffset() ms of the last
     * one. The bitmap is released whether or not the frame was drawn.
     */
    private void performFlip(int dir /*diretion: 0 - next, 1 - prev*/) {

        long tC = System.currentTimeMillis();
        if (!isFastMode) return;
        long t = DisplayDimens.getPageOffset();
        // Throttle example: with an offset of 100 ms, calls at 0, 60 and 130 ms draw the first and
        // third frames only, because lastFlipTime moves only when a frame is not skipped.
        if (tC - lastFlipTime < t) return;
        lastFlipTime = tC;

        pageInfoText = buildPageInfo();

        if (dir == 0) {

            BitmapRef btmRef = getNextPage();
            synchronized (btmRef.getLock()) {
                Bitmap btm = btmRef.getBitmap("ObsaTorManager.flip_next");
                if (btm == null || btm.isRecycled()) {
                    Log.w(TAG, "bitmap == null || bitmap.isRecycled()");
                }
                else {

                    flipView.drawFrame(btm, pageInfoText, infoOffset, dragOffset);
                }
                btmRef.release("ObsaTorManager.flip_next");
            }
        } else {
            BitmapRef btmRef = getPrevPage();
            synchronized (btmRef.getLock()) {
                Bitmap btm = btmRef.getBitmap("ObsaTorManager.flip_prev");
                if (btm == null || btm.isRecycled()) {
                    Log.w(TAG, "bitmap == null || bitmap.isRecycled()");
                }
                else {
                    flipView.drawFrame(btm, pageInfoText, infoOffset, dragOffset);;
                }
                btmRef.release("ObsaTorManager.flip_prev");
            }
        }
    }

    /**
     * The given handler runs the delayed refresh. The footer shows the last pageInfoText drawn in
     * fast mode, so it is stale if no flip ran since the last start.
     */
    public void leaveObsaTorMode(Handler handler) {

        Log.d(TAG, "leaveObsaTorMode");
        ReaderActivity activity = (ReaderActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        View container = activity.getFooterInfoLayout();

        if(container != null) {

            TextView pageInfo = (TextView)container.findViewById(ResourceIds.reader_page_info);
            if(pageInfo != null)
            {
                pageInfo.setText(pageInfoText);
            }

            TextView pageLeft = (TextView)container.findViewById(ResourceIds.reader_page_progress_info);
            if(pageLeft != null)
            {
                pageLeft.setText(getPagesLeftText());
            }

            TextView timeLeftInChapter = (TextView)container.findViewById(ResourceIds.reading_speed_in_chapter_info);
            if(timeLeftInChapter != null)
            {
                timeLeftInChapter.setText(activity.getString(Strings.learning_reading_speed));
            }

            TextView timeLeftInBook = (TextView)container.findViewById(ResourceIds.reading_speed_in_book_info);
            if(timeLeftInBook != null)
            {
                timeLeftInBook.setText(activity.getString(Strings.learning_reading_speed));
            }
        }

        // Cleared first, so any performFlip still queued on the handler draws nothing.
        isFastMode = false;
        int refreshDelay = DisplayDimens.getPageWidth();

        if (DeviceUtils.isHardwareSolutionAwB300()) {
            // On that hardware the delay grows by half, e.g. 400 becomes 600 ms.
            refreshDelay = refreshDelay + (refreshDelay / 2);
        }
        Log.d(TAG, "full refresh after " + refreshDelay);

        handler.postDelayed(() -> refreshAfterFlipMode(activity), refreshDelay);
    }

    public void onDestroy() {
        // Clean up bitmaps.
        for(int idx = 0; idx < pages.length; idx++)
        {
            BitmapRef bitmapRef = pages[idx];

            if(bitmapRef != null)
            {
                // Each slot is cleared before its bitmap is released, so a later getPage creates a
                // fresh bitmap instead of reusing a released one.
                pages[idx] = null;

                synchronized (bitmapRef.getLock()) {
                    bitmapRef.release("(field) ObsaTorManager.onDestroy");
                }
            }
        }

        // Stops the manager's timer thread; startObsaTor schedules on this timer, so it cannot be
        // used after this call.
        timer.cancel();
        flipView = null;
    }

    /**
     * Counts presses while keyUpCount stays 0, i.e. while the key is held with auto-repeat. The
     * second press starts fast mode and each further press adds a flip.
     */
    public void onPaginationKeyDown(int dir) {

        ReaderActivity activity = (ReaderActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        activity.updateDrmState();

        activity.updatePageTurnEffect();
        boolean isOobeDone = activity.isOobeDone();
        boolean isSupportObsaTorMode = canObsaTor();
        Log.d(TAG, "onPaginationKeyDown: !isOobeDone = " + !isOobeDone
                + ", mActivity.isSearchBarMode() = " + activity.isSearchBarMode()
                + ", isSupportObsaTorMode = " + isSupportObsaTorMode
        );
        // Keys only count once OOBE is done and the reader is not searching
        if (isOobeDone && !activity.isSearchBarMode()) {

            keyDownCount++;

            if(isSupportObsaTorMode) {

                Log.d(TAG, "onPaginationKeyDown: mKeyUpCount = " + keyUpCount
                        + ", mKeyDownCount = " + keyDownCount);
                // Example of a held key: presses 1, 2 and 3 arrive with no release, so press 2
                // starts fast mode and press 3 schedules another flip.
                if ((keyUpCount == 0) && (keyDownCount == 2)) {

                    startObsaTor(dir);
                }
                else if ((keyUpCount == 0) && (keyDownCount > 2)) {
                    scheduleFlip(dir);
                }
            }

        }

    }

    /**
     * Handles a release and pairs it with the press counts. One press and one release waits
     * flipDelay; a second press and release within that time cancels the wait. Any other pattern
     * ends fast mode or turns the page at once.
     */
    public void onChangePage(final int dir /*direction: 0 - next, 1 - prev*/) {

        ReaderActivity activity = (ReaderActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        // A release with no counted press, e.g. during OOBE or search, is ignored.
        if (keyDownCount == 0) return;

        keyUpCount++;

        boolean isSupportObsaTorMode = canObsaTor();
        Log.d(TAG, "ChangePage: mKeyDownCount = " + keyDownCount + ", mKeyUpCount = " + keyUpCount );
        // First release: the page turn is delayed and the counts are reset on the UI thread, so a
        // second press within 300 ms reaches the next branch instead.
        if ((keyDownCount == 1) && (keyUpCount == 1)) {
            flipTimer = new Timer();
            flipTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    activity.runOnUiThread(() -> {
                        changePage(dir == 0);
                        resetKeyCounts();
                    });
                }
            }, flipDelay);
        }
        else if (isSupportObsaTorMode && (keyDownCount == 2) && (keyUpCount == 2)) {

            // Quick double press: the delayed single turn is dropped, and message 6 or 16 is sent
            // in its place.
            flipTimer.cancel();
            activity.sendHandlerMessage(dir == 0 ? 6 : 16, 0, 0, null);
            resetKeyCounts();
        }
        else {

            // Reached after a held key or an unmatched pattern. Without fast-mode support, the
            // page turns immediately; with it, fast mode ends instead.
            if (!isSupportObsaTorMode) {
                if (flipTimer != null) {
                    flipTimer.cancel();
                }
                changePage(dir == 0);
            } else {
                cancelObsaTor();
            }
            resetKeyCounts();
        }
    }

    public void setInfoOffset(int dim) {

        final AppCompatActivity activity = (ReaderActivity) activityRef.get();
        if (activity == null) {
            return;
        }

        final int padding = activity.getResources().getDimensionPixelSize(Dimensions.page_info_padding_bottom);
        // Half the given dimension plus the bottom padding, e.g. dim 40 and padding 12 give an
        // offset of 32.
        infoOffset = dim / 2 + padding;
    }

    public void setDragOffset(int dim) {
        // Adds up over calls: each call reduces the height used for slots created afterwards,
        // while slots already created keep their size.
        height -= dim;
        dragOffset = dim;
    }

    public void startObsaTor(int dir /*diretion: 0 - next, 1 - prev*/) {

        isFastMode = true;
        fullRefreshPending = false;
        pageIndex = 0;

        // Resets the slot rotation and the refresh flag before the first frame, which comes about
        // 15 ms later from the timer thread.
        EpdUtils.invalidateView(flipView.getRootView(), 8);
        timer.schedule(createFlipTask(dir), 15);
    }

    /**
     * Ends fast mode from the key handling side; leaveObsaTorMode is not called here, and
     * keyUpCount is left for the caller to reset.
     */
    public void cancelObsaTor() {
        isFastMode = false;
        if (listener != null) {
            listener.onFlipEnd();
        }
        keyDownCount = 0;
    }

    /**
     * True only when all three slots hold a bitmap, whether made by the cache thread or by
     * getPage.
     */
    public boolean allPagesCached() {
        for (BitmapRef page : pages) {
            if (page == null) {
                return false;
            }
        }
        return true;
    }

    public void startCacheThread() {
        // A Thread can be started only once, so the NEW-state check keeps a second call from
        // throwing; once it has run, the thread is never started again.
        if (!allPagesCached() && cacheThread.getState() == Thread.State.NEW) {
            cacheThread.start();
        }
    }

    public void scheduleFlip(final int dir) {
        // Callable from the key thread or the timer thread. The drawing itself always runs on the
        // handler's thread, in posting order.
        synchronized (flipView) {
            handler.post(() -> performFlip(dir));
            flipView.postInvalidate();
        }
    }

    /**
     * Fills only the slots that are still empty, at the width and height current when each slot is
     * reached.
     */
    private final Thread cacheThread = new Thread() {
        @Override
        public void run() {
            super.run();
            for (int i = 0; i < PAGE_COUNT; i++) {
                synchronized (pages) {
                    if (pages[i] == null) {
                        pages[i] =
                                BitmapRef.create(Bitmap.createBitmap(width, height, pixelFormat), "(field) ObsaTorManager.createCacheThread");
                    }
                }
            }
        }
    };

    /**
     * Notified by cancelObsaTor when fast flipping ends.
     */
    public interface FlipListener {

        void onFlipEnd();
    }

    /**
     * Returns a plural string for the pages left in the current chapter. An unknown chapter index
     * counts as zero pages left.
     */
    public String getPagesLeftText() {

        AppCompatActivity activity = (ReaderActivity) activityRef.get();
        if (activity == null) {
            return "";
        }

        String currentPagePosition = ReaderActivity.getSettings().getLastError();
        int currentPageNumber = (int) ReaderActivity.getSettings().getDoubleSetting(currentPagePosition) + 1;
        List<String> chapterNames = ReadingProgress.getInstance().getChapterNames();
        int chapterEndScreenNumber = 0;
        int pagesLeftInChapter = 0;
        int currentChapter = ReadingProgress.getInstance().getPageListIndexForPage(currentPageNumber);
        if (currentChapter >= 0) {
            // Any chapter but the last ends one page before the next chapter starts; the last one
            // ends at the book's total page count.
            if (currentChapter < (chapterNames.size() - 1)) {
                chapterEndScreenNumber = ReadingProgress.getInstance().getPageNumberAtIndex(currentChapter+1) - 1;
            } else {
                chapterEndScreenNumber = ReadingProgress.getInstance().getTotalPageCount();
            }
            // Example: on page 10, with the next chapter starting at page 15, the chapter ends at
            // 14, so 4 pages are left.
            pagesLeftInChapter = chapterEndScreenNumber - currentPageNumber;
        }
        return activity.getResources().getQuantityString(StringResources.pages_left_in_chapter,
                pagesLeftInChapter, pagesLeftInChapter);
    }

    /**
     * True from creation until startObsaTor runs, and again after each refresh made while the
     * reader was not paused.
     */
    public boolean isFullRefreshPending() {
        return fullRefreshPending;
    }
}
