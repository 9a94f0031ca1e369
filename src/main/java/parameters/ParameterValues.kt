package parameters

/**
 * Container for values used in component definitions
 */
class ParameterValues(vararg values: Any) {
    /**
     * Values keep the order in which they were passed.
     */
    val values: Array<out Any> = values

    companion object
}
