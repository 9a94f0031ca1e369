package library;

import com.bn.nook.app.NookApplication;
import com.bn.nook.util.InStoreUtils;

import java.io.File;

import app.reader.ReadingProgress;
import app.support.FileUtils2;
import reader.theme.DebugFlags;

/**
 * The reader's side of a read-in-store session: the app leaves the session when the store ends
 * it, and the copy of a book lent in the store is removed from the device with it.
 */
public final class BookLibrary {
    private static final BookLibrary INSTANCE = new BookLibrary();

    private BookLibrary() {
    }

    public static BookLibrary getInstance() {
        return INSTANCE;
    }

    /** The folder the cloud service downloads in-store copies into. */
    static File getInStoreFolder() {
        return new File(NookApplication.getMainFilePath() + "/com.bn.nook.reader.activities/files/instore");
    }

    public void terminateSession() {
        InStoreUtils.disconnectInstore(NookApplication.getContext());
    }

    /** The in-store copy of the book, named by its EAN, is given back: its files are deleted. */
    public void onBookDownloaded(String ean) {
        File[] files = getInStoreFolder().listFiles();
        if (ean == null || files == null) {
            return;
        }
        for (File file : files) {
            if (file.getName().startsWith(ean)) {
                FileUtils2.deleteFileTree(file);
            }
        }
    }

    /** The reader goes: an in-store book it held after its session ended is given back. */
    public void clear() {
        ReadingProgress progress = ReadingProgress.getInstance();
        if (!InStoreUtils.isInStoreActive() && progress.getBookType() == DebugFlags.BookType.INSTORE_BOOK) {
            onBookDownloaded(progress.getEan());
        }
    }
}
