package flipengine;

/**
 * Stand-in for the OpenGL page-flip library's controller (no registry serves the library, and a
 * GL renderer is not rebuilt here): it keeps the listener, the renderer and the state of a turn;
 * no turn starts, as no touch reaches a GL surface, and it draws nothing.
 */
public class PageFlip {
    private final FlipRenderer renderer = new FlipRenderer();
    private PageFlipListener listener;
    private TurnState turnState = TurnState.END_FLIP;

    public void setListener(PageFlipListener listener) {
        this.listener = listener;
    }

    public FlipRenderer getRenderer() {
        return renderer;
    }

    public TurnState getTurnState() {
        return turnState;
    }

    public boolean isFlipping() {
        return turnState == TurnState.FORWARD_FLIP || turnState == TurnState.BACKWARD_FLIP;
    }

    public void prepareFrame() {
    }

    /** The frame of a turn in progress; with no animation the turn ends here. */
    public void drawFlipFrame() {
        if (turnState == TurnState.FORWARD_FLIP) {
            turnState = TurnState.END_WITH_FORWARD;
        } else if (turnState == TurnState.BACKWARD_FLIP) {
            turnState = TurnState.END_WITH_BACKWARD;
        }
    }

    public void drawPageFrame() {
    }
}
