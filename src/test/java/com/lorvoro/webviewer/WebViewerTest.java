/*
 * Exercises the web viewer through a subclass with no layout and a web view the test sets after
 * create. One test finishes a page load and expects a search term containing an apostrophe to
 * reach the page as one double-quoted argument to doSearch. The other sends a new intent with no
 * address while the static deep-link flag is on and expects the activity to stay open.
 */
package com.lorvoro.webviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WebViewerTest {

    public static class Viewer extends WebViewer {
        /**
         * Set by each test after create; until then getWebView returns null.
         */
        WebView webView;

        @Override
        protected int getLayoutResId() {
            return 0;
        }

        @Override
        protected WebView getWebView() {
            return webView;
        }
    }

    @Test
    public void aSearchWithAQuoteIsPassedToThePageAsOneString() {
        Intent intent = new Intent().putExtra(WebViewer.EXTRA_FAQ_SEARCH_PARAMS, "it's");
        Viewer viewer = Robolectric.buildActivity(Viewer.class, intent).create().get();
        viewer.webView = new WebView(viewer);
        viewer.setContentView(viewer.webView);

        shadowOf(viewer.webView).getWebViewClient().onPageFinished(viewer.webView, "file:///faq.html");

        assertEquals("javascript:doSearch(\"it's\")", shadowOf(viewer.webView).getLastLoadedUrl());
    }

    @Test
    public void aNewIntentWithoutAnAddressIsTakenWhileFaqDeepLinksAreOn() {
        ActivityController<Viewer> controller = Robolectric.buildActivity(Viewer.class, new Intent()).create();
        Viewer viewer = controller.get();
        viewer.webView = new WebView(viewer);
        viewer.setContentView(viewer.webView);
        WebViewer.faqDeepLinkEnabled = true;
        try {
            controller.newIntent(new Intent());
        } finally {
            // The flag is static, so it is reset in finally to keep it from carrying into later
            // tests.
            WebViewer.faqDeepLinkEnabled = false;
        }

        assertFalse(viewer.isFinishing());
    }
}
