/*
 * Passes each object sent to every current subscriber of one relay; the serialized wrapper lets
 * send be called from several threads.
 */
package io.audioengine.mobile

import com.jakewharton.rxrelay.PublishRelay
import com.jakewharton.rxrelay.SerializedRelay
import rx.Observable

/**
 * Internal class for sending requests to multiple observables.
 */
internal class RequestBus {

    private val subject = SerializedRelay(PublishRelay.create<Any>())

    fun hasObservers(): Boolean {
        return subject.hasObservers()
    }

    fun send(o: Any) {
        subject.call(o)
    }

    fun toObserverable(): Observable<Any> {
        return subject
    }
}
