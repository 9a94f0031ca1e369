package com.bn.nook.reader.addons.contentviewer

import android.view.View
import android.widget.AdapterView
import com.bn.nook.cloud.iface.Log
import notes.BookmarkListAdapter
import com.lorvoro.usage.AnalyticsManager
import app.reader.ReadingProgress

class BookmarkItemClickListener internal constructor(private val host: AddOnContentViewer) : AdapterView.OnItemClickListener {

    /**
     * The analytics count is bumped before any check, so ignored clicks are counted too.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Increment bookmarks viewed count of the book
        AnalyticsManager.getInstance().contentConsumedData.incrementBookmarksCount()
        val sourceAdapter = host.bookmarksTab.bookmarksListView.adapter
        // The click is ignored unless the list is backed by a BookmarkListAdapter.
        if (sourceAdapter is BookmarkListAdapter) {
            val item = sourceAdapter.getItem(position)
            // Without DRP, only bookmarks matching the current page count can be opened.
            if (!ReadingProgress.getInstance().isDrp && item.totalPages !=
                host.addOnManager.readerActivity.totalPages) return
            Log.d("AddOnContentViewer", "item.getReadPoint() = " + item.location)
            Log.d("AddOnContentViewer", "item.getPageNo() = " + item.pageNumber)
            Log.d("AddOnContentViewer", "item.getPageString() = " + item.pageLabel)
            val resume = item.location
            // Add-on 7 is closed before message 11 sends the saved read point to the reader.
            host.addOnManager.close(7)
            // Jump to the bookmark's read point
            host.addOnManager.readerActivity
                .sendHandlerMessage(11, 0, 0, resume)
        }
    }
}
