package helpers;

import android.content.Context;

import com.lorvoro.library.common.dao.LibraryDao;

/**
 * Entitlement access of a profile screen: keeps the screen's context and the library DAO of the
 * profile it edits (ProfilePermissionsFragment builds one as it attaches).
 */
public class EntitlementHelper {
    private final Context context;
    private final LibraryDao libraryDao;

    public EntitlementHelper(Context context, LibraryDao libraryDao) {
        this.context = context;
        this.libraryDao = libraryDao;
    }
}
