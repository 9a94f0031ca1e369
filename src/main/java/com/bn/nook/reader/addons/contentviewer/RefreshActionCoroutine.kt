/*
 * Reloads content viewer sections chosen by a read-point type code, but only while the book is
 * open.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.activities.ReaderActivity

internal suspend fun refreshActionCoroutine(
    addOnManager: ReaderActivity,
    readPointType: Int,
    host: AddOnContentViewer,
) {
    if (addOnManager.isBookOpen) {
        // Type 6 reloads all four sections, and codes other than 1, 2, 3, 6 and 7 do nothing.
        when (readPointType) {
            1 -> host.reloadBookmarks()
            2 -> host.reloadNotes()
            3 -> host.reloadChapters()
            6 -> {
                host.reloadBookmarks()
                host.reloadNotes()
                host.reloadChapters()
                host.reloadContents()
            }
            7 -> host.reloadContents()
        }
    } else {
        Log.w("AddOnContentViewer", "doOnRefresh: book is closed")
    }
}
