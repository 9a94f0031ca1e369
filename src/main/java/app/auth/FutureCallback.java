package app.auth;

import java.util.concurrent.Future;

/** Told when a task has finished, with the task itself as the future to read its result from. */
public interface FutureCallback<T> {
    void onComplete(Future<T> future);
}
