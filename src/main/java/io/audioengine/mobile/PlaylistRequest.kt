package io.audioengine.mobile

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * @suppress
 * A class for holding information needed to request a playlist for a book from the API.
 */
@JsonClass(generateAdapter = true)
data class PlaylistRequest(
    @Json(name = "license_id")
    val license: String?,
    @Json(name = "encryption_chunk_size")
    val chunkSize: Int?)
