package bookinfo;

/** Details of the open book; ReaderActivity only declares it. */
public class BookDetails {
}
