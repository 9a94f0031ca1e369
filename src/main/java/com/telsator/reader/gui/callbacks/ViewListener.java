package com.telsator.reader.gui.callbacks;

import android.view.View;

/**
 * Callback that is notified with a view.
 */
public interface ViewListener {
    /**
     * Each callback receives the view that was attached or detached.
     */
    void onViewAttached(View view);
    void onViewDetached(View view);
}
