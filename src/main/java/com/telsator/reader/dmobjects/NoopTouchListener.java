/*
 * Touch listener that consumes every event by returning true, so touches go no further.
 */
package com.telsator.reader.dmobjects;

import android.view.MotionEvent;
import android.view.View;

final class NoopTouchListener implements View.OnTouchListener {

	NoopTouchListener() {
	} // NoopTouchListener()

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	} // onTouch()

}
