/*
 * Fills the lookup words tab from a loaded list. Clear-all is enabled only when the list has
 * entries, and either the hint label or the list views are shown.
 */
package com.bn.nook.reader.addons.contentviewer

import android.view.View
import model.LookupWord
import app.resources3.StringResources2

internal suspend fun refreshLookupWords(list: ArrayList<LookupWord>?, viewer: AddOnContentViewer) {
    // A null list leaves every view untouched.
    if (list != null) {
        // The hint text is set on every non-null refresh, even when the label ends up hidden.
        viewer.titleLabel?.setText(StringResources2.cnp_lookupwords_hint)

        viewer.lookupWordsClearAllTv.setEnabled(list.size != 0)
        viewer.lookupWordsTab.setLookupWords(list)

        val isEmpty = list.size == 0
        // The hint and both list views always take opposite visibility.
        if (isEmpty) {
            viewer.titleLabel?.setVisibility(View.VISIBLE)
            viewer.listView?.setVisibility(View.GONE)
            viewer.recyclerView?.setVisibility(View.GONE)
        } else {
            viewer.titleLabel?.setVisibility(View.GONE)
            viewer.listView?.setVisibility(View.VISIBLE)
            viewer.recyclerView?.setVisibility(View.VISIBLE)
        }
    }
}
