package app.library.recent;

/**
 * Called with the task instance just before that task begins its background work.
 */
public interface TaskStartListener {
  void onTaskStart(Object task);
}
