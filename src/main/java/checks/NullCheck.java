package checks;

/**
 * The null check that the code runs on a value before it goes on.
 */
public final class NullCheck {

    private NullCheck() {
    }

    /** Throws a NullPointerException when the value is null. */
    public static void check(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
    }
}
