/*
 * Embeds a web page on a page at the object's bounds. createView inflates a wrapper holding a
 * DMWebView, sets up JavaScript, DOM storage, zoom and the clients, loads url and adds the wrapper
 * to the page layout. WebPageClient and VideoKeyListener reach into the package-visible container,
 * wrapper, layoutParams, subscriberType and repositories, for example to swap the wrapper for an
 * error view. Unload and recycle call release, which destroys the web view and drops every view
 * reference. saveState therefore needs a view created by createView.
 */
package com.telsator.reader.dmobjects;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.reader.gui.DMWebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import com.telsator.net.DMSettingsLoader;
import com.telsator.net.SettingKeys;
import com.telsator.reader.FlipViewer;
import com.telsator.reader.gestures.GestureTouchListener;
import com.telsator.repositories.RepositoryScope;
import com.telsator.util.AppPaths;
import com.telsator.util.SdkVersion;
import com.telsator.download.WebDownloadListener;
import com.telsator.webview.PageChromeClient;

public final class WebPageObject extends DMObject {

	private String url;
    /**
     * Applied to the web view in createView; changing it later does not affect a view already
     * created.
     */
    private boolean fitToScreen = false;
    /**
     * Passed to setSupportZoom in createView; changing it later does not affect a view already
     * created.
     */
    private boolean zoomEnabled = true;
    private DMWebView webView;
    /**
     * Kept after createView so that WebPageClient can give an error view the same position and
     * size.
     */
    FrameLayout.LayoutParams layoutParams;
    ViewGroup wrapper;
    FrameLayout container;
    /**
     * Handed by WebPageClient to page scripts as the argument of a getSubscriberType callback.
     */
    String subscriberType;


    @Override
    public void onPageInView() {
    }

    @Override
    public void onPageOutOfView() {
        // wrapper and webView are set together in createView and cleared together in release, so
        // this guards against a released view.
        if ( wrapper != null ) {
            webView.clearFocus();
        }
    }

    @Override
    public Bundle saveState () {
        Bundle result = new Bundle();
        // Writes the web view's state into the bundle; createView passes such a bundle to
        // restoreState.
        webView.saveState( result );
        return result;
    }

    static String getUrlParameter( String parameter, String url ) {
		String value = null;
		try {
			List<NameValuePair> params = URLEncodedUtils.parse( new URI( url ), (String) null);
			for( NameValuePair nvp : params ) {
				if (nvp.getName().equals( parameter )) {
					value = nvp.getValue();
					break;
				}
			}
		} catch ( URISyntaxException e) {
            // Ignore.
		}
		return value;
	}

    @Override
    public void onPageDisappearing(FrameLayout pageLayout) {
    }

    @Override
    public void onPageDisappearingStopped(FrameLayout pageLayout) {
    }

    /**
     * Destroys the web view only if one was created, then drops all view references, so this
     * object no longer holds the page's views.
     */
    private void release() {
        if ( wrapper != null ) {
            webView.destroy();
        }
        layoutParams = null;
        wrapper = null;
        container = null;
        webView = null;
    }

    @Override
    public void onPageUnload(FrameLayout pageLayout) {
        release();
    }

    @Override
    public void onPageLoad(FrameLayout pageLayout) {
        FlipViewer.logDebug( "WebView", "onPageLoad()" );
    }

    @Override
    public void onPageRecycled(FrameLayout pageLayout) {
        FlipViewer.logDebug( "WebView", "onPageRecycled()" );
        release();
    }

    @Override
    public void createView(FrameLayout pageLayout, Bundle savedState) {
        container = pageLayout;
        // The web view sits inside an inflated wrapper; the wrapper, not the web view, is sized,
        // positioned and added to the page.
        wrapper = (ViewGroup) View.inflate(pageLayout.getContext(), R.layout.webview, null);
        webView = (DMWebView) wrapper.findViewById(R.id.webView);
        webView.setSettingsHub(repositories.getSettingsHub());

        WebSettings settings = webView.getSettings();
        webView.setWebViewClient( new WebPageClient( this ) );
        webView.setDownloadListener( new WebDownloadListener( repositories.getActivity() ) );
        layoutParams = new FrameLayout.LayoutParams( getWidth(), getHeight() );
        layoutParams.setMargins(getLeft(), getTop(), 0, 0);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        wrapper.setLayoutParams(layoutParams);
        settings.setJavaScriptEnabled( true );
        settings.setPluginState( WebSettings.PluginState.ON );
        settings.setDomStorageEnabled( true );
        // DOM storage data is kept under the app's local storage path.
        settings.setDatabasePath( AppPaths.getLocalStoragePath(pageLayout.getContext()) );
        webView.setScrollBarStyle( View.SCROLLBARS_INSIDE_OVERLAY );

        repositories.getSettingsHub();
        // With TRANSPARENT_BACKGROUND set, the web view's background is transparent, so the page
        // beneath shows through.
        boolean useAlphaWhenPrerendered = DMSettingsLoader.getBoolean(SettingKeys.TRANSPARENT_BACKGROUND);

        if (useAlphaWhenPrerendered) {
            webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
        }

        webView.setWebChromeClient( new PageChromeClient( repositories.getActivity() ) );

        webView.clearFocus();
        webView.setFocusable(false);
        webView.setFocusable(true);

        FlipViewer.logDebug( "WebView", "paint()#opening url '" + url + "'." );
        webView.loadUrl( url );
        webView.setFitToScreen(fitToScreen);
        settings.setSupportZoom( zoomEnabled );

        // Built-in zoom controls are turned on for pinch zoom while the on-screen zoom buttons
        // stay hidden; setDisplayZoomControls exists only from API level 11.
        if ( SdkVersion.getSdkInt() >= 11 ) {
            settings.setBuiltInZoomControls( true );
            settings.setDisplayZoomControls( false );
        }
        if ( savedState != null ) {
            // Applied after loadUrl; without saved state the view simply shows url.
            webView.restoreState( savedState );
        }
        webView.setOnKeyListener(new VideoKeyListener(this));

        repositories.getSettingsHub();
        boolean swipeActive = DMSettingsLoader.getBoolean(SettingKeys.SWIPE_ENABLED);
        // With the swipe setting on, touches on the web view go to a GestureTouchListener built
        // from the reader settings.
        if (swipeActive) {
            GestureTouchListener gestureTouchListener = new GestureTouchListener(repositories.getReaderSettings());
            webView.setOnTouchListener( gestureTouchListener );
        }
        // Added to the page last, once the view is fully set up.
        pageLayout.addView( wrapper );
    }

    /**
     * Enables/Disables zooming for the web view.
     * @param zoomEnabled true to enable zooming.
     */
    public void setZoomEnabled(boolean zoomEnabled) {
    	this.zoomEnabled = zoomEnabled;
    }

    /**
     * Sets the page url.
     * @param url The page url.
     */
    public void setUrl(String url) {
    	this.url = url;
    }

	public void setFitToScreen( boolean fitToScreen ) {
		this.fitToScreen = fitToScreen;
	}

	/**
	 * setUrl must run before createView, which loads url.
	 */
	public WebPageObject(String id, int left, int top, int width, int height, RepositoryScope repositories, String subscriberType ) {
		super( id, left, top, width, height, repositories );
		this.subscriberType = subscriberType;
	}

}
