/*
 * Shows a horizontal strip of screenshot thumbnails for a product. bindProduct clears the
 * container and takes the image URLs from product.getSearchTerms. It either shows the scroll view
 * and inflates one row per URL, or hides the scroll view. The size setting, SMALL by default,
 * picks the row layout, spacing and first-row margin. Only SMALL rows open ScreenshotsActivity at
 * the tapped position.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources4.DimensionIds;
import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.bn.nook.app.NookApplication;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.model.product.ProductUtils;
import com.bumptech.glide.RequestBuilder;
import com.lorvoro.lib.shop.ScreenshotsActivity;

import java.util.Iterator;
import java.util.List;

public class ScreenshotsView extends FrameLayout {
    public enum ScreenshotSize {SMALL, LARGE}

    private final LayoutInflater inflater;

    private Context context;
    /**
     * Read only while rows are built. setScreenshotsSize must therefore be called before
     * bindProduct to affect the rows.
     */
    private ScreenshotSize size;
    private ProductModel product;

    private LinearLayout container;
    /**
     * Each element is cast to String when rows are built.
     */
    private List screenshotUrls;


    public ScreenshotsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScreenshotsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.inflater.inflate(LayoutRes2.product_details_tab_screenshots, this, true);

        this.container = (LinearLayout) findViewById(ViewIds.screenshots_container);
        this.size = ScreenshotSize.SMALL;
    }

    private void addScreenshots() {
        Iterator iter = screenshotUrls.iterator();

        // i counts the rows. It becomes the row's tag and, later, the initial position sent to
        // ScreenshotsActivity.
        for (int i = 0; iter.hasNext(); i++) {
            String url = (String) iter.next();

            View row;
            int stackIndex;

            int spacing;

            if (size == ScreenshotSize.SMALL) {
                row = inflater.inflate(LayoutRes2.screenshot_item, container, false);
                spacing = getResources().getDimensionPixelSize(DimensionIds.screenshot_spacing);

                // Only the first row gets leading padding equal to the side margin. Later rows are
                // separated only by the right margin.
                if (i == 0) {
                    stackIndex = getResources().getDimensionPixelSize(DimensionIds.screenshot_side_margin);
                    row.setPadding(stackIndex, 0, 0, 0);
                }
            } else {
                row = inflater.inflate(LayoutRes2.screenshot_item_large, container, false);

                spacing = getResources().getDimensionPixelSize(DimensionIds.screenshot_spacing_large);

                if (i == 0) {
                    stackIndex = getResources().getDimensionPixelSize(DimensionIds.screenshot_side_margin_large);
                    row.setPadding(stackIndex, 0, 0, 0);
                }
            }

            // Zero width with weight 1 makes the container share its space among rows by weight.
            // Every row, including the last, gets the spacing as its right margin.
            LinearLayout.LayoutParams stack = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);

            stack.width = 0;
            stack.weight = 1.0F;
            stack.rightMargin = spacing;

            ImageView iv = (ImageView) row.findViewById(ViewIds.screenshot);

            if (iv != null) {
                ((RequestBuilder) NookApplication.getGlideRequestManager().load(url).skipMemoryCache(true)).into(iv);
            }

            row.setTag(Integer.valueOf(i));

            row.setLayoutParams(stack);

            // LARGE rows get no click listener, so tapping them does nothing.
            if (size != ScreenshotSize.LARGE) {
                row.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ScreenshotsActivity.class);
                        intent.putExtra("product_details_product", ProductUtils.toParcelable(product));
                        // The tag set above is read back from the clicked row, so the activity
                        // opens at that row's position.
                        intent.putExtra("product_details_initial_position", (Integer) v.getTag());
                        context.startActivity(intent);
                    }
                });
            }

            container.addView(row);
        }

    }

    public void bindProduct(ProductModel product) {
        this.product = product;
        // Clearing first stops rows from piling up when the same view is bound again.
        container.removeAllViews();

        try {
            // If getSearchTerms throws, screenshotUrls is cleared and the strip is hidden.
            this.screenshotUrls = product.getSearchTerms();
        } catch (UnsupportedOperationException e) {
            this.screenshotUrls = null;
        }

        // A null or empty list hides the whole scroll view instead of showing an empty strip.
        if (screenshotUrls != null && screenshotUrls.size() > 0) {
            findViewById(ViewIds.screenshots_scrollview).setVisibility(VISIBLE);
            addScreenshots();
        } else {
            findViewById(ViewIds.screenshots_scrollview).setVisibility(GONE);
        }
    }

    public void setScreenshotsSize(ScreenshotSize size) {
        this.size = size;
    }
}
