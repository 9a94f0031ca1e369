/*
 * Shows the dictionary preference screen from XML and tags the screen for analytics when the
 * preferences are created. The title depends on EpdUtils.isEnabled(): the dictionary list title
 * when it is true, otherwise the reader settings title.
 */
package com.lorvoro.lib.settings;

import android.os.Bundle;

import com.bn.nook.app.BasePreferenceFragment;
import com.lorvoro.lib.epdcommon.EpdUtils;
import com.lorvoro.usage.AnalyticsManager;
import com.lorvoro.usage.AnalyticsTypes;

import app.resources4.StringResources;
import app.resources4.XmlIds;

public class DictionarySettingsFragment extends BasePreferenceFragment {


  public DictionarySettingsFragment () {

  }


  @Override
  public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
    setPreferencesFromResource(XmlIds.dictionary_settings, rootKey);
    AnalyticsManager.getInstance()
        .tagScreen(getActivity(), AnalyticsTypes.ScreenType.SETTINGS_DICTIONARIES);
  }

  @Override
   public String getFragmentTitle() {
      if(EpdUtils.isEnabled()) {
        return getString(StringResources.settings_dictionary_list);
    } else {
        return getString(StringResources.settings_title_reader);
    }
  }

}
