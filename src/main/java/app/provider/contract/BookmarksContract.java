/*
 * Parses, once at class load, the content URIs of the bookmarks provider authority. These are the
 * root URI, then the client, syncin, syncack, syncoutadds, syncoutupdates, syncoutdeletes and
 * duplicaterowswithsameid subpaths. Every field is static final, so the abstract class serves only
 * as a holder and is never instantiated.
 */
package app.provider.contract;

import android.net.Uri;

public abstract class BookmarksContract {
  public static final Uri bookmarks;
  public static final Uri clientUri;
  public static final Uri syncInUri;
  public static final Uri syncAckUri;
  public static final Uri syncOutAddsUri;
  public static final Uri syncOutUpdatesUri;
  public static final Uri syncOutDeletesUri;
  public static final Uri duplicateRowsUri;
  
  static {
    bookmarks = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks");
    clientUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/client");
    syncInUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncin");
    syncAckUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncack");
    syncOutAddsUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncoutadds");
    syncOutUpdatesUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncoutupdates");
    syncOutDeletesUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/syncoutdeletes");
    duplicateRowsUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.bookmarks/duplicaterowswithsameid");
  }
}
