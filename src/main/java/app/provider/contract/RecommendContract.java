/*
 * Defines the recommend provider authority's content URIs as static final fields set in a static
 * initializer: root, client, syncin, syncack, syncoutupdates and syncoutdeletes. It offers the
 * same set as the lend-request contract, with no adds or duplicate-rows path.
 */
package app.provider.contract;

import android.net.Uri;

public abstract class RecommendContract {
  public static final Uri recommend;
  public static final Uri clientUri;
  public static final Uri syncInUri;
  public static final Uri syncAckUri;
  public static final Uri syncOutUpdatesUri;
  public static final Uri syncOutDeletesUri;

  
  static {
    recommend = Uri.parse("content://com.lorvoro.app.lib.providers.social.recommend");
    clientUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.recommend/client");
    syncInUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.recommend/syncin");
    syncAckUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.recommend/syncack");
    syncOutUpdatesUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.recommend/syncoutupdates");
    syncOutDeletesUri = Uri.parse("content://com.lorvoro.app.lib.providers.social.recommend/syncoutdeletes");
  }
}
