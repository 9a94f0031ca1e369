package flipengine;

/**
 * Stand-in for the OpenGL page-flip library's error (no registry serves the library): thrown when
 * the flip surface can't be set up.
 */
public class PageFlipException extends Exception {
    public PageFlipException(String message) {
        super(message);
    }
}
