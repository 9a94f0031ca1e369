/*
 * Displays one page or a two-page spread of book page images in an OpenGL view and animates page
 * turns in one of two styles. In the curl style a back sprite is dragged across and settled by a
 * slide animation; in the centre-flip style a progress value runs from 0 to 1. Touches go from
 * onTouch into a TouchGestureDetector. Its listener pans or zooms the page, starts and settles
 * flips, or steps a zoom view through the hotspot regions of the pages. The view's state lives in
 * shared fields: the page indices, the three PageSprite references that flips swap, flipState and
 * flipDirection, zoomScale, and the zoom iterator. Images come from the ImageBufferCache, delayed
 * loads pass through pageHandler, and changes are reported to the owner as numbered messages on
 * eventHandler.
 */
package com.bn.nook.drpcommon.modes;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.renrevex.BufferState;
import com.bn.nook.app.NookApplication;
import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants.PreferenceDefaults;
import com.lorvoro.usage.AnalyticsManager;
import reader.ImageBufferCache;
import reader.model.HotSpotRegion;
import reader.model.Page2;
import app.adept.epub.TextDirection;
import app.resources6.ResourceIds;
import app.resources4.StringResources;
import drp.tasks.BackgroundTask;
import drp.tasks.FetchTask;
import touch.GestureListener;
import touch.TouchGestureDetector;

import java.util.ArrayList;
import java.util.List;

public class CurlView extends GLSurfaceView implements View.OnTouchListener, PageCurlRenderer.Listener {
    /**
     * Static handler built with the no-argument constructor, so it binds to the looper of the
     * thread that first loads this class; requestPageLoad uses it as the result handler of its
     * background fetches.
     */
    private static final Handler mainHandler = new Handler();
    private View letterBoxBottom;
    /**
     * The sprite that curls or slides during a flip. prepareFlipCurl and finishFlip swap it with
     * leftPage or rightPage, so each field names a role, not a fixed object.
     */
    private PageSprite backPage;
    private PageSprite leftPage;
    private PageSprite rightPage;
    /**
     * Set only by updatePageBitmaps, to true in two-page mode; while false the sprite that shows
     * the left page is kept out of the renderer.
     */
    private boolean renderLeftPage;
    /**
     * Walks the hotspot regions while the zoom view is open; null whenever zoomed is false.
     */
    private ZoomIterator zoomIterator;
    protected boolean zoomed;
    /**
     * Set by onTouch after each event and cleared by tryTurnPage; together with touchHandled it
     * lets notifyEdgeReached fire once for a failed turn.
     */
    private boolean touchPending;
    /**
     * Set when notifyEdgeReached sends its message; onTouch clears it again only when a second
     * event arrives before tryTurnPage has consumed touchPending.
     */
    private boolean touchHandled;
    private boolean forward;
    /**
     * The single current animation. isAnimating, finishFlip, endFlipAnimation and setZoomClosed
     * inspect it, so starting a new animation replaces whatever was tracked before.
     */
    private Animation2 animation;
    /**
     * Index of the page the view is positioned on; leftIndex and rightIndex are derived from it by
     * computeLeftIndex and computeRightIndex, or set directly in single-page mode.
     */
    private int pageIndex;
    private int leftIndex;
    /**
     * Progress of a centre flip, from 0 to 1. prepareFlipTouch starts it at 0 for a backward flip
     * and at 1 for a forward one, and animateFlipTo resumes from it.
     */
    private float zoomProgress;
    /**
     * The region currently framed by the zoom view; previousItem keeps the one before, so that the
     * next transition can start from its rectangle.
     */
    private HotSpotRegion currentItem;
    private HotSpotRegion previousItem;
    private TouchGestureDetector gestureDetector;
    /**
     * Set through setHandler. The view reports flips, zoom changes and edge hits to its owner by
     * sending numbered messages here.
     */
    private Handler eventHandler;
    /**
     * letterBoxShown and letterBoxHidden record the last target of animateLetterBox, so repeated
     * zoom steps toward the same state do not restart the letterbox animation.
     */
    private boolean letterBoxHidden;
    private ImageBufferCache imageProvider;
    /**
     * True while a scroll gesture is moving the page; delayed page loads in pageHandler are
     * re-queued instead of applied while it is set.
     */
    private boolean dragging;
    /**
     * Copied from the preferences by updateLetterBox. When false, the four letterbox views are set
     * to null and zoom animations get null instead of them.
     */
    private boolean letterBoxEnabled;
    private boolean letterBoxShown;
    /**
     * Direction flag last reported by onHorizontalScroll; at zoomScale 1 onScroll ignores every
     * movement until it is true.
     */
    private boolean horizontalScrollForward;
    private View letterBoxLeft;
    private View letterBoxRight;
    private View letterBoxTop;
    /**
     * Page-turn style. 1 curls the page with sprites and slide animations, 0 runs the centre flip;
     * initRenderer replaces the default with the activity's value.
     */
    private int animationMode = 1;
    /**
     * Upper bound of the free zoom. A double tap toggles between 1 and this value, and zoomTo
     * clamps pinches to it.
     */
    private float maxScale = 2.0f;
    /**
     * Scratch points reused by applyDragState and moveCurl for the fold position and direction, to
     * avoid an allocation on each drag event.
     */
    private PointF curlDirection = new PointF();
    private PointF curlPoint = new PointF();
    /**
     * Curl state: 0 idle, 1 backPage prepared from the left page for a backward turn, 2 prepared
     * from the right page for a forward turn. prepareFlipCurl sets it; finishFlip and
     * updatePageBitmaps reset it to 0.
     */
    private int flipState = 0;
    /**
     * Shared end listener of every SlideAnimation. It commits the flip through finishFlip and
     * re-enables gestures, which dragFlip and beginFlipToEdge disabled when the slide started.
     */
    private Animation2.AnimationListener flipEndListener = new Animation2.AnimationListener() {
        @Override
        public void onAnimationEnd() {
            finishFlip();
            gestureDetector.enable();
        }
    };
    /**
     * Starts at 1 and is recomputed by updatePageBitmaps and by each completed flip.
     */
    private int rightIndex = 1;
    /**
     * Anchor point of the current flip in page coordinates. applyDragState and the slide targets
     * read its y, so changing it between a flip's start and end changes the curl geometry.
     */
    private PointF touchPoint = new PointF();
    /**
     * Receives delayed load requests whose obj is a PageLoadRequest and whose what names the side.
     * Overriding dispatchMessage handles each message here directly, with no callback or
     * handleMessage step.
     */
    private Handler pageHandler = new Handler() {
        @Override
        public void dispatchMessage(Message message) {
            // A request without a buffer first fetches the page in the background; a request that
            // already carries one, because an earlier attempt was deferred, is applied straight
            // away.
            final PageLoadRequest pageRequest = (PageLoadRequest) message.obj;
            if (pageRequest.loadedImage == null) {
                // The fetch result comes back as a BufferState in msg.obj on the handler set
                // below; the task only runs once it is registered with the activity.
                BackgroundTask fetchPage = new FetchTask(pageRequest.pageIndex, true, imageProvider);
                fetchPage.setHandler(new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        BufferState newBuffer = (BufferState) msg.obj;
                        // The parity of the target sprite's page number tells which side it
                        // belongs to: odd with the current left index, even with the current right
                        // index. A buffer whose page is no longer shown is dropped.
                        int parity = pageRequest.curlPage.pageInfo.pageNumber % 2;
                        // Buffers are swapped only while gestures are enabled, which is false
                        // during animations, and while no drag is running. Otherwise the request
                        // is re-queued with the loaded buffer, so the page is not fetched again.
                        if (gestureDetector.isGestureEnabled() && !dragging) {
                            if (viewMode != 1) {
                                int rightIndexNow = computeRightIndex(pageIndex);
                                int leftIndexNow = computeLeftIndex(pageIndex);
                                if (parity == 1 && pageRequest.curlPage.pageInfo.pageNumber == leftIndexNow
                                        || parity == 0 && pageRequest.curlPage.pageInfo.pageNumber == rightIndexNow) {
                                    pageRequest.curlPage.setCurrentPage(newBuffer);
                                }
                            } else {
                                // Resets the sprites' front and back slots before the new buffer
                                // is applied; updatePageBitmaps, finishFlip and endFlipAnimation
                                // use the same slot numbers.
                                leftPage.setFrontSlot(1);
                                rightPage.setFrontSlot(2);
                                leftPage.setBackSlot(2);
                                rightPage.setBackSlot(1);
                                if (pageRequest.curlPage.pageInfo.pageNumber == pageIndex) {
                                    pageRequest.curlPage.setCurrentPage(newBuffer);
                                }
                            }
                            // Marks that the sprites now hold buffers from the delayed fetch, so
                            // updateFlipState reloads the normal ones through loadPageNow once the
                            // scale is back at 1.
                            renderReady = false;
                            requestRender();
                        } else {
                            pageHandler.removeMessages(msg.what);
                            // Retries after 500 ms in two-page mode and 300 ms otherwise, carrying
                            // the buffer already loaded.
                            pageHandler.sendMessageDelayed(pageHandler.obtainMessage(msg.what,
                                    new PageLoadRequest(pageRequest, newBuffer)), 2 == viewMode ? 500L : 300L);
                        }
                    }
                });
                ((DRPCommonActivity) getContext()).registerParseTask(fetchPage);
            } else {
                // For a request that already carries a buffer, the buffer's end field is the page
                // number checked against the current left or right index.
                int parity = pageRequest.curlPage.pageInfo.pageNumber % 2;
                if (gestureDetector.isGestureEnabled() && !dragging) {
                    if (viewMode != 1) {
                        leftPage.setFrontSlot(1);
                        rightPage.setFrontSlot(2);
                        leftPage.setBackSlot(2);
                        rightPage.setBackSlot(1);
                        int rightIndexNow = computeRightIndex(pageIndex);
                        int leftIndexNow = computeLeftIndex(pageIndex);
                        if (parity == 1 && pageRequest.loadedImage.end == leftIndexNow
                                || parity == 0 && pageRequest.loadedImage.end == rightIndexNow) {
                            pageRequest.curlPage.setCurrentPage(pageRequest.loadedImage);
                        }
                    } else {
                        leftPage.setFrontSlot(1);
                        rightPage.setFrontSlot(2);
                        leftPage.setBackSlot(2);
                        rightPage.setBackSlot(1);
                        if (pageRequest.loadedImage.end == pageIndex) {
                            pageRequest.curlPage.setCurrentPage(pageRequest.loadedImage);
                        }
                    }
                    renderReady = false;
                    requestRender();
                } else {
                    pageHandler.removeMessages(message.what);
                    pageHandler.sendMessageDelayed(pageHandler.obtainMessage(message.what, pageRequest),
                            2 == viewMode ? 500L : 300L);
                }
            }
        }
    };
    /**
     * True while the sprites hold their normal page buffers; see updateFlipState for the two
     * transitions.
     */
    private boolean renderReady = true;
    /**
     * Both stay -1 until onPageSizeChanged reports a size; updatePageBitmaps does nothing while
     * either is not positive.
     */
    private int viewHeight = -1;
    private int viewWidth = -1;
    private DragState dragState = new DragState();
    private float zoomScale = 1.0f;
    /**
     * Centre-flip state: 0 none, 1 backward, 2 forward. prepareFlipTouch sets it; endFlipAnimation
     * and updatePageBitmaps reset it to 0.
     */
    private int flipDirection = 0;
    /**
     * Screen x where the horizontal scroll began, negated for mirrored curls; reset to -1 on touch
     * up.
     */
    private float downX = -1.0f;
    /**
     * 1 shows a single page, 2 a two-page spread; only setViewMode changes it.
     */
    private int viewMode = 1;
    /**
     * The renderer reports size changes, resets and animation frames back to this view through the
     * Listener interface.
     */
    private PageCurlRenderer renderer = new PageCurlRenderer(this);

    /**
     * Without feature 21 initRenderer is skipped, so the renderer gets no drawer, touches are not
     * listened to, and the sprites and gesture detector stay null.
     */
    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (NookApplication.hasFeature(21)) {
            initRenderer(context);
        }
    }

    /**
     * defStyle is ignored; this constructor delegates to the two-argument one.
     */
    public CurlView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }

    /**
     * The index modulo 2 is taken as 0 or 1 even for negative input (Java gives -1 for -1, and
     * adding 2 makes it 1). In a normal spread the left index is even: 5 gives 4. A plain two-page
     * view gives index + offset - 1: 4 gives 3, 5 gives 5. Night mode with right-to-left reading
     * and an odd page count swaps the two formulas. Single-page mode always gives index - 1. As a
     * side effect, both sprites are told whether the spread layout applies.
     */
    private int computeLeftIndex(int index) {
        boolean doublePage = isDoublePageSpread();
        leftPage.setDoublePage(doublePage);
        rightPage.setDoublePage(doublePage);
        int offset;
        if (doublePage) {
            offset = index % 2;
            if (index < 0) {
                offset += 2;
            }
            if (!PreferenceDefaults.nightModeEnabled || getReadingDirection() == TextDirection.leftToRight
                    || imageProvider.getPageCount() % 2 != 1) {
                return index - offset;
            }
        } else {
            if (viewMode == 1) {
                return index - 1;
            }
            offset = index % 2;
            if (index < 0) {
                offset += 2;
            }
            if (PreferenceDefaults.nightModeEnabled && getReadingDirection() != TextDirection.leftToRight
                    && imageProvider.getPageCount() % 2 == 1) {
                return index - offset;
            }
        }
        return index + offset - 1;
    }

    /**
     * Compares zoomScale with exact equality, so it acts only when the scale sits exactly on
     * maxScale or 1, as clamping and the zoom animations leave it. zoomTo calls it before storing
     * the new scale, so it sees the previous value.
     */
    private void updateFlipState() {
        float scale = zoomScale;
        if (scale == maxScale && renderReady) {
            // At full zoom with normal buffers, queues delayed fetches for the visible sides;
            // pageHandler applies them later.
            schedulePageLoadDelayed(rightIndex, rightPage, false);
            if (viewMode != 1) {
                schedulePageLoadDelayed(leftIndex, leftPage, true);
            }
        } else if (scale == 1.0f && !renderReady) {
            // Back at scale 1 after delayed buffers were applied, reloads the normal pages at once
            // and marks them ready again.
            loadPageNow(rightIndex, rightPage);
            if (viewMode != 1) {
                loadPageNow(leftIndex, leftPage);
            }
            renderReady = true;
        }
    }

    /**
     * Returns null for an index outside the provider's page count, or when the context is not the
     * activity, so callers must handle a missing page.
     */
    private Page2 getPage(int index) {
        if (index >= 0 && index < imageProvider.getPageCount() && getContext() instanceof DRPCommonActivity) {
            return ((DRPCommonActivity) getContext()).getPages().get(index);
        }
        return null;
    }

    /**
     * Does nothing until a centre flip has been prepared. Page x is centred on 0, so progress = (x
     * + width) / (2 * width), clamped to [0, 1]: in two-page mode with width 1, x = -1 gives 0, x
     * = 0 gives 0.5 and x = 1 gives 1. Outside two-page mode the width is first halved. A forward
     * flip passes progress - 1 to the renderer, so its value runs from -1 up to 0.
     */
    private void moveCurl(DragState drag) {
        if (flipDirection == 0) {
            return;
        }
        float width = renderer.getPageRect(2).width();
        if (viewMode != 2) {
            width /= 2.0f;
        }
        curlPoint.set(drag.position);
        float progress = (curlPoint.x + width) / (width * 2.0f);
        if (progress < 0.0f) {
            progress = 0.0f;
        }
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        float velocity = flipDirection == 2 ? progress - 1.0f : progress;
        renderer.setVelocity(velocity);
        zoomProgress = progress;
        requestRender();
    }

    /**
     * Animates back to scale 1, from the current page point to the page centre. The zoom fields
     * are cleared at once, before the animation ends.
     */
    private void resetZoomState() {
        if (currentItem != null) {
            PointF from = renderer.getPagePoint(getPaddings());
            PointF to = renderer.getCenterPoint(getPaddings());
            animateToCorners(from.x, from.y, to.x, to.y, 1.0f, Boolean.FALSE);
        } else {
            PointF center = renderer.getCenterPoint(getPaddings());
            float x = center.x;
            float y = center.y;
            animateToCorners(x, y, x, y, 1.0f, Boolean.FALSE);
        }
        zoomed = false;
        zoomIterator = null;
        currentItem = null;
        previousItem = null;
    }

    /**
     * Mirror of computeLeftIndex with the same offset rule. In a normal spread the right index is
     * odd: 4 gives 5 and 5 gives 5. A plain two-page view gives index + offset: 4 gives 4 and 5
     * gives 6. The night-mode right-to-left odd-count case uses the other formula, and single-page
     * mode returns the index unchanged.
     */
    private int computeRightIndex(int index) {
        int offset;
        if (isDoublePageSpread()) {
            offset = index % 2;
            if (index < 0) {
                offset += 2;
            }
            if (PreferenceDefaults.nightModeEnabled && getReadingDirection() != TextDirection.leftToRight
                    && imageProvider.getPageCount() % 2 == 1) {
                return index + offset;
            }
        } else {
            if (viewMode == 1) {
                return index;
            }
            offset = index % 2;
            if (index < 0) {
                offset += 2;
            }
            if (!PreferenceDefaults.nightModeEnabled || getReadingDirection() == TextDirection.leftToRight
                    || imageProvider.getPageCount() % 2 != 1) {
                return index + offset;
            }
        }
        return index - offset + 1;
    }

    /**
     * Hides the letterbox views that are set; fields left null by updateLetterBox are skipped.
     */
    private void hideLetterBoxes() {
        if (letterBoxLeft != null)
            letterBoxLeft.setVisibility(View.INVISIBLE);
        if (letterBoxRight != null)
            letterBoxRight.setVisibility(View.INVISIBLE);
        if (letterBoxTop != null)
            letterBoxTop.setVisibility(View.INVISIBLE);
        if (letterBoxBottom != null)
            letterBoxBottom.setVisibility(View.INVISIBLE);
    }

    /**
     * True only for an index from 0 to pageCount - 1 while the provider has pages.
     */
    private boolean isValidIndex(int index) {
        if (index >= 0 && imageProvider.hasPages()) {
            if (index <= imageProvider.getPageCount() - 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Order matters for GLSurfaceView: the client version and config chooser must be set before
     * setRenderer, and setRenderMode only after it. In dirty-only mode a frame is drawn only on
     * requestRender, which is why every state change below calls it.
     */
    private void initRenderer(Context context) {
        animationMode = ((DRPCommonActivity) context).getAnimationMode();
        CurlMesh mesh = new CurlMesh(context.getResources(), "centerflip", 25);

        // Mirroring follows the reading direction, so right-to-left books draw with the page turn
        // mirrored; setViewSizeCore and onRendererReset apply it again.
        renderer.setMirrored(getReadingDirection() != TextDirection.leftToRight);
        renderer.setDrawer(mesh);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new com.bn.nook.reader.curlOGL.CurlConfigChooser());
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        setOnTouchListener(this);

        // The three sprites are created once here; later flips only swap the references.
        leftPage = new PageSprite(20);
        rightPage = new PageSprite(20);
        backPage = new PageSprite(20);
        // The renderer receives the initial left, right and back sprite objects.
        renderer.setPages(leftPage, rightPage, backPage);

        // The gesture listener keeps its own flags across callbacks, besides the view fields it
        // shares with the flip code.
        gestureDetector = new TouchGestureDetector(context);
        gestureDetector.setListener(new GestureListener() {
            // isScrolling and isScaling record the last page hit test: results 0 and 1 set
            // isScrolling, 0 clears isScaling and 1 sets it, 2 clears isScrolling. animateFlip
            // later receives isScaling as its forward flag.
            private boolean isScrolling = false;
            // startAllowed blocks the first edge gesture at a zoom above 1: the first scroll,
            // touch up or cancel only clears it, and a later gesture can then start a flip.
            private boolean startAllowed = true;
            // Set once a scroll at a zoom above 1, or a fresh scroll at scale 1, may turn into a
            // centre-flip drag; cleared on touch up and after unhandled flings.
            private boolean flipPending = false;
            private boolean isScaling = false;
            // Hit test result recorded when a horizontal scroll starts in the zoom view; onFling
            // uses it to decide which fling directions may flip the page.
            int swipeMode = 2;

            // The whole movement since downX and the latest step must point the same way, and that
            // way must lead off the half where the gesture began. distanceX is positive when x
            // decreases, so a start in the right half needs a leftward movement and a start in the
            // left half a rightward one.
            private boolean isSwipeAllowed(float x, float distanceX) {
                boolean swipeSameDirection = (downX - x > 0.0f) == (distanceX > 0.0f);
                if (downX > getWidth() / 2) {
                    return distanceX > 0.0f && swipeSameDirection;
                }
                return distanceX < 0.0f && swipeSameDirection;
            }

            // Three cases: in the zoom view the page is panned; in free zoom it is panned until an
            // earlier gesture at the page edge armed a centre-flip drag; at scale 1 the movement
            // drives a curl or a centre flip.
            @Override
            public void onScroll(float x, float y, float distanceX, float distanceY) {
                if (zoomScale == 1.0f && !horizontalScrollForward) {
                    return;
                }
                dragging = true;
                if (zoomed) {
                    // At exactly the region's fit scale the zoom view stays on the region, so
                    // panning is ignored.
                    if (zoomScale == zoomIterator.getScale()) {
                        return;
                    }
                    renderer.dragBy(distanceX, distanceY, null, getPaddings());
                    requestRender();
                    return;
                }
                if (zoomScale != 1.0f) {
                    // A new scroll re-arms the one-gesture block described at startAllowed.
                    if (!isScrolling)
                        startAllowed = true;
                    if (!flipPending) {
                        // Once a flip is pending, the hit test is not repeated, so the same drag
                        // keeps driving the curl.
                        switch (renderer.hitTestPage(null, getPaddings())) {
                            case 0:
                                isScrolling = true;
                                isScaling = false;
                                // Result 0 arms a flip only for movement with negative distanceX,
                                // result 1 only for zero or positive; both require that an earlier
                                // gesture already cleared startAllowed.
                                if (distanceX < 0.0f && !startAllowed) {
                                    flipPending = true;
                                }
                                break;
                            case 1:
                                isScrolling = true;
                                isScaling = true;
                                if (distanceX >= 0.0f && !startAllowed) {
                                    flipPending = true;
                                }
                                break;
                            case 2:
                                isScrolling = false;
                                flipPending = false;
                                break;
                        }
                    }

                    if (isScrolling && flipPending) {
                        // Movement more vertical than horizontal is ignored while a flip is
                        // pending, so it neither pans nor flips.
                        if (Math.abs(distanceX) < Math.abs(distanceY)) {
                            return;
                        }
                        if (eventHandler != null) {
                            eventHandler.obtainMessage(923).sendToTarget();
                        }
                        PointF point = new PointF(x, y);
                        renderer.toPageCoords(point);
                        dragState.position = point;
                        moveCurl(dragState);
                    } else {
                        // Panning is not treated as dragging, so delayed page loads can still be
                        // applied during it.
                        dragging = false;
                        if (eventHandler != null) {
                            eventHandler.sendEmptyMessage(921);
                        }
                        renderer.dragBy(distanceX, distanceY, null, getPaddings());
                        requestRender();
                    }
                    return;
                }
                PointF point = new PointF(x, y);
                renderer.toPageCoords(point);
                dragState.position = point;
                // Curl mode works in page coordinates; the touch is converted above before it
                // reaches the curl code.
                if (animationMode == 1) {
                    if (getReadingDirection() != TextDirection.leftToRight && viewMode != 2) {
                        // For right-to-left reading outside two-page mode, the x values are
                        // negated, so the curl code always works as if reading left to right.
                        backPage.mirrored = true;
                        distanceX *= -1.0f;
                        dragState.position.x *= -1.0f;
                    } else {
                        backPage.mirrored = false;
                    }
                    // A new curl starts only when none is prepared, the swipe leads off its
                    // starting half, and the movement is mostly horizontal; otherwise the drag
                    // updates the curl already in progress.
                    if (flipState == 0 && isSwipeAllowed(dragState.position.x, distanceX)
                            && Math.abs(distanceX) > Math.abs(distanceY)) {
                        if (tryTurnPage(dragState.position, true) && eventHandler != null) {
                            eventHandler.obtainMessage(923).sendToTarget();
                        }
                    } else {
                        applyDragState(dragState);
                    }
                } else {
                    // In centre-flip mode the drag position drives the flip progress; moveCurl
                    // ignores it until a flip was prepared.
                    moveCurl(dragState);
                }
            }

            // Ends a drag. The zoom view ignores it. In curl mode at scale 1, a gesture that never
            // started a curl flips toward the side the finger moved to, and a started curl is
            // settled toward the nearer edge by dragFlip.
            @Override
            public void onTouchUp(float x, float y) {
                dragging = false;
                if (zoomed) {
                    return;
                }
                if (animationMode == 1 && zoomScale == 1.0f) {
                    if (getReadingDirection() != TextDirection.leftToRight && viewMode != 2) {
                        backPage.mirrored = true;
                        x *= -1.0f;
                    } else {
                        backPage.mirrored = false;
                    }
                    if (flipState == 0) {
                        flipToEdgeOf(downX - x > 0.0f);
                    } else {
                        dragFlip(x, y);
                    }
                } else {
                    // Catch touch up before scroll re-gains focus
                    if (isScrolling && zoomScale != 1.0f && startAllowed) {
                        startAllowed = false;
                        return;
                    }
                    // A pending centre flip is either started and run to the side the finger moved
                    // to, or, when already prepared, finished toward the nearer side.
                    if (isScrolling && flipPending) {
                        if (flipDirection == 0) {
                            centerFlipToEdgeOf(downX - x > 0.0f);
                        } else {
                            dragFlipFromPoint(x);
                        }
                    }
                }

                // Update scroll status
                switch (renderer.hitTestPage(null, getPaddings())) {
                    case 0:
                    case 1:
                        isScrolling = true;
                        if (!flipPending) {
                            startAllowed = true;
                        }
                        break;
                    case 2:
                        isScrolling = false;
                        startAllowed = false;
                        break;
                }
                flipPending = false;
                // isAtEnd reads downX, so it must run before downX is reset to -1.
                boolean atEnd = isScrolling && isAtEnd(x);
                downX = -1.0f;

                if (atEnd) {
                    eventHandler.sendEmptyMessage(954);
                }
            }

            @Override
            public void onLongPress(float x, float y) {
            }

            // A pinch scales the current zoomScale by the gesture factor; when the activity hides
            // its overlays instead, the gesture only closes them.
            @Override
            public void onScale(float scale, float x, float y) {
                if (((DRPCommonActivity) getContext()).hideOverlayViews()) {
                    return;
                }
                zoomTo(zoomScale * scale, x, y);
            }

            // Records where the scroll began. In the zoom view it only counts the view and stores
            // the hit test for onFling.
            @Override
            public void onHorizontalScroll(float x, float y, boolean forward) {
                downX = x;
                ((DRPCommonActivity) getContext()).hideOverlaysAndToolbar();
                if (zoomed) {
                    AnalyticsManager.getInstance().contentConsumedData.incrementZoomViewCount();
                    swipeMode = renderer.hitTestPage(null, getPaddings());
                    return;
                }
                // At scale 1 a horizontal scroll always arms a flip; in free zoom the hit test
                // decides whether the page is at an edge.
                if (zoomScale == 1.0f) {
                    isScrolling = true;
                    flipPending = true;
                    startAllowed = true;
                } else {
                    flipPending = false;
                    switch (renderer.hitTestPage(null, getPaddings())) {
                        case 0:
                        case 1:
                            isScrolling = true;
                            break;
                        case 2:
                            isScrolling = false;
                            break;
                    }
                }

                if (isScrolling && flipState == 0 && flipDirection == 0) {
                    horizontalScrollForward = forward;
                    // Only the outer eighth of the width on each side can start a flip here. With
                    // width 800, x must be at most 100 or at least 700.
                    if (x < (getWidth() - getWidth() / 8) && x > getWidth() / 8) {
                        return;
                    }

                    if (!forward) {
                        return;
                    }

                    touchPoint.x = x;
                    touchPoint.y = y;
                    renderer.toPageCoords(touchPoint);
                    if (animationMode == 1 && zoomScale == 1.0f) {
                        if (getReadingDirection() != TextDirection.leftToRight && viewMode != 2) {
                            backPage.mirrored = true;
                            touchPoint.x *= -1.0f;
                            // downX is negated along with the touch point, so isSwipeAllowed
                            // compares both values in the same mirrored frame.
                            downX *= -1.0f;
                        } else {
                            backPage.mirrored = false;
                        }
                        if (tryTurnPage(touchPoint, true) && eventHandler != null) {
                            eventHandler.obtainMessage(923).sendToTarget();
                        }
                    } else {
                        if (tryCenterFlip(touchPoint) && eventHandler != null) {
                            eventHandler.obtainMessage(923).sendToTarget();
                        }
                    }
                }
            }

            // Before a pinch, sends message 916 when the result would go below scale 1 outside the
            // zoom view, and counts a page zoom for the analytics when the result is at most 1.
            @Override
            public void onScaleBegin(float scale) {
                if (((DRPCommonActivity) getContext()).hideOverlayViews()) {
                    return;
                }
                if (zoomScale * scale < 1.0f && !zoomed && eventHandler != null) {
                    eventHandler.obtainMessage(916).sendToTarget();
                }
                if (zoomScale * scale <= 1.0f) {
                    AnalyticsManager.getInstance().contentConsumedData.incrementZoomPageCount();
                }
            }

            // Flings where |vX| * 2 < |vY| count as vertical: vX 100 with vY 300 is vertical, vX
            // 200 with vY 300 is not. A vertical fling ends any drag and sends message 946.
            @Override
            public void onFling(float x, float y, float vX, float vY) {
                ((DRPCommonActivity) getContext()).hideOverlaysAndToolbar();
                if (Math.abs(vX) * 2.0f < Math.abs(vY)) {
                    // Mostly vertical flings do not turn the page
                    if (eventHandler != null) {
                        if (dragging) {
                            onTouchUp(x, y);
                        }
                        eventHandler.sendEmptyMessage(946);
                    }
                    return;
                }

                if (zoomed) {
                    // When zoomed in past the region's fit scale, a fling turns the whole page,
                    // but only in a direction the stored hit test allows (result 2 allows none),
                    // and then reopens the zoom view on the new page.
                    if (zoomScale > zoomIterator.getScale()) {
                        if (swipeMode == 2) {
                            return;
                        }
                        if (swipeMode == 0 && vX <= 0.0f) {
                            return;
                        }
                        if (swipeMode == 1 && vX >= 0.0f) {
                            return;
                        }
                        if (vX <= 0.0f) {
                            animateFlipWithListener(true, new Animation2.AnimationListener() {
                                @Override
                                public void onAnimationEnd() {
                                    // post defers startZoom until the flip animation's end
                                    // callback has returned.
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            startZoom(null, SeekDirection.next);
                                        }
                                    });
                                }
                            });
                            return;
                        }
                        animateFlipWithListener(false, new Animation2.AnimationListener() {
                            @Override
                            public void onAnimationEnd() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startZoom(null, SeekDirection.prev);
                                    }
                                });
                            }
                        });
                        return;
                    }
                    // At the fit scale a fling steps to the next or previous region. A leftward
                    // fling means next for left-to-right reading and previous for right-to-left.
                    if (vX <= 0.0f) {
                        if (getReadingDirection() == TextDirection.leftToRight)
                            turnPage(FlipDirection.next);
                        else
                            turnPage(FlipDirection.prev);
                        return;
                    }
                    if (getReadingDirection() == TextDirection.leftToRight)
                        turnPage(FlipDirection.prev);
                    else
                        turnPage(FlipDirection.next);
                    return;
                }
                if (animationMode == 1 && zoomScale == 1.0f) {
                    if (zoomScale == 1.0f) {
                        if (getReadingDirection() != TextDirection.leftToRight && viewMode != 2) {
                            backPage.mirrored = true;
                            vX *= -1.0f;
                        } else {
                            backPage.mirrored = false;
                        }

                        // A fling with no curl prepared starts one toward the fling side; a
                        // prepared curl is slid to that edge. A leftward fling goes toward the
                        // left edge.
                        if (flipState == 0) {
                            flipToEdgeOf(vX < 0.0f);
                        } else {
                            beginFlipToEdge(vX < 0.0f);
                        }
                    } else if (isScrolling) {
                        animateFlip(isScaling);
                    }
                } else {
                    // Catch touch up before scroll re-gains focus
                    if (isScrolling && zoomScale != 1.0f && startAllowed) {
                        startAllowed = false;
                        return;
                    }
                    // In centre-flip mode a fling starts and completes a flip, or completes the
                    // one already prepared, toward the fling side.
                    if (zoomScale == 1.0f || isScrolling && flipPending) {
                        if (flipDirection == 0) {
                            centerFlipToEdgeOf(vX < 0.0f);
                        } else {
                            animateFlipTo(vX < 0.0f);
                        }
                        return;
                    }
                }
                // After a fling that did not start or complete a flip here, all scroll flags are
                // reset for the next gesture.
                isScrolling = false;
                flipPending = false;
                startAllowed = true;
                dragging = false;
            }

            // In the zoom view a double tap closes it. At scale 1, on a page with regions and with
            // the zoom-view preference on (default true), it opens the zoom view at the tapped
            // region; otherwise it toggles free zoom around the tap.
            @Override
            public void onDoubleTap(float x, float y) {
                if (((DRPCommonActivity) getContext()).hideOverlayViews()) {
                    return;
                }
                if (zoomed) {
                    closeZoomView(true);
                    return;
                }
                // Reads the default preferences file, which is named after the package with
                // "_preferences" appended.
                SharedPreferences prefs = getContext().getSharedPreferences(getContext().getPackageName() + "_preferences",
                        Context.MODE_MULTI_PROCESS);

                if (1.0f == zoomScale && hasPageContent()
                        && prefs.getBoolean(getResources().getString(StringResources.zoom_view_mode_pref), true)) {
                    // In two-page mode the empty half of the first or last spread is ignored: the
                    // left half when rightIndex is 0, the right half when rightIndex is past the
                    // last page.
                    if (2 == viewMode && 1.0f == zoomScale
                            && (rightIndex == 0 && x < getWidth() / 2
                            || rightIndex > imageProvider.getPageCount() - 1 && x > getWidth() / 2)) {
                        return;
                    }
                    ((DRPCommonActivity) getContext()).setZoomViewChecked(true);

                    // With normal buffers showing, queues the delayed fetches for both sides.
                    if (renderReady) {
                        schedulePageLoadDelayed(leftIndex, leftPage, true);
                        schedulePageLoadDelayed(rightIndex, rightPage, false);
                    }

                    zoomed = true;
                    updateLetterBox();
                    // Picks the tapped side of the spread; single-page mode always uses pageIndex.
                    int index = x < getWidth() / 2 ? leftIndex : rightIndex;
                    zoomIterator = viewMode == 1 ? new ZoomIterator(pageIndex, x, y) : new ZoomIterator(index, x, y);
                    // The iterator's constructor leaves it one step before the tapped region, so
                    // this first step frames that region.
                    turnPage(FlipDirection.next);
                } else {
                    if (2 == viewMode && 1.0f == zoomScale
                            && (rightIndex == 0 && x < getWidth() / 2
                            || rightIndex > imageProvider.getPageCount() - 1 && x > getWidth() / 2)) {
                        return;
                    }
                    // Outside the zoom view, a tap at scale 1 toggles zoom only inside the
                    // renderer's margins, which are fractions of the view. With a left margin of
                    // 0.1 and width 1000, x must exceed 100.
                    if (1.0f != zoomScale || x > getWidth() * getMargins().left
                            && x < getWidth() * (1.0f - getMargins().right)
                            && y > getHeight() * getMargins().top
                            && y < getHeight() * (1.0f - getMargins().bottom)) {
                        startTouchFlip(x, y);
                    }
                }
                // Every double tap at scale 1 is counted as a page zoom for the analytics.
                if (1.0f == zoomScale) {
                    AnalyticsManager.getInstance().contentConsumedData.incrementZoomPageCount();
                }
            }

            // In the zoom view, taps in the outer fifth of the width step regions in reading order
            // and other taps send message 946. With width 1000, x above 800 or below 200 steps.
            @Override
            public void onSingleTapConfirmed(float x, float y) {
                if (((DRPCommonActivity) getContext()).hideOverlayViews()) {
                    return;
                }
                if (zoomed) {
                    if (x > getWidth() - getWidth() / 5) {
                        if (getReadingDirection() == TextDirection.leftToRight)
                            turnPage(FlipDirection.next);
                        else
                            turnPage(FlipDirection.prev);
                        return;
                    }
                    if (x < getWidth() / 5) {
                        if (getReadingDirection() == TextDirection.leftToRight)
                            turnPage(FlipDirection.prev);
                        else
                            turnPage(FlipDirection.next);
                        return;
                    }
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(946);
                    }
                    return;
                }
                // The activity gets the first chance to consume the tap.
                if (((DRPCommonActivity) getContext()).processSingleTap(x, y)) {
                    return;
                }
                // In free zoom, a tap at a page edge (hit test 0 or 1) runs a centre flip in the
                // edge's direction; a tap elsewhere sends message 946.
                if (1.0f != zoomScale) {
                    if (!zoomed) {
                        switch (renderer.hitTestPage(null, getPaddings())) {
                            case 0:
                                isScrolling = true;
                                isScaling = false;
                                break;
                            case 1:
                                isScrolling = true;
                                isScaling = true;
                                break;
                            case 2:
                                isScrolling = false;
                                break;
                        }
                        if (isScrolling) {
                            isScrolling = false;
                            animateFlip(isScaling);
                            dragging = false;
                        } else if (eventHandler != null) {
                            eventHandler.sendEmptyMessage(946);
                        }
                    }
                    return;
                }
                // For a mirrored curl the tap is reflected across the view, so the fifths below
                // match the reading direction.
                if (getReadingDirection() != TextDirection.leftToRight && viewMode != 2 && animationMode == 1) {
                    x = getWidth() - x;
                }
                touchPoint.x = x;
                touchPoint.y = y;
                renderer.toPageCoords(touchPoint);
                // Right fifth turns forward and left fifth backward, in whichever style
                // animationMode selects; a tap in the middle sends message 946 when at scale 1 or
                // in the zoom view.
                if (x > getWidth() - getWidth() / 5) {
                    if (animationMode == 1) {
                        if (tryTurnPage(touchPoint, false)) {
                            if (eventHandler != null) {
                                eventHandler.obtainMessage(923).sendToTarget();
                            }
                            renderer.setFlipDirection(1);
                            beginFlipToEdge(true);
                        }
                    } else {
                        if (tryCenterFlip(touchPoint)) {
                            if (eventHandler != null) {
                                eventHandler.obtainMessage(923).sendToTarget();
                            }
                            // Centre flip from progress 1 with the forward flag; gestures stay off
                            // until the animation ends.
                            animation = new CurlPageAnimation(CurlView.this, 400L, 1.0f, true);
                            animation.start();
                            gestureDetector.disable();
                        }
                    }
                } else if (x < getWidth() / 5) {
                    if (animationMode == 1) {
                        if (tryTurnPage(touchPoint, false)) {
                            if (eventHandler != null) {
                                eventHandler.obtainMessage(923).sendToTarget();
                            }
                            renderer.setFlipDirection(-1);
                            beginFlipToEdge(false);
                        }
                    } else {
                        if (tryCenterFlip(touchPoint)) {
                            if (eventHandler != null) {
                                eventHandler.obtainMessage(923).sendToTarget();
                            }
                            animation = new CurlPageAnimation(CurlView.this, 400L, 0.0f, false);
                            animation.start();
                            gestureDetector.disable();
                        }
                    }
                } else if (eventHandler != null && (zoomScale == 1.0f || zoomed)) {
                    eventHandler.sendEmptyMessage(946);
                }
            }

            // After a two-finger scroll, sends message 915 unless the activity used the gesture to
            // hide its overlays.
            @Override
            public void onTwoFingerScrollEnd() {
                if (((DRPCommonActivity) getContext()).hideOverlayViews()) {
                    return;
                }
                if (eventHandler != null) {
                    eventHandler.obtainMessage(915).sendToTarget();
                }
            }

            // An abandoned scroll settles any prepared flip from the position where the gesture
            // began; the first cancel only clears the one-gesture block.
            @Override
            public void onScrollCancelled() {
                dragging = false;
                if (zoomed) {
                    return;
                }
                if (startAllowed) {
                    // First scroll only resets restriction block
                    startAllowed = false;
                    return;
                }
                if (animationMode == 1) {
                    dragFlip(downX, 0.0f);
                } else {
                    dragFlipFromPoint(downX);
                }
            }
        });
    }

    /**
     * A movement where x did not increase counts as leftward. The end is reached when leftward
     * with left-to-right reading and rightIndex at or past the last page, or rightward with
     * right-to-left reading and rightIndex at 0.
     */
    private boolean isAtEnd(float x) {
        boolean movedRight = downX - x < 0.0f;
        if (!movedRight && getReadingDirection() == TextDirection.leftToRight
                && rightIndex >= imageProvider.getPageCount() - 1) {
            return true;
        }
        return movedRight && getReadingDirection() == TextDirection.rightToLeft && rightIndex == 0;
    }

    /** Whether the point lies close enough to the outer page edges to start a flip. */
    private boolean canTurnPage(PointF point) {
        RectF rightRect = renderer.getPageRect(2);
        RectF leftRect = renderer.getPageRect(1);
        // The edge zone is a tenth of the right page's width. With the right page from 0 to 1,
        // single-page mode accepts only x <= 0.1 or x >= 0.9; two-page mode measures from the left
        // page's left side to the right page's right side instead.
        float edge = rightRect.width() / 10.0f;
        if (viewMode == 2) {
            if (point.x > leftRect.left + edge && point.x < rightRect.right - edge) {
                return false;
            }
        } else {
            if (point.x > rightRect.left + edge && point.x < rightRect.right - edge) {
                return false;
            }
        }
        return true;
    }

    /**
     * The reading end: the last page for left-to-right reading, page 0 for right-to-left.
     */
    private boolean isLastPageFor(TextDirection dir, int total) {
        return dir == TextDirection.leftToRight && pageIndex == total - 1
                || dir == TextDirection.rightToLeft && pageIndex == 0;
    }

    /**
     * A spread applies only in two-page mode, in the activity's quick read mode, when the first
     * page's number is odd; without the activity the answer is false.
     */
    private boolean isDoublePageSpread() {
        DRPCommonActivity activity = getDrpCommonActivity();
        if (activity == null) {
            return false;
        }
        List<Page2> pages = activity.getPages();
        return viewMode == 2 && activity.isInQuickReadMode() && pages != null && pages.size() > 0
                && pages.get(0).getPageNumber() % 2 == 1;
    }

    private void setViewSize(int width, int height) {
        setViewSizeCore(width, height);
    }

    /**
     * One pending request per side: the previous request with the same what is removed first, so a
     * burst of zoom changes fetches only the latest page, after 500 ms in two-page mode and 300 ms
     * otherwise.
     */
    public void schedulePageLoadDelayed(int index, PageSprite curlPage, boolean leftSide) {
        pageHandler.removeMessages(leftSide ? 124432554 : 124432555);
        pageHandler.sendMessageDelayed(pageHandler.obtainMessage(leftSide ? 124432554 : 124432555,
                new PageLoadRequest(index, curlPage)), 2 == viewMode ? 500L : 300L);
    }

    /**
     * Reloads a page on the UI thread right away.
     */
    private void loadPageNow(int index, PageSprite curlPage) {
        postLoadPage(index, curlPage, false, true);
    }

    /**
     * Indices outside the book are ignored, so callers may pass neighbours such as leftIndex - 2
     * without checking.
     */
    private void requestPageLoad(int index) {
        if (index < imageProvider.getPageCount() && index >= 0) {
            BackgroundTask task = new FetchTask(index, false, imageProvider);
            task.setHandler(mainHandler);
            ((DRPCommonActivity) getContext()).unregisterParseTask(task);
        }
    }

    /**
     * Out-of-range indices are dropped silently; the load itself runs in a PageLoadTask on the
     * activity's UI thread.
     */
    private void postLoadPage(int index, PageSprite curlPage, boolean removeAll, boolean doAnim) {
        if (index < imageProvider.getPageCount() && index >= 0) {
            ((DRPCommonActivity) getContext()).runOnUiThread(new PageLoadTask(this, index, removeAll, doAnim, curlPage));
        }
    }

    /**
     * Corner animation of 500 ms with no start and end rectangles.
     */
    private void animateToCorners(float fromX, float fromY, float toX, float toY, float scale, Boolean hardSet) {
        animateCornersWithDuration(fromX, fromY, toX, toY, scale, hardSet, 500L, null, null);
    }

    /**
     * zoomScale keeps its start value while the animation runs and takes the target scale only in
     * the end listener, which also queues delayed page fetches and re-enables gestures. The
     * letterbox views are animated only when the letterbox is enabled.
     */
    private void animateCornersWithDuration(float fromX, float fromY, float toX, float toY, final float scale,
            Boolean hardSet, long durationMs, RectF startRect, RectF endRect) {
        boolean withLetterBox = letterBoxEnabled;
        CurlBendAnimation bendAnimation = new CurlBendAnimation(this, durationMs, fromX, fromY, toX, toY, zoomScale,
                scale, hardSet, withLetterBox ? letterBoxLeft : null, withLetterBox ? letterBoxRight : null,
                withLetterBox ? letterBoxTop : null, withLetterBox ? letterBoxBottom : null);
        animation = bendAnimation;
        bendAnimation.setInterpolator(CurlBendAnimation.easeCurve);
        // Start and end rectangles are used only when both are given.
        if (startRect != null && endRect != null) {
            ((CurlBendAnimation) animation).layoutHelper(startRect, endRect);
        }
        ((CurlBendAnimation) animation).setPageRect(getPaddings());
        animation.setListener(new Animation2.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                zoomScale = scale;
                if (renderReady) {
                    schedulePageLoadDelayed(leftIndex, leftPage, true);
                    schedulePageLoadDelayed(rightIndex, rightPage, false);
                }
                gestureDetector.enable();
            }
        });
        gestureDetector.disable();
        animation.start();
    }

    private void animateCornersWithRectsCore(float fromX, float fromY, float toX, float toY, float scale,
            Boolean hardSet, RectF startRect, RectF endRect) {
        animateCornersWithDuration(fromX, fromY, toX, toY, scale, hardSet, 500L, startRect, endRect);
    }

    /**
     * Keeps the fold inside the page that is turning: the right page for a forward curl or any
     * single-page curl, the left page for a backward curl in two-page mode. A point past the outer
     * edge draws the page flat; a point past the inner edge is clamped to it.
     */
    private void updateCurlPoint(PointF point, PointF direction, double radius) {
        int state = flipState;
        if (state != 2 && (state != 1 || viewMode != 1)) {
            if (state == 1) {
                RectF leftRect = renderer.getPageRect(1);
                if (point.x <= leftRect.left) {
                    backPage.update();
                    requestRender();
                    return;
                }
                float right = leftRect.right;
                if (point.x > right) {
                    point.x = right;
                }
                float dirY = direction.y;
                if (dirY != 0.0f) {
                    float pointY = point.y;
                    // edgeY is where the fold line, perpendicular to the direction and through the
                    // point, meets the inner edge. If that lies beyond the top or bottom, the
                    // direction is replaced so that the fold passes through that corner instead.
                    float edgeY = (point.x - right) * direction.x / dirY + pointY;
                    if (dirY < 0.0f && edgeY < leftRect.top) {
                        direction.x = leftRect.top - pointY;
                        direction.y = point.x - right;
                    } else if (dirY > 0.0f && edgeY > leftRect.bottom) {
                        direction.x = pointY - leftRect.bottom;
                        direction.y = right - point.x;
                    }
                }
            }
        } else {
            RectF rightRect = renderer.getPageRect(2);
            if (point.x >= rightRect.right) {
                backPage.update();
                requestRender();
                return;
            }
            float left = rightRect.left;
            if (point.x < left) {
                point.x = left;
            }
            float dirY = direction.y;
            if (dirY != 0.0f) {
                float pointY = point.y;
                float edgeY = (point.x - left) * direction.x / dirY + pointY;
                if (dirY < 0.0f && edgeY < rightRect.top) {
                    direction.x = pointY - rightRect.top;
                    direction.y = left - point.x;
                } else if (dirY > 0.0f && edgeY > rightRect.bottom) {
                    direction.x = rightRect.bottom - pointY;
                    direction.y = point.x - left;
                }
            }
        }
        float dx = direction.x;
        float dy = direction.y;
        // The direction is normalised before it reaches the sprite: (3, 4) becomes (0.6, 0.8). A
        // zero vector leaves the page flat.
        double length = Math.sqrt(dx * dx + dy * dy);
        if (length != 0.0) {
            direction.x = (float) (direction.x / length);
            direction.y = (float) (direction.y / length);
            backPage.setCurl(point, direction, radius);
        } else {
            backPage.update();
        }
        requestRender();
    }

    /**
     * Null when the activity has no page list or pageIndex is out of range.
     */
    private Page2 getCurrentPage() {
        Page2 page = null;
        if (getContext() instanceof DRPCommonActivity) {
            DRPCommonActivity activity = (DRPCommonActivity) getContext();
            if (activity.getPages() == null) {
                return null;
            }
            if (isValidIndex(pageIndex) && activity.getPages() != null) {
                page = activity.getPages().get(pageIndex);
            }
        }
        return page;
    }

    private DRPCommonActivity getDrpCommonActivity() {
        Context context = getContext();
        return context instanceof DRPCommonActivity ? (DRPCommonActivity) context : null;
    }

    /**
     * Margins are fractions of the view size; null only while no renderer is set.
     */
    private RectF getMargins() {
        PageCurlRenderer renderer = this.renderer;
        if (renderer != null) {
            return renderer.getMargins();
        }
        return null;
    }

    /** Single page uses the right page paddings; two pages combine both pages' paddings. */
    private RectF getPaddings() {
        if (viewMode == 1) {
            return rightPage.getBounds();
        }
        RectF leftRect = leftPage.getBounds();
        RectF rightRect = rightPage.getBounds();
        // A missing neighbour contributes zero insets: the left side on the first spread, the
        // right side on the last.
        if (rightIndex == 0) {
            leftRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        }
        if (leftIndex == imageProvider.getPageCount() - 1) {
            rightRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        }
        // Horizontal insets are halved because the canvas spans two pages; vertical ones take the
        // smaller of the two pages. Left 0.2 and right 0.1 become 0.1 and 0.05.
        return new RectF(leftRect.left / 2.0f, Math.min(leftRect.top, rightRect.top), rightRect.right / 2.0f,
                Math.min(leftRect.bottom, rightRect.bottom));
    }

    private TextDirection getReadingDirection() {
        if (getContext() instanceof DRPCommonActivity) {
            return ((DRPCommonActivity) getContext()).getReadingDirection();
        }
        return TextDirection.leftToRight;
    }

    /**
     * The size must be stored before updatePageBitmaps, which does nothing while the size is not
     * positive; applyPageIndex refreshes the margins first.
     */
    private void setViewSizeCore(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        renderer.setMirrored(getReadingDirection() != TextDirection.leftToRight);
        applyPageIndex(pageIndex);
        updatePageBitmaps();
    }

    /**
     * Sends message 946 only in quick read mode and only at the first or last page or spread, and
     * sets touchHandled so the same touch does not send it twice.
     */
    private void notifyEdgeReached() {
        DRPCommonActivity activity = getDrpCommonActivity();
        if (activity != null && activity.isInQuickReadMode()) {
            boolean atSinglePageEnd = viewMode == 1
                    && (pageIndex == imageProvider.getPageCount() - 1 || pageIndex == 0);
            boolean atDoublePageEnd = viewMode == 2
                    && (leftIndex == 0 || rightIndex == imageProvider.getPageCount() - 1);
            if (atSinglePageEnd || atDoublePageEnd) {
                Handler handler = eventHandler;
                if (handler != null) {
                    touchHandled = true;
                    handler.sendMessage(handler.obtainMessage(946));
                }
            }
        }
    }

    private void animateFlip(boolean forward) {
        animateFlipWithListener(forward, null);
    }

    /**
     * Fakes a touch at the right edge for a forward flip or the left edge for a backward one, and
     * runs a 400 ms centre flip when one can be prepared. touchPoint.y keeps its previous value.
     * Without a listener the flip ends with zoomScale set to 1.
     */
    private void animateFlipWithListener(boolean forward, Animation2.AnimationListener listener) {
        touchPoint.x = forward ? getWidth() : 0.0f;
        renderer.toPageCoords(touchPoint);
        if (tryCenterFlip(touchPoint)) {
            if (eventHandler != null) {
                eventHandler.obtainMessage(923).sendToTarget();
            }
            if (forward) {
                animation = new CurlPageAnimation(this, 400L, 1.0f, true);
            } else {
                animation = new CurlPageAnimation(this, 400L, 0.0f, false);
            }
            if (listener == null) {
                animation.setListener(new Animation2.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        zoomScale = 1.0f;
                    }
                });
            } else {
                animation.setListener(listener);
            }
            animation.start();
            gestureDetector.disable();
        }
    }

    /**
     * Runs a backward centre flip from the left edge, starting at progress 0.
     */
    private void animateCurlToStart() {
        animateCurlTo(0.0f, 0.0f, false);
    }

    /**
     * Direction 1 prepares a backward curl, 2 a forward one. The side's current sprite is loaded
     * with the visible page and the one behind it, then swapped into backPage to curl; the freed
     * sprite shows the page revealed underneath. For right-to-left single pages the indices run
     * the other way.
     */
    private void prepareFlipCurl(int direction) {
        PageSprite.doublePage = viewMode == 2;
        // Recomputes the trim margins for the neighbour the curl heads to: pageIndex - 1 for
        // direction 1, pageIndex + 1 for 2.
        applyPageIndex(direction != 1 ? (direction != 2 ? -1 : pageIndex + 1) : pageIndex - 1);
        BufferState buffer = null;
        if (direction == 1) {
            BufferState backBuffer;
            if (getReadingDirection() != TextDirection.leftToRight && viewMode == 1) {
                if (pageIndex + 1 < imageProvider.getPageCount()) {
                    BufferState frontBuffer = imageProvider.getBuffer(pageIndex, true);
                    leftPage.setNextPage(frontBuffer);
                }
                backBuffer = imageProvider.getBuffer(pageIndex + 1, true);
            } else {
                if (leftIndex - 1 >= 0) {
                    BufferState frontBuffer = imageProvider.getBuffer(leftIndex - 1, true);
                    leftPage.setNextPage(frontBuffer);
                }
                backBuffer = imageProvider.getBuffer(leftIndex, true);
            }
            if (backBuffer != null) {
                leftPage.setCurrentPage(backBuffer);
            } else {
                // Without a buffer for the page being turned, the left sprite is taken out of the
                // renderer.
                renderer.removePage(leftPage);
            }
            PageSprite curl = leftPage;
            leftPage = backPage;
            backPage = curl;
            int flipToIndex;
            if (viewMode == 1) {
                // The page revealed underneath is one before the left index in single-page mode
                // and two before it in two-page mode.
                flipToIndex = leftIndex - 1;
            } else {
                flipToIndex = leftIndex - 2;
            }
            if (flipToIndex >= 0) {
                buffer = imageProvider.getBuffer(flipToIndex, true);
            }
            if (buffer != null) {
                leftPage.setCurrentPage(buffer);
                leftPage.setPageRect(renderer.getPageRect(1));
                leftPage.update();
                if (renderLeftPage) {
                    renderer.addPage(leftPage);
                }
            }
            if (rightIndex < imageProvider.getPageCount()) {
                rightPage.setPageRect(renderer.getPageRect(2));
                rightPage.update();
                renderer.addPage(rightPage);
            }
            // The curling sprite covers the right page in single-page mode and the left page in
            // two-page mode.
            if (viewMode == 1) {
                backPage.setPageRect(renderer.getPageRect(2));
            } else {
                backPage.setPageRect(renderer.getPageRect(1));
            }
            backPage.update();
            backPage.setFlipped(true);
            renderer.addPage(backPage);
            flipState = 1;
        } else if (direction == 2) {
            // The right sprite gets the current page and the one after it, then becomes backPage.
            if (rightIndex + 1 < imageProvider.getPageCount()) {
                BufferState nextBuffer = imageProvider.getBuffer(rightIndex + 1, true);
                rightPage.setNextPage(nextBuffer);
            }
            BufferState currentBuffer = imageProvider.getBuffer(rightIndex, true);
            rightPage.setCurrentPage(currentBuffer);
            PageSprite curl = rightPage;
            rightPage = backPage;
            backPage = curl;
            if (pageIndex > 0) {
                leftPage.setPageRect(renderer.getPageRect(1));
                leftPage.update();
                if (renderLeftPage) {
                    renderer.addPage(leftPage);
                }
            }
            TextDirection readingDirection = getReadingDirection();
            if (readingDirection != TextDirection.leftToRight && viewMode == 1) {
                int flipToIndex = pageIndex - 1;
                if (flipToIndex >= 0) {
                    buffer = imageProvider.getBuffer(flipToIndex, true);
                }
            } else {
                int flipToIndex;
                if (viewMode == 1) {
                    // The page revealed underneath is one after the right index in single-page
                    // mode and two after it in two-page mode; for right-to-left single pages it is
                    // pageIndex - 1.
                    flipToIndex = rightIndex + 1;
                } else {
                    flipToIndex = rightIndex + 2;
                }
                if (flipToIndex < imageProvider.getPageCount()) {
                    buffer = imageProvider.getBuffer(flipToIndex, true);
                }
            }
            if (buffer != null) {
                rightPage.setCurrentPage(buffer);
                rightPage.setPageRect(renderer.getPageRect(2));
                rightPage.setBackVisible(false);
                rightPage.update();
                renderer.addPage(rightPage);
            }
            // The curl is armed only when a page exists beyond the current one; otherwise
            // flipState stays 0 and tryTurnPage reports no turn.
            if (rightIndex + 1 < imageProvider.getPageCount()
                    || getReadingDirection() != TextDirection.leftToRight && viewMode == 1 && pageIndex - 1 >= 0) {
                backPage.setPageRect(renderer.getPageRect(2));
                backPage.setBackVisible(false);
                backPage.update();
                backPage.setFlipped(true);
                renderer.addPage(backPage);
                flipState = 2;
            }
        }
    }

    /**
     * Runs a centre flip toward x. In the zoom view the flip also zooms out from the current
     * region to the whole page, and 150 ms after it ends a corner animation zooms in on the region
     * now current. Outside the zoom view it lasts half of scrollDurationMs.
     */
    private void animateCurlTo(float x, float startProgress, boolean forward) {
        PointF start = renderer.getPagePoint(getPaddings());
        touchPoint.x = x;
        touchPoint.y = 0.0f;
        renderer.toPageCoords(touchPoint);
        if (tryCenterFlip(touchPoint)) {
            if (zoomed) {
                final RectF unitRect = new RectF(0.0f, 0.0f, 1.0f, 1.0f);
                // The scale at which the whole page, the unit rectangle, fits the view.
                float fullScale = zoomIterator.computeScale(unitRect);
                PointF center = new PointF(unitRect.centerX(), unitRect.centerY());
                boolean withLetterBox = letterBoxEnabled;
                animation = new CurlPageAnimation(this, 500L, startProgress, forward, start.x, start.y, center.x, center.y,
                        zoomScale, fullScale, withLetterBox ? letterBoxLeft : null,
                        withLetterBox ? letterBoxRight : null, withLetterBox ? letterBoxTop : null,
                        withLetterBox ? letterBoxBottom : null, 1 == viewMode ? 22 : 28);
                HotSpotRegion oldItem = previousItem;
                // The flip starts from the previous region's rectangle when it is not zoomed past
                // that region's fit scale, and from the full view otherwise.
                RectF oldRect = oldItem != null && !(zoomScale > zoomIterator.computeScale(oldItem.getBounds()))
                        ? toPaddedRect(zoomIterator.pageRectOf(previousItem)) : zoomIterator.computePageRect(null);
                ((CurlPageAnimation) animation).layoutHelper(oldRect, zoomIterator.computePageRect(unitRect));
                ((CurlPageAnimation) animation).setInterpolator(CurlBendAnimation.easeCurve);
                animation.setListener(new Animation2.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        zoomScale = 1.0f;
                        // Gestures stay off through the 150 ms gap; the following corner animation
                        // turns them back on when it ends.
                        gestureDetector.disable();
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                float scale = zoomIterator.getScale();
                                PointF itemCenter = new PointF(zoomIterator.getCurrentPageRect().centerX(),
                                        zoomIterator.getCurrentPageRect().centerY());
                                PointF from = renderer.getPagePoint(getPaddings());
                                animateCornersWithRectsCore(from.x, from.y, itemCenter.x, itemCenter.y, scale,
                                        Boolean.TRUE, zoomIterator.computePageRect(unitRect),
                                        zoomIterator.getPageBounds());
                            }
                        }, 150L);
                        dragging = false;
                    }
                });
            } else {
                long duration = PreferenceDefaults.scrollDurationMs / 2;
                animation = new CurlPageAnimation(this, duration, startProgress, forward);
                animation.setListener(new Animation2.AnimationListener() {
                    @Override
                    public void onAnimationEnd() {
                        gestureDetector.enable();
                    }
                });
            }
            gestureDetector.disable();
            animation.start();
        }
    }

    /**
     * Returns true when a curl was prepared, and also in free zoom, where nothing is prepared.
     * checkEdge makes drags start only near the outer edges; taps and flings pass false. The
     * renderer gets flip direction 0 for drags and -1 or 1 for taps and flings.
     */
    private boolean tryTurnPage(PointF point, boolean checkEdge) {
        if (checkEdge && !canTurnPage(point)) {
            return false;
        }

        renderer.setCurling(false);
        RectF rightRect = renderer.getPageRect(2);
        RectF leftRect = renderer.getPageRect(1);
        touchPoint.set(point);
        dragState.position.set(point);
        if (zoomScale != 1.0f)
            return true;
        // The anchor's y is clamped into the right page's vertical range, so the curl never starts
        // above or below the page.
        if (touchPoint.y > rightRect.top) {
            touchPoint.y = rightRect.top;
        } else if (touchPoint.y < rightRect.bottom) {
            touchPoint.y = rightRect.bottom;
        }

        // In two-page mode the split is the right page's left edge: left of it turns backward when
        // earlier pages exist, right of it forward when later ones exist; at the book's end
        // message 954 is sent.
        if (viewMode == 2) {
            if (touchPoint.x < rightRect.left && leftIndex > 0) {
                touchPoint.x = leftRect.left;
                renderer.setFlipDirection(checkEdge ? 0 : -1);
                prepareFlipCurl(1);
            } else if (touchPoint.x >= rightRect.left && rightIndex < imageProvider.getPageCount() - 1) {
                touchPoint.x = rightRect.right;
                if (!forward && pageIndex >= imageProvider.getPageCount() - 1) {
                    return false;
                }
                renderer.setFlipDirection(!checkEdge ? 1 : 0);
                prepareFlipCurl(2);
            } else if (isAtBoundary(rightRect)) {
                eventHandler.sendEmptyMessage(954);
            }
        } else if (viewMode == 1) {
            // Single-page mode splits at the page centre. The left half turns backward when a page
            // exists that way in the reading direction; the right half sends message 954 at the
            // reading end and otherwise turns forward.
            float pageCenter = (rightRect.right + rightRect.left) / 2.0f;
            if (touchPoint.x < pageCenter
                    && (getReadingDirection() == TextDirection.leftToRight && pageIndex > 0
                    || getReadingDirection() != TextDirection.leftToRight && pageIndex < imageProvider.getPageCount() - 1)) {
                touchPoint.x = rightRect.left;
                renderer.setFlipDirection(checkEdge ? 0 : -1);
                prepareFlipCurl(1);
            } else if (touchPoint.x >= pageCenter) {
                TextDirection dir = getReadingDirection();
                int total = imageProvider.getPageCount();
                if (isLastPageFor(dir, total)) {
                    eventHandler.sendEmptyMessage(954);
                } else if (dir == TextDirection.leftToRight && pageIndex < total - 1
                        || dir != TextDirection.leftToRight && pageIndex > 0) {
                    touchPoint.x = rightRect.right;
                    if (!forward && dir == TextDirection.leftToRight && pageIndex >= total - 1) {
                        return false;
                    }
                    renderer.setFlipDirection(!checkEdge ? 1 : 0);
                    prepareFlipCurl(2);
                }
            }
        }

        // When no curl was armed, the failed turn is reported as an edge hit, once per touch.
        if (flipState == 0) {
            if (touchPending && !touchHandled)
                notifyEdgeReached();
            touchPending = false;
            return false;
        }
        touchPending = false;
        return true;
    }

    /**
     * Runs a forward centre flip from progress 1 at the right edge.
     */
    private void zoomOutAtEnd() {
        animateCurlTo(getWidth() - 1, 1.0f, true);
    }

    /**
     * Prepares a centre flip: sprites get the pages that the flip will reveal, and flipDirection
     * becomes 1 with progress 0 for backward, or 2 with progress 1 for forward. When the needed
     * page does not exist, flipDirection stays unchanged, which makes tryCenterFlip report no
     * flip.
     */
    private void prepareFlipTouch(int direction) {
        PageSprite.doublePage = true;
        applyPageIndex(direction != 1 ? (direction != 2 ? -1 : pageIndex + 1) : pageIndex - 1);
        renderer.setCurling(true);
        if (direction == 1) {
            renderer.removePage(backPage);
            // In two-page curl mode the right side past the last page shows a blank buffer.
            if (rightIndex == imageProvider.getPageCount() && viewMode != 1 && animationMode == 1) {
                rightPage.setPageRect(renderer.getPageRect(2));
                rightPage.update();
                renderer.addPage(rightPage);
                rightPage.setCurrentPage(imageProvider.getBlankBuffer());
            }
            if (viewMode == 1) {
                renderer.removePage(leftPage);
                if (rightIndex > 0) {
                    if (leftIndex - 1 >= 0) {
                        leftPage.setCurrentPage(imageProvider.getBuffer(leftIndex - 1, true));
                    }
                    if (rightIndex - 1 >= 0) {
                        rightPage.setNextPage(imageProvider.getBuffer(rightIndex - 1, true));
                    }
                    zoomProgress = 0.0f;
                    flipDirection = 1;
                }
            } else {
                if (leftIndex >= 0) {
                    if (leftPage.pageInfo.pageNumber != leftIndex - 1) {
                        leftPage.setNextPage(imageProvider.getBuffer(leftIndex - 1, true));
                    }
                    // Pages two before each side of the spread, or a blank buffer before the first
                    // page.
                    BufferState nextBuffer = leftIndex - 2 >= 0 ? imageProvider.getBuffer(leftIndex - 2, true)
                            : imageProvider.getBlankBuffer();
                    leftPage.setNextPage(nextBuffer);
                    BufferState rightBuffer = rightIndex - 2 >= 0 ? imageProvider.getBuffer(rightIndex - 2, true)
                            : imageProvider.getBlankBuffer();
                    rightPage.setNextPage(rightBuffer);
                    rightPage.setPageRect(renderer.getPageRect(2));
                    rightPage.update();
                    zoomProgress = 0.0f;
                    flipDirection = 1;
                }
            }
        } else if (direction == 2) {
            renderer.removePage(backPage);
            // On the first page in two-page curl mode, the left side shows a blank buffer.
            if (pageIndex == 0 && viewMode != 1 && animationMode == 1) {
                leftPage.setCurrentPage(imageProvider.getBlankBuffer());
                leftPage.setPageRect(renderer.getPageRect(1));
                leftPage.update();
                renderer.addPage(leftPage);
            }
            if (rightIndex + 1 < imageProvider.getPageCount()) {
                if (rightPage.nextPageInfo.pageNumber != rightIndex + 1) {
                    rightPage.setNextPage(imageProvider.getBuffer(rightIndex + 1, true));
                }
                if (viewMode != 1) {
                    // Pages two after each side, or a blank buffer past the end; single-page mode
                    // removes the left sprite.
                    BufferState leftBuffer = leftIndex + 2 < imageProvider.getPageCount()
                            ? imageProvider.getBuffer(leftIndex + 2, true) : imageProvider.getBlankBuffer();
                    leftPage.setNextPage(leftBuffer);
                    leftPage.setPageRect(renderer.getPageRect(1));
                    leftPage.update();
                    BufferState rightBuffer = rightIndex + 2 < imageProvider.getPageCount()
                            ? imageProvider.getBuffer(rightIndex + 2, true) : imageProvider.getBlankBuffer();
                    rightPage.setNextPage(rightBuffer);
                } else {
                    renderer.removePage(leftPage);
                }
                zoomProgress = 1.0f;
                flipDirection = 2;
            }
        }
    }

    private void closeZoomView(boolean animated) {
        setZoomClosed(animated, true);
    }

    /**
     * Same side selection as tryTurnPage, but for a centre flip; returns whether prepareFlipTouch
     * set a direction.
     */
    private boolean tryCenterFlip(PointF point) {
        if (!canTurnPage(point)) {
            return false;
        }
        RectF rightRect = renderer.getPageRect(2);
        RectF leftRect = renderer.getPageRect(1);
        touchPoint.set(point);
        dragState.position.set(point);
        if (viewMode == 2) {
            if (touchPoint.x < rightRect.left && leftIndex > 0) {
                touchPoint.x = leftRect.left;
                prepareFlipTouch(1);
            } else if (touchPoint.x >= rightRect.left && pageIndex < imageProvider.getPageCount() - 1) {
                touchPoint.x = rightRect.right;
                prepareFlipTouch(2);
            } else if (isAtBoundary(rightRect)) {
                eventHandler.sendEmptyMessage(954);
            }
        } else {
            TextDirection dir = getReadingDirection();
            int total = imageProvider.getPageCount();
            float pageCenter = (rightRect.right + rightRect.left) / 2.0f;
            float x = touchPoint.x;
            if (x < pageCenter) {
                if (getReadingDirection() == TextDirection.rightToLeft && isLastPageFor(dir, total)) {
                    eventHandler.sendEmptyMessage(954);
                } else if (getReadingDirection() == TextDirection.leftToRight && pageIndex > 0
                        || getReadingDirection() != TextDirection.leftToRight && pageIndex < imageProvider.getPageCount()) {
                    touchPoint.x = rightRect.left;
                    prepareFlipTouch(1);
                }
            } else if (x >= pageCenter) {
                if (getReadingDirection() == TextDirection.leftToRight && isLastPageFor(dir, total)) {
                    eventHandler.sendEmptyMessage(954);
                } else if (dir == TextDirection.rightToLeft && pageIndex < imageProvider.getPageCount()
                        || dir != TextDirection.rightToLeft && pageIndex >= 0) {
                    touchPoint.x = rightRect.right;
                    prepareFlipTouch(2);
                }
            }
        }
        return flipDirection != 0;
    }

    /**
     * Opens the zoom view when the current page has regions. While an animation runs it only
     * unchecks the activity's zoom toggle. Without a saved position it starts from the left index,
     * or from the right one when seeking backward, clamped to the book: a left index of -1 becomes
     * 0.
     */
    private void startZoom(IteratorPosition position, SeekDirection direction) {
        if (hasPageContent()) {
            DRPCommonActivity activity = (DRPCommonActivity) getContext();
            Animation2 current = animation;
            if (current != null && current.isRunning()) {
                activity.setZoomViewChecked(false);
                return;
            }
            activity.setZoomViewChecked(true);
            if (eventHandler != null) {
                eventHandler.sendEmptyMessage(924);
            }
            currentItem = null;
            updateLetterBox();
            zoomed = true;
            int startIndex;
            if (direction != null && direction != SeekDirection.next) {
                startIndex = rightIndex;
            } else {
                startIndex = leftIndex;
            }
            int index = 0;
            if (startIndex >= 0) {
                index = startIndex;
            }
            if (index > imageProvider.getPageCount() - 1) {
                index = imageProvider.getPageCount() - 1;
            }
            if (position == null) {
                SeekDirection seek = direction == null ? SeekDirection.next : direction;
                zoomIterator = viewMode == 1 ? new ZoomIterator(pageIndex, seek) : new ZoomIterator(index, seek);
            } else {
                // A saved position restores both the page and the region index.
                zoomIterator = new ZoomIterator(position);
            }
            turnPage(FlipDirection.next);
        }
    }

    /**
     * Uses touchPoint: at the right side past the last page for left-to-right reading, or at the
     * left side before the first page for right-to-left.
     */
    private boolean isAtBoundary(RectF rightRect) {
        TextDirection dir = getReadingDirection();
        if (dir == TextDirection.leftToRight && touchPoint.x >= rightRect.left
                && rightIndex >= imageProvider.getPageCount() - 1) {
            return true;
        }
        return dir == TextDirection.rightToLeft && touchPoint.x < rightRect.left && leftIndex <= 0;
    }

    /**
     * Steps the zoom view to the next or previous region. The start rectangle is taken before the
     * step. With no region that way, the view closes: animated when a region was showing, at once
     * otherwise.
     */
    private void turnPage(FlipDirection direction) {
        letterBoxHidden = false;
        letterBoxShown = false;
        PointF point = renderer.getPagePoint(getPaddings());
        RectF oldRect = currentItem != null && !(zoomScale > zoomIterator.getScale())
                ? toPaddedRect(zoomIterator.getCurrentPageRect()) : zoomIterator.computePageRect(null);
        previousItem = currentItem;
        if (direction == FlipDirection.next) {
            currentItem = zoomIterator.nextItemInDirection();
        } else {
            currentItem = zoomIterator.previousItemInDirection();
        }
        if (currentItem == null) {
            currentItem = previousItem;
            if (currentItem == null) {
                closeZoomView(false);
            } else {
                closeZoomView(true);
            }
            return;
        }
        // A region on a page adjacent to those shown is reached by a page flip combined with the
        // zoom; a farther one makes the view jump there with setCurrentIndex and send message 922.
        if (zoomIterator.hasOtherPage() && eventHandler != null) {
            int pageNum = currentItem.getPageNum();
            if (!zoomIterator.isFarPage(pageNum)) {
                if (getReadingDirection() == TextDirection.leftToRight) {
                    if (direction == FlipDirection.next) {
                        zoomOutAtEnd();
                    } else {
                        animateCurlToStart();
                    }
                } else if (direction == FlipDirection.next) {
                    animateCurlToStart();
                } else {
                    zoomOutAtEnd();
                }
                return;
            }
            setCurrentIndex(pageNum);
            eventHandler.sendMessage(eventHandler.obtainMessage(922));
            previousItem = null;
            zoomScale = 1.0f;
        }
        // The corner animation moves from the current page point to the region's centre and ends
        // at the scale that fits the region.
        float endScale = zoomIterator.getScale();
        PointF center = zoomIterator.getPageCenter();
        RectF newWindow = zoomIterator.getPageBounds();
        animateCornersWithRectsCore(point.x, point.y, center.x, center.y, endScale, Boolean.TRUE, oldRect, newWindow);
    }

    private void setRenderLeftPage(boolean renderLeft) {
        renderLeftPage = renderLeft;
    }

    /**
     * Settles a dragged curl with a slide. Past the middle of a single page, or anywhere over the
     * right page in two-page mode, it slides to the right edge; otherwise to the left edge.
     * finishFlip later commits or cancels the turn depending on the slide direction and flipState.
     */
    private boolean dragFlip(float x, float y) {
        RectF rightRect = renderer.getPageRect(2);
        RectF leftRect = renderer.getPageRect(1);
        PointF currentPoint = new PointF(x, y);
        renderer.toPageCoords(currentPoint);
        int state = flipState;
        if (state != 1 && state != 2) {
            return false;
        }
        if (viewMode == 1 && currentPoint.x > (rightRect.left + rightRect.right) / 2.0f
                || viewMode == 2 && currentPoint.x > rightRect.left) {
            animation = new SlideAnimation(this, currentPoint.x, currentPoint.y, rightRect.right, touchPoint.y, 2);
        } else if (state != 2 && viewMode != 2) {
            animation = new SlideAnimation(this, currentPoint.x, currentPoint.y, rightRect.left, touchPoint.y, 1);
        } else {
            animation = new SlideAnimation(this, currentPoint.x, currentPoint.y, leftRect.left, touchPoint.y, 1);
        }
        animation.setListener(flipEndListener);
        // Two-page mode uses the scroll duration from the preferences and single-page mode the
        // flip duration.
        animation.setDuration(2 == viewMode ? PreferenceDefaults.scrollDurationMs : PreferenceDefaults.flipDurationMs);
        gestureDetector.disable();
        animation.start();
        return true;
    }

    /**
     * Does nothing unless the letterbox is enabled. The animation runs only when the target
     * differs from the last one recorded; showing it animates from the whole view to the region's
     * bounds.
     */
    private void animateLetterBox(boolean show) {
        if (!letterBoxEnabled) {
            return;
        }
        letterBoxLeft.getAlpha();
        if (show && !letterBoxShown || !show && !letterBoxHidden) {
            LayoutAnimation letterBoxAnimation = new LayoutAnimation(this, letterBoxLeft, letterBoxRight,
                    letterBoxTop, letterBoxBottom, show);
            if (show) {
                letterBoxAnimation.setBounds(new RectF(0.0f, 0.0f, getWidth(), getHeight()), zoomIterator.getPageBounds());
            }
            animation = letterBoxAnimation;
            letterBoxAnimation.start();
        }
        if (show) {
            letterBoxHidden = false;
            letterBoxShown = true;
        } else {
            letterBoxHidden = true;
            letterBoxShown = false;
        }
    }

    /**
     * Slides a prepared curl from the last drag position to an edge: a backward single-page curl
     * to the right page's left edge, other curls toward the left to the left page's left edge, and
     * otherwise to the right page's right edge. Returns false when no curl is prepared.
     */
    private boolean beginFlipToEdge(boolean toLeft) {
        RectF rightRect = renderer.getPageRect(2);
        RectF leftRect = renderer.getPageRect(1);
        int state = flipState;
        if (state != 1 && state != 2) {
            return false;
        }
        if (toLeft) {
            if (state != 2 && viewMode != 2) {
                animation = new SlideAnimation(this, dragState.position.x, dragState.position.y, rightRect.left,
                        touchPoint.y, 1);
            } else {
                animation = new SlideAnimation(this, dragState.position.x, dragState.position.y, leftRect.left,
                        touchPoint.y, 1);
            }
        } else {
            animation = new SlideAnimation(this, dragState.position.x, dragState.position.y, rightRect.right,
                    touchPoint.y, 2);
        }
        animation.setListener(flipEndListener);
        animation.setDuration(2 == viewMode ? PreferenceDefaults.scrollDurationMs : PreferenceDefaults.flipDurationMs);
        gestureDetector.disable();
        animation.start();
        return true;
    }

    /**
     * Animates the zoom around (x, y) between 1 and maxScale, whichever is the other one. When it
     * ends, the scale is committed, message 924 or 925 is sent, and updateFlipState swaps page
     * buffers as needed.
     */
    private void startTouchFlip(float x, float y) {
        float fromScale = zoomScale;
        Animation2 zoomAnimation = new ZoomAnimation(this, x, y, fromScale, 1.0f == fromScale ? maxScale : 1.0f);
        animation = zoomAnimation;
        zoomAnimation.setListener(new Animation2.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                if (1.0f == zoomScale) {
                    zoomScale = maxScale;
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(924);
                    }
                    dragging = false;
                    updateFlipState();
                } else {
                    zoomScale = 1.0f;
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(925);
                    }
                    updateFlipState();
                }
                gestureDetector.enable();
            }
        });
        gestureDetector.disable();
        animation.start();
    }

    /**
     * Finishes a centre-flip drag: a release past the page's middle in single-page mode, or over
     * the right page in two-page mode, calls animateFlipTo(false), any other calls
     * animateFlipTo(true).
     */
    private void dragFlipFromPoint(float x) {
        RectF pageRect = renderer.getPageRect(2);
        PointF currentPoint = new PointF(x, 0.0f);
        renderer.toPageCoords(currentPoint);
        if (flipDirection == 1 || flipDirection == 2) {
            if (viewMode == 1 && currentPoint.x > (pageRect.left + pageRect.right) / 2.0f
                    || viewMode == 2 && currentPoint.x > pageRect.left) {
                animateFlipTo(false);
            } else {
                animateFlipTo(true);
            }
        }
    }

    /**
     * Rebuilds everything shown from pageIndex: clears the renderer, cancels the current
     * animation, resets zoom unless the zoom view is open, clears both flip states and reloads the
     * sprites' buffers. Neighbouring pages are preloaded through postLoadPage. It needs a provider
     * with pages and a known view size, and is a no-op otherwise.
     */
    private void updatePageBitmaps() {
        ImageBufferCache provider = imageProvider;
        if (provider != null && viewWidth > 0 && viewHeight > 0 && provider.hasPages()) {
            DRPCommonActivity.trace("updateBitmaps start");
            renderer.clear();
            BufferState leftBuffer = null;
            animation = null;
            if (!zoomed) {
                renderer.reset();
                zoomScale = 1.0f;
                renderer.setZoom(1.0f / 1.0f);
                renderReady = true;
            }
            gestureDetector.enable();

            boolean doublePage = viewMode == 2;
            PageSprite.doublePage = doublePage;
            setRenderLeftPage(doublePage);

            renderer.removePage(leftPage);
            renderer.removePage(rightPage);
            renderer.removePage(backPage);

            leftPage.mirrored = false;
            rightPage.mirrored = false;

            flipDirection = 0;
            flipState = 0;

            // Single page: the right sprite shows pageIndex and the left sprite is loaded with the
            // previous page, but only the right one is added to the renderer.
            if (viewMode == 1) {
                int index = pageIndex;
                rightIndex = index;
                leftIndex = index - 1;

                BufferState rightBuffer = imageProvider.getBuffer(index, true);
                rightPage.setCurrentPage(rightBuffer);
                rightPage.setPageRect(renderer.getPageRect(2));
                rightPage.update();
                renderer.addPage(rightPage);
                if (rightIndex + 1 < imageProvider.getPageCount()) {
                    postLoadPage(rightIndex + 1, rightPage, false, false);
                }
                if (leftIndex >= 0) {
                    BufferState buffer = imageProvider.getBuffer(leftIndex, true);
                    leftPage.setCurrentPage(buffer);
                    leftPage.setPageRect(renderer.getPageRect(1));
                    leftPage.update();
                }
            } else {
                rightIndex = computeRightIndex(pageIndex);
                leftIndex = computeLeftIndex(pageIndex);
                BufferState rightBuffer;
                // A right index equal to the page count (a last page drawn on the left) shows a
                // blank buffer.
                if (rightIndex == imageProvider.getPageCount()) {
                    rightBuffer = imageProvider.getBlankBuffer();
                } else {
                    rightBuffer = imageProvider.getBuffer(rightIndex, true);
                }
                if (rightBuffer != null) {
                    rightPage.setCurrentPage(rightBuffer);
                    postLoadPage(rightIndex + 1, rightPage, false, false);
                    rightPage.setPageRect(renderer.getPageRect(2));
                    rightPage.update();
                    renderer.addPage(rightPage);
                }
                // Before the first page, only centre-flip mode draws a blank left side; curl mode
                // leaves the left sprite out.
                if (leftIndex < 0) {
                    if (animationMode == 0) {
                        leftBuffer = imageProvider.getBlankBuffer();
                        postLoadPage(leftIndex - 2, leftPage, false, false);
                    }
                } else {
                    leftBuffer = imageProvider.getBuffer(leftIndex, true);
                }
                if (leftBuffer != null) {
                    leftPage.setCurrentPage(leftBuffer);
                    postLoadPage(leftIndex - 1, leftPage, false, false);
                    leftPage.setPageRect(renderer.getPageRect(1));
                    leftPage.update();
                    renderer.addPage(leftPage);
                }
            }
            if (eventHandler != null) {
                eventHandler.obtainMessage(922).sendToTarget();
            }
            DRPCommonActivity.trace("updateBitmaps end");
            if (viewMode != 1) {
                leftPage.setFrontSlot(1);
                leftPage.setBackSlot(2);
                rightPage.setFrontSlot(2);
                rightPage.setBackSlot(1);
            } else {
                leftPage.setFrontSlot(1);
                leftPage.setBackSlot(2);
                rightPage.setFrontSlot(2);
                rightPage.setBackSlot(1);
            }
            requestRender();
        }
    }

    /**
     * Continues a prepared centre flip from the current progress, over 300 ms in two-page mode and
     * 500 ms otherwise.
     */
    private void animateFlipTo(boolean forward) {
        if (flipDirection == 1 || flipDirection == 2) {
            animation = new CurlPageAnimation(this, 2 == viewMode ? 300 : 500, zoomProgress, forward);
            gestureDetector.disable();
            animation.start();
        }
    }

    /**
     * Fakes a touch at mid-height on the requested edge and, when a curl can be prepared there,
     * slides it to that same edge.
     */
    private void flipToEdgeOf(boolean toRight) {
        touchPoint.x = toRight ? getWidth() : 0.0f;
        touchPoint.y = getHeight() / 2;
        renderer.toPageCoords(touchPoint);
        renderer.setFlipDirection(toRight ? 1 : -1);
        if (tryTurnPage(touchPoint, false)) {
            if (eventHandler != null) {
                eventHandler.obtainMessage(923).sendToTarget();
            }
            beginFlipToEdge(toRight);
        }
    }

    /**
     * Converts a drag position into a fold for backPage. The radius is a fifth of the right page's
     * width scaled by 1 - progress; with progress 0 it is the full fifth. In two-page mode the
     * position is clamped to the spread, and the anchor's y follows it when clamped.
     */
    private void applyDragState(DragState drag) {
        backPage.setFlipped(true);
        RectF rightRect = renderer.getPageRect(2);
        RectF leftRect = renderer.getPageRect(1);
        double radius = (double) (renderer.getPageRect(2).width() / 5.0f) * Math.max(1.0f - drag.progress, 0.0f);
        curlPoint.set(drag.position);

        if (viewMode == 2) {
            if (curlPoint.x > rightRect.right) {
                curlPoint.x = rightRect.right;
                touchPoint.y = curlPoint.y;
            }
            if (curlPoint.x < leftRect.left) {
                curlPoint.x = leftRect.left;
                touchPoint.y = curlPoint.y;
            }
        }
        // Forward curls, and backward ones in two-page mode, fold along the line from the anchor
        // to the finger. The curled part is half a circle, pi * r long; if the drag leaves no room
        // for it within twice the page width, the radius shrinks.
        if (flipState == 2 || flipState == 1 && viewMode == 2) {
            float dx = curlPoint.x - touchPoint.x;
            curlDirection.x = dx;
            float dy = curlPoint.y - touchPoint.y;
            curlDirection.y = dy;
            float distance = (float) Math.sqrt(dx * dx + dy * dy);
            float width = renderer.getPageRect(2).width();
            double curlLength = radius * Math.PI;
            if (distance > width * 2.0f - curlLength) {
                curlLength = Math.max(width * 2.0f - distance, 0.0f);
                radius = curlLength / Math.PI;
            }

            // On a long drag the fold sits back by half the excess: width 1, radius 0.2 (curl
            // length 0.628) and distance 1.0 move the curl point 0.186 back toward the anchor. A
            // short drag pushes it forward by a sine-shaped amount.
            if (distance >= curlLength) {
                double shift = (distance - curlLength) / 2.0;
                curlPoint.x = (float) (curlPoint.x - curlDirection.x * shift / distance);
                curlPoint.y = (float) (curlPoint.y - curlDirection.y * shift / distance);
            } else {
                double shift = Math.sin(Math.sqrt(distance / curlLength) * Math.PI) * radius;
                curlPoint.x = (float) (curlPoint.x + curlDirection.x * shift / distance);
                curlPoint.y = (float) (curlPoint.y + curlDirection.y * shift / distance);
            }
            updateCurlPoint(curlPoint, curlDirection, radius);
        } else if (flipState == 1) {
            float leftMargin = renderer.getPageRect(2).left;
            double startRadius = Math.max(Math.min(curlPoint.x - leftMargin, radius), 0.0);
            float endX = renderer.getPageRect(2).right;
            curlPoint.x = (float) (curlPoint.x - Math.min(endX - curlPoint.x, startRadius));
            curlDirection.x = curlPoint.x + touchPoint.x;
            curlDirection.y = curlPoint.y - touchPoint.y;
            updateCurlPoint(curlPoint, curlDirection, startRadius);
        }
    }

    /**
     * Like flipToEdgeOf, but prepares and runs a 400 ms centre flip to the requested side.
     */
    private void centerFlipToEdgeOf(boolean toRight) {
        touchPoint.x = toRight ? getWidth() : 0.0f;
        touchPoint.y = getHeight() / 2;
        renderer.toPageCoords(touchPoint);
        if (tryCenterFlip(touchPoint)) {
            if (eventHandler != null) {
                eventHandler.obtainMessage(923).sendToTarget();
            }
            if (toRight) {
                animation = new CurlPageAnimation(this, 400L, 1.0f, true);
            } else {
                animation = new CurlPageAnimation(this, 400L, 0.0f, false);
            }
            animation.start();
            gestureDetector.disable();
        }
    }

    /**
     * Commits or cancels a curl once its slide ends; it only acts when the current animation is a
     * SlideAnimation. The curled sprite becomes the right or left sprite again, according to the
     * slide direction.
     */
    private void finishFlip() {
        Animation2 current = animation;
        if (current != null && current.getClass() == SlideAnimation.class) {
            if (viewMode != 1) {
                leftPage.setFrontSlot(1);
                leftPage.setBackSlot(2);
                rightPage.setFrontSlot(2);
                rightPage.setBackSlot(1);
            } else {
                leftPage.setFrontSlot(1);
                leftPage.setBackSlot(2);
                rightPage.setFrontSlot(2);
                rightPage.setBackSlot(1);
            }
            backPage.setFlipped(false);

            if (((SlideAnimation) animation).getDirection() == 2) {
                PageSprite swap = backPage;
                PageSprite oldPage = rightPage;
                swap.setPageRect(renderer.getPageRect(2));
                swap.update();
                renderer.removePage(oldPage);
                backPage = oldPage;
                rightPage = swap;

                // A slide to the right after a backward curl completes the turn back: in two-page
                // mode pageIndex 4 (left 3, right 4) becomes computeRightIndex(2) = 2, giving left
                // 1 and right 2. A slide to the right after a forward curl cancels, and message
                // 920 is sent.
                if (flipState == 1) {
                    if (viewMode != 1) {
                        swap.reset();
                        pageIndex = computeRightIndex(pageIndex - 2);
                        rightIndex = computeRightIndex(pageIndex);
                        leftIndex = computeLeftIndex(pageIndex);
                        if (leftIndex < 0) {
                            renderer.removePage(leftPage);
                        }
                        requestPageLoad(leftIndex - 2);
                        requestPageLoad(rightIndex - 2);
                    } else if (getReadingDirection() != TextDirection.leftToRight) {
                        int previous = pageIndex;
                        pageIndex = previous + 1;
                        rightIndex = pageIndex;
                        leftIndex = previous;
                        requestPageLoad(previous + 2);
                    } else {
                        int previous = pageIndex;
                        pageIndex = previous - 1;
                        rightIndex = pageIndex;
                        leftIndex = previous - 2;
                        requestPageLoad(previous - 2);
                    }
                    if (eventHandler != null) {
                        eventHandler.obtainMessage(922).sendToTarget();
                    }
                } else {
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(920);
                    }
                }
            } else if (((SlideAnimation) animation).getDirection() == 1) {
                PageSprite swap = backPage;
                PageSprite oldPage = leftPage;
                swap.setPageRect(renderer.getPageRect(1));
                swap.update();
                renderer.removePage(oldPage);
                if (!renderLeftPage) {
                    renderer.removePage(swap);
                }
                backPage = oldPage;
                leftPage = swap;

                // A slide to the left after a forward curl completes the turn; in two-page mode
                // the new pageIndex is computeLeftIndex(pageIndex + 2). Single-page mode steps by
                // one, against reading order for right-to-left books. Any other slide to the left
                // cancels, and message 920 is sent.
                if (flipState == 2) {
                    if (viewMode != 1) {
                        swap.reset();
                        pageIndex = computeLeftIndex(pageIndex + 2);
                        rightIndex = computeRightIndex(pageIndex);
                        leftIndex = computeLeftIndex(pageIndex);
                        requestPageLoad(leftIndex + 2);
                        requestPageLoad(rightIndex + 2);
                    } else if (getReadingDirection() != TextDirection.leftToRight) {
                        int previous = pageIndex;
                        pageIndex = previous - 1;
                        rightIndex = pageIndex;
                        leftIndex = previous - 2;
                        requestPageLoad(previous - 2);
                    } else {
                        int previous = pageIndex;
                        pageIndex = previous + 1;
                        rightIndex = pageIndex;
                        leftIndex = previous;
                        requestPageLoad(previous + 2);
                    }
                    if (eventHandler != null) {
                        eventHandler.obtainMessage(922).sendToTarget();
                    }
                } else {
                    if (eventHandler != null) {
                        eventHandler.sendEmptyMessage(920);
                    }
                }
            }

            // Flip done, reset flip state and reload the current pages
            flipState = 0;
            // flipState must be 0 before the rebuild, which reloads the sprites for the new
            // indices; the renderer's flip direction is reset afterwards.
            updatePageBitmaps();

            leftPage.setPageRect(renderer.getPageRect(1));
            leftPage.update();
            rightPage.setPageRect(renderer.getPageRect(2));
            rightPage.update();
            renderReady = true;
            renderer.setFlipDirection(0);
        }
    }

    /**
     * Maps a unit rectangle of the page canvas to view coordinates, taking the current paddings
     * into account.
     */
    public RectF toPaddedRect(RectF rect) {
        return renderer.mapRect(rect, getPaddings());
    }

    /**
     * Ends a centre flip; it acts only when the current animation is a CurlPageAnimation. A
     * reverse animation with direction 2 completes a forward turn, one without reverse and with
     * direction 1 completes a backward turn, and the other two cases restore the page and send
     * message 920.
     */
    public void endFlipAnimation() {
        Animation2 current = animation;
        if (current == null) {
            return;
        }
        if (current.getClass() != CurlPageAnimation.class) {
            return;
        }

        renderer.setCurling(false);

        if (((CurlPageAnimation) animation).isReverse()) {
            if (flipDirection == 2) {
                if (viewMode != 1) {
                    // In two-page mode pageIndex 4 (left 3, right 4) becomes computeLeftIndex(6) =
                    // 5, giving left 5 and right 6; the pages two further on are preloaded.
                    pageIndex = computeLeftIndex(pageIndex + 2);
                    rightIndex = computeRightIndex(pageIndex);
                    leftIndex = computeLeftIndex(pageIndex);
                    leftPage.reset();
                    rightPage.reset();
                    renderer.reset();
                    zoomScale = 1.0f;
                    renderer.setZoom(1.0f / 1.0f);
                    renderReady = true;
                    requestPageLoad(leftIndex + 2);
                    requestPageLoad(rightIndex + 2);
                } else {
                    int previous = pageIndex;
                    pageIndex = previous + 1;
                    rightIndex = pageIndex;
                    leftIndex = previous;
                    leftPage.reset();
                    rightPage.reset();
                    renderer.reset();
                    zoomScale = 1.0f;
                    renderer.setZoom(1.0f / 1.0f);
                    requestPageLoad(pageIndex + 1);
                    renderReady = true;
                }
                if (eventHandler != null) {
                    eventHandler.obtainMessage(922).sendToTarget();
                }
            } else {
                if (viewMode != 1) {
                    leftPage.setCurrentPage(imageProvider.getBuffer(leftIndex, true));
                    leftPage.setPageRect(renderer.getPageRect(1));
                    leftPage.setFrontSlot(1);
                    leftPage.update();
                    renderer.addPage(leftPage);
                }
                if (eventHandler != null) {
                    eventHandler.obtainMessage(920).sendToTarget();
                }
            }
        } else if (flipDirection == 1) {
            if (viewMode != 1) {
                pageIndex = computeRightIndex(pageIndex - 2);
                rightIndex = computeRightIndex(pageIndex);
                leftIndex = computeLeftIndex(pageIndex);
                leftPage.reset();
                rightPage.reset();
                renderer.reset();
                zoomScale = 1.0f;
                renderer.setZoom(1.0f / 1.0f);
                renderReady = true;
                requestPageLoad(leftIndex - 2);
                requestPageLoad(rightIndex - 2);
            } else {
                int previous = pageIndex;
                pageIndex = previous - 1;
                rightIndex = pageIndex;
                leftIndex = previous - 2;
                leftPage.reset();
                rightPage.reset();
                renderer.reset();
                zoomScale = 1.0f;
                renderer.setZoom(1.0f / 1.0f);
                renderReady = true;
                requestPageLoad(pageIndex - 1);
            }
            if (eventHandler != null) {
                eventHandler.obtainMessage(922).sendToTarget();
            }
        } else {
            if (viewMode != 1) {
                rightPage.setCurrentPage(imageProvider.getBuffer(rightIndex, true));
                renderer.addPage(rightPage);
            }
            if (eventHandler != null) {
                eventHandler.obtainMessage(920).sendToTarget();
            }
        }

        if (viewMode != 1) {
            leftPage.setFrontSlot(1);
            rightPage.setFrontSlot(2);
            leftPage.setBackSlot(2);
            rightPage.setBackSlot(1);
        } else {
            leftPage.setFrontSlot(1);
            rightPage.setFrontSlot(2);
            leftPage.setBackSlot(2);
            rightPage.setBackSlot(1);
        }
        requestRender();
        gestureDetector.enable();
        // flipDirection is cleared last, after gestures are back on, so nothing above sees it as
        // 0.
        flipDirection = 0;
    }

    /**
     * Same progress-to-velocity rule as moveCurl: a forward flip is offset by -1, so progress 0.25
     * gives -0.75.
     */
    public void setZoomProgress(float progress) {
        float velocity = flipDirection == 2 ? progress - 1.0f : progress;
        renderer.setVelocity(velocity);
        zoomProgress = progress;
        requestRender();
    }

    /** Maps a unit point of the left or right page into unit coordinates of the whole two-page canvas. */
    public PointF mapPointToCanvas(PointF point, boolean onRight) {
        RectF leftRect = leftPage.getBounds();
        RectF rightRect = rightPage.getBounds();
        if (rightIndex == 0) {
            leftRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        }
        if (leftIndex == imageProvider.getPageCount() - 1) {
            rightRect = new RectF(0.0f, 0.0f, 0.0f, 0.0f);
        }

        // Sprite bounds are insets given as fractions of each page, so the visible width is 1
        // minus both insets. With zero insets, leftWidth is 1, rightStart is 1 and totalWidth is
        // 2, and x 0.5 on the right page maps to 1.5 / 2 = 0.75.
        float leftWidth = 1.0f - leftRect.left - leftRect.right;
        float rightWidth = 1.0f - rightRect.left - rightRect.right;
        float rightStart = leftRect.right + rightRect.left + leftWidth;
        float totalWidth = rightStart + rightWidth;
        float leftHeight = 1.0f - leftRect.top - leftRect.bottom;
        float rightHeight = 1.0f - rightRect.top - rightRect.bottom;
        // The canvas height spans both pages, from the smaller top inset to the smaller bottom
        // inset; each page is shifted down by how much its own top inset exceeds that smaller one.
        float totalHeight = 1.0f - Math.min(leftRect.top, rightRect.top) - Math.min(leftRect.bottom, rightRect.bottom);
        float leftOffset = leftRect.top - Math.min(leftRect.top, rightRect.top);
        float rightOffset = rightRect.top - Math.min(leftRect.top, rightRect.top);

        if (onRight) {
            return new PointF((rightStart + rightWidth * point.x) / totalWidth,
                    (rightOffset + point.y * rightHeight) / totalHeight);
        }
        return new PointF(leftWidth * point.x / totalWidth, (leftOffset + point.y * leftHeight) / totalHeight);
    }

    /**
     * In single-page mode a right-page rectangle passes through unchanged and a left-page one maps
     * to null.
     */
    public RectF mapRectToCanvas(RectF rect, boolean onRight) {
        if (viewMode == 1) {
            if (onRight) {
                return rect;
            }
            return null;
        }
        PointF topLeft = mapPointToCanvas(new PointF(rect.left, rect.top), onRight);
        PointF bottomRight = mapPointToCanvas(new PointF(rect.right, rect.bottom), onRight);
        return new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }

    /**
     * Turns forward as if the top-right corner were tapped, in whichever style animationMode
     * selects.
     */
    public void startFlipNext() {
        touchPoint.x = getWidth() - 1;
        touchPoint.y = 0.0f;
        renderer.toPageCoords(touchPoint);

        int mode = animationMode;
        if (mode == 1) {
            if (tryTurnPage(touchPoint, false)) {
                if (eventHandler != null) {
                    eventHandler.obtainMessage(923).sendToTarget();
                }
                beginFlipToEdge(true);
            }
        } else if (mode == 0 && tryCenterFlip(touchPoint)) {
            if (eventHandler != null) {
                eventHandler.obtainMessage(923).sendToTarget();
            }
            animateFlipTo(true);
        }
    }

    /**
     * Turns backward as if the top-left corner were tapped.
     */
    public void startFlipPrevious() {
        touchPoint.x = 0.0f;
        touchPoint.y = 0.0f;
        renderer.toPageCoords(touchPoint);

        int mode = animationMode;
        if (mode == 1) {
            if (tryTurnPage(touchPoint, false)) {
                if (eventHandler != null) {
                    eventHandler.obtainMessage(923).sendToTarget();
                }
                beginFlipToEdge(false);
            }
        } else if (mode == 0 && tryCenterFlip(touchPoint)) {
            if (eventHandler != null) {
                eventHandler.obtainMessage(923).sendToTarget();
            }
            animateFlipTo(false);
        }
    }

    /**
     * Checks the current page or, when pageIndex is invalid, the first page in reading order (the
     * last one for right-to-left). True only when that page has at least one region group.
     */
    public boolean hasPageContent() {
        Page2 firstPage = getCurrentPage();
        if (firstPage == null) {
            Context context = getContext();
            if (context instanceof DRPCommonActivity) {
                List<Page2> pageList = ((DRPCommonActivity) context).getPages();
                if (pageList != null && pageList.size() > 0) {
                    firstPage = pageList.get(getReadingDirection() == TextDirection.leftToRight ? 0 : pageList.size() - 1);
                }
            }
        }
        if (firstPage != null) {
            List<List<HotSpotRegion>> groups = firstPage.getRegionGroups();
            return groups != null && groups.size() > 0;
        }
        return false;
    }

    /**
     * Reads the letterbox preference (default true) from the same preferences file as the
     * zoom-view preference. When it is off, the fields are nulled and the four views in the parent
     * are hidden; when it is on, they are looked up, their flags reset and laid out. The parent
     * must be a View that contains these ids.
     */
    public void updateLetterBox() {
        letterBoxEnabled = getContext().getSharedPreferences(getContext().getPackageName() + "_preferences",
                Context.MODE_MULTI_PROCESS).getBoolean(
                getResources().getString(StringResources.zoom_view_letterbox_pref_key), true);
        if (!letterBoxEnabled) {
            letterBoxLeft = null;
            letterBoxRight = null;
            letterBoxTop = null;
            letterBoxBottom = null;
            ((View) getParent()).findViewById(ResourceIds.letter_box_left).setVisibility(View.INVISIBLE);
            ((View) getParent()).findViewById(ResourceIds.letter_box_right).setVisibility(View.INVISIBLE);
            ((View) getParent()).findViewById(ResourceIds.letter_box_top).setVisibility(View.INVISIBLE);
            ((View) getParent()).findViewById(ResourceIds.letter_box_bottom).setVisibility(View.INVISIBLE);
            return;
        }
        letterBoxLeft = ((View) getParent()).findViewById(ResourceIds.letter_box_left);
        letterBoxRight = ((View) getParent()).findViewById(ResourceIds.letter_box_right);
        letterBoxTop = ((View) getParent()).findViewById(ResourceIds.letter_box_top);
        letterBoxBottom = ((View) getParent()).findViewById(ResourceIds.letter_box_bottom);
        letterBoxHidden = false;
        letterBoxShown = false;
        layoutLetterBoxes();
    }

    public boolean isAnimating() {
        Animation2 current = animation;
        if (current != null) {
            return current.isRunning();
        }
        return false;
    }

    public boolean isZoomed() {
        return zoomed;
    }

    /**
     * View.post runs the size change on this view's UI thread.
     */
    @Override
    public void onPageSizeChanged(int width, int height) {
        CurlView view = this;
        post(() -> view.setViewSize(width, height));
    }

    /**
     * Releases the sprites' buffers and re-applies the mirroring to the renderer.
     */
    @Override
    public void onRendererReset() {
        leftPage.recycle();
        rightPage.recycle();
        backPage.recycle();
        renderer.setMirrored(getReadingDirection() != TextDirection.leftToRight);
    }

    public void recycleBuffers() {
        ImageBufferCache provider = imageProvider;
        if (provider != null) {
            provider.clearBuffers();
        }
    }

    /**
     * Each callback advances the current animation by one step.
     */
    @Override
    public void onAnimationStop() {
        Animation2 current = animation;
        if (current != null) {
            current.step();
        }
    }

    /**
     * Resets the zoom unless the zoom view is open, then rebuilds the sprites.
     */
    public void refreshPages() {
        if (!zoomed) {
            renderer.reset();
            zoomScale = 1.0f;
            renderer.setZoom(1.0f / 1.0f);
        }
        updatePageBitmaps();
        requestRender();
    }

    /**
     * Acts only in the zoom view with the letterbox enabled, with a region shown at exactly its
     * fit scale. The left and right bars end at the region's sides, and the top and bottom bars
     * span between them down to or up from the region's top and bottom.
     */
    public void layoutLetterBoxes() {
        if (zoomed && letterBoxEnabled && currentItem != null && zoomScale == zoomIterator.getScale()) {
            RectF bounds = toPaddedRect(zoomIterator.getCurrentPageRect());
            letterBoxLeft.layout(letterBoxLeft.getLeft(), letterBoxLeft.getTop(), (int) bounds.left,
                    letterBoxLeft.getBottom());
            letterBoxRight.layout((int) bounds.right, letterBoxRight.getTop(), letterBoxRight.getRight(),
                    letterBoxRight.getBottom());
            letterBoxTop.layout(letterBoxLeft.getRight(), letterBoxTop.getTop(), letterBoxRight.getLeft(),
                    (int) bounds.top);
            letterBoxBottom.layout(letterBoxLeft.getRight(), (int) bounds.bottom, letterBoxRight.getLeft(),
                    letterBoxBottom.getBottom());
            if (letterBoxLeft != null) {
                letterBoxLeft.setVisibility(View.VISIBLE);
                letterBoxLeft.bringToFront();
            }
            if (letterBoxRight != null) {
                letterBoxRight.setVisibility(View.VISIBLE);
                letterBoxRight.bringToFront();
            }
            if (letterBoxTop != null) {
                letterBoxTop.setVisibility(View.VISIBLE);
                letterBoxTop.bringToFront();
            }
            if (letterBoxBottom != null) {
                letterBoxBottom.setVisibility(View.VISIBLE);
                letterBoxBottom.bringToFront();
            }
        }
    }

    public void requestRepaint() {
        eventHandler.sendEmptyMessage(926);
    }

    /**
     * In the zoom view the scale is clamped between the region's fit scale and twice that value;
     * with a fit scale of 1.5, 1.2 becomes 1.5 and 4 becomes 3. At a limit already reached the
     * call is ignored, and the letterbox shows only at the fit scale. Free zoom is clamped to [1,
     * maxScale].
     */
    public void zoomTo(float scale, float x, float y) {
        updateFlipState();
        if (zoomed) {
            float itemScale = zoomIterator.getScale();
            if (scale < itemScale) {
                if (zoomScale == itemScale) {
                    return;
                }
                scale = itemScale;
            } else {
                float scaleLimit = 2.0f * itemScale;
                if (scale > scaleLimit) {
                    if (zoomScale == scaleLimit) {
                        return;
                    }
                    scale = scaleLimit;
                }
            }
            renderer.zoomToItem(new PointF(x, y), zoomScale, scale, getPaddings(), zoomIterator.getPageCenter(), itemScale);
            zoomScale = scale;
            if (scale == itemScale) {
                animateLetterBox(true);
            } else {
                animateLetterBox(false);
            }
            requestRender();
            return;
        }
        if (scale < 1.0f) {
            if (zoomScale == 1.0f) {
                return;
            }
            scale = 1.0f;
        } else if (scale > maxScale) {
            if (zoomScale == maxScale) {
                return;
            }
            scale = maxScale;
        }
        Handler handler = eventHandler;
        if (handler != null) {
            // Message 925 means leaving zoom back to 1, 924 entering zoom from 1, and 926 any
            // other change.
            if (scale == 1.0f && zoomScale != scale) {
                handler.sendEmptyMessage(925);
            } else if (zoomScale == 1.0f && zoomScale != scale) {
                handler.sendEmptyMessage(924);
            } else {
                handler.sendEmptyMessage(926);
            }
        }
        if (zoomScale == 1.0f && zoomScale != scale) {
            dragging = false;
        }
        renderer.zoomTo(new PointF(x, y), zoomScale, scale, null);
        zoomScale = scale;
        requestRender();
    }

    /**
     * In two-page mode this is the right page of the spread, not pageIndex.
     */
    public int getCurrentIndex() {
        return rightIndex;
    }

    public PageCurlRenderer getRenderer() {
        return renderer;
    }

    public int getViewMode() {
        return viewMode;
    }

    /** The page loads of PageLoadTask and PageLoadHandler read and set these. */
    static ImageBufferCache readImageProvider(CurlView view) {
        return view.imageProvider;
    }

    static void setRenderReady(CurlView view, boolean ready) {
        view.renderReady = ready;
    }

    static int readViewMode(CurlView view) {
        return view.viewMode;
    }

    static PageSprite readLeftPage(CurlView view) {
        return view.leftPage;
    }

    static PageSprite readRightPage(CurlView view) {
        return view.rightPage;
    }

    public ZoomIterator getZoomViewIterator() {
        return zoomIterator;
    }

    public void setPageBounds(float left, float top, float right, float bottom, boolean animate) {
        renderer.setPageBounds(left, top, right, bottom, animate);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * The detector runs first, so its callbacks still see the flags left by the previous event;
     * the event is always consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        if (touchPending) {
            touchHandled = false;
        }
        touchPending = true;
        return true;
    }

    /**
     * Does nothing outside the zoom view. While an animation runs, it leaves the view open and
     * keeps the toggle checked. Otherwise it closes the view, animated or at once; the immediate
     * path also hides the letterbox.
     */
    public void setZoomClosed(boolean animated, boolean pendingEvent) {
        if (!zoomed) {
            return;
        }
        DRPCommonActivity activity = (DRPCommonActivity) getContext();
        if (animation != null && animation.isRunning()) {
            activity.setZoomViewChecked(true);
            return;
        }

        if (animated) {
            if (animation == null || !animation.isRunning()) {
                resetZoomState();
            }
        } else {
            zoomScale = 1.0f;
            renderer.setZoom(1.0f);
            renderer.reset();
            requestRender();
            zoomed = false;
            zoomIterator = null;
            currentItem = null;
            previousItem = null;
            hideLetterBoxes();
        }
        activity.setZoomViewChecked(false);
    }

    /**
     * Reopens the zoom view at a position saved with snapshot, and counts it for the analytics.
     */
    public void resumeZoomAt(IteratorPosition position) {
        AnalyticsManager.getInstance().contentConsumedData.incrementZoomViewCount();
        startZoom(position, null);
    }

    public void stopLoading() {
        ImageBufferCache provider = imageProvider;
        if (provider != null) {
            provider.resetBuffers();
        }
    }

    public void setAnimationMode(int mode) {
        animationMode = mode;
    }

    @Override
    public void setBackgroundColor(int color) {
        renderer.setClearColor(color);
    }

    /**
     * Clamps the index into the book: with 10 pages, -3 becomes 0 and 15 becomes 9. Then it
     * recomputes the margins and rebuilds the sprites; without pages it does nothing.
     */
    public synchronized void setCurrentIndex(int index) {
        ImageBufferCache provider = imageProvider;
        if (provider != null && provider.hasPages()) {
            if (index <= 0) {
                pageIndex = 0;
            } else {
                pageIndex = Math.min(index, imageProvider.getPageCount() - 1);
            }
            applyPageIndex(pageIndex);
            updatePageBitmaps();
        }
    }

    public void setHandler(Handler handler) {
        this.eventHandler = handler;
    }

    /**
     * A new provider puts the view back on page 0; the sprites are rebuilt only by a later
     * setCurrentIndex or refresh.
     */
    public void setImageProvider(ImageBufferCache provider) {
        imageProvider = provider;
        pageIndex = 0;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    /**
     * Buffers of the old book are reset before the provider receives the new page list.
     */
    public void setPages(ArrayList<Page2> pages) {
        if (pages != null)
            setOnTouchListener(this);
        ImageBufferCache provider = imageProvider;
        if (provider != null) {
            pageIndex = 0;
            provider.resetBuffers();
            imageProvider.setPages(pages);
        }
    }

    /**
     * Only 1 and 2 are accepted; other values leave the mode unchanged.
     */
    public void setViewMode(int viewMode) {
        switch (viewMode) {
            case 1:
                this.viewMode = viewMode;
                this.renderer.setMode(1);
                break;
            case 2:
                this.viewMode = viewMode;
                this.renderer.setMode(2);
            default:
                break;
        }
    }

    /**
     * Moves the curl to an external position, mirrored the same way as touch drags, through the
     * same geometry as a drag.
     */
    public void setCurlPosition(float x, float y) {
        if (getReadingDirection() != TextDirection.leftToRight && viewMode != 2) {
            backPage.mirrored = true;
        } else {
            backPage.mirrored = false;
        }
        DragState drag = dragState;
        PointF position = drag.position;
        position.x = x;
        position.y = y;
        applyDragState(drag);
    }

    /**
     * left and right come from the current pageIndex; targetIndex goes only to computeTrim. The
     * margins array is read after computeTrim, and with its initial 1.0 values each side gets
     * 0.5. Centre-flip mode always uses zero margins. Returns false when there is no provider.
     */
    public synchronized boolean applyPageIndex(int targetIndex) {
        float[] margins = {1.0f, 1.0f};
        int right = computeRightIndex(pageIndex);
        int left = computeLeftIndex(pageIndex);
        ImageBufferCache provider = imageProvider;
        if (provider != null) {
            provider.computeTrim(right, Math.abs(PageSprite.bufferRange), margins, targetIndex);
            // Empty sprites are filled with the current left and right pages before the margins
            // are set.
            if (isValidIndex(left) && leftPage.isEmpty()) {
                leftPage.setCurrentPage(imageProvider.getBuffer(left, true));
            }
            if (isValidIndex(right) && rightPage.isEmpty()) {
                rightPage.setCurrentPage(imageProvider.getBuffer(right, true));
            }
            if (animationMode == 0) {
                return renderer.setMargins(0.0f, 0.0f, 0.0f, 0.0f);
            }
            float horizontal = margins[0];
            float vertical = margins[1];
            return renderer.setMargins(horizontal / 2.0f, vertical / 2.0f, horizontal / 2.0f, vertical / 2.0f);
        }
        return false;
    }

    /**
     * Single-page mode maps through the right page's bounds; two-page mode first maps into the
     * spread canvas.
     */
    public PointF mapPointToPage(PointF point, boolean onRight) {
        if (viewMode == 1) {
            return renderer.pageToScreen(point, rightPage.getBounds());
        }
        return renderer.pageToScreen(mapPointToCanvas(point, onRight), getPaddings());
    }

    /**
     * Drag position in page coordinates plus a progress value that reduces the curl radius.
     */
    private class DragState {
        float progress;
        PointF position = new PointF();
    }

    /**
     * Iterates the regions of the first region group of each page. items is that list, itemIndex
     * the position in it, pageNumber the page being walked. Each constructor leaves the iterator
     * one step before its target, so the first step in reading direction lands on it.
     */
    public class ZoomIterator extends PageMetrics {
        private List<HotSpotRegion> items = null;
        private int itemIndex = -1;
        private int pageNumber;

        /**
         * Locates the smallest region under the screen point on the given page.
         */
        public ZoomIterator(int index, float x, float y) {
            super();
            pageNumber = index;
            PointF canvas = toCanvasPoint(x, y);
            seekToPoint(index, canvas.x, canvas.y);
            stepIndex();
        }

        public ZoomIterator(int index, SeekDirection direction) {
            super();
            pageNumber = index;
            seekToPage(index, direction);
            stepIndex();
        }

        /**
         * The saved region index overrides the one seekToPage found for the page.
         */
        public ZoomIterator(IteratorPosition position) {
            super();
            pageNumber = -1;
            seekToPage(pageNumber = position.pageIndex, SeekDirection.next);
            itemIndex = position.itemIndex;
            stepIndex();
        }

        /**
         * LTR decrements, so nextItem's pre-increment returns the same region; RTL increments, and
         * previousItem's decrement does the same.
         */
        private void stepIndex() {
            if (isLeftToRight) {
                itemIndex--;
            } else {
                itemIndex++;
            }
        }

        /**
         * Advances within the list, or moves to the next page and returns the region found there.
         * seekToPage stores the region's own getIndex as itemIndex, so those indices must match
         * list positions.
         */
        private HotSpotRegion nextItem() {
            if (items != null && itemIndex + 1 < items.size()) {
                return items.get(++itemIndex);
            }
            if (!seekAdjacent(SeekDirection.next)) {
                return null;
            }
            if (items != null) {
                return items.get(itemIndex);
            }
            return null;
        }

        private HotSpotRegion previousItem() {
            if (items != null && itemIndex - 1 > -1) {
                itemIndex--;
                return items.get(itemIndex);
            }
            if (!seekAdjacent(SeekDirection.prev)) {
                return null;
            }
            if (items != null) {
                return items.get(itemIndex);
            }
            return null;
        }

        /**
         * Seeking forward takes the first region whose page number matches, backward the last one.
         * items is replaced even when none matches, and itemIndex is then -1.
         */
        private boolean seekToPage(int page, SeekDirection direction) {
            Page2 comp = getPage(page);
            int found = -1;
            if (comp != null) {
                List<List<HotSpotRegion>> allGroups = comp.getRegionGroups();
                if (allGroups == null || allGroups.size() <= 0) {
                    return false;
                }
                List<HotSpotRegion> group = allGroups.get(0);
                items = group;
                if (direction == SeekDirection.next) {
                    for (HotSpotRegion region : group) {
                        if (region.getPageNum() == page) {
                            found = region.getIndex();
                            break;
                        }
                    }
                } else {
                    for (int i = group.size() - 1; i > -1; i--) {
                        HotSpotRegion region = items.get(i);
                        if (region.getPageNum() == page) {
                            found = region.getIndex();
                            break;
                        }
                    }
                }
            }
            itemIndex = found;
            return found != -1;
        }

        /**
         * pageNumber changes even when the seek fails, so after a failed step the iterator's page
         * is off by one.
         */
        private boolean seekAdjacent(SeekDirection direction) {
            if (direction == SeekDirection.next) {
                return seekToPage(++pageNumber, direction);
            }
            return seekToPage(--pageNumber, direction);
        }

        /** Picks the smallest region containing the point; falls back to the page's first region. */
        private boolean seekToPoint(int page, float x, float y) {
            Page2 comp = getPage(page);
            if (comp != null) {
                List<List<HotSpotRegion>> allGroups = comp.getRegionGroups();
                if (allGroups != null && allGroups.size() > 0) {
                    float area = 0.0f;
                    for (int g = 0; g < allGroups.size(); g++) {
                        List<HotSpotRegion> curGroup = allGroups.get(g);
                        int position = 0;
                        for (HotSpotRegion region : curGroup) {
                            RectF hit = pageRectOf(region);
                            if (hit.contains(x, y)) {
                                float hitArea = hit.width() * hit.height();
                                if (area == 0.0f || hitArea < area) {
                                    itemIndex = position;
                                    items = curGroup;
                                    area = hitArea;
                                }
                            }
                            position++;
                        }
                    }
                    // An area still at 0 means no region contained the point, so the page's first
                    // matching region is used.
                    if (area != 0.0f) {
                        return true;
                    }
                    return seekToPage(page, SeekDirection.next);
                }
            }
            return false;
        }

        /**
         * A negative itemIndex is saved as 0.
         */
        public IteratorPosition snapshot() {
            return new IteratorPosition(false, pageNumber, itemIndex < 0 ? 0 : itemIndex);
        }

        /**
         * Next in reading order: forward through the list for left-to-right books, backward for
         * right-to-left.
         */
        public HotSpotRegion nextItemInDirection() {
            if (isLeftToRight) {
                return nextItem();
            }
            return previousItem();
        }

        public HotSpotRegion previousItemInDirection() {
            if (isLeftToRight) {
                return previousItem();
            }
            return nextItem();
        }
    }

    public static class IteratorPosition {
        public boolean forward;
        public int pageIndex;
        public int itemIndex;
        /** Whether the page is the left one of the spread. */
        public boolean leftPage;

        public IteratorPosition(boolean forward, int pageIndex, int itemIndex) {
            this.forward = forward;
            this.pageIndex = pageIndex;
            this.itemIndex = itemIndex;
        }
    }

    private enum SeekDirection {
        next,
        prev
    }

    /**
     * The second constructor copies a request and attaches the buffer already fetched, so a
     * deferred retry does not fetch again.
     */
    private class PageLoadRequest {
        int pageIndex;
        PageSprite curlPage;
        BufferState loadedImage;

        public PageLoadRequest(int pageIndex, PageSprite curlPage) {
            this.pageIndex = pageIndex;
            this.curlPage = curlPage;
        }

        public PageLoadRequest(PageLoadRequest original, BufferState loadedImage) {
            this.pageIndex = original.pageIndex;
            this.curlPage = original.curlPage;
            this.loadedImage = loadedImage;
        }
    }

    private enum FlipDirection {
        next,
        prev
    }

    public abstract class PageMetrics {
        /**
         * The reading direction is read once, when the iterator is created.
         */
        protected boolean isLeftToRight = getReadingDirection() == TextDirection.leftToRight;

        protected PointF toCanvasPoint(float x, float y) {
            return renderer.screenToPage(getPaddings(), new PointF(x, y));
        }

        public RectF getPageBounds() {
            return computePageRect(getCurrentPageRect());
        }

        /**
         * A null rectangle means the whole view. Otherwise the region is scaled to fit and
         * centred: in a 1000 x 800 view with no margins or paddings, a region 0.5 wide and 0.25
         * tall is 500 x 200, scales by 2, and gives (0, 200, 1000, 600).
         */
        public RectF computePageRect(RectF unitRect) {
            float height = getHeight();
            float width = getWidth();
            if (unitRect == null) {
                return new RectF(0.0f, 0.0f, width, height);
            }
            float marginHeight = (1.0f - getMargins().top - getMargins().bottom) * height;
            float marginWidth = (1.0f - getMargins().left - getMargins().right) * width;
            float pageHeight = marginHeight * (1.0f - getPaddings().top - getPaddings().bottom);
            float pageWidth = marginWidth * (1.0f - getPaddings().left - getPaddings().right);
            float itemHeight = pageHeight * unitRect.height();
            float itemWidth = pageWidth * unitRect.width();
            float scale = computeScale(unitRect);
            float offsetX = (width - itemWidth * scale) / 2.0f;
            float offsetY = (height - itemHeight * scale) / 2.0f;
            return new RectF(offsetX, offsetY, width - offsetX, height - offsetY);
        }

        public PointF getPageCenter() {
            return centerOf(getCurrentPageRect());
        }

        public PointF centerOf(RectF rect) {
            return new PointF(rect.centerX(), rect.centerY());
        }

        public RectF getCurrentPageRect() {
            return pageRectOf(currentItem);
        }

        public float getScale() {
            return computeScale(getCurrentPageRect());
        }

        /**
         * Fits by the tighter dimension: a region taller in proportion than the view scales to the
         * view height, any other to the view width.
         */
        public float computeScale(RectF unitRect) {
            float height = getHeight();
            float width = getWidth();
            float marginHeight = (1.0f - getMargins().top - getMargins().bottom) * height;
            float marginWidth = (1.0f - getMargins().left - getMargins().right) * width;
            float pageHeight = marginHeight * (1.0f - getPaddings().top - getPaddings().bottom);
            float pageWidth = marginWidth * (1.0f - getPaddings().left - getPaddings().right);
            float itemHeight = pageHeight * unitRect.height();
            float itemWidth = pageWidth * unitRect.width();
            if (itemHeight / itemWidth > height / width) {
                return height / itemHeight;
            }
            return width / itemWidth;
        }

        /**
         * A null region means the whole unit page. In two-page mode even-numbered pages map onto
         * the right half of the canvas.
         */
        public RectF pageRectOf(HotSpotRegion item) {
            if (item == null) {
                return new RectF(0.0f, 0.0f, 1.0f, 1.0f);
            }
            if (viewMode == 1) {
                return item.getBounds();
            }
            boolean onRight = item.getPageNum() % 2 == 0;
            return mapRectToCanvas(item.getBounds(), onRight);
        }

        /**
         * True when the current region is on a page not shown now; currentItem must be set.
         */
        public boolean hasOtherPage() {
            if (viewMode == 1) {
                return currentItem.getPageNum() != pageIndex;
            }
            return currentItem.getPageNum() != rightIndex && currentItem.getPageNum() != leftIndex;
        }

        /**
         * Single-page mode: more than one page from rightIndex. Two-page mode also counts a page
         * exactly two before rightIndex as near while the current region is off screen: with
         * rightIndex 4, page 2 is near and page 7 is far.
         */
        public boolean isFarPage(int page) {
            if (viewMode == 1) {
                return Math.abs(rightIndex - page) > 1;
            }
            return Math.abs(rightIndex - page) > 1 && (rightIndex - page != 2 || !hasOtherPage());
        }
    }
}
