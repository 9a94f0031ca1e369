package com.bn.nook.reader.addons.contentviewer

/**
 * Hides the navbar popup if it is still showing; nothing else is released here.
 */
internal suspend fun hideContentCoroutine(host: AddOnContentViewer) {
    host.hideCnpNavbar()
}
