/*
 * Carries one download-related event to subscribers. The id and code fields can be reassigned
 * after construction, while every other field is fixed. The percentages default to 0 and content
 * and chapter default to null, so an event can be sent with just a code. The companion object
 * holds the integer values stored in code.
 */
package io.audioengine.mobile

/**
 * The four overridden fields fill the AudioEngineEvent contract. Content, chapter and the two
 * percentages add download detail on top of it.
 */
data class DownloadEvent(override var id: String? = null,
                override val isError: Boolean = false,
                override var code: Int? = null,
                override val message: String? = null,
                val content: Content? = null,
                val chapter: Chapter? = null,
                val chapterPercentage: Int = 0,
                val contentPercentage: Int = 0) : AudioEngineEvent() {

    /**
     * Codes are plain Ints with no enum check, so each value must stay distinct. The listed order
     * differs from the numeric order: CHAPTER_MOVE_COMPLETE is 40202 and CONTENT_MOVE_COMPLETE is
     * 40203.
     */
    companion object {
        const val UNKNOWN_DOWNLOAD_ERROR = 41000
        const val UNKNOWN_DOWNLOAD_ACTION = 41002
        const val ERROR_DOWNLOADING_FILE = 41021
        const val CHAPTER_ALREADY_DOWNLOADED = 41003
        const val CHAPTER_ALREADY_DOWNLOADING = 41004
        const val NOT_ENOUGH_SPACE_ERROR = 41005
        const val IO_ERROR = 41006
        const val DOWNLOAD_PROGRESS_UPDATE = 42000
        const val DOWNLOAD_STARTED = 40000
        const val CONTENT_DOWNLOAD_COMPLETED = 40001
        const val CHAPTER_DOWNLOAD_COMPLETED = 40002
        const val DOWNLOAD_PAUSED = 40003
        const val DOWNLOAD_CANCELLED = 40004
        const val DELETE_COMPLETE = 40005
        const val DELETE_ALL_CONTENT_COMPLETE = 40006
        const val CONTENT_MOVE_STARTED = 40200
        const val CONTENT_MOVE_PROGRESS = 40201
        const val CONTENT_MOVE_COMPLETE = 40203
        const val CHAPTER_MOVE_COMPLETE = 40202
        const val CONTENT_MOVE_ERROR = 40204
    }
}
