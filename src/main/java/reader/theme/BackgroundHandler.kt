/*
 * Runs Task objects on its own HandlerThread. The init block starts the thread and binds a
 * LooperHandler to that thread's looper. Callers obtain a Message here with a Task as its obj and
 * post it, and handleMessage then runs the Task on that thread. finalize quits the thread.
 */
package reader.theme

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message

class BackgroundHandler
/**
 *
 * @param name [String]
 * @param priority [Int]
 */
@JvmOverloads constructor(name: String = "BackgroundHandler", priority: Int = 6) {
    private val thread: HandlerThread
    private val handler: LooperHandler
    private class LooperHandler constructor(looper: Looper) : Handler(looper) {
        /**
         * The safe cast drops any message whose obj is not a Task.
         */
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            (msg.obj as? Task)?.run()
        }
    }

    interface Task {
        fun run()
    }

    /**
     *
     * @return [Message]
     */
    fun obtainMessage2(): Message {
        return handler.obtainMessage()
    }

    /**
     *
     * @param what [Int]
     * @param obj [Any]
     * @return [Message]
     */
    fun obtainMessageWith(what: Int, obj: Any): Message {
        return handler.obtainMessage(what, obj)
    }

    /**
     *
     * @param msg [Message]
     */
    fun post(msg: Message) {
        handler.sendMessage(msg)
    }

    @Throws(Throwable::class)
    protected fun finalize() {
        thread.quit()
    }

    /**
     *
     * @param name [String]
     * @param priority [Int]
     */
    init {
        thread = HandlerThread(name, priority).apply {
            this.name = name
            this.priority = priority
            start()
        }
        // getLooper waits for the started thread to prepare its looper, so start() must run before
        // this line.
        handler = LooperHandler(thread.looper)
    }
}
