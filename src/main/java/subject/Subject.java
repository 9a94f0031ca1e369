package subject;

import rx.Observable;
import rx.functions.Action1;

/**
 * Represents an {@link Action1} and {@link Observable} at the same time,
 * allowing values passed to it to be multicast to multiple child
 * {@link Observer} objects.
 * 
 * @param <T> the type of items observed by the Subject
 * @param <R> the type of items emitted by the Subject
 */
public abstract class Subject<T, R> extends Observable<R> implements Action1<T> {
    /**
     * Constructor that registers the given onSubscribe function.
     * @param onSubscribe the function that gets called when an {@link Subscriber} subscribes to the created {@code Observable}
     */
    protected Subject(OnSubscribe<R> onSubscribe) {
        // The subjects here pass one state object both as onSubscribe and as their store, so
        // subscribing registers with the list that call(T) delivers to.
        super(onSubscribe);
    }

    /**
     * Indicates whether there are {@link Observer}s subscribed to this Subject.
     * 
     * @return true if there is at least one {@link Observer} subscribed to this Subject, false otherwise
     */
    abstract public boolean hasObservers();
}
