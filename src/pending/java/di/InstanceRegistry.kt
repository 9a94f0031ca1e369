/*
 * Keeps a map from index keys to instance factories for one Koin scope. saveDefinition turns each
 * BeanDefinition into a single-instance or per-call factory. It files that factory under the
 * primary type's key and each secondary type's key. resolve looks the key up and asks the factory
 * for an instance in a context built from the scope and optional parameters. declare and
 * loadDefinitions are entry points that never force an override.
 */
package di

import mh.Koin
import nh.BeanDefinition
import nh.DefinitionKind
import nh.indexKey
import app.library.errors.InstanceCreationException
import ph.FactoryInstanceFactory
import ph.InstanceContext
import ph.InstanceFactory
import ph.SingleInstanceFactory
import logging.LogLevel
import parameters.ParameterValues
import vh.Scope
import java.util.HashMap

class InstanceRegistry(private val _koin: Koin, private val _scope: Scope) {

    /**
     * A plain HashMap with no locking in this class; the same factory object can sit under several
     * keys.
     */
    private val instanceFactories = HashMap<String, InstanceFactory<*>>()

    fun declare(definition: BeanDefinition<*>) {
        saveDefinition(definition, override = false)
    }

    @Throws(InstanceCreationException::class)
    fun <T> resolve(
        indexKey: String,
        parameters: (() -> ParameterValues)?
    ): T? {
        // Returns null when no factory is filed under the key; the cast to T is unchecked.
        return instanceFactories[indexKey]
            ?.get(createContext(parameters)) as T?
    }

    private fun createFactory(_koin: Koin, definition: BeanDefinition<*>): InstanceFactory<*> =
        when (definition.kind) {
            DefinitionKind.Single -> SingleInstanceFactory(_koin, definition)
            DefinitionKind.Factory -> FactoryInstanceFactory(_koin, definition)
        }

    private fun createContext(parameters: (() -> ParameterValues)?) =
        InstanceContext(_koin, _scope, parameters)

    /**
     * Save a definition locally
     *
     * @param definition
     * @param override - allow override of definition
     */
    fun saveDefinition(definition: BeanDefinition<*>, override: Boolean) {
        // Definitions created at start may always replace existing entries, even when override is
        // false.
        val allowOverride = definition.options.isCreatedAtStart || override
        val factory = createFactory(_koin, definition)

        // Main type
        val mainIndexKey = definition.primaryType.indexKey(definition.qualifier)
        // Filing a duplicate primary key without override throws IllegalStateException through
        // error().
        register(mainIndexKey, factory, allowOverride)

        // Secondary types
        definition.secondaryTypes.forEach {
            if (allowOverride) {
                register(it.indexKey(definition.qualifier), factory, allowOverride)
            } else {
                // Without override, a secondary key that is already taken keeps its first factory,
                // and no error is raised.
                registerIfAbsent(it.indexKey(definition.qualifier), factory)
            }
        }
    }

    /**
     * Save the given definitions, logging each one at debug level
     *
     * @param definitions
     */
    fun loadDefinitions(definitions: Set<BeanDefinition<*>>) {
        definitions.forEach { def ->
            if (_koin.logger.isAt(LogLevel.DEBUG)) {
                // Root-scope definitions are logged with a "- " prefix; others are prefixed with
                // their scope.
                if (_scope.scopeDefinition().isRoot) {
                    _koin.logger.debug("- $def")
                } else {
                    _koin.logger.debug("$_scope -> $def")
                }
            }
            saveDefinition(def, override = false)
        }
    }

    // Add a factory by its index - fails if already there and override is not allowed
    private fun register(indexKey: String, factory: InstanceFactory<*>, override: Boolean) {
        val alreadyExists = instanceFactories.containsKey(indexKey)
        if (!override && alreadyExists) {
            error("InstanceRegistry already contains index '$indexKey'")
        } else {
            instanceFactories[indexKey] = factory
        }
    }

    // Add a factory by its index - if not already there
    private fun registerIfAbsent(indexKey: String, factory: InstanceFactory<*>) {
        if (!instanceFactories.containsKey(indexKey)) {
            instanceFactories[indexKey] = factory
        }
    }
}
