/*
 * Tracks and syncs the reader's last reading point (LRP) for the open book. kickOffLrp records the
 * starting page. When online it asks the cloud for the remote position; when offline it sends a
 * built intent back through onLrpReceived, which compares the local and sync timestamps in the
 * progress store. onLrpReceived checks the EAN and the suppression flag. It then either passes a
 * location to scheduleLrpCheck, which converts pages on a new thread and posts the jump dialog to
 * the main looper, or, for feature-gated locker books, goes to handleLrpIntent for version checks.
 * The flags remoteLrpChecked, localLrpChecked and remoteCheckedBeforePause are shared by
 * kickOffLrp, onPause and the receive paths. Pause and screen-off save positions into the store.
 */
package reader.annotation;

import nook.data.ReadingProgressStore;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import app.reader.ReadingProgress;
import app.reader.listener.ReaderHost;
import app.reader.listener.ReaderHost.BookFormat;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.reader.lib.ui.ReaderCommonConfView;
import com.bn.nook.reader.lib.util.ReaderApplication;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.draverel.util.AdobeReaderEngine;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.NookAlertDialog;
import entitlement.ProductUris;
import reader.theme.DebugFlags;

/**
 * Owns the Last Reading Point synchronization workflow: deciding when to
 * request remote LRP, handling LRP intents, reading local/sync DB values,
 * version migration prompts, jump dialogs, and marking reads.
 */
public class LrpSyncController {
    /**
     * Used for resources, dialog builders, the content resolver and cloud requests.
     */
    private Context context;
    /**
     * Set only when the context implements ReaderHost, otherwise null. onLrpReceived,
     * scheduleLrpCheck and showLastReadDialog test for null, but most other public methods
     * dereference it directly, so they need a ReaderHost context.
     */
    private ReaderHost readerHost;

    /**
     * Set once kickOffLrp has issued the remote request or skipped it on a quick reopen, and
     * cleared in onPause. While true, kickOffLrp returns at once.
     */
    private boolean remoteLrpChecked;
    /**
     * When true, the receive paths skip the local/sync timestamp comparison unless the intent
     * carries the force extra. kickOffLrp sets it and onPause clears it. The receive paths only
     * read it.
     */
    private boolean localLrpChecked;
    /**
     * Snapshot of remoteLrpChecked taken in onPause just before clearing. kickOffLrp reads it to
     * decide whether a reopen within 15 seconds needs another remote request.
     */
    private boolean remoteCheckedBeforePause;

    /**
     * Wall-clock milliseconds of the last onPause that had a non-empty location. It is used for
     * the 15-second reopen window in kickOffLrp and the 10-second screen-off window in
     * saveLrpOnPause.
     */
    private long pauseTime;
    /**
     * Wall-clock time at which kickOffLrp recorded kickoffPage.
     */
    private long kickoffTime;
    /**
     * Page the reader was on when kickOffLrp ran, mirrored as total minus page for right-to-left
     * DRP books. checkAndPromptLrp uses it to hold back prompts that would land back on this page.
     */
    private int kickoffPage;
    /**
     * Written on the worker thread by checkAndPromptLrp, then read by isSameAsNewPage and logged
     * by onConfirmClick on the main thread.
     */
    private int newPageNumber;
    /**
     * Set by saveLrpOnScreenOff and reset to 0 by onPause once the pause save is done.
     */
    private long screenOffTime;
    /**
     * Location saved at screen-off. saveLrpOnPause compares against it to avoid saving the same
     * point twice, and onPause nulls it after saving.
     */
    private String screenOffLocation;

    /**
     * Created and dismissed only while holding lock. isDialogShowing and scheduleLrpCheck read it
     * without the lock.
     */
    private NookAlertDialog confirmDialog;
    private ReaderCommonConfView confView;
    /**
     * Serializes dialog creation in showLastReadDialog with dismissal in closeAllDialogs.
     */
    private final Object lock = new Object();

    /**
     * Takes the host from the context itself, so an activity that implements ReaderHost gives both
     * roles.
     */
    public LrpSyncController(Context context) {
        this.context = context;
        if (context instanceof ReaderHost) {
            readerHost = (ReaderHost) context;
        }
    }

    /**
     * Same store call as saveLrp, except the third argument to updateFlags is true instead of
     * false. forceUpdate defaults to true.
     */
    public static void markLrpRead(String ean, long updatedAt) {
        markLrpRead(ean, updatedAt, true);
    }

    public static void markLrpRead(String ean, long updatedAt, boolean forceUpdate) {
        ReadingProgressStore store = ReaderApplication.getCoreContext()
                .getProgressStore();
        store.updateFlags(ean, updatedAt, true, forceUpdate);
    }

    public static void saveLrp(String ean, long timestamp) {
        saveLrp(ean, timestamp, true);
    }

    /**
     * Writes flags for the EAN with the given timestamp, passing false where markLrpRead passes
     * true.
     */
    public static void saveLrp(String ean, long timestamp, boolean forceUpdate) {
        ReadingProgressStore store = ReaderApplication.getCoreContext()
                .getProgressStore();
        store.updateFlags(ean, timestamp, false, forceUpdate);
    }

    /**
     * Fills the shared analytics record before the higher-version dialog appears. Its button
     * handlers then only set a success or failure field and report the whole record. Format
     * mapping: EPUB plus the PDF flag gives "PDF", EPUB plus the DRP flag gives "DRP", plain EPUB
     * gives "EPUB", and any other format gives "EPUB3".
     */
    private void fillMigratedData(String productId, BookFormat fileFormat, int syncDbVersion, int localDbVersion) {
        AnalyticsManager.UGCMigratedData data = AnalyticsManager.getLRPMigratedData();
        data.mUGCType = "LRP";
        data.mEan = productId;

        // determine the format type
        if (fileFormat == BookFormat.EPUB) {
            // PDF is tested before DRP, so a book for which both flags answer true is reported as
            // PDF.
            if (ReadingProgress.getInstance().isPdf()) {
                data.mFormatType = "PDF";
            }
            else if (ReadingProgress.getInstance().isDrp()) {
                data.mFormatType = "DRP";
            }
            else {
                data.mFormatType = "EPUB";
            }
        }
        else {
            // Every non-EPUB format reaches this branch, not just EPUB3.
            data.mFormatType = "EPUB3";
        }

        data.mLatestVersion = syncDbVersion;
        data.mLocalVersion = localDbVersion;
    }

    /**
     * Shown when the incoming position comes from a newer file version than the local copy. The
     * "yes" label sits on the negative button and calls onUpgradeClicked; "no" sits on the
     * positive button and calls onUpgradeCancelled. Because the dialog is not cancelable, one of
     * the two must be chosen, and each choice reports analytics.
     */
    private void showHigherVersionDialog(final String productId, final BookFormat fileFormat, final int latestVersion, final int localVersion,
                                         final String device) {
        fillMigratedData(productId, fileFormat, latestVersion, localVersion);
        NookAlertDialog.Builder notifyBuilder = new NookAlertDialog.Builder(context);
        String message = context.getResources().getString(StringIds.msg_lrp_from_higher_version);
        // The device string is substituted into the resource message. handleLrpIntent passes
        // either the device model extra or the record's location.
        message = String.format(message, device);

        notifyBuilder
                .setTitle4(context.getResources().getString(StringIds.title_lrp_from_higher_version))
                .setMessage2(message)
                .setNegativeButton(context.getResources().getString(StringIds.yes), (dialog, which) -> onUpgradeClicked(dialog, which))
                .setPositiveButton(context.getResources().getString(StringIds.no), (dialog, which) -> onUpgradeCancelled(dialog, which))
                .setCancelable(false).show3();
    }

    /**
     * Runs on the main thread through the posted runnable. The whole body holds lock, so
     * closeAllDialogs cannot dismiss or null confirmDialog while it is being built. It returns
     * without a dialog when the host is missing, finishing or not visible, or when a confirm
     * dialog is already up.
     */
    private void showLastReadDialog(final String newLocation, String oldPageNumberString, String newPageNumberString) {
        synchronized (lock) {
            if (readerHost == null || readerHost.isFinishing()) {
                Log.d("UGCLRP", "dialogShowForLastReadConfirmation: "
                        + "CAN'T SHOW DIALOG. ACTIVITY IS NULL OR FINISHING");
                return;
            }
            if (!readerHost.isReaderVisible()) {
                return;
            }
            Resources resources = context.getResources();
            // Get the dialog text.
            final String dialogText = resources.getString(StringIds.last_read_conf_text_str, oldPageNumberString,
                    newPageNumberString);

            // Set the GO button label.
            String label = resources.getString(StringIds.last_read_yes_button_label_str, newPageNumberString);

            // Checked again under the lock, because the unlocked check in scheduleLrpCheck can let
            // two worker threads each post a dialog.
            if (confirmDialog != null && confirmDialog.isShowing()) {
                Log.d("UGCLRP", "dialogShowForLastReadConfirmation: "
                        + " DIALOG IS SHOWING, DO NOT CREATE NEW DIALOG");
                return;
            }
            // Now construct the dialog's custom view and display it.
            // The view's click listener closes 'confirmDialog' when the
            // user clicks GO or CANCEL.
            confirmDialog = new NookAlertDialog.Builder(context).create();
            // A fresh conf view is built for every dialog, so labels and the captured location
            // never carry over from an earlier prompt.
            confView = new ReaderCommonConfView(context, "");
            confView.getGoButton().setText(label);
            // Set the CANCEL button label.
            confView.getCancelButton().setText(
                    resources.getString(StringIds.last_read_no_button_label));

            // Set the click listener for the 'confView' view.
            confView.setButtonOnclickListener(view -> onConfirmClick(newLocation, view));
            confView.setBodyText(dialogText);

            confirmDialog.setTitle(resources.getString(StringIds.last_read_conf_title));
            confirmDialog.setView(confView);
            // If, for some reason, the dialog cannot be shown, we
            // simply log the error and move on.
            try {
                // If show throws, the error is logged and confirmDialog stays non-null but not
                // showing. Later checks test isShowing, so a new dialog can still be created.
                confirmDialog.show();
            } catch (Exception e) {
                Log.e("UGCLRP", "dialogShowForLastReadConfirmation: " + e.toString());
            }
        }
    }

    // we need to prompt for no network so user can retry to download book when network is ready
    private void showRedownloadDialog() {
        // Offline prompt reached from the upgrade or retry buttons. Tapping "try again" while
        // still offline shows this dialog again, so it repeats until the network is back or the
        // user cancels. It reuses the higher-version title.
        NookAlertDialog.Builder notifyBuilder = new NookAlertDialog.Builder(context);
        String message = context.getResources().getString(StringIds.msg_no_network_for_redownload);

        notifyBuilder
                .setTitle4(context.getResources().getString(StringIds.title_lrp_from_higher_version))
                .setMessage2(message)
                .setNegativeButton(context.getResources().getString(StringIds.try_again),
                        (dialog, which) -> onRedownloadClicked(dialog, which))
                .setPositiveButton(context.getResources().getString(StringIds.cancel_label),
                        (dialog, which) -> onRedownloadCancelled(dialog, which))
                .setCancelable(false).show3();
    }

    /**
     * True when the host has not marked the book read, or the page number has changed. For
     * example, hasMarkRead true with no page change gives false, so both save paths skip writing.
     */
    private boolean hasPendingLrpChange() {
        return !readerHost.hasMarkRead() || readerHost.hasPageNumberChanged();
    }

    /**
     * Runs on the worker thread started by scheduleLrpCheck. It turns the current and incoming
     * locations into page strings for display and sets newPageNumber. It returns on any invalid or
     * redundant case; otherwise it posts showLastReadDialogOnUi to the main looper, because the
     * dialog must be built on the UI thread.
     */
    private void checkAndPromptLrp(final String newPageLocationString) {
        // We have to convert ePub or PDF location into known page number
        String oldPageString;
        String newPageString;
        switch (readerHost.getBookFormat()) {
            case EPUB: {
                ReadingProgress epubInstance = ReadingProgress.getInstance();
                Integer currentPageInteger = epubInstance.getCurrentPage();
                // There is no current page yet, so there is nothing to compare against.
                if (currentPageInteger == null) {
                    return;
                }
                if (epubInstance.isDrp()) {

                    try {
                        // DRP locations must be plain integer page indexes, so a non-numeric value
                        // ends the check here.
                        newPageNumber = Integer.parseInt(newPageLocationString);
                    } catch (Exception e) {
                        Log.d("UGCLRP",
                                "dialogShowForLastReadConfirmation: INVALID DRP PAGE INDEX " + newPageLocationString);
                        return;
                    }

                    // Mirrored values are for display only. With 20 pages, current 3 shows as "16"
                    // and new 5 shows as "14", while newPageNumber stays 5 for the checks below.
                    if (epubInstance.isRightToLeft()) {
                        oldPageString = String.valueOf(epubInstance.getTotalPageCount() - currentPageInteger - 1);
                        newPageString = String.valueOf(epubInstance.getTotalPageCount() - newPageNumber - 1);
                    } else {
                        oldPageString = String.valueOf(currentPageInteger);
                        newPageString = String.valueOf(newPageNumber);
                    }
                } else {
                    // For default epub, the LRP data must contain a "#"
                    if (newPageLocationString.indexOf("#") < 0) {
                        Log.d("UGCLRP", "dialogShowForLastReadConfirmation: "
                                + "INVALID PAGE INDEX");
                        return;
                    }
                    // The host maps the anchor to a page index. A negative result is handled as an
                    // invalid location further down.
                    newPageNumber = readerHost.getPageForAnchor(newPageLocationString);
                    AdobeReaderEngine instance = AdobeReaderEngine.getInstance();
                    // Each label is built by passing a location to getDoubleSetting, truncating
                    // the result to int and passing that to getNameAt.
                    oldPageString = instance
                            .getNameAt((int) instance.getDoubleSetting(readerHost.getCurrentLocation()));
                    newPageString = instance
                            .getNameAt((int) instance.getDoubleSetting(newPageLocationString));
                    // A non-numeric label for the new page is rejected except for PDF. A null
                    // label passes this test.
                    if (newPageString != null && !newPageString.matches("[0-9]+") && !epubInstance.isPdf()) {
                        Log.d("UGCLRP",
                                "dialogShowForLastReadConfirmation: INVALID NEW PAGE STRING (" + newPageString + ")");
                        return;
                    }
                }
                Log.d("UGCLRP", "dialogShowForLastReadConfirmation: kickoff page = " + kickoffPage + "(" + oldPageString + ")"
                        + ", current page = " + currentPageInteger + " new page = " + newPageNumber + "(" + newPageString + ")");

                // This applies to both the DRP and the anchor branch. For example, DRP value "-3"
                // parses but is reported as invalid here.
                if (newPageNumber < 0) {
                    // invalid EPUB page
                    readerHost.reportInvalidLocation(newPageLocationString);
                    return;
                }
                // do not prompt if page is the same as the other page or if it is currently on the first page
                if (newPageNumber == kickoffPage || newPageNumber == currentPageInteger
                        || (!ReadingProgress.getInstance().isDrp() && currentPageInteger == 0)
                        || (!ReadingProgress.getInstance().isDrp() && newPageNumber == 0)
                        || (!EpdUtils.isEnabled() && Math.abs(kickoffPage - newPageNumber) < 2)) {
                    Log.d("UGCLRP", "dialogShowForLastReadConfirmation: DO NOT SHOW");
                    return;
                }
                if (currentPageInteger == newPageNumber) {
                    return;
                }
                // On EPD devices the displayed old label can equal the new page even when the
                // internal indexes differ. That case is also suppressed.
                if (isSameAsNewPage(epubInstance, oldPageString))
                    return;
                break;
            }
            // EPUB3 uses the host's page numbers directly. It prompts only when the new page
            // differs from both the current and the kickoff page. The page-0, adjacency and label
            // rules above do not apply.
            case EPUB3:
                Integer currentPageInteger = readerHost.getCurrentPage();
                if (currentPageInteger == null) {
                    return;
                }
                newPageNumber = readerHost.getPageForLocation(newPageLocationString);
                Log.d("UGCLRP", "dialogShowForLastReadConfirmation: kickoff page = " + kickoffPage
                        + ", new page = " + newPageNumber + ", current page = " + currentPageInteger);
                if (currentPageInteger != newPageNumber && kickoffPage != newPageNumber) {
                    oldPageString = String.valueOf(currentPageInteger);
                    newPageString = String.valueOf(newPageNumber);
                    break;
                } else {
                    Log.d("UGCLRP", "dialogShowForLastReadConfirmation: DO NOT SHOW");
                    return;
                }
            // No other format ever prompts.
            default:
                return;
        }
        // update the UI
        new Handler(Looper.getMainLooper()).post(() -> showLastReadDialogOnUi(newPageLocationString, oldPageString, newPageString));
    }

    /**
     * Path for feature-gated locker books. Instead of asking the user to jump, it checks file
     * versions and applies the position through the BookmarkSync helpers. A remote value from a
     * newer file version raises the upgrade dialog; otherwise it is applied by format. With no
     * remote value, the store record is used under the same version check. Every exception is
     * logged and swallowed.
     */
    private void handleLrpIntent(Intent intent, BookFormat fileFormat) {
        try {
            Bundle bundle = intent.getExtras();
            String ean = intent.getStringExtra("com.bn.intent.extra.getreadposition.ean");
            String serverDBLRP = null;
            String deviceModel = null;
            int serverDBFileVersion = 0;
            if (bundle != null) {
                serverDBLRP = bundle.getString("com.bn.intent.extra.getreadposition.value");
                // A missing version reads as 0. That never triggers the higher-version dialog when
                // the local file version is 0 or more.
                serverDBFileVersion = bundle.getInt("com.bn.intent.extra.getreadposition.file.version", 0);
                deviceModel = bundle.getString("com.bn.intent.extra.getreadposition.device.model");
            }
            // check that the EAN matches the open book and LRP checks are not suppressed
            if (readerHost.getProductId().equalsIgnoreCase(ean) && !readerHost.isSyncSuppressed()) {
                if (!TextUtils.isEmpty(serverDBLRP)) {
                    if (serverDBFileVersion > readerHost.getFileVersion()) {
                        Log.e("UGCLRP", "More recent version of book available. "
                                + "Local fileVersion " + readerHost.getFileVersion()
                                + " LRP file version " + serverDBFileVersion);
                        showHigherVersionDialog(ean, fileFormat, serverDBFileVersion, readerHost.getFileVersion(), deviceModel);
                    } else {
                        if (fileFormat == BookFormat.EPUB) {
                            // Only EPUB and EPUB3 are applied. Other formats fall through with no
                            // effect.
                            BookmarkSync.applyEpubLrp(context, bundle, readerHost.getFileVersion());
                        } else if (fileFormat == BookFormat.EPUB3) {
                            BookmarkSync.applyEpub3Lrp(context, bundle, readerHost.getPageCount(), readerHost.getFileVersion());
                        }
                    }
                } else {// check local and syncDB LRP if syncDB is newer than local DB
                    // The force extra comes from the offline intent built in kickOffLrp. Otherwise
                    // the comparison runs only while localLrpChecked is false, and this method
                    // does not set that flag.
                    if ((intent.hasExtra("extra__force_local_LRP_check")) || !localLrpChecked) {
                        ReadingProgressStore store = ReaderApplication.getCoreContext()
                                .getProgressStore();
                        ReadingProgressStore.ProgressRecord position = store
                                .getLastPosition(readerHost.getProductId(), readerHost.getFilePath());
                        long localDBUpdateTime = position.getUpdated();
                        long syncDBUpdateTime = position.getTimestamp();
                        // A sync timestamp of zero or less counts as no sync record.
                        if (syncDBUpdateTime > 0) {
                            long diff = (syncDBUpdateTime - localDBUpdateTime);
                            Log.d("UGCLRP", "Synchronizing LRP: checkAndHandleLRPMigration: "
                                    + "LocalDBUpdateTime = " + localDBUpdateTime
                                    + ", SyncDBUpdateTime = " + syncDBUpdateTime
                                    + ", DIFF = " + diff);
                            // Unlike onLrpReceived, equal timestamps count here. With local 1000
                            // and sync 1000, diff is 0 and the record is applied. A record without
                            // a book id is skipped.
                            if (diff >= 0 && !TextUtils.isEmpty(position.getBookId())) {
                                if (position.getVersion() > readerHost.getFileVersion()) {
                                    Log.e("UGCLRP", "More recent version of book available. "
                                            + "Local fileVersion " + readerHost.getFileVersion()
                                            + " LRP file version " + position.getVersion());
                                    showHigherVersionDialog(ean, fileFormat, position.getVersion(), readerHost.getFileVersion(), position.getLocation());
                                } else {
                                    // Builds a bundle with the same extra keys as a cloud result,
                                    // so the same apply methods can read it. The book id becomes
                                    // the value and the record's location fills the device-model
                                    // slot.
                                    Bundle b = new Bundle();
                                    b.putString("com.bn.intent.extra.getreadposition.ean", ean);
                                    b.putString("com.bn.intent.extra.getreadposition.value", position.getBookId());
                                    b.putInt("com.bn.intent.extra.getreadposition.page.number", position.getPage());
                                    b.putInt("com.bn.intent.extra.getreadposition.file.version", position.getVersion());
                                    b.putString("com.bn.intent.extra.getreadposition.device.model", position.getLocation());
                                    if (fileFormat == BookFormat.EPUB) {
                                        BookmarkSync.applyEpubLrp(context, b, readerHost.getFileVersion());
                                    } else if (fileFormat == BookFormat.EPUB3) {
                                        BookmarkSync.applyEpub3Lrp(context, b, readerHost.getPageCount(), readerHost.getFileVersion());
                                    }
                                }
                            } else {
                                Log.d("UGCLRP", "checkAndHandleLRPMigration: SYNC db is not newer than LOCAL db");
                            }
                        } else {
                            Log.d("UGCLRP", "checkAndHandleLRPMigration: SyncDBUpdateTime is NULL");
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("UGCLRP", "checkAndHandleLRPMigration: " + e);
        }
    }

    /**
     * Applies only on EPD devices, to books that are neither DRP nor PDF, when the old label is
     * all digits. For example, label "42" with newPageNumber 42 returns true. Every other case
     * returns false.
     */
    private boolean isSameAsNewPage(ReadingProgress epubInstance, String oldPageNumberString) {
        boolean isDigitOnly = oldPageNumberString != null ? TextUtils.isDigitsOnly(oldPageNumberString) : false;
        Log.d("UGCLRP", "!book.isDrp() = " + !epubInstance.isDrp()
                + ", !book.isPDF() = " + !epubInstance.isPdf()
                + ", currentPageString = " + oldPageNumberString
                + " isDigitOnly = " + isDigitOnly + ", mNewLRPPageNumber = " + newPageNumber);
        if (EpdUtils.isEnabled() && !epubInstance.isDrp() && !epubInstance.isPdf() && isDigitOnly) {
            int currentPageNumberInt = Integer.parseInt(oldPageNumberString);

            if (currentPageNumberInt == newPageNumber)
                return true;
        }

        return false;
    }

    /**
     * Target of the main-looper post in checkAndPromptLrp.
     */
    private void showLastReadDialogOnUi(String newPageLocationString, String oldPageString, String newPageString) {
        showLastReadDialog(newPageLocationString, oldPageString, newPageString);
    }

    /**
     * Body of the worker thread started by scheduleLrpCheck.
     */
    private void checkLrpPageOnThread(final String newPageLocationString) {
        checkAndPromptLrp(newPageLocationString);
    }

    /**
     * When offline, it shows the retry dialog and reports nothing yet. When online, it marks the
     * migration as succeeded, reports the record filled by fillMigratedData, and asks the host to
     * apply the upgrade.
     */
    private void onUpgradeClicked(DialogInterface dialog, int which) {
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            // if we do not have network connectivity, prompt user
            showRedownloadDialog();
        } else {
            AnalyticsManager.getLRPMigratedData().mSucceededWithUpgradeForHigherVersion = 1;
            AnalyticsManager.reportLRPMigratedData();
            readerHost.applyUpgrade();
        }
    }

    /**
     * Static because it only records and reports the failure on the shared analytics record.
     */
    private static void onUpgradeCancelled(DialogInterface dialog, int which) {
        AnalyticsManager.getLRPMigratedData().mFailedWithHigherVersion = 1;
        AnalyticsManager.reportLRPMigratedData();
    }

    /**
     * GO jumps to the raw location string captured when the dialog was built, not to
     * newPageNumber. Any click, including one from a view with another id, closes the dialog.
     */
    private void onConfirmClick(String newLocation, View view) {
        int id = view.getId();
        if (id == ViewIds.common_conf_button_go) {
            Log.d("UGCLRP", "onClick: GO: "
                    + newPageNumber + ", loc = " + newLocation);
            readerHost.goToLocation(newLocation);
        } else if (id == ViewIds.common_conf_button_cancel) {
            Log.d("UGCLRP", "onClick: CANCEL: "
                    + newPageNumber + ", loc = " + newLocation);
        }
        closeAllDialogs();
    }

    /**
     * Same steps as onUpgradeClicked, so a retry while still offline shows this dialog again.
     */
    private void onRedownloadClicked(DialogInterface dialog, int which) {
        if (!NetworkMonitor.isNetworkAvailable(context)) {
            // if we do not have network connectivity, prompt user
            showRedownloadDialog();
        } else {
            AnalyticsManager.getLRPMigratedData().mSucceededWithUpgradeForHigherVersion = 1;
            AnalyticsManager.reportLRPMigratedData();
            readerHost.applyUpgrade();
        }
    }

    private static void onRedownloadCancelled(DialogInterface dialog, int which) {
        AnalyticsManager.getLRPMigratedData().mFailedWithHigherVersion = 1;
        AnalyticsManager.reportLRPMigratedData();
    }

    /**
     * Handles a last reading point result for the open book.
     */
    public void onLrpReceived(Intent intent) {
        // Without a host there is no open book to match against.
        if (readerHost == null) {
            return;
        }

        // When feature 71 is on and the book is a locker book, handleLrpIntent handles the intent
        // entirely and the prompt path below is skipped.
        if (NookApplication.hasFeature(71) &&
                readerHost.getBookType() == DebugFlags.BookType.LOCKER_BOOK) {
            handleLrpIntent(intent, readerHost.getBookFormat());
            return;
        }
        // A non-empty cloud value is sent to scheduleLrpCheck for a possible jump prompt. An empty
        // value falls back to the store's sync record, and all exceptions are logged and
        // swallowed.
        try {
            Bundle bundle = intent.getExtras();
            String eanStr = intent.getStringExtra("com.bn.intent.extra.getreadposition.ean");
            String serverDBLRP = null;
            if (bundle != null) {
                serverDBLRP = bundle.getString("com.bn.intent.extra.getreadposition.value");
            }
            Log.d("UGCLRP", "onReceive: LRP from Cloud = " + serverDBLRP
                    + ", EAN = " + eanStr);
            // check that the EAN matches the open book and LRP checks are not suppressed
            if (readerHost.getProductId().equalsIgnoreCase(eanStr) && !readerHost.isSyncSuppressed()) {
                if (!TextUtils.isEmpty(serverDBLRP)) {
                    Log.d("UGCLRP",
                            "onReceive: SEND MESSAGE "
                                    + "Constants.BOOK_EVENT.OTHER_LRP_CHECK_CMD"
                                    + ": " + serverDBLRP);
                    scheduleLrpCheck(serverDBLRP);
                } else {
                    // The offline intent from kickOffLrp carries the force extra, so it runs even
                    // though kickOffLrp has already set localLrpChecked.
                    if ((intent.hasExtra("extra__force_local_LRP_check")) || !localLrpChecked) {
                        ReadingProgressStore store = ReaderApplication.getCoreContext()
                                .getProgressStore();
                        ReadingProgressStore.ProgressRecord position = store
                                .getLastPosition(readerHost.getProductId(), readerHost.getFilePath());
                        long localDBUpdateTime = position.getUpdated();
                        long syncDBUpdateTime = position.getTimestamp();

                        // check if syncDB is newer than local DB
                        if (syncDBUpdateTime > 0) {
                            long diff = (syncDBUpdateTime - localDBUpdateTime);
                            Log.d("UGCLRP", "Synchronizing LRP: checkAndHandleLRPMigration: "
                                    + "LocalDBUpdateTime = " + localDBUpdateTime
                                    + ", SyncDBUpdateTime = " + syncDBUpdateTime
                                    + ", DIFF = " + diff);
                            // The sync record must be strictly newer. For example, local 5000 and
                            // sync 5001 schedule the record's book id, while 5000 and 5000 do not.
                            if (diff > 0) {
                                scheduleLrpCheck(position.getBookId());
                            } else {
                                Log.d("UGCLRP", "onReceieve: SYNC db is not newer than LOCAL db");
                            }
                        } else {
                            Log.d("UGCLRP", "onReceieve: SyncDBUpdateTime is NULL");
                        }
                    } else {
                        Log.d("UGCLRP", "onReceieve: SYNC db and LOCAL db already compared.");
                    }
                }
            }
        } catch (Exception e) {
            Log.d("UGCLRP", "onReceive: " + e);
        }
    }

    /**
     * Saves only when a change is pending, the book is open with a product id, and the location
     * differs from the screen-off one or more than 10 s have passed since screen-off. For example,
     * a screen-off save at 100000 ms and a pause at 105000 ms at the same location are skipped; a
     * pause at 112000 ms saves. pauseTime is whatever onPause last set.
     */
    public void saveLrpOnPause(String updatedLocation, int pageNumber, boolean markAsRead, boolean forceUpdate) {
        Log.d("UGCLRP", "setLRPOnPause: " + "mReaderInterface.getProductID() = " + readerHost.getProductId()
                + ", location = " + updatedLocation
                + ", pageNumber = " + pageNumber
                + " markAsRead " + markAsRead);

        // Skip saving when the location equals the one saved at screen off,
        // unless more than 10 seconds passed between screen off and pause.
        if (hasPendingLrpChange()
                && readerHost.isBookOpen() && !TextUtils.isEmpty(readerHost.getProductId())
                && (TextUtils.isEmpty(screenOffLocation) || !screenOffLocation.equals(updatedLocation) ||
                (pauseTime - screenOffTime > 10000L))) {
            ReaderApplication.getCoreContext().getProgressStore().markProgress(readerHost.getProductId(), updatedLocation, pageNumber,
                    readerHost.getBookType().ordinal(),
                    markAsRead,
                    readerHost.getFileVersion(),
                    forceUpdate);
        } else {
            Log.d("UGCLRP", "setLRPOnPause: "
                    + "not saved. hasMarkRead = " + readerHost.hasMarkRead()
                    + ", hasPageNumberChanged = " + readerHost.hasPageNumberChanged()
                    + ", isBookOpen = " + readerHost.isBookOpen()
                    + ", getProductID = " + readerHost.getProductId()
                    + ", mScreenOffLocation = " + screenOffLocation
                    + ", location = " + updatedLocation
                    + ", mPauseTime = " + pauseTime
                    + ", mScreenOffTime = " + screenOffTime);
        }
    }

    /**
     * Writes through updateProgress as a locker-type record, with page and file version fixed at
     * 0. An empty location writes nothing.
     */
    public void saveAudioBookLrp(String eanStr, String lrpStr, boolean markAsRead, long timestamp) {
        Log.d("UGCLRP", "setAudioBookLRP: ean " + eanStr + ", location " + lrpStr + ", markAsRead " + markAsRead);
        if (TextUtils.isEmpty(lrpStr)) {
            Log.w("UGCLRP", "setAudioBookLRP: Empty location, do nothing...");
            return;
        }
        ReadingProgressStore store = ReaderApplication.getCoreContext().getProgressStore();
        store.updateProgress(eanStr, lrpStr, 0, DebugFlags.BookType.LOCKER_BOOK.ordinal(), markAsRead, 0, timestamp);
    }

    /**
     * Same arguments as saveAudioBookLrp, but the store's saveProgress is called instead of
     * updateProgress.
     */
    public void markAudioBookRead(String eanStr, String lrpStr, boolean markAsRead, long timestamp) {
        Log.d("UGCLRP", "setAudioBookMarkAsRead: ean " + eanStr + ", location " + lrpStr + ", markAsRead " + markAsRead);
        if (TextUtils.isEmpty(lrpStr)) {
            Log.w("UGCLRP", "setAudioBookMarkAsRead: Empty location, do nothing...");
            return;
        }
        ReadingProgressStore store = ReaderApplication.getCoreContext().getProgressStore();
        store.saveProgress(eanStr, lrpStr, 0, DebugFlags.BookType.LOCKER_BOOK.ordinal(), markAsRead, 0, timestamp);
    }

    /**
     * The screen-off time and location are recorded even when nothing is saved, so saveLrpOnPause
     * can compare against them. The save passes forceUpdate as false.
     */
    public void saveLrpOnScreenOff(String locIdFromScreenOff, int pageNumber, boolean markAsRead) {
        Log.d("UGCLRP", "setLRPAutoScreenOff: " + locIdFromScreenOff);
        screenOffTime = System.currentTimeMillis();
        screenOffLocation = locIdFromScreenOff;
        Log.d("UGCLRP", "setLRPAutoScreenOff: "
                + "location = " + locIdFromScreenOff
                + ", pageNumber = " + pageNumber);
        if (readerHost.isBookOpen() && hasPendingLrpChange()) {
            ReaderApplication.getCoreContext().getProgressStore().markProgress(readerHost.getProductId(), locIdFromScreenOff, pageNumber,
                    readerHost.getBookType().ordinal(),
                    markAsRead,
                    readerHost.getFileVersion(),
                    false);
        }
    }

    /**
     * An empty location returns before any state changes, so the checked flags and any open dialog
     * survive. Otherwise pauseTime is set first because saveLrpOnPause reads it. The remote flag
     * is snapshotted before the flags are cleared, so the next kickOffLrp checks again. Screen-off
     * state is cleared only after the save has compared against it.
     */
    public void onPause(String updatedLocation, int pageNumber, boolean markAsRead, boolean forceUpdate) {
        Log.d("UGCLRP", "setLRPOnPause: " + updatedLocation);
        if (TextUtils.isEmpty(updatedLocation)) {
            Log.w("UGCLRP", "setLRPOnPause: Empty location, do nothing...");
            return;
        }
        pauseTime = System.currentTimeMillis();

        remoteCheckedBeforePause = remoteLrpChecked;
        localLrpChecked = remoteLrpChecked = false;
        // We pause, so close any open dialogs.
        closeAllDialogs();
        // Save the reading point and the 'mark as read' state.
        saveLrpOnPause(updatedLocation, pageNumber, markAsRead, forceUpdate);
        screenOffLocation = null;
        screenOffTime = 0;
    }

    //Display Dialog to inform users that the LRP is coming from a lower fileVersion
    public void showLowerVersionDialog(String device) {
        NookAlertDialog.Builder notifyBuilder = new NookAlertDialog.Builder(context);
        String message = context.getResources().getString(StringIds.msg_lrp_from_lower_version);
        message = String.format(message, device);

        notifyBuilder
                .setMessage2(message)
                .setNegativeButton(context.getResources().getString(StringIds.ok), null)
                .setCancelable(true)
                .show3();
    }

    /**
     * Only the jump-confirmation dialog is tracked. The version and retry dialogs are not held in
     * fields, so they are not dismissed here.
     */
    public void closeAllDialogs() {
        synchronized (lock) {
            Log.d("UGCLRP", "closeAllDialogs");

            // Close confirmation dialog.
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
        }
    }

    /**
     * Returns early when there is no usable host, the location is empty, or a confirm dialog is
     * already showing. This check is unlocked; showLastReadDialog checks again under the lock.
     * Each call starts a new thread.
     */
    public void scheduleLrpCheck(final String newPageLocationString) {
        if (readerHost == null || readerHost.isFinishing()) {
            Log.d("UGCLRP", "dialogShowForLastReadConfirmation: "
                    + "CAN'T SHOW DIALOG. ACTIVITY IS NULL OR FINISHING");
            return;
        }
        Log.d("UGCLRP", "dialogShowForLastReadConfirmation: " + "newPageLocation =" + newPageLocationString);
        if (TextUtils.isEmpty(newPageLocationString) || newPageLocationString.length() < 1) {
            Log.w("UGCLRP", "dialogShowForLastReadConfirmation: "
                    + "NEW LRP REJECTED BCOS VALUE IS NULL");
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            Log.d("UGCLRP", "dialogShowForLastReadConfirmation: "
                    + " DIALOG IS SHOWING, DO NOT CREATE NEW DIALOG");
            return;
        }

        new Thread(() -> checkLrpPageOnThread(newPageLocationString)).start();
    }

    /**
     * Audio books are looked up with an empty file path. The record's device field is returned,
     * with an empty value or "0" normalised to "".
     */
    public String getAudioBookLrpFromLocalDb(String eanStr) {
        ReadingProgressStore store = ReaderApplication.getCoreContext().getProgressStore();
        String lrpString = store.getLastPosition(eanStr, "")
                .getDevice();
        if (TextUtils.isEmpty(lrpString) || ("0").equals(lrpString)) {
            Log.d("UGCLRP", "getAudioBookLRPFromLocalDB: lrp is empty");
            lrpString = "";
        } else {
            Log.d("UGCLRP", "getAudioBookLRPFromLocalDB: EAN = " + eanStr
                    + ", offset = " + lrpString);
        }
        return lrpString;
    }

    /**
     * Returns the book id only when the sync timestamp is positive and strictly newer than the
     * local one. For example, local 200 and sync 300 return the id, while sync 0 or sync 200
     * return "". An id of "0" also becomes "".
     */
    public String getAudioBookLrpFromSyncDb(String eanStr) {
        Log.d("UGCLRP", "getAudioBookLRPFromSyncDB: " + "EAN = " + eanStr);

        ReadingProgressStore store = ReaderApplication.getCoreContext().getProgressStore();
        ReadingProgressStore.ProgressRecord position = store
                .getLastPosition(eanStr, "");

        String bookId = "";
        long localDBUpdateTime = position.getUpdated();
        long syncDBUpdateTime = position.getTimestamp();

        if (syncDBUpdateTime > 0) {
            long diff = (syncDBUpdateTime - localDBUpdateTime);
            Log.d("UGCLRP", "getAudioBookLRPFromSyncDB: "
                    + "LocalDBUpdateTime = " + localDBUpdateTime
                    + ", SyncDBUpdateTime = " + syncDBUpdateTime
                    + ", DIFF = " + diff);
            if (diff > 0) {
                bookId = position.getBookId();
            }
        }

        // if offset is empty, return empty string
        if (TextUtils.isEmpty(bookId) || ("0").equals(bookId)) {
            Log.d("UGCLRP", "getAudioBookLRPFromSyncDB: lrp is less recent or empty");
            bookId = "";
        } else {
            Log.d("UGCLRP", "getAudioBookLRPFromSyncDB: " + bookId);
        }
        return bookId;
    }

    /**
     * Returns the record's device field unchanged, with no normalisation.
     */
    public String getLrpFromLocalDb() {
        ReadingProgressStore store = ReaderApplication.getCoreContext().getProgressStore();
        String lastLoc = store.getLastPosition(readerHost.getProductId(), readerHost.getFilePath())
                .getDevice();
        Log.d("UGCLRP", "LastReadingPoint: " + "getLRPFromLocalDB: EAN = " + readerHost.getProductId()
                + ", offset = " + lastLoc);
        return lastLoc;
    }

    /**
     * An empty book id becomes "0", except for locker books, which get the empty value as it is.
     */
    public String getLrpFromSyncDb() {
        Log.d("UGCLRP", "getLRPFromSyncDB: " + "EAN = " + readerHost.getProductId());
        ReadingProgressStore store = ReaderApplication.getCoreContext().getProgressStore();
        String lastLoc = store
                .getLastPosition(readerHost.getProductId(), readerHost.getFilePath())
                .getBookId();
        if (!TextUtils.isEmpty(lastLoc) || (readerHost.getBookType() == DebugFlags.BookType.LOCKER_BOOK)) {
            Log.d("UGCLRP", "LastReadingPoint: getLRPFromSyncDB: " + lastLoc);
        } else {
            Log.d("UGCLRP", "getLRPFromSyncDB: " + "RETURN ZERO");
            lastLoc = "0";
        }
        return lastLoc;
    }

    /**
     * Unlocked read, so it can briefly disagree with a dialog being built or dismissed on another
     * thread.
     */
    public boolean isDialogShowing() {
        return confirmDialog != null && confirmDialog.isShowing();
    }

    /**
     * When connected, it only issues the cloud request. When offline, a strictly newer sync record
     * is broadcast as a "get read position done" intent carrying the EAN and book id, the same
     * shape as a cloud result. An older or missing sync record produces no intent.
     */
    public void kickOffAudioBookLrp(String eanStr) {
        if (NookSystemUtils.isNetworkConnected()) {
            Log.d("UGCLRP", "kickOffAudioBookLrp: get LRP from cloud as we are connected");
            CloudHandler.requestReadPosition(context, eanStr);
        } else {// get lrp from local and sync db
            ReadingProgressStore store = ReaderApplication.getCoreContext().getProgressStore();
            ReadingProgressStore.ProgressRecord position = store.getLastPosition(eanStr, "");

            long localDBUpdateTime = position.getUpdated();
            long syncDBUpdateTime = position.getTimestamp();

            if (syncDBUpdateTime > 0) {
                long diff = (syncDBUpdateTime - localDBUpdateTime);
                Log.d("UGCLRP",
                        "kickOffAudioBookLrpFromCloud: LocalDBUpdateTime = "
                                + localDBUpdateTime + ", SyncDBUpdateTime = "
                                + syncDBUpdateTime + ", DIFF = " + diff);

                if (diff > 0) {
                    Intent intent = new Intent("com.bn.nook.intent.action.do.get.readposition.done");
                    intent.putExtra("com.bn.intent.extra.getreadposition.ean", eanStr);
                    intent.putExtra("com.bn.intent.extra.getreadposition.value", position.getBookId());
                    IntentUtils.sendIntent(context, intent);
                } else {
                    Log.d("UGCLRP",
                            "kickOffAudioBookLrpFromCloud: "
                                    + "SYNC db is not newer than LOCAL db");
                }
            } else {
                Log.d("UGCLRP",
                        "kickOffAudioBookLrpFromCloud: "
                                + "SyncDBUpdateTime is NULL");
            }
        }
    }

    /**
     * Call when a book page is ready. It returns at once once the remote check is done for this
     * session. Early returns before remoteLrpChecked is set (no page yet, book not open, EPD
     * position not set) leave it false, so a later call tries again.
     */
    public void kickOffLrp() {
        Log.d("UGCLRP", "kickOffLRP check mIsRemoteLRPChecked = " + remoteLrpChecked);
        if (remoteLrpChecked) {
            return;
        }
        Log.d("UGCLRP", "kickOffLRP");
        // A null page returns before kickoffPage is recorded.
        Integer page = readerHost.getCurrentPage();

        if (page == null) {
            return;
        }
        kickoffTime = System.currentTimeMillis();

        if (ReadingProgress.getInstance().isRightToLeftDrp()) {
            // For a 20-page right-to-left DRP book on page 3, the kickoff page is 17.
            kickoffPage = ReadingProgress.getInstance().getTotalPageCount() - page;
        } else {
            kickoffPage = page;
        }
        Log.d("UGCLRP", "kickOffLRP: At time: " + kickoffTime + ", on page: " + kickoffPage);
        DebugFlags.BookType readerBookType = readerHost.getBookType();
        // Locker and sideloaded books continue. Every other type returns here, after kickoffPage
        // has already been recorded.
        if (readerBookType != DebugFlags.BookType.LOCKER_BOOK && readerBookType != DebugFlags.BookType.SIDELOADED_BOOK) {
            // Only get other LRP if it is a locker book
            Log.d("UGCLRP", "kickOffLRP: DONT KICK OFF LRP GET BCOS IT IS NOT A LOCKER BOOK");
            return;
        }

        if (readerHost == null || !readerHost.isBookOpen()) {
            Log.d("UGCLRP", "kickOffLRP: DONT KICK OFF LRP GET BCOS BOOK IS NOT OPEN");
            return;
        }
        // On EPD devices the check waits until the book has a chapter position.
        if (EpdUtils.isEnabled() && !ReadingProgress.getInstance().hasChapterPosition()) {
            Log.d("UGCLRP", "kickOffLRP: DONT KICK OFF LRP GET BCOS BOOK PAGE IS NOT SET");
            return;
        }
        // The same product reopened within 15000 ms of the last pause counts as a quick reopen.
        // For example, a pause at 0 and a kickoff at 9000 qualify. The local comparison is then
        // treated as done, and the remote request is skipped if one was made before the pause.
        if (readerHost.getLastOpenedProductId() != null
                && readerHost.getLastOpenedProductId().equalsIgnoreCase(readerHost.getProductId())
                && System.currentTimeMillis() - pauseTime < 15000) {
            localLrpChecked = true;

            // Do not check remotely again if it was already checked before the pause
            if (remoteCheckedBeforePause) {
                Log.d("UGCLRP", "kickOffLRP: DONT KICK OFF LRP GET BCOS USER REOPENED WITHIN FIFTEEN SECONDS");
                remoteLrpChecked = true;
                return;
            }
        }

        if (NookSystemUtils.isNetworkConnected()) {
            Log.d("UGCLRP", "kickOffLRP: GET OTHER LRP FROM CLOUD SINCE WE ARE CONNECTED");
            // When the host lacks a page count, the computed count is compared with the stored
            // one. On a change, the products table row for this EAN is updated and a detailed
            // request with the page count and file version is sent.
            if (!readerHost.hasPageCount()) {
                int storedPageCount = readerHost.getStoredPageCount();
                int newPageCount = readerHost.getPageCount();
                if (newPageCount != storedPageCount) {
                    // Update the stored page count
                    ContentValues values = new ContentValues();
                    values.put("page_count", newPageCount);
                    context.getContentResolver().update(ProductUris.PRODUCTS_URI,
                            values, "ean=?", new String[]{readerHost.getProductId()});

                    // Send page count, EAN and file version to the cloud
                    Log.d("UGCLRP", " File Path = " + readerHost.getFilePath());
                    CloudHandler.requestReadPositionWithDetails(context, readerHost.getProductId(), newPageCount, readerHost.getFileVersion());
                }
            }
            if (!remoteLrpChecked) {
                CloudHandler.requestReadPosition(context, readerHost.getProductId());
            }
            // Marked done regardless of how the request turns out; only onPause clears it.
            remoteLrpChecked = true;
        } else {
            // Offline, the local comparison runs once per session. localLrpChecked is set first,
            // then an intent with only the EAN and the force extra is passed to onLrpReceived, so
            // it takes the empty-value branch there.
            if (localLrpChecked) {
                Log.d("UGCLRP", "kickOffLRP: LOCAL LRP checked and NO network connection");
            } else {
                Log.d("UGCLRP", "kickOffLRP: Check LOCAL & SYNC LRP since NO network connection");
                localLrpChecked = true;
                Intent localSyncDBIntent = new Intent();
                localSyncDBIntent.putExtra("com.bn.intent.extra.getreadposition.ean", readerHost.getProductId());
                localSyncDBIntent.putExtra("extra__force_local_LRP_check", true);
                onLrpReceived(localSyncDBIntent);
            }
        }
    }
}
