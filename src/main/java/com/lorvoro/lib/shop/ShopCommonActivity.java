/*
 * Base shop activity that applies the style, gets the shared ShopViewModel in onCreate, and
 * inflates the shop action-bar menu. The menu routes wishlist, search and clear-history choices.
 * The class tracks pause state and held volume keys for subclasses. It offers archive, unarchive
 * and clear-history dialogs, which hand work to ArchiveTaskExecutor, DeleteProductTask and
 * DeleteBrowseHistoryTask. Subclasses read viewModel, so any use of it must come after this
 * onCreate.
 */
package com.lorvoro.lib.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksManager;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.app.LoadingDialog;
import com.lorvoro.lib.library.LibraryApplication;
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;
import com.lorvoro.lib.shop.filterbar.ShopViewModel;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.cursor.SearchParams;
import app.cursor.ShopProviderHelper;

import app.entitlements.ProfileManager;

import app.home2.DefaultTarget;

import lists.CustomListType;

import app.resources4.MenuIds;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import style.NookStyle;

import app.library.recent.DeleteProductTask;
import app.library.recent.TaskCallback;

public class ShopCommonActivity extends BaseAppCompatActivity {

    /**
     * Starts true and is false only between onResume and onPause; onBackPressed uses it.
     */
    boolean paused = true;
    protected ShopViewModel viewModel;
    private NookAlertDialog unarchiveDialog;
    /**
     * Set by onKeyDown and cleared by onKeyUp for the volume keys, so it is true only while one is
     * held.
     */
    private boolean volumeKeyPressed;

    private void showWishlist() {
        AnalyticsManager.getInstance().tagScreen(this, AnalyticsTypes.ScreenType.WISHLIST);
        // The wishlist opens as a custom-list search whose id is the ordinal of
        // CustomListType.WishList, so it follows that enum's order.
        SearchParams mWishlistSearchParams =
                new SearchParams(SearchParams.SearchType.CustomList)
                        .setLabel(getString(StringResources.my_wishlist));
        mWishlistSearchParams.setId(CustomListType.WishList.ordinal());
        startSearchResults(mWishlistSearchParams, false);
    }

    /**
     * Null entries are skipped, so callers can pass views that may be absent.
     */
    public static void hideViews(View... viewArray) {
        for (View view : viewArray) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns <tt>true</tt> if the connection is ready to use and queries may be made.
     */
    private boolean isNetworkUsable() {
        // Returns false when the connectivity check reports no network, when it throws (logged),
        // or when any other Throwable escapes. It also returns false when cellular downloads are
        // restricted, in which case it first shows the cellular-off dialog.
        try {
            // We can send a query if we're on a suitable network
            boolean networkReady = false;
            try {
                networkReady = NookSystemUtils.checkConnectivityOrShowDialog(this);
            } catch (Exception e) {
                Log.d("Nook", "Failed to determine connectivity.", e);
            }
            if (!networkReady) {
                return false;
            }
        } catch (Throwable ignore) {
            return false;
        }
        // Show the Cellular Off dialog if cellular is restricted.
        if (NookSystemUtils.isCellularDownloadRestricted(getApplicationContext())) {
            NookSystemUtils.showCellularOffDialog(getApplicationContext());
            return false;
        }
        return true;
    }

    public long getLastSyncTime() {
        // Loads the current profile on each call and returns its profile id.
        return ProfileManager.loadCurrentProfile(this).getProfileId();
    }

    protected boolean isVolumeKeyPressed() {
        return volumeKeyPressed;
    }

    /**
     * Clears the current profile's browse history off the UI thread. A loading dialog shows from
     * onPreExecute until onPostExecute, which dismisses it and turns search mode off in the view
     * model.
     */
    public class DeleteBrowseHistoryTask extends AsyncTask<Void, Void, Void> {

        private LoadingDialog progressDialog;

        @Override
        protected Void doInBackground(Void... params) {
            ShopProviderHelper.deleteBrowseHistoryForCurrentProfile(ShopCommonActivity.this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // A failed dismiss is only logged, so search mode is still reset.
                progressDialog.dismiss();
            } catch (Exception e) {
                android.util.Log.d("Nook", "DeleteBrowseHistoryTask: failed to dismiss progress dialog: "
                        + e);
            }
            viewModel.setSearchActive(false);
        }

        @Override
        protected void onPreExecute() {
            progressDialog = LoadingDialog.show(ShopCommonActivity.this,
                    "",
                    "Processing. Please wait...",
                    true,
                    false);
        }
    }

    /**
     * Only a successful archive acts. A LIBRARY target closes the reader activity, and
     * CURRENTLY_READING also broadcasts FINISH_READER first. HOMEHUB_SHOP and AUDIOBOOKS close
     * nothing extra. This activity finishes in every successful case; on failure it stays open.
     */
    private void onArchiveFinished(boolean success, Object result) {
        if (success) {
            if (DefaultTarget.getCurrentTarget() == DefaultTarget.NavTarget.LIBRARY) {
                ReaderUtils.closeActivity(this);
            } else if (DefaultTarget.getCurrentTarget() == DefaultTarget.NavTarget.HOMEHUB_SHOP
                    || DefaultTarget.getCurrentTarget() == DefaultTarget.NavTarget.AUDIOBOOKS) {
            } else if (DefaultTarget.getCurrentTarget() == DefaultTarget.NavTarget.CURRENTLY_READING) {
                IntentUtils.sendBroadcast(this, new Intent("com.bn.intent.action.FINISH_READER"));
                ReaderUtils.closeActivity(this);
            }
            finish();
        }
    }

    /**
     * An audiobook is reset before the archive starts, and the result goes to onArchiveFinished.
     */
    private void archiveItem(final ProductModel product, DialogInterface dialog, int whichButton) {
        if (product.isAudiobook()) {
            AudiobooksManager.resetBook(product.getPartId());
        }
        ArchiveTaskExecutor.Companion.getInstance().archive(product,
                (success, result) -> onArchiveFinished(success, result));
    }

    private static void dismissArchiveDialog(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
    }

    private Dialog buildArchiveDialog(final ProductModel product, BuilderDialogFragment fragment) {
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this)
                .setTitle5(StringResources.archive_item_title)
                .setMessageResource(StringResources.archive_item_warning_message)
                .setPositiveButton(StringResources.archive,
                        (di, which) -> archiveItem(product, di, which))
                .setNegativeButton(StringResources.cancel_label,
                        (di, which) -> dismissArchiveDialog(di, which));
        return builder.create();
    }

    /**
     * The library opens only for a LIBRARY target. The passed context is finished whenever it is
     * an Activity, whether or not the task succeeded.
     */
    private static void onArchiveCompleted(Context context, boolean success, Object result) {
        if (DefaultTarget.getCurrentTarget() == DefaultTarget.NavTarget.LIBRARY) {
            CommonLaunchUtils.openLibraryDefault(context);
        } else if (DefaultTarget.getCurrentTarget() == DefaultTarget.NavTarget.HOMEHUB_SHOP) {
        }
         else if (DefaultTarget.getCurrentTarget() == DefaultTarget.NavTarget.AUDIOBOOKS) {
        }
        if (context instanceof Activity) {
            ((Activity)context).finish();
        }
    }

    /**
     * The given context is the one onArchiveCompleted finishes, so passing this activity closes it
     * after the delete task.
     */
    protected void runArchiveTask(ProductModel productModel, Context activity) {
        if (productModel.isAudiobook()) {
            AudiobooksManager.resetBook(productModel.getPartId());
        }
        new DeleteProductTask(LibraryApplication.getDao(), productModel,
                (success, result) -> onArchiveCompleted(activity, success, result)).execute();
    }

    public void showArchiveDialog(final ProductModel product, TaskCallback callback) {
        // Builds the archive confirmation through a BuilderDialogFragment; the callback is not
        // passed on.
        BuilderDialogFragment.create(getSupportFragmentManager(), null, fragment -> buildArchiveDialog(product, fragment));
    }

    public void showMessage(Context context, String message) {
        SafeToast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public boolean searchWithQuery(String query, int type) {
        LaunchUtils.openSearchActivity(this, query, type);
        return true;
    }

    private void unarchiveItem(ProductModel product,
                               String productEan,
                               boolean shouldDownload,
                               TaskCallback callback,
                               DialogInterface dialog,
                               int which) {
        dialog.dismiss();
        ArchiveTaskExecutor.Companion.getInstance().download(this, product, productEan, shouldDownload, callback);
    }

    private static void dismissUnarchiveDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Nothing happens without a usable network. An archived product gets a confirmation dialog.
     * Any other product starts downloading at once, with download on only when its local file is
     * present.
     */
    public void showUnarchiveDialog(final ProductModel product, final String productEan, TaskCallback callback) {
        if (!isNetworkUsable()) {
            return;
        }

        if (product.isArchived()) {
            // Any earlier unarchive dialog is dismissed first, so at most one stays on screen.
            if (null != unarchiveDialog) {
                unarchiveDialog.dismiss();
            }
            boolean shouldDownload = true;
            // An audiobook whose bridge initializes never downloads. If the bridge fails to
            // initialize, the audiobook falls to the else rule. Example: an entitled book whose
            // local file is missing gives shouldDownload false and the no-download message.
            if (product.isAudiobook() && AudiobooksBridge.initialize(this)) {
                shouldDownload = false;
            } else {
                shouldDownload = !product.isMissingLocalFile() && product.isEntitled();
            }
            // The lambda needs an effectively final value, and shouldDownload is reassigned above,
            // so a copy is captured.
            boolean shouldDownloadCopy = shouldDownload;
            unarchiveDialog = new NookAlertDialog.Builder(this)
            .setPositiveButton(StringResources.unarchive,
                        (dialog, which) -> unarchiveItem(product, productEan, shouldDownloadCopy, callback, dialog, which))
                .setNegativeButton(StringResources.cancel_label,
                    (dlg, which) -> dismissUnarchiveDialog(dlg, which))
                    .setTitle5(StringResources.unarchive_item_title)
                    .setMessageResource(
                            shouldDownload ?
                                  StringResources.unarchive_item_warning_message :
                                        StringResources.unarchive_item_no_download_warning_message)
                    .create();
            unarchiveDialog.show();
        } else {
            ArchiveTaskExecutor.Companion.getInstance().download(this, product, productEan, !product.isMissingLocalFile(), callback);
        }
    }

    private void clearBrowseHistory(DialogInterface dialog, int which) {
        dialog.dismiss();
        new DeleteBrowseHistoryTask().execute();
    }

    private static void dismissClearHistoryDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private Dialog buildClearHistoryDialog(BuilderDialogFragment fragment) {
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(this)
                .setTitle5(StringResources.clear_shop_recently_viewed)
                .setMessageResource(StringResources.clear_recently_viewed_dialog_msg)
                .setPositiveButton(android.R.string.ok,
                        (dialog, id) -> clearBrowseHistory(dialog, id))
                .setNegativeButton(android.R.string.cancel,
                        (dialog, id) -> dismissClearHistoryDialog(dialog, id));
        return builder.create();
    }

    public void showClearHistoryDialog(Context context) {
        BuilderDialogFragment.create(getSupportFragmentManager(), null, fragment -> buildClearHistoryDialog(fragment));
    }

    public static void showViews(View... viewArray) {
        for (View view : viewArray) {
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Starts the results screen through an implicit intent with the show-results action.
     * Audiobook-store searches are tagged with type 4, and the transition animation is turned off.
     */
    protected void startSearchResults(SearchParams searchParams, boolean isBrowseHistory) {
        Intent intent = new Intent()
                .setAction("com.lorvoro.lib.shop.action.show.results")
                .putExtras(searchParams.getBundle());
        intent.putExtra(AnalyticsTypes.ScreenType.BROWSE_HISTORY.toString(), isBrowseHistory);
        if (this instanceof AudiobookStoreActivity) {
            intent.putExtra("search_from_type", 4);
        }
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    @Override
    public AssetManager getAssets() {
        return this.getResources().getAssets();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // On return from request 0, the analytics screen is chosen by the recorded search type: 4
        // means audiobooks, 2 means wishlist, and anything else means the shop. The type is then
        // reset to 0 so a later return does not reuse it.
        if (requestCode == 0) {
            int currentSearchType = AnalyticsManager.getSearchData().mSearchFromType;
            AnalyticsManager.getInstance()
                    .tagScreen(this, currentSearchType == 4 ?
                            AnalyticsTypes.ScreenType.AUDIOBOOKS_SHOP_FROM_SEARCH :
                            currentSearchType == 2 ?
                                    AnalyticsTypes.ScreenType.WISHLIST_FROM_SEARCH :
                                    AnalyticsTypes.ScreenType.SHOP_FROM_SEARCH
                    );
            AnalyticsManager.getSearchData().mSearchFromType = 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the activity is paused.
        if (!paused) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NookStyle.apply(this);
        super.onCreate(savedInstanceState);
        // The view model is created after super.onCreate, so subclass code that runs after its own
        // super.onCreate can use it.
        viewModel = new ViewModelProvider(this).get(ShopViewModel.class);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuIds.shop_action_bar, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
            || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            volumeKeyPressed = false;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The search type is 2 when the item title is "SearchWishlist", 4 for the audiobook store
        // or storefront tab 1, and 1 otherwise. Clear history shows its dialog but still returns
        // super's result rather than true.
        if (id == ViewIds.action_wishlists) {
            showWishlist();
            AnalyticsManager.reportWishListEvent("VIEW_LIST", null, null);
            return true;
        } else if (id == ViewIds.action_search) {
            String query = this.getIntent().getStringExtra("user_query");
            if (TextUtils.equals(item.getTitle(), "SearchWishlist")) {
                searchWithQuery(query, 2);
            } else if (this instanceof AudiobookStoreActivity) {
                searchWithQuery(query, 4);
            } else if (this instanceof WebStorefrontActivity) {
                WebStorefrontActivity frontActivity = ((WebStorefrontActivity)this);
                if (frontActivity.tabIndex == 1) {   // Audiobooks
                    searchWithQuery(query, 4);
                } else {
                    searchWithQuery(query, 1);
                }
            } else {
                searchWithQuery(query, 1);
            }
            return true;
        } else if (id == ViewIds.clear_browse_history) {
            showClearHistoryDialog(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Exactly one of the two items is removed on each pass: clear when the view model cannot
        // search, and search when it can.
        if (!viewModel.canSearch()) {
            menu.removeItem(ViewIds.action_clear);
        } else {
            menu.removeItem(ViewIds.action_search);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }
}
