package sessions;

/** A reading session; ReaderActivity only declares it. */
public class ReadingSession {
}
