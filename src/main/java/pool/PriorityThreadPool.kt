package pool

import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit

class PriorityThreadPool(
    coreSize: Int,
    maxPoolSize: Int,
    keepAliveTime: Long,
    timeUnit: TimeUnit,
    blockingQueue: PriorityBlockingQueue<Runnable>
):
    PausableThreadPoolExecutor(coreSize, maxPoolSize, keepAliveTime, timeUnit, blockingQueue)
{
    private val running = ArrayList<TileRunnable>()         // In active pool
    private val pending = ArrayList<TileRunnable>()         // waiting to ready

    companion object {
        @get:JvmStatic @get:JvmName("getCounterValue")
        var threadCounter = 1

        // One thread runs tasks one at a time, in priority-queue order.
        @JvmStatic
        val instance: PriorityThreadPool by lazy {
            // Closest Java analog is Executors.newSingleThreadExecutor(), but set priority queue
            PriorityThreadPool(1, 1, 1L, TimeUnit.SECONDS, PriorityBlockingQueue<Runnable>())
        }

        @JvmStatic @get:JvmName("isEnabledGlobally") @set:JvmName("setEnabledGlobally")
        var enabled = true
    }

    /** Drops the task from [running] once a worker starts it. */
    override fun beforeExecute(t: Thread?, runnable: Runnable?) {
        super.beforeExecute(t, runnable)
        // Locks this, like the synchronized methods, so [running] holds only tasks queued but not
        // yet started.
        synchronized (this) { running.remove(runnable) }
    }

    /**
     * Removes a task in [running] for the same tile and of the same class as [command],
     * then adds [command] to [pending].
     */
    @Synchronized
    fun submitUnique(command: Runnable) {
        // Throws ClassCastException unless [command] is a [TileRunnable].
        val task = command as TileRunnable

        for (g in running) {
            if (g.tileIndex == task.tileIndex
                && g.tileNumber == task.tileNumber
                && g::class.java == command::class.java
            ) {
                remove(g)
                running.remove(g)
                // Replaces at most one matching task.
                break
            }
        }
        // Not executed here. It runs once [requeueReady] finds it on the current page.
        pending.add(task)
    }

    /** Removes [TileScaledRunnable] tasks from the executor unless [reload] is set. */
    @Synchronized
    fun clearNonReloadable(reload: Boolean) {
        for (g in running) {
            if (g is TileScaledRunnable && !reload) {
                remove(g)
            }
        }
    }

    /** Moves tasks that left the current page back to [pending] and starts pending tasks for the current page. */
    @Synchronized
    fun requeueReady() {
        // Iterates copies because the loops change the lists.
        for (g in running.clone() as ArrayList<TileRunnable>) {
            if (!g.isCurrentPage()) {
                running.remove(g)
                remove(g)
                // A task off the current page but near it goes back to [pending]. Any other such
                // task is dropped.
                if (g.isNearPage()) {
                    pending.add(g)
                }
            }
        }
        for (u in pending.clone() as ArrayList<TileRunnable>) {
            if (!u.isNearPage()) {
                pending.remove(u)
            }
            else if (u.isCurrentPage()) {
                running.add(u)
                // The tile index is computed just before the task is queued.
                u.computeTileIndex()
                execute(u)
                pending.remove(u)
            }
        }
    }

    /** Removes every task and resets the counter. */
    @Synchronized
    fun clearAll() {
        for (g in running) {
            remove(g)
        }
        running.clear()
        pending.clear()
        threadCounter = 1
        TileRunnable.clearCache()
    }
}
