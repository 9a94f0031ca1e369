package com.telsator.reader.dmobjects;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telsator.digimagsolution.R;
import com.telsator.bookmarks.BookmarkCursor;
import com.telsator.downloads.progressive.DownloadHandler;
import com.telsator.net.CustomObjectsReader;
import com.telsator.reader.FlipViewer;

import java.net.MalformedURLException;
import java.net.URL;

final class WebLinkClient extends WebViewClient {
    private WebLink webLink;

    WebLinkClient( WebLink outer ) {
        webLink = outer;
    } // WebLinkClient()

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url ) {
        // Calls such as ww://getSubscriberType are identified by the host part
        if ( url.startsWith( "ww://" ) ) {
            try {
                URL u = new URL( url.replaceFirst( "ww://", "http://" ) );
                String call = u.getHost();
                FlipViewer.logDebug( "WebLink", "call=[" + call + "]" );
                String callback = WebLink.getQueryParam( "callback", url );
                if ( call.equals("getSubscriberType") && WebLink.isCallbackName( callback ) ) {
                    view.loadUrl( String.format( "javascript:(function(){ %s(\"%s\"); })();", callback, webLink.homeUrl ) );
                }
            } catch ( MalformedURLException e ) {
                FlipViewer.logDebug( "WebLink", "Unable to parse url " + e );
            }
        } else {
            view.loadUrl( url );
        }
        return true;
    } // shouldOverrideUrlLoading()

    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        FlipViewer.logDebug( "WebLink", "onReceivedError()#" + description );

        // ERROR_UNKNOWN       = -1 Generic error
        // ERROR_HOST_LOOKUP   = -2 Server or proxy hostname lookup failed
        // ERROR_UNSUPPORTED_AUTH_SCHEME = -3 Unsupported authentication scheme (not basic or digest)
        // ERROR_AUTHENTICATION = -4 User authentication failed on server
        // ERROR_PROXY_AUTHENTICATION = -5 User authentication failed on proxy
        // ERROR_CONNECT        = -6 Failed to connect to the server
        // ERROR_IO             = -7 Unable to read or write to the server
        // ERROR_TIMEOUT        = -8 Connection timeout
        // ERROR_REDIRECT_LOOP  = -9 Server or proxy returned too many redirects
        // ERROR_UNSUPPORTED_SCHEME = -10 Unsupported URI scheme
        // ERROR_FAILED_SSL_HANDSHAKE = -11 Failed to perform SSL handshake
        // ERROR_BAD_URL        = -12 Malformed URL
        // ERROR_FILE           = -13 Generic file error
        // ERROR_FILE_NOT_FOUND = -14 File not found
        // ERROR_TOO_MANY_REQUESTS = -15 Too many requests during this load
        if (errorCode != -6 && errorCode != -2) {
            if ( view != null ) {
                view.stopLoading();
            }
            // Replace the web view of the link by an error view
            FrameLayout wrapperView = (FrameLayout) View.inflate(webLink.pageLayout.getContext(), R.layout.webview_error, null);

            // Give the error view the layout parameters of the web view
            wrapperView.setLayoutParams( view.getLayoutParams() );

            // Consume all touch events on the error view
            wrapperView.setOnTouchListener(new ConsumingTouchListener());

            // Remove web view and add error view
            webLink.pageLayout.removeView(webLink.webView);
            webLink.webOverlay.addView(wrapperView);
        }
    }

    @Override
    public void onLoadResource( WebView view, String url ) {
        if ( !BookmarkCursor.isLocalPath( url) && CustomObjectsReader.isNetworkAvailable( webLink.repositories.getActivity()) ) {
            DownloadHandler.handleYoutubeUrl( view.getContext(), view, url );
        }
        // Update the forward button state of the browser
        if ( webLink.webView != null && !webLink.webView.canGoForward() ) {
        	webLink.updateButtons( false );
        }
    }

	@Override
    public void onPageFinished( WebView view, String url ) {
    	view.requestFocus( View.FOCUS_DOWN );
    } // onPageFinished()

}
