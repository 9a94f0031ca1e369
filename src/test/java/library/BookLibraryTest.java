package library;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bn.nook.util.InStoreUtils;

import java.io.File;
import java.io.IOException;

import app.reader.ReadingProgress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import reader.theme.DebugFlags;

/** The end of a read-in-store session: the app leaves it and the books it lent leave the device. */
@RunWith(RobolectricTestRunner.class)
public class BookLibraryTest {

    private static File inStoreCopy(String name) throws IOException {
        File file = new File(BookLibrary.getInStoreFolder(), name);
        file.getParentFile().mkdirs();
        assertTrue(file.createNewFile());
        return file;
    }

    @Test
    public void theStoreEndingTheSessionTakesBackTheOpenBooksCopyAlone() throws IOException {
        InStoreUtils.connectInstore(7L, 1);
        File lent = inStoreCopy("9780000000001.epub");
        File other = inStoreCopy("9780000000002.epub");

        BookLibrary.getInstance().terminateSession();
        BookLibrary.getInstance().onBookDownloaded("9780000000001");

        assertFalse(InStoreUtils.isInStoreActive());
        assertFalse(lent.exists());
        assertTrue(other.exists());
    }

    @Test
    public void aReaderClosedAfterTheSessionGivesBackOnlyAnInStoreBook() throws IOException {
        InStoreUtils.resetInStore();
        File locker = inStoreCopy("9780000000003.epub");
        ReadingProgress.getInstance().setBookIdAndType("9780000000003", DebugFlags.BookType.LOCKER_BOOK);
        BookLibrary.getInstance().clear();
        assertTrue(locker.exists());

        File lent = inStoreCopy("9780000000004.epub");
        ReadingProgress.getInstance().setBookIdAndType("9780000000004", DebugFlags.BookType.INSTORE_BOOK);
        BookLibrary.getInstance().clear();
        assertFalse(lent.exists());
    }
}
