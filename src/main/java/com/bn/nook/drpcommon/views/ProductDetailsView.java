/*
 * Shows a product details page from the book content in a web view, with page script that sets
 * image and tab heights and applies the reader theme. openArticle reads the HTML file under OPS/,
 * splices the helper script with that setup code into its head, loads it, and remembers the link
 * for getLink. setUp installs page callbacks that count hits per link and, on close, hide the
 * view, rewind the web history and notify the handler. flashBlankView reapplies the sizing script
 * and covers the page with a blank view for two seconds.
 */
package com.bn.nook.drpcommon.views;

import android.annotation.SuppressLint;
import android.graphics.PointF;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import app.resources6.DimenResources;
import app.resources6.LayoutIds;
import app.resources6.ResourceIds;

import com.bn.nook.drpcommon.DRPCommonActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import reader.model.PageIndex;
import reader2.ContentReader;
import theme.ReaderTheme;

public class ProductDetailsView extends ArticleView {

	private FrameLayout blankView;

	/**
	 * Hit counts are keyed by the link's hash code, and a link never counted reads as 0.
	 */
	private SparseIntArray hitCounts = new SparseIntArray();

	/**
	 * Set by openArticle whether or not the page loaded.
	 */
	private String currentLink;
	
	public ProductDetailsView(DRPCommonActivity context, int initialScale, Handler handler) {
		super(context);

		configureWebView(initialScale);
		
		setHandler(handler);
		initialized = true;
	}

	/**
	 * Builds JavaScript that sets the big image to the image-height dimension and the three tabs
	 * to the tab-height dimension, in pixels. With 600 and 40 it yields four statements ending in
	 * '600px' and '40px'.
	 */
	private String buildSizeScript() {
		int portraitHeight = activity.getResources().getDimensionPixelSize(DimenResources.product_details_image_height);
		int tabHeight = activity.getResources().getDimensionPixelSize(DimenResources.product_details_tab_height);

		StringBuilder builder = new StringBuilder();
		builder.append("$('bigImageSrc').style.height ='");
		builder.append(portraitHeight);
		builder.append("px';");

		builder.append("$('overviewTab').style.height='");
		builder.append(tabHeight);
		builder.append("px';");

		builder.append("$('contactTab').style.height='");
		builder.append(tabHeight);
		builder.append("px';");

		builder.append("$('relatedItemsTab').style.height='");
		builder.append(tabHeight);
		builder.append("px';");

		return builder.toString();
	}

	private void configureWebView(int initialScale) {
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setInitialScale(initialScale);
        webView.setHorizontalScrollBarEnabled(false);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void loadPage(String url) {
		// The stream is closed when the block ends. Any failure while opening, reading or loading
		// is caught and the method returns quietly.
		try (InputStream in = ContentReader.getInstance().openInputStream("OPS/" + url)) {
			
			// The helper text carries this marker, and the setup script replaces it, so the setup
			// runs wherever the marker sits in the helper script.
			String dataToRemove = "/*INSERT_ON_LOAD*/";
			StringBuilder content = new StringBuilder();
			content.append("$('clipIt').style.visibility='hidden';");
			content.append(buildSizeScript());
			content.append(ReaderTheme.getThemeScript(activity.getStorage(), getResources().getConfiguration().orientation));
			content.append("Helper.setMargin('15px', '0%');");

			String hoodoo = (activity.getHelperText()).replace(dataToRemove, content.toString());

			// The helper script goes right after each literal "<head>" tag. A head tag with
			// attributes does not match, so such a page loads without the helper.
			String data = readStream(in).replace("<head>", "<head>" + hoodoo);

			webView.getSettings().setJavaScriptEnabled(true);
			// The base URL makes relative references in the page resolve under OPS/ on the local
			// host.
			webView.loadDataWithBaseURL("http://127.0.0.1/OPS/", data, "text/html", "utf-8", null);
		} catch (Exception e) {
		}
	}

	/**
	 * The close button stays hidden during the 400 ms fade and reappears when it ends.
	 */
	public void fadeInContent(PointF eye) {
		Animation fadeAnimation = new AlphaAnimation(0, 1);
	    fadeAnimation.setAnimationListener(new Animation.AnimationListener() {
	    	@Override
	    	public void onAnimationEnd(Animation animation) {
	    		closeButton.setVisibility(View.VISIBLE);
	    	}

	    	@Override
	    	public void onAnimationStart(Animation animation) {
	    		closeButton.setVisibility(View.INVISIBLE);
	    	}

	    	@Override
	    	public void onAnimationRepeat(Animation animation) {}
	    });
	    fadeAnimation.setDuration(400);
	    startAnimation(fadeAnimation);
	}

	@Override
	public void setAnimating(boolean animating) {}
	
	public String getLink() {
		return currentLink;
	}
	
	@Override
	protected void initViews() {
		contentView = View.inflate(getContext(), LayoutIds.product_view, this);
		closeButton = contentView.findViewById(ResourceIds.popup_menu_close_button);
		blankView = ((FrameLayout) contentView.findViewById(ResourceIds.blank_view));
	}
	
	@Override
	public void setUp() {
		super.setUp();
		super.setPageCallbacks(new PageCallbacks() {

			// Reads the current count, 0 if none, and stores one more.
			@Override public void incrementHitCount(String link) {
				int i = getHitCount(link);
				hitCounts.put(link.hashCode(), i+1);
			}
			
			@Override public int getHitCount(String link) { return hitCounts.get(link.hashCode(), 0); }
			// Going back until no history remains leaves the web view on its first page; message
			// 943 then tells the handler that the view closed.
			@Override public void onClose() {
				setVisibility(View.GONE);
				while (webView.canGoBack()) webView.goBack();
				handler.sendEmptyMessage(943);
			}
			@Override public void postHitCountCheck() { }
			@Override public void putPageIndex(String url, PageIndex pageIndex) { }
			@Override public void postLayoutCheck() { }
			@Override public PageIndex getPageIndex(String url) { return null; }
			@Override public void setPageLoading(boolean start) { }
			
		});
	}
	
    /**
     * Returns an empty string for a null stream; otherwise it decodes UTF-8 in 1024-character
     * chunks. The stream is closed on success and on failure, where a close error is attached as
     * suppressed before the read error is rethrown.
     */
    public String readStream(InputStream is) throws IOException { 
    	if (is == null) return "";
    	
    	Writer writer = new StringWriter();
    	try {
    		Reader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));

    		char[] buffer = new char[1024];
    		int n;
    		while ((n = reader.read(buffer)) != -1) {
    			writer.write(buffer, 0, n);
    		}
    	} catch (Throwable e) {
    		try {
    			is.close();
    		} catch (Throwable closeError) {
    			e.addSuppressed(closeError);
    		}
    		throw e;
    	}
    	is.close();

		return writer.toString();
    }
	
	public void openArticle(String href) { 
    	loadPage(href);
    	currentLink = href;
	}
	
	public void flashBlankView() {
		// Reruns the sizing script in the loaded page through a javascript: URL.
		String script = "javascript: (function(){" + buildSizeScript() + "})()";
		webView.loadUrl(script);
		blankView.setVisibility(View.VISIBLE);
		blankView.bringToFront();
		// The blank view sits on top for 2000 ms and then hides.
		blankView.postDelayed(new Runnable() {

			@Override
			public void run() {
				blankView.setVisibility(View.GONE);
			}}, 2000);
	}
	
	public void clearState() { }
	
}
