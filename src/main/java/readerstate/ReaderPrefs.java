package readerstate;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reader settings that the reader's settings screen keeps in the default preferences.
 */
public final class ReaderPrefs {
    /** The settings screen's switch that turns pages with the volume keys. */
    private static final String VOLUME_PAGING_KEY = "pref_volume_btn_page_turn";

    private ReaderPrefs() {
    }

    public static boolean isVolumePagingEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(VOLUME_PAGING_KEY, false);
    }
}
