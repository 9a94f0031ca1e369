/*
 * Content-provider URIs for bookmarks: a base URI with client and sync subpaths under it. Unlike
 * the annotations contract it has no outgoing-adds path. The alias parses the same string as
 * SYNC_OUT_DELETES_URI, so the two compare equal under Uri.equals.
 */
package nook.data;

import android.net.Uri;

public interface BookmarksContract {
    Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks");

    Uri CLIENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/client");
    Uri SYNC_IN_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncin");
    Uri SYNC_ACK_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncack");
    Uri SYNC_OUT_DELETES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncoutdeletes");
    Uri SYNC_OUT_UPDATES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncoutupdates");
    // Points at the same path as SYNC_OUT_DELETES_URI
    Uri SYNC_OUT_DELETE_ALIAS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncoutdeletes");
}
