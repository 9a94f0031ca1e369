/*
 * Hides a Video's controller three seconds after scheduleHide, posted on the video's handler.
 * Calling scheduleHide again restarts the delay, and cancelHide drops a pending hide.
 */
package com.telsator.reader.dmobjects;

import com.telsator.reader.FlipViewer;

final class ControlsHider implements Runnable {
	private Video owner;
	
	ControlsHider( Video wwVideo ) {
		owner = wwVideo;
	} // ControlsHider()

	public void scheduleHide() {
		cancelHide();
		owner.handler.postDelayed( this, 3000 );
	} // scheduleHide()

	public void cancelHide() {
		owner.handler.removeCallbacks( this );
	} // cancelHide()

	@Override
	public void run() {
		FlipViewer.logDebug( "Video", "ControlsHider#run()" );
		owner.hideController();
	} // run()

}
