/*
 * Reports when maxTaps taps arrive, each within intervalMillis of the one before, and restarts the
 * count after a longer gap or after a report.
 */
package app.input;

import android.os.SystemClock;

public class MultiTapDetector {
	private int maxTaps;
	private int count;
	private long lastTapTime;
	private int intervalMillis;

	public MultiTapDetector(int maxTaps) {
		this(maxTaps, 500);
	}

	public MultiTapDetector(int maxTaps, int intervalMillis) {
		this.maxTaps = maxTaps;
		this.intervalMillis = intervalMillis;
	}

	public boolean registerTap() {
		long now = SystemClock.uptimeMillis();
		// The gap is measured from the previous tap. Example with maxTaps 3 and 500 ms: taps 400
		// ms apart count 1, 2, 3, and the third returns true.
		if (now - lastTapTime < intervalMillis) {
			count++;
		} else {
			count = 1;
		}
		lastTapTime = now;

		if (count >= maxTaps) {
			count = 0;
			return true;
		}

		return false;
	}
}
