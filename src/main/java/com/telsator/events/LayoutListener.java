package com.telsator.events;

/**
 * @hide
 */
public interface LayoutListener {

	/** The layout of the corresponding view has been changed.
	 *
	 * @param isFullScreen the new layout state
	 */
	void onLayoutChanged(boolean isFullScreen);
}
