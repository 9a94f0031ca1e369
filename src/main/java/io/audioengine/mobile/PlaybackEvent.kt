/*
 * Holds one playback status or error report from the engine's event stream. The base fields id,
 * isError, code and message are overridden from AudioEngineEvent, and the content, chapter,
 * progress, buffering and speed fields are added. Every property has a default, so a sender can
 * set only the fields that matter. The numeric fields default to 0 and speed to 1.0f, not null.
 * Status codes use 50000–50010 and error codes start at 51000.
 */
package io.audioengine.mobile

data class PlaybackEvent(override val id: String? = null,
                         override val isError: Boolean = false,
                         override val code: Int? = null,
                         override val message: String? = null,
                         val shortMessage: String? = null,
                         val content: Content? = null,
                         val chapter: Chapter? = null,
                         val position: Long? = 0L,
                         val duration: Long? = 0L,
                         val bufferedPosition: Long? = 0L,
                         val bufferedPercentage: Int? = 0,
                         val speed: Float? = 1.0f,
                         val isStreaming: Boolean? = true) : AudioEngineEvent() {

    companion object {

        /**
         * Listed before PLAYBACK_STARTED but numbered 50001.
         */
        const val CHAPTER_PLAYBACK_COMPLETED = 50001

        const val PLAYBACK_STARTED = 50000

        const val PLAYBACK_ENDED = 50002

        const val PLAYBACK_PAUSED = 50003

        const val PLAYBACK_STOPPED = 50004

        const val PLAYBACK_PREPARING = 50005

        const val PLAYBACK_BUFFERING_STARTED = 50006

        const val PLAYBACK_BUFFERING_ENDED = 50007

        const val SEEK_COMPLETE = 50008

        const val PLAYBACK_PROGRESS_UPDATE = 50009

        const val PLAYBACK_RATE_CHANGE = 50010

        /**
         * Error codes have gaps: 51015, 51018 and 51030–51032 follow 51001.
         */
        const val UNKNOWN_PLAYBACK_ERROR = 51000

        const val AUDIO_FORMAT_ERROR = 51001

        const val ERROR_PREPARING_PLAYER = 51018

        const val UNABLE_TO_ACQUIRE_AUDIO_FOCUS = 51015

        const val NO_CURRENT_CONTENT = 51030

        const val NO_CURRENT_CHAPTER = 51031

        const val AUDIO_SEEK_ERROR = 51032
    }

}
