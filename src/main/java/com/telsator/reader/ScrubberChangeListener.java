/*
 * Moves the gallery while the user drags the scrubber.
 */
package com.telsator.reader;

import android.widget.SeekBar;

final class ScrubberChangeListener implements SeekBar.OnSeekBarChangeListener{
	private FlipViewer owner;
	ScrubberChangeListener(FlipViewer v){
		owner = v;
	}
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Progress set by code, such as syncSelection or gallery item selection, is ignored, so
		// the gallery is not moved back in a loop.
		if(fromUser){
			if(owner.scrubProgress < progress){
				owner.setGalleryPosition(progress, true);
			}
			else if(owner.scrubProgress > seekBar.getProgress()){
				owner.setGalleryPosition(progress, true);
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		// Remembers where the drag began; it is reset to 0 when the drag ends.
		owner.scrubProgress = seekBar.getProgress();
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		owner.scrubProgress = 0;
		
	}
}
