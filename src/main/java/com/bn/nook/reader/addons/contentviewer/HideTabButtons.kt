/*
 * Hides the viewer's lookup-words and notes tab buttons; the lookup button may be absent.
 */
package com.bn.nook.reader.addons.contentviewer

import android.view.View

class HideTabButtons(private val viewer: AddOnContentViewer) {

    fun hide() {
        val tabBtn = viewer.lookupWordsTabBt
        tabBtn?.visibility = View.GONE
        viewer.notesTabBt.visibility = View.GONE
    }
}
