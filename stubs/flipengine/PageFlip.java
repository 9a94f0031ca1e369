package flipengine;

/**
 * Stand-in for the OpenGL page-flip library's controller (no registry serves the library, and a
 * GL renderer is not rebuilt here): it keeps the listener, the renderer and the state of a turn;
 * no turn starts, as no touch reaches a GL surface, and it draws nothing.
 */
public class PageFlip {
    private final FlipRenderer renderer = new FlipRenderer();
    private int pixelsOfMesh;
    private PageFlipListener listener;
    private TurnState turnState = TurnState.END_FLIP;

    public PageFlip() {
    }

    public PageFlip(android.content.Context context) {
    }

    /** The fold's shape and shadows and the mesh size only shape GL drawing, which this omits. */
    public PageFlip setSemiPerimeterRatio(float ratio) {
        return this;
    }

    public PageFlip setShadowWidthOfFoldEdges(float min, float max, float ratio) {
        return this;
    }

    public PageFlip setShadowWidthOfFoldBase(float min, float max, float ratio) {
        return this;
    }

    public PageFlip setPixelsOfMesh(int pixels) {
        pixelsOfMesh = pixels;
        return this;
    }

    public int getPixelsOfMesh() {
        return pixelsOfMesh;
    }

    public PageFlip enableAutoPage(boolean enabled) {
        return this;
    }

    public boolean isAnimating() {
        return isFlipping();
    }

    /** The resting page's bitmap, null until the renderer has one. */
    public android.graphics.Bitmap getFirstPage() {
        return renderer.getFirstPage();
    }

    public void onFingerDown(float x, float y) {
    }

    /** No turn starts: no touch reaches a GL surface. */
    public boolean canAnimate(float x, float y) {
        return false;
    }

    public boolean onFingerMove(float x, float y) {
        return false;
    }

    public void onFingerUp(float x, float y, int duration) {
        drawFlipFrame();
    }

    public void onSurfaceCreated() throws PageFlipException {
    }

    public void onSurfaceChanged(int width, int height) throws PageFlipException {
    }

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
