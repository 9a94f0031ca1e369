/*
 * Holds the Koin application that AEKoinComponent lookups read, so it must be assigned before any
 * lookup.
 */
package io.audioengine.mobile

import org.koin.core.KoinApplication

object AEKoinContext {

  lateinit var koinApp: KoinApplication

}
