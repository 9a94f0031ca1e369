/*
 * A long-lived Android service that coordinates cloud sync, downloads, purchases, in-store
 * sessions, profiles and store locations, and reacts to cloud notification broadcasts. Startup
 * runs in a fixed chain: onCreate posts a handler message that binds the cloud request client. The
 * connect callback posts a ready message, initManagers builds the managers on a background thread,
 * and a final message replays every command queued in m_pendingIntents while startup was running.
 * Commands from onStartCommand, onStart and the binder's sendIntent all go through handleCommand,
 * which dispatches on the action string and skips any manager that is still null. The static
 * syncPrefs and makeupSyncPending, and the flags startSyncOnReady and scheduleAutoSync, carry
 * state between the handler, the init thread and the receivers.
 */
package com.bn.nook.cloud.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import cloud.teltavia.TeltaViaFetcher;
import debug.DebugConfig;
import app.download.DownloadHandler;
import app.drm.DrmResult;
import com.bn.cloud.CloudApi.BnCloudServiceException;
import app.cloud2.MembershipRewardsExecutor;
import app.cloud2.PurchaseAllowTypeExecutor;
import app.instore.SessionManager;
import location.LocationManager;
import app.profile.ProfileManagerBase;
import app.purchase.CloudTransport;
import app.cloud.report.ReportEventThread;
import app.resources4.ColorRes;
import app.resources4.DrawableIds;
import app.resources4.StringResources;
import app.support.MembershipRewardsPrefs;
import app.cloud.SyncHost;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.sync.SyncGPB;
import com.bn.gpb.sync.SyncGPB.SyncCategoryType;
import com.bn.gpb.sync.SyncGPB.SyncType;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.ICloudIntentSender;
import com.bn.nook.cloud.broadcastreceiver.UserSwitchReceiver;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.sync.SyncManager;
import com.bn.nook.cloud.sync.SyncPrefs;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Service that handles communication with the cloud: sync, downloads,
 * purchases and cloud notifications.
 */
@Deprecated
public class CloudService extends Service {

    /**
     * Wraps one private SharedPreferences file holding four values: the sync-needed flag, the sync
     * times string, the sync-with-other-clients flag and the last auto-sync request time. Each
     * setter rewrites all four by reading the current values and committing them together. On a
     * fresh install the getters return the defaults 1, "", 1 and 0, so a first run counts as
     * needing a sync.
     */
    private static final class CloudPrefs {

        /**
         * The context is captured once at construction and passed to getPrefs on each read, so
         * every getter reads the file afresh rather than a cached copy.
         */
        private final Context context;
        CloudPrefs(Context context) {
            this.context = context;
        }

        private SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences("CoudServicePrefs", MODE_PRIVATE);
        }

        /**
         * Stored as an int rather than a boolean; isSyncNeeded treats only the value 1 as true.
         */
        private int getSyncNeeded() {
            return getPrefs(context).getInt("syncNeeded", 1);
        }
        
        private int getSyncWithOtherClients() {
            return getPrefs(context).getInt("syncWithOtherClients", 1);

        } 
        
        long getLastAutoSyncRequestTime(){
            return getPrefs(context).getLong("lastAutoSyncRequestElapsedTime", 0);
        }
        
        /**
         * commit() writes synchronously, so a value set here is on disk before the caller
         * continues. The boolean is stored as 1 or 0 so that it matches the int read back by
         * getSyncWithOtherClients.
         */
        private void savePrefs(int isSyncNeeded, String syncTimes, boolean syncWithOtherClients, long lastAutoSyncRequestTimeInMs){
            getPrefs(context).edit()
            .putInt("syncNeeded", isSyncNeeded)
            .putString("syncTimes", syncTimes)
            .putInt("syncWithOtherClients", syncWithOtherClients ? 1:0)
            .putLong("lastAutoSyncRequestElapsedTime", lastAutoSyncRequestTimeInMs)
            .commit();
        }

        /**
         * Writes 0 and keeps the other three values. After this, isSyncNeeded returns false on
         * every later read, because the stored 0 replaces the default of 1.
         */
        void resetSyncNeeded() {
            savePrefs(0, getSyncTimes(), isSyncWithOtherClients(), getLastAutoSyncRequestTime());
        }

        boolean isSyncNeeded() {
            return getSyncNeeded() == 1;
        }

        String getSyncTimes() {
            return getPrefs(context).getString("syncTimes", "");
        }

        boolean isSyncWithOtherClients() {
            return getSyncWithOtherClients() == 1;
        }

        /**
         * Receives a SystemClock.elapsedRealtime value from handleCommand, which compares it with
         * the current elapsed time to throttle auto-sync requests.
         */
        void setLastAutoSyncRequestTime(long time){
            savePrefs(getSyncNeeded(), getSyncTimes(), isSyncWithOtherClients(), time);
        }
        
        void setSyncTimesValue(String times) {
            savePrefs(getSyncNeeded(), times, isSyncWithOtherClients(), getLastAutoSyncRequestTime());
        }

        /**
         * Called from the parsing thread started by handleSyncTimeNotification, not from the main
         * thread.
         */
        void setSyncWithOtherClientsNeeded(boolean sync) {
            Log.d(TAG, "setSyncWithOtherClientsNeeded: sync = " + sync);
            savePrefs(getSyncNeeded(), getSyncTimes(), sync, getLastAutoSyncRequestTime());
        }
    }

    /**
     * Set by onSyncFailedRetryOnConnect when a sync fails. It is consumed once by
     * MESSAGE_GET_READ_POSITION_RETRY, which the connectivity broadcast posts when a network
     * becomes connected. Because the field is static, any code can set it without a service
     * instance.
     */
    private static boolean makeupSyncPending;
    /**
     * Assigned in onCreate. The handler, the receivers and the public accessors read it through
     * this static field, so they depend on onCreate having run first.
     */
    private static CloudPrefs syncPrefs;
    private static final String TAG = CloudService.class.getSimpleName();
    /**
     * This and the other managers below stay null until the initManagers thread creates them, and
     * releaseManagers sets them back to null. For that reason every call site checks for null
     * first and drops the request when the manager is absent.
     */
    private SyncManager syncManager = null;
    private DownloadHandler downloadManager = null;
    private CloudTransport purchaseManager = null;
    private TeltaViaFetcher teltaViaManager = null;
    private SessionManager instoreManager = null;
    private ProfileManagerBase profileManager = null;
    private LocationManager storeLocationManager = null;
    /**
     * True when a do_sync command arrives before syncManager exists, or when initManagers finds
     * the initial sync unfinished. The flag is cleared once MESSAGE_TRIGGER_INITIAL_SYNC has been
     * posted.
     */
    private boolean startSyncOnReady = false;
    /**
     * When true, MESSAGE_REGISTER_FOR_NOTIFICATIONS also posts MESSAGE_TRIGGER_AUTO_SYNC. It is
     * set by initManagers when no initial sync is pending, and by the initial-sync message when
     * the stored sync-needed flag is already cleared.
     */
    private boolean scheduleAutoSync = false;
    /**
     * Checked once, at the end of initManagers. When set, it starts the default fetch through
     * CloudHandler.
     */
    private boolean postInitCleanupNeeded = false;
    private CloudNotifReceiver cloudNotifReceiver;
    private InstoreNotifReceiver instoreNotifReceiver;
    private ReplaceSyncCategoryReceiver replaceSyncCategoryReceiver;
    /**
     * releaseManagers sets this and initManagers clears it. While it is true, the handler drops
     * every message except MESSAGE_BNCLOUD_REQUEST_HANDLER_READY, so only a fresh connection can
     * rebuild the managers.
     */
    private boolean shuttingDown = false;
    /**
     * Set by the connect callback and cleared on disconnect. It is handed to each manager at
     * creation and used directly by the membership, purchase-allow and reporting calls.
     */
    private BnCloudRequestClient m_bnCloudRequestHandler = null;

    /**
     * intents received while initializing
     */
    private ArrayList m_pendingIntents = new ArrayList();

    // receiver for user switch
    private UserSwitchReceiver userSwitchReceiver = new UserSwitchReceiver();

    /**
     * Receiver for cloud notifications
     */
    public class CloudNotifReceiver extends BroadcastReceiver {
        /**
         * Handles every action listed in registerForNotifications. Actions are compared
         * case-insensitively. Most cloud notifications set an analytics category flag and request
         * a SERVER_INITIATED sync of one category. triggerSync does nothing while syncManager is
         * null, so a notification that arrives during a shutdown is lost.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.file(TAG, "CloudNotifReceiver: onReceive: " + action);
            if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC")) {
                // got sync with other client notification
                Log.file(TAG, "onReceive : triggering sync with other clients notification handling");
                // The notification payload is parsed on a separate thread inside
                // handleSyncTimeNotification, so this receiver returns quickly.
                byte[] data = intent.getByteArrayExtra("notification");
                handleSyncTimeNotification(data);

            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_AN")) {
                // got sync annotation notification
                AnalyticsManager.getSyncedData().annotationCategory = true;
                // This branch and the category branches after it each pass a protobuf enum number
                // as the category. The sync manager therefore receives the same numbering that
                // SyncCategoryType.valueOf(int) decodes elsewhere in this class.
                triggerSync(SyncCategoryType.ANNOTATION.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_BO")) {
                // got sync book mark 
                AnalyticsManager.getSyncedData().bookmarkCategory = true;
                triggerSync(SyncCategoryType.BOOKMARK.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.ABC")) {
                // got sync abc type  
                triggerSync(SyncCategoryType.ABC.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_RP")) {
                // got sync read position notification
                AnalyticsManager.getSyncedData().readpositionCategory = true;
                triggerSync(SyncCategoryType.READPOSITION.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.REFCR")) {
                // got recommend from friend notification 
                triggerSync(SyncCategoryType.RECOMMENDFROMFRIEND.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.LRFR")) {
                // got lend request notification 
                triggerSync(SyncCategoryType.LENDREQUEST.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SF")) {
                // got social feed notification 
                triggerSync(SyncCategoryType.SOCIALFEED.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_LO")) {
                Log.file(TAG, "CloudNotifReceiver : Sync Library Object");
                // got library object notification
                AnalyticsManager.getSyncedData().libraryObjectCategory = true;
                triggerSync(SyncCategoryType.LIBRARYOBJECT.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_DC")) {
                // got device content notification
                AnalyticsManager.getSyncedData().deviceContentCategory = true;
                triggerSync(SyncCategoryType.DEVICECONTENT.getNumber(), SyncType.SERVER_INITIATED.getNumber());

            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.ENTITLEMENT")) {
                // got entitlement notification
                AnalyticsManager.getSyncedData().entitlementCategory = true;
                triggerSync(SyncCategoryType.ENTITLEMENT.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_VL")) {
                // got video library notification
                AnalyticsManager.getSyncedData().videoLibraryCategory = true;
                triggerSync(SyncCategoryType.VIDEOLIBRARY.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_VE")) {
                // got video entitlement notification
                AnalyticsManager.getSyncedData().videoEntitlementCategory = true;
                triggerSync(SyncCategoryType.VIDEOENTITLEMENT.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.USERPROFILES")) {
                // got userprofiles notification
                AnalyticsManager.getSyncedData().userprofileCategory = true;
                triggerSync(SyncCategoryType.USERPROFILES.getNumber(), SyncType.SERVER_INITIATED.getNumber());
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.CCH")) {
                // A content hash notification forces the fetch (isRetry is true); the connectivity
                // branch below fetches without forcing.
                fetchTeltaVia(true);
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // getActiveNetworkInfo returns null when there is no active network, so the null
                // check must come before isConnected.
                final NetworkInfo activeNetwork = ((ConnectivityManager) getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    Log.file(TAG, "onReceive : network appears to be connected...");
                    // Each time a connection comes up, a non-forced fetch starts and a retry
                    // message is posted. That message syncs only if makeupSyncPending was set by
                    // an earlier failure.
                    fetchTeltaVia(false);
                    handler.sendEmptyMessage(MESSAGE_GET_READ_POSITION_RETRY);
                }
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_DC_TIME")) {
                // got sync dc time
                Log.d(TAG, "onReceive : triggering dc sync frequency notification handling");
                byte[] data = intent.getByteArrayExtra("notification");
                // DC sync-time payloads go to the sync manager's handleGetReadPositionResponse,
                // while the SYNC_TIME branch below goes to handleSyncResponse.
                processDcSyncTimeNotification(data);
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_TIME")) {
                // got sync frequency notification
                Log.d(TAG, "onReceive : triggering sync time notification handling");
                byte[] data = intent.getByteArrayExtra("notification");
                processSyncTimeNotification(data);
            } else if (action.equalsIgnoreCase("com.bn.nook.intent.action.sync.event")) {
                // When the status extra is missing it defaults to 0, and only status 1 marks a
                // makeup sync. Every other value is just logged.
                int statusCode = intent.getIntExtra("com.bn.intent.extra.sync.event.status", 0);
                Log.d(TAG, "onReceive : sync event received with status = " + statusCode);
                if (statusCode == 1) {
                    onSyncFailedRetryOnConnect();
                }
            } else if (action.equalsIgnoreCase("com.bn.cloud.notification.HANDLE_NOTIFICATION.PURCHASE_ALLOW")) {
                byte[] data = intent.getByteArrayExtra("notification");
                // Unlike the SYNC branch, this payload is parsed on the receiver's own thread.
                handlePurchaseAllowNotification(data);
            }
        }
    };

    /**
     * Ignores broadcasts until instoreManager exists. When the extras are missing, session id 0
     * and state 2 are passed to the manager.
     */
    public class InstoreNotifReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && instoreManager != null) {
                final String action = intent.getAction();
                Log.d(TAG, "InstoreReceiver: onReceive: " + action);
                if (action.equalsIgnoreCase("com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE")) {
                    long sessionId = intent.getLongExtra(
                            "EXTRA_BN_READINSTORE_SESSIONID", 0);
                    int state = intent.getIntExtra(
                            "EXTRA_BN_INSTORE_SESSION_STATE",
                            2);
                    Log.d(
                            TAG,
                            "InstoreNotifReceiver onReceive : calling instore mgr to store session state change            for session id = "
                                    + sessionId + " state = "
                                    + state);
                    instoreManager.onSessionStateChange(sessionId, state);
                }
            }
        }
    };

    /**
     * Replaces one sync category on request. When the category extra is missing, the number 9 is
     * used.
     */
    @Deprecated
    /**
     * Receiver to process a request to replace a sync category
     */
    public class ReplaceSyncCategoryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            final String action = intent.getAction();
            Log.d(TAG, "ReplaceSyncCategoryReceiver: onReceive: " + action);
            if (action.equalsIgnoreCase("com.bn.nook.intent.action.sync.replace_category")) {
                // The protobuf valueOf(int) returns null for a number with no enum constant, which
                // the null check below catches.
                SyncCategoryType category = SyncCategoryType.valueOf(intent.getIntExtra(
                        "category",
                        9));
                if (category != null) {
                    // When syncManager is not yet created, a valid request is dropped without a
                    // log line. Only an invalid category is logged.
                    if (syncManager != null) {
                        syncManager.doReplaceCategory(category);
                    }
                } else {
                    Log.d(TAG, "ReplaceSyncCategoryReceiver: invalid category value!");
                }
            }
        }
    }

    /**
     * Bridges the asynchronous client connection back to the handler, so that initManagers always
     * starts from the handler's thread.
     */
    private final BnCloudRequestClient.ServiceListener m_bnCloudRequestCallback = new
            BnCloudRequestClient.ServiceListener() {
                @Override
                public void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient bnCloudRequestSvc) {
                    Log.debugFile(NookApplication.getContext(), TAG, "bnCloudRequestHandlerReady");
                    m_bnCloudRequestHandler = bnCloudRequestSvc;
                    // Avoids posting a second ready message while one is still queued. Once that
                    // message has been handled, a later connect posts again and starts another
                    // init thread.
                    if (!handler.hasMessages(MESSAGE_BNCLOUD_REQUEST_HANDLER_READY)) {
                        handler.sendEmptyMessage(MESSAGE_BNCLOUD_REQUEST_HANDLER_READY);
                    }
                }

                @Override
                public void onServiceDisconnectedBnCloudRequestSvc() {
                    Log.debugFile(NookApplication.getContext(), TAG, "bnCloudRequestHandlerFailure");
                    m_bnCloudRequestHandler = null;
                    // Losing the client stops the service, and onDestroy then unregisters the
                    // receivers and releases the managers. The managers are not rebuilt against a
                    // null client.
                    stopSelf();
                }
            };

    // Message IDs
    private static final int MESSAGE_BNCLOUD_REQUEST_HANDLER_READY = 1;
    /**
     * The IDs only need to be distinct within this handler; they are never sent outside the
     * service.
     */
    private static final int MESSAGE_OBTAIN_BNCLOUD_REQUEST_HANDLER = 2;
    private static final int MESSAGE_TRIGGER_INITIAL_SYNC = 4;
    private static final int MESSAGE_REGISTER_FOR_NOTIFICATIONS = 5;
    private static final int MESSAGE_GET_READ_POSITION_RETRY = 6;
    private static final int MESSAGE_TRIGGER_AUTO_SYNC = 7;
    private static final int MESSAGE_TRIGGER_SYNC = 8;
    private static final int MESSAGE_PROCESS_STARTUP_INTENT_QUEUE = 9;

    /**
     * Runs on the thread that created the service, the main thread. Manager work reached from here
     * is serialized with handleCommand calls made from onStartCommand.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, "handleMessage called: msg.what = " + msg.what);
            // The ready message is exempt so that a reconnect after releaseManagers can still
            // rebuild the managers.
            if (shuttingDown && msg.what != MESSAGE_BNCLOUD_REQUEST_HANDLER_READY) {
                return;
            }
            // Catching Throwable keeps an exception in a manager from escaping handleMessage and
            // crashing the service's process.
            try {
                switch (msg.what) {
                    case MESSAGE_OBTAIN_BNCLOUD_REQUEST_HANDLER:
                        Log.d(TAG, "handleMessage: MESSAGE_OBTAIN_BNCLOUD_REQUEST_HANDLER: " +
                                "calling obtainBnCloudRequestHandler");
                        bindBnCloudRequestHandler();
                        break;
                    case MESSAGE_BNCLOUD_REQUEST_HANDLER_READY:
                        Log.d(TAG,
                                "handleMessage: MESSAGE_BNCLOUD_REQUEST_HANDLER_READY - initiManagers");
                        initManagers();
                        break;
                    case MESSAGE_REGISTER_FOR_NOTIFICATIONS:
                        Log.d(TAG, "registering for notifications");
                        // Registration must come after the managers exist, because the receivers
                        // forward straight to them. This message is posted only from initManagers
                        // or from the initial-sync message.
                        registerForNotifications();
                        if (scheduleAutoSync) {
                            Log.d(TAG, "m_scheduleAutoSync is true");
                            sendEmptyMessage(MESSAGE_TRIGGER_AUTO_SYNC);
                        }
                        break;
                    case MESSAGE_TRIGGER_SYNC:
                        Log.d(TAG, "MESSAGE_TRIGGER_SYNC received: sync is being triggerred");
                        // Category -1 is the same value handleCommand passes when an intent
                        // carries no category extra.
                        triggerSync(-1,SyncType.APP_INITIATED.getNumber());
                        break;
                    case MESSAGE_TRIGGER_AUTO_SYNC:
                        Log.d(TAG, "calling syncmgr to schedule auto sync");
                        if (syncManager != null) {
                            syncManager.scheduleNextAutoSync(null);
                        }
                        break;
                    case MESSAGE_TRIGGER_INITIAL_SYNC:
                        Log.d(TAG, "handleMessage: MESSAGE_TRIGGER_INITIAL_SYNC " +
                                android.os.Process.myPid());
                        // On a first run the stored flag still has its default of 1: the flag is
                        // cleared (written as 0) and the content hash fetch is forced. Every later
                        // run takes the else branch and arms scheduleAutoSync. Both paths then
                        // request an INITIAL sync and post registration, so receivers and any
                        // auto-sync scheduling always follow the initial sync request.
                        if (syncPrefs.isSyncNeeded()) {
                            Log.d(TAG, "initial sync being triggerred");
                            syncPrefs.resetSyncNeeded();
                            fetchTeltaVia(true);
                        } else {
                            Log.d(TAG, "setting schedule auto sync to true....2");
                            scheduleAutoSync = true;
                        }
                        triggerSync(-1,SyncType.INITIAL.getNumber());
                        sendEmptyMessage(MESSAGE_REGISTER_FOR_NOTIFICATIONS);
                        break;
                    case MESSAGE_GET_READ_POSITION_RETRY:
                        // The flag is cleared after the sync request, so later connectivity
                        // broadcasts do nothing until another failure sets it again.
                        if (makeupSyncPending) {
                            Log.file(TAG, "makeup sync being triggered");
                            triggerSync(-1,SyncType.MISSED.getNumber());
                            makeupSyncPending = false;

                        }
                        break;
                    case MESSAGE_PROCESS_STARTUP_INTENT_QUEUE:
                        Log.d(TAG, "MESSAGE_PROCESS_STARTUP_INTENT_QUEUE received");
                        // We have received managers and we are on our service thread
                        ArrayList pending = m_pendingIntents;
                        m_pendingIntents = null;

                        if (pending != null) {
                            for (Object o : pending) {
                                handleCommand((Intent) o);
                            }

                        }
                        break;
                }
            } catch (Throwable e) {
                // Just log the error, otherwise the service might go down
                Log.d(TAG, "Unexpected", e);
            }
        }

        ;
    };

    /**
     * Both foreground paths, onStartCommand and the do_sync branch of handleCommand, pass this id.
     * The second call therefore updates the same notification rather than adding one.
     */
    private static final int NOTIFICATION_ID = 2001;
    /**
     * Must match the channel id that createNotificationChannel receives. It does, because TAG is
     * the simple class name, "CloudService", so renaming the class would separate the two.
     */
    private static final String SYNC_CHANNEL_ID = "CloudService";

    /**
     * Creates the channel before building the notification, since Notification.Builder(Context,
     * String) posts into a channel that must already exist. Ongoing is set so the user cannot
     * swipe the notification away while the service runs in the foreground.
     */
    private Notification buildForegroundNotification() {
        IntentUtils.createNotificationChannel(TAG, getString(StringResources.app_label_nook), this);

        Notification n = new Notification.Builder(this, SYNC_CHANNEL_ID)
                .setSmallIcon(DrawableIds.ic_notification_transparent)
                .setColor(getColor(ColorRes.waikawa_grey))
                .setContentTitle("Syncing")
                .setContentText("NOOK App is syncing, please wait a few minutes...")
                .setCategory(Notification.CATEGORY_SERVICE)
                .setOngoing(true)
                .build();

        return n;
    }

    /**
     * Drops the request when profileManager has not been created yet, so a create_profile command
     * sent during a failed initialization does nothing.
     */
    private void createProfile(int profileType, String fname, String lname) {
        if (profileManager != null) {
            profileManager.createProfile(profileType, fname, lname);
        }
    }

    /**
     * Release all objects we've used. Mainly called from onDestroy.
     */
    private void releaseManagers() {
        // shuttingDown is set before anything is nulled, so that handler messages delivered during
        // teardown are dropped instead of reaching half-released managers. Each manager gets its
        // own cleanup call before its reference is cleared.
        shuttingDown = true;
        if (syncManager != null) {
            syncManager.onDestroy();
            syncManager = null;
        }
        if (downloadManager != null) {
            downloadManager.clearRequests();
            downloadManager = null;
        }
        if (purchaseManager != null) {
            purchaseManager.flush();
            purchaseManager = null;
        }
        if (teltaViaManager != null) {
            teltaViaManager.release();
            teltaViaManager = null;
        }
        if (instoreManager != null) {
            instoreManager.clearPending();
            instoreManager = null;
        }
        if (profileManager != null) {
            profileManager.clear();
            profileManager = null;
        }

        if (storeLocationManager != null) {
            storeLocationManager = null;
        }
    }

    /**
     * Add any read position for sideloaded stuff.
     */
    private void addSideloadReadPositions() {
        // Taken together, the two checks queue sideload read positions only when syncManager
        // exists and the initial sync has finished.
        if (syncManager == null || !syncManager.isInitialSync()) {
            if (syncManager != null) {
                syncManager.queueAddReadPositionForSideloads();
            }
        }
    }

    /**
     * profileId and fromOOBE are passed through unchanged; handleCommand supplies -1 and false
     * when the intent lacks them.
     */
    private void addSamplesToLocker(ArrayList<String> sampleList, long profileId, boolean fromOOBE) {
        if (syncManager != null) {
            syncManager.queueAddSamplesToLocker(sampleList, profileId, fromOOBE);
        }
    }

    /**
     * Called to see if there are any updates for apps installed on the device
     */
    private void checkForUpdates() {
        if (syncManager != null) {
            syncManager.doCheckForUpdates();
        }
    }

    /**
     * Always starts with a fresh DrmResult. The fetch_teltavia command instead passes the retry
     * result carried in its intent.
     */
    private void fetchTeltaVia(boolean isRetry) {
        doFetchTeltaVia(isRetry, new DrmResult());
    }

    /**
     * Asks the CC hash manager to fetch the CC hash.
     */
    private void doFetchTeltaVia(boolean isRetry, DrmResult drmResult) {
        // When the fetcher is null, the request is lost rather than queued; a later connectivity
        // broadcast or CCH notification triggers another fetch.
        Log.d(TAG, "doFetchTeltaVia: forceFetch? " + isRetry);
        if (teltaViaManager != null) {
            teltaViaManager.fetch(isRetry, drmResult);
        } else {
            Log.d(TAG, "doFetchTeltaVia: Initialization is not complete: m_teltaViaManager is null!");
        }
    }

    /**
     * Called to get read position for the provided ean from the cloud
     *
     * @param ean       The ean of the product for which we want the current read position
     * @param pageCount The current page count of the product on the device
     * @param version   The version sent with the request
     */
    private void getReadPosition(String ean, int pageCount, int version) {
        // pageCount and version arrive as -1 from handleCommand when the intent lacks them, and
        // are passed through unchanged.
        if (syncManager != null) {
            syncManager.doGetReadPosition(ean, pageCount, version);
        }
    }

    /**
     * Set the current read position for the provided ean to the cloud
     */
    private void setReadPosition(String ean, int bookDNA, String rmsdkOffset, int pageNumber,
                                 long createTime, long profileId, boolean fromSelectiveWipe, int fileVersion) {
        // As in addSideloadReadPositions, the write goes through only when syncManager exists and
        // the initial sync has finished. Read positions set during the initial sync are discarded.
        if (syncManager == null || !syncManager.isInitialSync()) {
            if (syncManager != null) {
                syncManager.doSetReadPosition(ean, bookDNA, rmsdkOffset, pageNumber, createTime, profileId, fromSelectiveWipe, fileVersion);
            }
        }
    }

    /**
     * Called to trigger sync
     */
    private void triggerSync(int syncCategory, int syncType) {
        // Every sync request in the class passes through here, so a null syncManager silently
        // drops requests from commands, notifications and handler messages alike.
        if (syncManager != null) {
            syncManager.doSync(syncCategory, syncType);
        }
    }

    /**
     * Called to trigger sync upgrade functionality
     */
    private void requestSyncUpgrade() {
        if (syncManager != null) {
            syncManager.doUpgradeRequest();
        }
    }

    /**
     * Inside the anonymous Thread in initManagers, "this" refers to the thread, so the managers
     * are handed the service through this method.
     */
    private CloudService getThisService() {
        return this;
    }

    /** The sync manager, or null until the cloud request client has connected. */
    public SyncManager getSyncManager() {
        return syncManager;
    }

    /**
     * Builds its own CloudPrefs, so it works without a running service. A null context yields
     * null, and a stored value that was never set yields "".
     */
    public static String getSyncTimes(Context context) {
        return context == null ? null : new CloudPrefs(context).getSyncTimes();
    }

    /**
     * Handle requests sent to this Service
     *
     * @param intent The intent being sent to this Service
     */
    private void handleCommand(Intent intent) {
        // The branch order matters. A null intent, a null action or init_sync only logs, even
        // during startup; a START_STICKY restart delivers a null intent. Any other action is
        // queued while m_pendingIntents is non-null, and only after the queue is drained is each
        // action dispatched. Calls can arrive from the main thread and, through the binder, from
        // another process on a binder thread.
        Log.d(TAG, "handleCommand: " + intent);
        boolean isAutoSync = false;
        if (intent == null || intent.getAction() == null ||
                intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.init_sync")) {
            //startup sync
            Log.d(TAG, "handleCommand: initializing sync");
        } else if (m_pendingIntents != null) {
            Log.d(TAG, "handleCommand: CloudService is still starting up, queuing: " + intent);
            m_pendingIntents.add(intent);
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_sync")) {
            // A missing type extra gives -1. Only SCHEDULED marks the request as an auto sync,
            // which uploads pending error events and is subject to the throttle below.
            int type = intent.getIntExtra("com.bn.nook.intent.extra.do_sync_type", -1);
            if (type == SyncType.SCHEDULED.getNumber()) {
                isAutoSync = true;
            }
            if (isAutoSync) {
                AnalyticsManager.uploadErrorOccurredEvents();
            }

            Log.d(TAG, "handleCommand: startForeground");
            try {
                // A failure to enter the foreground is logged and the sync still proceeds.
                startForeground(NOTIFICATION_ID, buildForegroundNotification());
            } catch (Exception e) {
                Log.d(TAG, "handleCommand: startForeground error: " + e);
            }

            if (syncManager != null) {
                // When the managers exist but the initial sync is still pending, this request is
                // turned into the INITIAL sync message, and the requested type and category are
                // ignored.
                if (startSyncOnReady) {
                    Log.i(TAG, "handleCommand: m_startSyncOnReady is true, trigger initial sync");
                    handler.sendEmptyMessage(MESSAGE_TRIGGER_INITIAL_SYNC);
                    // We will sync in MESSAGE_TRIGGER_INITIAL_SYNC
                    startSyncOnReady = false;
                } else {
                    boolean re_sync_needed = intent.getBooleanExtra("com.bn.nook.app.extra.read.position.resync.required", false);
                    // A read position resync resets the anchor of the category whose number is 2
                    // and does not check the redo-full-sync extra.
                    if (re_sync_needed) {
                        // re-add read position
                        syncManager.doResetCategoryAnchor(SyncCategoryType.valueOf(2));
                    } else {
                        // check for redo full sync needed
                        boolean redo_full_sync_needed = intent.getBooleanExtra("com.bn.intent.extra.do.sync.reason.redo.full.sync", false);
                        if (redo_full_sync_needed) {
                            int syncCategory = intent.getIntExtra("com.bn.nook.intent.extra.do_sync_category", -1);
                            // A missing category extra (-1) resets the anchor of every
                            // SyncCategoryType; any other number resets only that category. A
                            // number with no enum constant reaches doResetCategoryAnchor as null.
                            if (syncCategory != -1) {
                                // reset anchor for only specific category
                                syncManager.doResetCategoryAnchor(SyncCategoryType.valueOf(syncCategory));
                            } else {
                                // reset anchor for all categories
                                final SyncCategoryType[] categoryList = SyncCategoryType.values();
                                for (SyncCategoryType syncCategoryToRedo : categoryList) {
                                    syncManager.doResetCategoryAnchor(syncCategoryToRedo);
                                }
                            }
                        }
                    }

                    // Example: the last accepted auto sync was stamped at 1,000,000 ms of elapsed
                    // time and a new one arrives at 1,030,000. The difference of 30,000 lies in
                    // (0, 60000), so the service leaves the foreground and returns without syncing
                    // or restamping. elapsedRealtime restarts at boot, so a stamp from before a
                    // reboot gives a negative difference and the request passes.
                    if (isAutoSync) {
                        // check if this request is spammed after last change
                        long lastAutoSyncRequestTime = syncPrefs.getLastAutoSyncRequestTime();
                        long isItTimeToAutoSync = SystemClock.elapsedRealtime() - lastAutoSyncRequestTime;
                        if (isItTimeToAutoSync > 0 && isItTimeToAutoSync < 60000L) {
                            Log.d(TAG, "handleCommand: auto sync request is sooner than 60000 = "
                                    + isItTimeToAutoSync + " ignoring !!!!!!!!!!!!!");
                            Log.d(TAG, "stopForeground");
                            stopForeground(true);
                            return;
                        }
                        Log.d(TAG, "handleCommand: ms difference between this & last auto sync request = " +
                                (SystemClock.elapsedRealtime() - lastAutoSyncRequestTime));
                        // Only accepted auto syncs move the stamp, so the 60-second window is
                        // measured from the last sync that actually ran.
                        syncPrefs.setLastAutoSyncRequestTime(SystemClock.elapsedRealtime());
                    }
                    Log.d(TAG, "handleCommand: kicking off sync isAuto = " + isAutoSync + " syncTypeValue = " + type);
                    int syncCategory = intent.getIntExtra("com.bn.nook.intent.extra.do_sync_category", -1);
                    // The type from the intent is passed through as is; a non-scheduled request
                    // without the type extra syncs with type -1.
                    triggerSync(syncCategory, type);
                }
            } else {
                // Reached once the startup queue has been drained but syncManager is still null,
                // for instance when manager creation threw in initManagers. The next do_sync after
                // the managers exist then runs the initial sync.
                startSyncOnReady = true;
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_purchase")) {
            final String ean = intent.getStringExtra("com.bn.nook.intent.extra.do_purchase_ean");
            Log.debugFile(getApplicationContext(), TAG, "handleCommand: kicking off purchase of " + ean);
            if (purchaseManager != null) {
                // When the extras are missing, the profile list is null, rental days 0, price
                // -1.0, subscription type 0 and credit purchase false. All of these go to
                // queueUpload unchanged.
                long[] profileIds = intent.getLongArrayExtra("com.bn.intent.extra.do.purchase.profileId.list");
                int rentalDays = intent.getIntExtra("com.bn.intent.extra.do.purchase.rental.days", 0);
                float pricePaid = intent.getFloatExtra("com.bn.intent.extra.do.purchase.price", -1.0F);
                String subsEan = intent.getStringExtra("com.bn.intent.extra.do.purchase.subscription.ean");
                int subsType = intent.getIntExtra("com.bn.intent.extra.do.purchase.subscription.type", 0);
                boolean creditPurchase = intent.getBooleanExtra("extra_is_credit_purchase", false);
                purchaseManager.queueUpload(ean, profileIds, rentalDays, pricePaid, subsEan,
                        subsType, creditPurchase);
            } else {
                Log.debugFile(getApplicationContext(), TAG, "m_purchaseManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_sample_download")) {
            Log.d(TAG, "handleCommand: kicking off sample download of " + intent.getStringExtra("com.bn.nook.intent.extra.do_sample_download_ean"));
            if (purchaseManager != null) {
                purchaseManager.deleteItem(intent.getStringExtra("com.bn.nook.intent.extra.do_sample_download_ean"));
            } else {
                Log.d(TAG, "m_purchaseManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_download")) {
            final String downloadEan = intent.getStringExtra("com.bn.nook.intent.extra.do_download_ean");
            Log.d(TAG, "handleCommand: kicking off download of " + downloadEan);
            if (downloadManager != null) {
                // Commands always download with id 0 and as user-initiated. When extras are
                // missing, the product type is 1 and the path is null, the same path startDownload
                // passes.
                downloadManager.download(downloadEan, 0L,
                        intent.getIntExtra("com.bn.nook.intent.extra.do_download_product_type", 1),
                        intent.getBooleanExtra("com.bn.nook.intent.extra.do_download_app_update", false),
                        true, intent.getStringExtra("com.bn.nook.intent.extra.do_download_path"));
            } else {
                Log.d(TAG, "m_downloadManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_instore_read_test")) {
            if (instoreManager != null) {
                instoreManager.onReadTest(intent.getStringExtra("com.bn.nook.intent.extra.do_in_store_read_ean"));
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_instore_read")) {
            if (instoreManager != null) {
                instoreManager.onRead(
                        intent.getLongExtra("com.bn.intent.extra.instore_session_id", 0),
                        intent.getStringExtra("com.bn.nook.intent.extra.do_in_store_read_ean"),
                        intent.getLongExtra("com.bn.intent.extra.instore_read_seconds", 0));
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_app_auth_check_request")) {
            // DebugConfig.LOGD guards the string building, so the extra is read for logging only
            // when debug logging is on.
            if (DebugConfig.LOGD)
                Log.d(TAG, "onStartCommand: kicking off app auth check for ean = "
                        + intent.getStringExtra("com.bn.nook.intent.extra.APP_EAN"));
            if (purchaseManager != null) {
                purchaseManager.storeItem(intent.getStringExtra("com.bn.nook.intent.extra.APP_EAN"),
                        intent.getStringExtra("com.bn.nook.intent.extra.APP_PACKAGE"),
                        intent.getStringExtra("com.bn.nook.intent.extra.APP_CLASS"));
            } else {
                Log.d(TAG, "m_purchaseManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.create_profile")) {
            if (DebugConfig.LOGD)
                Log.d(TAG, "onStartCommand: kicking off create profile request for type = "
                        + intent.getStringExtra("com.bn.intent.extra.create.profile.fname"));
            // A missing type extra defaults to 0, and missing names reach the profile manager as
            // null.
            createProfile(intent.getIntExtra("com.bn.nook.intent.action.create.profile.type", 0),
                    intent.getStringExtra("com.bn.intent.extra.create.profile.fname"),
                    intent.getStringExtra("com.bn.intent.extra.create.profile.lname"));
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.fetch_teltavia")) {
            // the retry info comes with the intent
            DrmResult drmResult = intent.getParcelableExtra("com.bn.nook.download.err.retry_info");

            doFetchTeltaVia(true, drmResult);
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_check_forupdates")) {
            checkForUpdates();
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_heart_beat")) {
            sendHeartBeat();
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_sync_upgrade_request")) {
            requestSyncUpgrade();

        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_get_read_position")) {
            getReadPosition(intent.getStringExtra("com.bn.intent.extra.getreadposition.ean"),
                    intent.getIntExtra("com.bn.nook.app.extra.page_count", -1),
                    intent.getIntExtra("com.bn.nook.app.extra.version", -1));
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_set_read_position")) {
            // The extra named markasread feeds the fromSelectiveWipe parameter. Missing numeric
            // extras become 0 and missing strings null.
            setReadPosition(intent.getStringExtra("com.bn.intent.extra.setreadposition.ean"),
                    intent.getIntExtra("com.bn.intent.extra.setreadposition.bookdna", 0),
                    intent.getStringExtra("com.bn.intent.extra.setreadposition.rmsdkoffset"),
                    intent.getIntExtra("com.bn.intent.extra.setreadposition.pagenumber", 0),
                    intent.getLongExtra("com.bn.intent.extra.setreadposition.timestamp", 0),
                    intent.getLongExtra("com.bn.intent.extra.setreadposition.profileid", 0),
                    intent.getBooleanExtra("com.bn.intent.extra.setreadposition.markasread", false),
                    intent.getIntExtra("com.bn.intent.extra.setreadposition.fileversion", 0));
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.add_samples_to_locker")) {
            // The profile id defaults to -1 here, unlike the entitlement branch below, which uses
            // 0 as its "not given" value.
            addSamplesToLocker(
                    intent.getStringArrayListExtra("com.bn.intent.extra.samples.ean.list"),
                    intent.getLongExtra("com.bn.intent.extra.profile.id", -1L),
                    intent.getBooleanExtra("com.bn.intent.extra.from.oobe", false)
            );
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.add_entitlements")) {
            // Three modes are chosen by which profile id is non-zero. For example, an all-profile
            // id of 7 sends profile 7 with a null list and null EANs. An all-profile id of 0 with
            // a manage id of 3 sends the manage EAN string with profile 3. When both ids are 0,
            // the serialized entitlement list is sent with profile 0.
            long add_selected_profile_id = intent.getLongExtra("com.bn.intent.extra.entitlement.all.profile.id", 0);
            ArrayList<SyncHost.EntitlementInfo> info_list = null;
            String manage_eans = null;
            if (add_selected_profile_id == 0) {
                add_selected_profile_id = intent.getLongExtra("com.bn.intent.extra.entitlement.manage.profile.id", 0);
                if (add_selected_profile_id == 0) {
                    // Unchecked cast: the extra is assumed to be an ArrayList of EntitlementInfo,
                    // and a different serializable type fails with ClassCastException.
                    info_list = (ArrayList<SyncHost.EntitlementInfo>) intent.getSerializableExtra("com.bn.intent.extra.entitlement.list");
                } else {
                    manage_eans = intent.getStringExtra("com.bn.intent.extra.entitlement.manage.eans");
                }
            }
            addEntitlements(info_list, manage_eans, add_selected_profile_id,
                    intent.getBooleanExtra("com.bn.intent.extra.entitlement.remove.existing", false),
                    intent.getBooleanExtra("com.bn.intent.extra.entitlement.not.new", false));

        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_delete")) {
            if (downloadManager != null) {
                // The service itself is passed as the context, as initManagers also does when
                // deleting products.
                downloadManager.deleteProduct(this, intent.getStringExtra("com.bn.intent.extra.delete.ean"));
            } else {
                Log.d(TAG, "m_downloadManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.download_all")) {
            if (downloadManager != null) {
                downloadManager.downloadAll();
            } else {
                Log.d(TAG, "m_downloadManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.download_failed")) {
            if (downloadManager != null) {
                // When extras are missing, status 0 and null strings are passed for the error to
                // be handled.
                downloadManager.handleDownloadError(
                        intent.getIntExtra("com.bn.nook.download.FAILED_STATUS", 0),
                        intent.getStringExtra("com.bn.nook.download.downloaded_ean"),
                        intent.getStringExtra("com.bn.nook.download.req_base_url"));
            } else {
                Log.d(TAG, "m_downloadManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.install_failed")) {
            Log.d(TAG, "Install failed, now decide if we want to show the reason to user or not");
            if (downloadManager != null) {
                downloadManager.handleInstallError(
                        intent.getIntExtra(
                                "com.bn.stallation_RESULT_CODE",
                                0),
                        intent.getStringExtra("com.bn.nook.download.downloaded_ean"));
            } else {
                Log.d(TAG, "m_downloadManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase(
                "com.bn.nook.action.do_get_store_locations")) {
            Log.d(TAG, "handleCommand: kicking off get store locations in " +
                    "CloudService");
            if (storeLocationManager != null) {
                // Missing coordinates default to 0.0, so the fetch runs for latitude 0 and
                // longitude 0 rather than being skipped.
                storeLocationManager.fetchStoreLocations(
                        intent.getDoubleExtra("com.bn.nook.app.extra.latitude", 0.0),
                        intent.getDoubleExtra("com.bn.nook.app.extra.longitude", 0.0));
            }
        } else if (intent.getAction().equalsIgnoreCase(
                "com.bn.nook.action.do_get_current_location")) {
            Log.d(TAG, "handleCommand: kicking off get current location in " +
                    "CloudService");
            if (storeLocationManager != null) {
                storeLocationManager.requestCurrentLocation();
            }
        } else if (intent.getAction().equalsIgnoreCase(
                "com.bn.nook.intent.action.do_cancel_newsstand_subscription")) {
            Log.d(TAG, "handleCommand: kicking off cancel newstand subscription in " +
                    "CloudService");
            if (purchaseManager != null) {
                purchaseManager.fetchItem(intent.getStringExtra(
                        "com.bn.nook.app.extra.cancel.subscription.ean"));
            }
        } else if (intent.getAction().equalsIgnoreCase(
                "com.bn.nook.intent.action.do_send_reporting_event")) {
            Log.d(TAG, "handleCommand: sending reporting to cloud");
            // The whole intent is passed on, because the reporting event reads its delivery id,
            // event code and error code from extras.
            sendReportingEvent(intent);
        } else if (intent.getAction().equalsIgnoreCase(
                "com.bn.nook.intent.action.do_fetch_purchase_allow_type")) {
            fetchPurchaseAllowType();
        } else if (intent.getAction().equalsIgnoreCase(
                "com.bn.nook.intent.action.do_add_read_position_for_sideloads")) {
            Log.d(TAG, "handleCommand: add readpositions for sideloads");
            addSideloadReadPositions();
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_continue_download")) {
            Log.d(TAG, "handleCommand: Continuing download of " + intent.getStringExtra("com.bn.nook.intent.extra.do_download_ean"));
            if (downloadManager != null) {
                downloadManager.continueDownload(intent.getStringExtra("com.bn.nook.intent.extra.do_download_ean"));
            } else {
                Log.d(TAG, "m_downloadManager is null");
            }
        } else if (intent.getAction().equalsIgnoreCase("com.bn.nook.intent.action.do_fetch_membership_rewards_info")) {
            // The force flag defaults to false, so a plain request is still limited by the
            // once-a-day rule in fetchMembershipRewardsInfo.
            fetchMembershipRewardsInfo(intent.getBooleanExtra("force_fetch_membership_rewards_info", false));
        }
    }

    private void processDcSyncTimeNotification(byte[] data) {
        if (syncManager != null) {
            syncManager.handleGetReadPositionResponse(data);
        }
    }

    /**
     * Does nothing when the user preference, which defaults to true, turns cloud fetching off.
     * Otherwise a fetch runs when it is forced, has never happened (time 0), rewards are not
     * enabled, or more than a day has passed. Example: a fetch 30 hours ago gives 108,000,000 ms,
     * which is above 86,400,000, so it fetches. The cloud client must also be connected.
     */
    private void fetchMembershipRewardsInfo(boolean forceFetch) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean allowCloudFetchPref = prefs.getBoolean("pref_enable_cloud_membership_rewards",
                true);
        Log.e(TAG, "handleFetchMembershipRewardsInfo: allowCloudFetchPref = " + allowCloudFetchPref);
        if (!allowCloudFetchPref) {
            return;
        }

        final long lastFetchedTime = MembershipRewardsPrefs.getLastFetchedTime(this);
        final boolean isMembershipEnabled = MembershipRewardsPrefs.isRewardsEnabled(this);
        final long timeSinceLastFetch = System.currentTimeMillis() - lastFetchedTime;
        boolean shouldFetch = forceFetch || (lastFetchedTime == 0) || !isMembershipEnabled || timeSinceLastFetch > TimeUnit.DAYS.toMillis(1);
        Log.e(TAG, "handleFetchMembershipRewardsInfo: forceFetch = " + forceFetch
                + " isMembershipEnabled " + isMembershipEnabled
                + " timeSinceLastFetch " + timeSinceLastFetch
                + " shouldFetch " + shouldFetch);

        if (m_bnCloudRequestHandler != null && shouldFetch) {
            new MembershipRewardsExecutor(this, m_bnCloudRequestHandler)
                    .execute5();
        }
    }

    private void fetchPurchaseAllowType() {
        if (m_bnCloudRequestHandler != null) {
            new PurchaseAllowTypeExecutor(m_bnCloudRequestHandler).execute5();
        }
    }

    /**
     * Any parse failure is caught and logged. A notification without a description leaves the
     * stored purchase-allow type unchanged.
     */
    private void handlePurchaseAllowNotification(byte[] data) {
        try {
            final com.bn.gpb.notification.Notification.notificationV1 notif = com.bn.gpb.notification.Notification.notificationV1.parseFrom(data);
            if (notif.hasDescription()) {
                Log.d(TAG, " handle Purchase Allow Type Notif: Type = " + notif.getDescription());
                com.lorvoro.app.DeviceManager.setPurchaseAllowType(NookApplication.getContext(), notif.getDescription());
            }
        } catch (Exception e) {
            Log.e(TAG, " Exception handling purchase allow notification " + e);
        }
    }

    /**
     * Sync-time payloads are handed to the sync manager as raw bytes; parsing happens there.
     */
    private void processSyncTimeNotification(byte[] data) {
        if (syncManager != null) {
            syncManager.handleSyncResponse(data);
        }
    }

    /**
     * Public so that other components holding the service can queue entitlement changes directly,
     * bypassing the intent path. A null syncManager drops the request.
     */
    public void addEntitlements(ArrayList<SyncHost.EntitlementInfo> entitlements, String manageEans, long profileId,
                                boolean removeExisting, boolean notNew) {
        if (syncManager != null) {
            syncManager.queueSyncRequest(entitlements, manageEans, profileId, removeExisting, notNew);
        }
    }

    /**
     * Unlike the do_download command, the caller picks the download id and user-initiated flag,
     * and the path is always null.
     */
    public void startDownload(String ean, long downloadId, int productType, boolean appUpdate, boolean userInitiated) {
        if (downloadManager != null) {
            downloadManager.download(ean, downloadId, productType, appUpdate, userInitiated, null);
        }
    }

    /**
     * Acks are queued on the sync manager, so this returns before they are processed.
     */
    public void processSyncAcks(List<SyncGPB.SyncAck> acks) {
        if (syncManager != null) {
            syncManager.queueAcksTask(acks);
        }
    }

    /**
     * The debug log counts a null list as 0 items, and the list is queued unchanged either way.
     */
    public void processSyncItems(List<SyncGPB.SyncItem> items, int category, String anchor) {
        if (DebugConfig.LOGD)
            Log.d(TAG, "doProcessSyncItems: Calling sync mgr to process sync items count = "
                    + (items != null ? items.size() : 0));
        if (syncManager != null) {
            syncManager.queueIncomingItems(items, category, anchor);
        }
    }

    /**
     * The listener is given to the sync manager along with the items; this method does not call
     * it.
     */
    public void processSyncItemsWithListener(List<SyncGPB.SyncItem> items, List<SyncHost.DownloadInfo> itemInfos,
                                             SyncManager.SyncCallback listener) {
        if (syncManager != null) {
            syncManager.queueIncomingItemsWithDownloads(items, itemInfos, listener);
        }
    }

    /**
     * @return stored sync times
     */
    public String getStoredSyncTimes() {
        // Reads through the static syncPrefs, so it depends on onCreate having assigned it.
        return syncPrefs.getSyncTimes();
    }

    public void setSyncTimes(String syncTimes) {
        syncPrefs.setSyncTimesValue(syncTimes);
    }

    /**
     * Only raises the flag. The cleanup itself runs at the end of the next initManagers pass, so a
     * request made after initialization waits for the next init.
     */
    public void requestPostInitCleanup() {
        postInitCleanupNeeded = true;
    }

    /**
     * Reads the "sync with other clients" flag from a notification.
     *
     * @param data serialized notificationV1
     */
    public void handleSyncTimeNotification(final byte[] data) {
        Log.d(TAG, "handleSyncTimeNotifcationResponse starting");
        new Thread("SWOCNotifThread") {
            @Override
            public void run() {
                try {
                    final com.bn.gpb.notification.Notification.notificationV1 notif = com.bn.gpb.notification.Notification.notificationV1.parseFrom(data);
                    if (notif.hasDescription()) {
                        String fields = notif.getDescription();
                        Log.d(TAG, "sync with other clients = " + fields);
                        syncPrefs.setSyncWithOtherClientsNeeded(Boolean.parseBoolean(fields));
                    }
                } catch (Exception e) {
                    Log.d(TAG, "Cannot parse notificationV1 response", e);
                }
            }
        }.start();
    }

    private void sendHeartBeat() {
        if (syncManager != null) {
            syncManager.sendHeartBeat();
        }
    }

    /**
     * The flag copies the inverse of the initial-cloud-sync state. A failure during the initial
     * cloud sync therefore leaves no makeup sync pending and even clears one set earlier.
     */
    public static void onSyncFailedRetryOnConnect() {
        Log.d(TAG, "onReceive : got sync failed...so setting boolean to trigger sync when get " +
                "connectivity next");
        makeupSyncPending = !SyncPrefs.isInitialCloudSync(NookApplication.getContext());

    }

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // Must run before any handler message, because the initial-sync message and the throttle
        // in handleCommand read syncPrefs.
        syncPrefs = new CloudPrefs(this);
        // The binding starts through the handler rather than directly, so that it runs after
        // onCreate returns, on the same thread as the rest of startup.
        handler.sendEmptyMessage(MESSAGE_OBTAIN_BNCLOUD_REQUEST_HANDLER);

        // register bcast receiver for user switch
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_USER_FOREGROUND);
        intentFilter.addAction("com.bn.nook.intent.action.check.existence_profiles");

        // This receiver is registered here and unregistered in onDestroy, so it lives for the
        // whole service, unlike the cloud receivers registered after initialization.
        IntentUtils.registerReceiver(this, userSwitchReceiver, intentFilter);

        // send intent to check if profiles are ready
        IntentUtils.sendBroadcast(this, new Intent("com.bn.nook.intent.action.check.existence_profiles"));
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind: " + intent);
        // All binder clients share one stub, and each sendIntent goes through the same
        // handleCommand path as started intents.
        return binder;
    }

    /**
     * The platform calls onStart only from the default onStartCommand. Because onStartCommand is
     * overridden without calling super, this runs only when called directly.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        handleCommand(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            intent.getBooleanExtra("foreground", false);
        }

        Log.d(TAG, "startForeground");
        try {
            // Every start enters the foreground before dispatching. A service started with
            // startForegroundService must do so soon after starting, or the platform stops it.
            startForeground(NOTIFICATION_ID, buildForegroundNotification());
        } catch (Exception e) {
            Log.d(TAG, "startForeground error: " + e);
        }

        // A START_STICKY restart passes a null intent, which handleCommand treats as an
        // initialization request.
        handleCommand(intent);
        // Let it continue running until it is stopped.
        return START_STICKY;
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        // The platform calls this when a foreground service type's time limit runs out. The
        // service stops itself, and onDestroy then releases everything.
        super.onTimeout(startId, fgsType);

        Log.bugReport(getApplicationContext(), TAG,  "****** onTimeout  : startId = " + startId + " fgsType = " + fgsType);

        this.stopSelf();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        // Cancel registration for notifications
        if (cloudNotifReceiver != null) {
            // The receivers are unregistered before releaseManagers, so no broadcast can reach a
            // manager being nulled. Each is unregistered only if registerForNotifications created
            // it.
            unregisterReceiver(cloudNotifReceiver);
        }
        if (instoreNotifReceiver != null) {
            unregisterReceiver(instoreNotifReceiver);
        }
        if (replaceSyncCategoryReceiver != null) {
            unregisterReceiver(replaceSyncCategoryReceiver);
        }

        // unregister user switch receiver
        unregisterReceiver(userSwitchReceiver);

        releaseManagers();
        // Runs after releaseManagers so that no queued message, such as a pending initial sync,
        // runs against the released state.
        handler.removeCallbacksAndMessages(null);

        if (m_bnCloudRequestHandler != null) {
            // The client is released last because releaseManagers lets managers flush their
            // pending work first.
            m_bnCloudRequestHandler.release();
        }
    }


    /**
     * Connects to the cloud request service; the listener is called back asynchronously
     * with onServiceConnectedBnCloudRequestSvc
     */
    private void bindBnCloudRequestHandler() {
        // A connect exception is only logged. The service then never receives the ready message
        // and stays in the startup state, queuing commands.
        Log.d(TAG, "obtainBnCloudRequestHandler called");
        try {
            // Asynchronous, get the callback down the chain once the service handler is available
            BnCloudRequestClient.connect(this, m_bnCloudRequestCallback);
        } catch (BnCloudServiceException e) {
            Log.d(TAG, "obtainBnCloudRequestHandler: exception", e);
        }
    }

    /**
     * Initialize managers used for background activity
     */
    private void initManagers() {
        // Runs on a background thread because creating the managers can take time. The fields are
        // assigned from that thread and read by the main thread. When the initial sync is
        // unfinished and the device is provisioned, the initial-sync message is posted. When
        // unprovisioned, startSyncOnReady stays true for the next do_sync. When no initial sync is
        // pending, receivers are registered and auto sync is scheduled.
        Log.d(TAG, "initManagers");
        // Creating the managers might take some time, run them from a background thread
        new Thread("InitManagerThread") {
            @Override
            public void run() {
                try {
                    syncManager = SyncManager.createSyncManager(getThisService(), m_bnCloudRequestHandler);
                    downloadManager = DownloadHandler.create(getThisService(), m_bnCloudRequestHandler);
                    purchaseManager = CloudTransport.create(getThisService(), m_bnCloudRequestHandler);
                    teltaViaManager = TeltaViaFetcher.create(getThisService(), m_bnCloudRequestHandler);
                    instoreManager = SessionManager.create(getThisService(), m_bnCloudRequestHandler);
                    profileManager = ProfileManagerBase.create(getThisService(), m_bnCloudRequestHandler);
                    storeLocationManager = new LocationManager(getThisService(), m_bnCloudRequestHandler);
                    // Cleared only after every manager exists, so the handler resumes handling
                    // messages only once they can be served.
                    shuttingDown = false;

                    Log.debugFile(CloudService.this, TAG, "initManagers");

                    if (syncManager.isInitialSync()) {
                        Log.d(TAG, "Initial sync NOT complete yet. Trigger sync if needed.");
                        // Set here in addition to any earlier do_sync request, so an unfinished
                        // initial sync always goes through MESSAGE_TRIGGER_INITIAL_SYNC.
                        startSyncOnReady = true;
                    }

                    if (startSyncOnReady) {
                        final boolean isProvisioned = NookSystemUtils.isDeviceProvisioned(
                                CloudService.this.getBaseContext());
                        Log.d(TAG, "handleMessage: m_startSyncOnReady is true. isProvisioned = "
                                + isProvisioned);
                        // When the device is not provisioned, neither the initial sync nor
                        // receiver registration happens here; both wait for a later do_sync to
                        // post the initial-sync message.
                        if (isProvisioned) {
                            handler.sendEmptyMessage(MESSAGE_TRIGGER_INITIAL_SYNC);
                            startSyncOnReady = false;
                        }
                    } else {
                        Log.d(TAG, "sending MESSAGE_REGISTER_FOR_NOTIFICATIONS");
                        handler.sendEmptyMessage(MESSAGE_REGISTER_FOR_NOTIFICATIONS);
                        // Set after the message is posted, but the handler's thread reads it only
                        // when the message runs; nothing in this thread orders the write before
                        // that read.
                        scheduleAutoSync = true;
                    }
                    // force a cleanup of instore samples
                    Intent intent = new Intent("com.bn.nook.intent.action.instore.cleanup");
                    // Broadcast on every initialization, whether or not a sync is started.
                    IntentUtils.sendBroadcast(CloudService.this, intent);

                    if(postInitCleanupNeeded) {
                        CloudHandler.fetchTeltaViaDefault(CloudService.this);
                    }

                    if(downloadManager != null) {
                        // Two fixed product ids are deleted on every initialization, including on
                        // the first run.
                        downloadManager.deleteProduct(CloudService.this, "9991111111999");
                        downloadManager.deleteProduct(CloudService.this, "9992222222999");
                    }

                } catch (Throwable e) {
                    // We want to ensure that we send the last message no matter what
                    Log.d(TAG, "CS Init failed because exception during initManagers !!!!!!!!!!!!!!!!!!", e);
                }

                // Kept outside the try, so the startup queue is drained even when manager creation
                // threw; otherwise m_pendingIntents would stay non-null and every later command
                // would be queued forever.
                if (!handler.hasMessages(MESSAGE_PROCESS_STARTUP_INTENT_QUEUE)) {
                    handler.sendEmptyMessage(MESSAGE_PROCESS_STARTUP_INTENT_QUEUE);
                }
            }
        }.

                start();
    }

    /**
     * Register for notifications from the cloud
     */
    private void registerForNotifications() {
        // Each receiver is created and registered only once, so the repeated registration messages
        // from the initial-sync and init paths are harmless. A new cloud action must be added both
        // to this filter and to CloudNotifReceiver.onReceive.
        Log.d(TAG, "registerForNotifications called");

        // Register for notification
        if (cloudNotifReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_AN");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_BO");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_RP");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_LO");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.ABC");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.REFCR");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.LRFR");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SF");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_DC");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.ENTITLEMENT");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_VL");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_VE");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.USERPROFILES");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_TIME");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.SYNC_DC_TIME");
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.CCH");
            filter.addAction("com.bn.nook.intent.action.sync.event");
            // Connectivity changes share the cloud receiver, so makeup syncs and non-forced
            // fetches start only after this registration.
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction("com.bn.cloud.notification.HANDLE_NOTIFICATION.PURCHASE_ALLOW");
            cloudNotifReceiver = new CloudNotifReceiver();
            IntentUtils.registerReceiver(this, cloudNotifReceiver, filter);
        }
        // Register for InStore notification
        if (instoreNotifReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE");
            instoreNotifReceiver = new InstoreNotifReceiver();
            IntentUtils.registerReceiver(this, instoreNotifReceiver, filter);
        }
        if (replaceSyncCategoryReceiver == null) {
            IntentFilter filter = new IntentFilter("com.bn.nook.intent.action.sync.replace_category");
            replaceSyncCategoryReceiver = new ReplaceSyncCategoryReceiver();
            IntentUtils.registerReceiver(this, replaceSyncCategoryReceiver, filter);
        }
    }

    /**
     * This is the object that receives interactions from clients.
     */
    private final ICloudIntentSender.Stub binder = new ICloudIntentSender.Stub() {
        @Override
        public void sendIntent(Intent intent) {
            // Intents from binder clients follow the same queueing and dispatch rules as started
            // intents, but they do not enter the foreground first.
            handleCommand(intent);
        }
    };

    /**
     * Send the event to cloud
     */
    public void sendReportingEvent(Intent intent) {
        // The error code is expected as "domain#code". "Net#404" gives Net and 404. "Net" is
        // padded by copyOf to Net and null. "a#b#c" keeps a and b. An empty or missing code leaves
        // both parts null. Event code 6 appends the error text with both parts, 44 the completed
        // text and 45 the removed text. Any other code sends an empty message.
        Log.d(TAG, "sendReportingEvent");
        long deliveryId = intent.getLongExtra("com.bn.nook.app.extra.delivery.id", 0L);
        int eventCode = intent.getIntExtra("com.bn.nook.app.extra.event.code", 0);

        // Error code is expected as domain and code separated by '#'
        String errorCodeStr = intent.getStringExtra("com.bn.nook.download.ERROR_CODE");
        String[] part = new String[2];
        if (!TextUtils.isEmpty(errorCodeStr)) {
            part = Arrays.copyOf(errorCodeStr.split("#"), 2);
        }

        StringBuilder output = new StringBuilder();
        if (eventCode == 6) {
            output.append(getString(StringResources.download_event_error_message)).append(" ");
            if (part != null) {
                output.append(getString(StringResources.download_event_error_domain, part[0], part[1]));
            }
        } else if (eventCode == 44) {
            output.append(getString(StringResources.download_event_completed_message));
        } else if (eventCode == 45) {
            output.append(getString(StringResources.download_event_removed_message));
        }
        Log.d(TAG, "sendReportingEvent :  " + deliveryId + " ***** " + eventCode + " **** " + output.toString());
        Log.bugReport(this, TAG, "sendReportingEvent :  " + deliveryId + " ***** " + eventCode + " **** " + output.toString());
        // The report is sent from its own thread so the caller, the main thread via handleCommand,
        // does not wait on the network.
        new ReportEventThread(m_bnCloudRequestHandler, deliveryId, eventCode,
                output.toString()).start();
    }

}
