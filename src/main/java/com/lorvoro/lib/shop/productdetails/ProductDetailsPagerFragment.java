/*
 * Shows the details page for one product EAN taken from the fragment's arguments, and drives its
 * menu and analytics. When the view is created, a background profile-data load starts, a
 * ProductDetailsView is built inside a FrameLayout, and a broadcast receiver is registered. When
 * the first load finishes, the result becomes the shared loadResult, a content observer on profile
 * info is registered, and the view is refreshed. Later observer changes reload the profile data
 * through reloadProduct. Product results come back through onProductLoaded into a ProductHolder.
 * updateMenuState computes menuState and invalidates the menu, so onPrepareOptionsMenu applies it.
 * Each time loadResult is replaced, the lists of the previous result are cleared.
 */
package com.lorvoro.lib.shop.productdetails;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.entitlements.Entitlements;
import app.entitlements.GetProfilesDataTask;
import app.entitlements.ProfileUris;
import app.entitlements.ProfileManager.ProfileInfo;

import app.library.model.AudiobooksManager;

import app.library.recent.ProductActionHandler;
import app.library.recent.RemoveProductTask;

import app.cursor.ShopProviderHelper;

import app.resources4.ColorRes;
import app.resources4.ViewIds;

import app.shop.product.AbstractGetProductTask.ProductResult;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.app.util.RemoveDownloadDialogs;
import com.lorvoro.lib.shop.ShopCloudRequestActivity;
import com.lorvoro.usage.AnalyticsManager;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;

public class ProductDetailsPagerFragment extends Fragment implements ProductDetailsView.ProductLoadedListener, ProductDetailsView.ProductViewHost, RemoveDownloadDialogs.RemoveCallback  {
    /**
     * Argument key for the product EAN: newInstance writes it and onCreateView reads it back.
     */
    private static final String EAN = "book_ean";
    private static final String TAG = "ProductDetailsPagerFragment";
    /**
     * Static, so all instances of this fragment share it; cloud context data is merged in with
     * putAll, and nothing in this class removes entries.
     */
    private static HashMap analyticsContext = new HashMap();
    /**
     * Latest profile data, or null until a load callback stores one; the view, the menu and
     * entitlement checks all read it.
     */
    private GetProfilesDataTask.ProfilesData loadResult;
    /**
     * At most one load is tracked; startLoad, reloadProduct, onPause and onDestroy cancel the
     * current task before dropping the reference.
     */
    private GetProfilesDataTask loadTask;
    private Handler handler;
    private ContentObserver contentObserver;
    private ProductDetailsView detailsView;
    /**
     * Handed to the view only in onCreateView, so the setter must be called before the view is
     * created to have any effect.
     */
    private boolean needToShowTitleFirst;
    /**
     * Set in onPause and cleared after onResume; while it is true, the broadcast receiver skips
     * refreshes.
     */
    private boolean paused;
    /**
     * Posted by the content observer with a delay, and removed before each repost so that only one
     * is pending.
     */
    private final Runnable refreshRunnable;

    /**
     * Filled by updateMenuState and read by onPrepareOptionsMenu; the two are linked through
     * invalidateOptionsMenu.
     */
    private ProductDetailsOptions menuState;
    private ProductDetailsMenuManager menuHelper;

    /**
     * Refreshes the details view when one of the three actions registered in onCreateView arrives;
     * it is unregistered in onDestroy.
     */
    private class InstoreReceiver extends BroadcastReceiver {
        private InstoreReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.lorvoro.lib.shop.action.instore.connected".equals(action) || "com.lorvoro.lib.shop.action.instore.disconnected".equals(action) || "com.bn.nook.locker.ean.cache.refreshed".equals(action)) {
                // A broadcast that arrives while paused is dropped rather than queued.
                if (!paused) {
                    refreshProductDetails();
                }
            }
        }
    }
    private InstoreReceiver instoreReceiver;

    /**
     * Keeps the requested EAN plus a weak reference to the latest ProductResult, so getProduct can
     * return null after a load once that result is collected; every caller checks for null.
     */
    private class ProductHolder {
        private final String ean;
        private WeakReference productRef;
        /**
         * Playback EAN, held as a plain string so it outlives the weak reference; used for browse
         * history.
         */
        private String pEan;

        public ProductHolder(String ean) {
            this.productRef = null;
            this.pEan = null;
            this.ean = ean;
        }

        private boolean hasProduct() {
            return productRef != null && productRef.get() != null;
        }

        public ProductModel getProduct() {
            return hasProduct() ?
                    ((ProductResult)productRef.get()).product : null;
        }

        public String getPEan() {
            return this.pEan;
        }

        public String getProductTitle() {
            final ProductModel product = getProduct();
            return (product != null) ? product.getTitle() : "";
        }

        /**
         * A null result still replaces the reference, so hasProduct becomes false, but the
         * previous pEan is kept because it is only overwritten when both result and product are
         * non-null.
         */
        public ProductHolder setDetails(ProductResult result) {
            this.productRef = new WeakReference(result);

            if (result != null && result.product != null) {
                this.pEan = result.product.getPlaybackEan();
            }

            return this;
        }

        @Override
        @NonNull
        public String toString() {
            // For example, with EAN 123 and no result yet this yields "ean=123 pEan=null "
            // followed by an empty title.
            return "ean=" + ean + " pEan=" + getPEan() + " " + getProductTitle();
        }
    }

    /**
     * Created in onCreateView and nulled in onDestroy; callbacks that may arrive later check for
     * null first.
     */
    private ProductHolder productHolder;

    public ProductDetailsPagerFragment() {
        needToShowTitleFirst = false;
        paused = false;
        loadResult = null;
        loadTask = null;
        // Main-looper handler: the content observer delivers onChange on it and posts the delayed
        // refresh to it.
        handler = new Handler(Looper.getMainLooper());
        contentObserver = null;
        productHolder = null;
        detailsView = null;
        instoreReceiver = new InstoreReceiver();
        bookEan = null;
        menuHelper = new ProductDetailsMenuManager();
        menuState = new ProductDetailsOptions();
        // The delayed refresh goes through refreshIfAttached, so a fragment that is being removed
        // does not start a reload.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                refreshIfAttached();
            }
        };

        // Passed to the view in onCreateView and detached again in onDestroy.
        actionListener = new ProductDetailsView.ProductActionListener() {
            @Override
            public void onSharePressed(String ean, String description) {
            }

            // The menu is rebuilt only when the selected EAN matches the host's getEan; null or
            // empty EANs are ignored.
            @Override
            public void onItemSelected(String ean) {
                final ProductDetailsHost host = getHostActivity();

                if (host != null && !TextUtils.isEmpty(ean)) {
                    if (ean.equals(host.getEan())) {
                        updateMenuState();
                    }
                }
            }

            @Override
            public void onWishlistToggled(String ean, ProductModel product, boolean wishListed) {
                // Not used.
            }

            // Scroll progress from the view is forwarded unchanged to the host as download
            // progress; it is dropped when detached.
            @Override
            public void onScrolled(int progress) {
                final ProductDetailsHost host = getHostActivity();

                if (host != null) {
                    host.setDownloadProgress(progress);
                }
            }
        };
    }

    /**
     * Skips the reload when the fragment is being removed; otherwise it starts a profile-data
     * reload.
     */
    private void refreshIfAttached() {
        if (!isRemoving()) {
            reloadProduct();
        }
    }

    /**
     * First load after view creation; any earlier task is cancelled so that only one callback
     * updates loadResult.
     */
    private void startLoad() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new GetProfilesDataTask(NookApplication.getMainContext(), null) {
            @Override
            protected void onPostExecute(ProfilesData result) {
                final FragmentActivity activity = getActivity();

                // When detached, the result is neither stored nor cleared, and loadResult keeps
                // its earlier value.
                if (activity == null) {
                    return;
                }

                final GetProfilesDataTask.ProfilesData old = loadResult;
                final ProductDetailsHost host = getHostActivity();

                // A result that arrives while the fragment is being removed, or while there is no
                // host, is discarded by clearing its lists, so loadResult still points at the old
                // object.
                if (isRemoving() || (host == null)) {
                    result.clearLists();
                } else {
                    loadResult = result;
                    // The observer is registered only after the first accepted load, so profile
                    // changes before that point do not trigger reloads.
                    registerObserver();
                    refreshProductDetails();
                    // Read here rather than captured earlier; onCreateView sets bookEan before
                    // calling startLoad.
                    String ean = bookEan;
                    // Pending cloud context data is moved into the shared map and then cleared at
                    // its source, so each batch is copied once.
                    if (!AnalyticsManager.getCloudContextData().isEmpty()) {
                        analyticsContext.putAll(AnalyticsManager.getCloudContextData());
                        AnalyticsManager.getCloudContextData().clear();
                    }
                    AnalyticsManager.reportProductDetailViewed(analyticsContext);
                    AnalyticsManager.getInstance().pdpData.setStartTime();

                    // If the product result has not arrived yet, these fields are left alone and
                    // onProductLoaded fills them when the product loads.
                    if (productHolder != null) {
                        final ProductModel product = productHolder.getProduct();
                        if (product != null) {
                            final AnalyticsManager.PDPData pdpData = AnalyticsManager.getInstance().pdpData;
                            pdpData.productType = product.getFormat();
                            pdpData.mEan = ean;
                            pdpData.mSampleEan = product.getPartEan();
                            pdpData.mProductTitle = product.getTitle();
                            pdpData.mProductAuthor = product.getBrand();
                            pdpData.mProductNarrator = product.getTrailerUrl();
                            pdpData.mProductPublisher = product.getFullTitle();
                            // Marked "Yes" only when the raw price is above zero; nothing here
                            // resets it, so a value set earlier stays.
                            if (product.getRawPrice() > 0) {
                                pdpData.mStrikeThroughPrice = "Yes";
                            }
                            CrashTracker.leaveBreadcrumb("Product Detail Viewed: " + ean);
                        }
                    }
                    menuHelper.fetchShareUrl(activity, ean);
                    updateMenuState();
                }

                // Clears the previous result only when it was actually replaced. Example: old A
                // with new result B accepted clears A; if B was discarded above, loadResult is
                // still A and A is kept.
                if ((old != null) && (old != loadResult)) {
                    old.clearLists();
                }
            }
        };
        loadTask.execute(new Void[0]);
    }

    /**
     * Returns the host activity's sync-in-progress flag, or false when detached; the activity is
     * cast to LcdProductDetailsActivity.
     */
    private boolean isInStoreReady() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        return ((LcdProductDetailsActivity) activity).isSyncInProgress();
    }

    /**
     * Stores the EAN in the arguments bundle so that it is available again when the fragment is
     * recreated.
     */
    public static ProductDetailsPagerFragment newInstance(String ean) {
        final Bundle args = new Bundle();
        args.putString(EAN, ean);
        ProductDetailsPagerFragment pdf = new ProductDetailsPagerFragment();
        pdf.setArguments(args);
        return pdf;
    }

    /**
     * Reload triggered by profile changes: unlike startLoad, it always stores the new result and
     * does no analytics.
     */
    private void reloadProduct() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new GetProfilesDataTask(NookApplication.getMainContext(), null) {
            @Override
            protected void onPostExecute(ProfilesData result) {
                final GetProfilesDataTask.ProfilesData old = loadResult;
                loadResult = result;

                // The view and menu are refreshed only while the observer is registered, so after
                // stopObserving new data is stored without a redraw.
                if (!isRemoving() && (contentObserver != null)) {
                    refreshProductDetails();
                    updateMenuState();
                }

                // The previous result's lists are cleared once the new one has taken its place.
                if (old != null) {
                    old.clearLists();
                }
            }
        };
        loadTask.execute(new Void[0]);
    }

    /**
     * Registers at most one observer; while contentObserver is non-null, further calls do nothing.
     * Passing true also covers changes to descendant URIs of the profile info URI.
     */
    private void registerObserver() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if ((contentObserver == null) && !isRemoving()) {
            contentObserver = new ContentObserver(handler) {
                // Coalesce bursts of changes into one reload after a short delay.
                @Override
                public void onChange(boolean selfChange) {
                    handler.removeCallbacks(refreshRunnable);
                    // Example: changes at 0, 300 and 800 ms each push the refresh back, giving a
                    // single reload about 1800 ms after the first change.
                    handler.postDelayed(refreshRunnable, 1000L);
                }
            };
            activity.getContentResolver().registerContentObserver(ProfileUris.PROFILE_INFO_URI, true, contentObserver);
        }
    }

    /**
     * Needs an attached activity; when detached, the observer stays registered and the field is
     * kept.
     */
    private void unregisterObserver() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (contentObserver != null) {
            activity.getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }

    /**
     * Resets menuState only when a product is available, so without one the previous flags remain;
     * the menu is invalidated whenever the fragment is attached.
     */
    private void updateMenuState() {
        final Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if ((productHolder != null) && (productHolder.getProduct() != null)) {
            menuState.clear();
            final ProductModel product = productHolder.getProduct();

            // Sharing is enabled only for an entitled product that is not an app product, is not
            // socially restricted for the current profile, and passes the application feature
            // check.
            if (product.isEntitled()) {
                final ProfileInfo profileInfo = loadResult != null ? loadResult.currentProfile : null;
                if (!product.isAppProduct() && !CommonLaunchUtils.isSocialRestricted(getActivity(), profileInfo, product) && NookApplication.hasFeature
                        (11)) {
                    menuState.shareEnabled = true;
                }
            }

            // childProfile and ownedOrStandalone are set only when profile data is loaded and the
            // current profile's id is non-zero.
            if ((loadResult != null) && (loadResult.currentProfile.getProfileId() != 0)) {
                menuState.childProfile = loadResult.currentProfile.isChild();

                if (product.isInCollection() || product.isStandalone()) {
                    menuState.ownedOrStandalone = true;
                }
            }
        }
        activity.invalidateOptionsMenu();
    }

    /**
     * Reloads the view through the activity's cloud request service using the current loadResult;
     * it does nothing when detached or before the view exists.
     */
    public void refreshProductDetails() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (detailsView != null) {
            ShopCloudRequestActivity cloudReq = (ShopCloudRequestActivity) activity;
            detailsView.loadProduct(cloudReq.getCloudRequestService(),loadResult, true);
        }
    }

    /**
     * If the current profile is no longer entitled to the product's path, the audiobook player or
     * the reader is closed. A null product or missing profile data does nothing, and any exception
     * is logged and swallowed.
     */
    public void checkEntitlements(ProductModel product) {
        if (product == null) {
            return;
        }

        final ProfileInfo currentProfile = loadResult == null ? null : loadResult.currentProfile;

        try {
            if (currentProfile != null && !Entitlements.isEntitledBlocking(getActivity().getContentResolver(), currentProfile.getProfileId(), product
                    .getPath())) {
                final FragmentActivity activity = getActivity();

                if (product.isAudiobook()) {
                    AudiobooksManager.resetBook(product.getPartId());
                    ((LcdProductDetailsActivity) activity).finishAudiobookPlayer();
                }else{
                    // When the host is not LcdProductDetailsActivity, a finish-reader broadcast is
                    // sent instead.
                    if (activity instanceof LcdProductDetailsActivity) {
                        ((LcdProductDetailsActivity) activity).finishReader();
                    } else {
                        IntentUtils.sendBroadcast(activity, new Intent("com.bn.intent.action.FINISH_READER"));
                    }
                }
            }

        } catch (Exception e) {
            Log.e(TAG, "Error while checking entitlements - ", e);
        }
    }

    /**
     * Closes the reader and any audiobook player and refreshes the view right away, then runs
     * RemoveProductTask; its callback refreshes again only on success.
     */
    @Override
    public void onRemove(final ProductModel product) {
        FragmentActivity activity = getActivity();

        if (activity instanceof LcdProductDetailsActivity) {
            ((LcdProductDetailsActivity) activity).finishReader();
        }

        if (product.isAudiobook()) {
            AudiobooksManager.resetBook(product.getPartId());
            ((LcdProductDetailsActivity) activity).finishAudiobookPlayer();
        }
        refreshProductDetails();
        new RemoveProductTask(product, (success, data) -> {
                    onEntitlementChecked(success, data);
        }).execute(new Void[0]);
    }

    private void onEntitlementChecked(boolean success, Object data) {
        if (success) {
            refreshProductDetails();
        }
    }

    /**
     * Returns false when detached; otherwise it returns the activity's EOB-details-request flag.
     */
    @Override
    public boolean supportsFormatSwitch() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return false;
        }

        return ((LcdProductDetailsActivity) activity).isEobDetailsRequest();
    }

    /**
     * Returns the activity's cloud request service, or null when detached.
     */
    @Override
    public BnCloudRequestClient getShopSession() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return null;
        }

        return ((LcdProductDetailsActivity) activity).getCloudRequestService();
    }

    /**
     * Returns the activity's library actions, or null when detached.
     */
    @Override
    public ProductActionHandler getAccountInfo() {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return null;
        }

        return  ((LcdProductDetailsActivity) activity).getLibraryActions();
    }

    /**
     * Returns null when detached and throws ClassCastException when the activity does not
     * implement ProductDetailsHost.
     */
    private ProductDetailsHost getHostActivity() {
        return (ProductDetailsHost) getActivity();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Log.d(TAG, "onAttach");

        try {
            // Called only to force the host cast at attach time, so a wrong activity type fails
            // early with a descriptive exception.
            getHostActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(getActivity() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the fragment adds its items to the activity's options menu.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Log.d(TAG, "onCreateOptionsMenu");
        menuHelper.setupMenu(getActivity(), menu, inflater);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Returns null and starts no load when detached or without arguments. The order matters:
     * bookEan is set before startLoad because the load callback reads it.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return null;
        }

        if (getArguments() == null) {
            return null;
        }
        bookEan = getArguments().getString(EAN, null);
        startLoad();

        getHostActivity();
        final String mEan = bookEan;
        // A new holder is created for each view, so product results from an earlier view are not
        // carried over.
        productHolder = new ProductHolder(mEan);

        final FrameLayout baseView = new FrameLayout(activity);
        baseView.setBackgroundResource(ColorRes.product_details_background);

        // Receives loadResult as it stands now, which is null on first creation because the load
        // started just above has not finished.
        detailsView = new ProductDetailsView(activity, mEan, loadResult, this);
        detailsView.setNeedToShowTitleInfoFirst(needToShowTitleFirst);
        detailsView.setOnProductLoadedListener(this);
        detailsView.setOnActionListener(actionListener);
        baseView.addView(detailsView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ShopCloudRequestActivity cloudReq = (ShopCloudRequestActivity) activity;
        // Loads right away only when a cloud service exists and the EAN is non-empty; otherwise
        // the first load comes from refreshProductDetails after profile data arrives.
        if (cloudReq.getCloudRequestService() != null && !TextUtils.isEmpty(mEan)) {
            detailsView.loadProductWith(cloudReq.getCloudRequestService(), loadResult, false, true);
        }

        final IntentFilter intentFilter = new IntentFilter("com.lorvoro.lib.shop.action.instore.connected");
        intentFilter.addAction("com.lorvoro.lib.shop.action.instore.disconnected");
        intentFilter.addAction("com.bn.nook.locker.ean.cache.refreshed");
        // Matched by the unregister call in onDestroy.
        IntentUtils.registerReceiver(activity, instoreReceiver, intentFilter);

        return baseView;
    }

    /**
     * Releases the receiver, view listeners, pending load, menu tasks and observer while
     * getActivity can still be used, then clears the lists of the last result.
     */
    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        IntentUtils.unregisterReceiver(getActivity(), instoreReceiver);
        if (detailsView != null) {
            detailsView.cleanup();
            detailsView.setOnProductLoadedListener(null);
            detailsView.setOnActionListener(null);
            detailsView = null;
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        menuHelper.cancelTasks();
        instoreReceiver = null;
        productHolder = null;
        unregisterObserver();

        if (loadResult != null) {
            loadResult.clearLists();
        }
        super.onDestroy();
    }

    /**
     * Cleans up the view but keeps the reference; onDestroy cleans it up again and releases it.
     */
    @Override
    public void onDestroyView() {
        if (detailsView != null) {
            detailsView.cleanup();
        }
        super.onDestroyView();
    }

    /**
     * Returns false when detached or when no product has loaded. Profile items are also passed to
     * the view's button handler. The menu helper runs only when profile data exists, and the view
     * refreshes if it returns true.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return false;
        }

        getHostActivity();
        String ean = bookEan;
        final ProductModel product = productHolder.getProduct();
        if (product == null) {
            Log.e(TAG, "Product shouldn't be null");
            return false;
        }

        final int id = item.getItemId();
        if (((id == ViewIds.submenu_action_profile) || (id == ViewIds.action_profile)) && (ean != null) && (detailsView != null)) {
            detailsView.handleButtonClick(activity.findViewById(ViewIds.action_profile));
        }

        ParcelableProduct parcelableProduct = ParcelableProduct.fromProduct(product);

        boolean refreshDetails = loadResult != null ? menuHelper.onMenuItemSelected(
                item,
                activity,
                ean,
                parcelableProduct,
                loadResult.currentProfile.getProfileId(),
                this)
                : false;

        if (refreshDetails) {
            refreshProductDetails();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Marks the fragment paused first, so broadcasts arriving during the rest of the teardown
        // are ignored.
        paused = true;
        if (detailsView != null) {
            detailsView.onPause();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        super.onPause();
        // Flags onStop to report the page view.
        AnalyticsManager.getInstance().pdpData.mNeedToSendDataFromPause = true;
    }

    /**
     * Applies menuState; before profile data arrives, multiple is false, and product is null when
     * no result is held.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        final ProductModel product = (productHolder != null) ? productHolder.getProduct() : null;
        final boolean multiple = (loadResult != null) ? loadResult.hasMultipleProfiles() : false;
        menuHelper.updateMenu(menu, getActivity(), menuState, multiple, product, isInStoreReady());
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        if (detailsView != null) {
            detailsView.resume();
        }
        super.onResume();
        paused = false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reports at most once per pause, because the flag is cleared before reporting;
     * onProductLoaded also clears it when it reports a new EAN itself.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (AnalyticsManager.getInstance().pdpData.mNeedToSendDataFromPause) {
            AnalyticsManager.getInstance().pdpData.mNeedToSendDataFromPause = false;
            AnalyticsManager.reportProductDetailViewed(analyticsContext);
        }
    }

    /**
     * Ignores results when detached, without a host, or after onDestroy. The host gets each result
     * before the holder does, and the title and menu are updated only for a non-empty EAN.
     */
    @Override
    public void onProductLoaded(String ean, ProductResult result, boolean fromFallback) {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        final ProductDetailsHost host = getHostActivity();

        if (host == null) {
            return;
        }

        if (productHolder == null) {
            return;
        }

        host.setProductDetails(result);
        productHolder.setDetails(result);

        if (!TextUtils.isEmpty(ean)) {
            activity.setTitle(result.product.getTitle());
            updateMenuState();

            final ProductModel bookProduct = productHolder.getProduct();

            if (!fromFallback && (bookProduct != null)) {
                final AnalyticsManager.PDPData pdpData = AnalyticsManager.getInstance().pdpData;

                // Reports only when the EAN differs from the last one recorded, so reloads of the
                // same product do not report twice. Example: recorded "A", loaded "B" reports the
                // session for A, then records B with a new start time.
                if (!ean.equals(pdpData.mEan)) {
                    pdpData.mNeedToSendDataFromPause = false;
                    AnalyticsManager.reportProductDetailViewed(analyticsContext);
                    pdpData.setStartTime();
                    pdpData.productType = bookProduct.getFormat();
                    pdpData.mEan = ean;
                    pdpData.mSampleEan = bookProduct.getPartEan();
                    pdpData.mProductTitle = bookProduct.getTitle();
                    pdpData.mProductAuthor = bookProduct.getBrand();
                    pdpData.mProductNarrator = bookProduct.getTrailerUrl();
                    pdpData.mProductPublisher = bookProduct.getFullTitle();
                    // A part product is "Sample"; otherwise a product in the collection is
                    // "Owned", and anything else is "Not Owned".
                    pdpData.mPDPState = bookProduct.isPart() ? "Sample" : bookProduct.isInCollection() ? "Owned" : "Not Owned";
                    if (bookProduct.getRawPrice() > 0) {
                        pdpData.mStrikeThroughPrice = "Yes";
                    }
                    CrashTracker.leaveBreadcrumb("Product Detail Viewed: " + ean);
                }

                // Browse history is written in the background using the playback EAN and is
                // skipped for standalone products.
                if (!bookProduct.isStandalone()) {
                    ShopProviderHelper.addBrowseHistoryItemsInBackground(activity.getContentResolver(), Collections.singleton(productHolder.getPEan()));
                }

                if (!bookProduct.isStandalone() && !bookProduct.isPart()) {
                    bookProduct.isFree();
                }
            }
        }
    }

    /**
     * After this call, reloadProduct stores data without redrawing, and the next accepted
     * startLoad callback can register a new observer.
     */
    public void stopObserving() {
        unregisterObserver();
    }

    public void setNeedToShowTitleFirst(boolean needToShowTitleFirst) {
        this.needToShowTitleFirst = needToShowTitleFirst;
    }

    /**
     * Does nothing when the view does not exist; otherwise it asks the view to schedule a reload
     * of its reviews.
     */
    public void refreshPurchaseState() {
        if (detailsView != null) {
            detailsView.scheduleReviewsReload();
        }
    }

    /**
     * getEan decides whether a selected EAN rebuilds the menu.
     */
    public interface ProductDetailsHost {
        /**
         * The product-action listener rebuilds the menu only for a selection whose EAN matches
         * this value.
         */
        String getEan();
        /**
         * Receives every loaded result, including fallback ones, before the fragment stores it.
         */
        void setProductDetails(ProductResult details);
        /**
         * Fed from the view's scroll progress.
         */
        void setDownloadProgress(int progress);
    }

    /**
     * Opens details for another EAN through the launch utility and records "PD" as the shop
     * section; it does nothing when detached.
     */
    @Override
    public void onEanSelected(String ean) {
        final FragmentActivity activity = getActivity();

        if (activity == null) {
            return;
        }

        AnalyticsManager.getInstance().pdpData.mShopSection = "PD";
        LaunchUtils.openProductDetailsSimple(activity, ean);
    }

    /**
     * Does nothing without a view; otherwise it forwards to the view's bindProduct with true and
     * 5000L.
     */
    public void scheduleRefresh() {
        if (detailsView != null) {
            detailsView.bindProduct(true, 5000L);
        }
    }

    /**
     * Only pauses the view; the fragment's paused flag and the load task are left unchanged.
     */
    public void resetView() {
        if (detailsView != null) {
            detailsView.onPause();
        }
    }

    /**
     * Assigned in the constructor, so it is never null before onCreateView passes it to the view.
     */
    private ProductDetailsView.ProductActionListener actionListener;

    /**
     * Set from the arguments in onCreateView, and read by the load callback and by menu item
     * handling.
     */
    private String bookEan;
}
