package app.resources4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The id classes and aapt2's R name the same resources by the same numbers (public.xml). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdsTest {

    @Test
    public void idClassesAndRLoadTheSameResources() {
        Context context = RuntimeEnvironment.getApplication();
        // ok gets its number in the static block of the merged StringResources
        assertEquals(com.bn.nook.app.R.string.ok, StringResources.ok);
        assertEquals(context.getString(com.bn.nook.app.R.string.ok), context.getString(StringResources.ok));
        assertEquals(resources.R.string.ok, StringResources.ok);

        assertEquals(com.bn.nook.app.R.layout.account_payment_fragment, LayoutRes2.account_payment_fragment);
        assertNotNull(LayoutInflater.from(context).inflate(LayoutRes2.account_payment_fragment, null));
    }

    @Test
    public void styleableArraysListTheirAttributesInRsOrder() {
        // obtainStyledAttributes finds attributes only in ascending id order, the order aapt2 uses
        assertArrayEquals(com.bn.nook.app.R.styleable.FontSizeIndicatorView, StyleableIds.FontSizeIndicatorView);
        assertEquals(com.bn.nook.app.R.styleable.FontSizeIndicatorView_selectedIndicatorWidth,
                StyleableIds.FontSizeIndicatorView_selectedIndicatorWidth);
        assertArrayEquals(com.bn.nook.app.R.styleable.ProductView2, app.resources5.StyleableIds.ProductView2);
        assertEquals(com.bn.nook.app.R.styleable.ProductView2_layoutType, app.resources5.StyleableIds.ProductView2_layoutType);
    }
}
