package flipengine;

/**
 * Stand-in for the OpenGL page-flip library's listener (no registry serves the library): the
 * flip asks it whether a turn either way may start.
 */
public interface PageFlipListener {
    boolean canFlipForward();

    boolean canFlipBackward();
}
