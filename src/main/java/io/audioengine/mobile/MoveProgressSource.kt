/*
 * Wraps an okio Source so that reads during a chapter file move also report progress to a
 * listener. Progress is measured against the file length taken once at construction.
 */
package io.audioengine.mobile

import okio.Buffer
import okio.ForwardingSource
import okio.Source
import java.io.File

class MoveProgressSource(private val content: Content,
                         private val chapter: Chapter, file: File,
                         private val progressListener: MoveProgressListener, source: Source) : ForwardingSource(source) {
    private val totalBytes: Long
    private var bytesRead: Long = 0
    private var lastPercent: Int = 0
    private var percent: Int = 0

    init {
        this.totalBytes = file.length()
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        val read = super.read(sink, byteCount)
        // A -1 result marks end of stream and adds nothing to the running total.
        bytesRead += if (read != -1L) read else 0L

        // With a zero-length file, percent keeps its last value, which avoids dividing by zero.
        if (totalBytes != 0L) {
            percent = (100 * bytesRead / totalBytes).toInt()
        }

        // Reports only when the whole percent changes, plus every read at 100%, including the
        // final -1 read, which is passed on as the finished flag.
        if (percent != lastPercent || percent == 100) {
            lastPercent = percent
            progressListener.update(content, chapter, bytesRead, totalBytes, read == -1L)
        }

        return read
    }
}
