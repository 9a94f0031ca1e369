package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 * Action that deletes a poster image file at the specified path.
 *
 *
 * @param[path] The path on the device storage.
 */
internal class DeletePosterImageFileAction(private val path: String?) : () -> Unit {
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [deletePosterImageFile] $path")

        // The path is logged, then passed unchanged; this call returns nothing, so callers get no
        // result.
        AdobeNativeInterface.deletePosterImageFile(path);
    }
}
