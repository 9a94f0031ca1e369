/*
 * Finds the hint, title, message and clear-all views inside the bookmarks tab and stores them on
 * the host. It then wires the clear-all button and bookmark list taps to the host's handlers.
 */
package com.bn.nook.reader.addons.contentviewer

import android.widget.LinearLayout
import android.widget.TextView
import app.resources3.ResourceIds

/**
 * Must run after bookmarksTabInitCoroutine has assigned host.bookmarksTab.
 */
internal suspend fun bookmarksTabBindCoroutine(host: AddOnContentViewer) {
    val bookmarksTab = host.bookmarksTab
    host.contentsLayout = bookmarksTab.findViewById<LinearLayout>(ResourceIds.notes_hint)
    host.chapterText = bookmarksTab.findViewById<TextView>(ResourceIds.notes_hint_title)
    host.pageNumberText = bookmarksTab.findViewById<TextView>(ResourceIds.notes_hint_msg)
    host.bookmarksClearAllTv = bookmarksTab.findViewById<TextView>(ResourceIds.notes_tab_button_clearall)
    host.bookmarksClearAllTv.setOnClickListener { host.onRemoveBookmarksRequested() }
    bookmarksTab.bookmarksListView.onItemClickListener = BookmarkItemClickListener(host)
}
