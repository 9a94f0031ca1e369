package com.telsator.executor;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.telsator.util.SdkVersion;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs queued tasks one at a time, in submission order, on a pooled thread. This object is itself
 * the Runnable handed to the pool, and it drains the queue.
 */
public final class SerialExecutor implements Runnable {

    private static WeakReference<Executor> sharedExecutorRef;

    /**
     * Get a reference to the Executor to be used by SerialExecutor.
     * @return Executor to be used by SerialExecutor.
     */
    private synchronized Executor getDefaultExecutor() {
        // The pool is held only weakly, so once it has been collected a new cached pool is created
        // on the next call.
        Executor executor = sharedExecutorRef != null ? sharedExecutorRef.get() : null;

        if (executor == null) {
            executor = Executors.newCachedThreadPool();
            sharedExecutorRef = new WeakReference<Executor>(executor);
        }

        return executor;
    }

    private Queue<Runnable> tasks;
    private boolean running = false;
    private final Executor executor;
    Handler handler;

    /**
     * Queue task.
     *
     * @param task The specified task.
     */
    public final void execute(Runnable task) {
        synchronized (tasks) {
            tasks.offer(task);
            // running stays true while a drain is scheduled or active. Only the first task after
            // the queue empties schedules a new drain, so at most one drain runs at a time.
            if (!running) {
                running = true;
                executor.execute(this);
            }
        }
    }

    /**
     * Queue task, followed by a callback posted to the handler.
     *
     * @param task Task to run on another thread.
     * @param callback Callback posted to the handler after the task is run (asynchronously).
     */
    public final void executeThenPost(Runnable task, Runnable callback) {
        execute(new ThenPostRunnable(this, task, callback));
    }

    /**
     * Queue the specified Callable; its result is posted to the ResultCallback through the handler.
     *
     * @param task Callable to be run on another thread.
     * @param resultCallback Callback posted to the handler with the result of the Callable.
     * @param <T> The result type of the specified Callable.
     */
    public final <T> void executeCallable(Callable<T> task, ResultCallback<T> resultCallback) {
        execute(new CallableTask<T>(this, task, resultCallback));
    }

    public SerialExecutor(Handler handler) {
        this.handler = handler;
        tasks = SdkVersion.getSdkInt() >= Build.VERSION_CODES.GINGERBREAD
                ? new ArrayDeque<Runnable>() : new LinkedList<Runnable>();
        // On Honeycomb and later the shared AsyncTask pool is used. Order is still kept, because
        // this class never has more than one drain running.
        executor = SdkVersion.getSdkInt() >= Build.VERSION_CODES.HONEYCOMB
                ? AsyncTask.THREAD_POOL_EXECUTOR : getDefaultExecutor();
    }
    

    @Override
    public final void run() {
        while (true) {
            Runnable r;
            synchronized (tasks) {
                r = tasks.poll();
                // running is cleared under the same lock as the empty poll. A task offered at the
                // same moment is either picked up by this loop or schedules a new drain.
                if (r == null) {
                    running = false;
                    break;
                }
            }
            // The task runs outside the lock, so execute() does not block while it runs.
            boolean completed = false;
            try {
                r.run();
                completed = true;
            } finally {
                if (!completed) {
                    // The task threw, so this drain ends here. Hand any remaining tasks to a new drain.
                    synchronized (tasks) {
                        if (tasks.isEmpty()) {
                            running = false;
                        } else {
                            executor.execute(this);
                        }
                    }
                }
            }
        }
    }
}
