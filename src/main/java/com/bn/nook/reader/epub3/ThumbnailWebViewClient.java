/*
 * WebView client for the thumbnail web view. When a page other than the current one finishes
 * loading, it whitens the hidden web view's background, removes its audio elements and asks the
 * activity for a thumbnail. A load error, whichever callback reports it, is logged and clears the
 * activity's UI handler queue. Scale changes are ignored, and requests pass to the parent client
 * unchanged.
 */
package com.bn.nook.reader.epub3;

import android.annotation.TargetApi;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.bn.nook.cloud.iface.Log;

class ThumbnailWebViewClient extends EPub3ReaderActivity.EPub3WebViewClient {

    final EPub3ReaderActivity activity;

    ThumbnailWebViewClient(EPub3ReaderActivity activity) {
        // EPub3WebViewClient is an inner class of the activity, so its enclosing instance must be
        // given explicitly.
        activity.super();
        this.activity = activity;
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {}

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webResourceView, String url) {
        return super.shouldInterceptRequest(webResourceView, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Log.e("EPub3ReaderActivity", "mThumbnailWebView.onReceivedError: errorCode = " + errorCode + ", description: " + description + ", failingUrl: " + failingUrl);
        if (EPub3ReaderActivity.getUiHandler(activity) != null) {
            // A null token removes every pending callback and message on that handler, not only
            // ones posted for thumbnails.
            EPub3ReaderActivity.getUiHandler(activity).removeCallbacksAndMessages(null);
        }
    }

    @TargetApi(23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The API 23 callback forwards to the older one so both report errors the same way.
        onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
    }

    @Override
    public void onPageFinished(WebView view, final String url) {
        super.onPageFinished(view, url);
        // The page now on screen is skipped, and nothing happens without a hidden web view to
        // capture.
        if (!url.equals(EPub3ReaderActivity.getCurrentPageUrl(activity)) && (EPub3ReaderActivity.getHiddenWebView(activity) != null)) {
            Log.d("EPub3ReaderActivity", "mThumbnailWebView.onPageFinished: Prepare to generate thumbnail...");
            // The URL is stored before generateThumbnail runs, which reads it from the activity.
            EPub3ReaderActivity.setThumbnailUrl(activity, url);
            // White background, and remove all audio tags so they don't play.
            EPub3ReaderActivity.getHiddenWebView(activity).evaluateJavascript("document.body.style.backgroundColor = \"white\";" +
                    "var $audios = $(document.body).contents().find('audio'); " +
                    "if ($audios[0]) { $audios.remove(); } [];", null);
            // evaluateJavascript runs asynchronously, and generateThumbnail is called without
            // waiting for the script's result.
            EPub3ReaderActivity.generateThumbnail(activity);
        }
    }
}
