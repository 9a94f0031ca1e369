/*
 * Holds an Int level; invoking it logs the level and passes it to
 * AdobeNativeInterface.setMaxChapterLevel.
 */
package com.draverel.util

import com.bn.nook.cloud.iface.Log

class SetMaxChapterLevelCall(val level: Int) : () -> Unit{
    override fun invoke() {
        Log.d("AdobeReaderEngine", " [READER]       [ENGINE]        [setMaxChapterLevel] " + level);
        AdobeNativeInterface.setMaxChapterLevel(level)
    }
}
