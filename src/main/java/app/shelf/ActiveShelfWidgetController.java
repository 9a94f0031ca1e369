/*
 * Keeps the home-screen shelf widgets in sync with the user's recent library items. Main-thread
 * callbacks store the latest context in a weak reference, call ensureInitialized, and queue the
 * real work on one background thread. On that thread, products are reloaded through
 * ActiveShelfItemManager when the library change count moves, and a RemoteViews tree is built for
 * each widget and pushed through the provider. Most state is static and shared by every controller
 * instance. Download-state changes and clicks come back as broadcasts, so they re-enter through
 * onReceiveIntent.
 */
package app.shelf;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.MainThread;
import androidx.annotation.WorkerThread;

import app.cursor.PurchaseDownloadInstallManager;
import app.entitlements.ProfileManager;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.home.widget.ActiveShelfWidgetProvider;
import com.lorvoro.home.widget.NookHomeWidgetService;
import com.lorvoro.home.widget.ProductViewBitmapUtil;
import com.lorvoro.home.widget.ProductWidgetLauncher;
import com.lorvoro.home.widget.WidgetConfigUtil;
import com.lorvoro.home.widget.activeshelf.ActiveShelfWidgetService;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ActiveShelfWidgetController {

    /**
     * Cached shelf items, cast to ProductModel wherever they are used. The whole list is replaced
     * by loadItems, loadRecommendations and the click requery, never edited in place. buildLayout
     * picks the shelf layout or the sign-in layout by whether this list is non-empty.
     */
    public static ArrayList products = new ArrayList();

    /**
     * A single thread runs queued tasks one at a time in the order they were submitted.
     * ensureInitialized queues loadItems before each caller queues its own task, so that load
     * always runs first.
     */
    private static final ExecutorService workExecutor = Executors.newSingleThreadExecutor();

    /**
     * True once loadItems has found items. Only while it is true does reloadWidgets compare change
     * counts and ask for recommendations. forceRefresh and onWidgetsDeleted clear it.
     */
    private static boolean hasProducts = false;
    private final ActiveShelfWidgetProvider widgetProvider;
    private final Class widgetClass;
    private ActiveShelfItemManager productLoader;
    /**
     * Set back to null on deauthorization or provisioning intents, so the next ensureInitialized
     * opens a fresh LibraryDao.
     */
    private static LibraryDao database;
    /**
     * Snapshot of the database change count, taken only in loadItems. A preference change sets it
     * to -1 so the next comparison sees a mismatch.
     */
    private static int dbChangeCount;
    /**
     * EANs whose cached cover bitmap must be dropped when their download is requested, fails or is
     * deleted. Other classes reach the set through getDownloadingEans; this class only removes
     * entries.
     */
    private static final HashSet downloadingEans = new HashSet();
    /**
     * Every entry point replaces this with the newest context. Worker methods return silently if
     * it has been collected.
     */
    private static WeakReference contextRef;
    /**
     * -1 matches no Configuration orientation constant, so the first check always reports a
     * change.
     */
    private static int lastOrientation = -1;
    /**
     * Set only after startService returns, so a start that throws is tried again on the next
     * callback.
     */
    private static boolean serviceStarted = false;
    private static PurchaseDownloadInstallManager downloadManager = PurchaseDownloadInstallManager.getInstance();
    /**
     * Becomes true after the first launcher resize broadcast and is never cleared here. From then
     * on, handleResized redraws only for option bundles that carry the launcher resize extra.
     */
    private static boolean resizeRequested = false;
    /**
     * One listener shared by all controllers. It is dropped on widget deletion so the next
     * ensureInitialized builds and registers a new one.
     */
    private static SelectionListener stateListener;
    /**
     * Written only by handleResized; used for its 500 ms window.
     */
    private static long lastUpdateTime = 0L;
    /**
     * While true, bindWelcomeText asks the system once whether the device is provisioned.
     * ACTION_SET_USER_STATUS sets userLoggedIn directly and skips that query.
     */
    private static boolean needLoginCheck = true;
    private static boolean userLoggedIn = false;

    public ActiveShelfWidgetController(ActiveShelfWidgetProvider widgetProvider, Class<?> widgetClass) {
        this.widgetProvider = widgetProvider;
        this.widgetClass = widgetClass;
    }

    public void onEnabled(Context context) {
    }

    /**
     * forceRefresh clears hasProducts, so reloadWidgets skips the change-count check and just
     * redraws each widget from the current list.
     */
    public void onRefresh(final Context context) {
        ensureInitialized(context);
        contextRef = new WeakReference(context);
        workExecutor.execute(() -> ActiveShelfWidgetController.this.forceRefresh());
    }

    /**
     * Clearing database before ensureInitialized makes it open a new LibraryDao for the account
     * that was just deauthorized or provisioned.
     */
    public void onReceiveIntent(Context context, final Intent intent) {
        String action = intent.getAction();
        if (action != null && (action.equals("com.bn.nook.intent.action.ACTION_APP_DEAUTHORIZATION") || action.equals("com.lorvoro.action.PROVISIONED"))) {
            database = null;
        }
        ensureInitialized(context);
        contextRef = new WeakReference(context);
        workExecutor.execute(() -> ActiveShelfWidgetController.this.handleIntentAsync(intent));
    }

    public void onAppWidgetOptionsChanged(Context context, final int appWidgetId, final Bundle newOptions) {
        Log.d("ActiveShelfWidgetController", "onAppWidgetOptionsChanged");
        ensureInitialized(context);
        contextRef = new WeakReference(context);
        workExecutor.execute(() -> ActiveShelfWidgetController.this.applyWidgetOptions(appWidgetId, newOptions));
    }

    /**
     * The id array is captured by the queued task and read later on the worker thread.
     */
    public void onWidgetsUpdated(Context context, final int[] appWidgetIds) {
        Log.d("ActiveShelfWidgetController", "onUpdate widget size = " + appWidgetIds.length);
        ensureInitialized(context);
        contextRef = new WeakReference(context);
        workExecutor.execute(() -> ActiveShelfWidgetController.this.handleUpdateAsync(appWidgetIds));
    }

    /**
     * The ids are ignored: the listener is unregistered for every widget, and hasProducts is
     * cleared so the next reload takes the no-products path.
     */
    public void onWidgetsDeleted(Context context, int[] appWidgetIds) {
        hasProducts = false;
        downloadManager.unregisterCallback(stateListener);
        stateListener = null;
    }

    /**
     * Redraws only the given widgets. checkOrientationChanged is called for its side effect: it
     * records the current orientation so a later refresh does not count this orientation as new.
     */
    @WorkerThread
    private void updateWidgetsById(int[] widgetIds) {
        Context context = (Context) contextRef.get();
        if (context == null)
            return;
        checkOrientationChanged(context);
        for (int i = 0; i < widgetIds.length; i++) {
            int widgetId = widgetIds[i];
            Log.d("ActiveShelfWidgetController", "onUpdate id = " + widgetId);
            RemoteViews view = buildLayout(context, widgetId);
            this.widgetProvider.updateRemoteViews(context, widgetId, view);
        }
    }

    /**
     * Creates each shared piece only when it is missing: the home widget service, the item loader,
     * the DAO and the download listener. loadItems is queued on every call, but it only queries
     * when the list is empty.
     */
    @MainThread
    private void ensureInitialized(final Context context) {
        if (!serviceStarted) {
            try {
                Intent intent = new Intent(context, NookHomeWidgetService.class);
                intent.putExtra("refresh_active_shelf", true);
                context.startService(intent);
                serviceStarted = true;
            } catch (Exception e) {
            }
        }
        if (this.productLoader == null)
            this.productLoader = ActiveShelfItemManager.getInstance(NookApplication.getContext());
        if (database == null) {
            database = new LibraryDao(context, true);
        }
        downloadManager = PurchaseDownloadInstallManager.getInstance();
        if (stateListener == null) {
            Log.d("ActiveShelfWidgetController", "register callback");
            // Reacts only to DOWNLOAD_REQUESTED, DOWNLOAD_FAILED or DELETED for an EAN equal to
            // some shelf item's path. For example, DOWNLOAD_FAILED for a shelf path drops its
            // tracked bitmap and broadcasts ACTION_DOWNLOAD_BOOK, which comes back through
            // handleAction as a full reload. Any exception falls back to an ACTION_REFRESH
            // broadcast.
            stateListener = new SelectionListener() {
                @Override
                public void onStateUpdate(String ean, DownloadState state) {
                    Log.d("ActiveShelfWidgetController", "onStateChanged");
                    try {
                        boolean downloadingFlag = false;
                        for (Object product : products) {
                            ProductModel p = (ProductModel) product;
                            if ((p != null) && (p.getPath() != null) && (ean != null) &&
                                    (((ProductModel) product).getPath().equals(ean))) {
                                downloadingFlag = true;
                            }
                        }
                        Log.d("ActiveShelfWidgetController", "state = " + state);
                        if ((downloadingFlag) && ((state == DownloadState.DOWNLOAD_REQUESTED) || (state == DownloadState.DOWNLOAD_FAILED) || (state == DownloadState.DELETED))) {
                            if (ActiveShelfWidgetController.downloadingEans.contains(ean)) {
                                ProductViewBitmapUtil.removeBitmap(ean);
                                ActiveShelfWidgetController.downloadingEans.remove(ean);
                            }
                            ActiveShelfWidgetController.this.sendActionBroadcast("com.lorvoro.home.widget.ACTION_DOWNLOAD_BOOK");
                            Log.d("ActiveShelfWidgetController", "state = " + state + " sendRefresh");
                        }
                    } catch (Exception e) {
                        ActiveShelfWidgetController.this.sendActionBroadcast("com.lorvoro.home.widget.ACTION_REFRESH");
                    }
                }
            };
            stateListener.selectAll();
            downloadManager.registerCallback(context, stateListener);
            Log.d("ActiveShelfWidgetController", "register");
        }
        workExecutor.execute(() -> ActiveShelfWidgetController.this.loadItems());
    }

    /**
     * Queries only when the list is null or empty, and records the change count together with the
     * load. If the query throws, the list stays as it was, and hasProducts is recomputed from
     * whatever is there.
     */
    @WorkerThread
    private void loadItems() {
        if ((products == null) || (products.size() == 0)) {
            try {
                products = this.productLoader.getRecent(true);
                dbChangeCount = database.getChangeCount();
                Log.d("ActiveShelfWidgetController", "First time load db, DB change count:" + dbChangeCount);
            } catch (Exception e) {
                Log.d("ActiveShelfWidgetController", "load recent fail. Db may not be created", e);
            }
        }
        hasProducts = (products != null) && (products.size() > 0);
    }

    /**
     * Example: with lastUpdateTime at 10000 ms, an event at 10300 ms is dropped because 300 < 500.
     * An event at 10600 ms is redrawn and moves the mark to 10600.
     */
    @WorkerThread
    private void handleResized(int appWidgetId, Bundle newOptions) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }
        // Ignore resize events arriving within 500 ms of the last update
        if (System.currentTimeMillis() - lastUpdateTime < 500L)
            return;
        AnalyticsManager.reportWidgetResized("LIBRARY", newOptions);
        contextRef = new WeakReference(context);
        // After a launcher resize has been seen, only the bundle sent by handleResize, which has
        // this extra set to true, gets past this check.
        if ((resizeRequested) && (!newOptions.getBoolean("com.lorvoro.home.widget.extra_is_touch_wiz", false)))
            return;
        RemoteViews view = buildLayout(context, appWidgetId);
        this.widgetProvider.updateRemoteViews(context, appWidgetId, view);
        lastUpdateTime = System.currentTimeMillis();
    }

    private void applyWidgetOptions(final int appWidgetId, final Bundle newOptions) {
        handleResized(appWidgetId, newOptions);
    }

    @WorkerThread
    private void forceRefresh() {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }
        hasProducts = false;
        refreshWidgets(context);
    }

    private void handleIntentAsync(final Intent intent) {
        handleAction(intent);
    }

    private void handleUpdateAsync(final int[] appWidgetIds) {
        updateWidgetsById(appWidgetIds);
    }

    /**
     * Sends each action to a reload, a launch or a layout rebind. The appWidgetId read here is
     * only logged.
     */
    @WorkerThread
    private void handleAction(Intent intent) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }
        int appWidgetId = intent.getIntExtra("appWidgetId", 0);
        String action = intent.getAction();
        if (action == null)
            return;
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        Log.d("ActiveShelfWidgetController", "onReceive appWidgetId = " + appWidgetId + " action = " + action);
        if (action.equals("com.lorvoro.home.widget.ACTION_REFRESH"))
            refreshWidgets(context);
        else if ((action.equals("com.lorvoro.lib.library.action.DELETE_PRODUCT")) ||
                (action.equals("com.bn.nook.filedownloadservice.ACTION_FILE_DOWNLOAD_SERVICE_READY")) ||
                (action.equals("com.lorvoro.home.widget.ACTION_ORIENTATION_CHANGE")))
            reloadWidgets(context, true);
        else if (action.equals("com.lorvoro.lib.library.action.MOVE_PRODUCT")) {
            String ean = intent.getStringExtra("com.lorvoro.lib.library.action.move.product.ean");
            if (ean != null) {
                ProductViewBitmapUtil.removeBitmap(ean);
            }
            reloadWidgets(context, true);
        } else if ((action.equals("com.lorvoro.home.widget.ACTION_UNKNOWN_CHANGE")) ||
                (action.equals("com.lorvoro.home.widget.ACTION_SHARE_PREFERENCE_CHANGE")) ||
                (action.equals("com.lorvoro.home.widget.ACTION_DATABASE_CHANGE")) ||
                (action.equals("com.bn.nook.intent.action.VODLaunched")) ||
                (action.equals("com.lorvoro.home.widget.ACTION_COVER_READY")) ||
                (action.equals("com.lorvoro.home.widget.ACTION_DOWNLOAD_BOOK")) ||
                (action.equals("com.bn.nook.intent.action.ACTION_APP_DEAUTHORIZATION"))) {
            // Forcing a change-count mismatch makes reloadWidgets fetch recommendations even if
            // the database itself has not changed.
            if (action.equals("com.lorvoro.home.widget.ACTION_SHARE_PREFERENCE_CHANGE")) {
                dbChangeCount = -1;
            }
            reloadWidgets(context, true);
        } else if (action.startsWith("com.lorvoro.home.widget.activeshelf.ENTRY")) {
            ProductWidgetLauncher.launchShelf(context, intent.getStringExtra("com.lorvoro.home.widget.activeshelf.entry"));
        } else if (action.startsWith("com.lorvoro.home.widget.activeshelf.CLICK_BOOK")) {
            int index = intent.getIntExtra("com.lorvoro.home.widget.activeshelf.bookid", -1);
            String ean = intent.getStringExtra("com.lorvoro.home.widget.activeshelf.ean");
            ProductModel model = findProductByEan(ean);
            if ((model == null) && (index >= 0) && (index < products.size())) {
                try {
                    model = (ProductModel) products.get(index);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ActiveShelfWidgetController", " items may expired requery items index = " + index);
                    products = this.productLoader.getRecent(true);
                    model = (ProductModel) products.get(index);
                }
            }
            // With no model, the raw EAN opens product details; preview items open details by
            // their path. Only full items are launched and reported to analytics.
            if (model == null) {
                LaunchUtils.openProductDetailsByUri(context, ean, null);
            } else if (model.isPreviewFlagSet()) {
                LaunchUtils.openProductDetailsByUri(context, model.getPath(), null);
            } else {
                AnalyticsManager.reportDeviceHome("LaunchProduct");
                AnalyticsManager.reportWidgetViewed("LIBRARY", "OPEN", model);
                Bundle options = new Bundle();
                options.putBoolean("launch_from_widget", true);
                ProductWidgetLauncher.launchProduct(context, model, options);
            }
            // Asks for a reload after the launch, which arrives back here as
            // ACTION_UNKNOWN_CHANGE.
            sendActionBroadcast("com.lorvoro.home.widget.ACTION_UNKNOWN_CHANGE");
        } else if (action.equals("com.lorvoro.action.PROVISIONED")) {
            int[] ids = wm.getAppWidgetIds(new ComponentName(context.getPackageName(), this.widgetClass.getName()));
            for (int id : ids) {
                RemoteViews rollback = this.widgetProvider.getRemoteViews(context, id);
                bindInitLayout(context, id, rollback);
                this.widgetProvider.updateRemoteViews(context, id, rollback);
            }
        } else if (action.contentEquals("com.sec.android.widgetapp.APPWIDGET_RESIZE")) {
            handleResize(context, intent);
        } else if (action.equals("com.lorvoro.home.widget.ACTION_PV2_BITMAP_READY")) {
            Log.d("ActiveShelfWidgetController", "Got ACTION_PV2_BITMAP_READY, refresh");
            reloadWidgets(context, true);
        } else if (action.equals("com.lorvoro.home.widget.ACTION_SET_USER_STATUS")) {
            userLoggedIn = intent.getBooleanExtra("is_user_logged_in", false);
            needLoginCheck = false;
        }
    }

    /**
     * Stores the launcher's cell spans under keys that include the widget id. For example, widget
     * 7 with spanX 4 stores active_shelf_cell_width7 = 4. Spans or ids of zero skip the store but
     * still trigger the redraw. The redraw goes through onAppWidgetOptionsChanged with the resize
     * extra set, which lets handleResized past its resizeRequested check.
     */
    private void handleResize(Context context, Intent intent) {
        resizeRequested = true;
        int widgetId = intent.getIntExtra("widgetId", 0);
        int spanX = intent.getIntExtra("widgetspanx", 0);
        int spanY = intent.getIntExtra("widgetspany", 0);
        Log.d("ActiveShelfWidgetController", "Widget spanx=" + spanX + ", width spany=" + spanY);
        if ((widgetId > 0) && (spanX > 0) && (spanY > 0)) {
            // The same preference file is read in bindShelfLayout for the stored cell width.
            // commit writes synchronously, and this runs on the worker thread.
            SharedPreferences pref = context.getApplicationContext().getSharedPreferences("active_shelf_preference", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("active_shelf_cell_width" + widgetId, spanX);
            editor.putInt("active_shelf_cell_height" + widgetId, spanY);
            editor.commit();
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("com.lorvoro.home.widget.extra_is_touch_wiz", true);
        onAppWidgetOptionsChanged(context, widgetId, bundle);
    }

    @WorkerThread
    private void refreshWidgets(Context context) {
        reloadWidgets(context, false);
    }

    /**
     * reload true: recommendations are fetched only when items exist and the change count moved,
     * and every widget is redrawn. reload false: a widget is skipped entirely when its orientation
     * check and the count both show no change. Example: hasProducts true, counts 12 and 12, same
     * orientation, refresh → no widget is redrawn.
     */
    @WorkerThread
    private void reloadWidgets(Context context, boolean reload) {
        int[] ids = null;
        AppWidgetManager wm = AppWidgetManager.getInstance(context);
        ids = wm.getAppWidgetIds(new ComponentName(context.getPackageName(), this.widgetClass.getName()));
        Log.d("ActiveShelfWidgetController", "id size = " + ids.length);
        if (ids.length <= 0)
            return;
        // Stays true if reading the change count throws, so a failed read is treated as a change.
        boolean forceRefresh = true;
        if (hasProducts) {
            try {
                int changeCount = database.getChangeCount();
                if (changeCount != dbChangeCount) {
                    forceRefresh = true;
                    Log.d("ActiveShelfWidgetController", "Database changed, reload, changeCount:" + changeCount);
                } else {
                    forceRefresh = false;
                    Log.d("ActiveShelfWidgetController", "Database no change, skip load DB.");
                }
            } catch (Exception e) {
                Log.d("ActiveShelfWidgetController", "load recent fail. Db may not be created", e);
            }
        }
        for (int appWidgetId : ids) {
            if (hasProducts) {
                // The check records the orientation it sees, so only the first widget in one pass
                // can observe a rotation.
                boolean orientationChanged = checkOrientationChanged(context);
                if (reload) {
                    if (forceRefresh)
                        loadRecommendations(true, appWidgetId);
                } else {
                    Log.d("ActiveShelfWidgetController", "refresh");
                    if ((!orientationChanged) && (!forceRefresh))
                        continue;
                    loadRecommendations(false, appWidgetId);
                }
            }
            updateWidget(context, appWidgetId);
        }
    }

    /**
     * The layout is still built for id 0, but it is not pushed, because 0 is the default these
     * intents use when no widget id is present.
     */
    public void updateWidget(Context context, int appWidgetId) {
        RemoteViews view = buildLayout(context, appWidgetId);
        Log.d("ActiveShelfWidgetController", "update widget id = " + appWidgetId);
        if (appWidgetId != 0)
            this.widgetProvider.updateRemoteViews(context, appWidgetId, view);
    }

    /**
     * Sends an intent carrying only an action, so any receiver registered for that action,
     * including this widget's own provider, gets it.
     */
    private void sendActionBroadcast(String action) {
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        IntentUtils.sendBroadcast(context, intent);
    }

    /**
     * Hides the shelf and shows the sign-in view. With no profile (id 0) the greeting is a single
     * space; otherwise hi_message is formatted with the first name, or with an empty string if
     * there is none. Both texts open the shop entry.
     */
    private void bindInitLayout(Context context, int appWidgetId, RemoteViews root) {
        root.setViewVisibility(ViewIds.root_layout, View.GONE);
        root.setViewVisibility(ViewIds.init_layout, View.VISIBLE);
        int desText = ViewIds.description;
        root.setTextViewText(desText, context.getString(StringResources.default_description));
        ProfileManager.ProfileInfo info = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
        String message = null;
        if (info.getProfileId() == 0L) {
            message = " ";
        } else {
            String name = info.getFirstName();
            if (name == null)
                name = "";
            message = String.format(context.getString(StringResources.hi_message), new Object[]{name});
        }
        int hiText = ViewIds.hi_message;
        root.setTextViewText(hiText, message);
        Intent launchShelf = new Intent(context, this.widgetClass);
        // An action of its own (onReceive matches the prefix): the library button's intent
        // differs only in its extras, which would make the two one PendingIntent.
        launchShelf.setAction("com.lorvoro.home.widget.activeshelf.ENTRY_SHOP");
        launchShelf.putExtra("appWidgetId", appWidgetId);
        launchShelf.putExtra("com.lorvoro.home.widget.activeshelf.entry", "entry_shop");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, launchShelf, IntentUtils.getPendingIntentFlags());
        root.setOnClickPendingIntent(hiText, pendingIntent);
        root.setOnClickPendingIntent(desText, pendingIntent);
    }

    /**
     * Returns whether the orientation differs from the last call, and always records the current
     * value.
     */
    private boolean checkOrientationChanged(Context context) {
        Configuration config = context.getResources().getConfiguration();
        boolean isChange = false;
        if (config.orientation != lastOrientation) {
            isChange = true;
        }
        Log.d("ActiveShelfWidgetController", "orientation = " + config.orientation + " sLastOrientation = " + lastOrientation + " isChange = " + isChange);
        lastOrientation = config.orientation;
        return isChange;
    }

    /**
     * Chooses the layout from the list itself rather than from hasProducts. The welcome text and
     * library button are bound in both cases.
     */
    private RemoteViews buildLayout(Context context, int widgetId) {
        RemoteViews root = this.widgetProvider.getRemoteViews(context, widgetId);
        Log.d("ActiveShelfWidgetController", "buildLayout sync = " + hasProducts);

        if ((products != null) && (products.size() > 0)) {
            bindShelfLayout(context, widgetId, root);
        } else {
            bindInitLayout(context, widgetId, root);
        }
        bindWelcomeText(context, root);
        bindLibraryButton(context, widgetId, root);
        return root;
    }

    /**
     * Replaces the cached list with the loader's refresh for this widget, then broadcasts so an
     * open shelf activity can update itself.
     */
    @WorkerThread
    private void loadRecommendations(boolean reload, int appWidgetId) {
        Log.d("ActiveShelfWidgetController", "recommends changes");
        Context context = (Context) contextRef.get();
        if (context == null) {
            return;
        }
        products = this.productLoader.refresh(reload, appWidgetId);
        Intent refresh = new Intent("com.bn.nook.widget.REFRESH_ACTIVESHELF_ACTIVITY");
        IntentUtils.sendBroadcast(context, refresh);
    }

    /**
     * The item layout depends on the configured cell count. Counts 1 to 5 select a dedicated
     * layout; any other count keeps activeshelf_layout, or the generic flip layout in the
     * landscape branch. Example: 3 cells in portrait gives activeshelf_flip_layout3.
     */
    private void bindShelfLayout(Context context, int appWidgetId, RemoteViews root) {
        root.setViewVisibility(ViewIds.root_layout, View.VISIBLE);
        root.setViewVisibility(ViewIds.init_layout, View.GONE);
        // Removing the old children first keeps repeated binds from stacking a second grid into
        // root_layout.
        root.removeAllViews(ViewIds.root_layout);
        int shelfItemCount = WidgetConfigUtil.getShelfCellCount(context, appWidgetId);
        SharedPreferences shelfPreferences = context.getApplicationContext().getSharedPreferences("active_shelf_preference", Context.MODE_MULTI_PROCESS);
        int layout = LayoutRes2.activeshelf_layout;

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int densityDPI = dm.densityDpi;
        int cellWidth = shelfPreferences.getInt("active_shelf_cell_width" + appWidgetId, -1);

        // Samsung flip devices in landscape with a stored cell width use dedicated layouts
        if ((densityDPI == 213) && (cellWidth != -1)
                && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
            layout = LayoutRes2.activeshelf_samsung_flip_layout;
            if (shelfItemCount == 5) {
                layout = LayoutRes2.activeshelf_samsung_flip_layout5;
            } else if (shelfItemCount == 4) {
                layout = LayoutRes2.activeshelf_samsung_flip_layout4;
            } else if (shelfItemCount == 3) {
                layout = LayoutRes2.activeshelf_samsung_flip_layout3;
            } else if (shelfItemCount == 2) {
                layout = LayoutRes2.activeshelf_samsung_flip_layout2;
            } else if (shelfItemCount == 1) {
                layout = LayoutRes2.activeshelf_samsung_flip_layout1;
            }
        } else {
            if (shelfItemCount == 5) {
                layout = LayoutRes2.activeshelf_flip_layout5;
            } else if (shelfItemCount == 4) {
                layout = LayoutRes2.activeshelf_flip_layout4;
            } else if (shelfItemCount == 3) {
                layout = LayoutRes2.activeshelf_flip_layout3;
            } else if (shelfItemCount == 2) {
                layout = LayoutRes2.activeshelf_flip_layout2;
            } else if (shelfItemCount == 1) {
                layout = LayoutRes2.activeshelf_flip_layout1;
            }
        }

        RemoteViews ui = new RemoteViews(context.getPackageName(), layout);
        root.addView(ViewIds.root_layout, ui);

        Intent service = new Intent(context, ActiveShelfWidgetService.class);
        service.putExtra("appWidgetId", appWidgetId);
        // Intent filters ignore extras, so putting the intent's own URI in its data makes each
        // widget's adapter intent distinct. Without it, several widgets could share one adapter.
        service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
        int fillViewId = ViewIds.grid;
        root.setRemoteAdapter(fillViewId, service);

        Intent clickIntent = new Intent(context, this.widgetClass);
        clickIntent.setAction("com.lorvoro.home.widget.activeshelf.CLICK_BOOK");
        clickIntent.putExtra("appWidgetId", appWidgetId);
        // Here too the URI in the data keeps each widget's click template separate. FLAG_MUTABLE
        // lets each grid item's fill-in intent add its bookid and ean extras.
        clickIntent.setData(Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME)));
        PendingIntent clickPi = PendingIntent.getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_MUTABLE);
        root.setPendingIntentTemplate(fillViewId, clickPi);
    }

    /**
     * The action and entry extra differ from the shop entry's, so the two buttons get separate
     * PendingIntents.
     */
    private void bindLibraryButton(Context context, int appWidgetId, RemoteViews root) {
        Intent libraryIntent = new Intent(context, this.widgetClass);
        libraryIntent.setAction("com.lorvoro.home.widget.activeshelf.ENTRY");
        libraryIntent.putExtra("appWidgetId", appWidgetId);
        libraryIntent.putExtra("com.lorvoro.home.widget.activeshelf.entry", "entry_library");
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, libraryIntent, IntentUtils.getPendingIntentFlags());
        int viewId = ViewIds.library_icon;
        root.setOnClickPendingIntent(viewId, pi);
        root.setContentDescription(viewId, context.getResources().getString(StringResources.accessibility_go_to_library));
    }

    /**
     * The name appears only when the user is logged in and a first name exists; otherwise the
     * plain library title is shown.
     */
    private void bindWelcomeText(Context context, RemoteViews root) {
        if (needLoginCheck) {
            userLoggedIn = NookSystemUtils.isDeviceProvisioned(context);
            needLoginCheck = false;
        }
        Log.d("ActiveShelfWidgetController", "sIsUserLoggedIn = " + userLoggedIn);
        String text = null;
        ProfileManager.ProfileInfo info = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
        String name = info.getFirstName();
        if ((userLoggedIn) && (name != null)) {
            text = String.format(context.getString(StringResources.someone_nook_library), new Object[]{name});
        } else {
            text = context.getString(StringResources.nook_library);
        }
        int viewId = ViewIds.welcome_text;
        root.setTextViewText(viewId, text);
    }

    /**
     * Lets other classes in the package send a broadcast through a given controller's stored
     * context.
     */
    static void sendAction(ActiveShelfWidgetController controller, String action) {
        controller.sendActionBroadcast(action);
    }

    static HashSet getDownloadingEans() {
        return downloadingEans;
    }

    /**
     * Linear scan that compares each item's path with the EAN, returning the first match or null.
     */
    private ProductModel findProductByEan(String ean) {
        for (ProductModel item : (ArrayList<ProductModel>) products) {
            if (item.getPath().equals(ean))
                return item;
        }
        return null;
    }
}
