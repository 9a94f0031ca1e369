package book;

/** The open book's session; ReaderActivity only declares it. */
public class BookSession {
}
