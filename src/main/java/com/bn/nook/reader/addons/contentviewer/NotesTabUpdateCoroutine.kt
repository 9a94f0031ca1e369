/*
 * Pushes a loaded note list into the notes tab and sets the empty-state hint and clear-all button
 * by the list's size. It then hides the reader's panels and attaches tap handlers that open the
 * note editor or the item menu.
 */
package com.bn.nook.reader.addons.contentviewer

import android.view.View
import com.bn.nook.reader.util.ReaderHelper
import model.Note
import app.reader.ReadingProgress
import app.resources3.StringResources2
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun notesTabUpdateCoroutine(notes: CopyOnWriteArrayList<Note>?, host: AddOnContentViewer) {
    // A null list leaves the tab contents and clear-all state unchanged, but panels are still
    // hidden and listeners are still set.
    notes?.let {
        host.notesTab.setNotes(it, host.addOnManager.readerActivity.totalPages)
        // An empty list shows the hint layout and disables clear-all, while one or more notes hide
        // the hint.
        if (it.size == 0) {
            host.highlightsCountText?.setText(StringResources2.cnp_notes_hint_title)
            host.highlightsHintText?.setText(StringResources2.cnp_notes_hint)
            host.notesClearAllTv.isEnabled = false
            host.bookmarksLayout?.visibility = View.VISIBLE
        } else {
            host.notesClearAllTv.isEnabled = true
            host.bookmarksLayout?.visibility = View.GONE
        }
    }
    host.addOnManager.readerActivity.hideAllPanels()
    // Set the listener for taps on annotations
    host.notesTab
        .setOnNoteClickListener { annotationID, drp ->
            ReaderHelper.startEditNoteActivity(
                host.addOnManager.readerActivity,
                ReadingProgress.getInstance().ean,
                ReadingProgress.getInstance().bookType.ordinal,
                host.addOnManager.readerActivity.lookupWordsManager
                    .getAnnotation(annotationID),
                drp
            )
        }
    // Set the listener for taps on menu icons.
    host.notesTab
        .setOnMenuClickListener { view, annotationID, drp ->
            host.onItemLongClick(view!!, annotationID, true, drp)
        }
}
