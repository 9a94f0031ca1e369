package app.auth;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * A task whose callback is told on the main thread when it finishes (done, failed or cancelled),
 * and is handed this same task, so a caller can find what it kept under the task.
 */
public class CallbackFutureTask<T> extends FutureTask<T> {
    private final Handler handler;
    private final FutureCallback<T> callback;

    public CallbackFutureTask(Context context, Callable<T> callable, FutureCallback<T> callback) {
        super(callable);
        this.handler = new Handler(context.getMainLooper());
        this.callback = callback;
    }

    @Override
    protected void done() {
        if (callback != null) {
            handler.post(() -> callback.onComplete(CallbackFutureTask.this));
        }
    }
}
