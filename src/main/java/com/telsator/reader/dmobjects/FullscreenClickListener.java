/*
 * Click handler for a Video's fullscreen control: it calls updateTimer.scheduleHide() and then
 * switches full screen through Video.toggleFullScreen.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class FullscreenClickListener implements View.OnClickListener {

	private Video video;

	FullscreenClickListener(Video video) {
		this.video = video;
	}

	@Override
	public final void onClick(View view) {
		FlipViewer.logDebug("Video", "Fullscreen#onClick()");
		video.updateTimer.scheduleHide();
		Video.toggleFullScreen(video);
	}
}
