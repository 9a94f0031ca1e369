package com.telsator.reader.gui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsator.bookmarks.BookmarkCursor;
import com.telsator.digimagsolution.R;

/** Adapter for the bookmarks list of a {@link BookmarksPopup} popup. */
final class BookmarksAdapter extends CursorAdapter {
    private BookmarksPopup popup;
    private BookmarkCursor bookmarks = null;

    /**
     * Creates a new BookmarksAdapter
     *
     * @param popup
     *            the BookmarksPopup that uses this Adapter
     * @param context
     *            the context to get Views from
     */
    public BookmarksAdapter(BookmarksPopup popup, Context context) {
        // The adapter starts without a cursor; rows appear only after swapBookmarks.
        super(context, null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        this.popup = popup;
    }

    /**
     * Swap the current BookmarkCursor with a new one and notify all observers of the swap
     *
     * @param newBookmarks
     *            the new, replacing BookmarkCursor
     */
    public void swapBookmarks(BookmarkCursor newBookmarks) {
        // bookmarks is stored before changeCursor because bindView reads every field from it.
        // newBookmarks must not be null. changeCursor closes the previous cursor.
        this.bookmarks = newBookmarks;
        changeCursor(bookmarks.getCursor());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.CursorAdapter#bindView(android.view .View, android.content.Context,
     * android.database.Cursor)
     */
    @Override
    public final void bindView(View listItemView, Context context, Cursor cursor) {

        // The tag is always the holder attached in newView.
        BookmarkViewHolder holder = (BookmarkViewHolder) listItemView.getTag();

        holder.position = cursor.getPosition();
        // Text comes from bookmarks, not from the cursor argument. It relies on bookmarks reading
        // from the same cursor the adapter has moved to this row.
        holder.articleTitle.setText(bookmarks.getArticleTitle());
        holder.issueTitle.setText(bookmarks.getIssueName());
        holder.articleDescription.setText(bookmarks.getArticleDescription());
        // A thumbnail is requested only when a recycled row shows a different URL. Clearing the
        // bitmap first hides the previous row's image while the new one loads.
        if (holder.imagePath == null || !holder.imagePath.equals(bookmarks.getThumbnailUrl())) {
            holder.imagePath = bookmarks.getThumbnailUrl();
            holder.thumbnail.setImageBitmap(null);

            if (!popup.resourceLoader.tryLoadBitmap(holder.imagePath, holder.imageLoader)) {
                holder.thumbnail.setImageBitmap(null);
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.CursorAdapter#newView(android.content. Context,
     * android.database.Cursor, android.view.ViewGroup)
     */
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View inflatedView = inflater.inflate(R.layout.bookmarks_listview_item, parent, false);

        BookmarkViewHolder holder = new BookmarkViewHolder();

        holder.thumbnail = (ImageView) inflatedView.findViewById(R.id.bookmarkThumb);
        holder.articleTitle = (TextView) inflatedView.findViewById(R.id.bookmarkArticleTitle);
        holder.issueTitle = (TextView) inflatedView.findViewById(R.id.bookmarkIssueTitle);
        holder.articleDescription = (TextView) inflatedView.findViewById(R.id.bookmarkArticleDescription);
        holder.deleteButton = (ImageView) inflatedView.findViewById(R.id.bookmarkDelete);
        holder.imageLoader = new BookmarkImageCallback(holder);
        // Delete clicks go to the popup. holder.position, set in bindView, identifies the row.
        holder.deleteButton.setOnClickListener(popup);

        inflatedView.setTag(holder);

        return inflatedView;
    }

}
