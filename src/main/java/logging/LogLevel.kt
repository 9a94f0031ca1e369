/*
 * Levels are ordered by declaration, and Logger compares them by that order, so NONE, declared
 * last, silences all output.
 */
package logging

enum class LogLevel {
    DEBUG,
    INFO,
    ERROR,
    NONE;
}
