/*
 * Binds the lookup-words tab's views to fields of the viewer and attaches their handlers, so setUp
 * needs lookupWordsTab to exist first. Clear-all hands off to the viewer, and show-all starts an
 * activity through an implicit intent. Tapping a row runs that lookup again through the reader
 * activity's lookup words manager.
 */
package com.bn.nook.reader.addons.contentviewer

import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import nook.data.LookupEntry
import app.resources3.ResourceIds

class LookupWordsSetup(private val viewer: AddOnContentViewer) {

    fun setUp() {
        viewer.titleLabel = viewer.lookupWordsTab.findViewById(ResourceIds.cnp_lookupwords_hint) as TextView
        viewer.listView = viewer.lookupWordsTab.getLookupWordsListView()
        viewer.recyclerView = viewer.lookupWordsTab.getLookupWordsEpdRecyclerView()
        viewer.lookupWordsClearAllTv = viewer.lookupWordsTab.findViewById(ResourceIds.lookupwords_tab_button_clearall) as TextView
        viewer.lookupWordsClearAllTv.setOnClickListener { view -> clearLookupWords(viewer, view) }
        viewer.lookupWordsShowAllTv = viewer.lookupWordsTab.findViewById(ResourceIds.lookupwords_tab_button_showall) as TextView
        viewer.lookupWordsShowAllTv.setOnClickListener { view -> showLookupHistory(viewer, view) }
        viewer.lookupWordsTab.setOnItemClickListener { adapterView, view, position, id ->
            onLookupWordItemClick(viewer, adapterView, view, position, id)
        }
    }

    private fun clearLookupWords(viewer: AddOnContentViewer, view: View) {
        viewer.onRemoveLookupsRequested()
    }

    private fun showLookupHistory(viewer: AddOnContentViewer, view: View) {
        // An implicit action plus the DEFAULT category, so any activity whose intent filter
        // declares both can receive it.
        val intent = Intent("com.bn.nook.reader.action.lookuphistory")
        intent.addCategory("android.intent.category.DEFAULT")
        viewer.addOnManager.getReaderActivity().startActivity(intent)
    }

    private fun onLookupWordItemClick(viewer: AddOnContentViewer, adapterView: AdapterView<*>, view: View, position: Int, id: Long) {
        // The click position is used as an index into the manager's list, and elementAt throws if
        // the position is outside that list.
        val lookupData = viewer.addOnManager.getReaderActivity()
            .getLookupWordsManager()
            .getLookupWordList().elementAt(position) as LookupEntry
        viewer.addOnManager.getReaderActivity().getLookupWordsManager().lookUp(lookupData.pronunciation, lookupData.count)
    }
}
