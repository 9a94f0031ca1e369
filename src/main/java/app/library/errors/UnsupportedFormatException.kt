/*
 * Exception subclass that passes its message straight to Exception.
 */
package app.library.errors

class UnsupportedFormatException(message: String) : Exception(message)
