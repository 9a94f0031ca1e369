/*
 * Connects to the cloud request service in onCreate and stores the client when the connected
 * callback arrives. The callback then runs a one-time author last-name backfill and calls the
 * continuePurchase hook. A disconnect or onDestroy releases the client, and a disconnect also
 * shows an error and finishes. onCreate also builds a LibraryProductHandler whose host answers
 * from this activity's cloud client and ShopViewModel. The delete dialog routes its choices either
 * to RemoveProductTask or to the inherited archive task.
 */
package com.lorvoro.lib.shop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import app.library.model.AudiobooksManager;

import com.bn.cloud.CloudApi.BnCloudServiceException;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.app.BuilderDialogFragment;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.lib.library.LibraryApplication;
import com.lorvoro.lib.library.stack.LibraryProductHandler;
import com.lorvoro.view.NookAlertDialog;

import app.cursor.ProductQueryHelper;
import app.cursor.PurchaseDownloadInstallManager;

import app.entitlements.ProfileManager;

import contracts.ListProductUri;

import tb.AudiobookPlayerOverlay;

import app.resources4.StringResources;

import app.support.FileUtils2;

import app.library.recent.ProductActionHandler;
import app.library.recent.RemoveProductTask;
import app.library.recent.TaskCallback;

import java.util.ArrayList;

/**
 * Base class to handle cloud service connection for all NOOK Shop (lib) related activities.
 * Activities should extend this when they need an active, bound cloud request service.
 *
 */
public abstract class ShopCloudRequestActivity extends ShopCommonActivity
        implements BnCloudRequestClient.ServiceListener {

    /**
     * This is null until the connected callback stores it, and null again after
     * releaseCloudService. getCloudRequestService can therefore return null before the connection
     * or after a disconnect.
     */
    private BnCloudRequestClient cloudRequestService;

    protected LibraryProductHandler libraryActions;

    /** Used to access the active, bound instance of the cloud request service. */
    public final BnCloudRequestClient getCloudRequestService() {
        return cloudRequestService;
    }

    public ProductActionHandler getLibraryActions() { return libraryActions; }

    /**
     * The LibraryHost calls this on every getCloudSession, so it sees a client that was connected
     * after onCreate built the handler.
     */
    static BnCloudRequestClient cloudServiceOf(ShopCloudRequestActivity from) {
        return from.cloudRequestService;
    }

    /**
     * Returns the complete list of ean's from the cursor, or <tt>null</tt> if the cursor is empty
     * or <tt>null</tt>
     */
    private ArrayList<String> getNullAuthorLastNameIds() {
        ArrayList<String> eanArray = null;
        String[] projection = { "_id" };
        String selection = "mainAuthorLastName IS NULL";

        Cursor cursor = getContentResolver().query(ListProductUri.CONTENT_URI,
                projection, selection, null, null);

        // Three matching rows give a list of three ids. Zero rows or a null cursor give null
        // rather than an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            eanArray = new ArrayList<>();
            int idColumn = cursor.getColumnIndex("_id");
            boolean result = cursor.moveToFirst();
            while (result) {
                String ean = cursor.getString(idColumn);
                eanArray.add(ean);
                result = cursor.moveToNext();
            }
        }
        // The cursor is closed whether or not it held rows.
        if (cursor != null)
            cursor.close();
        return eanArray;
    }

    /**
     * Keep in cloud removes the item through deleteItem with the caller's callback. The two delete
     * buttons go through runArchiveTask instead, which finishes this activity when done.
     */
    private void onKeepInCloudClicked(
            ProductModel mProduct,
            TaskCallback callback,
            DialogInterface dialog, int which) {
        deleteItem(mProduct, callback);
    }

    private void onDeleteLockerClicked(
            ProductModel mProduct,
            DialogInterface dialog, int which) {
        runArchiveTask(mProduct, this );
    }

    private void onDeleteClicked(
            ProductModel mProduct,
            DialogInterface dialog, int which) {
        runArchiveTask(mProduct, this);
    }

    /**
     * The message is the formatted confirmation, a blank line, then one warning. Sideloaded wins
     * over locker: a sideloaded file gets the sideload warning even if it is in the locker.
     * Sideloaded or not-in-locker items get Delete and Cancel; locker items also get Keep in
     * cloud.
     */
    private Dialog buildDeleteDialog(final ProductModel mProduct,
                                     boolean isSideloadedProduct,
                                     boolean isInLocker,
                                     TaskCallback callback,
                                     BuilderDialogFragment fragment) {
        String message = String.format(getString(StringResources.delete_confirm_message), mProduct.getTitle())
                + "\n\n"
                + (isSideloadedProduct ? (getString(StringResources.delete_sideload_item_warning_txt)) : (isInLocker ? (getString(StringResources.delete_locker_item_warning_txt)) : (getString(StringResources.delete_cloud_item_warning_txt))));
        NookAlertDialog.Builder builder =
                new NookAlertDialog.Builder(this).setMessage2(message);
        builder.setTitle5(StringResources.delete_item_warning_title);
        if (isSideloadedProduct || !isInLocker) {
            builder.setPositiveButton(StringResources.delete,
                (dlg, which) -> {
                    onDeleteClicked(mProduct, dlg, which);
                })
                    .setNegativeButton(StringResources.cancel_label, null);
        } else {
            builder.setNeutralButton(StringResources.delete_locker_item_action_keep_in_cloud,
                    (dlg, which) -> {
                        onKeepInCloudClicked(mProduct, callback, dlg, which);
                    })
                    .setPositiveButton(StringResources.delete,
                        (dlg, which) -> {
                            onDeleteLockerClicked(mProduct, dlg, which);
                        })

                    .setNegativeButton(StringResources.cancel_label, null);
        }
        NookAlertDialog alertDialog = builder.create();
        // setupShowListener is called on the built dialog before it is returned to the fragment
        // that shows it.
        alertDialog.setupShowListener();
        return alertDialog;
    }

    /**
     * Subclasses may override this to give the library handler a status view; the base returns
     * null.
     */
    protected View getStatusView() {
        return null;
    }


    /** Makes sure we disconnect the cloud service. */
    private void releaseCloudService() {
        // A failing release is only logged, and the finally block still clears the field, so later
        // calls do nothing.
        if (cloudRequestService != null) {
            try {
                cloudRequestService.release();
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                cloudRequestService = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed connect is only logged. continuePurchase runs only from the connected
            // callback, so without one no purchase step runs.
            BnCloudRequestClient.connect(this, this);
        }
        catch (BnCloudServiceException e) {
            e.printStackTrace();
        }
        libraryActions = new LibraryProductHandler(this, LibraryApplication.getDao(), PurchaseDownloadInstallManager.getInstance(), new LibraryProductHandler.LibraryHost() {
            @Override
            public BnCloudRequestClient getCloudSession() {
                return cloudServiceOf(ShopCloudRequestActivity.this);
            }

            @Override
            public FragmentActivity getActivity() {
                return ShopCloudRequestActivity.this;
            }

            @Override
            public SharedPreferences getPreferences() {
                // The host supplies no preferences, and several host hooks below are left empty.
                return null;
            }

            @Override
            public void refreshList() {
                // A refresh runs the subclass hook first, then tells the view model that sync
                // completed.
                onBeforeRefresh();
                viewModel.onSyncComplete();
            }

            @Override
            public View getContentView() {
                return getStatusView();
            }

            @Override
            public ProfileManager.ProfileInfo getReadingStatus() {
                return viewModel.getSelectedWishlist();
            }

            @Override
            public void prepareLaunch() {
            }

            @Override
            public boolean isInWishlist() {
                return viewModel.isWishlistMode();
            }

            @Override
            public void showProductDetails(ProductModel productModel) {
            }

            @Override
            public boolean isBannerAllowed() {
                return false;
            }

            @Override
            public void reportLaunchResult(int i, ProductModel productModel) {

            }

            @Override
            public boolean isMetadataEnabled() {
                // Metadata is reported as enabled only while a volume key is held down. Shelf is
                // reported as enabled only while the view model's progress is visible.
                return isVolumeKeyPressed();
            }

            @Override
            public boolean isShelfEnabled() {
                return Boolean.TRUE == viewModel.getProgressVisible().getValue();
            }
        });
    }

    /** Indicates if there is a sync operation going on. */
    public boolean isSyncInProgress() {
        // A null progress value counts as no sync in progress.
        return Boolean.TRUE == viewModel.getProgressVisible().getValue();
    }

    @Override
    protected void onDestroy() {
        releaseCloudService();
        super.onDestroy();
    }

    @Override
    public final void onServiceConnectedBnCloudRequestSvc(BnCloudRequestClient requestService) {
        // The client is stored first because the backfill and continuePurchase below both use it.
        cloudRequestService = requestService;

        // START AUTHORS BACKFILL
        // Backfill to update all past and present book records with author's last name.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext());
        // The backfill runs only when the preference exists and is false. If the key is absent or
        // already true, nothing is fetched.
        if (prefs.contains("pref_authorsync_after_upgrade") &&
                !prefs.getBoolean("pref_authorsync_after_upgrade", false)) {
            // Get all ean's with null author last name:
            ArrayList<String> ids = getNullAuthorLastNameIds();
            // Even with no ids to fetch, the preference below is still set true, so the backfill
            // is attempted only once.
            if (ids != null && ids.size() > 0) {
                // Call fetchProductFromCloud for each ean to backfill update the DB record with author's last name:
                for (String id : ids) {
                    // Each id gets its own cloud fetch; for example, 40 books missing a last name
                    // mean 40 calls.
                    ProductQueryHelper.fetchProductFromCloud(NookApplication.getContext(), id, cloudRequestService);
                }
            }
            // Update preference so next NOOK Shop access we won't make same server calls
            PreferenceManager.getDefaultSharedPreferences(NookApplication.getContext())
                    .edit()
                    .putBoolean("pref_authorsync_after_upgrade", true)
                    .commit();
        }
        // END AUTHORS BACKFILL

        continuePurchase();
    }

    @Override
    public final void onServiceDisconnectedBnCloudRequestSvc() {
        releaseCloudService();
        // A lost connection drops the client, shows the generic error dialog with the tag as
        // given, and closes the activity.
        LaunchUtils.showErrorDialog(this,
                getString(StringResources.dialog_error_general_title),
                getString(StringResources.dialog_error_general_msg),
                0,
                "bcrhf",
                null);
        finish();
    }

    /**
     * Called only after the client is stored and the backfill has run, so subclasses can rely on
     * getCloudRequestService here. Activities with no purchase to go on with leave it empty.
     */
    protected void continuePurchase() {
    }
    /**
     * For an audiobook, the player is closed if it is paused on this part and the book is reset
     * before the removal task runs. The callback receives the task's outcome.
     */
    public void deleteItem(ProductModel mProduct, TaskCallback callback) {
        if (mProduct.isAudiobook()) {
            if (AudioBookUtils.isAudiobookPaused(mProduct.getPartId())) {
                AudiobookPlayerOverlay.Companion.closePlayer(ShopCloudRequestActivity.this, false);
            }
            AudiobooksManager.resetBook(mProduct.getPartId());
        }
        new RemoveProductTask(mProduct, callback).execute();
    }
    /**
     * Hook that subclasses override to act before the host's refreshList reports sync complete.
     */
    protected void onBeforeRefresh() {}

    public void showDeleteDialog(final ProductModel mProduct, TaskCallback callback) {
        // A null product shows no dialog.
        if (mProduct == null) return;
        // An item counts as in the locker when its local file exists and it is not a rental or its
        // rental end time has not passed. A rental that ended yesterday counts as not in the
        // locker, so it gets the cloud warning and two buttons.
        boolean isInLocker =
                FileUtils2.fileExists(mProduct.getLocalFilePath()) &&
                        (!mProduct.isRentalProduct() || mProduct.getRentalEndTime() >= System.currentTimeMillis());
        boolean isSideloadedProduct = mProduct.isStandalone();

        // The dialog is built by this factory inside a BuilderDialogFragment, so it is created
        // through the fragment manager.
        BuilderDialogFragment.create(getSupportFragmentManager(), null, fragment -> buildDeleteDialog(mProduct, isSideloadedProduct, isInLocker, callback, fragment));
    }
}
