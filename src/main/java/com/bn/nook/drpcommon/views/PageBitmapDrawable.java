/*
 * Draws one page image that arrives asynchronously. loadImage records the key, side and overlay,
 * and when the key differs from the last one it drops the old bitmap and registers a
 * PageDownloadTask with the activity. That task reports back to loadHandler, which keeps the
 * result only if its page number equals side. It takes the bitmap over by clearing it on the
 * PageImage, recycles any previous bitmap and schedules a redraw. draw then stretches the bitmap
 * into the width by height rect, with the optional overlay on top.
 */
package com.bn.nook.drpcommon.views;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.bn.nook.drpcommon.DRPCommonActivity;
import com.bn.nook.drpcommon.DrpConstants;

import drp.tasks.BackgroundTask;
import drp.tasks.PageDownloadTask;
import reader.model.PageImage;

public class PageBitmapDrawable extends Drawable {
    private Bitmap bitmap;
    private String key;
    private Drawable overlay;
    private int side;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that creates this
     * drawable, so download results are handled on that thread.
     */
    private Handler loadHandler = new Handler() {

        public void handleMessage(Message msg) {
            PageImage pageImage = (PageImage) msg.obj;
            if (pageImage.getPageNumber() == side) {
                if (bitmap != null) {
                    bitmap.recycle();
                    bitmap = null;
                }
                bitmap = pageImage.getBitmap();
                pageImage.setBitmap(null);
                scheduleSelf(new Runnable() {

                    public void run() {
                        invalidateSelf();
                    }
                }, 10L);
            }
        }
    };
    private int height;
    private int width;

    public PageBitmapDrawable() {
        // These defaults hold until the first loadImage that starts a download replaces them with
        // its own size.
        height = DrpConstants.PreferenceDefaults.pageTurnThresholdPx;
        width = DrpConstants.PreferenceDefaults.tapZoneWidthPx;
    }

    public int getOpacity() {
        return 0;
    }

    /**
     * key is kept, so a later loadImage with the same key starts no new download, and draw fills
     * transparent in the meantime.
     */
    public void releaseBitmap() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        overlay = null;
    }

    public void setAlpha(int i) {
    }

    public void setColorFilter(ColorFilter colorfilter) {
    }

    public void draw(Canvas canvas) {
        if (bitmap != null) {
            Rect rect;
            if (side == 0) {
                // Each branch yields the rect 0,0,width,height; for an odd side the left edge is
                // width minus width, which is 0.
                rect = new Rect(0, 0, (int) ((float) width / 1.0F), height);
            } else if (side % 2 == 0) {
                rect = new Rect(0, 0, (int) ((float) width / 1.0F), height);
            } else {
                rect = new Rect(width - (int) ((float) width / 1.0F), 0,
                        (int) ((float) width / 1.0F), height);
            }
            canvas.drawBitmap(bitmap, null, rect, null);
            if (overlay != null) {
                overlay.setBounds(rect);
                overlay.draw(canvas);
            }
        } else {
            // Color 0 is fully transparent, so a page with no bitmap draws as empty.
            canvas.drawColor(0);
        }
    }

    public void loadImage(String newKey, int side, DRPCommonActivity activity, int newWidth, int newHeight,
            Drawable drawable) {
        overlay = drawable;
        boolean startDownload;
        // A repeat call with the same key keeps the current bitmap and size, but still replaces
        // overlay and side and schedules a redraw.
        if (key != null && key.equals(newKey)) {
            startDownload = false;
        } else {
            startDownload = true;
        }
        this.side = side;
        key = newKey;
        if (startDownload) {
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            width = newWidth;
            height = newHeight;
            BackgroundTask pagedownloadtask = new PageDownloadTask(key, null, side, true, newWidth, newHeight);
            pagedownloadtask.setHandler(loadHandler);
            activity.registerParseTask(pagedownloadtask);
        }
        // scheduleSelf only acts when a Callback is attached, so a drawable not set on a view is
        // not redrawn by this.
        scheduleSelf(new Runnable() {

            public void run() {
                invalidateSelf();
            }

        }, 10L);
    }


}
