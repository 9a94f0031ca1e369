/*
 * Hosts a page scrubber on a transparent TextureView and drives a ShadowScrubberRenderer created
 * for its surface. The renderer exists only while a surface is available. Paused state, reading
 * direction, page spread and a requested page are cached in fields, so calls made earlier reach
 * the renderer when onSurfaceTextureAvailable builds it. Touches inside a vertical band go to a
 * GestureDetector, whose listener turns presses, drags, flings and taps into renderer offset,
 * velocity and page calls.
 */
package com.bn.nook.drpcommon.components.gl.scrubber;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.TextureView.SurfaceTextureListener;

import app.scrubber.ScrubberController;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DrpConstants;

public class GLScrubberView extends TextureView implements SurfaceTextureListener {

	private ScrubberController adapter;
	private ShadowScrubberRenderer renderer;
	
	private boolean paused;
	
    /**
     * -1 means no page was requested; any other value is replayed when a renderer is created.
     */
    private int pendingPage = -1;
    
	private OnGestureListener gestureListener = new OnGestureListener() {

		// Renderer offset captured at touch start; onScroll adds the total drag to it, so the
		// target is absolute and does not build up across scroll events.
		private float scrubPosition;
		private float touchStartX = 0;
		
		@Override
		public boolean onDown(MotionEvent e) {
			if (renderer == null) {
				return false;
			}
			// A press stops motion already under way: velocity goes to zero and the target offset
			// is reset.
			renderer.setInertial(true);
			dragging = true;
			touchStartX = e.getX();
			renderer.setVelocity(0f);
			this.scrubPosition = renderer.getOffset();
			renderer.resetTargetOffset();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (renderer == null) {
				return false;
			}
			renderer.setInertial(false);
			// Pixel velocity is divided by 4800 and by the view width, multiplied by 2.64 and
			// divided by the aspect ratio; the frame time is then stamped with the current
			// nanoTime.
			renderer.setVelocity(velocityX / 4800 / getWidth() * 2.64f / renderer.aspectRatio);
			renderer.setFrameTime(System.nanoTime());
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// With one page or fewer, dragging is ignored and the event is not consumed.
			if (renderer == null || renderer.getPageModel().getPageCount() <= 1) {
				return false;
			}
			// Measured from touchStartX rather than distanceX, so this is the whole drag; for
			// example, width 1000, drag 200 px and aspectRatio 1 give 0.2 × 1.65 = 0.33.
			float deltaX = (e2.getX() - touchStartX) / getWidth() * 1.65f / renderer.aspectRatio;
			renderer.setTargetOffset(scrubPosition + deltaX, false);
			dragging = true;
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			if (renderer == null) {
				return;
			}
			renderer.setInertial(true);
			dragging = true;
			touchStartX = e.getX();
			this.scrubPosition = renderer.getOffset();
			renderer.resetTargetOffset();
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (renderer == null) {
				return false;
			}
			// The float index is truncated toward zero by the int casts below.
			float index = renderer.findPageAt(e.getX(), getWidth());
			goToPage((int)index, true);
			renderer.getPageModel().setPageOffset((int)index);
			this.scrubPosition = renderer.getOffset();
			renderer.setInertial(false);
			return true;
		}
	};
	
	private GestureDetector gestureDetector = new GestureDetector(gestureListener);
	private boolean readLeftToRight = true;
	private boolean enablePageSpread = true;
	protected boolean dragging;

	public GLScrubberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSurfaceTextureListener(this);
		// Not opaque, so transparent pixels show what lies behind the view.
		setOpaque(false);
	}
	
	/**
	 * Rebuilds the renderer's pages from the adapter: one PageQuad per page, its width from
	 * getItemPosition scaled by getScrollFraction. With no adapter no quads are added and
	 * setPageModel gets null; with no renderer nothing happens until onSurfaceTextureAvailable
	 * calls this again.
	 */
	private void syncPages() {
		if (renderer != null) {
			renderer.resetState();
			int pageCount = (adapter != null) ? adapter.getPageCount() : 0;
			for (int i = 0; i < pageCount; ++i) {
				final PageQuad pageQuad = new PageQuad(!enablePageSpread);
				pageQuad.pageWidth = adapter.getItemPosition(i);
				pageQuad.scaledWidth = pageQuad.pageWidth * adapter.getScrollFraction();
				pageQuad.index = i;
				renderer.addPage(pageQuad);
			}
			renderer.setPageModel(adapter);
		}
	}
	
	/**
	 * Without a renderer the view counts as idle.
	 */
	public boolean isIdle() {
		if (renderer != null) {
			return renderer.isPaused();
		}
		return true;
	}
	
	public void setPageMode(int pageMode) {
		if (renderer != null) {
			renderer.resetDarkness(pageMode);
		}
	}
	
	public int getCurrentPage() {
		return (renderer != null) ? renderer.currentPage() : 0;
	}
	
	public void goToPage(int n, boolean immediate) {
		// Stored even when a renderer exists, so a later surface replays it.
		pendingPage = n;
		if (renderer != null) {
			renderer.scrollToPage(n, immediate);
		}
	}
	
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		if (renderer == null) {
			// Order matters: size, paused state and pages are set before start, and a pending page
			// is replayed afterwards.
			renderer = new ShadowScrubberRenderer(surface, getContext());
			renderer.onSurfaceChanged(width, height);
			renderer.setPaused(paused);
			syncPages();
			renderer.start();
			if (pendingPage != -1) {
				// The pending page is scrolled with the renderer unpaused, then the cached paused
				// state is restored.
				renderer.setPaused(false);
				renderer.scrollToPage(pendingPage, false);
				renderer.setPaused(paused);
			}
			if (renderer != null) {
				renderer.setReverseOrder(readLeftToRight);
			}
			if (renderer != null) {
				renderer.pageSnapping = enablePageSpread;
			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			if(DrpConstants.debugEnabled) Log.d("GLScrubberView"," [DRP]       [ON SURFACE DESTROYED] "); 
		if (renderer != null) {
			// The renderer is unpaused before the stop request and dropped; returning true lets
			// the TextureView release the SurfaceTexture.
			renderer.setPaused(false);
			renderer.setStopRequested(true);
			renderer = null;
		}
		return true;
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		if (renderer != null) {
			renderer.onSurfaceChanged(width, height);
		}
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// only touches between 5% and 90% of the view height reach the gesture detector
		final double y = event.getY();
		// For a height of 400, only y strictly between 20 and 360 passes; other touches are not
		// consumed.
		if (y > getHeight() * 0.05 && y < getHeight() * 0.9) {
			return gestureDetector.onTouchEvent(event);
		}
		return false;
	}

	public void setAdapter(ScrubberController adapter) {
		this.adapter = adapter;
		syncPages();
	}

	public void setEnablePageSpread(boolean enablePageSpread) {
		// Cached so a renderer created later gets it as pageSnapping.
		this.enablePageSpread = enablePageSpread;
		if (renderer != null) {
			renderer.pageSnapping = enablePageSpread;
		}
	}
	
	public void setPaused(boolean paused) {
		this.paused = paused;
		if (renderer != null)
		renderer.setPaused(paused);
	}
	
	public void setReadLeftToRight(boolean readLeftToRight) {
		// Passed unchanged to setReverseOrder, now or when a renderer is created.
		this.readLeftToRight = readLeftToRight;
		if (renderer != null) {
			renderer.setReverseOrder(readLeftToRight);
		}
	}
	
}
