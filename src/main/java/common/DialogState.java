package common;

/** Which of the reader's dialogs is up: 0 none, 1 the add-note dialog, which the page view opens and reopens after a configuration change. */
public final class DialogState {

    private static volatile int state;

    private DialogState() {
    }

    public static void setState(int newState) {
        state = newState;
    }

    public static int getState() {
        return state;
    }
}
