package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import auth.AuthResponse;
import auth.AuthenticationManager;

import cloudserver.CloudServer;

import com.bn.cloud.BnCloudRequestSvc;
import com.bn.nook.cloud.service.CloudService;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.usage.AnalyticsManager;

import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * A purchase as the shop asks the cloud service for it (the do_purchase command), through the
 * purchase manager to the cloud stand-in's billing, which answers unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseManagerTest {

    private CloudServer server;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = new CloudServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        DeviceManager.setEnvironment(app, server.url(), false);
        BnCloudRequestSvc service = Robolectric.setupService(BnCloudRequestSvc.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BnCloudRequestSvc.class), service.onBind(new Intent()));
        LinkedBlockingQueue<AuthResponse> created = new LinkedBlockingQueue<>();
        AuthenticationManager.create(app).login(created::add, "Ann", "Lee", "reader@example.org", "secret1A", 1, "blue");
        for (int i = 0; i < 300 && created.isEmpty(); i++) {
            settle();
        }
        assertTrue(created.poll().isSuccess());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    private Intent purchaseComplete() {
        for (Intent sent : Shadows.shadowOf(app).getBroadcastIntents()) {
            if ("com.bn.nook.intent.action.purchase.complete".equals(sent.getAction())) {
                return sent;
            }
        }
        return null;
    }

    @Test
    public void unpaidPurchaseIsRefused() throws Exception {
        ServiceController<CloudService> controller = Robolectric.buildService(CloudService.class).create();
        CloudService cloud = controller.get();
        for (int i = 0; i < 40; i++) {
            settle();
        }
        cloud.onStartCommand(new Intent("com.bn.nook.intent.action.do_purchase")
                .putExtra("com.bn.nook.intent.extra.do_purchase_ean", "9780000000001"), 0, 1);
        for (int i = 0; i < 300 && purchaseComplete() == null; i++) {
            settle();
        }

        Intent complete = purchaseComplete();
        assertNotNull(complete);
        assertEquals("9780000000001", complete.getStringExtra("com.bn.intent.extra.purchase.ean"));
        assertTrue(complete.getBooleanExtra("com.bn.intent.extra.purchase.error", false));
        assertEquals("UNPAID", AnalyticsManager.getInstance().purchaseData.errorCode);
        controller.destroy();
    }
}
