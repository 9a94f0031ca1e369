package io.audioengine.mobile

import wd.e_2
import wd.g_2

/**
 * Audio key and its date.
 */
@g_2(generateAdapter = true)
data class AudioKey(
  @e_2(name = "audio_key") val audioKey: String? = null,
  @e_2(name = "audio_date") val audioDate: String? = null
)
