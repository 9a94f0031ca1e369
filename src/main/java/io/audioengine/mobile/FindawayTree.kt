/*
 * Release Timber tree that passes only ERROR priority to logcat. The tag is kept unchanged and the
 * throwable is not printed.
 */
package io.audioengine.mobile

import android.util.Log
import timber.log.Timber

class FindawayTree(private val loggingConfig: LoggingConfig) : Timber.Tree() {
    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return priority == Log.ERROR
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag, message)
    }
}
