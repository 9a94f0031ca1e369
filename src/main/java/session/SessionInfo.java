package session;

/** The state of the reader's session; ReaderActivity keeps one as a field. */
public class SessionInfo {
    public enum State {
    }
}
