/*
 * Shows the star row a user rates a product with, and holds the user's own review once one is
 * supplied. The constructor inflates the layout and decides visibility from the device's
 * provisioning state and the kind of product. setSelfReview stores a review and moves the stars to
 * its rating, with a matching accessibility description.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import app.resources4.DimensionIds;
import app.resources4.DrawableRes2;
import app.resources4.LayoutRes2;
import app.resources4.StringResources;
import app.resources4.ViewIds;

import com.bn.nook.model.product.ProductModel;
import com.bn.nook.util.NookSystemUtils;

public class VotingView extends LinearLayout {
    private CustomReview selfReview;
    
    public VotingView(Context context, ProductModel product) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes2.product_details__voting_view, this, true);

        updateVisibility(context, product);
    }

    private void updateVisibility(Context context, ProductModel product) {
        // The checks run in order. An unprovisioned device hides only the inner voting block,
        // while kids apps and formats 5 and 6 hide the whole view. Only the last branch shows the
        // view and configures the stars.
        if (!NookSystemUtils.isDeviceProvisioned(context)) {
            // Hide the self voting view when the device isn't provisioned
            findViewById(ViewIds.voting_view_block).setVisibility(GONE);
        } else if (product.isAppProduct() && product.isKidsApp()) {
            // Not shown for kids apps
            setVisibility(GONE);
        } else if (product.getFormat() == 5 ||
        product.getFormat() == 6) {
            // No voting for these formats
            setVisibility(GONE);
        }
        else {
            // Standard voting product types
            setVisibility(VISIBLE);

            StarsView stars = (StarsView) findViewById(ViewIds.stars);
            // Uses a selected drawable, an unselected drawable, a margin from resources and five
            // stars, with an initial rating of zero.
            stars.configure(DrawableRes2.bn_ic_pdp_vote_star_selected,
                    DrawableRes2.bn_ic_pdp_vote_star,
                    DrawableRes2.bn_ic_pdp_vote_star,
                    getResources().getDimensionPixelSize(DimensionIds.voting_star_margin),
                    5);
            stars.setRating(0f);
            stars.setContentDescription(getResources().getString(StringResources.pd_talkback_stars_content_description,
                                                                    stars.formatRating(0f)));

        }
    }

    /**
     * Null until setSelfReview is called.
     */
    public CustomReview getSelfReview() {
        return selfReview;
    }

    /**
     * The review must not be null, since its rating is read right away.
     */
    public void setSelfReview(CustomReview review) {
        selfReview = review;

        final StarsView stars = (StarsView) findViewById(ViewIds.stars);
        stars.setRating(review.getRating());
        stars.setContentDescription(getResources().getString(StringResources.pd_talkback_stars_content_description,
                stars.formatRating(review.getRating())));

    }
}
