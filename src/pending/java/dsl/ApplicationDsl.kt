/*
 * Creates b_2 via b_2.a(), runs the lambda, then calls b().a().
 */
package dsl

import mh.b_2

fun application(appDeclaration: b_2.() -> Unit): b_2{
    val appConfig = b_2.a()

    appDeclaration.invoke(appConfig)
    appConfig.b().a()
    return appConfig
}
