/*
 * Checks that when the dialog WebViewerChromeClient shows for a JavaScript alert or prompt is
 * cancelled, as the back key does, the page's pending result is cancelled too.
 */
package app.webviewer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewerChromeClientTest {

    @Test
    public void aJsDialogClosedWithBackAnswersThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewerChromeClient client = new WebViewerChromeClient(activity);
        // Both results are built without a listener; Robolectric's shadow only records whether
        // cancel was called on them.
        JsResult alert = new JsResult(null);
        JsPromptResult prompt = new JsPromptResult(null);

        // Each call shows a dialog, and cancelling the latest one must reach the result passed to
        // that same call.
        client.onJsAlert(null, "file:///page.html", "message=Saved", alert);
        ShadowDialog.getLatestDialog().cancel();
        client.onJsPrompt(null, "file:///page.html", "message=Name", "", prompt);
        ShadowDialog.getLatestDialog().cancel();
        // Idling runs any cancel handling posted to the main looper before the results are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(alert).wasCancelled());
        assertTrue(shadowOf(prompt).wasCancelled());
    }
}
