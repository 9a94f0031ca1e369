package app.library.errors

/**
 * Exception that keeps a message plus the underlying exception as its cause.
 */
class WrappedLoadException(msg: String, parent: Exception) : Exception(msg, parent)
