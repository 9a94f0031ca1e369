package applinks;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Reads the target of an inbound app link: a link opened from another app carries its data as the
 * intent's "al_applink_data" bundle, whose "target_url" names the page the user followed.
 */
public final class AppLinks {

    private AppLinks() {
    }

    /** The link's target, or null when the intent came from no app link. */
    public static Uri resolveUri(Context context, Intent intent) {
        Bundle data = intent == null ? null : intent.getBundleExtra("al_applink_data");
        String target = data == null ? null : data.getString("target_url");
        return target == null ? null : Uri.parse(target);
    }
}
