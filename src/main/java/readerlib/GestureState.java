package readerlib;

/** Whether the magazine reader's page view takes gestures again, as the contents panel sets it before it jumps there. */
public class GestureState {

    private volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
