package com.telsator.reader.gui;

import android.content.Context;
import android.widget.ScrollView;

/** The vertical scroller around a page that is taller than the screen. */
public class PageScrollView extends ScrollView {

    public PageScrollView(final Context context) {
        super(context);
    }
}
