/*
 * Click handler that shows or hides a Video's controller through the static
 * Video.toggleController.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class VideoControllerClickListener implements View.OnClickListener {
	private Video video;
	
	VideoControllerClickListener( Video wwVideo ) {
		video = wwVideo;
	}

	@Override
	public void onClick(View v) {
		FlipViewer.logDebug( "Video", "Controller#onClick()" );
		Video.toggleController(video);
	} // onClick()

}
