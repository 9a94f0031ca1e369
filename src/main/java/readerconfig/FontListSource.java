package readerconfig;

import java.util.List;

import app.reader.FontInfo;

/** A list of fonts the reader offers, and whether they are still to be downloaded. */
public interface FontListSource {

    boolean isDownloadable();

    List<FontInfo> getFonts();
}
