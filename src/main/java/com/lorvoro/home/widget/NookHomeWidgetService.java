/*
 * Keeps the home screen widgets current by turning system events into refresh broadcasts addressed
 * to widget provider classes. Content observers, two broadcast receivers, a network monitor,
 * configuration changes and preference changes all lead to sendRefreshAsync, which builds and
 * sends each intent on a new thread through sendWidgetBroadcast. State is shared across these
 * paths: syncCompleted decides whether database changes are acted on, one timestamp throttle is
 * shared by database changes and finished-sync events, and the cloud client received after
 * onCreate serves shop widget data requests. Binding or rotating the screen restarts a timed loop
 * that refreshes the purchase and reading widgets.
 */
package com.lorvoro.home.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.cloud2.CloudRequestExecutor;
import app.cloud2.DownloadUtils.JsonDownloadTask;
import app.cloud2.FailureResult;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileUris;
import app.home.HomeSettings;
import hooks.ActivityHooks;
import netutils.UrlUtils;
import app.resources4.IntegerRes;
import app.support.FileUtils2;

import com.bn.cloud.BnCloudRequest;
import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.targeting.GpbAssemble;
import com.google.protobuf.InvalidProtocolBufferException;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.home.widget.currently.CurrentlyReadingWidgetProvider;
import com.lorvoro.home.widget.purchase.RecentPurchaseWidgetProvider;
import com.lorvoro.home.widget.shortcut.LastReadWidgetProvider;
import com.lorvoro.home.widget.shortcut.NookShortcutWidgetProvider;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class NookHomeWidgetService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener,
        NetworkMonitor.NetworkListener, BnCloudRequestClient.ServiceListener {
    private static final String TAG = "NookHomeWidgetService";
    public static final Uri SDCARD_DOCS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/docs/sdcard");
    /**
     * Public and not final, so other code can change how many runs the refresh loop makes;
     * refreshRunnable reads it on every run.
     */
    public static int MAX_REFRESH_COUNT = 6;
    public static final Uri HOME_ITEMS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/home_items");

    /**
     * Stays null until onServiceConnectedBnCloudRequestSvc is called back after the connect in
     * onCreate; the GET_GPB branch checks for null before building a GpbRequest.
     */
    private BnCloudRequestClient cloudRequestService;
    /**
     * The observer and both receivers are created once per service instance, so the same objects
     * are registered in onCreate and later unregistered in onDestroy.
     */
    private DatabaseObserver contentObserver = new DatabaseObserver();
    private WidgetBroadcastReceiver syncReceiver = new WidgetBroadcastReceiver();
    private PackageChangeReceiver packageReceiver = new PackageChangeReceiver();
    /**
     * Guards registerObservers so a second call does not register the shared observer again.
     */
    private boolean observersRegistered = false;
    /**
     * Written by the sync receiver and read in DatabaseObserver.onChange, which runs off the main
     * thread. It starts true, so database changes trigger refreshes until a sync-in-progress event
     * arrives.
     */
    private volatile boolean syncCompleted = true;
    /**
     * A value of -1 means no event has been seen yet, so the first check in each throttle never
     * suppresses.
     */
    private long lastDatabaseChangeTime = -1L;
    private long lastConnectivityChangeTime = -1L;
    /**
     * Starts as UNDEFINED, so the first configuration change that reports a real orientation is
     * treated as a rotation.
     */
    private int orientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Latched: once an intent sets it to true, later start intents cannot turn it back off for the
     * life of the service.
     */
    private boolean refreshShortcut = false;
    private int refreshCount = 0;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the service.
     */
    private Handler handler = new Handler();
    // Refreshes the recent widgets now and then every 30 seconds, MAX_REFRESH_COUNT times in total.
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshRecentWidgets();
            refreshCount++;
            if (refreshCount < MAX_REFRESH_COUNT) {
                // With MAX_REFRESH_COUNT at 6 and the loop started at time 0, refreshes run at 0,
                // 30, 60, 90, 120 and 150 seconds; after the sixth run refreshCount is 6 and
                // nothing more is posted.
                handler.postDelayed(this, 30_000);
            }
        }
    };

    protected NetworkMonitor connectivityMonitor;
    private HomeSettings homeSettings;

    @Override
    public IBinder onBind(Intent arg0) {
        // Each bind restarts the refresh loop; the returned Binder exposes no methods.
        startRefreshLoop();
        return new Binder();
    }

    @Override
    public void onCreate() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bn.nook.intent.action.sync.event");
        filter.addAction("com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY");
        filter.addAction("com.lorvoro.home.widget.GET_GPB");
        filter.addAction("com.lorvoro.home.widget.DOWNLOAD_SKIP_OOBE_INFO");
        filter.addAction("com.bn.nook.intent.action.VODLaunched");
        filter.addAction("com.lorvoro.action.PROVISIONED");
        filter.addAction("com.bn.nook.intent.ACTION_PROFILE_SWITCHED");
        filter.addAction("com.lorvoro.home.widget.ACTION_SHOW_DOWNLOADS_CHANGE");
        // syncReceiver handles every action added above, and WidgetBroadcastReceiver dispatches on
        // the action string.
        IntentUtils.registerReceiver(this, syncReceiver, filter);
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction("android.intent.action.PACKAGE_INSTALL");
        packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Package broadcasts carry a package: data URI, and an IntentFilter with no data scheme
        // does not match intents that have data, so this scheme is needed for them to arrive.
        packageFilter.addDataScheme("package");
        IntentUtils.registerReceiver(this, packageReceiver, packageFilter);
        registerObservers();
        connectivityMonitor = new NetworkMonitor(this, this);
        // Sends the shop widget its starting connectivity state, because the monitor only calls
        // back on later changes.
        sendConnectivityBroadcast(ShopWidgetProvider.class, connectivityMonitor.isOffline());

        try {
            // The client arrives later through the ServiceListener callback. If connecting throws,
            // the error is only printed and cloudRequestService stays null, so GET_GPB requests
            // without a local file report an error.
            BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException e) {
            e.printStackTrace();
        }

        super.onCreate();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only read while the flag is still false, so once set it is never overwritten.
        if (intent != null && !refreshShortcut) {
            refreshShortcut = intent.getBooleanExtra("refresh_shortcut", false);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void unregisterObservers() {
        // One call is enough because all four URIs share the same observer instance.
        getContentResolver().unregisterContentObserver(contentObserver);
        observersRegistered = false;
    }

    private void startRefreshLoop() {
        refreshCount = 0;
        // Removing the pending runnable first keeps two loops from running at once; resetting the
        // count gives a restarted loop its full number of runs.
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // From the initial UNDEFINED, a change to portrait sends orientation refreshes and
        // restarts the loop; a later change with portrait again only sends the generic change to
        // the shelf widget.
        if (orientation != newConfig.orientation) {
            sendOrientationRefresh(ActiveShelfWidgetProvider.class);
            sendOrientationRefresh(ShopWidgetProvider.class);
            startRefreshLoop();
        } else {
            sendRefreshAsync(ActiveShelfWidgetProvider.class, "com.lorvoro.home.widget.ACTION_UNKNOWN_CHANGE");
        }
        // Stored only after the comparison above, so the next change is measured against this one.
        orientation = newConfig.orientation;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending loop run so it cannot fire after the service is destroyed.
        handler.removeCallbacks(refreshRunnable);
        unregisterObservers();
        unregisterReceiver(syncReceiver);
        unregisterReceiver(packageReceiver);
        // homeSettings only exists after a PROVISIONED broadcast has been handled.
        if (homeSettings != null) {
            homeSettings.unregisterListener(this);
        }
        connectivityMonitor.unregister();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestIf) {
        Log.d(TAG, "bnCloudRequestHandlerReady");
        cloudRequestService = bnCloudRequestIf;
    }

    @Override
    public void onServiceDisconnectedBnCloudRequestSvc() {
        Log.d(TAG, "bnCloudRequestHandlerFailure");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged");
        // Any key change causes a shelf refresh; the key is not inspected.
        sendRefreshAsync(ActiveShelfWidgetProvider.class, "com.lorvoro.home.widget.ACTION_SHARE_PREFERENCE_CHANGE");
    }

    private void fetchSkipOobeInfo() {
        // The cache is reused only when a stored action exists and the time since caching is
        // greater than 0 and less than the resource interval. A zero or negative difference, such
        // as a cache time in the future, forces a new download.
        long lastCachedTime = getSharedPreferences("app_data", Context.MODE_PRIVATE).getLong("skip_oobe_cached_time", 0);
        String action = getSharedPreferences("app_data", Context.MODE_PRIVATE).getString("skip_oobe_action", "");
        long diff = System.currentTimeMillis() - lastCachedTime;
        int interval = getResources().getInteger(IntegerRes.skip_oobe_refresh_interval);
        // For example, with an interval of 60000 ms and a cache written 20000 ms ago, diff is
        // 20000, so the cached values are kept and no download starts.
        if (!TextUtils.isEmpty(action) && diff < interval && diff > 0) {
            Log.d(TAG, "use cached skip oobe json");
            return;
        }
        (new JsonDownloadTask(TAG, UrlUtils.toUrl(ActivityHooks.resolveUrl("https://www.bookshop.example/services/cms/doc/promo/widget.json"))) {
            @Override
            protected void onResult(JSONObject jsonObject) {
                try {
                    // The downloaded object holds one entry per avatar name, and only the entry
                    // for this device is used.
                    jsonObject = jsonObject.getJSONObject(NookSystemUtils.getAvatarName());
                    String imgUrlStr = jsonObject.getString("imageurl");
                    String defaultText = jsonObject.getString("defaulttext");
                    String action = jsonObject.getString("calltoaction");
                    SharedPreferences.Editor editor = getSharedPreferences("app_data", Context.MODE_PRIVATE).edit();
                    editor.putString("skip_oobe_text", defaultText);
                    editor.putString("skip_oobe_image_url", imgUrlStr);
                    editor.putString("skip_oobe_action", action);
                    editor.putLong("skip_oobe_cached_time", System.currentTimeMillis());
                    // commit writes synchronously, so the widgets refreshed next read the new
                    // values.
                    editor.commit();
                    sendRefreshAsync(ActiveShelfWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
                    sendRefreshAsync(LastReadWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
                    sendRefreshAsync(ShopWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
                } catch (JSONException e) {
                    // A missing avatar entry or a missing field lands here: nothing is stored, no
                    // widget is refreshed, and the old cache time stays.
                    Log.d(TAG, "EAN setupWidget failed: " + e);
                }
            }

            @Override
            protected void onError(Exception e) {
                Log.d(TAG, "skip oobe json download failed: " + e);
            }
        }).execute();
    }

    // Returns true when called again within 500 ms of the previous call.
    private synchronized boolean checkDatabaseThrottle() {
        // For example, a change at 1000 ms followed by one at 1300 ms gives 300 < 500, so the
        // second is throttled; a third at 1900 ms gives 600 and passes.
        boolean shouldThrottle = lastDatabaseChangeTime != -1L
                && (System.currentTimeMillis() - lastDatabaseChangeTime) < 500L;
        // The timestamp updates even for throttled calls, so a steady stream of events less than
        // 500 ms apart is suppressed for as long as it lasts.
        lastDatabaseChangeTime = System.currentTimeMillis();
        return shouldThrottle;
    }

    // Returns true when called again within 10 seconds of the previous call.
    private boolean checkConnectivityThrottle() {
        // Used only for sync-in-progress events, so repeated start notices refresh the widgets at
        // most once per 10 seconds.
        boolean shouldThrottle = lastConnectivityChangeTime != -1L
                && (System.currentTimeMillis() - lastConnectivityChangeTime) < 10_000L;
        lastConnectivityChangeTime = System.currentTimeMillis();
        return shouldThrottle;
    }

    private void sendWidgetBroadcast(Class<?> clazz, String action) {
        // Three states: TRUE or FALSE are put on the intent, while null leaves the extra out for
        // providers not listed here.
        Boolean hasItems = null;
        if (clazz == ShopWidgetProvider.class) {
            hasItems = Boolean.FALSE;
        } else if (clazz == ActiveShelfWidgetProvider.class) {
            hasItems = Boolean.FALSE;
        } else if (clazz == LastReadWidgetProvider.class) {
            hasItems = Boolean.FALSE;
        } else if (clazz == RecentPurchaseWidgetProvider.class) {
            // These counts are queried here, which is why callers reach this method through
            // sendRefreshAsync on a background thread.
            boolean hasPurchases = NookSystemUtils.isDeviceProvisioned(this)
                    && RecentPurchaseWidgetProvider.countPurchases() > 0;
            hasItems = hasPurchases ? Boolean.TRUE : Boolean.FALSE;
        } else if (clazz == CurrentlyReadingWidgetProvider.class) {
            boolean hasReading = NookSystemUtils.isDeviceProvisioned(this)
                    && CurrentlyReadingWidgetProvider.getRecentCount() > 0;
            hasItems = hasReading ? Boolean.TRUE : Boolean.FALSE;
        } else {
            Log.d(TAG, "sendRefresh " + clazz + ": hasItems not pre-calculated");
        }

        // Explicit intent, so only the named provider class receives it.
        Intent intent = new Intent(this, clazz);
        intent.setAction(action);
        // Only these two actions get a WidgetAction extra; all other actions are sent with just
        // the action string.
        if (action.equals("com.lorvoro.home.widget.ACTION_DATABASE_CHANGE")) {
            intent.putExtra("extra_widget_action", WidgetAction.DATABASE_CHANGE);
        } else if (action.equals("com.lorvoro.home.widget.ACTION_ORIENTATION_CHANGE")) {
            intent.putExtra("extra_widget_action", WidgetAction.ORIENTATION_CHANGE);
        }
        if (hasItems != null) {
            intent.putExtra("extra_widget_has_items", hasItems);
        }
        IntentUtils.sendIntent(this, intent);
    }

    private void refreshRecentWidgets() {
        // Both use the database-change action, so they also get the DATABASE_CHANGE extra and a
        // computed hasItems value.
        sendRefreshAsync(RecentPurchaseWidgetProvider.class, "com.lorvoro.home.widget.ACTION_DATABASE_CHANGE");
        sendRefreshAsync(CurrentlyReadingWidgetProvider.class, "com.lorvoro.home.widget.ACTION_DATABASE_CHANGE");
    }

    private void registerObservers() {
        // The flag is set even when registration fails, so a failed attempt is not retried.
        if (observersRegistered) {
            return;
        }
        try {
            // notifyForDescendants is true, so changes under each URI also reach onChange, with
            // the child URI as the argument.
            getContentResolver().registerContentObserver(Entitlements.getDefaultUri(), true, contentObserver);
            getContentResolver().registerContentObserver(SDCARD_DOCS_URI, true, contentObserver);
            getContentResolver().registerContentObserver(ProfileUris.PROFILE_INFO_ROOT_URI, true, contentObserver);
            getContentResolver().registerContentObserver(HOME_ITEMS_URI, true, contentObserver);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "register observer fail");
        }
        observersRegistered = true;
    }

    private void sendConnectivityBroadcast(Class<?> clazz, boolean isOffline) {
        Intent intent = new Intent(this, clazz);
        intent.setAction("com.lorvoro.home.widget.ACTION_CONNECTIVITY");
        intent.putExtra("com.lorvoro.home.widget.extra_internet_unreachable", isOffline);
        IntentUtils.sendIntent(this, intent);
    }

    private void sendGpbResultBroadcast(int appWidgetId, boolean error, String data) {
        Intent intent = new Intent(this, ShopWidgetProvider.class);
        intent.setAction("com.lorvoro.home.widget.GET_GPB_DONE");
        // On error the data is an empty string, and the widget ID is passed back so the provider
        // can match the result to its widget.
        intent.putExtra("extra_gpb_error", error);
        intent.putExtra("appWidgetId", appWidgetId);
        intent.putExtra("extra_shop_widget_data", data);
        IntentUtils.sendIntent(this, intent);
    }

    private void sendOrientationRefresh(Class<?> clazz) {
        sendRefreshAsync(clazz, "com.lorvoro.home.widget.ACTION_ORIENTATION_CHANGE");
    }

    private void sendRefreshAsync(final Class<?> clazz, final String action) {
        // Each call starts its own thread, so broadcasts sent one after another have no guaranteed
        // order.
        new Thread(() -> sendWidgetBroadcast(clazz, action)).start();
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        Log.d(TAG, "onStateChanged: " + isConnected);
        sendConnectivityBroadcast(ShopWidgetProvider.class, isConnected);
    }

    private final class DatabaseObserver extends ContentObserver {
        public DatabaseObserver() {
            // With a null Handler, onChange runs on the binder thread that delivers the
            // notification, not on the main thread.
            super(null);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            Log.d(TAG, "uri = " + uri);
            // The throttle is checked before any filtering, so even changes that are later ignored
            // reset the 500 ms window.
            if (checkDatabaseThrottle()) {
                return;
            }
            // While a sync runs, changes are ignored except those to the SD card documents URI,
            // which still fall through to the full refresh below.
            if (!syncCompleted && !uri.equals(SDCARD_DOCS_URI)) {
                // Exact equality: a change reported on a child of the profile root does not match
                // here and is ignored during a sync.
                if (uri.equals(ProfileUris.PROFILE_INFO_ROOT_URI)) {
                    sendRefreshAsync(ActiveShelfWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
                    sendRefreshAsync(LastReadWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
                }
                return;
            }
            // Outside a sync, or for SD card documents, all four content widgets are refreshed.
            sendRefreshAsync(ActiveShelfWidgetProvider.class, "com.lorvoro.home.widget.ACTION_DATABASE_CHANGE");
            sendRefreshAsync(LastReadWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
            sendRefreshAsync(RecentPurchaseWidgetProvider.class, "com.lorvoro.home.widget.ACTION_DATABASE_CHANGE");
            sendRefreshAsync(CurrentlyReadingWidgetProvider.class, "com.lorvoro.home.widget.ACTION_DATABASE_CHANGE");
        }
    }

    /**
     * Sends one Assemble request for shop widget data and always answers the widget that asked,
     * with either the response body or an error broadcast.
     */
    private class GpbRequest extends CloudRequestExecutor<GpbAssemble.AssembleResponseV1> {
        protected final String path;
        protected final String params;
        private final int appWidgetId;

        public GpbRequest(String path, String params, int appWidgetId) {
            // Takes whatever cloudRequestService holds at construction; the GET_GPB branch only
            // builds one after checking it is not null.
            super(cloudRequestService);
            this.path = path;
            this.params = params;
            this.appWidgetId = appWidgetId;
        }

        @Override
        protected BnCloudRequest createRequest() {
            GpbAssemble.AssembleRequestV1.Builder builder = GpbAssemble.AssembleRequestV1.newBuilder().setPath(path);
            // The params field is set only when it is non-empty, so null and "" both leave it
            // unset.
            if (!TextUtils.isEmpty(params)) {
                builder.setParams(params);
            }
            return new BnCloudRequest(BnCloudRequest.PayloadFormat.GPB, "Assemble", "1",
                    builder.build().toByteArray(), 60, BnCloudRequest.RequestPriority.HIGH);
        }

        @Override
        protected void onFinished() {
            super.onFinished();
        }

        @Override
        protected void handleError(FailureResult mFailureResult) {
            Log.d(TAG, "main_processError Assembler GPB Error: " + mFailureResult.toString());
            // Failures still answer the widget, so it is not left waiting for data.
            sendGpbResultBroadcast(appWidgetId, true, "");
        }

        @Override
        protected GpbAssemble.AssembleResponseV1 parseResponse(byte[] response) throws InvalidProtocolBufferException {
            return GpbAssemble.AssembleResponseV1.parseFrom(response);
        }

        @Override
        protected void handleResponse(GpbAssemble.AssembleResponseV1 response) {
            String body = response.getBody();
            String responseParams = response.getParams();
            // A zero or negative cache time becomes 0. The value is only logged, and the widget is
            // sent the body alone.
            long cacheTimeMs = response.getTimeToCacheInSeconds() > 0
                    ? response.getTimeToCacheInSeconds() * 1000 : 0L;
            Log.d(TAG, "AssembleResponseV1 -- has data: " + !TextUtils.isEmpty(body)
                    + "; params: " + responseParams + ", timeToCacheInMs: " + cacheTimeMs);
            // An empty body is still sent as a success, with the error flag false.
            sendGpbResultBroadcast(appWidgetId, false, body);
        }
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Each matching broadcast schedules its own delayed shop refresh 3 seconds later;
            // several package events close together produce several refreshes.
            if (action.equals("android.intent.action.PACKAGE_ADDED")
                    || action.equals("android.intent.action.PACKAGE_REPLACED")
                    || action.equals("android.intent.action.PACKAGE_INSTALL")) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendRefreshAsync(ShopWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
                    }
                }, 3000L);
            }
        }
    }

    private class WidgetBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "action = " + action);

            // This is the only action compared without regard to case.
            if (action.equalsIgnoreCase("com.bn.nook.intent.action.sync.event")) {
                int status = intent.getIntExtra("com.bn.intent.extra.sync.event.status", 0);
                // A missing status extra defaults to 0, so it is treated as a finished sync.
                if (status == 1 || status == 0) {
                    syncCompleted = true;
                    // Uses the same timestamp as DatabaseObserver, so a finished-sync event within
                    // 500 ms of a database change, or the reverse, is suppressed.
                    if (!checkDatabaseThrottle()) {
                        sendRefreshAsync(ActiveShelfWidgetProvider.class,
                                "com.lorvoro.home.widget.ACTION_REFRESH");
                        sendRefreshAsync(LastReadWidgetProvider.class,
                                "com.lorvoro.home.widget.ACTION_REFRESH");
                        // The shortcut widget is told only when a start intent has set
                        // refreshShortcut.
                        if (refreshShortcut) {
                            Intent notify = new Intent(NookHomeWidgetService.this,
                                    NookShortcutWidgetProvider.class);
                            notify.setAction("com.bn.nook.intent.action.sync.event");
                            IntentUtils.sendIntent(NookHomeWidgetService.this, notify);
                        }
                    }
                } else if (status == 2) {
                    // Marks a sync in progress, which makes DatabaseObserver ignore most changes
                    // until status 0 or 1 arrives; any other status only gets logged.
                    syncCompleted = false;
                    if (!checkConnectivityThrottle()) {
                        sendRefreshAsync(ActiveShelfWidgetProvider.class,
                                "com.lorvoro.home.widget.ACTION_REFRESH");
                        sendRefreshAsync(LastReadWidgetProvider.class,
                                "com.lorvoro.home.widget.ACTION_REFRESH");
                    }
                }
                Log.d(TAG, "mIsSyncCompelete = " + syncCompleted);
                return;
            }

            // The shelf and shortcut widgets are told 5 seconds after the download service reports
            // ready, not at once.
            if (action.equals("com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY")) {
                Log.d(TAG, "download manager ready");
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent notify = new Intent(NookHomeWidgetService.this,
                                ActiveShelfWidgetProvider.class);
                        notify.setAction("com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY");
                        IntentUtils.sendIntent(NookHomeWidgetService.this, notify);
                        if (refreshShortcut) {
                            Intent notifyShortcut = new Intent(NookHomeWidgetService.this,
                                    NookShortcutWidgetProvider.class);
                            notifyShortcut.setAction("com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY");
                            IntentUtils.sendIntent(NookHomeWidgetService.this, notifyShortcut);
                        }
                    }
                }, 5_000);
                return;
            }
            // Replaces any earlier HomeSettings so only one listener stays registered, now bound
            // to the current profile.
            if (action.equals("com.lorvoro.action.PROVISIONED")) {
                Log.d(TAG, "register Home Setting change");
                if (homeSettings != null) {
                    homeSettings.unregisterListener(NookHomeWidgetService.this);
                }
                homeSettings = new HomeSettings(getApplicationContext(),
                        ProfileManager.getCurrentProfileInfo2(getContentResolver()).getProfileId());
                homeSettings.registerListener(NookHomeWidgetService.this);
                sendRefreshAsync(ShopWidgetProvider.class, "com.lorvoro.home.widget.ACTION_REFRESH");
                return;
            }
            // Data sources are tried in order: a file on disk, then a bundled asset, then the
            // server; the first one that returns bytes wins. A missing appWidgetId extra defaults
            // to 0.
            if (action.equals("com.lorvoro.home.widget.GET_GPB")) {
                int appWidgetId = intent.getIntExtra("appWidgetId", 0);
                Log.d(TAG, "try read json from disk");
                byte[] fileBytes = FileUtils2.readFileBytes(context, new File("/data/local/",
                        "shop_widget.json"), true);
                if (fileBytes == null) {
                    Log.d(TAG, "try read json from assets");
                    fileBytes = NookSystemUtils.readAssetBytes(context, "shop_widget.json", true);
                }

                if (fileBytes != null) {
                    sendGpbResultBroadcast(appWidgetId, false, new String(fileBytes));
                    return;
                }

                // Without a connected cloud client the widget gets an error result at once instead
                // of a request.
                if (cloudRequestService == null) {
                    Log.d(TAG, "mBnCloudRequestSvcManager not ready");
                    sendGpbResultBroadcast(appWidgetId, true, "");
                    return;
                }

                Log.d(TAG, "try read json from server");
                // The reply arrives later through GpbRequest.handleResponse or handleError, which
                // send the GET_GPB_DONE broadcast.
                GpbRequest req = new GpbRequest("/pods", "storeCode=dignkstore&includeEanDetails=true", appWidgetId);
                req.execute5();
                return;
            }
            if (action.equals("com.lorvoro.home.widget.DOWNLOAD_SKIP_OOBE_INFO")) {
                fetchSkipOobeInfo();
                return;
            }
            if (action.equals("com.bn.nook.intent.action.VODLaunched")) {
                sendRefreshAsync(ActiveShelfWidgetProvider.class,
                        "com.bn.nook.intent.action.VODLaunched");
                return;
            }
            // Both actions send the preference-change action to the shelf widget, the same refresh
            // a settings change produces.
            if (action.equals("com.bn.nook.intent.ACTION_PROFILE_SWITCHED")
                    || action.equals("com.lorvoro.home.widget.ACTION_SHOW_DOWNLOADS_CHANGE")) {
                sendRefreshAsync(ActiveShelfWidgetProvider.class,
                        "com.lorvoro.home.widget.ACTION_SHARE_PREFERENCE_CHANGE");
            }
        }
    }
}
