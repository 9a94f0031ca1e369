package com.bn.nook.reader.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.reader.epub3.EPub3ReaderActivity;
import com.bn.nook.reader.ui.highlight.HighlightMenuView;
import com.bn.nook.reader.swipe.SwipeViewItem;
import com.bn.nook.reader.util.BitWrapper;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.app.share.QuoteOfTheDayActivity;
import com.lorvoro.lib.library.search.SearchLibraryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.entitlements.ProfileManager;
import app.reader.ReadingProgress;
import app.resources3.ResourceIds;
import app.resources3.StringResources2;
import app.reader.content.NavigationManager;
import reader.annotation.Annotation2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final java.util.Set<Thread> threadsBefore = Thread.getAllStackTraces().keySet();

    /** The threads that the readers start of their own end before the next test. */
    @org.junit.After
    public void awaitTheBooksClose() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!threadsBefore.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                thread.join(10000);
            }
        }
    }

    /** A sideloaded EPUB of three chapters, one spine document each; an encrypted one lists its encrypted data. */
    public static void book(File file, boolean encrypted) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            if (encrypted) {
                put(zip, "META-INF/encryption.xml", "<encryption xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"/>");
            }
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OPS/content.opf\"/></rootfiles></container>");
            put(zip, "OPS/content.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Tale</dc:title></metadata>"
                    + "<manifest><item id=\"c1\" href=\"one.xhtml\"/><item id=\"c2\" href=\"two.xhtml\"/>"
                    + "<item id=\"c3\" href=\"three.xhtml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/><itemref idref=\"c3\"/></spine></package>");
            for (String name : new String[] {"one", "two", "three"}) {
                put(zip, "OPS/" + name + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>Chapter "
                        + name + "</title></head><body><p>Text of chapter " + name + ".</p></body></html>");
            }
        }
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    /**
     * The reader's page loads and handlers run on their own threads: the main looper runs until the
     * condition holds. Its tasks run one at a time as the clock moves on, as the page slide reposts
     * itself at once until its time is up.
     */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            for (int task = 0; task < 50 && !looper.isIdle(); task++) {
                looper.runOneTask();
            }
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The page view on the screen, once the reader has drawn its page into it. */
    private static SwipeViewItem pageOnScreen(ReaderActivity activity) {
        NavigationManager pages = activity.getReaderPresenter();
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view instanceof SwipeViewItem) {
                BitWrapper page = ((SwipeViewItem) view).getBitWrapper();
                if (page != null && pages != null && page.getScreenNumber() == pages.getPageIndex()
                        && ((SwipeViewItem) view).getDrawable() != null) {
                    return (SwipeViewItem) view;
                }
            }
            for (int j = 0; view instanceof ViewGroup && j < ((ViewGroup) view).getChildCount(); j++) {
                views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The lists of the book's three chapters under the view. */
    public static String locationOnScreen(ReaderActivity activity) {
        SwipeViewItem page = pageOnScreen(activity);
        return page == null ? null : page.getBitWrapper().getLocation();
    }

    private static ParcelableProduct sideloaded(File file) {
        return new ParcelableProduct.ProductBuilder().setEan("9780000000017")
                .setLocalFilePathRaw(file.getPath()).setCoverImageUri(null).setThumbImageUri(null)
                .setProductType(1500).setFormatCode("RU").setAuthor("An Author").setPublisher("A Publisher")
                .setIsSample(false).setTitle("Tale").setFileSize(file.length()).setPublicationDate(0L)
                .setIsSideloaded(true).setLockerStatus(0).setDateLastAccessed(0L).setMarkAsRead(false).build();
    }

    /** The intent ReaderUtils.doLaunchReader sends for a book from the library. */
    private static Intent fromLibrary(Application app, File file, ParcelableProduct product) {
        return new Intent(Intent.ACTION_VIEW).setClassName(app, ReaderActivity.class.getName())
                .setDataAndType(ReaderUtils.toFileUri(file.getPath(), "application/epub"), "application/epub")
                .putExtra("product_details_ean", product.getEan())
                .putExtra("marshalledParcelableProduct", product.toBytes())
                .putExtra("launch_from_library", true);
    }

    @Test
    public void aSideloadedBookFromTheLibraryOpensTurnsAPageAndKeepsItsPlace() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true); // the sign-in flow has run
        File file = new File(folder.getRoot(), "tale.epub");
        book(file, false);
        ParcelableProduct product = sideloaded(file);

        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, fromLibrary(app, file, product)).setup();
        ReaderActivity activity = controller.get();

        // The book opens on its first page, drawn at the size of the reader's page.
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(activity)));
        assertEquals(3, ReadingProgress.getInstance().getTotalPageCount());
        assertEquals(activity.getChapterCount(), pageOnScreen(activity).getDrawable().getIntrinsicWidth());

        // A tap at the right edge turns to the next page.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, activity.getChapterCount() - 5, 100, 0);
        assertTrue(activity.getReaderPresenter().onSingleTap(tap));
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));

        // Closing the reader keeps the place: the book opens there again. (The reader deletes a
        // sideloaded book's file as it closes; the book is sideloaded again.)
        controller.pause().stop().destroy();
        book(file, false);
        ActivityController<ReaderActivity> again = Robolectric.buildActivity(ReaderActivity.class, fromLibrary(app, file, product)).setup();
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(again.get())));
        again.pause().stop().destroy();
    }

    @Test
    public void closingTheReaderKeepsALibraryBooksFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = libraryBook(app);
        com.bn.nook.model.product.ProductModel product = com.bn.nook.model.product.ProductUtils.getProduct(app, "9780000000031");
        product.activate();
        ReaderUtils.launchReader2(app, product);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(controller.get())));
        controller.pause().stop().destroy();
        assertTrue(file.exists());
    }

    @Test
    public void aLibrarySearchResultOfTheBooksFileOpensItAndItsPagesTurn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = libraryBook(app);
        // A result that gives only the book's file: its reader's thread died as it read the book's
        // author, which the file's library row lacked, and the page key found it dead.
        Intent result = new Intent(Intent.ACTION_VIEW).setClass(app, SearchLibraryActivity.class)
                .putExtra(SearchManager.EXTRA_DATA_KEY, file.getPath());
        Robolectric.buildActivity(SearchLibraryActivity.class, result).setup();
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ReaderActivity activity = controller.get();
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(activity)));
        waitUntil(activity::isHandleUserGestures);
        pageDown(activity);
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));
        controller.pause().stop().destroy();
    }

    /** The three-chapter book of the account, its file on the device, in the library. */
    private File libraryBook(Application app) throws Exception {
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(app.getFilesDir(), "9780000000031.epub");
        book(file, false);
        // The library's row of a book from the cloud (its locker status active, as the sync writes it).
        android.content.ContentValues row = new android.content.ContentValues();
        for (String[] value : new String[][] {{"ean", "9780000000031"}, {"title", "Tale"}, {"product_type", "1"},
                {"format_code", "RU"}, {"launcher_type", "epub"}, {"_data", file.getPath()}, {"date_added", "0"},
                {"locker_delivery_id", "0"}, {"locker_status", "1"}, {"mainAuthorLastName", "Author"},
                {"publisher", "Publisher"}, {"date_published", "0"}}) {
            row.put(value[0], value[1]);
        }
        app.getContentResolver().insert(entitlement.ProductUris.LOCKER_PRODUCTS_URI, row);
        android.content.ContentValues owned = new android.content.ContentValues();
        owned.put("profileId", ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId());
        owned.put("ean", "9780000000031");
        owned.put("product_type", 1);
        app.getContentResolver().insert(entitlement.ClientEntitlementUris.CLIENT_URI, owned);
        return file;
    }

    @Test
    public void anOpenedBookTakesGesturesOnceItsChaptersAndAnnotationsAreLoaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(folder.getRoot(), "tale.epub");
        book(file, false);
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, fromLibrary(app, file, sideloaded(file))).setup();
        ReaderActivity activity = controller.get();
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(activity)));
        // Taps reach the page only once the reader is enabled: it was never, so every tap was refused.
        waitUntil(activity::isHandleUserGestures);
        controller.pause().stop().destroy();
    }

    /** A finger put down and lifted at x, half-way down the page, as the screen reports it. */
    private static void tap(ReaderActivity activity, float x) throws InterruptedException {
        long now = android.os.SystemClock.uptimeMillis();
        float y = activity.getWindow().getDecorView().getHeight() / 2f;
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        int[] rounds = {0};
        waitUntil(() -> ++rounds[0] > 30); // the tap is confirmed once no second one follows
    }

    /** The three-chapter book opened from the library, on its first page. */
    private ActivityController<ReaderActivity> opened() throws Exception {
        NookSystemUtils.setDeviceProvisioned(RuntimeEnvironment.getApplication(), true);
        ActivityController<ReaderActivity> controller = openedFromTheLibrary();
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(controller.get())));
        return controller;
    }

    /** The three-chapter book written (a reader deletes a sideloaded book's file as it closes) and opened from the library. */
    private ActivityController<ReaderActivity> openedFromTheLibrary() throws Exception {
        File file = new File(folder.getRoot(), "tale.epub");
        book(file, false);
        return Robolectric.buildActivity(ReaderActivity.class, fromLibrary(RuntimeEnvironment.getApplication(), file, sideloaded(file))).setup();
    }

    /** The page key pressed once. */
    private static void pageDown(ReaderActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_PAGE_DOWN));
    }

    /**
     * A book opened for the first time, its tutorial gone through as it asks (a tap at the right
     * edge, one at the left, one in the centre), once the reader takes taps again: it turns them
     * away for five seconds after the page's content changed.
     */
    private ActivityController<ReaderActivity> openedPastTheTutorial() throws Exception {
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        waitUntil(() -> activity.getPagerView().findViewWithTag("ReaderTipsHelper") != null);
        int width = activity.getChapterCount();
        // Its taps turn the page as they ask (its page turns went nowhere).
        tap(activity, width - 5);
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));
        tap(activity, 5);
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(activity)));
        tap(activity, width / 2f);
        assertNull(activity.getPagerView().findViewWithTag("ReaderTipsHelper"));
        return controller;
    }

    /** The three-chapter book opened from the library and turned to its second page with the page key. */
    private ActivityController<ReaderActivity> onPageTwo() throws Exception {
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        waitUntil(activity::isHandleUserGestures);
        pageDown(activity);
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));
        return controller;
    }

    /**
     * The user backs out of the reader and opens the book again at once; the main looper runs until
     * the new reader shows a page, for five seconds at most (the caller holds up one of the readers'
     * background threads meanwhile, as a loaded machine does).
     */
    private ActivityController<ReaderActivity> backedOutAndOpenedAgain(ActivityController<ReaderActivity> first) throws Exception {
        first.get().onBackPressed();
        first.pause().stop().destroy();
        ActivityController<ReaderActivity> again = openedFromTheLibrary();
        for (long end = System.currentTimeMillis() + 5000; locationOnScreen(again.get()) == null && System.currentTimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return again;
    }

    /**
     * The reader opened again shows the page the first one was closed on and turns to the next, and
     * keeps that place: the book opens there once more.
     */
    private void showsPageTwoAndKeepsPageThree(ActivityController<ReaderActivity> again) throws Exception {
        ReaderActivity activity = again.get();
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));
        waitUntil(activity::isHandleUserGestures);
        pageDown(activity);
        waitUntil(() -> "OPS/three.xhtml#0".equals(locationOnScreen(activity)));
        again.pause().stop().destroy();
        ActivityController<ReaderActivity> third = openedFromTheLibrary();
        waitUntil(() -> "OPS/three.xhtml#0".equals(locationOnScreen(third.get())));
        third.pause().stop().destroy();
    }

    @Test
    public void aLateCloseOfTheLastReadersBookLeavesTheNextReadersBookOpen() throws Exception {
        ActivityController<ReaderActivity> first = onPageTwo();
        ActivityController<ReaderActivity> again;
        // The first reader's close of the shared engine's book comes late (its lock held): it closed
        // the book that the new reader had opened, whose place was then not saved.
        synchronized (first.get().getDialogManager()) {
            again = backedOutAndOpenedAgain(first);
        }
        showsPageTwoAndKeepsPageThree(again);
    }

    @Test
    public void aReaderClosedWhileItsExecutorIsBusyKeepsItsPlace() throws Exception {
        ActivityController<ReaderActivity> first = onPageTwo();
        ActivityController<ReaderActivity> again;
        // The readers' executor is busy with earlier work as the reader closes: the close of its book
        // came before its position save, which then found no book open and saved nothing.
        Object busy = new Object();
        synchronized (busy) {
            ReaderActivity.getExecutor().execute(() -> {
                synchronized (busy) { }
            });
            again = backedOutAndOpenedAgain(first);
        }
        showsPageTwoAndKeepsPageThree(again);
    }

    @Test
    public void tapsAtThePagesEdgesTurnItForwardAndBack() throws Exception {
        ActivityController<ReaderActivity> controller = openedPastTheTutorial();
        ReaderActivity activity = controller.get();
        int width = activity.getChapterCount();
        // Every tap was taken for a link (the engine's plain cursor was read as the link pointer).
        tap(activity, width - 5);
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));
        tap(activity, width - 5);
        waitUntil(() -> "OPS/three.xhtml#0".equals(locationOnScreen(activity)));
        tap(activity, 5);
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));
        controller.pause().stop().destroy();
    }

    @Test
    public void thePageKeysOfTheKeyMapTurnThePageForwardAndBack() throws Exception {
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        waitUntil(activity::isHandleUserGestures);
        // The key map was empty, and the book handler's page messages changed the full-screen state.
        String[] shown = {"two", "three", "two"};
        int[] keys = {KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.KEYCODE_PAGE_UP};
        for (int i = 0; i < keys.length; i++) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keys[i]));
            String location = "OPS/" + shown[i] + ".xhtml#0";
            waitUntil(() -> location.equals(locationOnScreen(activity)));
        }
        controller.pause().stop().destroy();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "large")
    public void theVolumeKeysOfATabletTurnThePageForwardAndBack() throws Exception {
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        waitUntil(activity::isHandleUserGestures);
        // Down turns forward, up back (the key crashed the reader: its video check read a controller never set).
        String[] shown = {"two", "one"};
        int[] keys = {KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP};
        for (int i = 0; i < keys.length; i++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // past the rapid-repeat guard
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keys[i]));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keys[i]));
            String location = "OPS/" + shown[i] + ".xhtml#0";
            waitUntil(() -> location.equals(locationOnScreen(activity)));
        }
        controller.pause().stop().destroy();
    }

    @Test
    public void aTapInThePagesCentreShowsTheToolsAndTheNextHidesThem() throws Exception {
        ActivityController<ReaderActivity> controller = openedPastTheTutorial();
        ReaderActivity activity = controller.get();
        tap(activity, activity.getChapterCount() / 2f); // it was taken for a link too
        waitUntil(activity::isMinToolsMode);
        tap(activity, activity.getChapterCount() / 2f);
        waitUntil(activity::isPureReadingView);
        assertEquals("OPS/one.xhtml#0", locationOnScreen(activity));
        controller.pause().stop().destroy();
    }

    @Test
    public void theSettingsChosenFromTheMenuOfABookOpenedByItsFileAloneOpenTheReaderSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = libraryBook(app);
        // A book opened by its file alone, as from a file manager: the intent carries no extras.
        Intent view = new Intent(Intent.ACTION_VIEW).setClassName(app, ReaderActivity.class.getName())
                .setDataAndType(ReaderUtils.toFileUri(file.getPath(), "application/epub"), "application/epub");
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, view).setup();
        ReaderActivity activity = controller.get();
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(activity)));
        waitUntil(activity::isHandleUserGestures);
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_settings));
        assertEquals("com.bn.nook.reader.intent.action.readersettings", shadowOf(app).getNextStartedActivity().getAction());
        controller.pause().stop().destroy();
    }

    @Test
    public void theSearchChosenFromTheMenuOpensItsBarWhoseCloseButtonClosesIt() throws Exception {
        barOpenedFromTheMenuClosesWithItsCloseButton(ResourceIds.action_search, ResourceIds.search_btn_close);
    }

    @Test
    public void theGoToPageChosenFromTheMenuOpensItsBarWhoseCloseButtonClosesIt() throws Exception {
        barOpenedFromTheMenuClosesWithItsCloseButton(ResourceIds.action_jump_to_page, ResourceIds.close_btn);
    }

    /** The bar that the reader's menu item opens, closed again by its Close button. */
    private void barOpenedFromTheMenuClosesWithItsCloseButton(int item, int closeButton) throws Exception {
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        waitUntil(activity::isHandleUserGestures);
        assertTrue(shadowOf(activity).clickMenuItem(item));
        waitUntil(() -> activity.findViewById(closeButton) != null && activity.findViewById(closeButton).isShown());
        TextView close = activity.findViewById(closeButton);
        assertTrue("Close".contentEquals(close.getText()));
        close.performClick();
        waitUntil(() -> !close.isShown());
        controller.pause().stop().destroy();
    }

    /** The book's contents list in the contents popup. */
    private static android.widget.AdapterView<?> chapterList(View view) {
        if (view instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) view).getAdapter() != null
                && ((android.widget.AdapterView<?>) view).getAdapter().getCount() == 3) {
            return (android.widget.AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.AdapterView<?> list = chapterList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /**
     * The contents pop-over's chapter list once it shows, the main looper run task by task: the tips'
     * pop-over may come up right after it, and the contents close again once the tools hide.
     */
    private static android.widget.AdapterView<?> shownChapterList(Application app) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        android.widget.AdapterView<?> list = null;
        android.widget.PopupWindow contents = null;
        for (long end = System.currentTimeMillis() + 30000; (list == null || !list.isShown()) && System.currentTimeMillis() < end; ) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(2));
            if (!looper.isIdle()) {
                looper.runOneTask();
            }
            Thread.sleep(1);
            android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
            if (contents == null && popup != null && popup.getContentView().findViewById(ResourceIds.cnp_navbar_layout) != null) {
                contents = popup;
            }
            list = contents != null && contents.isShowing() ? chapterList(contents.getContentView()) : null;
        }
        assertTrue(list != null && list.isShown());
        return list;
    }

    @Test
    public void aChapterTappedInTheContentsIsShown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_toc));
        // The chapter is tapped as soon as the contents show.
        android.widget.AdapterView<?> list = shownChapterList(app);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        // The page shown follows the reading point to the chapter (it stayed on the first page).
        waitUntil(() -> "OPS/three.xhtml#0".equals(locationOnScreen(activity)));
        controller.pause().stop().destroy();
    }

    @Test
    public void aContentsRowWithoutAPictureReusedForAChapterWithOneShowsItsPicture() {
        Application context = RuntimeEnvironment.getApplication();
        notes.ContentsListAdapter adapter = new notes.ContentsListAdapter(context, new java.util.concurrent.CopyOnWriteArrayList<>(
                List.of(new model.ContentsItem("One", 1, "1"), new model.ContentsItem("Two", 2, "2", null, "two.png"))));
        android.widget.ListView list = new android.widget.ListView(context);
        // The list hands the first row back as it scrolls (it crashed on the row's missing picture).
        View row = adapter.getView(1, adapter.getView(0, null, list), list);
        assertTrue(row.findViewById(app.resources2.ViewIds.cnp_item_chapter_thumbnail) != null);
    }

    @Test
    public void theNotesListFindsThePagesNotePastANoteWithoutAPage() {
        java.util.concurrent.CopyOnWriteArrayList<model.Note> shown = new java.util.concurrent.CopyOnWriteArrayList<>();
        for (String page : new String[] {"2", ""}) {
            shown.add(new model.Note(page, page, 0, "9780000000017", "words", "", "0xA6E0A4", 0L, 0L, "1", 0, 0));
        }
        assertEquals(1, new notes.NotesRecyclerAdapter(RuntimeEnvironment.getApplication(), shown, 0, 5).findCurrentNotePosition(5));
    }

    /** The bookmarks tab's list in the view, once it holds a list. */
    private static android.widget.ListView bookmarkList(View view) {
        if (view instanceof com.bn.nook.reader.lib.cnp.ui.CNPBookmarksTabView) {
            return ((com.bn.nook.reader.lib.cnp.ui.CNPBookmarksTabView) view).getBookmarksListView();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.ListView list = bookmarkList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** The bookmarks a shown list holds (on e-paper its rows are filled up to a page of six). */
    private static int bookmarks(android.widget.ListView list) {
        int count = 0;
        for (int i = 0; list != null && list.getVisibility() == View.VISIBLE && list.getAdapter() != null
                && i < list.getAdapter().getCount(); i++) {
            count += list.getAdapter().getItem(i) != null ? 1 : 0;
        }
        return count;
    }

    @Test
    public void theContentsBookmarksTabListsTheBooksBookmarks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        waitUntil(activity::isHandleUserGestures);
        // A bookmark on page one and one on page two, from the reader's menu.
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_bookmark));
        pageDown(activity);
        waitUntil(() -> "OPS/two.xhtml#0".equals(locationOnScreen(activity)));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // the menu takes one tap in half a second
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_bookmark));
        waitUntil(() -> activity.getLookupWordsManager().hasBookmarkOnPage(2));
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_toc));
        View contents = shownChapterList(app).getRootView();
        // Its Bookmarks tab lists both (it stayed empty: nothing loaded them).
        waitUntil(() -> bookmarks(bookmarkList(contents)) == 2);
        controller.pause().stop().destroy();
    }

    /** The notes tab's show-in-reader box in the view. */
    private static android.widget.CheckBox showNotesBox(View view) {
        if (view instanceof com.bn.nook.reader.lib.cnp.ui.CNPNotesTabView) {
            return view.findViewById(ResourceIds.notes_tab_check_show);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            android.widget.CheckBox box = showNotesBox(((ViewGroup) view).getChildAt(i));
            if (box != null) {
                return box;
            }
        }
        return null;
    }

    @Test
    public void showInReaderUncheckedInTheNotesTabTakesTheHighlightsOffThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        waitUntil(activity::isHandleUserGestures);
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_toc));
        View contents = shownChapterList(app).getRootView();
        waitUntil(() -> showNotesBox(contents) != null && showNotesBox(contents).isChecked()); // synced from the setting
        showNotesBox(contents).performClick();
        // The page's highlights go off with the setting (only the setting changed).
        assertFalse(activity.getUserPreferences().isShowHighlightsSetting());
        assertFalse(activity.getLookupWordsManager().isRefreshEnabled());
        controller.pause().stop().destroy();
    }

    @Test
    public void aBookFileOpensThroughTheLibrarysLaunchWithItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(folder.getRoot(), "tale.epub");
        book(file, false);
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();

        // As the app opens a file that no library row holds: its path, the book's EAN in the extras.
        Bundle extras = new Bundle();
        extras.putString("com.bn.intent.extra.book.ean", "9780000000017");
        ReaderUtils.launchReaderInBackground(library, null, file.getPath(), extras);
        waitUntil(() -> shadowOf(library).peekNextStartedActivity() != null);
        Intent launched = shadowOf(library).getNextStartedActivity();
        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, launched).setup();
        ReaderActivity activity = controller.get();
        waitUntil(() -> "OPS/one.xhtml#0".equals(locationOnScreen(activity)));
        // The reader's open ends once it takes input (its chapters and annotations loaded); on a
        // loaded machine a contents opened before that were closed again by the rest of the open.
        waitUntil(activity::isHandleUserGestures);

        // The options menu holds the reader's items; its contents item shows the contents.
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(ResourceIds.action_toc).isVisible());
        assertTrue(shadowOf(activity).clickMenuItem(ResourceIds.action_toc));
        shownChapterList(app);
        controller.pause().stop().destroy();
    }

    @Test
    public void anEncryptedBookIsRefusedWithTheReadersError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(folder.getRoot(), "locked.epub");
        book(file, true);

        ActivityController<ReaderActivity> controller = Robolectric.buildActivity(ReaderActivity.class, fromLibrary(app, file, sideloaded(file))).setup();
        // No licence or key opens it: the reader says it cannot be decrypted and shows no page.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(StringResources2.error_decrypted_cannot_be_opened)));
        assertNull(pageOnScreen(controller.get()));
        controller.pause().stop().destroy();
    }

    /** A fixed-layout EPUB 3 of two pages, with its navigation document; an encrypted one lists its encrypted data. */
    private static void fixedLayoutBook(File file, boolean encrypted) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            put(zip, "mimetype", "application/epub+zip");
            if (encrypted) {
                put(zip, "META-INF/encryption.xml", "<encryption xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"/>");
            }
            put(zip, "META-INF/container.xml", "<container xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OPS/book.opf\"/></rootfiles></container>");
            put(zip, "OPS/book.opf", "<package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Picture Book</dc:title>"
                    + "<meta property=\"rendition:layout\">pre-paginated</meta></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\"/>"
                    + "<item id=\"p1\" href=\"page1.xhtml\"/><item id=\"p2\" href=\"page2.xhtml\"/></manifest>"
                    + "<spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/></spine></package>");
            put(zip, "OPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><nav><ol>"
                    + "<li><a href=\"page1.xhtml\">Page one</a></li><li><a href=\"page2.xhtml\">Page two</a></li></ol></nav></body></html>");
            for (String name : new String[] {"one", "two"}) {
                put(zip, "OPS/page" + (name.equals("one") ? 1 : 2) + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\">"
                        + "<head><title>Page " + name + "</title></head><body><p>Picture of page " + name + ".</p></body></html>");
            }
        }
    }

    /** The reader that the library's row of the picture book starts (ReaderUtils.launchReader2). */
    private static Intent fixedLayoutLaunch(Application app, File file) {
        ReaderUtils.launchReader2(app, new ParcelableProduct.ProductBuilder().setEan("9780000000024")
                .setProductEan("9780000000024").setLocalFilePathRaw(file.getPath()).setCoverImageUri(null)
                .setThumbImageUri(null).setProductType(1).setFormatCode("K1").setLauncherType("epub")
                .setAuthor("An Author").setPublisher("A Publisher").setIsSample(false).setTitle("Picture Book")
                .setFileSize(file.length()).setPublicationDate(0L).setIsSideloaded(false).setLockerStatus(1)
                .setDateLastAccessed(0L).setMarkAsRead(false).build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(EPub3ReaderActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    /** The book's file that the EPUB 3 reader's web view shows. */
    private static File shownFile(EPub3ReaderActivity activity) {
        String url = shadowOf(activity.getWebView()).getLastLoadedUrl();
        return url == null ? null : new File(android.net.Uri.parse(url).getPath());
    }

    @Test
    public void aFixedLayoutEpub3BookOpensInTheEpub3ReaderTurnsItsPagesAndCloses() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(app.getFilesDir(), "9780000000024.epub");
        fixedLayoutBook(file, false);
        ActivityController<EPub3ReaderActivity> controller = Robolectric.buildActivity(EPub3ReaderActivity.class,
                fixedLayoutLaunch(app, file)).setup();
        EPub3ReaderActivity activity = controller.get();

        // Page one, from the book's own files unpacked on the device (the engine's native call failed).
        waitUntil(() -> shownFile(activity) != null && shownFile(activity).getName().equals("page1.xhtml")
                && "OPS/page1.xhtml#0".equals(locationOnScreen(activity)));
        File page = shownFile(activity);
        assertTrue(Files.readString(page.toPath()).contains("Picture of page one."));
        // A left-to-right book: the footer, page grid and page-turn effects run left to right on every page.
        assertFalse(activity.hasNextPage());

        // The page keys turn to page two and back, the web view with the reader's page.
        waitUntil(activity::isHandleUserGestures);
        for (String name : new String[] {"page2", "page1"}) {
            int key = name.equals("page2") ? KeyEvent.KEYCODE_PAGE_DOWN : KeyEvent.KEYCODE_PAGE_UP;
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
            waitUntil(() -> ("OPS/" + name + ".xhtml#0").equals(locationOnScreen(activity))
                    && shownFile(activity).getName().equals(name + ".xhtml"));
        }

        // Closing the reader closes the book: its unpacked files go.
        controller.pause().stop().destroy();
        assertTrue(!page.exists() && file.exists());
    }

    @Test
    public void anEncryptedEpub3BookIsRefusedWithTheReadersError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        File file = new File(app.getFilesDir(), "9780000000024.epub");
        fixedLayoutBook(file, true);
        ActivityController<EPub3ReaderActivity> controller = Robolectric.buildActivity(EPub3ReaderActivity.class,
                fixedLayoutLaunch(app, file)).setup();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // A library book's error: the book can't be opened, to try again.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(StringResources2.error_open_book_title)));
        assertNull(shownFile(controller.get()));
        controller.pause().stop().destroy();
    }

    @Test
    public void aQuoteSharedFromTheReaderShowsTheBooksAuthor() throws Exception {
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        waitUntil(activity::isHandleUserGestures);
        // The menu of a highlight of the page (tapped: the engine stand-in finds none under a tap), its Share.
        HighlightMenuView menu = ReflectionHelpers.getField(activity.getPagerView(), "highlightMenu");
        menu.setAnnotation(new Annotation2("OPS/one.xhtml#0", "OPS/one.xhtml#20", null, "Text of chapter one.", "1",
                0L, 0L, false, true, "0xA6E0A4", 0, 0L, "Tablet", 0L));
        menu.findViewById(ResourceIds.cm_img_button_share).performClick();
        Activity card = Robolectric.buildActivity(QuoteOfTheDayActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The card's line under the quote names the book and its author (the author read as the book's EAN).
        assertEquals("- \"Tale\" by An Author", ((TextView) card.findViewById(app.resources5.ViewIds.message2)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theKeepWaitingDialogShows() throws Exception {
        ActivityController<ReaderActivity> controller = opened();
        ReaderActivity activity = controller.get();
        // As the reader's timer does when a page takes 30 s (a java.util.Timer, which the test doesn't wait for).
        activity.showKeepWaitingDialog();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        List<String> texts = texts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains(activity.getString(StringResources2.keep_waiting_dialog_description))
                && texts.contains(activity.getString(StringResources2.keep_waiting_list_option)));
        controller.pause().stop().destroy();
    }
}
