package subject;

import rx.Subscriber;

/**
 * Wraps a {@code Subject} so that values passed to {@link #call(Object)} are delivered one at a time.
 * Values arriving while another value is being delivered are queued and delivered afterwards
 * by the thread that is already delivering.
 *
 * @param <T> the type of items observed by the Subject
 * @param <R> the type of items emitted by the Subject
 */
public class SerializedSubject<T, R> extends Subject<T, R> {
    private final Subject<T, R> subject;
    private final SerializedAction<T> serialized;

    public SerializedSubject(Subject<T, R> subject) {
        super(new OnSubscribe<R>() {
            @Override
            public void call(Subscriber<? super R> subscriber) {
                // Subscribing goes straight to the wrapped subject; unsafeSubscribe adds no
                // SafeSubscriber wrapper.
                subject.unsafeSubscribe(subscriber);
            }
        });
        this.subject = subject;
        // The wrapped subject is itself an Action1, so its call(T) is what gets serialized.
        this.serialized = new SerializedAction<T>(subject);
    }

    @Override
    public void call(T value) {
        serialized.call(value);
    }

    @Override
    public boolean hasObservers() {
        return subject.hasObservers();
    }
}
