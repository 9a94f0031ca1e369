/*
 * Message-only exception subclass; it takes no cause and adds no fields.
 */
package app.library.errors

class StorageException(msg: String) : Exception(msg)
