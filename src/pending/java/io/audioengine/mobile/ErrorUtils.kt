package io.audioengine.mobile

import ai.r_2
import fi.a_2
import wd.t_2

class ErrorUtils : AEKoinComponent() {
	// Resolved lazily from the root Koin scope
	val moshi: t_2 by lazy(LazyThreadSafetyMode.NONE) {
		getKoin().d().i().d<t_2>(t_2::class, null, null)
	}

	fun getAudioEngineException(response: r_2<*>): AudioEngineException? {
		// A null body throws at !!, and any parse failure is caught too. Callers get null instead
		// of an exception.
		try {
			val jsonAdapter = moshi.c(AudioEngineException::class.java)
			return jsonAdapter.fromJson(response.d()!!.source()) as AudioEngineException?

		} catch (e: Exception) {
			a_2.a("Exception: %s", e.message)
			return null
		}
	}
}
