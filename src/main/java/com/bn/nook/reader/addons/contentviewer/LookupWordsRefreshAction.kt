package com.bn.nook.reader.addons.contentviewer

import model.LookupWord
import app.resources3.StringResources2

/**
 * A null list changes nothing in the tab.
 */
internal suspend fun refreshLookupWords(list: ArrayList<LookupWord>?, viewer: AddOnContentViewer) {
    if (list != null) {
        viewer.titleLabel?.setText(StringResources2.cnp_lookupwords_hint)

        viewer.lookupWordsClearAllTv.setEnabled(list.size != 0)
        viewer.lookupWordsTab.setLookupWords(list)

        val isEmpty = list.size == 0
        // The hint and both list views always take opposite visibility: 0 shows, 8 hides (GONE).
        if (isEmpty) {
            viewer.titleLabel?.setVisibility(0)
            // Either list view may be absent; the safe call skips it.
            viewer.listView?.setVisibility(8)
            viewer.recyclerView?.setVisibility(8)
        } else {
            viewer.titleLabel?.setVisibility(8)
            viewer.listView?.setVisibility(0)
            viewer.recyclerView?.setVisibility(0)
        }
    }
}
