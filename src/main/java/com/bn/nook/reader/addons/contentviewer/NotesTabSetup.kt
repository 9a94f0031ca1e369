/*
 * Wires the notes tab by finding its hint, count, button and checkbox views, storing them on the
 * viewer and attaching handlers, so notesTab must exist first. The show-in-reader checkbox has two
 * listeners. The checked-change listener writes the preference and toggles highlighting in the
 * lookup words manager unless swipeEnabled is set, and the click listener writes the preference
 * again. Tapping a note closes the add-on and asks the reader activity to move to that
 * annotation's location.
 */
package com.bn.nook.reader.addons.contentviewer

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.usage.AnalyticsManager
import model.Note
import app.resources3.ResourceIds
import app.resources4.StringResources

class NotesTabSetup(private val viewer: AddOnContentViewer) {

    fun setUp() {
        viewer.bookmarksLayout = viewer.notesTab.findViewById(ResourceIds.notes_hint) as LinearLayout
        viewer.highlightsCountText = viewer.notesTab.findViewById(ResourceIds.notes_hint_title) as TextView
        viewer.highlightsHintText = viewer.notesTab.findViewById(ResourceIds.notes_hint_msg) as TextView
        viewer.notesClearAllTv = viewer.notesTab.findViewById(ResourceIds.notes_tab_button_clearall) as TextView
        viewer.notesClearAllTv.setOnClickListener { view -> onClearAllNotesClick(viewer, view) }
        viewer.notesShowAllTv = viewer.notesTab.findViewById(ResourceIds.notes_tab_button_showall) as TextView
        viewer.notesShowAllTv.setOnClickListener { view -> onShowAllNotesClick(viewer, view) }
        viewer.notesShowToggleCB = viewer.notesTab.findViewById(ResourceIds.notes_tab_check_show) as CheckBox
        // Fires on any change of checked state, whether it comes from a tap or from code such as
        // NotesShowToggleSync.
        viewer.notesShowToggleCB.setOnCheckedChangeListener { button, checked ->
            onShowToggleChecked(viewer, button, checked)
        }
        // Runs after the tap has toggled the box, so isChecked already holds the new value.
        viewer.notesShowToggleCB.setOnClickListener { view ->
            onShowToggleClick(viewer, view)
        }
        viewer.notesShowToggleCB.contentDescription = viewer.addOnManager.getReaderActivity().getString(StringResources.show_in_reader_label)
        viewer.notesTab.setOnItemClickListener { adapterView, view, position, id ->
            onNotesItemClick(viewer, adapterView, view, position, id)
        }
    }

    private fun onClearAllNotesClick(viewer: AddOnContentViewer, view: View) {
        viewer.onRemoveHighlightsRequested()
    }

    private fun onShowAllNotesClick(viewer: AddOnContentViewer, view: View) {
        val intent = Intent("com.bn.nook.reader.action.showallannotations")
        intent.addCategory("android.intent.category.DEFAULT")
        viewer.addOnManager.getReaderActivity().startActivity(intent)
    }

    private fun onShowToggleChecked(viewer: AddOnContentViewer, button: CompoundButton, isChecked: Boolean) {
        val settings = viewer.addOnManager.getReaderActivity().getUserPreferences()
        // The flag is set while the checkbox is synced from the settings; it skips writing them back and one update of the displayed notes.
        if (!viewer.swipeEnabled) {
            settings.setShowHighlightsSetting(isChecked)
            viewer.addOnManager.getReaderActivity().getLookupWordsManager().setHighlightEnabled(isChecked)
        }
        // Cleared on every call, so the skip covers only the first change after the flag is set.
        viewer.swipeEnabled = false
    }

    private fun onShowToggleClick(viewer: AddOnContentViewer, view: View) {
        val settings = viewer.addOnManager.getReaderActivity().getUserPreferences()
        settings.setShowHighlightsSetting((view as CheckBox).isChecked)
    }

    private fun onNotesItemClick(viewer: AddOnContentViewer, adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        // Taps are ignored until the reader activity reports that it is ready.
        if (!viewer.addOnManager.getReaderActivity().isReady()) return

        // In EPD mode the rows come from a separate adapter, so the item is read from whichever
        // adapter backs the list.
        val notesItem: Note = if (EpdUtils.isEnabled()) {
            viewer.notesTab.getNotesEpdListAdapter().getItem(position)
        } else {
            viewer.notesTab.getNotesListView().getAdapter().getItem(position) as Note
        }
        // Notes from another book are ignored, and only a match with the open book's EAN
        // continues.
        if (notesItem.getBookId() != viewer.addOnManager.getReaderActivity().getEan()) {
            return
        }
        AnalyticsManager.getInstance().contentConsumedData.incrementAnnotationsCount()
        viewer.addOnManager.close(7)
        // The location comes from the manager's annotation at the same position, not from
        // notesItem.
        viewer.addOnManager.getReaderActivity().sendHandlerMessage(10, 0, 0, viewer.addOnManager.getReaderActivity().getLookupWordsManager().getAnnotation(position).getLocation())
    }
}
