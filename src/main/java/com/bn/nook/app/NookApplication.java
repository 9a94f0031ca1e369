/*
 * Serves as the process-wide Application object: it records the shared context and the feature
 * switches, runs startup work, and offers static paths, executors and helpers that other code
 * reaches through static calls. attachBaseContext runs first and sets sContext and the
 * FeatureManager, so hasFeature returns false before it, and the path helpers depend on
 * createFolders having set sMainFilePath. onCreate then branches on whether this is the main
 * process: only there does it copy the certificate bundle, move activation files, start the
 * sub-apps and queue the asset unzipping on a single-thread executor. The inner LifecycleCallbacks
 * counts started and stopped activities to detect foreground and background transitions.
 * FilterUncaughtExceptionHandler turns some SQLite failures into a data wipe, a broadcast or a
 * restart.
 */
package com.bn.nook.app;

import nook.data.AppContext;
import nook.data.DocumentEngine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.CursorWindow;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.StrictMode;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.WebStorage;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.work.Configuration;

import app.cloud.SyncHost;
import com.bn.nook.util.SyncUtils;
import debug.DebugConfig;
import app.device.AvatarDeviceProfile;
import app.display.GlowLightUtils;
import app.display.SuspendFeatureController;
import app.entitlements.ProfileManager;
import app.folders.AppFolder;
import app.input.ViewUtils;
import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksManager;
import packages.AppPackages;
import app.resources5.StringResources;
import app.services.ServiceProvider;
import app.support.FileUtils2;
import app.settings.ConfigSettings;
import entitlement.EntitlementAccessUpdater;
import style.NookStyle;

import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.essentials.RemoteConfigurationShopController;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.AccessibilityUtils;
import com.bn.nook.util.ClearNookDataActivity;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.CrashTrackerManager;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.ForegroundTracker;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.LoginAgain;
import com.bn.nook.util.NewBookEanCache;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.SharedPrefsMigration;
import com.bn.nook.util.StatusBarPreferences;
import com.bn.nook.widget.AccessibilityTutorialDialog;
import com.draverel.util.AdobeReaderEngine;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.lorvoro.app.DeviceManager;
import com.lorvoro.app.inbox.PushNotificationUtils;
import com.lorvoro.bnaudiobooksdk.AudioEngineManager;
import com.lorvoro.bnaudiobooksdk.ContentBridge;
import com.lorvoro.cloudcall.GetAllCategoryRequestExecutor;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.productview.StackCoverGenerator;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsUtils;
import com.lorvoro.usage.MediaDrmIdDescription;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The top-level class to store global information */
public class NookApplication extends MultiDexApplication implements AppContext.ContextHolder, Configuration.Provider {

    /**
     * Lives inside the Shop folder; unZipShopToFilesFolderInExecutor reads its first line before
     * replacing that folder and writes it back afterwards, so the stored account line survives a
     * shop update.
     */
    private static final String ACCOUNT_PREFERENCES_FILE_NAME = "shop_preferences.data";
    /**
     * Used to build the four candidate locations that extractAIRFromPreinstalledApk tries, in
     * order, under PRIVATE_APP_PATH and SYSTEM_APP_PATH.
     */
    private static final String PREINSTALL_AVATAR_NOOK_APP_NAME = "NookApp";
    public static final String EPIB_FOLDER = "/epib";
    public static final String PREINSTALLED_APK_PATH = "/system/priv-app/bnereader.apk";

    public static final String LIB_FOLDER = "/lib";

    private static final String TAG = "NookApp";

    /**
     * Key in the DEBUG_TOOL_PREF file; setupDebugPref writes it only when it is absent, so a value
     * already stored is kept across launches.
     */
    public static final String EASTER_EGG_SWITCH = "enable_diagnostics_switch";
    /**
     * Folder names are relative to sMainFilePath and project names are asset folders holding one
     * zip each; each extracted folder carries an ENV_FILE whose first line is read as key=version,
     * and the text after the first '=' is taken as the version.
     */
    private static final String LOGIN_FOLDER = "EpdLogin";
    private static final String EPD_LOGIN_PROJECT_NAME = "epdlogin";
    private static final String SHOP_FOLDER = "Shop";
    private static final String SHOP_PROJECT_NAME = "zoidberg";
    private static final String ENV_FILE = ".env";
    private static final String TEMP_FOLDER = "temp";
    public static final String DEBUG_TOOL_PREF = "debug_tool_pref";
    /**
     * Both roots are searched by extractAIRFromPreinstalledApk, private apps before system apps.
     */
    private static final String SYSTEM_APP_PATH = "/system/app/";
    private static final String PRIVATE_APP_PATH = "/system/priv-app/";
    private static final String APK_FILE_EXTENSION = ".apk";

    /**
     * The first line of this file is read on every activity pause when feature 64 is on; only an
     * exact match with TCE_STATE_UNDERRUN leads to a report and a reboot.
     */
    private static final String TCE_STATE_PATH = "/sys/class/graphics/fb0/tce_state";
    private static final String TCE_STATE_UNDERRUN = "underrun";
    private static final String TCE_STATE_CRITICAL = "critical";
    /**
     * Counts reboots forced by checkScreenFreezes; it is raised just before each reboot and logged
     * at the next main-process start.
     */
    private static final String TCE_UNDER_RUN_COUNT_KEY = "tce_under_run_key";

    /** Air runtime libraries */
    private static final String LIB_CORE_SHARED_LIB_NAME =  "libCore" + ".so";
    private static final String LIB_STLPORT_LIB_NAME =  "libstlport_shared" + ".so";
    private static final String LIB_YSSHARED_LIB_NAME =  "libysshared" + ".so";
    private static final String LIB_STAGE_FRIGHT_HONEYCOMB_LIB_NAME =  "libstagefright_honeycomb" + ".so";
    private static final String LIB_STAGE_FRIGHT_FROYO_LIB_NAME =  "libstagefright_froyo" + ".so";
    /**
     * Each name is pulled out of an apk separately, so one missing entry does not stop the others;
     * success is judged only by whether the libCore file ends up on disk.
     */
    private static final String[] AIR_RUNTIME_LIBRARIES = {
            LIB_CORE_SHARED_LIB_NAME,
            LIB_STAGE_FRIGHT_FROYO_LIB_NAME,
            LIB_STAGE_FRIGHT_HONEYCOMB_LIB_NAME,
            LIB_STLPORT_LIB_NAME,
            LIB_YSSHARED_LIB_NAME,
    };
    /**
     * Default-preferences key holding the runtime version that was last extracted successfully;
     * both extract methods skip their work when the stored value equals AIR_RUNTIME_VER.
     */
    private static final String AIR_RUNTIME_VER_KEY = "app_bundle_air_runtime_ver";
    /**
     * A stored value that differs from this constant makes the extract methods run again on their
     * next call, as long as the native library directory has no libCore file.
     */
    private static final String AIR_RUNTIME_VER = "v33.0.2.338";

    /**
     * Relative to sMainFilePath; createFolders creates EPIB_LOG_PATH under the app files
     * directory.
     */
    public static final String EPIB_LOG_PATH = EPIB_FOLDER + "/logs";
    public static final String EPIB_LAUNCH_LOG_FILE_PATH = EPIB_LOG_PATH + "/epib_open_history.log";
    /**
     * Asset name that copyReaderCertification writes into the salt folder returned by
     * getRMSDKSaltFilePath.
     */
    private static final String CA_BUNDLE = "ca-bundle.crt";

    /**
     * Fully qualified class names that createSubApps loads by reflection; each must implement
     * SubApp and have a public no-argument constructor, or startup fails with a RuntimeException.
     */
    private final String SUBAPP_WIDGET = "com.lorvoro.home.widget.WidgetApplication";
    private final String SUBAPP_CLOUD = "com.bn.nook.cloud.CloudApplication";
    private final String SUBAPP_SCANNER_SERVICE = "com.lorvoro.app.ScannerServiceApplication";
    private final String SUBAPP_SHOP = "com.lorvoro.lib.shop.common.ShopApplication";
    private final String SUBAPP_LIBRARY = "com.lorvoro.lib.library.LibraryApplication";
    private final String SUBAPP_SETTINGS = "com.lorvoro.lib.settings.SettingsApplication";
    private final String SUBAPP_MONITOR_NETWORK = "com.lorvoro.app.MonitorNetworkApplication";
    private final String SUBAPP_DOWNLOAD_RECEIVER = "com.lorvoro.app.DownloadReceiverApplication";
    private final String SUBAPP_USER_LOGGED_IN_RECEIVER = "com.lorvoro.app.UserLoggedInReceiverApplication";
    private final String SUBAPP_AUDIOBOOKS = "com.lorvoro.app.AudiobooksApplication";

    /**
     * Set in onCreate, so it is null for code that runs earlier, such as attachBaseContext.
     */
    private static Application sApplication = null;

    /** The singleton of context */
    private static Context sContext = null;

    /**
     * Created on the first getPDPList call and wrapped by Collections.synchronizedList, so single
     * add and remove calls are synchronized but iterating needs a lock on the list.
     */
    private static List<Object> sPDPBackgroundList = null;

    /** Main folder by private path */
    private static String sMainFilePath = null;

    /** storage path of sparse disk. */
    private static final String SPARSE_DISK_PATH = !EpdUtils.hasSparseDisk() ? Environment.getExternalStorageDirectory().getPath() : "/storage/spsd/";

    /**
     * Wall-clock time taken at the top of onCreate; onTrimMemory compares against it to ignore
     * critical trim requests in the first 60000 ms.
     */
    private static long sAppLaunchTime = 0;
    /**
     * Written only by LifecycleCallbacks, true from the first visible activity until the last one
     * stops.
     */
    private static boolean sIsAppInForeground = false;
    /**
     * Once clearApplicationData sets this, the uncaught-exception handler swallows SQLite
     * exceptions for the rest of the process lifetime.
     */
    private static boolean sClearApplicationData = false;

    private static ExecutorService sHighPriorityExecutor = null;
    /**
     * Creates a pool of 10 threads on the first call and hands back that same pool afterwards.
     */
    public static ExecutorService getHighPriorityExecutor() {
        if (sHighPriorityExecutor == null) {
            sHighPriorityExecutor = Executors.newFixedThreadPool(10);
        }
        return sHighPriorityExecutor;
    }

    private static ExecutorService sRequestExecutor = null;
    /**
     * A single thread serves this pool, so tasks run one at a time in the order they were
     * submitted; the method is synchronized so concurrent first calls share one pool.
     */
    public static synchronized ExecutorService getRequestExecutor() {
        if (sRequestExecutor == null) {
            sRequestExecutor = Executors.newFixedThreadPool(1);
        }
        return sRequestExecutor;
    }

    private static ExecutorService sUiExecutor = null;
    /**
     * Two threads, created on the first call; tasks may run side by side.
     */
    public static ExecutorService getUiExecutor() {
        if (sUiExecutor == null) {
            sUiExecutor = Executors.newFixedThreadPool(2);
        }
        return sUiExecutor;
    }

    private static ExecutorService sDataExecutor = null;
    /**
     * Single-threaded and synchronized like getRequestExecutor, so data tasks run strictly in
     * submission order.
     */
    public static synchronized ExecutorService getDataExecutor() {
        if (sDataExecutor == null) {
            sDataExecutor = Executors.newFixedThreadPool(1);
        }
        return sDataExecutor;
    }

    /**
     * Created when the class loads; unZipShopToFilesFolder queues its work here, so two unzip
     * requests never overlap and the shop and login folders are never rewritten at the same time.
     */
    private static final ExecutorService sUnzipExecutor = Executors.newSingleThreadExecutor();

    /**
     * Builds a context for AppPackages.MAIN_PACKAGE; the first successful call also runs
     * createFolders to set sMainFilePath. On any exception the caller's own context is returned
     * instead.
     */
    public static Context getMainContext(Context context) {
        try {
            Context retVal = context.createPackageContext(AppPackages.MAIN_PACKAGE, 0);
            if ((retVal != null) && (sMainFilePath == null)) {
                createFolders(retVal);
            }

            return retVal;
        } catch (Exception e) {
            Log.e(TAG, "getMainContext", e);
            return context;
        }
    }   // getMainContext

    /**
     * Unlike the one-argument form, this never creates folders. If sContext is still null the
     * resulting exception is caught and null is returned.
     */
    public static Context getMainContext() {
        try {
            return sContext.createPackageContext(AppPackages.MAIN_PACKAGE, 0);
        } catch (Exception e) {
            Log.e(TAG, "getMainContext", e);
            return sContext;
        }
    }   // getMainContext

    /**
     * Static so hasFeature works from static helpers; it stays null until attachBaseContext runs,
     * and every reader checks for null first.
     */
    private static FeatureManager mFeatureManager;

    /**
     * Created in onCreate as a ServiceProvider; getNookCoreContext returns null before that.
     */
    private AppContext mNookCoreContext = null;

    @Override
    public AppContext getNookCoreContext() { return mNookCoreContext; }

    /**
     * Requires the application context to implement AppContext.ContextHolder; any other
     * application class causes a ClassCastException.
     */
    public static AppContext getNookCoreContext(Context context) {
        return ((AppContext.ContextHolder)context.getApplicationContext()).getNookCoreContext();
    }

    private LifecycleCallbacks mLifecycleCallbacks;
    private WebView mDummyWebView;

    /**
     * Last desktop mode sent to analytics; starting empty means the first resumed activity sends
     * any non-empty mode.
     */
    private String mDesktopMode = "";
    /**
     * Makes onActivityResumed report orientation only once per process.
     */
    private boolean mOrientationInitialized = false;
    private long mLastCheckScreenTimeoutMillis = 0;

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs before any other work here so classes in secondary dex files can
        // load; the handler is installed only in the main process. The handler object is built
        // before setDefaultUncaughtExceptionHandler runs, so its static defaultHandler captures
        // the handler that was in place before.
        super.attachBaseContext(base);
        MultiDex.install(this);

        sContext = base;
        mFeatureManager = new FeatureManager(base);
        Log.d(TAG, "attachBaseContext");

        if (DeviceUtils.isThisTheMainProcess(sContext)) {
            Thread.setDefaultUncaughtExceptionHandler(new FilterUncaughtExceptionHandler());
        }
    }

    /**
     * Create folders for resource and temporary files
     */
    private static void createFolders(Context c) {
        // sMainFilePath must be set before the calls below, because getAdobeDigitalPath builds on
        // it when feature 47 is off.
        sMainFilePath = c.getFilesDir().getAbsolutePath();

        new File(sMainFilePath + LIB_FOLDER).mkdirs();
        new File(sMainFilePath + EPIB_FOLDER).mkdirs();
        new File(sMainFilePath + EPIB_LOG_PATH).mkdirs();
        new File(sMainFilePath + AppFolder.FOLDER_PATH);
        // Which folder this is depends on feature 47, so it relies on mFeatureManager having been
        // set in attachBaseContext.
        new File(NookApplication.getAdobeDigitalPath()).mkdirs();
        if (hasFeature(42)) {
            new File(NookApplication.getFulfilledBookPath()).mkdirs();
        }
    }

    /**
     * Each step checks NookSystemUtils.isAppBundleMode and works only in the opposite mode, so at
     * most one of the two actually extracts.
     */
    public static void extractAIR() {
        extractAIRFromPreinstalledApk();
        extractAIRInAppBundle();
    }

    /**
     * Get AIR runtime libraries from pre-installed apk.
     */
    private static void extractAIRFromPreinstalledApk() {
        // When the installed package already carries libCore in its native library directory,
        // nothing needs extracting.
        String libCorePath = getMainContext().getApplicationInfo().nativeLibraryDir + "/" + LIB_CORE_SHARED_LIB_NAME;
        File libCoreFile = new File(libCorePath);
        Log.d(TAG, "extractAIRFromPreinstalledApk: libCorePath = " + libCorePath);
        // Three cases: no library and not bundle mode leads to extraction; library present means
        // nothing to do; otherwise the app is in bundle mode, which extractAIRInAppBundle handles.
        if (!libCoreFile.exists() && !NookSystemUtils.isAppBundleMode()) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getMainContext());
            String airVer = sharedPreferences.getString(AIR_RUNTIME_VER_KEY, "");
            Log.d(TAG, "extractAIRFromPreinstalledApk: airVer = " + airVer);
            if (!AIR_RUNTIME_VER.equals(airVer)) {
                // Candidates are tried in this order: PRIVATE_APP_PATH with a name folder,
                // PRIVATE_APP_PATH flat, then the same two forms under SYSTEM_APP_PATH; the first
                // that exists is used.
                File preInstalledApkFile = new File(PRIVATE_APP_PATH + PREINSTALL_AVATAR_NOOK_APP_NAME + "/" + PREINSTALL_AVATAR_NOOK_APP_NAME + APK_FILE_EXTENSION);
                if (!preInstalledApkFile.exists()) {
                    preInstalledApkFile = new File(PRIVATE_APP_PATH + PREINSTALL_AVATAR_NOOK_APP_NAME + APK_FILE_EXTENSION);
                }
                if (!preInstalledApkFile.exists()) {
                    preInstalledApkFile = new File(SYSTEM_APP_PATH + PREINSTALL_AVATAR_NOOK_APP_NAME + "/" + PREINSTALL_AVATAR_NOOK_APP_NAME + APK_FILE_EXTENSION);
                }
                if (!preInstalledApkFile.exists()) {
                    preInstalledApkFile = new File(SYSTEM_APP_PATH + PREINSTALL_AVATAR_NOOK_APP_NAME + APK_FILE_EXTENSION);
                }
                if (preInstalledApkFile.exists()) {
                    Log.d(TAG, "extractAIRFromPreinstalledApk: Pre-installed apk path = " + preInstalledApkFile.getAbsolutePath());
                    for (String libraryName : AIR_RUNTIME_LIBRARIES) {
                        // Entries are unpacked keeping their lib/armeabi-v7a path under the files
                        // directory, which is where getLibCorePath looks on non-x86 devices.
                        FileUtils2.unzipFile(preInstalledApkFile.getAbsolutePath(), "lib/armeabi-v7a/" + libraryName, getMainFilePath());
                    }
                    libCoreFile = new File(getMainFilePath() + "/lib/armeabi-v7a/" + LIB_CORE_SHARED_LIB_NAME);
                    if (libCoreFile.exists()) {
                        // The version is recorded only when libCore is really on disk, so a failed
                        // extraction is tried again on the next call.
                        sharedPreferences.edit().putString(AIR_RUNTIME_VER_KEY, AIR_RUNTIME_VER).apply();
                    } else {
                        Log.d(TAG, "extractAIRFromPreinstalledApk: libCore not found");
                    }
                } else {
                    Log.i(TAG, "extractAIRFromPreinstalledApk: Cannot find pre-installed apk!");
                }
            }
        } else if (libCoreFile.exists()) {
            Log.d(TAG, "extractAIRFromPreinstalledApk: AIR runtime libraries exist in app library folder, do nothing...");
        } else {
            Log.d(TAG, "extractAIRFromPreinstalledApk: App bundle mode, do nothing...");
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static void extractAIRInAppBundle() {
        if (!NookSystemUtils.isAppBundleMode()) {
            return;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getMainContext());
        String airVer = sharedPreferences.getString(AIR_RUNTIME_VER_KEY, "");
        String libCorePath = getMainContext().getApplicationInfo().nativeLibraryDir + "/" + LIB_CORE_SHARED_LIB_NAME;
        boolean exist = AIR_RUNTIME_VER.equals(airVer);
        boolean libCoreFileExist = new File(libCorePath).exists();
        Log.d(TAG, "extractAIRInAppBundle: airVer = " + airVer + ", libCoreFileExists? " + libCoreFileExist);
        if (!libCoreFileExist && !exist) {
            // The ABI folder comes from NookSystemUtils, so on a device where it returns x86 the
            // files land under lib/x86/.
            String libFolder = "lib/" + NookSystemUtils.getAbiDirectoryName() + "/";
            String[] splitSourceDirs = getMainContext().getApplicationInfo().splitSourceDirs;
            Log.d(TAG, "extractAIRInAppBundle: Start extracting air runtime libraries");
            File apkFile = null;
            // Every split apk is searched for every library name, so a library can come from
            // whichever split holds it.
            for (String splitSourceDir : splitSourceDirs) {
                apkFile = new File(splitSourceDir);
                for (String libraryName : AIR_RUNTIME_LIBRARIES) {
                    FileUtils2.unzipFile(apkFile.getAbsolutePath(), libFolder + libraryName, getMainFilePath());
                }
            }
            String sLibraryDirectory = getMainFilePath() + "/" + libFolder;
            // check if the libCore is extracted successfully
            File libCoreFile = new File(sLibraryDirectory + LIB_CORE_SHARED_LIB_NAME);
            // As in the pre-installed path, the version is stored only after libCore is found,
            // leaving a failed attempt open to retry.
            if (libCoreFile.exists()) {
                sharedPreferences.edit().putString(AIR_RUNTIME_VER_KEY, AIR_RUNTIME_VER).apply();
            } else {
                Log.d(TAG, "extractAIRInAppBundle: libCore not found");
            }
        }
    }

    /**
     * These package-private static accessors take the instance explicitly; LifecycleCallbacks
     * calls them with NookApplication.this to read and write its per-instance state.
     */
    static String getDesktopMode(NookApplication nookApplication) {
        return nookApplication.mDesktopMode;
    }

    static WebView getDummyWebView(NookApplication nookApplication) {
        return nookApplication.mDummyWebView;
    }

    static void setDummyWebView(NookApplication nookApplication, WebView dummyWebView) {
        nookApplication.mDummyWebView = dummyWebView;
    }

    static Context getSharedContext() {
        return sContext;
    }

    static boolean isClearingApplicationData() {
        return sClearApplicationData;
    }

    /**
     * getAdobeDigitalPath ends with a slash, so plain concatenation gives a valid file path.
     */
    public static String getActivationLocation() {
        return getAdobeDigitalPath() + "activation.xml";
    }

    /**
     * Feature 47 moves the folder to SPARSE_DISK_PATH; otherwise it sits under sMainFilePath, and
     * before createFolders runs that field is null, so the result starts with the text null.
     */
    public static String getAdobeDigitalPath() {
        if (hasFeature(47)) {
            return SPARSE_DISK_PATH + "/.adobe-digital-editions/";
        } else {
            return sMainFilePath + "/.adobe-digital-editions/";
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    /**
     * Reads sContext, which onTerminate sets to null.
     */
    public static String getCacheDirPath() {
        return sContext.getCacheDir().getAbsolutePath();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * Created by createFolders only when feature 42 is enabled.
     */
    public static String getFulfilledBookPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Digital Editions/";
    }

    public static Glide getGlide() {
        return GlideHelper.getGlide(getContext());
    }

    public static RequestManager getGlideRequestManager() {
        return GlideHelper.getRequestManager(getContext());
    }

    /**
     * Glide requires clearMemory to be called on the main thread; only the memory caches are
     * cleared here, not the disk cache.
     */
    public static void clearGlideCache() {
        getGlide().clearMemory();
    }

    /**
     * A method to get AIR library path for {@link DocumentEngine} in RMSDK.
     * Try to get library path from nativeLibraryDir first, if no library file found there,
     * use extracted path in files folder.
     *
     * @param context the context to use.
     * @return the absolute path of the library file.
     */
    public static String getLibCorePath(Context context) {
        // Falls back to the extracted copy under the files directory, picking the folder by the
        // first supported ABI; an x86 device without a packaged library gets
        // files/lib/x86/libCore.so, and any other device gets files/lib/armeabi-v7a/libCore.so.
        String libCorePath = context.getApplicationInfo().nativeLibraryDir + "/" + LIB_CORE_SHARED_LIB_NAME;
        if (!new File(libCorePath).exists()) {
            String abiFolder = Build.SUPPORTED_ABIS[0].contains("x86") ? "x86" : "armeabi-v7a";
            libCorePath = context.getFilesDir().getAbsolutePath() + LIB_FOLDER + "/" + abiFolder + "/" + LIB_CORE_SHARED_LIB_NAME;
        }
        return libCorePath;
    }

    /**
     * Same lookup as getLibCorePath, applied to the stlport library.
     */
    public static String getLibSTLPath(Context context) {
        String libSTLPath = context.getApplicationInfo().nativeLibraryDir + "/" + LIB_STLPORT_LIB_NAME;
        if (!new File(libSTLPath).exists()) {
            String abiFolder = Build.SUPPORTED_ABIS[0].contains("x86") ? "x86" : "armeabi-v7a";
            libSTLPath = context.getFilesDir().getAbsolutePath() + LIB_FOLDER + "/" + abiFolder + "/" + LIB_STLPORT_LIB_NAME;
        }
        return libSTLPath;
    }

    /**
     * Null until createFolders has run from getMainContext(Context) or onCreate.
     */
    public static String getMainFilePath() {
        return sMainFilePath;
    }   // getMainFilePath

    public static List<Object> getPDPList() {
        if (sPDPBackgroundList == null) {
            sPDPBackgroundList = Collections.synchronizedList(new ArrayList<Object>());
        }
        return sPDPBackgroundList;
    }

    /**
     * Always under sMainFilePath, whatever feature 47 says; mkdir makes only the last level, so
     * the files directory must already exist.
     */
    public static String getRMSDKSaltFilePath() {
        String saltFilePath = sMainFilePath + "/.adobe-digital-editions/";
        File saltFile = new File(saltFilePath);
        if (!saltFile.exists()) {
            saltFile.mkdir();
        }
        return saltFilePath;
    }

    public static DocumentEngine getReaderEngine() {
        return AdobeReaderEngine.getInstance();
    }

    /**
     * Only written through setServerPrefFetchAttempted and read through serverPrefFetchAttempted;
     * nothing in this class acts on it.
     */
    private boolean mServerPrefFetchAttempted = false;

    /**
     * Compares the installed version from the first line of the .env file with the version taken
     * from the first asset file name. For an asset named name-2.5.0.zip, removing .zip and
     * splitting on '-' gives 2.5.0; a negative compareVersions result means the asset is newer.
     * Any exception, such as a missing .env on first install, returns true so unzipping goes
     * ahead.
     */
    private boolean isZipVersionNewer(AssetManager assetManager, String pathCurrent, String projectName) {
        Log.d(TAG, "isZipVersionNewer: check current Version for " + pathCurrent);
        try {
            String curVersion = FileUtils2.readFirstLine(pathCurrent).split("=")[1].trim();
            String[] listOfFiles = assetManager.list(projectName);

            String zipVersion;
            if (listOfFiles != null && listOfFiles.length > 0) {
                String fullName = listOfFiles[0];
                String version = fullName.replaceAll(".zip", "");
                String[] split = version.split("-");
                zipVersion = split.length > 0 ? split[split.length - 1] : "";
            } else {
                zipVersion = "";
            }

            Log.d(TAG, "Current version: " + curVersion + ", zip version: " + zipVersion);
            return FormatUtils.compareVersions(curVersion, zipVersion) < 0;
        } catch (Exception e) {
            Log.d(TAG, "isZipVersionNewer: compare " + pathCurrent + " and " + projectName + ": ", e);
            return true;
        }
    }

    private boolean isZipVersionNewer() {
        AssetManager assetManager = getAssets();
        String shopEnvPath = getMainFilePath() + "/" + SHOP_FOLDER + "/.env";
        String epdEnvPath = getMainFilePath() + "/" + LOGIN_FOLDER + "/.env";
        boolean isNewer = isZipVersionNewer(assetManager, shopEnvPath, SHOP_PROJECT_NAME);
        // The login check runs only when the shop check said not newer and EpdUtils.isEnabled is
        // true, because && binds tighter than || and || stops once isNewer is true.
        isNewer = isNewer || EpdUtils.isEnabled() && isZipVersionNewer(assetManager, epdEnvPath, EPD_LOGIN_PROJECT_NAME);
        return isNewer;
    }

    /**
     * Prefers the version from DeviceUtils unless it reads N/A in any letter case, then falls back
     * to the installed Shop .env; a read failure or empty value yields N/A.
     */
    public String getCurrentVersion() {
        String version = DeviceUtils.getShopVersion();
        if (!version.equalsIgnoreCase("N/A")) {
            return version;
        }

        String currentPath = getMainFilePath() + "/" + SHOP_FOLDER + "/.env";
        try {
            version = FileUtils2.readFirstLine(currentPath).split("=")[1].trim();
            if (!TextUtils.isEmpty(version)) {

                return version;
            }
        } catch (Exception e) {
            // ignore
        }

        return "N/A";
    }

    /**
     * Compares the installed Shop .env with the freshly extracted one in cache/temp and returns
     * true only when the installed version is greater. Equal versions, or any read error, give
     * false, so the caller copies the extracted files over the installed ones.
     */
    private boolean checkIsCurrentVersionLatest() {
        Log.d(TAG, "check current Version   for : SHOP ");
        boolean newVersionAvailable = false;
        String pathCurrent = getMainFilePath() + "/" + SHOP_FOLDER + "/.env";
        try {
            String curVersion = FileUtils2.readFirstLine(pathCurrent).split("=")[1].trim();
            String zipVersion = FileUtils2.readFirstLine(getCacheDirPath() + "/temp/" + SHOP_FOLDER + "/.env").split("=")[1].trim();
            Log.d(TAG, "CurrentVersion : " + curVersion);
            Log.d(TAG, "ZipVersion :  " + zipVersion);
            newVersionAvailable = (FormatUtils.compareVersions(curVersion, zipVersion)) > 0;
        } catch (Exception f) {
            Log.d(TAG, "Exception in checkIsCurrentVersionLatest() ", f);
        }
        return newVersionAvailable;
    }

    /**
     * Same rule as checkIsCurrentVersionLatest, applied to the login folder.
     */
    private boolean checkIsEPDLoginVersionLatest() {
        Log.d(TAG, "check current Version for  " + LOGIN_FOLDER);
        boolean newVersionAvailable = false;
        String pathCurrent = getMainFilePath() + "/" + LOGIN_FOLDER + "/.env";
        try {
            String curVersion = FileUtils2.readFirstLine(pathCurrent).split("=")[1].trim();
            String zipVersion = FileUtils2.readFirstLine(getCacheDirPath() + "/temp/" + LOGIN_FOLDER + "/.env").split("=")[1].trim();
            Log.d(TAG, "CurrentVersion : " + curVersion);
            Log.d(TAG, "ZipVersion :  " + zipVersion);
            newVersionAvailable = FormatUtils.compareVersions(curVersion, zipVersion) > 0;
        } catch (Exception f) {
            Log.d(TAG, "Exception in checkIsCurrentVersionLatest() ", f);
        }
        return newVersionAvailable;
    }

    private boolean checkIsShopVersionLatest() {
        return checkIsCurrentVersionLatest();
    }

    static boolean isOrientationInitialized(NookApplication nookApplication) {
        return nookApplication.mOrientationInitialized;
    }

    static void setOrientationInitialized(NookApplication nookApplication, boolean orientationInitialized) {
        nookApplication.mOrientationInitialized = orientationInitialized;
    }

    /**
     * Returns false while mFeatureManager is null, which covers any call made before
     * attachBaseContext.
     */
    public static boolean hasFeature(int featureId) {
        return mFeatureManager != null && mFeatureManager.isEnabled(featureId);
    }

    static void setDesktopMode(NookApplication nookApplication, String desktopMode) {
        nookApplication.mDesktopMode = desktopMode;
    }

    public static boolean isApplicationInForeground() { return sIsAppInForeground; }

    /**
     * Every exception is logged and dropped, including the IllegalArgumentException that Android
     * throws for a receiver that is not registered.
     */
    public static void tryUnregisterReceiver(BroadcastReceiver unreg) {
        try {
            getContext().unregisterReceiver(unreg);
        } catch (Exception e) {
            Log.d(TAG, "tryUnregisterReceiver error: " + e);
        }
    }

    /**
     * Whether the activity is a reader activity, judged by its class name.
     */
    private boolean isReaderActivity(Activity activity) {
        // Plain substring test on the local class name, so any activity whose name contains Reader
        // anywhere counts.
        String activityName = activity.getLocalClassName();
        return (activityName.contains("Reader") ? true : false);
    }

    private static boolean checkReaderActivity(NookApplication app, Activity activity) {
        return app.isReaderActivity(activity);
    }

    /**
     * Runs on every activity pause when feature 64 is on. An underrun state is reported with the
     * current product id only for reader activities, the counter is raised, and the device is
     * rebooted; any other non-empty state does nothing.
     */
    private void checkScreenFreezes(boolean bIsReaderActivity) {
        if (hasFeature(64)) {
            try {
                String tceState = FileUtils2.readFirstLine(TCE_STATE_PATH);
                Log.d(TAG, "checkScreenFreezes: TCE state: " + tceState);
                if (!TextUtils.isEmpty(tceState)) {
                    if (tceState.equals(TCE_STATE_UNDERRUN)) {
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getMainContext());
                        SharedPreferences.Editor editor = prefs.edit();
                        // The product last opened for reading; it may be null, in which case no
                        // product details are looked up.
                        String productId = prefs.getString("pref_current_read_ean", null);
                        AnalyticsManager.ErrorOccurredInfo errorOccurredInfo = new AnalyticsManager.ErrorOccurredInfo(
                                "PLATFORM #101",
                                TCE_STATE_UNDERRUN,
                                getMainContext().getString(StringResources.error_detail_screen_freeze),
                                bIsReaderActivity ? productId : "NA",
                                bIsReaderActivity ? MediaDrmIdDescription.from(this, productId) : "NA");

                        // Example: a stored count of 2 becomes 3, is saved with apply and logged
                        // before the report and the reboot.
                        int underRunCount = prefs.getInt(TCE_UNDER_RUN_COUNT_KEY, 0);
                        if (!TextUtils.isEmpty(productId)) {
                            ProductModel productModel = ProductUtils.getProductByEan(getMainContext(), productId);
                            if (productModel != null && productModel.hasFileInfo()) {
                                // We want to send both file version and format type with screen freeze event.
                                errorOccurredInfo.setFileVersion(String.valueOf(productModel.getFileVersion()));
                                errorOccurredInfo.setFormatType(productModel.getFormatType());
                                errorOccurredInfo.setProductType(productModel.getProductTypeName());
                            }
                        }
                        editor.putInt(TCE_UNDER_RUN_COUNT_KEY, ++underRunCount);
                        editor.apply();
                        android.util.Log.e(TAG, "checkScreenFreezes: BEFORE reboot, # times TCE under run: " + underRunCount);
                        AnalyticsManager.reportErrorOccurredEvent(errorOccurredInfo);
                        EpdUtils.reboot(null);
                    }
                } else {
                    Log.e(TAG, "checkScreenFreezes: Cannot get TCE state!");
                }
            } catch (IOException e) {
                Log.e(TAG, "checkScreenFreezes: " + e);
            }
        }
    }

    /**
     * Runs on each main-process start under feature 42 and overwrites any existing copy.
     * try-with-resources closes both streams, and an IOException is only logged.
     */
    private static void copyReaderCertification(AssetManager assetManager) {
        if (hasFeature(42)) {
            try {
                String dest = getRMSDKSaltFilePath() + CA_BUNDLE;
                try (InputStream inputStream = assetManager.open(CA_BUNDLE);
                     OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(dest))) {
                    Log.d(TAG, "copyReaderCertification: Copy " + CA_BUNDLE + " to :" + dest);
                    FileUtils2.copyStream(inputStream, outputStream);
                }
            } catch (IOException e) {
                Log.w(TAG, "copyReaderCertification: " + e.toString());
            }
        }
    }

    /**
     * Loads the two Lato typefaces ahead of use only on EPD devices that are not yet provisioned.
     */
    private static void preloadFontAssets() {
        if (EpdUtils.isEnabled() && !NookSystemUtils.isDeviceProvisioned(sContext)) {
            NookStyle.getTypeface("Lato", 1);
            NookStyle.getTypeface("Lato", 0);
        }
    }

    @Override
    public void onCreate() {
        // Taken before super.onCreate so that onTrimMemory measures from the earliest point of
        // startup.
        sAppLaunchTime = System.currentTimeMillis();

        if (DebugConfig.ENABLED){
            // The VM policy is set before super.onCreate so leaked closables and SQLite objects
            // from the rest of startup are also logged.
            StrictMode.setVmPolicy(
                    new StrictMode.VmPolicy.Builder().
                            detectLeakedClosableObjects().
                            detectLeakedSqlLiteObjects().
                            penaltyLog().
                            build());
        }

        super.onCreate();

        DeviceUtils.getDeviceType(this);
        AppCompatDelegate.setDefaultNightMode(DeviceUtils.getDarkModeSetting());

	// Read before DebugConfig.init and handed to Log so logging knows the device class early.
	boolean bIsLowRamDevice = DeviceUtils.getAndroidSp_ro_config_low_ram();

        DebugConfig.init(this);

	Log.setLowRamDevice(bIsLowRamDevice);
        Log.d(TAG, "onCreate: isLowRamDevice? " + bIsLowRamDevice);

        // Both statics are set before any helper below calls getContext or getApplication.
        sApplication = this;
        sContext = this.getApplicationContext();
        NewBookEanCache.init(this);

        mNookCoreContext = new ServiceProvider(this);

        mLifecycleCallbacks = new LifecycleCallbacks();
        registerActivityLifecycleCallbacks(mLifecycleCallbacks);

        // Created only in the main process; a failure leaves the field null, and onActivityResumed
        // tries again.
        if (mDummyWebView == null && DeviceUtils.isThisTheMainProcess(sContext)) {
            try {
                mDummyWebView = new WebView(sContext);
            } catch (Exception e) {
                android.util.Log.e(TAG, e.toString());
            }
        }

        ViewUtils.disablePermanentMenuKey(this);

        // Preference files are migrated before getMainContext and the first preference reads
        // below.
        SharedPrefsMigration.migratePrefsFiles();

        Context mainContext = getMainContext();

        // Folder creation runs on its own thread and is not awaited, so code below must not assume
        // that folder exists yet.
        new Thread(AppFolder::createAppFolder).start();

        // getMainContext() without an argument never creates folders, so this check is what sets
        // sMainFilePath on a normal start.
        if ((mainContext != null) && (sMainFilePath == null)) {
            createFolders(mainContext);
        }

        // The audiobooks bridge and delegate are set in every process, not only the main one.
        AudiobooksBridge.setProvider(ContentBridge.getInstance(EpdUtils.isEnabled()));
        AudiobooksManager.setDelegate(AudioEngineManager.getInstance());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mainContext);
        if (DeviceUtils.isThisTheMainProcess(mainContext)) {
            if (hasFeature(64)) {
                android.util.Log.i(TAG, "onCreate: # of TCE under run: " + prefs.getInt(TCE_UNDER_RUN_COUNT_KEY, 0));
            }
            copyReaderCertification(getAssets());

            // Moves an older activation file to getActivationLocation: a copy on external storage
            // wins over one in the main files folder. The old file is deleted only when the copy
            // succeeds, and nothing moves when the chosen file already sits at the target path.
            if (hasFeature(47) || hasFeature(42)) {
                File fileA = null, fileB = null;
                File mainFile = new File(sMainFilePath + "/.adobe-digital-editions/activation.xml");
                File sdCardFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/.adobe-digital-editions/activation.xml");
                if (mainFile.exists()) {
                    fileA = mainFile;
                }
                if (sdCardFile.exists()) {
                    fileB = sdCardFile;
                }
                File oldActivationFile = fileB != null ? fileB : fileA;
                if (oldActivationFile != null && oldActivationFile.exists()
                        && !getActivationLocation().equals(oldActivationFile.getAbsolutePath())) {
                    File activationFile = new File(getActivationLocation());
                    Log.i(TAG, "onCreate: Move old activation file from " + oldActivationFile.getAbsolutePath() + " to " + NookApplication.getActivationLocation());
                    try {
                        FileUtils2.copyFile(oldActivationFile, activationFile);
                        oldActivationFile.delete();
                    } catch (IOException e) {
                        Log.w(TAG, "onCreate: Copy file failed. " + e.toString());
                    }
                }
            }

            // Analytics and push notifications are set up before the sub-apps start.
            AnalyticsManager.getInstance().create(getContext());
            PushNotificationUtils.initialize(this);

            // Any failure to load or start a sub-app becomes a RuntimeException and ends onCreate.
            createSubApps();

            // Sent only after each sub-app's onCreate has run.
            IntentUtils.sendLocalBroadcast(this, new Intent("com.lorvoro.action.APP_INIT"));

            if (EpdUtils.isEnabled() && NookSystemUtils.isDeviceProvisioned(sContext)) {
                CloudHandler.initSync(this);
            }

            if (hasFeature(23)) {
                // The connection only logs a disconnect; nothing is done with the binder once
                // connected.
                ServiceConnection conn = new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                    }   // onServiceConnected

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        android.util.Log.w("NookApp", "StatusBarService:onServiceDisconnected");
                    }
                };

                EpdUtils.bindStatusBarService(this, conn);
                if (NookSystemUtils.isDeviceProvisioned(this)) {
                    EpdUtils.showStatusBar();
                }
            }

            // Feature 51 chooses color-matrix glow control; without it the glow service is bound
            // instead.
            if (hasFeature(51)) {
                GlowLightUtils.enableCtm(this);
            } else {
                GlowLightUtils.connectGlowService(this);
            }

            DeviceUtils.getCurrentDevice().disableUnusedComponents();
            updateStackCoverIfNeeded();
            preloadFontAssets();

            // WebView content debugging is switched on for debuggable builds, or when the user
            // preference asks for it.
            if (((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                    || prefs.getBoolean("pref_enable_webview_debugging", false)) {
                Log.d(TAG, "Enable WebView debugging");
                try {
                    WebView.setWebContentsDebuggingEnabled(true);
                } catch (Exception e) {
                    Log.d(TAG, "Enable WebView debugging: " + e);
                }
            }

            // The main process calls CrashTracker.init; other processes use
            // CrashTrackerManager.init.
            CrashTracker.init();
        } else {
            CrashTrackerManager.init(getContext());
        }

        // These setup steps run in every process.
        setupDebugPref();
        setupSSLConnections();

        EntitlementAccessUpdater.startAccessDateUpdate(getContext());

        setDisplayThumbnailPref();

        // Give WebView a per-process data directory when not in the main process.
        if (!DeviceUtils.isThisTheMainProcess(this)) {
            try {
                String processName = DeviceUtils.getNameOfThisProcess(this);
                // Android requires a separate WebView data directory for each process, and this
                // must happen before any WebView is used in that process; errors such as an
                // already-initialised WebView are ignored.
                WebView.setDataDirectorySuffix(processName);
            } catch (Exception e) {
                // Ignore
            }
        }
        // Update stored preference of library settings to profile based.
        updateLibrarySettingPrefToProfileBased();
        // Update stored preference of reader settings to profile based.
        updateReaderSettingsToProfileBased();

        if (DeviceUtils.isThisTheMainProcess(this)) {
            // Queues the asset check and unzip on sUnzipExecutor; onCreate does not wait for it.
            unZipShopToFilesFolder(getAssets());
        }

        if (DeviceUtils.isThisTheMainProcess(this)) {
            // Schedules the remote configuration worker with a one-day interval and, on EPD
            // devices, the category worker with a 30 s value, off the main thread.
            new Thread(() -> {
                RemoteConfigurationShopController.RemoteConfigurationWorker.scheduleWork(sContext, TimeUnit.DAYS.toMillis(1));
                if (EpdUtils.isEnabled()) {
                    GetAllCategoryRequestExecutor.GetAllCategoryWorker.schedule(sContext, TimeUnit.SECONDS.toMillis(30));
                }
            }).start();
        }

        // Crash collection is switched off for debuggable builds, after CrashTracker.init has run
        // in the main process.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Log.d(TAG, "Dis-able Crashlytics for debug builds");
            CrashTracker.setCrashlyticsCollectionEnabled(false);
        }

        // Check the purchase allowed type
        if (DeviceUtils.isThisTheMainProcess(this)) {
            new Thread(() -> {
                Log.d(TAG, "isPurchaseAllowedTypeFetchedFromCloud: " + DeviceManager.hasPurchaseAllowType(this));
                // The cloud fetch happens only when no purchase-allowed type is stored yet.
                if (!DeviceManager.hasPurchaseAllowType(this)) {
                    CloudHandler.fetchPurchaseAllowType(this);
                }
            }).start();
        }

        if (DeviceUtils.isThisTheMainProcess(this)) {
            new Thread(() -> {
                CloudHandler.fetchMembershipRewardsInfo(this, EpdUtils.isEnabled());
            }).start();
        }

        // Increase the cursor window size for the whole process.
        try {
            // CursorWindow's window size is changed through reflection to 10 * 1024 * 1024 =
            // 10,485,760 bytes for every cursor the process opens later. Any failure, such as the
            // field being absent or blocked, is logged and startup carries on.
            Field field = CursorWindow.class.getDeclaredField("sCursorWindowSize");
            field.setAccessible(true);
            field.set(null, 10 * 1024 * 1024);
        } catch (Exception e) {
            Log.e(TAG, " Exception while increasing cursor window size", e);
        }

    } // onCreate

    @Override
    public void onLowMemory() {
        // Both values stay 0 if the runtime query fails, and finally makes sure a breadcrumb is
        // left in either case.
        long freeMemory = 0;
        long totalMemory = 0;

        try {
            Runtime runtime = Runtime.getRuntime();
            freeMemory = runtime.freeMemory();
            totalMemory = runtime.totalMemory();
        } catch (Exception e) {
            Log.e(TAG, "onLowMemory: " + e);
        } finally {
            String msg = "onLowMemory free: " + freeMemory + ", total: " + totalMemory;
            Log.d(TAG, msg);
            CrashTracker.leaveBreadcrumb(msg);
        }

        super.onLowMemory();
    } // onLowMemory

    @Override
    public void onTerminate() {
        Log.debugFile(getContext(), TAG, "onTerminate. will destroy sub apps.");

        // Callbacks are removed and sub-apps destroyed before sContext is cleared, so their
        // onDestroy calls can still use getContext.
        unregisterActivityLifecycleCallbacks(mLifecycleCallbacks);
        destroySubApps();
        sContext = null;

        super.onTerminate();
    } // onTerminate

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        CrashTracker.leaveBreadcrumb("onTrimMemory: " + level);
        Log.d(TAG, "onTrimMemory: " + level);

        // Glide caches are trimmed only in the main process.
        if (DeviceUtils.isThisTheMainProcess(this)) {
            getGlide().trimMemory(level);
        }

        // Register the screen-off receiver on a critical trim request more than 1 minute after launch.
        if (hasFeature(38)
                && (level == TRIM_MEMORY_RUNNING_CRITICAL)
                && ((System.currentTimeMillis() - sAppLaunchTime) > 60000)) {
            // Requires feature 38 and a TRIM_MEMORY_RUNNING_CRITICAL level.
            CommonLaunchUtils.registerScreenOffReceiver(this);
        }
    } // onTrimMemory

    public boolean serverPrefFetchAttempted() {
        return mServerPrefFetchAttempted;
    }

    /**
     * Writes a default only when the key is missing, so a user's choice is never overwritten; the
     * default is false on LCD hardware from 2018 or earlier and on the two named device profiles,
     * and true otherwise.
     */
    public void setDisplayThumbnailPref() {
        boolean isLcdOrEarlier = DeviceUtils.isHardwareLCD2018OrBefore() ||
                AvatarDeviceProfile.isDegas() ||
                AvatarDeviceProfile.isMatisse();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (!prefs.contains("pref_display_thumbnail")) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("pref_display_thumbnail", !isLcdOrEarlier);
            editor.apply();
        }
    }

    public void setServerPrefFetchAttempted(boolean bValue) {
        mServerPrefFetchAttempted = bValue;
    }


    public void unZipShopToFilesFolder(AssetManager assetManager) {
        // The side-load scan broadcast goes out whenever isZipVersionNewer is true, even if the
        // later check decides no copy is needed.
        sUnzipExecutor.execute(() -> {
            if (isZipVersionNewer()) {
                unZipShopToFilesFolderInExecutor(assetManager);
                Intent intent = new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT");
                IntentUtils.sendLocalBroadcast(this, intent);
            }
        });
    }

    @WorkerThread
    private void unZipShopToFilesFolderInExecutor(AssetManager assetManager) {
        Log.d(TAG, "unZipShopToFilesFolder");
        try {
            String accountPrefs = getMainFilePath() + "/" + SHOP_FOLDER + "/" + ACCOUNT_PREFERENCES_FILE_NAME;

            // Get the current account authorization details from account preferences file, in the current version of the app
            String authorisedCred = null;
            if (FileUtils2.fileExists(accountPrefs)) {
                authorisedCred = FileUtils2.readFirstLine(accountPrefs);
                Log.bugReport(this, TAG, "account preferences read, empty: " + TextUtils.isEmpty(authorisedCred));
            }

            String[] listOfFiles = assetManager.list(SHOP_PROJECT_NAME);
            Log.d(TAG, "listOfFiles: " + Arrays.asList(listOfFiles));
            String zipPath = getCacheDirPath() + "/temp";
            // Only the first asset listed in the project folder is unzipped; an empty returned
            // path counts as failure and leaves the installed folder alone.
            String extractedPath = FileUtils2.unzip(getAssets().open(SHOP_PROJECT_NAME + "/" + listOfFiles[0]), null, zipPath);
            Log.d(TAG, " Extracted to path: " + extractedPath);
            if (!TextUtils.isEmpty(extractedPath) && !checkIsShopVersionLatest()) {
                Log.d(TAG, " updating shop to latest version");
                final File targetFolderPath = new File(getMainFilePath() + "/" + SHOP_FOLDER);
                // The old folder is deleted before copying so files dropped in the new version do
                // not linger.
                FileUtils2.deleteDirectory(targetFolderPath);
                String tempFolderPath = getCacheDirPath() + "/temp/" + SHOP_FOLDER;
                String shopLocalPath = getMainFilePath() + "/" + SHOP_FOLDER;
                FileUtils2.copyRecursively(new File(tempFolderPath), new File(shopLocalPath));
                // Restore the existing account authorization details to the account preferences file, in the updated app
                if (!TextUtils.isEmpty(authorisedCred)) {
                    // Overwrites the account file with the single saved line, because append is
                    // false.
                    FileUtils2.writeLines(accountPrefs, false, authorisedCred);
                }
                Intent shopUpdateIntent = new Intent("com.lorvoro.action.SHOP_UNZIPPED");
                IntentUtils.sendLocalBroadcast(getMainContext(), shopUpdateIntent);
            } else {
                Log.d(TAG, "Current shop version is latest. No need to update");
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException in unZipShopToFilesFolder() : ", e);
        } catch (AssertionError e) {
            Log.e(TAG, "AssertionError in unZipShopToFilesFolder() : ", e);
        } finally {
            // finally runs even after an IOException or AssertionError, so the login step or the
            // flag write always happens.
            Log.d(TAG, "Start the unzipping process for Readouts");
            if (EpdUtils.isEnabled()) {
                if (hasFeature(52)) {
                    unZipEpdLoginToFilesFolderInExecutor(getAssets());
                } else {
                    // In every path, key_check_shop_readouts_version_v1 ends up false, here
                    // directly or inside unZipEpdLoginToFilesFolderInExecutor.
                    PreferenceManager.getDefaultSharedPreferences(sContext).edit().putBoolean("key_check_shop_readouts_version_v1", false).apply();
                }
            } else {
                PreferenceManager.getDefaultSharedPreferences(sContext).edit().putBoolean("key_check_shop_readouts_version_v1", false).apply();
            }
        }
    }

    @WorkerThread
    private void unZipEpdLoginToFilesFolderInExecutor(AssetManager assetManager) {
        // Same flow as the shop unzip but with no account file to keep; its finally always clears
        // key_check_shop_readouts_version_v1.
        try {
            String[] listOfFiles = assetManager.list(EPD_LOGIN_PROJECT_NAME);
            Log.d(TAG, "listOfFiles: " + Arrays.asList(listOfFiles));
            String zipPath = getCacheDirPath() + "/temp";
            String extractedPath = FileUtils2.unzip(getAssets().open(EPD_LOGIN_PROJECT_NAME + "/" + listOfFiles[0]), null, zipPath);
            Log.d(TAG, " Extracted to path: " + extractedPath);
            if (!TextUtils.isEmpty(extractedPath) && !checkIsEPDLoginVersionLatest()) {
                Log.d(TAG, " updating login to latest version");

                final File targetFolderPath = new File(getMainFilePath() + "/" + LOGIN_FOLDER);
                FileUtils2.deleteDirectory(targetFolderPath);
                String tempPath = getCacheDirPath() + "/temp/" + LOGIN_FOLDER;
                String epdPath = getMainFilePath() + "/" + LOGIN_FOLDER;
                FileUtils2.copyRecursively(new File(tempPath),new File(epdPath));
            } else {
                Log.d(TAG, "Current login version is latest. No need to update");
            }
        } catch (IOException e) {
            Log.e(TAG, "IOException in unZipEpdLoginToFilesFolder() : ", e);
        } catch (AssertionError e) {
            Log.e(TAG, "AssertionError in unZipEpdLoginToFilesFolder() : ", e);
        } finally {
            PreferenceManager.getDefaultSharedPreferences(sContext).edit().putBoolean("key_check_shop_readouts_version_v1", false).apply();
        }
    }

    /**
     * Method call to update users preference to profile based for library setting.
     *
     */
    private void updateLibrarySettingPrefToProfileBased() {
        // For each of three library switches, copies the app-wide value into one key per profile
        // in LibraryPreferences, named with that profile's prefix. A copy happens only when
        // LibraryPreferences lacks the unprefixed key and the default preferences hold the old
        // key, so the fallback values passed to getBoolean never apply.
        Log.d(TAG, "updateLibrarySettingPrefToProfileBased");
        // First get old sharedPreference from LibraryPreferences
        SharedPreferences oldLibPrefs = getMainContext().getSharedPreferences("LibraryPreferences", Context.MODE_PRIVATE);
        // Get default sharedPreference from whole application.
        SharedPreferences defaultSharedPrefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getContext());
        // Get profile ids.
        Set<Long> ids = ProfileManager.getProfileIds(getContext());
        // Ensure that update condition is satisfied for each key by checking the presence of key
        // inside old shared preference.
        if (!oldLibPrefs.contains("library_enable_stack")) {
            if (defaultSharedPrefs.contains("pref_lib_enable_stacks")) {
                // We are iterating through ids and updating the preference for each profile id.
                for (Long id : ids) {
                    Log.d(TAG, "updating LibraryPref ((KEY_ENABLE_STACK_ONLY)): "
                            + defaultSharedPrefs.getBoolean("pref_lib_enable_stacks", true) + " profileId: " + id);
                    // One apply per profile; with two profiles, two prefixed keys get the same
                    // value.
                    oldLibPrefs.edit().putBoolean
                            (NookSystemUtils.getProfilePrefix(id) + "library_enable_stack",
                                    defaultSharedPrefs.getBoolean("pref_lib_enable_stacks", true)).apply();
                }
            }
        }

        /** Check if old setting, already contains "show stack by shelves" setting */
        if (!oldLibPrefs.contains("library_enable_shelves_stack")) {
            if (defaultSharedPrefs.contains("pref_shelf_enable_stacks")) {
                // We are iterating through ids and updating the preference for each profile id.
                for (Long id : ids) {
                    Log.d(TAG, "updating LibraryPref (KEY_ENABLE_SHELVES_ONLY): "
                            + defaultSharedPrefs.getBoolean("pref_shelf_enable_stacks", false) + " profileId: " + id);
                    oldLibPrefs.edit().putBoolean
                            (NookSystemUtils.getProfilePrefix(id) + "library_enable_shelves_stack",
                                    defaultSharedPrefs.getBoolean("pref_shelf_enable_stacks", false)).apply();
                }
            }
        }

        /** Check if old setting, already contains "show stack by Author" setting */
        if (!oldLibPrefs.contains("library_enable_author_sorting")) {
            if (defaultSharedPrefs.contains("pref_enable_author_stacks")) {
                // We are iterating through ids and updating the preference for each profile id.
                for (Long id : ids) {
                    Log.d(TAG, "updating LibraryPref (KEY_ENABLE_AUTHOR_ONLY): "
                            + defaultSharedPrefs.getBoolean("pref_enable_author_stacks", true) + " profileId: " + id);
                    oldLibPrefs.edit().putBoolean
                            (NookSystemUtils.getProfilePrefix(id) + "library_enable_author_sorting",
                                    defaultSharedPrefs.getBoolean("pref_enable_author_stacks", true)).apply();
                }
            }
        }

    }

    private void updateReaderSettingsToProfileBased() {

        // Runs on a background thread. The integer marker 2 is written in the same edit as the
        // copied value, so the old status-bar setting is copied only once.
        new Thread(() -> {

            String key = StatusBarPreferences.getStatusBarKey(this);

            //Old preference must be set only once to profile based
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            if (sharedPreferences != null && !sharedPreferences.contains("pref_show_statusbar_config_version")) {
                boolean oldValue = sharedPreferences.getBoolean("pref_show_statusbar", false);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(key, oldValue);
                //Set this, so that old preference is not set to profile based again for a profile.
                editor.putInt("pref_show_statusbar_config_version", 2);
                editor.apply();
            }

        }).start();

    }

    /**
     * Clears the stack-cover PNG cache whenever the stored marker differs from v.3, including the
     * first run when no marker exists, then stores v.3 so later launches skip it.
     */
    private static void updateStackCoverIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(sContext);
        String currentVersion = prefs.getString("pref_lib_stack_cover_version", null);
        if (!"v.3".equals(currentVersion)) {
            StackCoverGenerator.clearPngCache(getMainContext());
            prefs.edit().putString("pref_lib_stack_cover_version", "v.3").apply();
        }
    }

    private void setupDebugPref() {
        // The switch defaults to whether this is a debug build and is written only when absent.
        SharedPreferences preferences = getSharedPreferences(DEBUG_TOOL_PREF, Context.MODE_PRIVATE);
        if (!preferences.contains(EASTER_EGG_SWITCH)) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(EASTER_EGG_SWITCH, DeviceUtils.isDebugBuild(sContext));
            editor.apply();
        }

    }

    private void setupSSLConnections() {
    }

///
/// Lifecycle Callback implementation
///
    private final class LifecycleCallbacks implements ActivityLifecycleCallbacks {
        /**
         * Both counters only go up; equal values mean no activity is visible. Example: A starts (0
         * == 0, foreground, started 1), B starts (started 2), A stops (stopped 1), B stops
         * (stopped 2 equals started, background).
         */
        private int startedActivities = 0;
        private int stoppedActivities = 0;
        /**
         * Kept across callbacks so a later resume can dismiss a tutorial shown for an earlier
         * activity.
         */
        private AccessibilityTutorialDialog widget = null;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d(TAG, "onActivityCreated: " + activity.getLocalClassName() + ", elapsedRealtime : " + SystemClock.elapsedRealtime());

            // When running low on space, show the disk-full screen instead of this activity.
            if ((!TextUtils.equals(activity.getLocalClassName(), "com.lorvoro.app.DiskFullActivity")
                    && !TextUtils.equals(activity.getLocalClassName(), "DiskFullActivity")
                    && !TextUtils.equals(activity.getLocalClassName(), "com.lorvoro.lib.library.manage.ManageStorageActivity"))
                    && DeviceUtils.isLowOnSpace()) {
                // Any activity other than the disk-full and storage-management screens is replaced
                // by the disk-full screen when space is low; both forms of the disk-full name are
                // checked because local class names drop the package prefix.
                LaunchUtils.launchDiskFullScreen(activity);
                activity.finish();
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "onActivityStarted: " + activity.getLocalClassName() + ", elapsedRealtime : " + SystemClock.elapsedRealtime());

            // Checked before startedActivities is raised, so this block runs only on the move from
            // background to foreground.
            if (startedActivities == stoppedActivities) {
                if (DeviceUtils.isThisTheMainProcess(activity)) {
                    AnalyticsManager.getInstance().openSession();
                }
                sIsAppInForeground = true;

                ForegroundTracker.onForeground(NookApplication.getContext());
                AnalyticsUtils.sendBackgroundSyncEvent();
                // Report the file versions in the missing content consumed data if any
                AnalyticsManager.reportMissingContentConsumed();

                if (DeviceUtils.isThisTheMainProcess(activity)) {
                    AccessibilityUtils.isAccessibilityEnabled(activity);
                    NookSystemUtils.checkOnAppStart(activity);
                    // A side-load scan left pending is started once and then cleared.
                    if (NookSystemUtils.isSideloadScanPending()) {
                        SyncUtils.triggerSideloadScan();
                        NookSystemUtils.clearSideloadScanPending();
                    }
                }
            }

            startedActivities++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

            String desktopMode;

            Log.d(TAG, "onActivityResumed: " + activity.getLocalClassName() + ", elapsedRealtime : " + SystemClock.elapsedRealtime());
            desktopMode = NookSystemUtils.getDesktopModeName(NookApplication.getSharedContext());

            // Under feature 75, resuming any activity other than ReaderActivity while direct
            // suspend is on resets it.
            if (hasFeature(75)) {
                Log.d(TAG, " direct suspend status = " + EpdUtils.getDirectSuspend());
                if (!TextUtils.equals(activity.getLocalClassName(), "com.bn.nook.reader.activities.ReaderActivity") && EpdUtils.getDirectSuspend()) {
                    Log.d(TAG, "setDirectSuspend-false from onActivityResumed:" + activity.getLocalClassName());
                    SuspendFeatureController.resetDirectSuspend(true);
                }
            }

            // re-apply desktop mode to analytics
            if (AnalyticsManager.getInstance().isCreated()) {
                // Analytics hears of a mode only when it differs from the last one sent; while
                // analytics is not yet created, nothing is recorded, so a later resume still sends
                // it.
                if (!desktopMode.equals(NookApplication.getDesktopMode(NookApplication.this))) {
                    NookApplication.setDesktopMode(NookApplication.this, desktopMode);
                    AnalyticsManager.setPropertyDesktopMode(NookApplication.getDesktopMode(NookApplication.this));
                }
            }

            if (AnalyticsManager.getInstance().isCreated()) {
                // sync orientation to analytics
                if (!NookApplication.isOrientationInitialized(NookApplication.this)) {
                    //On First launch
                    CommonLaunchUtils.reportOrientationScreenSize(activity, activity.getResources().getConfiguration().orientation, -1, -1);
                    NookApplication.setOrientationInitialized(NookApplication.this, true);
                }
            }

            // The current profile is fetched on every resume and its first name is broadcast as
            // UPDATE_PROFILE; with feature 23 it is also shown in the status bar.
            ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(activity.getContentResolver());
            if (NookApplication.hasFeature(23)) {
                EpdUtils.registerStatusBarName(0, profileInfo.getFirstName());
                EpdUtils.updateStatusBar(activity.getWindow().getDecorView());
            }
            Intent profileChangeIntent = new Intent("com.lorvoro.action.UPDATE_PROFILE");
            profileChangeIntent.putExtra("profile", profileInfo.getFirstName());
            IntentUtils.sendLocalBroadcast(activity, profileChangeIntent);

            PushNotificationUtils.registerInAppMsgReceiver(activity);

            // The notification permission request is skipped for child profiles and needs feature
            // 30.
            if (NookApplication.hasFeature(30) && !profileInfo.isChild()) {
                PushNotificationUtils.requestPermissionIfNeeded(activity);
            }

            // A library sync is triggered on each resume while analytics purchase data marks one
            // as needed.
            if (AnalyticsManager.getInstance().purchaseData.isLibrarySyncNeeded) {
                CloudHandler.triggerAppSync(NookApplication.getContext(), SyncHost.libraryObjectType);
            }

            if (DeviceUtils.isThisTheMainProcess(activity)) {
                try {
                    // The WebView is created lazily if onCreate failed to make one; any failure
                    // here ends the process through System.exit(0).
                    if (NookApplication.getDummyWebView(NookApplication.this) == null) {
                        NookApplication.setDummyWebView(NookApplication.this, new WebView(NookApplication.getSharedContext()));
                    }
                    NookApplication.getDummyWebView(NookApplication.this).resumeTimers();
                    } catch (Exception e) {
                        android.util.Log.e(TAG, e.toString());
                        System.exit(0);
                    }
            }

/* Provide signout for any bad auth_token exception,
    except while signing out */

            String serialNumber = DeviceManager.getSerialNumber(activity);
            // && binds tighter than ||, so a null serial number triggers the sign-out on every
            // screen, while the fixed serial value triggers it everywhere except
            // LogoutSettingsActivity.
            if (serialNumber == null ||
                    (serialNumber.equals("Android-NOOK-dd4b21e9-ef71-3129-9183-a46b913ae6f2")
                            && !activity.getLocalClassName().equals("com.lorvoro.lib.settings.LogoutSettingsActivity"))) {
                Intent signout = new Intent("com.lorvoro.app.action.SIGNOUT_WITH_RESTART_OOBE");
                // NEW_TASK is required because startActivity is called on the application context,
                // not on an activity.
                signout.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                signout.putExtra("IS_SIGNOUT_FOR_BAD_TOKENS", true);
                startActivity(signout);
            }

            // The tutorial shows only on non-EPD devices when accessibility is on and its page has
            // not loaded before; otherwise any dialog shown earlier is dismissed.
            if (AccessibilityUtils.isAccessibilityEnabled(activity)
                    && !NookSystemUtils.isAccessibilityPageLoadedFirstTime(activity)) {
                if ((!EpdUtils.isEnabled())) {
                    widget = new AccessibilityTutorialDialog();
                    widget.show(activity);
                }
            } else {
                if (widget != null)
                widget.dismissDialog();
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {

            try {
                // Unregistering throws IllegalArgumentException when the receiver was never
                // registered for this activity; that case is only logged.
                PushNotificationUtils.unregisterInAppMsgReceiver(activity);
            } catch (IllegalArgumentException e) {
                Log.d(TAG, "Unable to unregister broadcast receiver: " + e.getMessage());
            }

            Log.d(TAG, "onActivityPaused: " + activity.getLocalClassName() + ", elapsedRealtime : " + SystemClock.elapsedRealtime());
            // Runs on every pause and may reboot the device; see checkScreenFreezes.
            checkScreenFreezes(checkReaderActivity(NookApplication.this, activity));
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "onActivityStopped: " + activity.getLocalClassName() + ", elapsedRealtime : " + SystemClock.elapsedRealtime());
            // Raised before the comparison, so equality here marks the last visible activity
            // stopping.
            stoppedActivities++;
            if (startedActivities == stoppedActivities) {
                AnalyticsManager.reportSignin();
                ConfigSettings.syncOnBackground(getContext());
                AccessibilityUtils.removeTouchListener();
                sIsAppInForeground = false;

                if (DeviceUtils.isThisTheMainProcess(activity)) {
                    AnalyticsManager.getInstance().closeSession();
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, "onActivityDestroyed: " + activity.getLocalClassName() + ", elapsedRealtime : " + SystemClock.elapsedRealtime());
            IntentUtils.releaseActivity(activity);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {/*Do nothing*/}
    }

    @Override
    @NonNull
    public androidx.work.Configuration getWorkManagerConfiguration() {
        // The field initialiser runs during construction, so this never returns null; WorkManager
        // uses this default configuration when it initialises on demand.
        return mWorkManagerConfiguration;
    }

    private final androidx.work.Configuration mWorkManagerConfiguration = new androidx.work.Configuration.Builder()
            .build();

    /**
     * Each listed sub-app gets onCreate with the application during createSubApps and onDestroy
     * during destroySubApps.
     */
    public interface SubApp {
        void onCreate(Application app);

        void onDestroy();
    }

    private ArrayList<NookApplication.SubApp> mSubAppInstances = new ArrayList<>();

    /**
     * Feature 51 adds the logged-in receiver and feature 65 the audiobooks sub-app. The list is
     * cleared first so a repeat call does not keep old instances, and each instance is added
     * before its onCreate runs, so one that fails there is still destroyed later.
     */
    protected void createSubApps() {
        try {
            ArrayList<String> list = new ArrayList<>();
            list.add(SUBAPP_WIDGET);
            list.add(SUBAPP_CLOUD);
            list.add(SUBAPP_SCANNER_SERVICE);
            list.add(SUBAPP_SHOP);
            list.add(SUBAPP_LIBRARY);
            list.add(SUBAPP_SETTINGS);
            list.add(SUBAPP_MONITOR_NETWORK);
            list.add(SUBAPP_DOWNLOAD_RECEIVER);
            if (hasFeature(51)) {
                list.add(SUBAPP_USER_LOGGED_IN_RECEIVER);
            }
            if (hasFeature(65)) {
                list.add(SUBAPP_AUDIOBOOKS);
            }

            mSubAppInstances.clear();

            for (String subApp : list) {
                // Class.newInstance needs an accessible no-argument constructor; a class that is
                // not a SubApp fails with ClassCastException.
                NookApplication.SubApp instance = (NookApplication.SubApp) Class.forName(subApp).newInstance();
                mSubAppInstances.add(instance);
                instance.onCreate(this);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void destroySubApps() {
        // Sub-apps are destroyed in the same order they were created.
        Iterator<NookApplication.SubApp> iter = mSubAppInstances.iterator();
        while(iter.hasNext()) {
            NookApplication.SubApp next = iter.next();
            next.onDestroy();
        }
        mSubAppInstances.clear();
    }

    /**
     * This class handles seemingly uncatchable exceptions and do something.
     * Note: this class runs in the context of the crashing thread.
     */
    private static class FilterUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        /**
         * Captured when this class is first initialised, which attachBaseContext triggers before
         * installing the handler, so it holds the handler that was in place before.
         */
        private static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {

            // Filter SQLite exceptions while application data is being cleared
            if (isClearingApplicationData()) {
                // Matches an SQLiteException thrown directly or wrapped one level inside a
                // RuntimeException.
                if (((ex instanceof RuntimeException) && ex.getCause() instanceof SQLiteException)
                        || (ex instanceof SQLiteException)) {
                    Log.e(TAG, "uncaughtException: " + ex);
                    return;
                }
                CrashTracker.leaveBreadcrumb("uncaughtException when clearApplicationData");
            }

            if (EpdUtils.isEnabled() && EpdUtils.shouldIgnoreUncaughtExceptions()) {
                Log.e(TAG, "FilterUncaughtExceptionHandler.uncaughtException", ex);
                return;
            }

            // Only the direct cause is checked, and its message must contain both fragments.
            if (ex.getCause() instanceof NullPointerException) {
                String errMsg = ex.getCause().getMessage();
                if (!TextUtils.isEmpty(errMsg)
                        && errMsg.contains("Resources.getAssets")
                        && errMsg.contains("null object reference")) {
                    NookSystemUtils.restartToLauncher(getMainContext());
                    return;
                }
            }

            // isDatabaseCorruptedOrMissingException also matches any SQLiteException when space is
            // not low, so a disk I/O exception reaches the next branch only while the device is
            // low on space.
            if (isDatabaseCorruptedOrMissingException(ex)) {
                if (EpdUtils.isEnabled()) {
                    IntentUtils.sendLocalBroadcast(getMainContext(), new Intent("com.lorvoro.action.FACTORY_RESET"));
                } else {
                    LoginAgain.setLoginAgain(true);
                    clearApplicationData();
                    NookSystemUtils.restartToLauncher(getMainContext());
                }
            } else if (isSQLiteFullOrDiskIOException(ex)) {
                NookSystemUtils.restartToLauncher(getMainContext());
                System.exit(0);
            } else {
                defaultHandler.uncaughtException(thread, ex);
            }
        }
    }

    public static void clearApplicationData() {
        // The flag is set first so SQLite exceptions raised while databases are removed are
        // swallowed by the handler.
        sClearApplicationData = true;
        CrashTracker.leaveBreadcrumb("clearApplicationData()");

        // clear webview database
        WebStorage.getInstance().deleteAllData();

        AudiobooksManager.refresh();

        // Removes every top-level entry of the main files folder except one named lib, so
        // extracted native libraries survive the wipe.
        String libFolder = getMainFilePath();
        if (!TextUtils.isEmpty(libFolder)) {
            File lib = new File(libFolder);
            if (lib.exists()) {
                String[] libFiles = lib.list();
                if (libFiles != null) {
                    for (String item : libFiles) {
                        if (!item.equals("lib")) {
                            FileUtils2.deleteFileTree(new File(lib, item));
                        }
                    }
                }
            }
        }

        try {
            // The app data directory is taken as the parent of the cache directory.
            File data = new File(getMainContext().getCacheDir().getParent());
            if (data.exists()) {
                // delete all databases
                File dbDir = new File(getMainContext().getCacheDir().getParent() + "/databases");
                if (dbDir.exists()) {
                    String[] dnFiles = dbDir.list();
                    for (String item : dnFiles) {
                        if (item.endsWith(".db")) {
                            // Context.deleteDatabase also removes the journal files beside each
                            // database.
                            getContext().deleteDatabase(item);
                        }
                    }
                }
                // Delete everything except the lib folder; preference files are cleared separately.
                String[] subDirs = data.list();
                // Every remaining entry except lib is deleted; the shared_prefs folder is handed
                // to LoginAgain.clearPreferenceFiles instead of being deleted.
                for (String item : subDirs) {
                    if (!item.equals("lib")) {
                        if (item.contains("shared_prefs")) {
                            LoginAgain.clearPreferenceFiles();
                        }else {
                            File file = new File(data, item);
                            FileUtils2.deleteFileTree(file);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure stops the rest of the wipe, is logged, and analytics sign-out still runs
            // below.
            CrashTracker.leaveBreadcrumb("clearApplicationData: " + e.getMessage());
            Log.e(TAG, "clearApplicationData", e);
        }

        AnalyticsManager.onSignOut(sContext);
    }

    public static void clearApplicationDataAndLaunchOobe(Context context) {
        Log.d(TAG, "clearApplicationDataAndLaunchOobe");
        // Only starts ClearNookDataActivity; the wipe itself happens there.
        context.startActivity(new Intent(context, ClearNookDataActivity.class));
    }

    private static boolean isDatabaseCorruptedOrMissingException(Throwable exception) {
        // True for cant-open or corrupt errors, thrown directly or wrapped one level, and for any
        // other SQLiteException when the device is not low on space.
        return ((exception instanceof RuntimeException) && exception.getCause() instanceof SQLiteCantOpenDatabaseException)
                || (exception instanceof SQLiteCantOpenDatabaseException)
                || ((exception instanceof RuntimeException) && exception.getCause() instanceof SQLiteDatabaseCorruptException)
                || (exception instanceof SQLiteDatabaseCorruptException)
                || ((((exception instanceof RuntimeException) && exception.getCause() instanceof SQLiteException)
                    || (exception instanceof SQLiteException)) && !DeviceUtils.isLowOnSpace());
    }

    private static boolean isSQLiteFullException(Throwable exception) {
        // True for a full-database error thrown directly or wrapped, for any RuntimeException
        // wrapping an SQLiteException whatever the free space, and for a direct SQLiteException
        // when space is low.
        return ((exception instanceof RuntimeException) && exception.getCause() instanceof SQLiteFullException)
                || (exception instanceof SQLiteFullException)
                || ((exception instanceof RuntimeException) && exception.getCause() instanceof SQLiteException)
                || ((exception instanceof SQLiteException) && DeviceUtils.isLowOnSpace());
    }

    private static boolean isSQLiteFullOrDiskIOException(Throwable exception) {
        // Adds disk I/O errors, thrown directly or wrapped one level, to the full-disk cases.
        return isSQLiteFullException(exception)
                || ((exception instanceof RuntimeException) && exception.getCause() instanceof SQLiteDiskIOException)
                || (exception instanceof SQLiteDiskIOException);
    }

    public static void setFeatureEnabled(int feature, boolean enabled) {
        // Does nothing before attachBaseContext has created the manager.
        if (mFeatureManager != null) {
            mFeatureManager.setEnabled(feature, enabled);
        }
    }

    public static void disableComponent(PackageManager pm, String component) {
        try {
            Log.d(TAG, "disableComponent " + component);
            ComponentName componentName = new ComponentName(getContext(), component);
            // DONT_KILL_APP keeps the app process running after the change; the component name is
            // resolved against the package of getContext.
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            Log.d(TAG, "disableComponent succeeded");
        } catch (Exception e) {
            Log.w(TAG, "disableComponent: " + e);
        }
    }

    public static void enableComponent(PackageManager pm, String component) {
        try {
            Log.d(TAG, "enableComponent " + component);
            ComponentName componentName = new ComponentName(getContext(), component);
            // Same as disableComponent with the enabled state; failures are logged at error level.
            pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
            Log.d(TAG, "enableComponent succeeded");
        } catch (Exception e) {
            Log.e(TAG, "enableComponent: " + e);
        }
    }

    public static void disableApplication(PackageManager pm, String application) {
        try {
            // Passing 0 as flags, unlike the component methods, does not ask to keep the process
            // alive; every exception is ignored.
            pm.setApplicationEnabledSetting(application, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } catch (Exception ignore) {
        }
    }
}
