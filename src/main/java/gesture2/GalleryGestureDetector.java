/*
 * Turns raw touch events on a page-curl reader into page actions. handleTouchEvent gives each
 * event to an Android GestureDetector. Its listener either lets the reader's pager view handle the
 * gesture (highlights, bookmark taps, plain flings and touches) or posts a numbered message to the
 * handler, which calls the matching CurlGestureTarget method. The handler drops every message
 * while touch is disabled or the busy flag is set, so suspendTouch blocks curl actions until
 * releaseLockDelayed lifts the block a second later. The dragMode flag links gestures: the first
 * qualifying scroll sets it and sends a swipe, later scrolls send drag moves, and a fling or an
 * up/cancel event clears it with a fling or drag end. setCurlTarget must be called before touches
 * arrive, and the context must be a ReaderActivity.
 */
package gesture2;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.curlOGL.CurlView;
import com.bn.nook.reader.ui.ReaderMainView;

import app.reader.ReadingProgress;

import app.reader.content.NavigationManager;

import reader.theme.DebugFlags;

import reader.theme.ReaderCommonUIUtils;

/**
 * This class contains the logic for gestures.
 */

public class GalleryGestureDetector
{
  /**
   * Built once in the constructor; handleTouchEvent sends every event through it before any other
   * handling.
   */
  private GestureDetector gestureDetector;
  /**
   * Stays null until setCurlTarget; most listener methods dereference it without a check.
   */
  private CurlGestureTarget curlTarget;
  private Context context;
  private boolean touchEnabled = true;
  /**
   * True from the first drag scroll until the fling or up/cancel that ends it. While true, taps go
   * to the curl view's handleTapAt and raw touches are not forwarded to the pager.
   */
  private boolean dragMode;
  /**
   * Set by suspendTouch and cleared by releaseLockDelayed; the handler ignores all messages while
   * it is true.
   */
  private Boolean busyFlag = false;
  private boolean pageTurnStarted = false;
  /**
   * When false, single taps are handled on tap-up without waiting for the double-tap timeout, and
   * the first swipe message is delayed by 100 ms.
   */
  private boolean doubleTapEnabled = true;
  /**
   * enableTouch steps this toward zero and picks a cache size from it; long press, vertical fling
   * and enableTouch's default branch reset it to 0.
   */
  private int flingStep = 0;
  /**
   * Fetched from the activity on first use and cached; a null result is fetched again on the next
   * check.
   */
  private View bookmarkRegion;
  /**
   * Created with no looper argument, so it runs on the looper of the thread that builds this
   * detector, and curl target calls happen there.
   */
  private Handler handler =
      new Handler()
      {

        @Override
        public void handleMessage ( Message msg )
        {
          // Checked when the message is delivered, not when it is posted, so a message queued
          // before suspendTouch is dropped if it runs while touch is off.
          if ( isTouchEnabled() && ! getBusyFlag() )
          {
            // Codes map as follows: 3 is a swipe (direction in arg1, start event in obj), 8 a tap,
            // 4 a drag move with a four-float array, 6 a drag end, 5 a fling with velocity in
            // arg1, and 1 a tap flip with a six-float array.
            switch ( msg.what )
            {
              case 3:
                MotionEvent e = (MotionEvent) msg.obj;
                if ( e != null )
                {
                  // Coordinates are cut to int before being passed on as floats, so 120.7 arrives
                  // as 120.0.
                  curlTarget.onSwipe ( (int) e.getX(), (int) e.getY(), msg.arg1 );
                }
                break;
              case 8:
                curlTarget.onTap ( msg.arg1, msg.arg2 );
                break;
              case 4:
                float[] fa = (float[]) msg.obj;
                // Array layout from onScroll: current x, current y, then the listener's distanceX
                // and distanceY.
                curlTarget.onDragMove ( fa[0], fa[1], fa[2], fa[3] );
                break;
              case 6:
                curlTarget.onDragEnd ( msg.arg1, msg.arg2 );
                break;
              case 5:
                curlTarget.onFlingTo ( msg.arg1 );
                break;
              case 1:
                float[]
                tapFlipData =
                (float[]) msg.obj;
                // Array from onDoubleTap: tap x and y, scale 1 and 1, offset 0 and 0.
                curlTarget.onTapFlip ( tapFlipData[0], tapFlipData[1],
                    tapFlipData[2], tapFlipData[3],
                    tapFlipData[4], tapFlipData[5] );
                break;
            }
          }
        }
      };

  public GalleryGestureDetector ( Context context )
  {
    // Sets the same 250 values that enableTouch restores in its default branch.
    NavigationManager.Defaults.scrollDelay = 250;
    NavigationManager.Defaults.fadeDuration = 250;
    this.context = context;
    gestureDetector =
        new GestureDetector ( context,
            new GestureDetector.SimpleOnGestureListener()
        {

          // Private methods

          public boolean handleSingleTap ( MotionEvent e )
          {
            // A tap while a highlight or word is selected only clears the selection, so it never
            // turns a page.
            if 
              (getReaderActivity ()
             .getPagerView ().isHighlightOrWord ())
            {
              getReaderActivity ()
              .getPagerView ()
              .clearAllHighlightSelection ();
              return true;
            }
            CurlView curlView = curlTarget.getCurlView();
            float x = e.getX();
            // The disabled-touch check comes after the selection clear, so that clear still
            // happens while touch is off.
            if ( ! isTouchEnabled() ) { return true; }
            ReaderMainView readerMainView = ReaderActivity.fromView ( curlView ).getPagerView();
            if ( readerMainView == null )
            {
              Log.w ( "GalleryGestureDetector",
                  "realSingleTapConfirmed: null ReaderMainView" );
              return true;
            }

            // In min-tools mode the tap is always consumed here. If the bookmark area does not
            // take it, action 14 is sent, and the page-turn code below is never reached.
            if ( getReaderActivity() .isMinToolsMode() )
            {

              boolean handled =
                  readerMainView .handleBookmarkTouch ( e, (event) ->
              {
                return isClickInBookmarkRegion ( event );
              } );
              if ( !handled )
              {
                getReaderActivity() .getAddOnManager().sendAction ( 14 );

              }
              return true;
            } else
            {
              boolean handled =
                  readerMainView .handleBookmarkTouch ( e, (event) ->
              {
                return isClickInBookmarkRegion ( event );
              } );
              if ( handled )
              {
                return true;
              }
            }
            // Starts a background thread that writes the current location.
            saveCurrentLocation ( curlView );

            // While the curl animates or a drag is in progress, the tap goes to the curl view.
            // Otherwise the pager's tap handling gets it with unit scale and zero offset.
            if ( curlTarget.getCurlView().isAnimating() ||
                isDragMode() )
            {
              curlTarget.getCurlView().handleTapAt ( e.getX(), e.getY() );
            } else
            {

              persistLocation ( curlView );
              getReaderActivity().getPagerView().
              onSingleTapUpEvent ( e, 1.0f, 1.0f, new PointF(0, 0) );
            }
            return true;
          }

          // Public methods

          @Override
          public boolean onDoubleTap ( MotionEvent e )
          {
            final boolean debugging =
                DebugFlags.enabled;
            if (debugging)
              Log.d ( "GalleryGestureDetector", "onDoubleTap");
            // Returning false leaves the event unconsumed when double taps are off.
            if ( !isDoubleTapEnabled() )
            {
              return false;
            }
            if ( getReaderActivity().getPagerView ().isHighlightOrWord() )
            {
              return false;
            }

            if ( debugging ) 
            { Log.d ( "GalleryGestureDetector", " ON DOUBLE TAP");
            }
            CurlView curlView =
                curlTarget.getCurlView();
            float x = e.getX();
            if ( isTouchEnabled() )
            {
              saveCurrentLocation ( curlView );
              // A double tap during a drag is ignored after the location save has started.
              if ( isDragMode() )
              {
                return false;
              } else
              {
                float a0 = e.getX();
                float a1 = e.getY();
                float a2 = 1;
                float a3 = 1;
                float a4 = 0;
                float a5 = 0;
                // Order must match the handler's case 1 unpacking.
                float[]
                fa =
                {
                    a0,a1,a2,a3,a4,a5
                };
                final float[]
                    fareal = fa;
                {
                  // persistLocation also goes through saveLocation, so this path starts a second
                  // background write of the same location.
                  persistLocation ( curlView );
                  handler.obtainMessage (
                      1,
                      fareal ).sendToTarget();
                }
                return true;
              }
            }
            return true;
          }

          @Override
          public boolean onFling ( MotionEvent eventStart,
              MotionEvent eventEnd, float velX, float velY )
          {
            if ( getReaderActivity()
                .getPagerView ()
                .isHighlightOrWord() )
            {
              return false;
            }
            if ( eventStart != null && eventEnd != null )
            {
              // Vertical flings are fully handled here and never reach the pager's onFling. Each
              // one ends the drag and resets flingStep.
              if ( ReaderCommonUIUtils.isVerticalFling ( eventStart, eventEnd, velX, velY ) )
              {
                // The horizontal speed picks fling over drag end. If the threshold were 500, a
                // velX of -900 would send code 5 with arg1 -900, and a velX of 300 would send code
                // 6 at the lift point.
                if ( Math.abs ( velX ) > NavigationManager.Defaults.maxPageHistory )
                {
                  if ( DebugFlags.enabled )
                  {
                    Log.d ( "GalleryGestureDetector", "onFling: send FLING_TO_ACTION in downward swipe" );
                  }
                  // Removing queued code-5 messages first keeps at most one pending fling.
                  handler
                  .removeMessages (
                      5 );
                  handler
                  .obtainMessage (
                      5, (int) velX,
                      0 ).sendToTarget();
                } else
                {
                  if ( DebugFlags.enabled )
                  {
                    Log.d ( "GalleryGestureDetector", "onFling: send END_DRAG_ACTION in downward swipe" );
                  }
                  handler
                  .removeMessages (
                      6 );
                  handler
                  .obtainMessage (
                      6,
                      (int) eventEnd.getX(), (int)eventEnd.getY() )
                  .sendToTarget();
                }
                dragMode = false;
                flingStep = 0;
                return true;
              }
              // Horizontal flings: action 14 in min-tools mode, a location save, then the same
              // fling-or-end choice as above unless a selection is active.
              if ( isTouchEnabled()|| isDragMode() )
              {
                CurlView curlView =
                    curlTarget.getCurlView();
                if ( getReaderActivity().isMinToolsMode() )
                {
                  getReaderActivity() .getAddOnManager().sendAction ( 14 );
                }
                saveCurrentLocation ( curlView );

                if ( !getReaderActivity()
                    .getPagerView ()
                    .isHighlightOrWord() )
                {
                  if ( Math.abs ( velX ) > NavigationManager.Defaults.maxPageHistory )
                  {
                    if ( DebugFlags.enabled )
                    {
                      Log.d ( "GalleryGestureDetector", "onFling: send FLING_TO_ACTION" );
                    }
                    handler
                    .removeMessages (
                        5 );
                    handler
                    .obtainMessage (
                        5, (int) velX,
                        0 ).sendToTarget();
                  } else
                  {
                    if ( DebugFlags.enabled )
                    {
                      Log.d ( "GalleryGestureDetector", "onFling: send END_DRAG_ACTION" );
                    }
                    handler
                    .removeMessages (
                        6 );
                    handler
                    .obtainMessage (
                        6,
                        (int) eventEnd.getX(), (int)eventEnd.getY() )
                    .sendToTarget();
                  }
                  dragMode = false;
                }

                // The pager's onFling decides the result only when the curl is idle and no drag is
                // active. Otherwise the fling is consumed.
                if ( !curlTarget.getCurlView().isAnimating()
                    && ! dragMode )
                {
                  return getReaderActivity()
                      .getPagerView() .onFling (
                          eventStart, eventEnd, velX, velY );
                }
              }
            }
            return true;

          }

          @Override
          public void onLongPress ( MotionEvent e )
          {
            if ( ! getReaderActivity().getPagerView ().isHighlightOrWord()
                && ! curlTarget.getCurlView().isAnimating() )
            {
              // Resetting flingStep happens before the touch check, so it occurs even when touch
              // is disabled.
              flingStep = 0;
              if ( !isTouchEnabled() )
              {
                return;
              }
              saveCurrentLocation ( curlTarget.getCurlView() );
              CurlView curlView =
                  curlTarget.getCurlView();
              persistLocation ( curlView );
              // Forwarded with unit scale and zero offset, matching the single-tap path.
              getReaderActivity()
              .getPagerView() .onLongPress (
                  e, 1, 1, new PointF(0, 0) );
            }
          }

          @Override
          public boolean onScroll ( MotionEvent e1,
              MotionEvent e2, float distanceX, float distanceY )
          {
            // The highlight scroll runs first on every scroll, even when the scroll is later
            // rejected.
            getReaderActivity().getPagerView() .onScrollHighlight (
                e1, e2, distanceX, distanceY );
            if ( getReaderActivity()
                .getPagerView ()
                .isHighlightOrWord() )
            {
              return false;
            }
            // A move that ReaderCommonUIUtils.isWithinDistance accepts with a limit of 3, made
            // while idle and not dragging, is consumed with no action, so small jitter never
            // starts a drag.
            if ( e1 != null && e2 != null && 
                curlTarget != null &&
                curlTarget.getCurlView() != null &&
                ReaderCommonUIUtils
                .isWithinDistance (
                    e1.getX(),e2.getX(),e1.getY(),e2.getY(), 3 )
                    && ! curlTarget.getCurlView().isAnimating()
                    && ! dragMode )
            {
              return true;
            }
            if ( e1 != null && e2 != null && isTouchEnabled() )
            {
              float dx = Math.abs ( e1.getX() - e2.getX() );
              float dy = Math.abs ( e1.getY() - e2.getY() );

              // Requires horizontal travel above the threshold and dx/dy above 0.3. For example,
              // dx 60 and dy 100 gives 0.6, which passes; dy 0 gives an infinite ratio, which also
              // passes.
              if ( ! isPageTurnStarted() && dx > NavigationManager.Defaults.maxPageHistory
                  && ( dx / dy ) > 0.3 )
              {
                pageTurnStarted = true;
              }
              if ( getReaderActivity().isMinToolsMode() )
              {
                getReaderActivity() .getAddOnManager().sendAction ( 14 );
              }
              if ( !getReaderActivity()
                  .getPagerView ().isHighlightOrWord() )
              {
                saveCurrentLocation ( curlTarget
                    .getCurlView() );
              }

              // Action 14 is sent on every accepted scroll, in addition to the min-tools send
              // above.
              getReaderActivity() .getAddOnManager().sendAction ( 14 );

              // Only move events start or continue a drag; other actions fall through to return
              // false.
              if ( e2.getAction() == MotionEvent.ACTION_MOVE
                  && ! getReaderActivity()
                  .getPagerView ()
                  .isHighlightOrWord() )
              {
                if ( !dragMode )
                {
                  // Set drag mode
                  dragMode = true;

                  // A finger moving left gives 1 and moving right gives -1. For example, e1.x 400
                  // and e2.x 300 gives 1.
                  int direction =
                      e2.getX() - e1.getX() < 0 ? 1 : -1;
                  final CurlView cv =
                      curlTarget.getCurlView();
                  // A playing video is reset and marked paused before the curl starts; an already
                  // paused one is left alone.
                  if ( cv.isVideoPaused() ) {}
                  else
                  {
                    cv.resetVideo();
                    cv.setVideoPaused ( true );
                  }
                  // With double taps off, the swipe is posted 100 ms late, and cancelPendingScroll
                  // can withdraw it before it runs.
                  if ( isDoubleTapEnabled() )
                  {
                    handler.obtainMessage (
                        3, direction, 0,
                        e1 ).sendToTarget();
                  } else
                  {
                    handler.sendMessageDelayed ( handler
                        .obtainMessage (
                            3, direction,
                            0, e1 ), 100 );
                  }
                  return true;
                } else
                {
                  // Later moves send the current point plus the listener's scroll deltas.
                  handler.obtainMessage (
                      4,
                      new float[] {
                          e2.getX(), e2.getY(), distanceX,
                          distanceY } ).sendToTarget();
                  return true;
                }
              }
              return false;
            }
            return false;
          }

          @Override
          public
          void onShowPress ( MotionEvent e )
          {
            // Passed straight to the pager view with no touch or busy check.
            getReaderActivity().getPagerView() .onShowPress (e);
          }

          @Override
          public boolean onSingleTapConfirmed ( MotionEvent e )
          {
            // When double taps are off, tap-up has already handled the tap, so confirmation only
            // consumes it.
            if ( !isDoubleTapEnabled() )
            {
              return true;
            }
            return handleSingleTap ( e );
          }

          @Override
          public boolean onSingleTapUp ( MotionEvent e )
          {
            if ( DebugFlags.enabled )
            {
              Log.d ( "GalleryGestureDetector", "onSingleTapUp" );
            }
            // In min-tools mode, a tap outside the bookmark area marks rendering incomplete before
            // any other handling.
            if ( getReaderActivity().isMinToolsMode() )
            {
              if ( !isClickInBookmarkRegion ( e ) )
              {
                getReaderActivity()
                .setRenderComplete ( false );
              }
            }
            if ( !isDoubleTapEnabled() )
            {
              return handleSingleTap ( e );
            }
            // Returning false leaves the tap to onSingleTapConfirmed once the double-tap timeout
            // passes.
            return false;
          }
        } );
  }

  /**
   * Must be set before the first touch event; the handler and listener call it unguarded.
   */
  public void setCurlTarget ( CurlGestureTarget target )
  {
    curlTarget = target;
  }

  public void setDoubleTapEnabled ( boolean fEnabled )
  {
    this.doubleTapEnabled = fEnabled;
  }

  /**
   * Both flags are set, so the handler drops every message until releaseLockDelayed runs.
   */
  public void suspendTouch()
  {
    synchronized ( busyFlag )
    {
      busyFlag = true;
      disableTouch();
    }
  }

  /**
   * The runnable runs about 1000 ms later on the handler's thread, re-enabling touch and then
   * clearing the busy flag.
   */
  public void releaseLockDelayed()
  {
    handler.postDelayed ( new Runnable()
    {
      @Override
      public void run()
      {
        synchronized ( busyFlag )
        {
          enableTouch();
          busyFlag = false;
        }
      }
    }, 1000 );

  }

  public void cancelPendingScroll()
  {
    // Removes queued swipe messages, including one posted with the 100 ms delay.
    handler.removeMessages (
        3 );
  }

  /**
   * Only blocks touch; the busy flag is unchanged, and dragMode is cleared only when touch is
   * turned back on.
   */
  public void disableTouch()
  {
    touchEnabled = false;
  }

  public void enableTouch()
  {
    // Acts only on a change from disabled to enabled, so repeated calls do nothing.
    if ( ! touchEnabled )
    {
      dragMode = false;
      touchEnabled = true;
      // With a book open, only a debug line is logged and flingStep is left as it is.
      if ( ReadingProgress.getInstance().isBookOpened() )
      {
        if ( DebugFlags.enabled )
        {
          Log.d ( "GalleryGestureDetector", " [READER]                    [VPUB] " );
        }
      } else if ( flingStep > 0 )
      {

        // A positive step picks the cache size and moves one step toward zero. For example, 7 is
        // clamped to 4 with size 2 and ends at 3; later calls give 8, 8, and finally at 1 give 12
        // and leave 0.
        if ( flingStep > 4 )
        {
          flingStep = 4;
          NavigationManager.Defaults.maxCacheEntries = 2;
        } else if ( flingStep == 1 )
        {
          NavigationManager.Defaults.maxCacheEntries = 12;
        } else
        {
          NavigationManager.Defaults.maxCacheEntries = 8;
        }
        flingStep--; 

      } else if ( flingStep < -1 )
      {
        // Mirror of the positive branch for values below -1. For example, -7 is clamped to -5 with
        // size 2 and ends at -4; -2 gives 12 and ends at -1. The value -1 falls to the reset
        // below.
        if ( flingStep < -5 )
        {
          flingStep = -5;
          NavigationManager.Defaults.maxCacheEntries = 2;
        } else if ( flingStep == -2 )
        {
          NavigationManager.Defaults.maxCacheEntries = 12;
        } else
        {
          NavigationManager.Defaults.maxCacheEntries = 8;
        }
        flingStep++;
      } else
      {
        // Default state: step zero, delay and fade 250, cache 16.
        flingStep = 0;
        NavigationManager.Defaults.scrollDelay = 250; 
        NavigationManager.Defaults.fadeDuration = 250;
        NavigationManager.Defaults.maxCacheEntries = 16;
      }
    }
  }

  public boolean isBusy()
  {
    synchronized ( busyFlag )
    {
      return busyFlag;
    }
  }

  /**
   * Entry point for every raw event. The detector gets first chance, then an up/cancel ends a
   * drag, then an idle event goes to the pager.
   */
  public boolean 
  handleTouchEvent ( final MotionEvent e )
  {
    Log.d ( "GalleryGestureDetector", "onTouchEvent: e.getAction() = " + e .getAction() );
    if ( ! getReaderActivity().isHandleUserGestures() )
    {
      // While the activity is not handling gestures, every event is swallowed.
      return true;
    }
    if ( gestureDetector.onTouchEvent ( e ) )
    {
      if ( DebugFlags.enabled )
      {
        Log .d(      "GalleryGestureDetector" , "onTouchEvent: Handled by GestureDetector, return true");
      }

      return true;
    }
    Log.d ( "GalleryGestureDetector", "onTouchEvent #2: e.getAction() = " + e .getAction() );
    // Ends a drag that finishes without a fling, sending code 6 at the lift point.
    if ( e .getAction() == MotionEvent.ACTION_UP || e .getAction() == MotionEvent.ACTION_CANCEL )
    {
      if ( DebugFlags.enabled )
      {
        Log .d("GalleryGestureDetector","onTouchEvent: e.getAction() = " + e .getAction() + ", mIsDragMode = " + dragMode);
      }
      if ( dragMode )
      {
        dragMode = false;
        handler.obtainMessage (
            6,
            (int) e.getX(), (int)e.getY() ).sendToTarget();
        if ( DebugFlags.enabled )
        {
          Log .d("GalleryGestureDetector", "onTouchEvent: END_DRAG_ACTION, return!");
        }
        return true;               
      }
    }
    Log.d ( "GalleryGestureDetector", "onTouchEvent #3: e.getAction() = " + e .getAction() + ", isAnimating() = " + curlTarget.getCurlView().isAnimating() + ", mIsDragMode = " + dragMode);
    // While the curl animates or a drag is active, the event is consumed here so the pager never
    // sees it.
    if ( !curlTarget.getCurlView().isAnimating() &&
        !dragMode )
    {
      return getReaderActivity()
          .getPagerView() .processTouchEvent(
              null, e , new PointF(0, 0) );
    }
    Log.d ( "GalleryGestureDetector", "onTouchEvent: return true!" );
    return true;

  }
  

  /**
   * Uses the view's left/top/right/bottom in its parent's coordinates against the event's x and y,
   * with inclusive edges. For example, a region from 900 to 1000 across and 0 to 100 down accepts
   * a touch at (950, 50).
   */
  private boolean isClickInBookmarkRegion ( MotionEvent e )
  {
    if ( bookmarkRegion == null )
    {
      bookmarkRegion = getReaderActivity()
          .getBookmarkRegion();
    }

    if ( bookmarkRegion == null )
    {
      Log.i ( "GalleryGestureDetector",
          "clickInBookmarkRegion: " + "Cannot get bookmark region, maybe ReaderActivity is destroyed?" );
      return false;
    }
    final int top = bookmarkRegion.getTop();
    final int bottom = bookmarkRegion.getBottom();
    final int left = bookmarkRegion.getLeft();
    final int right = bookmarkRegion.getRight();
    final int x = (int) e.getX();
    final int y = (int) e.getY();
    final String TAG =
        "GalleryGestureDetector";
    Log.d ( TAG, "clickInBookmarkRegion: touched (" + x + ", " + y + ")" );
    Log.d ( TAG, "clickInBookmarkRegion: bookmark region (" + top + ", " + bottom + ", " + left + ", " + right + ")" );

    // Bookmark region checking
    return (
        ( !curlTarget.getCurlView().isAnimating() &&
        !dragMode ) &&
        ( ( x >= left ) && ( x <= right ) ) &&
        ( ( y >= top ) && ( y <= bottom ) ) );
  }
  private boolean isDoubleTapEnabled()
  {
    return doubleTapEnabled;
  }

  private boolean
  isTouchEnabled()
  {
    return touchEnabled;
  }

  private ReaderActivity getReaderActivity()
  {
    // Casts the context without a check, so any other context type throws ClassCastException here.
    return (ReaderActivity) context;
  }

  private Boolean
  getBusyFlag()
  {
    return busyFlag;
  }

  private boolean isDragMode()
  {
    return dragMode;
  }

  private boolean isPageTurnStarted()
  {
    return this.pageTurnStarted;
  }


  /**
   * Both this and persistLocation end in saveLocation.
   */
  private void saveCurrentLocation ( CurlView curlView )
  {
    this.saveLocation ( curlView );
  }
  private void persistLocation ( CurlView curlView )
  {
    this.saveLocationNow ( curlView );
  }
  private void saveLocation ( CurlView curlView )
  {
    // A null view or null location writes nothing. Otherwise each call starts its own thread, with
    // no ordering between the writes.
    String loc = null;
    if ( curlView != null ) { loc = curlView.getCurrentLocation(); }
    if ( loc != null ) 
    { 
      final String location = loc;
      new Thread ( ()-> 
      { 
        saveLocationToStore ( location ); 
      } ).start();
    }
  }

  private void saveLocationNow ( CurlView curlView ) 
  {
    this.saveLocation((CurlView)curlView);
  } 

  private 
  static void saveLocationToStore ( String location)
  {
    ReaderActivity.getSettings()
        .setLastLocation ( location );
  }


}
