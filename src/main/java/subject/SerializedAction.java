/*
 * Runs a callback on one value at a time, even when several threads call it at once. A caller that
 * finds delivery in progress adds its value to a pending queue and returns at once. The thread
 * that is already delivering then drains the queue in batches. It keeps going until the queue is
 * empty, and only then clears the emitting flag.
 */
package subject;

import rx.functions.Action1;

final class SerializedAction<T> implements Action1<T> {
    private final Action1 action;
    /**
     * Created on first contention and swapped out as a whole batch by the draining thread, so new
     * arrivals start a fresh queue.
     */
    private PendingQueue pending;
    private boolean emitting;

    SerializedAction(Action1<? super T> action) {
        this.action = action;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void call(T value) {
        PendingQueue p;
        synchronized (this) {
            if (emitting) {
                p = pending;
                if (p == null) {
                    p = new PendingQueue();
                    pending = p;
                }
                p.add(value);
                return;
            }
            emitting = true;
        }
        boolean skipFinal = false;
        try {
            action.call(value);
            // The inner 1024 count only groups batches; the outer loop repeats it, so the loop
            // ends only when no queue is pending.
            for (;;) {
                for (int i = 0; i < 1024; i++) {
                    synchronized (this) {
                        p = pending;
                        if (p == null) {
                            emitting = false;
                            skipFinal = true;
                            return;
                        }
                        pending = null;
                    }
                    // Only the first size slots hold values; null values are delivered too.
                    Object[] items = p.items;
                    for (int j = 0; j < p.size; j++) {
                        action.call(items[j]);
                    }
                }
            }
        } finally {
            // Reached with skipFinal false only if the callback threw; emitting is cleared so
            // later calls can deliver again, and anything still pending stays queued.
            if (!skipFinal) {
                synchronized (this) {
                    emitting = false;
                }
            }
        }
    }

    private static final class PendingQueue<T> {
        Object[] items;
        int size;

        void add(T value) {
            int s = size;
            Object[] a = items;
            if (a == null) {
                a = new Object[16];
                items = a;
            } else if (s == a.length) {
                // Grows by a quarter, truncated: a full queue of 16 moves to 20 slots, then 25.
                Object[] b = new Object[(int)(1.25 * s)];
                System.arraycopy(a, 0, b, 0, s);
                items = b;
                a = b;
            }
            a[s] = value;
            size = s + 1;
        }
    }
}
