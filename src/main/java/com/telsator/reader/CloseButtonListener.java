package com.telsator.reader;

import android.view.View;

/**
 * The CloseButtonListener is used in {@link FlipViewer} to listen for events
 * that occur if the close button is selected by a user.
 */
final class CloseButtonListener implements View.OnClickListener
{
	private FlipViewer owner;
	/**
	 * Constructs the CloseButtonListener
	 * @param v The {@link FlipViewer} owner of this CloseButtonListener
	 */
	CloseButtonListener(FlipViewer v)
	{
		owner = v;
	}
	/**
	 * Hides the owner {@link FlipViewer}
	 */
	@Override
	public final void onClick(View v)
	{
		FlipViewer.logDebug("FlipViewer","Flipviewer close button clicked.");
		// hide() also unregisters the download listener and does nothing when the viewer is
		// already hidden.
		owner.hide();
	}
}
