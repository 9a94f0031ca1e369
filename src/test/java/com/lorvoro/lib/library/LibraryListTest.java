/*
 * Checks the library's listing both through its screen and through LibraryProductRepository, under
 * Robolectric. addItem writes a locker product row plus an entitlement row for a profile through
 * the content provider. query and eans run the repository's queryProducts2 with a LibraryDao and
 * block on its future. shown and shownShelves read LibraryViewModel's header snapshots, while
 * chooseSort drives the filter bar's popup sort menu. Every test keeps only its own EAN prefix or
 * shelf names when comparing. Other tests cover tab switching, the Recent tab built by recentTab,
 * shelf order, series and subscription stacking, and archiving.
 */
package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.library.LibraryViewModel2;
import app.library.ShelfSnapshot;
import app.library.recent.LibraryRecentViewModel;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.entitlements.ProfileManager;
import app.product.cursor.ProductCache;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReadingStatusStore;
import com.bn.nook.widget.NookTabLayout;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.library.stack.LibraryViewModel;
import com.lorvoro.lib.widget.FilterBarView;
import com.lorvoro.productview.ProductItemView;
import com.lorvoro.library.common.dao.LibraryDao;
import com.peldavex.entity.ProductDTOKey;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The library screen's list: the locker's items of the current profile, sorted as the user chooses
 * on the screen, and as the library's sections ask for them through the library DAO, filtered to a
 * section.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryListTest {

    /**
     * Extra columns come in name/value pairs, read two at a time after the fixed columns. A later
     * put replaces an earlier one, so a pair can override a fixed column, and an odd count throws
     * on the last name. The entitlement's profileId decides which profile may list the item. Both
     * inserts must return a URI or the test fails.
     */
    private static void addItem(ContentResolver resolver, long profileId, String ean, int type, String title,
                                String author, int isSample, String... columns) {
        ContentValues product = new ContentValues();
        product.put("ean", ean);
        product.put("title", title);
        product.put("product_type", type);
        product.put("mainAuthorLastName", author);
        product.put("isSample", isSample);
        product.put("publisher", "Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("locker_delivery_id", 0L);
        for (int i = 0; i < columns.length; i += 2) {
            product.put(columns[i], columns[i + 1]);
        }
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", ean);
        entitlement.put("product_type", type);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));
    }

    /**
     * Passes sort as both of the params' sort arguments and the flags into fixed positions. It
     * then blocks up to 30 s on the future, throwing a TimeoutException past that. The main looper
     * is idled afterwards so work the callback posted has run before the stored result is
     * returned.
     */
    static LibraryProductRepository.ProductQueryResult query(Activity activity, LibrarySection section,
            SortOrder sort, boolean samples, boolean downloaded, boolean archived, ProductModel stack) throws Exception {
        LibraryProductRepository.QueryProductsParams params = new LibraryProductRepository.QueryProductsParams(
                new LibraryDao(activity, false), section, sort, sort, downloaded, false, false, samples, false, true,
                false, archived, false, stack, null);
        AtomicReference<LibraryProductRepository.ProductQueryResult> result = new AtomicReference<>();
        LibraryProductRepository.INSTANCE.queryProducts2(activity, params).thenFunction(r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        }).getFuture().get(30, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return result.get();
    }

    private static List<String> eans(Activity activity, LibrarySection section, SortOrder sort, boolean samples,
                                     boolean downloaded, boolean archived, ProductModel stack, String prefix)
            throws Exception {
        List<String> eans = new ArrayList<>();
        // Keeps the repository's order for the given section's keys.
        for (ProductDTOKey key : query(activity, section, sort, samples, downloaded, archived, stack)
                .getKeysForMediaType(section)) {
            // The data provider outlives a test: only this test's items count.
            if (key.getEan().startsWith(prefix)) {
                eans.add(key.getEan());
            }
        }
        return eans;
    }

    /** The library's items as its titles list shows them, in the order chosen from the list's sort menu. */
    private static List<String> shown(MainActivity library, String prefix) {
        // The snapshot is null before the first load, which yields an empty list so an await can
        // keep polling.
        ShelfSnapshot shown = new ViewModelProvider(library).get(LibraryViewModel.class)
                .getHeader(LibraryViewModel2.ViewType.ALL).getValue();
        List<String> eans = new ArrayList<>();
        for (ProductDTOKey key : shown == null ? List.<ProductDTOKey>of() : shown.getKeys()) {
            if (key.getEan().startsWith(prefix)) {
                eans.add(key.getEan());
            }
        }
        return eans;
    }

    /** A tap on the titles list's sort text, then on the order's row of the menu it opens. */
    private static void chooseSort(MainActivity library, Fragment list, int label) {
        FilterBarView bar = list.getView().findViewById(ViewIds.filter_view);
        // Opening the popup needs the main looper idled before the latest popup window can be
        // read.
        bar.getSortTypeAnchor().performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ListView menu = listIn(Shadows.shadowOf(library.getApplication()).getLatestPopupWindow().getContentView());
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each menu row is built fresh from the adapter, and the row whose label text matches
            // the string resource is clicked.
            View row = menu.getAdapter().getView(i, null, menu);
            if (library.getString(label).equals(((TextView) row.findViewById(ViewIds.itemtype_textview)).getText().toString())) {
                menu.performItemClick(row, i, menu.getAdapter().getItemId(i));
            }
        }
    }

    /**
     * Depth-first search for the first ListView; the loop stops descending as soon as v is itself
     * a ListView, and null means none was found.
     */
    private static ListView listIn(View v) {
        for (int i = 0; !(v instanceof ListView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) v).getChildAt(i));
            if (list != null) return list;
        }
        return v instanceof ListView ? (ListView) v : null;
    }

    @Test
    public void theLibraryListsItsItemsInTheOrderChosenFromItsSortMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Items must be entitled to the current profile to be listed.
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        addItem(resolver, profileId, "9780000000101", 1, "beta", "Zed", 0);
        addItem(resolver, profileId, "9780000000102", 1, "Alpha", "Young", 0);
        addItem(resolver, profileId, "9780000000103", 2, "A Magazine", "Ex", 0);
        // This item is a sample (isSample 1), unlike the other three.
        addItem(resolver, profileId, "9780000000104", 1, "Gamma", "Able", 1);
        // Another profile's book is not this profile's to list.
        addItem(resolver, profileId + 1000, "9780000000105", 1, "Aardvark", "Aaron", 0);
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // Four items show, without the other profile's fifth.
        LibraryManageTest.await(() -> shown(library, "978000000010").size() == 4);

        // Sorted by author last name: Able (104), Ex (103), Young (102), Zed (101).
        chooseSort(library, library.getLibraryFragment(), StringResources.sort_by_author);
        LibraryManageTest.await(() -> shown(library, "978000000010")
                .equals(List.of("9780000000104", "9780000000103", "9780000000102", "9780000000101")));
        // Title order is case-insensitive: "A Magazine" before "Alpha" (space sorts before "l"),
        // then "beta" ahead of "Gamma" despite its lowercase "b".
        chooseSort(library, library.getLibraryFragment(), StringResources.sort_by_title);
        LibraryManageTest.await(() -> shown(library, "978000000010")
                .equals(List.of("9780000000103", "9780000000102", "9780000000101", "9780000000104")));
        // The books section without samples.
        assertEquals(List.of("9780000000102", "9780000000101"),
                eans(library, LibrarySection.BOOKS, SortOrder.TITLE, false, false, false, null, "978000000010"));
    }

    @Test
    public void theLibraryTabsSwitchBackAndForthUnderTheirTip() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        NookTabLayout tabs = library.findViewById(ViewIds.tab_layout);
        // The pull-to-refresh tip shows on a tab switch, with its title.
        List<String> tips = new ArrayList<>();
        // Switches to tab 1, back to 0, and repeats, checking the selected position after each
        // click.
        for (int tab : new int[] {1, 0, 1, 0}) {
            tabs.getTabAt(tab).view.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab, tabs.getSelectedTabPosition());
            TextView title = library.findViewById(ViewIds.snackbar_title);
            // The tip need not show on every switch; only its titles that did appear are
            // collected, and one must match the banner title.
            if (title != null) {
                tips.add(title.getText().toString());
            }
        }
        assertTrue(tips.contains(library.getString(StringResources.pull_to_refresh_banner_title)));
    }

    @Test
    public void theRecentTabListsTheBooksOpened() throws Exception {
        // Of the three books recentTab adds, only 141 and 143 are recorded as opened.
        Fragment recent = recentTab("9780000000141", "9780000000143");
        LibraryRecentViewModel model = new ViewModelProvider(recent).get(LibraryRecentViewModel.class);
        // Waits for both the model's products and the recycler's adapter before reading the list.
        LibraryManageTest.await(() -> model.getProducts().getValue() != null
                && ((RecyclerView) recent.getView().findViewById(ViewIds.recent_read_recycler_view)).getAdapter() != null);
        List<String> read = new ArrayList<>();
        for (ProductModel book : model.getProducts().getValue().get(0)) {
            read.add(book.getEan());
        }
        assertTrue(read.toString(), read.containsAll(List.of("9780000000141", "9780000000143")));
        // Book 142 was never opened, so it must be absent.
        assertFalse(read.contains("9780000000142"));
        TextView header = ((LinearLayout) recent.getView().findViewById(ViewIds.recent_reads_header)).findViewById(ViewIds.header_text);
        assertEquals(recent.getString(StringResources.recent_reads), header.getText().toString());
    }

    @Test
    public void theRecentTabWithNoBookOpenedShowsItsSettingsButtonWhichOpensTheContentTypeSettings() throws Exception {
        // magazines taken off Recent in its settings (of the primary profile, 1)
        RuntimeEnvironment.getApplication().getSharedPreferences("home_settings-1", 0).edit().putString("issues_mags", "0").commit();
        // No EANs are passed, so no book is recorded as opened.
        Fragment recent = recentTab();
        ImageButton settings = recent.getView().findViewById(ViewIds.recent_read_settings_button);
        // Waits until the button is actually on screen with its image.
        LibraryManageTest.await(() -> settings.isShown() && settings.getDrawable() != null);
        settings.performClick();
        // The click must start an activity with the content-type settings action.
        assertEquals("com.lorvoro.app.settings.action.LIBRARY_SETTINGS_CONTENT_TYPE",
                Shadows.shadowOf(recent.requireActivity()).getNextStartedActivity().getAction());
    }

    @Test
    public void aLongPressOnARecentPurchaseCardOpensItsMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Marks the device as provisioned.
        NookSystemUtils.setDeviceProvisioned(app, true);
        // The Recent tab is built before the purchase is added, so the card must come from a later
        // refresh of its list.
        RecyclerView purchases = recentTab().getView().findViewById(ViewIds.recent_purchase_recycler_view);
        // a book bought since, still in the cloud
        addItem(app.getContentResolver(), ProfileManager.getCurrentProfileInfo2(app.getContentResolver()).getProfileId(),
                "9780000000144", 1, "Bought", "Author", 0, "locker_status", "1", "isDownloadable", "1");
        AtomicReference<View> card = new AtomicReference<>();
        // Cards are built and bound off-screen for every adapter position, rather than read from
        // laid-out children, and polling repeats until one shows product 144.
        LibraryManageTest.await(() -> {
            RecyclerView.Adapter<RecyclerView.ViewHolder> cards = (RecyclerView.Adapter<RecyclerView.ViewHolder>) purchases.getAdapter();
            for (int i = 0; cards != null && i < cards.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = cards.createViewHolder(purchases, cards.getItemViewType(i));
                cards.bindViewHolder(holder, i);
                ProductModel book = holder.itemView instanceof ProductItemView ? ((ProductItemView) holder.itemView).getProduct() : null;
                if (book != null && "9780000000144".equals(book.getEan())) card.set(holder.itemView);
            }
            return card.get() != null;
        });
        // The long press must return a popup that is showing.
        assertTrue(LibraryManageTest.longPress(card.get()).isShowing());
    }

    /** The library's Recent tab, three books in the library (of a signed-in account's primary profile), those given opened in the reader. */
    private static Fragment recentTab(String... opened) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        // Marks the initial sync as completed.
        NookSystemUtils.setInitialSyncCompleted2(app, true);
        // a signed-in account's primary profile, whose home settings choose what Recent shows
        ShopAccount.currentProfile(app, 1L, 0, "Ann");
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        for (String ean : new String[] {"9780000000141", "9780000000142", "9780000000143"}) {
            File book = new File(app.getFilesDir(), ean + ".epub");
            assertTrue(book.createNewFile());
            // Book 142 is titled "Never opened"; the others are titled "Opened".
            addItem(resolver, profileId, ean, 1, ean.endsWith("2") ? "Never opened" : "Opened", "Author", 0, "_data", book.getPath());
        }
        for (String ean : opened) { // as the reader's launch records them
            ReadingStatusStore.recordBookOpened(app, ean, false);
        }
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        NookTabLayout tabs = library.findViewById(ViewIds.tab_layout);
        // Tab 0 is Recent, whose fragment is then found by its "f0" tag.
        tabs.getTabAt(0).view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return library.getSupportFragmentManager().findFragmentByTag("f0");
    }

    /** This test's shelves as the library's Shelves tab lists them. */
    private static List<ProductDTOKey> shownShelves(MainActivity library) {
        ShelfSnapshot shown = new ViewModelProvider(library).get(LibraryViewModel.class)
                .getHeader(LibraryViewModel2.ViewType.SHELVES).getValue();
        List<ProductDTOKey> shelves = new ArrayList<>();
        for (ProductDTOKey key : shown == null ? List.<ProductDTOKey>of() : shown.getKeys()) {
            if (List.of("Holiday reading", "beach books").contains(key.getShelfName())) {
                shelves.add(key);
            }
        }
        return shelves;
    }

    private static List<String> shelfNames(MainActivity library) {
        List<String> names = new ArrayList<>();
        for (ProductDTOKey key : shownShelves(library)) {
            names.add(key.getShelfName());
        }
        return names;
    }

    @Test
    public void aBookPutOnAShelfIsListedOnTheShelf() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        // Both books get a locker_status of "1".
        addItem(resolver, profileId, "9780000000111", 1, "Shelved", "Author", 0, "locker_status", "1");
        addItem(resolver, profileId, "9780000000112", 1, "On the beach", "Author", 0, "locker_status", "1");
        ProductUtils.addBookToShelf(app, "9780000000111", null, "Holiday reading");
        ProductUtils.addBookToShelf(app, "9780000000112", null, "beach books");
        // The shelf tips seen before: shown 500 ms after the tab opens, one could come up over the sort menu.
        PreferenceStore.setTutorialBoolean("pref_lib_new_shelf_hint", false);
        PreferenceStore.setTutorialBoolean("pref_lib_new_custom_sort_shelf_hint", false);
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        // The Shelves tab, its shelves sorted by name as chosen from its sort menu.
        ((ViewPager2) library.findViewById(ViewIds.pager2)).setCurrentItem(2, false);
        LibraryManageTest.await(() -> shelfNames(library).size() == 2);
        Fragment shelvesTab = library.getSupportFragmentManager().findFragmentByTag("f2");
        // Name order ignores case: Z to A puts "Holiday reading" (h) before "beach books" (b). A
        // to Z reverses them, although "H" sorts before "b" in plain character order.
        chooseSort(library, shelvesTab, StringResources.sort_by_shelf_name_z_a);
        LibraryManageTest.await(() -> shelfNames(library).equals(List.of("Holiday reading", "beach books")));
        chooseSort(library, shelvesTab, StringResources.sort_by_shelf_name);
        LibraryManageTest.await(() -> shelfNames(library).equals(List.of("beach books", "Holiday reading")));

        // After the A to Z sort, index 1 is "Holiday reading", which holds only book 111.
        ProductDTOKey shelf = shownShelves(library).get(1);
        assertEquals(1, shelf.getStackItemCount());
        // The shelf's tile opens the shelf: its items, as the library's stack view asks for them.
        AtomicReference<ProductModel> tile = new AtomicReference<>();
        // Fetches the shelf tile's ProductModel, which the query then takes as its stack to list
        // the shelf's contents.
        ProductCache.INSTANCE.fetchAsync(library, shelf, profileId, true).thenFunction(p -> {
            tile.set(p);
            return kotlin.Unit.INSTANCE;
        });
        LibraryManageTest.await(() -> tile.get() != null);
        assertEquals(List.of("9780000000111"), eans(library, LibrarySection.MY_SHELVES, SortOrder.TITLE, true, false, false, tile.get(), "978000000011"));
    }

    @Test
    public void aShelfsItemsListInTheOrderTheyWereMovedTo() throws Exception {
        // A plain Activity is enough here, since only the repository and provider are exercised.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        addItem(resolver, profileId, "9780000000141", 1, "Put first", "Author", 0, "locker_status", "1");
        addItem(resolver, profileId, "9780000000142", 1, "Moved up", "Author", 0, "locker_status", "1");
        ProductUtils.addBookToShelf(activity, "9780000000141", null, "Moved around");
        ProductUtils.addBookToShelf(activity, "9780000000142", null, "Moved around");
        ProductDTOKey shelf = null;
        // Finds the shelf's key by name among the Shelves section's keys.
        for (ProductDTOKey key : query(activity, LibrarySection.MY_SHELVES, SortOrder.SHELF_NAME, true, false, false, null)
                .getKeysForMediaType(LibrarySection.MY_SHELVES)) {
            if ("Moved around".equals(key.getShelfName())) {
                shelf = key;
            }
        }
        // the shelf's own order, the second book first
        List<String> order = List.of("9780000000142", "9780000000141");
        // Writes position 0 for 142 and position 1 for 141 into the shelf_item rows, matched by
        // the shelf's id and the book's EAN.
        for (int i = 0; i < order.size(); i++) {
            ContentValues position = new ContentValues();
            position.put("shelf_item_position", i);
            resolver.update(ProductUris.buildUri("shelf_item/client"), position, "shelf_id=? AND library_item_id=?",
                    new String[]{shelf.getShelfId(), order.get(i)});
        }
        AtomicReference<ProductModel> tile = new AtomicReference<>();
        ProductCache.INSTANCE.fetchAsync(activity, shelf, profileId, true).thenFunction(p -> {
            tile.set(p);
            return kotlin.Unit.INSTANCE;
        });
        LibraryManageTest.await(() -> tile.get() != null);
        // The CUSTOM sort must follow the stored positions, putting 142 first.
        assertEquals(order, eans(activity, LibrarySection.MY_SHELVES, SortOrder.CUSTOM, true, false, false, tile.get(), "978000000014"));
    }

    @Test
    public void aSeriesAndAMagazinesIssuesStackOnTheHighlightsLibraryList() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        // Books 121 and 122 share series S12; issue 124 carries a subscription EAN.
        addItem(resolver, profileId, "9780000000121", 1, "Part one", "Author", 0, "seriesId", "S12", "seriesTitle", "Saga");
        addItem(resolver, profileId, "9780000000122", 1, "Part two", "Author", 0, "seriesId", "S12", "seriesTitle", "Saga");
        addItem(resolver, profileId, "9780000000123", 1, "Alone", "Author", 0);
        addItem(resolver, profileId, "9780000000124", 2, "May issue", "Ed", 0, "subscription_ean", "2940000000120");

        AtomicReference<LibraryProductRepository.SortedProductResult> result = new AtomicReference<>();
        LibraryProductRepository.INSTANCE.loadLibrary(activity, SortOrder.TITLE, false).thenFunction(r -> {
            result.set(r);
            return kotlin.Unit.INSTANCE;
        }).getFuture().get(30, TimeUnit.SECONDS);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        List<String> books = new ArrayList<>();
        for (ProductDTOKey key : result.get().getKeysForMediaType(LibrarySection.BOOKS)) {
            // Each key is encoded as EAN, "x", then its stack item count, so a stack and a single
            // book are told apart.
            if (key.getEan().startsWith("978000000012")) {
                books.add(key.getEan() + "x" + key.getStackItemCount());
            }
        }
        assertEquals(books.toString(), 2, books.size());
        // The lone book has a count of 0, and the series collapses into one key under 121 with a
        // count of 2, so two keys remain, not three.
        assertTrue(books.toString(), books.contains("9780000000123x0"));
        assertTrue(books.toString(), books.contains("9780000000121x2"));
        ProductDTOKey issues = null;
        // The issues' stack is found by its selector, which equals the subscription EAN.
        for (ProductDTOKey key : result.get().getKeysForMediaType(LibrarySection.MAGAZINES)) {
            if ("2940000000120".equals(key.getStackSelector())) {
                issues = key;
            }
        }
        assertNotNull(issues);
        assertTrue(issues.isStack());
    }

    @Test
    public void anArchivedBookLeavesTheDeviceForTheArchive() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ContentResolver resolver = activity.getContentResolver();
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        // Only book 131 gets a real file in _data; book 132 has none.
        File book = new File(activity.getFilesDir(), "9780000000131.epub");
        assertTrue(book.createNewFile());
        addItem(resolver, profileId, "9780000000131", 1, "Downloaded", "Author", 0, "_data", book.getPath());
        addItem(resolver, profileId, "9780000000132", 1, "In the cloud", "Author", 0);
        // With the downloaded flag set, only the book with a file is listed.
        assertEquals(List.of("9780000000131"),
                eans(activity, LibrarySection.ALL, SortOrder.TITLE, true, true, false, null, "978000000013"));

        // Archiving must report success.
        assertTrue(ProductUtils.updateArchiveStatus(activity, "9780000000131", true));
        // Once archived, the book no longer lists among downloaded items, and the archived flag
        // lists it instead.
        assertEquals(List.of(), eans(activity, LibrarySection.ALL, SortOrder.TITLE, true, true, false, null, "978000000013"));
        assertEquals(List.of("9780000000131"),
                eans(activity, LibrarySection.ALL, SortOrder.TITLE, true, false, true, null, "978000000013"));
    }
}
