/*
 * Owns two fixed thread pools, of five and three threads, created by startTasks and shut down by
 * cancelTasks. addTask gives a FetchTask the application, then queues it on the five-thread pool.
 * startTasks must run first: before it, or after cancelTasks, execute fails and submit only logs
 * the failure. Calling startTasks again replaces both pools with new ones.
 */
package pool;

import android.app.Application;

import com.bn.nook.cloud.iface.Log;

import drp.content.DrpConstants;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class TaskManager {

	private ExecutorService primaryPool;
	private ExecutorService secondaryPool;

	private Application application;

	public TaskManager(Application application) {
		this.application = application;
	}

	private void submit(FetchTask task, ExecutorService pool) {

		if (DrpConstants.debugEnabled)
			Log.d("TaskManager", " [DRP][TASK]        [ADD TASK] "
					+ task.toString() + " task");

		try {
			// The application is set before execute, so it is visible to the task when run starts
			// on the pool thread.
			task.setApplication(application);
			pool.execute(task);
			Log.e("TaskManager", " [DRP][TASK]        [ADD TASK] done");
		} catch (Exception e) {
			Log.e("TaskManager", " [DRP][TASK]        [Failed to add] "
					+ task.toString() + " task");
		}
	}

	public void addTask(FetchTask task) {
		submit(task, primaryPool);
	}

	public void cancelTasks() {

		if (DrpConstants.debugEnabled)
			Log.e("TaskManager", " [DRP][TASK]        [CANCEL TASKS] ");

		if (primaryPool != null) {
			// shutdown lets running and queued tasks finish. After one second of waiting,
			// shutdownNow interrupts running tasks and drops queued ones. An interrupt while
			// waiting skips straight to shutdownNow.
			primaryPool.shutdown();
			try {
				if (!primaryPool.awaitTermination(1, TimeUnit.SECONDS))
					primaryPool.shutdownNow();
			} catch (InterruptedException e) {
				primaryPool.shutdownNow();
				e.printStackTrace();
			}
		}
		if (secondaryPool != null) {
			secondaryPool.shutdown();
			try {
				if (!secondaryPool.awaitTermination(1, TimeUnit.SECONDS))
					secondaryPool.shutdownNow();
			} catch (InterruptedException e) {
				secondaryPool.shutdownNow();
				e.printStackTrace();
			}
		}
	}

	public void startTasks() {

		if (DrpConstants.debugEnabled)
			Log.e("TaskManager", " [DRP][TASK]        [START TASKS] ");

		try {
			// create a thread pool
			primaryPool = Executors.newFixedThreadPool(5);
		} catch (Exception e) {
			Log.e("TaskManager",
					" [DRP][TASK]        [Failed to start thread pool] ", e);
		}
		try {
			// create a thread pool
			secondaryPool = Executors.newFixedThreadPool(3);
		} catch (Exception e) {
			Log.e("TaskManager",
					" [DRP][TASK]        [Failed to start thread pool] ", e);
		}
	}
}
