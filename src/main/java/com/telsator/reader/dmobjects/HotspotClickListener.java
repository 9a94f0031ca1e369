/*
 * Click handler that deactivates the hotspot held as pageInfo in an ActiveArea, passing false.
 * When no pageInfo is set, it only logs and returns.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

import com.telsator.reader.FlipViewer;

final class HotspotClickListener implements View.OnClickListener {
	private ActiveArea activeArea;
	
	HotspotClickListener(ActiveArea activeArea) {
		this.activeArea = activeArea;
	} // HotspotClickListener()

	@Override
	public void onClick(View v) {
		// Deactivate the hotspot
		if (activeArea.pageInfo == null) {
			FlipViewer.logDebug( "ActiveArea", "Hotspot is not set in ActiveArea" );
			return;
		}
		activeArea.pageInfo.deactivate(false);
	}
}
