package com.draverel.util

import com.bn.nook.cloud.iface.Log

/**
 *Action that retrieves all text instances in the book based on the provided
 * search text and other parameters.
 * @param[text] Text to validate for matches..
 * @param[query] Search query.
 * @param[language] The book's language, such as "en-us".
 * @param[startPage] Start page to search.
 * @param[endPage] End page to search.
 * @param[starts] The starting location of all text matches.
 * @param[ends] The ending location of all text matches.
 * @param[texts] The text of all text matches.
 * @param[offsets] The start and end offsets of all matched text.
 * @return The number of matches for text.
 */

internal class GetMatchesForTextAction(
    private val text: String?,
    private val query: String?,
    private val language: String?,
    private val startPage: Int,
    private val endPage: Int,
    private val starts: Array<String>?,
    private val ends: Array<String>?,
    private val texts: Array<String>?,
    private val offsets: IntArray?)
        : () -> Int? {

    override fun invoke(): Int? {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [getMatchesForText] ")
        // All nine arguments follow constructor order. starts, ends, texts and offsets are handed
        // over as the same array references the constructor received, after the search inputs. The
        // Int result may be null.
        return AdobeNativeInterface.getMatchesForText(text, query, language, startPage, endPage, starts, ends, texts, offsets)
    }
}
