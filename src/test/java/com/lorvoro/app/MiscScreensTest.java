/*
 * Starts screens that belong to no single feature, each built by Robolectric from the intent the
 * app sends it, and checks the first thing each one shows or does. A shared builder supplies the
 * product parcel that several screens expect. Tests that wait on background work poll with
 * ShopAccount.await or with a timed loop that idles the main looper. The last test plants state in
 * AppEntry's static fields through reflection, with the nested FavaWrapper as the wrapper class,
 * and restores the saved values in a finally block.
 */
package com.lorvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.resources4.StringResources;
import app.resources4.ViewIds;

import androidx.fragment.app.DialogFragment;

import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.fava.AppEntry;
import com.lorvoro.fava.services.FavaCommandService;
import com.lorvoro.home.widget.shortcut.ShortcutWidgetConfigure;
import com.lorvoro.lib.library.LibraryManageTest;
import com.lorvoro.lib.library.LibrarySearchTest;
import com.lorvoro.lib.shop.ScreenshotsActivity;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.filterbar.GlobalResultsActivity;
import com.lorvoro.lib.shop.productdetails.AudiobooksProductDetailsErrorDialogActivity;
import com.lorvoro.view.NookAlertDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Screens of no part's own, each started with the intent the app starts it with. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LibrarySearchTest.Searchables.class)
public class MiscScreensTest {

    /**
     * Every field is set explicitly (null file path and images, not sideloaded, zero dates), so
     * each screen receives a complete parcel.
     */
    private static ParcelableProduct product() {
        return new ParcelableProduct.ProductBuilder().setEan("9780000000041").setLocalFilePathRaw(null)
                .setCoverImageUri(null).setThumbImageUri(null).setProductType(1).setFormatCode("RU")
                .setAuthor("An Author").setPublisher("A Publisher").setIsSample(false).setTitle("Tale")
                .setFileSize(0L).setPublicationDate(0L).setIsSideloaded(false).setLockerStatus(0)
                .setDateLastAccessed(0L).setMarkAsRead(false).build();
    }

    @Test
    public void aProductsScreenshotsOpenFullScreen() {
        // As the product page's screenshot strip starts it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScreenshotsActivity.class)
                .putExtra("product_details_product", product()).putExtra("product_details_initial_position", 0);
        // setup takes the activity through create, start and resume; with these extras the screen
        // must neither finish nor show an action bar.
        Activity activity = Robolectric.buildActivity(ScreenshotsActivity.class, intent).setup().get();
        assertFalse(activity.isFinishing());
        assertFalse(activity.getActionBar().isShowing());
        assertNotNull(activity.findViewById(ViewIds.screenshots));
    }

    @Test
    public void theOutOfCreditsDialogOpens() {
        // As CommonLaunchUtils.showAudiobookPdpError starts it.
        Intent intent = new Intent("com.lorvoro.lib.shop.action.audiobooks_pdp_error_dialog")
                .setClass(RuntimeEnvironment.getApplication(), AudiobooksProductDetailsErrorDialogActivity.class)
                .putExtra("product_details_product", product());
        Activity activity = Robolectric.buildActivity(AudiobooksProductDetailsErrorDialogActivity.class, intent).setup().get();
        // The title is compared with the out-of-credit string resource, so the dialog must choose
        // that title for this product.
        assertEquals(activity.getString(StringResources.audiobooks_pdp_error_out_of_credit_title),
                ((TextView) activity.findViewById(ViewIds.audiobooks_pdp_error_title)).getText().toString());
    }

    @Test
    public void theGlobalSearchResultsOpenAndTakeTheirResults() throws Exception {
        // This test and the shortcut test mark the device provisioned before they start their
        // screen.
        NookSystemUtils.setDeviceProvisioned(RuntimeEnvironment.getApplication(), true);
        // The added book's title contains "Tale", which the query "tale" below is meant to find.
        LibraryManageTest.addBook(RuntimeEnvironment.getApplication().getContentResolver(), "9780000000501", "Winter Tales");
        GlobalResultsActivity activity = Robolectric.buildActivity(GlobalResultsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GlobalResultsActivity.class)
                        .putExtra("user_query", "tale")).setup().get();
        // The library's results come in off the main thread; its section's title counts them once they have.
        TextView libraryTitle = activity.findViewById(ViewIds.search_library_title_text);
        ShopAccount.await(() -> libraryTitle.getText().length() > 0);
        // Only the start of the title is checked against search_result_match, so the count that
        // follows it is not fixed here.
        assertTrue(libraryTitle.getText().toString().startsWith(activity.getString(StringResources.search_result_match)));
    }

    @Test
    public void theShortcutWidgetsSetupOverAnEmptyLibraryOpensThePicker() throws Exception {
        NookSystemUtils.setDeviceProvisioned(RuntimeEnvironment.getApplication(), true);
        // As the widget host starts it, with the new widget's id.
        Activity activity = Robolectric.buildActivity(ShortcutWidgetConfigure.class,
                new Intent("android.appwidget.action.APPWIDGET_CONFIGURE")
                        .setClass(RuntimeEnvironment.getApplication(), ShortcutWidgetConfigure.class)
                        .putExtra("appWidgetId", 5)).setup().get();
        // Polls for up to 30 seconds of wall time: each pass idles the main looper to run posted
        // work and then takes the next started activity, and picker stays null until the setup
        // screen starts one.
        Intent picker = null;
        for (long end = System.currentTimeMillis() + 30000; picker == null && System.currentTimeMillis() < end; ) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            picker = Shadows.shadowOf(activity).getNextStartedActivity();
            Thread.sleep(50);
        }
        // The setup screen is expected to start the item picker, which is identified by its
        // action.
        assertEquals("com.lorvoro.library.SELECT_SHORTCUT_ITEM", picker.getAction());
    }

    @Test
    public void anErrorWhoseCodeTurnsOffFeedbackShowsNoFeedbackButton() {
        // As LaunchUtils.showErrorDialogWithFeedback starts it, asking for feedback.
        Intent intent = LaunchUtils.createErrorDialogIntent(null, "It failed", 0, "LY7017", "LY7017")
                .putExtra("show_feedback", true).setClass(RuntimeEnvironment.getApplication(), ErrorDialogActivity.class);
        Robolectric.buildActivity(ErrorDialogActivity.class, intent).setup();
        // setup shows the dialog, and ShadowDialog returns the latest dialog shown, which must be
        // this screen's.
        NookAlertDialog dialog = (NookAlertDialog) ShadowDialog.getLatestDialog();
        // A null negative button is taken to mean the feedback button was left out, even though
        // show_feedback was true.
        assertNull(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void theDiskFullScreenFinishesWhenItsDialogIsClosedAfterARotation() {
        ActivityController<DiskFullActivity> controller = Robolectric.buildActivity(DiskFullActivity.class).setup();
        // recreate destroys and rebuilds the activity as a rotation does, and controller.get then
        // returns the new instance.
        controller.recreate();
        DiskFullActivity activity = controller.get();
        // Exactly one fragment after recreation shows that the dialog fragment was restored rather
        // than added a second time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
        ((DialogFragment) activity.getSupportFragmentManager().getFragments().get(0)).dismiss();
        // Idling delivers the dismissal's callbacks, after which the rebuilt activity must be
        // finishing.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** The runtime's activity wrapper, as its dex holds it: each one is bound to the activity it was made for. */
    public static class FavaWrapper {
        /**
         * Holds the most recently made wrapper so the test can inspect it; because it is static,
         * the test's finally block clears it.
         */
        static FavaWrapper last;
        final Activity activity;
        /**
         * Each lifecycle call appends its name and a space, so the text records both which calls
         * came and their order.
         */
        final StringBuilder calls = new StringBuilder();

        FavaWrapper(Activity activity) {
            this.activity = activity;
        }

        public static Object CreateAndroidActivityWrapper(Activity activity) {
            // Binds a new wrapper to the given activity and stores it in last before returning it.
            return last = new FavaWrapper(activity);
        }

        public void onCreate(Activity activity, String[] args) {
            // The activity and args are ignored; only the call is logged.
            calls.append("onCreate ");
        }

        public void onResume() {
            calls.append("onResume ");
        }
    }

    @Test
    public void anEpibOpenedAgainInTheSameProcessGetsAWrapperOfItsOwn() throws Exception {
        // The three AppEntry fields are static, so they are read and written with a null target
        // once made accessible.
        Field loaded = AppEntry.class.getDeclaredField("dexLoaded");
        Field type = AppEntry.class.getDeclaredField("wrapperClass");
        Field instance = AppEntry.class.getDeclaredField("wrapperInstance");
        loaded.setAccessible(true);
        type.setAccessible(true);
        instance.setAccessible(true);
        // The saved values are put back in the finally block, so later tests in the same process
        // see AppEntry as it was.
        Object[] saved = {loaded.get(null), type.get(null), instance.get(null)};
        try {
            // An earlier book opened in this process loaded the runtime and made a wrapper for its screen, since finished.
            loaded.set(null, true);
            type.set(null, FavaWrapper.class);
            // The planted wrapper is bound to a separate Activity, not the one started below, so a
            // reused wrapper would fail the equality check.
            instance.set(null, FavaWrapper.CreateAndroidActivityWrapper(new Activity()));
            // the command service's binder, as the host hands it to the screen's connection
            Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), FavaCommandService.class),
                    new FavaCommandService().messenger.getBinder());
            // As ReaderUtils opens an EPIB book.
            Intent intent = new Intent("android.intent.action.MAIN").setClass(RuntimeEnvironment.getApplication(), AppEntry.class)
                    .putExtra("EAN", "9780000000041");
            // The new screen must make a fresh wrapper bound to itself instead of reusing the
            // planted one, and call its onCreate and then its onResume once each.
            AppEntry activity = Robolectric.buildActivity(AppEntry.class, intent).setup().get();
            assertEquals(activity, FavaWrapper.last.activity);
            assertEquals("onCreate onResume ", FavaWrapper.last.calls.toString());
        } finally {
            loaded.set(null, saved[0]);
            type.set(null, saved[1]);
            instance.set(null, saved[2]);
            FavaWrapper.last = null;
        }
    }
}
