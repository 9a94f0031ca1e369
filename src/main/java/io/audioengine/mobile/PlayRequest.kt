package io.audioengine.mobile

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The object used to start playback.
 */
@Parcelize
data class PlayRequest(
    /**
     * The user's license identifier
     */
    val license: String,

    /**
     * The contentId of the content to play
     */
    val contentId: String,

    /**
     * The specific part of the content to play
     */
    val part: Int,

    /**
     * The specific chapter of the content to play
     */
    val chapter: Int,

    /**
     * The position to start playback at
     */
    val position: Long = 0,

    /**
     * The playback speed
     */
    val speed: Float = 1.0f,

    /**
     * Optional (default false) boolean to specify if the content should be played from
     * cellular or not.
     */
    val restrictToWifi: Boolean? = false
) : Parcelable
