/*
 * A background service shows a product panel inside the reader's layout. onStartCommand reads the
 * show_pdp and preload extras and routes to showPdp or hidePdp. showPdp picks a product from one
 * of these sources: intent extras, a cached product, a database lookup, a sideload keyword search
 * or a cloud fetch. bindProduct then puts a ProductView2 and a close button into the container
 * from getReaderLayout, which subclasses override together with getReaderActivity. Requests that
 * arrive before the cloud client connects are flagged and replayed by resumePendingRequests. A
 * purchase-state listener broadcasts sticky-changed intents, reopens the reader after a download
 * and announces purchases of borrowed books.
 */
package com.lorvoro.lib.shop.common;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.app.Activity;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.cloud.tasks.ListTaskController;
import app.cursor.PurchaseDownloadInstallManager;
import app.cursor.SearchParams;
import app.cloud2.FailureResult;
import app.resources4.AnimationRes;
import app.resources4.BooleanRes;
import app.resources4.ColorRes;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.product.AbstractGetProductTask;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.reader.activities.ReaderActivity;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.ReaderUtils;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;
import com.lorvoro.usage.AnalyticsManager;

import com.bn.cloud.CloudApi.BnCloudServiceException;
import debug.DebugConfig;

import java.util.NoSuchElementException;
import java.util.Set;

public class MiniPDPService extends Service implements BnCloudRequestClient.ServiceListener {
    private BnCloudRequestClient cloudService;
    private AbstractGetProductTask.ProductResult taskCallback;
    private ProductModel product;
    private ProductView2 productView;
    /**
     * Set when a fetch is requested before a cloud client exists; resumePendingRequests runs the
     * fetch for bookEan and clears the flag.
     */
    private boolean needsFetch = false;
    /**
     * Same deferral as needsFetch, but for the sideload keyword search.
     */
    private boolean needsSideloadSearch = false;
    private FrameLayout container;
    private WindowManager windowManager;
    private ImageView closeButton;
    // Set once the cloud client is released; results of running tasks are then dropped.
    private boolean closing = false;
    /**
     * EAN the panel was opened for; it is the key checked by isInExcludeList and the EAN fetched
     * from the cloud.
     */
    private String bookEan;
    /**
     * Path of the product picked by the sideload search, the only place it gets a value. It is
     * emptied on each sideload request and after that product's download succeeds, and while it is
     * non-empty a finished download relaunches the reader.
     */
    private String lastShownEan;
    private String sideloadKeyword;
    private ParcelableProduct sideloadProduct;
    /**
     * Taken from the pos_y extra (default 0) and applied as the container's top margin at the next
     * bind.
     */
    private int topOffsetY;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    /**
     * True from a completed bind until hidePdp. While it is true, showPdp ignores new show
     * requests.
     */
    private boolean showing = false;
    /**
     * Copied from the show_pdp extra on each start. A fetched product is bound at once only if
     * this or preload is true; otherwise it is cached.
     */
    private boolean showRequested = false;
    private boolean preload = false;
    /**
     * Set after PURCHASE_FAILED, so the next show fetches fresh data instead of binding the
     * intent's product. It is reset once that fetch is started or deferred.
     */
    private boolean forceRefresh = false;
    /**
     * Last product bound or fetched while not showing. showPdp reuses it when its path equals the
     * requested book EAN.
     */
    private ProductModel cachedProduct;
    /**
     * Sent as extra_product on a cover click when no sideload product is held.
     */
    private ParcelableProduct deferredProduct;
    /**
     * Shared purchase/download tracker that the state listener registers with after each bind.
     */
    private static final PurchaseDownloadInstallManager stateTracker = PurchaseDownloadInstallManager.getInstance();
    // A borrowed book was bought; the purchase is announced once its download has finished.
    private boolean stickyPending = false;

    private class GetProductAndBindViewTask extends AbstractGetProductTask {
        private GetProductAndBindViewTask(Context context, BnCloudRequestClient cloudService, String ean, AbstractGetProductTask.ProductResult taskCallback) {
            super(context, cloudService, ean, taskCallback);
            if (DebugConfig.enabled) {
                Log.d("MiniPDPService", "GetProductAndBindViewTask(" + this + "): ean = " + ean);
            }
        }

        /**
         * Converts the fetched product to a ParcelableProduct and releases the raw result before
         * the closing check, so the result is freed even when it is dropped. A null or
         * non-rentable conversion leaves the previous product field untouched, and that value is
         * then bound or cached.
         */
        @Override
        protected void onPostExecute(AbstractGetProductTask.ProductResult result) {
            ProductModel purchasableProduct = null;
            try {
                purchasableProduct = ParcelableProduct.fromProduct(result.product);
            } catch (Exception ex) {
                Log.w("MiniPDPService", "create ParcelableProduct failed: " + ex);
            }
            result.release();
            if (!MiniPDPService.this.closing && !isCancelled()) {
                if (purchasableProduct == null || !purchasableProduct.isRentable()) {
                    Log.i("MiniPDPService", "GetProductAndBindViewTask(" + this + "): Cannot get vaild PurchasebaleProduct");
                } else {
                    MiniPDPService.this.product = purchasableProduct;
                }
                // Binds now when a show or preload is pending; otherwise it only caches, and a
                // later showPdp with a matching EAN binds from the cache. bindProduct just logs if
                // the product is null.
                if (MiniPDPService.this.showRequested || MiniPDPService.this.preload) {
                    MiniPDPService.this.bindProduct(MiniPDPService.this.product);
                } else {
                    MiniPDPService.this.cachedProduct = MiniPDPService.this.product;
                }
            }
        }
    }

    /**
     * Handles the keyword search results for sideloaded books by binding the first rentable result
     * that is not already held locally as rentable.
     */
    private class SideloadSearchTask extends ListTaskController {
        public SideloadSearchTask(BnCloudRequestClient svc, SearchParams sParams, ContentResolver provider) {
            super(svc, sParams, provider);
        }

        /**
         * Only onCursorLoaded acts; the start, data-loaded and finish callbacks do nothing.
         */
        @Override
        protected void onLoadStarted() {
        }

        @Override
        protected void onDataLoaded(FailureResult result) {
        }

        @Override
        protected void onLoadFinished() {
        }

        @Override
        protected void onCursorLoaded(Cursor c) {
            // moveToFirst returns false on an empty or null-guarded cursor, so nothing is bound
            // and the cursor is only closed.
            if (c != null && c.moveToFirst()) {
                do {
                    ProductModel p = ProductUtils.getCachedProduct(c, c.getPosition());
                    // A cached model that is not a ParcelableProduct is swapped for the parcelable
                    // one looked up by its path, and the cached model is activated first.
                    if (!(p == null || (p instanceof ParcelableProduct))) {
                        ProductModel tempP = ProductUtils.getParcelableProductByEan(MiniPDPService.this, p.getPath());
                        p.activate();
                        p = tempP;
                    }
                    // Inside a do-while, continue jumps to the moveToNext condition, so unusable
                    // rows are skipped without ending the loop.
                    if (p == null) {
                        continue;
                    }
                    Log.i("MiniPDPService", "related product p = " + p.getTitle());
                    if (p.isRentable() && !TextUtils.isEmpty(p.getPath())) {
                        // A rentable local copy with the same path means the book is already
                        // owned, so the scan moves to the next row.
                        ProductModel localPProduct = ProductUtils.getProductByEan(MiniPDPService.this, p.getPath());
                        if (localPProduct != null && localPProduct.isRentable()) {
                            Log.i("MiniPDPService", p.getTitle() + " is purchased");
                            localPProduct.activate();
                        } else {
                            MiniPDPService.this.product = p;
                            MiniPDPService.this.lastShownEan = p.getPath();
                            MiniPDPService.this.bindProduct(p);
                            // Stops at the first result that can be bound, so at most one product
                            // is shown per search.
                            break;
                        }
                    }
                } while (c.moveToNext());
            }
            // The cursor is closed here whether or not a product was bound.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
    }

    /**
     * Its ids are set to the bound product's path in bindProduct, so it reacts to that book's
     * purchase and download states.
     */
    private final SelectionListener purchaseStateListener = new SelectionListener() {
        @Override
        public void onStateUpdate(String ean, DownloadState state) {
            Log.i("MiniPDPService", "onStateChanged: ean=" + ean + " state=" + state);
            // A purchase request makes the panel sticky and marks the analytics purchase as coming
            // from the mini PDP.
            if (state == DownloadState.PURCHASE_REQUESTED) {
                Intent intent = new Intent("com.lorvoro.lib.shop.action.mini_pdp_sticky_changed");
                intent.putExtra("com.lorvoro.lib.shop.action.mini_pdp_sticky", true);
                IntentUtils.sendBroadcast(MiniPDPService.this, intent);
                AnalyticsManager.getInstance().purchaseData.isMiniPDP = true;
            } else if (state == DownloadState.PURCHASE_FAILED || state == DownloadState.DOWNLOAD_FAILED || state == DownloadState.DOWNLOAD_SUCCEEDED) {
                Intent intent = new Intent("com.lorvoro.lib.shop.action.mini_pdp_sticky_changed");
                intent.putExtra("com.lorvoro.lib.shop.action.mini_pdp_sticky", false);
                IntentUtils.sendBroadcast(MiniPDPService.this, intent);
                // Only a product picked by the sideload search has a non-empty lastShownEan. After
                // its download succeeds, the reader opens on it and both fields are cleared.
                if (!TextUtils.isEmpty(MiniPDPService.this.lastShownEan) && state == DownloadState.DOWNLOAD_SUCCEEDED) {
                    ReaderUtils.launchReader2(MiniPDPService.this, MiniPDPService.this.product);
                    MiniPDPService.this.lastShownEan = "";
                    MiniPDPService.this.product = null;
                } else if (state == DownloadState.PURCHASE_FAILED) {
                    MiniPDPService.this.forceRefresh = true;
                }
                // Runs after the block above. When that block cleared product, the check fails
                // here, so the borrowed-book broadcast goes only to products that did not come
                // from the sideload search.
                if (MiniPDPService.this.shouldStickAfterDownload(state)) {
                    stickyPending = false;
                    MiniPDPService.this.notifyBorrowedBookPurchased(product.getPath());
                }
            } else if (DownloadState.PURCHASE_SUCCEEDED == state && MiniPDPService.this.product != null && MiniPDPService.this.product.isBorrowed()) {
                stickyPending = true;
            }
        }

        @Override
        public void onCountChanged(String ean, int i) {
        }
    };

    /**
     * Reads the string set "list" from the private "minipdp_list" preferences. A missing set means
     * nothing is excluded.
     */
    private boolean isInExcludeList() {
        Set<String> borrowedBooks = getSharedPreferences("minipdp_list", Context.MODE_PRIVATE).getStringSet("list", null);
        if (borrowedBooks != null) {
            return borrowedBooks.contains(this.bookEan);
        }
        return false;
    }

    /**
     * All four conditions must hold: for example, a borrowed product with stickyPending true but
     * state DOWNLOAD_FAILED returns false.
     */
    private boolean shouldStickAfterDownload(DownloadState state) {
        return state == DownloadState.DOWNLOAD_SUCCEEDED && this.product != null && this.product.isBorrowed() && this.stickyPending;
    }

    private void notifyBorrowedBookPurchased(String ean) {
        Log.d("MiniPDPService", "notify borrowed book purchased, ean = " + ean);
        Intent intent = new Intent("com.bn.nook.reader.action.borrowed_book_purchased");
        intent.putExtra("com.bn.intent.extra.book.ean", ean);
        IntentUtils.sendBroadcast(this, intent);
    }

    /**
     * closing is raised before the release, so tasks that finish later drop their results. The
     * field is nulled in finally even if release throws.
     */
    private void releaseCloudService() {
        this.closing = true;
        if (this.cloudService != null) {
            try {
                this.cloudService.release();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.cloudService = null;
            }
        }
    }

    /**
     * Synchronized with bindProduct and hidePdp, so show, bind and hide do not interleave on the
     * shared view state.
     */
    private synchronized void showPdp(Intent intent) {
        if (DebugConfig.enabled) {
            Log.d("MiniPDPService", "show: " + this.showing);
        }
        // Stored even when the request is then ignored because the panel is showing; the next bind
        // uses it.
        this.topOffsetY = intent.getIntExtra("pos_y", 0);
        if (!this.showing) {
            // The ProductView2 is created once, from the reader activity present at the first
            // show, and is reused by later binds.
            if (this.productView == null) {
                if (getReaderActivity() == null) {
                    Log.w("MiniPDPService", "ReaderActivity not valid, Reader may have exited!!");
                    return;
                }
                this.productView = new ProductView2(getReaderActivity(), this.container, ProductView2.ProductMix.MIXED, 12);
            }
            String deferredEan = intent.getStringExtra("deferred_ean");
            // Set to false when the product's list price cannot be read, which forces a cloud
            // fetch instead of a direct bind.
            boolean hasProductCanRead = true;
            this.sideloadProduct = null;
            this.sideloadKeyword = intent.getStringExtra("sideload_keyword");
            // Source priority: a sideload keyword first, then a deferred EAN, then the product
            // extra (or the cached product).
            if (!TextUtils.isEmpty(this.sideloadKeyword)) {
                Log.i("MiniPDPService", "mSideloadKeyword = " + this.sideloadKeyword);
                this.bookEan = intent.getStringExtra("com.bn.intent.extra.book.ean");
                this.sideloadProduct = (ParcelableProduct) intent.getParcelableExtra("product");
                // Clearing these makes room for a new search result and stops a stale product from
                // being bound.
                this.lastShownEan = "";
                this.product = null;
            } else if (!TextUtils.isEmpty(deferredEan)) {
                Log.i("MiniPDPService", "derferredEan = " + deferredEan);
                // A deferred EAN resolves through the database entry's playback EAN to a store
                // product. If no entry exists, product keeps whatever it held before.
                ProductModel dbProduct = ProductUtils.findProductInDatabase(this, deferredEan);
                this.deferredProduct = (ParcelableProduct) intent.getParcelableExtra("product");
                if (dbProduct != null) {
                    this.product = ProductUtils.getStoreProduct(this, dbProduct.getPlaybackEan());
                }
            } else {
                String ean = intent.getStringExtra("com.bn.intent.extra.book.ean");
                this.deferredProduct = null;
                this.product = (ProductModel) intent.getParcelableExtra("product");
                // The cached product wins over the extra only when its path equals the book EAN
                // extra, for example a cached product for EAN X and a request for X.
                if (!(this.cachedProduct == null || this.cachedProduct.getPath() == null || !this.cachedProduct.getPath().equals(ean))) {
                    Log.i("MiniPDPService", "use cached product");
                    this.product = this.cachedProduct;
                }
                if (this.product != null) {
                    try {
                        this.product.getListPrice();
                    } catch (NoSuchElementException e) {
                        if (DebugConfig.enabled) {
                            Log.d("MiniPDPService", "show: Cannot get the price. " + e.toString());
                        }
                        hasProductCanRead = false;
                    }
                }
            }
            // lastShownEan was emptied above whenever a keyword is present, so in practice this
            // reduces to a non-empty keyword and the exclude-list check.
            if (!TextUtils.isEmpty(this.sideloadKeyword) && TextUtils.isEmpty(this.lastShownEan) && !isInExcludeList()) {
                // Without a client, the search is only flagged;
                // onServiceConnectedBnCloudRequestSvc replays it.
                if (getCloudService() == null) {
                    this.needsSideloadSearch = true;
                } else {
                    searchSideloadRelated();
                }
            } else if (this.product != null && hasProductCanRead && !this.forceRefresh) {
                bindProduct(this.product);
            } else {
                this.bookEan = intent.getStringExtra("com.bn.intent.extra.book.ean");
                if (getCloudService() == null) {
                    this.needsFetch = true;
                } else {
                    new GetProductAndBindViewTask(this, getCloudService(), this.bookEan, this.taskCallback).execute(new Void[0]);
                }
                // Cleared whether the fetch ran now or was deferred, so one failed purchase forces
                // exactly one refetch.
                this.forceRefresh = false;
            }
        }
    }

    /**
     * The previous button is detached first, so repeated binds never stack close buttons in the
     * container.
     */
    private void addCloseButton() {
        if (this.closeButton != null && this.closeButton.getParent() != null) {
            ((ViewGroup) this.closeButton.getParent()).removeView(this.closeButton);
        }
        this.closeButton = new ImageView(this);
        this.closeButton.setImageResource(DrawableRes2.ic_close);
        this.closeButton.setBackgroundResource(ColorRes.half_transparent_white);
        // A click hides the container at once, with no slide-out animation, and drops the current
        // book and product.
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (MiniPDPService.this.container != null) {
                    MiniPDPService.this.container.setVisibility(View.INVISIBLE);
                }
                MiniPDPService.this.bookEan = "";
                MiniPDPService.this.product = null;
            }
        });
        int margins = getResources().getDimensionPixelOffset(DimensionIds.mini_pdp_padding);
        this.closeButton.setPadding(margins, margins, margins, margins);
        int width = getResources().getDimensionPixelOffset(DimensionIds.mini_pdp_close_button_width);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width, Gravity.TOP | Gravity.RIGHT);
        this.container.addView(this.closeButton, params);
        // Visibility comes from a boolean resource; onConfigurationChanged applies it again when
        // the configuration changes.
        this.closeButton.setVisibility(getResources().getBoolean(BooleanRes.mini_pdp_show_close_button) ? View.VISIBLE : View.GONE);
    }

    /**
     * Rejects a null or non-rentable product, an empty path, and an excluded book, logging each
     * case without changing the view.
     */
    private synchronized void bindProduct(ProductModel product) {
        if (product == null || !product.isRentable()) {
            Log.e("MiniPDPService", "bindProduct: product not valid!");
        } else if (TextUtils.isEmpty(product.getPath())) {
            Log.e("MiniPDPService", "product ean not valid");
        } else if (isInExcludeList()) {
            Log.i("MiniPDPService", "this book is in exclude list");
        } else {
            BadgeInfo[] infos = new BadgeInfo[]{new BadgeInfo.BadgeInfoFactory().setHiddenFromShelf().setCancellable().buildFromProduct(product, true)};
            int margins = getResources().getDimensionPixelOffset(DimensionIds.mini_pdp_padding);
            // productView exists here because showPdp creates it before any bind or task it
            // starts.
            this.productView.bind(Boolean.valueOf(false), infos);
            this.productView.setPadding(margins, 0, margins, 0);
            // The reader may have exited; the method then returns before touching any container.
            if (getReaderActivity() == null) {
                Log.w("MiniPDPService", "ReaderActivity not valid, Reader may have exited!");
                return;
            }
            // The container is fetched again on every bind from the subclass hook, so it follows
            // the current reader activity.
            this.container = getReaderLayout();
            if (this.container == null) {
                Log.w("MiniPDPService", "mLayout not valid, Reader may have exited!");
                return;
            }
            this.container.setBackgroundResource(DrawableRes2.reader_frwk_texttools_drpdwn_maxw);
            this.productView.findViewById(ViewIds.cover_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent("com.lorvoro.lib.shop.action.show.details");
                    // The details screen gets the parent EAN. Its product extra is, in order of
                    // preference: the sideload product, the deferred product, or a parcelable copy
                    // of the bound product.
                    intent.putExtra("product_details_ean", product.getParentEan());
                    if (MiniPDPService.this.sideloadProduct != null) {
                        intent.putExtra("extra_product", MiniPDPService.this.sideloadProduct);
                    } else {
                        intent.putExtra("extra_product", MiniPDPService.this.deferredProduct != null ? MiniPDPService.this.deferredProduct : ProductUtils.toParcelableProduct(product));
                    }
                    // A new task is needed to start an activity from a Service.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MiniPDPService.this.startActivity(intent);
                }
            });
            // A view can have only one parent, so the product view is detached from any earlier
            // container before being added.
            if (this.productView.getParent() != null) {
                ((ViewGroup) this.productView.getParent()).removeView(this.productView);
            }
            this.container.addView(this.productView);
            addCloseButton();
            ((ViewGroup.MarginLayoutParams) this.container.getLayoutParams()).topMargin = this.topOffsetY;
            // The top margin set just above comes from pos_y; the cast assumes the container's
            // layout params are MarginLayoutParams.
            this.container.requestLayout();
            this.container.setVisibility(View.VISIBLE);
            this.container.startAnimation(this.slideInAnimation);
            // Marking the panel as showing blocks further showPdp calls until hidePdp runs.
            this.showing = true;
            this.cachedProduct = product;
            // Every caller shown passes this.product itself, so the listener tracks the bound
            // product's path.
            this.purchaseStateListener.setIds(this.product.getPath());
            stateTracker.registerCallback(this, this.purchaseStateListener);
        }
    }

    /**
     * Builds an unsorted search on sideloadKeyword without a total count, with the product-type
     * filter on. Results arrive in SideloadSearchTask.onCursorLoaded, and the method needs a
     * non-null cloud client.
     */
    private void searchSideloadRelated() {
        Log.i("MiniPDPService", "getSideloadRelatedProduct");
        SearchParams params = new SearchParams(SearchParams.SearchType.Search);
        params.setKeyword(this.sideloadKeyword);
        params.setProductType(1);
        params.setShowTotalCount(false);
        params.setProductTypeFilterEnabled(true);
        params.setEnableSort(false);
        new SideloadSearchTask(getCloudService(), params, getContentResolver()).loadAll();
    }

    private synchronized void hidePdp() {
        Log.i("MiniPDPService", "hide mLayout = " + this.container + " mIsShow = " + this.showing);
        // The slide-out starts only if the container is visible. Removing the view and setting it
        // to GONE happen in the animation's end listener, and showing is cleared either way.
        if (this.container != null && this.showing) {
            if (this.container.getVisibility() == View.VISIBLE) {
                this.container.startAnimation(this.slideOutAnimation);
            }
            this.showing = false;
        }
    }

    /**
     * Both animations use the reader application's context. The slide-out end listener hides the
     * container and removes the product view from it.
     */
    private void loadAnimations() {
        this.slideInAnimation = AnimationUtils.loadAnimation(ReaderApplication.getContext(), AnimationRes.minipdp_slide_top_in);
        this.slideInAnimation.setInterpolator(new DecelerateInterpolator());
        this.slideOutAnimation = AnimationUtils.loadAnimation(ReaderApplication.getContext(), AnimationRes.minipdp_slide_top_out);
        this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                if (MiniPDPService.this.container != null) {
                    MiniPDPService.this.container.setVisibility(View.GONE);
                    MiniPDPService.this.container.removeView(MiniPDPService.this.productView);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
    }

    // Runs the requests that came in before the cloud client was connected.
    protected void resumePendingRequests() {
        // Each flag is cleared after its request is issued, so a second connect callback does not
        // repeat it.
        if (this.needsSideloadSearch) {
            searchSideloadRelated();
            this.needsSideloadSearch = false;
        }
        if (this.needsFetch) {
            new GetProductAndBindViewTask(this, getCloudService(), this.bookEan, this.taskCallback).execute(new Void[0]);
            this.needsFetch = false;
        }
    }

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (this.closeButton != null) {
            boolean showCloseButton = getResources().getBoolean(BooleanRes.mini_pdp_show_close_button);
            this.closeButton.setVisibility(showCloseButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // If connect throws, cloudService stays null, and showPdp then only sets the pending
            // flags.
            this.cloudService = BnCloudRequestClient.connect(this, this);
        } catch (BnCloudServiceException ex) {
            ex.printStackTrace();
        }
        this.windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        loadAnimations();
    }

    @Override
    public void onDestroy() {
        // The view is removed directly here rather than left to the slide-out end listener. The
        // cloud client is released last, so tasks still running drop their results.
        Log.i("MiniPDPService", "onDestroy");
        hidePdp();
        if (this.container != null) {
            this.container.removeView(this.productView);
            this.container.setVisibility(View.GONE);
            this.container = null;
        }
        // The held product is activated before the reference is dropped.
        if (this.product != null) {
            this.product.activate();
            this.product = null;
        }
        releaseCloudService();
        super.onDestroy();
    }

    @Override
    public final void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient svc) {
        resumePendingRequests();
    }

    /**
     * Losing the cloud client stops the service and shows a general error dialog.
     */
    @Override
    public final void onServiceDisconnectedBnCloudRequestSvc() {
        stopSelf();
        LaunchUtils.showErrorDialog(this, getString(StringResources.dialog_error_general_title), getString(StringResources.dialog_error_general_msg), 0, "skxpa", null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // A sticky restart can deliver a null intent, in which case nothing is shown or hidden.
        // Each start command overwrites showRequested and preload.
        if (intent != null) {
            this.showRequested = intent.getBooleanExtra("show_pdp", false);
            this.preload = intent.getBooleanExtra("preload", false);
            if (this.showRequested) {
                showPdp(intent);
            } else {
                hidePdp();
            }
        }
        return START_STICKY;
    }

    public final BnCloudRequestClient getCloudService() {
        return this.cloudService;
    }

    /**
     * Default host lookup for a plain ReaderActivity, returning null for any other activity; the
     * reader-specific subclasses override it.
     */
    protected FrameLayout getReaderLayout() {
        if (getReaderActivity() instanceof ReaderActivity) {
            return ((ReaderActivity) getReaderActivity()).getMiniPdpView();
        } else {
            return null;
        }
    }

    /**
     * Hook that subclasses replace so the panel attaches to their own reader activity.
     */
    protected Activity getReaderActivity() {
        return ReaderApplication.getReaderActivity();
    }
}
