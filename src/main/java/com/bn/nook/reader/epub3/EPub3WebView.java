/*
 * A WebView that guesses when a page has finished rendering by counting and timing onDraw calls
 * after startWaitingRender, then calls a one-shot listener. onDraw counts the draws and posts a
 * delayed check message once minDrawCount is reached. It posts an immediate check at maxDrawCount.
 * The handler fires the listener when a check finds drawing settled or the cap reached, or when
 * the timeout message arrives, whichever comes first. Both paths clear the listener. Timing
 * statistics carry over between waits, and the tap-down position is kept for callers.
 */
package com.bn.nook.reader.epub3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.bn.nook.cloud.iface.Log;

import java.util.ArrayList;

public class EPub3WebView extends WebView{
	
	/**
	 * Handler message codes: a check that drawing has settled, and the hard timeout.
	 */
	private final int MSG_CHECK_RENDER = 1;
	private final int MSG_RENDER_TIMEOUT = 2;
	
	/**
	 * These defaults are overwritten by resetThresholds in every constructor, giving min 1, max 3
	 * and 100 ms.
	 */
	private int checkIntervalMs = 150;

	private int maxDrawCount = 6;
	private int minDrawCount = 3;
	
	private boolean debugLogging = false;
	private boolean recordHistory = false;
	
	private RenderCompleteListener renderListener;
	
	/**
	 * Set only by a counted draw (not a skipped one); a check does nothing until it is true.
	 */
	private boolean drawPending = false;
	private boolean skipFirstDraw = false;
	private boolean waitingForRender = false;
	
	private int drawCount;
	private int maxDrawTime;
	private int maxDrawGap;
	private long lastDrawTime;
	private long renderStartTime;
	private Point lastTouchPosition = new Point();
	
	private long sumDrawTime;
	private int averageDrawTime;
	
	private int currentDrawTime;
	private int lastTotalDrawTime;
	private int sessionCount;
	
	/**
	 * Set in dispatchDraw and cleared at the end of each counted onDraw; a check needs it false or
	 * the cap reached.
	 */
	private boolean drawnWhileWaiting;
	
	/**
	 * One entry per wait: total draw time, largest gap and every gap between draws, kept only when
	 * recordHistory is on.
	 */
	private class DrawRecord {
		public int totalDrawTime;
		public int maxDrawGap;
		ArrayList drawGaps = new ArrayList();
	}
	
	private DrawRecord currentRecord;
	
	private ArrayList drawHistory = new ArrayList();
	
	private Handler renderHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case MSG_CHECK_RENDER:
				if (debugLogging)
					Log.d("EPub3WebView", "MSG: Check if render complete");
				if ((renderListener != null) && drawPending) {
					// Completes when waiting has already ended, when no draw has come since the
					// last onDraw reset, or at the cap. Example: with maxDrawCount 3, drawCount 3
					// completes even if still drawing.
					if (!waitingForRender || !drawnWhileWaiting || (drawCount >= maxDrawCount)) {
						if (debugLogging)
							Log.d("EPub3WebView", "RENDER COMPLETE!");
						waitingForRender = false;
						renderListener.onRenderComplete();
						// Clearing the listener makes completion one-shot; a later timeout or
						// check finds it null and does nothing.
						renderListener = null;
						removeMessages(MSG_RENDER_TIMEOUT);
						
						if (debugLogging) {
							long endTime = System.currentTimeMillis();		
							Log.d("EPub3WebView", "Total checking time:" + (endTime - renderStartTime));
						}
					} else {
						Log.d("EPub3WebView", " >> Still drawing, keep waiting");
					}
				}
				break;
			case MSG_RENDER_TIMEOUT:
				Log.d("EPub3WebView", "Render timeout");
				// The timeout completes whatever the draw count, so a page that never draws still
				// notifies its listener.
				waitingForRender = false;
				if (renderListener != null) {
					renderListener.onRenderComplete();
					renderListener = null;
				}
				break;
			} 
		}
	};


	public EPub3WebView(Context context) {
		super(context);
		resetThresholds();
	}

	public EPub3WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		resetThresholds();
	}

	public EPub3WebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		resetThresholds();
	}

	/**
	 * Called after the field initializers run, so these values win: any draw at or past the first
	 * (minDrawCount 1) arms a check, and the third draw (maxDrawCount 3) forces one.
	 */
	private void resetThresholds() {
		minDrawCount = 1;
		maxDrawCount = 3;
		
		checkIntervalMs = 100;

	}
	
		
	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (waitingForRender)
			drawnWhileWaiting = true;
		super.dispatchDraw(canvas);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Only the touch-down point is stored; the same Point instance is returned by
		// getLastTouchPosition and changes on the next tap.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			lastTouchPosition.x = (int) e.getX();
			lastTouchPosition.y = (int) e.getY();
		}
		
		return super.dispatchTouchEvent(e);
	}


	public int getLastTotalDrawTime() {
		return lastTotalDrawTime;
	}


	public Point getLastTouchPosition() {
		return lastTouchPosition;
	}

	/**
	 * Start waiting for render complete.
	 * 
	 * @param listener notified once rendering is complete or the timeout expires
	 * @param timeout render timeout in milliseconds
	 */
	public void startWaitingRender(RenderCompleteListener listener, int timeout) {
		Log.d("EPub3WebView", "startWaitingRender, timeout:" + timeout);
		if (recordHistory) {
			// Closes the previous wait's record with the gap maximum and draw time it ended with
			// before starting a new one.
			if (currentRecord != null) {
				currentRecord.maxDrawGap = maxDrawGap;
				currentRecord.totalDrawTime = currentDrawTime;
				drawHistory.add(currentRecord);
			}
			currentRecord = new DrawRecord();
		}
		
		// sessionCount is already at least 1 here, since draw times only change while waiting. A
		// wait with no draws adds 0 to the sum but still counts. Example: waits of 200 ms, none,
		// and 400 ms give 600 / 3 = 200 at the fourth call.
		if (currentDrawTime != 0) {
			sumDrawTime += currentDrawTime;
			averageDrawTime = (int) (sumDrawTime / sessionCount);
			lastTotalDrawTime = currentDrawTime;
		}
		
		Log.d("EPub3WebView", "Last draw info: total draw time" + currentDrawTime 
				+ ", max total draw:" + maxDrawTime + ", max draw gap:" + maxDrawGap 
				+ ", average " + averageDrawTime);

		// Per-wait state is reset here, but maxDrawTime and maxDrawGap keep their all-time maxima.
		drawPending = false;
		drawCount = 0;
		lastDrawTime = 0;
		currentDrawTime = 0;
		waitingForRender = true;
		renderListener = listener;
		
		sessionCount++;
		renderStartTime = System.currentTimeMillis();

		// The first draw after becoming visible is not counted.
		if (getVisibility() != View.VISIBLE)
			skipFirstDraw = true;

		// Cancel all previous timeout messages. 
		// Restart a new one as render timeout check.
		renderHandler.removeMessages(MSG_RENDER_TIMEOUT);
		// Also drops a check left over from the previous wait, so it can't complete the new
		// listener early.
		renderHandler.removeMessages(MSG_CHECK_RENDER);
		renderHandler.sendEmptyMessageDelayed(MSG_RENDER_TIMEOUT, timeout);

		if (debugLogging) {
			Log.d("EPub3WebView", "Last max draw gap:" + maxDrawGap + ", max total draw time:" + maxDrawTime);
		}
	}
	

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (recordHistory && drawHistory != null) {
			Log.d("EPub3WebView", ">>>>>>>>>>>  Draw History Start <<<<<<<<<<<");
			Log.d("EPub3WebView", "Total Draw Time, Max Draw Gap, Average Draw Gap, Draw Count, Draws History");
			int average;
			int i;
			// Each record becomes one CSV line: total time, max gap, integer average gap, gap
			// count, then each gap.
			for (DrawRecord record : (ArrayList<DrawRecord>) drawHistory) {
				StringBuilder sb = new StringBuilder();
				sb.append(record.totalDrawTime);
				sb.append("," + record.maxDrawGap);
				average = 0;
				for (i = 0; i < record.drawGaps.size(); i++)
					average += (Integer) record.drawGaps.get(i);
				sb.append("," + average / record.drawGaps.size());
				sb.append("," + record.drawGaps.size());
				for (Object gap : record.drawGaps)
					sb.append("," + (Integer) gap);
				Log.d("EPub3WebView", sb.toString());
			}
			Log.d("EPub3WebView", ">>>>>>>>>>>  Draw History End <<<<<<<<<<<");
		}
	}


	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!waitingForRender) return;

		long drawTime = System.currentTimeMillis();
		// The first gap is measured from the wait's start. Example: start 1000, draws at 1040 and
		// 1100 give gaps 40 and 60 and a draw time of 100.
		int drawGap = (int) (drawTime - (lastDrawTime != 0 ? lastDrawTime : renderStartTime));
		currentDrawTime = (int) (drawTime - renderStartTime);
		lastDrawTime = drawTime;
		
		maxDrawTime = Math.max(currentDrawTime, maxDrawTime);
		maxDrawGap = Math.max(drawGap, maxDrawGap);
		if (recordHistory && (currentRecord != null)) {
			currentRecord.drawGaps.add(drawGap);
		}
		
		// A skipped draw still raises drawCount below but does not set drawPending, so it uses up
		// one of the maxDrawCount draws.
		if (skipFirstDraw) {
			if (debugLogging)
				Log.d("EPub3WebView", "onDraw, IGNORE first visible draw");
			skipFirstDraw = false;
		} else {
			if (drawCount < maxDrawCount) {
				drawPending = true;
				// Each counted draw from here on pushes the check back by checkIntervalMs, so it
				// runs only after drawing pauses that long.
				if (drawCount >= minDrawCount) {
					renderHandler.removeMessages(MSG_CHECK_RENDER);
					renderHandler.sendEmptyMessageDelayed(MSG_CHECK_RENDER, checkIntervalMs);
				}
			} else {
				// At the cap, waiting ends at once and an immediate check completes the listener
				// through the !waitingForRender case.
				waitingForRender = false;
				renderHandler.removeMessages(MSG_CHECK_RENDER);
				renderHandler.sendEmptyMessage(MSG_CHECK_RENDER);
			}
		}
		drawnWhileWaiting = false;
		drawCount++;
	}


	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (debugLogging) {
			boolean visible = visibility == View.VISIBLE;
			Log.d("EPub3WebView", "WebView onVisibilityChanged, visible:" + visible);
		}
	}
	
	/**
	 * This swaps the listener without starting a wait; it is called only if a check or timeout
	 * message is already pending.
	 */
	public void setRenderCompleteListener(RenderCompleteListener listener) {
		Log.d("EPub3WebView", "setRenderCompleteListener");

		renderListener = listener;
	}

	/**
	 * Render complete listener interface.
	 */
	public interface RenderCompleteListener{
		/**
		 * Notify the listener that page rendering complete.
		 */
		public void onRenderComplete();
	}

}
