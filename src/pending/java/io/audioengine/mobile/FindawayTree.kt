package io.audioengine.mobile

import android.util.Log
import fi.a_2

class FindawayTree(private val loggingConfig: LoggingConfig) : a_2.c() {
    override fun g(tag: String?, priority: Int): Boolean {
        // Only Log.ERROR passes, whatever loggingConfig holds. The tag is printed unchanged.
        return priority == Log.ERROR
    }

    override fun h(priority: Int, tag: String?, message: String, t: Throwable?) {
        Log.println(priority, tag, message)
    }
}
