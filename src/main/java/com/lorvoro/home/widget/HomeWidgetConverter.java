/*
 * Turns rows of a product Cursor into ProductModel lists for a home-screen widget, dropping rows
 * by per-type visibility switches and by per-type or per-issue limits. The constructor queues a
 * preference load on a shared single-thread executor. convertCursor reloads the preferences under
 * the instance lock, copies them into a ParcelableCursorConverter, and passes that converter to
 * fillProducts. fillProducts calls prepare once, then toProduct row by row while hasMore holds,
 * and stores kept products in a LinkedHashMap keyed by path, so repeated paths collapse into one
 * entry. ShelfCursorConverter maps a fixed set of columns, and ProductRecencyComparator orders
 * products by a descending numeric key.
 */
package com.lorvoro.home.widget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.text.TextUtils;

import app.entitlements.ProfileManager;
import app.home.HomeSettings;
import app.support.FileUtils2;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class HomeWidgetConverter {

    /** A filter for cursor items. */
    private static abstract class FilterCursorConverter implements
            CursorConverter {
        /**
         * Used only to reach the PackageManager when checking whether an app item is disabled.
         */
        private Context context;
        /**
         * A false flag makes every item routed to that type's check be skipped, whatever its
         * count.
         */
        private boolean showBooks, showAudiobooks, showApps, showComics,
                showKids, showMyFiles;
        /**
         * The issue and download limits treat -1 as no cap and 0 as skip all; the other limits
         * here are all set from categoryLimit in configure.
         */
        private int issuesNewsLimit, issuesMagsLimit, downloadsLimit,
                issuesCatsLimit, booksLimit, audiobooksLimit, appsLimit,
                specialFormatLimit, kidsLimit, totalLimit, standaloneLimit;
        /**
         * The default of 15 is always replaced, because the constructor passes its own
         * categoryLimit to configure.
         */
        private int categoryLimit = 15;
        /**
         * Counts per download EAN, shared by the three issue limits, so the same EAN under
         * different formats draws on one count; only configure clears it.
         */
        private HashMap countsByKey = new HashMap();
        /**
         * Counts kept products only; hasMore compares it with maxItems.
         */
        private int addedCount = 0;
        private int maxItems = 0;
        /**
         * Running per-type counts; each is raised before being compared with its limit, so a limit
         * of N keeps the first N items of that type.
         */
        private int booksCount = 0, audiobooksCount = 0, appsCount = 0,
                specialCount = 0, kidsCount = 0, totalCount = 0,
                downloadCount = 0, standaloneCount = 0;

        /**
         * Common constructor; showSpecialFormats and showStandalone are not
         * used.
         */
        public FilterCursorConverter(Context context,
                TreeSet<String> extraFields, boolean showBooks,
                boolean showAudiobooks, boolean showApps, boolean showComics,
                boolean showKids, boolean showMyFiles,
                boolean showSpecialFormats, boolean showStandalone,
                int issuesNewsLimit, int issuesMagsLimit, int downloadsLimit,
                int issuesCatsLimit, int categoryLimit) {
            // maxItems is Integer.MAX_VALUE, so in practice hasMore stays true and iteration ends
            // at the end of the cursor.
            configure(context, extraFields, showBooks, showAudiobooks,
                    showApps, showComics, showKids, showMyFiles,
                    issuesNewsLimit, issuesMagsLimit, downloadsLimit,
                    issuesCatsLimit, Integer.MAX_VALUE, categoryLimit);
        }

        /**
         * Called from prepare; specialCount, kidsCount, countsByKey and addedCount are not cleared
         * here and keep their values across prepare calls.
         */
        private void resetCounters() {
            booksCount = 0;
            audiobooksCount = 0;
            appsCount = 0;
            totalCount = 0;
            downloadCount = 0;
            standaloneCount = 0;
        }

        private void configure(Context context, TreeSet<String> extraFields,
                boolean showBooks, boolean showAudiobooks, boolean showApps,
                boolean showComics, boolean showKids, boolean showMyFiles,
                int issuesNewsLimit, int issuesMagsLimit, int downloadsLimit,
                int issuesCatsLimit, int maxItems, int categoryLimit) {
            this.categoryLimit = categoryLimit;
            this.context = context;
            this.showBooks = showBooks;
            this.showAudiobooks = showAudiobooks;
            this.showApps = showApps;
            this.showComics = showComics;
            this.showKids = showKids;
            this.showMyFiles = showMyFiles;
            this.issuesNewsLimit = issuesNewsLimit;
            this.issuesMagsLimit = issuesMagsLimit;
            this.downloadsLimit = downloadsLimit;
            this.issuesCatsLimit = issuesCatsLimit;
            this.maxItems = maxItems;
            countsByKey.clear();
            // Every per-type cap and the total cap take the same value, e.g. 15 allows up to 15
            // books and up to 15 counted issues and downloads combined.
            totalLimit = booksLimit = audiobooksLimit = appsLimit = specialFormatLimit = kidsLimit = standaloneLimit = categoryLimit;
        }

        /**
         * Returns true when the item must be skipped: with limit 2 and key "X", the first call
         * stores 1, the second stores 2, and the third finds 2 and returns true.
         */
        private boolean withinLimit(int limit, String key) {
            // Feature is hidden if zero
            if (limit == -1) {
                return false;
            } else if (limit == 0) {
                return true;
            }

            boolean maxxed = false;
            // An empty key is never counted and never capped, so the item passes on to the total
            // check.
            if (!TextUtils.isEmpty(key)) {
                Integer current = (Integer) countsByKey.get(key);
                if (current == null) {
                    countsByKey.put(key, 1);
                } else if (current.intValue() < limit) {
                    countsByKey.put(key, current.intValue() + 1);
                } else {
                    maxxed = true;
                }
            }
            return maxxed;
        }

        @Override
        public ProductModel toProduct(Cursor cursor) {
            ProductModel product = null;

            // Builds the model from whatever row the cursor is on; the caller moves the cursor.
            product = ProductUtils.productAtPosition(cursor,
                    cursor.getPosition());

            // Skipped rows return null and do not count toward maxItems.
            if (!shouldSkip(product)) {
                addedCount++;
            } else {
                product = null;
            }

            return product;
        }

        @Override
        public boolean hasMore() {
            return addedCount < maxItems;
        }

        protected boolean shouldSkip(ProductModel p) {
            // true means the item is left out; the checks below apply the
            // per-type visibility settings and limits.
            boolean skip = true;
            // The do/while(false) lets any break leave the checks with skip still true, so the
            // item is dropped.
            do {
                boolean result;

                // Items that are not rentable are always dropped.
                if (!p.isRentable()) {
                    break;
                }

                // Past this point only items that are borrow pending, have an existing local file,
                // are owned, or are marked as missing their local file remain.
                if (!p.isBorrowPending()
                && !FileUtils2.fileExists(p.getLocalFilePath())
                && !p.isOwned() && !p.isMissingLocalFile()) {
                    break;
                }
                int productType = p.getFormat();

                switch (productType) {
                case 2:
                    // With issuesMagsLimit 1, the first item for an EAN passes withinLimit, raises
                    // totalCount and is kept while totalCount <= totalLimit; a second item with
                    // that EAN is skipped.
                    result = withinLimit(issuesMagsLimit, p.getDownloadEan());
                    skip = result;
                    if (!result) {
                        totalCount++;
                        skip = totalCount > totalLimit;
                    }
                    break;
                // Formats 5 and 6 leave skip true, so they never appear.
                case 5:
                case 6:
                    break;

                case 8:
                    audiobooksCount++;
                    skip = !showAudiobooks || audiobooksCount > audiobooksLimit;
                    break;

                case 3:
                    result = withinLimit(issuesNewsLimit, p.getDownloadEan());
                    skip = result;
                    if (!result) {
                        totalCount++;
                        skip = totalCount > totalLimit;
                    }
                    break;

                case 4:
                    // With apps hidden the item is skipped without touching appsCount.
                    if (!showApps)
                        break;

                    PackageManager pm = context.getPackageManager();
                    String ean2 = p.getOpenTarget();
                    // appsCount rises before the enabled check, so a disabled app still uses up a
                    // slot of appsLimit.
                    appsCount++;

                    boolean isAppEnabled = true;
                    try {
                        // The open target is used as the package name; only an explicit disabled
                        // state hides the app.
                        isAppEnabled = pm.getApplicationEnabledSetting(ean2) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                    } catch (Exception e) {
                        // a failed lookup leaves the app shown
                    }
                    if (!isAppEnabled) {
                        break;
                    }
                    skip = !showApps || appsCount > appsLimit;
                    break;

                case 4096:
                case 4097:
                    // With downloadsLimit 1, the first item sees downloadCount 0 and is kept, and
                    // the next one sees 1 >= 1 and is skipped; 0 skips all, and -1 never caps.
                    result = downloadsLimit != -1 && downloadCount >= downloadsLimit;
                    skip = result;
                    if (!result) {
                        downloadCount++;
                        totalCount++;
                        skip = totalCount > totalLimit;
                    }
                    break;

                // Format 0 shares standaloneCount and standaloneLimit with standalone items of
                // format 1.
                case 0:
                    standaloneCount++;
                    skip = !showMyFiles || standaloneCount > standaloneLimit;
                    break;

                case 1:
                    // Format 1 items take the first matching branch in this order: special format,
                    // kids, standalone, then plain book.
                    if (p.isSpecialFormat()) {
                        specialCount++;
                        skip = !showComics
                                || specialCount > specialFormatLimit;
                    } else if (ProductModel.isKidsFormat(p.getEan2())) {
                        kidsCount++;
                        skip = !showKids || kidsCount > kidsLimit;
                    } else if (p.isStandalone()) {
                        standaloneCount++;
                        skip = !showMyFiles
                        || standaloneCount > standaloneLimit;
                    } else {
                        booksCount++;
                        skip = !showBooks || booksCount > booksLimit;
                    }
                    break;

                case 7:
                case 1000:
                    // Formats 7 and 1000 share the issuesCatsLimit check and the per-EAN counts.
                    result = withinLimit(issuesCatsLimit, p.getDownloadEan());
                    skip = result;
                    if (!result) {
                        totalCount++;
                        skip = totalCount > totalLimit;
                    }
                    break;

                default:
                    // Any other format is kept without being counted.
                    skip = false;
                    break;
                }
            } while (false);

            // Hides standalone items of any format when My Files is off, even if their type check
            // kept them.
            if (!skip && !showMyFiles) {
                skip = p.isStandalone();
            }
            return skip;
        }

        @Override
        public void prepare() {
            resetCounters();
        }
    }

    /**
     * A component for iterating dedicated shelf.
     */
    public static final class ShelfCursorConverter implements CursorConverter {

        /**
         * Column indexes are cached after the first row, so one instance should only read cursors
         * with the same column layout.
         */
        private int idColumn;
        private int thumbColumn;
        private int coverColumn;
        private int childIdColumn;
        private int issueEanColumn;
        private int titleColumn;
        private int authorColumn;
        private int timeUpdatedColumn;
        private int productTypeColumn;
        private int publishDateColumn;

        /** Column indexes are looked up on the first row. */
        public ShelfCursorConverter() {
            // -1 marks the indexes as not yet resolved; toProduct checks only this field.
            idColumn = -1;
        }

        /**
         * Nothing is reset, so the cached indexes survive later passes.
         */
        @Override
        public void prepare() {
        }

        @Override
        public ProductModel toProduct(Cursor cursor) {
            ProductModel product = null;
            if (idColumn == -1) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing,
                // and fillProducts catches that and stops the loop.
                idColumn = cursor.getColumnIndexOrThrow("mappings._id");
                thumbColumn = cursor.getColumnIndexOrThrow("imgthumburl");
                coverColumn = cursor.getColumnIndexOrThrow("imgcoverurl");
                childIdColumn = cursor.getColumnIndexOrThrow("child_id");
                issueEanColumn = cursor.getColumnIndexOrThrow("issueean");
                titleColumn = cursor.getColumnIndexOrThrow("title");
                authorColumn = cursor.getColumnIndexOrThrow("author");
                timeUpdatedColumn = cursor.getColumnIndexOrThrow("time_updated");
                productTypeColumn = cursor.getColumnIndexOrThrow("producttype");
                publishDateColumn = cursor.getColumnIndexOrThrow("publishdate");
            }

            {
                final long id = cursor.getLong(idColumn);
                final String thumbimgurl = cursor.getString(thumbColumn);
                final String coverimgurl = cursor.getString(coverColumn);
                final String ean;
                final String tmpEan = cursor.getString(issueEanColumn);
                // The issue EAN is preferred; when it is null or empty, the child id is used
                // instead.
                if (TextUtils.isEmpty(tmpEan)) {
                    ean = cursor.getString(childIdColumn);
                } else {
                    ean = tmpEan;
                }
                final String title = cursor.getString(titleColumn);
                final String author = cursor.getString(authorColumn);
                // The update time is read as the time added, and createProduct also uses it as the
                // last-accessed time.
                final long timeadded = cursor.getLong(timeUpdatedColumn);
                final int producttype = cursor.getInt(productTypeColumn);
                final long publishdate = cursor.getLong(publishDateColumn);

                product = ProductWidgetLauncher.createProduct(id,
                        thumbimgurl, coverimgurl, ean, title, author,
                        timeadded, producttype, publishdate);
                product.setPreviewFlag(true);
            }
            // App products are dropped when feature 1 is off, as with the apps switch in the
            // preference loader.
            if (!NookApplication.hasFeature(1) && product.isAppProduct()) {
                product = null;
            }
            return product;
        }

        @Override
        public boolean hasMore() {
            // Never limits the pass, so fillProducts reads every row.
            return true;
        }
    }

    /**
     * Callers invoke prepare once, then toProduct for each row while hasMore is true; a null from
     * toProduct means the row is left out.
     */
    public interface CursorConverter {

        public void prepare();

        public ProductModel toProduct(Cursor cursor);

        public boolean hasMore();
    }

    /**
     * One thread shared by all instances, so background preference loads run one at a time in
     * submission order.
     */
    private static final ExecutorService executor = Executors
            .newSingleThreadExecutor();
    /**
     * Static and overwritten by each constructor, so a queued background load uses the most
     * recently stored context.
     */
    private static WeakReference contextRef;
    /**
     * Defaults used until a load succeeds or when the profile check in loadPreferences fails;
     * loadPreferences and convertCursor both touch these fields only under this instance's lock.
     */
    private boolean showBooks = true, showComics = true, showKids = true,
            showMyFiles = true, showRecommendations = false, showApps = true,
            showAudiobooks = true, showHidden = true;
    /**
     * Issue and download limits default to one item each.
     */
    private int issuesNewsCount = 1;
    private int issuesMagsCount = 1;
    private int downloadsCount = 1;
    private int issuesCatsCount = 1;
    /**
     * Set only when loadPreferences passes its profile check; until then applyShelfSettings does
     * nothing.
     */
    private HomeSettings shelfSettings;
    private Context context;

    /**
     * Starts loading the shelf preferences in the background.
     */
    public HomeWidgetConverter(Context context) {
        this.context = context;
        contextRef = new WeakReference(context);
        // Runs without blocking the caller; convertCursor reloads the preferences anyway before
        // each conversion.
        executor.execute(() -> loadPreferencesAsync());
    }

    // Reads the shelf preferences straight from the shared preferences XML;
    // the home settings values are used when that fails.
    private synchronized void loadPreferences(Context context) {
        long profileId = ProfileManager.getCurrentProfileInfo2(context.getContentResolver()).getProfileId();

        // If feature 16 is off and the profile id is 0, no field changes and the current values
        // stay.
        if (NookApplication.hasFeature(16) || profileId != 0) {
            shelfSettings = new HomeSettings(NookApplication.getContext(), profileId);

            FileReader in = null;
            int eventType;
            String name = null;
            try {
                // Builds the path of the shared preferences XML from the package name and the
                // HomeSettings prefs name, so it can be parsed directly.
                File file = new File(
                "/data/data/" + NookApplication.getContext().getPackageName()
                + "/shared_prefs/" + shelfSettings.getPrefsName()
                + ".xml");
                in = new FileReader(file);

                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                factory.setNamespaceAware(true);
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(in);
                eventType = xpp.getEventType();

                while ((eventType != XmlPullParser.END_DOCUMENT)) {
                    if (eventType == XmlPullParser.START_TAG
                            && xpp.getAttributeCount() >= 1) {
                        // The first attribute is taken as the preference name and kept in name for
                        // later TEXT events; for boolean entries the second attribute holds the
                        // value.
                        name = xpp.getAttributeValue(0);
                        if (xpp.getAttributeCount() >= 2) {
                            if (name.equals("custom_type_books")) {
                                showBooks = Boolean.parseBoolean(xpp
                                        .getAttributeValue(1));
                            } else if (name.equals("custom_type_audiobooks")) {
                                // Audiobooks and apps also require features 65 and 1; without them
                                // they stay hidden whatever the file says.
                                showAudiobooks = (NookApplication.hasFeature(65) && Boolean
                                    .parseBoolean(xpp.getAttributeValue(1)));
                            } else if (name.equals("custom_type_apps")) {
                                showApps = (NookApplication.hasFeature(1) && Boolean
                                    .parseBoolean(xpp.getAttributeValue(1)));
                            } else if (name.equals("show_comics")) {
                                showComics = Boolean.parseBoolean(xpp
                                        .getAttributeValue(1));
                            } else if (name.equals("show_kids")) {
                                showKids = Boolean.parseBoolean(xpp
                                        .getAttributeValue(1));
                            } else if (name.equals("custom_type_myfiles")) {
                                showMyFiles = Boolean.parseBoolean(xpp
                                        .getAttributeValue(1));
                            } else if (name.equals("show_recommendations")) {
                                showRecommendations = Boolean.parseBoolean(xpp
                                        .getAttributeValue(1));
                            }
                        }
                    } else if ((eventType == XmlPullParser.TEXT)
                            && (name != null)) {
                        // Integer entries are read from text events and matched against the last
                        // seen name; whitespace between tags fails to parse and is ignored,
                        // leaving the value unchanged.
                        try {
                            if (name.equals("issues_news")) {
                                issuesNewsCount =  Integer.parseInt(xpp.getText());
                            } else if (name.equals("issues_mags")) {
                                issuesMagsCount = Integer.parseInt(xpp.getText());
                            } else if (name.equals("issues_cats")) {
                                issuesCatsCount = Integer.parseInt(xpp.getText());
                            } else if (name.equals("downloads")) {
                                downloadsCount = Integer.parseInt(xpp.getText());
                            }
                        } catch (NumberFormatException e1) {   }
                    }
                    eventType = xpp.next();
                }
            } catch (FileNotFoundException e) {
                // On any failure all values are replaced from HomeSettings, including ones already
                // parsed before the failure.
                applyShelfSettings();
            } catch (XmlPullParserException e) {
                applyShelfSettings();
            } catch (IOException e) {
                applyShelfSettings();
            } catch (Exception e) {
                applyShelfSettings();
            } finally {
                // Closes the reader on every path; close errors are ignored.
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void loadPreferencesAsync() {
        // Reads the static reference at run time, so it uses whichever context the latest
        // constructor stored.
        loadPreferences((Context) contextRef.get());
    }

    /**
     * Copies every switch and limit from HomeSettings; showHidden is not changed here or by the
     * XML parser.
     */
    private void applyShelfSettings() {
        if (shelfSettings == null) return;
        showBooks = shelfSettings.isBooksEnabled();
        showAudiobooks = shelfSettings.isAudiobooksEnabled();
        showApps = shelfSettings.isAppsEnabled();
        showComics = shelfSettings.isComicsEnabled();
        showKids = shelfSettings.isKidsEnabled();
        showMyFiles = shelfSettings.isMyFilesEnabled();
        showRecommendations = shelfSettings.isRecommendationsEnabled();
        issuesNewsCount = shelfSettings.getNewspapersIndex();
        issuesMagsCount = shelfSettings.getMagazinesIndex();
        issuesCatsCount = shelfSettings.getIssueCatsIndex();
        downloadsCount = shelfSettings.getDownloadsIndex();
    }

    public List<ProductModel> convertCursor(Cursor c) {
        CursorConverter converter;
        // Holds the lock while reloading and copying the fields, so the converter gets one
        // consistent set of values even while a background load runs.
        synchronized (this) {
            loadPreferences(context);
            // extraFields is null, and the two true arguments are ignored by
            // FilterCursorConverter.
            converter = new ParcelableCursorConverter(context, null,
                    showBooks, showAudiobooks, showApps, showComics, showKids, showMyFiles,
                    true, true, issuesNewsCount, issuesMagsCount, downloadsCount,
                    issuesCatsCount, WidgetConstants.defaultCount);
        }
        // Keys are product paths; a repeated path replaces the stored product but keeps the slot
        // where that path first appeared.
        LinkedHashMap<String, ProductModel> map = new LinkedHashMap<String, ProductModel>();
        List<ProductModel> resultList = new ArrayList<ProductModel>();
        fillProducts(c, converter, map);
        for (String key : map.keySet()) {
            ProductModel book = map.get(key);
            resultList.add(book);
        }
        // The cursor is closed here once its rows are read; a null cursor yields an empty list.
        if (c != null) {
            c.close();
        }
        return resultList;
    }

    public void fillProducts(Cursor c, CursorConverter converter,
            LinkedHashMap<String, ProductModel> productMap) {
        long start = System.currentTimeMillis();
        // A null cursor leaves productMap unchanged.
        if (c == null) {
            Log.d("NookHomeWidgetConverter", "null cursor obtained");
            return;
        }
        Log.d("NookHomeWidgetConverter", "found " + c.getCount()
                + " items");
        try {
            converter.prepare();
            // On an empty cursor isAfterLast is true at once, so the loop does not run.
            c.moveToFirst();
            ProductModel product = null;
            // Stops at the end of the cursor or as soon as the converter reports it has enough.
            while (!c.isAfterLast() && converter.hasMore()) {
                product = converter.toProduct(c);
                if (product != null) {
                    // Locks the map so callers may share it with other threads.
                    synchronized (productMap) {
                        productMap.put(product.getPath(), product);
                    }
                }
                c.moveToNext();
            }
        } catch (Exception e) {
            Log.d("NookHomeWidgetConverter", "convert error!");
            e.printStackTrace();
        }
        long end = System.currentTimeMillis();
        Log.d("NookHomeWidgetConverter", "convert time: " + (end - start)
                + " size: " + productMap.size());
    }

    /**
     * Sorts products with the largest key first; equal keys compare as 0.
     */
    public static final class ProductRecencyComparator implements
            Comparator<ProductModel> {
        @Override
        public int compare(ProductModel o1, ProductModel o2) {
            long o1t = 0, o2t = 0;
            try {
                // The key is the larger of the file size and time added, never below 0; an
                // UnsupportedOperationException leaves it 0.
                o1t = Math.max(
                        Math.max(o1.getFileSizeBytes(), o1.getTimeAdded()),
                        0);
            } catch (UnsupportedOperationException e) {
            }
            try {
                o2t = Math.max(
                        Math.max(o2.getFileSizeBytes(), o2.getTimeAdded()),
                        0);
            } catch (UnsupportedOperationException e) {
            }

            // Reversed order: keys 500 and 200 give -1, so the product with 500 comes first.
            if (o1t < o2t) {
                return 1;
            } else if (o1t > o2t) {
                return -1;
            }
            return 0;
        }

    }

    /**
     * Same filtering as FilterCursorConverter, but returns kept products in parcelable form.
     */
    public static class ParcelableCursorConverter extends
            FilterCursorConverter {
        public ParcelableCursorConverter(Context context,
                TreeSet<String> extraFields, boolean showBooks,
                boolean showAudiobooks, boolean showApps, boolean showComics,
                boolean showKids, boolean showMyFiles,
                boolean showSpecialFormats, boolean showStandalone,
                int issuesNewsLimit, int issuesMagsLimit,
                int downloadsLimit, int issuesCatsLimit, int categoryLimit) {
            super(context, extraFields, showBooks, showAudiobooks, showApps,
                    showComics, showKids, showMyFiles, showSpecialFormats,
                    showStandalone, issuesNewsLimit, issuesMagsLimit,
                    downloadsLimit, issuesCatsLimit, categoryLimit);
        }

        @Override
        public ProductModel toProduct(Cursor cursor) {
            ProductModel product = super.toProduct(cursor);
            // Skipped rows stay null; kept ones are wrapped with ParcelableProduct.fromProduct.
            return (product != null) ? ParcelableProduct
                    .fromProduct(product) : null;
        }

    }
}
