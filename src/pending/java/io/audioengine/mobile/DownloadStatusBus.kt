package io.audioengine.mobile

import subject.c
import subject.g_2
import rx.Observable

class DownloadStatusBus {
    private val bus = g_2(c.a<DownloadStatus>())

    fun send(o: DownloadStatus) {
        bus.call(o)
    }

    /**
     * The bus is returned with no subscribeOn. Subscribers run on whichever thread subscribes.
     */
    fun toObserverable(): Observable<DownloadStatus> { return bus }

    fun hasObservers(): Boolean {
        return bus.hasObservers()
    }
}
