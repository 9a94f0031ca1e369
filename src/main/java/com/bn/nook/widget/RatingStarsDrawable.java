/*
 * Renders a five-star rating bar as a drawable. The constructor fixes the size from the star
 * height. draw then either reuses a bitmap from a static cache, keyed by the half-star-rounded
 * rating and the height, or paints five star images into a new bitmap and caches it. Star images
 * are loaded once per state into a shared static map, and both caches are emptied when a
 * configuration-changed preference flag is found set.
 */
package com.bn.nook.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;

import java.util.EnumMap;
import java.util.HashMap;

import app.resources5.DrawableRes2;

public class RatingStarsDrawable extends Drawable {
    enum RatingStar {
        OFF(DrawableRes2.bn_ic_rate_star_outline_ratings_bar),
        HALF(DrawableRes2.bn_ic_rate_star_half_ratings_bar),
        ON(DrawableRes2.bn_ic_rate_star_full_ratings_bar);

        private int resourceId;

        private RatingStar(int resourceId) {
            this.resourceId = resourceId;
        }

        public int getResourceId() {
            return resourceId;
        }
    }

    /**
     * Shared by all instances; getStateDrawable loads a state on first use and keeps it until the
     * configuration flag clears the map.
     */
    private static final EnumMap<RatingStar, Drawable> stateDrawables = new EnumMap(RatingStar.class);

    /**
     * Keyed by cacheKey, so every instance with the same rounded rating and height reuses one
     * bitmap; entries are removed only by the clear in the constructor.
     */
    private static final HashMap<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    private final Context context;
    private final int height;
    private final float rating;
    private final int width;

    public RatingStarsDrawable(Context context, float rating, int starHeightPixels) {
        this.context = context;
        this.rating = rating;
        this.height = starHeightPixels;
        // Five square stars of side height plus 5 spare pixels; a height of 20 gives a width of
        // 105.
        this.width = (5 * this.height) + 5;

        // If the configuration has changed, clear the cached bitmaps and drawables.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The flag is reset right after clearing, so only the first instance built after a change
        // empties the caches; commit writes synchronously.
        if(prefs.getBoolean("pref_key_configuration_changed", false)) {
        	bitmapCache.clear();
        	stateDrawables.clear();
        	prefs.edit().putBoolean("pref_key_configuration_changed", false).commit();
        }
    }

    static Bitmap getCachedBitmap(float rating, int height) {
        return bitmapCache.get(cacheKey(rating, height));
    }

    /**
     * Rounds by the fractional part: .8 and above goes up to the next whole star, .3 up to .8
     * becomes a half, and less drops to the whole part, so 3.85 gives 4.0, 3.4 gives 3.5 and 3.2
     * gives 3.0.
     */
    public static float roundToHalfStar(float rating) {
    	int ratingInt = (int) rating;
    	float star = 0;
    	
    	if(rating >= (float) (ratingInt + .8)) {
    		star = 1f;
    	} else if (rating >= (float) (ratingInt + .3)) {
    		star = .5f;
    	} else {
    		star = 0f;
    	}

        return ratingInt + star;
    }

    static Drawable getStateDrawable(Context context, RatingStar ratingStar) {
        Drawable d = stateDrawables.get(ratingStar);
        // The containsKey check keeps a stored null from triggering another load.
        if ((d == null) && !stateDrawables.containsKey(ratingStar)) {
            d = context.getResources().getDrawable(ratingStar.getResourceId());
            stateDrawables.put(ratingStar, d);
        }
        return d;
    }

    /**
     * Built from the rounded rating, so 3.85 and 4.1 both give "4.0_20" at height 20 and share one
     * bitmap.
     */
    static String cacheKey(float rating, int height) {
        return roundToHalfStar(rating) + "_" + height;
    }

    static void cacheBitmap(float rating, int height, Bitmap bitmap) {
        bitmapCache.put(cacheKey(rating, height), bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap backbufferBitmap = getCachedBitmap(this.rating, this.height);
        Rect scratchRect = new Rect();
        // On a cache miss the five stars are painted once into an offscreen ARGB bitmap, which is
        // then cached for later draws.
        if (backbufferBitmap == null) {
            backbufferBitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.ARGB_8888);
            Canvas backbufferCanvas = new Canvas(backbufferBitmap);
            scratchRect.set(0, 0, 0, this.height);
            float roundedRating = roundToHalfStar(this.rating);
            int i = 0;
            while (i < 5) {
                // Each star fills a height-by-height square starting at i*height, which leaves the
                // extra 5 pixels of width at the right unpainted.
                scratchRect.left = i * this.height;
                scratchRect.right = scratchRect.left + this.height;
                Drawable d;
                // Star i is full when the rounded rating reaches i+0.75 and half from i+0.25; e.g.
                // 2.6 gives two full stars, one half star and two outlines.
                if ((roundedRating >= i + 1) || (roundedRating >= i + 0.75f)) {
                    d = getStateDrawable(this.context, RatingStarsDrawable.RatingStar.ON);
                } else if (roundedRating >= i + 0.25f) {
                    d = getStateDrawable(this.context, RatingStarsDrawable.RatingStar.HALF);
                } else {
                    d = getStateDrawable(this.context, RatingStarsDrawable.RatingStar.OFF);
                }
                d.setBounds(scratchRect);
                d.draw(backbufferCanvas);
                i++;
            }
            // Stored under the raw rating, which cacheKey rounds, so the key matches the lookup in
            // getCachedBitmap.
            cacheBitmap(this.rating, this.height, backbufferBitmap);
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The bitmap is drawn at the canvas origin at its own pixel size, with the destination
        // rect taken from the bitmap rather than from the drawable's bounds.
        scratchRect.set(0, 0, backbufferBitmap.getWidth(), backbufferBitmap.getHeight());
        canvas.drawBitmap(backbufferBitmap, null, scratchRect, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
    
    @Override
    public int getIntrinsicWidth() {
        return width;
    }
    
    @Override
    public int getMinimumHeight() {
        return getIntrinsicHeight();
    }

    @Override
    public int getMinimumWidth() {
        return getIntrinsicWidth();
    }
    
    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter colorFilter) {}
}
