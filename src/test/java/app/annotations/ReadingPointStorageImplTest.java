package app.annotations;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import nook.data.ReadingProgressStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The reader's last reading point: saved to the local and the sync store through their providers,
 * read back for the book and the profile, and the most recent book found.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingPointStorageImplTest {

    @Test
    public void aSavedReadingPointIsReadBackFromBothStoresAndTheLastBookIsTheLatest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReadingPointStorageImpl store = new ReadingPointStorageImpl(app);
        store.updateProgress("9780000000001", "loc-3", 3, 1, false, 2, -1L);
        Thread.sleep(5);
        store.updateProgress("9780000000002", "loc-8", 8, 1, false, 2, -1L);
        Thread.sleep(5);
        store.updateProgress("9780000000001", "loc-5", 5, 1, false, 2, -1L);

        ReadingProgressStore.ProgressRecord point = store.getLastPosition("9780000000001", "/books/9780000000001.epub");
        assertEquals("loc-5", point.getDevice());   // the local store's offset
        assertEquals("loc-5", point.getBookId());   // the sync store's offset
        assertEquals(5, point.getPage());
        assertEquals(2, point.getVersion());
        assertEquals(5, ReadingPointStorageImpl.getCurrentReadingPageNumber(app, "9780000000001"));
        assertEquals("9780000000001", store.getLastReading(false));
    }
}
