/*
 * Draws one page bitmap, fetched in the background, with an optional overlay drawable on top. load
 * records the page and overlay and, only for a new key, drops the old bitmap and queues a page
 * fetch on the shared reader. loadHandler takes the fetched bitmap when it matches the current
 * page and asks for a redraw, and draw paints the bitmap or nothing visible until it arrives.
 */
package com.bn.nook.reader.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.bn.nook.reader.activities.ReaderActivity;

import drp.content.DrpConstants;

import pool.FetchTask;
import pool.PageFetchTask;

import reader.content.BitmapHolder;

public class PageDrawable extends Drawable {
	
    private int width;
    private int height;
    private Bitmap pageBitmap;
    private int page;
    /**
     * Key of the page last requested; loading the same key again skips the fetch.
     */
    private String pageKey;
    private Drawable overlay;
    
    public PageDrawable() {
        // Default size, kept until a load with a new key sets the requested size.
        this.width = DrpConstants.DefaultSettings.widthLimit ;
        this.height = DrpConstants.DefaultSettings.heightLimit;
    }
    
    
    public void load(final String key, final int page, ReaderActivity activity, int width, int height, Drawable overlay) {
    	this.overlay = overlay;
    	// Only a new key needs a new page bitmap to be fetched.
    	boolean newKey = pageKey == null || !pageKey.equals(key);
    	this.page = page;
    	pageKey = key;
    	if (newKey) {
    		// Release the bitmap of the previous page.
    		if (pageBitmap != null) {
    			pageBitmap.recycle();
    			pageBitmap = null;
    		}
    		// Width and height change only with a new key, so a repeated key keeps the size from
    		// its first load.
    		this.width = width;
    		this.height = height;
    		final FetchTask fetchTask = new PageFetchTask(key, null, page, true, width, height);
    		fetchTask.setHandler(loadHandler);
    		ReaderActivity.getSharedReader().queueFetchTask(fetchTask);
    	}
    	
    	// The redraw goes through scheduleSelf, so it reaches a view only when a callback is set
    	// on this drawable.
    	scheduleSelf(new Runnable() {
			@Override
			public void run() {
				invalidateSelf();
			}
		}, 10);
    }
    
    
    /**
     * Built when the drawable is constructed, so messages are handled on that thread's looper;
     * each message's obj must be a BitmapHolder.
     */
    private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			BitmapHolder bh = (BitmapHolder) msg.obj;
			Log.d("Drp"," bh = " + bh + " page = " + bh.getSampleSize() + " position = " + page);
			// The holder's sample size is compared with page, and a result for any other page,
			// such as an earlier fetch arriving late, is dropped.
			if (bh.getSampleSize() == page) {
				if (pageBitmap != null) {
					pageBitmap.recycle();
					pageBitmap = null;
				}
				
				pageBitmap = bh.getBitmap();
				Log.d("Drp"," mImageBitmap = " + pageBitmap);		    			
				// Takes the bitmap out of the holder; this drawable recycles it when a later
				// bitmap replaces it or a new key is loaded.
				bh.setBitmap(null);
				scheduleSelf(new Runnable() {
					@Override
					public void run() {
						invalidateSelf();
						Log.d("Drp"," invalidateSelf ");
					}
				}, 10);
			}						
		}
    };
    
    @Override
    public void draw(Canvas canvas) {
    		Rect bounds = null;
	    	if (pageBitmap != null) {
	    		// The branches give the same rect for a positive width: for width 600 the odd-page
	    		// left edge is 600 - 600 = 0, so the bitmap is scaled into (0,0)-(width,height).
	    		if (page == 0) {
	    			bounds = new Rect(0, 0, (int)(width/1.0f), height);
	    		} else if ((page % 2) == 0) {
	    			bounds = new Rect(0, 0, (int)(width/1.0f), height);
	    		} else { 
	    			bounds = new Rect(width-(int)(width/1.0f), 0, (int)(width/1.0f), height);
				}
	    		canvas.drawBitmap(pageBitmap, null, bounds, null);    	
	    		if (overlay != null) {
	    			// The overlay is stretched over the same rect as the page.
	    			overlay.setBounds(bounds);
	    			overlay.draw(canvas);
	    		}
	        } else {
	            canvas.drawColor(0x00FF0000);
	        }
    }

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}        

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

}
