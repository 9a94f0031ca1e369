package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class HotspotClickListener implements View.OnClickListener {
	private ActiveArea cb;
	
	HotspotClickListener(ActiveArea activeArea) {
		cb = activeArea;
	} // HotspotClickListener()

	@Override
	public void onClick(View v) {
		// Deactivate the hotspot
		if (cb.pageInfo == null) {
			FlipViewer.logDebug( "ActiveArea", "Hotspot is not set in ActiveArea" );
			return;
		}
		cb.pageInfo.deactivate(false);
	}
}
