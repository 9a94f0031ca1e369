/*
 * Changes settings by writing straight to the shared SettingKeys enum constants, so the
 * DMSettingsLoader getters see each edit. restoreDMSettings puts every key back to its default,
 * which the loader overwrites with the plist value for keys found there.
 */
package com.telsator.net;

import com.telsator.apis.dmsettings.DMSettingsEditorInterface;

import java.util.ArrayList;
import java.util.List;

public final class DMSettingsEditor implements DMSettingsEditorInterface {
    
    private DMSettingsLoader settings;
    
    public DMSettingsEditor( DMSettingsLoader dmSettings ) {
        settings = dmSettings;
    }
    
    @Override
	public final void setPageSharingOption( boolean on, boolean full ) {
		// When on is false the result is "none" whatever full is.
		SettingKeys.PAGE_SHARING_OPTION.setValue( on ? full ? "full" : "thumb" : "none" );
	}

    @Override
	public final void setPartialPageSharingEnabled( boolean on ) {
		SettingKeys.PARTIAL_PAGE_SHARING_ENABLED.setValue( on );
	}

	@Override
	public final void restoreDMSettings() {
		for( SettingKeys key : SettingKeys.values() ) {
			key.restoreDefault();
		}
	}
	
    @Override
	public final void showShareAction( boolean show ) {
		final SettingKeys key = SettingKeys.ACTIONS;
		List<String> list = DMSettingsLoader.getStringList( key );
		if( show ) {
			if (!list.contains( "Share" )) {
				// Rebuilds from the default list. With current [Print, Email] and default [Share,
				// Print, Bookmark, Email], the result keeps the default order and becomes [Share,
				// Print, Email]; if the default lacks Share, Share is not added.
				key.restoreDefault();

				List<String> filteredList = new ArrayList<String>(DMSettingsLoader.getStringList( key ));
				list.add( "Share" );
				filteredList.retainAll(list);
				key.setValue(filteredList);
			}
		} else {
			if( list.remove( "Share" ) ) {
				key.setValue( list );
			}
		}
	}

}
