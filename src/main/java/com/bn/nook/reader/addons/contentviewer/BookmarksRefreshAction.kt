/*
 * Loads a bookmark list into the bookmarks tab and switches the empty-state hint on or off. It
 * then shows the options panel and sends menu actions from list items to the viewer's long-click
 * handler.
 */
package com.bn.nook.reader.addons.contentviewer

import android.view.View
import model.Bookmark
import app.resources3.StringResources2

/**
 * A null list skips only the tab and hint update; the options panel is still shown and the menu
 * listener is still attached.
 */
internal suspend fun refreshBookmarks(list: ArrayList<Bookmark>?, viewer: AddOnContentViewer) {
    if (list != null) {
        viewer.bookmarksTab.setBookmarks(list, viewer.addOnManager.getController().totalPages)
        val isEmpty = list.size == 0
        if (isEmpty) {
            viewer.chapterText?.setText(StringResources2.cnp_bookmarks_hint_title)
            viewer.pageNumberText?.setText(StringResources2.cnp_bookmarks_hint)
            viewer.bookmarksClearAllTv.setEnabled(false)
            viewer.contentsLayout?.setVisibility(View.VISIBLE)
        } else {
            viewer.bookmarksClearAllTv.setEnabled(true)
            viewer.contentsLayout?.setVisibility(View.GONE)
        }
    }
    viewer.addOnManager.getController().showOptionsPanel()
    viewer.bookmarksTab.bookmarksListAdapter?.setMenuListener { view, option, pos ->
        viewer.onItemLongClick(view!!, option, false, pos)
    }
}
