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
}
