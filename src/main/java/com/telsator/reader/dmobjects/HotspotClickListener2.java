/*
 * Click handler on a hotspot image that toggles it, closing it as non-sticky when active and
 * otherwise activating it without saved state.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

final class HotspotClickListener2 implements View.OnClickListener {

	private Hotspot hotspot;

	HotspotClickListener2(Hotspot hotspot) {
		super();
		this.hotspot = hotspot;
	}

	@Override
	public final void onClick(View view) {
		boolean isActive = hotspot.active;
		if (isActive) {
			hotspot.deactivate(false);
		} else {
			hotspot.activate(null);
		}
	}
}
