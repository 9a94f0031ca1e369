/*
 * Wraps a string as a Qualifier whose equality, hash and text all come from that string.
 */
package values

/** Qualifier holding a string value. */
class NamedValue(override val value: String) : Qualifier {
    override fun equals(other: Any?) = this === other || other is NamedValue && value == other.value
    override fun hashCode() = value.hashCode()
    override fun toString() = value
}
