/*
 * Exposes a small set of Java methods to page script: closing the hosting activity and reporting
 * whether purchases are disabled. Either constructor binds the object to an AppCompatActivity and
 * tries to build a keyboard helper, which closeActivity uses after finishing the activity. Calls
 * from script arrive off the UI thread, so the activity work is posted to it.
 */
package app.webviewer;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.input.KeyboardToggler;

import com.bn.nook.cloud.iface.Log;
import com.bn.nook.util.DeviceUtils;
import com.lorvoro.webviewer.WebViewer;

public class DefaultJavaScriptInterface {

    private AppCompatActivity activity;

    /**
     * WebViewFragment registers the object under this name, so page script reaches its methods as
     * android.closeActivity() and so on.
     */
    @JavascriptInterface
    public static String getPrefix() {
        return "android";
    }

    // ===========================================================
    // Constructor
    // ===========================================================

    public DefaultJavaScriptInterface(WebViewer activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
        try {
            this.keyboardHelper = new KeyboardToggler(activity, null);
        } catch (IllegalArgumentException e) {
            // If the helper cannot be built it stays null, and closeActivity then skips showing
            // the keyboard.
            this.keyboardHelper = null;
            Log.e("DefaultJavaScriptInterface", "Error!! Can't create HideKeyboardHelper", e);
        }
    }

    public DefaultJavaScriptInterface(WebViewFragment fragment, WebView webView) {
        // Throws ClassCastException if the fragment's host is not an AppCompatActivity; a detached
        // fragment leaves activity null.
        this.activity = (AppCompatActivity) fragment.getActivity();
        this.webView = webView;
        try {
            this.keyboardHelper = new KeyboardToggler(activity, null);
        } catch (IllegalArgumentException e) {
            this.keyboardHelper = null;
            Log.e("DefaultJavaScriptInterface", "Error!! Can't create HideKeyboardHelper", e);
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    protected void logJsCall(String methodName, String args) {
        Log.v("WebViewer", String.format("from js: %s(%s)", methodName, args));
    }

    protected void logCall(String methodName) {
        logJsCall(methodName, "");
    }

    @JavascriptInterface
    public void closeActivity() {
        // finish() must run on the UI thread, while interface calls arrive on a WebView background
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                logCall("closeActivity");
                activity.finish();
                if (keyboardHelper != null) {
                    keyboardHelper.show();
                }
            }
        });
    }

    @JavascriptInterface
    public boolean isPurchaseDisable() {
        return DeviceUtils.purchaseDisabled();
    }

    private WebView webView;
    private KeyboardToggler keyboardHelper;
}
