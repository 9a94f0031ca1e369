/*
 * Plain exception built from a message string alone, with no cause.
 */
package app.library.errors

class InvalidStateException(msg: String) : Exception(msg)
