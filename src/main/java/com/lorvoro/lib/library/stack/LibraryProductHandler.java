/*
 * Handles the actions offered for one library item: opening, previewing and playing it, deleting
 * and archiving, unarchiving and downloading, wishlist changes, shelf management, moves between
 * internal and SD-card storage, and read or listening state. A host interface supplies the
 * activity, cloud session, profile status and list refresh, so the same handler can serve several
 * screens. A long press reaches showInfo, which stores the item in contextProduct, builds a menu
 * from the product's state and shows a dialog. That dialog's listener maps each clicked string id
 * back onto a handler method that acts on contextProduct. Delete, remove, shelf and wishlist work
 * runs in tasks that report back through the callback methods, which refresh the list and send a
 * refresh broadcast.
 */
package com.lorvoro.lib.library.stack;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.annotations2.AnnotationsCountCache;
import app.library.model.AudiobooksBridge;
import app.library.model.AudiobooksManager;
import app.shelf2.BannerSnackbar;
import app.cloud.tasks.ProfileBackgroundTask;
import app.cloud.tasks.WishListUpdateTask;
import nook.data.DownloadState;
import hooks.ActivityHooks;
import app.entitlements.Entitlements;
import app.entitlements.ProfileHelper;
import app.entitlements.ProfileManager;
import com.lorvoro.lib.library.LibrarySection;
import app.input.KeyboardToggler;
import app.cursor.MoveFilesManager;
import app.cursor.PurchaseDownloadInstallManager;
import app.cloudlog.CloudLicenseValidator;
import tb.AudiobookPlayerOverlay;
import product.ProductTypes;
import app.annotations.ReadingPointStorageImpl;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.StyleResources;
import app.resources4.ViewIds;
import app.support.FileUtils2;
import app.support.SubscriptionUtil;
import reader.annotation.LrpSyncController;
import app.library.recent.DeleteEntryTask;
import app.library.recent.DeleteProductTask;
import app.library.recent.ProductActionHandler;
import app.library.recent.RemoveProductTask;
import app.library.recent.RenameEntryTask;
import app.library.recent.TaskCallback;
import app.library.recent.TaskStartListener;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.InStoreUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.LockerEanCache;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.PreferenceStore;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.util.ReaderUtils;
import com.bn.nook.util.RefreshUtils;
import com.bn.nook.util.UsageStatisticsUtil;
import com.bn.nook.widget.ContextualMenuDialog;
import com.bn.nook.widget.LibraryContextualMenuDialog;
import com.bn.nook.widget.ProfileAssignmentPopup;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.lorvoro.app.profiles.ProfileV5Activity;
import com.lorvoro.app.profiles.ProfileV5SinglePaneActivity;
import com.lorvoro.app.util.ProductChapterUtils;
import com.lorvoro.app.util.RemoveDownloadDialogs;
import com.lorvoro.bnaudiobooksdk.AudioBookUtils;
import com.lorvoro.bnaudiobooksdk.AudioEngineManager;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.AudiobookMoveProgressFragment;
import com.lorvoro.lib.shop.AudiobookStoreActivity;
import com.lorvoro.lib.shop.ShopCloudRequestActivity;
import com.lorvoro.lib.shop.filterbar.GlobalResultsActivity;
import com.lorvoro.lib.shop.filterbar.MixedResultsV2Activity;
import com.lorvoro.lib.shop.filterbar.ResultsV2Activity;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsUtils;
import com.lorvoro.view.NookAlertDialog;
import com.lorvoro.view.SafeToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as action handler, task callback, task-start listener and remove-download
 * callback, so tasks and dialogs can be handed `this`. It keeps per-menu state in contextProduct
 * and contextMenu between the long press and the item click.
 */
public class LibraryProductHandler implements ProductActionHandler, TaskCallback, TaskStartListener, RemoveDownloadDialogs.RemoveCallback {
    private final LibraryDao dao;
    private final PurchaseDownloadInstallManager libraryManager;
    /**
     * Product the open context menu acts on. It is set in showInfo and read by the menu listener,
     * by setFinishedState's usage counters and by WishlistMenuTask, so each menu action needs
     * showInfo to have run first.
     */
    private ProductModel contextProduct;
    /**
     * Dialog now on screen. Each submenu dismisses it and puts its own dialog here, and
     * WishlistMenuTask refreshes whichever dialog this holds when it finishes.
     */
    private LibraryContextualMenuDialog contextMenu;
    private final LibraryHost host;
    /**
     * Activity given at construction. Several subscription, entitlement and audiobook checks use
     * it directly, while most dialogs and launches go through host.getActivity().
     */
    private Activity activity;
    /**
     * Holds the most recent mark-as-read task; each setFinishedState call replaces it.
     */
    private MarkAsReadTask loadTask;
    /**
     * Unarchive banner, kept so dismissSnackbar can close it before details open or a profile
     * popup appears.
     */
    private BannerSnackbar snackbar;
    /**
     * Host preferences read once in the constructor. showInfo only checks them for null; the
     * long-press counter itself is stored through PreferenceStore.
     */
    private SharedPreferences prefs;
    private LrpSyncController helper;

    public LibraryProductHandler(@NonNull final Activity activity, @NonNull final LibraryDao dao, @NonNull final PurchaseDownloadInstallManager libraryManager, @NonNull final LibraryHost host) {
        this.dao = dao;
        this.libraryManager = libraryManager;
        this.host = host;
        // Read here once, so a later change to the host's preferences object is not seen by this
        // handler.
        this.prefs = host.getPreferences();
        this.activity = activity;
        helper = new LrpSyncController(activity);
    }

    /**
     * Picks a purchase or confirmation route. An audiobook with a secondary EAN confirms that EAN.
     * One with only an alternate EAN goes through the subscription checks, and one with neither
     * does nothing. Any other product confirms its own path. The buy, free-book and full-version
     * menu items reach this method, the last one only when openProductOrStore finds no rentable
     * store copy.
     */
    private void openOwnedProduct(final ProductModel product) {
        if (product.isAudiobook()) {
            // The secondary EAN wins over the alternate EAN when both are set. The confirmation
            // then uses that EAN rather than the product path.
            if (!TextUtils.isEmpty(product.getSecondaryEan())) {
                CommonLaunchUtils.startPurchaseConfirm(host.getActivity(),
                        product.getSecondaryEan(), product, null);
            } else if (!TextUtils.isEmpty(product.getAlternateEan())) {
                // Subscription details are fetched twice below: once for the available credit and
                // once for the SKU.
                boolean audiobookEnabled = SubscriptionUtil.isSubscriptionActive(activity);
                int subscriptionStatusCode = SubscriptionUtil.getSubscriptionDetails(activity).getAvailableCredit();
                String subscriptionSku = SubscriptionUtil.getSubscriptionDetails(activity).getEan();
                // Only a subscription with no credit left leads to the subscription checks (with
                // credit the title is bought with it): an active subscription
                // shows the audiobook error, a child profile sees subscriptions disabled, and
                // otherwise the user is sent to confirmation or to subscription settings depending
                // on whether a SKU exists.
                if (subscriptionStatusCode == 0) {
                    if (audiobookEnabled) {
                        CommonLaunchUtils.showAudiobookPdpError(activity, product);
                    } else if (ProfileManager.isCurrentChildProfile(activity)) {
                        CommonLaunchUtils.showKidsSubscriptionDisabled(activity);
                    } else {
                        if(!TextUtils.isEmpty(subscriptionSku)) {
                            // The caller code 4 goes to the confirmation screen as given; this is
                            // the only path here that reaches that screen.
                            CommonLaunchUtils.startAudiobookConfirmationByCaller(activity, 4);
                        } else {
                            CommonLaunchUtils.openAudiobookSubscriptionSettingsFrom(activity, AudiobookStoreActivity.class.getSimpleName());
                        }
                    }
                } else {
                    // With credit above zero, confirmation opens with the product path and a true
                    // flag, unlike the plain startPurchaseConfirm calls elsewhere in this method.
                    CommonLaunchUtils.startPurchaseConfirmActivity(host.getActivity(),
                            product.getPath(), product, null, true);
                }
            }
        } else {
            CommonLaunchUtils.startPurchaseConfirm(host.getActivity(),
                    product.getPath(), product, null);
        }
    }

    /**
     * Looks the product up in the store and, when the store copy is rentable, opens purchase
     * confirmation for it; otherwise it falls back to openOwnedProduct. Any exception, from the
     * lookup or from either launch, is printed and the action ends silently.
     */
    private void openProductOrStore(final ProductModel product) {
        try {
            String ean = null;

            // EAN choice: a locally playable item that is locally owned uses its alternate title,
            // and other locally playable items use their path. A part uses its parent EAN, and
            // anything else uses its path.
            if (product.isLocallyPlayable()) {
                if (product.isLocallyOwned()) {
                    ean = product.getAlternateTitle();
                } else {
                    ean = product.getPath();
                }
            } else if (product.isPart()) {
                ean = product.getParentEan();
            } else {
                ean = product.getPath();
            }

            // The lookup runs with a null observer. A null result is treated like a non-rentable
            // one and falls through to openOwnedProduct.
            ProductModel storeProduct = ProductUtils.getStoreProductWithObserver(
                    host.getActivity(), ean, host.getCloudSession(), null);

            if (storeProduct != null && storeProduct.isRentable()) {
                // The confirmation gets the chosen EAN and the store product, not the library
                // product passed in.
                CommonLaunchUtils.startPurchaseConfirm(host.getActivity(),
                        ean, storeProduct, null);
                return;
            }

            openOwnedProduct(product);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the delete confirmation that suits the product's storage kind. It returns without a
     * dialog when the host activity is finishing. Both destructive buttons end in
     * refreshProductState, which runs DeleteProductTask.
     */
    public void confirmDelete(final ProductModel product) {
        if (host.getActivity().isFinishing()) {
            return;
        }

        // The audiobook is reset before the dialog is built, so the reset stands even if the user
        // then cancels.
        if (product.isAudiobook()) {
            AudiobooksManager.resetBook(product.getPartId());
        }

        // The item counts as kept on the device when its local file exists and, for a rental, the
        // rental end time has not passed yet. For example, a rental whose end time was one second
        // ago still has its file, but it is treated as a cloud item.
        boolean isLockerItem = FileUtils2.fileExists(product.getLocalFilePath()) && (product.isRentalProduct()? product.getRentalEndTime() >= System.currentTimeMillis() : true);
        final boolean isSideloaded = product.isStandalone();
        // SD-card placement is checked only for standalone (sideloaded) items. Any other item
        // never takes the SD-card branch.
        final boolean isSdCardSideLoaded = isSideloaded && isSdCardProduct(host.getActivity(), product);
        final String title = product.getTitle();

        // Message order: an SD-card sideload gets its own message. Otherwise a title gives the
        // confirm text with that title, a blank line and one warning, chosen as sideloaded, then
        // locker, then cloud. A null title gives that warning alone.
        String message = isSdCardSideLoaded ? host.getActivity().getString(StringResources.delete_sdcard_sideload_item_message) :
                title != null ? String
                        .format(host.getActivity().getString(StringResources.delete_confirm_message),
                                title) + "\n\n" +
                        (isSideloaded ? host.getActivity()
                                .getString(StringResources.delete_sideload_item_warning_txt)
                                : isLockerItem ? host.getActivity()
                                .getString(StringResources.delete_locker_item_warning_txt)
                                : host.getActivity()
                                        .getString(StringResources.delete_cloud_item_warning_txt))
                        : isSideloaded ? host.getActivity()
                                .getString(StringResources.delete_sideload_item_warning_txt)
                                : isLockerItem ? host.getActivity()
                                        .getString(StringResources.delete_locker_item_warning_txt)
                                        : host.getActivity()
                                                .getString(StringResources.delete_cloud_item_warning_txt);

        final NookAlertDialog.Builder builder = new NookAlertDialog.Builder(host.getActivity())
                .setMessage2(message);
        if (isSdCardSideLoaded) {
            // An SD-card sideload gets only an OK button and no title, so nothing can be deleted
            // from this dialog.
            builder.setNegativeButton(StringResources.button_ok, null);
        } else {
            builder.setTitle5(StringResources.delete_item_warning_title);
            // Sideloaded and cloud-only items get one destructive button plus cancel. Locker items
            // also get keep-in-cloud, which opens the remove-download dialog instead of deleting.
            // As elsewhere in this class, the negative button carries the action and the positive
            // button cancels.
            if (isSideloaded || !isLockerItem) {
                builder.setNegativeButton(
                        isSideloaded ? StringResources.action_delete : StringResources.delete_from_account,
                        (dialog, id) -> onDownloadConfirmed(product, dialog, id))
                        .setPositiveButton(StringResources.btn_cancel, null);
            } else {
                builder.setNeutralButton(StringResources.delete_locker_item_action_keep_in_cloud, (dialog, id) -> onKeepInCloudClicked(product, dialog, id)).setNegativeButton(StringResources.delete_from_account, (dialog, id) -> onDeleteFromAccountClicked(product, dialog, id)).setPositiveButton(StringResources.btn_cancel, null);
            }
        }

        NookAlertDialog dialog = builder
                .create();
        // The show listener is set only on the titled, multi-button variants; the SD-card notice
        // is shown without it.
        if (!isSdCardSideLoaded) {
            dialog.setupShowListener();
        }
        dialog.show();
    }

    // Checks whether the product file lies on the removable storage root
    private boolean isSdCardProduct(final Context context, final ProductModel product) {
        // An emulated or missing external storage always gives false, so only a real removable
        // volume can match.
        if (LaunchUtils.hasExternalStoragePath(context) && !LaunchUtils.isExternalStorageEmulated(context)) {
            final String storagePath = LaunchUtils.getExternalStoragePath(context);
            // A null path also gives false even when storage was reported present.
            if (storagePath == null) {
                return false;
            }
            int index = 1;
            int depth = 0;
            // Steps past at most two path segments to find the volume root. For
            // "/storage/ABCD-1234/Android", index moves 1→9→19 and the root is
            // "/storage/ABCD-1234/". For "/mnt/sdcard" the second segment has no slash, so the
            // root is "/mnt/".
            for (; index < storagePath.length() && storagePath.substring(index).contains("/") && depth < 2;
                    index += storagePath.substring(index).indexOf("/") + 1, depth++) {}
            final String storageRoot = storagePath.substring(0, index);
            // A prefix match against the root, which keeps its trailing slash, so a sibling
            // directory whose name only starts the same does not match.
            return product.getStoragePath().startsWith(storageRoot);
        }
        return false;
    }

    /**
     * True only for a non-null product whose local file is present and whose cached annotation
     * count for its path is above zero. A missing file gives false without consulting the cache.
     */
    public static boolean hasAnnotations(Context context, ProductModel product) {
        if (product != null) {
            if (!product.isMissingLocalFile()) {
                String path = product.getPath();
                AnnotationsCountCache cache = AnnotationsCountCache.INSTANCE;
                int count = cache.getAnnotationCount(context, path);
                return count > 0;
            }
        }

        return false;
    }

    /**
     * Asks the reader to list all annotations, passing the path as "ean" and the local file as
     * "uri". An ActivityNotFoundException from startActivity is not caught here.
     */
    private void sendShowAnnotationsIntent(ProductModel product) {
        final Intent intent = new Intent("com.bn.nook.reader.action.showallannotations");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("ean", product.getPath());
        intent.putExtra("uri", product.getLocalFilePath());
        host.getActivity().startActivity(intent);
    }

    /**
     * Offers the generic download entry only for non-archived, non-audiobook items that can be
     * shared or whose download is paused. Audiobooks get their own download entries in
     * buildMenuItems.
     */
    private boolean needsDownload(final ProductModel product) {
        return !product.isArchived() && !product.isAudiobook() &&
                (product.canShareProduct(host.getActivity()) || product.isDownloadPaused());
    }

    /**
     * True when the item is not yet marked, its progress is under 100 and its file is present. At
     * 40% it qualifies; at 100% it does not.
     */
    private boolean canMarkAsRead(final ProductModel product) {
        return !product.isMarkedAsRead() &&
                product.getReadingProgress2() < 100 &&
                !product.isMissingLocalFile();
    }

    /**
     * True when the item is marked or has any progress above 0, and its file is present. An
     * unmarked item at 40% passes both this and canMarkAsRead, which is what makes the menu show
     * the combined mark-as entry.
     */
    private boolean canMarkAsUnread(final ProductModel product) {
        return (product.isMarkedAsRead() || product.getReadingProgress2() > 0) &&
                !product.isMissingLocalFile();
    }

    private boolean isDetailsAvailable(final ProductModel product) {
        return !product.isSampleOrBundled();
    }

    private boolean isShelvesEnabled() {
        return host.isShelfEnabled();
    }

    /**
     * Profile assignment needs a local entitlement or a standalone item, and it is never offered
     * while the current profile is a sideload type.
     */
    private boolean canAssignToProfile(final ProductModel product, final boolean isSideloaded) {
        return (product.isLocalEntitlement() || product.isStandalone()) && !isSideloaded;
    }

    /**
     * Builds the top-level context menu from ownership, download state, profile and device. A null
     * or non-rentable product, or an SD-card item without an SD-card file, gives an empty list,
     * and showInfo then shows no dialog. Where two related actions both apply, a single selected
     * "more" entry opens a submenu. Parts and store items get their wishlist entry later, when
     * WishlistMenuTask appends it to this same list.
     */
    private List<ContextualMenuDialog.MenuItem2> buildMenuItems(final ProductModel product) {
        List<ContextualMenuDialog.MenuItem2> items = new ArrayList<ContextualMenuDialog.MenuItem2>();

        if (product == null || !product.isRentable()) {
            return items;
        }

        if (product.isOnSdCard() && !product.isOnSdCardFile()) {
            return items;
        }

        // Profile status may be null. In that case the profile is not treated as sideloaded and
        // the profile id falls back to 0.
        final ProfileManager.ProfileInfo profileStatus = host.getReadingStatus();

        final boolean isSideloaded = profileStatus != null && ProfileHelper.isSideloadType(profileStatus.type);
        final long profileId = profileStatus != null? profileStatus.getProfileId():0;
        final boolean inCollection = product.isInCollection();
        // true only for archived items in the collection
        final boolean canDeleteLocally = inCollection && product.isArchived();
        boolean downloadMenuAdded = false;
        // If accessing as another profile without entitlement, don't show download options
        if (!isSideloaded || !product.isInCollection() || Entitlements.isEntitledBlocking(
                activity.getContentResolver(), profileStatus.getProfileId(), product.getPath())) {
            // The generic download entry suppresses the remove-download entry further down through
            // downloadMenuAdded.
            if (needsDownload(product)) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.btn_download));
                downloadMenuAdded = true;
            } else {
                // Audiobook download needs a collection or standalone item, downloadability on
                // this device, an entitlement for the current profile id, and no download already
                // running or paused.
                if ((product.isInCollection() || product.isStandalone()) &&
                        product.isAudiobook() && product.isAudiobookDownloadable(activity)) {
                    boolean hasEntitlement = Entitlements.isEntitledBlocking(activity.getContentResolver(), profileId, product.getPath());
                    //If there is no entitlement then do not show download button for audio
                    if (hasEntitlement && !product.isDownloadingOrPaused()) {
                        boolean audiobookDownloadPreference = AudiobooksBridge.setBookFlag(activity, "auto_download_audiobooks_in_parts", false);

                        boolean isAudiobooksInNookApk = AudiobooksBridge.initialize(activity);
                        boolean bookContainsLrp = product.doesDownloadedPartContainLrp();
                        // The per-part label appears only when the flag call returned true, the
                        // audiobook bridge initializes and the downloaded part has no LRP.
                        // Otherwise the whole-book label is used.
                        if (audiobookDownloadPreference && isAudiobooksInNookApk && !bookContainsLrp) {
                            items.add(new ContextualMenuDialog.MenuItem2(StringResources.action_download_part));
                        } else {
                            items.add(new ContextualMenuDialog.MenuItem2(StringResources.download_book));
                        }
                    }
                }
            }
        }

        // Archived collection items get unarchive; that same flag later keeps the archive entry
        // off.
        if (canDeleteLocally) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.action_unarchive_book));
        }

        // Remove-download requires that no download entry was added above. It is also left out for
        // apps, paused downloads and samples, and on sideload-type profiles where profile
        // switching is possible.
        if (!downloadMenuAdded &&
                product.isUserDownloadable(host.getActivity()) &&
                (!isSideloaded || !NookSystemUtils.canSwitchProfile(host.getActivity())) &&
                !product.isAppProduct() &&
                !product.isDownloadPaused() &&
                !product.isSample()) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.action_remove_download));
        }

        // Shelf entries get only the three shelf actions, added after anything above. They skip
        // everything later, including the metadata and license items.
        if (product.isSupplement()) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.my_shelves_manage_content));
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.my_shelves_rename_shelf));
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.my_shelves_remove_shelf));
            return items;
        }
        // The standalone flag lets standalone items share the collection path below.
        final boolean isSample = product.isStandalone();
        final boolean mIsSpecialPath = product.isSpecialPath();
        final boolean mIsRestrictedDevice = ActivityHooks.isRestrictedDevice(host.getActivity());
        final boolean mIsInWishlist = host.isInWishlist();
        SubscriptionUtil.isSubscriptionActive(host.getActivity());

        final boolean detailsAvailable = isDetailsAvailable(product);
        final boolean viewAnnotationsAvailable = hasAnnotations(activity, product);

        // Details plus annotations collapse into one selected view-more entry that opens
        // buildViewMenuItems; a single available option is shown directly.
        if (detailsAvailable && viewAnnotationsAvailable) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_view_more).select());
        } else if (detailsAvailable) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_view_details));
        } else if (viewAnnotationsAvailable) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_view_annotations));
        }
        if (!product.isAppProduct()) {
            // Share appears only for non-app products that are not socially restricted for this
            // profile and only while application feature 11 is on.
            if (!CommonLaunchUtils.isSocialRestricted(host.getActivity(), profileStatus, product)
                    && NookApplication.hasFeature(11)) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.share));
            }
        }
        if (product.isInCollection() || isSample) {
            // When the host screen is a wishlist, only remove-from-wishlist and, for in-store
            // parts, read-in-store are offered before returning.
            if (mIsInWishlist) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.wishlist_remove));
                if (product.isPart() && InStoreUtils.isLockerItemInStore(product)) {
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.btn_readinstore));
                }

                // No further options for wishlist items
                return items;
            }

            // Allow full version for a part
            if (product.isPart() && !mIsSpecialPath
                    && !DeviceUtils.purchaseDisabled() && ProductTypes.isShopEnabled(activity)) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.full_version_available));
            }

            if (!product.isPart() && !mIsInWishlist) {
                final boolean isAudiobook = product.isAudiobook();
                final boolean canMarkAsReadValue = canMarkAsRead(product);
                final boolean canMarkAsUnreadValue = canMarkAsUnread(product);

                // Both mark actions available gives a combined selected entry that opens
                // buildMarkMenuItems. Audiobooks use finished and still-listening labels instead
                // of read and unread.
                if (canMarkAsReadValue && canMarkAsUnreadValue) {
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_mark_as_more).select());
                } else if (canMarkAsReadValue) {
                    items.add(new ContextualMenuDialog.MenuItem2(isAudiobook? StringResources.mark_as_finished : StringResources.mark_as_read));
                } else if (canMarkAsUnreadValue) {
                    items.add(new ContextualMenuDialog.MenuItem2(isAudiobook?StringResources.mark_as_still_listening : StringResources.mark_as_unread));
                }
            }

            if (product.isPlayable() && InStoreUtils.isLockerItemInStore(product)) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.btn_readinstore));
            }

            // Allow assigning to shelf or profile
            if (!mIsInWishlist) {
                final boolean isShelvesEnabled = isShelvesEnabled();
                final boolean needsAssignToProfileValue = canAssignToProfile(product, isSideloaded);

                // Profile assignment plus shelves gives one combined assign entry opening
                // buildAssignMenuItems; otherwise whichever of the two applies is added directly.
                if (needsAssignToProfileValue && isShelvesEnabled) {
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_assign_to_more).select());
                } else if (needsAssignToProfileValue) {
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_assign_to_profile));
                } else if (isShelvesEnabled) {
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.assign_to_shelf));
                }
            }

            // Allow moving to/from sd card
            if (LaunchUtils.hasExternalStoragePath(host.getActivity()) && !isSample) {
                if (product.canShareProduct(host.getActivity())) {
                    final boolean isSDCardEnabled = LaunchUtils.isSdCardEnabled(host.getActivity());
                    final boolean isSDCardEligible = ProductInfoUtils.isItemSupported(host.getActivity(), product);
                    // For a shareable audiobook, internal is offered when SD storage is enabled
                    // and the file is not on the card. SD is offered when it is disabled and
                    // either no progress exists yet or the file is already on the card. At status
                    // 0, SD is offered; at status 40 with an internal file, it is not.
                    if (product.isAudiobook()) {
                        int status = product.getDownloadProgress();
                        if (isSDCardEnabled && isSDCardEligible && !product.isFileInSdCard()) {
                            items.add(new ContextualMenuDialog.MenuItem2(StringResources.download_to_internal_storage));
                        }
                        Log.d("LibraryProductHandler", " Current DownloadProgress: " + status + " isFileInSDCard: " + product.isFileInSdCard() + " isSDStorageEnabled : " + isSDCardEnabled + " isSDStorageEligible : " + isSDCardEligible);
                        if (!isSDCardEnabled && isSDCardEligible && (status == 0 || (status > 0 && product.isFileInSdCard()))) {
                            items.add(new ContextualMenuDialog.MenuItem2(StringResources.download_to_sd_card));
                        }
                    } else {
                        if (isSDCardEnabled && isSDCardEligible) {
                            items.add(new ContextualMenuDialog.MenuItem2(StringResources.download_to_internal_storage));
                        }
                        if (!isSDCardEnabled && isSDCardEligible) {
                            items.add(new ContextualMenuDialog.MenuItem2(StringResources.download_to_sd_card));
                        }
                    }
                } else if (!product.isAudiobook() || !AudioEngineManager.getInstance().isInitialized()) {
                    DownloadState downloadState = libraryManager.getState(product.getPath());
                    if (product.isFileInSdCard()) {
                        // check if we are actually downloading it
                        if (downloadState != DownloadState.DOWNLOAD_REQUESTED
                                && downloadState != DownloadState.DOWNLOADING) {
                            items.add(new ContextualMenuDialog.MenuItem2(StringResources.move_from_sd_card));
                        }
                    } else {
                        if (ProductInfoUtils.isItemSupported(host.getActivity(), product)
                                && product.isUserOpenable(host.getActivity())) {
                            // check if we are actually downloading it
                            if (downloadState != DownloadState.DOWNLOAD_REQUESTED
                                    && downloadState != DownloadState.DOWNLOADING) {
                                items.add(new ContextualMenuDialog.MenuItem2(StringResources.move_to_sd_card));
                            }
                        }
                    }
                }
            }

            if (!canDeleteLocally) {
                // Archive is offered only for non-archived items that need redownload, are not
                // samples, have no requested download and are not on a sideload profile.
                if (product.needsRedownload() && !product.isSample() &&
                        !product.isDownloadRequested() && !isSideloaded) {
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.archive));
                }
            }

            if (product.isAppProduct() && product.isUserUninstallable(host.getActivity())) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.uninstall));
            }

            // A part gets no delete entry here, because WishlistMenuTask's second pass adds it.
            // Other items get delete-from-account when in the collection and plain delete when
            // standalone.
            if (product.isPart()) {
                new WishlistMenuTask(host.getActivity(),
                        product.getPlaybackEan(), items).execute();
            } else if (!isSideloaded && !mIsRestrictedDevice && product.isRemovableForLoan() && !product.isOnSdCardFile()) {
                items.add(new ContextualMenuDialog.MenuItem2(inCollection ? StringResources.delete_from_account : StringResources.delete));
            }
        } else {
            if (product.isFree()) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.get_free_book));
            } else if (!product.isLocallyPlayable()){
                if (InStoreUtils.isReadInStore(product) && !product.isAudiobook()){
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.get_free_samples));
                }
                if (InStoreUtils.isLockerItemInStore(product)){
                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.btn_readinstore));
                }
            }
            // Shop permission is loaded for the current profile; a null profile status gives
            // false, but then the profile is not sideloaded either, so the buy checks still run.
            boolean isShopEnabled = profileStatus != null && ProfileManager.loadPermissionsAndPreferences(NookApplication.getContext(), profileStatus.profileId).hasPermission("shop");

            if (!isSideloaded || isShopEnabled) {
                if (!product.isPart()) {
                    if (!DeviceUtils.purchaseDisabled()) {
                        if (!product.isFree()) {
                            // This reads contextProduct, which showInfo passes in as the product,
                            // so both refer to the same item. For audiobooks, buy appears only
                            // when getEan2 equals "A4" or "A5", ignoring case.
                            if (contextProduct.isAudiobook()) {
                                //TO Show Buy option in UnSubscribed state.
                                if ("A4".equalsIgnoreCase(contextProduct.getEan2()) || "A5".equalsIgnoreCase(contextProduct.getEan2())) {
                                    items.add(new ContextualMenuDialog.MenuItem2(StringResources.buy_book));
                                }
                            } else {
                                items.add(new ContextualMenuDialog.MenuItem2(StringResources.buy_book));
                            }
                        }
                    }
                }
            }
            // Store items query the wishlist by path, while parts above use the playback EAN.
            new WishlistMenuTask(host.getActivity(), product.getPath(), items).execute();
        }

        // Allow metadata peek if enabled
        if (host.isMetadataEnabled()) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.show_metadata));
        }

        // License validation is offered only while validation is switched on, and only for
        // openable items that are not series, standalone items or parts.
        if (CloudLicenseValidator.getValidated() && !product.isSeries() && !product.isStandalone() && !product.isPart()) {
            if (product.isUserOpenable(host.getActivity())) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_validate_license));
            }
        }

        return items;
    }

    /**
     * Submenu behind the combined assign entry: shelf first, then profile, both only for
     * collection or standalone items. An empty list leaves no menu on screen, because
     * showAssignMenu dismisses the old one first.
     */
    private List<ContextualMenuDialog.MenuItem2> buildAssignMenuItems(final ProductModel product) {
        List<ContextualMenuDialog.MenuItem2> items = new ArrayList<ContextualMenuDialog.MenuItem2>();

        final ProfileManager.ProfileInfo profileStatus = host.getReadingStatus();
        final boolean isSideloaded = profileStatus != null && ProfileHelper.isSideloadType(profileStatus.type);

        final boolean canAssign = product.isInCollection() || product.isStandalone();
        if (canAssign) {
            final boolean isShelvesEnabled = isShelvesEnabled();
            if (isShelvesEnabled) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.assign_to_shelf));
            }
            if (canAssignToProfile(product, isSideloaded)) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_assign_to_profile));
            }
        }

        return items;
    }

    /**
     * Submenu behind view-more. Details are omitted for samples and bundled items. Annotations are
     * listed when the item is outside the collection or the current profile (id 0 when none) is
     * entitled to it.
     */
    private List<ContextualMenuDialog.MenuItem2> buildViewMenuItems(final ProductModel product) {
        List<ContextualMenuDialog.MenuItem2> items = new ArrayList<ContextualMenuDialog.MenuItem2>();

        final ProfileManager.ProfileInfo profileStatus = host.getReadingStatus();
        final long profileId = profileStatus != null? profileStatus.getProfileId():0;

        if (isDetailsAvailable(product)) {
            items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_view_details));
        }

        if (!product.isInCollection() ||
                Entitlements.isEntitledBlocking(activity.getContentResolver(), profileId, product.getPath())) {
            if (hasAnnotations(activity, product)) {
                items.add(new ContextualMenuDialog.MenuItem2(StringResources.menu_view_annotations));
            }
        }

        return items;
    }

    /**
     * Submenu behind the combined mark entry, listing read and unread as separate items, or
     * finished and still listening for audiobooks. Parts get an empty list.
     */
    private List<ContextualMenuDialog.MenuItem2> buildMarkMenuItems(final ProductModel product) {
        final List<ContextualMenuDialog.MenuItem2> items = new ArrayList<ContextualMenuDialog.MenuItem2>();

        if (product.isInCollection() || product.isStandalone()) {
            if (!product.isPart()) {
                final boolean isAudiobook = product.isAudiobook();
                final boolean canMarkAsReadValue = canMarkAsRead(product);
                final boolean canMarkAsUnreadValue = canMarkAsUnread(product);

                if (canMarkAsReadValue) {
                    items.add(new ContextualMenuDialog.MenuItem2(isAudiobook ? StringResources.mark_as_finished : StringResources.mark_as_read));
                }
                if (canMarkAsUnreadValue) {
                    items.add(new ContextualMenuDialog.MenuItem2(isAudiobook ? StringResources.mark_as_still_listening : StringResources.mark_as_unread));
                }
            }
        }

        return items;
    }

    /**
     * Starts a MarkAsReadTask that refreshes the host list when it completes. The format usage
     * count is changed at once, and for contextProduct rather than the given EAN, so callers rely
     * on showInfo having set contextProduct to the same item.
     */
    private void setFinishedState(final boolean isFinished, final String ean, final long profileId) {
        loadTask = new MarkAsReadTask(isFinished, ean, profileId, host::refreshList);
        loadTask.execute();

        if (!isFinished) {
            UsageStatisticsUtil.decrementFormatCount(host.getActivity(), contextProduct);
        } else {
            UsageStatisticsUtil.incrementFormatCount(host.getActivity(), contextProduct);
        }
    }

    public void markAsStillListening(final ProductModel product) {
        // Dereferences host.getReadingStatus(), so a null profile status fails here, as it does in
        // the other mark methods.
        setFinishedState(false, product.getPath(), host.getReadingStatus().getProfileId());

        if (product.isAudiobook()) {
            // A downloaded audiobook only reinitializes the manager. Otherwise a mark-as-read
            // broadcast goes out with both values 0 and a false flag for the current profile.
            if (AudiobooksManager.isBookDownloaded(product.getPartId())) {
                AudiobooksManager.initialize(host.getActivity());
            } else {
                AudioBookUtils.broadcastMarkAsRead(host.getActivity(), product.getPath(), 0L, 0L, false, host.getReadingStatus().getProfileId());
            }
        }
    }

    public void markAsUnread(final ProductModel product) {
        setFinishedState(false, product.getPath(), host.getReadingStatus().getProfileId());
    }

    public void markAsRead(final ProductModel product) {
        setFinishedState(true, product.getPath(), host.getReadingStatus().getProfileId());
    }

    public void markAsFinished(final ProductModel product) {
        // Besides marking finished, an audiobook has autoplay set for the title resolved from its
        // part id.
        setFinishedState(true, product.getPath(), host.getReadingStatus().getProfileId());

        if (product.isAudiobook()) {
            AudiobooksManager.setAutoPlay(AudiobooksBridge.resolveBookTitle(product.getPartId()), true);
        }
    }

    /**
     * On success it refreshes the list, toasts and sends a refresh broadcast; the popup is cleaned
     * up in both cases.
     */
    private void onProfileAssigned(final ProfileAssignmentPopup popup, final String ean, final int numEntitlements, final boolean success) {
        Log.d("LibraryProductHandler", "onAssignToProfile " + ean + " changed: " + success + ", # of " +
                "entitlements = " + numEntitlements);
        if (success) {
            host.refreshList();
            showToast(StringResources.assign_to_profile_success);
            RefreshUtils.sendRefreshBroadcast(host.getActivity());
        }
        popup.cleanup();
    }

    /**
     * Selection listener for the popup: it anchors the popup to the host's content view. If
     * showing throws, it logs and shows a retry toast instead. The ean and message id are not
     * used.
     */
    private void onProfileAssignError(final ProfileAssignmentPopup popup, final String ean, final int messageId) {
        try {
            popup.showAtView(host.getContentView());
        } catch (final Exception ex) {
            Log.d("LibraryProductHandler", "Failed to show Profile Assignment popup", ex);
            showToast(StringResources.generic_error_retry);
        }
    }

    public void assignToShelf(final ProductModel product) {
        LaunchUtils.assignToShelf(host.getActivity(), product.getPath());
    }

    public void openShelves() {
        LaunchUtils.openManageShelf(host.getActivity(), null, "");
    }

    public void manageShelf(final ProductModel product) {
        if (product == null) {
            return;
        }

        // The parent title and newspaper title are passed as the shelf's two identifiers, the same
        // pair used to remove a shelf.
        LaunchUtils.openManageShelf(host.getActivity(), product.getParentTitle(), product.getNewspaperTitle());
    }

    /**
     * Serves as the callback for shelf removal: a success refreshes the list, and a failure is
     * ignored here.
     */
    private void onShelfCreated(final boolean success, final Object extra) {
        if (success) {
            host.refreshList();
        }
    }

    /**
     * Hides the keyboard twice: through a fresh Handler after 100 ms, and right away through the
     * input method service when the dialog holds the shelf name field. A null or non-Dialog
     * argument uses only the delayed path.
     */
    private void hideKeyboard(final DialogInterface dialog) {
        if (host.getActivity() != null && !host.getActivity().isFinishing()) {
            try {
                final Handler handler = new Handler();
                // The 100 ms delay lets the dialog finish closing before the toggler runs.
                handler.postDelayed(() -> hideKeyboardDelayed(handler), 100L);
            } catch (IllegalArgumentException e) {
                Log.e("LibraryProductHandler", "Error!! Can't create HideKeyboardHelper");
                e.printStackTrace();
            }
            View view;
            if (dialog instanceof Dialog) {
                // A cast of the found view; the field is looked up by id inside the dialog, so a
                // dialog without it gives null and skips the immediate hide.
                view = (EditText) ((Dialog) dialog).findViewById(ViewIds.shelf_name_input);
            } else {
                view = null;
            }
            if (view != null) {
                ((InputMethodManager) host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                        .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }
    }

    private void hideKeyboardDelayed(final Handler handler) {
        // Runs the toggler once, then clears the handler's queue, which holds only this post
        // because the handler is created per call.
        new KeyboardToggler(host.getActivity()).show();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Requests the soft keyboard for the shelf name field when the dialog shows. The argument must
     * be a Dialog that contains that field, or the cast or the lookup fails.
     */
    private void showKeyboard(final DialogInterface dialog) {
        if (host.getActivity() != null && !host.getActivity().isFinishing()) {
            EditText text = (EditText) ((Dialog) dialog).findViewById(ViewIds.shelf_name_input);
            ((InputMethodManager) host.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Shows a name-entry dialog reused for shelf naming. Cancel sits on the positive button and
     * the action on the negative button, with the text check in onShelfNameEntered. The keyboard
     * opens on show and is hidden on cancel, on dismiss and on the cancel button. Nothing is shown
     * for a null, finishing or destroyed activity.
     */
    private void showShelfNameDialog(final int titleId, final int okStringId, final int missingStringId, @NonNull final ShelfNameCallback callback) {
        final Activity activity = host.getActivity();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            final View view = LayoutInflater.from(activity).inflate(LayoutRes2.cv_dialog_shelf_name, null);
            final NookAlertDialog.Builder nbd = new NookAlertDialog.Builder(host.getActivity(), StyleResources.Theme_Nook_V5_Dialog_WithMinSize)
                    .setTitle5(titleId)
                    .setView2(view)
                    .setPositiveButton(StringResources.button_cancel, (dialog, which) -> onCancelClicked(dialog, which))
                    .setNegativeButton(okStringId,
                            (dialog, which) -> onShelfNameEntered(callback, missingStringId, dialog, which))
                    .setCancelable(true)
                    .setOnCancelListener(dialog -> hideKeyboard((DialogInterface) dialog))
                    .setOnDismissListener(dialog -> hideKeyboard(dialog));

            final NookAlertDialog dialog = nbd.create();
            dialog.setOnShowListener(dialog1 -> showKeyboard((DialogInterface) dialog1));

            if (!activity.isFinishing() || !activity.isDestroyed()) {
                dialog.show();
            }
        }
    }

    public void showMetadata(final ProductModel product) {
        // The current page number is read from reading-point storage by path and appended after
        // the product note.
        final String currentPage = ", CurrentPage=" +
                ReadingPointStorageImpl.getCurrentReadingPageNumber(
                        host.getActivity(), product.getPath());
        showMessageDialog("Item Metadata:", product.getNote() + currentPage);
    }

    private void showMessageDialog(final String title, final String message) {
        new NookAlertDialog.Builder(host.getActivity())
                .setTitle4(title)
                .setMessage2(message)
                .setCancelable(true)
                .setNeutralButton(android.R.string.ok, null)
                .show3();
    }

    public void confirmArchive(final ProductModel product) {
        // Archiving runs only from the negative button, through archiveProduct; the positive
        // button just dismisses.
        new NookAlertDialog.Builder(host.getActivity())
                .setTitle5(StringResources.archive_item_title)
                .setMessageResource(StringResources.archive_item_warning_message)
                .setNegativeButton(StringResources.archive,
                        (dialog, which) -> archiveProduct(product, dialog, which))
                .setPositiveButton(StringResources.cancel_label,
                        (dialog, which) -> dismissDialog(dialog, which))
                .create().show();
    }

    /**
     * Listeners are attached before loadProduct, so any callback raised while the product loads is
     * already wired.
     */
    public void showAssignToProfile(final ProductModel product) {
        Log.d("LibraryProductHandler", "onAssignToProfile ean=" + product.getPath() + " title=" + product.getTitle());
        final ProfileAssignmentPopup popup = new ProfileAssignmentPopup(host.getActivity());

        popup.setAssignmentListener((ean, numEntitlements, success) -> onProfileAssigned(popup, ean, numEntitlements, success));
        popup.setSelectionListener((ean, messageId) -> onProfileAssignError(popup, ean, messageId));

        popup.loadProduct(product);
    }

    private static void dismissDialog(DialogInterface dialog, int id) {
        dialog.dismiss();
    }

    private void archiveProduct(final ProductModel product, DialogInterface dialog, int which) {
        // For audiobooks, a paused book first has the player overlay disabled, and the book is
        // always reset before archiving. ArchiveTaskExecutor receives this handler as its
        // callback; the dialog arguments are unused.
        if(product.isAudiobook()){
            if (AudioBookUtils.isAudiobookPaused(product.getPartId())) {
                AudiobookPlayerOverlay.Companion.setEnabledFor(host.getActivity(), false);
            }
            AudiobooksManager.resetBook(product.getPartId());
        }
        ArchiveTaskExecutor.Companion.getInstance().archive(product, this);
    }

    public void requestFreeSample(final ProductModel product) {
        // Requires connectivity, since the check may show its own dialog, and stops with a dialog
        // when cellular downloads are restricted.
        if (NookSystemUtils.checkConnectivityOrShowDialog(host.getActivity())) {
            if (NookSystemUtils.isCellularDownloadRestricted(host.getActivity())) {
                NookSystemUtils.showCellularOffDialog(host.getActivity());
            } else {
                final AnalyticsManager.PurchaseData purchase = AnalyticsManager.getInstance().purchaseData;
                // Analytics records the sample under the part EAN with price "$0.0" and 0, and
                // flags sample selection before the purchase starts.
                purchase.values.put("Sample EAN", product.getPartEan());
                purchase.setData(product.getPartEan(), product.getBrand(), product.getFullTitle(),
                        product.getTitle(), "$0.0", 0f, product.getProductId(),
                        product.getFormat(), product.getCurrencyCode(), product.getPublisherId());
                AnalyticsManager.getInstance().pdpData.mSampleSelected = true;

                // The purchase starts from the application context with the part EAN, not the
                // product path.
                CommonLaunchUtils.startPurchase(NookApplication.getContext(),
                        product.getPartEan(), product);
            }
        }
    }

    public void addToWishlist(final ProductModel product) {
        // Uses the playback EAN and add=true; the result arrives in
        // WishlistToggleTask.onWishListUpdated.
        new WishlistToggleTask(host.getActivity(), host.getCloudSession(),
                product.getPlaybackEan(), true).execute();
    }

    /**
     * Wishlist update that holds its context weakly, so a pending task does not keep the screen
     * reachable. After the update it refreshes the profile screens and tells the user.
     */
    public static class WishlistToggleTask extends WishListUpdateTask {
        private final WeakReference contextRef;

        public WishlistToggleTask(Context context, BnCloudRequestClient requestClient, String ean, boolean addToWishList) {
            super(context, requestClient, ean, addToWishList);
            contextRef = new WeakReference<>(context);
        }

        private static void dismissDialog(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

        @Override
        protected void onWishListUpdated() {
            // A collected context skips all feedback.
            final Context context = (Context) contextRef.get();
            if (context != null) {
                // Notify active fragment
                if (context instanceof ProfileV5SinglePaneActivity) {
                    ((ProfileV5SinglePaneActivity) context).refreshCurrentFragment();
                } else if (context instanceof ProfileV5Activity) {
                    ((ProfileV5Activity) context).refreshCurrentFragment();
                }

                // Show alert box for wishlist success
                if (isAddOperation()) {
                    final NookAlertDialog.Builder builder = new NookAlertDialog.Builder(
                            context).setNegativeButton("OK",
                            (dialog, which) -> dismissDialog(dialog, which))
                            .setTitle5(StringResources.wishlist)
                            .setMessageResource(
                                    isAddOperation() ? StringResources.wishlist_added_toast
                                            : StringResources.wishlist_removed_toast);

                    final NookAlertDialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                } else {
                    Toast.makeText(context, StringResources.wishlist_removed_toast,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void openProductTitled(final ProductModel product, final String destPath, final boolean startDownloadImmediately) {
        openProductOptions(product, destPath, startDownloadImmediately, false);
    }

    /**
     * Optionally shows the unarchived banner, then starts the download unless one is already
     * running for this path. The banner does not depend on whether a download starts.
     */
    public void unarchiveProduct(final ProductModel product, final String targetFolder, final boolean startDownloadImmediately) {
        if (host.isBannerAllowed()) {
            // The banner hangs off the content view's parent and is widened to match it. The
            // indefinite length given to make is then replaced by a 5000 ms duration.
            snackbar = BannerSnackbar.make((ViewGroup) host.getContentView().getParent(), BaseTransientBottomBar.LENGTH_INDEFINITE, BannerSnackbar.BannerType.UNARCHIVED_BANNER);
            snackbar.setBodyText(buildUnarchivedBannerText(product));
            snackbar.setContentClickListener((v) -> openAfterDelay(product, v));
            snackbar.getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            snackbar.setDuration(5000);
            snackbar.show();
        }

        final DownloadState localState = libraryManager.getState(product.getPath());
        // Skipping these three states keeps a second download or install from starting for the
        // same path.
        if (localState != DownloadState.DOWNLOADING && localState != DownloadState.DOWNLOAD_REQUESTED && localState != DownloadState.APP_INSTALLING) {
            ArchiveTaskExecutor.Companion.getInstance().download(host.getActivity(), product, targetFolder, startDownloadImmediately, this);
        }
    }

    private void showUnarchivedProduct(final ProductModel product) {
        // Casts the host activity to LibraryActivity, so this path works only when the host is
        // that activity.
        final LibraryActivity libraryActivity = (LibraryActivity) host.getActivity();
        libraryActivity.selectLibraryTab(LibrarySection.ALL);
        LibraryActivity.refreshPager(libraryActivity);
        libraryActivity.setArchiveShown(false);
        libraryActivity.getLibraryFragment().setSelectedProduct(product);
    }

    private void openAfterDelay(final ProductModel product, final View view) {
        // A tap on the banner waits 1000 ms before switching to the all-items tab and selecting
        // the product; the tapped view is not used.
        new Handler().postDelayed(() -> showUnarchivedProduct(product), 1000L);
    }

    private void onDownloadConfirmed(final ProductModel product, DialogInterface dialog, int id) {
        // Both destructive buttons of the delete dialog end here; the dialog arguments are unused.
        refreshProductState(product);
    }

    private void onKeepInCloudClicked(final ProductModel product, DialogInterface dialog, int id) {
        // Keep-in-cloud removes only the download, through the remove dialog, whose confirmation
        // comes back in onRemove.
        showRemoveDialog(product);
    }

    public void showRemoveDialog(final ProductModel product) {
        RemoveDownloadDialogs.showRemoveDialog(host.getActivity(), product, this);
    }

    private void onDeleteFromAccountClicked(final ProductModel product, DialogInterface dialog, int id) {
        refreshProductState(product);
    }

    protected void dismissSnackbar() {
        // A local copy, so the null check and the dismiss act on the same banner.
        BaseTransientBottomBar snackbar = this.snackbar;
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    private void refreshProductState(final ProductModel product) {
        // The audiobook reset happens again here, because confirmDelete already reset it.
        // DeleteProductTask gets this handler as both start listener and result callback, which
        // drive onTaskStart and onTaskResult.
        if (product.isAudiobook()) {
            AudiobooksManager.resetBook(product.getPartId());
        }
        new DeleteProductTask(dao, product, this, this).execute();
    }

    private void onRemoveShelfClicked(final ProductModel product, DialogInterface dialog, int id) {
        runShelfRemove(product.getParentTitle(), product.getNewspaperTitle());
    }

    private void onUnarchiveConfirmed(final ProductModel product, final String dest, final boolean startImmediately, DialogInterface dialog, int which) {
        unarchiveProduct(product, dest, startImmediately);
    }

    private static void dismissCancelDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void runShelfRemove(final String parentTitle, final String newspaperTitle) {
        // The removal callback is onShelfCreated, which refreshes the list on success.
        new DeleteEntryTask(dao, parentTitle, newspaperTitle,
                (success, extra) -> onShelfCreated(success, extra)).execute();
    }

    /**
     * Receives the shelf name after trimming; blank input never reaches it.
     */
    private interface ShelfNameCallback {
        void onShelfNameSubmitted(final String shelfName);
    }

    /**
     * The shelf field must not be empty after trimming. The callback receives the trimmed name.
     */
    private void onShelfNameEntered(@NonNull final ShelfNameCallback callback, final int errorResId, final DialogInterface dialog, final int id) {
        // The dialog must contain the shelf name field; a missing field fails at getText.
        EditText et = (EditText) ((Dialog) dialog).findViewById(ViewIds.shelf_name_input);
        final String shelfName = et.getText().toString();
        // Whitespace-only input counts as empty: "   " shows the error toast, while "  Poems "
        // submits "Poems".
        if (!TextUtils.isEmpty(shelfName.trim())) {
            callback.onShelfNameSubmitted(shelfName.trim());
        } else {
            showToast(errorResId);
        }
    }

    private void onCancelClicked(final DialogInterface dialog, int which) {
        hideKeyboard(dialog);
    }

    private void promptRenameShelf(final String title) {
        // The product's parent title becomes the old name handed to the rename task.
        showShelfNameDialog(StringResources.my_shelves_rename_shelf,
                StringResources.manage_shelf_action_rename,
                StringResources.manage_shelf_missing_name,
                shelfName -> onRenameConfirmed(title, shelfName));
    }

    private void onRenameConfirmed(final String oldShelfName, final String newShelfName) {
        runShelfRename(oldShelfName, newShelfName);
    }

    public void openInStore(final ProductModel product) {
        // Items that are not in-store locker items get a fixed toast and nothing else.
        if (!InStoreUtils.isLockerItemInStore(product)) {
            SafeToast.makeText(host.getActivity().getApplicationContext(),
                    "Sorry, you are not in Example store.", Toast.LENGTH_LONG).show();
            return;
        }
        if (NookSystemUtils.checkConnectivityOrShowDialog(host.getActivity())) {
            String readInStoreFilePath = LockerEanCache.getValue(product.getPath());
            Log.d("LibraryProductHandler", "Read in store file path: " + readInStoreFilePath);
            try {
                // A cached read-in-store file that still exists launches the reader directly on a
                // copy of the product pointing at that file.
                if (readInStoreFilePath != null && new File(readInStoreFilePath).exists()) {
                    // If file already exists just launch reader.
                    Log.d("LibraryProductHandler", "Launching ReaderInStore");
                    ParcelableProduct parcelableProduct = ParcelableProduct.fromProduct(product);
                    parcelableProduct.setLocalFilePathRaw(readInStoreFilePath);
                    ReaderUtils.launchReaderInStore(host.getActivity(), parcelableProduct);
                } else {
                    // When the EAN is not in the cache, the request asks for 60 times the chapter
                    // count; 12 chapters give 720. The terms screen opens in both cases while the
                    // file is missing.
                    if (!LockerEanCache.containsEan(product.getPath())) {
                        LockerEanCache.remove(product.getPath());
                        CloudHandler.readInStore(host.getActivity(), product.getPath(), 60L * product.getChapterCount(), InStoreUtils.getInStoreId());
                    }
                    Log.d("LibraryProductHandler", "File does not exist! Launching ReaderInStore TOC");
                    LaunchUtils.openReadInStoreTerms(host.getActivity(), product);
                }
            } catch (Exception e) {
                Log.e("LibraryProductHandler", "onClick", e);
            }
        }
    }

    @Override
    public void onRemove(final ProductModel product) {
        new RemoveProductTask(product, this).execute();
    }

    public void moveToSdCard(final ProductModel product, final boolean toExternal) {
        // Audiobooks are reset and moved with a progress fragment; books use the plain move. The
        // list refresh runs right after the move is started.
        if (product.isAudiobook()) {
            AudiobooksManager.resetBook(product.getPartId());
            AudiobookMoveProgressFragment fragment = AudiobookMoveProgressFragment.newInstance(product.getTitle(), toExternal);
            MoveFilesManager.getInstance().startAudiobookMove(host.getActivity(), product, toExternal, fragment);
        } else {
            MoveFilesManager.getInstance().moveBook(host.getActivity(), product, toExternal);
        }
        host.refreshList();
        // Analytics marks parts as samples ("Yes") and reports the target as EXTERNAL or INTERNAL
        // with one item.
        AnalyticsManager.getLibraryModifiedData().isSample = (product.isPart() ? "Yes" : "No");
        AnalyticsManager.reportLibraryModified((toExternal ? "EXTERNAL" : "INTERNAL"),
                product.getPath(), "NA", "NA", 1, 0, "NA");
    }

    private void showToast(final int resId) {
        // Toasts use the application context.
        SafeToast.makeText(host.getActivity().getApplicationContext(), resId, Toast.LENGTH_LONG).show();
    }

    private void runShelfRename(final String oldShelfName, final String newShelfName) {
        // The new name is captured so a failure can name it in the message.
        new RenameEntryTask(dao, oldShelfName, newShelfName,
                (success, extra) -> onShelfRenamed(newShelfName, success, extra)).execute();
    }

    /**
     * Asks before removing the shelf that the product stands for. It does nothing for a null
     * product or a finishing activity. Removal runs only from the negative button.
     */
    public void removeShelf(final ProductModel product) {
        if (product == null) {
            return;
        }

        if (host.getActivity().isFinishing()) {
            return;
        }

        new NookAlertDialog.Builder(host.getActivity())
                .setTitle5(StringResources.my_shelves_remove_shelf)
                .setMessage2(host.getActivity().getString(StringResources.manage_shelf_confirm_remove, product.getNewspaperTitle()))
                .setCancelable(true)
                .setPositiveButton(StringResources.button_cancel, null)
                .setNegativeButton(StringResources.manage_shelf_action_remove, (dialog, which) -> onRemoveShelfClicked(product, dialog, which))
                .show3();
    }

    private void onShelfRenamed(final String shelfName, final boolean success, final Object extra) {
        // Passing null uses only the delayed keyboard hide.
        hideKeyboard(null);

        if (success) {
            host.refreshList();
        } else {
            Activity activity = host.getActivity();
            showMessageDialog(activity.getString(StringResources.shelf_name_exists_title), activity.getString(StringResources.shelf_name_exists_msg, shelfName));
        }
    }

    public void renameShelf(final ProductModel product) {
        // A null product shows no dialog.
        if (product == null) {
            return;
        }

        promptRenameShelf(product.getParentTitle());
    }

    public void shareProduct(final ProductModel product) {
        CommonLaunchUtils.shareProductQuote(host.getActivity(), product, AnalyticsUtils.ShareScreenType.LIBRARY);
    }

    /**
     * Opens product details once the current profile may open the book, dismissing the banner
     * first. Samples and bundled items are ignored. Standalone items open by path, and store items
     * open by URI or simply, depending on EpdUtils. Collection items open with their edition URI.
     */
    @Override
    public void openProduct(ProductModel product) {
        if (!ProfileHelper.canOpenBook(host.getActivity(), host.getReadingStatus(), product)) {
            return;
        }

        dismissSnackbar();

        if (product.isSampleOrBundled()) {
            Log.d("LibraryProductHandler", "Ignoring Show Details request for sideloaded/bundled item.");
            return;
        } else if (product.isStandalone()) {
            LaunchUtils.openProductDetails(host.getActivity(), product.getPath(), (Uri) null);
        } else if (!product.isInCollection()) {
            if (EpdUtils.isEnabled()) {
                LaunchUtils.openProductDetailsByUri(host.getActivity(), product.getPath(), null);
            } else {
                LaunchUtils.openProductDetailsSimple(host.getActivity(), product.getPath());
            }
        }
        else {
            // The edition name is parsed as a URI when present.
            final Uri editionUri = product.getEditionName() != null ? Uri.parse(product.getEditionName()) : null;
            final String ean = product.isInCollection() ? product.getPath() : null;
            Uri uri = editionUri;
            try {
                // The edition URI is dropped for preorders and for items with a parent title. If
                // either check throws, uri keeps the edition URI set just above.
                uri = !product.isPreorder() && product.getParentTitle() == null ? editionUri : null;
            } catch (final Exception ignorme) {

            }
            LaunchUtils.openProductDetails(host.getActivity(), ean, uri);
        }
    }

    /**
     * Long-press entry point: it checks that the profile may open the book, counts the press and
     * settles which product the menu acts on. It then shows the menu unless it would be empty.
     */
    @Override
    public void showInfo(ProductModel product) {
        if (!ProfileHelper.canOpenBook(host.getActivity(), host.getReadingStatus(), product) ) {
            return;
        }

        Log.d("LibraryProductHandler", "onShowContextMenu " + product);

        // The counter grows by one per long press: 0 becomes 1 on the first press.
        if (prefs != null) {
            final int val = PreferenceStore.getTutorialInt("pref_long_press_count", 0) + 1;
            PreferenceStore.setTutorialInt("pref_long_press_count", val);
        }
        // A previous menu product that was not activated is activated and cleared before the new
        // one replaces it.
        if (contextProduct != null && !contextProduct.isActivated()) {
            contextProduct.activate();
            contextProduct = null;
        }

        contextProduct = product;

        if (product.isInCollection()) {
            ProductModel loadedProduct = product;
            // For collection items, the store copy is fetched by part EAN for parts and by parent
            // EAN otherwise. This happens when in-store mode is active for a playable item, or on
            // a shop screen.
            if (InStoreUtils.isInStoreActive() && product.isPlayable()) {
                loadedProduct = ProductUtils.getStoreProductWithObserver(
                        host.getActivity(), product.isPart() ? product.getPartEan() : product.getParentEan(),
                        host.getCloudSession(), null);
            } else if (host.getActivity() instanceof ShopCloudRequestActivity) {
                loadedProduct = ProductUtils.getProductByEan(host.getActivity(),
                        product.isPart() ? product.getPartEan() : product.getParentEan());
            }

            if (loadedProduct != null) {
                // Only a rentable loaded copy replaces the menu product, as an activated
                // parcelable copy; otherwise the long-pressed product stays.
                if (loadedProduct.isRentable()) {
                    contextProduct = ParcelableProduct.fromProduct(loadedProduct);
                    contextProduct.activate();
                }
            }
        }

        final List<ContextualMenuDialog.MenuItem2> items = buildMenuItems(contextProduct);
        // An empty list shows no dialog and leaves contextMenu as it was.
        if (items.size() == 0) {
            return;
        }

        contextMenu = new LibraryContextualMenuDialog(host.getActivity(), items, menuListener);
        contextMenu.show();
    }

    /**
     * Launches or plays the item by format after the profile check and the host's launch
     * preparation. Format 4 launches through its open target, format 8 takes the audiobook path,
     * and any other format opens the reader on its local file. Failures reach the host as status
     * codes 0, 1 or 2.
     */
    @Override
    public void previewProduct(ProductModel product) {
        if (!ProfileHelper.canOpenBook(host.getActivity(), host.getReadingStatus(), product)) {
            return;
        }

        host.prepareLaunch();

        if (product.getFormat() == 4) {
            String packageName = product.getOpenTarget();
            Log.d("LibraryProductHandler", "Launching " + product.getTitle() + ", Package: " + packageName);
            try {
                // A false return reports status 0; a missing activity reports status 1.
                boolean previewSuccess = LaunchUtils.launchProductWithOptions(host.getActivity(), product, null);

                // if product cannot be opened
                if (!previewSuccess) {
                    host.reportLaunchResult(0, product);
                }
            } catch (ActivityNotFoundException e) {
                host.reportLaunchResult(1, product);
            }
        } else if (product.getFormat() == 8) {
            DownloadState currentDlState = libraryManager.getState(product.getPath());
            int percent = libraryManager.getProgress(product.getPath());

            boolean audiobookDownloadPreference = AudiobooksBridge.setBookFlag(NookApplication.getContext(), "auto_download_audiobooks_in_parts", false);

            // Counts as ready to play when a download is requested or running, or when either
            // progress reading is 100.
            boolean isDownloading = (currentDlState == DownloadState.DOWNLOAD_REQUESTED)
                    || (currentDlState == DownloadState.DOWNLOADING)
                    || (percent == 100)
                    || (product.getDownloadPercent() == 100);

            // A downloaded part is also playable when the flag call returned true and the chapter
            // files are present.
            if (isDownloading || ((product.isPartDownloaded()
                    || currentDlState == DownloadState.DOWNLOAD_PART_COMPLETED)
                    && audiobookDownloadPreference
                    && ProductChapterUtils.isDownloaded(activity, ProductChapterUtils.createBookInfo(product, activity, null)))) {
                // An empty local path does nothing at all, with no report to the host.
                if (!TextUtils.isEmpty(product.getLocalFilePath())) {
                    //if the device supports listening then open the product
                    if (NookSystemUtils.isListeningDeviceAvailable(activity)) {
                        ProductUtils.playAudiobook(host.getActivity(), ProductUtils.getParcelableProductByEan(host.getActivity(), product.getPath()));
                        AnalyticsManager.getInstance().audioConsumedData.startAudiobookOpenTimer();
                        AnalyticsManager.getInstance().audioConsumedData.setPreviousScreen("LibraryProductHandler");
                    } else {
                        host.reportLaunchResult(2, product);
                    }
                }
            } else if (AudiobooksBridge.initialize(activity)) {
                openBook(product);
            } else {
                openProductTitled(product, null, true);
            }
        } else {
            try {
                final String localUri = product.getLocalFilePath();
                // A missing file shows the not-downloaded toast instead of opening the reader.
                if (FileUtils2.fileExists(localUri)) {
                    Log.d("LibraryProductHandler", "Calling ReaderUtils for " + localUri);
                    final Bundle extras = new Bundle();
                    extras.putBoolean("launch_from_library", true);

                    // Standalone items launch with the full product. Others launch in the
                    // background by path and local file. Both carry launch_from_library=true.
                    if (product.isStandalone()) {
                        ReaderUtils.launchReaderWithBundle(host.getActivity(), product, extras);
                    } else {
                        ReaderUtils.launchReaderInBackground(host.getActivity(), product.getPath(), localUri, extras);
                    }
                } else {
                    showToast(StringResources.feedback_item_not_downloaded);
                    Log.d("LibraryProductHandler", "File missing for " + product.getPath());
                }
            } catch (final Exception ex) {
                showToast(StringResources.error_format_unsupported_message);
                Log.d("LibraryProductHandler", "onOpen()", ex);
            }

        }
    }

    @Override
    public void openBook(ProductModel product) {
        // Without a listening device the host gets status 2, the same code previewProduct uses.
        if (NookSystemUtils.isListeningDeviceAvailable(activity)) {
            NookSystemUtils.openProduct(activity, ProductUtils.getParcelableProductByEan(activity, product.getPath()));
        } else {
            host.reportLaunchResult(2, product);
        }
    }

    public void playAudiobook(ProductModel product) {
        ProductUtils.playAudiobook(host.getActivity(), ProductUtils.getParcelableProductByEan(host.getActivity(), product.getPath()));
    }

    @Override
    public void onTaskStart(Object task) {
        FragmentActivity activity = host.getActivity();
        if (activity instanceof ResultsV2Activity && task instanceof DeleteProductTask) {
            ((ResultsV2Activity) activity).showDialog();
        }
    }

    @Override
    public void queueProduct(ProductModel product) {
        host.showProductDetails(product);
    }

    /**
     * Failures do nothing here. On success each host screen reacts its own way, and a refresh
     * broadcast is then sent in every case.
     */
    @Override
    public void onTaskResult(boolean success, Object extra) {
        if (success) {
            FragmentActivity activity = host.getActivity();
            if (activity instanceof MixedResultsV2Activity) {
                // On MixedResultsV2Activity, a remove result skips the refresh, while a delete
                // shows the loading dialog and then refreshes.
                if (!(extra instanceof RemoveProductTask)) {
                    if (extra instanceof DeleteProductTask) {
                        DeleteProductTask deleteTask = (DeleteProductTask) extra;
                        ((MixedResultsV2Activity) activity).showLoadingDialog(deleteTask.getProduct());
                    }
                    host.refreshList();
                }
            } else {
                if (activity instanceof ResultsV2Activity) {
                    if (extra instanceof DeleteProductTask) {
                        DeleteProductTask searchTask = (DeleteProductTask)extra;
                        ((ResultsV2Activity) activity).dismissDialog(searchTask.getProduct());
                    }
                } else if (activity instanceof GlobalResultsActivity) {
                    GlobalResultsActivity result = (GlobalResultsActivity)activity;
                    result.refreshSuggestionAdapters();
                } else {
                    // Other screens get only a warning log and the list refresh.
                    Log.d("LibraryProductHandler", "************** WARNING: need to refresh " + activity + " **************");
                }

                host.refreshList();
            }

            RefreshUtils.sendRefreshBroadcast(activity);
        }
    }

    /**
     * Services the handler needs from its screen. getReadingStatus may return null in several menu
     * builders, but the mark methods dereference it. reportLaunchResult receives the status codes
     * 0, 1 and 2 used in previewProduct and openBook.
     */
    public interface LibraryHost {
        FragmentActivity getActivity();
        SharedPreferences getPreferences();
        void refreshList();
        BnCloudRequestClient getCloudSession();

        View getContentView();
        ProfileManager.ProfileInfo getReadingStatus();

        boolean isBannerAllowed();
        boolean isMetadataEnabled();
        boolean isShelfEnabled();
        boolean isInWishlist();

        void showProductDetails(ProductModel product);
        void reportLaunchResult(int status, ProductModel product);
        void prepareLaunch();
    }

    /**
     * Maps the clicked string id to an action on contextProduct. Most actions fall through to a
     * refresh broadcast. Assign-to-profile and the three "more" entries return early, because they
     * open another menu or popup.
     */
    private ContextualMenuDialog.OnMenuItemClickListener menuListener = new ContextualMenuDialog.OnMenuItemClickListener() {
        @Override
        public void onMenuItemClicked(View view, int menuId) {
            if (menuId == StringResources.menu_view_details) {
                dismissSnackbar();
                openProduct(contextProduct);
            } else if (menuId == StringResources.full_version_available) {
                openProductOrStore(contextProduct);
            } else if (menuId == StringResources.menu_view_annotations) {
                sendShowAnnotationsIntent(contextProduct);
            } else if (menuId == StringResources.share) {
                shareProduct(contextProduct);
            } else if (menuId == StringResources.menu_assign_to_profile) {
                dismissSnackbar();
                showAssignToProfile(contextProduct);
                return;
            } else if (menuId == StringResources.archive) {
                confirmArchive(contextProduct);
            } else if (menuId == StringResources.action_unarchive_book) {
                // Unarchive starts the download at once only for non-apps that have downloads
                // enabled and a present local file. An audiobook also needs the bridge not to
                // initialize.
                final boolean startImmediately = (!contextProduct.isAudiobook() || !AudiobooksBridge.initialize(activity))
                        && !contextProduct.isAppProduct()
                        && contextProduct.isDownloadEnabled() && !contextProduct.isMissingLocalFile();
                // Goes through the confirmation dialog, unlike the storage-choice downloads below.
                openProductOptions(contextProduct, null, startImmediately, true);
            } else if (menuId == StringResources.action_remove_download || menuId == StringResources.uninstall) {
                showRemoveDialog(contextProduct);
            } else if (menuId == StringResources.delete_from_account || menuId == StringResources.delete) {
                confirmDelete(contextProduct);
            } else if (menuId == StringResources.download_to_internal_storage) {
                // Storage choices download at once to the main file path or to the external
                // storage path.
                openProductTitled(contextProduct, NookApplication.getMainFilePath(), true);
            } else if (menuId == StringResources.download_to_sd_card) {
                openProductTitled(contextProduct, LaunchUtils.getExternalStoragePath(host.getActivity()), true);
            } else if (menuId == StringResources.move_from_sd_card) {
                moveToSdCard(contextProduct, false);
            } else if (menuId == StringResources.move_to_sd_card) {
                moveToSdCard(contextProduct, true);
            } else if (menuId == StringResources.show_metadata) {
                showMetadata(contextProduct);
            } else if (menuId == StringResources.assign_to_shelf) {
                assignToShelf(contextProduct);
            } else if (menuId == StringResources.my_shelves_manage_content) {
                manageShelf(contextProduct);
            } else if (menuId == StringResources.my_shelves_rename_shelf) {
                renameShelf(contextProduct);
            } else if (menuId == StringResources.my_shelves_remove_shelf) {
                removeShelf(contextProduct);
            } else if (menuId == StringResources.mark_as_read) {
                markAsRead(contextProduct);
            } else if (menuId == StringResources.mark_as_unread) {
                markAsUnread(contextProduct);
            } else if (menuId == StringResources.mark_as_finished) {
                markAsFinished(contextProduct);
            } else if (menuId == StringResources.play) {
                playAudiobook(contextProduct);
            } else if (menuId == StringResources.mark_as_still_listening) {
                markAsStillListening(contextProduct);
            } else if (menuId == StringResources.get_free_samples) {
                requestFreeSample(contextProduct);
            } else if (menuId == StringResources.wishlist_add) {
                addToWishlist(contextProduct);
            } else if (menuId == StringResources.wishlist_remove) {
                removeFromWishlist(contextProduct);
            } else if ((menuId == StringResources.get_free_book) || (menuId == StringResources.buy_book)) {
                openOwnedProduct(contextProduct);
            } else if (menuId == StringResources.btn_readinstore) {
                openInStore(contextProduct);
            } else if ((menuId == StringResources.download_book) || (menuId == StringResources.action_download_part) || (menuId == StringResources.btn_download)) {
                // A paused download resumes through promptDownloadAction; others start through
                // openProductTitled.
                if (contextProduct.isDownloadPaused()) {
                    promptDownloadAction(contextProduct);
                } else {
                    openProductTitled(contextProduct, null, true);
                }
            } else if (menuId == StringResources.menu_validate_license) {
                CloudLicenseValidator.validateLicense(host.getActivity(), contextProduct);
            } else if (menuId == StringResources.menu_view_more) {
                showMoreMenu(contextProduct);
                return;
            } else if (menuId == StringResources.menu_mark_as_more) {
                showMarkMenu(contextProduct);
                return;
            } else if (menuId == StringResources.menu_assign_to_more) {
                showAssignMenu(contextProduct);
                return;
            }

            // Reached by every branch that did not return, including ids that match none of the
            // branches.
            RefreshUtils.sendRefreshBroadcast(host.getActivity());
        }

    };

    /**
     * Dismisses the main menu before building the submenu, so an empty submenu leaves no menu on
     * screen.
     */
    private void showAssignMenu(final ProductModel product) {
        contextMenu.dismiss();
        final List<ContextualMenuDialog.MenuItem2> items = buildAssignMenuItems(product);
        if (items.size() == 0) {
            return;
        }

        contextMenu = new LibraryContextualMenuDialog(host.getActivity(), items, menuListener);
        contextMenu.show();
    }

    /**
     * Same replace-and-show pattern as showAssignMenu, for the view submenu.
     */
    private void showMoreMenu(final ProductModel product) {
        contextMenu.dismiss();
        final List<ContextualMenuDialog.MenuItem2> items = buildViewMenuItems(product);
        if (items.size() == 0) {
            return;
        }

        contextMenu = new LibraryContextualMenuDialog(host.getActivity(), items, menuListener);
        contextMenu.show();
    }

    /**
     * Same replace-and-show pattern, for the read-state submenu.
     */
    private void showMarkMenu(final ProductModel product) {
        contextMenu.dismiss();
        final List<ContextualMenuDialog.MenuItem2> items = buildMarkMenuItems(product);
        if (items.size() == 0) {
            return;
        }

        contextMenu = new LibraryContextualMenuDialog(host.getActivity(), items, menuListener);
        contextMenu.show();
    }

    /**
     * Wishlist lookup whose result appends entries to the menu list built in buildMenuItems. It
     * reads contextProduct at completion, so a newer long press before it finishes changes which
     * item it checks.
     */
    public class WishlistMenuTask extends ProfileBackgroundTask {
        private List items;

        public WishlistMenuTask(Context context, String ean, List<ContextualMenuDialog.MenuItem2> items) {
            super(context, ean);
            this.items = items;
        }

        @Override
        protected void onPostExecute(final Boolean isInWishlist) {
            // Adds remove or add depending on the lookup, then refreshes the dialog held at that
            // moment, if any.
            if (isInWishlist) {
                this.items.add(new ContextualMenuDialog.MenuItem2(StringResources.wishlist_remove));
                if (contextMenu != null) {
                    contextMenu.refreshAdapter();
                }
            } else {
                this.items.add(new ContextualMenuDialog.MenuItem2(StringResources.wishlist_add));
                if (contextMenu != null) {
                    contextMenu.refreshAdapter();
                }
            }

            final ProfileManager.ProfileInfo profileStatus = host.getReadingStatus();
            final boolean isSideloaded = profileStatus != null && ProfileHelper.isSideloadType(profileStatus.type);

            // Second pass for menu options
            if (!isSideloaded) {
                if ((contextProduct.isInCollection() || contextProduct.isStandalone()) && !ActivityHooks.isRestrictedDevice(host.getActivity())) {
                    if (contextProduct.isRemovableForLoan() && !contextProduct.isOnSdCardFile()) {
                        items.add(new ContextualMenuDialog.MenuItem2(contextProduct.isInCollection() ? StringResources.delete_from_account : StringResources.delete));
                    }
                }
            }

            super.onPostExecute(isInWishlist);
        }
    }

    public void removeFromWishlist(final ProductModel product) {
        // Uses the playback EAN with add=false, so onWishListUpdated shows a toast rather than a
        // dialog.
        new WishlistToggleTask(host.getActivity(), host.getCloudSession(),
                product.getPlaybackEan(), false).execute();
    }

    private Spanned buildUnarchivedBannerText(ProductModel product) {
        String title = product.getTitle();
        //This restricts the number of characters diplayed in the banner message
        int maxChrCount = host.getActivity().getResources().getInteger(IntegerRes.unarchived_banner_max_char_count);
        if(title.length() > maxChrCount){
            title = title.substring(0,maxChrCount) + "&#8230"; //If the book title length is more than the max Characters allowed display an ellipsis
        }
        // The text is parsed as HTML, which is how the entity renders as an ellipsis.
        return Html.fromHtml(host.getActivity().getString(StringResources.library_unarchived_confirmation, title));
    }

    @Override
    public void openProductOptions(final ProductModel product, final String dest, final boolean startImmediately, final boolean requireDialog) {
        if (!checkConnectivity()) {
            return;
        }

        if (requireDialog) {
            if (host.getActivity() == null || host.getActivity().isFinishing()) {
                return;
            }

            new NookAlertDialog.Builder(host.getActivity())
                    .setTitle5(StringResources.unarchive_item_title)
                    .setMessageResource(startImmediately ? StringResources.unarchive_item_warning_message : StringResources.unarchive_item_no_download_warning_message)
                    .setNegativeButton(StringResources.unarchive,
                            (dialog, which) -> onUnarchiveConfirmed(product, dest, startImmediately, dialog, which))
                    .setPositiveButton(StringResources.cancel_label,
                            (dialog, which) -> dismissCancelDialog(dialog, which))
                    .create().show();
        } else {
            unarchiveProduct(product, dest, startImmediately);
        }
    }

    /**
     * Returns true only when online and cellular downloads are not restricted. Because the returns
     * sit in finally, a thrown exception counts as offline. An offline result shows a connection
     * toast as well as any dialog the check showed; a cellular restriction shows its own dialog.
     */
    private boolean checkConnectivity() {
        boolean online = false;
        try {
            online = NookSystemUtils.checkConnectivityOrShowDialog(host.getActivity());
        } catch (Exception ex) {
            Log.d("LibraryProductHandler", "Failed to determine connectivity.", ex);
        } finally {
            if (!online) {
                showToast(StringResources.error_conn_message);
                return false;
            } else {
                if (NookSystemUtils.isCellularDownloadRestricted(host.getActivity())) {
                    NookSystemUtils.showCellularOffDialog(host.getActivity());
                    return false;
                }
                return true;
            }
        }
    }

    @Override
    public void promptDownloadAction(final ProductModel product) {
        if (!checkConnectivity()) {
            return;
        }
        if (product.isAudiobook()) {
            unarchiveProduct(product, null, true);
        } else {
            ProductUtils.downloadProduct(host.getActivity(), product.getPath(), product.getFileLength());
        }
    }
}
