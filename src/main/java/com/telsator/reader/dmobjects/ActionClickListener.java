/*
 * Click handler that closes the hotspot linked to a CloseButtonObject, passing the button's
 * iconShown flag as the sticky argument of Hotspot.deactivate.
 */
package com.telsator.reader.dmobjects;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {

	// fields
    private CloseButtonObject owner;

	// constructors
    ActionClickListener(CloseButtonObject obj) {
		super();
        owner = obj;
	}

	// methods
	@Override
	public final void onClick(View view) {
        owner.hotspot.deactivate(owner.iconShown);

	}

}
