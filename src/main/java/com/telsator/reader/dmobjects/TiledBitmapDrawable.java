/*
 * Drawable that draws a bitmap as a grid of tiles no larger than 2048 pixels on a side. The
 * constructor splits the bitmap once and stores the tiles, their bounds and the full size in a
 * TiledBitmapState, which getConstantState hands out. mutate swaps in a copy of that state so
 * paint changes affect only this drawable. draw shifts each tile's rectangle by the drawable's
 * bounds and does not scale.
 */
package com.telsator.reader.dmobjects;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import com.telsator.util.SdkVersion;

public final class TiledBitmapDrawable extends Drawable {

	private TiledBitmapState state;
	private boolean mutated;

	public TiledBitmapDrawable(Bitmap bitmap) {
		final int bw = bitmap.getWidth();
		final int bh = bitmap.getHeight();
		final int maxSize = 2048;
		// Ceiling division: a width of 5000 gives 2 + 1 = 3 columns, while exactly 4096 gives 2.
		final int nx = (bw / maxSize) + (((bw % maxSize) > 0) ? 1 : 0);
		final int ny = (bh / maxSize) + (((bh % maxSize) > 0) ? 1 : 0);
		final int tileCount = nx * ny;
		// Tiling only from API level 11 (Honeycomb) on.
		final boolean createTiles = ((tileCount > 1) && (SdkVersion.getSdkInt() >= 11));
		Bitmap[] tiledBitmaps;
		Rect[] tileBounds;
		int tileCount2 = tileCount;
		// With a single tile, or below API 11, the original bitmap is kept whole as the only tile.
		if (!createTiles) {
			tileCount2 = 1;
			tiledBitmaps = new Bitmap[] { bitmap };
			tileBounds = new Rect[] { new Rect(0, 0, bw, bh) };
		} else {
			tiledBitmaps = new Bitmap[tileCount];
			tileBounds = new Rect[tileCount];

			int i = 0;
			int x = 0;
			// Columns form the outer loop and rows the inner one, so tiles are stored column by
			// column and i runs from 0 to nx*ny - 1.
			while (x < bw) {
				int y = 0;
				while (y < bh) {
					// Edge tiles are clamped to the bitmap: with a width of 5000 the last column
					// spans 4096 to 5000, which is 904 pixels.
					Rect bounds = new Rect(x, y, Math.min(x + maxSize, bw),
							Math.min(y + maxSize, bh));
					tileBounds[i] = bounds;
					tiledBitmaps[i] = Bitmap.createBitmap(bitmap, x, y,
							bounds.right - x, bounds.bottom - y);
					i++;
					y += maxSize;
				}
				x += maxSize;
			}
		}
		state = new TiledBitmapState(tiledBitmaps, tileBounds, bw, bh, tileCount2);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		Rect target = new Rect();

		// With a null source rectangle each whole tile fills a target of the same size, so tiles
		// are drawn unscaled at their grid positions.
		for (int i = 0; i < state.tileCount; i++) {
			target.set(state.tileBounds[i]);
			target.offset(bounds.left, bounds.top);
			canvas.drawBitmap(state.tiles[i], null, target, state.paint);
		}
	}

	@Override
	public int getChangingConfigurations() {
		return super.getChangingConfigurations() | state.changingConfigs;
	}

	@Override
	public ConstantState getConstantState() {
		// Records the current changing configurations in the shared state before handing it out.
		state.changingConfigs = super.getChangingConfigurations();
		return state;
	}

	@Override
	public int getIntrinsicHeight() {
		return state.intrinsicHeight;
	}

	@Override
	public int getIntrinsicWidth() {
		return state.intrinsicWidth;
	}

	@Override
	public int getOpacity() {
		final Bitmap[] bitmaps = state.tiles;
		// Opacity is judged from the first tile only: it is opaque only if that tile has no alpha
		// and the paint alpha is 255.
		final Bitmap bitmap = bitmaps == null ? null : bitmaps[0];
		return bitmap != null && !bitmap.hasAlpha() && state.paint.getAlpha() >= 255 ? PixelFormat.OPAQUE : PixelFormat.TRANSLUCENT;
	}

	@Override
	public void inflate(Resources res, XmlPullParser parser, AttributeSet attrs)
			throws IOException, XmlPullParserException {
		super.inflate(res, parser, attrs);
		// Inflation always fails with an exception after the base call.
		throw new UnsupportedOperationException("Inflation not supported.");
	}

	@Override
	public Drawable mutate() {
		// The state is copied only once, so later setAlpha or setColorFilter calls no longer
		// change other drawables that share the original state.
		if (!mutated && super.mutate() == this) {
			state = new TiledBitmapState(state);
			mutated = true;
		}
		return this;
	}

	@Override
	public void setAlpha(int alpha) {
		// Until mutate runs, this paint is shared with every drawable that holds the same state.
		state.paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		state.paint.setColorFilter(colorFilter);
	}

	@Override
	public void setDither(boolean dither) {
		state.paint.setDither(dither);
	}

	@Override
	public void setFilterBitmap(boolean filter) {
		state.paint.setFilterBitmap(filter);
	}
}
