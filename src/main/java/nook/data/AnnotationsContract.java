/*
 * Content-provider URIs for annotations: one base URI and six subpaths under it. These are the
 * client path plus five sync paths for sync-in, sync-ack, and outgoing adds, updates and deletes.
 * Each is parsed once when the class loads, and the abstract class holds nothing but these seven
 * constants.
 */
package nook.data;

import android.net.Uri;

public abstract class AnnotationsContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations");

    public static final Uri CLIENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/client");
    public static final Uri SYNC_IN_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncin");
    public static final Uri SYNC_ACK_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncack");
    public static final Uri SYNC_OUT_ADDS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncoutadds");
    public static final Uri SYNC_OUT_UPDATES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncoutupdates");
    public static final Uri SYNC_OUT_DELETES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.nookdata/annotations/syncoutdeletes");
}
