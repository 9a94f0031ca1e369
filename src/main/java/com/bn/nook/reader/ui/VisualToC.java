/*
 * Shows the book's pages as a grid of spread thumbnails and animates between the full reading page
 * and that grid. openSpreadView finds the grid cell of the current page, retries until that cell
 * is laid out, and plays a zoom-out that shrinks the whole grid from the page rectangle to normal
 * size while the cell's captions fade in. A tap, or closeSpreadView, scrolls the chosen cell into
 * view and zooms the grid up until that thumbnail fills the page rectangle. Before zooming it
 * posts message 950 with the chosen page index to the supplied handler, and when it finishes it
 * hides the grid and posts 943 and 944. The open and animating flags gate both directions, and
 * computeZoomTransform writes the shared origin and scale fields that the animations then read.
 */
package com.bn.nook.reader.ui;

import android.content.Context;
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

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.util.DrpReaderEngine;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import article.SpreadAdapter;
import reader.content.Page2;
import drp.content.DrpConstants;
import app.adept.epub.TextDirection;
import app.input.ViewUtils;
import reader.theme.ReaderCommonUIUtils;

import java.util.ArrayList;
import java.util.List;

public class VisualToC extends SpreadGridView {
    /**
     * Last x of a touch on the grid, in this view's coordinates; the click listener uses it to
     * tell which half of a spread was tapped.
     */
    private int touchX;

    /**
     * Every delayed step and message goes through this handler, so it must be set by reinitialize
     * or setHandler before any open or close.
     */
    private Handler handler;
    private DrpReaderEngine controller;
    private final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
    private final AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
    /**
     * Written by computeZoomTransform and read by the zoom animation that follows it.
     */
    private final PointF origin = new PointF();
    private final PointF scale = new PointF();
    /**
     * Reused by getPageRect, so each call overwrites the rectangle returned by the previous one.
     */
    private final RectF pageRect = new RectF();
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    /**
     * Zoom length in milliseconds, the same as the caption fades.
     */
    private final long duration = 1000;

    /**
     * open stays true from openSpreadView until hideView; animating is true only while a zoom
     * runs, and it blocks touches and new zooms.
     */
    private boolean open;
    private boolean animating;
    /**
     * The first open waits longer for layout before it looks for the current page's cell.
     */
    private boolean firstOpen = true;
    /**
     * True when each grid cell holds two pages; setAdapter refreshes it from the adapter.
     */
    private boolean dualPage = true;
    /**
     * 1 gives two columns and a single-page zoom target; 2 makes the zoom target span both pages
     * of a cell; any other value gives three columns.
     */
    private int orientation = 0;
    private int pageWidth, pageHeight;
    /**
     * Grid position of the current page, stored by openSpreadView so closeSpreadView can zoom back
     * to it; -1 before any open.
     */
    private int selectedPosition = -1;
    private List pages;

    public VisualToC(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public VisualToC(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    /**
     * Clamps the reader's current index into the page list, so an index past either end maps to
     * the first or last page.
     */
    private int getPageIndex() {
        int i = controller.getCurrentIndex();
        if (i < 0) i = 0;
        else if (i >= controller.getPageList().size()) i = controller.getPageList().size() - 1;
        return i;
    }

    /**
     * Fits the current page's aspect ratio into the reader area, giving the rectangle a thumbnail
     * zooms to or from. For example, with orientation 1, a view 800 wide, pageHeight 1200 and
     * ratio 0.75 against a screen ratio of 0.667, width wins: height 1066, top 67, bottom 1133.
     */
    private RectF getPageRect() {
        int index = getPageIndex();
        ReaderActivity readerActivity = (ReaderActivity) getContext();
        DrpReaderEngine controller = ReaderActivity.getSharedReader();
        List pageList = controller.getPageList();
        Page2 page = (Page2) pageList.get(index);

        float ratio = page.getAspectRatio();
        float screenRatio = (float) this.pageWidth / (float) this.pageHeight;
        // A spread is n pages wide, so its width is n times one page's height times the ratio.
        int n = dualPage ? 2 : 1;
        if (orientation == 1 && ratio >= screenRatio) {
            // constrained to width, centered vertically
            int iw = getWidth();
            int ih = (int) (iw / ratio);
            int top = (this.pageHeight - ih) / 2;
            int bot = top + ih;
            this.pageRect.set(this.getLeft(), top, this.getRight(), bot);
        } else if (orientation == 1 && ratio < screenRatio) {
            // constrained to height, centered horizontally
            int ht = this.pageHeight;
            int w2 = (int) (ht * ratio);
            int xc = (this.getRight() + this.getLeft()) / 2;
            int left = xc - w2 / 2;
            int right = xc + w2 / 2;
            this.pageRect.set(left, this.getTop(), right, ht);
        } else if (orientation == 2 && (float) n * ratio >= 1f / screenRatio) {
            // spread constrained to width, height capped at the page height
            int spreadWidth = getWidth();
            int pageHeight = (int) ((float) spreadWidth / ratio / (float) n);
            // Caps the height at the area height, then recomputes the width from the capped height
            // so the spread keeps its ratio.
            int h = pageHeight > this.pageHeight ? this.pageHeight : pageHeight;
            int w = (int) ((float) h * (float) n * ratio);
            int xc = (this.getRight() + this.getLeft()) / 2;
            int left = xc - w / 2;
            int right = xc + w / 2;
            int top = (this.pageHeight - h) / 2;
            int bot = top + h;

            this.pageRect.set(left, top, right, bot);
        } else {
            int h = this.pageHeight;

            // spread constrained to height
            int w = (int) ((float) h * (float) n * ratio);
            int xc = (this.getRight() + this.getLeft()) / 2;
            int left = xc - w / 2;
            int right = xc + w / 2;
            this.pageRect.set(left, this.getTop(), right, h);
        }
        return pageRect;
    }

    /**
     * Scrolls a cell in the first or last visible row fully into view, then after the scroll
     * finishes picks the page of the spread and starts the zoom in. A touchX of -1 means no tap,
     * so the side follows the reader's current page.
     */
    private void scrollItemIntoView(final View itemView, final int pos, final int touchX) {
        // figure out how long this might take, so we can schedule zoom
        long delay = 0;
        int firstV = getFirstVisiblePosition();
        int lastV = getLastVisiblePosition();
        int cols = getNumColumns();
        // Row starts of the first and last visible items; with 3 columns and first visible item 4,
        // firstP is 3, so positions 3 to 5 count as the top row.
        int firstP = firstV - (firstV % cols);
        int lastP = lastV - (lastV % cols);
        int pRelative = pos - firstP;
        View top = getChildAt(0);
        View bot = getChildAt(getChildCount() - 1);
        int yOffs = 0;
        if (pRelative < cols) {
            // How far the top row is cut off by the padding; a negative value scrolls up.
            yOffs = top.getTop() - getPaddingTop();
        } else if (lastP + (cols - 1) - pos < cols) {
            // How far the bottom row overhangs the content area; a positive value scrolls down.
            yOffs = bot.getBottom() - (getHeight() - getPaddingBottom());
        }
        if (yOffs != 0) {
            smoothScrollBy(yOffs, 200);
            // Waits a little past the 200 ms scroll so the cell has settled before the transform
            // is measured.
            delay = 200 + 30;
        }

        // send zoom command after scroll-delay
        handler.postDelayed(new Runnable() {
            public void run() {
                // This is the ViewHolder for the SpreadAdapter
                SpreadAdapter.SpreadViewHolder h = (SpreadAdapter.SpreadViewHolder) itemView.getTag();
                int index = VisualToC.this.getPageIndex();
                // With a tap, the right page is chosen when the tap lies right of the cell's
                // middle; without one, when the current page is past the cell's left page.
                // Single-page grids always use the left side.
                boolean rightSide = VisualToC.this.dualPage && (touchX >= 0 ? touchX > itemView.getLeft() + itemView.getWidth() / 2 : index > h.leftPage);

                VisualToC.this.computeZoomTransform(itemView, pos, VisualToC.this.getPageRect(), VisualToC.this.origin, VisualToC.this.scale, rightSide);

                int idx = h.leftPage;
                if (rightSide) ++idx;

                // An empty caption on the chosen side cancels both the message and the zoom.
                if ((rightSide ? h.rightText : h.leftText).getText().toString().equals("")) idx = -1;
                if (idx > -1) {
                    VisualToC.this.handler.obtainMessage(950, Integer.valueOf(idx)).sendToTarget();
                    VisualToC.this.startZoomInAnimation(itemView, VisualToC.this.origin, VisualToC.this.scale, rightSide);
                }
            }
        }, delay);
    }

    /**
     * Sets up the animations, page dimensions, padding and listeners.
     */
    private void initialize() {
        final ReaderActivity activity = (ReaderActivity) getContext();

        // Runs from both constructors and again from reinitialize, so every step must be
        // repeatable: listeners are replaced and the top padding is recomputed, not added to.
        controller = ReaderActivity.getSharedReader();
        fadeOut.setDuration(1000L);
        fadeOut.setInterpolator(accelerateInterpolator);
        fadeOut.setFillBefore(false);
        // The fade-out keeps captions hidden after it ends; the fade-in applies its starting alpha
        // before it begins.
        fadeOut.setFillAfter(true);

        fadeIn.setDuration(1000L);
        fadeIn.setInterpolator(decelerateInterpolator);
        fadeIn.setFillBefore(true);
        fadeIn.setFillAfter(false);

        pageWidth = ReaderCommonUIUtils.getRealScreenWidth();
        pageHeight = ReaderCommonUIUtils.getReaderContentHeight();
        // Top padding clears the action bar and status bar so the first row is not drawn beneath
        // them.
        int paddingTop = ViewUtils.getActionBarHeight((ReaderActivity) getContext()) + ViewUtils.getStatusBarHeight(getContext());
        setPadding(getPaddingLeft(), paddingTop, getPaddingRight(), getPaddingBottom());

        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> p, View itemView, int pos, long id) {
                VisualToC.this.scrollItemIntoView(itemView, pos, touchX);
            }
        });

        // Records the x of each touch and returns false so the grid still handles the event and
        // fires item clicks.
        setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                touchX = (int) event.getX();
                return false;
            }
        });
    }

    /**
     * Computes parameters for the Animation
     */
    private void computeZoomTransform(View view, int position, RectF pageRectF, PointF origin, PointF scale, boolean rightSide) {
        SpreadAdapter.SpreadViewHolder holder = (SpreadAdapter.SpreadViewHolder) view.getTag();
        View vLeft = holder.leftImage, vRight = holder.rightImage;

        // construct left/right bounds rect
        RectF rcLeft = new RectF(view.getLeft() + vLeft.getLeft(), view.getTop() + vLeft.getTop(),
                view.getLeft() + vLeft.getRight(), view.getTop() + vLeft.getBottom());
        RectF rcRight = new RectF(view.getLeft() + vRight.getLeft(), view.getTop() + vRight.getTop(),
                view.getLeft() + vRight.getRight(), view.getTop() + vRight.getBottom());
        RectF rcTarget = rcLeft;
        if (orientation == 2) {
            // With orientation 2 the target is both images together; union changes rcLeft in
            // place.
            rcTarget.union(rcRight);
        } else if (rightSide) {
            rcTarget = rcRight;
        }

        // The desired ending size (aspect preserved already) is in pageRectF
        float targWd = pageRectF.width();
        float targHt = pageRectF.height();
        float startWd = rcTarget.width();
        float startHt = rcTarget.height();

        // Now we can calculate the scaling in each dimension
        scale.x = targWd / startWd;
        scale.y = targHt / startHt;

        // Now we know the size ratio, and target size, so we can calculate
        // the position of the input rect within the target rect (not the reverse)
        // The target has desired aspect preserved
        float lRatio = (rcTarget.left - pageRectF.left) / (targWd - startWd);
        origin.x = lRatio * targWd + pageRectF.left;

        float tRatio = (rcTarget.top - pageRectF.top) / (targHt - startHt);
        origin.y = tRatio * targHt + pageRectF.top;
    }

    /**
     * Starts animation that "zooms in" the selected page at the specified position, from the
     * original aspect/position/size to the page rect, then hides this View.
     */
    private void startZoomInAnimation(View itemView, PointF origin, PointF scale, boolean rightSide) {
        // Ignored while another zoom runs; onAnimationEnd clears the flag.
        if (animating) return;
        animating = true;

        ScaleAnimation zoom = new ScaleAnimation(
                1f, scale.x, 1f, scale.y,
                origin.x, origin.y);
        zoom.setDuration(duration);
        // Without fillAfter the grid returns to normal size once the zoom ends, ready for the next
        // open.
        zoom.setFillAfter(false);
        zoom.setInterpolator(accelerateInterpolator);
        SpreadAdapter.SpreadViewHolder h = (SpreadAdapter.SpreadViewHolder) itemView.getTag();

        zoom.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                VisualToC.this.animating = false;
                hideView();
                // After hiding, message 944 goes out at once and 943 follows 300 ms later.
                VisualToC.this.handler.sendEmptyMessageDelayed(943, 300);
                VisualToC.this.handler.obtainMessage(944).sendToTarget();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                VisualToC.this.setVisibility(View.VISIBLE);
                ((SpreadAdapter) VisualToC.this.getAdapter()).setSelectedPosition(-1, null);
            }
        });

        startAnimation(zoom);
        h.leftText.startAnimation(fadeOut);
        h.rightText.startAnimation(fadeOut);
    }

    /**
     * Starts the "zoom out" animation from the page rect to the selected page at the
     * specified position.
     *
     * @param itemView pointer to the View to animate to
     * @param position position of the View (with respect to this AdapterView)
     */
    private void startZoomOutAnimation(final View itemView, final int position) {
        if (animating) return;
        animating = true;
        SpreadAdapter.SpreadViewHolder h = (SpreadAdapter.SpreadViewHolder) itemView.getTag();
        int index = getPageIndex();
        // No tap is involved here, so the side follows the current page.
        final boolean rightSide = index > h.leftPage;
        computeZoomTransform(itemView, position, getPageRect(), origin, scale, rightSide);

        // Starts at the enlarged scale and returns to 1, the reverse of the zoom in, so the page
        // shrinks into its cell.
        ScaleAnimation zoom = new ScaleAnimation(
                scale.x, 1f, scale.y, 1f,
                origin.x, origin.y);
        zoom.setDuration(duration);
        zoom.setFillAfter(false);
        zoom.setInterpolator(decelerateInterpolator);
        // Shows the grid before animating, since hideView may have left it invisible.
        setVisibility(View.VISIBLE);
        startAnimation(zoom);
        zoom.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                VisualToC.this.animating = false;
                ((SpreadAdapter) VisualToC.this.getAdapter()).setSelectedPosition(position, itemView);
                ReaderActivity app = (ReaderActivity) VisualToC.this.getContext();
                ReaderActivity.getSharedReader().getArticleHelper().hide2();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        h.leftText.startAnimation(fadeIn);
        h.rightText.startAnimation(fadeIn);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Swallows every touch while a zoom runs, so no tap can start a second zoom or move touchX
        // mid-animation.
        if (animating) return true;
        return super.dispatchTouchEvent(event);
    }

    public int getCount() {
        return super.getCount();
    }

    /**
     * Initiates visual close of this AdapterView, with zoom-to-position-and-hide animation.
     */
    public void closeSpreadView() {
        // Only an open grid that is not mid-zoom can close.
        if (!open || animating) return;

        boolean foundPos = false;
        View itemView = null;
        if (selectedPosition >= 0) {
            itemView = SpreadAdapter.findViewForPosition(this, selectedPosition);
            if (null != itemView) {
                // Passes -1 as touchX so the side follows the current page instead of an old tap.
                scrollItemIntoView(itemView, selectedPosition, -1);
                foundPos = true;
            }
        }
        // Without a laid-out cell for the stored position, the grid hides at once with no
        // animation.
        if (!foundPos) {
            Log.i("VisualToC", "closeSpreadView: invalid view/position: " + itemView + ": " + selectedPosition);
            hideView();
        }
    }

    public void hideView() {
        setVisibility(View.INVISIBLE);
        open = false;
    }

    /**
     * Takes the handler, pages and orientation, then reruns initialize to refresh the shared
     * reader, animations, padding and listeners.
     */
    public void reinitialize(List<Page2> pages, Handler ha, int orientation) {
        handler = ha;
        this.pages = pages;
        this.orientation = orientation;
        initialize();
    }

    /**
     * @return true if open mode or animating to open (or close)
     */
    public boolean isSpreadViewActive() {
        return open || animating;
    }

    /** The page thumbnails are drawn again from the adapter, as after the pages changed. */
    public void refresh() {
        // A BaseAdapter rebuilds its views on notifyDataSetChanged; any other adapter only has its
        // visible views redrawn.
        if (getAdapter() instanceof android.widget.BaseAdapter) {
            ((android.widget.BaseAdapter) getAdapter()).notifyDataSetChanged();
        } else {
            invalidateViews();
        }
    }

    public void setHandler(Handler h) {
        this.handler = h;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
        // Reads the reader area size again, since it changes with orientation.
        pageWidth = ReaderCommonUIUtils.getRealScreenWidth();
        pageHeight = ReaderCommonUIUtils.getReaderContentHeight();
        if (orientation == 1) {
            setNumColumns(2);
        } else {
            setNumColumns(3);
        }
    }

    public void setPages(ArrayList<Page2> pages) {
        this.pages = pages;
    }

    public void openSpreadView(int orientation) {
        ReaderActivity app = (ReaderActivity) getContext();
        AnalyticsManager.getInstance().tagScreen(app, AnalyticsTypes.ScreenType.MAG_VISUAL_TOC);
        open = true;
        this.orientation = orientation;

        pageWidth = ReaderCommonUIUtils.getRealScreenWidth();
        pageHeight = ReaderCommonUIUtils.getReaderContentHeight();

        // initialize grid layout based on orientation
        int columns = (orientation == 1) ? 2 : 3;
        // Shares the width, less 20 pixels, evenly among the columns.
        int cellWidth = (getWidth() - 20) / columns;
        setColumnWidth(cellWidth);
        setNumColumns(columns);

        // Find the grid position of the current page; the zoom-out animation is
        // started asynchronously once that item has been laid out.
        int pageIndex = getPageIndex();
        int position;
        // In right-to-left books the page index is mirrored so cells run from the right. With 3
        // columns, 10 pages and current page 2: pageIndex2 is 8, row 8/6 = 1, col (5 − 2)/2 = 1,
        // so the position is 4.
        if (controller.getDirection() == TextDirection.rightToLeft) {

            int columns2 = columns * 2;
            int pageCount = controller.getPageList().size();
            int pageIndex2 = controller.getPageList().size() % 2 == 0 ? (pageCount - pageIndex) : (pageCount - 1 - pageIndex);
            if (DrpConstants.DefaultSettings.forceRtl && controller.getPageList().size() % 2 != 0)
                ++pageIndex2;
            int row = (int) ((float) pageIndex2 / columns2);
            int col = (columns2 - 1 - pageIndex2 % columns2) / 2;
            position = row * columns + col;

        } else {
            // Left to right, each cell holds two pages in dual mode, so page 5 lands at position
            // 2.
            position = (int) Math.floor(pageIndex / (dualPage ? 2 : 1));
        }
        final int target = position;
        // Retry until the target view is available, selecting it to scroll it into view

        final Runnable runnable = new Runnable() {
            // Each run that misses the cell calls setSelection to bring it into view and tries
            // again 100 ms later; after 50 runs in all, the grid is hidden instead.
            int retries = 50;

            public void run() {
                View itemView = SpreadAdapter.findViewForPosition(VisualToC.this, target);
                if (itemView != null) {
                    VisualToC.this.startZoomOutAnimation(itemView, target);
                } else if (--retries > 0) {
                    VisualToC.this.setSelection(target);
                    VisualToC.this.handler.postDelayed(this, 100);
                } else {
                    hideView();
                }
            }
        };

        // Stored so closeSpreadView zooms back to the same cell.
        selectedPosition = position;

        // The first open selects the cell and forces layout, then waits 900 ms; later opens wait
        // 100 ms.
        if (firstOpen) {
            setSelection(position);
            forceLayout();
            firstOpen = false;
            handler.postDelayed(runnable, 900 + 0);
        } else {
            handler.postDelayed(runnable, 100 + 0);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            // Any non-null adapter must be a SpreadAdapter, since it is cast to read the spread
            // mode that sets dualPage.
            dualPage = ((SpreadAdapter) adapter).isSpreadMode();
        }
    }
}
