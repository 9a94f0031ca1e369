/*
 * Reads the error body of a failed Retrofit response into an AudioEngineException, using the Moshi
 * instance held by Koin.
 */
package io.audioengine.mobile

import retrofit2.Response
import timber.log.Timber
import com.squareup.moshi.Moshi

class ErrorUtils : AEKoinComponent() {
	// Resolved lazily from the root Koin scope
	val moshi: Moshi by lazy(LazyThreadSafetyMode.NONE) {
		getKoin().get<Moshi>()
	}

	fun getAudioEngineException(response: Response<*>): AudioEngineException? {
		// Any failure is logged and null is returned, so callers must handle null. Failures
		// include a missing error body hitting !! and JSON that Moshi cannot parse.
		try {
			val jsonAdapter = moshi.adapter(AudioEngineException::class.java)
			return jsonAdapter.fromJson(response.errorBody()!!.source()) as AudioEngineException?

		} catch (e: Exception) {
			Timber.d("Exception: %s", e.message)
			return null
		}
	}
}
