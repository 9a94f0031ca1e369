/*
 * Drops messages below the configured level and passes the rest to the subclass's write. With
 * INFO, debug is dropped while info and error are written; with NONE, nothing is written.
 */
package logging

abstract class Logger(val level: LogLevel) {
    private fun shouldLog(lvl: LogLevel): Boolean = (level <= lvl)

    private fun log(lvl: LogLevel, msg: String) {
        if (shouldLog(lvl))
            write(lvl, msg)
    }

    fun debug(msg: String) {
        log(LogLevel.DEBUG, msg)
    }

    fun error(msg: String) {
        log(LogLevel.ERROR, msg)
    }

    fun info(msg: String) {
        log(LogLevel.INFO, msg)
    }

    /**
     * Uses the same rule as shouldLog: true when lvl is at or above the configured level.
     */
    fun isEnabled(lvl: LogLevel): Boolean =
        level.compareTo(lvl) <= 0

    abstract fun write(level: LogLevel, msg: String)
}
