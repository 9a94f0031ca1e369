package io.audioengine.mobile

/**
 * Told by ProgressResponseBody how far a chapter's download has read.
 */
internal interface ProgressListener {
    fun update(download: Download, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean)
}
