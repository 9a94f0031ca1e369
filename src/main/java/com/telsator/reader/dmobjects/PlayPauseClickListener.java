/*
 * Click handler for a Video's play/pause control: it toggles playback through
 * Video.togglePlayPause, then calls updateTimer.scheduleHide().
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class PlayPauseClickListener implements View.OnClickListener {

	private Video video;

	PlayPauseClickListener(Video video) {
		super();
		this.video = video;
	}

	@Override
	public final void onClick(View view) {
		FlipViewer.logDebug("Video", "PlayPause#onClick()");
		Video.togglePlayPause(video);
		video.updateTimer.scheduleHide();
	}
}
