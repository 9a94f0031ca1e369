package com.telsator.reader.gui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.telsator.bitmap.ExternalResourceManager;
import com.telsator.bookmarks.BookmarkCursor;
import com.telsator.bookmarks.BookmarkListener;
import com.telsator.reader.gui.callbacks.ValueListener;

/**
 * The bookmarks list that the toolbar's bookmarks button opens over the reader. Its
 * BookmarkListener (ArticleBookmarkToggle) fills it and is told when a row is opened or its
 * delete button tapped; the thumbnails come through the reader's resource manager.
 */
public final class BookmarksPopup extends PopupWindow implements View.OnClickListener, ValueListener,
        AdapterView.OnItemClickListener, PopupWindow.OnDismissListener {

    final ExternalResourceManager resourceLoader;
    private final BookmarksAdapter adapter;
    private BookmarkListener listener;

    public BookmarksPopup(final Activity activity, final ExternalResourceManager resourceLoader) {
        super(activity);
        this.resourceLoader = resourceLoader;
        this.adapter = new BookmarksAdapter(this, activity);
        final ListView list = new ListView(activity);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        setContentView(list);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setOnDismissListener(this);
    }

    @Override
    public void onChange(final BookmarkCursor bookmarks) {
        adapter.swapBookmarks(bookmarks);
    }

    @Override
    public void onSelect(final BookmarkListener bookmarkListener) {
        this.listener = bookmarkListener;
    }

    /** Whether the current article may be bookmarked; the list itself doesn't change. */
    @Override
    public void onToggle(final boolean isExpanded) {
    }

    /** A row's delete button: the bookmark of that row goes. */
    @Override
    public void onClick(final View view) {
        View row = view;
        while (row != null && !(row.getTag() instanceof BookmarkViewHolder)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        if (row != null && listener != null) {
            listener.removeBookmark(((BookmarkViewHolder) row.getTag()).position);
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (listener != null) {
            listener.openBookmark(position);
        }
        dismiss();
    }

    @Override
    public void onDismiss() {
        if (listener != null) {
            listener.detach();
            listener = null;
        }
    }
}
