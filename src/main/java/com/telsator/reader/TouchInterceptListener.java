/*
 * Consumes every touch on the popup root, and on each press asks ancestors not to intercept the
 * gesture.
 */
package com.telsator.reader;

import android.view.MotionEvent;
import android.view.View;

final class TouchInterceptListener implements View.OnTouchListener {
	@Override
	public final boolean onTouch(View v, MotionEvent e){
		if (e.getAction() == MotionEvent.ACTION_DOWN){
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		return true;
	}
}
