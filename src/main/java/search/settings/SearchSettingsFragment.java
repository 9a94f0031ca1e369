/*
 * Shows search settings built from a preference XML resource and stored under the shared
 * preferences name "SearchSettings". Binding and resume handling go to a controller that the
 * search configuration creates for the hosting activity during onCreate.
 */
package search.settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import com.lorvoro.lib.search.SearchConfig;

import app.resources4.XmlIds;

public class SearchSettingsFragment extends PreferenceFragment {
    private SearchSettingsController controller;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName("SearchSettings");
        addPreferencesFromResource(XmlIds.preferences_all_search_settings);

        controller = SearchConfig.get(getActivity()).createSettingsController(getActivity());
        controller.bindPreferences(getPreferenceScreen());
    }

    @Override
    public void onResume() {
        super.onResume();
        controller.onResume();
    }
}
