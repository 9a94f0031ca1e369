/*
 * Runs the refresh action on the main dispatcher so the section reloads happen on the UI thread.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.activities.ReaderActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshCoroutine(
    addOnManager: ReaderActivity,
    readPointType: Int,
    host: AddOnContentViewer,
) {
    withContext(Dispatchers.Main) {
        refreshActionCoroutine(addOnManager, readPointType, host)
    }
}
