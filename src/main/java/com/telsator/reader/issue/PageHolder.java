package com.telsator.reader.issue;

import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stored as the tag of a page's outer layout. It stays in NONE state until resetCurrentView first
 * fills it.
 */
final class PageHolder {
    PageHolder() {
        state = PageState.NONE;
    }

    public ScrollView scrollView;

    // The layout holding the page image and its objects, only set when state == PageState.PAGE.
    public FrameLayout contentLayout;

    // The layout inside the scroll view. Holds either the contentLayout or the progress views.
    public FrameLayout container;

    // The state of the page. Whether a progress indicator is showing or the contents of a page.
    PageState state;

    // The views inside the page, only applicable when state == PageState.PROGRESS
    public ProgressBar progressBar;
    public TextView percentageText;
    public TextView statusText;
}
