package common;

/** The reader's session, one per ReaderActivity. */
public class ReaderSession {
}
