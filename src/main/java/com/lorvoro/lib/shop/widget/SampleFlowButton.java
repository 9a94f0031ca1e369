/*
 * A purchase-style button that shows and runs the sample action for one product: a free sample or
 * trial, reading a downloaded sample, reading in store, or playing an audiobook sample.
 * onProductChanged picks a label from the download state, the locker copy and the local database,
 * and onClick branches on the view's Integer tag. That tag is compared against the same label
 * resource ids that onProductChanged and refreshSampleButton apply. For audiobooks, onClick
 * obtains the shared SamplePlayer, which calls back into refreshSampleButton, startProgressUpdates
 * and handleAudioDeviceLoss as its state changes. Progress reaches the optional
 * SampleActionListener through a Handler loop that runs only while progressHandler is non-null.
 */
package com.lorvoro.lib.shop.widget;

import nook.data.DownloadState;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import app.library.model.AudiobooksManager;
import dialogs.DialogStrings;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import packages.AppPackages;
import messages.MessageStrings;
import app.resources4.DrawableRes2;
import app.resources4.StringResources;
import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.widget.purchase.AbstractPurchaseButton;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.stack.ArchiveTaskExecutor;
import com.lorvoro.lib.shop.productdetails.ProductDetailsUtil;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import java.io.File;

public class SampleFlowButton extends AbstractPurchaseButton {
    /**
     * When true, the button offers read-in-store, the locker lookup key becomes the product path
     * rather than the part EAN, and onProductChanged takes its first branch.
     */
    private boolean readInStore = false;
    /**
     * May stay null; refreshSampleButton skips its progress reset when no listener is set.
     */
    private SampleActionListener listener;
    /**
     * Set only when an audiobook is clicked, so it is null for other products and before the first
     * click.
     */
    private SamplePlayer sampleController;

    /**
     * Non-null only while progress updates may be scheduled; pausing or reaching NO_PLAYER removes
     * the callbacks and clears it.
     */
    private Handler progressHandler;
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop stops on its own once the player is released, because it only reposts
            // itself while a MediaPlayer exists.
            if (sampleController.getMediaPlayer() != null) {
                // Position and duration are in milliseconds, so 15000 of 60000 gives 1500000 /
                // 60000 = 25 percent.
                int percentage = (sampleController.getMediaPlayer().getCurrentPosition() * 100) / sampleController.getMediaPlayer()
                        .getDuration();
                listener.onProgressChanged(percentage);
                // Reposts every 60 s when EpdUtils.isEnabled(), otherwise every second.
                progressHandler.postDelayed(progressRunnable, EpdUtils.isEnabled() ? 1000*60 : 1000);
            }
        }
    };


    public SampleFlowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The lookup key is chosen before onProductChanged runs, because getLockerProduct uses ean in
     * its direct lookup.
     */
    public SampleFlowButton(Context context, ProductModel product, boolean isInStore) {
        super(context, product);
        this.readInStore = isInStore;
        ean = readInStore ? this.product.getPath() : this.product.getPartEan();
        purchaseListener.setIds(this.product.getPartEan());
        onProductChanged();
    }

    /**
     * Nothing happens unless the audio output check passes and feature 65 is present. Both
     * starting and pausing require a network connection; without one, the connect dialog is shown
     * instead.
     */
    private void controlPlayback(boolean start) {
        if (isAudioOutputUnavailable()) {
            Log.e("SampleFlowButton", "Can not play sample as audio output device unavailable");
            showNoAudioOutputDialog();
        } else if (NookApplication.hasFeature(65)) {
            if (NookSystemUtils.isNetworkConnected()) {
                AudiobooksManager.resetAll();
                if (start) {
                    // play() only starts async preparation; once the player is prepared,
                    // SamplePlayer calls startProgressUpdates, which reuses this handler.
                    sampleController.play();
                    progressHandler = new Handler();
                } else {
                    // Callbacks are removed before the handler is dropped, so no queued progress
                    // tick fires after the pause.
                    progressHandler.removeCallbacks(progressRunnable);
                    progressHandler = null;
                    sampleController.pause();
                }
            } else {
                showConnectErrorDialog();
            }
        }
    }

    /**
     * Resumes a paused sample. Unlike controlPlayback, it checks the feature first and never
     * checks the network, since the media is already prepared.
     */
    private void startPlayback() {
        if (NookApplication.hasFeature(65)) {
            if (isAudioOutputUnavailable()) {
                Log.e("SampleFlowButton", "Can not play sample as audio output device unavailable");
                showNoAudioOutputDialog();
            } else {
                progressHandler = new Handler();
                sampleController.resume();
            }
        }
    }

    private void showConnectErrorDialog() {
        NookAlertDialog dialog = new NookAlertDialog.Builder(context)
                .setTitle5(DialogStrings.dialog_error_connect_title)
                .setNegativeButton(DialogStrings.dialog_error_connect_button,
                        (dialog1, which) -> openNetworkSettings(dialog1, which))
                .setPositiveButton(android.R.string.cancel,
                        (dialog1, which) -> onCancelClicked(dialog1, which))
                .setMessage2(context.getString(DialogStrings.dialog_error_connect_msg)).create();

        // A Service has no activity window, so the dialog is given a system-alert window type
        // before it is shown.
        if(context instanceof Service) {
            if (dialog.getWindow() != null) {
                dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            }
        }
        dialog.show();
    }

    private void showNoAudioOutputDialog() {
        NookAlertDialog dialog = new NookAlertDialog.Builder(context)
                .setNegativeButton("OK", (dialog1, which) -> onOkClicked(dialog1, which))
                .setTitle5(StringResources.error)
                .setMessageResource(StringResources.audiobook_play_error_no_audio_output_message).create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private static void onOkClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void onCancelClicked(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private boolean isAudioOutputUnavailable() {
        // Treats the string "None" from the device check as meaning no speaker or headset is
        // available.
        return DeviceUtils.checkListeningDevice(context).equals("None");
    }

    private void openNetworkSettings(DialogInterface dialogFromNetworkDialog, int which) {
        // When EpdUtils.isEnabled(), a custom network action is started with a no-network message.
        // Otherwise wifi settings open, with the flag true when the context is not an Activity.
        // The dialog is dismissed in both cases.
        if (EpdUtils.isEnabled()) {
            context.startActivity(
                    new Intent(AppPackages.OPEN_NETWORK_ACTION).putExtra("extra_message", context.getString(MessageStrings.no_network)));
        } else {
            CommonLaunchUtils.startWifiSettings(context, !(context instanceof Activity));
        }
        dialogFromNetworkDialog.dismiss();

    }

    /**
     * Maps the SamplePlayer state to label, icon and flag. NO_PLAYER gives "play sample",
     * PREPARING_TO_PLAY gives "loading" with the flag false, PLAYING gives "pause" plus an
     * immediate progress value, and PAUSED gives "play".
     */
    public void refreshSampleButton() {
        if (sampleController == null || sampleController.getState() == SamplePlayer.NO_PLAYER) {
            applyStyle(PurchaseButtonStyle.SAMPLE, StringResources.btn_play_sample, DrawableRes2.bn_ic_pdp_play, true, null);

            if (listener != null) {
                // A progress of -1 tells the listener there is no active player; the update loop
                // is stopped at the same time.
                listener.onProgressChanged(-1);
                if (progressHandler != null) {
                    progressHandler.removeCallbacks(progressRunnable);
                    progressHandler = null;
                }
            }
        } else if (sampleController.getState() == SamplePlayer.PREPARING_TO_PLAY) {
            applyStyle(PurchaseButtonStyle.SAMPLE, StringResources.btn_loading, DrawableRes2.bn_ic_pdp_pause, false, null);
        } else if (sampleController.getState() == SamplePlayer.PLAYING) {
            applyStyle(PurchaseButtonStyle.SAMPLE, StringResources.btn_pause, DrawableRes2.bn_ic_pdp_pause, true, null);

            if (sampleController.getMediaPlayer() != null) {
                int percentage = (sampleController.getMediaPlayer().getCurrentPosition() * 100) / sampleController.getMediaPlayer()
                        .getDuration();
                // Pushes progress right away so the listener need not wait for the next scheduled
                // tick.
                listener.onProgressChanged(percentage);
            }
        } else if (sampleController.getState() == SamplePlayer.PAUSED) {
            applyStyle(PurchaseButtonStyle.SAMPLE, StringResources.btn_play, DrawableRes2.bn_ic_pdp_play, true, null);
        }
    }

    /**
     * SamplePlayer calls this once playback has started. The first tick runs after 5 ms, and
     * progressRunnable then reschedules itself.
     */
    public void startProgressUpdates() {
        if (progressHandler == null) {
            progressHandler = new Handler();
        }
        progressHandler.postDelayed(progressRunnable, 5);
    }

    @Override
    public String[] getInterestedEans() {
        // Only the part EAN is reported, even in read-in-store mode where ean holds the path.
        return new String[] { product.getPartEan() };
    }

    @Override
    protected ProductModel getLockerProduct() {

        LockerEanCache cache = LockerEanCache.getInstance();
        ProductModel lockerProduct = null;
        // The inherited locker lookup is used only after the initial sync has completed and the
        // EAN cache holds entries.
        if (NookSystemUtils.isInitialSyncCompleted(context) && !cache.isEmpty()) {
            lockerProduct = super.getLockerProduct();
        } else { // fall back to a direct lookup by EAN
            // The direct lookup returns a product only when it is rentable. Any other hit is
            // activated if needed and discarded, so the result is null.
            lockerProduct = ProductUtils.getParcelableProductByEan(getContext(), ean);
            if (lockerProduct != null) {
                if (lockerProduct.isRentable()) {
                    return lockerProduct;
                } else {
                    if (!lockerProduct.isActivated())
                        lockerProduct.activate();
                    lockerProduct = null;
                }
            }

        }
        return lockerProduct;
    }

    @Override
    public void onProductChanged() {
        // The download state is keyed by part EAN and can be null when the registry has no entry.
        DownloadState state = observerRegistry.getState(product.getPartEan());
        // Non-audiobooks get the SECONDARY style when EpdUtils.isEnabled(); all other cases use
        // SAMPLE.
        PurchaseButtonStyle localSampleStyle = EpdUtils.isEnabled() && !product.isAudiobook() ? PurchaseButtonStyle.SECONDARY : PurchaseButtonStyle.SAMPLE;
        // Precedence matters: read-in-store wins, then in-flight purchase or download states, then
        // audiobook playback state, and only then the locker and database checks.
        if (readInStore) {
            applyStyle(localSampleStyle, StringResources.btn_readinstore, true, null);
        } else if (state == DownloadState.PURCHASE_REQUESTED || state == DownloadState.PURCHASE_SUCCEEDED || state == DownloadState.DOWNLOAD_REQUESTED) {
            applyStyle(localSampleStyle, StringResources.btn_processing, true, null);
        } else if (state == DownloadState.EXTRACTING) {
            applyStyle(localSampleStyle, StringResources.btn_decompressing, true, null);
        } else if (state == DownloadState.DOWNLOADING) {
            applyStyle(localSampleStyle, StringResources.btn_downloading, true, null);
        } else if (state == DownloadState.APP_INSTALLING) {
            applyStyle(localSampleStyle, StringResources.btn_installing, true, null);
        } else if (product.isAudiobook()) {
            refreshSampleButton();
        } else {
            ProductModel lockerProduct = getLockerProduct();

            // With no locker copy on an unprovisioned device, or under profile id 0, ownership is
            // judged from the local database row or a file at the registry path.
            if ((lockerProduct == null)
                    && (!NookSystemUtils.isDeviceProvisioned(context) || ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId() == 0L)) {
                // Check whether this product is already in the user's library or downloaded.
                ProductModel productFromDb = ProductUtils.findProductInDatabase(context, product.getPath());
                if ((productFromDb != null && productFromDb.isUserOpenable(context))
                        || FileUtils2.fileExists(observerRegistry.getFilePath(product.getPartEan()))) {
                    applyStyle(localSampleStyle, StringResources.btn_read_sample, true, null);
                } else {
                    applyStyle(localSampleStyle, StringResources.btn_free_sample, true, null);
                }
                // The database row is activated after its check whether or not it changed the
                // label.
                if (productFromDb != null)
                    productFromDb.activate();
            } else if ((lockerProduct != null && lockerProduct.isInCollection()) || state.isPurchased()) {
                if (product.isAppProduct()) {
                    if (lockerProduct != null && lockerProduct.isUserOpenable(context)) {
                        applyStyle(localSampleStyle, StringResources.btn_open_trial_version, true, null);
                    } else {
                        applyStyle(localSampleStyle, StringResources.btn_download_trial, true, null);
                    }
                } else {
                    if (lockerProduct != null && lockerProduct.isUserOpenable(context) || product != null
                            && product.isUserOpenable(context)) {
                        // The read button is enabled only if the current profile is entitled.
                        applyStyle(localSampleStyle, StringResources.btn_read_sample, ProfileHelper.isCurrentProfileEntitled(context), null);
                    } else {
                        applyStyle(localSampleStyle, StringResources.btn_download_sample, true, null);
                    }
                }
            } else if (product.isAppProduct()) {
                applyStyle(localSampleStyle, StringResources.btn_free_trial, true, null);
            } else {
                applyStyle(localSampleStyle, StringResources.btn_free_sample, true, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        boolean isDeferredSample;
        // The tag holds the resource id of the current action label; a null tag makes the click a
        // no-op.
        Integer actionResId = (Integer) v.getTag();
        Log.d("SampleFlowButton", "onClick: " + actionResId);

        if (product.isAudiobook()) {
            // obtain returns the existing shared player if there is one, so a player created for
            // another button or product is reused as it stands.
            sampleController = SamplePlayer.obtain(this, product);
        }

        if (actionResId == null) {
            return;
        } else if (actionResId == StringResources.btn_free_trial || actionResId == StringResources.btn_free_sample) {
            if (!NookSystemUtils.checkConnectivityOrShowDialog(context))
                return;

            // A free sample needs connectivity. While provisioning is pending, it is also blocked
            // if cellular downloads are restricted.
            if (NookSystemUtils.isDeviceProvisioningPending(context)
                    && NookSystemUtils.isCellularDownloadRestricted(context)) {
                NookSystemUtils.showCellularOffDialog(context);
                return;
            }
            AnalyticsManager.PurchaseData data = AnalyticsManager.getInstance().purchaseData;
            data.values.put("Sample EAN",
                    product.getPartEan());
            // The sample is recorded with a zero price before the purchase flow starts.
            data.setData(product.getPartEan(), product.getBrand(), product.getFullTitle(),
                    product.getTitle(), "$0.0", 0.0F,
                    product.getProductId(), product.getFormat(),
                    product.getCurrencyCode(), product.getPublisherId());
            AnalyticsManager.getInstance().pdpData.mSampleSelected = true;

            CommonLaunchUtils.startPurchase(context, product.getPartEan(), product);

            if (listener != null) {
                // The listener receives the product path through a parameter named ean.
                listener.onSampleAdded(product.getPath());
            }
        } else if (actionResId == StringResources.btn_open_trial_version) {
            Log.d("SampleFlowButton", "Open trial clicked");
            try {
                LaunchUtils.launchProductDefault(context, product);
            } catch (Exception e) {
                Log.e("SampleFlowButton", "onClick", e);
            }
        } else if (actionResId == StringResources.btn_read_sample || actionResId == StringResources.btn_read_deferred_sample) {
            // Only the deferred variant reads the product row from the database; the plain variant
            // opens the bound product.
            isDeferredSample = actionResId != StringResources.btn_read_sample;
            Log.d("SampleFlowButton", "Read Sample clicked: isDefferredSample? " + isDeferredSample);
            ProductModel sampleProduct = null;
            try {
                if (isDeferredSample) {
                    sampleProduct = ProductUtils.findProductInDatabase(context, product.getPath());
                } else {
                    sampleProduct = product;
                }
                // For a deferred sample that is missing or not openable, the downloaded file is
                // opened in the background reader, provided the registry knows its path.
                if (actionResId == StringResources.btn_read_deferred_sample && (sampleProduct == null || !sampleProduct.isUserOpenable(context))) {
                    String filePath = observerRegistry.getFilePath(product.getPartEan());
                    if (!TextUtils.isEmpty(filePath)) {
                        Bundle readerExtras = new Bundle();
                        readerExtras.putString("com.bn.intent.extra.book.ean", product.getPath());
                        ReaderUtils.launchReaderInBackground(context, null, filePath, readerExtras);
                    }
                } else {
                    ReaderUtils.launchReader2(context, sampleProduct);
                }
            } catch (Exception e) {
                Log.e("SampleFlowButton", "onClick", e);
            } finally {
                // Runs in finally so the database row is activated even if launching the reader
                // throws.
                if (isDeferredSample && sampleProduct != null) {
                    sampleProduct.activate();
                }
            }
        } else if (actionResId == StringResources.btn_download_trial || actionResId == StringResources.btn_download_sample) {
            if (!NookSystemUtils.checkConnectivityOrShowDialog(context))
                return;

            // Archived products must be unarchived through a confirm dialog before any download.
            // Otherwise the cellular restriction is checked before opening product details.
            if (product != null && product.isArchived()) {
                NookAlertDialog unarchiveDialog = new NookAlertDialog.Builder(context)
                        .setNegativeButton(StringResources.unarchive, (dialog, which) -> onUnarchiveConfirmed(dialog, which))
                        .setPositiveButton(StringResources.cancel_label, (dialog, which) -> onUnarchiveCancelled(dialog, which))
                        .setTitle5(StringResources.unarchive_item_title)
                        .setMessageResource(StringResources.unarchive_item_warning_message).create();
                unarchiveDialog.setCanceledOnTouchOutside(false);
                unarchiveDialog.show();
            } else {
                if (NookSystemUtils.isCellularDownloadRestricted(context)) {
                    NookSystemUtils.showCellularOffDialog(context);
                } else {
                    NookSystemUtils.openProductDetails(getContext(), product.getPartEan(), product);
                }
            }
        } else if (actionResId == StringResources.btn_readinstore) {
            // If the locker item is no longer in store, the button falls back to its normal label
            // and a toast is shown.
            if (InStoreUtils.isLockerItemInStore(product)) {
                if (!NookSystemUtils.checkConnectivityOrShowDialog(context))
                    return;
                // The locker cache maps the product path to a local file path; a null value or a
                // missing file leads to the terms screen.
                String fp = LockerEanCache.getValue(product.getPath());
                Log.d("SampleFlowButton", "Read in store file path: " + fp);

                try {
                    if (fp == null || !new File(fp).exists()) {
                        // A read-in-store request is sent only when the cache has no entry for
                        // this path. The terms screen opens either way.
                        if (!LockerEanCache.containsEan(product.getPath())){
                            LockerEanCache.remove(product.getPath());
                            CloudHandler.readInStore(context, product.getPath(), product.getChapterCount()*60L, InStoreUtils.getInStoreId() );
                        }
                        Log.d("SampleFlowButton", "File does not exist! Launching ReaderInStore TOC");
                        LaunchUtils.openReadInStoreTerms(context, product);
                    } else {
                        Log.d("SampleFlowButton", "Launching ReaderInStore");
                        // A copy of the product receives the cached local file path, so the reader
                        // opens that file.
                        ParcelableProduct p = ParcelableProduct.fromProduct(product);
                        p.setLocalFilePathRaw(fp);
                        ReaderUtils.launchReaderInStore(context, p);
                    }
                } catch (Exception e) {
                    Log.e("SampleFlowButton", "onClick", e);
                }
            } else {
                readInStore = false;
                onProductChanged();
                SafeToast.makeText(context, "Sorry, you are not in ExampleBooks store.", Toast.LENGTH_LONG).show();
            }
        } else if (actionResId == StringResources.btn_installing) {
            ProductDetailsUtil.startInstallation(context, ean);
        } else if (actionResId == StringResources.btn_play_sample) {
            controlPlayback(true);
        } else if (actionResId == StringResources.btn_pause) {
            controlPlayback(false);
        } else if (actionResId == StringResources.btn_play) {
            startPlayback();
        }

    }

    /**
     * Dismisses the dialog first, then queues the download through the shared archive executor.
     */
    private void onUnarchiveConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        ArchiveTaskExecutor.Companion.getInstance().download(getContext(), product, null, true, null);
    }

    private static void onUnarchiveCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @Override
    public void onDetachedFromWindow() {
        // Releasing also clears SamplePlayer's shared instance, so the next obtain builds a fresh
        // player bound to the current button.
        if (sampleController != null) {
            sampleController.release();
        }

        super.onDetachedFromWindow();
    }


    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            // Losing window focus stops and releases an audiobook sample rather than pausing it.
            if (product.isAudiobook() && sampleController != null) {
                sampleController.release();
            }
        }
    }

    /**
     * Progress runs from 0 to 100 while playing, and is -1 when no player exists.
     */
    public interface SampleActionListener {

        void onProgressChanged(int progress);

        void onSampleAdded(String ean);
    }

    public void setOnActionListener(SampleActionListener listener) {
        this.listener = listener;

    }

    /**
     * Called by SamplePlayer's headset receiver on plug or Bluetooth connection changes. Playback
     * is paused only when the device check finds no output.
     */
    public void handleAudioDeviceLoss() {
        if (isAudioOutputUnavailable()) {
            Log.e("SampleFlowButton", "Can not play sample as audio output device unavailable");
            showNoAudioOutputDialog();
            sampleController.pause();
        }
    }
}
