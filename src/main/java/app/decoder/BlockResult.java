package app.decoder;

/** Two digits read as one numeric block, and the position after it; the value 10 stands for FNC1. */
final class BlockResult {

    static final int FNC1 = 10;

    private final int newPosition;
    private final int firstDigit;
    private final int secondDigit;

    BlockResult(int newPosition, int firstDigit, int secondDigit) {
        this.newPosition = newPosition;
        this.firstDigit = firstDigit;
        this.secondDigit = secondDigit;
    }

    int getNewPosition() {
        return newPosition;
    }

    int getFirstDigit() {
        return firstDigit;
    }

    int getSecondDigit() {
        return secondDigit;
    }

    boolean isFirstDigitFnc1() {
        return firstDigit == FNC1;
    }

    boolean isSecondDigitFnc1() {
        return secondDigit == FNC1;
    }
}
