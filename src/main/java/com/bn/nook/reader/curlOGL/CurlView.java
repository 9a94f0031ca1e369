/*
 * Shows book pages on an OpenGL ES 2 surface and turns them with a page-curl effect, in
 * single-page or dual-page mode. Touches go first to a scale detector and then to a gesture
 * detector. Its callbacks start a curl through handleEdgeTouch and startCurl, make it follow the
 * finger through applyDragMotion and updateCurlPoints, and on release, fling or edge tap run a
 * CurlAnimation that settles the curl to the left or right. Three CurlPage objects trade the left,
 * right and curling (mid) roles. When the animation ends, finishCurl commits or undoes the turn
 * and moves pageIndex and screenIndex, and dispatchPageTurn then prefetches a back bitmap and
 * reloads the page's videos. initCache and lightRefresh rebuild the pages from the CurlManager
 * bitmap cache, cutting each dual-page spread into half-width copies, while video views for the
 * current location are attached on the UI thread under videoLock.
 */
package com.bn.nook.reader.curlOGL;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.enhanced.ReaderVideoView;
import com.bn.nook.reader.util.BitWrapper;
import app.reader.content.NavigationManager;
import reader.content.PageVideos;
import com.bn.nook.reader.util.TouchHelper;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.usage.AnalyticsManager;

import app.support.BitmapRef;
import gesture.ReaderScaleDetector;
import gesture2.CurlGestureTarget;
import gesture2.GalleryGestureDetector;
import reader.media.PageOverlay;
import com.bn.nook.reader.util.PageBitmapLoader;
import app.reader.ReadingProgress;
import app.resources3.ResourceIds;
import app.settings.SettingsAccessor;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as its own touch listener and as the renderer's listener: onFrameStart steps the running
 * animation and onPageSizeChanged reattaches videos. Of its methods, only initCache, lightRefresh
 * and fetchVideosForLocation are synchronized on the view.
 */
public class CurlView extends GLSurfaceView implements View.OnTouchListener, CurlRenderer.CurlRendererListener
{

    /**
     * The page being curled. startCurl swaps it with leftPage or rightPage, so the page that was
     * flat becomes the curling one, and finishCurl swaps it back. These three fields therefore
     * name roles, not fixed objects.
     */
    private CurlPage midPage;
    /**
     * Flat page drawn in page rect 1. startCurl adds it to the renderer only when renderLeftPage
     * is set.
     */
    private CurlPage leftPage;
    /**
     * Flat page drawn in page rect 2. It holds the whole current page in single-page mode and the
     * right half of the current spread in dual-page mode.
     */
    private CurlPage rightPage;
    /**
     * Owns the page rects and the screen-to-view conversion used by every touch path, and calls
     * back onFrameStart and onPageSizeChanged.
     */
    private CurlRenderer renderer;
    /**
     * Source of cached page bitmaps, page infos and video views. It is set through
     * setImageProvider, and initCache, lightRefresh and startCurl return early while it is null.
     */
    private CurlManager imageProvider;

    /**
     * Settle animation stepped by onFrameStart. startDragCurl and startAutoCurl replace it,
     * initCache clears it, and finishCurl acts only when it is a CurlAnimation.
     */
    protected CurlAnimation2 currentAnimation;
    protected GalleryGestureDetector gestureHandler;
    protected ReaderScaleDetector scaleDetector;
    /**
     * Created on the first pinch and used to post the fallback scale end. releaseSurface cancels
     * its callbacks and drops it.
     */
    private Handler scaleHandler;

    /**
     * Takes the result of renderer.refreshPages() in initCache. onPageSizeChanged sets it on the
     * first size change after initCache and skips the video reload that time.
     */
    private boolean surfaceReady;

    /**
     * True once initCache has run; onPageSizeChanged ignores its first branch until then.
     */
    private boolean cacheInitialized;
    /**
     * Set from dual-page mode by initCache and refreshCacheLandscape, and cleared by
     * refreshCachePortrait. When false, startCurl does not add leftPage, and finishCurl removes
     * the settled left page from the renderer.
     */
    private boolean renderLeftPage;
    /**
     * Video state saved by onPageSizeChanged for the next fetchVideosForLocation, which reads it
     * and then clears it.
     */
    private boolean wasVideoPlayingWhenSurfaceReady;
    /**
     * Value returned by getCurrentLocation. It is set from settings in initCache and from
     * getHustler().getLocation(pageIndex) after each committed turn.
     */
    private String currentLocation;

    /**
     * Index of the current page since the last initCache, which resets it to 0; finishCurl moves
     * it by one per committed turn. It keys pageLocations and selects the video views.
     */
    private int pageIndex;
    /**
     * Screen number used to pick cached bitmaps in startCurl and dispatchPageTurn. finishCurl
     * moves it together with pageIndex, and in single-page mode startCurl also shifts it by one to
     * follow imageProvider.processGesture.
     */
    private int screenIndex;
    /**
     * Direction of the last committed turn: 2 after a forward turn, 1 after a backward one, 0
     * after initCache. Cancelled curls leave it unchanged, and startCurl uses it to resync the
     * provider when the reader reverses direction.
     */
    private int previousCurlState;
    private int videoPositionWhenSurfaceReady;
    /**
     * Set by resetVideo when videos were attached, by edge taps in onTouchEdge and by
     * setVideoPaused. fetchVideosForLocation clears it when it attaches a new set, and onTouchEdge
     * checks it so videos are stopped only once.
     */
    private boolean videoPaused;

    /**
     * Location at pageIndex when the last curl started; the animation end listener compares it
     * with the location after the curl.
     */
    private String lastLocation;

    /**
     * Page index -> book location.
     * Populated at init and on each page turn.
     */
    private HashMap pageLocations;
    /**
     * Looked up lazily by resetVideo. fetchVideosForLocation calls resetVideo before adding views
     * to it, so the lookup has been tried by the time views are added.
     */
    private FrameLayout videoContainer;
    /**
     * Video views of the current page as returned by imageProvider.getVideoViews. resetVideo
     * empties the list, and ensureVideoLoaded treats a non-empty list as already loaded.
     */
    private ArrayList videoViews;
    /**
     * Runs when a curl animation finishes: commits or undoes the turn, then restores what
     * startDragCurl and startAutoCurl suspended.
     */
    private CurlAnimation2.AnimationEndListener animationEndListener = new CurlAnimation2.AnimationEndListener()
    {
        public void onAnimationEnd()
        {
            finishCurl();
            ReaderActivity activity = ReaderActivity.fromView(CurlView.this);
            // Drops any pending message 33 before the one sent at the end of this callback.
            activity.cancelMessages(33);

            // A cancelled curl skips dispatchPageTurn, so nothing reloaded the videos. A location
            // equal to the one recorded at curl start catches that case and reloads the videos if
            // none are attached.
            String loc = (String) pageLocations.get(pageIndex);
            if (loc != null && lastLocation != null && lastLocation.equals(loc))
            {
                // Same-location transition: ensure video is loaded
                ensureVideoLoaded();
            }

            // Check the cached nav markers when reader is idle
            if (activity.getReaderPresenter() != null && !activity.getReaderPresenter().isBusy() && !activity.getReaderPresenter().isSyncing())
            {
                // getHustler returns null only when the presenter is null, which the condition
                // above already excludes.
                PageBitmapLoader hustler = getHustler();
                hustler.checkCacheInSync();
            }
            // Always store the page location
            ReaderActivity.getSettings().setCurrentLocation((String) pageLocations.get(pageIndex));
            // Touch was disabled when the animation started; this is the matching enable.
            gestureHandler.enableTouch();
            PageVideos pageInfo = imageProvider.getPageInfo(ReaderActivity.getSettings().getCurrentLocation());
            // Double tap stays on only for pages whose info has annotations, or for PDF content;
            // initCache and lightRefresh apply the same rule.
            gestureHandler.setDoubleTapEnabled((pageInfo != null && pageInfo.getAnnotations() != null) || ReadingProgress.getInstance().isPdf());

            activity.sendHandlerMessage(33, 1, 0, null);
        }

    };

    /**
     * Finger position in view coordinates plus a progress value that scales dragSpeed in
     * applyDragMotion. A progress of 0 keeps the full page-width/10, and 1 or more reduces it to
     * 0.
     */
    private static class DragState
    {
        float progress;
        PointF point = new PointF();
    }
    /**
     * Shared drag state: onDragMove replaces its point, while dragTo writes into the existing
     * point.
     */
    private DragState dragState = new DragState();
    /**
     * Guards the video container and videoViews between fetchVideosForLocation and resetVideo.
     * resetVideo takes it again while fetchVideosForLocation holds it, which Java monitors allow
     * because they are reentrant.
     */
    private Object videoLock = new Object();
    /**
     * Scratch values rewritten on each applyDragMotion call and passed to updateCurlPoints, which
     * may change both.
     */
    private PointF dragVector = new PointF();
    private PointF dragPosition = new PointF();
    /**
     * Where the curl was grabbed, in view coordinates. handleEdgeTouch moves it to the page edge
     * and clamps its y, and the drag vector is measured from it.
     */
    private PointF touchPoint = new PointF();
    /**
     * 0 when no curl is in progress, 1 while the page curls from the left (backward turn), 2 while
     * it curls from the right (forward turn). startCurl sets 1 or 2 and finishCurl resets it to 0.
     */
    private int curlState = 0;

    /**
     * Zoom state (local to CurlView).
     * zoomScale = currentScale / baseScale. 1.0 = pre-zoom size.
     */
    private float zoomScale = 1.0f;

    /**
     * Both constructors pass context and attrs to the superclass and share init.
     */
    public CurlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public CurlView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);
        init(context);
    }

    /**
     * Loads the videos for pageIndex on the UI thread unless some are already attached; used after
     * a curl that ends at the same location.
     */
    private void ensureVideoLoaded()
    {
        if (videoViews != null && videoViews.size() > 0)
        {
            return;
        }

        loadVideosOnUiThread((String) pageLocations.get(pageIndex), false);
    }

    /**
     * Called on drag release with screen coordinates. It picks which way the curl settles from
     * where the finger let go and starts the animation, returning false when no locations are
     * known or no curl is in progress.
     */
    private boolean startDragCurl(float xScreen, float yScreen)
    {
        if (pageLocations == null)
        {
            return false;
        }
        // Recorded here for the animation end listener's same-location check.
        lastLocation = (String) pageLocations.get(pageIndex);

        RectF rectL = renderer.getPageRect(2);
        RectF rectR = renderer.getPageRect(1);
        PointF pDest = new PointF(xScreen, yScreen);
        // Converted into view coordinates, the space the page rects use.
        this.renderer.screenToViewPoint(pDest);
        if(curlState != 2 && curlState != 1){
            return false;
        }

        // Settling right (animation direction 2) is chosen past the midpoint of page rect 2 in
        // single-page mode, or past its left edge in dual-page mode. Example: with rect 2 spanning
        // x from -1 to 1, a release at 0.3 is past the midpoint 0. finishCurl treats this as
        // undoing a forward curl or completing a backward one.
        if (!NavigationManager.Defaults.dualPage && pDest.x > (rectL.left+rectL.right)/2 || NavigationManager.Defaults.dualPage && pDest.x > rectL.left)
        {
            currentAnimation = new CurlAnimation(this, pDest.x, pDest.y, rectL.right, this.touchPoint.y, 2);
        } else if (curlState == 2 || NavigationManager.Defaults.dualPage)
        {
            this.currentAnimation = new CurlAnimation(this, pDest.x, pDest.y, rectR.left, this.touchPoint.y, 1);
        } else
        {
            this.currentAnimation = new CurlAnimation(this, pDest.x, pDest.y, rectL.left, this.touchPoint.y, 1);
        }
        currentAnimation.setEndListener(animationEndListener);
        // Duration is fadeDuration in dual-page mode and scrollDelay otherwise; touch stays
        // disabled until the end listener enables it.
        this.currentAnimation.onStart(NavigationManager.Defaults.dualPage ? NavigationManager.Defaults.fadeDuration : NavigationManager.Defaults.scrollDelay);
        gestureHandler.disableTouch();
        this.currentAnimation.start();
        return true;
    }

    /**
     * Starts the settle animation for a curl already begun by handleEdgeTouch, or for a fling.
     * next settles it left, which completes a forward turn; otherwise it settles right. It refuses
     * while the gesture handler is busy, an animation runs, or no curl is in progress.
     */
    private boolean startAutoCurl(boolean next){
        if (pageLocations == null || gestureHandler.isBusy())
        {
            return false;
        }
        lastLocation = (String) pageLocations.get(pageIndex);

        RectF rectL = renderer.getPageRect(2);
        RectF rectR = renderer.getPageRect(1);
        if(currentAnimation != null && currentAnimation.isRunning()){
            return false;
        }
        if(curlState != 2 && curlState != 1){
            return false;
        }
        if(next)
        {
            if (curlState == 2 || NavigationManager.Defaults.dualPage)
            {
                // Starts from dragState.point, which handleEdgeTouch set to the tap or swipe
                // point.
                currentAnimation = new CurlAnimation(this, dragState.point.x, dragState.point.y, rectR.left, this.touchPoint.y, 1);
            } else
            {
                currentAnimation = new CurlAnimation(this, dragState.point.x, dragState.point.y, rectL.left, this.touchPoint.y, 1);
            }

        }else{
            currentAnimation = new CurlAnimation(this, dragState.point.x, dragState.point.y, rectL.right, this.touchPoint.y, 2);
        }


        currentAnimation.setEndListener(animationEndListener);
        this.currentAnimation.onStart(NavigationManager.Defaults.dualPage ? NavigationManager.Defaults.fadeDuration : NavigationManager.Defaults.scrollDelay);
        gestureHandler.disableTouch();
        this.currentAnimation.start();
        return true;

    }
    /**
     * Runs on the UI thread through loadVideosOnUiThread. It drops the request if the page has
     * moved on, removes the old videos, attaches the video views for pageIndex and restores play
     * state on the first of them.
     */
    private synchronized void fetchVideosForLocation(String targetLocation, boolean bindMedia)
    {
        Log.d("CurlView", "getVideo: synchronized started");

        // A request queued before a later page turn carries an old location and is ignored; a null
        // location on either side passes isCurrentLocation.
        if (!isCurrentLocation(targetLocation))
        {
            Log.d("CurlView", "getVideo: synchronized finished");
            return;
        }

        Log.d("CurlView", "getVideo: before synchronized mVideoMutex");
        synchronized (videoLock)
        {
            ReaderActivity activity = ReaderActivity.fromView(this);
            boolean isVideoPlaying = false;

            PageOverlay readerView = activity.getReaderView();
            int currentPosition = 0;

            // Playback resumes if the activity had a pending action or onPageSizeChanged recorded
            // that a video was playing. consumePendingAction is tested first, so it is consumed
            // even when the saved flag is also set.
            if (activity.consumePendingAction())
            {
                isVideoPlaying = true;
            } else if (wasVideoPlayingWhenSurfaceReady)
            {
                isVideoPlaying = true;
            }

            // The live reader view's position takes precedence over the one saved at the last size
            // change.
            if (readerView != null)
            {
                currentPosition = readerView.getCurrentPosition();
            } else
            {
                currentPosition = videoPositionWhenSurfaceReady;
            }

            activity.setPopupController(null);

            Log.d("CurlView", "getVideo: mPageIndexInPortrait = " + pageIndex
                    + ", videoPosition = " + currentPosition
                    + ", mVideoPostionWhenSurfaceIsReady = " + videoPositionWhenSurfaceReady
                    + ", wasVideoPlaying? " + isVideoPlaying
                    + ", mWasVideoPlayingWhenSurfaceIsReady = " + wasVideoPlayingWhenSurfaceReady);

            // Saved state is cleared once read, so a later fetch does not replay it.
            wasVideoPlayingWhenSurfaceReady = false;
            videoPositionWhenSurfaceReady = 0;

            // resetVideo removes the previous views and may set videoPaused, which is cleared here
            // for the new set.
            resetVideo();
            videoPaused = false;

            // Looked up by pageIndex, not by targetLocation; targetLocation is only logged and,
            // when bindMedia is set, written to settings.
            videoViews = imageProvider.getVideoViews(pageIndex, false);

            if (videoViews != null)
            {
                Iterator<PageOverlay> iterator = videoViews.iterator();
                while (iterator.hasNext())
                {
                    ReaderVideoView videoView = (ReaderVideoView) iterator.next();

                    // Each video view is sized to fill the container.
                    FrameLayout.LayoutParams layoutParams =
                            new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT);

                    videoView.setVisibility(View.VISIBLE);
                    videoView.setLayoutParams(layoutParams);

                    if (videoContainer.indexOfChild(videoView) == -1)
                    {
                        videoContainer.addView(videoView);
                    }

                    videoContainer.invalidate();
                    // Raises the container in its parent's child order after each view is added.
                    videoContainer.bringToFront();

                    Log.d("CurlView", "getVideo: Video view: " + videoView
                            + ", location = " + targetLocation);

                    if (bindMedia)
                    {
                        ReaderActivity.getSettings().setCurrentLocation(targetLocation);
                        videoView.manageCurrentMedia();
                    }

                    // Only the first view gets the resume or the seek, because each value is
                    // cleared after use. Example: with isVideoPlaying true and two videos, the
                    // first toggles play and the second is left as loaded.
                    if (isVideoPlaying)
                    {
                        videoView.togglePlayPause();
                        isVideoPlaying = false;
                    } else if (currentPosition > 0)
                    {
                        videoView.seekTo(currentPosition);
                        currentPosition = 0;
                    }
                }
            }
        }

        Log.d("CurlView", "getVideo: after synchronized mVideoMutex");
        Log.d("CurlView", "getVideo: synchronized finished");
    }

    /**
     * Builds the GL renderer and the three pages, then wires the scale detector and the gesture
     * detector whose callbacks drive curls.
     */
    private void init(Context context)
    {
        // This is a static flag, so constructing a view resets the mode for every reader of
        // NavigationManager.Defaults.
        NavigationManager.Defaults.dualPage = false;
        this.renderer = new CurlRenderer(ReaderActivity.fromView(this), this);
        // GLSurfaceView needs the client version and config chooser set before setRenderer, and
        // setRenderMode only after it, so this order is required.
        setEGLContextClientVersion(2);
        setEGLConfigChooser(new CurlConfigChooser());
        setRenderer(this.renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);// Render the view only when there is a change in the drawing data
        // Keeps the GL context across onPause where the device allows it, so textures can survive
        // a pause.
        setPreserveEGLContextOnPause(true);
        setOnTouchListener(this);
        // The three pages share the same setup apart from their log tag; roles are assigned later
        // by initCache or the refresh methods.
        this.leftPage = new CurlPage(ReaderActivity.fromView(this), 100, " [LEFT] ");
        this.rightPage = new CurlPage(ReaderActivity.fromView(this), 100, " [RIGHT] ");
        this.midPage = new CurlPage(ReaderActivity.fromView(this), 100," [MID] ");

        cacheInitialized = false;

        this.surfaceReady = false;
        renderer.setPages(this.leftPage, this.rightPage, this.midPage);
        // Pinch handling is taken over only while no curl is in progress; during a curl the
        // gesture handler keeps control.
        this.scaleDetector = new ReaderScaleDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener()
        {
            // Runs onScaleEnd from the fallback runnable posted in onScaleBegin.
            private void delayedScaleEnd(ScaleGestureDetector detector)
            {

                Log.d("CurlView", "Delayed onScaleEnd fired");
                this.onScaleEnd(detector);

            }

            // Records whether the latest scale step enlarged; onScaleEnd uses it to decide on the
            // image tap-in check.
            boolean scaledUp = false;

            public boolean onScale(ScaleGestureDetector detector)
            {
                Log.d("CurlView", "CurlView onScale");
                scaledUp = detector.getScaleFactor() > 1.0f;
                // Only a zoom-in with no curl is consumed: the gesture handler's pending scroll is
                // dropped and its touch suspended. Anything else releases its lock after a delay
                // and is left unconsumed.
                if (curlState == 0 && detector.getScaleFactor() > 1.0f)
                {
                    gestureHandler.cancelPendingScroll();
                    gestureHandler.suspendTouch();// suspend the handler
                    return true;
                } else
                {
                    gestureHandler.releaseLockDelayed();
                    return false;
                }
            }

            public boolean onScaleBegin(ScaleGestureDetector detector)
            {
                Log.d("CurlView", "CurlView onScaleBegin");
                if (curlState == 0)
                {
                    gestureHandler.cancelPendingScroll();
                    gestureHandler.suspendTouch();
                    // The Handler is created on the first pinch and reused; any earlier fallback
                    // is cancelled before the new one is posted.
                    if (scaleHandler == null)
                    {
                        scaleHandler = new Handler();
                    } else
                    {
                        scaleHandler.removeCallbacksAndMessages(null);
                    }

                    // If onScaleEnd does not arrive within 1000 ms, this runs it so its cleanup
                    // still happens; onScaleEnd removes the post when it arrives first.
                    scaleHandler.postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            delayedScaleEnd(detector);
                        }
                    }, 1000);
                    return true;
                } else
                {
                    return false;
                }
            }

            public void onScaleEnd(ScaleGestureDetector detector)
            {
                Log.d("CurlView", "CurlView onScaleEnd");
                // Cancels the pending fallback, if any.
                if (scaleHandler != null)
                    scaleHandler.removeCallbacksAndMessages(null);
                gestureHandler.cancelPendingScroll();
                gestureHandler.releaseLockDelayed();
                // When the last step enlarged, the focus point in screen coordinates and the
                // current page's info go to TouchHelper.checkImageTapIn.
                if (scaledUp)
                {
                    float xSP = detector.getFocusX();
                    float ySP = detector.getFocusY();
                    TouchHelper.checkImageTapIn(xSP, ySP, CurlView.this, imageProvider.getPageInfo(ReaderActivity.getSettings().getCurrentLocation()));
                }

            }
        });
        // The gesture detector turns touches into drag, tap, swipe and fling callbacks on this
        // target.
        gestureHandler = new GalleryGestureDetector(context);
        gestureHandler.setCurlTarget(new CurlGestureTarget()
        {

            public void onDragMove(float x, float y, float dx, float dy)
            {
                // While zoomed, drags pan the renderer instead of curling.
                if (zoomScale != 1.0f)
                {
                    renderer.scroll(dx,dy);
                    requestRender();
                } else
                {
                    // The finger is converted to view coordinates for the curl. With curlState 0,
                    // neither branch of applyDragMotion runs, so a drag before a curl has started
                    // only marks midPage as curling.
                    PointF pDest = new PointF(x, y);
                    renderer.screenToViewPoint(pDest);
                    dragState.point = pDest;
                    applyDragMotion(dragState);
                }
            }

            public void onDragEnd(float xSP, float ySP)
            {
                // A release becomes a settle animation only when not zoomed.
                if (zoomScale == 1.0f)
                {
                    startDragCurl(xSP, ySP);
                }
            }

            public void onTap(float xSP, float ySP)
            {
            }

            public CurlView getCurlView(){
                return CurlView.this;
            }
            // Runs the tap-in check on a new thread instead of the calling one.
            public void onTapFlip(final float x, final float y, final float scaleX, final float scaleY, final float offsetX, final float offsetY)
            {
                new Thread(
                        () -> startTapFlip(x, y, scaleX, scaleY, offsetX, offsetY))
                        .start();
            }

            private void startTapFlip(float x, float y, float scaleX, float scaleY, float offsetX, float offsetY)
            {
                applyTapFlip(x, y, scaleX, scaleY, offsetX, offsetY);
            }

            // TapIn image if needed
            private void applyTapFlip(final float x, final float y, final float scaleX, final float scaleY, final float offsetX, final float offsetY)
            {
                if(imageProvider == null)
                    return;
                PageVideos pageInfo = imageProvider.getPageInfo(ReaderActivity.getSettings().getCurrentLocation());
                // The tap is mapped back through the detector's offset and scale before the hit
                // test: x = 300, offsetX = 100 and scaleX = 2 give a test at x = 400.
                TouchHelper.checkImageTapIn((x - offsetX) * scaleX, (y - offsetY) * scaleY, CurlView.this, pageInfo);
            }

            // A swipe starts a curl at the swipe point, with direction -1 going back and 1 going
            // forward through handleEdgeTouch. It is ignored while zoomed or while a curl is
            // already in progress.
            public void onSwipe(float xSP, float ySP, int direction)
            {
                // Hides the action bar when the pager has scrolling disabled, whether or not a
                // curl starts.
                if (!ReaderActivity.fromView(CurlView.this).getPagerView().isScrollEnabled())
                {
                    ReaderActivity.fromView(CurlView.this).hideActionBar();
                }

                if (zoomScale == 1.0f  && curlState == 0 )
                {
                        touchPoint.x = xSP;
                        touchPoint.y = ySP;
                        renderer.screenToViewPoint(touchPoint);
                        handleEdgeTouch(touchPoint,direction);
                }
            }

            // A negative vertical velocity settles forward; zero or positive settles backward.
            public void onFlingTo(float velocityY)
            {
                if (zoomScale == 1.0f){
                startAutoCurl(velocityY<0);}
            }

        });

    }

    /**
     * Returns false when settings report the start of the book, true otherwise.
     */
    private boolean handlePreviousBoundary()
    {
        if (ReaderActivity.getSettings().isAtStart())
        {
            ReaderActivity.getSettings().isAtEnd();
            return false;
        }
        return true;
    }

    /**
     * Returns false when settings report the end of the book, true otherwise.
     */
    private boolean handleNextBoundary()
    {
        if (ReaderActivity.getSettings().isAtEnd())
        {
            ReaderActivity.getSettings().isAtStart();
            return false;
        }
        return true;
    }
    /**
     * Applied from a posted runnable in updateLayoutForOrientation.
     */
    private void applyLayoutParams(FrameLayout.LayoutParams layoutParams)
    {
        setLayoutParams(layoutParams);
    }

    /**
     * A null target, or no recorded location at pageIndex, counts as a match, so only two known
     * and different locations reject.
     */
    private boolean isCurrentLocation(String targetLocation) {
        String currentLocation = (String) pageLocations.get(pageIndex);
        return targetLocation == null || currentLocation == null || targetLocation.equals(currentLocation);
    }

    /**
     * Rebuilds the dual-page layout around the screen number reported by getHustler. Each cached
     * bitmap is a full spread and is cut into half-width copies for the page faces. lightRefresh
     * calls it while holding the bitmap cache lock.
     */
    private void refreshCacheLandscape(boolean skipVideoLoad)
    {
        if (DebugFlags.enabled)
            Log.d("CurlView",
                    "onInitCacheForLightRefreshInLandscapeMode: doNotGetVideo = "
                            + skipVideoLoad);

        // Page turning is enabled exactly when in dual-page mode, and the left page is drawn in
        // that mode.
        NavigationManager.Defaults.pageTurnEnabled = NavigationManager.Defaults.dualPage;
        setRenderLeftPage(NavigationManager.Defaults.dualPage);

        // All three pages are detached first so the page set is rebuilt from nothing.
        renderer.removePage(leftPage);
        renderer.removePage(rightPage);
        renderer.removePage(midPage);

        PageBitmapLoader hustler = getHustler();
        CurlManager imageProvider = this.imageProvider;

        int currentScreenIndex = hustler.getScreenNumber();

        // Next spread: its left half becomes rightPage's back bitmap. Example: a 2000 px wide
        // spread gives a 1000 px copy starting at x 0.
        BitWrapper nextBitWrapper = imageProvider.getCachedBitmap(currentScreenIndex + 1);
        BitWrapper nextLeftPage = null;

        if (nextBitWrapper != null && nextBitWrapper.hasBitmap())
        {
            BitmapRef bitmapRef = nextBitWrapper.getBitmapRef();

            Log.d("CurlView",
                    "onInitCacheForLightRefreshInLandscapeMode: before synchronized nextPageBitmapRef.getLock()");

            // Each copy is cut while holding the bitmap's lock, and the ref is released with the
            // same tag it was fetched with; syncBitmapToBuffer then runs outside the lock.
            synchronized (bitmapRef.getLock())
            {
                Bitmap nextBitmap = bitmapRef.getBitmap(
                        "CurlView.onInitCacheForLightRefreshInLandscapeMode_nextLeftPage");

                // A missing or recycled bitmap leaves the copy null, so a null back bitmap is set.
                if (nextBitmap != null && !nextBitmap.isRecycled())
                {
                    nextLeftPage = new BitWrapper(
                            Bitmap.createBitmap(
                                    nextBitmap,
                                    0,
                                    0,
                                    nextBitmap.getWidth() / 2,
                                    nextBitmap.getHeight()),
                            nextBitWrapper.getNaturalSize(),
                            nextBitWrapper.getPage(),
                            nextBitWrapper.getType(),
                            nextBitWrapper.getSourceIndex(),
                            nextBitWrapper.getScale());
                }

                bitmapRef.release("CurlView.onInitCacheForLightRefreshInLandscapeMode_nextLeftPage");
            }

            Log.d("CurlView",
                    "onInitCacheForLightRefreshInLandscapeMode: after synchronized nextPageBitmapRef.getLock()");

            if (nextLeftPage != null)
                nextLeftPage.syncBitmapToBuffer();

            // Replaced only when the next spread is cached; otherwise rightPage keeps its earlier
            // back bitmap.
            rightPage.setBackBitmap(nextLeftPage);
        }

        // Current spread: left half for leftPage's front and right half for rightPage's front.
        // With a 2000 px spread, the halves start at x 0 and x 1000.
        BitWrapper currentBitWrapper = imageProvider.getCachedBitmap(currentScreenIndex);
        BitWrapper currentLeftPage = null;
        BitWrapper currentRightPage = null;

        if (currentBitWrapper != null && currentBitWrapper.hasBitmap())
        {
            BitmapRef bitmapRef = currentBitWrapper.getBitmapRef();

            Log.d("CurlView",
                    "onInitCacheForLightRefreshInLandscapeMode: before synchronized currentPageBitmapRef.getLock()");

            synchronized (bitmapRef.getLock())
            {
                Bitmap currentBitmap = bitmapRef.getBitmap(
                        "CurlView.onInitCacheForLightRefreshInLandscapeMode_currentPage");

                if (currentBitmap != null && !currentBitmap.isRecycled())
                {
                    currentLeftPage = new BitWrapper(
                            Bitmap.createBitmap(
                                    currentBitmap,
                                    0,
                                    0,
                                    currentBitmap.getWidth() / 2,
                                    currentBitmap.getHeight()),
                            currentBitWrapper.getNaturalSize(),
                            currentBitWrapper.getPage(),
                            currentBitWrapper.getType(),
                            currentBitWrapper.getSourceIndex(),
                            currentBitWrapper.getScale());

                    currentRightPage = new BitWrapper(
                            Bitmap.createBitmap(
                                    currentBitmap,
                                    currentBitmap.getWidth() / 2,
                                    0,
                                    currentBitmap.getWidth() / 2,
                                    currentBitmap.getHeight()),
                            currentBitWrapper.getNaturalSize(),
                            currentBitWrapper.getPage(),
                            currentBitWrapper.getType(),
                            currentBitWrapper.getSourceIndex(),
                            currentBitWrapper.getScale());
                }

                bitmapRef.release("CurlView.onInitCacheForLightRefreshInLandscapeMode_currentPage");
            }

            Log.d("CurlView",
                    "onInitCacheForLightRefreshInLandscapeMode: after synchronized currentPageBitmapRef.getLock()");

            // Both halves are created together, so a non-null left half means the right one exists
            // too.
            if (currentLeftPage != null)
            {
                currentLeftPage.syncBitmapToBuffer();
                currentRightPage.syncBitmapToBuffer();
            }
        }

        // Set even when the current spread is missing, which leaves rightPage with a null front.
        rightPage.setFrontBitmap(currentRightPage);
        rightPage.setPageRect(renderer.getPageRect(2));
        rightPage.reset();
        renderer.addPage(rightPage);
        requestRender();

        // Previous spread: its right half becomes leftPage's back bitmap, kept unchanged when that
        // spread is not cached.
        BitWrapper previousBitWrapper = imageProvider.getCachedBitmap(currentScreenIndex - 1);
        BitWrapper previousLeftPage = null;

        if (previousBitWrapper != null && previousBitWrapper.hasBitmap())
        {
            BitmapRef bitmapRef = previousBitWrapper.getBitmapRef();

            Log.d("CurlView",
                    "onInitCacheForLightRefreshInLandscapeMode: before synchronized previousPageBitmapRef.getLock()");

            synchronized (bitmapRef.getLock())
            {
                Bitmap previousBitmap = bitmapRef.getBitmap(
                        "CurlView.onInitCacheForLightRefreshInLandscapeMode_previousRightPage");

                if (previousBitmap != null && !previousBitmap.isRecycled())
                {
                    previousLeftPage = new BitWrapper(
                            Bitmap.createBitmap(
                                    previousBitmap,
                                    previousBitmap.getWidth() / 2,
                                    0,
                                    previousBitmap.getWidth() / 2,
                                    previousBitmap.getHeight()),
                            previousBitWrapper.getNaturalSize(),
                            previousBitWrapper.getPage(),
                            previousBitWrapper.getType(),
                            previousBitWrapper.getSourceIndex(),
                            previousBitWrapper.getScale());
                }

                bitmapRef.release("CurlView.onInitCacheForLightRefreshInLandscapeMode_previousRightPage");
            }

            Log.d("CurlView",
                    "onInitCacheForLightRefreshInLandscapeMode: after synchronized previousPageBitmapRef.getLock()");

            if (previousLeftPage != null)
                previousLeftPage.syncBitmapToBuffer();

            leftPage.setBackBitmap(previousLeftPage);
        }

        leftPage.setFrontBitmap(currentLeftPage);
        leftPage.setPageRect(renderer.getPageRect(1));
        leftPage.reset();
        renderer.addPage(leftPage);
        requestRender();

        // Use the CurlView page index to fetch the current location
        if (pageLocations != null && !skipVideoLoad)
        {
            String currentPageIndex = (String) pageLocations.get(pageIndex);
            if (currentPageIndex != null)
                loadVideosOnUiThread(currentPageIndex, true);
        }

        // The temporary half copies are reset only after the pages have been given them and
        // rendering was requested.
        if (nextLeftPage != null)
            nextLeftPage.reset();

        if (currentLeftPage != null)
            currentLeftPage.reset();

        if (currentRightPage != null)
            currentRightPage.reset();

        if (previousLeftPage != null)
            previousLeftPage.reset();

        // Sends message 33 with arg 0, while the animation end listener sends it with arg 1.
        ReaderActivity.fromView(this).sendHandlerMessage(
                33,
                0,
                0,
                null);
    }

    /**
     * Single-page rebuild: only rightPage is used, showing the cached bitmap for the current
     * screen number whole, without cropping.
     */
    private void refreshCachePortrait(boolean skipVideoLoad)
    {
        PageBitmapLoader hustler = getHustler();

        int screenIndexInPortrait = hustler.getScreenNumber();
        BitWrapper currentBitWrapper = imageProvider.getCachedBitmap(screenIndexInPortrait);

        Log.d("CurlView",
                "onInitCacheForLightRefreshInPortraitMode: Current screen number = "
                        + hustler.getScreenNumber()
                        + ", bitWrapper = "
                        + currentBitWrapper
                        + ", doNotGetVideo = "
                        + skipVideoLoad);

        // The left page is not drawn in single-page mode.
        setRenderLeftPage(false);

        renderer.removePage(leftPage);
        renderer.removePage(rightPage);
        renderer.removePage(midPage);

        rightPage.setFrontBitmap(currentBitWrapper);
        rightPage.setPageRect(renderer.getPageRect(2));
        rightPage.reset();
        renderer.addPage(rightPage);

        requestRender();

        // Use the CurlView page index to fetch the current location
        if (pageLocations != null && !skipVideoLoad)
        {
            String currentPageIndex = (String) pageLocations.get(pageIndex);
            if (currentPageIndex != null)
                loadVideosOnUiThread(currentPageIndex, true);
        }

        ReaderActivity.fromView(this).sendHandlerMessage(
                33,
                0,
                0,
                null);
    }

    /**
     * Called by finishCurl after a committed turn, with pageIndex and screenIndex already moved (2
     * forward, 0 backward). It steps the provider and, in dual-page mode, loads a half of the
     * adjacent spread as the back bitmap of rightPage (forward) or leftPage (backward). It then
     * loads videos for the new page.
     */
    private void dispatchPageTurn(int direction)
    {
        // Counts each committed turn for usage analytics.
        AnalyticsManager.getInstance().contentConsumedData.mPageTurns++;

        imageProvider.processGesture(direction);

        BitWrapper pageBitWrapper = null;

        if (direction == 2)
        {
            if (NavigationManager.Defaults.dualPage)
            {
                // Forward: the left half of spread screenIndex + 1 becomes rightPage's back
                // bitmap; the render request is made even when that spread is not cached.
                BitWrapper nextPageBitWrapper = imageProvider.getCachedBitmap(this.screenIndex + 1);

                if (nextPageBitWrapper != null && nextPageBitWrapper.hasBitmap())
                {
                    BitmapRef bitmapRef = nextPageBitWrapper.getBitmapRef();
                    Log.d("CurlView", "sendMessage: before synchronized nextPageBitmapRef.getLock()");
                    synchronized (bitmapRef.getLock())
                    {
                        Bitmap nextPage = bitmapRef.getBitmap("CurlView.sendMessage_next");
                        if (nextPage != null && !nextPage.isRecycled())
                        {
                            pageBitWrapper = new BitWrapper(Bitmap.createBitmap(nextPage, 0, 0, nextPage.getWidth() / 2, nextPage.getHeight()), nextPageBitWrapper.getNaturalSize(), nextPageBitWrapper.getPage(), nextPageBitWrapper.getType(), nextPageBitWrapper.getSourceIndex(), nextPageBitWrapper.getScale());
                        }
                        bitmapRef.release("CurlView.sendMessage_next");
                    }

                    Log.d("CurlView", "sendMessage: after synchronized nextPageBitmapRef.getLock()");

                    if (pageBitWrapper != null)
                    {
                        pageBitWrapper.syncBitmapToBuffer();
                    }

                    rightPage.setBackBitmap(pageBitWrapper);
                }
                requestRender();
                if (pageBitWrapper != null)
                {
                    pageBitWrapper.reset();
                }
            }
        } else if (direction == 0)
        {

            if (NavigationManager.Defaults.dualPage)
            {
                // Backward: the right half of spread screenIndex - 1 becomes leftPage's back
                // bitmap. Unlike the forward case, rendering is requested only when that spread is
                // cached.
                BitWrapper previousPageBitWrapper = imageProvider.getCachedBitmap(this.screenIndex - 1);

                if (previousPageBitWrapper != null && previousPageBitWrapper.hasBitmap())
                {
                    BitmapRef bitmapRef = previousPageBitWrapper.getBitmapRef();
                    Log.d("CurlView", "sendMessage: before synchronized previousPageBitmapRef.getLock()");
                    synchronized (bitmapRef.getLock())
                    {
                        Bitmap previousPage = bitmapRef.getBitmap("CurlView.sendMessage_prev");
                        if (previousPage != null && !previousPage.isRecycled())
                        {
                            pageBitWrapper = new BitWrapper(Bitmap.createBitmap(previousPage, previousPage.getWidth() / 2, 0, previousPage.getWidth() / 2, previousPage.getHeight()), previousPageBitWrapper.getNaturalSize(), previousPageBitWrapper.getPage(), previousPageBitWrapper.getType(), previousPageBitWrapper.getSourceIndex(), previousPageBitWrapper.getScale());
                        }
                        bitmapRef.release("CurlView.sendMessage_prev");
                    }

                    Log.d("CurlView", "sendMessage: after synchronized previousPageBitmapRef.getLock()");

                    if (pageBitWrapper != null)
                    {
                        pageBitWrapper.syncBitmapToBuffer();
                    }

                    leftPage.setBackBitmap(pageBitWrapper);
                    requestRender();

                    if (pageBitWrapper != null)
                    {
                        pageBitWrapper.reset();
                    }
                }
            }
        }

        PageBitmapLoader hustler = getHustler();
        if (hustler != null)
        {
            // Resolve location from pageIndex for video loading
            String loc = (String) pageLocations.get(pageIndex);
            // Fallback order for the location is the pageLocations cache, then
            // getHustler().getLocation(pageIndex), then the location in settings; whichever is
            // found is cached under pageIndex.
            if (loc == null)
            {
                loc = hustler.getLocation(pageIndex);

                if (loc != null)
                {
                    pageLocations.put(pageIndex, loc);
                } else{
                    loc = ReaderActivity.getSettings().getCurrentLocation();
                    pageLocations.put(pageIndex, loc);
                }
            }
            // currentLocation takes the loader's answer directly, so it can differ from loc when
            // the loader has none.
            this.currentLocation = hustler.getLocation(pageIndex);
            loadVideosOnUiThread(loc, false);

        } else
        {
            Log.w("CurlView", "sendMessage: null NavigationManager, ReaderActivity should be destroied at this moment...");
        }

    }

    /**
     * Turns a drag point and direction into the fold passed to midPage.applyCurl. The point is
     * kept on the page, and when the fold line would cross the bound edge above or below the page,
     * the direction is replaced so the fold passes through that edge's corner.
     */
    private void updateCurlPoints(PointF pagePointF, PointF pVectorF, double dragSpeed)
    {
        // Right-side curl, meaning a forward curl or a single-page backward curl, on page rect 2
        // bound at its left edge.
        if (curlState == 2 || (curlState == 1 && !NavigationManager.Defaults.dualPage))
        {
            RectF pageRect = renderer.getPageRect(2);
            // A point at or past the right edge folds nothing, so the page is drawn flat.
            if (pagePointF.x >= pageRect.right)
            {
                this.midPage.reset();
                requestRender();
                return;
            }
            if (pagePointF.x < pageRect.left)
            {
                pagePointF.x = pageRect.left;
            }

            // ryIntersect is the y where the fold line meets the left edge; the line passes
            // through the point, perpendicular to the vector, so that y is y + (x - left) * vx /
            // vy. Example: point (0.5, 0), left -1 and vector (1, 0.5) give 0 + 1.5 * 1 / 0.5 = 3.
            if (pVectorF.y != 0)
            {
                float rySlope = (pagePointF.x - pageRect.left) * pVectorF.x;
                float ryIntersect = rySlope / pVectorF.y + pagePointF.y;
                // Past the top, the vector becomes (y - top, left - x), whose perpendicular
                // through the point meets the edge exactly at (left, top). The bottom case does
                // the same with (left, bottom).
                if (pVectorF.y < 0 && ryIntersect < pageRect.top)
                {
                    pVectorF.x = pagePointF.y - pageRect.top;
                    pVectorF.y = pageRect.left - pagePointF.x;
                } else if (pVectorF.y > 0 && ryIntersect > pageRect.bottom)
                {
                    pVectorF.x = pageRect.bottom - pagePointF.y;
                    pVectorF.y = pagePointF.x - pageRect.left;
                }
            }
        } else if (curlState == 1 || curlState == 2 && NavigationManager.Defaults.dualPage)
        {
            RectF pageRect = renderer.getPageRect(1);
            if (pagePointF.x <= pageRect.left)
            {
                this.midPage.reset();
                requestRender();
                return;
            }
            if (pagePointF.x > pageRect.right)
            {
                pagePointF.x = pageRect.right;
            }

            if (pVectorF.y != 0)
            {
                float rySlope = (pagePointF.x - pageRect.right) * pVectorF.x;
                float ryIntersectY = (rySlope / pVectorF.y + pagePointF.y);

                if (pVectorF.y < 0 && ryIntersectY < pageRect.top)
                {
                    pVectorF.x = pageRect.top - pagePointF.y;
                    pVectorF.y = pagePointF.x - pageRect.right;
                } else if (pVectorF.y > 0 && ryIntersectY > pageRect.bottom)
                {
                    pVectorF.x = pagePointF.y - pageRect.bottom;
                    pVectorF.y = pageRect.right - pagePointF.x;
                }
            }
        }

        // The vector is normalised before applyCurl, so (3, 4) becomes (0.6, 0.8); a zero vector
        // gives no direction, so the page is drawn flat.
        double vectorDistance = Math.sqrt(pVectorF.x * pVectorF.x + pVectorF.y * pVectorF.y);
        if (vectorDistance != 0)
        {
            pVectorF.x = (float) (pVectorF.x / vectorDistance);
            pVectorF.y = (float) (pVectorF.y / vectorDistance);
            this.midPage.applyCurl(pagePointF, pVectorF, dragSpeed);
        } else
        {
            this.midPage.reset();
        }
        requestRender();
    }


    /**
     * Prepares a curl without animating it, with direction 1 for a backward curl and 2 for a
     * forward one. It puts the adjacent page's bitmap on a flat page, turns the former flat page
     * into midPage and sets curlState. A drag, startAutoCurl or startDragCurl then moves the curl.
     */
    private void startCurl(int direction)
    {
        // Page turning is enabled only in dual-page mode, and this is set again at each curl
        // start.
        NavigationManager.Defaults.pageTurnEnabled = NavigationManager.Defaults.dualPage;
        if(imageProvider == null)
            return;
        if (direction == 1)
        {

            if (DebugFlags.enabled)
                Log.d("CurlView", "startCurl: CURL_LEFT. Previous curl state: " + previousCurlState + ", Current Index = " + screenIndex);

            // A missing previous bitmap ends the curl here whenever handlePreviousBoundary returns
            // true, that is, whenever settings do not report the start.
            BitWrapper previousPageBitWrapper = imageProvider.getCachedBitmap(screenIndex - 1);
            if (previousPageBitWrapper == null || !previousPageBitWrapper.hasBitmap())
            {
                if (handlePreviousBoundary())
                {
                    Log.d("CurlView", "startCurl: first page");
                    return;
                }
            }

            // After a forward turn, the provider is stepped back once before the previous bitmap
            // is read, and in single-page mode screenIndex follows it.
            if (previousCurlState == 2)
            {
                imageProvider.processGesture(0);
                if (!NavigationManager.Defaults.dualPage)
                {
                    screenIndex--;
                }
                if (DebugFlags.enabled) Log.d("CurlView", "startCurl: CURL_LEFT: Adjust index to " + screenIndex);

            } else if (previousCurlState == 0)
            {

                // With no turn since initCache, the bitmap at index 0 (dual-page) or -1
                // (single-page) is placed on leftPage first; without that bitmap the curl is
                // abandoned.
                BitWrapper bitWrapper = imageProvider.getCachedBitmap(NavigationManager.Defaults.dualPage ? 0 : -1);

                if (bitWrapper == null || !bitWrapper.hasBitmap())
                {
                    if (DebugFlags.enabled)
                        Log.d("CurlView", "startCurl: CURL_LEFT. No bitmap on cover page. index = " + (NavigationManager.Defaults.dualPage ? 0 : -1));
                    return;
                } else
                {
                    boolean releaseBitWrapper = false;

                    // In dual-page mode only the left half of that spread is used.
                    if (NavigationManager.Defaults.dualPage)
                    {
                        BitmapRef bitmapRef = bitWrapper.getBitmapRef();
                        Log.d("CurlView", "startCurl: before synchronized previousPageBitmapRef.getLock() 1");

                        synchronized (bitmapRef.getLock()){
                            Bitmap previousPage = bitmapRef.getBitmap("CurlView.startCurl_left_front");
                            if (previousPage != null && !previousPage.isRecycled())
                            {
                                bitWrapper = new BitWrapper(Bitmap.createBitmap(previousPage, 0, 0, previousPage.getWidth() / 2, previousPage.getHeight()), bitWrapper.getNaturalSize(), bitWrapper.getPage(), bitWrapper.getType(), bitWrapper.getSourceIndex(), bitWrapper.getScale());
                            }
                            bitmapRef.release("CurlView.startCurl_left_front");
                        }

                        Log.d("CurlView", "startCurl: after synchronized previousPageBitmapRef.getLock() 1");

                        releaseBitWrapper = true;
                        bitWrapper.syncBitmapToBuffer();
                    }

                    leftPage.setFrontBitmap(bitWrapper);
                    leftPage.setPageRect(renderer.getPageRect(1));
                    leftPage.reset();
                    renderer.addPage(leftPage);
                    imageProvider.processGesture(0);
                    if (!NavigationManager.Defaults.dualPage)
                    {
                        screenIndex--;
                    }
                    if (releaseBitWrapper)
                    {
                        bitWrapper.reset();
                    }
                }
            }

            // Fetched again because the provider and screenIndex may have moved above.
            previousPageBitWrapper = imageProvider.getCachedBitmap(screenIndex - 1);
            boolean releaseBitWrapper = false;

            // A missing bitmap aborts the curl in dual-page mode; in single-page mode the curl
            // continues with a null front on the new leftPage.
            if (previousPageBitWrapper == null || !previousPageBitWrapper.hasBitmap())
            {
                if (NavigationManager.Defaults.dualPage)
                {
                    if (DebugFlags.enabled)
                    {
                        Log.d("CurlView", "startCurl: CURL_LEFT: No bitmap in index = " + (screenIndex - 1));
                    }
                    return;
                }
            } else
            {

                if (NavigationManager.Defaults.dualPage)
                {
                    BitmapRef bitmapRef = previousPageBitWrapper.getBitmapRef();
                    Log.d("CurlView", "startCurl: before synchronized previousPageBitmapRef.getLock() 2");
                    synchronized (bitmapRef.getLock()){

                    Bitmap previousPage = bitmapRef.getBitmap("CurlView.startCurl_left_tmp");
                        if (previousPage != null && !previousPage.isRecycled())
                        {
                            previousPageBitWrapper = new BitWrapper(Bitmap.createBitmap(previousPage, 0, 0, previousPage.getWidth() / 2, previousPage.getHeight()), previousPageBitWrapper.getNaturalSize(), previousPageBitWrapper.getPage(), previousPageBitWrapper.getType(), previousPageBitWrapper.getSourceIndex(), previousPageBitWrapper.getScale());
                        }
                        bitmapRef.release("CurlView.startCurl_left_tmp");
                    }

                    Log.d("CurlView", "startCurl: after synchronized previousPageBitmapRef.getLock() 2");
                }

                // releaseBitWrapper follows dual-page mode; in single-page mode the cached wrapper
                // itself is used and not reset here.
                releaseBitWrapper = NavigationManager.Defaults.dualPage;
                previousPageBitWrapper.syncBitmapToBuffer();
            }

            // The old left page becomes the curling midPage, and the former midPage becomes the
            // new leftPage that shows the previous bitmap.
            CurlPage tempPage = leftPage;
            leftPage = midPage;
            midPage = tempPage;
            leftPage.setFrontBitmap(previousPageBitWrapper);
            leftPage.setPageRect(renderer.getPageRect(1));
            leftPage.reset();
            if (renderLeftPage)
                renderer.addPage(leftPage);

            rightPage.setPageRect(renderer.getPageRect(2));
            rightPage.reset();
            renderer.addPage(rightPage);


            // Single-page: the curl is drawn over page rect 2 and unflipped. Dual-page: it uses
            // page rect 1, and the new leftPage is the one unflipped.
            if (!NavigationManager.Defaults.dualPage)
            {
                midPage.setPageRect(renderer.getPageRect(2));
                midPage.setFlipped(false);
            } else
            {
                midPage.setPageRect(renderer.getPageRect(1));
                leftPage.setFlipped(false);
            }

            midPage.setCurling(true);

            renderer.addPage(midPage);
            curlState = 1;
            if (releaseBitWrapper)
            {
                previousPageBitWrapper.reset();
            }

        } else if (direction == 2)
        {

            // After a backward turn, the provider is stepped forward once, and screenIndex follows
            // in single-page mode.
            if (previousCurlState == 1)
            {
                imageProvider.processGesture(2);
                if (!NavigationManager.Defaults.dualPage)
                {
                    screenIndex++;
                }
            }

            boolean releaseBitWrapper = false;

            BitWrapper bitWrapper = imageProvider.getCachedBitmap(screenIndex + 1);
            boolean missingBitmap = bitWrapper == null || !bitWrapper.hasBitmap();

            // In dual-page mode, the right half of spread screenIndex + 1 becomes the new right
            // page's front.
            if (NavigationManager.Defaults.dualPage && !missingBitmap)
            {
                BitmapRef bitmapRef = bitWrapper.getBitmapRef();
                Log.d("CurlView", "startCurl: before synchronized nextPageBitmapRef.getLock()");

                synchronized (bitmapRef.getLock()){
                Bitmap nextPage = bitmapRef.getBitmap("CurlView.startCurl_right_front");
                    if (nextPage != null && !nextPage.isRecycled())
                    {
                        bitWrapper = new BitWrapper(Bitmap.createBitmap(nextPage, nextPage.getWidth() / 2, 0, nextPage.getWidth() / 2, nextPage.getHeight()), bitWrapper.getNaturalSize(), bitWrapper.getPage(), bitWrapper.getType(), bitWrapper.getSourceIndex(), bitWrapper.getScale());
                    }
                    bitmapRef.release("CurlView.startCurl_right_front");
                }

                Log.d("CurlView", "startCurl: after synchronized nextPageBitmapRef.getLock()");

                releaseBitWrapper = true;
                bitWrapper.syncBitmapToBuffer();
            }

            // A missing next bitmap ends the curl whenever handleNextBoundary returns true. After
            // a backward turn, screenIndex is decremented; otherwise showEndOfBookDetails runs.
            if (missingBitmap && handleNextBoundary())
            {
                if (previousCurlState == 1)
                {
                    screenIndex--;
                }
                else{
                    showEndOfBookDetails();
                }

                if (DebugFlags.enabled)
                    Log.d("CurlView", "READER CURL no bitmap on last page: index" + (screenIndex + 1));
                return;
            }

            // The old right page becomes the curling midPage, and the former midPage becomes the
            // new rightPage that shows the next bitmap.
            CurlPage tempPage = rightPage;
            rightPage = midPage;
            midPage = tempPage;

            leftPage.setPageRect(renderer.getPageRect(1));
            leftPage.reset();
            if (renderLeftPage)
                renderer.addPage(leftPage);

            rightPage.setFrontBitmap(bitWrapper);
            rightPage.setPageRect(renderer.getPageRect(2));
            rightPage.setFlipped(false);
            rightPage.reset();
            renderer.addPage(rightPage);

            midPage.setPageRect(renderer.getPageRect(2));
            midPage.setFlipped(false);
            midPage.setCurling(true);
            midPage.reset();
            renderer.addPage(midPage);
            curlState = 2;

            if (releaseBitWrapper)
            {
                bitWrapper.reset();
            }
        }
    }


    /**
     * Anchors a curl at a tap or swipe point and starts it toward the given side, -1 backward and
     * 1 forward. It returns true when a curl is now in progress, which callers use to start the
     * settle animation; while zoomed it returns true without starting one.
     */
    private boolean handleEdgeTouch(PointF pDest, int direction){
        RectF pageRectR = renderer.getPageRect(2);
        RectF pageRectL = renderer.getPageRect(1);
        touchPoint.set(pDest);
        dragState.point.set(pDest);
        if (zoomScale != 1.0f){
            return true;
        }

        // Clamps y to page rect 2's vertical span, with top as the upper limit and bottom as the
        // lower.
        if (touchPoint.y > pageRectR.top){
            touchPoint.y = pageRectR.top;
        }
        else if(touchPoint.y < pageRectR.bottom){
            touchPoint.y = pageRectR.bottom;
        }

        if(NavigationManager.Defaults.dualPage){
            if(direction == -1){
                // do not capture max->min flings for smooth scrolling inside larger
                // than screen pages
                if(touchPoint.x > 0){
                    // Instead of curling, the touch is passed to onTouchEdge as
                    // NavigationManager.fakeUpEvent.
                    return onTouchEdge(NavigationManager.fakeUpEvent);
                }
                // The anchor moves to the outer edge of the side being turned, here the left edge
                // of page rect 1.
                touchPoint.x = pageRectL.left;
                startCurl(1);
            }
            else if (direction == 1){
                // do not capture min->max flings for smooth scrolling inside larger
                // than screen pages
                if(touchPoint.x < 0){
                    return onTouchEdge(NavigationManager.fakeDownEvent);
                }
                touchPoint.x = pageRectR.right;
                startCurl(2);
            }
        } else {
            if(direction == -1){

                // do not capture max->min flings for smooth scrolling inside larger
                // than screen pages
                if(touchPoint.x > 0){
                    return onTouchEdge(NavigationManager.fakeUpEvent);
                }
                // In single-page mode both directions anchor on page rect 2: its left edge going
                // back and its right edge going forward.
                touchPoint.x = pageRectR.left;
                startCurl(1);
            }
            else if (direction == 1){

                touchPoint.x = pageRectR.right;
                startCurl(2);
            }
        }
        return curlState != 0;

    }

    /**
     * Moves the curl toward the finger with an eased offset. Near the anchor, the point is pushed
     * further along the drag vector by a sine bump; farther away, it is pulled back by half the
     * excess distance, so the fold lags the finger. The results go to updateCurlPoints.
     */
    private void applyDragMotion(DragState dragState){
        this.midPage.setCurling(true);
        // With page rect 2 800 wide and progress 0, dragSpeed is 80.
        double dragSpeed = (double) (renderer.getPageRect(2).width() / 10.0f) *
                Math.max(1.0f - dragState.progress, 0.0f);
        this.dragPosition.set(dragState.point);
        if ((curlState == 2) || (curlState == 1 && NavigationManager.Defaults.dualPage))
        {
            this.dragVector.x = this.dragPosition.x - this.touchPoint.x;
            this.dragVector.y = this.dragPosition.y - this.touchPoint.y;
            float dragDistance = (float) Math.sqrt(this.dragVector.x * this.dragVector.x + dragVector.y * dragVector.y);
            // dragMax is twice the page width and dragAngleMax is pi times dragSpeed: 1600 and
            // about 251.3 in the example.
            float dragMax = (float) ((renderer.getPageRect(2)).width()) * 2;
            double dragAngleMax = dragSpeed * Math.PI;

            // Check if the drag has reached its maximum the corner of the page
            if (dragDistance > (dragMax - dragAngleMax))
            {
                // Near dragMax the bump shrinks to what is left: a distance of 1500 leaves 100,
                // and dragSpeed becomes 100 / pi, about 31.8.
                dragAngleMax = Math.max(dragMax - dragDistance, 0);
                dragSpeed = dragAngleMax / Math.PI;
            }

            // Distance 100 gives sin(sqrt(100 / 251.3) * pi) * 80, about 73, so the point moves 73
            // further along the drag vector. Distance 600 instead moves it back by (600 - 251.3) /
            // 2, about 174.
            if (dragDistance < dragAngleMax)
            {
                double angleProgress = Math.sin(Math.sqrt(dragDistance / dragAngleMax) * Math.PI) * dragSpeed;
                this.dragPosition.x = (float) ((double) this.dragPosition.x + ((double) this.dragVector.x * angleProgress) / dragDistance);
                this.dragPosition.y = (float) ((double) this.dragPosition.y + ((double) this.dragVector.y * angleProgress) / dragDistance);
            } else
            {
                this.dragPosition.x = (float) ((double) this.dragPosition.x - ((double) this.dragVector.x * (dragDistance - dragAngleMax) / 2 / dragDistance));
                this.dragPosition.y = (float) ((double) this.dragPosition.y - ((double) this.dragVector.y * (dragDistance - dragAngleMax) / 2 / dragDistance));
            }
            updateCurlPoints(this.dragPosition, this.dragVector, dragSpeed);

        } else if (curlState == 1)
        {
            // Update points from drag
            float pageRightX = renderer.getPageRect(2).left;
            // Single-page backward curl: newBreakDist is the point's distance past page rect 2's
            // left edge, limited to 0..dragSpeed. The point then moves left by that amount or by
            // its distance to the right edge, whichever is smaller. Example: left -1, right 1, x
            // 0.5 and dragSpeed 0.2 give newBreakDist 0.2 and x 0.3.
            double newBreakDist = Math.max(Math.min(dragPosition.x - pageRightX, dragSpeed), 0);
            float pageLeftX = renderer.getPageRect(2).right;
            this.dragPosition.x -= Math.min(pageLeftX - this.dragPosition.x, newBreakDist);

            this.dragVector.x = this.dragPosition.x + this.touchPoint.x;
            this.dragVector.y = this.dragPosition.y - this.touchPoint.y;

            // newBreakDist, not dragSpeed, is passed on as the curl amount.
            updateCurlPoints(this.dragPosition, this.dragVector, newBreakDist);
        }

    }

    /**
     * Commits or undoes the curl after its animation. Settling right (direction 2) puts midPage
     * back as the flat right page; if the curl was backward, the turn is committed by stepping
     * both indexes down and calling dispatchPageTurn(0). Settling left mirrors this for forward
     * curls with dispatchPageTurn(2); in other cases only the page roles are restored.
     */
    private void finishCurl()
    {

        // Skipped for other animation types, or while the gesture handler is busy; curlState then
        // stays as it is.
        if (currentAnimation != null && currentAnimation.getClass() == CurlAnimation.class && !gestureHandler.isBusy())
        {
            if (((CurlAnimation) currentAnimation).getDirection() == 2)
            {
                CurlPage tempPage = midPage;
                CurlPage releasePage = rightPage;
                tempPage.setPageRect(renderer.getPageRect(2));
                tempPage.reset();
                renderer.removePage(releasePage);

                // The page that was flat becomes midPage again for the next curl.
                midPage = releasePage;
                rightPage = tempPage;
                if (curlState == 1)
                {
                    if (NavigationManager.Defaults.dualPage)
                    {
                        // In dual-page mode, the committed page's curl state is cleared.
                        tempPage.clearCurlState();
                    }
                    pageIndex--;
                    screenIndex--;
                    dispatchPageTurn(0);
                    // previousCurlState changes only here and in the forward branch, on committed
                    // turns.
                    previousCurlState = 1;
                }
            } else if (((CurlAnimation) currentAnimation).getDirection() == 1)
            {

                CurlPage tempPage = midPage;
                CurlPage releasePage = leftPage;
                tempPage.setPageRect(renderer.getPageRect(1));
                tempPage.reset();
                renderer.removePage(releasePage);
                // In single-page mode, the page now in the left role is not drawn.
                if (!renderLeftPage)
                    renderer.removePage(tempPage);


                midPage = releasePage;
                leftPage = tempPage;
                if (curlState == 2)
                {
                    if (NavigationManager.Defaults.dualPage)
                    {
                        tempPage.clearCurlState();
                    }
                    pageIndex++;
                    screenIndex++;

                    dispatchPageTurn(2);
                    // Records the forward turn so the next backward curl steps the provider back
                    // first.
                    previousCurlState = 2;
                }
            }
            midPage.setCurling(false);

            curlState = 0;
            requestRender();
        }
    }
    /**
     * Returns the presenter's page state, or null when the activity has no presenter.
     */
    private PageBitmapLoader getHustler()
    {
        NavigationManager rHustler = ReaderActivity.fromView(this).getReaderPresenter();
        if (rHustler != null)
        {
            return rHustler.getPageState();
        } else
        {
            return null;
        }
    }

    /**
     * fetchVideosForLocation works on views and is called only through here, so each request is
     * queued on the activity's UI thread.
     */
    private void loadVideosOnUiThread(final String location, final boolean bindMedia) {
        ReaderActivity.fromView(this)
                .runOnUiThread(
                        new Runnable() {
                            @Override
                            public void run() {
                                fetchVideosForLocation(location, bindMedia);
                            }
                        });
    }

    /**
     * Releases all three pages, whatever their current role.
     */
    protected void releaseCurlPages(){

        leftPage.release();
        rightPage.release();
        midPage.release();

    }

    public boolean isAnimating(){
        return currentAnimation != null ? currentAnimation.isRunning() : false ;
    }
    public boolean isVideoPaused() {
        return videoPaused;
    }

    /**
     * Rebuilds the pages from the cache without resetting indexes, zoom or locations, unlike
     * initCache. It holds this view's monitor and the bitmap cache's lock for the rebuild.
     */
    protected synchronized void lightRefresh(boolean skipVideoLoad){
        Log.d("CurlView", "lightRefresh: synchronized started");

        if(imageProvider == null)
        {
            Log.e("CurlView", "lightRefresh: mImageProvider is null");
            Log.d("CurlView", "lightRefresh: synchronized finished");
            return;
        }

        Log.d("CurlView","lightRefresh: before synchronized mImageProvider.mBitmapCache");
        synchronized (imageProvider.bitmapCache)
        {
            if(getHustler() == null){
                Log.w("CurlView", "lightRefresh: null NavigationManager, ReaderActivity should be destroyed at this moment...");
                Log.d("CurlView","lightRefresh: after synchronized mImageProvider.mBitmapCache");
                return;
            }
            if (NavigationManager.Defaults.dualPage)
            {
                refreshCacheLandscape(skipVideoLoad);
            } else
            {
                refreshCachePortrait(skipVideoLoad);

            }
        }
        Log.d("CurlView","lightRefresh: after synchronized mImageProvider.mBitmapCache");
        // Double tap is re-evaluated after the cache lock is released, using the location in
        // settings.
        PageVideos pageInfo = imageProvider.getPageInfo(ReaderActivity.getSettings().getCurrentLocation());
        gestureHandler.setDoubleTapEnabled((pageInfo != null && pageInfo.getAnnotations() != null) || ReadingProgress.getInstance().isPdf());

        Log.d("CurlView", "lightRefresh: synchronized finished");
    }
    /**
     * Full reset and rebuild: clears the animation, scroll, zoom, indexes, location map and
     * previous-turn state, lays out page 0 from the cache and loads its videos. It sends message
     * 33 with arg 1 when refreshToolbar is set and arg 0 otherwise, and does nothing without a
     * provider or while the activity is finishing.
     */
    protected synchronized void initCache(boolean refreshToolbar)
    {
        Log.d("CurlView", "onInitCache: synchronized started");
        Activity activity = ReaderActivity.fromView(this);
        if(imageProvider == null || activity == null || activity.isFinishing()){
            Log.d("CurlView", "onInitCache: Do nothing...");
            Log.d("CurlView", "onInitCache: synchronized finished");
            return;
        }
        if (DebugFlags.enabled)
            Log.d("CurlView", "onInitCache: firstTime = " + refreshToolbar + ", mCurlState = " + curlState + ", isHardwareAccelerated? " + isHardwareAccelerated());

        screenIndex = 0;
        previousCurlState = 0;

        currentAnimation = null;
        currentLocation = ReaderActivity.getSettings().getCurrentLocation();
        renderer.assignTextures();

        renderer.resetScroll();

        zoomScale = 1.0f;
        renderer.setZoom(1.0f / 1.0f);
        // surfaceReady takes the renderer's answer; if it is false, the next onPageSizeChanged
        // completes the setup instead of reloading videos.
        surfaceReady = renderer.refreshPages();
        cacheInitialized = true;

        gestureHandler.enableTouch();

        PageVideos pageInfo = imageProvider.getPageInfo(ReaderActivity.getSettings().getCurrentLocation());
        gestureHandler.setDoubleTapEnabled((pageInfo != null && pageInfo.getAnnotations() != null) || ReadingProgress.getInstance().isPdf());

        // The old map is cleared and replaced, so locations recorded before the reset are not
        // reused.
        if(pageLocations != null)
            pageLocations.clear();

        pageLocations = new HashMap();

        NavigationManager.Defaults.pageTurnEnabled = NavigationManager.Defaults.dualPage;
        setRenderLeftPage(NavigationManager.Defaults.dualPage);

        renderer.removePage(leftPage);
        renderer.removePage(rightPage);
        renderer.removePage(midPage);
        pageIndex = 0;
        wasVideoPlayingWhenSurfaceReady = false;
        videoPositionWhenSurfaceReady = 0;

        // Single-page: the cached bitmap at index 0 is shown whole on rightPage, and its location
        // is recorded for pageIndex 0.
        if (! NavigationManager.Defaults.dualPage)
        {
            BitWrapper pageWrapper = imageProvider.getCachedBitmap(0);
            if(pageWrapper != null){
                pageLocations.put(pageIndex, pageWrapper.getLocation());
                lastLocation = pageWrapper.getLocation();
            }
            rightPage.setFrontBitmap(pageWrapper);
            rightPage.setPageRect(renderer.getPageRect(2));
            rightPage.reset();
            renderer.addPage(rightPage);
            requestRender();
        } else
        {
            // Dual-page: the same split as refreshCacheLandscape, but with cache indexes 1, 0 and
            // -1 around pageIndex 0 instead of the screen number.
            BitWrapper nextPageWrapper = imageProvider.getCachedBitmap(1);
            BitWrapper nextLeftPage = null;
            if (nextPageWrapper != null && nextPageWrapper.hasBitmap())
            {
                BitmapRef bitmapRef = nextPageWrapper.getBitmapRef();
                Log.d("CurlView", "onInitCache: before synchronized nextPageBitmapRef.getLock()");

                synchronized (bitmapRef.getLock()){
                    Bitmap nextPage = bitmapRef.getBitmap("CurlView.onInitCache_nextLeftPage");
                    if (nextPage != null && !nextPage.isRecycled()){
                        nextLeftPage = new BitWrapper(Bitmap.createBitmap(nextPage, 0, 0, nextPage.getWidth() / 2, nextPage.getHeight()), nextPageWrapper.getNaturalSize(), nextPageWrapper.getPage(), nextPageWrapper.getType(), nextPageWrapper.getSourceIndex(), nextPageWrapper.getScale());
                    }

                    bitmapRef.release("CurlView.onInitCache_nextLeftPage");
                }

                Log.d("CurlView", "onInitCache: after synchronized nextPageBitmapRef.getLock()");

                if (nextLeftPage != null)
                {
                    nextLeftPage.syncBitmapToBuffer();
                }

            }
            rightPage.setBackBitmap(nextLeftPage);

            requestRender();

            BitWrapper currentBitWrapper = imageProvider.getCachedBitmap(pageIndex);

            BitWrapper currentLeftPage = null;
            BitWrapper currentRightPage = null;

            if (currentBitWrapper != null && currentBitWrapper.hasBitmap())
            {
                BitmapRef bitmapRef = currentBitWrapper.getBitmapRef();
                Log.d("CurlView", "onInitCache: before synchronized currentPageBitmapRef.getLock()");

                synchronized (bitmapRef.getLock())
                {
                    Bitmap currentPage = bitmapRef.getBitmap("CurlView.onInitCache_currentPage");
                    if (currentPage != null && !currentPage.isRecycled())
                    {
                        currentLeftPage = new BitWrapper(Bitmap.createBitmap(currentPage, 0, 0, currentPage.getWidth() / 2, currentPage.getHeight()), currentBitWrapper.getNaturalSize(), currentBitWrapper.getPage(), currentBitWrapper.getType(), currentBitWrapper.getSourceIndex(), currentBitWrapper.getScale());
                        currentRightPage = new BitWrapper(Bitmap.createBitmap(currentPage, currentPage.getWidth() / 2, 0, currentPage.getWidth() / 2, currentPage.getHeight()), currentBitWrapper.getNaturalSize(), currentBitWrapper.getPage(), currentBitWrapper.getType(), currentBitWrapper.getSourceIndex(), currentBitWrapper.getScale());
                    }
                    bitmapRef.release("CurlView.onInitCache_currentPage");
                }
                Log.d("CurlView", "onInitCache: after synchronized currentPageBitmapRef.getLock()");

                if (currentRightPage != null)
                {
                    currentRightPage.syncBitmapToBuffer();
                    currentLeftPage.syncBitmapToBuffer();
                }
                // The location is recorded only when the current spread is cached.
                lastLocation = currentBitWrapper.getLocation();
                pageLocations.put(pageIndex, currentBitWrapper.getLocation());
            }
            rightPage.setFrontBitmap(currentRightPage);
            rightPage.setPageRect(renderer.getPageRect(2));
            rightPage.reset();
            renderer.addPage(rightPage);

            BitWrapper previousBitWrapper = imageProvider.getCachedBitmap(pageIndex - 1);

            BitWrapper previousLeftPage = null;


            if (previousBitWrapper != null && previousBitWrapper.hasBitmap())
            {
                BitmapRef bitmapRef = previousBitWrapper.getBitmapRef();
                Log.d("CurlView", "onInitCache: before synchronized previousPageBitmapRef.getLock()");
                synchronized (bitmapRef.getLock())
                {
                    Bitmap previousPage = bitmapRef.getBitmap("CurlView.onInitCache_previousRightPage");

                    if(previousPage != null && !previousPage.isRecycled())
                    {
                        previousLeftPage = new BitWrapper(Bitmap.createBitmap(previousPage, previousPage.getWidth() / 2, 0, previousPage.getWidth() / 2, previousPage.getHeight()), previousBitWrapper.getNaturalSize(), previousBitWrapper.getPage(), previousBitWrapper.getType(), previousBitWrapper.getSourceIndex(), previousBitWrapper.getScale());
                    }

                    bitmapRef.release("CurlView.onInitCache_previousRightPage");
                }

                Log.d("CurlView", "onInitCache: after synchronized previousPageBitmapRef.getLock()");

                if (previousLeftPage != null)
                    previousLeftPage.syncBitmapToBuffer();

            }

            leftPage.setBackBitmap(previousLeftPage);

            leftPage.setFrontBitmap(currentLeftPage);
            leftPage.setPageRect(renderer.getPageRect(1));
            leftPage.reset();
            renderer.addPage(leftPage);
            requestRender();

            if (previousLeftPage != null)
            {
                previousLeftPage.reset();
            }
            if (currentLeftPage != null)
            {
                currentLeftPage.reset();
            }
            if (currentRightPage != null)
            {
                currentRightPage.reset();
            }
            if(nextLeftPage != null){
                nextLeftPage.reset();
            }
        }
        // Videos load for the location taken from settings above, not from pageLocations.
        loadVideosOnUiThread(currentLocation, false);

        ReaderActivity.fromView(this).sendHandlerMessage(33, refreshToolbar?1:0, 0, null);

        Log.d("CurlView", "onInitCache: synchronized finished");
    }
    /**
     * checkOrientationNow selects dual-page mode when true and single-page mode when false,
     * changing the shared flag only when the mode differs.
     */
    protected void onOrientationChanged(int width, int height, boolean checkOrientationNow)
    {
        if (!NavigationManager.Defaults.dualPage && checkOrientationNow)
        {
            if (DebugFlags.enabled)
            {
                Log.v("CurlView", "READER CURL onOrientationChange Set View mode - 2 page] ");
            }
                NavigationManager.Defaults.dualPage = true;
        } else if (NavigationManager.Defaults.dualPage && !checkOrientationNow)
        {
            if (DebugFlags.enabled)
            {
                Log.v("CurlView", "READER CURL onOrientationChange Set View mode - 1 page] ");
            }
            NavigationManager.Defaults.dualPage = false;
        } else
        {
            if (DebugFlags.enabled)
            {
                Log.v("CurlView", "READER CURL onOrientationChange on orientation change - do nothing: current mode ] ");
            }
        }
    }

    /**
     * @param me the touch event
     * @return true if the event was handled as an edge tap, otherwise false.
     */
    public boolean onTouchEdge(final MotionEvent me) {
        // Edge taps are ignored while a curl animation runs.
        if (isAnimating()) {
            return false;
        }

        final float x = me.getX();
        final float y = me.getY();

        renderer.getPageRect(2);
        renderer.getPageRect(1);
        touchPoint.x = x;
        touchPoint.y = y;
        renderer.screenToViewPoint(touchPoint);

        // The edge zones are the outer fifth on each side, in screen pixels: in a 1000 px wide
        // view, x above 800 turns forward and x below 200 turns back.
        int factorWidth = this.getWidth() / 5;

        if (x > (this.getWidth() - factorWidth)) {
            // Videos are stopped once before the turn; videoPaused prevents repeating this on
            // later edge taps.
            if (!videoPaused) {
                this.resetVideo();
                videoPaused = true;
            }
            // handleEdgeTouch starts the curl and startAutoCurl animates it; a false result means
            // no curl, but the tap still counts as handled.
            final boolean re_evaluation = handleEdgeTouch(touchPoint, 1);
            if (re_evaluation)
            {
                 startAutoCurl(true);}
            return true;
        } else if (x < factorWidth)
        {
            if (!videoPaused) {
                this.resetVideo();
                videoPaused = true;
            }

            final boolean re_evaluation = handleEdgeTouch(touchPoint, -1);
            if (re_evaluation)
            {
                startAutoCurl(false);
            }
            return true;
        }

        // Not an edge tap
        return false;
    }

    /**
     * Removes all video views from the container. If any were listed, it also marks video as
     * paused, calls the presenter's goToPosition(pageIndex) once per listed view and empties the
     * list.
     */
    public void resetVideo()
    {
        Log.d("CurlView", "resetVideo: mVideoView = " + videoViews);
        Log.d("CurlView", "resetVideo: before synchronized mVideoMutex");

        synchronized (videoLock)
        {
            if (videoContainer == null)
            {
                // Looked up from the activity on first use and kept afterwards.
                videoContainer = (FrameLayout) ReaderActivity.fromView(this).findViewById(ResourceIds.video_view_container);
            }
            if (videoContainer != null)
            {
                videoContainer.removeAllViews();

            }

            if (videoViews != null && videoViews.size() > 0)
            {
                Log.d("CurlView", "resetVideo: mPageIndexInPortrait = " + pageIndex);

                videoPaused = true;
                for (Object videoView : videoViews)
                {
                    ReaderActivity.fromView(this).getReaderPresenter().goToPosition(pageIndex);
                }
                videoViews.clear();
            }
        }
        Log.d("CurlView", "resetVideo: after synchronized mVideoMutex");
    }

    /**
     * Clears the GL pages to the theme's background colour at once, and queues the video reset on
     * the UI thread.
     */
    public void resetView(){
        if(DebugFlags.enabled)
            Log.d("CurlView", "resetView: mRenderer = " + renderer);
        if(renderer != null){
            renderer.setClearColor(ReaderThemeUtils.getThemeColor(ReaderActivity.fromView(this).getUserPreferences().getThemeId()));
            renderer.clearPages();
            requestRender();
        }
        ReaderActivity.fromView(this).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                resetVideo();
            }
        });
    }

    /**
     * startCurl calls this when a forward curl finds no next bitmap. With infinite scroll enabled,
     * it selects pager page 1 instead; otherwise it opens the end-of-book details, keyed by media
     * type for deferred books and by EAN otherwise, and only when the chapter list is visible.
     */
    public void showEndOfBookDetails() {
        ReaderActivity activity =  ReaderActivity.fromView(this);
        if( activity == null){
            return;
        }

        if (SettingsAccessor.getBooleanSetting(activity, "readerInfiniteScroll", false)) {
            activity.onPageSelected(1, null);
            return;
        }

        String eanOrMediaType;
        if (ReadingProgress.getInstance().getBookType() == DebugFlags.BookType.DEFERRED_BOOK) {
            eanOrMediaType = ReadingProgress.getInstance().getMediaType();
        } else {
            eanOrMediaType = ReadingProgress.getInstance().getEan();
        }

        if (activity.isChapterListVisible()) {
            if (DebugFlags.enabled) Log.d("CurlView", "showEOBDetails: " + eanOrMediaType);

            activity.sendReadingSpeedAnalytics("Book", 0);
            LaunchUtils.openEobDetails(activity, eanOrMediaType, activity.getParcelableProduct());
        } else {
            if (DebugFlags.enabled)
                Log.d("CurlView", "showEOBDetails: OOBE is not completed...");
        }
    }

    /**
     * Handles a tap at screen coordinates: taps near the edges turn the page,
     * taps in the center show the tap controls.
     *
     * @param x Screen X coordinate of the tap (in px).
     * @param y Screen Y coordinate of the tap (in px).
     */
    public void handleTapAt(float x, float y) {
        renderer.getPageRect(2);
        renderer.getPageRect(1);

        touchPoint.x = x;
        touchPoint.y = y;
        renderer.screenToViewPoint(touchPoint);

        // Uses the same outer-fifth edge zones as onTouchEdge, but without its running-animation
        // check or video stop.
        int factorWidth = this.getWidth() / 5;

        if (x > (this.getWidth() - factorWidth)) {
            final boolean re_evaluation = handleEdgeTouch(touchPoint, 1);
            if (re_evaluation) {
                startAutoCurl(true);
            }
        } else if (x < factorWidth) {
            final boolean re_evaluation = handleEdgeTouch(touchPoint, -1);
            if (re_evaluation) {
                startAutoCurl(false);
            }
        } else if (zoomScale == 1.0f) {
            // Center: show the tap controls
            ReaderActivity.fromView(this).runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            ReaderActivity.fromView(CurlView.this)
                                    .getAddOnManager()
                                    .showItem(18);
                        }
                    }
            );
        }
    }

    @Override
    public void onSurfaceReady() {

    }

    /**
     * The first size change after initCache with a provider only finishes setup. Later changes
     * save the video's position and play state and reload the videos, so fetchVideosForLocation
     * can restore them.
     */
    @Override
    public void onPageSizeChanged(int width, int height)
    {
        if (DebugFlags.enabled)
            Log.d("CurlView", "onPageSizeChanged: " + width + "x" + height + ", mIsCacheInitialized = " + cacheInitialized+ ", mIsSurfaceReady = " + surfaceReady  + ", mImageProvider = " + this.imageProvider);

        ReaderActivity activity = ReaderActivity.fromView(this);

        PageOverlay readerView = activity.getReaderView();

        if (cacheInitialized  && !surfaceReady)
        {
            if (this.imageProvider != null){
                this.imageProvider.setDisplayFlags(0);
                surfaceReady = true;
                return;
            }
        }

        if (cacheInitialized && imageProvider != null && pageLocations != null && readerView != null)
        {
            videoPositionWhenSurfaceReady = readerView.getCurrentPosition();
            wasVideoPlayingWhenSurfaceReady = activity.consumePendingAction();

            activity.setPopupController(null);

            loadVideosOnUiThread((String) pageLocations.get(pageIndex), false);
        }
    }

    protected void dragTo(float x, float y)
    {
        // Writes into the shared dragState point instead of replacing it as onDragMove does.
        DragState dragState = this.dragState;
        PointF point = dragState.point;
        point.x = x;
        point.y = y;
        applyDragMotion(dragState);
    }

    /**
     * Called by the renderer at each frame, so the running animation advances once per drawn
     * frame.
     */
    @Override
    public void onFrameStart()
    {
        if (currentAnimation != null)
        {
            currentAnimation.advanceFrame();
        }
    }


    public String getCurrentLocation()
    {
        return currentLocation;
    }
    public int getPageIndex()
    {
        return pageIndex;
    }

    protected CurlRenderer getRenderer()
    {
        return renderer;
    }
    /**
     * The host must forward GLSurfaceView's onPause and onResume for the GL thread to pause and
     * resume; these overrides add only logging.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (DebugFlags.enabled)
            Log.d("CurlView", "onPause");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (DebugFlags.enabled)
            Log.d("CurlView", "onResume");
    }

    public boolean onTouch(View view, MotionEvent me)
    {

        Log.d("CurlView", "onTouch: me.getAction() = " + me.getAction());

        // Ignore touches while the pager does not allow them
        if(!ReaderActivity.fromView(CurlView.this).getPagerView().isTouchAllowed())
            return false;
        // The scale detector gets the event first; if it does not consume it, the gesture handler does
        boolean scaleTouched = scaleDetector.onTouchEvent(me);
        Log.d("CurlView", "onTouch: result = " + scaleTouched);
        if(scaleTouched){
            return scaleTouched;
        }
        return gestureHandler.handleTouchEvent(me);
    }

    public void setBackgroundColor(int color)
    {
        renderer.setClearColor(color);
    }
    /**
     * Must be set before initCache or lightRefresh can do any work.
     */
    public void setImageProvider(CurlManager provider)
    {
        this.imageProvider = provider;
    }
    protected void setRenderLeftPage(boolean renderLeftPage)
    {
        this.renderLeftPage = renderLeftPage;
    }
    public void setVideoPaused(boolean paused) {
        videoPaused = paused;
    }
    /**
     * Sizes the view to the full screen width and the reader content height, anchored at the
     * bottom. The params object changes at once, but setLayoutParams runs later through post on
     * the view's message queue.
     */
    public void updateLayoutForOrientation(boolean forceUpdate){
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.getLayoutParams();
        // Runs only when forced or when the height differs from the content height; a change of
        // width alone does not trigger it.
        if (forceUpdate || layoutParams.height != ReaderCommonUIUtils.getReaderContentHeight()
                )
        {
            layoutParams.width = ReaderCommonUIUtils.getRealScreenWidth();
            layoutParams.height= ReaderCommonUIUtils.getReaderContentHeight();
            layoutParams.gravity = Gravity.BOTTOM;
            this.post(() -> this.applyLayoutParams(layoutParams)
            );
        }

    }

    /**
     * Releases the surface and cancels any pending fallback scale end; the next pinch creates a
     * new Handler.
     */
    public void releaseSurface()
    {
        getHolder().getSurface().release();
        if (scaleHandler != null)
        {
            scaleHandler.removeCallbacksAndMessages(null);
            scaleHandler = null;
        }
    }
}
