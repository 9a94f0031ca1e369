/*
 * Static helpers for library screens. They size grids (columns, rows, column width, side margin)
 * from the screen size or from integer resources, map library sections, shelf filters and sort
 * orders to view enums, choose the effective view type, and start cloud syncs. gridColumns and
 * getLibraryMargin depend on getScreenWidth, which returns null when the context is not an
 * attached activity and the app is not in multi-window mode. In that case those callers fall back
 * to resources or to the raw display size.
 */
package app.library.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.CloudHandler;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.cloud.sync.SyncPrefs;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.IntentUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.app.BaseAppCompatActivity;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.lib.library.LibrarySection;
import com.lorvoro.lib.library.LibraryViewType;
import com.lorvoro.lib.library.SortOrder;
import com.lorvoro.productview.ProductView2;

import app.cloud.SyncHost;
import app.resources4.DimensionIds;
import app.resources4.IntegerRes;

import app.library.LibraryViewModel2;

public abstract class LibraryUtils {

    /**
     * Splits the usable width evenly among numColumns, after subtracting padding and the gaps
     * between columns. Example: width 1080, padding 16 on each side, margin 8 and 3 columns give
     * (1080 - 32 - 16) / 3 = 344; integer division drops any remainder.
     */
    public static int columnWidth(Context context, ViewGroup grid, int numColumns, int orientation, int margin) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display defaultDisplay = windowManager.getDefaultDisplay();
        Point point = new Point();
        defaultDisplay.getSize(point);
        
        // Before layout the grid reports 0 width and height, so the default display size is used
        // instead.
        int width = grid.getWidth()>0 ? grid.getWidth() :point.x;
        int height = grid.getHeight()>0 ? grid.getHeight() :point.y;
        
        
        // Orientation 1 is Configuration.ORIENTATION_PORTRAIT and uses the width. Any other
        // orientation uses the longer side of the two.
        return orientation == 1 ? ((width - grid.getPaddingLeft()) - grid.getPaddingRight() - margin * (numColumns - 1)) / numColumns :
                ((Math.max(width, height) - grid.getPaddingLeft()) - grid.getPaddingRight() - margin * (numColumns - 1)) / numColumns;
    }

    /**
     * @return The number of columns to display in the given view.
     */
    public static int gridColumns(Context context,LibraryViewType translateNookViewType, LibrarySection librarySection, boolean shelvesEnabled) {
        int resId;
        try {
            if (translateNookViewType == LibraryViewType.GRID) {
                // The width is in dp. Below 360 gives 2 columns, below 600 gives 3, below 900
                // gives 4, and anything wider gives 5; for example, 411 dp gives 3.
                Integer screenWidth = LibraryUtils.getScreenWidth(context, true);
                if (null != screenWidth) {
                    if(screenWidth.intValue() < 360)
                    {
                        return 2;
                    }
                    else
                    {
                        if(screenWidth.intValue() < 600)
                        {
                           return 3;
                        }
                        else
                        {
                            if(screenWidth.intValue() < 900)
                            {
                                return 4;
                            }
                            else
                            {
                                return 5;
                            }
                        }
                    }
                } else {
                    // The width is unknown here, so the column count comes from resources, with a
                    // separate value for the shelves section.
                    if (librarySection == LibrarySection.MY_SHELVES) {
                        resId = IntegerRes.grid_num_columns_shelves;
                    } else {
                        resId = IntegerRes.grid_num_columns;
                    }
                }
            }else if(translateNookViewType == LibraryViewType.MOSAIC) {
                resId = IntegerRes.mosaic_num_columns;
            }
             else if (translateNookViewType == LibraryViewType.LIST_WITHOUT_COVER) {
                resId = IntegerRes.linear_author_sort_num_columns;
            } else if (librarySection != LibrarySection.MY_SHELVES || shelvesEnabled) {
                resId = IntegerRes.linear_num_columns;
            } else {
                resId = IntegerRes.linear_shelves_num_columns;
            }
            return context.getResources().getInteger(resId);
        } catch (Resources.NotFoundException e) {
            Log.w("LibraryUtils", "Error! Can't get grid view columns.");
            // A missing resource yields 1 rather than 0, which keeps divisions by the column
            // count, such as the one in columnWidth, defined.
            return 1;
        }
    }

    /**
     * @return The number of rows to display in the given view.
     */
   public static int gridRows(Context context, LibraryViewType translateNookViewType, LibrarySection librarySection, boolean shelvesEnabled) {
        int resId;
        try {
            // MOSAIC has no branch of its own here, so it falls through to the linear row counts.
            if (translateNookViewType == LibraryViewType.GRID) {
                resId = IntegerRes.grid_num_rows;
            }  else if (translateNookViewType == LibraryViewType.LIST_WITHOUT_COVER) {
                resId = IntegerRes.linear_author_sort_num_rows;
            } else if (librarySection != LibrarySection.MY_SHELVES || shelvesEnabled) {
                resId = IntegerRes.linear_num_rows;
            } else {
                resId = IntegerRes.linear_shelves_num_rows;
            }
            return context.getResources().getInteger(resId);
        } catch (Resources.NotFoundException e) {
            Log.w("LibraryUtils", "Error! Can't get grid view rows.");
            return 1;
        }
    }

    public static int defaultColumns() {
        // With EPD enabled the defaults are 2 columns and 0 rows; otherwise they are 3 columns and
        // 1 row.
        return EpdUtils.isEnabled() ? 2 : 3;
    }

    public static int defaultRows() {
        return EpdUtils.isEnabled() ? 0 : 1;
    }

    /**
     * Picks the height from one of three sources. A context that is not an attached activity gets
     * null unless it is in multi-window mode, in which case resource display metrics are used. A
     * ready activity uses its window's display metrics, and an attached but not yet ready activity
     * uses its view rect. With dips set, pixels are divided by density and truncated; for example,
     * 1920 px at 2.625 gives 731.
     */
    public static Integer getScreenHeight(Context context, boolean dips) {
        BaseAppCompatActivity unwrap = context instanceof BaseAppCompatActivity ? (BaseAppCompatActivity) context : null;
        if (unwrap == null || !unwrap.isAttached()) {
            if (!DeviceUtils.isInAndroidMultiWindow(context)) {
                return null;
            }
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return Integer.valueOf(dips ? (int) (((float) displayMetrics.heightPixels) / displayMetrics.density) : displayMetrics.heightPixels);
        } else if (unwrap.isReady()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            unwrap.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return dips ? (int) (displayMetrics.heightPixels / displayMetrics.density) : displayMetrics.heightPixels;
        } else {
            return dips ? (int) (unwrap.getViewRect().height() / context.getResources().getDisplayMetrics().density) : unwrap.getViewRect().height();
        }
    }

    /**
     * Follows the same three-way choice as getScreenHeight, but for width. Example: 1080 px at
     * density 2.625 gives 411 dp.
     */
    public static Integer getScreenWidth(Context context, boolean dips) {
        BaseAppCompatActivity unwrap = context instanceof BaseAppCompatActivity ? (BaseAppCompatActivity) context : null;
        if (unwrap == null || !unwrap.isAttached()) {
            if (!DeviceUtils.isInAndroidMultiWindow(context)) {
                return null;
            }
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            return Integer.valueOf(dips ? (int) (((float) displayMetrics.widthPixels) / displayMetrics.density) : displayMetrics.widthPixels);
        } else if (unwrap.isReady()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            unwrap.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return dips ? (int) (displayMetrics.widthPixels / displayMetrics.density) : displayMetrics.widthPixels;
        } else {
            return dips ? (int) (unwrap.getViewRect().width() / context.getResources().getDisplayMetrics().density) : unwrap.getViewRect().width();
        }
    }


    /**
     * Returns the product mix that corresponds to the given library section
     */
    public static ProductView2.ProductMix toProductViewFilter(LibrarySection librarySection) {
        // Every section other than the four listed, including null, maps to MIXED.
        ProductView2.ProductMix pm;
        if (librarySection == LibrarySection.BOOKS) {
            pm = ProductView2.ProductMix.BOOKS_ONLY;
        } else if (librarySection == LibrarySection.AUDIOBOOKS) {
            pm = ProductView2.ProductMix.AUDIOBOOKS_ONLY;
        } else if (librarySection == LibrarySection.MAGAZINES) {
            pm = ProductView2.ProductMix.MAGAZINES_ONLY;
        } else if (librarySection == LibrarySection.NEWSPAPERS) {
            pm = ProductView2.ProductMix.NEWSPAPERS_ONLY;
        } else {
            pm = ProductView2.ProductMix.MIXED;
        }

        return pm;
    }

    /**
     * Returns the margin to be used for the library slide over based on the screen dimensions
     */
    public static int getLibraryMargin(Context context) {
        // When the screen width is known and narrower than 1.3 times the primary fragment, half
        // the screen is returned. For example, with a primary width of 600, a 700 px screen (below
        // 780) gives 350. Otherwise the margin is the screen width minus the primary width, so a
        // 1200 px screen gives 600.
        int screenWidth;
        Integer sw = LibraryUtils.getScreenWidth(context, false);
        int primaryFragmentWidth = context.getResources().getDimensionPixelSize(DimensionIds.library_primary_fragment_width);
        if (sw != null) {
            screenWidth = sw;

            if (screenWidth < (primaryFragmentWidth * 1.3)) {
                return screenWidth / 2;
            }
        } else {
            int orientation = context.getResources().getConfiguration().orientation;
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);

            // With no activity width available, the display's shorter side is used in portrait and
            // its longer side otherwise.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                screenWidth = Math.min(size.x, size.y);
            } else {
                screenWidth = Math.max(size.x, size.y);
            }
        }

        return screenWidth - primaryFragmentWidth;
    }


    /**
     * The same number means different filters depending on the mode. With EPD, 1 means SHELVES;
     * without it, 0 means RECENT and 2 means SHELVES. Any other value in either mode means ALL.
     */
    public static LibraryViewModel2.ViewType toShelfFilter(int libraryShelfFilter) {
        if(EpdUtils.isEnabled()) {
            if(libraryShelfFilter == 1) {
                return LibraryViewModel2.ViewType.SHELVES;
            } else {
                return LibraryViewModel2.ViewType.ALL;
            }
        } else {
            if(libraryShelfFilter == 0) {
                return LibraryViewModel2.ViewType.RECENT;
            } else if(libraryShelfFilter == 2) {
                return LibraryViewModel2.ViewType.SHELVES;
            } else {
                return LibraryViewModel2.ViewType.ALL;
            }
        }
    }

    private static boolean isTextSort(SortOrder sortType) {
        if(sortType == SortOrder.TITLE || sortType == SortOrder.AUTHOR || sortType == SortOrder.TITLE_A_Z || sortType == SortOrder.TITLE_Z_A || sortType == SortOrder.AUTHOR_A_Z || sortType == SortOrder.AUTHOR_Z_A) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isCoverView(LibraryViewType viewType) {
        // MOSAIC is not counted as a cover view, so supportsTextSort is false for it.
        return viewType == LibraryViewType.LIST || viewType == LibraryViewType.LIST_WITHOUT_COVER || viewType == LibraryViewType.GRID;
    }

    public static boolean isListView(LibraryViewType viewType) {
        return viewType == LibraryViewType.LIST || viewType == LibraryViewType.LIST_WITHOUT_COVER;
    }

    public static boolean isAuthorSort(SortOrder sortType) {
        return sortType == SortOrder.AUTHOR || sortType == SortOrder.AUTHOR_A_Z || sortType == SortOrder.AUTHOR_Z_A;
    }

    public static boolean isTitleSort(SortOrder sortType) {
        return sortType == SortOrder.TITLE || sortType == SortOrder.TITLE_A_Z || sortType == SortOrder.TITLE_Z_A;
    }

    /**
     * A list type stays a list. It becomes LIST_WITHOUT_COVER only for plain AUTHOR order (not
     * AUTHOR_A_Z or AUTHOR_Z_A) with the ALL filter and author stacks enabled. Any other incoming
     * type is replaced: MOSAIC unless classic grid or EPD is enabled, in which case GRID.
     */
    public static LibraryViewType resolveViewType(LibraryViewType mViewType, SortOrder mSortOrder, LibraryViewModel2.ViewType getShelfFilter) {
        if(isListView(mViewType)) {
            if(SortOrder.AUTHOR.equals(mSortOrder) &&
                    LibraryViewModel2.ViewType.ALL.equals(getShelfFilter) &&
                    NookSystemUtils.isLibraryAuthorStacksEnabled(NookApplication.getContext())) {
                return LibraryViewType.LIST_WITHOUT_COVER;
            } else {
                return LibraryViewType.LIST;
            }
        }

        if(!NookSystemUtils.isClassicGridEnabled(NookApplication.getContext()) && !EpdUtils.isEnabled()) {
            return LibraryViewType.MOSAIC;
        } else {
            return LibraryViewType.GRID;
        }
    }

    public static void syncOnAppInit() {
        // Skips the app-started sync while the initial cloud sync is still pending, as the log
        // message says.
        if (SyncPrefs.isInitialCloudSync(NookApplication.getContext())) {
            Log.d("LibraryUtils", "onAppInitiatedSync: initial sync is not completed yet.");
            return;
        }

        Log.d("LibraryUtils", "onAppInitiatedSync: sending ACTION_BN_DO_SYNC");
        CloudHandler.triggerAppSync(NookApplication.getContext(), SyncHost.DEFAULT);
    }

    /**
     * When offline, the connection error dialog is shown. When a sync is already running, nothing
     * new is started. The sideload scan broadcast is sent after either branch. Any exception is
     * logged and swallowed, so callers never see a failure.
     */
    public static void syncOnUserRequest(Context context, boolean isSyncRunning) {
        try {
            Log.d("LibraryUtils", "onUserInitiatedSync: sending ACTION_BN_DO_SYNC  isSyncRunning : " + isSyncRunning);

            if (NookSystemUtils.isNetworkConnected()) {
                if (!isSyncRunning) {
                    // Passes along whether the initial cloud sync is still pending.
                    CloudHandler.triggerUserInitiatedSync(context, SyncPrefs.isInitialCloudSync(context));
                } else {
                    Log.d("LibraryUtils", "Sync is already running. Skip it");
                }
            } else {
                NookSystemUtils.showConnectErrorDialog(context);
            }

            IntentUtils.sendBroadcast(NookApplication.getContext(), new Intent("com.bn.nook.intent.FORCE_SCAN_SIDELOAD_CONTENT"));

        } catch (Exception e) {
            Log.d("LibraryUtils", "Failed to launch Sync", e);
        }
    }

    /**
     * True only for LIST, LIST_WITHOUT_COVER or GRID combined with any title or author sort order.
     */
    public static boolean supportsTextSort(LibraryViewType mViewType, SortOrder mSortOrder) {
        return LibraryUtils.isCoverView(mViewType) && LibraryUtils.isTextSort(mSortOrder);
    }
}
