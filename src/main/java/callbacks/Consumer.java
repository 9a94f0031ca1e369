package callbacks;

/** Takes a value delivered later, such as the result of a query run on another thread. */
public interface Consumer<A> {
    /** Returns whether the value was taken. */
    boolean consume(A value);
}
