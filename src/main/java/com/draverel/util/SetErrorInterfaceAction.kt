package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that sets the error interface of the engine
 *
 * @constructor Creates a new set error interface action.
 */
internal class SetErrorInterfaceAction(private val errorInterface: ErrorInterface?) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]     [ENGINE]        [setErrorInterface]")
        // The action holds the interface until invoked, then hands that same reference to the
        // engine.
        AdobeNativeInterface.setErrorInterface(errorInterface)
    }
}
