package com.bn.nook.app;

import app.cursor.PurchaseDownloadInstallManager;
import app.shelf.ActiveShelfWidgetController;

import androidx.core.app.JobIntentService;

import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.util.LockerEanCache;
import com.lorvoro.app.DeviceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as the tests start it (robolectric.properties): NookApplication as in a new process.
 * Tests share one JVM, and each gets a new Application and data folder, but the app's process-wide
 * singletons outlive it: the cloud handler and the cloud service's auth singletons stay bound to a
 * finished test's app (its receivers gone, its context dead), the providers' database helpers keep
 * that test's databases open, the registry keeps its cached values (an earlier test's servers), the
 * app its files folder, the home shelf its lists and the sync the start of an unfinished initial sync. They are dropped as the app starts, before its start threads make them
 * for this app, and again when it ends, once those threads (which fetch the purchase type and the
 * rewards through the cloud handler) and the shop bundle's unpack are done, so that no later test,
 * with this app or without, finds them. So is the audio engine: its player, made on its own thread
 * as an earlier test's app ended, found no display and died with that thread.
 */
public class TestNookApplication extends NookApplication {
    /** Class and static field of each process-wide singleton. */
    private static final String[][] SINGLETONS = {
            {"com.bn.nook.cloud.CloudHandler", "instance"},
            {"com.bn.cloud.AuthManager", "instance"},
            {"com.bn.cloud.AuthRequestBuilder", "instance"},
            {"com.bn.cloud.CloudMarshaller", "requestBuilder"},
            {"com.bn.nook.app.NookApplication", "sMainFilePath"},
            // the home shelf's list loader, with its library and settings
            {"app.shelf.ActiveShelfItemManager", "instance"},
            {"app.shelf.ActiveShelfWidgetController", "database"},
            {"com.bn.nook.cloud.profile.ProfileProvider$DbHelper", "instance"},
            {"com.bn.nook.cloud.provider.PeldaVexProvider", "dbHelper"},
            {"com.bn.nook.cloud.provider.PeldaVexProvider$DatabaseHelper", "mInstance"},
            // its tables' insert statements, compiled against the first test's database only
            {"com.bn.nook.cloud.provider.PeldaVexProvider", "schema"},
            {"com.bn.nook.cloud.teltavia.TeltaViaProvider$TeltaViaDatabaseHelper", "instance"},
            {"com.lorvoro.app.social.share.LendRequestProvider$LendRequestDbHelper", "mInstance"},
            {"com.lorvoro.app.social.share.RecommendationProvider$RecommendationDbHelper", "mInstance"},
            {"com.lorvoro.lib.nookcore.provider.BookmarksProvider$BookmarksDatabaseHelper", "instance"},
            {"com.lorvoro.lib.nookcore.provider.LastReadingPointProvider$LastReadingPointDatabaseHelper", "instance"},
            {"com.lorvoro.lib.nookcore.provider.LegacyAnnotationsProvider$AnnotationsDbHelper", "instance"},
            {"io.audioengine.mobile.ListeningDbHelper", "instance"},
            {"io.audioengine.mobile.AudioEngine", "singleton"},
            {"com.lorvoro.bnaudiobooksdk.AudioEngineManager", "instance"},
            // the search's sources, read from the first test's application
            {"com.lorvoro.lib.search.SearchConfig", "instance"},
            // the view models' factory, which hands each view model the first test's application (and
            // with it that app's preferences, whose cipher key then reads none of this app's tokens)
            {"androidx.lifecycle.ViewModelProvider$AndroidViewModelFactory", "sInstance"},
            // the file download service's connection, bound by an earlier test's application (to the
            // binder that test handed the host for the cloud service)
            {"com.bn.nook.filedownloadservice.FileDownloadManager", "instance"},
            // and the download service's, bound by an earlier test's application to that test's service
            {"app.download.DownloadRequestHandler", "instance"},
            // the SD card's folder, cached under an earlier test's external files directory
            {"com.bn.nook.util.LaunchUtils", "externalStoragePath"},
    };

    static {
        // The platform's handler, which the app's own (NookApplication.FilterUncaughtExceptionHandler)
        // hands on to and which the JVM lacks: it reports a background thread's failure.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            e.printStackTrace();
        });
    }

    private static void dropSingletons() {
        for (String[] singleton : SINGLETONS) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        DeviceManager.clearCache();
        // an initial sync that an earlier test's app began and never ended holds back every other sync
        ReflectionHelpers.setStaticField(SyncManager.class, "initStartTime", 0L);
        // the download states, whose one manager the product classes and views hold for good: its
        // receiver, registered on an earlier test's application only, and that test's books' states
        PurchaseDownloadInstallManager downloads = PurchaseDownloadInstallManager.getInstance();
        ReflectionHelpers.setField(downloads, "registered", false);
        ReflectionHelpers.<Map<?, ?>>getField(downloads, "entries").clear();
        // the locker cache: its receiver and observer, registered on an earlier test's application only,
        // its books, and that test's refreshes, queued and never run, which would stop each scan
        LockerEanCache lockerCache = LockerEanCache.getInstance();
        ReflectionHelpers.setField(lockerCache, "initialized", false);
        ReflectionHelpers.setField(lockerCache, "positionsByEan", null);
        ReflectionHelpers.setField(lockerCache, "cursor", null);
        ReflectionHelpers.<AtomicInteger>getField(lockerCache, "pendingRefreshes").set(0);
        // and the shelf widget's list of an earlier test's library
        ReflectionHelpers.setStaticField(ActiveShelfWidgetController.class, "products", new ArrayList<>());
        ReflectionHelpers.setStaticField(ActiveShelfWidgetController.class, "hasProducts", false);
        // the job scheduler that the download admin's work is queued to, kept by JobIntentService
        // from an earlier test's app (with that test's shadow of it, which another test's cannot cast)
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /** The threads the app's start began for one job each (named Thread-N; pools and handlers live on). */
    private final List<Thread> startThreads = new ArrayList<>();

    @Override
    public void onCreate() {
        dropSingletons();
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        super.onCreate();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().matches("Thread-\\d+")) {
                startThreads.add(thread);
            }
        }
    }

    /** Waits for the threads the app's start began, which open the providers' databases. */
    public void awaitStartThreads() throws InterruptedException {
        for (Thread thread : startThreads) {
            thread.join(30000);
        }
    }

    /**
     * Waits for the background work of the app's screens (AsyncTask's pool, the executors' pools,
     * the threads they start and RxJava's, busy while running or blocked): a library load still
     * querying as the next test's app was made made that app's provider early, whose database
     * helper the app's start then dropped.
     */
    private static void awaitBackgroundWork() throws InterruptedException {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                busy |= thread.getName().matches("AsyncTask #\\d+|pool-\\d+-thread-\\d+|Thread-\\d+|Rx\\w*Scheduler-\\d+")
                        && (thread.getState() == Thread.State.RUNNABLE || thread.getState() == Thread.State.BLOCKED);
            }
            if (!busy) {
                return;
            }
        }
    }

    @Override
    public void onTerminate() {
        try {
            awaitStartThreads();
            awaitBackgroundWork();
            // and the shop bundle's unpack, which the start queues on the app's one unzip thread
            ExecutorService unzip = ReflectionHelpers.getStaticField(NookApplication.class, "sUnzipExecutor");
            unzip.submit(() -> { }).get(30, TimeUnit.SECONDS);
            super.onTerminate();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            dropSingletons();
        }
    }
}
