package io.audioengine.mobile

import subject.c
import subject.g_2
import rx.Observable
import rx.schedulers.Schedulers

class DownloadEventBus {
	private val bus = g_2(c.a<DownloadEvent>())

	fun send(o: DownloadEvent) {
		bus.call(o)
	}

	/**
	 * Subscriptions are moved to Schedulers.io(). DownloadStatusBus does not do this.
	 */
	fun toObserverable(): Observable<DownloadEvent> { return bus.subscribeOn(Schedulers.io()) }

	fun hasObservers(): Boolean {
		return bus.hasObservers()
	}
}
