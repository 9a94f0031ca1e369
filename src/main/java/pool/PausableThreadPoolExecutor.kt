/*
 * A ThreadPoolExecutor that can hold back the start of queued tasks. pause sets a flag under a
 * lock. Each worker thread checks that flag in beforeExecute and waits on a condition until resume
 * clears the flag and wakes all waiters. Tasks that are already running go on to finish.
 */
package pool

import com.bn.nook.cloud.iface.Log
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Thread pool executor whose execution of queued tasks can be paused and resumed
 */
abstract class PausableThreadPoolExecutor internal constructor(
    coreSize: Int,
    maxPoolSize: Int,
    keepAliveTime: Long,
    timeUnit: TimeUnit,
    blockingQueue: PriorityBlockingQueue<Runnable>
) :
    ThreadPoolExecutor(coreSize, maxPoolSize, keepAliveTime, timeUnit, blockingQueue) {

    private val tag = "PausableThreadPoolExecutor"
    private val pauseLock = ReentrantLock()
    private val resumeCondition = pauseLock.newCondition()

    private var paused = false

    /**
     * Runs on the worker thread just before each task, so a paused pool keeps its threads parked
     * here instead of starting work.
     */
    override fun beforeExecute(thread: Thread?, runnable: Runnable?) {
        super.beforeExecute(thread, runnable)

        pauseLock.withLock {
            try {
                // The loop guards against spurious wakeups: a thread moves on only once paused is
                // really false.
                while (paused) {
                    resumeCondition.await()
                }
            } catch (e: InterruptedException) {
                // On interrupt the wait ends and the task runs anyway, with the thread's interrupt
                // flag set again for the task or pool to see.
                thread?.interrupt()
            }
        }
    }

    /**
     * Pause the start of queued [Runnable]s
     */
    fun pause() {
        Log.i(tag, "pause")
        pauseLock.withLock {
            paused = true
        }
    }

    /**
     * Resume paused [Runnable]s
     */
    fun resume() {
        Log.i(tag, "resume")
        pauseLock.withLock {
            paused = false
            // signalAll wakes every parked worker; signal would release only one of them.
            resumeCondition.signalAll()
        }
    }
}
