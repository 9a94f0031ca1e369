/*
 * Caches each KClass's Java class name in a concurrent map, filling an entry on its first lookup.
 */
package app.reflect

import java.util.concurrent.ConcurrentHashMap
import kotlin.reflect.KClass

private val nameCache = ConcurrentHashMap<KClass<*>, String>()

fun KClass<*>.getFullName(): String {
    return nameCache[this] ?: saveCache()
}

fun KClass<*>.saveCache(): String {
    val name = java.name
    nameCache[this] = name
    return name
}
