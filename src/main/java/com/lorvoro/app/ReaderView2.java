package com.lorvoro.app;

import android.graphics.Rect;

/**
 * Reader view contract: readiness, attachment and visibility checks, page selection, refresh and
 * bounds.
 */
public interface ReaderView2
{
    boolean isReady();
    boolean isAttached();
    boolean isVisible();
    void setPageIndex(int i);

    void refresh();

    Rect getViewRect();

    /** Whether the window is to grow back to a normal one before a reader opens in it. */
    boolean shouldExpandWindow();

    void expandWindow();
}
