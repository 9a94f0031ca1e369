/*
 * Base for the object a WebView exposes to page script. Script can call only methods marked
 * @JavascriptInterface, and every default body here only logs the event name, plus its string
 * argument where there is one. Being abstract, the class is used through subclasses, which
 * override the callbacks they act on; the rest stay log-only.
 */
package epub;

import android.webkit.JavascriptInterface;

import com.bn.nook.cloud.iface.Log;

public abstract class EPub3JsInterface {

    /**
     * Calls from script arrive on a WebView background thread, not the UI thread, so overrides
     * must hand UI work over.
     */
    @JavascriptInterface
    public void onContentLoaded() {
        Log.d("EPub3JsInterface", "onContentLoaded");
    }

    @JavascriptInterface
    public void onIsMediaOverlayAvailable(String status) {
        Log.d("EPub3JsInterface", "onIsMediaOverlayAvailable:" + status);
    }

    @JavascriptInterface
    public void onMediaOverlayCompleteCurrentPage() {
        Log.d("EPub3JsInterface", "onMediaOverlayCompleteCurrentPage");
    }

    @JavascriptInterface
    public void onMediaOverlayStatusChanged(String status) {
        Log.d("EPub3JsInterface", "onMediaOverlayStatusChanged:" + status);
    }

    @JavascriptInterface
    public void onPageLoaded() {
        Log.d("EPub3JsInterface", "onPageLoaded");
    }

    @JavascriptInterface
    public void onPaginationChanged(String pagesInfo) {
        // The argument is logged as received, without parsing.
        Log.d("EPub3JsInterface", "onPaginationChanged: " + pagesInfo);
    }

    @JavascriptInterface
    public void onProcessInternalLink(String linkIdRef) {
        // Logs the id reference of the internal link; the default does not navigate.
        Log.d("EPub3JsInterface", "onProcessInternalLink: idref = " + linkIdRef);
    }

    @JavascriptInterface
    public void onReaderInitialized() {
        Log.d("EPub3JsInterface", "onReaderInitialized");
    }

    @JavascriptInterface
    public void onSettingsApplied() {
        Log.d("EPub3JsInterface", "onSettingsApplied");
    }

    @JavascriptInterface
    public void onTurnToLeftPage() {
        Log.d("EPub3JsInterface", "onTurnToLeftPage");
    }

    @JavascriptInterface
    public void onTurnToRightPage() {
        Log.d("EPub3JsInterface", "onTurnToRightPage");
    }

    @JavascriptInterface
    public void onUserDidTap() {
        Log.d("EPub3JsInterface", "onUserDidTap");
    }

    @JavascriptInterface
    public void onViewportDidResize() {
        Log.d("EPub3JsInterface", "onViewportDidResize");
    }
}
