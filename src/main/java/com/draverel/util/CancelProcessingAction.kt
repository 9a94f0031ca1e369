package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that cancels any processing activities on the drawing window
 *
 * @constructor Creates a new cancel processing action.
 */
internal object CancelProcessingAction : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [cancelProcessing] ")
        // Stateless singleton with no arguments, so repeated invocations issue identical cancel
        // requests.
        AdobeNativeInterface.cancelProcessing()
    }
}
