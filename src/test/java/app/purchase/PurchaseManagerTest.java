package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.TextView;

import app.resources4.ViewIds;

import com.bn.nook.cloud.CloudApplication;
import com.bn.nook.cloud.sync.LibrarySyncTest;
import com.bn.nook.cloud.service.CloudService;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.shop.common.PurchaseActivity;
import com.lorvoro.lib.shop.common.PurchaseConfirmDialogActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import web.WebLauncher;

/**
 * A purchase as the shop's page asks for it (WebLauncher.openUrl): the confirm dialog, the purchase
 * screen, then the do_purchase command through the purchase manager to the cloud stand-in's
 * billing, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    private ShopAccount account;
    private Application app;

    @Before
    public void signIn() throws Exception {
        account = new ShopAccount();
        app = account.app;
    }

    @After
    public void stop() {
        account.stop();
    }

    private Intent purchaseComplete() {
        // the app's threads add to the host's list of sent broadcasts while the test reads a copy of it
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if (sent != null && "com.bn.nook.intent.action.purchase.complete".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void aShopPurchaseIsConfirmedThenRefusedAsUnpaid() throws Exception {
        account.addProduct("9780000000011", "The Shore");
        Activity shop = Robolectric.buildActivity(Activity.class).setup().get();
        WebLauncher.openUrl(shop, "9780000000011", "", "", null);

        Activity confirm = Robolectric.buildActivity(PurchaseConfirmDialogActivity.class,
                Shadows.shadowOf(shop).getNextStartedActivityForResult().intent).setup().get();
        ShopAccount.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The Shore", ((TextView) dialog.findViewById(ViewIds.title_view)).getText().toString());
        dialog.findViewById(ViewIds.confirm_button).performClick();

        Intent purchase = Shadows.shadowOf(confirm).getNextStartedActivity();
        assertEquals(PurchaseActivity.class.getName(), app.getPackageManager().resolveActivity(purchase, 0).activityInfo.name);
        // The host binds the cloud service the app asked for: its binder goes to the app's connection.
        ServiceController<CloudService> controller = Robolectric.buildService(CloudService.class).create();
        // as it is made, the service sets up its managers (the purchase one among them, the store
        // location's last) on its own thread
        ShopAccount.await(() -> ReflectionHelpers.getField(controller.get(), "storeLocationManager") != null);
        for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
            if (connection.getClass().getName().startsWith(CloudApplication.class.getName())) {
                connection.onServiceConnected(new ComponentName(app, CloudService.class), controller.get().onBind(new Intent()));
            }
        }
        Robolectric.buildActivity(PurchaseActivity.class, purchase).setup();
        ShopAccount.await(() -> purchaseComplete() != null);

        assertEquals("9780000000011", purchaseComplete().getStringExtra("com.bn.intent.extra.purchase.ean"));
        assertTrue(purchaseComplete().getBooleanExtra("com.bn.intent.extra.purchase.error", false));
        // the sync that the service started ends with the test (it would write to this app's databases after it)
        LibrarySyncTest.awaitSyncDone(ReflectionHelpers.getField(controller.get(), "syncManager"));
        controller.destroy();
    }
}
