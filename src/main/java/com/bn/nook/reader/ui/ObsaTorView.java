/*
 * Draws a page onto a SurfaceView for an e-ink display. drawFrame copies the supplied bitmap,
 * paints a white band pagePickerHeight tall along the bottom, and centres the page number in that
 * band. It then requests a display update for the whole surface before posting the frame.
 */
package com.bn.nook.reader.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

import com.lorvoro.lib.epdcommon.EpdUtils;
import app.resources3.Dimensions;
import style.NookStyle;

public class ObsaTorView extends SurfaceView {

    public ObsaTorView(Context c) {
        super(c);
    }

    public ObsaTorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObsaTorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void drawFrame(Bitmap bitmap, String pageNumberString, int epdUpdateMode, int pagePickerHeight) {
        // Only INVISIBLE is undone. lockCanvas returns null when the surface is not ready, and the
        // frame is then skipped without posting.
        if(getVisibility() == View.INVISIBLE) {
            setVisibility(View.VISIBLE);
        }
        Canvas c = getHolder().lockCanvas();
        if(c == null) {
            return;
        }
        // Drawing holds the bitmap's monitor, so code that writes the bitmap while synchronized on
        // it cannot change it in the middle of a frame.
        synchronized (bitmap) {
            c.drawBitmap(bitmap, 0, 0, null);

            //draw page number bg
            Paint paint = new Paint();
            Rect pageNumRect = new Rect(0, this.getHeight() - pagePickerHeight, this.getWidth(), this.getHeight());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            c.drawRect(pageNumRect, paint);

            Rect textBounds = new Rect();
            TextPaint tp = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            tp.setColor(Color.BLACK);
            tp.setTextSize(getResources().getDimensionPixelSize(Dimensions.title_text_size));
            tp.setTextAlign(Paint.Align.LEFT);
            tp.setTypeface(NookStyle.getTypeface("jost", Typeface.NORMAL));
            tp.setStyle(Paint.Style.FILL);
            tp.getTextBounds(pageNumberString, 0, pageNumberString.length(), textBounds);

            // Centres the text box in the band by subtracting the bounds offsets from the drawing
            // origin. For example, a width of 600 with bounds left 2 and width 40 gives x = 300 -
            // 20 - 2 = 278.
            float x = getWidth()/2.0F - textBounds.width()/2.0F - textBounds.left;
            float y = this.getHeight() - pagePickerHeight/2.0F + textBounds.height()/2.0F - textBounds.bottom;

            c.drawText(pageNumberString, x, y, tp);
        }
        //fast e-ink update of the whole surface
        EpdUtils.addEpdc(getContext(), getHolder().getSurface(), new int[] {0, 0, getWidth(), getHeight()});
        // The update region is queued while the canvas is still locked, before unlockCanvasAndPost
        // shows the frame.
        getHolder().unlockCanvasAndPost(c);
    }
}
