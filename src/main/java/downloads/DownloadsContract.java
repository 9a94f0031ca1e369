/*
 * Defines three content URIs under one downloads provider authority: the caller's own downloads,
 * all downloads and user trigger info. The class also inherits the BaseColumns column constants.
 */
package downloads;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class DownloadsContract implements BaseColumns {

    public static final Uri myDownloadsUri = Uri.parse("content://" + "com.lorvoro.app.lib.providers.downloads/my_downloads");
    public static final Uri allDownloadsUri = Uri.parse("content://" + "com.lorvoro.app.lib.providers.downloads/all_downloads");
    public static final Uri userTriggerInfoUri = Uri.parse("content://" + "com.lorvoro.app.lib.providers.downloads/user_trigger_info");

}
