/*
 * Builds intents by hand and hands each to AppLinks.resolveUri with the application context,
 * checking the Uri it returns or that it returns null.
 */
package applinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher follows an inbound app link to its target; any other start has none. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppLinksTest {

    @Test
    public void anAppLinkResolvesToItsTargetAndAPlainStartToNothing() {
        Bundle data = new Bundle();
        // The link data is a bundle nested under al_applink_data, and its target_url names the
        // destination; the resolved Uri must end in that URL's last path segment.
        data.putString("target_url", "http://www.bookstore.example/s/9780000000001");
        Intent link = new Intent(Intent.ACTION_VIEW).putExtra("al_applink_data", data);

        assertEquals("9780000000001",
                AppLinks.resolveUri(RuntimeEnvironment.getApplication(), link).getLastPathSegment());
        assertNull(AppLinks.resolveUri(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MAIN)));
        // A link bundle without target_url gives null as well, the same as an intent with no link
        // bundle at all.
        assertNull(AppLinks.resolveUri(RuntimeEnvironment.getApplication(), new Intent().putExtra("al_applink_data", new Bundle())));
    }
}
