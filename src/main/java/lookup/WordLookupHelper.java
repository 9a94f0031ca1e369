package lookup;

/** Word lookup help for the reader; ReaderActivity only declares it. */
public class WordLookupHelper {
}
