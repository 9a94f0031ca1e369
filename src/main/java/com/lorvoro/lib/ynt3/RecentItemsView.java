/*
 * A home-screen frame that shows a horizontal strip of recently used items, or, when there are
 * none, a no-items text, a hidden-types layout or a sync message. refresh() creates the shelf
 * loader once and posts loadItems through ActiveShelfItemManager.post2; loadItems runs
 * LoadItemsTask.doInBackground on that thread and posts onPostExecute back through this view's own
 * queue. The fields lastItemId, lastVersion, lastCount, prefsChanged and refreshing persist across
 * loads and decide whether a load rebuilds the adapter or is skipped. A preference change reported
 * by the HomeSettings listener sets prefsChanged and schedules a refresh 100 ms later, forcing one
 * rebuild even when nothing else changed.
 */
package com.lorvoro.lib.ynt3;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.entitlements.ProfileManager;
import app.home.HomeSettings;
import app.input.NoUnderlineClickableSpan;
import app.input.ViewUtils;
import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shelf.ActiveShelfItemManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.FormatUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.widget.EpdHorizontalListView2;
import com.bn.nook.widget.HorizontalListView2;
import com.lorvoro.home.widget.RecentOrNewAdapter;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;

import java.util.ArrayList;

public class RecentItemsView extends FrameLayout implements SharedPreferences.OnSharedPreferenceChangeListener {
    protected HorizontalListView2 itemsList;
    private View hiddenLayout;
    private TextView noItemText;
    private TextView titleText;
    private TextView settingsButton;
    private View syncMessage;
    /**
     * Indexed by click position in handleItemClick; onPostExecute replaces it with the loaded
     * list, so it always matches the most recently applied adapter.
     */
    private ArrayList<ProductModel> items = new ArrayList();
    private FrameLayout titleArea;
    /**
     * Holds the current profile id, -1 until one is read; a new value marks a profile change and
     * selects which downloads setting is read.
     */
    private long lastItemId = -1;
    /**
     * Database version and downloads setting seen at the last rebuild; a difference in either
     * makes the next load rebuild.
     */
    private int lastVersion = -1;
    private int lastCount = 0;
    private HomeSettings dataSource;
    /**
     * Set by the preference callback and cleared by the next load that finds nothing else changed,
     * so it forces exactly one extra rebuild.
     */
    private boolean prefsChanged = false;
    private RecentItemsLoader loader;
    /**
     * True while doInBackground is building; a load that starts while it is set is dropped.
     */
    private boolean refreshing = false;
    private long lastRefreshTime;

    /**
     * Used only for getDatabase and getRecent; startLoader creates a single instance with the
     * application context.
     */
    private class RecentItemsLoader extends ActiveShelfItemManager {
        public RecentItemsLoader(Context context) {
            super(context);
        }
    }

    public RecentItemsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RecentItemsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * doInBackground is called directly rather than through execute, so it runs on the thread that
     * runs this method. Only the result is handed to onPostExecute, via post, so that view changes
     * happen on this view's thread. A null result means the load was skipped or found nothing.
     */
    private void loadItems() {
        final LoadItemsTask task = new LoadItemsTask();
        final RecentOrNewAdapter adapter = task.doInBackground();
        post(new Runnable() {
            public void run() {
                task.onPostExecute(adapter);
            }
        });
    }

    private void openSettings(View v) {
        CommonLaunchUtils.openLibraryContentTypeSettings(getContext());
    }

    private void handleItemClick(AdapterView parent, View v, int position, long id) {
        // a null item opens the library
        ProductModel item = (ProductModel) items.get(position);
        if (null == item) {
            // A failed launch is only logged, so a click never propagates an exception into the
            // list.
            try {
                CommonLaunchUtils.openLibraryDefault(getContext());
            } catch (Exception e) {
                Log.e("RecentItemsView", "not able to launch library: " + e);
            }
        }
    }

    /**
     * The loader must exist before loadItems runs, because doInBackground reads its database
     * version and recent items.
     */
    private void startLoader() {
        if (loader == null) {
            loader = new RecentItemsLoader(NookApplication.getContext());
        }
        ActiveShelfItemManager.post2(new Runnable() {
            public void run() {
                loadItems();
            }
        });
    }

    public void refresh() {
        startLoader();
        lastRefreshTime = System.currentTimeMillis();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        prefsChanged = true;
        new Handler().postDelayed(new Runnable() {
            public void run() {
                RecentItemsView.this.refresh();
            }
        }, 100);
    }

    class LoadItemsTask extends AsyncTask<Void, Void, RecentOrNewAdapter> {
        private ArrayList<ProductModel> loadedItems;

        LoadItemsTask() {
        }

        @Override
        protected RecentOrNewAdapter doInBackground(Void... params) {
            // A load already in progress wins; this one returns null, so onPostExecute leaves the
            // views as they are unless the list has never had an adapter.
            if (refreshing) {
                Log.d("RecentItemsView", "doInBackground: Another refresh is doing, cancel current request");
                cancel(true);
                refreshing = false;
                return null;
            }
            refreshing = true;
            boolean changeProfile = false;
            ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver());
            // Example: lastItemId -1 and current profile 5 gives changeProfile true and lastItemId
            // 5; on the next load profile 5 no longer counts as a change.
            if (profileInfo != null && profileInfo.profileId != lastItemId) {
                changeProfile = true;
                lastItemId = profileInfo.profileId;
            }
            int downloads = HomeSettings.readDownloadsSetting(getContext(), lastItemId);
            int version = RecentItemsView.this.loader.getDatabase().getVersion();
            // Rebuilds when the version, the profile or the downloads count differs. Otherwise, a
            // pending preference change is consumed and the code still rebuilds. With none of
            // these, it skips. Example: version 7 and count 3 both unchanged with prefsChanged
            // true rebuilds once and clears the flag; a second identical load is skipped.
            if (lastVersion != version || changeProfile || lastCount != downloads) {
                Log.d("RecentItemsView", "doInBackground: Refresh " + version);
                lastVersion = version;
                lastCount = downloads;
            } else if (prefsChanged) {
                prefsChanged = false;
            } else {
                Log.d("RecentItemsView", "doInBackground: Not changed, do not refresh");
                cancel(true);
                refreshing = false;
                return null;
            }
            ArrayList<ProductModel> itemArray = RecentItemsView.this.loader.getRecent(true);
            Log.d("RecentItemsView", "doInBackground: items size=" + (itemArray == null ? null : Integer.valueOf(itemArray.size())));
            // No result returns null and empties the items only if the list has never had an
            // adapter. onPostExecute then changes views only in that case.
            if (itemArray == null) {
                refreshing = false;
                loadedItems = new ArrayList();
                return null;
            }
            loadedItems = new ArrayList();
            // Caps the list at 11. For example, 15 recent items keep the first 11. With 11 or
            // fewer, the returned list itself is used.
            if (itemArray.size() > 11) {
                for (int i = 0; i < 11; i++) {
                    loadedItems.add((ProductModel) itemArray.get(i));
                }
            } else {
                loadedItems = itemArray;
            }
            // Fourteen slots are fixed for the adapter, independent of how many items were loaded.
            RecentOrNewAdapter adapter = new RecentOrNewAdapter(NookApplication.getContext(), loadedItems);
            adapter.setSlotCount(14);
            if (!loadedItems.isEmpty()) {
                if (!EpdUtils.isEnabled()) {
                    // The title view becomes the list header only when EPD mode is off.
                    adapter.setHeaderView(titleText);
                }
                // A trailing loading item is added only when the items exceed one screen. Example:
                // if the rounded slots per screen is 6, seven items add it and six do not.
                if (loadedItems.size() > Math.round(adapter.getSlotsPerScreen())) {
                    adapter.appendLoadingItem();
                }
            }
            // Cleared before returning so the next refresh is not dropped by the guard above.
            refreshing = false;
            return adapter;
        }

        /**
         * When provisioning is pending or the initial sync is done, this shows hiddenLayout if the
         * home settings hide every content type, otherwise the no-items text. Otherwise it shows the sync
         * message. The list is hidden in both cases.
         */
        private void updateVisibility() {
            Context context = RecentItemsView.this.getContext();
            if (NookSystemUtils.isDeviceProvisioningPending(context) || NookSystemUtils.isInitialSyncCompleted(context)) {
                if (RecentItemsView.this.dataSource.hasNoCustomTypes()) {
                    RecentItemsView.this.hiddenLayout.setVisibility(View.VISIBLE);
                    RecentItemsView.this.noItemText.setVisibility(View.GONE);
                } else {
                    RecentItemsView.this.hiddenLayout.setVisibility(View.GONE);
                    RecentItemsView.this.noItemText.setVisibility(View.VISIBLE);
                }
                RecentItemsView.this.titleArea.setVisibility(View.GONE);
                RecentItemsView.this.syncMessage.setVisibility(View.GONE);
                RecentItemsView.this.itemsList.setVisibility(View.GONE);
                return;
            }
            RecentItemsView.this.syncMessage.setVisibility(View.VISIBLE);
            RecentItemsView.this.hiddenLayout.setVisibility(View.GONE);
            RecentItemsView.this.noItemText.setVisibility(View.GONE);
            RecentItemsView.this.itemsList.setVisibility(View.GONE);
        }

        @Override
        protected void onPostExecute(RecentOrNewAdapter adapter) {
            // A non-null adapter always replaces items. Non-empty shows the strip and hides every
            // fallback view; empty falls back to updateVisibility. A null adapter changes nothing
            // when a list is already shown, so a skipped load keeps the previous strip.
            if (adapter != null) {
                RecentItemsView.this.items = loadedItems;
                if (!adapter.isEmpty()) {
                    RecentItemsView.this.hiddenLayout.setVisibility(View.GONE);
                    RecentItemsView.this.titleArea.setVisibility(View.VISIBLE);
                    RecentItemsView.this.syncMessage.setVisibility(View.GONE);
                    RecentItemsView.this.noItemText.setVisibility(View.GONE);
                    RecentItemsView.this.itemsList.setVisibility(View.VISIBLE);
                    RecentItemsView.this.itemsList.setAdapter(adapter);
                    // E-paper list views need the items per page as well, taken from the same slot
                    // count the adapter uses.
                    if (RecentItemsView.this.itemsList instanceof EpdHorizontalListView2) {
                        ((EpdHorizontalListView2) RecentItemsView.this.itemsList).setItemPerPage(adapter.getSlotsPerScreen());
                        return;
                    }
                    return;
                }
                updateVisibility();
            } else if (RecentItemsView.this.itemsList.getAdapter() == null) {
                if (loadedItems != null) {
                    RecentItemsView.this.items = loadedItems;
                }
                updateVisibility();
            }
        }
    }

    /**
     * Builds the view tree and wires the click handlers. refresh() is called before dataSource
     * exists, and updateVisibility later reads dataSource. The HomeSettings is created for the
     * profile id read at the end, with this view as its preference listener.
     */
    public void initViews() {
        inflate(getContext(), LayoutRes2.recent_items, this);
        this.titleArea = (FrameLayout) findViewById(ViewIds.recent_items_title_area);
        this.titleText = (TextView) findViewById(ViewIds.recent_items_title);
        this.noItemText = (TextView) findViewById(ViewIds.no_item);
        this.syncMessage = findViewById(ViewIds.sync_message);
        this.hiddenLayout = findViewById(ViewIds.items_hidden_layout);
        // In EPD mode the hidden layout is pushed down by the status bar height so it is not drawn
        // under the bar.
        if (EpdUtils.isEnabled()) {
            LayoutParams newParams = new LayoutParams(this.hiddenLayout.getLayoutParams());
            newParams.topMargin = ViewUtils.getStatusBarHeight(getContext());
            this.hiddenLayout.setLayoutParams(newParams);
        }
        this.settingsButton = (TextView) findViewById(ViewIds.settings_button);
        this.settingsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                RecentItemsView.this.openSettings(v);
            }
        });
        this.itemsList = (HorizontalListView2) findViewById(ViewIds.items_list);
        this.itemsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                RecentItemsView.this.handleItemClick(adapterView, view, i, l);
            }
        });
        refresh();
        final TextView titleView = (TextView) findViewById(ViewIds.recent_items_title);
        // The title becomes a link that reports the tap to analytics and opens the library,
        // logging any launch failure.
        FormatUtils.setClickableText(titleView, ColorRes.ynt_section_subtitle_color, (int) getResources().getDimension(DimensionIds.ynt_title_link_text_size), StringResources.recent_items_title_template, StringResources.recent_items_title_value, new NoUnderlineClickableSpan() {
            public void onClick(View v) {
                try {
                    AnalyticsManager.reportYourNookToday(true, "Active Shelf");
                    CommonLaunchUtils.openLibraryDefault(titleView.getContext());
                } catch (Exception e) {
                    Log.e("RecentItemsView", "not able to launch library: " + e);
                }
            }
        });
        ProfileManager.ProfileInfo profileInfo = ProfileManager.getCurrentProfileInfo2(getContext().getContentResolver());
        // Reads the profile up front so dataSource is built for the current profile rather than
        // the initial -1.
        if (!(profileInfo == null || profileInfo.profileId == lastItemId)) {
            lastItemId = profileInfo.profileId;
        }
        this.dataSource = new HomeSettings(NookApplication.getContext(), lastItemId);
        this.dataSource.registerListener(this);
    }
}
