/*
 * Seek bar listener that turns user drags on the progress bar into seeks on a Video's player.
 */
package com.telsator.reader.dmobjects;

import android.widget.SeekBar;

import com.telsator.reader.FlipViewer;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	private Video video;

	ProgressSeekListener(Video video) {
		super();
		this.video = video;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		FlipViewer.logDebug("Video", "ProgressBar#onProgressChanged(" + progress + ")");
		// Progress set from code (fromUser false) is ignored, and so is any change when there is
		// no player.
		if (fromUser && video.player != null) {
			// Progress is read as a percentage of the duration: progress 25 with a duration of
			// 200000 gives a target position of 50000.
			int duration = (int) ((double) progress / 100.0 * (double) video.player.getDuration());
			Video.seekTo(video, duration);
			video.updateTimer.scheduleHide();
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
