package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class FastForwardListener implements View.OnClickListener {
	private Video cb;
	
	FastForwardListener( Video wwVideo ) {
		cb = wwVideo;
	}

	@Override
	public void onClick(View v) {
		FlipViewer.logDebug( "Video", "FastForward#onClick()" );
        int current = cb.player.getCurrentPosition();
        Video.seekTo(cb,  current + 5000 );
        cb.updateTimer.scheduleHide();
	} // onClick()

}
