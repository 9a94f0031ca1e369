/*
 * Watches download state changes and, when a download or app install fails, works out on a
 * background thread how much storage is missing, then starts DownloadFailureDialog through
 * showOutOfSpaceDialog. The SelectionListener registered in onCreate keeps a concurrent set of
 * active EANs and posts one FailedProductTask per failure to a HandlerThread created on first use.
 * Each task runs one library query and finds the failed product and the in-progress ones in that
 * cursor. It weighs the space they need against what the destination volume has and, for the main
 * storage path, picks products whose removal would cover the gap. onDestroy stops the thread,
 * releases the DAO and unregisters the listener.
 */
package com.lorvoro.lib.library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.downloads.provider.DownloadStore;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CollectionUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.library.common.dao.CursorSorter;
import com.lorvoro.library.common.dao.LibraryDao;
import com.lorvoro.library.common.dao.LimitedCursor;
import nook.data.DownloadState;
import nook.data.SelectionListener;
import app.support.FileUtils2;
import app.entitlements.ProfileManager;
import app.cursor.PurchaseDownloadInstallManager;
import app.resources4.StringResources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service wrapper for attending to failed downloads from a background thread.
 */
public class DownloadFailureAttendant extends Service {
    private static final String TAG = "DownloadFailureAttendant";
    /**
     * Read once when the class loads; FailedProductTask compares it with the chosen data path, and
     * removal suggestions are only computed when the two match.
     */
    private static final String mainFilePath = NookApplication.getMainFilePath();
    private final PurchaseDownloadInstallManager downloadManager =
            PurchaseDownloadInstallManager.getInstance();
    /**
     * Reorders the library query before it is scanned; selectProductsToFree takes products in this
     * order, so the sort decides which products are suggested for removal.
     */
    private final CursorSorter cursorLoader = new CursorSorter();
    /**
     * Created in onCreate and released in onDestroy; FailedProductTask queries through it on the
     * background thread.
     */
    private LibraryDao productDao;
    /**
     * Null until the first failure arrives; after that every FailedProductTask runs one at a time
     * on this handler's single background looper.
     */
    private Handler handler;

    /**
     * Contains the EANs of all the downloads that are currently active.
     */
    private final Set activeDownloadIds = CollectionUtils.newSetFromMap(new ConcurrentHashMap());

    /**
     * Receives per-EAN state updates. DOWNLOADING and DOWNLOAD_PAUSE count as active, and every
     * other state removes the EAN from activeDownloadIds. Only APP_INSTALL_FAILED and
     * DOWNLOAD_FAILED are checked with isFailed, and only DOWNLOAD_FAILED supplies a file path, so
     * install failures later fall back to the default destination.
     */
    private final SelectionListener downloadListener = new SelectionListener() {
        @Override
        public void onStateUpdate(String id, DownloadState state) {
            boolean active = (DownloadState.DOWNLOADING.equals(state) || DownloadState.DOWNLOAD_PAUSE.equals(state));
            boolean failed = false;
            String filePath = null;
            if (!active) {
                if (DownloadState.APP_INSTALL_FAILED.equals(state)) {
                    failed = downloadManager.isFailed(id);
                } else if (DownloadState.DOWNLOAD_FAILED.equals(state)) {
                    failed = downloadManager.isFailed(id);
                    filePath = downloadManager.getFilePath(id);
                }
            }
            // A failed state for which isFailed returns false posts nothing.
            if (failed) {
                if (handler == null) {
                    // getLooper only returns a looper once the thread has started, so start must
                    // come before the Handler is built.
                    HandlerThread thread = new HandlerThread(TAG + "-BG");
                    thread.start();
                    handler = new Handler(thread.getLooper());
                }
                handler.post(new FailedProductTask(id, filePath));
            }

            // The set is also read by FailedProductTask on the background thread, which is why it
            // is backed by a ConcurrentHashMap.
            if (active) {
                activeDownloadIds.add(id);
            } else {
                activeDownloadIds.remove(id);
            }
        }
    };

    /**
     * Estimates the space needed for the failed and in-progress products.
     */
    private long computeRequiredSpace(Collection<? extends ProductModel> failed, Collection<? extends ProductModel> attempted) {
        // A single video product in either collection switches the whole total to the single-size
        // estimate.
        boolean textOnly = true;
        long rawSize = 0L;
        // Both caller collections stay unchanged because the products are copied into a new list.
        List<ProductModel> products = new ArrayList<>(failed);
        products.addAll(attempted);
        for (ProductModel product : products) {
            if (product.isVideoProduct()) {
                textOnly = false;
            }
            // Example: two text products of 40 MB and 60 MB give rawSize 100 MB, an estimate of
            // 200 MB and a result of the reserved space plus 210 MB; if one of them were video the
            // estimate would be just 100 MB.
            rawSize += product.getFileLength();
        }

        // Twice the file size when no video is involved, the file size otherwise
        long estimatedSize = textOnly ? 2 * rawSize : 1 * rawSize;

        // Plus the download store's share and 10 MB of scratch space
        return (DownloadStore.getReservedSpace(getApplicationContext())
                + estimatedSize
                + 10 * (1 << 20)
        );
    }

    /**
     * Removes the products whose raw file already exists.
     */
    private static void removeBlockedProducts(Collection<? extends ProductModel> products) {
        // A product dropped here is treated by FailedProductTask as needing no attention; the
        // iterator's remove needs a modifiable collection, and the caller passes an ArrayList.
        if (products.size() > 0) {
            Iterator<? extends ProductModel> all = products.iterator();
            while (all.hasNext()) {
                if (FileUtils2.fileExists(all.next().getRawFilePath())) {
                    all.remove();
                }
            }
        }
    }

    /**
     * When the SD card is in use, keeps only the products that are of the same kind
     * (video or not) as the reference product.
     */
    private static void removeMismatchedProducts(ProductModel ref, Collection<? extends ProductModel> products,
                                                 boolean isSDCard) {
        // Without an SD card nothing is filtered. With one, each product of the other kind is
        // removed, e.g. a failed video keeps only video downloads, so only same-kind downloads
        // enter the space estimate.
        if (isSDCard) {
            if (products.size() > 0) {
                boolean video = ref.isVideoProduct();
                Iterator<? extends ProductModel> all = products.iterator();

                while (all.hasNext()) {
                    if (all.next().isVideoProduct()) {
                        if (!video) {
                            all.remove();
                        }
                    } else if (video) {
                        all.remove();
                    }
                }
            }
        }
    }

    /**
     * Picks EANs of library products whose removal would free at least minimum bytes, taking rows
     * in cursor order and skipping app products, products that are not user-downloadable, sizes of
     * zero or less and EANs already taken. Returns an empty list when minimum is zero or negative,
     * or when the whole cursor cannot cover it, so the dialog then offers no suggestions.
     */
    private ArrayList<String> selectProductsToFree(Cursor cursor, long minimum) {
        HashSet<String> eans = new HashSet<>();
        HashMap<String, Long> eanSizes = new HashMap<>();

        if (minimum > 0L) {
            final long requested = minimum;
            // Collect removable products until enough space would be reclaimed
            if (cursor.moveToFirst()) {
                do {
                    ProductModel product = ProductUtils.productFromCursor(cursor);
                    if (product.isAppProduct() || !product.isUserDownloadable(this)) {
                        // continue inside a do-while still evaluates moveToNext, so a skipped row
                        // does not end the scan.
                        continue;
                    }
                    long elementSize = product.getSize(this);
                    if (elementSize <= 0L) {
                        continue;
                    }
                    String ean = ParcelableProduct.fromProduct(product).getEan();
                    if (eans.contains(ean)) {
                        continue;
                    }
                    eans.add(ean);
                    // minimum now holds the bytes still missing and goes negative when the last
                    // product overshoots.
                    minimum -= elementSize;
                    eanSizes.put(ean, elementSize);
                    if (minimum <= 0L) {
                        break;
                    }
                } while (cursor.moveToNext());
            }

            // If those were not enough, suggest nothing at all
            if (minimum > 0L) {
                Log.d(TAG, "findProductsToSuggestRemoval(): Unable to find sufficient space to reclaim, found only: " + (requested - minimum) + " bytes");
                eans.clear();
                eanSizes.clear();
                return new ArrayList<>();
            }
        }

        // Drop the suggestions that are not needed to free the required space
        for (Object key : CollectionUtils.sortByValue(eanSizes).keySet()) {
            // Each size is added back to the surplus in the order sortByValue gives, and while the
            // surplus stays zero or negative that product is not needed and is removed. Example:
            // needing 100 with picks of 60, 30 and 50 leaves -40; if the 30 comes first, -10 drops
            // it, then the 60 gives 50 and stops, keeping 110 bytes.
            minimum += eanSizes.get(key);
            if (minimum > 0L)
                break;
            eans.remove(key);
        }

        // Copy the set before it is cleared below
        ArrayList<String> eansList = new ArrayList<>(eans);
        eans.clear();
        eanSizes.clear();
        return eansList;
    }

    /**
     * Convenience method for pulling products from the cursor specifically by EAN.
     */
    private static ArrayList<ParcelableProduct> selectProductsById(Set<String> queryIds, Cursor cursor) {
        ArrayList<ParcelableProduct> products = new ArrayList<>();
        int found = queryIds.size();
        // An empty ID set returns an empty list without moving the cursor.
        if (found > 0 && cursor.moveToFirst()) {
            do {
                ProductModel product = ProductUtils.productFromCursor(cursor);
                // Rows are matched on getPath(), which reads the row's EAN. The scan stops once it
                // has as many matches as there are IDs, and it can start again on the same cursor
                // because each call begins with moveToFirst.
                if (queryIds.contains(product.getPath())) {
                    products.add(ParcelableProduct.fromProduct(product));
                    found--;
                    if (found <= 0) {
                        break;
                    }
                }
            } while (cursor.moveToNext());
        }
        return products;
    }

    /**
     * One query serves every lookup in a FailedProductTask: the failed product, the in-progress
     * products and the removal candidates all come from this cursor, which the task closes.
     */
    private Cursor queryAllCandidates() {
        LimitedCursor candidates = productDao.queryProducts(LibraryDao.MediaType.ALL, null, LibraryDao.StackFilter.WITHOUT_STACKS, LibraryDao.EntitlementFilter.NOT_SIDELOADED, LibraryDao.EntitlementFilter.FIND_MOST_RECENTLY_ACCESSED_DATE);
        return cursorLoader.sortCursor(DownloadFailureAttendant.this, candidates);
    }

    /**
     * Builds the intent for DownloadFailureDialog and starts it. A child profile gets only a
     * message naming the product and an OK button with no action. Otherwise the message, button
     * labels and the intents behind them depend on whether there are suggestions, whether the
     * download queue should be cleared and whether the SD card is the destination or has failed.
     * The dialog reads each extra by the same literal key, so a key must change in both classes
     * together.
     */
    public static void showOutOfSpaceDialog(ParcelableProduct product, ArrayList<String> eans,
                                             long minimumFreeSpace, boolean showManageStorageButton,
                                            boolean isSDcard, boolean destinationOnSdCard, Context context) {
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the service's
        // context, which has no task of its own.
        Intent dialogIntent = new Intent().setClass(
                context.getApplicationContext(), DownloadFailureDialog.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Check if Product is eligible for SD Card or not.
        boolean isProductEligableForSD = ProductInfoUtils.isItemSupported(context,product);

        // Check for Child or Adult account
        boolean isChildAccount = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).isChild();
        if (isChildAccount) {
            dialogIntent
                    .putExtra("hideCancelButton", true)
                    .putExtra("msg", context.getString(StringResources.dfa_dialog_child_msg, product.getTitle()))
                    .putExtra("positiveButtonStr", context.getString(StringResources.ok));

        } else {
            String sdCardPath = LaunchUtils.getExternalStoragePath(context);
            // Free space is measured on the destination volume and used here only to detect an SD
            // card failure.
            long freeSpace = DeviceUtils.getAvailableSpace(
                    destinationOnSdCard ? sdCardPath :
                            Environment.getDataDirectory().getPath());

            final boolean hasSuggestions = (eans.size() > 0);
            final File sdCard = TextUtils.isEmpty(sdCardPath) ? null : new File(sdCardPath);
            // A card failure needs all three conditions: the card is the destination, the space
            // query failed, and the card path is empty, missing or not writable. It later replaces
            // the message and removes the action.
            final boolean sdCardFailure = destinationOnSdCard
                    && freeSpace < 0  // -1 if failed getAvailableSpace
                    && (TextUtils.isEmpty(sdCardPath) || sdCard != null && (!sdCard.exists() || !sdCard.canWrite()));

            int messageResource = 0;
            int buttonText = 0;
            if (hasSuggestions) {
                    // The UI allows for selecting a subset
                    buttonText = StringResources.dfa_dialog_suggest_button;
                    if ((isSDcard || destinationOnSdCard) && isProductEligableForSD) {
                        messageResource = StringResources.dfa_dialog_out_of_external_space_with_suggestions_msg;
                    } else {
                        messageResource = StringResources.dfa_dialog_out_of_internal_space_with_suggestions_msg;
                    }
            } else {
                // The single | evaluates both sides; the confirm label is used when the queue will
                // be cleared or the card has failed.
                buttonText = showManageStorageButton | sdCardFailure
                        ? StringResources.dfa_dialog_select_items_confirm_button
                        : StringResources.dfa_dialog_select_items_manually_button;
                if ((isSDcard || destinationOnSdCard) && isProductEligableForSD) {
                    messageResource = StringResources.dfa_dialog_out_of_external_space_without_suggestions_msg;
                } else if (showManageStorageButton) {
                    messageResource = StringResources.dfa_dialog_out_of_internal_space_clear_paused_download_msg;
                } else {
                    messageResource = StringResources.dfa_dialog_out_of_internal_space_without_suggestions_msg;
                }
            }

            // Every message resource is formatted with the product title and the amount to free as
            // a human-readable size.
            String msg = context.getString(messageResource, product.getTitle(), Formatter.formatFileSize(context, minimumFreeSpace));

            if (sdCardFailure) {
                msg = context.getString(StringResources.dfa_dialog_sdcard_not_ready_msg);
                dialogIntent.putExtra("hideCancelButton", true);
                buttonText = StringResources.ok;
            }

            // The positive action defaults to the manage-storage screen with MOVE_TO_CLOUD; the
            // steps below may change its action extra or replace the intent.
            Intent moveToCloudIntent = new Intent("com.lorvoro.library.MANAGE_STORAGE").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            moveToCloudIntent.putExtra("action", "com.lorvoro.library.MOVE_TO_CLOUD");

            dialogIntent.putExtra("productEligibleForSdCard", isProductEligableForSD)
                        .putExtra("prodcutDownlaodToSdCard", destinationOnSdCard);
        // With a card path and no card failure, the dialog is told a card exists and the action
        // becomes MOVE_TO_SD, or MOVE_FROM_SD when the card is enabled or is the destination.
        if (LaunchUtils.hasExternalStoragePath(context) && !sdCardFailure) {
            dialogIntent.putExtra("sdCard", true);
            moveToCloudIntent.putExtra("action", "com.lorvoro.library.MOVE_TO_SD");
            if(isSDcard || destinationOnSdCard){
                moveToCloudIntent.putExtra("action", "com.lorvoro.library.MOVE_FROM_SD");
                dialogIntent.putExtra("externalStorageEnable", isSDcard);
            }
        }

            if (hasSuggestions) {
                // The copy is taken before the EAN list is added, so the manual-selection button
                // opens the screen with the SD action chosen above and no suggestions, while the
                // positive button carries the suggestions with MOVE_TO_CLOUD.
                Intent suggestedIntent = new Intent(moveToCloudIntent);
                moveToCloudIntent.putExtra("SUGGESTED_FILES", eans);
                moveToCloudIntent.putExtra("action", "com.lorvoro.library.MOVE_TO_CLOUD");
                    dialogIntent.putExtra("neutralButtonStr", context.getString(StringResources.dfa_dialog_select_items_manually_button))
                            .putExtra("neutralIntent", suggestedIntent);
            } else if (showManageStorageButton) { //if we need free space and suggested files are null then go to clear paused downloads
                        // DownloadFailureDialog handles this action itself by clearing the
                        // download queue instead of starting an activity.
                        moveToCloudIntent = new Intent("com.lorvoro.downloads.CLEAR_DOWNLOAD_QUEUE");
            }
            dialogIntent.putExtra("msg", msg)
                    .putExtra("positiveButtonStr", context.getString(buttonText));
            // With a failed card the OK button gets no intent and only dismisses.
            if (!sdCardFailure) {
                dialogIntent.putExtra("positiveIntent", moveToCloudIntent);
            }
        }

        context.startActivity(dialogIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "onCreate");
        // The DAO is created before the listener is registered, because the first failure posts a
        // task that queries it.
        productDao = new LibraryDao(this, true);
        downloadListener.selectAll();
        downloadManager.registerCallback(this, downloadListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Quitting the looper ends the background thread and drops tasks that have not run
            // yet.
            handler.getLooper().quit();
        }
        if (productDao != null) {
            productDao.release();
            productDao = null;
        }
        downloadManager.unregisterCallback(downloadListener);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, so it goes on
        // watching for failures.
        return START_STICKY;
    }

    /**
     * One run per failed EAN; it reads the shared activeDownloadIds and the service's DAO on the
     * background thread. destinationPath is null for install failures.
     */
    private class FailedProductTask implements Runnable {
        private final String productId;
        private final String destinationPath;

        public FailedProductTask(String productId, String destinationFilePath) {
            this.productId = productId;
            this.destinationPath = destinationFilePath;
        }

        @Override
        public void run() {
            Set<String> queryIds = new HashSet();
            queryIds.add(productId);
            // The cursor stays open for all lookups below and is closed when the block ends.
            try (Cursor cursor = queryAllCandidates()) {
                List<ParcelableProduct> failedProducts = selectProductsById(queryIds, cursor);
                removeBlockedProducts(failedProducts);
                // Stops when the product is missing from the library query or its raw file already
                // exists.
                if (failedProducts.size() == 0) {
                    Log.d(TAG, "No failed products to attend to, quitting");
                } else {
                    Log.d(TAG, "Attending to failed products: " + failedProducts);
                    // Pick out the failed product from the whole cursor by it's ID
                    final ParcelableProduct firstFailed = selectProductsById(queryIds, cursor).get(0);
                    // Get the in-progress products
                    List<ParcelableProduct> inProgress = selectProductsById(activeDownloadIds, cursor);
                    Log.d(TAG, "Downloading products Size: " + inProgress.size() + " Failed ProductSize: " + failedProducts.size());
                    Log.bugReport(getApplicationContext(),TAG, "Downloading Eans : " + inProgress + " Failed Eans: " + failedProducts);
                    //check if user has enabled sdcard and also tablet is mounted with sd card or not
                    boolean isAvailableSDCard = LaunchUtils.isSdCardEnabled(getApplicationContext()) && LaunchUtils.hasExternalStoragePath(getApplicationContext());
                    String sdCardPath = LaunchUtils.getExternalStoragePath(getApplicationContext());
                    // A path reported with DOWNLOAD_FAILED wins; otherwise the SD card path when
                    // the card is enabled and mounted, else the main file path.
                    String destinationFilePath = TextUtils.isEmpty(destinationPath) ? (isAvailableSDCard ? sdCardPath : mainFilePath) : destinationPath;
                    Log.d(TAG, " Final Destination path: " + destinationFilePath);
                    Log.bugReport(getApplicationContext(),TAG, " Final Destination path: " + destinationFilePath);
                    // The destination counts as the card when the card is available and the path
                    // contains the card path; this picks both the volume measured and whether
                    // suggestions are made.
                    boolean destinationOnSdCard = isAvailableSDCard && destinationFilePath.contains(sdCardPath) ? true : false;
                    String dataPath = (destinationOnSdCard ? sdCardPath : mainFilePath);
                    removeMismatchedProducts(firstFailed, inProgress, isAvailableSDCard);
                    long storageNeeded;
                    long storageAvailable = DeviceUtils.getAvailableSpace(
                            !destinationOnSdCard ? Environment.getDataDirectory().getPath() : sdCardPath);

                    storageNeeded = computeRequiredSpace(failedProducts, inProgress);
                    // Example: 300 MB needed with 120 MB free gives 180 MB to free; zero or less
                    // means enough space appears to be there.
                    long spaceToFree = storageNeeded - storageAvailable;
                    Log.d(TAG, "Space available is:" + storageAvailable + "bytes");
                    Log.d(TAG, "Space needed for failed downloads: " + storageNeeded + " bytes");
                    Log.d(TAG, "Minimum space to be freed: " + spaceToFree + " bytes");
                    Log.bugReport(getApplicationContext(),TAG, "Available Space: " + storageAvailable +
                            " Space Needed: " + storageNeeded + " Space to Free: " + spaceToFree );
                    // Suggestions are only searched for the main path; an SD destination gets an
                    // empty list.
                    ArrayList<String> list = mainFilePath.equals(dataPath)
                            ? selectProductsToFree(cursor, spaceToFree) : new ArrayList<>();
                    boolean noSpaceToFree = spaceToFree <= 0L;
                    if(noSpaceToFree){
                        Log.w(TAG, "Negative space to free, either the file size in the provider is wrong, or another download just finished and the hijacked space is available for us now");
                        // The shown size becomes three times the failed product's length, e.g. 150
                        // MB for a 50 MB file, and showManageStorageButton is false so queue
                        // clearing is not offered; the list is already empty because a
                        // non-positive amount yields no suggestions.
                        spaceToFree = firstFailed.getFileLength() * 3L;
                        Log.bugReport(getApplicationContext(),TAG, "Failed Products * 3:  " + spaceToFree);
                    }
                    showOutOfSpaceDialog(firstFailed, list, spaceToFree, !noSpaceToFree, isAvailableSDCard, destinationOnSdCard, DownloadFailureAttendant.this);
                }
            }
        }
    }
}
