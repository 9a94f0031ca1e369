/*
 * Static helpers that build and fire Android intents for opening products, product details,
 * search, shelves, storage screens and error dialogs, plus preference accessors and a lookup for
 * the external storage path. Product launches go through launchProductInternal, which checks
 * entitlement and move state and then picks an app launch, audiobook playback, the reader or the
 * details screen. launchProductAsync first resolves an EAN to a product off the main thread. Two
 * shared handlers split the work: backgroundHandler runs database and entitlement work on one
 * dedicated thread, and mainHandler posts toasts and UI launches back to the main looper. The
 * external storage path is cached in a static field, and the mounted volume name is kept both in
 * memory and in a file under the app's main file path.
 */
package com.bn.nook.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ParcelableProduct;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;
import com.lorvoro.view.SafeToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.entitlements.Entitlements;
import app.entitlements.ProfileManager;
import app.entitlements.ProfileManager.ProfileInfo;
import app.library.model.AudiobooksBridge;
import app.resources5.StringResources;
import app.cloud2.FailureResult;
import app.cursor.MoveFilesManager;
import com.lorvoro.library.common.dao.LibraryDao;
import entitlement.ProductUris;
import web.ShopUrls;
import packages.AppPackages;

public abstract class LaunchUtils extends CommonLaunchUtils {
    
    /**
     * Posts to the main looper, so toasts and reader or playback launches started from background
     * work run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Assigned once by the static block below. Jobs posted here run one at a time, in the order
     * they were posted.
     */
    private static Handler backgroundHandler;
    static {
        // The thread is started before its looper is read, because HandlerThread.getLooper waits
        // for a started thread to prepare its looper. Nothing here quits the thread, so it stays
        // alive for the process.
        HandlerThread ht = new HandlerThread("LaunchUtils - BG");
        ht.start();
        backgroundHandler = new Handler(ht.getLooper());
    }

    private static String sdCardPath = null;
    /**
     * Cached result of findExternalSdCardPath, filled by cacheExternalStoragePath or
     * setExternalStoragePath. While it is null, getExternalStoragePath runs the search again on
     * every call.
     */
    private static String externalStoragePath = null;
    /**
     * In-memory copy of the last volume root passed to saveMountedVolumeName.
     * loadMountedVolumeName prefers it over the file, and clearMountedVolumeName resets both.
     */
    private static String mountedVolumeName;

    /**
     * Looks up the EAN in the current profile's library and launches the first matching row with
     * the given options. If the cursor has no rows, a null product reaches launchProductInternal,
     * which shows the invalid-item toast. If the query returns no cursor at all, nothing launches
     * and no message appears. This runs database queries, which is why launchProductAsync keeps it
     * off the main thread.
     */
    private static void launchProductByEan(final Context context, String ean, final Bundle options) {
        ProfileInfo pInfo = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
        LibraryDao libDao = new LibraryDao(context, false);
        libDao.setProfile(pInfo.getProfileId(), pInfo.getType());
        CursorWrapper cursor = libDao.queryByEan(ean);
        if (cursor != null) {
            ProductModel product = cursor.moveToFirst() ? ProductUtils.productFromCursor(cursor) : null;
            // The parcelable copy is passed on as the ProductModel that launchProductInternal
            // expects.
            ParcelableProduct parcelableProduct = product != null
                    ? ParcelableProduct.fromProduct(product)
                    : null;
            // The cursor is closed before launching because the product data has already been
            // copied out of it.
            cursor.close();
            launchProductInternal(context, parcelableProduct, options);
        }
        libDao.close();


    }

    /**
     * Launch product without specific actions, including user verification, etc.
     * @return true if app launch intent is fired
     */
    public static boolean launchProductDefault(final Context context, ProductModel product) {
        // The product's path is passed as the EAN, and its open target as the package name, to
        // launchPackage.
        return launchApp(context, product.getPath(), product.getOpenTarget(),
                product.isUpdatable());
    }

    public static boolean launchProductWithOptions(final Context context, ProductModel product,
            final Bundle options) {
        // Same mapping as launchProductDefault, with activity options passed through to
        // startActivity.
        return launchPackage(context, product.getPath(), product.getOpenTarget(), product.isUpdatable(),
                options);
    }

    public static boolean launchApp(final Context context, String ean, String openTarget,
            boolean updatable) {
        // Convenience form that passes no activity options.
        return launchPackage(context, ean, openTarget, updatable, null);
    }

    /**
     * Fires intent for app.
     * @return true if app launch intent is fired, false otherwise
     */

    public static boolean launchPackage(final Context context, final String ean, String pkgName,
            boolean updatable, final Bundle options) {
        // Copied into a final local so the background runnable can log it, because pkgName is
        // reassigned further down.
        final String pkg = pkgName;
        // The last-access update runs on the background thread and nothing waits for it. The
        // intent below fires whether or not the update succeeds, and a failure is only logged.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.d("LaunchUtils", "Updating last accessed date for " + pkg);
                    Entitlements.updateLastAccessDate(context.getContentResolver(), ean);
                } catch (Exception e) {
                    Log.d("LaunchUtils", "Failed to update last accessed date for "
                            + pkg, e);
                }
            }
        });
        Intent intent = null;
        // Updatable products use the package manager's launch intent, except the shop package,
        // which is opened directly at its storefront activity. Non-updatable products fall back to
        // treating ean as a flattened component name such as com.example/.Main when no launch
        // intent exists.
        if (updatable) {
            if (pkgName.equals("com.lorvoro.lib.shop")) {
                intent = new Intent().setClassName("com.lorvoro.lib.shop",
                        "com.lorvoro.lib.shop.WebStorefrontActivity").setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
                if (intent == null) {
                    Log.d("LaunchUtils", "Failed to obtain launch intent for package " +
                            pkgName);
                    // This is the only return before an intent is started. For an updatable
                    // package with no launcher activity, the caller gets false instead of a
                    // guessed intent.
                    return false;
                }

                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            }
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent == null) {
                Log.d("LaunchUtils",
                        "Failed to obtain launch intent for package, creating new one for " +
                        pkgName);
                // unflattenFromString returns null for a string without a slash. The intent is
                // then left with no component, and only the package, class and category set below
                // can direct it.
                intent = new Intent(Intent.ACTION_MAIN, null).setComponent(ComponentName
                        .unflattenFromString(ean));
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            // When no package was given, the products provider is asked for one by EAN. If a row
            // also names a class, setClassName pins the intent to that exact activity and replaces
            // any component set above.
            if (pkgName == null) {
                pkgName = getPackageNameByEan(context, ean);
            }
            if (pkgName != null) {
                intent.setPackage(pkgName);
                final String className = getClassNameByEan(context, ean);
                if (className != null) {
                    intent.setClassName(pkgName, className);
                }
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }

        startIntentWithOptions(context, intent, options);
        // True means startActivity was called, not that the target opened. If no activity matches,
        // startActivity throws ActivityNotFoundException instead of this returning false.
        return true;
    }

    /**
     * Queries the products provider for the packageName of the row whose ean column equals the
     * argument, which is bound as a selection argument. With several matches, the first row in
     * provider order wins. No match, a null cursor or a CursorIndexOutOfBoundsException all give
     * null.
     */
    static String getPackageNameByEan(Context context, String ean) {
        String packageName = null;
        String[] projections = new String[] {
                "packageName"
        };
        String[] selectionArgs = new String[] {
                ean
        };
        Cursor cr = context.getContentResolver().query(ProductUris.PRODUCTS_URI, projections,
                "ean= ?", selectionArgs, null);

        if (cr != null) {
            try {
                // getCount is checked first because moveToFirst on an empty cursor leaves no
                // current row, and reading a column there would throw.
                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    packageName = cr.getString(cr.getColumnIndex("packageName"));
                }
            } catch (CursorIndexOutOfBoundsException e) {
                ;
            } finally {
                cr.close();
            }
        }
        return packageName;
    }

    /**
     * Same lookup as getPackageNameByEan but reads the className column. Each helper runs its own
     * query, so launchPackage issues two queries when it needs both values.
     */
    static String getClassNameByEan(Context context, String ean) {
        String className = null;
        String[] projections = new String[] {
                "className"
        };
        String[] selectionArgs = new String[] {
                ean
        };
        Cursor cr = context.getContentResolver().query(ProductUris.PRODUCTS_URI, projections,
                "ean= ?", selectionArgs, null);

        if (cr != null) {
            try {
                if (cr.getCount() > 0) {
                    cr.moveToFirst();
                    className = cr.getString(cr.getColumnIndex("className"));
                }
            } catch (CursorIndexOutOfBoundsException e) {
                ;
            } finally {
                cr.close();
            }
        }
        return className;
    }

    /**
     * Passes no options through startIntentWithOptions, so it gets the same restriction to this
     * app's package.
     */
    public static void startIntent(Context ctx, Intent intent) {
        startIntentWithOptions(ctx,intent,null);
    }

    public static void startIntentWithOptions(Context ctx, Intent intent, Bundle options) {
        // Setting the package to the caller's own package limits resolution of implicit actions,
        // such as the shop and library actions used below, to activities inside this app.
        intent.setPackage(ctx.getPackageName());
        ctx.startActivity(intent, options);
    }

    public static void startActivityForResultWithPackage(Activity activity, Intent intent, int requestCode) {
        // Same package restriction as startIntentWithOptions, for callers that need a result
        // delivered to onActivityResult with the given request code.
        intent.setPackage(activity.getPackageName());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void assignToShelf(Context ctx, String ean) {
        Intent intent = new Intent("com.lorvoro.library.ASSIGN_TO_SHELF");
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. CLEAR_TASK is
        // added with it so the shelf screen begins in a fresh task.
        if (!(ctx instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("PRODUCT_EAN", ean);
        LaunchUtils.startIntent(ctx, intent);
    }

    public static void launchAudiobookSubscriptionPurchase(Context context, boolean monthly) {
        Log.d("LaunchUtils", "launchBrowserForPurchaseAudiobookSubscription");
        // This intent is not routed through startIntent, so no package is set, and the purchase
        // URL opens in whichever app handles viewing it.
        ContextCompat.startActivity(context, new Intent(Intent.ACTION_VIEW, Uri
                .parse(ShopUrls.webPurchaseAudiobookSubUrl(context, monthly))), null);
    }

    public static void openDetails(Context context, String ean, int addToLib, int retailExclusive) {
        // Opens details with no owner URI and with the tabs shown.
        openProductDetails(context, ean, (Uri) null);
    }

    public static void openProductDetails(Context ctx, String ean, Uri ownerIDUri) {
        openProductDetailsHideTabs(ctx, ean, ownerIDUri, false);
    }

    /**
     * Every details screen here uses the show.details action. Extras carry the EAN, an optional
     * owner content URI, the hide-tabs choice and a description of the calling context from
     * describeContext. CLEAR_TOP closes activities above an existing details screen in the task,
     * and NEW_TASK lets non-activity contexts start it.
     */
    public static void openProductDetailsHideTabs(Context ctx, String ean, Uri ownerIDUri, boolean hideTabs) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.lib.shop.action.show.details");
        intent.putExtra("product_details_ean", ean);
        intent.putExtra("product_details_extra_contenturi", ownerIDUri);
        intent.putExtra("extra_hide_tabs", hideTabs);
        intent.putExtra("component_name", CommonLaunchUtils.describeContext(ctx));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(ctx, intent);
    }

    public static void openProductDetailsWithType(Context ctx, String ean, int type) {
        // Forwards to openProductDetailsWithSearchType, which passes the type as the
        // search_from_type extra.
        openProductDetailsWithSearchType(ctx, ean, type);
    }

    public static void openProductDetailsSimple(Context ctx, String ean) {
        // Type 0 is the value that setSearchType records as Global.
        openProductDetailsWithType(ctx, ean, 0);
    }

    /**
     * Unlike openProductDetailsHideTabs, flags are added only for non-activity contexts. From an
     * activity, the details screen opens in the caller's task with no extra flags.
     */
    public static void openProductDetailsByUri(Context ctx, String ean, Uri ownerIDUri) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.lib.shop.action.show.details");
        intent.putExtra("product_details_ean", ean);
        intent.putExtra("product_details_extra_contenturi", ownerIDUri);
        intent.putExtra("component_name", CommonLaunchUtils.describeContext(ctx));
        if (!(ctx instanceof Activity)) {
            // if we're not coming from an activity, treat it like a link and start fresh
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        }
        startIntent(ctx, intent);
    }

    public static void openProductDetailsWithSearchType(Context ctx, String ean, int searchFromType) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.lib.shop.action.show.details");
        // NEW_TASK is set whatever kind of context the caller is. No owner URI extra is added.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("product_details_ean", ean);
        intent.putExtra("component_name", CommonLaunchUtils.describeContext(ctx));
        intent.putExtra("search_from_type", searchFromType);
        startIntent(ctx, intent);
    }

    /**
     * Maps the scope code to the label stored in the shared analytics search data: 0 Global, 1
     * Shop, 2 Wishlist, 3 Library, 4 Audiobooks_Shop. Any other code, such as 5, stores the empty
     * string and overwrites the previous label.
     */
    private static void setSearchType(int searchFromType) {

        String searchType = "";

        switch (searchFromType) {

            case 0:
                searchType = "Global";
                break;
            case 1:
                searchType = "Shop";
                break;
            case 2:
                searchType = "Wishlist";
                break;
            case 3:
                searchType = "Library";
                break;
            case 4:
                searchType = "Audiobooks_Shop";
                break;

        }

        AnalyticsManager.getSearchData().mSearchType = searchType;
    }

    /**
     * Scope 2 tags the wishlist search screen, scope 4 the audiobooks shop search, and every other
     * scope the shop search screen. With the filter in openSearchActivity, scopes 1 and 5 both tag
     * SEARCH_SHOP. Activity contexts are passed to the tagging call, and other contexts use the
     * overload without an activity.
     */
    private static void tagSearchScreen(Context context, int searchScope) {
        AnalyticsTypes.ScreenType screenType = AnalyticsTypes.ScreenType.SEARCH_SHOP;

        if (searchScope == 2) {
            screenType = AnalyticsTypes.ScreenType.WISHLIST_SEARCH;
        } else if (searchScope == 4) {
            screenType = AnalyticsTypes.ScreenType.SEARCH_AUDIOBOOKS_SHOP;
        }

        if (context instanceof Activity) {
            AnalyticsManager.getInstance().tagScreen((Activity) context, screenType);
        }
        else {
            AnalyticsManager.getInstance().tagScreen(screenType);
        }
    }

    public static void openSizeLimitActivity(Context ctx, ParcelableProduct mProduct) {
        Intent intent = new Intent("com.lorvoro.intent.action.SIZE_LIMIT_ACTIVITY");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The product travels as the byte array from toBytes, not as a Parcelable extra, so
        // mProduct must be non-null here.
        intent.putExtra("marshalledParcelableProduct", mProduct.toBytes());
        LaunchUtils.startIntent(ctx, intent);
    }

    public static void openManageShelf(Activity context, String shelfId, String shelfName) {
        Intent intent = new Intent("com.lorvoro.library.MANAGE_SHELF");
        // A null or empty shelfId leaves the SHELF_ID extra off entirely. SHELF_NAME is always
        // put, even when it is null. The analytics tag is recorded after the start call returns.
        if (!TextUtils.isEmpty(shelfId)) {
            intent.putExtra("SHELF_ID", shelfId);
        }
        intent.putExtra("SHELF_NAME", shelfName);
        startIntent(context, intent);
        AnalyticsManager.getInstance().tagScreen(context, AnalyticsTypes.ScreenType.LIBRARY_SHELVES_MANAGE);
    }

    public static void openReadInStoreTerms(Context context, ProductModel product) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.lib.shop.action.readinstore.terms");
        // The extra holds a parcelable copy made from the product.
        intent.putExtra("product", ParcelableProduct.fromProduct(product));
        startIntent(context, intent);
    }

    public static void openSearch(Context activity) {
        // Scope 0 opens search without the shop corpus data and records the Global search type.
        LaunchUtils.openSearchActivity(activity, null, 0);
    }

    public static void openSearchWithType(Context activity, int searchFromType) {
        LaunchUtils.openSearchActivity(activity, null, searchFromType);
    }

    /**
     * Builds an explicit intent for the search activity in the search package. Scopes 1, 2, 4 and
     * 5 also tag the analytics screen and set, as data, a qsb.corpus URI that names the shop
     * results activity. Scopes 0 and 3 do neither. setSearchType runs for every scope, and a null
     * query leaves the editable query extra off.
     */
    public static void openSearchActivity(Context activity, String query, int searchScope) {
        Intent intent = new Intent();

        // Keeps the search screen out of the recent tasks list. setFlags replaces any flags the
        // intent had, and it is the first flag change here.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra("search_from_type", searchScope);
        if (searchScope == 1
                || searchScope == 2
                || searchScope == 4
                || searchScope == 5) {
            tagSearchScreen(activity, searchScope);
            intent.setData(Uri.parse("qsb.corpus://" + AppPackages.SHOP_PACKAGE + "/com.lorvoro.lib.shop.V2.ResultsV2Activity"));
        }
        setSearchType(searchScope);
        if (query != null) {
            intent.putExtra("editable_query_string", query);
        }
        intent.setComponent(new ComponentName(AppPackages.SEARCH_PACKAGE, "com.lorvoro.lib.search.SearchActivity"));

        // Activity callers start search for a result with request code 0 and replace the
        // transition: the search screen enters with no animation and the caller fades out. Other
        // contexts fall back to startIntent.
        if (activity instanceof Activity) {
            startActivityForResultWithPackage((Activity) activity, intent, 0);
            ((Activity) activity).overridePendingTransition(0, android.R.anim.fade_out);
        } else {
            startIntent(activity, intent);
        }
    }

    /**
     * Opens the details screen with extra_eob_details_request set and passes the product itself
     * along with its EAN. It then sets the shop section in the shared analytics product-page data.
     */
    public static void openEobDetails(Context context, String ean, ParcelableProduct product) {
        Intent intent = new Intent();
        intent.setAction("com.lorvoro.lib.shop.action.show.details");
        intent.putExtra("product_details_ean", ean);
        intent.putExtra("component_name", CommonLaunchUtils.describeContext(context));
        intent.putExtra("extra_eob_details_request", true);
        intent.putExtra("extra_product",product);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(context, intent);
        // The fade transition applies only when the caller is an activity, because
        // overridePendingTransition is an Activity method.
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        AnalyticsManager.getInstance().pdpData.mShopSection = "EOB";
    }

    public static void launchDiskFullScreen(Context context) {
        Intent intent = new Intent("com.lorvoro.app.action.DISK_FULL");
        // NEW_TASK allows the disk-full screen to be shown from any context, not only from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(context, intent);
    }

    public static void showSdCardPermissionDenied(Context context) {
        // Passes error number 0, an empty errCode and no error text, so only the title and message
        // carry information.
        showErrorDialog(context, context.getString(StringResources.sdcard_permission_denied),
            context.getString(StringResources.sdcard_permission_denied_message), 0, "", null);
    }

    /**
     * Builds the shared error dialog intent, which the helpers below decorate and start. err,
     * errCode and error are put as given, so a null string is stored as a null extra.
     */
    public static Intent createErrorDialogIntent(String title, String message, int err,
            String errCode, String error) {
        return new Intent("com.bn.nook.home.action.ERROR_DIALOG").putExtra("title", title)
            .putExtra("message", message)
            .putExtra("err", err)
            .putExtra("errcode", errCode)
            .putExtra("error", error);
    }

    public static void showErrorDialog(Context context, String title, String message, int err,
            String errCode, String error) {
        // No EAN, no feedback option and no sign-out option.
        showErrorDialogWithFeedback(context, null, title, message, err, errCode, error, false);
    }

    public static void showErrorDialogWithFeedback(Context context, String ean, String title,
            String message, int err, String errCode, String error, boolean showFeedback) {
        showErrorDialogFull(context, ean, title, message, err, errCode, error, showFeedback, false);
    }

    /**
     * The plain form and the feedback form both end here. This is the only variant that writes the
     * show_feedback, show_signout and book EAN extras.
     */
    public static void showErrorDialogFull(Context context, String ean, String title,
            String message, int err, String errCode, String error, boolean showFeedback, boolean showSignout) {
        Intent intent = createErrorDialogIntent(title, message, err, errCode, error);
        intent.putExtra("show_feedback", showFeedback);
        intent.putExtra("show_signout", showSignout);
        intent.putExtra("com.bn.intent.extra.book.ean", ean);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(context, intent);
    }

    /**
     * Like showErrorDialog, but it leaves the feedback, sign-out and EAN extras off entirely
     * instead of setting them to false or null, so the receiver sees them as absent.
     */
    public static void showErrorDialogIntent(Context context, String title, String message,
            int err, String errCode, String error) {
        Intent intent = createErrorDialogIntent(title, message, err, errCode, error);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startIntent(context, intent);
    }

    public static void launchProductEan(final Context context, final String ean) {
        launchProductAsync(context, ean, null);
    }

    /**
     * Keeps launchProductByEan off the main thread. From the main thread the job is queued on
     * backgroundHandler and this returns at once. From any other thread it runs synchronously, so
     * the caller waits until the lookup and launch finish.
     */
    public static void launchProductAsync(final Context context, final String ean, final Bundle options) {
        Runnable job = () -> launchProductByEan(context, ean, options);

        if (DeviceUtils.onMainThread()) {
            backgroundHandler.post(job);
        } else {
            // Already on a background thread, run directly
            job.run();
        }
    }

    /**
     * Launch product.
     * For default launching process, please see {@link #launchProductDefault(Context, ProductModel)}
     * @return true if any result opens. 
     */
    public static boolean launchProduct2(final Context context, ProductModel product) {
        Log.d("LaunchUtils", "launchProduct(Context, Product)");
        // Passes no activity options to launchProductInternal.
        return launchProductInternal(context, product, null);
    }

    /**
     * Checks run in this order: a null or non-rentable product gets the invalid-item toast; a
     * non-standalone product the current profile is not entitled to gets the no-permission toast;
     * a product whose path is being moved gets the moving toast. Openable products then launch as
     * an app, an audiobook or in the reader. Unopenable ones get an unsupported-video toast or the
     * details screen.
     */
    public static boolean launchProductInternal(final Context context, ProductModel product, final Bundle options) {
        Log.d("LaunchUtils", "launchProduct(Context, Product, Bundle)");
        // Stays false on every path except two. For app products it takes launchProductDefault's
        // answer. For other openable products it becomes true once the launch has run or been
        // posted, even if that launch ends in a toast.
        boolean result = false;
        if (product != null && product.isRentable()) {
            ProfileInfo pi = ProfileManager.getCurrentProfileInfo2(context.getContentResolver());
            // A missing profile or a standalone product skips the entitlement check. Parts are
            // checked by their part EAN, and everything else by its path, which serves as the EAN.
            if (pi != null && !product.isStandalone()) {
                String ean = product.isPart() ? product.getPartEan() : product.getPath();
                if (!Entitlements.isEntitledBlocking(context.getContentResolver(), pi.getProfileId(),
                        ean)) {
                    // Toasts are posted to mainHandler because this method can run on the
                    // background thread when called from launchProductByEan.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SafeToast.makeText(context, StringResources.launch_error_no_permission,
                                    Toast.LENGTH_LONG).show();
                        }

                    });
                    return false;
                }
            }
            // Skip if book is current being moved
            if (MoveFilesManager.getInstance().isBookBeingMoved(product.getPath())) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        SafeToast.makeText(context,
                                StringResources.launch_error_moving_on_progress, Toast.LENGTH_LONG)
                                .show();
                    }

                });
                return false;
            }
            // Openable app products go through launchPackage, with the open target as the package.
            // Playback and reader launches for other products are done on the main thread:
            // directly when already there, otherwise by posting the work to mainHandler.
            if (product.isUserOpenable(context)) {
                if (product.isAppProduct()) {
                    result = LaunchUtils.launchProductDefault(context, product);
                } else {
                    if (DeviceUtils.onMainThread()) {
                        if (product.isAudiobook()) {
                            // A local file plays directly. Without one, streaming needs
                            // AudiobooksBridge.initialize to succeed and a network connection, and
                            // each of these failures shows its own toast.
                            if (!TextUtils.isEmpty(product.getLocalFilePath())) {
                                ProductUtils.playAudiobookWithBundle(context,
                                        ParcelableProduct.fromProduct(product), options);
                            } else if (AudiobooksBridge.initialize(context)) {
                                if (!NookSystemUtils.checkConnectivityOrShowDialog(context)) {
                                    SafeToast.makeText(context,
                                            StringResources.launch_error_network_needed,
                                            Toast.LENGTH_LONG).show();
                                } else {
                                    ProductUtils.playAudiobookWithBundle(context,
                                            ParcelableProduct.fromProduct(product), options);
                                }
                            } else {
                                SafeToast
                                        .makeText(
                                                context,
                                                StringResources.launch_error_streaming_disabled_for_audiobooks,
                                                Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ReaderUtils.launchReaderWithBundle(context, product, options);
                        }
                    } else {
                        // A parcelable copy is taken before posting. The posted runnable uses it
                        // for the audiobook check and the reader launch.
                        final ProductModel launchProduct = ParcelableProduct.fromProduct(product);
                        // Post to main thread.
                        mainHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (launchProduct.isAudiobook()) {
                                    if (!TextUtils.isEmpty(product.getLocalFilePath())) {
                                        ProductUtils.playAudiobookWithBundle(context,
                                                ParcelableProduct.fromProduct(product), options);
                                    } else if (AudiobooksBridge.initialize(context)) {
                                        if (!NookSystemUtils.checkConnectivityOrShowDialog(context)) {
                                            SafeToast.makeText(context,
                                                    StringResources.launch_error_network_needed,
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            ProductUtils.playAudiobookWithBundle(context,
                                                    ParcelableProduct.fromProduct(product),options);
                                        }
                                    } else {
                                        SafeToast
                                                .makeText(
                                                        context,
                                                        StringResources.launch_error_streaming_disabled_for_audiobooks,
                                                        Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    ReaderUtils.launchReaderWithBundle(context, launchProduct,
                                            options);
                                }
                            }

                        });
                    }
                    // Set as soon as the launch has run or been posted, even when that launch only
                    // shows a toast such as the network-needed message.
                    result = true;
                }
            } else {
                // For an unopenable product: a lendable video in the collection whose EAN is not
                // numeric gets only the unsupported toast, and every other unopenable product
                // opens its details screen. Both paths return false.
                if (product.isVideoProduct() && product.isInCollection() && product.isLendable()
                        && !product.isNumericEan()) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            SafeToast.makeText(context, StringResources.uv_video_unsupported,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    openProductDetails(context, product.getPath(), (Uri) null);
                }
            }

        } else {
            // Reached for a null product or one that is not rentable. No launch is attempted.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SafeToast.makeText(context, StringResources.launch_error_invalid_item,
                            Toast.LENGTH_LONG).show();
                }
            });

        }

        return result;
    }

    public static boolean isQaSocialConfiguration(Context context) {
        // The QA social flag and both QA environments share one private preferences file, separate
        // from the default preferences used further down.
        SharedPreferences prefs = context.getSharedPreferences("qa_social_configuration_pref",
                Context.MODE_PRIVATE);
        return prefs.getBoolean("qa_social_configuration", false);
    }

    public static void setQaSocialConfiguration(Context context, boolean enable) {
        SharedPreferences prefs = context.getSharedPreferences("qa_social_configuration_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("qa_social_configuration", enable);
        // commit writes to disk synchronously before returning, unlike apply, so the value is
        // stored by the time this method returns.
        editor.commit();
    }

    public static String getQaSocialConfigurationEnv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qa_social_configuration_pref",
                Context.MODE_PRIVATE);
        // Null when no environment has been stored, which lets callers tell an unset value from
        // any stored one.
        return prefs.getString("qa_social_configuration_env", null);
    }

    public static void setQaSocialConfigurationEnv(Context context, String targetEnv) {
        SharedPreferences prefs = context.getSharedPreferences("qa_social_configuration_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("qa_social_configuration_env", targetEnv);
        editor.commit();
    }

    public static String getQaShopReadoutsEnv(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("qa_social_configuration_pref",
                Context.MODE_PRIVATE);
        // Defaults to prod when unset, unlike the social environment, which defaults to null.
        return prefs.getString("qa_shop_readouts_configuration_env", "prod");
    }

    public static void setQaShopReadoutsEnv(Context context, String targetEnv) {
        SharedPreferences prefs = context.getSharedPreferences("qa_social_configuration_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("qa_shop_readouts_configuration_env", targetEnv);
        editor.commit();
    }

    public static String getIdentityProvider(Context context) {
        // Reads the default shared preferences, and returns NA until setIdentityProvider stores a
        // value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(
                "identity_provider", "NA");
    }

    public static void setIdentityProvider(Context context, String provider) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("identity_provider", provider);
        editor.commit();
    }

    public static boolean isSdCardEnabled(Context context) {
        // False until setSdCardEnabled stores a value.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sdcard", false);
    }

    public static void setSdCardEnabled(Context context, boolean isEnabled,
            String notificationMsg) {
        // When the read-storage permission is held and the storage path is not an adaptive storage
        // path, the flag is not written. An activity is launched via the launch_sd_card key
        // instead. Otherwise the flag is committed, and a non-null message is shown as a short
        // toast.
        if (NookSystemUtils.hasSdCardStoragePermission(NookApplication.getContext(),
                "android.permission.READ_EXTERNAL_STORAGE")
                && !LaunchUtils.isAdaptiveStorageSupport(NookApplication.getContext())) {
            IntentUtils.launchActivity(context, null, "launch_sd_card");
        } else {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("sdcard", isEnabled);
            editor.commit();
            if (notificationMsg != null) {
                SafeToast.makeText(context, notificationMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static String getOneCreditPrice(Context context) {
        // The empty string when no price has been stored.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("one_credit_price",
                "");
    }

    public static void setOneCreditPrice(Context context, String creditAmount) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("one_credit_price", creditAmount);
        editor.commit();
    }

    public static int defaultLimit = 100;

    /** True when the external storage path is the device's built-in, emulated storage and not an SD card. */
    public static boolean isExternalStorageEmulated(Context context) {
        String path = getExternalStoragePath(context);
        // True only when the platform reports emulated external storage and the path lies under
        // the primary external storage directory. For example, /storage/emulated/0/Download with
        // primary /storage/emulated/0 gives true.
        return path != null && Environment.isExternalStorageEmulated()
                && path.startsWith(Environment.getExternalStorageDirectory().getPath());
    }

    public static boolean hasExternalStoragePath(Context context) {
        // Null and empty paths both count as absent. An empty path is what the search returns when
        // no SD card path is found.
        return !TextUtils.isEmpty(getExternalStoragePath(context));
    }

    /**
     * Swaps the first occurrence of one prefix for the other, in either direction. For example,
     * "com.lorvoro.app.shop" becomes "bn.ereader.shop", and "bn.ereader.shop" becomes
     * "com.lorvoro.app.shop". Null input returns null, and empty input also returns null.
     */
    public static String swapPackagePrefix(String input) {
        if (input == null) {
            return null;
        }
        String findPrefix = "com.lorvoro.app";
        String replacePrefix = "bn.ereader";
        // The direction depends on whether com.lorvoro.app appears anywhere in the input. If
        // neither prefix appears, the search finds nothing and the input comes back unchanged; for
        // example, org.sample returns org.sample.
        if (!input.contains("com.lorvoro.app")) {
            findPrefix = "bn.ereader";
            replacePrefix = "com.lorvoro.app";
        }
        int findPrefixLen = findPrefix.length();
        StringBuilder builder = new StringBuilder(input);
        int start = builder.indexOf(findPrefix);
        String result = null;
        // This length check is what makes empty input return null. Any non-empty input yields a
        // string.
        if (builder.length() > 0) {
            if (start >= 0) {
                builder.replace(start, start + findPrefixLen, replacePrefix);
            }
            result = builder.toString();
        }
        return result;
    }

    public static boolean isAdaptiveStorageSupport(Context context) {
        String path = getExternalStoragePath(context);
        // Matched by substring, so any path containing adaptivestoragesupport counts. That
        // includes a path taken from the adaptive storage package's data directory in
        // findExternalSdCardPath.
        return (path != null && path.contains("adaptivestoragesupport"));
    }

    /**
     * Finds the external sd card path.
     * @return The external sd card path, may be empty string if no sd card mounted
     */
    private static String findExternalSdCardPath(Context context) {
        // Tries three sources in order. First, the first app-specific Downloads directory that is
        // not on emulated or spsd storage. Second, a path rebuilt from the saved volume name.
        // Third, the expanded data directory of the adaptive storage package. An exception keeps
        // whatever path was found so far.
        String path = "";

        try {
            // getExternalFilesDirs returns one directory per storage volume, primary first.
            // Entries can be null for volumes that are unavailable, which the loop skips.
            File[] files = context.getExternalFilesDirs(Environment.DIRECTORY_DOWNLOADS);
            // Take the first directory that is not on emulated or spsd storage
            for (File fpath: files) {
                if (null != fpath && !fpath.getAbsolutePath().contains("emulated")
                        && !fpath.getAbsolutePath().contains("/storage/spsd/")) {
                    path = fpath.getAbsolutePath();
                    // The volume root is the part before /Android. For example,
                    // /storage/1234-ABCD/Android/data/app/files/Download gives /storage/1234-ABCD,
                    // which is saved for the rebuild fallback below.
                    String volumePath = path.split("/Android")[0];

                    if (!TextUtils.isEmpty(volumePath)) {
                        saveMountedVolumeName(volumePath);
                    }
                    break;
                }
            }

            if (TextUtils.isEmpty(path)) {
                Log.d("LaunchUtils",
                        "getExternalSDCardPath: Empty path, cannot file sd path");
                // check if a mounted volume name was saved earlier
                String volumeName = loadMountedVolumeName();
                // Rebuilds the same layout on the saved volume: the volume root, then
                // /Android/data/, this app's package and /files/, then the last segment of the
                // first listed directory, which is Download. The root /storage/1234-ABCD gives
                // /storage/1234-ABCD/Android/data/<package>/files/Download.
                if (volumeName != null && files.length > 0) {
                    Uri uri = Uri.parse(volumeName);
                    File sdPath = new File(uri.getPath());
                    String sdName = files[0].getAbsolutePath();
                    String[] nameSplit = sdName.split("/");
                    sdName = nameSplit[nameSplit.length - 1];
                    path = sdPath.getAbsolutePath() + "/Android/data/" + context.getPackageName()
                            + "/files" + "/" + sdName;

                } else {
                    // check if the adaptive storage support package is installed with an expanded data dir
                    try {
                        ApplicationInfo adaptStorSupInfo = context.getPackageManager()
                                .getApplicationInfo("com.lorvoro.app.adaptivestoragesupport", 0);
                        Log.d(
                                "LaunchUtils",
                                "getExternalSDCardPath: Adaptive storage support package file dir "
                                        + adaptStorSupInfo.dataDir);
                        // A data directory is used only when it contains expand, with
                        // /files/Download appended. Otherwise path stays empty.
                        if (adaptStorSupInfo.dataDir.contains("expand")) {
                            path = adaptStorSupInfo.dataDir + "/files/Download";
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.e("LaunchUtils",
                                "getExternalSDCardPath: Adaptive storage support package not found: " + e);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("LaunchUtils", "getExternalSDCardPath: Exception: " + e);
        }
        Log.d("LaunchUtils", "getExternalSDCardPath: " + path);
        // Creates the directory and any missing parents. A failure is only logged, and the path is
        // returned either way.
        ensureDirectoryExists(path);
        return path;
    }

    private static void ensureDirectoryExists(String path) {
        File sdCardDir = new File(path);
        if (!sdCardDir.exists()) {
            // create the folder if not exists
            if (sdCardDir.mkdirs()) {
                Log.d("LaunchUtils", "ExternalSDCardPath folder created");
            } else {
                Log.d("LaunchUtils", "Create ExternalSDCardPath folder failed");
            }
        } else {
            Log.d("LaunchUtils", "ExternalSDCardPath exists");
        }
    }

    public static String getExternalStoragePath(Context context) {
        String path = externalStoragePath;
        // A null cache triggers a fresh search on every call, and the result is not stored; only
        // cacheExternalStoragePath and setExternalStoragePath fill the cache. An empty cached
        // string is returned as it is, with no new search.
        if (path == null) {
            return findExternalSdCardPath(context);
        }
        return path;
    }


    /**
     * Returns the in-memory name when it is non-empty. Otherwise it returns the file's bytes
     * decoded with the platform default charset, or null if the file is absent or reading fails. A
     * value read from the file is not copied back into memory, so later calls read the file again.
     */
    public static String loadMountedVolumeName() {
        if (!TextUtils.isEmpty(mountedVolumeName)) {
            return mountedVolumeName;
        }
        try {
            File fil = new File(NookApplication.getMainFilePath()
                    + "/mounted_volume_name");
            if (fil.exists()) {
                byte[] data = new byte[(int) fil.length()];
                FileInputStream fin = new FileInputStream(fil);
                try {
                    fin.read(data);
                } finally {
                    fin.close();
                }
                return new String(data);
            }
        } catch (Exception e) {
            ;
        }

        return null;
    }

    public static void saveMountedVolumeName(String path) {
        // Memory is updated first, so loadMountedVolumeName sees the new name even if the file
        // write fails. Opening the FileOutputStream creates or truncates the file, and the path is
        // written in the platform default charset.
        mountedVolumeName = path;
        try {
            File fil = new File(NookApplication.getMainFilePath()
                    + "/mounted_volume_name");

            FileOutputStream fout = new FileOutputStream(fil);

            try {
                if (!fil.exists()) {
                    fil.createNewFile();
                }
                fout.write(path.getBytes());
                fout.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                fout.close();
            }

        } catch (Exception e) {
            ;
        }
    }

    public static void clearMountedVolumeName() {
        // Clears both the memory and file copies, so the rebuild fallback in
        // findExternalSdCardPath is skipped until a new volume is saved.
        mountedVolumeName = null;
        try {
            File fil = new File(NookApplication.getMainFilePath()
                    + "/mounted_volume_name");
            if (fil.exists()) {
                fil.delete();
            }
        } catch (Exception e) {
            ;
        }
    }

    public static void cacheExternalStoragePath(Context context) {
        // Runs the full search once and stores the result. Later getExternalStoragePath calls
        // return this value, even an empty one, without searching again.
        externalStoragePath = findExternalSdCardPath(context);

    }

    public static void setExternalStoragePath(Context context, String path) {
        // Overrides the cache directly. Passing null makes getExternalStoragePath search again on
        // each call.
        externalStoragePath = path;
    }

    public static int getGmsVersionCode(Context context) {
        // Stays 0 when the Google Play services package is not installed.
        int gmsVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    "com.google.android.gms", 0);
            gmsVersionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("LaunchUtils", " Google Play Services not installed!");
        }

        return gmsVersionCode;
    }

    public static boolean showErrorIfKnown(Context context, FailureResult failure) {
        // Shows the generic action-failed dialog only for the listed error codes and returns true
        // when it does. Unlisted codes return false so the caller can handle them. A null context
        // returns true without showing anything, and failure is not read on that path.
        boolean showResult = false;
        if (context == null) {
            showResult = true;
        } else {
            String errorCode = failure.getErrorCode();
            if ("AD1308".equals(errorCode)
                    || "AD1318".equals(errorCode)
                    || "AD9999".equals(errorCode)
                    || "LY7013".equals(errorCode)
                    || "LY7017".equals(errorCode)
                    || "AD1319".equals(errorCode)
                    || "AD8241".equals(errorCode)) {
                showResult = true;
                showErrorDialog(context, context.getString(StringResources.title_action_failed),
                        failure.getErrorDetail(), 0, errorCode, failure.toString());
            }
        }
        return showResult;
    }

    public static void openManageStorage(Activity context) {
        // Started through startIntent, so the manage-storage action resolves only within this
        // app's package.
        Intent intent = new Intent("com.lorvoro.library.MANAGE_STORAGE");
        startIntent(context, intent);
    }

}
