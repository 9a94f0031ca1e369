package logging

abstract class Logger(val level: LogLevel2) {
    /**
     * Enum order decides: at INFO, INFO and ERROR are written and DEBUG dropped; NONE writes
     * nothing.
     */
    private fun shouldLog(lvl: LogLevel2): Boolean = (level <= lvl)

    private fun log(lvl: LogLevel2, msg: String) {
        if (shouldLog(lvl))
            write(lvl, msg)
    }

    fun debug(msg: String) {
        log(LogLevel2.DEBUG, msg)
    }

    fun error(msg: String) {
        log(LogLevel2.ERROR, msg)
    }

    fun info(msg: String) {
        log(LogLevel2.INFO, msg)
    }

    /**
     * Same comparison as shouldLog.
     */
    fun isEnabled(lvl: LogLevel2): Boolean =
        level.compareTo(lvl) <= 0

    abstract fun write(level: LogLevel2, msg: String)
}
