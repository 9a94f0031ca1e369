/*
 * A touch listener that reports every touch event as handled.
 */
package com.telsator.reader.dmobjects;

import android.view.MotionEvent;
import android.view.View;

final class ConsumingTouchListener implements View.OnTouchListener {

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		return true;
	}
}
