package io.audioengine.mobile

/**
 * Told by MoveProgressSource how far a chapter's file has been copied to a new audio root.
 */
interface MoveProgressListener {
    fun update(content: Content, chapter: Chapter, bytesRead: Long, contentLength: Long, done: Boolean)
}
