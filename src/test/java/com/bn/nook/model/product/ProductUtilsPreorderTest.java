/*
 * Robolectric tests that call ProductUtils.openPreorder with an EAN and an optional details text,
 * then read the shadow application's started intent and latest toast to check both the launch and
 * whether the text is shown.
 */
package com.bn.nook.model.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A tap on a pre-ordered title's card opens its details page, as the product card does it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProductUtilsPreorderTest {

  @Test
  public void preorderOpensItsDetailsPageWithTheDetailsShown() {
    Application app = RuntimeEnvironment.getApplication();
    ProductUtils.openPreorder(app, "9780000000017", "Available on May 5");

    // getNextStartedActivity takes the intent off the shadow's queue, so each launch is read once.
    Intent started = shadowOf(app).getNextStartedActivity();
    assertEquals("com.lorvoro.lib.shop.action.show.details", started.getAction());
    assertEquals("9780000000017", started.getStringExtra("product_details_ean"));
    assertEquals("Available on May 5", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void preorderWithoutDetailsOpensTheDetailsPageAlone() {
    Application app = RuntimeEnvironment.getApplication();
    ProductUtils.openPreorder(app, "9780000000017", null);

    assertEquals("9780000000017", shadowOf(app).getNextStartedActivity().getStringExtra("product_details_ean"));
    // With null details no toast may appear at all, so the latest toast must be null, not merely
    // empty.
    assertNull(ShadowToast.getLatestToast());
  }
}
