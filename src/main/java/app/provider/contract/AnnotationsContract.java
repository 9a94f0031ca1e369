/*
 * Holds the content URIs for the annotations path of one provider authority, all parsed once in
 * the static initializer. They are the base URI plus client, syncin, syncack, three sync-out paths
 * (adds, updates, deletes) and a duplicate-rows path. The class is abstract and has only static
 * members, so callers read the fields directly and never instantiate it.
 */
package app.provider.contract;

import android.net.Uri;

public abstract class AnnotationsContract {
  public static final Uri annotations;
  public static final Uri clientUri;
  public static final Uri syncInUri;
  public static final Uri syncAckUri;
  public static final Uri syncOutAddsUri;
  public static final Uri syncOutUpdatesUri;
  public static final Uri syncOutDeletesUri;
  public static final Uri duplicateRowsUri;
  
  static {
    annotations = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations");
    clientUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/client");
    syncInUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncin");
    syncAckUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncack");
    syncOutAddsUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncoutadds");
    syncOutUpdatesUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncoutupdates");
    syncOutDeletesUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncoutdeletes");
    duplicateRowsUri = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/duplicaterowswithsameid");
  }
}
