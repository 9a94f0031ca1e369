/*
 * Robolectric tests that drive the library's archive and unarchive, out-of-space, shelf-naming,
 * shelf-assignment and manage screens through real activities backed by the application's content
 * resolver. Each test seeds its own books with addBook under distinct EANs, starts the activities,
 * and uses await to poll the main looper until background work has written its result. The helpers
 * cover, row and find walk the view tree for books, rows and controls, longPress and choose drive
 * context menus, and shelfItems, shelves and lockerStatus read state back.
 */
package com.lorvoro.lib.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.ContextualMenuDialog;
import com.bn.nook.widget.TriBox;
import com.lorvoro.lib.library.manage.ManageStorageActivity;

import app.entitlements.ProfileManager;
import app.product.cursor.ProductCache;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.library.manage.ManageContentActivity;
import com.lorvoro.lib.library.stack.LibraryViewModel;
import com.lorvoro.productview.ProductItemView;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.view.ButtonBar;
import com.peldavex.entity.ProductDTOKey;

import library.adapter.LibraryProductAdapter;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The library's own ways to manage its books: archive and unarchive, shelves. */
@RunWith(RobolectricTestRunner.class)
public class LibraryManageTest {

    /**
     * Inserts a locker product row and a client entitlement row for the current profile, so the
     * book is both stored and owned by that profile; each insert must return a URI or the
     * assertion fails. The EAN goes into both ean and productEAN, and locker_status starts at 1,
     * the value the archive tests wait to see again after unarchiving.
     */
    public static void addBook(ContentResolver resolver, String ean, String title) {
        long profileId = ProfileManager.getCurrentProfileInfo2(resolver).getProfileId();
        ContentValues product = new ContentValues();
        product.put("ean", ean);
        product.put("productEAN", ean);
        product.put("title", title);
        product.put("product_type", 1);
        product.put("mainAuthorLastName", "Author");
        product.put("isSample", 0);
        product.put("publisher", "Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("isDownloadable", 1);
        product.put("locker_status", 1);
        product.put("locker_delivery_id", 0L);
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", profileId);
        entitlement.put("ean", ean);
        entitlement.put("product_type", 1);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));
    }

    /** Runs the main looper until the condition holds, for up to 30 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // The loop ends when the condition holds or after 30 s of wall-clock time by
        // System.nanoTime, whichever comes first. Each pass advances the main looper by 200 ms of
        // virtual time, running posted and delayed messages, then sleeps 100 ms of real time so
        // background loaders can finish. The condition is checked before the first idle, so one
        // that already holds costs nothing.
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(100);
        }
        // Checked once more after the loop, so a timeout fails the test here instead of returning
        // quietly.
        assertEquals(true, done.getAsBoolean());
    }

    /**
     * Reads locker_status of the first product row with the EAN, or -1 when no row matches; the
     * tests await 2 after an archive and 1 after an unarchive.
     */
    private static int lockerStatus(ContentResolver resolver, String ean) {
        try (Cursor c = resolver.query(ProductUris.PRODUCTS_URI, new String[]{"locker_status"}, "ean=?", new String[]{ean}, null)) {
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    @Test
    public void aBookArchivedFromTheLibraryGoesToTheArchiveAndComesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000301", "Kept");
        NookSystemUtils.setDeviceProvisioned(app, true);
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();

        // confirmArchive only shows a confirmation dialog; idling the main looper lets it appear
        // before it is fetched as the latest dialog, and its negative button is the one pressed to
        // go ahead.
        library.getLibraryActions().confirmArchive(ProductUtils.getProductByEan(library, "9780000000301"));
        shadowOf(Looper.getMainLooper()).idle();
        ((com.lorvoro.view.NookAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The archive is written asynchronously, so the status is polled instead of read once.
        await(() -> lockerStatus(app.getContentResolver(), "9780000000301") == 2);

        // and comes back from the archive
        library.getLibraryActions().unarchiveProduct(ProductUtils.getProductByEan(library, "9780000000301"), null, false);
        // Unarchiving is called with no confirmation dialog pressed; the status is awaited
        // straight after the call.
        await(() -> lockerStatus(app.getContentResolver(), "9780000000301") == 1);
    }

    @Test
    public void aDownloadWithoutRoomShowsTheOutOfSpaceMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000331", "Roomless");
        // as the download manager hands over the library's book when the storage check fails
        DownloadFailureAttendant.showOutOfSpaceDialog(ProductUtils.getParcelableProductByEan(app, "9780000000331"),
                new ArrayList<>(), 5_000_000L, false, false, false, app);
        // showOutOfSpaceDialog starts an activity, so the next started intent is inspected instead
        // of a shown dialog.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(DownloadFailureDialog.class.getName(), dialog.getComponent().getClassName());
        // The message is the no-suggestions string formatted with the book's title and the size
        // passed above, 5_000_000 bytes, as Formatter.formatFileSize renders it for the app's
        // locale.
        assertEquals(app.getString(StringResources.dfa_dialog_out_of_internal_space_without_suggestions_msg, "Roomless",
                Formatter.formatFileSize(app, 5_000_000L)), dialog.getStringExtra("msg"));
        // a book of the account's own (no subscription's) may go to an SD card
        assertEquals(true, dialog.getBooleanExtra("productEligibleForSdCard", false));
    }

    @Test
    public void theShelfAndStorageScreensOpenFromTheLibrarysActions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000311", "Stored");
        // Both actions are resolved through the package manager, so these checks hold only while
        // the manifest maps each action to its screen.
        assertEquals(ManageContentActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent("com.lorvoro.library.MANAGE_SHELF"), 0).activityInfo.name);
        Intent storage = new Intent("com.lorvoro.library.MANAGE_STORAGE");
        assertEquals(ManageStorageActivity.class.getName(),
                app.getPackageManager().resolveActivity(storage, 0).activityInfo.name);
        // The storage screen is built from the action intent made explicit by setClass, so the
        // action stays on it; Robolectric does not launch activities from intents by itself.
        ManageStorageActivity screen = Robolectric.buildActivity(ManageStorageActivity.class,
                storage.setClass(app, ManageStorageActivity.class)).setup().get();
        // its pages show their select-all box and the button bar
        await(() -> find(screen.getWindow().getDecorView(), TriBox.class) != null);
        // find skips everything inside a RecyclerView and everything not shown, so this passes
        // only while the button bar sits outside the lists and is visible.
        assertNotNull(find(screen.getWindow().getDecorView(), ButtonBar.class));
    }

    @Test
    public void aBookCheckedOnANewShelfIsOnTheShelfMadeUnderItsName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000321", "Shelved");
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // newShelfName leaves the shelves screen open with the book checked and returns the name
        // dialog that Add showed.
        Dialog named = newShelfName(library);
        ((EditText) named.findViewById(ViewIds.shelf_name_input)).setText("Holiday reading");
        ((com.lorvoro.view.NookAlertDialog) named).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The shelf table must hold exactly one row with the name; a second row with the same name
        // would fail this equality.
        await(() -> shelves(app.getContentResolver(), "Holiday reading") == 1);
        // the library's shelves list it holding the book
        await(() -> shelfItems(library, "Holiday reading").equals(List.of("9780000000321")));
    }

    @Test
    public void anEmptyAndATakenShelfNameShowTheirNotices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000322", "Shelved");
        // The dialog is opened before any Favourites shelf exists; that shelf is created only
        // afterwards, while the dialog is showing.
        Dialog named = newShelfName(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get());
        ProductUtils.addBookToShelf(app, "9780000000322", null, "Favourites"); // a shelf of that name, made meanwhile
        // Neither notice is shown before Save is pressed.
        assertFalse(named.findViewById(ViewIds.no_name_message).isShown());
        assertFalse(named.findViewById(ViewIds.shelf_name_duplicated).isShown());
        ((com.lorvoro.view.NookAlertDialog) named).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Saving an empty name brings up a dialog with the no-name notice visible; idling lets it
        // show before it is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog noName = ShadowDialog.getLatestDialog();
        TextView notice = noName.findViewById(ViewIds.no_name_message);
        assertTrue(notice.isShown());
        assertEquals(app.getString(StringResources.input_error_no_name), notice.getText().toString());
        ((EditText) noName.findViewById(ViewIds.shelf_name_input)).setText("Favourites");
        ((com.lorvoro.view.NookAlertDialog) noName).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A second Save with the taken name replaces the dialog, so the wait is on the latest
        // dialog changing, not on a notice.
        await(() -> ShadowDialog.getLatestDialog() != noName);
        TextView taken = ShadowDialog.getLatestDialog().findViewById(ViewIds.shelf_name_duplicated);
        assertTrue(taken.isShown());
        // The duplicate notice is formatted with the entered name.
        assertEquals(app.getString(StringResources.manage_shelf_duplicated_name, "Favourites"), taken.getText().toString());
    }

    @Test
    public void aShelfNameOfOnlySpacesShowsTheNoNameNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        addBook(app.getContentResolver(), "9780000000323", "Shelved");
        Dialog named = newShelfName(Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get());
        ((EditText) named.findViewById(ViewIds.shelf_name_input)).setText("   ");
        ((com.lorvoro.view.NookAlertDialog) named).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A name of three spaces gets the same no-name notice as an empty one.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(ViewIds.no_name_message).isShown());
    }

    /** The new shelf's name dialog, as the library's shelves screen asks it once a book is checked and Add is tapped. */
    private static Dialog newShelfName(MainActivity library) throws Exception {
        Application app = library.getApplication();
        // openShelves starts the manage screen by intent; the intent is read from the activity's
        // shadow and the screen is built from it by hand.
        library.getLibraryActions().openShelves();
        Intent manage = shadowOf(library).getNextStartedActivity();
        ManageContentActivity screen = Robolectric.buildActivity(ManageContentActivity.class,
                manage.setClass(app, ManageContentActivity.class)).setup().get();
        // the book is offered for the shelf, and a tap on its row checks it
        await(() -> row(screen.getWindow().getDecorView()) instanceof ProductItemView);
        // With a single seeded book, the first shown product row is that book's.
        View row = row(screen.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        // The tap is sent as a raw down and up 50 ms apart at (5, 5), far shorter than the 2 s
        // hold longPress uses, so the row handles it as a plain tap.
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        // the Add button counts it
        View add = find(screen.getWindow().getDecorView(), ButtonBar.class).findViewById(android.R.id.button1);
        // Both the enabled state and the label formatted with the count 1 are awaited, since the
        // button updates after the touch is handled.
        await(() -> add.isEnabled() && app.getString(StringResources.ab_add_btn, 1)
                .equals(((TextView) add.findViewById(ViewIds.message)).getText().toString()));
        // Add asks the new shelf's name, and Save makes it
        add.performClick();
        // Idling lets the name dialog show before it is read as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** A long press on the book's cover, as the user holds a finger on it, and the menu it opens. */
    public static ContextualMenuDialog longPress(View cover) {
        // The down event is held for 2 s of looper time so the view's long-press callback, posted
        // on the main looper, runs before the up event, which carries the current uptime as its
        // event time.
        long now = SystemClock.uptimeMillis();
        cover.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        cover.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The menu is whatever dialog is latest, so the cast fails if the press opened no
        // ContextualMenuDialog.
        return (ContextualMenuDialog) ShadowDialog.getLatestDialog();
    }

    /** The ids of the menu's items. */
    public static List<Long> items(ContextualMenuDialog menu) {
        // Collects the list adapter's item ids in row order; choose compares these same ids with
        // resource ids.
        ListView list = menu.findViewById(app.resources5.ViewIds.list);
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ids.add(list.getAdapter().getItemId(i));
        }
        return ids;
    }

    /** A tap on the menu's row of the item. */
    public static void choose(ContextualMenuDialog menu, int item) {
        // The menu must still be showing; choosing from a dismissed menu fails here.
        assertTrue(menu.isShowing());
        ListView list = menu.findViewById(app.resources5.ViewIds.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Item ids are compared with the given resource id, so a menu item is picked by the
            // resource it is built from.
            if (list.getAdapter().getItemId(i) == item) {
                // A fresh row view from the adapter is clicked through the ListView's item-click
                // path, then the looper is idled so its effect, such as a new dialog or a started
                // activity, is in place on return.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, item);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // When no row matches, the error lists every item by resource entry name;
        // aBookAssignedFromItsMenuGoesOnTheShelfChecked relies on this AssertionError to show that
        // an item is absent.
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(menu.getContext().getResources().getResourceEntryName((int) list.getAdapter().getItemId(i)));
        }
        throw new AssertionError("no menu item " + menu.getContext().getResources().getResourceEntryName(item) + " in " + items);
    }

    @Test
    public void aBooksMenuOpensOnALongPressAndFromItsInfoAndItsItemsAct() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        addBook(app.getContentResolver(), "9780000000351", "Menu");
        addBook(app.getContentResolver(), "9780000000352", "Soon");
        ContentValues soon = new ContentValues();
        soon.put("isComingSoon", 1);
        // Exactly one product row must change, so the EAN has to be seeded before the update.
        assertEquals(1, app.getContentResolver().update(ProductUris.PRODUCTS_URI, soon, "ean=?", new String[]{"9780000000352"}));
        MainActivity library = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // cover binds the library list's rows itself, so this waits until the adapter holds the
        // book, not until its row is laid out on screen.
        await(() -> cover(library.getWindow().getDecorView(), "9780000000351") != null);

        // Archived, its menu from its info offers Unarchive, which, confirmed, brings it back
        library.getLibraryActions().confirmArchive(ProductUtils.getProductByEan(library, "9780000000351"));
        shadowOf(Looper.getMainLooper()).idle();
        ((com.lorvoro.view.NookAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> lockerStatus(app.getContentResolver(), "9780000000351") == 2);
        // showInfo opens a ContextualMenuDialog for the archived book; Unarchive is chosen by its
        // string id and then confirmed with the negative button.
        library.getLibraryActions().showInfo(ProductUtils.getProductByEan(library, "9780000000351"));
        choose((ContextualMenuDialog) ShadowDialog.getLatestDialog(), StringResources.action_unarchive_book);
        ((com.lorvoro.view.NookAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> lockerStatus(app.getContentResolver(), "9780000000351") == 1);
        // A book still to come has no file to download: its menu offers Archive, which, confirmed, archives it
        await(() -> cover(library.getWindow().getDecorView(), "9780000000352") != null);
        // The coming-soon book's long-press menu must hold the archive item, or choose fails and
        // lists what the menu does hold.
        choose(longPress(cover(library.getWindow().getDecorView(), "9780000000352")), StringResources.archive);
        ((com.lorvoro.view.NookAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> lockerStatus(app.getContentResolver(), "9780000000352") == 2);
    }

    /** The book's cover as a library list of the screen makes and binds it for the book's row. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static View cover(View v, String ean) {
        // Every adapter position is bound into a fresh view holder made by the adapter, so rows
        // not laid out or scrolled away are found too. A row matches only when it is a
        // ProductView2 with badge info set and its product's EAN equals the one sought.
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter() instanceof LibraryProductAdapter) {
            RecyclerView.Adapter list = ((RecyclerView) v).getAdapter();
            for (int i = 0; i < list.getItemCount(); i++) {
                RecyclerView.ViewHolder row = list.createViewHolder((RecyclerView) v, list.getItemViewType(i));
                list.bindViewHolder(row, i);
                if (row.itemView instanceof ProductView2 && ((ProductView2) row.itemView).getBadgeInfo() != null
                        && ean.equals(((ProductView2) row.itemView).getProduct().getEan())) {
                    return row.itemView;
                }
            }
        }
        // Children are searched even after a list's adapter has been, so nested lists are covered;
        // the first match in depth-first order wins, and null means no list holds the book.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = cover(((ViewGroup) v).getChildAt(i), ean);
            if (found != null) return found;
        }
        return null;
    }

    /** The items of the named shelf as the library's My Shelves section lists them, as its shelf tile opens it. */
    private static List<String> shelfItems(Activity activity, String name) {
        try {
            // Wraps any exception in an AssertionError so the call fits a BooleanSupplier; a
            // failure inside await ends the wait at once instead of being retried.
            return shelfItemsOrThrow(activity, name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static List<String> shelfItemsOrThrow(Activity activity, String name) throws Exception {
        long profileId = ProfileManager.getCurrentProfileInfo2(activity.getContentResolver()).getProfileId();
        // The first query lists My Shelves sorted by shelf name and picks the key with this name.
        // The second repeats the query scoped to that shelf's cached product for the profile,
        // sorted by title, and collects its items' EANs. With no shelf of that name the result is
        // an empty list.
        for (ProductDTOKey key : LibraryListTest.query(activity, LibrarySection.MY_SHELVES, SortOrder.SHELF_NAME, true, false,
                false, null).getKeysForMediaType(LibrarySection.MY_SHELVES)) {
            if (name.equals(key.getShelfName())) {
                List<String> eans = new ArrayList<>();
                for (ProductDTOKey item : LibraryListTest.query(activity, LibrarySection.MY_SHELVES, SortOrder.TITLE, true,
                        false, false, ProductCache.INSTANCE.getCached(key, profileId, true)).getKeysForMediaType(LibrarySection.MY_SHELVES)) {
                    eans.add(item.getEan());
                }
                return eans;
            }
        }
        return List.of();
    }

    private static int shelves(ContentResolver resolver, String name) {
        // Counts shelf rows whose name is exactly this one; all columns are read, but only the
        // count is used.
        try (Cursor c = resolver.query(ProductUris.buildUri("shelf"), null, "shelf_name=?", new String[]{name}, null)) {
            return c.getCount();
        }
    }

    /** The first book's row of the shown library list. */
    private static View row(View v) {
        // A RecyclerView's own children are checked only while it is shown, so rows of hidden
        // pages are skipped, and only laid-out children count, unlike in cover.
        for (int i = 0; v instanceof RecyclerView && v.isShown() && i < ((ViewGroup) v).getChildCount(); i++) {
            if (((ViewGroup) v).getChildAt(i) instanceof ProductItemView) return ((ViewGroup) v).getChildAt(i);
        }
        // Otherwise each child is searched depth-first and the first row found is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View row = row(((ViewGroup) v).getChildAt(i));
            if (row != null) return row;
        }
        return null;
    }

    private static <T> T find(View v, Class<T> type) {
        // Only a shown instance matches, and the search never enters a RecyclerView, so views
        // inside list rows are never returned.
        if (type.isInstance(v) && v.isShown()) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && !(v instanceof RecyclerView) && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void aBookAssignedFromItsMenuGoesOnTheShelfChecked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        addBook(app.getContentResolver(), "9780000000341", "Read");
        addBook(app.getContentResolver(), "9780000000342", "To read");
        ActivityController<MainActivity> started = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity library = started.get();
        // The live value is polled: first awaited to be non-null before the menu is opened, then
        // after pause and resume awaited to be TRUE.
        LiveData<Boolean> hasShelf = new ViewModelProvider(library).get(LibraryViewModel.class).getInitialLoadedLive();
        await(() -> hasShelf.getValue() != null && cover(library.getWindow().getDecorView(), "9780000000342") != null);
        // with no shelf yet, the book's menu offers none to assign it to
        assertThrows(AssertionError.class, () -> choose(longPress(cover(library.getWindow().getDecorView(), "9780000000342")),
                StringResources.assign_to_shelf));
        // choose threw before clicking anything, so the menu is still open and is dismissed before
        // the next long press.
        ShadowDialog.getLatestDialog().dismiss();
        // once the profile has a shelf, back in the library, its Assign to ... offers Assign to shelf, which lists the shelves
        ProductUtils.addBookToShelf(app, "9780000000341", null, "Favourites");
        // Pausing and resuming the activity is the step taken here before the live value is
        // awaited to turn TRUE.
        started.pause().resume();
        await(() -> Boolean.TRUE.equals(hasShelf.getValue()));
        // The first menu's assign-to-more item opens a second menu, from which assign to shelf is
        // chosen.
        choose(longPress(cover(library.getWindow().getDecorView(), "9780000000342")), StringResources.menu_assign_to_more);
        choose((ContextualMenuDialog) ShadowDialog.getLatestDialog(), StringResources.assign_to_shelf);
        // The shelf picker is started by intent and built by hand, as in newShelfName.
        Intent assign = shadowOf(library).getNextStartedActivity();
        ManageContentActivity screen = Robolectric.buildActivity(ManageContentActivity.class,
                assign.setClass(app, ManageContentActivity.class)).setup().get();
        // a tap on the shelf's row checks it, and Save puts the book on it
        await(() -> row(screen.getWindow().getDecorView()) != null);
        // The profile has a single shelf, Favourites, so the first row is that shelf.
        View row = row(screen.getWindow().getDecorView());
        long now = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        View save = find(screen.getWindow().getDecorView(), ButtonBar.class).findViewById(android.R.id.button1);
        // Save becomes enabled only after the tap on the row is handled.
        await(save::isEnabled);
        save.performClick();
        // Favourites already held the first book, so two items mean the second book was added.
        await(() -> shelfItems(library, "Favourites").size() == 2);
    }
}
