package com.draverel.util

/**
 * Action that loads the Adobe SDK library
 * for its usage in the engine
 *
 * @constructor Creates a new load library action.
 */
internal object LoadLibraryAction : () -> Unit {
    override fun invoke() {
        // Unlike the other actions, this one logs nothing before the native call.
        AdobeNativeInterface.loadLibrary()
    }
}
