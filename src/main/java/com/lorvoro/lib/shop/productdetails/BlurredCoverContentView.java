/*
 * Shows a product's cover on a product details screen with a blurred copy and a background built
 * from it, plus a reviews title with stars and a count. bindView looks up the views, fills in the
 * reviews title and asks Glide for the cover. When the bitmap arrives, coverTarget sizes the
 * blurred area and setBlurredCover chains three BlurTask steps, each result feeding the next:
 * fitting the cover into that area, blurring it with RenderScript, and building a background. A
 * Handler timer, measured from activity start, decides whether a cover that arrives early triggers
 * the expanded layout. destroy() stops the chain and frees RenderScript; subclasses supply the
 * layout, the expand behaviour and the background through the protected hooks.
 */
package com.lorvoro.lib.shop.productdetails;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.async.Promise;
import kotlin.Unit;
import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.product.AbstractGetProductTask;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.DeviceUtils;
import com.bn.nook.util.ProductInfoUtils;

public class BlurredCoverContentView
        extends LinearLayout {
    /**
     * Runs one bitmap transform on a background thread and reports it through a Promise: the
     * transform's result when it completes, or null when cancelled, so whatever waits on the chain
     * still gets a value. Each instance can be started only once, since AsyncTask.execute throws
     * if it is called a second time.
     */
    private static class BlurTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private interface BitmapTransform {
            Bitmap apply(Bitmap bitmap);
        }

        private BitmapTransform transform;

        private final Promise result = new Promise();

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            // With no transform set, the task yields null instead of failing; start() sets the
            // transform before it calls execute.
            if (transform == null) {
                return null;
            }
            return transform.apply(params[0]);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            result.postChained(bitmap);
        }

        Promise<Bitmap> start(BitmapTransform transform, Bitmap bitmap) {
            this.transform = transform;
            execute(bitmap);
            return result;
        }

        @Override
        protected void onCancelled() {
            result.postValue(null);
        }
    }

    public interface ExpandListener {
        void onReviewsTapped();
        void onExpandChanged(boolean expanded);
    }

    protected ImageView coverImage;
    protected ImageView blurredCoverImage;
    protected ImageView blurredBgImage;
    protected TextView extraMessage;
    private final Handler handler = new Handler();
    protected ProductModel product;
    /**
     * Screen size, read once at construction; subclasses use it to size the cover and the
     * background.
     */
    protected final int screenWidth;
    protected final int screenHeight;
    /**
     * Size of the area the blurred cover fills. It is recomputed for each loaded cover in
     * coverTarget and read by fitCover and by subclass layout code.
     */
    protected int blurredWidth;
    protected int blurredHeight;
    /**
     * Set once the blurred cover has been placed as the background image; destroy() clears it.
     */
    protected boolean bgShown = false;

    protected boolean expanded = false;
    private ExpandListener listener;
    /**
     * Once destroy() sets this, each remaining step of the cover chain does nothing and yields
     * null.
     */
    private boolean destroyed = false;
    /**
     * One task per chain step. cancelTasks() cancels and clears all three, and setBlurredCover
     * compares coverTask to tell its own chain from a newer one.
     */
    private BlurTask coverTask;
    private BlurTask blurTask;
    private BlurTask bgTask;
    /**
     * Created lazily by the first blur on the BlurTask thread and reused after that; released by
     * releaseRenderScript().
     */
    private RenderScript renderScript = null;
    private ScriptIntrinsicBlur blurScript;

    // set once the initial expanded period is over
    private boolean immediateShow = false;

    /**
     * Last step of the chain: hands the subclass background to setBackgroundImage unless the view
     * has been destroyed.
     */
    private void applyCover(Bitmap cover) {
        if (destroyed) {
            return;
        }
        setBackgroundImage(cover);
    }

    /**
     * Called when a chain finishes. It clears the task references, and if the view was destroyed
     * in the meantime it frees RenderScript here, because destroy() skipped that while a blur was
     * running. Running it twice does no harm, because both helpers check for null.
     */
    private void onBlurDone(Object o) {
        cancelTasks();

        if (destroyed) {
            releaseRenderScript();
        }
    }

    /**
     * Bound only when a listener exists, so listener is non-null here.
     */
    private void onReviewsClick(View v) {
        listener.onReviewsTapped();
    }

    /**
     * Destroys the blur script before the RenderScript context it was created from, then nulls
     * both so that blurInto recreates them if it is needed again.
     */
    private void releaseRenderScript() {
        if (blurScript != null) {
            blurScript.destroy();
            blurScript = null;
        }
        if (renderScript != null) {
            renderScript.destroy();
            renderScript = null;
        }
    }

    private void bindReviewsClick() {
        View titleRootView = findViewById(ViewIds.jump_to_reviews_view);
        if (titleRootView != null && listener != null) {
            titleRootView.setOnClickListener(this::onReviewsClick);
        }
    }

    private void updateExtraMessage() {
        ProductDetailsUtil.updateExtraMessage(getContext(), extraMessage, product);
    }

    /**
     * Starts the Glide load into coverTarget and also stores the target as the view tag. An empty
     * URL leaves the cover blank, and no blur chain ever starts.
     */
    private void getCoverImage() {
        String imageUrl = product.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            return;
        }

        NookApplication.getGlideRequestManager().asBitmap().load(imageUrl).into(coverTarget);
        setTag(coverTarget);
    }

    /**
     * Receives the loaded cover; a bitmap with a zero width or height is ignored.
     */
    private final CustomTarget<Bitmap> coverTarget = new CustomTarget<Bitmap>() {
        @Override
        public void onLoadCleared(@Nullable Drawable errorDrawable) {
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            if (resource.getWidth() > 0 && resource.getHeight() > 0) {
                // ratio is height over width, with a floor of 0.5, so the blurred area is at most
                // twice as wide as it is tall. Example: a 400x600 cover gives 1.5, so blurredWidth
                // = blurredHeight / 1.5; an 800x200 cover gives 0.25, raised to 0.5, so
                // blurredWidth = 2 × blurredHeight.
                final float ratio = Math.max((float) resource.getHeight() / resource.getWidth(), 0.5f);
                blurredHeight = computeBlurHeight(resource.getHeight(), ratio);
                blurredWidth = (int) (blurredHeight / ratio);

                setBlurredCover(resource);
            }
        }

    };

    /**
     * Ends the initial period: covers that arrive later no longer force the expanded layout, and
     * the listener is told the current expanded state.
     */
    private final Runnable delayedShow = new Runnable() {
        @Override
        public void run() {
            immediateShow = true;
            if (listener != null) {
                listener.onExpandChanged(expanded);
            }
        }
    };

    private boolean eobLaunch = false;

    public BlurredCoverContentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BlurredCoverContentView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, -1);

        setOrientation(LinearLayout.VERTICAL);
        // getLayoutResourceId() runs inside the superclass constructor, so an override runs before
        // the subclass's own fields are initialised and must not depend on them.
        LayoutInflater.from(context).inflate(getLayoutResourceId(), this, true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();

        Point size = ProductDetailsUtil.getScreenSize(context);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    /**
     * Hook for the last chain step. It receives the result of createBackground, which is null in
     * this class.
     */
    protected void setBackgroundImage(Bitmap cover) {
        // no-op
    }

    public void onViewShown() {
    }

    /**
     * Refreshes the product-dependent text without reloading the cover. The reviews title is
     * redone only when its layout is visible, so a title that bindView hid stays hidden.
     */
    public void bindProduct(AbstractGetProductTask.ProductResult result) {
        this.product = result.product;
        updateExtraMessage();
        View titleRootView = findViewById(ViewIds.reviews_title_layout);
        if(titleRootView != null && titleRootView.getVisibility() == View.VISIBLE) {
            updateReviewsTitle();
        }
    }

    public void destroy() {
        this.destroyed = true;
        // Must be read before cancelTasks(), because that call sets blurTask to null.
        boolean blurPending = blurTask != null;
        cancelTasks();

        if (handler != null) {
            handler.removeCallbacks(delayedShow);
        }

        // A blur still running keeps RenderScript until onBlurDone releases it.
        if (!blurPending) {
            releaseRenderScript();
        }
        bgShown = false;
    }

    /**
     * The casts require jump_to_reviews_view to sit in a FrameLayout and customer_review_title to
     * be present.
     */
    private void updateReviewsTitle() {
        boolean hasReviews = ProductInfoUtils.isDisplayable(product);
        final View titleLayout = findViewById(ViewIds.jump_to_reviews_view);

        // Center the reviews title if there are no reviews to show.
        if (titleLayout != null && !hasReviews) {
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)
                                                    titleLayout.getLayoutParams();
            params.gravity = Gravity.CENTER;
        }

        // Hide the customer review title on phones when there are reviews,
        // or in split-screen mode where there isn't enough room for the title.
        TextView customerReviewTitle =
                (TextView) findViewById(ViewIds.customer_review_title);
        // Reads as (phone and has reviews) or multi-window, because && binds tighter than ||.
        if (DeviceUtils.isPhone() && hasReviews ||
                DeviceUtils.isInMultiWindow(getContext())) {
            customerReviewTitle.setVisibility(View.GONE);
        } else {
            customerReviewTitle.setVisibility(View.VISIBLE);
        }
    }

    public void beforeLayout() {
    }

    protected void applyExpandLayout() {
    }

    /**
     * Must run before any cover arrives, because showCoverAndBlur and the subclass background step
     * use the image views found here. elapsedTimeFromStartActivity sets how much of the 5000 ms
     * initial period remains.
     */
    public void bindView(AbstractGetProductTask.ProductResult result, final long elapsedTimeFromStartActivity,
                         ExpandListener listener, BnCloudRequestClient cloudClient) {
        product = result.product;
        this.listener = listener;
        coverImage = (ImageView) findViewById(ViewIds.cover_image);
        blurredCoverImage = (ImageView) findViewById(ViewIds.blurred_cover_image);
        blurredBgImage = (ImageView) findViewById(ViewIds.blurred_bg_image);
        extraMessage = (TextView) findViewById(ViewIds.extra_message);
        applyMargins();
        updateExtraMessage();

        // If the view has the reviews title layout, show it.
        View reviewsTitleView = findViewById(ViewIds.reviews_title_layout);
        if (reviewsTitleView != null) {
            // The reviews title appears only when the product can be bought and setEOBLaunch(true)
            // has not been called. For that reason setEOBLaunch must come before bindView to have
            // any effect.
            if (ProductDetailsUtil.isPurchaseSupported(product) && !eobLaunch) {

                bindReviewsClick();
                updateReviewsTitle();

                // rating display
                setRatingStarts(product.getRating());

            } else {
                reviewsTitleView.setVisibility(View.GONE);
            }
        }
        getCoverImage();

        // Example: with 1200 ms elapsed, delayedShow is posted after 3800 ms. With 6000 ms
        // elapsed, no timer is set and the first cover does not expand the layout. At exactly 5000
        // ms the delay is 0.
        if (elapsedTimeFromStartActivity > 5000) {
            immediateShow = true;
        } else {
            handler.postDelayed(delayedShow, 5000 - elapsedTimeFromStartActivity);
        }
    }

    protected void measureTitleHeight() {
    }

    /**
     * Computes one margin from pd_side_margin. It is applied as margins to the cover content and
     * the extra message, only when the cover content layout exists, and as padding to the reviews
     * title.
     */
    public void applyMargins() {
        final Context context = getContext();
        int margin = ProductDetailsUtil.calculateHorizontalMargin(context, context.getResources()
                .getDimensionPixelSize(DimensionIds.pd_side_margin));
        View coverContentLayout = findViewById(ViewIds.cover_content_layout);
        if (coverContentLayout != null) {
            ProductDetailsUtil.setHorizontalMargins(coverContentLayout, margin);
            ProductDetailsUtil.setHorizontalMargins(extraMessage, margin);
        }
        View reviewsTitleView = findViewById(ViewIds.reviews_title_layout);
        if (reviewsTitleView != null) {
            ProductDetailsUtil.setHorizontalPadding(reviewsTitleView, margin);
        }
    }

    public void collapse(int offset) {
        // No-op.
    }

    public boolean getExpandState() {
        return expanded;
    }

    /**
     * The base view never expands; a subclass that implements the expand hooks returns true.
     */
    public boolean getExpandable() {
        return false;
    }

    public void setExpanded(boolean expand) {
        // No-op.
    }

    /**
     * Runs on the BlurTask thread with the blurred cover, so an override must not touch views. The
     * base version returns null, so applyCover receives null.
     */
    protected Bitmap createBackground(Bitmap cover) {
        // No-op
        return null;
    }

    protected int getLayoutResourceId() {
        return LayoutRes2.product_details__blurred_cover_content;
    }

    public void setNeedToShowTitleInfoFirst(boolean showInfoFirst) {
    }

    public void onScrolled(float y) {
    }

    /**
     * A negative count hides the count view, although its text is still set. Example: 42 shows
     * "(42)" and 1500 shows "(999+)". The talkback description joins the title text, the count
     * text and the section heading string.
     */
    public void setCustomerReviewsCount(int customerReviewsCount) {
        final TextView customCountTextView =
                (TextView) findViewById(ViewIds.customer_count);
        customCountTextView.setVisibility(
                customerReviewsCount >= 0 ? View.VISIBLE : View.GONE );
        customCountTextView.setText(String.format("(%s)",
                (customerReviewsCount > 999 ? "999+" : customerReviewsCount)));
        View titleRootView = findViewById(ViewIds.jump_to_reviews_view);
        String reviewsTitle =
                ((TextView)findViewById(ViewIds.customer_review_title)).getText() + " "
                        + customCountTextView.getText() + " " +
                        getResources().getString(StringResources.pd_talkback_section_heading);
        titleRootView.setContentDescription(reviewsTitle);

    }

    public void setEOBLaunch(boolean eobLaunch) {
        this.eobLaunch = eobLaunch;
    }

    /**
     * Second chain step, after fitCover: shows the fitted cover and starts the blur of it.
     * measureTitleHeight and beforeLayout run first, so a subclass sizes itself from the final
     * title and blurred sizes before the expand layout is applied.
     */
    private Promise showCoverAndBlur(Bitmap cover) {
        if (destroyed) {
            // Returns an already settled null promise, so the chain still runs to its end with
            // null.
            return (new Promise()).postValue(null);
        }

        measureTitleHeight();
        beforeLayout();
        coverImage.setImageBitmap(cover);

        // During the initial period, each new cover expands the layout again and moves the
        // listener notification to 500 ms after it. Once delayedShow has run, the layout is left
        // as it is.
        if (!immediateShow) {
            handler.removeCallbacks(delayedShow);
            this.expanded = true;
            applyExpandLayout();
            requestLayout();

            handler.postDelayed(delayedShow, 500);
        }

        blurTask = new BlurTask();
        return blurTask.start(this::blurBitmap, cover);
    }

    /**
     * Third step: shows the blurred cover as the background image and asks the subclass for a
     * separate background, built off the UI thread.
     */
    private Promise showBlurredBackground(Bitmap blurredCover) {
        if (destroyed) {
            return (new Promise()).postValue(null);
        }

        blurredBgImage.setImageBitmap(blurredCover);
        bgShown = true;

        // subclasses may render a separate background
        bgTask = new BlurTask();
        return bgTask.start(this::createBackground, blurredCover);
    }

    /**
     * Limits the source width to targetWidth and keeps the source aspect ratio; targetHeight is
     * not used. Example: source 200x300 with target 400x600 gives 200x300; source 500x300 with
     * target 400x600 gives 400x240.
     */
    protected Point computeTargetSize(int srcWidth, int srcHeight,
                                      int targetWidth, int targetHeight) {
        int w = Math.min(srcWidth, targetWidth);
        float r = (float) srcWidth / srcHeight;
        return new Point(w, (int) (w / r));
    }

    /**
     * The base sizing ignores the cover's height. It takes the smaller of pdp_blurred_cover_height
     * and pdp_blurred_cover_max_width × ratio, which keeps blurredWidth = height / ratio within
     * the maximum width.
     */
    protected int computeBlurHeight(int height, float ratio) {
        return Math.min(getResources().getDimensionPixelSize(DimensionIds.pdp_blurred_cover_height),
                (int) Math.floor(getResources().getDimensionPixelSize(DimensionIds.pdp_blurred_cover_max_width) * ratio));
    }

    public int getScrollOffset(float offset) {
        return 0;
    }

    /**
     * Runs on the BlurTask thread. It blurs cover into target with radius 10, first scaling cover
     * to the target size if the sizes differ. Only the temporary scaled copy is recycled; cover
     * and target belong to the caller.
     */
    private void blurInto(Bitmap cover, Bitmap target) {
        if (renderScript == null) {
            renderScript = RenderScript.create(getContext());
        }
        if (blurScript == null) {
            blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        }

        Bitmap bmp = cover;
        boolean needRecycle = false;
        if (cover.getWidth() != target.getWidth() || cover.getHeight() != target.getHeight()) {
            bmp = Bitmap.createScaledBitmap(cover, target.getWidth(), target.getHeight(), true);
            needRecycle = true;
        }
        Allocation allocIn = Allocation.createFromBitmap(renderScript, bmp);
        Allocation allocOut = Allocation.createFromBitmap(renderScript, target);
        blurScript.setRadius(10);
        blurScript.setInput(allocIn);

        blurScript.forEach(allocOut);
        // The blurred pixels must be copied out of the allocation before that allocation is
        // destroyed.
        allocOut.copyTo(target);

        allocIn.destroy();
        allocOut.destroy();

        if (needRecycle) {
            bmp.recycle();
        }
    }

    /**
     * A running task that is cancelled posts null to its promise through onCancelled.
     */
    private void cancelTasks() {
        if (coverTask != null) {
            coverTask.cancel(true);
            coverTask = null;
        }
        if (blurTask != null) {
            blurTask.cancel(true);
            blurTask = null;
        }
        if (bgTask != null) {
            bgTask.cancel(true);
            bgTask = null;
        }
    }

    /**
     * Rounds each side down to an even number before blurring. Example: 301x451 becomes a scaled
     * 300x450 copy, and 300x450 is copied as ARGB_8888. A side of 1 rounds to 0 and yields null,
     * and an IllegalStateException during the blur also yields null.
     */
    private Bitmap blurBitmap(Bitmap bitmap) {
        int bmpWidth = bitmap.getWidth() / 2 * 2;
        int bmpHeight = bitmap.getHeight() / 2 * 2;
        Bitmap blurredCover;
        if (bitmap.getWidth() == bmpWidth && bitmap.getHeight() == bmpHeight) {
            blurredCover = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        } else if (bmpWidth <= 0 || bmpHeight <= 0) {
            blurredCover = null;
        } else {
            blurredCover = Bitmap.createScaledBitmap(bitmap, bmpWidth, bmpHeight, true);
        }

        if (blurredCover != null) {
            try {
                // The blur source is the original bitmap, not the rounded copy; blurInto rescales
                // it to the copy's size when the two differ.
                blurInto(bitmap, blurredCover);
            } catch (IllegalStateException e) {
                // just put a 'null' (no blurred cover), if exception occured
                return null;
            }
        }
        return blurredCover;
    }

    /**
     * First chain step, run off the UI thread. It draws the cover scaled to the width of a
     * transparent bitmap that has the blurred area's aspect and is no wider than the cover,
     * centred vertically. Example: blurred area 200x300 and cover 400x500 give scale 0.5 and a
     * scaled height of 250, so the cover is shifted down (300 − 250) / 2 = 25.
     */
    private Bitmap fitCover(Bitmap cover) {
        Point blurredSize = computeTargetSize(blurredWidth, blurredHeight,
                cover.getWidth(), cover.getHeight());

        Bitmap scaledCover = Bitmap.createBitmap(blurredSize.x, blurredSize.y, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledCover);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        Matrix transform = new Matrix();
        float scale = (float) blurredSize.x / cover.getWidth();
        transform.postTranslate(0, (blurredSize.y - cover.getHeight() * scale) / 2f);
        // preScale after postTranslate makes the scale apply first, so the translation is measured
        // in output pixels.
        transform.preScale(scale, scale);
        canvas.drawBitmap(cover, transform, null);

        return scaledCover;
    }

    /**
     * Starts a new chain for each loaded cover and cancels any older one first. chain holds this
     * chain's first task. A later call replaces coverTask, so the older chain then skips
     * onBlurDone, which would otherwise cancel the newer chain's tasks. After destroy() the check
     * still passes, so RenderScript is released.
     */
    private void setBlurredCover(final Bitmap cover) {
        cancelTasks();

        coverTask = new BlurTask();
        final BlurTask chain = coverTask;
        final Promise<Object> last = coverTask.start(this::fitCover, cover)
                .flatMap(fitted -> showCoverAndBlur(fitted))
                .flatMap(blurred -> showBlurredBackground((Bitmap) blurred))
                .thenFunction(background -> {
                    applyCover((Bitmap) background);
                    if (coverTask == chain || destroyed) {
                        onBlurDone(background);
                    }
                    return Unit.INSTANCE;
                });
        // A step cancelled, or skipped after destroy(), hands null past the later steps to here.
        last.setConsumer(result -> {
            if (coverTask == chain || destroyed) {
                onBlurDone(result);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Shows five stars built from full, half and outline drawables; the talkback text uses
     * StarsView's own formatting of the rating.
     */
    private void setRatingStarts(float ratings) {
        StarsView stars = (StarsView) findViewById(ViewIds.stars);
        stars.setVisibility(View.VISIBLE);
        stars.configure(DrawableRes2.bn_ic_rate_star_full_ratings_bar, DrawableRes2.bn_ic_rate_star_half_ratings_bar,
                        DrawableRes2.bn_ic_rate_star_outline_ratings_bar, getResources()
                        .getDimensionPixelSize(DimensionIds.rating_star_margin), 5);
        stars.setSize(getResources().getDimensionPixelSize
                      (DimensionIds.jump_to_customer_reviews_rating_star_size));
        stars.setRating(ratings);
        stars.setContentDescription
            (getResources().getString(StringResources.pd_talkback_stars_content_description,
            stars.formatRating(ratings)));
    }

    public boolean isBgShown() {
        return bgShown;
    }
}
