package com.bn.nook.reader.addons.contentviewer

import android.widget.LinearLayout
import android.widget.TextView
import app.resources3.ResourceIds

/**
 * Must run after bookmarksTabInitCoroutine, because getBookmarksTab has to return the created tab.
 */
internal suspend fun bookmarksTabBindCoroutine(host: AddOnContentViewer) {
    val bookmarksTab = AddOnContentViewer.getBookmarksTab(host)
    // The bookmarks tab reuses the notes hint view ids for its own hint views.
    AddOnContentViewer.setContentsLayout(host, bookmarksTab.findViewById<LinearLayout>(ResourceIds.notes_hint))
    AddOnContentViewer.setChapterText(host, bookmarksTab.findViewById<TextView>(ResourceIds.notes_hint_title))
    AddOnContentViewer.setPageNumberText(host, bookmarksTab.findViewById<TextView>(ResourceIds.notes_hint_msg))
    AddOnContentViewer.setBookmarksClearAllTv(host, bookmarksTab.findViewById<TextView>(ResourceIds.notes_tab_button_clearall))
    AddOnContentViewer.getBookmarksClearAllTv(host).setOnClickListener { AddOnContentViewer.onRemoveBookmarksRequested(host) }
    bookmarksTab.bookmarksListView.onItemClickListener = BookmarkItemClickListener(host)
}
