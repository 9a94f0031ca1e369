/*
 * Creates the viewer's notes tab view with the navigation bar's context.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.lib.cnp.ui.CNPNotesTabView

class NotesTabCreator(private val viewer: AddOnContentViewer) {

    fun createNotesTab() {
        viewer.notesTab = CNPNotesTabView(viewer.cnpNavbar.context)
    }
}
