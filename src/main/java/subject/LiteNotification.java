package subject;

import java.io.Serializable;

import rx.Observer;

/**
 * Wraps values so that {@code null} can be stored and told apart from the absence of a value,
 * and delivers wrapped values to an {@link Observer}.
 */
abstract class LiteNotification {

    /**
     * A unique instance stored in place of null. It is only compared by reference, so no user
     * value can be taken for it.
     */
    private static final Object NULL_SENTINEL = new Serializable() {
        @Override
        public String toString() {
            return "Notification=>NULL";
        }
    };

    /**
     * Delivers the wrapped value to the {@link Observer#onNext} method of the specified Observer,
     * unwrapping the null sentinel to {@code null}.
     * 
     * @return always false
     * @throws IllegalArgumentException if {@code notification} is null
     */
    @SuppressWarnings("unchecked")
    public static <T> boolean emit(Observer<? super T> observer, Object notification) {

        // The sentinel test comes first. A raw null here means no value was wrapped, and it is
        // rejected.
        if (notification == NULL_SENTINEL) {
            observer.onNext((T) null);
            return false;
        } else if (notification == null) {
            throw new IllegalArgumentException("The lite notification can not be null");
        } else {
            observer.onNext((T) notification);
        }
        return false;
    }

    /**
     * Wraps the given {@code item} value to the internal notification representation.
     * @param item the item value to wrap, may be null
     * @return the wrapped object
     */
    public static <T> Object wrap(T item) {
        // Never returns null, so a stored null can only mean that no value has been set.
        return item == null ? NULL_SENTINEL : item;
    }

}
