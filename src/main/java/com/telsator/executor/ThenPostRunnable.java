/*
 * Runs a task on the serial executor's worker thread, then posts the callback to the executor's
 * handler. If the task throws, the callback is never posted.
 */
package com.telsator.executor;

final class ThenPostRunnable implements Runnable {

    private SerialExecutor serialExecutor;
    private Runnable task;
    private Runnable callback;

    ThenPostRunnable(SerialExecutor serialExecutor, Runnable task, Runnable callback) {
        this.serialExecutor = serialExecutor;
        this.task = task;
        this.callback = callback;
    }

    @Override public final void run() {
        task.run();
        serialExecutor.handler.post(callback);
    }
}
