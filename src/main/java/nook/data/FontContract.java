/*
 * Holds one content URI, the client path of the font provider.
 */
package nook.data;

import android.net.Uri;

public interface FontContract {
    Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.font/client");
}
