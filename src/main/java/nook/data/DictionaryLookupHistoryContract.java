/*
 * Single content URI for the dictionary lookup-history provider's client path.
 */
package nook.data;

import android.net.Uri;

public abstract class DictionaryLookupHistoryContract {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.dictionary.lookuphistory/client");
}
