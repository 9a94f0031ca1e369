package io.audioengine.mobile

/**
 * Utility methods for formatting strings.
 */
object StringUtils {

    /**
     * Formats timecode as mm:ss, or as hh:mm:ss when it spans at least one hour.
     *
     * @param timeMillis length in milliseconds used to generate the time code.
     * @return formatted timecode, e.g. 03:20 or 01:03:20
     */
    @JvmStatic
    fun getTimeString(timeMillis: Long): String {
        val buffer = StringBuffer()

        // For example, 3,800,000 ms is 1 hour with 200,000 left, which is 3 minutes and 20
        // seconds, so "01:03:20". Leftover milliseconds are truncated.
        val hours = (timeMillis / 3600000).toInt()
        val remainder = timeMillis % 3600000
        val minutes = (remainder / 60000).toInt()
        val seconds = (remainder % 60000 / 1000).toInt()

        // The hours field is omitted when zero, so times under an hour print as mm:ss.
        if (hours != 0) {
            buffer.append(String.format("%02d", hours))
            buffer.append(":")
        }

        buffer.append(String.format("%02d", minutes))
                .append(":")
                .append(String.format("%02d", seconds))

        return buffer.toString()
    }

    /**
     * Concatenates a list of attributes into a comma separated string.
     *
     * @param list list of string attributes.
     * @return comma separated string representing attributes in `list`
     */
    @JvmStatic
    fun concatAttributeList(list: List<String>): String {
        val buffer = StringBuffer()
        for (item in list) {
            // Each item is prefixed with ", " and the first two characters are then dropped. For
            // example, ["a","b"] becomes ", a, b" and then "a, b". An empty list gives "".
            buffer.append(", $item")
        }

        return when (buffer.length > 0) {
            true -> buffer.substring(2)
            false -> buffer.toString()
        }
    }
}
