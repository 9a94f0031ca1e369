/*
 * Exception wrapping just a message string; no underlying cause is recorded.
 */
package app.library.errors

class NetworkException(s: String) : Exception(s)
