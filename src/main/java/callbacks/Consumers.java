package callbacks;

import android.os.Handler;

/** Hands values to consumers on a given thread. */
public final class Consumers {
    private Consumers() {
    }

    /** Hands the value to the consumer on the handler's thread; a null handler hands it at once. */
    public static <A> void post(Handler handler, final Consumer<A> consumer, final A value) {
        if (handler == null) {
            consumer.consume(value);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumer.consume(value);
            }
        });
    }
}
