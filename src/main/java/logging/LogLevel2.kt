package logging

/**
 * Declaration order is the severity order Logger compares; NONE sorts last.
 */
enum class LogLevel2 {
    DEBUG,
    INFO,
    ERROR,
    NONE;
}
