/*
 * Downloader contract in which every call takes a Context, and attach also takes a
 * SelectionListener.
 */
package nook.data;

import android.content.Context;

public interface BookDownloader {
    void attach(Context context, SelectionListener listener);

    void removeBook(Context context, String bookId);

    void downloadBook(Context context, Book book, String bookId);
}
