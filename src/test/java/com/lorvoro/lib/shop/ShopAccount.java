package com.lorvoro.lib.shop;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import app.entitlements.ProfileUris;

import auth.AuthResponse;
import auth.AuthenticationManager;

import cloudserver.CloudServer;

import com.bn.cloud.BnCloudRequestSvc;
import com.bn.gpb.envelope.Envelope;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.v2.SyncGPB.LibraryItemV2;
import com.bn.gpb.sync.v2.SyncGPB.LibraryV2;
import com.bn.nook.util.NookSystemUtils;
import com.google.protobuf.ByteString;
import com.lorvoro.app.DeviceManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** A new user signed in against the cloud stand-in, as the shop's tests start from. */
public class ShopAccount {
    public final CloudServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public ShopAccount() throws Exception {
        server = startCloud(app);
        AuthenticationManager auth = AuthenticationManager.create(app);
        auth.setEndpoint("US");
        AtomicReference<AuthResponse> registered = new AtomicReference<>();
        auth.register(registered::set);
        await(() -> registered.get() != null);
        assertTrue(registered.get().isSuccess());
        AtomicReference<AuthResponse> created = new AtomicReference<>();
        auth.login(created::set, "Ann", "Lee", "reader@example.org", "secret1A", 1, "blue");
        await(() -> created.get() != null);
        assertTrue(created.get().isSuccess());
        NookSystemUtils.setDeviceProvisioned(app, true);
        currentProfile(app, 1L, 0, "Ann");
    }

    /** The current profile (userid 0) of the type (0 primary, 2 child) and first name, as the profile sync stores it. */
    public static void currentProfile(Application app, long profileId, int type, String firstName) {
        ContentValues profile = new ContentValues();
        profile.put("luid", String.valueOf(profileId));
        profile.put("profileId", profileId);
        profile.put("type", type);
        profile.put("firstName", firstName);
        profile.put("userid", 0);
        app.getContentResolver().insert(ProfileUris.CLIENT_URI, profile);
    }

    /**
     * The stand-in on a free port, which the app's server setting then names, and the cloud request
     * service started as the app's first bind starts it, bound for the app's clients (for their
     * bind's intent alone: the host hands it no bind of another service). The service
     * sets up its auth (which every request's envelope is built with) on its own thread as it is
     * created; the host lets that start finish before a client calls it.
     */
    public static CloudServer startCloud(Application app) throws Exception {
        CloudServer server = new CloudServer(0);
        server.start();
        DeviceManager.setEnvironment(app, server.url(), false);
        BnCloudRequestSvc service = Robolectric.setupService(BnCloudRequestSvc.class);
        shadowOf((Looper) ReflectionHelpers.getField(service, "looper")).idle();
        Intent bind = new Intent(app, BnCloudRequestSvc.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
        return server;
    }

    public void stop() {
        server.stop();
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The stand-in learns a product as another device of the account syncs it as a library object. */
    public void addProduct(String ean, String title) throws Exception {
        ProductInfo.LibraryProductV2 product = ProductInfo.LibraryProductV2.newBuilder().setEan(ean).addTitles(title)
                .setFormatCode("NK").setProductCode("BOOK").build();
        SyncGPB.SyncItem item = SyncGPB.SyncItem.newBuilder().setLuid(ean).setAction(SyncGPB.SyncAction.ADD)
                .setCategoryType(SyncGPB.SyncCategoryType.LIBRARYOBJECT).setProfileId(1)
                .setData(LibraryV2.newBuilder().setLibrary(LibraryItemV2.newBuilder().setItem(product)).build().toByteString())
                .build();
        assertFalse(post("sync", 5, SyncGPB.SyncRequestV1.newBuilder().addItems(item).build().toByteString()).hasError());
    }

    /** A command sent to the stand-in as another device of the account sends it. */
    public Envelope.EnvelopeResponseV1 post(String command, int version, ByteString payload) throws Exception {
        return post(command, version, payload, Envelope.AuthRequestV1.newBuilder()
                .setDeviceCheck(Envelope.DeviceCheckV1.newBuilder().setDeviceId("other")
                        .setToken(DeviceManager.getAuthToken(app)))
                .setAccountCheck(Envelope.AccountCheckV1.newBuilder().setProfileId(1)
                        .setAccountId(Long.parseLong(DeviceManager.getValue(app, "com.bn.authentication.acctmgr.user.accountid")))
                        .setToken(DeviceManager.getUserAuthToken(app))).build());
    }

    /** A command sent to the stand-in as the device whose auth is given sends it. */
    public Envelope.EnvelopeResponseV1 post(String command, int version, ByteString payload, Envelope.AuthRequestV1 auth)
            throws Exception {
        byte[] body = Envelope.EnvelopeRequestV1.newBuilder().setCommand(command).setVersion(version).setAuth(auth)
                .setPayload(payload).build().toByteArray();
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url()).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body);
        }
        return Envelope.EnvelopeResponseV1.parseFrom(connection.getInputStream());
    }
}
