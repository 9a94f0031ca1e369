package contracts;

import android.net.Uri;

/** The shop provider's user lists. */
public final class UserListUri {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.shop/user_lists");

    private UserListUri() {
    }
}
