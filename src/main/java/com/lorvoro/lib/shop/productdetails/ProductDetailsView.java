/*
 * Shows a product's detail page: it inflates a pane, fetches the product in a background
 * ProductLoadTask started by startLoadTask, and on completion bindProduct fills the cover,
 * buttons, wishlist, title and screenshot views, or shows an error state picked from a static
 * error code. The lower sections (overview, related titles, editorial, self review, customer
 * reviews) are appended afterwards by reloadIfReady, driven by main-looper message 0, which
 * retries every 500 ms until a bind has happened. A SelectionListener registered on attach and
 * unregistered in cleanup keeps a download progress label in step with the download manager. While
 * the blurred cover is expandable, dispatchTouchEvent keeps a touch that started on a control with
 * that control and turns vertical drags into cover expand or collapse. The flags loading,
 * destroyed, loadedOnce and needsRefresh order these paths: a full reload runs cleanup first, and
 * a load request is ignored while another is in flight.
 */
package com.lorvoro.lib.shop.productdetails;

import nook.data.DownloadState;
import nook.data.SelectionListener;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import app.entitlements.GetProfilesDataTask;
import app.cursor.ProductQueryHelper;
import app.cursor.PurchaseDownloadInstallManager;
import app.library.recent.ProductActionHandler;
import app.resources4.AnimationRes;
import app.resources4.BooleanRes;
import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import features.FeatureFlags;
import app.shop.product.AbstractGetProductTask;
import app.shop.product.InStoreSessionHelper;
import app.support.MembershipRewardsPrefs;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.NetworkMonitor;
import com.bn.nook.util.NookSystemUtils;
import com.bn.nook.util.ProductInfoUtils;
import com.bn.nook.widget.ProfileAssignmentPopup;
import com.lorvoro.lib.shop.widget.SamplePlayer;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.view.SafeToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main product detail page contents; loads the product with {@link ProductLoadTask} and binds its sections.
 */
@SuppressLint("ViewConstructor")
public class ProductDetailsView extends FrameLayout implements ProductDetailsCallback, BlurredCoverContentView.ExpandListener {

    private final static String TAG = "ProductDetailsView";

    /**
     * ALL makes startLoadTask run cleanup and rebuild everything; onPostExecute treats every other
     * mode as a quick bind of existing views, and BADGE_BUTTON also skips the follow-up section
     * reload after a search.
     */
    enum RefreshMode {
        ALL, BADGE_BUTTON, RECONNECT
    }

    private BNScrollView scrollView;
    private TextView customerReviewTitle;
    private ProductButtonsView productButtons;
    private BlurredCoverContentView coverView;
    protected LinearLayout topLayout;
    private CustomerReviewsView reviewsView;
    private ProductOverviewView overviewView;
    private EditorialReviewsView editorialView;
    private WishlistStatusView wishlistView;
    protected VotingView selfReviewView;
    private ScreenshotsView screenshotsView;
    protected RelatedTitlesView3 relatedTitlesView;
    private TitleAuthorView titleAuthorView;
    private ProductButtonsView sampleButtons;
    private ImageView scrollTopButton;

    /**
     * Section switches read by bindProduct, bindProductViews, reloadIfReady, addSections and the
     * scroll callbacks; all start true, and setting one to false keeps its section out of the page
     * or hides it.
     */
    protected boolean showCover = true;
    protected boolean showTitleAuthor = true;
    protected boolean showRelated = true;
    protected boolean showOverview = true;
    protected boolean showEditorial = true;
    protected boolean showSelfReview = true;
    protected boolean showCustomerReviews = true;
    protected boolean showProductButtons = true;
    protected boolean showWishlist = true;

    private final LayoutInflater layoutInflater;
    private ProgressBar progressBar;
    private TextView loadErrorView;
    private LinearLayout contentLayout;
    private ProductLoadTask loadTask;
    /**
     * Result of the last completed load; passed into the next ProductLoadTask and released and
     * nulled in cleanup. onPostExecute releases a result itself only when it arrives after cleanup
     * or cancellation.
     */
    private AbstractGetProductTask.ProductResult productResult;
    private BnCloudRequestClient cloudSession;
    private final String ean;
    private GetProfilesDataTask.ProfilesData searchSource;
    /**
     * Taken from productResult in onPostExecute; bindProduct, bindProductViews and reloadIfReady
     * bind only when it is non-null and isRentable returns true. cleanup does not clear it, so
     * resume and onLoadRetry still see the last product.
     */
    private ProductModel product;
    /**
     * Previous scrollY from the scroll listener, kept to tell a downward scroll from an upward
     * one.
     */
    private int scrollTop;
    /**
     * Display height in pixels, read in setupViews; adjustScroll uses it as the visible window and
     * animateVisibleChildren as the line where items start their slide-up.
     */
    private int screenHeight;
    /**
     * Set at the end of every bindProduct, error paths included, and cleared by cleanup;
     * reloadIfReady keeps re-posting itself until it is true.
     */
    private boolean loadedOnce;
    private boolean initialized = false;
    /**
     * Cache time reported by the load task; handed to the overview section when it binds.
     */
    private volatile long lastLoadTime;
    /**
     * Set in onPostExecute when the result has a product or the current profile is a child without
     * the "shop" permission. While true, addSections adds nothing and the download listener
     * follows only this page's EAN.
     */
    private volatile boolean needsRefresh;
    /**
     * Guard for startLoadTask so only one load runs at a time; set false again at the end of
     * onPostExecute and in cleanup.
     */
    private boolean loading = false;
    /**
     * Set by cleanup and cleared by startLoadTask; a load that finishes while it is set has its
     * result released instead of bound, and reloadIfReady stops retrying.
     */
    private boolean destroyed;
    private ProductViewHost host;
    private ProductActionListener actionListener;
    private ProductLoadedListener productLoadedListener;
    /**
     * Created on attach and cleared in cleanup, so schedulePageReset posts nothing while the view
     * is detached.
     */
    private Handler postHandler;

    private Context appContext;
    private boolean fromSearch = false;
    /**
     * The first offline failure opens the Wi-Fi settings screen; later ones show the network error
     * text instead.
     */
    private boolean networkErrorShown = false;
    /**
     * Shared by the scroll callbacks, onExpandChanged and the drag code. At scroll top it stops
     * beforeLayout being called again, and dispatchTouchEvent accepts a drag when it is true even
     * if the cover is not expanded.
     */
    private boolean coverCollapsed = false;

    private final PurchaseDownloadInstallManager downloadManager = PurchaseDownloadInstallManager.getInstance();
    /**
     * Created once in setupViews with the application context, and later setupViews calls keep the
     * existing one; releaseNetworkMonitor unregisters it. Its callback goes to onLoadRetry.
     */
    private NetworkMonitor connectivityMonitor = null;

    /**
     * Raw list of ViewGroups whose children animateVisibleChildren scans; setupViews adds
     * topLayout, and addSections adds the related titles view once.
     */
    private ArrayList addSections = new ArrayList();

    private Button audiobookButton;
    private Button ebookButton;

    private LinearLayout jumpToReviewsLayout;

    /**
     * Follows the EANs set through setIds in bindProduct. A count change or a paused or requested
     * state shows the progress label, and a finished, cancelled, partly completed or failed
     * download hides it.
     */
    private final SelectionListener downloadListener = new SelectionListener() {
        @Override
        public void onCountChanged(final String ean, final int groups) {
            // The group count is passed straight through as the number shown in the label.
            ProductDetailsView.this.updateDownloadProgress(groups, true);
        }

        @Override
        public void onStateUpdate(final String ean, DownloadState state) {
            switch (state) {
                case DOWNLOAD_PAUSE:
                case DOWNLOAD_REQUESTED:
                    // Progress is read fresh from the manager for the EAN in the callback; the
                    // event itself carries no percentage.
                    int progress = downloadManager.getProgress(ean);
                    ProductDetailsView.this.updateDownloadProgress(progress, true);
                    break;
                case DOWNLOAD_SUCCEEDED:
                case DOWNLOAD_CANCELLED:
                case DOWNLOAD_PART_COMPLETED:
                case DOWNLOAD_FAILED:
                    ProductDetailsView.this.hideDownloadProgress();
                    break;
            }
        }
    };

    /**
     * Drag tracking for dispatchTouchEvent; touchStartY equal to 0 means no drag is being tracked,
     * and ACTION_UP resets all three positions to 0.
     */
    private float touchStartY = 0;
    private float lastDirectionY = 0;
    private float lastTouchY = 0;
    private float currentTouchY = 0;

    /**
     * Posted 750 ms after the cover expands when auto-collapse is enabled. It collapses the cover
     * only if the cover is still visible, expandable and expanded, then clears coverCollapsed.
     */
    private Runnable collapseRunnable = new Runnable() {

        public void run() {
            if (coverView != null && coverView.getVisibility() == View.VISIBLE && coverView.getExpandable()) {
                if (coverView.getExpandState()) {
                    coverView.collapse(750);
                    coverCollapsed = false;
                }
            }
        }
    };

    /**
     * Message 0 is the section reload request: requestReload sends it at once, and reloadIfReady
     * sends it again after 500 ms while the page is not yet bound. cleanup and resetView remove
     * pending copies.
     */
    private Handler messageHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                reloadIfReady();
            }
        }
    };

    /**
     * Fixed 2-pixel threshold; drag movements and cover offsets at or below it are ignored.
     */
    private float touchSlop = 2.0f;
    /**
     * Each flag is true from an ACTION_DOWN on its control until the matching ACTION_UP or a move
     * off the control; while it is set, dispatchTouchEvent keeps the gesture for that control.
     */
    private boolean productButtonsTouched = false;
    private boolean overviewTouched = false;
    private boolean wishlistTouched = false;
    private boolean sampleButtonsTouched = false;
    private boolean jumpToReviewsTouched = false;
    /**
     * Takes the values 2 and 1 only in the shown code: an ACTION_DOWN on the buttons while the
     * cover is collapsed turns 2 into 1, and the matching ACTION_UP turns it back to 2 and lets
     * the click through.
     */
    private int clickState = 2;
    /**
     * Handed to the cover view before each full bind.
     */
    private boolean titleInfoFirst = false;

    /**
     * Only inflates the pane here; no load starts until loadProduct or loadProductWith supplies
     * the cloud session.
     */
    public ProductDetailsView(Context context, String productEan, GetProfilesDataTask.ProfilesData searchSource, ProductViewHost host) {
        super(context);
        layoutInflater = LayoutInflater.from(context);
        this.ean = productEan;
        this.searchSource = searchSource;
        this.host = host;
        this.appContext = context;
        setupViews();
    }

    /**
     * Shows the rewards banner only when purchases are enabled, rewards are on, and the product is
     * neither excluded nor standalone and is either eligible or free of a rewards restriction. The
     * banner text loses its HTML and the excludes-subscriptions phrase; that phrase, followed by a
     * clickable link, goes into a second TextView.
     */
    private void addMembershipRewardsBanner() {
        boolean rewardsEnabled = MembershipRewardsPrefs.isRewardsEnabled(appContext);
        // Example: with rewards on and purchases enabled, an eligible product with a restriction
        // shows the banner, while a restricted product that is not eligible hides it.
        boolean shouldShowBanner = !DeviceUtils.purchaseDisabled() && rewardsEnabled
                && product != null
                && !product.isRewardsExcluded()
                && !product.isStandalone()
                && (product.isRewardsEligible() || !product.hasRewardsRestriction());

        Log.d("BNRewards", "isBNMembershipRewardsEnabled = " + rewardsEnabled
                + " showBNMembershipRewardsBanner = " + shouldShowBanner);
        if (shouldShowBanner) {
            // strip off the html markup
            String banner = Html.fromHtml(MembershipRewardsPrefs.getRewardsBanner(appContext)).toString();
            String excludesSubscription  = getResources().getString(StringResources.excludes_subscriptions);

            // Every occurrence of the localized excludes-subscriptions phrase is removed, because
            // that phrase is shown separately below together with the link.
            banner = banner.replace(excludesSubscription, "");
            String linkText = getResources().getString(StringResources.details);

            // The phrase now ends with a space and the link text, e.g. "X" plus "Details" gives "X
            // Details".
            excludesSubscription += " " + linkText;

            ((TextView) findViewById(ViewIds.rewards_view)).setText(banner);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(appContext, MembershipRewardsDetailsActivity.class);
                    appContext.startActivity(intent);
                    view.postInvalidate();
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    // super is not called, so only the underline is applied and the text keeps the
                    // paint's normal color instead of the link color.
                    paint.setUnderlineText(true);
                }
            };
            SpannableStringBuilder ssb = new SpannableStringBuilder(excludesSubscription);
            // The span runs from the first position of the link text for its length; for "X
            // Details" with "Details" that is 2 to 9.
            int nStartIndex = excludesSubscription.indexOf(linkText);
            int nEndIndex = nStartIndex + linkText.length();
            ssb.setSpan(clickableSpan, nStartIndex, nEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(new StyleSpan(Typeface.NORMAL), nStartIndex, nEndIndex, 0);

            TextView subView = (TextView) findViewById(ViewIds.excludes_subscriptions);
            subView.setText(ssb);
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
            subView.setMovementMethod(LinkMovementMethod.getInstance());

            int sideMargin = appContext.getResources().getDimensionPixelSize(DimensionIds.pd_side_margin);
            // Horizontal padding for the rewards block is derived from the side-margin dimension
            // by the shared helper.
            int horizontalMargin = ProductDetailsUtil.calculateHorizontalMargin(appContext, sideMargin);
            ProductDetailsUtil.setChildPadding(this,
                    ViewIds.rewards_view_layout, horizontalMargin);

            findViewById(ViewIds.rewards_view_layout)
                    .setVisibility(View.VISIBLE);

        } else {
            findViewById(ViewIds.rewards_view_layout)
                    .setVisibility(View.GONE);
        }
    }

    /**
     * True only when this view is hosted by LcdProductDetailsActivity and that activity reports a
     * linked product; bindProduct uses it to decide whether to wire the format switch buttons.
     */
    private boolean isLcdProductDetails() {
        return (appContext instanceof LcdProductDetailsActivity
                && ((LcdProductDetailsActivity) appContext).hasLinkedProduct());
    }

    /**
     * Runs only on downward scrolls. In each registered group, visible children marked by
     * setNeedScrollAnimaTag slide up when their top on screen is within 40 px of deviceHeight;
     * e.g. with 1920, a top at 1900 animates and one at 1850 does not.
     */
    private void animateVisibleChildren(final int deviceHeight, boolean isScrollDown) {
        if (!isScrollDown)
            return;
        for (ViewGroup list : (ArrayList<ViewGroup>) addSections) {
            int childCount = list.getChildCount();
            int[] location = new int[2];
            for (int i = 0; i < childCount; i++) {
                View item = list.getChildAt(i);
                if (item.getVisibility() != View.VISIBLE) {
                    continue;
                }
                // The marker is stored under the scroll_view id as tag key, and any non-null value
                // counts.
                Object needAnimTag = item.getTag(ViewIds.scroll_view);
                if (null == needAnimTag) {
                    continue;
                }
                item.getLocationOnScreen(location);
                if (Math.abs(location[1] - deviceHeight) < 40) {
                    // Skips a child that already has an animation attached, so repeated scroll
                    // events near the edge do not restart it.
                    if (item.getAnimation() == null) {
                        item.startAnimation(AnimationUtils.loadAnimation(getContext(),
                                AnimationRes.item_bottom_slide_up));
                    }
                }
            }
        }
    }

    /**
     * Marks a view for the slide-up that animateVisibleChildren plays as the view scrolls into
     * sight.
     */
    public static void setNeedScrollAnimaTag(View view) {
        view.setTag(ViewIds.scroll_view, true);
    }

    /**
     * Called from reloadIfReady after the overview; appends related titles, editorial, self review
     * and customer reviews to topLayout in that order. Views kept from an earlier pass are first
     * detached from their old parent, because addView rejects a child that already has a parent.
     * Nothing is added while needsRefresh is set or the product is standalone.
     */
    private void addSections() {
        final int format = product.getFormat();
        if (!needsRefresh && !product.isStandalone()) {
            if (showRelated) {
                // Format codes 5 and 6 get no related titles section.
                if ((format != 5) && (format != 6)) {
                    // Related titles appear when there is no profile data, the profile id is 0,
                    // the profile is not a child, or the child profile has the "shop" permission.
                    if (searchSource == null || searchSource.currentProfile.getProfileId() == 0 || !searchSource.currentProfile.isChild() ||
                            searchSource.findCurrentPermissions().hasPermission("shop")) {
                        if (relatedTitlesView == null) {
                            relatedTitlesView = new RelatedTitlesView3(getContext());
                            // Related titles are based on the alternate product when the result
                            // carries one, otherwise on the product itself.
                            ProductModel baseProduct = productResult.alternate != null ? productResult.alternate : product;
                            relatedTitlesView.bind(baseProduct, cloudSession, getPopularityRank(baseProduct));
                        } else {
                            relatedTitlesView.loadIfNeeded();
                            if (relatedTitlesView.getParent() != null) {
                                ((ViewGroup) relatedTitlesView.getParent()).removeView(relatedTitlesView);
                            }
                        }
                        relatedTitlesView.setOnItemClickListener(host);
                        topLayout.addView(relatedTitlesView);
                        if (!addSections.contains(relatedTitlesView)) {
                            addSections.add(relatedTitlesView);
                        }
                    }
                }
            }

            if (ProductDetailsUtil.shouldShowReviewSections(product)) {
                if (showEditorial && !product.isAppProduct()) {
                    if (editorialView == null) {
                        // Built once and loaded at creation; on later passes it is told it is
                        // shown again. Its callback scrolls the editorial section into view.
                        editorialView = new EditorialReviewsView(getContext(), product, cloudSession, () -> scrollToEditorial());
                        editorialView.loadIfNeeded();
                    } else {
                        editorialView.onShown();
                        if (editorialView.getParent() != null) {
                            ((ViewGroup) editorialView.getParent()).removeView(editorialView);
                        }
                    }
                    setNeedScrollAnimaTag(editorialView);
                    topLayout.addView(editorialView);
                    editorialView.applyMargins();
                }

                // The self review block is shown only for products that can be downloaded.
                if (showSelfReview && product.canDownload()) {
                    if (selfReviewView == null) {
                        selfReviewView = new VotingView(getContext(), product);
                        selfReviewView.setOnClickListener(v -> onSelfReviewClick(v));
                    } else if (selfReviewView.getParent() != null) {
                        ((ViewGroup) selfReviewView.getParent()).removeView(selfReviewView);
                    }
                    setNeedScrollAnimaTag(selfReviewView);
                    topLayout.addView(selfReviewView);
                }

                // The reviews view is built and initialized once, then refreshed on every pass
                // even when showCustomerReviews is false; in that case it is set to GONE and not
                // added.
                if (reviewsView == null) {
                    reviewsView = new CustomerReviewsView(getContext(), product, cloudSession, new CustomerReviewsView.ReviewsActionListener() {

                        @Override
                        public void onOpenReviews() {
                            if (reviewsView != null) {
                                reviewsView.onExpand();
                            }
                        }

                        @Override
                        public void onFilterCountChanged(int count) {
                            if (reviewsView != null) {
                                reviewsView.setFilterCount(count);
                            }
                        }

                        @Override
                        public void onReviewsRefreshed() {
                            if (selfReviewView != null) {
                                CustomReview review = selfReviewView.getSelfReview();
                                // Once the reviews have refreshed, the user's own review, if any,
                                // is passed to shareReview.
                                shareReview(review);
                            }
                        }

                        @Override
                        public void onReviewCountChanged(int count) {
                            if (coverView != null) {
                                coverView.setCustomerReviewsCount(count);
                            }
                        }

                        @Override
                        public void onReviewsScrolled(int reviewTop) {
                            if (scrollView != null) {
                                // Height 0 means the page scrolls only when the given review top
                                // point itself is outside the visible window.
                                adjustScroll(scrollView, reviewsView.getTop() + reviewTop, 0);
                            }
                        }

                        @Override
                        public void onSelfReviewChanged(@NonNull CustomReview review) {
                            if (selfReviewView != null) {
                                selfReviewView.setSelfReview(review);
                            }
                         }
                    });
                    reviewsView.init();
                }
                reviewsView.refresh();

                if (showCustomerReviews) {
                    reviewsView.setVisibility(VISIBLE);
                    if (reviewsView.getParent() != null)
                        ((ViewGroup) reviewsView.getParent()).removeView(reviewsView);
                    setNeedScrollAnimaTag(reviewsView);
                    topLayout.addView(reviewsView);
                } else {
                    reviewsView.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Each of the three error views first checks connectivity and, when offline, defers to
     * showNetworkErrorMessage. Otherwise it shows the error text and makes the content INVISIBLE,
     * so it keeps its layout space.
     */
    private void showNetworkError() {
        if (!NookSystemUtils.isNetworkConnectedSafe()) {
            showNetworkErrorMessage();
            return;
        }
        loadErrorView.setText(StringResources.dialog_error_nook_cloud_network_msg);
        loadErrorView.setVisibility(VISIBLE);
        contentLayout.setVisibility(INVISIBLE);
    }

    private void showOfflineState() {
        if (!NookSystemUtils.isNetworkConnectedSafe()) {
            showNetworkErrorMessage();
            return;
        }
        // Unlike the other two, no text is set here; the error view keeps whatever text it already
        // holds.
        loadErrorView.setVisibility(VISIBLE);
        contentLayout.setVisibility(INVISIBLE);
    }

    private void showConnectError() {
        if (!NookSystemUtils.isNetworkConnectedSafe()) {
            showNetworkErrorMessage();
            return;
        }
        loadErrorView.setText(StringResources.dialog_error_connect_msg);
        loadErrorView.setVisibility(VISIBLE);
        contentLayout.setVisibility(INVISIBLE);
    }

    /**
     * The label text depends on the current state of this page's EAN, even when the callback came
     * for another EAN the listener follows; e.g. 40 while paused uses the pause label, otherwise
     * the downloading label.
     */
    private void updateDownloadProgress(int progress, boolean show) {
        View extraInfo = findViewById(ViewIds.download_extra_info_container);
        if (show) {
            extraInfo.setVisibility(View.VISIBLE);
            TextView percentLabel = (TextView) extraInfo.findViewById(ViewIds.downloading_percentage_label);
            if (downloadManager.getState(ean) == DownloadState.DOWNLOAD_PAUSE) {
                percentLabel.setText(getResources().getString(StringResources.pause_percent_label, progress));
            } else {
                percentLabel.setText(getResources().getString(StringResources.downloading_percent_label, progress));
            }
            View cancelLabel = extraInfo.findViewById(ViewIds.cancel_label_pdp);
            cancelLabel.setVisibility(View.VISIBLE);
            // The cancel handler is attached again on every progress update.
            cancelLabel.setOnClickListener(v -> onCancelDownload(v));
        } else {
            extraInfo.setVisibility(View.GONE);
        }
    }

    private void hideDownloadProgress() {
        updateDownloadProgress(0, false);
    }

    /**
     * Called from the constructor and again from resetView after every child was removed, so all
     * view lookups here must be repeated each time. Error and content views start hidden until a
     * bind or error path shows one of them.
     */
    private void setupViews() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;

        layoutInflater.inflate(LayoutRes2.product_details_view_pane, this, true);
        progressBar = (ProgressBar) findViewById(ViewIds.pd_progress);
        progressBar.setIndeterminate(true);

        scrollView = (BNScrollView) findViewById(ViewIds.scroll_view);

        scrollView.setActionListener(new BNScrollView.ScrollListener() {
            @Override
            public void onScrolled(int scrollX, int scrollY) {
                // Example: scrollY 300 after 250 counts as a downward scroll; 200 after 250 does
                // not, and no animation runs.
                boolean isScrollDown = (scrollY - scrollTop) > 0;
                // At the very top the scroll-to-top button hides, and beforeLayout is called once,
                // until coverCollapsed is cleared again.
                if (0 == scrollY) {
                    if (scrollTopButton != null) {
                        scrollTopButton.setVisibility(View.GONE);
                    }
                    if (showCover) {
                        if (coverView != null) {
                            if (!coverCollapsed) {
                                coverView.beforeLayout();
                                coverCollapsed = true;
                            }
                        }
                    }
                } else {
                    if (scrollTopButton != null) {
                        scrollTopButton.setVisibility(View.VISIBLE);
                    }
                }

                scrollTop = scrollY;
                animateVisibleChildren(screenHeight, isScrollDown);
            }

            @Override
            public void onScrollTop() {
                if (showCover) {
                    if (coverView != null) {
                        if (!coverCollapsed) {
                            coverView.beforeLayout();
                            coverCollapsed = true;
                        }
                    }
                }
            }

            @Override
            public void onScrollBottom() {
                // Reaching the bottom restores the reviews adapter, only when customer reviews are
                // enabled.
                if (showCustomerReviews) {
                    if (reviewsView != null) {
                        reviewsView.restoreAdapter();
                    }
                }
            }
        });

        loadErrorView = (TextView) findViewById(ViewIds.pd_load_error);
        loadErrorView.setVisibility(INVISIBLE);

        contentLayout = (LinearLayout) findViewById(ViewIds.pd_view);
        contentLayout.setVisibility(INVISIBLE);

        topLayout = (LinearLayout) findViewById(ViewIds.pd_top_linear_layout);

        if (scrollTopButton != null) {
            scrollTopButton.setOnClickListener(v -> onScrollTopClick(v));
        }

        addSections.add(topLayout);

        // The monitor is created only when none exists, so a resetView keeps the existing one.
        if (connectivityMonitor == null) {
            connectivityMonitor = new NetworkMonitor(getContext().getApplicationContext(),
                    connected -> onLoadRetry(connected));
        }
    }

    /**
     * A null button counts as not pressed.
     */
    private boolean isButtonPressed(Button btn) {
        if (btn == null) {
            return false;
        }
        return btn.isPressed();
    }

    /**
     * Takes raw screen coordinates; true when the point falls on the main product buttons or on
     * either format button.
     */
    private boolean isInsideButtons(int rawX, int rawY) {
        return productButtons.isTouchOnButtons(rawX, rawY) ||
                ProductDetailsUtil.isPointInView(audiobookButton, rawX, rawY) ||
                ProductDetailsUtil.isPointInView(ebookButton, rawX, rawY);
    }

    /**
     * A view that is not VISIBLE never counts as touched.
     */
    private boolean isInsideView(View view, int rawX, int rawY) {
        return view.getVisibility() == View.VISIBLE && ProductDetailsUtil.isPointInView(view, rawX, rawY);
    }

    /**
     * Scrolls only when the bottom of the given area lies above the current scroll position or
     * below the visible window. Example: scrollY 0, screen 1920, top 2000, height 400 gives bottom
     * 2400, so the page scrolls to 2200.
     */
    private void adjustScroll(NestedScrollView scrollView, int viewTop, int height) {
        int scrollY = scrollView.getScrollY();
        int viewBottom = viewTop + height;
        if (viewBottom < scrollY || viewBottom > scrollY + screenHeight) {
            scrollView.scrollTo(0, viewTop + height / 2);
        }
    }

    private void scrollToEditorial() {
        if (scrollView != null) {
            // The minimum expanded height of the editorial section serves as its height for the
            // visibility check.
            adjustScroll(scrollView, editorialView.getTop(),
                    getResources().getDimensionPixelSize(DimensionIds.expanded_editorial_reviews_min_height));
        }
    }

    private void scrollToReviews() {
        if (reviewsView != null) {
            if (scrollView != null) {
                // The over-scroll call is made with clampedY set before the smooth scroll to the
                // reviews' Y position.
                scrollView.onOverScrolled(0, 1, false, true);
                scrollView.smoothScrollTo(0, (int) reviewsView.getY());
            }
        }
    }

    /**
     * The ebook tab reports 0 and the audiobook tab 1 through onScrolled.
     */
    private void onEbookSelected(View view) {
        actionListener.onScrolled(0);
    }

    private void onAudiobookSelected(View view) {
        actionListener.onScrolled(1);
    }

    /**
     * Clicks from anything other than the VotingView share with no review, which shareReview turns
     * into a zero rating.
     */
    private void onSelfReviewClick(View view) {
        CustomReview myReview = null;
        if (view instanceof VotingView) {
            myReview = ((VotingView) view).getSelfReview();
        }
        shareReview(myReview);
    }

    private void onScrollTopClick(View view) {
        scrollView.scrollTo(0, 0);
    }

    /**
     * Connectivity callback that acts only when it reports false: with no product or a rentable
     * one it runs a RECONNECT load that keeps the views, otherwise it rebuilds the page and runs a
     * full load.
     */
    private void onLoadRetry(boolean online) {
        if (!online) {
            if (product == null || product.isRentable()) {
                startLoadTask(RefreshMode.RECONNECT);
            } else {
                resetView();
                startLoadTask(RefreshMode.ALL);
            }
        }
    }

    /**
     * After 200 ms the format buttons lose any pressed state; nothing is posted while the view is
     * detached.
     */
    private void schedulePageReset() {
        if (postHandler != null) {
            postHandler.postDelayed(() -> resetButtonPresses(), 200);
        }
    }

    private void resetButtonPresses() {
        if (isButtonPressed(audiobookButton)) {
            audiobookButton.setPressed(false);
        }
        if (isButtonPressed(ebookButton)) {
            ebookButton.setPressed(false);
        }
    }

    private void reloadReviews() {
        if (reviewsView != null) {
            reviewsView.reload();
        }
    }

    /**
     * Audiobooks are cancelled through the product, and a failure shows a toast and starts a badge
     * refresh; other products are cancelled by path. The bind afterwards passes 5000 ms, which
     * does not exceed the 5000 ms threshold, so a full bind would not call showContent.
     */
    private void onCancelDownload(View view) {
        if (product.isAudiobook()) {
            try {
                ProductUtils.cancelProductDownload(getContext(), product);
            } catch (IllegalStateException e) {
                Log.e(TAG, " Exception ( " + e + " ) attempting cancel download. Refreshing Product");
                SafeToast.makeText(getContext(), "Problem cancelling download. Please try again", Toast.LENGTH_LONG).show();
                onRefresh();
            }
        } else {
            ProductUtils.cancelDownload(getContext(), product.getPath());
        }
        bindProduct(true, 5000L);
    }

    /**
     * With no review the share uses rating 0 and null text; a rating of 4.5 becomes 4 through the
     * int cast.
     */
    private void shareReview(CustomReview selfReview) {
        int rating = 0;
        String headline = null;
        String review = null;
        if (selfReview != null) {
            rating = (int) selfReview.getRating();
            headline = selfReview.getDecodedHeadline();
            review = selfReview.getDecodedReview();
        }
        CommonLaunchUtils.startShareReview(getContext(), ean, product.getTitle(), rating, headline, review,
                1351);
    }

    private void scrollToOverview() {
        if (scrollView != null) {
            // The minimum expanded overview height serves as its height for the visibility check.
            adjustScroll(scrollView, overviewView.getTop(),
                    getResources().getDimensionPixelSize(DimensionIds.expanded_overview_min_height));
        }
    }

    /**
     * Only the first call opens Wi-Fi settings; every later call shows the network error text and
     * hides the content.
     */
    private void showNetworkErrorMessage() {
        if (!networkErrorShown) {
            networkErrorShown = true;
            CommonLaunchUtils.startWifiSettings(getContext(), false);
        } else {
            loadErrorView.setText(StringResources.dialog_error_network_msg);
            loadErrorView.setVisibility(VISIBLE);
            contentLayout.setVisibility(INVISIBLE);
        }
    }

    /**
     * Supplied by the page owner; this class calls supportsFormatSwitch in bindProduct and passes
     * the host to related titles as their item click listener.
     */
    public interface ProductViewHost {
        ProductActionHandler getAccountInfo();
        BnCloudRequestClient getShopSession();
        void onEanSelected(String ean);
        boolean supportsFormatSwitch();
    }

    /**
     * Fetches the product off the UI thread through AbstractGetProductTask and, in onPostExecute,
     * stores the result, sets the refresh flags and binds the page.
     */
    private class ProductLoadTask extends AbstractGetProductTask {

        private final RefreshMode mode;
        private final long startTime;

        private ProductLoadTask(Context context, final BnCloudRequestClient session, final String ean, AbstractGetProductTask.ProductResult productResult, RefreshMode mode) {
            super(context, session, ean, productResult);
            Log.d(TAG, "GetProductAndRefreshViewTask " + this + ", ean=" + ProductDetailsView.this.ean + ", " + mode);
            this.mode = mode;
            // Start time of the load; onPostExecute passes the elapsed time to bindProduct as
            // timeBeforeResult.
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPostExecute(AbstractGetProductTask.ProductResult result) {
            Log.d(TAG, "GetProductAndRefreshViewTask " + this + ", onPostExecute+ ean=" + ProductDetailsView.this.ean);
            try {
                // A result that arrives after cleanup or cancellation is released here, since
                // nothing else owns it.
                if (!destroyed && !isCancelled()) {
                    lastLoadTime = getCacheTime();
                    productResult = result;
                    product = productResult.product;
                    // && binds tighter than ||, so this reads: the result has a product, or the
                    // profile is a child without the "shop" permission.
                    if (hasProduct() || searchSource != null && searchSource.currentProfile.isChild() && !searchSource.findCurrentPermissions().hasPermission("shop")) {
                        needsRefresh = true;
                    }
                    final boolean quick = (mode != RefreshMode.ALL);
                    bindProduct(quick, System.currentTimeMillis() - startTime);
                    // After a search-driven load, the lower sections are requested through message
                    // 0, except after a badge refresh.
                    if (fromSearch && mode != RefreshMode.BADGE_BUTTON) {
                        requestReload();
                    }
                } else if (result != null) {
                    result.release();
                }
                // show the progress of a paused download of this product
                if (product != null && product.getLastAccessed() != 0 && downloadManager.getState(ean) == DownloadState.DOWNLOAD_PAUSE) {
                    // This check also runs when the result was dropped, and then uses the previous
                    // product; a paused download is shown only for a product that has been
                    // accessed before.
                    int progress = downloadManager.getProgress(ean);
                    updateDownloadProgress(progress, true);
                } else {
                    hideDownloadProgress();
                }
            } catch (Exception e) {
                // Binding failures are only logged, and loading is still cleared below, so the
                // next request can start.
                Log.d(TAG, "Exception while refreshing view " + Log.getStackTraceString(e));
            }
            Log.d(TAG, "GetProductAndRefreshViewTask " + this + ", onPostExecute- ean=" + ProductDetailsView.this.ean);
            loading = false;
        }
    }

    public Integer getPopularityRank(ProductModel p) {
        // Returns null here; the value is handed to the related titles view when it binds.
        return null;
    }

    @Override
    public void onReviewsTapped() {
        // Queued with post, so the scroll runs after the current event has been handled.
        post(() -> scrollToReviews());
    }

    @Override
    public void onDismiss() {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Forwards to the listener's onSharePressed with this page's product title.
     */
    @Override
    public void onDownloadRequested(String ean) {
        if (actionListener != null) {
            actionListener.onSharePressed(ean, product.getTitle());
        }
    }

    @Override
    public void onReadClicked(String ean) {
        if (actionListener != null) {
            actionListener.onItemSelected(ean);
        }
    }

    @Override
    public void onRefresh() {
        // Ignored by startLoadTask while another load is running.
        startLoadTask(RefreshMode.BADGE_BUTTON);
    }

    public int getClickState() {
        return clickState;
    }

    public ProfileAssignmentPopup getProfileAssignmentPopup() {
        if (productButtons != null) {
            return productButtons.getProfileAssignmentPopup();
        }
        return null;
    }

    /**
     * Forwards the toggle, then hides the wishlist control once the toggled EAN is in the wishlist
     * and belongs to this product: audiobooks compare their alternate or secondary EAN, other
     * products their path.
     */
    @Override
    public void onStateChanged(String ean, boolean inWishlist) {
        if (actionListener != null) {
            actionListener.onWishlistToggled(ean, product, inWishlist);
        }
        boolean equalProduct = false;
        if (product.isAudiobook()) {
            equalProduct = ean.equals(product.getAlternateEan()) || ean.equals(product.getSecondaryEan());
        } else {
            equalProduct = ean.equals(product.getPath());
        }
        if (wishlistView != null && inWishlist && equalProduct) {
            Log.d(TAG, "Disable Wishlist View");
            AnalyticsManager.getInstance().pdpData.mOnWishlist = false;
            wishlistView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Download callbacks are registered on each attach; cleanup, run on detach, unregisters
        // them.
        downloadManager.registerCallback(getContext(), downloadListener);
        super.onAttachedToWindow();
        // The handler is bound to the looper of the thread that attaches the view.
        postHandler = new Handler();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // resetView clears coverView, so the following bind takes the full path instead of the
        // quick one, and the sections are then requested again.
        resetView();

        bindProduct(true, 5000L);

        requestReload();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching runs the whole cleanup, so a later attach needs a new load to fill the page.
        cleanup();
        super.onDetachedFromWindow();
    }

    public void detachButtons() {
        if (productButtons != null) {
            productButtons.detach();
        }
        if (sampleButtons != null) {
            sampleButtons.detach();
        }
    }

    public void setClickState(int clickState) {
        this.clickState = clickState;
    }

    public void setFormatTab(boolean isAudiobook) {
        // The current format's button is disabled and the other enabled; e.g. for an audiobook the
        // audiobook button is disabled. Nothing changes until bindProduct has found both buttons.
        if ((ebookButton != null) && (audiobookButton != null)) {
            if (isAudiobook) {
                audiobookButton.setEnabled(false);
                ebookButton.setEnabled(true);
            } else {
                audiobookButton.setEnabled(true);
                ebookButton.setEnabled(false);
            }
        }
    }

    public void setNeedToShowTitleInfoFirst(boolean showTitleInfoFirst) {
        this.titleInfoFirst = showTitleInfoFirst;
    }

    public void setOnActionListener(ProductActionListener listener) {
        this.actionListener = listener;
    }

    public void setOnProductLoadedListener(ProductLoadedListener listener) {
        this.productLoadedListener = listener;
    }

    public void onCoverShown() {
        if (coverView != null) {
            coverView.onViewShown();
        }
    }

    public void handleButtonClick(View view) {
        if (productButtons != null) {
            productButtons.bindProduct(view, searchSource, product);
        }
    }

    public void scheduleReviewsReload() {
        if (reviewsView != null) {
            // The reload runs 5000 ms later, through the reviews view's own message queue.
            reviewsView.postDelayed(() -> reloadReviews(), 5000L);
        }
    }

    public void releaseNetworkMonitor() {
        if (connectivityMonitor != null) {
            // Nulling the field lets a later setupViews create a fresh monitor.
            connectivityMonitor.unregister();
            connectivityMonitor = null;
        }
    }

    public void bindProductViews() {
        // Quick rebind of views already found by a full bind; nothing is looked up again. The
        // wishlist stays visible for an active purchase only if both the base product and the
        // loaded product can be added, and is shown for other statuses when the base product can
        // be added.
        if (product != null && product.isRentable()) {
            if (coverView != null) {
                coverView.bindProduct(productResult);
            }
            if (wishlistView != null) {
                ProductModel baseProduct = productResult.alternate != null ? productResult.alternate : productResult.product;
                if (product.getPurchaseStatus() == ProductModel.PURCHASE_STATUS_ACTIVE) {
                    if (WishlistStatusView.canAddToWishlist(baseProduct) && WishlistStatusView.canAddToWishlist(productResult.product)) {
                        wishlistView.setVisibility(View.VISIBLE);
                        wishlistView.checkWishlistStatus(productResult.product.getPlaybackEan(), cloudSession);
                    } else {
                        wishlistView.setVisibility(View.GONE);
                    }
                    AnalyticsManager.getInstance().pdpData.mOnWishlist = false;
                } else if (WishlistStatusView.canAddToWishlist(baseProduct)) {
                    wishlistView.setVisibility(View.VISIBLE);
                    wishlistView.checkWishlistStatus(productResult.product.getPlaybackEan(), cloudSession);
                }
            }
            if (sampleButtons != null) {
                if (ProductInfoUtils.isDisplayable(product)) {
                    // Sample buttons are rebound only while SamplePlayer.getInstance() returns
                    // null; otherwise they are left as they were.
                    if (SamplePlayer.getInstance() == null) {
                        sampleButtons.setSampleButton(true);
                        sampleButtons.bindProductState(productResult, searchSource);
                        sampleButtons.setVisibility(View.VISIBLE);
                    }
                } else {
                    sampleButtons.setVisibility(GONE);
                }
            }
            if (productButtons != null) {
                // Buttons show whenever purchases are allowed; with purchases disabled they show
                // only for products that are not playable, are openable by the user, free or
                // archived.
                if (!DeviceUtils.purchaseDisabled() || (!product.isPlayable() || product.isUserOpenable(appContext) || product.isFree() || product.isArchived())) {
                    productButtons.setVisibility(View.VISIBLE);
                } else {
                    productButtons.setVisibility(View.GONE);
                }
                productButtons.bindProductState(productResult, searchSource);
            }
            if (overviewView != null) {
                overviewView.bind(productResult, lastLoadTime, false);
            }
            if (relatedTitlesView != null) {
                relatedTitlesView.refreshGalleries();
            }
        }
    }

    /**
     * Binds the loaded product to the page, or shows the matching error state when loading failed.
     *
     * @param dataChangedOnly - only refresh the views that are already bound
     * @param timeBeforeResult - time the load took, in milliseconds
     */
    public void bindProduct(boolean dataChangedOnly, long timeBeforeResult) {
        // The error code is a static field shared across pages; only the two matched error
        // branches clear it, and the last branch leaves it as it is.
        String errorCode = ProductQueryHelper.ProductDetailsCallback.lastErrorCode;

        if (product != null && product.isRentable()) {
            if (productLoadedListener != null) {
                productLoadedListener.onProductLoaded(ean, productResult, needsRefresh);
            }
            addMembershipRewardsBanner();
            // Quick path: when only data changed and the cover is already bound, the page is made
            // visible and existing views are rebound.
            if (dataChangedOnly && coverView != null) {
                progressBar.setVisibility(INVISIBLE);
                loadErrorView.setVisibility(INVISIBLE);
                contentLayout.setVisibility(VISIBLE);
                bindProductViews();
            } else {
                // showContent runs here only when the load took more than 5000 ms; e.g. 6200 ms
                // shows the page now, 1200 ms does not.
                if (timeBeforeResult > 5000L) {
                    showContent();
                    coverCollapsed = false;
                }

                if (product.isMissingLocalFile()) {
                    TextView preOrderBannerView = (TextView) findViewById(ViewIds.pre_order_banner);
                    String[] preOrderArgs = new String[]{InStoreSessionHelper.formatDate(getContext(), product.getExpirationTime(), false, true)};
                    String preOrderEta = getResources().getString(StringResources.pd_preorder_text, (Object[]) preOrderArgs);
                    // The final character of the formatted pre-order text is dropped before
                    // display.
                    preOrderEta = preOrderEta.substring(0, preOrderEta.length() - 1);
                    preOrderBannerView.setText(preOrderEta);
                    preOrderBannerView.setVisibility(View.VISIBLE);
                }

                if (product != null && product.isRentable() && !FeatureFlags.isEnabled()
                        && isLcdProductDetails() && !host.supportsFormatSwitch()) {
                    // Format tabs are wired only when the feature flag is off, the host is an LCD
                    // detail activity with a linked product, and the host does not support format
                    // switching; otherwise the tab row is hidden.
                    ebookButton = (Button) findViewById(ViewIds.ebook_format_button);
                    ebookButton.setOnClickListener(view -> onEbookSelected(view));
                    audiobookButton = (Button) findViewById(ViewIds.audiobook_format_button);
                    audiobookButton.setOnClickListener(view -> onAudiobookSelected(view));
                    setFormatTab(product.isAudiobook());
                } else {
                    findViewById(ViewIds.format_switch_buttons).setVisibility(View.GONE);
                }

                coverView = (BlurredCoverContentView) findViewById(ViewIds.blurred_cover_content_view);
                if (coverView != null) {
                    if (showCover) {
                        coverView.setNeedToShowTitleInfoFirst(titleInfoFirst);
                        // The cover gets this view as its expand listener, so onExpandChanged is
                        // called back from it.
                        coverView.bindView(productResult, timeBeforeResult, this, cloudSession);
                    } else {
                        coverView.setVisibility(View.GONE);
                    }
                }

                ProductModel baseProduct = productResult.product;
                wishlistView = (WishlistStatusView) findViewById(ViewIds.wishlist_view);

                if (showWishlist && WishlistStatusView.canAddToWishlist(baseProduct)) {
                    // The wishlist state is looked up by the product's playback EAN; when the
                    // section is hidden the analytics flag is cleared.
                    wishlistView.checkWishlistStatus(productResult.product.getPlaybackEan(), cloudSession);
                } else  {
                    wishlistView.setVisibility(View.GONE);
                    AnalyticsManager.getInstance().pdpData.mOnWishlist = false;
                }

                customerReviewTitle = (TextView) findViewById(ViewIds.customer_review_title);

                sampleButtons = (ProductButtonsView) findViewById(ViewIds.sample_products_button);
                if (showProductButtons && sampleButtons != null) {
                    boolean isZeroLengthProduct = ProductInfoUtils.isDisplayable(product);

                    if (ProductInfoUtils.isDisplayable(product)) {
                        sampleButtons.bind(ean, this, needsRefresh, true);
                        sampleButtons.bindProductState(productResult, searchSource);
                        sampleButtons.setVisibility(View.VISIBLE);

                        // On a phone the review title hides for displayable products, and it hides
                        // in multi-window mode on any device.
                        if ((DeviceUtils.isPhone() && isZeroLengthProduct)
                                || DeviceUtils.isInMultiWindow(getContext())) {
                            customerReviewTitle.setVisibility(GONE);
                        } else {
                            customerReviewTitle.setVisibility(View.VISIBLE);
                        }
                    } else {
                        sampleButtons.setVisibility(GONE);
                        // In this branch isZeroLengthProduct is false, so only multi-window mode
                        // hides the title.
                        if ((DeviceUtils.isPhone() && isZeroLengthProduct)
                                || DeviceUtils.isInMultiWindow(getContext())) {
                            customerReviewTitle.setVisibility(GONE);
                        } else {
                            customerReviewTitle.setVisibility(View.VISIBLE);
                        }
                        jumpToReviewsLayout = (LinearLayout) coverView.findViewById(ViewIds.jump_to_reviews_view);
                        if (jumpToReviewsLayout != null) {
                            // Without sample buttons, the jump-to-reviews row is stretched to full
                            // width and centred.
                            jumpToReviewsLayout.getLayoutParams().width = LayoutParams.MATCH_PARENT;
                            jumpToReviewsLayout.setGravity(Gravity.CENTER);
                        }
                    }
                }

                productButtons = (ProductButtonsView) findViewById(ViewIds.blurred_product_buttons_view);
                if (productButtons != null) {
                    if (!DeviceUtils.purchaseDisabled() || (!product.isPlayable() || product.isUserOpenable(appContext) || product.isFree() || product.isArchived())) {
                        // The buttons are bound only under the same purchase rule as
                        // bindProductViews, and showProductButtons then decides whether they are
                        // visible.
                        productButtons.bind(ean, this, needsRefresh, false);
                        productButtons.bindProductState(productResult, searchSource);
                        if (showProductButtons) {
                            productButtons.setVisibility(View.VISIBLE);
                        } else {
                            productButtons.setVisibility(View.GONE);
                        }
                    } else {
                        productButtons.setVisibility(View.GONE);
                    }
                }

                titleAuthorView = (TitleAuthorView) findViewById(ViewIds.title_author_view);
                if (showTitleAuthor && titleAuthorView != null) {
                    titleAuthorView.bindProduct(product, needsRefresh);
                    titleAuthorView.setVisibility(View.VISIBLE);
                }

                if (product.isAppProduct() && !product.isKidsApp()) {
                    // Screenshots are shown in the small size, for apps that are not kids apps.
                    screenshotsView = (ScreenshotsView) findViewById(ViewIds.screenshots);
                    if (screenshotsView != null) {
                        screenshotsView.setVisibility(View.VISIBLE);
                        screenshotsView.setScreenshotsSize(ScreenshotsView.ScreenshotSize.SMALL);
                        screenshotsView.bindProduct(product);
                    }
                }

                // download updates are followed for every EAN of the product
                if (!needsRefresh) {
                    // The alternate product's path is added to the product's own EANs, so its
                    // downloads also move the progress label.
                    ProductModel alternateProduct = productResult.alternate;
                    List<String> allEans = new ArrayList<String>(Arrays.asList(product.getAllEans()));
                    if (alternateProduct != null) {
                        allEans.add(alternateProduct.getPath());
                    }
                    downloadListener.setIds(allEans.toArray(new String[0]));
                } else {
                    // Once needsRefresh is set, only this page's EAN is followed.
                    downloadListener.setIds(ean);
                }
            }
        } else if (errorCode != null && errorCode.equals(String.valueOf(-205))) {
            // A code equal to "-205" is consumed and shown as the connect error.
            ProductQueryHelper.ProductDetailsCallback.lastErrorCode = null;

            progressBar.setVisibility(INVISIBLE);
            showConnectError();

        } else if (errorCode != null &&
                (errorCode.equals(String.valueOf(-1)) ||
                        errorCode.equals(String.valueOf(-131)) ||
                        errorCode.equals(String.valueOf(-119)) ||
                        errorCode.equals(String.valueOf(-111)) ||
                        errorCode.equals(String.valueOf(-201)) ||
                        errorCode.equals(String.valueOf(-117)) ||
                        errorCode.equals(String.valueOf(-113)) ||
                        errorCode.equals(String.valueOf(-132)) ||
                        errorCode.equals(String.valueOf(-101)) ||
                        errorCode.equals(String.valueOf(-114)) ||
                        errorCode.equals(String.valueOf(-122))
                )) {
            // Any code in this list is consumed and shown as the network error.
            ProductQueryHelper.ProductDetailsCallback.lastErrorCode = null;

            progressBar.setVisibility(INVISIBLE);
            showNetworkError();
        } else {
            // Any other case, a null code included, shows the offline state.
            progressBar.setVisibility(INVISIBLE);
            showOfflineState();
        }

        // Set on error paths too, so reloadIfReady stops retrying and then returns early when the
        // product is missing or not rentable.
        loadedOnce = true;
    }

    /**
     * Initiate background task to retrieve product info.
     */
    void startLoadTask(RefreshMode mode) {
        // A request made while a load is running is dropped, not queued. For ALL, cleanup runs
        // first and sets destroyed, so destroyed is cleared again before the new task starts, and
        // the task gets a null previous result.
        if (this.loading) {
            return;
        }

        if (mode == RefreshMode.ALL) {
            cleanup();
        }
        this.loading = true;
        this.destroyed = false;

        // Any earlier task is cancelled, so its onPostExecute releases its result instead of
        // binding it.
        if (loadTask != null)
            loadTask.cancel(true);
        loadTask = new ProductLoadTask(getContext(), cloudSession, ean, productResult, mode);
        loadTask.execute();
    }

    protected void showContent() {
        // Makes the content visible. For an LCD host showing a playable paid product while
        // purchases are disabled, it also asks the host to show its not-supported dialog.
        progressBar.setVisibility(INVISIBLE);
        loadErrorView.setVisibility(INVISIBLE);
        contentLayout.setVisibility(VISIBLE);

        if (appContext instanceof LcdProductDetailsActivity
                && product != null
                && product.isPlayable()
                && !product.isFree()
                && DeviceUtils.purchaseDisabled()) {
            ((LcdProductDetailsActivity) appContext).showNotSupportedDialog();
        }
    }

    public void cleanup() {
        // Undoes attach and load state: download callbacks, the running task, pending posts and
        // messages, every section view and the product result. Each section is released and
        // nulled, so the next full bind or section pass creates it anew.
        downloadManager.unregisterCallback(downloadListener);

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loading = false;

        if (postHandler != null) {
            // Removing with a null token drops every pending post, including button press resets.
            postHandler.removeCallbacksAndMessages(null);
            postHandler = null;
        }

        if (messageHandler != null) {
            messageHandler.removeCallbacks(collapseRunnable);
            messageHandler.removeMessages(0);
        }

        if (relatedTitlesView != null) {
            relatedTitlesView.setVisibility(GONE);
            relatedTitlesView.clearGalleries();
            relatedTitlesView = null;
        }

        if (reviewsView != null) {
            reviewsView.setVisibility(GONE);
            reviewsView.onExpand();
            reviewsView = null;
        }

        if (editorialView != null) {
            editorialView.setVisibility(GONE);
            editorialView.release();
            editorialView = null;
        }

        if (overviewView != null) {
            overviewView.release();
            overviewView = null;
        }

        if (coverView != null) {
            coverView.destroy();
            coverView = null;
        }

        if (wishlistView != null) {
            wishlistView.cancelTasks();
            wishlistView = null;
        }

        if (productButtons != null) {
            productButtons.release();
            productButtons = null;
        }

        if (selfReviewView != null) {
            selfReviewView.setVisibility(GONE);
            selfReviewView = null;
        }

        if (productResult != null) {
            productResult.release();
            productResult = null;
        }

        // destroyed makes any late task result be released and stops reloadIfReady from retrying.
        destroyed = true;
        loadedOnce = false;
        initialized = false;
    }

    /**
     * Back in front: the buttons and badges of a product already shown are brought up to date
     * (a purchase, download or read made elsewhere).
     */
    public void resume() {
        // Only a page that already loaded a product refreshes; the badge mode keeps the existing
        // views.
        if (product != null) {
            startLoadTask(RefreshMode.BADGE_BUTTON);
        }
    }

    public void onPause() {
        // Margins, padding and review data are refreshed in place; no load is started.
        if (coverView != null) {
            coverView.applyMargins();
        }
        if (overviewView != null) {
            overviewView.updatePadding();
        }
        if (reviewsView != null) {
            reviewsView.refresh();
        }
        if (editorialView != null) {
            editorialView.applyMargins();
        }
    }

    private void resetView() {
        // Removing the inflated pane detaches every section from it; topLayout is emptied before
        // setupViews replaces it. The reviews, editorial and overview views survive and are
        // re-parented by the next section pass, while the cover and product buttons are destroyed.
        removeAllViews();
        topLayout.removeAllViews();
        if (messageHandler != null) {
            messageHandler.removeCallbacks(collapseRunnable);
            messageHandler.removeMessages(0);
        }
        if (coverView != null) {
            coverView.destroy();
            coverView = null;
        }

        if (productButtons != null) {
            productButtons.release();
            productButtons = null;
        }
        setupViews();
    }

    public void loadProduct(BnCloudRequestClient cloudSession, GetProfilesDataTask.ProfilesData searchSource, boolean refresh) {
        // The refresh flag is passed as the new-search-source flag, and fromSearch is always true
        // on this path.
        loadProductWith(cloudSession, searchSource, refresh, true);
    }

    public void loadProductWith(BnCloudRequestClient session, GetProfilesDataTask.ProfilesData searchSource,
                                           boolean hasNewSearchSource, boolean fromSearch) {
        // The session stored here is the one the load task and section views use.
        cloudSession = session;

        this.searchSource = searchSource;

        this.fromSearch = fromSearch;

        // A new search source with an already loaded, non-rentable product rebuilds the page and
        // forces a full load.
        if (hasNewSearchSource
                && product != null
                && !product.isRentable()) {
            resetView();
            hasNewSearchSource = false;
        }

        // Example: a new source with no product yet, or with a rentable one, runs BADGE_BUTTON;
        // without a new source the load is always ALL.
        startLoadTask(hasNewSearchSource ? RefreshMode.BADGE_BUTTON : RefreshMode.ALL);
    }

    public void requestReload() {
        // Message 0 is handled on the main looper by reloadIfReady.
        messageHandler.sendEmptyMessage(0);
    }

    protected void reloadIfReady() {
        // Until the first bind has happened, this re-sends message 0 every 500 ms, and stops once
        // the page is destroyed. The overview is created once and appended to topLayout before
        // addSections appends the rest, so it comes first.
        if (loadedOnce && !destroyed) {
            initialized = true;
            if (product == null || !product.isRentable()) {
                return;
            }
            if (showOverview) {
                if (overviewView == null) {
                    overviewView = new ProductOverviewView(getContext(), cloudSession, needsRefresh, () -> scrollToOverview());
                    overviewView.bind(productResult, lastLoadTime, false);
                    overviewView.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
                }
                overviewView.updatePadding();
                // The overview may still sit in an old layout after resetView, so it is detached
                // before being added again.
                if (overviewView.getParent() != null) {
                    ((ViewGroup) overviewView.getParent()).removeView(overviewView);
                }
                topLayout.addView(overviewView);
            }
            addSections();
        } else {
            if (!destroyed) {
                messageHandler.sendEmptyMessageDelayed(0, 500);
            }
        }
    }

    @Override
    public void onExpandChanged(boolean expanded) {
        // Records the reported state and makes the content visible. On expand, auto-collapse is
        // scheduled 750 ms later when the boolean resource enables it.
        coverCollapsed = expanded;
        showContent();
        if (!expanded) {
            return;
        }
        if (getResources().getBoolean(BooleanRes.pdp_cover_auto_collapse)) {
            messageHandler.postDelayed(collapseRunnable, 750);
        }
    }

    @Override
    public void showProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Without an expandable cover, touches take the normal path.
        if ((coverView == null) || !coverView.getExpandable()) {
            return super.dispatchTouchEvent(event);
        }

        // while the cover is expanded, a touch that starts on a control stays with that control
        if (productButtons != null) {
            // While the cover is expanded, a DOWN on the buttons claims the gesture and is
            // delivered. Moves inside are consumed so the page does not scroll, leaving the area
            // drops the claim and schedules a press reset, and the UP is delivered so the click
            // fires.
            if (coverView.getExpandState()) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                if (event.getAction() == MotionEvent.ACTION_DOWN && isInsideButtons(rawX, rawY)) {
                    productButtonsTouched = true;
                    return super.dispatchTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE && productButtonsTouched) {
                    if (!isInsideButtons(rawX, rawY)) {
                        productButtonsTouched = false;
                        schedulePageReset();
                    } else
                        return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && productButtonsTouched) {
                    productButtonsTouched = false;
                    return super.dispatchTouchEvent(event);
                }
                // Any other event during a claim is consumed.
                if (productButtonsTouched) {
                    return true;
                }
            }
        }

        if (sampleButtons != null) {
            if (coverView.getExpandState()) {
                // Sample buttons follow the same claim rules, without the press reset.
                if (event.getAction() == MotionEvent.ACTION_DOWN && sampleButtons.isTouchOnButtons((int) event.getRawX(), (int) event.getRawY())) {
                    sampleButtonsTouched = true;
                    return super.dispatchTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE && sampleButtonsTouched) {
                    if (!sampleButtons.isTouchOnButtons((int) event.getRawX(), (int) event.getRawY()))
                        sampleButtonsTouched = false;
                    else
                        return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && sampleButtonsTouched) {
                    sampleButtonsTouched = false;
                    return super.dispatchTouchEvent(event);
                }
                if (sampleButtonsTouched)
                    return true;
            }
        }

        // Looked up on every event because the cover may have been rebound.
        jumpToReviewsLayout = (LinearLayout) coverView.findViewById(ViewIds.jump_to_reviews_view);
        if (jumpToReviewsLayout != null) {
            if (coverView.getExpandState()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && isInsideView(jumpToReviewsLayout, (int) event.getRawX(), (int) event.getRawY())) {
                    jumpToReviewsTouched = true;
                    return super.dispatchTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE && jumpToReviewsTouched) {
                    if (!isInsideView(jumpToReviewsLayout, (int) event.getRawX(), (int) event.getRawY()))
                        jumpToReviewsTouched = false;
                    else
                        return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && jumpToReviewsTouched) {
                    jumpToReviewsTouched = false;
                    return super.dispatchTouchEvent(event);
                }
                if (jumpToReviewsTouched)
                    return true;
            }
        }

        if (wishlistView != null) {
            if (coverView.getExpandState()) {
                // The wishlist control follows the same claim rules, tested by its own hit check.
                if (event.getAction() == MotionEvent.ACTION_DOWN && wishlistView.isPointInside((int) event.getRawX(), (int) event.getRawY())) {
                    wishlistTouched = true;
                    return super.dispatchTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE && wishlistTouched) {
                    if (!wishlistView.isPointInside((int) event.getRawX(), (int) event.getRawY()))
                        wishlistTouched = false;
                    else
                        return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && wishlistTouched) {
                    wishlistTouched = false;
                    return super.dispatchTouchEvent(event);
                }
                if (wishlistTouched)
                    return true;
            }
        }

        if (overviewView != null) {
            if (coverView.getExpandState()) {
                // Only the overview's expand button claims a gesture, not the whole overview.
                if (event.getAction() == MotionEvent.ACTION_DOWN && overviewView.isPointInExpandButton((int) event.getRawX(), (int) event.getRawY())) {
                    overviewTouched = true;
                    return super.dispatchTouchEvent(event);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE && overviewTouched) {
                    if (!overviewView.isPointInExpandButton((int) event.getRawX(), (int) event.getRawY()))
                        overviewTouched = false;
                    else
                        return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP && overviewTouched) {
                    overviewTouched = false;
                    return super.dispatchTouchEvent(event);
                }
                if (overviewTouched)
                    return true;
            }
        }

        // dragging vertically expands or collapses the blurred cover
        if ((coverView != null) && coverView.isBgShown()) {
            // Drag handling applies while the cover's background is shown and the cover is either
            // expanded or flagged by coverCollapsed.
            if (coverCollapsed || coverView.getExpandState()) {
                int rawX = (int) event.getRawX();
                int rawY = (int) event.getRawY();
                // Over the buttons with a collapsed, unexpanded cover, DOWN and UP toggle
                // clickState, and the UP is delivered as a click; any other position resets the
                // state and the button presses.
                if (coverCollapsed && !coverView.getExpandState() && isInsideButtons(rawX, rawY)) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN && getClickState() == 2) {
                        setClickState(1);
                    } else if (event.getAction() == MotionEvent.ACTION_UP && getClickState() == 1) {
                        setClickState(2);
                        return super.dispatchTouchEvent(event);
                    }
                } else {
                    setClickState(2);
                    schedulePageReset();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (touchStartY == 0) {
                        // The first move of a drag seeds all positions, since 0 marks no drag in
                        // progress.
                        lastTouchY = lastDirectionY = currentTouchY = touchStartY = event.getY();
                    }
                    lastTouchY = currentTouchY;
                    currentTouchY = event.getY();
                    // lastDirectionY keeps the point before the last move larger than the slop, so
                    // tiny jitters do not change the direction of the drag.
                    if (Math.abs(lastTouchY - currentTouchY) > touchSlop) {
                        lastDirectionY = lastTouchY;
                    }

                    // The cover turns the finger offset into a distance. Example: start 500,
                    // current 520; if the distance is 20, a collapsed cover moves the start to 518
                    // and the page is scrolled to top, while a negative distance beyond the slop
                    // scrolls the page down by its size.
                    float delta = currentTouchY - touchStartY;
                    int distance = coverView.getScrollOffset(delta);
                    if (distance > touchSlop) {
                        if (coverView.getExpandState()) {
                            touchStartY = currentTouchY - touchSlop;
                        } else {
                            touchStartY = touchStartY + distance - touchSlop;
                        }
                        scrollView.scrollTo(0, 0);
                    } else if (distance + touchSlop < 0) {
                        scrollView.scrollTo(0, Math.abs(distance));
                    }
                    coverView.onScrolled(delta);
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The direction of the last real move decides: moving down expands, e.g. from
                    // 600 to 640 expands. Otherwise the total offset from the start decides, and
                    // otherwise the current state is kept. A page scrolled past the cover's bottom
                    // never expands.
                    boolean expand = false;
                    if (Math.abs(lastDirectionY - currentTouchY) > touchSlop) {
                        expand = currentTouchY - lastDirectionY > 0;
                    } else if (Math.abs(touchStartY - currentTouchY) > touchSlop) {
                        expand = currentTouchY - touchStartY > 0;
                    } else {
                        expand = coverView.getExpandState();
                    }
                    if (expand && scrollView.getScrollY() > coverView.getBottom()) {
                        expand = false;
                    }
                    coverView.setExpanded(expand);
                    // Positions reset to 0 so the next move starts a new drag.
                    currentTouchY = 0;
                    lastDirectionY = 0;
                    touchStartY = 0;
                    coverCollapsed = false;

                    if (expand) {
                        scrollView.smoothScrollTo(0, 0);
                    }
                    return true;
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    public interface ProductLoadedListener {
        /**
         * Called from the success path of bindProduct with the current needsRefresh value.
         */
        void onProductLoaded(String ean, AbstractGetProductTask.ProductResult productResult, boolean refresh);
    }

    public interface ProductActionListener {
        void onItemSelected(String ean);
        void onWishlistToggled(String ean, ProductModel blurredModel, boolean wishList);
        void onSharePressed(String ean, String title);
        /**
         * This view calls it with 0 for the ebook tab and 1 for the audiobook tab, not with a
         * scroll position.
         */
        void onScrolled(int scrollY);
    }

}
