/*
 * Turns a ListView into a paged list for e-paper screens whenever EpdUtils.isEnabled() is true.
 * init installs an internal scroll listener that recomputes the 1-based mCurrentPage from the
 * first visible row, pushes it to the optional footer, and forwards events to any client listener.
 * With setNoScroll(true), touches are intercepted and a gesture detector turns mostly vertical
 * flings into goNextPage or goPreviousPage. Those methods move by setSelection, recompute the
 * page, update the footer and request a full refresh unless ObsaTor mode is on. Drawing and
 * invalidation are routed through mEpdScroll and EpdUtils using the current waveform.
 */
package com.lorvoro.lib.epdcommon.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.display.EpdResources;
import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdListView extends ListView implements EpdViewInterface, EpdPageInterface {
  private static final String TAG = "EpdListView";
  protected static final boolean DEBUG_SCROLL = true;
  public static final int MOVE_THRESHOLD = 20; // min vertical move in pixels before a touch is intercepted
  protected int mWaveForm;
  protected final EpdScroll mEpdScroll;
  protected int mCurrentPage;
  protected int mPerPageCount;
  protected int mRealLastIndex = Integer.MAX_VALUE; // Real end index; paging forward stops past it.
  protected EpdListFooterView mFooterView;
  protected OnScrollListener mOnScrollListener;
  protected GestureDetector mGestureDetector;
  protected float mLastDownY = -1;
  protected float mLastDownX = -1;
  protected boolean mNoScroll = false;
  private boolean mIsObsaTor = false;
  protected boolean mEpdScrollEnable = true;
  private float mLastTouchY = -1f;

  public EpdListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mEpdScroll = new EpdScroll(this);
    init(context);
  }

  public EpdListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mEpdScroll = new EpdScroll(this);
    init(context);
  }

  @TargetApi(21) public EpdListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    mEpdScroll = new EpdScroll(this);
    init(context);
  }

  public EpdListView(Context context) {
    super(context);
    mEpdScroll = new EpdScroll(this);
    init(context);
  }

  public void disableEpdScroll() {
    mEpdScrollEnable = false;
  }

  @Override
  public void draw(Canvas canvas) {
    // The whole frame is skipped, not deferred here, while mEpdScroll.shouldDelayDraw() is true;
    // mEpdScroll is told about movement from onScrollStateChanged.
    if (EpdUtils.isEnabled() && mEpdScrollEnable && mEpdScroll.shouldDelayDraw()) return;
    super.draw(canvas);
  }

  @Override
  public void enterObsaTorMode() {
    mIsObsaTor = true;
    mWaveForm =
        3; // Note: this gets reset in setDefaultWaveform()
  }

  @Override
  public void goNextPage() {
    int firstPosition = getFirstVisiblePosition();
    int lastPosition = getLastVisiblePosition();
    int visibleDivider = getDividerHeight();
    int visibleListHeight = getMeasuredHeight();
    int newPosition = 0;

    // && binds tighter than ||, so either condition alone stops paging: a footer whose total is
    // already reached, or a last visible row beyond mRealLastIndex.
    if ((mFooterView != null)
            && !(mCurrentPage < mFooterView.getTotalPages())
        || // Pagination
        lastPosition > mRealLastIndex) {
      return;
    }

    ListAdapter mAadapter = getAdapter();
    int adapterHeight = 0;
    final int parentWidth = ((View) this.getParent()).getWidth();
    // Each visible row is built fresh from the adapter and measured at the parent's width;
    // newPosition ends as the last row that fits within the height plus 5 px. Example: height 800,
    // rows 300, divider 2: totals 302, 604, then 904 > 805 stops, so newPosition is first+1. Null
    // views are skipped, and newPosition stays 0 if the first row does not fit.
    for (int position = firstPosition; position <= lastPosition; position++) {
      View view = mAadapter.getView(position, null, this);

      if (view != null) {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.UNSPECIFIED);
        adapterHeight += view.getMeasuredHeight();
        if (adapterHeight > visibleListHeight + 5) {
          break;
        } else {
          adapterHeight += visibleDivider;
          newPosition = position;
        }
      }
    }

    setSelection(newPosition + 1);

    // newPosition+1 is the new first row and one more makes it 1-based: newPosition 9 with 10 per
    // page gives ceil(11/10) = 2.
    mCurrentPage = (int) Math.ceil(((float) newPosition + 2) / mPerPageCount);

    updatePageNumbers();
    refreshIfNecessary();
  }

  @Override
  public void goPreviousPage() {
    // Moves back one page of items from the first visible row, clamped at 0; first 15 with 10 per
    // page gives 5 and page ceil(6/10) = 1.
    int newPosition = Math.max(getFirstVisiblePosition() - mPerPageCount, 0);
    setSelection(newPosition);
    // +1 because newPosition is 0-based and page numbers are 1-based
    mCurrentPage = (int) Math.ceil(((float) newPosition + 1) / mPerPageCount);

    updatePageNumbers();
    refreshIfNecessary();
  }

  protected void init(Context context) {
    if (EpdUtils.isEnabled()) {
      // Starts at one item per page so the page divisions below are defined until setPerPageCount
      // is called.
      mCurrentPage = 1;
      mPerPageCount = 1;
      setOverScrollMode(ListView.OVER_SCROLL_NEVER);
      setDivider(getResources().getDrawable(EpdResources.epd_divider));
      setOverscrollFooter(new ColorDrawable(0));

      // super is called directly because the overridden setOnScrollListener only stores the
      // listener when EPD is enabled.
      super.setOnScrollListener(
          new OnScrollListener() {
            @Override
            public void onScroll(
                AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
              // Equals floor(first/per)+1: first 0 or 9 with 10 per page gives page 1, first 10
              // gives 2.
              mCurrentPage =
                  (int) Math.ceil(((float) firstVisibleItem + mPerPageCount) / mPerPageCount);
              updatePageNumbers();

              if (mOnScrollListener != null) {
                mOnScrollListener.onScroll(
                    view, firstVisibleItem, visibleItemCount, totalItemCount);
              }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
              if (mEpdScrollEnable) {
                // Any non-idle state counts as moving.
                mEpdScroll.onScrollStateChanged(scrollState != OnScrollListener.SCROLL_STATE_IDLE);
              }
              if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(view, scrollState);
              }

              if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                updatePageNumbers();
              }
            }
          });

      // The detector exists only when EPD is enabled, and onTouchEvent uses it only under the same
      // condition.
      mGestureDetector = new GestureDetector(context, new EpdGestureListener());
    }

    setDefaultWaveform();
  }

  @Override
  public void invalidate() {
    // While visible on an EPD device, invalidation goes through EpdUtils with mWaveForm instead of
    // the normal path.
    if (EpdUtils.isEnabled() && isShown()) {
      EpdUtils.invalidateView(this, mWaveForm);
    } else {
      super.invalidate();
    }
  }

  @Override
  public void leaveObsaTorMode() {
    mIsObsaTor = false;
    setDefaultWaveform();
    // One full refresh here covers the page turns that refreshIfNecessary skipped during ObsaTor
    // mode.
    EpdUtils.fullRefresh(getRootView(), true);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    Log.d(TAG, "onInterceptTouchEvent: " + ev);
    // Only no-scroll mode intercepts: DOWN records the position, and MOVE is taken once the
    // vertical distance from that DOWN reaches 20 px. Down at y 100 and move to 115 is not
    // intercepted; 125 is.
    if (EpdUtils.isEnabled() && mNoScroll) {
      int action = ev.getAction();

      if (ev.getAction() == MotionEvent.ACTION_MOVE) {
        float y = ev.getY();
        float dy = Math.abs((y - mLastTouchY));
        boolean hHandled = dy < MOVE_THRESHOLD;
        return !hHandled;
      } else if (action == MotionEvent.ACTION_DOWN) {
        // The stored down coordinates are the fallback onFling uses when it gets no first event.
        mLastTouchY = mLastDownY = ev.getY();
        mLastDownX = ev.getX();
      }
    }

    return super.onInterceptTouchEvent(ev);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (EpdUtils.isEnabled() && mNoScroll) {
      // MOVE events are always consumed in this mode so the list itself never scrolls; other
      // events not taken by the detector go to the normal handler.
      if (mGestureDetector.onTouchEvent(event)) {
        return true;
      } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
        return true;
      } else {
        return super.onTouchEvent(event);
      }
    } else {
      return super.onTouchEvent(event);
    }
  }

  public void refreshIfNecessary() {
    if (!mIsObsaTor) {
      EpdUtils.fullRefresh(getRootView());
    }
  }

  /*
   * Intentionally blank.
   */
  @Override
  public void setCurrentPage(int page) {}

  @Override
  public void setDefaultWaveform() {
    // 1 is the default waveform; enterObsaTorMode switches to 3.
    mWaveForm = 1;
  }

  public void setFooterView(EpdListFooterView view) {
    mFooterView = view;
  }

  public void setNoScroll(boolean noScroll) {
    Log.d(TAG, "setNoScroll: " + noScroll);
    mNoScroll = noScroll;
  }

  @Override
  public void setOnScrollListener(OnScrollListener l) {
    // With EPD on, the listener is called from the internal listener set in init instead of being
    // attached directly.
    if (EpdUtils.isEnabled()) {
      mOnScrollListener = l;
    } else {
      super.setOnScrollListener(l);
    }
  }

  public void setPageNumber(int firstVisibleItem) {
    // Integer form of the onScroll formula; per-page count must be non-zero or this division
    // throws.
    mCurrentPage = (firstVisibleItem + mPerPageCount) / mPerPageCount;
    updatePageNumbers();
  }

  /**
   * Shows the page you're specifying with the pagenation. (Page number starts from 0.)
   */
  public void setPagenationCurrentPage(int currentPage) {
    // Unlike the 1-based pages elsewhere, this takes a 0-based page: page 2 with 10 per page
    // selects row 20. The footer is not updated here.
    mCurrentPage = currentPage;
    setSelection(mCurrentPage * mPerPageCount);
  }

  /**
   * Sets the number of items per page.
   */
  public void setPerPageCount(int count) {
    // Used as a divisor by every page calculation.
    mPerPageCount = count;
  }

  public void setRealLastIndex(int realIndex) {
    // goNextPage stops once the last visible position exceeds this.
    mRealLastIndex = realIndex;
  }

  /*
   * Intentionally blank.
   */
  @Override
  public void setTotalPages(int totalPages) {}

  @Override
  public void setWaveform(int waveform) {
    mWaveForm = waveform;
  }

  @Override
  public View toView() {
    return this;
  }

  protected void updatePageNumbers() {
    if (mFooterView != null) {
      mFooterView.setPageNumber(mCurrentPage);
    }
  }

  /**
   * Used only in no-scroll mode on EPD devices.
   */
  private class EpdGestureListener extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent e) {
      Log.d(TAG, "onDown: " + e);
      // Returning true for DOWN keeps the detector tracking the gesture so a later fling is
      // reported.
      return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      Log.d(TAG, "onFling: e1=" + e1);
      Log.d(TAG, "onFling: e2=" + e2);

      Log.d(TAG, "onFling: mLastDownY = " + mLastDownY);

      float firstMotionY = mLastDownY;
      float firstMotionX = mLastDownX;
      if (e1 != null) {
        firstMotionY = e1.getY();
        firstMotionX = e1.getX();
      }

      if (firstMotionY >= 0) {
        float moveSlopeRatio = Float.MAX_VALUE;

        try {
          // Horizontal over vertical distance; float division by zero gives infinity or NaN rather
          // than an exception, and neither passes the check. Example: dx 30, dy 200 gives 0.15, a
          // page turn; moving down goes back, up goes forward.
          moveSlopeRatio = Math.abs(e2.getX() - firstMotionX) / Math.abs(e2.getY() - firstMotionY);
        } catch (Exception ex) {
        }
        if (moveSlopeRatio <= 1) {
          if (e2.getY() > firstMotionY) {
            goPreviousPage();
          } else {
            goNextPage();
          }
        }
      } else {
        Log.w(TAG, "onFling: invalid y coordinate for first MotionEvent: e1=" + e1);
      }
      // Every fling is reported as handled, including sideways ones that turn no page.
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      Log.d(TAG, "onScroll: e1=" + e1);
      Log.d(TAG, "onScroll: e2=" + e2);
      return true;
    }

  }
}
