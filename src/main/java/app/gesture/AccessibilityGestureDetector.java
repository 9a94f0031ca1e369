/*
 * Routes reader touch events through two detectors and turns the gestures they report into reading
 * actions. A custom tap detector sees each event first, and the platform GestureDetector gets only
 * the events it declines. A consumed tap switches gestures off and queues message 0 on a
 * main-looper handler, which switches them back on after the configured delay. Three- and
 * four-finger horizontal flings step by sentence or word. A confirmed single tap either toggles a
 * bookmark, when it lands on the bookmark image, or toggles accessibility mode and speech
 * synthesis.
 */
package app.gesture;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.activities.ReaderActivity;

import app.resources3.StringResources2;

import reader.speech.SpeechAddOn;

import app.reader.ReadingProgress;

public class AccessibilityGestureDetector implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener, TapGestureDetector.OnGestureListener, TapGestureDetector.DoubleTapListener {

	private final Context context;
	private final GestureDetector gestureDetector;
	private final TapGestureDetector touchDispatcher;
	private final AccessibilityManager2 readerController;
	private final Handler handler;
	
	private boolean gestureEnabled = true;
	
	public AccessibilityGestureDetector(final Context context) {
		this.context = context;
		
		// The same main-looper handler goes to both detectors, so the re-enable message sets
		// gestureEnabled on the UI thread.
		this.handler = new GestureEnableHandler(Looper.getMainLooper());
		this.touchDispatcher = new TapGestureDetector(context, this, handler);
		this.gestureDetector = new GestureDetector(context, this, handler, true);
		// The context must be a ReaderActivity, or this cast throws ClassCastException.
		this.readerController = ((ReaderActivity) context).getNavigationHelper();
	}
	
	/*
	 * Handles taps on the bookmark region
	 */
	private boolean handleBookmarkClick(MotionEvent ev) {
		final ReaderActivity a = (ReaderActivity) context;
		final View v = a.getBookmarkImage();
		
		// Compare the touch point against the bookmark view's bounds
		final int top = v.getTop();
		final int bottom = v.getBottom();
		final int left = v.getLeft();
		final int right = v.getRight();
		final int touchedX = (int) ev.getX();
		final int touchedY = (int) ev.getY();
		Log.d("AccessibilityGestureDetector", "handleBookmarkClick: touched (" + touchedX + ", " + touchedY + ")");
		Log.d("AccessibilityGestureDetector", "handleBookmarkClick: bookmark region (" + top + ", " + bottom + ", " + left + ", " + right + ")");
		
		// Both edges count as inside, so for a view spanning left 0 to right 50, a tap at x = 50
		// hits.
		if (touchedX >= left && touchedX <= right) {
			if (touchedY >= top && touchedY <= bottom) {
				// The bookmark work is posted to the UI thread, and the tap is reported as handled
				// even if the current page later turns out to be null.
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final Integer currentPage = ReadingProgress.getInstance().getCurrentPage();
						// contentOffset is the current page itself, so the null check below really
						// tests only currentPage.
						final Integer contentOffset = currentPage;
						
						if (currentPage != null && contentOffset != null) {
							final Resources res = a.getResources();
							String speakMsg = res.getString(StringResources2.cnp_add_bookmark);
							
							// Search mode is closed first so the bookmark change happens in plain
							// reading.
							if (a.isSearchBarMode()) {
								a.getAddOnManager().closeMenu(7);
								a.restorePureReading();
							}
							
							a.setAnnotationBusy(true);
							
							a.getPagerView().clearAllHighlightSelection();
							
							// An existing bookmark on the page is removed and the spoken message
							// changes to the remove text. Otherwise a bookmark is added and the
							// add message stays.
							if (a.getLookupWordsManager().hasBookmarkOnPage(currentPage)) {
								a.getLookupWordsManager().removeBookmark(a.getEan(), contentOffset);
								a.animatePageTurn(false);
								
								speakMsg = res.getString(StringResources2.cnp_remove_bookmark);
							} else {
								a.getLookupWordsManager().addBookmark(a.getEan(), contentOffset);
								a.animatePageTurn(true);
							}
							
							// Inform user which action was taken
							readerController.getSpeaker().speak(speakMsg);
						}
					}
				});
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns true when the event should be hidden from other handlers.
	 */
	public boolean handleTouch(final MotionEvent ev) {
		boolean consumed = false;
		
		if (touchDispatcher.onTouchEvent(ev)) {
			gestureEnabled = false;
			// Each consumed tap replaces any pending message, so gestures come back only after the
			// delay has elapsed since the latest consumed tap.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, GestureConfig.getGestureDelayMillis());
		} else {
			gestureDetector.onTouchEvent(ev);
		}
		
		// Events count as consumed in menu or auto mode, or while gestures are off. For example,
		// after a consumed tap at 0 ms with the 4000 ms delay, every later event returns true
		// until message 0 arrives.
		if (readerController.isMenuMode() || readerController.isAutoMode() || !gestureEnabled) {
            consumed = true;
        }
		
		return consumed;
	}
	
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling2(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, int orientation) {
		boolean consumed = false;
			
		Log.d("AccessibilityGestureDetector", "multiTouchOnFling: Pointer count = " + e2.getPointerCount() + ", velocityX = " + velocityX + ", velocityY = " + velocityY);
		
		// In manual accessibility mode every fling is consumed, even when the finger count or
		// speed triggers nothing. For example, three fingers at velocityX 1200 move to the next
		// sentence, while at -800 nothing moves.
		if (readerController.isAccessibilitySettingOn() && readerController.isManualMode()) {
			if (e2.getPointerCount() == 3) {
				if (velocityX > GestureConfig.getFlingVelocityThreshold()) {
					this.readerController.moveToNextSentence();
				} else if (velocityX < -GestureConfig.getFlingVelocityThreshold()) {
					this.readerController.moveToPrevSentence();
				}
			} else if (e2.getPointerCount() == 4) {
				if (velocityX > GestureConfig.getFlingVelocityThreshold()) {
					this.readerController.moveToNextWord();
				} else if (velocityX < -GestureConfig.getFlingVelocityThreshold()) {
					this.readerController.moveToPrevWord();
				}
			}
			consumed = true;
		}
		
		return consumed;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTap2(MotionEvent e1, int tapCount) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent2(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown2(MotionEvent e) {
		return false;
	}
	
	@Override
	public void onShowPress2(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp2(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll2(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress2(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
	
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		Log.d("AccessibilityGestureDetector", "onSingleTapConfirmed");
		
		// A tap on the bookmark counts only in manual mode. Any other tap toggles the mode, and
		// the method still returns false.
		if (readerController.isAccessibilitySettingOn()) {
			if (readerController.isManualMode() && handleBookmarkClick(e)) {
				return true;
			}
			
			// tap gesture
			boolean stateChanged = readerController.toggleAccessibilityMode();
			final ReaderActivity a = (ReaderActivity) context;
			// Synthesis is toggled only when the mode really changed, and the current add-on must
			// be a SpeechAddOn for this cast to succeed.
			if (stateChanged && a.getAddOnManager().getCurrentAddOn() != null) {
				((SpeechAddOn) a.getAddOnManager().getCurrentAddOn()).toggleTextSynthesis();
			}
		}
		
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed2(MotionEvent e) {
		return false;
	}

	// handler to acknowledge gesture event
	private class GestureEnableHandler extends Handler {
		GestureEnableHandler(Looper looper) {
			super(looper);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// Only message 0 is expected here. Any other message throws.
			switch (msg.what) {
				case 0: {
					gestureEnabled = true;
					Log.d("AccessibilityGestureDetector", "handleMessage: ENABLE_GESTURE");
					break;
				}
				default: 
					throw new RuntimeException("Unknown message " + msg);
			}
		}
	}
}
