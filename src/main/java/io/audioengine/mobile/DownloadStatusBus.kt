/*
 * Relays DownloadStatus values through a thread-serialized PublishSubject, with no replay.
 * toObserverable returns the subject itself and applies no scheduler.
 */
package io.audioengine.mobile

import subject.PublishSubject
import subject.SerializedSubject
import rx.Observable

class DownloadStatusBus {
    private val bus = SerializedSubject(PublishSubject.create<DownloadStatus>())

    fun send(o: DownloadStatus) {
        bus.call(o)
    }

    fun toObserverable(): Observable<DownloadStatus> { return bus }

    fun hasObservers(): Boolean {
        return bus.hasObservers()
    }
}
