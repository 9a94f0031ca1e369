/*
 * A GridView that can turn pages instead of scrolling. When EpdUtils is enabled at construction,
 * it disables overscroll and installs its own scroll listener, which derives the current page from
 * the first visible item and the per-page count, then forwards to any caller listener. With
 * setNoScroll(true), touches go through a GestureDetector: mostly vertical flings call
 * goPreviousPage or goNextPage, which trigger a root full refresh unless ObsaTor mode is on and
 * jump the selection by one page. Move events are swallowed. Page numbers reach the footer view
 * only in no-scroll mode, and paging depends on setPerPageCount.
 */
package com.lorvoro.lib.epdcommon.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.lorvoro.lib.epdcommon.EpdUtils;

public class EpdGridView extends GridView implements EpdViewInterface, EpdPageInterface {
	public EpdGridView(Context context) {
		super(context);
		init(context);
	}

	public EpdGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public EpdGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public EpdGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	private static final String TAG = "EpdGridView";
	private OnScrollListener mOnScrollListener = null;
	private int mWaveForm;
	private boolean mNoScroll = false;
	private int mPerPageCount;
	private int mCurrentPage;
	private GestureDetector myGestureDetector;

	private class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (mNoScroll) {
				// Starting at Float.MAX_VALUE means that if the ratio throws, the fling counts as
				// horizontal and turns no page.
				float tanY = Float.MAX_VALUE;
				try {
					tanY = Math.abs(e2.getX() - e1.getX()) / Math.abs(e2.getY() - e1.getY());
				} catch (Exception p_ex) {
				}
				// Mostly vertical flings turn the page
				if (tanY <= 1) {
					// A downward finger motion (y growing) goes back a page, and an upward one
					// goes forward.
					if (e2.getY() > e1.getY()) {
						goPreviousPage();
					} else {
						goNextPage();
					}
					setDefaultWaveform();
				}
				// In no-scroll mode every fling is consumed, including horizontal ones that turn
				// no page.
				return true;
			} else {
				return super.onFling(e1, e2, velocityX, velocityY);
			}
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Reporting scrolls as handled makes onTouchEvent consume them in no-scroll mode.
			return true;
		}
	}

	private void init(Context context) {
		if (EpdUtils.isEnabled()) {
			setOverScrollMode(OVER_SCROLL_NEVER);
			// super is needed because this class's setOnScrollListener only stores the listener
			// when enabled, which would never install this one.
			super.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Equals ceil(first/perPage)+1; with 6 per page, first item 12 gives 18/6 = 3,
					// and first item 7 gives ceil(13/6) = 3.
					mCurrentPage =
							(int) Math.ceil((firstVisibleItem + 1.0f * mPerPageCount) / mPerPageCount);
					updatePageNumbers();
					if (mOnScrollListener != null) {
						mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE) {
						updatePageNumbers();
					}
					if (mOnScrollListener != null) {
						mOnScrollListener.onScrollStateChanged(view, scrollState);
					}
				}
			});
			mCurrentPage = 1;
		}
		setDefaultWaveform();
		// The detector is created even when EpdUtils is disabled, though it is only used in
		// no-scroll mode.
		myGestureDetector = new GestureDetector(context, new FlingGestureListener());
	}

	public void setFooterView(EpdListFooterView p_view) {
		mFooterView = p_view;
	}

	public void setNoScroll(boolean p_no_scroll) {
		mNoScroll = p_no_scroll;
	}

	@Override
	public void setOnScrollListener(OnScrollListener p_listener) {
		if (EpdUtils.isEnabled()) {
			// The caller's listener is kept and called from the internal one, so page tracking is
			// not replaced.
			mOnScrollListener = p_listener;
		} else {
			super.setOnScrollListener(p_listener);
		}
	}

	public void setPerPageCount(int p_count) {
		mPerPageCount = p_count;
	}

	private EpdScroll mEpdScroll = new EpdScroll(this);
	private EpdListFooterView mFooterView = null;
	private boolean mIsObsaTor = false;

	private void onPageChange() {
		if (!mIsObsaTor) {
			EpdUtils.fullRefresh(getRootView());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mNoScroll) {
			// Moves the detector does not claim are still eaten, while down and up events reach
			// super so item clicks keep working.
			if (myGestureDetector.onTouchEvent(event)) {
				return true;
			} else {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void draw(Canvas canvas) {
		if (EpdUtils.isEnabled()) {
			// Drawing is skipped while mEpdScroll asks to delay it, except in ObsaTor mode, where
			// every draw goes through.
			if (mIsObsaTor || !mEpdScroll.shouldDelayDraw()) {
				super.draw(canvas);
			}
		} else {
			super.draw(canvas);
		}
	}

	@Override
	public void setCurrentPage(int p_index) {

	}

	@Override
	public void setTotalPages(int p_index) {

	}

	public void updatePageNumbers() {
		if (mNoScroll && mFooterView != null) {
			mFooterView.setPageNumber(mCurrentPage);
		}
	}

	@Override
	public void goPreviousPage() {
		// Page 1 is the floor, so no refresh or selection change happens there.
		if (mCurrentPage == 1) {
			return;
		}
		onPageChange();
		// With 6 per page on page 3, the selection becomes 6, the first item of page 2.
		setSelection((mCurrentPage - 2) * mPerPageCount);
	}

	@Override
	public void goNextPage() {
		onPageChange();
		// With 6 per page on page 3, the selection becomes 18, the first item of page 4.
		setSelection(mCurrentPage * mPerPageCount);
	}

	@Override
	public void setDefaultWaveform() {
		mWaveForm = 1;
	}

	@Override
	public void setWaveform(int p_mode) {
		mWaveForm = p_mode;
	}

	@Override
	public void enterObsaTorMode() {
		mIsObsaTor = true;
		// ObsaTor mode uses waveform code 3 and suppresses the full refresh on page change.
		mWaveForm = 3;
	}

	@Override
	public void leaveObsaTorMode() {
		mIsObsaTor = false;
		setDefaultWaveform();
		// Leaving the mode restores the default waveform and forces one full refresh of the root,
		// passing true.
		EpdUtils.fullRefresh(getRootView(), true);
	}

	@Override
	public void invalidate() {
		if (EpdUtils.isEnabled()) {
			EpdUtils.invalidateView(this, mWaveForm);
		} else {
			super.invalidate();
		}
	}

	@Override
	public View toView() {
		return this;
	}
}
