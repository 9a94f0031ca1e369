/*
 * Wraps an OkHttp response body so that reading it reports download progress for one chapter.
 * source() builds the wrapped, buffered source once and reuses it afterwards. Each read adds to a
 * running byte count and derives a whole percentage of the content length. The listener is called
 * only when that percentage changes or is 100.
 */
package io.audioengine.mobile

import okhttp3.MediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer

internal class ProgressResponseBody(private val responseBody: ResponseBody,
                                    private val progressListener: ProgressListener,
                                    private val download: Download,
                                    private val chapter: Chapter) : ResponseBody() {

    private val length = responseBody.contentLength()
    private var bufferedSource: BufferedSource? = null

    private fun wrapWithProgress(source: Source) = object : ForwardingSource(source) {
        var totalBytesRead = 0L
        var lastPercentage = 0
        var percentage = 0

        override fun read(sink: Buffer, byteCount: Long): Long {
            val bytesRead = super.read(sink, byteCount)
            // A result of -1 marks end of stream and adds nothing to the total.
            totalBytesRead += when(bytesRead != -1L) {
                true -> bytesRead
                false -> 0L
            }

            if ( length != 0L ) {
                // With length 2000 and 500 bytes read in total, percentage is 25.
                percentage = ((totalBytesRead * 100) / length).toInt()
            }

            // At 100 every further read, including the final -1, calls the listener, so the last
            // call reports the stream as finished.
            if (percentage != lastPercentage || percentage == 100) {
                lastPercentage = percentage
                progressListener.update(download, chapter, totalBytesRead, length, bytesRead == -1L)
            }
            return bytesRead
        }
    }

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType? {
        return responseBody.contentType()
    }

    override fun source(): BufferedSource {
        if (bufferedSource == null) {
            bufferedSource = wrapWithProgress(responseBody.source()).buffer()
        }

        return bufferedSource as BufferedSource
    }
}
