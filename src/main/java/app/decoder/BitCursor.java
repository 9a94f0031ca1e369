package app.decoder;

/** The read position in the bit stream and the current encodation mode (numeric at first). */
final class BitCursor {

    private enum Mode { NUMERIC, ALPHANUMERIC, BYTE }

    private int position;
    private Mode mode = Mode.NUMERIC;

    int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void incrementPosition(int delta) {
        position += delta;
    }

    boolean isAlphanumeric() {
        return mode == Mode.ALPHANUMERIC;
    }

    boolean isByte() {
        return mode == Mode.BYTE;
    }

    void setNumeric() {
        mode = Mode.NUMERIC;
    }

    void setAlphanumeric() {
        mode = Mode.ALPHANUMERIC;
    }

    void setByte() {
        mode = Mode.BYTE;
    }
}
