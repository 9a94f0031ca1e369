/*
 * Callback through which a part row hands back its chapter items after a delete confirmation.
 */
package com.lorvoro.bnaudiobooksdk.contentsui;

import app.library.model.DownloadItem;

import java.util.List;

public interface OnPartsChangedListener {

    void onPartUpdated(int position, List<DownloadItem> items);
}
