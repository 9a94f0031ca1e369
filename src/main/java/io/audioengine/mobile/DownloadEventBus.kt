/*
 * Broadcasts DownloadEvents through a PublishSubject wrapped for thread-safe sends, so events sent
 * before a subscription are not replayed.
 */
package io.audioengine.mobile

import subject.PublishSubject
import subject.SerializedSubject
import rx.Observable
import rx.schedulers.Schedulers

class DownloadEventBus {
	private val bus = SerializedSubject(PublishSubject.create<DownloadEvent>())

	fun send(o: DownloadEvent) {
		bus.call(o)
	}

	/**
	 * Only the subscription runs on the io scheduler. Delivery stays on the thread that called
	 * send.
	 */
	fun toObserverable(): Observable<DownloadEvent> { return bus.subscribeOn(Schedulers.io()) }

	fun hasObservers(): Boolean {
		return bus.hasObservers()
	}
}
