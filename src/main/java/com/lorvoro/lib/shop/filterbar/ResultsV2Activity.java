/*
 * Shows shop search and browse results. onCreate reads the user_query, search_results and
 * search_from_type extras, passes the intent to the inherited viewModel, and adds a
 * ShopResultsGridFragment to fragment_container. The viewModel is the shared state behind the
 * options menu, the toolbar title, the bottom bar and tap handling, and onResume and onNewIntent
 * feed it the intent again. Barcode scanning first checks camera permission, either requesting it
 * or offering app settings. Multi-window callbacks reattach the bottom bar and report the new
 * screen size.
 */
package com.lorvoro.lib.shop.filterbar;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.app.inbox.MessageLifecycleBroadcastReceiver;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.search.SearchSuggestions;
import com.lorvoro.view.BottomBarLayout;
import com.lorvoro.view.NookAlertDialog;
import com.samsung.android.sdk.multiwindow.SMultiWindowActivity;

import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import app.home2.DefaultTarget;

import app.cloud2.DialogHelper;

import app.cursor.SearchParams;

import app.gesture2.NookGestureDetector;

import tb.AudiobookPlayerOverlay;

import style.NookStyle;

public class ResultsV2Activity extends ShopMainV2Activity {
    private static final String TAG = "ResultsV2Activity";

    /**
     * Holds at most one working dialog; null means none is showing. showDialog and dismissDialog
     * keep this field in step with the dialog.
     */
    private BuilderDialogFragment dialogFragment;
    private BottomBarLayout bottomBar;
    /**
     * Replaced by each showCameraPermissionDialog call and dismissed in onDestroy so no dialog
     * outlives the activity.
     */
    private NookAlertDialog permissionDialog;
    /**
     * Defaults to true when the extra is absent. When false, shouldShowGetConnected returns true
     * and the action bar style is not applied.
     */
    private boolean searchResults;
    /**
     * Defaults to 0. It selects the bottom-bar target and is passed back into every
     * searchWithQuery call.
     */
    private int searchFromType;

    private String userQuery;

    @Override
    protected int getLayoutResId() {
        return LayoutRes2.fragment_shop_results;
    }

    @Override
    protected void continuePurchase() {
        // The menu is invalidated after the cloud state is applied so onPrepareOptionsMenu
        // rebuilds it from the updated model.
        viewModel.applyCloudState(getCloudRequestService());
        invalidateOptionsMenu();
    }

    @Override
    protected SearchSuggestions getSuggestions() {
        return null;
    }

    @Override
    protected void onContentCreated(Bundle savedState) {
        NookStyle.setupToolbar(this);
    }

    @Override
    protected void applyLoginState(boolean loggedIn) {
    }

    @Override
    protected boolean shouldShowGetConnected() {
        return !searchResults;
    }
    public int getSearchFromType() {
        return searchFromType;
    }

    public void dismissDialog(ProductModel product) {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
            dialogFragment = null;
        }
    }

    public void showDialog() {
        // The guard keeps repeated calls from stacking dialogs. The dialog is made non-cancelable,
        // so only dismissDialog removes it.
        if (dialogFragment != null) {
            return;
        }
        dialogFragment = BuilderDialogFragment.create(getSupportFragmentManager(), TAG, this::createDialog);
        dialogFragment.setCancelable(false);
    }

    private Dialog createDialog(BuilderDialogFragment fragment) {
        return DialogHelper.createCancelableWorkingDialog(this, null);
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        IntentUtils.openAppSettings(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A configuration change can rebuild the layout, so the stored bottom bar is reattached
        // and the audiobook overlay is told the layout changed.
        reattachBottomBar(bottomBar);
        AudiobookPlayerOverlay.Companion.onActivityLayout(this);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        userQuery = getIntent().getStringExtra("user_query");
        CrashTracker.leaveBreadcrumb("Search for: " + userQuery);
        searchResults = getIntent().getBooleanExtra("search_results", true);
        searchFromType = getIntent().getIntExtra("search_from_type", 0);
        if (searchResults) {
            NookStyle.applyActionBarStyle(this, true);
        }
        // addResultsFragment reads the saved view type and wishlist mode from the view model, so
        // it runs after handleIntent has passed the intent to restoreState.
        handleIntent();
        addResultsFragment();

        // EPD screens hide the home icon and skip the bottom bar setup. Other screens show the bar
        // immediately, before the signed-in state arrives.
        if (EpdUtils.isEnabled()) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayShowHomeEnabled(false);
            }
        } else {
            updateBottomBar(true);
        }

        // A missing query becomes "" so the title and the toolbar re-search never receive null.
        if (TextUtils.isEmpty(userQuery)) {
            userQuery = "";
        }
        // The re-search tap is wired only outside wishlist mode and outside the Browse category.
        // Browse instead gets its category name as the title in onPrepareOptionsMenu.
        if (!viewModel.isWishlistMode() && viewModel.getSelectedCategory().getValue() != SearchParams.SearchType.Browse) {
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            // Tapping the toolbar runs the search again with the current query.
            toolbar.setOnClickListener(v -> onToolbarTitleClicked(v));
        }
        setTitle(userQuery);
        setupGestureDetector();
        // Signed-in changes drive bar visibility. A null value shows the bar, because
        // updateBottomBar hides it only for an explicit FALSE.
        viewModel.getSignedInState().observe(this, this::updateBottomBar);
        // Size and mode changes reattach the bar and report orientation plus the current view
        // size. Zone changes only reattach.
        addStateChangeListener(new SMultiWindowActivity.StateChangeListener() {
            @Override
            public void onSizeChanged(Rect rect) {
                reattachBottomBar(bottomBar);
                CommonLaunchUtils.reportOrientationScreenSize(ResultsV2Activity.this,
                        getResources().getConfiguration().orientation,
                        getViewRect().width(),
                        getViewRect().height());
            }

            @Override
            public void onModeChanged(boolean isMultiWindow) {
                reattachBottomBar(bottomBar);
                CommonLaunchUtils.reportOrientationScreenSize(ResultsV2Activity.this,
                        getResources().getConfiguration().orientation,
                        getViewRect().width(),
                        getViewRect().height());
            }

            @Override
            public void onZoneChanged(int i) {
                reattachBottomBar(bottomBar);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        super.onDestroy();
    }

    private void onToolbarTitleClicked(View v) {
        Log.d(TAG, "ActionBar's title text clicked.");
        // Re-runs the search with the stored query and its original source type.
        searchWithQuery(userQuery, searchFromType);
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // The intent is handled only once the cloud request service exists; otherwise the new
        // intent is just logged.
        if (getCloudRequestService() != null) {
            handleIntent();
        } else {
            Log.d(TAG, "onNewIntent: CloudRequestHandler is null, do nothing...");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Home closes the screen, resets the filter to 0 and suppresses the exit animation.
        if (id == android.R.id.home) {
            finish();
            viewModel.selectFilter(0);
            CommonLaunchUtils.disableActivityAnimation(this);
            return true;
        } else if (id == ViewIds.action_clear) {
            // Clear starts an empty search and closes this screen. It does not return here, so it
            // continues to the wishlist check and the superclass handler.
            searchWithQuery("", searchFromType);
            finish();
        } else if (id == ViewIds.action_barcode_scan) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_DENIED) {
                // Permanently denied leads to the settings dialog. Otherwise the request is
                // recorded and the permission is requested with code 0. Only when the permission
                // is already held does capture open.
                if (IntentUtils.isPermissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
                    showCameraPermissionDialog();
                    return true;
                } else {
                    int permsRequestCode = 0;
                    IntentUtils.setPermissionRequested(this, Manifest.permission.CAMERA);
                    ActivityCompat.requestPermissions(
                        this, new String[] {Manifest.permission.CAMERA}, permsRequestCode);
                    return true;
                }
            }
            CommonLaunchUtils.openBarcodeCapture(this);
            return true;
        }
        // In wishlist mode, items not handled above are retitled before being passed to the
        // superclass.
        if (viewModel.isWishlistMode()) {
            item.setTitle("SearchWishlist");
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Until the view model is ready, the menu is left as the superclass builds it.
        if (!viewModel.isReady()) {
            return super.onPrepareOptionsMenu(menu);
        }
        menu.removeItem(ViewIds.action_wishlists);
        menu.removeItem(ViewIds.action_refresh);
        // Source mode 3 keeps the clear-history item, enabled only while a search is running.
        // Every other mode removes it.
        if (viewModel.getSourceMode() == 3) {
            MenuItem mi = menu.findItem(ViewIds.clear_browse_history);
            mi.setEnabled(viewModel.isSearching());
        } else {
            menu.removeItem(ViewIds.clear_browse_history);
        }
        if (!viewModel.isSearchEnabled()) {
            menu.removeItem(ViewIds.action_search);
        }
        MenuItem mi = menu.findItem(ViewIds.action_barcode_scan);
        if (mi != null) {
            // Feature 67 gates the barcode scanner.
            mi.setVisible(viewModel.getSourceMode() == 1 && NookApplication.hasFeature(67));
        }
        styleToolbar();
        // Browse results without a custom toolbar get the shop action-bar background and the
        // current category name as their title.
        if (!viewModel.hasCustomToolbar()
                && viewModel.getSelectedCategory().getValue() == SearchParams.SearchType.Browse) {
            Toolbar toolbar = findViewById(ViewIds.toolbar);
            toolbar.setBackgroundResource(DrawableRes2.bn_actionbar_bg);
            TextView tv = toolbar.findViewById(ViewIds.toolbar_title);
            tv.setText(viewModel.getCurrentQuery().getCategoryName());
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The intent is handed to the view model on every resume, and the title is refreshed from
        // a non-empty query only for search results.
        viewModel.handleIntent(this, getIntent());
        String queryStr = getIntent().getStringExtra("user_query");
        if (searchResults && !TextUtils.isEmpty(queryStr)) {
            setTitle(queryStr);
        }
    }

    /**
     * Restores view-model state from the launch intent. Wishlist mode also needs a results
     * refresh.
     */
    private void handleIntent() {
        final Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        final Context context = this;
        viewModel.restoreState(context, intent);
        if (viewModel.isWishlistMode()) {
            viewModel.refreshResults();
        }
    }

    /**
     * Sets up the gesture detector that forwards single taps to the view model.
     */
    private void setupGestureDetector() {
        // onDown returns false. onSingleTapUp records the event only while a volume key is
        // pressed. Both return false, so neither reports the event as consumed.
        final GestureDetector.SimpleOnGestureListener listener =
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return false;
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        if (isVolumeKeyPressed()) {
                            viewModel.setMotionEvent(e);
                        }
                        return false;
                    }
                };
        viewModel.setSelectedCatalog(new NookGestureDetector(NookApplication.getContext(), listener));
    }

    private void addResultsFragment() {
        final ShopResultsGridFragment fragment = new ShopResultsGridFragment();
        final FragmentTransaction tx = getSupportFragmentManager().beginTransaction();
        // A saved view type or wishlist mode reuses the view model's current type; otherwise the
        // list layout is used. commitAllowingStateLoss avoids the exception a plain commit throws
        // after state has been saved.
        if (viewModel.hasSavedViewType() || viewModel.isWishlistMode()) {
            final LibraryViewType viewType = viewModel.getViewType().getValue();
            fragment.setViewType(viewType, false);
        } else {
            fragment.setViewType(LibraryViewType.LIST, false);
        }
        tx.add(ViewIds.fragment_container, fragment);
        tx.commitAllowingStateLoss();
    }

    private void updateBottomBar(Boolean shown) {
        // The bar is looked up on each call and stored for reattachBottomBar. When the layout has
        // no bar, the field becomes null and nothing else happens.
        bottomBar = findViewById(ViewIds.bottom_bar);
        if (bottomBar == null) {
            Log.e(TAG, "Can't find bottom bar");
            return;
        }
        bottomBar.setVisibility(Boolean.FALSE.equals(shown) ? View.GONE : View.VISIBLE);
        // 4: search started from audiobooks, 5: from the profile
        if (searchFromType == 4) {
            bottomBar.setSelected(DefaultTarget.NavTarget.AUDIOBOOKS);
        } else if (searchFromType == 5) {
            bottomBar.setSelected(DefaultTarget.NavTarget.PROFILE);
        } else {
            bottomBar.setSelected(DefaultTarget.NavTarget.HOMEHUB_SHOP);
        }
        // Registers the message receiver with the bar on each call.
        MessageLifecycleBroadcastReceiver.register(this, NookApplication.getContext(), bottomBar);
    }

    private void showCameraPermissionDialog() {
        final StringBuilder message = new StringBuilder(getString(StringResources.barcode_camera_permission_desc))
                .append("\n")
                .append(getString(StringResources.barcode_camera_never_again_selected_desc));
        // Any earlier permission dialog is dismissed before being replaced, so only one is
        // referenced. The new one is non-cancelable, and its negative button opens the app
        // settings.
        if (permissionDialog != null) {
            permissionDialog.dismiss();
        }
        permissionDialog = new NookAlertDialog.Builder(this)
                .setMessage2(message)
                .setCancelable(false)
                .setNegativeButton(
                        StringResources.app_settings,
                        (dialog, which) -> {
                            openAppSettings(dialog, which);
                        }
                )
                .setPositiveButton(StringResources.no, null)
                .show3();
    }

}
