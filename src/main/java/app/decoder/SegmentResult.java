package app.decoder;

/** The text of one decoded segment, the position after it, and a digit left over after an FNC1. */
final class SegmentResult {

    private static final int NO_REMAINING_VALUE = -1;

    private final int newPosition;
    private final String text;
    private final int remainingValue;

    SegmentResult(int newPosition, String text) {
        this(newPosition, text, NO_REMAINING_VALUE);
    }

    SegmentResult(int newPosition, String text, int remainingValue) {
        this.newPosition = newPosition;
        this.text = text;
        this.remainingValue = remainingValue;
    }

    int getNewPosition() {
        return newPosition;
    }

    String getText() {
        return text;
    }

    int getRemainingValue() {
        return remainingValue;
    }

    boolean hasRemainingValue() {
        return remainingValue != NO_REMAINING_VALUE;
    }
}
