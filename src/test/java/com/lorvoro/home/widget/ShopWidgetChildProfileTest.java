/*
 * Places the shop widget under a profile set as a child's and checks that the widget shows the
 * child-profile welcome text. It then sends the provider the launcher's deleted and disabled
 * broadcasts, so the widget's state and its alarm end before the next test.
 */
package com.lorvoro.home.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources4.StringResources;

import com.lorvoro.lib.shop.ShopAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The shop widget on the home screen of a child's profile. */
@RunWith(RobolectricTestRunner.class)
public class ShopWidgetChildProfileTest {
    @Test
    public void aChildsShopWidgetShowsTheChildsText() {
        Application app = RuntimeEnvironment.getApplication();
        // The profile is set before createWidget, so the widget's first update already sees a
        // child's profile.
        ShopAccount.currentProfile(app, 5L, 2, "Kim"); // a child's

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int shop = widgets.createWidget(ShopWidgetProvider.class, R.layout.shop_widget);
        // The text is taken by position, as the first child of the widget's root, so a layout that
        // adds a view before it breaks this lookup.
        TextView text = (TextView) ((ViewGroup) widgets.getViewFor(shop)).getChildAt(0);
        assertEquals(app.getString(StringResources.shop_widget_kids_profile_welcome_text), text.getText().toString());

        // the launcher removes it, which ends the widget's state and its alarm
        new ShopWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, shop));
        // ACTION_APPWIDGET_DISABLED is what the platform sends once the provider's last widget is
        // gone, so it follows the delete of this only widget.
        new ShopWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
    }
}
