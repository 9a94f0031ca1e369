package app.library.recent;

/**
 * Receives a task's boolean outcome together with the task instance that produced it.
 */
public interface TaskCallback {
  void onTaskResult(boolean result, Object task);
}
