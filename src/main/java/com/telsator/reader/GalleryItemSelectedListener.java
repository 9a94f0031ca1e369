package com.telsator.reader;

import android.view.View;
import android.widget.AdapterView;

/**
 * Keeps the scrubber in step with the gallery. Attached only when the scrubber is enabled, since
 * scrubber is otherwise null.
 */
final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener{
	private FlipViewer owner;
	GalleryItemSelectedListener(FlipViewer v){
		owner = v;
	}
	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		//If there is a scrubber then we need to set the progress/position of the scrubber
		owner.scrubber.setProgress(position);		
	}
	@Override
	public final void onNothingSelected(AdapterView<?> parent) {
		// intentionally empty
	}

}
