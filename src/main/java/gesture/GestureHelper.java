package gesture;

/** Gesture help for the reader; ReaderActivity only declares it. */
public class GestureHelper {
}
