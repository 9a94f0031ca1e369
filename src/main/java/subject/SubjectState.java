/*
 * Holds the subscriber list and the latest value shared by a subject. The subscriber list is an
 * immutable array swapped by compare-and-set, so emitters can loop over a snapshot without
 * locking. A subscribing Subscriber is wrapped in an EmissionObserver and given its unsubscribe
 * hook before it is added. After it is added, the onSubscribe hook runs, which can replay the
 * stored value. The EmissionObserver queues values that arrive while that replay is in progress,
 * so they follow the replayed value.
 */
package subject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.subscriptions.Subscriptions;

final class SubjectState<T> extends AtomicReference<SubjectState.SubscriberArray<T>>
    implements Observable.OnSubscribe<T> {

    /**
     * Holds values already wrapped by LiteNotification, so a null field means no value rather than
     * a null item.
     */
    volatile Object value;
    boolean replayLatest = true;
    Action1 onStart = Actions.empty();
    Action1 onSubscribe = Actions.empty();

    SubjectState() {
        super(SubscriberArray.EMPTY);
    }

    @SuppressWarnings("unchecked")
    private void addSubscriber(EmissionObserver<T> wip) {
        // Copy-on-write retry: if another thread swapped the array between get and compareAndSet,
        // the copy is rebuilt from the newer array.
        for (;;) {
            SubscriberArray<T> a = get();
            SubscriberArray<T> b = a.add(wip);
            if (compareAndSet(a, b)) {
                break;
            }
        }
        // Runs only after the observer is in the array, so a value emitted after this point
        // reaches it either through the replay or through emit.
        onSubscribe.call(wip);
    }

    private void registerUnsubscribe(Subscriber<? super T> subscriber, final EmissionObserver<T> wip) {
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                removeSubscriber(wip);
            }
        }));
    }

    @Override
    public void call(Subscriber<? super T> subscriber) {
        final EmissionObserver<T> wip = new EmissionObserver<T>(subscriber);
        // The removal hook is attached before the observer is added, so an unsubscribe at any
        // later moment removes it.
        registerUnsubscribe(subscriber, wip);
        onStart.call(wip);
        if (subscriber.isUnsubscribed()) {
            return;
        }
        addSubscriber(wip);
        // Covers an unsubscribe that ran between the earlier check and the add, when the removal
        // hook found nothing to remove.
        if (subscriber.isUnsubscribed()) {
            removeSubscriber(wip);
        }
    }

    Object getValue() {
        return value;
    }

    EmissionObserver<T>[] setValueAndGetSubscribers(Object value) {
        // The value is stored before the snapshot is read, so a subscriber missing from the
        // snapshot reads this value in its onSubscribe replay.
        setValue(value);
        return get().subscribers;
    }

    EmissionObserver<T>[] getSubscribers() {
        return get().subscribers;
    }

    @SuppressWarnings("unchecked")
    void removeSubscriber(EmissionObserver<T> wip) {
        for (;;) {
            SubscriberArray<T> a = get();
            SubscriberArray<T> b = a.remove(wip);
            // remove returns the same instance when the observer is absent, so there is nothing to
            // swap and no retry is needed.
            if (a == b) {
                return;
            }
            if (compareAndSet(a, b)) {
                return;
            }
        }
    }

    void setValue(Object value) {
        this.value = value;
    }

    static final class SubscriberArray<T> {
        final EmissionObserver[] subscribers;
        static final SubscriberArray EMPTY = new SubscriberArray(new EmissionObserver[0]);

        SubscriberArray(EmissionObserver[] subscribers) {
            this.subscribers = subscribers;
        }

        @SuppressWarnings("unchecked")
        SubscriberArray add(EmissionObserver wip) {
            EmissionObserver[] a = subscribers;
            int n = a.length;
            EmissionObserver[] b = new EmissionObserver[n+1];
            System.arraycopy(a, 0, b, 0, n);
            b[n] = wip;
            return new SubscriberArray(b);
        }

        @SuppressWarnings("unchecked")
        SubscriberArray remove(EmissionObserver wip) {
            EmissionObserver[] a = subscribers;
            int n = a.length;
            // Shortcut that returns the shared empty instance when the only entry is removed.
            if (n == 1 && a[0] == wip) {
                return EMPTY;
            }
            if (n == 0) {
                return this;
            }
            EmissionObserver[] b = new EmissionObserver[n - 1];
            int j = 0;
            for (int i = 0; i < n; i++) {
                EmissionObserver p = a[i];
                if (p == wip) {
                    continue;
                }
                // All n-1 slots are already filled with entries that did not match, so the
                // observer is absent; the unchanged instance is returned.
                if (j == n - 1) {
                    return this;
                }
                b[j] = p;
                j++;
            }
            if (j == 0) {
                return EMPTY;
            }
            // Happens when the observer appears more than once: with n = 4 and two matches, j ends
            // at 2 and b is trimmed to two slots.
            if (j < n - 1) {
                EmissionObserver[] c = new EmissionObserver[j];
                System.arraycopy(b, 0, c, 0, j);
                b = c;
            }
            return new SubscriberArray(b);
        }
    }
    
    static final class EmissionObserver<T> implements Observer<T> {
        final Observer delegate;
        boolean emitting;
        boolean active = true;
        /**
         * Set once the first value has gone straight to the delegate; later emits then skip the
         * lock.
         */
        boolean initialized;
        List pending;

        EmissionObserver(Observer<? super T> delegate) {
            this.delegate = delegate;
        }

        private void emitValue(Object value) {
            // A null here means the subject holds no value yet and is skipped; a stored null item
            // arrives as the sentinel instead.
            if (value != null) {
                LiteNotification.emit(delegate, value);
            }
        }

        // emits the initial value and then everything queued meanwhile until the queue is empty
        private void drainPending(List<Object> captured, Object initial) {
            boolean first = true;
            boolean skipFinal = false;
            try {
                for (;;) {
                    if (captured != null) {
                        for (Object value : captured) {
                            emitValue(value);
                        }
                    }
                    if (first) {
                        emitValue(initial);
                        first = false;
                    }
                    synchronized (this) {
                        if (pending == null) {
                            emitting = false;
                            skipFinal = true;
                            break;
                        }
                        captured = pending;
                        pending = null;
                    }
                }
            } finally {
                if (!skipFinal) {
                    synchronized (this) {
                        emitting = false;
                    }
                }
            }
        }

        void emitInitial(Object initial) {
            List captured = null;
            synchronized (this) {
                if (!active || emitting) {
                    return;
                }
                // Clears active so a later call does not replay again; with no initial value,
                // emitting stays false and emit delivers directly.
                active = false;
                boolean go = initial != null;
                emitting = go;
                if (!go) {
                    return;
                }
            }
            drainPending(captured, initial);
        }

        void emit(Object value) {
            // Until the first direct delivery, each emit takes the lock to check whether a replay
            // is still draining; if one is, the value is queued behind it.
            if (!initialized) {
                synchronized (this) {
                    active = false;
                    if (emitting) {
                        if (pending == null) {
                            pending = new ArrayList();
                        }
                        pending.add(value);
                        return;
                    }
                }
                initialized = true;
            }

            LiteNotification.emit(delegate, value);
        }


        @Override
        public void onCompleted() {
            throw new AssertionError();
        }

        @Override
        public void onError(Throwable e) {
            throw new AssertionError();
        }

        @Override
        public void onNext(T t) {
            delegate.onNext(t);
        }
    }
}
