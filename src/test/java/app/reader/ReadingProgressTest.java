/*
 * Checks how ReadingProgress fills a book's path and file kind from its uri, and that a page read
 * before chapters load has no chapter. The instance comes from getInstance and is shared, so each
 * new book replaces the state left by the one before.
 */
package app.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import reader.theme.DebugFlags;

/** The reader opens a book from its uri: where it lies, its name and whether it is a PDF. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReadingProgressTest {

    @Test
    public void aBookOpenedFromItsUriKnowsItsFolderNameAndKind() {
        ReadingProgress progress = ReadingProgress.getInstance();
        progress.setBookIdAndType("9780000000001", DebugFlags.BookType.LOCKER_BOOK);
        progress.onNewBook(Uri.parse("file:///data/books/My%20Book.pdf"));
        // For a locker book the percent escape is decoded, so %20 becomes a space, and the ".pdf"
        // ending marks it as a PDF.
        assertEquals("/data/books/My Book.pdf", progress.getFullPath());
        assertTrue(progress.isPdf());
        assertEquals("pdf", progress.getBookFileType());

        progress.setBookIdAndType("9780000000002", DebugFlags.BookType.SIDELOADED_BOOK);
        progress.onNewBook(Uri.parse("file:///sdcard/My%20Book.epub"));
        // For the sideloaded book, %20 stays in the path undecoded, and since the book is not a
        // PDF its file type reads "NA".
        assertEquals("/sdcard/My%20Book.epub", progress.getFullPath());
        assertFalse(progress.isPdf());
        assertEquals("NA", progress.getBookFileType());
    }

    @Test
    public void aPageOfABookWhoseChaptersAreNotLoadedYetHasNoChapter() {
        ReadingProgress progress = ReadingProgress.getInstance();
        progress.onNewBook(Uri.parse("file:///data/books/Tale.epub"));
        // No chapter list has been loaded for Tale.epub, so page 3 falls in no chapter.
        progress.setCurrentPage(3);
        assertNull(progress.getCurrentChapter());
    }
}
