/*
 * Turns pages with a horizontal swipe over a FrameLayout that holds the reader's WebView and, for
 * reflowable books, an ImageView overlay showing a bitmap of the current page. The container's
 * touch handling detects a horizontal drag past the paging touch slop and, on release, moves one
 * page back or forward, with the direction flipped for right-to-left. goToPage stores the new
 * page, redraws the overlay and reports the page to the single listener from
 * addPageChangeListener, which must be set before any page change. When a WebView is set, the
 * overlay fades out after a delay and media overlay is disabled.
 */
package com.bn.nook.reader.epub3.turneffect;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.reader2.ReaderColors;
import app.reader2.ReaderIds;

import app.toc.BitmapUtils;

import epub.ReaderController;

import reader.theme.ReaderCommonUIUtils;

public class SwipeTurnEffect extends TurnEffect
{
    private FrameLayout container;
    private ImageView overlay;
    private ReaderController reader;

    /**
     * Highest page index; getPageCount reports one more.
     */
    private int maxPage;
    private int currentPage;
    private boolean rightToLeft;
    private boolean fullSize;
    /**
     * Paging touch slop in pixels, already scaled for screen density by ViewConfiguration.
     */
    private int touchSlop;

    private ViewPager.OnPageChangeListener pageListener;
    /**
     * Bound to the looper of the thread that builds this effect; used only to delay
     * hideOverlayTask.
     */
    private final Handler handler = new Handler();

    /**
     * Fades the overlay out over 250 ms, then disables media overlay through finishLoading.
     */
    private final Runnable hideOverlayTask = new Runnable()
    {
        @Override
        public void run()
        {
            if (overlay == null)
                return;
            overlay.animate().setDuration(250).alpha(0.f).setListener(new AnimatorListenerAdapter()
            {
                @Override
                public void onAnimationEnd(Animator animation)
                {
                    super.onAnimationEnd(animation);
                    finishLoading();
                }
            });
        }
    };

    public SwipeTurnEffect(Context context)
    {
        super();
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();

        container = new FrameLayout(context)
        {
            // downX/downY hold where the gesture began and lastX/lastY the reference point for
            // measuring movement. dragging means the container has claimed a horizontal drag.
            // ignoreGesture means the gesture was left to children or judged vertical. Both flags
            // hold until the next down, up or cancel.
            float downX, downY;
            float lastX, lastY;
            int pointerId = MotionEvent.INVALID_POINTER_ID;
            boolean dragging = false;
            boolean ignoreGesture = false;

            private void resetTouch()
            {
                pointerId = MotionEvent.INVALID_POINTER_ID;
                dragging = ignoreGesture = false;
            }

            // Recursively checks whether a child under (x, y) can scroll horizontally in the
            // direction a finger move of dx would scroll it. Coordinates are shifted into each
            // child's frame, e.g. x 100 with scrollX 0 tests a child at left 40 at x 60. The top
            // call passes checkV false, so the container itself is not tested.
            protected boolean canScroll(View v, boolean checkV, int dx, int x, int y)
            {
                if (v instanceof ViewGroup)
                {
                    final ViewGroup group = (ViewGroup) v;
                    final int scrollX = v.getScrollX();
                    final int scrollY = v.getScrollY();
                    final int count = group.getChildCount();
                    // Count backwards - let topmost views consume scroll distance first.
                    for (int i = count - 1; i >= 0; i--)
                    {
                        final View child = group.getChildAt(i);
                        if (x + scrollX >= child.getLeft() &&
                                x + scrollX < child.getRight() &&
                                y + scrollY >= child.getTop() &&
                                y + scrollY < child.getBottom() && canScroll(
                                child, true, dx, x + scrollX - child.getLeft(),
                                y + scrollY - child.getTop()))
                        {
                            return true;
                        }
                    }
                }

                return checkV && v.canScrollHorizontally(-dx);
            }

            @Override
            public boolean onInterceptTouchEvent(MotionEvent ev)
            {
                final int action = ev.getAction();
                switch (action & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_CANCEL:
                    // Up or cancel ends the gesture without intercepting.
                    case MotionEvent.ACTION_UP:
                        // Release the drag.
                        resetTouch();
                        return false;
                }

                // After a down, a claimed drag keeps intercepting and an ignored gesture stays
                // with the children, so each gesture is decided only once.
                if ((action & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN)
                {
                    if (dragging)
                        return true;
                    if (ignoreGesture)
                        return false;
                }

                switch (action & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        resetTouch();
                        lastX = downX = ev.getX();
                        lastY = downY = ev.getY();
                        pointerId = ev.getPointerId(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // A move with no tracked pointer, e.g. when the down was never seen here,
                        // is passed through.
                        if (pointerId == MotionEvent.INVALID_POINTER_ID)
                            break;

                        final int pointerIndex;
                        try
                        {
                            pointerIndex = ev.findPointerIndex(pointerId);
                            // -1 means the tracked pointer is no longer in this event.
                            if (pointerIndex == -1)
                            {
                                resetTouch();
                                break;
                            }

                            final float x = ev.getX(pointerIndex);
                            final float y = ev.getY(pointerIndex);
                            final float xDiff = x - lastX;
                            final float xDiffAbs = Math.abs(xDiff);
                            // Horizontal change is measured from lastX, but vertical change from
                            // the down point.
                            final float yDiffAbs = Math.abs(y - downY);

                            // If a child can scroll this way, it keeps the whole rest of the
                            // gesture.
                            if (xDiff != 0 && canScroll(this, false,
                                    (int) xDiff, (int) x, (int) y))
                            {
                                lastX = x;
                                lastY = y;
                                ignoreGesture = true;
                                return false;
                            }

                            // A drag needs more than the slop horizontally and over twice the
                            // vertical move. With a slop of 16, a move of x 40 and y 10 starts a
                            // drag (20 > 10); x 40 and y 25 doesn't (20 < 25), and since 25 > 16
                            // the gesture is ignored.
                            if (xDiffAbs > touchSlop && xDiffAbs * 0.5f > yDiffAbs)
                            {
                                dragging = true;
                                // lastX is set to one slop past the down point in the drag
                                // direction, e.g. down 100 moving right gives 116.
                                lastX = xDiff > 0 ? downX + touchSlop : downX - touchSlop;
                                lastY = y;
                            }
                            else if (yDiffAbs > touchSlop)
                            {
                                ignoreGesture = true;
                            }
                        }
                        catch (Exception ex)
                        {
                            // Any failure in pointer lookup drops the gesture state, so nothing is
                            // intercepted.
                            resetTouch();
                        }
                        break;
                }

                // Once true, the remaining events go to onTouchEvent.
                return dragging;
            }

            @Override
            public boolean onTouchEvent(MotionEvent ev)
            {
                // Returns true for every event, so the container keeps receiving the gesture even
                // when it never becomes a drag.
                switch (ev.getAction() & MotionEvent.ACTION_MASK)
                {
                    case MotionEvent.ACTION_DOWN:
                        // Unlike the intercept path, this records the start point without clearing
                        // the dragging or ignore flags.
                        lastX = downX = ev.getX();
                        lastY = downY = ev.getY();
                        pointerId = ev.getPointerId(0);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (!dragging)
                        {
                            final int pointerIndex = ev.findPointerIndex(pointerId);
                            if (pointerIndex == -1)
                            {
                                resetTouch();
                                break;
                            }

                            final float x = ev.getX(pointerIndex);
                            final float xDiff = Math.abs(x - lastX);
                            final float y = ev.getY(pointerIndex);
                            final float yDiff = Math.abs(y - lastY);

                            // This path needs only more than the slop and more horizontal than
                            // vertical movement, both measured from lastX/lastY.
                            if (xDiff > touchSlop && xDiff > yDiff)
                            {
                                dragging = true;
                                lastX = (x - downX) > 0 ? downX + touchSlop : downX - touchSlop;
                                lastY = y;
                                final ViewParent parent = getParent();
                                // Once dragging, ancestors are asked not to take the gesture away.
                                if (parent != null)
                                    parent.requestDisallowInterceptTouchEvent(true);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (dragging)
                            resetTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                        if (dragging)
                        {
                            // lastX stays where it was set when the drag began, so the first
                            // direction past the slop decides the turn, not where the finger
                            // lifts. Left to right: a rightward drag goes back, e.g. 4 to 3; right
                            // to left: the same drag goes forward, 4 to 5.
                            int pageNum = (lastX > downX != rightToLeft) ? currentPage-1 : currentPage+1;
                            goToPage(pageNum, false);
                            resetTouch();
                        }
                        break;
                }

                return true;
            }
        };

        // Same view id as PagerTurnEffect's pager.
        container.setBackgroundResource(ReaderColors.epub3_reader_background);
        container.setId(ReaderIds.epub3_view_pager);

        overlay = new ImageView(context);
        overlay.setBackgroundResource(ReaderColors.epub3_reader_background);
    }

    private void updateOverlayImage()
    {
        // The overlay is null for fixed-layout books after attachView.
        if (overlay == null)
            return;

        Bitmap bitmap;
        // Chooses the bitmap the same way ImagePagerAdapter does: a two-title spread in fixed
        // layout, otherwise one title.
        if (reader.isFixedLayout2())
        {
            int pageOffset = reader.getPageOffset(currentPage);
            boolean isZero = pageOffset == 0;
            boolean isFirstPage = currentPage == 0;
            bitmap = BitmapUtils.combineSpread(reader.getPageTitle(pageOffset), isZero ?
                    null : reader.getPageTitle(pageOffset + 1), reader.hasNextPage(), isFirstPage);
        }
        else
        {
            bitmap = BitmapUtils.loadBitmap(reader.getPageTitle(currentPage));
        }

        // A null bitmap clears the overlay image.
        overlay.setImageBitmap(bitmap);
    }

    private void updateLayout()
    {
        // The overlay is sized only before init or for reflowable books; fullSize then replaces
        // the screen size with MATCH_PARENT.
        if (overlay != null && (reader == null || reader.isReflowable()))
        {
            FrameLayout.LayoutParams lpc = (FrameLayout.LayoutParams) overlay.getLayoutParams();
            if (lpc == null) lpc = new FrameLayout.LayoutParams(ReaderCommonUIUtils.getRealScreenWidth(), ReaderCommonUIUtils.getReaderContentHeight());
            else {
                lpc.width = ReaderCommonUIUtils.getRealScreenWidth();
                lpc.height = ReaderCommonUIUtils.getReaderContentHeight();
            }
            if (fullSize)
            {
                lpc.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lpc.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            overlay.setLayoutParams(lpc);
        }

        // The container is sized the same way on every call, whether or not an overlay exists.
        FrameLayout.LayoutParams lps = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (lps == null) lps = new FrameLayout.LayoutParams(ReaderCommonUIUtils.getRealScreenWidth(), ReaderCommonUIUtils.getReaderContentHeight());
        else {
            lps.width = ReaderCommonUIUtils.getRealScreenWidth();
            lps.height = ReaderCommonUIUtils.getReaderContentHeight();
        }
        if (fullSize){
            lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        container.setLayoutParams(lps);
    }

    private void finishLoading()
    {
        if (reader != null)
            reader.setMediaOverlayEnabled(false);
    }

    @Override
    public void addPageChangeListener(ViewPager.OnPageChangeListener listener)
    {
        // Only one listener is kept; a later call replaces the earlier one.
        pageListener = listener;
    }

    @Override
    public int getPageCount()
    {
        // Same rule as ImagePagerAdapter.getCount: max page 9 gives 10, and 0 gives 0.
        return maxPage != 0 ? maxPage + 1 : 0;
    }

    @Override
    public int getCurrentPage()
    {
        return currentPage;
    }

    @Override
    public int getMaxPage()
    {
        return maxPage;
    }

    @Override
    public View getView()
    {
        return container;
    }

    @Override
    public void attachView()
    {
        // Requires init first, since reader is used here. With no WebView, nothing is attached and
        // isAttached stays false.
        WebView view = reader.getWebView();
        if (view == null)
            return;

        try
        {
            // Turning overview mode off and on again reapplies it; errors from these settings are
            // ignored.
            view.getSettings().setLoadWithOverviewMode(false);
            view.getSettings().setLoadWithOverviewMode(true);
            view.setInitialScale(0);
        }
        catch (Exception ignore) {}

        // Runs before the views are added, so the overlay already has its params when it is added.
        updateLayout();

        // The WebView is added first, so the overlay, added after it, draws on top.
        container.addView(view);
        if (reader.isReflowable())
            container.addView(overlay);
        else
            overlay = null;

        // Kept hidden until setWebView shows it.
        view.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean isAttached()
    {
        return container.getChildCount() > 0;
    }

    @Override
    public void onPageRendered(WebView view)
    {
        // Cancels a pending fade and shows the overlay again on top, so the page image covers the
        // WebView until setWebView schedules the next fade.
        if (overlay != null && reader.isReflowable())
        {
            handler.removeCallbacks(hideOverlayTask);
            overlay.bringToFront();
            overlay.setAlpha(0.99f);
        }
    }

    @Override
    public void refreshLayout()
    {
        updateLayout();
    }

    @Override
    public void enableFullSize()
    {
        fullSize = true;
        updateLayout();
    }

    @Override
    public void disableFullSize()
    {
        fullSize = false;
        updateLayout();
    }

    @Override
    public void setWebView(WebView webView)
    {
        if (webView == null)
            return;

        webView.setVisibility(View.VISIBLE);

        try {
            webView.getSettings().setLoadWithOverviewMode(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setInitialScale(0);
        } catch (Exception e) {}

        // The reflowable overlay fades out 700 ms later through hideOverlayTask; without it, media
        // overlay is disabled at once.
        if (overlay != null && reader.isReflowable())
            handler.postDelayed(hideOverlayTask, 700);
        else
            finishLoading();
    }

    @Override
    public void goToPage(int pageNum, boolean smoothScroll)
    {
        // Clamped to 0..maxPage. For example, -1 becomes 0, and 15 with maxPage 9 becomes 9.
        if (pageNum < 0)
            pageNum = 0;
        else if (pageNum > maxPage)
            pageNum = maxPage;

        // Turning to the current page neither redraws the overlay nor calls the listener.
        if (currentPage == pageNum)
            return;

        currentPage = pageNum;
        updateOverlayImage();
        // Throws if addPageChangeListener was never called.
        pageListener.onPageSelected(currentPage);
    }

    @Override
    public void init(FragmentManager fragmentManager, ReaderController reader)
    {
        this.reader = reader;
    }

    @Override
    public void setRightToLeft(boolean rightToLeft)
    {
        // Stored only to decide the direction of the swipe turn in the container's touch handling.
        this.rightToLeft = rightToLeft;
    }

    @Override
    public void setMaxPage(int pageCount)
    {
        // Stored as the highest index with no notification; it bounds later goToPage calls.
        maxPage = pageCount;
    }
}
