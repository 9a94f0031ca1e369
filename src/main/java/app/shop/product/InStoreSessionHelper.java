package app.shop.product;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.model.product.ParcelableProduct;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.shop.filterbar.ResultsV2Activity;
import com.lorvoro.productview.BadgeInfo;
import com.lorvoro.productview.ProductView2;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.cursor.SearchParams;
import app.library.ui.LibraryUtils;

/**
 * The shop's session state and helpers: the filter, sort and language tables behind the shop's
 * filter bar, the indexes chosen from them (kept per profile or wishlist in the shop
 * preferences), column counts, date formatting, cache expiry and the in-store session broadcast.
 */
public class InStoreSessionHelper {
    private static final String SHOP_PREF = "ShopPreferences";
    private static final String KEY_LANGUAGE_INDEX = "language_index";
    private static final String KEY_WISHLIST_SORT_INDEX = "wishlist_sort_index_";

    /**
     * Product types of the filter bar entries, in the order of
     * filter_without_catalogs_audiobook_with_free_array: all, books, audiobooks, magazines and
     * newspapers, free. -1 marks the free entry, which keeps the first entry's type and sets the
     * free flag.
     */
    public static final int[] fullFilterTypes = {11, 1, 8, 2, -1};
    /** As fullFilterTypes, without audiobooks (filter_without_catalogs_with_free_array). */
    public static final int[] basicFilterTypes = {11, 1, 2, -1};
    /** GpbSearch.SortOrder names in the order of sort_array. */
    public static final String[] sortOrderNames = {"RELEVANCE", "SALESRANK_DESC", "PRICE_ASC",
            "PRICE_DESC", "TITLE_ASC", "PUBLICATION_DATE_DESC"};
    /** Language codes in the order of language_array; the first, empty, means any language. */
    public static final String[] languageFilters = {"", "en", "es", "fr", "de", "it"};

    private static final String ACTION_SESSION_STATE_CHANGE = "com.lorvoro.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";
    private static final String ACTION_SHOW_TIMED_OUT = "com.lorvoro.lib.shop.action.show.instore.timedout.dialog";
    private static final String ACTION_CLEAR_CACHE = "com.lorvoro.lib.shop.clear.cache";
    private static final int SESSION_STATE_TERMINATED = 0;

    private static int currentFilterIndex;
    private static int currentLanguageIndex;

    public static void setCurrentFilterIndex(int index) {
        currentFilterIndex = index;
    }

    public static void setCurrentLanguageIndex(int index) {
        currentLanguageIndex = index;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SHOP_PREF, Context.MODE_PRIVATE);
    }

    public static int getLanguageIndex(Context context) {
        int index = prefs(context).getInt(KEY_LANGUAGE_INDEX, 0);
        // An index stored for a longer table than this one falls back to any language.
        return index >= 0 && index < languageFilters.length ? index : 0;
    }

    public static void saveLanguageIndex(Context context, int index) {
        prefs(context).edit().putInt(KEY_LANGUAGE_INDEX, index).apply();
    }

    /** The sort chosen for one wishlist (or profile), 0 until one is saved. */
    public static int getWishlistSortIndex(Context context, long listId) {
        return prefs(context).getInt(KEY_WISHLIST_SORT_INDEX + listId, 0);
    }

    public static void saveWishlistSortIndex(Context context, int index, long listId) {
        prefs(context).edit().putInt(KEY_WISHLIST_SORT_INDEX + listId, index).apply();
    }

    /** Columns of a shop result list in the given view type, as the library counts them. */
    public static int getColumnCount(Context context, LibraryViewType viewType) {
        return LibraryUtils.gridColumns(context, viewType, LibrarySection.ALL, false);
    }

    /** Spans of a recycler: a horizontal list is one row, any other type its column count. */
    public static int getSpanCount(Context context, LibraryViewType viewType) {
        if (viewType == LibraryViewType.HORIZONTAL_LIST) {
            return 1;
        }
        return getColumnCount(context, viewType);
    }

    /** The expiration time stored with cached results, in milliseconds, from one in milliseconds. */
    public static long toExpiryTime(long expiryMillis) {
        return Math.max(expiryMillis, 0L);
    }

    /**
     * The expiration time stored with cached results, in milliseconds, from a cloud response's
     * expiry time in seconds. A missing (zero or negative) expiry gives a time already past, so the
     * rows are dropped on the next read.
     */
    public static long toExpirationDate(long expirySeconds) {
        return expirySeconds > 0 ? expirySeconds * 1000L : 0L;
    }

    public static String formatDate(Context context, long millis, boolean useLongDate, boolean useTime) {
        return getFormattedDateString(context, millis, useLongDate, useTime, null);
    }

    public static String formatReleaseDate(Context context, long millis, boolean useLongDate, boolean useTime) {
        return formatDate(context, millis, useLongDate, useTime);
    }

    public static String formatRenewDate(Context context, long millis, boolean useLongDate, boolean useTime) {
        return formatDate(context, millis, useLongDate, useTime);
    }

    /**
     * A pattern, when given, decides the whole text. Otherwise the date is in the device's long or
     * medium form, followed by the time when useTime is set.
     */
    public static String getFormattedDateString(Context context, long millis, boolean useLongDate, boolean useTime, String pattern) {
        Date date = new Date(millis);
        if (!TextUtils.isEmpty(pattern)) {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
        }
        String text = useLongDate ? DateFormat.getLongDateFormat(context).format(date)
                : DateFormat.getMediumDateFormat(context).format(date);
        if (useTime) {
            text = text + " " + DateFormat.getTimeFormat(context).format(date);
        }
        return text;
    }

    /** Drops what the shop keeps for a profile that is gone. */
    public static void clearSession(Context context, long profileId) {
        prefs(context).edit().remove(KEY_WISHLIST_SORT_INDEX + profileId).apply();
    }

    /** Asks the shop to drop its cached results, so the next screens load them for the profile now current. */
    public static void refreshSession(Context context, long profileId) {
        Intent intent = new Intent(ACTION_CLEAR_CACHE);
        intent.setPackage(context.getPackageName());
        intent.putExtra("profileId", profileId);
        context.sendBroadcast(intent);
    }

    /** A terminated in-store session asks for the timed-out dialog, with the session's extras. */
    public static void onSessionStateChanged(Context context, Intent intent) {
        if (intent == null || !ACTION_SESSION_STATE_CHANGE.equals(intent.getAction())) {
            return;
        }
        if (intent.getIntExtra("EXTRA_BN_INSTORE_SESSION_STATE", 2) != SESSION_STATE_TERMINATED) {
            return;
        }
        Intent dialog = new Intent(ACTION_SHOW_TIMED_OUT);
        dialog.setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            dialog.putExtras(intent.getExtras());
        }
        context.sendBroadcast(dialog);
    }

    /**
     * Binds a store product to a cover view. May be called off the main thread: the view itself is
     * bound on its own thread. ProductView2 has no series marker, so isSeries and isComplete are not
     * shown.
     */
    public static void bindProductView(ProductView2 view, ProductInfo.ProductV2 info, int coverMargin,
                                       boolean isSeries, boolean isComplete, List<String> eans) {
        ParcelableProduct product = ParcelableProduct.fromProductV2(info, false, eans);
        BadgeInfo badge = new BadgeInfo.BadgeInfoFactory().setInStore().buildFromProduct(product, false);
        view.post(() -> {
            view.bind(badge);
            view.setPadding(coverMargin, 0, coverMargin, 0);
        });
    }

    /** Opens the shop results screen for the given query. */
    protected static void goToResultsListActivity(Context context, SearchParams params) {
        Intent intent = new Intent(context, ResultsV2Activity.class);
        intent.putExtras(params.getBundle());
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
