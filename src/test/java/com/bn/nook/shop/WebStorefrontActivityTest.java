/*
 * Checks the shop entry points. The app's own entry activity starts the library's storefront
 * activity, and the shop launcher's intent resolves to that storefront, which lays its bottom bar
 * inside its container. A share request from the page with a link and no product calls the page's
 * success callback. Every test marks the device provisioned before launching anything. The two
 * storefront classes share a simple name, so the library one is always written fully qualified.
 */
package com.bn.nook.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import app.resources4.ViewIds;

import com.bn.nook.util.CommonLaunchUtils;
import com.bn.nook.util.NookSystemUtils;
import com.lorvoro.lib.shop.ShopUICommonActivity;
import com.lorvoro.view.BottomBarLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The app's Shop entry: a redirect to the shop's storefront. */
@RunWith(RobolectricTestRunner.class)
public class WebStorefrontActivityTest {

    @Test
    public void theShopEntryOpensTheStorefront() {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);

        Activity entry = Robolectric.buildActivity(WebStorefrontActivity.class).setup().get();

        // Compared by class name, since the started intent holds only the component.
        assertEquals(com.lorvoro.lib.shop.WebStorefrontActivity.class.getName(),
                Shadows.shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theBottomBarsShopOpensTheStorefrontWithItsBottomBar() {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        CommonLaunchUtils.openShop(app, null);
        Intent shop = Shadows.shadowOf(app).getNextStartedActivity();
        // Resolving through the package manager checks that the launcher's intent reaches the
        // storefront as declared, not only as named.
        assertEquals(com.lorvoro.lib.shop.WebStorefrontActivity.class.getName(),
                app.getPackageManager().resolveActivity(shop, 0).activityInfo.name);

        Activity shown = Robolectric.buildActivity(com.lorvoro.lib.shop.WebStorefrontActivity.class, shop)
                .setup().get();

        BottomBarLayout bottomBar = shown.findViewById(ViewIds.bottom_bar);
        assertNotNull(bottomBar);
        assertEquals(ViewIds.container, ((android.view.View) bottomBar.getParent()).getId());
    }

    @Test
    public void aShareWithALinkButNoProductReportsSuccessToThePage() {
        Application app = RuntimeEnvironment.getApplication();
        NookSystemUtils.setDeviceProvisioned(app, true);
        CommonLaunchUtils.openShop(app, null);
        Intent shop = Shadows.shadowOf(app).getNextStartedActivity();
        // Cast to reach the shell controller and its web bridge.
        ShopUICommonActivity shown = (ShopUICommonActivity) Robolectric.buildActivity(
                com.lorvoro.lib.shop.WebStorefrontActivity.class, shop).setup().get();

        // A page's share data: a link to share and no nested product object.
        shown.getShellController().getWebBridge()
                .launchShare("{\"link\":\"https://shop.invalid/p/1\"}", "onShared", "onShareFailed");
        // Runs the posted work so the callback has reached the web view.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // The callback arrives as the last URL loaded into the web view, a script call.
        String script = Shadows.shadowOf((WebView) shown.findViewById(ViewIds.webview)).getLastLoadedUrl();
        assertTrue(script, script.contains("onShared('successfully sent share intent')"));
    }
}
