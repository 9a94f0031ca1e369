/*
 * Turns touches on product item views into product actions. onTouch records the pressed view, then
 * feeds the event to a GestureDetector. Its long press and double tap callbacks act on the touch
 * thread. Single taps go to a one-thread executor that picks an action from the product's state
 * and posts most results back to the Activity's UI thread. A shared tap lock, released by a
 * delayed Handler post, lets some open and preview actions through once per delay window. The
 * blocked flag silences all three gestures until it is cleared.
 */
package app.library.recent;

import nook.data.DownloadState;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.productview.ProductItemView;
import com.lorvoro.usage.AnalyticsManager;

import app.library.model.AudiobooksBridge;
import app.cursor.PurchaseDownloadInstallManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ProductTouchListener implements View.OnTouchListener {
    /**
     * One download manager instance shared by every listener. It is used here only to read the
     * download state and progress of audiobooks during click dispatch.
     */
    private static final PurchaseDownloadInstallManager downloadManager =
            PurchaseDownloadInstallManager.getInstance();

    private GestureDetector gestureDetector;
    private ProductActionHandler actions;
    private Context context;
    /**
     * View pressed at the start of the current gesture, or null after a press on a non-product
     * view; every gesture handler reads the product from it.
     */
    private ProductItemView productView;
    /**
     * View last marked activated by selectProductView, so the next selection can deactivate it
     * first.
     */
    private ProductItemView selectedView;
    /**
     * Tap lock flag. It is volatile because single taps take it on the executor thread while the
     * release runs on the Handler's thread.
     */
    private volatile boolean tapAllowed = true;
    /**
     * When true, onLongPress, onSingleTapConfirmed and onDoubleTap do nothing.
     */
    private boolean blocked = false;
    /**
     * Bound to the looper of the thread that constructs the listener, so lock-release posts run
     * there.
     */
    private Handler handler = new Handler();
    /**
     * Single worker thread, so single-tap dispatches run one at a time, in tap order.
     */
    private final ExecutorService executor;

    public ProductTouchListener(Context context, ProductActionHandler actions) {
        this.executor = Executors.newSingleThreadExecutor();
        this.actions = actions;
        this.context = context;
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                if (!ProductTouchListener.this.blocked) {
                    ProductTouchListener.this.handleLongPress();
                }

            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (!ProductTouchListener.this.blocked) {
                    ProductTouchListener.this.handleSingleTap();
                }

                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (ProductTouchListener.this.blocked) {
                    return true;
                }
                ProductModel product;
                // With no pressed view, getProduct throws. That case, like a null product, ends
                // the double tap as consumed with no action.
                try {
                    product = ProductTouchListener.this.productView.getProduct();
                    if (product == null) {
                        return true;
                    }
                } catch (Exception ignored) {
                    return true;
                }

                // A plain product outside selection mode is opened, or previewed if it is on the
                // SD card, at most once per lock window.
                if (!product.isSeries() && !ProductTouchListener.this.productView.isSelectionMode()) {
                    if (ProductTouchListener.tryAcquireTapLock(ProductTouchListener.this)) {
                        if (product.isOnSdCard()) {
                            ProductTouchListener.actionsOf(ProductTouchListener.this).previewProduct(product);
                        } else {
                            ProductTouchListener.actionsOf(ProductTouchListener.this).openProduct(product);
                        }
                    }
                } else {
                    // Series and selection-mode items are queued instead. In selection mode the
                    // pressed view is first made the activated one through clearSelection, which
                    // calls selectProductView.
                    if (ProductTouchListener.this.productView.isSelectionMode()) {
                        ProductTouchListener.clearSelection(ProductTouchListener.this);
                    }

                    ProductTouchListener.actionsOf(ProductTouchListener.this).queueProduct(product);
                }
                return true;
            }
        });
    }

    private void promptDownload(ProductModel product) {
        this.actions.promptDownloadAction(product);
    }

    private void openBook(ProductModel product) {
        this.actions.openBook(product);
    }

    private void openBookWithTitle(ProductModel product) {
        this.actions.openProductTitled(product, (String)null, true);
    }

    private void openProductOptions(ProductModel product) {
        this.actions.openProductOptions(product, (String)null, false, true);
    }

    private void openProductFromDispatch(ProductModel product) {
        this.actions.openProduct(product);
    }

    private void releaseTapLock() {
        this.tapAllowed = true;
    }

    private void selectProductView() {
        if (this.selectedView != null) {
            this.selectedView.setActivated(false);
        }

        if (this.productView != null) {
            this.productView.setActivated(true);
            this.selectedView = this.productView;
        }

    }

    // Lets one action through, then blocks further ones until the delay has passed.
    private synchronized boolean acquireTapLock() {
        if (this.tapAllowed) {
            this.tapAllowed = false;
            Handler tapHandler = this.handler;
            // The release is posted for 10000 ms when EPD mode is on and 3000 ms otherwise. Until
            // it runs, every further call returns false.
            tapHandler.postDelayed(() -> {
                this.releaseTapLock();
            }, EpdUtils.isEnabled() ? 10000L : 3000L);
            return true;
        } else {
            return false;
        }
    }

    /**
     * These static forwarders let the anonymous gesture listener reach instance state and methods.
     */
    static boolean isBlockedNow(ProductTouchListener listener) {
        return listener.blocked;
    }

    static ProductItemView getProductView(ProductTouchListener listener) {
        return listener.productView;
    }

    static ProductActionHandler actionsOf(ProductTouchListener listener) {
        return listener.actions;
    }

    static void clearSelection(ProductTouchListener listener) {
        listener.selectProductView();
    }

    static boolean tryAcquireTapLock(ProductTouchListener listener) {
        return listener.acquireTapLock();
    }

    private void queueProduct(ProductModel product) {
        this.actions.queueProduct(product);
    }

    /**
     * Opens with no title and without starting a download immediately; used for archived app
     * products.
     */
    private void openProductSilently(ProductModel product) {
        this.actions.openProductTitled(product, (String)null, false);
    }

    private void openProductDirect(ProductModel product) {
        this.actions.openProduct(product);
    }

    /**
     * Runs on the executor thread and tests cases in the order written, so the first match wins.
     * Without an Activity context, every branch that posts to the UI thread does nothing.
     */
    private void dispatchProductClick(ProductModel product) {
        Activity activity = this.context instanceof Activity ? (Activity)this.context : null;
        ProductItemView view = this.productView;
        // Read once here, so the branch test and the posted lambda see the same mode even if the
        // view changes before the post runs.
        final boolean selectionMode = view != null && view.isSelectionMode();
        if (!product.isSeries() && !selectionMode) {
            if (product.isArchived()) {
                if (product.isAppProduct()) {
                    if (activity != null) {
                        activity.runOnUiThread(() -> {
                            this.openProductSilently(product);
                        });
                    }
                } else {
                    // showAudioDetail is true for an entitled product whose local file is present,
                    // unless it is an audiobook and the audiobook bridge initializes. It is passed
                    // as the remove argument of openProductOptions.
                    boolean isAudiobook = product.isAudiobook();
                    boolean showAudioDetail = false;
                    if ((!isAudiobook || !AudiobooksBridge.initialize(this.context)) && !product.isAppProduct()
                            && product.isEntitled() && !product.isMissingLocalFile()) {
                        showAudioDetail = true;
                    }

                    if (activity != null) {
                        boolean audioDetail = showAudioDetail;
                        activity.runOnUiThread(() -> {
                            this.openProductWithFlag(product, audioDetail);
                        });
                    }
                }
            } else if (product.isUserOpenable(this.context)) {
                // The lock is taken before the Activity check, so even without an Activity the
                // lock stays held for its delay.
                if (this.acquireTapLock() && activity != null) {
                    activity.runOnUiThread(() -> {
                        this.showProductDetails(product);
                    });
                }
            } else if (product.isDownloadPaused()) {
                // A paused audiobook opens through openBook under the lock when the audiobook
                // bridge initializes; any other paused product prompts for a download action.
                if (AudiobooksBridge.initialize(this.context) && product.isAudiobook()) {
                    if (this.acquireTapLock() && activity != null) {
                        activity.runOnUiThread(() -> {
                            this.openProductFromShelf(product);
                        });
                    }
                } else if (activity != null) {
                    activity.runOnUiThread(() -> {
                        this.promptDownload(product);
                    });
                }
            } else if (product.canShareProduct(this.context)) {
                // For shareable products, audiobooks with the bridge use openBook under the lock,
                // and the rest open with a null title and an immediate download start.
                if (AudiobooksBridge.initialize(this.context) && product.isAudiobook()) {
                    if (this.acquireTapLock() && activity != null) {
                        activity.runOnUiThread(() -> {
                            this.openBook(product);
                        });
                    }
                } else if (activity != null) {
                    activity.runOnUiThread(() -> {
                        this.openBookWithTitle(product);
                    });
                }
            } else if (!product.isEntitled() && product.isArchived()) {
                if (activity != null) {
                    activity.runOnUiThread(() -> {
                        this.openProductOptions(product);
                    });
                }
            } else if (product.isAudiobook() && !product.isMissingLocalFile() && product.isEntitled()) {
                // Entitled audiobooks with a local file continue only while a download is
                // requested or running, or once the manager's progress or the product's own
                // percent is 100. For example, state DOWNLOADING at 40% continues, while any other
                // state at 40% and 40% returns with no action.
                PurchaseDownloadInstallManager manager = downloadManager;
                DownloadState state = manager.getState(product.getPath());
                int progress = manager.getProgress(product.getPath());
                if (state != DownloadState.DOWNLOAD_REQUESTED && state != DownloadState.DOWNLOADING && progress != 100 && product.getDownloadPercent() != 100) {
                    return;
                }

                // With a local path, the audiobook is played straight from this executor thread
                // and the open timer is started. With an empty path, the product is opened on the
                // UI thread instead.
                if (!TextUtils.isEmpty(product.getLocalFilePath())) {
                    ProductUtils.playAudiobook(context, ProductUtils.getParcelableProductByEan(context, product.getPath()));
                    AnalyticsManager.getInstance().audioConsumedData.startAudiobookOpenTimer();
                    AnalyticsManager.getInstance().audioConsumedData.setPreviousScreen("OnProductItemClickListener");
                } else if (activity != null) {
                    activity.runOnUiThread(() -> {
                        this.openProductFromDispatch(product);
                    });
                }
            } else if (activity != null) {
                activity.runOnUiThread(() -> {
                    this.openProductDirect(product);
                });
            }
        } else {
            // Series or selection mode: on the UI thread the view is activated (in selection mode
            // only), then the product is queued.
            if (activity != null) {
                activity.runOnUiThread(() -> {
                    if (selectionMode) {
                        this.selectProductView();
                    }
                    this.queueProduct(product);
                });
            }
        }

    }

    /**
     * showAudioDetail fills the remove parameter. lenders is always null and showLendAll always
     * true here.
     */
    private void openProductWithFlag(ProductModel product, boolean showAudioDetail) {
        this.actions.openProductOptions(product, (String)null, showAudioDetail, true);
    }

    private void showProductDetails(ProductModel product) {
        this.actions.previewProduct(product);
    }

    private void openProductFromShelf(ProductModel product) {
        this.actions.openBook(product);
    }

    /**
     * Runs on the touch thread without the executor. An SD card product that is not an SD card
     * file is previewed under the tap lock, other non-series products show info with no lock, and
     * series are queued. A null view ends the call through the caught exception.
     */
    public void handleLongPress() {
        ProductModel product;
        try {
            product = this.productView.getProduct();
        } catch (Exception e) {
            return;
        }

        if (product != null && product.isOnSdCard() && !product.isOnSdCardFile()) {
            if (this.acquireTapLock()) {
                this.actions.previewProduct(product);
            }
        } else if (product != null && !product.isSeries()) {
            this.actions.showInfo(product);
        } else if (product != null) {
            this.actions.queueProduct(product);
        }

    }

    /**
     * Reads the product on the touch thread, then hands the state checks to the executor. A null
     * view or product drops the tap.
     */
    public void handleSingleTap() {
        ProductModel product;
        try {
            product = this.productView.getProduct();
            if (product == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }

        this.executor.execute(() -> {
            this.dispatchProductClick(product);
        });

    }

    /**
     * Removes every pending post on the handler, including a scheduled lock release, so a held
     * lock stays closed after this call alone.
     */
    public void cancelPendingTaps() {
        this.handler.removeCallbacksAndMessages(null);
    }

    public void resetTouchState() {
        this.cancelPendingTaps();
        // Reopens the lock that cancelPendingTaps may have left closed by removing its release.
        this.tapAllowed = true;
    }

    public void setBlocked(boolean state) {
        this.blocked = state;
    }

    /**
     * Views that are not ProductItemView are ignored, so the previous target is kept.
     */
    public void setProductView(View v) {
        if (v instanceof ProductItemView) {
            this.productView = (ProductItemView)v;
        }

    }

    /**
     * Reads the same flag that setBlocked writes; true while gestures are ignored.
     */
    public boolean isSuppressed() {
        return this.blocked;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each gesture targets the view pressed at its start, and a non-product view clears the
        // target.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!(v instanceof ProductItemView)) {
                this.productView = null;
            } else {
                this.productView = (ProductItemView)v;
            }
        }

        // Returns whatever the detector reports as handled for this event.
        return this.gestureDetector.onTouchEvent(event);
    }

    public ProductActionHandler getActions() {
        return this.actions;
    }
}
