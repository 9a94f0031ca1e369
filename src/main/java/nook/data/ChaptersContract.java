/*
 * Holds a single content URI, the client path of the chapters provider.
 */
package nook.data;

import android.net.Uri;

public interface ChaptersContract {
    Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.reader.chapters/client");
}
