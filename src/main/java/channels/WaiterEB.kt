/*
 * Wraps a Waiter in a holder whose string form shows the wrapped waiter.
 */
package channels

import coroutines.Waiter

internal class WaiterEB(@JvmField val waiter: Waiter) {
    override fun toString(): String = "WaiterEB($waiter)"
}
