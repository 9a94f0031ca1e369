/*
 * Inflections-table URI of the dictionary lookup provider, with BaseColumns' _ID and _COUNT names.
 */
package nook.data;

import android.net.Uri;
import android.provider.BaseColumns;

public abstract class EfigsInflectionsContract implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.parse("content://com.lorvoro.app.lib.providers.dictionary.lookup/efigs_inflections");
}
