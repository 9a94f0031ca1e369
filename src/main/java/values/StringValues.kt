package values

abstract class StringValues {
    companion object {
        /** Creates a [NamedValue] holding [name]. */
        @JvmStatic
        fun of(name: String) = NamedValue(name)
    }
}
