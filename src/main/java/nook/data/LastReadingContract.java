/*
 * URIs for last-reading records: a base URI with client and sync subpaths under it. Three further
 * paths sit on two other authorities: a local client, a drp local client and new_book_ean. As in
 * the annotations contract, the sync set is sync-in, sync-ack, and outgoing adds, updates and
 * deletes.
 */
package nook.data;

import android.net.Uri;

public interface LastReadingContract {
    Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading");

    Uri CLIENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/client");
    Uri LOCAL_CLIENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.local/client");
    Uri DRP_LOCAL_CLIENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.drp.local/client");
    Uri SYNC_IN_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncin");
    Uri SYNC_ACK_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncack");
    Uri SYNC_OUT_ADDS_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncoutadds");
    Uri SYNC_OUT_UPDATES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncoutupdates");
    Uri SYNC_OUT_DELETES_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.lastreading/syncoutdeletes");
    Uri NEW_BOOK_EAN_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.local/new_book_ean");
}
