/*
 * Fills a preference group with one checkbox row for each source in a SearchSourceRegistry. Each
 * row is keyed through SearchSourceKeys and shows the source's label, hint and icon.
 * bindPreferences must receive the group before anything can be added, and onResume does nothing.
 */
package com.lorvoro.lib.search.preferences;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import com.bn.nook.cloud.iface.Log;
import com.lorvoro.lib.search.SearchSourceKeys;
import com.lorvoro.lib.search.SearchSource;
import com.lorvoro.lib.search.SearchSourceRegistry;

import search.settings.SearchSettingsController;

public class SearchSourcesPreferenceBinder implements SearchSettingsController {

	private final Context context;
    private final SearchSourceRegistry searchableSources;
	private PreferenceGroup group;
	
	public SearchSourcesPreferenceBinder(SearchSourceRegistry searchableSources, Context context)
    {
        this.searchableSources = searchableSources;
        this.context = context;
    }

    private Preference createPreference(SearchSource source)
    {
        SearchableItemPreference itemPref = new SearchableItemPreference(context);
        // The key links the checkbox to this source's stored value; with a default of true, a
        // source with no stored value shows as checked.
        itemPref.setKey(SearchSourceKeys.getPreferenceKey(source));
        itemPref.setDefaultValue(Boolean.TRUE);
        itemPref.setTitle(source.getLabel());
        CharSequence hint = source.getHint();
        // The hint is used for both the on and off summaries, so toggling the box leaves the text
        // unchanged.
        itemPref.setSummaryOn(hint);
        itemPref.setSummaryOff(hint);
        itemPref.setIcon(source.getIcon());
        return itemPref;
    }

    private void addPreferences()
    {
    	// With ordering-as-added off, the group sorts rows by their order values and falls back to
    	// alphabetical order for rows that have none.
    	group.setOrderingAsAdded(false);
    	
        for (SearchSource source : searchableSources.getAllSources()) {
            Preference pref = createPreference(source);
            if (pref != null) {
            	Log.d("QSB.SearchableItemsSettings", "Adding source: " + source);
            	group.addPreference(pref);
            }
        }
        
    }

	@Override
	public void bindPreferences(Preference preferenceGroup) {
		// The argument is cast, so a Preference that is not a PreferenceGroup throws
		// ClassCastException.
		group = (PreferenceGroup) preferenceGroup;
    	addPreferences();
		
	}

    @Override
    public void onResume()
    {
    }
}
