package coroutines

/**
 * A party that waits on a channel until it is resumed.
 */
interface Waiter
