/*
 * Keeps two kinds of lookup. The first is a static ean-to-string map that callers edit directly.
 * The second is a per-instance snapshot of the current profile's library: an open cursor and a map
 * from ean to cursor row. refresh enqueues a job; enqueueWork raises a pending counter, and
 * onHandleWork lowers it and then runs populateCache on the worker thread. populateCache builds
 * the row map, posts the swap of cursor and map to the main thread, and broadcasts that the cache
 * was refreshed. registerObservers, on first call, ties sync, purchase and profile broadcasts and
 * a debounced content observer to refresh.
 */
package com.bn.nook.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductCursor;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;

import app.cloud.SyncHost;
import app.entitlements.ProfileManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import packages.AppPackages;

public class LockerEanCache {
    /**
     * Not touched by populateCache; it holds only what put and remove store. A ConcurrentHashMap
     * rejects null keys and values, so the public methods check for null first.
     */
    private static final Map eanMap = new ConcurrentHashMap();
    /** The ean of the product whose purchase button is selected; shared by all buttons. */
    public static String selectedEan = "";
    public static String defaultString = "";
    /**
     * Owned by this instance after the swap and closed only when a newer cursor replaces it.
     */
    private LimitedCursor cursor;
    private volatile boolean initialized = false;
    private final Handler mainHandler;
    /**
     * Maps ean to cursor row position. It is assigned here only inside runnables posted to
     * mainHandler, together with cursor.
     */
    private Map positionsByEan;
    /**
     * Counts refresh jobs that are enqueued but not yet started; populateCache gives up while this
     * is above zero.
     */
    private final AtomicInteger pendingRefreshes;

    public static class LockerEanCacheService extends JobIntentServiceWrapper {
        public static void enqueueWork(final Context context, final Intent work) {
            traceStep("LockerEanCache enqueueWork");
            // Counted before enqueueing, so a populateCache already running sees the newer request
            // at once and stops. The 60000 is the job id shared by all refreshes.
            callIncrementPending(getInstance());
            JobIntentService.enqueueWork(context.getApplicationContext(), LockerEanCacheService.class, 60000, work);
        }

        @Override
        protected void onHandleWork(@NonNull final Intent intent) {
            traceStep("LockerEanCache onHandleWork");
            Log.d("LockerEanCache", "LockerEanCacheService onHandleWork");
            // Decremented before populating, so this job's own request does not abort it.
            callDecrementPending(getInstance());
            callPopulate(getInstance(), LockerEanCacheService.this);
        }
    }

    /**
     * An inner class, so each receiver refreshes the instance that created it.
     */
    public class LockerEanCacheReceiver extends BroadcastReceiver {
        private static final String SYNC_EVENT_STATUS = "com.bn.intent.extra.sync.event.status";

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            Log.d("LockerEanCache", "LockerEanCacheReceiver +onReceive - received intent: " + action);
            if ("com.bn.nook.intent.action.sync.event".equals(action)) {
                // When the extras are missing, status defaults to 1, which never triggers a
                // refresh, and category defaults to -1, which counts as any category.
                int i = intent.getIntExtra(LockerEanCacheReceiver.SYNC_EVENT_STATUS, 1);
                int k = intent.getIntExtra("com.bn.intent.extra.do.sync.category", -1);
                // Refreshes only when status is 0 and the category is the library type or
                // unspecified.
                if (i == 0 && (k == SyncHost.libraryObjectType || k == -1)) {
                    LockerEanCache.this.refresh(context);
                }
            } else if ("com.bn.nook.intent.action.purchase.complete".equals(action)) {
                LockerEanCache.this.refresh(context);
            } else if ("com.bn.nook.intent.ACTION_PROFILE_SWITCHED".equals(action)) {
                LockerEanCache.this.refresh(context);
            }
            Log.d("LockerEanCache", "LockerEanCacheReceiver -onReceive - received intent: " + action);
        }
    }

    /**
     * The single instance is made by InstanceHolder on the first getInstance call.
     */
    private LockerEanCache() {
        pendingRefreshes = new AtomicInteger();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * These static accessors let the nested service and the anonymous runnables reach private
     * state and methods.
     */
    static Map getPositions(LockerEanCache lockerEanCache) {
        return lockerEanCache.positionsByEan;
    }

    static LimitedCursor getCursor(LockerEanCache lockerEanCache) {
        return lockerEanCache.cursor;
    }

    static Handler getHandler(LockerEanCache lockerEanCache) {
        return lockerEanCache.mainHandler;
    }

    static void setPositions(LockerEanCache lockerEanCache, Map map) {
        lockerEanCache.positionsByEan = map;
    }

    static void setCursor(LockerEanCache lockerEanCache, LimitedCursor lib) {
        lockerEanCache.cursor = lib;
    }

    static void callDecrementPending(LockerEanCache lockerEanCache) {
        lockerEanCache.decrementPending();
    }

    static void callIncrementPending(LockerEanCache lockerEanCache) {
        lockerEanCache.incrementPending();
    }

    static void callPopulate(LockerEanCache lockerEanCache, Context context) {
        lockerEanCache.populateCache(context);
    }

    static void traceStep(String message) {
        traceMessage(message);
    }

    public static LockerEanCache getInstance() {
        return InstanceHolder.instance;
    }

    public static boolean containsEan(String ean) {
        return (ean != null) && (eanMap.containsKey(ean));
    }

    private void decrementPending() {
        pendingRefreshes.decrementAndGet();
    }

    public static String getValue(String ean) {
        return (ean != null) ? (String) eanMap.get(ean) : null;
    }

    private void incrementPending() {
        pendingRefreshes.incrementAndGet();
    }

    private void onEntitlementChange(Context context) {
        Log.d("LockerEanCache", "entitlementChangeRunnable");
        refresh(context);
    }

    // No-op trace hook
    private static void traceMessage(String message) {
    }

    /**
     * Runs on the job's worker thread; only the posted runnables touch cursor and positionsByEan.
     */
    private void populateCache(Context context) {
        Log.d("LockerEanCache", "populateCache");
        traceMessage("Start to populate LockerEanCache");
        boolean nested = false;
        // Starts over when the cursor turns invalid while it is being read
        while (!nested) {
            ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
            long profId = profileInfo.getProfileId();
            // A profile id of 0 means there is no profile. The method returns with no broadcast
            // and leaves the current snapshot as it is.
            if (profId == 0L) {
                Log.d("LockerEanCache", "No profile is found, return!");
                return;
            }
            // A fresh DAO is made on each pass and released on every exit that follows.
            LibraryDao libDao = new LibraryDao(context, false);
            libDao.setProfile(profId, profileInfo.getType());
            final LimitedCursor cursor = libDao.queryProducts(LibraryDao.MediaType.PRODUCTS, null, LibraryDao.StackFilter.WITHOUT_STACKS, LibraryDao.EntitlementFilter.OUTER_PROFILE);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        int count = cursor.getCount();
                        Log.d("LockerEanCache", "populateCache - cursor count = " + count);
                        final Map positions = new ConcurrentHashMap(count);
                        int eanColumn = cursor.getColumnIndexOrMinusOne(ProductCursor.ProductColumn.ean);
                        do {
                            // Rows with a null ean are skipped. When an ean appears twice, the
                            // later row's position wins, because put overwrites.
                            if (cursor.getString(eanColumn) != null) {
                                positions.put(cursor.getString(eanColumn), cursor.getPosition());
                            }
                            // Checked after every row. It stops without broadcasting and keeps the
                            // previous snapshot, leaving the queued job to rebuild it.
                            if (pendingRefreshes.get() > 0) {
                                Log.d("LockerEanCache", "populateCache refreshes queued up, no point continuing");
                                cursor.close();
                                libDao.release();
                                return;
                            }
                        } while (cursor.moveToNext());
                        // The swap runs on the main thread. The old map is emptied before it is
                        // dropped, so anyone still holding it sees no entries. The new cursor is
                        // not closed here; it passes to the instance.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getPositions(LockerEanCache.this) != null) {
                                    getPositions(LockerEanCache.this).clear();
                                }
                                if (getCursor(LockerEanCache.this) != null) {
                                    LockerEanCache.traceStep("Close old LockerEanCache");
                                    getCursor(LockerEanCache.this).close();
                                    ProductUtils.clearCachedProducts();
                                }
                                setCursor(LockerEanCache.this, cursor);
                                setPositions(LockerEanCache.this, positions);
                                System.gc();
                            }
                        });
                    } else {
                        // With an empty result the empty cursor and positions are swapped in and
                        // the broadcast is still sent.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getCursor(LockerEanCache.this) != null) {
                                    getCursor(LockerEanCache.this).close();
                                    ProductUtils.clearCachedProducts();
                                }
                                setCursor(LockerEanCache.this, cursor);
                                setPositions(LockerEanCache.this, new ConcurrentHashMap());
                            }
                        });
                    }
                } catch (IllegalStateException e) {
                    // Closes this pass's cursor and DAO before the loop retries from the profile
                    // lookup.
                    cursor.close();
                    libDao.release();
                    e.printStackTrace();
                    continue;
                }
            }
            // A null cursor skips straight here, so the broadcast is still sent with the snapshot
            // unchanged.
            libDao.release();
            // Sent right after posting, so the main-thread swap may not have run yet when
            // receivers get this.
            IntentUtils.sendBroadcast(context, new Intent("com.bn.nook.locker.ean.cache.refreshed"));
            traceMessage("Finish populate LockerEanCache");
            nested = true;
        }
    }

    /**
     * A null ean or value is ignored without notice.
     */
    public static void put(String ean, String value) {
        if ((ean != null) && (value != null)) {
            eanMap.put(ean, value);
        }
    }

    public static void remove(String ean) {
        if (ean != null) {
            eanMap.remove(ean);
        }
    }

    /**
     * Clears only the static map; the cursor snapshot stays.
     */
    public static void clear2() {
        eanMap.clear();
    }

    /**
     * Only enqueues the job, so it may be called from any thread; several quick calls each start a
     * rebuild, and an earlier one aborts once a later one is queued.
     */
    public void refresh(Context context) {
        Log.d("LockerEanCache", "refresh");
        LockerEanCacheService.enqueueWork(context, new Intent(context, LockerEanCacheService.class));
    }

    public void removeEan(String ean) {
        // Removes the entry from the live row map in place; the cursor row itself stays. hasEan
        // also guards against a map that has not been built yet.
        if ((ean != null) && (hasEan(ean))) {
            positionsByEan.remove(ean);
        }
    }

    public boolean hasEan(String ean) {
        return (positionsByEan != null) && (positionsByEan.containsKey(ean));
    }

    /**
     * Returns the product id as a decimal string, or null when the ean is not in the snapshot.
     */
    public String getProductIdForEan(final String ean) {
        String id = null;
        ProductModel product = getProduct(ean);
        if (product != null) {
            id = String.valueOf(product.getProductId());
        }
        return id;
    }

    public ProductModel getProduct(String ean) {
        ProductModel product = null;
        Integer integer = null;
        if ((positionsByEan != null) && (ean != null)) {
            integer = (Integer) positionsByEan.get(ean);
        }
        if (integer != null) {
            // Reads the row at the stored position from the current cursor.
            product = ProductUtils.getCachedParcelableProduct(cursor, integer);
        }
        return product;
    }

    /**
     * Runs only once per instance, guarded by initialized; later calls do nothing.
     */
    public void registerObservers(final Context context) {
        if (!initialized) {
            // Kept in a variable so the observer can cancel copies that are still pending.
            final Runnable refreshRunnable = () -> {
                onEntitlementChange(context);
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.bn.nook.intent.action.sync.event");
            filter.addAction("com.bn.nook.intent.action.purchase.complete");
            filter.addAction("com.bn.nook.intent.ACTION_PROFILE_SWITCHED");
            IntentUtils.registerReceiver(context, new LockerEanCacheReceiver(), filter);
            // Passing true also reports changes to URIs below CONTENT_URI.
            context.getContentResolver().registerContentObserver(AppPackages.CONTENT_URI, true, new ContentObserver(mainHandler) {
                @Override
                public void onChange(boolean selfChange) {
                    // Debounces changes: each one resets a 500 ms timer. A burst of ten changes
                    // 100 ms apart gives one refresh 500 ms after the last.
                    getHandler(LockerEanCache.this).removeCallbacks(refreshRunnable);
                    getHandler(LockerEanCache.this).postDelayed(refreshRunnable, 500);
                }
            });
            initialized = true;
        }
    }

    public boolean isEmpty() {
        return (positionsByEan == null) || (positionsByEan.isEmpty());
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * An ean missing from the snapshot counts as purchasable (true). A known ean returns its
     * product's isPlayable value.
     */
    public boolean isPurchasable(String ean) {
        ProductModel product = getProduct(ean);
        boolean purchasable = true;
        if (product != null) {
            purchasable = product.isPlayable();
        }
        Log.d("LockerEanCache", "ean: " + ean + " isPurchasable:" + purchasable);
        return purchasable;
    }

    /**
     * The JVM runs this class's initializer on first access, so the instance is created lazily and
     * only once.
     */
    private static abstract class InstanceHolder {
        public static final LockerEanCache instance = new LockerEanCache();
    }
}
