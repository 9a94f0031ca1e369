/*
 * Binds search preference screens and refreshes them on resume.
 */
package search.settings;

import android.preference.Preference;

public interface SearchSettingsController {
    public void bindPreferences (Preference preferenceScreen);
    public void onResume();
}
