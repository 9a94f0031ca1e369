/*
 * Places the active shelf widget on a provisioned device whose current profile is named Omar, then
 * waits until its greeting reads "Hi, Omar". It taps the greeting and then the library icon. Each
 * tap is followed through the widget's launch screen to the screen it finally opens, which must be
 * the web storefront and the library's main activity respectively.
 */
package com.lorvoro.home.widget;

import static com.lorvoro.lib.shop.ShopAccount.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.resources4.LayoutRes2;
import app.resources4.ViewIds;

import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopAccount;
import com.lorvoro.lib.library.MainActivity;
import com.lorvoro.lib.shop.WebStorefrontActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The active shelf widget of a reader whose library is empty. */
@RunWith(RobolectricTestRunner.class)
public class ActiveShelfWidgetProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theEmptyShelfsGreetingOpensTheShopAndItsLibraryIconTheLibrary() throws Exception {
        NookSystemUtils.setDeviceProvisioned(app, true);
        ShopAccount.currentProfile(app, 1L, 0, "Omar");

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The platform drops a widget update for the invalid id 0, which the shelf may send.
        widgets.putWidgetInfo(0, new AppWidgetProviderInfo());
        int shelf = widgets.createWidget(ActiveShelfWidgetProvider.class, LayoutRes2.activeshelf_layout);
        // The greeting may be filled in only after the widget is placed, so the test waits on its
        // text instead of reading it at once.
        await(() -> "Hi, Omar".equals(((TextView) widgets.getViewFor(shelf).findViewById(ViewIds.hi_message)).getText().toString()));

        assertEquals(WebStorefrontActivity.class.getName(), openedBy(widgets.getViewFor(shelf).findViewById(ViewIds.hi_message)));
        assertEquals(MainActivity.class.getName(), openedBy(widgets.getViewFor(shelf).findViewById(ViewIds.library_icon)));
    }

    /** The screen that a tap on the widget's view opens, through the widget's launch screen as the system opens it. */
    private String openedBy(View view) throws Exception {
        view.performClick();
        Intent[] started = new Intent[1];
        // The first started activity found is kept: once started[0] is set, the || short-circuits,
        // so later polls neither pull nor overwrite another start.
        await(() -> started[0] != null || (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(WidgetLaunchWrapperActivity.class.getName(), started[0].getComponent().getClassName());
        // Running the wrapper activity through setup is what starts the real screen, so the next
        // recorded start is that screen.
        Robolectric.buildActivity(WidgetLaunchWrapperActivity.class, started[0]).setup();
        Intent screen = shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager gives the activity class that would open, even
        // when the intent names no explicit component.
        return app.getPackageManager().resolveActivity(screen, 0).activityInfo.name;
    }
}
