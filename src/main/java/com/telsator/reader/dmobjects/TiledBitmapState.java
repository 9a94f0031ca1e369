/*
 * Constant state holding a TiledBitmapDrawable's tiles, tile bounds, full size, tile count and
 * paint. The copy constructor, used by mutate, shares the tile and bounds arrays but gives the
 * copy its own Paint. Both newDrawable variants throw, so this state cannot create new drawables.
 */
package com.telsator.reader.dmobjects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

final class TiledBitmapState extends Drawable.ConstantState {

	int changingConfigs;
	private int density = DisplayMetrics.DENSITY_DEFAULT;

	/**
	 * Dithering and bitmap filtering are on by default.
	 */
	Paint paint = new Paint(Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
	Bitmap[] tiles;
	Rect[] tileBounds;
	int intrinsicWidth;
	int intrinsicHeight;
	int tileCount;

	TiledBitmapState(Bitmap[] tiles, Rect[] tileBounds, int intrinsicWidth, int intrinsicHeight, int tileCount) {
		this.tiles = tiles;
		this.tileBounds = tileBounds;
		this.intrinsicWidth = intrinsicWidth;
		this.intrinsicHeight = intrinsicHeight;
		this.tileCount = tileCount;
	}

	TiledBitmapState(TiledBitmapState state) {
		this(state.tiles, state.tileBounds, state.intrinsicWidth, state.intrinsicHeight, state.tileCount);
		changingConfigs = state.changingConfigs;
		density = state.density;
		// Only the paint is copied; the tile and bounds arrays stay shared with the source state.
		paint = new Paint(state.paint);
	}

	@Override
	public int getChangingConfigurations() {
		return changingConfigs;
	}

	@Override
	public Drawable newDrawable() {
		throw new UnsupportedOperationException("newDrawable is not supported.");
	}

	@Override
	public Drawable newDrawable(Resources res) {
		throw new UnsupportedOperationException("newDrawable is not supported.");
	}
}
