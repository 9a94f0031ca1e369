/*
 * Returns null for any bytes, so SocialFeed items yield no message.
 */
package app.cloudlog

internal object SocialFeedNullParser : ItemParser {
    override fun invoke(it: ByteArray) = null
}
