/*
 * Checks the static switches in ActivityHooks. One is URL rewriting driven by a JVM-wide system
 * property. The other is a demo mode that marks the context restricted and blocked, and makes
 * install turn on keep-screen-on for an activity's window. The tests share that property, so the
 * @After hook clears it and each test starts with no server configured.
 */
package hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The device-wide switches that activities and URLs go through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityHooksTest {

    @After
    public void clearServer() {
        // Without this, a server set by one test would go on rewriting URLs in the next, because
        // system properties outlive a single test.
        System.clearProperty(ActivityHooks.SERVER_PROPERTY);
    }

    @Test
    public void urlsGoToTheConfiguredServerWithTheirPathAndQuery() {
        String url = "https://www.ereader-shop.example/services/cms/doc/manifest.json?v=2";
        // With no server property set, toUrl hands the URL back unchanged.
        assertEquals(url, ActivityHooks.toUrl(url));

        System.setProperty(ActivityHooks.SERVER_PROPERTY, "http://127.0.0.1:8080/");
        // The server's trailing slash is not doubled: the URL's path and query follow the port
        // directly, as in :8080/services/cms/doc/manifest.json?v=2.
        assertEquals("http://127.0.0.1:8080/services/cms/doc/manifest.json?v=2", ActivityHooks.resolveUrl(url));
        // A URL with no path gives just the server, with its trailing slash dropped.
        assertEquals("http://127.0.0.1:8080", ActivityHooks.buildUrl("https://autocomplete.example"));
        // A string that does not parse as a URL comes back as it is, even with a server set.
        assertEquals("not a url", ActivityHooks.toUrl("not a url"));
    }

    @Test
    public void aUrlWithAQueryButNoPathKeepsItsQuery() {
        System.setProperty(ActivityHooks.SERVER_PROPERTY, "http://127.0.0.1:8080/");
        // With an empty path the query goes straight after the port, with no slash between, giving
        // :8080?q=book.
        assertEquals("http://127.0.0.1:8080?q=book", ActivityHooks.toUrl("https://autocomplete.example?q=book"));
    }

    @Test
    public void demoModeRestrictsTheDeviceAndKeepsScreensOn() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Before demo mode is on, the context is not restricted, and attach leaves the flag off;
        // the bitwise AND isolates that one flag from the window's other flags.
        assertFalse(ActivityHooks.isRestrictedDevice(context));
        ActivityHooks.attach(activity);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Once demo mode is true for the context, isRestrictedDevice and isBlocked both report
        // true, and install then turns the keep-screen-on flag on.
        ActivityHooks.setDemoMode(context, true);
        assertTrue(ActivityHooks.isRestrictedDevice(context));
        assertTrue(ActivityHooks.isBlocked(context));
        ActivityHooks.install(activity);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
