/*
 * Renders one product action button and routes its taps. The label, style slot and accessibility
 * text come from the product's download state, locker ownership and purchase kind.
 * updateProductInfo works out the ean and the labels, then calls syncDownloadQueue. That method
 * registers the ids with purchaseListener and calls onProductChanged, which renders through
 * getPdiState, canPurchase and updateLockerState. onClick reads the view tag as a string resource
 * id, the same ids given to applyStyle and setTag, and starts a purchase, details, reader,
 * download, install or confirm flow. The field ean is shared state that taps may replace with an
 * alternate or secondary EAN, and dialog holds the last alert so it can be dismissed.
 */
package com.bn.nook.widget.purchase;

import nook.data.DownloadState;

import android.app.Activity;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;

import app.resources5.StringResources;
import app.resources5.StyleableIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import app.support.FileUtils2;
import debug.DebugConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * A download button that changes to a buy button if the ebook is not
 * yet purchased or that changes to a read button when the ebook is
 * purchased.
 */
public class PurchaseFlowButton extends AbstractPurchaseButton {
    private static final String TAG = "PurchaseFlowButton";

    /**
     * Optional and consulted only at tap time; when it is null, credit purchases skip the
     * zero-credit checks and go straight to the confirm activity.
     */
    private SubscriptionCallback subscriptionCallback;
    /**
     * Computed by updateProductInfo and later passed to applyStyle by onProductChanged; it stays
     * null until the first update.
     */
    private String buttonLabel = null;
    /**
     * Paired with buttonLabel and applied through setContentDescription wherever a buy label is
     * shown.
     */
    private String accessibilityLabel = null;
    /**
     * Changed only through setDetailsMode, which also sets the matching tag. When true outside
     * product details mode, a purchasable item shows View Details in place of a buy label.
     */
    private boolean detailsMode = false;
    /**
     * Tells apart the two null-product renderings: true shows Loading, false shows Not Found. It
     * starts true, resetProduct sets it back to true, and onProductSet clears it.
     */
    private boolean awaitingProduct = true;
    /**
     * When false, resolveButtonSlot moves every PRIMARY request to SECONDARY. Its value comes from
     * the XML attribute (default true) or from setCanUsePrimary.
     */
    private boolean canUsePrimary = true;
    /**
     * When true, audiobooks are sold for cash instead of a credit. This changes the labels, shows
     * the pre-order with a list price, and makes buy taps use the secondary EAN.
     */
    private boolean creditDisabled = false;
    /**
     * The last alert shown by this button. It is dismissed before any pre-order flow starts and
     * when the view is detached.
     */
    private NookAlertDialog dialog;
    /**
     * Optional. When it is null, details taps open the product page directly and buy taps set
     * analytics flags instead of calling back.
     */
    private PurchaseListener listener;

    /**
     * Delegates with creditDisabled set to false, so audiobooks default to credit pricing.
     */
    public PurchaseFlowButton(Context context, ProductModel product, PurchaseListener listener, boolean detailsMode) {
        this(context, product, listener, detailsMode, false);
    }

    public PurchaseFlowButton(Context context, ProductModel product, PurchaseListener listener, boolean detailsMode, boolean creditDisabled) {
        super(context, product);
        // Details mode and creditDisabled must be set before updateProductInfo, which reads both
        // to choose the labels and ean.
        setProductDetailsMode(detailsMode);
        this.listener = listener;
        this.creditDisabled = creditDisabled;
        // updateProductInfo ends by registering ids and rendering, so the button shows its real
        // state as soon as it is constructed.
        updateProductInfo();
    }

    /**
     * Inflation path. No product is processed here, so awaitingProduct stays true and a null
     * product renders as Loading until onProductSet runs.
     */
    public PurchaseFlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                StyleableIds.PurchaseFlowButton, 0, 0);

        try {
            // A missing attribute keeps the PRIMARY slot available. The finally block recycles the
            // TypedArray even if reading it throws.
            canUsePrimary = a.getBoolean(StyleableIds.PurchaseFlowButton_canUsePrimary, true);
        } finally {
            a.recycle();
        }
    }

    /**
     * Displays the pause button when the user is downloading a book
     */
    private void showPauseButton() {
        // Used as the completion callback after a resume tap; the Pause label tells the user that
        // the download is running again.
        applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_pause, true, null);
    }

    /**
     * Opens the wireless settings
     */
    private void openWirelessSettings(DialogInterface dialog, int which) {
        // The second argument is true whenever mContext is not an Activity, so the launcher knows
        // the caller has no activity. The dialog is dismissed after the launch.
        CommonLaunchUtils.startWifiSettings(mContext, !(mContext instanceof Activity));
        dialog.dismiss();
    }

    /**
     * Dismisses the dialog
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        // Handler for the cancel button of the connection dialog.
        dialog.dismiss();
    }

    /**
     * Starts the download transaction for the product manually
     */
    private void startDownload() {
        // Reloads the product by its path into a local variable that shadows the field. Audio
        // content downloads through ArchiveTaskExecutor. Everything else, including a failed
        // lookup where product is null, opens the details page for the field ean.
        ProductModel product = ProductUtils.getParcelableProductByEan(mContext, this.product.getPath());

        if (product != null && product.isAudioContent()) {
            ArchiveTaskExecutor.Companion.getInstance().download(mContext, product, null, true, null);
        } else {
            NookSystemUtils.openProductDetails(mContext, ean, product);
        }
        // Activation runs only when the reload found a product.
        if (product != null) {
            product.activate();
        }
    }

    /**
     * Chooses the label for items that cannot be purchased. A quick path checks the issue cache
     * first; then the locker product decides, in priority order: openable, lent, shareable. If
     * nothing matches, Purchased is shown. Example: a non-app item that is openable but whose
     * profile is neither entitled nor a standalone-allowed profile keeps showPurchased true and
     * ends on Purchased.
     */
    private void updateLockerState() {
        boolean showPurchased = true;
        if (!isProductDetailsMode() && product.isLocallyPlayable()) {
            // Uses the same issue key that updateProductInfo chooses for ean on locally playable
            // items.
            String issueEan = product.isLocallyOwned() ? product.getAlternateTitle() : product.getPath();
            ProductModel searchModel = LockerEanCache.getInstance().getProduct(issueEan);
            if (searchModel != null) {
                // An item counts as openable here only if it has been accessed before, that is,
                // its last-accessed value is nonzero.
                if (searchModel.getLastAccessed() != 0 && searchModel.isUserOpenable(mContext)) {
                    applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_open, true, null);
                    return;
                }
            }
        }

        ProductModel productModel = getLockerProduct();
        if (productModel != null) {
            // A locker item whose last-accessed value is 0 skips every branch and ends on
            // Purchased.
            if (productModel.getLastAccessed() != 0) {
                if (productModel.isUserOpenable(mContext)) {
                    if (product.isAppProduct()) {
                        applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_open, true, null);
                        showPurchased = false;
                    } else if (ProfileHelper.isCurrentProfileEntitled(mContext) || (productModel.isStandalone() &&
                            ProfileHelper.isCurrentProfileAllowed(mContext))) {
                        // The item is purchased and openable, so display the READ button
                        applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_read, true, null);
                        showPurchased = false;
                    }
                } else if (productModel.isLendingActive()) {
                    applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_lent, false, null);
                    showPurchased = false;
                } else if (productModel.canShareProduct(mContext)) {
                    applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_download, true, null);
                    showPurchased = false;
                }
            }

            // Logged after the decision, with each flag that fed it.
            Log.d(TAG, "processPurchasedState(): showPurchased=" + showPurchased +
                    ", isUserOpenable=" + productModel.isUserOpenable(mContext) +
                    ", isLent=" + productModel.isLendingActive() +
                    ", isUserDownloadable=" + productModel.canShareProduct(mContext));
        }

        if (showPurchased) {
            if (detailsMode) {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_purchased, false, null);
            } else {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_purchased, false, null);
            }
        }
    }

    /**
     * Sets the PurchaseFlowButton in Details Mode. The button tag in Details Mode is
     * btn_view_details.
     */
    private PurchaseFlowButton setDetailsMode(boolean detailsMode) {
        // The tag decides which branch onClick takes, so switching modes also switches the tap
        // action. It returns this for chaining.
        this.detailsMode = detailsMode;
        if (this.detailsMode) {
            setTag(StringResources.btn_view_details);
        } else {
            setTag(StringResources.btn_buy);
        }
        return this;
    }

    /**
     * Shows a connection error dialog
     */
    private void showConnectError() {
        // The negative button opens Wi-Fi settings and the positive one only dismisses the dialog.
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(mContext)
                .setTitle5(StringResources.dialog_error_connect_title)
                .setNegativeButton(StringResources.dialog_error_connect_button,
                        (dialog, which) -> openWirelessSettings(dialog, which)
                )
                .setPositiveButton(android.R.string.cancel,
                        (dialog, which) -> dismissDialog(dialog, which)
                )
                .setMessage2(mContext.getString(StringResources.dialog_error_connect_msg));

        NookAlertDialog alertDialog = builder.create();

        // Needed for the alert dialog if the handler is a systemservice
        if (mContext instanceof Service) {
            if (alertDialog.getWindow() != null) {
                // A Service has no activity window, so without the system-alert window type the
                // dialog could not be shown from that context.
                alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        // Kept so that onDetachedFromWindow and later pre-order taps can dismiss it.
        dialog = alertDialog;
        alertDialog.show();
    }

    /**
     * Gets the download state for the product
     *
     * @return the state of the product
     */
    private DownloadState getPdiState() {
        // Audiobooks report state under the secondary EAN first and fall back to the alternate EAN
        // only when that state is STATE_UNKNOWN; other products use ean.
        if (product.isAudiobook()) {
            DownloadState pdiState = observerRegistry.getState(product.getSecondaryEan());
            if (DownloadState.STATE_UNKNOWN == pdiState) {
                pdiState = observerRegistry.getState(product.getAlternateEan());
                return pdiState;
            }
            return pdiState;
        }

        // Non-audiobooks look up the current ean, which an earlier credit or cash tap may have
        // replaced with the alternate or secondary EAN.
        return observerRegistry.getState(ean);
    }

    /**
     * Starts the installation process for the product
     */
    private void startInstallation() {
        // Sends the ean as the com.bn.nook.download.ean extra; delivery is left to
        // IntentUtils.sendIntent.
        Log.d(TAG, "doInstallation: ean = " + ean);
        Intent installIntent = new Intent("com.bn.nook.download.INSTALLATION");
        installIntent.putExtra("com.bn.nook.download.ean", ean);
        IntentUtils.sendIntent(mContext, installIntent);
    }

    /**
     * Opens reader for product
     */
    private void openReader(String ean) {
        // The file path comes from the product, not from the ean argument. The argument only
        // reaches the listener, and only on the launchReader2 path. A missing file takes the
        // simple launch without notifying the listener. Any exception from either launch is logged
        // and shows a long toast.
        String filePath = product.getLocalFilePath();
        Log.d(TAG, "Read purchased item file path: " + filePath);
        try {
            if (FileUtils2.fileExists(filePath)) {
                ReaderUtils.launchReader2(mContext, product);
                if (listener != null) {
                    listener.onReadRequested(ean, product.getFormat());
                }
            } else {
                ReaderUtils.launchReaderSimple(mContext, ean, filePath);
            }
        } catch (Exception e) {
            SafeToast.makeText(mContext, StringResources.error_launch_reader, Toast.LENGTH_LONG).show();
            Log.w(TAG, e);
        }
    }

    /**
     * Sets the product information for the purchase/reading button
     */
    private void updateProductInfo() {
        // ean depends on product kind: locally owned playable items use getAlternateTitle(),
        // other playable items use the path, and parts use the parent EAN.
        if (product.isLocallyPlayable()) {
            ean = product.isLocallyOwned() ? product.getAlternateTitle() : product.getPath();
        } else {
            ean = product.isPart() ? product.getParentEan() : product.getPath();
        }

        // The diagnostics are built only in debug builds, which avoids the string concatenation
        // otherwise.
        if (DebugConfig.DEBUG) {
            Log.d(TAG, "is periodical? " + product.isLocallyPlayable() + ", is subscription? "
                    + product.isLocallyOwned() + ", ean: " + ean + ", product.getEan: " + product.getPath()
                    + ", issue ean: "+product.getAlternateTitle() + ", subscription Ean: " + product.getDownloadEan()
                    + ", productType: " + product.getFormat());
        }

        // Used as the title argument in the accessibility strings.
        String currentTitle = product.getTitle();
        try {
            // The order matters: free wins over every price. Next come the current-issue price,
            // then the audiobook credit, which shows the product id, then the suggested price. For
            // example, a free item that is also locally owned gets the current-edition free label,
            // not a buy label.
            if (product.isFree()) {
                if (product.isLocallyOwned()) {
                    buttonLabel = getContext().getString(StringResources.btn_free_current_edition);
                    accessibilityLabel = String.format(getContext().getString(
                            StringResources.accessibility_free_current_edition), currentTitle);
                } else {
                    buttonLabel = getContext().getString(StringResources.btn_free);
                    accessibilityLabel = String.format(
                            getContext().getString(StringResources.accessibility_free), currentTitle);
                }
            } else if (product.isLocallyPlayable()) {
                String priceText = product.getPriceText(getContext());
                buttonLabel = getContext().getString(StringResources.btn_buy_current_issue,
                        priceText);
                accessibilityLabel = String.format(
                        getContext().getString(StringResources.accessibility_buy_current_issue),
                        currentTitle,
                        priceText);
            } else if (product.isAudiobook() && !creditDisabled) {
                buttonLabel = getContext().getString(StringResources.btn_buy_with_credit, product.getProductId());
                accessibilityLabel = String.format(
                        getContext().getString(StringResources.accessibility_buy_with_credit),
                        product.getProductId());
            } else {
                String suggestedPriceText = product.getSuggestedPriceText(getContext());
                // getBuyForResId is a hook, so subclasses can change the price label while keeping
                // the suggested price text.
                buttonLabel = getContext().getString(getBuyForResId(),
                        suggestedPriceText);
                accessibilityLabel = String.format(
                        getContext().getString(StringResources.accessibility_buy_price),
                        currentTitle,
                        suggestedPriceText);
            }
        } catch (UnsupportedOperationException e) {
            // Reached when a price or label accessor above throws UnsupportedOperationException; a
            // plain Buy label with title-only accessibility text is used instead.
            buttonLabel = getContext().getString(StringResources.btn_buy);
            accessibilityLabel = String.format(getContext().getString(StringResources.accessibility_buy), currentTitle);
        }
        // In product details mode detailsMode is always false. Elsewhere, free catalog items
        // switch ean to the playback EAN, and locally playable or SpecialK9 items show View
        // Details in place of a buy action.
        if (!isProductDetailsMode()) {
            if (product.isCatalog() && product.isFree()) {
                buttonLabel = getContext().getString(StringResources.btn_free);
                // The playback EAN replaces the path-based ean, so registration, state lookups and
                // taps all use it from here on.
                ean = product.getPlaybackEan();
                setDetailsMode(false);
            } else if (product.isLocallyPlayable() || product.isSpecialK9()) {
                if (product.isLocallyOwned()) {
                    // Locally owned items switch to the download EAN when a local EAN exists and
                    // otherwise keep the path.
                    ean = product.hasLocalEan() ? product.getDownloadEan() : product.getPath();
                }
                setDetailsMode(true);
            } else {
                setDetailsMode(false);
            }
        } else {
            setDetailsMode(false);
        }
        // Sync local download queue with product state
        syncDownloadQueue();
    }

    /**
     * Only PRIMARY is ever moved. For example, PRIMARY with canUsePrimary false gives SECONDARY,
     * while SECONDARY is always returned unchanged.
     */
    private PurchaseButtonStyle resolveButtonSlot(PurchaseButtonStyle preferredSlot) {
        if (preferredSlot == PurchaseButtonStyle.PRIMARY && !canUsePrimary) {
            return PurchaseButtonStyle.SECONDARY;
        }
        return preferredSlot;
    }

    /**
     * Opens the uri with ACTION_VIEW; when no activity can handle it, a short toast is shown
     * instead of crashing.
     */
    private void openStoreUrl(Uri uri, DialogInterface dialogInterface, int id) {
        // Open store url in a browser
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SafeToast.makeText(mContext, StringResources.dictionary_activity_not_found_toast, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Unlike dismiss, cancel also runs the dialog's cancel listener before closing it.
     */
    private static void cancelDialogAction(DialogInterface dialog, int id) {
        dialog.cancel();
    }

    /**
     * Registers the product's EANs and refreshes the button state.
     */
    public void syncDownloadQueue() {
        // Audiobook EANs are tracked only when an alternate EAN exists, and the secondary only
        // alongside it; with no alternate EAN nothing is tracked, not even ean.
        if (product.isAudiobook()) {
            // For audiobooks also track the alternate EANs
            List<String> listOfEANs = new ArrayList<>();
            listOfEANs.add(ean);
            if (!TextUtils.isEmpty(product.getAlternateEan())) {
                listOfEANs.add(product.getAlternateEan());
                if(!TextUtils.isEmpty(product.getSecondaryEan())){
                    listOfEANs.add(product.getSecondaryEan());
                }
                // The array keeps the order ean, alternate, secondary. For example, with alternate
                // A and secondary S it is [ean, A, S]; with A and an empty secondary it is [ean,
                // A].
                purchaseListener.setIds(listOfEANs.toArray(new String[0]));
            }
        } else if (ean != null) {
            // A non-audiobook with a null ean registers nothing but is still rendered below.
            purchaseListener.setIds(ean);
        }

        // Runs on every path, so each sync ends with a fresh rendering.
        onProductChanged();
    }

    public PurchaseFlowButton setListener(PurchaseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Marks the button as awaiting, so a null product renders as Loading rather than Not Found.
     */
    public void resetProduct() {
        awaitingProduct = true;
        setProduct(null);
    }

    /**
     * Hook: a subclass that returns false skips the offline dialog on buy taps.
     */
    protected boolean allowsPurchaseFlow() {
        return true;
    }

    @Override
    protected void onProductSet() {
        // Cleared before updateProductInfo, so from now on a null product renders as Not Found
        // instead of Loading.
        awaitingProduct = false;
        updateProductInfo();
    }

    /**
     * Hook for the resource that formats the suggested-price label in updateProductInfo.
     */
    protected int getBuyForResId() {
        return StringResources.btn_buy_for_price;
    }

    @Override
    protected ProductModel getLockerProduct() {
        // Use the locker cache once the initial sync is done, otherwise load the product directly.
        LockerEanCache eanCache = LockerEanCache.getInstance();

        ProductModel productModel;
        // The locker cache is used only after the initial sync and while it holds entries; before
        // that the product is loaded by ean.
        if (NookSystemUtils.isInitialSyncCompleted(mContext) && !eanCache.isEmpty()) {
            productModel = super.getLockerProduct();
        } else {
            productModel = ProductUtils.getProductByEan(getContext(), ean);
            // On the direct-load path a product that is not rentable is activated if needed and
            // then discarded. A null return sends updateLockerState straight to its Purchased
            // fallback.
            if (productModel != null && !productModel.isRentable()) {
                if (!productModel.isActivated()) {
                   productModel.activate();
                }
                productModel = null;
            }
        }

        return productModel;
    }

    /**
     * The checks run in a fixed order: null product, active download, purchase processing,
     * extracting, installing, details mode, not purchasable (locker state), and finally the
     * purchase labels. Each early return keeps later branches from overriding a state in progress.
     */
    @Override
    public void onProductChanged() {
        if (product == null) {
            if (awaitingProduct) {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.loading, false, null);
            } else {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_product_not_found, false, null);
            }
            return;
        }

        final DownloadState pdiState = getPdiState();

        if (pdiState == DownloadState.DOWNLOADING
                || pdiState == DownloadState.DOWNLOAD_PAUSE
                || pdiState == DownloadState.DOWNLOAD_REQUESTED) {
            // When this feature check passes, one Downloading label replaces Pause and Resume, and
            // its result is also passed as the third applyStyle argument.
            boolean noSwipe = NookApplication.hasFeature(44);

            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY),
                    noSwipe ? StringResources.btn_downloading :
                            pdiState == DownloadState.DOWNLOAD_PAUSE ? StringResources.btn_resume :
                                    StringResources.btn_pause, noSwipe, null);
            return;
        }

        if (pdiState == DownloadState.PURCHASE_REQUESTED) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_processing, false, null);
            return;
        }

        if (pdiState == DownloadState.EXTRACTING) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_decompressing, false, null);
            return;
        }

        if (pdiState == DownloadState.APP_INSTALLING) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_installing, true, null);
            return;
        }

        // Purchasable items in details mode show View Details. Items that cannot be purchased
        // still get their locker state, for example Read or Lent.
        if (detailsMode && !isProductDetailsMode()) {
            if (canPurchase(pdiState)) {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_view_details, true, null);
            } else {
                updateLockerState();
            }
            return;
        }

        if (!canPurchase(pdiState)) {
            updateLockerState();
            return;
        }

        // A declined purchase renders as Purchased, with false as the third applyStyle argument.
        if (product.getPurchaseStatus() == ProductModel.purchaseStatusDeclined) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_purchased, false, null);
        } else if (product.isSpecialK9()) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_buy, true, null);
        } else if (LockerEanCache.defaultString.equals(ean)) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_confirm, true, null);
            this.setContentDescription(getContext().getString(StringResources.btn_confirm));
        } else if (product.isMissingLocalFile() || (product.isAudiobook() && product.hasPreview())) {
            if (product.isAudiobook()) {
                if (creditDisabled) {
                    if (product.isMissingLocalFile()) {
                        applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_preorder_with_price, true,
                                getContext().getString(StringResources.btn_preorder_with_price,
                                        product.formatPrice(getContext(), product.getListPrice())));
                    } else {
                        applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_buy, true, buttonLabel);
                        this.setContentDescription(accessibilityLabel);
                    }
                } else if (product.hasPreview()) {
                    applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_preorder_with_credit, true,
                            getContext().getString(StringResources.btn_preorder_with_credit, product.getProductId()));
                } else {
                    applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_buy_with_credit, true, buttonLabel);
                    this.setContentDescription(accessibilityLabel);
                }
            } else {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_preorder, true, null);
            }
        } else if (product.isLocallyPlayable()) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_buy_current_issue, true, buttonLabel);
            this.setContentDescription(accessibilityLabel);
        } else if (product.isAudiobook() && !creditDisabled) {
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_buy_with_credit, true, buttonLabel);
            this.setContentDescription(accessibilityLabel);
        } else {
            // When purchases are blocked, free items still show Buy and priced items show View
            // Details; buttonLabel is passed in both cases.
            if (!isPurchaseBlocked()) {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_buy, true, buttonLabel);
            } else {
                applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY),
                        product.isFree()? StringResources.btn_buy : StringResources.view_details, true, buttonLabel);
            }
            this.setContentDescription(accessibilityLabel);
        }
    }

    @Override
    public void onClick(View v) {
        // The tag must be an Integer resource id; a view without a tag ignores the tap.
        Integer tag = (Integer) v.getTag();
        if (tag == null) {
            return;
        }

        // A profile id of 0 sends every tap except View Details through a restart with redirect,
        // carrying ean, before any tag-specific action runs.
        if (ProfileManager.getCurrentProfileInfo2(mContext.getContentResolver()).getProfileId() == 0
                && tag != StringResources.btn_view_details) {
            NookSystemUtils.restartWithRedirect(mContext, null, false, ean);
            return;
        }

        // Any open dialog is dismissed first, so pre-order flows never stack on top of an older
        // alert.
        if (tag == StringResources.btn_preorder || tag == StringResources.btn_preorder_with_credit ||
                    tag == StringResources.btn_preorder_with_price) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (tag == StringResources.btn_preorder_with_credit) {
                // With zero credits, ACTIVE shows an error, and INACTIVE shows the child-profile
                // notice or the confirmation screen. Any other status does nothing. A null
                // callback skips this check.
                if (subscriptionCallback != null && subscriptionCallback.getCredits() == 0) {
                    if ("ACTIVE".equals(subscriptionCallback.getSubscriptionStatus())) {
                        CommonLaunchUtils.showAudiobookPdpError(mContext, product);
                    } else if ("INACTIVE".equals(subscriptionCallback.getSubscriptionStatus())) {
                        if (ProfileManager.isCurrentChildProfile(mContext)) {
                            CommonLaunchUtils.showKidsSubscriptionDisabled(mContext);
                        } else {
                            CommonLaunchUtils.startAudiobookConfirmationByCaller(mContext, 4);
                        }
                    }
                } else {
                    // Use the alternate EAN for credit purchases
                    if (!TextUtils.isEmpty(product.getAlternateEan())) {
                        // This overwrites ean for good, so later state lookups and clicks use the
                        // alternate EAN until updateProductInfo recomputes it.
                        ean = product.getAlternateEan();
                    }
                    CommonLaunchUtils.startPurchaseConfirmActivity(mContext, ean, product, null, true);
                }
            } else if (product.isRentable()) {
                // Use the secondary EAN for non credit purchases
                if (!TextUtils.isEmpty(product.getSecondaryEan())) {
                    // The secondary EAN replaces ean for good, as the alternate EAN does for
                    // credit purchases. Pre-orders that are not for credit and whose product is
                    // not rentable do nothing.
                    ean = product.getSecondaryEan();
                }
                CommonLaunchUtils.startPurchaseConfirm(mContext, ean, product, null);
            }
        } else if (tag == StringResources.view_details || tag == StringResources.btn_view_details) {
            // Inside product details mode a details tap does nothing, since the user is already on
            // that page.
            if (!isProductDetailsMode()) {
                if (listener != null) {
                    listener.onDetailsRequested(ean, getListPosition(), product.getFormat(),
                            product.getBrand(), product.getTitle(), product.getFullTitle());
                } else {
                    LaunchUtils.openProductDetailsSimple(mContext, ean);
                }
            }
        } else if (tag == StringResources.btn_buy || tag == StringResources.btn_buy_current_issue || tag == StringResources.btn_buy_with_credit) {
            // Disabled at once so that a second tap cannot start a second flow; this method never
            // enables it again.
            v.setEnabled(false);
            // Pottermore products are bought through their store url
            if (product.isSpecialK9()) {
                // The store URL is read from getPrimaryEan. The dialog's negative button opens it,
                // and the positive button or a tap outside cancels.
                String url = product.getPrimaryEan();
                Log.d(TAG, "Pottermore product purchase requested ean: " + ean
                        + ", url: " + url);
                if (!TextUtils.isEmpty(url)) {
                    try {
                        final Uri storeUrl = Uri.parse(url);
                        NookAlertDialog.Builder alertDialogBuilder = new NookAlertDialog.Builder(mContext);
                        alertDialogBuilder.setTitle5(StringResources.pottermore_buy_dialog_title)
                                .setMessage2(getContext().getString(
                                        StringResources.pottermore_buy_dialog_msg, product.getTitle()))
                                .setNegativeButton(StringResources.pottermore_buy_dialog_positive_btn,
                                        (dialogInterface, id) -> openStoreUrl(storeUrl, dialogInterface, id)
                                ).setPositiveButton(android.R.string.cancel,
                                        (dialogInterface, id) -> cancelDialogAction(dialogInterface, id)
                                );
                        final NookAlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.setCanceledOnTouchOutside(true);
                        dialog = alertDialog;
                        alertDialog.show();
                    } catch (Exception e) {
                        Log.e(TAG, "Couldn't parse url for Pottermore product: " + url);
                        SafeToast.makeText(getContext(), StringResources.dialog_error_purchase_declined_title, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Log.e(TAG, "Pottermore product with no url!");
                    SafeToast.makeText(getContext(), StringResources.dialog_error_purchase_declined_title, Toast.LENGTH_LONG).show();
                }
                // This kind of product returns here whatever the outcome, so it never reaches the
                // network check or the purchase listener.
                return;
            }

            // Without a network connection, show the connectivity dialog
            if (!NookSystemUtils.isNetworkConnected() && allowsPurchaseFlow()) {
                showConnectError();
                return;
            }
            // The price is read only as a probe: either exception means that the local product has
            // no price data.
            try {
                // Check for price being unavailable
                product.getListPrice();
            } catch (UnsupportedOperationException | NoSuchElementException e) {
                // No price was available, fall back to the store product
                    Log.d(TAG, "onClick: Cannot get the price. " + e.toString());

                // The store product replaces the field product for the rest of this tap and for
                // later renderings; a null or non-rentable result shows the connection dialog
                // instead.
                ProductModel storeProduct = ProductUtils.getStoreProduct(mContext, product.getPath());
                if (storeProduct == null || !storeProduct.isRentable()) {
                    showConnectError();
                    return;
                } else {
                    product = storeProduct;
                }
            }

            if (listener != null) {
                // Called before any credit or cash EAN swap below, so the listener receives the
                // ean that was in use when the user tapped.
                listener.onPurchaseRequested(ean, getListPosition(),
                        product.getTitle(), product.getFormat(), product.getBrand(), product.getTrailerUrl(), product.getFullTitle());
            } else {
                // Without a listener, record the purchase selection directly
                AnalyticsManager.getInstance().contentConsumedData.mDoesEnterAnotherPage = true;
                AnalyticsManager.getInstance().pdpData.mBuySelected = true;
            }
            // Repeats the pre-order credit logic: zero credits route by subscription status,
            // otherwise the confirm activity opens with the alternate EAN when one exists.
            if (tag == StringResources.btn_buy_with_credit) {
                if (subscriptionCallback != null && subscriptionCallback.getCredits() == 0) {
                    if ("ACTIVE".equals(subscriptionCallback.getSubscriptionStatus())) {
                        CommonLaunchUtils.showAudiobookPdpError(mContext, product);
                    } else if ("INACTIVE".equals(subscriptionCallback.getSubscriptionStatus())) {
                        if (ProfileManager.isCurrentChildProfile(mContext)) {
                            CommonLaunchUtils.showKidsSubscriptionDisabled(mContext);
                        } else {
                            CommonLaunchUtils.startAudiobookConfirmationByCaller(mContext, 4);
                        }
                    }
                } else {
                    // Use the alternate EAN for credit purchases
                    if (!TextUtils.isEmpty(product.getAlternateEan())) {
                        // As with pre-orders, ean keeps the alternate EAN after this, and later
                        // download-state lookups use it.
                        ean = product.getAlternateEan();
                    }
                    CommonLaunchUtils.startPurchaseConfirmActivity(mContext, ean, product, null, true);
                }
            } else {
                // Only cash audiobooks with a secondary EAN switch ean; every other product
                // confirms with the current ean.
                if (product.isAudiobook() && creditDisabled && !TextUtils.isEmpty(product.getSecondaryEan())) {
                    // Use the secondary EAN for cash purchases of audiobooks
                    ean = product.getSecondaryEan();
                }
                CommonLaunchUtils.startPurchaseConfirm(mContext, ean, product, null);
            }
        } else if (tag == StringResources.btn_read) {
            // Reads using the current ean, which may already have been swapped by an earlier
            // purchase tap.
            openReader(ean);
        } else if (tag == StringResources.btn_open) {
            if (product.isAppProduct()) {
                // An app with no open target falls back to the product id cached for ean.
                String bnidStr = product.getOpenTarget();
                if (TextUtils.isEmpty(bnidStr)) {
                    bnidStr = LockerEanCache.getInstance().getProductIdForEan(ean);
                }
                if (listener != null) {
                    listener.onReadRequested(ean, product.getFormat());
                }
                // The listener hears of the open before the app is launched with the ean, the
                // product id and the updatable flag.
                LaunchUtils.launchApp(mContext, ean, bnidStr, product.isUpdatable());
            } else if (product.isLocallyPlayable()) {
                // Locally owned playable items open by alternate title, the same key used for ean
                // and the cache lookup.
                openReader(product.isLocallyOwned() ? product.getAlternateTitle() : product.getPath());
            }
        } else if (tag == StringResources.btn_download) {
            // startDownload reloads the product by its path, so it does not use the field ean for
            // audio content.
            startDownload();
        } else if (tag == StringResources.btn_pause) {
            ProductUtils.resumeDownload(mContext, ean);

            // The label switches to Resume at once, without waiting for a download-state callback.
            applyStyle(resolveButtonSlot(PurchaseButtonStyle.PRIMARY), StringResources.btn_resume, true, null);
        }
        // Begin downloading a product that was paused before
        else if (tag == StringResources.btn_resume) {
            // When offline, the connectivity check shows its own dialog and returns false; on
            // success the callback puts back the Pause label.
            if (NookSystemUtils.checkConnectivityOrShowDialog(mContext)) {
                NookSystemUtils.openProductWithCallback(mContext, ean, product, () -> showPauseButton());
            }
        } else if (tag == StringResources.btn_installing) {
            // A tap on the installing label asks for the installation of the current ean.
            startInstallation();
        } else if (tag == StringResources.btn_confirm) {
            Log.e(TAG, "Confirm Button Clicked " + ean);
            if(NookSystemUtils.checkConnectivityOrShowDialog(mContext)){
                selectEan(false);
                // Analytics are recorded before the purchase starts. product.getListPrice() can
                // throw here, since this branch does not probe it first.
                AnalyticsManager.getInstance().purchaseData.setData(ean, product.getBrand(),
                        product.getFullTitle(),
                        product.getTitle(),
                        product.getSuggestedPriceText(getContext()) ,product.getListPrice(),
                        product.getProductId(), product.getFormat(), product.getCurrencyCode(),
                        product.getPublisherId());
                // After the purchase starts, the listener is told that the buy has completed;
                // without a listener, the PDP buy flag is set instead.
                CommonLaunchUtils.startPurchase(mContext, ean, product);
                if(listener != null) {
                    listener.onBuyCompleted(ean, getListPosition(), product.getTitle());
                }else{
                    AnalyticsManager.getInstance().pdpData.mBuySelected = true;
                }
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Dismissing here stops a dialog from outliving the view that showed it.
        if (dialog != null) {
            dialog.dismiss();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Does not restyle; the new value takes effect at the next applyStyle call through
     * resolveButtonSlot.
     */
    public void setCanUsePrimary(boolean canUsePrimary) {
        this.canUsePrimary = canUsePrimary;
    }

    /**
     * Read at tap time, so setting it after rendering still affects the next credit purchase.
     */
    public void setUserSubscriptionCallback(SubscriptionCallback callback) {
        this.subscriptionCallback = callback;
    }

    /**
     * Uses the same condition that picks the credit label in updateProductInfo and
     * onProductChanged.
     */
    public boolean isCreditPurchase() {
        return product.isAudiobook() && !creditDisabled;
    }

    /**
     * Blocked when purchases are disabled on the device or when the current profile may not shop.
     */
    protected boolean isPurchaseBlocked() {
        return DeviceUtils.purchaseDisabled() || !ProfileHelper.isEntitledToShop(mContext);
    }

    /**
     * Callbacks for analytics and navigation. Each one receives the ean as it stands at the moment
     * of the call, which may already be an alternate or secondary EAN left by an earlier tap.
     */
    public interface PurchaseListener {
        void onPurchaseRequested(String ean, int position, String title, int format,
                String brand, String trailerUrl, String fullTitle);

        void onDetailsRequested(String ean, int position, int format, String brand,
                String title, String fullTitle);

        void onReadRequested(String ean, int format);

        void onBuyCompleted(String ean, int position, String title);
    }

    /**
     * The status is compared only with ACTIVE and INACTIVE, and the credit count only with zero,
     * when a credit purchase is tapped.
     */
    public interface SubscriptionCallback {
        String getSubscriptionStatus();

        int getCredits();
    }
}
