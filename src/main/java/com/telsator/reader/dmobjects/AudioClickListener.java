/*
 * Click handler for an AudioObject that stops the player when it is playing and otherwise hands
 * the click to the object's onGestureEnd.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;
import com.telsator.reader.media.PlaybackController;

final class AudioClickListener implements View.OnClickListener {

	private AudioObject control;

	AudioClickListener(AudioObject control) {
		super();
		this.control = control;
	}

	@Override
	public final void onClick(View view) {
		FlipViewer.logDebug("Audio", "onClick()");
		PlaybackController audioPlayer = control.audioPlayer;
		// A missing player also takes the else branch.
		if(audioPlayer != null && audioPlayer.isPlaying() == true){
			control.audioPlayer.stop();
		}else{
			control.onGestureEnd();
		}
	}
}
