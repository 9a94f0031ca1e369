package request

import checks.NullCheck

/**
 * An immutable wrapper class for parameters.
 * 
 */
internal class Parameters private constructor(
    private val map: Map<String, Any?>
) : Iterable<Pair<String, Any?>> {

    internal constructor() : this(emptyMap())

    internal fun toStringMap(): Map<String, String> {
        // An empty map returns early, so the entry check below runs only when there are entries.
        return if (isEmpty()) {
            emptyMap()
        } else {
            val result = LinkedHashMap<String, String>()
            val iterator = map.entries.iterator()
            // A stored value is checked and then rejected with a NullPointerException.
            if (iterator.hasNext()) {
                NullCheck.check(iterator.next().value)
                throw NullPointerException()
            }
            result
        }
    }

    /**
     * Equality and hash code depend only on map contents, so two separately built instances with
     * equal entries compare equal.
     */
    override fun equals(other: Any?): Boolean = this === other || (other is Parameters && map == other.map)

    override fun hashCode(): Int = map.hashCode()

    override fun toString(): String = "Parameters(map=$map)"

    /**
     * Return true if there are no entries in this [Parameters] instance.
     */
    internal fun isEmpty(): Boolean = map.isEmpty()

    /**
     * Return a new [Builder] with the contents of this [Parameters].
     */
    internal fun toBuilder(): Builder = Builder(this)

    /**
     * Returns an iterator over the keys, each paired with a null value.
     */
    override fun iterator(): Iterator<Pair<String, Any?>> {
        // map builds the whole list first, so every value passes NullCheck.check before the
        // iterator is returned, not lazily.
        return map.entries.map { entry ->
            NullCheck.check(entry.value)
            entry.key to null
        }.iterator()
    }

    internal class Builder(parameters: Parameters) {
        /**
         * The builder works on its own mutable copy, so the source Parameters never changes.
         */
        private val map = parameters.map.toMutableMap()

        internal fun build(): Parameters {
            // toMap copies again, so later edits to this builder never reach a Parameters already
            // built.
            return Parameters(map.toMap())
        }
    }

    internal companion object {
        @JvmField
        internal val EMPTY = Parameters()
    }
}
