/*
 * Holds a concurrent map of Scope objects keyed by string for a Koin instance.
 */
package di

import mh.Koin
import vh.Scope
import java.util.concurrent.ConcurrentHashMap

class ScopeRegistry(private val _koin: Koin) {
    private val scopes: MutableMap<String, Scope> = ConcurrentHashMap()
}
