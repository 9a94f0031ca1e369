package io.audioengine.mobile

import logging.Logger

class DebugTree internal constructor(val loggingConfig: LoggingConfig) : Logger.Tree() {
    /**
     * Priority, tag and throwable are all ignored, including a null tag or throwable.
     */
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // All log output is discarded
    }
}
