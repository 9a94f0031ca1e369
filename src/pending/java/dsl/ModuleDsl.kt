/*
 * Builds an a_2 from both flags, which default to false, applies the lambda, and returns it.
 */
package dsl

import modules2.a_2

fun module (createdAtStart : Boolean = false, override : Boolean = false ,moduleDeclaration : a_2.() -> Unit) : a_2{
    val moduleBuilder = a_2(createdAtStart, override)

    moduleDeclaration.invoke(moduleBuilder)
    return moduleBuilder
}
