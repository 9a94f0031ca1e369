/*
 * Click handler on a Video's initial display: it hides the display, creates the video view on
 * first use, enters full screen when the video's fullScreen flag is set, then starts playback.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class InitialPlayClickListener implements View.OnClickListener {

	private Video video;

	InitialPlayClickListener(Video video) {
		super();
		this.video = video;
	}

	@Override
	public final void onClick(View view) {
		FlipViewer.logDebug("Video", "InitialDisplay#onClick()");
		video.hideInitialContainer();
		if (video.videoView == null) {
			video.createVideoView();
		}
		if (video.fullScreen == true) {
			video.enterFullScreen();
		}
		video.startPlayback();
	}
}
