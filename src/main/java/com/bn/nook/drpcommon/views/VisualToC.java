/*
 * Grid of page-spread thumbnails used as a visual table of contents, animated by scaling the whole
 * grid between a thumbnail and a full-page rectangle. open() works out which grid position holds
 * the current page, polls until that item view exists and then shrinks the grid from page size
 * down to normal around it. A tap first scrolls the tapped row fully into view, then sends message
 * 950 with the chosen page index to the handler and grows the thumbnail to page size. When that
 * grow ends, the view hides itself and sends 944 and then 943. The animating flag is shared by
 * both animations: it blocks touches and stops a second animation from starting while one runs. A
 * handler must be supplied through setup or setHandler before open or any tap, because both post
 * work to it.
 */
package com.bn.nook.drpcommon.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import app.input.ViewUtils;
import reader.model.Page2;
import reader.SpreadAdapter;
import app.adept.epub.TextDirection;
import reader.theme.ReaderCommonUIUtils;

import java.util.ArrayList;

public class VisualToC extends SpreadGridView
{
    /**
     * Receives messages 950, 943 and 944 and runs the delayed scroll and open steps; it stays null
     * until setup or setHandler is called.
     */
    private Handler handler;
    /**
     * Set by open and cleared by hide; closeSpread does nothing while it is false.
     */
    private boolean tocOpen;
    /**
     * Makes only the first open force a layout and wait 900 ms instead of 100 ms before looking
     * for the target item.
     */
    private boolean initialLayout = true;
    /**
     * True when each grid item shows two pages; it doubles the spread width in getPageRect and
     * lets a tap choose the left or right page.
     */
    private boolean doublePage = true;
    /**
     * True while a scale animation runs; touches are swallowed and animateOpen, animateClose and
     * closeSpread return without acting.
     */
    private boolean animating;
    private int screenWidth;
    private int screenHeight;
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    private final AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
    private final AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
    /**
     * origin, scale and pageRect are reused output buffers: computeTransform overwrites origin and
     * scale, and getPageRect returns the same pageRect instance on every call.
     */
    private final PointF origin = new PointF();
    private final PointF scale = new PointF();
    private final RectF pageRect = new RectF();
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Grid position chosen by the last open; closeSpread reopens this item.
     */
    private int selectedPosition = -1;
    private final long animDuration = 1000;
    /**
     * X of the latest touch in this view's coordinates, written by the touch listener just before
     * the item click reads it.
     */
    private int touchX;
    /**
     * Only read in open, to check the number of the first page in quick-read mode.
     */
    private ArrayList pages;

    public VisualToC(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize();
    }

    /**
     * {@inheritDoc}
     * adapter 의 더블페이지 여부에 따라 doublePage 변수도 설정한다.
     */
    @Override
    public void setAdapter(ListAdapter adapter)
    {
        super.setAdapter(adapter);
        if (adapter != null) {
            // The adapter must be a SpreadAdapter or this cast throws; a null adapter leaves
            // doublePage unchanged.
            doublePage = ((SpreadAdapter) adapter).isDoublePage();
        }
    }

    public VisualToC(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Clamps the activity's current page index into the page list, e.g. -3 becomes 0, and 40 with
     * 30 pages becomes 29.
     */
    private int getPageIndex()
    {
        int pgIdx = ((DRPCommonActivity)getContext()).getCurrentPageIndex(true);
        if (pgIdx < 0) {
            pgIdx = 0;
        } else if (pgIdx >= ((DRPCommonActivity) getContext()).getPages().size())
        {
            pgIdx = ((DRPCommonActivity) getContext()).getPages().size() - 1;
        }
        return pgIdx;
    }

    /**
     * 페이지 사각형을 지정한다.
     * 아래에 3가지 경우를 나누어서 계산함
     * 1. VisualToC 의 Orientation 이 세로이고, 페이지의 화면비가 VisualToC 보다 큰 경우
     * 2. VisualToC 의 Orientation 이 세로이고, 페이지의 화면비가 VisualToC 보다 작은 경우
     * 3. VisualToC 의 Orientation 이 가로인 경우(펼친 페이지의 화면비가 화면의 화면비 보다 큰 경우와 다른 경우)
     *
     * @return 페이지 틀의 사각형
     */
    private RectF getPageRect()
    {
        // ratio is used as page width over height, and jacketRatio is screen width over height;
        // pageRect is filled in grid coordinates.
        int pageIndex = getPageIndex();
        Page2 pg = (Page2) ((DRPCommonActivity) getContext()).getPages().get(pageIndex);
        float pageWidth = screenWidth;
        float pageHeight = screenHeight;
        float ratio = pg.getImageRatio();
        float jacketRatio = pageWidth / pageHeight;
        float scaleFactor = doublePage ? 2 : 1;
        float centerX, halfWidth;
        // Page wider than the screen shape: fit to the view width and centre vertically, e.g.
        // width 1000, ratio 1.0, screenHeight 1600 gives height 1000 and top 300.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && ratio >= jacketRatio)
        {
            int unscaledDiff = (int) (getWidth() / ratio);
            int jc = (screenHeight - unscaledDiff) / 2;
            pageRect.set(getLeft(), jc, getRight(), jc + unscaledDiff);
        }
        else if (orientation == Configuration.ORIENTATION_PORTRAIT && ratio < jacketRatio)
        {
            float h = pageHeight;
            centerX = (getRight() + getLeft()) / 2;
            halfWidth = (int) (h * ratio) / 2;
            pageRect.set(centerX - halfWidth, getTop(), centerX + halfWidth, h);
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE && scaleFactor * ratio >= 1/jacketRatio)
        {
            // e.g. width 1600, ratio 0.7, double page: 1600/0.7/2 gives 1142 high, and the width
            // is recomputed from that as 1142*2*0.7, about 1598.
            int pageH = (int) (getWidth() / ratio / scaleFactor);
            pageH = pageH > screenHeight ? screenHeight : pageH;
            int unscaledW = (int) (pageH * scaleFactor * ratio);
            int unscaledH = pageH;
            int jc = (getRight() + getLeft()) / 2;
            int jct = (screenHeight - unscaledH) / 2;
            pageRect.set(jc - unscaledW / 2, jct, jc + unscaledW / 2, jct + unscaledH);
        }
        else
        {
            // Remaining landscape case: full screen height, spread width height*scaleFactor*ratio,
            // centred horizontally.
            int unscaledW = (int) (pageHeight * scaleFactor * ratio);
            float unscaledH = pageHeight;
            int jc = (getRight() + getLeft()) / 2;
            pageRect.set(jc - unscaledW / 2, getTop(), jc + unscaledW / 2, unscaledH);
        }
        return pageRect;
    }

    /**
     * Makes sure the tapped item's row is not clipped, then picks the page, notifies the handler
     * and starts the grow animation.
     */
    private void openSpreadAt(final View view, final int position, final int touchX)
    {
        // 선택된 항목이 가려져 있으면 스크롤할 거리를 계산
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        int nc = getNumColumns();
        // sc and pc are the columns of the first and last visible items, so first-sc and last-pc
        // are the starts of their rows, e.g. nc 3 and first 4 give row start 3.
        int sc = first % nc;
        int pc = last % nc;
        final View first2 = getChildAt(0);
        final View last2 = getChildAt(getChildCount() - 1);
        // 230 ms leaves time for the 200 ms scroll to finish before the item's position is
        // measured; it drops to 0 when no scroll is needed.
        long nextTime = 230;
        // Item is in the first visible row, e.g. nc 3, first 4, position 5: 5-4+1 = 2 < 3.
        if (position - first + sc < nc) {
            // 첫 줄의 항목이면 위쪽 끝까지 스크롤
            int distance = first2.getTop() - getPaddingTop();
            if (distance != 0) {
                smoothScrollBy(distance, 200);
            }
            else {
                nextTime = 0;
            }
        } else if ((last - pc + nc - 1) - position < nc) {
            // 마지막 줄의 항목이면 아래쪽 끝까지 스크롤
            int distance = last2.getBottom() - (getHeight() - getPaddingBottom());
            if (distance != 0) {
                smoothScrollBy(distance, 200);
            }
            else {
                nextTime = 0;
            }
        }
        else {
            nextTime = 0;
        }
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                SpreadAdapter.ViewHolder h = (SpreadAdapter.ViewHolder)view.getTag();
                int pageNumber = getPageIndex();
                boolean rightSide = false;
                if (doublePage)
                {
                    // touchX below 0 (closeSpread passes -1) picks the side that holds the current
                    // page; otherwise a touch right of the item's middle picks the right page.
                    rightSide = touchX < 0 ? pageNumber > h.pageNumber : touchX > view.getLeft() + view.getWidth() / 2;
                }
                computeTransform(view, position, getPageRect(), origin, scale, rightSide);
                // Left-to-right page index from the item position: position 3 gives 5 for the left
                // page and 6 for the right.
                int idx = 2 * h.position + (rightSide ? 0 : -1);
                TextView t = rightSide ? h.rightText : h.leftText;
                String pageNo = t.getText().toString();
                DRPCommonActivity ac = (DRPCommonActivity) getContext();
                // In right-to-left reading the index is taken from the page label instead, e.g. 20
                // pages with label 5 gives 14; a label that fails to parse counts as 0.
                if (ac != null && ac.getReadingDirection() == TextDirection.rightToLeft) {
                    int pageIdx = 0;
                    try {
                        pageIdx = Integer.parseInt(pageNo);
                    } catch (Exception e) {
                        Log.e("VisualToC", "Exception parseInt e: " + e.getMessage());
                    }
                    if (ac.getPages() != null) {
                        idx = ac.getPages().size() - pageIdx - 1;
                    }
                    Log.d("VisualToC", "RTL DRP pageIdx = " + idx);
                }
                // A blank label means that half has no page, so nothing is sent and no animation
                // starts.
                if (pageNo.equals(""))
                {
                    idx = -1;
                }
                if (idx > -1)
                {
                    // Message 950 carries the page index as its obj and is sent before the grow
                    // animation starts.
                    handler.obtainMessage(950, idx).sendToTarget();
                    animateOpen(view, origin, scale, rightSide);
                }
            }
        }, nextTime);
    }

    /**
     * Runs from both constructors and again from setup; the context must be a DRPCommonActivity
     * for the action bar height lookup.
     */
    private void initialize()
    {
        fadeOut.setDuration(animDuration);
        fadeOut.setInterpolator(accelerateInterpolator);
        // fadeOut holds its end state so the labels stay hidden after the grow, and fadeIn applies
        // its start state so they begin transparent.
        fadeOut.setFillBefore(false);
        fadeOut.setFillAfter(true);

        fadeIn.setDuration(animDuration);
        fadeIn.setInterpolator(decelerateInterpolator);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(false);

        screenWidth = ReaderCommonUIUtils.getRealScreenWidth();
        screenHeight = ReaderCommonUIUtils.getReaderContentHeight();
        int actionBarHeight = ViewUtils.getActionBarHeight((DRPCommonActivity) getContext());
        // Top padding equals the action bar height, so the first row starts below the bar.
        setPadding(getPaddingLeft(), actionBarHeight, getPaddingRight(), getPaddingBottom());

        this.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            // item 을 click 했을때 처리
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id)
            {
                openSpreadAt(view, position, touchX);
            }
        });

        this.setOnTouchListener(new OnTouchListener()
        {
            // 터치 이벤트의 좌표계산
            @Override
            public boolean onTouch(View view, MotionEvent e)
            {
                touchX = (int)e.getX();
                // Returning false lets the grid handle the touch as well, so the item click still
                // fires and reads the touchX stored here.
                return false;
            }
        });
    }

    /**
     * Finds the scale and pivot that map the selected thumbnail onto rect; in landscape the
     * thumbnail is both images together, in portrait the chosen side only.
     */
    private void computeTransform(View view, int position, RectF rect, PointF origin, PointF scale, boolean rightSide)
    {
        SpreadAdapter.ViewHolder h = (SpreadAdapter.ViewHolder)view.getTag();
        View leftImage = h.leftImage;
        View rightImage = h.rightImage;
        // Image bounds are offset by the item's position so they are in the same grid coordinates
        // as rect.
        RectF rl = new RectF(leftImage.getLeft() + view.getLeft(), leftImage.getTop() + view.getTop(), leftImage.getRight() + view.getLeft(), leftImage.getBottom() + view.getTop());
        RectF rr = new RectF(rightImage.getLeft() + view.getLeft(), rightImage.getTop() + view.getTop(), rightImage.getRight() + view.getLeft(), rightImage.getBottom() + view.getTop());
        RectF selectRect;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            rl.union(rr);
            selectRect = rl;
        }
        else
        {
            selectRect = rightSide ? rr : rl;
        }
        float rectWidth = rect.width();
        float rectHeight = rect.height();
        float sww = selectRect.width();
        float shh = selectRect.height();
        scale.x = rectWidth / sww;
        scale.y = rectHeight / shh;
        // The pivot is the point that scaling leaves fixed: solving rect.left = o + s*(sel.left -
        // o) gives this form, e.g. rect 0..1000, thumb 100..350 gives scale 4 and o 133.3, which
        // maps 100 to 0.
        origin.x = ((selectRect.left - rect.left) / (rectWidth - sww)) * rectWidth + rect.left;
        origin.y = ((selectRect.top - rect.top) / (rectHeight - shh)) * rectHeight + rect.top;
    }

    /**
     * Grows the grid from normal size to the page rectangle about the pivot and fades out the item
     * labels; when it ends it hides, sends 944 at once and 943 after 300 ms.
     */
    private void animateOpen(View view, PointF origin, PointF scale, boolean rightSide)
    {
        if (!animating)
        {
            animating = true;
            ScaleAnimation a = new ScaleAnimation(1, scale.x, 1, scale.y, origin.x, origin.y);
            a.setDuration(animDuration);
            a.setFillAfter(false);
            a.setInterpolator(accelerateInterpolator);
            SpreadAdapter.ViewHolder h = (SpreadAdapter.ViewHolder)view.getTag();
            a.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    setVisibility(View.VISIBLE);
                    ((SpreadAdapter) getAdapter()).selectView(-1, null);
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    animating = false;
                    hide();
                    handler.sendEmptyMessageDelayed(943, 300L);
                    handler.obtainMessage(944).sendToTarget();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            // The scale runs on the whole grid, not only the tapped item, so the other thumbnails
            // move with it.
            startAnimation(a);
            h.leftText.startAnimation(fadeOut);
            h.rightText.startAnimation(fadeOut);
        }
    }

    // 확대해 보여진(선택된) 스프레드 즉 page를 애니메이션 효과를 넣으면서 closing시킨다.
    private void animateClose(final View view, final int position)
    {
        // Reverse of animateOpen: starts at page scale and shrinks to normal about the same pivot
        // while the labels fade in, using the side that holds the current page.
        if (!animating)
        {
            animating = true;
            SpreadAdapter.ViewHolder h = (SpreadAdapter.ViewHolder)view.getTag();
            int pageIndex = getPageIndex();
            computeTransform(view, position, getPageRect(), origin, scale, pageIndex > h.pageNumber);
            ScaleAnimation a = new ScaleAnimation(scale.x, 1, scale.y, 1, origin.x, origin.y);
            a.setDuration(animDuration);
            a.setFillAfter(false);
            a.setInterpolator(decelerateInterpolator);
            setVisibility(View.VISIBLE);
            startAnimation(a);
            a.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation)
                {
                    animating = false;
                    ((SpreadAdapter) getAdapter()).selectView(position, view);
                    DRPCommonActivity dca = ((DRPCommonActivity) getContext());
                    if (dca.isInQuickReadMode()) {
                        dca.getSystemToolbar().setMode(7);
                    } else {
                        dca.getSystemToolbar().setMode(4);
                    }
                }

                @Override
                public void onAnimationStart(Animation animation)
                {
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {
                }
            });
            h.leftText.startAnimation(fadeIn);
            h.rightText.startAnimation(fadeIn);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e)
    {
        // While an animation runs, every touch is consumed here and never reaches the items.
        if (!animating)
        {
            return super.dispatchTouchEvent(e);
        }
        else
        {
            return true;
        }
    }

    public void closeSpread()
    {
        // Reopens the stored item with touchX -1 so the side comes from the current page; with no
        // stored position or no view for it on screen, it just hides.
        if (tocOpen && !animating)
        {
            View v = null;
            boolean animated = false;
            if (selectedPosition >= 0)
            {
                v = SpreadAdapter.findViewForPosition(this, selectedPosition);
                if (v != null)
                {
                    openSpreadAt(v, selectedPosition, -1);
                    animated = true;
                }
            }
            if (!animated)
            {
                Log.i("VisualToC", "closeSpreadView: invalid view/position: " + v + ": " + selectedPosition);
                hide();
            }
        }
    }

    public void hide()
    {
        setVisibility(View.INVISIBLE);
        tocOpen = false;
    }

    // 화면에 VisualToC를 구성. callback handler를 지정한다.
    public void setup(ArrayList<Page2> pages, Handler h, int orientation)
    {
        // Stores the handler, pages and orientation, then reruns initialize, which replaces both
        // listeners.
        handler = h;
        this.pages = pages;
        this.orientation = orientation;
        initialize();
    }

    public boolean isSpreadActive()
    {
        return tocOpen || animating;
    }

    public void setHandler(Handler h)
    {
        this.handler = h;
    }

    /**
     * Sets 2 columns for portrait and 3 otherwise; unlike open, it leaves the column width
     * unchanged.
     */
    public void setOrientation(int orientation)
    {
        this.orientation = orientation;
        screenWidth = ReaderCommonUIUtils.getRealScreenWidth();
        screenHeight = ReaderCommonUIUtils.getReaderContentHeight();
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            setNumColumns(2);
        }
        else
        {
            setNumColumns(3);
        }
    }

    public void setPages(ArrayList<Page2> pages)
    {
        this.pages = pages;
    }

    public boolean isAnimating()
    {
        return animating;
    }

    /**
     * Marks the grid open, sizes the columns and finds the grid position of the current page, then
     * shrinks into it once its view exists.
     */
    public void open(int orientation)
    {
        AnalyticsManager.getInstance().tagScreen((DRPCommonActivity)getContext(), AnalyticsTypes.ScreenType.MAG_VISUAL_TOC);
        tocOpen = true;
        this.orientation = orientation;
        screenWidth = ReaderCommonUIUtils.getRealScreenWidth();
        screenHeight = ReaderCommonUIUtils.getReaderContentHeight();
        int colCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 2 : 3;
        // 20 pixels are left out of the width before it is split into columns.
        setColumnWidth((this.getWidth() - 20) / colCount);
        setNumColumns(colCount);
        int pageIndex = getPageIndex();
        int targetPosition;
        DRPCommonActivity ac = (DRPCommonActivity)getContext();
        if (ac.getReadingDirection() == TextDirection.rightToLeft) {
            // right to left
            if (ac.getPages().size() % 2 == 0) {
                // even
                int tmpPos = ac.getPages().size() - pageIndex;
                // Right-to-left with an even page count: each row holds colCount*2 pages counted
                // from the end, so the row is tmpPos/(2c) and the column is mirrored, e.g. 20
                // pages, c 3, index 5: tmpPos 15, row 2, column (5-3)/2 = 1, target 7.
                targetPosition = (int) (tmpPos/ (float) (colCount * 2));
                targetPosition = (targetPosition * colCount) + (((colCount * 2) - 1 - tmpPos % (colCount * 2)) / 2);
            } else {
                // odd
                int tmpPos = ac.getPages().size() - 1 - pageIndex;
                if (DrpConstants.PreferenceDefaults.nightModeEnabled)
                {
                    // With an odd page count the count from the end is shifted by one more, and
                    // shifted back by one when this flag is set.
                    tmpPos++;
                }
                targetPosition = (int) (tmpPos/ (float) (colCount * 2));
                targetPosition = (targetPosition * colCount) + (((colCount * 2) - 1 - tmpPos % (colCount * 2)) / 2);
            }
        } else {
            // left to right
            double position;
            int pgCnt = doublePage ? 2 : 1;
            if (!ac.isInQuickReadMode() || pages == null || pages.size() <= 0 || ((Page2)pages.get(0)).getPageNumber() % 2 != 1)
            {
                // The division is integer before floor, e.g. double page, index 4: 5/2 = 2; in
                // quick-read mode with an odd-numbered first page, 4/2 = 2 while 5/2 = 2 too.
                position = Math.floor((pageIndex + 1) / pgCnt);
            }
            else
            {
                position = Math.floor(pageIndex / pgCnt);
            }
            targetPosition = (int) position;
        }
        final int target = targetPosition;
        Runnable scrollRunnable = new Runnable()
        {
            // Up to 50 tries 100 ms apart, each retry scrolling to the target; if the view never
            // appears, the grid hides.
            int attemptsLeft = 50;

            @Override
            public void run()
            {
                View v = SpreadAdapter.findViewForPosition(VisualToC.this, target);
                if (v != null)
                {
                    animateClose(v, target);
                }
                else if (--attemptsLeft > 0)
                {
                    setSelection(target);
                    handler.postDelayed(this, 100);
                }
                else
                {
                    hide();
                }
            }
        };
        // Kept so closeSpread can find the same item later.
        selectedPosition = targetPosition;

        if (initialLayout)
        {
            // The first open forces layout and waits 900 ms, giving the grid time to build its
            // children before the search starts.
            setSelection(targetPosition);
            forceLayout();
            initialLayout = false;
            handler.postDelayed(scrollRunnable, 900L);
        }
        else
        {
            handler.postDelayed(scrollRunnable, 100L);
        }
    }
}
