package com.lorvoro.productview

import com.bn.nook.app.NookApplication
import network.NetworkClient

internal object ImageLoaderProvider : () -> NetworkClient {

    /**
     * Builds a new NetworkClient on every call, so callers should keep the result.
     */
    override fun invoke(): NetworkClient {
        val ctx = NookApplication.getContext()
        return NetworkClient.Builder(ctx).build2()
    }
}
