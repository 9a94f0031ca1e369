/*
 * Gathers a library usage snapshot for the current profile in a background job and passes it to
 * AnalyticsManager. A caller queues an Intent through enqueueWork, and onHandleWork acts only when
 * the Intent's data string is the library report URI. It counts items and shelves through
 * LibraryDao, reads download and sideload toggles from the default SharedPreferences and from
 * AudiobooksBridge, and takes the library view state from Intent extras. The results go out in two
 * calls: a library-viewed event, then a profile-attribute update carrying the item totals.
 */
package com.lorvoro.usage;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.JobIntentServiceWrapper;

import app.entitlements.ProfileManager;

import app.library.model.AudiobooksBridge;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.CrashTracker;
import com.bn.nook.util.LaunchUtils;
import com.lorvoro.library.common.dao.LibraryDao;

public class AnalyticsReportService extends JobIntentServiceWrapper {
    public static final String TAG = "AnalyticsReportService";
    /**
     * Holds the contract between the sender and onHandleWork: the Intent data must equal
     * DATA_STRING, and each KEY_ constant names one extra. A missing extra falls back to the
     * default written in onHandleWork, so for example stacks default to on and categories to off.
     */
    public static class LibraryReport {
        public static final String DATA_STRING = "report://bn.ereader/library";
        public static final String KEY_FILTER_TYPE = "KEY_FILTER_TYPE";
        public static final String KEY_SORT_TYPE = "KEY_SORT_TYPE";
        public static final String KEY_CATEGORIES_ENABLE = "KEY_CATEGORIES_ENABLE";
        public static final String KEY_LIBRARY_STACKS_ENABLE = "KEY_LIBRARY_STACKS_ENABLE";
        public static final String KEY_SHELF_STACKS_ENABLE = "KEY_SHELF_STACKS_ENABLE";
        public static final String KEY_AUTHOR_STACKS_ENABLE = "KEY_AUTHOR_STACKS_ENABLE";
        public static final String KEY_DOWNLOADED_ONLY = "KEY_DOWNLOADED_ONLY";
        public static final String KEY_UNREAD_ONLY = "KEY_UNREAD_ONLY";
        public static final String KEY_ANNOTATED_ONLY = "KEY_ANNOTATED_ONLY";
        public static final String KEY_SHOW_SAMPLES = "KEY_SHOW_SAMPLES";
        public static final String KEY_SHOW_SHELVED = "KEY_SHOW_SHELVED";
        public static final String KEY_VIEW_STYLE_IS_GRID = "KEY_VIEW_STYLE_IS_GRID";
    }

    /**
     * Passes the application context rather than the caller's, and uses job ID 50000.
     * JobIntentService expects one fixed ID per service class, so this value has to stay the same
     * on every call and must not be shared with another service.
     */
    public static void enqueueWork(Context context, Intent intent) {
        CrashTracker.leaveBreadcrumb("AnalyticsReportService enqueueWork");
        JobIntentService.enqueueWork(context.getApplicationContext(), AnalyticsReportService.class, 50000, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        CrashTracker.leaveBreadcrumb("AnalyticsReportService onHandleWork");
        // Any other data string, including none at all, ends the job with nothing reported. equals
        // is called on the constant, so a null data string gives false instead of throwing.
        String dataString = intent.getDataString();
        Log.d(TAG, "onHandleIntent dataString = " + dataString);
        if (LibraryReport.DATA_STRING.equals(dataString)) {
            ContentResolver cr = getContentResolver();
            // Every count below is scoped to this one profile id, which is read once so that all
            // the queries use the same profile.
            long profileId = ProfileManager.getCurrentProfileInfo2(cr).getProfileId();
            int numberOfCustomShelves = getNumberOfCustomShelves(cr, profileId);
            int totalNumberOfUnarchivedItems = getTotalNumberOfUnarchivedItems(cr, profileId);
            int sideloadedItemCount = getSideloadedItemCount(cr, profileId);

            // Get number of books purchased, number of samples and then the total including sideloaded items
            int purchasedItemCount = getPurchaseItemCount(cr, profileId);
            int numberOfSampleItems = getNumberOfSampleItems(cr, profileId);
            // This sum goes to the profile-attribute report, while the viewed event gets the
            // unarchived count instead. For example, 10 purchased plus 3 sideloaded plus 2 samples
            // gives 15.
            int totalItems = purchasedItemCount + sideloadedItemCount + numberOfSampleItems;

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

            // Each call turns a cellular/Wi-Fi key pair into CELL, WIFI or OFF. Only the audiobook
            // call passes true, which sends the lookup to AudiobooksBridge instead of sharedPref.
            String autoDownloadBooks = getAutoDownloadPrefValue(sharedPref,
                    "auto_download_books_using_cellular",
                    "auto_download_books", false);
            String autoDownloadMagazines = getAutoDownloadPrefValue(sharedPref,
                    "auto_download_magazines_using_cellular",
                    "auto_download_magazines", false);
            String autoDownloadNewspapers = getAutoDownloadPrefValue(sharedPref,
                    "auto_download_newspapers_using_cellular",
                    "auto_download_newspapers", false);
            String autoDownloadAudiobooks = getAutoDownloadPrefValue(sharedPref,
                    "auto_download_audiobooks_using_cellular",
                    "auto_download_audiobooks", true);
            // Like the audiobook auto-download pair, this is read from AudiobooksBridge and not
            // from sharedPref.
            boolean downloadInParts = getDownloadInParts();
            boolean autoMoveToCloud = getPrefValue(sharedPref, "auto_archive");
            // Yields YES or NO, or NA when the device has no external storage path.
            String downloadToSDCard = getDownloadToSDCard(sharedPref);
            boolean autoSideloadEPUBs = getPrefValue(sharedPref, "pref_lib_enable_show_epub_downloads");
            boolean autoSideloadPDFs = getPrefValue(sharedPref, "pref_lib_enable_show_pdf_downloads");

            // Filter and sort are taken from the Intent as sent and are null when the sender
            // leaves them out. The boolean extras use the defaults written on each line.
            String filterType = intent.getStringExtra(LibraryReport.KEY_FILTER_TYPE);
            String sortType = intent.getStringExtra(LibraryReport.KEY_SORT_TYPE);
            boolean stacksEnable = intent.getBooleanExtra(LibraryReport.KEY_LIBRARY_STACKS_ENABLE, true);
            boolean categoriesEnable = intent.getBooleanExtra(LibraryReport.KEY_CATEGORIES_ENABLE, false);
            boolean authorStackEnable = intent.getBooleanExtra(LibraryReport.KEY_AUTHOR_STACKS_ENABLE, true);
            boolean shelfStackEnable = intent.getBooleanExtra(LibraryReport.KEY_SHELF_STACKS_ENABLE, false);
            boolean downloadedOnly = intent.getBooleanExtra(LibraryReport.KEY_DOWNLOADED_ONLY, false);
            boolean unreadOnly = intent.getBooleanExtra(LibraryReport.KEY_UNREAD_ONLY, false);
            boolean annotatedOnly = intent.getBooleanExtra(LibraryReport.KEY_ANNOTATED_ONLY, false);
            boolean showSamples = intent.getBooleanExtra(LibraryReport.KEY_SHOW_SAMPLES, true);
            boolean showShelved = intent.getBooleanExtra(LibraryReport.KEY_SHOW_SHELVED, true);
            boolean viewStyleIsGrid = intent.getBooleanExtra(LibraryReport.KEY_VIEW_STYLE_IS_GRID, false);

            // The log labels totalItems as totalItem, but the viewed event below receives
            // totalNumberOfUnarchivedItems rather than that sum.
            Log.d(TAG, "numberOfCustomShelves = " + numberOfCustomShelves
                    + " filterType = " + filterType
                    + " sortType = " + sortType
                    + " totalItem = " + totalItems
                    + " sideloadedItems = " + sideloadedItemCount
                    + " categoriesEnable = " + categoriesEnable
                    + " stackEnable = " + stacksEnable
                    + " shelfStackEnable = " + shelfStackEnable
                    + " authorStackEnable = " + authorStackEnable
                    + " downloadedOnly = " + downloadedOnly
                    + " unreadOnly = " + unreadOnly
                    + " annotatedOnly = " + annotatedOnly
                    + " showSamples = " + showSamples
                    + " showShelved = " + showShelved
                    + " viewStyleIsGrid = " + viewStyleIsGrid
                    + " purchasedItems = " + purchasedItemCount
                    + " numberOfSamples = " + numberOfSampleItems
                    + " autoDownloadBooks = " + autoDownloadBooks
                    + " autoDownloadMagazines = " + autoDownloadMagazines
                    + " autoDownloadNewspapers = " + autoDownloadNewspapers
                    + " autoDownloadAudiobooks = " + autoDownloadAudiobooks
                    + " downloadInParts = " + downloadInParts
                    + " autoMoveToCloud = " + autoMoveToCloud
                    + " downloadToSDCard = " + downloadToSDCard
                    + " autoSideloadEPUBs = " + autoSideloadEPUBs
                    + " autoSideloadPDFs = " + autoSideloadPDFs
            );


            // Arguments are positional and must match AnalyticsManager's parameter order. The
            // auto-download values are passed as books, audiobooks, magazines, newspapers, which
            // is not the order in which they are read above.
            AnalyticsManager.reportLibraryViewed(numberOfCustomShelves, filterType, sortType,
                    totalNumberOfUnarchivedItems, sideloadedItemCount, categoriesEnable,
                    stacksEnable, shelfStackEnable, authorStackEnable,
                    downloadedOnly, unreadOnly, annotatedOnly,
                    showSamples, showShelved, viewStyleIsGrid,
                    autoDownloadBooks, autoDownloadAudiobooks, autoDownloadMagazines, autoDownloadNewspapers,
                    downloadInParts, autoMoveToCloud, downloadToSDCard, autoSideloadEPUBs, autoSideloadPDFs);

            // Sent after the viewed event, using the purchase-plus-sideload-plus-sample total
            // rather than the unarchived count.
            AnalyticsManager.reportLibraryProfileAttribute(totalItems, purchasedItemCount, sideloadedItemCount, numberOfSampleItems);
        }
    }

    /**
     * Get the total number of unarchived items
     */
    public int getTotalNumberOfUnarchivedItems(ContentResolver cr, long profileId) {
        // Two separate DAO counts are added, e-reader items and audiobooks; for example, 40 and 5
        // give 45.
        int unarchivedEReaderItems = LibraryDao.countUnarchivedEReaderItems(cr, profileId);
        int unarchivedAudioBooks = LibraryDao.countUnarchivedAudiobooks(cr, profileId);
        return unarchivedEReaderItems + unarchivedAudioBooks;
    }

    /**
     * Gets the combined number of side loaded items
     */
    public int getSideloadedItemCount(ContentResolver cr, long profileId) {
        // The false flag is handed to countSideloadedItems as is; its effect on the count is
        // decided there.
        return LibraryDao.countSideloadedItems(cr, profileId, false);
    }

    /**
     * Gets the combined number of purchase items
     */
    public int getPurchaseItemCount(ContentResolver cr, long profileId) {
        return LibraryDao.countPurchasedItems(cr, profileId);
    }

    /**
     * Gets the combined number of sample items
     */
    public int getNumberOfSampleItems(ContentResolver cr, long profileId) {
        return LibraryDao.countSampleItems(cr, profileId);
    }

    /**
     * Gets the number of custom shelves
     */
    public int getNumberOfCustomShelves(ContentResolver cr, long profileId) {
        return LibraryDao.countCustomShelves(cr, profileId);
    }

    /**
     * Gets the toggle values for auto download
     */
    public String getAutoDownloadPrefValue(SharedPreferences sharedPref,
                              String prefKeyForCellular, String prefKeyForWifi, boolean isAudiobook) {
        boolean autoDownloadCellular;
        boolean autoDownloadWifi;
        // Toggles for books, magazines and newspapers come from the default SharedPreferences.
        // Audiobook toggles are fetched through AudiobooksBridge.setBookFlag with false as the
        // default, and its returned boolean is used as the toggle.
        if (!isAudiobook) {
            autoDownloadCellular = sharedPref.getBoolean(prefKeyForCellular, false);
            autoDownloadWifi = sharedPref.getBoolean(prefKeyForWifi, false);
        } else {
            autoDownloadCellular = AudiobooksBridge.setBookFlag(this, prefKeyForCellular, false);
            autoDownloadWifi = AudiobooksBridge.setBookFlag(this, prefKeyForWifi, false);
        }
        // Cellular takes priority over Wi-Fi. Cellular true gives CELL whatever Wi-Fi is, Wi-Fi
        // alone gives WIFI, and both false gives OFF.
        if (autoDownloadCellular) return AnalyticsTypes.CELL;
        if (autoDownloadWifi) return AnalyticsTypes.WIFI;
        return AnalyticsTypes.OFF;
    }

    /**
     * Gets download in parts toggle, only exists in audiobooks
     */
    public boolean getDownloadInParts() {
        // The key is fixed here rather than passed in, with false given as the default.
        return AudiobooksBridge.setBookFlag(this, "auto_download_audiobooks_in_parts", false);
    }

    /**
     * Gets the toggle values for downloading to SD Card
     */
    public String getDownloadToSDCard(SharedPreferences sharedPref) {
        // Without an external storage path, the stored "sdcard" preference is never read, so such
        // a device reports NA even if the preference is true.
        if(LaunchUtils.hasExternalStoragePath(this)) {
            boolean downloadToSDCard = sharedPref.getBoolean("sdcard", false);
            return (downloadToSDCard ? AnalyticsTypes.YES : AnalyticsTypes.NO);
        } else {
            return AnalyticsTypes.NA;
        }
    }

    /**
     * Gets the pref value
     */
    public boolean getPrefValue(SharedPreferences sharedPref, String prefKey) {
        // A key that was never written reads as false, so an unset toggle is reported as off.
        return sharedPref.getBoolean(prefKey, false);
    }
}
