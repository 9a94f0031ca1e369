/*
 * Builders for ParameterValues. of rejects more than five arguments; for example, five are
 * accepted and six throw UnsupportedFormatException.
 */
package parameters

import app.library.errors.UnsupportedFormatException

fun empty() = ParameterValues()


fun of(vararg parameters: Any): ParameterValues {
    if (parameters.size > 5) throw UnsupportedFormatException(
        "Can't build DefinitionParameters for more than 5 arguments"
    )
    return ParameterValues(*parameters)
}
