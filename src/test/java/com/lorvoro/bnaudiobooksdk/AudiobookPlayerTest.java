package com.lorvoro.bnaudiobooksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.entitlements.ProfileManager;
import app.cursor.PurchaseDownloadInstallManager;
import app.library.model.AudiobooksBridge;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import nook.data.DownloadState;

import auth.AuthResponse;
import auth.AuthenticationManager;

import cloudserver.CloudServer;

import com.bn.cloud.BnCloudRequestSvc;
import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.ContextualMenuDialog;
import com.lorvoro.app.AudiobooksApplication;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.audiobook.AudioBookEventDialogActivity;
import com.lorvoro.audiobook.AudioBookEventHandlerService;
import com.lorvoro.lib.library.LibraryManageTest;
import com.lorvoro.lib.library.MainActivity;
import com.lorvoro.lib.settings.AudiobookErrorDialogActivity;

import entitlement.ClientEntitlementUris;
import entitlement.ProductUris;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.PlaybackEngine;
import io.audioengine.mobile.PlaybackEvent;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import packages.AppPackages;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * An audiobook played from the library (the library's play action, ProductUtils.playAudiobook), as
 * a signed-in user plays it: the play broadcast reaches the audiobook event service through the
 * binding the app made, the service fetches the listening session from the cloud stand-in, sets up
 * the audio engine and opens the player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudiobookPlayerTest.AudioOutput.class)
public class AudiobookPlayerTest {

    /**
     * The host's audio output: a track plays what it was given at its sample rate on the host's
     * clock. Robolectric's counts all it is given as played at once: the book's 3 s chapters played
     * out within a few steps of the test, and the ended book started over from its first chapter.
     */
    @Implements(AudioTrack.class)
    public static class AudioOutput extends ShadowAudioTrack {
        @RealObject AudioTrack track;
        private long playedFrames;
        private long lastNanos;
        private boolean playing;

        private void advance() {
            long now = SystemClock.elapsedRealtimeNanos();
            if (playing) {
                // up to what was written: without more, the head waits
                playedFrames = Math.min(super.getPlaybackHeadPosition(),
                        playedFrames + (now - lastNanos) * track.getSampleRate() / 1_000_000_000L);
            }
            lastNanos = now;
        }

        @Implementation
        protected void native_start() {
            advance();
            playing = true;
        }

        @Implementation
        protected void native_pause() {
            advance();
            playing = false;
        }

        @Implementation
        protected void native_stop() {
            native_pause();
        }

        @Override
        @Implementation
        protected void flush() {
            super.flush();
            playedFrames = 0;
        }

        @Override
        @Implementation
        protected int getPlaybackHeadPosition() {
            advance();
            return (int) playedFrames;
        }
    }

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
        // its auth set-up, queued on its own thread, done before the first request
        Shadows.shadowOf((Looper) ReflectionHelpers.getField(cloud, "looper")).idle();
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
            for (long end = System.currentTimeMillis() + 30000; answers.isEmpty() && System.currentTimeMillis() < end; ) {
                settle();
            }
            assertTrue(answers.poll().isSuccess());
        }
        // The host's part: the event service the app bound at its start is handed to its connection.
        AudioBookEventHandlerService events = Robolectric.setupService(AudioBookEventHandlerService.class);
        for (ServiceConnection connection : Shadows.shadowOf(app).getBoundServiceConnections().toArray(new ServiceConnection[0])) {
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

    /** The audiobook content service on this machine: playlists of the chapter files it holds. */
    static HttpServer content;
    static final Map<String, byte[]> chapterFiles = new ConcurrentHashMap<>();

    @BeforeClass
    public static void serveContent() throws Exception {
        content = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + content.getAddress().getPort();
        content.createContext("/v4/audiobooks/", exchange -> {
            // GET /v4/audiobooks/{id}: the content; POST /v4/audiobooks/{id}/playlists: its playlist.
            // Two chapters of part 0, each a file under /files/{id}/.
            String[] path = exchange.getRequestURI().getPath().split("/");
            StringBuilder chapters = new StringBuilder();
            for (int chapter = 1; chapter <= 2; chapter++) {
                chapters.append(chapter > 1 ? "," : "").append("{\"part_number\":0,\"chapter_number\":").append(chapter)
                        .append(",\"duration\":3000,\"url\":\"").append(base).append("/files/").append(path[3])
                        .append("/").append(chapter).append(".wav\"}");
            }
            reply(exchange, 200, (path.length > 4
                    ? "{\"playlist_token\":\"token-" + path[3] + "\",\"playlist\":[" + chapters + "]}"
                    : "{\"audiobook\":{\"id\":\"" + path[3] + "\",\"chapters\":[" + chapters + "]}}").getBytes());
        });
        content.createContext("/files/", exchange -> {
            byte[] file = chapterFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            reply(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
        });
        content.start();
        System.setProperty("audioengine.endpoint", base + "/v4/");
    }

    @AfterClass
    public static void stopContent() {
        content.stop(0);
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    /** A WAV file of the given seconds of silence (8 kHz, 16-bit mono). */
    static byte[] wav(int seconds) {
        int data = seconds * 16000;
        ByteBuffer b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + data).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(data);
        return b.array();
    }

    /** The host's part for the player service: the requests the app started it with. */
    static void deliverStarts(Application app, PlayerService service) {
        for (Intent start; (start = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (start.getComponent() != null && PlayerService.class.getName().equals(start.getComponent().getClassName())) {
                service.onStartCommand(start, 0, 1);
            }
        }
    }

    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            settle();
        }
        return done.getAsBoolean();
    }

    /** Real time and the host's clock run on together (the player's timing reads the host's clock). */
    static void settle() throws InterruptedException {
        Thread.sleep(50);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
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
                    .setDuration(3000).setChapterName("Chapter " + chapter));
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

    @Test
    public void thePlayerPlaysPausesSeeksAndMovesToTheNextChapter() throws Exception {
        chapterFiles.put("content-802/1.wav", wav(3));
        chapterFiles.put("content-802/2.wav", wav(3));
        addAudiobook(app.getContentResolver(), "content-802");
        ProductUtils.playAudiobook(app, ProductUtils.getParcelableProductByEan(app, EAN));
        Intent started = startedPlayer(app);
        PlayerService service = Robolectric.setupService(PlayerService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(new Intent()));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        PlaybackEngine engine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        // what the engine reported, progress aside: a failure below shows where playback stopped
        List<String> events = new CopyOnWriteArrayList<>();
        engine.events().filter(event -> !Integer.valueOf(PlaybackEvent.PLAYBACK_PROGRESS_UPDATE).equals(event.getCode()))
                .subscribe(event -> events.add(event.getCode() + " " + event.getMessage()));
        boolean playing = await(() -> {
            deliverStarts(app, service);
            return engine.isPlaying();
        });
        assertTrue("events " + events, playing);

        player.findViewById(AudiobookViewIds.id_play_pause).performClick();
        assertTrue(await(engine::isPaused));
        // a seek while paused
        SeekBar progress = player.findViewById(AudiobookViewIds.id_playback_progress);
        // as a user drags it: once the bar spans the chapter (its max is set by the progress updates)
        assertTrue(await(() -> progress.getMax() >= 2000));
        progress.setProgress(2000);
        Shadows.shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        player.findViewById(AudiobookViewIds.id_play_pause).performClick();
        assertTrue(await(engine::isPlaying));
        // at the sought position, while the host's clock stands still (no play could reach it meanwhile)
        for (long end = System.currentTimeMillis() + 30000; engine.getPosition() < 2000 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("at " + engine.getPosition() + " playing " + engine.isPlaying(), engine.getPosition() >= 2000);

        player.findViewById(AudiobookViewIds.id_next_chapter).performClick();
        boolean nextPlaying = await(() -> {
            deliverStarts(app, service);
            return engine.isPlaying() && engine.getChapter().getChapter() == 2;
        });
        assertTrue("events " + events, nextPlaying);

        // the contents lists the book's chapters
        player.findViewById(AudiobookViewIds.id_contents).performClick();
        settle();
        RecyclerView chapters = Shadows.shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(AudiobookViewIds.rv_chapters);
        assertEquals(2, chapters.getAdapter().getItemCount());
    }

    /** A media controller's (a headset's or car's) next and previous chapter move the book a chapter on and back. */
    @Test
    public void aControllersNextAndPreviousChapterMoveTheBookOnAndBack() throws Exception {
        // longer than the waits below, so no chapter ends meanwhile
        chapterFiles.put("content-807/1.wav", wav(60));
        chapterFiles.put("content-807/2.wav", wav(60));
        addAudiobook(app.getContentResolver(), "content-807");
        ProductUtils.playAudiobook(app, ProductUtils.getParcelableProductByEan(app, EAN));
        Intent started = startedPlayer(app);
        PlayerService service = Robolectric.setupService(PlayerService.class);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(new Intent()));
        Robolectric.buildActivity(PlayerActivity.class, started).setup();
        PlaybackEngine engine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        assertTrue(await(() -> {
            deliverStarts(app, service);
            return engine.isPlaying();
        }));
        // The host's part: the system hands a controller's commands to the service's media session.
        Object session = ((MediaSessionCompat) ReflectionHelpers.getField(service, "mediaSession")).getMediaSession();
        for (int chapter : new int[]{2, 1}) {
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), chapter == 2 ? "onNext" : "onPrevious",
                    ReflectionHelpers.ClassParameter.from(String.class, "com.android.bluetooth"),
                    ReflectionHelpers.ClassParameter.from(int.class, 0), ReflectionHelpers.ClassParameter.from(int.class, 1002));
            assertTrue("chapter " + engine.getChapter().getChapter(),
                    await(() -> engine.isPlaying() && engine.getChapter().getChapter() == chapter));
        }
    }

    /** The player's start, once the app has made it. */
    static Intent startedPlayer(Application app) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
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

    /** The files under a folder, and under its folders. */
    static List<File> filesUnder(File dir) {
        List<File> files = new ArrayList<>();
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                files.addAll(filesUnder(child));
            } else {
                files.add(child);
            }
        }
        return files;
    }

    @Test
    public void aChapterDownloadsFromItsUrlToAFile() throws Exception {
        byte[] chapter = wav(1);
        chapterFiles.put("content-803/1.wav", chapter);
        chapterFiles.put("content-803/2.wav", wav(2));
        addAudiobook(app.getContentResolver(), "content-803");
        ProductUtils.downloadAudiobook(app, ProductUtils.getParcelableProductByEan(app, EAN), null);
        // the chapter's file, in the app's audiobook downloads
        assertTrue(await(() -> {
            for (File file : filesUnder(app.getFilesDir())) {
                if (file.length() == chapter.length) {
                    return true;
                }
            }
            return false;
        }));
    }

    @Test
    public void aMissingChapterEndsInTheDownloadErrorMessage() throws Exception {
        // On a wired network: on a cellular one, the device asks to download over cellular instead.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities wired = connectivity.getNetworkCapabilities(connectivity.getActiveNetwork());
        Shadows.shadowOf(wired).removeTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        Shadows.shadowOf(wired).addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), wired);
        chapterFiles.put("content-804/1.wav", wav(1));
        addAudiobook(app.getContentResolver(), "content-804");
        ProductUtils.downloadAudiobook(app, ProductUtils.getParcelableProductByEan(app, EAN), null);
        Intent[] error = new Intent[1];
        assertTrue(await(() -> {
            for (Intent started; (started = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && AudiobookErrorDialogActivity.class.getName()
                        .equals(started.getComponent().getClassName())) {
                    error[0] = started;
                }
            }
            return error[0] != null;
        }));
        Robolectric.buildActivity(AudiobookErrorDialogActivity.class, error[0]).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(ViewIds.error_dialog_message);
        assertEquals(error[0].getStringExtra("message"), message.getText().toString());
        assertTrue(message.getText().length() > 0);
    }

    /** A second error while the error dialog is open shows the second error's message. */
    @Test
    public void aSecondErrorShowsItsOwnMessageInTheOpenErrorDialog() {
        // As ErrorDialogs.showError starts it for each failure: a title and a message.
        ActivityController<AudiobookErrorDialogActivity> screen = Robolectric.buildActivity(AudiobookErrorDialogActivity.class,
                new Intent(app, AudiobookErrorDialogActivity.class).putExtra("title", "Download failed")
                        .putExtra("message", "Chapter 1 could not be downloaded.")).setup();
        screen.newIntent(new Intent(app, AudiobookErrorDialogActivity.class).putExtra("title", "Playback failed")
                .putExtra("message", "Chapter 2 could not be played."));
        TextView message = ShadowDialog.getLatestDialog().findViewById(ViewIds.error_dialog_message);
        assertEquals("Chapter 2 could not be played.", message.getText().toString());
    }

    /** On the host's cellular network, a failed chapter download asks to download over cellular. */
    @Test
    public void aMissingChapterOnACellularNetworkAsksToDownloadOverCellular() throws Exception {
        chapterFiles.put("content-806/1.wav", wav(1));
        addAudiobook(app.getContentResolver(), "content-806");
        ProductUtils.downloadAudiobook(app, ProductUtils.getParcelableProductByEan(app, EAN), null);
        boolean[] asked = new boolean[1];
        assertTrue(await(() -> {
            for (Intent started; (started = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                asked[0] |= started.getComponent() != null && AudioBookEventDialogActivity.class.getName()
                        .equals(started.getComponent().getClassName());
            }
            return asked[0];
        }));
    }

    /**
     * An audiobook of two parts in the library, with downloads in parts on: its menu offers the part
     * that holds the listening place until that part is on the device.
     */
    @Test
    public void theLibraryOffersThePartOfTheListeningPlaceUntilItIsDownloaded() throws Exception {
        chapterFiles.put("content-805/1.wav", wav(1));
        chapterFiles.put("content-805/2.wav", wav(1));
        // the download settings' switch "download audiobooks in parts", on
        AudiobooksBridge.playBook(app, "auto_download_audiobooks_in_parts", true);
        NookSystemUtils.setDeviceProvisioned(app, true);
        addAudiobook(app.getContentResolver(), "content-805");
        // in the library as its sync holds it, of two 90-minute chapters: a part each
        ContentValues held = new ContentValues();
        held.put("productEAN", EAN);
        held.put("locker_status", 1);
        ProductInfo.LibraryAudioInfoV1.Builder chapters = ProductInfo.LibraryAudioInfoV1.newBuilder();
        for (int chapter = 1; chapter <= 2; chapter++) {
            chapters.addChapter(ProductInfo.Chapterv1.newBuilder().setPartNumber(0).setChapterNumber(chapter).setDuration(5400000));
        }
        held.put("chapters", chapters.build().toByteArray());
        app.getContentResolver().update(ProductUris.PRODUCTS_URI, held, "ean=?", new String[]{EAN});
        held = new ContentValues();
        held.put("isEntitled", 1);
        app.getContentResolver().update(ClientEntitlementUris.CLIENT_URI, held, "ean=?", new String[]{EAN});
        View screen = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get().getWindow().getDecorView();
        LibraryManageTest.await(() -> LibraryManageTest.cover(screen, EAN) != null);
        LibraryManageTest.choose(LibraryManageTest.longPress(LibraryManageTest.cover(screen, EAN)), StringResources.action_download_part);
        assertTrue(await(() -> PurchaseDownloadInstallManager.getInstance().getState(EAN) == DownloadState.DOWNLOAD_PART_COMPLETED));
        ContextualMenuDialog menu = LibraryManageTest.longPress(LibraryManageTest.cover(screen, EAN));
        assertFalse(LibraryManageTest.items(menu).contains((long) StringResources.action_download_part));
    }
}
