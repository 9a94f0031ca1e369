package com.bn.nook.reader.addons.contentviewer

import android.view.View
import com.bn.nook.reader.util.ReaderHelper
import model.NoteItem
import app.reader.ReadingProgress
import app.resources3.StringResources2
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun notesTabUpdateCoroutine(notes: CopyOnWriteArrayList<NoteItem>?, host: AddOnContentViewer) {
    // A null list leaves the tab content untouched. Panels are still hidden and listeners still
    // set.
    notes?.let {
        AddOnContentViewer.getNotesTab(host).setNotes(it, AddOnContentViewer.getAddOnManager(host).readerActivity.totalPages)
        // An empty list shows the hint and disables clear-all. Any note hides the hint and enables
        // it.
        if (it.size == 0) {
            AddOnContentViewer.getNotesHintTitleTv(host).setText(StringResources2.cnp_notes_hint_title)
            AddOnContentViewer.getNotesHintMsgTv(host).setText(StringResources2.cnp_notes_hint)
            AddOnContentViewer.getNotesClearAllTv(host).isEnabled = false
            AddOnContentViewer.getNotesHintLayout(host).visibility = View.VISIBLE
        } else {
            AddOnContentViewer.getNotesClearAllTv(host).isEnabled = true
            AddOnContentViewer.getNotesHintLayout(host).visibility = View.GONE
        }
    }
    // Panels are hidden on every call, whether or not notes were given.
    AddOnContentViewer.getAddOnManager(host).readerActivity.hideAllPanels()
    // Set the listener for taps on annotations
    AddOnContentViewer.getNotesTab(host)
        .setOnNoteClickListener { annotationID, drp ->
            ReaderHelper.startEditNoteActivity(
                AddOnContentViewer.getAddOnManager(host).readerActivity,
                ReadingProgress.instance.ean,
                ReadingProgress.instance.bookType.ordinal,
                AddOnContentViewer.getAddOnManager(host).readerActivity.lookupWordsManager
                    .findAnnatationByID(annotationID),
                drp
            )
        }
    // Set the listener for taps on menu icons.
    AddOnContentViewer.getNotesTab(host)
        .setOnMenuClickListener { view, annotationID, drp ->
            AddOnContentViewer.onItemLongClick(host, view!!, annotationID, true, drp)
        }
}
