/*
 * Moves downloaded products between internal storage and an SD card, one at a time or as a batch,
 * through one process-wide instance whose fields hold the state of the move in progress. A batch
 * starts in moveBooksToInternal or moveBooksToSdCard, which fill the queue and counters in
 * startMove and hand the queue head to startMoveBook and moveProduct. Ordinary files are copied
 * here and their product and download records repointed, while audiobooks go to the audio engine
 * by broadcast and come back through the registered receiver and onAudiobookMoveResult. Each
 * finished item reaches the callback, which either drops the head and starts the next item or ends
 * the batch in onMoveAllFinished. Counters and status broadcasts feed a progress screen, and a
 * space shortfall shows an error dialog on the UI thread.
 */
package app.cursor;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.Formatter;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.cloud.SyncHost;
import downloads.DownloadsContract;
import entitlement.ProductUris;
import app.library.model.AudiobooksManager;
import app.resources5.StringResources;
import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.DownloadUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.LaunchUtils;
import com.bn.nook.util.RefreshUtils;
import com.lorvoro.bnaudiobooksdk.AudioEngineManager;
import com.lorvoro.view.NookAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class MoveFilesManager {
    /**
     * Intent action for the progress screen that showMovingProgressDialog starts.
     */
    private static final String ACTION_SHOW_MOVE_FILES_PROGRESS = "com.lorvoro.library.ACTION_SHOW_MOVE_FILES_PROGRESS";
    private static final String TAG = "MoveFilesManager";
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile MoveFilesManager instance;
    private Context context;
    /**
     * Queue of EAN strings for the current batch. Index 0 is the item being moved, and it is
     * removed only after it finishes, in onBookMoved. The list is raw, so readers cast entries to
     * String.
     */
    private ArrayList itemsToMove;
    /**
     * Source path of the item in progress. moveProduct sets it first, onAudiobookMoveResult reads
     * it, and it is cleared after each audiobook result.
     */
    private String currentPath;
    private BroadcastReceiver receiver;
    private ProductModel product;
    /**
     * Free-space figure passed in by the caller. The callback lowers it by each moved product's
     * length, and the bulk error dialog reports it plus the margin as the space required.
     */
    private long freeSpace;
    /**
     * Guards against a second batch starting, and the receiver ignores audio engine broadcasts
     * while it is false.
     */
    private boolean moving = false;
    private boolean stopMovingFiles = false;
    private boolean toSdCard = false;
    private int totalBooks = 0;
    private int movedBookCount = 0;
    /**
     * Only stored by setStatus and returned by getStatus. It stays -1 until set.
     */
    private int status = -1;
    /**
     * Static flag shared by all moves. Any failure clears it, each successful item sets it again,
     * and the callback reads it to decide whether the batch goes on.
     */
    public static boolean movedSuccessfully = true;
    /**
     * Files counted on disk before the move starts. incrementMovedFiles never lets movedFiles pass
     * this total.
     */
    private int totalFiles = 0;
    private int movedFiles = 0;
    private long singleStartTime = 0;
    private long batchStartTime = 0;
    /**
     * Last progress value from the audio engine, divided by 100. It is reset to 0 when an
     * audiobook completes or fails.
     */
    private int progress = 0;
    /**
     * Runs after every bulk item and every audiobook result. It either advances the queue or ends
     * the batch.
     */
    private MoveCallback mMoveCallback = new MoveCallback() {
        @Override
        public void onMoveFinished(Context src) {
            Log.d(TAG, "movedSuccessfully = " + MoveFilesManager.movedSuccessfully + ", mStopMovingFiles = " + stopMovingFiles);
            // A failure or a stop request ends the whole batch. The current product is still
            // activated before the batch ends.
            if (!MoveFilesManager.movedSuccessfully || stopMovingFiles) {
                if (product != null) {
                    product.activate();
                }
                onMoveAllFinished(src);
            } else {
                if (product != null) {
                    // Example: with 500 MB recorded free and a 120 MB product just moved, the
                    // figure drops to 380 MB for later dialogs.
                    freeSpace = freeSpace - product.getFileLength();
                    product.activate();
                }
                // onBookMoved removes the finished head first, so index 0 read below is the next
                // item.
                onBookMoved(src);
                if (itemsToMove != null) {
                    Log.d(TAG, "Book left: " + itemsToMove.size());
                    // An empty queue means every item was moved, so the batch ends normally.
                    if (itemsToMove.size() > 0) {
                        ProductModel product = ProductUtils.getProductByEan(NookApplication.getContext(), (String) itemsToMove.get(0));
                        startMoveBook(src, product);
                    } else {
                        Log.d(TAG, "Move all books finished");
                        onMoveAllFinished(src);
                    }
                }
            }
        }
    };

    /**
     * The receiver object is built only once and reused, but it is registered on every call.
     * onMoveAllFinished unregisters it and sets it to null.
     */
    private void registerReceiver(Context context) {
        IntentFilter filter = new IntentFilter("com.lorvoro.bnaudiobooksdk.intent.move.progress");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.complete");
        filter.addAction("com.lorvoro.bnaudiobooksdk.intent.move.error");
        if (this.receiver == null) {
            this.receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context receiverContext, Intent intent) {
                    String action = intent.getAction();
                    // Broadcasts arriving while no move is running, or without an action, are
                    // ignored.
                    if (isMoving() && !TextUtils.isEmpty(action)) {
                        switch (action) {
                            case "com.lorvoro.bnaudiobooksdk.intent.move.complete":
                                // Completion counts one more file and reports success, which in
                                // turn runs the callback.
                                progress = 0;
                                incrementMovedFiles();
                                onAudiobookMoveResult(receiverContext, true);
                                return;
                            case "com.lorvoro.bnaudiobooksdk.intent.move.error":
                                progress = 0;
                                // On error the moving flag and success flag are both cleared
                                // before the result is reported, so the callback ends the batch.
                                setMoving(false);
                                clearMovedSuccessfully();
                                onAudiobookMoveResult(receiverContext, false);
                                return;
                            case "com.lorvoro.bnaudiobooksdk.intent.move.progress":
                                int byteMoved = intent.getIntExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", 0);
                                // Each rise in the quotient counts one file. Example: an extra of
                                // 350 gives 3; if progress was 2, one file is counted and 3 is
                                // stored; a later 399 also gives 3 and is ignored.
                                int prog = byteMoved / 100;
                                if (prog <= progress) {
                                    return;
                                }
                                incrementMovedFiles();
                                progress = prog;
                                return;
                            default:
                                return;
                        }
                    }
                }

            };
        }
        IntentUtils.registerReceiver(context, this.receiver, filter);
    }

    /**
     * Clears the audio engine's moving flag before opening storage management. The context is cast
     * to Activity, so it must be one.
     */
    private static void onManageStorageClick(Context context, DialogInterface dialog, int which) {
        AudioEngineManager.getInstance().setMoving(false);
        LaunchUtils.openManageStorage((Activity) context);
        dialog.dismiss();
    }

    /**
     * Stops the move, broadcasts a status update and clears the success flag before the dialog is
     * shown. Callers invoke the callback themselves afterwards.
     */
    private void showNotEnoughSpace(Context context, boolean isSdCard, ProductModel product, long availableSpace, boolean bulkMove) {
        getInstance().setMoving(false);
        IntentUtils.sendBroadcast(context, new Intent("MoveFilesManager.StatusUpdate"));
        clearMovedSuccessfully();
        getInstance().showNotEnoughSpaceDialog(context, isSdCard, product.getTitle(), product.getFileLength(), availableSpace, bulkMove);
    }

    /**
     * Counts regular files under a path. A null path gives 0 and a plain file gives 1. A directory
     * is counted recursively, and a listing that returns null adds nothing, so a missing path also
     * gives 0. Example: a folder holding one file plus a subfolder of two files gives 3.
     */
    private int countFiles(String filePath) {
        if (filePath == null) {
            return 0;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            return 1;
        }
        int count = 0;
        File[] filesArray = file.listFiles();
        if (filesArray != null) {
            for (File f : filesArray) {
                if (f.isDirectory()) {
                    count += countFiles(f.getAbsolutePath());
                } else {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * from each creating one.
     */
    public static MoveFilesManager getInstance() {
        if (instance == null) {
            synchronized (MoveFilesManager.class) {
                if (instance == null) {
                    instance = new MoveFilesManager();
                }
            }
        }
        return instance;
    }

    public long getSingleStartTime() {
        return this.singleStartTime;
    }

    public long getBatchStartTime() {
        return this.batchStartTime;
    }

    public int getStatus() {
        return this.status;
    }

    /**
     * Locks on the queue itself, the same lock onBookMoved takes when removing an entry. A book
     * counts as being moved until it has finished and left the queue.
     */
    public boolean isBookBeingMoved(String EAN) {
        if (this.itemsToMove != null) {
            synchronized (this.itemsToMove) {
                if (this.itemsToMove.contains(EAN)) {
                    Log.d(TAG, "System is moving book:" + EAN);
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isMoving() {
        return this.moving;
    }

    public boolean isMovingToSdCard() {
        return this.toSdCard;
    }

    /**
     * Moves one product outside a batch. bulkMove is false, so no progress screen is shown and the
     * callback is not run.
     */
    public void moveBook(Context context, ProductModel product, boolean toSdCard) {
        moveProduct(context, product, toSdCard, false);
    }

    /**
     * An empty path in a bulk move is reported through the callback as a failed move, which ends
     * the batch.
     */
    public void moveProduct(Context context, ProductModel product, boolean toSdCard, boolean bulkMove) {
        int fileFormat;
        String filePath = product.getLocalFilePath();
        this.currentPath = filePath;
        if (TextUtils.isEmpty(filePath)) {
            Log.d(TAG, "Can't move file, path absent");
            if (this.mMoveCallback != null && bulkMove) {
                clearMovedSuccessfully();
                this.mMoveCallback.onMoveFinished(context);
            }
            return;
        }
        // Space is measured on the target volume: the SD card path, or the data directory for
        // internal storage.
        long availableSpace = DeviceUtils.getAvailableSpace(toSdCard ? LaunchUtils.getExternalStoragePath(context) : Environment.getDataDirectory().getPath());
        // Clamping to 0 makes any product with a positive size fail the space check below.
        if (availableSpace < 0) {
            Log.d(TAG, "It shouldn't return negative value: " + availableSpace);
            availableSpace = 0;
        }
        long productSize = product.getFileLength();
        Log.d(TAG, "Available Space: " + availableSpace + " Product Size: " + productSize);
        // Example: a 300 MB product with 200 MB available shows the dialog. In a bulk move the
        // callback then sees the cleared success flag and ends the batch.
        if (productSize > availableSpace && availableSpace >= 0) {
            showNotEnoughSpace(context, toSdCard, product, availableSpace, bulkMove);
            if (this.mMoveCallback != null && bulkMove) {
                this.mMoveCallback.onMoveFinished(context);
            }
            return;
        }
        // The progress screen is launched once per batch, when the first item starts. It also
        // needs the moving flag to be set.
        if (bulkMove && this.movedBookCount == 0) {
            showMovingProgressDialog();
        }
        // Paths containing this marker use format 3 for the internal subfolder, and they skip the
        // download-record update after the copy.
        boolean convertedEnhancedContent = filePath.contains("_enhsNP");
        File oldFile = new File(filePath);
        String filename = oldFile.getName();
        // The SD card target is the storage root with no subfolder. Internal targets add the
        // per-format download subfolder, or nothing when that is null.
        String mTargetPath = toSdCard ? LaunchUtils.getExternalStoragePath(context) : NookApplication.getMainFilePath();
        if (!toSdCard) {
            if (convertedEnhancedContent) {
                fileFormat = 3;
            } else {
                fileFormat = product.getFormat();
            }
            String downloadSubfolder = DownloadUtils.getDownloadPath(fileFormat);
            if (downloadSubfolder == null) {
                downloadSubfolder = "";
            }
            mTargetPath = String.valueOf(mTargetPath) + downloadSubfolder;
        }
        // The destination keeps the source file or folder name.
        File destination = new File(String.valueOf(mTargetPath) + "/" + filename);
        // Stored so the callback can activate the product and the audiobook result can report it.
        this.product = product;
        if (product.isAudiobook()) {
            // audiobooks are moved by the audio engine, which reports back through the receiver
            moveAudiobook(context, product, toSdCard);
            return;
        }
        // Any copy failure deletes the partial destination and shows the not-enough-space dialog,
        // whatever the cause.
        if (!moveFile(context, oldFile, destination)) {
            deleteRecursively(destination);
            showNotEnoughSpace(context, toSdCard, product, availableSpace, bulkMove);
        } else {
            ContentValues values = new ContentValues();
            values.put("_data", destination.getPath());
            // Repoints the product row whose _data is the old path. If no row changes, the new
            // copy is deleted and the original is kept; otherwise the original is deleted.
            int p = context.getContentResolver().update(ProductUris.PRODUCTS_URI, values, "_data=?", new String[]{filePath});
            if (p <= 0) {
                deleteRecursively(destination);
            } else {
                deleteRecursively(oldFile);
                if (!convertedEnhancedContent) {
                    context.getContentResolver().update(DownloadsContract.allDownloadsUri, values, "_data=?", new String[]{filePath});
                }
            }
            sendMoveProductIntent(context, product, destination);
            movedSuccessfully = true;
            // Triggers a cloud sync of library objects after a successful move.
            CloudHandler.triggerAppSync(NookApplication.getContext(), SyncHost.libraryObjectType);
        }
        // Runs after both the success path and the failure path, so a batch always advances or
        // ends here.
        if (this.mMoveCallback != null && bulkMove) {
            this.mMoveCallback.onMoveFinished(context);
        }
    }

    private void sendMoveProductIntent(Context context, ProductModel product, File dst) {
        Intent intent = new Intent("com.lorvoro.lib.library.action.MOVE_PRODUCT");
        intent.putExtra("com.lorvoro.lib.library.action.move.product.ean", product.getPath());
        intent.putExtra("com.lorvoro.lib.library.action.move.product.path", dst.getPath());
        IntentUtils.sendBroadcast(context, intent);
    }

    private void closeStreams(FileInputStream in, FileOutputStream out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Copies the whole stream, counts one moved file and broadcasts a status update. Each exit
     * path closes both streams. Other throwables are rethrown after closing, without touching the
     * success flag.
     */
    private boolean copyFile(Context context, File source, File destination) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(destination);
            FileUtils2.copyStream(in, out);
            incrementMovedFiles();
            IntentUtils.sendBroadcast(context, new Intent("MoveFilesManager.StatusUpdate"));
            closeStreams(in, out);
            // A missing source returns false below, so the caller treats it as a failed copy.
            return true;
        } catch (FileNotFoundException e2) {
            // a missing file marks the move as failed and aborts the copy
            clearMovedSuccessfully();
            Log.d(TAG, "File not found " + source.getAbsolutePath());
            closeStreams(in, out);
            return false;
        } catch (IOException e) {
            clearMovedSuccessfully();
            Log.d(TAG, "IOException moving file " + source);
            closeStreams(in, out);
            return false;
        } catch (Throwable throwable) {
            closeStreams(in, out);
            throw throwable;
        }
    }

    /**
     * Recreates the folder at the destination, then moves each entry through moveFile, recursing
     * into subfolders. It stops at the first entry that fails, and the caller then deletes the
     * partial destination tree. An unreadable source counts as a failure.
     */
    private boolean copyDirectory(Context context, File source, File destination) {
        if (!destination.exists()) {
            destination.mkdir();
        }
        String[] files = source.list();
        if (files == null) {
            clearMovedSuccessfully();
            return false;
        }
        for (int i = 0; i < source.listFiles().length; i++) {
            if (!moveFile(context, new File(source, files[i]), new File(destination, files[i]))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs only; it changes no state.
     */
    private void logDirectoryState(File destination) {
        if (destination == null) {
            Log.d(TAG, "Directory does not exist");
        } else if (destination.listFiles() == null) {
            Log.d(TAG, "No file in the directory: " + destination.getAbsolutePath());
        } else {
            Log.d(TAG, "There are " + destination.listFiles().length + " files in the directory: " + destination.getAbsolutePath());
        }
    }

    /**
     * Starts a single audiobook move, optionally with a dialog. It marks the audio engine as
     * moving with a pending title and resets the counters for this one book. Unlike startMove, it
     * neither sets the moving flag nor registers the receiver.
     */
    public void startAudiobookMove(final Context context, ProductModel product, final boolean toSdCard, DialogFragment dialog) {
        AudioEngineManager.getInstance().setMoving(true);
        AudioEngineManager.getInstance().setPending(product.getTitle(), toSdCard);
        this.context = context;
        HashSet<String> validBooks = new HashSet<>();
        validBooks.add(product.getPath());
        this.totalFiles = 0;
        this.movedFiles = 0;
        countBookFiles(validBooks);
        this.totalBooks = validBooks.size();
        this.movedBookCount = 0;
        this.singleStartTime = System.currentTimeMillis();
        sendMoveAudiobookIntent(context, product, toSdCard, dialog);
    }

    public void sendMoveAudiobookIntent(Context context, ProductModel product, boolean toSdCard, DialogFragment dialog) {
        // Uses the same space check and clamping as moveProduct, but shows the dialog as a single
        // move and never runs the callback.
        long availableSpace = DeviceUtils.getAvailableSpace(toSdCard ? LaunchUtils.getExternalStoragePath(context) : Environment.getDataDirectory().getPath());
        if (availableSpace < 0) {
            Log.d(TAG, "It shouldn't return negative value: " + availableSpace);
            availableSpace = 0;
        }
        long productSize = product.getFileLength();
        Log.d(TAG, "Available Space: " + availableSpace + " Product Size: " + productSize);
        if (productSize > availableSpace && availableSpace >= 0) {
            getInstance().showNotEnoughSpaceDialog(context, toSdCard, product.getTitle(), product.getFileLength(), availableSpace, false);
            return;
        }
        // The dialog is shown only when the context can supply a fragment manager.
        if (dialog != null && (context instanceof FragmentActivity)) {
            FragmentActivity activity = (FragmentActivity) context;
            FragmentManager manage = activity.getSupportFragmentManager();
            dialog.show(manage, TAG);
        }
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.move.audiobook");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", product.getPath());
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", product.getPartId());
        // This target must match what getTargetFile computes, because onAudiobookMoveResult writes
        // that path into the records.
        String newPath = toSdCard ? LaunchUtils.getExternalStoragePath(context) : NookApplication.getMainFilePath() + DownloadUtils.getDownloadPath(8);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.content.path", newPath);
        IntentUtils.sendBroadcast(context, intent);
    }

    public void moveAudiobook(Context context, ProductModel product, boolean toSdCard) {
        sendMoveAudiobookIntent(context, product, toSdCard, null);
    }

    /**
     * Directories go through copyDirectory, which calls back here for each entry, so nested
     * folders are copied at any depth.
     */
    public boolean moveFile(Context context, File source, File destination) {
        if (source.isDirectory()) {
            return copyDirectory(context, source, destination);
        }
        return copyFile(context, source, destination);
    }

    private void deleteRecursively(File f) {
        if (f.isDirectory()) {
            FileUtils2.deleteDirectory(f);
        } else {
            f.delete();
        }
    }

    /**
     * Looks up each EAN, adds its file count to totalFiles and activates the product afterwards.
     * Each lookup is assumed to find a product.
     */
    private void countBookFiles(HashSet<String> validBooks) {
        for (String ean : validBooks) {
            ProductModel product = ProductUtils.getProductByEan(NookApplication.getContext(), ean);
            this.totalFiles += countFiles(product.getLocalFilePath());
            product.activate();
        }
    }

    /**
     * Refuses to start while another batch runs. Copying into a HashSet drops duplicate EANs, so
     * totalBooks counts distinct books, and the queue order follows the set's iteration order. The
     * set must not be empty, because the head is read at once.
     */
    private boolean startMove(Context c, Set<String> items, boolean toSdCard) {
        if (this.moving) {
            return false;
        }
        this.context = c;
        this.moving = true;
        this.stopMovingFiles = false;
        this.toSdCard = toSdCard;
        this.itemsToMove = new ArrayList();
        HashSet<String> validBooks = new HashSet<>(items);
        this.itemsToMove.addAll(validBooks);
        this.totalFiles = 0;
        this.movedFiles = 0;
        countBookFiles(validBooks);
        this.totalBooks = validBooks.size();
        this.movedBookCount = 0;
        this.batchStartTime = System.currentTimeMillis();
        // Registered before the first item starts, so audio engine broadcasts for a leading
        // audiobook are received.
        registerReceiver(c);
        startMoveBook(c, ProductUtils.getProductByEan(NookApplication.getContext(), (String) this.itemsToMove.get(0)));
        return false;
    }

    /**
     * A null set or a running move returns false without changing any state. The free-space figure
     * is stored before the batch begins.
     */
    public boolean moveBooksToInternal(Context c, Set<String> items, long freeSpace) {
        if (this.moving || items == null) {
            return false;
        }
        this.freeSpace = freeSpace;
        Log.d(TAG, "moveBooksToInternal, books count:" + items.size());
        return startMove(c, items, false);
    }

    public boolean moveBooksToSdCard(Context c, Set<String> items, long freeSpace) {
        if (this.moving || items == null) {
            return false;
        }
        this.freeSpace = freeSpace;
        Log.d(TAG, "moveBooksToSDCard, books count:" + items.size());
        return startMove(c, items, true);
    }

    public int getMovedBookCount() {
        return this.movedBookCount;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMoving(boolean moving) {
        this.moving = moving;
    }

    public void clearMovedSuccessfully() {
        movedSuccessfully = false;
    }

    public void setStopMovingFiles(boolean stopMovingFiles) {
        this.stopMovingFiles = stopMovingFiles;
    }

    public void setMovedFiles(int movedFiles) {
        this.movedFiles = movedFiles;
    }

    /**
     * Example for a single move: a 300 MB product with 200 MB available needs 100 MB plus the
     * margin. A bulk move uses the stored free-space figure plus the margin instead. The dialog
     * goes through the stored context when it is an Activity, otherwise through the given one; if
     * neither is an Activity, nothing is shown.
     */
    public void showNotEnoughSpaceDialog(Context context, boolean isSdCard, final String productTitle, long productSize, final long availableSpace, final boolean bulkMove) {
        // required space includes a 10 MB margin
        long requiredSpace;
        if (bulkMove) {
            requiredSpace = this.freeSpace + 10485760;
        } else {
            requiredSpace = (productSize - availableSpace) + 10485760;
        }
        final long finRequiredSpace = requiredSpace;
        final long finProductSize = productSize;
        if (this.context instanceof Activity) {
            Activity act = (Activity) this.context;
            act.runOnUiThread(() -> showMoveError(bulkMove, isSdCard, finRequiredSpace, productTitle, availableSpace, finProductSize));
        } else if (context instanceof Activity) {
            Activity act2 = (Activity) context;
            act2.runOnUiThread(() -> showMoveErrorInContext(context, bulkMove, isSdCard, finRequiredSpace, productTitle, availableSpace, finProductSize));
        }
    }

    /**
     * Does nothing on an empty queue. An audiobook's stored playback state is reset before its
     * move begins.
     */
    private void startMoveBook(Context context, ProductModel product) {
        Log.d(TAG, "mItemsToMoved.size() = " + this.itemsToMove.size());
        if (this.itemsToMove.size() == 0) {
            return;
        }
        Log.d(TAG, "product.isAudioBook() = " + product.isAudiobook());
        if (product.isAudiobook()) {
            AudiobooksManager.resetBook(product.getPartId());
        }
        Log.d(TAG, "Start to move a book: product.getTitle() = " + product.getTitle() + ", product.getEan() = " + product.getPath());
        moveProduct(context, product, this.toSdCard, true);
    }

    public int getTotalBooks() {
        return this.totalBooks;
    }

    public int getTotalFiles() {
        return this.totalFiles;
    }

    public int getMovedFiles() {
        return this.movedFiles;
    }

    /**
     * Capped at totalFiles. Example: with 3 files counted and 3 moved, further calls leave the
     * count at 3.
     */
    public void incrementMovedFiles() {
        if (this.movedFiles >= this.totalFiles) {
            return;
        }
        this.movedFiles++;
    }

    public boolean isStopMovingFiles() {
        return this.stopMovingFiles;
    }

    private void finishActivity() {
        if (this.context instanceof Activity) {
            ((Activity) this.context).finish();
        }
    }

    /**
     * Clears the moving flag and the queue, broadcasts the final status and unregisters the
     * receiver so the next batch builds a fresh one. It then sends a refresh through the stored
     * context and finishes that activity.
     */
    private void onMoveAllFinished(Context context) {
        this.moving = false;
        if (this.itemsToMove != null) {
            this.itemsToMove.clear();
        }
        IntentUtils.sendBroadcast(context, new Intent("MoveFilesManager.StatusUpdate"));
        if (this.receiver != null) {
            context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
        RefreshUtils.sendRefreshBroadcast(this.context);
        finishActivity();
    }

    /**
     * Removes the head under the queue lock, then counts the book and broadcasts a status update.
     */
    private void onBookMoved(Context context) {
        if (this.itemsToMove != null && this.itemsToMove.size() > 0) {
            String ean = (String) this.itemsToMove.get(0);
            synchronized (this.itemsToMove) {
                this.itemsToMove.remove(ean);
            }
            this.movedBookCount++;
            Log.d(TAG, "moved book:" + ean + " to " + (this.toSdCard ? "SDCard" : "Internal Storage"));
            IntentUtils.sendBroadcast(context, new Intent("MoveFilesManager.StatusUpdate"));
        }
    }

    /**
     * Recomputes the audiobook destination the same way sendMoveAudiobookIntent chose it, keeping
     * the source name.
     */
    private File getTargetFile(Context context, File source) {
        String destination = this.toSdCard ? LaunchUtils.getExternalStoragePath(context) : NookApplication.getMainFilePath() + DownloadUtils.getDownloadPath(8);
        String filename = source.getName();
        return new File(destination + "/" + filename);
    }

    /**
     * With no current path, the records are left alone but the callback still runs. On success the
     * product and download rows are repointed to the target. The callback reads the static success
     * flag, which the receiver cleared on error. currentPath is cleared last.
     */
    public void onAudiobookMoveResult(Context context, boolean success) {
        if (!TextUtils.isEmpty(this.currentPath)) {
            File source = new File(this.currentPath);
            File target = getTargetFile(context, source);
            Log.d(TAG, "Move audiobook: " + this.product.getTitle() + ", from: src = " + source.getAbsolutePath() + " to dst = " + target + ", success = " + success);
            if (!success) {
                logDirectoryState(source);
            } else {
                ContentValues values = new ContentValues();
                values.put("_data", target.getPath());
                context.getContentResolver().update(ProductUris.PRODUCTS_URI, values, "_data=?", new String[]{this.currentPath});
                context.getContentResolver().update(DownloadsContract.allDownloadsUri, values, "_data=?", new String[]{this.currentPath});
                sendMoveProductIntent(context, this.product, target);
                movedSuccessfully = true;
                logDirectoryState(target);
            }
        }
        if (this.mMoveCallback != null) {
            this.mMoveCallback.onMoveFinished(context);
        }
        this.currentPath = null;
    }

    /**
     * The new-task flags are set because the activity is started from the application context
     * rather than an activity.
     */
    public void showMovingProgressDialog() {
        if (this.moving) {
            Log.d(TAG, "System is moving files. Show moving progress dialog");
            Intent intent = new Intent(ACTION_SHOW_MOVE_FILES_PROGRESS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            NookApplication.getContext().startActivity(intent);
        }
    }

    /**
     * Picks a bulk or single message for the SD card or internal storage. The message becomes a
     * generic one when free space exceeds the product size plus the margin. Example: 500 MB free
     * for a 100 MB product gives the generic text. A bulk dialog offers OK, which finishes the
     * activity; a single move gets Cancel and a manage-storage button. It cannot be cancelled by
     * tapping outside.
     */
    private void showErrorDialog(Context context, boolean bulkMove, boolean isSdCard, long requiredSpace, String productTitle, long availableSpace, long productSize) {
        String msg;
        if (bulkMove) {
            if (isSdCard) {
                msg = context.getString(StringResources.move_error_sd_card_bulk, Integer.valueOf(this.movedBookCount), Formatter.formatFileSize(context, requiredSpace));
            } else {
                msg = context.getString(StringResources.move_error_internal_bulk, Integer.valueOf(this.movedBookCount), Formatter.formatFileSize(context, requiredSpace));
            }
        } else if (isSdCard) {
            msg = context.getString(StringResources.move_error_sd_card, productTitle, Formatter.formatFileSize(context, requiredSpace));
        } else {
            msg = context.getString(StringResources.move_error_internal, productTitle, Formatter.formatFileSize(context, requiredSpace));
        }
        if (availableSpace > productSize + 10485760) {
            msg = context.getString(StringResources.move_content_error_msg);
        }
        NookAlertDialog.Builder builder = new NookAlertDialog.Builder(context);
        builder.setMessage2(msg);
        builder.setTitle5(StringResources.move_error_dialog);
        int posBtnText = bulkMove ? StringResources.ok : StringResources.button_cancel;
        builder.setPositiveButton(posBtnText, (dialogInterface, i) -> onErrorDialogClick(bulkMove, dialogInterface, i));
        if (!bulkMove) {
            builder.setNegativeButton(StringResources.move_manage_storage_btn, (dialogInterface, i) -> onManageStorageClick(context, dialogInterface, i));
        }
        builder.setCancelable(false);
        builder.show3();
    }

    private void showMoveErrorInContext(Context context, boolean bulkMove, boolean toSdCard, long requiredSpace, String productTitle, long availableSpace, long productSize) {
        showErrorDialog(context, bulkMove, toSdCard, requiredSpace, productTitle, availableSpace, productSize);
    }

    private void showMoveError(boolean bulkMove, boolean toSdCard, long requiredSpace, String productTitle, long availableSpace, long productSize) {
        showErrorDialog(this.context, bulkMove, toSdCard, requiredSpace, productTitle, availableSpace, productSize);
    }

    /**
     * Resets the batch totals after any dismissal, so later progress readings start from zero.
     */
    private void onErrorDialogClick(boolean bulkMove, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (bulkMove) {
            finishActivity();
        }
        this.totalBooks = 0;
        this.movedBookCount = 0;
    }

    /**
     * Receives control after each item; the only implementation is the field above.
     */
    interface MoveCallback {
        void onMoveFinished(Context context);
    }
}
