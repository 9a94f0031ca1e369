package app.auth;

import java.util.concurrent.Future;

/** Told when a CallbackFutureTask has finished (normally, with an error, or cancelled). */
public interface FutureCallback<T> {
    void onComplete(Future<T> future);
}
