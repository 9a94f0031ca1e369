/*
 * Shows the soft keyboard, then hides it from the activity's window, retrying the hide once, and
 * runs an optional callback when that settles. show() queues a one-second timeout message and an
 * immediate hide message on a main-looper handler. Each hide result reaches the receiver, which
 * either schedules the callback after delayMillis or queues another hide 200 ms later. The timeout
 * and the receiver path share runDismissCallback, which clears the callback so it runs at most
 * once.
 */
package app.input;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;
import android.view.inputmethod.InputMethodManager;

public class KeyboardToggler {
	private Activity activity;
	private InputMethodManager inputMethodManager;
	private Handler handler;
	private Runnable dismissCallback;
	private ResultReceiver resultReceiver;
	/**
	 * Counts hide results over the life of this object and is not reset, so once two results have
	 * arrived every later result takes the callback path.
	 */
	private int attempts;
	/**
	 * Delay before the callback after a settled hide; it is 0 when setDelayMillis is never called.
	 */
	private int delayMillis;

	public KeyboardToggler(Activity activity) {
		this(activity, null);
	}

	public KeyboardToggler(Activity activity, Runnable dismissCallback) {
		this.activity = activity;
		this.dismissCallback = dismissCallback;
		if (activity == null) {
			throw new IllegalArgumentException();
		}

		inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager == null) {
			throw new IllegalArgumentException();
		}

		handler = new HideHandler();
		// The receiver is bound to the same handler, so result callbacks run on the main thread
		// alongside the hide and timeout messages.
		resultReceiver = new RetryReceiver(handler);
		attempts = 0;
	}

	private void runDismissCallback() {
		if (dismissCallback != null) {
			dismissCallback.run();
			dismissCallback = null;
		}
	}

	/**
	 * Toggles the soft keyboard, then asks to hide it from the activity's window.
	 * The dismiss callback runs once hiding has settled, or after one second at the latest.
	 */
	public void show() {
		if (inputMethodManager != null) {
			inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		}
		// Message 0 is the one-second fallback that runs the callback even if no hide result
		// arrives; message 1 asks for the hide right away.
		handler.sendEmptyMessageDelayed(0, 1000);
		handler.sendEmptyMessage(1);
	}

	public KeyboardToggler setDelayMillis(int delay) {
		delayMillis = delay;

		return this;
	}

	private class HideHandler extends Handler {
		private HideHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
				runDismissCallback();
			} else if (message.what == 1) {
				inputMethodManager.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0, resultReceiver);
			}
		}
	}

	private class RetryReceiver extends ResultReceiver {
		public RetryReceiver(Handler h) {
			super(h);
		}

		@Override
		protected void onReceiveResult(int resultCode, Bundle data) {
			attempts++;
			// Example: a first result other than hidden sets attempts to 1 and schedules a retry;
			// the second result, whatever its code, runs the callback after delayMillis.
			if (attempts >= 2 || resultCode == InputMethodManager.RESULT_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						runDismissCallback();
					}
				}, delayMillis);
			} else {
				handler.sendEmptyMessageDelayed(1, 200);
			}
		}
	}

}
