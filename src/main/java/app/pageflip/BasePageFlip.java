/*
 * Shared state and touch handling for a page-flip adapter. It holds the page position and count,
 * the bitmap being staged and a three-value touch state that subclasses read when drawing. The
 * constructor registers the instance as the controller's listener, and release() unregisters it
 * and recycles the staged bitmap.
 */
package app.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;

import flipengine.PageFlip;
import flipengine.PageFlipListener;

public abstract class BasePageFlip implements PageFlipListener{
	Context context;
	PageFlip controller;
	Bitmap pageBitmap;
	int currentPage;
	int pageCount;
	// 0: finger down, 1: dragging, 2: automatic turn
	int touchState;
	Handler handler;
	Bitmap lastBitmap;
	Canvas canvas;
	public BasePageFlip(Context context, PageFlip ctrl,Handler h,int curPage) {
		this.context = context;
		this.controller = ctrl;
		currentPage=curPage;
		// Starts in the automatic-turn state, so the first frame a subclass draws is a still page,
		// not a drag.
		touchState=2;
		canvas=new Canvas();
		// register with the controller so it can ask whether a flip is possible
		controller.setListener(this);
		handler=h;
	}
	public abstract boolean handleTurn(int xOffSet);

	public abstract void resize(int width, int height);

	public abstract void animate();

	public abstract void setDirection(int i);
	
	public int getCurrentPage() {
		return currentPage;
	}
	
	public int getPageCount(){
		return pageCount;
	}
	
	public boolean onDown(float x,float y){
		touchState=0;
		return true;
	}
	
	/**
	 * Switches to dragging only while the controller reports a flip in progress; otherwise it
	 * returns false and leaves the state unchanged.
	 */
	public boolean onScroll(float x,float y){
		if(controller.isFlipping()){
			touchState=1;
			return true;
		}
		return false;
	}
	
	/**
	 * Only pageBitmap is recycled here; lastBitmap and canvas are just dropped.
	 */
	public void  release(){
		if(pageBitmap!=null){
			pageBitmap.recycle();
			pageBitmap=null;
		}
		controller.setListener(null);
		canvas = null;
		lastBitmap = null;
	}
	
	
	public void setCurrentPage(int page){
		this.currentPage=page;
	}
	
	
	
	public void setPageCount(int count){
		this.pageCount=count;
	}
	
}
