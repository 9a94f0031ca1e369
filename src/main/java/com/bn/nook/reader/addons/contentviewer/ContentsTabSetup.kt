/*
 * Creates the contents tab view and turns each item click into a jump to the chosen chapter. A
 * click counts a TOC use for analytics and then posts the jump on the tab. The jump waits when the
 * book is DRP, EPD is enabled and the reading view is active, because the gesture state is set
 * first. The jump sends the chapter index to the controller, sends an event that depends on the
 * book type, and closes the popup.
 */
package com.bn.nook.reader.addons.contentviewer

import android.view.View
import android.widget.AdapterView
import com.bn.nook.reader.activities.ReaderActivity
import com.bn.nook.reader.lib.cnp.ui.CNPContentsTabView
import com.lorvoro.lib.epdcommon.EpdUtils
import com.lorvoro.usage.AnalyticsManager
import app.reader.ReadingProgress

internal suspend fun setupContentsTab(viewer: AddOnContentViewer) {
    val ctx = viewer.cnpNavbar.context
    viewer.contentsTab = CNPContentsTabView(ctx)
    viewer.contentsTab.setOnItemClickListener { parent, view, pos, id ->
        onTocItemClick(viewer, parent, view, pos, id)
    }
}

private fun onTocItemClick(viewer: AddOnContentViewer, parent: AdapterView<*>, view: View, pos: Int, id: Long) {
    AnalyticsManager.getInstance().contentConsumedData.incrementTOCCount()
    var delay = 0L
    val progress = ReadingProgress.getInstance()
    if (progress.isDrp() && EpdUtils.isEnabled()) {
        val reader = ReaderActivity.getSharedReader()
        if (reader != null && reader.isReadingViewActive()) {
            reader.gestureState.setActive(true)
            // This is a one-second wait; in all other cases the jump is posted with zero delay.
            delay = 1000L
        }
    }
    viewer.contentsTab.postDelayed({ jumpToContent(viewer, pos) }, delay)
}

private fun jumpToContent(viewer: AddOnContentViewer, pos: Int) {
    viewer.addOnManager.getController().sendHandlerMessage(3, ReadingProgress.getInstance().getChapterIndexAt(pos), 0, null)
    if (viewer.checkSideloadedBook()) {
        viewer.addOnManager.notifyEvent(7)
    } else {
        viewer.addOnManager.notifyEvent(18)
    }
    viewer.dismissPopup()
}
