/*
 * Fetches the bookmark list for the viewer's current controller through ReaderHelper.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.util.ReaderHelper
import model.Bookmark

internal suspend fun loadBookmarks(viewer: AddOnContentViewer): ArrayList<Bookmark> {
    return ReaderHelper.getBookmarksList(viewer.addOnManager.getController())
}
