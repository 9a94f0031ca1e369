/*
 * Drives UgcTasks, and the LrpSyncController beside it, against a dynamic-proxy ReaderHost that
 * records every call by method name. Work that UgcTasks hands off is waited for by polling those
 * records while idling the main looper. Stored results are read back through the content resolver,
 * filtered to the test book. Before each test, @Before sets ReadingProgress to the book, injects
 * the proxy into UgcTasks' static reader field and calls onNewBook. After each test, @After
 * releases the tasks and restores the previous book id and type.
 */
package reader.annotation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import app.reader.ReadingProgress;
import app.reader.listener.ReaderHost;
import com.bn.nook.reader.lib.util.ReaderApplication;
import nook.data.AnnotationsContract;
import nook.data.ChapterStore;
import nook.data.LastReadingContract;
import reader.theme.DebugFlags;
import reader.theme.ReaderCommonUIUtils;
import reader.theme.ReaderThemeUtils;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Highlights and notes the reader makes, as UgcTasks keeps, stores and draws them. */
@RunWith(RobolectricTestRunner.class)
public class UgcTasksTest {

    /**
     * The host answers with this value for both getEan and getProductId, and rows() filters every
     * query on it.
     */
    private static final String EAN = "9780000000093";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by host method name, each list holds the argument arrays of that method's calls in
     * order. The lists are synchronized because host calls may arrive from worker threads as well
     * as the main looper.
     */
    private final Map<String, List<Object[]>> calls = new ConcurrentHashMap<>();
    /**
     * The proxy returns this from getCurrentPage, so a test moves the reader's page by assigning
     * it.
     */
    private int currentPage;
    /**
     * Saved in openBook so that closeBook can put the shared ReadingProgress singleton back as it
     * was.
     */
    private String previousEan;
    private DebugFlags.BookType previousType;

    /** The open book as the reader answers for it; every call is recorded. */
    private ReaderHost host() {
        return (ReaderHost) Proxy.newProxyInstance(ReaderHost.class.getClassLoader(), new Class<?>[]{ReaderHost.class},
                (proxy, method, args) -> {
                    // A call with no arguments gives args as null, so it is stored as an empty
                    // array to keep every record indexable.
                    calls.computeIfAbsent(method.getName(), k -> Collections.synchronizedList(new ArrayList<>()))
                            .add(args == null ? new Object[0] : args);
                    switch (method.getName()) {
                        case "getEan": return EAN;
                        case "getBookType": return DebugFlags.BookType.LOCKER_BOOK;
                        case "getBookFormat": return ReaderHost.BookFormat.EPUB;
                        case "getCurrentPage": return currentPage;
                        case "getProductId": return EAN;
                        case "isBookOpen": return true;
                        case "getAnnotationComparator":
                            // Annotations compare by their start location string, so a sorts
                            // before b before c.
                            return Comparator.comparing(Annotation2::getStartLocation);
                        default:
                            Class<?> type = method.getReturnType();
                            // Object and void returns get null. A primitive return needs a typed
                            // zero, because a proxy handler returning null for a primitive type
                            // makes the call throw.
                            if (!type.isPrimitive() || type == void.class) {
                                return null;
                            }
                            // boolean, long, double and float get their own zero; any other
                            // primitive falls to an Integer 0, which suits int returns.
                            return type == boolean.class ? (Object) false : type == long.class ? (Object) 0L
                                    : type == double.class ? (Object) 0d : type == float.class ? (Object) 0f : (Object) 0;
                    }
                });
    }

    private int count(String name) {
        List<Object[]> list = calls.get(name);
        return list == null ? 0 : list.size();
    }

    /** Runs the main looper until the reader has been told {@code name} {@code times} times. */
    private void await(String name, int times) throws InterruptedException {
        // Polls every 25 ms for up to 30 s. Idling the main looper runs whatever UgcTasks has
        // posted there, so host calls made from those callbacks get counted.
        for (long end = System.currentTimeMillis() + 30000; count(name) < times && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Counts are running totals since the test began, not since the last await.
        assertTrue(name + " not called", count(name) >= times);
    }

    private List<String> rows(Uri uri, String... columns) {
        List<String> values = new ArrayList<>();
        // Each row for the test book becomes its chosen columns joined with @; for example, offset
        // loc-4 on page 4 reads as loc-4@4.
        try (Cursor c = app.getContentResolver().query(uri, null, "ean=?", new String[]{EAN}, null)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (String column : columns) {
                    row.add(c.getString(c.getColumnIndexOrThrow(column)));
                }
                values.add(String.join("@", row));
            }
        }
        return values;
    }

    private static Annotation2 highlight(String start, String page, String color) {
        // The end location and text are derived from the start (pos-4 gives pos-4-end and "words
        // at pos-4"), so a test can check both from one name; the other arguments are fixed.
        return new Annotation2(start, start + "-end", null, "words at " + start, page, 1000L, 2000L,
                false, true, color, 0, 0L, "model", 0L);
    }

    private UgcTasks tasks;

    @Before
    public void openBook() {
        previousEan = ReadingProgress.getInstance().getEan();
        previousType = ReadingProgress.getInstance().getBookType();
        ReadingProgress.getInstance().setBookIdAndType(EAN, DebugFlags.BookType.LOCKER_BOOK);
        // The reader's UI utilities are first loaded on the main thread, as the reader's start does.
        ReaderCommonUIUtils.toColorHex("0xA6E0A4");
        // Made after ReadingProgress points at the test book.
        tasks = new UgcTasks(app);
        // The reader activity hands itself in as the host when it makes its UgcTasks.
        ReflectionHelpers.setStaticField(UgcTasks.class, "reader", host());
        tasks.onNewBook();
    }

    @After
    public void closeBook() {
        // Restoring the singleton keeps the next test from starting on this test's book.
        tasks.release();
        ReadingProgress.getInstance().setBookIdAndType(previousEan, previousType);
    }

    @Test
    public void aHighlightIsStoredForSyncItsNoteUpdatesItItLoadsBackAndItsRemovalLeavesNothingToSend() throws Exception {
        Annotation2 made = highlight("pos-4", "12", "0xFFDD90");
        tasks.addAnnotation(made, ReadingProgress.getInstance(), false);
        // The add completes asynchronously. The host's onAnnotationUpdated call marks it done, and
        // by then the annotation carries its id from the store.
        await("onAnnotationUpdated", 1);
        assertTrue(made.getId() > 0);
        // The new row is handed to the cloud sync as an add, with what the reader highlighted.
        assertEquals(List.of("words at pos-4"), rows(AnnotationsContract.SYNC_OUT_ADDS_URI, "highlighttext"));
        assertEquals(List.of("pos-4-end"), rows(AnnotationsContract.SYNC_OUT_ADDS_URI, "enlocation"));

        made.setNote("a note");
        // The note change is written through; the client table then shows the note for the book's
        // one row.
        tasks.addAnnotationNote(made);
        await("onNoteAdded", 1);
        assertEquals(List.of("a note"), rows(AnnotationsContract.CLIENT_URI, "note"));

        // Reopened, the reader gets the same highlight back from the store.
        tasks.onNewBook();
        // The 3 awaited below is a running total for the whole test, not three calls from this
        // reload alone.
        tasks.reloadAnnotations(false);
        await("onAnnotationsChanged", 3);
        Annotation2 loaded = tasks.getAnnotation(0);
        assertEquals(1, tasks.getAnnotationCount());
        // Every stored field comes back, including the id assigned when the highlight was first
        // inserted.
        assertEquals(Arrays.asList("pos-4", "pos-4-end", "a note", "words at pos-4", "12", "0xFFDD90", made.getId()),
                Arrays.asList(loaded.getStartLocation(), loaded.getEndLocation(), loaded.getNote(), loaded.getText(),
                        loaded.getPageNumber(), loaded.getColor(), loaded.getId()));
        assertTrue(loaded.hasNote());

        // The removal finishes asynchronously, so the store itself is polled, every 25 ms for up
        // to 30 s, until the book has no client rows left.
        tasks.removeAnnotation(loaded);
        for (long end = System.currentTimeMillis() + 30000; !rows(AnnotationsContract.CLIENT_URI, "_id").isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
        }
        assertEquals(0, tasks.getAnnotationCount());
        assertTrue(rows(AnnotationsContract.CLIENT_URI, "_id").isEmpty());
        // Never acknowledged by the cloud, the removed highlight leaves no delete to send.
        assertTrue(rows(AnnotationsContract.SYNC_OUT_DELETES_URI, "_id").isEmpty());
    }

    @Test
    public void highlightsAreDrawnInAStandardColourTheLayoutRedoneOnceAndTheWaitingLocationHandedOn() {
        // The returned list is the one UgcTasks draws from, so the test adds highlights to it
        // directly and later sees it sorted in place.
        List<Annotation2> list = tasks.getAnnotations();
        list.add(highlight("c", "3", "0x123456"));
        list.add(highlight("a", "1", "0xFFDD90"));
        list.add(highlight("b", "2", "#66BBD6"));
        // This location is handed on with the first onHighlightsApplied call only.
        tasks.setPendingLocation(EAN, "pos-x");

        tasks.finishHighlight(true);
        // highlightAll gets the start locations in list order, before sorting, as its first
        // argument and one colour per highlight as its third.
        Object[] drawn = calls.get("highlightAll").get(0);
        assertEquals(List.of("c", "a", "b"), Arrays.asList((String[]) drawn[0]));
        // Each in its kind of highlight colour (an unknown one as the default); the list is then put in the reader's order.
        assertTrue(Arrays.equals(new int[]{ReaderThemeUtils.getHighlightColorOf("0xA6E0A4"),
                ReaderThemeUtils.getHighlightColorOf("0xFFDD90"), ReaderThemeUtils.getHighlightColorOf("0x66BBD6")},
                (int[]) drawn[2]));
        // Drawing leaves the list itself sorted with the host's comparator: a, b, c.
        assertEquals(List.of("a", "b", "c"), List.of(list.get(0).getStartLocation(), list.get(1).getStartLocation(),
                list.get(2).getStartLocation()));
        assertEquals(List.of(EAN, "pos-x", true), Arrays.asList(calls.get("onHighlightsApplied").get(0)));

        // Drawn again, the page needs no new layout and the location was handed on once.
        tasks.finishHighlight(true);
        // reformat runs once across both finishHighlight calls.
        assertEquals(1, count("reformat"));
        // The pending location was used up by the first call, so the second passes null, null and
        // false.
        assertEquals(Arrays.asList(null, null, false), Arrays.asList(calls.get("onHighlightsApplied").get(1)));
    }

    @Test
    public void aHighlightRemovedAfterAnotherWasRemovedIsTakenOffTheReaderAtItsNewPlace() throws Exception {
        List<Annotation2> list = tasks.getAnnotations();
        for (String start : new String[]{"a", "b", "c"}) {
            Annotation2 made = highlight(start, "1", "0xFFDD90");
            // Ids 1, 2 and 3 follow the order the highlights are added.
            made.setId(list.size() + 1);
            list.add(made);
        }
        // Sorts the list, already a, b, c here, before it is updated.
        UgcTasks.resortAnnotations(tasks);
        // Updating item 1 (b) with these flags takes it off; the host sees two setAnnotationBusy
        // calls per removal, so the totals to wait for are 2 and then 4.
        tasks.updateAnnotation(list.get(1), true, false);
        await("setAnnotationBusy", 2);
        // With b gone, item 1 is now c.
        tasks.updateAnnotation(list.get(1), true, false);
        await("setAnnotationBusy", 4);
        // The reader's highlights are a list as well: with "b" gone, "c" is its second.
        assertEquals(List.of(1, 1), List.of(calls.get("removeHighlight").get(0)[0], calls.get("removeHighlight").get(1)[0]));
    }

    @Test
    public void theNotesNearAPageAreThoseOfThePageShownAndTheTwoBesideIt() {
        List<Annotation2> list = tasks.getAnnotations();
        // x is not a number, and a second 10 follows 12 at the end.
        for (String page : new String[]{"8", "9", "x", "10", "11", "12", "10"}) {
            list.add(highlight("p" + page, page, "0xFFDD90"));
        }
        currentPage = 9;
        // Trace with shown page 10: 8 is outside the window 9 to 11 and left out, 9 and 10 are
        // kept, x is skipped, 11 is kept, and 12 stops the walk before the trailing 10.
        tasks.updateNearbyAnnotations();
        List<String> pages = new ArrayList<>();
        for (Annotation2 a : tasks.getNearbyAnnotations()) {
            pages.add(a.getPageNumber());
        }
        // The reader's page 9 is the tenth page; a page past the next one ends the (page-ordered) walk.
        assertEquals(List.of("9", "10", "11"), pages);
    }

    @Test
    public void bookmarksLoadInPageOrderAndRemovingAPagesBookmarkRemovesAllOnThatPage() throws Exception {
        ChapterStore store = ReaderApplication.getCoreContext().getChapterStore();
        // Bookmarks go straight into the chapter store out of page order, and two of them share
        // page 10.
        store.updateChapter(EAN, "pos-b", "later", "10", 1, 0, "model");
        store.updateChapter(EAN, "pos-a", "earlier", "9", 1, 0, "model");
        store.updateChapter(EAN, "pos-c", "same page", "10", 1, 0, "model");
        tasks.reloadBookmarks(false);
        // The count is a running total: two calls after this reload, four after the removal below.
        await("setBookmarksEnabled", 2);
        List<String> pages = new ArrayList<>();
        for (BookmarkData b : tasks.getBookmarkList()) {
            pages.add(b.getPageNumber());
        }
        // Page numbers compare as numbers: 9 before 10.
        assertEquals(List.of("9", "10", "10"), pages);
        assertTrue(tasks.hasBookmarkOnPage(10) && !tasks.hasBookmarkOnPage(11));

        // Removing by pos-b on page 10 also takes pos-c from that page, leaving only pos-a in both
        // the list and the store.
        tasks.removeBookmark("pos-b", 10);
        await("setBookmarksEnabled", 4);
        assertEquals(1, tasks.getBookmarkList().size());
        assertEquals(List.of("pos-a"), List.of(store.getChapters(EAN).get(0).getPosition()));
        assertEquals(1, store.getChapters(EAN).size());
    }

    @Test
    public void theReadingPointIsSavedAsTheReaderPausesUnlessTheScreenOffJustSavedThatPlace() {
        LrpSyncController lrp = new LrpSyncController(app);
        // The reader activity is the controller's host, as it is the UgcTasks'.
        ReflectionHelpers.setField(lrp, "readerHost", host());

        // The pause is saved at once; the book has one row, loc-4 on page 4.
        lrp.onPause("loc-4", 4, false, true);
        assertEquals(List.of("loc-4@4"), rows(LastReadingContract.LOCAL_CLIENT_URI, "offsetrmsdk", "pagenumber"));
        lrp.saveLrpOnScreenOff("loc-5", 5, false);
        // The screen-off save already holds loc-5 at page 5, so this pause at the same place on
        // page 6 is not written.
        lrp.onPause("loc-5", 6, false, true);
        // Paused where the screen went off, seconds later: the screen-off's save stands, once.
        assertEquals(List.of("loc-5@5"), rows(LastReadingContract.LOCAL_CLIENT_URI, "offsetrmsdk", "pagenumber"));
        // The next pause at that place is written, page 7, so the screen-off save stands against
        // one pause only.
        lrp.onPause("loc-5", 7, false, true);
        assertEquals(List.of("loc-5@7"), rows(LastReadingContract.LOCAL_CLIENT_URI, "offsetrmsdk", "pagenumber"));
    }

    @Test
    public void anAudiobooksPlaceStaysWhenItsProgressComesWithoutALocation() {
        LrpSyncController lrp = new LrpSyncController(app);
        // The first save stores the JSON place; the flag and the -1 are the same in both calls.
        lrp.saveAudioBookLrp(EAN, "{\"offset\":40}", false, -1L);
        // A save with an empty string leaves the stored place as it was.
        lrp.saveAudioBookLrp(EAN, "", false, -1L);
        assertEquals(List.of("{\"offset\":40}"), rows(LastReadingContract.LOCAL_CLIENT_URI, "offsetrmsdk"));
    }
}
