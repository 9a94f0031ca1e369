/*
 * Shows a product's editorial reviews as a collapsible block of text and fetches them from the
 * cloud when the section is shown. onShown or loadIfNeeded shows the progress indicator and starts
 * a ReviewsLoadTask. Its handleResponse joins every review into one HTML string for the ellipsized
 * text view, or shows an empty message, and handleError shows a loading error instead. Taps on the
 * text and on the expand button run one shared toggle that flips the expanded state and swaps the
 * button label. The task callbacks write the loaded flag and the view's methods read it, which is
 * why both flags are volatile.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources4.DimensionIds;
import app.resources4.IntegerRes;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;
import app.shop.product.EditorialReviewTask;
import app.cloud2.FailureResult;

import com.bn.cloud.BnCloudRequestClient;
import com.bn.gpb.productinfo.ProductInfo;
import com.bn.nook.app.NookApplication;
import com.bn.nook.cloud.iface.Log;
import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.FormatUtils;
import com.lorvoro.lib.shop.widget.EllipsizedTextView;
import com.lorvoro.usage.AnalyticsManager;

import java.util.List;

public class EditorialReviewsView extends LinearLayout {
    private final LayoutInflater inflater;
    private final EllipsizedTextView contentView;
    private final TextView expandButton;
    private final String productId;
    private final BnCloudRequestClient session;
    private final View titleLayout;

    /**
     * Becomes true only after a response is handled, so after an error a later loadIfNeeded call
     * sends the request again.
     */
    private volatile boolean loaded = false;
    /** Set once the details screen lets go of this view; a response that arrives later is dropped. */
    private volatile boolean released = false;

    public EditorialReviewsView(Context context, ProductModel product, BnCloudRequestClient session, final OnExpandListener onExpandListener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        inflater = LayoutInflater.from(context);


        // The playback EAN is what every review request receives as its product id.
        productId = product.getPlaybackEan();
        this.session = session;

        // Inflating with attachToRoot true makes this LinearLayout the parent, so the findViewById
        // calls below resolve inside the inflated layout.
        inflater.inflate(LayoutRes2.product_details__editorial_reviews_2, this, true);
        titleLayout = findViewById(ViewIds.title_layout);
        // Screen readers announce the section title followed by the section-heading suffix, joined
        // by one space.
        titleLayout.setContentDescription(getResources().getString(StringResources.pd_editorial_reviews_title) +
                " " +
                getResources().getString(StringResources.pd_talkback_section_heading));
        contentView = (EllipsizedTextView) findViewById(ViewIds.editorial_review_content);
        contentView.setEllipsizedLineCount(getResources().getInteger(IntegerRes.pdp_editorial_reviews_collapse_lines_count));
        // Only a change to the expanded state reveals the expand button. The listeners read
        // expandButton when they fire, so it must be assigned below before any expansion or click
        // event.
        contentView.setExpansionListener(new EllipsizedTextView.ExpansionListener() {
            @Override
            public void onExpansionChanged(final boolean newExpanded) {
                if (newExpanded) {
                    expandButton.setVisibility(VISIBLE);
                }
            }
        });

        View.OnClickListener toggleListener = new OnClickListener()
        {
            @Override
            public void onClick(final View v) {
                // The branch is chosen from the state before the flip on the last line. An
                // expanded text is about to collapse, so the button gets the expand label and the
                // optional listener is called. A collapsed text is about to expand, so the button
                // gets the collapse label and analytics records the expansion.
                if (contentView.isExpanded()) {
                    expandButton.setText(StringResources.pd_overview_expand);
                    expandButton.setContentDescription(getResources().getString(StringResources.pd_expand_icon));
                    if (onExpandListener != null) onExpandListener.onExpand();
                } else {
                    expandButton.setText(StringResources.pd_overview_collapse);
                    expandButton.setContentDescription(getResources().getString(StringResources.pd_collapse_icon));
                    AnalyticsManager.getInstance().pdpData.mEditorialReviewsExpanded = true;
                }
                contentView.setExpanded(!contentView.isExpanded());
            }
        };

        // The same listener instance serves the text and the button, so tapping either one toggles
        // the same state.
        contentView.setOnClickListener(toggleListener);

        expandButton = (TextView) findViewById(ViewIds.expand_overview);
        expandButton.setOnClickListener(toggleListener);

    }


    public interface OnExpandListener {
        void onExpand();
    }

    /**
     * Only sets the flag. A request already in flight still completes, but handleResponse then
     * ignores its result.
     */
    public void release() {
        released = true;
    }

    private void loadReviews() {
        ReviewsLoadTask task = new ReviewsLoadTask(session, productId);
        task.execute5();
    }


    /**
     * Prepares one review body for Html.fromHtml. cleanText runs first, then the outer whitespace
     * is trimmed, then each newline becomes a br tag because HTML rendering would otherwise fold
     * it into a space. For example, if cleanText leaves it unchanged, "Vivid.\nMoving " becomes
     * "Vivid.<br />Moving".
     */
    private String formatHtml(final String source) {
        String text = source;
        text = FormatUtils.cleanText(text);
        text = text.trim();
        text = text.replace("\n", "<br />");

        return text;
    }

    /**
     * One empty-text view serves both the no-reviews message and the loading-error message.
     */
    private void showEmptyMessage(final int resId) {
        TextView emptyTextView = (TextView) findViewById(ViewIds.pd_editorial_empty_txt);
        emptyTextView.setVisibility(VISIBLE);
        emptyTextView.setText(resId);
    }

    /**
     * Progress is shown here and again in the task's onStarted, and a successful response hides
     * it.
     */
    public void loadIfNeeded() {
        if (!loaded) {
            this.findViewById(ViewIds.pd_editorial_progress).setVisibility(VISIBLE);
            loadReviews();
        }
    }


    public void clearReviews() {
        // Don't support clear for editorial reviews
    }

    public void onShown() {
        loadIfNeeded();
    }

    public void applyMargins() {
        final int sideMargin = getContext().getResources().getDimensionPixelSize(DimensionIds.pd_side_margin);
        ProductDetailsUtil.setCenteredHorizontalMargin(getContext(), this, sideMargin);
    }

    private class ReviewsLoadTask extends EditorialReviewTask {
        public ReviewsLoadTask(BnCloudRequestClient session, String productId) {
            super(session, productId);
            com.bn.nook.cloud.iface.Log.debugFile(NookApplication.getContext(), "PDP", "Get EditorialReview from Cloud Begin");
        }

        @Override
        protected void onStarted() {
            EditorialReviewsView.this.findViewById(ViewIds.pd_editorial_progress).setVisibility(VISIBLE);
        }

        @Override
        protected void handleResponse(final ProductInfo.EditorialReviewResponseV1 response) {
            // Once release has run, the widgets are left untouched and loaded stays false.
            if (released) {
                return;
            }
            loaded = true;
            EditorialReviewsView.this.findViewById(ViewIds.pd_editorial_progress).setVisibility(GONE);

            List<ProductInfo.EditorialReviewV1> reviews = response.getReviewsList();
            // For example, review A from X and review B from Y give "A<br /><b>&#151;X</b><br
            // /><br />B<br /><b>&#151;Y</b><br />". Each review becomes its body, a bold source
            // line and a trailing break, with one extra break between reviews.
            if (!reviews.isEmpty()) {
                StringBuilder reviewBuilder = new StringBuilder();
                for (ProductInfo.EditorialReviewV1 item : reviews) {
                    // This is skipped for the first review so the text does not start with a blank
                    // line.
                    if (reviewBuilder.length() > 0) {
                        reviewBuilder.append("<br />");
                    }

                    reviewBuilder.append(formatHtml(item.getContent()));
                    reviewBuilder.append("<br />");
                    reviewBuilder.append("<b>&#151;");
                    reviewBuilder.append(item.getSource());
                    reviewBuilder.append("</b>");
                    reviewBuilder.append("<br />");
                }

                // The empty message is hidden here in case an earlier error made it visible.
                EditorialReviewsView.this.findViewById(ViewIds.pd_editorial_empty_txt).setVisibility(GONE);
                contentView.setVisibility(VISIBLE);
                contentView.setFullText(Html.fromHtml(reviewBuilder.toString()));
            } else  {
                showEmptyMessage(StringResources.pd_no_editorial_reviews);
            }
            Log.debugFile(NookApplication.getContext(), "PDP", "Get EditorialReview from Cloud End");
        }

        @Override
        protected void handleError(FailureResult failure) {
            // A failure reuses the empty-text view for the loading error and hides the progress
            // indicator. loaded stays false.
            showEmptyMessage(StringResources.loading_error);
            EditorialReviewsView.this.findViewById(ViewIds.pd_editorial_progress).setVisibility(GONE);
            Log.debugFile(NookApplication.getContext(),"PDP", "Get EditorialReview from Cloud End");
        }
    }
}
