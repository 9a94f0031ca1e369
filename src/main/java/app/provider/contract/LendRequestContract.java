/*
 * Parses the content URIs of the lend-request provider authority once at class load: root, client,
 * syncin, syncack, and sync-out paths for updates and deletes only. Unlike the annotations and
 * bookmarks contracts, it has no sync-out adds or duplicate-rows URI.
 */
package app.provider.contract;

import android.net.Uri;

public abstract class LendRequestContract {
  public static final Uri lendRequest;
  public static final Uri clientUri;
  public static final Uri syncInUri;
  public static final Uri syncAckUri;
  public static final Uri syncOutUpdatesUri;
  public static final Uri syncOutDeletesUri;

  
  static {
    lendRequest = Uri.parse("content://com.lorvoro.app.lib.providers.social.lendrequest");
    clientUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.lendrequest/client");
    syncInUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.lendrequest/syncin");
    syncAckUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.lendrequest/syncack");
    syncOutUpdatesUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.lendrequest/syncoutupdates");
    syncOutDeletesUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.lendrequest/syncoutdeletes");
  }
}
