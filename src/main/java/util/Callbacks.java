package util;

import android.os.Handler;
import android.os.Looper;

import callbacks.Consumer;

/** Hands results computed on a worker thread to their consumer on the main thread. */
public final class Callbacks {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Callbacks() {
    }

    public static <T> void deliver(final Consumer<T> consumer, final T value) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                consumer.consume(value);
            }
        });
    }
}
