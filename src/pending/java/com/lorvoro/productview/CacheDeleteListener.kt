package com.lorvoro.productview

import java.io.File
import request.Request
import request.Result2

internal class CacheDeleteListener(private val file: File) : Request.Listener {

    override fun onStart(request: Request) {
    }

    /**
     * Only a failed request removes the file. Success and cancel keep it, and delete errors are
     * ignored.
     */
    override fun onError(request: Request, throwable: Throwable) {
        try {
            file.delete()
        } catch (ignore: Exception) {
        }
    }

    override fun onSuccess(request: Request, metadata: Result2.Metadata) {
    }

    override fun onCancel(request: Request) {
    }
}
