/*
 * Creates the lookup words tab view from the navigation bar's context.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.lib.cnp.ui.CNPLookupWordsTabView

internal suspend fun setupLookupWordsTab(viewer: AddOnContentViewer) {
    val ctx = viewer.cnpNavbar.context
    viewer.lookupWordsTab = CNPLookupWordsTabView(ctx)
}
