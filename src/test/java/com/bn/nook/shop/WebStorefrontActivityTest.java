package com.bn.nook.shop;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.bn.nook.util.NookSystemUtils;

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

        assertEquals(com.lorvoro.lib.shop.WebStorefrontActivity.class.getName(),
                Shadows.shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
