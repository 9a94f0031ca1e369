/*
 * Keeps a per-EAN record of purchase, download, install and subscription state, built from
 * broadcasts, and pushes changes to registered listeners. The first registerCallback registers the
 * single receiver on the application context and adds the listener. After that, each matching
 * broadcast is turned into a new DownloadState. The receiver then updates the shared DownloadEntry
 * in entries and calls executeCallbacks, which fans the change out to listeners while holding
 * lock. The public getters read the same map and return defaults for unknown or null EANs.
 * unregisterCallback only removes a listener, so the receiver stays registered and entries keep
 * updating.
 */
package app.cursor;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.library.model.AudiobooksManager;
import app.library.model.DownloadItem;
import app.support.FileUtils2;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CollectionUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.RefreshUtils;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

@SuppressWarnings("unchecked")
public final class PurchaseDownloadInstallManager {

    /**
     * Mutable per-EAN record that the receiver writes and the getters read. The fields are
     * volatile so a reader sees the latest value written. The clone method lets getEntryCopy hand
     * out a snapshot instead of the live entry.
     */
    public static class DownloadEntry implements Cloneable {
        volatile String filePath;
        /**
         * STATE_UNKNOWN is also what getState returns for an EAN with no entry, so a freshly
         * created entry and a missing one look the same to the progress guards in onReceive.
         */
        volatile DownloadState state = DownloadState.STATE_UNKNOWN;
        volatile String packageName;
        volatile boolean failed = false;
        /**
         * Holds the last positive progress value. A later event with progress 0 leaves it
         * unchanged, and only DOWNLOAD_CANCELLED resets it to 0.
         */
        volatile int progress;
        /**
         * Written only together with progress, when progress is above 0, and cleared on cancel.
         */
        volatile boolean readyToPlay = false;

        @Override
        protected Object clone() throws CloneNotSupportedException {
            // Object.clone copies the fields shallowly. Every field here is a String, an enum or a
            // primitive, so the copy does not change when the live entry is updated later.
            return super.clone();
        }
    }

    private static final String TAG = "PurchaseDownloadInstallManager";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile PurchaseDownloadInstallManager sInstance;
    private final IntentFilter intentFilter;
    /**
     * One receiver handles every action added to intentFilter in the constructor. It is registered
     * at most once, by the first registerCallback.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each branch below fills in ean and newState, and optionally filePath, progress,
            // error, readyToPlay and the audiobook chapter data. It either returns early or falls
            // through to the shared update at the end.
            String action = intent.getAction();
            Log.d(TAG, "onReceive: " + action);
            String ean = null;
            String filePath = null;
            String pkgName = null;
            int progress = 0;
            boolean error = false;
            boolean readyToPlay = false;
            // Stays null only in branches that return early. Every branch that reaches the shared
            // update sets it.
            DownloadState newState = null;
            DownloadItem downloadItem = null;
            int downloadingProgress = 0;
            if ("com.bn.nook.app_install_COMPLETED".equals(action)) {
                ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
                pkgName = intent.getStringExtra("pkg.uninstallation.name");
                // The result code defaults to 1 when the extra is missing. Code 1 with a package
                // name gives APP_INSTALL_SUCCEEDED. Code 1 with an empty name gives
                // APP_INSTALL_FAILED with error false, and code -1 gives APP_INSTALL_FAILED with
                // error true.
                int code = intent.getIntExtra("com.bn.stallation_RESULT_CODE", 1);
                if (code == 1 && !TextUtils.isEmpty(pkgName)) {
                    newState = DownloadState.APP_INSTALL_SUCCEEDED;
                } else {
                    error = code == -1;
                    newState = DownloadState.APP_INSTALL_FAILED;
                }
            } else if ("com.bn.nook.intent.action.do.purchase".equals(action)) {
                ean = intent.getStringExtra("com.bn.intent.extra.do.purchase.ean");
                newState = DownloadState.PURCHASE_REQUESTED;
            } else if ("com.bn.nook.intent.action.purchase.complete".equals(action)) {
                ean = intent.getStringExtra("com.bn.intent.extra.purchase.ean");
                if (intent.getBooleanExtra("com.bn.intent.extra.purchase.error", false)) {
                    newState = DownloadState.PURCHASE_FAILED;
                } else {
                    newState = DownloadState.DOWNLOADING;
                }
            } else if ("com.bn.nook.intent.action.do.sample.download".equalsIgnoreCase(action)) {
                ean = intent.getStringExtra("com.bn.intent.extra.do.sample.download.ean");
                newState = DownloadState.PURCHASE_REQUESTED;
            } else if ("com.bn.nook.download.DOWNLOAD_REQUEST".equals(action)) {
                // Broadcasts flagged for screen-off updates, or tagged with the instore category,
                // are ignored entirely and leave no entry behind.
                if (!intent.getBooleanExtra("com.bn.nook.download.UPDATE_ON_SCREEN_OFF", false) && !isInstoreIntent(intent)) {
                    ean = intent.getStringExtra("com.bn.nook.download.req_ean");
                    newState = DownloadState.DOWNLOAD_REQUESTED;
                } else {
                    return;
                }
            } else if ("com.bn.nook.intent.action.do.download".equals(action)) {
                if (!intent.getBooleanExtra("com.bn.nook.download.UPDATE_ON_SCREEN_OFF", false) && !isInstoreIntent(intent)) {
                    ean = intent.getStringExtra("com.bn.intent.extra.do.download.ean");
                    newState = DownloadState.DOWNLOAD_REQUESTED;
                    CrashTracker.leaveBreadcrumb("Download: " + ean);
                } else {
                    return;
                }
            } else if ("com.bn.nook.download.broadcast_progress".equals(action)) {
                if (!intent.getBooleanExtra("com.bn.nook.download.UPDATE_ON_SCREEN_OFF", false) && !isInstoreIntent(intent)) {
                    ean = intent.getStringExtra("com.bn.nook.download.downloading_ean");
                    progress = intent.getIntExtra("com.bn.nook.download.downloading_percent", 0);
                    filePath = intent.getStringExtra("com.bn.nook.download.downloaded_file_path");
                    // The status defaults to 192, which maps to DOWNLOADING unless the control
                    // extra is 1.
                    int downloadStatus = intent.getIntExtra("com.bn.nook.download.downloading_status", 192);
                    int downloadingControl = intent.getIntExtra("com.bn.nook.download.downloading_control", 0);
                    // control 1 and status 193 both mean the download is paused
                    if (downloadingControl == 1) {
                        newState = DownloadState.DOWNLOAD_PAUSE;
                    } else if (downloadStatus == 193) {
                        newState = DownloadState.DOWNLOAD_PAUSE;
                    } else {
                        newState = DownloadState.DOWNLOADING;
                    }
                    // Progress is accepted only while the item is unknown or already in the
                    // download phase. For example, a late progress broadcast after
                    // DOWNLOAD_SUCCEEDED is dropped, so a finished item does not fall back to
                    // DOWNLOADING.
                    DownloadState oldState = getState(ean);
                    if (oldState != DownloadState.STATE_UNKNOWN && oldState != DownloadState.DOWNLOADING
                            && oldState != DownloadState.DOWNLOAD_REQUESTED && oldState != DownloadState.DOWNLOAD_PAUSE) {
                        Log.d(TAG, "Ignoring downloading progress because state is currently: " + oldState);
                        return;
                    }
                } else {
                    return;
                }
            } else if ("com.bn.nook.download.EXTRACTING_BOOK".equals(action)) {
                if (!intent.getBooleanExtra("com.bn.nook.download.UPDATE_ON_SCREEN_OFF", false) && !isInstoreIntent(intent)) {
                    ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
                    filePath = intent.getStringExtra("com.bn.nook.download.downloaded_file_path");
                    newState = DownloadState.EXTRACTING;
                    // Same guard as for progress broadcasts. EXTRACTING can only follow an unknown
                    // state or a download-phase state.
                    DownloadState oldState = getState(ean);
                    if (oldState != DownloadState.STATE_UNKNOWN && oldState != DownloadState.DOWNLOADING
                            && oldState != DownloadState.DOWNLOAD_REQUESTED && oldState != DownloadState.DOWNLOAD_PAUSE) {
                        Log.d(TAG, "Ignoring downloading progress because state is currently: " + oldState);
                        return;
                    }
                } else {
                    return;
                }
            } else if ("com.bn.nook.download.DOWNLOAD_COMPLETED".equals(action)) {
                ean = intent.getStringExtra("com.bn.nook.download.downloaded_ean");
                filePath = intent.getStringExtra("com.bn.nook.download.downloaded_file_path");
                int reqType = intent.getIntExtra("com.bn.nook.download.req_product_type", 1);
                // Instore completions only record the file path in LockerEanCache, and only once
                // that cache is initialized. No entry is changed and no listener is told.
                if (isInstoreIntent(intent)) {
                    if (LockerEanCache.getInstance().isInitialized()) {
                        LockerEanCache.put(ean, filePath);
                    }
                    return;
                } else if (reqType == 4) {
                    // product type 4 is installed as an app
                    newState = DownloadState.APP_INSTALLING;
                } else {
                    // Success is declared only if the file is actually on disk. Otherwise the
                    // completion becomes DOWNLOAD_FAILED, and report event 6 is sent instead of
                    // 44.
                    if (FileUtils2.fileExists(filePath)) {
                        newState = DownloadState.DOWNLOAD_SUCCEEDED;
                        RefreshUtils.sendRefreshBroadcast(context);
                        reportEvent(context, 44, ean);
                    } else {
                        reportEvent(context, 6, ean);
                        newState = DownloadState.DOWNLOAD_FAILED;
                    }
                }
            } else if ("com.bn.nook.download.FAILED_DOWNLOAD".equals(action)) {
                ean = intent.getStringExtra("com.bn.nook.download.FAILED_EAN");
                filePath = intent.getStringExtra("com.bn.nook.download.downloaded_file_path");
                // The status defaults to 200. Only 499 sets the entry's failed flag, and every
                // other status still yields DOWNLOAD_FAILED with failed cleared.
                int failedCode = intent.getIntExtra("com.bn.nook.download.FAILED_STATUS", 200);
                String errorCode = intent.getStringExtra("com.bn.nook.download.ERROR_CODE");
                if (isInstoreIntent(intent)) {
                    LockerEanCache.remove(ean);
                    return;
                }
                error = failedCode == 499;
                newState = DownloadState.DOWNLOAD_FAILED;
                // A failure report is sent only when the broadcast carries a non-empty error code.
                if (!TextUtils.isEmpty(errorCode)) {
                    sendReportEvent(context, 6, ean, errorCode);
                }
            } else if ("com.bn.nook.intent.action.do.delete".equals(action)) {
                ean = intent.getStringExtra("com.bn.intent.extra.delete.ean");
                newState = DownloadState.DELETED;
            } else if ("com.lorvoro.lib.library.action.DELETE_PRODUCT".equals(action)) {
                ean = intent.getStringExtra("com.lorvoro.lib.library.action.delete.product.ean");
                // The cached entry is dropped without calling any listener, so getState afterwards
                // returns STATE_UNKNOWN.
                if (!TextUtils.isEmpty(ean)) {
                    entries.remove(ean);
                    Log.d(TAG, "onReceive: Delete ean: " + ean + " from cache");
                }
                if (ProductUtils.isValidEan(ean)) {
                    reportEvent(context, 45, ean);
                }
                return;
            } else if ("com.lorvoro.lib.library.action.MOVE_PRODUCT".equals(action)) {
                ean = intent.getStringExtra("com.lorvoro.lib.library.action.move.product.ean");
                filePath = intent.getStringExtra("com.lorvoro.lib.library.action.move.product.path");
                // A move only rewrites the file path. For an EAN not yet known, this creates an
                // entry whose state is still STATE_UNKNOWN. Listeners are not called.
                if (!TextUtils.isEmpty(ean)) {
                    DownloadEntry entry = entries.get(ean);
                    if (entry != null) {
                        entry.filePath = filePath;
                        Log.d(TAG, "onReceive: Move ean: " + ean + " from cache");
                    } else {
                        entry = new DownloadEntry();
                        entry.filePath = filePath;
                        entries.put(ean, entry);
                    }
                }
                return;
            } else if ("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event".equals(action)) {
                ean = intent.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
                progress = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", 0);
                filePath = intent.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.download.file.path");
                readyToPlay = intent.getBooleanExtra("com.lorvoro.bnaudiobooksdk.extra.download.ready.to.play", false);
                downloadItem = intent.getParcelableExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter");
                // Reads the same extra as progress, but with -1 instead of 0 as the default. This
                // value is what onItemEvent receives for the chapter.
                downloadingProgress = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", -1);
                int eventCode = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", -1);
                Log.d(TAG, "eventCode = " + eventCode);
                // Event codes map directly to states. A missing code (-1), code 6 or any other
                // unlisted value returns without touching the entry.
                switch (eventCode) {
                    case 0:
                        newState = DownloadState.DOWNLOAD_REQUESTED;
                        break;
                    case 1:
                        newState = DownloadState.DOWNLOADING;
                        break;
                    case 3:
                        newState = DownloadState.DOWNLOAD_PAUSE;
                        break;
                    case 2:
                        newState = DownloadState.DOWNLOAD_SUCCEEDED;
                        RefreshUtils.sendRefreshBroadcast(context);
                        break;
                    case 4:
                        newState = DownloadState.DOWNLOAD_FAILED;
                        break;
                    case 5:
                        newState = DownloadState.DOWNLOAD_CANCELLED;
                        break;
                    case 7:
                        newState = DownloadState.DOWNLOAD_PART_COMPLETED;
                        break;
                    default:
                        return;
                }
            } else if ("com.lorvoro.bnaudiobooksdk.intent.move.complete".equals(action)) {
                ean = intent.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.ean");
                filePath = intent.getStringExtra("com.lorvoro.bnaudiobooksdk.extra.download.file.path");
                // Same path-only update as the MOVE_PRODUCT branch: the entry is created if
                // missing, its state is untouched and listeners are not called.
                if (!TextUtils.isEmpty(ean)) {
                    DownloadEntry entry = entries.get(ean);
                    if (entry != null) {
                        entry.filePath = filePath;
                    } else {
                        entry = new DownloadEntry();
                        entry.filePath = filePath;
                        entries.put(ean, entry);
                    }
                }
                return;
            } else if ("com.bn.nook.intent.action.do.cancel.newsstand.subscription".equals(action)) {
                ean = intent.getStringExtra("com.bn.nook.app.extra.cancel.subscription.ean");
                newState = DownloadState.CANCEL_SUBSCRIPTION_REQUESTED;
            } else if ("com.bn.nook.intent.action.cancel.newsstand.subscription.complete".equals(action)) {
                ean = intent.getStringExtra("com.bn.nook.app.extra.cancel.subscription.ean");
                if (intent.getBooleanExtra("com.bn.nook.app.extra.cancel.subscription.error", false)) {
                    newState = DownloadState.CANCEL_SUBSCRIPTION_FAILED;
                } else {
                    newState = DownloadState.CANCEL_SUBSCRIPTION_SUCCEEDED;
                }
            } else if ("com.bn.nook.download.DOWNLOAD_CONTROL".equals(action)) {
                // Only control value 2 is turned into DOWNLOAD_CANCELLED. A missing control
                // defaults to -1 and is ignored.
                int control = intent.getIntExtra("com.bn.nook.download.EXTRA_CONTROL", -1);
                // only the cancel control (2) is handled here
                if (control != 2) {
                    return;
                }
                ean = intent.getStringExtra("com.bn.nook.download.ean");
                newState = DownloadState.DOWNLOAD_CANCELLED;
            } else {
                Log.d(TAG, "unknown action");
                return;
            }
            // Only a null EAN is rejected here. An empty string still gets an entry.
            if (ean == null) {
                Log.d(TAG, "ean is null");
                return;
            }
            // The old state is captured before the entry is changed, because both the duplicate
            // check and executeCallbacks compare against it.
            DownloadState oldState = getState(ean);
            DownloadEntry entry = entries.get(ean);
            if (entry == null) {
                entry = new DownloadEntry();
                entries.put(ean, entry);
            }
            // Drops repeated DOWNLOADING events that carry nothing new. For example, 40% followed
            // by another 40% is skipped, while 40% followed by 41% passes. A new entry cannot
            // match here, because its old state is STATE_UNKNOWN.
            if (newState == DownloadState.DOWNLOADING && newState == oldState && entry.progress == progress
                    && entry.readyToPlay == readyToPlay) {
                return; // NO Notify for intermediate progress updates
            }
            // A zero progress, as sent by most non-progress actions, keeps the previous
            // percentage, so a DOWNLOAD_SUCCEEDED event does not reset a displayed 100 to 0.
            if (progress > 0) {
                entry.progress = progress;
                entry.readyToPlay = readyToPlay;
            }
            // Overwritten on every event, so any later event without an error clears a previous
            // failure flag.
            entry.failed = error;
            // An event without a path keeps the last known path.
            if (!TextUtils.isEmpty(filePath)) {
                entry.filePath = filePath;
            }
            // Runs after the path and progress updates above, so a cancel always ends with no
            // path, zero progress and readyToPlay false, whatever the event carried.
            if (newState == DownloadState.DOWNLOAD_CANCELLED) {
                entry.filePath = null;
                entry.progress = 0;
                entry.readyToPlay = false;
            }
            if (!TextUtils.isEmpty(pkgName)) {
                entry.packageName = pkgName;
            }
            entry.state = newState; // Set the new state
            // Any audiobook playback is stopped when a requested purchase moves into downloading.
            if (oldState == DownloadState.PURCHASE_REQUESTED && newState == DownloadState.DOWNLOADING) {
                AudiobooksManager.stopAll();
            }
            executeCallbacks(ean, oldState, newState, progress, downloadItem, downloadingProgress);
        }

        // Calls listeners while holding lock, the same lock that registerCallback and
        // unregisterCallback use to add and remove them. Listeners whose isIncluded is false are
        // skipped. DOWNLOADING always reports the count, even without a state change, and adds
        // onItemEvent when chapter data came with it. A real state change ends with onStateUpdate.
        // For example, DOWNLOAD_REQUESTED to DOWNLOADING at 5% gives onCountChanged(5) and then
        // onStateUpdate. DOWNLOADING to DOWNLOAD_PAUSE gives onCountChanged and then
        // onStateUpdate.
        private void executeCallbacks(String ean, DownloadState oldState, DownloadState newState, int progress, DownloadItem downloadItem, int downloadingProgress) {
            Log.d(TAG, "executeCallbacks: ean(" + ean + "): " + oldState + "->" + newState + ", progress: " + progress + ", chapterProgress = " + downloadingProgress);
            synchronized (lock) {
                for (SelectionListener cb : listeners) {
                    boolean included = cb.isIncluded(ean);
                    if (!included) {
                        continue;
                    }
                    if (newState == DownloadState.DOWNLOADING) {
                        cb.onCountChanged(ean, progress);
                        if (downloadItem != null) {
                            cb.onItemEvent(ean, downloadItem, downloadingProgress);
                        }
                    }
                    if (oldState != newState) {
                        if ((newState == DownloadState.DOWNLOAD_PAUSE) || (newState == DownloadState.DOWNLOAD_CANCELLED)){
                            cb.onCountChanged(ean, progress);
                        }
                        cb.onStateUpdate(ean, newState);
                    }
                }
            }
        }

        // Recognises download broadcasts tagged with the instore category, which are kept out of
        // the per-EAN state.
        private boolean isInstoreIntent(Intent intent) {
            return intent != null && "instore".equals(intent.getStringExtra("com.bn.nook.download.category"));
        }
    };
    /**
     * The receiver writes this map and the getters read it, possibly from other threads.
     * ConcurrentHashMap rejects null keys, so every accessor checks the EAN for null before get or
     * remove.
     */
    private final Map<String, DownloadEntry> entries = new ConcurrentHashMap<>(); // ean -> DownloadEntry
    /**
     * The listener set is built over a synchronized WeakHashMap. Registering the same listener
     * twice leaves a single member.
     */
    private final Set<SelectionListener> listeners = CollectionUtils.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<SelectionListener, Boolean>()));
    /**
     * Guards the listener set in executeCallbacks, registerCallback, unregisterCallback and
     * notifyCurrentStates.
     */
    private final Object lock = new Object();
    /**
     * Not volatile. It is only read and written in registerCallback, which requires the main
     * thread.
     */
    private boolean registered = false;

    /**
     * Every action added here needs a matching branch in onReceive. An action without a branch
     * only logs "unknown action" and returns.
     */
    private PurchaseDownloadInstallManager() {
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.bn.nook.intent.action.do.purchase");
        intentFilter.addAction("com.bn.nook.intent.action.purchase.complete");
        intentFilter.addAction("com.bn.nook.intent.action.do.download");
        intentFilter.addAction("com.bn.nook.intent.action.do.sample.download");
        intentFilter.addAction("com.bn.nook.intent.action.do.delete");
        intentFilter.addAction("com.bn.nook.download.DOWNLOAD_REQUEST");
        intentFilter.addAction("com.bn.nook.download.broadcast_progress");
        intentFilter.addAction("com.bn.nook.download.EXTRACTING_BOOK");
        intentFilter.addAction("com.bn.nook.download.DOWNLOAD_COMPLETED");
        intentFilter.addAction("com.bn.nook.download.FAILED_DOWNLOAD");
        intentFilter.addAction("com.bn.nook.app_install_COMPLETED");

        intentFilter.addAction("com.lorvoro.lib.library.action.DELETE_PRODUCT");
        intentFilter.addAction("com.lorvoro.lib.library.action.MOVE_PRODUCT");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event");
        intentFilter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.complete");
        intentFilter.addAction("com.bn.nook.intent.action.do.cancel.newsstand.subscription");
        intentFilter.addAction("com.bn.nook.intent.action.cancel.newsstand.subscription.complete");
        intentFilter.addAction("com.bn.nook.download.DOWNLOAD_CONTROL");

    }

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists, and
     * the second null check stops two threads from both constructing one.
     */
    public static PurchaseDownloadInstallManager getInstance() {
        if (sInstance == null) {
            synchronized (PurchaseDownloadInstallManager.class) {
                if (sInstance == null) {
                    sInstance = new PurchaseDownloadInstallManager();
                    Log.d(TAG, "getInstance new sInstance = " + sInstance);
                }
            }
        }
        Log.d(TAG, "getInstance sInstance = " + sInstance);
        return sInstance;
    }

    /**
     * Replays the current states to a listener that is already registered, for example right after
     * registerCallback. It sends onStateEvent for each id in getIds that has an entry, skips ids
     * without one, and does nothing for listeners that are not registered. It reads copies, so
     * each state is a snapshot taken at that moment.
     */
    public void notifyCurrentStates(final SelectionListener callback) {
        boolean included = false;
        synchronized (lock) {
            included = listeners.contains(callback);
        }
        if (!included) {
            return;
        }
        Iterator<String> i = callback.getIds().iterator();
        while (i.hasNext()) {
            String ean = i.next();
            DownloadEntry entry = getEntryCopy(ean);
            if (entry != null) {
                callback.onStateEvent(ean, entry.state);
            }
        }
    }

    /**
     * Returns false for a null or unknown EAN. The flag is true only while the last event for that
     * EAN carried an error.
     */
    public boolean isFailed(String ean) {
        if (ean != null) {
            DownloadEntry entry = entries.get(ean);
            if (entry != null) {
                return entry.failed;
            }
        }
        return false;
    }

    /**
     * Returns null unless an install-completed event supplied a non-empty package name.
     */
    public String getPackageName(final String ean) {
        if (ean != null) {
            DownloadEntry entry = entries.get(ean);
            if (entry != null) {
                return entry.packageName;
            }
        }
        return null;
    }

    /**
     * Returns 0 for a null or unknown EAN, and otherwise the last positive progress recorded.
     */
    public int getProgress(final String ean) {
        if (ean != null) {
            DownloadEntry entry = entries.get(ean);
            if (entry != null) {
                return entry.progress;
            }
        }
        return 0;
    }

    /**
     * Returns a snapshot rather than the live entry, so callers cannot change the shared state.
     * Returns null for a null or unknown EAN.
     */
    public DownloadEntry getEntryCopy(final String ean) {
        if (ean != null) {
            DownloadEntry entry = entries.get(ean);
            if (entry != null) {
                try {
                    return (DownloadEntry) entry.clone();
                } catch (CloneNotSupportedException e) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Returns the last non-empty path seen, which can come from download, extract, move or
     * audiobook events. A cancel clears it to null.
     */
    public String getFilePath(final String ean) {
        if (ean != null) {
            DownloadEntry entry = entries.get(ean);
            if (entry != null) {
                return entry.filePath;
            }
        }
        return null;
    }

    /**
     * Returns STATE_UNKNOWN both for a null EAN and for one never seen or since removed. The
     * receiver's progress and extract guards rely on this.
     */
    public DownloadState getState(String ean) {
        if (ean != null) {
            DownloadEntry entry = entries.get(ean);
            if (entry != null) {
                return entry.state;
            }
        }
        return DownloadState.STATE_UNKNOWN;
    }

    /**
     * Returns false for a null or unknown EAN. Only audiobook download events can set this to
     * true.
     */
    public boolean isReadyToPlay(String ean) {
        if (ean != null) {
            DownloadEntry entry = entries.get(ean);
            if (entry != null) {
                return entry.readyToPlay;
            }
        }
        return false;
    }

    /**
     * Must run on the main thread, which also keeps registered consistent without a lock. The
     * receiver is registered on the application context so that it does not depend on the caller's
     * lifetime.
     */
    public void registerCallback(Context context, SelectionListener callback) {
        DeviceUtils.throwIfNotMainThread();
        Log.d(TAG, "registerCallback mRegistered = " + registered + ", mReceiver = " + receiver + ", mFilter = " + intentFilter);
        if (!registered) {
            IntentUtils.registerReceiver(context.getApplicationContext(), receiver, intentFilter);
            registered = true;
        }
        synchronized (lock) {
            listeners.add(callback);
        }
    }

    /**
     * Removes the cached entry without telling listeners. getState then reports STATE_UNKNOWN, so
     * progress broadcasts are accepted again.
     */
    public void removeEntry(final String ean) {
        if (ean != null) {
            entries.remove(ean);
        }
    }

    /**
     * Sends the report with an empty error code.
     */
    public void reportEvent(Context context, int eventCode, String ean) {
        sendReportEvent(context, eventCode, ean, "");
    }

    /**
     * Looks up the product to attach its total file size to the reporting event. If no product is
     * found for the EAN, a size of 0 is sent.
     */
    public void sendReportEvent(Context context, int eventCode, String ean, String errorCode) {
        Log.d(TAG, "sendReportEvent: eventCode: " + eventCode
                + " ean : " + ean + " errorCode: " + errorCode);
        ProductModel product = ProductUtils.getParcelableProductByEan(context, ean);
        CloudHandler.sendReportingEvent(context, eventCode,
                product != null ? product.getFileSizeTotal() : 0L, errorCode);
    }

    /**
     * Must run on the main thread. Only the listener is removed, and the receiver and cached
     * entries stay in place for later registrations.
     */
    public void unregisterCallback(SelectionListener callback) {
        DeviceUtils.throwIfNotMainThread();
        synchronized (lock) {
            listeners.remove(callback);
        }
        Log.d(TAG, "unregisterCallback mRegistered = " + registered);

    }

}
