package values

/**
 * Tells apart values of one type by a name.
 */
interface Qualifier {
    val value: String
}
