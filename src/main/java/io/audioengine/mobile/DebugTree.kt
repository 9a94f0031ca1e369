package io.audioengine.mobile

import timber.log.Timber

class DebugTree internal constructor(val loggingConfig: LoggingConfig) : Timber.Tree() {
    /**
     * Priority, tag and throwable are all ignored, including a null tag or throwable.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // All log output is discarded
    }
}
