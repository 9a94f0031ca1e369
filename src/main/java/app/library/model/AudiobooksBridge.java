/*
 * Exposes static calls for audiobook lookup, download, playback and querying, and forwards them to
 * one AudiobooksProvider registered through setProvider. Until a provider is set, each forwarded
 * call returns a fixed fallback instead of failing: -1, 0, false, null, an empty list, the product
 * code itself or an empty JSON object. viewBookDetails and hardStop skip the provider and send
 * intents through IntentUtils instead.
 */
package app.library.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.bn.nook.util.IntentUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AudiobooksBridge {

    /**
     * Shared by all callers, and setProvider replaces it. Setting null brings back the fallback
     * values.
     */
    private static AudiobooksProvider provider;

    public static long getBookDuration(String productCode) {
        // -1 stands for an unknown duration when no provider is registered.
        if (provider == null) return -1;
        return provider.getBookDuration(productCode);
    }

    public static void viewBookDetails(Context context, String productCode) {
        // With no context there is nothing to send the intent from, so the call returns quietly.
        if (context == null) return;
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.view.details");
        // The product code goes along as an extra so the receiver knows which book to show.
        intent.putExtra("com.lorvoro.bnaudiobooksdk.extra.ean", productCode);
        IntentUtils.sendIntent(context, intent);
    }
    public static void downloadBook(Context context, String productCode, boolean isStartPlayAfter) {
        if (provider == null) return;
        provider.downloadBook(context, productCode, isStartPlayAfter);
    }

    public static boolean isBookAvailable(String productCode) {
        if (provider == null) return false;
        return provider.isBookAvailable(productCode);
    }

    public static ArrayList<DownloadList> groupDownloads(ArrayList<DownloadItem> downloadItems) {
        // A new empty list instead of null lets callers iterate the result without a check.
        if (provider == null) return new ArrayList<>();
        return provider.groupDownloads(downloadItems);
    }

    public static int getBookProgress(String productCode) {
        if (provider == null) return 0;
        return provider.getBookProgress(productCode);
    }

    public static boolean initialize(Context context) {
        if (provider == null) return false;
        return provider.initialize(context);
    }

    public static void playBook(Context context, String productCode, boolean startPlayAfterBuffering) {
        if (provider == null) return;
        provider.playBook(context, productCode, startPlayAfterBuffering);
    }

    public static Cursor queryBooks(Context context, String queryString) {
        // Callers must handle a null Cursor when no provider is registered.
        if (provider == null) return null;
        return provider.queryBooks(context, queryString);
    }

    public static void setProvider(AudiobooksProvider iAudiobooksProvider) {
        provider = iAudiobooksProvider;
    }

    public static boolean setBookFlag(Context context, String productCode, boolean overrideKioskMode) {
        if (provider == null) return false;
        return provider.setBookFlag(context, productCode, overrideKioskMode);
    }

    public static boolean syncDownloads(ChapterPosition position, ArrayList<DownloadItem> downloadItems) {
        if (provider == null) return false;
        return provider.syncDownloads(position, downloadItems);
    }

    public static String resolveBookTitle(String productCode) {
        // Falls back to the code itself, so a display still has some text to show.
        if (provider == null) return productCode;
        return provider.resolveBookTitle(productCode);
    }

    public static String getAudiobookJson(long idAudioStartTime, long idPlaybackStartTime) {
        // Returns the text of an empty JSON object, "{}", so the result always parses as JSON.
        if (provider == null) return new JSONObject().toString();
        return provider.getAudiobookJson(idAudioStartTime, idPlaybackStartTime);
    }

    /**
     * Sent whether or not a provider is set.
     */
    public static void hardStop(Context context) {
        Intent intent = new Intent("com.lorvoro.bnaudiobooksdk.intent.hard_stop");
        IntentUtils.sendIntent(context, intent);
    }
}
