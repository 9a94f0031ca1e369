/*
 * Creates the bookmarks tab view with the navbar's context.
 */
package com.bn.nook.reader.addons.contentviewer

import com.bn.nook.reader.lib.cnp.ui.CNPBookmarksTabView

internal suspend fun bookmarksTabInitCoroutine(host: AddOnContentViewer) {
    host.bookmarksTab = CNPBookmarksTabView(host.cnpNavbar.context)
}
