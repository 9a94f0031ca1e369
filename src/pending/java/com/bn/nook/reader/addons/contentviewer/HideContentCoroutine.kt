package com.bn.nook.reader.addons.contentviewer

/**
 * Only calls repositionNavbar with false; nothing else is hidden or released here.
 */
internal suspend fun hideContentCoroutine(host: AddOnContentViewer) {
    AddOnContentViewer.repositionNavbar(host, false)
}
