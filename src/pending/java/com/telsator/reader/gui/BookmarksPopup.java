package com.telsator.reader.gui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telsator.bitmap.ExternalResourceManager;

/**
 * The bookmarks list that the toolbar's bookmarks button opens over the reader; the thumbnails
 * come through the reader's resource manager. A tap on a row's delete button closes the popup.
 */
public final class BookmarksPopup extends PopupWindow implements View.OnClickListener {

    final ExternalResourceManager resourceLoader;
    private final BookmarksAdapter adapter;

    public BookmarksPopup(final Activity activity, final ExternalResourceManager resourceLoader) {
        super(activity);
        this.resourceLoader = resourceLoader;
        this.adapter = new BookmarksAdapter(this, activity);
        final ListView list = new ListView(activity);
        list.setAdapter(adapter);
        setContentView(list);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
    }

    @Override
    public void onClick(final View view) {
        dismiss();
    }
}
