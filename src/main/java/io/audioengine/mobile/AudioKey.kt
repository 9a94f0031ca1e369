package io.audioengine.mobile

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Audio key and its date.
 */
@JsonClass(generateAdapter = true)
data class AudioKey(
  @Json(name = "audio_key") val audioKey: String? = null,
  @Json(name = "audio_date") val audioDate: String? = null
)
