/*
 * Coil listener that deletes its file when the request fails, ignoring any exception from the
 * delete; start, success and cancel do nothing.
 */
package com.lorvoro.productview

import java.io.File
import coil.request.ImageRequest
import coil.request.ImageResult

internal class CacheDeleteListener(private val file: File) : ImageRequest.Listener {

    override fun onStart(request: ImageRequest) {
    }

    override fun onError(request: ImageRequest, throwable: Throwable) {
        try {
            file.delete()
        } catch (ignore: Exception) {
        }
    }

    override fun onSuccess(request: ImageRequest, metadata: ImageResult.Metadata) {
    }

    override fun onCancel(request: ImageRequest) {
    }
}
