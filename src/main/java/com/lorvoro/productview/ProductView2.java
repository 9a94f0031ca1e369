/*
 * Builds one product tile: a BoundingBoxView that draws the cover, plus text, rating, price,
 * progress and button views inflated from layouts picked by an integer launch type. Construction
 * runs initialize, which computes a SizeInfo through computeSizeInfo, adds the bounding box and
 * label layouts with RelativeLayout rules, and applies the outer size. Label and progress heights
 * are measured once per launch type and orientation and kept in static caches. Each bind undoes
 * the previous binding, binds one product or a stack to the bounding box, asks buildLabelMap which
 * ProductField gets which LabelSpec, and lets each LabelSpec fill its view. While attached,
 * download states and refresh pings arrive through registered listeners, and touches can drive a
 * scale animation on the cover.
 */
package com.lorvoro.productview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import app.annotations2.AnnotationsCountCache;

import com.bn.gpb.productinfo.v2.ProductInfo;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.widget.EllipsizeTextView;
import com.bn.nook.widget.RatingStarsDrawable;
import com.bn.nook.widget.TriBox;
import com.bn.nook.widget.purchase.PurchaseFlowButton;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.library.common.dao.LibraryDao;

import nook.data.DownloadState;
import nook.data.SelectionListener;
import files.FileTypes;
import app.cursor.PurchaseDownloadInstallManager;
import app.resources5.BoolIds;
import app.resources5.ColorRes;
import app.resources5.Dimens;
import resources.DrawableRes;
import app.resources5.IntegerIds;
import app.resources5.LayoutRes;
import app.resources5.StringResources;
import app.resources5.StyleableIds;
import app.resources5.ViewIds;
import style.NookStyle;
import android.text.style.ImageSpan;
import app.support.SubscriptionUtil;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TimeZone;

/**
 * Renders a product cover inside a {@link BoundingBoxView} together with the
 * text labels that belong to the chosen launch (layout) type. Labels are
 * identified by a {@link ProductField} and filled by a {@link LabelSpec}.
 */
public class ProductView2 extends RelativeLayout implements ProductItemView {
    /**
     * Pinger singleton fetched on the first attach of any instance and then shared by all of them;
     * each attached view registers refreshCallback on it and removes it again on detach.
     */
    private static Pinger pinger;
    /**
     * Currency formatter shared by every instance and every LabelSpec. getFormattedPriceString
     * creates it lazily with the US locale and changes its currency in place, so a change made for
     * one product applies to every later format call.
     */
    private static NumberFormat priceFormat;
    /**
     * Currency code last applied to priceFormat; each incoming code is compared against it so
     * setCurrency runs only when the code actually changes.
     */
    private static String currencyCode;
    /**
     * Shared manager that reports download and purchase states to dataListener; registration
     * happens in onAttachedToWindow.
     */
    private static final PurchaseDownloadInstallManager installManager = PurchaseDownloadInstallManager.getInstance();
    /**
     * Grid item widths keyed by "launchType.orientation", for example "3.1". Nothing removes
     * entries, so the width computed the first time for a key is reused by every later instance
     * with the same key.
     */
    private static HashMap<String, Integer> gridWidthCache = new HashMap<>();
    /**
     * Measured label heights under the key suffix ".0" and reading progress heights under ".1",
     * both after the "launchType.orientation" prefix, so the two kinds share one map without
     * colliding.
     */
    private static HashMap<String, Integer> sizeCache = new HashMap<>();
    // Cached typefaces for perf improvement
    private static Typeface sLatoTypeface = null;
    /**
     * Loaded once by initialize and reused by all instances; LabelSpec reads it through
     * getLatoSemiboldTypeface.
     */
    private static Typeface sLatoSemiboldTypeface = null;
    /**
     * Ratio of cover height to cover width used by computeSizeInfo for every mix that has no ratio
     * of its own. It is static and rewritten by each initialize call, so the most recently
     * constructed view decides the value later size computations see. Example: a 200 px wide cover
     * at 1.5 is 300 px high.
     */
    public static float textScale = 1.5f;
    /**
     * Cached hlist item width where 0 means not yet computed; once set it is returned unchanged
     * for every context and orientation.
     */
    private static int hlistItemWidth = 0;
    /**
     * Parent handed in by the code constructors; only used to choose a LayoutParams class while
     * this view has none. It is null for the XML constructor.
     */
    private ViewGroup parentGroup;
    /**
     * Integer layout selector that drives sizing, the inflated layouts, the label map and several
     * LabelSpec branches; it is fixed after initialize.
     */
    private int launchType;
    /**
     * Gravity handed to the bounding box on every bind, chosen per launch type in initialize.
     */
    private int gravity;
    /**
     * Dimensions computed once in initialize and passed to each bind of the bounding box.
     */
    private SizeInfo sizeInfo;
    /**
     * Badge of the current binding. It is null before the first bind and after resetBinding, and
     * resetBinding uses it to decide whether there is anything to undo.
     */
    private BadgeInfo badgeInfo;
    private BoundingBoxView boundingBox;
    /**
     * Selection checkbox; it either belongs to the bounding box or is inflated into this view for
     * launch types 6, 8, 17 and 18, see setCheckboxEnabled.
     */
    private TriBox checkBox;
    /**
     * Outer size last requested through updateLayoutSize, kept so onAttachedToWindow can apply it
     * again once layout params exist.
     */
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Recreated by each bind that has a bounding box; its updates scale the cover down and its
     * reverse run scales it back.
     */
    private ValueAnimator pressAnimator;
    /**
     * True from a started press until it is reversed or cancelled; with
     * continueBoundingBoxAnimation it lets a release that arrives mid-press wait for the press to
     * finish.
     */
    private boolean boundingBoxAnimationStarted;
    private boolean continueBoundingBoxAnimation;
    /**
     * False after initialize in every branch; only setEnablePressAnimation can turn it on.
     */
    private boolean pressAnimationEnabled;
    private ProductMix productMix;
    /**
     * Views per label field; a view missing from the layout is stored as null so the lookup is not
     * repeated on later binds.
     */
    private final EnumMap<ProductField, View> labelViews = new EnumMap<>(ProductField.class);
    /**
     * Computed once in initialize from launch type, mix, sort order and alwaysShowLabel; later
     * setter calls do not recompute it or change the inflated layouts.
     */
    private boolean showLabel = true;
    /**
     * True only for launch types 1, 2, 14, 15 and 16, fixed in initialize.
     */
    private boolean showReadingProgress = false;
    /**
     * Created during field initialization, before any constructor body, so it is null when the
     * constructing thread has no Looper; ANNOTATION_COUNT then posts through the view itself.
     */
    private final Handler uiHandler = createUiHandler();
    /**
     * Fields the current bind filled; resetBinding hides each of them and empties the set.
     */
    private EnumSet<ProductField> populatedLabels = EnumSet.noneOf(ProductField.class);
    /**
     * Set by bind when the product reports needsRefresh; only then do Pinger callbacks redraw the
     * bounding box.
     */
    private boolean boundingBoxNeedsInvalidate = false;
    /**
     * Views by ID. Unlike labelViews a stored null is looked up again on the next call, so a view
     * inflated later, such as the list checkbox, is still found.
     */
    private final HashMap<Integer, View> viewCache = new HashMap<>();
    /**
     * Product type taken from the first product's format when bind receives a sample series that
     * is not a shelf; buildLabelMap uses it to choose author, publisher or progress labels for
     * STACK.
     */
    private ProductType stackProductType = null;
    /**
     * Read only by shouldShowLabel, which runs during initialize.
     */
    private boolean alwaysShowLabel = false;
    /**
     * Set by constructors before initialize; keeps labels for launch type 1 under author sort and
     * for launch type 2 in any sort.
     */
    private boolean libraryMode = false;
    /**
     * Appended after a comma to the content description when it is not empty.
     */
    private String recentSectionText = "";
    /**
     * Off by default; when on, each non-flinging bind rebuilds the content description.
     */
    private boolean contentDescriptionEnabled = false;
    /**
     * Makes LOCKER_INFO show a single price for the product's own format instead of ebook and
     * audiobook prices side by side.
     */
    private boolean wishList = false;
    /**
     * WRAP_CONTENT until computeSizeInfo measures the label block; initialize applies it to the
     * label container for launch types 1 to 5 and 19, and resetBinding puts the field back to
     * WRAP_CONTENT.
     */
    private int labelHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * Height given to the reading progress container; computeSizeInfo sets it before initialize
     * lays out that container.
     */
    private int readingProgressHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Forwards install manager callbacks to this view. A count change refreshes the progress drawn
     * by the bounding box; state updates and state events both go through onDownloadStateChanged.
     */
    private final SelectionListener dataListener = new SelectionListener() {
        @Override
        public void onCountChanged(String path, int count) {
            if (getBoundingBox(ProductView2.this) != null) {
                getBoundingBox(ProductView2.this).refreshDownloadProgress();
            }
        }

        @Override
        public void onStateUpdate(String path, DownloadState state) {
            dispatchDownloadState(ProductView2.this, state);
        }

        @Override
        public void onStateEvent(String path, DownloadState state) {
            dispatchDownloadState(ProductView2.this, state);
        }
    };

    /**
     * Pinger callback registered while attached; it redraws the bounding box only when the bound
     * product asked for refresh.
     */
    private Pinger.PingCallback refreshCallback = () -> onDataRefreshed();
    /**
     * Pixel width or height held fixed by the FIX_ size modes; it stays 0 when a constructor
     * rejects the mode.
     */
    private int fixedSize;
    /**
     * Width and height for FIX_SIZE, set only by the XML constructor; only launch type 15 reads
     * it.
     */
    private Point fixedSizePoint;
    /**
     * Library sort order; with AUTHOR several launch types put author names in place of titles. It
     * must be set before initialize because shouldShowLabel and the static textScale read it.
     */
    private LibraryDao.SortOrder sortType;

    /**
     * XML inflation entry point; delegates with no default style attribute.
     */
    public ProductView2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Derives the size mode from the declared layout_width and layout_height. getLayoutDimension
     * returns pixels for sizes and -1 or -2 for MATCH_PARENT and WRAP_CONTENT, which is what the
     * branches below test.
     */
    public ProductView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, StyleableIds.ProductView2, 0, 0);
        int layoutType;
        SizeMode size;
        try {
            layoutType = array.getInteger(StyleableIds.ProductView2_layoutType, 0);
            int layoutSize = array.getInteger(StyleableIds.ProductView2_layoutSize, 0);
            int width = array.getLayoutDimension(StyleableIds.ProductView2_android_layout_width, "layout_width");
            int height = array.getLayoutDimension(StyleableIds.ProductView2_android_layout_height, "layout_height");
            // Example: a layout_width of 120dp with a WRAP_CONTENT height gives
            // FIX_WIDTH_DYNAMIC_HEIGHT and fixedSize equal to the pixel width.
            if (width > 0 && height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                size = SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT;
                fixedSize = width;
            } else if (height > 0 && (width == ViewGroup.LayoutParams.WRAP_CONTENT
                    || width == ViewGroup.LayoutParams.MATCH_PARENT)) {
                size = SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH;
                fixedSize = height;
            } else if (height > 0 && width > 0) {
                size = SizeMode.FIX_SIZE;
                fixedSizePoint = new Point(width, height);
            } else {
                // Without a usable fixed dimension the layoutSize attribute picks the mode: 1
                // gives SMALL, 2 gives MEDIUM, any other value LARGE.
                size = layoutSize != 1 ? layoutSize != 2 ? SizeMode.LARGE : SizeMode.MEDIUM : SizeMode.SMALL;
            }
        } finally {
            // The TypedArray is recycled even when reading an attribute throws.
            array.recycle();
        }
        // At this point an XML view has neither a parent reference nor layout params, so the size
        // cannot be applied yet; onAttachedToWindow applies it again.
        initialize(null, ProductMix.MIXED, layoutType, size);
    }

    public ProductView2(Context context, ViewGroup parent, ProductMix productMix, int launchType) {
        super(context);
        // The size mode comes from sizeForLayoutType, and sortType stays null.
        initialize(parent, productMix, launchType, sizeForLayoutType(launchType));
    }

    public ProductView2(Context context, ViewGroup parent, ProductMix productMix, int launchType, SizeMode size,
            LibraryDao.SortOrder sortType, boolean libraryMode) {
        super(context);
        // Both fields are stored before initialize because shouldShowLabel and the static
        // textScale depend on them.
        this.sortType = sortType;
        this.libraryMode = libraryMode;
        // computeSizeInfo has no branch for FIXED_HLIST_ITEM_COUNT; it is turned into
        // FIX_WIDTH_DYNAMIC_HEIGHT with the shared hlist item width as the fixed width.
        if (size == SizeMode.FIXED_HLIST_ITEM_COUNT) {
            Log.d("ProductView2", "fixed hlist item count case");
            fixedSize = getHlistItemWidth();
            initialize(parent, productMix, launchType, SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT);
        } else {
            initialize(parent, productMix, launchType, size);
        }
    }

    public ProductView2(Context context, ViewGroup parent, ProductMix productMix, int launchType, SizeMode size) {
        super(context);
        // Same conversion as the constructor above, but sortType stays null, so no author-sort
        // branch applies.
        if (size == SizeMode.FIXED_HLIST_ITEM_COUNT) {
            Log.d("ProductView2", "fixed hlist item count case");
            fixedSize = getHlistItemWidth();
            initialize(parent, productMix, launchType, SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT);
        } else {
            initialize(parent, productMix, launchType, size);
        }
    }

    public ProductView2(Context context, ViewGroup parent, ProductMix productMix, int launchType, SizeMode size,
            int fixedSize, LibraryDao.SortOrder sortType, boolean libraryMode) {
        super(context);
        this.sortType = sortType;
        this.libraryMode = libraryMode;
        // For any other mode fixedSize stays 0 and initialize still runs with the given mode.
        if (size != SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT && size != SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH
                && size != SizeMode.FIX_WIDTH_FIT_COVER) {
            Log.d("ProductView2", "Error!!! Only support FIX WIDTH DYNAMIC HEIGHT && FIX_HEIGHT DYNAMIC WIDTH");
        } else {
            this.fixedSize = fixedSize;
        }
        initialize(parent, productMix, launchType, size);
    }

    public ProductView2(Context context, ViewGroup parent, ProductMix productMix, int launchType, SizeMode size,
            int fixedSize) {
        super(context);
        // Same mode check as the constructor above, done through initWithFixedSize; sortType stays
        // null.
        initWithFixedSize(parent, productMix, launchType, size, fixedSize);
    }

    /**
     * Builds a 0-to-1 animator whose updates shrink the cover. Its listener resets the scale on
     * cancel and performs the deferred reverse when a release arrived while the press was still
     * running.
     */
    private ValueAnimator createPressAnimator(int duration) {
        Interpolator interpolator = new AccelerateInterpolator();
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setDuration(duration);
        animator.addUpdateListener(animation -> onPressAnimationUpdate(interpolator, animation));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                // Cancellation, from bind or setEnablePressAnimation, snaps the cover back to full
                // size and clears the started flag.
                setBoundingBoxAnimationStarted(ProductView2.this, false);
                getBoundingBox(ProductView2.this).setScaleX(1.0f);
                getBoundingBox(ProductView2.this).setScaleY(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("ProductView2",
                        "onAnimationEnd: mContinueBoundingBoxAnimation = "
                        + isContinueBoundingBoxAnimation(ProductView2.this)
                        + ", mBoundingBoxAnimationStarted = " + isBoundingBoxAnimationStarted(ProductView2.this));
                // startReleaseAnimation only sets the continue flag while the press runs;
                // reversing here completes that release. Both flags are cleared first, so when the
                // reverse run ends this branch does not trigger a second reverse.
                if (isContinueBoundingBoxAnimation(ProductView2.this)
                        && isBoundingBoxAnimationStarted(ProductView2.this)) {
                    setBoundingBoxAnimationStarted(ProductView2.this, false);
                    setContinueBoundingBoxAnimation(ProductView2.this, false);
                    getPressAnimator(ProductView2.this).reverse();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                Log.d("ProductView2", "onAnimationStart");
                ProductView2.this.invalidate();
            }
        });
        return animator;
    }

    /**
     * Runs as a field initializer before the constructor body. new Handler() attaches to the
     * current thread's Looper and fails without one, hence the null return.
     */
    private Handler createUiHandler() {
        if (Looper.myLooper() == null) {
            return null;
        }
        return new Handler();
    }

    /**
     * A stored null counts as absent, so the lookup repeats until the view exists.
     */
    private View findCachedView(Integer key) {
        View result = viewCache.get(key);
        if (result == null) {
            result = findViewById(key);
            viewCache.put(key, result);
        }
        return result;
    }

    /**
     * Launch types 1, 2, 3, 9, 10, 11, 19 and 20 map to LARGE and every other value to SMALL.
     */
    public static SizeMode sizeForLayoutType(int type) {
        SizeMode result = SizeMode.SMALL;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 9:
            case 10:
            case 11:
            case 19:
            case 20:
                result = SizeMode.LARGE;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Item width for the column-based launch types: screen width divided by the column count plus
     * a half, capped by pv_grid_max_width and cached per launch type and orientation. Example: a
     * 1080 px screen with 3 columns gives 1080 / 3.5 = 308 px before the cap.
     */
    private int getGridItemWidth(int launchType) {
        String key = buildSizeKey(launchType, getResources().getConfiguration().orientation);
        Log.d("ProductView2", "getGridItemWidth: grid item key is " + key);

        if (gridWidthCache.containsKey(key)) {
            return gridWidthCache.get(key);
        }

        // Column count used when the resource lookup throws NotFoundException.
        int columns = 3;
        try {
            // Launch types 3 and 19 read product_view_2_grid_num_columns; all others read
            // default_grid_num_columns.
            columns = getContext().getResources().getInteger(
                    launchType != 3 && launchType != 19 ? IntegerIds.default_grid_num_columns
                            : IntegerIds.product_view_2_grid_num_columns);
        } catch (Resources.NotFoundException ex) {
        }
        int gridWidth = Math.min((int) (getScreenWidth() / (columns + 0.5f)),
                getResources().getDimensionPixelSize(Dimens.pv_grid_max_width));

        Log.d("ProductView2", "gridItemWidth:" + gridWidth);

        gridWidthCache.put(key, gridWidth);
        return gridWidth;
    }

    /**
     * Returns the longer or the shorter display side depending on
     * use_max_screen_width_as_hlist_base_width, so the result does not change with orientation.
     * Example: a 1080x1920 display gives 1920 or 1080.
     */
    public static int computeHListBaseWidth(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getMetrics(metrics);

        return context.getResources().getBoolean(BoolIds.use_max_screen_width_as_hlist_base_width)
                ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Example: launch type 3 in orientation 2 gives the key "3.2".
     */
    private String buildSizeKey(int launchType, int orientation) {
        return launchType + "." + orientation;
    }

    /**
     * Width of an hlist item: the base width divided by the configured item
     * count (3.5 by default), capped by the maximum hlist width.
     */
    public static int computeHlistItemWidth(Context context) {
        // Computed only while the static value is 0; afterwards every caller gets the first
        // result, whatever its context.
        if (hlistItemWidth == 0) {
            float hlistItemCount = 3.5f;
            try {
                TypedValue hlistItemCountValue = new TypedValue();
                // Reads a float resource value; any failure keeps the 3.5 default.
                context.getResources().getValue(Dimens.pv_hlist_item_count, hlistItemCountValue, true);
                hlistItemCount = hlistItemCountValue.getFloat();
            } catch (Exception e) {
            }
            // Example: a base width of 1920 / 3.5 gives 548 px, which is then capped by
            // pv_hlist_max_width.
            hlistItemWidth = (int) (computeHListBaseWidth(context) / hlistItemCount);
            int hlistItemWidthMax = context.getResources().getDimensionPixelSize(Dimens.pv_hlist_max_width);
            hlistItemWidth = Math.min(hlistItemWidth, hlistItemWidthMax);
        }
        return hlistItemWidth;
    }

    /**
     * Maps each label field to the spec that fills it, depending on the
     * launch type and the product type.
     */
    private LabelMap buildLabelMap(ProductType productType) {
        LabelMap labels = new LabelMap();

        // An empty map leaves bind with no label to populate.
        if (productType == null) {
            return labels;
        }

        // Launch types 1, 2 and 4 honour showLabel for text labels; for 1 and 2 the progress entry
        // depends separately on showReadingProgress.
        if (launchType == 1) {
            if (showLabel) {
                switch (productType) {
                    case BOOK:
                    case DOC:
                    case AUDIOBOOK:
                        // Under author sort the primary label carries the author spec and no
                        // secondary label is set.
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            labels.put(ProductField.PRIMARY_2LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.MAIN_AUTHOR);
                        break;
                    case CATALOG:
                    case MAGAZINE:
                    case NEWSPAPER:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            labels.put(ProductField.PRIMARY_2LINE, LabelSpec.PUBLISHER);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.SUBSCRIPTION_TITLE);
                        labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                        break;
                    case MOVIE:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            labels.put(ProductField.PRIMARY_1LINE, LabelSpec.PUBLISHER);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE);
                        break;
                    case TV:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            labels.put(ProductField.PRIMARY_1LINE, LabelSpec.PUBLISHER);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.PROMPT_TV_SUBTITLE);
                        break;
                    case APP:
                    case PICTURE:
                    case STACK:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            // Stacks under author sort follow stackProductType: BOOK gets
                            // AUTHOR_LAST_NAME_AND_FIRST_NAME, TV and MOVIE get PUBLISHER, and
                            // anything else, including null, gets MAIN_AUTHOR.
                            if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                                if (stackProductType == ProductType.BOOK) {
                                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                                    break;
                                }
                                labels.put(ProductField.PRIMARY_2LINE, LabelSpec.MAIN_AUTHOR);
                                break;
                            }
                            labels.put(ProductField.PRIMARY_2LINE, LabelSpec.PUBLISHER);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        break;
                    case SHELF:
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        break;
                    default:
                        break;
                }
            }
            // Progress applies to book, document, audiobook, catalog, magazine and newspaper
            // types, and to stacks unless their first product is TV or MOVIE.
            if (showReadingProgress) {
                switch (productType) {
                    case STACK:
                        if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                            labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
                        }
                        break;
                    case BOOK:
                    case DOC:
                    case AUDIOBOOK:
                    case CATALOG:
                    case MAGAZINE:
                    case NEWSPAPER:
                        labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
                        break;
                    default:
                        break;
                }
            }
        } else if (launchType == 2) {
            if (showLabel) {
                switch (productType) {
                    case BOOK:
                    case DOC:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            labels.put(ProductField.PRIMARY_2LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        break;
                    // Without author sort an audiobook gets no text label on this launch type.
                    case AUDIOBOOK:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            labels.put(ProductField.PRIMARY_2LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                        }
                        break;
                    case CATALOG:
                    case MAGAZINE:
                    case NEWSPAPER:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            labels.put(ProductField.PRIMARY_2LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.COVER_ISSUE_DATE);
                        break;
                    case APP:
                    case PICTURE:
                    case STACK:
                        if (sortType == LibraryDao.SortOrder.AUTHOR) {
                            // Here a stack of BOOK is treated like other non-video stacks and gets
                            // MAIN_AUTHOR.
                            if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                                labels.put(ProductField.PRIMARY_2LINE, LabelSpec.MAIN_AUTHOR);
                                break;
                            }
                            labels.put(ProductField.PRIMARY_2LINE, LabelSpec.PUBLISHER);
                            break;
                        }
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        break;
                    case SHELF:
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        break;
                    default:
                        break;
                }
            }
            if (showReadingProgress) {
                switch (productType) {
                    case STACK:
                        if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                            labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
                        }
                        break;
                    case BOOK:
                    case DOC:
                    case AUDIOBOOK:
                    case CATALOG:
                    case MAGAZINE:
                    case NEWSPAPER:
                        labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
                        break;
                    default:
                        break;
                }
            }
        } else if (launchType == 3) {
            // Launch types 3, 8, 17 and 19 ignore showLabel. Unlisted product types clear the map,
            // which is still empty at that point.
            switch (productType) {
                case BOOK:
                    // BOOK and AUDIOBOOK differ only in the price label height,
                    // PRICE_INFO_TEXT_1LINE against PRICE_INFO_TEXT_2LINE.
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING_PRE_ORDER);
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.LOCKER_INFO);
                    break;
                case AUDIOBOOK:
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING_PRE_ORDER);
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.PRICE_INFO_TEXT_2LINE, LabelSpec.LOCKER_INFO);
                    break;
                case CATALOG:
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    break;
                case MAGAZINE:
                case NEWSPAPER:
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING);
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.FORMATTED_SUBSCRIPTION_PRICE);
                    break;
                case APP:
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING_PRE_ORDER);
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    break;
                default:
                    labels.clear();
                    break;
            }
        } else if (launchType == 8 || launchType == 17) {
            switch (productType) {
                case BOOK:
                    // Rating entries are left out when EpdUtils.isEnabled() is true.
                    if (!EpdUtils.isEnabled()) {
                        labels.put(ProductField.RATING_5STARS, LabelSpec.RATING_PRE_ORDER);
                    }
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.LOCKER_INFO);
                    break;
                case AUDIOBOOK:
                    if (!EpdUtils.isEnabled()) {
                        labels.put(ProductField.RATING_5STARS, LabelSpec.RATING_PRE_ORDER);
                    }
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.SECONDARY_B_1LINE, LabelSpec.NARRATOR);
                    labels.put(ProductField.PRICE_INFO_TEXT_2LINE, LabelSpec.LOCKER_INFO);
                    break;
                case CATALOG:
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    break;
                case MAGAZINE:
                case NEWSPAPER:
                    if (!EpdUtils.isEnabled()) {
                        labels.put(ProductField.RATING_5STARS, LabelSpec.RATING);
                    }
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.FORMATTED_SUBSCRIPTION_PRICE);
                    break;
                case APP:
                    if (!EpdUtils.isEnabled()) {
                        labels.put(ProductField.RATING_5STARS, LabelSpec.RATING);
                    }
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    break;
                default:
                    labels.clear();
                    break;
            }
        } else if (launchType == 19) {
            switch (productType) {
                case BOOK:
                case AUDIOBOOK:
                    // On EpdUtils.isModel1300() titles get three lines instead of two;
                    // computeLabelHeight makes the same choice when measuring launch types 3 and
                    // 19.
                    if (EpdUtils.isModel1300()) {
                        labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    } else {
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    }
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.LOCKER_INFO);
                    break;
                case CATALOG:
                    if (EpdUtils.isModel1300()) {
                        labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                        break;
                    }
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    break;
                case MAGAZINE:
                case NEWSPAPER:
                    if (EpdUtils.isModel1300()) {
                        labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    } else {
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    }
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.FORMATTED_SUBSCRIPTION_PRICE);
                    break;
                case APP:
                    if (EpdUtils.isModel1300()) {
                        labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    } else {
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    }
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    break;
                default:
                    labels.clear();
                    break;
            }
        } else if (launchType == 4) {
            // Launch type 4 fills labels only when showLabel is true; MOVIE and TV add a second
            // line, most other types show the title alone.
            if (showLabel) {
                switch (productType) {
                    case BOOK:
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                        break;
                    case DOC:
                    case CATALOG:
                    case MAGAZINE:
                    case NEWSPAPER:
                    case APP:
                    case PICTURE:
                    case STACK:
                    case SHELF:
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        break;
                    case MOVIE:
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                        break;
                    case TV:
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PROMPT_TV_SUBTITLE);
                        break;
                    default:
                        break;
                }
            }
        } else if (launchType == 5) {
            // The purchase button is added only on EPD; computeLabelHeight measures it only in
            // that case as well.
            if (EpdUtils.isEnabled()) {
                labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
            }
            switch (productType) {
                case BOOK:
                case AUDIOBOOK:
                case APP:
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.PRICE);
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING_PRE_ORDER);
                    // AUDIOBOOK_TV yields an empty, and so invisible, label unless the product is
                    // an audiobook that is not playable.
                    labels.put(ProductField.AUDIOBOOK_TEXT, LabelSpec.AUDIOBOOK_TV);
                    break;
                case CATALOG:
                case MAGAZINE:
                case NEWSPAPER:
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING_PRE_ORDER);
                    labels.put(ProductField.PRICE_INFO_TEXT_1LINE, LabelSpec.FORMATTED_SUBSCRIPTION_PRICE);
                    break;
                case MOVIE:
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE);
                    break;
                case TV:
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PROMPT_TV_SUBTITLE);
                    break;
                default:
                    break;
            }
        } else if (launchType == 6 || launchType == 16) {
            // Launch types 6 and 16 get the annotation count for every product type and do not
            // consult showLabel.
            labels.put(ProductField.ANNOTATION_COUNT, LabelSpec.ANNOTATION_COUNT);
            switch (productType) {
                case BOOK:
                case DOC:
                    // Author sort moves the author to the one-line primary label and the title to
                    // the two-line secondary label.
                    if (sortType == LibraryDao.SortOrder.AUTHOR) {
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                        labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.TITLE);
                        break;
                    }
                    // The title takes two lines on EPD and three elsewhere.
                    if (EpdUtils.isEnabled()) {
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    } else {
                        labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    }
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.MAIN_AUTHOR);
                    break;
                case AUDIOBOOK:
                    if (sortType == LibraryDao.SortOrder.AUTHOR) {
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                        labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.TITLE);
                    } else {
                        labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                        labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.MAIN_AUTHOR);
                    }
                    // The narrator line is added in both sort orders.
                    labels.put(ProductField.SECONDARY_B_1LINE, LabelSpec.NARRATOR);
                    break;
                case CATALOG:
                case NEWSPAPER:
                    if (sortType == LibraryDao.SortOrder.AUTHOR) {
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                        labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.TITLE);
                        break;
                    }
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.SUBSCRIPTION_TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.MAIN_AUTHOR);
                    labels.put(ProductField.SECONDARY_B_1LINE, LabelSpec.LIST_PUBLISH_DATE);
                    break;
                case MAGAZINE:
                    if (sortType == LibraryDao.SortOrder.AUTHOR) {
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                        labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.TITLE);
                        break;
                    }
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.SUBSCRIPTION_TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.MAIN_AUTHOR);
                    labels.put(ProductField.SECONDARY_B_1LINE, LabelSpec.COVER_ISSUE_DATE);
                    break;
                case MOVIE:
                    labels.put(ProductField.PRIMARY_4LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    break;
                case TV:
                    labels.put(ProductField.PRIMARY_4LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PROMPT_TV_SUBTITLE);
                    break;
                case APP:
                    labels.put(ProductField.PRIMARY_4LINE, LabelSpec.TITLE);
                    break;
                case STACK:
                    // Under author sort the author, or the publisher for TV and MOVIE stacks, goes
                    // on top and STACK_TITLE_WITH_COUNTS below it.
                    if (sortType == LibraryDao.SortOrder.AUTHOR) {
                        if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                            labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                        } else {
                            labels.put(ProductField.PRIMARY_1LINE, LabelSpec.PUBLISHER);
                        }
                        labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.STACK_TITLE_WITH_COUNTS);
                        break;
                    }
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE);
                    if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                        labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.MAIN_AUTHOR);
                        break;
                    }
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    break;
                case SHELF:
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    break;
                default:
                    break;
            }
            if (showReadingProgress) {
                switch (productType) {
                    case STACK:
                        if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                            labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
                        }
                        break;
                    case BOOK:
                    case DOC:
                    case AUDIOBOOK:
                    case CATALOG:
                    case MAGAZINE:
                    case NEWSPAPER:
                        labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
                        break;
                    default:
                        break;
                }
            }
        } else if (launchType == 12) {
            // Launch type 12 adds the purchase button for every product type, including types that
            // get no text labels.
            labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
            switch (productType) {
                case BOOK:
                    labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING);
                    break;
                case CATALOG:
                case MAGAZINE:
                case NEWSPAPER:
                    labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    break;
                case MOVIE:
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    break;
                case TV:
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.PROMPT_TV_SUBTITLE_LONG);
                    break;
                case APP:
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING);
                    break;
                default:
                    break;
            }
        } else if (launchType == 20) {
            // Launch type 20 fills labels only for audiobooks; every other type gets an empty map.
            if (productType == ProductType.AUDIOBOOK) {
                labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PURCHASE_AUTHOR);
                labels.put(ProductField.SECONDARY_B_1LINE, LabelSpec.PURCHASE_NARRATOR);
                labels.put(ProductField.THIRD_2LINE, LabelSpec.AUDIOBOOK);
            }
        } else if (launchType == 9) {
            // Launch type 9 adds the purchase button only for the listed types; unlisted types get
            // nothing.
            switch (productType) {
                case BOOK:
                case DOC:
                    labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
                    labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING);
                    break;
                case CATALOG:
                    labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
                    labels.put(ProductField.PRIMARY_3LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    break;
                case MAGAZINE:
                case NEWSPAPER:
                    labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    labels.put(ProductField.THIRD_2LINE, LabelSpec.FREE_TRAIL_SUBSCRIPTION);
                    labels.put(ProductField.FOURTH_3LINE, LabelSpec.SUBSCRIPTION_DESCRIPTION);
                    break;
                case MOVIE:
                    labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    break;
                case TV:
                    labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.PROMPT_TV_SUBTITLE_LONG);
                    break;
                case APP:
                    labels.put(ProductField.PURCHASE_FLOW_BUTTON, LabelSpec.PRODUCT_FOR_PURCHASE);
                    labels.put(ProductField.PRIMARY_2LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.AUTHOR);
                    labels.put(ProductField.RATING_5STARS, LabelSpec.RATING);
                    break;
                default:
                    break;
            }
        } else if (launchType == 15) {
            // Launch types 14 and 15 carry only the progress bar and skip the showReadingProgress
            // check.
            labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
        } else if (launchType == 14) {
            labels.put(ProductField.PROGRESS_BAR, LabelSpec.PROGRESS_BAR_LAYOUT);
        } else if (launchType == 18) {
            // Launch type 18 puts the author first for book, document and periodical types, while
            // MOVIE, TV and APP use other orders.
            switch (productType) {
                case BOOK:
                case DOC:
                case CATALOG:
                case MAGAZINE:
                case NEWSPAPER:
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.TITLE);
                    break;
                case AUDIOBOOK:
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_B_1LINE, LabelSpec.AUDIOBOOK);
                    break;
                case MOVIE:
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PUBLISHER);
                    break;
                case TV:
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.PROMPT_TV_SUBTITLE);
                    break;
                case APP:
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.MAIN_AUTHOR);
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.TITLE);
                    break;
                case STACK:
                    if (stackProductType != ProductType.TV && stackProductType != ProductType.MOVIE) {
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.AUTHOR_LAST_NAME_AND_FIRST_NAME);
                    } else {
                        labels.put(ProductField.PRIMARY_1LINE, LabelSpec.PUBLISHER);
                    }
                    // Under author sort the stack title comes with counts and takes two lines.
                    if (sortType == LibraryDao.SortOrder.AUTHOR) {
                        labels.put(ProductField.SECONDARY_A_2LINE, LabelSpec.STACK_TITLE_WITH_COUNTS);
                        break;
                    }
                    labels.put(ProductField.SECONDARY_A_1LINE, LabelSpec.TITLE);
                    break;
                case SHELF:
                    // Shelves use TITLE_TRUNCATED_COUNTS, whose ellipsis carries the child count.
                    labels.put(ProductField.PRIMARY_1LINE, LabelSpec.TITLE_TRUNCATED_COUNTS);
                    break;
                default:
                    break;
            }
        }

        return labels;
    }

    /**
     * Measures with the given width exactly and an unbounded height, so the result is the natural
     * height of the wrapped content at that width.
     */
    private int measureHeight(ViewGroup labels, int width) {
        labels.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return labels.getMeasuredHeight();
    }

    /**
     * Returns the view that represents the given {@link ProductField}, resolving
     * it lazily and caching the result (including a missing view).
     */
    private View getLabelView(ProductField key) {
        View view = labelViews.get(key);
        // containsKey tells a cached null, meaning the layout lacks the view, apart from a key
        // that was never looked up.
        if (view == null && !labelViews.containsKey(key)) {
            view = findViewById(key.getResourceId());
            if (view == null) {
                Log.d("ProductView2", "getLabelView() could not find view for label=" + key);
            }
            labelViews.put(key, view);
        }
        return view;
    }

    /**
     * Reuses the view's current params with the new width and height when they exist; otherwise
     * builds params of the parent's layout class so later setLayoutParams calls get a matching
     * type. Returns null when there are neither params nor a parent.
     */
    private ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
        } else if (parentGroup != null) {
            if (parentGroup instanceof LinearLayout) {
                params = new LinearLayout.LayoutParams(width, height);
            } else if (parentGroup instanceof RelativeLayout) {
                params = new RelativeLayout.LayoutParams(width, height);
            } else if (parentGroup instanceof FrameLayout) {
                params = new FrameLayout.LayoutParams(width, height);
            } else if (parentGroup instanceof Gallery) {
                params = new Gallery.LayoutParams(width, height);
            } else if (parentGroup instanceof AbsListView) {
                params = new AbsListView.LayoutParams(width, height);
            } else {
                // Plain params for any other parent type.
                params = new ViewGroup.LayoutParams(width, height);
            }
        }
        return params;
    }

    /**
     * Measures placeholder labels once per launch type and orientation and caches the height, so
     * the width passed by the first call for a key decides the stored value. Launch types without
     * a case here get WRAP_CONTENT.
     */
    private int computeLabelHeight(int width, int height) {
        String key = buildSizeKey(launchType, getResources().getConfiguration().orientation) + ".0";

        if (sizeCache.containsKey(key)) {
            return sizeCache.get(key);
        }

        switch (launchType) {
            case 1: {
                // Inflated without a parent so measuring adds nothing to this view.
                ViewGroup labels = (ViewGroup) inflateLabels(getContext(), LayoutRes.labels_grid_basic, null);
                // setLabelText fills each field with its maximum line count, so the measured
                // height is the most that label can take; here two lines for the primary text and
                // one for the secondary.
                setLabelText(labels, ProductField.PRIMARY_2LINE);
                setLabelText(labels, ProductField.SECONDARY_A_1LINE);
                int labelHeight = measureHeight(labels, width);
                sizeCache.put(key, labelHeight);
                return labelHeight;
            }
            case 2: {
                ViewGroup labels = (ViewGroup) inflateLabels(getContext(), LayoutRes.labels_grid_basic, null);
                setLabelText(labels, ProductField.PRIMARY_2LINE);
                int labelHeight = measureHeight(labels, width);
                sizeCache.put(key, labelHeight);
                return labelHeight;
            }
            case 3:
            case 19: {
                ViewGroup labels = (ViewGroup) inflateLabels(getContext(), LayoutRes.labels_grid_shop, null);
                TextView review = (TextView) labels.findViewById(ProductField.RATING_5STARS.getResourceId());
                // Launch type 3 reserves room for a five-star rating drawable, while launch type
                // 19 measures with the rating gone.
                if (launchType == 3) {
                    Drawable drawable = new RatingStarsDrawable(getContext(), 5.0f,
                            getContext().getResources().getDimensionPixelSize(Dimens.size_of_star));
                    review.setCompoundDrawables(null, null, null, null);
                    review.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                    review.setText(null);
                    review.setVisibility(View.VISIBLE);
                } else {
                    review.setVisibility(View.GONE);
                }
                setLabelText(labels, EpdUtils.isModel1300() ? ProductField.PRIMARY_3LINE : ProductField.PRIMARY_2LINE);
                setLabelText(labels, ProductField.SECONDARY_A_1LINE);
                setLabelText(labels, ProductField.PRICE_INFO_TEXT_2LINE);
                // An extra 8 px is added to the measured height for launch types 3 and 19.
                int labelHeight = measureHeight(labels, width) + 8;
                sizeCache.put(key, labelHeight);
                return labelHeight;
            }
            case 4: {
                ViewGroup labels = (ViewGroup) inflateLabels(getContext(), LayoutRes.labels_hlist_basic, null);
                setLabelText(labels, ProductField.PRIMARY_2LINE);
                setLabelText(labels, ProductField.SECONDARY_A_1LINE);
                int labelHeight = measureHeight(labels, width);
                sizeCache.put(key, labelHeight);
                return labelHeight;
            }
            case 5: {
                int labelHeight;
                // On EPD two variants are measured, rating with button and a one-line title with
                // button, and the taller one wins; for example 120 and 140 give 140.
                if (EpdUtils.isEnabled()) {
                    ViewGroup labels = (ViewGroup) inflateLabels(getContext(), LayoutRes.labels_hlist_shop, null);
                    ((PurchaseFlowButton) labels.findViewById(ProductField.PURCHASE_FLOW_BUTTON.getResourceId()))
                            .setVisibility(View.VISIBLE);
                    TextView review = (TextView) labels.findViewById(ProductField.RATING_5STARS.getResourceId());
                    Drawable drawable = new RatingStarsDrawable(getContext(), 5.0f,
                            getContext().getResources().getDimensionPixelSize(Dimens.size_of_star));
                    review.setCompoundDrawables(null, null, null, null);
                    review.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                    review.setText(null);
                    review.setVisibility(View.VISIBLE);
                    int labelHeight1 = measureHeight(labels, width);

                    ViewGroup labels2 = (ViewGroup) inflateLabels(getContext(), LayoutRes.labels_hlist_shop, null);
                    ((PurchaseFlowButton) labels2.findViewById(ProductField.PURCHASE_FLOW_BUTTON.getResourceId()))
                            .setVisibility(View.VISIBLE);
                    setLabelText(labels2, ProductField.PRIMARY_1LINE);
                    labelHeight = Math.max(labelHeight1, measureHeight(labels2, width));
                    sizeCache.put(key, labelHeight);
                } else {
                    // Off EPD a single layout with price, rating and audiobook text visible is
                    // measured.
                    ViewGroup labels = (ViewGroup) inflateLabels(getContext(), LayoutRes.labels_hlist_shop, null);
                    ((TextView) labels.findViewById(ProductField.PRICE_INFO_TEXT_1LINE.getResourceId()))
                            .setVisibility(View.VISIBLE);
                    TextView review = (TextView) labels.findViewById(ProductField.RATING_5STARS.getResourceId());
                    Drawable drawable = new RatingStarsDrawable(getContext(), 5.0f,
                            getContext().getResources().getDimensionPixelSize(Dimens.size_of_star));
                    review.setCompoundDrawables(null, null, null, null);
                    review.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                    review.setText(null);
                    review.setVisibility(View.VISIBLE);
                    ((TextView) labels.findViewById(ProductField.AUDIOBOOK_TEXT.getResourceId()))
                            .setVisibility(View.VISIBLE);
                    labelHeight = measureHeight(labels, width);
                    sizeCache.put(key, labelHeight);
                }
                return labelHeight;
            }
            default:
                return ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * Height reserved for the reading progress row, cached under the ".1" key suffix.
     */
    private int getMaxReadingProgressHeight(int width, int height) {
        String key = buildSizeKey(launchType, getResources().getConfiguration().orientation) + ".1";

        if (sizeCache.containsKey(key)) {
            return sizeCache.get(key);
        }

        int readingHeight;
        // Launch types 1, 2 and 15 measure the progress layout with its container and text visible
        // at the given width.
        if (launchType == 1 || launchType == 2 || launchType == 15) {
            ViewGroup labels = (ViewGroup) inflateLabels(getContext(), LayoutRes.reading_progress_layout, null);
            View progressContainer = labels.findViewById(ViewIds.reading_progress_container);
            View progressText = (TextView) labels.findViewById(ViewIds.progress_text);
            progressContainer.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
            readingHeight = measureHeight(labels, width);
            android.util.Log.d("ProductView2", "getMaxReadingProgressHeight: reading height for GRID: " + readingHeight);
        } else if (launchType == 14) {
            // Launch type 14 uses a fixed dimension instead of measuring.
            readingHeight = getContext().getResources()
                    .getDimensionPixelSize(Dimens.reading_progress_container_height);
            android.util.Log.d("ProductView2",
                    "getMaxReadingProgressHeight: reading height for LAYOUT_COVER_WITH_READING_PROGRESS: "
                    + readingHeight);
        } else {
            readingHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // WRAP_CONTENT is -2 and is not cached; only measured or fixed heights are.
        if (readingHeight > -1) {
            sizeCache.put(key, readingHeight);
        }
        return readingHeight;
    }

    /** Returns the top margin as x and the bottom margin as y. */
    private Point getReadingProgressMargins(int launchType, boolean showLabel) {
        // Only launch types 1 and 2 get a top margin, using the larger resource when labels are
        // shown, and only launch type 15 gets a bottom margin; for example launch type 15 returns
        // (0, bottom margin).
        int topMargin = launchType != 1 && launchType != 2 ? 0
                : getResources().getDimensionPixelSize(showLabel
                        ? Dimens.product_view_2_grid_reading_progress_margin_top_with_label
                        : Dimens.product_view_2_grid_reading_progress_margin_top);
        int bottomMargin = launchType == 15
                ? getResources().getDimensionPixelSize(Dimens.product_view_2_grid_reading_progress_margin_bottom) : 0;
        return new Point(topMargin, bottomMargin);
    }

    /**
     * Returns "" for null, turns the exact string "PDF author" into "PDF", and otherwise removes
     * the whole word null and replaces newlines with spaces; for example "null Smith\nJr" becomes
     * " Smith Jr".
     */
    public static String cleanText(String rawString) {
        if (rawString == null) {
            return "";
        }
        if ("PDF author".equals(rawString)) {
            return "PDF";
        }
        return rawString.replaceAll("\\bnull\\b", "").replaceAll("\n", " ");
    }

    /**
     * Prefixes the text with the drawable as an image span and strikes through
     * the original price when the text holds a discount.
     */
    public static SpannableString createIconText(TextView textView, String text, Drawable drawable) {
        // The four characters of "icon" are covered by the ImageSpan set below, so the result
        // shows the drawable, a space and then the text.
        String myText = "icon " + text;
        // Moves the drawable down so its bottom lines up with the text size. Example: text size 30
        // and drawable height 24 give bounds from 6 to 30; a taller drawable starts at 0.
        int startingHeight = (int) (textView.getTextSize() - drawable.getIntrinsicHeight());
        if (startingHeight < 0) {
            startingHeight = 0;
        }
        drawable.setBounds(0, startingHeight, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight() + startingHeight);
        ImageSpan span = new ImageSpan(drawable);
        SpannableString spanText = new SpannableString(myText);
        spanText.setSpan(span, 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Example: "icon $4.99 $9.99 | 50%" has its second '$' at index 11, so "$9.99 " up to the
        // '|' is struck through. With a single '$' the strike starts at that one.
        if (myText.contains("$") && myText.contains("|") && myText.contains("%")) {
            int secondDollarIndex = myText.indexOf('$', myText.indexOf('$') + 1);
            int startStrike = secondDollarIndex < 0 ? myText.indexOf('$') : secondDollarIndex;
            spanText.setSpan(new StrikethroughSpan(), startStrike, myText.indexOf('|'),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanText;
    }

    /**
     * Gives the factor that turns cover width into cover height: 1.3 for magazines only, 1.1 for
     * apps only, otherwise the static textScale. Example: a 200 px width gives 260, 220, or 200
     * times textScale.
     */
    private float getScaleForMix(ProductMix mix) {
        if (mix == ProductMix.MAGAZINES_ONLY) {
            return 1.3f;
        }
        if (mix == ProductMix.APPS_ONLY) {
            return 1.1f;
        }
        return textScale;
    }

    /**
     * Maps each download state to one bounding box refresh; states not listed here change nothing.
     */
    private void onDownloadStateChanged(DownloadState state) {
        if (boundingBox == null) {
            return;
        }

        // Requests show the download ring, progress states update it, and terminal states hide it
        // and refresh the action badge.
        if (state == DownloadState.DOWNLOAD_REQUESTED || state == DownloadState.PURCHASE_REQUESTED) {
            boundingBox.refreshDownloadRing();
        } else if (state == DownloadState.DOWNLOADING || state == DownloadState.DOWNLOAD_PAUSE) {
            boundingBox.refreshDownloadProgress();
        } else if (state == DownloadState.EXTRACTING) {
            boundingBox.refreshActionBadge();
        } else if (state == DownloadState.DOWNLOAD_SUCCEEDED
                || state == DownloadState.PURCHASE_FAILED
                || state == DownloadState.DOWNLOAD_FAILED
                || state == DownloadState.DOWNLOAD_CANCELLED
                || state == DownloadState.DOWNLOAD_PART_COMPLETED) {
            boundingBox.hideDownloadRing();
            boundingBox.refreshActionBadge();
        }
    }

    /**
     * Redraws only when bind flagged the product as needing refresh, so Pinger ticks leave other
     * products untouched.
     */
    private void invalidateBoundingBox() {
        if (boundingBoxNeedsInvalidate) {
            if (boundingBox != null) {
                boundingBox.invalidate();
            }
        }
    }

    /**
     * With a parent the inflated layout is attached to it; without one the root comes back
     * detached, which computeLabelHeight relies on for measuring.
     */
    private View inflateLabels(Context context, int resource, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(resource, parent);
    }

    /**
     * Sets the static ratio and the per-view flags, computes SizeInfo, then builds the children.
     * computeSizeInfo has to run before the layout switch because it sets labelHeight and
     * readingProgressHeight, which the switch applies to the inflated containers.
     */
    private void initialize(ViewGroup parent, ProductMix productMix, int launchType, SizeMode size) {
        // Writes the static textScale that computeSizeInfo reads for mixes without their own
        // ratio; for example, EPD in an activity named ManageStorageActivity with author sort gets
        // 1.32.
        if (EpdUtils.isEnabled()) {
            if (isManageStorageActivity() && sortType == LibraryDao.SortOrder.AUTHOR) {
                textScale = 1.32f;
            } else {
                textScale = 1.38f;
            }
        } else {
            textScale = 1.5f;
        }

        this.parentGroup = parent;
        this.launchType = launchType;
        this.productMix = productMix;
        // showLabel and showReadingProgress are set before computeSizeInfo, which reads
        // showReadingProgress from the field.
        showLabel = shouldShowLabel(launchType, productMix);
        showReadingProgress = shouldShowReadingProgress(launchType);
        Log.d("ProductView2", "init: productMix = " + productMix
                + ", launchType = " + launchType + ", showReadingProgress = " + showReadingProgress
                + ", showLabel = " + showLabel);
        this.sizeInfo = computeSizeInfo(launchType, size, productMix, showLabel);
        if (EpdUtils.isEnabled()) {
            pressAnimationEnabled = false;
        } else {
            pressAnimationEnabled = false;
        }

        // Lays out the bounding box and inflates the label layouts relative to it.
        switch (launchType) {
            case 1:
            case 2:
            case 3:
            case 19: {
                this.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                // The bounding box is added first, and the other children refer to it through
                // ViewIds.bounding_box in their rules.
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_HORIZONTAL);

                // The progress row sits below the cover with 20 px side margins and the margins
                // from getReadingProgressMargins.
                if (showReadingProgress && (launchType == 1 || launchType == 2)) {
                    inflateLabels(getContext(), LayoutRes.reading_progress_layout, this);
                    View progressContainer = findCachedView(ViewIds.reading_progress_container);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) progressContainer.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, ViewIds.bounding_box);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.height = readingProgressHeight;
                    params.rightMargin = 20;
                    params.leftMargin = 20;
                    Point point = getReadingProgressMargins(launchType, showLabel);
                    params.topMargin = point.x;
                    params.bottomMargin = point.y;
                    progressContainer.setLayoutParams(params);
                }

                if (showLabel) {
                    if (launchType != 1 && launchType != 2) {
                        inflateLabels(getContext(), LayoutRes.labels_grid_shop, this);
                    } else {
                        inflateLabels(getContext(), LayoutRes.labels_grid_basic, this);
                    }
                    View labelContainer = findCachedView(ViewIds.label_container);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                    // Labels go below the progress row when it exists and directly below the cover
                    // otherwise.
                    params.addRule(RelativeLayout.BELOW, showReadingProgress
                            ? ViewIds.reading_progress_container : ViewIds.bounding_box);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // Height measured by computeSizeInfo, or WRAP_CONTENT when none was measured.
                    params.height = this.labelHeight;
                    labelContainer.setLayoutParams(params);
                }
                break;
            }
            case 4:
            case 5: {
                this.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_HORIZONTAL);

                if (showLabel) {
                    if (launchType == 4) {
                        inflateLabels(getContext(), LayoutRes.labels_hlist_basic, this);
                    } else {
                        inflateLabels(getContext(), LayoutRes.labels_hlist_shop, this);
                    }
                    View labelContainer = findCachedView(ViewIds.label_container);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                    params.addRule(RelativeLayout.BELOW, ViewIds.bounding_box);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.height = labelHeight;
                    labelContainer.setLayoutParams(params);
                }
                break;
            }
            case 6: {
                this.gravity = Gravity.CENTER;
                // The cover is centred vertically with the labels to its right, a pattern shared
                // by launch types 6, 8, 9, 12, 16, 17 and 20.
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_VERTICAL);

                if (showLabel) {
                    inflateLabels(getContext(), LayoutRes.vlist_basic_item, this);
                    View labelContainer = findCachedView(ViewIds.label_container);
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                    params.addRule(RelativeLayout.RIGHT_OF, ViewIds.bounding_box);
                    params.addRule(RelativeLayout.CENTER_VERTICAL);
                    labelContainer.setLayoutParams(params);
                }
                break;
            }
            case 8: {
                this.gravity = Gravity.CENTER;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_VERTICAL);
                inflateLabels(getContext(), LayoutRes.vlist_shop_item, this);
                View labelContainer = findCachedView(ViewIds.label_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, ViewIds.bounding_box);
                labelContainer.setLayoutParams(params);
                break;
            }
            case 9: {
                this.gravity = Gravity.CENTER;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_VERTICAL);
                inflateLabels(getContext(), LayoutRes.labels_details_basic, this);
                View labelContainer = findCachedView(ViewIds.label_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, ViewIds.bounding_box);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                labelContainer.setLayoutParams(params);
                pressAnimationEnabled = false;
                break;
            }
            case 10: {
                this.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_HORIZONTAL);
                break;
            }
            case 11:
            case 13: {
                // Launch types 11 and 13 show the cover alone, anchored to the bottom and centred
                // horizontally.
                this.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                int[] rules = {
                        RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.ALIGN_PARENT_BOTTOM
                };
                addBoundingBoxWithRules(sizeInfo, rules);
                break;
            }
            case 12: {
                this.gravity = Gravity.CENTER;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_VERTICAL);
                inflateLabels(getContext(), LayoutRes.minipdp, this);
                View labelContainer = findCachedView(ViewIds.label_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, ViewIds.bounding_box);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                labelContainer.setLayoutParams(params);
                break;
            }
            case 14: {
                // The progress row is pinned to the bottom and the cover placed above it; if the
                // layout lacks the container, the cover is still added without that row.
                inflateLabels(getContext(), LayoutRes.reading_progress_layout, this);
                View progressContainer = findCachedView(ViewIds.reading_progress_container);
                if (progressContainer != null) {
                    RelativeLayout.LayoutParams params =
                            (RelativeLayout.LayoutParams) progressContainer.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.height = readingProgressHeight;
                    progressContainer.setLayoutParams(params);
                }
                this.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) boundingBox.getLayoutParams();
                boxParams.addRule(RelativeLayout.ABOVE, ViewIds.reading_progress_container);
                boundingBox.setLayoutParams(boxParams);
                break;
            }
            case 15: {
                this.gravity = Gravity.CENTER;
                // The cover is centred, the progress row sits at the bottom with a green progress
                // drawable, and the cover is placed above the row.
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_IN_PARENT);
                inflateLabels(getContext(), LayoutRes.reading_progress_layout, this);
                View progressContainer = findCachedView(ViewIds.reading_progress_container);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) progressContainer.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.height = readingProgressHeight;
                params.rightMargin = 20;
                params.leftMargin = 20;
                Point margins = getReadingProgressMargins(launchType, showLabel);
                params.topMargin = margins.x;
                params.bottomMargin = margins.y;
                progressContainer.setLayoutParams(params);
                ((ProgressBar) findCachedView(ViewIds.reading_progress))
                        .setProgressDrawable(getResources().getDrawable(DrawableRes.rounded_progress_bar_green));
                RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams) boundingBox.getLayoutParams();
                boxParams.addRule(RelativeLayout.ABOVE, ViewIds.reading_progress_container);
                boundingBox.setLayoutParams(boxParams);
                break;
            }
            case 16: {
                this.gravity = Gravity.CENTER;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_VERTICAL);
                inflateLabels(getContext(), LayoutRes.vlist_library_item, this);
                View labelContainer = findCachedView(ViewIds.label_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                // Launch type 16 adds a left margin between cover and labels.
                params.leftMargin = getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_label_left_margin);
                params.addRule(RelativeLayout.RIGHT_OF, ViewIds.bounding_box);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                labelContainer.setLayoutParams(params);
                break;
            }
            case 17: {
                this.gravity = Gravity.CENTER;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_VERTICAL);
                inflateLabels(getContext(), LayoutRes.vlist_shop_two_side_item, this);
                View labelContainer = findCachedView(ViewIds.label_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                params.addRule(RelativeLayout.RIGHT_OF, ViewIds.bounding_box);
                labelContainer.setLayoutParams(params);
                break;
            }
            case 18: {
                // Launch type 18 adds no bounding box, so boundingBox stays null and every use of
                // it must allow for that.
                inflateLabels(getContext(), LayoutRes.vlist_library_no_cover_item, this);
                View labelContainer = findCachedView(ViewIds.label_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                labelContainer.setLayoutParams(params);
                break;
            }
            case 20: {
                // The cover is aligned to the start and centred vertically, with the purchase
                // dialog labels to its right.
                this.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
                addBoundingBoxWithRule(sizeInfo, RelativeLayout.CENTER_VERTICAL);
                inflateLabels(getContext(), LayoutRes.labels_purchase_dialog, this);
                View labelContainer = findCachedView(ViewIds.label_container);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
                params.addRule(RelativeLayout.RIGHT_OF, ViewIds.bounding_box);
                params.addRule(RelativeLayout.CENTER_VERTICAL);
                labelContainer.setLayoutParams(params);
                break;
            }
            default:
                break;
        }

        // Cover-first launch types get a transparent background and, off EPD, a press overlay;
        // launch types 6, 8, 16, 17 and 18 get a press-state background drawable.
        switch (launchType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 15:
            case 19:
                setBackgroundResource(ColorRes.transparent);
                if (!EpdUtils.isEnabled()) {
                    addPressStateView();
                }
                break;
            case 6:
            case 8:
            case 16:
            case 17:
            case 18:
                setBackgroundResource(DrawableRes.pv_list_background_press_state);
                break;
            default:
                break;
        }

        // Applies the computed outer size; when createLayoutParams returns null nothing happens
        // here and onAttachedToWindow tries again.
        updateLayoutSize(sizeInfo.pvWidth, sizeInfo.pvHeight);

        // Typefaces are loaded once and shared by all instances.
        if (sLatoTypeface == null) {
            sLatoTypeface = NookStyle.getTypeface("lato", Typeface.NORMAL);
        }

        if (sLatoSemiboldTypeface == null) {
            sLatoSemiboldTypeface = NookStyle.getTypeface("lato_semibold", Typeface.NORMAL);
        }

        // Each lookup may still return null for layouts that lack that text view.
        if (showLabel) {
            TextView primary = (TextView) findCachedView(ViewIds.text_primary);
            TextView secondaryA = (TextView) findCachedView(ViewIds.text_secondary_a);
            TextView secondaryB = (TextView) findCachedView(ViewIds.text_secondary_b);
            TextView priceText = (TextView) findCachedView(ViewIds.price_info_text);

            if (primary != null) {
                primary.setTypeface(sLatoTypeface);
            }
            if (secondaryA != null) {
                secondaryA.setTypeface(sLatoTypeface);
            }
            if (secondaryB != null) {
                secondaryB.setTypeface(sLatoTypeface);
            }
            if (priceText != null) {
                priceText.setTypeface(sLatoTypeface);
            }
        }
    }

    /** Computes the view and bounding box dimensions for the launch type and size mode. */
    private SizeInfo computeSizeInfo(int launchType, SizeMode size, ProductMix productMix, boolean visibleLabel) {
        // This local ratio hides the static field of the same name; see getScaleForMix.
        float textScale = getScaleForMix(productMix);
        int pvWidth = 0;
        int pvHeight = 0;
        int boundingBoxWidth = 0;
        int boundingBoxHeight = 0;
        // Branches leave whatever they do not set at 0, and the returned SizeInfo carries those
        // zeros into the layout params.
        switch (launchType) {
            case 1:
            case 2:
            case 3:
            case 5:
            case 19: {
                // FIX_WIDTH_DYNAMIC_HEIGHT uses fixedSize as cover and view width,
                // FIX_HEIGHT_DYNAMIC_WIDTH fixes only the outer height, and every other mode takes
                // the cached grid item width.
                if (size == SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT) {
                    boundingBoxWidth = fixedSize;
                    pvWidth = boundingBoxWidth;
                } else if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    pvHeight = fixedSize;
                } else {
                    boundingBoxWidth = getGridItemWidth(launchType);
                    pvWidth = boundingBoxWidth;
                }

                // Height first: label and progress heights come out of the fixed height and the
                // width follows the remaining cover height. Example: a 500 px height with a 100 px
                // label at ratio 1.5 leaves a 400 px cover that is 266 px wide.
                if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    if (visibleLabel) {
                        labelHeight = computeLabelHeight(boundingBoxWidth, pvHeight);
                        boundingBoxHeight = pvHeight - labelHeight;
                    } else {
                        boundingBoxHeight = pvHeight;
                    }
                    if (showReadingProgress && (launchType == 1 || launchType == 2)) {
                        readingProgressHeight = getMaxReadingProgressHeight(boundingBoxWidth, pvHeight);
                        int topMargin = getReadingProgressMargins(launchType, visibleLabel).x;
                        boundingBoxHeight = boundingBoxHeight - readingProgressHeight - topMargin;
                    }
                    pvWidth = (int) (boundingBoxHeight / textScale);
                    boundingBoxWidth = pvWidth;
                    break;
                }

                // Width first: the cover height is width times ratio and the labels are added
                // below. Example: 300 px at 1.5 gives a 450 px cover, and a 90 px label makes the
                // view 540 px high.
                boundingBoxHeight = (int) (boundingBoxWidth * textScale);
                if (visibleLabel) {
                    labelHeight = computeLabelHeight(boundingBoxWidth, boundingBoxHeight);
                    pvHeight = labelHeight + boundingBoxHeight;
                } else {
                    pvHeight = boundingBoxHeight;
                }
                if (showReadingProgress && (launchType == 1 || launchType == 2)) {
                    readingProgressHeight = getMaxReadingProgressHeight(boundingBoxWidth, boundingBoxHeight);
                    int topMargin = getReadingProgressMargins(launchType, visibleLabel).x;
                    // On EPD with labels the progress row is taken from the cover; otherwise the
                    // view grows. Continuing the example, progress 40 and top margin 10 give a 400
                    // px cover on EPD or a 590 px view elsewhere.
                    if (EpdUtils.isEnabled() && visibleLabel) {
                        boundingBoxHeight = boundingBoxHeight - readingProgressHeight - topMargin;
                    } else {
                        pvHeight = pvHeight + readingProgressHeight + topMargin;
                    }
                }
                break;
            }
            case 4: {
                // Example: a fixedSize of 250 at ratio 1.5 gives a 375 px cover plus the label
                // height.
                pvWidth = size == SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT ? fixedSize
                        : getContext().getResources().getDimensionPixelSize(Dimens.pv_hlist_width);
                boundingBoxHeight = (int) (pvWidth * textScale);
                if (visibleLabel) {
                    labelHeight = computeLabelHeight(pvWidth, boundingBoxHeight);
                    pvHeight = boundingBoxHeight + labelHeight;
                } else {
                    pvHeight = boundingBoxHeight;
                }
                boundingBoxWidth = pvWidth;
                break;
            }
            case 9: {
                // With a fixed height the cover fills it; otherwise the cover size comes from
                // resources and the view wraps its content. The view width is MATCH_PARENT in both
                // cases.
                if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    pvHeight = fixedSize;
                    boundingBoxWidth = (int) (pvHeight / textScale);
                    boundingBoxHeight = pvHeight;
                } else {
                    boundingBoxWidth = getContext().getResources().getDimensionPixelSize(Dimens.pv_pdp_bb_width);
                    boundingBoxHeight = getContext().getResources().getDimensionPixelSize(Dimens.pv_pdp_bb_height);
                    pvHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                pvWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            }
            case 10: {
                boundingBoxWidth = getContext().getResources().getDimensionPixelSize(Dimens.pv_grid_no_text_width);
                boundingBoxHeight = getContext().getResources().getDimensionPixelSize(Dimens.pv_grid_no_text_height);
                pvHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                pvWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            }
            case 11: {
                // The whole view is the cover. Example: FIX_HEIGHT_DYNAMIC_WIDTH with 300 px at
                // ratio 1.5 gives a width of 200.
                if (size == SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT) {
                    pvWidth = fixedSize;
                    pvHeight = (int) (pvWidth * textScale);
                } else if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    pvHeight = fixedSize;
                    pvWidth = (int) (pvHeight / textScale);
                } else {
                    pvWidth = getContext().getResources().getDimensionPixelSize(Dimens.pv_widget_width);
                    pvHeight = getContext().getResources().getDimensionPixelSize(Dimens.pv_widget_height);
                }
                boundingBoxHeight = pvHeight;
                boundingBoxWidth = pvWidth;
                break;
            }
            case 13:
            case 14: {
                if (size == SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT) {
                    pvWidth = fixedSize;
                    boundingBoxHeight = (int) (pvWidth * textScale);
                    pvHeight = boundingBoxHeight;
                } else if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    boundingBoxHeight = fixedSize;
                    pvWidth = (int) (boundingBoxHeight / textScale);
                    pvHeight = boundingBoxHeight;
                } else if (size == SizeMode.FIX_WIDTH_FIT_COVER) {
                    pvWidth = fixedSize;
                    boundingBoxHeight = (int) (pvWidth * textScale);
                    pvHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    pvWidth = getContext().getResources().getDimensionPixelSize(Dimens.pv_cover_only_width);
                    boundingBoxHeight = getContext().getResources().getDimensionPixelSize(Dimens.pv_cover_only_height);
                    pvHeight = boundingBoxHeight;
                }
                if (showReadingProgress) {
                    // The progress row is taken from the fixed height and the width recomputed
                    // from what remains. Example: 450 − 50 leaves a 400 px cover, 266 px wide at
                    // 1.5.
                    if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                        readingProgressHeight = getMaxReadingProgressHeight(pvWidth, pvHeight);
                        boundingBoxHeight = pvHeight - readingProgressHeight;
                        pvWidth = (int) (boundingBoxHeight / textScale);
                    } else {
                        readingProgressHeight = getMaxReadingProgressHeight(pvWidth, boundingBoxHeight);
                        pvHeight = boundingBoxHeight + readingProgressHeight;
                    }
                }
                boundingBoxWidth = pvWidth;
                break;
            }
            case 15: {
                // Only FIX_SIZE is handled for launch type 15; any other mode leaves every
                // dimension at 0.
                if (size == SizeMode.FIX_SIZE) {
                    pvWidth = fixedSizePoint.x;
                    pvHeight = fixedSizePoint.y;
                    int margin = getContext().getResources().getDimensionPixelSize(Dimens.bbv_fixed_size_margin);
                    // Example: 300x500 with a 10 px margin gives a 280x480 cover.
                    boundingBoxWidth = fixedSizePoint.x - margin * 2;
                    boundingBoxHeight = fixedSizePoint.y - margin * 2;
                    if (showReadingProgress) {
                        readingProgressHeight = getMaxReadingProgressHeight(boundingBoxWidth, boundingBoxHeight);
                        int bottomMargin = getReadingProgressMargins(launchType, visibleLabel).y;
                        // Only the top margin is kept; the progress row and its bottom margin
                        // replace the bottom one. Example: 500 − 10 − 40 − 12 gives a 438 px
                        // cover.
                        boundingBoxHeight = fixedSizePoint.y - margin - readingProgressHeight - bottomMargin;
                    }
                }
                break;
            }
            case 16:
                // With a fixed height launch type 16 uses a cover width of height / 1.2 whatever
                // the mix; any other mode falls through to the list handling below.
                if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    int topPadding = getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_top);
                    int bottomPadding = getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_bottom);
                    setPadding(
                            getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_start),
                            topPadding,
                            getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_end),
                            bottomPadding);
                    pvHeight = fixedSize;
                    boundingBoxHeight = pvHeight - topPadding - bottomPadding;
                    // Example: a 200 px height with 10 px padding above and below gives a 180 px
                    // cover that is 150 px wide.
                    boundingBoxWidth = (int) ((float) boundingBoxHeight / 1.2);
                    pvWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                    break;
                }
                // fall through
            case 6:
            case 8:
            case 12:
            case 17: {
                // Without a fixed height the cover width comes from pv_vlist_bb_width and the row
                // wraps its content; launch type 8 also gets the list paddings.
                if (size != SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    if (launchType == 8) {
                        int topPadding = getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_top);
                        int bottomPadding = getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_bottom);
                        setPadding(
                                getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_start),
                                topPadding,
                                getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_padding_end),
                                bottomPadding);
                    }
                    boundingBoxWidth = getContext().getResources().getDimensionPixelSize(Dimens.pv_vlist_bb_width);
                    boundingBoxHeight = (int) (boundingBoxWidth * textScale);
                    pvHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    pvHeight = fixedSize;
                    // Example: a fixedSize of 240 at ratio 1.5 gives a 160 px wide cover filling
                    // the height.
                    boundingBoxWidth = (int) (pvHeight / textScale);
                    boundingBoxHeight = pvHeight;
                }
                pvWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            }
            case 18: {
                // Launch type 18 has no cover, so only the outer height is set, and only for
                // FIX_HEIGHT_DYNAMIC_WIDTH.
                if (size == SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH) {
                    pvHeight = fixedSize;
                    pvWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                }
                break;
            }
            case 20: {
                boundingBoxWidth = getContext().getResources().getDimensionPixelSize(Dimens.pv_purchase_bb_width);
                // Example: a 100 px cover width at 1.5 gives a 150 px height.
                boundingBoxHeight = (int) (boundingBoxWidth * textScale);
                pvHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
                pvWidth = ViewGroup.LayoutParams.MATCH_PARENT;
                break;
            }
            default:
                break;
        }
        Log.d("ProductView2", String.format(Locale.ENGLISH, "initSizeInfo, Size:%s, PV(%d/%d), BBX(%d/%d)",
                size.toString(), pvWidth, pvHeight, boundingBoxWidth, boundingBoxHeight));
        return new SizeInfo(size, pvWidth, pvHeight, boundingBoxWidth, boundingBoxHeight);
    }

    /**
     * Used by the fixedSize constructor: an unsupported mode is logged and fixedSize stays 0
     * before initialize runs.
     */
    private void initWithFixedSize(ViewGroup parent, ProductMix productMix, int launchType, SizeMode size,
            int fixedSize) {
        if (size != SizeMode.FIX_WIDTH_DYNAMIC_HEIGHT && size != SizeMode.FIX_HEIGHT_DYNAMIC_WIDTH
                && size != SizeMode.FIX_WIDTH_FIT_COVER) {
            Log.d("ProductView2", "Error!!! Only support FIX WIDTH DYNAMIC HEIGHT && FIX_HEIGHT DYNAMIC WIDTH");
        } else {
            this.fixedSize = fixedSize;
        }
        initialize(parent, productMix, launchType, size);
    }

    private boolean isManageStorageActivity() {
        // Matches on the simple class name of the context, so a context wrapped in another class
        // does not match.
        return getContext().getClass().getSimpleName().contains("ManageStorageActivity");
    }

    private static void onLabelClicked(View v) {
    }

    /**
     * Scales the cover from 1.0 down to about 0.9 as the eased fraction goes from 0 to 1. Example:
     * AccelerateInterpolator with its default factor squares the fraction, so 0.5 becomes 0.25 and
     * the scale 0.975.
     */
    private void onPressAnimationUpdate(Interpolator interpolator, ValueAnimator animation) {
        float scale = 1.0f - interpolator.getInterpolation((Float) animation.getAnimatedValue()) * 0.100000024f;
        Log.d("ProductView2", "onAnimationUpdate: scaleT = " + scale);
        boundingBox.setScaleX(scale);
        boundingBox.setScaleY(scale);
    }

    private void onDataRefreshed() {
        invalidateBoundingBox();
    }

    /**
     * The checkbox is toggled before the caller's listener runs, so the listener sees the new
     * checked state.
     */
    private void handleClick(View.OnClickListener target, View view) {
        if (checkBox != null) {
            checkBox.performClick();
        }
        target.onClick(view);
    }

    private int getHListBaseWidth() {
        return computeHListBaseWidth(getContext());
    }

    private int getHlistItemWidth() {
        return computeHlistItemWidth(getContext());
    }

    /**
     * Uses the default display width, which follows the current orientation, unlike
     * computeHListBaseWidth.
     */
    private int getScreenWidth() {
        return ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    /**
     * Square overlay whose side is pv2d_picker_grid_overlay_bounds, shifted right and down by the
     * glow padding; for example padding 4 and side 40 give Rect(4, 4, 44, 44).
     */
    private Rect getSelectionOverlayBounds() {
        int padding = (int) getContext().getResources().getDimension(Dimens.pv2d_glow_padding);
        return new Rect(padding, padding,
                (int) getContext().getResources().getDimension(Dimens.pv2d_picker_grid_overlay_bounds) + padding,
                (int) getContext().getResources().getDimension(Dimens.pv2d_picker_grid_overlay_bounds) + padding);
    }

    /**
     * Static accessors such as this one let the LabelSpec constants and the listeners read or
     * write per-view state.
     */
    static boolean isWishList(ProductView2 view) {
        return view.wishList;
    }

    /** Drops the current badge info when the same product is bound again. */
    private void clearDuplicateBadgeInfo(BadgeInfo... infos) {
        // Clearing badgeInfo here makes the following resetBinding skip its work, so rebinding the
        // same path keeps the labels and bounding box state instead of resetting them.
        if (badgeInfo != null && infos.length > 0) {
            ProductModel product = infos[0].getProduct();
            BadgeInfo candidate;
            // A sample series is compared as null, so it matches only a current binding without a
            // product or with a null path.
            if (product != null && infos[0].isSample() && product.isSeries()) {
                candidate = null;
            } else {
                candidate = infos[0];
            }
            ProductModel productA = candidate != null ? candidate.getProduct() : null;
            ProductModel productB = badgeInfo != null ? badgeInfo.getProduct() : null;
            // TextUtils.equals treats two nulls as equal.
            if (TextUtils.equals(productA != null ? productA.getPath() : null,
                    productB != null ? productB.getPath() : null)) {
                badgeInfo = null;
            }
        }
    }

    static BadgeInfo getBadgeInfoOf(ProductView2 view) {
        return view.badgeInfo;
    }

    private RelativeLayout.LayoutParams addBoundingBoxWithRule(SizeInfo size, int rule) {
        return addBoundingBox(size, new int[] {rule}, true);
    }

    static boolean isBoundingBoxAnimationStarted(ProductView2 view) {
        return view.boundingBoxAnimationStarted;
    }

    private RelativeLayout.LayoutParams addBoundingBoxWithRules(SizeInfo size, int[] rules) {
        return addBoundingBox(size, rules, true);
    }

    static ValueAnimator getPressAnimator(ProductView2 view) {
        return view.pressAnimator;
    }

    /**
     * Creates a BoundingBoxView sized from SizeInfo with the given RelativeLayout rules. Each call
     * adds another child and replaces the boundingBox reference, which is why initialize calls it
     * once.
     */
    private RelativeLayout.LayoutParams addBoundingBox(SizeInfo size, int[] rules, boolean showBox) {
        RelativeLayout.LayoutParams bboxParams =
                new RelativeLayout.LayoutParams(size.boundingBoxWidth, size.boundingBoxHeight);
        this.boundingBox = new BoundingBoxView(getContext(), size);
        this.boundingBox.setId(ViewIds.bounding_box);
        this.boundingBox.setVisibility(showBox ? View.VISIBLE : View.GONE);
        for (int rule : rules) {
            bboxParams.addRule(rule);
        }
        addView(this.boundingBox, bboxParams);
        return bboxParams;
    }

    static BoundingBoxView getBoundingBox(ProductView2 view) {
        return view.boundingBox;
    }

    /** Fills the label with placeholder text of its maximum line count for measuring. */
    private void setLabelText(ViewGroup labels, ProductField field) {
        // The field's view must exist in the given layout, since the result is used without a null
        // check.
        TextView label = (TextView) labels.findViewById(field.getResourceId());
        label.setMaxLines(field.getMaxLines());
        // setLines forces exactly maxLines even for shorter text, so the measurement is the full
        // reserved height.
        label.setLines(field.getMaxLines());
        label.setText(field.getMeasureText());
        label.setVisibility(View.VISIBLE);
    }

    static boolean isContinueBoundingBoxAnimation(ProductView2 view) {
        return view.continueBoundingBoxAnimation;
    }

    /**
     * Launch type 1: alwaysShowLabel first, then author sort showing labels only in library mode,
     * then the show_label_text_on_grid resource. Launch type 2: shown unless author sort outside
     * library mode. Launch type 4: the flag, the resource, or one of the listed mixes. Every other
     * type shows labels except 15.
     */
    private boolean shouldShowLabel(int launchType, ProductMix productMix) {
        if (launchType == 1) {
            if (alwaysShowLabel) {
                return true;
            }
            if (sortType == LibraryDao.SortOrder.AUTHOR) {
                return libraryMode;
            }
            return getResources().getBoolean(BoolIds.show_label_text_on_grid);
        }
        if (launchType == 2) {
            return libraryMode || sortType != LibraryDao.SortOrder.AUTHOR;
        }
        if (launchType == 4) {
            boolean showTextOnHlist = getResources().getBoolean(BoolIds.show_label_text_on_hlist);
            if (alwaysShowLabel) {
                return true;
            }
            if (showTextOnHlist) {
                return true;
            }
            return productMix == ProductMix.MIXED
                    || productMix == ProductMix.NEWSPAPERS_ONLY
                    || productMix == ProductMix.APPS_ONLY
                    || productMix == ProductMix.MOVIES_ONLY
                    || productMix == ProductMix.VIDEOS_ONLY
                    || productMix == ProductMix.STACKS_ONLY
                    || productMix == ProductMix.SCRAPBOOKS_ONLY
                    || productMix == ProductMix.DOCS_ONLY;
        }
        return launchType != 15;
    }

    static int launchTypeOf(ProductView2 view) {
        return view.launchType;
    }

    private boolean shouldShowReadingProgress(int launchType) {
        return launchType == 1 || launchType == 2 || launchType == 15 || launchType == 14 || launchType == 16;
    }

    static ProductMix productMixOf(ProductView2 view) {
        return view.productMix;
    }

    static void setBoundingBoxAnimationStarted(ProductView2 view, boolean started) {
        view.boundingBoxAnimationStarted = started;
    }

    static void setContinueBoundingBoxAnimation(ProductView2 view, boolean continueAnimation) {
        view.continueBoundingBoxAnimation = continueAnimation;
    }

    /**
     * Undoes a previous bind only when one exists: resets the bounding box and listener, hides
     * each populated label and forgets it, and restores labelHeight. The drawing cache is turned
     * off in every case.
     */
    private void resetBinding() {
        if (badgeInfo != null) {
            destroyDrawingCache();
            if (boundingBox != null) {
                boundingBox.reset();
            }
            dataListener.reset();
            boundingBoxNeedsInvalidate = false;
            for (ProductField label : populatedLabels) {
                View stale = getLabelView(label);
                if (stale != null) {
                    // GONE frees the label's space; the next bind makes the labels it fills
                    // visible again through their LabelSpec.
                    stale.setVisibility(View.GONE);
                }
                populatedLabels.remove(label);
            }
            labelHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
            this.badgeInfo = null;
        }
        setDrawingCacheEnabled(false);
    }

    static View findLabelView(ProductView2 view, ProductField key) {
        return view.getLabelView(key);
    }

    /**
     * Remembers the size for onAttachedToWindow, then applies it when there are params to apply
     * and their size differs from the current params.
     */
    private void updateLayoutSize(int width, int height) {
        layoutWidth = width;
        layoutHeight = height;

        ViewGroup.LayoutParams next = createLayoutParams(width, height);

        if (next != null) {
            ViewGroup.LayoutParams current = getLayoutParams();
            if (current == null || next.width != current.width || next.height != current.height) {
                setLayoutParams(next);
            }
        }
    }

    static void dispatchDownloadState(ProductView2 view, DownloadState state) {
        view.onDownloadStateChanged(state);
    }

    /**
     * Keeps the item_selected prefix on the content description in step with the checked state; an
     * existing prefix is not added twice, so repeated checks do not stack it. Nothing happens
     * while there is no description.
     */
    private void setItemSelectedStatus(boolean isChecked) {
        if (getContentDescription() == null) {
            return;
        }

        String description = getContentDescription().toString();
        String selectedPrefix = getResources().getString(StringResources.item_selected);

        if (isChecked) {
            if (!description.startsWith(selectedPrefix)) {
                description = selectedPrefix + description;
            }
        } else if (description.startsWith(selectedPrefix)) {
            description = description.replaceFirst(selectedPrefix, "");
        }

        setContentDescription(description);
    }

    /**
     * Composes the description only for rentable products when a cover exists; otherwise the
     * previous description stays.
     */
    private void setupContentDescription(ProductModel pm) {
        if (pm != null && pm.isRentable() && this.boundingBox != null) {
            int strId = sortType == LibraryDao.SortOrder.AUTHOR
                    ? StringResources.item_description_author : StringResources.item_description;
            String description = String.format(getContext().getString(strId), pm.getTitle(), pm.getBrand());
            // Series add their child count and, when nonzero, the average progress; non-standalone
            // products get the bounding box download label in front and its ribbon text after a
            // comma.
            if (pm.isSeries()) {
                description += String.format(getContext().getString(StringResources.stack_count),
                        String.valueOf(pm.getChildCount()));
                if (pm.getAverageProgress() != 0) {
                    description += String.format(
                            getContext().getString(StringResources.content_description_reading_progress),
                            Integer.valueOf(pm.getAverageProgress()));
                }
            } else if (!pm.isStandalone()) {
                description = boundingBox.getDownloadLabel(pm) + description + ", "
                        + boundingBox.getRibbonTagText();
            }

            // Non-series products add their own reading progress when it is nonzero.
            if (!pm.isSeries() && pm.getReadingProgress2() != 0) {
                description += String.format(
                        getContext().getString(StringResources.content_description_reading_progress),
                        Integer.valueOf(pm.getReadingProgress2()));
            }

            setContentDescription(!TextUtils.isEmpty(recentSectionText)
                    ? description + ", " + recentSectionText : description);
        }
    }

    static String getCurrencyCode() {
        return currencyCode;
    }

    static NumberFormat getPriceFormat() {
        return priceFormat;
    }

    static Typeface getLatoTypeface() {
        return sLatoTypeface;
    }

    static Typeface getLatoSemiboldTypeface() {
        return sLatoSemiboldTypeface;
    }

    static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    static void setPriceFormat(NumberFormat format) {
        priceFormat = format;
    }

    /**
     * Adds a full-size overlay that shows the press state without making this
     * view itself selectable.
     */
    private void addPressStateView() {
        // Added after the label layouts, so this full-size overlay is drawn above them.
        View stateView = new View(getContext());
        stateView.setBackgroundResource(DrawableRes.pv_grid_press_state);
        addView(stateView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Binds one product or, with several infos, a stack. infos must hold at least one element,
     * because infos[0] is read without a check.
     */
    public void bind(Boolean isFlinging, BadgeInfo... infos) {
        // Must run before resetBinding; see clearDuplicateBadgeInfo.
        clearDuplicateBadgeInfo(infos);
        resetBinding();
        ProductModel product = infos[0].getProduct();
        Log.d("ProductView2", "bind: productType = " + (product == null ? null : product.getProductType()));
        int length = infos.length;
        ProductType type;
        // Any count above one is a stack, and the cap at 4 does not change that test; for example
        // 2 and 10 infos both take this branch.
        if ((length > 4 ? 4 : length) > 1) {
            type = ProductType.STACK;
            Log.d("ProductView2", "Bind stack case");
            if (boundingBox != null) {
                // badgeInfo is passed as it stands after the reset; this branch does not replace
                // it.
                boundingBox.bindStack(null, badgeInfo, sizeInfo, gravity, isFlinging, launchType, infos);
            }
        } else if (product != null) {
            // A sample series becomes a SHELF or a STACK; for a stack the first product's format
            // sets stackProductType for buildLabelMap.
            if (infos[0].isSample() && product.isSeries()) {
                if (product.isShelf()) {
                    type = ProductType.SHELF;
                } else {
                    type = ProductType.STACK;
                    stackProductType = ProductType.from(product.getFormat());
                }
                BadgeInfo.BadgeInfoBuilder builder = new BadgeInfo.BadgeInfoBuilder();
                if (infos[0].isPositioned()) {
                    int position = infos[0].position;
                    // A negative position is ignored.
                    if (position >= 0) {
                        builder.setPosition(true, position);
                    }
                }
                badgeInfo = builder.buildWithDetails(type, null, null, null, product.getDisplayTitle(getContext()),
                        product.getBrand(), product);
                // Badge texts come from the product; for stacks the first child's brand and
                // getVideoUrl replace the secondary and quaternary texts below.
                badgeInfo.tertiaryText = product.getFullTitle();
                badgeInfo.setEditMode(infos[0].isEditMode());
                if (product.getChildCount() != 0) {
                    // At most three covers. Slot 0 first holds the series product; stacks
                    // overwrite it with child 0, shelves keep it and add children 1 and 2.
                    // Example: with 5 children a stack shows children 0 to 2 and a shelf shows the
                    // series product and children 1 and 2. A null child stops the loop and leaves
                    // later slots null.
                    BadgeInfo[] children = new BadgeInfo[Math.min(3, product.getChildCount())];
                    BadgeInfo.BadgeInfoFactory childBuilder = new BadgeInfo.BadgeInfoFactory();
                    children[0] = childBuilder.buildFromProduct(product, true);
                    int i;
                    if (type == ProductType.STACK) {
                        ProductModel firstChild = product.getChildProduct(0);
                        if (firstChild != null) {
                            badgeInfo.secondaryText = firstChild.getBrand();
                            badgeInfo.quaternaryText = firstChild.getVideoUrl();
                        }
                        i = 0;
                    } else {
                        i = 1;
                    }
                    for (; i < 3 && i < product.getChildCount(); i++) {
                        ProductModel child = product.getChildProduct(i);
                        if (child == null) {
                            break;
                        }
                        children[i] = childBuilder.buildFromProduct(child, true);
                    }
                    // Shelves are identified by shelf ID, stacks by path.
                    String stackId = type == ProductType.SHELF ? product.getShelfId() : product.getPath();
                    Log.d("ProductView2", "Bind stack case 2, stackId: " + stackId);
                    if (boundingBox != null) {
                        boundingBox.bindStack(stackId, badgeInfo, sizeInfo, gravity, isFlinging, launchType, children);
                    }
                } else {
                    // A series without children binds a SHELF_SUBSTACK placeholder titled with the
                    // shelf title.
                    BadgeInfo placeholder = builder.buildPlaceholder(ProductType.SHELF_SUBSTACK,
                            product.getShelfTitle(), product.getShelfTitle(), null);
                    if (boundingBox != null) {
                        boundingBox.bind(placeholder, sizeInfo, gravity, isFlinging, launchType);
                    }
                }
            } else {
                badgeInfo = infos[0];
                type = ProductType.from(product.getFormat());
                if (product.needsRefresh()) {
                    // Lets each Pinger callback redraw the bounding box for this product.
                    boundingBoxNeedsInvalidate = true;
                }
                if (boundingBox != null) {
                    boundingBox.bind(badgeInfo, sizeInfo, gravity, isFlinging, launchType);
                    try {
                        // Registers the product's download IDs and asks the manager to replay
                        // current states; a NoSuchElementException from either call leaves this
                        // binding without that replay.
                        dataListener.setIds(product.getDownloadIds());
                        installManager.notifyCurrentStates(dataListener);
                    } catch (NoSuchElementException e) {
                    }
                }
            }
        } else {
            badgeInfo = infos[0];
            type = badgeInfo.getProductType();
            if (boundingBox != null) {
                // With no product the badge supplies its own type and may override the gravity,
                // where 0 means use the view's gravity.
                int badgeGravity = badgeInfo.getGravity() != 0 ? badgeInfo.getGravity() : gravity;
                boundingBox.bind(badgeInfo, sizeInfo, badgeGravity, isFlinging, launchType);
            }
        }

        // Labels are filled only when there is a badge and a label or progress row to fill; while
        // flinging they are skipped except on launch types 16 and 18.
        if (badgeInfo != null && (launchType == 18 || launchType == 16 || !isFlinging)
                && (showLabel || showReadingProgress)) {
            // LabelMap is an EnumMap, so fields are populated in ProductField declaration order,
            // primary text before the annotation count.
            for (Map.Entry<ProductField, LabelSpec> entry : buildLabelMap(type).entrySet()) {
                if (entry.getValue() != null) {
                    entry.getValue().populateLabel(this, entry.getKey());
                    populatedLabels.add(entry.getKey());
                }
            }
        }

        // Launch types 4 and 5 centre the primary and secondary text; launch type 5 on EPD also
        // gets a click listener on the label container.
        if ((launchType == 4 || launchType == 5) && showLabel) {
            if (launchType == 5 && EpdUtils.isEnabled()) {
                findCachedView(ViewIds.label_container).setOnClickListener(v -> onLabelClicked(v));
            }
            TextView primary = (TextView) findCachedView(ViewIds.text_primary);
            TextView secondaryA = (TextView) findCachedView(ViewIds.text_secondary_a);
            if (primary != null && secondaryA != null) {
                primary.setGravity(Gravity.CENTER_HORIZONTAL);
                secondaryA.setGravity(Gravity.CENTER_HORIZONTAL);
            }
        } else if (launchType == 14) {
            ViewGroup.MarginLayoutParams params = (RelativeLayout.LayoutParams)
                    findCachedView(ViewIds.reading_progress_container).getLayoutParams();
            // Launch type 14 insets the progress row by the cover margin the bounding box reports.
            int coverMargin = getCoverMargin();
            params.setMargins(coverMargin, 0, coverMargin, 0);
        }

        // A press still running from the previous binding is cancelled and the cover reset before
        // a new animator replaces it.
        if (pressAnimator != null && pressAnimator.isRunning()) {
            pressAnimator.cancel();
            if (boundingBox != null) {
                boundingBox.setScaleX(1.0f);
                boundingBox.setScaleY(1.0f);
            }
        }
        if (boundingBox != null) {
            // 150 ms press animator; views without a bounding box never get one, so
            // startPressAnimation does nothing for them.
            pressAnimator = createPressAnimator(150);
        }
        boundingBoxAnimationStarted = false;
        continueBoundingBoxAnimation = false;
        // The description is rebuilt only after a non-flinging bind and only when enabled.
        if (!isFlinging && contentDescriptionEnabled) {
            setupContentDescription(infos[0].getProduct());
        }
    }

    /**
     * Binds as not flinging, so the label pass is not skipped.
     */
    public void bind(BadgeInfo... infos) {
        bind(Boolean.FALSE, infos);
    }

    /**
     * Launch types other than 6, 8, 17 and 18 keep the checkbox inside the bounding box, which
     * must exist. Those four inflate pv_vlist_checkbox into this view once, place the labels to
     * its left and hand it to the bounding box; disabling removes it again.
     */
    public void setCheckboxEnabled(boolean enabled) {
        if (launchType != 6 && launchType != 8 && launchType != 17 && launchType != 18) {
            boundingBox.setCheckboxVisible(enabled);
            if (enabled) {
                checkBox = boundingBox.getCheckboxView();
            }
        } else if (enabled && checkBox == null) {
            View labelContainer = findCachedView(ViewIds.label_container);
            inflateLabels(getContext(), LayoutRes.pv_vlist_checkbox, this);
            checkBox = (TriBox) findCachedView(ViewIds.checkbox);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) labelContainer.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, ViewIds.checkbox);
            labelContainer.setLayoutParams(params);
            if (boundingBox != null) {
                boundingBox.setCheckboxView(checkBox);
            }
        } else if (!enabled && checkBox != null) {
            removeView(checkBox);
            checkBox = null;
            if (boundingBox != null) {
                boundingBox.setCheckboxView(null);
            }
        }
    }

    /**
     * Binds first, then applies the selection state only when one is given.
     */
    @Override
    public void bindProduct(BadgeInfo badgeInfo, TriBox.State selectState) {
        bind(badgeInfo);
        if (selectState != null) {
            setTriBoxState(selectState);
        }
    }

    @Override
    public boolean isSelectionMode() {
        // setCheckboxEnabled(true) gives the row its checkbox for a selection.
        return checkBox != null;
    }

    @Override
    public boolean isGridView() {
        // The list rows are the launch types that keep their checkbox in this view.
        return launchType != 6 && launchType != 8 && launchType != 17 && launchType != 18;
    }

    @Override
    public void setActionBadgeVisible(boolean show) {
        if (boundingBox != null) {
            boundingBox.setActionBadgeVisible(show);
        }
    }

    public void setContentDescriptionEnabled(boolean enabled) {
        contentDescriptionEnabled = enabled;
    }

    public void setSelectionMode(boolean enabled) {
    }

    public void onTriBoxStateChanged(BadgeInfo info, @NonNull TriBox.State state) {
    }

    public boolean isNoCoverItem() {
        return launchType == 18;
    }

    public BadgeInfo getBadgeInfo() {
        return badgeInfo;
    }

    public BoundingBoxView getBoundingBoxView() {
        return boundingBox;
    }

    /**
     * Returns 0 while there is no bounding box.
     */
    public int getCoverMargin() {
        if (boundingBox != null) {
            return boundingBox.getCoverMargin();
        }
        return 0;
    }

    /**
     * Requires a current binding; badgeInfo is null before the first bind.
     */
    @Override
    public ProductModel getProduct() {
        return badgeInfo.getProduct();
    }

    public LibraryDao.SortOrder getSortType() {
        return sortType;
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    @Override
    public boolean isChecked() {
        if (checkBox != null) {
            return checkBox.isChecked();
        }
        return false;
    }

    /**
     * Does nothing unless setEnablePressAnimation turned the animation on; marks the start so a
     * later release knows there is something to reverse.
     */
    public synchronized void startPressAnimation() {
        Log.d("ProductView2", "Start press animation: " + pressAnimationEnabled);
        if (pressAnimationEnabled) {
            if (pressAnimator != null) {
                pressAnimator.start();
                boundingBoxAnimationStarted = true;
            }
        }
    }

    /**
     * Applies the stored size again now that layout params may exist, registers dataListener and
     * pushes current states to it, and registers with the shared Pinger, fetching it on first use.
     * onDetachedFromWindow undoes both registrations.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateLayoutSize(layoutWidth, layoutHeight);
        installManager.registerCallback(getContext(), dataListener);
        installManager.notifyCurrentStates(dataListener);
        if (pinger == null) {
            pinger = Pinger.getInstance();
        }
        pinger.registerCallback(refreshCallback);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Relies on onAttachedToWindow having set the static pinger.
        installManager.unregisterCallback(dataListener);
        pinger.unregisterCallback(refreshCallback);
    }

    /**
     * Watches touches headed for children to drive the press animation and returns false, so
     * children still receive every event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // ACTION_MASK strips the pointer index bits so multi-touch actions compare correctly.
        int action = ev.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_DOWN) {
            startPressAnimation();
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startReleaseAnimation();
        }
        return false;
    }

    /**
     * Touches this view handles itself end the press as well; the event handling stays with
     * RelativeLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            startReleaseAnimation();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Reverses only a press that actually started, either now or, while it is still running, from
     * the animator listener.
     */
    public synchronized void startReleaseAnimation() {
        Log.d("ProductView2", "Start release animation: " + pressAnimationEnabled);
        if (pressAnimationEnabled) {
            if (pressAnimator != null && boundingBoxAnimationStarted) {
                if (pressAnimator.isRunning()) {
                    // reversed by the animator listener once the running animation ends
                    continueBoundingBoxAnimation = true;
                } else {
                    pressAnimator.reverse();
                    boundingBoxAnimationStarted = false;
                    continueBoundingBoxAnimation = false;
                }
            }
        }
    }

    /**
     * Null becomes MIXED. After construction only the label specs read the mix; sizes and inflated
     * layouts stay as initialize chose them.
     */
    public void setProductMix(ProductMix mix) {
        productMix = mix == null ? ProductMix.MIXED : mix;
    }

    public void setAlwaysShowLabel(boolean alwaysShowLabel) {
        this.alwaysShowLabel = alwaysShowLabel;
    }

    /**
     * Updates the checkbox, the cover's checked look and the description prefix; off EPD the
     * checkbox is visible only while checked.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checkBox != null) {
            checkBox.setChecked(checked);
            if (!EpdUtils.isEnabled()) {
                checkBox.setVisibility(checked ? View.VISIBLE : View.GONE);
            }
        }
        if (boundingBox != null) {
            boundingBox.setCoverChecked(checked);
        }
        setItemSelectedStatus(checked);
    }

    /**
     * Can only be turned on when a bounding box exists. Turning it off during a press cancels the
     * press, and the cancel listener restores full scale.
     */
    public void setEnablePressAnimation(boolean pressAnimation) {
        pressAnimationEnabled = boundingBox != null && pressAnimation;
        if (!pressAnimation && boundingBoxAnimationStarted) {
            pressAnimator.cancel();
        }
    }

    /**
     * Wraps the listener so handleClick toggles the checkbox first.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        super.setOnClickListener(v -> handleClick(listener, v));
    }

    public void setRecentSectionText(String text) {
        recentSectionText = text;
    }

    public void setSortType(LibraryDao.SortOrder sortType) {
        this.sortType = sortType;
    }

    /**
     * MIDDLE counts as checked for the cover look. Without both a checkbox and a bounding box the
     * call only logs.
     */
    public void setTriBoxState(TriBox.State state) {
        if (checkBox != null && boundingBox != null) {
            checkBox.setState(state);
            checkBox.setVisibility(View.VISIBLE);
            boundingBox.setCoverChecked(state == TriBox.State.CHECKED || state == TriBox.State.MIDDLE);
        } else {
            Log.d("ProductView2", "checkBox is null");
        }
    }

    public void setWishList(boolean wishList) {
        this.wishList = wishList;
    }

    /**
     * A text view (or control) shown next to the bounding box, identified by its
     * resource ID and the number of lines it may use.
     */
    enum ProductField {
        PRIMARY_1LINE(ViewIds.text_primary),
        PRIMARY_2LINE(ViewIds.text_primary, 2),
        PRIMARY_3LINE(ViewIds.text_primary, 3),
        PRIMARY_4LINE(ViewIds.text_primary, 4),
        SECONDARY_A_1LINE(ViewIds.text_secondary_a),
        SECONDARY_A_2LINE(ViewIds.text_secondary_a, 2),
        SECONDARY_B_1LINE(ViewIds.text_secondary_b),
        THIRD_2LINE(ViewIds.text_third, 2),
        FOURTH_3LINE(ViewIds.text_fourth, 3),
        RATING_5STARS(ViewIds.rating_primary),
        AUDIOBOOK_TEXT(ViewIds.audiobook_text),
        PRICE_INFO_TEXT_1LINE(ViewIds.price_info_text, 1),
        PRICE_INFO_TEXT_2LINE(ViewIds.price_info_text, 2),
        PURCHASE_FLOW_BUTTON(ViewIds.purchase_flow_button),
        PROGRESS_BAR(ViewIds.reading_progress_container),
        ANNOTATION_COUNT(ViewIds.annotation_container);

        /**
         * Index maxLines − 1 selects the text with that many block lines, so every field's
         * maxLines lies between 1 and 4.
         */
        private static final String[] MEASURE_TEXT = {
                "\u2588",
                "\u2588\n\u2588",
                "\u2588\n\u2588\n\u2588",
                "\u2588\n\u2588\n\u2588\n\u2588"
        };
        private final int resourceId;
        private final int maxLines;

        /**
         * Single-line fields default to one line.
         */
        ProductField(int resourceId) {
            this.resourceId = resourceId;
            this.maxLines = 1;
        }

        ProductField(int resourceId, int maxLines) {
            this.resourceId = resourceId;
            this.maxLines = maxLines;
        }

        public int getMaxLines() {
            return maxLines;
        }

        /** Returns one block character per line, used to measure the label height. */
        public String getMeasureText() {
            return MEASURE_TEXT[maxLines - 1];
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Product categories used to choose labels; from(int) maps product format codes and
     * from(ProductMix) maps list mixes.
     */
    public enum ProductType {
        APP,
        BOOK,
        AUDIOBOOK,
        CATALOG,
        DOC,
        MAGAZINE,
        NEWSPAPER,
        PICTURE,
        SCRAPBOOK,
        TV,
        MOVIE,
        STACK,
        SHELF,
        SHELF_SUBSTACK;

        /**
         * Format codes mapped to types; two different codes both map to BOOK.
         */
        private static Map<Integer, ProductType> sProductTypeLookup = new HashMap<>();
        private static Map<ProductMix, ProductType> sMixProductTypeLookup;

        static {
            sProductTypeLookup.put(4, APP);
            sProductTypeLookup.put(1, BOOK);
            sProductTypeLookup.put(8, AUDIOBOOK);
            sProductTypeLookup.put(7, CATALOG);
            sProductTypeLookup.put(1500, DOC);
            sProductTypeLookup.put(2, MAGAZINE);
            sProductTypeLookup.put(3, NEWSPAPER);
            sProductTypeLookup.put(1000, SCRAPBOOK);
            sProductTypeLookup.put(6, TV);
            sProductTypeLookup.put(5, MOVIE);
            sProductTypeLookup.put(9, BOOK);
            // COMICS_ONLY, INTERESTS_ONLY and SCRAPBOOK_NPS_ONLY have no entry, so from(mix)
            // returns null for them, and MIXED maps to MAGAZINE.
            sMixProductTypeLookup = new EnumMap<>(ProductMix.class);
            sMixProductTypeLookup.put(ProductMix.APPS_ONLY, APP);
            sMixProductTypeLookup.put(ProductMix.BOOKS_ONLY, BOOK);
            sMixProductTypeLookup.put(ProductMix.AUDIOBOOKS_ONLY, AUDIOBOOK);
            sMixProductTypeLookup.put(ProductMix.CATALOGS_ONLY, CATALOG);
            sMixProductTypeLookup.put(ProductMix.DOCS_ONLY, DOC);
            sMixProductTypeLookup.put(ProductMix.MAGAZINES_ONLY, MAGAZINE);
            sMixProductTypeLookup.put(ProductMix.MOVIES_ONLY, MOVIE);
            sMixProductTypeLookup.put(ProductMix.NEWSPAPERS_ONLY, NEWSPAPER);
            sMixProductTypeLookup.put(ProductMix.SCRAPBOOKS_ONLY, SCRAPBOOK);
            sMixProductTypeLookup.put(ProductMix.VIDEOS_ONLY, MOVIE);
            sMixProductTypeLookup.put(ProductMix.MIXED, MAGAZINE);
            sMixProductTypeLookup.put(ProductMix.STACKS_ONLY, STACK);
        }

        /**
         * Unknown codes fall back to DOC with a log line rather than null.
         */
        public static ProductType from(int productType) {
            ProductType res = sProductTypeLookup.get(productType);
            if (res == null) {
                Log.d("ProductView2", "ProductType.from(): Unknown productType=" + productType
                        + " Defaulting to DOC.");
                res = DOC;
            }
            return res;
        }

        public static ProductType from(ProductMix mix) {
            return sMixProductTypeLookup.get(mix);
        }
    }

    /**
     * Tells computeSizeInfo how to size the view. Modes without a branch of their own take the
     * launch type's default sizing; the FIX_ modes use fixedSize, or fixedSizePoint for FIX_SIZE;
     * constructors convert FIXED_HLIST_ITEM_COUNT into FIX_WIDTH_DYNAMIC_HEIGHT.
     */
    public enum SizeMode {
        SMALL,
        MEDIUM,
        LARGE,
        FIXED_HLIST_ITEM_COUNT,
        FIX_WIDTH_DYNAMIC_HEIGHT,
        FIX_HEIGHT_DYNAMIC_WIDTH,
        FIX_SIZE,
        FIX_WIDTH_FIT_COVER
    }

    /**
     * Kind of products a list shows; it selects the cover ratio in getScaleForMix, label
     * visibility for launch type 4 and which prices LOCKER_INFO shows.
     */
    public enum ProductMix {
        MIXED,
        APPS_ONLY,
        BOOKS_ONLY,
        COMICS_ONLY,
        AUDIOBOOKS_ONLY,
        CATALOGS_ONLY,
        DOCS_ONLY,
        INTERESTS_ONLY,
        MAGAZINES_ONLY,
        MOVIES_ONLY,
        NEWSPAPERS_ONLY,
        SCRAPBOOKS_ONLY,
        SCRAPBOOK_NPS_ONLY,
        STACKS_ONLY,
        VIDEOS_ONLY
    }

    /** Dimensions of the whole view and of its bounding box. */
    public static final class SizeInfo {
        public final SizeMode mode;
        final int pvWidth;
        final int pvHeight;
        final int boundingBoxWidth;
        final int boundingBoxHeight;

        SizeInfo(SizeMode mode, int pvWidth, int pvHeight, int boundingBoxWidth, int boundingBoxHeight) {
            this.mode = mode;
            this.pvWidth = pvWidth;
            this.pvHeight = pvHeight;
            this.boundingBoxWidth = boundingBoxWidth;
            this.boundingBoxHeight = boundingBoxHeight;
        }

        /**
         * Example: FIX_WIDTH_DYNAMIC_HEIGHT has ordinal 4, so a 200x300 box gives 4 + 60000 =
         * 60004.
         */
        int computeIdentity() {
            int identity = mode.ordinal() + boundingBoxWidth * boundingBoxHeight;
            Log.d("ProductView2", String.format(Locale.ENGLISH,
                    "identity:%d, bbxwidth:%d, bbxheight:%d", identity, boundingBoxWidth, boundingBoxHeight));
            return identity;
        }
    }

    /**
     * EnumMap keyed by ProductField, so iteration follows field declaration order.
     */
    public static class LabelMap extends EnumMap<ProductField, LabelSpec> {
        LabelMap() {
            super(ProductField.class);
        }
    }

    /** Resolves the content of a {@link ProductField} from the bound product. */
    enum LabelSpec {
        /**
         * Series show their display title; a badge without a product shows its own primary text.
         */
        TITLE {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                Context context = view.getContext();
                if (product == null) {
                    return view.getBadgeInfo().getPrimaryText();
                }
                if (product.isSeries()) {
                    return product.getDisplayTitle(context);
                }
                return product.getTitle();
            }
        },
        /**
         * Like TITLE, but series titles come from getTitleWithCount with the author-sort flag
         * passed along.
         */
        STACK_TITLE_WITH_COUNTS {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                Context context = view.getContext();
                boolean isItemPurchaseOrderedByAuthor = view.getSortType() == LibraryDao.SortOrder.AUTHOR;
                if (product == null) {
                    return view.getBadgeInfo().getPrimaryText();
                }
                if (product.isSeries()) {
                    return product.getTitleWithCount(context, isItemPurchaseOrderedByAuthor);
                }
                return product.getTitle();
            }
        },
        /**
         * Same text as STACK_TITLE_WITH_COUNTS; populateLabel also puts the child count into the
         * ellipsis text of an EllipsizeTextView.
         */
        TITLE_TRUNCATED_COUNTS {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                Context context = view.getContext();
                boolean isItemPurchaseOrderedByAuthor = view.getSortType() == LibraryDao.SortOrder.AUTHOR;
                if (product == null) {
                    return view.getBadgeInfo().getPrimaryText();
                }
                if (product.isSeries()) {
                    return product.getTitleWithCount(context, isItemPurchaseOrderedByAuthor);
                }
                return product.getTitle();
            }

            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                CharSequence value = "";

                if (label instanceof EllipsizeTextView) {
                    ProductModel product = view.getBadgeInfo().getProduct();
                    String childrenCount;
                    if (product != null && product.isSeries()) {
                        // Example: a series with 7 children gives the ellipsis "... (7)", anything
                        // else plain "...".
                        childrenCount = "(" + product.getChildCount() + ")";
                    } else {
                        childrenCount = "";
                    }
                    if (!TextUtils.isEmpty(childrenCount)) {
                        ((EllipsizeTextView) label).setEllipsisText("... " + childrenCount, 0);
                    } else {
                        ((EllipsizeTextView) label).setEllipsisText("...", 0);
                    }
                }

                // Unlike the shared populateLabel no END ellipsize is set here, and a
                // NoSuchElementException leaves the value at "".
                if (label != null) {
                    int maxLines = field.getMaxLines();
                    if (maxLines == 1) {
                        label.setLines(1);
                    } else {
                        label.setMaxLines(maxLines);
                    }
                    try {
                        value = getString(view);
                    } catch (NoSuchElementException e) {
                        Log.d("ProductView2", "IGNORING NoSuchElementException for ProductField " + name()
                                + ". Engineer, fix your Product.", e);
                    }
                    updateTextView(label, value);
                }
            }
        },
        /**
         * Product brand, or the badge's secondary text when there is no product.
         */
        AUTHOR {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                if (product == null) {
                    return view.getBadgeInfo().getSecondaryText();
                }
                return product.getBrand();
            }
        },
        /**
         * Passes product.getVideoUrl(), or the badge's quaternary text without a product, through
         * cleanText; toString requires that value to be non-null.
         */
        MAIN_AUTHOR {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                return cleanText((product == null ? view.getBadgeInfo().getQuaternaryText()
                        : product.getVideoUrl()).toString());
            }
        },
        /**
         * Joins getCreatorName and getCoverThumbnail with ", " when the latter is non-empty, then
         * cleans the result. Example: "A" and "B" give "A, B"; a null creator name becomes the
         * word null, which cleanText strips.
         */
        AUTHOR_LAST_NAME_AND_FIRST_NAME {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                return cleanText((product == null ? view.getBadgeInfo().getQuaternaryText()
                        : product.getCreatorName() + (TextUtils.isEmpty(product.getCoverThumbnail())
                                ? "" : ", " + product.getCoverThumbnail())).toString());
            }
        },
        /**
         * The prefix is set in the semibold face at pv_purchase_label_prefix_text_size, followed
         * by a space and the cleaned text; an empty text returns "" so the label turns invisible.
         */
        PURCHASE_AUTHOR {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                String text = cleanText((product == null ? view.getBadgeInfo().getQuaternaryText()
                        : product.getVideoUrl()).toString());
                if (!TextUtils.isEmpty(text)) {
                    String prefix = view.getResources().getString(StringResources.labels_purchase_author_prefix);
                    SpannableStringBuilder sb = new SpannableStringBuilder(prefix);
                    sb.setSpan(NookStyle.createTypefaceSpan("lato_semibold", Typeface.NORMAL),
                            0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new AbsoluteSizeSpan(view.getResources()
                            .getDimensionPixelSize(Dimens.pv_purchase_label_prefix_text_size)), 0, prefix.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.append(" ");
                    sb.append(text);
                    return sb;
                }
                return "";
            }
        },
        /**
         * Text only for audiobooks that are not playable; other products get "" and an invisible
         * label. The product must not be null.
         */
        AUDIOBOOK_TV {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                if (product.isAudiobook() && !product.isPlayable()) {
                    return view.getResources().getString(StringResources.audiobook_label);
                }
                return "";
            }
        },
        AUDIOBOOK {
            @Override
            CharSequence getString(ProductView2 view) {
                return view.getResources().getString(StringResources.audiobook_label);
            }

            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                if (label != null) {
                    // Launch types 18 and 20 get the audiobook icon scaled to 40x40 px with 7 px
                    // padding.
                    if (launchTypeOf(view) == 18 || launchTypeOf(view) == 20) {
                        Bitmap audiobookIcon = ((BitmapDrawable) view.getContext().getResources()
                                .getDrawable(DrawableRes.ic_product_audiobook)).getBitmap();
                        label.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(view.getContext()
                                .getResources(), Bitmap.createScaledBitmap(audiobookIcon, 40, 40, true)),
                                null, null, null);
                        label.setCompoundDrawablePadding(7);
                    }
                    label.setAllCaps(false);
                }
                super.populateLabel(view, field);
            }
        },
        /**
         * Formats narrator_label with getTrailerUrl, or with getPublisherId when that call throws.
         */
        NARRATOR {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                Object narrator;
                try {
                    narrator = product.getTrailerUrl();
                } catch (Exception e) {
                    narrator = product.getPublisherId();
                }
                return view.getResources().getString(StringResources.narrator_label, narrator);
            }

            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                if (label != null) {
                    label.setAllCaps(false);
                }
                super.populateLabel(view, field);
            }
        },
        PURCHASE_NARRATOR {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                String text;
                if (product != null) {
                    text = product.getTrailerUrl();
                } else {
                    text = "";
                }
                if (!TextUtils.isEmpty(text)) {
                    String prefix = view.getResources().getString(StringResources.labels_purchase_narrator_prefix);
                    SpannableStringBuilder sb = new SpannableStringBuilder(prefix);
                    sb.setSpan(NookStyle.createTypefaceSpan("lato_semibold", Typeface.NORMAL),
                            0, prefix.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.setSpan(new AbsoluteSizeSpan(view.getResources()
                            .getDimensionPixelSize(Dimens.pv_purchase_label_prefix_text_size)), 0, prefix.length(),
                            Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    sb.append(" ");
                    sb.append(text);
                    return sb;
                }
                return "";
            }
        },
        /**
         * Formats getLastModified as MM/dd/yy in GMT into purchased_date_label; populateLabel
         * switches the label to all caps.
         */
        PURCHASED_DATE {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                DateFormat formatter = new SimpleDateFormat("MM/dd/yy", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                return view.getResources().getString(StringResources.purchased_date_label,
                        formatter.format(new Date(product.getLastModified())));
            }

            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                if (label != null) {
                    label.setAllCaps(true);
                }
                super.populateLabel(view, field);
            }
        },
        /**
         * Full title of the product, or the badge's tertiary text when there is no product.
         */
        PUBLISHER {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                if (product == null) {
                    return view.getBadgeInfo().getTertiaryText();
                }
                return product.getFullTitle();
            }
        },
        PUBLISH_DATE {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                long releaseTime = product.getExpirationTime();
                float[] frequency = new float[2];
                ProductInfoUtils.fillFrequencyFactors(product, frequency);
                // Day precision when the second frequency factor exceeds 12, month and year
                // otherwise; formatted in GMT with US month names.
                String pattern = frequency[1] > 12.0f ? "MMM d, yyyy" : "MMM yyyy";
                DateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                return formatter.format(new Date(releaseTime));
            }
        },
        COVER_ISSUE_DATE {
            @Override
            CharSequence getString(ProductView2 view) {
                // Shows getThumbnailUrl as the label text.
                return view.getBadgeInfo().getProduct().getThumbnailUrl();
            }
        },
        LIST_PUBLISH_DATE {
            @Override
            CharSequence getString(ProductView2 view) {
                long releaseTime = view.getBadgeInfo().getProduct().getExpirationTime();
                // Full month name, day and year, formatted in GMT with US month names.
                DateFormat formatter = new SimpleDateFormat("MMMM d, yyyy", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                return formatter.format(new Date(releaseTime));
            }
        },
        FORMATTED_ISSUE_PRICE {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                Context context = view.getContext();
                String priceText;
                // Launch type 8 wraps the price in btn_buy_price and adds discount text when
                // getRawPrice is positive.
                if (launchTypeOf(view) == 8) {
                    String discountText = product.getRawPrice() > 0.0f
                            ? context.getResources().getString(StringResources.discount_price_with_percentage,
                                    Float.valueOf(product.getTotalPrice()), Float.valueOf(product.getRawPrice()))
                            : "";
                    priceText = context.getString(StringResources.btn_buy_price,
                            product.getPriceText(context), discountText);
                } else {
                    priceText = product.getPriceText(context);
                }
                return priceText;
            }

            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                // Launch type 8 also styles the label with the regular Lato face and the default
                // shop label color, so the label must exist.
                if (launchTypeOf(view) == 8) {
                    label.setTypeface(getLatoTypeface());
                    label.setTextColor(view.getResources().getColor(ColorRes.pv_grid_shop_label_default_text_color));
                }
                super.populateLabel(view, field);
            }
        },
        /**
         * Makes the label visible with the ebook icon; the text after it is the monthly price for
         * locally owned products, the suggested price otherwise, or empty when prices are hidden.
         */
        FORMATTED_SUBSCRIPTION_PRICE {
            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                ProductModel product = view.getBadgeInfo().getProduct();
                Context context = view.getContext();
                boolean priceVisible = checkPriceVisible(launchTypeOf(view), productMixOf(view));
                String priceText = priceVisible ? product.isLocallyOwned() ? product.getPriceWithMonthly(context)
                        : product.getSuggestedPriceText(context) : "";
                TextView label = (TextView) findLabelView(view, field);
                label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                label.setText(createIconText(label, priceVisible ? priceText : "",
                        ResourcesCompat.getDrawable(context.getResources(), DrawableRes.ic_product_ebook_new, null)));
                label.setVisibility(View.VISIBLE);
            }
        },
        /**
         * Season form by default and episode form when isSampleAvailable is false; missing or
         * unsupported fields keep the defaults of season 0, episode 0 and the season form.
         */
        PROMPT_TV_SUBTITLE {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = getBadgeInfoOf(view).getProduct();
                Context context = view.getContext();
                int episodeNumber = 0;
                boolean isSeason = true;
                int seasonNumber = 0;
                try {
                    isSeason = product.isSampleAvailable();
                    seasonNumber = product.getBitrate();
                    if (!isSeason) {
                        episodeNumber = product.getPartCount();
                    }
                } catch (NoSuchElementException e) {
                    Log.d("ProductView2", "IGNORING NoSuchElementException for ProductField " + name()
                            + ". Engineer, fix your Product.");
                } catch (UnsupportedOperationException e) {
                    Log.d("ProductView2", "IGNORING UnsupportedOperationException for ProductField " + name()
                            + ". Engineer, fix your Product.");
                }
                return isSeason ? context.getString(StringResources.pv_prompt_tv_season, Integer.valueOf(seasonNumber))
                        : context.getString(StringResources.pv_prompt_tv_episode, Integer.valueOf(seasonNumber),
                                Integer.valueOf(episodeNumber));
            }
        },
        PROMPT_TV_SUBTITLE_LONG {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = getBadgeInfoOf(view).getProduct();
                // Appends getCoverPath directly after the short subtitle, without a separator.
                return PROMPT_TV_SUBTITLE.getString(view) + product.getCoverPath();
            }
        },
        /**
         * Any exception, including a missing product, yields null, which leaves the label
         * invisible.
         */
        SUBSCRIPTION_TITLE {
            @Override
            CharSequence getString(ProductView2 view) {
                try {
                    return view.getBadgeInfo().getProduct().getFallbackTitle();
                } catch (Exception e) {
                    return null;
                }
            }
        },
        /**
         * Stars for APP, BOOK, MAGAZINE, NEWSPAPER and CATALOG, and for DOC only on launch type 9.
         * Other types are hidden, INVISIBLE keeping the space except on launch types 8 and 17,
         * which use GONE.
         */
        RATING {
            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                if (label == null) {
                    return;
                }

                ProductType type = ProductType.from(view.getBadgeInfo().getProduct().getFormat());
                if (type != ProductType.APP
                        && type != ProductType.BOOK
                        && type != ProductType.MAGAZINE
                        && type != ProductType.NEWSPAPER
                        && type != ProductType.CATALOG
                        && (type != ProductType.DOC || launchTypeOf(view) != 9)) {
                    if (launchTypeOf(view) != 8 && launchTypeOf(view) != 17) {
                        label.setVisibility(View.INVISIBLE);
                    } else {
                        label.setVisibility(View.GONE);
                    }
                } else {
                    float rating;
                    try {
                        rating = getBadgeInfoOf(view).getProduct().getRating();
                    } catch (NoSuchElementException e) {
                        Log.d("ProductView2", "IGNORING NoSuchElementException for ProductField " + name()
                                + ". Engineer, fix your Product.");
                        // A missing rating is drawn as zero stars.
                        rating = 0.0f;
                    }
                    // Launch type 9 uses the large star size.
                    RatingStarsDrawable drawable = launchTypeOf(view) == 9
                            ? new RatingStarsDrawable(view.getContext(), rating,
                                    view.getContext().getResources().getDimensionPixelSize(Dimens.size_of_star_large))
                            : new RatingStarsDrawable(view.getContext(), rating,
                                    view.getContext().getResources().getDimensionPixelSize(Dimens.size_of_star));
                    label.setCompoundDrawables(null, null, null, null);
                    label.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                    label.setText(null);
                    label.setVisibility(View.VISIBLE);
                }
            }
        },
        /**
         * When isMissingLocalFile is true the btn_preordered text is shown; otherwise stars are
         * shown only for APP, BOOK and AUDIOBOOK and the label stays invisible for other types.
         */
        RATING_PRE_ORDER {
            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                if (label != null) {
                    ProductModel product = view.getBadgeInfo().getProduct();
                    if (product.isMissingLocalFile()) {
                        label.setContentDescription(view.getResources().getString(StringResources.btn_preordered));
                        label.setFocusableInTouchMode(true);
                        label.setText(StringResources.btn_preordered);
                        label.setCompoundDrawables(null, null, null, null);
                        label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                        label.setVisibility(View.VISIBLE);
                        return;
                    }
                    ProductType type = ProductType.from(view.getBadgeInfo().getProduct().getFormat());
                    if (type != ProductType.APP && type != ProductType.BOOK && type != ProductType.AUDIOBOOK) {
                        label.setVisibility(View.INVISIBLE);
                    } else {
                        float rating = 0.0f;
                        try {
                            rating = product.getRating();
                        } catch (NoSuchElementException e) {
                        }
                        RatingStarsDrawable drawable = new RatingStarsDrawable(view.getContext(), rating,
                                view.getContext().getResources().getDimensionPixelSize(Dimens.size_of_star));
                        label.setCompoundDrawables(null, null, null, null);
                        label.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
                        // The description uses the rating rounded to half stars with ".0" removed,
                        // so a rounded 4.0 reads as 4 while 3.5 stays as is.
                        label.setContentDescription(view.getResources().getString(
                                StringResources.content_description_rating_stars,
                                Float.valueOf(RatingStarsDrawable.roundToHalfStar(rating))).replace(".0", ""));
                        label.setFocusableInTouchMode(true);
                        label.setText(null);
                        label.setVisibility(View.VISIBLE);
                    }
                }
            }
        },
        /**
         * Hands the product to PurchaseFlowButton and shows the button even when setProduct threw
         * NoSuchElementException.
         */
        PRODUCT_FOR_PURCHASE {
            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                PurchaseFlowButton button = (PurchaseFlowButton) findLabelView(view, field);
                if (button == null) {
                    return;
                }
                try {
                    button.setProduct(view.getBadgeInfo().getProduct());
                } catch (NoSuchElementException e) {
                    Log.d("ProductView2", "IGNORING NoSuchElementException for ProductField " + name()
                            + ". Engineer, fix your Product.");
                }
                button.setVisibility(View.VISIBLE);
            }
        },
        /**
         * Returns "" for anything that is not an audiobook.
         */
        PURCHASE_CATEGORY {
            @Override
            CharSequence getString(ProductView2 view) {
                ProductModel product = view.getBadgeInfo().getProduct();
                if (product != null && product.isAudiobook()) {
                    return view.getResources().getString(StringResources.labels_purchase_audiobooks_type);
                }
                return "";
            }
        },
        /**
         * Builds buy or free text; a free product that is locally owned produces no text and the
         * label is left as it was.
         */
        PRICE {
            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                if (label == null) {
                    return;
                }
                ProductModel product = view.getBadgeInfo().getProduct();
                String priceText = null;
                try {
                    Context context = view.getContext();
                    String discountText = "";
                    // Discount text appears only on launch types 8 and 17 with a positive raw
                    // price.
                    if (product.getRawPrice() > 0.0f && (launchTypeOf(view) == 8 || launchTypeOf(view) == 17)) {
                        discountText = context.getResources().getString(
                                StringResources.discount_price_with_percentage,
                                Float.valueOf(product.getTotalPrice()), Float.valueOf(product.getRawPrice()));
                    }
                    if (product.isFree()) {
                        if (!product.isLocallyOwned()) {
                            priceText = context.getString(StringResources.btn_free);
                        }
                    } else {
                        priceText = context.getString(StringResources.btn_buy_price,
                                product.getSuggestedPriceText(context), discountText);
                    }
                } catch (UnsupportedOperationException e) {
                }
                if (!TextUtils.isEmpty(priceText)) {
                    label.setAllCaps(false);
                    label.setTypeface(getLatoTypeface());
                    label.setTextColor(view.getResources().getColor(ColorRes.pv_grid_shop_label_default_text_color));
                    label.setContentDescription(priceText);
                    label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Strikes from the second '$' up to the '|'; for example "$4.99 $9.99 | 50%"
                    // strikes "$9.99 ".
                    if (priceText.contains("|") && priceText.contains("%")) {
                        SpannableString spannableString = new SpannableString(priceText);
                        spannableString.setSpan(new StrikethroughSpan(),
                                priceText.indexOf('$', priceText.indexOf('$') + 1),
                                priceText.indexOf('|'),
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        label.setText(spannableString);
                    } else {
                        label.setText(priceText);
                    }
                    // Audiobooks get the audiobook icon and everything else the ebook icon, 10 px
                    // from the text.
                    if (product.isAudiobook()) {
                        label.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_product_audiobook_new, 0, 0, 0);
                    } else {
                        label.setCompoundDrawablesWithIntrinsicBounds(DrawableRes.ic_product_ebook_new, 0, 0, 0);
                    }
                    label.setCompoundDrawablePadding(10);
                    label.setVisibility(View.VISIBLE);
                }
            }
        },
        /**
         * Fixed free-trial text.
         */
        FREE_TRAIL_SUBSCRIPTION {
            @Override
            CharSequence getString(ProductView2 view) {
                return view.getContext().getString(StringResources.pd_periodical_free_trial_subscription);
            }
        },
        SUBSCRIPTION_DESCRIPTION {
            // Empty for a free trial. Otherwise one line per purchase option with a positive
            // total, then the current issue price; any exception returns pd_not_available.
            String getAnnualSubscriptionDescription(Context context, boolean freeTrial, ProductModel product) {
                StringBuilder builder = new StringBuilder();
                try {
                    if (!freeTrial) {
                        List<ProductInfo.PurchaseOption> options = product.getPurchaseOptions();
                        float[] frequencyFactors = new float[2];
                        ProductInfoUtils.fillFrequencyFactors(product, frequencyFactors);
                        // With more than one purchase option, index 1 feeds the annual line and
                        // index 0 the monthly line, each as per-period price and total. Example: a
                        // total of 24.00 with a factor of 12 gives 2.00 per period. A single
                        // option falls back to the simple monthly line.
                        if (options != null && options.size() > 1) {
                            float[] totalPrices = new float[2];
                            product.fillPurchaseOptions(totalPrices, new String[2], new String[2]);
                            if (totalPrices[1] > 0.0f) {
                                Object[] arguments = {
                                        product.formatPrice(context, totalPrices[1] / frequencyFactors[1]),
                                        product.formatPrice(context, totalPrices[1])
                                };
                                builder.append(context.getResources().getString(
                                        StringResources.pd_periodical_annual_subscription_price, arguments));
                                builder.append('\n');
                            }
                            if (totalPrices[0] > 0.0f) {
                                Object[] arguments = {
                                        product.formatPrice(context, totalPrices[0] / frequencyFactors[0]),
                                        product.formatPrice(context, totalPrices[0])
                                };
                                builder.append(context.getResources().getString(
                                        StringResources.pd_periodical_monthly_subscription_price, arguments));
                                builder.append('\n');
                            }
                        } else {
                            builder.append(context.getResources().getString(
                                    StringResources.pd_periodical_monthly_subscription_price_simple,
                                    product.getPriceWithMonthly(context)));
                            builder.append('\n');
                        }
                        builder.append(context.getResources().getString(
                                StringResources.pd_periodical_current_issue_price, product.getPriceText(context)));
                        builder.append('\n');
                    }
                    return builder.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    return context.getString(StringResources.pd_not_available);
                }
            }

            @Override
            CharSequence getString(ProductView2 view) {
                // isPinned on the badge is passed as the free-trial flag.
                return getAnnualSubscriptionDescription(view.getContext(), view.getBadgeInfo().isPinned(),
                        view.getBadgeInfo().getProduct());
            }
        },
        DATE_OF_CURRENT_ISSUE {
            @Override
            CharSequence getString(ProductView2 view) {
                String date = view.getBadgeInfo().getProduct().getThumbnailUrl();
                // Keeps the part after the last '-', so "a-b-c" gives "c"; text without '-' is
                // returned unchanged.
                return !TextUtils.isEmpty(date) && date.contains("-")
                        ? date.substring(date.lastIndexOf('-') + 1) : date;
            }
        },
        PROGRESS_BAR_LAYOUT {
            // Returns getFileSizeBytes for a single product, or the largest such value among a
            // series' children (0 when there are none), used as the completion time below.
            private long getLastAccessedDate(ProductModel productModel) {
                if (!productModel.isSeries()) {
                    return productModel.getFileSizeBytes();
                }
                long lastAccessedTime = 0L;
                for (int i = 0; i < productModel.getChildCount(); i++) {
                    ProductModel childProduct = productModel.getChildProduct(i);
                    if (childProduct != null && childProduct.getFileSizeBytes() > lastAccessedTime) {
                        lastAccessedTime = childProduct.getFileSizeBytes();
                    }
                }
                return lastAccessedTime;
            }

            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                View label = findLabelView(view, field);
                if (label == null) {
                    return;
                }
                TextView progressText = (TextView) label.findViewById(ViewIds.progress_text);
                ImageView audioIcon = (ImageView) label.findViewById(ViewIds.audio_icon);
                ProgressBar progressBar = (ProgressBar) label.findViewById(ViewIds.reading_progress);
                ProductModel product = view.getBadgeInfo().getProduct();
                // The progress layout must contain all three views; otherwise the row is left as
                // it was.
                if (progressBar != null && progressText != null && audioIcon != null) {
                    try {
                        // A product with isDownloadRequested hides the row unless it is a series.
                        if (product.isDownloadRequested() && !product.isSeries()) {
                            label.setVisibility(View.GONE);
                        } else {
                            int readingProgress;
                            if (product.isSeries()) {
                                readingProgress = product.getAverageProgress();
                            } else {
                                readingProgress = product.getReadingProgress2();
                            }
                            boolean isAudioBook = product.isAudiobook();
                            // No progress and not marked read: audiobooks show the audiobook text,
                            // other products hide the row. Progress from 1 to 99 shows the bar;
                            // 100 or more, or marked read, shows completion text.
                            if (readingProgress <= 0 && !product.isMarkedAsRead()) {
                                if (isAudioBook) {
                                    progressText.setText(view.getResources().getString(StringResources.audiobook_label));
                                    progressText.setVisibility(View.VISIBLE);
                                    progressBar.setVisibility(View.GONE);
                                    label.setVisibility(View.VISIBLE);
                                } else {
                                    label.setVisibility(View.GONE);
                                }
                            } else if (readingProgress < 100 && !product.isMarkedAsRead()) {
                                progressBar.setProgress(readingProgress);
                                progressText.setVisibility(View.INVISIBLE);
                                progressBar.setVisibility(View.VISIBLE);
                                label.setVisibility(View.VISIBLE);
                            } else {
                                long lastAccessedTime = getLastAccessedDate(product);
                                // Off EPD, launch types 1, 2 and 15 show the plain completed text;
                                // elsewhere completed_text with a MM/dd/yy GMT date, using the
                                // current time when the stored value is 0.
                                if (!EpdUtils.isEnabled() && (launchTypeOf(view) == 1
                                        || launchTypeOf(view) == 15 || launchTypeOf(view) == 2)) {
                                    progressText.setText(view.getResources().getString(StringResources.completed));
                                } else {
                                    long time = lastAccessedTime == 0L ? System.currentTimeMillis() : lastAccessedTime;
                                    DateFormat formatter = new SimpleDateFormat("MM/dd/yy", Locale.US);
                                    formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                                    progressText.setText(view.getResources().getString(
                                            StringResources.completed_text, formatter.format(new Date(time))));
                                }
                                progressText.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.GONE);
                                label.setVisibility(View.VISIBLE);
                            }
                            audioIcon.setVisibility(isAudioBook ? View.VISIBLE : View.GONE);
                        }
                    } catch (Exception e) {
                        Log.e("ProductView2", "Exception in PROGRESS_BAR_LAYOUT populateLabel", e);
                        label.setVisibility(View.GONE);
                    }
                }
            }
        },
        ANNOTATION_COUNT {
            // A series sums the cached counts of its children, skipping null children; a null
            // product counts as 0.
            private int getAnnotationCount(Context context, ProductModel productModel) {
                if (productModel == null) {
                    Log.w("ProductView2", "getAnnotationCount: product is null, return 0!");
                    return 0;
                }
                if (productModel.isSeries()) {
                    int total = 0;
                    for (int i = 0; i < productModel.getChildCount(); i++) {
                        ProductModel childProduct = productModel.getChildProduct(i);
                        total += childProduct == null ? 0
                                : AnnotationsCountCache.INSTANCE.getAnnotationCount(context, childProduct.getPath());
                    }
                    return total;
                }
                return AnnotationsCountCache.INSTANCE.getAnnotationCount(context, productModel.getPath());
            }

            private void updateAnnotationCount(View label, TextView annotationCount, TextView primaryText,
                    int total) {
                // A zero count hides the row. A nonzero count takes one line from a multi-line
                // primary text, so 3 lines become 2, and fixes the shorter height when the text
                // already needs more lines.
                label.setVisibility(total == 0 ? View.GONE : View.VISIBLE);
                annotationCount.setText(total == 0 ? "" : String.valueOf(total));
                // the annotation row takes one line from the primary text
                if (primaryText != null && primaryText.getMaxLines() != 1 && total != 0) {
                    int maxLines = primaryText.getMaxLines() - 1;
                    primaryText.setMaxLines(maxLines);
                    if (primaryText.getLineCount() > maxLines) {
                        primaryText.setLines(maxLines);
                    }
                }
            }

            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                View label = findLabelView(view, field);
                // Returns early when the layout has no count view.
                TextView annotationCount = label == null ? null
                        : (TextView) label.findViewById(ViewIds.annotation_count);
                if (annotationCount == null) {
                    return;
                }
                TextView primaryText = (TextView) view.findViewById(ViewIds.text_primary);
                ProductModel product = view.getBadgeInfo().getProduct();
                // Counting runs on a new thread and the result is applied on the UI thread.
                new Thread(() -> {
                    int total = getAnnotationCount(view.getContext(), product);
                    Runnable apply = () -> {
                        // Applies only while the view still shows the same product instance, so a
                        // recycled view does not receive a stale count.
                        if (view.getBadgeInfo() != null && product == view.getBadgeInfo().getProduct()) {
                            updateAnnotationCount(label, annotationCount, primaryText, total);
                        }
                    };
                    // uiHandler is null when the view was built on a thread without a Looper;
                    // view.post is used then.
                    if (view.getUIHandler() != null) {
                        view.getUIHandler().post(apply);
                    } else {
                        view.post(apply);
                    }
                }).start();
            }
        },
        /**
         * Products in the collection show only an icon, in caps and the semibold face, or nothing
         * when they can neither be opened nor shared. Other products get price text whose form
         * depends on launch type, mix, wish list and product info.
         */
        LOCKER_INFO {
            @Override
            void populateLabel(ProductView2 view, ProductField field) {
                TextView label = (TextView) findLabelView(view, field);
                Context context = view.getContext();
                if (label != null) {
                    ProductModel product = view.getBadgeInfo().getProduct();
                    try {
                        if (product.isInCollection()) {
                            label.setAllCaps(true);
                            label.setTypeface(getLatoSemiboldTypeface());
                            label.setTextColor(view.getResources()
                                    .getColor(ColorRes.pv_grid_shop_locker_info_label_text_color));
                            if (!product.isUserOpenable(view.getContext())
                                    && !product.canShareProduct(view.getContext())) {
                                label.setVisibility(View.GONE);
                            } else {
                                label.setCompoundDrawablesWithIntrinsicBounds(product.isAudiobook()
                                        ? DrawableRes.ic_product_audiobook_new
                                        : DrawableRes.ic_product_ebook_new, 0, 0, 0);
                                label.setCompoundDrawablePadding(10);
                                label.setText("");
                                label.setVisibility(View.VISIBLE);
                            }
                            return;
                        }
                    } catch (Exception e) {
                        // Exceptions from the collection checks are printed and the method
                        // continues with the price path.
                        e.printStackTrace();
                    }
                    String priceText = null;
                    try {
                        // A free product that is locally owned produces no text, and the label is
                        // hidden below.
                        if (product.isFree()) {
                            if (!product.isLocallyOwned()) {
                                priceText = context.getString(StringResources.btn_free);
                            }
                        } else {
                            priceText = getPriceText(context, launchTypeOf(view), product.getSuggestedPriceText(context),
                                    false, product.getTotalPrice(), product.getRawPrice());
                        }
                    } catch (UnsupportedOperationException e) {
                    }

                    if (!TextUtils.isEmpty(priceText)) {
                        label.setAllCaps(false);
                        label.setTypeface(getLatoTypeface());
                        label.setTextColor(view.getResources().getColor(ColorRes.pv_grid_shop_label_default_text_color));
                        label.setContentDescription(priceText);
                        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        // Launch types other than 3, 19, 8 and 17 set text only for books-only or
                        // audiobooks-only lists; otherwise the label becomes visible with whatever
                        // text it already had.
                        if (launchTypeOf(view) != 3 && launchTypeOf(view) != 19 && launchTypeOf(view) != 8
                                && launchTypeOf(view) != 17) {
                            if (productMixOf(view) == ProductMix.AUDIOBOOKS_ONLY
                                    || productMixOf(view) == ProductMix.BOOKS_ONLY) {
                                label.setText(priceText);
                            }
                        } else {
                            boolean wishList = isWishList(view);
                            boolean hasProductInfo;
                            // Product info is consulted only when NookApplication.hasFeature(65)
                            // is true and the product returns it without throwing.
                            if (NookApplication.hasFeature(65)) {
                                try {
                                    hasProductInfo = product.getProductInfo() != null;
                                } catch (NoSuchElementException e) {
                                    hasProductInfo = false;
                                }
                            } else {
                                hasProductInfo = false;
                            }
                            boolean priceVisible = checkPriceVisible(launchTypeOf(view), productMixOf(view));
                            if (hasProductInfo) {
                                Drawable audiobookIcon = context.getResources()
                                        .getDrawable(DrawableRes.ic_product_audiobook_new);
                                Drawable bookIcon = context.getResources().getDrawable(DrawableRes.ic_product_ebook_new);
                                String formattedPrice = getFormattedPriceString(context,
                                        product.getProductInfo().getOnlinePrice(),
                                        product.getProductInfo().getCurrency());
                                ProductInfo.ProductV2 info = product.getProductInfo();
                                String ebookPrice;
                                String audiobookPrice;
                                // For audiobooks the ebook price comes from product info; for
                                // other products the audiobook price does. In both cases discount
                                // amount plus online price is passed as the total and the discount
                                // percent as the percentage.
                                if (product.isAudiobook()) {
                                    ebookPrice = getPriceText(context, launchTypeOf(view), formattedPrice, true,
                                            info.getDiscountAmt() + info.getOnlinePrice(), info.getDiscountPercent());
                                    audiobookPrice = getAudiobookPriceText(context, launchTypeOf(view), product, true);
                                } else {
                                    ebookPrice = getPriceText(context, launchTypeOf(view),
                                            product.getSuggestedPriceText(context), !wishList,
                                            product.getTotalPrice(), product.getRawPrice());
                                    audiobookPrice = getAudiobookPriceText(context, launchTypeOf(view), product,
                                            formattedPrice, true, info.getDiscountAmt() + info.getOnlinePrice(),
                                            info.getDiscountPercent());
                                }
                                SpannableString spanEbook = createIconText(label, !priceVisible ? "" : ebookPrice,
                                        bookIcon);
                                SpannableString spanAudiobook = createIconText(label,
                                        !priceVisible ? "" : audiobookPrice, audiobookIcon);
                                // Outside wish lists, mixed lists show both prices, on two lines
                                // for launch types 8 and 17 when prices are visible and separated
                                // by a space otherwise. Audiobook lists and audiobook products
                                // show the audiobook price, book lists and books the ebook price;
                                // any other combination keeps the old text.
                                if (!wishList) {
                                    if (productMixOf(view) == ProductMix.MIXED) {
                                        if (priceVisible && (launchTypeOf(view) == 8 || launchTypeOf(view) == 17)) {
                                            label.setMaxLines(2);
                                            label.setText(TextUtils.concat(spanEbook, "\n", spanAudiobook));
                                        } else {
                                            label.setText(TextUtils.concat(spanEbook, " ", spanAudiobook));
                                        }
                                    } else if (productMixOf(view) != ProductMix.BOOKS_ONLY && !product.isBook()) {
                                        if (productMixOf(view) == ProductMix.AUDIOBOOKS_ONLY || product.isAudiobook()) {
                                            label.setText(spanAudiobook);
                                        }
                                    } else {
                                        label.setText(spanEbook);
                                    }
                                } else if (product.isAudiobook()) {
                                    String wishListAudiobookPrice = getAudiobookPriceText(context, launchTypeOf(view),
                                            product, false);
                                    label.setText(createIconText(label, priceVisible ? wishListAudiobookPrice : "",
                                            audiobookIcon));
                                } else {
                                    String wishListEbookPrice = getPriceText(context, launchTypeOf(view),
                                            product.getSuggestedPriceText(context), false,
                                            product.getTotalPrice(), product.getRawPrice());
                                    label.setText(createIconText(label, priceVisible ? wishListEbookPrice : "",
                                            bookIcon));
                                }
                            } else if (product.isAudiobook()) {
                                String purchaseText = getAudiobookPriceText(context, launchTypeOf(view), product, false);
                                label.setText(createIconText(label, priceVisible ? purchaseText : "",
                                        context.getResources().getDrawable(DrawableRes.ic_product_audiobook_new)));
                            } else if (product.isBook() || product.isSpecialFormat()) {
                                label.setText(createIconText(label, priceVisible ? priceText : "",
                                        context.getResources().getDrawable(DrawableRes.ic_product_ebook_new)));
                            }
                        }
                        label.setVisibility(View.VISIBLE);
                    } else {
                        label.setVisibility(View.GONE);
                    }
                }
            }
        };

        /**
         * Overload that uses the product's own suggested, total and raw prices.
         */
        protected String getAudiobookPriceText(Context context, int launchType, ProductModel product,
                boolean isFromBookstore) {
            return getAudiobookPriceText(context, launchType, product, product.getSuggestedPriceText(context),
                    isFromBookstore, product.getTotalPrice(), product.getRawPrice());
        }

        protected String getAudiobookPriceText(Context context, int launchType, ProductModel product,
                String priceText, boolean isFromBookstore, float totalPrice, float rawPrice) {
            // Products that are not audiobooks get the price text unchanged unless the call comes
            // from the bookstore path.
            if (!product.isAudiobook() && !isFromBookstore) {
                return priceText;
            }
            String discountText;
            if (rawPrice > 0.0f && (launchType == 8 || launchType == 17)) {
                discountText = context.getResources().getString(StringResources.discount_price_with_percentage,
                        Float.valueOf(totalPrice), Float.valueOf(rawPrice));
            } else {
                discountText = "";
            }
            SubscriptionUtil.getSubscriptionDetails(context);
            boolean isAddonEan = false;
            boolean isCreditsEan = false;
            // getEan2 values "A4" and "A5", compared without case, select the two alternate
            // branches below.
            if (product.getEan2() != null && product.getEan2().equalsIgnoreCase("A4")) {
                isAddonEan = true;
            } else if (product.getEan2() != null && product.getEan2().equalsIgnoreCase("A5")) {
                isCreditsEan = true;
            }
            boolean isFree;
            // For non-audiobooks from the bookstore path the free flag comes from product info,
            // which must be present.
            if (!product.isAudiobook() && isFromBookstore) {
                isFree = product.getProductInfo().hasIsFreeProduct() && product.getProductInfo().getIsFreeProduct();
            } else {
                isFree = product.isFree();
            }

            String buttonText;
            // Free wins over everything. The A4 branch offers buy or credit when an alternate EAN
            // exists, the A5 branch formats a credit count unless a secondary EAN exists;
            // getProductId picks the singular string for 1 and the plural otherwise.
            if (isFree) {
                buttonText = context.getString(StringResources.btn_free);
            } else if (isAddonEan) {
                if (TextUtils.isEmpty(product.getAlternateEan())) {
                    buttonText = context.getString(StringResources.btn_buy_price, priceText, discountText);
                } else {
                    buttonText = context.getString(product.getProductId() == 1 ? StringResources.btn_buy_or_credit
                            : StringResources.btn_buy_or_credits, priceText, discountText,
                            Integer.valueOf(product.getProductId()));
                }
            } else if (isCreditsEan) {
                if (TextUtils.isEmpty(product.getSecondaryEan())) {
                    buttonText = product.formatCreditCount(context, product.getProductId());
                } else {
                    buttonText = context.getString(product.getProductId() == 1 ? StringResources.btn_buy_or_credit
                            : StringResources.btn_buy_or_credits, priceText, discountText,
                            Integer.valueOf(product.getProductId()));
                }
            } else {
                buttonText = context.getString(StringResources.btn_buy_price, priceText, discountText);
            }
            // Launch types 8 and 17 remove newlines so the text stays on one line.
            return launchType == 8 || launchType == 17 ? buttonText.replace("\n", "") : buttonText;
        }

        /**
         * Prices are visible exactly when DeviceUtils.purchaseDisabled() returns false; the launch
         * type and mix are passed on but not consulted.
         */
        static boolean checkPriceVisible(int launchType, ProductMix productMix) {
            return isPriceVisible(launchType, productMix);
        }

        private static boolean isPriceVisible(int launchType, ProductMix productMix) {
            return !DeviceUtils.purchaseDisabled();
        }

        /**
         * Positive values go through the shared currency formatter, switching its currency when
         * the code differs from the last one; zero or negative values return the free string.
         * Example: 4.99 with "USD" in the US locale formats as $4.99.
         */
        protected String getFormattedPriceString(Context context, float priceValue, String priceCurrencyCode) {
            if (priceValue > 0.0f) {
                if (getPriceFormat() == null) {
                    setPriceFormat(NumberFormat.getCurrencyInstance(Locale.US));
                }
                if (!TextUtils.isEmpty(priceCurrencyCode) && !priceCurrencyCode.equals(getCurrencyCode())) {
                    getPriceFormat().setCurrency(Currency.getInstance(priceCurrencyCode));
                    setCurrencyCode(priceCurrencyCode);
                }
                return getPriceFormat().format(priceValue);
            }
            return context.getString(StringResources.free);
        }

        /**
         * Discount text only for launch types 8 and 17 with a positive percentage. Launch type 8
         * with isFree false uses btn_buy_for_price when purchases are allowed; every other case
         * uses btn_buy_price with the discount text.
         */
        protected String getPriceText(Context context, int launchType, String suggestedPrice, boolean isFree,
                float totalPrice, float percentage) {
            String discountText;
            if (percentage > 0.0f && (launchType == 8 || launchType == 17)) {
                discountText = context.getResources().getString(StringResources.discount_price_with_percentage,
                        Float.valueOf(totalPrice), Float.valueOf(percentage));
            } else {
                discountText = "";
            }
            if (launchType == 8 && !isFree) {
                return DeviceUtils.purchaseDisabled()
                        ? context.getString(StringResources.btn_buy_price, suggestedPrice, discountText)
                        : context.getString(StringResources.btn_buy_for_price, suggestedPrice);
            }
            return context.getString(StringResources.btn_buy_price, suggestedPrice, discountText);
        }

        /**
         * Default empty text, which updateTextView turns into an invisible label.
         */
        CharSequence getString(ProductView2 view) {
            return "";
        }

        /**
         * Shared fill path: line limit from the field, END ellipsize, the value from getString or
         * "" on NoSuchElementException, then updateTextView. A missing label view is skipped.
         */
        void populateLabel(ProductView2 view, ProductField field) {
            TextView label = (TextView) findLabelView(view, field);
            if (label != null) {
                int maxLines = field.getMaxLines();
                // One-line fields use setLines(1) so the label keeps a fixed single-line height.
                if (maxLines == 1) {
                    label.setLines(1);
                } else {
                    label.setMaxLines(maxLines);
                }
                label.setEllipsize(TextUtils.TruncateAt.END);

                CharSequence value;
                try {
                    value = getString(view);
                } catch (NoSuchElementException e) {
                    Log.d("ProductView2", "IGNORING NoSuchElementException for ProductField " + name()
                            + ". Engineer, fix your Product.", e);
                    value = "";
                }
                updateTextView(label, value);
            }
        }

        /**
         * Empty text hides the label with INVISIBLE, which keeps its space in the layout. The
         * movement method and link clicking are cleared so the label does not handle link touches.
         */
        protected void updateTextView(TextView label, CharSequence value) {
            int visibility = TextUtils.isEmpty(value) ? View.INVISIBLE : View.VISIBLE;
            label.setMovementMethod(null);
            label.setLinksClickable(false);
            label.setVisibility(visibility);
            label.setText(value);
        }
    }

    /**
     * Classifies a source path: "/" is FOLDER, a type code found by FileTypes.lookup maps through
     * the table, and empty paths or unmapped codes give UNKNOWN.
     */
    public enum FileType {
        FOLDER,
        EBOOK,
        PDF,
        UNKNOWN,
        VIDEO;

        /**
         * Several type codes map to EBOOK.
         */
        private static Map<Integer, FileType> sNookToPV2Lookup = new HashMap<>();

        static {
            sNookToPV2Lookup.put(1003, EBOOK);
            sNookToPV2Lookup.put(1004, EBOOK);
            sNookToPV2Lookup.put(1002, PDF);
            sNookToPV2Lookup.put(1017, EBOOK);
            sNookToPV2Lookup.put(1019, EBOOK);
            sNookToPV2Lookup.put(1018, VIDEO);
        }

        public static FileType fromPath(String sourcePath) {
            FileType res = UNKNOWN;
            if (!TextUtils.isEmpty(sourcePath)) {
                if ("/".equals(sourcePath)) {
                    res = FOLDER;
                } else {
                    FileTypes.TypeInfo info = FileTypes.lookup(sourcePath);
                    FileType found;
                    if (info != null) {
                        // A code without a table entry gives null, so the result stays UNKNOWN.
                        found = sNookToPV2Lookup.get(info.typeCode);
                    } else {
                        found = res;
                    }
                    if (found != null) {
                        res = found;
                    }
                }
            }
            return res;
        }
    }
}
