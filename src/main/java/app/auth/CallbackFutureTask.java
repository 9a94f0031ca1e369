package app.auth;

import android.content.Context;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** A FutureTask that hands itself to its callback once it is done. */
public class CallbackFutureTask<T> extends FutureTask<T> {
    private final FutureCallback<T> callback;

    public CallbackFutureTask(Context context, Callable<T> callable, FutureCallback<T> callback) {
        super(callable);
        this.callback = callback;
    }

    @Override
    protected void done() {
        if (callback != null) {
            callback.onComplete(this);
        }
    }
}
