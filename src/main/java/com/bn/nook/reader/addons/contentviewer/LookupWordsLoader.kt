/*
 * Fetches the lookup words list from the controller's lookup words manager through ReaderHelper.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.util.ReaderHelper
import model.LookupWord

internal suspend fun loadLookupWords(viewer: AddOnContentViewer): ArrayList<LookupWord> {
    return ReaderHelper.getLookupWordsList(viewer.addOnManager.getController().lookupWordsManager)
}
