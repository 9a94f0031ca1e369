/*
 * Click handler that moves a Video's playback 5000 ms past the player's current position and then
 * restarts the controller's hide delay.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class FastForwardListener implements View.OnClickListener {
	private Video video;
	
	FastForwardListener( Video wwVideo ) {
		video = wwVideo;
	}

	@Override
	public void onClick(View v) {
		FlipViewer.logDebug( "Video", "FastForward#onClick()" );
        int current = video.player.getCurrentPosition();
        // For example, a position of 42000 ms seeks to 47000 ms.
        Video.seekTo(video,  current + 5000 );
        video.updateTimer.scheduleHide();
	} // onClick()

}
