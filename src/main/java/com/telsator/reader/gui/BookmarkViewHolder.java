package com.telsator.reader.gui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps the views of a bookmark list item together.
 */
final class BookmarkViewHolder {
    ImageView thumbnail;
    TextView articleTitle;
    TextView issueTitle;
    TextView articleDescription;
    ImageView deleteButton;
    BookmarkImageCallback imageLoader;
    /**
     * position is the cursor row last bound. imagePath is the URL shown or loading, and is null
     * until the first bind.
     */
    int position;
    String imagePath;
}
