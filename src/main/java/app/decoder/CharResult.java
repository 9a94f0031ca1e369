package app.decoder;

/** One character read from the bit stream, and the position after it; FNC1 stands as '$'. */
final class CharResult {

    static final char FNC1 = '$';

    private final int newPosition;
    private final char value;

    CharResult(int newPosition, char value) {
        this.newPosition = newPosition;
        this.value = value;
    }

    int getNewPosition() {
        return newPosition;
    }

    char getValue() {
        return value;
    }

    boolean isFnc1() {
        return value == FNC1;
    }
}
