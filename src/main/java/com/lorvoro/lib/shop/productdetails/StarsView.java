/*
 * Draws a row of star images for a rating and formats that rating as text. configure sets the
 * three drawables, the spacing and the star count, and must run before setRating or formatRating.
 * With starCount at 0, setRating draws nothing and formatRating returns "0". Both methods use the
 * same rule for the star at index i: full from i+0.75, half from i+0.25, otherwise empty.
 */
package com.lorvoro.lib.shop.productdetails;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources4.LayoutRes2;

public class StarsView extends LinearLayout {
    private final Context context;
    private int filledStarRes;
    private int halfStarRes;
    private int emptyStarRes;
    private int starSpacing;
    private int starSize;
    private int starCount;

    public StarsView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public StarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, -1);

        setOrientation(LinearLayout.HORIZONTAL);

        this.context = context;

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(LayoutRes2.product_details__stars_view, this, true);

        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /**
     * Adds 1 for each full star and 0.5 for each half star. For example, with five stars, 3.6
     * gives 1+1+1+0.5+0 = 3.5 and returns "3.5". A rating of 3.8 makes the fourth star full,
     * giving 4 and returning "4".
     */
    public String formatRating(float rating) {
        int numFullStars = 0;
        float starEquivs = 0.0F;

        for (int i = 0; i < starCount; i++) {
            if (rating >= (i + 1)) {
                starEquivs += 1.0F;
            } else if (rating >= (i + 0.75F)) {
                starEquivs += 1.0F;
            } else if (rating >= (i + 0.25F)) {
                starEquivs += 0.5F;
            }
        }

        // Rounds the sum to one decimal. Whole sums are then printed without a decimal point: 4.0
        // becomes "4", but 3.5 stays "3.5".
        starEquivs = Math.round(starEquivs * 10.0F) / 10.0F;
        numFullStars = (int) starEquivs;

        return starEquivs == numFullStars
                ? Integer.toString(numFullStars)
                : Float.toString(starEquivs);
    }

    public void configure(int filledStarRes, int halfStarRes, int emptyStarRes, int starSpacing, int starCount) {
        this.filledStarRes = filledStarRes;
        this.halfStarRes = halfStarRes;
        this.emptyStarRes = emptyStarRes;
        this.starSpacing = starSpacing;
        this.starCount = starCount;
    }


    public void setRating(float rate) {

        // Every call rebuilds all the stars, so repeated ratings replace the old row instead of
        // adding to it.
        if (getChildCount() != 0) {
            removeAllViews();
        }

        for (int i = 0; i < starCount; i++) {
            ImageView star = new ImageView(context);

            if (rate >= (i + 1)) {
                star.setImageResource(filledStarRes);
            } else if (rate >= (i + 0.75F)) {
                star.setImageResource(filledStarRes);
            } else if (rate >= (i + 0.25F)) {
                star.setImageResource(halfStarRes);
            } else {
                star.setImageResource(emptyStarRes);
            }

            // The star is added before its params are read, because adding assigns default
            // LinearLayout params. That is what makes the cast below valid.
            addView(star);

            LinearLayout.LayoutParams star1lp = (LinearLayout.LayoutParams) star.getLayoutParams();

            // A star size of 0 keeps the default size that addView gave the image.
            if (starSize != 0) {
                star1lp.height = starSize;
                star1lp.width = starSize;
            }

            // Only stars before the last get a right margin, so there is no trailing gap.
            if (i != starCount - 1) {
                star1lp.setMargins(0, 0, starSpacing, 0);
            }
        }
    }

    public void setSize(int size) {
        // The new size is applied only the next time setRating rebuilds the stars.
        this.starSize = size;
    }
}
