package app.reader2;

/** Ids of the color resources that the code reads through this class; res/values/public.xml pins each to its number. */
public abstract class ReaderColors {
    public static final int epub3_reader_background = 0x7f06003d;
}
