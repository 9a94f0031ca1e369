package com.telsator.events;

/** Listener that is notified when the corresponding view is toggled.
 *
 */
public interface ToggleListener {

	/** The corresponding view has been toggled.
     * @param hidden the new toggle state
     */
    void onToggled(boolean hidden);
}
