/*
 * Timber debug tree that keeps only tags containing the package name. It filters by the configured
 * log level and prefixes each line with the application name and version. The tag is the full
 * class name, which lets the package filter work.
 */
package io.audioengine.mobile

import android.util.Log
import timber.log.Timber

class FindawayDebugTree(private val loggingConfig: LoggingConfig) : Timber.DebugTree() {
    override fun isLoggable(tag: String?, priority: Int): Boolean {
        if (!tag!!.contains("io.audioengine.mobile")) {
            return false
        }

        // Each level admits its own priority and every more severe one. For example, WARNING lets
        // WARN and ERROR through but drops INFO and DEBUG.
        if (loggingConfig.audioEngineConfig.logLevel() == LogLevel.ERROR && priority == Log.ERROR) {
            return true
        }

        if (loggingConfig.audioEngineConfig.logLevel() == LogLevel.WARNING && (priority == Log.ERROR || priority == Log.WARN)) {
            return true
        }

        if (loggingConfig.audioEngineConfig.logLevel() == LogLevel.INFO && (priority == Log.ERROR || priority == Log.WARN || priority == Log.INFO)) {
            return true
        }

        if (loggingConfig.audioEngineConfig.logLevel() == LogLevel.DEBUG && (priority == Log.ERROR || priority == Log.WARN || priority == Log.INFO || priority == Log.DEBUG)) {
            return true
        }

        // VERBOSE admits every priority. Any other pairing of level and priority is dropped.
        return if (loggingConfig.audioEngineConfig.logLevel() == LogLevel.VERBOSE) {
            true
        } else false
    }

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // A tag such as io.audioengine.mobile.Player becomes
        // applicationName/applicationVersion/Player. The throwable t is not printed.
        Log.println(priority, loggingConfig.applicationName + '/' + loggingConfig.applicationVersion + '/' + tag?.replace("io.audioengine.mobile.", ""), message)
    }

    /**
     * Returns the full class name instead of DebugTree's shortened simple name, so the package
     * check in isLoggable can match.
     */
    override fun createStackElementTag(element: StackTraceElement): String {
        return String.format("%s", element.className)
    }
}
