/*
 * Opens the data behind a uri string as a seekable stream and reports its length.
 */
package io.audioengine.mobile

interface FileResolver {
    fun getSeekableInputStream(uri: String?): SeekableInputStream?

    fun getLength(uri: String?): Long
}
