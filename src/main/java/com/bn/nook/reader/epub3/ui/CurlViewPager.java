/*
 * Stacks the reader's WebView beneath a CurlView and routes touches so that swipes starting near a
 * screen edge become page curls. One listener serves both this layout's own touch events and the
 * WebView's. It starts a flip on release when the gesture began at an edge, forwards each event to
 * the WebView and feeds the gesture detector. The detector's onDown decides whether the touch
 * counts as an edge touch. Its onScroll loads the neighbouring page bitmap, drives the curl,
 * brings CurlView to the front and hides the WebView. setAdapter must run before any touch, since
 * it supplies the adapter and the WebView the listener uses.
 */
package com.bn.nook.reader.epub3.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bn.nook.reader.epub3.EPub3ReaderActivity;
import com.bn.nook.reader.epub3.turneffect.ImagePagerAdapter;

import app.pageflip.CurlPageFlip;
import app.reader2.LayoutIds;
import app.reader2.ReaderIds;
import epub.ReaderController;

public class CurlViewPager extends FrameLayout {
	private Handler handler = new Handler();
	private boolean touchEnabled = false;
	private ImagePagerAdapter adapter;
	private CurlView curlView;
	private GestureDetector gestureDetector;
	private WebView webView;
	private float touchDownX;
	private float touchX;
	private OnTouchListener touchListener = new OnTouchListener()
	{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On release, a gesture that began at an edge is finished as a flip at the release
			// point.
			if(event.getAction() == MotionEvent.ACTION_UP)
			{
				if(canTurnPage()){
					curlView.startFlip(event.getX(), event.getY()); 
				}
				touchX = event.getX();
			}
			else if(event.getAction() == MotionEvent.ACTION_DOWN)
			{
				touchDownX = event.getX();				
			}
			// Every event is also passed to the WebView, so it keeps receiving touches during a
			// curl. As the WebView's own listener the event is reported as consumed, since it was
			// already delivered; otherwise the gesture detector's result is returned.
			webView.onTouchEvent(event);
			return gestureDetector.onTouchEvent(event) || v == webView;
		}
		
	};
	/**
	 * Re-evaluated on every touch-down by handleTouch; together with pageTurnEnabled it decides
	 * canTurnPage.
	 */
	private boolean edgeTouch = false;
	private boolean pageTurnEnabled = true;
	public CurlViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		
	}
	private void handleTouch(MotionEvent event)
	{
		WindowManager window = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(metrics);
		edgeTouch = false;
		// A single touch in the outer fifths of the screen may start a page turn.
		if(event.getPointerCount() == 1 && (event.getX() < metrics.widthPixels / 5f || event.getX() > (metrics.widthPixels/5f)*4f))
		{
			edgeTouch = true;
		}
		// The touch-down reaches curlView whether or not it is an edge touch.
		curlView.onTouchDown(event.getX(), event.getY());
	
	}
	public CurlViewPager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CurlView getCurlView() {
		return curlView;
	}

	public int getCurrentItemIndex() {
		return getEPub3PagerInteface().getSpineIndex(
				getEPub3PagerInteface().getCurrentPage());
	}

	public ReaderController getEPub3PagerInteface() {
		// The context must implement ReaderController and also be an EPub3ReaderActivity, which
		// init and onScroll cast it to.
		return (ReaderController) this.getContext();
	}

	public WebView getWebView() {
		return webView;
	}

	public void init() {
		(
		 (EPub3ReaderActivity) getContext())
				.getLayoutInflater().inflate(LayoutIds.curl_view_pager,
						this);
		curlView = (CurlView) findViewById(ReaderIds.curlview);
		gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener()
		{

			@Override
			public boolean onDown(MotionEvent e) {
				handleTouch(e);
				// Returning true keeps the detector tracking the gesture, so onScroll events
				// follow.
				return true;
			}

			@Override
			public void onShowPress(MotionEvent e) {
				
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, float distanceY) {
				if(canTurnPage())
				{
					
					if(curlView.getPageFlip().getFirstPage() != null && distanceX != 0)
					{
						((EPub3ReaderActivity)getContext()).runOnUiThread(new Runnable(){

							@Override
							public void run() {
								// distanceX is the previous x minus the current x, so a leftward
								// drag (positive) loads the next spine index. With index 4, a
								// positive value loads 5, and a negative value at index 0 clamps
								// to 0. This runs on every scroll event of an edge gesture.
								int pageNum = distanceX > 0 ? getCurrentItemIndex()+1 : getCurrentItemIndex()-1;
								if(pageNum < 0) {
									pageNum = 0;
								}
								((CurlPageFlip)curlView.getPageRender()).setPageBitmap(adapter.createPageBitmap(pageNum));
							
							}
							
						});
					}
					
					// Multi-finger scrolls do not move the curl.
					if(e1.getPointerCount() <= 1 && e2.getPointerCount() <= 1)
					{
						curlView.onTouchMove(e2.getX(), e2.getY());
					}
					// Raising the curl view and hiding the WebView keeps the animation on top
					// while it runs.
					getCurlView().bringToFront();
					hideWebView();
				
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2,
					float velocityX, float velocityY) {
				return false;
			}
			
		});
		
	}
	
	public boolean canTurnPage()
	{
		return edgeTouch && pageTurnEnabled;
	}
	
	public void hideWebView() {
		try {
			webView.setVisibility(View.GONE);
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		
		// Null marks the call as not coming from the WebView's own listener.
		return touchListener.onTouch(null,e);
	}
	
	public void setAdapter(ImagePagerAdapter adapter) {
		this.adapter = adapter;
		// The WebView is added at index 0, below the curl view, and uses the same listener so its
		// touches also drive curls.
		webView = ((EPub3ReaderActivity) this.getContext()).getWebView();
		webView.setOnTouchListener(touchListener);	
		addView(webView, 0);
	}


}
