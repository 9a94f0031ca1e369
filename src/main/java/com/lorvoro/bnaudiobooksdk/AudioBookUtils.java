package com.lorvoro.bnaudiobooksdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bn.gpb.sync.SyncGPB;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.IntentUtils;

import com.lorvoro.bnaudiobooksdk.contentsui.BookmarkSection;

import app.library.model.Audiobook;
import app.library.model.Bookmark;
import app.library.model.ChapterPosition;
import app.library.model.DownloadItem;
import app.library.model.DownloadList;
import app.library.model.DownloadState;

import io.audioengine.mobile.AudioEngine;
import io.audioengine.mobile.AudioEngineException;
import io.audioengine.mobile.Chapter;
import io.audioengine.mobile.DownloadStatus;
import io.audioengine.mobile.PlayRequest;
import io.audioengine.mobile.PlaybackEngine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers for audiobook playback, downloads, bookmarks and settings.
 */
public abstract class AudioBookUtils {
    private static final String TAG = "AEUtils";
    // Profile whose playback speed is read and stored
    private static String currentProfileId;
    /** URI for the DownloadInfo table */
    public static final Uri DOWNLOAD_INFO_URI =
        Uri.parse("content://com.lorvoro.app.lib.providers.audiobook/download_info");

    /** URI for the Settings table */
    public static final Uri SETTINGS_URI =
        Uri.parse("content://com.lorvoro.app.lib.providers.audiobook/audiobook_settings");

    /** URI for the PartInfo table */
    public static final Uri PART_INFO_URI =
        Uri.parse("content://com.lorvoro.app.lib.providers.audiobook/download_part_info");

    /**
     * LRP data can be stored as JSON where the keys are defined here.
     */
    public enum LrpKey {
        /**
         * These strings are the JSON keys written by buildLrpJson and read by parseAbsOffset and
         * progressPercentFromLrp. Changing one makes LRP data stored earlier unreadable by these
         * methods.
         */
        DURATION("duration"),
        ABS_OFFSET("absOffset");

        private String key;

        LrpKey(String key) {
            this.key = key;
        }

        @Override
        @NonNull
        public String toString() {
            return key;
        }

        static String getKey(LrpKey eKey) {
            return eKey.key;
        }
    }

    /**
     * Build the product page URL of an audiobook
     *
     * @param audiobook model object representing the Audiobook
     * @return String representation of product page URL, null if no audiobook is given
     */
    public static String buildProductUrl(Audiobook audiobook) {
        // A null audiobook gives null rather than a URL.
        if (audiobook == null) {
            return null;
        }
        return "http://www.bookstore.example/s/" + audiobook.getPublisher();
    }

    /**
     * Get full length of book in seconds.
     *
     * @param audiobook model object containing details of the audio book
     * @return the long number which is the total length of book in seconds
     */
    public static long getTotalDurationSeconds(Audiobook audiobook) {
        // Item values are summed as milliseconds and divided once, so 61500 and 500 give 62.
        // Fractions below a second are dropped. audiobook must be non-null.
        long totalDurationSeconds = 0;

        ArrayList<DownloadItem> downloadItems = audiobook.getDownloadItems();
        for (DownloadItem item : downloadItems) {
            totalDurationSeconds += item.getSizeBytes();
        }
        totalDurationSeconds = totalDurationSeconds / 1000;
        return totalDurationSeconds;
    }

    /**
     * Format a duration in milliseconds as a shortened, human-readable string
     *
     * @param timeMillis The duration in milliseconds
     * @return formatted time string
     */
    public static String formatDuration(long timeMillis) {
        StringBuilder sb = new StringBuilder();
        // Zero or negative input gives "00:00".
        if (timeMillis <= 0) {
            sb.append("00:00");
        } else {
            // 3723000 ms gives "1:02:03", and 65000 gives "01:05". Hours appear only when nonzero
            // and are not padded. They are taken modulo 24, so whole days are not shown.
            int secs = (int) (timeMillis / 1000) % 60;
            int mins = (int) ((timeMillis / 1000 / 60) % 60);
            int hrs = (int) ((timeMillis / 1000 / 60 / 60) % 24);

            if (hrs > 0) {
                sb.append(hrs).append(":");
            }
            if (mins < 10) {
                sb.append("0");
            }
            sb.append(mins).append(":");
            if (secs < 10) {
                sb.append("0");
            }
            sb.append(secs);
        }

        return sb.toString();
    }

    /**
     * Pad string with zeroes to the left if the length of string is less than 5.
     *
     * @param string the string which may need to be padded
     * @return the left-padded string
     */
    public static String leftPadWithZeros(String string) {
        // "42" becomes "00042". Null, empty and strings of five or more characters come back
        // unchanged.
        if (!TextUtils.isEmpty(string) && string.length() < 5) {
            StringBuilder sb = new StringBuilder(string);
            while (sb.length() < 5) {
                sb.insert(0, "0");
            }
            return sb.toString();
        } else {
            return string;
        }
    }

    /**
     * Formats time in milliseconds as a date string
     *
     * @param timeMillis The time in epoch milliseconds
     * @return formatted date string
     */
    public static String formatDateShort(long timeMillis) {
        // A new formatter is made per call, so no instance is shared between threads. The default
        // locale applies, unlike in formatTimestamp. DateFormat.format receives the boxed long and
        // treats a Number as epoch milliseconds.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy  hh:mma");

        return sdf.format(timeMillis);
    }

    /**
     * Formats a timestamp for bookmarks and pending annotations
     *
     * @param isFooter True if needed to return timestamp used as a footer, false if needed to return
     *     timestamp used as a block header
     * @param timestamp The time in epoch milliseconds
     * @return formatted timestamp
     */
    public static String formatTimestamp(boolean isFooter, long timestamp) {
        String format = "MM/dd/yyyy\nhh:mm a";
        if (isFooter) {
            format = "MM/dd/yyyy 'at' hh:mm a";
        }

        // Locale.US keeps AM/PM markers and digits independent of device settings. The header form
        // breaks the date and time onto two lines.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        return formatter.format(timestamp);
    }

    /**
     * Display review page for the given audio book.
     *
     * @param c Context
     * @param publisher the EAN of the audio book
     */
    public static void showReview(@Nullable Context c, String publisher) {
        // A null context makes this a no-op, as in the other broadcast helpers here.
        if (c == null) {
            return;
        }
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.view.review");
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", publisher);
        IntentUtils.sendIntent(c, i);
    }

    /**
     * Display bookmark list page for the given audio book.
     *
     * @param c Context
     * @param publisher the EAN of the audio book
     */
    public static void showBookmarkList(Context c, String publisher) {
        if (c == null) {
            return;
        }
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.load.bookmark.list");
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", publisher);
        IntentUtils.sendIntent(c, i);
    }

    /**
     * Tells the app that the player screen was opened for the given audio book.
     *
     * @param c Context
     * @param publisher the EAN of the audio book
     */
    public static void broadcastPlayerOpened(@Nullable Context c, String publisher) {
        if (c == null) {
            return;
        }
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.player.opened");
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", publisher);
        IntentUtils.sendIntent(c, i);
    }

    /**
     * The audio engine keys a book by its content id, which is the product's part id (the id
     * that moves and resets pass as the content id), so the book's file path is that id.
     *
     * @param title the product's part id
     * @return the content id, empty when none is given
     */
    public static String resolveTitle(String title) {
        return title == null ? "" : title;
    }

    /**
     * Determine if device is in Portrait, Landscape Right, Landscape Left, or Portrait Upside Down
     * orientation
     *
     * @param c Context
     * @param includeAllOrientations true to read the current rotation, false to always report
     *     portrait
     * @return String representation of current device orientation
     */
    public static String getDeviceOrientation(Context c, boolean includeAllOrientations) {
        String orientation = null;
        if (includeAllOrientations) {
            // The context must be non-null when includeAllOrientations is true. ROTATION_90 is
            // reported as "LandscapeLeft" and ROTATION_270 as "LandscapeRight".
            Display display = ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int rotation = display.getRotation();
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = "Portrait";
                    break;
                case Surface.ROTATION_90:
                    orientation = "LandscapeLeft";
                    break;
                case Surface.ROTATION_180:
                    orientation = "PortraitUpsideDown";
                    break;
                case Surface.ROTATION_270:
                    orientation = "LandscapeRight";
                    break;
                default:
                    orientation = "NA";
            }
        } else {
            // With includeAllOrientations false, "Portrait" is reported whatever the display
            // rotation.
            orientation = "Portrait";
        }
        return orientation;
    }

    /**
     * Check if audiobook is paused
     * @param ean The content id of the audiobook
     */
    public static boolean isAudiobookPaused(String ean) {
        PlaybackEngine playbackEngine;
        try {
            // An engine that cannot be obtained is reported as not paused.
            playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        } catch (AudioEngineException e) {
            Log.e(TAG, "isAudiobookPaused: Exception initializing AudioEngine" + e);
            return false;
        }

        // && short-circuits, so the content id is read only while the engine reports paused. A
        // null ean never matches.
        if (playbackEngine.isPaused() && playbackEngine.getContent().getId().equals(ean)) {
            return true;
        }
        return false;
    }

    /**
     * Check if audiobook is playing
     * @param ean The content id of the audiobook
     */
    public static boolean isAudiobookPlaying(String ean) {
        PlaybackEngine playbackEngine;
        try {
            playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        } catch (AudioEngineException e) {
            Log.e(TAG, "isAudiobookPlaying: Exception initializing AudioEngine" + e);
            return false;
        }

        // Same rule as isAudiobookPaused, checked against isPlaying.
        if (playbackEngine.isPlaying() && playbackEngine.getContent().getId().equals(ean)) {
            return true;
        }
        return false;
    }

    /**
     * Send intent to store playback data for the last reading position.
     *
     * @param c Context
     * @param publisher the EAN of the audio book
     * @param lastReadingPosDuration total duration of the book
     * @param lastReadingPositionAbsOffset Last reading position - actual offset in number of seconds
     *     from the start of the book.
     * @param isMarkAsRead boolean indicating if the "Mark as Read" action was selected
     * @param profileId id of the profile the data belongs to
     */
    public static void broadcastStoreLrp(Context c,
                                         String publisher, long lastReadingPosDuration,
                                         long lastReadingPositionAbsOffset, boolean isMarkAsRead,
                                         long profileId) {
        if (c == null) {
            return;
        }
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.store.lrp.data");
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.mark.as.read", isMarkAsRead);
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", lastReadingPosDuration);
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", lastReadingPositionAbsOffset);
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", publisher);
        i.putExtra("com.bn.intent.extra.profile.id", profileId);
        IntentUtils.sendIntent(c, i);
    }

    /**
     * Convenience wrapper with default profile parameter
     */
    public static void storeLrpData(Context c, String publisher, long lastReadingPosDuration,
                                    long lastReadingPositionAbsOffset, boolean isMarkAsRead) {
        // -1 is sent as the profile id when none is given.
        broadcastStoreLrp(c, publisher, lastReadingPosDuration, lastReadingPositionAbsOffset,
                isMarkAsRead, -1);
    }

    /**
     * Sends the stored last reading positions to the cloud (an app sync of the read positions).
     */
    public static void syncLastReadPosition(Context c) {
        CloudHandler.triggerAppSync(c, SyncGPB.SyncCategoryType.READPOSITION.getNumber());
    }

    /**
     * Send intent to store the mark as read data.
     *
     * @param c Context
     * @param publisher the EAN of the audio book
     * @param lastReadingPosDuration total duration of the book
     * @param lastReadingPositionAbsOffset Last reading position - actual offset in number of seconds
     *     from the start of the book.
     * @param isMarkAsRead boolean indicating if the "Mark as Read" action was selected
     * @param profileId id of the profile the data belongs to
     */
    public static void broadcastMarkAsRead(Context c, String publisher,
                                            long lastReadingPosDuration, long lastReadingPositionAbsOffset,
                                            boolean isMarkAsRead, long profileId) {
        if (c == null) {
            return;
        }
        // Same extras as broadcastStoreLrp; only the action differs.
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.store.markasread.data");
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.mark.as.read", isMarkAsRead);
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", lastReadingPosDuration);
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", lastReadingPositionAbsOffset);
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", publisher);
        i.putExtra("com.bn.intent.extra.profile.id", profileId);
        IntentUtils.sendIntent(c, i);
    }

    /**
     * Build a JSON string describing the current playback location.
     *
     * @param duration The total duration of the audio book
     * @param absOffset The absolute number of seconds in from the start of the book that represents the
     *     current playback location
     * @return JSON representation of playback location
     */
    public static String buildLrpJson(long duration, long absOffset) {
        // Produces an object with the keys duration and absOffset, for example duration 3600 and
        // absOffset 120. On a JSONException, the object is returned holding whatever was put
        // before it.
        JSONObject json = new JSONObject();
        try {
            json.put(LrpKey.getKey(LrpKey.DURATION), duration);
            json.put(LrpKey.getKey(LrpKey.ABS_OFFSET), absOffset);
        } catch (JSONException e) {
            Log.e(TAG, " Error generating LRP location");
        }

        return json.toString();
    }

    /**
     * Gets the last reading position using a JSON string or -1 if unparseable or absent
     *
     * @param json The String representation of JSON LRP data as generated by buildLrpJson
     * @return long value of last reading position or -1
     */
    public static long parseAbsOffset(String json) {
        long lastReadingPositionAbsOffset = -1;
        try {
            // A null, malformed or keyless string all give -1. Only the absOffset key is needed.
            JSONObject lrp = new JSONObject(json);
            lastReadingPositionAbsOffset = lrp.getLong(LrpKey.getKey(LrpKey.ABS_OFFSET));
        } catch (Exception e) {
            // unparseable or absent: keep -1
        }
        return lastReadingPositionAbsOffset;
    }

    /**
     * Generate an int representation of progress in an audiobook.
     *
     * @param absOffset An absolute offset representation of the current place in the book
     * @param duration The book duration
     * @return int representing percentage the included location represents in the total book
     */
    public static int computeProgressPercent(long absOffset, long duration) {
        int progressPercent = 0;
        // A zero duration or a zero offset gives 0, which also keeps the division from dividing by
        // zero. Only an exact end match gives 100. The branch below keeps other results away from
        // 0 and 100.
        if (duration != 0 && absOffset != 0) {
            if (absOffset == duration) {
                // reached the end
                progressPercent = 100;
            } else {
                // 30 of 3600 gives 3000 / 3600 = 0, which is raised to 1. 3610 of 3600 gives 100,
                // which is lowered to 99. Offsets further past the duration are not clamped: 3700
                // of 3600 gives 102.
                progressPercent = (int) ((absOffset * 100) / duration);
                // exclude the special case percentages which indicate
                // a completed book
                if (progressPercent == 0) {
                    progressPercent = 1;
                } else if (progressPercent == 100) {
                    progressPercent = 99;
                }
            }
        }
        return progressPercent;
    }

    /**
     * Generate an int representation of progress in an audiobook from an LRP JSON representation.
     *
     * @param lastReadingPositionJson JSON representation of last reading position
     * @return int representing percentage the included location represents in the total book
     */
    public static int progressPercentFromLrp(String lastReadingPositionJson) {
        int progressPercent = 0;

        try {
            // Both keys must be present; otherwise 0 is returned.
            JSONObject lrp = new JSONObject(lastReadingPositionJson);
            long duration = lrp.getLong(LrpKey.getKey(LrpKey.DURATION));
            long absOffset = lrp.getLong(LrpKey.getKey(LrpKey.ABS_OFFSET));

            progressPercent = computeProgressPercent(absOffset, duration);
        } catch (Exception e) {
            // unparseable or absent: keep 0
        }
        return progressPercent;
    }

    /**
     * Set the value of a given setting to the provided value.
     *
     * @param c Context
     * @param settingName The name of the setting to set
     * @param settingValue The value to which the provided setting should be set
     */
    public static void setAudiobookBooleanSetting(Context c, String settingName, boolean settingValue) {
        if (c != null) {
            ContentResolver contentResolver = c.getContentResolver();

            ContentValues contentValues = new ContentValues();
            contentValues.put("setting_name", settingName);
            // Stored as the text "true" or "false", the form getAudiobookBooleanSetting reads back
            // with Boolean.valueOf.
            contentValues.put("setting_value", String.valueOf(settingValue));
            String where = "setting_name=?";
            String[] selectionArgs = { settingName };
            // The row is looked up first to choose between update and insert; the check and the
            // write are separate provider calls. These settings are matched by name only, while
            // the playback speed is also keyed by profile. If the query returns null, nothing is
            // written.
            Cursor cursor =
                contentResolver.query(SETTINGS_URI,
                            null, where, selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        // Setting exists update
                        int count =
                            contentResolver.update(SETTINGS_URI, contentValues, where,
                                                selectionArgs);
                        Log.d(TAG, "update " + count
                            + " AudioBookBooleanSetting: setting_name = " + settingName
                            + ", setting_value = " + settingValue);
                    } else {
                        // Setting does not exist insert
                        Uri settingsUri =
                            contentResolver.insert(SETTINGS_URI, contentValues);
                        Log.d(TAG, "insert AudioBookBooleanSetting: setting_name = " + settingName
                            + ", setting_value = " + settingValue
                            + ", uri = " + settingsUri);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Retrieve the boolean value of a given setting. If no database entry is found, return the provided
     * default value.
     *
     * @param c Context
     * @param settingName The name of the setting to read
     * @param defVal The boolean which should be returned if no value is found for the provided setting
     * @return boolean representing retrieved setting value, defVal if no setting with the provided
     *     settingName is found
     */
    public static boolean getAudiobookBooleanSetting(Context c, String settingName, boolean defVal) {
        boolean settingValue = defVal;

        if (c != null) {

            String where = "setting_name=?";
            String[] selectionArgs = { settingName };

            Cursor cuSettingValue =
                c.getContentResolver().query(AudioBookUtils.SETTINGS_URI,
                                            null, where, selectionArgs, null);
            if (cuSettingValue != null) {
                try {
                    if (cuSettingValue.moveToFirst()) {
                        // Boolean.valueOf gives true only for "true", in any case. A stored null
                        // or other text reads as false, not as defVal. defVal applies only when no
                        // row matches.
                        settingValue = Boolean.valueOf(cuSettingValue.getString(cuSettingValue
                                                                                    .getColumnIndex("setting_value")));
                    }
                } finally {
                    cuSettingValue.close();
                }
            }
            Log.d(TAG, "getAudiobookBooleanSetting: setting_name = " + settingName + ", setting_value = "
                + settingValue);
        }

        return settingValue;
    }

    /**
     * Return boolean indicating if the provided chapter is the last of its current part.
     *
     * @param contentsItems list of {@link BookmarkSection} items provided by the consuming app
     * @param part Index of the part
     * @param chapter Index of the chapter within its part
     * @return boolean indicating if the provided chapter is the last of its current part or false if no
     *     corresponding {@link BookmarkSection} is found in the parts list
     */
    public static boolean isLastChapterOfPart(ArrayList<BookmarkSection> contentsItems, int part,
        int chapter) {
        if (contentsItems == null) {
            return false;
        }

        Iterator<BookmarkSection> i = contentsItems.iterator();
        DownloadItem part_downloadItem;
        BookmarkSection part_contentsItem;
        while (i.hasNext()) {
            part_contentsItem = i.next();
            ArrayList<DownloadItem> downloadItems = part_contentsItem.getItemList();
            for (int j = 0; j < downloadItems.size(); j++) {
                if (part_contentsItem.getItemList() != null && part_contentsItem.getItemList().size() > 0) {
                    part_downloadItem = part_contentsItem.getItemList().get(j);
                    // The match uses trackIndex as the part and trackCount as the chapter. The
                    // scan stops at the first match and reports whether it is the last item of its
                    // section.
                    if (part_downloadItem.getTrackIndex() == part
                        && part_downloadItem.getTrackCount() == chapter) {
                        return j == downloadItems.size() - 1;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Set the part_download_in_progress flag for the provided content ID to the provided boolean value
     *
     * @param c Context
     * @param shnid The content id of the book being accessed
     * @param value The new value of the flag
     */
    public static void setDownloadPartInProgress(Context c, String shnid,
                                                 boolean value) {
        if (c != null) {
            ContentValues cv = new ContentValues();
            String whereParts = "content_id=?";
            String[] selectionArgs = { shnid };
            cv.put("content_id", shnid);
            cv.put("part_download_in_progress", value);
            // Update first, and insert only when no row matched. content_id is in the values so an
            // inserted row carries the key.
            int rowsUpdated =
                c.getContentResolver().update(
                            PART_INFO_URI,
                            cv, whereParts, selectionArgs);
            if (rowsUpdated <= 0) {
                // Part does not exist. Insert
                Uri ui =
                    c.getContentResolver().insert(PART_INFO_URI, cv);

                Log.d(TAG, " setDownloadPartInProgress insert contentId = " + shnid
                    + " inProgress = " + value + " uri = " + ui);
            } else {
                Log.d(TAG, " setDownloadPartInProgress Update contentId = " + shnid
                    + " inProgress = " + value + " rowsUpdated = " + rowsUpdated);
            }
        }
    }

    /**
     * Check whether a part download is in progress.
     *
     * @param c Context
     * @param shnid The content id of the book being accessed
     * @return boolean indicating if the part download is in progress
     */
    public static boolean isPartDownloadInProgress(Context c, String shnid) {
        int inProgress = 0;
        if (c != null) {
            String where = "content_id=?";
            String[] selectionArgs = { shnid };

            Cursor cursor =
                c.getContentResolver().query(PART_INFO_URI, null, where,
                                            selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        inProgress = cursor.getInt(cursor
                                                    .getColumnIndex("part_download_in_progress"));
                    }
                } finally {
                    cursor.close();
                }
            }
        }

        // The flag is written as a Boolean and read back as an int. Only 1 counts as in progress,
        // and a missing row reads as not in progress.
        return inProgress == 1;
    }

    /**
     * Set the status of each part from the states of its items
     *
     * @param contentsItems list of {@link BookmarkSection} items provided by the consuming app
     */
    public static void refreshItemStatuses(ArrayList<BookmarkSection> contentsItems) {
        if (contentsItems == null) {
            return;
        }
        Iterator<BookmarkSection> itrContentsItems = contentsItems.iterator();
        while (itrContentsItems.hasNext()) {
            BookmarkSection contentsItem = itrContentsItems.next();
            Iterator<DownloadItem> itrDownloadItem = contentsItem.getItemList().iterator();
            // An empty part stays NOT_DOWNLOADED. Any DOWNLOADING item decides the part's state;
            // otherwise the last item's state wins. [DOWNLOADED, NOT_DOWNLOADED] gives
            // NOT_DOWNLOADED, and [NOT_DOWNLOADED, DOWNLOADED] gives DOWNLOADED.
            DownloadState status = DownloadState.NOT_DOWNLOADED;
            while (itrDownloadItem.hasNext()) {
                DownloadItem downloadItem = itrDownloadItem.next();
                // If any items within the part are downloading, use that state for the part.
                // If not, set the part state to the state of its last item.
                if (downloadItem.getState() == DownloadState.DOWNLOADING) {
                    status = downloadItem.getState();
                    break;
                } else {
                    status = downloadItem.getState();
                }
            }

            contentsItem.setStatus(status);
        }
    }

    /**
     * Update the status of a chapter within the contents item list
     *
     * @param contentsItems list of {@link BookmarkSection} items provided by the consuming app
     * @param partIndex index of the part containing the chapter to be updated
     * @param chapterIndex index of the chapter to be updated
     * @param newStatus {@link DownloadStatus} indicating the new status of the chapter
     */
    public static void updateChapterStatus(ArrayList<BookmarkSection> contentsItems, int partIndex,
                                            int chapterIndex, DownloadStatus newStatus) {
        if (contentsItems == null) {
            return;
        }
        Iterator<BookmarkSection> itrContentsItems = contentsItems.iterator();
        while (itrContentsItems.hasNext()) {
            BookmarkSection contentsItem = itrContentsItems.next();
            Iterator<DownloadItem> itrDownloadItems = contentsItem.getItemList().iterator();
            while (itrDownloadItems.hasNext()) {
                DownloadItem downloadItem = itrDownloadItems.next();
                if (downloadItem.getTrackIndex() == partIndex
                    && downloadItem.getTrackCount() == chapterIndex) {
                    if (newStatus == DownloadStatus.DOWNLOADED) {
                        downloadItem.setState(DownloadState.DOWNLOADED);
                    } else if (newStatus == DownloadStatus.DOWNLOADING) {
                        downloadItem.setState(DownloadState.DOWNLOADING);
                    } else {
                        downloadItem.setState(DownloadState.NOT_DOWNLOADED);
                    }
                }
            }
        }
    }

    /**
     * Find the {@link BookmarkSection} containing the item for the provided position
     *
     * @param chapterPosition the position to look up
     * @param contentsItems list of {@link BookmarkSection} items provided by the consuming app
     * @return {@link BookmarkSection} representing a part containing the provided position, or null
     */
    public static BookmarkSection findItemForPosition(ChapterPosition chapterPosition,
                                                        ArrayList<BookmarkSection> contentsItems) {
        // No null check here: contentsItems and chapterPosition must be non-null. Returns the
        // first section holding an item with the same part and chapter.
        Iterator<BookmarkSection> itrContentsItems = contentsItems.iterator();
        while (itrContentsItems.hasNext()) {
            BookmarkSection contentsItem = itrContentsItems.next();
            Iterator<DownloadItem> itrDownloadItem = contentsItem.getItemList().iterator();
            while (itrDownloadItem.hasNext()) {
                DownloadItem downloadItem = itrDownloadItem.next();
                if (downloadItem.getTrackIndex() == chapterPosition.getPart()
                    && downloadItem.getTrackCount() == chapterPosition.getChapter()) {
                    return contentsItem;
                }
            }
        }
        return null;
    }

    /**
     * Used to find a specific audio file within the downloaded audiobook
     *
     * @param downloadItems the chapters of the audiobook
     * @param chapterPosition_trackIndex the part to find
     * @param chapterPosition_trackCount the chapter to find
     * @return The index of the chapter in the download item list, 0 if not found
     */
    public static int findChapterIndex(ArrayList<DownloadItem> downloadItems,
                                        int chapterPosition_trackIndex, int chapterPosition_trackCount) {
        int chapter = 0;
        if (downloadItems != null && downloadItems.size() > 0) {
            Iterator<DownloadItem> itr = downloadItems.iterator();
            while (itr.hasNext()) {
                DownloadItem downloadItem = itr.next();
                if (downloadItem.getTrackIndex() == chapterPosition_trackIndex
                    && downloadItem.getTrackCount() == chapterPosition_trackCount) {
                    return chapter;
                }
                chapter++;
            }
        }
        // Returns 0 both for a match on the first item and for no match, so callers cannot tell
        // the two apart.
        return 0;
    }

    /**
     * Send information for a bookmark to be removed.
     *
     * @param c Context
     * @param audiobook the audio book the bookmark belongs to
     * @param bookmark the model object containing bookmark data
     */
    public static void sendRemoveBookmark(@NonNull Context c,
                                            Audiobook audiobook,
                                            Bookmark bookmark) {
        // Duration and offset are both in seconds, computed from the book's items before the
        // intent is built.
        long currentPlaybackTotalDuration = getTotalDurationSeconds(audiobook);
        long currentPlaybackAbsOffset = computeAbsOffset(audiobook,
                                                        bookmark.getTrack().getPart(),
                                                        bookmark.getTrack().getChapter(),
                                                        bookmark.getTrack().getPosition());
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.remove.bookmark");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.data", bookmark);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", currentPlaybackTotalDuration);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", currentPlaybackAbsOffset);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", audiobook.getPublisher());

        IntentUtils.sendIntent(c, intent);
    }

    /**
     * Send information for a pending annotation to be removed.
     *
     * @param c Context
     * @param audiobook the audio book the bookmark belongs to
     * @param bookmark the model object containing bookmark data
     */
    public static void sendRemovePendingAnnotation(@NonNull Context c,
                                                        Audiobook audiobook,
                                                        Bookmark bookmark) {
        long currentPlaybackTotalDuration = getTotalDurationSeconds(audiobook);
        long currentPlaybackAbsOffset = computeAbsOffset(audiobook,
                                                        bookmark.getTrack().getPart(),
                                                        bookmark.getTrack().getChapter(),
                                                        bookmark.getTrack().getPosition());
        // Same extras as sendRemoveBookmark under a different action.
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.remove.pending_annotation");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.data", bookmark);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", currentPlaybackTotalDuration);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", currentPlaybackAbsOffset);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", audiobook.getPublisher());

        IntentUtils.sendIntent(c, intent);
    }

    /**
     * Send information for a bookmark to be added if it isn't already present.
     *
     * @param c Context
     * @param audiobook the audio book the bookmark belongs to
     * @param bookmark the model object containing bookmark data
     * @param isHealing value sent as the "should add to pending annotation" extra
     * @return true if add intent was sent, false if bookmark was not added since it already exists
     */
    public static boolean addBookmarkIfAbsent(@NonNull Context c,
                                                Audiobook audiobook,
                                                Bookmark bookmark,
                                                boolean isHealing) {
        long currentPlaybackTotalDuration = getTotalDurationSeconds(audiobook);
        long currentPlaybackAbsOffset = computeAbsOffset(audiobook,
                                                        bookmark.getTrack().getPart(),
                                                        bookmark.getTrack().getChapter(),
                                                        bookmark.getTrack().getPosition());
        // The bookmark's position is turned into a book offset and compared with every existing
        // bookmark. The intent is sent only when no bookmark has the same offset and note.
        if (!bookmarkExists(audiobook, currentPlaybackAbsOffset, bookmark.getNote())) {
            Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.add.bookmark");
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.data", bookmark);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.should.add.to.pending.annotation", isHealing);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", currentPlaybackTotalDuration);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", currentPlaybackAbsOffset);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", audiobook.getPublisher());

            IntentUtils.sendIntent(c, intent);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Send the add bookmark intent only if an equal bookmark already exists.
     *
     * @param c Context
     * @param audiobook the audio book the bookmark belongs to
     * @param bookmark the model object containing bookmark data
     * @param isHealing value sent as the "should add to pending annotation" extra
     * @return true if add intent was sent, false if no equal bookmark exists
     */
    public static boolean addBookmarkIfPresent(@NonNull Context c, Audiobook audiobook,
                                                Bookmark bookmark, boolean isHealing) {
        long currentPlaybackTotalDuration = getTotalDurationSeconds(audiobook);
        long currentPlaybackAbsOffset = computeAbsOffset(audiobook,
                                                        bookmark.getTrack().getPart(),
                                                        bookmark.getTrack().getChapter(),
                                                        bookmark.getTrack().getPosition());
        // The condition is the inverse of addBookmarkIfAbsent; the extras are the same.
        if (bookmarkExists(audiobook, currentPlaybackAbsOffset, bookmark.getNote())) {
            Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.add.bookmark");
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.bookmark.data", bookmark);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.should.add.to.pending.annotation", isHealing);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.total.duration", currentPlaybackTotalDuration);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.current.playback.abs.offset", currentPlaybackAbsOffset);
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", audiobook.getPublisher());
        IntentUtils.sendIntent(c, intent);
            return true;
        } else {
            return false;
        }
    }

    /** Data indicating if bookmark matches any existing bookmarks */
    public static boolean bookmarkExists(Audiobook audiobook, long currentPlaybackAbsOffset, String currentBookmarkNote) {
        Log.d(TAG, "[doesBookmarkAlreadyExist] Size of Bookmark List: "
                    + audiobook.getBookmarks().size());
        // Null and empty notes are both turned into "" so they compare equal.
        if (TextUtils.isEmpty(currentBookmarkNote)) {
            currentBookmarkNote = "";
        }

        for (Bookmark bookmark : audiobook.getBookmarks()) {
            String bookmarkNote =
                TextUtils.isEmpty(bookmark.getNote()) ? "" : bookmark.getNote();
            int bookmarkPlaybackAbsOffset = (int) computeAbsOffset(audiobook,
                                                                bookmark.getTrack().getPart(),
                                                                bookmark.getTrack().getChapter(),
                                                                bookmark.getTrack().getPosition());
            // Both offsets are narrowed to int the same way before they are compared.
            int currentAbsOffset = (int) currentPlaybackAbsOffset;
            Log.d(TAG, "Current AbsOffset: " + currentAbsOffset
                        + " Existing AbsOffset: " + bookmarkPlaybackAbsOffset
                        + " Current Note: " + currentBookmarkNote
                        + " Existing Note: " + bookmarkNote);
            // A bookmark matches on computed offset and note text alone; its part and chapter are
            // not compared. Two positions that give the same whole-second offset count as the
            // same. The note comparison is exact and case-sensitive.
            if ((bookmarkPlaybackAbsOffset == currentAbsOffset)
                    && currentBookmarkNote.equals(bookmarkNote)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Send intent for analytics event indicating audiobook consumption
     *
     * @param c Context
     * @param bundle Bundle containing audiobook metadata
     */
    public static void broadcastAudiobookConsumed(Context c, Bundle bundle) {
        if (c == null) {
            return;
        }
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.localytics.audiobook.consumed");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.data", bundle);
        IntentUtils.sendIntent(c, intent);
    }

    /**
     * Send intent requesting bookmark data
     *
     * @param c Context
     */
    public static void broadcastBookmarkData(Context c) {
        if (c == null) {
            return;
        }
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.bookmark.data");
        IntentUtils.sendIntent(c, intent);
    }

    /**
     * Convert between AudioEngine DownloadStatus object to local model DownloadState object
     *
     * @param state DownloadStatus object to convert
     */
    private static DownloadState toDownloadState(final DownloadStatus state) {
        // Any value not listed, null included, maps to PAUSED.
        if (DownloadStatus.NOT_DOWNLOADED == state) {
            return DownloadState.NOT_DOWNLOADED;
        } else if (DownloadStatus.DOWNLOADED == state) {
            return DownloadState.DOWNLOADED;
        } else if (DownloadStatus.DOWNLOADING == state) {
            return DownloadState.DOWNLOADING;
        } else if (DownloadStatus.QUEUED == state) {
            return DownloadState.QUEUED;
        } else {
            return DownloadState.PAUSED;
        }
    }

    /**
     * Send a download event with event code 4 and the given error code and message.
     *
     * @param context Context
     * @param ean the EAN of the audio book
     * @param orderId the content id of the audio book
     * @param chapter Audio book chapter
     * @param errorCode AudioEngine error code
     * @param errorMessage Error message
     */
    public static void sendDownloadEvent(@NonNull Context context,
                                        @NonNull String ean,
                                        @NonNull String orderId,
                                        @Nullable Chapter chapter,
                                        int errorCode,
                                        String errorMessage) {
        // Progress -1 is nonzero, so it is sent as a progress extra. The null file path is left
        // out.
        broadcastDownloadEventFull(context,
                                        ean,
                                        orderId,
                                        chapter,
                                        4,
                                        errorCode,
                                        -1,
                                        null,
                                        false,
                                        errorMessage,
                                        false);
    }

    /**
     * Send information about a chapter for which download state has changed.
     *
     * @param context Context
     * @param ean the EAN of the audio book
     * @param orderId the content id of the audio book
     * @param chapter Audio book chapter
     * @param downloadEvent Download event type
     * @param progress Download progress
     * @param filePath Audio book file path
     * @param isReadyToPlay boolean indicating if the download is ready to play
     * @param errorMessage Error message
     */
    public static void sendDownloadErrorEvent(@NonNull Context context,
                                                @NonNull String ean,
                                                @NonNull String orderId,
                                                @Nullable Chapter chapter,
                                                int downloadEvent,
                                                int progress,
                                                @NonNull String filePath,
                                                boolean isReadyToPlay,
                                                @NonNull String errorMessage) {
        // Passing error code 0 means no error code extra is attached to this event.
        broadcastDownloadEventFull(context,
                                    ean,
                                    orderId,
                                    chapter,
                                    downloadEvent,
                                    0,
                                    progress,
                                    filePath,
                                    isReadyToPlay,
                                    errorMessage,
                                    false);
    }

    /**
     * Send a download event flagged as a playback ready event
     *
     * @param context Context
     * @param ean the EAN of the audio book
     * @param orderId the content id of the audio book
     * @param chapter Audio book chapter
     * @param downloadEvent Download event type
     * @param progress Download progress
     * @param filePath Audio book file path
     * @param isReadyToPlay boolean indicating if the download is ready to play
     * @param errorMessage Error message
     */
    public static void sendPlaybackReadyEvent(@NonNull Context context,
                                                @NonNull String ean,
                                                @NonNull String orderId,
                                                @Nullable Chapter chapter,
                                                int downloadEvent,
                                                int progress,
                                                @Nullable String filePath,
                                                boolean isReadyToPlay,
                                                @Nullable String errorMessage) {
        // The final true is sent as the playback ready event extra.
        broadcastDownloadEventFull(context,
                                        ean,
                                        orderId,
                                        chapter,
                                        downloadEvent,
                                        0,
                                        progress,
                                        filePath,
                                        isReadyToPlay,
                                        errorMessage,
                                        true);
    }

    /**
     * Send information about a chapter for which download state has changed
     *
     * @param c Context
     * @param ean the EAN of the audio book
     * @param orderId the content id of the audio book
     * @param chapter Audio book chapter
     * @param downloadEvent Download event type
     * @param errorCode AudioEngine error code, not sent if 0
     * @param progress Download progress, not sent if 0
     * @param filePath Audio book file path
     * @param isReadyToPlay boolean indicating if this new audio book is ready to be played
     * @param errorMessage Error message
     * @param isLastChapter boolean sent as the playback ready event flag
     */
    public static void broadcastDownloadEventFull(@NonNull Context c,
                                                    @NonNull String ean,
                                                    @NonNull String orderId,
                                                    @Nullable Chapter chapter,
                                                    int downloadEvent,
                                                    int errorCode,
                                                    int progress,
                                                    @Nullable String filePath,
                                                    boolean isReadyToPlay,
                                                    @Nullable String errorMessage,
                                                    boolean isLastChapter) {

        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.audiobook.download.event");
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", ean);
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.content.id", orderId);

        if (chapter != null) {
            DownloadItem item =
                new DownloadItem(chapter.getPart(),
                                chapter.getChapter(), chapter.getDuration(),
                                chapter.friendlyName(),
                                toDownloadState(chapter.getDownloadStatus()));
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.audiobook.chapter", item);
        }

        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.event.code", downloadEvent);
        // Zero progress, a zero error code, and a null or empty path or message are left out of
        // the intent. Receivers see them as absent rather than as zero or empty. The event code,
        // ready flag and playback ready flag are always sent.
        if (progress != 0) {
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.progress", progress);
        }
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.ready.to.play", isReadyToPlay);

        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.file.path", filePath);
        }

        if (errorCode != 0) {
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.error.code", errorCode);
        }

        if (!TextUtils.isEmpty(errorMessage)) {
            intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.download.message", errorMessage);
        }

        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.playback.ready.event", isLastChapter);
        IntentUtils.sendIntent(c, intent);
    }

    /**
     * Get the distinct EANs stored in the download info table
     *
     * @param c Context
     * @return list of EANs
     */
    public static ArrayList<String> getDownloadedEanList(Context c) {
        ArrayList<String> eanList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // DISTINCT in the projection asks the provider to drop repeats, and the contains check
            // drops any that remain. Any exception, a null context included, is logged, and the
            // EANs read so far are returned.
            String[] columns = {"DISTINCT ean"};
            cursor = c.getContentResolver().query(DOWNLOAD_INFO_URI,
                                            columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String ean = cursor.getString(cursor
                                                    .getColumnIndex("ean"));
                    if (!eanList.contains(ean)) {
                        eanList.add(ean);
                    }

                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "getDownloadEanList error: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return eanList;
    }

    /** Get playback speed for the current profile */
    public static float getPlaybackSpeed(Context c) {
        float speed = 1.0f;
        if (c != null) {
            // Without a profile set, the default speed 1.0 is returned without querying the
            // provider.
            if (TextUtils.isEmpty(currentProfileId)) {
                Log.e(TAG, "mCurrentProfileId is null");
                return 1.0f;
            }
            String where = "setting_name=? AND profile_id=?";

            String[] selectionArgs = { "audiobook_current_speed_pref",
                                        currentProfileId };

            Cursor cuSettingValue =
                c.getContentResolver().query(SETTINGS_URI, null, where, selectionArgs,
                                            null);
            if (cuSettingValue != null) {
                try {
                    if (cuSettingValue.moveToFirst()) {
                        // Reads the text written by setPlaybackSpeed through
                        // String.valueOf(float). Only the first matching row is used, and 1.0
                        // stays when there is none.
                        speed =
                            Float.parseFloat(cuSettingValue
                                                .getString(cuSettingValue
                                                        .getColumnIndex("setting_value")));
                    }
                } finally {
                    cuSettingValue.close();
                }
            }
            Log.d(TAG, "getPlaybackSpeed: " + speed);
        }
        return speed;
    }

    /** Set current playback speed for the current profile */
    public static void setPlaybackSpeed(Context c, float value) {
        if (c != null) {
            if (TextUtils.isEmpty(currentProfileId)) {
                Log.e(TAG, "mCurrentProfileId is null");
                return;
            }
            ContentResolver contentResolver = c.getContentResolver();
            ContentValues contentValues = new ContentValues();
            contentValues.put("setting_name", "audiobook_current_speed_pref");
            contentValues.put("setting_value", String.valueOf(value));
            // Keyed by setting name and profile; the profile is whatever setCurrentProfileId last
            // stored.
            contentValues.put("profile_id", currentProfileId);
            String where = "setting_name=? AND profile_id=?";
            String[] selectionArgs = { "audiobook_current_speed_pref",
                                        currentProfileId };
            Cursor cursor =
                contentResolver.query(SETTINGS_URI, null, where, selectionArgs, null);
            if (cursor != null) {
                try {
                    if (cursor.getCount() > 0) {
                        // Setting exists update
                        int count =
                            contentResolver.update(SETTINGS_URI, contentValues, where,
                                                selectionArgs);
                        Log.d(TAG, "update "
                            + count
                            + " AudioBookSetting: setting_name = audiobook_current_speed_pref, setting_value = " + value);
                    } else {
                        // Setting does not exist insert
                        Uri settingsUri =
                            contentResolver.insert(SETTINGS_URI, contentValues);
                        Log.d(TAG, "insert AudioBookSetting: setting_name = audiobook_current_speed_pref, setting_value = "
                            + value + ", uri = " + settingsUri);
                    }
                } finally {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Convert a runtime string into an abs offset value by a fixed scale factor
     *
     * @return abs offset value or -1 if the runtime cannot be parsed
     */
    public static long parseRuntimeToOffset(String runtime) {
        long duration = parseDurationSeconds(runtime);
        long lastReadingPositionAbsOffset = -1;
        if (duration != -1) {
            // A -1 from parseDurationSeconds passes through unchanged. Otherwise the seconds are
            // scaled by a float factor and truncated toward zero by the cast.
            lastReadingPositionAbsOffset = (long) (duration * 8012.82f);
        }
        return lastReadingPositionAbsOffset;
    }

    /**
     * Parses a string formatted as follows and returns the result as a total value in seconds: [[
     * {@literal  hh}]:]mm:ss
     */
    public static long parseDurationSeconds(String runtime) {
        try {
            // "1:02:03" gives 3723, "02:03" gives 123 and "45" gives 45. With more than three
            // fields only the first is parsed, so "1:2:3:4" gives 1. Null, empty or non-numeric
            // input is caught and gives -1.
            String[] timeArgs = runtime.split(":");
            long duration = 0;
            if (timeArgs.length == 3) {
                duration =
                    3600 * Long.parseLong(timeArgs[0]) + 60 * Long.parseLong(timeArgs[1])
                        + Long.parseLong(timeArgs[2]);
            } else if (timeArgs.length == 2) {
                duration = 60 * Long.parseLong(timeArgs[0]) + Long.parseLong(timeArgs[1]);
            } else {
                duration = Long.parseLong(timeArgs[0]);
            }
            return duration;
        } catch (Exception e) {
            Log.e(TAG, " Error calculating duration from runtime " + e);
            return -1;
        }
    }

    /**
     * Delete the entries in the download info table for the provided content id, limited to one
     * chapter if a chapter number is given.
     *
     * @param context Context
     * @param contentId The content id of the book being accessed
     * @param chapterNumber Index of the chapter whose download info should be removed, or null for all
     */
    public static void removeDownloadRequestIdForChapter(@NonNull Context context,
                                                                @NonNull String contentId,
                                                                @Nullable Integer chapterNumber) {
        if (context != null) {
            String whereId = "content_id=?";
            // A null chapter removes every row for the content id; otherwise only that chapter's
            // rows are removed.
            if (chapterNumber != null) {
                whereId += "AND chapter_number=" + chapterNumber;
            }
            String[] selectionArgs = { contentId };
            int count =
                context.getContentResolver().delete(
                            DOWNLOAD_INFO_URI, whereId,
                            selectionArgs);
            Log.d(TAG, "removeDownloadRequestId: remove chapter " + chapterNumber
                + ", # removed: " + count + " contentId: " + contentId);
        }
    }

    /**
     * Remove all records in the download info table.
     *
     * @param context Context
     */
    public static void removeAllDownloadInfo(@NonNull Context context) {
        if (context != null) {
            try {
                // Only a read-only database failure is caught and logged; other provider errors
                // reach the caller.
                int count =
                    context.getContentResolver().delete(
                                DOWNLOAD_INFO_URI, null,
                                null);
                Log.d(TAG, "removeAllDownloadInfo: # removed: " + count);
            } catch (SQLiteReadOnlyDatabaseException e) {
                Log.e(TAG, "removeAllDownloadInfo: Exception deleting audiobook download info: "
                    + e);
            }
        }
    }

    /**
     * Remove all download info of a book and clear its part download in progress flag
     *
     * @param context Context
     * @param contentId The content id of the book
     */
    public static void removeDownloadState(@NonNull Context context,
                                                @NonNull String contentId) {
        // Download rows are removed before the in-progress flag is cleared.
        removeDownloadRequestIdForChapter(context, contentId, null);
        setDownloadPartInProgress(context, contentId, false);
    }

    /**
     * Get chapter title
     *  @param contentsItems The audiobook parts and chapters
     * @param chapterPosition_trackIndex the part of the track
     * @param chapterPosition_trackCount      the index of the chapter
     */
    public static String getChapterTitle(List<BookmarkSection> contentsItems,
                                        int chapterPosition_trackIndex, int chapterPosition_trackCount) {
        String chapterTitle = "";
        if (contentsItems == null || contentsItems.size() <= 0) {
            return chapterTitle;
        }
        // Only the first section is checked for items. If it is empty, "" is returned without
        // looking at later sections.
        List<DownloadItem> contentList = contentsItems.get(0).getItemList();
        if (contentList == null || contentList.size() <= 0) {
            return chapterTitle;
        }
        Iterator<BookmarkSection> itr = contentsItems.iterator();
        while (itr.hasNext()) {
            BookmarkSection contentItem = itr.next();
            Iterator<DownloadItem> itrDownloadItem = contentItem.getItemList().iterator();
            while (itrDownloadItem.hasNext()) {
                DownloadItem downloadItem = itrDownloadItem.next();
                if (downloadItem.getTrackIndex() == chapterPosition_trackIndex
                    && downloadItem.getTrackCount() == chapterPosition_trackCount) {
                    // The first item with this part and chapter supplies the title; "" is returned
                    // when none matches.
                    return downloadItem.getTitle();
                }
            }
        }
        return chapterTitle;
    }

    /**
     * Get absolute index of chapter
     *  @param contentsItems The audiobook parts and chapters
     * @param trackIndex index of current part
     * @param trackCount (within its part) index of current chapter
     */
    public static int getChapterAbsIndex(List<BookmarkSection> contentsItems, int trackIndex,
                                        int trackCount) {
        int absIndex = 0;
        if (contentsItems == null || contentsItems.size() <= 0) {
            return absIndex;
        }
        // As in getChapterTitle, an empty first section gives 0 without looking further.
        List<DownloadItem> contentList = contentsItems.get(0).getItemList();
        if (contentList == null || contentList.size() <= 0) {
            return absIndex;
        }

        // Counting starts at the first item's chapter number rather than at 0. With chapters
        // numbered 1, 2, 3 in one part, the third item gives 3. When nothing matches, the result
        // is that start plus the number of items scanned.
        absIndex = contentList.get(0).getTrackCount();

        Iterator<BookmarkSection> itr = contentsItems.iterator();
        while (itr.hasNext()) {
            BookmarkSection contentItem = itr.next();
            Iterator<DownloadItem> itrDownloadItem = contentItem.getItemList().iterator();
            while (itrDownloadItem.hasNext()) {
                DownloadItem downloadItem = itrDownloadItem.next();
                if (downloadItem.getTrackIndex() == trackIndex
                    && downloadItem.getTrackCount() == trackCount) {
                    return absIndex;
                }
                absIndex++;
            }
        }
        return absIndex;
    }

    /**
     * Send intent to update the screen name for tagging.
     *
     * @param c Context
     * @param tag the String representation of tag
     */
    public static void broadcastTagScreen(@Nullable Context c, String tag) {
        if (c == null) {
            return;
        }
        Intent i = new Intent("com.lorvoro.bnaudiobooksdk.intent.tag.screen");
        i.putExtra("com.lorvoro.bnaudiobooksdk.extra.tag.screen", tag);
        IntentUtils.sendIntent(c, i);
    }

    /**
     * Queries the DownloadInfo table using the provided EAN.
     *
     * @param ctx Context of the calling activity
     * @param mEan The EAN of the current audiobook, used in the selection to fetch all download
     *     requests
     * @return Results of the query.
     */
    public static Cursor queryDownloadInfoByEan(@NonNull Context ctx, @NonNull String mEan) {
        // The caller owns the returned cursor and must close it. It is null when the context is
        // null or the provider returns none.
        Cursor c = null;
        if (ctx != null) {
            String whereEan = "ean=?";
            String[] selectionEan = { mEan };
            // Get download request IDs from DownloadInfo table
            c =
                ctx.getContentResolver().query(
                            DOWNLOAD_INFO_URI, null, whereEan,
                            selectionEan, null);
        }
        return c;
    }

    /**
     * Queries the DownloadInfo table using the provided EAN, content id and chapter.
     *
     * @param context Context of the calling activity
     * @param mEan The EAN of the current audiobook
     * @param contentId The content id of the content being retried
     * @param chapterNumber The chapter being retried
     * @return last request time and number of retries of the last matching row, empty if none
     */
    public static ContentValues getRetryInfo(@NonNull Context context,
                                        @NonNull String mEan,
                                        @NonNull String contentId,
                                        int chapterNumber) {
        ContentValues cv = new ContentValues();
        if (context != null) {
            // Get download request IDs from DownloadInfo table
            String whereId = "ean=? AND content_id=? AND chapter_number=" + chapterNumber;

            String[] selectionArgs = { mEan, contentId };

            Cursor c =
                context.getContentResolver().query(
                            DOWNLOAD_INFO_URI,
                            null, whereId, selectionArgs, null);
            if (c != null) {
                Log.x(TAG, "getDownloadRequestId: contentId = " + contentId
                    + ", c.getCount() = " + c.getCount());
                try {
                    // When several rows match, the last one in cursor order supplies the values.
                    // An empty ContentValues means no row exists, and addDownloadRequestId relies
                    // on that to choose an insert.
                    if (c.moveToLast()) {
                        long lastRequestTime =
                            c.getLong(c.getColumnIndex("last_request_time"));
                        cv.put("last_request_time", lastRequestTime);
                        int numberOfRetry =
                            c.getInt(c.getColumnIndex("number_of_retry"));
                        cv.put("number_of_retry", numberOfRetry);
                    }
                } finally {
                    c.close();
                }
            }
        }
        return cv;
    }

    /**
     * Store a download request id, updating the retry count if a row for the chapter already exists.
     *
     * @param context Context of the calling activity
     * @param ean The EAN of the current audiobook
     * @param contentId The content id of the content being downloaded
     * @param requestId The download request id
     * @param chapterNumber The chapter being downloaded
     */
    public static void addDownloadRequestId(@NonNull Context context,
                                            @NonNull String ean,
                                            @NonNull String contentId,
                                            @NonNull String requestId,
                                            int chapterNumber) {
        if (context != null) {
            ContentValues cv = getRetryInfo(context, ean, contentId, chapterNumber);
            // For an existing row, the retry count goes up by one (2 becomes 3), and the request
            // id and request time are replaced.
            if (cv.size() > 0) {
                int numberOfRetry = cv.getAsInteger("number_of_retry");
                cv.put("request_id", requestId);
                int newNumberOfRetry = numberOfRetry + 1;
                cv.put("number_of_retry", newNumberOfRetry);
                cv.put("last_request_time", System.currentTimeMillis());
                int count =
                    context.getContentResolver().update(DOWNLOAD_INFO_URI, cv,
                            "content_id=? AND chapter_number=?",
                            new String[] { contentId, Integer.toString(chapterNumber) });
                Log.d(TAG, "addDownloadRequestId: Update ean = " + ean + ", contentId = " + contentId
                    + ", requestId = " + requestId + ", chapter = " + chapterNumber
                    + ", numOfRetry = " + newNumberOfRetry + ", # updates: " + count);
            } else {
                // For a new row, number_of_retry is not set here.
                cv.put("ean", ean);
                cv.put("content_id", contentId);
                cv.put("request_id", requestId);
                cv.put("chapter_number", chapterNumber);
                cv.put("last_request_time", System.currentTimeMillis());
                Uri uri = context.getContentResolver().insert(DOWNLOAD_INFO_URI, cv);
                Log.d(TAG, "addDownloadRequestId: Insert ean = " + ean + ", contentId = " + contentId
                    + ", requestId = " + requestId + ", chapter = " + chapterNumber + ", url: " + uri);
            }
        }
    }

    /**
     * Get the last download request id stored for the provided content id.
     *
     * @param context Context of the calling activity
     * @param contentId The content id of the content
     */
    public static String getDownloadRequestId(@NonNull Context context,  @NonNull String contentId) {
        // A null chapter matches rows of any chapter.
        return getDownloadRequestIdForChapter(context, contentId, null);
    }

    /**
     * Get the last download request id stored for the provided content id and chapter.
     *
     * @param context Context of the calling activity
     * @param contentId The content id of the content
     * @param chapterNumber Integer corresponding to the current chapter, or null for any chapter
     */
    public static String getDownloadRequestIdForChapter(@NonNull Context context,
                                                        @NonNull String contentId,
                                                        @Nullable Integer chapterNumber) {
        String downloadRequestId = "";
        if (context != null && !TextUtils.isEmpty(contentId)) {
            String whereId = "content_id=?";
            if (chapterNumber != null) {
                whereId += "AND chapter_number=" + chapterNumber;
            }
            String[] selectionArgs = { contentId };

            // Get download request IDs from DownloadInfo table
            Cursor c =
                context.getContentResolver().query(
                            DOWNLOAD_INFO_URI, null, whereId,
                            selectionArgs, null);
            if (c != null) {
                Log.x(TAG, "getDownloadRequestId: contentId = " + contentId
                    + ", c.getCount() = " + c.getCount());
                try {
                    // The last matching row in cursor order supplies the id. "" is returned when
                    // none matches or contentId is empty.
                    if (c.moveToLast()) {
                        downloadRequestId =
                            c.getString(c
                                        .getColumnIndex("request_id"));
                    }
                } finally {
                    c.close();
                }
            }
            Log.d(TAG, "getDownloadRequestId: " + downloadRequestId);
        }
        return downloadRequestId;
    }

    /**
     * Start playback at the provided {@link ChapterPosition} if it is a valid position of the book
     */
    public static void playFromPosition(Audiobook audiobook, ChapterPosition chapterPosition) {
        // Positions that match no item of the book never reach the engine.
        if (!isValidLastReadingPosition(chapterPosition, audiobook.getDownloadItems())) {
            return;
        }

        PlaybackEngine playbackEngine;
        try {
            playbackEngine = AudioEngine.Companion.getInstance().getPlaybackEngine();
        } catch (AudioEngineException e) {
            Log.e(TAG, " playFromPosition: Exception initializing AudioEngine" + e);
            return;
        }

        // The chapter position in seconds is multiplied by 1000 for the request, so 95 becomes
        // 95000. The engine's current speed is passed so the jump keeps the playback speed.
        playbackEngine.play(new PlayRequest(audiobook.getLanguage(),
                                            audiobook.getFilePath(),
                                            chapterPosition.getPart(),
                                            chapterPosition.getChapter(),
                                            chapterPosition.getPosition() * 1000,
                                            playbackEngine.getSpeed(),
                                            false));
    }

    /** Validate provided position against list of available chapters */
    public static boolean isValidLastReadingPosition(ChapterPosition chapterPosition,
                                                        ArrayList<DownloadItem> downloadItems) {
        // Null input is rejected before the scan. A position is valid only if some item has both
        // the same part and the same chapter.
        if (chapterPosition == null || downloadItems == null) {
            Log.e(TAG, "isValidLastReadingPosition: position or chapterList is null");
            return false;
        }

        for (DownloadItem item : downloadItems) {
            if (item.getTrackCount() == chapterPosition.getChapter()
                    && item.getTrackIndex() == chapterPosition.getPart()) {
                return true;
            }
        }

        Log.e(TAG, "isValidLastReadingPosition: Bad LRP provided in playRequest: chapter "
                    + chapterPosition.getChapter() + " part " + chapterPosition.getPart() + " position "
                    + chapterPosition.getPosition());
        return false;
    }

    /**
     * Calculate absolute playback offset within the audiobook, using the chapter index
     *
     * @param audiobook Data object representing the currently playing audiobook
     * @param chapterPosition_trackIndex the part of the position
     * @param chapterPosition_trackCount the chapter of the position
     * @param position offset in seconds within the chapter
     * @return long indicating the book level offset in seconds
     */
    public static long computeAbsOffset(Audiobook audiobook, int chapterPosition_trackIndex,
                                        int chapterPosition_trackCount, int position) {
        ArrayList<DownloadItem> downloadItems = audiobook.getDownloadItems();
        long lastReadingPositionAbsOffset = 0;

        Iterator<DownloadItem> itrDownloadItems = downloadItems.iterator();
        // Stops at the first item whose part and chapter both match. Only the items before it
        // count toward the offset.
        while (itrDownloadItems.hasNext()) {
            DownloadItem item = itrDownloadItems.next();
            if (item.getTrackIndex() == chapterPosition_trackIndex
                && item.getTrackCount() == chapterPosition_trackCount) {
                break;
            }
            // add duration of previous chapters
            lastReadingPositionAbsOffset += item.getSizeBytes();
        }

        // Preceding item values are summed as milliseconds and divided only once, so fractions add
        // up before truncation. Items of 60500 and 90700 before the target, with position 15, give
        // 151200 / 1000 + 15 = 166. When no item matches, every item is summed, so the result is
        // the whole length plus position.
        return lastReadingPositionAbsOffset / 1000 + position;
    }

    /**
     * Determine if this app is debuggable.
     *
     * @param context The current context
     * @return boolean true if this is a debuggable build; false otherwise
     */
    public static boolean isDebuggable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the application flags.
        return (0 != (context.getApplicationContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
    }

    /**
     * Read whether streaming is allowed.
     *
     * @param context Context
     * @param mStreamingDisabled default used when no setting is stored: streaming is allowed if false
     */
    public static boolean isStreamingAllowed(Context context, boolean mStreamingDisabled) {
        // The flag is inverted to form the default, so a stored value always wins over
        // mStreamingDisabled.
        return getAudiobookBooleanSetting(context,
                                            "allow_audiobook_streaming",
                                            !mStreamingDisabled);
    }

    /**
     * Set the current profile used for all profile dependent settings
     *
     * @param profileId The current profile id, ignored if 0
     */
    public static void setCurrentProfileId(long profileId) {
        // A profile id of 0 is ignored, leaving the previous profile in place. The value is a
        // static shared by every caller of the speed methods.
        if (profileId != 0) {
            currentProfileId = Long.toString(profileId);
        }
    }

    /**
     * Group individual downloadable items into parts shorter than 2 hours
     *
     * @param downloadItems List of audio book chapters
     * @return list of DownloadList objects used to create the book contents
     */
    public static ArrayList<DownloadList> groupIntoParts(
            ArrayList<DownloadItem> downloadItems) {
        ArrayList<DownloadList> resultList = new ArrayList<DownloadList>();
        
        ArrayList<DownloadItem> itemList = new ArrayList<DownloadItem>();
        long size = 0;
        for (DownloadItem downloadItem : downloadItems) {
            // check if the part stays under two hours (in milliseconds)
            if (size + downloadItem.getSizeBytes() < 7200000L) {
                size = size + downloadItem.getSizeBytes();
                itemList.add(downloadItem);
            } else { // close the current part and start a new one
                // Keeps an empty part from being emitted when the very first item alone reaches
                // the limit.
                if (itemList.size() > 0) {
                    DownloadList list = new DownloadList();
                    list.setItems(itemList);
                    list.setComplete(false);
                    resultList.add(list);
                }
                // A fresh list is created for each part, so the list handed to the finished part
                // is not touched again.
                itemList = new ArrayList<DownloadItem>();
                size = downloadItem.getSizeBytes();
                itemList.add(downloadItem);
            }
        }
        // Flushes the last open part. An empty input gives an empty result.
        if (itemList.size() > 0) {
            DownloadList list = new DownloadList();
            list.setItems(itemList);
            list.setComplete(false);
            resultList.add(list);
        }
        return resultList;
    }

    /**
     * Aggregates the grouped list into the list used to populate the UI
     *
     * @param audiobook object representing the book being played
     */
    public static ArrayList<BookmarkSection> buildContentsItems(Audiobook audiobook) {
        ArrayList<DownloadList> downloadLists =
            groupIntoParts(audiobook.getDownloadItems());

        ArrayList<BookmarkSection> contentsItems = new ArrayList<BookmarkSection>();

        // Section ids are numbered from 1 in grouping order.
        int id = 0;
        Iterator<DownloadList> itrDownloadLists = downloadLists.iterator();
        while (itrDownloadLists.hasNext()) {
            id++;
            DownloadList downloadItemsList = itrDownloadLists.next();
            long totalDuration = 0;
            ArrayList<DownloadItem> downloadItems = downloadItemsList.getItems();
            Iterator<DownloadItem> itr = downloadItems.iterator();
            while (itr.hasNext()) {
                DownloadItem downloadItem = itr.next();
                totalDuration = totalDuration + downloadItem.getSizeBytes();
            }

            // groupIntoParts always marks parts as not complete, so every section built here
            // starts as NOT_DOWNLOADED. refreshItemStatuses can later derive the status from the
            // items.
            DownloadState status =
                ((downloadItemsList.getComplete()) ? DownloadState.DOWNLOADED
                                                    : DownloadState.NOT_DOWNLOADED);

            // The part length text is formatDuration of the summed item values, read as
            // milliseconds.
            BookmarkSection contentsItem =
                new BookmarkSection(audiobook, id, AudioBookUtils.formatDuration(totalDuration), status, downloadItems);

            contentsItems.add(contentsItem);
        }
        return contentsItems;
    }

    /**
     * Check whether the part with the provided position is not in the NOT_DOWNLOADED state
     *
     * @param contentsItems Data object representing the contents items
     * @param partIndex The position of the part
     * @return true if the part is found and its status is not NOT_DOWNLOADED
     */
    public static boolean isItemDownloaded(ArrayList<BookmarkSection> contentsItems, int partIndex) {
        if (contentsItems == null) {
            return false;
        }
        Iterator<BookmarkSection> itr = contentsItems.iterator();
        BookmarkSection contentsItem;

        while (itr.hasNext()) {
            contentsItem = itr.next();
            // Matches on the section's position, not its list index. The scan stops at the first
            // section with that position, whatever its status.
            if (contentsItem.getPosition() == partIndex) {
                if (contentsItem.getStatus() != DownloadState.NOT_DOWNLOADED) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Return index of the model item corresponding to the provided part position
     *
     * @param contentsItems Data object representing the contents items
     * @param partIndex The position of the part
     * @return index in the list, or -1 if not found
     */
    public static int findItemIndex(ArrayList<BookmarkSection> contentsItems, int partIndex) {
        if (contentsItems == null) {
            return -1;
        }
        for (int i = 0; i < contentsItems.size(); i++) {
            BookmarkSection contentsItem = contentsItems.get(i);
            // Returns the list index of the section whose position matches; findItemIdForChapter
            // returns the position instead.
            if (contentsItem.getPosition() == partIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Find the contents item corresponding to the part which contains the provided chapter position
     *
     * @return the {@link BookmarkSection} part position containing the provided position, return -1 if
     *     not found
     */
    public static int findItemIdForChapter(ArrayList<BookmarkSection> contentsItems,
                                            int trackIndex, int trackCount) {
        if (contentsItems == null) {
            return -1;
        }
        Iterator<BookmarkSection> itr = contentsItems.iterator();
        while (itr.hasNext()) {
            BookmarkSection contentsItem = itr.next();
            Iterator<DownloadItem> itr_downloadItems = contentsItem.getItemList().iterator();
            while (itr_downloadItems.hasNext()) {
                DownloadItem downloadItem = itr_downloadItems.next();
                if (downloadItem.getTrackIndex() == trackIndex
                    && downloadItem.getTrackCount() == trackCount) {
                    // Returns the section's position, not its index in the list.
                    return contentsItem.getPosition();
                }
            }
        }
        return -1;
    }

    /**
     * Send a download event without chapter data
     *
     * @param context Context
     * @param ean the EAN of the audio book
     * @param orderId the content id of the audio book
     * @param eventType Download event type
     * @param errorCode error code
     * @param errorMessage Error message
     */
    public static void sendDownloadEventNoChapter(@NonNull Context context, @NonNull String ean,
            @NonNull String orderId, int eventType, int errorCode, @Nullable String errorMessage) {
        // Progress -1 is sent; the empty file path is left out.
        broadcastDownloadEventFull(context,
                                    ean,
                                    orderId,
                                    null,
                                    eventType,
                                    errorCode,
                                    -1,
                                    "",
                                    false,
                                    errorMessage,
                                    false);
    }

}
