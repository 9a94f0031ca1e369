/*
 * Callback for code that reacts when ObsaTor mode switches on or off.
 */
package com.lorvoro.lib.epdcommon.view

interface EpdObsaTorModeInterface {
    fun onObsaTorStateChanged(isObsaTorModeOn: Boolean)
}
