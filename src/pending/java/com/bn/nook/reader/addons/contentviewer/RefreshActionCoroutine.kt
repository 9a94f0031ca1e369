package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.cloud.iface.Log
import com.bn.nook.reader.activities.ReaderActivity

internal suspend fun refreshActionCoroutine(
    addOnManager: ReaderActivity,
    readPointType: Int,
    host: AddOnContentViewer,
) {
    // A closed book reloads nothing and only logs a warning.
    if (addOnManager.isBookOpen2) {
        when (readPointType) {
            1 -> AddOnContentViewer.reloadBookmarks(host)
            2 -> AddOnContentViewer.reloadNotes(host)
            3 -> AddOnContentViewer.reloadChapters(host)
            // Type 6 reloads all four lists. Types without a branch are ignored silently.
            6 -> {
                AddOnContentViewer.reloadBookmarks(host)
                AddOnContentViewer.reloadNotes(host)
                AddOnContentViewer.reloadChapters(host)
                AddOnContentViewer.reloadContents(host)
            }
            7 -> AddOnContentViewer.reloadContents(host)
        }
    } else {
        Log.w("AddOnContentViewer", "doOnRefresh: book is closed")
    }
}
