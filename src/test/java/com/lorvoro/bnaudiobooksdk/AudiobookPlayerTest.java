package com.lorvoro.bnaudiobooksdk;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;

import app.entitlements.ProfileManager;

import auth.AuthResponse;
import auth.AuthenticationManager;

import cloudserver.CloudServer;

import com.bn.cloud.BnCloudRequestSvc;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.app.AudiobooksApplication;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.audiobook.AudioBookEventHandlerService;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import java.util.concurrent.LinkedBlockingQueue;

import packages.AppPackages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * An audiobook played from the library (the library's play action, ProductUtils.playAudiobook), as
 * a signed-in user plays it: the play broadcast reaches the audiobook event service through the
 * binding the app made, the service fetches the listening session from the cloud stand-in, sets up
 * the audio engine and opens the player.
 */
@RunWith(RobolectricTestRunner.class)
public class AudiobookPlayerTest {

    static final String EAN = "9780000000801";
    private CloudServer server;
    private Application app;

    @Before
    public void signIn() throws Exception {
        server = new CloudServer(0);
        server.start();
        app = RuntimeEnvironment.getApplication();
        DeviceManager.setEnvironment(app, server.url(), false);
        BnCloudRequestSvc cloud = Robolectric.setupService(BnCloudRequestSvc.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setClassName(AppPackages.packageName, BnCloudRequestSvc.class.getName()),
                new ComponentName(app, BnCloudRequestSvc.class), cloud.onBind(new Intent()));
        // A registered device, then the account signed up on it.
        AuthenticationManager auth = AuthenticationManager.create(app);
        auth.setEndpoint("US");
        LinkedBlockingQueue<AuthResponse> answers = new LinkedBlockingQueue<>();
        auth.register(answers::add);
        auth.login(answers::add, "Ann", "Lee", "listener@example.org", "secret1A", 1, "blue");
        for (int n = 0; n < 2; n++) {
            for (int i = 0; i < 300 && answers.isEmpty(); i++) {
                settle();
            }
            assertTrue(answers.poll().isSuccess());
        }
        // The host's part: the event service the app bound at its start is handed to its connection.
        AudioBookEventHandlerService events = Robolectric.setupService(AudioBookEventHandlerService.class);
        for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections()) {
            if (connection.getClass().getName().startsWith(AudiobooksApplication.class.getName())) {
                connection.onServiceConnected(new ComponentName(app, AudioBookEventHandlerService.class),
                        events.onBind(new Intent()));
            }
        }
    }

    @After
    public void stop() {
        server.stop();
    }

    static void settle() throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper();
    }

    /** An audiobook of the current profile in the library, of two chapters of the given content. */
    static void addAudiobook(ContentResolver resolver, String contentId) {
        ContentValues product = new ContentValues();
        product.put("ean", EAN);
        product.put("title", "Spoken Words");
        product.put("product_type", 8);
        product.put("authors", "Ann Author");
        product.put("narrators", "Ned Narrator");
        product.put("publisher", "Publisher");
        product.put("date_published", 0L);
        product.put("date_added", 0L);
        product.put("locker_delivery_id", 0L);
        product.put("audioBookID", contentId);
        product.put("licenseKey", "license-801");
        ProductInfo.LibraryAudioInfoV1.Builder chapters = ProductInfo.LibraryAudioInfoV1.newBuilder();
        for (int chapter = 1; chapter <= 2; chapter++) {
            chapters.addChapter(ProductInfo.Chapterv1.newBuilder().setPartNumber(0).setChapterNumber(chapter)
                    .setDuration(2000).setChapterName("Chapter " + chapter));
        }
        product.put("chapters", chapters.build().toByteArray());
        assertNotNull(resolver.insert(ProductUris.LOCKER_PRODUCTS_URI, product));
        ContentValues entitlement = new ContentValues();
        entitlement.put("profileId", ProfileManager.getCurrentProfileInfo2(resolver).getProfileId());
        entitlement.put("ean", EAN);
        entitlement.put("product_type", 8);
        assertNotNull(resolver.insert(ClientEntitlementUris.CLIENT_URI, entitlement));
    }

    @Test
    public void playFromTheLibraryOpensThePlayer() throws Exception {
        addAudiobook(app.getContentResolver(), "content-801");
        ProductUtils.playAudiobook(app, ProductUtils.getParcelableProductByEan(app, EAN));
        Intent started = startedPlayer(app);
        assertNotNull(started);
        // The host's part: the player service, bound by the player and started with its requests.
        PlayerService service = Robolectric.setupService(PlayerService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(new Intent()));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        settle();
        assertNotNull(player.findViewById(AudiobookViewIds.id_play_pause));
    }

    /** The player's start, once the app has made it. */
    static Intent startedPlayer(Application app) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            settle();
            for (Intent started; (started = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null
                        && PlayerActivity.class.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
        }
        return null;
    }
}
