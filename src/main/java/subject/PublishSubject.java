package subject;

/**
 * Subject that passes each value it receives to all currently subscribed Observers.
 *
 * @param <T> the value type received and emitted
 */
public class PublishSubject<T> extends Subject<T, T> {

    private final SubjectState<T> state;

    /**
     * @param onSubscribe {@link OnSubscribe} to be wrapped
     */
    protected PublishSubject(OnSubscribe<T> onSubscribe, final SubjectState<T> state) {
        super(onSubscribe);
        this.state = state;
    }

    /**
     * Creates and returns a new PublishSubject.
     * 
     * @param <T> the value type
     * @return the new PublishSubject
     */
    public static <T> PublishSubject<T> create() {
        SubjectState<T> state = new SubjectState<T>();
        return new PublishSubject<T>(state, state);
    }

    @Override
    public void call(T value) {
        // Reads one snapshot of the array. Subscribers added during the loop miss this value, and
        // removed ones may still get it.
        SubjectState.EmissionObserver<T>[] subscribers = state.getSubscribers();
        for (SubjectState.EmissionObserver<T> wip : subscribers) {
            // Values go straight to onNext unwrapped. Nothing is stored, so late subscribers get
            // no earlier value.
            wip.onNext(value);
        }
    }

    @Override
    public boolean hasObservers() {
        return state.getSubscribers().length > 0;
    }
}
