/*
 * Loads a contents list into the contents tab, resets the scrubber with chapter names when one
 * exists, and hides the search panel.
 */
package com.bn.nook.reader.addons.contentviewer

import model.ContentsItem
import app.reader.ReadingProgress
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun refreshContents(list: CopyOnWriteArrayList<ContentsItem>, viewer: AddOnContentViewer) {
    viewer.contentsTab.setContents(list)
    val scrubber = viewer.scrubAddOn.getScrubber()
    if (scrubber != null) {
        // Falls back to 0 when no current page is set.
        val chapterIndex = ReadingProgress.getInstance().currentPage ?: 0
        scrubber.initScrubber(ReadingProgress.getInstance().chapterNames, chapterIndex)
    }
    viewer.addOnManager.getController().hideSearchPanel()
}
