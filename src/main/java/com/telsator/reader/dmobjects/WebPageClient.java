package com.telsator.reader.dmobjects;

import android.graphics.Bitmap;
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

final class WebPageClient extends WebViewClient {
    private WebPageObject webPageObject;


    WebPageClient( WebPageObject webPageObject ) {
        this.webPageObject = webPageObject;
    }

    @Override
    public void onLoadResource( WebView view, String url ) {
        if ( !BookmarkCursor.isLocalPath( url) && CustomObjectsReader.isNetworkAvailable( webPageObject.repositories.getActivity()) ) {
            DownloadHandler.handleYoutubeUrl( view.getContext(), view, url );
        }
    }

    @Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webPageObject.repositories.getMediaCache().sendUrlVisit(url, "embedded");
	} // onPageStarted()

    @Override
    public boolean shouldOverrideUrlLoading( WebView view, String url ) {
        if ( url.startsWith( "ww://" ) ) {
            try {
                URL u = new URL( url.replaceFirst("ww://", "http://") );
                String call = u.getHost();
                FlipViewer.logDebug("WebView", "call=[" + call + "]");
                if (call.equals("storylink")) {
                    String itemid = webPageObject.getUrlParameter( "itemid", url );
                    String index = webPageObject.getUrlParameter( "pageindex", url );
                    if ( index == null || index.equals("") ) {
                        index = "1";
                    }
                    FlipViewer.logDebug( "WebView", "itemid=["+itemid+"]" );
                    FlipViewer.logDebug( "WebView", "pageindex=["+index+"]" );
                    try {
                        int itemId = Integer.parseInt(itemid);
                        int pageIndex = Integer.parseInt(index);
                        webPageObject.repositories.getReaderModel().scrollTo(itemId, pageIndex-1 );
                    } catch (NumberFormatException e) {
                        FlipViewer.logDebug("WebView", "Unable to parse itemid or pageindex of story link " + e);
                    }
                } else if (call.equals("getSubscriberType")) {
                    String callback = webPageObject.getUrlParameter( "callback", url );
                    if ( WebLink.isCallbackName( callback ) ) {
                        view.loadUrl( String.format( "javascript:(function(){ %s(\"%s\"); })();", callback, webPageObject.subscriberType ) );
                    } else {
                        FlipViewer.logDebug( "WebView", "Ignoring invalid callback name" );
                    }
                }
            } catch ( MalformedURLException e ) {
                FlipViewer.logDebug( "WebView", "Unable to parse url " + e );
            }
        } else {
            view.loadUrl( url );
        }
        return true;
    }

    @Override
    public void onReceivedError( WebView view, int errorCode, String description, String failingUrl ) {
        FlipViewer.logDebug( "WebView", "onReceivedError()#" + description );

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
            // Replace the web view of the page by an error view
            FrameLayout wrapperView = (FrameLayout) View.inflate(webPageObject.container.getContext(), R.layout.webview_error, null);

            // Use position and size of the previous web view
            wrapperView.setLayoutParams( webPageObject.layoutParams );

            // Consume all touch events on the error view
            wrapperView.setOnTouchListener(new NoopTouchListener());

            // Remove parent of the web view and add error view to the page container
            webPageObject.container.removeView(webPageObject.wrapper);
            webPageObject.container.addView(wrapperView);
        }
    }
}
