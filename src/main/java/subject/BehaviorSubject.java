package subject;

import rx.functions.Action1;

/**
 * A Subject that emits the most recent emitted item to each subscriber.
 *
 * <p>Use {@link #createEmpty()} to create one without a value or {@link #createWithValue(Object)} to create one
 * holding an initial value.
 *
 * @param <T> the value type received and emitted
 */
public class BehaviorSubject<T> extends Subject<T, T> {

    private static final Object[] EMPTY_ARRAY = new Object[0];

    private final SubjectState<T> state;

    protected BehaviorSubject(OnSubscribe<T> onSubscribe, final SubjectState<T> state) {
        super(onSubscribe);
        this.state = state;
    }

    /**
     * Constructs a {@code BehaviorSubject} without any value.
     *
     * @param <T> the value type received and emitted
     * @return the created BehaviorSubject instance
     */
    public static <T> BehaviorSubject<T> createEmpty() {
        return create(null, false);
    }

    /**
     * Constructs a {@code BehaviorSubject} with a default initial value.
     *
     * @param <T>   the value type received and emitted
     * @param value the default value to emit to new Subscribers, may be null
     * @return the created BehaviorSubject instance
     */
    public static <T> BehaviorSubject<T> createWithValue(T value) {
        return create(value, true);
    }

    /**
     * Both factories share this; hasValue, not value, decides whether an initial value is stored,
     * so createWithValue(null) still holds a value.
     */
    private static <T> BehaviorSubject<T> create(T value, boolean hasValue) {
        final SubjectState<T> state = new SubjectState<T>();
        if (hasValue) {
            // Wrapping stores a null initial value as the sentinel, so getValue() is non-null from
            // here on.
            state.setValue(LiteNotification.wrap(value));
        }
        // Runs once the subscriber is in the array. It gets the value current at that moment, or
        // nothing when none was set.
        state.onSubscribe = new Action1<SubjectState.EmissionObserver<T>>() {
            @Override
            public void call(SubjectState.EmissionObserver<T> emissionObserver) {
                emissionObserver.emitInitial(state.getValue());
            }
        };
        // The state is both the OnSubscribe and the store that call(T) writes to.
        return new BehaviorSubject<T>(state, state);
    }

    @Override
    public void call(T value) {
        // once a value is set, further values are only taken while the latest value is replayed
        if (state.getValue() != null && !state.replayLatest) {
            return;
        }
        Object notification = LiteNotification.wrap(value);
        // The value is stored before the array is read. A subscriber added after that read still
        // gets the value from its initial emission.
        SubjectState.EmissionObserver<T>[] subscribers = state.setValueAndGetSubscribers(notification);
        for (SubjectState.EmissionObserver<T> wip : subscribers) {
            wip.emit(notification);
        }
    }

    @Override
    public boolean hasObservers() {
        return state.getSubscribers().length > 0;
    }
}
