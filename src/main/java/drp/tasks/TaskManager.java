/*
 * Owns two fixed thread pools, a five-thread worker pool and a three-thread main pool, on which
 * BackgroundTasks are queued after receiving the application. startTasks must run before tasks are
 * added, since the pools are created there. stopTasks stops new tasks while queued ones finish.
 * cancelTasks also waits up to a second per pool and then interrupts whatever still runs.
 */
package drp.tasks;

import android.app.Application;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.drpcommon.DrpConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskManager {

    private ExecutorService workerPool;
    private ExecutorService mainPool;
    private Application application;

    public TaskManager(Application application){
        this.application = application;
    }

    /**
     * A null pool before startTasks, or a pool that has been shut down, makes execute throw; that
     * is caught and logged rather than passed to the caller.
     */
    private void submit(BackgroundTask task, ExecutorService pool){
        if (DrpConstants.debugEnabled) Log.e("TaskManager", " [DRP][TASK]        [ADD TASK] " + task.toString() + " task");
        try {
            task.setApplication(this.application);
            pool.execute(task);
        }catch(Exception ex){
            Log.e("TaskManager", " [DRP][TASK]        [Failed to add] " + task.toString() + " task");
        }
    }

    public void addMainTask(BackgroundTask task){
        if (DrpConstants.debugEnabled) Log.d("TaskManager", " [DRP][TASK]        [ADD MAIN TASK] ");
        this.submit(task, this.mainPool);
    }

    public void addWorkerTask(BackgroundTask task){
        this.submit(task,this.workerPool);
    }

    /**
     * shutdownNow interrupts running tasks; a QueueCleanupTask asleep then throws, and its run
     * reports failure.
     */
    public void cancelTasks(){
        if (DrpConstants.debugEnabled) Log.e("TaskManager", " [DRP][TASK]        [CANCEL TASKS] ");

        if (this.workerPool != null) {
            this.workerPool.shutdown();
            try {
                if (!this.workerPool.awaitTermination(1L, TimeUnit.SECONDS)) {
                    this.workerPool.shutdownNow();
                }
            }catch(InterruptedException ex){
                this.workerPool.shutdownNow();
                ex.printStackTrace();
            }
        }

        if (this.mainPool != null) {
            this.mainPool.shutdown();
            try {
                if (!this.mainPool.awaitTermination(1L, TimeUnit.SECONDS)) {
                    this.mainPool.shutdownNow();
                }
            }catch(InterruptedException ex){
                this.mainPool.shutdownNow();
                ex.printStackTrace();
            }
        }
    }

    /**
     * Each call creates fresh pools and overwrites the fields; pools created by an earlier call
     * are left as they were.
     */
    public void startTasks(){
        if (DrpConstants.debugEnabled) Log.e("TaskManager", " [DRP][TASK]        [START TASKS] ");

        try {
            this.workerPool = Executors.newFixedThreadPool(5);
        }catch(Exception ex){
            Log.e("TaskManager", " [DRP][TASK]        [Failed to start thread pool] ", ex);
        }

        try {
            this.mainPool = Executors.newFixedThreadPool(3);
        }catch(Exception ex){
            Log.e("TaskManager", " [DRP][TASK]        [Failed to start thread pool] ", ex);
        }
    }

    /**
     * Returns at once, while tasks already queued still run to completion.
     */
    public void stopTasks(){
        if (DrpConstants.debugEnabled) Log.e("TaskManager", " [DRP][TASK]        [STOP TASKS] ");
        if (this.workerPool != null){
            this.workerPool.shutdown();
        }
        if (this.mainPool != null){
            this.mainPool.shutdown();
        }
    }
}
