/*
 * Adds a collapsible cover header. As it expands, the blurred background grows from the title
 * height up to blurredHeight, the cover narrows from the screen width to blurredWidth, and the
 * blurred cover, mist and title fade out. Each layout change goes through updateBgHeight,
 * updateCoverWidth and setBlurredRatio, driven by one offset y: 0 when collapsed, blurredHeight −
 * titleHeight when fully expanded. scrollOffset holds the settled offset, so scroll deltas,
 * getScrollOffset and both animations start from it. The base class calls measureTitleHeight and
 * beforeLayout before applyExpandLayout, and beforeLayout sets the scaleRatio that the width
 * updates use.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.RelativeLayout;

import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

public class ExpandedBlurredCoverContentView
        extends BlurredCoverContentView {

    private float scrollOffset;
    private float scaleRatio;
    private int titleHeight;
    private View mistView;
    private View titleLayout;
    private boolean titleFirst = false;

    public ExpandedBlurredCoverContentView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ExpandedBlurredCoverContentView(Context context, AttributeSet attrs,
                                           int defStyleAttr) {
        super(context, attrs, -1);

        // Runs after the base constructor has inflated this class's layout, so these views exist.
        // The title is brought to the front so it stays above the cover images.
        mistView = findViewById(ViewIds.mist);
        titleLayout = findViewById(ViewIds.title_linear_layout);
        titleLayout.bringToFront();
    }

    /**
     * Shows the white-backed background from createBackground, replacing the blurred cover that
     * showBlurredBackground put in the same view.
     */
    @Override
    protected void setBackgroundImage(Bitmap cover) {
        blurredBgImage.setImageBitmap(cover);
    }

    /**
     * scaleRatio is the cover width lost per pixel of offset. Example: screen 1080, blurredWidth
     * 400, blurredHeight 600 and titleHeight 200 give 680 / 400 = 1.7, so at the full offset of
     * 400 the width reaches 1080 − 680 = 400.
     */
    @Override
    public void beforeLayout() {
        scrollOffset = getCoverHeight() - titleHeight;
        scaleRatio = (float) (screenWidth - blurredWidth) / (blurredHeight - titleHeight);
    }

    @Override
    protected void applyExpandLayout() {
        // With titleFirst, the header starts collapsed at offset 0: background at title height,
        // cover at full width, everything fully opaque. Otherwise it starts fully expanded.
        if (titleFirst) {
            updateBgHeight(0);
            updateCoverWidth(0);
            setBlurredRatio(0);
        } else {
            scrollOffset = blurredHeight - titleHeight;
            updateBgHeight(scrollOffset);
            updateCoverWidth(scrollOffset * scaleRatio);
            setBlurredRatio(scrollOffset);
        }
    }

    @Override
    public boolean getExpandState() {
        return expanded;
    }

    @Override
    public boolean getExpandable() {
        return true;
    }

    @Override
    protected int getLayoutResourceId() {
        return LayoutRes2.product_details__expanded_blurred_cover_content;
    }

    /**
     * Uses the measured height, which is 0 until the title has been measured. A blurred area
     * shorter than the title is enlarged to 1.2 × title height and widened by the same factor.
     * Example: 100x150 with a title of 200 becomes 160x240.
     */
    @Override
    protected void measureTitleHeight() {
        titleHeight = titleLayout.getMeasuredHeight();
        if (blurredHeight < titleHeight) {
            blurredWidth = (int) (blurredWidth * titleHeight * 1.2 / blurredHeight);
            blurredHeight = (int) (titleHeight * 1.2);
        }
    }

    @Override
    public void collapse(int duration) {
        // Acts only while expanded, so repeated calls do not run the animation again.
        if (expanded) {
            expanded = false;
            animateCollapse(duration);
        }
    }

    @Override
    public void setExpanded(boolean expand) {
        this.expanded = expand;
        if (expand) {
            animateExpand();
        } else {
            // -1 tells animateCollapse to derive the duration from the distance to travel.
            animateCollapse(-1);
        }
    }

    /**
     * Runs on the BlurTask thread. It draws the blurred cover on white, scaled to a width of
     * min(screenWidth, cover width) and centred vertically in a bitmap shaped like screenWidth ×
     * blurredHeight.
     */
    @Override
    protected Bitmap createBackground(Bitmap cover) {
        if (cover == null) {
            return null;
        }
        Point blurredSize = computeTargetSize(screenWidth, blurredHeight,
                cover.getWidth(), cover.getHeight());

        Bitmap bitmapBg = Bitmap.createBitmap(blurredSize.x, blurredSize.y, cover.getConfig());
        final float scale = (float) blurredSize.x / cover.getWidth();
        final Canvas canvas = new Canvas(bitmapBg);

        canvas.drawColor(Color.WHITE);

        final Matrix transform = new Matrix();
        transform.postTranslate(0, (blurredSize.y - cover.getHeight() * scale) / 2f);
        transform.preScale(scale, scale);

        canvas.drawBitmap(cover, transform, null);

        return bitmapBg;
    }

    @Override
    public void setNeedToShowTitleInfoFirst(boolean showInfoFirst) {
        titleFirst = showInfoFirst;
    }

    @Override
    public void onScrolled(float y) {
        // y is the scroll delta from the last settled position; adding scrollOffset turns it into
        // an absolute offset. scrollOffset itself is left unchanged here.
        y += scrollOffset;
        updateBgHeight(y);
        updateCoverWidth(y * scaleRatio);
        setBlurredRatio(y);
        requestLayout();
    }

    @Override
    protected int computeBlurHeight(int height, float ratio) {
        // Returns the smallest of three limits: a percentage of the screen height, a percentage of
        // the cover's height, and screenWidth × ratio. The last keeps blurredWidth = height /
        // ratio within the screen. Example: ratio 1.5 with screenWidth 1080 caps the height at
        // 1620.
        int maxHeightBasedOnCover = screenHeight *
                getResources().getInteger(IntegerRes.pdp_cover_in_screen_height_percentage) / 100;
        int maxHeightBasedOnTitle = height *
                getResources().getInteger(IntegerRes.pdp_blur_cover_percentage) / 100;
        int blurHeight = Math.min(maxHeightBasedOnCover, maxHeightBasedOnTitle);

        int maxWidthBasedOnHeight = (int) Math.floor(screenWidth * ratio);
        return Math.min(maxWidthBasedOnHeight, blurHeight);
    }

    @Override
    public int getScrollOffset(float y) {
        // Returns how far the offset goes past the expandable range: negative below 0, positive
        // beyond blurredHeight, otherwise 0. Example: with titleHeight 200, blurredHeight 600 and
        // scrollOffset 400, y 50 becomes 450 and returns 50; y −500 becomes −100 and returns −100.
        y += scrollOffset;
        if (y < 0) {
            return (int) y;
        } else if (titleHeight + y > blurredHeight) {
            return (int) Math.floor(titleHeight + y - blurredHeight);
        }
        return 0;
    }

    @Override
    public boolean isBgShown() {
        return bgShown;
    }

    /**
     * Animates the offset from the current height minus the title height down to 0. With no
     * duration given, it takes one millisecond per dp of travel: 400 px at density 2 takes 200 ms.
     */
    private void animateCollapse(int animationDuration) {
        final float bgTargetHeight = titleHeight;
        final float diff = getCoverHeight() - bgTargetHeight;
        final Animation handleShrinking = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1f) {
                    // scrollOffset resets to 0 only at the end, so later scrolls start from the
                    // collapsed state.
                    scrollOffset = 0;
                }
                float y = diff * (1f - interpolatedTime);
                updateBgHeight(y);
                updateCoverWidth(diff * (1f - interpolatedTime) * scaleRatio);
                setBlurredRatio(diff * (1f - interpolatedTime));
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        if (animationDuration >= 0) {
            handleShrinking.setDuration(animationDuration);
        } else {
            handleShrinking.setDuration((int) (Math.abs(diff) /
                    getContext().getResources().getDisplayMetrics().density));
        }
        startAnimation(handleShrinking);
    }

    private void animateExpand() {
        final int bgCurHeight = getCoverHeight();
        final Animation handleExpand = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1f) {
                    scrollOffset = blurredHeight - titleHeight;
                }
                // Moves the offset from its current value, bgCurHeight − titleHeight at t = 0, to
                // blurredHeight − titleHeight at t = 1.
                int bgHeight = bgCurHeight - titleHeight + (int)((blurredHeight-bgCurHeight) * interpolatedTime);
                updateBgHeight(bgHeight);
                updateCoverWidth(bgHeight * scaleRatio);
                setBlurredRatio(bgHeight);
                requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        handleExpand.setDuration((int)(Math.abs((blurredHeight-bgCurHeight)) /
                getContext().getResources().getDisplayMetrics().density));
        startAnimation(handleExpand);
    }

    /**
     *  Animation Helper functions
     */

    private void updateBgHeight(float y) {
        // A negative offset pins the background to the bottom of the title and lets it wrap its
        // content. Otherwise the height is titleHeight + y, capped at blurredHeight. Example:
        // title 200 and y 150 give 350; y 500 with blurredHeight 600 gives 600.
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) blurredBgImage.getLayoutParams();
        if (y < 0) {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, ViewIds.title_linear_layout);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.addRule(RelativeLayout.ALIGN_BOTTOM, -1);
            params.height = Math.min(blurredHeight, titleHeight + (int) y);
        }
        blurredBgImage.setLayoutParams(params);
    }

    private void updateCoverWidth(float deltaX) {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) coverImage.getLayoutParams();
        // Never narrower than blurredWidth. Both cover views are given the same params object.
        params.width = Math.max(blurredWidth, screenWidth - (int) deltaX);
        coverImage.setLayoutParams(params);
        blurredCoverImage.setLayoutParams(params);
    }

    private int getCoverHeight() {
        RelativeLayout.LayoutParams params =
                (RelativeLayout.LayoutParams) blurredBgImage.getLayoutParams();
        // WRAP_CONTENT is set only when the background hugs the title, so it counts as
        // titleHeight.
        return params.height == ViewGroup.LayoutParams.WRAP_CONTENT
                ? titleHeight
                : params.height;
    }

    private void setBlurredRatio(float y) {
        // Fully faded once y reaches 1/1.2 of the range. Example: with a range of 400, y 200 gives
        // alpha 1 − 0.6 = 0.4; y 334 or more gives 0, and the title becomes invisible.
        final float alpha = 1f - Math.min(y / (blurredHeight - titleHeight) * 1.2f, 1f);
        blurredCoverImage.setAlpha(alpha);
        mistView.setAlpha(alpha);
        titleLayout.setAlpha(alpha);
        titleLayout.setVisibility(alpha > 0f ? View.VISIBLE : View.INVISIBLE);
    }
}
