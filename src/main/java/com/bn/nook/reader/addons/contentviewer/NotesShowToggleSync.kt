/*
 * Copies the show-highlights preference onto the notes checkbox, setting swipeEnabled first
 * because the checked-change handler reads it.
 */
package com.bn.nook.reader.addons.contentviewer

class NotesShowToggleSync(private val viewer: AddOnContentViewer) {

    fun sync() {
        val showNotes = viewer.addOnManager.getReaderActivity().getUserPreferences().isShowHighlightsSetting()
        viewer.swipeEnabled = showNotes
        viewer.notesShowToggleCB.isChecked = showNotes
    }
}
