/*
 * Builds the table-of-contents list from the reading progress, passing the shared reader when
 * isDrp() is true and the reader settings otherwise.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.activities.ReaderActivity
import model.ContentsItem
import app.reader.ReadingProgress
import java.util.concurrent.CopyOnWriteArrayList

internal suspend fun loadContents(progress: ReadingProgress, viewer: AddOnContentViewer): CopyOnWriteArrayList<ContentsItem> {
    return progress.buildTocInfo(
        viewer.addOnManager.getController(),
        if (progress.isDrp()) ReaderActivity.getSharedReader()
        else ReaderActivity.getSettings()
    )
}
