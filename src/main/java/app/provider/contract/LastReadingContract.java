/*
 * Parses, in a static initializer, the content URIs for the last-reading provider authority. They
 * are the root URI, the client, syncin and syncack paths, and separate sync-out paths for adds,
 * updates and deletes. There is also a duplicate-rows path, plus a new_book_ean path that the
 * other contracts lack. All fields are static final on an abstract class, so they are read without
 * creating an instance.
 */
package app.provider.contract;

import android.net.Uri;

public abstract class LastReadingContract {
  public static final Uri lastReading;
  public static final Uri clientUri;
  public static final Uri syncInUri;
  public static final Uri syncAckUri;
  public static final Uri syncOutAddsUri;
  public static final Uri syncOutUpdatesUri;
  public static final Uri syncOutDeletesUri;
  public static final Uri newBookEanUri;
  public static final Uri duplicateRowsUri;
  
  static {
    lastReading = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading");
    clientUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/client");
    syncInUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncin");
    syncAckUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncack");
    syncOutAddsUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncoutadds");
    syncOutUpdatesUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncoutupdates");
    syncOutDeletesUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncoutdeletes");
    newBookEanUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/new_book_ean");
    duplicateRowsUri = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/duplicaterowswithsameid");
  }
}
